/*
 * Runs a password-change dialog for the current login: old password, new password and a retyped
 * copy. doAction builds a modal dialog on first use, wrapping the JOptionPane that getContainer
 * lays out, and shows it. actionPerformed sends OK to checkPassword, which validates the input,
 * checks the old password with the user manager and any password policy, then stores the new one.
 * On success or Cancel, clearDialog disposes the dialog and drops both cached components, so the
 * next doAction rebuilds everything. userChanged enables the action from the current user's
 * authorization.
 */
package com.taltalix;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ChangeLoginPasswordAction
    extends authorizedaction
    implements ActionListener
             , user.ChangeListener
{
    /**
     * Built lazily as an immutable one-element set by getAuthorizedFunctions and reused after
     * that.
     */
    private Set         m_authfuncs;
    /**
     * Found once at construction; SwingUtilities returns null when the parent is not inside a
     * window, and doAction then never opens a dialog.
     */
    private Window      m_parentWindow;
    /**
     * Null until the first doAction and set back to null by clearDialog, so it is non-null only
     * while one open cycle is in progress.
     */
    private JDialog     m_dialog;
    /**
     * The JOptionPane from getContainer, cached alongside m_dialog and cleared with it.
     */
    private JComponent  m_component;
    /**
     * Shows the message from the most recent failed check in checkPassword.
     */
    private JLabel      m_PasswordErrorLabel;
    private JLabel      m_OldPasswordLabel;
    private JLabel      m_PasswordLabel1;
    private JLabel      m_PasswordLabel2;
    private iiipasswordfield    m_OldPasswordField;
    private iiipasswordfield    m_PasswordField;
    private iiipasswordfield    m_PasswordField2;
    private JButton     m_saveBtn;
    private JButton     m_cancelBtn;

    public ChangeLoginPasswordAction (Container parent)
    {
        super ("ChangePassword", "C&hange Password");

        m_parentWindow = SwingUtilities.getWindowAncestor (parent);

        // Registers for user changes so that userChanged can update this action's enabled state.
        user.addChangeListener (this);
    }

    protected Set getAuthorizedFunctions ()
    {
        // lazy init
        if ( m_authfuncs == null )
            m_authfuncs
                = Collections.singleton (authfunc.getFunction (787));

        return (m_authfuncs);
    }

    public void doAction (ActionEvent e)
    {
        // The dialog is built once per open cycle and reused until OK succeeds or Cancel is
        // pressed.
        if ( m_dialog == null )
        {
            // if can't find the parent, can't create the dialog
            if ( !(m_parentWindow instanceof JFrame) )
                return;

            // Same name rule as checkPassword, so the title names the account that is verified and
            // updated: initials for an SDA context user, otherwise the application login.
            String name = null;
            if (login.instance().isSDAContextUser())
                name = user.getCurrentUser().getInitials();
            else
                name = AppContext.getAppContext().getLogin();

            // The third argument makes the dialog modal, so show below blocks until clearDialog
            // hides it.
            m_dialog = new JDialog ((JFrame)m_parentWindow
                                   , m_String.format ("Change Password For Login \"%0\""
                                                     , name)
                                   , true);
            // Must run before setDefaultButton, because getContainer is what creates m_saveBtn.
            JComponent c = getContainer ();

            computil.applyComponentOrientation (m_dialog);

            m_dialog.setContentPane (c);
            m_dialog.pack ();

            // choose default button
            m_dialog.getRootPane ().setDefaultButton (m_saveBtn);

            // escape key to trigger cancel
            computil.registerEscape (c);
        }

        if ( m_parentWindow != null )
            m_dialog.setLocationRelativeTo (m_parentWindow);

        m_dialog.show ();
    }

    private JComponent getContainer ()
    {
        if ( m_component == null )
        {
            JPanel mainPanel = new JPanel (new BorderLayout());

            JPanel topPanel = new JPanel (new GridBagLayout());
            // The run of spaces gives the label a real height before any error, so it has a
            // visible row from the start.
            m_PasswordErrorLabel = new JLabel ("             ");
            m_PasswordErrorLabel.setForeground (
            	optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR));
                topPanel.add (m_PasswordErrorLabel,
                              new iiigbc (0, 0, 1, 1, 0.001, 0.001,
                                      GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
                                      new Insets (0, 0, 2, 0), 0, 0));
            mainPanel.add (topPanel, BorderLayout.NORTH);

            JPanel bottomPanel = new JPanel (new GridBagLayout());
            computil.applyComponentOrientation (bottomPanel);

            m_OldPasswordLabel = computil.getJLabelFor ("&Old Password:", bottomPanel);
            m_PasswordLabel1 = computil.getJLabelFor ("&New Password:", bottomPanel);
            m_PasswordLabel2 = computil.getJLabelFor ("&Retype New Password:", bottomPanel);

            // All three fields share the same length limit and accepted keys from LoginPwdExpire.
            m_OldPasswordField = new iiipasswordfield (LoginPwdExpire.MAX_PASSWORD);
            m_OldPasswordField.setColumns (16);
            m_PasswordField = new iiipasswordfield (LoginPwdExpire.MAX_PASSWORD);
            m_PasswordField.setColumns (16);
            m_PasswordField2 = new iiipasswordfield (LoginPwdExpire.MAX_PASSWORD);
            m_PasswordField2.setColumns (16);

            m_OldPasswordField.setAcceptKeys (LoginPwdExpire.ACCEPT_KEYS);
            m_PasswordField.setAcceptKeys (LoginPwdExpire.ACCEPT_KEYS);
            m_PasswordField2.setAcceptKeys (LoginPwdExpire.ACCEPT_KEYS);

            m_saveBtn = computil.getJButton ("&OK");
            m_saveBtn.addActionListener (this);
            m_cancelBtn = computil.getJButton ("&Cancel");
            m_cancelBtn.addActionListener (this);

            // Passing the buttons as the pane's options puts them in its button row; their
            // listeners are this object, so clicks reach actionPerformed here. opts[0] makes OK
            // the initial value.
            JButton[] opts = {null, null};
            opts[0] = m_saveBtn;
            opts[1] = m_cancelBtn;

            // Labels sit in column 0 and fields in column 1 on rows 1 to 3; the fields' weightx of
            // 1.0 gives them all extra width.
            bottomPanel.add (m_OldPasswordLabel,
                             new iiigbc (0, 1, 1, 1, 0.001, 0.001,
                                         GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                         new Insets (10, 0, 2, 5), 0, 0));
            bottomPanel.add (m_OldPasswordField,
                             new iiigbc (1, 1, 1, 1, 1.0, 0.001,
                                         GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                                         new Insets (10, 0, 2, 0), 0, 0));
            bottomPanel.add (m_PasswordLabel1,
                             new iiigbc (0, 2, 1, 1, 0.001, 0.001,
                                         GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                         new Insets (0, 0, 2, 5), 0, 0));
            bottomPanel.add (m_PasswordField,
                             new iiigbc (1, 2, 1, 1, 1.0, 0.001,
                                         GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                                         new Insets (0, 0, 2, 0), 0, 0));
            bottomPanel.add (m_PasswordLabel2,
                             new iiigbc (0, 3, 1, 1, 0.001, 0.001,
                                         GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                         new Insets (0, 0, 2, 5), 0, 0));
            bottomPanel.add (m_PasswordField2,
                             new iiigbc (1, 3, 1, 1, 1.0, 0.001,
                                         GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                                         new Insets (0, 0, 2, 0), 0, 0));

            mainPanel.add (bottomPanel, BorderLayout.CENTER);

            // The pane is kept as m_component, and doAction installs it as the content pane of
            // m_dialog.
            JOptionPane pane
                = new JOptionPane (mainPanel
                                  , JOptionPane.PLAIN_MESSAGE
                                  , JOptionPane.OK_CANCEL_OPTION
                                  , null, opts, opts[0]);
            pane.createDialog (m_parentWindow, m_String.getString ("Change Password"));
            computil.applyComponentOrientation (pane);

            m_component = pane;
        }

        return (m_component);
    }

    /**
     * Checks run in order: empty fields, old password, match, then policy. Each failure shows its
     * message, repacks the dialog so the label fits, and returns false. True is returned only
     * after updatePassword has run.
     */
    private boolean checkPassword ()
    {
        // These fields are null until getContainer has run, so the check fails quietly.
        if(m_OldPasswordField == null || m_PasswordField == null
           || m_PasswordField2 == null)
            return false;
        String name = null;
        if (login.instance().isSDAContextUser())
            name = user.getCurrentUser().getInitials();
        else
            name = AppContext.getAppContext().getLogin();


        // A null or empty name skips every check and shows the unknown-error message.
        if(name != null && !name.equals(""))
        {
            String oldPass = m_OldPasswordField.getPasswordText();
            String pass1 = m_PasswordField.getPasswordText();
            String pass2 = m_PasswordField2.getPasswordText();

            // For example, old "abc", new "x" and an empty retype fail here, before the old
            // password is verified.
            if (oldPass == null || oldPass.equals("")
                || pass1 == null || pass1.equals("")
                || pass2 == null || pass2.equals(""))
            {
                if(m_PasswordErrorLabel != null)
                {
                    m_PasswordErrorLabel.setText(LoginPwdExpire.EMPTY_PASSWD);
                    m_PasswordErrorLabel.setVisible (true);
                    m_dialog.pack();
                    m_dialog.repaint();
                }
                return false;
            }

            // The old password is verified before the match test, so a wrong old password is
            // reported even when the two new entries differ.
            if(!user.getIIIUserManager().verifyPassword(name, oldPass))
            {
                m_PasswordErrorLabel.setText(LoginPwdExpire.OLD_PASSWD_WRONG);
                m_PasswordErrorLabel.setVisible (true);
                m_dialog.pack();
                m_dialog.repaint();
                return false;
            }
            if(!pass1.equals(pass2))
            {
                if(m_PasswordErrorLabel != null)
                {
                    m_PasswordErrorLabel.setText(LoginPwdExpire.NONMATCHING_PASSWD);
                    m_PasswordErrorLabel.setVisible (true);
                    m_dialog.pack();
                    m_dialog.repaint();
                }
                return false;
            }
            // Policy rules apply only when enabled; if no user entry is found for the name, the
            // policy check is skipped and the update goes ahead. A null result means the policy
            // accepted the password.
            if(SierraPanel.isPassPolicyUsed())
            {
                IIIUser userEntry = user.getIIIUserManager().getIIIUserNoOption(name);
                if (userEntry != null)
                {
                    String result = LoginPwdExpire.checkPassword(userEntry, m_PasswordField,
                                                              m_PasswordField2);
                    if (result != null)
                    {
                        m_PasswordErrorLabel.setText(result);
                        m_PasswordErrorLabel.setVisible (true);
                        m_dialog.pack();
                        m_dialog.repaint();
                        return false;
                    }
                }
            }
            // pass1 is stored here; it equals pass2 at this point.
            user.getIIIUserManager().updatePassword(name, pass1);
            return true;
        }
        else
        {
            if(m_PasswordErrorLabel != null)
            {
                m_PasswordErrorLabel.setText(LoginPwdExpire.PASSWD_UNKNOWN_ERROR);
                m_PasswordErrorLabel.setVisible (true);
                m_dialog.pack();
                m_dialog.repaint();
            }
            return false;
        }
    }

    /**
     * Toggles the dialog's controls, not the action itself, which uses setEnabled.
     */
    private void setEnable (boolean b)
    {
        if (m_OldPasswordField != null)
            m_OldPasswordField.setEnabled (b);
        if (m_PasswordField != null)
            m_PasswordField.setEnabled (b);
        if (m_PasswordField2 != null)
            m_PasswordField2.setEnabled (b);
        if (m_saveBtn != null)
            m_saveBtn.setEnabled (b);
        if (m_cancelBtn != null)
            m_cancelBtn.setEnabled (b);
    }

    /**
     * Blanks the fields, hides and disposes the dialog, then nulls it, so the next doAction
     * creates new fields, buttons and label.
     */
    private void clearDialog ()
    {
        if (m_dialog != null)
        {
            if (m_PasswordErrorLabel != null && m_PasswordErrorLabel.isVisible())
                m_PasswordErrorLabel.setText ("");
            if (m_OldPasswordField != null)
                m_OldPasswordField.setText ("");
            if (m_PasswordField != null)
                m_PasswordField.setText ("");
            if (m_PasswordField2 != null)
                m_PasswordField2.setText ("");
            m_dialog.invalidate ();
            m_dialog.validate ();
            m_dialog.setVisible (false);
            m_dialog.dispose ();
            m_dialog = null;
        }
        // Cleared even with no dialog, so getContainer always rebuilds on the next open.
        m_component  = null;
    }

    public void actionPerformed (ActionEvent e)
    {
        Object src = e.getSource ();

        if ( src == m_saveBtn )
        {
            // Controls stay disabled while the check and update run, so OK cannot be pressed again
            // during them.
            setEnable (false);
            if(checkPassword ())
            {
                clearDialog ();
            }
            else
            {
                // On failure, the typed text stays in place and the controls come back for a
                // retry.
                setEnable (true);
            }
        }
        else if ( src == m_cancelBtn )
        {
            clearDialog ();
        }
        else    // keep passing on to the superclass
            super.actionPerformed (e);
    }

    //-------------------------------------------------------------------------
    // User.ChangeListener methods

    public void userChanged (user theUser)
    {
        // When user.allowsOverride() is true, the enabled state is left as it is.
        if ( user.allowsOverride () )
            return;

        // The first call makes sure the lazy set exists; the second returns that same set.
        getAuthorizedFunctions();
        setEnabled (theUser.hasAuthorization (getAuthorizedFunctions()));
    }

}
