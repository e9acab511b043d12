package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Holds this application's message keys. Each entry pairs a key string with a category, a
 * Customizable flag and a default English text, and every entry here passes C_YES. All instances
 * are created once, during class initialization, and held in public static final fields.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
    
    /**
     * This key has no separate _CODE constant. The string "overdriveEbookNotFound" exists only
     * inside this constructor call and cannot be referenced as a constant elsewhere.
     */
    public static final MessageKeyConstant EBOOK_OVERDRIVE_NOT_FOUND  = new MessageKeyConstant("overdriveEbookNotFound",
    		CategoryConstant.EBOOKS,
    		Customizable.C_YES, "The OverDrive service could not locate this eBook.  Please try again later.");

    
    /**
     * Each _CODE string is a compile-time constant, so any class that uses it has the value copied
     * in when that class is compiled. Changing a value means recompiling those classes along with
     * this one.
     */
    public static final String OVERDRIVE_GET_DOWNLOAD_LINK_ERROR_CODE =  "overdriveGetDownloadLinkError";
    /**
     * Each _CODE constant is declared above the MessageKeyConstant that reads it. Java rejects
     * using a static field by simple name in an initializer before the field's declaration.
     */
    public static final MessageKeyConstant OVERDRIVE_GET_DOWNLOAD_LINK_ERROR = 
    		new MessageKeyConstant(OVERDRIVE_GET_DOWNLOAD_LINK_ERROR_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES, 
    				"The Overdrive eBook service cannot provide a download link at this time. Please try again later.");

    public static final String PLACE_HOLD_CONFIRMATION_HEADER_CODE = "placeHoldConfirmationHeader";
    public static final MessageKeyConstant PLACE_HOLD_CONFIRMATION_HEADER = 
    		new MessageKeyConstant(PLACE_HOLD_CONFIRMATION_HEADER_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Place Hold");
       
    
    public static final String OVERDRIVE_SERVICE_NOT_AVAILABE_CODE =  "overdriveServiceNotAvailable";
    /**
     * The default text already says both checkouts and holds cannot be shown, so it fits either
     * view without a separate key.
     */
    public static final MessageKeyConstant OVERDRIVE_SERVICE_NOT_AVAILABE = 
    		new MessageKeyConstant(OVERDRIVE_SERVICE_NOT_AVAILABE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The OverDrive service is unavailable - we're unable to display OverDrive checkout(s) or hold(s) at this time.");
    
    /**
     * The key string starts with a digit, so the field names begin with an underscore, because a
     * Java identifier cannot start with a digit.
     */
    public static final String _3M_SERVICE_NOT_AVAILABE_CODE =  "3MServiceNotAvailable";
    public static final MessageKeyConstant _3M_SERVICE_NOT_AVAILABE = 
    		new MessageKeyConstant(_3M_SERVICE_NOT_AVAILABE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The cloudLibrary service is unavailable - we're unable to display cloudLibrary checkout(s) or hold(s) at this time.");
    
    /**
     * The default text names no vendor, unlike OVERDRIVE_SERVICE_NOT_AVAILABE and
     * _3M_SERVICE_NOT_AVAILABE, so it reads correctly whichever eContent service is affected.
     */
    public static final String EBOOK_SERVICES_NOT_AVAILABE_CODE =  "eBookServicesNotAvailable";
    public static final MessageKeyConstant EBOOK_SERVICES_NOT_AVAILABE = 
    		new MessageKeyConstant(EBOOK_SERVICES_NOT_AVAILABE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"eContent services are unavailable - we're unable to display checkout(s) or hold(s) at this time.");
    
    //OverDrive messages
    public static final String OVERDRIVE_GET_DOWNLOAD_FORMATS_ERROR_CODE =  "overdriveGetDownloadFormatsError";
    public static final MessageKeyConstant OVERDRIVE_GET_DOWNLOAD_FORMATS_ERROR = 
    		new MessageKeyConstant(OVERDRIVE_GET_DOWNLOAD_FORMATS_ERROR_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The OverDrive service cannot currently provide the download formats for this ebook. Please try again later.");
    
    public static final String OVERDRIVE_UNKNOWN_ERROR_CODE =  "overdriveUnknownError";
    public static final MessageKeyConstant OVERDRIVE_UNKNOWN_ERROR = 
    		new MessageKeyConstant(OVERDRIVE_UNKNOWN_ERROR_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Your OverDrive eBook request could not be completed. Please try again later.");
   
    public static final String OVERDRIVE_CHECKOUT_LIMIT_EXCEEDED_CODE =  "overdriveCheckoutLimitExceeded";
    public static final MessageKeyConstant OVERDRIVE_CHECKOUT_LIMIT_EXCEEDED = 
    		new MessageKeyConstant(OVERDRIVE_CHECKOUT_LIMIT_EXCEEDED_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"You have reached the limit of your allowed OverDrive eBook check outs.");  
    
    public static final String OVERDRIVE_TITLE_RESTRICTED_FOR_PATRON_CODE =  "overdriveTitleRestrictedForPatron";
    public static final MessageKeyConstant OVERDRIVE_TITLE_RESTRICTED_FOR_PATRON = 
    		new MessageKeyConstant(OVERDRIVE_TITLE_RESTRICTED_FOR_PATRON_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Sorry, you are restricted from checking out this eBook.");  
    
    public static final String OVERDRIVE_HOLD_LIMIT_EXCEEDED_CODE =  "overdriveHoldLimitExceeded";
    public static final MessageKeyConstant OVERDRIVE_HOLD_LIMIT_EXCEEDED = 
    		new MessageKeyConstant(OVERDRIVE_HOLD_LIMIT_EXCEEDED_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"You have reached the limit of your allowed OverDrive eBook holds.");  
    
    public static final String OVERDRIVE_DOWNLOAD_LATER_OPTION_CODE =  "overdriveDownloadLaterOption";
    public static final MessageKeyConstant OVERDRIVE_DOWNLOAD_LATER_OPTION = 
    		new MessageKeyConstant(OVERDRIVE_DOWNLOAD_LATER_OPTION_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Download later");  

    
    //ChiliFresh Messages
    public static final String CHILIFRESH_EMAIL_ALREADY_IN_USE_CODE =  "chilifreshEmailAlreadyInUse";
    /**
     * The two literals are joined at compile time, so the two spaces after "account." are part of
     * the default text.
     */
    public static final MessageKeyConstant CHILIFRESH_EMAIL_ALREADY_IN_USE = 
    		new MessageKeyConstant(CHILIFRESH_EMAIL_ALREADY_IN_USE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES, 
    				"Sorry, you your email address at the library is already in use by another ChiliFresh account.  " +
    				"Please contact a librarian for help.");
    
    public static final String CHILIFRESH_SERVICE_ERROR_CODE =  "chilifreshServiceError";
    /**
     * This default text contains a <br /> tag, so it is markup rather than plain text. The two
     * literals join at compile time with the space before "later" intact.
     */
    public static final MessageKeyConstant CHILIFRESH_SERVICE_ERROR = 
    		new MessageKeyConstant(CHILIFRESH_SERVICE_ERROR_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Sorry, the ChiliFresh service cannot complete your request at the present time.<br />Please try again " +
    				"later or contact your librarian");  
    
    public static final String CHILIFRESH_NICKNAME_ALREADY_IN_USE_CODE =  "chilifreshNicknameAlreadyInUse";
    public static final MessageKeyConstant CHILIFRESH_NICKNAME_ALREADY_IN_USE = 
    		new MessageKeyConstant(CHILIFRESH_NICKNAME_ALREADY_IN_USE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES, 
    				"Somebody already has that reviewer name.  Please try a new name.");

    public static final String CHILIFRESH_SUGGESTED_NICKNAMES_CODE =  "chilifreshSuggestedNicknames";
    /**
     * The text ends with a colon because it leads into the alternative names that follow it.
     */
    public static final MessageKeyConstant CHILIFRESH_SUGGESTED_NICKNAMES = 
    		new MessageKeyConstant(CHILIFRESH_SUGGESTED_NICKNAMES_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES, 
    				"Available alternatives:");

    public static final String CHILIFRESH_USER_SUSPENDED_CODE =  "chilifreshUserSuspended";
    public static final MessageKeyConstant CHILIFRESH_USER_SUSPENDED = 
    		new MessageKeyConstant(CHILIFRESH_USER_SUSPENDED_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES, 
    				"Your ChiliFresh account has been suspended.  Please see a librarian for additional assistance.");
    
    public static final String REVIEWER_NAME_PROMPT_CODE =  "reviewerNamePrompt";
    /**
     * The two literals are joined at compile time into one default text, so the two spaces before
     * "You" are part of the message. $nickname is the placeholder for the reviewer name.
     */
    public static final MessageKeyConstant REVIEWER_NAME_PROMPT = 
    		new MessageKeyConstant(REVIEWER_NAME_PROMPT_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"The unique reviewer name that will be associated with your review is $nickname." + "  You can change it here now, or later, on the patron page.");
 
    public static final String REVIEWER_NAME_LABEL_CODE =  "reviewerNameLabel";
    public static final MessageKeyConstant REVIEWER_NAME_LABEL = 
    		new MessageKeyConstant(REVIEWER_NAME_LABEL_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Reviewer name: ");

    public static final String EDIT_REVIEWER_NAME_HEADER_CODE =  "editReviewerNameHeader";
    public static final MessageKeyConstant EDIT_REVIEWER_NAME_HEADER  = 
    		new MessageKeyConstant(EDIT_REVIEWER_NAME_HEADER_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Edit reviewer name");
    
    /**
     * This key string uses underscores, unlike the camel case most keys here use. The string
     * itself is the key, so it must stay exactly as written to remain the same key.
     */
    public static final String REVIEWER_NAME_CHANGE_FAILURE_CODE =  "reviewer_name_change_failure";
    public static final MessageKeyConstant REVIEWER_NAME_CHANGE_FAILURE = 
    		new MessageKeyConstant(REVIEWER_NAME_CHANGE_FAILURE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Your reviewer name could not be changed. Please try again later or contact your librarian for assistance.");

    public static final String CHANGE_NICKNAME_SUBMIT_CODE =  "changeNicknameSubmit";
    public static final MessageKeyConstant CHANGE_NICKNAME_SUBMIT = 
    		new MessageKeyConstant(CHANGE_NICKNAME_SUBMIT_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Change reviewer name");
    
    public static final String CLOSE_CHANGE_NICKNAME_CODE =  "closeChangeNickname";
    public static final MessageKeyConstant CLOSE_CHANGE_NICKNAME = 
    		new MessageKeyConstant(CLOSE_CHANGE_NICKNAME_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Close");

    public static final String NICKNAME_TOOLTIP_CODE =  "nicknameTooltip";
    public static final MessageKeyConstant NICKNAME_TOOLTIP = 
    		new MessageKeyConstant(NICKNAME_TOOLTIP_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"This is your reviewer name. It is a unique name that is associated with any reviews that you write.");
    
    public static final String NICKNAME_TOOLTIP_LINK_CODE =  "nicknameTooltipLink";
    public static final MessageKeyConstant NICKNAME_TOOLTIP_LINK = 
    		new MessageKeyConstant(NICKNAME_TOOLTIP_LINK_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"What is this?");
    
    public static final String REVIEW_POSTING_GUIDELINES_CODE =  "reviewPostingGuidelines";
    public static final MessageKeyConstant REVIEW_POSTING_GUIDELINES = 
    		new MessageKeyConstant(REVIEW_POSTING_GUIDELINES_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"All reviews are moderated. Any reviews containing profanity or that are deemed threatening or harassing will not be approved.");
    
    public static final String REVIEW_POSTING_GUIDELINES_LINK_CODE =  "reviewPostingGuidelinesLink";
    public static final MessageKeyConstant REVIEW_POSTING_GUIDELINES_LINK = 
    		new MessageKeyConstant(REVIEW_POSTING_GUIDELINES_LINK_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"review guidelines");
    
    public static final String CHILIFRESH_SERVICE_NOT_AVAILABE_CODE =  "chilifreshServiceNotAvailable";
    public static final MessageKeyConstant CHILIFRESH_SERVICE_NOT_AVAILABE = 
    		new MessageKeyConstant(CHILIFRESH_SERVICE_NOT_AVAILABE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES, 
    				"The ChiliFresh reviews service is unavailable - we're unable to display your reviews at this time.");

    /**
     * Underscore-style key string. It must be kept character for character to stay the same key.
     */
    public static final String REVIEWS_FEEDBACK_FAILURE_CODE =  "reviews_feedback_failure";
    public static final MessageKeyConstant REVIEWS_FEEDBACK_FAILURE = 
    		new MessageKeyConstant(REVIEWS_FEEDBACK_FAILURE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Your feedback could not be sent at this time, please try again later.");
    
    /**
     * Underscore-style key string. It must be kept character for character to stay the same key.
     */
    public static final String REVIEWS_FEEDBACK_NOT_ACCEPTED_CODE =  "reviews_feedback_not_accepted";
    public static final MessageKeyConstant REVIEWS_FEEDBACK_NOT_ACCEPTED = 
    		new MessageKeyConstant(REVIEWS_FEEDBACK_NOT_ACCEPTED_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"Your feedback was not accepted. You may have already provided feedback previously.");
    
    public static final String CHILIFRESH_REVIEWS_NOT_AVAILABE_CODE =  "chilifreshReviewsNotAvailable";
    public static final MessageKeyConstant CHILIFRESH_REVIEWS_NOT_AVAILABE = 
    		new MessageKeyConstant(CHILIFRESH_REVIEWS_NOT_AVAILABE_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"The ChiliFresh reviews service is unavailable - we're unable to display reviews at this time.");
 
    public static final String OVERDRIVE_NO_COMPATIBLE_DOWNLOAD_FORMATS_CODE =  "overdriveNoCompatibleDownloadFormats";
    public static final MessageKeyConstant OVERDRIVE_NO_COMPATIBLE_DOWNLOAD_FORMAT = 
    		new MessageKeyConstant(OVERDRIVE_NO_COMPATIBLE_DOWNLOAD_FORMATS_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"There are no download formats for your device.  You can still checkout the item and download it from a different device or computer later.");

    public static final String OVERDRIVE_WINDOWS_ONLY_WARNING_CODE =  "overdriveWindowsOnlyWarning";
    public static final MessageKeyConstant OVERDRIVE_WINDOWS_ONLY_WARNING = 
    		new MessageKeyConstant(OVERDRIVE_WINDOWS_ONLY_WARNING_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"(Windows only)");
    
    public static final String OVERDRIVE_HOLD_QUEUE_POSITION_CODE =  "overdriveHoldQueuePosition";
    /**
     * $position and $total are placeholders inside the default text. With 3 and 7 it reads
     * "Position 3 of 7 in holds queue". Keep both tokens spelled the same when rewording.
     */
    public static final MessageKeyConstant OVERDRIVE_HOLD_QUEUE_POSITION = 
    		new MessageKeyConstant(OVERDRIVE_HOLD_QUEUE_POSITION_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Position $position of $total in holds queue");  
    
    public static final String OVERDRIVE_LIBRARY_COPIES_CODE =  "overdriveLibraryCopies";
    /**
     * $copies is the placeholder for the count of copies. With 4 it reads "Library copies: 4".
     */
    public static final MessageKeyConstant OVERDRIVE_LIBRARY_COPIES = 
    		new MessageKeyConstant(OVERDRIVE_LIBRARY_COPIES_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Library copies: $copies");
    
    public static final String OVERDRIVE_PROBLEM_WITH_LIBRARY_CARD_CODE =  "overdriveProblemWithLibraryCard";
    public static final MessageKeyConstant OVERDRIVE_PROBLEM_WITH_LIBRARY_CARD = 
    		new MessageKeyConstant(OVERDRIVE_PROBLEM_WITH_LIBRARY_CARD_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"There's a problem with your library card.  Please see a librarian.");
    
    public static final String REVIEWS_NOT_FOUND_CODE =  "reviewsNotFound";
    public static final MessageKeyConstant REVIEWS_NOT_FOUND = 
    		new MessageKeyConstant(REVIEWS_NOT_FOUND_CODE, 
    				CategoryConstant.SOCIAL, Customizable.C_YES,
    				"No reviews found");
    
    /**
     * The key string follows its own pattern and is not derived from the field name BUY_NOW.
     * Renaming the field leaves the key unchanged, and the reverse is also true.
     */
    public static final String BUY_NOW_BUTTON_CODE =  "buynow_button_text";
    public static final MessageKeyConstant BUY_NOW = 
    		new MessageKeyConstant(BUY_NOW_BUTTON_CODE, 
    				CategoryConstant.GENERAL, Customizable.C_YES,
    				"Buy Now");
    
    // Axis 360 messages
    public static final String AXIS360_ALREADY_CHEKEDOUT_OUT_BY_YOU_CODE =  "axis360AlreadyCheckedOutByYouError";
    /**
     * This message is for the patron's own checkout. AXIS360_ALREADY_CHEKEDOUT_OUT covers a copy
     * checked out by someone else, and each has its own key.
     */
    public static final MessageKeyConstant AXIS360_ALREADY_CHEKEDOUT_OUT_BY_YOU = 
    		new MessageKeyConstant(AXIS360_ALREADY_CHEKEDOUT_OUT_BY_YOU_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"You already have this eBook checked out");
    
    public static final String AXIS360_AVAILABILITY_CODE =  "axis360Availability";
    public static final MessageKeyConstant AXIS360_AVAILABILITY = 
    		new MessageKeyConstant(AXIS360_AVAILABILITY_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"Availability");
    
    public static final String REQUEST_AXIS360_CODE =  "requestAxis360";
    public static final MessageKeyConstant REQUEST_AXIS360 = 
    		new MessageKeyConstant(REQUEST_AXIS360_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"Request Axis 360 Content");
    
    public static final String AXIS360_ALREADY_CHEKEDOUT_OUT_CODE =  "axis360AlreadyCheckedOutError";
    public static final MessageKeyConstant AXIS360_ALREADY_CHEKEDOUT_OUT = 
    		new MessageKeyConstant(AXIS360_ALREADY_CHEKEDOUT_OUT_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"This eBook has already been checked out by someone else. Please try again later or contact your librarian.");
    
    public static final String AXIS360_ALREADY_ON_HOLD_BY_YOU_CODE =  "axis360AlreadyOnHoldByYouError";
    /**
     * The default text covers both an existing hold and an existing checkout, so this one key
     * serves either case.
     */
    public static final MessageKeyConstant AXIS360_ALREADY_ON_HOLD_BY_YOU = 
    		new MessageKeyConstant(AXIS360_ALREADY_ON_HOLD_BY_YOU_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"You have already placed a hold on this eBook, or have checked it out");
    
    public static final String AXIS360_ALWAYS_AVAILABLE_CODE =  "axis360AlwaysAvailable";
    /**
     * The class name is fixed as itemsAvailable and the text has no placeholders, so the markup is
     * used exactly as written.
     */
    public static final MessageKeyConstant AXIS360_ALWAYS_AVAILABLE = 
    		new MessageKeyConstant(AXIS360_ALWAYS_AVAILABLE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"<span class=\"itemsAvailable\">Always available</span>");
    
    public static final String AXIS360_AVAILABLE_CODE =  "axis360Available";
    /**
     * The default text is HTML with four placeholders: $cssClass fills the span's class attribute,
     * and $availableCopies, $totalCopies and $holdCount fill the counts. With 2, 5 and 3 it reads
     * "Available online (2 of 5 copies available; 3 on hold)". When rewording, keep the span tags
     * balanced and the inner quotes escaped, or the Java literal or the markup breaks.
     */
    public static final MessageKeyConstant AXIS360_AVAILABLE = 
    		new MessageKeyConstant(AXIS360_AVAILABLE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES,
    				"<span class=\"$cssClass\">Available</span> online ($availableCopies of $totalCopies copies available; $holdCount on hold)");                          
 
    public static final String AXIS360_CHECKEDOUT_LIMIT_EXCEEDED_CODE =  "axis360CheckoutLimitExceeded";
    public static final MessageKeyConstant AXIS360_CHECKEDOUT_LIMIT_EXCEEDED = 
    		new MessageKeyConstant(AXIS360_CHECKEDOUT_LIMIT_EXCEEDED_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"You have reached the limit of your allowed Axis 360 eBook check outs.");

    public static final String AXIS360_CHECKEDOUT_LOAN_PERIOD_EXCEEDED_CODE =  "axis360CheckoutLoanPeriodExceeded";
    public static final MessageKeyConstant AXIS360_CHECKEDOUT_LOAN_PERIOD_EXCEEDED = 
    		new MessageKeyConstant(AXIS360_CHECKEDOUT_LOAN_PERIOD_EXCEEDED_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Selected loan period exceeds the max possible limit defined by Axis360.");
 
    public static final String AXIS360_CHECKEDOUT_SUCCESSFUL_CODE =  "axis360CheckoutSuccessful";
    public static final MessageKeyConstant AXIS360_CHECKEDOUT_SUCCESSFUL = 
    		new MessageKeyConstant(AXIS360_CHECKEDOUT_SUCCESSFUL_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Your eBook has been checked out.");

    public static final String AXIS360_DOWNLOAD_LATER_OPTION_CODE =  "axis360DownloadLaterOption";
    /**
     * The default text matches OVERDRIVE_DOWNLOAD_LATER_OPTION, but this is a separate key, so
     * each one carries its own text.
     */
    public static final MessageKeyConstant AXIS360_DOWNLOAD_LATER_OPTION = 
    		new MessageKeyConstant(AXIS360_DOWNLOAD_LATER_OPTION_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Download later");

    public static final String AXIS360_DOWNLOAD_LINK_TEXT_CODE =  "axis360DownloadLinkText";
    public static final MessageKeyConstant AXIS360_DOWNLOAD_LINK_TEXT = 
    		new MessageKeyConstant(AXIS360_DOWNLOAD_LINK_TEXT_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"View in reader");
 
    public static final String AXIS360_DOWNLOAD_SUCCESSFUL_CHECKOUT_CODE =  "axis360DownloadSuccessfulCheckout";
    /**
     * This text is longer than AXIS360_CHECKEDOUT_SUCCESSFUL and also points to the reader and the
     * bookshelf. The two keys are separate, so each can be reworded without affecting the other.
     */
    public static final MessageKeyConstant AXIS360_DOWNLOAD_SUCCESSFUL_CHECKOUT = 
    		new MessageKeyConstant(AXIS360_DOWNLOAD_SUCCESSFUL_CHECKOUT_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Your eBook has been checked out. View it in the Axis360 reader or download it to your device from the Axis360 bookshelf.");

    public static final String AXIS360_EBOOK_NOT_FOUND_CODE =  "axis360EbookNotFound";
    public static final MessageKeyConstant AXIS360_EBOOK_NOT_FOUND = 
    		new MessageKeyConstant(AXIS360_EBOOK_NOT_FOUND_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The Axis 360 service could not locate this eBook. Please try again later.");
   
    public static final String AXIS360_FORMAT_SELECTION_LABLE_CODE =  "axis360FormatSelectionLabel";
    /**
     * The text ends with a colon because it serves as a label ahead of the formats it introduces.
     */
    public static final MessageKeyConstant AXIS360_FORMAT_SELECTION_LABLE = 
    		new MessageKeyConstant(AXIS360_FORMAT_SELECTION_LABLE_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Supported download formats (may vary by device):");

    public static final String AXIS360_GET_DOWNLOAD_FORMATS_ERROR_CODE =  "axis360GetDownloadFormatsError";
    public static final MessageKeyConstant AXIS360_GET_DOWNLOAD_FORMATS_ERROR = 
    		new MessageKeyConstant(AXIS360_GET_DOWNLOAD_FORMATS_ERROR_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The Axis 360 service cannot currently provide the download formats for this ebook. Please try again later.");

    public static final String AXIS360_GET_DOWNLOAD_LINKS_ERROR_CODE =  "axis360GetDownloadLinkError ";
    public static final MessageKeyConstant AXIS360_GET_DOWNLOAD_LINKS_ERROR = 
    		new MessageKeyConstant(AXIS360_GET_DOWNLOAD_LINKS_ERROR_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"The Axis 360 eBook service cannot provide a download link at this time. Please try again later.");
    
    public static final String AXIS360_HOLD_LIMIT_EXCEEDED_CODE =  "axis360HoldLimitExceeded";
    public static final MessageKeyConstant AXIS360_HOLD_LIMIT_EXCEEDED = 
    		new MessageKeyConstant(AXIS360_HOLD_LIMIT_EXCEEDED_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"You have reached the limit of your allowed Axis 360 Book holds.");

    public static final String AXIS360_LIBRARY_COPIES_CODE =  "axis360LibraryCopies";
    /**
     * The text and the $copies placeholder match OVERDRIVE_LIBRARY_COPIES under a separate key.
     * With 4 it reads "Library copies: 4".
     */
    public static final MessageKeyConstant AXIS360_LIBRARY_COPIES = 
    		new MessageKeyConstant(AXIS360_LIBRARY_COPIES_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Library copies: $copies");
    
    public static final String AXIS360_LOGO_ALT_TEXT_CODE =  "axis360LogoAltText";
    public static final MessageKeyConstant AXIS360_LOGO_ALT_TEXT = 
    		new MessageKeyConstant(AXIS360_LOGO_ALT_TEXT_CODE, 
    				CategoryConstant.EBOOKS, Customizable.C_YES, 
    				"Axis360");
 

}
