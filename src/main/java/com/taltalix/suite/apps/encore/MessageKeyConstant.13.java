package com.taltalix.suite.apps.encore;

import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Each constant pairs a code string with a category, the Customizable.C_YES flag and a default
 * English text. Every key in this class passes C_YES, so each default text here can be customized.
 * Most keys also publish their code as a separate String so other classes can refer to it without
 * loading the key object.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	
	/**
	 * The code is written inline here, with no matching _CODE constant, so callers that need the
	 * string must use the literal "requesting".
	 */
	public static final MessageKeyConstant REQUESTING = new MessageKeyConstant("requesting", CategoryConstant.REQUESTING, Customizable.C_YES, "Requesting...");
	
	/**
	 * $classic_catalog sits inside the default text as a name, not as prose. Rewording the
	 * sentence should keep that token spelled exactly.
	 */
	public static final MessageKeyConstant ALTERNATE_SEARCH_OPTION = new MessageKeyConstant("alternate_search_option", CategoryConstant.GENERAL, Customizable.C_YES, "Or search the $classic_catalog.");

	/**
	 * A static final String set from a literal is a compile-time constant. Java copies its value
	 * into every class that reads it, so changing the string means recompiling those callers too.
	 * Each code constant is also declared above the key that uses it, since a static initializer
	 * cannot refer by simple name to a field declared further down.
	 */
	public static final String SERIES_PAGE_HEADER_CODE = "seriesPageHeader";
	/**
	 * Once its names are filled, this reads like "Results 1-10 of 42 for cats", where 1 is $start,
	 * 10 is $end, 42 is $total and cats is $phrase. All four names must survive any edit to the
	 * text.
	 */
	public static final MessageKeyConstant SERIES_PAGE_HEADER = new MessageKeyConstant(SERIES_PAGE_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Results $start-$end of $total for $phrase");
	
	public static final String EDS_LOGIN_TO_VIEW_MORE_CODE = "edsLoginToViewMore";
	public static final MessageKeyConstant EDS_LOGIN_TO_VIEW_MORE = new MessageKeyConstant(EDS_LOGIN_TO_VIEW_MORE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Please log in to see more details");

	public static final String EDS_LOGIN_TO_VIEW_CONTENT_FROM_SOURCE_CODE = "edsLoginToViewContentFromSource";
	/**
	 * $sourceName is the only variable part of this text, so keep it intact when rewording.
	 */
	public static final MessageKeyConstant EDS_LOGIN_TO_VIEW_CONTENT_FROM_SOURCE = new MessageKeyConstant(EDS_LOGIN_TO_VIEW_CONTENT_FROM_SOURCE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Please log in to see this content from $sourceName");
	
	public static final String EDS_PROFILE_LABEL_CODE = "edsProfileLabel";
	public static final MessageKeyConstant EDS_PROFILE_LABEL = new MessageKeyConstant(EDS_PROFILE_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Gateway");
	
	public static final String EDS_DEFAULT_PROFILE_NAME_CODE = "edsDefaultProfileName";
	public static final MessageKeyConstant EDS_DEFAULT_PROFILE_NAME = new MessageKeyConstant(EDS_DEFAULT_PROFILE_NAME_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Default");
	
	public static final String EDS_CHANGE_PROFILE_LINK_TEXT_CODE = "edsChangeProfileLinkText";
	public static final MessageKeyConstant EDS_CHANGE_PROFILE_LINK_TEXT = new MessageKeyConstant(EDS_CHANGE_PROFILE_LINK_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "change");
	
	public static final String TITLE_FOR_BIB_RECORDS_WITHOUT_A_TITLE_CODE = "title_for_bib_records_without_a_title";
	public static final MessageKeyConstant TITLE_FOR_BIB_RECORDS_WITHOUT_A_TITLE = new MessageKeyConstant(TITLE_FOR_BIB_RECORDS_WITHOUT_A_TITLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Record without a title");
	

	public static final String CURRENT_FACET_REFINEMENTS_CODE = "currentFacetRefinements";
	public static final MessageKeyConstant CURRENT_FACET_REFINEMENTS = new MessageKeyConstant(CURRENT_FACET_REFINEMENTS_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Current refinements:");
	
	public static final String OR_OPERATOR_FACET_REFINEMENTS_TEXT_CODE = "or_operator_facet_refinements_text";
	public static final MessageKeyConstant OR_OPERATOR_FACET_REFINEMENTS_TEXT = new MessageKeyConstant(OR_OPERATOR_FACET_REFINEMENTS_TEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "OR");
	
	public static final String AND_OPERATOR_FACET_REFINEMENTS_TEXT_CODE = "and_operator_facet_refinements_text";
	public static final MessageKeyConstant AND_OPERATOR_FACET_REFINEMENTS_TEXT = new MessageKeyConstant(AND_OPERATOR_FACET_REFINEMENTS_TEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "AND");
	
	public static final String DATE_RANGE_LIMIT_SUBMIT_CODE = "dateRangeLimitSubmit";
	public static final MessageKeyConstant DATE_RANGE_LIMIT_SUBMIT = new MessageKeyConstant(DATE_RANGE_LIMIT_SUBMIT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "apply");
	
	public static final String EBOOK_CHECKOUTS_CODE = "ebookCheckouts";
	public static final MessageKeyConstant EBOOK_CHECKOUTS = new MessageKeyConstant(EBOOK_CHECKOUTS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "eContent checkouts");
	
	public static final String EBOOK_DUE_ON_CODE = "ebookDueOn";
	public static final MessageKeyConstant EBOOK_DUE_ON = new MessageKeyConstant(EBOOK_DUE_ON_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Loan expires: $date");
	
	public static final String EBOOK_NO_CHECKOUTS_CODE = "ebookNoCheckouts";
	public static final MessageKeyConstant EBOOK_NO_CHECKOUTS = new MessageKeyConstant(EBOOK_NO_CHECKOUTS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "No eBooks checked out to you.");
	
	public static final String EBOOK_RESERVES_CODE = "ebookReserves";
	public static final MessageKeyConstant EBOOK_RESERVES = new MessageKeyConstant(EBOOK_RESERVES_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "eContent reserves");
	
	public static final String EBOOK_AVAILABLE_UNTIL_CODE = "ebookAvailableUntil";
	public static final MessageKeyConstant EBOOK_AVAILABLE_UNTIL = new MessageKeyConstant(EBOOK_AVAILABLE_UNTIL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Available for checkout until $date");
	
	public static final String EBOOK_NO_RESERVES_CODE = "ebookNoReserves";
	public static final MessageKeyConstant EBOOK_NO_RESERVES = new MessageKeyConstant(EBOOK_NO_RESERVES_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "No eBooks on reserve for you.");
	
	public static final String EBOOK_CHECKED_OUT_SUCCESS_CODE = "ebookCheckedOutSuccess";
	/**
	 * The single quotes around $title are part of the default text, so the filled title appears
	 * quoted.
	 */
	public static final MessageKeyConstant EBOOK_CHECKED_OUT_SUCCESS = new MessageKeyConstant(EBOOK_CHECKED_OUT_SUCCESS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Your eBook '$title' has been checked out. Find your eBook in the cloudLibrary app.");
	
	public static final String EBOOK_HOLDS_CODE = "ebookHolds";
	public static final MessageKeyConstant EBOOK_HOLDS = new MessageKeyConstant(EBOOK_HOLDS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "eContent holds");
	
	public static final String EBOOK_HOLD_PLACED_ON_CODE = "ebookHoldPlacedOn";
	public static final MessageKeyConstant EBOOK_HOLD_PLACED_ON = new MessageKeyConstant(EBOOK_HOLD_PLACED_ON_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Hold placed on $date");
	
	public static final String EBOOK_NO_HOLDS_CODE = "ebookNoHolds";
	public static final MessageKeyConstant EBOOK_NO_HOLDS = new MessageKeyConstant(EBOOK_NO_HOLDS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "No eBooks on hold for you.");
	
	public static final String EBOOK_TITLE_COLUMN_CODE = "ebookTitleColumn";
	public static final MessageKeyConstant EBOOK_TITLE_COLUMN = new MessageKeyConstant(EBOOK_TITLE_COLUMN_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Title");
	
	public static final String EBOOK_DATE_COLUMN_CODE = "ebookDateColumn";
	public static final MessageKeyConstant EBOOK_DATE_COLUMN = new MessageKeyConstant(EBOOK_DATE_COLUMN_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Date");
	
	public static final String EBOOK_VENDOR_COLUMN_CODE = "ebookVendorColumn";
	public static final MessageKeyConstant EBOOK_VENDOR_COLUMN = new MessageKeyConstant(EBOOK_VENDOR_COLUMN_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "eBook provider");

	public static final String EBOOK_ACTIONS_COLUMN_CODE = "ebookActionsColumn";
	public static final MessageKeyConstant EBOOK_ACTIONS_COLUMN = new MessageKeyConstant(EBOOK_ACTIONS_COLUMN_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Action(s)");
	
	public static final String CHECKINLINK_CODE = "checkInLink";
	public static final MessageKeyConstant CHECKINLINK = new MessageKeyConstant(CHECKINLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check In");
	
	public static final String CHECKOUTLINK_CODE = "checkOutLink";
	public static final MessageKeyConstant CHECKOUTLINK = new MessageKeyConstant(CHECKOUTLINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check Out");
	
	public static final String NO_AVAIL_ITEMS_FOUND_CODE = "noAvailItemsFound";
	public static final MessageKeyConstant NO_AVAIL_ITEMS_FOUND = new MessageKeyConstant(NO_AVAIL_ITEMS_FOUND_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "No available items found");
	
	public static final String CHECKIN_CONFIRMATION_HEADER_CODE = "checkinConfirmationHeader";
	public static final MessageKeyConstant CHECKIN_CONFIRMATION_HEADER = new MessageKeyConstant(CHECKIN_CONFIRMATION_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check In Confirmation");
	
	public static final String CANCEL_HOLD_CONFIRMATION_HEADER_CODE = "cancelHoldConfirmationHeader";
	public static final MessageKeyConstant CANCEL_HOLD_CONFIRMATION_HEADER = new MessageKeyConstant(CANCEL_HOLD_CONFIRMATION_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel Hold Confirmation");
	
	/**
	 * This key holds fixed text for exactly one hold. With a count of 1, NUM_OF_HOLDS_STATUS would
	 * read "1 HOLDS", while a count of 3 gives "3 HOLDS".
	 */
	public static final String ONE_HOLD_STATUS_CODE = "oneHoldStatus";
	public static final MessageKeyConstant ONE_HOLD_STATUS = new MessageKeyConstant(ONE_HOLD_STATUS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "1 HOLD");
	
	public static final String NUM_OF_HOLDS_STATUS_CODE = "numOfHoldsStatus";
	/**
	 * $count is the only variable part of this text.
	 */
	public static final MessageKeyConstant NUM_OF_HOLDS_STATUS = new MessageKeyConstant(NUM_OF_HOLDS_STATUS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "$count HOLDS");
	
	public static final String CHECKOUT_DUE_STATUS_CODE = "checkoutDueStatus";
	/**
	 * This default carries two variables, $date and $status, in that order. Rearranging them in a
	 * customized text is allowed as long as both names are kept.
	 */
	public static final MessageKeyConstant CHECKOUT_DUE_STATUS = new MessageKeyConstant(CHECKOUT_DUE_STATUS_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "DUE $date $status");
	
	/**
	 * Unlike its neighbours, this default text is a URL rather than a sentence. It is still
	 * customizable, so the link shown can differ per installation.
	 */
	public static final String OVERDRIVE_READER_INFO_URL_CODE = "overdriveReaderInfoURL";
	public static final MessageKeyConstant OVERDRIVE_READER_INFO_URL = new MessageKeyConstant(OVERDRIVE_READER_INFO_URL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "http://help.overdrive.com/");
	
	public static final String CHECK_OUT_OVERDRIVE_READER_INFO_CODE = "checkOutOverdriveReaderInfo";
	public static final MessageKeyConstant CHECK_OUT_OVERDRIVE_READER_INFO = new MessageKeyConstant(CHECK_OUT_OVERDRIVE_READER_INFO_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "First time users can get more detailed information at the OverDrive help site:");
	
	/**
	 * Java identifiers cannot begin with a digit, so the field names take a leading underscore.
	 * The code string itself does begin with "3m".
	 */
	public static final String _3M_LOGO_ALT_TEXT_CODE = "3mLogoAltText";
	/**
	 * This has the same default text as EBOOK_HELP_TAB_3M. Because they are separate keys, each
	 * one can be customized without changing the other.
	 */
	public static final MessageKeyConstant _3M_LOGO_ALT_TEXT = new MessageKeyConstant(_3M_LOGO_ALT_TEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "cloudLibrary");
	
	public static final String OVERDRIVE_LOGO_ALT_TEXT_CODE = "overdriveLogoAltText";
	/**
	 * This has the same default text as EBOOK_HELP_TAB_OVERDRIVE. They are kept as distinct keys
	 * so the alt text and the tab label can diverge.
	 */
	public static final MessageKeyConstant OVERDRIVE_LOGO_ALT_TEXT = new MessageKeyConstant(OVERDRIVE_LOGO_ALT_TEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "OverDrive");

	public static final String CHECKOUT_OVERDRIVE_LINK_CODE = "checkoutOverdriveLink";
	public static final MessageKeyConstant CHECKOUT_OVERDRIVE_LINK = new MessageKeyConstant(CHECKOUT_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check Out with OverDrive");

	public static final String CHECKIN_OVERDRIVE_LINK_CODE = "checkinOverdriveLink";
	public static final MessageKeyConstant CHECKIN_OVERDRIVE_LINK = new MessageKeyConstant(CHECKIN_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Check In with OverDrive");

	public static final String DOWNLOAD_OVERDRIVE_LINK_CODE = "downloadOverdriveLink";
	public static final MessageKeyConstant DOWNLOAD_OVERDRIVE_LINK = new MessageKeyConstant(DOWNLOAD_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Get eContent");

	public static final String PLACE_HOLD_OVERDRIVE_LINK_CODE = "placeHoldOverdriveLink";
	public static final MessageKeyConstant PLACE_HOLD_OVERDRIVE_LINK = new MessageKeyConstant(PLACE_HOLD_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Place Hold with OverDrive");

	public static final String CANCEL_HOLD_OVERDRIVE_LINK_CODE = "cancelHoldOverdriveLink";
	public static final MessageKeyConstant CANCEL_HOLD_OVERDRIVE_LINK = new MessageKeyConstant(CANCEL_HOLD_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel Hold with OverDrive");

	public static final String EBOOK_HELP_HEADER_CODE = "ebookHelpHeader";
	public static final MessageKeyConstant EBOOK_HELP_HEADER = new MessageKeyConstant(EBOOK_HELP_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "How do I view my eBook?");

	public static final String EBOOK_HELP_DESCRIPTION_CODE = "ebookHelpDescription";
	public static final MessageKeyConstant EBOOK_HELP_DESCRIPTION = new MessageKeyConstant(EBOOK_HELP_DESCRIPTION_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Find download information from eBook provider(s):");

	public static final String EBOOK_HELP_TAB_OVERDRIVE_CODE = "ebookHelpTabOverdrive";
	public static final MessageKeyConstant EBOOK_HELP_TAB_OVERDRIVE = new MessageKeyConstant(EBOOK_HELP_TAB_OVERDRIVE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "OverDrive");

	public static final String EBOOK_HELP_TAB_3M_CODE = "ebookHelpTab3m";
	public static final MessageKeyConstant EBOOK_HELP_TAB_3M = new MessageKeyConstant(EBOOK_HELP_TAB_3M_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "cloudLibrary");

	public static final String OVERDRIVE_DOWNLOAD_SUCCESSFUL_CHECKOUT_CODE = "overdriveDownloadSuccessfulCheckout";
	/**
	 * This default is longer than OVERDRIVE_CHECKOUT_SUCCESSFUL because it adds reader and
	 * bookshelf guidance. The two are separate keys, so they are customized separately.
	 */
	public static final MessageKeyConstant OVERDRIVE_DOWNLOAD_SUCCESSFUL_CHECKOUT = new MessageKeyConstant(OVERDRIVE_DOWNLOAD_SUCCESSFUL_CHECKOUT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook has been checked out. View it in the OverDrive reader or download it to your device from the OverDrive bookshelf.");

	public static final String OVERDRIVE_CHECKOUT_SUCCESSFUL_CODE = "overdriveCheckoutSuccessful";
	public static final MessageKeyConstant OVERDRIVE_CHECKOUT_SUCCESSFUL = new MessageKeyConstant(OVERDRIVE_CHECKOUT_SUCCESSFUL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook has been checked out.");

	public static final String PLACE_HOLD_OVERDRIVE_SUCCESS_CODE = "placeHoldOverdriveSuccess";
	public static final MessageKeyConstant PLACE_HOLD_OVERDRIVE_SUCCESS = new MessageKeyConstant(PLACE_HOLD_OVERDRIVE_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook is now on hold.");

	public static final String CHECKIN_OVERDRIVE_SUCCESS_CODE = "checkinOverdriveSuccess";
	public static final MessageKeyConstant CHECKIN_OVERDRIVE_SUCCESS = new MessageKeyConstant(CHECKIN_OVERDRIVE_SUCCESS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your eBook has been checked in.");

	public static final String OVERDRIVE_DOWNLOAD_LINK_TEXT_CODE = "overdriveDownloadLinkText";
	public static final MessageKeyConstant OVERDRIVE_DOWNLOAD_LINK_TEXT = new MessageKeyConstant(OVERDRIVE_DOWNLOAD_LINK_TEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "View in reader");

	/**
	 * This code string starts with a capital letter, unlike most others here. The string is used
	 * exactly as written.
	 */
	public static final String EBOOK_CLOSE_POPIN_CODE = "EbookClosePopin";
	public static final MessageKeyConstant EBOOK_CLOSE_POPIN = new MessageKeyConstant(EBOOK_CLOSE_POPIN_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "close");

	public static final String OVERDRIVE_ALREADY_CHECKED_OUT_ERROR_CODE = "overdriveAlreadyCheckedOutError";
	public static final MessageKeyConstant OVERDRIVE_ALREADY_CHECKED_OUT_ERROR = new MessageKeyConstant(OVERDRIVE_ALREADY_CHECKED_OUT_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "This eBook has already been checked out by someone else. Please try again later or contact your librarian.");

	public static final String OVERDRIVE_ALREADY_CHECKED_OUT_BY_YOU_ERROR_CODE = "overdriveAlreadyCheckedOutByYouError";
	public static final MessageKeyConstant OVERDRIVE_ALREADY_CHECKED_OUT_BY_YOU_ERROR = new MessageKeyConstant(OVERDRIVE_ALREADY_CHECKED_OUT_BY_YOU_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "You already have this eBook checked out");

	public static final String OVERDRIVE_ALREADY_ON_HOLD_BY_YOU_ERROR_CODE = "overdriveAlreadyOnHoldByYouError";
	/**
	 * This one message covers both cases, an existing hold and an existing checkout, so the text
	 * names both.
	 */
	public static final MessageKeyConstant OVERDRIVE_ALREADY_ON_HOLD_BY_YOU_ERROR = new MessageKeyConstant(OVERDRIVE_ALREADY_ON_HOLD_BY_YOU_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "You have already placed a hold on this eBook, or have checked it out");

	public static final String EBOOK_REQUEST_PENDING_CODE = "ebookRequestPending";
	public static final MessageKeyConstant EBOOK_REQUEST_PENDING = new MessageKeyConstant(EBOOK_REQUEST_PENDING_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Your request is pending. Please check the My Account page for the latest status.");

	/**
	 * The code string keeps a trailing "Code" as part of its value. The field name has no bearing
	 * on it, and the string is what is passed to the constructor.
	 */
	public static final String REQUEST_MULTI_ITEM_LOCATION_CODE = "requestMultiItemLocationCode";
	public static final MessageKeyConstant REQUEST_MULTI_ITEM_LOCATION = new MessageKeyConstant(REQUEST_MULTI_ITEM_LOCATION_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Item location:");

	/**
	 * As with the item location key above, "Code" is part of the string value itself.
	 */
	public static final String REQUEST_MULTI_CALL_NO_CODE = "requestMultiCallNoCode";
	public static final MessageKeyConstant REQUEST_MULTI_CALL_NO = new MessageKeyConstant(REQUEST_MULTI_CALL_NO_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Call number:");

	public static final String REQUEST_MULTI_PICKUP_LOCATION_CODE = "requestMultiPickupLocation";
	public static final MessageKeyConstant REQUEST_MULTI_PICKUP_LOCATION = new MessageKeyConstant(REQUEST_MULTI_PICKUP_LOCATION_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Pickup location:");

	public static final String REQUEST_MULTI_SELECT_HOLD_CODE = "requestMultiSelectHold";
	public static final MessageKeyConstant REQUEST_MULTI_SELECT_HOLD = new MessageKeyConstant(REQUEST_MULTI_SELECT_HOLD_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Select hold:");

	public static final String REQUEST_MULTI_VOLUME_CODE = "requestMultiVolume";
	public static final MessageKeyConstant REQUEST_MULTI_VOLUME = new MessageKeyConstant(REQUEST_MULTI_VOLUME_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Volume:");

	public static final String OVERDRIVE_FORMAT_SELECTION_LABEL_CODE = "overdriveFormatSelectionLabel";
	public static final MessageKeyConstant OVERDRIVE_FORMAT_SELECTION_LABEL = new MessageKeyConstant(OVERDRIVE_FORMAT_SELECTION_LABEL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Supported download formats (may vary by device):");

	/**
	 * Although the field carries an OVERDRIVE prefix, the code string does not. Anything looking
	 * this key up by its code must use "emailAddressInstructions".
	 */
	public static final String OVERDRIVE_EMAIL_ADDRESS_INSTRUCTIONS_CODE = "emailAddressInstructions";
	public static final MessageKeyConstant OVERDRIVE_EMAIL_ADDRESS_INSTRUCTIONS = new MessageKeyConstant(OVERDRIVE_EMAIL_ADDRESS_INSTRUCTIONS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Please provide an email address for hold notifications.");

	/**
	 * The same rule applies here: the code is "emailAddressLabel", without the OverDrive prefix.
	 */
	public static final String OVERDRIVE_EMAIL_ADDRESS_LABEL_CODE = "emailAddressLabel";
	public static final MessageKeyConstant OVERDRIVE_EMAIL_ADDRESS_LABEL = new MessageKeyConstant(OVERDRIVE_EMAIL_ADDRESS_LABEL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Email address:");

	public static final String REQUEST_PENDING_OVERDRIVE_LINK_CODE = "requestPendingOverdriveLink";
	public static final MessageKeyConstant REQUEST_PENDING_OVERDRIVE_LINK = new MessageKeyConstant(REQUEST_PENDING_OVERDRIVE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Request Pending");
	
	/**
	 * This is a code string only, with no MessageKeyConstant built from it in this class.
	 */
	public static final String EBOOK_OVERDRIVE_NOT_FOUND_CODE = "overdriveEbookNotFound";
}
