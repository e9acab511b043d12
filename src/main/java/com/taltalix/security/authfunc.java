/*
 * Represents authorization functions, each pairing a numeric function ID with a password level and
 * a display name. The static getFunction methods ask one shared, replaceable FunctionFactory for
 * the level and raw name, and getName translates that raw name on first use. The record-type
 * builders take a base offset per RecordType from the factory and add fixed per-action offsets.
 * They return the set of functions that viewing, creating, editing or deleting that record type
 * calls for. Each factory loads a server-sent "getauthfuncmap" table when it is constructed; its
 * entries override the default levels and names. An ApplicationContext must be registered before
 * the first factory is built or any name is shown, because both paths call
 * ApplicationContext.Registry.lookup().
 */
package com.taltalix.security;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;
import com.taltalix.resources.StringsResource;
import com.taltalix.util.iiitok;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Equality and hashing use only the function ID, so instances with different levels or names count
 * as the same function, and the sets built below hold each ID at most once.
 */
public final class authfunc {
    /**
     * Shared by every static method and read and written only through the synchronized getFactory
     * and setFactory. It stays null until the first lookup or an explicit setFactory call.
     */
    private static FunctionFactory FUNCTION_FACTORY;
    /**
     * Upper bound for function levels: DefaultFactory sizes its name table as MAX_LEVEL + 1 = 801
     * slots (indexes 0 to 800), and createFunctionModel fills entries 1 to 799.
     */
    public static final int MAX_LEVEL = 800;
    /**
     * Per-action offsets added to a record type's base ID. With the BIB base of 100, view is 100 +
     * 1 = 101 (VIEW_BIB), create 102, edit 104 and delete 105 (DELETE_CAT_BIB). No builder here
     * uses offset 3.
     */
    public static final int VIEW_RECORD_OFFSET = 1;
    public static final int CREATE_RECORD_OFFSET = 2;
    public static final int EDIT_RECORD_OFFSET = 4;
    public static final int DELETE_RECORD_OFFSET = 5;
    /**
     * Function ID as passed to getFunction; it is the only value used by equals and hashCode.
     */
    private int m_nID;
    /**
     * Password level, taken either from the factory or from the caller of getFunction(int, int).
     */
    private int m_nLevel;
    /**
     * Untranslated name from the caller, the factory or the "<Unassigned>" fallback; setName
     * replaces it.
     */
    private String m_sRawName;
    /**
     * Cached translation of m_sRawName; null until getName runs and reset to null whenever setName
     * changes the raw name.
     */
    private String m_sName;
    
    /**
     * Fixed function IDs for getFunction follow. DefaultFactory's ID offset is 0, so each value is
     * also the index of its default text in DefaultFactory.names.
     */
    public static final int RAPID_UPDATE = 8;
    
    /**
     * Besides naming a function, this value 9 serves as an offset in the uncatalogued BIB branch
     * of buildDeleteRecordAuthorizationsList: 100 + 9 = 109, which is EDIT_UNCAT_BIB.
     */
    public static final int GLOBALLY_UPDATE_HEADINGS = 9;
    public static final int TRANSFER_ATTACHED_RECORDS = 10;
    public static final int DELETE_ITEM_RECORDS = 11;
    public static final int REPORT_HEADING_CHANGES = 12;
    public static final int READ_PATRON_SUGGESTIONS = 16;
    
    public static final int CREATE_LISTS = 18;
    public static final int STATISTICS = 19;
    public static final int READ_WRITE_MARC_RECORDS = 24;
    
    public static final int DELETE_ALL_RECORDS = 25;
    public static final int FREE_RECORDS_IN_USE = 29;
    public static final int PASSWORDS_AND_AUTHORIZATIONS = 30;
    /**
     * SYSTEM_CODES and SET_SYSTEM_CODES share the value 32, so they denote one function and
     * compare equal under equals.
     */
    public static final int SYSTEM_CODES = 32;
    public static final int SET_SYSTEM_CODES = 32;
    
    /**
     * Like the pair above, these two constants share 35 and refer to one function.
     */
    public static final int SET_SYSTEM_OPTIONS = 35;
    public static final int SET_OPTIONS_PASSWD_LVL = 35;
    public static final int MAINTAIN_PATRON_RECORDS = 41;
    public static final int CIRC_FINANCIAL_FUNCTIONS = 44;
    public static final int HOLDS_TITLE_PERMISSION = 45;
    public static final int CLAIM_ITEM_RETURNED = 46;
    
    public static final int COURSE_RESERVES = 48;
    public static final int UPDATE_AN_ITEM_RECORD = 50;
    public static final int PROCESS_PC_TRANSACTIONS = 51;
    public static final int MARK_ITEM_LOST = 53;
    public static final int DELETE_ITEM_USING_BARCODE = 54;
    
    public static final int VIEW_FINES_PAID = 56;
    public static final int GLOBALLY_PURGE_FINES = 57;
    
    public static final int INTERLOAN = 64;
    public static final int INTERLOAN_SERVICES = 65;
    
    public static final int ADD_ORDERS_SELECTION_RECORD = 70;
    public static final int EDIT_USETAX_TABLE = 71;
    public static final int SEND_ELECTRONIC_ORDER = 72;
    public static final int CREATE_ORDER_IN_ACQ = 73;
    public static final int CLAIM_CANCEL_SERIALS = 74;
    public static final int PRINT_PURCHASE_ORDER = 75;
    public static final int RECEIVE_ORDERED_ITEM = 76;
    public static final int CHECKIN_SERIALS = 77;
    public static final int PROCESS_INVOICE = 78;
    public static final int CANCEL_ON_VENDOR_NOTIFY = 79;
    public static final int UPDATE_RECORD_IN_ACQ = 80;
    public static final int PRINT_WORKSHEETS = 81;
    public static final int MAINTAIN_VENDORS = 82;
    public static final int MAINTAIN_ROUTING_LISTS = 83;
    public static final int PROCESS_ELECTRONIC_INVOICE = 84;
    public static final int MAINTAIN_FUNDS = 85;
    public static final int VIEW_FUND_REPORTS = 86;
    
    public static final int CLAIM_OVERDUE_ISSUES = 88;
    public static final int BIND_SERIALS = 89;
    
    public static final int EDIT_PATRON_IN_CHECKOUT = 91;
    public static final int OVERRIDE_HOLD_BLOCK = 92;
    public static final int WAIVE_FINES = 93;
    public static final int VIEW_PATRON_IN_CHECKOUT = 94;
    
    /**
     * The record-type groups follow the pattern base + action offset: authority 111-115, item
     * 121-125, order 131-135, checkin 141-145, patron 161-165, course 171-175, resource 211-215,
     * license 221-225, contact 231-235, vendor 411-415, program 751-755, section 761-765, volume
     * 781-785.
     */
    public static final int VIEW_BIB = 101;
    public static final int CREATE_BIB = 102;
    
    public static final int EDIT_BIB = 104;
    public static final int DELETE_CAT_BIB = 105;
    /**
     * 106 is 100 + 6, the second function that buildDeleteRecordAuthorizationsList adds for an
     * uncatalogued BIB.
     */
    public static final int DELETE_UNCAT_BIB = 106;
    public static final int DELETE_BIB_AND_LINKS = 108;
    /**
     * 109 is 100 + 9, the first function that the uncatalogued BIB delete branch adds, and the
     * only one buildEditUncatRecordAuthorizationsList returns.
     */
    public static final int EDIT_UNCAT_BIB = 109;
    
    public static final int VIEW_AUTHORITY = 111;
    public static final int CREATE_AUTHORITY = 112;
    public static final int EDIT_AUTHORITY = 114;
    public static final int DELETE_AUTHORITY = 115;
    public static final int RETURN_UNWANTED = 116;
    public static final int IR_DEL_VITEM_CANCL_NO_RE_REQ = 117;
    
    public static final int VIEW_ITEM = 121;
    public static final int CREATE_ITEM = 122;
    public static final int EDIT_ITEM = 124;
    public static final int DELETE_ITEM = 125;
    public static final int LINK_ADDITIONAL_BIB = 126;
    public static final int RECEIVE_ADD_ITEM = 127;
    public static final int MILLENNIUM_MATERIALS_BOOKING = 130;
    
    public static final int VIEW_ORDER = 131;
    public static final int CREATE_ORDER = 132;
    public static final int EDIT_ORDER = 134;
    public static final int DELETE_ORDER = 135;
    
    public static final int VIEW_CHECKIN = 141;
    public static final int CREATE_CHECKIN = 142;
    public static final int EDIT_CHECKIN = 144;
    public static final int DELETE_CHECKIN = 145;
    
    public static final int CLAIM_CANCEL_ORDERS = 148;
    public static final int SEND_CLAIMS = 149;
    
    public static final int VIEW_SUMMARY_LIST = 151;
    public static final int MOVE_ATTACHED_RECORDS = 152;
    
    public static final int VIEW_PATRON = 161;
    public static final int CREATE_PATRON = 162;
    public static final int EDIT_PATRON = 164;
    public static final int DELETE_PATRON = 165;
    
    public static final int VIEW_CHECKED_OUT_ITEMS = 167;
    public static final int UPDATE_SELFCHECKOUT_OPTIONS = 170;
    
    public static final int VIEW_COURSE = 171;
    public static final int CREATE_COURSE = 172;
    public static final int EDIT_COURSE = 174;
    public static final int DELETE_COURSE = 175;
    
    public static final int SAVE_SETTINGS = 176;
    public static final int INVOICE_ADMINISTRATOR = 177;
    public static final int POST_INVOICES = 178;
    public static final int VIEW_USERS_CATALOGING_STATISTICS = 179;
    
    public static final int MAINTAIN_REVIEW_FILES = 181;
    public static final int REPORT_HEADING_CHANGES_EUP = 182;
    public static final int RAPID_UPDATE_RECORDS_EUP = 183;
    public static final int GLOBALLY_UPDATE_HEADINGS_EUP = 184;
    public static final int REVIEW_FILE_LIST_ADMINISTRATOR = 186;
    
    public static final int LOGIN_MANAGER = 187;
    public static final int INITIALS_MANAGER = 188;
    
    public static final int MAINTAIN_SELECTORS_LIST = 189;
    public static final int PROCESS_PATRON_SUGGESTIONS = 190;
    /**
     * buildNewRecordAuthorizationsList adds this ID, along with the type's own create function,
     * when the type is BIB or ORDER.
     */
    public static final int CREATE_BIB_AND_ORDER = 191;
    
    public static final int VIEW_ARTICLES = 192;
    public static final int CREATE_ARTICLES = 193;

    public static final int UPDATE_ARTICLES = 195;
    public static final int DELETE_ARTICLES = 196;
    
    public static final int ADD_ORDERS_FULL_APPROVAL = 197;
    public static final int Z39_SEARCHES = 199;
    public static final int GENREC_URLBLOCK = 201;
    public static final int MGT_FLD_ACCESS = 202;
    
    public static final int VIEW_ERM = 211;
    public static final int CREATE_ERM = 212;
    public static final int EDIT_ERM = 214;
    public static final int DELETE_ERM = 215;
    public static final int LINK_EXTERNAL_FILES = 217;
    public static final int DELETE_ERM_AND_LINKS = 218;
    
    public static final int VIEW_LICENSE = 221;
    public static final int CREATE_LICENSE = 222;
    public static final int EDIT_LICENSE = 224;
    public static final int DELETE_LICENSE = 225;
    
    public static final int ADMINISTER_ELECTRONIC_HOLDINGS = 226;
    public static final int TITLE_OVERLAP = 227;
    public static final int LINK_ADDITIONAL_RESOURCE = 230;
    
    public static final int VIEW_CONTACT_RECORDS = 231;
    public static final int CREATE_CONTACT = 232;
    public static final int EDIT_CONTACT = 234;
    public static final int DELETE_CONTACT = 235;
    
    public static final int TRANSFER_ATTACHED_ACROSS_ACCT_UNIT = 270;
    public static final int CLEAR_LINKMAINT = 271;
    public static final int ADV_SYSADMIN = 272;
    public static final int EXPORT_RECORD = 273;
    
    public static final int VIEW_TEMPLATES = 274;
    public static final int CREATE_TEMPLATES = 275;
    public static final int UPDATE_TEMPLATES = 276;
    public static final int DELETE_TEMPLATES = 277;
    
    public static final int VIEW_PRINT_TEMPLATE_OPTIONS = 282;
    public static final int SET_PREFERENCES_PRINT_TEMPLATES = 283;
    public static final int UPDATE_PRINT_TEMPLATES = 284;
    public static final int DELETE_PRINT_TEMPLATES = 285;
    public static final int SEND_EMAIL = 291;
    public static final int URLCHECK_VIEW = 301;
    public static final int URLCHECK_MODIFY = 302;
    public static final int PURGE_HEADINGS_REPORT = 303;
    public static final int WEBWORKS_QUICK_EDIT = 304;
    public static final int CLEAR_ALL_HEADINGS_REPORTS = 305;
    
    public static final int ADD_CHECKOUTMSG = 310;
    public static final int ADMIN_CIRC_PARAM = 311;
    public static final int EDIT_PAYMENT_TYPES = 312;
    public static final int CLEAR_FINESPAID = 313;
    public static final int REINSTATE_FINES = 314;
    public static final int VIEW_FINESPAID = 315;
    public static final int VIEW_CANCELLED_HOLDS = 316;
    public static final int HOLD_THRESHOLDS_REPORT = 317;
    public static final int EXTEND_DUE_DATE = 330;
    public static final int CHECKIN_NO_HOLDS = 331;
    public static final int SMS_PATRON_OPT_OUT = 337;
    public static final int EDIT_TRANSITBOXES = 338;
    public static final int EDIT_SMS_TEXT = 339;
    public static final int INNREACH_REPORTS = 340;
    public static final int SCHOOLCOLLECTIONS_MODE = 341;
    public static final int SCHOOLCOLLECTIONS_UNITS = 342;
    public static final int PAYMENT_TERMINAL_CONFIGURATION = 349;
    public static final int RFID_WORKSTATION_CONFIGURATION = 350;
    public static final int MILNOTICES_OVERDUE = 351;
    public static final int MILNOTICES_HOURLY_OVERDUE = 352;
    public static final int MILNOTICES_RECALL = 353;
    public static final int MILNOTICES_HOLD_PICKUP = 354;
    public static final int MILNOTICES_HOLD_CANCEL = 355;
    public static final int MILNOTICES_PAGE_SLIPS = 356;
    public static final int MILNOTICES_INN_PAGE_SLIPS = 357;
    public static final int MILNOTICES_PAGE_LISTS = 358;
    public static final int MILNOTICES_MANUAL_FINES = 359;
    public static final int MILNOTICES_FINES = 360;
    public static final int MILNOTICES_BILLS = 361;
    public static final int MILNOTICES_ADJUSTMENTS = 362;
    public static final int MILNOTICES_ALL_LOCATIONS = 363;
    public static final int OVERDUES_REPORT = 364;
    public static final int ASRS_MAINTENANCE = 365;
    public static final int MILNOTICES_AUTO_NOTICES = 366;
    public static final int MOBILE_COLLECTION_MANAGEMENT = 367;
    public static final int COLLECTION_AGENCY_MANAGEMENT = 368;
    public static final int DOUBLECHECK = 369;
    public static final int CHANGE_HOLD_PRIORITY = 370;
    public static final int SHIPSHELF_RECEIVE = 371;
    public static final int SHIPSHELF_MAINTENANCE = 372;
    public static final int VIEW_CIRC_PARAMETERS = 373;
    public static final int EDIT_DAYS_CLOSED = 374;
    public static final int EDIT_HOURS_OPEN = 375;
    public static final int EDIT_LOANRULES = 376;
    public static final int EDIT_LOANRULE_DET = 377;
    public static final int EDIT_LIB_PRIORITY = 378;
    public static final int EDIT_PBLOCKS = 379;
    public static final int EDIT_CIRC_TEXT = 380;
    public static final int EDIT_RESHELVETIME = 381;
    public static final int EDIT_PREDEF_CHARGES = 382;
    public static final int EDIT_PREDEF_ROUTES = 383;
    public static final int EDIT_HOLDSHELFMAP = 384;
    public static final int EDIT_DEPOSITCOLMAP = 386;
    public static final int EDIT_AUTOSELFCHECK = 387;
    public static final int EDIT_HOLD_THRESHOLDS = 388;
    public static final int VIEW_TELEFORMS_HISTORY = 389;
    public static final int EDIT_BOOKINGSPREP = 390;
    public static final int MODIFYBOOKINGS = 391;
    public static final int BOOKINGSMAINTENANCE = 392;
    public static final int BOOKINGSEVENTS = 393;
    public static final int MILNOTICES_BIB_PAGE_LIST = 394;
    public static final int MILNOTICES_PRCHARGES = 395;
    public static final int MILNOTICES_PRORGCHARGES = 396;
    public static final int MILNOTICES_PRCHECKOUTS = 397;
    public static final int MILNOTICES_PRENOTICES = 398;
    public static final int MILNOTICES_FAILED_TNS_OVERDUE = 399;
    public static final int MILNOTICES_FAILED_TNS_HOLD_PICKUP = 400;
    public static final int TRANS_PAGE = 401;
    public static final int FISCAL_CLOSE = 405;
    public static final int OUTPUT_VOUCHERS = 407;
    public static final int PRINT_VOUCHERS = 408;
    public static final int VIEW_VENDOR_RECORDS = 411;
    public static final int CREATE_VENDOR_RECORDS = 412;
    public static final int UPDATE_VENDOR_RECORDS = 414;
    public static final int DELETE_VENDOR_RECORDS = 415;
    public static final int DELETE_CANCELLED_ORDERS = 417;
    public static final int VIEW_INVOICE = 418;
    public static final int CAN_ACKNOWLEDGE_ACQ = 421;
    public static final int ECHECKIN = 487;
    public static final int TEXT_TO_HOLD = 491;
    public static final int WEBBRIDGE = 552;
    public static final int WEBBRIDGE_VIEW_ONLY = 553;
    public static final int EDIT_COVERAGE_CONVERSION_RULES = 554;
    public static final int COVERAGE_EDIT = 555;
    public static final int COVERAGE_LOAD = 556;
    public static final int COVERAGE_VIEW = 557;
    public static final int WEB_MASTER = 560;
    public static final int REFRESH_RPRO_WEBAPP = 572;
    public static final int REFRESH_ECOM_WEBAPP = 573;
    public static final int REFRESH_PROGRAMREG_WEBAPP = 574;
    public static final int REFRESH_CAS_WEBAPP = 576;
    public static final int MEDIA_VIEW_ONLY = 601;
    public static final int MEDIA_ADD = 602;
    public static final int MEDIA_MODIFY = 603;
    public static final int MEDIA_DELETE = 604;
    public static final int WEBSELECT = 605;
    public static final int VIEW_RECORD_HIST = 606;
    public static final int PASSWORD_POLICY_EDITOR = 607;
    public static final int RECORD_VALIDITY_CHECK = 608;
    public static final int SCHED_SCHEDULER_MODE = 610;
    public static final int SCHED_TASK_BUILDER_MODE = 611;
    public static final int SCHED_JOB_HISTORY_MODE = 612;
    public static final int SCHED_TASK_CREATE = 613;
    public static final int SCHED_TASK_VIEW = 614;
    public static final int SCHED_TASK_UPDATE = 615;
    public static final int SCHED_TASK_DELETE = 616;
    public static final int SCHED_JOB_CREATE = 617;
    public static final int SCHED_JOB_VIEW = 618;
    public static final int SCHED_JOB_UPDATE = 619;
    public static final int SCHED_JOB_DELETE = 620;
    public static final int METADATA_VIEW = 631;
    public static final int METADATA_ADD = 632;
    public static final int METADATA_MODIFY = 633;
    public static final int METADATA_DELETE = 634;
    public static final int DUBLIN_BATCH = 635;
    
    public static final int CREATE_LISTS_LIMITED = 640;
    public static final int CREATE_LISTS_TEMPLATE_ADMIN = 641;
    
    public static final int EDIT_VAR_LENGTH_FIELDS = 643;
    public static final int EDIT_FIXED_LENGTH_FIELD_NAMES = 644;
    public static final int EDIT_INDEX_LABELS = 645;
    public static final int VIEW_SYSTEM_PARAMETERS = 651;
    public static final int EDIT_BRANCHES = 652;
    public static final int EDIT_CNTRYFILE = 653;
    public static final int EDIT_LANGFILE = 654;
    public static final int EDIT_FIXED_LENGTH_CODES = 655;
    public static final int EDIT_ITEMTYPES = 656;
    public static final int EDIT_AGENCY_CODES = 657;
    public static final int EDIT_BOXLABELS = 659;
    public static final int EDIT_WEBLINKS = 660;
    public static final int EDIT_CLAIM_CYCLE = 661;
    public static final int EDIT_EXTFUND = 662;
    public static final int EDIT_FORCUR = 663;
    public static final int EDIT_LIBADDR = 664;
    public static final int EDIT_LIBID = 665;
    public static final int EDIT_USETAX = 666;
    public static final int EDIT_BRANCH_ADDR = 668;
    public static final int EDIT_SPFLD_DEFAULTS = 669;
    public static final int EDIT_FIRMFILE = 672;
    public static final int EDIT_PATRON_TYPE = 673;
    public static final int EDIT_PCODE3 = 674;
    public static final int EDIT_PCODE4 = 675;
    public static final int EDIT_FLOAT_DET_TABLE = 676;
    public static final int EDIT_INVENTORY_EXPRESS_TABLE = 680;
    public static final int EDIT_VENDOR_MESSAGES = 682;
    public static final int EDIT_MULTISELECTION_GROUPS = 683;
    public static final int EDIT_VALADD = 684;
    public static final int EDIT_MULTI_VALUE_VARLEN_FLD_VALS = 686;
    public static final int EDIT_SHIPLOC = 687;
    public static final int EDIT_ORGRECORDS = 688;
    public static final int EDIT_STATGROUP_MAINT = 689;
    public static final int EDIT_ERM_TICKLER = 690;
    public static final int EDIT_ERM_AUTOSTAT = 685;
    public static final int EDIT_PUA_LOANRULEDET = 691;
    public static final int EDIT_REQUESTBAL = 692;
    public static final int EDIT_ITEMTYPEMAP = 693;
    public static final int EDIT_PATRONTYPEMAP = 694;
    public static final int EDIT_TEXT2HOLD = 695;
    public static final int EDIT_RESOURCETABLE = 696;
    public static final int EDIT_UNVERIFIED_PATTABLE = 697;
    public static final int EDIT_VERIFIED_PATTABLE = 698;
    public static final int EDIT_FUNDMAINT = 699;
    public static final int EDIT_COLAGENCY = 700;
    public static final int EDIT_EMAILSUBJECT = 701;
    public static final int EDIT_CROSSTYPE = 702;
    public static final int NR_STAT_MODE = 703;
    public static final int NR_STAT_EXPORT_ALL = 704;
    public static final int EDIT_MATYPEICONS = 705;
    public static final int CREATE_LOGINS = 721;
    public static final int EDIT_LOGINS = 722;
    public static final int DELETE_LOGINS = 723;
    public static final int MODIFY_GROUPS = 724;
    public static final int VIEW_PROGRAMS = 751;
    public static final int CREATE_PROGRAMS = 752;
    public static final int EDIT_PROGRAMS = 754;
    public static final int DELETE_PROGRAMS = 755;
    public static final int VIEW_SECTIONS = 761;
    public static final int CREATE_SECTIONS = 762;
    public static final int EDIT_SECTIONS = 764;
    public static final int DELETE_SECTIONS = 765;
    public static final int MANAGE_ATTENDANCE = 769;
    public static final int MODIFY_REGISTRATION = 770;
    public static final int MODIFY_SESSION = 771;
    public static final int CHANGE_WAITLIST_PRIORITY = 772;
    public static final int EMAIL_REGISTRANTS = 773;
    public static final int EDIT_PREDEF_EMAIL_TEXT = 774;
    public static final int EDIT_PELIGIBILITY = 775;
    public static final int EDIT_PROGRAM_TYPE = 776;
    public static final int OVERRIDE_PROGREG_BLOCKS = 777;
    public static final int VIEW_VOLUMES = 781;
    public static final int CREATE_VOLUMES = 782;
    public static final int EDIT_VOLUMES = 784;
    public static final int DELETE_VOLUMES = 785;
    public static final int EDIT_TIME2HOLD = 786;
    public static final int CHANGE_PASSWORD = 787;
    public static final int EDIT_IRAGENCYMAP = 794;
    /**
     * This ID is above MAX_LEVEL, beyond the end of DefaultFactory's name table. Unless the server
     * map lists it, DefaultFactory gives it a null name, and getFunction then labels it
     * "<Unassigned>".
     */
    public static final int CUSTOMIZE_SIERRA_FACETS_DISPLAY = 1255;
    
    /** Constructor.
    This is kept private so that only a valid defined instance of authfunc
    can be created. */
    private authfunc(int id, int level, String rawName) {
        // Only the ID, level and raw name are stored; m_sName stays null, so the first getName
        // call performs the translation.
        m_nID = id;
        m_nLevel = level;
        m_sRawName = rawName;
    }
    
    /**
     * Same as getFunction(id, null): both the level and the name come from the current factory.
     */
    public static authfunc getFunction(int id) {
        return getFunction(id, null);
    }
    
    /**
     * The level always comes from the factory; a non-null name overrides the factory's name.
     * Example with DefaultFactory and no server entry for 101: the level is 101 (getPasswordLevel
     * falls back to the ID) and the raw name is "view Bibliographic records".
     */
    public static authfunc getFunction(int id, String name) {
        FunctionFactory factory = getFactory();
        int level = factory.getPasswordLevel(id);
        String rawName = name != null ?
            name :
            factory.getFunctionName(id);
        // Neither the caller nor the factory gave a name, for example an ID with no table slot.
        // The placeholder is stored raw and, like any name, is translated in getName.
        if (rawName == null) { rawName = "<Unassigned>"; }
        return new authfunc(id, level, rawName);
    }
    
    /**
     * The caller's level is kept unchanged, even when the factory would map the ID to another
     * level; only the name comes from the factory.
     */
    public static authfunc getFunction(int id, int level) {
        FunctionFactory factory = getFactory();
        String rawName = factory.getFunctionName(id);
        if (rawName == null) { rawName = "<Unassigned>"; }
        return new authfunc(id, level, rawName);
    }
    
    /** Returns the current factory, creating the default one if none
    has been set.
    */
    private static final synchronized FunctionFactory getFactory() {
        // Lazy creation under the class lock. Building a DefaultFactory sends the "getauthfuncmap"
        // request through the registered ApplicationContext, and other getFactory and setFactory
        // callers wait on the lock until that request returns.
        if (FUNCTION_FACTORY == null) {
            FUNCTION_FACTORY = new DefaultFactory();
        }
        return FUNCTION_FACTORY;
    }
    
    /**
     * Applies to all later lookups. Instances already built keep their level and raw name, and
     * passing null makes the next getFactory call build a new DefaultFactory.
     */
    public static final synchronized void setFactory(FunctionFactory factory) {
        FUNCTION_FACTORY = factory;
    }
    
    /**
     * Both values are fixed at construction; there are no setters for them.
     */
    public int getID() { return m_nID; }
    public int getLevel() { return m_nLevel; }
    
    /**
     * Translates the raw name once through StringsResource.Utils.translate, using the currently
     * registered context, and serves the cached result after that.
     */
    public String getName() {
        if (m_sName == null) {
            m_sName = StringsResource.Utils.translate(
                    ApplicationContext.Registry.lookup(), m_sRawName);
        }
        return m_sName;
    }
    
    public void setName(String rawName) {
        // A null or unchanged raw name leaves the cached translation in place. Otherwise the cache
        // is cleared so the next getName call translates the new text.
        if (rawName == null || rawName.equals(m_sRawName)) { return; }
        m_sRawName = rawName;
        m_sName = null;
    }
    
    /**
     * Matches equals, which also compares IDs only.
     */
    public int hashCode() { return getID(); }
    
    /**
     * For example, getFunction(101, 5) equals getFunction(101) even though their levels differ.
     * Objects of any other class, including Grouping, are never equal to an authfunc.
     */
    public boolean equals(Object obj) {
        if (obj instanceof authfunc) {
            return ((authfunc)obj).getID() == getID();
        }
        return false;
    }
    
    /**
     * Produces "id(level): name". With DefaultFactory and no server entry, ID 101 gives "101(101):
     * " followed by the translated name. Because it calls getName, it needs a registered context.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getID());
        buf.append('(');
        buf.append(getLevel());
        buf.append(')');
        buf.append(": ");
        buf.append(getName());
        return buf.toString();
    }
    
    /**
     * Returns the base ID for the type's view/create/edit/delete group. DefaultFactory returns -1
     * for types it does not map, which the builders below treat as "no functions".
     */
    public static int getRecordTypeOffset(RecordType rectype) {
        FunctionFactory factory = getFactory();
        return factory.getRecordTypeIDOffset(rectype);
    }
    
    /**
     * Returns an immutable empty set for unmapped types, otherwise an immutable one-element set.
     * For example, ITEM gives base 120 + 1, so the set holds function 121.
     */
    public static Set buildViewRecordAuthorizationsList(RecordType rectype) {
        int offset = getRecordTypeOffset(rectype);
        if (offset < 0) { return Collections.EMPTY_SET; }
        return Collections.singleton(getFunction(offset + VIEW_RECORD_OFFSET));
    }
    
    /**
     * The result is the same one-element set holding function 109 for every type. A type other
     * than BIB only writes a stack trace to standard error and does not change what is returned.
     */
    public static Set buildEditUncatRecordAuthorizationsList(
            RecordType rectype) {
        if (rectype != RecordType.BIB) {
            new Exception("Invalid record type").printStackTrace();
        }
        return Collections.singleton(getFunction(EDIT_UNCAT_BIB));
    }
    
    /**
     * Editing requires both the edit and the view function. For example, PATRON (base 160) yields
     * functions 164 and 161. This set is a mutable HashSet, while the unmapped-type result is
     * immutable, so callers should not assume either way.
     */
    public static Set buildEditRecordAuthorizationsList(RecordType rectype) {
        int offset = getRecordTypeOffset(rectype);
        if (offset < 0) { return Collections.EMPTY_SET; }
        
        Set set = new HashSet(3);
        set.add(getFunction(offset + EDIT_RECORD_OFFSET));
        set.add(getFunction(offset + VIEW_RECORD_OFFSET));
        return set;
    }
    
    /**
     * Treats the record as catalogued.
     */
    public static Set buildDeleteRecordAuthorizationsList(RecordType rectype) {
        return buildDeleteRecordAuthorizationsList(rectype, false);
    }
    
    /**
     * The uncatalogued flag matters only for BIB; every other type ignores it. An unmapped type
     * returns the immutable empty set before the flag is examined.
     */
    public static Set buildDeleteRecordAuthorizationsList(RecordType rectype, 
            boolean bUnCatalogued)
    {
        int offset = getRecordTypeOffset(rectype);
        if (offset < 0) { return Collections.EMPTY_SET; }

        Set set = new HashSet(3);
        // Uncatalogued BIB with base 100: 100 + 9 = 109 (EDIT_UNCAT_BIB) and 100 + 6 = 106
        // (DELETE_UNCAT_BIB). In this branch the view function is not part of the set.
        if ( rectype == RecordType.BIB && bUnCatalogued ) {
            set.add(getFunction(offset+GLOBALLY_UPDATE_HEADINGS));
            set.add(getFunction(offset + 6));
        }
        else {
            // Any other case requires the delete, edit and view functions together. For example,
            // ORDER (base 130) gives 135, 134 and 131.
            set.add(getFunction(offset + DELETE_RECORD_OFFSET));
            set.add(getFunction(offset + EDIT_RECORD_OFFSET));
            set.add(getFunction(offset + VIEW_RECORD_OFFSET));
        }
        return set;
    }
    
    /**
     * Requires the type's create function, base + 2. For BIB or ORDER the set also gets function
     * 191 and the Grouping.ONE marker, so not every element is an authfunc. For example, BIB
     * yields {102, 191, Grouping.ONE}.
     */
    public static Set buildNewRecordAuthorizationsList(RecordType rectype) {
        int offset = getRecordTypeOffset(rectype);
        if (offset < 0) { return Collections.EMPTY_SET; }
        
        Set set = Collections.singleton(getFunction(
                offset + CREATE_RECORD_OFFSET));
        if (rectype == RecordType.BIB || rectype == RecordType.ORDER) {
            // Collections.singleton is immutable, so its content is copied into a new HashSet
            // before more elements are added.
            Set set2 = new HashSet(5);
            set2.addAll(set);
            set2.add(getFunction(CREATE_BIB_AND_ORDER));
            set2.add(Grouping.ONE);
            set = set2;
        }
        return set;
    }
    
    /**
     * Builds a popup model with one entry per level, keyed "1" to "799". For the first nameCnt
     * keys it uses the server's "getAuthfuncNames" list, and for the rest the factory's names. For
     * example, with 3 server names, keys 1-3 use list positions 0-2 and keys 4-799 use
     * getFunction(idOffset + i).getName().
     */
    public static PopModel createFunctionModel() {
        ApplicationContext context = ApplicationContext.Registry.lookup();
        DefaultPopModel model = new DefaultPopModel(MAX_LEVEL);
        Request req = new Request("getAuthfuncNames");
        Response response = context.sendRequest(req);
        List names = response.getList("names");
        // A missing list counts as zero names, so every entry comes from the factory.
        int nameCnt = names != null ? names.size() : 0;
        FunctionFactory factory = getFactory();
        // Shifts the loop index into the factory's ID space; DefaultFactory returns 0, so key i
        // corresponds to function ID i.
        int idOffset = factory.getIDOffset();
        
        // The loop stops before MAX_LEVEL, so no entry is added for 800.
        for (int i = 1; i < MAX_LEVEL; i++) {
            if (i <= nameCnt) {
                String name = (String)names.get(i - 1);
                // Server names are used as sent; only an empty name is replaced, by the translated
                // "<Unassigned>" text.
                if (name.length() == 0) {
                    name = StringsResource.Utils.translate(
                            context, "<Unassigned>");
                }
                model.add(new DefaultPopModel.Entry(
                        String.valueOf(i), name));
            } else {
                // Each fallback entry builds a temporary authfunc, so its label goes through the
                // usual factory lookup, the "<Unassigned>" fallback and translation.
                authfunc func = authfunc.getFunction(idOffset + i);
                model.add(new DefaultPopModel.Entry(
                        String.valueOf(i), func.getName()));
            }
        }
        return model;
    }
    
    /**
     * Marker values that can sit in a function set next to authfunc objects. The private
     * constructor limits the instances to ONE and ALL, and since equals is not overridden they are
     * compared by identity.
     */
    public static class Grouping {
        public static final Grouping ONE = new Grouping("one");
        public static final Grouping ALL = new Grouping("all");
        
        private String im_sID;

        private Grouping(String s) { im_sID = s; }
        
        /**
         * For example, ONE prints as "authfunc.Grouping[one]".
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("authfunc.Grouping[");
            buf.append(im_sID);
            buf.append(']');
            return buf.toString();
        }
    }
    
    /** A means to customize the functions.
    */
    public static abstract class FunctionFactory {
        /**
         * Each factory instance owns its own map, so constructing any factory, including a
         * subclass, issues one server request.
         */
        private FunctionMap funcMap;
        
        /**
         * Runs before any subclass constructor body, so the server map is loaded before
         * DefaultFactory fills its name table.
         */
        protected FunctionFactory() {
            funcMap = new FunctionMap();
        }
        
        /** Return the offset for the base IDs for common functions not
        associated with any of the record type groups.
        */
        public abstract int getIDOffset();
        
        /** Return the offset for the base IDs for functions for the
        given record type.
        */
        public abstract int getRecordTypeIDOffset(RecordType rectype);
        
        /**
         * getFunction uses the returned value as the function's level.
         */
        public abstract int getPasswordLevel(int id);
        
        /**
         * May return null; getFunction then substitutes "<Unassigned>".
         */
        public abstract String getFunctionName(int id);
            
        /** Return the string mapped to the given ID.  This is a standard
        method not associated with any specific system.
        */
        protected StringID getMappedID(int id) {
            // Returns null when the server map has no entry for the ID.
            return funcMap.getStringID(id);
        }
    
        /** Loads the authorization function map sent by the server.
        */
        private static class FunctionMap {
            /**
             * Maps Integer IDs to StringID entries; load leaves it non-null, using an immutable
             * empty map when nothing was loaded.
             */
            private Map functions;
            
            private FunctionMap() {
                load();
            }
            
            private StringID getStringID(int id) {
                // The int is boxed so that it matches the Integer keys that load stores.
                return (StringID)functions.get(new Integer(id));
            }
            
            /**
             * Each line is split on "|": field 0 is the ID, field 1 the level, and an optional
             * field 2 the name. For example, "101|50|view" maps 101 to level 50 and name "view". A
             * later line with the same ID replaces the earlier entry.
             */
            private void load() {
                ApplicationContext context = ApplicationContext.Registry
                        .lookup();
                Response response = context.sendRequest(
                        new Request("getauthfuncmap"));
                if (response.statusOK()) {
                    List lines = response.getList("file");
                    int cnt = lines != null ? lines.size() : 0;
                    if (cnt > 0) {
                        // Sized from the line count, which bounds the number of entries, so the
                        // map does not grow during loading.
                        functions = new HashMap(2*cnt + 1);
                        for (int i = 0; i < cnt; i++) {
                            String s = (String)lines.get(i);
                            // The empty check comes first, so charAt(0) is only called on
                            // non-empty lines. Lines starting with '#' are skipped as comments.
                            if (s.length() == 0 || s.charAt(0) == '#') {
                                continue;
                            }
                            List elems = iiitok.split(s, "|");
                            // Lines without both an ID and a level are ignored.
                            if (elems.size() < 2) { continue; }
                            // A non-numeric ID or level throws NumberFormatException, which drops
                            // only that line; the loop continues with the next one.
                            try {
                                Integer id = new Integer(
                                        (String)elems.get(0));
                                int level = Integer.parseInt(
                                        (String)elems.get(1));
                                String sName = elems.size() > 2 ?
                                    (String)elems.get(2) :
                                    null;
                                // A blank name is stored as null. Because DefaultFactory returns a
                                // mapped entry's string without consulting its own table,
                                // "101|50|" gives function 101 the name "<Unassigned>" rather than
                                // its default text.
                                if (sName != null && sName.trim().length() == 0) {
                                    sName = null;
                                }
                                functions.put(id, new StringID(
                                        level, sName));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
                // Reached when the request fails or the file is empty. If the file had lines but
                // all were skipped, an empty HashMap is used instead. In every case a lookup
                // returns null and the factory defaults apply.
                if (functions == null) {
                    functions = Collections.EMPTY_MAP;
                }
            }
        }
        
        /** This is only used for retrieving configuration values for
        authorization levels.
        */
        protected static class StringID {
            /**
             * Holds the level from the map's second field; load passes the level here.
             */
            private int id;
            /**
             * Name from the third field, or null when it is absent or blank.
             */
            private String str;
            
            protected StringID(int id, String str) {
                this.id = id;
                this.str = str;
            }
            
            public int getID() { return id; }
            public String getString() { return str; }
        }
    }

    /**
     * Factory used when none has been set. Record-type bases are hard-coded, the level defaults to
     * the ID itself, and names default to the table built in fillNames.
     */
    public static class DefaultFactory extends FunctionFactory {
        /**
         * Indexed by function ID, with 801 slots; any slot fillNames does not assign stays null.
         */
        String [] names;
        protected DefaultFactory() {
            // The table is allocated here, after the superclass constructor has loaded the server
            // map, and is then filled in by fillNames.
            names = new String[MAX_LEVEL + 1];
            fillNames();
        }
        
        /**
         * Common functions use their constant values as IDs directly.
         */
        public int getIDOffset() { return 0; }
    
        /**
         * Types are matched by identity. Unlisted types get -1, which makes the builders return an
         * empty set. For example, AUTHORITY returns 110, giving view 111, create 112, edit 114 and
         * delete 115.
         */
        public int getRecordTypeIDOffset(RecordType rectype) {
            if (rectype == RecordType.BIB) { return 100; }
            if (rectype == RecordType.ORDER) { return 130; }
            if (rectype == RecordType.CHECKIN) { return 140; }
            if (rectype == RecordType.AUTHORITY) { return 110; }
            if (rectype == RecordType.ITEM) { return 120; }
            if (rectype == RecordType.PATRON) { return 160; }
            if (rectype == RecordType.COURSE) { return 170; }
            if (rectype == RecordType.ERM) { return 210; }
            if (rectype == RecordType.LICENSE) { return 220; }
            if (rectype == RecordType.VENDOR) { return 410; }
            if (rectype == RecordType.CONTACT) { return 230; }
            if (rectype == RecordType.PROGRAM) { return 750; }
            if (rectype == RecordType.SECTION) { return 760; }
            if (rectype == RecordType.VOLUME) { return 780; }
    
            return -1;
        }
        
        /**
         * A server entry supplies the level; otherwise the level equals the ID. For example, an
         * unmapped ID 50 has level 50.
         */
        public int getPasswordLevel(int id) {
            StringID sid = getMappedID(id);
            return sid != null ? sid.getID() : id;
        }
        
        /**
         * Checks in this order: a server entry (whose name may be null), then 0, then negative
         * IDs, then the table. For example, an unmapped ID 3 finds an empty slot and returns null,
         * and so does 1255, which lies beyond the table's end.
         */
        public String getFunctionName(int id) {
            StringID sid = getMappedID(id);
            if (sid != null) { return sid.getString(); }
            
            if (id == 0) {
                return "<no authorization required>";
            }
            
            if (id < 0) {
                return "<authorization not allowed>";
            }
            
            return id < names.length ? names[id] : null;
        }
        
        /**
         * Where a constant exists it is used as the index, so the default text matches the ID; IDs
         * without a constant are filled by numeric index.
         */
        protected void fillNames() {
            names[2] = 
                "Information about the System";
            names[4] = 
                "maintain catalog database";
            names[5] = 
                "enter materials booking";
            names[6] = 
                "create new records";
            names[7] = 
                "update existing records";
            // From here the constants above serve directly as indexes, for example names[8] for
            // RAPID_UPDATE.
            names[RAPID_UPDATE] = 
                "rapid update";
            names[GLOBALLY_UPDATE_HEADINGS]  = 
                "globally update headings";
            names[TRANSFER_ATTACHED_RECORDS] = 
                "transfer attached records";
            names[DELETE_ITEM_RECORDS] = 
                "delete Item records";
            names[REPORT_HEADING_CHANGES] = 
                "report heading changes";
            names[13] = 
                "maintain load profile";
            names[14] = 
                "view web collection development reports";
            names[15] = 
                "analyze patron searches";
            names[READ_PATRON_SUGGESTIONS] = 
                "read patron suggestions";
            names[17] = 
                "view circulation statistics";
            names[CREATE_LISTS] = 
                "create lists of records";
            names[STATISTICS] = 
                "create statistical reports";
            names[21] = 
                "view bounced mail";
            names[22] = 
                "backup database to tape";
            names[23] = 
                "shutdown the INNOPAC";
            names[READ_WRITE_MARC_RECORDS] = 
                "read/write MARC records";
            names[DELETE_ALL_RECORDS] = 
                "delete records of any type";
            names[26] = 
                "restart a terminal";
            names[27] = 
                "maintain scope";
            names[28] = 
                "change menu messages";
            names[FREE_RECORDS_IN_USE] = 
                "free records in use by the system";
            names[PASSWORDS_AND_AUTHORIZATIONS] = 
                "maintain passwords and authorizations";
            names[31] = 
                "maintain circulation parameters";
            names[SYSTEM_CODES] = 
                "maintain system codes";
            names[33] = 
                "maintain defaults for new records";
            names[34] = 
                "create keyword synonyms";
            names[SET_SYSTEM_OPTIONS] = 
                "set system options";
            names[36] = 
                "merge patron records";
            names[40] = 
                "view a Patron record";
            names[MAINTAIN_PATRON_RECORDS] = 
                "maintain Patron records";
            names[CIRC_FINANCIAL_FUNCTIONS] = 
                "use circulation financial functions";
            names[HOLDS_TITLE_PERMISSION] = 
                "maintain holds";
            names[CLAIM_ITEM_RETURNED] = 
                "claim items returned";
            names[COURSE_RESERVES] = 
                "use Course Reserves";
            names[49] = 
                "print circulation notices";
            names[UPDATE_AN_ITEM_RECORD] = 
                "update an Item record";
            names[PROCESS_PC_TRANSACTIONS] = 
                "process PC transactions";
            names[52] =
                "view circulation statistics";
            names[MARK_ITEM_LOST] = 
                "mark items lost";
            names[DELETE_ITEM_USING_BARCODE] = 
                "delete items by barcode";
            names[55] = 
                "purge \"fines paid\" file";
            names[VIEW_FINES_PAID] = 
                "examine \"fines paid\" file";
            names[GLOBALLY_PURGE_FINES] = 
                "globally purge fines";
            names[59] = 
                "batch check in";
            names[61] = 
                "check in billed items";
            names[62] = 
                "view checked out items";
            names[63] = 
                "override manual blocks";
            names[INTERLOAN] = 
                "enter Millennium ILL";
            names[INTERLOAN_SERVICES] = 
                "interloan services";
            names[ADD_ORDERS_SELECTION_RECORD] = 
                "add orders to selection records";
            names[EDIT_USETAX_TABLE] = 
                "edit Usetax table";
            names[SEND_ELECTRONIC_ORDER] = 
                "send orders electronically";
            names[CREATE_ORDER_IN_ACQ] = 
                "key new records (acquisitions)";
            names[CLAIM_CANCEL_SERIALS] = 
                "claim/cancel orders";
            names[PRINT_PURCHASE_ORDER] = 
                "print purchase orders";
            // Display texts need not be unique: this slot and RAPID_UPDATE_RECORDS_EUP (183) carry
            // the same text, but they stay distinct functions under equals.
            names[RECEIVE_ORDERED_ITEM] = 
                "rapid update records";
            names[CHECKIN_SERIALS] = 
                "check in serials";
            names[PROCESS_INVOICE] = 
                "process invoices";
            names[CANCEL_ON_VENDOR_NOTIFY] = 
                "cancel upon vendor notification";
            names[UPDATE_RECORD_IN_ACQ] = 
                "update records (acquisitions)";
            names[PRINT_WORKSHEETS] = 
                "print worksheets";
            names[MAINTAIN_VENDORS] = 
                "maintain vendors file";
            names[MAINTAIN_ROUTING_LISTS] = 
                "maintain routing lists";
            names[PROCESS_ELECTRONIC_INVOICE] = 
                "process electronic invoices";
            names[MAINTAIN_FUNDS] = 
                "maintain fund file";
            names[VIEW_FUND_REPORTS] = 
                "view fund reports";
            names[87] = 
                "view vendor information";
            names[CLAIM_OVERDUE_ISSUES] = 
                "claim overdue issues";
            names[BIND_SERIALS] = 
                "bind serials";
            names[90]  = 
                "see all processes";
            names[EDIT_PATRON_IN_CHECKOUT] = 
                "edit Patron records in check-out";
            names[OVERRIDE_HOLD_BLOCK] = 
                "override hold blocks";
            names[WAIVE_FINES] = 
                "waive fines";
            names[VIEW_PATRON_IN_CHECKOUT] = 
                "view Patron records in check-out";
            names[95] = 
                "collect fines";
            names[96] = 
                "override check-in date";
            names[97] = 
                "override due date";
            names[98] = 
                "override patron blocks";
            names[99] = 
                "override recall date";
            names[100] = 
                "upgrade software";
            // Slots 101-109 hold the BIB group that the record-type builders reach through base
            // 100.
            names[VIEW_BIB]  = 
                "view Bibliographic records";
            names[CREATE_BIB]  = 
                "create Bibliographic records";
            names[EDIT_BIB] = 
                "update Bibliographic records";
            names[DELETE_CAT_BIB]  = 
                "delete cataloged Bibliographic records";
            names[DELETE_UNCAT_BIB]  = 
                "delete uncataloged Bibliographic records";
            names[107]  = 
                "link external files";
            names[DELETE_BIB_AND_LINKS]  =
                "delete Bibliographic record and links";
            names[EDIT_UNCAT_BIB]  = 
                "update uncataloged Bibliographic record";
            names[VIEW_AUTHORITY]  = 
                "view Authority records";
            names[CREATE_AUTHORITY]  = 
                "create Authority records";
            names[EDIT_AUTHORITY]  = 
                "update Authority records";
            names[DELETE_AUTHORITY]  = 
                "delete Authority records";
            names[RETURN_UNWANTED]  = 
                "return unwanted items";
            names[IR_DEL_VITEM_CANCL_NO_RE_REQ]  = 
                "delete virtual items and cancel holds without re-request";
            names[118]  = 
                "check out to visiting patrons";                        
            names[119]  = 
                "check out to remote site";
            names[120]  =
                "access Pickup Anywhere mode";
            names[VIEW_ITEM]  = 
                "view Item records";
            names[CREATE_ITEM]  = 
                "create Item records";
            names[EDIT_ITEM] = 
                "update Item records";
            names[DELETE_ITEM]  = 
                "delete Item records";
            names[LINK_ADDITIONAL_BIB]  = 
                "link additional Bibliographic records";
            names[RECEIVE_ADD_ITEM]  = 
                "receive or add item";
            // The raw text is stored as written, "$" placeholder included; getName passes it to
            // StringsResource.Utils.translate, and that translated result is what is displayed.
            names[MILLENNIUM_MATERIALS_BOOKING]  = 
                "use $SYSTEM_TYPE Materials Bookings functions";
            names[VIEW_ORDER]  = 
                "view Order records";
            names[CREATE_ORDER]  = 
                "create Order records";
            names[EDIT_ORDER] = 
                "update Order records";
            names[DELETE_ORDER]  = 
                "delete Order records";
            names[VIEW_CHECKIN]  = 
                "view Checkin records";
            names[CREATE_CHECKIN]  = 
                "create Checkin records";
            names[EDIT_CHECKIN] = 
                "update Checkin records";
            names[DELETE_CHECKIN]  = 
                "delete Checkin records";
            names[146]  = 
                "set Checkin options";
            names[CLAIM_CANCEL_ORDERS]  = 
                "claim or cancel orders";
            names[SEND_CLAIMS]  = 
                "send claims";
            names[VIEW_SUMMARY_LIST]  = 
                "view attached records";
            names[MOVE_ATTACHED_RECORDS]  = 
                "move attached records";
            names[153]  = 
                "view Item summary";
            names[154]  = 
                "view Checkin summary";
            names[155]  = 
                "view Order summary";
            names[156]  = 
                "view external links summary";
            names[157]  = 
                "move Item records";
            names[158]  = 
                "move Checkin records";
            names[159]  = 
                "move Order records";
            names[160]  = 
                "move external links";
            names[VIEW_PATRON]  = 
                "view Patron records";
            names[CREATE_PATRON]  = 
                "create Patron records";
            names[EDIT_PATRON] = 
                "update Patron records";
            names[DELETE_PATRON]  = 
                "delete Patron records";
            names[166]  =
                "add a list of Patrons to a hold queue";
            names[VIEW_CHECKED_OUT_ITEMS] =
                "view items checked out to a patron";
            names[168] =
                "override manual blocks";
            names[169]  = 
                "update self checkout options";
            names[VIEW_COURSE]  = 
                "view Course records";
            names[CREATE_COURSE]  = 
                "create Course records";
            names[EDIT_COURSE] = 
                "update Course records";
            names[DELETE_COURSE]  = 
                "delete Course records";
            names[SAVE_SETTINGS]  = 
                "save settings";
            names[INVOICE_ADMINISTRATOR]  = 
                "invoice administrator";
            names[POST_INVOICES]  = 
                "post invoices";
            names[VIEW_USERS_CATALOGING_STATISTICS]  = 
                "view other users' cataloging statistics";
            names[180]  = 
                "print batch of item labels";
            names[MAINTAIN_REVIEW_FILES]  = 
                "maintain review files";
            // Same text as REPORT_HEADING_CHANGES (12), under a different ID.
            names[REPORT_HEADING_CHANGES_EUP]  = 
                "report heading changes";
            names[RAPID_UPDATE_RECORDS_EUP]  = 
                "rapid update records";
            names[GLOBALLY_UPDATE_HEADINGS_EUP]  = 
                "globally update headings";
            names[185] =
                "free records in use by the system";
            names[REVIEW_FILE_LIST_ADMINISTRATOR]  = 
                "review file list administrator";
            names[LOGIN_MANAGER]  = 
                "login manager";
            names[INITIALS_MANAGER]  = 
                "password administrator";
            names[MAINTAIN_SELECTORS_LIST]  = 
                "maintain selectors list";
            names[PROCESS_PATRON_SUGGESTIONS]  = 
                "process patron suggestions";
            names[CREATE_BIB_AND_ORDER]  = 
                "create Bibliographic and Order records";
            names[VIEW_ARTICLES]  = 
                "view articles";
            names[CREATE_ARTICLES]  = 
                "create articles";
            names[UPDATE_ARTICLES] = 
                "update articles";
            names[DELETE_ARTICLES]  = 
                "delete articles";
            names[ADD_ORDERS_FULL_APPROVAL]  = 
                "selection lists full approval";
            names[198]  =
                "access to web-based documentation";
            names[Z39_SEARCHES]  = 
                "perform Z39.50 searches";
            names[200]  = 
                "upgrade client";
            names[GENREC_URLBLOCK]  =
                "modify URLBlock";
            names[MGT_FLD_ACCESS]  =
                "access manager-level fields";
            names[VIEW_ERM]  = 
                "view Resource records";
            names[CREATE_ERM]  = 
                "create Resource records";
            names[EDIT_ERM] = 
                "update Resource records";
            names[DELETE_ERM]  = 
                "delete Resource records";
            names[LINK_EXTERNAL_FILES]  = 
                "Attach a record or related records to resource records";
            names[DELETE_ERM_AND_LINKS]  =
                "delete Resource record and links";
            names[VIEW_LICENSE]  = 
                "view Resource licenses";
            names[CREATE_LICENSE]  = 
                "create Resource licenses";
            names[EDIT_LICENSE] = 
                "update Resource licenses";
            names[DELETE_LICENSE]  = 
                "delete Resource licenses";
            names[ADMINISTER_ELECTRONIC_HOLDINGS]  = 
                "administer electronic holdings";
            names[LINK_ADDITIONAL_RESOURCE]  = 
                "link additional Resource records";
            names[VIEW_CONTACT_RECORDS]  = 
                "view contact records";
            names[CREATE_CONTACT]  = 
                "create contactrecords";
            names[EDIT_CONTACT] = 
                "update contact records";
            names[DELETE_CONTACT]  = 
                "delete contact records";
            // Slots 251-254 repeat the texts later given to VIEW_TEMPLATES through
            // DELETE_TEMPLATES (274-277); both ranges resolve to the same labels.
            names[251]  = 
                "view templates";
            names[252]  = 
                "create templates";
            names[253] = 
                "update templates";
            names[254]  = 
                "delete templates";
            names[TRANSFER_ATTACHED_ACROSS_ACCT_UNIT]  = 
                "transfer attached across accounting unit";
            names[CLEAR_LINKMAINT]  = 
                "clear record links maintenance log";
            names[ADV_SYSADMIN]  = 
                "maintain Advanced System Administration files";
            names[EXPORT_RECORD]  =
                "export record";
            names[VIEW_TEMPLATES]  = 
                "view templates";
            names[CREATE_TEMPLATES]  = 
                "create templates";
            names[UPDATE_TEMPLATES] = 
                "update templates";
            names[DELETE_TEMPLATES] = 
                "delete templates";
            names[VIEW_PRINT_TEMPLATE_OPTIONS]  =
                "preview print templates";
            names[SET_PREFERENCES_PRINT_TEMPLATES]  = 
                "update print templates tab";
            names[UPDATE_PRINT_TEMPLATES]  = 
                "import/export print templates";
            names[DELETE_PRINT_TEMPLATES]  = 
                "delete print templates";
            names[SEND_EMAIL]  = 
                "send email";
            names[URLCHECK_VIEW]  =
                "view URL Checker";
            names[URLCHECK_MODIFY]  =
                "modify URL Checker";
            names[PURGE_HEADINGS_REPORT]  =
                "purge headings report entries";
            names[WEBWORKS_QUICK_EDIT]  =
                "access Web Works Quick Edit";
            names[CLEAR_ALL_HEADINGS_REPORTS]  =
                "clear all headings report entries";
            names[ADD_CHECKOUTMSG]  =
                "add messages to items";
            names[ADMIN_CIRC_PARAM]  =
                "bypass circulation parameter editing restricitions";
            names[CLEAR_FINESPAID]  =
                "clear fines paid";
            names[REINSTATE_FINES]  =
                "reinstate fines";
            names[VIEW_FINESPAID]  =
                "view fines paid";
            names[VIEW_CANCELLED_HOLDS]  =
                "view cancelled holds";
            names[HOLD_THRESHOLDS_REPORT]  =
                "use High-Demand Holds mode";
            names[EXTEND_DUE_DATE]  =
                "extend due date";
            names[CHECKIN_NO_HOLDS]  =
                "check in without fulfilling holds";
            names[SMS_PATRON_OPT_OUT] =
                "opt out SMS subscriptions";
            names[EDIT_SMS_TEXT]  =
                "edit SMS text";
            names[INNREACH_REPORTS]  =
                "enter Reports mode";
            names[SCHOOLCOLLECTIONS_MODE]  =
                "enter School Collections mode";
            names[SCHOOLCOLLECTIONS_UNITS]  =
                "manage collection units";
            names[RFID_WORKSTATION_CONFIGURATION]  =
                "configure RFID workstation";
            names[MILNOTICES_OVERDUE]  =
                "send Overdues";
            names[MILNOTICES_HOURLY_OVERDUE] =
                "send Hourly Overdues";
            names[MILNOTICES_RECALL]  =
                "send Recalls";
            names[MILNOTICES_HOLD_PICKUP]  =
                "send Hold Pickups";
            names[MILNOTICES_HOLD_CANCEL]  =
                "send Hold Cancellations";
            names[MILNOTICES_PAGE_SLIPS]  =
                "send Page Slips";
            names[MILNOTICES_INN_PAGE_SLIPS]  =
                "send Innreach Page Slips";
            names[MILNOTICES_PAGE_LISTS]  =
                "send Item Page Lists";
            names[MILNOTICES_MANUAL_FINES]  =
                "send Manual Fines";
            names[MILNOTICES_FINES]  =
                "send Fines";
            names[MILNOTICES_BILLS]  =
                "send Bills";
            names[MILNOTICES_ADJUSTMENTS]  =
                "send Adjustments";
            names[MILNOTICES_ALL_LOCATIONS]  =
                "send notices for all locations";
            names[OVERDUES_REPORT]  =
                "enter Overdues Report mode";
            names[ASRS_MAINTENANCE]  =
                "enter ASRS Maintenance mode";
            names[MILNOTICES_AUTO_NOTICES]  =
                "send Auto Notices";
            names[MOBILE_COLLECTION_MANAGEMENT]  =
                "enter Mobile Collections mode";
            names[COLLECTION_AGENCY_MANAGEMENT]  =
                "enter Collection Agency mode";
            names[DOUBLECHECK]  =
                "enter Return to Deposit Collection mode";
            names[CHANGE_HOLD_PRIORITY]  =
                "change hold priority";
            names[SHIPSHELF_RECEIVE] =
                "enter Held Items Delivery Receive mode";
            names[SHIPSHELF_MAINTENANCE] =
                "enter Held Items Delivery Manage mode";
            names[VIEW_CIRC_PARAMETERS]  =
                "access Circulation Parameters";
            names[EDIT_DAYS_CLOSED]  =
                "edit days closed";
            names[EDIT_HOURS_OPEN]  =
                "edit hours open";
            names[EDIT_LOANRULES]  =
                "edit loan rules";
            names[EDIT_LOANRULE_DET]  =
                "edit loan rule determiner";
            names[EDIT_LIB_PRIORITY]  =
                "edit library priority";
            names[EDIT_PBLOCKS]  =
                "edit patron blocks";
            names[EDIT_CIRC_TEXT]  =
                "edit text of circulation notices";
            names[EDIT_RESHELVETIME]  =
                "edit time to reshelve";
            names[EDIT_PREDEF_CHARGES]  =
                "edit predefined charges";
            names[EDIT_PREDEF_ROUTES]  =
                "edit predefined routes";
            names[EDIT_HOLDSHELFMAP]  =
                "edit hold pickup locations";
            names[EDIT_DEPOSITCOLMAP] =
                "edit deposit collection map";
            names[EDIT_AUTOSELFCHECK]  =
                "edit Automated Self Check-out files";
            names[EDIT_HOLD_THRESHOLDS]  =
                "edit Hold Thresholds file";
            names[VIEW_TELEFORMS_HISTORY]  =
                "view Teleforms History";
            names[EDIT_BOOKINGSPREP]  =
                "edit bookings preparation";
            names[MODIFYBOOKINGS]  =
                "modify bookings";
            names[BOOKINGSMAINTENANCE]  =
                "enter Bookings Maintenance";
            names[BOOKINGSEVENTS]  =
                "enter Events Maintenance";
            names[MILNOTICES_BIB_PAGE_LIST]  =
                "send Title Paging Lists";
            names[MILNOTICES_PRCHARGES]  =
                "send Statements of Charges";
            names[MILNOTICES_PRORGCHARGES]  =
                "send Organization Charges";
            names[MILNOTICES_PRCHECKOUTS]  =
                "send Statements of Checked Out Items";
            names[MILNOTICES_PRENOTICES]  =
                "send Courtesy Notices";
            names[MILNOTICES_FAILED_TNS_OVERDUE]  =
                "send Unsuccessful TNS Overdues";
            names[MILNOTICES_FAILED_TNS_HOLD_PICKUP]  =
                "send Unsuccessful TNS Pickups";
            names[TRANS_PAGE]  =
                "enter Transfer Paged Items mode";
            names[FISCAL_CLOSE]  =
                "fiscal close";
            names[OUTPUT_VOUCHERS]  =
                "output vouchers";
            names[PRINT_VOUCHERS]  =
                "print vouchers";
            // The vendor group sits at base 410, matching getRecordTypeIDOffset, so slots 411,
            // 412, 414 and 415 serve the record-type builders.
            names[VIEW_VENDOR_RECORDS]  =
                "view vendor records";
            names[CREATE_VENDOR_RECORDS]  =
                "create vendor records";
            names[UPDATE_VENDOR_RECORDS]  =
                "update vendor records";
            names[DELETE_VENDOR_RECORDS]  =
                "delete vendor records";
            names[DELETE_CANCELLED_ORDERS] =
                "delete cancelled orders";
            names[CAN_ACKNOWLEDGE_ACQ] =
                "acknowledgment processing";
            names[ECHECKIN]  =
                "echeckin";
            names[TEXT_TO_HOLD]  =
                "update holdings fields in checkin records";
            names[WEBBRIDGE]  =
                "access WebBridge data";
            names[WEBBRIDGE_VIEW_ONLY]  =
                "read-only WebBridge data";
            names[WEBBRIDGE_VIEW_ONLY]  =
                "read-only WebBridge data";
            names[EDIT_COVERAGE_CONVERSION_RULES]  =
                "edit coverage conversion rules";
            names[COVERAGE_EDIT]  =
                "coverage edit";
            names[COVERAGE_LOAD]  =
                "coverage load";
            names[COVERAGE_VIEW]  =
                "coverage view";
            names[WEB_MASTER]  =
                "enter Web Master mode";
            names[REFRESH_RPRO_WEBAPP]  =
                "refresh Research Pro changes";
            names[REFRESH_ECOM_WEBAPP]  =
                "refresh Ecommerce changes";
            names[REFRESH_PROGRAMREG_WEBAPP]  =
                "refresh Program Registration changes";
            names[MEDIA_VIEW_ONLY]  =
                "view media";
            names[MEDIA_ADD]  =
                "add media";
            names[MEDIA_MODIFY]  =
                "modify media";
            names[MEDIA_DELETE]  =
                "delete media";
            names[VIEW_RECORD_HIST]  =
                "view record history";
            names[PASSWORD_POLICY_EDITOR]  =
                "edit password policies";
            names[RECORD_VALIDITY_CHECK]  =
                "override validity check";
            names[SCHED_SCHEDULER_MODE]  =
                "access Scheduler mode";
            names[SCHED_TASK_BUILDER_MODE] =
                "access Task Builder mode";
            names[SCHED_JOB_HISTORY_MODE]  =
                "access Job History mode";
            names[SCHED_TASK_CREATE]  =
                "create tasks";
            names[SCHED_TASK_VIEW]  =
                "view tasks";
            names[SCHED_TASK_UPDATE] =
                "update tasks";
            names[SCHED_TASK_DELETE]  =
                "delete tasks";
            names[SCHED_JOB_CREATE]  =
                "create jobs";
            names[SCHED_JOB_VIEW]  =
                "view jobs";
            names[SCHED_JOB_UPDATE]  =
                "update jobs";
            names[SCHED_JOB_DELETE]  =
                "delete jobs";
            names[METADATA_VIEW]  =
                "view metadata";
            names[METADATA_ADD]  =
                "create metadata";
            names[METADATA_MODIFY]  =
                "update metadata";
            names[METADATA_DELETE]  =
                "delete metadata";
            names[CREATE_LISTS_LIMITED]  =
                "create lists limited";
            names[CREATE_LISTS_TEMPLATE_ADMIN]  =
                "create lists template administration";
            names[VIEW_SYSTEM_PARAMETERS]  =
                "access System Parameters";
            names[EDIT_BRANCHES]  =
                "edit branches";
            names[EDIT_CNTRYFILE]  =
                "edit country codes";
            names[EDIT_LANGFILE]  =
                "edit language codes";
            names[EDIT_FIXED_LENGTH_CODES]  =
                "edit fixed-length codes";
            names[EDIT_ITEMTYPES]  =
                "edit item types";
            names[EDIT_AGENCY_CODES]  =
                "edit agency codes";
            names[EDIT_WEBLINKS]  =
                "edit web links";
            names[EDIT_CLAIM_CYCLE]  =
                "edit claim cycle values";
            names[EDIT_EXTFUND]  =
                "edit external fund codes";
            names[EDIT_FORCUR]  =
                "edit foreign currency codes and rates";
            names[EDIT_LIBADDR]  =
                "edit RLOC-BLOC addresses";
            names[EDIT_LIBID]  =
                "edit vendor SAN file";
            names[EDIT_USETAX]  =
                "edit use tax rates";
            names[667]  =
                "view special field codes";
            names[EDIT_BRANCH_ADDR]  =
                "edit branch addresses";
            names[EDIT_SPFLD_DEFAULTS]  =
                "edit special field defaults";
            names[EDIT_FIRMFILE]  =
                "edit firm patrons";
            names[EDIT_PATRON_TYPE]  =
                "edit patron type";
            names[EDIT_PCODE3]  =
                "edit pcode3";
            names[EDIT_PCODE4]  =
                "edit pcode4";
            names[EDIT_FLOAT_DET_TABLE]  =
                "edit float determiner table";
            names[EDIT_VENDOR_MESSAGES] =
                "edit vendor messages";
            names[EDIT_MULTISELECTION_GROUPS] =
                "edit multi selection group";
            names[EDIT_VALADD] =
                "edit value added";
            names[EDIT_MULTI_VALUE_VARLEN_FLD_VALS] =
                "edit multi-value variable-length field values";
            names[EDIT_SHIPLOC] =
                "edit held item delivery locations";
            names[EDIT_ORGRECORDS] =
                "edit organization records";
            names[EDIT_STATGROUP_MAINT]  =
                "edit statistical group maintenance";
            names[EDIT_ERM_TICKLER]  =
                "edit ERM tickler";
            names[EDIT_PUA_LOANRULEDET]  =
                "edit PUA loan rule determiner";
            names[EDIT_REQUESTBAL]  =
                "edit request balance";
            names[EDIT_ITEMTYPEMAP]  =
                "edit Inn-Reach item type mapping";
            names[EDIT_PATRONTYPEMAP]  =
                "edit Inn-Reach patron type mapping";
            names[EDIT_TEXT2HOLD]  =
                "edit holdings update identifiers";
            names[EDIT_RESOURCETABLE]  =
                "edit resource table";
            names[EDIT_UNVERIFIED_PATTABLE]  =
                "edit unverified patron table";
            names[EDIT_VERIFIED_PATTABLE]  =
                "edit verified patron table";
            names[EDIT_FUNDMAINT] =
                "edit fund maintenance";
            names[EDIT_COLAGENCY] =
                "edit collection agency settings";
            names[EDIT_EMAILSUBJECT] =
                "edit email subject";
            names[EDIT_CROSSTYPE] =
                "edit cross type settings";
            names[NR_STAT_MODE] =
                "enter statistics mode";
            names[NR_STAT_EXPORT_ALL] =
                "export for all locations";
            names[EDIT_MATYPEICONS] =
                "edit material type icons";
            names[CREATE_LOGINS] =
                "create logins";
            names[EDIT_LOGINS] =
                "edit logins";
            names[DELETE_LOGINS] =
                "delete logins";
            names[MODIFY_GROUPS] =
                "modify groups";
            // Slots 751-765 cover the program and section groups at bases 750 and 760.
            names[VIEW_PROGRAMS] =
                "view program records";
            names[CREATE_PROGRAMS] =
                "create program records";
            names[EDIT_PROGRAMS] =
                "update program records";
            names[DELETE_PROGRAMS] =
                "delete program records";
            names[VIEW_SECTIONS] =
                "view section records";
            names[CREATE_SECTIONS] =
                "create section records";
            names[EDIT_SECTIONS] =
                "update section records";
            names[DELETE_SECTIONS] =
                "delete section records";
            names[MODIFY_REGISTRATION] =
                "modify registrations";
            names[MODIFY_SESSION] =
                "modify sessions";
            names[CHANGE_WAITLIST_PRIORITY] =
                "change waitlist priority";
            names[EMAIL_REGISTRANTS] =
                "email registrants";
            names[EDIT_PREDEF_EMAIL_TEXT] =
                "edit predefined email alert text";
            names[EDIT_PELIGIBILITY] =
                "edit eligibility table";
            names[EDIT_PROGRAM_TYPE] =
                "edit program type";
            names[OVERRIDE_PROGREG_BLOCKS] =
                "override registration block";
            // The volume group at base 780 fills slots 781, 782, 784 and 785.
            names[VIEW_VOLUMES] =
                "view volume records";
            names[CREATE_VOLUMES] =
                "create volume records";
            names[EDIT_VOLUMES] =
                "update volume records";
            names[DELETE_VOLUMES] =
                "delete volume records";
            // Declared constants that receive no text in this method, such as CHANGE_PASSWORD,
            // keep a null slot. Unless the server map names them, getFunction labels them
            // "<Unassigned>".
            names[EDIT_TIME2HOLD] =
                "edit time to hold";
        }
    }
}
