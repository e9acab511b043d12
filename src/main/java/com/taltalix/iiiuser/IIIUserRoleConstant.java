/*
 * Defines a fixed catalogue of user permission roles as enum constants, each carrying a numeric
 * id, a short code, a map from language code to display name, a role category, an array of
 * behavior keys and two Boolean flags. Every constant goes through a chain of constructors that
 * fills each omitted argument with a default and ends in the seven-argument form. That form also
 * swaps a null category for EMPTY and a null key array for an empty one. Once all constants exist,
 * a static block indexes them by id so that byId can turn a stored number back into a constant.
 * The setters write fields on these single shared instances, so a setter call changes what every
 * caller sees, and toString shows the English display name.
 */
package com.taltalix.iiiuser;

import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The list of user roles, each with its id, code, display names, category
 * and behavior keys.
 *
 */
public enum IIIUserRoleConstant implements IIIUserRole {

	/**
	 * With seven arguments this line calls the full constructor directly. The null key array
	 * becomes an empty array, isIIIOnly is false and isDisabledDuringReadOnlyAccess is true. Most
	 * constants below end in this same null, false, true tail and get the same three results.
	 */
	MATERIALS_BOOKING_MODULE(5,"passlvl5", new String[]{"eng","Materials Booking function"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	KEY_NEW_RECORDS(6,"passlvl6", new String[]{"eng","Key new records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_EXISTING_RECORDS(7,"passlvl7", new String[]{"eng","Update existing records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	RAPID_UPDATING(8,"passlvl8", new String[]{"eng","Rapid updating"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Ids are not contiguous. Nothing is declared with id 9 between this constant and the one
	 * above, so byId(9) returns null rather than a neighbouring role; callers must handle a null
	 * from byId.
	 */
	TRANSFER_ATTACHED_RECORDS(10,"passlvl10", new String[]{"eng","Transfer attached records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MAINTAIN_SCOPEMENU_SCOPE_AUTHORITIES(13,"passlvl13", new String[]{"eng","Maintain scopemenu/Scope authorities"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	WEB_COLLECTION_DEVELOPMENT_REPORTS(14,"passlvl14", new String[]{"eng","Web Collection Development reports"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ANALYZE_PATRON_SEARCHES(15,"passlvl15", new String[]{"eng","Analyze patron searches"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Four arguments select the four-argument constructor. It adds an empty key array, the next
	 * step adds false for isIIIOnly, and the step after that adds false for
	 * isDisabledDuringReadOnlyAccess. So this role reports false for both flags, unlike its
	 * seven-argument neighbours.
	 */
	READ_PATRON_SUGGESTIONS(16,"passlvl16", new String[]{"eng","Read patron suggestions"},IIIRoleCategoryConstant.GENERAL_USE),
	CIRCULATION_STATISTICS(17,"passlvl17", new String[]{"eng","Circulation statistics"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Uses the same four-argument form as id 16. Because no flag argument is written, the defaults
	 * in the constructor chain alone decide that both flags are false here.
	 */
	CREATE_LISTS_OF_RECORDS(18,"passlvl18", new String[]{"eng","Create lists of records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_STATISTICAL_REPORTS(19,"passlvl19", new String[]{"eng","Create statistical reports"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	BACKUP_DATABASE(22,"passlvl22", new String[]{"eng","Backup database"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SHUTDOWN_THE_SYSTEM(23,"passlvl23", new String[]{"eng","Shutdown the system"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	READ_WRITE_MARC_RECORDS(24,"passlvl24", new String[]{"eng","Read/write MARC records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_RECORDS_OF_ANY_TYPE(25,"passlvl25", new String[]{"eng","Delete records of any type"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	RESTART_A_TERMINAL(26,"passlvl26", new String[]{"eng","Restart a terminal"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MAINTAIN_RECORD_LINKS(27,"passlvl27", new String[]{"eng","Maintain record links"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CHANGE_MENU_MESSAGES(28,"passlvl28", new String[]{"eng","Change menu messages"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Ids 29 and 185 have nearly identical display text but different ids and codes (passlvl29 and
	 * passlvl185). Display names are not keys; only the id in BY_ID identifies a constant when
	 * looking one up.
	 */
	FREE_RECORDS_IN_USE_BY_SYSTEM(29,"passlvl29", new String[]{"eng","Free records in use by system"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PASSWORDS_AND_AUTHORIZATIONS(30,"passlvl30", new String[]{"eng","Passwords and authorizations"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CIRCULATION_PARAMETERS(31,"passlvl31", new String[]{"eng","Circulation parameters"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SYSTEM_CODES(32,"passlvl32", new String[]{"eng","System codes"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DEFAULTS_FOR_NEW_RECORDS(33,"passlvl33", new String[]{"eng","Defaults for new records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Id 34 and id 1041 carry display names that differ only in letter case, and they sit in
	 * different categories. Code that matches roles by display text rather than by id or code
	 * could pick the wrong one.
	 */
	CREATE_KEYWORD_SYNONYMS(34,"passlvl34", new String[]{"eng","Create keyword synonyms"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SET_SYSTEM_OPTIONS(35,"passlvl35", new String[]{"eng","Set system options"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MERGE_PATRONS(36,"passlvl36", new String[]{"eng","Merge patrons"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * The enum identifier and the stored English text need not read alike, as here. toString
	 * returns the stored text, while the built-in name() still returns the identifier, and valueOf
	 * accepts only the identifier.
	 */
	SEND_GROUP_OF_RECORDS_TO_MEL(38,"passlvl38", new String[]{"eng","Send group of records to Central"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CIRCULATION_FINANCIAL_FUNCTIONS(44,"passlvl44", new String[]{"eng","Circulation financial functions"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	HOLDS_MANAGEMENT(45,"passlvl45", new String[]{"eng","Holds management"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CLAIMS_RETURNED(46,"passlvl46", new String[]{"eng","Claims returned"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	EDIT_TNS_LOCATION_MAP_FILE(47,"passlvl47", new String[]{"eng","Edit TNS location map file"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	COURSE_RESERVES(48,"passlvl48", new String[]{"eng","Course Reserves"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PRINT_CIRCULATION_NOTICES(49,"passlvl49", new String[]{"eng","Print circulation notices"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PROCESS_PC_TRANSACTIONS(51,"passlvl51", new String[]{"eng","Process PC transactions"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	LOST_BOOKS(53,"passlvl53", new String[]{"eng","Lost books"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_ITEMS_USING_BARCODE(54,"passlvl54", new String[]{"eng","Delete items using barcode"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PURGE_FINES_PAID_FILE(55,"passlvl55", new String[]{"eng","Purge Fines Paid file"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	EXAMINE_FINES_PAID_FILE(56,"passlvl56", new String[]{"eng","Examine Fines Paid file"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	GLOBALLY_PURGE_FINES(57,"passlvl57", new String[]{"eng","Globally purge fines"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * The category comes from the argument, not from the id range. Id 58 sits among general-use
	 * ids but is filed under MILCIRC, so getCatCode returns that category's code for it.
	 */
	NOTICE_HISTORY(58,"passlvl58", new String[]{"eng","Notice History"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	BATCH_CHECKIN(59,"passlvl59", new String[]{"eng","Batch checkin"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	AUTHORIZED_TO_CHECKIN_BILLED_ITEMS(61,"passlvl61", new String[]{"eng","Authorized to checkin billed items"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PROCESS_ILL_REQUESTS(64,"passlvl64", new String[]{"eng","Process ILL requests"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ILL_ADMINISTRATION(65,"passlvl65", new String[]{"eng","ILL Administration"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	LOAD_PROFILE_MAINTENANCE(68,"passlvl68", new String[]{"eng","Load Profile Maintenance"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	LOAD_RECORDS_VIA_LOCAL_PROFILES(69,"passlvl69", new String[]{"eng","Load Records via Local Profiles"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ADD_ORDERS_TO_SELECTION_RECORDS(70,"passlvl70", new String[]{"eng","Add orders to selection records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	EDIT_USE_TAX(71,"passlvl71", new String[]{"eng","Edit use tax"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SENDS_ORDERS_ELECTRONICALLY(72,"passlvl72", new String[]{"eng","Sends orders electronically"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	KEY_NEW_RECORDS_ACQ(73,"passlvl73", new String[]{"eng","Key new records (ACQ)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PRINT_PURCHASE_ORDERS(75,"passlvl75", new String[]{"eng","Print purchase orders"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	RAPID_UPDATING_ACQ(76,"passlvl76", new String[]{"eng","Rapid updating (ACQ)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SERIALS_CHECKIN(77,"passlvl77", new String[]{"eng","Serials checkin"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PROCESS_INVOICES(78,"passlvl78", new String[]{"eng","Process invoices"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CANCEL_UPON_VENDOR_NOTIFICATION(79,"passlvl79", new String[]{"eng","Cancel upon vendor notification"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_RECORDS_ACQ(80,"passlvl80", new String[]{"eng","Update records (ACQ)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PRINT_WORKSHEETS(81,"passlvl81", new String[]{"eng","Print worksheets"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VENDOR_FILE_MAINTENANCE(82,"passlvl82", new String[]{"eng","Vendor file maintenance"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ROUTING_LIST_MAINTENANCE(83,"passlvl83", new String[]{"eng","Routing list maintenance"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PROCESS_ELECTRONIC_INVOICES(84,"passlvl84", new String[]{"eng","Process electronic invoices"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	FUND_FILE_MAINTENANCE(85,"passlvl85", new String[]{"eng","Fund file maintenance"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	FUND_REPORTS(86,"passlvl86", new String[]{"eng","Fund reports"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DISPLAY_VENDOR_INFORMATION(87,"passlvl87", new String[]{"eng","Display vendor information"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CLAIM_OVERDUE_ISSUES(88,"passlvl88", new String[]{"eng","Claim overdue issues"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	BIND_SERIALS(89,"passlvl89", new String[]{"eng","Bind serials"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SEE_ALL_PROCESSES(90,"passlvl90", new String[]{"eng","See all processes"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	EDIT_PATRON_IN_CHECK_OUT(91,"passlvl91", new String[]{"eng","Edit patron in check-out"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	OVERRIDE_HOLD_BLOCKS(92,"passlvl92", new String[]{"eng","Override hold blocks"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	WAIVE_FINES(93,"passlvl93", new String[]{"eng","Waive fines"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * View-style roles such as id 94 use the four-argument form, so their read-only flag is false.
	 * The override and fine roles around it, ids 93 and 95, pass true.
	 */
	VIEW_PATRON_RECORD_IN_CHECK_OUT(94,"passlvl94", new String[]{"eng","View patron record in check-out"},IIIRoleCategoryConstant.GENERAL_USE),
	COLLECT_FINES(95,"passlvl95", new String[]{"eng","Collect fines"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	OVERRIDE_CHECK_IN_DATE(96,"passlvl96", new String[]{"eng","Override check-in date"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	OVERRIDE_DUE_DATE(97,"passlvl97", new String[]{"eng","Override due date"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	OVERRIDE_PATRON_BLOCKS(98,"passlvl98", new String[]{"eng","Override patron blocks"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	OVERRIDE_RECALL_DATE(99,"passlvl99", new String[]{"eng","Override recall date"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPGRADE_SOFTWARE(100,"passlvl100", new String[]{"eng","Upgrade software"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Worked pair: id 101 runs through the four-, five-, six- and seven-argument constructors and
	 * ends with an empty key array and both flags false. Id 102 on the next line passes null,
	 * false, true, giving an empty key array, isIIIOnly false and isDisabledDuringReadOnlyAccess
	 * true.
	 */
	VIEW_BIBLIOGRAPHIC_RECORDS(101,"passlvl101", new String[]{"eng","View bibliographic records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_BIBLIOGRAPHIC_RECORDS(102,"passlvl102", new String[]{"eng","Create bibliographic records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * No constant uses id 103, so the numbering skips from 102 to 104 here, and the same skip
	 * recurs at 113, 123 and 133 below; byId returns null for each of these.
	 */
	UPDATE_BIBLIOGRAPHIC_RECORDS(104,"passlvl104", new String[]{"eng","Update bibliographic records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_CATALOGED_BIB_RECORDS(105,"passlvl105", new String[]{"eng","Delete cataloged bib records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_UNCATALOGED_BIB_RECORDS(106,"passlvl106", new String[]{"eng","Delete uncataloged bib records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_BIB_AND_ALL_LINKED_RECORDS(108,"passlvl108", new String[]{"eng","Delete bib and all linked records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_UNCATALOGED_RECORDS(109,"passlvl109", new String[]{"eng","Update uncataloged records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_AUTHORITY_RECORDS(111,"passlvl111", new String[]{"eng","View authority records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_AUTHORITY_RECORDS(112,"passlvl112", new String[]{"eng","Create authority records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_AUTHORITY_RECORDS(114,"passlvl114", new String[]{"eng","Update authority records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_AUTHORITY_RECORDS(115,"passlvl115", new String[]{"eng","Delete authority records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	IR_REMOVE_UNWANTED_ITEM(116,"passlvl116", new String[]{"eng","IR remove unwanted item"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	IR_REMOVE_VIRTUAL_CNCL_NOREREQ(117,"passlvl117", new String[]{"eng","IR remove virtual/cncl norereq"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	IR_VISITING_PATRON(118,"passlvl118", new String[]{"eng","IR Visiting patron"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Supplies a one-element behavior key array. The constructor stores that array itself without
	 * copying, and getBehaviorKeys hands back the same array, so writing into it changes this
	 * constant for every caller. Its category is MILCIRC even though the id lies in a general-use
	 * run.
	 */
	IR_REMOTE_SITE_CHECKOUT(119,"passlvl119", new String[]{"eng","IR Remote site checkout"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_IRCHECKOUTTOREMOTE},false,true),
	IR_PICKUP_ANYWHERE(120,"passlvl120", new String[]{"eng","IR Pickup anywhere"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Four-argument form like the other view roles in this run (ids 101 and 111 here, 131 and 141
	 * further down), so both flags stay false.
	 */
	VIEW_ITEM_RECORDS(121,"passlvl121", new String[]{"eng","View item records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_ITEM_RECORDS(122,"passlvl122", new String[]{"eng","Create item records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_ITEM_RECORDS(124,"passlvl124", new String[]{"eng","Update item records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_ITEM(125,"passlvl125", new String[]{"eng","Delete item records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	LINK_ADDITIONAL_BIB_RECORDS(126,"passlvl126", new String[]{"eng","Link additional bib records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	RECEIVE_ADD_ITEM(127,"passlvl127", new String[]{"eng","Receive/add item"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MATERIALS_BOOKING(130,"passlvl130", new String[]{"eng","Materials Booking"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_ORDER_RECORDS(131,"passlvl131", new String[]{"eng","View order records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_ORDER_RECORDS(132,"passlvl132", new String[]{"eng","Create order records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_ORDER_RECORDS(134,"passlvl134", new String[]{"eng","Update order records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_ORDER_RECORDS(135,"passlvl135", new String[]{"eng","Delete order records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_CHECKIN_RECORDS(141,"passlvl141", new String[]{"eng","View checkin records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_CHECKIN_RECORDS(142,"passlvl142", new String[]{"eng","Create checkin records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_CHECKIN_RECORDS(144,"passlvl144", new String[]{"eng","Update checkin records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_CHECKIN_RECORDS(145,"passlvl145", new String[]{"eng","Delete checkin records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CHECKIN_OPTIONS(146,"passlvl146", new String[]{"eng","Checkin options"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	CLAIM_CANCEL_ORDERS(148,"passlvl148", new String[]{"eng","Claim/cancel orders"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SEND_CLAIMS(149,"passlvl149", new String[]{"eng","Send claims"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_SUMMARY_LIST(151,"passlvl151", new String[]{"eng","View summary list"},IIIRoleCategoryConstant.GENERAL_USE),
	MOVE_RECORDS_IN_SUMMARY_LIST(152,"passlvl152", new String[]{"eng","Move records in summary list"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_PATRON_RECORDS(161,"passlvl161", new String[]{"eng","View patron records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_PATRON_RECORDS(162,"passlvl162", new String[]{"eng","Create patron records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_PATRON_RECORDS(164,"passlvl164", new String[]{"eng","Update patron records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_PATRON_RECORDS(165,"passlvl165", new String[]{"eng","Delete patron records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_ITEMS_CHECKED_OUT_TO_PATRON(167,"passlvl167", new String[]{"eng","View items checked out to patron"},IIIRoleCategoryConstant.GENERAL_USE),
	OVERRIDE_MANUAL_BLOCKS_CIRC(168,"passlvl168", new String[]{"eng","Override manual blocks (circ)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ORGANIZATION_FILE_MAINTENANCE(169,"passlvl169", new String[]{"eng","Organization file maintenance"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	LOG_OUT_OF_EXPRESS_LANE(170,"passlvl170", new String[]{"eng","Log out of Express Lane"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_COURSE_RECORDS(171,"passlvl171", new String[]{"eng","View course records"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_COURSE_RECORDS(172,"passlvl172", new String[]{"eng","Create course records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_COURSE_RECORDS(174,"passlvl174", new String[]{"eng","Update course records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_COURSE_RECORDS(175,"passlvl175", new String[]{"eng","Delete course records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SAVE_SETTINGS(176,"passlvl176", new String[]{"eng","Save settings"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	INVOICE_ADMINISTRATOR(177,"passlvl177", new String[]{"eng","Invoice administrator"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	POST_INVOICES(178,"passlvl178", new String[]{"eng","Post invoices"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SESSION_STATS_ALL_USERS(179,"passlvl179", new String[]{"eng","Session statistics (all users)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PRINT_BATCH_OF_ITEM_LABELS(180,"passlvl180", new String[]{"eng","Print batch of item labels"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Ids 181 and 182 both use the four-argument form, so both flags are false even though 182
	 * names a reporting action rather than a view.
	 */
	ACCESS_REVIEW_FILES(181,"passlvl181", new String[]{"eng","Access review files"},IIIRoleCategoryConstant.GENERAL_USE),
	REPORT_HEADING_CHANGE(182,"passlvl182", new String[]{"eng","Report heading changes"},IIIRoleCategoryConstant.GENERAL_USE),
	GLOBAL_UPDATE_HEADINGS(184,"passlvl184", new String[]{"eng","Globally update headings"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	FREE_RECORDS_IN_USE_BY_THE_SYSTEM(185,"passlvl185", new String[]{"eng","Free records in use by the system"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	REVIEW_FILE_LIST_ADMINISTRATOR(186,"passlvl186", new String[]{"eng","Review file list administrator"},IIIRoleCategoryConstant.GENERAL_USE),
	/**
	 * Id 187 is four-argument and reports false for the read-only flag, while id 188 on the next
	 * line passes true. The read-only flag is set per constant and cannot be inferred from
	 * neighbouring ids.
	 */
	LOGIN_MANAGER(187,"passlvl187", new String[]{"eng","Login manager"},IIIRoleCategoryConstant.GENERAL_USE),
	PASSWORD_ADMINISTRATOR(188,"passlvl188", new String[]{"eng","Password administrator"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MAINTAIN_SELECTOR_RECORDS(189,"passlvl189", new String[]{"eng","Maintain selector records"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PROCESS_PATRON_RECOMMENDATIONS(190,"passlvl190", new String[]{"eng","Process patron recommendations"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * The display text mentions a status number, but the constant's own fields hold nothing beyond
	 * the usual id, code, name, category and the null, false, true tail.
	 */
	RESTRICT_USER_TO_STATUS_1_ORDER_CREATION(191,"passlvl191", new String[]{"eng","Restrict user to status 1 order creation"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	VIEW_IMAGES_ECR_SCANNING_WORKSTATION(192,"passlvl192", new String[]{"eng","View images (ECR/Scanning Workstation)"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_IMAGES_ECR_SCANNING_WORKSTATION(193,"passlvl193", new String[]{"eng","Create images (ECR/Scanning Workstation)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_IMAGES_ECR_SCANNING_WORKSTATION(195,"passlvl195", new String[]{"eng","Update images (ECR/Scanning Workstation)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_IMAGES_ECR_SCANNING_WORKSTATION(196,"passlvl196", new String[]{"eng","Delete images (ECR/Scanning Workstation)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SELECTION_LISTS_FULL_APPROVAL(197,"passlvl197", new String[]{"eng","Selection lists full approval"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ACCESS_TO_WEB_BASED_DOCUMENTATION(198,"passlvl198", new String[]{"eng","Access to web-based documentation"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ALLOW_Z39_50_SEARCHES(199,"passlvl199", new String[]{"eng","Allow Z39.50 searches"},IIIRoleCategoryConstant.GENERAL_USE),
	ALLOW_CLIENT_UPGRADE_CAT_ECR_SCANNING_WORKSTATION(200,"passlvl200", new String[]{"eng","Allow client upgrade (Cat/ECR/Scanning Workstation)"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MODIFY_URLBLOCK(201,"passlvl201", new String[]{"eng","Modify URLBlock"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	MGMT_FIELD_ACCESS(202,"passlvl202", new String[]{"eng","Management Field Access"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * From id 211 the category switches to RECORD_MANAGEMENT. The series 211, 212, 214, 215 has no
	 * 213, so byId(213) returns null.
	 */
	VIEW_RESOURCE_RECORDS(211,"passlvl211", new String[]{"eng","View Resource records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT),
	CREATE_RESOURCE_RECORDS(212,"passlvl212", new String[]{"eng","Create Resource records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	UPDATE_RESOURCE_RECORDS(214,"passlvl214", new String[]{"eng","Update Resource records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	DELETE_RESOURCE_RECORDS(215,"passlvl215", new String[]{"eng","Delete Resource records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	LINK_EXTERNAL_FILES(217,"passlvl217", new String[]{"eng","Link external files"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	DELETE_RESOURCE_AND_ALL_LINKS(218,"passlvl218", new String[]{"eng","Delete Resource and all links"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	VIEW_RESOURCE_LICENSE(221,"passlvl221", new String[]{"eng","View Resource license"},IIIRoleCategoryConstant.RECORD_MANAGEMENT),
	CREATE_RESOURCE_LICENSE(222,"passlvl222", new String[]{"eng","Create Resource license"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	UPDATE_RESOURCE_LICENSE(224,"passlvl224", new String[]{"eng","Update Resource license"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	DELETE_RESOURCE_LICENSE(225,"passlvl225", new String[]{"eng","Delete Resource license"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	ADMIN_ELECTRONIC_HOLDINGS(226,"passlvl226", new String[]{"eng","Administer Electronic Holdings"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	TITLE_OVERLAP_REPORT(227,"passlvl227", new String[]{"eng","Title Overlap Report"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	LINK_ADDITIONAL_RESOURCE_RECORDS(230,"passlvl230", new String[]{"eng","Link additional resource records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	VIEW_CONTACT_RECORDS(231,"passlvl231", new String[]{"eng","View Contact Records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT),
	CREATE_CONTACT_RECORDS(232,"passlvl232", new String[]{"eng","Create Contact Records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	UPDATE_CONTACT_RECORDS(234,"passlvl234", new String[]{"eng","Update Contact Records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	DELETE_CONTACT_RECORDS(235,"passlvl235", new String[]{"eng","Delete Contact Records"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	/**
	 * Ids 251 through 256 form an unbroken run, all RECORD_MANAGEMENT with the null, false, true
	 * tail, so byId returns a constant for every id in that range.
	 */
	CIRCA_INVENTORY_CONTROL(251,"passlvl251", new String[]{"eng","Circa Inventory Control"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CIRCA_COUNT_INHOUSE_USE(252,"passlvl252", new String[]{"eng","Circa Count Inhouse Use"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CIRCA_RAPID_UPDATE(253,"passlvl253", new String[]{"eng","Circa Rapid Update"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CIRCA_CHECKIN(254,"passlvl254", new String[]{"eng","Circa Checkin"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CIRCA_CHECKOUT(255,"passlvl255", new String[]{"eng","Circa Checkout"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CIRCA_PATRON_INFO(256,"passlvl256", new String[]{"eng","Circa Patron Info"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	/**
	 * Id 270 is still RECORD_MANAGEMENT while id 271 on the next line returns to GENERAL_USE.
	 * Constants are not grouped by category in declaration order, so code that needs a
	 * per-category list must filter values() by getRoleCategory.
	 */
	TRANSFER_ATTACHED_ACROSS_ACCTUNIT(270,"passlvl270", new String[]{"eng","Transfer Attached Across Accounting Unit"},IIIRoleCategoryConstant.RECORD_MANAGEMENT,null,false,true),
	CLEAR_RECORD_LINKS_MAINTENANCE_LOG(271,"passlvl271", new String[]{"eng","Clear record links maintenance log"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	ADVANCED_SYSTEM_ADMIN(272,"passlvl272", new String[]{"eng","Advanced System Administration"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Ids 273 and 274 are four-argument, so both flags are false; the create, update and delete
	 * template roles that follow pass true.
	 */
	EXPORT_MARC_RECORDS(273,"passlvl273", new String[]{"eng","Export MARC Records"},IIIRoleCategoryConstant.GENERAL_USE),
	VIEW_TEMPLATES(274,"passlvl274", new String[]{"eng","View templates"},IIIRoleCategoryConstant.GENERAL_USE),
	CREATE_TEMPLATES(275,"passlvl275", new String[]{"eng","Create templates"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	UPDATE_TEMPLATES(276,"passlvl276", new String[]{"eng","Update templates"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_TEMPLATES(277,"passlvl277", new String[]{"eng","Delete templates"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	PREVIEW_PRINT_TEMPLATES(282,"passlvl282", new String[]{"eng","Preview Print Templates"},IIIRoleCategoryConstant.GENERAL_USE),
	UPDATE_PRINT_TEMPLATES_TAB(283,"passlvl283", new String[]{"eng","Update Print Templates tab"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	IMPORT_EXPORT_PRINT_TEMPLATES(284,"passlvl284", new String[]{"eng","Import/export Print Templates"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	DELETE_PRINT_TEMPLATES(285,"passlvl285", new String[]{"eng","Delete Print Templates"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	SEND_EMAIL(291,"passlvl291", new String[]{"eng","Send email"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * Ids 301 to 305 are filed under MILCAT, apart from id 304 on a later line. Id 301 uses the
	 * four-argument form, so it keeps both flags false.
	 */
	VIEW_URLCHECK(301,"passlvl301", new String[]{"eng","View URLCheck"},IIIRoleCategoryConstant.MILCAT),
	MODIFY_URLCHECK(302,"passlvl302", new String[]{"eng","Modify URLCheck"},IIIRoleCategoryConstant.MILCAT,null,false,true),
	PURGE_HEADINGS_REPORT_ENTRIES(303,"passlvl303", new String[]{"eng","Purge Headings Report Entries"},IIIRoleCategoryConstant.MILCAT,null,false,true),
	/**
	 * Id 304 is filed under APPLICATIONS, not MILCAT like its neighbours, and carries one behavior
	 * key, CONFIG_WWQE. Its flags follow the null-free seven-argument tail: false, then true.
	 */
	WEB_WORKS_QUICK_EDIT(304,"passlvl304", new String[]{"eng","WebWorks Quick Edit"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_WWQE},false,true),
	CLEAR_ALL_HEADINGS_REPORTS(305,"passlvl305", new String[]{"eng","Clear All Headings Reports"},IIIRoleCategoryConstant.MILCAT),
	ADD_MESSAGE_AT_CHECKOUT(310,"passlvl310", new String[]{"eng","Add Message at Checkout"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	CIRC_PARAMETERS_ADMIN(311,"passlvl311", new String[]{"eng","Circ Parameters Administrator"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_PAYMENT_TYPES(312,"passlvl312", new String[]{"eng","Edit Payment Types"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	CLEAR_FINES_DATABASE(313,"passlvl313", new String[]{"eng","Clear Fines Database"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	REINSTATE_FINE(314,"passlvl314", new String[]{"eng","Reinstate Fine"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	/**
	 * Ids 315 and 316 are four-argument MILCIRC roles. Each gets its own empty key array from the
	 * four-argument constructor, because that constructor builds a new array on every call.
	 */
	VIEW_FINES_PAID(315,"passlvl315", new String[]{"eng","View Fines Paid"},IIIRoleCategoryConstant.MILCIRC),
	VIEW_CANCELLED_HOLDS(316,"passlvl316", new String[]{"eng","View Cancelled Holds"},IIIRoleCategoryConstant.MILCIRC),
	HIGH_DEMAND_HOLDS_REPORT(317,"passlvl317", new String[]{"eng","High-Demand Holds Report"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EXTEND_DUE_DATE_RAPID_UPDATE(330,"passlvl330", new String[]{"eng","Extend Due Date (Rapid Update)"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	DO_NOT_FULFILL_HOLDS_CHECK_IN(331,"passlvl331", new String[]{"eng","Do Not Fulfill Holds (Check In)"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	OPT_OUT_SMS_SUBSCRIPTIONS(337,"passlvl337", new String[]{"eng","Opt Out SMS Subscriptions"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_TRANSIT_BOXES(338,"passlvl338", new String[]{"eng","Edit Transit Boxes"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	SMS_TEXT(339,"passlvl339", new String[]{"eng","SMS Text"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	INNREACH_REPORTS(340,"passlvl340", new String[]{"eng","INN-Reach Reports"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	SCHOOL_COLLECTIONS(341,"passlvl341", new String[]{"eng","School Collections"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	MANAGE_COLLECTION_UNITS(342,"passlvl342", new String[]{"eng","Manage Collection Units"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	RFID_WORKSTATION_CONFIG(350,"passlvl350", new String[]{"eng","RFID Workstation Configuration"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	OVERDUE(351,"passlvl351", new String[]{"eng","Overdue"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	HOURLY_OVERDUE(352,"passlvl352", new String[]{"eng","Hourly Overdue"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	RECALL(353,"passlvl353", new String[]{"eng","Recall"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	HOLD_PICKUP(354,"passlvl354", new String[]{"eng","Hold Pickup"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	HOLD_CANCELLATIONS(355,"passlvl355", new String[]{"eng","Hold Cancellations"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	PAGE_SLIPS(356,"passlvl356", new String[]{"eng","Page Slips"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	INNREACH_PAGE_SLIPS(357,"passlvl357", new String[]{"eng","INN-Reach Paging Slips"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	ITEM_PAGE_LISTS(358,"passlvl358", new String[]{"eng","Item Page Lists"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	MANUAL_FINES(359,"passlvl359", new String[]{"eng","Manual Fines"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	FINES(360,"passlvl360", new String[]{"eng","Fines"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	BILLS(361,"passlvl361", new String[]{"eng","Bills"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	ADJUSTMENTS(362,"passlvl362", new String[]{"eng","Adjustments"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	SEND_NOTICES_FOR_ALL_LOCATIONS(363,"passlvl363", new String[]{"eng","Send notices for All locations"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	OVERDUES_REPORT(364,"passlvl364", new String[]{"eng","Overdues report"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	ASRS_MAINTENANCE(365,"passlvl365", new String[]{"eng","ASRS Maintenance"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	AUTO_NOTICES(366,"passlvl366", new String[]{"eng","Auto Notices"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	MOBILE_COLLECTIONS_MGMT(367,"passlvl367", new String[]{"eng","Mobile Collections Management"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	COLLECTION_AGENCY(368,"passlvl368", new String[]{"eng","Collection Agency"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	RETURN_TO_DEPOSIT_COLLECTION(369,"passlvl369", new String[]{"eng","Return to Deposit Collection"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	CHANGE_HOLD_PRIORITY(370,"passlvl370", new String[]{"eng","Change Hold Priority"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	HELD_ITEM_DELIVERY_RECEIVE(371,"passlvl371", new String[]{"eng","Held Item Delivery - Receive"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	HELD_ITEM_DELIVERY_MANAGE(372,"passlvl372", new String[]{"eng","Held Item Delivery - Manage"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	/**
	 * Id 373 is the view role for circulation parameters and uses the four-argument form. The edit
	 * roles from 374 on pass true for the read-only flag.
	 */
	VIEW_CIRC_PARAMETERS(373,"passlvl373", new String[]{"eng","View Circulation Parameters"},IIIRoleCategoryConstant.MILCIRC),
	EDIT_DAYS_CLOSED(374,"passlvl374", new String[]{"eng","Edit Days Closed"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_HOURS_OPEN(375,"passlvl375", new String[]{"eng","Edit Hours Open"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_LOAN_RULES(376,"passlvl376", new String[]{"eng","Edit Loan Rules"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_LOAN_RULE_DETERMINER(377,"passlvl377", new String[]{"eng","Edit Loan Rule Determiner"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_LIBRARY_PRIORITY(378,"passlvl378", new String[]{"eng","Edit Library Priority"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_PATRON_BLOCKS(379,"passlvl379", new String[]{"eng","Edit Patron Blocks"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_TEXT_OF_CIRC_NOTICES(380,"passlvl380", new String[]{"eng","Edit Text of Circulation Notices"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_TIME_TO_RESHELVE(381,"passlvl381", new String[]{"eng","Edit Time to Reshelve"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_PREDEFINED_CHARGES(382,"passlvl382", new String[]{"eng","Edit Predefined Charges"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_PREDEFINED_ROUTES(383,"passlvl383", new String[]{"eng","Edit Predefined Routes"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_HOLD_PICKUP_LOCATIONS(384,"passlvl384", new String[]{"eng","Edit Hold Pickup Locations"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_DEPOSIT_COLLECTION_MAP(386,"passlvl386", new String[]{"eng","Edit Deposit Collection Map"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_AUTOMATED_SELF_CHECK_OUT_FILES(387,"passlvl387", new String[]{"eng","Edit Automated Self Check-Out Files"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EDIT_HOLD_THRESHOLDS(388,"passlvl388", new String[]{"eng","Edit Hold Thresholds"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	/**
	 * Id 389 is a four-argument view role in the middle of a run of seven-argument MILCIRC roles,
	 * so its read-only flag is false where theirs is true.
	 */
	VIEW_TELEFORMS_HISTORY(389,"passlvl389", new String[]{"eng","View Teleforms History"},IIIRoleCategoryConstant.MILCIRC),
	BOOKINGS_PREPARATION(390,"passlvl390", new String[]{"eng","Bookings Preparation"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	MODIFY_BOOKINGS(391,"passlvl391", new String[]{"eng","Modify Bookings"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	BOOKINGS_MAINTENANCE(392,"passlvl392", new String[]{"eng","Bookings Maintenance"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	EVENTS_MAINTENANCE(393,"passlvl393", new String[]{"eng","Events Maintenance"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	TITLE_PAGING_LISTS(394,"passlvl394", new String[]{"eng","Title Paging Lists"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	STATEMENTS_OF_CHARGES(395,"passlvl395", new String[]{"eng","Statements of Charges"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	ORGANIZATION_CHARGES(396,"passlvl396", new String[]{"eng","Organization Charges"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	STATEMENTS_OF_CHECKED_OUT_ITEMS(397,"passlvl397", new String[]{"eng","Statements of Checked Out Items"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	COURTESY_NOTICES(398,"passlvl398", new String[]{"eng","Courtesy Notices"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	UNSUCCESSFUL_TNS_OVERDUES(399,"passlvl399", new String[]{"eng","Unsuccessful Teleforms Overdues"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	UNSUCCESSFUL_TNS_PICKUP(400,"passlvl400", new String[]{"eng","Unsuccessful Teleforms Pickups"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	TRANSFER_PAGED_ITEMS(401,"passlvl401", new String[]{"eng","Transfer Paged Items"},IIIRoleCategoryConstant.MILCIRC,null,false,true),
	/**
	 * From id 405 the category becomes MILACQ. Ids 405, 407 and 408 leave gaps at 406, so
	 * byId(406) returns null.
	 */
	FISCAL_CLOSE(405,"passlvl405", new String[]{"eng","Fiscal Close"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	OUTPUT_VOUCHERS(407,"passlvl407", new String[]{"eng","Output Vouchers"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	PRINT_VOUCHERS(408,"passlvl408", new String[]{"eng","Print Vouchers"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	/**
	 * Ids 411 and 418 are four-argument view roles in MILACQ, so both flags are false; the create,
	 * update and delete vendor roles in between pass true.
	 */
	VIEW_VENDOR_RECORDS(411,"passlvl411", new String[]{"eng","View Vendor Records"},IIIRoleCategoryConstant.MILACQ),
	CREATE_VENDOR_RECORDS(412,"passlvl412", new String[]{"eng","Create Vendor Records"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	UPDATE_VENDOR_RECORDS(414,"passlvl414", new String[]{"eng","Update Vendor Records"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	DELETE_VENDOR_RECORDS(415,"passlvl415", new String[]{"eng","Delete Vendor Records"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	DELETE_CANCELLED_ORDERS(417,"passlvl417", new String[]{"eng","Delete Cancelled Orders"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	VIEW_INVOICE_RECORDS(418,"passlvl418", new String[]{"eng","View Invoice Records"},IIIRoleCategoryConstant.MILACQ),
	STATUS_REPORTS(421,"passlvl421", new String[]{"eng","Status Reports"},IIIRoleCategoryConstant.MILACQ,null,false,true),
	/**
	 * Ids 487 and 491 are the only MILSER constants shown, both with the null, false, true tail.
	 */
	ECHECKIN(487,"passlvl487", new String[]{"eng","E-checkin"},IIIRoleCategoryConstant.MILSER,null,false,true),
	UPDATE_HOLDINGS(491,"passlvl491", new String[]{"eng","Update Holdings"},IIIRoleCategoryConstant.MILSER,null,false,true),
	/**
	 * The WEB category starts at id 552. The edit role at 552 passes true for the read-only flag,
	 * while the view role at 553 uses the four-argument form and gets false.
	 */
	WEBBRIDGE_EDIT_DATABASE(552,"passlvl552", new String[]{"eng","WebBridge Edit Database"},IIIRoleCategoryConstant.WEB,null,false,true),
	WEBBRIDGE_VIEW_DATABASE(553,"passlvl553", new String[]{"eng","WebBridge View Database"},IIIRoleCategoryConstant.WEB),
	EDIT_COVERAGE_CONVERSION_RULES(554,"passlvl554", new String[]{"eng","Edit Coverage Conversion Rules"},IIIRoleCategoryConstant.WEB,null,false,true),
	COVERAGE_EDIT(555,"passlvl555", new String[]{"eng","Coverage Edit"},IIIRoleCategoryConstant.WEB,null,false,true),
	COVERAGE_LOAD(556,"passlvl556", new String[]{"eng","Coverage Load"},IIIRoleCategoryConstant.WEB,null,false,true),
	/**
	 * Id 557 is four-argument, while the coverage edit and load roles at 555 and 556 pass true;
	 * view and change roles for the same subject differ only in that flag.
	 */
	COVERAGE_VIEW(557,"passlvl557", new String[]{"eng","Coverage View"},IIIRoleCategoryConstant.WEB),
	WEB_MASTER(560,"passlvl560", new String[]{"eng","Web Master"},IIIRoleCategoryConstant.WEB,null,false,true),
	COMMUNITY_MANAGER_PATRON_REVIEWS(571,"passlvl571", new String[]{"eng","Community Manager Patron Reviews"},IIIRoleCategoryConstant.WEB,null,false,true),
	REFRESH_RESEARCH_PRO_CHANGES(572,"passlvl572", new String[]{"eng","Refresh Research Pro changes"},IIIRoleCategoryConstant.WEB,null,false,true),
	REFRESH_ECOMMERCE_CHANGES(573,"passlvl573", new String[]{"eng","Refresh Ecommerce changes"},IIIRoleCategoryConstant.WEB,null,false,true),
	REFRESH_PROGRAM_REG_CHANGES(574,"passlvl574", new String[]{"eng","Refresh Program Reg changes"},IIIRoleCategoryConstant.WEB,null,false,true),
	COMMUNITY_MANAGER_TAGGING(575,"passlvl575", new String[]{"eng","Community Manager Tagging"},IIIRoleCategoryConstant.WEB,null,false,true),
	REFRESH_CAS_CHANGES(576,"passlvl576", new String[]{"eng","Refresh CAS changes"},IIIRoleCategoryConstant.WEB,null,false,true),
	/**
	 * The GENERAL_PASSWORDS category starts at id 601 with a four-argument view role; the add,
	 * modify and delete roles at 602 to 604 pass true.
	 */
	MEDIA_VIEW(601,"passlvl601", new String[]{"eng","Media View"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	MEDIA_ADD(602,"passlvl602", new String[]{"eng","Media Add"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	MEDIA_MODIFY(603,"passlvl603", new String[]{"eng","Media Modify"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	MEDIA_DELETE(604,"passlvl604", new String[]{"eng","Media Delete"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	/**
	 * Id 605 is filed under APPLICATIONS in the middle of the GENERAL_PASSWORDS block and carries
	 * one key, CONFIG_SELECTLISTS. The category of any constant must be read from its own
	 * argument.
	 */
	WEB_SELECT(605,"passlvl605", new String[]{"eng","WebWorks Selection Lists"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_SELECTLISTS},false,true),
	VIEW_BIB_RECORD_HISTORY(606,"passlvl606", new String[]{"eng","View Bib Record History"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	ADMIN_PASSWORD_POLICIES(607,"passlvl607", new String[]{"eng","Administer Password Policies"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	OVERRIDE_RECORD_VALIDITY_CHECKS(608,"passlvl608", new String[]{"eng","Override record validity checks"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER(610,"passlvl610", new String[]{"eng","Scheduler"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_TASK_BUILDER(611,"passlvl611", new String[]{"eng","Scheduler Task Builder"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	/**
	 * Id 612 passes true for the read-only flag even though it is a history role, while the task
	 * and job view roles at 614 and 618 use the four-argument form and get false.
	 */
	SCHEDULER_HISTORY(612,"passlvl612", new String[]{"eng","Scheduler History"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_TASK_CREATE(613,"passlvl613", new String[]{"eng","Scheduler Task Create"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_TASK_VIEW(614,"passlvl614", new String[]{"eng","Scheduler Task View"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	SCHEDULER_TASK_UPDATE(615,"passlvl615", new String[]{"eng","Scheduler Task Update"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_TASK_DELETE(616,"passlvl616", new String[]{"eng","Scheduler Task Delete"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_JOB_CREATE(617,"passlvl617", new String[]{"eng","Scheduler Job Create"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_JOB_VIEW(618,"passlvl618", new String[]{"eng","Scheduler Job View"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	SCHEDULER_JOB_UPDATE(619,"passlvl619", new String[]{"eng","Scheduler Job Update"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	SCHEDULER_JOB_DELETE(620,"passlvl620", new String[]{"eng","Scheduler Job Delete"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	/**
	 * Ids 631 to 635 follow the view-false, change-true split: 631 is four-argument, 632 to 635
	 * pass null, false, true.
	 */
	METADATA_VIEW(631,"passlvl631", new String[]{"eng","MetaData View"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	METADATA_ADD(632,"passlvl632", new String[]{"eng","MetaData Add"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	METADATA_MODIFY(633,"passlvl633", new String[]{"eng","MetaData Modify"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	METADATA_DELETE(634,"passlvl634", new String[]{"eng","MetaData Delete"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	METADATA_LOADER(635,"passlvl635", new String[]{"eng","MetaData Builder"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	/**
	 * Id 640 is four-argument, so both flags are false, unlike id 641 on the next line, which
	 * passes true.
	 */
	CREATE_LISTS_LIMITED(640,"passlvl640", new String[]{"eng","Create Lists Limited"},IIIRoleCategoryConstant.GENERAL_PASSWORDS),
	CREATE_LISTS_TEMPLATE_ADMIN(641,"passlvl641", new String[]{"eng","Create Lists Template Administration"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	EDIT_VAR_LENGTH_FIELD_NAMES(643,"passlvl643", new String[]{"eng","Edit Variable-length Field Names"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	EDIT_FIXED_LENGTH_FIELD_NAMES(644,"passlvl644", new String[]{"eng","Edit Fixed-length Field Names"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	EDIT_INDEX_LABELS(645,"passlvl645", new String[]{"eng","Edit Index Labels"},IIIRoleCategoryConstant.GENERAL_PASSWORDS,null,false,true),
	/**
	 * The SYSTEM_PARAMETERS category starts at id 651, a four-argument view role; every edit role
	 * in this block passes the null, false, true tail.
	 */
	VIEW_SYSTEM_PARAMETERS(651,"passlvl651", new String[]{"eng","View System Parameters"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	EDIT_BRANCHES(652,"passlvl652", new String[]{"eng","Edit Branches"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_COUNTRY_CODES(653,"passlvl653", new String[]{"eng","Edit Country Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_LANGUAGE_CODES(654,"passlvl654", new String[]{"eng","Edit Language Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_FIXED_LENGTH_CODES(655,"passlvl655", new String[]{"eng","Edit Fixed-length Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_ITEM_TYPES(656,"passlvl656", new String[]{"eng","Edit Item Types"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_AGENCY_CODES(657,"passlvl657", new String[]{"eng","Edit Agency Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_LANGUAGE_PREFERENCE(658,"passlvl658", new String[]{"eng","Edit Language Preference"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_BOX_STATUS_LABELS(659,"passlvl659", new String[]{"eng","Edit Box Status Labels"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_WEB_LINKS_ACQ(660,"passlvl660", new String[]{"eng","Edit Web Links (Acquisitions)"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_CLAIM_CYCLE_VALUES(661,"passlvl661", new String[]{"eng","Edit Claim Cycle Values"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_EXTERNAL_FUND_CODES(662,"passlvl662", new String[]{"eng","Edit External Fund Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_FOREIGN_CURRENCY_CODES_AND_RATES(663,"passlvl663", new String[]{"eng","Edit Foreign Currency Codes and Rates"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_RLOC_BLOC_ADDRESSES(664,"passlvl664", new String[]{"eng","Edit RLOC-BLOC Addresses"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_VENDOR_SAN_FILE(665,"passlvl665", new String[]{"eng","Edit Vendor SAN File"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_USE_TAX_RATES(666,"passlvl666", new String[]{"eng","Edit Use Tax Rates"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	/**
	 * Id 667 is a four-argument view role inside the SYSTEM_PARAMETERS edit block, so its
	 * read-only flag is false.
	 */
	VIEW_SPECIAL_FIELD_CODES(667,"passlvl667", new String[]{"eng","View Special Field Codes"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	EDIT_BRANCH_ADDRESSES(668,"passlvl668", new String[]{"eng","Edit Branch Addresses"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_SPECIAL_FIELD_DEFAULTS(669,"passlvl669", new String[]{"eng","Edit Special Field Defaults"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_FIRM_PATRONS(672,"passlvl672", new String[]{"eng","Edit Firm Patrons"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_PATRON_TYPE(673,"passlvl673", new String[]{"eng","Edit Patron Type"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_PCODE_3(674,"passlvl674", new String[]{"eng","Edit Pcode 3"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_PCODE_4(675,"passlvl675", new String[]{"eng","Edit Pcode 4"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_FLOAT_DETERMINER_TABLE(676,"passlvl676", new String[]{"eng","Edit Float Determiner Table"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	/**
	 * Id 677 is four-argument as well; the year in its display text is just part of the stored
	 * English name and is not parsed anywhere in this enum.
	 */
	VIEW_WEB_MGMT_REPORTS_2007(677,"passlvl677", new String[]{"eng","View Web Management Reports 2007"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	EDIT_INVENTORY_EXPRESS_TABLE(680,"passlvl680", new String[]{"eng","Edit Inventory Express Table"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_VENDOR_MESSAGES(682,"passlvl682", new String[]{"eng","Edit Vendor Messages"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_MULTI_SELECTION_GROUP(683,"passlvl683", new String[]{"eng","Edit Multi Selection Group"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_VALUE_ADDED(684,"passlvl684", new String[]{"eng","Edit Value Added"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	ERM_AUTOSTAT(685,"passlvl685", new String[]{"eng","Edit ERM Autostat File"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_MULTI_VALUE_VAR_LENGTH_FIELD_VALUES(686,"passlvl686", new String[]{"eng","Edit Multi-value Variable-length Field Values"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_HELD_ITEM_DELIVERY_LOCATIONS(687,"passlvl687", new String[]{"eng","Edit Held Item Delivery Locations"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_ORGANIZATION_RECORDS(688,"passlvl688", new String[]{"eng","Edit Organization Records"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	STATISTICAL_GROUP_MAINTENANCE(689,"passlvl689", new String[]{"eng","Statistical Group Maintenance"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_ERMTICKLER(690,"passlvl690", new String[]{"eng","Edit ERMtickler"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_INNREACH_LOAN_RULES(691,"passlvl691", new String[]{"eng","Edit INN-Reach Loan Rules"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_INNREACH_CENTRAL_REQUEST_BALANCING(692,"passlvl692", new String[]{"eng","Edit INN-Reach Central Request Balancing"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_INNREACH_ITEM_TYPE_MAPPING_FILE(693,"passlvl693", new String[]{"eng","Edit INN-Reach Item Type Mapping File"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_INNREACH_PATRON_TYPE_MAPPING_FILE(694,"passlvl694", new String[]{"eng","Edit INN-Reach Patron Type Mapping File"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_HOLDINGS_UPDATE_IDENTIFIERS(695,"passlvl695", new String[]{"eng","Edit Holdings Update Identifiers"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_WEB_ACCESS_MGMT_RESOURCE_TABLE(696,"passlvl696", new String[]{"eng","Edit Web Access Management Forward Table"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_WEB_ACCESS_MGMT_UNVERIFIED_PATRON_TABLE(697,"passlvl697", new String[]{"eng","Edit Web Access Management-Unverified Patron Table"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_WEB_ACCESS_MGMT_VERIFIED_PATRON_TABLE(698,"passlvl698", new String[]{"eng","Edit Web Access Management-Verified Patron Table"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_COLLECTION_AGENCY_SETTINGS(700,"passlvl700", new String[]{"eng","Edit Collection Agency Settings"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_EMAIL_SUBJECT(701,"passlvl701", new String[]{"eng","Edit Email Subject"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_CROSS_TYPE(702,"passlvl702", new String[]{"eng","Edit Cross Type"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	ARTICLEREACH_STATISTICS_REPORTS(703,"passlvl703", new String[]{"eng","ArticleReach Statistics Reports"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	ARTICLEREACH_STATISTICS_EXPORT(704,"passlvl704", new String[]{"eng","ArticleReach Statistics Export"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	EDIT_MATERIAL_TYPE_ICONS(705,"passlvl705", new String[]{"eng","Edit Material Type Icons"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	/**
	 * Ids 721 to 723 use the four-argument form, so they report false for the read-only flag even
	 * though they create, edit and delete logins. Id 724 on a later line passes true.
	 */
	CREATE_LOGIN(721,"passlvl721", new String[]{"eng","Create Login"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	EDIT_LOGIN(722,"passlvl722", new String[]{"eng","Edit Login"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	DELETE_LOGIN(723,"passlvl723", new String[]{"eng","Delete Login"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS),
	MODIFY_GROUPS(724,"passlvl724", new String[]{"eng","Modify Groups"},IIIRoleCategoryConstant.SYSTEM_PARAMETERS,null,false,true),
	/**
	 * The PROGRAM_REGISTRATION category starts at id 751. As in earlier record groups, the ids run
	 * 751, 752, 754, 755 with no 753.
	 */
	VIEW_PROGRAM_RECORDS(751,"passlvl751", new String[]{"eng","View Program Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION),
	CREATE_PROGRAM_RECORDS(752,"passlvl752", new String[]{"eng","Create Program Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	UPDATE_PROGRAM_RECORDS(754,"passlvl754", new String[]{"eng","Update Program Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	DELETE_PROGRAM_RECORDS(755,"passlvl755", new String[]{"eng","Delete Program Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	VIEW_SECTION_RECORDS(761,"passlvl761", new String[]{"eng","View Section Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION),
	CREATE_SECTION_RECORDS(762,"passlvl762", new String[]{"eng","Create Section Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	UPDATE_SECTION_RECORDS(764,"passlvl764", new String[]{"eng","Update Section Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	DELETE_SECTION_RECORDS(765,"passlvl765", new String[]{"eng","Delete Section Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	MANAGE_ATTENDANCE(769,"passlvl769", new String[]{"eng","Manage Attendance"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	REGISTRATION_MGMT(770,"passlvl770", new String[]{"eng","Registration Management"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	MODIFY_SESSION(771,"passlvl771", new String[]{"eng","Modify Session"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	CHANGE_WAITLIST_PRIORITY(772,"passlvl772", new String[]{"eng","Change Waitlist Priority"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	EMAIL_REGISTRANTS_AND_OR_WAITLIST(773,"passlvl773", new String[]{"eng","Email Registrants and/or Waitlist"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	EDIT_PREDEFINED_BROADCAST_EMAIL_TEXT(774,"passlvl774", new String[]{"eng","Edit Predefined Broadcast Email Text"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	EDIT_PATRON_ELIGIBILITY_TABLE(775,"passlvl775", new String[]{"eng","Edit Patron Eligibility Table"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	EDIT_PROGRAM_TYPES_TABLE(776,"passlvl776", new String[]{"eng","Edit Program Type Table"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	REGISTRATION_OVERRIDES(777,"passlvl777", new String[]{"eng","Registration Overrides"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	/**
	 * Id 781 opens the volume record roles, still filed under PROGRAM_REGISTRATION, and follows
	 * the same four-argument view and seven-argument change split.
	 */
	VIEW_VOLUME_RECORDS(781,"passlvl781", new String[]{"eng","View Volume Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION),
	CREATE_VOLUME_RECORDS(782,"passlvl782", new String[]{"eng","Create Volume Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	UPDATE_VOLUME_RECORDS(784,"passlvl784", new String[]{"eng","Update Volume Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	DELETE_VOLUME_RECORDS(785,"passlvl785", new String[]{"eng","Delete Volume Records"},IIIRoleCategoryConstant.PROGRAM_REGISTRATION,null,false,true),
	/**
	 * Id 787 is the highest id whose code follows the passlvl-plus-id pattern seen from id 5
	 * onward, for example 5 gives passlvl5. Its category returns to GENERAL_USE.
	 */
	CHANGE_PASSWORD(787,"passlvl787", new String[]{"eng","Change Password"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true),
	/**
	 * From id 1000 the codes are plain words rather than passlvl plus the id. This constant passes
	 * null keys and true, true, so isIIIOnly is true and the category is EMPTY, given explicitly
	 * rather than by the constructor default.
	 */
	WADMIII(1000,"wadmiii", new String[]{"eng","WebWorks System Administration (III staff)"},IIIRoleCategoryConstant.EMPTY,null,true,true),
	/**
	 * Ids 1001 and 1002 both list CONFIG_AUTHAUTH_DEV. Each line builds its own array with new, so
	 * the two constants never share one array even though the contents match.
	 */
	WADMCUST(1001,"wadmcust", new String[]{"eng","WebWorks System Administration (Admin staff)"},IIIRoleCategoryConstant.EMPTY,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_AUTHAUTH_DEV},true,true),
	WADMVIEW(1002,"wadmview", new String[]{"eng","WebWorks System Administration (View only)"},IIIRoleCategoryConstant.EMPTY,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_AUTHAUTH_DEV},true,true),
	/**
	 * SYSADMIN category, four-argument form: empty keys and both flags false. The ids from here on
	 * have codes that do not repeat the id.
	 */
	VIEW_SYSADMIN(1003,"viewsysadmin", new String[]{"eng","View Backup Log and Backup Schedule"},IIIRoleCategoryConstant.SYSADMIN),
	SHUTDOWN(1004,"shutdown", new String[]{"eng","Shutdown Server"},IIIRoleCategoryConstant.SYSADMIN,null,false,true),
	BACKUP(1005,"backup", new String[]{"eng","Backup Now and Initialize tape"},IIIRoleCategoryConstant.SYSADMIN,null,false,true),
	ADMIN_TAGS(1006,"admintags", new String[]{"eng","Administer Tags"},IIIRoleCategoryConstant.COMMUNITYADMIN,null,false,true),
	ADMIN_COMMENTS(1007,"admincomments", new String[]{"eng","Administer Comments"},IIIRoleCategoryConstant.COMMUNITYADMIN,null,false,true),
	ADMIN_REVIEWS(1008,"adminreviews", new String[]{"eng","Administer Reviews"},IIIRoleCategoryConstant.COMMUNITYADMIN,null,false,true),
	/**
	 * Id 1009 is the only constant filed under AWSGROUP and uses the four-argument form.
	 */
	VIEW_AWS(1009,"viewaws", new String[]{"eng","View AwsConfig"},IIIRoleCategoryConstant.AWSGROUP),
	MANAGE_WAY_STATION(1010,"managewaystation", new String[]{"eng","Manage Waystation"},IIIRoleCategoryConstant.ADMINTRANSITBOX,null,false,true),
	VIEW_WAY_STATION(1011,"viewwaystation", new String[]{"eng","View Waystation"},IIIRoleCategoryConstant.ADMINTRANSITBOX),
	ENCORE_REPORTER_ADMIN(1012,"eradmin", new String[]{"eng","Reporter Admin"},IIIRoleCategoryConstant.ENCOREREPORTER,null,false,true),
	ENCORE_REPORTER_VIEW(1013,"erview", new String[]{"eng","Reporter View"},IIIRoleCategoryConstant.ENCOREREPORTER),
	/**
	 * Id 1014 uses the five-argument form. The six-argument step adds false for isIIIOnly, then
	 * the seven-argument step adds false for isDisabledDuringReadOnlyAccess, so this role keeps
	 * its one behavior key with both flags false.
	 */
	ENCORE_REPORTER(1014,"encorereporter", new String[]{"eng","Reporter"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.FEATURE_REPORTER_ENABLED}),
	WEB_BRIDGE_VIEW(1015,"wblrview", new String[]{"eng","Web Bridge View"},IIIRoleCategoryConstant.WEB_BRIDGE_LR),
	WEB_BRIDGE_ADMIN(1016,"wblradmin", new String[]{"eng","Web Bridge Admin"},IIIRoleCategoryConstant.WEB_BRIDGE_LR,null,false,true),
	PATH_FINDER_VIEW(1017,"pfproview", new String[]{"eng","Path Finder View"},IIIRoleCategoryConstant.PATH_FINDER_PRO),
	PATH_FINDER_ADMIN(1018,"pfproadmin", new String[]{"eng","Path Finder Admin"},IIIRoleCategoryConstant.PATH_FINDER_PRO,null,false,true),
	/**
	 * Id 1019 is a four-argument APPLICATIONS role: no behavior keys and both flags false.
	 */
	WEB_ADMIN(1019,"webadmin", new String[]{"eng","Admin App"},IIIRoleCategoryConstant.APPLICATIONS),
	PATRON_ADMIN(1020,"adminptypeauth", new String[]{"eng", "Administer Patron Type Authorization"}, IIIRoleCategoryConstant.COMMUNITYADMIN,null,false,true),
	OAI_VIEW(1021,"oaiview", new String[]{"eng","OAI Server View"},IIIRoleCategoryConstant.OAI_SERVER),
	OAI_ADMIN(1022,"oaiadmin", new String[]{"eng","OAI Server Admin"},IIIRoleCategoryConstant.OAI_SERVER,null,false,true),
	SIERRA_DESKTOP(1023,"sierradesktop", new String[]{"eng","Sierra Application"},IIIRoleCategoryConstant.APPLICATIONS),
	SIERRA_SQL(1024,"sierrasql", new String[]{"eng","Sierra SQL Access"},IIIRoleCategoryConstant.APPLICATIONS),
	/**
	 * Ids 1025 to 1028 all pass null keys and true, true, so they are marked isIIIOnly and
	 * disabled in read-only access, all under the QUBCASHREG category.
	 */
	WWAPP5_VIEW(1025,"wwapp5view", new String[]{"eng","Tapestry5 Webapp View"},IIIRoleCategoryConstant.QUBCASHREG,null,true,true),
	WWAPP5_ADMIN(1026,"wwapp5admin", new String[]{"eng","Tapestry5 Webapp Admin"},IIIRoleCategoryConstant.QUBCASHREG,null,true,true),
	QUBCASHREG_VIEW(1027,"qubcashregview", new String[]{"eng","QUBCashReg View"},IIIRoleCategoryConstant.QUBCASHREG,null,true,true),
	QUBCASHREG_ADMIN(1028,"qubcashregadmin", new String[]{"eng","QUBCashReg Admin"},IIIRoleCategoryConstant.QUBCASHREG,null,true,true),
	/**
	 * Ids 1029, 1030 and 1033 each carry exactly one behavior key with flags false, true. Ids
	 * 1031, 1032 and 1034 are not declared, so byId returns null for them.
	 */
	WWSYMPOSIA(1029,"wwsymposia", new String[]{"eng","ContentPro"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_CONTENTPRO},false,true),
	WWCASE(1030,"wwcase", new String[]{"eng","CASE"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_CASE},false,true),
	WWSPEAK(1033,"wwspeak", new String[]{"eng","Translation Station"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_TRANSADMIN},false,true),
	/**
	 * Ids 1035 to 1042 share the SYSTEMFILE category; only id 1035 uses the four-argument form, so
	 * it alone keeps the read-only flag false.
	 */
	SYSTEMFILE_VIEW(1035, "systemfileview", new String[]{"eng","View System Files"}, IIIRoleCategoryConstant.SYSTEMFILE),
	SYSTEMMESSAGE_CLEAR(1036, "systemmsgclear", new String[]{"eng","Clear System Messages"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	CIRCOVERRIDE_CLEAR(1037, "circoverrideclear", new String[]{"eng","Clear Circulation Overrides"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	AUTONOTICES_CLEAR(1038, "autonoticeclear", new String[]{"eng","Clear Autonotices Log"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	/**
	 * Id 1039 is the only SYSTEMFILE constant with a behavior key, CONFIG_ERM; its neighbours pass
	 * null, which the constructor turns into an empty array.
	 */
	SUSHIHARVEST_CLEAR(1039, "sushiharvestclear", new String[]{"eng","Clear SUSHI Harvest Log"}, IIIRoleCategoryConstant.SYSTEMFILE,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_ERM},false,true),
	SUGGESTION_CLEAR(1040, "suggestionclear", new String[]{"eng","Clear Patron Suggestions"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	KEYWORDSYNONYM_CREATE(1041, "keywordsyncreate", new String[]{"eng","Create Keyword Synonyms"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	LINKMAINT_CLEAR(1042, "linkmaintclear", new String[]{"eng","Clear Link Maintenance Report"}, IIIRoleCategoryConstant.SYSTEMFILE,null,false,true),
	/**
	 * Five-argument form with one key, CONFIG_CIRCA, so both flags default to false through the
	 * six- and seven-argument steps.
	 */
	CIRCA(1044, "circa", new String[]{"eng","Circa"}, IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_CIRCA}),
	ENCORE_CUSTOMIZATION(1045, "encore_customization", new String[]{"eng","Customize JS, colors, links, logos and locations"}, IIIRoleCategoryConstant.ENCORE,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_CUSTOMENCADMIN},false,true),
	/**
	 * Ids 1046 and 1047 pass true, true with null keys, giving isIIIOnly true, an empty key array
	 * and the read-only flag true.
	 */
	PATRON_INFO_WEB_SERVICE(1046, "patron_info_web_service", new String[]{"eng","Patron Information Web Service"}, IIIRoleCategoryConstant.APPLICATIONS,null,true,true),
	FINE_PAYMENT_WEB_SERVICE(1047, "fine_payment_web_service", new String[]{"eng","Patron Update and Fine Payment Web Service"}, IIIRoleCategoryConstant.APPLICATIONS,null,true,true),
	/**
	 * Ids 1048 to 1050 spell out null, false, false. The result matches the five-argument form
	 * with an empty array: empty keys and both flags false.
	 */
	DC_USER(1048, "dcuser", new String[]{"eng","Decision Center User"}, IIIRoleCategoryConstant.ENCOREREPORTER,null,false,false),
	DC_ADMIN(1049, "dcadmin", new String[]{"eng","Decision Center Administrator"}, IIIRoleCategoryConstant.ENCOREREPORTER,null,false,false),
	DC_III_ADMIN(1050, "dciiiadmin", new String[]{"eng","Decision Center III Administrator"},IIIRoleCategoryConstant.ENCOREREPORTER,null,false,false),
	/**
	 * Id 1051 is a MILCIRC role with explicit false, false, so unlike most MILCIRC roles it stays
	 * enabled in read-only access.
	 */
	SEARCH_PATRONS_BY_NON_BARCODE(1051, "searchpatronsbynonbarcode", new String[]{"eng","Search patrons by non-barcode index"},IIIRoleCategoryConstant.MILCIRC,null,false,false),
	/**
	 * Id 1052 is filed under SYSADMIN with both flags false and no keys.
	 */
	API_CONSUMERS(1052, "apiconsumers", new String[]{"eng","Api Consumers Administration"},IIIRoleCategoryConstant.SYSADMIN,null,false,false),
	ENCORE_CLOUD(1053, "encore_cloud", new String[]{"eng","Encore Cloud Administation"}, IIIRoleCategoryConstant.ENCORE,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_DPCLOUDADMIN},false,false),
	/**
	 * Ids 1054 to 1060 and 1062 each pass one PERMISSION_ key under MILCIRC with flags false,
	 * true. Id 1061 is not declared, so byId(1061) returns null.
	 */
	CIRCULATION_DESK(1054, "circulationdesk", new String[]{"eng","Circulation Desk"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_CIRCDESK},false,true),
	CHECK_IN_NO_PATRON(1055, "checkinnopatron", new String[]{"eng","Check in (No Patron)"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_CHECKINNOPAT},false,true),
	INNREACH_RETURN_UNWANTED_ITEM(1056, "innReachreturnunwanteditem", new String[]{"eng","INN-Reach - Return Unwanted Item"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_IRRETURNUNWANTED},false,true),
	RENEW_NO_PATRON(1057, "renewnopatron", new String[]{"eng","Renew (No Patron)"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_RENEW},false,true),
	CLEAR_EXPIRED_HOLDS_AND_HOLDSHELF(1058, "clearexpiredholdsandholdshelf", new String[]{"eng","Clear Expired Holds and Holdshelf"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_CLEARHOLDSHELF},false,true),
	VIEW_OUTSTANDING_HOLDS(1059, "viewoutstandingholds", new String[]{"eng","View Outstanding Holds"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_VIEWHOLDS},false,true),
	CREATE_HOMEBOUND_PATRON_REPORT(1060, "createhomeboundpatronreport", new String[]{"eng","Create Homebound Patron Report"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_HOMEBOUNDRPT},false,true),
	COUNT_USE_PHOTOCOPIES_BY_PATRON(1062, "countusephotocopiesbypatron", new String[]{"eng","Count Use - Photocopies by Patron"},IIIRoleCategoryConstant.MILCIRC,new BehaviorKeyConstant[]{BehaviorKeyConstant.PERMISSION_PHOTOCOPIES},false,true),
	/**
	 * The identifier uses mixed case as it stands. valueOf needs exactly WorkLists_API_III, while
	 * byId(1066) finds it regardless of spelling.
	 */
	WorkLists_API_III(1066, "mobileworklistsstaff", new String[]{"eng","Mobile Worklists App"},IIIRoleCategoryConstant.APPLICATIONS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_WORKLISTS},false,true),
	/**
	 * Id 1069 uses the four-argument form, so it has no behavior keys and both flags false.
	 */
	ENCORE_HARVESTER(1069, "encoreharvester", new String[]{"eng","Encore Harvester"},IIIRoleCategoryConstant.APPLICATIONS),
	/**
	 * Id 1254 uses the five-argument form with CONFIG_WORKLISTS, the same key as id 1066, so one
	 * behavior key can belong to more than one role. The ids jump from 1069 to 1254.
	 */
	WORKLISTS_CHECKIN(1254, "workslistcheckin", new String[]{"eng","Mobile Worklists Checkin"},IIIRoleCategoryConstant.WORKLISTS,new BehaviorKeyConstant[]{BehaviorKeyConstant.CONFIG_WORKLISTS}),
	/**
	 * The semicolon after this last constant ends the constant list, which lets the fields and
	 * methods follow; adding a constant after it means moving the semicolon to the new last entry.
	 */
	CUSTOMIZE_SIERRA_FACETS_DISPLAY(1255, "customizesierrafacets", new String[]{"eng","Customize Sierra Facet Display"},IIIRoleCategoryConstant.GENERAL_USE,null,false,true);

	/**
	 * Maps each id to its constant. It is declared final but filled only in the static block
	 * below, which Java runs after every enum constant has been constructed, so no constructor can
	 * read or write this map.
	 */
	private static final Map<Integer, IIIUserRoleConstant> BY_ID;
	/**
	 * Set by the constructor and replaceable through setCode; BY_ID is keyed by id, so changing
	 * the code never affects byId.
	 */
	private String code;
	/**
	 * Never null after construction, because the constructor substitutes EMPTY for null, and no
	 * setter exists for it; getRoleCategory and getCatCode rely on that.
	 */
	private IIIRoleCategory roleCategory;
	/**
	 * Defaults to an empty array when null is passed to the constructor, but setBehaviorKeys
	 * stores whatever it is given, including null.
	 */
	private BehaviorKeyConstant[] behaviorKeys;
	/**
	 * A boxed Boolean: the constructors only ever pass true or false here, but the setter can
	 * store null, and a caller that unboxes it in an if would then throw NullPointerException.
	 */
	private Boolean isIIIOnly;
	/**
	 * Same boxed type and null rule as isIIIOnly; set once by the constructor and changeable only
	 * through setDisabledDuringReadOnlyAccess.
	 */
	private Boolean isDisabledDuringReadOnlyAccess;
	/**
	 * The int is autoboxed to an Integer key, and HashMap.get returns null when no constant has
	 * that id, for example byId(0) or byId(9). The map reflects ids as they were when the class
	 * was initialised.
	 */
	public static IIIUserRoleConstant byId( int id) { return BY_ID.get(id);}
	static {BY_ID = new HashMap<Integer,IIIUserRoleConstant>();for (IIIUserRoleConstant role:values()){ BY_ID.put(role.id, role);};
	}

	/**
	 * This instance initializer runs at the start of the seven-argument constructor, the only
	 * constructor that does not delegate with this, so the map exists before the loop fills it.
	 * Each constant gets its own map.
	 */
	private Map<String,String> names = new HashMap<String,String>();
	/**
	 * The initial 0 is overwritten in the constructor body, so a constructed constant reports 0
	 * only after setId(0).
	 */
	private Integer id=0;
	/**
	 * Kept apart from roleCategory: it stays null until setCategoryCode is called, and only
	 * getCategoryCode reads it.
	 */
	private String catCode;
	/**
	 * Null until setUserNames is called; nothing in this enum fills it.
	 */
	private Collection<String> userNames;
	/**
	 * Null until setUsers is called. Because enum constants are single instances, a list set here
	 * is shared by every part of the program that reads this role.
	 */
	private Collection<IIIUser> users;

	/**
	 * Three-argument form: it supplies EMPTY as the category, and the chain below then adds an
	 * empty key array, false for isIIIOnly and false for the read-only flag.
	 */
	IIIUserRoleConstant(int id,String code, String[] aNames){
		this(id, code, aNames, IIIRoleCategoryConstant.EMPTY);
	}

	/**
	 * Four-argument form: adds a fresh empty key array. Roles declared with four arguments
	 * therefore end with no keys and both flags false.
	 */
	IIIUserRoleConstant(int id,String code, String[] aNames, IIIRoleCategory roleCategory){
		this(id,code,aNames,roleCategory,new BehaviorKeyConstant[0]);
	}

	/**
	 * Five-argument form: adds false for isIIIOnly. A null key array passed here reaches the full
	 * constructor unchanged and is replaced there.
	 */
	IIIUserRoleConstant(int id,String code, String[] aNames, IIIRoleCategory roleCategory, BehaviorKeyConstant[] behaviorKeys) {
		this(id,code,aNames,roleCategory,behaviorKeys,false);
	}

	/**
	 * Six-argument form: adds false for isDisabledDuringReadOnlyAccess, so only constants that
	 * name a seventh argument can be disabled in read-only access.
	 */
	IIIUserRoleConstant(int id,String code, String[] aNames, IIIRoleCategory roleCategory, BehaviorKeyConstant[] behaviorKeys, Boolean isIIIOnly) {
		this(id,code,aNames,roleCategory,behaviorKeys,isIIIOnly,false);
	}

	/**
	 * The only constructor that sets fields. It replaces a null category with EMPTY and a null key
	 * array with a new empty array, but stores both Booleans exactly as passed, without a null
	 * check.
	 */
	IIIUserRoleConstant(int id,String code, String[] aNames, IIIRoleCategory roleCategory, BehaviorKeyConstant[] behaviorKeys, Boolean isIIIOnly, Boolean isDisabledDuringReadOnlyAccess){
		this.id = id;
		this.code = code;
		this.roleCategory = roleCategory==null?IIIRoleCategoryConstant.EMPTY:roleCategory;
		// A new empty array is built for each constant that passes null, so no two constants share
		// this default array.
		this.behaviorKeys = behaviorKeys==null?new BehaviorKeyConstant[0]:behaviorKeys;
		this.isIIIOnly = isIIIOnly;
		this.isDisabledDuringReadOnlyAccess = isDisabledDuringReadOnlyAccess;
		// aNames holds alternating language code / display name pairs
		for (int i=0;i<aNames.length;i+=2){
			// Reads two elements per step, so an odd-length array throws
			// ArrayIndexOutOfBoundsException on the last step, which would make class
			// initialization of the whole enum fail. A repeated language code keeps the later
			// name. Example: {"eng","Backup database"} yields one entry, eng mapped to that text.
			names.put(aNames[i],aNames[i+1]);
		}
	}

	@Override
	public Integer getId() {
		// Returns the current field, which setId may have changed since BY_ID was built.
		return id;
	}

	@Override
	public String getCode(){
		// Returns the code set at construction unless setCode has since replaced it.
		return code;
	}

	public IIIRoleCategory getRoleCategory() {
		// Never null for constants built by the constructor, because a null argument was replaced
		// with EMPTY.
		return roleCategory;
	}

	@Override
	public String getCategoryCode() {
		// Returns catCode, which stays null until setCategoryCode is called; it does not look at
		// roleCategory.
		return catCode;
	}

	@Override
	public Collection<String> getUserNames() {
		// Returns the collection stored by setUserNames itself, not a copy, or null if none was
		// set.
		return userNames;
	}

	@Override
	public Collection<IIIUser> getUsers() {
		// Returns the stored collection itself, or null if setUsers was never called.
		return users;
	}

	public String getCatCode() {
		if (roleCategory==null){
			System.out.println("***************** role cat is: null");
		}
		// Derives the code from roleCategory rather than from catCode, so it can differ from
		// getCategoryCode. The constructor makes roleCategory non-null, and no setter changes it,
		// so this call reaches the category's own getCode.
		return roleCategory.getCode();
	}

	@Override
	public Map<String, String> getNames() {
		// Returns the live map, not a copy; a put into it changes what getName and toString return
		// for every caller.
		return names;
	}

	public BehaviorKeyConstant[] getBehaviorKeys() {
		// Returns the stored array itself, so writing into it changes this constant's keys, and it
		// may be null after setBehaviorKeys(null).
		return behaviorKeys;
	}

	@Override
	public Boolean isIIIOnly() {
		// Boxed value; null only if the setter stored null.
		return isIIIOnly;
	}

	@Override
	public Boolean isDisabledDuringReadOnlyAccess() {
		// Boxed value set by the constructor; null only if the setter stored null.
		return isDisabledDuringReadOnlyAccess;
	}

	@Override
	public void setId(Integer id) {
		// Changes what getId returns, but BY_ID was keyed once at class initialization. Example:
		// after setId(9) on the id-8 constant, byId(8) still returns it and byId(9) returns null.
		this.id = id;
	}

	@Override
	public void setCode(String code) {
		// Replaces the code on the shared constant; nothing else in this enum indexes by code.
		this.code=code;
	}

	@Override
	public void setNames(Map<String, String> names) {
		// Replaces the map reference. If the new map has no "eng" entry, toString returns null,
		// and a null map makes getName throw NullPointerException.
		this.names = names;
	}

	@Override
	public void setCategoryCode(String catCode) {
		// Only affects getCategoryCode; getCatCode and getRoleCategory still read the category
		// given at construction.
		this.catCode = catCode;
	}

	@Override
	public void setUserNames(Collection<String> userNames){
		// Stores the reference as given, without copying, so later changes to the caller's
		// collection show through getUserNames.
		this.userNames = userNames;
	}

	@Override
	public void setUsers(Collection<IIIUser> users) {
		// Stores the reference as given, on a constant shared across the whole program.
		this.users = users;
	}

	@Override
	public String getName(String langCode) {
		// HashMap.get returns null for an unknown language. Every constant above passes only an
		// "eng" pair, so getName("fra") returns null for any of them unless setNames or a put
		// added that language.
		return names.get(langCode);
	}

	public void setBehaviorKeys(BehaviorKeyConstant[] behaviorKeys){
		// Unlike the constructor, this does not replace null with an empty array, so
		// getBehaviorKeys may return null afterwards.
		this.behaviorKeys=behaviorKeys;
	}

	@Override
	public void setIIIOnly(Boolean isIIIOnly){
		// Accepts null as well as true or false; no default is applied.
		this.isIIIOnly = isIIIOnly;
	}

	@Override
	public void setDisabledDuringReadOnlyAccess(Boolean isDisabledDuringReadOnlyAccess) {
		// Accepts null as well as true or false, unlike the constructor path, where every Boolean
		// reaching the field is a literal.
		this.isDisabledDuringReadOnlyAccess = isDisabledDuringReadOnlyAccess;
	}

	@Override
	public String toString(){
		// Shows the English display name rather than the identifier that name() returns. If the
		// names map has no "eng" entry this returns null, and string concatenation would then
		// print the word null.
		return getName("eng");
	}

}
