/*
 * Defines the localizable text keys for the dashboard application. Each entry pairs a public
 * String code with a MessageKeyConstant built from that code, the category CUSTOMBROWSE and an
 * English default text. Every key here goes through the private constructor, which fixes the
 * application to the dashboard and the customizable flag to C_NO, so keys differ only in code,
 * category and default text. Several default texts read as sentence fragments, and one carries a
 * $version placeholder, so callers join keys with each other or with runtime values rather than
 * showing every key alone.
 */
package com.taltalix.suite.apps.sierraDashboard;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

public class MessageKeyConstant extends AbstractMessageKeyConstant {
	/**
	 * Must stay above every key. Static fields are initialized in textual order, so if this line
	 * moved below the constants, each key created before it would pass null as its application to
	 * the superclass.
	 */
	private static final ApplicationConstant app = ApplicationConstant.SIERRA_DASHBOARD;

	/**
	 * The public no-argument form builds an instance with an empty code, an empty default text and
	 * a null category. Anything that reads the category from such an instance has to cope with
	 * null.
	 */
	public MessageKeyConstant() {
		this("", null, "");
	}

	/**
	 * All keys in this class are built here. The application and Customizable.C_NO are supplied in
	 * this one place, so changing either changes every key at once.
	 */
	private MessageKeyConstant(String code, CategoryConstant category, String defaultValue) {
		super(app, code, category, Customizable.C_NO, defaultValue);
	}
	
	////////////////////////////////////////
	// Sign-in Page
	////////////////////////////////////////
	
	public final static String WELCOME_PLEASE_SIGNIN_CODE  = "welcomepleasesignin";
	/**
	 * Each code string is a compile-time constant. Classes that reference it keep the old value
	 * until they are rebuilt, while the MessageKeyConstant objects are read at run time.
	 */
	public final static MessageKeyConstant WELCOME_PLEASE_SIGNIN = new MessageKeyConstant(WELCOME_PLEASE_SIGNIN_CODE , CategoryConstant.CUSTOMBROWSE, "Welcome, please sign in");
   
	public final static String USERNAME_CODE  = "username";
	public final static MessageKeyConstant USERNAME = new MessageKeyConstant(USERNAME_CODE  , CategoryConstant.CUSTOMBROWSE, "Username");
   
	public final static String PASSWORD_CODE  = "password";
	public final static MessageKeyConstant PASSWORD = new MessageKeyConstant(PASSWORD_CODE  , CategoryConstant.CUSTOMBROWSE, "Password");
   
	public final static String SIGNIN_CODE  = "signin";
	public final static MessageKeyConstant SIGNIN = new MessageKeyConstant(SIGNIN_CODE  , CategoryConstant.CUSTOMBROWSE, "Sign In");
   
	public final static String POWERED_BY_CODE  = "poweredby";
	/**
	 * The default text holds an HTML entity and an anchor element, so it has to be inserted as
	 * markup. Escaping it would show the raw tags and entity to the user.
	 */
	public final static MessageKeyConstant POWERED_BY = new MessageKeyConstant(POWERED_BY_CODE  , CategoryConstant.CUSTOMBROWSE, "Powered by Sierra &copy; <a href=\"http://www.vendor.example\">Acme Software</a>");
   
	////////////////////////////////////////
	// Sign-out form
	////////////////////////////////////////
	
	public final static String OLD_PASSWORD_CODE  = "oldpassword";
	/**
	 * Labels for the password-change fields. The error texts that refer to these fields,
	 * EMPTY_PASSWD, OLD_PASSWD_WRONG and NON_MATCHING_PASSWD, are defined further down under the
	 * dashboard section.
	 */
	public final static MessageKeyConstant OLD_PASSWORD = new MessageKeyConstant(OLD_PASSWORD_CODE  , CategoryConstant.CUSTOMBROWSE, "Old Password");
 
	public final static String NEW_PASSWORD_CODE  = "newpassword";
	public final static MessageKeyConstant NEW_PASSWORD = new MessageKeyConstant(NEW_PASSWORD_CODE  , CategoryConstant.CUSTOMBROWSE, "New Password");
 
	public final static String VERIFY_PASSWORD_CODE  = "verifypassword";
	public final static MessageKeyConstant VERIFY_PASSWORD = new MessageKeyConstant(VERIFY_PASSWORD_CODE  , CategoryConstant.CUSTOMBROWSE, "Verify Password");
	
	public final static String SIGNED_IN_AS_CODE  = "signedinas";
	/**
	 * The text stops before the name, so it is completed by appending the user's name. For
	 * example, "You are signed in as" plus a space and "jsmith" gives "You are signed in as
	 * jsmith".
	 */
	public final static MessageKeyConstant SIGNED_IN_AS = new MessageKeyConstant(SIGNED_IN_AS_CODE  , CategoryConstant.CUSTOMBROWSE, "You are signed in as");
   
	public final static String SIGN_OUT_CODE  = "signout";
	public final static MessageKeyConstant SIGN_OUT = new MessageKeyConstant(SIGN_OUT_CODE  , CategoryConstant.CUSTOMBROWSE, "Sign Out");
   
	public final static String CHANGE_PASSWORD_CODE  = "changepassword";
	public final static MessageKeyConstant CHANGE_PASSWORD = new MessageKeyConstant(CHANGE_PASSWORD_CODE  , CategoryConstant.CUSTOMBROWSE, "Change Password");
	
   
	////////////////////////////////////////
	// Main Dashboard
	////////////////////////////////////////
	
	public final static String REMOVE_CURRENT_PAGE_CODE  = "removecurrentpage";
	public final static MessageKeyConstant REMOVE_CURRENT_PAGE = new MessageKeyConstant(REMOVE_CURRENT_PAGE_CODE  , CategoryConstant.CUSTOMBROWSE, "Remove current page");
   
	public final static String ADD_A_PAGE_CODE  = "addpage";
	public final static MessageKeyConstant ADD_A_PAGE = new MessageKeyConstant(ADD_A_PAGE_CODE  , CategoryConstant.CUSTOMBROWSE, "Add a page");
 
	public final static String ADD_GADGET_CODE  = "addgadget";
	public final static MessageKeyConstant ADD_GADGET = new MessageKeyConstant(ADD_GADGET_CODE  , CategoryConstant.CUSTOMBROWSE, "Add a gadget");
	
	public final static String CHOOSE_GADGET_TO_ADD_CODE  = "choosegadgettoadd";
	public final static MessageKeyConstant CHOOSE_GADGET_TO_ADD = new MessageKeyConstant(CHOOSE_GADGET_TO_ADD_CODE  , CategoryConstant.CUSTOMBROWSE, "Choose gadget to add");
   
	public final static String GADGET_CATEGORY_CODE  = "gadgetcategory";
	public final static MessageKeyConstant GADGET_CATEGORY = new MessageKeyConstant(GADGET_CATEGORY_CODE  , CategoryConstant.CUSTOMBROWSE, "Gadget Category");
   
	public final static String TITLE_OPTIONAL_CODE  = "titleoptional";
	/**
	 * The "(Optional)" wording is only label text. Nothing in this class makes the title field
	 * optional or required.
	 */
	public final static MessageKeyConstant TITLE_OPTIONAL = new MessageKeyConstant(TITLE_OPTIONAL_CODE  , CategoryConstant.CUSTOMBROWSE, "Title (Optional)");
   
	public final static String GADGET_URL_CODE  = "gadgeturl";
	public final static MessageKeyConstant GADGET_URL = new MessageKeyConstant(GADGET_URL_CODE  , CategoryConstant.CUSTOMBROWSE, "Gadget URL");
   
	public final static String THUMBNAIL_CODE  = "thumbnail";
	public final static MessageKeyConstant THUMBNAIL = new MessageKeyConstant(THUMBNAIL_CODE  , CategoryConstant.CUSTOMBROWSE, "Thumbnail");
 
	public final static String TITLE_CODE  = "title";
	public final static MessageKeyConstant TITLE = new MessageKeyConstant(TITLE_CODE  , CategoryConstant.CUSTOMBROWSE, "Title");
	
	public final static String AUTHOR_CODE  = "author";
	public final static MessageKeyConstant AUTHOR = new MessageKeyConstant(AUTHOR_CODE  , CategoryConstant.CUSTOMBROWSE, "Author");
 
	public final static String SUPPORT_CODE  = "support";
	public final static MessageKeyConstant SUPPORT = new MessageKeyConstant(SUPPORT_CODE  , CategoryConstant.CUSTOMBROWSE, "Support");
   
	public final static String OK_CODE  = "ok";
	/**
	 * Generic dialog button labels. Changing the default text of one of these changes it wherever
	 * the key is looked up, not only in a single dialog.
	 */
	public final static MessageKeyConstant OK = new MessageKeyConstant(OK_CODE  , CategoryConstant.CUSTOMBROWSE, "OK");
 
	public final static String CANCEL_CODE  = "cancel";
	public final static MessageKeyConstant CANCEL = new MessageKeyConstant(CANCEL_CODE  , CategoryConstant.CUSTOMBROWSE, "Cancel");
   
	public final static String YES_CODE  = "yes";
	public final static MessageKeyConstant YES = new MessageKeyConstant(YES_CODE  , CategoryConstant.CUSTOMBROWSE, "Yes");
   
	public final static String NO_CODE  = "no";
	public final static MessageKeyConstant NO = new MessageKeyConstant(NO_CODE  , CategoryConstant.CUSTOMBROWSE, "No");
 
	public final static String ERROR_CODE  = "error";
	public final static MessageKeyConstant ERROR = new MessageKeyConstant(ERROR_CODE  , CategoryConstant.CUSTOMBROWSE, "Error");
		       
	public final static String UNKNOWN_FORMAT_CODE  = "unknownformat";
	/**
	 * Starts in lower case with no subject, so it reads after a value. For example, a URL "x"
	 * followed by a space and this text gives "x has unknown format - expected to see
	 * .../dashboard/....".
	 */
	public final static MessageKeyConstant UNKNOWN_FORMAT = new MessageKeyConstant(UNKNOWN_FORMAT_CODE  , CategoryConstant.CUSTOMBROWSE, "has unknown format - expected to see .../dashboard/....");
   
	public final static String COULD_NOT_GET_GADGET_INFO_FOR_CODE  = "couldnotgetgadgetinfofor";
	/**
	 * Ends with "for", so the gadget identifier is appended after it.
	 */
	public final static MessageKeyConstant COULD_NOT_GET_GADGET_INFO_FOR = new MessageKeyConstant(COULD_NOT_GET_GADGET_INFO_FOR_CODE  , CategoryConstant.CUSTOMBROWSE, "Could not get gadget information for");
	
	public final static String COULD_NOT_GET_GADGET_DETAILS_FOR_CODE  = "couldnotgetgadgetdetailsfor";
	/**
	 * Pairs with COULD_NOT_GET_GADGET_DETAILS_REASON. The text ends at "for" and expects the
	 * gadget identifier next.
	 */
	public final static MessageKeyConstant COULD_NOT_GET_GADGET_DETAILS_FOR = new MessageKeyConstant(COULD_NOT_GET_GADGET_DETAILS_FOR_CODE  , CategoryConstant.CUSTOMBROWSE, "Could not get gadget details for");
	
	public final static String COULD_NOT_GET_GADGET_DETAILS_REASON_CODE  = "couldnotgetgadgetdetailsreason";
	/**
	 * Begins with a period and a space, so it goes directly after the identifier. For example,
	 * DETAILS_FOR + " g.xml" + this text gives "Could not get gadget details for g.xml. Possible
	 * causes are ...". Inserting a space before it would leave a stray space ahead of the period.
	 */
	public final static MessageKeyConstant COULD_NOT_GET_GADGET_DETAILS_REASON = new MessageKeyConstant(COULD_NOT_GET_GADGET_DETAILS_REASON_CODE  , CategoryConstant.CUSTOMBROWSE, ". Possible causes are shindig not running, or being on a different domain.");
	
	public final static String DASHBOARD_DATA_CORRUPTED_CODE  = "dashboarddatacorrupted";
	/**
	 * The text tells the user that a new empty dashboard will replace the unreadable one. Whatever
	 * shows it should match that behaviour, or the message misleads.
	 */
	public final static MessageKeyConstant DASHBOARD_DATA_CORRUPTED = new MessageKeyConstant(DASHBOARD_DATA_CORRUPTED_CODE  , CategoryConstant.CUSTOMBROWSE, "The dashboard data appears to be corrupted, a new empty dashboard will be created for you to populate");
	
	public final static String REMOVE_PAGE_WARNING_CODE  = "removepagewarning";
	/**
	 * Phrased as a yes-or-no question, so it reads as a confirmation prompt. Its wording states
	 * that the gadgets on the page are removed along with the page.
	 */
	public final static MessageKeyConstant REMOVE_PAGE_WARNING = new MessageKeyConstant(REMOVE_PAGE_WARNING_CODE  , CategoryConstant.CUSTOMBROWSE, "The current page and all gadgets on the page will be removed. Do you wish to proceed ?");
	
	public final static String REMOVE_PAGE_CODE  = "removepage";
	public final static MessageKeyConstant REMOVE_PAGE = new MessageKeyConstant(REMOVE_PAGE_CODE  , CategoryConstant.CUSTOMBROWSE, "Remove Page");
	
	public final static String ADD_PAGE_CODE  = "addpage";
	public final static MessageKeyConstant ADD_PAGE = new MessageKeyConstant(ADD_PAGE_CODE  , CategoryConstant.CUSTOMBROWSE, "Add Page");
	
	public final static String ADD_PAGE_BEFORE_GADGET_CODE  = "addpagebeforegadget";
	/**
	 * Its wording says a page must exist before a gadget can be added.
	 */
	public final static MessageKeyConstant ADD_PAGE_BEFORE_GADGET = new MessageKeyConstant(ADD_PAGE_BEFORE_GADGET_CODE  , CategoryConstant.CUSTOMBROWSE, "Add a page first, then you will be able to add a gadget");
	
	public final static String PAGE_NAME_CODE  = "pageName";
	/**
	 * Unlike the other codes here, this one contains an upper-case letter. Any comparison of codes
	 * that is case-sensitive must use it exactly as written.
	 */
	public final static MessageKeyConstant PAGE_NAME = new MessageKeyConstant(PAGE_NAME_CODE  , CategoryConstant.CUSTOMBROWSE, "Page Name");
	
	public final static String ENTER_URL_FOR_GADGET_CODE  = "enterurlforgadget";
	/**
	 * The text says a URL is required. The check that triggers it is not made in this class.
	 */
	public final static MessageKeyConstant ENTER_URL_FOR_GADGET = new MessageKeyConstant(ENTER_URL_FOR_GADGET_CODE  , CategoryConstant.CUSTOMBROWSE, "You must enter the URL to the gadget you wish to add");
   
	public final static String EDIT_SETTINGS_CODE  = "editsettings";
	public final static MessageKeyConstant EDIT_SETTINGS = new MessageKeyConstant(EDIT_SETTINGS_CODE  , CategoryConstant.CUSTOMBROWSE, "Edit Settings");
	
	public final static String GADGET_TITLE_CODE  = "gadgettitle";
	public final static MessageKeyConstant GADGET_TITLE = new MessageKeyConstant(GADGET_TITLE_CODE  , CategoryConstant.CUSTOMBROWSE, "Gadget Title");
	
	public final static String EDIT_GADGET_TITLE_CODE  = "editgadgettitle";
	public final static MessageKeyConstant EDIT_GADGET_TITLE = new MessageKeyConstant(EDIT_GADGET_TITLE_CODE  , CategoryConstant.CUSTOMBROWSE, "Edit Gadget Title");
	
	public final static String GADGET_URL_IS_CODE  = "gadgeturlis";
	/**
	 * Ends with "Is" and a value is expected after it. EMBED_CODE_IS below follows the same
	 * pattern but uses lower-case "is".
	 */
	public final static MessageKeyConstant GADGET_URL_IS = new MessageKeyConstant(GADGET_URL_IS_CODE  , CategoryConstant.CUSTOMBROWSE, "Gadget Url Is");
	
	public final static String EMBED_CODE_CODE  = "embedcode";
	public final static MessageKeyConstant EMBED_CODE = new MessageKeyConstant(EMBED_CODE_CODE  , CategoryConstant.CUSTOMBROWSE, "Embed Code");
	
	public final static String EMBED_CODE_IS_CODE  = "embedcodeis";
	public final static MessageKeyConstant EMBED_CODE_IS = new MessageKeyConstant(EMBED_CODE_IS_CODE  , CategoryConstant.CUSTOMBROWSE, "Embed code is");
	
	public final static String MOVE_TO_PAGE_NAME_CODE  = "movetopagename";
	/**
	 * MOVE_TO_PAGE_NAME labels the input for the target page name, while MOVE_TO_PAGE holds the
	 * shorter action label.
	 */
	public final static MessageKeyConstant MOVE_TO_PAGE_NAME = new MessageKeyConstant(MOVE_TO_PAGE_NAME_CODE  , CategoryConstant.CUSTOMBROWSE, "Move to page name");
	
	public final static String MOVE_TO_PAGE_CODE  = "movetopage";
	public final static MessageKeyConstant MOVE_TO_PAGE = new MessageKeyConstant(MOVE_TO_PAGE_CODE  , CategoryConstant.CUSTOMBROWSE, "Move To Page");
	
	public final static String EDIT_TITLE_CODE  = "edittitle";
	public final static MessageKeyConstant EDIT_TITLE = new MessageKeyConstant(EDIT_TITLE_CODE  , CategoryConstant.CUSTOMBROWSE, "Edit Title");
	
	public final static String DELETE_CODE  = "delete";
	/**
	 * Together with REFRESH and GET_EMBED_CODE these are short per-gadget action labels. Their
	 * default texts are title-cased, unlike some fragment keys above.
	 */
	public final static MessageKeyConstant DELETE = new MessageKeyConstant(DELETE_CODE  , CategoryConstant.CUSTOMBROWSE, "Delete");
	
	public final static String REFRESH_CODE  = "refresh";
	public final static MessageKeyConstant REFRESH = new MessageKeyConstant(REFRESH_CODE  , CategoryConstant.CUSTOMBROWSE, "Refresh");
	
	public final static String GET_EMBED_CODE_CODE  = "getembedcode";
	public final static MessageKeyConstant GET_EMBED_CODE = new MessageKeyConstant(GET_EMBED_CODE_CODE  , CategoryConstant.CUSTOMBROWSE, "Get Embed Code");
   
	public final static String INNOVATIVE_GADGETS_CODE  = "innovativegadgets";
	/**
	 * Heading labels for the gadget chooser, together with ADD_YOUR_OWB_GADGETS and OTHER_GADGETS.
	 * For some keys the field name and the code string are worded differently, so lookups must use
	 * the code value, not a name derived from the field.
	 */
	public final static MessageKeyConstant INNOVATIVE_GADGETS = new MessageKeyConstant(INNOVATIVE_GADGETS_CODE  , CategoryConstant.CUSTOMBROWSE, "Acme Gadgets");
   
	public final static String ADD_YOUR_OWB_GADGETS_CODE  = "addyourowngadgets";
	public final static MessageKeyConstant ADD_YOUR_OWB_GADGETS = new MessageKeyConstant(ADD_YOUR_OWB_GADGETS_CODE  , CategoryConstant.CUSTOMBROWSE, "Add Your Own");
	
	public final static String OTHER_GADGETS_CODE  = "othergadgets";
	public final static MessageKeyConstant OTHER_GADGETS = new MessageKeyConstant(OTHER_GADGETS_CODE  , CategoryConstant.CUSTOMBROWSE, "Other Gadgets");
	
	public final static String CHANGE_THEME_CODE  = "changetheme";
	/**
	 * Label for the theme action. Which themes exist is not defined in this class.
	 */
	public final static MessageKeyConstant CHANGE_THEME = new MessageKeyConstant(CHANGE_THEME_CODE  , CategoryConstant.CUSTOMBROWSE, "Change Theme");
	
	public final static String EMPTY_PASSWD_CODE  = "emptypassword";
	/**
	 * The "ERROR:" prefix is part of the default text itself, and the same holds for the two keys
	 * below. Adding another prefix when displaying them would duplicate it.
	 */
	public final static MessageKeyConstant EMPTY_PASSWD = new MessageKeyConstant(EMPTY_PASSWD_CODE  , CategoryConstant.CUSTOMBROWSE, "ERROR: Password cannot be empty.");
	
	public final static String OLD_PASSWD_WRONG_CODE  = "oldpasswordwrong";
	public final static MessageKeyConstant OLD_PASSWD_WRONG = new MessageKeyConstant(OLD_PASSWD_WRONG_CODE  , CategoryConstant.CUSTOMBROWSE, "ERROR: Old password is incorrect.");
	
	public final static String NON_MATCHING_PASSWD_CODE  = "notmacthpassword";
	/**
	 * The code string is used exactly as written. Lookups go by this literal, so its spelling must
	 * not be changed without changing every stored translation keyed by it.
	 */
	public final static MessageKeyConstant NON_MATCHING_PASSWD = new MessageKeyConstant(NON_MATCHING_PASSWD_CODE  , CategoryConstant.CUSTOMBROWSE, "ERROR: Passwords do not match.");
	
	public final static String SEARCH_CODE  = "search";
	/**
	 * SEARCH is the plain label. The keys that follow carry more specific default texts, and some
	 * are just "Articles" and "Catalog", which do not tell on their own which search they belong
	 * to.
	 */
	public final static MessageKeyConstant SEARCH = new MessageKeyConstant(SEARCH_CODE  , CategoryConstant.CUSTOMBROWSE, "Search");
	
	public final static String SEARCH_CONTENTPRO_CODE  = "searchcpro";
	public final static MessageKeyConstant SEARCH_CONTENTPRO = new MessageKeyConstant(SEARCH_CONTENTPRO_CODE  , CategoryConstant.CUSTOMBROWSE, "Search Content Pro");
	
	public final static String SEARCH_ENCORE_CODE  = "searchencore";
	public final static MessageKeyConstant SEARCH_ENCORE = new MessageKeyConstant(SEARCH_ENCORE_CODE  , CategoryConstant.CUSTOMBROWSE, "Search Encore");
	
	public final static String ENCORE_ARTICLES_CODE  = "encorearticles";
	public final static MessageKeyConstant ENCORE_ARTICLES = new MessageKeyConstant(ENCORE_ARTICLES_CODE  , CategoryConstant.CUSTOMBROWSE, "Articles");
	
	public final static String ENCORE_CATALOG_CODE  = "encorecatalog";
	public final static MessageKeyConstant ENCORE_CATALOG = new MessageKeyConstant(ENCORE_CATALOG_CODE  , CategoryConstant.CUSTOMBROWSE, "Catalog");
	
	public final static String LAUNCH_SIERRA_APP_CODE  = "launchsierraapp";
	/**
	 * The default text is stored in capitals. Its casing comes from the string, not from any
	 * styling applied here.
	 */
	public final static MessageKeyConstant LAUNCH_SIERRA_APP = new MessageKeyConstant(LAUNCH_SIERRA_APP_CODE  , CategoryConstant.CUSTOMBROWSE, "LAUNCH SIERRA DESKTOP");
	
	public final static String LAUNCH_ADMIN_APP_CODE  = "launchadminapp";
	public final static MessageKeyConstant LAUNCH_ADMIN_APP = new MessageKeyConstant(LAUNCH_ADMIN_APP_CODE  , CategoryConstant.CUSTOMBROWSE, "Administer Acme Products");
	
	public final static String LAUNCH_LOCAL_EDIT_SETTINGS_CODE  = "launchlocaleditsettings";
	/**
	 * Its wording sends the user to the settings to pick an application. It reads as the text to
	 * show before an application has been chosen.
	 */
	public final static MessageKeyConstant LAUNCH_LOCAL_EDIT_SETTINGS = new MessageKeyConstant(LAUNCH_LOCAL_EDIT_SETTINGS_CODE  , CategoryConstant.CUSTOMBROWSE, "Edit settings to choose application");
	
	public final static String LAUNCH_LOCAL_UNKNOWN_CODE  = "launchlocalunknown";
	/**
	 * The angle brackets are literal characters of the text. If it is inserted into HTML as
	 * markup, they must be escaped, or the text could be taken for a tag and not shown.
	 */
	public final static MessageKeyConstant LAUNCH_LOCAL_UNKNOWN = new MessageKeyConstant(LAUNCH_LOCAL_UNKNOWN_CODE  , CategoryConstant.CUSTOMBROWSE, "<unknown>");
	
	public final static String LAUNCH_LOCAL_APP_ICON_CODE  = "launchlocalappicon";
	/**
	 * "16x16" is only part of the label. Nothing in this class checks the size of an icon.
	 */
	public final static MessageKeyConstant LAUNCH_LOCAL_APP_ICON = new MessageKeyConstant(LAUNCH_LOCAL_APP_ICON_CODE  , CategoryConstant.CUSTOMBROWSE, "Application icon (size is 16x16)");
	
	public final static String LAUNCH_LOCAL_APP_PATH_CODE  = "launchlocalapppath";
	public final static MessageKeyConstant LAUNCH_LOCAL_APP_PATH = new MessageKeyConstant(LAUNCH_LOCAL_APP_PATH_CODE  , CategoryConstant.CUSTOMBROWSE, "Application path or url");
	
	public final static String LAUNCH_LOCAL_APP_NAME_CODE  = "launchlocalappname";
	public final static MessageKeyConstant LAUNCH_LOCAL_APP_NAME = new MessageKeyConstant(LAUNCH_LOCAL_APP_NAME_CODE  , CategoryConstant.CUSTOMBROWSE, "Application name");
	
	public final static String BROWSER_NO_WEBSTART_CODE  = "browsernowebstart";
	/**
	 * Contains the literal placeholder $version, which a caller must replace with the required
	 * runtime version before showing it. For example, substituting "1.6" yields "...minimum
	 * version 1.6 to be installed...". Left unreplaced, the user sees "$version".
	 */
	public final static MessageKeyConstant BROWSER_NO_WEBSTART = new MessageKeyConstant(BROWSER_NO_WEBSTART_CODE  , CategoryConstant.CUSTOMBROWSE, "The gadget requires a Java Runtime Environment minimum version $version to be installed, but it is not. You will be taken to a page to allow you to install it. Please install, and then try to use this gadget once the correct Java Runtime Environment is available. You may have to restart your browser after the Java Runtime Environment install before it becomes active.");
	
	public final static String CUSTOM_JRE_LOCATION_CODE  = "customjrelocation";
	public final static MessageKeyConstant CUSTOM_JRE_LOCATION = new MessageKeyConstant(CUSTOM_JRE_LOCATION_CODE  , CategoryConstant.CUSTOMBROWSE, "Custom Java Runtime location");
	
	public final static String CUSTOM_JRE_IS_BLANK_CODE  = "customjrelocationblank";
	/**
	 * The text makes the custom location mandatory only when the custom choice is selected. The
	 * check itself is made elsewhere.
	 */
	public final static MessageKeyConstant CUSTOM_JRE_IS_BLANK = new MessageKeyConstant(CUSTOM_JRE_IS_BLANK_CODE  , CategoryConstant.CUSTOMBROWSE, "Custom Java Runtime location is blank. This needs to be set if you choose to use a custom Java Runtime location");
	
	public final static String USE_JRE_CODE  = "usejre";
	/**
	 * USE_JRE is the heading for a two-way choice. USE_SYSTEM_JRE and USE_CUSTOM_JRE label the
	 * options, and CUSTOM_JRE_LOCATION labels the path used with the custom one.
	 */
	public final static MessageKeyConstant USE_JRE = new MessageKeyConstant(USE_JRE_CODE  , CategoryConstant.CUSTOMBROWSE, "Java Runtime Choice");
	
	public final static String USE_SYSTEM_JRE_CODE  = "usesystemjre";
	public final static MessageKeyConstant USE_SYSTEM_JRE = new MessageKeyConstant(USE_SYSTEM_JRE_CODE  , CategoryConstant.CUSTOMBROWSE, "Use System default Java Runtime location");
	
	public final static String USE_CUSTOM_JRE_CODE  = "usecustomjre";
	public final static MessageKeyConstant USE_CUSTOM_JRE = new MessageKeyConstant(USE_CUSTOM_JRE_CODE  , CategoryConstant.CUSTOMBROWSE, "Use Custom Java Runtime location");
	
	public final static String IS_NOT_INSTALLED_CODE  = "isnotinstalled";
	/**
	 * A lower-case fragment ending with a period, so a name is expected in front of it. For
	 * example, "Java" plus a space and this text gives "Java is not installed.".
	 */
	public final static MessageKeyConstant IS_NOT_INSTALLED = new MessageKeyConstant(IS_NOT_INSTALLED_CODE  , CategoryConstant.CUSTOMBROWSE, "is not installed.");
	
	public final static String BROWSER_BLOCKED_POPUPS_CODE = "browserblockedpopups";
	/**
	 * The text asks the user to allow popups and retry. Detecting that popups are blocked happens
	 * outside this class.
	 */
	public final static MessageKeyConstant BROWSER_BLOCKED_POPUPS = new MessageKeyConstant(BROWSER_BLOCKED_POPUPS_CODE, CategoryConstant.CUSTOMBROWSE, "Your browser has popups blocked. Please allow popups for this site and try the action again");
	
	public final static String GADGET_NEEDS_JAVA_CODE = "gadgetneedsjava";
	public final static MessageKeyConstant GADGET_NEEDS_JAVA = new MessageKeyConstant(GADGET_NEEDS_JAVA_CODE, CategoryConstant.CUSTOMBROWSE, "Gadget needs Java");
	
	public final static String CLICK_HERE_CODE = "clickhere";
	/**
	 * CLICK_HERE and TO_INSTALL are fragments joined around a link or space. For example, "click
	 * here" + " " + "to install" reads "click here to install".
	 */
	public final static MessageKeyConstant CLICK_HERE = new MessageKeyConstant(CLICK_HERE_CODE, CategoryConstant.CUSTOMBROWSE, "click here");
	
	public final static String TO_INSTALL_CODE = "toinstall";
	public final static MessageKeyConstant TO_INSTALL = new MessageKeyConstant(TO_INSTALL_CODE, CategoryConstant.CUSTOMBROWSE, "to install");
	
	public final static String URL_IS_NOT_A_GADGET_CODE  = "urlisnotagadget";
	/**
	 * The default text reports the URL as invalid. New keys follow the same two-line pattern as
	 * above: a unique code string, then a constant built from it through the private constructor.
	 */
	public final static MessageKeyConstant URL_IS_NOT_A_GADGET = new MessageKeyConstant(URL_IS_NOT_A_GADGET_CODE  , CategoryConstant.CUSTOMBROWSE, "The URL specified is not a valid URL.");
	
}
