/*
 * Defines the fixed set of option keys that name stored preferences. Each key holds a name, an
 * application-specific flag, optional synonyms and an optional product default. Every constructor
 * funnels into the three-argument one, which enters the key into one shared static map under its
 * name and under each synonym, so getOptionKey can turn a stored name back into a key. The map
 * fills while the class initializes, in the textual order of the constants, and a later
 * registration of an existing name replaces the earlier entry. Equality and hashing use only the
 * main name, never the synonyms, and a key also equals any object whose toString gives that name.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.util.Hashtable;
import java.util.Map;

/**
 * The constructors are private, but for the one-name constructor, which OptionKeyUtil in this
 * package uses. The instances are the constants below and those made by getPreferredTemplatesKey
 * and OptionKeyUtil. Each one registers its name and synonyms in ALL_KEYS
 * as it is built.
 */
public class OptionKey {
  /**
   * Read once, when the class initializes, and used in this class only to choose the name of
   * HOLDS_SND. It must stay declared above that constant: static initializers run top to bottom,
   * and a static boolean read before its initializer runs still holds false. A later change in the
   * system's state does not rename the key.
   */
  private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
  /**
   * Shared registry from every registered name or synonym to its key, filled by the constructors.
   * It must be initialized above every constant, because a constant built before this line would
   * call put on a null map and fail class initialization. Hashtable synchronizes each call, so
   * getPreferredTemplatesKey can add entries while other threads look keys up. This class only
   * adds or replaces entries, so each key stays reachable until a later registration of its name
   * displaces it.
   */
  private static final Map ALL_KEYS = new Hashtable();
  /**
   * Main name of the key. toString returns it, and equals and hashCode depend on it alone, so it
   * is the key's identity and must not change after construction.
   */
  private String keyName;
  /**
   * Flag reported by isApplicationSpecific. The one-name, default-value and synonym-only
   * constructors pass false; only the two constructors that take a boolean can set it, and
   * getPreferredTemplatesKey always passes true.
   */
  private boolean appSpecific;
  /**
   * Extra lookup names, or null when the key has none; hasSynonyms tests exactly that null. The
   * field holds the very array handed to the constructor, and the map entries for these names are
   * made once at construction, so later changes to the array's contents do not alter the map.
   */
  private String[] synonyms;
  /**
   * Product default set by the two-String constructor; every other constructor leaves it null.
   */
  private String defaultValue;
  /**
   * Set true only by the two-String constructor, so among the constants only
   * BOOL_DEFAULT_VIEW_TO_CLASSIC, EDITOR_EDITABLE_BGCOLOR and EDITOR_EDITABLE_COLOR report it.
   */
  private boolean useDefaultValue;

  /**
   * Makes a non-application-specific key with no synonyms and no default. It registers like every
   * other constructor, so a name that a constant already uses gets its map entry replaced by the
   * new object, though the two stay equal under equals and hashCode.
   */
  OptionKey(String keyName) {
    this(keyName, false, null);
  }

  /**
   * Not app-specific, no synonyms, with the product default that a blank stored value falls back
   * to (see getDefaultValue and isUseDefaultValue).
   */
  private OptionKey(String keyName, String defaultValue) {
    this(keyName, false, null);
    this.defaultValue = defaultValue;
    // The flag, not a null test on defaultValue, records that a default was supplied; it depends
    // only on which constructor ran.
    this.useDefaultValue = true;
  }

  /**
   * Builds a key with no synonyms and no default. The mode and function-key constants that pass
   * only the name and true come through here.
   */
  private OptionKey(String keyName, boolean appSpecific) {
    this(keyName, appSpecific, null);
  }

  /**
   * Builds a non-application-specific key with extra lookup names. SHOW_CURRENT_MODE,
   * PATRON_PHOTO, SUPPLEMENT_INDEX, WEAK_BINDING, ACQ_CLAIM_IMG and SER_CLAIMING_IMG use it.
   */
  private OptionKey(String keyName, String[] synonyms) {
    this(keyName, false, synonyms);
  }

  /**
   * Every other constructor ends here, so this is the one place where the fields are set and the
   * key enters ALL_KEYS. It runs during class initialization for each constant, and again for each
   * call to getPreferredTemplatesKey or to the package-visible constructor.
   */
  private OptionKey(String keyName, boolean appSpecific, String[] synonyms) {
    this.keyName = (keyName != null) ? keyName : "";
    this.appSpecific = appSpecific;
    this.synonyms = synonyms;

    // Hashtable.put replaces a key already stored under the same name, so the last registration
    // wins. For example, ACQ_SEND_CLAIMS_IMG registers "Send Claims" first and SER_SEND_CLAIMS_IMG
    // registers it later, so getOptionKey("Send Claims") returns SER_SEND_CLAIMS_IMG. The two
    // constants still compare equal, since equals looks only at names.
    ALL_KEYS.put(keyName, this);
    // A null array means no synonyms, and only the main name is registered.
    if (synonyms != null) {
      // Each synonym maps to this same object. A synonym that repeats the main name, as in
      // FLY_BIB_TEMPLATE, just rewrites its own entry. A synonym that another key already holds is
      // taken over: ACQ_CLAIM_IMG registers "Claiming" first and SER_CLAIMING_IMG registers it
      // later, so the lookup yields SER_CLAIMING_IMG.
      for (int i = 0; i < synonyms.length; i++) {
        ALL_KEYS.put(synonyms[i],this);
      }
    }
  }

  /**
   * Resolves a stored name or any synonym to its key, and returns null when nothing is registered
   * under it. The match is exact and case-sensitive: "weakbinding" finds nothing, while
   * "WeakBinding" and "WEAK_BINDING" both return WEAK_BINDING. Hashtable.get throws
   * NullPointerException for a null argument, so callers must pass a non-null string.
   */
  static OptionKey getOptionKey(String name) {
    // The cast is needed because ALL_KEYS is a raw map; the constructors only ever store OptionKey
    // values in it.
    return (OptionKey)ALL_KEYS.get(name);
  }

  /**
   * The live lookup map: every registered name and synonym to its key.
   */
  public static Map<String, OptionKey> getAllOptionKeys() {
    // The raw map is handed out through an unchecked conversion. A key with synonyms sits under
    // several map keys, so values() lists that key once per name, and counting the map's size
    // counts names rather than keys.
    return ALL_KEYS;
  }

  /**
   * The product default of this key, or null for a key built without one.
   */
  public String getDefaultValue() {
    // The three defaults set in this class are the strings "true", "255,255,255" and "0,0,0"; they
    // are returned as strings, and this class does not parse them.
    return defaultValue;
  }

  /**
   * True when a blank stored value is to be replaced by getDefaultValue().
   */
  public boolean isUseDefaultValue() {
    // Depends only on which constructor built the key, never on any stored value.
    return useDefaultValue;
  }

  /**
   * Fixed at construction. It is true for each key from getPreferredTemplatesKey and for each
   * constant built with the boolean true, and false for keys from the one-name, synonym-only or
   * default-value constructors.
   */
  public boolean isApplicationSpecific() {
    return appSpecific;
  }

  /**
   * Returns the stored array itself, or null for a key without synonyms, never an empty array, so
   * test hasSynonyms before iterating.
   */
  public String[] getSynonyms() {
    return synonyms;
  }

  /**
   * True whenever an array was supplied, even one whose only entry repeats the main name.
   * FLY_ITEM_TEMPLATE and TITLE_OVER_MODE, for example, report true although they add no second
   * lookup name.
   */
  public boolean hasSynonyms() { return (synonyms!= null);
  }

  /**
   * Always the main name, never a synonym, and it is also what equals compares when the other
   * object is not an OptionKey. SHOW_CURRENT_MODE, when found through "Toolbar", still prints as
   * "ShowCurrentMode".
   */
  public String toString() {
    return keyName;
  }

  /**
   * Two keys match when their main names match, whatever their flags, synonyms or defaults. A key
   * from getPreferredTemplatesKey whose name came out as "bTemplates" would equal BIB_TEMPLATES,
   * although one is application-specific and the other is not.
   */
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o instanceof OptionKey) {
      return keyName.equals(((OptionKey)o).keyName);
    } else {
      // Any other object is compared through its toString, so LOOK_AND_FEEL.equals("LookAndFeel")
      // is true. The reverse call, "LookAndFeel".equals(LOOK_AND_FEEL), is false, because String
      // matches only Strings. A synonym never matches: SHOW_CURRENT_MODE.equals("Toolbar") is
      // false, though getOptionKey("Toolbar") returns that key.
      return keyName.equals(o.toString());
    }
  }

  /**
   * Hashes the main name only, so keys that are equal as OptionKeys share a hash, and the value
   * equals the hash of the name String itself.
   */
  public int hashCode() {
    return keyName.hashCode();
  }

  /**
   * Builds the preferred-templates key for a record type: the type's identifier followed by
   * "Templates". Each call constructs and registers a new application-specific object, replacing
   * any map entry under that name. Two calls for the same type give distinct objects that are
   * equal and hash alike, and the map keeps the later one. If the identifier were "b", the name
   * would be "bTemplates", and the map entry of BIB_TEMPLATES would then point at the new key.
   */
  public static OptionKey getPreferredTemplatesKey(RecordType rectype) {
    // A null record type gives an empty prefix, so the name is plain "Templates" rather than an
    // exception.
    String prefix = (rectype != null) ? rectype.getIdentifier() : "";

    return new OptionKey(prefix + "Templates", true);
  }

  /**
   * Look-and-feel, character-map, font and theme-colour keys, all built with the one-name
   * constructor: not application-specific, no synonyms, no default. They are registered here, at
   * class initialization, in the order written.
   */
  public static final OptionKey LOOK_AND_FEEL    = new OptionKey("LookAndFeel");
  public static final OptionKey CHARACTER_MAP    = new OptionKey("CharacterMap");
  public static final OptionKey CONTROL_FONT     = new OptionKey("controlFont");
  public static final OptionKey PRIMARY1_COLOR   = new OptionKey("Primary1");
  public static final OptionKey PRIMARY2_COLOR   = new OptionKey("Primary2");
  public static final OptionKey PRIMARY3_COLOR   = new OptionKey("Primary3");
  public static final OptionKey SECONDARY1_COLOR = new OptionKey("Secondary1");
  public static final OptionKey SECONDARY2_COLOR = new OptionKey("Secondary2");
  public static final OptionKey SECONDARY3_COLOR = new OptionKey("Secondary3");

  /**
   * Colour keys for box and tab states. These are plain keys whose names are used verbatim as map
   * keys, so a lookup must match their case exactly.
   */
  public static final OptionKey BOX_ARRIVED_COLOR     = new OptionKey("BoxArrived");
  public static final OptionKey BOX_BOUND_COLOR       = new OptionKey("BoxBound");
  public static final OptionKey BOX_EXPECTED_COLOR    = new OptionKey("BoxExpected");
  public static final OptionKey BOX_PARTIAL_COLOR     = new OptionKey("BoxPartial");
  public static final OptionKey BOX_CLAIMED_COLOR     = new OptionKey("BoxClaimed");
  public static final OptionKey BOX_MISSING_COLOR     = new OptionKey("BoxMissing");
  public static final OptionKey BOX_UNAVAILABLE_COLOR = new OptionKey("BoxUnavailable");
  public static final OptionKey BOX_REMOVED_COLOR     = new OptionKey("BoxRemoved");
  public static final OptionKey BOX_OUTOFPRINT_COLOR  = new OptionKey("BoxOutOfPrint");
  public static final OptionKey BOX_NOTPUBLISH_COLOR  = new OptionKey("BoxNotPublish");
  public static final OptionKey BOX_COMPLETED_COLOR   = new OptionKey("BoxCompleted");
  public static final OptionKey BOX_INCOMPLETE_COLOR  = new OptionKey("BoxIncomplete");
  public static final OptionKey BOX_OUTOFSCOPE_COLOR  = new OptionKey("BoxOutOfScope");
  public static final OptionKey BOX_LATE_COLOR        = new OptionKey("BoxLate");
  public static final OptionKey TAB_WARNING_COLOR     = new OptionKey("TabWarning");

  /**
   * The only key in this block with a synonym. A stored "Toolbar" resolves through getOptionKey to
   * this key, whose name stays "ShowCurrentMode".
   */
  public static final OptionKey SHOW_CURRENT_MODE     = new OptionKey("ShowCurrentMode",new String[] {"Toolbar"});
  public static final OptionKey SHOW_NAVIGATION_BAR   = new OptionKey("ShowNavigationBar");
  public static final OptionKey NAVIGATION_BAR_MODE   = new OptionKey("NavigationBarMode");
  public static final OptionKey SHOW_TABLE_TOOLTIPS   = new OptionKey("ShowTableTooltips");

  /**
   * Window-state keys. They are plain one-name keys, so isApplicationSpecific is false and
   * getSynonyms returns null for both.
   */
  public static final OptionKey WINDOW_MODE           = new OptionKey("WindowMode");
  public static final OptionKey WINDOW_MAX            = new OptionKey("WindowMax");

  /**
   * Editor font and colour keys. The two editable-text colour keys that carry defaults are
   * declared much further down, among the user options, and still register during the same class
   * initialization.
   */
  public static final OptionKey EDITOR_FONT  = new OptionKey("EditorFont");
  public static final OptionKey EDITOR_FOREGROUND       = new OptionKey("EditorForeground");
  public static final OptionKey EDITOR_BACKGROUND       = new OptionKey("EditorBackground");

  /**
   * Editor colour pairs, one foreground key and one background key per element. Each name occurs
   * once in this class, so no entry here replaces another.
   */
  public static final OptionKey EDITOR_FIXFIELD_LABEL_COLOR   = new OptionKey("EditorFixFieldLabelColor");
  public static final OptionKey EDITOR_FIXFIELD_LABEL_BGCOLOR = new OptionKey("EditorFixFieldLabelBGColor");
  public static final OptionKey EDITOR_FIELD_GROUP_COLOR      = new OptionKey("EditorFieldGroupColor");
  public static final OptionKey EDITOR_FIELD_GROUP_BGCOLOR    = new OptionKey("EditorFieldGroupBGColor");
  public static final OptionKey EDITOR_MARC_TAG_COLOR         = new OptionKey("EditorMARCTagColor");
  public static final OptionKey EDITOR_MARC_TAG_BGCOLOR       = new OptionKey("EditorMARCTagBGColor");
  public static final OptionKey EDITOR_MARC_IND_COLOR         = new OptionKey("EditorMARCIndColor");
  public static final OptionKey EDITOR_MARC_IND_BGCOLOR       = new OptionKey("EditorMARCIndBGColor");
  public static final OptionKey EDITOR_SUBFIELD_COLOR         = new OptionKey("EditorSubfieldColor");
  public static final OptionKey EDITOR_SUBFIELD_BGCOLOR       = new OptionKey("EditorSubfieldBGColor");
  public static final OptionKey EDITOR_HYPERLINK_COLOR        = new OptionKey("EditorHyperLinkColor");
  public static final OptionKey EDITOR_HYPERLINK_BGCOLOR      = new OptionKey("EditorHyperLinkBGColor");
  public static final OptionKey EDITOR_SYSTEM_COLOR           = new OptionKey("EditorSystemColor");
  public static final OptionKey EDITOR_SYSTEM_BGCOLOR         = new OptionKey("EditorSystemBGColor");
  public static final OptionKey EDITOR_Z39_COLOR              = new OptionKey("EditorZ39Color");
  public static final OptionKey EDITOR_Z39_BGCOLOR            = new OptionKey("EditorZ39BGColor");
  public static final OptionKey EDITOR_INVALID_COLOR          = new OptionKey("EditorInvalidColor");
  public static final OptionKey EDITOR_INVALID_BGCOLOR        = new OptionKey("EditorInvalidBGColor");
  public static final OptionKey EDITOR_NONEDITABLE_COLOR      = new OptionKey("EditorNonEditableColor");
  public static final OptionKey EDITOR_NONEDITABLE_BGCOLOR    = new OptionKey("EditorNonEditableBGColor");

  /**
   * Editor display switches. These are plain keys, and each name is unique in this class, so
   * getOptionKey returns these very objects.
   */
  public static final OptionKey EDITOR_FIELD_GROUP_DISPLAY        = new OptionKey("EditorFieldGroupDisplay");
  public static final OptionKey EDITOR_SHOW_MARC_INFO             = new OptionKey("EditorShowMARCInfo");
  public static final OptionKey EDITOR_SHOW_MARC_FIELD_GROUP      = new OptionKey("EditorShowMARCFieldGroup");
  public static final OptionKey EDITOR_SHOW_MARC_VALIDATION       = new OptionKey("EditorShowMARCValidation");
  public static final OptionKey EDITOR_SHOW_RECTYPES_MARC_VALIDATION   = new OptionKey("EditorShowRectypesMARCValidation");
  public static final OptionKey EDITOR_OVERWRITE_MARC             = new OptionKey("EditorOverwriteMARC");
  public static final OptionKey EDITOR_ASSIGN_TAG                 = new OptionKey("EditorAssignTag");

  /**
   * Plain keys whose names occur nowhere else in this class. Note that CREATE_BUSYRFILE registers
   * under "CreateBusyRevFile", so lookups must use that string, not the constant's name.
   */
  public static final OptionKey RECEIVING_ORDERED_ITEMS           = new OptionKey("ReceivingOrderedItems");
  public static final OptionKey MULTIPLE_BRANCHES_AND_FUNDS       = new OptionKey("MultipleBranchesAndFunds");
  public static final OptionKey SPECIAL_RACTION_CODE              = new OptionKey("SpecialRactionCode");
  public static final OptionKey STATUS_OTHER_THAN_O               = new OptionKey("StatusOtherThanO");
  public static final OptionKey COPY_CLAIM_NOTE                   = new OptionKey("CopyClaimNote");
  public static final OptionKey MARC_TYPE                         = new OptionKey("MarcType");
  public static final OptionKey GU_MAX_HITS                       = new OptionKey("GUMaxHits");
  public static final OptionKey CREATE_BUSYRFILE                  = new OptionKey("CreateBusyRevFile");

  /**
   * Template-list keys named by a one-letter prefix plus "Templates". They are not
   * application-specific. getPreferredTemplatesKey builds names of the same shape, so a call whose
   * identifier matches one of these prefixes registers a new application-specific key in place of
   * the constant's map entry.
   */
  public static final OptionKey BIB_TEMPLATES                  = new OptionKey("bTemplates");
  public static final OptionKey ORDER_TEMPLATES                = new OptionKey("oTemplates");
  public static final OptionKey CHECKIN_TEMPLATES              = new OptionKey("cTemplates");
  public static final OptionKey AUTHORITY_TEMPLATES            = new OptionKey("aTemplates");
  public static final OptionKey ITEM_TEMPLATES                 = new OptionKey("iTemplates");
  public static final OptionKey PATRON_TEMPLATES               = new OptionKey("pTemplates");
  public static final OptionKey COURSE_TEMPLATES               = new OptionKey("rTemplates");
  public static final OptionKey RESOURCE_TEMPLATES             = new OptionKey("eTemplates");
  public static final OptionKey LICENSE_TEMPLATES              = new OptionKey("lTemplates");
  public static final OptionKey VENDOR_TEMPLATES               = new OptionKey("vTemplates");
  public static final OptionKey CONTACT_TEMPLATES              = new OptionKey("tTemplates");

  /**
   * Plain keys for export, display and the STAT_ settings. Names such as "sExcelName" keep their
   * leading lower-case letter as part of the exact lookup string.
   */
  public static final OptionKey EXPORT_FILE_NAME               = new OptionKey("ExportFilename");
  public static final OptionKey B2MTAB_FILE                    = new OptionKey("B2MTabFile");
  public static final OptionKey ALTERNATE_CURRENCY             = new OptionKey("AlternateCurrency");
  public static final OptionKey SHOW_BOOK_JACKET               = new OptionKey("ShowBookJacket");
  public static final OptionKey SHOW_ALL_IF_NO_CHILDREN        = new OptionKey("ShowAllIfNoChildren");
  public static final OptionKey DEFAULT_TO_CHECKIN_CARD_TAB    = new OptionKey("DefaultToCheckinCardTab");
  public static final OptionKey BROWSE_SHOW_AUTHORITIES        = new OptionKey("BrowseShowAuthorities");
  public static final OptionKey SHOW_880_BRIEF                 = new OptionKey("Show880Brief");
  public static final OptionKey VIEW_STATS_ON_CLOSE            = new OptionKey("ViewStatsOnClose");
  public static final OptionKey STAT_RANGES_FOR_ORDERS_COL_TITLES = new OptionKey("RangesForOrdersColTitles");
  public static final OptionKey STAT_SHOW_PERIODIC_TITLES_ONLY = new OptionKey("ShowPeriodicTitlesOnly");
  public static final OptionKey STAT_SHOW_XTAB_COL_CODES       = new OptionKey("ShowXTabColCodes");
  public static final OptionKey STAT_DELETE_TEMP_ON_START      = new OptionKey("DeleteTempFilesOnStart");
  public static final OptionKey STAT_SHOW_ROW_TITLES_EACH_PG   = new OptionKey("ShowRowTitlesOnEachPg");
  public static final OptionKey STAT_SHOW_COL_TITLES_EACH_PG   = new OptionKey("ShowColTitlesOnEachPg");
  public static final OptionKey STAT_EXCEL_NAME                = new OptionKey("sExcelName");
  public static final OptionKey STAT_EXCEL_DELIMITER           = new OptionKey("sExcelDelimiter");
  public static final OptionKey STAT_EXCEL_EXTENSION           = new OptionKey("sExcelExtension");
  public static final OptionKey STAT_WORD_NAME                 = new OptionKey("sWordName");
  public static final OptionKey STAT_WORD_DELIMITER            = new OptionKey("sWordDelimiter");
  public static final OptionKey STAT_WORD_EXTENSION            = new OptionKey("sWordExtension");
  public static final OptionKey STAT_LICENSE_CHECKING          = new OptionKey("iLicenseChecking");
  public static final OptionKey WEB_OPTIONS_FILEINFO           = new OptionKey("sWWWOptionFileInfo");
  /**
   * These four pass true, so isApplicationSpecific reports true for them. The SUGGESTIONS_
   * variants further down are plain one-name keys and report false.
   */
  public static final OptionKey TODAYS_DATE_AS_ORDER_DATE         = new OptionKey("TodaysDateAsOrderDate", true);
  public static final OptionKey TODAYS_DATE_AS_RECEIVED_DATE      = new OptionKey("TodaysDateAsReceivedDate", true);
  public static final OptionKey PRINT_PURCHASE_ORDERS             = new OptionKey("PrintPurchaseOrders", true);
  public static final OptionKey SHOW_SELECTION_LIST               = new OptionKey("ShowSelectionList", true);

  /**
   * Plain keys for invoicing, receiving and question settings. NO_NEWREC_QUESTIONS is the only key
   * in this run that passes true.
   */
  public static final OptionKey PAID_DATE_AS_RECEIVED_DATE        = new OptionKey("PaidDateAsReceiveddate");
  public static final OptionKey WARNING_REQUIRED              = new OptionKey("WarningRequired");
  public static final OptionKey KEY_INVOICE_USING_FOREIGN_CURRENCY = new OptionKey("KeyInvoiceUsingForeignCurrency");
  public static final OptionKey KEY_LIST_PRICES                   = new OptionKey("KeyListPrices");
  public static final OptionKey KEY_NOTES             = new OptionKey("KeyLineItemNotes");
  public static final OptionKey NO_RAPIDUP_QUESTIONS      = new OptionKey("NoRapidUpdateQuestions");
  public static final OptionKey NO_NEWREC_QUESTIONS       = new OptionKey("NoNewRecQuestions", true);
  public static final OptionKey NO_INVOICE_QUESTIONS      = new OptionKey("NoInvoiceQuestions");
  public static final OptionKey NO_RECEIVE_QUESTIONS      = new OptionKey("NoReceiveQuestions");
  public static final OptionKey RECEIVE_ITEM_TEMPLATE     = new OptionKey("ReceiveItemTemplate");
  public static final OptionKey RECEIVE_SELECTALL         = new OptionKey("ReceiveSelectAll");
  public static final OptionKey TODAY_AS_RDATE_ODATE      = new OptionKey("TodayAsRDateODate");
  public static final OptionKey ACCEPTREJECT_DEFAULT_TAB  = new OptionKey("AcceptRejectDefaultTab");
  /**
   * The FLY_ keys list their own name as their only synonym, so hasSynonyms is true but the map
   * gains no extra entry; each of them is application-specific.
   */
  public static final OptionKey FLY_BIB_TEMPLATE        = new OptionKey("FlyBibTemplate", true, new String[] {"FlyBibTemplate"});
  public static final OptionKey FLY_ITEM_TEMPLATE       = new OptionKey("FlyItemTemplate", true, new String[] {"FlyItemTemplate"});
  public static final OptionKey FLY_PATRON_TEMPLATE     = new OptionKey("FlyPatronTemplate", true, new String[] {"FlyPatronTemplate"});
  /**
   * Each key from here to NEW_SECTION_TEMPLATE is application-specific and also answers to a
   * second name. For example, getOptionKey("NewRecBibTemplate") and getOptionKey("NewBibTemplate")
   * both return NEW_BIB_TEMPLATE, while toString gives only "NewBibTemplate".
   */
  public static final OptionKey NEW_BIB_TEMPLATE        = new OptionKey("NewBibTemplate", true, new String[] {"NewRecBibTemplate"});
  public static final OptionKey NEW_ORDER_TEMPLATE      = new OptionKey("NewOrderTemplate", true, new String[] {"NewRecOrdTemplate"});
  public static final OptionKey NEW_ITEM_TEMPLATE       = new OptionKey("NewItemTemplate", true, new String[] {"NewRecItmTemplate"});
  public static final OptionKey NEW_CHECKIN_TEMPLATE    = new OptionKey("NewCheckinTemplate", true, new String[] {"CheckInTemplate"});
  public static final OptionKey NEW_AUTHORITY_TEMPLATE  = new OptionKey("NewAuthorityTemplate", true, new String[] {"AuthorityTemplate"});
  public static final OptionKey NEW_PATRON_TEMPLATE     = new OptionKey("NewPatronTemplate", true, new String[] {"PatronTemplate"});
  public static final OptionKey NEW_COURSE_TEMPLATE     = new OptionKey("NewCourseTemplate", true, new String[] {"CourseTemplate"});
  public static final OptionKey NEW_RESOURCE_TEMPLATE   = new OptionKey("NewResourceTemplate", true, new String[] {"ResourceTemplate"});
  public static final OptionKey NEW_LICENSE_TEMPLATE    = new OptionKey("NewLicenseTemplate", true, new String[] {"LicenseTemplate"});
  public static final OptionKey NEW_VENDOR_TEMPLATE     = new OptionKey("NewVendorTemplate", true, new String[] {"VendorTemplate"});
  public static final OptionKey NEW_CONTACT_TEMPLATE    = new OptionKey("NewContactTemplate", true, new String[] {"ContactTemplate"});
  public static final OptionKey NEW_PROGRAM_TEMPLATE    = new OptionKey("NewProgramTemplate", true, new String[] {"ProgramTemplate"});
  public static final OptionKey NEW_SECTION_TEMPLATE    = new OptionKey("NewSectionTemplate", true, new String[] {"SectionTemplate"});
  /**
   * From here to CREATE_CARD the keys are application-specific but have no synonyms, so only their
   * main names resolve.
   */
  public static final OptionKey NEW_COMMUNITY_TEMPLATE  = new OptionKey("NewCommunityTemplate", true);
  public static final OptionKey NEW_COLLECTION_TEMPLATE = new OptionKey("NewCollectionTemplate", true);
  public static final OptionKey NEW_DIGITEM_TEMPLATE    = new OptionKey("NewDigitalItemTemplate", true);
  public static final OptionKey NEW_MEMBER_TEMPLATE     = new OptionKey("NewMemberTemplate", true);
  public static final OptionKey ATTACH_CHECKIN            = new OptionKey("AttachCheckIn", true);
  public static final OptionKey ATTACH_ITEM               = new OptionKey("AttachItem", true);
  public static final OptionKey ATTACH_ORDER              = new OptionKey("AttachOrder", true);
  public static final OptionKey MULTI_ITEMS               = new OptionKey("MultiItems", true);
  public static final OptionKey CREATE_CARD               = new OptionKey("CreateCard", true);
  /**
   * From the SUGGESTIONS_ keys through UPDATE_SINGLE_ORDER the constants use the one-name
   * constructor. None is application-specific or defaulted, including
   * NEW_APPROVE_ACQUIRE_BIB_TEMPLATE, unlike NEW_BIB_TEMPLATE above.
   */
  public static final OptionKey SUGGESTIONS_NO_NEWREC_QUESTIONS           = new OptionKey("SuggestionsNoNewRecQuestions");
  public static final OptionKey SUGGESTIONS_TODAYS_DATE_AS_ORDER_DATE     = new OptionKey("SuggestionsTodaysDateAsOrderDate");
  public static final OptionKey SUGGESTIONS_TODAYS_DATE_AS_RECEIVED_DATE  = new OptionKey("SuggestionsTodaysDateAsReceivedDate");
  public static final OptionKey SUGGESTIONS_PRINT_PURCHASE_ORDERS         = new OptionKey("SuggestionsPrintPurchaseOrders");
  public static final OptionKey ADD_SELECTOR_VARFIELD                     = new OptionKey("AddSelectorVarfield");
  public static final OptionKey NEW_APPROVE_ACQUIRE_BIB_TEMPLATE         = new OptionKey("ApproveAcquireBibTemplate");
  public static final OptionKey NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE        = new OptionKey("ApproveAcquireOrderTemplate");
  public static final OptionKey NEW_SELECTORS_PATRON_TEMPLATE             = new OptionKey("SelectorsPatronTemplate");
  public static final OptionKey DISPLAY_FUND_ADJUST_WIDGET                = new OptionKey("ShowFundAdjustWidget");
  public static final OptionKey FISCAL_CLOSE_DO_MILSTAT                   = new OptionKey("FiscalCloseDoMilstat");
  public static final OptionKey FISCAL_CLOSE_DO_MANAGE                    = new OptionKey("FiscalCloseDoManage");
  public static final OptionKey FISCAL_CLOSE_DO_VENSTAT                   = new OptionKey("FiscalCloseDoVenstat");
  public static final OptionKey FUND_ACTIVITY_CHUNKSIZE                   = new OptionKey("FundActivityChunkSize");
  public static final OptionKey PREFERRED_TEMPMULTI                       = new OptionKey("PreferredTempMulti");
  public static final OptionKey DEFAULT_TEMPMULTI                         = new OptionKey("DefaultTempMulti");
  public static final OptionKey USE_TAX_TYPE                              = new OptionKey("UseTaxType");
  public static final OptionKey USE_TAX_RATE                              = new OptionKey("UseTaxRate");
  public static final OptionKey UPDATE_SINGLE_ORDER = new OptionKey("UpdateSingleOrder");

  /**
   * Plain one-name keys. Each name occurs once in this class, so getOptionKey returns these very
   * objects.
   */
  public static final OptionKey BOOL_WAIT_FOR_SEARCH              = new OptionKey("BoolWaitForSearch");
  public static final OptionKey BOOL_LOOKUP_CALL                  = new OptionKey("BoolLookupCall");
  public static final OptionKey BOOL_LOOKUP_880                   = new OptionKey("BoolLookup880");
  public static final OptionKey BOOL_SEARCH_HOLDINGS              = new OptionKey("BoolSearchHoldings");
  public static final OptionKey HEADRPT_HIDE_COLUMNS              = new OptionKey("HeadRptHideColumns");
  public static final OptionKey INITIALS                          = new OptionKey("Initials");
  public static final OptionKey PASSWORD                          = new OptionKey("Password");
  public static final OptionKey INITIALS_UP_FRONT                 = new OptionKey("InitialsUpFront");
  public static final OptionKey CLEAR_INITIALS_ON_TIMEOUT         = new OptionKey("ClearInitialsOnTimeout");
  public static final OptionKey EXIT_ON_TIMEOUT                   = new OptionKey("ExitOnTimeout");
  public static final OptionKey AGENCY                            = new OptionKey("Agency");
  public static final OptionKey USE_NEWREC_WIZARD                 = new OptionKey("UseNewRecWizard");
  public static final OptionKey BOX_DISPLAY_NOTE                  = new OptionKey("BoxDisplayNote");
  public static final OptionKey FIXFLD_DISPLAY_MODE               = new OptionKey("FixFldDisplayMode");
  public static final OptionKey SORT_FIXFLD_LIST_BY_CODE          = new OptionKey("SortFixFldListByCode");
  public static final OptionKey SELECTION_DISPLAY_MODE            = new OptionKey("SelectionDisplayMode");

  /**
   * Printer keys. "Local Printer" contains a space, and map keys are exact strings, so a lookup
   * must use that spelling. RECEIPT_CHARACTER_PRINTING registers under the bare
   * "CharacterPrinting", not under a Receipt-prefixed name like its neighbours.
   */
  public static final OptionKey STANDARD_LOCAL_PRINTER                    = new OptionKey("Local Printer");
  public static final OptionKey STANDARD_CHARACTER_PRINTING               = new OptionKey("StandardCharacterPrinting");
  public static final OptionKey RECEIPT_LOCAL_PRINTER                   = new OptionKey("ReceiptLocalPrinter");
  public static final OptionKey RECEIPT_CHARACTER_PRINTING                = new OptionKey("CharacterPrinting");
  public static final OptionKey LABEL_LOCAL_PRINTER                       = new OptionKey("LabelLocalPrinter");
  public static final OptionKey LABEL_CHARACTER_PRINTING                  = new OptionKey("LabelCharacterPrinting");
  public static final OptionKey FORM_LOCAL_PRINTER                        = new OptionKey("FormLocalPrinter");
  public static final OptionKey FORM_CHARACTER_PRINTING                   = new OptionKey("FormCharacterPrinting");
  public static final OptionKey ENABLE_PRINT_LABELS                       = new OptionKey("EnablePrintLabels");
  public static final OptionKey PRINT_CHECKIN_RECEIPTS                    = new OptionKey("PrintCheckinReceipts");
  public static final OptionKey DIRECT_PRINTER_TYPE               = new OptionKey("DirectPrinterType");
  public static final OptionKey FORTY_COL_PRINTING                = new OptionKey("FortyColumnPrinting");
  public static final OptionKey FORTY_COL_LINES_TO_EJECT          = new OptionKey("FortyColumnLinesToEject");
  public static final OptionKey USE_PRINT_PROPERTIES              = new OptionKey("UsePrintProperties");

  /**
   * Due-slip keys. The two message keys differ only by their trailing digit, which is part of the
   * exact lookup name.
   */
  public static final OptionKey LIBRARY_DUESLIP_MESSAGE_1 = new OptionKey("LibraryDueSlipMessage1");
  public static final OptionKey LIBRARY_DUESLIP_MESSAGE_2 = new OptionKey("LibraryDueSlipMessage2");
  public static final OptionKey PRINT_NAME_BARCODE_ON_DUESLIP = new OptionKey("PrintNameBarcodeOnDueSlip");
  public static final OptionKey DUESLIP_FIXFLDS_TO_DISPLAY = new OptionKey("DueslipFixfldsToDisplay");
  public static final OptionKey DUESLIP_VARFLDS_TO_DISPLAY = new OptionKey("DueslipVarfldsToDisplay");

  /**
   * Two plain keys whose names spell out "DistanceLearning" in full, unlike their DISTLEARN_
   * constant names.
   */
  public static final OptionKey DISTLEARN_PICKUP_LOCATION         = new OptionKey("DistanceLearningPickupLocation");
  public static final OptionKey DISTLEARN_CENTRAL                 = new OptionKey("DistanceLearningCentral");


  /**
   * PATRON_PHOTO also answers to "Photo". The other patron display and tab keys here are plain and
   * resolve only by their main names.
   */
  public static final OptionKey PATRON_PHOTO     = new OptionKey("PatronPhoto", new String[] {"Photo"});
  public static final OptionKey PATRON_SIGNATURE = new OptionKey("PatronSignature");
  public static final OptionKey PATRON_VIEW      = new OptionKey("PatronView");
  public static final OptionKey CUSTOM_PATRON_VIEW = new OptionKey("CustomPatronView");
  public static final OptionKey SHOW_BOOKING_TAB     = new OptionKey("ShowBookingTab");
  public static final OptionKey SHOW_CHECKIN_TAB     = new OptionKey("ShowCheckinTab");
  public static final OptionKey SHOW_CHECKOUT_TAB    = new OptionKey("ShowCheckoutTab");
  public static final OptionKey SHOW_CURCHECKOUT_TAB = new OptionKey("ShowCurCheckoutTab");
  public static final OptionKey SHOW_FAMRECS_TAB     = new OptionKey("ShowFamRecsTab");
  public static final OptionKey SHOW_FINE_AMOUNT     = new OptionKey("ShowFineAmount");
  public static final OptionKey SHOW_FINES_TAB       = new OptionKey("ShowFinesTab");
  public static final OptionKey SHOW_HOLDS_TAB       = new OptionKey("ShowHoldsTab");
  public static final OptionKey SHOW_ILL_TAB         = new OptionKey("ShowIllTab");
  public static final OptionKey SHOW_INNREACH_TAB = new OptionKey("ShowInnReachTab");

  /**
   * Plain keys for holds, claiming, recent-item counts and check-in dialogs. All are built with
   * the one-name constructor, so none is application-specific.
   */
  public static final OptionKey ALLOW_BIB_HOLD_NO_ITEMS         = new OptionKey("AllowBibHoldNoItems");
  public static final OptionKey ALLOW_HOLD_ONE_ITEM_BIB         = new OptionKey("AllowHoldOneItemBib");
  public static final OptionKey SHOW_HOLD_ALERT                 = new OptionKey("ShowHoldAlert");
  public static final OptionKey LIMIT_PICKUP_TO_HOLDSHELFMAP    = new OptionKey("LimitPickupToHoldshelfmap");
  public static final OptionKey DEFAULT_NNA                     = new OptionKey("DefaultNNA");
  public static final OptionKey AUTO_PRINT_PULL                 = new OptionKey("AutoPrintPull");
  public static final OptionKey CLAIM_ALL                       = new OptionKey("ClaimAll");
  public static final OptionKey USE_FIRST_ORDER                 = new OptionKey("Use1stOrderWhenClaiming");
  public static final OptionKey CAN_EDIT_PREFS                  = new OptionKey("CanEditPreferences");
  public static final OptionKey DEFAULT_RDATE                   = new OptionKey("DefaultRdate");
  public static final OptionKey DEFAULT_COPY_EPRICE             = new OptionKey("DefaultCopyEprice");
  public static final OptionKey DEPARTMENT                      = new OptionKey("Department");
  public static final OptionKey DEMO_MODE                       = new OptionKey("DemoMode");
  public static final OptionKey DISABLE_BARCODE_VALIDATION      = new OptionKey("DisableBarcodeValidation");
  public static final OptionKey POSTPREVIEW                     = new OptionKey("InvoicePostPreview");
  public static final OptionKey ENABLE_ITEM_CREATION            = new OptionKey("EnableItemCreation");
  public static final OptionKey LOCATION_FROM_CHECKIN           = new OptionKey("LocationFromCheckin");
  public static final OptionKey CHECKIN_BOUND_USE_CHECKIN_LOC   = new OptionKey("CheckinBoundUseCheckinLoc");
  public static final OptionKey HIDE_BIB                        = new OptionKey("HideBib");
  public static final OptionKey PROMPT_CLAIM                    = new OptionKey("Prompt_Claim");
  public static final OptionKey RECEIVE_BY_PORTLOCA             = new OptionKey("ReceiveByPortloca");
  public static final OptionKey RECENT_PATRON_COUNT             = new OptionKey("RecentPatronCount");
  public static final OptionKey RECENT_CHECKINS_COUNT           = new OptionKey("RecentCheckinsCount");
  public static final OptionKey RECENT_RECORD_COUNT             = new OptionKey("RecentRecordCount");
  public static final OptionKey RECENT_SEARCH_COUNT             = new OptionKey("RecentSearchCount");
  public static final OptionKey REMOVE_CLRET_NOTES              = new OptionKey("RemoveClaimsReturnedNotes");
  public static final OptionKey MULTI_PATRON_COLLECT_FINES      = new OptionKey("MultiPatronCollectFines");
  public static final OptionKey ADD_CHECKOUTMSG                 = new OptionKey("AddCheckoutmsg");
  public static final OptionKey SHOW_CHECKIN_DIALOG             = new OptionKey("ShowCheckinDialog");
  public static final OptionKey SHOW_CHECKIN_DIALOG_DURING_SICI = new OptionKey("ShowCheckinDialogSici");

  /**
   * Also answers to a synonym that contains spaces. getOptionKey matches it only when every
   * character is identical, spaces and letter count included.
   */
  public static final OptionKey SUPPLEMENT_INDEX                = new OptionKey("SupplementIndex", new String[] {"Suppplement and Index"});
  public static final OptionKey USE_FUND_NAME                   = new OptionKey("UseFundName");
  public static final OptionKey USE_VENDOR_NAME                 = new OptionKey("UseVendorName");

  /**
   * Both "WeakBinding" and "WEAK_BINDING" resolve to this key. Lookups are case-sensitive, so
   * these are two separate map entries, and equals accepts only "WeakBinding".
   */
  public static final OptionKey WEAK_BINDING                    = new OptionKey("WeakBinding", new String[]{"WEAK_BINDING"});
  public static final OptionKey PR_PROMPT_SECTION_REC           = new OptionKey("PromptSectionRecord");
  public static final OptionKey SHOW_RECORD_TAB                 = new OptionKey("ShowRecordTab");
  public static final OptionKey SHOW_CARD_TAB                   = new OptionKey("ShowCardTab");
  public static final OptionKey SHOW_HOLDINGS_TAB               = new OptionKey("ShowHoldingsTab");
  public static final OptionKey SHOW_ROUTING_TAB                = new OptionKey("ShowRoutingTab");
  public static final OptionKey SHOW_MILSER_HOLDS_TAB           = new OptionKey("ShowMilserHoldsTab");

  public static final OptionKey ERM_DB = new OptionKey("ErmDB");

  public static final OptionKey SEARCH_DEFAULT_SELECT_INDEX     = new OptionKey("SearchDefaultSelectIndex");
  public static final OptionKey SEARCH_DEFAULT_BROWSE_TAB       = new OptionKey("SearchDefaultBrowseTab");

  //FRBR options
  public static final OptionKey FRBR_SHOW_FRBR = new OptionKey("ShowFrbr");
  /**
   * Together with FRBR_SHOW_FRBR above, these are plain keys. FRBR_SHOW_FRBR registers under
   * "ShowFrbr", while these three begin with "Frbr".
   */
  public static final OptionKey FRBR_MAX_BIBS = new OptionKey("FrbrMaxBibs");
  public static final OptionKey FRBR_MAX_WORKS = new OptionKey("FrbrMaxWorks");
  public static final OptionKey FRBR_MIN_MANIFEST = new OptionKey("FrbrMinManifest");

  //Non-Return Item Status options
  public static final OptionKey NR_CENTRAL                       = new OptionKey("NRCentral");
  /**
   * Together with NR_CENTRAL above, these are plain keys with short exact names.
   */
  public static final OptionKey NR_PORT                          = new OptionKey("NRPort");
  public static final OptionKey NR_INST                          = new OptionKey("NRInst");

  /**
   * Mode keys. Each one in this run is application-specific except SHOW_MOBILE_COLLECTION_MODE.
   * Several also register extra names as synonyms; a synonym resolves to the key, but equals and
   * toString know only the main name.
   */
  public static final OptionKey ACKNOWLEDGEMENTS_MODE              = new OptionKey("AcknowledgementsMode", true);
  public static final OptionKey ADDORDER_MODE                      = new OptionKey("ShowAddOrderMode", true);
  public static final OptionKey ADV_SYSADMIN_MODE                  = new OptionKey("ShowAdvSysAdminMode", true);
  public static final OptionKey APPREV_MODE                        = new OptionKey("ShowApprevMode", true);
  public static final OptionKey APPREV_RWREC_MODE                  = new OptionKey("ShowApprevR/WRecordsMode", true);
  /**
   * "ShowBinderyMode" and "ShowToBinderyMode" both resolve to BINDERY_MODE. The bookings and
   * canceled keys below likewise take one extra name each.
   */
  public static final OptionKey BINDERY_MODE                       = new OptionKey("ShowBinderyMode", true, new String[] {"ShowToBinderyMode"});
  public static final OptionKey BINDING_MODE                       = new OptionKey("ShowBindingMode", true);
  public static final OptionKey BOOKINGS_EVENT_MODE                = new OptionKey("ShowBookingsEventMode", true, new String[] {"CircBookingsEvent"});
  public static final OptionKey BOOKINGS_MAINT_MODE                = new OptionKey("ShowBookingsMaintMode", true, new String[] {"CircBookingsMaint"});
  public static final OptionKey CANCELED_MODE                      = new OptionKey("ShowCanceledMode", true, new String[] {"ShowCanMode"});
  public static final OptionKey CHECK_IN_BOUND_MODE                = new OptionKey("ShowCheckInBoundMode", true);
  public static final OptionKey CHECKIN_MODE                       = new OptionKey("ShowCheckinMode", true);
  public static final OptionKey CHECKOUT_MODE                      = new OptionKey("ShowCheckoutMode", true);
  public static final OptionKey CHGEPRICE_MODE                     = new OptionKey("ShowChgEPriceMode", true);

  /**
   * Resolves from both "ShowAsrsMode" and "CircAsrsMode".
   */
  public static final OptionKey CIRC_ASRS_MODE                     = new OptionKey("ShowAsrsMode", true, new String[] {"CircAsrsMode"});
  /**
   * A plain key registered under "CircMobileCollectionMode". MOBILE_COLLECTION_MODE, built later,
   * lists the same string as a synonym and replaces this entry, so
   * getOptionKey("CircMobileCollectionMode") returns MOBILE_COLLECTION_MODE. This constant still
   * equals that string, and it does not equal MOBILE_COLLECTION_MODE.
   */
  public static final OptionKey SHOW_MOBILE_COLLECTION_MODE        = new OptionKey("CircMobileCollectionMode");

  public static final OptionKey CLAIM_MODE                         = new OptionKey("ShowClaimMode", true);
  public static final OptionKey CLAIMING_MODE                      = new OptionKey("ShowClaimingMode", true);
  public static final OptionKey CLEARHOLDSHELF_MODE                = new OptionKey("ShowClearHoldshelfMode", true);
  public static final OptionKey CREATE_LISTS_MODE                  = new OptionKey("ShowCreateListsMode", true, new String[] {"CreateListsMode"});
  public static final OptionKey DATA_EXCHANGE_MODE                 = new OptionKey("DataExchangeMode", true);

  /**
   * Application-specific DCB mode keys. They exist whatever m_bIsDCB reports, since only HOLDS_SND
   * depends on that flag.
   */
  public static final OptionKey DCB_VIRTUAL_CHECKIN_MODE           = new OptionKey("DCBVirtualCheckinMode", true);
  public static final OptionKey DCB_REAL_CHECKIN_MODE              = new OptionKey("DCBRealCheckinMode", true);
  public static final OptionKey DCB_RETURN_UNCIRC_MODE             = new OptionKey("DCBReturnUncircMode", true);
  public static final OptionKey DCB_INST_CHECKOUT_MODE             = new OptionKey("DCBInstCheckoutMode", true);
  public static final OptionKey DCB_VISITOR_CHECKOUT_MODE          = new OptionKey("DCBVisitorCheckoutMode", true);

  public static final OptionKey DELETE_RECS_MODE                   = new OptionKey("ShowDeleteRecsMode", true);
  public static final OptionKey DELITEM_MODE                       = new OptionKey("ShowDelItemMode", true);
  public static final OptionKey DISTLEARN_MODE                     = new OptionKey("ShowDistanceLearningMode", true, new String[] {"DistanceLearningMode"});

  public static final OptionKey DOUBLE_CHECK_MODE                  = new OptionKey("ShowDoubleCheckMode", true, new String[] {"DoubleCheckMode"});
  public static final OptionKey ECHECKIN_MODE                      = new OptionKey("ShowECheckinMode", true, new String[] {"ShowSerialECheckinMode"});
  /**
   * COVERAGE_EDIT_MODE and COVERAGE_LOAD_MODE both list "ShowUpdateLibHas". The second
   * registration wins, so that synonym resolves to COVERAGE_LOAD_MODE, while
   * COVERAGE_EDIT_MODE.getSynonyms() still reports it.
   */
  public static final OptionKey COVERAGE_EDIT_MODE                 = new OptionKey("ShowCoverageEditMode", true, new String[] {"ShowUpdateLibHas"});
  public static final OptionKey COVERAGE_LOAD_MODE                 = new OptionKey("ShowCoverageLoadMode", true, new String[] {"ShowUpdateLibHas"});
  public static final OptionKey ENTER_MODE                         = new OptionKey("ShowEnterMode", true);
  public static final OptionKey EXPORT_RECS_MODE                   = new OptionKey("ShowExportRecsMode", true);
  public static final OptionKey FILLED_MODE                        = new OptionKey("ShowFilledMode", true, new String[] {"ShowFilMode"});
  public static final OptionKey FISCALCLOSE_MODE                   = new OptionKey("ShowFiscalCloseMode", true);
  public static final OptionKey FORCUR_MODE                        = new OptionKey("ShowForCurMode", true);
  public static final OptionKey FUNDS_MODE                         = new OptionKey("ShowFundsMode", true);
  public static final OptionKey GLOBAL_UPDATE_MODE                 = new OptionKey("ShowGlobalUpdateMode", true);
  public static final OptionKey HEADINGS_RPT_MODE                  = new OptionKey("ShowHeadingsRptMode", true);
  public static final OptionKey HOLDQUEUE_MODE                     = new OptionKey("ShowHoldQueueMode", true);
  public static final OptionKey HOMEBOUND_RPT_MODE                 = new OptionKey("ShowHomeboundRptMode", true);
  public static final OptionKey HOMEROOM_NOTICES_MODE              = new OptionKey("ShowHomeroomNoticesMode", true);
  public static final OptionKey ILL_NEW_MODE                       = new OptionKey("ShowNewMode", true);
  public static final OptionKey ILL_ARTEMAIL_MODE                  = new OptionKey("ShowARTEmailMode", true);

  /**
   * Also answers to "ShowSerialCheckinMode". ECHECKIN_MODE above takes "ShowSerialECheckinMode", a
   * distinct string, so the two do not collide.
   */
  public static final OptionKey ILS_MODE                           = new OptionKey("ShowILSMode", true, new String[] {"ShowSerialCheckinMode"});
  public static final OptionKey IMPORT_RECS_MODE                   = new OptionKey("ShowImportRecsMode", true);
  public static final OptionKey INNREACH_MODE                      = new OptionKey("ShowINNReachMode", true);
  public static final OptionKey INVOICES_MODE                      = new OptionKey("ShowInvoicesMode", true);
  public static final OptionKey INVOICEBROWSE_MODE                 = new OptionKey("ShowInvoiceBrowseMode", true);
  public static final OptionKey MERGE_PATRON_MODE                  = new OptionKey("ShowMergePatronsMode", true);
  /**
   * Takes over the "CircMobileCollectionMode" entry from SHOW_MOBILE_COLLECTION_MODE because it
   * registers later. Moving this line above that one would reverse which key the lookup returns.
   */
  public static final OptionKey MOBILE_COLLECTION_MODE             = new OptionKey("ShowMobileCollectionMode", true, new String[] {"CircMobileCollectionMode"});

  public static final OptionKey NONRETURN_CHECKIN_MODE             = new OptionKey("NRCheckinMode", true);
  public static final OptionKey NONRETURN_MEDIATE_MODE             = new OptionKey("NRMediateMode", true);
  public static final OptionKey NONRETURN_PGREQUEST_MODE           = new OptionKey("NRPageRequestsMode", true);
  public static final OptionKey NONRETURN_PROCESSPGREQUEST_MODE    = new OptionKey("NRProcessPageRequestsMode", true);
  public static final OptionKey NONRETURN_STAT_MODE                = new OptionKey("NRStatisticsMode", true);
  public static final OptionKey NONRETURN_VIEW_MODE                = new OptionKey("NRViewMode", true);

  public static final OptionKey NOTICES_MODE                       = new OptionKey("ShowNoticesMode", true);
  public static final OptionKey OUTSTDHOLDS_MODE                   = new OptionKey("ShowOutStdHoldsMode", true);
  public static final OptionKey VIEWFINESPAID_MODE                 = new OptionKey("ViewFinesPaidMode", true);
  public static final OptionKey PENDING_MODE                        = new OptionKey("ShowPendingMode", true, new String[] {"ShowPendMode"});
  public static final OptionKey PRINTVOUCHERS_MODE                 = new OptionKey("ShowPrintVouchers", true);
  public static final OptionKey SEND_CLAIMS_MODE                   = new OptionKey("ShowPrintClaimsMode", true);
  /**
   * Also answers to "ShowSerialRapidUpdates". The RAPIDUP_MODE_ variants further down are separate
   * keys with their own names and no synonyms.
   */
  public static final OptionKey RAPIDUP_MODE                       = new OptionKey("ShowRapidupMode", true, new String[] {"ShowSerialRapidUpdates"});
  public static final OptionKey RECEIVE_MODE                       = new OptionKey("ShowReceiveMode", true);
  public static final OptionKey RENEW_MODE                         = new OptionKey("ShowRenewMode", true);
  public static final OptionKey RESERVE_MODE                       = new OptionKey("ShowReserveMode", true);
  public static final OptionKey RETURNS_MODE                       = new OptionKey("ShowReturnsMode", true, new String[] {"ShowRetMode"});
  public static final OptionKey ROUTING_MODE                       = new OptionKey("ShowRoutingMode", true);
  public static final OptionKey RWRECS_MODE                        = new OptionKey("ShowRWRecsMode", true);
  public static final OptionKey WEB_MASTER_MODE                    = new OptionKey("WebMasterMode", true);

  public static final OptionKey HISTSUMMARY_MODE                   = new OptionKey("ShowHistSummary", true);
  public static final OptionKey SCHEDULER_MODE                     = new OptionKey("ShowSchedulerMode", true);

  public static final OptionKey SCHED_HISTORY_MODE                 = new OptionKey("ShowSchedHistoryMode", true);

  public static final OptionKey SELECTORS_MODE                     = new OptionKey("ShowSelectorsMode", true);
  public static final OptionKey SEND_BIND_FILES_MODE               = new OptionKey("ShowSendBindFilesMode", true, new String[] {"ShowBinderOutputMode"});
  public static final OptionKey SHIPSHELF_MODE                     = new OptionKey("ShowShipshelfMode", true);

  /**
   * Carries two synonyms, so it holds three map entries and appears three times among
   * getAllOptionKeys().values().
   */
  public static final OptionKey STATISTICS_MODE                    = new OptionKey("ShowStatisticsMode", true, new String[] {"ShowSerialStatisticsMode", "StatisticsMode"});
  public static final OptionKey SUGGEST_MODE                       = new OptionKey("ShowSuggestMode", true);
  public static final OptionKey TASK_BUILDER_MODE                  = new OptionKey("ShowTaskBuilderMode", true);
  /**
   * Its synonym repeats its own name, so the loop rewrites the same entry and the key resolves by
   * that one string only.
   */
  public static final OptionKey TITLE_OVER_MODE                    = new OptionKey("ShowTitleOverMode", true, new String[] {"ShowTitleOverMode"});
  public static final OptionKey TRANS_PAGE_MODE                    = new OptionKey("ShowTransPageMode", true, new String[] {"TranspageMode"});
  public static final OptionKey URLCHECK_MODE                      = new OptionKey("ShowURLCheckMode", true);
  public static final OptionKey SYM_WEBLOG_MODE                    = new OptionKey("ShowSymWeblogMode", true);
  public static final OptionKey USECOUNT_MODE                      = new OptionKey("ShowUseCountMode", true);
  public static final OptionKey VENDORS_MODE                       = new OptionKey("ShowVendorsMode", true);
  public static final OptionKey CONTACTS_MODE                      = new OptionKey("ShowContactsMode", true);
  public static final OptionKey VENDSTATS_MODE                     = new OptionKey("ShowVendStatsMode", true);
  public static final OptionKey WEBCRAWLER_MODE                    = new OptionKey("ShowWebCrawlerMode", true);
  public static final OptionKey WEBOPTIONS_MODE                    = new OptionKey("ShowWebOptionsMode", true);


  /**
   * Plain mode keys, unlike the Show...Mode keys above: isApplicationSpecific is false for all
   * three.
   */
  public static final OptionKey SHOW_COLLECTION_AGENCY_MODE            = new OptionKey("CircCollectionAgencyMode");
  public static final OptionKey PROGRAM_REGISTRATION_DESK_MODE         = new OptionKey("ProgramRegistrationDeskMode");
  public static final OptionKey PROGRAM_MANAGEMENT_MODE                = new OptionKey("ProgramManagementMode");

   /*
    *System Sounds
    */
  public static final OptionKey SYSTEM_SOUNDS            = new OptionKey("SystemSounds");
  /**
   * Like SYSTEM_SOUNDS above, these are plain sound keys. Their names include spaces and
   * punctuation, such as "Check-In (Item OK)", and must be matched exactly.
   */
  public static final OptionKey ERROR_SND                = new OptionKey("Error");
  public static final OptionKey FINES_SND                = new OptionKey("Fines");
  public static final OptionKey GOOD_ITEM_SND            = new OptionKey("Item OK");
  public static final OptionKey GOOD_PATRON_SND          = new OptionKey("Patron OK");
  public static final OptionKey GOOD_ITEM_CHECKIN_SND    = new OptionKey("Check-In (Item OK)");
  public static final OptionKey GOOD_PATRON_CHECKIN_SND  = new OptionKey("Check-In (Patron OK)");
  /**
   * Its name is fixed from m_bIsDCB when the class initializes: "Requests Ready" on a DCB system,
   * "Holds Ready" otherwise. In the DCB case HOLDS_SND_DCB registers the same string next, so the
   * map entry points at HOLDS_SND_DCB and the two constants are equal. In the other case each
   * constant has its own entry.
   */
  public static final OptionKey HOLDS_SND                = new OptionKey(m_bIsDCB ? "Requests Ready" : "Holds Ready");
  /**
   * The DCB wording of the holds sound; OptionKeyUtil.getHoldsSndKey picks it on a DCB system.
   */
  public static final OptionKey HOLDS_SND_DCB            = new OptionKey("Requests Ready");
  public static final OptionKey WARN_ITEM_SND            = new OptionKey("Item Warning");
  public static final OptionKey WARN_PATRON_SND          = new OptionKey("Patron Warning");

   /*
    *Images
    */
  public static final OptionKey BOOKJACKET_IMG                = new OptionKey("BookJacket");

  /**
   * Image keys prefixed ACQ_. They are plain one-name keys except ACQ_CLAIM_IMG, which also lists
   * "Claiming". SER_CLAIMING_IMG takes that synonym later, so getOptionKey("Claiming") never
   * returns ACQ_CLAIM_IMG.
   */
  public static final OptionKey ACQ_ACK_IMG                   = new OptionKey("Acknowledgements");
  public static final OptionKey ACQ_CLAIM_IMG                 = new OptionKey("AcqClaiming", new String[]{"Claiming"});
  public static final OptionKey ACQ_FUNDS_IMG                 = new OptionKey("Funds");
  public static final OptionKey ACQ_INVOICE_IMG               = new OptionKey("Invoice");
  public static final OptionKey ACQ_ORDER_IMG                 = new OptionKey("Orders");
  public static final OptionKey ACQ_RAPID_RECEIVE_IMG         = new OptionKey("Rapid Receive");
  public static final OptionKey ACQ_RAPID_UPDATE_IMG          = new OptionKey("Rapid Update");
  public static final OptionKey ACQ_RECEIVE_IMG               = new OptionKey("Receive");
  public static final OptionKey ACQ_SEND_IMG                  = new OptionKey("Send");
  /**
   * Shares its name with SER_SEND_CLAIMS_IMG further down. Both register "Send Claims", the later
   * one keeps the map entry, and equals treats the two constants as the same key.
   */
  public static final OptionKey ACQ_SEND_CLAIMS_IMG           = new OptionKey("Send Claims");
  public static final OptionKey ACQ_SEND_ORDERS_IMG           = new OptionKey("Send Orders");
  public static final OptionKey ACQ_UPONELEVEL_IMG            = new OptionKey("Up");
  public static final OptionKey ACQ_VENDORS_IMG               = new OptionKey("Vendors");
  public static final OptionKey ACQ_SUGGESTIONS_IMG           = new OptionKey("Suggestions");
  public static final OptionKey ACQ_SELECTORS_IMG             = new OptionKey("Selectors");
  public static final OptionKey ACQ_SELECTION_IMG             = new OptionKey("Selection List");
  public static final OptionKey ACQ_CREATELISTS_IMG           = new OptionKey("Acq Create Lists");
  public static final OptionKey ACQ_STATISTICS_IMG            = new OptionKey("Acq Statistics");
  public static final OptionKey ACQ_VENDORSTATS_IMG           = new OptionKey("Vendor Statistics");
  public static final OptionKey ACQ_ESTPRICE_MGR_IMG          = new OptionKey("Change Eprice");
  public static final OptionKey ACQ_FOREX_MGR_IMG             = new OptionKey("Foreign Exchange");
  public static final OptionKey ACQ_FISCAL_CLOSE_IMG          = new OptionKey("Fiscal Close");
  public static final OptionKey ACQ_OUTPUT_VOUCHERS_IMG       = new OptionKey("Output Vouchers");
  public static final OptionKey ACQ_IMPORT_INVOICES_IMG       = new OptionKey("Import Invoices");
  public static final OptionKey ACQ_DATA_EXCHANGE_IMG         = new OptionKey("ACQ Data Exchange");
  public static final OptionKey ACQ_CONTACTS_IMG              = new OptionKey("ACQ Contacts");
  public static final OptionKey ACQ_PRINTVOUCHERS_IMG         = new OptionKey("ACQ Histfile Print");
  public static final OptionKey ACQ_INVOICEBROWSE_IMG         = new OptionKey("Browse Invoices");
  public static final OptionKey ACQ_DELETERECORDS_IMG         = new OptionKey("Acq Delete Records");
  public static final OptionKey ACQ_TASK_BUILDER_IMG          = new OptionKey("Acq Task Builder");

  /**
   * Image keys prefixed ADM_. "Admin" or "Adm" is part of each exact name, so "Adm Up" and the
   * ACQ_ "Up" are separate entries.
   */
  public static final OptionKey ADM_ADV_SYSADMIN_IMG          = new OptionKey("Admin Adv SysAdmin");
  public static final OptionKey ADM_CREATELISTS_IMG           = new OptionKey("Admin Create Lists");
  public static final OptionKey ADM_STATISTICS_IMG            = new OptionKey("Admin Statistics");
  public static final OptionKey ADM_URLCHECKER_IMG            = new OptionKey("Admin URL Checker");
  public static final OptionKey ADM_ELECTRONICHOLDINGS_IMG    = new OptionKey("Admin Electronic Holdings Update");
  public static final OptionKey ADM_MATCHEDIT_IMG             = new OptionKey("Admin WebBridge Holdings Edit");
  public static final OptionKey ADM_SCHED_HISTORY_IMG         = new OptionKey("Admin Scheduler History");
  public static final OptionKey ADM_SCHEDULER_IMG             = new OptionKey("Admin Scheduler");
  public static final OptionKey ADM_TASK_BUILDER_IMG          = new OptionKey("Admin Task Builder");
  public static final OptionKey ADM_WEBOPTIONS_IMG            = new OptionKey("Admin WebOptions Edit");
  public static final OptionKey ADM_DATA_EXCHANGE_IMG         = new OptionKey("Admin Data Exchange");
  public static final OptionKey ADM_WEB_MASTER_IMG            = new OptionKey("Admin Web Master");
  public static final OptionKey ADM_UPONELEVEL_IMG            = new OptionKey("Adm Up");

  /**
   * Cataloguing image keys with a "Cat " prefix. CAT_DELETERECORD_IMG and CAT_DELETERECORDS_IMG
   * differ only by the final s, which keeps them as distinct map entries and unequal keys.
   */
  public static final OptionKey CAT_CATALOGING_IMG            = new OptionKey("Cat Cataloging");
  public static final OptionKey CAT_CREATELISTS_IMG           = new OptionKey("Cat Create Lists");
  public static final OptionKey CAT_DELETERECORD_IMG          = new OptionKey("Cat Delete Record");
  public static final OptionKey CAT_DELETERECORDS_IMG         = new OptionKey("Cat Delete Records");
  public static final OptionKey CAT_DELETEITEM_IMG            = new OptionKey("Cat Delete Item");
  public static final OptionKey CAT_GLOBALUPDATE_IMG          = new OptionKey("Cat Global Update");
  public static final OptionKey CAT_HEADINGSRPT_IMG           = new OptionKey("Cat Headings Reports");
  public static final OptionKey CAT_JLOAD_IMG                 = new OptionKey("Cat JLoad");
  public static final OptionKey CAT_RAPIDUPDATE_IMG           = new OptionKey("Cat Rapid Update");
  public static final OptionKey CAT_RECEIVE_IMG               = new OptionKey("Cat Receive");
  public static final OptionKey CAT_TRANSFER_IMG              = new OptionKey("Cat Transfer");
  public static final OptionKey CAT_UPONELEVEL_IMG            = new OptionKey("Cat Up One Level");
  public static final OptionKey CAT_QUICKEDIT_IMG             = new OptionKey("Cat Quick Edit");
  public static final OptionKey CAT_STATISTICS_IMG            = new OptionKey("Cat Statistics");
  public static final OptionKey CAT_TASK_BUILDER_IMG          = new OptionKey("Cat Task Builder");
  public static final OptionKey CAT_URLCHECK_IMG              = new OptionKey("Cat URL Checker");

  /**
   * Circulation image keys, each name beginning with "C ". The prefix keeps, for example, "C Rapid
   * Update" apart from "Rapid Update", "Cat Rapid Update", "Ser Rapid Update" and "PR Rapid
   * Update".
   */
  public static final OptionKey CIRC_CHECKIN_IMG              = new OptionKey("C Check-In");
  public static final OptionKey CIRC_CHECKOUT_IMG             = new OptionKey("C Circulation Desk");
  public static final OptionKey CIRC_CLEAR_HOLDSHELF_IMG      = new OptionKey("C Clear Holdshelf");
  public static final OptionKey CIRC_HOLDS_BY_TITLE_IMG       = new OptionKey("C Holds by Title");
  public static final OptionKey CIRC_HOMEBND_RPT_IMG          = new OptionKey("C Homebound Report");
  public static final OptionKey CIRC_IR_CHECKOUT_IMG          = new OptionKey("C INN-Reach Check-Out");
  public static final OptionKey CIRC_MERGE_PATRON_IMG         = new OptionKey("C Merge Duplicate Patron Records");
  public static final OptionKey CIRC_RENEW_IMG                = new OptionKey("C Renew");
  public static final OptionKey CIRC_RESERVES_IMG             = new OptionKey("C Course Reserves");
  public static final OptionKey CIRC_UPONELEVEL_IMG           = new OptionKey("C Going up a level");
  public static final OptionKey CIRC_INNREACH_IMG             = new OptionKey("C IR system");
  public static final OptionKey CIRC_TASK_BUILDER_IMG         = new OptionKey("C Task Builder");
  public static final OptionKey CIRC_UNWANTED_IMG             = new OptionKey("C IR return");
  public static final OptionKey CIRC_USECNT_IMG               = new OptionKey("C Count Use");
  public static final OptionKey CIRC_USECNT_COPY_IMG          = new OptionKey("C Count Copy Use");
  public static final OptionKey CIRC_USECNT_INTL_IMG          = new OptionKey("C Count Internal Use");
  public static final OptionKey CIRC_USECNT_IUSE3_IMG         = new OptionKey("C Count IUSE3");
  public static final OptionKey CIRC_USECNT_PIUSE_IMG         = new OptionKey("C Count PIUSE");
  public static final OptionKey CIRC_USECNT_PORTABLE_IMG      = new OptionKey("C Count Portable Reader");
  public static final OptionKey CIRC_VIEW_HOLDS_IMG           = new OptionKey("C View Outstanding Holds");
  public static final OptionKey CIRC_VIEW_FINES_PAID_IMG      = new OptionKey("C View Fines Paid");
  public static final OptionKey CIRC_VISITING_IMG             = new OptionKey("C Visiting Patron Check-Out");
  public static final OptionKey CIRC_SHIPSHELF_IMG            = new OptionKey("C Shipshelf");
  public static final OptionKey CIRC_SHIPSHELF_RECV_IMG       = new OptionKey("C Shipshelf Receive");
  public static final OptionKey CIRC_SHIPSHELF_VIEW_IMG       = new OptionKey("C Shipshelf View");
  public static final OptionKey CIRC_HOMEROOM_NOTICES_IMG     = new OptionKey("C Homeroom Notices");
  public static final OptionKey CIRC_NOTICES_IMG              = new OptionKey("C Notices");
  public static final OptionKey CIRC_RAPIDUPDATE_IMG          = new OptionKey("C Rapid Update");
  public static final OptionKey CIRC_CREATELISTS_IMG          = new OptionKey("C Create Lists");
  public static final OptionKey CIRC_STATISTICS_IMG           = new OptionKey("C Statistics");
  public static final OptionKey CIRC_DISTLEARN_IMG            = new OptionKey("C Pickup Anywhere");
  public static final OptionKey CIRC_DISTLEARN_CHECKOUT_IMG   = new OptionKey("C Pickup Anywhere Check-Out");
  public static final OptionKey CIRC_DISTLEARN_RECEIVE_IMG    = new OptionKey("C Pickup Anywhere Receive");
  public static final OptionKey CIRC_DISTLEARN_RETURN_IMG     = new OptionKey("C Pickup Anywhere Return");
  public static final OptionKey CIRC_DISTLEARN_HOLDSHELF_IMG  = new OptionKey("C Pickup Anywhere Holdshelf");
  public static final OptionKey CIRC_DISTLEARN_STAT_IMG       = new OptionKey("C Pickup Anywhere Statistics");
  public static final OptionKey CIRC_ASRS_IMG                 = new OptionKey("C Asrs Maintenance");
  public static final OptionKey CIRC_MOBILE_COLLECTION_IMG    = new OptionKey("C Mobile Collections Maintenance");
  public static final OptionKey CIRC_BOOKINGS_MAINT_IMG       = new OptionKey("C Bookings Maint");
  public static final OptionKey CIRC_BOOKINGS_EVENT_IMG       = new OptionKey("C Bookings Event");
  public static final OptionKey CIRC_DOUBLE_CHECK_IMG         = new OptionKey("C Deposit Collection Checkin");
  public static final OptionKey CIRC_TRANS_PAGE_IMG           = new OptionKey("C Transfer Paged Item");
  public static final OptionKey CIRC_COLLECTION_AGENCY_IMG    = new OptionKey("C Collection Agency");
  public static final OptionKey CIRC_DATA_EXCHANGE_IMG        = new OptionKey("C Data Exchange");
  public static final OptionKey CIRC_DELETERECORDS_IMG        = new OptionKey("C Delete Records");

  /**
   * DCB image keys. Like the DCB mode keys, they are built regardless of m_bIsDCB.
   */
  public static final OptionKey DCB_CONSORT_BORROWING_IMG     = new OptionKey("DCB Consortial Borrowing");
  public static final OptionKey DCB_VIRTUAL_CHECKIN_IMG       = new OptionKey("DCB Check-In Not Mine");
  public static final OptionKey DCB_INST_CHECKOUT_IMG         = new OptionKey("DCB Institutional Check-Out");
  public static final OptionKey DCB_REAL_CHECKIN_IMG          = new OptionKey("DCB Check-In Mine");
  public static final OptionKey DCB_VISITOR_CHECKOUT_IMG      = new OptionKey("DCB Visiting Patron Check-Out");
  public static final OptionKey DCB_RETURN_UNCIRC_IMG         = new OptionKey("DCB Return Uncirculated Item");
  public static final OptionKey DCB_VIEW_HOLDSHELF_IMG        = new OptionKey("DCB View Holdshelf");
  public static final OptionKey DCB_SEARCH_HOLDS_IMG          = new OptionKey("DCB Search/Holds");
  public static final OptionKey DCB_NOTICES_IMG               = new OptionKey("DCB Notices");
  public static final OptionKey DCB_CREATELISTS_IMG           = new OptionKey("DCB Create List");
  public static final OptionKey DCB_STATISTICS_IMG            = new OptionKey("DCB Statistics");
  public static final OptionKey DCB_MERGE_PATRON_IMG          = new OptionKey("DCB Merge Patron");

  /**
   * Image keys prefixed ILL_. ILL_REPORTS_IMG registers under "C Reports", with the circulation
   * prefix rather than "ILL ", so only that string finds it.
   */
  public static final OptionKey ILL_CANCELED_IMG              = new OptionKey("ILL Cancelled Requests");
  public static final OptionKey ILL_CHECKIN_IMG               = new OptionKey("ILL Check-In");
  public static final OptionKey ILL_CHECKOUT_IMG              = new OptionKey("ILL Circulation Desk");
  public static final OptionKey ILL_ENTER_IMG                 = new OptionKey("ILL Enter Requests");
  public static final OptionKey ILL_FILLED_IMG                = new OptionKey("ILL Filled Requests");
  public static final OptionKey ILL_NEW_IMG                   = new OptionKey("ILL New Requests");
  public static final OptionKey ILL_ARTEMAIL_IMG              = new OptionKey("ILL ARTEmail Requests");
  public static final OptionKey ILL_PENDING_IMG               = new OptionKey("ILL Pending Requests");
  public static final OptionKey ILL_RETURNS_IMG               = new OptionKey("ILL Returns");
  public static final OptionKey ILL_CREATELISTS_IMG           = new OptionKey("ILL Create Lists");
  public static final OptionKey ILL_STATISTICS_IMG            = new OptionKey("ILL Statistics");
  public static final OptionKey ILL_REPORTS_IMG               = new OptionKey("C Reports");

  /**
   * Image keys prefixed SER_. Several names carry no prefix, such as "Routing" and "Checkin", and
   * each is the only key under that bare string.
   */
  public static final OptionKey SER_BINDERY_IMG               = new OptionKey("To Bindery");
  public static final OptionKey SER_BINDING_IMG               = new OptionKey("Binding");
  public static final OptionKey SER_CHECKIN_IMG               = new OptionKey("Checkin");
  public static final OptionKey SER_CHECKIN_BOUND_IMG         = new OptionKey("Checkin Bound");
  /**
   * Registered after ACQ_CLAIM_IMG, so the shared synonym "Claiming" resolves here, while the main
   * name "SerClaiming" belongs to this key alone.
   */
  public static final OptionKey SER_CLAIMING_IMG              = new OptionKey("SerClaiming", new String[]{"Claiming"});
  public static final OptionKey SER_ROUTING_IMG               = new OptionKey("Routing");
  /**
   * Re-registers "Send Claims", replacing the entry of ACQ_SEND_CLAIMS_IMG, so getOptionKey("Send
   * Claims") returns this object.
   */
  public static final OptionKey SER_SEND_CLAIMS_IMG           = new OptionKey("Send Claims");
  public static final OptionKey SER_ELECTRONICHOLDINGS_IMG    = new OptionKey("Ser Electronic Holdings Update");
  public static final OptionKey SER_MATCHEDIT_IMG             = new OptionKey("Ser WebBridge Holdings Edit");
  public static final OptionKey SER_SENDBIND_IMG              = new OptionKey("Send Bind Files");
  public static final OptionKey SER_ECHECKIN_IMG              = new OptionKey("ECheckin");
  public static final OptionKey SER_CREATELISTS_IMG           = new OptionKey("Ser Create Lists");
  public static final OptionKey SER_UPONELEVEL_IMG            = new OptionKey("Ser Up One Level");
  public static final OptionKey SER_STATISTICS_IMG            = new OptionKey("Ser Statistics");
  public static final OptionKey SER_RAPID_UPDATE_IMG          = new OptionKey("Ser Rapid Update");
  public static final OptionKey SER_VENDORS_IMG               = new OptionKey("Ser Vendors");
  public static final OptionKey SER_CONTACTS_IMG              = new OptionKey("Ser Contacts");
  public static final OptionKey SER_TASK_BUILDER_IMG          = new OptionKey("Ser Task Builder");

  /**
   * Plain image keys prefixed ERM_, each under an "ERM " name distinct from the ACQ_, ADM_ and
   * SER_ names with the same ending.
   */
  public static final OptionKey ERM_CREATELISTS_IMG           = new OptionKey("ERM Create Lists");
  public static final OptionKey ERM_GLOBALUPDATE_IMG          = new OptionKey("ERM Global Update");
  public static final OptionKey ERM_INVOICE_IMG               = new OptionKey("ERM Invoice");
  public static final OptionKey ERM_QUICKEDIT_IMG             = new OptionKey("ERM Quick Edit");

  public static final OptionKey ERM_ELECTRONICHOLDINGS_IMG    = new OptionKey("ERM Electronic Holdings Update");
  public static final OptionKey ERM_MATCHEDIT_IMG             = new OptionKey("ERM WebBridge Holdings Edit");
  public static final OptionKey ERM_URLCHECKER_IMG            = new OptionKey("ERM URL Checker");
  public static final OptionKey ERM_VENDORS_IMG               = new OptionKey("ERM Vendors");
  public static final OptionKey ERM_CONTACTS_IMG              = new OptionKey("ERM Contacts");
  public static final OptionKey ERM_TITLEOVERLAP_IMG          = new OptionKey("ERM Title Overlap");

  /**
   * Image keys prefixed NR_. NR_UPONELEVEL_IMG, declared later among the user options, registers
   * under "NR Up One Level" in the same naming pattern.
   */
  public static final OptionKey NR_PAGEREQUESTS_IMG           = new OptionKey("NR Paged Requests");
  public static final OptionKey NR_MEDIATE_IMG                = new OptionKey("NR Mediate Requests");
  public static final OptionKey NR_PROCESSPAGEREQUEST_IMG     = new OptionKey("NR Process Paged Requests");
  public static final OptionKey NR_CHECKIN_IMG                = new OptionKey("NR Checkin Requests");
  public static final OptionKey NR_VIEW_IMG                   = new OptionKey("NR View Requests");
  public static final OptionKey NR_STAT_IMG                   = new OptionKey("NR Statistics");

  /**
   * Scheduler image keys. Names such as "Scheduler Scheduler" are exact strings, distinct from
   * "Admin Scheduler".
   */
  public static final OptionKey SCHED_HISTORY_IMG             = new OptionKey("Scheduler History");
  public static final OptionKey SCHED_SCHEDULER_IMG           = new OptionKey("Scheduler Scheduler");
  public static final OptionKey SCHED_TASK_BUILDER_IMG        = new OptionKey("Scheduler Task Builder");

  /**
   * Image keys prefixed SYM_. SYM_DATA_EXCHANGE_IMG registers under the bare "Data Exchange",
   * distinct from "ACQ Data Exchange", "Admin Data Exchange" and "C Data Exchange".
   */
  public static final OptionKey SYM_ADMIN_IMG                 = new OptionKey("Symposia Admin");
  public static final OptionKey SYM_MEMBER_ADMIN_IMG          = new OptionKey("Symposia Member Admin");
  public static final OptionKey SYM_STATISTICS_IMG            = new OptionKey("Symposia Web Statistics");
  public static final OptionKey SYM_URLCHECK_IMG              = new OptionKey("Symposia URL Checker");
  public static final OptionKey SYM_WEB_MASTER_IMG            = new OptionKey("Symposia Web Master");
  public static final OptionKey SYM_WEB_OPTIONS_IMG           = new OptionKey("Symposia Web Options");
  public static final OptionKey SYM_DATA_EXCHANGE_IMG         = new OptionKey("Data Exchange");

  /**
   * Image keys prefixed PR_. Each "PR " name is distinct from the cataloguing and circulation
   * names with the same ending.
   */
  public static final OptionKey PR_REG_DESK_IMG              = new OptionKey("PR Registration Desk");
  public static final OptionKey PR_MANAGEMENT_IMG            = new OptionKey("PR Program Management");
  public static final OptionKey PR_RAPIDUP_IMG               = new OptionKey("PR Rapid Update");
  public static final OptionKey PR_CREATE_LISTS_IMG          = new OptionKey("PR Create Lists");
  public static final OptionKey PR_STATS_IMG                 = new OptionKey("PR Statistics");

  /**
   * Plain keys whose names contain spaces, so lookups must keep those spaces.
   */
  public static final OptionKey JLOAD_FILE_SELECTION            = new OptionKey("JLoad File Selection");
  public static final OptionKey JLOAD_FILE_DEFAULT              = new OptionKey("JLoad File Default");
  public static final OptionKey WEBMASTER_FILE_SELECTION        = new OptionKey("WebMaster File Selection");
  public static final OptionKey WEBMASTER_FILE_DEFAULT          = new OptionKey("WebMaster File Default");

  /**
   * Mode keys of the programs' Go menus. A mode that is listed in a workflow carries the code of
   * its iiienv.FunctionConstant, so SierraModes.findModeByOptionKey finds it by that code.
   */
  public static final OptionKey BATCH_CHECKIN_MODE                   = new OptionKey("ShowBatchCheckinMode", true);
  /**
   * Every key from BATCH_CHECKIN_MODE above down to WEB_MASTER_MODE_ADMIN is application-specific
   * with no synonyms. The exception is PRINT_CLAIMS_MODE, which builds nothing and registers
   * nothing.
   */
  public static final OptionKey BATCH_ORDER_CANCEL_MODE              = new OptionKey("ShowBatchOrderCancelMode", true);
  /**
   * Suffixes such as Ser, Acq and Admin make separate names, so BINDERY_MODE_SER is a different
   * key from BINDERY_MODE, and equals between them is false.
   */
  public static final OptionKey BINDERY_MODE_SER                     = new OptionKey("ShowBinderyModeSer", true);
  public static final OptionKey BINDING_MODE_SER                     = new OptionKey("ShowBindingModeSer", true);
  public static final OptionKey CHECKIN_MODE_ILL                     = new OptionKey("ShowCheckinModeILL", true);
  public static final OptionKey CHECKOUT_MODE_ILL                    = new OptionKey("ShowCheckoutModeILL", true);
  public static final OptionKey CHECK_IN_BOUND_MODE_SER              = new OptionKey("ShowCheckInBoundModeSer", true);
  public static final OptionKey CIRC_GLOBALLY_PURGE_FINES_MODE       = new OptionKey("ShowGloballyPurgeFinesMode", true);
  public static final OptionKey CLAIMING_MODE_SER                    = new OptionKey("ShowClaimingModeSer", true);
  public static final OptionKey CLAIM_MODE_ACQ                       = new OptionKey("ShowClaimModeAcq", true);
  public static final OptionKey COVERAGE_ANALYSIS_MODE               = new OptionKey("ShowCoverageAnalysisMode", true);
  public static final OptionKey COVERAGE_EDIT_MODE_ADMIN             = new OptionKey("ShowCoverageEditModeAdmin", true);
  public static final OptionKey COVERAGE_EDIT_MODE_ERM               = new OptionKey("ShowCoverageEditModeErm", true);
  public static final OptionKey COVERAGE_EDIT_MODE_SER               = new OptionKey("ShowCoverageEditModeSer", true);
  public static final OptionKey COVERAGE_LOAD_MODE_ADMIN             = new OptionKey("ShowCoverageLoadModeAdmin", true);
  public static final OptionKey COVERAGE_LOAD_MODE_ERM               = new OptionKey("ShowCoverageLoadModeErm", true);
  public static final OptionKey COVERAGE_LOAD_MODE_SER               = new OptionKey("ShowCoverageLoadModeSer", true);
  public static final OptionKey CREATE_LISTS_MODE_ADMIN              = new OptionKey("ShowCreateListsModeAdmin", true);
  public static final OptionKey DELETE_RECS_MODE_ACQ                 = new OptionKey("ShowDeleteRecsModeAcq", true);
  public static final OptionKey DELETE_RECS_MODE_ADMIN               = new OptionKey("ShowDeleteRecsModeAdmin", true);
  public static final OptionKey DELETE_RECS_MODE_CAT                 = new OptionKey("ShowDeleteRecsModeCat", true);
  public static final OptionKey DELETE_RECS_MODE_CIRC                = new OptionKey("ShowDeleteRecsModeCirc", true);
  public static final OptionKey DELETE_RECS_MODE_ERM                 = new OptionKey("ShowDeleteRecsModeErm", true);
  public static final OptionKey DELETE_RECS_MODE_PROG                = new OptionKey("ShowDeleteRecsModeProg", true);
  public static final OptionKey DELETE_RECS_MODE_SER                 = new OptionKey("ShowDeleteRecsModeSer", true);
  public static final OptionKey DELITEM_MODE_CAT                     = new OptionKey("ShowDelItemModeCat", true);
  public static final OptionKey DISTLEARN_CHECKOUT_MODE              = new OptionKey("ShowDistanceLearningCheckoutMode", true);
  public static final OptionKey DISTLEARN_HOLDSHELF_MODE             = new OptionKey("ShowDistanceLearningHoldshelfMode", true);
  public static final OptionKey DISTLEARN_RECEIVE_MODE               = new OptionKey("ShowDistanceLearningReceiveMode", true);
  public static final OptionKey DISTLEARN_RETURN_MODE                = new OptionKey("ShowDistanceLearningReturnMode", true);
  public static final OptionKey DISTLEARN_STATISTICS_MODE            = new OptionKey("ShowDistanceLearningStatisticsMode", true);
  public static final OptionKey DUBLINBATCH_MODE                     = new OptionKey("ShowDublinBatchMode", true);
  public static final OptionKey DUBLINBATCH_MODE_CAT                 = new OptionKey("ShowDublinBatchModeCat", true);
  public static final OptionKey ECHECKIN_MODE_SER                    = new OptionKey("ShowECheckinModeSer", true);
  public static final OptionKey FUNDS_MODE_ACQ                       = new OptionKey("ShowFundsModeAcq", true);
  public static final OptionKey GLOBAL_UPDATE_MODE_CAT               = new OptionKey("ShowGlobalUpdateModeCat", true);
  public static final OptionKey GLOBAL_UPDATE_MODE_ERM               = new OptionKey("ShowGlobalUpdateModeERM", true);
  public static final OptionKey HOLDQUEUE_MODE_CIRC                  = new OptionKey("ShowHoldQueueModeCirc", true);
  public static final OptionKey HOLD_THRESHOLDS_MODE                 = new OptionKey("HoldThresholdMode", true);
  public static final OptionKey ILS_MODE_ACQ                         = new OptionKey("ShowILSModeAcq", true);
  public static final OptionKey ILS_MODE_CAT                         = new OptionKey("ShowILSModeCat", true);
  public static final OptionKey ILS_MODE_ERM                         = new OptionKey("ShowILSModeErm", true);
  public static final OptionKey ILS_MODE_SER_CHK                     = new OptionKey("ShowILSModeSerChk", true);
  public static final OptionKey ILS_MODE_SER_ROUT                    = new OptionKey("ShowILSModeSerRout", true);
  public static final OptionKey LEGAL_DEPOSIT_MODE                   = new OptionKey("ShowLegalDepositMode", true);
  public static final OptionKey LEGAL_DEPOSIT_MODE_CAT               = new OptionKey("ShowLegalDepositModeCat", true);
  public static final OptionKey LOAD_TABLE_ADMIN_MODE                = new OptionKey("LoadTableAdminMode", true);
  public static final OptionKey MEDIA_MODE                           = new OptionKey("ShowMediaMode", true);
  public static final OptionKey MISSING_ITEMS_MODE                   = new OptionKey("MissingItemsMode", true);
  public static final OptionKey NONRETURN_BORROWING_STAT_MODE        = new OptionKey("NRStatisticsBorrowingMode", true);
  public static final OptionKey NONRETURN_COPYRIGHT_STAT_MODE        = new OptionKey("NRStatisticsCopyrightMode", true);
  public static final OptionKey NONRETURN_REQUEST_STAT_MODE          = new OptionKey("NRStatisticsRequestMode", true);
  public static final OptionKey OFFLINE_FILE_PROCESSING_MODE         = new OptionKey("OfflineFileProcessingMode", true);
  /**
   * The same key as SEND_CLAIMS_MODE ("ShowPrintClaimsMode"), under the name the Print Claims mode uses.
   */
  public static final OptionKey PRINT_CLAIMS_MODE                    = SEND_CLAIMS_MODE;
  /**
   * Program-specific rapid-update keys. None of them lists "ShowSerialRapidUpdates", which stays
   * with RAPIDUP_MODE.
   */
  public static final OptionKey RAPIDUP_MODE_ACQ                     = new OptionKey("ShowRapidupModeAcq", true);
  public static final OptionKey RAPIDUP_MODE_ADMIN                   = new OptionKey("ShowRapidupModeAdmin", true);
  public static final OptionKey RAPIDUP_MODE_CAT                     = new OptionKey("ShowRapidupModeCat", true);
  public static final OptionKey RAPIDUP_MODE_CIRC                    = new OptionKey("ShowRapidupModeCirc", true);
  public static final OptionKey RAPIDUP_MODE_PROG                    = new OptionKey("ShowRapidupModeProg", true);
  public static final OptionKey RAPIDUP_MODE_SER                     = new OptionKey("ShowRapidupModeSer", true);
  public static final OptionKey RECEIVE_MODE_ACQ                     = new OptionKey("ShowReceiveModeAcq", true);
  public static final OptionKey RWRECS_MODE_ACQ                      = new OptionKey("ShowRWRecsModeAcq", true);
  public static final OptionKey RWRECS_MODE_ADMIN                    = new OptionKey("ShowRWRecsModeAdmin", true);
  public static final OptionKey RWRECS_MODE_CAT                      = new OptionKey("ShowRWRecsModeCat", true);
  public static final OptionKey RWRECS_MODE_CIRC                     = new OptionKey("ShowRWRecsModeCirc", true);
  public static final OptionKey SCHEDULER_MODE_ADMIN                 = new OptionKey("ShowSchedulerModeAdmin", true);
  public static final OptionKey SCHEDULER_MODE_SCHED                 = new OptionKey("ShowSchedulerModeSched", true);
  public static final OptionKey SCHED_HISTORY_MODE_ADMIN             = new OptionKey("ShowSchedHistoryModeAdmin", true);
  public static final OptionKey SCHED_HISTORY_MODE_SCHED             = new OptionKey("ShowSchedHistoryModeSched", true);
  public static final OptionKey SCOPE_AUTHORITY_RECORDS_MODE         = new OptionKey("ScopeAuthorityRecordsMode", true);
  public static final OptionKey SCOPING_MENU_ADMIN_MODE              = new OptionKey("ScopingMenuAdminMode", true);
  public static final OptionKey SCOPING_RULE_ADMIN_MODE              = new OptionKey("ScopingRuleAdminMode", true);
  public static final OptionKey SEND_BIND_FILES_MODE_SER             = new OptionKey("ShowSendBindFilesModeSer", true);
  /**
   * These register "ShowPrintClaimsModeAcq" and "ShowPrintClaimsModeSer", distinct from the
   * "ShowPrintClaimsMode" that SEND_CLAIMS_MODE and PRINT_CLAIMS_MODE share.
   */
  public static final OptionKey SEND_CLAIMS_MODE_ACQ                 = new OptionKey("ShowPrintClaimsModeAcq", true);
  public static final OptionKey SEND_CLAIMS_MODE_SER                 = new OptionKey("ShowPrintClaimsModeSer", true);
  public static final OptionKey SHIPSHELF_MANAGE_MODE                = new OptionKey("ShowShipshelfManageMode", true);
  public static final OptionKey SLS_COLLECTION_MODE                  = new OptionKey("ShowSLSCollectionMode", true);
  /**
   * These keys are separate from STATISTICS_MODE and its synonyms, and none of them answers to
   * "StatisticsMode".
   */
  public static final OptionKey STATISTICS_MODE_ACQ                  = new OptionKey("ShowStatisticsModeAcq", true);
  public static final OptionKey STATISTICS_MODE_ADMIN                = new OptionKey("ShowStatisticsModeAdmin", true);
  public static final OptionKey STATISTICS_MODE_CAT                  = new OptionKey("ShowStatisticsModeCat", true);
  public static final OptionKey STATISTICS_MODE_CIRC                 = new OptionKey("ShowStatisticsModeCirc", true);
  public static final OptionKey STATISTICS_MODE_DCB                  = new OptionKey("ShowStatisticsModeDCB", true);
  public static final OptionKey STATISTICS_MODE_ILL                  = new OptionKey("ShowStatisticsModeILL", true);
  public static final OptionKey STATISTICS_MODE_PROG                 = new OptionKey("ShowStatisticsModeProg", true);
  public static final OptionKey STATISTICS_MODE_SER                  = new OptionKey("ShowStatisticsModeSer", true);
  public static final OptionKey TASK_BUILDER_MODE_ACQ                = new OptionKey("ShowTaskBuilderModeAcq", true);
  public static final OptionKey TASK_BUILDER_MODE_ADMIN              = new OptionKey("ShowTaskBuilderModeAdmin", true);
  public static final OptionKey TASK_BUILDER_MODE_CAT                = new OptionKey("ShowTaskBuilderModeCat", true);
  public static final OptionKey TASK_BUILDER_MODE_CIRC               = new OptionKey("ShowTaskBuilderModeCirc", true);
  public static final OptionKey TASK_BUILDER_MODE_SCHED              = new OptionKey("ShowTaskBuilderModeSched", true);
  public static final OptionKey TASK_BUILDER_MODE_SER                = new OptionKey("ShowTaskBuilderModeSer", true);
  public static final OptionKey TOO_LONG_REPORTS_MODE                = new OptionKey("TooLongReportsMode", true);
  public static final OptionKey UNFILLED_PAGES_MODE                  = new OptionKey("UnfilledPagesMode", true);
  public static final OptionKey UNWANTED_MODE                        = new OptionKey("UnwantedMode", true);
  public static final OptionKey URLCHECK_MODE_CAT                    = new OptionKey("ShowURLCheckModeCat", true);
  public static final OptionKey USECOUNT_COPY_USE_MODE               = new OptionKey("ShowUseCountCopyUseMode", true);
  public static final OptionKey USECOUNT_INTL_USE_MODE               = new OptionKey("ShowUseCountIntlUseMode", true);
  public static final OptionKey USECOUNT_IUSE3_MODE                  = new OptionKey("ShowUseCountIUse3Mode", true);
  public static final OptionKey USECOUNT_PIUSE_MODE                  = new OptionKey("ShowUseCountPIUSEMode", true);
  public static final OptionKey USECOUNT_PORTABLE_READER_MODE        = new OptionKey("ShowUseCountPortableReaderMode", true);
  public static final OptionKey VENDORS_MODE_ACQ                     = new OptionKey("ShowVendorsModeAcq", true);
  public static final OptionKey VISITING_PATRON_CHECKOUT_MODE        = new OptionKey("ShowVisitingPatronsMode", true);
  public static final OptionKey WEB_MASTER_MODE_ADMIN                = new OptionKey("WebMasterModeAdmin", true);

  /**
   * Further user and login options.
   */
  public static final OptionKey ALLOW_HOLD_ONE_ITEM_VOLUME           = new OptionKey("AllowHoldOneItemVolume");
  /**
   * From ALLOW_HOLD_ONE_ITEM_VOLUME above down to TOOLBAR_ICON_DISPLAY, the run mixes option,
   * image and sound keys. None is application-specific, and each registers in textual order like
   * the constants above it.
   */
  public static final OptionKey ALLOW_VOLUME_HOLD_NO_ITEMS           = new OptionKey("AllowVolumeHoldNoItems");
  public static final OptionKey ATTACH_VOLUME                        = new OptionKey("AttachVolume");
  public static final OptionKey AUTHORITY_PREF_RETRIEVAL_VIEW        = new OptionKey("AuthorityPrefRetrievalView");
  public static final OptionKey BIB_PREF_RETRIEVAL_VIEW              = new OptionKey("BibPrefRetrievalView");
  public static final OptionKey BIB_PREF_SUMMARY_VIEW                = new OptionKey("BibPrefSummaryView");
  public static final OptionKey BIB_SHOW_ALL_IF_NO_CHILDREN          = new OptionKey("BibShowAllIfNoChildren");
  public static final OptionKey BIB_VIEW_FIXFLDS                     = new OptionKey("BibViewFixflds");
  public static final OptionKey BIB_VIEW_VARFLDS                     = new OptionKey("BibViewVarflds");
  /**
   * The default here is the string "true", not a Boolean; the caller reads it through
   * getDefaultValue.
   */
  public static final OptionKey BOOL_DEFAULT_VIEW_TO_CLASSIC         = new OptionKey("BoolDefaultViewToClassic", "true");
  public static final OptionKey BRIEF_DISPLAY_USE_LARGE_FONTS        = new OptionKey("BriefDisplayUseLargeFonts");
  public static final OptionKey BROWSE_COMPACT_VIEW                  = new OptionKey("BrowseCompactView");
  public static final OptionKey CAT_DUBLINBATCH_IMG                  = new OptionKey("Cat Dublin Batch");
  public static final OptionKey CAT_LEGAL_DEPOSIT_IMG                = new OptionKey("Cat Legal Deposit");
  public static final OptionKey COLLECTION_PREF_RETRIEVAL_VIEW       = new OptionKey("CollectionPrefRetrievalView");
  public static final OptionKey COMMUNITY_PREF_RETRIEVAL_VIEW        = new OptionKey("CommunityPrefRetrievalView");
  public static final OptionKey COURSE_PREF_RETRIEVAL_VIEW           = new OptionKey("CoursePrefRetrievalView");
  public static final OptionKey CUSTOM_BIB_VIEW                      = new OptionKey("CustomBibView");
  public static final OptionKey DCB_TOO_LONG_REPORTS_IMG             = new OptionKey("DCB Too Long Reports");
  public static final OptionKey DEFAULT_BUTTON_FOLLOWS_FOCUS         = new OptionKey("DefaultButtonFollowsFocus");
  public static final OptionKey DIGITEM_PREF_RETRIEVAL_VIEW          = new OptionKey("DigitemPrefRetrievalView");
  public static final OptionKey DISPLAY_SUBSCRIPTION_DATES_ON_INVOICE = new OptionKey("DisplaySubscriptionDatesOnInvoice");
  public static final OptionKey DUESLIP_DEFAULT_DELIVERY_METHODS     = new OptionKey("DueslipDefaultDeliveryMethods");
  public static final OptionKey DUESLIP_DELIVERY_METHODS             = new OptionKey("DueslipDeliveryMethods");
  public static final OptionKey DUESLIP_PRINTING_OPTIONS             = new OptionKey("DueslipPrintingOptions");
  public static final OptionKey DUE_SLIP_USE_PT                      = new OptionKey("DueslipUsePT");
  /**
   * The two editable-text colour keys carry comma-separated defaults. They are stored and returned
   * as plain strings.
   */
  public static final OptionKey EDITOR_EDITABLE_BGCOLOR              = new OptionKey("EditorEditableBGColor", "255,255,255");
  public static final OptionKey EDITOR_EDITABLE_COLOR                = new OptionKey("EditorEditableColor", "0,0,0");
  public static final OptionKey ERM_COST_PER_USE_USE_PT              = new OptionKey("ErmCostPerUseUsePT");
  public static final OptionKey ERM_PREF_RETRIEVAL_VIEW              = new OptionKey("ErmPrefRetrievalView");
  public static final OptionKey ERM_PREF_SUMMARY_VIEW                = new OptionKey("ErmPrefSummaryView");
  public static final OptionKey ERM_SHOW_ALL_IF_NO_CHILDREN          = new OptionKey("ErmShowAllIfNoChildren");
  public static final OptionKey EXPIRY_ALERT_DAYS                    = new OptionKey("ExpiryAlertDays");
  public static final OptionKey EXPIRY_ALERT_POPUP                   = new OptionKey("ExpiryAlertPopup");
  public static final OptionKey KEY_SUBSCRIPTION_DATES               = new OptionKey("KeySubscriptionDates");
  public static final OptionKey MEMBER_PREF_RETRIEVAL_VIEW           = new OptionKey("MemberPrefRetrievalView");
  /**
   * Plain keys whose names begin with "Milpro"; each name occurs once in this class.
   */
  public static final OptionKey MILPRO_ACQ_MODES                     = new OptionKey("MilproAcqModes");
  public static final OptionKey MILPRO_ADMIN_MODES                   = new OptionKey("MilproAdminModes");
  public static final OptionKey MILPRO_CAT_MODES                     = new OptionKey("MilproCatModes");
  public static final OptionKey MILPRO_CIRC_MODES                    = new OptionKey("MilproCircModes");
  public static final OptionKey MILPRO_ERM_MODES                     = new OptionKey("MilproErmModes");
  public static final OptionKey MILPRO_ILL_MODES                     = new OptionKey("MilproIllModes");
  public static final OptionKey MILPRO_MEDIA_MODES                   = new OptionKey("MilproMediaModes");
  public static final OptionKey MILPRO_NR_MODES                      = new OptionKey("MilproNRModes");
  public static final OptionKey MILPRO_PROG_MODES                    = new OptionKey("MilproProgModes");
  public static final OptionKey MILPRO_SCHED_MODES                   = new OptionKey("MilproSchedModes");
  public static final OptionKey MILPRO_SCO_MODES                     = new OptionKey("MilproScoModes");
  public static final OptionKey MILPRO_SELFCHK_MODES                 = new OptionKey("MilproSelfChkModes");
  public static final OptionKey MILPRO_SER_MODES                     = new OptionKey("MilproSerModes");
  public static final OptionKey MILPRO_SHOW_MODE_TREE                = new OptionKey("MilproShowModeTree");
  public static final OptionKey MILPRO_SYM_MODES                     = new OptionKey("MilproSymModes");
  public static final OptionKey MILPRO_USED_APPS                     = new OptionKey("MilproUsedApps");
  public static final OptionKey MULTI_ITEMS_NO_PRINT                 = new OptionKey("MultiItemsNoPrint");
  /**
   * NR_ option keys. NR_UPONELEVEL_IMG among them is an image key under "NR Up One Level".
   */
  public static final OptionKey NR_AUTOREFRESH_PAGE                  = new OptionKey("NRAutoRefreshPage");
  public static final OptionKey NR_DELIVERY_METHOD                   = new OptionKey("NRDeliveryMethod");
  public static final OptionKey NR_DELIVERY_METHOD_TEXT              = new OptionKey("NRDeliveryMethodText");
  public static final OptionKey NR_FISCAL_YEAR_DAY                   = new OptionKey("NRFiscalYearDay");
  public static final OptionKey NR_FISCAL_YEAR_MONTH                 = new OptionKey("NRFiscalYearMonth");
  public static final OptionKey NR_ITEM_INST                         = new OptionKey("NRItemInst");
  public static final OptionKey NR_NOTIFY_PATRON                     = new OptionKey("NRNotifyPatron");
  public static final OptionKey NR_PATRON_INST                       = new OptionKey("NRPatronInst");
  public static final OptionKey NR_UPONELEVEL_IMG                    = new OptionKey("NR Up One Level");
  public static final OptionKey PROGRAM_PREF_RETRIEVAL_VIEW          = new OptionKey("ProgramPrefRetrievalView");
  public static final OptionKey PROGRAM_SHOW_ALL_IF_NO_CHILDREN      = new OptionKey("ProgramShowAllIfNoChildren");
  /**
   * PROGRAM_TEMPLATES and SECTION_TEMPLATES follow the letter-plus-"Templates" pattern of
   * BIB_TEMPLATES, as "gTemplates" and "sTemplates". A getPreferredTemplatesKey call that produces
   * either name replaces that entry too.
   */
  public static final OptionKey PROGRAM_TEMPLATES                    = new OptionKey("gTemplates");
  public static final OptionKey PR_ATTENDANCE_TRACK                  = new OptionKey("PRAttendanceTrack");
  public static final OptionKey PT_ERM_COST_PER_USE_USE_PROMPT       = new OptionKey("PT_ErmCostPerUsePrompt");
  public static final OptionKey PT_ERM_COST_PER_USE_USE_TEMPLATES    = new OptionKey("PT_ErmCostPerUseTemplates");
  public static final OptionKey PULLPRINT_SORT_OPTION                = new OptionKey("PullPrintSortOption");
  public static final OptionKey RFID_SENSITIZATION_STATUS_COLOR      = new OptionKey("RfidSensitizationStatus");
  public static final OptionKey SAM_SIERRA_DESKTOP                   = new OptionKey("SamSierraDesktop");
  public static final OptionKey SAM_SIERRA_WEB                       = new OptionKey("SamSierraWeb");
  public static final OptionKey SEARCH_USE_OPAC_ARTICLES             = new OptionKey("SearchUseOpacArticles");
  public static final OptionKey SECTION_TEMPLATES                    = new OptionKey("sTemplates");
  public static final OptionKey SELFCHECK_PATRON_CLOSE_SND           = new OptionKey("Self Check Patron Close");
  public static final OptionKey SHOW_DCB_TAB                         = new OptionKey("ShowDcbTab");
  public static final OptionKey SKIN                                 = new OptionKey("Skin");
  public static final OptionKey TOOLBAR_ICON_DISPLAY                 = new OptionKey("ToolbarIconDisplay");

// Keys and alt-keys for program function related shortcut keys
  public static final OptionKey F1_KEY                  = new OptionKey("F1_KEY", true);
  /**
   * Starting with F1_KEY above, the function-key keys come twelve each for plain, ALT, CTRL and
   * SHIFT, 48 in all. Each is application-specific, and each name matches its constant name, so
   * the string "F2_KEY" resolves to F2_KEY.
   */
  public static final OptionKey F2_KEY                  = new OptionKey("F2_KEY", true);
  public static final OptionKey F3_KEY                  = new OptionKey("F3_KEY", true);
  public static final OptionKey F4_KEY                  = new OptionKey("F4_KEY", true);
  public static final OptionKey F5_KEY                  = new OptionKey("F5_KEY", true);
  public static final OptionKey F6_KEY                  = new OptionKey("F6_KEY", true);
  public static final OptionKey F7_KEY                  = new OptionKey("F7_KEY", true);
  public static final OptionKey F8_KEY                  = new OptionKey("F8_KEY", true);
  public static final OptionKey F9_KEY                  = new OptionKey("F9_KEY", true);
  public static final OptionKey F10_KEY                 = new OptionKey("F10_KEY", true);
  public static final OptionKey F11_KEY                 = new OptionKey("F11_KEY", true);
  public static final OptionKey F12_KEY                 = new OptionKey("F12_KEY", true);
  /**
   * The modifier is part of the name, so "ALT_F1_KEY" and "F1_KEY" are separate entries and
   * unequal keys.
   */
  public static final OptionKey ALT_F1_KEY              = new OptionKey("ALT_F1_KEY", true);
  public static final OptionKey ALT_F2_KEY              = new OptionKey("ALT_F2_KEY", true);
  public static final OptionKey ALT_F3_KEY              = new OptionKey("ALT_F3_KEY", true);
  public static final OptionKey ALT_F4_KEY              = new OptionKey("ALT_F4_KEY", true);
  public static final OptionKey ALT_F5_KEY              = new OptionKey("ALT_F5_KEY", true);
  public static final OptionKey ALT_F6_KEY              = new OptionKey("ALT_F6_KEY", true);
  public static final OptionKey ALT_F7_KEY              = new OptionKey("ALT_F7_KEY", true);
  public static final OptionKey ALT_F8_KEY              = new OptionKey("ALT_F8_KEY", true);
  public static final OptionKey ALT_F9_KEY              = new OptionKey("ALT_F9_KEY", true);
  public static final OptionKey ALT_F10_KEY             = new OptionKey("ALT_F10_KEY", true);
  public static final OptionKey ALT_F11_KEY             = new OptionKey("ALT_F11_KEY", true);
  public static final OptionKey ALT_F12_KEY             = new OptionKey("ALT_F12_KEY", true);
  /**
   * CTRL_ keys are distinct from the ALT_ and SHIFT_ keys for the same function key, since each
   * modifier gives its own exact name.
   */
  public static final OptionKey CTRL_F1_KEY             = new OptionKey("CTRL_F1_KEY", true);
  public static final OptionKey CTRL_F2_KEY             = new OptionKey("CTRL_F2_KEY", true);
  public static final OptionKey CTRL_F3_KEY             = new OptionKey("CTRL_F3_KEY", true);
  public static final OptionKey CTRL_F4_KEY             = new OptionKey("CTRL_F4_KEY", true);
  public static final OptionKey CTRL_F5_KEY             = new OptionKey("CTRL_F5_KEY", true);
  public static final OptionKey CTRL_F6_KEY             = new OptionKey("CTRL_F6_KEY", true);
  public static final OptionKey CTRL_F7_KEY             = new OptionKey("CTRL_F7_KEY", true);
  public static final OptionKey CTRL_F8_KEY             = new OptionKey("CTRL_F8_KEY", true);
  public static final OptionKey CTRL_F9_KEY             = new OptionKey("CTRL_F9_KEY", true);
  public static final OptionKey CTRL_F10_KEY            = new OptionKey("CTRL_F10_KEY", true);
  public static final OptionKey CTRL_F11_KEY            = new OptionKey("CTRL_F11_KEY", true);
  public static final OptionKey CTRL_F12_KEY            = new OptionKey("CTRL_F12_KEY", true);
  /**
   * The last constants in the class; their registration completes the map's initial contents
   * before any code outside can use it.
   */
  public static final OptionKey SHIFT_F1_KEY            = new OptionKey("SHIFT_F1_KEY", true);
  public static final OptionKey SHIFT_F2_KEY            = new OptionKey("SHIFT_F2_KEY", true);
  public static final OptionKey SHIFT_F3_KEY            = new OptionKey("SHIFT_F3_KEY", true);
  public static final OptionKey SHIFT_F4_KEY            = new OptionKey("SHIFT_F4_KEY", true);
  public static final OptionKey SHIFT_F5_KEY            = new OptionKey("SHIFT_F5_KEY", true);
  public static final OptionKey SHIFT_F6_KEY            = new OptionKey("SHIFT_F6_KEY", true);
  public static final OptionKey SHIFT_F7_KEY            = new OptionKey("SHIFT_F7_KEY", true);
  public static final OptionKey SHIFT_F8_KEY            = new OptionKey("SHIFT_F8_KEY", true);
  public static final OptionKey SHIFT_F9_KEY            = new OptionKey("SHIFT_F9_KEY", true);
  public static final OptionKey SHIFT_F10_KEY           = new OptionKey("SHIFT_F10_KEY", true);
  public static final OptionKey SHIFT_F11_KEY           = new OptionKey("SHIFT_F11_KEY", true);
  public static final OptionKey SHIFT_F12_KEY           = new OptionKey("SHIFT_F12_KEY", true);

}
