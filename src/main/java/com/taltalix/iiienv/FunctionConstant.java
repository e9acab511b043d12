/*
 * Enumerates a fixed set of functions, each with a string code, a display position, a category
 * from FunctionCategoryConstant and an enabled flag, read through getters with no setters.
 * Constants are declared in blocks by category, in the order ACQ, CAT, CIRC, SER, ERM, ILL,
 * PROGREG, ADMIN, MEDIA, NR. The display order restarts within each block, so a function is placed
 * only by the pair of category and display order. Every constant here is built through the
 * four-argument constructor with true as its flag. toString returns the code, so string conversion
 * gives, for example, ShowApprevMode rather than APPREV_MODE.
 */
package com.taltalix.iiienv;

public enum FunctionConstant {
	/**
	 * ACQ block, with display orders 1 through 20 and no gaps. Ordinals follow declaration order,
	 * so inserting a constant above an existing one shifts the ordinal of every later constant and
	 * changes the order that values() returns.
	 */
	APPREV_MODE                     ("ShowApprevMode",                   1,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	ADDORDER_MODE                   ("ShowAddOrderMode",                 2,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	ACKNOWLEDGEMENTS_MODE           ("AcknowledgementsMode",             3,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	VENDSTATS_MODE                  ("ShowVendStatsMode",                4,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	CLAIM_MODE_ACQ                  ("ShowClaimModeAcq",                 5,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	ILS_MODE_ACQ                    ("ShowILSModeAcq",                   6,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	RECEIVE_MODE_ACQ                ("ShowReceiveModeAcq",               7,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	SUGGEST_MODE                    ("ShowSuggestMode",                  8,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	INVOICEBROWSE_MODE              ("ShowInvoiceBrowseMode",            9,  FunctionCategoryConstant.ACQ, new Boolean(true)),
	HISTSUMMARY_MODE                ("ShowHistSummary",                  10, FunctionCategoryConstant.ACQ, new Boolean(true)),
	PRINTVOUCHERS_MODE              ("ShowPrintVouchers",                11, FunctionCategoryConstant.ACQ, new Boolean(true)),
	SELECTORS_MODE                  ("ShowSelectorsMode",                12, FunctionCategoryConstant.ACQ, new Boolean(true)),
	CHGEPRICE_MODE                  ("ShowChgEPriceMode",                13, FunctionCategoryConstant.ACQ, new Boolean(true)),
	FORCUR_MODE                     ("ShowForCurMode",                   14, FunctionCategoryConstant.ACQ, new Boolean(true)),
	FISCALCLOSE_MODE                ("ShowFiscalCloseMode",              15, FunctionCategoryConstant.ACQ, new Boolean(true)),
	INVOICES_MODE                   ("ShowInvoicesMode",                 16, FunctionCategoryConstant.ACQ, new Boolean(true)),
	VENDORS_MODE_ACQ                ("ShowVendorsModeAcq",               17, FunctionCategoryConstant.ACQ, new Boolean(true)),
	/**
	 * The code of SEND_CLAIMS_MODE_ACQ is ShowPrintClaimsModeAcq, while PRINT_CLAIMS_MODE below
	 * uses ShowPrintClaimsMode. Codes are not derived from constant names, so look functions up by
	 * their code and not by transforming the name.
	 */
	SEND_CLAIMS_MODE_ACQ            ("ShowPrintClaimsModeAcq",           18, FunctionCategoryConstant.ACQ, new Boolean(true)),
	FUNDS_MODE_ACQ                  ("ShowFundsModeAcq",                 19, FunctionCategoryConstant.ACQ, new Boolean(true)),
	PRINT_CLAIMS_MODE               ("ShowPrintClaimsMode",              20, FunctionCategoryConstant.ACQ, new Boolean(true)),
	/**
	 * CAT block: display order starts again at 1. APPREV_MODE and ILS_MODE_CAT therefore both
	 * report 1, and sorting every constant on display order alone would interleave the categories.
	 */
	ILS_MODE_CAT                    ("ShowILSModeCat",                   1,  FunctionCategoryConstant.CAT, new Boolean(true)),
	DELITEM_MODE_CAT                ("ShowDelItemModeCat",               2,  FunctionCategoryConstant.CAT, new Boolean(true)),
	DUBLINBATCH_MODE_CAT            ("ShowDublinBatchModeCat",           3,  FunctionCategoryConstant.CAT, new Boolean(true)),
	HEADINGS_RPT_MODE               ("ShowHeadingsRptMode",              4,  FunctionCategoryConstant.CAT, new Boolean(true)),
	URLCHECK_MODE_CAT               ("ShowURLCheckModeCat",              5,  FunctionCategoryConstant.CAT, new Boolean(true)),
	LEGAL_DEPOSIT_MODE_CAT          ("ShowLegalDepositModeCat",          6,  FunctionCategoryConstant.CAT, new Boolean(true)),
	GLOBAL_UPDATE_MODE_CAT          ("ShowGlobalUpdateModeCat",          7,  FunctionCategoryConstant.CAT, new Boolean(true)),
	/**
	 * CIRC block, the largest, with display orders running up to 47.
	 */
	OFFLINE_FILE_PROCESSING_MODE    ("OfflineFileProcessingMode",        1,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	BOOKINGS_EVENT_MODE             ("ShowBookingsEventMode",            2,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	BOOKINGS_MAINT_MODE             ("ShowBookingsMaintMode",            3,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	CHECKIN_MODE                    ("ShowCheckinMode",                  4,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	CHECKOUT_MODE                   ("ShowCheckoutMode",                 5,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	CLEARHOLDSHELF_MODE             ("ShowClearHoldshelfMode",           6,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	RESERVE_MODE                    ("ShowReserveMode",                  7,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	VIEWFINESPAID_MODE              ("ViewFinesPaidMode",                8,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	HOLD_THRESHOLDS_MODE            ("HoldThresholdMode",                9,  FunctionCategoryConstant.CIRC,new Boolean(true)),
	HOMEBOUND_RPT_MODE              ("ShowHomeboundRptMode",             10, FunctionCategoryConstant.CIRC,new Boolean(true)),
	HOLDQUEUE_MODE                  ("ShowHoldQueueMode",                11, FunctionCategoryConstant.CIRC,new Boolean(true)),
	MERGE_PATRON_MODE               ("ShowMergePatronsMode",             12, FunctionCategoryConstant.CIRC,new Boolean(true)),
	NOTICES_MODE                    ("ShowNoticesMode",                  13, FunctionCategoryConstant.CIRC,new Boolean(true)),
	OUTSTDHOLDS_MODE                ("ShowOutStdHoldsMode",              14, FunctionCategoryConstant.CIRC,new Boolean(true)),
	RENEW_MODE                      ("ShowRenewMode",                    15, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DOUBLE_CHECK_MODE               ("ShowDoubleCheckMode",              16, FunctionCategoryConstant.CIRC,new Boolean(true)),
	HOMEROOM_NOTICES_MODE           ("ShowHomeroomNoticesMode",          17, FunctionCategoryConstant.CIRC,new Boolean(true)),
	/**
	 * Display order 18 is skipped here, so positions within a category increase but are not
	 * contiguous. Treating displayOrder as an index into a per-category list would misplace
	 * entries from this point on.
	 */
	MOBILE_COLLECTION_MODE          ("ShowMobileCollectionMode",         19, FunctionCategoryConstant.CIRC,new Boolean(true)),
	SHIPSHELF_MODE                  ("ShowShipshelfMode",                20, FunctionCategoryConstant.CIRC, new Boolean(true)),
	TRANS_PAGE_MODE                 ("ShowTransPageMode",                21, FunctionCategoryConstant.CIRC,new Boolean(true)),
	SHIPSHELF_MANAGE_MODE           ("ShowShipshelfManageMode",          22, FunctionCategoryConstant.CIRC, new Boolean(true)),
	USECOUNT_PORTABLE_READER_MODE   ("ShowUseCountPortableReaderMode",   23, FunctionCategoryConstant.CIRC,new Boolean(true)),
	USECOUNT_INTL_USE_MODE          ("ShowUseCountIntlUseMode",          24, FunctionCategoryConstant.CIRC,new Boolean(true)),
	USECOUNT_COPY_USE_MODE          ("ShowUseCountCopyUseMode",          25, FunctionCategoryConstant.CIRC,new Boolean(true)),
	USECOUNT_IUSE3_MODE             ("ShowUseCountIUse3Mode",            26, FunctionCategoryConstant.CIRC,new Boolean(true)),
	CIRC_ASRS_MODE                  ("ShowAsrsMode",                     27, FunctionCategoryConstant.CIRC, new Boolean(true)),
	SHOW_COLLECTION_AGENCY_MODE	    ("CircCollectionAgencyMode",         28, FunctionCategoryConstant.CIRC, new Boolean(true)),
	DCB_REAL_CHECKIN_MODE           ("DCBRealCheckinMode",               29, FunctionCategoryConstant.CIRC, new Boolean(true)),
	DCB_VIRTUAL_CHECKIN_MODE        ("DCBVirtualCheckinMode",            30, FunctionCategoryConstant.CIRC, new Boolean(true)),
	CIRC_GLOBALLY_PURGE_FINES_MODE  ("ShowGloballyPurgeFinesMode",       31, FunctionCategoryConstant.CIRC,new Boolean(true)),
	INNREACH_MODE                   ("ShowINNReachMode",                 32, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DCB_INST_CHECKOUT_MODE         ("DCBInstCheckoutMode",     33, FunctionCategoryConstant.CIRC, new Boolean(true)),
	/**
	 * Display order 34 is likewise absent, between DCB_INST_CHECKOUT_MODE at 33 and this constant
	 * at 35.
	 */
	SLS_COLLECTION_MODE			   ("ShowSLSCollectionMode",   35, FunctionCategoryConstant.CIRC, new Boolean(true)),
	TOO_LONG_REPORTS_MODE           ("TooLongReportsMode",               36, FunctionCategoryConstant.CIRC,new Boolean(true)),
	UNFILLED_PAGES_MODE             ("UnfilledPagesMode",                37, FunctionCategoryConstant.CIRC,new Boolean(true)),
	UNWANTED_MODE                   ("UnwantedMode",                     38, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DCB_RETURN_UNCIRC_MODE        ("DCBReturnUncircMode",      39, FunctionCategoryConstant.CIRC, new Boolean(true)),
	USECOUNT_PIUSE_MODE             ("ShowUseCountPIUSEMode",            40, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DCB_VISITOR_CHECKOUT_MODE       ("DCBVisitorCheckoutMode",           41, FunctionCategoryConstant.CIRC,new Boolean(true)),
	/**
	 * The code ShowVisitingPatronsMode does not mirror the constant name, another case where only
	 * the code string should be matched.
	 */
	VISITING_PATRON_CHECKOUT_MODE   ("ShowVisitingPatronsMode",            42, FunctionCategoryConstant.CIRC, new Boolean(true)),
	DISTLEARN_CHECKOUT_MODE         ("ShowDistanceLearningCheckoutMode",43, FunctionCategoryConstant.CIRC, new Boolean(true)),
	DISTLEARN_HOLDSHELF_MODE        ("ShowDistanceLearningHoldshelfMode",44, FunctionCategoryConstant.CIRC, new Boolean(true)),
	DISTLEARN_RECEIVE_MODE          ("ShowDistanceLearningReceiveMode",          45, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DISTLEARN_RETURN_MODE           ("ShowDistanceLearningReturnMode",          46, FunctionCategoryConstant.CIRC,new Boolean(true)),
	DISTLEARN_STATISTICS_MODE       ("ShowDistanceLearningStatisticsMode",          47, FunctionCategoryConstant.CIRC,new Boolean(true)),
	/**
	 * SER block restarts at 1. Order 8 is missing between ECHECKIN_MODE_SER at 7 and
	 * SEND_CLAIMS_MODE_SER at 9.
	 */
	BINDERY_MODE_SER                ("ShowBinderyModeSer",               1,  FunctionCategoryConstant.SER, new Boolean(true)),
	BINDING_MODE_SER                ("ShowBindingModeSer",               2,  FunctionCategoryConstant.SER, new Boolean(true)),
	ILS_MODE_SER_CHK                ("ShowILSModeSerChk",                3,  FunctionCategoryConstant.SER, new Boolean(true)),
	CHECK_IN_BOUND_MODE_SER         ("ShowCheckInBoundModeSer",          4,  FunctionCategoryConstant.SER, new Boolean(true)),
	CLAIMING_MODE_SER               ("ShowClaimingModeSer",              5,  FunctionCategoryConstant.SER, new Boolean(true)),
	ILS_MODE_SER_ROUT               ("ShowILSModeSerRout",               6,  FunctionCategoryConstant.SER, new Boolean(true)),
	ECHECKIN_MODE_SER               ("ShowECheckinModeSer",              7,  FunctionCategoryConstant.SER, new Boolean(true)),
	SEND_CLAIMS_MODE_SER            ("ShowPrintClaimsModeSer",           9,  FunctionCategoryConstant.SER, new Boolean(true)),
	SEND_BIND_FILES_MODE_SER        ("ShowSendBindFilesModeSer",         10, FunctionCategoryConstant.SER, new Boolean(true)),
	/**
	 * ERM block, with display orders 1 to 4.
	 */
	CONTACTS_MODE                   ("ShowContactsMode",                 1,  FunctionCategoryConstant.ERM, new Boolean(true)),
	COVERAGE_ANALYSIS_MODE          ("ShowCoverageAnalysisMode",         2,  FunctionCategoryConstant.ERM, new Boolean(true)),
	ILS_MODE_ERM                    ("ShowILSModeErm",                   3,  FunctionCategoryConstant.ERM, new Boolean(true)),
	GLOBAL_UPDATE_MODE_ERM          ("ShowGlobalUpdateModeERM",          4,  FunctionCategoryConstant.ERM, new Boolean(true)),
	/**
	 * ILL block begins at display order 3, not 1, so the smallest position in a category cannot be
	 * assumed to be 1.
	 */
	CANCELED_MODE                   ("ShowCanceledMode",                 3,  FunctionCategoryConstant.ILL, new Boolean(true)),
	FILLED_MODE                     ("ShowFilledMode",                   4,  FunctionCategoryConstant.ILL, new Boolean(true)),
	ILL_NEW_MODE                    ("ShowNewMode",                      5,  FunctionCategoryConstant.ILL, new Boolean(true)),
	ENTER_MODE                      ("ShowEnterMode",                    6,  FunctionCategoryConstant.ILL, new Boolean(true)),
	PENDING_MODE                    ("ShowPendingMode",                  7,  FunctionCategoryConstant.ILL, new Boolean(true)),
	RETURNS_MODE                    ("ShowReturnsMode",                  8,  FunctionCategoryConstant.ILL, new Boolean(true)),
	ILL_ARTEMAIL_MODE               ("ShowARTEmailMode",                 9,  FunctionCategoryConstant.ILL, new Boolean(true)),
	/**
	 * PROGREG and the ADMIN block after it each restart at 1 and run without gaps.
	 */
	PROGRAM_MANAGEMENT_MODE         ("ProgramManagementMode",            1,  FunctionCategoryConstant.PROGREG, new Boolean(true)),
	PROGRAM_REGISTRATION_DESK_MODE  ("ProgramRegistrationDeskMode",      2,  FunctionCategoryConstant.PROGREG, new Boolean(true)),
	ADV_SYSADMIN_MODE               ("ShowAdvSysAdminMode",              1,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	WEBOPTIONS_MODE                 ("ShowWebOptionsMode",               2,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	WEB_MASTER_MODE_ADMIN           ("WebMasterModeAdmin",               3,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	CREATE_LISTS_MODE_ADMIN         ("ShowCreateListsModeAdmin",         4,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	RWRECS_MODE_ADMIN               ("ShowRWRecsModeAdmin",              5,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	DELETE_RECS_MODE_ADMIN          ("ShowDeleteRecsModeAdmin",          6,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	RAPIDUP_MODE_ADMIN              ("ShowRapidupModeAdmin",             7,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	STATISTICS_MODE_ADMIN           ("ShowStatisticsModeAdmin",          8,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	COVERAGE_EDIT_MODE_ADMIN        ("ShowCoverageEditModeAdmin",        9,  FunctionCategoryConstant.ADMIN, new Boolean(true)),
	COVERAGE_LOAD_MODE_ADMIN        ("ShowCoverageLoadModeAdmin",        10, FunctionCategoryConstant.ADMIN, new Boolean(true)),
	/**
	 * MEDIA holds a single constant, at display order 1.
	 */
	MEDIA_MODE                      ("ShowMediaMode",                    1,  FunctionCategoryConstant.MEDIA, new Boolean(true)),
	/**
	 * NR block runs from 1 to 8 without gaps and is the last block.
	 */
	NONRETURN_CHECKIN_MODE          ("NRCheckinMode",                    1,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_MEDIATE_MODE          ("NRMediateMode",                    2,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_PGREQUEST_MODE        ("NRPageRequestsMode",               3,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_PROCESSPGREQUEST_MODE ("NRProcessPageRequestsMode",        4,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_BORROWING_STAT_MODE   ("NRStatisticsBorrowingMode",        5,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_COPYRIGHT_STAT_MODE   ("NRStatisticsCopyrightMode",        6,  FunctionCategoryConstant.NR, new Boolean(true)),
	NONRETURN_REQUEST_STAT_MODE     ("NRStatisticsRequestMode",          7,  FunctionCategoryConstant.NR, new Boolean(true)),
	/**
	 * The semicolon after this constant is required because fields and constructors follow the
	 * constant list.
	 */
	NONRETURN_VIEW_MODE             ("NRViewMode",                       8,  FunctionCategoryConstant.NR, new Boolean(true));

	/**
	 * Identifier string returned by getCode and toString. Each constant here has a distinct value,
	 * so the code can serve as a key when mapping codes back to constants.
	 */
	private final String code;
	/**
	 * Position within the constant's own category, not across the whole enum. It is boxed but
	 * never null for the constants declared here, since each one passes an int literal.
	 */
	private final Integer displayOrder;
	/**
	 * Category block the constant belongs to. Combined with displayOrder it gives the full sort
	 * key, for example CIRC with 4 for CHECKIN_MODE.
	 */
	private final FunctionCategoryConstant functionCategory;
	/**
	 * Unlike the other fields this one is not final, but only the constructor assigns it in this
	 * enum. An enum constant is a single shared instance, so any later assignment would be seen by
	 * every user of that constant.
	 */
	private Boolean isEnabled;

	/**
	 * Delegates to the four-argument constructor so the field assignments live in one place.
	 */
	private FunctionConstant(String code, Integer displayOrder, FunctionCategoryConstant functionCategory){
		this(code, displayOrder, functionCategory, Boolean.valueOf(false)); // set default isEnabled value to false
	}

	/**
	 * Stores the arguments as given, without checks. A null category or flag would be kept and
	 * surface later through the getters, and unboxing a null isEnabled would throw
	 * NullPointerException.
	 */
	private FunctionConstant(String code, Integer displayOrder, FunctionCategoryConstant functionCategory, Boolean isEnabled){
		this.code = code;
		this.displayOrder = displayOrder;
		this.functionCategory = functionCategory;
		this.isEnabled = isEnabled;
	}

	public String getCode(){
		return this.code;
	}

	/**
	 * Returns an Integer, so compare values with equals or intValue rather than with ==.
	 */
	public Integer getDisplayOrder(){
		return this.displayOrder;
	}

	public FunctionCategoryConstant getFunctionCategory(){
		return this.functionCategory;
	}

	/**
	 * Returns the stored wrapper object. Each constant stores a fresh instance from new
	 * Boolean(true), so test the result with booleanValue or equals: an identity check against
	 * Boolean.TRUE yields false.
	 */
	public Boolean isEnabled(){
		return this.isEnabled;
	}

	/**
	 * Replaces the default result, which would be the constant name, so printing or concatenating
	 * a constant yields its code, such as ShowCheckoutMode. name() still gives CHECKOUT_MODE, and
	 * valueOf accepts only that name: valueOf("CHECKOUT_MODE") works, while
	 * valueOf("ShowCheckoutMode") throws IllegalArgumentException.
	 */
	@Override
	public String toString() {
		return this.getCode();
	}

}
