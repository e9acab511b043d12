package com.taltalix.suite.apps.encore;

import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Each constant pairs a lookup code with a category, a customizable flag and default English text.
 * Every key in this class passes Customizable.C_YES. Keys are created in declaration order when
 * the class first initializes.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant
{
    /**
     * SEARCH and NO_ENTRIES_ARE_LISTABLE keep their code only inside the key. Most other keys also
     * expose the code as a separate _CODE string.
     */
    public static final MessageKeyConstant SEARCH = new MessageKeyConstant("search", CategoryConstant.GENERAL, Customizable.C_YES,"Search");
    
    public static final MessageKeyConstant NO_ENTRIES_ARE_LISTABLE = new MessageKeyConstant("noEntriesAreListable", CategoryConstant.BOOKCART, Customizable.C_YES,"None of the checked entries in your cart can be added to a list. (Article citations cannot be added to a list.)");
    
    /**
     * The _CODE strings are compile-time constants, so Java copies their values into every class
     * that reads them. After changing one, recompile those classes too, or they keep the old
     * string. The key below reads the same constant, so its code always matches the public string.
     */
    public static final String SAVE_TO_EXISTING_LIST_CODE = "saveToExistingList";
    public static final MessageKeyConstant SAVE_TO_EXISTING_LIST = new MessageKeyConstant(SAVE_TO_EXISTING_LIST_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Save to existing list");

    public static final String SAVE_TO_NEW_LIST_CODE = "saveToNewList";
    public static final MessageKeyConstant SAVE_TO_NEW_LIST = new MessageKeyConstant(SAVE_TO_NEW_LIST_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Save to new list");

    public static final String SAVE_TO_LIST_CODE = "saveToList";
    public static final MessageKeyConstant SAVE_TO_LIST = new MessageKeyConstant(SAVE_TO_LIST_CODE, CategoryConstant.BOOKCART, Customizable.C_YES, "Save to list");

    public static final String THANK_YOU_FOR_SUBMITTING_REQUEST_CODE = "thankYouForSubmittingRequest";
    public static final MessageKeyConstant THANK_YOU_FOR_SUBMITTING_REQUEST = new MessageKeyConstant(THANK_YOU_FOR_SUBMITTING_REQUEST_CODE, CategoryConstant.REQUESTING, Customizable.C_YES, "Thank you for submitting your request!");
    
    public static final String YOUR_REQUESTS_ARE_BEING_PROCESSED_CODE = "yourRequestsAreBeingProcessed";
    public static final MessageKeyConstant YOUR_REQUESTS_ARE_BEING_PROCESSED = new MessageKeyConstant(YOUR_REQUESTS_ARE_BEING_PROCESSED_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Your requests are being processed...");

    public static final String DELIVERY_METHOD_CODE = "deliveryMethod";
    public static final MessageKeyConstant DELIVERY_METHOD = new MessageKeyConstant(DELIVERY_METHOD_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Delivery Method:");
    
    public static final String REQUEST_CODE = "request";
    public static final MessageKeyConstant REQUEST = new MessageKeyConstant(REQUEST_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Request");

    public static final String ONLY_ONE_AVAILABLE_REQUEST_CODE = "onlyOneAvailableRequest";
    public static final MessageKeyConstant ONLY_ONE_AVAILABLE_REQUEST =
            new MessageKeyConstant(REQUEST_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "You've requested $requestCount  items but have only one available request");

    public static final String ONLY_N_AVAILABLE_REQUESTS_CODE = "onlyNAvailableRequests";
    /**
     * The default text holds the $requestCount and $availableHolds placeholders. Customized or
     * translated wording must keep those exact names for the counts to be filled in.
     */
    public static final MessageKeyConstant ONLY_N_AVAILABLE_REQUESTS =
            new MessageKeyConstant(ONLY_N_AVAILABLE_REQUESTS_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "You have exceeded your hold request limit. You have selected $requestCount items but have only $availableHolds requests available.");

    public static final String YOU_HAVE_AVAILABLE_REQUESTS_CODE = "youHaveAvailableRequests";
    public static final MessageKeyConstant YOU_HAVE_AVAILABLE_REQUESTS =
            new MessageKeyConstant(YOU_HAVE_AVAILABLE_REQUESTS_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "You have available requests");
    
    public static final String NO_AVAILABLE_REQUESTS_CODE = "noAvailableRequests";
    /**
     * The $requestCount placeholder is used here as well, and customized text must keep its
     * spelling.
     */
    public static final MessageKeyConstant NO_AVAILABLE_REQUESTS =
            new MessageKeyConstant(NO_AVAILABLE_REQUESTS_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "You've requested  $requestCount items but do not have any available requests");

    public static final String PICKUP_LOCATION_CODE = "pickupLocation";
    public static final MessageKeyConstant PICKUP_LOCATION = new MessageKeyConstant(PICKUP_LOCATION_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Pickup location:");
    
    public static final String REQUEST_TITLES_SHIP_TO_CODE = "request_titles_ship_to";
    public static final MessageKeyConstant REQUEST_TITLES_SHIP_TO = new MessageKeyConstant(REQUEST_TITLES_SHIP_TO_CODE, CategoryConstant.REQUESTING,Customizable.C_YES, "I would like these titles shipped to: ");

    public static final String DEADLINE_FOR_MATERIALS_CODE = "deadlineForMaterials";
    public static final MessageKeyConstant DEADLINE_FOR_MATERIALS = new MessageKeyConstant(DEADLINE_FOR_MATERIALS_CODE, CategoryConstant.REQUESTING,Customizable.C_YES, "I have a deadline for these materials.");
    
    public static final String CANNOT_BATCH_REQUEST_CODE = "cannotBatchRequest";
    public static final MessageKeyConstant CANNOT_BATCH_REQUEST = new MessageKeyConstant(CANNOT_BATCH_REQUEST_CODE, CategoryConstant.REQUESTING,Customizable.C_YES, "You cannot batch request your selected item(s) at this time.  Try requesting the item(s) singly or contact your librarian for assistance.");
    
    public static final String UNREQUESTABLE_ITEM_CODE = "unrequestableItem";
    public static final MessageKeyConstant UNREQUESTABLE_ITEM = new MessageKeyConstant(UNREQUESTABLE_ITEM_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Unrequestable item:");
    
    public static final String PICKUP_AT_CODE = "pickupAt";
    /**
     * $location is a placeholder for the pickup place and must keep this spelling in customized
     * text.
     */
    public static final MessageKeyConstant PICKUP_AT = new MessageKeyConstant(PICKUP_AT_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, " You will be able to pick up this material at  $location");
    
    public static final String PREVIOUS_REQUEST_IN_PROGRESS_CODE = "previousRequestInProgress";
    public static final MessageKeyConstant PREVIOUS_REQUEST_IN_PROGRESS = new MessageKeyConstant(PREVIOUS_REQUEST_IN_PROGRESS_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, " Your previous batch request is still in process.  Please wait for it to complete.");
    
    public static final String NOTHING_CHECKED_OR_REQUESTABLE_CODE = "nothingCheckedOrRequestable";
    public static final MessageKeyConstant NOTHING_CHECKED_OR_REQUESTABLE = new MessageKeyConstant(NOTHING_CHECKED_OR_REQUESTABLE_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "None of the  entries in your cart are checked, or none  of the checked entries are requestable.");
    
    public static final String SPECIAL_REQUEST_FOR_ARTICLE_CODE = "specialRequestForArticle";
    public static final MessageKeyConstant SPECIAL_REQUEST_FOR_ARTICLE = new MessageKeyConstant(SPECIAL_REQUEST_FOR_ARTICLE_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "special request for article");
    
    public static final String SPECIAL_REQUEST_CODE = "specialRequest";
    public static final MessageKeyConstant SPECIAL_REQUEST = new MessageKeyConstant(SPECIAL_REQUEST_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "special request");
    
    public static final String REQUESTED_CODE = "requested";
    public static final MessageKeyConstant REQUESTED = new MessageKeyConstant(REQUESTED_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "requested");
    
    public static final String REQUEST_PENDING_CODE = "requestPending";
    public static final MessageKeyConstant REQUEST_PENDING = new MessageKeyConstant(REQUEST_PENDING_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "request pending");
    
    public static final String REQUEST_FAILED_CODE = "requestFailed";
    public static final MessageKeyConstant REQUEST_FAILED = new MessageKeyConstant(REQUEST_FAILED_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "request failed");
    
    public static final String NOT_REQUESTABLE_CODE = "notRequestable";
    public static final MessageKeyConstant NOT_REQUESTABLE = new MessageKeyConstant(NOT_REQUESTABLE_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "not requestable");
    
    /**
     * CHECKED and NOT_CHECKED sit among the request status keys but belong to BOOKCART, not
     * REQUESTING.
     */
    public static final String CHECKED_CODE = "checked";
    public static final MessageKeyConstant CHECKED = new MessageKeyConstant(CHECKED_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "checked");
    
    public static final String NOT_CHECKED_CODE = "notChecked";
    public static final MessageKeyConstant NOT_CHECKED = new MessageKeyConstant(NOT_CHECKED_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "not checked");
    
    public static final String REQUEST_COMPLETED_CODE = "requestCompleted";
    public static final MessageKeyConstant REQUEST_COMPLETED = new MessageKeyConstant(REQUEST_COMPLETED_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Request completed");
    
    public static final String REQUESTING_CODE = "requesting";
    public static final MessageKeyConstant REQUESTING = new MessageKeyConstant(REQUESTING_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "Requesting...");

    public static final String BRIEF_DISPLAY_CODE = "briefDisplay";
    public static final MessageKeyConstant BRIEF_DISPLAY = new MessageKeyConstant(BRIEF_DISPLAY_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "Brief display");
    
    public static final String FULL_DISPLAY_CODE = "fullDisplay";
    public static final MessageKeyConstant FULL_DISPLAY = new MessageKeyConstant(FULL_DISPLAY_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "Full display");
    
    public static final String SELECT_CHECKBOX_CODE = "selectCheckbox";
    public static final MessageKeyConstant SELECT_CHECKBOX = new MessageKeyConstant(SELECT_CHECKBOX_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "Select");
    
    public static final String ALL_CHECKBOXES_CODE = "allCheckboxes";
    public static final MessageKeyConstant ALL_CHECKBOXES = new MessageKeyConstant(ALL_CHECKBOXES_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "All");
    
    public static final String NONE_CHECKBOXES_CODE = "noneCheckboxes";
    public static final MessageKeyConstant NONE_CHECKBOXES = new MessageKeyConstant(NONE_CHECKBOXES_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "None");

    public static final String RESOURCE_PORTFOLIO_CODE = "resourcePortfolio";
    public static final MessageKeyConstant RESOURCE_PORTFOLIO = new MessageKeyConstant(RESOURCE_PORTFOLIO_CODE,CategoryConstant.RESEARCHPRO,Customizable.C_YES, "Resource Portfolio");
    
    public static final String CHOOSE_YOUR_LIBRARY_RESOURCES_CODE = "chooseYourLibraryResources";
    public static final MessageKeyConstant CHOOSE_YOUR_LIBRARY_RESOURCES = new MessageKeyConstant(CHOOSE_YOUR_LIBRARY_RESOURCES_CODE,CategoryConstant.RESEARCHPRO,Customizable.C_YES, "Choose your library resources");
    
    public static final String ADD_A_LIMIT_CODE = "addALimit";
    public static final MessageKeyConstant ADD_A_LIMIT = new MessageKeyConstant(ADD_A_LIMIT_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Add a limit");
    
    public static final String ADDITIONAL_SUGGESTIONS_CODE = "additionalSuggestions";
    public static final MessageKeyConstant ADDITIONAL_SUGGESTIONS = new MessageKeyConstant(ADDITIONAL_SUGGESTIONS_CODE,CategoryConstant.TAGCLOUD,Customizable.C_YES, "Additional Suggestions");

    public static final String SEND_EMAIL_FAILURE_CODE = "send_email_failure";
    public static final MessageKeyConstant SEND_EMAIL_FAILURE = new MessageKeyConstant(SEND_EMAIL_FAILURE_CODE,CategoryConstant.BOOKCART,Customizable.C_YES, "There was a problem sending your email.  Please contact your library for assistance.");
    
    /**
     * The search-type codes are lower case with underscores, for example "aacr2_serials". Each
     * serials-only variant is a key of its own.
     */
    public static final String SKY_SEARCH_TYPE_AACR2_CODE = "aacr2";
    public static final MessageKeyConstant SKY_SEARCH_TYPE_AACR2 = 
    	new MessageKeyConstant(SKY_SEARCH_TYPE_AACR2_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Search AACR2");

    public static final String SKY_SEARCH_TYPE_AACR2_SERIALS_CODE = "aacr2_serials";
    public static final MessageKeyConstant SKY_SEARCH_TYPE_AACR2_SERIALS = 
    	new MessageKeyConstant(SKY_SEARCH_TYPE_AACR2_SERIALS_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Search AACR2, only serials");

    public static final String SKY_SEARCH_TYPE_RDA_CODE = "rda";
    public static final MessageKeyConstant SKY_SEARCH_TYPE_RDA = 
    	new MessageKeyConstant(SKY_SEARCH_TYPE_RDA_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Search RDA");

    public static final String SKY_SEARCH_TYPE_RDA_SERIALS_CODE = "rda_serials";
    public static final MessageKeyConstant SKY_SEARCH_TYPE_RDA_SERIALS = 
    	new MessageKeyConstant(SKY_SEARCH_TYPE_RDA_SERIALS_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Search RDA, only serials");
    
    public static final String SKY_SEARCH_SEARCH_OPTIONS_CODE = "search_options";
    public static final MessageKeyConstant SKY_SEARCH_SEARCH_OPTIONS = 
    	new MessageKeyConstant(SKY_SEARCH_SEARCH_OPTIONS_CODE,CategoryConstant.SEARCH,Customizable.C_YES, "Search options");

    
    /**
     * The three tagging keys cover a user who may not tag, a tag whose content the user already
     * owns, and a catch-all for any other failure.
     */
    public static final String COMMTAGS_USER_NOT_ALLOWED_CODE = "communityTagsUserNotAllowed";
    public static final MessageKeyConstant COMMTAGS_USER_NOT_ALLOWED = 
    	new MessageKeyConstant(COMMTAGS_USER_NOT_ALLOWED_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES, "User not allowed to tag");
    
    public static final String COMMTAGS_TAG_EXISTS_CODE = "communityTagsTagExists";
    public static final MessageKeyConstant COMMTAGS_TAG_EXISTS = 
    	new MessageKeyConstant(COMMTAGS_TAG_EXISTS_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES, "User already owns a tag with the specified content");

    public static final String COMMTAGS_UNKNOWN_ERROR_CODE = "communityTagsUnknownError";
    public static final MessageKeyConstant COMMTAGS_UNKNOWN_ERROR = 
    	new MessageKeyConstant(COMMTAGS_UNKNOWN_ERROR_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES, "Adding a tag failed for unknown reasons.");
    
    
    /**
     * This key has the same wording pattern as NOTHING_CHECKED_OR_REQUESTABLE but a separate code
     * and the COMMUNITY category, so each can be worded on its own.
     */
    public static final String NOTHING_CHECKED_OR_TAGGABLE_CODE = "nothingCheckedOrTaggable";
    public static final MessageKeyConstant NOTHING_CHECKED_OR_TAGGABLE = new MessageKeyConstant(NOTHING_CHECKED_OR_TAGGABLE_CODE,CategoryConstant.COMMUNITY,Customizable.C_YES, "None of the  entries in your cart are checked, or none  of the checked entries are taggable.");

    /**
     * Code and default name both come from FacetId.COURSEKEY, not from literals. Changing that
     * constant changes this key. Reading it here also makes FacetId initialize before this class
     * finishes initializing.
     */
    public static final String FACET_COURSE_KEY_CODE = FacetId.COURSEKEY.getMessageCode();
    public static final MessageKeyConstant FACET_COURSE_KEY = new  MessageKeyConstant(FACET_COURSE_KEY_CODE,CategoryConstant.FACETS,Customizable.C_YES, FacetId.COURSEKEY.getDefaultName());

    public static final String POWERED_BY_CODE = "poweredBy";
    public static final MessageKeyConstant POWERED_BY = new MessageKeyConstant(POWERED_BY_CODE,CategoryConstant.GENERAL,Customizable.C_YES, "Powered by \uFFFD Sample Vendor Ltd.");

    public static final String MOBILE_COPIES_ON_ORDER_CODE = "mobileCopiesOnOrder";
    public static final MessageKeyConstant MOBILE_COPIES_ON_ORDER = new MessageKeyConstant(MOBILE_COPIES_ON_ORDER_CODE,CategoryConstant.GENERAL,Customizable.C_YES, "Copies on order");

    /**
     * External record labels use bare field names such as "abstract", "date" and "description" as
     * codes, with no prefix. Only the XRECORD category groups them.
     */
    public static final String EXTERNAL_RECORD_LABEL_ABSTRACT_CODE = "abstract";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ABSTRACT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ABSTRACT_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Abstract");

    public static final String EXTERNAL_RECORD_LABEL_ACCESSRIGHTS_CODE = "accessRights";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ACCESSRIGHTS = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ACCESSRIGHTS_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Access Rights");

    public static final String EXTERNAL_RECORD_LABEL_ACCRUALMETHOD_CODE = "accrualMethod";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ACCRUALMETHOD = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ACCRUALMETHOD_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Accrual Method");

    public static final String EXTERNAL_RECORD_LABEL_ACCRUALPERIODICITY_CODE = "accrualPeriodicity";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ACCRUALPERIODICITY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ACCRUALPERIODICITY_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Accrual Periodicity");

    public static final String EXTERNAL_RECORD_LABEL_ACCRUALPOLICY_CODE = "accrualPolicy";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ACCRUALPOLICY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ACCRUALPOLICY_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Accrual Policy");

    public static final String EXTERNAL_RECORD_LABEL_ALTERNATIVE_CODE = "alternative";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ALTERNATIVE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ALTERNATIVE_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Alternative");

    public static final String EXTERNAL_RECORD_LABEL_AUDIENCE_CODE = "audience";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_AUDIENCE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_AUDIENCE_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Audience");

    public static final String EXTERNAL_RECORD_LABEL_AVAILABLE_CODE = "available";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_AVAILABLE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_AVAILABLE_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Available");

    public static final String EXTERNAL_RECORD_LABEL_BIBLOIGRAPHICCITATION_CODE = "bibliographicCitation";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_BIBLOIGRAPHICCITATION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_BIBLOIGRAPHICCITATION_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Bibliographic Citation");

    public static final String EXTERNAL_RECORD_LABEL_COLLECTION_CODE = "collection";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_COLLECTION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_COLLECTION_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Collection");

    public static final String EXTERNAL_RECORD_LABEL_CONFORMSTO_CODE = "conformsTo";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_CONFORMSTO = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_CONFORMSTO_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Conforms To");

    public static final String EXTERNAL_RECORD_LABEL_CONTRIBUTOR_CODE = "contributor";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_CONTRIBUTOR = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_CONTRIBUTOR_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Contributor");

    public static final String EXTERNAL_RECORD_LABEL_COVERAGE_CODE = "coverage";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_COVERAGE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_COVERAGE_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Coverage");

    public static final String EXTERNAL_RECORD_LABEL_CREATED_CODE = "created";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_CREATED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_CREATED_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Created");

    public static final String EXTERNAL_RECORD_LABEL_CREATOR_CODE = "creator";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_CREATOR = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_CREATOR_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Creator");

    public static final String EXTERNAL_RECORD_LABEL_DATE_CODE = "date";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_DATE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_DATE_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Date");

    public static final String EXTERNAL_RECORD_LABEL_DATEACCEPTED_CODE = "dateAccepted";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_DATEACCEPTED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_DATEACCEPTED_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Date Accepted");

    public static final String EXTERNAL_RECORD_LABEL_DATECOPYRIGHTED_CODE = "dateCopyrighted";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_DATECOPYRIGHTED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_DATECOPYRIGHTED_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Date Copyrighted");

    public static final String EXTERNAL_RECORD_LABEL_DATESUBMITTED_CODE = "dateSubmitted";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_DATESUBMITTED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_DATESUBMITTED_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Date Submitted");

    public static final String EXTERNAL_RECORD_LABEL_DESCRIPTION_CODE = "description";
    public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_DESCRIPTION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_DESCRIPTION_CODE,CategoryConstant.XRECORD,Customizable.C_YES, "Description");
    
}
