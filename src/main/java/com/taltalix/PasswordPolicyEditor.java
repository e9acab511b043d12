/*
 * Builds a Swing editor for the login password policy and keeps the policy values in static
 * fields, so they are shared by every instance and survive from one dialog to the next. Values
 * flow from the server map in loadFileFromServer into the statics, from there into the widgets in
 * initializeSettings, and back through getCurrentSettings and save, which checks the lengths
 * before sending an updated map. Editing is guarded by a lock on "passpolicy". showDialog takes
 * the lock first, or waits in a modal dialog while a background thread retries every POLL_PERIOD
 * ms. Save success, Cancel, Escape and window close each end in unlock. The widgets must exist,
 * through getControlPanel, before initializeSettings or getCurrentSettings touch them.
 */
package com.taltalix;

import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Serves as the action listener for both buttons and for Enter in every integer field, and as the
 * item listener for every checkbox. Only the Limit-login checkbox changes other widgets when it is
 * toggled.
 */
public class PasswordPolicyEditor
    extends iiipanel
    implements ActionListener, ItemListener
{
    /**
     * Replaced on each showDialog call and null until the first one, so show and getDialog depend
     * on showDialog having run.
     */
    iiidialog m_Dialog;

    /**
     * Cached result of getControlPanel. clearParameters sets it back to null so that the next
     * getControlPanel call builds a new widget tree.
     */
    private JPanel m_controlPanel;
    
    private JPanel m_CheckBoxPanel;
    
    private JPanel m_TextBoxPanel;
    
    private JPanel m_TimeoutPanel;

    private JPanel m_LimitLoginPanel;

    private JPanel m_RememberMePanel;

    private JPanel m_ButtonPanel;

    private JButton m_SaveButton;
    
    private JButton m_CancelButton;

    /**
     * Each checkbox mirrors one static boolean below. initializeSettings copies the flags into the
     * checkboxes and getCurrentSettings copies them back.
     */
    private JCheckBox m_UpdatePasswordOnFirstLogin = null;

    private JCheckBox m_NewPasswordDifferFromOld = null;

    private JCheckBox m_DisallowAllNumericPassword = null;

    private JCheckBox m_DisallowIdenticalLoginPassword = null;

    private JCheckBox m_DisallowSimplePattern = null;

    private JCheckBox m_LimitLoginAttempts = null;

    private JCheckBox m_RememberMe = null;
    
    /**
     * Each integer field mirrors one static int below. getCurrentSettings parses the text back, so
     * the text must be digits or empty when Save is pressed.
     */
    private JTextField m_MinPasswordLength = null;

    private JTextField m_MinLowercaseAlphaChars = null;

    private JTextField m_MinUppercaseAlphaChars = null;

    private JTextField m_MinNonAlphaChars = null;
    
    private JTextField m_MinNumericChars = null;

    private JTextField m_MinSpecialChars = null; 

    private JTextField m_DaysUntilExpiration = null;
    
    private JTextField m_DaysUntilWarnExpiration = null;
    
    private JTextField m_MaxLoginAttempts = null;

    private JLabel m_MinPasswordLengthLabel = null;

    private JLabel m_MinLowercaseAlphaCharsLabel = null;

    private JLabel m_MinUppercaseAlphaCharsLabel = null;

    private JLabel m_MinNonAlphaCharsLabel = null;   

    private JLabel m_MinNumericCharsLabel = null;

    private JLabel m_MinSpecialCharsLabel = null;

    private JLabel m_DaysUntilExpirationLabel = null;    

    private JLabel m_DaysUntilWarnExpirationLabel = null;  

    private JLabel m_MaxLoginAttemptsLabel = null;

   /* Parameter variables */

    /** PASS POLICY params */

    /** change_password_on_1st_login */
    private static boolean    m_bLoginPwChgNew   = false;

    /** new_password_must_differ_from_old */
    private static boolean    m_bLoginPwChgDiff  = false;

    /** do_not_allow_all_numeric_password */
    private static boolean    m_bLoginPwAllnumOk = false;

    /** do_not_allow_password_to_match_login */
    private static boolean    m_bLoginPwIdentical = false;

    /** do_not_allow_simple_pattern */
    private static boolean    m_bLoginPwPattern = false;

    /** limit_login_attempts */
    private static boolean    m_bLoginPwSlowLogn = false;

    /** use_old_password_if_locked_file */
    private static boolean    m_bOldPasswordOk   = true;

    /** pwd_remember_me */
    private static boolean    m_bRememberMe = false;

    /**
     * Set when the "use_defaults" key equals "true" in any case. Unlike the policy values, this
     * flag belongs to the instance.
     */
    private boolean    m_bUsedDefaults   = false;

    /** minimum_number_of_chars */
    private static int        m_nLoginPwLen      = 8;

    /** minimum_uppercase_chars */
    private static int        m_nLoginPwAlphUp   = 0;

    /** minimum_lowercase_chars */
    private static int        m_nLoginPwAlphLow  = 0;

    /** minimum_numeric_chars */
    private static int        m_nLoginPwNum      = 0;
    
    /** minimum_non_alpha_chars */
    private static int        m_nLoginPwNonAlph   = 0;

    /** minimum_special_chars */
    private static int        m_nLoginPwSpec     = 0;

    /** days_before_expiration */
    private static int        m_nLoginPwexpire  = 0;

    /** days_before_expiration_to_show_warning */
    private static int        m_nLoginPwShowExpr  = 0;

    /** maximum_number_login_attempts */
    private static int        m_nLoginPwMaxTry   = 5;

    /**
     * Upper bound for the expiration field, and the clamp applied on load. A server value of 500
     * is stored as 360.
     */
    public static final int m_nMaxDaysUntilExpiration = 360;

    /**
     * Upper bound for the warning field, and the clamp applied on load. A loaded 45 becomes 30.
     */
    public static final int m_nMaxDaysUntilWarning = 30;

    /**
     * Upper bound for the attempts field, whose range is 1 to 30, and the clamp for
     * maximum_number_login_attempts on load.
     */
    private static final int m_nMaxLoginAttempts = 30;

    /**
     * True only while this instance holds the "passpolicy" lock. lock returns early when it is
     * set, and unlock skips the server call when it is clear.
     */
    private boolean m_bLocked = false;
    
    /**
     * Filled by lockFile through a buffer on every lock attempt, even a successful one.
     * recheckLock displays it, LockingThread refreshes it, and a successful unlock clears it.
     */
    private String m_sLockMessage = null;

    /**
     * Milliseconds LockingThread sleeps between lock retries, so a waiting user sees a retry about
     * every three seconds.
     */
    private int POLL_PERIOD = 3000;
    
    //////////////////////////////////////////////////////////////////
    ///Constructor
    /////////////////////////////////////////////////////////////////
    PasswordPolicyEditor()
    {
        // BorderLayout is needed because pack places the control panel at BorderLayout.CENTER.
        super(new BorderLayout());
        // Because pack runs initializeSettings, constructing an editor already fetches the policy
        // from the server.
        pack();
    }    

    ///////////////////////////////////////////////////////////////////
    ///public methods
    //////////////////////////////////////////////////////////////////

    public JPanel getControlPanel()
    {
        // The panel is built only once per instance until clearParameters runs. Later pack calls
        // reuse the same widgets and their current state.
        if (m_controlPanel == null)
        {
            // The titled border goes on this outer panel, while p holds the scrolling content and
            // the buttons.
            setBorder(BorderFactory.createTitledBorder(m_String.getString("Login Password Options")));

            /* Main panel */
            JPanel p = new JPanel(new BorderLayout());

            // Stacks the section panels top to bottom. It is wrapped in a scroll pane below, so
            // the dialog can be smaller than its content.
            Box optionsBox = Box.createVerticalBox();
  
            /* Password Usage Specifications Panel */
            m_CheckBoxPanel = new JPanel(new GridBagLayout());
            m_CheckBoxPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Basic Password Options")));

            m_UpdatePasswordOnFirstLogin = computil.getJCheckbox("Require password change on first login");
            m_UpdatePasswordOnFirstLogin.addItemListener(this);

            m_NewPasswordDifferFromOld =  computil.getJCheckbox("Require new password to differ from old");
            m_NewPasswordDifferFromOld.addItemListener(this);

            // The two basic options take rows 0 and 1 of the first section.
            m_CheckBoxPanel.add(m_UpdatePasswordOnFirstLogin,
                new iiigbc(0, 0, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_CheckBoxPanel.add(m_NewPasswordDifferFromOld,
                new iiigbc(0, 1, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));

            /* Password Composition Specifications Panel */
            m_TextBoxPanel = new JPanel(new GridBagLayout());
            m_TextBoxPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Password Composition Requirements")));

            m_MinPasswordLengthLabel = new JLabel(m_String.getString("Minimum password length (length must be between " + LoginPwdExpire.MIN_PASSWORD + " and " + LoginPwdExpire.MAX_PASSWORD + " characters)"));
            // The field accepts values from 1 up to MAX_PASSWORD. A value below MIN_PASSWORD is
            // rejected only later, by save.
            m_MinPasswordLength = FilteredTextField.getIntegerField(1, LoginPwdExpire.MAX_PASSWORD);
            m_MinPasswordLength.setColumns(3);
            m_MinPasswordLength.addActionListener(this);

            m_MinLowercaseAlphaCharsLabel = new JLabel(m_String.getString("Minimum number of lowercase alphabetic characters")); 
            // Each composition count accepts 0 to MAX_PASSWORD on its own. Whether their sum fits
            // within the minimum length is checked only in save.
            m_MinLowercaseAlphaChars = FilteredTextField.getIntegerField(0, LoginPwdExpire.MAX_PASSWORD);
            m_MinLowercaseAlphaChars.setColumns(3);
            m_MinLowercaseAlphaChars.addActionListener(this);

            m_MinUppercaseAlphaCharsLabel = new JLabel(m_String.getString("Minimum number of uppercase alphabetic characters")); 
            m_MinUppercaseAlphaChars = FilteredTextField.getIntegerField(0, LoginPwdExpire.MAX_PASSWORD);
            m_MinUppercaseAlphaChars.setColumns(3);
            m_MinUppercaseAlphaChars.addActionListener(this);

            m_MinNonAlphaCharsLabel = new JLabel(m_String.getString("Minimum number of non-alphabetic characters")); 
	        m_MinNonAlphaChars = FilteredTextField.getIntegerField(0, LoginPwdExpire.MAX_PASSWORD);
        	m_MinNonAlphaChars.setColumns(3);
	        m_MinNonAlphaChars.addActionListener(this);  

            m_MinNumericCharsLabel = new JLabel(m_String.getString("Minimum number of numeric characters"));
            m_TextBoxPanel.add(m_MinNumericCharsLabel);
            m_MinNumericChars = FilteredTextField.getIntegerField(0, LoginPwdExpire.MAX_PASSWORD);
            m_MinNumericChars.setColumns(3);
            m_MinNumericChars.addActionListener(this);

            // The list of special characters is appended outside getString, so only the leading
            // sentence is looked up in m_String.
            m_MinSpecialCharsLabel = new JLabel(m_String.getString("Minimum number of special characters (accepted special characters are") + " " + LoginPwdExpire.SPECIAL_CHARACTERS + ")");
            m_MinSpecialChars = FilteredTextField.getIntegerField(0, LoginPwdExpire.MAX_PASSWORD);
            m_MinSpecialChars.setColumns(3);
            m_MinSpecialChars.addActionListener(this);
            
            m_DisallowAllNumericPassword = computil.getJCheckbox("Do not allow all-numeric password");
            m_DisallowAllNumericPassword.addItemListener(this);

            m_DisallowIdenticalLoginPassword = computil.getJCheckbox("Do not allow password and login to be identical");
            m_DisallowIdenticalLoginPassword.addItemListener(this);

            m_DisallowSimplePattern =  computil.getJCheckbox("Do not allow password to be a simple pattern");
            m_DisallowSimplePattern.addItemListener(this);

            // Labels go in column 0 and fields in column 1, one requirement per row (rows 0 to 5).
            // Rows 6 to 8 each hold one checkbox.
            m_TextBoxPanel.add(m_MinPasswordLengthLabel,
               new iiigbc(0, 0, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinPasswordLength,
               new iiigbc(1, 0, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 )); 
            m_TextBoxPanel.add(m_MinLowercaseAlphaCharsLabel,
               new iiigbc(0, 1, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinLowercaseAlphaChars,
               new iiigbc(1, 1, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinUppercaseAlphaCharsLabel,
               new iiigbc(0, 2, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinUppercaseAlphaChars,
               new iiigbc(1, 2, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinNonAlphaCharsLabel,
               new iiigbc(0, 3, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinNonAlphaChars,
               new iiigbc(1, 3, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinNumericCharsLabel,
               new iiigbc(0, 4, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinNumericChars,
               new iiigbc(1, 4, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinSpecialCharsLabel,
               new iiigbc(0, 5, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_MinSpecialChars,
               new iiigbc(1, 5, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_DisallowAllNumericPassword,
               new iiigbc(0, 6, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_DisallowIdenticalLoginPassword,
               new iiigbc(0, 7, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TextBoxPanel.add(m_DisallowSimplePattern,
               new iiigbc(0, 8, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));

            /* Expiration Settings Panel */
           m_TimeoutPanel = new JPanel(new GridBagLayout());
           m_TimeoutPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Password Expiration Settings")));
          
            m_DaysUntilExpirationLabel = new JLabel(m_String.getString("Number of days until a new password expires (max is 360)"));
            // Days until expiration, limited to 0 through m_nMaxDaysUntilExpiration.
            m_DaysUntilExpiration = FilteredTextField.getIntegerField(0, m_nMaxDaysUntilExpiration);
            m_DaysUntilExpiration.setColumns(3);
            m_DaysUntilExpiration.addActionListener(this);
            
            m_DaysUntilWarnExpirationLabel = new JLabel(m_String.getString("Number of days before password expiration to warn user (max is 30)"));
            // Warning days, limited to 0 through m_nMaxDaysUntilWarning.
            m_DaysUntilWarnExpiration = FilteredTextField.getIntegerField(0, m_nMaxDaysUntilWarning);
            m_DaysUntilWarnExpiration.setColumns(3);
            m_DaysUntilWarnExpiration.addActionListener(this);
           
            m_TimeoutPanel.add(m_DaysUntilExpirationLabel,
               new iiigbc(0, 0, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_TimeoutPanel.add(m_DaysUntilExpiration,
               new iiigbc(1, 0, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));
           m_TimeoutPanel.add(m_DaysUntilWarnExpirationLabel,
               new iiigbc(0, 1, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 )); 
            m_TimeoutPanel.add(m_DaysUntilWarnExpiration,
               new iiigbc(1, 1, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));

            m_LimitLoginPanel = new JPanel(new GridBagLayout());
            m_LimitLoginPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Limit Login Settings")));

            m_LimitLoginAttempts = computil.getJCheckbox("Limit number of failed login attempts");
            m_LimitLoginAttempts.addItemListener(this);
            m_MaxLoginAttemptsLabel = new JLabel(m_String.getString("Number of failed attempts allowed (max is 30)"));
            // The attempts field starts disabled. updateSettings enables it once the Limit
            // checkbox is selected, for example when initializeSettings loads that flag as "y".
            m_MaxLoginAttempts = FilteredTextField.getIntegerField(1, m_nMaxLoginAttempts);
            m_MaxLoginAttempts.setColumns(3);
            updateComponent(m_MaxLoginAttempts, false);
            m_MaxLoginAttempts.addActionListener(this);

            m_LimitLoginPanel.add(m_LimitLoginAttempts,
                new iiigbc(0, 0, 1, 1, 0.001, 0.001,  18, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_LimitLoginPanel.add(m_MaxLoginAttemptsLabel,
                new iiigbc(0, 1, 1, 1, 0.001, 0.001,  12, 2, new Insets(0, 5, 2, 10), 0, 0 ));
            m_LimitLoginPanel.add(m_MaxLoginAttempts,
                new iiigbc(1, 1, 1, 1, 0.001, 0.001,  12, 12, new Insets(0, 5, 2, 10), 0, 0 ));

            /* Remember Me Panel */
            m_RememberMePanel = new JPanel(new GridBagLayout());
            m_RememberMePanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Remember Me")));

            m_RememberMe = computil.getJCheckbox("Offer \"Remember Me\" checkbox on login page");
            // This default is overwritten by initializeSettings with m_bRememberMe, which is false
            // when the server sends no pwd_remember_me key.
            m_RememberMe.setSelected(true);
            m_RememberMe.addItemListener(this);

            m_RememberMePanel.add(m_RememberMe,
                new iiigbc(0, 0, 1, 1, 0.001, 0.001,  18, 2, new Insets(0, 5, 2, 10), 0, 0 ));

            /* Buttons */
            m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            m_ButtonPanel.setBorder(BorderFactory.createEtchedBorder());
            m_SaveButton = computil.getJButton("&Save");
            m_SaveButton.addActionListener(this);
            m_CancelButton = computil.getJButton("&Cancel");
            m_CancelButton.addActionListener(this);
            // Save and Cancel both report to actionPerformed, which tells them apart by the event
            // source.
            m_ButtonPanel.add(m_SaveButton);
            m_ButtonPanel.add(m_CancelButton);      
          
            /* Add panels to content pane */

            optionsBox.add(Box.createVerticalStrut(3));
            optionsBox.add(m_CheckBoxPanel);

            optionsBox.add(Box.createVerticalStrut(3));
            optionsBox.add(m_TextBoxPanel);

            optionsBox.add(Box.createVerticalStrut(3));
            optionsBox.add(m_TimeoutPanel);

            optionsBox.add(Box.createVerticalStrut(3));
            optionsBox.add(m_LimitLoginPanel);

            // No strut is added before this panel, so it sits directly under the limit-login
            // section.
            optionsBox.add(m_RememberMePanel);

            optionsBox.add(Box.createVerticalStrut(3));
            // The buttons in SOUTH stay in view while the options area scrolls.
            p.add(new JScrollPane(optionsBox, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
            p.add(m_ButtonPanel, BorderLayout.SOUTH );

            m_controlPanel = p;
        }

        return m_controlPanel;
    }

    /**
     * Returns false without changing anything when the server map is null or its status is not
     * "ok". Otherwise it copies each key into the static fields and returns true. A numeric key
     * that is missing or not a number only prints a message, because Integer.parseInt throws
     * NumberFormatException for null as well as for bad text, so the earlier value is kept.
     */
    public boolean loadFileFromServer()
    {
        Map map = milstdprotocol.getPassPolicyFile();
        
        if (map == null)
        {
            System.err.println("can't not load passpolicy file");
            return false;
        }
        String value = (String)map.get("status");
        // The comparison is case-sensitive, so "OK" counts as failure.
        if (value == null || ! value.equals("ok"))
         return false;
 
        value = (String)map.get("change_password_on_1st_login");
        // A "y", in any case, sets this flag; any other value clears it.
        m_bLoginPwChgNew = value.compareToIgnoreCase("y") == 0;

        // A missing key gives false here.
        m_bRememberMe = "y".equalsIgnoreCase((String)map.get("pwd_remember_me"));

        value = (String)map.get("new_password_must_differ_from_old");
        // Same rule as above: "y" in any case sets the flag.
        m_bLoginPwChgDiff = value.compareToIgnoreCase("y") == 0;
 
        int num;
        value = (String)map.get("minimum_number_of_chars");
        try
        {
          num = Integer.parseInt(value);
          // A length outside MIN_PASSWORD to MAX_PASSWORD is dropped, leaving the earlier value,
          // which is 8 before any load.
          if (num >= LoginPwdExpire.MIN_PASSWORD && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwLen = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_number_of_chars");
        }
 
        value = (String)map.get("minimum_uppercase_chars");
        try
        {
          num = Integer.parseInt(value);
          // Each count must lie between 0 and MAX_PASSWORD. Anything else keeps the prior value,
          // for example 0 on a first load.
          if (num >= 0 && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwAlphUp = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_uppercase_chars");
        }
 
        value = (String)map.get("minimum_lowercase_chars");
        try
        {
          num = Integer.parseInt(value);
          if (num >= 0 && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwAlphLow = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_lowercase_chars");
        }

        value = (String)map.get("minimum_numeric_chars");
        try
        {
          num = Integer.parseInt(value);
          if (num >= 0 && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwNum = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_numeric_chars");
        }  

        value = (String)map.get("minimum_non_alpha_chars");
        try
        {
          num = Integer.parseInt(value);
          if (num >= 0 && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwNonAlph = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_non_alpha_chars");
        }  

        value = (String)map.get("minimum_special_chars");
        try
        {
          num = Integer.parseInt(value);
          if (num >= 0 && num <= LoginPwdExpire.MAX_PASSWORD)
            m_nLoginPwSpec = num;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for minimum_special_chars");
        }

        value = (String)map.get("do_not_allow_all_numeric_password");
        // Each of the three disallow flags is set only by "y" in any case.
        m_bLoginPwAllnumOk = value.compareToIgnoreCase("y") == 0;

        value = (String)map.get("do_not_allow_simple_pattern");
        m_bLoginPwPattern = value.compareToIgnoreCase("y") == 0;

        value = (String)map.get("do_not_allow_password_to_match_login");
        m_bLoginPwIdentical = value.compareToIgnoreCase("y") == 0;

        value = (String)map.get("days_before_expiration");
        try
        {
          num = Integer.parseInt(value);
          // Negative numbers are ignored and large ones clamped, and the clamp also applies to a
          // kept earlier value. A value of "-3" keeps the old number, and "500" gives 360.
          if (num >= 0)
            m_nLoginPwexpire = num;
          if (m_nLoginPwexpire > m_nMaxDaysUntilExpiration)
            m_nLoginPwexpire = m_nMaxDaysUntilExpiration;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for days_before_expiration");
        }

        value = (String)map.get("days_before_expiration_to_show_warning");
        try
        {
          num = Integer.parseInt(value);
          // Same scheme with a ceiling of 30, so "45" becomes 30 and "-1" changes nothing.
          if (num >= 0)
            m_nLoginPwShowExpr = num;
          if (m_nLoginPwShowExpr > m_nMaxDaysUntilWarning)
            m_nLoginPwShowExpr = m_nMaxDaysUntilWarning;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for days_before_expiration_to_show_warning");
        }

        value = (String)map.get("limit_login_attempts");
        m_bLoginPwSlowLogn = value.compareToIgnoreCase("y") == 0;

        value = (String)map.get("maximum_number_login_attempts");
        try
        {
          num = Integer.parseInt(value);

          // Any value of zero or more is taken and then clamped to 30. A value of "40" gives 30.
          if (num >= 0)
            m_nLoginPwMaxTry = num;
          if (m_nLoginPwMaxTry > m_nMaxLoginAttempts)
            m_nLoginPwMaxTry = m_nMaxLoginAttempts;
        }
        catch (NumberFormatException e)
        {
          System.out.println("invalid value for maximum_number_login_attempts");
        }
        

        value = (String)map.get("use_old_password_if_locked_file");
        // This test is inverted. Only "n" in any case clears the flag, and any other text leaves
        // it true.
        m_bOldPasswordOk = value.compareToIgnoreCase("n") != 0;

        value = (String)map.get("use_defaults");
        // Matches "true" in any case, so "TRUE" also sets the flag.
        m_bUsedDefaults = value.compareToIgnoreCase("true") == 0;

        return true;
    }

    /**
     * Ignores the result of loadFileFromServer. After a failed load the widgets show whatever the
     * statics already held: the declared defaults or the last loaded or saved values. The widgets
     * created by getControlPanel must already exist.
     */
    public void initializeSettings()
    {
        loadFileFromServer();

        // These six flags only ever select their checkbox and never deselect it. Remember Me,
        // below, is set in both directions.
        if (m_bLoginPwChgNew)
            m_UpdatePasswordOnFirstLogin.setSelected(true);
        if (m_bLoginPwAllnumOk)
            m_DisallowAllNumericPassword.setSelected(true);
        if (m_bLoginPwIdentical)
            m_DisallowIdenticalLoginPassword.setSelected(true);
        if (m_bLoginPwChgDiff)
            m_NewPasswordDifferFromOld.setSelected(true);
        if (m_bLoginPwPattern)
            m_DisallowSimplePattern.setSelected(true);
        if (m_bLoginPwSlowLogn)
            m_LimitLoginAttempts.setSelected(true);
        m_RememberMe.setSelected(m_bRememberMe);

        // Every integer field is overwritten from the statics, which throws away any unsaved text
        // on a reused panel.
        m_MinLowercaseAlphaChars.setText(String.valueOf(m_nLoginPwAlphLow));
        m_MinUppercaseAlphaChars.setText(String.valueOf(m_nLoginPwAlphUp));
        m_MinPasswordLength.setText(String.valueOf(m_nLoginPwLen));    
        m_MinNonAlphaChars.setText(String.valueOf(m_nLoginPwNonAlph));
        m_MinNumericChars.setText(String.valueOf(m_nLoginPwNum));
        m_MinSpecialChars.setText(String.valueOf(m_nLoginPwSpec));
        m_DaysUntilExpiration.setText(String.valueOf(m_nLoginPwexpire));
        m_DaysUntilWarnExpiration.setText(String.valueOf(m_nLoginPwShowExpr));
        m_MaxLoginAttempts.setText(String.valueOf(m_nLoginPwMaxTry));

        // Runs last so the enabled state of the attempts field matches the checkbox that was just
        // set.
        updateSettings();
    }
    
    
    /**
     * Enables the attempts field exactly when the Limit checkbox is selected. It is called after
     * loading and from itemStateChanged.
     */
    public void updateSettings()
    {
        boolean enableSpecialComponent = false;
       
       if (m_LimitLoginAttempts.isSelected())     
          enableSpecialComponent = true;  
        
        updateComponent(m_MaxLoginAttempts, enableSpecialComponent);
    }
  
    /**
     * Text fields get enabled, opaque and editable set together. Checkboxes get enabled and
     * opaque, and any other type is left unchanged. With opacity off, the parent background shows
     * through a disabled field.
     */
    public void updateComponent(Object comp, boolean enable)
    {
        if (comp instanceof JTextField)
        {
            ((JTextField)comp).setEnabled(enable);
            ((JTextField)comp).setOpaque(enable);
            ((JTextField)comp).setEditable(enable);
        }

        if (comp instanceof JCheckBox)
        {

            ((JCheckBox)comp).setEnabled(enable);
            ((JCheckBox)comp).setOpaque(enable);

        }
    }
       
    /**
     * A single instance for looking up display strings, shared by all editors because the field is
     * static.
     */
    public static milstring m_String = milstring.getInstance();
  
    ///////////////////////////////////////////////////////////////////
    ///Overriding methods
    //////////////////////////////////////////////////////////////////

    public boolean hasAuthorization()
    {
        // Asks the current user at each call, with no caching, so a change in the user's rights
        // applies the next time it is checked.
        return user.getCurrentUser().hasAuthorization(607);
    }
 
   /**
     * set Authorization
     */
    public void setAuthorization()
    {
        // Disables this whole panel when the current user lacks the authorization.
        setEnabled(hasAuthorization());
    }

    /**
     * Packs the panel
     */
    public void pack()
    {
        // Usually returns the cached panel. A new one is built only after clearParameters.
        JPanel controlPanel = getControlPanel();
        if( controlPanel != null )
        {
            // Reloads from the server on every pack, including the one in showDialog, so each
            // opening shows the most recently saved policy.
            initializeSettings();
            // Adding the same panel again moves it instead of duplicating it, because AWT removes
            // a component from its old parent before adding it.
            add(controlPanel,BorderLayout.CENTER);
            controlPanel.setVisible(true);
        }
    }
    
    /**
     * Shows the dialog
     * 
     * @param parent the component to display as parent
     */
    public void showDialog(java.awt.Component parent)
    {
        // With no table map, the window adapter gets nulls and the plain show call is used.
        showDialog(parent, null, null);
    }

    /**
     * Shows the dialog
     * 
     * @param parent the component to display as parent
     */
    public void showDialog(java.awt.Component parent, Map<String,Dialog> tableMap, String id)
    {
    
        // Short-circuits, so recheckLock and its wait dialog run only when the first lock attempt
        // fails. If the wait also ends without the lock, for example because the user cancelled,
        // nothing is shown.
        if (!lock() && !recheckLock(parent)) return;

        String sDialogTitle = m_String.getString("Password Policies");
        m_Dialog = new iiidialog(this,JOptionPane.getFrameForComponent(parent),
                                sDialogTitle,false);
        // This second pack either builds new panels after clearParameters or refreshes the
        // existing widgets from the server.
        pack();
       // Closing the window frame goes through here. The lock is released after the adapter's own
       // handling, while Save and Cancel release it in actionPerformed.
       m_Dialog.addWindowListener(new MultiWindowAdapter(id, tableMap) {
            public void windowClosing(WindowEvent e)
            {
                super.windowClosing(e);
                PasswordPolicyEditor.this.unlock();
            }
        });
        m_Dialog.setWorkPanel(this); 
        // Fixed at 780 by 500 pixels, and the inner scroll pane absorbs any overflow.
        m_Dialog.setSize(780,500);
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        setupActions(actionMgr);        
        // The size of the table map is passed to show when a map is given.
        if (tableMap != null)
            m_Dialog.show(tableMap.size());
        else
            m_Dialog.show();
    }
    
    /**
     * Show the dialog
     */
    public void show()
    {
        // Requires an earlier showDialog, since m_Dialog is null until then.
        m_Dialog.show();
    }

    /** 
     * Clean up references held on to by containers when done displaying the obj
     */
    public void clearParameters()
    {
        // Only the panel fields are dropped. The widget fields keep their old objects until the
        // next getControlPanel replaces them.
        m_controlPanel  =  null;
        m_CheckBoxPanel =  null;
        m_TextBoxPanel  =  null;
        m_TimeoutPanel  =  null;
        m_LimitLoginPanel = null;
        m_ButtonPanel = null;
	}

    /**
     * Displays a milmsgbox telling the user that saving settings
     * encountered a problem.
     */
    public void displaySaveProblemDialog()
    {
        // Called by actionPerformed when save returns -1. The editor dialog stays open afterwards,
        // so the user can try again.
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("Unable to save the current settings. If this problem persists, please contact Innovative."));
        mb.showDialog(this);
    }
    
    /**
     * Copies widget state into the statics. An empty integer field keeps the old value and gets
     * that value written back into it, so each of the nine fields ends up with text. If 8 was
     * loaded and the length field is cleared, it shows "8" again. Non-empty text goes straight to
     * Integer.parseInt with no range check here.
     */
    public void getCurrentSettings()
    {
        m_bLoginPwChgNew = m_UpdatePasswordOnFirstLogin.isSelected();
        m_bLoginPwChgDiff = m_NewPasswordDifferFromOld.isSelected();
        m_bLoginPwAllnumOk = m_DisallowAllNumericPassword.isSelected();
        m_bLoginPwPattern = m_DisallowSimplePattern.isSelected();
        m_bLoginPwIdentical = m_DisallowIdenticalLoginPassword.isSelected();
        m_bLoginPwSlowLogn = m_LimitLoginAttempts.isSelected();

        m_bRememberMe = m_RememberMe.isSelected();
       
        if(m_MinPasswordLength.getText().equals("") )
              m_MinPasswordLength.setText(Integer.toString(m_nLoginPwLen));           
        else
            m_nLoginPwLen = Integer.parseInt(m_MinPasswordLength.getText());

        if(m_MinUppercaseAlphaChars.getText().equals("") )
              m_MinUppercaseAlphaChars.setText(Integer.toString(m_nLoginPwAlphUp));           
        else
            m_nLoginPwAlphUp = Integer.parseInt(m_MinUppercaseAlphaChars.getText());

        if(m_MinLowercaseAlphaChars.getText().equals("") )
              m_MinLowercaseAlphaChars.setText(Integer.toString(m_nLoginPwAlphLow));           
        else
            m_nLoginPwAlphLow = Integer.parseInt(m_MinLowercaseAlphaChars.getText());

        if(m_MinNumericChars.getText().equals("") )
              m_MinNumericChars.setText(Integer.toString(m_nLoginPwNum));           
        else
            m_nLoginPwNum = Integer.parseInt(m_MinNumericChars.getText());

        if(m_MinNonAlphaChars.getText().equals("") )
              m_MinNonAlphaChars.setText(Integer.toString(m_nLoginPwNonAlph));           
        else
            m_nLoginPwNonAlph = Integer.parseInt(m_MinNonAlphaChars.getText());

        if(m_MinSpecialChars.getText().equals("") )
              m_MinSpecialChars.setText(Integer.toString(m_nLoginPwSpec));           
        else
            m_nLoginPwSpec = Integer.parseInt(m_MinSpecialChars.getText());

        if(m_DaysUntilExpiration.getText().equals("") )
              m_DaysUntilExpiration.setText(Integer.toString(m_nLoginPwexpire));           
        else
            m_nLoginPwexpire = Integer.parseInt(m_DaysUntilExpiration.getText());

        if(m_DaysUntilWarnExpiration.getText().equals("") )
              m_DaysUntilWarnExpiration.setText(Integer.toString(m_nLoginPwShowExpr));           
        else
            m_nLoginPwShowExpr = Integer.parseInt(m_DaysUntilWarnExpiration.getText());

        if(m_MaxLoginAttempts.getText().equals("") )
              m_MaxLoginAttempts.setText(Integer.toString(m_nLoginPwMaxTry));           
        else
            m_nLoginPwMaxTry = Integer.parseInt(m_MaxLoginAttempts.getText());

    }

   /**
   * Inserts the current settings
   * @returns 0 if the settings are successfully inserted, or -1 otherwise. Return 1 if 
   * the minimum password length is too short or less than the other password requirements
   */
    public int save()
    {
        // Sum of the five composition minimums, compared with the minimum length below.
        int required_length = 0;
        // Must run first, because it writes values back into empty fields and so keeps the
        // parseInt calls in the loop from meeting empty text.
        getCurrentSettings();

        //ensure password length is at least the minimum allowed length
        if (m_nLoginPwLen < LoginPwdExpire.MIN_PASSWORD)
        {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Password length must be between 8 and 64 characters."));
            mb.showDialog(this);
            return 1;
        }
        
        //ensure the password length is as long as combined minimum requirements
        JTextField[] minNumbers = new JTextField[5];
        
        minNumbers[0] = m_MinLowercaseAlphaChars;
        minNumbers[1] = m_MinUppercaseAlphaChars;
        minNumbers[2] = m_MinNonAlphaChars;
        minNumbers[3] = m_MinNumericChars;
        minNumbers[4] = m_MinSpecialChars;
        
        // Reads the field text, which matches the statics after getCurrentSettings. With lowercase
        // 2, uppercase 2, non-alpha 1, numeric 2 and special 3, the sum is 10, so a length of 8
        // returns 1 while 10 passes.
        for (int i=0;i<minNumbers.length;i++)
        {
            required_length += Integer.parseInt(minNumbers[i].getText());
        }
        
        if (m_nLoginPwLen < required_length)
        {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("The minimum password length must be equal to or greater than the sum of the other password composition requirements."));
            mb.showDialog(this);
            return 1;
        }
           
  
        // The initial capacity of 17 matches the 17 keys put below. Flags are encoded as "y" or
        // "n", so loadFileFromServer reads them back with its "y" test.
        Hashtable settings = new Hashtable(17);

        settings.put("change_password_on_1st_login", getBooleanValueAsString(m_bLoginPwChgNew));
        settings.put("new_password_must_differ_from_old", getBooleanValueAsString(m_bLoginPwChgDiff));
        settings.put("minimum_number_of_chars", String.valueOf(m_nLoginPwLen));
        settings.put("minimum_uppercase_chars", String.valueOf(m_nLoginPwAlphUp));
        settings.put("minimum_lowercase_chars", String.valueOf(m_nLoginPwAlphLow));
        settings.put("minimum_numeric_chars", String.valueOf(m_nLoginPwNum));
        settings.put("minimum_non_alpha_chars", String.valueOf(m_nLoginPwNonAlph));
        settings.put("minimum_special_chars", String.valueOf(m_nLoginPwSpec));
        
        settings.put("do_not_allow_all_numeric_password",getBooleanValueAsString(m_bLoginPwAllnumOk));
        settings.put("do_not_allow_simple_pattern",getBooleanValueAsString(m_bLoginPwPattern)); 
        settings.put("do_not_allow_password_to_match_login",getBooleanValueAsString(m_bLoginPwIdentical));
        settings.put("days_before_expiration", String.valueOf(m_nLoginPwexpire));
        settings.put("days_before_expiration_to_show_warning", String.valueOf(m_nLoginPwShowExpr));
        settings.put("limit_login_attempts",getBooleanValueAsString(m_bLoginPwSlowLogn));
        settings.put("maximum_number_login_attempts", String.valueOf(m_nLoginPwMaxTry));
        settings.put("pwd_remember_me", getBooleanValueAsString(m_bRememberMe));

        // Only the keys above are sent. use_old_password_if_locked_file and use_defaults are read
        // on load but are not part of this update.
        Map map = milstdprotocol.updatePassPolicyFile(settings);
        // Mark the cached pass policies as stale so they are fetched again.
        LoginPwdExpire.setRetrievedPassPolicies(false); 

        if (map == null)
        {    
            System.err.println("can't send changes for passpolicy file");
            return -1;
        } 

        String status = (String)map.get("status");

        // A reply with no status counts as failure, just like any status other than "ok".
        if (status == null || ! status.equals("ok"))
        {
            return -1;
        }
        
        return 0;
    }

    /**
     * The one encoding used for every flag key in save. loadFileFromServer treats "y" in any case
     * as true.
     */
    public String getBooleanValueAsString(boolean value)
    {
        if (value)
            return "y";
        return "n";
    }
    
    
    /**
    * This method is need to support the ActionListener interface
    */
    public void actionPerformed(ActionEvent e)
    {
        // Pressing Enter in any integer field also reaches this method, but its source is neither
        // button, so nothing happens.
        if (e.getSource() == m_SaveButton)
        {
            int save_result = save();
            // On -1, the dialog and the lock both stay in place so the user can retry. On 1, save
            // has already shown its warning.
            if (save_result == -1)
            {
                displaySaveProblemDialog();
                return;
            }
            else if (save_result == 1)
                return;

            // The panels are cleared before closing so that the next showDialog builds new ones.
            clearParameters();
            unlock();
            m_Dialog.setVisible(false);
            m_Dialog.dispose(); 
        }

        // Cancel discards widget edits. The statics keep their last loaded or saved values,
        // because only getCurrentSettings, reached through save, copies widgets back.
        if (e.getSource() == m_CancelButton)
        {
            clearParameters();
            unlock();
            m_Dialog.setVisible(false);
            m_Dialog.dispose();
        }
    }

    /**
     * Returns true at once while the lock is held. Otherwise it asks the server and keeps the
     * message the server wrote. LockingThread also calls this from its background thread.
     */
    public boolean lock()
    {
        if (m_bLocked)
            return true;
        StringBuffer message = new StringBuffer();
        m_bLocked = milstdprotocol.lockFile("passpolicy", message);
        m_sLockMessage = message.toString();
        return m_bLocked;
    }
    
    public boolean isLocked()
    {
        return m_bLocked;
    }
    
    /**
     * Shows a modal wait dialog with the lock message and an indeterminate progress bar while
     * LockingThread retries lock. dialog.show blocks until the thread closes the dialog after a
     * successful lock, or until the user cancels. The thread is then told to stop and joined,
     * which can take up to one POLL_PERIOD if it is asleep. The result is whatever m_bLocked holds
     * at the end.
     */
    private boolean recheckLock(Component parentComponent)
    {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel lockMessageT = computil.getJLabel("Attempting to lock the Password Policy File");
        panel.add(lockMessageT, BorderLayout.NORTH);
        
        JLabel lockMessage = new JLabel(getLockMessage());
        panel.add(lockMessage, BorderLayout.CENTER);
               
        JProgressBar pb = new JProgressBar();
        pb.setIndeterminate(true);
        panel.add(pb, BorderLayout.SOUTH);

        // A single custom Cancel button replaces the option pane's default buttons.
        JButton[] opts = new JButton[1];
        opts[0] = computil.getJButton("&Cancel");
        JOptionPane pane = new JOptionPane(panel,
            JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, opts, opts[0]);

        
        final JDialog dialog = pane.createDialog(parentComponent, "Locking Password Policy File");
        // Modal, so the show call below blocks the caller until the dialog is disposed.
        dialog.setModal(true);
        
        // The Cancel button and the Escape key share one action, which unlocks and closes the wait
        // dialog.
        EscapeAction escapeAction = new EscapeAction(dialog);
        opts[0].addActionListener(escapeAction);

        // With this input map, Escape works whenever focus is anywhere inside the option pane,
        // including on the Cancel button.
        InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = pane.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeLoginAddEditDialog");
        actionMap.put("EscapeLoginAddEditDialog", escapeAction);

        // Started before show, because show blocks this thread until the dialog closes.
        LockingThread lockingThread = new LockingThread(dialog, lockMessage);
        lockingThread.start();

        dialog.show();
        // Stops the polling loop when the user closed the dialog. join then waits until the
        // thread's current sleep ends.
        lockingThread.completed();
        try
        {
            lockingThread.join();
        }
        catch(InterruptedException ex)
        {
            System.out.println("PasswordPolicyEditor:: recheck locking interrupted.");
        }
        return isLocked();
    }
    
    public String getLockMessage()
    {
        return m_sLockMessage;
    }
    
    /**
     * Returns true with no server call when no lock is held. If the server unlock fails, the flag
     * and message are kept so a later unlock can try again.
     */
    public boolean unlock()
    {
        if (!m_bLocked)
            return true;
        boolean ul = milstdprotocol.unlockFile("passpolicy");
        if (ul)
        {
            m_bLocked = false;
            m_sLockMessage = null;
        }
        return ul;
    }
   
    ///////////////////////////////////////////////////////////////////
    ///Overriding methods for interface ItemListener
    //////////////////////////////////////////////////////////////////
    public void itemStateChanged(ItemEvent e)
    {
       Object source = e.getSource();

        // Other checkboxes are only read back at save time, so toggling them changes nothing else.
        if(source == m_LimitLoginAttempts)
            updateSettings();
    }        

    /**
     * Unlocking here releases a lock the polling thread may have taken just before the user
     * cancelled, so recheckLock then returns false.
     */
    class EscapeAction extends AbstractAction 
    {
        /**
         * Shadows the outer m_Dialog. This field holds the wait dialog, not the editor dialog.
         */
        private JDialog m_Dialog;
        
        public EscapeAction(JDialog dialog)
        {
            m_Dialog = dialog;
        }
        public void actionPerformed(ActionEvent e)
        {
            unlock();
            m_Dialog.setVisible(false);
            m_Dialog.dispose();
        }
    }
    
    /**
     * Background retry loop for recheckLock. Each pass copies the lock message to the label on the
     * event thread, sleeps POLL_PERIOD, and then stops if asked to or if lock succeeds. When it
     * exits, it hides and disposes the wait dialog on the event thread, which ends recheckLock's
     * blocking show.
     */
    private class LockingThread extends Thread
    {
        private JDialog m_Dialog;
        /**
         * volatile so that the flag set by completed on the event thread is seen by this thread's
         * loop.
         */
        private volatile boolean m_bCompleted = false;
        private JLabel m_LockMessage;
        
        public LockingThread(JDialog dialog, JLabel lockMessage)
        {
            m_LockMessage = lockMessage;
            m_Dialog = dialog;
        }
        
        public void completed()
        {
            m_bCompleted = true;
        }
        
        public void run()
        {
            while(!m_bCompleted)
            {
                // The label update is posted with invokeLater because Swing components should be
                // changed only on the event dispatch thread.
                if (getLockMessage() != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run(){
                            m_LockMessage.setText(getLockMessage());}
                    });
                }
                try
                {
                    // An interrupt ends the loop but still reaches the dispose step below.
                    sleep(POLL_PERIOD);
                }
                catch(InterruptedException ex)
                {
                    System.out.println("PasswordPolicyEditor:: recheck locking interrupted.");
                    break;
                }
                // The completion flag is checked before lock, so a cancelled wait takes no further
                // lock. If the user cancels during a sleep, completed sets the flag and the thread
                // wakes and breaks without calling lock.
                if (m_bCompleted || lock())
                    break;
            }
            // Runs on every exit path. After a cancel, the dialog has already been closed by
            // EscapeAction.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_Dialog.setVisible(false);
                    m_Dialog.dispose();
                }
            });
        
        }
    }
	/**
	 * Returns the editor dialog from the latest showDialog, typed as Dialog, or null before the
	 * first one.
	 */
	public Dialog getDialog() {
		return m_Dialog;
	}
}
