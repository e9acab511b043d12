/*
 * Defines the fixed set of PROGCAL message keys as static instances. Each instance pairs a key
 * code with the PROGCAL category and a default text. Every constant is built through the private
 * constructor, which fixes the application to PROGCAL and marks the key non-customizable before
 * passing everything to AbstractMessageKeyConstant. Many keys also expose their code as a separate
 * String constant, so other code can name the key by a compile-time constant. The public
 * no-argument constructor creates an instance outside this fixed set.
 */
package com.taltalix.suite.apps.progcal;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * This class specifies all global message keys for PROGCAL.
 * 
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

    /**
     * Makes querying application constant from {@link ApplicationConstant} easier.
     */
    private static final ApplicationConstant app = ApplicationConstant.PROGCAL;

    /**
     * Used only as a place holder to make querying application constant from {@link ApplicationConstant} easy.
     */
    public MessageKeyConstant() {
        // Delegates with an empty code, an empty default value and a null category, so the
        // resulting instance carries no category. It still belongs to PROGCAL because the private
        // constructor always supplies the static app field.
        this("", null, "");
    }

    /**
     * Creates a MessageKeyConstant instance.
     * 
     * @param code
     *            The code of the value represents a new MessageKeyConstant instance.
     * @param category
     *            The category of the message key
     * @param defaultValue
     *            The default value of the key
     */
    private MessageKeyConstant(final String code, final CategoryConstant category, final String defaultValue) {
        // Every key gets Customizable.C_NO here, so no constant below can be customizable without
        // changing this call. Static fields initialize in textual order and app is declared above
        // the constants, so app already holds PROGCAL when each constant is built. If app were
        // moved below them, every constant would receive null.
        super(app, code, category, Customizable.C_NO, defaultValue);
    }

    /**
     * The registration status keys come in two sets: full sentences (REG_STATUS_*) and short
     * labels (REG_STATUS_SHORT_*). All eight full-sentence keys have a short counterpart. The
     * short set adds SPECIALREG and MEDIATEDREG, which have no full-sentence form.
     */
    public static final MessageKeyConstant REG_STATUS_NOREG = new MessageKeyConstant("registration_status_noreg",
            CategoryConstant.PROGCAL, "There is no registration required for this program.");

    public static final MessageKeyConstant REG_STATUS_CANCELLED = new MessageKeyConstant(
            "registration_status_cancelled", CategoryConstant.PROGCAL, "This program has been cancelled.");

    public static final MessageKeyConstant REG_STATUS_INACTIVE = new MessageKeyConstant("registration_status_inactive",
            CategoryConstant.PROGCAL, "This program is inactive.");

    public static final MessageKeyConstant REG_STATUS_REGCLOSED = new MessageKeyConstant(
            "registration_status_regclosed", CategoryConstant.PROGCAL, "Registration is closed.");

    public static final MessageKeyConstant REG_STATUS_REGPENDING = new MessageKeyConstant(
            "registration_status_regpending", CategoryConstant.PROGCAL, "This program is pending.");

    /**
     * Unlike the other full-sentence keys, the defaults of WAITLIST and REGISTER are worded as the
     * user's request rather than as a description of the program's state.
     */
    public static final MessageKeyConstant REG_STATUS_WAITLIST = new MessageKeyConstant("registration_status_waitlist",
            CategoryConstant.PROGCAL, "Please place me on the wait list for this program.");

    public static final MessageKeyConstant REG_STATUS_REGISTER = new MessageKeyConstant(
            "registration_status_register", CategoryConstant.PROGCAL, "Please register me for this program.");

    public static final MessageKeyConstant REG_STATUS_SECTIONFULL = new MessageKeyConstant(
            "registration_status_sectionfull", CategoryConstant.PROGCAL, "This program is full.");

    /**
     * The default holds the token $remainingRegCnt rather than a number. The waitlist and pending
     * short keys below use the same $-token style with $waitlistCnt and $regOpenDate, so the count
     * or date is not part of the stored text.
     */
    public static final MessageKeyConstant REG_STATUS_SHORT_REGISTER = new MessageKeyConstant(
            "registration_status_short_register", CategoryConstant.PROGCAL, "$remainingRegCnt Seats Remaining");

    public static final MessageKeyConstant REG_STATUS_SHORT_WAITLIST = new MessageKeyConstant(
            "registration_status_short_waitlist", CategoryConstant.PROGCAL, "$waitlistCnt on Waitlist");

    public static final MessageKeyConstant REG_STATUS_SHORT_REGPENDING = new MessageKeyConstant(
            "registration_status_short_regpending", CategoryConstant.PROGCAL, "Registration Opens $regOpenDate");

    public static final MessageKeyConstant REG_STATUS_SHORT_REGCLOSED = new MessageKeyConstant(
            "registration_status_short_regclosed", CategoryConstant.PROGCAL, "Closed");

    public static final MessageKeyConstant REG_STATUS_SHORT_INACTIVE = new MessageKeyConstant(
            "registration_status_short_inactive", CategoryConstant.PROGCAL, "Inactive");

    public static final MessageKeyConstant REG_STATUS_SHORT_CANCELLED = new MessageKeyConstant(
            "registration_status_short_cancelled", CategoryConstant.PROGCAL, "Cancelled");

    public static final MessageKeyConstant REG_STATUS_SHORT_NOREG = new MessageKeyConstant(
            "registration_status_short_noreg", CategoryConstant.PROGCAL, "No registration required");

    public static final MessageKeyConstant REG_STATUS_SHORT_SECTIONFULL = new MessageKeyConstant(
            "registration_status_short_sectionfull", CategoryConstant.PROGCAL, "Program Full");

    /**
     * SPECIALREG and MEDIATEDREG exist only in the short form; no full-sentence key above shares
     * their code suffix.
     */
    public static final MessageKeyConstant REG_STATUS_SHORT_SPECIALREG = new MessageKeyConstant(
            "registration_status_short_specialreg", CategoryConstant.PROGCAL, "See Note for Registration Info");

    public static final MessageKeyConstant REG_STATUS_SHORT_MEDIATEDREG = new MessageKeyConstant(
            "registration_status_short_mediatedreg", CategoryConstant.PROGCAL,
            "Please Contact the library to Register");

    /**
     * Holds the same literal that is passed to the PANELEXCEPTION constructor below. Code that
     * needs only the key string, or a compile-time constant, can use it without the
     * MessageKeyConstant object, which is not a constant expression. The other *_CODE strings in
     * this class follow the same pattern.
     */
    public static final String PANELEXCEPTION_CODE = "panelException";

    public static final MessageKeyConstant PANELEXCEPTION = new MessageKeyConstant(PANELEXCEPTION_CODE,
            CategoryConstant.PROGCAL, "The application is unable to display this event.");

    public static final String PROGS_FOR_CODE = "progs_for";

    public static final MessageKeyConstant PROGS_FOR = new MessageKeyConstant(PROGS_FOR_CODE,
            CategoryConstant.PROGCAL, "Programs For");

    /**
     * SEE_LIST_VIEW and SEE_GRID_VIEW have no separate code constant, so their codes appear only
     * inside these constructor calls.
     */
    public static final MessageKeyConstant SEE_LIST_VIEW = new MessageKeyConstant("see_list_view",
            CategoryConstant.PROGCAL, "See List View");

    public static final MessageKeyConstant SEE_GRID_VIEW = new MessageKeyConstant("see_grid_view",
            CategoryConstant.PROGCAL, "See Grid View");

    public static final String VIEW_ALL_PROGS_CODE = "view_all_progs";

    public static final MessageKeyConstant VIEW_ALL_PROGS = new MessageKeyConstant(VIEW_ALL_PROGS_CODE,
            CategoryConstant.PROGCAL, "View all programs for this day");

    public static final String CLOSE_SLIDER_CODE = "close_slider";

    /**
     * The defaults of CLOSE_SLIDER and CLOSE_MONTH_PICKER differ only in case ("CLOSE" versus
     * "close"). Keeping two separate keys lets each control keep its own text.
     */
    public static final MessageKeyConstant CLOSE_SLIDER = new MessageKeyConstant(CLOSE_SLIDER_CODE,
            CategoryConstant.PROGCAL, "CLOSE");

    public static final String CLOSE_MONTH_PICKER_CODE = "close_month_picker";

    public static final MessageKeyConstant CLOSE_MONTH_PICKER = new MessageKeyConstant(CLOSE_MONTH_PICKER_CODE,
            CategoryConstant.PROGCAL, "close");

    public static final MessageKeyConstant LOGGED_IN_AS = new MessageKeyConstant("logged_in_as",
            CategoryConstant.PROGCAL, "You are logged in as");

    public static final String ALL_CODE = "all";

    /**
     * The code and the default text are both "all"; ALL_CODE names the code, not the text.
     */
    public static final MessageKeyConstant ALL = new MessageKeyConstant(ALL_CODE, CategoryConstant.PROGCAL, "all");

    public static final MessageKeyConstant LIMIT_LOC = new MessageKeyConstant("limit_loc", CategoryConstant.PROGCAL,
            "Limit By Location");

    public static final MessageKeyConstant LIMIT_ALL_LIBS = new MessageKeyConstant("limit_all_libs",
            CategoryConstant.PROGCAL, "View All Libraries");

    public static final String LIMIT_PROG_TYPE_CODE = "limit_prog_type";

    public static final MessageKeyConstant LIMIT_PROG_TYPE = new MessageKeyConstant(LIMIT_PROG_TYPE_CODE,
            CategoryConstant.PROGCAL, "Limit to Type");

    /**
     * LIMIT_PROG_SRCH is followed by two keys whose defaults name two search scopes: the entire
     * catalog and programs only.
     */
    public static final MessageKeyConstant LIMIT_PROG_SRCH = new MessageKeyConstant("limit_prog_srch",
            CategoryConstant.PROGCAL, "Program Search");

    public static final MessageKeyConstant LIMIT_PROG_SRCH_CAT = new MessageKeyConstant("limit_prog_srch_cat",
            CategoryConstant.PROGCAL, "Entire Catalog");

    public static final MessageKeyConstant LIMIT_PROG_SRCH_PROG = new MessageKeyConstant("limit_prog_srch_prog",
            CategoryConstant.PROGCAL, "Programs Only");

    /**
     * Each LABEL_* default already includes its trailing colon, so code that places these labels
     * does not need to add one.
     */
    public static final String LABEL_DESC_CODE = "label_desc";

    public static final MessageKeyConstant LABEL_DESC = new MessageKeyConstant(LABEL_DESC_CODE,
            CategoryConstant.PROGCAL, "Description:");

    public static final String LABEL_DATE_CODE = "label_date";

    public static final MessageKeyConstant LABEL_DATE = new MessageKeyConstant(LABEL_DATE_CODE,
            CategoryConstant.PROGCAL, "Date:");

    public static final String LABEL_TIME_CODE = "label_time";

    public static final MessageKeyConstant LABEL_TIME = new MessageKeyConstant(LABEL_TIME_CODE,
            CategoryConstant.PROGCAL, "Time:");

    public static final String LABEL_LOC_CODE = "label_loc";

    public static final MessageKeyConstant LABEL_LOC = new MessageKeyConstant(LABEL_LOC_CODE, CategoryConstant.PROGCAL,
            "Location:");

    public static final String LABEL_PROG_TYPE_CODE = "label_prog_type";

    public static final MessageKeyConstant LABEL_PROG_TYPE = new MessageKeyConstant(LABEL_PROG_TYPE_CODE,
            CategoryConstant.PROGCAL, "Program Type:");

    public static final String LABEL_SERIES_CODE = "label_series";

    public static final MessageKeyConstant LABEL_SERIES = new MessageKeyConstant(LABEL_SERIES_CODE,
            CategoryConstant.PROGCAL, "Series:");

    public static final String LABEL_PUB_NOTE_CODE = "label_pub_note";

    public static final MessageKeyConstant LABEL_PUB_NOTE = new MessageKeyConstant(LABEL_PUB_NOTE_CODE,
            CategoryConstant.PROGCAL, "Public Note:");

    /**
     * The defaults of TT_GRID and TT_LIST match SEE_GRID_VIEW and SEE_LIST_VIEW without the word
     * "See". They are still separate keys with their own codes, so changing one text leaves the
     * other unchanged.
     */
    public static final MessageKeyConstant TT_GRID = new MessageKeyConstant("tt_grid", CategoryConstant.PROGCAL,
            "Grid View");

    public static final MessageKeyConstant TT_LIST = new MessageKeyConstant("tt_list", CategoryConstant.PROGCAL,
            "List View");

    public static final String TT_NAV_CODE = "tt_nav";

    public static final MessageKeyConstant TT_NAV = new MessageKeyConstant(TT_NAV_CODE, CategoryConstant.PROGCAL,
            "Click for Navigation List");

    public static final String TT_HCAL_CODE = "tt_hcal";

    public static final MessageKeyConstant TT_HCAL = new MessageKeyConstant(TT_HCAL_CODE, CategoryConstant.PROGCAL,
            "hCalendar Encoded");

    public static final String TT_PRINT_CODE = "tt_print";

    public static final MessageKeyConstant TT_PRINT = new MessageKeyConstant(TT_PRINT_CODE, CategoryConstant.PROGCAL,
            "Print");

    public static final String TT_NEXT_CODE = "tt_next";

    public static final MessageKeyConstant TT_NEXT = new MessageKeyConstant(TT_NEXT_CODE, CategoryConstant.PROGCAL,
            "Next Month");

    public static final String TT_PREV_CODE = "tt_prev";

    public static final MessageKeyConstant TT_PREV = new MessageKeyConstant(TT_PREV_CODE, CategoryConstant.PROGCAL,
            "Previous Month");

    public static final MessageKeyConstant TT_OPTIONS = new MessageKeyConstant("tt_options", CategoryConstant.PROGCAL,
            "Click for more options");

    /**
     * The default ends with a space, so anything appended directly after it stays separated from
     * "for".
     */
    public static final MessageKeyConstant ROOMS_BOOKED_FOR = new MessageKeyConstant("rooms_booked_for",
            CategoryConstant.PROGCAL, "Rooms booked for ");

    public static final String LIMIT_ROOM_TYPE_CODE = "limit_room_type";

    public static final MessageKeyConstant LIMIT_ROOM_TYPE = new MessageKeyConstant(LIMIT_ROOM_TYPE_CODE,
            CategoryConstant.PROGCAL, "Limit By Room");

    /**
     * The code is "print_page", not a name derived from the constant, so lookups by code must use
     * PRINT_THIS_PAGE_CODE.
     */
    public static final String PRINT_THIS_PAGE_CODE = "print_page";

    public static final MessageKeyConstant PRINT_THIS_PAGE = new MessageKeyConstant(PRINT_THIS_PAGE_CODE,
            CategoryConstant.PROGCAL, "Print this Page");

    public static final MessageKeyConstant NOMESSAGE = new MessageKeyConstant("nomessage", CategoryConstant.PROGCAL, "");

    /**
     * The code is plural ("events_for_program") and pairs with NUM_EVENT_FOR_PROG below, whose
     * code and default use the singular. Both defaults start with the $cnt token, and unlike
     * ROOMS_BOOKED_FOR neither ends with a space.
     */
    public static final MessageKeyConstant NUM_EVENTS_FOR_PROG = new MessageKeyConstant("events_for_program",
            CategoryConstant.PROGCAL, "$cnt events for");

    public static final MessageKeyConstant NUM_EVENT_FOR_PROG = new MessageKeyConstant("event_for_program",
            CategoryConstant.PROGCAL, "$cnt event for");

    public static final MessageKeyConstant BACK_TO_DAY_VIEW = new MessageKeyConstant("back_to_day_view",
            CategoryConstant.PROGCAL, "Back to Day View");

}
