/*
 * Edits one user record in a modal dialog: initials, full name, password, location, an optional
 * account unit, authorized functions and, when enabled, preferred funds or locations. showDialog
 * creates or reuses the dialog and calls setUser, which clones the given user into m_CurrentUser,
 * fills the fields and records their original values. Key listeners, combo listeners and the
 * nested chooser panels call setChanged, which keeps m_bChanged and the Save button's enabled
 * state in step. Save runs checkInput, then hasChanged, flushes the shared table model and sets
 * the flag that hasSaved reports. getUser copies the field values back into the clone. The nested
 * panels handle authorization lists, server-supplied scope lists and a separate password change
 * dialog that writes into the same clone.
 */
package com.taltalix;

import com.taltalix.security.authfunc;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopComboBoxModel;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Holds one user being edited at a time in m_CurrentUser. The dialog that hosts this panel is kept
 * between showDialog calls as long as the owning window stays the same, and pack builds the layout
 * only once, guarded by m_bPacked.
 */
class InitialsPanel extends iiipanel implements ActionListener
{
    private static milstring    m_String = milstring.getInstance();

    /**
     * Characters accepted by every password field here and in PasswordChangePanel: ASCII letters,
     * digits and the hyphen.
     */
    private static final String PASSWORD_ACCEPT_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890-";
    /**
     * Initials accept letters only, so digits and punctuation cannot be typed into that field.
     */
    private static final String INITIALS_ACCEPT_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Caps the initials field through setMaxLength, while the password cap below is passed to the
     * iiipasswordfield constructor.
     */
    private static final int MAX_INITIALS              = 12;
    private static final int MAX_PASSWORD              = 12;
    private static final int MAX_USER_NAME             = 40;
    /**
     * Replaced by the constructor argument; any value of zero or below turns off the length check
     * in both checkInput methods, because each one tests for a value greater than 0.
     */
    private              int nMinimumPassLength        = -1;

    private           boolean m_bPacked;

    iiitextfield              m_Initials;
    iiitextfield              m_FullName;

    private JLabel            m_PasswordLabel;
    private iiipasswordfield  m_Password;

    private JLabel            m_RetypePasswordLabel;
    private iiipasswordfield  m_RetypePassword;

    private Vector            m_Portlocas;
    private PopModel          m_LocsServedModel;
    private JLabel            m_LocLabel;
    private PopComboBox       m_LocsServed;

    private JLabel            m_AcctUnitLabel;
    /**
     * Stays null when the application context reports account unit 0; every later use checks for
     * null first.
     */
    private PopComboBox       m_AcctUnit         = null;
    private PopModel          m_AcctUnitModel;
    private AuthorizationListChooserPanel  m_AuthorizationChooserPanel;

    private JLabel            m_ErrorLabel;

    private iiidialog         m_Dialog;

    private JPanel            m_PasswordDatePanel;
    private JLabel            m_PasswordDateLabel;

    private InitialsManager.InitialsTableModel m_InitialsTableModel;

    /**
     * Set only through setChanged, so the Save button is enabled exactly when this is true. The
     * listeners stop comparing once it is true.
     */
    boolean m_bChanged         = false;
    /**
     * Reset to false by each showDialog call and set true only when Save finds changes and flushes
     * the table model.
     */
    private boolean m_bSaved   = false;
    /**
     * Taken from showDialog; in edit mode checkInput skips the minimum password length check.
     */
    private boolean bEditMode  = false;

    private JButton           m_CancelButton;
    private JButton           m_ChangePasswordButton;
    private JButton m_ChangeFundPrefixButton;
    private JButton m_ChangeLocPrefixButton;
    private JButton           m_SaveButton;

    private Color             m_OriginalForegroundColor;
    private Color             m_WarningColor;

    private String            m_PasswordDate;


    private user              m_CurrentUser;

    private InitScopeChooserPanel m_initScopeChooserPanel;

    /**
     * These four originals are captured in setUser and compared by the listeners and by hasChanged
     * to detect edits. For a new user they are all "".
     */
    String orginal_initials ;
    String orginal_fullname ;
    private String original_acctunit;
    private String original_locs_served;



    /**
     * Turns a click on the close box into close(), because the dialog is set to
     * DO_NOTHING_ON_CLOSE.
     */
    private WindowListener m_WindowListener;



    public InitialsPanel (InitialsManager.InitialsTableModel tablemodel, int minpasslength)
    {
        super(new BorderLayout());

        nMinimumPassLength = minpasslength;
        m_InitialsTableModel = tablemodel;

        // Build up the data panel
        m_Initials                = new iiitextfield(15);
        m_Initials.setAcceptKeys(INITIALS_ACCEPT_KEYS);
        m_Initials.setMaxLength(MAX_INITIALS);
        m_Initials.getLabel("&Initials");
        // Saved before any label turns red, so setUser and checkInput can restore the normal
        // color.
        m_OriginalForegroundColor = m_Initials.getForeground();
        iiioptfile opts = optionscache.getInstance(1);
        // One color serves both the error label and the labels of invalid fields.
        m_WarningColor = opts.getColor(OptionKey.EDITOR_INVALID_COLOR);

        m_FullName                = new iiitextfield(15);
        m_FullName.setMaxLength(MAX_USER_NAME);
        m_FullName.getLabel("F&ull name");

        // Compares against orginal_initials, which setUser sets before the dialog is shown. Once
        // the panel is flagged as changed, further keystrokes are not checked.
        KeyAdapter kl = new KeyAdapter(){
          public void keyReleased(KeyEvent ke){
            if(m_bChanged)
              return;
            if(!orginal_initials.equals(m_Initials.getText()))
               setChanged(true);
          }
        };
        m_Initials.addKeyListener(kl);

        // Same check for the full name, against orginal_fullname.
        kl = new KeyAdapter(){
          public void keyReleased(KeyEvent ke){
            if(m_bChanged)
              return;
            if(!orginal_fullname.equals(m_FullName.getText()))
               setChanged(true);
          }
        };
        m_FullName.addKeyListener(kl);



        m_Password                = new iiipasswordfield(MAX_PASSWORD);
        m_Password.setAcceptKeys(PASSWORD_ACCEPT_KEYS);
        m_PasswordLabel           = computil.getJLabelFor("&Password", m_Password);

        m_RetypePassword          = new iiipasswordfield(MAX_PASSWORD);
        m_RetypePassword.setAcceptKeys(PASSWORD_ACCEPT_KEYS);
        m_RetypePasswordLabel     = computil.getJLabelFor("&Retype password", m_RetypePassword);



        // Must be loaded before getLocsServedModel runs on the next lines, since that method
        // iterates m_Portlocas.
        m_Portlocas              = PortlocaList.getInstance().getPortlocas();

        m_LocsServed             = new PopComboBox();
        m_LocsServed.setEditable(false);
        m_LocsServed.setDisplayMode(PopModelField.DESC);
        m_LocsServed.setPopModel(getLocsServedModel());
        m_LocsServed.setEnteringCodes(false);

        m_LocLabel            = computil.getJLabelFor("L&ocation", m_LocsServed);


        // A null selected code, meaning nothing is selected, never marks a change; only a code
        // different from original_locs_served does.
        ActionListener al = new ActionListener() {
           public void actionPerformed(ActionEvent e)
           {
              if(m_bChanged)
                return;
              if(m_LocsServed.getSelectedCode() != null && !m_LocsServed.getSelectedCode().equals(original_locs_served))
                 setChanged(true);
           }
        };
        m_LocsServed.addActionListener(al);


        // The account unit combo, its label and its listener exist only when the context account
        // unit is nonzero; otherwise the column-two slot in pack stays empty.
        if(AppContext.getAppContext().getAcctunit() != 0) {
            m_AcctUnit               = new PopComboBox();
            m_AcctUnit.setEditable(false);
            m_AcctUnit.setDisplayMode(PopModelField.DESC);
            m_AcctUnit.setPopModel(getAccountUnitsModel());
            m_AcctUnitLabel = computil.getJLabelFor("Acc&t unit", m_AcctUnit);


            // Same rule as the location listener, comparing against original_acctunit.
            al = new ActionListener() {
               public void actionPerformed(ActionEvent e)
               {
                  if(m_bChanged)
                    return;
                  if(m_AcctUnit.getSelectedCode() != null && !m_AcctUnit.getSelectedCode().equals(original_acctunit))
                     setChanged(true);
               }
            };
            m_AcctUnit.addActionListener(al);


        }

        // Gets a back reference so that each of its button actions also calls setChanged(true) on
        // this panel.
        m_AuthorizationChooserPanel = new AuthorizationListChooserPanel(this);
        m_AuthorizationChooserPanel.setTitleA("&Authorized:");
        m_AuthorizationChooserPanel.setTitleB("&Not authorized:");



        m_ErrorLabel              = new JLabel();
        m_ErrorLabel.setForeground(m_WarningColor);
        // Stays hidden until checkInput fails; setUser hides and clears it again.
        m_ErrorLabel.setVisible(false);

        // Shown only while the password fields are hidden; setPasswordVisible switches between the
        // two.
        m_PasswordDatePanel       = new JPanel();
        m_PasswordDatePanel.add(computil.getJLabel("Password last changed:"));
        m_PasswordDatePanel.add(Box.createHorizontalStrut(5));
        m_PasswordDateLabel       = new JLabel();
        m_PasswordDatePanel.add(m_PasswordDateLabel);

        // Build up the Buttons
        m_ChangePasswordButton    = computil.getJButton("Change &Password");
        // Every button is routed to this panel's actionPerformed, which dispatches on the event
        // source.
        m_ChangePasswordButton.addActionListener(this);

        m_ChangeFundPrefixButton   = computil.getJButton("Select Preferred &Funds");
        m_ChangeFundPrefixButton.addActionListener(this);
        m_ChangeLocPrefixButton   = computil.getJButton("Select Preferred &Locations");
        m_ChangeLocPrefixButton.addActionListener(this);

        m_SaveButton              = computil.getJButton("&Save");
        m_SaveButton.addActionListener(this);

        m_CancelButton            = computil.getJButton("&Cancel");
        m_CancelButton.addActionListener(this);

        m_WindowListener          = new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    close();
                }

            };

        computil.registerEscape(this);
    }



    /**
     * Loads a user into the fields, or clears them all for null, and then resets the changed state
     * and the label colors.
     */
    public void setUser(user selectedUser)
    {
        // Works on a clone, so getUser and the password and scope dialogs write into m_CurrentUser
        // rather than into the caller's object.
        if (selectedUser != null)
            m_CurrentUser = (user)selectedUser.clone();
        else
            m_CurrentUser = new user();


        if (selectedUser != null)
        {
            // A user with empty initials is treated as a copy: initials become editable and
            // password entry is shown. A user that has initials gets a locked initials field and
            // shows the password date instead.
            boolean bCopyMode = (selectedUser.getInitials().compareTo("") == 0);

            m_Initials.setEnabled(bCopyMode);
            setPasswordVisible(bCopyMode);


            m_PasswordDateLabel.setText(datefield.format(selectedUser.getPasswordDate(), true));

            m_Initials.setText(orginal_initials = selectedUser.getInitials());
            m_FullName.setText(orginal_fullname = selectedUser.getFullname());
            m_Password.setText("");
            m_RetypePassword.setText("");


            // Cleared first, so that if no model entry matches the user's value, nothing stays
            // selected from the previous user.
            m_LocsServed.setSelectedIndex(-1);
            if(m_AcctUnit != null){
                m_AcctUnit.setSelectedIndex(-1);
                int nAcctunit = selectedUser.getAcctunit();
                DefaultPopModel.Entry entry;

                // Linear search comparing each entry code as an int. With three unit names the
                // codes are "1".."3", so account unit 2 selects index 1. With a single name the
                // only code is "0".
                for(int index=0; index<m_AcctUnitModel.size(); index++)
                {
                    entry = (DefaultPopModel.Entry)m_AcctUnitModel.getEntry(index);

                    if(Integer.parseInt(entry.getCode()) == nAcctunit)
                    {
                        original_acctunit =  entry.getCode();
                        m_AcctUnit.setSelectedIndex(index);
                        break;
                    }
                }
            }

            // Same search for the location. Portloca 0 matches the "None" entry that
            // getLocsServedModel always puts at index 0.
            int nPortloca = selectedUser.getPortloca();
            DefaultPopModel.Entry entry;
            for (int index=0; index<m_LocsServedModel.size(); index++)
            {
                entry = (DefaultPopModel.Entry)m_LocsServedModel.getEntry(index);

                if (Integer.parseInt(entry.getCode()) == nPortloca)
                {
                    original_locs_served = entry.getCode();
                    m_LocsServed.setSelectedIndex(index);
                    break;
                }
            }

            // Rebuilds both authorization lists from the user's set of Integer codes.
            m_AuthorizationChooserPanel.setAuthorizations(selectedUser.
                                                          getAuthorizations());
        }
        else
        {

            orginal_initials           = "";
            orginal_fullname           = "";
            original_acctunit          = "";
            original_locs_served       = "";


            m_Initials.setText("");
            m_Initials.setEnabled(true);
            m_FullName.setText("");
            m_Password.setText("");
            m_RetypePassword.setText("");
            m_LocsServed.setSelectedIndex(-1);
            if(m_AcctUnit != null){
                m_AcctUnit.setSelectedIndex(-1);
            }

           // Empties the authorized list and refills the other list with every function.
           m_AuthorizationChooserPanel.clearPanel();
            setPasswordVisible(true);
        }

        m_ErrorLabel.setVisible(false);
        m_ErrorLabel.setText("");

        // Runs after the programmatic selections above, so change events they raised cannot leave
        // Save enabled.
        setChanged(false);

        // Clears any warning color left from a previous validation of another user.
        m_Initials.getLabel().setForeground(m_OriginalForegroundColor);
        m_FullName.getLabel().setForeground(m_OriginalForegroundColor);
        m_PasswordLabel.setForeground(m_OriginalForegroundColor);
        m_RetypePasswordLabel.setForeground(m_OriginalForegroundColor);

        if(m_AcctUnit != null){
            m_AcctUnitLabel.setForeground(m_OriginalForegroundColor);
        }

    }



    /**
     * Copies the current field values into the cloned user and returns that same object, which
     * also holds any password or scope changes made in the sub-dialogs.
     */
    public user getUser()
    {
        m_CurrentUser.setInitials(m_Initials.getText());
        m_CurrentUser.setFullname(m_FullName.getText());
        // The password is written only when the fields are visible (new or copy mode), and it is
        // stamped with a server timestamp so the password date comes from the server clock.
        if(m_Password.isVisible()){
            m_CurrentUser.setPassword(String.valueOf(m_Password.getPassword()));
            MilDenseTimestamp now = new MilDenseTimestamp(datefield.getTimestampFromServer());

            m_CurrentUser.setPasswordDate(now.toString());
        }

        // With no selection (index -1) the clone keeps the portloca it already had.
        if (m_LocsServed.getSelectedIndex() != -1) {
            DefaultPopModel.Entry pEntry = (DefaultPopModel.Entry)m_LocsServedModel.
                                           getEntry(m_LocsServed.getSelectedIndex());
            m_CurrentUser.setPortloca(Integer.parseInt(pEntry.getCode()));
        }

        if(m_AcctUnit != null && m_AcctUnit.getSelectedIndex() != -1){
            DefaultPopModel.Entry aEntry = (DefaultPopModel.Entry)m_AcctUnitModel.getEntry(m_AcctUnit.
                getSelectedIndex());
            // Parses the code back to an int. With a single account unit the value stored is 0,
            // because that model uses code "0".
            m_CurrentUser.setAcctunit(Integer.parseInt(aEntry.getCode()));
        }

        m_CurrentUser.setAuthorizations(m_AuthorizationChooserPanel.
                                        getAuthorizations());

        return m_CurrentUser;
    }



    /**
     * Makes the two password fields and their labels visible when true and shows the date panel
     * when false; the two are never shown together.
     */
    private void setPasswordVisible(boolean bEnabled)
    {
        m_Password.setVisible(bEnabled);
        m_RetypePassword.setVisible(bEnabled);
        m_PasswordLabel.setVisible(bEnabled);
        m_RetypePasswordLabel.setVisible(bEnabled);
        m_PasswordDatePanel.setVisible(!bEnabled);
    }





    /**
     * Lays out the components once. Later calls return at once, so components are never added
     * twice. Column one holds initials, password and location; column two holds full name, retype
     * and account unit.
     */
    public void pack()
    {
        if (m_bPacked)
        {
            return;
        }


        JPanel   textPanel = new JPanel(new FormLayout.TwoColumn());

        Object constraint = FormLayout.TwoColumn.COLUMN1;
        textPanel.add(m_Initials.getLabel(), constraint);
        textPanel.add(m_Initials, constraint);

        textPanel.add(m_PasswordLabel, constraint);
        textPanel.add(m_Password, constraint);

        textPanel.add(m_LocLabel, constraint);
        textPanel.add(m_LocsServed, constraint);


        constraint = FormLayout.TwoColumn.COLUMN2;
        textPanel.add(m_FullName.getLabel(), constraint);
        textPanel.add(m_FullName, constraint);

        textPanel.add(m_RetypePasswordLabel, constraint);
        textPanel.add(m_RetypePassword, constraint);


        if(m_AcctUnit != null){
            textPanel.add(m_AcctUnitLabel, constraint);
            textPanel.add(m_AcctUnit, constraint);
        }


        // Buttons
        JPanel buttonPanel = new JPanel(new iiiflowlayout());
        buttonPanel.add(m_SaveButton);
        buttonPanel.add(m_ChangePasswordButton);
        // The scope buttons appear only when their eo flags are true, both defaulting to false.
        if(eo.getEOBoolean("init_scope_to_funds",false))
          buttonPanel.add(m_ChangeFundPrefixButton);
        if(eo.getEOBoolean("init_scope_to_locs",false))
          buttonPanel.add(m_ChangeLocPrefixButton);

        buttonPanel.add(m_CancelButton);

        // The main panel
        JPanel mainPanel = new JPanel();
        // Stacks, top to bottom: the error label, the field grid, the password date and the
        // authorization chooser.
        mainPanel.setLayout(new stacklayout(5));

        JPanel p = new JPanel(new BorderLayout());
        p.add(m_ErrorLabel, BorderLayout.BEFORE_LINE_BEGINS);
        mainPanel.add(p);

        p = new JPanel(new BorderLayout());
        p.add(textPanel, BorderLayout.BEFORE_LINE_BEGINS);
        mainPanel.add(p);

        p = new JPanel(new BorderLayout());
        p.add(m_PasswordDatePanel, BorderLayout.BEFORE_LINE_BEGINS);
        mainPanel.add(p);


        m_AuthorizationChooserPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Authorized Functions")));
        m_AuthorizationChooserPanel.setMinimumSize(new Dimension(300, 400));
        mainPanel.add(m_AuthorizationChooserPanel);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        m_bPacked = true;
    }




    /**
     * Keeps the flag and the Save button in step. It is called by the listeners, by the nested
     * choosers, after the sub-dialogs, and by setUser with false.
     */
    final void setChanged(boolean toWhat)
    {
        m_bChanged = toWhat;
        m_SaveButton.setEnabled(toWhat);
    }



    /**
     * Returns true if the flag is set or any field differs from its original. A combo with no
     * selection counts as unchanged.
     */
    private boolean hasChanged()
    {
        if (m_bChanged)
        {
            return true;
        }

        if (!orginal_initials.equals(m_Initials.getText()))
        {
            return true;
        }
        if (!orginal_fullname.equals(m_FullName.getText()))
        {
            return true;
        }
        if ((m_AcctUnit != null) && (m_AcctUnit.getSelectedCode() != null) &&
            !m_AcctUnit.getSelectedCode().equals(original_acctunit))
        {
            return true;
        }
        if ((m_LocsServed.getSelectedCode() != null) &&
            !m_LocsServed.getSelectedCode().equals(original_locs_served))
        {
            return true;
        }
        return false;
    }


    public boolean hasSaved()
    {
        return m_bSaved;
    }


    /**
     * Built lazily once. Code "0" ("None") comes first, then one entry per portloca with its
     * number as a string code. For example, portloca 12 becomes Entry("12", its description).
     */
    private PopModel getLocsServedModel()
    {
        if (m_LocsServedModel == null)
        {
            m_LocsServedModel = new DefaultPopModel();

            m_LocsServedModel.add(new DefaultPopModel.Entry("0",
                    m_String.getString("None")));

            for (int i=0; i < m_Portlocas.size(); i++)
            {
                PortlocaList.Entry  pEntry = (PortlocaList.Entry)m_Portlocas.get(i);
                m_LocsServedModel.add(new DefaultPopModel.Entry("" + pEntry.getNum() + "", pEntry.getDescription()));
            }
        }

        return m_LocsServedModel;
    }



    /**
     * Built lazily from the server's account unit names under key "names". An empty or missing
     * list becomes one placeholder name.
     */
    private PopModel getAccountUnitsModel()
    {
        int            cnt;
        Map            map;
        List            names;

        if (m_AcctUnitModel == null)
        {
            map =
                milpayprotocol.getInstance().getAllAccountUnitsNames();
            names = (List)map.get("names");

            if ((names == null) || (names.size() == 0))
            {
                names = new Vector(1);
                names.add(m_String.getString("Unique Account Unit"));
            }

            cnt = names.size();

            m_AcctUnitModel = new DefaultPopModel(cnt);

            // A single name gets code "0". Otherwise codes are 1-based positions, so three names
            // become "1", "2" and "3". setUser and getUser rely on this mapping.
            if (cnt == 1)
            {
                m_AcctUnitModel.add(new DefaultPopModel.Entry("0", names.get(0)));
            }
            else
            {
                for (int i=0; i < cnt; i++)
                {
                    m_AcctUnitModel.add(new DefaultPopModel.Entry(String.valueOf(i + 1),
                                                                  names.get(i)));
                }
            }
        }

        return m_AcctUnitModel;
    }


    /**
     * Only hides the dialog, so showDialog can reuse it for the next user.
     */
    final void close()
    {
        m_Dialog.setVisible(false);
    }



    /**
     * Validates in stages. The first missing required field, in the order initials, password,
     * retype, full name, account unit, is marked and focused. Only when none is missing are
     * uniqueness, matching and length checked.
     */
    private boolean checkInput()
    {
        boolean bError = false;
        String sErrorText = "";

        // Clear all errors first
        m_Initials.getLabel().setForeground(m_OriginalForegroundColor);
        m_FullName.getLabel().setForeground(m_OriginalForegroundColor);
        m_PasswordLabel.setForeground(m_OriginalForegroundColor);
        m_RetypePasswordLabel.setForeground(m_OriginalForegroundColor);
        if(m_AcctUnit != null){
            m_AcctUnitLabel.setForeground(m_OriginalForegroundColor);
        }
        // Labels were reset just above, so only the fields that fail in this call stay red.
        if (m_Initials.getText().length() == 0)
        {
            m_Initials.getLabel().setForeground(m_WarningColor);
            m_Initials.requestFocus();
            bError = true;
        }

        else if (m_Password.isVisible() && m_Password.getPasswordText().length() == 0)
        {
            m_PasswordLabel.setForeground(m_WarningColor);
            m_Password.requestFocus();
            bError = true;
        }

        else if (m_Password.isVisible() && m_RetypePassword.getPasswordText().length() == 0)
        {
            m_RetypePasswordLabel.setForeground(m_WarningColor);
            m_RetypePassword.requestFocus();
            bError = true;
        }

        else if (m_FullName.getText().length() == 0)
        {
            m_FullName.getLabel().setForeground(m_WarningColor);
            m_FullName.requestFocus();
            bError = true;
        }

        else if(m_AcctUnit != null && m_AcctUnit.getSelectedIndex() == -1){

             m_AcctUnitLabel.setForeground(m_WarningColor);
             m_AcctUnit.requestFocus();
             bError = true;
        }


        // The duplicate initials check runs only while the initials field is enabled, that is, for
        // a new or copied user. Edited users keep their own initials.
        if(bError)
            sErrorText  = m_String.getString("Required Data");
        else  if (m_Initials.isEnabled() && m_InitialsTableModel.findInitials(m_Initials.getText()))
        {
            sErrorText = m_String.getString("Initials already being used.");
            m_Initials.getLabel().setForeground(m_WarningColor);
            m_Initials.requestFocus();
            bError = true;
        }
        else if (m_Password.isVisible() && m_Password.getPasswordText().compareTo(m_RetypePassword.getPasswordText())!=0)
        {
            sErrorText = m_String.getString("Passwords don\'t match.");
            m_PasswordLabel.setForeground(m_WarningColor);
            m_RetypePasswordLabel.setForeground(m_WarningColor);
            m_RetypePassword.requestFocus();
            bError = true;
        }
        else if (!bEditMode && nMinimumPassLength > 0  && m_Password.getPasswordText().length() < nMinimumPassLength)
        {
            sErrorText = m_String.getString("Password too short.  Minimum is") + " " + nMinimumPassLength;
            m_PasswordLabel.setForeground(m_WarningColor);
            m_RetypePasswordLabel.setForeground(m_WarningColor);
            m_Password.requestFocus();
            bError = true;
        }

        if (bError)
        {
            m_ErrorLabel.setVisible(true);
            m_ErrorLabel.setText(sErrorText);
            // Repacks so the dialog grows to fit the newly visible error text.
            m_Dialog.pack();
        }

        return !bError;
    }



   /**
    * Opens the modal password dialog and, once it closes, stores the accepted password with a
    * server timestamp on the clone and marks the panel changed. Cancel leaves everything
    * untouched.
    */
   private void  promptPasswordChange()
    {
        PasswordChangePanel passwordChangepanel = new PasswordChangePanel(this);

        passwordChangepanel.showDialog(this, m_CurrentUser);

        if (passwordChangepanel.hasChanged()){
                m_CurrentUser.setPassword(passwordChangepanel.getNewPassword());
                MilDenseTimestamp now = new MilDenseTimestamp(datefield.getTimestampFromServer());

                m_CurrentUser.setPasswordDate(now.toString());
                setChanged(true);
       }
    }

       /**
        * Returns true only when the user presses OK (result 0). It first calls getUser so the
        * scope list is fetched for the account unit currently selected in the combo, not the one
        * originally loaded.
        */
       private boolean  showChangeScopeDialog(boolean bScopeFund)
    {
       boolean bUpdateSuccess = false;
       milmsgbox  m = new milmsgbox(bScopeFund?m_String.getString("Preferred Funds"):m_String.getString("Preferred Locations"), 5);

       m_CurrentUser = getUser();
       m_initScopeChooserPanel = null;
       // A new chooser is made for every call, so its address and code maps always match the list
       // just fetched from the server.
       m_initScopeChooserPanel = new InitScopeChooserPanel(this,bScopeFund);
       m_initScopeChooserPanel.setInitScope(bScopeFund?InitScopeChooserPanel.FUND:InitScopeChooserPanel.LOCS ,m_CurrentUser.getAcctunit(),bScopeFund?m_CurrentUser.getPreferredFunds():m_CurrentUser.getPreferredLocations());
       m.addObjElement(m_initScopeChooserPanel);
       m.addOptButton("&OK");
       m.addOptButton("&Cancel");

       Object output  = m.showDialog(this);
       // Button results follow the order of addOptButton, so 0 is OK and any other value,
       // including Cancel, leaves the preferences unchanged.
       switch(((Integer)output).intValue())
       {
           case 0:
               if(bScopeFund)
                  m_CurrentUser.setPreferredFunds(m_initScopeChooserPanel.getInitScope());
               else
                  m_CurrentUser.setPreferredLocations(m_initScopeChooserPanel.getInitScope());
               bUpdateSuccess = true;
               break;
           default:

               break;
        }
        return bUpdateSuccess;
    }


    // ---------------------------- EVENTS -----------------------------
    public void  actionPerformed(ActionEvent e)
    {
        // Dispatches on the event source, because every button shares this listener.
        Object source = e.getSource();

        if (source == m_SaveButton)
        {
            // A failed check leaves the dialog open with the error shown. A passing check with no
            // changes closes the dialog without flushing, and m_bSaved stays false.
            if (checkInput())
            {
                if (hasChanged())
                {
                    m_InitialsTableModel.flush();
                    m_bSaved = true;
                }
                close();
            }
        }  else  if (source == m_ChangePasswordButton)
        {
            promptPasswordChange();
        }        else if (source == m_CancelButton)
        {
            close();
        }
       else if (source == m_ChangeFundPrefixButton)
        {
            if(showChangeScopeDialog(true))
                setChanged(true);

        }  else if (source == m_ChangeLocPrefixButton)
        {
          if(showChangeScopeDialog(false))
            setChanged(true);

        }


    }



    /**
     * Reuses the existing dialog when its owner is the same window, and only retitles it.
     * Otherwise it disposes the old dialog and builds a new one. If the ancestor window is neither
     * a Frame nor a JDialog, it returns without showing anything.
     */
    public void showDialog(Component parent, user userToEdit, boolean bEditMode)
    {
        this.bEditMode = bEditMode;
        Window       lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
        Window       w   = SwingUtilities.getWindowAncestor(parent);
        if(null == w)
          w = JOptionPane.getRootFrame();
        String       sTitle = bEditMode ?
                              m_String.getString("Edit Initials"):
                              m_String.getString("New Initials");

        // The Change Password button appears only in edit mode; new users type their password
        // directly in the form.
        m_ChangePasswordButton.setVisible(bEditMode);

       if(w != lastWindow)
       {
           if (m_Dialog != null)
           {
             m_Dialog.removeWindowListener(m_WindowListener);
             m_Dialog.dispose();
           }

           if(w instanceof Frame){
             m_Dialog = new iiidialog((Frame)w,sTitle,true);
           }else  if(w instanceof JDialog){
               m_Dialog = new iiidialog(sTitle,(JDialog)w,true);
            } else{
               return;
            }
           m_Dialog.addWindowListener(m_WindowListener);
           m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
           startPanel();
           m_Dialog.setWorkPanel(this);
           m_Dialog.setLocationRelativeTo(w);
        }
        else
            m_Dialog.setTitle(sTitle);
        // Save starts disabled, and setUser then clears the change flag, so it stays off until an
        // edit is made.
        m_SaveButton.setEnabled(false);
        m_bSaved = false;

        setUser(userToEdit);

        // Focus goes to full name in edit mode, and to initials for a new user.
        if(bEditMode)
           m_FullName.requestFocus();
        else
           m_Initials.requestFocus();


        m_Dialog.pack();
        // The dialog is modal, so this call returns only after close hides it.
        m_Dialog.show();
    }

    /**
     * Two-list chooser for authorized functions, with list A selected and list B available. Both
     * lists are kept in ascending numeric order of code, and every move marks the owning panel
     * changed.
     */
    static private class AuthorizationListChooserPanel extends ListChooserPanel {
        private final InitialsPanel owner; // back reference

        public AuthorizationListChooserPanel (InitialsPanel owner) {
            super(authfunc.createFunctionModel());
            this.owner = owner;

            setListsVisibleRowCount(20);
        }

        /**
         * Starts from a fresh model of all functions and moves each given code into list A. Codes
         * with no matching function are skipped.
         */
        public void setAuthorizations(Set authorizations) // pass in set of Integers
        {
            Iterator	     iterator   = authorizations.iterator();
            Integer          authorization;
            PopModel.Entry   entry;
            PopModel         authorizationModel = authfunc.createFunctionModel();
            PopModel         selectedModel = getModelA();
            selectedModel.removeAll();

            while (iterator.hasNext())
            {
                authorization = (Integer)iterator.next();

                entry = authorizationModel.getEntry(authorization.
                        toString());
                if (entry != null)
                {
                    addEntryInOrder(selectedModel, entry);

                    authorizationModel.remove(entry);
                }
            }

            setModelA(selectedModel);
            setModelB(authorizationModel);
        }

        /**
         * Converts the codes in list A to Integers. Because the result is a set, order is lost.
         */
        public Set	    getAuthorizations() // return set of Integers
        {
            Set                 authorizations = new HashSet();
            PopModel         selectedModel = getModelA();
            int              nModelSize = selectedModel.size();

            for (int index=0; index < nModelSize; index++)
            {
                authorizations.add(new Integer(selectedModel.getEntry(index).
                                               getCode()));
            }

            return authorizations;
        }

        /**
         * Inserts before the first entry with a larger numeric code, otherwise at the end. With
         * codes 3 and 7 present, code 5 lands at index 1. Every code must parse as an int.
         */
        private void addEntryInOrder(PopModel           popmodel,
                                     PopModel.Entry     entry)
        {
            if (entry == null) {
                return;
            }

            boolean bAdded = false;

            for (int i=0; i < popmodel.size(); i++)
            {
                if (Integer.parseInt(entry.getCode())
                    < Integer.parseInt(popmodel.getEntry(i).getCode()))
                {
                    popmodel.add(i, entry);
                    bAdded = true;

                    break;
                }
            }

            if (bAdded == false)
            {
                popmodel.add(entry);
            }
        }

        /**
         * Moves every selected entry in order and then reselects the old index, or the new last
         * entry if the list shrank. A list of 3 with index 2 moved out selects index 1, and an
         * empty list gets -1.
         */
        protected void moveSelection(JList     fromList,
                                     JList    toList)
        {
            int    nIndex = fromList.getSelectedIndex();
            Object[]        objs = fromList.getSelectedValues();

            for (int i=0; i < objs.length; i++)
            {
                addEntryInOrder((PopComboBoxModel)toList.getModel(),
                                (PopModel.Entry)objs[i]);
                ((PopComboBoxModel)fromList.getModel()).remove((PopModel.Entry)objs[i]);
            }

            int    nSize = fromList.getModel().getSize();
            fromList.setSelectedIndex(nIndex < nSize ? nIndex : nSize - 1);
        }

        /**
         * Empties list A and resets list B to all functions, which is how setUser prepares for a
         * new user.
         */
        public void clearPanel()
        {
          getModelA().removeAll();
          setModelB(authfunc.createFunctionModel());
        }

        /**
         * Any button in the chooser also marks the owning panel changed.
         */
        public void actionPerformed(ActionEvent ae){
            super.actionPerformed(ae);
            owner.setChanged(true);
        }

    }

    /**
     * Two-list chooser for preferred funds or locations. It shows server codes with descriptions,
     * while the user record stores addresses, so two maps translate between them.
     */
    static private class InitScopeChooserPanel extends ListChooserPanel {
        private final InitialsPanel owner;
        public static final int     LOCS = 0;
        public static final int     FUND = 1;

       private int                 m_nAcctUnit;
       private int                 m_nMode;
       /**
        * Both maps are filled by getAllInitScope and must be loaded before any address is looked
        * up.
        */
       private Hashtable          m_addressToCode;
       private Hashtable          m_codeToAddress;

       public InitScopeChooserPanel (InitialsPanel owner,boolean bScopeFund) {
            super(new DefaultPopModel(1));
            this.owner = owner;

            m_nAcctUnit = 0;
            m_nMode   = FUND;
            setListsVisibleRowCount(20);
            m_addressToCode = new Hashtable();
            m_codeToAddress = new  Hashtable();
            if(bScopeFund)
            {
               setTitleA("&Preferred funds:");
               setTitleB("O&ther funds:");
               setBorder(BorderFactory.createTitledBorder(m_String.getString("Funds")));
            }
            else
            {
               setTitleA("&Preferred locations:");
               setTitleB("O&ther locations:");
               setBorder(BorderFactory.createTitledBorder(m_String.getString("Locations")));
            }
        }

		/**
		 * Fetches the full list first, which also fills the maps, and then moves each stored
		 * address's entry into list A. Addresses that are unknown to the server or have no entry
		 * are dropped.
		 */
		public void setInitScope(int mode, int nAcctUnit,java.util.Vector initScope){
		  PopModel.Entry   entry;
		  m_nMode = mode;
		  m_nAcctUnit = nAcctUnit;
		  PopModel scopeModel = getAllInitScope();
		  PopModel selectedModel = getModelA();
		  selectedModel.removeAll();
		  if(initScope != null ){
              for(int i=0;i<initScope.size();i++)
		      {
               // find the entry
               String code = (String)m_addressToCode.get((String)initScope.elementAt(i));
               if(code != null)
               {
			   	 entry = scopeModel.getEntry(code);
                 if(entry != null){
                 	addEntryInOrder(selectedModel, entry);
                 	scopeModel.remove(entry);

                 }
               }
           }
           }

           setModelA(selectedModel);
           setModelB(scopeModel);

		}


       /**
        * Asks the server for the scope list of the current account unit (funds when the mode is
        * FUND). Only a response with status "ok" and a codes vector produces entries.
        */
       private PopModel  getAllInitScope(){
           DefaultPopModel           popModel  = new DefaultPopModel();
           Map response = milstdprotocol.getInitScope(m_nAcctUnit,m_nMode == FUND);
           String    status = (String) response.get("status");

           if(status != null){
              if(status.equals("ok")){
                 Vector codes = (Vector)response.get("codes");
                 if(codes != null){
                    m_addressToCode.clear();
                    m_codeToAddress.clear();

                    // Each string is split on commas as code, description and an optional address.
                    // A string with no description adds nothing. One with no address is listed but
                    // has no mapping, so getInitScope skips it.
                    for(int i=0;i<codes.size();i++){
                        iiitok tok = new iiitok((String)codes.elementAt(i),",");
                        if(tok.hasMoreTokens()){
                          String code = tok.nextToken();
                          if(tok.hasMoreTokens()){
                            popModel.add(new DefaultPopModel.Entry(code,tok.nextToken()));
                            if(tok.hasMoreTokens()){
                              String address = tok.nextToken();
                              m_addressToCode.put(address,code);
                              m_codeToAddress.put(code,address);
                            }
                          }
                      }
                   }
               }
             }
        }
        return popModel;
       }


       /**
        * Returns the addresses of the entries in list A, in list order. Entries with no address
        * are omitted.
        */
       public Vector  getInitScope(){
          Vector scopeVector = new Vector();
          PopModel selectedModel = getModelA();
          String address;
          int              nModelSize = selectedModel.size();
            for (int index=0; index < nModelSize; index++)
            {

                address =  (String)m_codeToAddress.get(selectedModel.getEntry(index).getCode());
                if(address != null)
                   scopeVector.add(address);
            }
          return scopeVector;
       }

       /**
        * Joins addresses with a trailing comma, so two addresses a and b give "a,b," and an empty
        * list gives "".
        */
       public String  getInitScopeString(){
          String scopeString = "";
          PopModel selectedModel = getModelA();
          String address;
          int              nModelSize = selectedModel.size();
            for (int index=0; index < nModelSize; index++)
            {
                address =  (String)m_codeToAddress.get(selectedModel.getEntry(index).getCode());
                if(address != null){
                    scopeString += address + ",";
                }
            }
          return scopeString;
       }



        /**
         * Orders by string comparison, unlike the numeric ordering used for authorizations, so
         * "10" sorts before "9".
         */
        private void addEntryInOrder(PopModel           popmodel,
                                     PopModel.Entry     entry)
        {
            if (entry == null) {
                return;
            }

            boolean bAdded = false;

            for (int i=0; i < popmodel.size(); i++)
            {
                if (entry.getCode().compareTo(popmodel.getEntry(i).getCode())
                    < 0)
                {
                    popmodel.add(i, entry);
                    bAdded = true;

                    break;
                }
            }

            if (bAdded == false)
            {
                popmodel.add(entry);
            }
        }

        /**
         * Same move-and-reselect behavior as the authorization chooser, using the string ordering
         * above.
         */
        protected void moveSelection(JList     fromList,
                                     JList    toList)
        {
            int    nIndex = fromList.getSelectedIndex();
            Object[]        objs = fromList.getSelectedValues();

            for (int i=0; i < objs.length; i++)
            {
                addEntryInOrder((PopComboBoxModel)toList.getModel(),
                                (PopModel.Entry)objs[i]);
                ((PopComboBoxModel)fromList.getModel()).remove((PopModel.Entry)objs[i]);
            }

            int    nSize = fromList.getModel().getSize();
            fromList.setSelectedIndex(nIndex < nSize ? nIndex : nSize - 1);
        }

        /**
         * Empties both lists.
         */
        public void clearPanel()
        {
          getModelA().removeAll();
          getModelB().removeAll();

        }

        /**
         * As with authorizations, every chooser action marks the owning panel changed.
         */
        public void actionPerformed(ActionEvent ae){
            super.actionPerformed(ae);
            owner.setChanged(true);
        }

    }


   /**
    * Modal dialog for entering and confirming a new password. It reads the minimum length and the
    * colors from its owner and reports the outcome through hasChanged and getNewPassword.
    */
   static class PasswordChangePanel extends iiipanel implements ActionListener
   {
        private JLabel            m_ErrorLabel;
        private iiipasswordfield  m_NewPassword;
        private JLabel           m_NewPasswordLabel;
        private iiipasswordfield  m_RetypeNewPassword;
        private JLabel           m_RetypeNewPasswordLabel;
        private JButton           m_OKButton;
        private JButton           m_CancelButton;

        private user              m_User;
        private iiidialog         m_Dialog;
        private WindowListener    m_WindowListener;

        /**
         * True only after OK passes checkInput; setUser resets it for each showing.
         */
        private boolean   m_bChanged;
        private final InitialsPanel owner;



        /**
         * Reads the owner's warning color, which the owner's constructor has already set.
         */
        public PasswordChangePanel(InitialsPanel owner) {
            this.owner = owner;
            m_bChanged = false;
            m_ErrorLabel = new JLabel();
            m_ErrorLabel.setForeground(owner.m_WarningColor);
            m_ErrorLabel.setVisible(false);

            m_NewPassword            = new iiipasswordfield(MAX_PASSWORD);
            m_NewPassword.setAcceptKeys(PASSWORD_ACCEPT_KEYS);
            m_NewPasswordLabel       = computil.getJLabelFor("New &password", m_NewPassword);

            m_RetypeNewPassword            = new iiipasswordfield(MAX_PASSWORD);
            m_RetypeNewPassword.setAcceptKeys(PASSWORD_ACCEPT_KEYS);
            m_RetypeNewPasswordLabel       = computil.getJLabelFor("&Retype new password", m_RetypeNewPassword);

            m_OKButton = computil.getJButton("&OK");
            m_OKButton.addActionListener(this);

            m_CancelButton = computil.getJButton("&Cancel");
            m_CancelButton.addActionListener(this);

            m_WindowListener          = new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    close();
                }

            };

            computil.registerEscape(this);
        }


        public void setUser(user currentUser){
           m_User = currentUser;
           m_ErrorLabel.setText("");
           m_ErrorLabel.setVisible(false);
           m_bChanged = false;
        }

        /**
         * Places the labels in grid column 0 and the fields in column 1, with the error text above
         * and the buttons below.
         */
        public void pack()
        {
            // textfields
            JPanel textfieldsPanel = new JPanel(new GridBagLayout());

            addToPanel(textfieldsPanel, m_NewPasswordLabel, 0, 0);
            addToPanel(textfieldsPanel, m_NewPassword, 1, 0);
            addToPanel(textfieldsPanel, m_RetypeNewPasswordLabel, 0, 1);
            addToPanel(textfieldsPanel, m_RetypeNewPassword, 1, 1);

            // Buttons
            JPanel buttonsPanel = new JPanel(new FlowLayout());
            buttonsPanel.add(m_OKButton);
            buttonsPanel.add(m_CancelButton);


           // Main panel
           setLayout(new BorderLayout());
           add(m_ErrorLabel, BorderLayout.NORTH);
           add(textfieldsPanel, BorderLayout.CENTER);
           add(buttonsPanel, BorderLayout.SOUTH);

        }

        /**
         * Each cell spans one by one with zero weight, is anchored west, is not stretched and has
         * 2-pixel insets.
         */
        private void addToPanel(JPanel p, Component c, int x, int y)
        {
            int   anchor = GridBagConstraints.WEST;
            int   fill   = GridBagConstraints.NONE;

            iiigbc gbc = new iiigbc(x, y, 1, 1,0, 0, anchor, fill,
                                                  new Insets(2, 2, 2, 2), 0, 0);
            p.add(c, gbc);
        }


        /**
         * Same rule as the owner's showDialog for reusing or rebuilding the dialog. After pack the
         * size is fixed at 320 by 180 and resizing is turned off.
         */
        public void showDialog(Component parent, user userToEdit){

            Window       lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
            Window       w   = SwingUtilities.getWindowAncestor(parent);

            if(null == w)
                w = JOptionPane.getRootFrame();

            String       sTitle = m_String.getString("Change Password");

            if(w != lastWindow)
            {
               if (m_Dialog != null)
               {
                    m_Dialog.removeWindowListener(m_WindowListener);
                    m_Dialog.dispose();
               }


               if(w instanceof Frame){
                   m_Dialog = new iiidialog((Frame)w,sTitle,true);
               }else  if(w instanceof JDialog){
                   m_Dialog = new iiidialog(sTitle,(JDialog)w,true);
               } else{
                   return;
               }
                m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                startPanel();
                m_Dialog.setWorkPanel(this);
                m_Dialog.setLocationRelativeTo(w);
            }
            else
                m_Dialog.setTitle(sTitle);

            m_Dialog.addWindowListener(m_WindowListener);

            setUser(userToEdit);

            m_Dialog.pack();
            m_Dialog.setSize(320, 180);
            m_Dialog.setResizable(false);
            m_Dialog.show();
        }



        /**
         * Disposes the dialog, unlike the owner's close, which only hides it.
         */
        final void  close() {
            m_Dialog.dispose();
        }


        /**
         * Unlike the owner's check, both empty tests run, so focus ends on the retype field when
         * both are empty. Matching and then minimum length are checked only when both fields are
         * filled; with minimum 8, "abc12" fails as too short.
         */
        private boolean checkInput(){
           boolean bError = false;
           String sErrorText = "";

           // Clear all errors first
           m_NewPasswordLabel.setForeground(owner.m_OriginalForegroundColor);
           m_RetypeNewPasswordLabel.setForeground(owner.m_OriginalForegroundColor);

           if (m_NewPassword.getPasswordText().length() == 0)
           {
             m_NewPasswordLabel.setForeground(owner.m_WarningColor);
             m_NewPassword.requestFocus();
             bError = true;
           }

           if (m_RetypeNewPassword.getPasswordText().length() == 0)
           {
               m_RetypeNewPasswordLabel.setForeground(owner.m_WarningColor);
               m_RetypeNewPassword.requestFocus();
               bError = true;
            }

            if(bError)
               sErrorText  = m_String.getString("Invalid field(s).");

            if (!bError && m_NewPassword.getPasswordText().compareTo(m_RetypeNewPassword.getPasswordText())!=0)
            {
                sErrorText = m_String.getString("Passwords don\'t match.");
                m_NewPasswordLabel.setForeground(owner.m_WarningColor);
                m_RetypeNewPasswordLabel.setForeground(owner.m_WarningColor);
                m_RetypeNewPassword.requestFocus();
                bError = true;
           }

           else if (!bError && owner.nMinimumPassLength > 0  && m_NewPassword.getPasswordText().length() < owner.nMinimumPassLength)
           {
                 sErrorText = m_String.getString("Password too short.  Minimum is") + " " + owner.nMinimumPassLength;
                 m_NewPasswordLabel.setForeground(owner.m_WarningColor);
                 m_RetypeNewPasswordLabel.setForeground(owner.m_WarningColor);
                 m_RetypeNewPassword.requestFocus();
                 bError = true;
           }

           if (bError)
           {
                m_ErrorLabel.setVisible(true);
                m_ErrorLabel.setText(sErrorText);
            }

            return !bError;
        }

        public boolean  hasChanged(){
          return m_bChanged;
        }

        /**
         * The field outlives the closed dialog, so the caller can read the password after
         * showDialog returns.
         */
        public String  getNewPassword() {
          return m_NewPassword.getPasswordText();
        }

        public void actionPerformed(ActionEvent e)
        {
    	    Object  source = e.getSource();
            if (source == m_OKButton)
            {
               // The dialog closes on OK only after the input passes; otherwise it stays open with
               // the error shown.
               if(checkInput()){
                  m_bChanged = true;
                  close();
               }
            }
            else  if (source == m_CancelButton)
            {
                close();
            }
        }
   }
}
