package com.taltalix.suite.apps.encore;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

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
}
