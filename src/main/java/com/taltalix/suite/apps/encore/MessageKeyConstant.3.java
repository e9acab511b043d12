package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Class representing an enumeration of string constants used to represent
 * message keys in Encore project.
 */
public class MessageKeyConstant extends
        AbstractMessageKeyConstant {

    /**
     * This entry has no companion _CODE constant, so code that needs its key as a plain string
     * must repeat the literal "errorReason3mDetailedGeneral" and keep both in step. Its text
     * starts in lower case ("of the following error:"), so it continues a sentence begun outside
     * this entry.
     */
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_GENERAL = new MessageKeyConstant(
            "errorReason3mDetailedGeneral", CategoryConstant.GENERAL,
            Customizable.C_YES, "of the following error: $details");

    /**
     * The _CODE strings are compile-time constants, so the compiler copies their values into every
     * class that reads them. After changing a value, recompile those classes too, or they keep
     * using the old key.
     */
    public static final String ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED_CODE = "errorReason3mDetailedAuthenticationFailed";
    /**
     * Like the other ERROR_REASON_3M_DETAILED entries, the text starts in lower case and ends with
     * the $details token. A customized text should keep $details so the supplied detail still has
     * a place.
     */
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "authentication failed: $details");

    public static final String ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND_CODE = "errorReason3mDetailedItemNotFound";
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "the eBook could not be found in cloudLibrary: $details");

    public static final String ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE_CODE = "errorReason3mDetailedItemNotAvailable";
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "the eBook was not available: $details");

    /**
     * The default text holds an HTML <br /> tag and a quoted $title token. When customizing, keep
     * the tag well formed and keep $title so the title still appears.
     */
    public static final String CANCEL_HOLD_CONFIRMATION_CODE = "cancelHoldConfirmation";
    public static final MessageKeyConstant CANCEL_HOLD_CONFIRMATION = new MessageKeyConstant(
            CANCEL_HOLD_CONFIRMATION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Cancel the hold for:<br /> '$title'?");

    /**
     * The text keeps the $title token inside quotes, the same as CANCEL_HOLD_CONFIRMATION.
     */
    public static final String CHECK_IN_CONFIRMATION_CODE = "checkInConfirmation";
    public static final MessageKeyConstant CHECK_IN_CONFIRMATION = new MessageKeyConstant(
            CHECK_IN_CONFIRMATION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Are you sure you want to check in '$title'?");

    /**
     * Hours and hour are separate keys because the text holds no number. The count is written
     * before it, and the plural key fits 3 ("3 hours left") while the singular key fits 1 ("1 hour
     * left"). Keys in this group mix snake_case ("checkout_hours_left") and camelCase
     * ("checkoutDaysLeft"). The string value is the key, so leave each spelling as it is.
     */
    public static final String CHECKOUT_HOURS_LEFT_CODE = "checkout_hours_left";
    public static final MessageKeyConstant CHECKOUT_HOURS_LEFT = new MessageKeyConstant(
            CHECKOUT_HOURS_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "hours left");


    public static final String CHECKOUT_HOUR_LEFT_CODE = "checkout_hour_left";
    public static final MessageKeyConstant CHECKOUT_HOUR_LEFT = new MessageKeyConstant(
            CHECKOUT_HOUR_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "hour left");

    /**
     * Same singular/plural split as hours, for example "45 minutes left" and "1 minute left".
     */
    public static final String CHECKOUT_MINUTES_LEFT_CODE = "checkout_minutes_left";
    public static final MessageKeyConstant CHECKOUT_MINUTES_LEFT = new MessageKeyConstant(
            CHECKOUT_MINUTES_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "minutes left");

    public static final String CHECKOUT_MINUTE_LEFT_CODE = "checkout_minute_left";
    public static final MessageKeyConstant CHECKOUT_MINUTE_LEFT = new MessageKeyConstant(
            CHECKOUT_MINUTE_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "minute left");

    /**
     * Same singular/plural split, with camelCase keys.
     */
    public static final String CHECKOUT_DAYS_LEFT_CODE = "checkoutDaysLeft";
    public static final MessageKeyConstant CHECKOUT_DAYS_LEFT = new MessageKeyConstant(
            CHECKOUT_DAYS_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "days left");

    public static final String CHECKOUT_DAY_LEFT_CODE = "checkoutDayLeft";
    public static final MessageKeyConstant CHECKOUT_DAY_LEFT = new MessageKeyConstant(
            CHECKOUT_DAY_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "day left");

    /**
     * The text ends with "at" and has no placeholder, so a time is expected to follow it from
     * outside this entry.
     */
    public static final String CHECKOUT_DUE_TODAY_CODE = "checkoutDueToday";
    public static final MessageKeyConstant CHECKOUT_DUE_TODAY = new MessageKeyConstant(
            CHECKOUT_DUE_TODAY_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Due today at");

    /**
     * Same shape as CHECKOUT_DUE_TODAY, but its key is snake_case while that one is camelCase.
     */
    public static final String CHECKOUT_DUE_TOMORROW_CODE = "checkout_due_tomorrow";
    public static final MessageKeyConstant CHECKOUT_DUE_TOMORROW = new MessageKeyConstant(
            CHECKOUT_DUE_TOMORROW_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Due tomorrow at");

    /**
     * The text has no placeholder, so the expiry date follows it from outside this entry.
     */
    public static final String LOAN_EXPIRES_ON_CODE = "loan_expires_on";
    public static final MessageKeyConstant LOAN_EXPIRES_ON = new MessageKeyConstant(
            LOAN_EXPIRES_ON_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Loan expires on");

    /**
     * The $position token takes the queue position, for example 4 gives "Position 4 in holds
     * queue".
     */
    public static final String HOLD_QUEUE_POSITION_CODE = "holdQueuePosition";
    public static final MessageKeyConstant HOLD_QUEUE_POSITION = new MessageKeyConstant(
            HOLD_QUEUE_POSITION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Position $position in holds queue");

    /**
     * These entries are deprecated, but their codes and instances are still defined and still
     * built when the class loads. Removing them breaks any code that still refers to them.
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_IN_CODE = "holdAvailableIn";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_IN = new MessageKeyConstant(
            HOLD_AVAILABLE_IN_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available in $numOfDays days");
    /**
     * Singular partner of HOLD_AVAILABLE_IN. The text still has the $numOfDays token, so a count
     * of 1 gives "Available in 1 day".
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_IN_SINGULAR_CODE = "holdAvailableInSingular";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_IN_SINGULAR = new MessageKeyConstant(
            HOLD_AVAILABLE_IN_SINGULAR_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available in $numOfDays day");
    /**
     * The text ends with "at", so a time follows it from outside this entry.
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_TODAY_CODE = "holdAvailableToday";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_TODAY = new MessageKeyConstant(
            HOLD_AVAILABLE_TODAY_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available today at");

    /**
     * Several keys here are bare common words ("search", "for", "of", "show", "open", "closed",
     * "enable", "disable"). Check a new key string against the existing ones so no two entries
     * share it.
     */
    public static final String SEARCH_CODE = "search";
    public static final MessageKeyConstant SEARCH = new MessageKeyConstant(
            SEARCH_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Search");

    public static final String SEARCHENCORE_CODE = "searchEncore";
    public static final MessageKeyConstant SEARCHENCORE = new MessageKeyConstant(
            SEARCHENCORE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Encore");

    public static final String SEARCHEDFOR_CODE = "searchedFor";
    public static final MessageKeyConstant SEARCHEDFOR = new MessageKeyConstant(
            SEARCHEDFOR_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Searched:");

    public static final String SEARCHARTICLES_CODE = "searchArticles";
    public static final MessageKeyConstant SEARCHARTICLES = new MessageKeyConstant(
            SEARCHARTICLES_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Articles");

    public static final String SEARCHCATALOG_CODE = "searchCatalog";
    public static final MessageKeyConstant SEARCHCATALOG = new MessageKeyConstant(
            SEARCHCATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Catalog");

    public static final String SEARCH_INTERFILED_CODE = "searchInterfiled";
    /**
     * The key says "searchInterfiled" while the default text says "Search CatalogPlus". The key
     * string, not the text, identifies the entry, so the wording can change without touching the
     * key.
     */
    public static final MessageKeyConstant SEARCH_INTERFILED = new MessageKeyConstant(
            SEARCH_INTERFILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search CatalogPlus");

    public static final String SEARCH_HARVESTED_CODE = "searchHarvested";
    public static final MessageKeyConstant SEARCH_HARVESTED = new MessageKeyConstant(
            SEARCH_HARVESTED_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Images");

    /**
     * FOR and OF each hold one word and no placeholder, so the words around them come from outside
     * these entries.
     */
    public static final String FOR_CODE = "for";
    public static final MessageKeyConstant FOR = new MessageKeyConstant(FOR_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES, "for");

    public static final String OF_CODE = "of";
    public static final MessageKeyConstant OF = new MessageKeyConstant(OF_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES, "of");

    public static final String USELIBRARYCATALOG_CODE = "useLibraryCatalog";
    public static final MessageKeyConstant USELIBRARYCATALOG = new MessageKeyConstant(
            USELIBRARYCATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "You can also try searching the library catalog:");

    public static final String XRECORDTEXT_CODE = "xrecordText";
    /**
     * The key "xrecordText" differs from GO_TO_THIS; both default texts begin "Go to this", but
     * they are separate entries and can be customized apart.
     */
    public static final MessageKeyConstant XRECORDTEXT = new MessageKeyConstant(
            XRECORDTEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Go to this document");

    public static final String GO_TO_THIS_CODE = "goToThis";
    public static final MessageKeyConstant GO_TO_THIS = new MessageKeyConstant(
            GO_TO_THIS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Go to this");

    public static final String EXTERNAL_LINK_CODE = "externalLink";
    public static final MessageKeyConstant EXTERNAL_LINK = new MessageKeyConstant(
            EXTERNAL_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "External link");

    public static final String MEDIAFILE_CODE = "mediaFile";
    public static final MessageKeyConstant MEDIAFILE = new MessageKeyConstant(
            MEDIAFILE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "media file");

    public static final String EXTERNAL_LINK_LABEL_CODE = "external_link_label";
    public static final MessageKeyConstant EXTERNAL_LINK_LABEL = new MessageKeyConstant(
            EXTERNAL_LINK_LABEL_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "URL:");

    // connectTo856
    public static final String CONNECTTO856_CODE = "connectTo856";
    /**
     * The text "Connect to" has no object, so whatever it connects to follows it from outside this
     * entry.
     */
    public static final MessageKeyConstant CONNECTTO856 = new MessageKeyConstant(
            CONNECTTO856_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Connect to");

    // Your Results string
    public static final String YOURRESULTS_CODE = "yourResults";
    public static final MessageKeyConstant YOURRESULTS = new MessageKeyConstant(
            YOURRESULTS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Your results:");

    public static final String OTHERSOURCES_CODE = "otherSources";
    /**
     * From here on, entries use the INNREACH category instead of GENERAL. Each entry's category is
     * fixed by its constructor argument, not by where it sits in the file.
     */
    public static final MessageKeyConstant OTHERSOURCES = new MessageKeyConstant(
            OTHERSOURCES_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "Other Sources:");

    public static final String SHOW_CODE = "show";
    public static final MessageKeyConstant SHOW = new MessageKeyConstant(SHOW_CODE,
            CategoryConstant.INNREACH, Customizable.C_YES, "Show");

    public static final String SHOWRESULTS_CODE = "showResults";
    public static final MessageKeyConstant SHOWRESULTS = new MessageKeyConstant(
            SHOWRESULTS_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "Show Results");

    public static final String IR_RESULTS_CODE = "ir_results";
    /**
     * The text "results" is a lower-case fragment; the count and surrounding words come from
     * outside this entry.
     */
    public static final MessageKeyConstant IR_RESULTS = new MessageKeyConstant(
            IR_RESULTS_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "results");

    public static final String IR_INSTITUTION_PROMPT_CODE = "ir_institution_prompt";
    public static final MessageKeyConstant IR_INSTITUTION_PROMPT = new MessageKeyConstant(
            IR_INSTITUTION_PROMPT_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "With which library are you affiliated?");

    public static final String LOGIN_CODE = "login";
    /**
     * The LOGIN-category entries start here.
     */
    public static final MessageKeyConstant LOGIN = new MessageKeyConstant(LOGIN_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Login");

    public static final String LOGIN_ALT_TEXT_CODE = "login_alt_text";
    public static final MessageKeyConstant LOGIN_ALT_TEXT = new MessageKeyConstant(
            LOGIN_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are not signed in. Select to sign in.");

    /**
     * The field is LOGOUT but the key is "main_logout". Look entries up by the string value, not
     * by a name built from the field.
     */
    public static final String LOGOUT_CODE = "main_logout";
    public static final MessageKeyConstant LOGOUT = new MessageKeyConstant(LOGOUT_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Logout");

    /**
     * As with LOGOUT, the key carries the "main_" prefix that the field name lacks.
     */
    public static final String LOGOUT_ALT_TEXT_CODE = "main_logout_alt_text";
    public static final MessageKeyConstant LOGOUT_ALT_TEXT = new MessageKeyConstant(
            LOGOUT_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are currently signed in. Select to sign out.");

    public static final String NOTLOGGEDIN_CODE = "notLoggedIn";
    public static final MessageKeyConstant NOTLOGGEDIN = new MessageKeyConstant(
            NOTLOGGEDIN_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are not logged in");

    public static final String MYACCOUNT_CODE = "myAccount";
    public static final MessageKeyConstant MYACCOUNT = new MessageKeyConstant(
            MYACCOUNT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "My Account");

    public static final String ALERT_ALT_TEXT_CODE = "alert_alt_text";
    public static final MessageKeyConstant ALERT_ALT_TEXT = new MessageKeyConstant(
            ALERT_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "Alert");

    public static final String ALERTS_CODE = "alerts";
    public static final MessageKeyConstant ALERTS = new MessageKeyConstant(ALERTS_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Alerts:");

    public static final String WELCOME_CODE = "welcome";
    public static final MessageKeyConstant WELCOME = new MessageKeyConstant(WELCOME_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Welcome,");

    public static final String SHOWMORE_CODE = "showMore";
    /**
     * The parentheses are part of the default text "(more)", so a customized text must supply its
     * own if it wants them.
     */
    public static final MessageKeyConstant SHOWMORE = new MessageKeyConstant(
            SHOWMORE_CODE, CategoryConstant.LOGIN, Customizable.C_YES, "(more)");

    public static final String PATRONDISABLED_CODE = "patronDisabled";
    public static final MessageKeyConstant PATRONDISABLED = new MessageKeyConstant(
            PATRONDISABLED_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "Sorry, the information you submitted was invalid. One moment please");

    public static final String REGISTERFORPROGRAM_CODE = "registerForProgram";
    /**
     * The PROGRAMRECORD-category entries start here.
     */
    public static final MessageKeyConstant REGISTERFORPROGRAM = new MessageKeyConstant(
            REGISTERFORPROGRAM_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Register");

    public static final String VIEWMOREPROGRAMS_CODE = "viewMorePrograms";
    public static final MessageKeyConstant VIEWMOREPROGRAMS = new MessageKeyConstant(
            VIEWMOREPROGRAMS_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "View more events!");

    public static final String LIBRARYEVENTS_CODE = "libraryEvents";
    public static final MessageKeyConstant LIBRARYEVENTS = new MessageKeyConstant(
            LIBRARYEVENTS_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Library Events");

    public static final String SECTIONHEADER_CODE = "sectionHeader";
    public static final MessageKeyConstant SECTIONHEADER = new MessageKeyConstant(
            SECTIONHEADER_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Sections");

    public static final String MORESESSIONS_CODE = "moreSessions";
    public static final MessageKeyConstant MORESESSIONS = new MessageKeyConstant(
            MORESESSIONS_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "All meeting times");

    /**
     * The PROGRAM_ prefix exists only on the field name; the keys are just "open" and "closed".
     */
    public static final String PROGRAM_OPEN_CODE = "open";
    public static final MessageKeyConstant PROGRAM_OPEN = new MessageKeyConstant(
            PROGRAM_OPEN_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "open");

    public static final String PROGRAM_CLOSED_CODE = "closed";
    public static final MessageKeyConstant PROGRAM_CLOSED = new MessageKeyConstant(
            PROGRAM_CLOSED_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "closed");

    // Back to catalog results
    public static final String BACKTOCATALOGRESULTS_CODE = "backToCatalogResults";
    /**
     * The $cnt token takes the result count, for example 25 gives "25 catalog results".
     */
    public static final MessageKeyConstant BACKTOCATALOGRESULTS = new MessageKeyConstant(
            BACKTOCATALOGRESULTS_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "$cnt catalog results");

    // Catalog Results message
    public static final String CATALOG_RESULTS_MESSAGE_CODE = "catalogResultsMessage";
    public static final MessageKeyConstant CATALOG_RESULTS_MESSAGE = new MessageKeyConstant(
            CATALOG_RESULTS_MESSAGE_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Catalog Results:");

    // Recommended Titles message
    public static final String RECOMMENDED_TITLES_CODE = "recommendedTitlesMessage";
    public static final MessageKeyConstant RECOMMENDED_TITLES = new MessageKeyConstant(
            RECOMMENDED_TITLES_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Recommended Titles:");

    // Disable ResearchPro results
    public static final String DISABLE_CODE = "disable";
    /**
     * DISABLE and ENABLE are a pair whose keys are the bare words "disable" and "enable". Only
     * their default texts mention articles.
     */
    public static final MessageKeyConstant DISABLE = new MessageKeyConstant(
            DISABLE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Hide articles and more");

    // Enable ResearchPro results
    public static final String ENABLE_CODE = "enable";
    public static final MessageKeyConstant ENABLE = new MessageKeyConstant(
            ENABLE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Show articles and more");

    // Loading...
    public static final String LOADING_CODE = "loading";
    public static final MessageKeyConstant LOADING = new MessageKeyConstant(
            LOADING_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Loading...");

    // Plain loading (without ellipsis)
    public static final String PLAIN_LOADING_CODE = "plainLoading";
    public static final MessageKeyConstant PLAIN_LOADING = new MessageKeyConstant(
            PLAIN_LOADING_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Loading");

    public static final String RESEARCHPRORESULTS_CODE = "researchProResults";
    public static final MessageKeyConstant RESEARCHPRORESULTS = new MessageKeyConstant(
            RESEARCHPRORESULTS_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Articles and more:");

    // Get more results
    public static final String RESEARCHPRO_RESULTS_HEADER_CODE = "researchProResultsHeader";
    /**
     * The default text begins with a space. It is part of the value, so trimming it changes what
     * is shown.
     */
    public static final MessageKeyConstant RESEARCHPRO_RESULTS_HEADER = new MessageKeyConstant(
            RESEARCHPRO_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, " Get more results:");

    // Results from Grokker
    public static final String GROKKER_RESULTS_HEADER_CODE = "resultsFromGrokker";
    /**
     * GROKKER_RESULTS_HEADER and METALIB_RESULTS_HEADER share the same "Results from ...:" shape
     * but are separate keys, so each can be customized without affecting the other.
     */
    public static final MessageKeyConstant GROKKER_RESULTS_HEADER = new MessageKeyConstant(
            GROKKER_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Results from Grokker:");

    // Results from Metalib
    public static final String METALIB_RESULTS_HEADER_CODE = "resultsFromMetalib";
    public static final MessageKeyConstant METALIB_RESULTS_HEADER = new MessageKeyConstant(
            METALIB_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Results from Metalib:");

    // Access to content denied
    public static final String RESEARCHPRORESULTSDENIED_CODE = "researchProResultsDenied";
    public static final MessageKeyConstant RESEARCHPRORESULTSDENIED = new MessageKeyConstant(
            RESEARCHPRORESULTSDENIED_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "You are not authorized to view this content");

    // Facets header
    public static final String RESOURCEFACETS_CODE = "resourceFacets";
    public static final MessageKeyConstant RESOURCEFACETS = new MessageKeyConstant(
            RESOURCEFACETS_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Resources");

    // Results not found
    public static final String RESULTSNOTFOUND_CODE = "resultsNotFound";
    public static final MessageKeyConstant RESULTSNOTFOUND = new MessageKeyConstant(
            RESULTSNOTFOUND_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Results were not found for your search.");

    // Problem loading article results page
    public static final String ARTICLE_PAGER_ERROR_CODE = "articlePagerError";
    public static final MessageKeyConstant ARTICLE_PAGER_ERROR = new MessageKeyConstant(
            ARTICLE_PAGER_ERROR_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "There was a problem loading this page of results.");

    public static final String ARTICLE_PAGE_LOADING_CODE = "articlePageLoading";
    public static final MessageKeyConstant ARTICLE_PAGE_LOADING = new MessageKeyConstant(
            ARTICLE_PAGE_LOADING_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "This page is loading...");

    // Related Search header
    public static final String RELATED_SEARCH_CODE = "relatedSearches";
    public static final MessageKeyConstant RELATED_SEARCH = new MessageKeyConstant(
            RELATED_SEARCH_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Related Searches:");

    // Loading Related Searches
    public static final String RELATED_SEARCH_LOADING_CODE = "relatedSearchesLoading";
    public static final MessageKeyConstant RELATED_SEARCH_LOADING = new MessageKeyConstant(
            RELATED_SEARCH_LOADING_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Loading related search terms...");

    // Facet for research pro results
    public static final String PEER_REVIEWED_CODE = "peerReviewed";
    public static final MessageKeyConstant PEER_REVIEWED = new MessageKeyConstant(
            PEER_REVIEWED_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Peer Reviewed");

    public static final String FULL_TEXT_CODE = "fullText";
    public static final MessageKeyConstant FULL_TEXT = new MessageKeyConstant(
            FULL_TEXT_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Full Text");

    public static final String PEER_AND_FULL_CODE = "peerAndFull";
    /**
     * The text "Both" is the third choice beside PEER_REVIEWED and FULL_TEXT, standing for the two
     * together as the key "peerAndFull" shows.
     */
    public static final MessageKeyConstant PEER_AND_FULL = new MessageKeyConstant(
            PEER_AND_FULL_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Both");

    public static final String LIMIT_TO_LIBRARY_COLLECTION_CODE = "limitToLibraryCollection";
    public static final MessageKeyConstant LIMIT_TO_LIBRARY_COLLECTION = new MessageKeyConstant(
            LIMIT_TO_LIBRARY_COLLECTION_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "In Library Collection");
}
