package com.taltalix.suite.apps.encore;

import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Message keys for this application. Each constant pairs a lookup code with a category, a
 * customizable flag and the default English text used when no customized text is set. Every
 * constant here is built with Customizable.C_YES, so all of them can be customized.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

	/**
	 * SEARCH and REQUESTING have no matching _CODE field. Their codes exist only as literals
	 * inside the constructor call.
	 */
	public static final MessageKeyConstant SEARCH = new MessageKeyConstant("search",CategoryConstant.GENERAL,Customizable.C_YES,"Search");
	public static final MessageKeyConstant REQUESTING = new MessageKeyConstant("requesting",CategoryConstant.REQUESTING,Customizable.C_YES,"Requesting...");
	/**
	 * The string value is the key, not the field name. Renaming the field leaves the key
	 * unchanged, but changing the string changes it. Keeping the code in its own final String
	 * field makes it a compile-time constant, so it can appear in annotations and switch cases
	 * where the MessageKeyConstant object cannot.
	 */
	public static final String COMMUNITY_CREATE_REVIEW_CODE = "communityCreateReview";
	public static final MessageKeyConstant COMMUNITY_CREATE_REVIEW = new MessageKeyConstant(COMMUNITY_CREATE_REVIEW_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Create review");
	public static final String COMMUNITY_UPDATE_REVIEW_CODE = "communityUpdateReview";
	public static final MessageKeyConstant COMMUNITY_UPDATE_REVIEW = new MessageKeyConstant(COMMUNITY_UPDATE_REVIEW_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Update");
	public static final String COMMUNITY_UPDATING_REVIEW_CODE = "communityUpdatingReview";
	public static final MessageKeyConstant COMMUNITY_UPDATING_REVIEW = new MessageKeyConstant(COMMUNITY_UPDATING_REVIEW_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Updating");	
	public static final String COMMUNITY_REVIEW_SUBMITTED_CODE = "communityReviewSubmitted";
	public static final MessageKeyConstant COMMUNITY_REVIEW_SUBMITTED = new MessageKeyConstant(COMMUNITY_REVIEW_SUBMITTED_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Review submitted successfully. Thank you!");
	public static final String COMMUNITY_REVIEW_BE_THE_FIRST_CODE = "communityReviewBeTheFirst";
	public static final MessageKeyConstant COMMUNITY_REVIEW_BE_THE_FIRST = new MessageKeyConstant(COMMUNITY_REVIEW_BE_THE_FIRST_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Be the first to review");	
	public static final String COMMUNITY_REVIEW_SUBMITTED_ERROR_CODE = "communityReviewSubmittedError";
	public static final MessageKeyConstant COMMUNITY_REVIEW_SUBMITTED_ERROR = new MessageKeyConstant(COMMUNITY_REVIEW_SUBMITTED_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"An error has occurred and your review was not submitted.  Please try again later.");
	public static final String COMMUNITY_REVIEW_DELETE_CONFIRMATION_CODE = "communityReviewDeleteConfirmation";
	public static final MessageKeyConstant COMMUNITY_REVIEW_DELETE_CONFIRMATION = new MessageKeyConstant(COMMUNITY_REVIEW_DELETE_CONFIRMATION_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Are you sure you want to delete your review?");
	public static final String COMMUNITY_REVIEW_DELETED_CODE = "communityReviewDeleted";
	public static final MessageKeyConstant COMMUNITY_REVIEW_DELETED = new MessageKeyConstant(COMMUNITY_REVIEW_DELETED_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Your review was deleted successfully.");
	public static final String COMMUNITY_REVIEW_DELETED_ERROR_CODE = "communityReviewDeletedError";
	public static final MessageKeyConstant COMMUNITY_REVIEW_DELETED_ERROR = new MessageKeyConstant(COMMUNITY_REVIEW_DELETED_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Your review cannot be deleted at this time.  Please try again later.");
	public static final String COMMUNITY_REVIEWS_LINK_CODE = "communityReviewsLink";	 
	public static final MessageKeyConstant COMMUNITY_REVIEWS_LINK = new MessageKeyConstant(COMMUNITY_REVIEWS_LINK_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Reviews");
	public static final String COMMUNITY_REVIEWS_HEADER_CODE = "communityReviewsHeader";	 
	public static final MessageKeyConstant COMMUNITY_REVIEWS_HEADER = new MessageKeyConstant(COMMUNITY_REVIEWS_HEADER_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"Community Reviews");
	public static final String COMMUNITY_REVIEWS_COUNT_PLURAL_LABEL_CODE = "communityReviewsCountPluralLabel";
	/**
	 * The plural and single labels are separate keys. The caller picks one by count, for example
	 * "1 review" and "3 reviews", so each can be translated without grammar rules in code.
	 */
	public static final MessageKeyConstant COMMUNITY_REVIEWS_COUNT_PLURAL_LABEL = new MessageKeyConstant(COMMUNITY_REVIEWS_COUNT_PLURAL_LABEL_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"reviews");		
	public static final String COMMUNITY_REVIEWS_COUNT_SINGLE_LABEL_CODE = "communityReviewsCountSingleLabel";
	public static final MessageKeyConstant COMMUNITY_REVIEWS_COUNT_SINGLE_LABEL = new MessageKeyConstant(COMMUNITY_REVIEWS_COUNT_SINGLE_LABEL_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"review");
	public static final String COMMUNITY_REVIEWS_RATINGS_INPUT_ERROR_CODE = "communityReviewsRatingsInputError";
	/**
	 * This default text is shared with the headline, text and report-abuse errors below. Each has
	 * its own code, so the four messages can be customized separately.
	 */
	public static final MessageKeyConstant COMMUNITY_REVIEWS_RATINGS_INPUT_ERROR = new MessageKeyConstant(COMMUNITY_REVIEWS_RATINGS_INPUT_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"*This field is required.");
	public static final String COMMUNITY_REVIEWS_HEADLINE_INPUT_ERROR_CODE = "communityReviewsHeadlineInputError";
	public static final MessageKeyConstant COMMUNITY_REVIEWS_HEADLINE_INPUT_ERROR = new MessageKeyConstant(COMMUNITY_REVIEWS_HEADLINE_INPUT_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"*This field is required.");
	public static final String COMMUNITY_REVIEWS_TEXT_INPUT_ERROR_CODE = "communityReviewsTextInputError";
	public static final MessageKeyConstant COMMUNITY_REVIEWS_TEXT_INPUT_ERROR = new MessageKeyConstant(COMMUNITY_REVIEWS_TEXT_INPUT_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES,"*This field is required.");
	public static final String REPORT_ABUSE_TEXT_INPUT_ERROR_CODE = "reportAbuseTextInputError";
	/**
	 * This key is filed under SOCIAL, not COMMUNITY like the review input errors above, even
	 * though its default text is the same.
	 */
	public static final MessageKeyConstant REPORT_ABUSE_TEXT_INPUT_ERROR = new MessageKeyConstant(REPORT_ABUSE_TEXT_INPUT_ERROR_CODE,CategoryConstant.SOCIAL,Customizable.C_YES,"*This field is required.");
	public static final String PREVIOUS_PAGE_LINK_CODE = "previous_page_link";
	public static final MessageKeyConstant PREVIOUS_PAGE_LINK = new MessageKeyConstant(PREVIOUS_PAGE_LINK_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Back to previous page");
	public static final String PREVIOUS_PAGE_LINK_SHORT_CODE = "previous_page_link_short";
	public static final MessageKeyConstant PREVIOUS_PAGE_LINK_SHORT = new MessageKeyConstant(PREVIOUS_PAGE_LINK_SHORT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Back to previous");
	public static final String STAR_RATING_CODE = "star_rating";
	/**
	 * $avg and $tot are placeholders, not words. A reworded default or customized text must keep
	 * both tokens. This singular form differs from STAR_RATINGS only in "rating" versus "ratings".
	 */
	public static final MessageKeyConstant STAR_RATING = new MessageKeyConstant(STAR_RATING_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"$avg star rating ($tot rating)");
	public static final String STAR_RATINGS_CODE = "star_ratings";
	public static final MessageKeyConstant STAR_RATINGS = new MessageKeyConstant(STAR_RATINGS_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"$avg star rating ($tot ratings)");
	public static final String SENDING_EMAIL_MESSAGE_CODE = "sending_email_message";
	public static final MessageKeyConstant SENDING_EMAIL_MESSAGE = new MessageKeyConstant(SENDING_EMAIL_MESSAGE_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Sending...");
	public static final String YES_CODE  = "yes";
	public static final MessageKeyConstant YES  = new MessageKeyConstant(YES_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Yes");
	public static final String NO_CODE  = "no";
	public static final MessageKeyConstant NO  = new MessageKeyConstant(NO_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "No");
	public static final String OK_CODE = "ok";
	public static final MessageKeyConstant OK = new MessageKeyConstant(OK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "OK");
	public static final String CANCEL_CODE = "cancel";
	public static final MessageKeyConstant CANCEL = new MessageKeyConstant(CANCEL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Cancel");
	public static final String SAVE_CODE = "save";
	public static final MessageKeyConstant SAVE = new MessageKeyConstant(SAVE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Save");
	public static final String REQUEST_PICKUP_FROM_CODE = "request_pickup_from";
	/**
	 * The default text ends with a colon and a space so that whatever follows is set apart.
	 * Trimming the text would remove that space.
	 */
	public static final MessageKeyConstant REQUEST_PICKUP_FROM = new MessageKeyConstant(REQUEST_PICKUP_FROM_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "I would like to pick up this title from: ");
	public static final String REQUEST_SHIP_TO_CODE = "request_ship_to";
	/**
	 * The trailing space here is there for the same reason as in REQUEST_PICKUP_FROM.
	 */
	public static final MessageKeyConstant REQUEST_SHIP_TO  = new MessageKeyConstant(REQUEST_SHIP_TO_CODE, CategoryConstant.REQUESTING,Customizable.C_YES, "I would like this title shipped to: ");
	public static final String REQUEST_SUBMIT_CODE = "request_submit";
	public static final MessageKeyConstant REQUEST_SUBMIT = new MessageKeyConstant(REQUEST_SUBMIT_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Submit");
	public static final String REQUEST_FREEZE_CODE = "request_freeze";
	public static final MessageKeyConstant REQUEST_FREEZE = new MessageKeyConstant(REQUEST_FREEZE_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Freeze");
	public static final String NO_ALT_HOLDINGS_FOUND_CODE = "no_alt_holdings_found";
	/**
	 * The code names missing alternate holdings, but the default text is a general failure notice.
	 */
	public static final MessageKeyConstant NO_ALT_HOLDINGS_FOUND = new MessageKeyConstant(NO_ALT_HOLDINGS_FOUND_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Sorry, there was a problem.");
	public static final String ALT_AVAILABLE_CODE = "alt_available";
	/**
	 * The ALT_ status texts are upper case by default. Any styling depends on the text itself, so
	 * a customized text replaces the case as well.
	 */
	public static final MessageKeyConstant ALT_AVAILABLE = new MessageKeyConstant(ALT_AVAILABLE_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "AVAILABLE");
	public static final String ALT_NOT_AVAILABLE_CODE = "alt_not_available";
	public static final MessageKeyConstant ALT_NOT_AVAILABLE = new MessageKeyConstant(ALT_NOT_AVAILABLE_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "NOT AVAILABLE");
	public static final String ALT_CHECKED_OUT_CODE = "alt_checked_out";
	public static final MessageKeyConstant ALT_CHECKED_OUT = new MessageKeyConstant(ALT_CHECKED_OUT_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "CHECKED OUT");
	public static final String ALT_LOCATION_CODE = "alt_location";
	public static final MessageKeyConstant ALT_LOCATION = new MessageKeyConstant(ALT_LOCATION_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Location");
	public static final String ALT_CALL_NO_CODE = "alt_call_no";
	public static final MessageKeyConstant ALT_CALL_NO = new MessageKeyConstant(ALT_CALL_NO_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Call No");		
	public static final String ALT_STATUS_CODE = "alt_status";
	public static final MessageKeyConstant ALT_STATUS = new MessageKeyConstant(ALT_STATUS_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Status");

	/**
	 * The no-results keys below differ only in which result set came back empty: catalog,
	 * interfiled, image or EDS. NO_RESULTS_FOUND is the parenthesized short form.
	 */
	public static final String NO_RESULTS_FOUND_SUGGESTION_CODE = "noResultsFoundSuggestion";	 
	public static final MessageKeyConstant NO_RESULTS_FOUND_SUGGESTION = new MessageKeyConstant(NO_RESULTS_FOUND_SUGGESTION_CODE,CategoryConstant.SEARCH,Customizable.C_YES,"No catalog results found");

	public static final String NO_INTERFILED_RESULTS_FOUND_SUGGESTION_CODE = "noInterfiledResultsFoundSuggestion";	 
	public static final MessageKeyConstant NO_INTERFILED_RESULTS_FOUND_SUGGESTION = new MessageKeyConstant(NO_INTERFILED_RESULTS_FOUND_SUGGESTION_CODE,CategoryConstant.SEARCH,Customizable.C_YES,"No results found");

	public static final String NO_IMAGE_RESULTS_FOUND_SUGGESTION_CODE = "noImageResultsFoundSuggestion";	 
	public static final MessageKeyConstant NO_IMAGE_RESULTS_FOUND_SUGGESTION = new MessageKeyConstant(NO_IMAGE_RESULTS_FOUND_SUGGESTION_CODE,CategoryConstant.SEARCH,Customizable.C_YES,"No image results found");

	public static final String NO_RESULTS_FOUND_CODE = "noResultsFound";	 
	public static final MessageKeyConstant NO_RESULTS_FOUND = new MessageKeyConstant(NO_RESULTS_FOUND_CODE,CategoryConstant.SEARCH,Customizable.C_YES,"(no results found)");

	public static final String NO_EDS_RESULTS_FOUND_CODE = "noEdsResultsFound";	 
	public static final MessageKeyConstant NO_EDS_RESULTS_FOUND = new MessageKeyConstant(NO_EDS_RESULTS_FOUND_CODE,CategoryConstant.SEARCH,Customizable.C_YES,"No EDS results found");

	/**
	 * The code and default name come from FacetId rather than a literal, so this message stays in
	 * step with the facet. This value is not a compile-time constant, because it comes from a
	 * method call. It must therefore stay above FACET_TOPIC_PLACE, which reads it by simple name.
	 * Moving it below would be an illegal forward reference.
	 */
	public static final String FACET_TOPIC_PLACE_CODE = FacetId.TOPIC_PLACE.getMessageCode();
	public static final MessageKeyConstant FACET_TOPIC_PLACE = 
			new MessageKeyConstant(FACET_TOPIC_PLACE_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.TOPIC_PLACE.getDefaultName());

	public static final String VOLUME_CODE = "volume";	 
	public static final MessageKeyConstant VOLUME = new MessageKeyConstant(VOLUME_CODE,CategoryConstant.VOLUME,Customizable.C_YES,"Volume");

	public static final String VOLUME_NUM_COPIES_CODE = "volumeNumCopies";	 
	public static final MessageKeyConstant VOLUME_NUM_COPIES = new MessageKeyConstant(VOLUME_NUM_COPIES_CODE,CategoryConstant.VOLUME,Customizable.C_YES,"Number of copies");

	/**
	 * The code field is REQUESTVOLUMES_CODE but the key field is REQUEST_VOLUMES. Look both up by
	 * these exact names.
	 */
	public static final String REQUESTVOLUMES_CODE = "requestVolumes";	 
	public static final MessageKeyConstant REQUEST_VOLUMES = new MessageKeyConstant(REQUESTVOLUMES_CODE,CategoryConstant.VOLUME,Customizable.C_YES,"Select Volume");

	public static final String MORE_INFO_LINK_TEXT_CODE = "more_info_link_text";
	public static final MessageKeyConstant MORE_INFO_LINK_TEXT = new MessageKeyConstant(MORE_INFO_LINK_TEXT_CODE,CategoryConstant.BROWSE,Customizable.C_YES,"More info");
	
	/**
	 * The same FacetId rule applies here: this code field must stay above FACET_COMMUNITYTAG.
	 */
	public static final String FACET_COMMUNITYTAG_CODE = FacetId.COMMUNITYTAG.getMessageCode();
	public static final MessageKeyConstant FACET_COMMUNITYTAG = 
		new MessageKeyConstant(FACET_COMMUNITYTAG_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.COMMUNITYTAG.getDefaultName());
	
	/**
	 * Unlike the FacetId-backed facets, this facet message uses a literal code and default text.
	 */
	public static final String FACET_AVAILABLE_AT_THE_LIBRARY_CODE = "available_at_the_library"; 
	public static final MessageKeyConstant FACET_AVAILABLE_AT_THE_LIBRARY = 
			new MessageKeyConstant(FACET_AVAILABLE_AT_THE_LIBRARY_CODE,CategoryConstant.FACETS,Customizable.C_YES,"At the library");


	/**
	 * The same FacetId rule applies to each facet pair below: the code field must stay above the
	 * MessageKeyConstant that reads it.
	 */
	public static final String FACET_CALL_NUMBER_PREFIX_CODE = FacetId.CALLNUMBERPREFIX.getMessageCode();
	public static final MessageKeyConstant FACET_CALL_NUMBER_PREFIX = 
		new MessageKeyConstant(FACET_CALL_NUMBER_PREFIX_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.CALLNUMBERPREFIX.getDefaultName());

	public static final String FACET_COURSE_CODE = FacetId.COURSE.getMessageCode();
	public static final MessageKeyConstant FACET_COURSE = 
			new MessageKeyConstant(FACET_COURSE_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.COURSE.getDefaultName());

	public static final String FACET_PROFESSOR_CODE = FacetId.PROFESSOR.getMessageCode();
	public static final MessageKeyConstant FACET_PROFESSOR = 
		new MessageKeyConstant(FACET_PROFESSOR_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.PROFESSOR.getDefaultName());

	public static final String FACET_HEIN_JOURNAL_TITLE_CODE = FacetId.HEIN_JOURNAL_TITLE.getMessageCode();
	public static final MessageKeyConstant FACET_HEIN_JOURNAL_TITLE = 
		new MessageKeyConstant(FACET_HEIN_JOURNAL_TITLE_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.HEIN_JOURNAL_TITLE.getDefaultName());

	public static final String FACET_DCTYPE_CODE = FacetId.DCTYPE.getMessageCode();
	public static final MessageKeyConstant FACET_DCTYPE = 
		new MessageKeyConstant(FACET_DCTYPE_CODE,CategoryConstant.FACETS,Customizable.C_YES,FacetId.DCTYPE.getDefaultName());
	
	
	public static final String GETDIRECTIONSTO_CODE = "getDirectionsTo";
	public static final MessageKeyConstant GETDIRECTIONSTO = new MessageKeyConstant(GETDIRECTIONSTO_CODE,CategoryConstant.GENERAL,Customizable.C_YES, "Get directions to here");
	
	public static final String COURSERESERVES_CODE = "courseReserves";
	public static final MessageKeyConstant COURSERESERVES = new MessageKeyConstant(COURSERESERVES_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Course Reserves");
	
	public static final String EXPORT_LINK_TEXT_CODE = "exportLinkText";
	public static final MessageKeyConstant EXPORT_LINK_TEXT = new MessageKeyConstant(EXPORT_LINK_TEXT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Export");	
	
	/**
	 * The string value is the stored key. Making it match the field name would change the key
	 * under which customized text is found.
	 */
	public static final String REFWORKS_EXPORT_LINK_TEXT_CODE = "refworkdExportLinkText";
	public static final MessageKeyConstant REFWORKS_EXPORT_LINK_TEXT = new MessageKeyConstant(REFWORKS_EXPORT_LINK_TEXT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Export to RefWorks");
	
	public static final String REFWORKS_EXPORT_ARTICLES_LINK_TEXT_CODE = "refworksExportArticlesLinkText";
	public static final MessageKeyConstant REFWORKS_EXPORT_ARTICLES_LINK_TEXT = new MessageKeyConstant(REFWORKS_EXPORT_ARTICLES_LINK_TEXT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Export Articles");
	
	public static final String REFWORKS_EXPORT_BOOKS_LINK_TEXT_CODE = "refworksExportBooksLinkText";
	public static final MessageKeyConstant REFWORKS_EXPORT_BOOKS_LINK_TEXT = new MessageKeyConstant(REFWORKS_EXPORT_BOOKS_LINK_TEXT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Export Books");
	
	/**
	 * PART1 and PART2 are separate keys that are shown around the export choice. PART1 ends by
	 * asking the user to pick a set, and PART2 covers exporting the other set afterwards.
	 */
	public static final String REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART1_CODE = "refworksMixedItemsInstructionsPart1";
	public static final MessageKeyConstant REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART1 = new MessageKeyConstant(REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART1_CODE,CategoryConstant.BOOKCART,Customizable.C_YES,"Your book cart contains both books and articles. These need to be exported separately. Please choose one set of items to export:");
	
	public static final String REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART2_CODE = "refworksMixedItemsInstructionsPart2";
	public static final MessageKeyConstant REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART2 = new MessageKeyConstant(REFWORKS_MIXED_ITEMS_INSTRUCTIONS_PART2_CODE,CategoryConstant.BOOKCART,Customizable.C_YES,"After you have logged into RefWorks and completed your initial export, you can repeat this process to export the other set.");
	
	public static final String ENDNOTE_EXPORT_LINK_TEXT_CODE = "endnoteExportLinkText";
	public static final MessageKeyConstant ENDNOTE_EXPORT_LINK_TEXT = new MessageKeyConstant(ENDNOTE_EXPORT_LINK_TEXT_CODE,CategoryConstant.GENERAL,Customizable.C_YES,"Export to EndNote");	
	
	public static final String EXPORT_COMPLETE_CODE ="exportComplete";
	public static final MessageKeyConstant EXPORT_COMPLETE = new MessageKeyConstant(EXPORT_COMPLETE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Your records have been exported.");

	public static final String BATCH_EXPORT_DIALOG_TITLE_CODE = "batchExportDialogTitle";
	public static final MessageKeyConstant BATCH_EXPORT_DIALOG_TITLE = new MessageKeyConstant(BATCH_EXPORT_DIALOG_TITLE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Export References");	
	
	public static final String PAGE_TITLE_TEXT_CODE = "pageTitleText";
	/**
	 * This is the default page title text. Like every key here, it can be customized.
	 */
	public static final MessageKeyConstant PAGE_TITLE_TEXT = new MessageKeyConstant(PAGE_TITLE_TEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Encore");
	
	public static final String LOCKEDFACET_CODE = "lockedFacet";
	public static final MessageKeyConstant LOCKEDFACET = new MessageKeyConstant(LOCKEDFACET_CODE, CategoryConstant.GENERAL,Customizable.C_YES,"Locked facet");
	
	public static final String RESULTCOUNTMESSAGE_CODE = "resultCountMessage";
	/**
	 * $start, $end and $total are placeholders, for example "1 - 25 of 340". A customized text
	 * must keep all three tokens.
	 */
	public static final MessageKeyConstant RESULTCOUNTMESSAGE = new MessageKeyConstant(RESULTCOUNTMESSAGE_CODE,CategoryConstant.BROWSE,Customizable.C_YES,"$start - $end of $total");
	
	public static final String RESULT_INDEX_MESSAGE_CODE = "resultIndexMessage";
	/**
	 * $index and $total are placeholders, for example "3 of 340". This key is filed under
	 * BIBRECORD, while RESULTCOUNTMESSAGE is filed under BROWSE.
	 */
	public static final MessageKeyConstant RESULT_INDEX_MESSAGE = new MessageKeyConstant(RESULT_INDEX_MESSAGE_CODE,CategoryConstant.BIBRECORD,Customizable.C_YES,"$index of $total");	
}
