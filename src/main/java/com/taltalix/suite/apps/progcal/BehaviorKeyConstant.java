package com.taltalix.suite.apps.progcal;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumStub;

/**
 * Behaviors that apply to the program calendar.
 * 
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
	
	/**
	 * Every constructor passes this to the superclass. It must stay declared above the constants,
	 * because static fields initialize in source order and a constant built earlier would see
	 * null.
	 */
	private static final ApplicationConstant app = ApplicationConstant.PROGCAL; 

	/**
	 * Creates a new BehaviorKey constant with an integer value.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param integerValue
	 *            The default integer value.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, Integer integerValue) {

		// An int literal reaches this overload by autoboxing. Boxing is preferred over the varargs
		// overloads, so a single int never becomes an array.
		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, integerValue);
	}

	/**
	 * Creates a new BehaviorKey constant with a String value.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param stringValue
	 *            The default String value.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, String stringValue) {

		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, stringValue);
	}

	/**
	 * Creates a new BehaviorKey constant with a boolean value.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param booleanValue
	 *            The default boolean value.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, Boolean booleanValue) {

		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, booleanValue);
	}

	/**
	 * Creates a new BehaviorKey constant with enum values.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param enumValues
	 *            The enum values.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description,
			boolean customizable, BehaviorEnum... enumValues) {

		super(app, behaviorKeyCode, category, description, customizable,
				enumValues);
	}

	/**
	 * Creates a new BehaviorKey constant with enum values.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param enumValues
	 *            The enum values.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, BehaviorEnum... enumValues) {

		// Chosen when an int maxValues comes before the boolean. DEFAULT_SEARCH_ENGINE uses this
		// overload with a limit of 1.
		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, enumValues);
	}

	/**
	 * Creates a new BehaviorKey constant with String values.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param stringValues
	 *            The string values.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, String... stringValues) {

		// A call that lists no values at all would be ambiguous among the varargs overloads.
		// STAFF_PTYPES passes an explicit empty String array to land here.
		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, stringValues);
	}

	/**
	 * Creates a new BehaviorKey constant with map entry values.
	 * 
	 * @param behaviorKeyCode
	 *            The key code.
	 * @param category
	 *            The category the behavior should belong to.
	 * @param description
	 *            The description of the behavior.
	 * @param maxValues
	 *            The maximum number of values that can be set.
	 * @param customizable
	 *            Whether the behavior is customizable.
	 * @param mapValues
	 *            The map entry values.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode,
			CategoryConstant category, String description, int maxValues,
			boolean customizable, MapEntry... mapValues) {

		super(app, behaviorKeyCode, category, description, maxValues,
				customizable, mapValues);
	}

	/**
	 * The cast keeps the null default from being ambiguous between the Integer, String, Boolean
	 * and varargs overloads.
	 */
	public static final BehaviorKeyConstant CALENDAR_STYLESHEET = new BehaviorKeyConstant("calendar_stylesheet", CategoryConstant.PROGCAL, "default location of calendar stylesheet", 1, false, (String)null);
	/**
	 * The three choices are built inline, so they are separate instances owned only by this key.
	 * "NONE" is a code alongside the numeric codes "1" and "2".
	 */
	public static final BehaviorKeyConstant DEFAULT_SEARCH_ENGINE = new BehaviorKeyConstant("default_search_engine", CategoryConstant.STARTUP, "default search engine for the calendar", 1, true, new BehaviorEnumStub("NONE","No Default Search Engine"), new BehaviorEnumStub("1", "AVS"), new BehaviorEnumStub("2", "LUCENE"));
	public static final BehaviorKeyConstant LOGO_URL = new BehaviorKeyConstant("logo_url", CategoryConstant.PROGCAL, "The URL to navigate that is attached to the logo.", 1, true, "");
	public static final BehaviorKeyConstant NUM_EVENTS_TO_SHOW = new BehaviorKeyConstant("num_events_to_show",CategoryConstant.STARTUP, "Number of events to display for each calendar day on the grid", 1, true, 3);
	/**
	 * Up to 25 entries may be set. The single default entry uses key "0" for the "All Available
	 * Scopes" choice.
	 */
	public static final BehaviorKeyConstant PROGRAM_SCOPES = new BehaviorKeyConstant("program_scopes", CategoryConstant.STARTUP, "scopes that are available for program calendar", 25, true, new MapEntry("0", "All Available Scopes"));
	/**
	 * Uses the same "0" key convention as PROGRAM_SCOPES, but allows only one value and is not
	 * customizable.
	 */
	public static final BehaviorKeyConstant PROGRAM_ROOMS = new BehaviorKeyConstant("program_rooms", CategoryConstant.PROGCAL, "The list of locations that are used for program rooms.", 1, false, new MapEntry("0", "All Available Rooms"));
	public static final BehaviorKeyConstant PROGREGCONTEXT = new BehaviorKeyConstant("progregcontext", CategoryConstant.STARTUP, "application context for program reg application.", 1, false, "/iii/programreg");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_CANCELLED = new BehaviorKeyConstant("registration_status_imageurl_cancelled", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "cancelled_small.png");
	/**
	 * Shares the cancelled image file with the cancelled status. SECTIONFULL likewise shares
	 * closed_small.png with REGCLOSED, so changing one file changes both statuses.
	 */
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_INACTIVE = new BehaviorKeyConstant("registration_status_imageurl_inactive", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "cancelled_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_NOREG = new BehaviorKeyConstant("registration_status_imageurl_noreg", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "no_reg_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_REGCLOSED = new BehaviorKeyConstant("registration_status_imageurl_regclosed", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "closed_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_REGISTER = new BehaviorKeyConstant("registration_status_imageurl_register", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "register_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_REGPENDING = new BehaviorKeyConstant("registration_status_imageurl_regpending", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "regpending_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_SECTIONFULL = new BehaviorKeyConstant("registration_status_imageurl_sectionfull", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "closed_small.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_SPECIALREG = new BehaviorKeyConstant("registration_status_imageurl_specialreg", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "special_reg.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_MEDIATEDREG = new BehaviorKeyConstant("registration_status_imageurl_mediatedreg", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "mediated_reg.png");
	public static final BehaviorKeyConstant REGISTRATION_STATUS_IMAGEURL_WAITLIST = new BehaviorKeyConstant("registration_status_imageurl_waitlist", CategoryConstant.STARTUP, "location of image for registration status", 1, true, "waitlist_small.png");
	/**
	 * The explicit empty array picks the String varargs overload and gives a default with no
	 * patron types.
	 */
	public static final BehaviorKeyConstant STAFF_PTYPES = new BehaviorKeyConstant("staff_ptypes", CategoryConstant.STARTUP, "staff patron types", 1, true, new String[]{});
	/**
	 * The default 1 autoboxes to Integer.
	 */
	public static final BehaviorKeyConstant STOPWATCH_DEBUG_LEVEL = new BehaviorKeyConstant("stopwatch_debug_level", CategoryConstant.STARTUP, "Maximum level of stopwatch intervals to log.", 1, true, 1);
	public static final BehaviorKeyConstant SUITE_NAME = new BehaviorKeyConstant("suite_name", CategoryConstant.PROGCAL, "suite for the selected scope", 1, true, "");
	public static final BehaviorKeyConstant USE_CUSTOM_SCOPES = new BehaviorKeyConstant("use_custom_scopes", CategoryConstant.STARTUP, "use custom scopes for the calendar", 1, true, false);
	public static final BehaviorKeyConstant USE_PROGRAM_SCOPES = new BehaviorKeyConstant("use_program_scopes", CategoryConstant.STARTUP, "Include the Limit By Location component", 1, true, false);
	public static final BehaviorKeyConstant USE_SITE_LOGO = new BehaviorKeyConstant("use_site_logo", CategoryConstant.STARTUP, "Display the site's logo by default.", 1, true, false);
	/**
	 * Index 0 means no scoping, and this key is not customizable, unlike the other scope settings.
	 */
	public static final BehaviorKeyConstant DEFAULT_SCOPE = new BehaviorKeyConstant("progcal_default_scope", CategoryConstant.STARTUP, "Scopemenu index for default scope (0 = no scoping)", 1, false, 0);
	public static final BehaviorKeyConstant USE_GZIP_COMPRESSION = new BehaviorKeyConstant("use_gzip_compression", CategoryConstant.STARTUP, "Compress http responses using a gzip filter.", 1, true, false);
	/**
	 * Up to 25 entries may be set. The single-letter keys h, a and r are the stored codes, and the
	 * second strings are their labels.
	 */
	public static final BehaviorKeyConstant PAYMENT_TYPES = new BehaviorKeyConstant("payment_types", CategoryConstant.STARTUP, "Payment types for program registration", 25, true, new MapEntry("h", "Paid by check"), new MapEntry("a", "Paid in cash"), new MapEntry("r", "Paid by credit card"));
	/**
	 * A java.text.SimpleDateFormat pattern: 14:05 renders as "2:05 PM". The hour is 12-hour
	 * without padding, and the AM/PM marker depends on the locale.
	 */
	public static final BehaviorKeyConstant TIME_DISPLAY_FORMAT = new BehaviorKeyConstant("time_display_format", CategoryConstant.STARTUP, "DateFormat to use when displaying times.", 1, true, "h:mm a");
	/**
	 * Renders as the full day name, a hyphen, the full month name, the unpadded day number and a
	 * four-digit year.
	 */
	public static final BehaviorKeyConstant MONTH_DISPLAY_FORMAT = new BehaviorKeyConstant("month_display_format", CategoryConstant.STARTUP, "DateFormat to use when the month day and year in long form.", 1, true, "EEEE - MMMM d yyyy");
	public static final BehaviorKeyConstant SHORT_MONTH_DISPLAY_FORMAT = new BehaviorKeyConstant("short_month_display_format", CategoryConstant.STARTUP, "DateFormat to use when displaying the month and year.", 1, true, "MMMM yyyy");
	public static final BehaviorKeyConstant LOGO_FILENAME = new BehaviorKeyConstant("display_logo_filename", CategoryConstant.PROGCAL, "name of file to use for logos.", 1, true, "logo.gif");
	/**
	 * Uses the same "0" key convention as the room and scope lists, here labelled "none".
	 */
	public static final BehaviorKeyConstant PROGRAM_EXEMPT_ROOMS = new BehaviorKeyConstant("program_exempt_rooms", CategoryConstant.PROGCAL, "The list of location codes that are not to be used for conflict checking.", 1, true, new MapEntry("0", "none"));
	/**
	 * The default is in seconds, so 300 is five minutes.
	 */
	public static final BehaviorKeyConstant ECOM_TIMEOUT = new BehaviorKeyConstant("ecom_timeout", CategoryConstant.STARTUP, "Ecom timeout (in seconds)", 1, true, 300);

}
