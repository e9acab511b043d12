/*
 * Enforces a login password policy: it loads policy settings once into static fields, decides
 * whether the current user must change an expired or new-account password, and runs a Swing dialog
 * that validates and stores the new one. checkPasswordExpiration is the entry point and acts only
 * after setPasswordExpirationEnabled(true). It then goes through checkPasswordParams and
 * needsUpdateByExpiration before showing either a warning box or the change dialog. The policy
 * fields are shared by every instance and by the static checkPassword, so the first
 * parsePassPolicyFile call fixes them for the process until setRetrievedPassPolicies(false) allows
 * a reload.
 */
package com.taltalix;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.security.PwCompare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class LoginPwdExpire {	
	/**
	 * Upper bound applied to every minimum-count policy value when the policy is parsed, so a
	 * configured minimum above 64 is reduced to 64.
	 */
	public static int MAX_PASSWORD = 64;
	public static int MIN_PASSWORD = 8;
	public static String SPECIAL_CHARACTERS = "!\"#$%'()*+,-./:;<=>?@[\\]^_`{|}~";
	/**
	 * Keys the password fields let the user type: ASCII letters, digits and the listed
	 * punctuation. The validator in checkPassword is broader and counts any character that is
	 * neither a letter nor a digit as special.
	 */
	public static String ACCEPT_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890" + SPECIAL_CHARACTERS;
	
	/**
	 * Width in pixels used for the preferred size of both the error text area and the blank
	 * placeholder label in the change dialog.
	 */
	private int PREFERRED_WIDTH = 50;
	private boolean m_bPasswordExpirationEnabled = false;
	private boolean m_bDisplayWarningOnly = false;
	/**
	 * Set by checkPasswordParams when a change is required by the new-account rule, so
	 * checkPasswordExpiration picks the new-account message instead of the expired one.
	 */
	private boolean m_bNewAccountExpire = false;

	//policy params
	private static boolean m_bRetrievedPassPolicies;
	private static boolean m_bMustChangeNewAccounts = false;
	private static  boolean m_bNewPasswordMustDifferFromOld = false;
	/**
	 * Numeric policy values default to 0, which turns off the matching minimum; with the two day
	 * counts at 0, expiration and the warning are off.
	 */
	private static int m_nMinimumCharacters;
	private static int m_nMinimumUppercaseCharacters;
	private static int m_nMinimumLowercaseCharacters;
	private static int m_nMinimumNumericCharacters;
	private static int m_nMinimumNonAlphaCharacters;
	private static int m_nMinimumSpecialCharacters;
	private static int m_nDaysUntilExpiration;
	private static int m_nDaysUntilWarning;
	/**
	 * Stored as an allow flag, the inverse of the policy key do_not_allow_password_to_match_login.
	 */
	private static boolean m_bAllowPasswordToMatchLogin = true;
	private static boolean m_bDisallowAllNumericPassword = false;
	private static boolean m_bDisallowSimplePattern = false;

	public static milstring m_String = milstring.getInstance();
	
	public static String UNLIMITED = "UNLIMITED";
	public static String EMPTY_PASSWD = m_String.getString("ERROR: Password cannot be empty.");
	public static String OLD_PASSWD_WRONG = m_String.getString("ERROR: Old password is incorrect.");
	public static String NONMATCHING_PASSWD = m_String.getString("ERROR: Passwords do not match.");
	public static String PASSWD_NOTDIFF_FROM_OLD = m_String.getString("ERROR: New password must be different from current password.");
	/**
	 * The minimum-count templates carry a %0 placeholder for the count and, unlike the fixed
	 * messages, are not passed through getString here; formatMilString supplies the number.
	 */
	public static String PASSWD_MIN_CHARS = "ERROR: Password must have a minimum length of %0 characters.";
	public static String PASSWD_MIN_ALPH_LOW = "ERROR: Password must have at least %0 alpha-lower character(s).";
	public static String PASSWD_MIN_ALPH_UP = "ERROR: Password must have at least %0 alpha-upper character(s).";
	public static String PASSWD_MIN_NUMERIC = "ERROR: Password must have at least %0 numeric character(s).";
	public static String PASSWD_MIN_SPEC = "ERROR: Password must have at least %0 special character(s).";
	public static String PASSWD_MIN_NON_ALPHA = "ERROR: Password must have at least %0 non-alphabetic character(s).";
	public static String PASSWD_NON_NUMERIC = m_String.getString("ERROR: Password cannot be all-numeric character(s).");
	public static String PASSWD_IDENTICAL_LOGIN = m_String.getString("ERROR: Login and password cannot be identical.");
	public static String PASSWD_SIMPLE_PATTERN = m_String.getString("ERROR: Your password is not complex enough to be secure.");;		
	public static String PASSWD_UNKNOWN_ERROR = m_String.getString("ERROR: Cannot validate your password.");;
	
	/**
	 * Shown in the change dialog when the password is past its age limit; cancelling that dialog
	 * makes checkPasswordExpiration return false.
	 */
	public static String mustUpdatePasswordExpiredMessage = m_String.getString("Your login's password has expired. Please change your password. " +
																											  "Canceling will exit the application.");
	public static String mustUpdatePasswordNewAccountMessage  = m_String.getString("You must change your password to continue. " +
																												   "Canceling will exit the application.");

	/**
	 * warnOnly selects whether checkPasswordExpiration shows only a warning (true) or opens the
	 * change dialog (false).
	 */
	public LoginPwdExpire(boolean warnOnly) {
		m_bDisplayWarningOnly = warnOnly;
  }
  /**
   * Warning-only path: tells the user the password expired and that a change will be asked for
   * later, without changing anything.
   */
  private void showWarning(Component parentComponent) {
  		milmsgbox mb = new milmsgbox("Your login's password has expired",milmsgbox.WARNING_DIALOG);
  		mb.addMessage(m_String.getString("Your login's password has expired."));
  		mb.addMessage(m_String.getString("You will be prompted to create a new password after you select an application from the Control Bar."));
  		mb.showDialog(parentComponent);
		
  }

	/**
	 * Boxes n as an Integer for m_String.format; for example, PASSWD_MIN_CHARS with 12 gives the
	 * minimum-length message with 12 for %0.
	 */
	public static String formatMilString(String s, int n) {
		return m_String.format(s, new Integer(n));
	}
	/** Validates the new password against the password policy; returns an error message, or null if it is acceptable.
  */
	public static String checkPassword( IIIUser user, iiipasswordfield cField1, iiipasswordfield cField2 ) 
	{
		String sPass1 = cField1.getPasswordText();
		String sPass2 = cField2.getPasswordText();
		// Both fields must be non-empty before they are compared, so a null from either field is
		// reported as empty rather than as a mismatch.
		if ( sPass1 == null || sPass1.equals("") || sPass2 == null || sPass2.equals("") ) {
		    return EMPTY_PASSWD;
		}
		if ( sPass1.compareTo( sPass2 ) != 0 ) {
		    return NONMATCHING_PASSWD;
		}
		// Policies load here on first use, so checkPassword works even if checkPasswordExpiration
		// never ran; later calls return at once.
		parsePassPolicyFile();
		if ( sPass1.length() < m_nMinimumCharacters ) {
		    return formatMilString(PASSWD_MIN_CHARS, m_nMinimumCharacters);
		}
		// The login comparison is case-sensitive, so only an exact match of the user name is
		// rejected.
		if ( !m_bAllowPasswordToMatchLogin && sPass1.equals(user.getName()) ) {
			return PASSWD_IDENTICAL_LOGIN;
		}

		// Any exception from the comparison is logged and swallowed, and validation carries on as
		// if the passwords differ.
		try {
			if ( m_bNewPasswordMustDifferFromOld && PwCompare.matches( sPass1, user.getEncryptedPassword() ) ) {
					return PASSWD_NOTDIFF_FROM_OLD;
			}
		}
		catch (Exception e) {
			iiilog.sysprint("error comparing old password");
		}
		// Puts each char into exactly one of lower, upper, digit or special, and non_alpha is
		// digits plus specials. A letter that is not lowercase counts as upper, and spaces or any
		// punctuation count as special. For Abc12!xy the counts are lower 4, upper 1, digits 2,
		// special 1, non-alpha 3.
		int lowercase_chars = 0, uppercase_chars = 0, special_chars = 0, non_alpha_chars = 0, digits = 0;
		char c;
		for ( int i=0; i < sPass1.length(); i++ ) {
			c = sPass1.charAt(i);
			if ( Character.isLetter( c ) ) {
			if ( Character.isLowerCase( c ) ) {
				lowercase_chars++;
			}
			else {
				uppercase_chars++;
			}
			}
			else {
			non_alpha_chars++;
			if ( Character.isDigit( c ) ) {
				digits++;
			}
			else {
				special_chars++;
			}
			}
		}

		// The checks run in this fixed order and only the first failure is reported, so a password
		// that lacks both uppercase letters and digits reports only the uppercase rule.
		if ( m_bDisallowAllNumericPassword && digits == sPass1.length() ) {
			return PASSWD_NON_NUMERIC;
		}
		if ( m_nMinimumUppercaseCharacters > uppercase_chars ) {
			return formatMilString(PASSWD_MIN_ALPH_UP, m_nMinimumUppercaseCharacters);
		}
		if ( m_nMinimumLowercaseCharacters > lowercase_chars ) {
			return formatMilString(PASSWD_MIN_ALPH_LOW, m_nMinimumLowercaseCharacters);
		}
		if ( m_nMinimumNonAlphaCharacters > non_alpha_chars ) {
			return formatMilString(PASSWD_MIN_NON_ALPHA, m_nMinimumNonAlphaCharacters);
		}
		
		if ( m_nMinimumNumericCharacters > digits ) {
			return formatMilString(PASSWD_MIN_NUMERIC, m_nMinimumNumericCharacters);
		}
		if ( m_nMinimumSpecialCharacters > special_chars ) {
			return formatMilString(PASSWD_MIN_SPEC, m_nMinimumSpecialCharacters);
		}
		

		// The pattern check runs last, only after every count requirement has passed.
		if ( m_bDisallowSimplePattern && isSimplePattern( sPass1 ) ) {
		    return PASSWD_SIMPLE_PATTERN;
		}
		return null;
	}

	// true if the password has a character repeated three times in a row or a 2-4 character sequence repeated twice
	private static boolean isSimplePattern(String password) {
	    // Group 2 is one char followed by itself twice (aaa), and group 4 is a run of 2 to 4 chars
	    // repeated at once (abab, abcabc). find() searches anywhere in the string, so Secret1!111
	    // is caught by its 111.
	    String regex = "((.)\\2\\2)|((.{2,4})\\4)";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(password);
	    if (matcher.find()) {
	        return true;
	    }
	    return false;
	}

  /**
   * Shows the change dialog. It returns true once a password passes checkPassword and has been
   * sent to updatePassword, and false on cancel. A failed check calls this method again with the
   * error text, so the dialog reopens with fresh empty fields and the message on top, and each
   * failed attempt adds a stack frame.
   */
  private boolean setPassword( IIIUser login , Component parentComponent, String sMessage) {
	  // Both fields are built with the same arguments and limited to ACCEPT_KEYS, so characters
	  // outside that set cannot be typed.
	  iiipasswordfield cPasswordField1 = new iiipasswordfield(8, false);
	  iiipasswordfield cPasswordField2 = new iiipasswordfield(8, false);
	  cPasswordField1.setAcceptKeys( ACCEPT_KEYS );
	  cPasswordField2.setAcceptKeys( ACCEPT_KEYS );
	  
	  milmsgbox mb;
	  mb = new milmsgbox("Change password", milmsgbox.OKORCANCEL_DIALOG);

	  JLabel blankLabel = new JLabel("");
	  JTextArea errorText = new JTextArea("");
	  errorText.setLineWrap(true);
	  errorText.setWrapStyleWord(true);
	  errorText.setPreferredSize(new Dimension(PREFERRED_WIDTH, 50));
	  // The background is copied from a label so the read-only error area matches the dialog.
	  errorText.setBackground(blankLabel.getBackground());
	  errorText.setEditable(false);
	  // Without a message, a blank label of the same width holds the space. With one, the text is
	  // looked up through m_String and drawn in the invalid-editor colour from the options cache.
	  if ( sMessage == null ) {
			blankLabel.setPreferredSize(new Dimension(PREFERRED_WIDTH,blankLabel.getHeight()));
			mb.addObjElement(blankLabel);
	  }
	  else {
			loginOptions options = optionscache.getInstance();
			errorText.setText(m_String.getString(sMessage));
			errorText.setForeground(options.getColor(OptionKey.EDITOR_INVALID_COLOR));
			mb.addObjElement(errorText);
			mb.addObjElement(new JLabel(""));
	  }

	  // Labels are stacked in one panel and fields in another, placed side by side so each label
	  // lines up with its field through the shared 10-pixel vertical gap.
	  java.awt.BorderLayout bLayout1 = new BorderLayout();
	  bLayout1.setVgap(10);
	  JPanel j1 = new JPanel(bLayout1);
	  j1.add(new JLabel(m_String.getString("New password")), BorderLayout.NORTH);
	  j1.add(new JLabel(m_String.getString("Retype password")), BorderLayout.SOUTH);

	  BorderLayout bLayout2 = new BorderLayout();
	  bLayout2.setVgap(10);
	  JPanel j2 = new JPanel(bLayout2);
	  j2.add(cPasswordField1, BorderLayout.NORTH);
	  j2.add(cPasswordField2, BorderLayout.SOUTH);

	  FlowLayout fLayout = new FlowLayout();
	  fLayout.setHgap(15);
	  JPanel j3 = new JPanel(fLayout);
	  j3.add(j1);
	  j3.add(j2);
	  mb.addObjElement(j3);
	  mb.setInitFocusElement( cPasswordField1 );

	  // Option 0 is taken as OK; any other result, including Cancel, returns false.
	  int nOption = ((Integer)mb.showDialog( parentComponent )).intValue();
	   if( nOption == 0 )
	   {
			String sError = checkPassword(login, cPasswordField1, cPasswordField2);
			if ( sError == null ) {
				  user.getIIIUserManager().updatePassword(login.getName(), cPasswordField1.getPasswordText());
				  return true;
			}
			else {
				  return setPassword(login, parentComponent, sError);
			}
	  }
	  return false;
	}

  /**
   * Public entry to the change dialog; userPrompt is the first message shown, or null for none.
   */
  public boolean changePassword(IIIUser userEntry, Component parentComponent, String userPrompt) {
    boolean bSuccess = false;
    if ( setPassword( userEntry, parentComponent, userPrompt) ) {
      bSuccess = true;
    }
    return bSuccess;
  }

	/**
	 * Loads policy values once per process into the static fields. It returns false when the map
	 * is missing or its status is not ok, leaving the defaults in place, and any later call
	 * returns true because the guard is already set. Boolean keys become true only for y in any
	 * case, and numeric keys that are empty or unparsable keep their previous value.
	 */
	private static boolean parsePassPolicyFile() {
		if ( m_bRetrievedPassPolicies ) {
			return true;
		}
		m_bRetrievedPassPolicies = true;
		Map policies = milstdprotocol.getPassPolicyFile();
		if ( policies == null ) {
			iiilog.sysprint("can't not load passpolicy file");
			return false;
		}
		String value = (String) policies.get("status");
		if ( value == null || !value.equals("ok") ) {
			return false;
		}
		value = (String) policies.get("change_password_on_1st_login");
		if ( value != null && value.compareToIgnoreCase("y") == 0 ) {
			m_bMustChangeNewAccounts = true;
		}
		else {
			m_bMustChangeNewAccounts = false;
		}
		value = (String) policies.get("new_password_must_differ_from_old");
		if ( value != null && value.compareToIgnoreCase("y") == 0 ) {
			m_bNewPasswordMustDifferFromOld = true;
		}
		else {
			m_bNewPasswordMustDifferFromOld = false;
		}
		value = (String) policies.get("minimum_number_of_chars");
		if ( value != null && !value.equals("") ) {
			try {
				m_nMinimumCharacters = Integer.parseInt(value);
				// Capped at MAX_PASSWORD, so 100 becomes 64; a negative value passes through and
				// can never fail the count check.
				m_nMinimumCharacters = Math.min(m_nMinimumCharacters, MAX_PASSWORD);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for minimum_number_of_chars");
			}
		}
		value = (String) policies.get("minimum_uppercase_chars");
		if ( value != null && !value.equals("")  ) {
			try {
				m_nMinimumUppercaseCharacters = Integer.parseInt(value);
				m_nMinimumUppercaseCharacters = Math.min(m_nMinimumUppercaseCharacters, MAX_PASSWORD);
			}
			catch ( NumberFormatException  e) {
					iiilog.sysprint("invalid value for minimum_uppercase_chars");
				}
		}
		value = (String) policies.get("minimum_lowercase_chars");
		if ( value != null && !value.equals("") ) {
	      try {
				  m_nMinimumLowercaseCharacters = Integer.parseInt(value);
				  m_nMinimumLowercaseCharacters = Math.min(m_nMinimumLowercaseCharacters, MAX_PASSWORD);
	      }
				catch ( NumberFormatException  e) {
				  iiilog.sysprint("invalid value for minimum_lowercase_chars");
			  }
		}
		value = (String) policies.get("minimum_numeric_chars");
		if ( value != null && !value.equals("") ) {
			try {
				m_nMinimumNumericCharacters = Integer.parseInt(value);
				m_nMinimumNumericCharacters = Math.min(m_nMinimumNumericCharacters, MAX_PASSWORD);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for minimum_numeric_chars");
			}
		}
		
		value = (String) policies.get("minimum_non_alpha_chars");
		if ( value != null && !value.equals("") ) {
			try {
				m_nMinimumNonAlphaCharacters = Integer.parseInt(value);
				m_nMinimumNonAlphaCharacters = Math.min(m_nMinimumNonAlphaCharacters, MAX_PASSWORD);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for minimum_non_alpha_chars");
			}
		}
		
		
		value = (String) policies.get("minimum_special_chars");
		if ( value != null && !value.equals("") ) {
			try {
				m_nMinimumSpecialCharacters = Integer.parseInt(value);
				m_nMinimumSpecialCharacters = Math.min(m_nMinimumSpecialCharacters, MAX_PASSWORD);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for minimum_special_chars");
			}
		}				
		value = (String) policies.get("do_not_allow_all_numeric_password");
		if ( value != null && value.compareToIgnoreCase("y") == 0 ) {
			m_bDisallowAllNumericPassword = true;
		}
		else {
			m_bDisallowAllNumericPassword = false;
		}
		value = (String) policies.get("do_not_allow_simple_pattern");
		if ( value != null && value.compareToIgnoreCase("y") == 0 ) {
			m_bDisallowSimplePattern = true;
		}
		else {
			m_bDisallowSimplePattern = false;
		}		
		value = (String) policies.get("days_before_expiration");
		if ( value != null && !value.equals("") ) {
			try {
			    	m_nDaysUntilExpiration = Integer.parseInt(value);
				// Expiration is capped at 360 days and the warning window at 30; a value of 0 or
				// less turns each off in needsUpdateByExpiration.
				m_nDaysUntilExpiration = Math.min(m_nDaysUntilExpiration, 360);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for days_before_expiration");
			}
		}
		value = (String) policies.get("days_before_expiration_to_show_warning");
		if ( value != null && !value.equals("") ) {
			try {
				m_nDaysUntilWarning = Integer.parseInt(value);
				m_nDaysUntilWarning = Math.min(m_nDaysUntilWarning, 30);
			}
			catch ( NumberFormatException  e) {
				iiilog.sysprint("invalid value for days_before_expiration_to_show_warning");
			}
		}
		value = (String) policies.get("do_not_allow_password_to_match_login");
		if ( value != null && value.compareToIgnoreCase("y") == 0 ) {
			m_bAllowPasswordToMatchLogin = false;
		}
		else {
			m_bAllowPasswordToMatchLogin = true;
		}
		return true;
	}
	/**
	 * Returns true when the user must change the password now. Suspended users get an error box,
	 * and the process exits before this returns. Exempt users and a failed policy load never
	 * require a change, and the new-account rule is tested before password age.
	 */
	private boolean checkPasswordParams(IIIUser userEntry) {
		 if( userEntry.getIsSuspended() != null && userEntry.getIsSuspended()) {
			  showSuspended();
			  return true;
		 }
		 if ( userEntry.getIsExempt() != null && userEntry.getIsExempt() ) {
			return false;
		 }
		 if ( !parsePassPolicyFile() ) {
			return false;
		 }
		 if ( m_bMustChangeNewAccounts && userEntry.getIsNewAccount() != null && userEntry.getIsNewAccount()) {
			m_bNewAccountExpire = true;
			return true;
		 }
		 return needsUpdateByExpiration(userEntry);
	}

	/**
	 * Determine if the user's password has expired. If it is within {@link #m_nDaysUntilWarning} days of expiring,
	 * the login password settings are updated so that the expiration warning can be displayed.
	 *
	 * @param userEntry User to evaluate
	 * @return True if the user needs to update the password because it has expired, false otherwise
	 */
	@VisibleForTesting
	boolean needsUpdateByExpiration(IIIUser userEntry) {
		// Expiration counts from the last change in GMT. With 90 days and a 14-day warning, a
		// change on day 0 expires after day 90, and any check after day 76 records the warning
		// settings. A user with no recorded change date never expires here.
		if (getDaysUtilExpiration() > 0) {
			int daysUntilExpiration = Math.min(getDaysUtilExpiration(), 360);
			Date lastUpdate = null;
			if ( userEntry.getLastPasswordChangeGmt() != null ) {
				lastUpdate = userEntry.getLastPasswordChangeGmt();
			}
			if ( lastUpdate != null ) {
				Calendar expirationCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				expirationCal.setTime(lastUpdate);
				expirationCal.add(Calendar.DATE, daysUntilExpiration);
				Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Expired only when the expiry instant is strictly before now; the warning branch
				// only records settings and still returns false.
				if (expirationCal.compareTo(currentCal) < 0) {
					return true;
				} else if (getDaysUtilWarning() > 0) {
					Calendar warningCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					warningCal.setTime(lastUpdate);
					System.out.println("warning is " + warningCal.getTime());
					warningCal.add(Calendar.DATE, daysUntilExpiration - getDaysUtilWarning());
					System.out.println("warning is " + warningCal.getTime());
					if (currentCal.compareTo(warningCal) > 0) {
						login.LoginPasswordSettings loginSettings = login.instance().getLoginPasswordSettings();
						loginSettings.setShowWhenPasswordExpires(true);
						loginSettings.setPasswordExpirationDay(expirationCal);
						loginSettings.setPasswordExpirationFrequency(daysUntilExpiration);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Protected so subclasses can supply their own day counts; needsUpdateByExpiration reads both
	 * values only through these methods.
	 */
	protected int getDaysUtilExpiration() {
		return m_nDaysUntilExpiration;
	}

	protected int getDaysUtilWarning() {
		return m_nDaysUntilWarning;
	}

	/**
	 * Returns false only when a forced change dialog is cancelled. Disabled checking, no login, no
	 * user, a null or UNLIMITED group (in any case) and no change needed all return true.
	 */
	public boolean checkPasswordExpiration() {
	if (m_bPasswordExpirationEnabled) {

		String sLogin = AppContext.getAppContext().getLogin();
		if ( sLogin != null )
		{
			IIIUser userEntry = login.instance().getIIIUser();
			if ( userEntry != null && userEntry.getUserGroupCode() != null && userEntry.getUserGroupCode().compareToIgnoreCase(UNLIMITED) != 0 && checkPasswordParams(userEntry) )
			{
				String message;
				if ( m_bNewAccountExpire ) {
					message = mustUpdatePasswordNewAccountMessage;
				}
				else {
					message = mustUpdatePasswordExpiredMessage;
				}
				// A new frame carries the icon and is the parent for the dialogs.
				JFrame frame = new JFrame();
				frame.setIconImage( SierraImage.getInstance().getImage(0,"sierra_small.png"));
				// Warn-only mode shows the notice and returns true even though a change is
				// required.
				if ( m_bDisplayWarningOnly ) {
					showWarning(frame);
				}
				else {
					if ( !changePassword(userEntry, frame, message) ) {
						return false;
					}
				}
			}
		}
	 } 
	 return true;
	}
  /**
   * Ends the process with status 0 after the user dismisses the error box, so it never returns.
   */
  private void showSuspended() {
	  JFrame frame = new JFrame();
	  frame.setIconImage( SierraImage.getInstance().getImage( 0, 
		  "sierra_small.png" ) );
	  JOptionPane.showMessageDialog(frame, m_String.getString("There is a problem with your login.  Please contact your system administrator."),
									m_String.getString("Login Problem"),JOptionPane.ERROR_MESSAGE);
	  System.out.println("Exit, login cannot access system.");
	  System.exit(0);
  }
  public void setPasswordExpirationEnabled(boolean b) {
  	m_bPasswordExpirationEnabled = b;
  }

   /**
    * Exits through the loader when there is one, and otherwise stops the JVM. If the loader lookup
    * fails with a linkage or security error, the JVM stops only when there is no applet or it is
    * inactive; otherwise the method returns with the application still running.
    */
   public void doExit()
   {
	  iiiapplet app = AppContext.getAppContext().getApp();
	  try
	  {
		 iiiloader loader = iiiloader.getIIILoader(false);
		 if( loader != null )
		 {
			System.out.println("Exit, ok");
			loader.doExit( app );
		 }
		 else
		 {
		   System.out.println("Exit, iiiloader is null");
		   System.exit( 0 );
		 }
	  }
	  catch( java.lang.NoClassDefFoundError e )
	  {				
			System.out.println("Exit, NoClassDefFoundError");
			if( app == null )
				System.exit(0);
			else if( !app.isActive() )
				System.exit(0);
	  }
	  catch( java.lang.NoSuchMethodError e )
	  {
		   System.out.println("Exit, NoSuchMethodError");	
			if( app == null )
				System.exit(0);
			else if( !app.isActive() )
				System.exit(0);
	  }
			catch(java.lang.SecurityException e)
	  {
		   System.out.println("Exit, SecurityException");	
			if( app == null )
				System.exit(0);
			else if( !app.isActive() )
				System.exit(0);
	  }
   }
   
	/**
	 * @param isRetrieved Set flag for whether we already have retrieved the password policies
	 */
	public static void setRetrievedPassPolicies(final boolean isRetrieved) {
		// Passing false makes the next parsePassPolicyFile call fetch the policy again; passing
		// true stops it from fetching at all.
		m_bRetrievedPassPolicies = isRetrieved;
	}
}
