package com.taltalix.suite.apps.encore;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumStub;

/**
 * Behavior key constants for the Encore application.
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {

	/**
	 * These values are the codes offered by ENRICH_IDS. That key repeats them as string literals
	 * instead of referring to these fields, so a change here does not change the offered codes,
	 * and the two must be kept in step by hand. As compile-time constant Strings, they are copied
	 * into any class that uses them, and those classes need recompiling after a change.
	 */
	public static final String TOC = "TOC";
	public static final String BNATOC = "BNATOC";
	public static final String SUMMARY = "SUMMARY";
	public static final String DBCHAPTER = "DBCHAPTER";
	public static final String KIRKUS = "KIRKUS";
	public static final String ANOTES = "ANOTES";
	public static final String FICTION = "FICTION";
	public static final String PWREVIEW = "PWREVIEW";
	public static final String CHREVIEW = "CHREVIEW";
	public static final String BLREVIEW = "BLREVIEW";
	public static final String LJREVIEW = "LJREVIEW";
	public static final String SLJREVIEW = "SLJREVIEW";
	public static final String HORNREVIEW = "HORNREVIEW";
	/**
	 * These are five separate codes, each its own choice in ENRICH_IDS with the label "Awards1" to
	 * "Awards5". No range or count lies behind the digits.
	 */
	public static final String AWARDS1 = "AWARDS1";
	public static final String AWARDS2 = "AWARDS2";
	public static final String AWARDS3 = "AWARDS3";
	public static final String AWARDS4 = "AWARDS4";
	public static final String AWARDS5 = "AWARDS5";
	/**
	 * Java string equality is case-sensitive, so the mixed-case codes from here down must keep
	 * their case. "Review" differs from "PWREVIEW" and from the "review" offered by
	 * EDS_PUBLICATION_TYPES, and "Biography" likewise differs from "biography" there.
	 */
	public static final String Flap = "Flap";
	public static final String Review = "Review";
	public static final String Excerpt = "Excerpt";
	public static final String Biography = "Biography";
	public static final String Annotation = "Annotation";
    public static final String Product = "Product";

    /**
     * These equal the codes offered by ACTIVE_SKIN, but ACTIVE_SKIN writes them as literals, so a
     * change here does not reach it. The three display names below match ACTIVE_SKIN's labels in
     * the same way and need the same care.
     */
    public static final String COBALT = "cobalt";
    public static final String MOBILE = "mobile";
    public static final String GOLD = "gold";
    public static final String COBALT_DISPLAY_NAME = "Cobalt";
    public static final String MOBILE_DISPLAY_NAME = "Mobile";
    public static final String GOLD_DISPLAY_NAME = "Gold";
    /**
     * CALL_NUMBER_BROWSE_DEFAULT_VIEW uses these values directly as its choice codes and, with "
     * view" appended, as its labels; "Graphical" gives the label "Graphical view". Renaming one
     * changes both its code and its label, and a stored setting holding the old code then matches
     * neither offered code.
     */
    public static final String CALL_NO_BROWSE_GRAPHICAL = "Graphical";
    public static final String CALL_NO_BROWSE_LIST = "List";
    /**
     * AVAILABLE_CONTENT_CATEGORIES and DEFAULT_CONTENT_CATEGORY both refer to these values, so a
     * change here alters the code in both keys. In DEFAULT_CONTENT_CATEGORY it also alters the
     * label, since that key uses the same value for both. The two keys list all five in different
     * orders: Catalog, Harvested, Articles, Interfiled, EDS in the first, and Catalog, Interfiled,
     * Harvested, Articles, EDS in the second.
     */
    public static final String CONTENT_CATEGORY_CATALOG = "Catalog";
    public static final String CONTENT_CATEGORY_INTERFILED = "Interfiled";
    public static final String CONTENT_CATEGORY_HARVESTED = "Harvested";
    public static final String CONTENT_CATEGORY_ARTICLES = "Articles";
    public static final String CONTENT_CATEGORY_EDS = "EDS";

    /**
     * These fields must stay above FACET_EXPANDED, FACET_TYPES and FACETS_TO_HIDE_COUNT, which
     * name them in their initializers. A simple-name use of a static field before its declaration
     * does not compile, and a class-qualified use would read null, because static initializers run
     * in textual order. Each FacetId value is converted once here, and the same object is handed
     * to every key that lists it, so FACET_EXPANDED and FACET_TYPES offer identical choices. The
     * order of this block has no effect on those keys. They receive the order written in their own
     * calls, which places content provider, journal and publisher right after publish date. A
     * facet declared here is offered by no key until it is added to each argument list that should
     * include it. FACETS_TO_HIDE_COUNT, for example, takes only the three subject entries.
     */
    public static final BehaviorEnum
    AVAILABILITY_BEHAVIOR_ENUM_STUB = FacetId.AVAILABILITY.asBehaviorEnum(),
    FIELDS_BEHAVIOR_ENUM_STUB = FacetId.WORDS_IN.asBehaviorEnum(),
    MEDIATYPE_BEHAVIOR_ENUM_STUB = FacetId.MEDIA.asBehaviorEnum(),
    COLLECTIONS_BEHAVIOR_ENUM_STUB = FacetId.COLLECTIONS.asBehaviorEnum(),
    LOCATIONS_BEHAVIOR_ENUM_STUB = FacetId.LOCATION.asBehaviorEnum(),
    LANGUAGES_BEHAVIOR_ENUM_STUB = FacetId.LANGUAGES.asBehaviorEnum(),
    PUBDATE_BEHAVIOR_ENUM_STUB = FacetId.PUBLISHDATE.asBehaviorEnum(),
    TOPICPLACE_BEHAVIOR_ENUM_STUB = FacetId.TOPIC_PLACE.asBehaviorEnum(),
    CALLNUMBERPREFIX_BEHAVIOR_ENUM_STUB = FacetId.CALLNUMBERPREFIX.asBehaviorEnum(),
    INSTITUTIONS_BEHAVIOR_ENUM_STUB = FacetId.INSTITUTIONS.asBehaviorEnum(),
    COURSE_BEHAVIOR_ENUM_STUB = FacetId.COURSE.asBehaviorEnum(),
    PROFESSOR_BEHAVIOR_ENUM_STUB = FacetId.PROFESSOR.asBehaviorEnum(),
    SUBJECT_BEHAVIOR_ENUM_STUB = FacetId.SUBJECTTAGS.asBehaviorEnum(),
    SUBJECTEDS_BEHAVIOR_ENUM_STUB = FacetId.SUBJECTEDS.asBehaviorEnum(),
    SUBJECTGEOGRAPHIC_BEHAVIOR_ENUM_STUB = FacetId.SUBJECTGEOGRAPHIC.asBehaviorEnum(),
    GENRE_BEHAVIOR_ENUM_STUB = FacetId.GENRE.asBehaviorEnum(),
    SERIES_BEHAVIOR_ENUM_STUB = FacetId.SERIES.asBehaviorEnum(),
    FACETGEN1_BEHAVIOR_ENUM_STUB = FacetId.GENERIC1.asBehaviorEnum(),
    FACETGEN2_BEHAVIOR_ENUM_STUB = FacetId.GENERIC2.asBehaviorEnum(),
    FACETGEN3_BEHAVIOR_ENUM_STUB = FacetId.GENERIC3.asBehaviorEnum(),
    FACETGEN4_BEHAVIOR_ENUM_STUB = FacetId.GENERIC4.asBehaviorEnum(),
    FACETGEN5_BEHAVIOR_ENUM_STUB = FacetId.GENERIC5.asBehaviorEnum(),
    FACETGEN6_BEHAVIOR_ENUM_STUB = FacetId.GENERIC6.asBehaviorEnum(),
    FACETGEN7_BEHAVIOR_ENUM_STUB = FacetId.GENERIC7.asBehaviorEnum(),
    FACETGEN8_BEHAVIOR_ENUM_STUB = FacetId.GENERIC8.asBehaviorEnum(),
    FACETGEN9_BEHAVIOR_ENUM_STUB = FacetId.GENERIC9.asBehaviorEnum(),
    FACETGEN10_BEHAVIOR_ENUM_STUB = FacetId.GENERIC10.asBehaviorEnum(),
    JOURNAL_BEHAVIOR_ENUM_STUB = FacetId.JOURNAL.asBehaviorEnum(),
    CONETNTPROVIDER_BEHAVIOR_ENUM_STUB = FacetId.CONTENTPROVIDER.asBehaviorEnum(),
    PUBLISHER_BEHAVIOR_ENUM_STUB = FacetId.PUBLISHER.asBehaviorEnum()
    ;

    /**
     * This field must stay declared above every BehaviorKeyConstant field. Static fields are
     * initialized in textual order, and each constant below runs a constructor that hands this
     * field to the superclass. A constructor body may legally read a static field declared further
     * down. So if this line moved below the constants, the code would still compile, and every key
     * built before it would be registered with a null application. Keeping the application here
     * also means no call site can choose another one: every key in this class belongs to ENCORE.
     */
    private static final ApplicationConstant app = ApplicationConstant.ENCORE;

    /**
     * All constructors are private, so the only instances are the public static fields of this
     * class, and no subclass can be written elsewhere. The scalar overloads differ only in their
     * last parameter, and none takes a primitive. An int or boolean argument therefore finds no
     * exact match and is boxed. For example, (int) 25 becomes the Integer 25 for BROWSE_PAGE_SIZE.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                Integer integerValue) {
        // The application passed first is always the field above, never the caller's choice. The
        // integer default and maxValues go to the superclass unchanged.
        super(app, behaviorKeyCode, category, description, maxValues, customizable, integerValue);
    }

    /**
     * Every single-string default comes here, including ones that look numeric, such as "14" for
     * AXIS360_LOANPERIOD_1, "905" for HIERARCHY_MARC_FIELD and "100300", so these arrive as text,
     * not as an Integer. Comma lists such as "a,an,the" or the browse component order also arrive
     * as one string, and this constructor does not split them. (String) null means the key has no
     * default. The cast is needed because a bare null matches the Integer, Boolean and several
     * varargs overloads at once and does not compile. An empty string "" is a different default
     * from null.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                String stringValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValue);
    }

    /**
     * Boolean defaults arrive boxed, since (boolean) false goes through autoboxing to
     * Boolean.FALSE. No call site passes a null Boolean, so every boolean key here starts with
     * true or false.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                Boolean booleanValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable, booleanValue);
    }

    /**
     * This is the only overload without maxValues, so the superclass receives no count from here.
     * The enumerated keys that pass no count use it: ENRICH_IDS, FACET_EXPANDED, FACET_TYPES,
     * ADVANCED_SEARCH_SLICES, PATRON_FUNCTIONS, AVAILABLE_CONTENT_CATEGORIES,
     * OVERDRIVE_MOBILE_COMPATIBLE_DOWNLOAD_FORMATS and FACETS_TO_HIDE_COUNT. It cannot be confused
     * with the next overload, because its fourth argument is a boolean and the next one's is an
     * int.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, boolean customizable,
                                BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, customizable, enumValues);
    }

    /**
     * Enumerated keys that pass an explicit count come here, and every call site passes 1. These
     * include ENRICHED_CONTENT_PROVIDER, SUGGESTION_RANKBY, GOOGLE_BOOKS_FEATURE, ACTIVE_SKIN,
     * CLASSIC_CATALOG_LINK, CALL_NUMBER_BROWSE_DEFAULT_VIEW, DEFAULT_CONTENT_CATEGORY and
     * EDS_PUBLICATION_TYPES. Dropping the count at a call site would move it to the previous
     * overload silently, with no compile error.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable, enumValues);
    }

    /**
     * This constructor is reached only by two or more strings or by an explicit String[]. A single
     * string literal, or (String) null, resolves to the single-String constructor instead, because
     * a fixed-arity match is chosen before varargs is considered. new String[]{} passes through as
     * an empty array, so OVERDRIVE_API_V2_LINK_HOSTS and SERIES_DISPLAY_TITLE_MATTYPE_PREF_LIST
     * start with zero values. SERIES_TITLE_TAG_LIST starts with nine elements, such as "s400a,s".
     * Each element is one string even though it contains a comma; nothing here splits it.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                String... stringValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValues);
    }

    /**
     * Calls that pass (MapEntry) null land here through varargs wrapping. The superclass then
     * receives a one-element array whose only entry is null, not a null array.
     * IR_SUBSCRIBED_INSTITUTIONS, IR_SUBSCRIBED_INSTITUTIONS_FACET and CUST_EDS_FACET_TEXT start
     * that way, while DELIVERY_PTYPE_MAP passes one real entry. A bare null at those call sites
     * would match several overloads at once and not compile, and a cast to MapEntry[] would pass a
     * null array instead. The call sites pass maxValues 25 for the institution and ptype maps and
     * 999 for the EDS facet text.
     */
    private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category,
                                String description, int maxValues, boolean customizable,
                                MapEntry... mapValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable, mapValues);
    }

    /** Category type of the URL to the advanced search. <br>
     *  Default: 3<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ADVANCED_SEARCH_URL_TYPE =
    new BehaviorKeyConstant("advanced_search_url_type", CategoryConstant.SEARCH,
    "Category type of the URL to the advanced search", 1, false, 3);

    /** BibImage URL for retrieving full-size covers by ISBN or ISSN. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_FULL_ISXN_URL =
    new BehaviorKeyConstant("bibimage_full_isxn_url", CategoryConstant.GENERAL,
    "URL template for retrieving full-size cover art by ISBN or ISSN", 1, false, (String) null);

    /** BibImage URL for retrieving full-size covers by OCLC No.. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_FULL_OCLC_URL =
    new BehaviorKeyConstant("bibimage_full_oclc_url", CategoryConstant.GENERAL,
    "URL template for retrieving full-size cover art by OCLC number", 1, false, (String) null);

    /** BibImage URL for retrieving full-size covers by UPC (for e.g., sound recordings). <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_FULL_UPC_URL =
    new BehaviorKeyConstant("bibimage_full_upc_url", CategoryConstant.GENERAL,
    "URL template for retrieving full-size cover art by UPC", 1, false, (String) null);

    /** BibImage URL for retrieving large covers by ISBN or ISSN. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_LARGE_ISXN_URL =
    new BehaviorKeyConstant("bibimage_large_isxn_url", CategoryConstant.GENERAL,
    "URL template for retrieving large-size cover art by ISBN or ISSN", 1, false, (String) null);

    /** BibImage URL for retrieving large covers by OCLC No.. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_LARGE_OCLC_URL =
    new BehaviorKeyConstant("bibimage_large_oclc_url", CategoryConstant.GENERAL,
    "URL template for retrieving large-size cover art by OCLC number", 1, false, (String) null);

    /** BibImage URL for retrieving large covers by UPC (for e.g., sound recordings). <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_LARGE_UPC_URL =
    new BehaviorKeyConstant("bibimage_large_upc_url", CategoryConstant.GENERAL,
    "URL template for retrieving large-size cover art by UPC", 1, false, (String) null);

    /** BibImage URL for retrieving thumbnail covers by ISBN or ISSN. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_THUMB_ISXN_URL =
    new BehaviorKeyConstant("bibimage_thumb_isxn_url", CategoryConstant.GENERAL,
    "URL template for retrieving thumbnail cover art by ISBN or ISSN", 1, false, (String) null);

    /** BibImage URL for retrieving thumbnail covers by OCLC No.. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_THUMB_OCLC_URL =
    new BehaviorKeyConstant("bibimage_thumb_oclc_url", CategoryConstant.GENERAL,
    "URL template for retrieving thumbnail cover art by OCLC number", 1, false, (String) null);

    /** BibImage URL for retrieving thumbnail covers by UPC (for e.g., sound recordings). <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BIBIMAGE_THUMB_UPC_URL =
    new BehaviorKeyConstant("bibimage_thumb_upc_url", CategoryConstant.GENERAL,
    "URL template for retrieving thumbnail cover art by UPC", 1, false, (String) null);

    /** Browse page size. <br>
     *  Default: 25<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BROWSE_PAGE_SIZE =
    new BehaviorKeyConstant("browse_page_size", CategoryConstant.BROWSE,
    "Browse page size", 1, false, 25);

    /** Browse right side component order. <br>
     *  Default: otherSources,articles,tagCloud,bestBets,yahooImages<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BROWSE_RIGHT_SIDE_COMPONENT_ORDER =
    new BehaviorKeyConstant("browse_right_side_component_order", CategoryConstant.BROWSE,
    "Browse right side component order", 1, true, "otherSources,articles,tagCloud,bestBets,yahooImages");

    /** Scopemenu index for default scope (0 = no scoping). <br>
     *  Default: 0<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DEFAULT_SCOPE =
    new BehaviorKeyConstant("default_scope", CategoryConstant.SYSTEM,
    "Scopemenu index for default scope (0 = no scoping)", 1, false, 0);

    /** Allow selection of only one scope and display only items from that scope.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_ONLY_SCOPED_ITEMS =
    new BehaviorKeyConstant("show_only_scoped_items", CategoryConstant.SYSTEM,
    "Allow selection of only one scope and display only items from that scope.", 1, false, false);

    /** the recipient's email address. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant EMAIL_ADDRESS =
    new BehaviorKeyConstant("email_address", CategoryConstant.EMAIL,
    "the recipient's email address", 1, false, (String) null);

    /** email subject. <br>
     *  Default: ENCORE: Report Community Tagging Abuse<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant EMAIL_SUBJECT =
    new BehaviorKeyConstant("email_subject", CategoryConstant.EMAIL,
    "email subject", 1, false, "ENCORE: Report Community Tagging Abuse");

    /** Has the site purchased reviews functionality?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_REVIEWS =
    new BehaviorKeyConstant("enable_reviews", CategoryConstant.COMMUNITY,
    "Has the site purchased reviews functionality?", 1, false, false);

    /** Community rating of b, e, x, and g records. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_RATINGS =
    new BehaviorKeyConstant("enable_ratings", CategoryConstant.COMMUNITY,
    "Community rating of b, e, x, and g records", 1, false, false);

    /** Has the site purchased comments functionality?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_COMMENTS =
    new BehaviorKeyConstant("enable_comments", CategoryConstant.COMMUNITY,
    "Has the site purchased comments functionality?", 1, false, false);

    /** Allow saving of searches. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_SAVED_SEARCHES =
    new BehaviorKeyConstant("enable_saved_searches", CategoryConstant.SEARCH,
    "Allow saving of searches", 1, false, false);

    /** Use Encore patron page instead of forwarding to Webpac. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_ENCORE_PATRON_PAGE =
    new BehaviorKeyConstant("enable_encore_patron_page", CategoryConstant.PATRON,
    "Use Encore patron page instead of forwarding to Webpac", 1, false, false);

    /** Has the site purchased bookings functionality?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_BOOKINGS =
    new BehaviorKeyConstant("enable_bookings", CategoryConstant.GENERAL,
    "Has the site purchased bookings functionality?", 1, false, false);

    /** Allow item requesting through encore(1), webpac(2), webpac for articles(3), or not at all(0). <br>
     *  Default: 1<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLED_REQUEST_TYPE =
    new BehaviorKeyConstant("enabled_request_type", CategoryConstant.GENERAL,
    "Allow item requesting through encore(1), webpac(2), webpac for articles(3), or not at all(0)", 1, false, 1);

    /** The language code of the default language for Encore. <br>
     *  Default: eng<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENCORE_DEFAULT_LANGUAGE =
    new BehaviorKeyConstant("encore_default_language", CategoryConstant.SYSTEM,
    "The language code of the default language for Encore", 1, true, "eng");

    /** Display a language selector at the top of the page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DISPLAY_LANGUAGE_SELECTOR_IN_HEADER =
    new BehaviorKeyConstant("display_language_selector_in_header", CategoryConstant.GENERAL,
    "Display a language selector at the top of the page", 1, true, false);

    /** Content provider (e.g., Syndetics) for enriched content. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENRICHED_CONTENT_PROVIDER =
    new BehaviorKeyConstant("enriched_content_provider", CategoryConstant.BIBRECORD,
    "Enriched Content Provider", 1, false, new BehaviorEnumStub("syndetics", "Syndetics"), new BehaviorEnumStub("content_cafe", "Content Cafe"));

    /** Enriched content IDs. */
    public static final BehaviorKeyConstant ENRICH_IDS =
    new BehaviorKeyConstant("enrich_ids", CategoryConstant.BIBRECORD,
    "Enriched content IDs", false , new BehaviorEnumStub("TOC", "Table of Contents"), new BehaviorEnumStub("BNATOC", "BNA Table of Contents"), new BehaviorEnumStub("SUMMARY", "Summary"), new BehaviorEnumStub("DBCHAPTER", "First Chapter"), new BehaviorEnumStub("KIRKUS", "Kirkus Book Review"), new BehaviorEnumStub("ANOTES", "Author Notes"), new BehaviorEnumStub("FICTION", "Fiction/Biography Profile"), new BehaviorEnumStub("PWREVIEW", "Publishers Weekly Review"), new BehaviorEnumStub("CHREVIEW", "CHOICE Review"), new BehaviorEnumStub("BLREVIEW", "Booklist Review"), new BehaviorEnumStub("LJREVIEW", "LJ Review"), new BehaviorEnumStub("SLJREVIEW", "School Library Journal Review"), new BehaviorEnumStub("HORNREVIEW", "Horn Book Review"), new BehaviorEnumStub("AWARDS1", "Awards1"), new BehaviorEnumStub("AWARDS2", "Awards2"), new BehaviorEnumStub("AWARDS3", "Awards3"), new BehaviorEnumStub("AWARDS4", "Awards4"), new BehaviorEnumStub("AWARDS5", "Awards5"), new BehaviorEnumStub("Flap", "Cover Flap"), new BehaviorEnumStub("Review", "Reviews"), new BehaviorEnumStub("Excerpt", "Excerpt"), new BehaviorEnumStub("Biography", "Biography"), new BehaviorEnumStub("Annotation", "Annotation"), new BehaviorEnumStub("Product", "Product Info"));

    /** Enriched content index. <br>
     *  Default: 0<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENRICH_INDEX_ID =
    new BehaviorKeyConstant("enrich_index_id", CategoryConstant.BIBRECORD,
    "Enriched content index", 1, false, 0);

    /**
     * @deprecated
     * Enriched content XSL transforms
     *
     * Default: authorNotes.xsl,tableOfContents.xsl,firstChapter.xsl,summary.xsl
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant ENRICH_XSLTS =
    new BehaviorKeyConstant("enrich_xslts", CategoryConstant.BIBRECORD,
    "Enriched content XSL transforms", 1, false, "authorNotes.xsl,tableOfContents.xsl,firstChapter.xsl,summary.xsl");

    /** Is enriched content disabled on the search results page. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENRICH_BROWSE_DISABLED =
    new BehaviorKeyConstant("enrich_disabled", CategoryConstant.BIBRECORD,
    "Is enriched content disabled on the search results page", 1, true, true);

    /** Controls the behavior of electronic resource toggle. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ELECTRONIC_RESOURCE_TOGGLE_CLOSED_CONTROL =
    new BehaviorKeyConstant("electronic_resource_toggle_closed", CategoryConstant.BIBRECORD,
    "Controls the behavior of electronic resource toggle.", 1, true, false);

    /** Controls the behavior of the library holdings toggles. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant LIBRARY_HOLDINGS_TOGGLE_CLOSED_CONTROL =
    new BehaviorKeyConstant("library_holdings_toggle_closed", CategoryConstant.BIBRECORD,
    "Controls the behavior of the library holdings toggles.", 1, true, true);

    /** Display available items only on the browse page. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_ONLY_AVAILABLE_ITEMS_ON_BROWSE =
    new BehaviorKeyConstant("show_only_available_items_on_browse", CategoryConstant.BIBRECORD,
    "Display available items only on the browse page", 1, true, true);

    /** Facet menu items to display as expanded. */
    public static final BehaviorKeyConstant FACET_EXPANDED=
    new BehaviorKeyConstant("facet_expanded", CategoryConstant.FACETS,
     "Facet menu items to display as expanded", false,
		 AVAILABILITY_BEHAVIOR_ENUM_STUB,
		 FIELDS_BEHAVIOR_ENUM_STUB,
		 MEDIATYPE_BEHAVIOR_ENUM_STUB,
		 COLLECTIONS_BEHAVIOR_ENUM_STUB,
		 LOCATIONS_BEHAVIOR_ENUM_STUB,
		 LANGUAGES_BEHAVIOR_ENUM_STUB,
		 PUBDATE_BEHAVIOR_ENUM_STUB,
   		 CONETNTPROVIDER_BEHAVIOR_ENUM_STUB,
   		 JOURNAL_BEHAVIOR_ENUM_STUB,
         PUBLISHER_BEHAVIOR_ENUM_STUB,
         TOPICPLACE_BEHAVIOR_ENUM_STUB,
		 CALLNUMBERPREFIX_BEHAVIOR_ENUM_STUB,
		 INSTITUTIONS_BEHAVIOR_ENUM_STUB,
 		 COURSE_BEHAVIOR_ENUM_STUB,
 		 PROFESSOR_BEHAVIOR_ENUM_STUB,
 		 SUBJECT_BEHAVIOR_ENUM_STUB,
 		 SUBJECTEDS_BEHAVIOR_ENUM_STUB,
 		 SUBJECTGEOGRAPHIC_BEHAVIOR_ENUM_STUB,
 		 GENRE_BEHAVIOR_ENUM_STUB,
 		 SERIES_BEHAVIOR_ENUM_STUB,
		 FACETGEN1_BEHAVIOR_ENUM_STUB,
		 FACETGEN2_BEHAVIOR_ENUM_STUB,
		 FACETGEN3_BEHAVIOR_ENUM_STUB,
		 FACETGEN4_BEHAVIOR_ENUM_STUB,
		 FACETGEN5_BEHAVIOR_ENUM_STUB,
		 FACETGEN6_BEHAVIOR_ENUM_STUB,
		 FACETGEN7_BEHAVIOR_ENUM_STUB,
		 FACETGEN8_BEHAVIOR_ENUM_STUB,
		 FACETGEN9_BEHAVIOR_ENUM_STUB,
		 FACETGEN10_BEHAVIOR_ENUM_STUB
		 );

    /** Facet menu items to display. */
    public static final BehaviorKeyConstant FACET_TYPES=
    new BehaviorKeyConstant("facet_types", CategoryConstant.FACETS,
     "Facet menu items to display", false,
		 AVAILABILITY_BEHAVIOR_ENUM_STUB,
		 FIELDS_BEHAVIOR_ENUM_STUB,
		 MEDIATYPE_BEHAVIOR_ENUM_STUB,
		 COLLECTIONS_BEHAVIOR_ENUM_STUB,
		 LOCATIONS_BEHAVIOR_ENUM_STUB,
		 LANGUAGES_BEHAVIOR_ENUM_STUB,
		 PUBDATE_BEHAVIOR_ENUM_STUB,
   		 CONETNTPROVIDER_BEHAVIOR_ENUM_STUB,
   		 JOURNAL_BEHAVIOR_ENUM_STUB,
   		PUBLISHER_BEHAVIOR_ENUM_STUB,
   		TOPICPLACE_BEHAVIOR_ENUM_STUB,
		 CALLNUMBERPREFIX_BEHAVIOR_ENUM_STUB,
		 INSTITUTIONS_BEHAVIOR_ENUM_STUB,
		 COURSE_BEHAVIOR_ENUM_STUB,
		 PROFESSOR_BEHAVIOR_ENUM_STUB,
		 SUBJECT_BEHAVIOR_ENUM_STUB,
		 SUBJECTEDS_BEHAVIOR_ENUM_STUB,
		 SUBJECTGEOGRAPHIC_BEHAVIOR_ENUM_STUB,
		 GENRE_BEHAVIOR_ENUM_STUB,
		 SERIES_BEHAVIOR_ENUM_STUB,
		 FACETGEN1_BEHAVIOR_ENUM_STUB,
   		 FACETGEN2_BEHAVIOR_ENUM_STUB,
   		 FACETGEN3_BEHAVIOR_ENUM_STUB,
   		 FACETGEN4_BEHAVIOR_ENUM_STUB,
   		 FACETGEN5_BEHAVIOR_ENUM_STUB,
         FACETGEN6_BEHAVIOR_ENUM_STUB,
         FACETGEN7_BEHAVIOR_ENUM_STUB,
         FACETGEN8_BEHAVIOR_ENUM_STUB,
         FACETGEN9_BEHAVIOR_ENUM_STUB,
		 FACETGEN10_BEHAVIOR_ENUM_STUB
		 );

    /** Is RP Select customer site? (0 = false, 1=true). <br>
     *  Default: 0<br>
     *  Allowed number of values: 1 */
    @Deprecated
    public static final BehaviorKeyConstant IS_RPRO_SELECT =
    new BehaviorKeyConstant("is_rp_select", CategoryConstant.RESEARCHPRO,
    "Does the site use RP select (0 = false, 1=true)", 1, false, 0);

    /** Are we showing article previews in the browse. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_PREVIEW_ENABLED =
    new BehaviorKeyConstant("article_preview_enabled", CategoryConstant.RESEARCHPRO,
    "Are we showing article previews in the browse", 1, false, true);

    /** Are we showing article abstracts when available. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_ABSTRACT_ENABLED =
    new BehaviorKeyConstant("article_abstract_enabled", CategoryConstant.RESEARCHPRO,
    "Are we showing article abstracts when available", 1, false, false);

    /** Time (in seconds) to wait for article preview to load. <br>
     *  Default: 15<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_PREVIEW_TIMEOUT =
    new BehaviorKeyConstant("article_preview_timeout", CategoryConstant.RESEARCHPRO,
    "Time (in seconds) to wait for article preview to load", 1, true, 15);

    /** Are we showing articles target list in the browse. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_ARTICLES_TARGET_LIST =
    new BehaviorKeyConstant("show_articles_target_list", CategoryConstant.RESEARCHPRO,
    "Are we showing articles target list in the browse", 1, false, true);

    /** Are we connecting directly to muse without going through RPro. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_MUSE_DIRECT =
    new BehaviorKeyConstant("article_muse_direct", CategoryConstant.RESEARCHPRO,
    "Are we connecting directly to muse without going through RPro", 1, false, false);

    /** Do we show the anonymous article accounts to logged in users. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_ANONYMOUS_ARTICLE_ACCOUNTS_WHEN_LOGGED_IN =
    new BehaviorKeyConstant("show_anonymous_article_accounts_when_logged_in", CategoryConstant.RESEARCHPRO,
    "Do we show the anonymous article accounts to logged in users", 1, false, true);

    /** Do we show all portfolios from all available accounts at the same time.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MERGE_ALL_ACCOUNT_PORTFOLIOS =
    new BehaviorKeyConstant("merge_all_account_portfolios", CategoryConstant.RESEARCHPRO,
    "Do we show all portfolios from all available accounts at the same time.", 1, false, false);

    /** Base URL for ArticleReach links (optional).. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_REACH_BASE_URL =
    new BehaviorKeyConstant("articlereach_base_url", CategoryConstant.RESEARCHPRO,
    "Base URL for ArticleReach links", 1, true, (String) null);

    /** Initialization parameters for article search thread pool.. <br>
     *  Default: corePoolSize=40,maxPoolSize=50,threadTimeoutSeconds=60,poolQueueSize=100<br>
     *  Allowed number of values: 1 */
    @Deprecated
	public static final BehaviorKeyConstant ARTICLE_THREAD_POOL_PARAMS =
    new BehaviorKeyConstant("article_thread_pool_params", CategoryConstant.STARTUP,
    "Initialization parameters for article search thread pool", 1, false, "corePoolSize=40,maxPoolSize=50,threadTimeoutSeconds=60,poolQueueSize=100");

    /** Max number of threads the saved search daemon should use when started.. <br>
     *  Default: 10<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAX_SAVED_SEARCH_THREADS =
    new BehaviorKeyConstant("max_saved_search_threads", CategoryConstant.STARTUP,
    "Max number of threads the saved search daemon should use when started.", 1, false, 10);

    /** Max number of threads Encore allows for all eBook requests. <br>
     *  Default: 100<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant EBOOK_REQUESTS_THREAD_POOL_SIZE =
    new BehaviorKeyConstant("ebookRequestsThreadPoolSize", CategoryConstant.STARTUP,
    "Max number of threads Encore allows for all eBook requests", 1, false, 100);

    /** Max number of saved searches the daemon will process when it is started.. <br>
     *  Default: 10000<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SAVED_SEARCH_BATCH_SIZE =
    new BehaviorKeyConstant("saved_search_batch_size", CategoryConstant.STARTUP,
    "Max number of saved searches the daemon will process when it is started.", 1, false, 10000);

    /** Keep alive interval. <br>
     *  Default: 0<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant KEEP_ALIVE_INTERVAL =
    new BehaviorKeyConstant("keep_alive_interval", CategoryConstant.SYSTEM,
    "Keep alive interval", 1, false, 0);

    /** Keep alive max requests. <br>
     *  Default: 0<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant KEEP_ALIVE_MAX_REQUESTS =
    new BehaviorKeyConstant("keep_alive_max_requests", CategoryConstant.SYSTEM,
    "Keep alive max requests", 1, false, 0);

    /** mail host. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAIL_HOST =
    new BehaviorKeyConstant("mail_host", CategoryConstant.EMAIL,
    "mail host", 1, true, (String) null);

    /** mail protocol. <br>
     *  Default: smtp<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAIL_PROTOCOL =
    new BehaviorKeyConstant("mail_protocol", CategoryConstant.EMAIL,
    "mail protocol", 1, false, "smtp");

    /** user name for sending the email from. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAIL_USER =
    new BehaviorKeyConstant("mail_user", CategoryConstant.EMAIL,
    "user name for sending the email from", 1, false, (String) null);

    /** email resource alerts. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAIL_RESOURCE_ALERTS =
    new BehaviorKeyConstant("mail_resource_alerts_enabled", CategoryConstant.EMAIL,
    "email resource alert to alerts@stats.example", 1, false, true);

    /** If a bib has more than this number of attached items, xcat will not return available items. <br>
     *  Default: 500<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAX_BIB_ITEMS =
    new BehaviorKeyConstant("max_bib_items", CategoryConstant.SEARCH,
    "If a bib has more than this number of attached items, xcat will not return available items", 1, false, 500);

    /** Xcat will not return more than this number of available items. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAX_AVAIL_ITEMS =
    new BehaviorKeyConstant("max_avail_items", CategoryConstant.SEARCH,
    "Xcat will not return more than this number of available items", 1, false, 5);

    /** If a bib has more than this number of attached checkins xcat will not return them. <br>
     *  Default: 25<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAX_BIB_CHECKINS =
    new BehaviorKeyConstant("max_bib_checkins", CategoryConstant.SEARCH,
    "If a bib has more than this number of attached checkins xcat will not return them", 1, false, 25);

    /** The URL for the More Resources link for RP select sites. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    @Deprecated
	public static final BehaviorKeyConstant RPRO_SELECT_URL =
    new BehaviorKeyConstant("rp_select_url", CategoryConstant.RESEARCHPRO,
    "The URL for the More Resources link for RP select sites", 1, false, "");

    /** Delay interval before invoking startup URLs, in milliseconds. <br>
     *  Default: 120000<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant STARTUP_URL_DELAY =
    new BehaviorKeyConstant("startup_url_delay", CategoryConstant.SYSTEM,
    "Delay interval before invoking startup URLs, in milliseconds", 1, false, 120000);

    /** Comma-delimited string of Location codes where patron features are enabled. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATRON_FEATURES_ENABLED =
    new BehaviorKeyConstant("patron_features_enabled", CategoryConstant.FEATURE,
    "Comma-delimited string of Location codes where patron features are enabled", 1, false, "");

    /**
     * @deprecated
     * Comma-delimited string of URLs to invoke during webapp context load. <br>
     *
     * Default: (none)<br>
     * Allowed number of values: 1
     * */
    @Deprecated
	public static final BehaviorKeyConstant STARTUP_URLS =
    new BehaviorKeyConstant("startup_urls", CategoryConstant.GENERAL,
    "Comma-delimited string of URLs to invoke during webapp context load", 1, false, (String) null);

    /** Should Encore make requests to itself on startup. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_AUTOMATED_PAGE_REQUESTS =
    new BehaviorKeyConstant("enable_automated_page_requests", CategoryConstant.GENERAL,
    "Should Encore make requests to itself on startup", 1, true, true);

    /**
     * Should Encore make article requests to itself on startup.
     *
     * Default: true
     * Allowed number of values: 1
     */
    @Deprecated
	public static final BehaviorKeyConstant ENABLE_AUTOMATED_ARTICLE_REQUESTS =
    new BehaviorKeyConstant("enable_automated_article_requests", CategoryConstant.GENERAL,
    "Should Encore make article requests to itself on startup", 1, true, true);

    /** Best bets algorithms. */
    public static final BehaviorKeyConstant SUGGESTION_RANKBY =
    new BehaviorKeyConstant("suggestion_rankby", CategoryConstant.BESTBETS,
    "Best bets algorithms", 1, false , new BehaviorEnumStub("recent", "Recent"), new BehaviorEnumStub("popular", "Popular"));

    /** The URL to redirect to on session timeout. <br>
     *  Default: /<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant TIMEOUT_REDIRECT_URL =
    new BehaviorKeyConstant("timeout_redirect_url", CategoryConstant.SYSTEM,
    "The URL to redirect to on session timeout", 1, false, "/");

    /** The user requests more time on session timeout, in minutes. <br>
     *  Default: 30<br>
     *  Allowed number of values: 60 */
    public static final BehaviorKeyConstant MORE_TIMEOUT_MINUTES =
    new BehaviorKeyConstant("more_user_session_timeout_in_minutes", CategoryConstant.SYSTEM,
    "The user requests more time on session timeout, in minutes", 60, false, 30);

    /** are yahoo images enabled. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant YAHOO_IMAGES_ENABLED =
    new BehaviorKeyConstant("yahoo_images_enabled", CategoryConstant.CONTENTLINK,
    "are yahoo images enabled", 1, false, true);

    /** Enable Google Books feature?. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant GOOGLE_BOOKS_ENABLED =
    new BehaviorKeyConstant("google_books_enabled", CategoryConstant.CONTENTLINK,
    "Enable Google Books feature?", 1, false, true);

    /** Which Google Books feature do you want?. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant GOOGLE_BOOKS_FEATURE =
    new BehaviorKeyConstant("google_books_feature", CategoryConstant.CONTENTLINK,
    "Which Google Books feature do you want?", 1, false , new BehaviorEnumStub("google_book_preview", "Google Book Preview"), new BehaviorEnumStub("google_book_search", "Google Book Search"));

    /** Is meebo setup for Encore?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MEEBO_ENABLED =
    new BehaviorKeyConstant("meebo_enabled", CategoryConstant.GENERAL,
    "Is meebo setup for Encore?", 1, false, false);

    /** offer autocomplete suggestions. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AUTOCOMPLETE_SEARCH_ENABLED =
    new BehaviorKeyConstant("autocomplete_search_enabled", CategoryConstant.SEARCH,
    "offer autocomplete suggestions", 1, true, false);

    /** offer bookcart support. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BOOKCART_ENABLED =
    new BehaviorKeyConstant("bookcart_enabled", CategoryConstant.SEARCH,
    "offer bookcart support", 1, true, true);

    /** is this a central innreach machine. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_CENTRAL =
    new BehaviorKeyConstant("is_central", CategoryConstant.INNREACH,
    "is this a central innreach machine", 1, true, false);

    /** Are all institutions subscribed to Encore. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IR_ALL_INSTITUTIONS_SUBSCRIBED =
    new BehaviorKeyConstant("ir_all_institutions_subscribed", CategoryConstant.INNREACH,
    "Are all institutions subscribed to Encore", 1, true, false);

    /** List of subscribed institutions (code & fullName). */
    public static final BehaviorKeyConstant IR_SUBSCRIBED_INSTITUTIONS =
    new BehaviorKeyConstant("ir_subscribed_institutions", CategoryConstant.INNREACH,
    "List of subscribed institutions (code & fullName)", 25, false , (MapEntry) null);

    /** List of subscribed institutions (code & fullName) to display in the facet area. */
    public static final BehaviorKeyConstant IR_SUBSCRIBED_INSTITUTIONS_FACET =
    new BehaviorKeyConstant("ir_subscribed_institutions_facet", CategoryConstant.INNREACH,
    "List of subscribed institutions (code & fullName) to display in the facet area", 25, false , (MapEntry) null);

    /** is logging in disabled in encore. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENCORE_LOGIN_DISABLED =
    new BehaviorKeyConstant("encore_login_disabled", CategoryConstant.LOGIN,
    "is logging in disabled in encore", 1, true, false);

    /** control innreach services. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant INNREACH_CONTROL =
    new BehaviorKeyConstant("innreach_control", CategoryConstant.SERVICECONTROL,
    "control innreach services", 1, true, false);

    /** control pathfinderpro services. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATHFINDERPRO_CONTROL =
    new BehaviorKeyConstant("pathfinderpro_control", CategoryConstant.SERVICECONTROL,
    "control pathfinderpro services", 1, true, false);

    /** Community tagging is turned on.. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant COMMTAG_CONTROL =
    new BehaviorKeyConstant("commtag_control", CategoryConstant.SERVICECONTROL,
    "Community tagging is turned on.", 1, true, true);

    /** Harvesting is turned on.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HARVESTING_CONTROL =
    new BehaviorKeyConstant("harvesting_control", CategoryConstant.SERVICECONTROL,
    "Harvesting is turned on.", 1, true, false);

    /** Deploy location facet sorting.. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DEPLOY_DPLOCSORT =
    new BehaviorKeyConstant("deploy_dplocsort", CategoryConstant.FEATUREMIGRATION,
    "Deploy location facet sorting.", 1, true, true);

    /** Name of the active suite.. <br>
     *  Default: def<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ACTIVE_SUITE =
    new BehaviorKeyConstant("active_suite", CategoryConstant.STARTUP,
    "Name of the active suite.", 1, true, "def");

    /** Base URL for the desktop site.. <br>
     *  Default: /iii/encore/<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DESKTOP_REDIRECT_URL =
    new BehaviorKeyConstant("desktop_redirect_url", CategoryConstant.SYSTEM,
    "Base URL for the desktop site.", 1, true, "/iii/encore/");

    /** Base URL for the desktop site.. <br>
     *  Default: blank<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MOBILE_REDIRECT_URL =
    new BehaviorKeyConstant("mobile_redirect_url", CategoryConstant.SYSTEM,
    "Base URL for the desktop site.", 1, true, (String) null);

    /** Suite for the desktop site.. <br>
     *  Default: def<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DESKTOP_REDIRECT_SUITE =
    new BehaviorKeyConstant("desktop_redirect_suite", CategoryConstant.SYSTEM,
    "Suite for the desktop site.", 1, true, "def");

    /** Suite for the desktop site.. <br>
     *  Default: mobile<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MOBILE_REDIRECT_SUITE =
    new BehaviorKeyConstant("mobile_redirect_suite", CategoryConstant.SYSTEM,
    "Suite for the desktop site.", 1, true, "mobile");

    /** Show pathfinderPro link in record display and browse(2), in record display only(1), or not at all(0). <br>
     *  Default: 2<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATHFINDER_PRO_LINK_ENABLED =
    new BehaviorKeyConstant("pathfinder_pro_link_enabled", CategoryConstant.PATHFINDERPRO,
    "Show pathfinderPro link in record display and browse(2), in record display only(1), or not at all(0)", 1, false, 2);

    /** My List is turned on. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MYLIST_CONTROL =
    new BehaviorKeyConstant("mylist_control", CategoryConstant.SERVICECONTROL,
    "My List is turned on", 1, true, true);

    /**
     * The time in ms to wait before launching AJAX onload requests
     *
     * Default: 500
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant DEFAULT_ONLOAD_WAIT =
    new BehaviorKeyConstant("default_onload_wait", CategoryConstant.STARTUP,
    "The time in ms to wait before launching AJAX onload requests", 1, true, 500);

    /** suppressed collections (scopes). */
    public static final BehaviorKeyConstant SUPPRESSED_COLLECTIONS =
    new BehaviorKeyConstant("suppressed_collections", CategoryConstant.FACETS,
    "suppressed collections (scopes)", 1, false, (String) null);

    /** A comma separated list of available online format codes. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AVAILABLE_ONLINE_FORMATS=
    new BehaviorKeyConstant("available_online_formats", CategoryConstant.FEATURE,
    "A comma separated list of available online format codes", 1, false, (String) null);
  
  /** Enable/disable the  'At the library' availability facet . <br>
    *  Default: true<br>
    *  Allowed number of values: 1 */
   public static final BehaviorKeyConstant ENABLE_AT_THE_LIBRARY_FACET =
   new BehaviorKeyConstant("enable_at_the_library_facet", CategoryConstant.FEATURE,
   "Enable/disable the  'At the library' availability facet ", 1, true, true);

            /** Articles facet enabled on the catalog results page. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_ARTICLES_FACET =
    new BehaviorKeyConstant("enable_articles_facet", CategoryConstant.RESEARCHPRO,
    "Articles facet enabled on the catalog results page", 1, true, true);

    /** Date range facet enabled. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_DATE_RANGE_FACET =
    new BehaviorKeyConstant("enable_date_range_facet", CategoryConstant.FACETS,
    "Date range facet enabled", 1, true, true);

    /** Google API key for site. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant GOOGLE_API_KEY=
    new BehaviorKeyConstant("google_api_key", CategoryConstant.STARTUP,
    "Google API key for site", 1, true, "");

     /** Authority suggestions is turned on.. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AUTH_SUGGEST_CONTROL=
    new BehaviorKeyConstant("auth_suggest_control", CategoryConstant.SERVICECONTROL,
    "Authority suggestions is turned on.", 1, true, true);

    /** Do not show first item line. */
    public static final BehaviorKeyConstant SUPPRESS_FIRST_ITEM_DISPLAY=
    new BehaviorKeyConstant("suppress_first_item_display", CategoryConstant.BROWSE,
    "Do not show first item line", 1, true, false);
    
    /** Refworks exporting is turned on.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant REFWORKS_CONTROL=
    new BehaviorKeyConstant("refworks_control", CategoryConstant.GENERAL,
    "Refworks exporting is turned on.", 1, true, false);
    
    /** Do not show refworks export link on the browse page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant REFWORKS_BROWSE_SUPPRESS =
    new BehaviorKeyConstant("refworks_browse_suppress", CategoryConstant.BROWSE,
    "Do not show refworks export link on the browse page", 1, true, false);
    
    /** Base URL for RefWorks export. <br>
     *  Default: http://www.refworks.com/express/ExpressImport.asp<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant REFWORKS_BASE_URL =
    new BehaviorKeyConstant("refworks_base_url", CategoryConstant.BROWSE,
    "Base URL for RefWorks export", 1, true, "http://www.refworks.com/express/ExpressImport.asp");

    /** EndNote exporting is turned on.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENDNOTE_CONTROL =
    new BehaviorKeyConstant("endnote_control", CategoryConstant.GENERAL,
    "EndNote exporting is turned on.", 1, true, false);
    
    /** Do not show EndNote export link on the browse page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENDNOTE_BROWSE_SUPPRESS =
    new BehaviorKeyConstant("endnote_browse_suppress", CategoryConstant.BROWSE,
    "Do not show EndNote export link on the browse page", 1, true, false);
    
    /** The URL of the Program Calendar, empty to disable. <br>
     *  Default:<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PROGRAM_CALENDAR_URL =
    new BehaviorKeyConstant("program_calendar_link_url", CategoryConstant.SERVICECONTROL,
    "The URL of the Program Calendar, empty to disable", 1, true, "");

    /**
     * Are 880 fields indexed
     *
     * Default: false
     * Allowed number of values: 1
     */
    public static final BehaviorKeyConstant HAS_880_INDEXED =
    new BehaviorKeyConstant("has_880_indexed", CategoryConstant.BROWSE,
    "Are 880 fields indexed", 1, true, false);

    /**
     * DEPRECATED (in Encore ES)
     * Is this suite exclusively for mobile devices?
     *
     * Default: false
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant IS_MOBILE =
    new BehaviorKeyConstant("is_mobile", CategoryConstant.GENERAL,
    "(Deprecated in Encore ES) - Is this suite exclusively for mobile devices?", 1, true, false);

    /** Is this an ftr/skyriver machine?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_FTR =
    new BehaviorKeyConstant("is_ftr", CategoryConstant.INNREACH,
    "Is this an ftr/skyriver machine?", 1, true, false);

    /** Is the bib image service turned on?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_BIBIMAGE_SERVICE =
    new BehaviorKeyConstant("enable_bibimage_service", CategoryConstant.GENERAL,
    "Is the bib image service turned on?", 1, false, false);

    /** Show the images link on the browse. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_IMAGES_CATEGORY_LINK =
    new BehaviorKeyConstant("show_images_category_link", CategoryConstant.BROWSE,
    "Show the images link on the browse", 1, true, true);


	/** list of locations to suppress */
	public static final BehaviorKeyConstant SUPPRESSED_LOCATIONS=
    new BehaviorKeyConstant("suppressed_locations", CategoryConstant.FACETS,
    "list of locations that are suppressed from Location facet", 1, false, (String) null);


    /** list of article search target codes and display names (<code>:<name>,<code>:<name>). <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_TARGETS =
    new BehaviorKeyConstant("article_targets", CategoryConstant.RESEARCHPRO,
    "list of article search target codes and display names (<code>:<name>,<code>:<name>)", 1, true, (String) null);

    /** Does the user need to log in to get to the articles page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_PAGE_PROTECTED =
    new BehaviorKeyConstant("article_page_protected", CategoryConstant.RESEARCHPRO,
    "Does the user need to log in to get to the articles page", 1, true, false);

    /** Does the customer have Articles for Encore. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HAS_ARTICLES =
    new BehaviorKeyConstant("has_articles", CategoryConstant.RESEARCHPRO,
    "Does the customer have Articles for Encore", 1, false, false);

    /**
     * DEPRECATED
     * URL for the More Resources link. <br>
     *
     * Default: (none)<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant MORE_ARTICLES_URL =
    new BehaviorKeyConstant("more_articles_url", CategoryConstant.RESEARCHPRO,
    "URL for the More Resources link", 1, true, (String) null);

    /** Should Encore suppress the facets on the articles page (e.g., Full text, Peer reviewed). <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SUPPRESS_ARTICLE_FACETS =
    new BehaviorKeyConstant("suppress_article_facets", CategoryConstant.RESEARCHPRO,
    "Should Encore suppress the facets on the articles page (e.g., Full text, Peer reviewed)", 1, true, false);

    /** Should Encore display a message when there are no article accounts returned for an anonymous user. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_DISPLAY_LOGIN_MESAGE =
    new BehaviorKeyConstant("article_display_login_message", CategoryConstant.RESEARCHPRO,
    "Should Encore display a message when there are no article accounts returned for an anonymous user", 1, false, false);

    /** Which result on the catalog page should the article preview be inserted after (0 based). <br>
     *  Default: 2<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_PREVIEW_INSERT_INDEX =
    new BehaviorKeyConstant("article_preview_insert_index", CategoryConstant.RESEARCHPRO,
    "Which result on the catalog page should the article preview be inserted after (0 based)", 1, true, 2);

    /**
     * DEPRECATED
     * What limits should be used for the article preview (0=no limit, 1=full text, 2=peer reviewed, 3=full text & peer reviewed
     *
     * Default: 0
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant ARTICLE_PREVIEW_LIMIT_TYPE =
    new BehaviorKeyConstant("article_preview_limit_type", CategoryConstant.RESEARCHPRO,
    "What limits should be used for the article preview (0=no limit, 1=full text, 2=peer reviewed, 3=full text & peer reviewed", 1, true, 0);

    /** Should the WebBridge link display in article reults (0=never, 1=always when available, 2=only when no PDF or Full Text). <br>
     *  Default: 2<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_SHOW_WEBRIDGE_LINK =
    new BehaviorKeyConstant("article_show_webbridge_link", CategoryConstant.RESEARCHPRO,
    "Should the WebBridge link display in article reults (0=never, 1=always when available, 2=only when no PDF or Full Text)", 1, true, 2);

    /** Can authorized ptypes promote bibs to the rightresultexact slice?. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PROMOTE_RELEVANCE_ENABLED =
    new BehaviorKeyConstant("promote_relevance_enabled", CategoryConstant.FEATURECONFIGURABLE,
    "Can authorized ptypes promote bibs to the rightresultexact slice?", 1, false, true);

    /** Will suites open in expanded form?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SUITE_UI_BEHAVIOR =
    new BehaviorKeyConstant("suite_expanded", CategoryConstant.FEATURECONFIGURABLE,
    "Will suites open in expanded form?", 1, true, false);

    /** Z3950 client will use this m2bmap category for mapping location codes. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ALTERNATE_LOCATION_M2BMAP_CATEGORY =
    new BehaviorKeyConstant("alternate_location_map", CategoryConstant.SERVICECONTROL,
    "Z3950 client will use this m2bmap category for mapping location codes", 1, false, (String) null);

    /** Is NoveList setup for Encore?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant NOVELIST_ENABLED =
    new BehaviorKeyConstant("novelist_enabled", CategoryConstant.BIBRECORD,
    "Is NoveList setup for Encore?", 1, true, false);

    /** Enable Google Maps feature?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant GOOGLE_MAPS_ENABLED =
    new BehaviorKeyConstant("google_maps_enabled", CategoryConstant.BROWSE,
    "Enable Google Maps feature?", 1, false, false);

    /** Turn on/off display of recent searches by user in current session. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HISTORY_RECENT_SEARCHES_ENABLED =
    new BehaviorKeyConstant("history_recent_searches_enabled", CategoryConstant.SEARCH,
    "Turn on/off display of recent searches by user in current session", 1, true, true);

    /** Turn on/off display of recently viewed items by user in current session. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HISTORY_RECENTLY_VIEWED_ITEMS_ENABLED =
    new BehaviorKeyConstant("history_recently_viewed_items_enabled", CategoryConstant.SEARCH,
    "Turn on/off display of recently viewed items by user in current session", 1, true, true);

    /** Is batch requesting enabled?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BATCH_REQUESTING_ENABLED =
    new BehaviorKeyConstant("enable_batch_requesting", CategoryConstant.REQUESTING,
    "Is batch requesting enabled?", 1, true, false);

    /** Slices that will be exposed on the advanced search page. */
    public static final BehaviorKeyConstant ADVANCED_SEARCH_SLICES =
    new BehaviorKeyConstant("advanced_search_slices", CategoryConstant.SEARCH,
    "Slices that will be exposed on the advanced search page", false,
		new BehaviorEnumStub("facetmediatypeslice", "Format", 0),
		new BehaviorEnumStub("facetcollectionsslice", "Collection", 1),
		new BehaviorEnumStub("facetlocationsslice", "Location", 2),
		new BehaviorEnumStub("facetlanguagesslice", "Language", 3),
		new BehaviorEnumStub("facetpubdateslice", "Year", 4),
		new BehaviorEnumStub("publish", "Publisher", null));

    /** Is the program sections toggle closed by default on browse? . <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PROGRAM_SECTIONS_BROWSE_TOGGLE_CLOSED =
    new BehaviorKeyConstant("program_sections_browse_toggle_closed", CategoryConstant.BROWSE,
    "Is the program sections toggle closed by default on browse? ", 1, true, true);

    /** Enable RightResultExact match level. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant RIGHT_RESULT_EXACT_MATCH_LEVEL =
    new BehaviorKeyConstant("right_result_exact_match_level", CategoryConstant.SEARCH,
    "Enable RightResultExact match level", 1, true, false);

    /** RightResult Group sort algorithm. <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant RIGHT_RESULT_GROUP_SORT_ALGORITHM =
    new BehaviorKeyConstant("right_result_group_sort_algorithm", CategoryConstant.SEARCH,
    "RightResult Group sort algorithm", 1, false, new BehaviorEnumStub("default", "default"),
    new BehaviorEnumStub("linksyear", "linksyear"));

    /** Enable customer location links?. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMER_LOCATION_LINKS_ENABLED =
    new BehaviorKeyConstant("customer_location_links_enabled", CategoryConstant.BROWSE,
    "Enable customer location links?", 1, true, true);

    /** Show customer location maps in a lightbox, not in a popup.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMER_LOCATION_LINKS_LIGHTBOX_ENABLED =
    new BehaviorKeyConstant("customer_location_links_lightbox_enabled", CategoryConstant.BROWSE,
    "Show customer location maps in a lightbox, not in a popup.", 1, true, false);

    /** Customize encore JavaScript. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMIZE_ENCORE_JS_ON =
    new BehaviorKeyConstant("customize_encore_JS_on", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Customize encore JavaScript", 1, true, true);

    /** Customize encore colors. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMIZE_ENCORE_COLORS_ON =
    new BehaviorKeyConstant("customize_encore_colors_on", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Customize encore colors", 1, true, true);

    /** Customize encore active skin. <br>
     *  Default: cobalt<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ACTIVE_SKIN =
    new BehaviorKeyConstant("active_skin", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Customize encore active skin", 1, true, new BehaviorEnumStub("cobalt", "Cobalt"),
    new BehaviorEnumStub("mobile", "Mobile"), new BehaviorEnumStub("gold", "Gold"));

	/** Ptype mapped to a comma-delimited list of shiploc locations for exclusive use by the ptype. */
	public static final BehaviorKeyConstant DELIVERY_PTYPE_MAP=
    new BehaviorKeyConstant("delivery_ptype_map", CategoryConstant.REQUESTING,
    "Ptype mapped to a comma-delimited list of shiploc locations for exclusive use by the ptype", 25, false, new MapEntry("1", "ema") );


    /** Open Webpac links in a new tab. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant WEBPAC_LINKS_IN_NEW_TAB =
    new BehaviorKeyConstant("webpac_links_in_new_tab", CategoryConstant.GENERAL,
    "Open Webpac links in a new tab", 1, true, true);

    /** Are we showing the tag cloud on the search results page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_TAG_CLOUD_ON_BROWSE =
    new BehaviorKeyConstant("show_tag_cloud_on_browse", CategoryConstant.BROWSE,
    "Are we showing the tag cloud on the search results page", 1, false, false);

    /** Is the suite customizable. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_SUITE_CUSTOMIZABLE =
    new BehaviorKeyConstant("is_suite_customizable", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Is the suite customizable", 1, true, false);

    /** Patron page modes to display. */
    public static final BehaviorKeyConstant PATRON_FUNCTIONS =
    new BehaviorKeyConstant("patron_functions", CategoryConstant.PATRON,
    "Patron page modes to display", false,
		PatronFunction.MODIFY_PERSONAL_INFO.getStub(),
		PatronFunction.NEW_PIN.getStub(),
		PatronFunction.HOLDS.getStub(),
		PatronFunction.READING_HISTORY.getStub(),
		PatronFunction.PREFERRED_SEARCHES.getStub(),
		PatronFunction.MY_LISTS.getStub(),
		PatronFunction.CHECKOUTS.getStub(),
		PatronFunction.FINES.getStub(),
		PatronFunction.ILL.getStub(),
		PatronFunction.MESSAGES.getStub(),
		PatronFunction.PROGRAMS.getStub(),
		PatronFunction.BOOKINGS.getStub(),
		PatronFunction.ART_REACH_REQUESTS.getStub(),
		PatronFunction.RSS.getStub(),
		PatronFunction.PROGRAM_CAL.getStub(),
		PatronFunction.EBOOKS.getStub(),
		PatronFunction.RESEARCH_PRO.getStub(),
		PatronFunction.REVIEWS.getStub());

    /** Maximum number of records allowed in an alert email. <br>
     *  Default: 25<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SAVED_SEARCH_MAX_RECS_IN_EMAIL =
    new BehaviorKeyConstant("saved_search_max_recs_in_email", CategoryConstant.SAVED_SEARCH,
    "Maximum number of records allowed in an alert email", 1, true, 25);

    /** Where does the "Classic Catalog" link take you. <br>
     *  Default: do_not_show<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CLASSIC_CATALOG_LINK =
    new BehaviorKeyConstant("classic_catalog_link", CategoryConstant.GENERAL,
    "Where does the \"Classic Catalog\" link take you", 1, false, new BehaviorEnumStub("do_not_show", "Link is disabled", null), new BehaviorEnumStub("webpac_mainmenu", "WebPac Main Menu", 0), new BehaviorEnumStub("webpac_opacmenu", "WebPac Opac Menu", null), new BehaviorEnumStub("webpac_adv_search", "WebPac Advanced Search", null));

    /** Maximum number of customized links in the header. <br>
     *  Default: 3<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMIZE_MAX_HEADER_LINKS =
    new BehaviorKeyConstant("customize_max_header_links", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Maximum number of customized links in the header", 1, true, 3);

    /** Maximum number of customized links in the footer. <br>
     *  Default: 6<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMIZE_MAX_FOOTER_LINKS =
    new BehaviorKeyConstant("customize_max_footer_links", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Maximum number of customized links in the footer", 1, true, 6);

    /** Enable zotero coins.. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_ZOTERO_COINS_ENABLED =
    new BehaviorKeyConstant("is_zotero_coins_enabled", CategoryConstant.SYSTEM,
    "Enable zotero coins.", 1, true, true);

    /** In the Cobalt skin, show the PathfinderPro Explore link in browse results. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_PATHFINDER_PRO_LINK_IN_BROWSE =
    new BehaviorKeyConstant("show_pathfinder_pro_link_in_browse", CategoryConstant.BROWSE,
    "In the Cobalt skin, show the PathfinderPro Explore link in browse results", 1, true, false);

    /** Send email alerts when performance problems are detected.. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MAIL_PERFORMANCE_ALERTS =
	new BehaviorKeyConstant("mail_performance_alerts_enabled", CategoryConstant.EMAIL,
    "Send email alerts when performance problems are detected.", 1, false, true);

    /**
     * DEPRECATED - use is_chilifresh_enabled
     * Are we using chilifresh social features?. <br>
     *
     * Default: false<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant IS_SOCIAL_ENABLED =
    new BehaviorKeyConstant("is_social_enabled", CategoryConstant.SOCIAL,
    "DEPRECATED - use is_chilifresh_enabled", 1, true, false);

    /** Is Facebook linking enabled?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant FACEBOOK_ENABLED =
    new BehaviorKeyConstant("facebook_enabled", CategoryConstant.SOCIAL,
    "Is Facebook linking enabled?", 1, true, false);

    /** Is Twitter linking enabled?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant TWITTER_ENABLED =
    new BehaviorKeyConstant("twitter_enabled", CategoryConstant.SOCIAL,
    "Is Twitter linking enabled?", 1, true, false);


    /** Is EDS integration enabled in Encore?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_EDS_ENABLED =
    new BehaviorKeyConstant("is_eds_enabled", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "Is EDS integration enabled in Encore?", 1, true, false);

    /** Enable EDS publication finder. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_EDS_PUBFINDER_EMP =
    new BehaviorKeyConstant("enable_eds_pubfinder_emp", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "behaviour added to enable EDS publication finder", 1, true, false);

    /** Enable EDS research starters.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_EDS_RESEARCH_STARTERS =
    new BehaviorKeyConstant("enable_eds_research_starters", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "behaviour added to enable the research starters in eds", 1, true, false);

    /** maximum no. of research starters to display. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant EDS_RESEARCH_STARTERS_MAX =
    new BehaviorKeyConstant("eds_research_starters_max", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "behaviour added to set the maximum number of research starters to dispay", 1, true, (String) null);

    /** Is EDS profile passthrough enabled in Encore?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_EDS_PROFILE_PASSTHROUGH_ENABLED =
    new BehaviorKeyConstant("is_eds_profile_passthrough_enabled", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "Is EDS profile passthrough enabled in Encore?", 1, true, false);

    /** Should Encore display a message when there is no EDS account for users that are not logged in?. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant SHOW_EDS_LOGIN_MESSAGE =
    new BehaviorKeyConstant("show_eds_loginMessage", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "Should Encore display a message when there is no EDS account for users that are not logged in?", 1, true, true);

    /** If the percentage of used memory gets over this number Encore will reject new sessions. <br>
     *  Default: 90<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MEMORY_PERCENT_LIMIT =
    new BehaviorKeyConstant("memory_percent_limit", CategoryConstant.SYSTEM,
    "If the percentage of used memory gets over this number Encore will reject new sessions", 1, true, 90);

    /** Should Encore reject new sessions when memory usage reaches limit. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BLOCK_SESSIONS_ON_MEMORY_LIMIT =
    new BehaviorKeyConstant("block_sessions_on_memory_limit", CategoryConstant.SYSTEM,
    "Should Encore reject new sessions when memory usage reaches limit", 1, true, true);

    /** Encore url. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENCORE_URL =
    new BehaviorKeyConstant("encore_url", CategoryConstant.GENERAL,
    "Encore url. Example http://catalog.example:80/iii/encore", 1, true, (String) null);

    /** Enable harvested hierarchy display. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HAS_HARVESTED_HIERARCHY =
    new BehaviorKeyConstant("has_harvested_hierarchy", CategoryConstant.SYSTEM,
    "Enable harvested hierarchy display", 1, true, false);

    /** Marc field that has the raw refno (usually a 9xx field). <br>
     *  Default: 905<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant HIERARCHY_MARC_FIELD =
    new BehaviorKeyConstant("hierarchy_marc_field", CategoryConstant.SYSTEM,
    "Marc field that has the raw refno (usually a 9xx field)", 1, true, "905");


    /** True if cloudLibrary is enabled; false otherwise. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_CLOUD_LIBRARY_ENABLED =
    new BehaviorKeyConstant("_3m_cloud_library_enabled", CategoryConstant.EBOOKS,
    "True if cloudLibrary is enabled; false otherwise", 1, true, false);

    /** Identifies an individual library in the cloudLibrary system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_LIBRARY_ID =
    new BehaviorKeyConstant("_3m_library_id", CategoryConstant.EBOOKS,
    "Identifies an individual library in the cloudLibrary system", 1, true, (String) null);

    /** API 'username' for an individual library in the cloudLibrary system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_ACCOUNT_ID =
    new BehaviorKeyConstant("_3m_account_id", CategoryConstant.EBOOKS,
    "API 'username' for an individual library in the cloudLibrary system", 1, true, (String) null);

    /** API 'password' for an individual library in the cloudLibrary system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_ACCESS_CODE =
    new BehaviorKeyConstant("_3m_access_code", CategoryConstant.EBOOKS,
    "API 'password' for an individual library in the cloudLibrary system", 1, true, (String) null);

    /** Time (in seconds) to wait for a single connection to cloudLibrary. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_TIMEOUT =
    new BehaviorKeyConstant("_3m_timeout", CategoryConstant.EBOOKS,
    "Time (in seconds) to wait for a single connection to cloudLibrary", 1, true, 5);

    /** Total time (in seconds) to wait for ALL the cloudLibrary requests on the page to finish.. <br>
     *  Default: 10<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant _3M_BATCH_TIMEOUT =
    new BehaviorKeyConstant("_3m_batch_timeout", CategoryConstant.EBOOKS,
    "Total time (in seconds) to wait for ALL the cloudLibrary requests on the page to finish.", 1, true, 10);

    /** True if Axis 360 Library is enabled; false otherwise. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_LIBRARY_ENABLED =
    new BehaviorKeyConstant("axis360_library_enabled", CategoryConstant.EBOOKS,
    "True if Axis 360 Library is enabled; false otherwise", 1, true, false);

	/** Identifies an individual library in the Axis 360 system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_LIBRARY_ID =
    new BehaviorKeyConstant("axis360_library_id", CategoryConstant.EBOOKS,
    "Identifies an individual library in the Axis 360 system", 1, true, (String) null);

    /** API 'username' for an individual library in the Axis 360 system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    
    public static final BehaviorKeyConstant AXIS360_ACCOUNT_ID =
    new BehaviorKeyConstant("axis360_account_id", CategoryConstant.EBOOKS,
    "API 'username' for an individual library in the Axis 360 system", 1, true, (String) null);

    /** API 'password' for an individual library in the Axis 360 system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_PASSWORD =
    new BehaviorKeyConstant("axis360_password", CategoryConstant.EBOOKS,
    "API 'password' for an individual library in the Axis 360 system", 1, true, (String) null);
    
    /** behaviour added to set the Axis360 loan period 1. <br>
     *  Default: 14<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_LOANPERIOD_1 =
    new BehaviorKeyConstant("axis360_loanperiod_1", CategoryConstant.EBOOKS,
    "behaviour added to set the Axis360 loan period 1", 1, true, "14");

    /** behaviour added to set the Axis360 loan period 2. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_LOANPERIOD_2 =
    new BehaviorKeyConstant("axis360_loanperiod_2", CategoryConstant.EBOOKS,
    "behaviour added to set the Axis360 loan period 2", 1, true, (String) null);

    /** behaviour added to set the Axis360 loan period 3. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_LOANPERIOD_3 =
    new BehaviorKeyConstant("axis360_loanperiod_3", CategoryConstant.EBOOKS,
    "behaviour added to set the Axis360 loan period 3", 1, true, (String) null);

    /** Time (in seconds) to wait for the connection to the Axis360 full integration. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant AXIS360_API_TIMEOUT_SECONDS =
    new BehaviorKeyConstant("axis360_api_timeout_seconds", CategoryConstant.EBOOKS,
    "Time (in seconds) to wait for the connection to the Axis360 full integration", 1, true, 5);

    /**
     * DEPRECATED
     * True if Overdrive API is enabled; false otherwise. <br>
     *
     * Default: false<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_API_ENABLED =
    new BehaviorKeyConstant("_overdrive_api_enabled", CategoryConstant.EBOOKS,
    "True if Overdrive API is enabled; false otherwise", 1, true, false);

    /**
     * DEPRECATED
     * True, if the Overdrive Patron API (2013 ALA demo) is enabled. <br>
     *
     * Default: false<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_PATRON_API_ENABLED =
    new BehaviorKeyConstant("_overdrive_patron_api_enabled", CategoryConstant.EBOOKS,
    "True, if the Overdrive Patron API (2013 ALA demo) is enabled", 1, true, false);

    /**
     * DEPRECATED
     * The base URL for the Overdrive Patron API (2013 ALA demo) server. <br>
     *
     * Default: (no default value)<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_PATRON_API_URL =
    new BehaviorKeyConstant("_overdrive_patron_api_url", CategoryConstant.EBOOKS,
    "The base URL for the Overdrive Patron API (2013 ALA demo) server", 1, true, (String) null);

    /**
     * DEPRECATED
     * The 'website ID' for the Overdrive Patron API (2013 ALA demo) server. <br>
     *
     * Default: 100300<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_PATRON_API_WEBSITE_ID =
    new BehaviorKeyConstant("overdrive_patron_api_website_id", CategoryConstant.EBOOKS,
    "The 'website ID' for the Overdrive Patron API (2013 ALA demo) server", 1, true, "100300");

    /**
     * DEPRECATED
     * The 'ILS name' for the Overdrive Patron API (2013 ALA demo). <br>
     *
     * Default: PatronAPI<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_PATRON_API_ILS_NAME =
    new BehaviorKeyConstant("overdrive_patron_api_ils_name", CategoryConstant.EBOOKS,
    "The 'ILS name' for the Overdrive Patron API (2013 ALA demo)", 1, true, "PatronAPI");

    /**
     * DEPRECATED
     * The hostname for the library's overdrive server, as found in catalog links to Overdrive ebooks. <br>
     *
     * Default: (no default value) <br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_HOST =
    new BehaviorKeyConstant("overdrive_host", CategoryConstant.EBOOKS,
    "The hostname for the library's overdrive server, as found in catalog links to Overdrive ebooks", 1, true, (String) null);

    /** Identifies an individual library in the Overdrive system. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_LIBRARY_ID =
    new BehaviorKeyConstant("overdrive_library_id", CategoryConstant.EBOOKS,
    "Identifies an individual library in the Overdrive system", 1, true, (String) null);

    /** True, if the Overdrive full integration is enabled. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_API_V2_ENABLED =
    new BehaviorKeyConstant("overdrive_api_v2_enabled", CategoryConstant.EBOOKS,
    "True, if the Overdrive full integration is enabled", 1, true, false);

    /** The 'ILS name' for the Overdrive full integration. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_API_V2_ILS_NAME =
    new BehaviorKeyConstant("overdrive_api_v2_ils_name", CategoryConstant.EBOOKS,
    "The 'ILS name' for the Overdrive full integration", 1, true, (String) null);

    /** The 'website ID' to pass to the Overdrive full integration API. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_API_V2_WEBSITE_ID =
    new BehaviorKeyConstant("overdrive_api_v2_website_id", CategoryConstant.EBOOKS,
    "The 'website ID' to pass to the Overdrive full integration API", 1, true, (String) null);

    /** A list of hostnames for the library's overdrive servers, as found in catalog links to Overdrive ebooks. <br>
     *  Default: (no default value)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_API_V2_LINK_HOSTS =
    new BehaviorKeyConstant("overdrive_api_v2_link_hosts", CategoryConstant.EBOOKS,
    "A list of hostnames for the library's overdrive servers, as found in catalog links to Overdrive ebooks", 1, true, new String[]{});

    /** Time (in seconds) to wait for the connection to the Overdrive full integration. <br>
     *  Default: 15<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant OVERDRIVE_API_V2_TIMEOUT_SECONDS =
    new BehaviorKeyConstant("overdrive_api_v2_timeout_seconds", CategoryConstant.EBOOKS,
    "Time (in seconds) to wait for the connection to the Overdrive full integration", 1, true, 15);

    /** Customize encore header on. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CUSTOMIZE_ENCORE_HEADER_ON =
    new BehaviorKeyConstant("customize_encore_header_on", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "Customize encore header on", 1, true, false);

    /** DpCloud connection timeout in seconds. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DPSOCIAL_DPCLOUD_CONNECTION_TIMEOUT =
    new BehaviorKeyConstant("dpsocial_dpcloud_connection_timeout", CategoryConstant.STARTUP,
    "DpCloud connection timeout in seconds", 1, true, 5);

    /** DpCloud read timeout in seconds. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DPSOCIAL_DPCLOUD_READ_TIMEOUT =
    new BehaviorKeyConstant("dpsocial_dpcloud_read_timeout", CategoryConstant.STARTUP,
    "DpCloud read timeout in seconds", 1, true, 5);

    /** Number of retry attempts after timeout to DpCloud. <br>
     *  Default: 2<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DPSOCIAL_DPCLOUD_TIMEOUT_RETRIES =
    new BehaviorKeyConstant("dpsocial_dpcloud_timeout_retries", CategoryConstant.STARTUP,
    "Number of retry attempts after timeout to DpCloud", 1, true, 2);

    /** When DpCloud is down, how many seconds, before DpCloud Client re-attempts sending any requests. <br>
     *  Default: 300<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant DPSOCIAL_DPCLOUD_RETRY_WAIT_INTERVAL =
    new BehaviorKeyConstant("dpsocial_dpcloud_retry_wait_interval", CategoryConstant.STARTUP,
    "When DpCloud is down, how many seconds, before DpCloud Client re-attempts sending any requests", 1, true, 300);

    /** True if Series title links are shown in Record details. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_SERIES_LINK =
    new BehaviorKeyConstant("enable_series_link", CategoryConstant.SEARCH,
    "True if Series title links are shown in Record details", 1, false, true);

    /** Series title tags, e.g. s800t,s. <br>
     *  Default: s400a,s<br>
     *  Allowed number of values: 100 */
    public static final BehaviorKeyConstant SERIES_TITLE_TAG_LIST =
    new BehaviorKeyConstant("series_title_tag_list", CategoryConstant.SEARCH,
    "Series title tags, e.g. 's800t,s", 100, true, "s400a,s","s410a,s","s411t,s","s440a,s","s490a,s","s800a,s","s810a,s","s811t,s","s830a,s");

    /** The mattype of the bib  to use for the series display title, in order of preference . <br>
     *  Default: (none)<br>
     *  Allowed number of values: 100 */
    public static final BehaviorKeyConstant SERIES_DISPLAY_TITLE_MATTYPE_PREF_LIST =
    new BehaviorKeyConstant("series_display_title_mattype_pref_list", CategoryConstant.SEARCH,
    "The mattype of the bib  to use for the series display title, in order of preference ", 100, true, new String[]{});

    /** Custom EDS facet text. */
    public static final BehaviorKeyConstant CUST_EDS_FACET_TEXT =
    new BehaviorKeyConstant("cust_eds_facet_text", CategoryConstant.CUSTOMIZATION,
    "Custom EDS facet text", 999, true, (MapEntry) null);

    /** Turns on call number browse, which is a link from the call number. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_CALL_NUMBER_BROWSE =
    new BehaviorKeyConstant("enable_call_number_browse", CategoryConstant.BIBRECORD,
    "Turns on call number browse, which is a link from the call number", 1, true, false);

    /** Select whether the graphical or list view will be used as the default. */
    public static final BehaviorKeyConstant CALL_NUMBER_BROWSE_DEFAULT_VIEW =
    new BehaviorKeyConstant("call_number_browse_default_view", CategoryConstant.BIBRECORD,
    "Select whether the graphical or list view will be used as the default", 1, true, new BehaviorEnumStub(CALL_NO_BROWSE_GRAPHICAL, CALL_NO_BROWSE_GRAPHICAL + " view"), new BehaviorEnumStub(CALL_NO_BROWSE_LIST, CALL_NO_BROWSE_LIST + " view"));


    /** Select the available content categories. */
    public static final BehaviorKeyConstant AVAILABLE_CONTENT_CATEGORIES =
    new BehaviorKeyConstant("available_content_categories", CategoryConstant.BROWSE,
    "Select the available content categories", true, new BehaviorEnumStub(CONTENT_CATEGORY_CATALOG, "Catalog", 0), new BehaviorEnumStub(CONTENT_CATEGORY_HARVESTED , "Harvested", 1), new BehaviorEnumStub(CONTENT_CATEGORY_ARTICLES, "Articles", 2), new BehaviorEnumStub(CONTENT_CATEGORY_INTERFILED, "Interfiled", null), new BehaviorEnumStub(CONTENT_CATEGORY_EDS, "EDS", 3));

    /** Select the default content category. */
    public static final BehaviorKeyConstant DEFAULT_CONTENT_CATEGORY =
    new BehaviorKeyConstant("default_content_category", CategoryConstant.BROWSE,
    "Select the default content category", 1, true, new BehaviorEnumStub(CONTENT_CATEGORY_CATALOG, CONTENT_CATEGORY_CATALOG), new BehaviorEnumStub(CONTENT_CATEGORY_INTERFILED, CONTENT_CATEGORY_INTERFILED), new BehaviorEnumStub(CONTENT_CATEGORY_HARVESTED, CONTENT_CATEGORY_HARVESTED), new BehaviorEnumStub(CONTENT_CATEGORY_ARTICLES, CONTENT_CATEGORY_ARTICLES), new BehaviorEnumStub(CONTENT_CATEGORY_EDS, CONTENT_CATEGORY_EDS));

    /** Use the dataservice to retrieve the data for the item teaser.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_DS_ITEMS =
    new BehaviorKeyConstant("enable_ds_items", CategoryConstant.BROWSE,
    "Use the dataservice to retrieve the data for the item teaser.", 1, true, false);

    /** Insert a CSS class name in each location facet element that identifies the location?. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_FACETLOCATION_IDS =
    new BehaviorKeyConstant("enable_facetlocation_ids", CategoryConstant.FACETS,
    "Insert a CSS class name in each location facet element that identifies the location?", 1, false, false);

    /** EDS publication types. */
    public static final BehaviorKeyConstant EDS_PUBLICATION_TYPES =
    new BehaviorKeyConstant("eds_publication_types", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "EDS publication types", 1, false, new BehaviorEnumStub("academicJournal", "Academic Journal"), new BehaviorEnumStub("audio", "Audio"), new BehaviorEnumStub("audiobook", "Audiobook"), new BehaviorEnumStub("authorReadalike", "Author Readalike"), new BehaviorEnumStub("authors", "Authors"), new BehaviorEnumStub("awardWinner", "Award Winner"), new BehaviorEnumStub("biography", "Biography"), new BehaviorEnumStub("book", "Book"), new BehaviorEnumStub("bookDiscussionGuides", "Book Discussion Guides"), new BehaviorEnumStub("bookTalk", "Book Talk"), new BehaviorEnumStub("conference", "Conference"), new BehaviorEnumStub("curricularConnection", "Curricular Connection"), new BehaviorEnumStub("dissertation", "Dissertation"), new BehaviorEnumStub("ebook", "Ebook"), new BehaviorEnumStub("editorialOpinion", "Editorial Opinion"), new BehaviorEnumStub("electronicResource", "Electronic Resource"), new BehaviorEnumStub("featureArticle", "Feature Article"), new BehaviorEnumStub("governmentDocument", "Government Document"), new BehaviorEnumStub("grabAndGo", "Grab And Go"), new BehaviorEnumStub("image", "Image"), new BehaviorEnumStub("kitObject", "Kit Object"), new BehaviorEnumStub("literaryMaterial", "Literary Material"), new BehaviorEnumStub("map", "Map"), new BehaviorEnumStub("newspaperArticle", "Newspaper Article"), new BehaviorEnumStub("patent", "Patent"), new BehaviorEnumStub("pictureBookExtender", "Picture Book Extender"), new BehaviorEnumStub("play", "Play"), new BehaviorEnumStub("Poem", "Poem"), new BehaviorEnumStub("readersAdvisory", "Readers Advisory"), new BehaviorEnumStub("recommendedReadsList", "Recommended Reads List"), new BehaviorEnumStub("reference", "Reference"), new BehaviorEnumStub("report", "Report"), new BehaviorEnumStub("review", "Review"), new BehaviorEnumStub("score", "Score"), new BehaviorEnumStub("serialPeriodical", "Serial Periodical"), new BehaviorEnumStub("series", "Series"), new BehaviorEnumStub("ShortStory", "Short Story"), new BehaviorEnumStub("tableChart", "Table Chart"), new BehaviorEnumStub("transcript", "Transcript"), new BehaviorEnumStub("videoRecording", "Video Recording"), new BehaviorEnumStub("unknown", "Unknown"));

    /** Controls whether we give the patron the ability to cancel a hold. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATRON_CAN_CANCEL_HOLD =
    new BehaviorKeyConstant("patron_can_cancel_hold", CategoryConstant.REQUESTING,
    "Controls whether we give the patron the ability to cancel a hold", 1, false, false);


    /** Show the marc display link on the record display page. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant MARC_DISPLAY_LINK_ENABLED =
    new BehaviorKeyConstant("marc_display_link_enabled", CategoryConstant.GENERAL,
    "Show the marc display link on the record display page", 1, true, false);


    /** Use Chilifresh for community content (i.e. reviews and ratings).. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_CHILIFRESH_ENABLED =
    new BehaviorKeyConstant("is_chilifresh_enabled", CategoryConstant.COMMUNITY,
    "Use Chilifresh for community content (i.e. reviews and ratings).", 1, true, false);

    /**
     * DEPRECATED
     * Total time (in seconds) to wait for ALL the OverDrive requests on the page to finish. <br>
     *
     * Default: 5<br>
     * Allowed number of values: 1
     */
    @Deprecated
    public static final BehaviorKeyConstant OVERDRIVE_BATCH_TIMEOUT_IN_SECONDS =
    new BehaviorKeyConstant("overdrive_batch_timeout_in_seconds", CategoryConstant.EBOOKS,
    "Total time (in seconds) to wait for ALL the OverDrive requests on the page to finish.", 1, true, 5);

    /** The number of the library account as registered at chilifresh.com. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CHILIFRESH_ACCOUNT_ID =
    new BehaviorKeyConstant("chilifreshAccountId", CategoryConstant.SOCIAL,
    "The number of the library account as registered at chilifresh.com", 1, true, "");

    /** The apikey for the library account as registered at chilifresh.com. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CHILIFRESH_API_KEY =
    new BehaviorKeyConstant("chilifreshApiKey", CategoryConstant.SOCIAL,
    "The apikey for the library account as registered at chilifresh.com", 1, true, "");

    /** RESERVED FOR FUTURE USE.  Leave it empty for now.. <br>
     *  Default: <br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CHILIFRESH_LOCATION =
    new BehaviorKeyConstant("chilifreshLocation", CategoryConstant.SOCIAL,
    "RESERVED FOR FUTURE USE.  Leave it empty for now.", 1, true, "");

    /** The timeout for requests to ChiliFresh, in seconds. <br>
     *  Default: 5<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CHILIFRESH_TIMEOUT_SECONDS =
    new BehaviorKeyConstant("chilifreshTimeoutSeconds", CategoryConstant.SOCIAL,
    "The timeout for requests to ChiliFresh, in seconds", 1, true, 5);

    /** The ChiliFresh reviews API URL for JSON. <br>
     *  Default: https://secure.chilifresh.com/api/reviews/json/<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant CHILIFRESH_REVIEW_API_URL =
    new BehaviorKeyConstant("chilifreshReviewsApiUrl", CategoryConstant.SOCIAL,
    "The ChiliFresh reviews API URL for JSON", 1, true, "https://secure.chilifresh.com/api/reviews/json/");

    /** Comma separated list of facet IDs that should have their entries sorted alphabetically. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant FACETS_TO_SORT_ALPHABETICALLY =
    new BehaviorKeyConstant("facetsToSortAlphabetically", CategoryConstant.FACETS,
    "Comma separated list of facet IDs that should have their entries sorted alphabetically", 1, true, (String) null);

    /** The timeout for the pool of request threads for patron info from the dataservice, PX, eBook vendors, social vendors, et al. <br>
     *  Default: 30<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATRONINFO_THREADPOOL_TIMEOUT_SECONDS =
    new BehaviorKeyConstant("patronInfoThreadpoolTimeoutSeconds", CategoryConstant.PERSONALIZED_BROWSE,
    "The timeout for the pool of request threads for patron info from the dataservice, PX, eBook vendors, social vendors, et al", 1, true, 30);

    /** The identifiers for OverDrive formats that are compatible with mobile devices and tablets. */
    public static final BehaviorKeyConstant OVERDRIVE_MOBILE_COMPATIBLE_DOWNLOAD_FORMATS =
    new BehaviorKeyConstant("overdrive_mobile_compatible_download_formats", CategoryConstant.EBOOKS,
    "The identifiers for OverDrive formats that are compatible with mobile devices and tablets", false, new BehaviorEnumStub("ebook-kindle", "Kindle Book", 0), new BehaviorEnumStub("ebook-overdrive", "OverDrive Read eBook (browser-based)", 1), new BehaviorEnumStub("audiobook-mp3", "DRM free MP3 audiobook", 2), new BehaviorEnumStub("ebook-epub-adobe", "DRM protected Adobe EPUB eBook", 3), new BehaviorEnumStub("ebook-epub-open", "DRM free Open EPUB eBook", 4), new BehaviorEnumStub("video-streaming", "DRM protected streaming video file", 5), new BehaviorEnumStub("ebook-disney", "Interactive Disney eBook (browser-based)", null), new BehaviorEnumStub("ebook-pdf-adobe", "DRM protected Adobe PDF eBook", null), new BehaviorEnumStub("ebook-pdf-open", "DRM free Open PDF eBook", null), new BehaviorEnumStub("ebook-mediado", "MediaDo Reader eBook (browser-based)", null));

    /** True if Buy Now button is enabled. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_BUYNOW_BUTTON =
    new BehaviorKeyConstant("buynow_enabled", CategoryConstant.SEARCH,
    "True if Buy Now button is enabled", 1, true, false);

    /** BuyNow Inventory check URL. Example http://contentcafe2.btol.com/ContentCafe/InventoryAvailability.asmx/CheckInventory. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BUYNOW_INVENTORYCHECK_URL =
    new BehaviorKeyConstant("buynow_inventory_check", CategoryConstant.GENERAL,
    "BuyNow Inventory check URL. Example http://contentcafe2.btol.com/ContentCafe/InventoryAvailability.asmx/CheckInventory", 1, true, (String) null);

    /** BuyNow Link. <br>
     *  Default: (none)<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant BUYNOW_LINK =
    new BehaviorKeyConstant("buynow_link", CategoryConstant.GENERAL,
    "BuyNow Link. Example https://store.example", 1, true, (String) null);
    
    /** Articles to be Removed from Search Term. <br>
     *  Default: a,an,the<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ARTICLE_KEYWORD =
    new BehaviorKeyConstant("article_keyword", CategoryConstant.GENERAL,
    "Articles to be Removed from Search Term", 1, true, "a,an,the");

    /** True if Renew button is enabled. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant PATRON_CAN_RENEW =
    new BehaviorKeyConstant("patron_can_renew", CategoryConstant.PATRON,
    "True if Renew button is enabled", 1, true, false);

    /** True if enable_author_sort behavior present. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant ENABLE_AUTHOR_SORT =
    new BehaviorKeyConstant("enable_author_sort", CategoryConstant.SEARCH,
    "True if enable_author_sort behavior present", 1, true, true);

    /** If true, suite is appended to the logout/timeout URL, if it's false the suite is not appended. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant APPEND_SUITE_TO_LOGOUT_URL =
    new BehaviorKeyConstant("append_suite_to_logout_url", CategoryConstant.LOGIN,
    "If true, suite is appended to the logout/timeout URL, if it's false the suite is not appended", 1, true, true);

    /** Use Talis for Reading lists and Bookmarking.. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_TALIS_ENABLED =
    new BehaviorKeyConstant("is_talis_enabled", CategoryConstant.COMMUNITY,
    "Use Talis for Reading lists and Bookmarking.", 1, true, false);

    /** If true, has consortia dropdown on encore and is visible in this dropdown. <br>
     *  Default: false<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_IN_CONSORTIA =
    new BehaviorKeyConstant("is_in_consortia", CategoryConstant.CUSTOMIZATION_SUITES_SPEC,
    "If true, has consortia dropdown on encore and is visible in this dropdown", 1, true, false);

    /** Facets that will have hidden count. */
    public static final BehaviorKeyConstant FACETS_TO_HIDE_COUNT =
    new BehaviorKeyConstant("facets_to_hide_count", CategoryConstant.FACETS,
    "Facets that will have hidden count", true, SUBJECT_BEHAVIOR_ENUM_STUB, SUBJECTEDS_BEHAVIOR_ENUM_STUB, SUBJECTGEOGRAPHIC_BEHAVIOR_ENUM_STUB);

    /** If true - PDF button displays for EDS, if false - PDF button does not display for EDS. <br>
     *  Default: true<br>
     *  Allowed number of values: 1 */
    public static final BehaviorKeyConstant IS_EDS_PDF_BUTTON_ENABLED =
    new BehaviorKeyConstant("is_EDS_PDF_button_enabled", CategoryConstant.ENCORE_EDS_INTEGRATION,
    "If true - PDF button displays for EDS, if false - PDF button does not display for EDS", 1, true, true);

}
