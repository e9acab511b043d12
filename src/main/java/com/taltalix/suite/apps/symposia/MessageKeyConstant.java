/*
 * Defines the fixed catalogue of interface message keys for the symposia application. Each entry
 * pairs a public string code with a MessageKeyConstant built from that code, a category and a
 * default display text. Every instance goes through one private constructor, which adds
 * ApplicationConstant.SYMPOSIA and Customizable.C_NO before passing everything to
 * AbstractMessageKeyConstant, so those two values are identical for every key declared here. The
 * instances are created once, in declaration order, when the class is initialized, and are then
 * held in final static fields. Callers can name a message by its string code or by the instance.
 * The code strings are all distinct, while several default texts repeat under different codes.
 */
package com.taltalix.suite.apps.symposia;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Declares no methods of its own, so whatever a key can do comes from AbstractMessageKeyConstant.
 * This class adds only the symposia-specific list of codes, categories and default texts. The
 * no-argument constructor is the only public way to create an instance, so outside code cannot
 * mint keys with its own code or text.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	
	/**
	 * Constants
	 */
	private static final ApplicationConstant app = ApplicationConstant.SYMPOSIA;
	
    //Other Common Labels
    public static final String BACKTOHOME_CODE = "homeLink";
    /**
     * The static field app is declared above every key because static initializers run in textual
     * order. Each constructor call below reads app, so if app were moved beneath a key, that key
     * would be built while app was still null. This key pairs the code "homeLink" with the default
     * text "Home" under CUSTOMBROWSE.
     */
    public static final MessageKeyConstant BACKTOHOME = new MessageKeyConstant(BACKTOHOME_CODE, CategoryConstant.CUSTOMBROWSE,
            "Home");
    
    /**
     * Each *_CODE string is a compile-time constant because it is a static final String set from a
     * literal. The Java compiler copies its value into every class that references it, so changing
     * a literal here only reaches other classes after they are recompiled. Reading such a constant
     * does not trigger initialization of this class, unlike reading any MessageKeyConstant field.
     */
    public static final String SLIDESHOW_PAGE_CODE = "slideshowpage";
    public static final MessageKeyConstant SLIDESHOW_PAGE = new MessageKeyConstant(SLIDESHOW_PAGE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Slideshows");
    
    public static final String HELPLINK_CODE = "helpLink";
    /**
     * The codes mix camelCase ("helpLink", "homeLink") with all-lowercase ("slideshowpage",
     * "login"). String codes are compared as exact Java strings, so any lookup by string must keep
     * the capitalization written here.
     */
    public static final MessageKeyConstant HELPLINK = new MessageKeyConstant(HELPLINK_CODE, CategoryConstant.CUSTOMBROWSE,
            "Help");
    
    public static final String LOGIN_CODE = "login";
    public static final MessageKeyConstant LOGIN = new MessageKeyConstant(LOGIN_CODE, CategoryConstant.CUSTOMBROWSE,
            "Sign in");
    
    public static final String LOGOFF_CODE = "logoff";
    public static final MessageKeyConstant LOGOFF = new MessageKeyConstant(LOGOFF_CODE, CategoryConstant.CUSTOMBROWSE,
            "Sign Out");
    
    public static final String SUBMIT_CODE = "submit";
    /**
     * The code "submit" carries the default text "Add item", not "Submit". The words shown for a
     * key come from the default value passed in, so the field name and code say nothing reliable
     * about the visible label.
     */
    public static final MessageKeyConstant SUBMIT = new MessageKeyConstant(SUBMIT_CODE, CategoryConstant.CUSTOMBROWSE,
            "Add item");
    
    public static final String SEARCH_CODE = "search";
    /**
     * SEARCH is the first of nine keys filed under CategoryConstant.GENERAL rather than
     * CUSTOMBROWSE. The others are SEARCHIN, ENTER_SEARCH_TERM, DISPLAYING, VIEWINGRESULTS, OF,
     * YOU_SEARCHED, IDENTIFIER and RIGHTS. Every other key in the class uses CUSTOMBROWSE.
     */
    public static final MessageKeyConstant SEARCH = new MessageKeyConstant(SEARCH_CODE, CategoryConstant.GENERAL,
            "Search");
    
    public static final String SEARCHIN_CODE = "searchIn";
    /**
     * The code "searchIn" has an upper-case I, so "searchin" would not match it in any exact
     * string comparison. The default "Search in" has no trailing space or colon.
     */
    public static final MessageKeyConstant SEARCHIN = new MessageKeyConstant(SEARCHIN_CODE, CategoryConstant.GENERAL,
            "Search in");
    
    public static final String ENTER_SEARCH_TERM_CODE = "entersearchterm";
    /**
     * Unlike most labels here, this default is a full sentence ending in a period. It sits under
     * GENERAL together with the other search keys.
     */
    public static final MessageKeyConstant ENTER_SEARCH_TERM = new MessageKeyConstant(ENTER_SEARCH_TERM_CODE, CategoryConstant.GENERAL,
            "Please enter a search term.");
      
    public static final String VIEW_CODE = "view";
    public static final MessageKeyConstant VIEW = new MessageKeyConstant(VIEW_CODE, CategoryConstant.CUSTOMBROWSE,
            "View");
    
    public static final String GRIDVIEW_CODE = "gridview";
    /**
     * GRIDVIEW and LISTVIEW use lower-case defaults ("grid", "list"), unlike the capitalized VIEW
     * above them. Their codes are separate, so the texts of the three keys can change
     * independently.
     */
    public static final MessageKeyConstant GRIDVIEW = new MessageKeyConstant(GRIDVIEW_CODE, CategoryConstant.CUSTOMBROWSE,
            "grid");
    
    public static final String LISTVIEW_CODE = "listview";
    public static final MessageKeyConstant LISTVIEW = new MessageKeyConstant(LISTVIEW_CODE, CategoryConstant.CUSTOMBROWSE,
            "list");
    
    public static final String DISPLAYING_CODE = "displaying";
    /**
     * DISPLAYING, VIEWINGRESULTS and OF hold short fragments with no leading or trailing spaces.
     * Any text built by joining them has to supply its own separators.
     */
    public static final MessageKeyConstant DISPLAYING = new MessageKeyConstant(DISPLAYING_CODE, CategoryConstant.GENERAL,
            "Displaying");
   
    public static final String VIEWINGRESULTS_CODE = "viewingResults";
    public static final MessageKeyConstant VIEWINGRESULTS = new MessageKeyConstant(VIEWINGRESULTS_CODE, CategoryConstant.GENERAL,
            "Viewing results for");
    
    public static final String OF_CODE = "of";
    public static final MessageKeyConstant OF = new MessageKeyConstant(OF_CODE, CategoryConstant.GENERAL,
            "of");
    
    public static final String YOU_SEARCHED_CODE = "yousearched";
    /**
     * YOU_SEARCHED and SEARCH_TERM_LABEL share the default "You searched:" but use different codes
     * ("yousearched" and "searchtermlabel") and different categories (GENERAL and CUSTOMBROWSE).
     * Editing one default leaves the other unchanged.
     */
    public static final MessageKeyConstant YOU_SEARCHED = new MessageKeyConstant(YOU_SEARCHED_CODE, CategoryConstant.GENERAL,
            "You searched:");
    
    public static final String REPOSITORYMAP_CODE = "repositorymap";
    public static final MessageKeyConstant REPOSITORYMAP = new MessageKeyConstant(REPOSITORYMAP_CODE, CategoryConstant.CUSTOMBROWSE,
            "Repository Map");
    
    public static final String PAGE_CODE = "page";
    /**
     * PAGE ("page") and RESULTPAGE ("resultpage") both default to "Page". They remain two separate
     * keys.
     */
    public static final MessageKeyConstant PAGE = new MessageKeyConstant(PAGE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Page");
    
    public static final String PREVIOUS_CODE = "previous";
    public static final MessageKeyConstant PREVIOUS = new MessageKeyConstant(PREVIOUS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Previous");
    
    public static final String NEXT_CODE = "next";
    public static final MessageKeyConstant NEXT = new MessageKeyConstant(NEXT_CODE, CategoryConstant.CUSTOMBROWSE,
            "Next");
    
    public static final String PREVIOUS_COLLECTION_ITEM_CODE = "previouscollectionitem";
    /**
     * The previous/next labels for collection items and for search results use four distinct
     * codes. All four default to lower-case "previous" or "next", while the general PREVIOUS and
     * NEXT keys above are capitalized.
     */
    public static final MessageKeyConstant PREVIOUS_COLLECTION_ITEM = new MessageKeyConstant(PREVIOUS_COLLECTION_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "previous");
    
    public static final String NEXT_COLLECTION_ITEM_CODE = "nextcollectionitem";
    public static final MessageKeyConstant NEXT_COLLECTION_ITEM = new MessageKeyConstant(NEXT_COLLECTION_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "next");
      
    public static final String PREVIOUS_SEARCH_RESULT_CODE = "previoussearchresult";
    public static final MessageKeyConstant PREVIOUS_SEARCH_RESULT = new MessageKeyConstant(PREVIOUS_SEARCH_RESULT_CODE, CategoryConstant.CUSTOMBROWSE,
            "previous");
    
    public static final String NEXT_SEARCH_RESULT_CODE = "nextsearchresult";
    public static final MessageKeyConstant NEXT_SEARCH_RESULT = new MessageKeyConstant(NEXT_SEARCH_RESULT_CODE, CategoryConstant.CUSTOMBROWSE,
            "next");
    
    public static final String SEARCH_TERM_LABEL_CODE = "searchtermlabel";
    public static final MessageKeyConstant SEARCH_TERM_LABEL = new MessageKeyConstant(SEARCH_TERM_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "You searched:");
    
    public static final String RESULTNOTFOUND_CODE = "resultnotfound";
    /**
     * The default reads "Results not found" under the code "resultnotfound". The code is singular
     * while the text is plural, so look the key up by the code exactly as written.
     */
    public static final MessageKeyConstant RESULTNOTFOUND = new MessageKeyConstant(RESULTNOTFOUND_CODE, CategoryConstant.CUSTOMBROWSE,
            "Results not found");
    
    public static final String VIEWIMAGESOURCE_CODE = "viewimagesource";
    public static final MessageKeyConstant VIEWIMAGESOURCE = new MessageKeyConstant(VIEWIMAGESOURCE_CODE, CategoryConstant.CUSTOMBROWSE,
            "View image source");
    
    public static final String BACKTORECORD_CODE = "backtorecord";
    public static final MessageKeyConstant BACKTORECORD = new MessageKeyConstant(BACKTORECORD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Back to record");
    
    public static final String NOWVIEWING_CODE = "nowviewing";
    public static final MessageKeyConstant NOWVIEWING = new MessageKeyConstant(NOWVIEWING_CODE, CategoryConstant.CUSTOMBROWSE,
            "Now viewing:");
    
    public static final String NOWPLAYING_CODE = "nowPlaying";
    /**
     * The code "nowPlaying" is camelCase, while the matching "nowviewing" above is all lower-case.
     * Each must be matched exactly as spelled.
     */
    public static final MessageKeyConstant NOWPLAYING = new MessageKeyConstant(NOWPLAYING_CODE, CategoryConstant.CUSTOMBROWSE,
            "Now playing:");
    
    public static final String SEEALLATTACHEDITEMS_CODE = "seeAllAttachedItems";
    public static final MessageKeyConstant SEEALLATTACHEDITEMS = new MessageKeyConstant(SEEALLATTACHEDITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "See all attached items");
    
    public static final String ATTACHEDITEMSCOUNTER_CODE = "attachedItemsCounter";
    /**
     * The default holds the literal tokens $cnt and $cntTotal inside "$cnt of $cntTotal items".
     * This class does no substitution, so renaming either token in the text changes what any
     * replacing code must look for. Note that $cnt is a prefix of $cntTotal.
     */
    public static final MessageKeyConstant ATTACHEDITEMSCOUNTER = new MessageKeyConstant(ATTACHEDITEMSCOUNTER_CODE, CategoryConstant.CUSTOMBROWSE,
            "$cnt of $cntTotal items");
    
    
    public static final String EDITRECORD_CODE = "editrecord";
    public static final MessageKeyConstant EDITRECORD = new MessageKeyConstant(EDITRECORD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Edit item");
    
    public static final String HANDLELINK_CODE = "handlelink";
    /**
     * The default ends with a trailing space ("Link to this page using "). Whatever follows it is
     * therefore separated by one space without needing another.
     */
    public static final MessageKeyConstant HANDLELINK = new MessageKeyConstant(HANDLELINK_CODE, CategoryConstant.CUSTOMBROWSE,
            "Link to this page using ");
    
    public static final String NORECORD_CODE = "norecord";
    /**
     * NORECORD and, further down, DIGITAL_RECORD_NOT_EXIST and ITEM_PROTECTED are separate keys
     * with their own codes and wording. Choosing between them is left to the code that uses this
     * class.
     */
    public static final MessageKeyConstant NORECORD = new MessageKeyConstant(NORECORD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Record cannot be accessed");
    
    public static final String SEARCHED_CODE = "searched";
    public static final MessageKeyConstant SEARCHED = new MessageKeyConstant(SEARCHED_CODE, CategoryConstant.CUSTOMBROWSE,
            "Searched");
    
    public static final String DISPLAY_CODE = "display";
    public static final MessageKeyConstant DISPLAY = new MessageKeyConstant(DISPLAY_CODE, CategoryConstant.CUSTOMBROWSE,
            "Display");
    
    public static final String RESULTSFOUND_CODE = "resultsfound";
    public static final MessageKeyConstant RESULTSFOUND = new MessageKeyConstant(RESULTSFOUND_CODE, CategoryConstant.CUSTOMBROWSE,
            "results found.");
    
    public static final String ALL_CODE = "all";
    public static final MessageKeyConstant ALL = new MessageKeyConstant(ALL_CODE, CategoryConstant.CUSTOMBROWSE,
            "All");
    
    public static final String IMAGE_CODE = "image";
    /**
     * IMAGE, VIDEO and AUDIO carry capitalized defaults. The *LABEL keys that follow carry
     * lower-case singular and plural forms under different codes, such as "image" and
     * "imageLabel".
     */
    public static final MessageKeyConstant IMAGE = new MessageKeyConstant(IMAGE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Image");
    
    public static final String VIDEO_CODE = "video";
    public static final MessageKeyConstant VIDEO = new MessageKeyConstant(VIDEO_CODE, CategoryConstant.CUSTOMBROWSE,
            "Video");
    
    public static final String AUDIO_CODE = "audio";
    public static final MessageKeyConstant AUDIO = new MessageKeyConstant(AUDIO_CODE, CategoryConstant.CUSTOMBROWSE,
            "Audio");
    
    public static final String THIS_COLLECTION_CODE = "thiscollection";
    /**
     * THIS_COLLECTION, THIS_COMMUNITY and EVERYTHING share the CUSTOMBROWSE category. EVERYTHING
     * uses the code "everything" but the default text "All Digital Items".
     */
    public static final MessageKeyConstant THIS_COLLECTION = new MessageKeyConstant(THIS_COLLECTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "This Collection");
    
    public static final String AUDIOLABEL_CODE = "audioLabel";
    public static final MessageKeyConstant AUDIOLABEL = new MessageKeyConstant(AUDIOLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "audio");
    
    public static final String AUDIOLABEL_PLURAL_CODE = "audiopluralLabel";
    /**
     * The code string is held in AUDIOLABEL_PLURAL_CODE while the instance is named
     * AUDIOPLURALLABEL. The VIDEO and DOC pairs follow the same split naming, but the IMAGE and
     * OTHER pairs do not, so refer to each field by its exact name.
     */
    public static final MessageKeyConstant AUDIOPLURALLABEL = new MessageKeyConstant(AUDIOLABEL_PLURAL_CODE, CategoryConstant.CUSTOMBROWSE,
            "audios");
    
    public static final String VIDEOLABEL_CODE = "videoLabel";
    public static final MessageKeyConstant VIDEOLABEL = new MessageKeyConstant(VIDEOLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "video");
    
    public static final String VIDEOLABEL_PLURAL_CODE = "videopluralLabel";
    public static final MessageKeyConstant VIDEOPLURALLABEL = new MessageKeyConstant(VIDEOLABEL_PLURAL_CODE, CategoryConstant.CUSTOMBROWSE,
            "videos");
    
    public static final String DOCLABEL_CODE = "docLabel";
    public static final MessageKeyConstant DOCLABEL = new MessageKeyConstant(DOCLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "document");
    
    public static final String DOCLABEL_PLURAL_CODE = "docpluralLabel";
    public static final MessageKeyConstant DOCPLURALLABEL = new MessageKeyConstant(DOCLABEL_PLURAL_CODE, CategoryConstant.CUSTOMBROWSE,
            "documents");
    
    public static final String IMAGELABEL_CODE = "imageLabel";
    public static final MessageKeyConstant IMAGELABEL = new MessageKeyConstant(IMAGELABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "image");
    
    public static final String IMAGEPLURALLABEL_CODE = "imagepluralLabel";
    public static final MessageKeyConstant IMAGEPLURALLABEL = new MessageKeyConstant(IMAGEPLURALLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "images");
    
    public static final String OTHERLABEL_CODE = "otherLabel";
    /**
     * OTHERLABEL and OTHERPLURALLABEL are the singular and plural pair for files outside the
     * image, video, audio and document kinds. Their defaults are "file (unrecognized format)" and
     * "files (unrecognized format)".
     */
    public static final MessageKeyConstant OTHERLABEL = new MessageKeyConstant(OTHERLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "file (unrecognized format)");
    
    public static final String OTHERPLURALLABEL_CODE = "otherpluralLabel";
    public static final MessageKeyConstant OTHERPLURALLABEL = new MessageKeyConstant(OTHERPLURALLABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "files (unrecognized format)");
    
    public static final String ATTACHEDITEMS_CODE = "attacheditems";
    public static final MessageKeyConstant ATTACHEDITEMS = new MessageKeyConstant(ATTACHEDITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Attached item(s):");
    
    public static final String COLLECTION_LABEL_CODE = "collectionlabel";
    public static final MessageKeyConstant COLLECTION_LABEL = new MessageKeyConstant(COLLECTION_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "This item belongs to:");
    
    public static final String THIS_COMMUNITY_CODE = "thiscommunity";
    public static final MessageKeyConstant THIS_COMMUNITY = new MessageKeyConstant(THIS_COMMUNITY_CODE, CategoryConstant.CUSTOMBROWSE,
            "This Community");
    
    public static final String EVERYTHING_CODE = "everything";
    public static final MessageKeyConstant EVERYTHING = new MessageKeyConstant(EVERYTHING_CODE, CategoryConstant.CUSTOMBROWSE,
            "All Digital Items");
    
    public static final String RESULTPAGE_CODE = "resultpage";
    public static final MessageKeyConstant RESULTPAGE = new MessageKeyConstant(RESULTPAGE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Page");
    
    public static final String SORTEDBY_CODE = "sortedby";
    public static final MessageKeyConstant SORTED_BY = new MessageKeyConstant(SORTEDBY_CODE, CategoryConstant.CUSTOMBROWSE,
            "Sorted by");
    
    public static final String SORT_TITLE_ASC_CODE = "sort_title_ascend";
    /**
     * The sort keys are the only codes that use underscores ("sort_title_ascend" and the rest).
     * Their defaults are lower-case and carry the direction in parentheses, for example "title
     * (ascending)".
     */
    public static final MessageKeyConstant TITLE_ASCEND = new MessageKeyConstant(SORT_TITLE_ASC_CODE, CategoryConstant.CUSTOMBROWSE,
            "title (ascending)");
    
    public static final String SORT_TITLE_DESC_CODE = "sort_title_descend";
    public static final MessageKeyConstant TITLE_DESCEND = new MessageKeyConstant(SORT_TITLE_DESC_CODE, CategoryConstant.CUSTOMBROWSE,
            "title (descending)");
    
    public static final String SORT_DATE_ASC_CODE = "sort_date_ascend";
    public static final MessageKeyConstant DATE_ASCEND = new MessageKeyConstant(SORT_DATE_ASC_CODE, CategoryConstant.CUSTOMBROWSE,
            "date (ascending)");
    
    public static final String SORT_DATE_DESC_CODE = "sort_date_descend";
    public static final MessageKeyConstant DATE_DESCEND = new MessageKeyConstant(SORT_DATE_DESC_CODE, CategoryConstant.CUSTOMBROWSE,
            "date (descending)");
    
    public static final String SORT_RELEVANCY_CODE = "sort_relevance";
    public static final MessageKeyConstant RELEVANCY = new MessageKeyConstant(SORT_RELEVANCY_CODE, CategoryConstant.CUSTOMBROWSE,
            "relevance");
    
    public static final String WELCOME_CODE = "welcome";
    public static final MessageKeyConstant WELCOME = new MessageKeyConstant(WELCOME_CODE, CategoryConstant.CUSTOMBROWSE,
            "Welcome");
    
    public static final String SUBMIT_PASSWORD = "submitpassword";
    /**
     * SUBMIT_PASSWORD holds the code itself even though its name lacks the _CODE suffix, and
     * ENTER_PASSWORD below follows the same pattern. SUBMITPASSWORD, SUBMIT_TO_SLIDESHOW_BTN and
     * SUBMIT_RESTRICTED_COLLECTION_LOGIN all default to "Submit" under three distinct codes.
     */
    public static final MessageKeyConstant SUBMITPASSWORD = new MessageKeyConstant(SUBMIT_PASSWORD, CategoryConstant.CUSTOMBROWSE,
            "Submit");
    
    
    public static final String ENTER_PASSWORD = "enterpassword";
    public static final MessageKeyConstant ENTERPASSWORD = new MessageKeyConstant(ENTER_PASSWORD, CategoryConstant.CUSTOMBROWSE,
            "Please enter the password for this digital object");
    
    public static final String PASSWORDPROTECTED_CODE = "passwordprotected";
    /**
     * The default is a complete sentence stating that a password-protected item cannot be added to
     * any slideshow. It stays a separate key from ENTERPASSWORD and INVALID_PASSWORD.
     */
    public static final MessageKeyConstant PASSWORDPROTECTED = new MessageKeyConstant(PASSWORDPROTECTED_CODE, CategoryConstant.CUSTOMBROWSE,
            "This item is password protected and cannot be added to any slideshow.");
   
    public static final String PASSWORD_INPUT_LABEL_CODE = "passwordinputlabel";
    public static final MessageKeyConstant PASSWORD_INPUT_LABEL = new MessageKeyConstant(PASSWORD_INPUT_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Password:");

    public static final String USERNAME_INPUT_LABEL_CODE = "usernameinputlabel";
    public static final MessageKeyConstant USERNAME_INPUT_LABEL = new MessageKeyConstant(USERNAME_INPUT_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Username:");

    //Other Common Labels
    public static final String LOGINAS_CODE = "loggedinas";
    /**
     * The field is named LOGINAS but its code is "loggedinas". Lookups by string must use the code
     * value, not the field name.
     */
    public static final MessageKeyConstant LOGINAS = new MessageKeyConstant(LOGINAS_CODE, CategoryConstant.CUSTOMBROWSE,
            "You are signed in as");
    
    public static final String MEMBERINBOXLINK_CODE = "memberinboxlink";
    public static final MessageKeyConstant MEMBERINBOXLINK = new MessageKeyConstant(MEMBERINBOXLINK_CODE, CategoryConstant.CUSTOMBROWSE,
            "Inbox");
    
    public static final String POWEREDBY_CODE = "poweredby";
    public static final MessageKeyConstant POWEREDBY = new MessageKeyConstant(POWEREDBY_CODE, CategoryConstant.CUSTOMBROWSE,
            "Powered by");
    
    public static final String IDENTIFIER_CODE = "identifier";
    public static final MessageKeyConstant IDENTIFIER = new MessageKeyConstant(IDENTIFIER_CODE, CategoryConstant.GENERAL,
            "Identifier");
    
    public static final String RIGHTS_CODE = "rights";
    /**
     * IDENTIFIER and RIGHTS are the last two keys filed under CategoryConstant.GENERAL. Every key
     * declared after this point uses CUSTOMBROWSE.
     */
    public static final MessageKeyConstant RIGHTS = new MessageKeyConstant(RIGHTS_CODE, CategoryConstant.GENERAL,
            "Rights");
    
    public static final String ALL_SLIDESHOWS_CODE = "allslideshows";
    /**
     * ALL_SLIDESHOWS ("allslideshows") and SLIDESHOW_PAGE ("slideshowpage") both default to
     * "Slideshows". They stay separate keys with separate codes.
     */
    public static final MessageKeyConstant ALL_SLIDESHOWS = new MessageKeyConstant(ALL_SLIDESHOWS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Slideshows");
    
    public static final String UNSAVED_CHANGES_CODE = "unsavedchanges";
    /**
     * This default is one of the longest in the class and is a full two-sentence warning. It is
     * still stored as a single value under one code.
     */
    public static final MessageKeyConstant UNSAVED_CHANGES = new MessageKeyConstant(UNSAVED_CHANGES_CODE, CategoryConstant.CUSTOMBROWSE,
            "You have unsaved changes on this page. If you navigate away without saving, your changes will be lost.");
    
    public static final String CREATE_NEW_SLIDESHOW_CODE = "createnewslideshow";
    public static final MessageKeyConstant CREATE_NEW_SLIDESHOW = new MessageKeyConstant(CREATE_NEW_SLIDESHOW_CODE, CategoryConstant.CUSTOMBROWSE,
            "Create new");
    
    public static final String CREATE_NEW_SLIDESHOW_HEADER_CODE = "createnewslideshowheader";
    public static final MessageKeyConstant CREATE_NEW_SLIDESHOW_HEADER = new MessageKeyConstant(CREATE_NEW_SLIDESHOW_HEADER_CODE, CategoryConstant.CUSTOMBROWSE,
            "Create a new slideshow");
    
    public static final String ENTER_SLIDESHOW_NAME_CODE = "enterslideshowname";
    public static final MessageKeyConstant ENTER_SLIDESHOW_NAME = new MessageKeyConstant(ENTER_SLIDESHOW_NAME_CODE, CategoryConstant.CUSTOMBROWSE,
            "Please enter a name.");
    
    public static final String ADD_TO_SLIDESHOW_CODE = "addtoslideshow";
    public static final MessageKeyConstant ADD_TO_SLIDESHOW = new MessageKeyConstant(ADD_TO_SLIDESHOW_CODE, CategoryConstant.CUSTOMBROWSE,
            "Add to slideshow");
    
    public static final String CLOSE_CODE = "close";
    public static final MessageKeyConstant CLOSE = new MessageKeyConstant(CLOSE_CODE, CategoryConstant.CUSTOMBROWSE,
            "close");
    
    public static final String NUMBER_OF_ITEMS_CODE = "numberofitems";
    public static final MessageKeyConstant NUMBER_OF_ITEMS = new MessageKeyConstant(NUMBER_OF_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "items");
    
    public static final String NUMBER_OF_INVISABLE_ITEMS_CODE = "numberofinvisableitems";
    /**
     * The code "numberofinvisableitems" is spelled exactly as written here, and the field names
     * match it. A lookup by string must reproduce that spelling letter for letter, or it reaches a
     * different key. The default text is "restricted items".
     */
    public static final MessageKeyConstant NUMBER_OF_INVISABLE_ITEMS = new MessageKeyConstant(NUMBER_OF_INVISABLE_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "restricted items");
    
    public static final String CREATED_DATE_CODE = "createddate";
    public static final MessageKeyConstant CREATED_DATE = new MessageKeyConstant(CREATED_DATE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Created");
    
    public static final String LAST_MODIFIED_DATE_CODE = "lastmodifieddate";
    public static final MessageKeyConstant LAST_MODIFIED_DATE = new MessageKeyConstant(LAST_MODIFIED_DATE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Last modified");
    
    public static final String LOADING_CODE = "loading";
    public static final MessageKeyConstant LOADING = new MessageKeyConstant(LOADING_CODE, CategoryConstant.CUSTOMBROWSE,
            "Loading...");
    
    public static final String VIEW_SLIDESHOW_ACTION_CODE = "viewslideshowaction";
    public static final MessageKeyConstant VIEW_SLIDESHOW_ACTION = new MessageKeyConstant(VIEW_SLIDESHOW_ACTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "View slideshow");
    
    public static final String EMBED_SLIDESHOW_ACTION_CODE = "embedslideshowaction";
    public static final MessageKeyConstant EMBED_SLIDESHOW_ACTION = new MessageKeyConstant(EMBED_SLIDESHOW_ACTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "Embed");
    
    public static final String EMBED_SLIDESHOW_INSTRUCTION_CODE = "embedslideshowinstruction";
    public static final MessageKeyConstant EMBED_SLIDESHOW_INSTRUCTION = new MessageKeyConstant(EMBED_SLIDESHOW_INSTRUCTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "To embed the slideshow copy and paste the following code into your markup:");
    
    public static final String EDIT_SLIDESHOW_ACTION_CODE = "editslideshowaction";
    public static final MessageKeyConstant EDIT_SLIDESHOW_ACTION = new MessageKeyConstant(EDIT_SLIDESHOW_ACTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "Edit items");
    
    public static final String DELETE_SLIDESHOW_ACTION_CODE = "deleteslideshowaction";
    public static final MessageKeyConstant DELETE_SLIDESHOW_ACTION = new MessageKeyConstant(DELETE_SLIDESHOW_ACTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "Delete slideshow");
    
    public static final String DELETE_SLIDESHOW_CONFIRM_CODE = "deleteslideshowconfirm";
    /**
     * The default embeds the literal token $title ("Are you sure you want to delete the $title
     * slideshow?"). No substitution happens here, so any code filling in the title must look for
     * that exact token.
     */
    public static final MessageKeyConstant DELETE_SLIDESHOW_CONFIRM = new MessageKeyConstant(DELETE_SLIDESHOW_CONFIRM_CODE, CategoryConstant.CUSTOMBROWSE,
            "Are you sure you want to delete the $title slideshow?");
    
    public static final String EDIT_SLIDESHOW_CODE = "editslideshow";
    public static final MessageKeyConstant EDIT_SLIDESHOW = new MessageKeyConstant(EDIT_SLIDESHOW_CODE, CategoryConstant.CUSTOMBROWSE,
            "Edit slideshow");
    
    public static final String SAVE_CHANGES_CODE = "savechanges";
    public static final MessageKeyConstant SAVE_CHANGES = new MessageKeyConstant(SAVE_CHANGES_CODE, CategoryConstant.CUSTOMBROWSE,
            "Save changes");
    
    public static final String DISCARD_CHANGES_CODE = "discardchanges";
    public static final MessageKeyConstant DISCARD_CHANGES = new MessageKeyConstant(DISCARD_CHANGES_CODE, CategoryConstant.CUSTOMBROWSE,
            "Discard changes");
    
    public static final String SLIDESHOW_NAME_CODE = "slideshowname";
    /**
     * SLIDESHOW_NAME and FILE_NAME_LABEL both default to "Name:" under different codes
     * ("slideshowname", "filenamelabel").
     */
    public static final MessageKeyConstant SLIDESHOW_NAME = new MessageKeyConstant(SLIDESHOW_NAME_CODE, CategoryConstant.CUSTOMBROWSE,
            "Name:");
    
    public static final String SLIDESHOW_DESCRIPTION_CODE = "slideshowdescription";
    public static final MessageKeyConstant SLIDESHOW_DESCRIPTION = new MessageKeyConstant(SLIDESHOW_DESCRIPTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "Description:");
    
    
    public static final String SLIDESHOW_ITEMS_CODE = "slideshowitems";
    public static final MessageKeyConstant SLIDESHOW_ITEMS = new MessageKeyConstant(SLIDESHOW_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Slideshow items");
    
    public static final String SLIDESHOW_COLLECTION_LABEL_CODE = "slideshowcollectionlabel";
    /**
     * Both slideshow labels end with a trailing space ("Collection: " and "Digital Item: "). Text
     * placed after them is spaced by the value itself.
     */
    public static final MessageKeyConstant SLIDESHOW_COLLECTION_LABEL = new MessageKeyConstant(SLIDESHOW_COLLECTION_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Collection: ");
    
    public static final String SLIDESHOW_DIGITALITEM_LABEL_CODE = "slideshowdigitalitemlabel";
    public static final MessageKeyConstant SLIDESHOW_DIGITALITEM_LABEL = new MessageKeyConstant(SLIDESHOW_DIGITALITEM_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Digital Item: ");
    
    public static final String REMOVE_ITEM_CODE = "removeitem";
    public static final MessageKeyConstant REMOVE_ITEM = new MessageKeyConstant(REMOVE_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "Remove");
    
    public static final String RESTORE_ITEM_CODE = "restoreitem";
    public static final MessageKeyConstant RESTORE_ITEM = new MessageKeyConstant(RESTORE_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "Restore");
    
    public static final String MOVE_UP_ITEM_CODE = "moveupitem";
    public static final MessageKeyConstant MOVE_UP_ITEM = new MessageKeyConstant(MOVE_UP_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "Move up");
    
    public static final String MOVE_DOWN_ITEM_CODE = "movedownitem";
    public static final MessageKeyConstant MOVE_DOWN_ITEM = new MessageKeyConstant(MOVE_DOWN_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "Move down");
    
    public static final String REMOVE_ALL_ITEMS_CODE = "removeallitems";
    public static final MessageKeyConstant REMOVE_ALL_ITEMS = new MessageKeyConstant(REMOVE_ALL_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Remove all items");
    
    public static final String RESTORE_ALL_ITEMS_CODE = "restoreallitems";
    public static final MessageKeyConstant RESTORE_ALL_ITEMS = new MessageKeyConstant(RESTORE_ALL_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Restore all items");

    public static final String ADDTOSLIDESHOWSUCCEED_CODE = "addtoslideshowsucceed";
    public static final MessageKeyConstant ADDTOSLIDESHOWSUCCEED = new MessageKeyConstant(ADDTOSLIDESHOWSUCCEED_CODE, CategoryConstant.CUSTOMBROWSE,
            "Your item(s) have been successfully added.");
    
    public static final String SLIDESHOWADDED_CODE = "slideshowaddedsuccessfully";
    /**
     * The codes for these three confirmations do not follow one pattern:
     * "slideshowaddedsuccessfully", "slideshowdeleted" and "slideshowupdatedsuccessfully". The
     * field names SLIDESHOWDELETEDED and SLIDESHOWUPDATEDED must also be used exactly as declared.
     */
    public static final MessageKeyConstant SLIDESHOWADDED = new MessageKeyConstant(SLIDESHOWADDED_CODE, CategoryConstant.CUSTOMBROWSE,
            "The slide show is added successfully");
    
    public static final String SLIDESHOWDELETEDED_CODE = "slideshowdeleted";
    public static final MessageKeyConstant SLIDESHOWDELETEDED = new MessageKeyConstant(SLIDESHOWDELETEDED_CODE, CategoryConstant.CUSTOMBROWSE,
            "The slide show is deleted successfully");
    
    public static final String SLIDESHOWUPDATEDED_CODE = "slideshowupdatedsuccessfully";
    public static final MessageKeyConstant SLIDESHOWUPDATEDED = new MessageKeyConstant(SLIDESHOWUPDATEDED_CODE, CategoryConstant.CUSTOMBROWSE,
            "The slide show is updated successfully");
    
    public static final String SLIDESHOW_NOT_EXIST_CODE = "slideshownotexist";
    public static final MessageKeyConstant SLIDESHOW_NOT_EXIST = new MessageKeyConstant(SLIDESHOW_NOT_EXIST_CODE, CategoryConstant.CUSTOMBROWSE,
            "The slideshow does not exist anymore.");
    
    public static final String FILE_NOT_EXIST_CODE = "filenotexist";
    public static final MessageKeyConstant FILE_NOT_EXIST = new MessageKeyConstant(FILE_NOT_EXIST_CODE, CategoryConstant.CUSTOMBROWSE,
            "The file does not exist anymore.");
    
    public static final String FILE_ALREADY_IN_SLIDE_CODE = "filealreadyinslideshow";
    /**
     * FILE_ALREADY_IN_SLIDE uses the code "filealreadyinslideshow" and SLIDE_ALREADY_EXIST uses
     * "slidealreadyexists". The field names are shorter than the codes, so match on the code
     * strings.
     */
    public static final MessageKeyConstant FILE_ALREADY_IN_SLIDE = new MessageKeyConstant(FILE_ALREADY_IN_SLIDE_CODE, CategoryConstant.CUSTOMBROWSE,
            "The file is in the slide show already.");
    
    public static final String SLIDE_ALREADY_EXIST_CODE = "slidealreadyexists";
    public static final MessageKeyConstant SLIDE_ALREADY_EXIST = new MessageKeyConstant(SLIDE_ALREADY_EXIST_CODE, CategoryConstant.CUSTOMBROWSE,
            "The slide show already exists in the system.");
    
    public static final String DIGITAL_RECORD_NOT_EXIST_CODE = "digitalrecordnotexist";
    public static final MessageKeyConstant DIGITAL_RECORD_NOT_EXIST = new MessageKeyConstant(DIGITAL_RECORD_NOT_EXIST_CODE, CategoryConstant.CUSTOMBROWSE,
            "The digital record does not exist anymore");
    
    public static final String NO_FILE_SELECTED_CODE = "nofilehasbeenselected";
    public static final MessageKeyConstant NO_FILE_SELECTED = new MessageKeyConstant(NO_FILE_SELECTED_CODE, CategoryConstant.CUSTOMBROWSE,
            "No file has been selected.");
    
    public static final String DATABASE_ERROR_CODE = "databaseerror";
    public static final MessageKeyConstant DATABASE_ERROR = new MessageKeyConstant(DATABASE_ERROR_CODE, CategoryConstant.CUSTOMBROWSE,
            "Database error.");
    
    public static final String NOSYMPOSIAMANAGER_CODE = "nosymposiamanager";
    /**
     * The default text starts with "Severe:" and reads "Severe: No Symposia Manager.". It is still
     * an ordinary CUSTOMBROWSE key built like every other entry.
     */
    public static final MessageKeyConstant NOSYMPOSIAMANAGER = new MessageKeyConstant(NOSYMPOSIAMANAGER_CODE, CategoryConstant.CUSTOMBROWSE,
            "Severe: No Symposia Manager.");
    
    public static final String NOITEMTOADD_CODE = "noitemtoadd";
    public static final MessageKeyConstant NOITEMTOADD = new MessageKeyConstant(NOITEMTOADD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Nothing to add.");
    
    public static final String NOSLIDESHOWTOADD_CODE = "noslideshowtoadd";
    /**
     * NOSLIDESHOWTOADD and GOTOSLIDESHOWSPAGE hold two separate sentences with separate codes.
     * NO_SLIDESHOW_AVAILABLE is a third, independent message.
     */
    public static final MessageKeyConstant NOSLIDESHOWTOADD = new MessageKeyConstant(NOSLIDESHOWTOADD_CODE, CategoryConstant.CUSTOMBROWSE,
            "You must first create a slideshow before adding this item.");
    
    public static final String GOTOSLIDESHOWSPAGE_CODE = "gotoslideshowspage";
    public static final MessageKeyConstant GOTOSLIDESHOWSPAGE = new MessageKeyConstant(GOTOSLIDESHOWSPAGE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Go to the Slideshows page to create a slideshow.");
    
    public static final String NO_SLIDESHOW_AVAILABLE_CODE = "noslideshowavailable";
    public static final MessageKeyConstant NO_SLIDESHOW_AVAILABLE = new MessageKeyConstant(NO_SLIDESHOW_AVAILABLE_CODE, CategoryConstant.CUSTOMBROWSE,
            "There are no slideshows available.");
    
    public static final String INVALID_PASSWORD_CODE = "invalidpassword";
    public static final MessageKeyConstant INVALID_PASSWORD = new MessageKeyConstant(INVALID_PASSWORD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Invalid password");
    
    public static final String SLIDESHOW_CODE = "slideshow";
    public static final MessageKeyConstant SLIDESHOW = new MessageKeyConstant(SLIDESHOW_CODE, CategoryConstant.CUSTOMBROWSE,
            "Slideshow");
    
    public static final String OPEN_CODE = "open";
    public static final MessageKeyConstant OPEN = new MessageKeyConstant(OPEN_CODE, CategoryConstant.CUSTOMBROWSE,
            "Open");
    
    public static final String DOWNLOAD_CODE = "download";
    public static final MessageKeyConstant DOWNLOAD = new MessageKeyConstant(DOWNLOAD_CODE, CategoryConstant.CUSTOMBROWSE,
            "Download");
    
    public static final String TITLE_CODE = "title";
    public static final MessageKeyConstant TITLE = new MessageKeyConstant(TITLE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Title");
    
    public static final String ABSTRACT_CODE = "abstract";
    public static final MessageKeyConstant ABSTRACT = new MessageKeyConstant(ABSTRACT_CODE, CategoryConstant.CUSTOMBROWSE,
            "Abstract");
    
    public static final String SYNOPSIS_CODE = "synopsis";
    public static final MessageKeyConstant SYNOPSIS = new MessageKeyConstant(SYNOPSIS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Synopsis");
    
    public static final String BYTES_CODE = "bytes";
    public static final MessageKeyConstant BYTES = new MessageKeyConstant(BYTES_CODE, CategoryConstant.CUSTOMBROWSE,
            "bytes");
    
    public static final String FILE_INFO_HEADER_CODE = "fileinfoheader";
    public static final MessageKeyConstant FILE_INFO_HEADER = new MessageKeyConstant(FILE_INFO_HEADER_CODE, CategoryConstant.CUSTOMBROWSE,
            "File Information");
    
    public static final String FILE_NAME_LABEL_CODE = "filenamelabel";
    public static final MessageKeyConstant FILE_NAME_LABEL = new MessageKeyConstant(FILE_NAME_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Name:");
    
    public static final String FILE_SIZE_LABEL_CODE = "filesizelabel";
    public static final MessageKeyConstant FILE_SIZE_LABEL = new MessageKeyConstant(FILE_SIZE_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Size:");
    
    public static final String FILE_SOURCE_LABEL_CODE = "filesourcelabel";
    public static final MessageKeyConstant FILE_SOURCE_LABEL = new MessageKeyConstant(FILE_SOURCE_LABEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Source:");
    
    public static final String SUBMIT_TO_SLIDESHOW_BTN_CODE = "submittoslideshowbutton";
    public static final MessageKeyConstant SUBMIT_TO_SLIDESHOW_BTN = new MessageKeyConstant(SUBMIT_TO_SLIDESHOW_BTN_CODE, CategoryConstant.CUSTOMBROWSE,
            "Submit");
    
    public static final String ITEM_FOUND_IN_CODE = "itemfoundin";
    public static final MessageKeyConstant ITEM_FOUND_IN = new MessageKeyConstant(ITEM_FOUND_IN_CODE, CategoryConstant.CUSTOMBROWSE,
            "Item found in:");
    
    public static final String ITEM_PROTECTED_CODE = "itemprotected";
    public static final MessageKeyConstant ITEM_PROTECTED = new MessageKeyConstant(ITEM_PROTECTED_CODE, CategoryConstant.CUSTOMBROWSE,
            "This item is protected and cannot be accessed at this time.");
    
    public static final String RESTRICTED_COLLECTION_CODE = "restrictedcollection";
    public static final MessageKeyConstant RESTRICTED_COLLECTION = new MessageKeyConstant(RESTRICTED_COLLECTION_CODE, CategoryConstant.CUSTOMBROWSE,
            "Please sign in to view this item.");
    
    public static final String RESTRICTED_COLLECTION_LOGIN_ERROR_CODE = "restrictedcollectionloginerror";
    public static final MessageKeyConstant RESTRICTED_COLLECTION_LOGIN_ERROR = new MessageKeyConstant(RESTRICTED_COLLECTION_LOGIN_ERROR_CODE, CategoryConstant.CUSTOMBROWSE,
            "Your username and/or password are incorrect.");
    
    public static final String SUBMIT_RESTRICTED_COLLECTION_LOGIN_CODE = "submitrestrictedcollectionlogin";
    /**
     * SUBMIT_RESTRICTED_COLLECTION_LOGIN, RESTRICTED_COLLECTION and
     * RESTRICTED_COLLECTION_LOGIN_ERROR each have their own code. Changing the text of one leaves
     * the sign-in wording of the others untouched.
     */
    public static final MessageKeyConstant SUBMIT_RESTRICTED_COLLECTION_LOGIN = new MessageKeyConstant(SUBMIT_RESTRICTED_COLLECTION_LOGIN_CODE, CategoryConstant.CUSTOMBROWSE,
            "Submit");
    
    public static final String NOT_AUTHORIZED_ITEM_CODE = "notauthorizeditem";
    public static final MessageKeyConstant NOT_AUTHORIZED_ITEM = new MessageKeyConstant(NOT_AUTHORIZED_ITEM_CODE, CategoryConstant.CUSTOMBROWSE,
            "You are not authorized to view this item.");
    
    public static final String SELECT_ITEMS_CODE = "selectitems";
    public static final MessageKeyConstant SELECT_ITEMS = new MessageKeyConstant(SELECT_ITEMS_CODE, CategoryConstant.CUSTOMBROWSE,
            "Select items");
    
    public static final String SELECT_SLIDESHOW_CODE = "selectslideshow";
    public static final MessageKeyConstant SELECT_SLIDESHOW = new MessageKeyConstant(SELECT_SLIDESHOW_CODE, CategoryConstant.CUSTOMBROWSE,
            "Select slideshow");
    
    public static final String CANCEL_CODE = "cancel";
    public static final MessageKeyConstant CANCEL = new MessageKeyConstant(CANCEL_CODE, CategoryConstant.CUSTOMBROWSE,
            "Cancel");
    
    public static final String DELETE_CODE = "delete";
    /**
     * DELETE is the last key created during class initialization. Because all keys are built in
     * declaration order, a key appended after it is created after every key above.
     */
    public static final MessageKeyConstant DELETE = new MessageKeyConstant(DELETE_CODE, CategoryConstant.CUSTOMBROWSE,
            "Delete");
    
    /*******************
     * Constructors
     *******************/
    public MessageKeyConstant(){
        // Delegates to the private constructor with an empty code, a null category and an empty
        // default. The instance still gets ApplicationConstant.SYMPOSIA and Customizable.C_NO, but
        // it carries none of the codes or texts declared above, so code needing a real message
        // must use the named constants.
        this("", null, "");
    }
    
    /**
     * The single path through which every instance is built, including those made by the public
     * constructor. Because it is private, the keys declared in this class are the only ones with a
     * non-empty code, and no caller can supply a different application or customizable flag.
     */
    private MessageKeyConstant(String code, CategoryConstant category, String defaultValue){
        // Fixes the application to the static field app and the flag to Customizable.C_NO for
        // every key. The code, category and default value pass through unchanged as given. The
        // value of app is read at each call, which is why app must be initialized before any key
        // field.
        super(app, code, category, Customizable.C_NO, defaultValue);
    }
    
}
