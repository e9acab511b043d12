package com.taltalix.suite.apps.encore;

import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Public constants that pair message keys with their default text, category and customizability,
 * covering review, display name, rating, call number and browse messages.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

  /**
   * This key has no separate _CODE string; it is written only inline in the constructor call.
   */
  public static final MessageKeyConstant ADDITIONAL_ACTIONS_LABEL = new MessageKeyConstant("additional_actions_label", CategoryConstant.SOCIAL, Customizable.C_YES, "Additional actions:");
  /**
   * Each _CODE string is a compile-time constant, so any class that reads it gets the literal
   * copied in when it is compiled. Changing a key string therefore means rebuilding those classes
   * too. Renaming the Java field leaves the key unchanged, since the quoted string is the key.
   */
  public static final String REVIEWS_RESTRICTION_NOTIFICATION_JUVENILE_CODE   = "reviews_restriction_notification_juvenile";
  public static final MessageKeyConstant REVIEWS_RESTRICTION_NOTIFICATION_JUVENILE = new MessageKeyConstant(REVIEWS_RESTRICTION_NOTIFICATION_JUVENILE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Sorry, you're not allowed to write reviews because you're under age.");
  public static final String REVIEWS_RESTRICTION_NOTIFICATION_SUPPRESSED_CODE = "reviews_restriction_notification_suppressed";
  public static final MessageKeyConstant REVIEWS_RESTRICTION_NOTIFICATION_SUPPRESSED = new MessageKeyConstant(REVIEWS_RESTRICTION_NOTIFICATION_SUPPRESSED_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Sorry, you're not allowed to write new reviews because your account has been suppressed by library staff.");
  //Feedback
  public static final String REVIEWS_FEEDBACK_MESSAGE_CODE = "reviews_feedback_message";
  /**
   * $cnt and $total are tokens in the default text, and customized text should keep the same token
   * names so the same values can go in. With cnt 3 and total 5 this reads "3 of 5 found this
   * review helpful".
   */
  public static final MessageKeyConstant REVIEWS_FEEDBACK_MESSAGE = new MessageKeyConstant(REVIEWS_FEEDBACK_MESSAGE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "$cnt of $total found this review helpful");
  public static final String REVIEWS_FEEDBACK_SUCCESS_CODE = "reviews_feedback_success";
  public static final MessageKeyConstant REVIEWS_FEEDBACK_SUCCESS = new MessageKeyConstant(REVIEWS_FEEDBACK_SUCCESS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Thank you for your feedback.");
  
  public static final String REVIEWS_REVIEW_COLUMN_HEADER_CODE   = "reviews_review_column_header";
  public static final MessageKeyConstant REVIEWS_REVIEW_COLUMN_HEADER = new MessageKeyConstant(REVIEWS_REVIEW_COLUMN_HEADER_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Review");
  public static final String REVIEWS_TITLE_COLUMN_HEADER_CODE   = "reviews_title_column_header";
  public static final MessageKeyConstant REVIEWS_TITLE_COLUMN_HEADER = new MessageKeyConstant(REVIEWS_TITLE_COLUMN_HEADER_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Title");
  public static final String REVIEWS_FEEDBACK_PROMPT_CODE   = "reviews_feedback_prompt";
  public static final MessageKeyConstant REVIEWS_FEEDBACK_PROMPT = new MessageKeyConstant(REVIEWS_FEEDBACK_PROMPT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Was this review helpful to you?");
  public static final String REVIEWS_WRITTEN_BY_CODE   = "reviews_written_by";
  /**
   * Three tokens in one line. Keep $contributor, $location and $date when editing, in whatever
   * order the wording needs.
   */
  public static final MessageKeyConstant REVIEWS_WRITTEN_BY = new MessageKeyConstant(REVIEWS_WRITTEN_BY_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "by $contributor, $location on $date");
  
  public static final String REVIEWS_HEADER_SINGLE_LABEL_CODE = "reviewsHeaderSingleLabel";
	/**
	 * Shares the default text "Review" with the review column header and the form header. Each has
	 * its own key, so changing one leaves the others as they are.
	 */
	public static final MessageKeyConstant REVIEWS_HEADER_SINGLE_LABEL = new MessageKeyConstant(REVIEWS_HEADER_SINGLE_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Review");

	public static final String REVIEWS_HEADER_PLURAL_LABEL_CODE = "reviewsHeaderPluralLabel";
	public static final MessageKeyConstant REVIEWS_HEADER_PLURAL_LABEL = new MessageKeyConstant(REVIEWS_HEADER_PLURAL_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Reviews");

	public static final String REVIEWS_RATINGS_LABEL_CODE = "reviewsRatingsLabel";
	public static final MessageKeyConstant REVIEWS_RATINGS_LABEL = new MessageKeyConstant(REVIEWS_RATINGS_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Ratings:");
	
 	public static final String REVIEWS_FORM_HEADER_LABEL_CODE = "reviewsFormHeaderLabel";
	public static final MessageKeyConstant REVIEWS_FORM_HEADER_LABEL = new MessageKeyConstant(REVIEWS_FORM_HEADER_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Review");

	public static final String REVIEWS_FORM_TITLE_LABEL_CODE = "reviewsFormTitleLabel";
	/**
	 * The field name drops FORM, but its key is reviewsFormTitleLabel, taken from
	 * REVIEWS_FORM_TITLE_LABEL_CODE.
	 */
	public static final MessageKeyConstant REVIEWS_TITLE_LABEL = new MessageKeyConstant(REVIEWS_FORM_TITLE_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Title:");

	public static final String REVIEWS_FORM_REVIEW_LABEL_CODE = "reviewsFormReviewLabel";
	public static final MessageKeyConstant REVIEWS_FORM_REVIEW_LABEL = new MessageKeyConstant(REVIEWS_FORM_REVIEW_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Review:");

	public static final String DISPLAY_NAME_NOT_VALID_CODE = "displayNameIsInvalid";
	public static final MessageKeyConstant DISPLAY_NAME_NOT_VALID = new MessageKeyConstant(DISPLAY_NAME_NOT_VALID_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Username is not valid: ");

	@Deprecated
	public static final String DISPLAY_NAME_TOO_SHORT_CODE = "displayNameTooShort";
	public static final MessageKeyConstant DISPLAY_NAME_TOO_SHORT = new MessageKeyConstant(DISPLAY_NAME_TOO_SHORT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "too short");
	
	@Deprecated
	public static final String DISPLAY_NAME_TOO_LONG_CODE = "displayNameTooLong";
	public static final MessageKeyConstant DISPLAY_NAME_TOO_LONG = new MessageKeyConstant(DISPLAY_NAME_TOO_LONG_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "too long");

	@Deprecated
	public static final String DISPLAY_NAME_NOT_UNIQUE_CODE = "displayNameNotUnique";
	public static final MessageKeyConstant DISPLAY_NAME_NOT_UNIQUE = new MessageKeyConstant(DISPLAY_NAME_NOT_UNIQUE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "not unique");

	@Deprecated
	public static final String DISPLAY_NAME_CONTAINS_INVALID_CHARS_CODE = "displayNameHasInvalidChars";
	public static final MessageKeyConstant DISPLAY_NAME_CONTAINS_INVALID_CHARS = new MessageKeyConstant(DISPLAY_NAME_CONTAINS_INVALID_CHARS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "invalid characters");
  
	@Deprecated
	public static final String DISPLAY_NAME_PROMPT_CODE = "displayNamePrompt";	
	public static final MessageKeyConstant DISPLAY_NAME_PROMPT = new MessageKeyConstant(DISPLAY_NAME_PROMPT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Thank you for your upcoming review. Please choose a unique user name to be associated with your review");

	@Deprecated
	public static final String DISPLAY_NAME_THANKS_CODE = "displayNameThanks";	
	public static final MessageKeyConstant DISPLAY_NAME_THANKS = new MessageKeyConstant(DISPLAY_NAME_THANKS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Username and thanks!");

    @Deprecated
    public static final String USERNAME_LABEL_CODE = "usernameLabel";
    public static final MessageKeyConstant USERNAME_LABEL = new MessageKeyConstant(USERNAME_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Username: ");

	@Deprecated
	public static final String EDIT_USERNAME_HEADER_CODE = "editUsernameHeader";
	public static final MessageKeyConstant EDIT_USERNAME_HEADER = new MessageKeyConstant(EDIT_USERNAME_HEADER_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Edit username");
	
	public static final String PATRON_EBOOKS_CODE = "patronEbooks";
	/**
	 * PATRON category, unlike the SOCIAL keys around it. The category is set per constant and does
	 * not follow from the key name or its place in the file.
	 */
	public static final MessageKeyConstant PATRON_EBOOKS = new MessageKeyConstant(PATRON_EBOOKS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My eBooks");

	public static final String PREFERRED_SEARCHES_CODE = "preferredSearches";
	public static final MessageKeyConstant PREFERRED_SEARCHES = new MessageKeyConstant(PREFERRED_SEARCHES_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Preferred Searches");

  public static final String REVIEWS_PAGING_COUNT_CODE = "reviews_paging_count";
  /**
   * Example: with range 1-10 and total 25 this reads "Reviews 1-10 of 25".
   */
  public static final MessageKeyConstant REVIEWS_PAGING_COUNT = new MessageKeyConstant(REVIEWS_PAGING_COUNT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Reviews $range of $total");

  public static final String REPORT_ABUSE_CODE = "report_abuse";
  public static final MessageKeyConstant REPORT_ABUSE = new MessageKeyConstant(REPORT_ABUSE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Report abuse:");

  public static final String REPORT_ABUSE_SUCCESSFUL_CODE = "report_abuse_successful";
  public static final MessageKeyConstant REPORT_ABUSE_SUCCESSFUL = new MessageKeyConstant(REPORT_ABUSE_SUCCESSFUL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "A library staff has been notified.  Thank you.");

  public static final String REPORT_ABUSE_OVER_LIMIT_CF_CODE = "report_abuse_over_limit_cf";
  public static final MessageKeyConstant REPORT_ABUSE_OVER_LIMIT_CF = new MessageKeyConstant(REPORT_ABUSE_OVER_LIMIT_CF_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "You have reached ChiliFresh's daily limit for abuse reporting.  Please try again tomorrow.");

  public static final String ABUSE_REPORTER_EMAIL_LABEL_CODE = "abuseReporterEmailLabel";
  public static final MessageKeyConstant ABUSE_REPORTER_EMAIL_LABEL = new MessageKeyConstant(ABUSE_REPORTER_EMAIL_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Reporter email");

  public static final String ABUSE_DESCRIPTION_LABEL_CODE = "abuseDescriptionLabel";
  public static final MessageKeyConstant ABUSE_DESCRIPTION_LABEL = new MessageKeyConstant(ABUSE_DESCRIPTION_LABEL_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Abuse description");

  public static final String REPORT_ABUSE_EMAIL_SUBJECT_CODE = "report_abuse_email_subject";
  public static final MessageKeyConstant REPORT_ABUSE_EMAIL_SUBJECT = new MessageKeyConstant(REPORT_ABUSE_EMAIL_SUBJECT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Reporting abuse for review by $displayName on $recordId ");

	public static final String EDIT_SOCIAL_DISPLAY_NAME_CODE = "edit_social_display_name";
	public static final MessageKeyConstant EDIT_SOCIAL_DISPLAY_NAME = new MessageKeyConstant(EDIT_SOCIAL_DISPLAY_NAME_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Edit display name");

  public static final String DISPLAY_NAME_SUCCESSFULLY_CHANGED_CODE = "display_name_successfully_changed";
  public static final MessageKeyConstant DISPLAY_NAME_SUCCESSFULLY_CHANGED = new MessageKeyConstant(DISPLAY_NAME_SUCCESSFULLY_CHANGED_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Your display name has been changed.");
  
  public static final String RATINGS_YOUR_RATING_CODE = "ratingsYourRating";
	public static final MessageKeyConstant RATINGS_YOUR_RATING = new MessageKeyConstant(RATINGS_YOUR_RATING_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Your rating");

  public static final String RATINGS_AVERAGE_RATING_CODE = "ratingsAverageRating";
	public static final MessageKeyConstant RATINGS_AVERAGE_RATING = new MessageKeyConstant(RATINGS_AVERAGE_RATING_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Average rating");

  public static final String RATINGS_SINGLE_NUM_OF_USER_CODE = "ratingsSingleNumOfUser";
	/**
	 * Singular form with the count written in as "1". The plural form below carries $numOfUsers
	 * instead, so with numOfUsers 4 it reads "4 users". Nothing here picks between the two.
	 */
	public static final MessageKeyConstant RATINGS_SINGLE_NUM_OF_USER = new MessageKeyConstant(RATINGS_SINGLE_NUM_OF_USER_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "1 user");

  public static final String RATINGS_MULTIPLE_NUM_OF_USERS_CODE = "ratingsMultipleNumOfUsers";
	public static final MessageKeyConstant RATINGS_MULTIPLE_NUM_OF_USERS = new MessageKeyConstant(RATINGS_MULTIPLE_NUM_OF_USERS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "$numOfUsers users");

  public static final String RATINGS_FIRST_TO_RATE_CODE = "ratingsFirstToRate";
	public static final MessageKeyConstant RATINGS_FIRST_TO_RATE = new MessageKeyConstant(RATINGS_FIRST_TO_RATE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Be the first to rate");

	public static final String EDIT_PIN_CODE = "edit_pin";
	public static final MessageKeyConstant EDIT_PIN = new MessageKeyConstant(EDIT_PIN_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Edit pin");

	public static final String EDIT_ACCOUNT_CODE = "edit_account";
	public static final MessageKeyConstant EDIT_ACCOUNT = new MessageKeyConstant(EDIT_ACCOUNT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Edit account");

  @Deprecated
	public static final String DISPLAY_NAME_CHANGE_FAILURE_CODE = "display_name_change_failure";
	public static final MessageKeyConstant DISPLAY_NAME_CHANGE_FAILURE = new MessageKeyConstant(DISPLAY_NAME_CHANGE_FAILURE_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Your display name could not be changed. Please contact your librarian for assistance.");

	public static final String SEE_ALL_REVIEWS_CODE = "see_all_reviews";
	public static final MessageKeyConstant SEE_ALL_REVIEWS = new MessageKeyConstant(SEE_ALL_REVIEWS_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "See all reviews");

  public static final String BIB_STATUS_AVAILABLE_NO_OTHERS_CODE = "bibStatusAvailableNoOthers";
  /**
   * The default text holds HTML, and $cssClass sits inside a quoted class attribute. Any edit must
   * keep the span and its quotes intact or the markup breaks. This form, the plus-others form and
   * the unavailable form with a status are Customizable.C_NO; the other availability forms are
   * C_YES.
   */
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_NO_OTHERS = new MessageKeyConstant(BIB_STATUS_AVAILABLE_NO_OTHERS_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "<span class=\"$cssClass\">Available</span> at $location ($callNumber)");

  public static final String BIB_STATUS_AVAILABLE_PLUS_OTHERS_CODE = "bibStatusAvailablePlusOthers";
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_PLUS_OTHERS = new MessageKeyConstant(BIB_STATUS_AVAILABLE_PLUS_OTHERS_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "<span class=\"$cssClass\">Available</span> at $location ($callNumber) plus $availCount more");

  public static final String BIB_STATUS_AVAILABLE_OVER_THRESHOLD_CODE = "bibStatusAvailableOverThreshold";
  /**
   * Same text as the plus-others form except for the "+" after $availCount, which makes the shown
   * count read as a lower bound, e.g. "plus 50+ more" rather than "plus 50 more".
   */
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_OVER_THRESHOLD = new MessageKeyConstant(BIB_STATUS_AVAILABLE_OVER_THRESHOLD_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> at $location ($callNumber) plus $availCount+ more");

  public static final String BIB_STATUS_AVAILABLE_NO_OTHERS_NO_CALL_NUM_CODE = "bibStatusAvailableNoOthersNoCallNum";
  /**
   * The no-call-number forms drop the parenthesized $callNumber. Otherwise their text matches the
   * call-number forms above.
   */
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_NO_OTHERS_NO_CALL_NUM = new MessageKeyConstant(BIB_STATUS_AVAILABLE_NO_OTHERS_NO_CALL_NUM_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> at $location");

  public static final String BIB_STATUS_AVAILABLE_PLUS_OTHERS_NO_CALL_NUM_CODE = "bibStatusAvailablePlusOthersNoCallNum";
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_PLUS_OTHERS_NO_CALL_NUM = new MessageKeyConstant(BIB_STATUS_AVAILABLE_PLUS_OTHERS_NO_CALL_NUM_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> at $location plus $availCount more");

  /**
   * The key string is bibStatusAvailableOverOneHundredNoCallNum, not a form of the field name.
   * Code that looks this message up by key must use that exact string.
   */
  public static final String BIB_STATUS_AVAILABLE_OVER_THRESHOLD_NO_CALL_NUM_CODE = "bibStatusAvailableOverOneHundredNoCallNum";
  public static final MessageKeyConstant BIB_STATUS_AVAILABLE_OVER_THRESHOLD_NO_CALL_NUM = new MessageKeyConstant(BIB_STATUS_AVAILABLE_OVER_THRESHOLD_NO_CALL_NUM_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> at $location plus $availCount+ more");

  public static final String BIB_STATUS_UNAVAILABLE_CODE = "bibStatusUnavailable";
  /**
   * $status is shown in parentheses after the location. The no-status form below drops it and is
   * C_YES where this one is C_NO.
   */
  public static final MessageKeyConstant BIB_STATUS_UNAVAILABLE = new MessageKeyConstant(BIB_STATUS_UNAVAILABLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "<span class=\"$cssClass\">Not Available</span> at $location ($status)");

  public static final String BIB_STATUS_UNAVAILABLE_NO_STATUS_CODE = "bibStatusUnavailableNoStatus";
  public static final MessageKeyConstant BIB_STATUS_UNAVAILABLE_NO_STATUS = new MessageKeyConstant(BIB_STATUS_UNAVAILABLE_NO_STATUS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "<span class=\"$cssClass\">Not Available</span> at $location");

  public static final String SERIES_BIB_AUTHOR_CODE = "series_bib_author";
  public static final MessageKeyConstant SERIES_BIB_AUTHOR = new MessageKeyConstant(SERIES_BIB_AUTHOR_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "by $author");

  public static final String CALLNO_NEARBY_ITEM_BROWSE_CODE = "callno_nearby_item_browse";
  /**
   * This call-number browse label is Customizable.C_NO, as are the other browse labels, the
   * current-item label and CALL_NUMBER below, while the series labels that follow are C_YES.
   */
  public static final MessageKeyConstant CALLNO_NEARBY_ITEM_BROWSE = new MessageKeyConstant(CALLNO_NEARBY_ITEM_BROWSE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Nearby item browse");

  public static final String CALLNO_GRAPHICAL_BROWSE_CODE = "callno_graphical_browse";
  public static final MessageKeyConstant CALLNO_GRAPHICAL_BROWSE = new MessageKeyConstant(CALLNO_GRAPHICAL_BROWSE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Graphical browse");

  public static final String CALLNO_LIST_BROWSE_CODE = "callno_list_browse";
  public static final MessageKeyConstant CALLNO_LIST_BROWSE = new MessageKeyConstant(CALLNO_LIST_BROWSE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "List browse");

  public static final String CALLNO_RESET_BROWSE_CODE = "callno_reset_browse";
  public static final MessageKeyConstant CALLNO_RESET_BROWSE = new MessageKeyConstant(CALLNO_RESET_BROWSE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Reset browse");

  public static final String CALLNO_CURRENT_ITEM_CODE = "callno_current_item";
  public static final MessageKeyConstant CALLNO_CURRENT_ITEM = new MessageKeyConstant(CALLNO_CURRENT_ITEM_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Current item");

  public static final String CALL_NUMBER_CODE = "call_number";
  public static final MessageKeyConstant CALL_NUMBER = new MessageKeyConstant(CALL_NUMBER_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Call number");
  
  public static final String SERIES_BROWSE_HEADER_CODE = "seriesBrowseHeader";
  public static final MessageKeyConstant SERIES_BROWSE_HEADER = new MessageKeyConstant(SERIES_BROWSE_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Series Browse");

  public static final String SHOW_MORE_SERIES_BIBS_CODE = "showMoreSeriesBibs";
  public static final MessageKeyConstant SHOW_MORE_SERIES_BIBS = new MessageKeyConstant(SHOW_MORE_SERIES_BIBS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show more");

  public static final String EXPAND_ALL_TOGGLES_CODE = "expandAllToggles";
  public static final MessageKeyConstant EXPAND_ALL_TOGGLES = new MessageKeyConstant(EXPAND_ALL_TOGGLES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "expand all");

  public static final String COLLAPSE_ALL_TOGGLES_CODE = "collapseAllToggles";
  public static final MessageKeyConstant COLLAPSE_ALL_TOGGLES = new MessageKeyConstant(COLLAPSE_ALL_TOGGLES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "collapse all");

  public static final String UNSUPPORTED_BROWSER_CODE = "unsupported_browser";
  /**
   * GENERAL category, unlike the record and social groups above. The two browser messages share
   * it.
   */
  public static final MessageKeyConstant UNSUPPORTED_BROWSER = new MessageKeyConstant(UNSUPPORTED_BROWSER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Sorry, your browser is not currently supported by Encore. Please try again with another browser.");
  
  public static final String SILK_ACCELERATION_REJECT_CODE = "silk_acceleration_reject";
  public static final MessageKeyConstant SILK_ACCELERATION_REJECT = new MessageKeyConstant(SILK_ACCELERATION_REJECT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "The discovery interface does not support your browser's acceleration mode. Please turn off acceleration and try again.");

  public static final String ALTERNATE_SEARCH_OPTION_CODE = "alternate_search_option";

}
