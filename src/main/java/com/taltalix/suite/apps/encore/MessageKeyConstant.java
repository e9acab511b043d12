package com.taltalix.suite.apps.encore;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

// Message key constants, each pairing a code string with its category, customizable flag
// and default text.
/**
 * Class representing an enumeration of string constants used to represent
 * message keys of the discovery catalogue.
 */
/**
 * Declares this app's message keys. Each one is built from four values in a fixed order: the code,
 * a CategoryConstant, a Customizable flag and the default English text. No two keys in this class
 * share a code, and the code, not the field name, is what identifies a key.
 */
/** Application constant values for use with message keys */
/**
 * Each message below pairs a String key constant with a MessageKeyConstant built from that key, a
 * CategoryConstant, a Customizable flag and English text. The key string, not the field name, is
 * what identifies a message, so renaming a field is harmless but editing a key string makes it a
 * different key.
 */
/**
 * Message keys for this application. Each constant pairs a lookup code with a category, a
 * customizable flag and the default English text used when no customized text is set. Every
 * constant here is built with Customizable.C_YES, so all of them can be customized.
 */
/**
 * Each constant pairs a lookup key with a category, a customizable flag and the default English
 * text. Every entry here passes Customizable.C_YES. The matching _CODE strings let callers refer
 * to a key without going through the instance.
 */
/**
 * Each constant pairs a lookup code with a category, a customizable flag and default English text.
 * Every key in this class passes Customizable.C_YES. Keys are created in declaration order when
 * the class first initializes.
 */
/*
 * Constants that pair message codes with their categories, customizability flags and default text
 * for external record labels, general messages and patron-related labels and messages.
 */
/**
 * This class provides the message keys that are part of the discovery catalogue.
 */
/**
 * Public constants that pair message keys with their default text, category and customizability,
 * covering review, display name, rating, call number and browse messages.
 */
/**
 * Each constant pairs a code string with a category, the Customizable.C_YES flag and a default
 * English text. Every key in this class passes C_YES, so each default text here can be customized.
 * Most keys also publish their code as a separate String so other classes can refer to it without
 * loading the key object.
 */
/**
 * Holds this application's message keys. Each entry pairs a key string with a category, a
 * Customizable flag and a default English text, and every entry here passes C_YES. All instances
 * are created once, during class initialization, and held in public static final fields.
 */
/**
 * Each constant pairs a key code string with a category, a customizable flag and default display
 * text. The code string is the first constructor argument, not the Java field name. Renaming a
 * field is harmless, but changing a code string changes the key. Every code here has to be
 * distinct from all others, which is what the duplicate report in main is for.
 */
/**
 * These are the message keys for the ENCORE application. Each key is declared as a pair: a *_CODE
 * string and a constant built from that code. The constant adds a category, a customizable flag
 * and the default English text. Keep each pair together, and give every new key its own distinct
 * code.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

    /**
     * This must stay above every constant built with the private constructor. Java runs static
     * initializers in textual order, and ApplicationConstant.ENCORE is an object, not a
     * compile-time constant. If this line moved below the constants, each of them would pass a
     * null application to the superclass constructor.
     */
    private static final ApplicationConstant app = ApplicationConstant.ENCORE;
    /**
     * Each *_CODE field is a String literal and so a compile-time constant. Java copies its value
     * into the classes that use it. Changing a code therefore needs those callers recompiled too,
     * or they keep the old string.
     */
    public static final String UNDEFINED_CODE = "undefined";

    /**
     * This public no-arg form passes an empty code and a null category, with customization allowed
     * and an empty default. The result is not one of the named constants below.
     */
    public MessageKeyConstant() {
        this("", null, Customizable.C_YES, "");
    }

    /**
     * This constructor is private, so the named constants below are the only keys built with a
     * real code. Every one of them is tied to the ENCORE application through the static field
     * above.
     */
    private MessageKeyConstant(
        final String code,
        final CategoryConstant category,
        final Customizable customizable,
        final String defaultValue
    ) {
        super(app, code, category, customizable, defaultValue);
    }

    /**
     * Looks up a key by its code string within the "encore" scope. Calling this static method
     * first initializes the class, so every constant declared below has been constructed before
     * get runs. A null result passes through the cast and is returned as null. A non-null result
     * of another type would throw ClassCastException here.
     */
    public static MessageKeyConstant getByCode(final String code) {
        return (MessageKeyConstant)get(
            "encore",
            code
        );
    }

    /**
     * This is the fallback key. It has its own UNDEFINED category and is not customizable. Its
     * code and its default text are both the literal "undefined".
     */
    public static final MessageKeyConstant UNDEFINED = new MessageKeyConstant(UNDEFINED_CODE, CategoryConstant.UNDEFINED, Customizable.C_NO, "undefined");
    public static final String RECENTADDITIONS_CODE = "recentAdditions";
    /**
     * All keys in the BESTBETS group, from here down to FEATUREDRESULT, are marked not
     * customizable.
     */
    public static final MessageKeyConstant RECENTADDITIONS = new MessageKeyConstant(RECENTADDITIONS_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "People looking for this, may want these recent additions:");
    public static final String BORROWEDTHESE_CODE = "borrowedThese";
    public static final MessageKeyConstant BORROWEDTHESE = new MessageKeyConstant(BORROWEDTHESE_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "People looking for this, may want to borrow these:");
    public static final String POPULARCHOICES_CODE = "popularChoices";
    public static final MessageKeyConstant POPULARCHOICES = new MessageKeyConstant(POPULARCHOICES_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "Popular Choices:");
    public static final String RECENTLYADDED_CODE = "recentlyAdded";
    public static final MessageKeyConstant RECENTLYADDED = new MessageKeyConstant(RECENTLYADDED_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "Recently Added:");
    public static final String FEATUREDRESULT_CODE = "featuredResult";
    public static final MessageKeyConstant FEATUREDRESULT = new MessageKeyConstant(FEATUREDRESULT_CODE, CategoryConstant.BESTBETS, Customizable.C_NO, "Featured Result");
    /**
     * This code and the ones for NotNeededBy, SpecifyDeadlineError, RequestASRSItemError,
     * RequestASRSItems and RequestItems start with a capital letter, unlike most codes here. Refer
     * to them through the *_CODE fields rather than retyping the literals.
     */
    public static final String LINKS_CODE = "Links";
    public static final MessageKeyConstant LINKS = new MessageKeyConstant(LINKS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Links");

    public static final String NOTNEEDEDBY_CODE = "NotNeededBy";
    public static final MessageKeyConstant NOTNEEDEDBY = new MessageKeyConstant(NOTNEEDEDBY_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "I do not need this title after:");
    public static final String SPECIFY_DEADLINE_ERROR_CODE = "SpecifyDeadlineError";
    public static final MessageKeyConstant SPECIFY_DEADLINE_ERROR = new MessageKeyConstant(SPECIFY_DEADLINE_ERROR_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "You must specify a deadline");
    public static final String REQUESTASRSITEMERROR_CODE = "RequestASRSItemError";
    public static final MessageKeyConstant REQUESTASRSITEMERROR = new MessageKeyConstant(REQUESTASRSITEMERROR_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "You must select an item");
    public static final String REQUESTASRSITEMS_CODE = "RequestASRSItems";
    /**
     * Several keys here and at 57 and 159 share the default text "Select" but use distinct codes.
     * Each remains a separate, customizable entry.
     */
    public static final MessageKeyConstant REQUESTASRSITEMS = new MessageKeyConstant(REQUESTASRSITEMS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Select");
    public static final String REQUESTITEMS_CODE = "RequestItems";
    public static final MessageKeyConstant REQUESTITEMS = new MessageKeyConstant(REQUESTITEMS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Select");

    public static final String BIBHOLDINGSCALLNUM_CODE = "bibHoldingsCallNum";
    public static final MessageKeyConstant BIBHOLDINGSCALLNUM = new MessageKeyConstant(BIBHOLDINGSCALLNUM_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Call #");
    public static final String BIBHOLDINGSLOCATION_CODE = "bibHoldingsLocation";
    public static final MessageKeyConstant BIBHOLDINGSLOCATION = new MessageKeyConstant(BIBHOLDINGSLOCATION_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Location");
    public static final String BIBHOLDINGSSTATUS_CODE = "bibHoldingsStatus";
    public static final MessageKeyConstant BIBHOLDINGSSTATUS = new MessageKeyConstant(BIBHOLDINGSSTATUS_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Status");
    public static final String DISPLAYNNAHIDE_CODE = "displayNNAHide";
    public static final MessageKeyConstant DISPLAYNNAHIDE = new MessageKeyConstant(DISPLAYNNAHIDE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Hide");
    public static final String DISPLAYNNATEXT_CODE = "displayNNAText";
    public static final MessageKeyConstant DISPLAYNNATEXT = new MessageKeyConstant(DISPLAYNNATEXT_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "I have a deadline for this material.");

    public static final String EXTRAS_CODE = "extras";
    public static final MessageKeyConstant EXTRAS = new MessageKeyConstant(EXTRAS_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "Extras");
    public static final String PICKUPLOCAMESSAGE_CODE = "pickupLocaMessage";
    /**
     * The default text ends in a space, and so do the texts at 91 and 93. Those spaces are part of
     * the stored value.
     */
    public static final MessageKeyConstant PICKUPLOCAMESSAGE = new MessageKeyConstant(PICKUPLOCAMESSAGE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "When it's ready you will be able to pick up this material at ");
    public static final String SHOWALLORDEREDCOPIES_CODE = "showAllOrderedCopies";
    public static final MessageKeyConstant SHOWALLORDEREDCOPIES = new MessageKeyConstant(SHOWALLORDEREDCOPIES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show copies on order");
    public static final String ORDEREDCOPIESHEADERRECORDPAGE_CODE = "orderedCopiesHeaderRecordPage";
    public static final MessageKeyConstant ORDEREDCOPIESHEADERRECORDPAGE = new MessageKeyConstant(ORDEREDCOPIESHEADERRECORDPAGE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Copies on order");
    public static final String SHOWALLAVAILABLECOPIES_CODE = "showAllAvailableCopies";
    /**
     * The default text holds the literal token $cnt, and it is stored exactly as written. In this
     * group the "Show ..." variants are customizable and the matching "All ..." or "First ..."
     * variants are not.
     */
    public static final MessageKeyConstant SHOWALLAVAILABLECOPIES = new MessageKeyConstant(SHOWALLAVAILABLECOPIES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all $cnt available copies");
    public static final String SHOWALLAVAILABLECOPIESVOLUMES_CODE = "showAllAvailableCopiesVolumes";
    public static final MessageKeyConstant SHOWALLAVAILABLECOPIESVOLUMES = new MessageKeyConstant(SHOWALLAVAILABLECOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all $cnt available copies/volumes");
    public static final String ALLAVAILABLECOPIESVOLUMES_CODE = "allAvailableCopiesVolumes";
    public static final MessageKeyConstant ALLAVAILABLECOPIESVOLUMES = new MessageKeyConstant(ALLAVAILABLECOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "All $cnt available copies/volumes");
    public static final String SHOWALLAVAILABLECOPY_CODE = "showAllAvailableCopy";
    public static final MessageKeyConstant SHOWALLAVAILABLECOPY = new MessageKeyConstant(SHOWALLAVAILABLECOPY_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all $cnt available copy");
    public static final String SHOWALLAVAILABLECOPYVOLUME_CODE = "showAllAvailableCopyVolume";
    public static final MessageKeyConstant SHOWALLAVAILABLECOPYVOLUME = new MessageKeyConstant(SHOWALLAVAILABLECOPYVOLUME_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all $cnt available copy/volume");
    public static final String ALLAVAILABLECOPYVOLUME_CODE = "allAvailableCopyVolume";
    public static final MessageKeyConstant ALLAVAILABLECOPYVOLUME = new MessageKeyConstant(ALLAVAILABLECOPYVOLUME_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "All $cnt available copy/volume");
    public static final String SHOWALLCOPIESVOLUMES_CODE = "showAllCopiesVolumes";
    public static final MessageKeyConstant SHOWALLCOPIESVOLUMES = new MessageKeyConstant(SHOWALLCOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all copies/volumes ");
    public static final String ALLCOPIESVOLUMES_CODE = "allCopiesVolumes";
    public static final MessageKeyConstant ALLCOPIESVOLUMES = new MessageKeyConstant(ALLCOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "All copies/volumes ");
    public static final String SHOW_VOLUMES_CODE = "showVolumes";
    public static final MessageKeyConstant SHOW_VOLUMES = new MessageKeyConstant(SHOW_VOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show Volumes");
    public static final String VOLUMES_HEADER_CODE = "volumesHeader";
    public static final MessageKeyConstant VOLUMES_HEADER = new MessageKeyConstant(VOLUMES_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Volumes");
    public static final String ALLCOPIESVOLUMESCNT_CODE = "allCopiesVolumesCnt";
    public static final MessageKeyConstant ALLCOPIESVOLUMESCNT = new MessageKeyConstant(ALLCOPIESVOLUMESCNT_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "All $cnt copies/volumes");
    public static final String SHOWALLCOPYVOLUMECNT_CODE = "showAllCopyVolumeCnt";
    public static final MessageKeyConstant SHOWALLCOPYVOLUMECNT = new MessageKeyConstant(SHOWALLCOPYVOLUMECNT_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all $cnt copy/volume");
    public static final String ALLCOPYVOLUMECNT_CODE = "allCopyVolumeCnt";
    public static final MessageKeyConstant ALLCOPYVOLUMECNT = new MessageKeyConstant(ALLCOPYVOLUMECNT_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "All $cnt copy/volume");
    public static final String ITEMS_NOT_AVAILABLE_CODE = "itemsNotAvailable";
    public static final MessageKeyConstant ITEMS_NOT_AVAILABLE = new MessageKeyConstant(ITEMS_NOT_AVAILABLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Not available");
    public static final String SHOWAVAILABILITY_CODE = "showAvailability";
    public static final MessageKeyConstant SHOWAVAILABILITY = new MessageKeyConstant(SHOWAVAILABILITY_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show availability");
    public static final String ONLY_SHOW_AVAILABLE_CODE = "onlyShowAvailable";
    public static final MessageKeyConstant ONLY_SHOW_AVAILABLE = new MessageKeyConstant(ONLY_SHOW_AVAILABLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "only show available");
    public static final String SHOWFIRSTAVAILABLECOPIESVOLUMES_CODE = "showFirstAvailableCopiesVolumes";
    public static final MessageKeyConstant SHOWFIRSTAVAILABLECOPIESVOLUMES = new MessageKeyConstant(SHOWFIRSTAVAILABLECOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show first $cnt available copies/volumes");
    public static final String FIRSTAVAILABLECOPIESVOLUMES_CODE = "firstAvailableCopiesVolumes";
    public static final MessageKeyConstant FIRSTAVAILABLECOPIESVOLUMES = new MessageKeyConstant(FIRSTAVAILABLECOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "First $cnt available copies/volumes");
    public static final String SHOWFIRSTAVAILABLECOPYVOLUME_CODE = "showFirstAvailableCopyVolume";
    public static final MessageKeyConstant SHOWFIRSTAVAILABLECOPYVOLUME = new MessageKeyConstant(SHOWFIRSTAVAILABLECOPYVOLUME_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show first $cnt available copy/volume");
    public static final String FIRSTAVAILABLECOPYVOLUME_CODE = "firstAvailableCopyVolume";
    public static final MessageKeyConstant FIRSTAVAILABLECOPYVOLUME = new MessageKeyConstant(FIRSTAVAILABLECOPYVOLUME_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "First $cnt available copy/volume");
    public static final String SHOWLIBRARYHOLDINGS_CODE = "showLibraryHoldings";
    public static final MessageKeyConstant SHOWLIBRARYHOLDINGS = new MessageKeyConstant(SHOWLIBRARYHOLDINGS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show library holdings");
    public static final String SHOW_ALL_CODE = "showAll";
    public static final MessageKeyConstant SHOW_ALL = new MessageKeyConstant(SHOW_ALL_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show all");
    public static final String SEE_ALL_ITEMS_CODE = "seeAllItems";
    public static final MessageKeyConstant SEE_ALL_ITEMS = new MessageKeyConstant(SEE_ALL_ITEMS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "see all");
    public static final String ITEMS_HEADER_CODE = "itemsHeader";
    public static final MessageKeyConstant ITEMS_HEADER = new MessageKeyConstant(ITEMS_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Items");
    public static final String SHOWLOCATIONCALLNUMBERAVAILABILITY_CODE = "showLocationCallNumberAvailability";
    public static final MessageKeyConstant SHOWLOCATIONCALLNUMBERAVAILABILITY = new MessageKeyConstant(SHOWLOCATIONCALLNUMBERAVAILABILITY_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Check availability in the catalog.");
    public static final String SHOWREMAININGCOPIESVOLUMES_CODE = "showRemainingCopiesVolumes";
    public static final MessageKeyConstant SHOWREMAININGCOPIESVOLUMES = new MessageKeyConstant(SHOWREMAININGCOPIESVOLUMES_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show remaining copies/volumes");
    public static final String SHOW_ALL_ITEMS_TEXT_CODE = "show_all_items_text";
    public static final MessageKeyConstant SHOW_ALL_ITEMS_TEXT = new MessageKeyConstant(SHOW_ALL_ITEMS_TEXT_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show more items");
    public static final String SHOW_LESS_ITEMS_TEXT_CODE = "show_less_items_text";
    public static final MessageKeyConstant SHOW_LESS_ITEMS_TEXT = new MessageKeyConstant(SHOW_LESS_ITEMS_TEXT_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Show fewer items");
    public static final String ITEMSAVAILABLE_CODE = "itemsAvailable";
    /**
     * This key is not customizable, while its "$cnt+ available" counterpart below is.
     */
    public static final MessageKeyConstant ITEMSAVAILABLE = new MessageKeyConstant(ITEMSAVAILABLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "$cnt available");
    public static final String ITEMSAVAILABLEPLUS_CODE = "itemsAvailablePlus";
    public static final MessageKeyConstant ITEMSAVAILABLEPLUS = new MessageKeyConstant(ITEMSAVAILABLEPLUS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "$cnt+ available");
    public static final String EBOOK_OVERDRIVE_AVAILABLE_CODE = "overdriveAvailable";
    /**
     * The default text holds HTML markup and the tokens $cssClass, $availableCopies, $totalCopies
     * and $holdCount. Edits to the text must keep the span element balanced and the token names
     * spelled exactly as written here.
     */
    public static final MessageKeyConstant EBOOK_OVERDRIVE_AVAILABLE = new MessageKeyConstant(EBOOK_OVERDRIVE_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> online ($availableCopies of $totalCopies copies available; $holdCount on hold)");
    public static final String EBOOK_OVERDRIVE_ALWAYS_AVAILABLE_CODE = "overdriveAlwaysAvailable";
    /**
     * Unlike the neighbouring eBook keys, this one fixes the span class to "itemsAvailable"
     * instead of using $cssClass. It also carries no copy or hold tokens.
     */
    public static final MessageKeyConstant EBOOK_OVERDRIVE_ALWAYS_AVAILABLE = new MessageKeyConstant(EBOOK_OVERDRIVE_ALWAYS_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "<span class=\"itemsAvailable\">Always available</span>");
    public static final String EBOOK_OVERDRIVE_NOT_AVAILABLE_CODE = "overdriveNotAvailable";
    public static final MessageKeyConstant EBOOK_OVERDRIVE_NOT_AVAILABLE = new MessageKeyConstant(EBOOK_OVERDRIVE_NOT_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "<span class=\"$cssClass\">Not Available</span> ($availableCopies of $totalCopies copies available; $holdCount on hold)");
    public static final String EBOOK_OVERDRIVE_TOO_BUSY_CODE = "overdriveTooBusy";
    /**
     * The default text contains two spaces after the first sentence, and they are stored as
     * written. The same holds for the cloudLibrary message at 151.
     */
    public static final MessageKeyConstant EBOOK_OVERDRIVE_TOO_BUSY = new MessageKeyConstant(EBOOK_OVERDRIVE_TOO_BUSY_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "The OverDrive eBook service is unavailable.  Please try again later.");
    /**
     * The code strings for the three EBOOK_3M keys begin with an underscore, while their field
     * names do not. Use the constants as they stand.
     */
    public static final String EBOOK_3M_AVAILABLE_CODE = "_3mAvailable";
    /**
     * The default text is the same as EBOOK_OVERDRIVE_AVAILABLE, but the code is separate. This
     * key and its OverDrive counterpart can each be changed without touching the other.
     */
    public static final MessageKeyConstant EBOOK_3M_AVAILABLE = new MessageKeyConstant(EBOOK_3M_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "<span class=\"$cssClass\">Available</span> online ($availableCopies of $totalCopies copies available; $holdCount on hold)");
    public static final String EBOOK_3M_NOT_AVAILABLE_CODE = "_3mNotAvailable";
    public static final MessageKeyConstant EBOOK_3M_NOT_AVAILABLE = new MessageKeyConstant(EBOOK_3M_NOT_AVAILABLE_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "<span class=\"$cssClass\">Not Available</span> ($availableCopies of $totalCopies copies available; $holdCount on hold)");
    public static final String EBOOK_3M_TOO_BUSY_CODE = "_3mTooBusy";
    public static final MessageKeyConstant EBOOK_3M_TOO_BUSY = new MessageKeyConstant(EBOOK_3M_TOO_BUSY_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "The cloudLibrary eBook service is unavailable.  Please try again later.");
    public static final String OVERDRIVE_SAMPLE_LINK_TEXT_CODE = "overdriveSampleLinkText";
    public static final MessageKeyConstant OVERDRIVE_SAMPLE_LINK_TEXT = new MessageKeyConstant(OVERDRIVE_SAMPLE_LINK_TEXT_CODE, CategoryConstant.EBOOKS, Customizable.C_YES, "View sample");
    public static final String CENTRAL_HOLDINGS_INSTITUTION_COUNT_SINGLE_CODE = "centralHoldingsInstitutionCountSingle";
    /**
     * This key and the multiple-count key below form a singular/plural pair. Neither default text
     * contains a number or a token. Both are marked not customizable.
     */
    public static final MessageKeyConstant CENTRAL_HOLDINGS_INSTITUTION_COUNT_SINGLE = new MessageKeyConstant(CENTRAL_HOLDINGS_INSTITUTION_COUNT_SINGLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "library has this title");
    public static final String CENTRAL_HOLDINGS_INSTITUTION_COUNT_MULTIPLE_CODE = "centralHoldingsInstitutionCountMultiple";
    public static final MessageKeyConstant CENTRAL_HOLDINGS_INSTITUTION_COUNT_MULTIPLE = new MessageKeyConstant(CENTRAL_HOLDINGS_INSTITUTION_COUNT_MULTIPLE_CODE, CategoryConstant.BIBRECORD, Customizable.C_NO, "libraries have this title");
    public static final String SELECT_TO_CATALOG_CODE = "selectToCatalog";
    public static final MessageKeyConstant SELECT_TO_CATALOG = new MessageKeyConstant(SELECT_TO_CATALOG_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Select");
    public static final String TABLEOFCONTENTS_CODE = "tableOfContents";
    public static final MessageKeyConstant TABLEOFCONTENTS = new MessageKeyConstant(TABLEOFCONTENTS_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Table of Contents");
    public static final String MATERIAL_TYPE_LABEL_CODE = "materialTypeLabel";
    public static final MessageKeyConstant MATERIAL_TYPE_LABEL = new MessageKeyConstant(MATERIAL_TYPE_LABEL_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES, "Material Type");

    /**
     * The keys from here to the end belong to the BROWSE category. All of them are customizable.
     */
    public static final String PAGERNEXT_CODE = "pagerNext";
    public static final MessageKeyConstant PAGERNEXT = new MessageKeyConstant(PAGERNEXT_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "next");
    public static final String PAGERPREVIOUS_CODE = "pagerPrevious";
    public static final MessageKeyConstant PAGERPREVIOUS = new MessageKeyConstant(PAGERPREVIOUS_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "previous");
    public static final String SORTSELECTOR_CODE = "sortSelector";
    public static final MessageKeyConstant SORTSELECTOR = new MessageKeyConstant(SORTSELECTOR_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Sorted by");
    public static final String SORTTYPERELEVANCE_CODE = "sortTypeRelevance";
    public static final MessageKeyConstant SORTTYPERELEVANCE = new MessageKeyConstant(SORTTYPERELEVANCE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Relevance");
    public static final String SORTTYPETITLE_CODE = "sortTypeTitle";
    public static final MessageKeyConstant SORTTYPETITLE = new MessageKeyConstant(SORTTYPETITLE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Title");
    public static final String SORTTYPEDATE_CODE = "sortTypeDate";
    public static final MessageKeyConstant SORTTYPEDATE = new MessageKeyConstant(SORTTYPEDATE_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "Date");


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


    /**
     * This entry has no companion _CODE constant, so code that needs its key as a plain string
     * must repeat the literal "errorReason3mDetailedGeneral" and keep both in step. Its text
     * starts in lower case ("of the following error:"), so it continues a sentence begun outside
     * this entry.
     */
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_GENERAL = new MessageKeyConstant(
            "errorReason3mDetailedGeneral", CategoryConstant.GENERAL,
            Customizable.C_YES, "of the following error: $details");

    /**
     * The _CODE strings are compile-time constants, so the compiler copies their values into every
     * class that reads them. After changing a value, recompile those classes too, or they keep
     * using the old key.
     */
    public static final String ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED_CODE = "errorReason3mDetailedAuthenticationFailed";
    /**
     * Like the other ERROR_REASON_3M_DETAILED entries, the text starts in lower case and ends with
     * the $details token. A customized text should keep $details so the supplied detail still has
     * a place.
     */
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_AUTHENTICATION_FAILED_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "authentication failed: $details");

    public static final String ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND_CODE = "errorReason3mDetailedItemNotFound";
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_ITEM_NOT_FOUND_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "the eBook could not be found in cloudLibrary: $details");

    public static final String ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE_CODE = "errorReason3mDetailedItemNotAvailable";
    public static final MessageKeyConstant ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE = new MessageKeyConstant(
            ERROR_REASON_3M_DETAILED_ITEM_NOT_AVAILABLE_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES,
            "the eBook was not available: $details");

    /**
     * The default text holds an HTML <br /> tag and a quoted $title token. When customizing, keep
     * the tag well formed and keep $title so the title still appears.
     */
    public static final String CANCEL_HOLD_CONFIRMATION_CODE = "cancelHoldConfirmation";
    public static final MessageKeyConstant CANCEL_HOLD_CONFIRMATION = new MessageKeyConstant(
            CANCEL_HOLD_CONFIRMATION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Cancel the hold for:<br /> '$title'?");

    /**
     * The text keeps the $title token inside quotes, the same as CANCEL_HOLD_CONFIRMATION.
     */
    public static final String CHECK_IN_CONFIRMATION_CODE = "checkInConfirmation";
    public static final MessageKeyConstant CHECK_IN_CONFIRMATION = new MessageKeyConstant(
            CHECK_IN_CONFIRMATION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Are you sure you want to check in '$title'?");

    /**
     * Hours and hour are separate keys because the text holds no number. The count is written
     * before it, and the plural key fits 3 ("3 hours left") while the singular key fits 1 ("1 hour
     * left"). Keys in this group mix snake_case ("checkout_hours_left") and camelCase
     * ("checkoutDaysLeft"). The string value is the key, so leave each spelling as it is.
     */
    public static final String CHECKOUT_HOURS_LEFT_CODE = "checkout_hours_left";
    public static final MessageKeyConstant CHECKOUT_HOURS_LEFT = new MessageKeyConstant(
            CHECKOUT_HOURS_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "hours left");


    public static final String CHECKOUT_HOUR_LEFT_CODE = "checkout_hour_left";
    public static final MessageKeyConstant CHECKOUT_HOUR_LEFT = new MessageKeyConstant(
            CHECKOUT_HOUR_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "hour left");

    /**
     * Same singular/plural split as hours, for example "45 minutes left" and "1 minute left".
     */
    public static final String CHECKOUT_MINUTES_LEFT_CODE = "checkout_minutes_left";
    public static final MessageKeyConstant CHECKOUT_MINUTES_LEFT = new MessageKeyConstant(
            CHECKOUT_MINUTES_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "minutes left");

    public static final String CHECKOUT_MINUTE_LEFT_CODE = "checkout_minute_left";
    public static final MessageKeyConstant CHECKOUT_MINUTE_LEFT = new MessageKeyConstant(
            CHECKOUT_MINUTE_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "minute left");

    /**
     * Same singular/plural split, with camelCase keys.
     */
    public static final String CHECKOUT_DAYS_LEFT_CODE = "checkoutDaysLeft";
    public static final MessageKeyConstant CHECKOUT_DAYS_LEFT = new MessageKeyConstant(
            CHECKOUT_DAYS_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "days left");

    public static final String CHECKOUT_DAY_LEFT_CODE = "checkoutDayLeft";
    public static final MessageKeyConstant CHECKOUT_DAY_LEFT = new MessageKeyConstant(
            CHECKOUT_DAY_LEFT_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "day left");

    /**
     * The text ends with "at" and has no placeholder, so a time is expected to follow it from
     * outside this entry.
     */
    public static final String CHECKOUT_DUE_TODAY_CODE = "checkoutDueToday";
    public static final MessageKeyConstant CHECKOUT_DUE_TODAY = new MessageKeyConstant(
            CHECKOUT_DUE_TODAY_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Due today at");

    /**
     * Same shape as CHECKOUT_DUE_TODAY, but its key is snake_case while that one is camelCase.
     */
    public static final String CHECKOUT_DUE_TOMORROW_CODE = "checkout_due_tomorrow";
    public static final MessageKeyConstant CHECKOUT_DUE_TOMORROW = new MessageKeyConstant(
            CHECKOUT_DUE_TOMORROW_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Due tomorrow at");

    /**
     * The text has no placeholder, so the expiry date follows it from outside this entry.
     */
    public static final String LOAN_EXPIRES_ON_CODE = "loan_expires_on";
    public static final MessageKeyConstant LOAN_EXPIRES_ON = new MessageKeyConstant(
            LOAN_EXPIRES_ON_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Loan expires on");

    /**
     * The $position token takes the queue position, for example 4 gives "Position 4 in holds
     * queue".
     */
    public static final String HOLD_QUEUE_POSITION_CODE = "holdQueuePosition";
    public static final MessageKeyConstant HOLD_QUEUE_POSITION = new MessageKeyConstant(
            HOLD_QUEUE_POSITION_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Position $position in holds queue");

    /**
     * These entries are deprecated, but their codes and instances are still defined and still
     * built when the class loads. Removing them breaks any code that still refers to them.
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_IN_CODE = "holdAvailableIn";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_IN = new MessageKeyConstant(
            HOLD_AVAILABLE_IN_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available in $numOfDays days");
    /**
     * Singular partner of HOLD_AVAILABLE_IN. The text still has the $numOfDays token, so a count
     * of 1 gives "Available in 1 day".
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_IN_SINGULAR_CODE = "holdAvailableInSingular";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_IN_SINGULAR = new MessageKeyConstant(
            HOLD_AVAILABLE_IN_SINGULAR_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available in $numOfDays day");
    /**
     * The text ends with "at", so a time follows it from outside this entry.
     */
    @Deprecated
    public static final String HOLD_AVAILABLE_TODAY_CODE = "holdAvailableToday";
    @Deprecated
    public static final MessageKeyConstant HOLD_AVAILABLE_TODAY = new MessageKeyConstant(
            HOLD_AVAILABLE_TODAY_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "Available today at");

    /**
     * Several keys here are bare common words ("search", "for", "of", "show", "open", "closed",
     * "enable", "disable"). Check a new key string against the existing ones so no two entries
     * share it.
     */
    public static final String SEARCH_CODE = "search";
    /**
     * The only key here whose code is passed as an inline literal with no matching _CODE constant.
     * SEARCHBUTTON has the same default text "Search" under a different code and category.
     */
    public static final MessageKeyConstant SEARCH = new MessageKeyConstant(
            SEARCH_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Search");

    public static final String SEARCHENCORE_CODE = "searchEncore";
    public static final MessageKeyConstant SEARCHENCORE = new MessageKeyConstant(
            SEARCHENCORE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Encore");

    public static final String SEARCHEDFOR_CODE = "searchedFor";
    public static final MessageKeyConstant SEARCHEDFOR = new MessageKeyConstant(
            SEARCHEDFOR_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Searched:");

    public static final String SEARCHARTICLES_CODE = "searchArticles";
    public static final MessageKeyConstant SEARCHARTICLES = new MessageKeyConstant(
            SEARCHARTICLES_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Articles");

    public static final String SEARCHCATALOG_CODE = "searchCatalog";
    public static final MessageKeyConstant SEARCHCATALOG = new MessageKeyConstant(
            SEARCHCATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Catalog");

    public static final String SEARCH_INTERFILED_CODE = "searchInterfiled";
    /**
     * The key says "searchInterfiled" while the default text says "Search CatalogPlus". The key
     * string, not the text, identifies the entry, so the wording can change without touching the
     * key.
     */
    public static final MessageKeyConstant SEARCH_INTERFILED = new MessageKeyConstant(
            SEARCH_INTERFILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search CatalogPlus");

    public static final String SEARCH_HARVESTED_CODE = "searchHarvested";
    public static final MessageKeyConstant SEARCH_HARVESTED = new MessageKeyConstant(
            SEARCH_HARVESTED_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Search Images");

    /**
     * FOR and OF each hold one word and no placeholder, so the words around them come from outside
     * these entries.
     */
    public static final String FOR_CODE = "for";
    public static final MessageKeyConstant FOR = new MessageKeyConstant(FOR_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES, "for");

    public static final String OF_CODE = "of";
    public static final MessageKeyConstant OF = new MessageKeyConstant(OF_CODE,
            CategoryConstant.GENERAL, Customizable.C_YES, "of");

    public static final String USELIBRARYCATALOG_CODE = "useLibraryCatalog";
    public static final MessageKeyConstant USELIBRARYCATALOG = new MessageKeyConstant(
            USELIBRARYCATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "You can also try searching the library catalog:");

    public static final String XRECORDTEXT_CODE = "xrecordText";
    /**
     * The key "xrecordText" differs from GO_TO_THIS; both default texts begin "Go to this", but
     * they are separate entries and can be customized apart.
     */
    public static final MessageKeyConstant XRECORDTEXT = new MessageKeyConstant(
            XRECORDTEXT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Go to this document");

    public static final String GO_TO_THIS_CODE = "goToThis";
    public static final MessageKeyConstant GO_TO_THIS = new MessageKeyConstant(
            GO_TO_THIS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Go to this");

    public static final String EXTERNAL_LINK_CODE = "externalLink";
    public static final MessageKeyConstant EXTERNAL_LINK = new MessageKeyConstant(
            EXTERNAL_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "External link");

    public static final String MEDIAFILE_CODE = "mediaFile";
    public static final MessageKeyConstant MEDIAFILE = new MessageKeyConstant(
            MEDIAFILE_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "media file");

    public static final String EXTERNAL_LINK_LABEL_CODE = "external_link_label";
    public static final MessageKeyConstant EXTERNAL_LINK_LABEL = new MessageKeyConstant(
            EXTERNAL_LINK_LABEL_CODE, CategoryConstant.GENERAL,
            Customizable.C_YES, "URL:");

    // connectTo856
    public static final String CONNECTTO856_CODE = "connectTo856";
    /**
     * The text "Connect to" has no object, so whatever it connects to follows it from outside this
     * entry.
     */
    public static final MessageKeyConstant CONNECTTO856 = new MessageKeyConstant(
            CONNECTTO856_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Connect to");

    // Your Results string
    public static final String YOURRESULTS_CODE = "yourResults";
    public static final MessageKeyConstant YOURRESULTS = new MessageKeyConstant(
            YOURRESULTS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
            "Your results:");

    public static final String OTHERSOURCES_CODE = "otherSources";
    /**
     * From here on, entries use the INNREACH category instead of GENERAL. Each entry's category is
     * fixed by its constructor argument, not by where it sits in the file.
     */
    public static final MessageKeyConstant OTHERSOURCES = new MessageKeyConstant(
            OTHERSOURCES_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "Other Sources:");

    public static final String SHOW_CODE = "show";
    public static final MessageKeyConstant SHOW = new MessageKeyConstant(SHOW_CODE,
            CategoryConstant.INNREACH, Customizable.C_YES, "Show");

    public static final String SHOWRESULTS_CODE = "showResults";
    public static final MessageKeyConstant SHOWRESULTS = new MessageKeyConstant(
            SHOWRESULTS_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "Show Results");

    public static final String IR_RESULTS_CODE = "ir_results";
    /**
     * The text "results" is a lower-case fragment; the count and surrounding words come from
     * outside this entry.
     */
    public static final MessageKeyConstant IR_RESULTS = new MessageKeyConstant(
            IR_RESULTS_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "results");

    public static final String IR_INSTITUTION_PROMPT_CODE = "ir_institution_prompt";
    public static final MessageKeyConstant IR_INSTITUTION_PROMPT = new MessageKeyConstant(
            IR_INSTITUTION_PROMPT_CODE, CategoryConstant.INNREACH, Customizable.C_YES,
            "With which library are you affiliated?");

    public static final String LOGIN_CODE = "login";
    /**
     * The LOGIN-category entries start here.
     */
    public static final MessageKeyConstant LOGIN = new MessageKeyConstant(LOGIN_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Login");

    public static final String LOGIN_ALT_TEXT_CODE = "login_alt_text";
    public static final MessageKeyConstant LOGIN_ALT_TEXT = new MessageKeyConstant(
            LOGIN_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are not signed in. Select to sign in.");

    /**
     * The field is LOGOUT but the key is "main_logout". Look entries up by the string value, not
     * by a name built from the field.
     */
    public static final String LOGOUT_CODE = "main_logout";
    public static final MessageKeyConstant LOGOUT = new MessageKeyConstant(LOGOUT_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Logout");

    /**
     * As with LOGOUT, the key carries the "main_" prefix that the field name lacks.
     */
    public static final String LOGOUT_ALT_TEXT_CODE = "main_logout_alt_text";
    public static final MessageKeyConstant LOGOUT_ALT_TEXT = new MessageKeyConstant(
            LOGOUT_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are currently signed in. Select to sign out.");

    public static final String NOTLOGGEDIN_CODE = "notLoggedIn";
    public static final MessageKeyConstant NOTLOGGEDIN = new MessageKeyConstant(
            NOTLOGGEDIN_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "You are not logged in");

    public static final String MYACCOUNT_CODE = "myAccount";
    public static final MessageKeyConstant MYACCOUNT = new MessageKeyConstant(
            MYACCOUNT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "My Account");

    public static final String ALERT_ALT_TEXT_CODE = "alert_alt_text";
    public static final MessageKeyConstant ALERT_ALT_TEXT = new MessageKeyConstant(
            ALERT_ALT_TEXT_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "Alert");

    public static final String ALERTS_CODE = "alerts";
    public static final MessageKeyConstant ALERTS = new MessageKeyConstant(ALERTS_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Alerts:");

    public static final String WELCOME_CODE = "welcome";
    public static final MessageKeyConstant WELCOME = new MessageKeyConstant(WELCOME_CODE,
            CategoryConstant.LOGIN, Customizable.C_YES, "Welcome,");

    public static final String SHOWMORE_CODE = "showMore";
    /**
     * The parentheses are part of the default text "(more)", so a customized text must supply its
     * own if it wants them.
     */
    public static final MessageKeyConstant SHOWMORE = new MessageKeyConstant(
            SHOWMORE_CODE, CategoryConstant.LOGIN, Customizable.C_YES, "(more)");

    public static final String PATRONDISABLED_CODE = "patronDisabled";
    public static final MessageKeyConstant PATRONDISABLED = new MessageKeyConstant(
            PATRONDISABLED_CODE, CategoryConstant.LOGIN, Customizable.C_YES,
            "Sorry, the information you submitted was invalid. One moment please");

    public static final String REGISTERFORPROGRAM_CODE = "registerForProgram";
    /**
     * The PROGRAMRECORD-category entries start here.
     */
    public static final MessageKeyConstant REGISTERFORPROGRAM = new MessageKeyConstant(
            REGISTERFORPROGRAM_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Register");

    public static final String VIEWMOREPROGRAMS_CODE = "viewMorePrograms";
    public static final MessageKeyConstant VIEWMOREPROGRAMS = new MessageKeyConstant(
            VIEWMOREPROGRAMS_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "View more events!");

    public static final String LIBRARYEVENTS_CODE = "libraryEvents";
    public static final MessageKeyConstant LIBRARYEVENTS = new MessageKeyConstant(
            LIBRARYEVENTS_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Library Events");

    public static final String SECTIONHEADER_CODE = "sectionHeader";
    public static final MessageKeyConstant SECTIONHEADER = new MessageKeyConstant(
            SECTIONHEADER_CODE, CategoryConstant.PROGRAMRECORD,
            Customizable.C_YES, "Sections");

    public static final String MORESESSIONS_CODE = "moreSessions";
    public static final MessageKeyConstant MORESESSIONS = new MessageKeyConstant(
            MORESESSIONS_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "All meeting times");

    /**
     * The PROGRAM_ prefix exists only on the field name; the keys are just "open" and "closed".
     */
    public static final String PROGRAM_OPEN_CODE = "open";
    public static final MessageKeyConstant PROGRAM_OPEN = new MessageKeyConstant(
            PROGRAM_OPEN_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "open");

    public static final String PROGRAM_CLOSED_CODE = "closed";
    public static final MessageKeyConstant PROGRAM_CLOSED = new MessageKeyConstant(
            PROGRAM_CLOSED_CODE, CategoryConstant.PROGRAMRECORD, Customizable.C_YES,
            "closed");

    // Back to catalog results
    public static final String BACKTOCATALOGRESULTS_CODE = "backToCatalogResults";
    /**
     * The $cnt token takes the result count, for example 25 gives "25 catalog results".
     */
    public static final MessageKeyConstant BACKTOCATALOGRESULTS = new MessageKeyConstant(
            BACKTOCATALOGRESULTS_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "$cnt catalog results");

    // Catalog Results message
    public static final String CATALOG_RESULTS_MESSAGE_CODE = "catalogResultsMessage";
    public static final MessageKeyConstant CATALOG_RESULTS_MESSAGE = new MessageKeyConstant(
            CATALOG_RESULTS_MESSAGE_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Catalog Results:");

    // Recommended Titles message
    public static final String RECOMMENDED_TITLES_CODE = "recommendedTitlesMessage";
    public static final MessageKeyConstant RECOMMENDED_TITLES = new MessageKeyConstant(
            RECOMMENDED_TITLES_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Recommended Titles:");

    // Disable ResearchPro results
    public static final String DISABLE_CODE = "disable";
    /**
     * DISABLE and ENABLE are a pair whose keys are the bare words "disable" and "enable". Only
     * their default texts mention articles.
     */
    public static final MessageKeyConstant DISABLE = new MessageKeyConstant(
            DISABLE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Hide articles and more");

    // Enable ResearchPro results
    public static final String ENABLE_CODE = "enable";
    public static final MessageKeyConstant ENABLE = new MessageKeyConstant(
            ENABLE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Show articles and more");

    // Loading...
    public static final String LOADING_CODE = "loading";
    public static final MessageKeyConstant LOADING = new MessageKeyConstant(
            LOADING_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Loading...");

    // Plain loading (without ellipsis)
    public static final String PLAIN_LOADING_CODE = "plainLoading";
    public static final MessageKeyConstant PLAIN_LOADING = new MessageKeyConstant(
            PLAIN_LOADING_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Loading");

    public static final String RESEARCHPRORESULTS_CODE = "researchProResults";
    public static final MessageKeyConstant RESEARCHPRORESULTS = new MessageKeyConstant(
            RESEARCHPRORESULTS_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Articles and more:");

    // Get more results
    public static final String RESEARCHPRO_RESULTS_HEADER_CODE = "researchProResultsHeader";
    /**
     * The default text begins with a space. It is part of the value, so trimming it changes what
     * is shown.
     */
    public static final MessageKeyConstant RESEARCHPRO_RESULTS_HEADER = new MessageKeyConstant(
            RESEARCHPRO_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, " Get more results:");

    // Results from Grokker
    public static final String GROKKER_RESULTS_HEADER_CODE = "resultsFromGrokker";
    /**
     * GROKKER_RESULTS_HEADER and METALIB_RESULTS_HEADER share the same "Results from ...:" shape
     * but are separate keys, so each can be customized without affecting the other.
     */
    public static final MessageKeyConstant GROKKER_RESULTS_HEADER = new MessageKeyConstant(
            GROKKER_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Results from Grokker:");

    // Results from Metalib
    public static final String METALIB_RESULTS_HEADER_CODE = "resultsFromMetalib";
    public static final MessageKeyConstant METALIB_RESULTS_HEADER = new MessageKeyConstant(
            METALIB_RESULTS_HEADER_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Results from Metalib:");

    // Access to content denied
    public static final String RESEARCHPRORESULTSDENIED_CODE = "researchProResultsDenied";
    public static final MessageKeyConstant RESEARCHPRORESULTSDENIED = new MessageKeyConstant(
            RESEARCHPRORESULTSDENIED_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "You are not authorized to view this content");

    // Facets header
    public static final String RESOURCEFACETS_CODE = "resourceFacets";
    public static final MessageKeyConstant RESOURCEFACETS = new MessageKeyConstant(
            RESOURCEFACETS_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Resources");

    // Results not found
    public static final String RESULTSNOTFOUND_CODE = "resultsNotFound";
    public static final MessageKeyConstant RESULTSNOTFOUND = new MessageKeyConstant(
            RESULTSNOTFOUND_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Results were not found for your search.");

    // Problem loading article results page
    public static final String ARTICLE_PAGER_ERROR_CODE = "articlePagerError";
    public static final MessageKeyConstant ARTICLE_PAGER_ERROR = new MessageKeyConstant(
            ARTICLE_PAGER_ERROR_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "There was a problem loading this page of results.");

    public static final String ARTICLE_PAGE_LOADING_CODE = "articlePageLoading";
    public static final MessageKeyConstant ARTICLE_PAGE_LOADING = new MessageKeyConstant(
            ARTICLE_PAGE_LOADING_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "This page is loading...");

    // Related Search header
    public static final String RELATED_SEARCH_CODE = "relatedSearches";
    public static final MessageKeyConstant RELATED_SEARCH = new MessageKeyConstant(
            RELATED_SEARCH_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Related Searches:");

    // Loading Related Searches
    public static final String RELATED_SEARCH_LOADING_CODE = "relatedSearchesLoading";
    public static final MessageKeyConstant RELATED_SEARCH_LOADING = new MessageKeyConstant(
            RELATED_SEARCH_LOADING_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "Loading related search terms...");

    // Facet for research pro results
    public static final String PEER_REVIEWED_CODE = "peerReviewed";
    public static final MessageKeyConstant PEER_REVIEWED = new MessageKeyConstant(
            PEER_REVIEWED_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Peer Reviewed");

    public static final String FULL_TEXT_CODE = "fullText";
    public static final MessageKeyConstant FULL_TEXT = new MessageKeyConstant(
            FULL_TEXT_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Full Text");

    public static final String PEER_AND_FULL_CODE = "peerAndFull";
    /**
     * The text "Both" is the third choice beside PEER_REVIEWED and FULL_TEXT, standing for the two
     * together as the key "peerAndFull" shows.
     */
    public static final MessageKeyConstant PEER_AND_FULL = new MessageKeyConstant(
            PEER_AND_FULL_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Both");

    public static final String LIMIT_TO_LIBRARY_COLLECTION_CODE = "limitToLibraryCollection";
    public static final MessageKeyConstant LIMIT_TO_LIBRARY_COLLECTION = new MessageKeyConstant(
            LIMIT_TO_LIBRARY_COLLECTION_CODE, CategoryConstant.RESEARCHPRO,
            Customizable.C_YES, "In Library Collection");

    /**
     * Most keys come as a pair: a String code and the MessageKeyConstant built from it. The code
     * is a static final String set from a literal, so it is a compile-time constant. It can serve
     * as a switch label or an annotation value, and Java copies its value into every class that
     * uses it. After changing a code, recompile those classes as well, or they keep the old value.
     */
    public static final String ARTICLE_LOGIN_TO_SEE_CONTENT_CODE = "articleLoginToSeeContent";
    public static final MessageKeyConstant ARTICLE_LOGIN_TO_SEE_CONTENT = new MessageKeyConstant(
            ARTICLE_LOGIN_TO_SEE_CONTENT_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Please log in and redo the search to see this information");

    public static final String ARTICLE_SUBJECTS_HEADER_CODE = "articleSubjectsHeader";
    public static final MessageKeyConstant ARTICLE_SUBJECTS_HEADER = new MessageKeyConstant(
            ARTICLE_SUBJECTS_HEADER_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Subject terms:");

    public static final String ERMAVAILABLE_CODE = "ermAvailable";
    public static final MessageKeyConstant ERMAVAILABLE = new MessageKeyConstant(ERMAVAILABLE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Show available");

    public static final String HOLDINGSAVAILABLE_CODE = "holdingsAvailable";
    /**
     * This key and the next two are the only ones in this class marked Customizable.C_NO, and all
     * three sit in the BIBRECORD category. Changing the flag does not change the code.
     */
    public static final MessageKeyConstant HOLDINGSAVAILABLE = new MessageKeyConstant(HOLDINGSAVAILABLE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Holdings Available");

    public static final String CHECKINEXTERNALLINK_CODE = "checkinExternalLinkLabel";
    /**
     * Shares the default text "Available Online" with SHOWERMHOLDINGOVERLAYTITLE. It has its own
     * code and category and a different Customizable flag, so changing one default does not touch
     * the other.
     */
    public static final MessageKeyConstant CHECKINEXTERNALLINK = new MessageKeyConstant(CHECKINEXTERNALLINK_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Available Online");

    public static final String HOLDINGSHEADERRECORDPAGE_CODE = "holdingsHeaderRecordPage";
    public static final MessageKeyConstant HOLDINGSHEADERRECORDPAGE = new MessageKeyConstant(HOLDINGSHEADERRECORDPAGE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Library Holdings");

    public static final String SNIPPETS_RESULTS_HEADER_CODE = "snippetsResultsHeader";
    /**
     * The default text carries the tokens $start, $end, $total and $phrase. Customized or
     * translated versions must keep each token spelled exactly so. Renaming one here has to be
     * matched wherever the tokens are replaced with values.
     */
    public static final MessageKeyConstant SNIPPETS_RESULTS_HEADER = new MessageKeyConstant(SNIPPETS_RESULTS_HEADER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Results $start-$end of $total for $phrase");

    public static final String SNIPPETS_SORTED_BY_CODE = "snippetsSortedBy";
    public static final MessageKeyConstant SNIPPETS_SORTED_BY = new MessageKeyConstant(SNIPPETS_SORTED_BY_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Sorted by:");

    public static final String SNIPPETS_SORT_BY_PAGE_NUMBER_CODE = "snippetsSortByPageNumber";
    public static final MessageKeyConstant SNIPPETS_SORT_BY_PAGE_NUMBER = new MessageKeyConstant(SNIPPETS_SORT_BY_PAGE_NUMBER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "page number");

    public static final String SNIPPETS_SORT_BY_RELEVANCE_CODE = "snippetsSortByRelevance";
    public static final MessageKeyConstant SNIPPETS_SORT_BY_RELEVANCE = new MessageKeyConstant(SNIPPETS_SORT_BY_RELEVANCE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "relevance");

    public static final String SNIPPETS_SECTION_HEADER_CODE = "snippetsSectionHeader";
    public static final MessageKeyConstant SNIPPETS_SECTION_HEADER = new MessageKeyConstant(SNIPPETS_SECTION_HEADER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Digitised Content");

    public static final String SHOW_MORE_SNIPPETS_CODE = "showMoreSnippets";
    public static final MessageKeyConstant SHOW_MORE_SNIPPETS = new MessageKeyConstant(SHOW_MORE_SNIPPETS_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "See more");

    public static final String SNIPPETS_PAGE_LABEL_CODE = "snippetsPageLabel";
    public static final MessageKeyConstant SNIPPETS_PAGE_LABEL= new MessageKeyConstant(SNIPPETS_PAGE_LABEL_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Page");

    public static final String JOURNALLIST_CODE = "journalList";
    public static final MessageKeyConstant JOURNALLIST = new MessageKeyConstant(JOURNALLIST_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "See detailed holdings and more information.");

    public static final String LICENSE_CODE = "license";
    public static final MessageKeyConstant LICENSE = new MessageKeyConstant(LICENSE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "License");

    public static final String MOREDETAILS_CODE = "moreDetails";
    public static final MessageKeyConstant MOREDETAILS = new MessageKeyConstant(MOREDETAILS_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "More Details");

    public static final String RESOURCETEXT_CODE = "resourceText";
    public static final MessageKeyConstant RESOURCETEXT = new MessageKeyConstant(RESOURCETEXT_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Go to this resource");

    public static final String SHOWERMHOLDINGOVERLAYTITLE_CODE = "showERMHoldingOverlayTitle";
    /**
     * Same default text as CHECKINEXTERNALLINK, kept apart from it by code, category and
     * Customizable flag.
     */
    public static final MessageKeyConstant SHOWERMHOLDINGOVERLAYTITLE = new MessageKeyConstant(SHOWERMHOLDINGOVERLAYTITLE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Available Online");

    public static final String ERMHEADERRECORDPAGE_CODE = "ermHeaderRecordPage";
    public static final MessageKeyConstant ERMHEADERRECORDPAGE = new MessageKeyConstant(ERMHEADERRECORDPAGE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Available");

    public static final String ERM_MORE_INFO_CODE = "ermMoreInfo";
    public static final MessageKeyConstant ERM_MORE_INFO = new MessageKeyConstant(ERM_MORE_INFO_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "more info");

    /**
     * The codes from here through REQUESTCLOSEDSTACKSOVERLAYTITLE start with a capital letter,
     * unlike the camel-case codes elsewhere. Keep the exact case when referring to them.
     */
    public static final String FEDSEARCHACCESSDENIED_CODE = "FedSearchAccessDenied";
    public static final MessageKeyConstant FEDSEARCHACCESSDENIED = new MessageKeyConstant(FEDSEARCHACCESSDENIED_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Sorry, you are not authorized to view this content.");

    public static final String FEDSEARCHACCESSDENIEDTITLE_CODE = "FedSearchAccessDeniedTitle";
    public static final MessageKeyConstant FEDSEARCHACCESSDENIEDTITLE = new MessageKeyConstant(FEDSEARCHACCESSDENIEDTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Access denied");

    public static final String REQUESTASRSOVERLAYTITLE_CODE = "RequestASRSOverlayTitle";
    public static final MessageKeyConstant REQUESTASRSOVERLAYTITLE = new MessageKeyConstant(REQUESTASRSOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting from ARS");

    public static final String REQUESTOVERLAYTITLE_CODE = "RequestOverlayTitle";
    public static final MessageKeyConstant REQUESTOVERLAYTITLE = new MessageKeyConstant(REQUESTOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting a Hold");

    public static final String REQUESTCLOSEDSTACKSOVERLAYTITLE_CODE = "RequestClosedStacksOverlayTitle";
    public static final MessageKeyConstant REQUESTCLOSEDSTACKSOVERLAYTITLE = new MessageKeyConstant(REQUESTCLOSEDSTACKSOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting from closed stacks");

    public static final String ADVANCEDSEARCHLINK_CODE = "advancedSearchLink";
    public static final MessageKeyConstant ADVANCEDSEARCHLINK = new MessageKeyConstant(ADVANCEDSEARCHLINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Advanced Search");

    public static final String ENCOREADVANCEDSEARCHLINK_CODE = "encoreAdvancedSearchLink";
    /**
     * Same default text as ADVANCEDSEARCHLINK under a separate code, so the two can be customized
     * independently.
     */
    public static final MessageKeyConstant ENCOREADVANCEDSEARCHLINK = new MessageKeyConstant(ENCOREADVANCEDSEARCHLINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Advanced Search");

    public static final String CLASSIC_CATALOG_LINK_CODE = "classicCatalogLink";
    public static final MessageKeyConstant CLASSIC_CATALOG_LINK = new MessageKeyConstant(CLASSIC_CATALOG_LINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Classic Catalog");

    public static final String FACETSLOADING_CODE = "facetsLoading";
    public static final MessageKeyConstant FACETSLOADING = new MessageKeyConstant(FACETSLOADING_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Loading Facets...");

    public static final String YEAR_INPUT_PLACEHOLDER_CODE = "yearInputPlaceholder";
    public static final MessageKeyConstant YEAR_INPUT_PLACEHOLDER = new MessageKeyConstant(YEAR_INPUT_PLACEHOLDER_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "YYYY");

    public static final String YEAR_RANGE_INPUT_ERROR_CODE = "yearRangeInputError";
    public static final MessageKeyConstant YEAR_RANGE_INPUT_ERROR = new MessageKeyConstant(YEAR_RANGE_INPUT_ERROR_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Please enter a valid date range (e.g., 2010-2013).");

    public static final String MOSTRELEVANT_CODE = "mostRelevant";
    public static final MessageKeyConstant MOSTRELEVANT = new MessageKeyConstant(MOSTRELEVANT_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Most Relevant");

    public static final String REFINEBY_CODE = "refineBy";
    public static final MessageKeyConstant REFINEBY = new MessageKeyConstant(REFINEBY_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Refine by:");

    public static final String REFINEDTO_CODE = "refinedTo";
    public static final MessageKeyConstant REFINEDTO = new MessageKeyConstant(REFINEDTO_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Refined to");

    public static final String SEARCHBUTTON_CODE = "searchButton";
    public static final MessageKeyConstant SEARCHBUTTON = new MessageKeyConstant(SEARCHBUTTON_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Search");

    public static final String SEARCHPROMPT_CODE = "searchPrompt";
    public static final MessageKeyConstant SEARCHPROMPT = new MessageKeyConstant(SEARCHPROMPT_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Search:");

    public static final String SERIALSONLYSEARCH_CODE = "serialsOnlySearch";
    public static final MessageKeyConstant SERIALSONLYSEARCH = new MessageKeyConstant(SERIALSONLYSEARCH_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Serials");

    public static final String TRYAGAIN_CODE = "tryAgain";
    /**
     * This default text embeds <br> tags. They show as line breaks only where the message is
     * written out without HTML escaping; elsewhere the tags appear literally. Customized text for
     * this key has to follow the same markup convention.
     */
    public static final MessageKeyConstant TRYAGAIN = new MessageKeyConstant(TRYAGAIN_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Try<br>- Confirming the spelling of "
                                                       + "your search words<br>-Using other "
                                                       + "words for the subject of your "
                                                       + "searches<br>-Providing more letters "
                                                       + "of the search words if you are using "
                                                       + "wildcards.");

    public static final String ADVANCEDSEARCH_INPUT_MESSAGE_CODE = "advancedSearchInputMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_INPUT_MESSAGE = new MessageKeyConstant(
            ADVANCEDSEARCH_INPUT_MESSAGE_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Use the form below to construct your query");

    /**
     * The code ends in "PromptMessage" while the field ends in PROMPT. Refer to the key through
     * the constant rather than rebuilding the string from the field name.
     */
    public static final String ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT_CODE = "advancedSearchOperatorSelectionPromptMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT = new MessageKeyConstant(
            ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Add boolean:");

    public static final String ADVANCEDSEARCH_AND_OPERATOR_CODE = "advancedSearchAndMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_AND_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_AND_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "AND");

    public static final String ADVANCEDSEARCH_OR_OPERATOR_CODE = "advancedSearchOrMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_OR_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_OR_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "OR");

    public static final String ADVANCEDSEARCH_NOT_OPERATOR_CODE = "advancedSearchNotMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_NOT_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_NOT_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "NOT");

    /**
     * This code uses underscores rather than camel case and must be spelled exactly.
     */
    public static final String REMOVE_CONDITION_TEXT_CODE = "remove_condition_text";
    public static final MessageKeyConstant REMOVE_CONDITION_TEXT = new MessageKeyConstant(
            REMOVE_CONDITION_TEXT_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Remove the condition");

    /**
     * Unlike most codes here, this one contains a space and capitals, and it matches its default
     * text word for word. The code and the text are still separate values. Rewording the text must
     * leave the code exactly as spelled.
     */
    public static final String RESET_SEARCH_CODE = "Reset search";
    public static final MessageKeyConstant RESET_SEARCH = new MessageKeyConstant(
            RESET_SEARCH_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Reset search");

    /**
     * Like the reset key, this code holds a space and capitals and must be matched exactly. The
     * same applies to the EDS limits code below.
     */
    public static final String EDS_EXPANDERS_CODE = "EDS Expanders";
    public static final MessageKeyConstant EDS_EXPANDERS = new MessageKeyConstant(EDS_EXPANDERS_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "EDS Expanders");

    public static final String EDS_LIMITS_CODE = "EDS Limits";
    public static final MessageKeyConstant EDS_LIMITS = new MessageKeyConstant(EDS_LIMITS_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "EDS Limits");

    public static final String ADVANCEDSEARCH_DATE_TO_CODE = "advancedSearchDateToMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_DATE_TO = new MessageKeyConstant(
            ADVANCEDSEARCH_DATE_TO_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "to");

    public static final String BASICSEARCH_LINK_CODE = "basicSearchLink";
    public static final MessageKeyConstant BASICSEARCH_LINK = new MessageKeyConstant(
            BASICSEARCH_LINK_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Basic Search");
            
    public static final String ADVANCEDSEARCH_ANY_CODE = "advancedSearchAny";
    /**
     * The field drops the underscore that its code constant keeps (ADVANCEDSEARCHANY against
     * ADVANCEDSEARCH_ANY_CODE). Both refer to the "advancedSearchAny" key.
     */
    public static final MessageKeyConstant ADVANCEDSEARCHANY = new MessageKeyConstant(
            ADVANCEDSEARCH_ANY_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "ANY");
 
    public static final String ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE_CODE = "advancedSearchEmptySearch";
    public static final MessageKeyConstant ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE = new MessageKeyConstant(
            ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Please enter at least one search term.");
 
    public static final String MOBILE_PORTFOLIOS_BUTTON_TOOLTIP_CODE = "mobilePortfoliosButtonTooltip";
    public static final MessageKeyConstant MOBILE_PORTFOLIOS_BUTTON_TOOLTIP = new MessageKeyConstant(
            MOBILE_PORTFOLIOS_BUTTON_TOOLTIP_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "This button selects a source to be searched.");

    public static final String MOBILE_FACETS_BUTTON_TOOLTIP_CODE = "mobileFacetsButtonTooltip";
    public static final MessageKeyConstant MOBILE_FACETS_BUTTON_TOOLTIP = new MessageKeyConstant(
            MOBILE_FACETS_BUTTON_TOOLTIP_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "This button filters your search results.");

    public static final String BACK_TO_BASIC_SEARCH_CODE = "backToBasicSearch";
    public static final MessageKeyConstant BACK_TO_BASIC_SEARCH = new MessageKeyConstant(
            BACK_TO_BASIC_SEARCH_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "Back to basic search");

    public static final String ADDTAG_CODE = "addTag";
    public static final MessageKeyConstant ADDTAG = new MessageKeyConstant(ADDTAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Add a Tag");

    /**
     * Despite its plural name, this key defaults to the singular "Add tag". It is separate from
     * ADDTAG, which defaults to "Add a Tag".
     */
    public static final String ADDTAGS_CODE = "addTags";
    public static final MessageKeyConstant ADDTAGS = new MessageKeyConstant(ADDTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Add tag");

    public static final String CANNOTTAG_CODE = "cannotTag";
    public static final MessageKeyConstant CANNOTTAG = new MessageKeyConstant(CANNOTTAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Sorry, you are not authorized to add tags.");

    public static final String CLOSEWINDOW_CODE = "closeWindow";
    public static final MessageKeyConstant CLOSEWINDOW = new MessageKeyConstant(CLOSEWINDOW_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "close");

    public static final String COMMUNITYTAGSPUNCT_CODE = "communityTagsPunctuated";
    public static final MessageKeyConstant COMMUNITYTAGSPUNCT = new MessageKeyConstant(COMMUNITYTAGSPUNCT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Community Tags:");

    public static final String COMMUNITY_TAGS_INPUT_HEADER_CODE = "communityTagsInputHeader";
    public static final MessageKeyConstant COMMUNITY_TAGS_INPUT_HEADER = new MessageKeyConstant(
            COMMUNITY_TAGS_INPUT_HEADER_CODE, CategoryConstant.TAGCLOUD, Customizable.C_YES, "Tag");

    public static final String EMAILADDRESSPROMPT_CODE = "emailAddressPrompt";
    public static final MessageKeyConstant EMAILADDRESSPROMPT = new MessageKeyConstant(EMAILADDRESSPROMPT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Your Email Address:");

    public static final String HIDEREPORTTAGABUSELINK_CODE = "hideReportTagAbuseLink";
    public static final MessageKeyConstant HIDEREPORTTAGABUSELINK = new MessageKeyConstant(HIDEREPORTTAGABUSELINK_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Hide Report Tagging Abuse");

    public static final String MYTAGS_CODE = "myTags";
    public static final MessageKeyConstant MYTAGS = new MessageKeyConstant(MYTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "My Tags");

    public static final String ALLTAGS_CODE = "allTags";
    public static final MessageKeyConstant ALLTAGS = new MessageKeyConstant(ALLTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "All Tags");

    public static final String REFINETAG_CODE = "refineTag";
    public static final MessageKeyConstant REFINETAG = new MessageKeyConstant(REFINETAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Refine by Tag:");

    public static final String REPORTTAGABUSELINK_CODE = "reportTagAbuseLink";
    public static final MessageKeyConstant REPORTTAGABUSELINK = new MessageKeyConstant(REPORTTAGABUSELINK_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Report Tagging Abuse");

    public static final String SHOWMORETAGS_CODE = "showMoreTags";
    public static final MessageKeyConstant SHOWMORETAGS = new MessageKeyConstant(SHOWMORETAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "[Show more tags]");

    public static final String SUBMIT_CODE = "submit";
    public static final MessageKeyConstant SUBMIT = new MessageKeyConstant(SUBMIT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Submit");

    public static final String SUBMITBUTTON_CODE = "submitButton";
    /**
     * SUBMIT and SUBMITBUTTON both default to "Submit" under different codes, so customizing one
     * leaves the other unchanged.
     */
    public static final MessageKeyConstant SUBMITBUTTON = new MessageKeyConstant(SUBMITBUTTON_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Submit");

    public static final String TAGNAMESPROMPT_CODE = "tagNamesPrompt";
    public static final MessageKeyConstant TAGNAMESPROMPT = new MessageKeyConstant(TAGNAMESPROMPT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Offending Tags:");

    public static final String TAGSLOADING_CODE = "tagsLoading";
    public static final MessageKeyConstant TAGSLOADING = new MessageKeyConstant(TAGSLOADING_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Loading Tags...");

    /**
     * The code "topExpandHeader" does not follow either field name, and the field adds HEADER
     * where the code constant has none. Use the constant rather than deriving the code from a
     * name.
     */
    public static final String TOPTAGS_EXPAND_LAUNCH_CODE = "topExpandHeader";
    public static final MessageKeyConstant TOPTAGS_EXPAND_LAUNCH_HEADER = new MessageKeyConstant(TOPTAGS_EXPAND_LAUNCH_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Click to expand search.");

    /**
     * The code "topExpandTagsHeader" is distinct from the one above. Its default text differs from
     * TOPTAGSHEADER's only in the last verb, expand against refine.
     */
    public static final String TOPTAGS_EXPAND_HEADER_CODE = "topExpandTagsHeader";
    public static final MessageKeyConstant TOPTAGS_EXPAND_HEADER = new MessageKeyConstant(TOPTAGS_EXPAND_HEADER_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Top tags for these results. Click tag to expand search.");

    public static final String TOPTAGSHEADER_CODE = "topTagsHeader";
    public static final MessageKeyConstant TOPTAGSHEADER = new MessageKeyConstant(TOPTAGSHEADER_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Top tags for these results. Click tag to refine search.");

    public static final String COMMUNITY_TAGS_COUNT_PLURAL_LABEL_CODE = "communityTagsCountPluralLabel";

	// Community tags message keys
	public static final MessageKeyConstant COMMUNITY_TAGS_COUNT_PLURAL_LABEL = new MessageKeyConstant("communityTagsCountPluralLabel", CategoryConstant.TAGCLOUD, Customizable.C_YES, "tags");
	/**
	 * Literal _CODE strings are compile-time constants, so Java copies them into every class that
	 * uses them. After changing one, rebuild every class that refers to it, or those classes keep
	 * the old key.
	 */
	public static final String COMMUNITY_TAGS_COUNT_SINGLE_LABEL_CODE = "communityTagsCountSingleLabel";
	/**
	 * Both tag count labels are filed under TAGCLOUD, while the remaining community tag messages
	 * use COMMUNITY. The singular and plural pair should stay in the same category.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_COUNT_SINGLE_LABEL = new MessageKeyConstant(COMMUNITY_TAGS_COUNT_SINGLE_LABEL_CODE, CategoryConstant.TAGCLOUD, Customizable.C_YES, "tag");
	public static final String COMMUNITY_TAGS_SUBMITTED_CODE =  "communityTagsSubmitted";
	/**
	 * The submission confirmation and error messages use the COMMUNITY category, separate from the
	 * TAGCLOUD count labels above.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_SUBMITTED = new MessageKeyConstant(COMMUNITY_TAGS_SUBMITTED_CODE,CategoryConstant.COMMUNITY, Customizable.C_YES, "Community tag(s) submitted successfully. Thank you!");
	public static final String COMMUNITY_TAGS_SUBMITTED_ERROR_CODE = "communityTagsSubmittedError";
	public static final MessageKeyConstant COMMUNITY_TAGS_SUBMITTED_ERROR = new MessageKeyConstant(COMMUNITY_TAGS_SUBMITTED_ERROR_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "An error has occurred and your community tags were not submitted.  Please try again later.");
	public static final String COMMUNITY_TAGS_PROMPT_CODE = "communityTagsPrompt";
	/**
	 * The prompt names commas as the tag separator. If the accepted separator changes, this
	 * wording has to follow.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_PROMPT = new MessageKeyConstant(COMMUNITY_TAGS_PROMPT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Separate tags with commas.");
	public static final String COMMUNITY_TAGS_TEXT_INPUT_ERROR_CODE = "communityTagsTextInputError";
	/**
	 * The 1 and 75 limits exist only in this wording. Nothing in this constant enforces them, so
	 * if the accepted length changes, this text must be changed by hand to match.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_TEXT_INPUT_ERROR = new MessageKeyConstant(COMMUNITY_TAGS_TEXT_INPUT_ERROR_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Tag input must be between 1 and 75 characters");
			
	// Faceted search message keys
	public static final String FACET_AVAILABILITY_CODE = FacetId.AVAILABILITY.getMessageCode();
	/**
	 * Codes taken from FacetId are computed when the class loads, so they are not compile-time
	 * constants. They cannot serve as switch case labels or annotation values. Renaming a message
	 * code in FacetId silently changes the key stored here. Each such _CODE field must stay above
	 * the constant that reads it, because Java rejects a forward reference to a static field by
	 * simple name.
	 */
	public static final MessageKeyConstant FACET_AVAILABILITY = new MessageKeyConstant(FACET_AVAILABILITY_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.AVAILABILITY.getDefaultName());
	/**
	 * This code is a literal with an underscore rather than a FacetId message code. It does not
	 * follow renames in FacetId.
	 */
	public static final String FACET_AVAILABLE_ONLINE_CODE =  "available_online";
	public static final MessageKeyConstant FACET_AVAILABLE_ONLINE = new MessageKeyConstant(FACET_AVAILABLE_ONLINE_CODE,CategoryConstant.FACETS, Customizable.C_YES, "Online");
	public static final String FACET_READERS_CODE = FacetId.READERS.getMessageCode();
	public static final MessageKeyConstant FACET_READERS = new MessageKeyConstant(FACET_READERS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.READERS.getDefaultName());
	public static final String FACET_COPIES_CODE = FacetId.COPIES.getMessageCode();
	public static final MessageKeyConstant FACET_COPIES = new MessageKeyConstant(FACET_COPIES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COPIES.getDefaultName());
	public static final String FACET_RATINGS_CODE = FacetId.RATINGS.getMessageCode();
	public static final MessageKeyConstant FACET_RATINGS = new MessageKeyConstant(FACET_RATINGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.RATINGS.getDefaultName());
	public static final String FACET_REVIEWS_CODE = FacetId.REVIEWS.getMessageCode();
	public static final MessageKeyConstant FACET_REVIEWS = new MessageKeyConstant(FACET_REVIEWS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.REVIEWS.getDefaultName());
	public static final String FACET_MEDIA_CODE = FacetId.MEDIA.getMessageCode();
	public static final MessageKeyConstant FACET_MEDIA = new MessageKeyConstant(FACET_MEDIA_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.MEDIA.getDefaultName());
	
	public static final String FACET_LANGUAGES_CODE = FacetId.LANGUAGES.getMessageCode();
	public static final MessageKeyConstant FACET_LANGUAGES = new MessageKeyConstant(FACET_LANGUAGES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.LANGUAGES.getDefaultName());
	public static final String FACET_PUBLISHDATE_CODE = FacetId.PUBLISHDATE.getMessageCode();
	public static final MessageKeyConstant FACET_PUBLISHDATE = new MessageKeyConstant(FACET_PUBLISHDATE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PUBLISHDATE.getDefaultName());
	/**
	 * The year label under the publish date facet uses a fixed literal code rather than one
	 * derived from FacetId.PUBLISHDATE. The two keys are independent.
	 */
	public static final String PUBLISHDATE_YEAR_CODE = "pubdateyear";
	public static final MessageKeyConstant PUBLISHDATE_YEAR = new MessageKeyConstant(PUBLISHDATE_YEAR_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Year");
	public static final String FACET_COLLECTIONS_CODE = FacetId.COLLECTIONS.getMessageCode();
	public static final MessageKeyConstant FACET_COLLECTIONS = new MessageKeyConstant(FACET_COLLECTIONS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COLLECTIONS.getDefaultName());
	public static final String FACET_LOCATION_CODE = FacetId.LOCATION.getMessageCode();
	public static final MessageKeyConstant FACET_LOCATION = new MessageKeyConstant(FACET_LOCATION_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.LOCATION.getDefaultName());
	public static final String FACET_PUBLISHER_CODE = FacetId.PUBLISHER.getMessageCode();
	public static final MessageKeyConstant FACET_PUBLISHER = new MessageKeyConstant(FACET_PUBLISHER_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PUBLISHER.getDefaultName());
	public static final String FACET_WORDS_IN_CODE = FacetId.WORDS_IN.getMessageCode();
	public static final MessageKeyConstant FACET_WORDS_IN = new MessageKeyConstant(FACET_WORDS_IN_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.WORDS_IN.getDefaultName());
	public static final String FACET_GENRE_CODE =	FacetId.GENRE.getMessageCode();
	public static final MessageKeyConstant FACET_GENRE = new MessageKeyConstant(FACET_GENRE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENRE.getDefaultName());
	public static final String FACET_SERIES_CODE =	FacetId.SERIES.getMessageCode();
	public static final MessageKeyConstant FACET_SERIES = new MessageKeyConstant(FACET_SERIES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.SERIES.getDefaultName());

	/**
	 * GENERIC1 through GENERIC10 each take their code and default name from the matching FacetId
	 * entry. Adding an eleventh slot needs both a new FacetId entry and a new pair of fields here.
	 */
	public static final String FACET_GENERIC_1_CODE = FacetId.GENERIC1.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_1 = new MessageKeyConstant(FACET_GENERIC_1_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC1.getDefaultName());
	public static final String FACET_GENERIC_2_CODE = FacetId.GENERIC2.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_2 = new MessageKeyConstant(FACET_GENERIC_2_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC2.getDefaultName());
	public static final String FACET_GENERIC_3_CODE = FacetId.GENERIC3.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_3 = new MessageKeyConstant(FACET_GENERIC_3_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC3.getDefaultName());
	public static final String FACET_GENERIC_4_CODE = FacetId.GENERIC4.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_4 = new MessageKeyConstant(FACET_GENERIC_4_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC4.getDefaultName());
	public static final String FACET_GENERIC_5_CODE = FacetId.GENERIC5.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_5 = new MessageKeyConstant(FACET_GENERIC_5_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC5.getDefaultName());
	public static final String FACET_GENERIC_6_CODE = FacetId.GENERIC6.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_6 = new MessageKeyConstant(FACET_GENERIC_6_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC6.getDefaultName());
	public static final String FACET_GENERIC_7_CODE = FacetId.GENERIC7.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_7 = new MessageKeyConstant(FACET_GENERIC_7_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC7.getDefaultName());
	public static final String FACET_GENERIC_8_CODE = FacetId.GENERIC8.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_8 = new MessageKeyConstant(FACET_GENERIC_8_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC8.getDefaultName());
	public static final String FACET_GENERIC_9_CODE = FacetId.GENERIC9.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_9 = new MessageKeyConstant(FACET_GENERIC_9_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC9.getDefaultName());
	public static final String FACET_GENERIC_10_CODE = FacetId.GENERIC10.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_10 = new MessageKeyConstant(FACET_GENERIC_10_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC10.getDefaultName());
	
	// Words-In facets (subtypes)
	public static final String FACET_WORDS_IN_TITLE_CODE = "Title";
	/**
	 * The Words-In subtype codes are capitalized words that also equal their default text. Because
	 * they are keys, editing the displayed label must not touch the code string.
	 */
	public static final MessageKeyConstant FACET_WORDS_IN_TITLE = new MessageKeyConstant(FACET_WORDS_IN_TITLE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Title");
	public static final String FACET_WORDS_IN_SUBJECT_CODE = "Subject";
	public static final MessageKeyConstant FACET_WORDS_IN_SUBJECT = new MessageKeyConstant(FACET_WORDS_IN_SUBJECT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject");
	public static final String FACET_WORDS_IN_AUTHOR_CODE = "Author";
	public static final MessageKeyConstant FACET_WORDS_IN_AUTHOR = new MessageKeyConstant(FACET_WORDS_IN_AUTHOR_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Author");
	public static final String FACET_WORDS_IN_KEYWORD_CODE = "Keyword";
	public static final MessageKeyConstant FACET_WORDS_IN_KEYWORD = new MessageKeyConstant(FACET_WORDS_IN_KEYWORD_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Keyword");	
	public static final String FACET_TAGS_CODE = FacetId.TAGS.getMessageCode();
	public static final MessageKeyConstant FACET_TAGS = new MessageKeyConstant(FACET_TAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.TAGS.getDefaultName());
	public static final String FACET_SUBJECTTAGS_CODE = FacetId.SUBJECTTAGS.getMessageCode();
	public static final MessageKeyConstant FACET_SUBJECTTAGS = new MessageKeyConstant(FACET_SUBJECTTAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.SUBJECTTAGS.getDefaultName());
	public static final String FACET_COMMUNITYTAGS_CODE = FacetId.COMMUNITYTAGS.getMessageCode();
	public static final MessageKeyConstant FACET_COMMUNITYTAGS = new MessageKeyConstant(FACET_COMMUNITYTAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COMMUNITYTAGS.getDefaultName());
	public static final String FACET_FULLTEXT_CODE = FacetId.FULLTEXT.getMessageCode();
	public static final MessageKeyConstant FACET_FULLTEXT = new MessageKeyConstant(FACET_FULLTEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.FULLTEXT.getDefaultName());
	public static final String FACET_INSTITUTIONS_CODE = FacetId.INSTITUTIONS.getMessageCode();
	public static final MessageKeyConstant FACET_INSTITUTIONS = new MessageKeyConstant(FACET_INSTITUTIONS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.INSTITUTIONS.getDefaultName());
	/**
	 * FacetId.NONE also gets a key, so any text that FacetId supplies for it can be customized
	 * like a real facet.
	 */
	public static final String FACET_NONE_CODE = FacetId.NONE.getMessageCode();
	public static final MessageKeyConstant FACET_NONE = new MessageKeyConstant(FACET_NONE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.NONE.getDefaultName());
	public static final String FACET_PHRASE_CODE = FacetId.PHRASE.getMessageCode();
	public static final MessageKeyConstant FACET_PHRASE = new MessageKeyConstant(FACET_PHRASE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PHRASE.getDefaultName());
	/**
	 * The articles facet code is a fixed literal with no FacetId counterpart, unlike the facet
	 * keys around it.
	 */
	public static final String FACET_ARTICLES_CODE = "facetarticles";
	public static final MessageKeyConstant FACET_ARTICLES = new MessageKeyConstant(FACET_ARTICLES_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Articles");
	public static final String FACET_ALERT_FLAG_DATE_CODE = FacetId.ALERTFLAGDATE.getMessageCode();
	public static final MessageKeyConstant FACET_ALERT_FLAG_DATE = new MessageKeyConstant(FACET_ALERT_FLAG_DATE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.ALERTFLAGDATE.getDefaultName());
	
	// Ebsco facet values
	public static final String EDS_FACET_SUBJECTEDS_CODE = "edsfacetsubjecteds";
	/**
	 * The default "Subject" duplicates FACET_WORDS_IN_SUBJECT. Only the code, edsfacetsubjecteds,
	 * tells the two apart.
	 */
	public static final MessageKeyConstant EDS_FACET_SUBJECTEDS = new MessageKeyConstant(EDS_FACET_SUBJECTEDS_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject");
	public static final String EDS_FACET_PUBLISHER_CODE = "edsfacetpublisher";
	public static final MessageKeyConstant EDS_FACET_PUBLISHER = new MessageKeyConstant(EDS_FACET_PUBLISHER_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Publisher");
	public static final String EDS_FACET_JOURNAL_CODE = "edsfacetjournal";
	public static final MessageKeyConstant EDS_FACET_JOURNAL = new MessageKeyConstant(EDS_FACET_JOURNAL_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Journal");
	public static final String EDS_FACET_SOURCETYPE_CODE = "edsfacetsourcetype";
	public static final MessageKeyConstant EDS_FACET_SOURCETYPE = new MessageKeyConstant(EDS_FACET_SOURCETYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Source Type");
	public static final String EDS_FACET_CONTENTPROVIDER_CODE = "edsfacetcontentprovider";
	public static final MessageKeyConstant EDS_FACET_CONTENTPROVIDER = new MessageKeyConstant(EDS_FACET_CONTENTPROVIDER_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Content Provider");
	public static final String EDS_FACET_LANGUAGE_CODE = "edsfacetlanguage";
	public static final MessageKeyConstant EDS_FACET_LANGUAGE = new MessageKeyConstant(EDS_FACET_LANGUAGE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Language");
	public static final String EDS_FACET_SUBJECTGEOGRAPHIC_CODE = "edsfacetsubjectgeographic";
	public static final MessageKeyConstant EDS_FACET_SUBJECTGEOGRAPHIC = new MessageKeyConstant(EDS_FACET_SUBJECTGEOGRAPHIC_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject Geographic");
	public static final String EDS_FACET_AVAILABILITY_CODE = "edsfacetavailability";
	public static final MessageKeyConstant EDS_FACET_AVAILABILITY = new MessageKeyConstant(EDS_FACET_AVAILABILITY_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Availability");

	// Meta facet values
	public static final String META_FACET_CATEGORYTYPE_CODE = "metafacetcategorytype";
	public static final MessageKeyConstant META_FACET_CATEGORYTYPE = new MessageKeyConstant(META_FACET_CATEGORYTYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Result type");
	/**
	 * The EDS limit type label is filed under FACETS along with the other meta facet values.
	 */
	public static final String META_FACET_EDS_LIMIT_TYPE_CODE = "metafacetedslimittype";
	public static final MessageKeyConstant META_FACET_EDS_LIMIT_TYPE = new MessageKeyConstant(META_FACET_EDS_LIMIT_TYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "EDS Limits");
	/**
	 * The code reads "categorycodeeds" while the field name reads CATEGORYVALUE. Use the string as
	 * it stands when looking up the key.
	 */
	public static final String META_FACET_CATEGORYVALUE_EDS_CODE = "metafacetcategorycodeeds";
	public static final MessageKeyConstant META_FACET_CATEGORYVALUE_EDS = new MessageKeyConstant(META_FACET_CATEGORYVALUE_EDS_CODE, CategoryConstant.FACETS, Customizable.C_YES, "EBSCO EDS");
	public static final String EDS_EBOOK_MEDIA_TYPE_LABEL_CODE = "edsEbookMediaTypeLabel";
	/**
	 * This key sits among the meta facet entries but is filed under CategoryConstant.BROWSE, not
	 * FACETS. Moving it to another category changes where it is grouped, not its code.
	 */
	public static final MessageKeyConstant EDS_EBOOK_MEDIA_TYPE_LABEL = new MessageKeyConstant(EDS_EBOOK_MEDIA_TYPE_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "EDS eBook");
	public static final String META_FACET_CATEGORYVALUE_CATALOG_CODE = "metafacetcategorycodecatalog";
	public static final MessageKeyConstant META_FACET_CATEGORYVALUE_CATALOG = new MessageKeyConstant(META_FACET_CATEGORYVALUE_CATALOG_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Library Catalog");
	
	/**
	 * The apply button is filed under FACETS rather than GENERAL, so it is grouped with the facet
	 * labels.
	 */
	public static final String APPLY_BUTTON_CODE = "apply_button";
	public static final MessageKeyConstant APPLY_BUTTON = new MessageKeyConstant(APPLY_BUTTON_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Apply");
	
	// Content category labels
	public static final String CONTENT_CATEGORY_CATALOG_CODE = "contentCategoryCatalog";
	public static final MessageKeyConstant CONTENT_CATEGORY_CATALOG = new MessageKeyConstant(CONTENT_CATEGORY_CATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Catalog");
	public static final String CONTENT_CATEGORY_HARVESTED_CODE = "contentCategoryHarvested";
	/**
	 * The label "Images" does not match the HARVESTED code name. Look the entry up by its code,
	 * never by its displayed text.
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_HARVESTED = new MessageKeyConstant(CONTENT_CATEGORY_HARVESTED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Images");
	public static final String CONTENT_CATEGORY_FEDERATED_CODE = "contentCategoryFederated";
	/**
	 * This default reads "Articles", the same as FACET_ARTICLES, but the code and category differ.
	 * The two keys are separate and customizing one leaves the other unchanged.
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_FEDERATED = new MessageKeyConstant(CONTENT_CATEGORY_FEDERATED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Articles");
	public static final String CONTENT_CATEGORY_INTERFILED_CODE = "contentCategoryInterfiled";
	/**
	 * This key is for the interfiled category, shown by default as "CatalogPlus".
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_INTERFILED = new MessageKeyConstant(CONTENT_CATEGORY_INTERFILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "CatalogPlus");
	public static final String CONTENT_CATEGORY_EDS_CODE = "contentCategoryEDS";
	public static final MessageKeyConstant CONTENT_CATEGORY_EDS = new MessageKeyConstant(CONTENT_CATEGORY_EDS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "EDS");	
	
	/**
	 * This entry uses the GENERAL category and allows customization, like the other miscellaneous
	 * labels.
	 */
	public static final String PATRONNUMBER_CODE = "patronNumber";
	public static final MessageKeyConstant PATRONNUMBER = new MessageKeyConstant(PATRONNUMBER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Patron Number");
	
	public static final String REQUESTSUCCESSMESSAGE_CODE = "requestSuccessMessage";
	/**
	 * The default text carries the literal token $title. Customized or translated text should keep
	 * that token spelled exactly as it is here, or the title will not appear where this text is
	 * used.
	 */
	public static final MessageKeyConstant REQUESTSUCCESSMESSAGE = new MessageKeyConstant(REQUESTSUCCESSMESSAGE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your request for $title was successful.");
	
	// Misc
	public static final String NUMBER_CODE = "number";
	/**
	 * These short general labels use plain lowercase codes. Any other key with the same code would
	 * collide with them.
	 */
	public static final MessageKeyConstant NUMBER = new MessageKeyConstant(NUMBER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Number");
	public static final String BACK_CODE = "back";
	public static final MessageKeyConstant BACK = new MessageKeyConstant(BACK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Back");
	public static final String FORWARD_CODE = "forward";
	public static final MessageKeyConstant FORWARD = new MessageKeyConstant(FORWARD_CODE,CategoryConstant.GENERAL, Customizable.C_YES, "Forward");


	/**
	 * EMAIL and REQUESTING have no separate _CODE field, so their keys exist only as the literals
	 * in these constructor calls. Code that needs the key text must read it from here or repeat
	 * it.
	 */
	public static final MessageKeyConstant EMAIL = new MessageKeyConstant("email", CategoryConstant.EMAIL, Customizable.C_YES, "Email");
	/**
	 * This is the only entry whose key is written inline rather than held in a _CODE constant, so no
	 * other code can refer to the string "requesting" through this class.
	 */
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
	 * WORLDCAT is filed under CategoryConstant.INNREACH, together with the resource-sharing messages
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

  public static final String BOOKCART_BRIEF_TEXT_CODE = "bookCartBriefText";
  /**
   * The BOOKCART brief and full text labels are a pair. Each is customizable on its own key.
   */
  public static final MessageKeyConstant BOOKCART_BRIEF_TEXT = new MessageKeyConstant(
      BOOKCART_BRIEF_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Brief Text");

  public static final String BOOKCART_FULL_TEXT_CODE = "bookCartFullText";
  public static final MessageKeyConstant BOOKCART_FULL_TEXT = new MessageKeyConstant(
      BOOKCART_FULL_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Full Text");

  public static final String ARTICLES_BLOCK_HEADER_CODE = "articlesBlockHeader";

  public static final MessageKeyConstant ARTICLES_BLOCK_HEADER = new MessageKeyConstant(
      ARTICLES_BLOCK_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Top results for articles:");
  public static final String ARTICLES_TOOLTIP_HEADER_CODE = "articlesTooltipHeader";

  public static final MessageKeyConstant ARTICLES_TOOLTIP_HEADER = new MessageKeyConstant(
      ARTICLES_TOOLTIP_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Article Info:");
  public static final String ARTICLES_MEDIA_TYPE_LABEL_CODE = "articlesMediaTypeLabel";

  public static final MessageKeyConstant ARTICLES_MEDIA_TYPE_LABEL = new MessageKeyConstant(
      ARTICLES_MEDIA_TYPE_LABEL_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "Article");
  public static final String ARTICLES_BLOCK_VIEW_OVER_TEXT_CODE = "articlesBlockViewOverText";

  /**
   * The trailing space separates this prefix from whatever text is placed after it. Customized
   * text should keep a separator.
   */
  public static final MessageKeyConstant ARTICLES_BLOCK_VIEW_OVER_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_VIEW_OVER_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View over ");
  public static final String ARTICLES_BLOCK_VIEW_MORE_TEXT_CODE = "articlesBlockViewMoreText";

  public static final MessageKeyConstant ARTICLES_BLOCK_VIEW_MORE_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_VIEW_MORE_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View more");
  public static final String ARTICLES_BLOCK_LINK_TEXT_CODE = "articlesBlockLinkText";

  /**
   * The number 500 is part of the fixed default text, not a placeholder. It does not change with
   * the actual result count.
   */
  public static final MessageKeyConstant ARTICLES_BLOCK_LINK_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_LINK_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View over 500 more articles");
  public static final String ARTICLES_NOT_FOUND_CODE = "articlesNotFound";
  public static final MessageKeyConstant ARTICLES_NOT_FOUND = new MessageKeyConstant(
      ARTICLES_NOT_FOUND_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "No articles matched your search");
  /**
   * As with the other "label: " entries, the trailing space keeps the label apart from the value
   * that follows.
   */
  public static final String DATABASE_LABEL_CODE = "databaseLabel";
  public static final MessageKeyConstant DATABASE_LABEL = new MessageKeyConstant(
      DATABASE_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Database: ");
  public static final String CONTENT_PROVIDER_LABEL_CODE = "contentProviderLabel";
  public static final MessageKeyConstant CONTENT_PROVIDER_LABEL = new MessageKeyConstant(
      CONTENT_PROVIDER_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Content provider: ");
  public static final String ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL_CODE = "articlesPortfolioSectionHeaderLabel";
  public static final MessageKeyConstant ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL = new MessageKeyConstant(
      ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "Databases: ");
  public static final String CHANGE_ARTICLES_ACCOUNT_CODE = "changeArticlesAccount";
  public static final MessageKeyConstant CHANGE_ARTICLES_ACCOUNT = new MessageKeyConstant(
      CHANGE_ARTICLES_ACCOUNT_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "change");

  public static final String COMMUNITY_COMMENT_ANONYMOUS_CODE = "communityCommentAnonymous";
  public static final MessageKeyConstant COMMUNITY_COMMENT_ANONYMOUS = new MessageKeyConstant(
      COMMUNITY_COMMENT_ANONYMOUS_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Anonymous");

  public static final String UNAPPROVED_COMMENT_CODE = "unapprovedComment";
  public static final MessageKeyConstant UNAPPROVED_COMMENT = new MessageKeyConstant(
      UNAPPROVED_COMMENT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "This comment has not yet been approved");
  /**
   * "wrote:" and "says:" are two alternative verbs under separate keys in the same COMMUNITY
   * category.
   */
  public static final String COMMUNITY_COMMENT_WROTE_CODE = "communityCommentWrote";
  public static final MessageKeyConstant COMMUNITY_COMMENT_WROTE = new MessageKeyConstant(
      COMMUNITY_COMMENT_WROTE_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "wrote:");
  public static final String COMMUNITY_COMMENT_SAYS_CODE = "communityCommentSays";
  public static final MessageKeyConstant COMMUNITY_COMMENT_SAYS = new MessageKeyConstant(
      COMMUNITY_COMMENT_SAYS_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "says:");
  public static final String MYCOMMENTS_CODE = "myComments";
  public static final MessageKeyConstant MYCOMMENTS = new MessageKeyConstant(
      MYCOMMENTS_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "My Comments");
  public static final String COMMUNITY_ADD_COMMENT_CODE = "communityAddComment";
  public static final MessageKeyConstant COMMUNITY_ADD_COMMENT = new MessageKeyConstant(
      COMMUNITY_ADD_COMMENT_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Add a Comment");
  public static final String COMMUNITY_COMMENTS_HEADER_CODE = "communityCommentsHeader";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_HEADER = new MessageKeyConstant(
      COMMUNITY_COMMENTS_HEADER_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Community Comments");
  public static final String COMMUNITY_DISCUSSION_HEADER_CODE = "communityDiscussionHeader";
  public static final MessageKeyConstant COMMUNITY_DISCUSSION_HEADER = new MessageKeyConstant(
      COMMUNITY_DISCUSSION_HEADER_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Community Discussion");
  /**
   * The plural and singular forms are separate keys with no count logic in this class. Choosing
   * between them by the number of comments is left to the caller.
   */
  public static final String COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL_CODE = "communityCommentsCountPluralLabel";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL = new MessageKeyConstant(
      COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "discussion comments");
  /**
   * This is the singular counterpart of COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL. The two must be
   * customized together to stay consistent.
   */
  public static final String COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL_CODE = "communityCommentsCountSingleLabel";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL = new MessageKeyConstant(
      COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "discussion comment");
  public static final String LOG_IN_TO_COMMENT_CODE = "logInToComment";
  public static final MessageKeyConstant LOG_IN_TO_COMMENT = new MessageKeyConstant(
      LOG_IN_TO_COMMENT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "Log in to comment");
  public static final String COMMUNITY_COMMENTS_ON_DATE_CODE = "communityCommentsOnDate";
  /**
   * "On " is a prefix, so the trailing space matters once text is placed after it.
   */
  public static final MessageKeyConstant COMMUNITY_COMMENTS_ON_DATE = new MessageKeyConstant(
      COMMUNITY_COMMENTS_ON_DATE_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "On ");
  public static final String LIBRARY_LINKS_HEADER_CODE = "libraryLinksHeader";
  public static final MessageKeyConstant LIBRARY_LINKS_HEADER = new MessageKeyConstant(
      LIBRARY_LINKS_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Library Links");
  public static final String SEARCH_TOOLS_HEADER_CODE = "searchToolsHeader";
  public static final MessageKeyConstant SEARCH_TOOLS_HEADER = new MessageKeyConstant(
      SEARCH_TOOLS_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Search Tools");
  public static final String LANGUAGE_SETTINGS_HEADER_CODE = "languageSettingsHeader";
  public static final MessageKeyConstant LANGUAGE_SETTINGS_HEADER = new MessageKeyConstant(
      LANGUAGE_SETTINGS_HEADER_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Language Settings");
  public static final String ENCORE_HOME_LINK_CODE = "encoreHomeLink";
  public static final MessageKeyConstant ENCORE_HOME_LINK = new MessageKeyConstant(
      ENCORE_HOME_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Encore Home");
  /**
   * The three MEEBO entries share the GENERAL category. Only the key strings tie them together.
   */
  public static final String MEEBO_HEADER_CODE = "meeboHeader";
  public static final MessageKeyConstant MEEBO_HEADER = new MessageKeyConstant(
      MEEBO_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Ask your librarian");
  public static final String MEEBO_LAUNCH_CHAT_WINDOW_CODE = "meeboLaunchChatWindow";
  public static final MessageKeyConstant MEEBO_LAUNCH_CHAT_WINDOW = new MessageKeyConstant(
      MEEBO_LAUNCH_CHAT_WINDOW_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Launch Chat Window");
  public static final String MEEBO_CHAT_WINDOW_TITLE_CODE = "meeboChatWindowTitle";
  public static final MessageKeyConstant MEEBO_CHAT_WINDOW_TITLE = new MessageKeyConstant(
      MEEBO_CHAT_WINDOW_TITLE_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Encore Online Help");
  /**
   * The key is the string "googleBookSearchHeader", not the field name. Renaming the field leaves
   * the key unchanged, but editing the string changes which entry is looked up.
   */
  public static final String GOOGLE_BOOK_SEARCH_PROMPT_CODE = "googleBookSearchHeader";
  public static final MessageKeyConstant GOOGLE_BOOK_SEARCH_PROMPT = new MessageKeyConstant(
      GOOGLE_BOOK_SEARCH_PROMPT_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Search in this book:");

  /**
   * {0} marks a positional argument supplied when the text is formatted, here the name of the
   * field. Customized or translated text must keep the placeholder, or the value is dropped from
   * the message.
   */
  public static final String INVALID_NULL_INPUT_CODE = "invalidNullInput";
  public static final MessageKeyConstant INVALID_NULL_INPUT = new MessageKeyConstant(
      INVALID_NULL_INPUT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You must enter a value for {0}.");

  /**
   * {0} is the minimum number of characters. For example, an argument of 3 gives "You must enter
   * at least 3 characters."
   */
  public static final String INVALID_INPUT_LENGTH_CODE = "invalidInputLength";
  public static final MessageKeyConstant INVALID_INPUT_LENGTH = new MessageKeyConstant(
      INVALID_INPUT_LENGTH_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You must enter at least {0} characters.");

  /**
   * {0} is the maximum number of characters, filled the same way as in the other validation
   * messages.
   */
  public static final String INPUT_TOO_LONG_CODE = "inputTooLong";
  public static final MessageKeyConstant INPUT_TOO_LONG = new MessageKeyConstant(
      INPUT_TOO_LONG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You cannot enter more than {0} characters'");

  public static final String INVALID_EMAIL_FORMAT_CODE = "invalidEmailFormat";
  public static final MessageKeyConstant INVALID_EMAIL_FORMAT = new MessageKeyConstant(
      INVALID_EMAIL_FORMAT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Invalid email format.  Format is user@hostname.'");

  /**
   * This header and the three entries after it share the BIBRECORD category. PROMOTE_RELEVANCE and
   * RESTORE_RELEVANCE are the two opposing action labels.
   */
  public static final String PROMOTE_RELEVANCE_HEADER_CODE = "promoteRelevanceHeader";
  public static final MessageKeyConstant PROMOTE_RELEVANCE_HEADER = new MessageKeyConstant(
      PROMOTE_RELEVANCE_HEADER_CODE, CategoryConstant.BIBRECORD,
      Customizable.C_YES, "Relevance:");

  public static final String PROMOTE_RELEVANCE_CODE = "promoteRelevance";
  public static final MessageKeyConstant PROMOTE_RELEVANCE = new MessageKeyConstant(
      PROMOTE_RELEVANCE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Promote relevance");

  public static final String RESTORE_RELEVANCE_CODE = "restoreRelevance";
  public static final MessageKeyConstant RESTORE_RELEVANCE = new MessageKeyConstant(
      RESTORE_RELEVANCE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Restore relevance");

  public static final String RELEVANCE_PROMOTED_CODE = "relevancePromoted";
  public static final MessageKeyConstant RELEVANCE_PROMOTED = new MessageKeyConstant(
      RELEVANCE_PROMOTED_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Relevance promoted");

  public static final String LIMITTO_CODE = "limitTo";
  public static final MessageKeyConstant LIMITTO = new MessageKeyConstant(
      LIMITTO_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "Limit to:");

  /**
   * The default "Full Text" matches BOOKCART_FULL_TEXT, but the key differs. Each can therefore be
   * customized independently.
   */
  public static final String ENCORE_RPRO_HTML_LINK_CONTENT_CODE = "encore_rpro_html_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_HTML_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_HTML_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "Full Text");

  public static final String HTML_FORMAT_ALT_TEXT_CODE = "html_format_alt_text";
  public static final MessageKeyConstant HTML_FORMAT_ALT_TEXT = new MessageKeyConstant(
      HTML_FORMAT_ALT_TEXT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "HTML");

  public static final String ENCORE_RPRO_OPENURL_LINK_CONTENT_CODE = "encore_rpro_openurl_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_OPENURL_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_OPENURL_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "WebBridge");

  public static final String ENCORE_RPRO_PDF_LINK_CONTENT_CODE = "encore_rpro_pdf_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_PDF_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_PDF_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "PDF");

  public static final String ENCORE_RPRO_EBOOK_LINK_CONTENT_CODE = "encore_rpro_ebook_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_EBOOK_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_EBOOK_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "eBook");

  public static final String ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT_CODE = "encore_rpro_article_reach_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "ArticleReach");

  public static final String ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT_CODE = "encore_rpro_search_article_reach_alt_text";
  public static final MessageKeyConstant ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT = new MessageKeyConstant(
      ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT_CODE,
      CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Search Article");

  /**
   * This entry is filed under GENERAL, although the entries around it use RESEARCHPRO. The
   * category passed here decides where it is grouped.
   */
  public static final String ARTICLE_GET_THIS_CODE = "articleGetThis";
  public static final MessageKeyConstant ARTICLE_GET_THIS = new MessageKeyConstant(
      ARTICLE_GET_THIS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Get this");

  /**
   * This sender name belongs to the BOOKCART category, not EMAIL. It is grouped with
   * BOOKCART_EMAIL_DEFAULT_SUBJECT under that category.
   */
  public static final String EMAIL_SENDER_NAME_CODE = "emailSenderName";
  public static final MessageKeyConstant EMAIL_SENDER_NAME = new MessageKeyConstant(
      EMAIL_SENDER_NAME_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Encore");

  public static final String BOOKCART_EMAIL_DEFAULT_SUBJECT_CODE = "bookcartEmailDefaultSubject";
  public static final MessageKeyConstant BOOKCART_EMAIL_DEFAULT_SUBJECT = new MessageKeyConstant(
      BOOKCART_EMAIL_DEFAULT_SUBJECT_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, "Encore book cart");

  /**
   * The leading "+" and "-" are part of the default text, not formatting added elsewhere. A
   * customized value that drops them loses the marker.
   */
  public static final String SEEMORE_CODE = "seeMore";
  public static final MessageKeyConstant SEEMORE = new MessageKeyConstant(
      SEEMORE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "+See more");
  public static final String SEELESS_CODE = "seeLess";
  public static final MessageKeyConstant SEELESS = new MessageKeyConstant(
      SEELESS_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "-See less");

  public static final String NOVELIST_HEADER_CODE = "noveListHeader";
  public static final MessageKeyConstant NOVELIST_HEADER = new MessageKeyConstant(
      NOVELIST_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "You Might Also Like");

  /**
   * Pick up and Mail are the two delivery choices under REQUESTING, each with its own key.
   */
  public static final String REQUEST_PICKUP_CODE = "requestPickup";
  public static final MessageKeyConstant REQUEST_PICKUP = new MessageKeyConstant(
      REQUEST_PICKUP_CODE, CategoryConstant.REQUESTING, Customizable.C_YES,
      "Pick up");
  public static final String REQUEST_MAIL_TO_CODE = "requestMailTo";
  public static final MessageKeyConstant REQUEST_MAIL_TO = new MessageKeyConstant(
      REQUEST_MAIL_TO_CODE, CategoryConstant.REQUESTING, Customizable.C_YES,
      "Mail");
  /**
   * The default text embeds a <br /> tag. Rendered as HTML it breaks the line; escaped, the tag
   * shows literally. Customized text must keep valid markup if it is rendered as HTML.
   */
  public static final String DATA_SERVICE_ERROR_CODE = "dataServiceError";
  public static final MessageKeyConstant DATA_SERVICE_ERROR = new MessageKeyConstant(
      DATA_SERVICE_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, this service is not available at the present time.<br />Please try again later or contact your librarian");
  /**
   * The text is split across two literals joined with +. The second literal begins with the <br />
   * tag, so the line break falls right after "present time."
   */
  public static final String SERVICE_ERROR_CODE = "serviceError";
  public static final MessageKeyConstant SERVICE_ERROR = new MessageKeyConstant(
      SERVICE_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, there was an error processing your request at the present time."
          + "<br />Please try again later or contact your librarian");
  /**
   * Unlike the two error messages above, this one uses no markup. The sentences are joined by the
   * trailing space at the end of the first literal.
   */
  public static final String APPLICATION_ERROR_CODE = "applicationError";
  public static final MessageKeyConstant APPLICATION_ERROR = new MessageKeyConstant(
      APPLICATION_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, Encore is not available at the present time. "
          + "Please try again later or contact your librarian.");
  public static final String COURSE_RESERVE_INFO_CODE = "courseReserveInfo";
  public static final MessageKeyConstant COURSE_RESERVE_INFO = new MessageKeyConstant(
      COURSE_RESERVE_INFO_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Course Reserve Information");
  public static final String PREVIOUS_RESULT_CODE = "previousResult";
  public static final MessageKeyConstant PREVIOUS_RESULT = new MessageKeyConstant(
      PREVIOUS_RESULT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Previous result");
  public static final String NEXT_RESULT_CODE = "nextResult";
  public static final MessageKeyConstant NEXT_RESULT = new MessageKeyConstant(
      NEXT_RESULT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Next result");
  /**
   * $title is a named token, a different placeholder style from the {0} used by the validation
   * messages. It must survive customization unchanged so that the title can be substituted.
   */
  public static final String USE_SINGLE_REQUEST_LINK_CODE = "useSingleRequestLink";
  public static final MessageKeyConstant USE_SINGLE_REQUEST_LINK = new MessageKeyConstant(
      USE_SINGLE_REQUEST_LINK_CODE, CategoryConstant.REQUESTING,
      Customizable.C_YES,
      "$title - use single request link to request this title.");
  /**
   * $title is a named token, as in USE_SINGLE_REQUEST_LINK. The rest of the sentence follows it
   * after " - ".
   */
  public static final String IS_NOT_REQUESTABLE_CODE = "isNotRequestable";
  public static final MessageKeyConstant IS_NOT_REQUESTABLE = new MessageKeyConstant(
      IS_NOT_REQUESTABLE_CODE, CategoryConstant.REQUESTING,
      Customizable.C_YES, "$title - is not requestable.");
  public static final String EMAIL_CODE = "email";
  public static final String REMOVE_ENTRY_FROM_CART_CODE = "removeEntryFromCart";
  public static final MessageKeyConstant REMOVE_ENTRY_FROM_CART = new MessageKeyConstant(
      REMOVE_ENTRY_FROM_CART_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, "Do you want to remove this entry from your cart?");
  public static final String NO_ENTRIES_ARE_CHECKED_CODE = "noEntriesAreChecked";
  /**
   * The default text begins with a space, so it sits after any preceding text. Customized text
   * without it will butt against that text.
   */
  public static final MessageKeyConstant NO_ENTRIES_ARE_CHECKED = new MessageKeyConstant(
      NO_ENTRIES_ARE_CHECKED_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, " None of the entries in your cart are checked.");

  /**
   * This has the same leading space as NO_ENTRIES_ARE_CHECKED. The two messages differ only in
   * "checked" versus "exportable".
   */
  public static final String NO_ENTRIES_ARE_EXPORTABLE_CODE = "noEntriesAreExportable";
  public static final MessageKeyConstant NO_ENTRIES_ARE_EXPORTABLE = new MessageKeyConstant(
      NO_ENTRIES_ARE_EXPORTABLE_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES,
      " None of the checked entries in your cart are exportable.");
  /**
   * $count is a named token for the number of entries. For example, a count of 4 would read
   * "remove these 4 entries", apart from the extra spaces in the default text.
   */
  public static final String REMOVE_ENTRIES_FROM_CART_CODE = "removeEntriesFromCart";
  public static final MessageKeyConstant REMOVE_ENTRIES_FROM_CART = new MessageKeyConstant(
      REMOVE_ENTRIES_FROM_CART_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES,
      "Do you want to remove these  $count  entries from your cart?");
  public static final String SAVE_TO_MYLIST_CODE = "saveToMyList";
  public static final MessageKeyConstant SAVE_TO_MYLIST = new MessageKeyConstant(
      SAVE_TO_MYLIST_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Save to My List");
  public static final String NO_ENTRIES_ARE_LISTABLE_CODE = "noEntriesAreListable";

    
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
            new MessageKeyConstant(ONLY_ONE_AVAILABLE_REQUEST_CODE,CategoryConstant.REQUESTING,Customizable.C_YES, "You've requested $requestCount  items but have only one available request");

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

	
	/**
	 * Each entry is a pair: a String code and the MessageKeyConstant built from it. The String is
	 * a compile-time constant, so callers that read a _CODE field get its value copied in at
	 * compile time. Changing a code value means recompiling those callers as well.
	 */
	public static final String EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL_CODE = "educationLevel";
	/**
	 * Every external record label uses the XRECORD category and Customizable.C_YES. The default
	 * text is only the code split into words and capitalized, for example "educationLevel" becomes
	 * "Education Level".
	 */
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Education Level");
	public static final String EXTERNAL_RECORD_LABEL_EXTENT_CODE = "extent";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_EXTENT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_EXTENT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Extent");
	public static final String EXTERNAL_RECORD_LABEL_FORMAT_CODE = "format";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_FORMAT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_FORMAT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Format");
	public static final String EXTERNAL_RECORD_LABEL_HASFORMAT_CODE = "hasFormat";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASFORMAT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASFORMAT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Format");
	public static final String EXTERNAL_RECORD_LABEL_HASPART_CODE = "hasPart";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASPART = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASPART_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Part");
	public static final String EXTERNAL_RECORD_LABEL_HASVERSION_CODE = "hasVersion";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASVERSION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASVERSION_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Version");
	public static final String EXTERNAL_RECORD_LABEL_IDENTIFIER_CODE = "identifier";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_IDENTIFIER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_IDENTIFIER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Identifier");
	public static final String EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD_CODE = "instructionalMethod";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Instructional Method");
	public static final String EXTERNAL_RECORD_LABEL_ISFORMATOF_CODE = "isFormatOf";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISFORMATOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISFORMATOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Format Of");
	public static final String EXTERNAL_RECORD_LABEL_ISPARTOF_CODE = "isPartOf";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISPARTOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISPARTOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Part Of");
	public static final String EXTERNAL_RECORD_LABEL_ISREFERENCEDBY_CODE = "isReferencedBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREFERENCEDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREFERENCEDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Referenced By");
	public static final String EXTERNAL_RECORD_LABEL_ISREPLACEDBY_CODE = "isReplacedBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREPLACEDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREPLACEDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Replaced By");
	public static final String EXTERNAL_RECORD_LABEL_ISREQUIREDBY_CODE = "isRequiredBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREQUIREDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREQUIREDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Required By");
	public static final String EXTERNAL_RECORD_LABEL_ISSUED_CODE = "issued";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISSUED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISSUED_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Issued");
	public static final String EXTERNAL_RECORD_LABEL_ISVERSIONOF_CODE = "isVersionOf";
	/**
	 * Sorted after ISSUED because the order ignores case: "issued" sorts before "isversionof".
	 */
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISVERSIONOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISVERSIONOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Version Of");
	public static final String EXTERNAL_RECORD_LABEL_LANGUAGE_CODE = "language";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_LANGUAGE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_LANGUAGE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Language");
	public static final String EXTERNAL_RECORD_LABEL_LICENSE_CODE = "license";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_LICENSE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_LICENSE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "License");
	public static final String EXTERNAL_RECORD_LABEL_MEDIATOR_CODE = "mediator";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MEDIATOR = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MEDIATOR_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Mediator");
	public static final String EXTERNAL_RECORD_LABEL_MEDIUM_CODE = "medium";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MEDIUM = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MEDIUM_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Medium");
	public static final String EXTERNAL_RECORD_LABEL_MODIFIED_CODE = "modified";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MODIFIED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MODIFIED_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Modified");
	public static final String EXTERNAL_RECORD_LABEL_PROVENANCE_CODE = "provenance";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_PROVENANCE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_PROVENANCE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Provenance");
	public static final String EXTERNAL_RECORD_LABEL_PUBLISHER_CODE = "publisher";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_PUBLISHER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_PUBLISHER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Publisher");
	public static final String EXTERNAL_RECORD_LABEL_REFERENCES_CODE = "references";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REFERENCES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REFERENCES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "References");
	public static final String EXTERNAL_RECORD_LABEL_RELATION_CODE = "relation";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RELATION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RELATION_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Relation");
	public static final String EXTERNAL_RECORD_LABEL_REPLACES_CODE = "replaces";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REPLACES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REPLACES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Replaces");
	public static final String EXTERNAL_RECORD_LABEL_REQUIRES_CODE = "requires";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REQUIRES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REQUIRES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Requires");
	public static final String EXTERNAL_RECORD_LABEL_RIGHTS_CODE = "rights";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RIGHTS = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RIGHTS_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Rights");
	public static final String EXTERNAL_RECORD_LABEL_RIGHTSHOLDER_CODE = "rightsHolder";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RIGHTSHOLDER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RIGHTSHOLDER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Rights Holder");
	public static final String EXTERNAL_RECORD_LABEL_SOURCE_CODE = "source";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SOURCE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SOURCE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Source");
	public static final String EXTERNAL_RECORD_LABEL_SPATIAL_CODE = "spatial";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SPATIAL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SPATIAL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Spatial");
	public static final String EXTERNAL_RECORD_LABEL_SUBJECT_CODE = "subject";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SUBJECT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SUBJECT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Subject");
	public static final String EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS_CODE = "tableOfContents";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Table Of Contents");
	public static final String EXTERNAL_RECORD_LABEL_TEMPORAL_CODE = "temporal";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TEMPORAL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TEMPORAL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Temporal");
	public static final String EXTERNAL_RECORD_LABEL_TITLE_CODE = "title";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TITLE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TITLE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Title");
	public static final String EXTERNAL_RECORD_LABEL_TYPE_CODE = "type";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TYPE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TYPE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Type");
	public static final String EXTERNAL_RECORD_LABEL_VALID_CODE = "valid";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_VALID = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_VALID_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Valid");
	/**
	 * This one is filed under GENERAL, not PATRON, even though it is about holds. Anything that
	 * reads messages by category will find it with the general messages.
	 */
	public static final String OVER_MAX_HOLDS_REQUEST_FAILED_CODE = "overMaxHoldsRequestFailed";
	/**
	 * The default text is a full sentence and has no placeholders, so it does not state the hold
	 * limit.
	 */
	public static final MessageKeyConstant OVER_MAX_HOLDS_REQUEST_FAILED = new MessageKeyConstant(OVER_MAX_HOLDS_REQUEST_FAILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Request failed: Request has not been placed. You have already reached the maximum number of holds allowed.");
	public static final String PATRON_PRINT_CODE ="patronPrint";
	/**
	 * The patron codes from here to the RSS feed entry use a "patron" prefix in camel case. The
	 * labels after them use snake_case instead. Both forms are used as keys exactly as written.
	 */
	public static final MessageKeyConstant PATRON_PRINT = new MessageKeyConstant(PATRON_PRINT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Print");
	public static final String PATRON_LOADING_CODE ="patronLoading";
	public static final MessageKeyConstant  PATRON_LOADING    = new MessageKeyConstant( PATRON_LOADING_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Loading");
	public static final String PATRON_MOD_INFO_CODE ="patronModifyPersonalInfo";
	/**
	 * The code is "patronModifyPersonalInfo", not the field name. Look up the string, not the
	 * constant name, when tracing where this key is used. Unlike the other menu labels, the
	 * default text is lowercase.
	 */
	public static final MessageKeyConstant  PATRON_MOD_INFO    = new MessageKeyConstant( PATRON_MOD_INFO_CODE, CategoryConstant.PATRON, Customizable.C_YES, "modify personal info");
	public static final String PATRON_NEW_PIN_CODE ="patronNewPin";
	/**
	 * The code says "NewPin" but the default text says "change pin". Only the code string is the
	 * key.
	 */
	public static final MessageKeyConstant  PATRON_NEW_PIN    = new MessageKeyConstant( PATRON_NEW_PIN_CODE, CategoryConstant.PATRON, Customizable.C_YES, "change pin");
	public static final String PATRON_MOD_DISPLAY_NAME_CODE ="patronModifyDisplayName";
	/**
	 * The field says MOD while the code says "Modify", the same mismatch as PATRON_MOD_INFO.
	 */
	public static final MessageKeyConstant  PATRON_MOD_DISPLAY_NAME    = new MessageKeyConstant( PATRON_MOD_DISPLAY_NAME_CODE, CategoryConstant.PATRON, Customizable.C_YES, "change display name");
	public static final String PATRON_HOLDS_CODE ="patronHolds";
	public static final MessageKeyConstant  PATRON_HOLDS    = new MessageKeyConstant( PATRON_HOLDS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Holds");
	public static final String PATRON_MY_RESEARCHPRO_CODE ="patronMyResearchPro";
	public static final MessageKeyConstant  PATRON_MY_RESEARCHPRO    = new MessageKeyConstant( PATRON_MY_RESEARCHPRO_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My ResearchPro");
	public static final String PATRON_READING_HISTORY_CODE ="patronReadingHistory";
	public static final MessageKeyConstant  PATRON_READING_HISTORY    = new MessageKeyConstant( PATRON_READING_HISTORY_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Reading History");
	public static final String PATRON_RATINGS_CODE ="patronRatings";
	public static final MessageKeyConstant PATRON_RATINGS = new MessageKeyConstant(PATRON_RATINGS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Ratings");
	public static final String PATRON_REVIEWS_CODE ="patronReviews";
	public static final MessageKeyConstant PATRON_REVIEWS = new MessageKeyConstant(PATRON_REVIEWS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Reviews");
	public static final String PATRON_MY_LIST_CODE ="patronMyList";
	public static final MessageKeyConstant  PATRON_MY_LIST    = new MessageKeyConstant(PATRON_MY_LIST_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Lists");
	public static final String PATRON_CHECKOUTS_CODE = "patronCheckouts";
	public static final MessageKeyConstant  PATRON_CHECKOUTS    = new MessageKeyConstant(PATRON_CHECKOUTS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Checkouts");
	public static final String PATRON_FINES_CODE = "patronFines";
	/**
	 * The default text "Fines/Fees" contains a slash. It is plain label text, not a path.
	 */
	public static final MessageKeyConstant PATRON_FINES = new MessageKeyConstant(PATRON_FINES_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Fines/Fees");
	public static final String PATRON_ILL_CODE = "patronILL";
	public static final MessageKeyConstant PATRON_ILL = new MessageKeyConstant(PATRON_ILL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "ILL");
	public static final String PATRON_MESSAGES_CODE = "patronMessages";
	public static final MessageKeyConstant PATRON_MESSAGES = new MessageKeyConstant(PATRON_MESSAGES_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Messages");
	public static final String PATRON_PROGRAMS_CODE = "patronPrograms";
	public static final MessageKeyConstant PATRON_PROGRAMS = new MessageKeyConstant(PATRON_PROGRAMS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Programs");
	public static final String PATRON_BOOKINGS_CODE = "patronBookings";
	public static final MessageKeyConstant PATRON_BOOKINGS = new MessageKeyConstant(PATRON_BOOKINGS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Bookings");
	/**
	 * The code is singular ("patronArticleReachRequests") while the field name is plural
	 * (ARTICLES). The code string is the key that matters.
	 */
	public static final String PATRON_ARTICLES_REACH_REQUESTS_CODE = "patronArticleReachRequests";
	public static final MessageKeyConstant PATRON_ARTICLES_REACH_REQUESTS = new MessageKeyConstant(PATRON_ARTICLES_REACH_REQUESTS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "ArticleReach Requests");
	public static final String PATRON_RSS_FEED_CODE = "patronRSSFeed";
	public static final MessageKeyConstant PATRON_RSS_FEED = new MessageKeyConstant(PATRON_RSS_FEED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "RSS Feed");
	
	/**
	 * From here on the codes are lowercase snake_case. A new key in this group should follow that
	 * spelling, not the camel case used above.
	 */
	public static final String PATRON_HOME_LIBRARY_LABEL_CODE="patron_home_library_label";
	public static final MessageKeyConstant PATRON_HOME_LIBRARY_LABEL = new MessageKeyConstant(PATRON_HOME_LIBRARY_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Home Library");
	public static final String PATRON_DESCRIPTION_LABEL_CODE="patron_description_label";
	public static final MessageKeyConstant PATRON_DESCRIPTION_LABEL = new MessageKeyConstant(PATRON_DESCRIPTION_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Description");
	public static final String PATRON_CONTACT_INFO_LABEL_CODE="patron_contact_info_label";
	public static final MessageKeyConstant PATRON_CONTACT_INFO_LABEL = new MessageKeyConstant(PATRON_CONTACT_INFO_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Contact Information");
	/**
	 * Holds, bookings and checkouts each get four count variants: one, two, none and many. The
	 * caller picks the variant, and every variant needs its own customizable text.
	 */
	public static final String PATRON_ONE_ITEM_ON_HOLD_CODE="patron_one_item_on_hold";
	public static final MessageKeyConstant PATRON_ONE_ITEM_ON_HOLD = new MessageKeyConstant(PATRON_ONE_ITEM_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item on hold");
	public static final String PATRON_TWO_ITEMS_ON_HOLD_CODE="patron_two_items_on_hold";
	/**
	 * The "two" variant has the digit 2 fixed in its text and no $count placeholder. Customizing
	 * it cannot show any other number.
	 */
	public static final MessageKeyConstant PATRON_TWO_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_TWO_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items on hold");
	public static final String PATRON_NO_ITEMS_ON_HOLD_CODE="patron_no_items_on_hold";
	/**
	 * The "none" variant has no placeholder. It stands for a count of zero.
	 */
	public static final MessageKeyConstant PATRON_NO_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_NO_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items on hold");
	public static final String PATRON_MANY_ITEMS_ON_HOLD_CODE="patron_many_items_on_hold";
	/**
	 * Only the "many" variant carries $count, so only this text can show the actual number.
	 * Customized text should keep the $count token exactly as spelled.
	 */
	public static final MessageKeyConstant PATRON_MANY_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_MANY_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items on hold");
	/**
	 * The booked codes follow the same one/two/none/many pattern and the same placeholder rules as
	 * the hold codes above.
	 */
	public static final  String PATRON_ONE_ITEM_BOOKED_CODE = "patron_one_item_booked";
	public static final MessageKeyConstant PATRON_ONE_ITEM_BOOKED = new MessageKeyConstant(PATRON_ONE_ITEM_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item booked");
	public static final  String PATRON_TWO_ITEMS_BOOKED_CODE = "patron_two_items_booked";
	public static final MessageKeyConstant PATRON_TWO_ITEMS_BOOKED = new MessageKeyConstant(PATRON_TWO_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items booked");
	public static final  String PATRON_NO_ITEMS_BOOKED_CODE = "patron_no_items_booked";
	public static final MessageKeyConstant PATRON_NO_ITEMS_BOOKED = new MessageKeyConstant(PATRON_NO_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items booked");
	public static final  String PATRON_MANY_ITEMS_BOOKED_CODE = "patron_many_items_booked";
	/**
	 * $count is the only placeholder in the booked group, as in the hold group.
	 */
	public static final MessageKeyConstant PATRON_MANY_ITEMS_BOOKED = new MessageKeyConstant(PATRON_MANY_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items booked");
	/**
	 * The checked-out group follows the same four-variant pattern. Only the "many" text carries
	 * $count.
	 */
	public static final String PATRON_ONE_ITEM_CHECKED_OUT_CODE = "patron_one_item_checked_out";
	public static final MessageKeyConstant PATRON_ONE_ITEM_CHECKED_OUT = new MessageKeyConstant(PATRON_ONE_ITEM_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item checked out");
	public static final String PATRON_TWO_ITEMS_CHECKED_OUT_CODE = "patron_two_items_checked_out";
	public static final MessageKeyConstant PATRON_TWO_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_TWO_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items checked out");
	public static final String PATRON_NO_ITEMS_CHECKED_OUT_CODE = "patron_no_items_checked_out";
	public static final MessageKeyConstant PATRON_NO_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_NO_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items checked out");
	public static final String PATRON_MANY_ITEMS_CHECKED_OUT_CODE = "patron_many_items_checked_out";
	public static final MessageKeyConstant PATRON_MANY_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_MANY_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items checked out");
	/**
	 * The due-date messages use a $date placeholder in every variant. The "one" variant spells out
	 * "one", and the "two" variant fixes the digit 2.
	 */
	public static final String PATRON_ONE_ITEM_DUE_CODE = "patron_one_item_due";
	/**
	 * The default text starts in lowercase, unlike the "You have ..." messages.
	 */
	public static final MessageKeyConstant PATRON_ONE_ITEM_DUE = new MessageKeyConstant(PATRON_ONE_ITEM_DUE_CODE, CategoryConstant.PATRON, Customizable.C_YES, "one item due on $date");
	public static final String PATRON_TWO_ITEMS_DUE_CODE = "patron_two_items_due";
	/**
	 * As with the other "two" variants, the count 2 is written into the text. Only $date can
	 * change.
	 */
	public static final MessageKeyConstant PATRON_TWO_ITEMS_DUE = new MessageKeyConstant(PATRON_TWO_ITEMS_DUE_CODE, CategoryConstant.PATRON, Customizable.C_YES, "2 items due on $date");
	public static final String PATRON_MANY_ITEMS_DUE_CODE = "patron_many_items_due";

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
