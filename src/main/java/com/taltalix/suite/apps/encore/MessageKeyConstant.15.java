package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Each constant pairs a key code string with a category, a customizable flag and default display
 * text. The code string is the first constructor argument, not the Java field name. Renaming a
 * field is harmless, but changing a code string changes the key. Every code here has to be
 * distinct from all others, which is what the duplicate report in main is for.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

	/**
	 * This is the only entry with no matching _CODE string constant. Its code appears only as a
	 * literal in the constructor call.
	 */
	public static final MessageKeyConstant SEARCH = new MessageKeyConstant("search", CategoryConstant.GENERAL,
			Customizable.C_YES, "Search");

	public static final String AXIS360_NO_COMPATIBLE_DOWNLOAD_FORMATS_CODE = "axis360NoCompatibleDownloadFormats";
	public static final MessageKeyConstant AXIS360_NO_COMPATIBLE_DOWNLOAD_FORMATS = new MessageKeyConstant(
			AXIS360_NO_COMPATIBLE_DOWNLOAD_FORMATS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"There are no download formats for your device. You can still checkout the item and download it from a different device or computer later.");

	public static final String AXIS360_NOT_AVAILABLE_CODE = "axis360NotAvailable";
	/**
	 * The $cssClass, $availableCopies, $totalCopies and $holdCount tokens are left unresolved in
	 * the default text. Whatever renders this message has to supply all four. A customized version
	 * of the text must keep the same token names. The span wrapper is part of the default, so
	 * editing this text changes markup as well as wording.
	 */
	public static final MessageKeyConstant AXIS360_NOT_AVAILABLE = new MessageKeyConstant(AXIS360_NOT_AVAILABLE_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES,
			"<span class=\"$cssClass\">Not Available</span> ($availableCopies of $totalCopies copies available; $holdCount on hold)");

	public static final String AXIS360_PROBLEM_WITH_LIBRARY_CARD_CODE = "axis360ProblemWithLibraryCard";
	public static final MessageKeyConstant AXIS360_PROBLEM_WITH_LIBRARY_CARD = new MessageKeyConstant(
			AXIS360_PROBLEM_WITH_LIBRARY_CARD_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"There's a problem with your library card. Please see a librarian.");

	public static final String AXIS360_SAMPLE_LINK_TEXT_CODE = "axis360SampleLinkText";
	public static final MessageKeyConstant AXIS360_SAMPLE_LINK_TEXT = new MessageKeyConstant(
			AXIS360_SAMPLE_LINK_TEXT_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "View sample");

	public static final String AXIS360_SERVICE_NOT_AVAILABLE_CODE = "axis360ServiceNotAvailable";
	/**
	 * The default carries two tokens, $856link and $linktext, plus an anchor tag. The first token
	 * name starts with a digit after the dollar sign. Keep it spelled exactly like this when
	 * rewording, because the renderer must match these names.
	 */
	public static final MessageKeyConstant AXIS360_SERVICE_NOT_AVAILABLE = new MessageKeyConstant(
			AXIS360_SERVICE_NOT_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Downloading within library catalog not available at this time. Use the <a href=\"$856link\" target=\"_blank\"> $linktext </a> link.");

	public static final String AXIS360_TITLE_RESTRICTED_FOR_PATRON_CODE = "axis360TitleRestrictedForPatron";
	public static final MessageKeyConstant AXIS360_TITLE_RESTRICTED_FOR_PATRON = new MessageKeyConstant(
			AXIS360_TITLE_RESTRICTED_FOR_PATRON_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Sorry, you are restricted from checking out this eBook.");

	public static final String AXIS360_TOO_BUSY_CODE = "axis360TooBusy";
	public static final MessageKeyConstant AXIS360_TOO_BUSY = new MessageKeyConstant(AXIS360_TOO_BUSY_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES,
			"The Axis 360 eBook service is unavailable. Please try again later.");

	public static final String AXIS360_UNKNOWN_ERROR_CODE = "axis360UnknownError";
	public static final MessageKeyConstant AXIS360_UNKNOWN_ERROR = new MessageKeyConstant(AXIS360_UNKNOWN_ERROR_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES,
			"Your Axis 360 eBook request could not be completed. Please try again later.");

	/**
	 * The code string ends in "Warning" but the field name does not. Look the key up by the
	 * string.
	 */
	public static final String AXIS360_WINDOWS_ONLY_CODE = "axis360WindowsOnlyWarning";
	public static final MessageKeyConstant AXIS360_WINDOWS_ONLY = new MessageKeyConstant(AXIS360_WINDOWS_ONLY_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES, "(Windows only)");

	public static final String AXIS360_HOLD_QUEUE_POSITION_CODE = "axis360HoldQueuePosition";
	/**
	 * The $position and $total tokens must both be filled in when this text is shown. Otherwise
	 * the literal token names stay in the sentence.
	 */
	public static final MessageKeyConstant AXIS360_HOLD_QUEUE_POSITION = new MessageKeyConstant(
			AXIS360_HOLD_QUEUE_POSITION_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Position $position of $total in holds queue");

	/**
	 * Unlike the other Axis 360 entries, these link and help-tab codes put Axis360 at the end
	 * ("cancelHoldAxis360Link"). The field names put it first. Keep each existing string as it is
	 * and do not make it match the field name.
	 */
	public static final String AXIS360_CANCEL_HOLD_LINK_CODE = "cancelHoldAxis360Link";
	public static final MessageKeyConstant AXIS360_CANCEL_HOLD_LINK = new MessageKeyConstant(
			AXIS360_CANCEL_HOLD_LINK_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Cancel Hold with Axis 360");

	public static final String AXIS360_CHECKIN_LINK_CODE = "checkinAxis360Link";
	public static final MessageKeyConstant AXIS360_CHECKIN_LINK = new MessageKeyConstant(AXIS360_CHECKIN_LINK_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES, "Check In with Axis 360");

	public static final String AXIS360_CHECKIN_SUCCESS_CODE = "checkinAxis360Success";
	public static final MessageKeyConstant AXIS360_CHECKIN_SUCCESS = new MessageKeyConstant(
			AXIS360_CHECKIN_SUCCESS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Your eBook has been checked in.");

	public static final String AXIS360_CHECKOUT_LINK_CODE = "checkoutAxis360Link";
	public static final MessageKeyConstant AXIS360_CHECKOUT_LINK = new MessageKeyConstant(AXIS360_CHECKOUT_LINK_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES, "Check out with Axis 360");

	public static final String AXIS360_CHECKOUT_READER_INFO_CODE = "checkoutAxis360ReaderInfo";
	public static final MessageKeyConstant AXIS360_CHECKOUT_READER_INFO = new MessageKeyConstant(
			AXIS360_CHECKOUT_READER_INFO_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Axis 360 help:");

	public static final String AXIS360_DOWNLOAD_LINK_CODE = "downloadAxis360Link";
	public static final MessageKeyConstant AXIS360_DOWNLOAD_LINK = new MessageKeyConstant(AXIS360_DOWNLOAD_LINK_CODE,
			CategoryConstant.EBOOKS, Customizable.C_YES, "Get eContent");

	public static final String AXIS360_EBOOK_HELP_TAB_CODE = "ebookHelpTabAxis360";
	public static final MessageKeyConstant AXIS360_EBOOK_HELP_TAB = new MessageKeyConstant(
			AXIS360_EBOOK_HELP_TAB_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Axis 360");

	/**
	 * The default value here is a web address, not display wording. Customizing it redirects the
	 * help link rather than relabelling it.
	 */
	public static final String AXIS360_READER_INFO_URL_CODE = "axis360ReaderInfoURL";
	public static final MessageKeyConstant AXIS360_READER_INFO_URL = new MessageKeyConstant(
			AXIS360_READER_INFO_URL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"http://help.axis360.baker-taylor.com/?rc=Patron");

	/**
	 * The leading asterisk is part of the default text, not a formatting marker added elsewhere.
	 * SELECT_LOAN_PERIOD_ERROR below follows the same pattern.
	 */
	public static final String SELECT_INPUT_ERROR_CODE = "select_input_error";
	public static final MessageKeyConstant SELECT_INPUT_ERROR = new MessageKeyConstant(SELECT_INPUT_ERROR_CODE,
			CategoryConstant.GENERAL, Customizable.C_YES, "*Please select the format.");

	public static final String SELECT_LOAN_PERIOD_ERROR_CODE = "select_loan_period_error";
	public static final MessageKeyConstant SELECT_LOAN_PERIOD_ERROR = new MessageKeyConstant(
			SELECT_LOAN_PERIOD_ERROR_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
			"*Please select the loan period.");

	/**
	 * This field and AXIS360_FOR_HELP_MESSAGE end in _MESSAGE rather than _CODE, yet they hold
	 * code strings, just like the _CODE fields. Both entries sit in GENERAL rather than EBOOKS.
	 */
	public static final String AXIS360_DOWNLOAD_ECONTENT_MESSAGE = "axis360DownloadEcontent";
	public static final MessageKeyConstant AXIS360_DOWNLOAD_ECONTENT = new MessageKeyConstant(
			AXIS360_DOWNLOAD_ECONTENT_MESSAGE, CategoryConstant.GENERAL, Customizable.C_YES,
			"To download your eContent, you need an app!");

	/**
	 * The trailing space in the default text is meant to separate it from whatever is placed after
	 * it. Trimming the text would make it run into the following content.
	 */
	public static final String AXIS360_FOR_HELP_MESSAGE = "axis360ForHelp";
	public static final MessageKeyConstant AXIS360_FOR_HELP = new MessageKeyConstant(AXIS360_FOR_HELP_MESSAGE,
			CategoryConstant.GENERAL, Customizable.C_YES, "For help, see ");

	public static final String AXIS360_LOANPERIOD_SELECTION_LABEL_CODE = "axis360LoanperiodSelectionLabel";
	public static final MessageKeyConstant AXIS360_LOANPERIOD_SELECTION_LABEL = new MessageKeyConstant(
			AXIS360_LOANPERIOD_SELECTION_LABEL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Select checkout period:");

	public static final String AXIS360_LOANPERIOD_LABEL_CODE = "axis360LoanperiodLabel";
	public static final MessageKeyConstant AXIS360_LOANPERIOD_LABEL = new MessageKeyConstant(
			AXIS360_LOANPERIOD_LABEL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Checkout period");

	public static final String AXIS360_DOWNLOADFORMAT_LABEL_CODE = "axis360DownloadFormatLabel";
	public static final MessageKeyConstant AXIS360_DOWNLOADFORMAT_LABEL = new MessageKeyConstant(
			AXIS360_DOWNLOADFORMAT_LABEL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Choose Format");

	public static final String PLACE_HOLD_AXIS360_LINK_CODE = "placeHoldAxis360Link";
	public static final MessageKeyConstant PLACE_HOLD_AXIS360_LINK = new MessageKeyConstant(
			PLACE_HOLD_AXIS360_LINK_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "Place Hold with Axis360");

	public static final String PLACE_HOLD_AXIS360_SUCCESS_CODE = "placeHoldAxis360Success";
	public static final MessageKeyConstant PLACE_HOLD_AXIS360_SUCCESS = new MessageKeyConstant(
			PLACE_HOLD_AXIS360_SUCCESS_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Your eBook is now on hold.");

	public static final String AXIS360_FORMAT_SELECTION_LABEL_CODE = "axis360FormatSelectionLabel";
	public static final MessageKeyConstant AXIS360_FORMAT_SELECTION_LABEL = new MessageKeyConstant(
			AXIS360_FORMAT_SELECTION_LABEL_CODE, CategoryConstant.EBOOKS, Customizable.C_YES,
			"Supported download formats (may vary by device):");

	/**
	 * These two codes have no axis360 prefix and are filed under GENERAL, despite the field names.
	 * Because the strings are so generic, a later constant could easily reuse one of them. Check
	 * the duplicate report before adding similar keys.
	 */
	public static final String AXIS360_EMAIL_ADDRESS_INSTRUCTIONS_CODE = "emailAddressInstructions";
	public static final MessageKeyConstant AXIS360_EMAIL_ADDRESS_INSTRUCTIONS = new MessageKeyConstant(
			AXIS360_EMAIL_ADDRESS_INSTRUCTIONS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
			"Please provide an email address for hold notifications.");

	public static final String AXIS360_EMAIL_ADDRESS_LABEL_CODE = "emailAddressLabel";
	public static final MessageKeyConstant AXIS360_EMAIL_ADDRESS_LABEL = new MessageKeyConstant(
			AXIS360_EMAIL_ADDRESS_LABEL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Email address:");

	public static final String EDS_RESEARCH_STARTERS_ADDITIONAL_LABEL_CODE = "edsResearchStartersAdditionalLabel";
	public static final MessageKeyConstant EDS_RESEARCH_STARTERS_ADDITIONAL_LABEL = new MessageKeyConstant(
			EDS_RESEARCH_STARTERS_ADDITIONAL_LABEL_CODE, CategoryConstant.ENCORE_EDS_INTEGRATION, Customizable.C_YES,
			"Additional Research Starters");

	/**
	 * These meta-facet codes are all lowercase with no separators. Keep them exactly as written.
	 */
	public static final String META_FACET_CATEGORY_EDS_CODE = "metafacetcategorycodeeds";
	public static final MessageKeyConstant META_FACET_CATEGORY_EDS = new MessageKeyConstant(
			META_FACET_CATEGORY_EDS_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Ebsco EDS");

	public static final String META_FACET_CATEGORY_CATALOG_CODE = "metafacetcategorycodecatalog";
	public static final MessageKeyConstant META_FACET_CATEGORY_CATALOG = new MessageKeyConstant(
			META_FACET_CATEGORY_CATALOG_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Library Catalog");

	public static final String ADVANCED_SEARCH_HELP_MESSAGE_CATALOG_CODE = "advancedSearchHelpMessageCatalog";
	/**
	 * The default text contains a line break tag. It is meant to be emitted as markup, so keep the
	 * tag in customized text if the break is wanted.
	 */
	public static final MessageKeyConstant ADVANCED_SEARCH_HELP_MESSAGE_CATALOG = new MessageKeyConstant(
			ADVANCED_SEARCH_HELP_MESSAGE_CATALOG_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
			"The limits in this section apply only to your library's catalog records.<br />These limits will not be applied to database or article searches.");

	/**
	 * The existing code strings mix camelCase and snake_case. Follow the style of the neighbouring
	 * entry when adding keys, and never rename an existing string to make the styles consistent.
	 */
	public static final String ADVANCED_SEARCH_HELP_MESSAGE_CATALOG_ALT_TEXT_CODE = "advanced_search_help_message_catalog_alt_text";
	public static final MessageKeyConstant ADVANCED_SEARCH_HELP_MESSAGE_CATALOG_ALT_TEXT = new MessageKeyConstant(
			ADVANCED_SEARCH_HELP_MESSAGE_CATALOG_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
			"Catalouge Help");

	public static final String ADVANCED_SEARCH_HELP_MESSAGE_EDS_CODE = "advancedSearchHelpMessageEDS";
	/**
	 * Like the catalog help text above, this default contains a line break tag. The wording
	 * contrasts with the catalog message, so change the two together.
	 */
	public static final MessageKeyConstant ADVANCED_SEARCH_HELP_MESSAGE_EDS = new MessageKeyConstant(
			ADVANCED_SEARCH_HELP_MESSAGE_EDS_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
			"The limits and expanders in this section apply only to Ebsco EDS search results.<br />These limits and expanders will not be applied to records in your local catalog or other collections.");

	public static final String ADVANCED_SEARCH_HELP_MESSAGE_EDS_ALT_TEXT_CODE = "advanced_search_help_message_eds_alt_text";
	public static final MessageKeyConstant ADVANCED_SEARCH_HELP_MESSAGE_EDS_ALT_TEXT = new MessageKeyConstant(
			ADVANCED_SEARCH_HELP_MESSAGE_EDS_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "EDS Help");

	public static final String HELP_ALT_TEXT_CODE = "help_alt_text";
	public static final MessageKeyConstant HELP_ALT_TEXT = new MessageKeyConstant(HELP_ALT_TEXT_CODE,
			CategoryConstant.BROWSE, Customizable.C_YES, "Help");

	public static final String EDS_FACET_COLLECTIONLIBRARY_CODE = "edsfacetcollectionlibrary";
	public static final MessageKeyConstant EDS_FACET_COLLECTIONLIBRARY = new MessageKeyConstant(
			EDS_FACET_COLLECTIONLIBRARY_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Collection");

	public static final String CLEAR_ALL_CODE = "clear_all";
	public static final MessageKeyConstant CLEAR_ALL = new MessageKeyConstant(CLEAR_ALL_CODE, CategoryConstant.GENERAL,
			Customizable.C_YES, "clear all");

	public static final String SORT_BY_NAME_CODE = "sort_by_name";
	public static final MessageKeyConstant SORT_BY_NAME = new MessageKeyConstant(SORT_BY_NAME_CODE,
			CategoryConstant.FACETS, Customizable.C_YES, "Name");

	public static final String SORT_BY_COUNT_CODE = "sort_by_count";
	public static final MessageKeyConstant SORT_BY_COUNT = new MessageKeyConstant(SORT_BY_COUNT_CODE,
			CategoryConstant.FACETS, Customizable.C_YES, "Hit count");

	public static final String NO_SORT_APPLIED_ALT_TEXT_CODE = "no_sort_applied_alt_text";
	public static final MessageKeyConstant NO_SORT_APPLIED_ALT_TEXT = new MessageKeyConstant(
			NO_SORT_APPLIED_ALT_TEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "None sort applied.");

	/**
	 * In the sort alt-text codes the word order differs from the field name. For example,
	 * DESC_SORT_APPLIED_ALT_TEXT uses "sort_desc_applied_alt_text".
	 */
	public static final String DESC_SORT_APPLIED_ALT_TEXT_CODE = "sort_desc_applied_alt_text";
	public static final MessageKeyConstant DESC_SORT_APPLIED_ALT_TEXT = new MessageKeyConstant(
			DESC_SORT_APPLIED_ALT_TEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES,
			"Sorted in descending order.");

	public static final String ASC_SORT_APPLIED_ALT_TEXT_CODE = "sort_asc_applied_alt_text";
	public static final MessageKeyConstant ASC_SORT_APPLIED_ALT_TEXT = new MessageKeyConstant(
			ASC_SORT_APPLIED_ALT_TEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Sorted in ascending order.");

	public static final String PRIVACY_POLICY_LINK_CODE = "privacy_policy_link";
	public static final MessageKeyConstant PRIVACY_POLICY_LINK = new MessageKeyConstant(PRIVACY_POLICY_LINK_CODE,
			CategoryConstant.GENERAL, Customizable.C_YES, "Privacy Policy");

	public static final String SESSION_TIMEOUT_POPUP_HEADER_TEXT_CODE = "session_timeout_popup_header_text";
	public static final MessageKeyConstant SESSION_TIMEOUT_POPUP_HEADER_TEXT = new MessageKeyConstant(
			SESSION_TIMEOUT_POPUP_HEADER_TEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Session Timeout");

	public static final String CONTINUE_USER_SESSION_BUTTON_CODE = "continue_user_session_button";
	public static final MessageKeyConstant CONTINUE_USER_SESSION_BUTTON = new MessageKeyConstant(
			CONTINUE_USER_SESSION_BUTTON_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Continue session");

	public static final String END_USER_SESSION_BUTTON_CODE = "end_user_session_button";
	public static final MessageKeyConstant END_USER_SESSION_BUTTON = new MessageKeyConstant(
			END_USER_SESSION_BUTTON_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "End session");

	public static final String THUMBNAIL_ALT_TEXT_CODE = "thumbnail_alt_text";
	public static final MessageKeyConstant THUMBNAIL_ALT_TEXT = new MessageKeyConstant(THUMBNAIL_ALT_TEXT_CODE,
			CategoryConstant.BROWSE, Customizable.C_YES, "Thumbnail");

	public static final String THUMBNAIL_RECORD_LINK_ALT_TEXT_CODE = "thumbnail_record_link_alt_text";
	public static final MessageKeyConstant THUMBNAIL_RECORD_LINK_ALT_TEXT = new MessageKeyConstant(
			THUMBNAIL_RECORD_LINK_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Go to details page");

	public static final String TWITTER_LINK_ALT_TEXT_CODE = "twitter_link_alt_text";
	public static final MessageKeyConstant TWITTER_LINK_ALT_TEXT = new MessageKeyConstant(TWITTER_LINK_ALT_TEXT_CODE,
			CategoryConstant.BROWSE, Customizable.C_YES, "Share on Twitter");

	public static final String FACEBOOK_LINK_ALT_TEXT_CODE = "facebook_link_alt_text";
	public static final MessageKeyConstant FACEBOOK_LINK_ALT_TEXT = new MessageKeyConstant(FACEBOOK_LINK_ALT_TEXT_CODE,
			CategoryConstant.BROWSE, Customizable.C_YES, "Share on Facebook");

	public static final String CHECKBOX_CHECKED_ALT_TEXT_CODE = "checkbox_checked_alt_text";
	public static final MessageKeyConstant CHECKBOX_CHECKED_ALT_TEXT = new MessageKeyConstant(
			CHECKBOX_CHECKED_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "The checkbox checked.");

	public static final String CHECKBOX_NOT_CHECKED_ALT_TEXT_CODE = "checkbox_not_checked_alt_text";
	public static final MessageKeyConstant CHECKBOX_NOT_CHECKED_ALT_TEXT = new MessageKeyConstant(
			CHECKBOX_NOT_CHECKED_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
			"The checkbox unchecked.");

	public static final String TOGGLE_IMAGE_ALT_TEXT_CODE = "toggle_image_alt_text";
	public static final MessageKeyConstant TOGGLE_IMAGE_ALT_TEXT = new MessageKeyConstant(TOGGLE_IMAGE_ALT_TEXT_CODE,
			CategoryConstant.GENERAL, Customizable.C_YES, "Toggle Image");

	public static final String TALIS_BOOKMARK_LINK_ALT_TEXT_CODE = "talis_bookmark_link_alt_text";
	public static final MessageKeyConstant TALIS_BOOKMARK_LINK_ALT_TEXT = new MessageKeyConstant(
			TALIS_BOOKMARK_LINK_ALT_TEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Bookmark on Talis");

	/**
	 * The code ends in "_block_header", which the field name leaves out.
	 */
	public static final String TALIS_READING_LISTS_CODE = "talis_reading_lists_block_header";
	public static final MessageKeyConstant TALIS_READING_LISTS = new MessageKeyConstant(TALIS_READING_LISTS_CODE,
			CategoryConstant.SOCIAL, Customizable.C_YES, "Talis reading lists");

	public static final String TALIS_NO_READING_LISTS_CODE = "talis_no_reading_lists";
	public static final MessageKeyConstant TALIS_NO_READING_LISTS = new MessageKeyConstant(TALIS_NO_READING_LISTS_CODE,
			CategoryConstant.SOCIAL, Customizable.C_YES, "There are no reading lists for this record");

	public static final String TALIS_LOADING_READING_LISTS_CODE = "talis_loading_reading_lists";
	public static final MessageKeyConstant TALIS_LOADING_READING_LISTS = new MessageKeyConstant(
			TALIS_LOADING_READING_LISTS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES,
			"Loading reading lists from Talis...");

	public static final String CONSORTIA_SUITE_NAME_CODE = "consortia_suite_name";
	/**
	 * The default text is empty, unlike every other entry in this file.
	 */
	public static final MessageKeyConstant CONSORTIA_SUITE_NAME = new MessageKeyConstant(CONSORTIA_SUITE_NAME_CODE,
			CategoryConstant.CUSTOMIZATION_SUITES_SPEC, Customizable.C_YES, "");

	public static final String CONSORTIA_SEARCH_MESSAGE_CODE = "consortiaSearchMessage";
	public static final MessageKeyConstant CONSORTIA_SEARCH_MESSAGE = new MessageKeyConstant(
			CONSORTIA_SEARCH_MESSAGE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Search consortia:");

	public static final String PRINT_TEXT_CODE = "print_text";
	public static final MessageKeyConstant PRINT_TEXT = new MessageKeyConstant(PRINT_TEXT_CODE,
			CategoryConstant.GENERAL, Customizable.C_YES, "Print");

	public static final String PRINT_BOOKCART_ALT_TEXT_CODE = "print_bookcart_alt_text";
	public static final MessageKeyConstant PRINT_BOOKCART_ALT_TEXT = new MessageKeyConstant(
			PRINT_BOOKCART_ALT_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
			"Print items in your bookcart");

	/**
	 * Declares IllegalAccessException because at least one of the two utility calls below throws
	 * that checked exception. Java requires main to declare it or catch it. Run this as a
	 * standalone check after adding a constant: it lists every key, then runs the duplicate
	 * report.
	 */
	public static void main(String args[]) throws IllegalAccessException {
		MessageKeyUtils.printAllKeys();
		MessageKeyUtils.printDuplicates();
	}

}
