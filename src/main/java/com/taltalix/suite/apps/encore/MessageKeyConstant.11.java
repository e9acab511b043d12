package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * This class provides the message keys that are part of the Encore application.
 */

public class MessageKeyConstant extends AbstractMessageKeyConstant {

  /* Requesting */
  public static final MessageKeyConstant REQUESTING = new MessageKeyConstant("requesting", CategoryConstant.REQUESTING, Customizable.C_YES, "Requesting...");
  /**
   * This key has no matching _CODE constant, so any code that needs the string must repeat
   * "patron_many_items_due" itself. The default text holds the $count and $date tokens, and
   * replacement wording should keep both names. With $count = 3 it begins "3 items due on".
   */
  public static final MessageKeyConstant PATRON_MANY_ITEMS_DUE = new MessageKeyConstant("patron_many_items_due", CategoryConstant.PATRON, Customizable.C_YES, "$count items due on $date");
  public static final String PATRON_ONE_MORE_ITEM_CODE = "patron_one_more_item";
  /**
   * The key string is written out again here rather than taken from PATRON_ONE_MORE_ITEM_CODE. The
   * two must stay equal, or the constant and its code will name different messages. This default
   * text is fixed and has no count token.
   */
  public static final MessageKeyConstant PATRON_ONE_MORE_ITEM = new MessageKeyConstant("patron_one_more_item", CategoryConstant.PATRON, Customizable.C_YES, "one more");
  public static final String PATRON_TWO_MORE_ITEMS_CODE = "patron_two_more_items";
  /**
   * The literal must match PATRON_TWO_MORE_ITEMS_CODE. The default uses the digit "2", while the
   * one-item text spells out "one", and neither has a token.
   */
  public static final MessageKeyConstant PATRON_TWO_MORE_ITEMS = new MessageKeyConstant("patron_two_more_items", CategoryConstant.PATRON, Customizable.C_YES, "2 more");
  public static final String PATRON_MANY_MORE_ITEMS_CODE = "patron_many_more_items";
  /**
   * The literal must match PATRON_MANY_MORE_ITEMS_CODE. With $count = 5 the default reads "5
   * more".
   */
  public static final MessageKeyConstant PATRON_MANY_MORE_ITEMS = new MessageKeyConstant("patron_many_more_items", CategoryConstant.PATRON, Customizable.C_YES, "$count more");
  public static final String PATRON_CHECKOUT_DUE_CODE = "patron_checkout_due";
  /**
   * From here on each key is built from its own _CODE constant, so the code and the key cannot
   * drift apart. This key is filed under REQUESTING, not PATRON. It groups with the request labels
   * below rather than with the item-count keys above.
   */
  public static final MessageKeyConstant PATRON_CHECKOUT_DUE = new MessageKeyConstant(PATRON_CHECKOUT_DUE_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Due on $date");
  public static final String PATRON_REQUEST_STATUS_CODE = "patron_request_status";
  public static final MessageKeyConstant PATRON_REQUEST_STATUS = new MessageKeyConstant(PATRON_REQUEST_STATUS_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Status");
  public static final String PATRON_REQUEST_BARCODE_CODE = "patron_request_barcode";
  public static final MessageKeyConstant PATRON_REQUEST_BARCODE = new MessageKeyConstant(PATRON_REQUEST_BARCODE_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Barcode");
  public static final String PATRON_REQUEST_NOT_NEEDED_AFTER_CODE = "patron_request_not_needed_after";
  public static final MessageKeyConstant PATRON_REQUEST_NOT_NEEDED_AFTER = new MessageKeyConstant(PATRON_REQUEST_NOT_NEEDED_AFTER_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Not needed after");
  public static final String PATRON_PICKUP_LOCATION_CODE = "patron_pickup_location";
  public static final MessageKeyConstant PATRON_PICKUP_LOCATION = new MessageKeyConstant(PATRON_PICKUP_LOCATION_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Pickup location");
  public static final String PATRON_FUNCTION_UPDATE_LIST_CODE = "patron_function_update_list";
  public static final MessageKeyConstant PATRON_FUNCTION_UPDATE_LIST = new MessageKeyConstant(PATRON_FUNCTION_UPDATE_LIST_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Update List");
  public static final String PATRON_NNA_PROMPT_MONTH_CODE = "patron_nna_prompt_month";
  /**
   * Month, Day and Year are separate keys, so each prompt label can be customized on its own.
   */
  public static final MessageKeyConstant PATRON_NNA_PROMPT_MONTH = new MessageKeyConstant(PATRON_NNA_PROMPT_MONTH_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Month");
  public static final String PATRON_NNA_PROMPT_DAY_CODE = "patron_nna_prompt_day";
  public static final MessageKeyConstant PATRON_NNA_PROMPT_DAY = new MessageKeyConstant(PATRON_NNA_PROMPT_DAY_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Day");
  public static final String PATRON_NNA_PROMPT_YEAR_CODE = "patron_nna_prompt_year";
  public static final MessageKeyConstant PATRON_NNA_PROMPT_YEAR = new MessageKeyConstant(PATRON_NNA_PROMPT_YEAR_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Year");

  /* Saved searches */
  public static final String SAVED_SEARCH_EMAIL_SUBJECT_CODE = "saved_search_email_subject";
  /**
   * $label sits inside single quotes in the default subject. Replacement wording should keep the
   * $label token.
   */
  public static final MessageKeyConstant SAVED_SEARCH_EMAIL_SUBJECT = new MessageKeyConstant(SAVED_SEARCH_EMAIL_SUBJECT_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "New results found for '$label'");
  public static final String SAVED_SEARCH_EMAIL_MAX_TITLES_CODE = "saved_search_max_titles";
  /**
   * The stored key is "saved_search_max_titles", without the "email" in the constant's name, so a
   * search for the constant's wording will not find the key string. The count token here is $cnt,
   * not the $count used by the patron keys.
   */
  public static final MessageKeyConstant SAVED_SEARCH_EMAIL_MAX_TITLES = new MessageKeyConstant(SAVED_SEARCH_EMAIL_MAX_TITLES_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "There are $cnt additional records that meet this search criteria. Please perform this search in Encore to see all matching records.");
  public static final String SAVED_SEARCHES_CODE = "saved_searches";
  public static final MessageKeyConstant SAVED_SEARCHES = new MessageKeyConstant(SAVED_SEARCHES_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Saved Searches");
  public static final String SAVE_SEARCH_CODE = "save_search";
  public static final MessageKeyConstant SAVE_SEARCH = new MessageKeyConstant(SAVE_SEARCH_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Save Search");
  public static final String SAVED_SEARCH_ALREADY_SAVED_CODE = "saved_search_already_saved";
  public static final MessageKeyConstant SAVED_SEARCH_ALREADY_SAVED = new MessageKeyConstant(SAVED_SEARCH_ALREADY_SAVED_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "This search has already been saved.");
  public static final String SAVED_SEARCHES_WITH_ALERTS_CODE = "saved_searches_with_alerts";
  public static final MessageKeyConstant SAVED_SEARCHES_WITH_ALERTS = new MessageKeyConstant(SAVED_SEARCHES_WITH_ALERTS_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "Saved searches with alerts");
  public static final String SAVED_SEARCHES_NO_ALERTS_CODE = "saved_searches_no_alerts";
  public static final MessageKeyConstant SAVED_SEARCHES_NO_ALERTS = new MessageKeyConstant(SAVED_SEARCHES_NO_ALERTS_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Saved searches");
  public static final String SAVED_SEARCHES_WITH_ALERTS_NOT_FOUND_CODE = "saved_searches_with_alerts_not_found";
  public static final MessageKeyConstant SAVED_SEARCHES_WITH_ALERTS_NOT_FOUND = new MessageKeyConstant(SAVED_SEARCHES_WITH_ALERTS_NOT_FOUND_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "No saved searches with alerts found.");
  public static final String SAVED_SEARCHES_NO_ALERTS_NOT_FOUND_CODE = "saved_searches_no_alerts_not_found";
  public static final MessageKeyConstant SAVED_SEARCHES_NO_ALERTS_NOT_FOUND = new MessageKeyConstant(SAVED_SEARCHES_NO_ALERTS_NOT_FOUND_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "No saved searches found.");
  public static final String SAVED_SEARCH_LABEL_CODE = "saved_search_label";
  public static final MessageKeyConstant SAVED_SEARCH_LABEL = new MessageKeyConstant(SAVED_SEARCH_LABEL_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Label");
  public static final String SAVED_SEARCH_DESCRIPTION_CODE = "saved_search_description";
  public static final MessageKeyConstant SAVED_SEARCH_DESCRIPTION = new MessageKeyConstant(SAVED_SEARCH_DESCRIPTION_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Search description");
  public static final String SAVED_SEARCH_CREATED_DATE_CODE = "saved_search_created_date";
  public static final MessageKeyConstant SAVED_SEARCH_CREATED_DATE = new MessageKeyConstant(SAVED_SEARCH_CREATED_DATE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Created date");
  public static final String SAVED_SEARCH_ENABLE_CODE = "saved_search_enable";
  public static final MessageKeyConstant SAVED_SEARCH_ENABLE = new MessageKeyConstant(SAVED_SEARCH_ENABLE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Enable");
  public static final String SAVED_SEARCH_DISABLE_CODE = "saved_search_disable";
  public static final MessageKeyConstant SAVED_SEARCH_DISABLE = new MessageKeyConstant(SAVED_SEARCH_DISABLE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Disable");
  public static final String SAVED_SEARCH_SEARCH_CODE = "saved_search_search";
  public static final MessageKeyConstant SAVED_SEARCH_SEARCH = new MessageKeyConstant(SAVED_SEARCH_SEARCH_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Search");
  public static final String SAVED_SEARCH_DELETE_CODE = "saved_search_delete";
  public static final MessageKeyConstant SAVED_SEARCH_DELETE = new MessageKeyConstant(SAVED_SEARCH_DELETE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Delete");
  public static final String SAVED_SEARCH_NO_EMAIL_MESSAGE_CODE = "saved_search_no_email_message";
  public static final MessageKeyConstant SAVED_SEARCH_NO_EMAIL_MESSAGE = new MessageKeyConstant(SAVED_SEARCH_NO_EMAIL_MESSAGE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "Please add an email address to your patron information in order to receive saved search alerts.");
  public static final String SAVED_SEARCH_SAVE_THIS_CODE = "saved_search_save_this";
  public static final MessageKeyConstant SAVED_SEARCH_SAVE_THIS = new MessageKeyConstant(SAVED_SEARCH_SAVE_THIS_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Save this search");
  public static final String SAVED_SEARCH_SEARCH_LABEL_CODE = "saved_search_search_label";
  public static final MessageKeyConstant SAVED_SEARCH_SEARCH_LABEL = new MessageKeyConstant(SAVED_SEARCH_SEARCH_LABEL_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Search label:");
  public static final String SAVED_SEARCH_CREATE_ALERT_CODE = "saved_search_create_alert";
  public static final MessageKeyConstant SAVED_SEARCH_CREATE_ALERT = new MessageKeyConstant(SAVED_SEARCH_CREATE_ALERT_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Create an email alert");
  public static final String SAVED_SEARCH_PERFORM_SEARCH_CODE = "saved_search_perform_search";
  public static final MessageKeyConstant SAVED_SEARCH_PERFORM_SEARCH = new MessageKeyConstant(SAVED_SEARCH_PERFORM_SEARCH_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "Please perform a search first before saving it.");
  public static final String SAVED_SEARCH_DELETE_CONFIRM_CODE = "saved_search_delete_confirm";
  public static final MessageKeyConstant SAVED_SEARCH_DELETE_CONFIRM = new MessageKeyConstant(SAVED_SEARCH_DELETE_CONFIRM_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES,
      "Are you sure you want to delete this saved search?");
  public static final String SINCE_CODE = "since";
  /**
   * The code is the bare word "since", but the key belongs to the SAVED_SEARCH category.
   */
  public static final MessageKeyConstant SINCE = new MessageKeyConstant(SINCE_CODE, CategoryConstant.SAVED_SEARCH, Customizable.C_YES, "Since");

  /* Personalized browse */
  public static final String PERSONALIZED_BROWSE_BOOKING_NOTIFICATION_CODE = "personalized_browse_booking_notification";
  /**
   * The default sentence needs both $start and $end. A replacement should keep both token names.
   */
  public static final MessageKeyConstant PERSONALIZED_BROWSE_BOOKING_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_BOOKING_NOTIFICATION_CODE, CategoryConstant.PERSONALIZED_BROWSE,
      Customizable.C_YES, "You have this item booked from $start to $end");
  public static final String PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_CODE = "personalized_browse_review_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_REVIEW_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_CODE, CategoryConstant.PERSONALIZED_BROWSE,
      Customizable.C_YES, "You've reviewed this item");
  public static final String PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_PENDING_CODE = "personalized_browse_review_notification_pending";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_PENDING = new MessageKeyConstant(PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_PENDING_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "Your review is pending approval");
  public static final String PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_REJECTED_CODE = "personalized_browse_review_notification_rejected";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_REJECTED = new MessageKeyConstant(PERSONALIZED_BROWSE_REVIEW_NOTIFICATION_REJECTED_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "Your review has been rejected");
  public static final String PERSONALIZED_BROWSE_RATING_NOTIFICATION_CODE = "personalized_browse_rating_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_RATING_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_RATING_NOTIFICATION_CODE, CategoryConstant.PERSONALIZED_BROWSE,
      Customizable.C_YES, "You've rated this item");
  public static final String PERSONALIZED_BROWSE_EBOOK_CHECKED_OUT_NOTIFICATION_CODE = "personalized_browse_ebook_checked_out_notification";
  /**
   * The token is $dueDate in camel case. It is not the $date token used by the patron due-date
   * keys.
   */
  public static final MessageKeyConstant PERSONALIZED_BROWSE_EBOOK_CHECKED_OUT_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_EBOOK_CHECKED_OUT_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "You've checked out this eContent - it's due on $dueDate");
  public static final String PERSONALIZED_BROWSE_EBOOK_ON_HOLD_NOTIFICATION_CODE = "personalized_browse_ebook_on_hold_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_EBOOK_ON_HOLD_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_EBOOK_ON_HOLD_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "You've placed this eBook on hold");
  public static final String PERSONALIZED_BROWSE_EBOOK_RESERVE_NOTIFICATION_CODE = "personalized_browse_ebook_reserve_notification";
  /**
   * This text has no token, so the same sentence is shown for every item.
   */
  public static final MessageKeyConstant PERSONALIZED_BROWSE_EBOOK_RESERVE_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_EBOOK_RESERVE_NOTIFICATION_CODE, CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "This eBook has been placed on reserve for you.");
  public static final String PERSONALIZED_BROWSE_CHECKED_OUT_NOTIFICATION_CODE = "personalized_browse_checked_out_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_CHECKED_OUT_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_CHECKED_OUT_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "You've checked out this item");
  public static final String PERSONALIZED_BROWSE_CHECKED_OUT_OVERDUE_NOTIFICATION_CODE = "personalized_browse_checked_out_overdue_notification";
  /**
   * $status is the only token. The words before it are fixed.
   */
  public static final MessageKeyConstant PERSONALIZED_BROWSE_CHECKED_OUT_OVERDUE_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_CHECKED_OUT_OVERDUE_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "This item is overdue: $status");
  public static final String PERSONALIZED_BROWSE_ON_HOLD_NOTIFICATION_CODE = "personalized_browse_on_hold_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_ON_HOLD_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_ON_HOLD_NOTIFICATION_CODE, CategoryConstant.PERSONALIZED_BROWSE,
      Customizable.C_YES, "You've placed this item on hold");
  public static final String PERSONALIZED_BROWSE_ON_MULTI_HOLD_NOTIFICATION_CODE = "personalized_browse_on_multi_hold_notification";
  /**
   * The hold count arrives as $numOfHolds. The single-hold wording is the separate key above, with
   * no token.
   */
  public static final MessageKeyConstant PERSONALIZED_BROWSE_ON_MULTI_HOLD_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_ON_MULTI_HOLD_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "You've placed $numOfHolds items on hold");
  public static final String PERSONALIZED_BROWSE_REVIEW_EDIT_LINK_TEXT_CODE = "personalized_browse_review_edit_link_text";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_REVIEW_EDIT_LINK_TEXT = new MessageKeyConstant(PERSONALIZED_BROWSE_REVIEW_EDIT_LINK_TEXT_CODE, CategoryConstant.PERSONALIZED_BROWSE,
      Customizable.C_YES, "edit");
  public static final String PERSONALIZED_BROWSE_IN_BOOKCART_NOTIFICATION_CODE = "personalized_browse_in_bookcart_notification";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_IN_BOOKCART_NOTIFICATION = new MessageKeyConstant(PERSONALIZED_BROWSE_IN_BOOKCART_NOTIFICATION_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "This item is in your bookcart");
  public static final String PERSONALIZED_BROWSE_BOOKCART_REMOVE_LINK_TEXT_CODE = "personalized_browse_bookcart_remove_link_text";
  public static final MessageKeyConstant PERSONALIZED_BROWSE_BOOKCART_REMOVE_LINK_TEXT = new MessageKeyConstant(PERSONALIZED_BROWSE_BOOKCART_REMOVE_LINK_TEXT_CODE,
      CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "remove");
  /**
   * These are the short status labels. The full sentences for the same review states are the
   * review notification keys above.
   */
  public static final String REVIEW_PENDING_STATUS_CODE = "review_pending_status";
  public static final MessageKeyConstant REVIEW_PENDING_STATUS = new MessageKeyConstant(REVIEW_PENDING_STATUS_CODE, CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "Pending approval");
  public static final String REVIEW_REJECTED_STATUS_CODE = "review_rejected_status";
  public static final MessageKeyConstant REVIEW_REJECTED_STATUS = new MessageKeyConstant(REVIEW_REJECTED_STATUS_CODE, CategoryConstant.PERSONALIZED_BROWSE, Customizable.C_YES, "Rejected");
  public static final String REPUTATION_READER_CODE = "reputation_reader";
  /**
   * The reputation keys are declared in the personalized browse block but use the SOCIAL category.
   * There are four levels, each paired with a staff form below.
   */
  public static final MessageKeyConstant REPUTATION_READER = new MessageKeyConstant(REPUTATION_READER_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Reader");
  public static final String REPUTATION_CONTRIBUTOR_CODE = "reputation_contributor";
  public static final MessageKeyConstant REPUTATION_CONTRIBUTOR = new MessageKeyConstant(REPUTATION_CONTRIBUTOR_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Contributor");
  public static final String REPUTATION_ENTHUSIAST_CODE = "reputation_enthusiast";
  public static final MessageKeyConstant REPUTATION_ENTHUSIAST = new MessageKeyConstant(REPUTATION_ENTHUSIAST_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Enthusiast");
  public static final String REPUTATION_EXPERT_CODE = "reputation_expert";
  public static final MessageKeyConstant REPUTATION_EXPERT = new MessageKeyConstant(REPUTATION_EXPERT_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Expert");
  public static final String REPUTATION_READER_STAFF_CODE = "reputation_reader_staff";
  /**
   * Each staff form has its own code with a "_staff" suffix, so its text can be customized apart
   * from the plain level.
   */
  public static final MessageKeyConstant REPUTATION_READER_STAFF = new MessageKeyConstant(REPUTATION_READER_STAFF_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Staff Reader");
  public static final String REPUTATION_CONTRIBUTOR_STAFF_CODE = "reputation_contributor_staff";
  public static final MessageKeyConstant REPUTATION_CONTRIBUTOR_STAFF = new MessageKeyConstant(REPUTATION_CONTRIBUTOR_STAFF_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Staff Contributor");
  public static final String REPUTATION_ENTHUSIAST_STAFF_CODE = "reputation_enthusiast_staff";
  public static final MessageKeyConstant REPUTATION_ENTHUSIAST_STAFF = new MessageKeyConstant(REPUTATION_ENTHUSIAST_STAFF_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Staff Enthusiast");
  public static final String REPUTATION_EXPERT_STAFF_CODE = "reputation_expert_staff";
  public static final MessageKeyConstant REPUTATION_EXPERT_STAFF = new MessageKeyConstant(REPUTATION_EXPERT_STAFF_CODE, CategoryConstant.SOCIAL, Customizable.C_YES, "Staff Expert");

  /* Bibrecord Hierarchy */
  public static final String HIERARCHY_TOGGLE_LINK_CODE = "hierarchy_toggle_link";
  /**
   * These three hierarchy keys pass Customizable.C_NO. They are the only keys in this class that
   * do; every other key passes C_YES.
   */
  public static final MessageKeyConstant HIERARCHY_TOGGLE_LINK = new MessageKeyConstant(HIERARCHY_TOGGLE_LINK_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "See this in context");
  public static final String HIERARCHY_HEADER_CODE = "hierarchy_header";
  public static final MessageKeyConstant HIERARCHY_HEADER = new MessageKeyConstant(HIERARCHY_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Hierarchy");
  public static final String HIERARCHY_LOADING_CODE = "hierarchy_loading";
  public static final MessageKeyConstant HIERARCHY_LOADING = new MessageKeyConstant(HIERARCHY_LOADING_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "(Loading hierarchy...)");

  /**
   * Only the code string is declared here. This class builds no MessageKeyConstant for
   * "additional_actions_label".
   */
  public static final String ADDITIONAL_ACTIONS_LABEL_CODE = "additional_actions_label";
}
