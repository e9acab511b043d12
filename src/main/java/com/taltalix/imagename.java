/*
 * Holds a flat table of image file names as public static final String constants, grouped by a
 * name prefix, for other classes to read by constant name. There are no methods or mutable state.
 * Each value is a bare file name with its extension and no directory, so the code that loads the
 * image must supply the location. Every initializer is a string literal, so each constant is a
 * compile-time constant that Java copies into the classes that read it; a changed value reaches a
 * caller only after that caller is recompiled. Many constants share one file name, and equal
 * literals are the same interned String.
 */
package com.taltalix;

/**
 * This class contains all the image name required for implementation
 */
public final class imagename
{


    /**
     * The value is only a file name: no folder or leading slash is part of it. The extension is
     * part of the name, and this group mixes .png and .gif, so a lookup that drops or swaps the
     * extension will not match the file.
     */
    public final static String BOOKJACKET = "dfltbookjacket.png";
    public final static String MILLENNIUM = "millennium.gif";
    public final static String MIL_ASCEND = "milascend.gif";
    public final static String MIL_DESCEND = "mildescend.gif";
    public final static String MIL_DFLTJACKET = "mildfltjacket.gif";
    /**
     * Unlike most names in this group, this value has no "mil" start. Only the value is used to
     * find the file, so the constant's prefix says nothing about the file name and a rename of the
     * constant leaves the file untouched.
     */
    public final static String MIL_DFLTPATRON = "dfltpatron.gif";
    public final static String MIL_LOADING = "milloading.gif";
    public final static String MIL_TEMPLATE_PROMPT = "templateprompt.gif";
    public final static String VIA = "via.gif";
    /**
     * Apart from this one and the value on the first line, every value in this group ends in .gif;
     * keep each extension as written when replacing an image.
     */
    public final static String SIERRA_SPINNING_LOGO = "sierra_spinning.gif";

    /**
     * Each icon in this group is a .png, unlike most of the group above. The extra spaces before
     * the equals sign only line up the values and have no effect.
     */
    public final static String QUESTION_ICON    = "question.png";
    public final static String INFORMATION_ICON = "information.png";
    public final static String WARNING_ICON     = "warning.png";
    public final static String ERROR_ICON       = "error.png";
    public final static String CHECKBOX_ICON    = "checkbox.png";

    /**
     * Most values in this group are the lowercased constant name without underscores plus .gif,
     * but some are not (see the selection-list entry below), so a file name can't safely be built
     * from a constant name; read the value.
     */
    public final static String ACQ_CLAIM = "acqclaiming.gif";
    public final static String ACQ_CONTACTS = "acqcontacts.gif";
    public final static String ACQ_CREATELISTS = "acqcreatelists.gif";
    public final static String ACQ_DATA_EXCHANGE = "acqdataexchange.gif";
    public final static String ACQ_DELETERECORDS = "acqdeleterecords.gif";
    public final static String ACQ_ESTPRICE_MGR = "acqestpricemgr.gif";
    public final static String ACQ_FISCAL_CLOSE = "acqfiscalclose.gif";
    public final static String ACQ_FOREX_MGR = "acqforexmgr.gif";
    public final static String ACQ_FUNDS = "acqfunds.gif";
    public final static String ACQ_IMPORT_INVOICES = "acqimportinvoices.gif";
    public final static String ACQ_INVOICE = "acqinvoice.gif";
    public final static String ACQ_INVOICEBROWSE = "acqinvoicebrowse.gif";
    public final static String ACQ_ORDER = "acqorders.gif";
    public final static String ACQ_OUTPUT_VOUCHERS = "acqoutputvouchers.gif";
    public final static String ACQ_PRINTVOUCHERS = "acqprintvouchers.gif";
    public final static String ACQ_RAPID_RECEIVE = "acqrapidreceive.gif";
    public final static String ACQ_RAPID_UPDATE = "acqrapidupdate.gif";
    public final static String ACQ_RECEIVE = "acqreceive.gif";
    /**
     * The value does not follow the constant name: it reads "acqaddorder.gif", not a name built
     * from SELECTION_LIST. Any code or asset rename must use this exact value.
     */
    public final static String ACQ_SELECTION_LIST = "acqaddorder.gif";
    public final static String ACQ_SELECTORS = "acqselectors.gif";
    public final static String ACQ_SEND = "acqsend.gif";
    public final static String ACQ_SEND_CLAIMS = "acqsendclaims.gif";
    public final static String ACQ_SEND_ORDERS = "acqsendorders.gif";
    public final static String ACQ_STATISTICS = "acqstatistics.gif";
    /**
     * The value has a plural "reports" while the constant is singular; the value is what must
     * match the file.
     */
    public final static String ACQ_STATUSREPORT = "acqstatusreports.gif";
    public final static String ACQ_SUGGESTIONS = "acqsuggestions.gif";
    public final static String ACQ_TASK_BUILDER = "acqtaskbuilder.gif";
    public final static String ACQ_UPONELEVEL = "acquponelevel.gif";
    public final static String ACQ_VENDORS = "acqvendors.gif";
    public final static String ACQ_VENDORSTATS = "acqvendorstats.gif";

    /**
     * These values are all distinct from the like-named values in other groups, e.g. the
     * create-lists image here is "admcreatelists.gif", separate from "acqcreatelists.gif", so each
     * group can change its own image without touching the others.
     */
    public final static String ADM_ADV_SYSADMIN = "admadvsysadmin.gif";
    public final static String ADM_CREATELISTS = "admcreatelists.gif";
    public final static String ADM_DATA_EXCHANGE = "admdataexchange.gif";
    public final static String ADM_DELETERECORDS = "admdeleterecords.gif";
    public final static String ADM_WEB_MASTER = "admwebmaster.gif";
    public final static String ADM_ELECTRONICHOLDINGS = "admelectronicholdings.gif";
    public final static String ADM_MATCHEDIT = "admmatchedit.gif";
    public final static String ADM_STATISTICS = "admstatistics.gif";
    public final static String ADM_URLCHECKER = "admurlchecker.gif";
    public final static String ADM_WEBOPTIONS = "admweboptions.gif";
    public final static String ADM_UPONELEVEL = "admuponelevel.gif";
    public final static String ADM_SCHED_HISTORY = "admschedhistory.gif";
    public final static String ADM_SCHEDULER = "admscheduler.gif";
    public final static String ADM_TASK_BUILDER = "admtaskbuilder.gif";

    /**
     * Every value in this group starts with "mb" rather than the "cb" prefix of the constant
     * names, so a search for the files by the constant prefix will not find them.
     */
    public final static String CB_ACQ = "mbacq.gif";
    public final static String CB_CAT = "mbcat.gif";
    public final static String CB_CIRC = "mbcirc.gif";
    public final static String CB_HELP = "mbhelp.gif";
    public final static String CB_ILL = "mbill.gif";
    public final static String CB_INFO = "mbinfo.gif";
    public final static String CB_KIDSPAC = "mbkidspac.gif";
    public final static String CB_MILL = "mbmill.gif";
    public final static String CB_SER = "mbser.gif";
    public final static String CB_TELNET = "mbtelnet.gif";
    public final static String CB_WEBPAC = "mbwebpac.gif";
    public final static String CB_WEBREP = "mbwebrep.gif";

    /**
     * The largest .gif group. Almost all values start with "circ", and most follow the constant
     * name, but several do not, as noted below.
     */
    public final static String CIRC_ASRS= "circasrs.gif";
    public final static String CIRC_BOOKINGS_EVENT = "circbookingsevent.gif";
    public final static String CIRC_BOOKINGS_MAINT = "circbookingsmaint.gif";
    public final static String CIRC_CHECKIN = "circcheckin.gif";
    public final static String CIRC_CHECKOUT = "circcheckout.gif";
    public final static String CIRC_COLLECTION_AGENCY = "circcollectionagency.gif";
    public final static String CIRC_COUNTCOPYUSE = "circcountcopyuse.gif";
    public final static String CIRC_COUNTINTERNALUSE = "circcountinternaluse.gif";
    public final static String CIRC_COUNTIUSE3 = "circcountiuse3.gif";
    public final static String CIRC_COUNTPIUSE = "circcountpiuse.gif";
    public final static String CIRC_COUNTPORTABLE = "circcountportable.gif";
    public final static String CIRC_COUNTUSE = "circcountuse.gif";
    public final static String CIRC_CREATELISTS = "circcreatelists.gif";
    public final static String CIRC_DATA_EXCHANGE = "circdataexchange.gif";
    public final static String CIRC_DESK = "circdesk.gif";
    public final static String CIRC_DELETERECORDS = "circdeleterecords.gif";
    public final static String CIRC_DISTLEARN = "circdistlearn.gif";
    public final static String CIRC_DISTLEARN_CHECKOUT = "circdistlearncheckout.gif";
    public final static String CIRC_DISTLEARN_HOLDSHELF = "circdistlearnholdshelf.gif";
    public final static String CIRC_DISTLEARN_PROGRESS = "circdistlearnprogress.gif";
    public final static String CIRC_DISTLEARN_RECEIVE = "circdistlearnreceive.gif";
    public final static String CIRC_DISTLEARN_RETURN = "circdistlearnreturn.gif";
    public final static String CIRC_DISTLEARN_STAT = "circdistlearnstat.gif";
    public final static String CIRC_DOUBLE_CHECK = "circdoublecheck.gif";
    public final static String CIRC_FINESPAID = "circfinespaid.gif";
    public final static String CIRC_HOLDSBYTITLE = "circholdsbytitle.gif";
    public final static String CIRC_HOLDSHELF = "circholdshelf.gif";
    public final static String CIRC_HOLDSVIEW = "circholdsview.gif";
    public final static String CIRC_HOMEBOUND = "circhomebound.gif";
    public final static String CIRC_HRNOTICES = "circhrnotices.gif";
    public final static String CIRC_IRCHECKOUT = "circircheckout.gif";
    public final static String CIRC_IRRETURN = "circirreturn.gif";
    public final static String CIRC_IRSYSTEM = "circirsystem.gif";
    public final static String CIRC_IRVISITCKHOUT = "circirvisitckhout.gif";
    public final static String CIRC_MATBOOKING = "circmatbooking.gif";
    public final static String CIRC_MERGEPATRONS = "circmergepatrons.gif";
    public final static String CIRC_MOBILE_COLLECTION = "circmobilecollection.gif";
    /**
     * The value is "circschoolcollection.gif", which the constant name does not spell out; use the
     * value as written.
     */
    public final static String CIRC_SLS_COLLECTION = "circschoolcollection.gif";
    /**
     * The value, "circhighdemandholds.gif", differs from the constant name; only the value ties it
     * to a file.
     */
    public final static String CIRC_HOLD_THRESHOLDS = "circhighdemandholds.gif";
    public final static String CIRC_NOTICES = "circnotices.gif";
    public final static String CIRC_PATRONREG = "circpatronreg.gif";
    public final static String CIRC_RAPIDUPDATE = "circrapidupdate.gif";
    public final static String CIRC_RECEIVE = "circreceive.gif";
    public final static String CIRC_RENEW = "circrenew.gif";
    public final static String CIRC_RESERVES = "circreserves.gif";
    /**
     * These three ship-shelf values use "menu", "receive" and "manage" suffixes that differ from
     * the constant names, e.g. the VIEW constant two lines down maps to "shipshelfmanage".
     */
    public final static String CIRC_SHIPSHELF = "circshipshelfmenu.gif";
    public final static String CIRC_SHIPSHELFRECV = "circshipshelfreceive.gif";
    public final static String CIRC_SHIPSHELFVIEW = "circshipshelfmanage.gif";
    public final static String CIRC_STATISTICS = "circstatistics.gif";
    public final static String CIRC_TASK_BUILDER = "circtaskbuilder.gif";
    public final static String CIRC_TRANS_PAGE = "circtranspage.gif";
    public final static String CIRC_UPONELEVEL = "circuponelevel.gif";
    public final static String CIRC_OFFLINE_FILE_PROCESSING = "circoffline.gif";
    public final static String CIRC_UNFILLED_PAGES = "circunfilledpages.gif";

    /**
     * In this group several values name the file after a different word than the constant does;
     * for example the consortial-borrowing constant maps to "dcbpatroncheckout.gif" and the two
     * check-in constants map to "notmyitem" and "myitem" files.
     */
    public final static String DCB = "dcb.gif";
    public final static String DCB_CONSORTIAL_BORROWING = "dcbpatroncheckout.gif";
    public final static String DCB_VIRTUAL_CHECKIN = "dcbnotmyitemcheckin.gif";
    public final static String DCB_INST_CHECKOUT = "dcblibcheckout.gif";
    public final static String DCB_VISITOR_CHECKOUT = "dcbvisitorcheckout.gif";
    public final static String DCB_PUA = "dcbpickupanywhere.gif";
    public final static String DCB_SEARCH_HOLDS = "dcbsearchholds.gif";
    public final static String DCB_VIEW_HOLDSHELF = "dcbholdshelf.gif";
    public final static String DCB_REAL_CHECKIN = "dcbmyitemcheckin.gif";
    public final static String DCB_RETURN_UNCIRC = "dcbreturnuncirc.gif";
    public final static String DCB_CREATELISTS = "dcbcreatelists.gif";
    public final static String DCB_NOTICES = "dcbnotices.gif";
    public final static String DCB_TOO_LONG_REPORTS = "dcbtoolong.gif";
    public final static String DCB_STATISTICS = "dcbstatistics.gif";
    public final static String DCB_MERGE_PATRONS = "dcbmergepatrons.gif";

    /**
     * These values have no group prefix, so they are separate files from the "adm"-prefixed
     * scheduler images above even where the constant suffixes match.
     */
    public final static String SCHED_HISTORY = "schedhistory.gif";
    public final static String SCHED_SCHEDULER = "schedscheduler.gif";
    public final static String SCHED_TASK_BUILDER = "schedtaskbuilder.gif";

    /**
     * All values here start with "cpro" rather than the constant prefix; the files must carry
     * these exact names.
     */
    public final static String SYM_ADMIN = "cproadmin.gif";
    public final static String SYM_PRIVATE = "cproprivate.gif";
    public final static String SYM_PUBLIC = "cpropublic.gif";
    public final static String SYM_COMMUNITY = "cprocommunity.gif";
    public final static String SYM_COLLECTION = "cprocollection.gif";
    public final static String SYM_DIGITEM = "cprodigitem.gif";
    public final static String SYM_MEMBER = "cpromember.gif";
    public final static String SYM_MEMBER_ADMIN = "cpromemberadmin.gif";
    public final static String SYM_STATISTICS = "cprostatistics.gif";
    public final static String SYM_URLCHECK = "cprourlchecker.gif";
    public final static String SYM_WEB_MASTER = "cprowebmaster.gif";
    public final static String SYM_WEB_OPTIONS = "cproweboptions.gif";
    public final static String SYM_DATA_EXCHANGE = "cprodataexchange.gif";

    /**
     * Both a checkout and a chkout constant exist here with different values, "illcheckout.gif"
     * and "illchkout.gif", so they are two files, not one.
     */
    public final static String ILL_ARTEMAIL_MODE= "illartemailmode.gif";
    public final static String ILL_CANCELLED= "illcancelled.gif";
    public final static String ILL_CANCELLEDREQUESTS = "illcancelledrequests.gif";
    public final static String ILL_CHECKIN = "illcheckin.gif";
    public final static String ILL_CHECKOUT = "illcheckout.gif";
    public final static String ILL_CHKOUT = "illchkout.gif";
    public final static String ILL_CREATELISTS = "illcreatelists.gif";
    public final static String ILL_ENTER = "illenter.gif";
    public final static String ILL_ENTERREQUESTS = "illenterrequests.gif";
    public final static String ILL_FILLED = "illfilled.gif";
    public final static String ILL_FILLEDREQUESTS = "illfilledrequests.gif";
    public final static String ILL_NEW = "illnew.gif";
    public final static String ILL_NEWREQUESTS = "illnewrequests.gif";
    public final static String ILL_PENDING = "illpending.gif";
    public final static String ILL_PENDINGREQUESTS = "illpendingrequests.gif";
    public final static String ILL_RAPIDUPDATE = "illrapidupdate.gif";
    public final static String ILL_REPEATARTE = "illrepeatarte.gif";
    public final static String ILL_RETURNS = "illreturns.gif";
    public final static String ILL_STATISTICS = "illstatistics.gif";
    /**
     * This value carries the "circ" prefix rather than "ill", so it does not follow this group's
     * file naming.
     */
    public final static String ILL_REPORTS = "circirtoolong.gif";
    public final static String ILL_UPONELEVEL = "illuponelevel.gif";

    /**
     * The first value here has no "cat" prefix, while the rest of the group does; copy each value
     * exactly rather than deriving it.
     */
    public final static String CAT_CATALOGING = "cataloging.gif";
    public final static String CAT_CREATELISTS = "catcreatelists.gif";
    public final static String CAT_DELETERECORDS = "catdeleterecords.gif";
    public final static String CAT_DELETEITEM = "catdelteitem.gif";
    public final static String CAT_DUBLINBATCH = "catmetadataloader.gif";
    public final static String CAT_HEADINGSRPT = "catheadingsrpt.gif";
    public final static String CAT_GLOBALUPDATE = "catglobalupdate.gif";
    public final static String CAT_RAPIDUPDATE = "catrapidupdate.gif";
    public final static String CAT_RECEIVE = "catreceive.gif";
    public final static String CAT_TRANSFER = "cattransfer.gif";
    public final static String CAT_UPONELEVEL = "catuponelevel.gif";
    public final static String CAT_QUICKEDIT = "catquickedit.gif";
    public final static String CAT_TASK_BUILDER = "cattaskbuilder.gif";
    public final static String CAT_URLCHECK = "caturlchecker.gif";
    public final static String CAT_JLOAD = "catjload.gif";
    public final static String CAT_LEGAL_DEPOSIT = "catlegaldeposit.gif";
    public final static String CAT_STATISTICS = "catstatistics.gif";

    /**
     * The only constant with this prefix.
     */
    public final static String STAT_COPY_NAME = "statcopyname.gif";

    /**
     * Every value here is "ser" plus a lowercased suffix and .gif; the bindery constant, for
     * instance, maps to "sertobindery.gif".
     */
    public final static String SER_BINDING = "serbinding.gif";
    public final static String SER_CHECKIN = "sercheckin.gif";
    public final static String SER_CHECKINBOUND = "sercheckinbound.gif";
    public final static String SER_CLAIMING = "serclaiming.gif";
    public final static String SER_CONTACTS = "sercontacts.gif";
    public final static String SER_CREATELISTS = "sercreatelists.gif";
    public final static String SER_DELETERECORDS = "serdeleterecords.gif";
    public final static String SER_ECHECKIN = "serecheckin.gif";
    public final static String SER_ELECTRONICHOLDINGS = "serelectronicholdings.gif";
    public final static String SER_MATCHEDIT = "sermatchedit.gif";
    public final static String SER_RAPIDRECEIVE = "serrapidreceive.gif";
    public final static String SER_RAPIDUPDATE = "serrapidupdate.gif";
    public final static String SER_RECEIVE = "serreceive.gif";
    public final static String SER_ROUTING = "serrouting.gif";
    public final static String SER_SEND = "sersend.gif";
    public final static String SER_SENDBIND = "sersendbind.gif";
    public final static String SER_SENDCLAIMS = "sersendclaims.gif";
    public final static String SER_SENDORDERS = "sersendorders.gif";
    public final static String SER_STATISTICS = "serstatistics.gif";
    public final static String SER_TASK_BUILDER = "sertaskbuilder.gif";
    public final static String SER_TOBINDERY = "sertobindery.gif";
    public final static String SER_UPONELEVEL = "seruponelevel.gif";
    public final static String SER_VENDORS = "servendors.gif";

    /**
     * Values here start with "erm"; as elsewhere, each value must match its file exactly,
     * including case.
     */
    public final static String ERM_CONTACTS = "ermcontacts.gif";
    public final static String ERM_CREATELISTS = "ermcreatelists.gif";
    public final static String ERM_ELECTRONICHOLDINGS = "ermelectronicholdings.gif";
    public final static String ERM_GLOBALUPDATE = "ermglobalupdate.gif";
    public final static String ERM_INVOICE = "erminvoice.gif";
    public final static String ERM_MATCHEDIT = "ermmatchedit.gif";
    public final static String ERM_QUICKEDIT = "ermquickedit.gif";
    public final static String ERM_URLCHECKER = "ermurlchecker.gif";
    public final static String ERM_VENDORS = "ermcreatelists.gif";
    public final static String ERM_TITLEOVERLAP = "ermtitleoverlap.gif";
    public final static String ERM_DELETERECORDS = "ermdeleterecords.gif";

    /**
     * The constants end in REQS but the values use the singular "req", e.g. "nrmediatereq.gif";
     * the values are what the files must be named.
     */
    public final static String NR_MEDIATEREQS = "nrmediatereq.gif";
    public final static String NR_PAGEREQS = "nrprintpagereq.gif";
    public final static String NR_PROCESSPAGEREQS = "nrprocesspagereq.gif";
    public final static String NR_CHECKINREQS = "nrcheckinreq.gif";
    public final static String NR_VIEWREQS = "nrviewreq.gif";
    public final static String NR_STATISTICS = "nrstatistics.gif";
    public final static String NR_UPONELEVEL = "nruponelevel.gif";
    public final static String NR_STAT_REPORT = "nrstatreport.gif";
    public final static String NR_COPYRIGHT_REPORT = "nrcopyright.gif";
    public final static String NR_REQUEST_DETAIL = "nrrequestdetail.gif";

    /**
     * A .png among a run of .gif groups, and its value has no "pro" prefix.
     */
    public final static String PRO_TEST = "launch_56.png";

    /**
     * This group mixes .gif, .png and one .jpg, and several values use underscores or hyphens, so
     * extension and punctuation must be kept as written.
     */
    public final static String SIERRA = "sierra.gif";
    public final static String SIERRA_ICON = "sierra_small.png";
    public final static String SIERRA_LOGO = "sierra_logo.png";
    public final static String SIERRA_DOWN_ARROW = "sierra_down_arrow.png";
    public final static String SIERRA_SEARCH = "sierra_search.png";
    public final static String SIERRA_SEARCH_BUTTON = "sierra_search_btn.png";
    /**
     * The only .jpg value in the class.
     */
    public final static String SIERRA_BACKGROUND = "sierra_background.jpg";
    public final static String SIERRA_UPPER_BACKGROUND = "sierra_upper_background.png";
    public final static String SIERRA_WATERMARK_BACKGROUND = "sierra_watermark.png";
    public final static String SIERRA_INFO = "info_icon.png";
    public final static String SIERRA_INFO_W = "info_icon_white.png";
    public final static String SIERRA_RTL_MENU_ICON = "arrow-menu-rtl.png";

    /**
     * Most values here start with "pr", but the calendar value is "view_calendar.png", a .png
     * without the prefix.
     */
    public final static String PR_REGDESK = "prregdesk.gif";
    public final static String PR_VIEWCALENDAR = "view_calendar.png";
    public final static String PR_RAPIDUP = "prrapidupdate.gif";
    public final static String PR_CREATELISTS = "prcreatelists.gif";
    public final static String PR_STATISTICS = "prstatistics.gif";
    public final static String PR_DELETERECORDS = "prdeleterecords.gif";

    /**
     * Two values in their own group, each prefix plus suffix and .gif.
     */
    public final static String MD_EDITATTR = "mdeditattr.gif";
    public final static String MD_TAGHELP = "mdtaghelp.gif";

    // Toolbar images
    public final static String TB_ACQUIRE = "acquire.png";
    /**
     * From here most values are .png, and many toolbar constants share one file. Equal string
     * literals are interned, so for example the add-record and new-record constants hold the very
     * same String; code that keys on the value can't tell which constant produced it.
     */
    public final static String TB_ADDRECORD = "add_record.png";
    public final static String TB_ALLOCATE = "tballocate.png";
    public final static String TB_APPENDLIST = "append.png";
    public final static String TB_AQUIREITEMS = "acquire.png";
    public final static String TB_ARROWDOWN = "tbarrowdown.png";
    public final static String TB_ARROWLEFT = "tbarrowleft.png";
    public final static String TB_ARROWRIGHT = "tbarrowright.png";
    public final static String TB_ARROWUP = "tbarrowup.png";
    /**
     * This constant shares "overlay.png" with the overlay constant further down, so both show the
     * same image.
     */
    public final static String TB_ASRSPATRONLOG = "overlay.png";
    @Deprecated
    public final static String TB_AUTO_REPORT = "tbautoreport.png";
    public final static String TB_BEAM = "tbbeam.png";
    public final static String TB_BACK = "back.png";
    public final static String TB_BULLET = "tbbullet.png";
    public final static String TB_CALENDAR = "calendar.png";
    public final static String TB_CANCEL = "cancel.png";
    /**
     * "cancel.png" is shared by four constants in this block: the cancel, cancel-invoice and
     * cancel-items constants here and the deprecated stop-list constant later. Replacing that file
     * changes all four images.
     */
    public final static String TB_CANCELINVOICE = "cancel.png";
    public final static String TB_CANCELITEMS = "cancel.png";
    /**
     * "clear.png" is shared by the three clear constants in a row; a new image for one of them
     * needs a new value, not a new file under this name.
     */
    public final static String TB_CLEARFINESPAID = "clear.png";
    public final static String TB_CLEARLIST = "clear.png";
    public final static String TB_CLEARSELECTED = "clear.png";
    public final static String TB_CLOSEFOLDER = "close_file.png";
    public final static String TB_COL_NO_HIDE = "hide_column.png";
    public final static String TB_COPYLIST = "copy.png";
    public final static String TB_CORRECT_MARC = "correct.png";
    public final static String TB_CREATE = "create.png";
    public final static String TB_CREATEITEMS = "tbcreateitems.png";
    public final static String TB_BROWSE = "browse.png";
    @Deprecated
    public final static String TB_CREATE_REPORT = "tbcreatereport.png";
    public final static String TB_DEDUPE = "dedupe.png";
    public final static String TB_DELETE = "delete.png";
    /**
     * This value's spelling differs from the constant name; it must match the file exactly.
     */
    public final static String TB_DELETERESOURCE = "delete_reource.png";
    /**
     * "delete.png" is shared by six constants: the plain, fund, record and vendor delete constants
     * here, plus the job-load delete and remove-item constants below.
     */
    public final static String TB_DELETEFUND = "delete.png";
    public final static String TB_DELETERECORD = "delete.png";
    public final static String TB_DELETEVENDOR = "delete.png";
    public final static String TB_DETAIL_PRINT = "print_detail.png";
    public final static String TB_DOWNLOAD = "download.png";
    @Deprecated
    public final static String TB_DUPLICATES = "tbduplicates.png";
    public final static String TB_EDITRECORD = "edit.png";
    public final static String TB_EXPORT = "export.png";
    public final static String TB_EXPORTRECORD = "export.png";
    public final static String TB_FINDFUND = "find_funds.png";
    public final static String TB_FINESDETAIL = "view_detail.png";
    public final static String TB_FINISHINVOICE = "correct.png";
    public final static String TB_FUNDQUICKLIST = "quick_list.png";
    public final static String TB_FUNDPUT = "put.png";
    public final static String TB_HELP = "tbhelp.png";
    /**
     * This value is a .gif with capital letters, unlike the lowercase .png names around it; on
     * file systems or archives that compare names by case, it must keep the capital H.
     */
    public final static String TB_HISTORY = "History16.gif";
    public final static String TB_IMPORT = "tbimport.png";
    @Deprecated
    public final static String TB_INSERTFUND = "tbinsertfund.png";
    public final static String TB_INSERTVENDOR = "insert_vendor.png";
    public final static String TB_INSERT = "insert.png";
    @Deprecated
    public final static String TB_INTER_REPORT = "tbinterreport.png";
    public final static String TB_ISSUE = "tbissue.png";
    /**
     * The job-load constants mix their own "tbjload" files with files shared elsewhere: count,
     * delete, edit, load, next, prepare_file, back and view_record all belong to other constants
     * too.
     */
    public final static String TB_JLOADCOUNT = "count.png";
    public final static String TB_JLOADCREATE = "tbjloadcreate.png";
    public final static String TB_JLOADDELETE = "delete.png";
    public final static String TB_JLOADEDIT = "edit.png";
    public final static String TB_JLOADEXEC = "tbjloadexec.png";
    public final static String TB_JLOADGET = "tbjloadget.png";
    public final static String TB_JLOADLOAD = "load.png";
    public final static String TB_JLOADNEXT = "next.png";
    public final static String TB_JLOADPREP = "prepare_file.png";
    /**
     * Shares "back.png" with the back constant above, so the previous-step and back buttons show
     * one image.
     */
    public final static String TB_JLOADPREVIOUS = "back.png";
    public final static String TB_JLOADPUT = "tbjloadput.png";
    public final static String TB_JLOADRELOAD = "tbjloadreload.png";
    public final static String TB_JLOADSEARCH = "tbjloadsearch.png";
    public final static String TB_JLOADVIEW = "view_record.png";
    @Deprecated
    public final static String TB_LIMIT = "tblimit.png";
    public final static String TB_LOCK = "tblock.png";
    @Deprecated
    public final static String TB_MEDIA = "tbmedia.png";
    @Deprecated
    public final static String TB_MESSAGE = "tbmessage.png";
    @Deprecated
    public final static String TB_METADATA = "tbmetadata.png";
    /**
     * The mobile-collection constants reuse "prepare_file.png" and "next.png" from the job-load
     * group.
     */
    public final static String TB_MOBILECOLLECTIONPICKLIST = "prepare_file.png";
    public final static String TB_MOBILECOLLECTIONTRASNFER = "next.png";
    /**
     * "new.png" is shared by six constants: collection, community, digital item, fund, member and
     * vendor. The folder and record constants use other files.
     */
    public final static String TB_NEWCOLLECTION = "new.png";
    public final static String TB_NEWCOMMUNITY = "new.png";
    public final static String TB_NEWDIGITEM = "new.png";
    public final static String TB_NEWFOLDER = "add_group.png";
    public final static String TB_NEWFUND = "new.png";
    public final static String TB_NEWMEMBER = "new.png";
    /**
     * Same value as the add-record constant, so both resolve to one file.
     */
    public final static String TB_NEWRECORD = "add_record.png";
    public final static String TB_NEWVENDOR = "new.png";
    public final static String TB_NOTIFYPATRON = "notify_patron.png";
    public final static String TB_NOTIFYSUPPLIER = "notify.png";
    public final static String TB_OVERLAY = "overlay.png";
    public final static String TB_PREPARE = "prepare_file.png";
    public final static String TB_PREVIEW = "view_record.png";
    public final static String TB_PRINT = "print.png";
    public final static String TB_PRINT_POSTAL_REGISTER = "print.png";
    public final static String TB_PROCESSITEMS = "load.png";
    public final static String TB_PROMPT = "prompt.png";
    public final static String TB_RECEIVE = "receive_items.png";
    public final static String TB_REDO = "redo.png";
    public final static String TB_REFRESH = "refresh.png";
    /**
     * Deprecated, but it shares "refresh.png" with the refresh constant above, which is not
     * deprecated; removing this constant would not remove the file.
     */
    @Deprecated
    public final static String TB_REFRESHTABLE = "refresh.png";
    public final static String TB_RELEASELIST = "release.png";
    public final static String TB_OWNLIST = "own.png";
    public final static String TB_CANCELLIST = "stop.png";
    public final static String TB_REMOVEITEM = "delete.png";
    @Deprecated
    public final static String TB_REMOVELIST = "tbremovelist.png";
    public final static String TB_RENAMELIST = "rename_stats_file.png";
    public final static String TB_REREQUEST = "rerequest_items.png";
    /**
     * Same value as the non-deprecated rerequest constant above.
     */
    @Deprecated
    public final static String TB_REREQUESTITEMS = "rerequest_items.png";
    public final static String TB_UNFORMAT = "unformat.png";
    public final static String TB_RESTART = "restart_server.png";
    /**
     * Shares "redo.png" with the redo constant, so reset-defaults and redo show the same image.
     */
    public final static String TB_RESET_DEFAULTS = "redo.png";
    @Deprecated
    public final static String TB_RESUMELIST = "tbresumelist.png";
    public final static String TB_RETURNITEM = "tbreturnitem.png";
    public final static String TB_ROW_NO_HIDE = "hide_row.png";
    public final static String TB_SAVE = "save_changes.png";
    public final static String TB_SAVEAS = "save_as.png";
    public final static String TB_SAVE_ALL = "save_all_records.png";
    public final static String TB_SEARCH = "tbsearch.png";
    /**
     * "correct.png" is shared by three constants: this one, the correct-MARC constant and the
     * finish-invoice constant.
     */
    public final static String TB_SELECT = "correct.png";
    @Deprecated
    public final static String TB_SELECTRECORD = "tbselectrecord.png";
    /**
     * Shares "insert.png" with the insert constant above.
     */
    public final static String TB_SEND = "insert.png";
    @Deprecated
    public final static String TB_SHIFT = "tbshift.png";
    public final static String TB_SHOWBOTHINVOICE = "tbshowbothinvoice.png";
    public final static String TB_SHOWINVOICE = "tbshowinvoice.png";
    public final static String TB_SHOWRECORD = "summary.png";
    public final static String TB_STATS = "view_totals.png";
    /**
     * Deprecated, and its value is "cancel.png", the same file used by three non-deprecated cancel
     * constants above.
     */
    @Deprecated
    public final static String TB_STOPLIST = "cancel.png";
    public final static String TB_SUMMARY = "summary.png";
    public final static String TB_SUSPENDINVOICE = "suspend_invoice.png";
    @Deprecated
    public final static String TB_SUSPENDLIST = "tbsuspendlist.png";
    /**
     * A .gif among the .png toolbar values; the digit in the name is part of the file name.
     */
    public final static String TB_TOGGLE = "toggle5.gif";
    public final static String TB_MOVE = "move.png";
    public final static String TB_TOGGLECURRENCY = "tbtogglecurrency.png";
    @Deprecated
    public final static String TB_TOGGLERECORD = "tbtogglerecord.png";
    /**
     * "view_detail.png" is shared by four constants: fines detail, transaction-page log, view fund
     * and view vendor.
     */
    public final static String TB_TRANS_PAGE_LOG = "view_detail.png";
    public final static String TB_UNDO = "undo.png";
    public final static String TB_UPDATE = "update_requests.png";
    public final static String TB_UPLOAD = "upload.png";
    public final static String TB_VERIFY = "verify_heading.png";
    /**
     * "view_record.png" is shared by four constants: job-load view, preview, view existing and
     * view record.
     */
    public final static String TB_VIEWEXISTING = "view_record.png";
    public final static String TB_VIEWFUND = "view_detail.png";
    public final static String TB_VIEWRECORD = "view_record.png";
    public final static String TB_VIEWVENDOR = "view_detail.png";
    @Deprecated
    public final static String TB_WEBBRIDGE = "tbwebbridge.png";
    @Deprecated
    public final static String TB_WEBBRIDGEEDIT = "tbwebbridgeedit.png";

    /**
     * These _PRO values end in a capitalised suffix before .png, so they must match case exactly.
     * Each is a separate file from its base constant, e.g. browse uses "browse.png" here but
     * "tbbrowseSierra.png" in this block. The limit, media, metadata and web-bridge base constants
     * are deprecated above; their _PRO forms here are not.
     */
    public final static String TB_BROWSE_PRO = "tbbrowseSierra.png";
    public final static String TB_EDITRECORD_PRO = "tbeditrecordSierra.png";
    public final static String TB_LIMIT_PRO = "tblimitSierra.png";
    public final static String TB_MEDIA_PRO = "tbmediaSierra.png";
    public final static String TB_METADATA_PRO = "tbmetadataSierra.png";
    public final static String TB_NEWRECORD_PRO = "tbnewrecordSierra.png";
    public final static String TB_PRINT_PRO = "tbprintSierra.png";
    public final static String TB_SUMMARY_PRO = "tbsummarySierra.png";
    public final static String TB_VIEWRECORD_PRO = "tbviewrecordSierra.png";
    public final static String TB_WEBBRIDGE_PRO = "tbwebbridgeSierra.png";

    //Other webPAC Pro Icons
    public final static String PRO_EXPAND_TREE = "plus.png";
    public final static String PRO_COLLAPSE_TREE = "minus.png";
    public final static String PRO_DEFAULT_MATERIAL_TYPE = "media_book.png";
    /**
     * Despite its TB prefix this sits outside the toolbar block, and its file has no "tb" prefix.
     */
    public final static String TB_PATHFINDER = "pathfinder.png";

    /**
     * Shares "minus.png" with the collapse-tree constant above, so a change to that file changes
     * both.
     */
    public final static String BR_EXPANDED = "minus.png";
    /**
     * Shares "plus.png" with the expand-tree constant above.
     */
    public final static String BR_COLLAPSED = "plus.png";
    public final static String BR_SUBGROUP = "arrow.png";
    /**
     * A separate file from the plain subgroup arrow on the line before; the two are not derived
     * from each other.
     */
    public final static String BR_SUBGROUP_REVERSED = "reversed_arrow.png";
}
