/*
 * Holds a registry of named settings, each paired with a built-in default text, and resolves their
 * current text from per-language maps. Each public constant is built during class initialization
 * and registers itself in a name-keyed cache, which get(name) reads. The first getValue or
 * hasValue on any instance fetches a map for every language listed by Utils through Protocol into
 * one shared static map. getValue then looks in the current language's map and falls back to the
 * default when the map, the key or a non-blank entry is missing. The typed getters for numbers,
 * booleans, icons, money and formatted text all build on getValue. Separate static helpers scale
 * font, icon, keyboard and title-column sizes against a 1280 by 1024 reference screen, and
 * truncate titles for tables using mode constants and three static permission flags.
 */
package com.taltalix.myselfcheck;

import com.taltalix.SierraGUIUtils;
import com.taltalix.connect.money;
import com.taltalix.milstring;
import com.taltalix.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class is used to associate string and other values
 * that we use in the application with a default value for each.
 * It also contains a list of system stings.
 * Localized values are loaded per language and fall back to the defaults.
 */
public class Preference {
	/**
	 * Registry from name to instance, filled by the constructor. It is declared above every
	 * constant so that it already holds a HashMap when the constant initializers run; placed below
	 * them, the first cache.put in the constructor would hit null. A second Preference created
	 * with an existing name replaces the earlier entry, so get(name) returns the most recently
	 * constructed one.
	 */
	private static Map<String,Preference> cache = new HashMap<String,Preference>();
	/**
	 * Maps of name to text, keyed by language. Null means load has not run yet; once load assigns
	 * it, it is never reset, so each language is fetched once per process, and a language whose
	 * fetch was rejected stays absent and keeps returning defaults.
	 */
	private static Map<String, Map<String,String>> languageMap = null;
	/**
	 * Language used by getValue and hasValue for every instance at once; null until
	 * setCurrentLanguage or getCurrentLanguage fills it.
	 */
	private static String currentLanguage = null;

	// reference screen size for dynamic resizing
	private static final int DEFAULT_SCREEN_WIDTH = 1280;
	/**
	 * Reference resolution for the sizing helpers: on a 1280 by 1024 screen both axis ratios are
	 * exactly 1, so getFontSize and getIconSize return their input unchanged and getKeyboardScale
	 * equals the KEYBOARD_SCALE value.
	 */
	private static final int DEFAULT_SCREEN_HEIGHT = 1024;
	/**
	 * Filled by the first call to getFontSize, getIconSize, getKeyboardScale or getDisplaySpace,
	 * and never refreshed, so a later change of display resolution is not picked up.
	 */
	private static Dimension screenSize = null;

	// keyboard size
	private static final int DEFAILT_BUTTON_WIDTH = 200;
	/**
	 * Base button width and height before scaling; getButtonDimension multiplies both by
	 * getKeyboardScale.
	 */
	private static final int DEFAILT_BUTTON_HEIGHT = 130;
	/**
	 * Cached result of getButtonDimension. The same Dimension object is returned on every later
	 * call, so a caller that changes its fields changes it for all later callers too.
	 */
	private static Dimension buttonSize = null;
	/**
	 * Cached product of the smaller screen ratio and KEYBOARD_SCALE, set on the first
	 * getKeyboardScale call and not recomputed, so a later language switch cannot change it.
	 */
	private static Float keyboardScale = null;

	/**
	 * Table modes used to compute the title display space
	 */
	public static final int SCANNED_ITEMS = 0;
	/**
	 * Mode values passed to getTitleVol; getTitleDisplaySpace switches on them, and any other int
	 * falls to its default branch, which uses the same base width as SCANNED_ITEMS.
	 */
	public static final int FINES = 1;
	public static final int HOLDS = 2;
	public static final int CHECKEDOUT_ITEMS = 3;
	public static final int RENEWS = 4;
	/**
	 * Characters kept free for the volume text: a title that must be cut is shortened to the
	 * display space minus this count before the ellipsis is added.
	 */
	private static final int PRESERVED_VOL_CHARS = 7;

	/**
	 * The default embeds the calendar year read when the class is initialized, so it stays fixed
	 * for the life of the process unless a loaded non-blank value replaces it.
	 */
	public static final Preference COPYRIGHT_INFO = new Preference("COPYRIGHT_INFO", String.format("Copyright 2000-%s Acme Library Systems", Calendar.getInstance().get(Calendar.YEAR)));
	/**
	 * Each constant pairs a lookup name with its built-in text; the name string, not the field
	 * name, is the key searched in the maps returned by loadPreferences.
	 */
	public static final Preference APP_TITLE = new Preference("APP_TITLE", "Express Lane Station");
	public static final Preference APP_EXIT_QUESTION = new Preference("APP_EXIT_QUESTION", "Are you sure you want to exit Express Lane?");
	public static final Preference APP_NOT_SETUP = new Preference("APP_NOT_SETUP", "Product has not been properly set up or purchased. Exiting program now.");

	// patron screen strings
	public static final Preference SCAN_PATRON = new Preference("SCAN_PATRON", "Welcome.\nPlease scan your library card:");
	/**
	 * These PIN prompts begin with a real line break character, produced by the single-backslash
	 * escape.
	 */
	public static final Preference KEY_PIN = new Preference("KEY_PIN", "\nPlease enter your PIN:");
	public static final Preference NEW_PIN = new Preference("NEW_PIN", "\nPlease enter a new PIN:");
	public static final Preference NEW_PIN_AGAIN = new Preference("NEW_PIN_AGAIN", "\nPlease reenter your PIN:");
	public static final Preference NO_CURRENT_PIN_MATCH = new Preference("NO_CURRENT_PIN_MATCH", "PIN does not match, please try again:");
	public static final Preference NO_NEW_PIN_MATCH = new Preference("NO_NEW_PIN_MATCH", "New PIN does not match, please try again:");

	// fast renew strings
	@Deprecated
	public static final Preference FASTRENEW_WELCOME = new Preference("FASTRENEW_WELCOME", "Welcome, %0.");

	// item screen strings
	public static final Preference SCAN_ITEM = new Preference("SCAN_ITEM", "\\nPlease scan your item:");
	/**
	 * Here the literal "\\n" yields the two characters backslash and n rather than a line break,
	 * unlike the "\n" in the PIN prompts above; getValue returns either form exactly as stored.
	 */
	public static final Preference SCAN_NEXTITEM = new Preference("SCAN_NEXTITEM", "\\nPlease scan your next item:");
	public static final Preference SCAN_DONE = new Preference("SCAN_DONE", "Thank you for your visit.");

	// generic error messages
	public static final Preference SCAN_ERROR = new Preference("SCAN_ERROR", "An internal error has occurred.\nPlease see a staff member for assistance.");
	public static final Preference ECOM_DISPLAY_TITLE = new Preference("ECOM_DISPLAY_TITLE", "Pay Fines With Credit Card");
	public static final Preference ECOM_PAY_FINES_INSTRUCTIONS = new Preference("ECOM_PAY_FINES_INSTRUCTIONS", "Please enter your billing and credit or debit card information:");
	/**
	 * The whole string, suffix included, is the key looked up in the language maps, so changing it
	 * changes which loaded entry applies to this constant.
	 */
	public static final Preference ECOM_BILLING_INFORMATION_CAPTION_2011 = new Preference("ECOM_BILLING_INFORMATION_CAPTION_2011", "Billing information");
	public static final Preference ECOM_CREDIT_CARD_INFORMATION_CAPTION_2011 = new Preference("ECOM_CREDIT_CARD_INFORMATION_CAPTION_2011", "Credit card information");
	public static final Preference ECOM_TOTAL_FINES_CAPTION = new Preference("ECOM_TOTAL_FINES_CAPTION", "TOTAL FINES");
	public static final Preference ECOM_PATRON_NAME_LABEL = new Preference("ECOM_PATRON_NAME_LABEL", "Name:");
	public static final Preference ECOM_ADDRESS_LABEL = new Preference("ECOM_ADDRESS_LABEL", "Address:");
	public static final Preference ECOM_CITY_LABEL = new Preference("ECOM_CITY_LABEL", "City:");
	public static final Preference ECOM_STATE_PROVINCE_LABEL = new Preference("ECOM_STATE_PROVINCE_LABEL", "State:");
	public static final Preference ECOM_ZIP_POSTAL_CODE_LABEL = new Preference("ECOM_ZIP_POSTAL_CODE_LABEL", "ZIP Code:");
	public static final Preference ECOM_EMAIL_ADDRESS_LABEL = new Preference("ECOM_EMAIL_ADDRESS_LABEL", "Email:");
	public static final Preference ECOM_CREDIT_CARD_NUMBER_LABEL = new Preference("ECOM_CREDIT_CARD_NUMBER_LABEL", "Card #:");
	public static final Preference ECOM_EXPIRATION_DATE_LABEL = new Preference("ECOM_EXPIRATION_DATE_LABEL", "Expiration date:");
	public static final Preference ECOM_SECURITY_CODE_LABEL = new Preference("ECOM_SECURITY_CODE_LABEL", "Security code:");
	public static final Preference ECOM_FINES_LABEL = new Preference("ECOM_FINES_LABEL", "Fines");
	public static final Preference ECOM_SERVICE_CHARGE_LABEL = new Preference("ECOM_SERVICE_CHARGE_LABEL", "Service charge:");
	public static final Preference ECOM_TOTAL_CHARGE_LABEL = new Preference("ECOM_TOTAL_CHARGE_LABEL", "TOTAL");
	public static final Preference ECOM_PAYMENT_REQUEST_SENT = new Preference("ECOM_PAYMENT_REQUEST_SENT", "Request sent.  Waiting for response...");
	public static final Preference ECOM_SERVICE_UNAVAILBLE_MESSAGE = new Preference("ECOM_SERVICE_UNAVAILBLE_MESSAGE", "The card payment system is currently not available.");
	public static final Preference ECOM_PAY_FINES_SWIPE_CC_NOW = new Preference("ECOM_PAY_FINES_SWIPE_CC_NOW", "Please swipe your credit or debit card now:");
	public static final Preference PCI_ECOM_TERMINAL_NOT_ACTIVATED = new Preference("PCI_ECOM_TERMINAL_NOT_ACTIVATED", "The payment terminal is not activated.");
	public static final Preference PCI_ECOM_USE_TERMINAL = new Preference("PCI_ECOM_USE_TERMINAL", "Please use the terminal to complete your payment.");
	public static final Preference ECOM_PAY_FINES_SWIPE_NOT_VALID = new Preference("ECOM_PAY_FINES_SWIPE_NOT_VALID", "Could not read your card.  Please try again:");
	public static final Preference ECOM_PAY_FINES_ENTER_REMAINDER = new Preference("ECOM_PAY_FINES_ENTER_REMAINDER", "Please enter the rest of the required information:");
	public static final Preference ECOM_REVIEW_CHARGE_INFO = new Preference("ECOM_REVIEW_CHARGE_INFO", "Please enter the ZIP code of your billing address:");
	public static final Preference ECOM_REVIEW_CHARGE_NO_ZIP_NO_CVV_2011 = new Preference("ECOM_REVIEW_CHARGE_NO_ZIP_NO_CVV_2011", "Please press the \"Pay fines\" button to make your payment:");
	public static final Preference ECOM_REVIEW_CHARGE_NO_ZIP_WITH_CVV = new Preference("ECOM_REVIEW_CHARGE_NO_ZIP_WITH_CVV", "Please enter your card's security code:");
	public static final Preference ECOM_REVIEW_CHARGE_INFO_WITH_CVV = new Preference("ECOM_REVIEW_CHARGE_INFO_WITH_CVV", "Please enter your billing information:");
	/**
	 * %0 is a placeholder: format(Object[]) hands this text, or its loaded override, to
	 * milstring.formatRaw together with the caller's params.
	 */
	public static final Preference ECOM_CC_CHARGE_APPROVED = new Preference("ECOM_CC_CHARGE_APPROVED", "\nYour payment of %0 has been approved.");
	/**
	 * Checkout error texts. Several share identical defaults, such as PATRON_BUSY and PATRON_SCOPE
	 * or the CANNOT_CIRC, BAD_ITEMSTAT and NO_LOANRULE group, yet each keeps its own key so a
	 * language map can word them differently.
	 */
	public static final Preference CHKOUT_ERROR_PATRON_NOT_FOUND = new Preference("CHKOUT_ERROR_PATRON_NOT_FOUND", "Your library card number cannot be located. \nPlease try again or see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_PATRON_BUSY = new Preference("CHKOUT_ERROR_PATRON_BUSY", "Your record is currently not available. \nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_PATRON_SCOPE = new Preference("CHKOUT_ERROR_PATRON_SCOPE", "Your record is currently not available. \nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_PATRON_EXPIRED = new Preference("CHKOUT_ERROR_PATRON_EXPIRED", "Your library card has expired.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_TOO_MANY_ODUES = new Preference("CHKOUT_ERROR_TOO_MANY_ODUES", "You have too many overdue items.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_OWES_MONEY = new Preference("CHKOUT_ERROR_OWES_MONEY", "There are outstanding fines on your account.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_MANUAL_BLOCK = new Preference("CHKOUT_ERROR_MANUAL_BLOCK", "There are unresolved issues with your account.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_ITEM_REQUESTED = new Preference("CHKOUT_ERROR_ITEM_REQUESTED", "Item requested by another patron. Check out denied.");
	public static final Preference CHKOUT_ERROR_TOO_MANY_ITEMS = new Preference("CHKOUT_ERROR_TOO_MANY_ITEMS", "You have checked out the maximum number of items allowed. \nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_TOO_MANY_ITEMABCD = new Preference("CHKOUT_ERROR_TOO_MANY_ITEMABCD", "You have checked out the maximum number of items \nfor this type of item. Please see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_UNKNOWN_BLOCK = new Preference("CHKOUT_ERROR_UNKNOWN_BLOCK", "Please see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_ITEM_NOT_FOUND = new Preference("CHKOUT_ERROR_ITEM_NOT_FOUND", "This item cannot be checked out.\nPlease try again or see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_ITEM_BUSY = new Preference("CHKOUT_ERROR_ITEM_BUSY", "This item cannot be checked out at this time.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_CANNOT_CIRC = new Preference("CHKOUT_ERROR_CANNOT_CIRC", "This item cannot be checked out.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_BAD_ITEMSTAT = new Preference("CHKOUT_ERROR_BAD_ITEMSTAT", "This item cannot be checked out.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_NO_LOANRULE = new Preference("CHKOUT_ERROR_NO_LOANRULE", "This item cannot be checked out.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_CANNOT_RENEW = new Preference("CHKOUT_ERROR_CANNOT_RENEW", "This item cannot be renewed.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_ODUE_RENEW = new Preference("CHKOUT_ERROR_ODUE_RENEW", "This item cannot be renewed.\nPlease see a staff member for assistance.");
	public static final Preference CHKOUT_ERROR_BIB_BUSY = new Preference("CHKOUT_ERROR_BIB_BUSY", "This item cannot be checked out at this time.\nPlease see a staff member for assistance.");
	/**
	 * Plain text with no placeholders, so getValue can be used directly without format.
	 */
	public static final Preference CHKOUT_ERROR_ALREADY_SCANNED = new Preference("CHKOUT_ERROR_ALREADY_SCANNED", "This item has already been scanned.");
	public static final Preference CHOUT_ERROR_ON_HOLD = new Preference("CHOUT_ERROR_ON_HOLD", "This item is on hold for another patron and cannot be checked out.  Please see a staff member for assistance.");
	public static final Preference ALTID_ERROR_ALPHANUMERICS_ONLY = new Preference("ALTID_ERROR_ALPHANUMERICS_ONLY", "Your PIN must contain letters and numbers only. \nPlease try again.");
	public static final Preference CHKOUT_UNKNOWN = new Preference("CHKOUT_UNKNOWN", "An internal error has occurred.\nPlease see a staff member for assistance.");

	// error retries
	public static final Preference SCAN_RETRY_PATRON = new Preference("SCAN_RETRY_PATRON", "Please scan your library card again:");
	/**
	 * Retry prompts mirror the first-time scan prompts but are separate keys with their own
	 * defaults.
	 */
	public static final Preference SCAN_RETRY_ITEM = new Preference("SCAN_RETRY_ITEM", "Please scan your item again:");
	public static final Preference SCAN_RETRY_NEXTITEM = new Preference("SCAN_RETRY_NEXTITEM", "Please scan your next item again:");

	// hold cancel screen strings
	public static final Preference ECOM_INVALID_FIELD = new Preference("ECOM_INVALID_FIELD", "The field(s) in red are not valid.");
	public static final Preference ECOM_DUPLICATE_PAYMENTS_DETECTED = new Preference("ECOM_DUPLICATE_PAYMENTS_DETECTED", "These charges have just been paid.  Please see a staff member for assistance.");
	/**
	 * ONE and MULTI are alternatives: the ONE text has the count written into it, while the MULTI
	 * text takes the count as %0 through format.
	 */
	public static final Preference HOLD_CANCEL_ERROR_ONE = new Preference("HOLD_CANCEL_ERROR_ONE", "1 hold could not be cancelled.\nPlease see a staff member for assistance.");
	public static final Preference HOLD_CANCEL_ERROR_MULTI = new Preference("HOLD_CANCEL_ERROR_MULTI", "%0 holds could not be cancelled. \nPlease see a staff member for assistance.");
	public static final Preference HOLD_CANCEL_SUCCESS_SELECTED = new Preference("HOLD_CANCEL_SUCCESS_SELECTED", "All selected holds have been cancelled.");
	public static final Preference HOLD_CANCEL_SUCCESS_ALL = new Preference("HOLD_CANCEL_SUCCESS_ALL", "All holds have been cancelled.");

	/**
	 * Differs in wording from SCAN_ERROR and CHKOUT_UNKNOWN even though all three describe an
	 * internal error.
	 */
	public static final Preference INTERNAL_ERROR = new Preference("INTERNAL_ERROR", "Internal error occurred.  Please see a library staff member for assistance.");

	// These are used on the patron information screen
	public static final Preference CHKOUT_MESSAGE_2011 = new Preference("CHKOUT_MESSAGE_2011", "New check out (1)");
	/**
	 * Singular and plural forms are separate keys: the first has the count 1 written into its
	 * text, the second takes the count as %0.
	 */
	public static final Preference CHKOUTS_MESSAGE_2011 = new Preference("CHKOUTS_MESSAGE_2011", "New check outs (%0)");
	/**
	 * Deprecated entries are still constructed during class initialization, so they stay
	 * registered in cache and can be found through get.
	 */
	@Deprecated
	public static final Preference PATRON_INFO_HEADING = new Preference("PATRON_INFO_HEADING", "%0, you currently have:");
	public static final Preference CHECKED_OUT_ITEM_2011 = new Preference("CHECKED_OUT_ITEM_2011", "1 checkout");
	public static final Preference CHECKED_OUT_ITEMS_2011 = new Preference("CHECKED_OUT_ITEMS_2011", "%0 checkouts");
	/**
	 * These variants combine two counts; the literal "\\n" puts a backslash and n into the text,
	 * and %1 refers to the second format argument.
	 */
	public static final Preference CHECKED_OUT_ITEM_ODUE_2011 = new Preference("CHECKED_OUT_ITEM_ODUE_2011", "1 checkout \\n1 overdue");
	public static final Preference CHECKED_OUT_ITEMS_ODUE_2011 = new Preference("CHECKED_OUT_ITEMS_ODUE_2011", "%0 checkouts \\n1 overdue");
	public static final Preference CHECKED_OUT_ITEMS_ODUES_2011 = new Preference("CHECKED_OUT_ITEMS_ODUES_2011", "%0 checkouts \\n%1 overdue");
	/**
	 * Hold summaries follow the same pattern as the checkout ones: fixed-count texts for 1 and %0
	 * or %1 placeholders for other counts.
	 */
	public static final Preference HOLD_OUTSTANDING = new Preference("HOLD_OUTSTANDING", "1 hold");
	public static final Preference HOLDS_OUTSTANDING = new Preference("HOLDS_OUTSTANDING", "%0 holds");
	public static final Preference HOLD_OUTSTANDING_PICKUP = new Preference("HOLD_OUTSTANDING_PICKUP", "1 hold \\n1 ready for pickup");
	public static final Preference HOLDS_OUTSTANDING_PICKUP = new Preference("HOLDS_OUTSTANDING_PICKUP", "%0 holds \\n1 ready for pickup");
	public static final Preference HOLDS_OUTSTANDING_PICKUPS = new Preference("HOLDS_OUTSTANDING_PICKUPS", "%0 holds \\n%1 ready for pickup");
	/**
	 * The default text consists of the %0 placeholder alone, so without a loaded override the
	 * shown text comes entirely from the first format argument.
	 */
	public static final Preference FINES_OWED_2011 = new Preference("FINES_OWED_2011", "%0");

	// message to let users know when to press enter
	public static final Preference PRESS_ENTER_MESSAGE = new Preference("PRESS_ENTER_MESSAGE", "Press ENTER to Finish or Clear");

	// Checked out items table strings
	public static final Preference CHKDOUT_ITEMS_TABLE_TITLE = new Preference("CHKDOUT_ITEMS_TABLE_TITLE", "Checked Out Items");
	/**
	 * Second line of the checked-out table heading, kept as its own key so it can be localized
	 * apart from the title.
	 */
	public static final Preference CHKDOUT_ITEMS_TABLE_TITLE2 = new Preference("CHKDOUT_ITEMS_TABLE_TITLE2", "Please select the items you want to renew:");

	// Held items table strings
	public static final Preference HELD_ITEMS_TABLE_TITLE = new Preference("HELD_ITEMS_TABLE_TITLE", "Holds");
	public static final Preference HELD_ITEMS_TABLE_TITLE2 = new Preference("HELD_ITEMS_TABLE_TITLE2", "Please select the holds you want to cancel:");

	// charges table strings
	public static final Preference CHARGES_TABLE_TITLE = new Preference("CHARGES_TABLE_TITLE", "Current Fines and Charges");
	/**
	 * %0 is filled through format by the caller; the amount itself is not computed here.
	 */
	public static final Preference CHARGES_TABLE_TITLE2_2011 = new Preference("CHARGES_TABLE_TITLE2_2011", "The minimum payment amount is %0");
	public static final Preference CHARGES_TABLE_TITLE3 = new Preference("CHARGES_TABLE_TITLE3", "Please select the fines you want to pay:");

	// ecommerce errors
	public static final Preference ECOM_CANT_PAY_FINES_MESSAGE = new Preference("ECOM_CANT_PAY_FINES_MESSAGE", "Fine payment is unavailable.  \\nPlease try again or see a staff member for assistance.");
	/**
	 * The temporary variant is a separate key from ECOM_CANT_PAY_FINES_MESSAGE, and both use the
	 * literal backslash-n form.
	 */
	public static final Preference ECOM_CANT_PAY_FINES_TEMPORARILY_MESSAGE = new Preference("ECOM_CANT_PAY_FINES_TEMPORARILY_MESSAGE", "Fine payment is temporarily unavailable.  \\nPlease try again or see a staff member for assistance.");

	// The default exit sequence
	public static final Preference EXIT_SEQUENCE = new Preference("EXIT_SEQUENCE", "1234567890");

	// The default printer sequence
	public static final Preference PRINTER_SEQUENCE = new Preference("PRINTER_SEQUENCE", "0987654321");

	// The admin exit sequence
	public static final Preference ADMIN_SEQUENCE = new Preference("ADMIN_SEQUENCE", "1234512345");

	// Whether there is a mouse attached
	public static final Preference HAS_MOUSE = new Preference("HAS_MOUSE", "true");

	/**
	 * Success and failure texts for emailed slips and receipts, each stored under its own key.
	 */
	public static final Preference EMAIL_SENT_DUESLIP = new Preference("EMAIL_SENT_DUESLIP", "A date due slip has been sent to your email address.");
	public static final Preference EMAIL_SENT_PAYMENT_RECEIPT = new Preference("EMAIL_SENT_PAYMENT_RECEIPT", "A payment receipt has been sent to your email address.");
	public static final Preference EMAIL_FAILED_DUESLIP = new Preference("EMAIL_FAILED_DUESLIP", "There was a problem emailing your date due slip. Please see a staff member for assistance.");
	public static final Preference EMAIL_FAILED_PAYMENT_RECEIPT = new Preference("EMAIL_FAILED_PAYMENT_RECEIPT", "There was a problem emailing your payment receipt. Please see a staff member for assistance.");

	// Image file names for all the icons displayed in the application
	public static final Preference ICON_SCAN_PATRON = new Preference("ICON_SCAN_PATRON", "scosclogo.png");
	/**
	 * Icon entries hold file names; getIconValue and getImageIconValue pass the resolved name to
	 * ResourceManager, so a loaded override can swap the image per language.
	 */
	public static final Preference ICON_RETRY_PATRON = new Preference("ICON_RETRY_PATRON", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_KEY_PIN = new Preference("ICON_KEY_PIN", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_NEW_PIN = new Preference("ICON_NEW_PIN", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_NEW_PIN_AGAIN = new Preference("ICON_NEW_PIN_AGAIN", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_NO_CURRENT_PIN_MATCH = new Preference("ICON_NO_CURRENT_PIN_MATCH", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_NO_NEW_PIN_MATCH = new Preference("ICON_NO_NEW_PIN_MATCH", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_SCAN_ITEM = new Preference("ICON_SCAN_ITEM", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_RETRY_ITEM = new Preference("ICON_RETRY_ITEM", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_SCAN_NEXTITEM = new Preference("ICON_SCAN_NEXTITEM", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_RETRY_NEXTITEM = new Preference("ICON_RETRY_NEXTITEM", "scosclogo.png");
	@Deprecated
	public static final Preference ICON_DONE = new Preference("ICON_DONE", "sscosclogo.png");
	@Deprecated
	public static final Preference ICON_ERROR_UNKNOWN = new Preference("ICON_ERROR_UNKNOWN", "scosclogo.png");
	/**
	 * Non-deprecated icon among the deprecated ones nearby; its file name is resolved the same
	 * way.
	 */
	public static final Preference ICON_CREDIT_CARD = new Preference("ICON_CREDIT_CARD", "scocreditcard.png");

	// button texts
	public static final Preference BUTTON_TEXT_SELECT_ALL_2011 = new Preference("BUTTON_TEXT_SELECT_ALL_2011", "Select all");
	/**
	 * Button captions; being ordinary entries, they can be overridden per language like any
	 * prompt.
	 */
	public static final Preference BUTTON_TEXT_CLEAR_ALL_2011 = new Preference("BUTTON_TEXT_CLEAR_ALL_2011", "Clear all");
	public static final Preference BUTTON_TEXT_RETURN_2011 = new Preference("BUTTON_TEXT_RETURN_2011", "Back to previous ");
	public static final Preference BUTTON_TEXT_RENEW_2011 = new Preference("BUTTON_TEXT_RENEW_2011", "Renew items");
	public static final Preference BUTTON_TEXT_CANCEL_HOLDS_2011 = new Preference("BUTTON_TEXT_CANCEL_HOLDS_2011", "Cancel holds");
	@Deprecated
	public static final Preference BUTTON_TEXT_PAY_CHARGES = new Preference("BUTTON_TEXT_PAY_CHARGES", "Pay\\nFines");
	@Deprecated
	public static final Preference BUTTON_TEXT_ECOM_SEND_PAYMENT = new Preference("BUTTON_TEXT_ECOM_SEND_PAYMENT", "Send\\nPayment");
	@Deprecated
	public static final Preference BUTTON_TEXT_ECOM_PRINT_RECEIPT = new Preference("BUTTON_TEXT_ECOM_PRINT_RECEIPT", "Print\\nReceipt");
	public static final Preference BUTTON_TEXT_BACK_TO_PREVIOUS = new Preference("BUTTON_TEXT_BACK_TO_PREVIOUS", "Start over");
	/**
	 * %0 receives the payment total through format.
	 */
	public static final Preference BUTTON_TEXT_PAY_CHARGES_WITH_AMOUNT = new Preference("BUTTON_TEXT_PAY_CHARGES_WITH_AMOUNT", "%0 total");
	@Deprecated
	public static final Preference BUTTON_TEXT_PRINT_CC_RECEIPT = new Preference("BUTTON_TEXT_PRINT_CC_RECEIPT", "Print Receipt");
	@Deprecated
	public static final Preference BUTTON_TEXT_LOGOUT = new Preference("BUTTON_TEXT_LOGOUT", "Log\\nOut");
	public static final Preference BUTTON_TEXT_ECOM_APPROVED_CONTINUE = new Preference("BUTTON_TEXT_ECOM_APPROVED_CONTINUE", "Continue");
	@Deprecated
	public static final Preference BUTTON_TEXT_ECOM_APPROVED_LOGOUT = new Preference("BUTTON_TEXT_ECOM_APPROVED_LOGOUT", "Log\\nOut");

	/**
	 * Summary captions; the _SELECTED variants take the selection count as %0, and the total
	 * variants take the overall count.
	 */
	public static final Preference SUMMARY_TEXT_TOTAL_CHECKED_OUT_ITEMS_2011 = new Preference("SUMMARY_TEXT_TOTAL_CHECKED_OUT_ITEMS_2011", "Checked out items (%0)");
	public static final Preference SUMMARY_TEXT_TOTAL_ITEMS_TO_RENEW_2011 = new Preference("SUMMARY_TEXT_TOTAL_ITEMS_TO_RENEW_2011", "%0 selected");
	public static final Preference SUMMARY_TEXT_TOTAL_HELD_ITEMS_2011 = new Preference("SUMMARY_TEXT_TOTAL_HELD_ITEMS_2011", "Items on hold (%0)");
	public static final Preference SUMMARY_TEXT_TOTAL_HELD_ITEMS_TO_CANCEL_2011 = new Preference("SUMMARY_TEXT_TOTAL_HELD_ITEMS_TO_CANCEL_2011", "%0 selected");
	public static final Preference SUMMARY_TEXT_TOTAL_CHARGES_2011 = new Preference("SUMMARY_TEXT_TOTAL_CHARGES_2011", "Fines (%0)");
	public static final Preference SUMMARY_TEXT_TOTAL_CHARGES_TO_PAY_2011 = new Preference("SUMMARY_TEXT_TOTAL_CHARGES_TO_PAY_2011", "%0 selected");

	// numeric keypad
	public static final Preference ICON_KEYPAD_0 = new Preference("ICON_KEYPAD_0", "keypad_zero.png");
	/**
	 * Uses the same file as ICON_KEYPAD_0, so both resolve to the same image unless one is
	 * overridden.
	 */
	@Deprecated
	public static final Preference ICON_KEYPAD_0_SHORT = new Preference("ICON_KEYPAD_0_SHORT", "keypad_zero.png");
	public static final Preference ICON_KEYPAD_1 = new Preference("ICON_KEYPAD_1", "keypad_one.png");
	public static final Preference ICON_KEYPAD_2 = new Preference("ICON_KEYPAD_2", "keypad_two.png");
	public static final Preference ICON_KEYPAD_3 = new Preference("ICON_KEYPAD_3", "keypad_three.png");
	public static final Preference ICON_KEYPAD_4 = new Preference("ICON_KEYPAD_4", "keypad_four.png");
	public static final Preference ICON_KEYPAD_5 = new Preference("ICON_KEYPAD_5", "keypad_five.png");
	public static final Preference ICON_KEYPAD_6 = new Preference("ICON_KEYPAD_6", "keypad_six.png");
	public static final Preference ICON_KEYPAD_7 = new Preference("ICON_KEYPAD_7", "keypad_seven.png");
	public static final Preference ICON_KEYPAD_8 = new Preference("ICON_KEYPAD_8", "keypad_eight.png");
	public static final Preference ICON_KEYPAD_9 = new Preference("ICON_KEYPAD_9", "keypad_nine.png");
	/**
	 * The keypad's enter and correction entries share their file names with ICON_KEYBOARD_ENTER
	 * and ICON_KEYBOARD_CORRECTION.
	 */
	public static final Preference ICON_KEYPAD_ENTER = new Preference("ICON_KEYPAD_ENTER", "keyboard_button_enter.png");
	public static final Preference ICON_KEYPAD_CORRECTION = new Preference("ICON_KEYPAD_CORRECTION", "keyboard_button_correction.png");
	@Deprecated
	public static final Preference ICON_KEYPAD_EXTRA = new Preference("ICON_KEYPAD_EXTRA", "keypad_dummy.jpg");
	/**
	 * Keypad background image, resolved by file name like the key icons.
	 */
	public static final Preference ICON_KEYPAD_BACKGROUND = new Preference("ICON_KEYPAD_BACKGROUND", "keypad_background.png");

	// buttons
	@Deprecated
	public static final Preference ICON_RETURN = new Preference("ICON_RETURN", "scoprevious.png");
	@Deprecated
	public static final Preference ICON_SELECT_ALL_BUTTON = new Preference("ICON_SELECT_ALL_BUTTON", "scoselectall.png");
	@Deprecated
	public static final Preference ICON_CLEAR_ALL_BUTTON = new Preference("ICON_CLEAR_ALL_BUTTON", "scoclearall.png");
	@Deprecated
	public static final Preference ICON_CANCEL_SELECTED_HOLDS = new Preference("ICON_CANCEL_SELECTED_HOLDS", "scosubmit.png");
	@Deprecated
	public static final Preference ICON_CHECKEDOUT_BUTTON = new Preference("ICON_CHECKEDOUT_BUTTON", "scocheckedoutbutton.png");
	@Deprecated
	public static final Preference ICON_HOLDS_BUTTON = new Preference("ICON_HOLDS_BUTTON", "scoholdsbutton.png");
	@Deprecated
	public static final Preference ICON_CHARGES_BUTTON = new Preference("ICON_CHARGES_BUTTON", "scofinesbutton.png");
	@Deprecated
	public static final Preference ICON_RENEW_BUTTON = new Preference("ICON_RENEW_BUTTON", "scosubmit.png");
	/**
	 * Checked and cleared box images for table rows, both non-deprecated.
	 */
	public static final Preference ICON_CHECKED_TABLE_BOX = new Preference("ICON_CHECKED_TABLE_BOX", "scocheckedtablebox.png");
	public static final Preference ICON_CLEAR_TABLE_BOX = new Preference("ICON_CLEAR_TABLE_BOX", "scocleartablebox.png");

	// row height
	public static final Preference ROW_HEIGHT_RATIO = new Preference("ROW_HEIGHT_RATIO", "2.0");

	// button height
	public static final Preference BUTTON_HEIGHT_RATIO = new Preference("BUTTON_HEIGHT_RATIO", "4.0");

	@Deprecated
	public static final Preference ICON_PAY_FINES_BUTTON = new Preference("ICON_PAY_FINES_BUTTON", "scosubmit.png");
	@Deprecated
	public static final Preference ICON_DONE_BUTTON = new Preference("ICON_DONE_BUTTON", "scologout.png");
	@Deprecated
	public static final Preference ICON_PAY_WITH_CC_BUTTON = new Preference("ICON_PAY_WITH_CC_BUTTON", "scosendpayment.png");
	@Deprecated
	public static final Preference ICON_CANCEL_BUTTON = new Preference("ICON_CANCEL_BUTTON", "scocancel.png");
	@Deprecated
	public static final Preference ICON_PRINT_CC_RECEIPT = new Preference("ICON_PRINT_CC_RECEIPT", "scoprintreceipt.png");
	@Deprecated
	public static final Preference ICON_ECOM_CHARGES_SCREEN = new Preference("ICON_ECOM_CHARGES_SCREEN", "scomillogo.jpg");
	@Deprecated
	public static final Preference ICON_ECOM_SUCCESS_SCREEN = new Preference("ICON_ECOM_SUCCESS_SCREEN", "scomillogo.jpg");
	@Deprecated
	public static final Preference ICON_ECOM_APPROVED_CONTINUE = new Preference("ICON_ECOM_APPROVED_CONTINUE", "scocontinue.png");
	@Deprecated
	public static final Preference ICON_ECOM_APPROVED_LOGOUT = new Preference("ICON_ECOM_APPROVED_LOGOUT", "scologout.png");
	@Deprecated
	public static final Preference ICON_ECOM_FIELD_FOCUS = new Preference("ICON_ECOM_FIELD_FOCUS", "scofieldfocus.png");

	// Color settings
	public static final Preference BACKGROUND_COLOR = new Preference("BACKGROUND_COLOR", "FFFFFF");
	/**
	 * Colour values are stored as six-digit hex strings; no method in this class converts them, so
	 * getValue returns them as plain text.
	 */
	public static final Preference FOREGROUND_COLOR = new Preference("FOREGROUND_COLOR", "000000");
	public static final Preference PENDING_FOREGROUND_COLOR = new Preference("PENDING_FOREGROUND_COLOR", "C0C0C0");
	public static final Preference BACKGROUND_COLOR_SCAN = new Preference("BACKGROUND_COLOR_SCAN", "FFFFFF");
	public static final Preference FOREGROUND_COLOR_SCAN = new Preference("FOREGROUND_COLOR_SCAN", "000000");
	/**
	 * Read as a flag through getBooleanValue, so only a case-insensitive "true" enables it.
	 */
	public static final Preference USE_ALTERNATING_COLORS_IN_TABLES = new Preference("USE_ALTERNATING_COLORS_IN_TABLES", "true");
	/**
	 * Odd and even row colours, in the same hex string form as the other colour entries.
	 */
	public static final Preference ODD_ROW_BACKGROUND_COLOR = new Preference("ODD_ROW_BACKGROUND_COLOR", "F4F4F4");
	public static final Preference EVEN_ROW_BACKGROUND_COLOR = new Preference("EVEN_ROW_BACKGROUND_COLOR", "FFFFFF");

	// color settings for table extended scroll bars
	public static final Preference SCROLLBAR_THUMB_RED = new Preference("SCROLLBAR_THUMB_RED", "158");
	/**
	 * Decimal component strings suited to getIntValue; a non-numeric override would make
	 * getIntValue throw NumberFormatException.
	 */
	public static final Preference SCROLLBAR_THUMB_GREEN = new Preference("SCROLLBAR_THUMB_GREEN", "176");
	public static final Preference SCROLLBAR_THUMB_BLUE = new Preference("SCROLLBAR_THUMB_BLUE", "201");

	// color settings for done button in table
	@Deprecated
	public static final Preference ACTIVE_DONE_BUTTON_RED = new Preference("ACTIVE_DONE_BUTTON_RED", "158");
	/**
	 * Deprecated colour components in the same decimal form as the scrollbar entries.
	 */
	@Deprecated
	public static final Preference ACTIVE_DONE_BUTTON_GREEN = new Preference("ACTIVE_DONE_BUTTON_GREEN", "176");
	@Deprecated
	public static final Preference ACTIVE_DONE_BUTTON_BLUE = new Preference("ACTIVE_DONE_BUTTON_BLUE", "201");

	// Payment settings
	public static final Preference ECOM_MIN_FEE = new Preference("ECOM_MIN_FEE","1000"); // Minimum acceptable
																						// fee to start a
																						// payment
	public static final Preference ECOM_SERVICE_CHARGE = new Preference("ECOM_SERVICE_CHARGE", "200"); // Service
																										// charge
																								// for paying by credit
																								// card

	// Payment gateway settings
	public static final Preference MERCHANT_KEY = new Preference("MERCHANT_KEY", "YOUR_MERCHANT_KEY"); // Client
                                                                                                                    // Merchant
                                                                                                                    // Key
	public static final Preference CLIENT_ID = new Preference("CLIENT_ID", "YOUR_CLIENT_ID"); // Client ID

	public static final Preference URL = new Preference("URL", "https://APIDemo.IPCharge.net/IPCHAPI/RH.aspx");
	public static final Preference USER_ID = new Preference("USER_ID", "YOUR_USER_ID");
	public static final Preference USER_PW = new Preference("USER_PW", "YOUR_PASSWORD");
	/**
	 * Integer string suited to getIntValue; an override with spaces or letters would make that
	 * parse throw.
	 */
	public static final Preference ECOM_SOCKET_TIMEOUT_SECONDS = new Preference("ECOM_SOCKET_TIMEOUT_SECONDS", "30");
	public static final Preference ECOM_IGNORE_CERTIFICATE = new Preference("ECOM_IGNORE_CERTIFICATE", "false");
	public static final Preference ECOM_PAY_HOST = new Preference("ECOM_PAY_HOST", "");
	public static final Preference ECOM_PAY_PORT = new Preference("ECOM_PAY_PORT", "");
	public static final Preference ECOM_PAY_PROTOCOL = new Preference("ECOM_PAY_PROTOCOL", "");
	public static final Preference ECOM_PAY_CONTEXT = new Preference("ECOM_PAY_CONTEXT", "");
	public static final Preference ECOM_WEBAPP_NAME = new Preference("ECOM_WEBAPP_NAME", "ecom");
	/**
	 * Flag read in the same way as other true/false entries, through getBooleanValue.
	 */
	public static final Preference ECOM_TEST_MANAGER = new Preference("ECOM_TEST_MANAGER", "false");

	/**
	 * RFID preferences ***
	 */
	// is library rfid enabled?
	public static final Preference IS_BARCODE_ONLY = new Preference("IS_BARCODE_ONLY", "true");
	/**
	 * RFID pad status texts, ordinary entries resolved through getValue like the rest.
	 */
	public static final Preference NOT_CHECKED_OUT_MESSAGE = new Preference("NOT_CHECKED_OUT_MESSAGE", "Cannot check out.");
	public static final Preference PROCESSING_CO_MESSAGE = new Preference("PROCESSING_CO_MESSAGE", "Processing...");
	public static final Preference DESENSITIZED_MESSAGE = new Preference("DESENSITIZED_MESSAGE", "");
	public static final Preference NOT_DESENSITIZED_MESSAGE = new Preference("NOT_DESENSITIZED_MESSAGE", "Security device still active.");

	// RFID not updated color settings ***
	@Deprecated
	public static final Preference RFID_NOT_UPDATED_COLOR_RED = new Preference("RFID_NOT_UPDATED_COLOR_RED", "255");
	/**
	 * Deprecated RFID colour components, kept registered in cache like every other constant.
	 */
	@Deprecated
	public static final Preference RFID_NOT_UPDATED_COLOR_GREEN = new Preference("RFID_NOT_UPDATED_COLOR_GREEN", "255");
	@Deprecated
	public static final Preference RFID_NOT_UPDATED_COLOR_BLUE = new Preference("RFID_NOT_UPDATED_COLOR_BLUE", "0");

	// RFID updated color settings ***
	@Deprecated
	public static final Preference RFID_UPDATED_COLOR_RED = new Preference("RFID_UPDATED_COLOR_RED", "0");
	@Deprecated
	public static final Preference RFID_UPDATED_COLOR_GREEN = new Preference("RFID_UPDATED_COLOR_GREEN", "255");
	@Deprecated
	public static final Preference RFID_UPDATED_COLOR_BLUE = new Preference("RFID_UPDATED_COLOR_BLUE", "0");

	// RFID pad down ***
	public static final Preference RFID_PAD_DOWN_MESSAGE = new Preference("RFID_PAD_DOWN_MESSAGE", "The RFID pad is currently unavailable.");

	// RFID items read string ***
	public static final Preference READ_CHKOUT_RFID_MESSAGE = new Preference("READ_CHKOUT_RFID_MESSAGE", "1 item read, 1 item checked out");
	/**
	 * Four variants cover the singular and plural combinations of items read and items checked
	 * out; %0 and %1 are filled through format.
	 */
	public static final Preference READ_CHKOUTS_RFID_MESSAGE = new Preference("READ_CHKOUTS_RFID_MESSAGE", "1 items read, %0 items checked out");
	public static final Preference READS_CHKOUT_RFID_MESSAGE = new Preference("READS_CHKOUT_RFID_MESSAGE", "%0 items read, 1 item checked out");
	public static final Preference READS_CHKOUTS_RFID_MESSAGE = new Preference("READS_CHKOUTS_RFID_MESSAGE", "%0 items read, %1 items checked out");
	/**
	 * Failure and success texts after a pad checkout, each a separate key.
	 */
	public static final Preference RFID_CHECKOUT_FAILURE_MESSAGE = new Preference("RFID_CHECKOUT_FAILURE_MESSAGE", "One or more of the items on the pad could not be checked out.");
	public static final Preference RFID_CHECKOUT_SUCCESS_MESSAGE = new Preference("RFID_CHECKOUT_SUCCESS_MESSAGE", "Please place any additional items to be checked out on the pad:");
	public static final Preference RFID_CHECKOUT_FAILURE_TITLE_STRING = new Preference("RFID_CHECKOUT_FAILURE_TITLE_STRING", "This item cannot be checked out.\nPlease see a staff member for assistance.");
	public static final Preference RFID_CHECKOUT_INCOMPLETE_SET = new Preference("RFID_CHECKOUT_INCOMPLETE_SET", "This item is not a complete set, checkout blocked");
	/**
	 * Shown for too many items on the pad; plain text with no placeholders.
	 */
	public static final Preference RFID_TOO_MANY_ITEMS_ON_PAD_MESSAGE = new Preference("RFID_TOO_MANY_ITEMS_ON_PAD_MESSAGE", "There are too many items on the pad.");

	// RFID rfid items to scan string (default) ***
	public static final Preference SCAN_RFID_ITEM = new Preference("SCAN_RFID_ITEM", "Please put your items on the pad.");
	/**
	 * Follow-up prompt used after the first pad prompt, again a separate key.
	 */
	public static final Preference SCAN_RFID_NEXTITEM = new Preference("SCAN_RFID_NEXTITEM", "Checking out the items on the pad...");
	// RFID time out
	public static final Preference RFID_SOCKET_TIMEOUT_SECONDS = new Preference("RFID_SOCKET_TIMEOUT_SECONDS", "5");

	/**
	 * Renew results follow the same ONE and MULTI pattern as hold cancelling, with %0 carrying the
	 * count in the MULTI text.
	 */
	public static final Preference RENEW_ERROR_ONE = new Preference("RENEW_ERROR_ONE", "1 item could not be renewed.  Please see a staff member for assistance.");
	public static final Preference RENEW_ERROR_MULTI = new Preference("RENEW_ERROR_MULTI", "%0 items could not be renewed.  Please see a staff member for assistance.");
	public static final Preference RENEW_SUCCESS = new Preference("RENEW_SUCCESS", "All selected items have been renewed.");

	// language button icons
	@Deprecated
	public static final Preference ICON_LANGUAGE_BUTTON_TEXT_SPI = new Preference("ICON_LANGUAGE_BUTTON_TEXT_SPI", "scosubmit.png");
	/**
	 * Deprecated language icon entries, still registered and resolvable.
	 */
	@Deprecated
	public static final Preference ICON_LANGUAGE_BUTTON_TEXT_ENG = new Preference("ICON_LANGUAGE_BUTTON_TEXT_ENG", "scosubmit.png");

	// languages button
	public static final Preference LANGUAGE_BUTTON_TEXT_CAT = new Preference("LANGUAGE_BUTTON_TEXT_CAT", "Català");
	/**
	 * Each default is a language's own name written in that language; like other entries, any of
	 * them can be overridden by a loaded map.
	 */
	public static final Preference LANGUAGE_BUTTON_TEXT_CHT = new Preference("LANGUAGE_BUTTON_TEXT_CHT", "繁体中文");
	public static final Preference LANGUAGE_BUTTON_TEXT_CHX = new Preference("LANGUAGE_BUTTON_TEXT_CHX", "简体中文");
	public static final Preference LANGUAGE_BUTTON_TEXT_ENG = new Preference("LANGUAGE_BUTTON_TEXT_ENG", "English");
	public static final Preference LANGUAGE_BUTTON_TEXT_EST = new Preference("LANGUAGE_BUTTON_TEXT_EST", "eesti keel");
	public static final Preference LANGUAGE_BUTTON_TEXT_FIN = new Preference("LANGUAGE_BUTTON_TEXT_FIN", "suomi");
	public static final Preference LANGUAGE_BUTTON_TEXT_FRC = new Preference("LANGUAGE_BUTTON_TEXT_FRC", "français");
	public static final Preference LANGUAGE_BUTTON_TEXT_FRF = new Preference("LANGUAGE_BUTTON_TEXT_FRF", "français");
	public static final Preference LANGUAGE_BUTTON_TEXT_GAG = new Preference("LANGUAGE_BUTTON_TEXT_GAG", "Galego");
	public static final Preference LANGUAGE_BUTTON_TEXT_GER = new Preference("LANGUAGE_BUTTON_TEXT_GER", "Deutsch");
	public static final Preference LANGUAGE_BUTTON_TEXT_IRI = new Preference("LANGUAGE_BUTTON_TEXT_IRI", "Gaeilge");
	public static final Preference LANGUAGE_BUTTON_TEXT_ITA = new Preference("LANGUAGE_BUTTON_TEXT_ITA", "italiano");
	public static final Preference LANGUAGE_BUTTON_TEXT_JPN = new Preference("LANGUAGE_BUTTON_TEXT_JPN", "日本語");
	public static final Preference LANGUAGE_BUTTON_TEXT_POL = new Preference("LANGUAGE_BUTTON_TEXT_POL", "język polski");
	public static final Preference LANGUAGE_BUTTON_TEXT_POR = new Preference("LANGUAGE_BUTTON_TEXT_POR", "Português");
	public static final Preference LANGUAGE_BUTTON_TEXT_RUS = new Preference("LANGUAGE_BUTTON_TEXT_RUS", "русский");
	public static final Preference LANGUAGE_BUTTON_TEXT_SPI = new Preference("LANGUAGE_BUTTON_TEXT_SPI", "español");
	public static final Preference LANGUAGE_BUTTON_TEXT_SWE = new Preference("LANGUAGE_BUTTON_TEXT_SWE", "svenska");
	public static final Preference LANGUAGE_BUTTON_TEXT_THX = new Preference("LANGUAGE_BUTTON_TEXT_THX", "ภาษาไทย");
	public static final Preference LANGUAGE_BUTTON_TEXT_TUR = new Preference("LANGUAGE_BUTTON_TEXT_TUR", "Türkçe");
	public static final Preference LANGUAGE_BUTTON_TEXT_VAL = new Preference("LANGUAGE_BUTTON_TEXT_VAL", "valencià");
	public static final Preference LANGUAGE_BUTTON_TEXT_VIE = new Preference("LANGUAGE_BUTTON_TEXT_VIE", "tiếng Việt");
	public static final Preference LANGUAGE_BUTTON_TEXT_WEX = new Preference("LANGUAGE_BUTTON_TEXT_WEX", "Cymraeg");

	// registration programs button
	@Deprecated
	public static final Preference PROGRAM_REGISTRATION_COURSES = new Preference("PROGRAM_REGISTRATION_COURSES", "2 Programs");

	// RFID check out table column name constants
	public static final Preference SELECT_COLUMN_LABEL = new Preference("SELECT_COLUMN_LABEL", "Select");
	/**
	 * Table column captions. RENEWED_COLUMN_LABEL shares the default "Status" with
	 * STATUS_COLUMN_LABEL but is a separate key.
	 */
	public static final Preference TITLE_COLUMN_LABEL = new Preference("TITLE_COLUMN_LABEL", "Title");
	public static final Preference STATUS_COLUMN_LABEL = new Preference("STATUS_COLUMN_LABEL", "Status");
	public static final Preference DUE_DATE_COLUMN_LABEL = new Preference("DUE_DATE_COLUMN_LABEL", "Due Date");
	public static final Preference DUE_DATE_COLUMN_LABEL_RFID = new Preference("DUE_DATE_COLUMN_LABEL_RFID", "Due Date/Status");
	public static final Preference AMOUNT_COLUMN_LABEL = new Preference("AMOUNT_COLUMN_LABEL", "Amount");
	public static final Preference RENEWED_COLUMN_LABEL = new Preference("RENEWED_COLUMN_LABEL", "Status");

	// Focus button side text settings
	@Deprecated
	public static final Preference FOCUS_BUTTON_CLEAR = new Preference("FOCUS_BUTTON_CLEAR", "Clear");

	/**
	 * %0 receives the rejection detail through format.
	 */
	public static final Preference ECOM_PAYMENT_REJECTED_MESSAGE = new Preference("ECOM_PAYMENT_REJECTED_MESSAGE", "There is a problem with your payment: %0");
	@Deprecated
	public static final Preference ICON_PROGRAM_REGISTRATION_BUTTON = new Preference("ICON_PROGRAM_REGISTRATION_BUTTON", "scosubmit.png");

	/**
	 * Both summary texts take a single count as %0.
	 */
	public static final Preference SUMMARY_TEXT_TOTAL_ITEMS = new Preference("SUMMARY_TEXT_TOTAL_ITEMS", "Total items: %0");
	public static final Preference SUMMARY_TEXT_TOTAL_RENEWED_ITEMS = new Preference("SUMMARY_TEXT_TOTAL_RENEWED_ITEMS", "Number of items renewed: %0");

	// Renew checked out item table cell content text
	public static final Preference ITEM_RENEWED_TABLE_CELL_VALUE = new Preference("ITEM_RENEWED_TABLE_CELL_VALUE", "Renewed");
	/**
	 * Renewed and not renewed cell texts, kept as a pair of separate keys.
	 */
	public static final Preference ITEM_NOT_RENEWED_TABLE_CELL_VALUE = new Preference("ITEM_NOT_RENEWED_TABLE_CELL_VALUE", "Not renewed");

	// The auto-renew preferences
	public static final Preference QUERY_AUTO_RENEW_CARD_PROMPT = new Preference("QUERY_AUTO_RENEW_CARD_PROMPT", "Would you like to renew your renewable items?");
	/**
	 * Deprecated icon entries for the auto-renew buttons; the button texts themselves are the
	 * non-deprecated YES and NO entries.
	 */
	@Deprecated
	public static final Preference QUERY_AUTO_RENEW_YES_BUTTON_ICON = new Preference("QUERY_AUTO_RENEW_YES_BUTTON_ICON", "scosubmit.png");
	/**
	 * Yes and No captions, each localizable on its own.
	 */
	public static final Preference QUERY_AUTO_RENEW_YES_BUTTON_TEXT = new Preference("QUERY_AUTO_RENEW_YES_BUTTON_TEXT", "Yes");
	public static final Preference QUERY_AUTO_RENEW_NO_BUTTON_TEXT = new Preference("QUERY_AUTO_RENEW_NO_BUTTON_TEXT", "No");
	@Deprecated
	public static final Preference QUERY_AUTO_RENEW_NO_BUTTON_ICON = new Preference("QUERY_AUTO_RENEW_NO_BUTTON_ICON", "scosubmit.png");

	// alphabet keyboard
	public static final Preference ICON_KEYBOARD_A = new Preference("ICON_KEYBOARD_A", "keyboard_button_a.png");
	/**
	 * One image file per letter key, resolved through ResourceManager from the current text.
	 */
	public static final Preference ICON_KEYBOARD_B = new Preference("ICON_KEYBOARD_B", "keyboard_button_b.png");
	public static final Preference ICON_KEYBOARD_C = new Preference("ICON_KEYBOARD_C", "keyboard_button_c.png");
	public static final Preference ICON_KEYBOARD_D = new Preference("ICON_KEYBOARD_D", "keyboard_button_d.png");
	public static final Preference ICON_KEYBOARD_E = new Preference("ICON_KEYBOARD_E", "keyboard_button_e.png");
	public static final Preference ICON_KEYBOARD_F = new Preference("ICON_KEYBOARD_F", "keyboard_button_f.png");
	public static final Preference ICON_KEYBOARD_G = new Preference("ICON_KEYBOARD_G", "keyboard_button_g.png");
	public static final Preference ICON_KEYBOARD_H = new Preference("ICON_KEYBOARD_H", "keyboard_button_h.png");
	public static final Preference ICON_KEYBOARD_I = new Preference("ICON_KEYBOARD_I", "keyboard_button_i.png");
	public static final Preference ICON_KEYBOARD_J = new Preference("ICON_KEYBOARD_J", "keyboard_button_j.png");
	public static final Preference ICON_KEYBOARD_K = new Preference("ICON_KEYBOARD_K", "keyboard_button_k.png");
	public static final Preference ICON_KEYBOARD_L = new Preference("ICON_KEYBOARD_L", "keyboard_button_l.png");
	public static final Preference ICON_KEYBOARD_M = new Preference("ICON_KEYBOARD_M", "keyboard_button_m.png");
	public static final Preference ICON_KEYBOARD_N = new Preference("ICON_KEYBOARD_N", "keyboard_button_n.png");
	public static final Preference ICON_KEYBOARD_O = new Preference("ICON_KEYBOARD_O", "keyboard_button_o.png");
	public static final Preference ICON_KEYBOARD_P = new Preference("ICON_KEYBOARD_P", "keyboard_button_p.png");
	public static final Preference ICON_KEYBOARD_Q = new Preference("ICON_KEYBOARD_Q", "keyboard_button_q.png");
	public static final Preference ICON_KEYBOARD_R = new Preference("ICON_KEYBOARD_R", "keyboard_button_r.png");
	public static final Preference ICON_KEYBOARD_S = new Preference("ICON_KEYBOARD_S", "keyboard_button_s.png");
	public static final Preference ICON_KEYBOARD_T = new Preference("ICON_KEYBOARD_T", "keyboard_button_t.png");
	public static final Preference ICON_KEYBOARD_U = new Preference("ICON_KEYBOARD_U", "keyboard_button_u.png");
	public static final Preference ICON_KEYBOARD_V = new Preference("ICON_KEYBOARD_V", "keyboard_button_v.png");
	public static final Preference ICON_KEYBOARD_W = new Preference("ICON_KEYBOARD_W", "keyboard_button_w.png");
	public static final Preference ICON_KEYBOARD_X = new Preference("ICON_KEYBOARD_X", "keyboard_button_x.png");
	public static final Preference ICON_KEYBOARD_Y = new Preference("ICON_KEYBOARD_Y", "keyboard_button_y.png");
	public static final Preference ICON_KEYBOARD_Z = new Preference("ICON_KEYBOARD_Z", "keyboard_button_z.png");
	/**
	 * The keyboard's digit keys reuse the keypad image files, so overriding one entry does not
	 * change the other.
	 */
	public static final Preference ICON_KEYBOARD_0 = new Preference("ICON_KEYBOARD_0", "keypad_zero.png");
	public static final Preference ICON_KEYBOARD_1 = new Preference("ICON_KEYBOARD_1", "keypad_one.png");
	public static final Preference ICON_KEYBOARD_2 = new Preference("ICON_KEYBOARD_2", "keypad_two.png");
	public static final Preference ICON_KEYBOARD_3 = new Preference("ICON_KEYBOARD_3", "keypad_three.png");
	public static final Preference ICON_KEYBOARD_4 = new Preference("ICON_KEYBOARD_4", "keypad_four.png");
	public static final Preference ICON_KEYBOARD_5 = new Preference("ICON_KEYBOARD_5", "keypad_five.png");
	public static final Preference ICON_KEYBOARD_6 = new Preference("ICON_KEYBOARD_6", "keypad_six.png");
	public static final Preference ICON_KEYBOARD_7 = new Preference("ICON_KEYBOARD_7", "keypad_seven.png");
	public static final Preference ICON_KEYBOARD_8 = new Preference("ICON_KEYBOARD_8", "keypad_eight.png");
	public static final Preference ICON_KEYBOARD_9 = new Preference("ICON_KEYBOARD_9", "keypad_nine.png");
	public static final Preference ICON_KEYBOARD_ENTER = new Preference("ICON_KEYBOARD_ENTER", "keyboard_button_enter.png");
	public static final Preference ICON_KEYBOARD_CORRECTION = new Preference("ICON_KEYBOARD_CORRECTION", "keyboard_button_correction.png");
	/**
	 * Keyboard background image, a separate key from ICON_KEYPAD_BACKGROUND.
	 */
	public static final Preference ICON_KEYBOARD_BACKGROUND = new Preference("ICON_KEYBOARD_BACKGROUND", "keyboard_button_keyboard.png");

	// new icons
	public static final Preference ICON_BLANK_BUTTON = new Preference("ICON_BLANK_BUTTON", "scoblankbutton.png");
	/**
	 * Icons for the continue, alternate id, email and print buttons.
	 */
	public static final Preference ICON_CONTINUE = new Preference("ICON_CONTINUE", "scocontinue.png");
	public static final Preference ICON_ALTID = new Preference("ICON_ALTID", "scoaltid.png");
	public static final Preference ICON_EMAIL = new Preference("ICON_EMAIL", "scoemail.png");
	public static final Preference ICON_PRINT = new Preference("ICON_PRINT", "scoprint.png");

	// Color settings for text
	public static final Preference TEXT_COLOR_NAVIGATION = new Preference("TEXT_COLOR_NAVIGATION", "F04A23");
	/**
	 * Text colours in the same hex string form as the other colour entries.
	 */
	public static final Preference TEXT_COLOR_ACTION = new Preference("TEXT_COLOR_ACTION", "58822C");
	public static final Preference TEXT_COLOR_SELECTION = new Preference("TEXT_COLOR_SELECTION", "000000");
	public static final Preference TEXT_COLOR_STATUS = new Preference("TEXT_COLOR_STATUS", "808080");
	public static final Preference TEXT_COLOR_DISABLED = new Preference("TEXT_COLOR_DISABLED", "BFB8B4");

	// Logout text
	public static final Preference SIGN_OUT_TEXT = new Preference("SIGN_OUT_TEXT", "Sign out");

	// Signed in text
	public static final Preference SIGNED_IN_TEXT = new Preference("SIGNED_IN_TEXT", "You are signed in as %0");

	// User id text
	@Deprecated
	public static final Preference USER_ID_TEXT = new Preference("USER_ID_TEXT", "Enter your User ID");

	// Preference of view checked out button
	public static final Preference VIEW_CHECKED_OUT = new Preference("VIEW_CHECKED_OUT", "View checkouts");

	// Preference of view holds button
	public static final Preference VIEW_HOLDS = new Preference("VIEW_HOLDS", "View holds");

	// Preference of view charges button
	public static final Preference BUTTON_TEXT_PAY_FINES = new Preference("BUTTON_TEXT_PAY_FINES", "Pay fines");
	/**
	 * Pay and view captions for the fines button, separate keys so either can be localized.
	 */
	public static final Preference BUTTON_TEXT_VIEW_FINES = new Preference("BUTTON_TEXT_VIEW_FINES", "View fines");

	// keyboard preference
	public static final Preference KEYBOARD_SCALE = new Preference("KEYBOARD_SCALE", "1.2");
	/**
	 * Read by getButtonSizeScale on every call, unlike KEYBOARD_SCALE, whose value is cached after
	 * first use.
	 */
	@Deprecated
	public static final Preference BUTTON_SCALE = new Preference("BUTTON_SCALE", "1.2");

	// Alternate id text
	@Deprecated
	public static final Preference ALTERNATE_ID_PROMPT = new Preference("ALTERNATE_ID_PROMPT", "- OR -");
	/**
	 * Prompt and button caption for entering the alternate id.
	 */
	public static final Preference ENTER_ALTERNATE_ID_PROMPT = new Preference("ENTER_ALTERNATE_ID_PROMPT", "Please enter your User ID:");
	public static final Preference BUTTON_TEXT_ALTERNATE_ID = new Preference("BUTTON_TEXT_ALTERNATE_ID", "Enter your User ID");

	// Patron messages prompt
	public static final Preference PATRON_MESSAGES_PROMPT = new Preference("PATRON_MESSAGES_PROMPT", "There is something that needs your attention:\\n\\n%0");

	// alternative Id screen
	@Deprecated
	public static final Preference ICON_ALTID_CONTINUE = new Preference("ICON_ALTID_CONTINUE", "scocontinue.png");
	@Deprecated
	public static final Preference ALTID_CONTINUE_BUTTON_TEXT = new Preference("ALTID_CONTINUE_BUTTON_TEXT", "Continue");

	// Barcode masks
	public static final Preference PATRON_BARCODE_MASK = new Preference("PATRON_BARCODE_MASK", "0");
	public static final Preference PATRON_ALTID_MASK = new Preference("PATRON_ALTID_MASK", "0");

	// date due slip screen
	public static final Preference QUERY_DUESLIP_PROMPT = new Preference("QUERY_DUESLIP_PROMPT", "How would you like to receive your date due slip?");
	/**
	 * Receipt prompts and the three choices for how to receive one.
	 */
	public static final Preference QUERY_RECEIPT_PROMPT = new Preference("QUERY_RECEIPT_PROMPT", "How would you like to receive your payment receipt?");
	public static final Preference BUTTON_TEXT_PRINT = new Preference("BUTTON_TEXT_PRINT", "Print receipt");
	public static final Preference BUTTON_TEXT_EMAIL = new Preference("BUTTON_TEXT_EMAIL", "Email receipt");
	public static final Preference BUTTON_TEXT_NONE = new Preference("BUTTON_TEXT_NONE", "No receipt");

	/**
	 * Caption for switching library, a single plain-text entry.
	 */
	public static final Preference BUTTON_TEXT_LIBRARY_NAME = new Preference("BUTTON_TEXT_LIBRARY_NAME", "Switch to other library");

	// RFID file names for all the icons displayed in the application
	public static final Preference ICON_RFID_CHECKOUT_FAILURE = new Preference("ICON_RFID_CHECKOUT_FAILURE", "scorfidcheckoutfail.png");
	/**
	 * RFID status images, including animated gif files for the pending states.
	 */
	public static final Preference ICON_RFID_CHECKOUT_PENDING_EVEN = new Preference("ICON_RFID_CHECKOUT_PENDING_EVEN", "scorfidcheckoutpendingeven.gif");
	public static final Preference ICON_RFID_CHECKOUT_PENDING_ODD = new Preference("ICON_RFID_CHECKOUT_PENDING_ODD", "scorfidcheckoutpendingodd.gif");
	public static final Preference ICON_RFID_CHECKOUT_SUCCESS = new Preference("ICON_RFID_CHECKOUT_SUCCESS", "scorfidcheckoutok.png");
	public static final Preference ICON_RFID_UPDATE_PENDING = new Preference("ICON_RFID_UPDATE_PENDING", "scopatronupdatepending.gif");
	/**
	 * %0 receives the number of items being processed, after a literal backslash-n.
	 */
	public static final Preference PATRON_UPDATE_MESSAGE = new Preference("PATRON_UPDATE_MESSAGE", "Checkout items: \\nProcessing %0 item(s)");
	public static final Preference BARCODE_SCANNED_MESSAGE = new Preference("BARCODE_SCANNED_MESSAGE", "Item scanned");
	/**
	 * Integer string suited to getIntValue; how the number is used is decided by the caller.
	 */
	public static final Preference PATRON_INFO_UPDATE_DELAY = new Preference("PATRON_INFO_UPDATE_DELAY", "2");

	// patron outstanding charges prompt
	public static final Preference ECOMPROMISE_PROMPT = new Preference("ECOMPROMISE_PROMPT", "You have %0 in outstanding charges.\nWould you like to make a payment?");
	/**
	 * Outstanding-charges prompt and its two buttons; %0 receives the amount owed.
	 */
	public static final Preference ECOMPROMISE_PAY_BUTTON_TEXT = new Preference("ECOMPROMISE_PAY_BUTTON_TEXT", "Pay fines");
	public static final Preference ECOMPROMISE_SKIP_BUTTON_TEXT = new Preference("ECOMPROMISE_SKIP_BUTTON_TEXT", "Skip");
	/**
	 * Takes two arguments: %0 is the amount owed and %1 the threshold, both filled through format.
	 */
	public static final Preference ECOMPROMISE_PROMPT_OWES_MONEY = new Preference("ECOMPROMISE_PROMPT_OWES_MONEY", "You have %0 in outstanding charges.\nYour balance must be under %1 to check out.\nWould you like to make a payment?");

	/**
	 * Sets up an object with preferences
	 * @param name
	 * @param defaultValue
	 */
	public Preference(String name, String defaultValue) {
		// Stores the name and default and registers this instance in cache under its name,
		// replacing any earlier instance of the same name. Neither field is assigned anywhere else
		// in the class.
		this.name = name;
		this.defaultValue = defaultValue;
		cache.put(name, this);
	}

	/**
	 * Getter
	 */
	private String name;
	/**
	 * The name is both the key in cache and the key searched in each language map.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Getter
	 */
	private String defaultValue;
	/**
	 * Returned by getValue whenever the current language supplies no non-blank text for this name.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Loads the properties for a given language
	 * @param language
	 * @return the properties, or null if they could not be loaded
	 */
	private Map<String,String> loadMapForLanguage(String language) {
		// Fetches the raw map for one language through Protocol and accepts it only if it has a
		// status entry equal to "ok". A null map, a missing status or any other status makes this
		// return null, and load then stores no map for that language.
		Map<String,String> map = Protocol.getInstance().loadPreferences(language);
		if(map == null){
			return null;
		}
		Object status = map.get("status");
		if(status == null){
			return null;
		}
		if(!status.equals("ok")){
			return null;
		}
		// The status and target entries are removed from the accepted map in place before it is
		// stored, so getValue and hasValue never treat them as preference texts.
		map.remove("status");
		map.remove("target");
		return map;
	}

	/**
	 * Loads up the map for all languages
	 */
	private void load() {
		// Runs at most once per process: the guard returns as soon as languageMap is non-null. It
		// is an instance method but fills static state, so the first getValue or hasValue on any
		// constant loads every language.
		if(languageMap != null){
			return;
		}
		// The map is assigned before the loop, so if a fetch throws partway through, languageMap
		// stays non-null with only the languages loaded so far, and later calls do not retry.
		languageMap = new HashMap<String,Map<String,String>>();
		// Every language from Utils.getLanguages is fetched up front, not only the current one, so
		// a later setCurrentLanguage needs no further loading.
		for(String language : Utils.getLanguages()){
			Map<String, String> map = loadMapForLanguage(language);
			// Rejected languages are left out rather than stored as null; a lookup for them finds
			// no map and falls back to the default.
			if(map != null){
				languageMap.put(language, map);
			}
		}
	}

	/**
	 * Getter
	 * @return String
	 */
	public String getValue() {
		// initialize if needed
		load();
		// load language
		Map<String,String> map = languageMap.get(getCurrentLanguage());
		// if this is not set return default
		if(map == null){
			// getValue checks in order whether the current language has a map, whether the map has
			// this name and whether the entry is non-blank, and returns the default at the first
			// check that fails. This return covers a language with no accepted map, including one
			// not listed by Utils.getLanguages.
			return getDefaultValue();
		}
		// get the prop
		String value = map.get(getName());
		// if this is not set return default
		if(value == null){
			// The language map exists but has no key equal to getName.
			return getDefaultValue();
		}
		// msg could be blanked
		if(value.trim().length() == 0){
			// Text of only whitespace counts as absent. Any other loaded text is returned exactly
			// as stored, without trimming, so "  Hi " keeps its spaces.
			return getDefaultValue();
		}
		// this is our value
		return value;
	}

	/**
	 * Checks whether a value is set for the current language
	 * @return boolean
	 */
	public boolean hasValue() {
		// initialize if needed
		load();
		// load language
		Map<String,String> map = languageMap.get(getCurrentLanguage());
		// if this is not set return false
		if(map == null) {
			// hasValue performs the same lookup as getValue but stops after the key check, so it
			// reports true even for a blank entry for which getValue would return the default.
			return false;
		}
		// get the prop
		String value = map.get(getName());
		// if this is not set return false
		if(value == null) {
			return false;
		}
		// Reached only when the current language's map contains this name, whatever the content of
		// the entry.
		return true;
	}

	/**
	 * Getter
	 * @return int
	 */
	public int getIntValue() {
		// Parses the resolved text, so an override that is not an integer throws
		// NumberFormatException with no fallback to the default; surrounding spaces also make
		// Integer.parseInt throw.
		return Integer.parseInt(getValue());
	}

	/**
	 * Getter
	 * @return double
	 */
	public double getDoubleValue() {
		// Double.parseDouble ignores leading and trailing whitespace, but any non-numeric text
		// still throws NumberFormatException.
		return Double.parseDouble(getValue());
	}

	/**
	 * Getter
	 * @return boolean
	 */
	public boolean getBooleanValue() {
		// Case-insensitive match against "true": "TRUE" or "True" give true, while "yes", "1" or "
		// true" with a space give false. Other text is never an error.
		return getValue().toLowerCase().equals("true");
	}

	/**
	 * Getter
	 * @return Icon
	 */
	public Icon getIconValue() {
		// The resolved text is used as a resource name, so a loaded override swaps the icon file
		// for the current language.
		return ResourceManager.getInstance().getIcon(getValue());
	}

	/**
	 * Getter
	 * @return ImageIcon
	 */
	public ImageIcon getImageIconValue() {
		// Same lookup as getIconValue, but asks ResourceManager for an ImageIcon, so no cast is
		// needed.
		return ResourceManager.getInstance().getImageIcon(getValue());
	}

	/**
	 * Scaled UI Images
	 *
	 */
	public Icon getIconValue(float scale, ImageObserver observer) {
		// Requires the Icon returned for this name to be an ImageIcon, since the casts below throw
		// ClassCastException otherwise. The image scaled by SierraGUIUtils.scaleImage is stored
		// back into that same icon object, and that object is returned.
		Icon icon = ResourceManager.getInstance().getIcon(getValue());
		Image image = ((ImageIcon) icon).getImage();
		image = SierraGUIUtils.scaleImage(image, scale, observer);
		((ImageIcon) icon).setImage(image);

		return icon;
	}

	/**
	 * Scales without a cast; as in the Icon variant, setImage changes the object ResourceManager
	 * returned, and that object is what the caller receives.
	 */
	public ImageIcon getImageIconValue(float scale, ImageObserver observer) {
		ImageIcon icon = ResourceManager.getInstance().getImageIcon(getValue());
		Image image = icon.getImage();
		image = SierraGUIUtils.scaleImage(image, scale, observer);
		icon.setImage(image);

		return icon;
	}

	/**
	 * method
	 * @param Object[] params
	 * @return String
	 */
	public String format(Object[] params) {
		// Formats the current-language text, not the default, so the placeholders %0 and %1 must
		// also appear in a loaded override; params are passed unchanged to milstring.formatRaw.
		return milstring.formatRaw(getValue(), params);
	}

	/**
	 * Getter
	 * @return money
	 */
	public money getMoneyValue() {
		// Builds a new money object from the resolved text on each call; how that string is parsed
		// is up to money's constructor.
		return new money(getValue());
	}

	/**
	 * method
	 * @param String language
	 */
	public static void setCurrentLanguage(String language) {
		// Changes the language for every instance at once and triggers no loading. A language
		// absent from languageMap makes every getValue return defaults, and passing null makes the
		// next getCurrentLanguage fall back to the default language again.
		currentLanguage = language;
	}

	/**
	 * Getter
	 * @return String
	 */
	public static String getCurrentLanguage() {
		// Lazily takes Utils.getDefaultLanguage and stores it, so later calls reuse the stored
		// value until setCurrentLanguage replaces it.
		if(currentLanguage == null){
			currentLanguage = Utils.getDefaultLanguage();
		}
		return currentLanguage;
	}

	/**
	 * Gets a property by name
	 * @param name
	 * @return the preference, or null if unknown
	 */
	public static Preference get(String name) {
		// Calling this static method first runs class initialization, so every constant above is
		// already in cache. A name that no constructor has registered gives null.
		return cache.get(name);
	}

	/**
	 * Getter
	 * @return int
	 */
	public static int getFontSize(int fontSize) {
		// Scales by the square root of each axis ratio and keeps the larger result, truncated to
		// int. For a 1920 by 1080 screen and fontSize 20, width gives 20 × √1.5 ≈ 24.49 → 24 and
		// height gives 20 × √1.0547 ≈ 20.54 → 20, so 24 is returned.
		if (screenSize == null) {
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		}
		int newSize1 = (int)(fontSize * Math.sqrt(screenSize.getWidth()/DEFAULT_SCREEN_WIDTH));
		int newSize2 = (int)(fontSize * Math.sqrt(screenSize.getHeight()/DEFAULT_SCREEN_HEIGHT));
		int newSize = Math.max(newSize1, newSize2);
		return newSize;
	}

	// this scale will be applied for all icons
	public static int getIconSize(int iconSzie) {
		// Same scheme as getFontSize but with exponent 0.3, so icons grow more slowly than fonts.
		// For 1920 by 1080 and 64, width gives 64 × 1.5^0.3 ≈ 72.3 → 72 and height gives 64 ×
		// 1.0547^0.3 ≈ 65.0 → 65, so 72 is returned.
		if (screenSize == null) {
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		}
		int newSize1 = (int)(iconSzie * Math.pow(screenSize.getWidth()/DEFAULT_SCREEN_WIDTH, 0.3));
		int newSize2 = (int)(iconSzie * Math.pow(screenSize.getHeight()/DEFAULT_SCREEN_HEIGHT, 0.3));
		int newSize = Math.max(newSize1, newSize2);

		return newSize;
	}

	// get keyboard scale
	public static Float getKeyboardScale() {
		// Unlike the font and icon helpers, this keeps the smaller axis ratio, so a keyboard
		// scaled by it fits both dimensions of the screen.
		if(keyboardScale == null) {
			if (screenSize == null) {
				screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			}

			Float scaleW = new Float(screenSize.getWidth()) / new Float(DEFAULT_SCREEN_WIDTH);
			Float scaleH = new Float(screenSize.getHeight()) / new Float(DEFAULT_SCREEN_HEIGHT);
			// For 1920 by 1080, scaleW is 1.5 and scaleH is 1080 / 1024 = 1.0546875, so the height
			// ratio is kept.
			keyboardScale = scaleW <= scaleH ? scaleW : scaleH;
			// Fallback multiplier used when KEYBOARD_SCALE cannot be read as a float; it equals
			// that constant's default.
			Float scale = 1.2f;
			// Any exception here, including one thrown while load fetches the language maps, is
			// caught and reported on standard output, and the 1.2 fallback is kept.
			try {
				scale = new Float(KEYBOARD_SCALE.getValue());
			} catch (Exception e) {
				System.out.println("KEYBOARD_SCALE IS NOT VALID!!!");
			}
			// In the 1920 by 1080 example with the default 1.2, this stores about 1.265625.
			// Because keyboardScale is now non-null, the whole block is skipped on later calls.
			keyboardScale = keyboardScale * scale;
		}

		return keyboardScale;
	}

	public static Dimension getButtonDimension() {
		// Computed once. With the 1.265625 scale from the example above, the result is 200 ×
		// 1.265625 = 253.125 → 253 wide and 130 × 1.265625 ≈ 164.5 → 164 high.
		if(buttonSize == null) {
			buttonSize = new Dimension((int)(DEFAILT_BUTTON_WIDTH * getKeyboardScale()), (int)(DEFAILT_BUTTON_HEIGHT * getKeyboardScale()));
		}
		return buttonSize;
	}

	// get button size scale
	@Deprecated
	public static Float getButtonSizeScale(){
		// Unlike getKeyboardScale, this reads BUTTON_SCALE on every call and caches nothing, so it
		// follows the current language's value. A non-numeric value is reported on standard output
		// and 1.2 is returned.
		Float scale = 1.2f;
		try {
			scale = new Float(BUTTON_SCALE.getValue());
		} catch (Exception e) {
			System.out.println("BUTTON_SCALE IS NOT VALID!!!");
		}

		return scale;

	}

	/**
	 * Get title and volume information for RFID check out table
	 * @param title
	 * @param volume
	 * @param mode
	 * @return vol
	 */
	public static String getTitleVol(String title, String volume, int mode){
		// A null or empty title gives an empty string. A missing volume returns the title
		// unchanged however long it is, since cutting is only considered when a volume is
		// appended.
		String vol = "";
		if (title == null || title.length() == 0)
			return vol;
		if (volume == null || volume.length() == 0)
			return title;

		// Cutting keeps the first (display space − 7) characters and appends "...", then two
		// spaces and the volume. With a display space of 48, a 50-character title and volume
		// "v.2", the title becomes 41 characters plus "..." and the result is 49 characters long.
		if (truncateTitleVolume(title, volume, mode)){
			title = title.substring(0, getTitleDisplaySpace(mode) - PRESERVED_VOL_CHARS);
			title = title + "...";
		}
		vol = title + "  " + volume;
		return vol;
	}

	/**
	 * Get title and truncated to length
	 * @param title
	 * @param length
	 * @return title
	 */
	public static String getTitleTruncated(String title, int length){
		// Null stays null and an empty title stays empty. A longer title keeps its first length
		// characters plus "...", so "Moby Dick" with length 4 gives "Moby...". A title of exactly
		// length characters is returned as is. When the title is longer, length must not be
		// negative, or substring throws.
		if (title == null || title.length() == 0)
			return title;

		if (title.length() > length){
			title = title.substring(0, length);
			title = title + "...";
		}

		return title;
	}

	// not in use
	/**
	 * Get title and truncated to length, keeping {...} sequences whole
	 * @param title
	 * @param length
	 * @return truncated title
	 */
	private static String truncateDIACString(String title, int length){

		String t = title;
		String finalString = "";
		int pos_start = -1;
		int pos_end = -1;
		pos_start = title.indexOf("{");

		if (pos_start == -1 || pos_start >= length)
			return title.substring(0, length);

		while (pos_start != -1 && pos_start < length){
			pos_end = t.indexOf("}");
			if (pos_end == -1){
				finalString += t.substring(0, length);
				break;
			}
			finalString += t.substring(0, pos_end + 1);
			t = t.substring(pos_end + 1);
			length -= (pos_start + 1);
			pos_start = t.indexOf("{");
		}
		if (length > 0) finalString += t.substring(0, length);
		return finalString;
	}

	/**
	 * check whether title volume need to be cut or not
	 * @param title
	 * @param volume
	 * @param mode
	 * @return ture or false
	 */
	private static boolean truncateTitleVolume(String title, String volume, int mode){

		// Both conditions must hold: the combined text exceeds the space, and the title alone is
		// longer than the space minus the seven preserved characters. With space 48, a
		// 40-character title and a 12-character volume total 52, but 40 is not above 41, so
		// nothing is cut and getTitleVol returns all 54 characters, including the two spaces.
		int space = getTitleDisplaySpace(mode);
		if (title.length() + volume.length() > space && title.length() > space - PRESERVED_VOL_CHARS){
			return true;
		}

		return false;
	}

	/**
	 * get title display length for table view
	 * @param mode
	 * @return the length
	 */
	private static int getTitleDisplaySpace(int mode){
		// Picks a base character count for each table mode and scales it through getDisplaySpace.
		// For FINES, HOLDS and CHECKEDOUT_ITEMS the base is smaller when the matching static flag
		// is true, so those flags must be set before titles are built; they keep their last value
		// across calls.
		int space = 0;
		switch(mode){
		case SCANNED_ITEMS:
			space = getDisplaySpace(48);
			break;
		case FINES:
			// 58 when fine payment is enabled and 65 otherwise, giving fine titles more room than
			// other modes.
			if (can_pay_fine)
				space = getDisplaySpace(58);
			else
				space = getDisplaySpace(65);
			break;
		case HOLDS:
			if (can_cancel_hold)
				space = getDisplaySpace(48);
			else
				space = getDisplaySpace(53);
			break;
		case CHECKEDOUT_ITEMS:
			if (can_renew)
				space = getDisplaySpace(48);
			else
				space = getDisplaySpace(53);
			break;
		// RENEWS uses the smallest base, 42, whatever the flags are set to.
		case RENEWS:
			space = getDisplaySpace(42);
			break;
		// Unknown mode values use the same base as SCANNED_ITEMS.
		default:
			space = getDisplaySpace(48);
		}

		return space;
	}

	/**
	 * get display string space length
	 * @param space
	 * @return title length
	 */
	private static int getDisplaySpace(int space){
		// Scales a character count by the 0.3 power of each axis ratio and keeps the larger value,
		// truncated to int. For 48 on a 1920 by 1080 screen, width gives about 54.2 → 54 and
		// height about 48.8 → 48, so 54 is returned.
		if (screenSize == null) {
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		}
		int newSize1 = (int)(space * Math.pow(screenSize.getWidth(), 0.3) / Math.pow(DEFAULT_SCREEN_WIDTH, 0.3));
		int newSize2 = (int)(space * Math.pow(screenSize.getHeight(), 0.3) / Math.pow(DEFAULT_SCREEN_HEIGHT, 0.3));
		int newSize = Math.max(newSize1, newSize2);
		return newSize;
	}

	/**
	 * Whether items in the renew table can be renewed
	 */
	private static boolean can_renew = false;
	/**
	 * Static flag read only by getTitleDisplaySpace for CHECKEDOUT_ITEMS; it is shared by all
	 * callers and stays as last set.
	 */
	public static void setCanRenew(boolean renew){	can_renew = renew;	}

	/**
	 * Whether holds in the holds table can be cancelled
	 */
	private static boolean can_cancel_hold = false;
	/**
	 * Static flag read only by getTitleDisplaySpace for HOLDS, switching its base between 48 and
	 * 53.
	 */
	public static void setCanCancelHold(boolean cancel){ can_cancel_hold = cancel; }

	/**
	 * Whether fines in the charges table can be paid
	 */
	private static boolean can_pay_fine = false;
	/**
	 * Static flag read only by getTitleDisplaySpace for FINES, switching its base between 58 and
	 * 65.
	 */
	public static void setCanPayFine(boolean pay){	can_pay_fine = pay;	}
}
