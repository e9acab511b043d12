/*
 * Defines a fixed set of message keys for the names of desktop function modes and a few desktop
 * options. Each key is a static final instance built by the private constructor, which passes a
 * code string, a category and a defaultValue text to AbstractMessageKeyConstant. The application
 * and the Customizable flag are the same for every key. Every field uses CategoryConstant.DESKTOP,
 * and no two fields share a code, though several share their defaultValue text. The class holds no
 * other state and needs no call order: reading any one field initialises the class, which builds
 * all the keys in the order they are written.
 */
package com.taltalix.suite.apps.datasource;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

// Message key constants for the desktop function modes.
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	/**
	 * Private, so the only instances are the static fields in this class, and a new key means
	 * adding a field here. Only code, category and defaultValue vary from key to key.
	 */
	private MessageKeyConstant(String code, CategoryConstant category, String defaultValue) {
		// Fixes the application to ApplicationConstant.DATASOURCE and the Customizable flag to
		// C_NO for every key. Arguments reach the superclass in the order application, code,
		// category, flag, defaultValue.
		super(ApplicationConstant.DATASOURCE, code, category, Customizable.C_NO, defaultValue);
	}

	/**
	 * The code string, not the field name, is what the superclass receives. Renaming the field
	 * leaves the key unchanged, but editing "function_ShowFiscalCloseMode" makes a different key.
	 * This field sits above the acquisitions group comment, and the group comments have no effect
	 * on the code.
	 */
	public final static MessageKeyConstant FUNCTION_FISCALCLOSE_MODE 		 = new MessageKeyConstant("function_ShowFiscalCloseMode", CategoryConstant.DESKTOP, "Fiscal Close");
	//acquisitions
	public final static MessageKeyConstant FUNCTION_INVOICES_MODE 		 = new MessageKeyConstant("function_ShowInvoicesMode", CategoryConstant.DESKTOP, "Pay an Invoice");
	/**
	 * The code ends in "Acq", which keeps it apart from similar keys in other groups.
	 */
	public final static MessageKeyConstant FUNCTION_VENDORS_MODE_ACQ 		 = new MessageKeyConstant("function_ShowVendorsModeAcq", CategoryConstant.DESKTOP, "Vendors");
	/**
	 * The field name says SEND_CLAIMS but the code says PrintClaims. Related keys use
	 * "function_ShowPrintClaimsModeSer" and "function_ShowPrintClaimsMode", so all three stay
	 * separate keys because their codes end differently.
	 */
	public final static MessageKeyConstant FUNCTION_SEND_CLAIMS_MODE_ACQ 		 = new MessageKeyConstant("function_ShowPrintClaimsModeAcq", CategoryConstant.DESKTOP, "Print/Send Orders");
	/**
	 * Follows the "Acq" code suffix used by the other acquisitions keys except the invoices key.
	 */
	public final static MessageKeyConstant FUNCTION_FUNDS_MODE_ACQ 		 = new MessageKeyConstant("function_ShowFundsModeAcq", CategoryConstant.DESKTOP, "Funds");
	//cataloging
	public final static MessageKeyConstant FUNCTION_ILS_MODE_CAT 		 = new MessageKeyConstant("function_ShowILSModeCat", CategoryConstant.DESKTOP, "Catalog");	
	/**
	 * The "Cat" ending on the code matches the _CAT ending on the field name. The two do not match
	 * this way everywhere below.
	 */
	public final static MessageKeyConstant FUNCTION_DELITEM_MODE_CAT 		 = new MessageKeyConstant("function_ShowDelItemModeCat", CategoryConstant.DESKTOP, "Delete Items");
	/**
	 * The defaultValue text shares no words with the field or the code, so a search for the
	 * displayed text will not find this field by its name.
	 */
	public final static MessageKeyConstant FUNCTION_DUBLINBATCH_MODE_CAT 		 = new MessageKeyConstant("function_ShowDublinBatchModeCat", CategoryConstant.DESKTOP, "Metadata Builder");	
	/**
	 * Listed under cataloging, but neither the field name nor the code carries a Cat suffix.
	 */
	public final static MessageKeyConstant FUNCTION_HEADINGS_RPT_MODE = new MessageKeyConstant("function_ShowHeadingsRptMode", CategoryConstant.DESKTOP, "Headings Reports");
	/**
	 * Shares the defaultValue "Rapid Update" with FUNCTION_RAPIDUP_MODE_PROG and
	 * FUNCTION_RAPIDUP_MODE_ADMIN. Their codes end in Cat, Prog and Admin, so they remain three
	 * distinct keys even though their text is identical.
	 */
	public final static MessageKeyConstant FUNCTION_RAPIDUP_MODE_CAT = new MessageKeyConstant("function_ShowRapidupModeCat", CategoryConstant.DESKTOP, "Rapid Update");
	/**
	 * The code spells URL in capitals, and a code must match its exact spelling and case.
	 */
	public final static MessageKeyConstant FUNCTION_URLCHECK_MODE_CAT = new MessageKeyConstant("function_ShowURLCheckModeCat", CategoryConstant.DESKTOP, "URL Checker");
	/**
	 * Compare FUNCTION_UPDATE_MODE_ERM, whose code also starts "function_ShowGlobalUpdateMode" but
	 * ends "ERM". The two are told apart only by that suffix.
	 */
	public final static MessageKeyConstant FUNCTION_GLOBAL_UPDATE_MODE_CAT = new MessageKeyConstant("function_ShowGlobalUpdateModeCat", CategoryConstant.DESKTOP, "Global Update");
	/**
	 * There is no "Show" after "function_" here. The prefix is not uniform across the class, so a
	 * code cannot be built from a field name by rule.
	 */
	public final static MessageKeyConstant FUNCTION_OFFLINE_FILE_PROCESSING_MODE 		 = new MessageKeyConstant("function_OfflineFileProcessingMode", CategoryConstant.DESKTOP, "Offline File Processing");
	//events management
	public final static MessageKeyConstant FUNCTION_BOOKINGS_EVENT_MODE 		 = new MessageKeyConstant("function_ShowBookingsEventMode", CategoryConstant.DESKTOP, "Bookings Event Maintenance");
	/**
	 * Differs from the bookings event key only by "Maint" versus "Event" in both the field and the
	 * code.
	 */
	public final static MessageKeyConstant FUNCTION_BOOKINGS_MAINT_MODE 		 = new MessageKeyConstant("function_ShowBookingsMaintMode", CategoryConstant.DESKTOP, "Bookings Maintenance");
	//circulation
	public final static MessageKeyConstant FUNCTION_CHECKIN_MODE = new MessageKeyConstant("function_ShowCheckinMode", CategoryConstant.DESKTOP, "CHECK-IN (NO PATRON)");
	/**
	 * The defaultValue text mixes in a qualifier in parentheses, while the neighbouring
	 * circulation keys use plain titles.
	 */
	public final static MessageKeyConstant FUNCTION_CHECKOUT_MODE = new MessageKeyConstant("function_ShowCheckoutMode", CategoryConstant.DESKTOP, "Checkout (Circulation Desk)");
	public final static MessageKeyConstant FUNCTION_CLEARHOLDSHELF_MODE = new MessageKeyConstant("function_ShowClearHoldshelfMode", CategoryConstant.DESKTOP, "Clear Expired Holds and Holdshelf");
	public final static MessageKeyConstant FUNCTION_RESERVE_MODE = new MessageKeyConstant("function_ShowReserveMode", CategoryConstant.DESKTOP, "Course Reserves");
	/**
	 * The code starts "function_View" rather than "function_Show".
	 */
	public final static MessageKeyConstant FUNCTION_VIEWFINESPAID_MODE = new MessageKeyConstant("function_ViewFinesPaidMode", CategoryConstant.DESKTOP, "Fines Paid");
	/**
	 * The field name is plural (THRESHOLDS) while the code is singular ("HoldThresholdMode"), and
	 * the code also lacks "Show".
	 */
	public final static MessageKeyConstant FUNCTION_HOLD_THRESHOLDS_MODE = new MessageKeyConstant("function_HoldThresholdMode", CategoryConstant.DESKTOP, "High-Demand Holds");
	public final static MessageKeyConstant FUNCTION_HOMEBOUND_RPT_MODE = new MessageKeyConstant("function_ShowHomeboundRptMode", CategoryConstant.DESKTOP, "Create Homebound Patron Report");
	public final static MessageKeyConstant FUNCTION_HOLDQUEUE_MODE = new MessageKeyConstant("function_ShowHoldQueueMode", CategoryConstant.DESKTOP, "Search / Holds");
	/**
	 * The field says MERGE_PATRON but the code says "MergePatrons".
	 */
	public final static MessageKeyConstant FUNCTION_MERGE_PATRON_MODE 		 = new MessageKeyConstant("function_ShowMergePatronsMode", CategoryConstant.DESKTOP, "Merge Duplicate Patron Records");
	public final static MessageKeyConstant FUNCTION_NOTICES_MODE = new MessageKeyConstant("function_ShowNoticesMode", CategoryConstant.DESKTOP, "Notices");
	public final static MessageKeyConstant FUNCTION_OUTSTDHOLDS_MODE = new MessageKeyConstant("function_ShowOutStdHoldsMode", CategoryConstant.DESKTOP, "View Outstanding Holds");
	/**
	 * The defaultValue names a mode without a patron, like the check-in key at the start of this
	 * group.
	 */
	public final static MessageKeyConstant FUNCTION_RENEW_MODE = new MessageKeyConstant("function_ShowRenewMode", CategoryConstant.DESKTOP, "Renew (No Patron)");
	/**
	 * The field name, the code and the defaultValue text each use different wording for this mode.
	 */
	public final static MessageKeyConstant FUNCTION_DOUBLE_CHECK_MODE = new MessageKeyConstant("function_ShowDoubleCheckMode", CategoryConstant.DESKTOP, "Return to Deposit Collection");
	/**
	 * The code says HomeroomNotices while the text says Overdues Report.
	 */
	public final static MessageKeyConstant FUNCTION_HOMEROOM_NOTICES_MODE = new MessageKeyConstant("function_ShowHomeroomNoticesMode", CategoryConstant.DESKTOP, "Prepare Overdues Report");
	public final static MessageKeyConstant FUNCTION_MOBILE_COLLECTION_MODE = new MessageKeyConstant("function_ShowMobileCollectionMode", CategoryConstant.DESKTOP, "Mobile Collections");
	/**
	 * Paired with FUNCTION_SHIPSHELF_MANAGE_MODE. Both codes begin "function_ShowShipshelf", and
	 * this one is the shorter of the two.
	 */
	public final static MessageKeyConstant FUNCTION_SHIPSHELF_MODE = new MessageKeyConstant("function_ShowShipshelfMode", CategoryConstant.DESKTOP, "Held Items Delivery");
	public final static MessageKeyConstant FUNCTION_TRANS_PAGE_MODE = new MessageKeyConstant("function_ShowTransPageMode", CategoryConstant.DESKTOP, "Transfer Paged Items");
	public final static MessageKeyConstant FUNCTION_SHIPSHELF_MANAGE_MODE = new MessageKeyConstant("function_ShowShipshelfManageMode", CategoryConstant.DESKTOP, "Manage Items In-Transit");
	/**
	 * This is the first of four use-count keys whose codes share "function_ShowUseCount" and
	 * differ only in the part before "Mode". A fifth, FUNCTION_USECOUNT_PIUSE_MODE, is declared in
	 * the advanced circulation group.
	 */
	public final static MessageKeyConstant FUNCTION_USECOUNT_PORTABLE_READER_MODE = new MessageKeyConstant("function_ShowUseCountPortableReaderMode", CategoryConstant.DESKTOP, "Count Use - Portable Reader");
	public final static MessageKeyConstant FUNCTION_USECOUNT_INTL_USE_MODE = new MessageKeyConstant("function_ShowUseCountIntlUseMode", CategoryConstant.DESKTOP, "Count Use - Internal Use");
	public final static MessageKeyConstant FUNCTION_USECOUNT_COPY_USE_MODE = new MessageKeyConstant("function_ShowUseCountCopyUseMode", CategoryConstant.DESKTOP, "Count Use - Copy Use");
	/**
	 * "IUse3" appears in both the code and the defaultValue text as "Item Use 3".
	 */
	public final static MessageKeyConstant FUNCTION_USECOUNT_IUSE3_MODE = new MessageKeyConstant("function_ShowUseCountIUse3Mode", CategoryConstant.DESKTOP, "Count Use - Item Use 3");
	//serials
	public final static MessageKeyConstant FUNCTION_BINDERY_MODE_SER = new MessageKeyConstant("function_ShowBinderyModeSer", CategoryConstant.DESKTOP, "To Bindery");
 	/**
 	 * Binding and bindery codes differ by one word and both end in "Ser", so check the exact
 	 * spelling when looking one up.
 	 */
 	public final static MessageKeyConstant FUNCTION_BINDING_MODE_SER = new MessageKeyConstant("function_ShowBindingModeSer", CategoryConstant.DESKTOP, "Binding");
 	/**
 	 * "ILSModeSer" is followed by "Chk" here and by "Rout" in FUNCTION_ILS_MODE_SER_ROUT. These
 	 * are separate from "ILSModeCat" and "ILSModeErm".
 	 */
 	public final static MessageKeyConstant FUNCTION_ILS_MODE_SER_CHK = new MessageKeyConstant("function_ShowILSModeSerChk", CategoryConstant.DESKTOP, "Serials Checkin");
 	public final static MessageKeyConstant FUNCTION_CHECK_IN_BOUND_MODE_SER = new MessageKeyConstant("function_ShowCheckInBoundModeSer", CategoryConstant.DESKTOP, "Check In Bound");
 	public final static MessageKeyConstant FUNCTION_CLAIMING_MODE_SER = new MessageKeyConstant("function_ShowClaimingModeSer", CategoryConstant.DESKTOP, "Claiming");
 	public final static MessageKeyConstant FUNCTION_ILS_MODE_SER_ROUT = new MessageKeyConstant("function_ShowILSModeSerRout", CategoryConstant.DESKTOP, "Routing");
	/**
	 * Distinct from the circulation check-in key because this code is "ECheckin" with the "Ser"
	 * suffix.
	 */
	public final static MessageKeyConstant FUNCTION_ECHECKIN_MODE_SER = new MessageKeyConstant("function_ShowECheckinModeSer", CategoryConstant.DESKTOP, "Serials ECheckin");
	/**
	 * The serials rapid update key is the only one of the four rapid update keys with its own
	 * defaultValue text.
	 */
	public final static MessageKeyConstant FUNCTION_RAPIDUP_MODE_SER = new MessageKeyConstant("function_ShowRapidupModeSer", CategoryConstant.DESKTOP, "Rapid Update Serials");
	/**
	 * The field name says SEND while the code says PrintClaims, matching the pattern of
	 * FUNCTION_SEND_CLAIMS_MODE_ACQ.
	 */
	public final static MessageKeyConstant FUNCTION_SEND_CLAIMS_MODE_SER = new MessageKeyConstant("function_ShowPrintClaimsModeSer", CategoryConstant.DESKTOP, "Send Claims");
	/**
	 * Neither the field name nor the code carries a serials suffix, though the key is listed in
	 * that group.
	 */
	public final static MessageKeyConstant FUNCTION_CONTACTS_MODE = new MessageKeyConstant("function_ShowContactsMode", CategoryConstant.DESKTOP, "Contacts");
	/**
	 * The defaultValue text repeats the word Mode, unlike most other keys.
	 */
	public final static MessageKeyConstant FUNCTION_COVERAGE_ANALYSIS_MODE = new MessageKeyConstant("function_ShowCoverageAnalysisMode", CategoryConstant.DESKTOP, "Coverage Analysis Mode");
	//ERM
 	public final static MessageKeyConstant FUNCTION_ILS_MODE_ERM = new MessageKeyConstant("function_ShowILSModeErm", CategoryConstant.DESKTOP, "Catalog ERM");
	/**
	 * The code ends in upper-case "ERM" while FUNCTION_ILS_MODE_ERM ends in "Erm". Codes are exact
	 * strings, so the case of each spelling matters.
	 */
	public final static MessageKeyConstant FUNCTION_UPDATE_MODE_ERM = new MessageKeyConstant("function_ShowGlobalUpdateModeERM", CategoryConstant.DESKTOP, "Global Update ERM");	
	//ILL requests
 	public final static MessageKeyConstant FUNCTION_CANCELED_MODE = new MessageKeyConstant("function_ShowCanceledMode", CategoryConstant.DESKTOP, "Cancelled Requests");
	public final static MessageKeyConstant FUNCTION_FILLED_MODE = new MessageKeyConstant("function_ShowFilledMode", CategoryConstant.DESKTOP, "Filled Requests");
	/**
	 * The field name has ILL but the code is just "function_ShowNewMode".
	 */
	public final static MessageKeyConstant FUNCTION_ILL_NEW_MODE = new MessageKeyConstant("function_ShowNewMode", CategoryConstant.DESKTOP, "New Requests");
	/**
	 * The code carries no ILL marker, so a short generic code like this one is what tells it
	 * apart.
	 */
	public final static MessageKeyConstant FUNCTION_ENTER_MODE = new MessageKeyConstant("function_ShowEnterMode", CategoryConstant.DESKTOP, "Enter Requests");
	public final static MessageKeyConstant FUNCTION_PENDING_MODE = new MessageKeyConstant("function_ShowPendingMode", CategoryConstant.DESKTOP, "Pending Requests");
	public final static MessageKeyConstant FUNCTION_RETURNS_MODE = new MessageKeyConstant("function_ShowReturnsMode", CategoryConstant.DESKTOP, "Process Returns");
	
	//program registration
 	public final static MessageKeyConstant FUNCTION_PROGRAM_MANAGEMENT_MODE = new MessageKeyConstant("function_ProgramManagementMode", CategoryConstant.DESKTOP, "Program Management");
	public final static MessageKeyConstant FUNCTION_PROGRAM_REGISTRATION_DESK_MODE = new MessageKeyConstant("function_ProgramRegistrationDeskMode", CategoryConstant.DESKTOP, "Registration Desk");
	/**
	 * The code ends in "Prog", separating it from the other keys whose defaultValue is also "Rapid
	 * Update".
	 */
	public final static MessageKeyConstant FUNCTION_RAPIDUP_MODE_PROG = new MessageKeyConstant("function_ShowRapidupModeProg", CategoryConstant.DESKTOP, "Rapid Update");

	//advsysadmin - admin
 	public final static MessageKeyConstant FUNCTION_ADV_SYSADMIN_MODE = new MessageKeyConstant("function_ShowAdvSysAdminMode", CategoryConstant.DESKTOP, "ASAA");
 	/**
 	 * The code uses "WebOptions", and FUNCTION_WEB_MASTER_MODE_ADMIN below is a separate key.
 	 */
 	public final static MessageKeyConstant FUNCTION_WEBOPTIONS_MODE = new MessageKeyConstant("function_ShowWebOptionsMode", CategoryConstant.DESKTOP, "Web Options");
 	/**
 	 * The code lacks "Show" but keeps the "Admin" suffix from the field name.
 	 */
 	public final static MessageKeyConstant FUNCTION_WEB_MASTER_MODE_ADMIN = new MessageKeyConstant("function_WebMasterModeAdmin", CategoryConstant.DESKTOP, "Web Master");
	public final static MessageKeyConstant FUNCTION_CREATE_LISTS_MODE_ADMIN = new MessageKeyConstant("function_ShowCreateListsModeAdmin", CategoryConstant.DESKTOP, "Create Lists");
	/**
	 * The field and code say RWRecs while the defaultValue text says Data Exchange.
	 */
	public final static MessageKeyConstant FUNCTION_RWRECS_MODE_ADMIN = new MessageKeyConstant("function_ShowRWRecsModeAdmin", CategoryConstant.DESKTOP, "Data Exchange");
	public final static MessageKeyConstant FUNCTION_DELETE_RECS_MODE_ADMIN = new MessageKeyConstant("function_ShowDeleteRecsModeAdmin", CategoryConstant.DESKTOP, "Delete Records");
	public final static MessageKeyConstant FUNCTION_STATISTICS_MODE_ADMIN = new MessageKeyConstant("function_ShowStatisticsModeAdmin", CategoryConstant.DESKTOP, "Statistics");
	public final static MessageKeyConstant FUNCTION_COVERAGE_EDIT_MODE_ADMIN = new MessageKeyConstant("function_ShowCoverageEditModeAdmin", CategoryConstant.DESKTOP, "Coverage Edit");
	public final static MessageKeyConstant FUNCTION_COVERAGE_LOAD_MODE_ADMIN = new MessageKeyConstant("function_ShowCoverageLoadModeAdmin", CategoryConstant.DESKTOP, "Coverage Load");
	/**
	 * This admin-group key has no Admin suffix on either the field or the code.
	 */
	public final static MessageKeyConstant FUNCTION_MEDIA_MODE = new MessageKeyConstant("function_ShowMediaMode", CategoryConstant.DESKTOP, "Media Functions");
	/**
	 * This is the plain member of the three print-claims codes. The Acq and Ser variants are
	 * distinct keys.
	 */
	public final static MessageKeyConstant FUNCTION_PRINT_CLAIMS_MODE = new MessageKeyConstant("function_ShowPrintClaimsMode", CategoryConstant.DESKTOP, "Print Claims");
	/**
	 * The field and code carry the cataloging suffix, though the key is declared in the admin
	 * group.
	 */
	public final static MessageKeyConstant FUNCTION_LEGAL_DEPOSIT_MODE_CAT = new MessageKeyConstant("function_ShowLegalDepositModeCat", CategoryConstant.DESKTOP, "Legal Deposit");
	/**
	 * The field has CIRC_ASRS but the code is "function_ShowAsrsMode".
	 */
	public final static MessageKeyConstant FUNCTION_CIRC_ASRS_MODE = new MessageKeyConstant("function_ShowAsrsMode", CategoryConstant.DESKTOP, "ASRS Maintenance");

	//advanced circ/DCB
	public final static MessageKeyConstant FUNCTION_SHOW_COLLECTION_AGENCY_MODE = new MessageKeyConstant("function_CircCollectionAgencyMode", CategoryConstant.DESKTOP, "Collection Agency");
	/**
	 * This DCB check-in key is paired with FUNCTION_DCB_VIRTUAL_CHECKIN_MODE. The codes differ by
	 * Real versus Virtual, and the texts differ by My versus Not My.
	 */
	public final static MessageKeyConstant FUNCTION_DCB_REAL_CHECKIN_MODE = new MessageKeyConstant("function_DCBRealCheckinMode", CategoryConstant.DESKTOP, "My Item Check-In");
	public final static MessageKeyConstant FUNCTION_DCB_VIRTUAL_CHECKIN_MODE = new MessageKeyConstant("function_DCBVirtualCheckinMode", CategoryConstant.DESKTOP, "Not My Item Check-In");
	/**
	 * Keeps the "Show" prefix, unlike the DCB keys around it.
	 */
	public final static MessageKeyConstant FUNCTION_CIRC_GLOBALLY_PURGE_FINES_MODE = new MessageKeyConstant("function_ShowGloballyPurgeFinesMode", CategoryConstant.DESKTOP, "Globally Purge Fines");
	/**
	 * The code names INNReach, and the defaultValue text uses the hyphenated form.
	 */
	public final static MessageKeyConstant FUNCTION_INNREACH_MODE = new MessageKeyConstant("function_ShowINNReachMode", CategoryConstant.DESKTOP, "INN-Reach - Check-Out to Remote Site");
	public final static MessageKeyConstant FUNCTION_DCB_INST_CHECKOUT_MODE = new MessageKeyConstant("function_DCBInstCheckoutMode", CategoryConstant.DESKTOP, "Library Check-Out");
	public final static MessageKeyConstant FUNCTION_SLS_COLLECTION_MODE = new MessageKeyConstant("function_ShowSLSCollectionMode", CategoryConstant.DESKTOP, "SLS Collections");
	/**
	 * The defaultValue text is just "Reports", while the code holds the longer TooLongReports
	 * wording.
	 */
	public final static MessageKeyConstant FUNCTION_TOO_LONG_REPORTS_MODE = new MessageKeyConstant("function_TooLongReportsMode", CategoryConstant.DESKTOP, "Reports");
	public final static MessageKeyConstant FUNCTION_UNFILLED_PAGES_MODE = new MessageKeyConstant("function_UnfilledPagesMode", CategoryConstant.DESKTOP, "Unfilled Pages");
	/**
	 * The field says UNWANTED without a DCB prefix, while FUNCTION_DCB_RETURN_UNCIRC_MODE keeps
	 * one. Both texts begin "INN-Reach - Return".
	 */
	public final static MessageKeyConstant FUNCTION_UNWANTED_MODE = new MessageKeyConstant("function_UnwantedMode", CategoryConstant.DESKTOP, "INN-Reach - Return Unwanted Item");
	public final static MessageKeyConstant FUNCTION_DCB_RETURN_UNCIRC_MODE = new MessageKeyConstant("function_DCBReturnUncircMode", CategoryConstant.DESKTOP, "INN-Reach - Return Uncirculated Item");
	/**
	 * This is the fifth use-count key, with "PIUSE" in capitals inside the code.
	 */
	public final static MessageKeyConstant FUNCTION_USECOUNT_PIUSE_MODE = new MessageKeyConstant("function_ShowUseCountPIUSEMode", CategoryConstant.DESKTOP, "Count Use - Photocopies by Patron");

	//INN-Reach
	public final static MessageKeyConstant FUNCTION_DCB_VISITOR_CHECKOUT_MODE = new MessageKeyConstant("function_DCBVisitorCheckoutMode", CategoryConstant.DESKTOP, "Visitor Check-Out");
	/**
	 * The field name is singular and says CHECKOUT, but the code is
	 * "function_ShowVisitingPatronsMode".
	 */
	public final static MessageKeyConstant FUNCTION_VISITING_PATRON_CHECKOUT_MODE = new MessageKeyConstant("function_ShowVisitingPatronsMode", CategoryConstant.DESKTOP, "INN-Reach - Visiting Patron Check-Out");
	
	
	//ARTEmail
	public final static MessageKeyConstant FUNCTION_ILL_ARTEMAIL_MODE = new MessageKeyConstant("function_ShowARTEmailMode", CategoryConstant.DESKTOP, "ARTEmail Requests");
	/**
	 * The fourth key with "Rapid Update" text, separated by its "Admin" code suffix. It sits under
	 * the ARTEmail group comment, which has no effect.
	 */
	public final static MessageKeyConstant FUNCTION_RAPIDUP_MODE_ADMIN = new MessageKeyConstant("function_ShowRapidupModeAdmin", CategoryConstant.DESKTOP, "Rapid Update");
	
	/**
	 * A serials key by its "Ser" suffix, declared outside the serials group.
	 */
	public final static MessageKeyConstant FUNCTION_SEND_BIND_FILES_MODE_SER = new MessageKeyConstant("function_ShowSendBindFilesModeSer", CategoryConstant.DESKTOP, "Send Bind Files");	
	
	
	//Nonreturnables
	public final static MessageKeyConstant FUNCTION_NONRETURN_CHECKIN_MODE = new MessageKeyConstant("function_NRCheckinMode", CategoryConstant.DESKTOP, "Checkin Requests");
	/**
	 * This key starts the nonreturnables set, whose codes all begin "function_NR" and have no
	 * "Show".
	 */
	public final static MessageKeyConstant FUNCTION_NONRETURN_MEDIATE_MODE = new MessageKeyConstant("function_NRMediateMode", CategoryConstant.DESKTOP, "Mediate Requests");
	public final static MessageKeyConstant FUNCTION_NONRETURN_PGREQUEST_MODE = new MessageKeyConstant("function_NRPageRequestsMode", CategoryConstant.DESKTOP, "Print Paged Requests");
	public final static MessageKeyConstant FUNCTION_NONRETURN_PROCESSPGREQUEST_MODE = new MessageKeyConstant("function_NRProcessPageRequestsMode", CategoryConstant.DESKTOP, "Process Paged Requests");
	public final static MessageKeyConstant FUNCTION_NONRETURN_BORROWING_STAT_MODE = new MessageKeyConstant("function_NRStatisticsBorrowingMode", CategoryConstant.DESKTOP, "Borrowing & Lending Report");
	public final static MessageKeyConstant FUNCTION_NONRETURN_COPYRIGHT_STAT_MODE = new MessageKeyConstant("function_NRStatisticsCopyrightMode", CategoryConstant.DESKTOP, "Journal Title");
	public final static MessageKeyConstant FUNCTION_NONRETURN_REQUEST_STAT_MODE = new MessageKeyConstant("function_NRStatisticsRequestMode", CategoryConstant.DESKTOP, "Request Detail");
	/**
	 * This is the last of the eight "function_NR" codes.
	 */
	public final static MessageKeyConstant FUNCTION_NONRETURN_VIEW_MODE = new MessageKeyConstant("function_NRViewMode", CategoryConstant.DESKTOP, "View Requests");	
	
	//Pickup anywhere
	public final static MessageKeyConstant FUNCTION_PICKUP_ANYWHERE_CHECKOUT_MODE = new MessageKeyConstant("function_ShowDistanceLearningCheckoutMode", CategoryConstant.DESKTOP, "Pickup Anywhere - Check-Out");
	/**
	 * The field says PICKUP_ANYWHERE but the code says DistanceLearning, as in the other four keys
	 * of this group. Look these keys up by the DistanceLearning spelling.
	 */
	public final static MessageKeyConstant FUNCTION_PICKUP_ANYWHERE_HOLDSHELF_MODE= new MessageKeyConstant("function_ShowDistanceLearningHoldshelfMode", CategoryConstant.DESKTOP, "Pickup Anywhere - Holdshelf");	
	public final static MessageKeyConstant FUNCTION_PICKUP_ANYWHERE_RECEIVE_MODE = new MessageKeyConstant("function_ShowDistanceLearningReceiveMode", CategoryConstant.DESKTOP, "Pickup Anywhere - Receive Item");
	public final static MessageKeyConstant FUNCTION_PICKUP_ANYWHERE_RETURN_MODE = new MessageKeyConstant("function_ShowDistanceLearningReturnMode", CategoryConstant.DESKTOP, "Pickup Anywhere - Return Item");
	/**
	 * This is the last of the five DistanceLearning codes, each ending in its own action word
	 * before "Mode".
	 */
	public final static MessageKeyConstant FUNCTION_PICKUP_ANYWHERE_STATISTICS_MODE= new MessageKeyConstant("function_ShowDistanceLearningStatisticsMode", CategoryConstant.DESKTOP, "Pickup Anywhere - Statistics");

	//desktop options (the key ends with the option's code)
	public final static MessageKeyConstant DESKTOP_OPTION_BOOL_DEFAULT_VIEW_TO_CLASSIC = new MessageKeyConstant("desktop_option_BoolDefaultViewToClassic", CategoryConstant.DESKTOP, "Default Boolean Search View to Classic");
	/**
	 * The code prefix is "desktop_option_" rather than "function_".
	 */
	public final static MessageKeyConstant DESKTOP_OPTION_DUESLIPDELIVERYMETHODS = new MessageKeyConstant("desktop_option_DueslipDeliveryMethods", CategoryConstant.DESKTOP, "Delivery Methods");
	/**
	 * Differs from FUNCTION-style keys and from DESKTOP_OPTION_DUESLIPDELIVERYMETHODS only by the
	 * word "Default" inside the code.
	 */
	public final static MessageKeyConstant DESKTOP_OPTION_DUESLIPDEFAULTDELIVERYMETHODS = new MessageKeyConstant("desktop_option_DueslipDefaultDeliveryMethods", CategoryConstant.DESKTOP, "Default Delivery Method");
}
