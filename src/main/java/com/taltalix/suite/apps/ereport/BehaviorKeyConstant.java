package com.taltalix.suite.apps.ereport;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumStub;

/**
 * Behaviors that apply to the EREPORT application.
 *
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {

    /**
     * Every constructor below passes this to the superclass, so it must stay declared above the
     * constants. Static fields initialize in source order, and a constant built before this line
     * would be registered with a null application.
     */
    private static final ApplicationConstant app = ApplicationConstant.EREPORT;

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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            Integer integerValue) {

        // An int literal as the last argument reaches this overload by autoboxing to Integer.
        // Boxing is tried before any varargs overload, so the varargs constructors never take a
        // single int.
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                integerValue);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            String stringValue) {

        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValue);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            Boolean booleanValue) {

        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                booleanValue);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, boolean customizable, BehaviorEnum... enumValues) {

        // This overload takes no maxValues and leaves that choice to the superclass. A call with
        // an int before the boolean picks the overload below instead.
        super(app, behaviorKeyCode, category, description, customizable, enumValues);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            BehaviorEnum... enumValues) {

        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                enumValues);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            String... stringValues) {

        // A bare null as the last argument would be ambiguous between this and the single-value
        // overloads. Callers cast to String to pick the single String value instead.
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValues);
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
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
            String description, int maxValues, boolean customizable,
            MapEntry... mapValues) {

        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                mapValues);
    }

    /**
     * Shortcut for a general, non-customizable, single-valued String behavior with no default. The
     * (String) cast keeps the null from matching the Integer, Boolean or varargs overloads.
     */
    private static BehaviorKeyConstant newStringValueBehavior(String code,
            String description) {

        return new BehaviorKeyConstant(code, CategoryConstant.GENERAL, description, 1,
                false, (String)null);
    }

    /**
     * Same shape as newStringValueBehavior, but the default is an int that autoboxes to the
     * Integer overload.
     */
    private static BehaviorKeyConstant newIntValueBehavior(String code,
            String description, int defaultValue) {

        return new BehaviorKeyConstant(code, CategoryConstant.GENERAL, description, 1,
                false, defaultValue);
    }

    /**
     * Kept in the TEST category so it does not sit with the GENERAL settings; its default is the
     * Integer 3.
     */
    public static final BehaviorKeyConstant TEST = new BehaviorKeyConstant("test",
            CategoryConstant.TEST, "This is for test only.", 1, false, 3);
    public static final BehaviorKeyConstant BIBIMAGE_ISXN_URL = newStringValueBehavior(
            "bibimage_isxn_url",
            "URL template for retrieving book jacket image by ISBN or ISSN");
    public static final BehaviorKeyConstant BIBIMAGE_OCLC_URL = newStringValueBehavior(
            "bibimage_oclc_url",
            "URL template for retrieving book jacket image by OCLC number");
    public static final BehaviorKeyConstant BIBIMAGE_UPC_URL = newStringValueBehavior(
            "bibimage_upc_url", "URL template for retrieving book jacket image by UPC");
    public static final BehaviorKeyConstant ENCORE_RECORD_DISPLAY_URL = newStringValueBehavior(
            "encore_record_display_url", "URL template for Encore record display");
    public static final BehaviorKeyConstant GOOGLE_MAPS_API_KEY = newStringValueBehavior(
            "google_map_api_key", "Google Maps API key");
    public static final BehaviorKeyConstant GOOGLE_MAPS_CONFIG = newStringValueBehavior(
            "google_map_config",
            "Google Maps configuration (center, zoom level, etc.)");
    /**
     * Goes through the int factory, so the stored default is the Integer 0, not null.
     */
    public static final BehaviorKeyConstant REPORT_MAX_COLUMNS = newIntValueBehavior(
            "report_max_cols",
            "Maximum number of columns to return for a tabular report", 0);
    /**
     * Holds one comma-delimited String, not a String array, so maxValues stays 1. The key code
     * carries an _ereport suffix, as does the delay key below.
     */
    public static final BehaviorKeyConstant STARTUP_URLS = new BehaviorKeyConstant(
            "startup_urls_ereport", CategoryConstant.GENERAL,
            "Comma-delimited string of URLs to invoke during webapp context load", 1,
            false, (String)null);
    /**
     * The value is in milliseconds, so 5000 waits five seconds before the startup URLs are
     * invoked. It sits in SYSTEM, while the URL list sits in GENERAL.
     */
    public static final BehaviorKeyConstant STARTUP_URL_DELAY = new BehaviorKeyConstant(
            "startup_url_delay_ereport", CategoryConstant.SYSTEM,
            "Delay interval before invoking startup URLs, in milliseconds", 1, false,
            5000);
    public static final BehaviorKeyConstant ER_HELP_URL = new BehaviorKeyConstant(
            "er_help_url", CategoryConstant.GENERAL,
            "URL of the front page of the Reporter CSDirect help", 1, false,
            "http://docs.example/documentation/reporter2/er_overview.shtml");
    public static final BehaviorKeyConstant CSDIRECT_USER_PASS = new BehaviorKeyConstant(
            "csdirect_user_pass", CategoryConstant.GENERAL,
            "Username:Password for the CSDirect help pages", 1, false, "USERNAME:PASSWORD");
    /**
     * The literal "none" is the value that sends the user to the home screen, so that word cannot
     * be used as a real report ID.
     */
    public static final BehaviorKeyConstant DEFAULT_REPORT = new BehaviorKeyConstant(
            "default_report", CategoryConstant.GENERAL,
            "Report ID of the report to show on login. If 'none', will go to home screen instead.",
            1, false, "none");
    /**
     * The default is an empty String rather than null, so no cast is needed to pick the String
     * overload.
     */
    public static final BehaviorKeyConstant STARTING_LOAD_DATE = new BehaviorKeyConstant(
            "starting_load_date", CategoryConstant.ETL,
            "Load only those transactions for the site after this date.", 1, false, "");
    public static final BehaviorKeyConstant POSTAL_CODE_FORMAT = new BehaviorKeyConstant(
            "postal_code_format", CategoryConstant.ETL,
            "The format of the postal code that will be used to load site data.", 1,
            false, "#####");
    /**
     * The default is a region-based zone ID of the kind java.util.TimeZone and java.time.ZoneId
     * accept, not a fixed offset.
     */
    public static final BehaviorKeyConstant SITE_TIME_ZONE = new BehaviorKeyConstant(
            "site_time_zone", CategoryConstant.ETL,
            "The time zone of the site's machine.", 1, false, "America/Los_Angeles");

    /**
     * The boolean literal autoboxes to Boolean and selects the Boolean overload. The same holds
     * for the other true/false defaults in this class.
     */
    public static final BehaviorKeyConstant CIRC_DATAMART = new BehaviorKeyConstant(
            "has_circ_datamart", CategoryConstant.ETL,
            "Does the site have circ datamart?", 1, false, false);
    public static final BehaviorKeyConstant PAYMENT_DATAMART = new BehaviorKeyConstant(
            "has_payment_datamart", CategoryConstant.ETL,
            "Does the site have payment datamart?", 1, false, false);

    public static final BehaviorKeyConstant MILITARY_TIME_FORMAT = new BehaviorKeyConstant(
            "military_time_format", CategoryConstant.ETL,
            "Should the site's time be displed in military time?", 1,
            false, false);

    public static final BehaviorKeyConstant PAYMENT_STARTING_LOAD_DATE = new BehaviorKeyConstant(
            "payment_starting_load_date", CategoryConstant.ETL,
            "Load only those transactions for the site after this date.", 1, false, "");
    /**
     * Retention is counted in months: 37 is three years plus one month. The other keep settings
     * below use 73, six years plus one month.
     */
    public static final BehaviorKeyConstant CIRCTRANS_MONTHS_TO_KEEP = new BehaviorKeyConstant(
            "circtrans_months_to_keep", CategoryConstant.ETL,
            "The number of months of circ transactions to keep.", 1, false, 37);
    public static final BehaviorKeyConstant PAYMENT_MONTHS_TO_KEEP = new BehaviorKeyConstant(
            "payments_months_to_keep", CategoryConstant.ETL,
            "The number of acq transactions to keep.", 1, false, 73);
    public static final BehaviorKeyConstant COLLECTION_EXTANT_MONTHS_TO_KEEP = new BehaviorKeyConstant(
            "collection_extant_months_to_keep", CategoryConstant.ETL,
            "The number of months to keep in the snapshots.", 1, false, 73);
    public static final BehaviorKeyConstant ENCORE_DATA_MONTHS_TO_KEEP = new BehaviorKeyConstant(
            "encore_data_months_to_keep", CategoryConstant.ETL,
            "The number of months of encore data to keep.", 1, false, 73);

    /**
     * These stubs are the shared choices for the REPORTER_SETTINGS field keys below. Every key
     * refers to the same instances rather than its own copies.
     */
    public static class PFTA_CONSTANTS {
        public static final BehaviorEnum ITYPE = new BehaviorEnumStub("itype",
                "itype property");
        public static final BehaviorEnum MATERIAL_TYPE = new BehaviorEnumStub(
                "material_type", "material type");
        public static final BehaviorEnum ITEM_LOCATION = new BehaviorEnumStub(
                "item_location", "item location");
    }

    /**
     * The only key here that offers all three stubs, with MATERIAL_TYPE listed first. Passing the
     * int 1 selects the overload that takes maxValues.
     */
    public static final BehaviorKeyConstant PHYSICAL_FORMAT = new BehaviorKeyConstant(
            "physical_format", CategoryConstant.REPORTER_SETTINGS,
            "Field that defines physical format", 1, true,
            PFTA_CONSTANTS.MATERIAL_TYPE, PFTA_CONSTANTS.ITYPE,
            PFTA_CONSTANTS.ITEM_LOCATION);

    /**
     * Offers only ITYPE and ITEM_LOCATION, the same two choices as COLLECTION.
     */
    public static final BehaviorKeyConstant TARGET_AUDIENCE = new BehaviorKeyConstant(
            "target_audience", CategoryConstant.REPORTER_SETTINGS,
            "Field that defines target audience", 1, true, PFTA_CONSTANTS.ITYPE,
            PFTA_CONSTANTS.ITEM_LOCATION);

    public static final BehaviorKeyConstant IS_PUBLIC = new BehaviorKeyConstant(
            "is_public", CategoryConstant.REPORTER_SETTINGS,
            "Is this a public or academic site?", 1, false, true);

    public static final BehaviorKeyConstant IS_AGENCY = new BehaviorKeyConstant(
            "is_agency", CategoryConstant.REPORTER_SETTINGS,
            "Is this an agency?", 1, false, false);

    /**
     * The default uses the pattern yyyy/MM/dd HH:mm:ss.SSS, with slashes and a time part. This
     * differs from the dash-separated yyyy-MM-dd that NOW_DATE_LOCAL_TZ expects.
     */
    public static final BehaviorKeyConstant CUSTOMER_SINCE = new BehaviorKeyConstant(
            "customer_since", CategoryConstant.ETL,
            "Date to be used in place of null created and deleted dates for "
            + "ETL and UI, also as begin date of calendar for a site", 1, false,
                    "2005/01/01 00:00:00.000");

    /**
     * Declared as the abstract base type, so callers see only AbstractBehaviorKeyConstant members
     * through this field.
     */
    public static final AbstractBehaviorKeyConstant NOW_DATE_LOCAL_TZ
            = new BehaviorKeyConstant(
                    "now_date_local_tz", CategoryConstant.REPORTER_SETTINGS,
                    "Date to be used in place of the current date when data is old, "
                    + "as on development/demo servers.  Format is yyyy-MM-dd.", 1, false, "");

    public static final BehaviorKeyConstant COLLECTION = new BehaviorKeyConstant(
            "collection", CategoryConstant.REPORTER_SETTINGS,
            "Field that defines collection", 1, true,
            PFTA_CONSTANTS.ITYPE, PFTA_CONSTANTS.ITEM_LOCATION);

    /**
     * Like STARTUP_URLS, this is one comma-delimited String with no default. The cast keeps null
     * on the String overload.
     */
    public static final BehaviorKeyConstant PRELOAD_REPORT_IDS = new BehaviorKeyConstant(
            "preload_report_ids", CategoryConstant.REPORTER_SETTINGS,
            "Comma-delimited string of report IDS to invoke during webapp context load", 1,
            false, (String)null);
}
