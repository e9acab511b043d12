package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

// Message key constants, each pairing a code string with its category, customizable flag
// and default text.
public class MessageKeyConstant extends AbstractMessageKeyConstant {

    /**
     * Every _CODE field is a static final String set from a literal, which makes it a compile-time
     * constant. It is copied into any class that uses it when that class is compiled, so after
     * changing a value, recompile those classes too or they keep the old text. Each
     * MessageKeyConstant below is built from the _CODE field declared just above it.
     */
    public static final String SORTTYPEAUTHOR_CODE = "sortTypeAuthor";
	/**
	 * The constructor arguments are, in order, the code string, the category, the customizable
	 * flag and the default text. Every constant in this class passes Customizable.C_YES.
	 */
	public static final MessageKeyConstant SORTTYPEAUTHOR = new MessageKeyConstant(SORTTYPEAUTHOR_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Author");
	/**
	 * The code field name has an underscore that the constant's name lacks. The two are still
	 * paired only through the code string.
	 */
	public static final String REVIEWS_SORTSELECTOR_CODE = "reviewsSortSelector";
    public static final MessageKeyConstant REVIEWSSORTSELECTOR = new MessageKeyConstant(REVIEWS_SORTSELECTOR_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Sorted by");
    public static final String SORTTYPEREVIEWDATE_CODE = "sortTypeReviewDate";
	public static final MessageKeyConstant SORTTYPEREVIEWDATE = new MessageKeyConstant(SORTTYPEREVIEWDATE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Date");
	public static final String SORTTYPEREVIEWRATING_CODE = "sortTypeReviewRating";
    public static final MessageKeyConstant SORTTYPEREVIEWRATING = new MessageKeyConstant(SORTTYPEREVIEWRATING_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Rating");
    public static final String SPELLSUGGESTION_CODE = "spellSuggestion";
	public static final MessageKeyConstant SPELLSUGGESTION = new MessageKeyConstant(SPELLSUGGESTION_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Did you mean:");
	public static final String AUTHSUGGESTION_CODE = "authSuggestion";
	public static final MessageKeyConstant AUTHSUGGESTION = new MessageKeyConstant(AUTHSUGGESTION_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Also try");
	public static final String AUTHSUGGESTIONMORE_CODE = "authSuggestionMore";
	public static final MessageKeyConstant AUTHSUGGESTIONMORE = new MessageKeyConstant(AUTHSUGGESTIONMORE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "other terms");
	public static final String AUTH_SUGGEST_HEADER_CODE = "authSuggestionHeader";
	public static final MessageKeyConstant AUTH_SUGGEST_HEADER = new MessageKeyConstant(AUTH_SUGGEST_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Established Terms");
    public static final String AUTH_SUGGEST_HELP_MESSAGE_CODE = "authSuggestionHelpMessage";
	/**
	 * The quote marks are appended as char literals. This works only because every + in the chain
	 * already has a String on its left. Two chars added with nothing before them would sum as
	 * numbers, so '"' + '"' gives the int 68, not two quote marks. The text also holds a literal
	 * <br /> tag as part of its wording.
	 */
	public static final MessageKeyConstant AUTH_SUGGEST_HELP_MESSAGE = new MessageKeyConstant(AUTH_SUGGEST_HELP_MESSAGE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "The subjects and names in this list might help you find more of what you're looking " +
	                                                                               "for.<br />These terms were chosen by librarians to ensure consistency in organizing " +
	                                                                               "library materials. For example, if you search for works about couches, you might not " +
	                                                                               "find all the relevant resources. Library catalogers chose the word " + '"' +
	                                                                               "sofas" + '"' + " to uniformly represent all related terms, such as " + '"' +
	                                                                               "couches" + '"' + ", " + '"' + "divans" + '"' + ", and " + '"' + "davenports." + '"' +
	                                                                               " Click one of the listed subjects or names to search using the Library's authoritative classification terms.");
	public static final String AUTH_SUGGEST_LOADING_CODE = "authSuggestionLoading";
	public static final MessageKeyConstant AUTH_SUGGEST_LOADING = new MessageKeyConstant(AUTH_SUGGEST_LOADING_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Loading related search terms...");
	public static final String ARTICLE_PREVIEW_LOADING_CODE = "articlePreviewLoading";
	public static final MessageKeyConstant ARTICLE_PREVIEW_LOADING = new MessageKeyConstant(ARTICLE_PREVIEW_LOADING_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Loading articles...");
	public static final String ARTICLE_LOGIN_TO_VIEW_CODE = "articleLoginToView";
	public static final MessageKeyConstant ARTICLE_LOGIN_TO_VIEW = new MessageKeyConstant(ARTICLE_LOGIN_TO_VIEW_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Please log in to see more");

	public static final String RELATEDSEARCHESLINK_CODE = "relatedSearchesLink";
	public static final MessageKeyConstant RELATEDSEARCHESLINK = new MessageKeyConstant(RELATEDSEARCHESLINK_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Explore Related Searches");
	/**
	 * The code string ends in "Link" although the field name does not. The constant is built from
	 * the string value, not the name.
	 */
	public static final String BACKTOTOP_CODE = "backToTopLink";
	public static final MessageKeyConstant BACKTOTOP = new MessageKeyConstant(BACKTOTOP_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Back to top");

	/**
	 * This code string uses underscores instead of the camel case used by the others. It is passed
	 * to the constructor exactly as written.
	 */
	public static final String BACK_TO_CATALOG_ALT_TEXT_CODE = "back_to_catalog_alt_text";
	public static final MessageKeyConstant BACK_TO_CATALOG_ALT_TEXT = new MessageKeyConstant(BACK_TO_CATALOG_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Back to Catalog");
	public static final String FULLSITE_CODE = "fullSite";
	public static final MessageKeyConstant FULLSITE = new MessageKeyConstant(FULLSITE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Full site");
	public static final String MOBILE_SITE_CODE = "mobileSite";
	public static final MessageKeyConstant MOBILE_SITE = new MessageKeyConstant(MOBILE_SITE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Mobile site");
	public static final String IMAGEHEADER_CODE = "imageHeader";
	/**
	 * IMAGEHEADER is the only constant in this class with CategoryConstant.CONTENTLINK.
	 */
	public static final MessageKeyConstant IMAGEHEADER = new MessageKeyConstant(IMAGEHEADER_CODE, CategoryConstant.CONTENTLINK, Customizable.C_YES, "Images:");
	/**
	 * Unlike the other code strings, this one starts with a capital letter, and it is passed on
	 * with that case.
	 */
	public static final String COLLECTION_CODE = "Collection";
	/**
	 * COLLECTION, LESSLINK and MORELINK are the only constants here with CategoryConstant.FACETS.
	 * The rest use BROWSE or GENERAL.
	 */
	public static final MessageKeyConstant COLLECTION = new MessageKeyConstant(COLLECTION_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Collection");
	public static final String LESSLINK_CODE = "lessLink";
	public static final MessageKeyConstant LESSLINK = new MessageKeyConstant(LESSLINK_CODE, CategoryConstant.FACETS, Customizable.C_YES, "less");
	public static final String MORELINK_CODE = "moreLink";
	public static final MessageKeyConstant MORELINK = new MessageKeyConstant(MORELINK_CODE, CategoryConstant.FACETS, Customizable.C_YES, "more");
	public static final String LOGOUTCONFIRM_CODE = "logoutConfirm";
	public static final MessageKeyConstant LOGOUTCONFIRM = new MessageKeyConstant(LOGOUTCONFIRM_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Are you sure you want to log out?");
	public static final String ANONASRSLINK_CODE = "anonASRSLink";
	public static final MessageKeyConstant ANONASRSLINK = new MessageKeyConstant(ANONASRSLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Request ASRS");

	public static final String CLOSEDSTACKREQUESTLINK_CODE = "closedStackRequestLink";
	public static final MessageKeyConstant CLOSEDSTACKREQUESTLINK = new MessageKeyConstant(CLOSEDSTACKREQUESTLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                                       "Request from closed stacks");

	public static final String GETIT_CODE = "getIt";
	public static final MessageKeyConstant GETIT = new MessageKeyConstant(GETIT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Get It!");

	public static final String COPYRIGHT_CODE = "copyright";
	public static final MessageKeyConstant COPYRIGHT = new MessageKeyConstant(COPYRIGHT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Copyright");

	public static final String VIEWMEDIA_CODE = "viewMedia";
	public static final MessageKeyConstant VIEWMEDIA = new MessageKeyConstant(VIEWMEDIA_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "View Media");

	public static final String BACKTORESULTS_CODE = "backToResults";
	public static final MessageKeyConstant BACKTORESULTS = new MessageKeyConstant(BACKTORESULTS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                              "Back to results");

	public static final String BROWSERESULTS_CODE = "browseResults";
	public static final MessageKeyConstant BROWSERESULTS = new MessageKeyConstant(BROWSERESULTS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                              "Browse Results");

	public static final String RESULTS_CODE = "results";
	public static final MessageKeyConstant RESULTS = new MessageKeyConstant(RESULTS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                              "Results");

	public static final String FINDOUTMORE_CODE = "findOutMore";
	public static final MessageKeyConstant FINDOUTMORE = new MessageKeyConstant(FINDOUTMORE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                            "View in classic catalog");

	public static final String MARCDISPLAY_CODE = "marcDisplay";
	public static final MessageKeyConstant MARCDISPLAY = new MessageKeyConstant(MARCDISPLAY_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "View MARC display");

	public static final String NOJAVASCRIPT_CODE = "noJavascript";
	/**
	 * The three pieces are joined with no separator, so each one except the last ends with its own
	 * trailing space. The first ends with two.
	 */
	public static final MessageKeyConstant NOJAVASCRIPT = new MessageKeyConstant(NOJAVASCRIPT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                             "Thank you for trying Encore.  " +
	                                                                             "You must have javascript enabled to use this application. " +
	                                                                             "Please enable javascript or search now in our classic interface.");
	public static final String REQUESTLINK_CODE = "requestLink";
	public static final MessageKeyConstant REQUESTLINK = new MessageKeyConstant(REQUESTLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                            "Request it");

	public static final String REQUEST_AGAIN_LINK_CODE = "requestAgainLink";
	public static final MessageKeyConstant REQUEST_AGAIN_LINK = new MessageKeyConstant(REQUEST_AGAIN_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                                   "Add Another Hold");

	public static final String EDITHOLDLINK_CODE = "editHoldLink";
	public static final MessageKeyConstant EDITHOLDLINK = new MessageKeyConstant(EDITHOLDLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Edit Hold");

	public static final String ORCANCELHOLD_CODE = "orCancelHold";
	public static final MessageKeyConstant ORCANCELHOLD = new MessageKeyConstant(ORCANCELHOLD_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "OR");

	public static final String CANCELHOLDLINK_CODE = "cancelHoldLink";
	public static final MessageKeyConstant CANCELHOLDLINK = new MessageKeyConstant(CANCELHOLDLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel Hold");

	public static final String EDITHOLDSUCCESS_CODE = "editHoldSuccess";
	public static final MessageKeyConstant EDITHOLDSUCCESS = new MessageKeyConstant(EDITHOLDSUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, 
	                                                                                "Your hold request was successfully changed.");

	public static final String CANNOTEDITHOLD_CODE = "cannotEditHold";
	public static final MessageKeyConstant CANNOTEDITHOLD = new MessageKeyConstant(CANNOTEDITHOLD_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                                "This hold request cannot be changed.");

	public static final String CANCELHOLDSUCCESS_CODE = "cancelHoldSuccess";
	public static final MessageKeyConstant CANCELHOLDSUCCESS = new MessageKeyConstant(CANCELHOLDSUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, 
	                                                                                "Your hold was successfully deleted.");

	public static final String HOLD_NOT_READY_TO_EDIT_CODE = "holdNotReadyToEdit";
	public static final MessageKeyConstant HOLD_NOT_READY_TO_EDIT = new MessageKeyConstant(HOLD_NOT_READY_TO_EDIT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                                "Your hold is not ready to be edited.");

	public static final String HOLD_CANCEL_ONLY_CODE = "holdCancelOnly";
	public static final MessageKeyConstant HOLD_CANCEL_ONLY = new MessageKeyConstant(HOLD_CANCEL_ONLY_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
	                                                                                "This hold can only be cancelled.");

	public static final String EDITHOLDFAILURE_CODE = "editHoldFailure";
	public static final MessageKeyConstant EDITHOLDFAILURE = new MessageKeyConstant(EDITHOLDFAILURE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
		                                                                             "Your hold request was not changed for the following reasons:");

	public static final String RENEWCHECKOUTLINK_CODE = "renewCheckoutLink";
	public static final MessageKeyConstant RENEWCHECKOUTLINK = new MessageKeyConstant(RENEWCHECKOUTLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Renew");

	public static final String RENEWCHECKOUTSUCCESS_CODE = "renewCheckoutSuccess";
	public static final MessageKeyConstant RENEWCHECKOUTSUCCESS = new MessageKeyConstant(RENEWCHECKOUTSUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
		                                                                             "Your renewal was successful.");

	public static final String RENEWCHECKOUTFAILURE_CODE = "renewCheckoutFailure";
	public static final MessageKeyConstant RENEWCHECKOUTFAILURE = new MessageKeyConstant(RENEWCHECKOUTFAILURE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
		                                                                             "Your renewal failed for the following reason:");
	public static final String BOOKINGLINK_CODE = "bookingLink";
	public static final MessageKeyConstant BOOKINGLINK = new MessageKeyConstant(BOOKINGLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Book it");

	public static final String CANCEL_BOOKINGLINK_CODE = "cancelBookingLink";
	public static final MessageKeyConstant CANCEL_BOOKINGLINK = new MessageKeyConstant(CANCEL_BOOKINGLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel booking");

	public static final String CHECKOUT_3M_LINK_CODE = "checkout3mLink";
	public static final MessageKeyConstant CHECKOUT_3M_LINK = new MessageKeyConstant(CHECKOUT_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
		                                                                                               "Check Out with cloudLibrary");
	/**
	 * This code string lacks the "3m" part that the neighbouring 3M codes carry. The constant is
	 * built from the string, not the field name. Renaming the field leaves the code unchanged,
	 * while editing the string gives a different code.
	 */
	public static final String REQUEST_PENDING_3M_LINK_CODE = "requestPendingLink";
	public static final MessageKeyConstant REQUEST_PENDING_3M_LINK =
		new MessageKeyConstant(REQUEST_PENDING_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Request Pending");

	public static final String CHECKIN_3M_LINK_CODE = "checkin3mLink";
	public static final MessageKeyConstant CHECKIN_3M_LINK =
		new MessageKeyConstant(CHECKIN_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check In with cloudLibrary");

	public static final String RENEW_CHECKOUT_3M_LINK_CODE = "renewCheckout3mLink";
	public static final MessageKeyConstant RENEW_CHECKOUT_3M_LINK =
		new MessageKeyConstant(RENEW_CHECKOUT_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Renew with cloudLibrary");

	public static final String PLACE_HOLD_3M_LINK_CODE = "placeHold3mLink";
	public static final MessageKeyConstant PLACE_HOLD_3M_LINK =
		new MessageKeyConstant(PLACE_HOLD_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Place Hold with cloudLibrary");

	public static final String CANCEL_HOLD_3M_LINK_CODE = "cancelHold3mLink";
	public static final MessageKeyConstant CANCEL_HOLD_3M_LINK =
		new MessageKeyConstant(CANCEL_HOLD_3M_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel Hold with cloudLibrary");

	public static final String SUCCESS_3M_CODE = "success3m";
	/**
	 * SUCCESS_3M and OTHER_3M_SUCCESS are separate codes with different default texts. Editing one
	 * does not change the other.
	 */
	public static final MessageKeyConstant SUCCESS_3M = new MessageKeyConstant(SUCCESS_3M_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Action successful.");

	public static final String EBOOK_FEEDBACK_HEADER_CODE = "ebookFeedbackHeader";
	public static final MessageKeyConstant EBOOK_FEEDBACK_HEADER =
		new MessageKeyConstant(EBOOK_FEEDBACK_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "eBook");

	public static final String CHECK_OUT_3M_SUCCESS_CODE = "checkOut3mSuccess";
	/**
	 * The first piece ends with a space because the two parts are joined directly; without it the
	 * words would run together.
	 */
	public static final MessageKeyConstant CHECK_OUT_3M_SUCCESS =
		new MessageKeyConstant(CHECK_OUT_3M_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook has been checked out. Find your eBook "
		                                                                                                + "in the cloudLibrary app.");

	public static final String CHECK_OUT_3M_READER_INFO_CODE = "checkOut3mReaderInfo";
	/**
	 * As above, the trailing space on the first piece keeps the joined words apart.
	 */
	public static final MessageKeyConstant CHECK_OUT_3M_READER_INFO =
		new MessageKeyConstant(CHECK_OUT_3M_READER_INFO_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "First-time users can download the cloudLibrary app "
		                                                                                                    + "and find additional setup instructions here:");

	public static final String CHECK_IN_3M_SUCCESS_CODE = "checkIn3mSuccess";
	public static final MessageKeyConstant CHECK_IN_3M_SUCCESS =
		new MessageKeyConstant(CHECK_IN_3M_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook has been checked in.");

	public static final String PLACE_HOLD_3M_SUCCESS_CODE = "placeHold3mSuccess";
	public static final MessageKeyConstant PLACE_HOLD_3M_SUCCESS =
		new MessageKeyConstant(PLACE_HOLD_3M_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook is now on hold.");

	public static final String PLACE_HOLD_3M_READER_INFO_CODE = "placeHold3mReaderInfo";
	/**
	 * Each piece except the last ends with a space for the same reason. The "three days" is plain
	 * wording in the default text; nothing in this class ties it to a value.
	 */
	public static final MessageKeyConstant PLACE_HOLD_3M_READER_INFO =
		new MessageKeyConstant(PLACE_HOLD_3M_READER_INFO_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "When your eBook is available for checkout, it will "
		                                                                                                     + "be placed on reserve and you will have three days to check it out before it expires. "
		                                                                                                     + "Find information here:");

	/**
	 * A Java identifier cannot begin with a digit, hence the leading underscore on the field. The
	 * code string is plain text and keeps the digit at its start. The default text here is a web
	 * address rather than sentence wording.
	 */
	public static final String _3M_READER_INFO_URL_CODE = "3mReaderInfoURL";
	public static final MessageKeyConstant _3M_READER_INFO_URL =
		new MessageKeyConstant(_3M_READER_INFO_URL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "https://www.yourcloudlibrary.com");

	public static final String CANCEL_HOLD_3M_SUCCESS_CODE = "cancelHold3mSuccess";
	public static final MessageKeyConstant CANCEL_HOLD_3M_SUCCESS =
		new MessageKeyConstant(CANCEL_HOLD_3M_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook hold has been canceled.");

	public static final String OTHER_3M_SUCCESS_CODE = "other3mSuccess";
	public static final MessageKeyConstant OTHER_3M_SUCCESS =
		new MessageKeyConstant(OTHER_3M_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook action was successful.");


	public static final String CHECK_OUT_3M_ERROR_CODE = "checkOut3mError";
	public static final MessageKeyConstant CHECK_OUT_3M_ERROR =
		new MessageKeyConstant(CHECK_OUT_3M_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook could not be checked out, because $reason. " +
		                                                                                              "Please try again later or contact your librarian.");

	public static final String CHECK_IN_3M_ERROR_CODE = "checkIn3mError";
	public static final MessageKeyConstant CHECK_IN_3M_ERROR =
		new MessageKeyConstant(CHECK_IN_3M_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook could not be checked in, because $reason. " +
		                                                                                             "Please try again later or contact your librarian.");

	public static final String PLACE_HOLD_3M_ERROR_CODE = "placeHold3mError";
	public static final MessageKeyConstant PLACE_HOLD_3M_ERROR =
		new MessageKeyConstant(PLACE_HOLD_3M_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook could not be placed on hold, because $reason. " +
		                                                                                               "Please try again later or contact your librarian.");
	public static final String CANCEL_HOLD_3M_ERROR_CODE = "cancelHold3mError";
	public static final MessageKeyConstant CANCEL_HOLD_3M_ERROR =
		new MessageKeyConstant(CANCEL_HOLD_3M_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook hold could not be canceled, because $reason. " +
		                                                                                                "Please try again later or contact your librarian.");
	public static final String OTHER_3M_ERROR_CODE = "other3mError";
	public static final MessageKeyConstant OTHER_3M_ERROR =
		new MessageKeyConstant(OTHER_3M_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook action could not be completed, because $reason. " +
		                                                                                          "Please try again later or contact your librarian.");
	public static final String ERROR_REASON_3M_GENERAL_CODE = "errorReason3mGeneral";
	/**
	 * The ERROR_REASON_3M_* defaults are lowercase clauses with no final period. That shape fits
	 * after "because" in the 3M error texts above, so new reason texts should keep it.
	 */
	public static final MessageKeyConstant ERROR_REASON_3M_GENERAL =
		new MessageKeyConstant(ERROR_REASON_3M_GENERAL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "an error occurred");

	public static final String ERROR_REASON_3M_AUTHENTICATION_FAILED_CODE = "errorReason3mAuthenticationFailed";
	public static final MessageKeyConstant ERROR_REASON_3M_AUTHENTICATION_FAILED =
		new MessageKeyConstant(ERROR_REASON_3M_AUTHENTICATION_FAILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "authentication failed");

	public static final String ERROR_REASON_3M_ITEM_NOT_FOUND_CODE = "errorReason3mItemNotFound";
	public static final MessageKeyConstant ERROR_REASON_3M_ITEM_NOT_FOUND =
		new MessageKeyConstant(ERROR_REASON_3M_ITEM_NOT_FOUND_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
		                       "the eBook could not be found in the cloudLibrary");

	public static final String ERROR_REASON_3M_ITEM_NOT_AVAILABLE_CODE = "errorReason3mItemNotAvailable";
	public static final MessageKeyConstant ERROR_REASON_3M_ITEM_NOT_AVAILABLE =
		new MessageKeyConstant(ERROR_REASON_3M_ITEM_NOT_AVAILABLE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "the eBook was not available");

	public static final String ERROR_REASON_3M_DETAILED_GENERAL_CODE = "errorReason3mDetailedGeneral";
}
