package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Each message below pairs a String key constant with a MessageKeyConstant built from that key, a
 * CategoryConstant, a Customizable flag and English text. The key string, not the field name, is
 * what identifies a message, so renaming a field is harmless but editing a key string makes it a
 * different key.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant
{

	/**
	 * EMAIL and REQUESTING have no separate _CODE field, so their keys exist only as the literals
	 * in these constructor calls. Code that needs the key text must read it from here or repeat
	 * it.
	 */
	public static final MessageKeyConstant EMAIL = new MessageKeyConstant("email", CategoryConstant.EMAIL, Customizable.C_YES, "Email");
	public static final MessageKeyConstant REQUESTING = new MessageKeyConstant("requesting", CategoryConstant.REQUESTING, Customizable.C_YES, "Requesting...");
	/**
	 * The _CODE fields are compile-time constant strings, so they are inlined where they are used.
	 * The MessageKeyConstant on the next line would still see the right value even if the two
	 * lines were swapped.
	 */
	public static final String GETFULLTEXT_CODE = "getFullText";
	public static final MessageKeyConstant GETFULLTEXT = new MessageKeyConstant(GETFULLTEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Get Full Text");
	public static final String RESOURCE_CODE = "resource";
	public static final MessageKeyConstant RESOURCE = new MessageKeyConstant(RESOURCE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Resource");
	public static final String XMLRECORD_CODE = "xmlRecord";
	/**
	 * The key and field say xmlRecord, but the text shown is "Media File".
	 */
	public static final MessageKeyConstant XMLRECORD = new MessageKeyConstant(XMLRECORD_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Media File");
	public static final String CLOSEDSECTION_CODE = "closedSection";
	public static final MessageKeyConstant CLOSEDSECTION = new MessageKeyConstant(CLOSEDSECTION_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Closed Section");
	public static final String PROGRAM_CODE = "program";
	public static final MessageKeyConstant PROGRAM = new MessageKeyConstant(PROGRAM_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Program");
	public static final String RECENTLY_VIEWED_HEADER_CODE = "recentlyViewedHeader";
	public static final MessageKeyConstant RECENTLY_VIEWED_HEADER = new MessageKeyConstant(RECENTLY_VIEWED_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Recently Viewed");
	public static final String RECENT_SEARCHES_HEADER_CODE = "recentSearchesHeader";
	public static final MessageKeyConstant RECENT_SEARCHES_HEADER = new MessageKeyConstant(RECENT_SEARCHES_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Recent Searches");
	public static final String BESTBETSLOADING_CODE = "bestBetsLoading";
	/**
	 * This is the only message in this class built with Customizable.C_NO. It is also the only one
	 * in CategoryConstant.BESTBETS.
	 */
	public static final MessageKeyConstant BESTBETSLOADING = new MessageKeyConstant(BESTBETSLOADING_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "Loading Suggestions...");
	public static final String MYRATING_CODE = "myRating";
	public static final MessageKeyConstant MYRATING = new MessageKeyConstant(MYRATING_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "My rating");
	public static final String RATEIT_CODE = "rateIt";
	public static final MessageKeyConstant RATEIT = new MessageKeyConstant(RATEIT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Rate it");
	public static final String RATINGLABEL_CODE = "ratingLabel";
	public static final MessageKeyConstant RATINGLABEL = new MessageKeyConstant(RATINGLABEL_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Rating:");
	public static final String DELETE_CODE = "delete";
	/**
	 * DELETE and EDIT are general keys "delete" and "edit". Any screen that shows these words
	 * shares this one text.
	 */
	public static final MessageKeyConstant DELETE = new MessageKeyConstant(DELETE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Delete");
	public static final String EDIT_CODE = "edit";
	public static final MessageKeyConstant EDIT = new MessageKeyConstant(EDIT_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Edit");
	public static final String REFINEBYLOADING_CODE = "refineByLoading";
	public static final MessageKeyConstant REFINEBYLOADING = new MessageKeyConstant(REFINEBYLOADING_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Loading Refine By...");
	
	public static final String INNREACHSEARCHLOADING_CODE = "innreachSearchLoading";
	public static final MessageKeyConstant INNREACHSEARCHLOADING = new MessageKeyConstant(INNREACHSEARCHLOADING_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Loading Innreach Search...");
	public static final String PATHFINDERPROIMGALT_CODE = "pathfinderProImgAlt";
	public static final MessageKeyConstant PATHFINDERPROIMGALT = new MessageKeyConstant(PATHFINDERPROIMGALT_CODE, CategoryConstant.PATHFINDERPRO, Customizable.C_YES, "PathfinderPro");
	public static final String PATHFINDERPROIMGTITLE_CODE = "pathfinderProImgTitle";
	public static final MessageKeyConstant PATHFINDERPROIMGTITLE = new MessageKeyConstant(PATHFINDERPROIMGTITLE_CODE, CategoryConstant.PATHFINDERPRO, Customizable.C_YES, "See PathfinderPro Results");
	/**
	 * The key is "attachedMedia", not "viewAttachedMedia" as the field name suggests. Its text is
	 * the same as ATTACHED_MEDIA_HEADER's, but the two keys are separate, so changing one text
	 * leaves the other as it is.
	 */
	public static final String VIEWATTACHEDMEDIA_CODE = "attachedMedia";
	public static final MessageKeyConstant VIEWATTACHEDMEDIA = new MessageKeyConstant(VIEWATTACHEDMEDIA_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Attached Media");
	public static final String ATTACHED_MEDIA_HEADER_CODE = "attachedMediaHeader";
	public static final MessageKeyConstant ATTACHED_MEDIA_HEADER = new MessageKeyConstant(ATTACHED_MEDIA_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Attached Media");
            
        /**
         * GROKKER_HEADER and METALIB_HEADER share the text "Articles and more:" but have different
         * keys. Changing one of them does not change the other.
         */
        public static final String GROKKER_HEADER_CODE = "grokker_header";
        public static final MessageKeyConstant GROKKER_HEADER = new MessageKeyConstant(GROKKER_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Articles and more:");
        
        public static final String METALIB_HEADER_CODE = "metalib_header";
        public static final MessageKeyConstant METALIB_HEADER = new MessageKeyConstant(METALIB_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Articles and more:");
	
        
	public static final String BOOKCART_PAGE_LINK_CODE = "bookcart_page_link";
	/**
	 * The text carries HTML markup, with the quotes escaped for Java, and a $cnt token inside the
	 * span. Keep the class name and the token when editing, as this text is the only place the
	 * count and its markup appear.
	 */
	public static final MessageKeyConstant BOOKCART_PAGE_LINK = new MessageKeyConstant(BOOKCART_PAGE_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "My Cart <span class=\"bookCartCount\">($cnt items)</span>");
	public static final String CLEAR_BOOKCART_CODE = "clear_bookcart";
	/**
	 * The cart actions from here down are filed under CategoryConstant.BROWSE, while
	 * BOOKCART_PAGE_LINK above is in GENERAL and the cart email and label messages are in
	 * BOOKCART.
	 */
	public static final MessageKeyConstant CLEAR_BOOKCART = new MessageKeyConstant(CLEAR_BOOKCART_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Clear my cart");
	public static final String ADD_TO_BOOKCART_CODE = "add_to_bookcart";
	public static final MessageKeyConstant ADD_TO_BOOKCART = new MessageKeyConstant(ADD_TO_BOOKCART_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Add to cart");
	public static final String REMOVE_FROM_BOOKCART_CODE = "remove_from_bookcart";
	public static final MessageKeyConstant REMOVE_FROM_BOOKCART = new MessageKeyConstant(REMOVE_FROM_BOOKCART_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Remove from cart");
	public static final String VIEW_BOOKCART_CODE = "view_bookcart";
	public static final MessageKeyConstant VIEW_BOOKCART = new MessageKeyConstant(VIEW_BOOKCART_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "view cart");
	public static final String LOGGING_OUT_WILL_CLEAR_BOOKCART_CODE = "logging_out_will_clear_bookcart";
	public static final MessageKeyConstant LOGGING_OUT_WILL_CLEAR_BOOKCART = new MessageKeyConstant(LOGGING_OUT_WILL_CLEAR_BOOKCART_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Logging out will empty your cart.");
	
	public static final String MORE_ACTIONS_CODE = "moreActions";
	public static final MessageKeyConstant MORE_ACTIONS = new MessageKeyConstant(MORE_ACTIONS_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "More actions");
	
	public static final String INNREACHLOCATIONS_CODE = "innReachLocations";
	public static final MessageKeyConstant INNREACHLOCATIONS = new MessageKeyConstant(INNREACHLOCATIONS_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Locations");
	public static final String GENERIC_INNREACH_LIBRARY_TEXT_CODE = "generic_innreach_library_text";
	public static final MessageKeyConstant GENERIC_INNREACH_LIBRARY_TEXT = new MessageKeyConstant(GENERIC_INNREACH_LIBRARY_TEXT_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Library");
	public static final String GENERIC_INNREACH_DETAILS_TEXT_CODE = "generic_innreach_details_text";
	public static final MessageKeyConstant GENERIC_INNREACH_DETAILS_TEXT = new MessageKeyConstant(GENERIC_INNREACH_DETAILS_TEXT_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Where is it");
	public static final String GENERIC_INNREACH_DETAILS_LINK_TEXT_CODE = "generic_innreach_details_link_text";
	public static final MessageKeyConstant GENERIC_INNREACH_DETAILS_LINK_TEXT = new MessageKeyConstant(GENERIC_INNREACH_DETAILS_LINK_TEXT_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Available Online");
	public static final String INNREACH_RESULTS_MESSAGE_CODE = "innreach_results_message";
	/**
	 * Keep the $cnt token in this text. For example, if $cnt is replaced by 12, the text reads
	 * "Show 12".
	 */
	public static final MessageKeyConstant INNREACH_RESULTS_MESSAGE = new MessageKeyConstant(INNREACH_RESULTS_MESSAGE_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "Show $cnt");
	
	
	/**
	 * WORLDCAT is filed under CategoryConstant.INNREACH, together with the INN-Reach messages
	 * above it.
	 */
	public static final String WORLDCAT_CODE = "worldcat";
	public static final MessageKeyConstant WORLDCAT = new MessageKeyConstant(WORLDCAT_CODE, CategoryConstant.INNREACH, Customizable.C_YES, "WorldCat");
	
	/**
	 * This key is the literal "My Book Cart", with spaces and capitals, unlike the other keys. Its
	 * text is "My Cart", so the key and the text no longer match and must not be confused when
	 * editing either one.
	 */
	public static final String BOOKCART_HEADER_CODE = "My Book Cart";
	/**
	 * This and the BOOKCART messages after it are the ones filed under CategoryConstant.BOOKCART.
	 */
	public static final MessageKeyConstant BOOKCART_HEADER = new MessageKeyConstant(BOOKCART_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "My Cart");
	public static final String BOOKCART_EMAIL_SENDING_CODE = "bookcart_email_sending";	
	public static final MessageKeyConstant BOOKCART_EMAIL_SENDING = new MessageKeyConstant(BOOKCART_EMAIL_SENDING_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Sending...");
	public static final String BOOKCART_EMAIL_SENT_CODE = "bookcart_email_sent";	
	public static final MessageKeyConstant BOOKCART_EMAIL_SENT = new MessageKeyConstant(BOOKCART_EMAIL_SENT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Your email has been sent.");
	public static final String BOOKCART_EMAIL_INPUT_ERROR_CODE = "bookcart_email_input_error";	
	public static final MessageKeyConstant BOOKCART_EMAIL_INPUT_ERROR = new MessageKeyConstant(BOOKCART_EMAIL_INPUT_ERROR_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "*Please input a valid email.");
	public static final String BOOKCART_CLEAR_CONFIRMATION_CODE = "bookcart_clear_confirmation";	
	public static final MessageKeyConstant BOOKCART_CLEAR_CONFIRMATION = new MessageKeyConstant(BOOKCART_CLEAR_CONFIRMATION_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Are you sure you want to clear your cart?");
	public static final String BOOKCART_SEND_EMAIL_CODE = "bookcart_send_email";	
	public static final MessageKeyConstant BOOKCART_SEND_EMAIL = new MessageKeyConstant(BOOKCART_SEND_EMAIL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Send");
	public static final String BOOKCART_EMAIL_SUBJECT_CODE = "bookcart_email_subject";	
	public static final MessageKeyConstant BOOKCART_EMAIL_SUBJECT = new MessageKeyConstant(BOOKCART_EMAIL_SUBJECT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Subject:");
	public static final String BOOKCART_EMAIL_ADDRESSES_CODE = "bookcart_email_addresses";	
	public static final MessageKeyConstant BOOKCART_EMAIL_ADDRESSES = new MessageKeyConstant(BOOKCART_EMAIL_ADDRESSES_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Email addresses:");

	public static final String BOOKCART_MEDIA_TYPE_LABEL_CODE = "bookcart_media_type_label";
	public static final MessageKeyConstant BOOKCART_MEDIA_TYPE_LABEL = new MessageKeyConstant(BOOKCART_MEDIA_TYPE_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Format:");
	public static final String BOOKCART_AUTHOR_LABEL_CODE = "bookcart_author_label";
	public static final MessageKeyConstant BOOKCART_AUTHOR_LABEL = new MessageKeyConstant(BOOKCART_AUTHOR_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Author:");
	public static final String BOOKCART_ALT_AUTHOR_LABEL_CODE = "bookcart_alt_author_label";
	public static final MessageKeyConstant BOOKCART_ALT_AUTHOR_LABEL = new MessageKeyConstant(BOOKCART_ALT_AUTHOR_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Alt Author:");
	public static final String BOOKCART_PROG_DESC_LABEL_CODE = "bookcart_prog_desc_label";
	public static final MessageKeyConstant BOOKCART_PROG_DESC_LABEL = new MessageKeyConstant(BOOKCART_PROG_DESC_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Program Description:");
	public static final String BOOKCART_CREATOR_LABEL_CODE = "bookcart_creator_label";
	public static final MessageKeyConstant BOOKCART_CREATOR_LABEL = new MessageKeyConstant(BOOKCART_CREATOR_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Creator:");
	public static final String BOOKCART_COLLECTION_LABEL_CODE = "bookcart_collection_label";
	public static final MessageKeyConstant BOOKCART_COLLECTION_LABEL = new MessageKeyConstant(BOOKCART_COLLECTION_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Collection:");
	public static final String BOOKCART_DATE_LABEL_CODE = "bookcart_date_label";
	public static final MessageKeyConstant BOOKCART_DATE_LABEL = new MessageKeyConstant(BOOKCART_DATE_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Date:");
		
	public static final String BOOKCART_ALL_COPIES_HEADER_CODE = "bookcart_all_copies_header";
	public static final MessageKeyConstant BOOKCART_ALL_COPIES_HEADER = new MessageKeyConstant(BOOKCART_ALL_COPIES_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "All copies/volumes:");
	public static final String BOOKCART_ALL_COPY_CNT_HEADER_CODE = "bookcart_all_copy_cnt_header";
	/**
	 * The leading space and the double spaces around $cnt are part of the text. If $cnt is
	 * replaced by 3, it reads " 3  copy/volume:" with that spacing kept.
	 */
	public static final MessageKeyConstant BOOKCART_ALL_COPY_CNT_HEADER = new MessageKeyConstant(BOOKCART_ALL_COPY_CNT_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, " $cnt  copy/volume:");
	public static final String BOOKCART_ALL_COPIES_CNT_HEADER_CODE = "bookcart_all_copies_cnt_header";
	/**
	 * This is the plural form of the header above. If $cnt is replaced by 3, it reads "All  3
	 * copies/volumes:".
	 */
	public static final MessageKeyConstant BOOKCART_ALL_COPIES_CNT_HEADER = new MessageKeyConstant(BOOKCART_ALL_COPIES_CNT_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "All  $cnt  copies/volumes:");

		
	/**
	 * The three headers below differ only in the action that could not be applied: requesting,
	 * exporting or adding to MyList.
	 */
	public static final String BOOKCART_UNREQUESTABLE_ITEMS_HEADER_CODE = "bookcart_unrequestable_items_header";
	public static final MessageKeyConstant BOOKCART_UNREQUESTABLE_ITEMS_HEADER = new MessageKeyConstant(BOOKCART_UNREQUESTABLE_ITEMS_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "The following cannot be requested:");
	public static final String BOOKCART_UNEXPORTABLE_ITEMS_HEADER_CODE = "bookcart_unexportable_items_header";
	public static final MessageKeyConstant BOOKCART_UNEXPORTABLE_ITEMS_HEADER = new MessageKeyConstant(BOOKCART_UNEXPORTABLE_ITEMS_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "The following items cannot be exported:");
	public static final String BOOKCART_UNMYLISTABLE_ITEMS_HEADER_CODE = "bookcart_unmylistable_items_header";
	public static final MessageKeyConstant BOOKCART_UNMYLISTABLE_ITEMS_HEADER = new MessageKeyConstant(BOOKCART_UNMYLISTABLE_ITEMS_HEADER_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "The following items cannot be added to MyList:");
	
	
	
	
	public static final String EMAIL_BODY_ERROR_CODE = "email_body_error";
	/**
	 * The $exception_message token marks where error text goes. Keep its exact name when editing
	 * the wording.
	 */
	public static final MessageKeyConstant EMAIL_BODY_ERROR = new MessageKeyConstant(EMAIL_BODY_ERROR_CODE, CategoryConstant.EMAIL, Customizable.C_YES, "Email not sent because body content could not be generated due to error: $exception_message");
	/**
	 * The key has no email_ prefix even though the field and category say EMAIL. Use
	 * "no_avail_sessions_error" as it stands.
	 */
	public static final String EMAIL_NO_AVAIL_SESSIONS_ERROR_CODE = "no_avail_sessions_error";
	public static final MessageKeyConstant EMAIL_NO_AVAIL_SESSIONS_ERROR = new MessageKeyConstant(EMAIL_NO_AVAIL_SESSIONS_ERROR_CODE, CategoryConstant.EMAIL, Customizable.C_YES, "Email was not sent.  There may not be any available HTTP sessions");
	
	//MyList constants
	public static final String MY_LIST_LABEL_CODE = "my_lists_label";
	/**
	 * The key is the plural "my_lists_label", while the field name is singular. MyList messages
	 * are filed under CategoryConstant.BOOKCART, not under a category of their own.
	 */
	public static final MessageKeyConstant MY_LIST_LABEL = new MessageKeyConstant(MY_LIST_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "My Lists:");
	public static final String MY_LIST_CREATE_NEW_CODE = "create_new_mylist";
	public static final MessageKeyConstant MY_LIST_CREATE_NEW = new MessageKeyConstant(MY_LIST_CREATE_NEW_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Create new list");
	public static final String MY_LIST_FORM_SUBMIT_BUTTON_TEXT_CODE = "mylist_form_submit_button_text";
	public static final MessageKeyConstant MY_LIST_FORM_SUBMIT_BUTTON_TEXT = new MessageKeyConstant(MY_LIST_FORM_SUBMIT_BUTTON_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Add");
	
	
	
		
	public static final String CREATE_MY_LIST_NAME_LABEL_CODE = "create_mylist_name_label";
	public static final MessageKeyConstant CREATE_MY_LIST_NAME_LABEL = new MessageKeyConstant(CREATE_MY_LIST_NAME_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Name:");
	
	public static final String CREATE_MY_LIST_DESCRIPTION_LABEL_CODE = "create_mylist_description_label";
	public static final MessageKeyConstant CREATE_MY_LIST_DESCRIPTION_LABEL = new MessageKeyConstant(CREATE_MY_LIST_DESCRIPTION_LABEL_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Description:");
	
	public static final String CREATE_MY_LIST_FORM_SUBMIT_BUTTON_TEXT_CODE = "create_mylist_form_submit_button_text";
	public static final MessageKeyConstant CREATE_MY_LIST_FORM_SUBMIT_BUTTON_TEXT = new MessageKeyConstant(CREATE_MY_LIST_FORM_SUBMIT_BUTTON_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Create");
	
		
	public static final String CREATE_MY_LIST_SUCCESS_MESSAGE_CODE = "create_mylist_success_message";
	/**
	 * This text uses two tokens, $name before $cnt. With name "Reading" and count 4, it reads
	 * "Created new list named Reading with 4 records".
	 */
	public static final MessageKeyConstant CREATE_MY_LIST_SUCCESS_MESSAGE = new MessageKeyConstant(CREATE_MY_LIST_SUCCESS_MESSAGE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Created new list named $name with $cnt records");
	
	public static final String CREATE_MY_LIST_SUCCESS_NO_RECORDS_MESSAGE_CODE = "create_mylist_success_no_records_message";
	/**
	 * This text is identical to ADD_TO_MY_LIST_FAILED_MESSAGE's, but under a different key.
	 * Customizing one leaves the other unchanged.
	 */
	public static final MessageKeyConstant CREATE_MY_LIST_SUCCESS_NO_RECORDS_MESSAGE = new MessageKeyConstant(CREATE_MY_LIST_SUCCESS_NO_RECORDS_MESSAGE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "None of the entries in your cart are checked, or none can be added to a list. (Article citations cannot be added to lists.)");
		
	public static final String CREATE_MY_LIST_FAILURE_MESSAGE_CODE = "create_mylist_failure_message";
	public static final MessageKeyConstant CREATE_MY_LIST_FAILURE_MESSAGE = new MessageKeyConstant(CREATE_MY_LIST_FAILURE_MESSAGE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Error creating list");
	
	public static final String ADD_TO_MY_LIST_SUCCESS_MESSAGE_CODE = "add_to_mylist_success_message";
	/**
	 * The same tokens appear here in the opposite order, $cnt before $name. With 4 and "Reading",
	 * it reads "Added 4 records to list Reading".
	 */
	public static final MessageKeyConstant ADD_TO_MY_LIST_SUCCESS_MESSAGE = new MessageKeyConstant(ADD_TO_MY_LIST_SUCCESS_MESSAGE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Added $cnt records to list $name");
	
	public static final String ADD_TO_MY_LIST_FAILED_MESSAGE_CODE = "add_to_mylist_failed_message";
	/**
	 * This text duplicates CREATE_MY_LIST_SUCCESS_NO_RECORDS_MESSAGE, so a wording change has to
	 * be made in both places to stay consistent.
	 */
	public static final MessageKeyConstant ADD_TO_MY_LIST_FAILED_MESSAGE = new MessageKeyConstant(ADD_TO_MY_LIST_FAILED_MESSAGE_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "None of the entries in your cart are checked, or none can be added to a list. (Article citations cannot be added to lists.)");
	
	
	
	public static final String INCLUDED_ITEMS_CODE = "includedItems";
	public static final MessageKeyConstant INCLUDED_ITEMS = new MessageKeyConstant(INCLUDED_ITEMS_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Included items:");
	
	
	
	
	
	// Requesting
	public static final String REQUESTING_TITLE_CODE = "requesting_title";
	/**
	 * This is filed in CategoryConstant.REQUESTING with the REQUESTING message at the top of the
	 * class, not next to it.
	 */
	public static final MessageKeyConstant REQUESTING_TITLE = new MessageKeyConstant(REQUESTING_TITLE_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Title");
	
	
	//COMMUNITY MODULE
	public static final String COMMUNITY_ADD_REVIEW_CODE = "communityAddReview";
	/**
	 * The community keys use camelCase, like the older keys near the top, while the cart and list
	 * keys use snake_case. Use each key exactly as written.
	 */
	public static final MessageKeyConstant COMMUNITY_ADD_REVIEW  = new MessageKeyConstant(COMMUNITY_ADD_REVIEW_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Add a Review");
	public static final String COMMUNITY_EDIT_REVIEW_CODE = "communityEditReview";
	public static final MessageKeyConstant COMMUNITY_EDIT_REVIEW  = new MessageKeyConstant(COMMUNITY_EDIT_REVIEW_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Edit a Review");
	
}
