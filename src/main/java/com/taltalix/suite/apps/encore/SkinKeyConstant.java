/*
 * Declares the fixed set of skin keys for the Encore application as public static final instances.
 * They are built only through two private constructors, so no other instances can be created
 * outside the class. Each constant pairs a key code, a CategoryConstant, a description, an
 * HTTP-customizable flag and a default value. Both constructors pass these to
 * AbstractSkinKeyConstant together with ApplicationConstant.ENCORE. Single-valued keys carry a
 * SkinValueType and one default string, which may be null; map-valued keys carry a varargs list of
 * MapEntry pairs, and all constants are created during class initialization in declaration order.
 */
package com.taltalix.suite.apps.encore;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;
import com.taltalix.suite.skin.SkinValueType;

/**
 * Skin keys of the Encore application. A skin key either has a single default value of a given
 * {@link SkinValueType}, or a default value made of several {@link MapEntry} key-value pairs.
 */
public class SkinKeyConstant extends AbstractSkinKeyConstant {

    /*
     * Constructor for skin keys whose default value is a single value of the given type.
     */
    private SkinKeyConstant(final SkinValueType skinValueType, final String skinKeyCodeValue,
            final CategoryConstant categoryValues, final String descriptionValue, final boolean isHttpCustomizable,
            final String defaultSkinValueStringValue) {
        // Every key built here is tied to ApplicationConstant.ENCORE. Callers choose only the
        // value type, code, category, description, flag and default string, and the default is
        // passed through unchanged, null included.
        super(ApplicationConstant.ENCORE, skinValueType, skinKeyCodeValue, categoryValues, descriptionValue,
                isHttpCustomizable, defaultSkinValueStringValue);
    }

    /*
     * Constructor for skin keys whose default value is a group of MapEntry values.
     */
    private SkinKeyConstant(final String skinKeyCodeValue, final CategoryConstant categoryValues,
            final String descriptionValue, final boolean isHttpCustomizable, final MapEntry... defaultMapEntryValues) {
        // No SkinValueType is passed on this path, so the typing of map-valued keys is left to
        // this superclass overload. The varargs array reaches super exactly as the call built it:
        // a cast (MapEntry) null arrives as a one-element array holding null, while a bare null
        // would arrive as a null array.
        super(ApplicationConstant.ENCORE, skinKeyCodeValue, categoryValues, descriptionValue, isHttpCustomizable,
                defaultMapEntryValues);
    }

    /**
     * The ASRS error keys all share the HTML type, the REQUESTING category, a true flag and a null
     * default. They differ only in the code suffix and the description, so adding another error
     * code means adding one more constant of this same shape with a matching code string.
     */
    public static final SkinKeyConstant ASRS_ERROR_0 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_0",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 0", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_1 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_1",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 1", true, (String) null);
    /**
     * Declaration runs in string order rather than numeric order, so 10 through 15 sit between 1
     * and 2. Only the code strings identify the keys, not their position in the class.
     */
    public static final SkinKeyConstant ASRS_ERROR_10 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_10",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 10", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_11 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_11",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 11", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_12 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_12",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 12", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_13 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_13",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 13", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_14 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_14",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 14", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_15 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_15",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 15", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_2 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_2",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 2", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_3 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_3",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 3", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_4 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_4",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 4", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_5 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_5",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 5", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_6 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_6",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 6", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_7 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_7",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 7", true, (String) null);
    /**
     * Besides 0 to 15, the set covers codes 888, 999 and BAD. The BAD key keeps its uppercase
     * letters in the code string, as asrs_error_BAD.
     */
    public static final SkinKeyConstant ASRS_ERROR_888 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_888",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 888", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_999 = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_999",
            CategoryConstant.REQUESTING, "Content of ASRS Error code 999", true, (String) null);
    public static final SkinKeyConstant ASRS_ERROR_BAD = new SkinKeyConstant(SkinValueType.HTML, "asrs_error_BAD",
            CategoryConstant.REQUESTING, "Content of ASRS Error code BAD", true, (String) null);
    /**
     * The header and footer fragments have the same shape as the ASRS keys, HTML with a null
     * default, but are filed under GENERAL.
     */
    public static final SkinKeyConstant FOOTER_HTML = new SkinKeyConstant(SkinValueType.HTML, "footer_html",
            CategoryConstant.GENERAL, "Footer HTML fragment", true, (String) null);
    /**
     * Map-valued key with no default pairs. The (MapEntry) null cast makes the varargs array hold
     * a single null element instead of being null itself, and every map-valued key below without
     * defaults uses the same pattern.
     */
    public static final SkinKeyConstant FORMAT_IMAGE = new SkinKeyConstant("format_image", CategoryConstant.GENERAL,
            "Format image (mapped)", true, (MapEntry) null);
    public static final SkinKeyConstant HEADER_HTML = new SkinKeyConstant(SkinValueType.HTML, "header_html",
            CategoryConstant.GENERAL, "Header HTML fragment", true, (String) null);

    /**
     * The three INNReach image keys are the only constants in this class that pass false for
     * isHttpCustomizable; every other constant passes true.
     */
    public static final SkinKeyConstant INNREACH2_IMAGE = new SkinKeyConstant("innreach2_image",
            CategoryConstant.GENERAL, "Relative URL for the INNReach2 link image on the INNReach server", false,
            (MapEntry) null);
    public static final SkinKeyConstant INNREACH3_IMAGE = new SkinKeyConstant("innreach3_image",
            CategoryConstant.GENERAL, "Relative URL for the INNReach3 link image on the INNReach server", false,
            (MapEntry) null);
    public static final SkinKeyConstant INNREACH_IMAGE = new SkinKeyConstant("innreach_image",
            CategoryConstant.GENERAL, "Relative URL for the INNReach link image on the INNReach server", false,
            (MapEntry) null);
    /**
     * Unlike most HTML keys here, this one has a non-null default, the plain text Explore. Its
     * description notes that URLs of images on the webpac server have to be absolute.
     */
    public static final SkinKeyConstant PATHFINDERPRO_LINK_CONTENT = new SkinKeyConstant(SkinValueType.HTML,
            "pathfinderpro_link_content", CategoryConstant.PATHFINDERPRO,
            "Content of PathfinderPro Link in Encore.  URLs of images on webpac server must be absolute", true,
            "Explore");

    /**
     * The local resource keys mirror RESOURCE_DIR, RESOURCE_PREFIX and RESOURCE_ROOT_DIR further
     * down. The directory and root directory default to null, and only the prefix gets a default:
     * local here, source there.
     */
    public static final SkinKeyConstant LOCAL_RESOURCE_DIR = new SkinKeyConstant(SkinValueType.STRING,
            "local_resource_dir", CategoryConstant.GENERAL, "Local resource directory", true, (String) null);
    public static final SkinKeyConstant LOCAL_RESOURCE_PREFIX = new SkinKeyConstant(SkinValueType.STRING,
            "local_resource_prefix", CategoryConstant.GENERAL, "Local resource prefix", true, "local");
    public static final SkinKeyConstant LOCAL_RESOURCE_ROOT_DIR = new SkinKeyConstant(SkinValueType.STRING,
            "local_resource_root_dir", CategoryConstant.GENERAL, "Local resource root directory", true, (String) null);
    /**
     * Declared as STRING rather than HTML; the description allows either an absolute or a relative
     * URL.
     */
    public static final SkinKeyConstant LOCAL_STYLES = new SkinKeyConstant(SkinValueType.STRING, "local_styles",
            CategoryConstant.GENERAL, "Local CSS stylesheet (absolute or relative URL)", true, (String) null);

    /**
     * The default holds five pairs, from 5Image mapped to rel5.gif down to 1Image mapped to
     * rel1.gif, and they are passed to super in that listed order.
     */
    public static final SkinKeyConstant RELEVANCE_IMAGE = new SkinKeyConstant("relevance_image",
            CategoryConstant.GENERAL, "Relevance image", true, new MapEntry("5Image", "rel5.gif"), new MapEntry(
                    "4Image", "rel4.gif"), new MapEntry("3Image", "rel3.gif"), new MapEntry("2Image", "rel2.gif"),
            new MapEntry("1Image", "rel1.gif"));
    public static final SkinKeyConstant RESOURCE_DIR = new SkinKeyConstant(SkinValueType.STRING, "resource_dir",
            CategoryConstant.GENERAL, "Resource directory", true, (String) null);
    /**
     * The prefix is the only one of the three resource keys with a non-null default.
     */
    public static final SkinKeyConstant RESOURCE_PREFIX = new SkinKeyConstant(SkinValueType.STRING, "resource_prefix",
            CategoryConstant.GENERAL, "Resource prefix", true, "source");
    public static final SkinKeyConstant RESOURCE_ROOT_DIR = new SkinKeyConstant(SkinValueType.STRING,
            "resource_root_dir", CategoryConstant.GENERAL, "Resource root directory", true, (String) null);

    /**
     * Filed under BOOKCART rather than GENERAL, unlike the page header and footer fragments; the
     * default is null.
     */
    public static final SkinKeyConstant BOOKCART_EMAIL_FOOTER_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "bookcart_email_footer_html", CategoryConstant.BOOKCART, "Book cart email footer  HTML fragment", true,
            (String) null);

    /**
     * The online help, Google Analytics and two library keys are all GENERAL HTML keys with null
     * defaults.
     */
    public static final SkinKeyConstant ONLINE_HELP_WIDGET = new SkinKeyConstant(SkinValueType.HTML,
            "online_help_widget", CategoryConstant.GENERAL, "Online help widget markup", true, (String) null);

    /**
     * NoveList markup is filed under BIBRECORD, the only key in this class with that category.
     */
    public static final SkinKeyConstant NOVELIST_WIDGET = new SkinKeyConstant(SkinValueType.HTML, "novelist_widget",
            CategoryConstant.BIBRECORD, "NoveList widget markup", true, (String) null);
    public static final SkinKeyConstant GOOGLE_ANALYTICS = new SkinKeyConstant(SkinValueType.HTML, "google_analytics",
            CategoryConstant.GENERAL, "Google Analytics insertion code", true, (String) null);
    public static final SkinKeyConstant LIBRARY_LINKS_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "library_links_html", CategoryConstant.GENERAL, "Library Links HTML fragment", true, (String) null);
    public static final SkinKeyConstant LIBRARY_BRANDING_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "library_branding_html", CategoryConstant.GENERAL, "Library Branding HTML fragment", true, (String) null);

    /**
     * Shares the CUSTOMIZATION_SUITES_SPEC category with the colour palettes and most of the
     * customization keys further down.
     */
    public static final SkinKeyConstant CUSTOMIZE_COLOR_CSS_OVERRIDE = new SkinKeyConstant(SkinValueType.HTML,
            "customize_color_css_override", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
            "Customize color for css override", true, (String) null);

    /**
     * The description allows wild-carded location codes as map keys. The default map is a single
     * null entry, so this constant supplies no location mapping of its own.
     */
    public static final SkinKeyConstant CUSTOMER_LOCATION_LINKS = new SkinKeyConstant("customer_location_links",
            CategoryConstant.GENERAL, "A map of location codes, which may be wild-carded, to full URLs", true,
            (MapEntry) null);

    // Custom color cobalt
    public static final SkinKeyConstant CUSTOM_COLOR_COBALT = new SkinKeyConstant("custom_color_cobalt",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom color cobalt", true,
            new MapEntry("primary", "#000000"), new MapEntry("secondary", "#808080"), new MapEntry("link", "#114F8C"),
            new MapEntry("linkhover", "#c96a49"), new MapEntry("header", "#000000"), new MapEntry("facetheader",
                    "#000000"), new MapEntry("toggle", "#000000"), new MapEntry("togglehover", "#c96a49"), new MapEntry(
                    "highlight", "transparent"));
    // Custom color pearl
    public static final SkinKeyConstant CUSTOM_COLOR_PEARL = new SkinKeyConstant("custom_color_pearl",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom color pearl", true,
            new MapEntry("primary", "#606060"), new MapEntry("secondary", "#808080"), new MapEntry("link", "#505587"),
            new MapEntry("linkhover", "#cc7300"), new MapEntry("header", "#606060"), new MapEntry("facetheader",
                    "#606060"), new MapEntry("toggle", "#505587"), new MapEntry("togglehover", "#cc7300"),
            new MapEntry("highlight", "#e7e7e7"));
    // Custom color citrus
    public static final SkinKeyConstant CUSTOM_COLOR_CITRUS = new SkinKeyConstant("custom_color_citrus",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom color citrus", true,
            new MapEntry("primary", "#303030"), new MapEntry("secondary", "#808080"), new MapEntry("link", "#5a8f7c"),
            new MapEntry("header", "#303030"), new MapEntry("facetheader", "#808080"), new MapEntry("toggle",
                    "#808080"), new MapEntry("highlight", "#e7e7e7"));
    // Custom color gold
    public static final SkinKeyConstant CUSTOM_COLOR_GOLD = new SkinKeyConstant("custom_color_gold",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom color gold", true,
            new MapEntry("facetheader", "#000000"), new MapEntry("header", "#000000"), new MapEntry("highlight",
                    "#ffffff"), new MapEntry("highlight-text", "#000000"), new MapEntry("link", "#114f8c"),
            new MapEntry("linkhover", "#64a0c4"), new MapEntry("primary", "#000000"), new MapEntry("secondary",
                    "#424242"), new MapEntry("toggle", "#000000"), new MapEntry("togglehover", "#000000"));
    /**
     * Follows the four colour palettes above, which are map-valued defaults keyed by names such as
     * primary, link and header. Citrus omits linkhover and togglehover, and only gold adds
     * highlight-text and lists its keys alphabetically. This key itself is HTML with a null
     * default.
     */
    public static final SkinKeyConstant CUSTOMIZE_JS_CODE = new SkinKeyConstant(SkinValueType.HTML,
            "customize_js_code", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize JavaScript code", true,
            (String) null);
    /**
     * Map-valued with the same single-null-entry default as the image keys, though it is filed
     * under GENERAL.
     */
    public static final SkinKeyConstant HARVESTED_COLLECTION_LABEL = new SkinKeyConstant("harvested_collection_label",
            CategoryConstant.GENERAL, "Harvested collection label", true, (MapEntry) null);
    /**
     * The two alert email fragments are the only SAVED_SEARCH keys in this class, and both default
     * to null.
     */
    public static final SkinKeyConstant ALERTS_EMAIL_HEADER_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "alerts_email_header_html", CategoryConstant.SAVED_SEARCH,
            "Header HTML fragment on saved search alert emails.", true, (String) null);
    public static final SkinKeyConstant ALERTS_EMAIL_FOOTER_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "alerts_email_footer_html", CategoryConstant.SAVED_SEARCH,
            "Footer HTML fragment on saved search alert emails.", true, (String) null);
    /**
     * Map-valued customization key with no default pairs.
     */
    public static final SkinKeyConstant CUSTOMIZE_LINKS_DATA = new SkinKeyConstant("customize_links_data",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize links data", true, (MapEntry) null);
    /**
     * Declared with the HTML value type even though the description calls it logo data; the footer
     * counterpart below does the same.
     */
    public static final SkinKeyConstant CUSTOMIZE_HEADER_LOGO_INFO = new SkinKeyConstant(SkinValueType.HTML,
            "customize_header_logo_info", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize header logo data",
            true, (String) null);
    public static final SkinKeyConstant CUSTOMIZE_FOOTER_LOGO_INFO = new SkinKeyConstant(SkinValueType.HTML,
            "customize_footer_logo_info", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize footer logo data",
            true, (String) null);
    /**
     * The plain and https header keys are four separate codes with null defaults, so each page
     * variant has its own HTML and CSS URL entry.
     */
    public static final SkinKeyConstant CUST_HEADER_HTML = new SkinKeyConstant(SkinValueType.HTML, "cust_header_html",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom header html", true, (String) null);
    /**
     * The CSS URL is declared with the HTML value type, not STRING like local_styles.
     */
    public static final SkinKeyConstant CUST_HEADER_CSS_URL = new SkinKeyConstant(SkinValueType.HTML,
            "cust_header_css_url", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom header css url", true,
            (String) null);
    public static final SkinKeyConstant CUST_HEADER_HTTPS_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "cust_header_https_html", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom header https html", true,
            (String) null);
    public static final SkinKeyConstant CUST_HEADER_HTTPS_CSS_URL = new SkinKeyConstant(SkinValueType.HTML,
            "cust_header_https_css_url", CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Custom header https css url",
            true, (String) null);
    /**
     * The field name and the code differ here. The code handed to super is
     * customize_mat_type_icons, not the field name.
     */
    public static final SkinKeyConstant CUST_MAT_TYPE_ICONS = new SkinKeyConstant("customize_mat_type_icons",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize material type icons", true, (MapEntry) null);
    /**
     * Near twin of CUST_MATTYPE_EDS_ICONS below: the codes differ only by the underscore between
     * mat and type, and this one defaults to a single null entry.
     */
    public static final SkinKeyConstant CUST_MAT_TYPE_EDS_ICONS = new SkinKeyConstant("customize_mat_type_eds_icons",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC, "Customize material type icons for EDS", true, (MapEntry) null);
    /**
     * The default lists 41 material type names, each mapped to an empty string. Key names are kept
     * exactly as written, including the capitalised Poem and ShortStory. The concatenated
     * description says the values are changed in Encore Customization Admin.
     */
    public static final SkinKeyConstant CUST_MATTYPE_EDS_ICONS = new SkinKeyConstant("customize_mattype_eds_icons",
            CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
            "Customize material type icons for EDS"
                    + " (values of this skin should be changed in Encore Customization Admin)", true, new MapEntry(
                    "academicJournal", ""), new MapEntry("audio", ""), new MapEntry("audiobook", ""), new MapEntry(
                    "authorReadalike", ""), new MapEntry("authors", ""), new MapEntry("awardWinner", ""), new MapEntry(
                    "biography", ""), new MapEntry("book", ""), new MapEntry("bookDiscussionGuides", ""),
            new MapEntry("bookTalk", ""), new MapEntry("conference", ""), new MapEntry("curricularConnection", ""),
            new MapEntry("dissertation", ""), new MapEntry("ebook", ""), new MapEntry("editorialOpinion", ""),
            new MapEntry("electronicResource", ""), new MapEntry("featureArticle", ""),
            new MapEntry("governmentDocument", ""), new MapEntry("grabAndGo", ""), new MapEntry("image", ""),
            new MapEntry("kitObject", ""), new MapEntry("literaryMaterial", ""), new MapEntry("map", ""),
            new MapEntry("newspaperArticle", ""), new MapEntry("patent", ""), new MapEntry("pictureBookExtender", ""),
            new MapEntry("play", ""), new MapEntry("Poem", ""), new MapEntry("readersAdvisory", ""), new MapEntry(
                    "recommendedReadsList", ""), new MapEntry("reference", ""), new MapEntry("report", ""),
            new MapEntry("review", ""), new MapEntry("score", ""), new MapEntry("serialPeriodical", ""), new MapEntry(
                    "series", ""), new MapEntry("ShortStory", ""), new MapEntry("tableChart", ""), new MapEntry(
                    "transcript", ""), new MapEntry("videoRecording", ""), new MapEntry("unknown", ""));

    /**
     * This key and the cookies policy key below default to an empty string rather than null.
     */
    public static final SkinKeyConstant PRIVACY_POLICY_CONTENT_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "privacy_policy_content_html", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
            "Privacy Policy page content html", true, "");
    public static final SkinKeyConstant COOKIES_POLICY_POPUP_CONTENT_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "cookies_policy_popup_content_html", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
            "Cookies Policy pop-up content html", true, "");
    /**
     * The default is an HTML paragraph. The escaped quotes put literal double quotes around
     * Continue session in the stored string.
     */
    public static final SkinKeyConstant SESSION_TIMEOUT_POPUP_CONTENT_HTML = new SkinKeyConstant(SkinValueType.HTML,
            "session_timeout_popup_content_html", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
            "Session Timeout pop-up content html", true, "<p>Select \"Continue session\" to extend your session.</p>");
}
