/*
 * Supplies the default contents of a per-user options file that uses the base name "mil_opt". The
 * two constructors pass the user name, and optionally an existing iiioptfile, up to the parent.
 * getDefaultFileStructure appends section comments, plain comments and option defaults, in call
 * order, to one Vector that it keeps in the inherited m_DefaultFile field. That Vector is built on
 * the first call only; later calls return the same object, so any change a caller makes to it is
 * seen by every later caller. Macros join the structure only when the user name is empty at the
 * time of that first build. The public string constants are named values grouped by module prefix,
 * and the two static due-slip helpers can be called without an instance.
 */
package com.taltalix;

import java.util.Vector;

/************************************************
** milmanageropt -- Manager Options component **
***********************************************/

public class milmanageropt extends iiioptfile
{
  /**
   * Passes only the user name to the parent constructor and sets no state of its own, so
   * m_DefaultFile stays unbuilt until getDefaultFileStructure is first called on this instance.
   */
  public milmanageropt (String sUsername)
    { super (sUsername); }

  /**
   * Same as the one-argument form, but also forwards an existing iiioptfile to the parent; this
   * class keeps no reference to it, so anything done with its values is done by the parent alone.
   */
  public milmanageropt (String sUsername, iiioptfile options)
    { super (sUsername, options); }

  /**
   * Returns a fixed literal, the same for every instance whatever user name was passed in; any
   * code that finds the options file through this method depends on this literal staying
   * unchanged.
   */
  public String getBaseFilename ()
    { return "mil_opt"; }

  // Image file names models off main screen icons.
  public static final String BOOKJACKET_IMG_NAME		   = "Default Book Jacket";
  /**
   * Acquisitions group. Some values are bare words such as "Funds" or "Up", while others carry an
   * "Acq" prefix. Several bare values also occur in other groups: "Invoice", "Vendors",
   * "Contacts", "Receive", "Claiming", "Send Claims", "Rapid Update", "Data Exchange" and "Task
   * Builder". Code that matches on the string alone therefore cannot tell which group such a value
   * came from.
   */
  public static final String ACQ_ACKNOWLEDGEMENTS_MGR_NAME = "Acknowledgements";
  /**
   * Holds the same value as SER_CLAIMING_IMG_NAME, so the two constants compare equal even though
   * their names differ.
   */
  public static final String ACQ_CLAIM_NAME			   	   = "Claiming";
  /**
   * Prefixed with "Acq", which keeps it apart from the bare "Delete Records" in
   * CIRC_DELETERECORDS_IMG_NAME and from "Cat Delete Records".
   */
  public static final String ACQ_DELETERECORDS_IMG_NAME	   = "Acq Delete Records";
  public static final String ACQ_FUNDS_NAME			   	   = "Funds";
  public static final String ACQ_INVOICE_NAME			   = "Invoice";
  public static final String ACQ_INVOICEBROWSE_MGR_NAME	   = "Browse Invoices";
  public static final String ACQ_ORDER_NAME			   	   = "Orders";
  public static final String ACQ_RAPID_RECEIVE_NAME		   = "Rapid Receive";
  public static final String ACQ_RAPID_UPDATE_NAME		   = "Rapid Update";
  public static final String ACQ_RECEIVE_NAME			   = "Receive";
  /**
   * Unlike most of its neighbours, this constant, ACQ_SUGGESTIONS and ACQ_SELECTION_LIST have no
   * _NAME or _IMG_NAME suffix; a search for that suffix alone will miss them.
   */
  public static final String ACQ_SELECTORS                 = "Selectors";
  public static final String ACQ_SEND_NAME				   = "Send";
  public static final String ACQ_SEND_CLAIMS_NAME		   = "Send Claims";
  public static final String ACQ_SEND_ORDERS_NAME		   = "Send Orders";
  public static final String ACQ_SUGGESTIONS			   = "Suggestions";
  /**
   * The shortest of the up-one-level values. The other groups word the same idea differently
   * ("Admin Up One Level", "Going up a level", "Up One Level"), so none of them equals this one.
   */
  public static final String ACQ_UPONELEVEL_NAME		   = "Up";
  public static final String ACQ_VENDORS_NAME			   = "Vendors";
  public static final String ACQ_SELECTION_LIST			   = "Selection List";
  /**
   * "Acq Create Lists" and "Acq Statistics" carry the group prefix, while the circulation, DCB,
   * cataloging and ERM create-lists values and several statistics values are the bare words.
   */
  public static final String ACQ_CREATELISTS_IMG_NAME      = "Acq Create Lists";
  public static final String ACQ_STATISTICS_IMG_NAME       = "Acq Statistics";
  public static final String ACQ_VENDORSTATS_NAME          = "Vendor Statistics";
  public static final String ACQ_ESTPRICE_MGR_NAME         = "Change Eprice";
  public static final String ACQ_FOREX_MGR_NAME            = "Foreign Exchange";
  public static final String ACQ_FISCAL_CLOSE_MGR_NAME     = "Fiscal Close";
  public static final String ACQ_OUTPUT_VOUCHERS_MGR_NAME  = "Output Vouchers";
  public static final String ACQ_IMPORT_INVOICES_MGR_NAME  = "Import Invoices";
  /**
   * One of four constants whose value is exactly "Data Exchange"; the others are
   * CIRC_DATA_EXCHANGE_IMG_NAME, CAT_JLOAD_IMG_NAME and SYM_DATA_EXCHANGE_IMG_NAME.
   */
  public static final String ACQ_DATA_EXCHANGE_MGR_NAME    = "Data Exchange";
  public static final String ACQ_CONTACTS_MGR_NAME         = "Contacts";
  public static final String ACQ_PRINTVOUCHERS_MGR_NAME    = "Print Vouchers";
  /**
   * One of five constants whose value is exactly "Task Builder", shared with the circulation,
   * serials, cataloging and scheduler groups; only the admin group prefixes its version.
   */
  public static final String ACQ_TASK_BUILDER_IMG_NAME     = "Task Builder";

  /**
   * Admin group. All thirteen values here begin with "Admin", so none of them equals a value in
   * any other group, unlike the acquisitions, circulation and ERM groups. The coverage pair below
   * holds "Coverage Load" and "Coverage Edit" wording rather than words from the constant names.
   */
  public static final String ADM_ADV_SYSADMIN_IMG_NAME     	= "Admin Adv SysAdmin";
  public static final String ADM_STATISTICS_IMG_NAME           = "Admin Statistics";
  public static final String ADM_CREATELISTS_IMG_NAME	   	= "Admin Create Lists";
  public static final String ADM_URLCHECKER_IMG_NAME	   	= "Admin URL Checker";
  /**
   * The value reads "Coverage Load" while the constant says ELECTRONICHOLDINGS; code compares the
   * value, so it is the value that must match.
   */
  public static final String ADM_ELECTRONICHOLDINGS_IMG_NAME = "Admin Coverage Load";
  public static final String ADM_MATCHEDIT_IMG_NAME			= "Admin Coverage Edit";
  public static final String ADM_WEBOPTIONS_IMG_NAME		= "Admin WebOptions Edit";
  public static final String ADM_DATA_EXCHANGE_IMG_NAME     = "Admin Data Exchange";
  public static final String ADM_SCHED_HISTORY_IMG_NAME     = "Admin Scheduler History";
  public static final String ADM_SCHEDULER_IMG_NAME   		= "Admin Scheduler";
  public static final String ADM_TASK_BUILDER_IMG_NAME      = "Admin Task Builder";
  public static final String ADM_WEB_MASTER_IMG_NAME		= "Admin Web Master";
  public static final String ADM_UPONELEVEL_IMG_NAME 		= "Admin Up One Level";

  /**
   * Circulation group. The check-in value carries a "_CIRC" suffix, and the serials one carries
   * "_SER", so the two check-in values differ from each other. Many other values here ("Notices",
   * "Create Lists", "Statistics", "Data Exchange", "Task Builder", "Rapid Update", "Delete
   * Records") are bare words, several of them shared with other groups.
   */
  public static final String CIRC_CHECKIN_IMG_NAME          = "Check-In_CIRC";
  /**
   * The value is "Circulation Desk", not wording from the constant's CHECKOUT name; the ILL group
   * uses "ILL Circulation Desk", so the two stay distinct.
   */
  public static final String CIRC_CHECKOUT_IMG_NAME         = "Circulation Desk";
  public static final String CIRC_CLEAR_HOLDSHELF_IMG_NAME  = "Clear Holdshelf";
  public static final String CIRC_HOLDS_BY_TITLE_IMG_NAME   = "Holds by Title";
  public static final String CIRC_HOMEBND_RPT_IMG_NAME      = "Homebound Report";
  public static final String CIRC_IR_CHECKOUT_IMG_NAME      = "INN-Reach Check-Out";
  public static final String CIRC_MERGE_PATRON_IMG_NAME     = "Merge Duplicate Patron Records";
  public static final String CIRC_RENEW_IMG_NAME            = "Renew";
  public static final String CIRC_RESERVES_IMG_NAME         = "Course Reserves";
  public static final String CIRC_UPONELEVEL_IMG_NAME       = "Going up a level";
  public static final String CIRC_INNREACH_IMG_NAME         = "INNReach";
  public static final String CIRC_UNWANTED_IMG_NAME         = "Return Unwanted Item";
  /**
   * The six use-count values all start with "Count ", and each differs from the others only in
   * what follows that word.
   */
  public static final String CIRC_USECNT_IMG_NAME 	        = "Count Use";
  public static final String CIRC_USECNT_COPY_IMG_NAME      = "Count Copy Use";
  public static final String CIRC_USECNT_INTL_IMG_NAME      = "Count Internal Use";
  public static final String CIRC_USECNT_IUSE3_IMG_NAME     = "Count IUSE3";
  public static final String CIRC_USECNT_PIUSE_IMG_NAME  	= "Count PIUSE";
  public static final String CIRC_USECNT_PORTABLE_IMG_NAME	= "Count Portable Reader";
  public static final String CIRC_VIEW_HOLDS_IMG_NAME       = "View Outstanding Holds";
  public static final String CIRC_VISITING_IMG_NAME         = "Visiting Patron Check-Out";
  public static final String CIRC_SHIPSHELF_IMG_NAME	    = "Held Item Delivery";
  public static final String CIRC_SHIPSHELF_RECV_IMG_NAME   = "Receive Items for Held Items Delivery";
  public static final String CIRC_SHIPSHELF_VIEW_IMG_NAME   = "Manage Items In-Transit";
  public static final String CIRC_HRNOTICES_IMG_NAME     	= "Overdues Report";
  public static final String CIRC_NOTICES_IMG_NAME          = "Notices";
  public static final String CIRC_CREATELISTS_IMG_NAME      = "Create Lists";
  /**
   * The six distance-learning values all start with "Pickup Anywhere"; the first is the bare
   * phrase and the other five add one more word.
   */
  public static final String CIRC_DISTLEARN_IMG_NAME        = "Pickup Anywhere";
  public static final String CIRC_DISTLEARN_CHECKOUT_IMG_NAME    = "Pickup Anywhere Checkout";
  public static final String CIRC_DISTLEARN_RECEIVE_IMG_NAME     = "Pickup Anywhere Receive";
  public static final String CIRC_DISTLEARN_RETURN_IMG_NAME      = "Pickup Anywhere Return";
  public static final String CIRC_DISTLEARN_HOLDSHELF_IMG_NAME   = "Pickup Anywhere Holdshelf";
  public static final String CIRC_DISTLEARN_STAT_IMG_NAME        = "Pickup Anywhere Statistics";
  /**
   * The first of five constants whose value is exactly "Statistics", shared with the DCB, serials,
   * cataloging and non-return groups.
   */
  public static final String CIRC_STATISTICS_IMG_NAME	 	 = "Statistics";
  public static final String CIRC_ASRS_IMG_NAME              		 = "Asrs Maintenance";
  public static final String CIRC_MOBILE_COLLECTION_IMG_NAME	     = "Mobile Collections Maintenance";
  public static final String CIRC_DOUBLE_CHECK_IMG_NAME			     = "Deposit Collection Checkin";
  public static final String CIRC_BOOKINGS_MAINT_IMG_NAME 	     = "Bookings Maint";
  public static final String CIRC_BOOKINGS_EVENT_IMG_NAME 	     = "Bookings Event";
  public static final String CIRC_TRANS_PAGE_IMG_NAME        		     = "Transfer Paged Item";

  /**
   * Equals ACQ_DATA_EXCHANGE_MGR_NAME, CAT_JLOAD_IMG_NAME and SYM_DATA_EXCHANGE_IMG_NAME; the
   * admin group alone prefixes its version.
   */
  public static final String CIRC_DATA_EXCHANGE_IMG_NAME     = "Data Exchange";
  /**
   * Equals the acquisitions, serials, cataloging and scheduler task-builder values.
   */
  public static final String CIRC_TASK_BUILDER_IMG_NAME      = "Task Builder";

  /**
   * Bare "Delete Records". The acquisitions and cataloging values add a group prefix, and
   * CAT_DELETERECORD_IMG_NAME is the singular "Delete Record".
   */
  public static final String CIRC_DELETERECORDS_IMG_NAME     = "Delete Records";
  public static final String CIRC_VIEW_FINES_PAID_IMG_NAME   = "View Fines Detail";

  /**
   * The same value as ACQ_RAPID_UPDATE_NAME and CAT_RAPIDUPDATE_IMG_NAME. The serials and
   * program-registration values use "Serial Rapid Update" and "PR Rapid Update" instead.
   */
  public static final String CIRC_RAPIDUPDATE_IMG_NAME       = "Rapid Update";

  /**
   * DCB group. The values name the action, such as "Patron Check-Out" or "Not My Item Check-In",
   * and carry no group prefix. "Notices", "Create Lists" and "Statistics" below equal the
   * circulation values exactly.
   */
  public static final String DCB_CONSORT_BORROWING_IMG_NAME   = "Patron Check-Out";
  public static final String DCB_VIRTUAL_CHECKIN_IMG_NAME     = "Not My Item Check-In";
  public static final String DCB_INST_CHECKOUT_IMG_NAME   	  = "Library Check-Out";
  public static final String DCB_REAL_CHECKIN_IMG_NAME        = "My Item Check-In";
  public static final String DCB_VISITOR_CHECKOUT_IMG_NAME    = "Visitor Check-Out";
  public static final String DCB_RETURN_UNCIRC_IMG_NAME       = "Return Uncirculated Item";
  public static final String DCB_VIEW_HOLDSHELF_IMG_NAME      = "Show Holdshelf";
  public static final String DCB_SEARCH_HOLDS_IMG_NAME        = "Search/Requests";
  public static final String DCB_NOTICES_IMG_NAME             = "Notices";
  public static final String DCB_CREATELISTS_IMG_NAME         = "Create Lists";
  public static final String DCB_MERGE_PATRON_IMG_NAME        = "Merge Patrons";
  public static final String DCB_STATISTICS_IMG_NAME  	      = "Statistics";

  /**
   * ILL group. It mixes prefixed values ("ILL Check-In", "ILL Statistics", "ILL Create Lists")
   * with bare ones such as "Returns" or "New Requests". None of the bare ones equals a value in
   * another group.
   */
  public static final String ILL_CANCELED_IMG_NAME= "Cancelled Requests";
  public static final String ILL_CHECKIN_IMG_NAME = "ILL Check-In";
  public static final String ILL_CHECKOUT_IMG_NAME= "ILL Circulation Desk";
  public static final String ILL_ENTER_IMG_NAME   = "Enter Requests";
  public static final String ILL_FILLED_IMG_NAME  = "Filled Requests";
  public static final String ILL_NEW_IMG_NAME		  = "New Requests";
  public static final String ILL_PENDING_IMG_NAME = "Pending Requests";
  public static final String ILL_RETURNS_IMG_NAME = "Returns";
  public static final String ILL_STATISTICS_IMG_NAME = "ILL Statistics";
  public static final String ILL_CREATELISTS_IMG_NAME= "ILL Create Lists";
  public static final String ILL_ARTEMAIL_IMG_NAME= "ARTEmail Requests";
  public static final String ILL_REPORTS_IMG_NAME 	= "Too Long Reports";

  /**
   * Serials group. "Claiming", "Send Claims", "Vendors", "Contacts", "Statistics", "Task Builder",
   * "Up One Level" and the coverage pair are shared with other groups. "Ser Create Lists" and
   * "Serial Rapid Update" carry their own prefixes.
   */
  public static final String SER_BINDERY_IMG_NAME			 = "To Bindery";
  public static final String SER_BINDING_IMG_NAME            = "Binding";
  /**
   * The "_SER" suffix keeps this check-in value apart from the circulation check-in value
   * "Check-In_CIRC".
   */
  public static final String SER_CHECKIN_IMG_NAME 			 = "Checkin_SER";
  public static final String SER_ECHECKIN_IMG_NAME 			 = "ECheckin";
  public static final String SER_CHECKIN_BOUND_IMG_NAME 	 = "Checkin Bound";
  public static final String SER_CLAIMING_IMG_NAME           = "Claiming";
  public static final String SER_ROUTING_IMG_NAME            = "Routing";
  public static final String SER_SEND_CLAIMS_IMG_NAME 		 = "Send Claims";
  public static final String SER_HOME_IMG_NAME               = "Home";
  /**
   * The serials and ERM groups both hold exactly "Coverage Load" and "Coverage Edit", while the
   * admin group prefixes its pair.
   */
  public static final String SER_ELECTRONICHOLDINGS_IMG_NAME = "Coverage Load";
  public static final String SER_MATCHEDIT_IMG_NAME			 = "Coverage Edit";
  public static final String SER_SENDBIND_IMG_NAME 			 = "Send Bind Files";
  public static final String SER_CREATELISTS_IMG_NAME 		 = "Ser Create Lists";
  public static final String SER_UPONELEVEL_IMG_NAME 		 = "Up One Level";
  public static final String SER_STATISTICS_IMG_NAME  		 = "Statistics";
  public static final String SER_RAPIDUPDATE_IMG_NAME  		 = "Serial Rapid Update";
  public static final String SER_VENDORS_IMG_NAME			 = "Vendors";
  public static final String SER_CONTACTS_IMG_NAME			 = "Contacts";
  public static final String SER_TASK_BUILDER_IMG_NAME		 = "Task Builder";


  /**
   * Cataloging group. Only "Cat Delete Records" carries a prefix. "Create Lists", "Global Update",
   * "Rapid Update", "Receive", "Up One Level", "Quick Edit", "Statistics", "Task Builder", "URL
   * Checker" and "Data Exchange" all equal values elsewhere.
   */
  public static final String CAT_CATALOGING_IMG_NAME   = "Cataloging";
  public static final String CAT_CREATELISTS_IMG_NAME  = "Create Lists";
  /**
   * The constant name differs from the next one only by a trailing S; their values are "Delete
   * Record" and "Cat Delete Records", so the two are easy to swap by mistake when editing.
   */
  public static final String CAT_DELETERECORD_IMG_NAME = "Delete Record";
  public static final String CAT_DELETERECORDS_IMG_NAME= "Cat Delete Records";
  public static final String CAT_DELETEITEM_IMG_NAME   = "Delete Items";
  public static final String CAT_GLOBALUPDATE_IMG_NAME = "Global Update";
  public static final String CAT_HEADINGSRPT_IMG_NAME  = "Headings Reports";
  /**
   * Named after JLOAD but holding "Data Exchange", the same value as three other groups'
   * data-exchange constants.
   */
  public static final String CAT_JLOAD_IMG_NAME		   = "Data Exchange";

  public static final String CAT_RAPIDUPDATE_IMG_NAME  = "Rapid Update";
  public static final String CAT_RECEIVE_IMG_NAME      = "Receive";
  public static final String CAT_TRANSFER_IMG_NAME 	   = "Transfer";
  public static final String CAT_UPONELEVEL_IMG_NAME   = "Up One Level";
  public static final String CAT_QUICKEDIT_IMG_NAME    = "Quick Edit";
  public static final String CAT_STATISTICS_IMG_NAME   = "Statistics";
  public static final String CAT_TASK_BUILDER_IMG_NAME = "Task Builder";
  public static final String CAT_URLCHECK_IMG_NAME     = "URL Checker";

  /**
   * ERM group. Every value except "Title Overlap" equals a value from another group, for example
   * "Invoice" from acquisitions, "Quick Edit" from cataloging and "Coverage Load" from serials. A
   * lookup by value alone will therefore match those other groups as well.
   */
  public static final String ERM_CREATELISTS_IMG_NAME      	 = "Create Lists";
  public static final String ERM_GLOBALUPDATE_IMG_NAME     	 = "Global Update";
  public static final String ERM_INVOICE_IMG_NAME          	 = "Invoice";
  public static final String ERM_QUICKEDIT_IMG_NAME        	 = "Quick Edit";
  public static final String ERM_ELECTRONICHOLDINGS_IMG_NAME = "Coverage Load";
  public static final String ERM_MATCHEDIT_IMG_NAME        	 = "Coverage Edit";
  public static final String ERM_URLCHECKER_IMG_NAME		 = "URL Checker";
  public static final String ERM_VENDORS_IMG_NAME            = "Vendors";
  public static final String ERM_CONTACTS_IMG_NAME           = "Contacts";
  public static final String ERM_TITLEOVERLAP_IMG_NAME       = "Title Overlap";


  /**
   * This constant and the next hold the same string, "Process Paged Requests", so a lookup by
   * value cannot tell the two apart.
   */
  public static final String NR_PAGEREQUESTS_IMG_NAME 	   = "Process Paged Requests";
  public static final String NR_PROCESSPAGEREQUEST_IMG_NAME = "Process Paged Requests";
  public static final String NR_MEDIATE_IMG_NAME 		   = "Mediate Requests";
  public static final String NR_CHECKIN_IMG_NAME 		   = "Checkin Requests";
  public static final String NR_VIEW_IMG_NAME 	   		   = "View Requests";
  /**
   * The fifth constant whose value is exactly "Statistics".
   */
  public static final String NR_STAT_IMG_NAME 	   		   = "Statistics";

  /**
   * Scheduler group. The values are the bare "History", "Scheduler" and "Task Builder"; the admin
   * group holds "Admin"-prefixed forms of the same three.
   */
  public static final String SCHED_HISTORY_IMG_NAME		 = "History";
  public static final String SCHED_SCHEDULER_IMG_NAME	 = "Scheduler";
  public static final String SCHED_TASK_BUILDER_IMG_NAME = "Task Builder";

  /**
   * Symposia group. "Web Statistics" differs from the bare "Statistics" used elsewhere, while "URL
   * Checker" and "Data Exchange" equal values in the cataloging and other groups.
   */
  public static final String SYM_ADMIN_IMG_NAME         = "Admin";
  public static final String SYM_MEMBER_ADMIN_IMG_NAME  = "Member Admin";
  public static final String SYM_STATISTICS_IMG_NAME	= "Web Statistics";
  public static final String SYM_URLCHECK_IMG_NAME		= "URL Checker";
  public static final String SYM_WEB_MASTER_IMG_NAME	= "Web Master";
  public static final String SYM_WEB_OPTIONS_IMG_NAME	= "Web Options";
  public static final String SYM_DATA_EXCHANGE_IMG_NAME = "Data Exchange";

  /**
   * Program-registration group. The last three values carry a "PR" prefix; the first two do not,
   * and neither of those equals any other value.
   */
  public static final String PR_REG_DESK_IMG_NAME        = "Registration Desk";
  public static final String PR_MAINTENANCE_IMG_NAME     = "Program Management";
  public static final String PR_CREATELISTS_IMG_NAME     = "PR Create Lists";
  public static final String PR_STATISTICS_IMG_NAME      = "PR Statistics";
  public static final String PR_RAPIDUP_IMG_NAME		 = "PR Rapid Update";


  /**
   * Builds the default option layout once and caches it in m_DefaultFile. Entries go into the
   * Vector in exactly the order of the calls below, so moving a call moves that option within its
   * section or into another one. Values are passed either as booleans or as strings; numeric
   * defaults such as "2" or "5" are strings.
   */
  public Vector getDefaultFileStructure ()
  {
    // Later calls return the cached Vector itself, not a new one. Options added or edited by a
    // caller therefore persist, and the user-name test for macros is not repeated.
    if (m_DefaultFile != null)
      return (m_DefaultFile);
    
	// Only reached on the first call; every later append in this method goes into this one Vector.
	m_DefaultFile = new Vector ();
  
    // Sign-on defaults. The initials and password start empty, and initials are requested up
    // front, while timeout clears neither initials nor the session by default.
    addSectionComment (m_DefaultFile, "Start Up");
    addOption (m_DefaultFile, OptionKey.INITIALS, "");
    addOption (m_DefaultFile, OptionKey.PASSWORD, "");
    addOption (m_DefaultFile, OptionKey.INITIALS_UP_FRONT, true);
    addOption (m_DefaultFile, OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false);
    addOption (m_DefaultFile, OptionKey.EXIT_ON_TIMEOUT, false);
    addOption (m_DefaultFile, OptionKey.AGENCY, "");
    
    // These string defaults are literal tokens that must match whatever values the readers of
    // these options compare against; this method does not check them.
    addSectionComment (m_DefaultFile, "Editing");
    addOption (m_DefaultFile, OptionKey.USE_NEWREC_WIZARD, true);
    addOption (m_DefaultFile, OptionKey.BOX_DISPLAY_NOTE, "public");
    addOption (m_DefaultFile, OptionKey.SORT_FIXFLD_LIST_BY_CODE, true);
    addOption (m_DefaultFile, OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
    addOption (m_DefaultFile, OptionKey.SELECTION_DISPLAY_MODE, "line");
    
    // All four local-printer flags and all four character-printing flags start false, while
    // USE_PRINT_PROPERTIES starts true.
    addSectionComment (m_DefaultFile, "Printing");
    addOption (m_DefaultFile, OptionKey.STANDARD_LOCAL_PRINTER, false);
    addOption (m_DefaultFile, OptionKey.RECEIPT_LOCAL_PRINTER, false);
    addOption (m_DefaultFile, OptionKey.LABEL_LOCAL_PRINTER, false);
    addOption (m_DefaultFile, OptionKey.FORM_LOCAL_PRINTER, false);
    addOption (m_DefaultFile, OptionKey.ENABLE_PRINT_LABELS, false);
    addOption (m_DefaultFile, OptionKey.PRINT_CHECKIN_RECEIPTS, false);
    // A single-letter token; this method never interprets or validates it.
    addOption (m_DefaultFile, OptionKey.DIRECT_PRINTER_TYPE, "p");
    addOption (m_DefaultFile, OptionKey.STANDARD_CHARACTER_PRINTING, false);
    addOption (m_DefaultFile, OptionKey.RECEIPT_CHARACTER_PRINTING, false);
    addOption (m_DefaultFile, OptionKey.LABEL_CHARACTER_PRINTING, false);
    addOption (m_DefaultFile, OptionKey.FORM_CHARACTER_PRINTING, false);
    addOption (m_DefaultFile, OptionKey.FORTY_COL_PRINTING, false);
    addOption (m_DefaultFile, OptionKey.USE_PRINT_PROPERTIES, true);
    // Stored as the string "2" rather than a number, like the other numeric defaults in this
    // method.
    addOption (m_DefaultFile, OptionKey.FORTY_COL_LINES_TO_EJECT, "2");

    // Both library messages start empty, and the slip prints the name by default.
    addSectionComment (m_DefaultFile, "Due Slip");
    addOption (m_DefaultFile, OptionKey.LIBRARY_DUESLIP_MESSAGE_1, "");
    addOption (m_DefaultFile, OptionKey.LIBRARY_DUESLIP_MESSAGE_2, "");
    addOption (m_DefaultFile, OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP, "name");
    // Both field defaults come from the static helpers at the end of the class, so the string
    // stored here and the one other code gets from those helpers stay identical.
    addOption (m_DefaultFile, OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY, getDefaultDueSlipFixflds( ) );
    addOption (m_DefaultFile, OptionKey.DUESLIP_VARFLDS_TO_DISPLAY, getDefaultDueSlipVarflds( ) );

    // Both distance-learning defaults are empty strings.
    addSectionComment (m_DefaultFile, "Distance Learning");
    addOption (m_DefaultFile, OptionKey.DISTLEARN_PICKUP_LOCATION, "");
    addOption (m_DefaultFile, OptionKey.DISTLEARN_CENTRAL, "");

    // Photo and signature start off. Of the nine tab flags, only the booking and ILL tabs start
    // false.
    addSectionComment (m_DefaultFile, "Patron Display");
    addOption (m_DefaultFile, OptionKey.PATRON_PHOTO, false);
    addOption (m_DefaultFile, OptionKey.PATRON_SIGNATURE, false);
    addOption (m_DefaultFile, OptionKey.PATRON_VIEW, "BriefAddress");
    // A comma-separated list of fourteen codes, kept in the written order; F43 comes after F47, so
    // the order is not numeric.
    addOption (m_DefaultFile, OptionKey.CUSTOM_PATRON_VIEW, "Vn,Vb,Va,Vh,F44,F45,F46,F47,F43,F50,F56,F95,F96,Vx");
    addOption (m_DefaultFile, OptionKey.SHOW_BOOKING_TAB, false);
    addOption (m_DefaultFile, OptionKey.SHOW_CHECKIN_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_CHECKOUT_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_CURCHECKOUT_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_FAMRECS_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_FINES_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_HOLDS_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_ILL_TAB, false);
    addOption (m_DefaultFile, OptionKey.SHOW_INNREACH_TAB, true);

    // A flat mix of boolean and string defaults under one heading. The recent-item counts below
    // are strings, with checkins defaulting to "0" and the other three to "5".
    addSectionComment (m_DefaultFile, "Miscellaneous");
    addOption (m_DefaultFile, OptionKey.ALLOW_BIB_HOLD_NO_ITEMS, true);
    addOption (m_DefaultFile, OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_HOLD_ALERT, true);
    addOption (m_DefaultFile, OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP, false);
    // A string "0", not a boolean, even though it sits among boolean flags.
    addOption (m_DefaultFile, OptionKey.DEFAULT_NNA, "0");
    addOption (m_DefaultFile, OptionKey.AUTO_PRINT_PULL, false);
    addOption (m_DefaultFile, OptionKey.CLAIM_ALL, true);
    addOption (m_DefaultFile, OptionKey.USE_FIRST_ORDER, true);
    addOption (m_DefaultFile, OptionKey.CAN_EDIT_PREFS, false);
    addOption (m_DefaultFile, OptionKey.DEFAULT_RDATE, true);
    addOption (m_DefaultFile, OptionKey.RECEIVE_BY_PORTLOCA, false);
    addOption (m_DefaultFile, OptionKey.DEFAULT_COPY_EPRICE, true);
	// The lines from here down carry tab indentation but belong to the same Miscellaneous section
	// as the lines above; only the order of calls places them.
	addOption (m_DefaultFile, OptionKey.DEPARTMENT, "");
	// Demo mode defaults to true here.
	addOption (m_DefaultFile, OptionKey.DEMO_MODE, true);
	addOption (m_DefaultFile, OptionKey.POSTPREVIEW, true);
	addOption (m_DefaultFile, OptionKey.ENABLE_ITEM_CREATION, true);
	addOption (m_DefaultFile, OptionKey.LOCATION_FROM_CHECKIN, true);
    addOption (m_DefaultFile, OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, false);
    addOption (m_DefaultFile, OptionKey.HIDE_BIB, false);
	addOption( m_DefaultFile, OptionKey.PROMPT_CLAIM, true);
	addOption( m_DefaultFile, OptionKey.RECENT_PATRON_COUNT, "5");
	addOption( m_DefaultFile, OptionKey.RECENT_CHECKINS_COUNT, "0");
	addOption( m_DefaultFile, OptionKey.RECENT_RECORD_COUNT, "5");
	addOption( m_DefaultFile, OptionKey.RECENT_SEARCH_COUNT, "5");
	addOption( m_DefaultFile, OptionKey.REMOVE_CLRET_NOTES, true );
	addOption( m_DefaultFile, OptionKey.MULTI_PATRON_COLLECT_FINES, false);
	addOption( m_DefaultFile, OptionKey.ADD_CHECKOUTMSG, false);
	addOption( m_DefaultFile, OptionKey.SHOW_CHECKIN_DIALOG, false);
	addOption( m_DefaultFile, OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, false);
	addOption (m_DefaultFile, OptionKey.SUPPLEMENT_INDEX, true);
	addOption (m_DefaultFile, OptionKey.USE_FUND_NAME, true);
	addOption (m_DefaultFile, OptionKey.USE_VENDOR_NAME, true);
	addOption (m_DefaultFile, OptionKey.WEAK_BINDING, true);
	addOption (m_DefaultFile, OptionKey.SHOW_FINE_AMOUNT, true);
	addOption (m_DefaultFile, OptionKey.DISABLE_BARCODE_VALIDATION, false);

    // The "Serials" entry is a plain comment added with addComment, not addSectionComment, so the
    // five tab flags below stay under the Tabs section heading.
    addSectionComment (m_DefaultFile, "Tabs");
    addComment (m_DefaultFile, "Serials");
    addOption (m_DefaultFile, OptionKey.SHOW_RECORD_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_CARD_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_HOLDINGS_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_ROUTING_TAB, true);
    addOption (m_DefaultFile, OptionKey.SHOW_MILSER_HOLDS_TAB, true);

    // The Modes section is mostly true. Ten entries between here and the DCB block start false:
    // ASRS, distance learning, double check, homeroom notices, ARTEmail, INN-Reach, mobile
    // collection, collection agency, ship shelf and transfer page.
    addSectionComment (m_DefaultFile, "Modes");
    addOption (m_DefaultFile, OptionKey.ACKNOWLEDGEMENTS_MODE, true);
    addOption (m_DefaultFile, OptionKey.ADDORDER_MODE, true);
    addOption (m_DefaultFile, OptionKey.ADV_SYSADMIN_MODE, true);
    addOption (m_DefaultFile, OptionKey.APPREV_MODE, true);
    addOption (m_DefaultFile, OptionKey.APPREV_RWREC_MODE, true);
    addOption (m_DefaultFile, OptionKey.BINDERY_MODE, true);
    addOption (m_DefaultFile, OptionKey.BINDING_MODE, true);
    addOption (m_DefaultFile, OptionKey.BOOKINGS_EVENT_MODE, true);
    addOption (m_DefaultFile, OptionKey.BOOKINGS_MAINT_MODE, true);
    addOption (m_DefaultFile, OptionKey.CANCELED_MODE, true);
    addOption (m_DefaultFile, OptionKey.CHECK_IN_BOUND_MODE, true);
    addOption (m_DefaultFile, OptionKey.CHECKIN_MODE, true);
    addOption (m_DefaultFile, OptionKey.CHECKOUT_MODE, true);
    addOption (m_DefaultFile, OptionKey.CHGEPRICE_MODE, true);
    // The first mode in this section that defaults to false.
    addOption (m_DefaultFile, OptionKey.CIRC_ASRS_MODE, false);
    addOption (m_DefaultFile, OptionKey.CLAIM_MODE, true);
    addOption (m_DefaultFile, OptionKey.CLAIMING_MODE, true);
    addOption (m_DefaultFile, OptionKey.CLEARHOLDSHELF_MODE, true);
    addOption (m_DefaultFile, OptionKey.CONTACTS_MODE, true);
    addOption (m_DefaultFile, OptionKey.CREATE_LISTS_MODE, true);
    addOption (m_DefaultFile, OptionKey.DELETE_RECS_MODE, true);
    addOption (m_DefaultFile, OptionKey.DELITEM_MODE, true);
    addOption (m_DefaultFile, OptionKey.DISTLEARN_MODE, false);
    addOption (m_DefaultFile, OptionKey.DOUBLE_CHECK_MODE, false);
    addOption (m_DefaultFile, OptionKey.ECHECKIN_MODE, true);
    addOption (m_DefaultFile, OptionKey.COVERAGE_EDIT_MODE, true);
    addOption (m_DefaultFile, OptionKey.COVERAGE_LOAD_MODE, true);
    addOption (m_DefaultFile, OptionKey.ENTER_MODE, true);
    addOption (m_DefaultFile, OptionKey.EXPORT_RECS_MODE, true);
    addOption (m_DefaultFile, OptionKey.FILLED_MODE, true);
    addOption (m_DefaultFile, OptionKey.FISCALCLOSE_MODE, true);
    addOption (m_DefaultFile, OptionKey.FORCUR_MODE, true);
    addOption (m_DefaultFile, OptionKey.FUNDS_MODE, true);
    addOption (m_DefaultFile, OptionKey.GLOBAL_UPDATE_MODE, true);
    addOption (m_DefaultFile, OptionKey.HEADINGS_RPT_MODE, true);
    addOption (m_DefaultFile, OptionKey.HOLDQUEUE_MODE, true);
    addOption (m_DefaultFile, OptionKey.HOMEBOUND_RPT_MODE, true);
    addOption (m_DefaultFile, OptionKey.HOMEROOM_NOTICES_MODE, false);
    addOption (m_DefaultFile, OptionKey.ILL_ARTEMAIL_MODE, false);
    addOption (m_DefaultFile, OptionKey.ILL_NEW_MODE, true);
    addOption (m_DefaultFile, OptionKey.ILS_MODE, true);
    addOption (m_DefaultFile, OptionKey.IMPORT_RECS_MODE, true);
    addOption (m_DefaultFile, OptionKey.INNREACH_MODE, false);
    addOption (m_DefaultFile, OptionKey.INVOICES_MODE, true);
    addOption (m_DefaultFile, OptionKey.INVOICEBROWSE_MODE, true);
    addOption (m_DefaultFile, OptionKey.MERGE_PATRON_MODE, true);
    addOption (m_DefaultFile, OptionKey.MOBILE_COLLECTION_MODE, false);
    addOption (m_DefaultFile, OptionKey.SHOW_COLLECTION_AGENCY_MODE, false);
    addOption (m_DefaultFile, OptionKey.NONRETURN_PGREQUEST_MODE, true);
    addOption (m_DefaultFile, OptionKey.NONRETURN_MEDIATE_MODE, true);
    addOption (m_DefaultFile, OptionKey.NONRETURN_PROCESSPGREQUEST_MODE, true);
    addOption (m_DefaultFile, OptionKey.NONRETURN_CHECKIN_MODE, true);
    addOption (m_DefaultFile, OptionKey.NONRETURN_VIEW_MODE, true);
    addOption (m_DefaultFile, OptionKey.NONRETURN_STAT_MODE, true);
    addOption (m_DefaultFile, OptionKey.NOTICES_MODE, true);
    addOption (m_DefaultFile, OptionKey.OUTSTDHOLDS_MODE, true);
    addOption (m_DefaultFile, OptionKey.VIEWFINESPAID_MODE, true);
    addOption (m_DefaultFile, OptionKey.PENDING_MODE, true);
    addOption (m_DefaultFile, OptionKey.SEND_CLAIMS_MODE, true);
    addOption (m_DefaultFile, OptionKey.RAPIDUP_MODE, true);
    addOption (m_DefaultFile, OptionKey.RECEIVE_MODE, true);
    addOption (m_DefaultFile, OptionKey.RENEW_MODE, true);
    addOption (m_DefaultFile, OptionKey.RESERVE_MODE, true);
    addOption (m_DefaultFile, OptionKey.RETURNS_MODE, true);
    addOption (m_DefaultFile, OptionKey.ROUTING_MODE, true);
    addOption (m_DefaultFile, OptionKey.RWRECS_MODE, true);
    addOption (m_DefaultFile, OptionKey.WEB_MASTER_MODE, true);
    addOption (m_DefaultFile, OptionKey.SCHEDULER_MODE, true);
    addOption (m_DefaultFile, OptionKey.SCHED_HISTORY_MODE, true);
    addOption (m_DefaultFile, OptionKey.SELECTORS_MODE, true);
    addOption (m_DefaultFile, OptionKey.SEND_BIND_FILES_MODE, true);
    addOption (m_DefaultFile, OptionKey.SHIPSHELF_MODE, false);
    addOption (m_DefaultFile, OptionKey.TRANS_PAGE_MODE, false);
    addOption (m_DefaultFile, OptionKey.STATISTICS_MODE, true);
    addOption (m_DefaultFile, OptionKey.SUGGEST_MODE, true);
    addOption (m_DefaultFile, OptionKey.TASK_BUILDER_MODE, true);
    addOption (m_DefaultFile, OptionKey.TITLE_OVER_MODE, true);
    addOption (m_DefaultFile, OptionKey.URLCHECK_MODE, true);
    addOption (m_DefaultFile, OptionKey.USECOUNT_MODE, true);
    addOption (m_DefaultFile, OptionKey.VENDORS_MODE, true);
    addOption (m_DefaultFile, OptionKey.VENDSTATS_MODE, true);
    addOption (m_DefaultFile, OptionKey.WEBCRAWLER_MODE, true);
    addOption (m_DefaultFile, OptionKey.WEBOPTIONS_MODE, true);
    addOption (m_DefaultFile, OptionKey.HISTSUMMARY_MODE, true);
    addOption (m_DefaultFile, OptionKey.PRINTVOUCHERS_MODE, true);
    addOption (m_DefaultFile, OptionKey.SYM_WEBLOG_MODE, true);

    // No section comment precedes the DCB and program-registration mode flags, so they are
    // appended under the Modes heading along with everything above.
    addOption( m_DefaultFile, OptionKey.DCB_VIRTUAL_CHECKIN_MODE,  true);
    addOption( m_DefaultFile, OptionKey.DCB_REAL_CHECKIN_MODE,     true);
    addOption( m_DefaultFile, OptionKey.DCB_RETURN_UNCIRC_MODE,    true);
    addOption( m_DefaultFile, OptionKey.DCB_INST_CHECKOUT_MODE,    true);
    addOption( m_DefaultFile, OptionKey.DCB_VISITOR_CHECKOUT_MODE, true);

    // The last mode flags; the next call opens the Sounds section.
    addOption (m_DefaultFile, OptionKey.PROGRAM_REGISTRATION_DESK_MODE, true);
    addOption (m_DefaultFile, OptionKey.PROGRAM_MANAGEMENT_MODE, true);

    // The sound file names are filled in even though the system-sounds option defaults to
    // "disabled".
    addSectionComment (m_DefaultFile, "Sounds");
    addOption (m_DefaultFile, OptionKey.SYSTEM_SOUNDS, "disabled");
    addOption (m_DefaultFile, OptionKey.ERROR_SND, "Error.au");
    addOption (m_DefaultFile, OptionKey.FINES_SND, "Fines.au");
    addOption (m_DefaultFile, OptionKey.GOOD_ITEM_SND, "ItemOK.au");
    addOption (m_DefaultFile, OptionKey.GOOD_ITEM_CHECKIN_SND, "CheckInItemOK.au");
    addOption (m_DefaultFile, OptionKey.GOOD_PATRON_SND, "PatronOK.au");
    addOption (m_DefaultFile, OptionKey.GOOD_PATRON_CHECKIN_SND, "CheckInPatronOK.au");
    addOption (m_DefaultFile, OptionKey.HOLDS_SND, "Holds.au");
    addOption (m_DefaultFile, OptionKey.WARN_ITEM_SND, "ItemWarning.au");
    addOption (m_DefaultFile, OptionKey.WARN_PATRON_SND, "PatronWarning.au");

    // A one-option section whose default is the string "none".
    addSectionComment (m_DefaultFile, "Erm");
    addOption (m_DefaultFile, OptionKey.ERM_DB, "none");

    // Images section. Each addComment below adds a plain comment inside this one section rather
    // than starting a new one. The keys are OptionKey values, separate from the string constants
    // at the top of the class, and each default is a bare .gif file name.
    addSectionComment (m_DefaultFile, "Images");
    addComment (m_DefaultFile, "General");
    // The book-jacket image is the only image option whose default is an empty string.
    addOption (m_DefaultFile, OptionKey.BOOKJACKET_IMG, "");

    // Acquisitions image defaults, in their own call order; this order does not follow the order
    // of the name constants above.
    addComment (m_DefaultFile, "Acquisitions");
    addOption (m_DefaultFile, OptionKey.ACQ_CLAIM_IMG, "acqclaiming.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_DELETERECORDS_IMG, "acqdeleterecords.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_FUNDS_IMG, "acqfunds.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_INVOICE_IMG, "acqinvoice.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_INVOICEBROWSE_IMG, "acqinvoicebrowse.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_ORDER_IMG, "acqorders.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_RAPID_RECEIVE_IMG, "acqrapidreceive.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_RAPID_UPDATE_IMG, "acqrapidupdate.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_RECEIVE_IMG, "acqreceive.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SELECTORS_IMG, "acqselectors.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SEND_IMG, "acqsend.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SEND_CLAIMS_IMG, "acqsendclaims.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SEND_ORDERS_IMG, "acqsendorders.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SUGGESTIONS_IMG, "acqsuggestions.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_UPONELEVEL_IMG, "acquponelevel.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_VENDORS_IMG, "acqvendors.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_SELECTION_IMG, "acqaddorder.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_CREATELISTS_IMG, "acqcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_STATISTICS_IMG, "acqstatistics.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_VENDORSTATS_IMG, "acqvendorstats.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_ESTPRICE_MGR_IMG, "acqestpricemgr.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_FOREX_MGR_IMG, "acqforexmgr.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_FISCAL_CLOSE_IMG, "acqfiscalclose.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_OUTPUT_VOUCHERS_IMG, "acqoutputvouchers.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_IMPORT_INVOICES_IMG, "acqimportinvoices.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_DATA_EXCHANGE_IMG, "acqdataexchange.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_CONTACTS_IMG, "acqcontacts.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_PRINTVOUCHERS_IMG, "acqprintvouchers.gif");
    addOption (m_DefaultFile, OptionKey.ACQ_TASK_BUILDER_IMG, "acqtaskbuilder.gif");
    
    // Admin image defaults; each file name starts with "adm".
    addComment (m_DefaultFile, "Admin");
    addOption (m_DefaultFile, OptionKey.ADM_STATISTICS_IMG, "admstatistics.gif");
    addOption (m_DefaultFile, OptionKey.ADM_CREATELISTS_IMG, "admcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.ADM_ADV_SYSADMIN_IMG, "admadvsysadmin.gif");
    addOption (m_DefaultFile, OptionKey.ADM_URLCHECKER_IMG, "admurlchecker.gif");
    addOption (m_DefaultFile, OptionKey.ADM_ELECTRONICHOLDINGS_IMG, "admelectronicholdings.gif");
    addOption (m_DefaultFile, OptionKey.ADM_MATCHEDIT_IMG, "admmatchedit.gif");
    addOption (m_DefaultFile, OptionKey.ADM_WEBOPTIONS_IMG, "admweboptions.gif");
    addOption (m_DefaultFile, OptionKey.ADM_DATA_EXCHANGE_IMG, "admdataexchange.gif");
    addOption (m_DefaultFile, OptionKey.ADM_WEB_MASTER_IMG, "admwebmaster.gif");
    addOption (m_DefaultFile, OptionKey.ADM_UPONELEVEL_IMG, "admuponelevel.gif");
    addOption (m_DefaultFile, OptionKey.ADM_SCHED_HISTORY_IMG, "admschedhistory.gif");
    addOption (m_DefaultFile, OptionKey.ADM_SCHEDULER_IMG, "admscheduler.gif");
    addOption (m_DefaultFile, OptionKey.ADM_TASK_BUILDER_IMG, "admtaskbuilder.gif");
    
    // Cataloging image defaults.
    addComment (m_DefaultFile, "Cataloging");
    addOption (m_DefaultFile, OptionKey.CAT_CATALOGING_IMG, "cataloging.gif");
    addOption (m_DefaultFile, OptionKey.CAT_CREATELISTS_IMG, "catcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.CAT_DELETERECORD_IMG, "catdeleterecord.gif");
    addOption (m_DefaultFile, OptionKey.CAT_DELETERECORDS_IMG, "catdeleterecords.gif");
    addOption (m_DefaultFile, OptionKey.CAT_DELETEITEM_IMG, "catdelteitem.gif");
    addOption (m_DefaultFile, OptionKey.CAT_GLOBALUPDATE_IMG, "catglobalupdate.gif");
    addOption (m_DefaultFile, OptionKey.CAT_HEADINGSRPT_IMG, "catheadingsrpt.gif");
    addOption (m_DefaultFile, OptionKey.CAT_JLOAD_IMG, "catjload.gif");
    addOption (m_DefaultFile, OptionKey.CAT_RAPIDUPDATE_IMG, "catrapidupdate.gif");
    addOption (m_DefaultFile, OptionKey.CAT_RECEIVE_IMG, "catreceive.gif");
    addOption (m_DefaultFile, OptionKey.CAT_TRANSFER_IMG, "cattransfer.gif");
    addOption (m_DefaultFile, OptionKey.CAT_UPONELEVEL_IMG, "catuponelevel.gif");
    addOption (m_DefaultFile, OptionKey.CAT_QUICKEDIT_IMG, "catquickedit.gif");
    addOption (m_DefaultFile, OptionKey.CAT_STATISTICS_IMG, "catstatistics.gif");
    addOption (m_DefaultFile, OptionKey.CAT_URLCHECK_IMG, "caturlchecker.gif");
    addOption (m_DefaultFile, OptionKey.CAT_TASK_BUILDER_IMG, "cattaskbuilder.gif");
    
    // Circulation image defaults. Images are listed even for features whose mode flag above
    // defaults to false, such as ASRS, mobile collection and collection agency.
    addComment (m_DefaultFile, "Circulation");
    addOption (m_DefaultFile, OptionKey.CIRC_CHECKIN_IMG, "circcheckin.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_CHECKOUT_IMG, "circdesk.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_CLEAR_HOLDSHELF_IMG, "circholdshelf.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_HOLDS_BY_TITLE_IMG, "circholdsbytitle.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_IR_CHECKOUT_IMG, "circircheckout.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_INNREACH_IMG, "circirsystem.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_UNWANTED_IMG, "circirreturn.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_HOMEBND_RPT_IMG, "circhomebound.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_MERGE_PATRON_IMG, "circmergepatrons.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_RENEW_IMG, "circrenew.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_RESERVES_IMG, "circreserves.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_UPONELEVEL_IMG, "circuponelevel.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_IMG, "circcountuse.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_COPY_IMG, "circcountcopyuse.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_INTL_IMG, "circcountinternaluse.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_IUSE3_IMG, "circcountiuse3.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_PIUSE_IMG, "circcountpiuse.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_USECNT_PORTABLE_IMG, "circcountportable.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_VIEW_HOLDS_IMG, "circholdsview.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_VISITING_IMG, "circirvisitckhout.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_SHIPSHELF_IMG, "circshipshelfmenu.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_SHIPSHELF_RECV_IMG, "circshipshelfreceive.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_SHIPSHELF_VIEW_IMG, "circshipshelfmanage.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_HOMEROOM_NOTICES_IMG, "circhrnotices.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_NOTICES_IMG, "circnotices.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_CREATELISTS_IMG, "circcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_IMG, "circdistlearn.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_CHECKOUT_IMG, "circdistlearncheckout.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_RECEIVE_IMG, "circdistlearnreceive.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_RETURN_IMG, "circdistlearnreturn.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_HOLDSHELF_IMG, "circdistlearnholdshelf.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DISTLEARN_STAT_IMG, "circdistlearnstat.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_STATISTICS_IMG, "circstatistics.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_ASRS_IMG, "circasrs.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_MOBILE_COLLECTION_IMG, "circmobilecollection.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DOUBLE_CHECK_IMG, "circdoublecheck.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_TRANS_PAGE_IMG, "circtranspage.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_BOOKINGS_MAINT_IMG, "circbookingsmaint.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_BOOKINGS_EVENT_IMG, "circbookingsevent.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_COLLECTION_AGENCY_IMG, "circcollectionagency.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DATA_EXCHANGE_IMG, "circdataexchange.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_TASK_BUILDER_IMG, "circtaskbuilder.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_RAPIDUPDATE_IMG, "circrapidupdate.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_DELETERECORDS_IMG, "circdeleterecords.gif");
    addOption (m_DefaultFile, OptionKey.CIRC_VIEW_FINES_PAID_IMG, "circfinespaid.gif");

    // DCB image defaults; each file name starts with "dcb".
    addComment (m_DefaultFile, "DCB");
    addOption( m_DefaultFile, OptionKey.DCB_CONSORT_BORROWING_IMG, "dcbpatroncheckout.gif");
    addOption( m_DefaultFile, OptionKey.DCB_VIRTUAL_CHECKIN_IMG,   "dcbnotmyitemcheckin.gif");
    addOption( m_DefaultFile, OptionKey.DCB_INST_CHECKOUT_IMG,     "dcblibcheckout.gif");
    addOption( m_DefaultFile, OptionKey.DCB_REAL_CHECKIN_IMG,      "dcbmyitemcheckin.gif");
    addOption( m_DefaultFile, OptionKey.DCB_VISITOR_CHECKOUT_IMG,  "dcbvisitorcheckout.gif");
    addOption( m_DefaultFile, OptionKey.DCB_SEARCH_HOLDS_IMG,      "dcbsearchholds.gif");
    addOption( m_DefaultFile, OptionKey.DCB_VIEW_HOLDSHELF_IMG,    "dcbholdshelf.gif");
    addOption( m_DefaultFile, OptionKey.DCB_RETURN_UNCIRC_IMG,     "dcbreturnuncirc.gif");
    addOption( m_DefaultFile, OptionKey.DCB_NOTICES_IMG,           "dcbnotices.gif");
    addOption( m_DefaultFile, OptionKey.DCB_CREATELISTS_IMG,       "dcbcreatelists.gif");
    addOption( m_DefaultFile, OptionKey.DCB_STATISTICS_IMG,        "dcbstatistics.gif");
    addOption( m_DefaultFile, OptionKey.DCB_MERGE_PATRON_IMG,      "dcbmergepatrons.gif");

    // ILL image defaults.
    addComment (m_DefaultFile, "ILL");
    addOption (m_DefaultFile, OptionKey.ILL_CANCELED_IMG, "illcancelledrequests.gif");
    addOption (m_DefaultFile, OptionKey.ILL_CHECKIN_IMG, "illcheckin.gif");
    addOption (m_DefaultFile, OptionKey.ILL_CHECKOUT_IMG, "illcheckout.gif");
    addOption (m_DefaultFile, OptionKey.ILL_ENTER_IMG, "illenterrequests.gif");
    addOption (m_DefaultFile, OptionKey.ILL_FILLED_IMG, "illfilledrequests.gif");
    addOption (m_DefaultFile, OptionKey.ILL_NEW_IMG, "illnewrequests.gif");
    addOption (m_DefaultFile, OptionKey.ILL_PENDING_IMG, "illpendingrequests.gif");
    addOption (m_DefaultFile, OptionKey.ILL_RETURNS_IMG, "illreturns.gif");
    addOption (m_DefaultFile, OptionKey.ILL_CREATELISTS_IMG, "illcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.ILL_STATISTICS_IMG, "illstatistics.gif");
    addOption (m_DefaultFile, OptionKey.ILL_ARTEMAIL_IMG, "illartemailmode.gif");
    addOption (m_DefaultFile, OptionKey.ILL_REPORTS_IMG, "circirtoolong.gif");
    
    // Serials image defaults.
    addComment (m_DefaultFile, "Serials");
    addOption (m_DefaultFile, OptionKey.SER_CHECKIN_IMG, "sercheckin.gif");
    addOption (m_DefaultFile, OptionKey.SER_ROUTING_IMG, "serrouting.gif");
    addOption (m_DefaultFile, OptionKey.SER_BINDING_IMG, "serbinding.gif");
    addOption (m_DefaultFile, OptionKey.SER_CLAIMING_IMG, "serclaiming.gif");
    addOption (m_DefaultFile, OptionKey.SER_SEND_CLAIMS_IMG, "sersendclaims.gif");
    addOption (m_DefaultFile, OptionKey.SER_BINDERY_IMG, "sertobindery.gif");
    addOption (m_DefaultFile, OptionKey.SER_CHECKIN_BOUND_IMG, "sercheckinbound.gif");
    addOption (m_DefaultFile, OptionKey.SER_ELECTRONICHOLDINGS_IMG, "serelectronicholdings.gif");
    addOption (m_DefaultFile, OptionKey.SER_MATCHEDIT_IMG, "sermatchedit.gif");
    addOption (m_DefaultFile, OptionKey.SER_SENDBIND_IMG, "sersendbind.gif");
    addOption (m_DefaultFile, OptionKey.SER_ECHECKIN_IMG, "serecheckin.gif");
    addOption (m_DefaultFile, OptionKey.SER_CREATELISTS_IMG, "sercreatelists.gif");
    addOption (m_DefaultFile, OptionKey.SER_UPONELEVEL_IMG, "seruponelevel.gif");
    addOption (m_DefaultFile, OptionKey.SER_STATISTICS_IMG, "serstatistics.gif");
    addOption (m_DefaultFile, OptionKey.SER_RAPID_UPDATE_IMG, "serrapidupdate.gif");
    addOption (m_DefaultFile, OptionKey.SER_VENDORS_IMG, "servendors.gif");
    addOption (m_DefaultFile, OptionKey.SER_CONTACTS_IMG, "sercontacts.gif");
    addOption (m_DefaultFile, OptionKey.SER_TASK_BUILDER_IMG, "sertaskbuilder.gif");
    
    // ERM image defaults.
    addComment (m_DefaultFile, "ERM");
    addOption (m_DefaultFile, OptionKey.ERM_CREATELISTS_IMG, "ermcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.ERM_GLOBALUPDATE_IMG, "ermglobalupdate.gif");
    addOption (m_DefaultFile, OptionKey.ERM_INVOICE_IMG, "erminvoice.gif");
    addOption (m_DefaultFile, OptionKey.ERM_QUICKEDIT_IMG, "ermquickedit.gif");
    addOption (m_DefaultFile, OptionKey.ERM_ELECTRONICHOLDINGS_IMG, "ermelectronicholdings.gif");
    addOption (m_DefaultFile, OptionKey.ERM_MATCHEDIT_IMG, "ermmatchedit.gif");
    addOption (m_DefaultFile, OptionKey.ERM_URLCHECKER_IMG, "ermurlchecker.gif");
    addOption (m_DefaultFile, OptionKey.ERM_VENDORS_IMG, "ermcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.ERM_CONTACTS_IMG, "ermcontacts.gif");
    addOption (m_DefaultFile, OptionKey.ERM_TITLEOVERLAP_IMG, "ermtitleoverlap.gif");
    
    // Non-return image defaults; five entries follow.
    addComment (m_DefaultFile, "NONRET");
    addOption (m_DefaultFile, OptionKey.NR_PAGEREQUESTS_IMG, "nrpagereq.gif");
    addOption (m_DefaultFile, OptionKey.NR_MEDIATE_IMG, "nrmediatereq.gif");
    addOption (m_DefaultFile, OptionKey.NR_PROCESSPAGEREQUEST_IMG, "nrprocesspagereq.gif");
    addOption (m_DefaultFile, OptionKey.NR_CHECKIN_IMG, "nrcheckinreq.gif");
    addOption (m_DefaultFile, OptionKey.NR_VIEW_IMG, "nrviewreq.gif");
    
    // Scheduler image defaults.
    addComment (m_DefaultFile, "Scheduler");
    addOption (m_DefaultFile, OptionKey.SCHED_SCHEDULER_IMG, "schedscheduler.gif");
    addOption (m_DefaultFile, OptionKey.SCHED_TASK_BUILDER_IMG, "schedtaskbuilder.gif");
    addOption (m_DefaultFile, OptionKey.SCHED_HISTORY_IMG, "schedhistory.gif");
    
    // Symposia image defaults.
    addComment (m_DefaultFile, "Symposia");
    addOption (m_DefaultFile, OptionKey.SYM_ADMIN_IMG, "symadmin.gif");
    addOption (m_DefaultFile, OptionKey.SYM_MEMBER_ADMIN_IMG, "symmemberadmin.gif");
    addOption (m_DefaultFile, OptionKey.SYM_STATISTICS_IMG, "symstatistics.gif");
    addOption (m_DefaultFile, OptionKey.SYM_URLCHECK_IMG, "symurlchecker.gif");
    addOption (m_DefaultFile, OptionKey.SYM_WEB_MASTER_IMG, "symwebmaster.gif");
    addOption (m_DefaultFile, OptionKey.SYM_WEB_OPTIONS_IMG, "symweboptions.gif");
    addOption (m_DefaultFile, OptionKey.SYM_DATA_EXCHANGE_IMG, "symdataexchange.gif");
    
    // Program-registration image defaults.
    addComment (m_DefaultFile, "Program Registration");
    addOption (m_DefaultFile, OptionKey.PR_REG_DESK_IMG, "prregdesk.gif");
    addOption (m_DefaultFile, OptionKey.PR_MANAGEMENT_IMG, "prmanagement.gif");
    addOption (m_DefaultFile, OptionKey.PR_RAPIDUP_IMG, "prrapidupdate.gif");
    addOption (m_DefaultFile, OptionKey.PR_CREATE_LISTS_IMG, "prcreatelists.gif");
    addOption (m_DefaultFile, OptionKey.PR_STATS_IMG, "prstatistics.gif");
    
    // Added with addComment, so these data-exchange entries still sit inside the Images section,
    // at its end.
    addComment (m_DefaultFile, "Data Exchange");
    addOption (m_DefaultFile, OptionKey.JLOAD_FILE_SELECTION, "");
    addOption (m_DefaultFile, OptionKey.JLOAD_FILE_DEFAULT, "");
    addOption (m_DefaultFile, OptionKey.WEBMASTER_FILE_SELECTION, "");
    addOption (m_DefaultFile, OptionKey.WEBMASTER_FILE_DEFAULT, "");
    // Unlike the boolean *_MODE options in the Modes section, this mode option defaults to an
    // empty string.
    addOption (m_DefaultFile, OptionKey.DATA_EXCHANGE_MODE, "");
	
	// Runs only while the structure is first built. An empty user name gets macros added to the
	// end of the Vector, and any non-empty name gets none. Because the Vector is then cached, the
	// name at the first call decides for the instance's lifetime.
	if( getUserName().length() == 0 )
		addDefaultMacros( m_DefaultFile );

    // Returns the live cached Vector itself, not a copy.
    return (m_DefaultFile);
  }

  /**
   * Static, so it can be called without an instance; it returns the literal that
   * getDefaultFileStructure also stores as the DUESLIP_FIXFLDS_TO_DISPLAY default.
   */
  public static String getDefaultDueSlipFixflds()
    { return "i,65,3,25"; }

  /**
   * Static like the fixed-field helper. It returns two colon-separated groups of four
   * comma-separated values, the literal also stored as the DUESLIP_VARFLDS_TO_DISPLAY default.
   */
  public static String getDefaultDueSlipVarflds()
    { return "b,t,1,25:i,b,2,25"; }

} // end milmanageropt class
