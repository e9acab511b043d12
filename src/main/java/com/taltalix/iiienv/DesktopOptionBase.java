/*
 * Holds one desktop option's stored attributes (id, code, a map of names, display order, default
 * value, validation code and arguments, type, and category, group and section) and exposes them
 * only through getters. Its protected fields are left for subclasses or same-package code to fill.
 * Alongside the data, the class defines the string vocabulary used around options: message-key
 * prefixes, enabled/disabled rule key names, and nested enums. Each enum constant pairs a
 * lowercase code with, for groups and sections, a display order. The only bridge here between a
 * raw string held in a field and an enum constant is ValidationFunc.matches, which tests one raw
 * validation code against one constant.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no constructor, so only the implicit no-arg one exists and every field keeps its
 * initializer value until a subclass or same-package code assigns it.
 */
public class DesktopOptionBase implements DesktopOption
{
    // This is for UI message lookups. The full key has
    // the code appended to this.
    public static final String MESSAGE_KEY_PREFIX              = "desktop_option_";
    /**
     * Following the rule stated above, appending the code "settings" to this prefix gives
     * desktop_option_category_settings; the group and section prefixes build their keys the same
     * way.
     */
    public static final String CATEGORY_MESSAGE_KEY_PREFIX     = "desktop_option_category_";
    public static final String GROUP_MESSAGE_KEY_PREFIX        = "desktop_option_group_";
    public static final String SECTION_MESSAGE_KEY_PREFIX      = "desktop_option_section_";

    // The enabled_property of a desktop_option can have a value
    // of eo.someproperty, in which case we need to look up the
    // current effective property value for "someproperty". If
    // the property has this prefix, we should do that lookup.
    public static final String EO_PROPERTY_PREFIX                   = "eo.";

    /**
     * Key whose value names a property; a value starting with EO_PROPERTY_PREFIX needs the
     * effective-value lookup described above.
     */
    public static final String ENABLED_PROPERTY                     = "enabledProperty";

    /**
     * These keys come in enabled/disabled pairs for an exact value, a contained value and a
     * pattern match, while the default-value test below has only an enabled form.
     */
    public static final String ENABLED_VALUE                        = "enabledValue";
    public static final String DISABLED_VALUE                       = "disabledValue";

    public static final String ENABLED_CONTAINS_VALUE               = "enabledContainsValue";
    public static final String DISABLED_CONTAINS_VALUE              = "disabledContainsValue";

    public static final String ENABLED_MATCHES_PATTERN              = "enabledMatchesPattern";
    public static final String DISABLED_MATCHES_PATTERN             = "disabledMatchesPattern";

    public static final String ENABLED_IS_DEFAULT                   = "enabledIsDefault";

    public static final String HIDE                                 = "hide";

    /**
     * Known validation-function codes, each constant holding a lowercase snake_case code. toString
     * returns that code rather than the constant name, so string concatenation and logging show
     * "range", not "RANGE".
     */
    public static enum ValidationFunc
    {
        LIST("list"),
        RANGE("range"),
        LOOKUP("lookup"),
        TABLE_INFO("table_info"),
        CONTAIN("contain"),
        EO_ENABLED("eo_enabled"),
        PROPERTY_ENABLED("property_enabled"),
        PROPERTY_DISPLAYED("property_displayed"),
        CHECK_SAME_CHOICES("check_same_choices"),
        CHECK_NO_CHOICES("check_no_choices"),
        HIDE_IF_TRUE("hide_if_true"),
        SORT_CODE("sort_code"),
        LISTADD_LOGIN("listadd_login"),
        TOTALABLE("totalable"),
        HIDE_LABEL("hide_label"),
        LABEL_FROM_PROPERTY("label_from_property"),
        LAYOUT_NORMAL("layout_normal"),
        LAYOUT_STACK("layout_stack"),
        LAYOUT_TABLE_LIST("layout_table_list"),
        LABEL_REQUIRED_FIELD("label_required_field"),
        DELETE_LAST_ONLY("delete_last_only"),
        RIGHT_JUSTIFIED("right_justified"),
        INLINE("inline"),
        SORT_CHILDREN("sort_children"),
        MULTIBIT_VALUE("multibit_value"),
        INVERTED_VALUE("inverted_value"),
        HIDE_BORDER("hide_border"),
        RELOOKUP("relookup"),
        COPY_IF_TRUE("copy_if_true"),
        DO_NOT_SAVE("do_not_save"),
        SERIALIZE_DELIMITED("serialize_delimited"),
        VALIDATE_LENGTH("validate_length"),
        VALIDATE_RECORD_NUMBER("validate_record_number"),
        VALIDATE_RECORD_NUMBER_ALLOW_WILDCARD("validate_record_number_allow_wildcard"),
        TOGGLE_SHOW_SECTION("toggle_show_section"),
        TOGGLE_SHOW_GROUP("toggle_show_group"),
        AUTO_FILTER("auto_filter"),
        AUTO_HIDE("auto_hide"),
        AUTO_TOUCH("auto_touch"),
        AUTO_TOTAL("auto_total"),
        FILTER_BY_EXACT_MATCH("filter_by_exact_match"),
        SHOW_ONLY_DEFAULT_IF_UNCHECKED("show_only_default_if_unchecked"),
        PREFIX_WITH_CATEGORY("prefix_with_category"),
        INC_DEC_KEYS("inc_dec_keys"),
        LINK_TO_FIELD("link_to_field"),
        REPORT_FIRST_CHAR("report_first_char"),
        REPORT_VALUE("report_value"),
        AUTO_SET_REPORT_VALUE("auto_set_report_value");

        private String code;

        /**
         * Each constant passes its code here, and no other shown code assigns the field.
         */
        private ValidationFunc(String code)
        {
            this.code = code;
        }

        public String getCode()
        {
            return this.code;
        }

        /**
         * Because this returns the code, Enum.valueOf(x.toString()) fails for every constant: each
         * code is lowercase while each name is uppercase, and valueOf needs the name, such as
         * TABLE_INFO, not table_info.
         */
        public String toString()
        {
            return this.code;
        }

        /**
         * Makes an exact, case-sensitive comparison against this constant's code, and a null
         * argument gives false rather than an exception. For example, RANGE.matches("range") is
         * true, while RANGE.matches("RANGE") and RANGE.matches(null) are false.
         */
        public boolean matches(String validationFuncCode)
        {
            if (validationFuncCode != null)
            {
                if (this.code.equals(validationFuncCode))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Three top-level categories; unlike Groups and Sections they carry no display order, and they
     * keep the default toString, which returns the constant name, not the code.
     */
    public static enum Categories
    {
        OPTIONS("options"),
        SETTINGS("settings"),
        PREFERENCES("preferences");

        private String code;

        private Categories(String code)
        {
            this.code = code;
        }

        public String getCode()
        {
            return this.code;
        }
    }

    /**
     * Each group pairs a code with a display order. The first fifteen constants run 0 to 14 in
     * declaration order, and every constant from NEW_RECORDS_TAB on uses 0, so display order alone
     * does not tell those tab groups apart.
     */
    public static enum Groups
    {
        AFFILIATION("affiliation", 0),
        ARTICLE_REACH("article_reach", 1),
        DATA_EXCHANGE("data_exchange", 2),
        DEPARTMENT("department", 3),
        DISTANCE_LEARNING("distance_learning", 4),
        DUE_SLIP("due_slip", 5),
        EDIT("edit", 6),
        HOLDS("holds", 7),
        LOGIN("login", 8),
        PATRON_DISPLAY("patron_display", 9),
        PRINTING("printing", 10),
        SETUP("setup", 11),
        SOUND("sound", 12),
        TABS("tabs", 13),
        WEB_MASTER("web_master", 14),

        NEW_RECORDS_TAB("new_records_tab", 0),
        RAPID_UPDATE_TAB("rapid_update_tab", 0),
        RECEIVE_TAB("receive_tab", 0),
        INVOICE_TAB("invoice_tab", 0),
        APPREV_TAB("apprev_tab", 0),
        SUGGEST_TAB("suggest_tab", 0),
        GLOBAL_UPDATE_TAB("global_update_tab", 0),
        RECORD_DISPLAY_TAB("record_display_tab", 0),
        BIB_DISPLAY_TAB("bib_display_tab", 0),
        TEMPLATES_TAB("templates_tab", 0),
        ON_THE_FLY_TAB("on_the_fly_tab", 0),
        SESSION_STATS_TAB("session_stats_tab", 0),
        CREATE_LISTS_TAB("create_lists_tab", 0),
        CLAIMING_TAB("claiming_tab", 0),
        STATISTICS_TAB("statistics_tab", 0),
        WINDOWS_TAB("windows_tab", 0),
        FUNDS_TAB("funds_tab", 0),
        MULTISELECT_TAB("multiselect_tab", 0),
        WEB_OPTIONS_TAB("web_options_tab", 0),
        LOAD_TAB("load_tab", 0),
        REPORTS_TAB("reports_tab", 0),
        MACROS_TAB("macros_tab", 0),
        EXPORT_REC_TAB("export_rec_tab", 0),
        SEARCH_TAB("search_tab", 0),
        MILPROG_REC_DISP_TAB("milprog_rec_disp_tab", 0),
        NR_TAB("nr_tab", 0),
        PRINT_TEMPLATES_TAB("print_templates_tab", 0),
        EDITOR_TAB("editor_tab", 0),
        EDITOR_COLORS_TAB("editor_colors_tab", 0),
        EDITOR_FONT_TAB("editor_font_tab", 0),
        EDITOR_CHAR_MAP_TAB("editor_char_map", 0);      

        private String code;
        private Integer displayOrder;

        private Groups(String code, Integer displayOrder)
        {
            this.code = code;
            this.displayOrder = displayOrder;
        }

        public String getCode()
        {
            return this.code;
        }

        public Integer getDisplayOrder()
        {
            return this.displayOrder;
        }
    }

    /**
     * Display orders are not unique across this enum. Numbering restarts at 0 at several points
     * (DUE_SLIP_DELIVERY_METHODS, CIRCULATION_DESK_TABS, GENERAL_PRINTING, OPTIONS_FOR_ORDER_VIEW,
     * COLOR_FOR_MARC_TAG), and ALERTS and the constant after it carry -1. Sorting every constant
     * by display order alone would therefore interleave sections from different runs.
     */
    public static enum Sections
    {
        CONNECTING("connecting", 0),
        PAGED_REQUESTS("paged_requests", 1),
        CHECKIN("checkin", 2),
        STATISTICS("statistics", 3),
        DUE_SLIP_DELIVERY_METHODS("due_slip_delivery_methods", 0),
        MESSAGES("messages", 1),
        DUE_SLIP_LAYOUT("due_slip_layout", 2),
        CIRCULATION_DESK_TABS("circulation_desk_tabs", 0),
        SERIALS_TABS("serials_tabs", 1),
        GENERAL_PRINTING("general_printing", 0),
        STANDARD_PRINTING("standard_printing", 1),
        RECEIPT_PRINTING("receipt_printing", 2),
        LABEL_PRINTING("label_printing", 3),
        FORM_PRINTING("form_printing", 4),
        DIRECT_TEXT_PRINTING("direct_text_printing", 5),
        ALERTS("alerts", -1),
        SIERRA_ACCESS_METHOD("sierra_access_method", -1),

        OPTIONS_FOR_ORDER_VIEW("options_for_order_view", 0),
        OPTIONS_FOR_NEW_PROGRAM_RECORDS("options_for_new_program_records", 1),
        OPTIONS_FOR_NEW_ITEM_RECORDS("options_for_new_item_records", 2),
        OPTIONS_FOR_NEW_HOLDINGS_RECORDS("options_for_new_holdings_records", 3),
        OPTIONS_FOR_NEW_ORDER_RECORDS("options_for_new_order_records", 4),
        NEW_RECORD_TEMPLATES("new_record_templates", 5),
        RECORDS_TO_ATTACH_TO_NEW_BIBLIOGRAPHIC_RECORDS("records_to_attach_to_new_bibliographic_records", 6),
        OPTIONS_FOR_RAPID_UPDATE("options_for_rapid_update", 6),
        OPTIONS_FOR_RECEIVE("options_for_receive", 7),
        OPTIONS_FOR_NEW_INVOICES("options_for_new_invoices", 8),
        RDATE_AND_ODATE_OPTIONS("rdate_and_odate_options", 9),
        ACCEPTREJECT_DEFAULT_TAB_OPTION("acceptreject_default_tab_option", 10),
        OPTIONS_FOR_GLOBAL_UPDATE("options_for_global_update", 11),
        OPTIONS_FOR_BIB_VIEW("options_for_bib_view", 12),
        BRIEF_DISPLAY("brief_display", 13),
        SUMMARY_VIEW("summary_view", 14),
        BROWSE_OPTIONS("browse_options", 15),
        NEW_FLY_RECORD_TEMPLATES("new_fly_record_templates", 16),
        OPTION_FOR_VIEWING_SESSION_STATISTICS("option_for_viewing_session_statistics", 17),
        OPTIONS_FOR_CREATE_LISTS_SEARCHING("options_for_create_lists_searching", 18),
        OPTIONS_FOR_CLAIMING("options_for_claiming", 19),
        OPTIONS_FOR_BINDING("options_for_binding", 20),
        PRINT_SETTINGS("print_settings", 21),
        REPORT_SETTINGS("report_settings", 22),
        APPLICATION_SETTINGS("application_settings", 23),
        EXPORT_SETTINGS("export_settings", 24),
        ACCUMULATION_PROCESS_LICENSING("accumulation_process_licensing", 25),
        WINDOW_MODE("window_mode", 26),
        OPTIONS_FOR_FUND_ADJUSTMENT("options_for_fund_adjustment", 27),
        OPTIONS_FOR_FISCAL_CLOSE("options_for_fiscal_close", 28),
        OPTIONS_FOR_FUND_ACTIVITY_REPORT("options_for_fund_activity_report", 29),
        FILE_SETTINGS("file_settings", 30),
        HEADINGS_REPORTS("headings_reports", 31),

        NO_MODIFIER("no_modifier", 32),
        ALT("alt", 33),
        CTRL("ctrl", 34),
        SHIFT("shift", 35),

        EXPORT_RECORD_OPTIONS("export_record_options", 36),
        SEARCH_DEFAULT("search_default", 37),
        CHOOSE_SOUNDS("choose_sounds", 38),
        IMPORT_SOUNDS("import_sounds", 39),

        LOOK_AND_FEEL("look_and_feel", 40),
        COLOR_FOR_MARC_TAG("color_for_marc_tag", 0),
        COLOR_FOR_MARC_IND("color_for_marc_ind", 1),
        COLOR_FOR_SUBFIELD("color_for_subfield", 2),
        COLOR_FOR_HYPERLINK("color_for_hyperlink", 3),
        COLOR_FOR_SYSTEM("color_for_system", 4),
        COLOR_FOR_Z39("color_for_z39", 5),
        COLOR_FOR_INVALID("color_for_invalid", 6),
        COLOR_FOR_EDITABLE("color_for_editable", 7); 

        private String code;
        private Integer displayOrder;

        private Sections(String code, Integer displayOrder)
        {
            this.code = code;
            this.displayOrder = displayOrder;
        }

        public String getCode()
        {
            return this.code;
        }

        public Integer getDisplayOrder()
        {
            return this.displayOrder;
        }
    }

    /**
     * Protected fields with no setters, so a subclass or same-package code must assign them; until
     * then each is null, except names.
     */
    protected Integer id;
    protected String code;
    /**
     * Starts as an empty HashMap, so getNames returns a non-null map unless the field is
     * reassigned. The getter hands back this same map, not a copy, so changes a caller makes to it
     * show up in this object.
     */
    protected Map<String, String> names = new HashMap<String, String>();
    protected Integer displayOrder;
    protected String defaultValue;
    /**
     * Kept as a raw code string; ValidationFunc.matches compares such a string against one
     * constant's code.
     */
    protected String validationFunc;
    protected String validationArgs;
    protected OptionType type             = null;
    protected OptionGroup category        = null;
    protected OptionGroup group           = null;
    protected OptionGroup section         = null;

    public Integer getId()
    {
        return this.id;
    }

    public String getCode()
    {
        return this.code;
    }

    public Map<String, String> getNames()
    {
        return this.names;
    }

    public Integer getDisplayOrder()
    {
        return this.displayOrder;
    }

    public String getDefaultValue()
    {
        return this.defaultValue;
    }

    public String getValidationFunc()
    {
        return this.validationFunc;
    }

    public String getValidationArgs()
    {
        return this.validationArgs;
    }

    public OptionType getType()
    {
        return this.type;
    }

    public OptionGroup getCategory()
    {
        return this.category;
    }

    public OptionGroup getGroup()
    {
        return this.group;
    }

    public OptionGroup getSection()
    {
        return this.section;
    }

    /**
     * Output is the class name, " {", then lines for id and code only, for example
     * "com.taltalix.iiienv.DesktopOptionBase {\n id = 5\n code = x}"; the other fields are left
     * out. id must be set before calling, because toString() is invoked on it directly, whereas a
     * null code is appended as the text null.
     */
    public String toString()
    {
        // 1000 is only the builder's initial capacity; it grows if the output runs longer.
        StringBuilder buffer = new StringBuilder(1000);
        buffer.append(this.getClass().getName());
        buffer.append(" {\n");
        buffer.append(" id = ");
        buffer.append(this.id.toString());
        buffer.append("\n");
        buffer.append(" code = ");
        buffer.append(this.code);
        buffer.append("}");

        return buffer.toString();
    }
}
