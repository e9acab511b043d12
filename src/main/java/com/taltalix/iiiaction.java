/*
 * Swing action base class that pairs a fixed string identifier with its display values, plus a
 * large set of shared constants: extra property keys, message keys for common menu names, and
 * action IDs. Every name, short name and short description stored through putValue is first passed
 * through the shared milstring instance, and storing a NAME also sets an upper-cased mnemonic key.
 * Icons arrive in one of two ways. An IconProxy is parked under ICON_PROXY and turned into a real
 * Icon on the first getValue(SMALL_ICON); the icon-name constructor instead loads a standard and a
 * rollover image at once, under ICON_STD and ICON_RO. getNamedAction adapts other Actions by
 * wrapping them in proxies that forward everything to the wrapped action and store nothing
 * themselves.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;
import com.taltalix.resources.MessageKey;
import com.taltalix.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Subclasses supply actionPerformed. This base adds only the ID and the value handling, and
 * otherwise keeps AbstractAction's enabled state and listener list.
 */
public abstract class iiiaction extends AbstractAction implements NamedAction
{
	/**
	 * Keys for values that Action has no constant for. They share one key/value store with NAME or
	 * SMALL_ICON, so they must not clash with the Action key names. ICON_PROXY holds an IconProxy
	 * waiting to be converted; ICON_STD and ICON_RO hold the images that the icon-name constructor
	 * loads.
	 */
	public static final String
		ACCELERATOR = "AcceleratorKey",
		SHORT_NAME = "ShortName",
		ICON_PROXY = "IconProxy",
		ICON_STD = "IconStandard",
		ICON_RO = "IconRollover";
	
	/**
	 * Text source used by putValue and getMenuName for translation and mnemonics. Static fields
	 * initialise in textual order, and EMPTY_ACTION at the end of the class is built during that
	 * initialisation and calls putValue, so this field has to stay above it. It is public and not
	 * final: reassigning it changes the text of every value stored afterwards, but not of values
	 * already stored.
	 */
	public static milstring m_String = milstring.getInstance();

	/**
	 * Names of the common actions, with and without mnemonic, for the MessageKey constructors.
	 */
	public static final MessageKey
		CLOSE = new MessageKey("&Close"),
		CLOSE_NO_MNEMONIC = new MessageKey("Close"),
		DELETE = new MessageKey("&Delete"),
		DELETE_NO_MNEMONIC = new MessageKey("Delete"),
		EDIT = new MessageKey("&Edit"),
		EDIT_NO_MNEMONIC = new MessageKey("Edit"),
		SAVE = new MessageKey("&Save"),
		SAVE_NO_MNEMONIC = new MessageKey("Save"),
		PRINT_STD = new MessageKey("&Print (Standard Printer)"),
		PRINT_NO_MNEMONIC = new MessageKey("Print"),
		PRINT_STD_NO_MNEMONIC = new MessageKey("Print (Standard Printer)"),
		VIEW = new MessageKey("&View"),
		VIEW_NO_MNEMONIC = new MessageKey("View"),
		CLEAR_NO_MNEMONIC = new MessageKey("Clear");
	
	// the following are action ids, they don't need to be translated
	
	public static final String ACTN_ABOUT="About";	//NOI18N
	/**
	 * These constants are sID arguments for the constructors, and getID returns them unchanged.
	 * Their values are not all distinct, so an ID comparison cannot separate the ones that share a
	 * string.
	 */
	public static final String ACTN_ADD_RECORD="AddRecord";	//NOI18N
	public static final String ACTN_ADV_SEARCH="AdvancedSearch";	//NOI18N
	public static final String ACTN_ALIGN_PRINTER="Align Printer";	//NOI18N
	public static final String ACTN_ASSIGN_RUN_NUMS="AssignRunningNumbers";	//NOI18N
	public static final String ACTN_BACK_TO_BROWSE="BackToBrowse";	//NOI18N
	public static final String ACTN_BACK_TO_PATRON_BROWSE="BackToPatronBrowse";	//NOI18N
	public static final String ACTN_CANCEL="Cancel";	//NOI18N
	public static final String ACTN_CHANGE_AUTH_TYPE="Change Authority Type";	//NOI18N
	public static final String ACTN_CHANGE_CODE_DESC="ChangeCodeDesc";
	public static final String ACTN_CHANGE_PASSWORD="ChangePassword";	//NOI18N
	public static final String ACTN_CHARACTER_MAP="CharacterMap";	//NOI18N
	public static final String ACTN_PRINT_WORKSHEETS="Print Worksheets";	//NOI18N
	public static final String ACTN_CHECKIN_NO_HOLDS="Check-In No Holds"; //NOI18N
	public static final String ACTN_CLEAR="Clear";	//NOI18N
	public static final String ACTN_CLEAR_ALL="ClearAll";	//NOI18N
	public static final String ACTN_CLEAR_PAYMENTHISTORY="clearPHistory";	//NOI18N
	public static final String ACTN_CLEAR_PERMISSIONS="ClearPermissions";	//NOI18N
	public static final String ACTN_CLEAR_REPORT="ClearReport";	//NOI18N
	public static final String ACTN_CLOSE_BIB="CloseBibRecord";	//NOI18N
	public static final String ACTN_CLOSE_RECORD="CloseRecord";	//NOI18N
	public static final String ACTN_CLOSE_WINDOW = "CloseWindow";	//NOI18N
	public static final String ACTN_RESTORE_DEL = "RestoreDeleted";  //NOI18N
	public static final String ACTN_COPY="Copy";	//NOI18N
	public static final String ACTN_COPY_RECORD="Copy Record";	//NOI18N
	public static final String ACTN_COPY_REVIEW_FILE="CopyReviewFile";	//NOI18N
	public static final String ACTN_CREATE_ITEMS="create_items";	//NOI18N
	public static final String ACTN_CUT="Cut";	//NOI18N
	public static final String ACTN_DELETE_FIELD="DeleteField";	//NOI18N
	public static final String ACTN_DELETE_LINE="DeleteLine";	//NOI18N
	public static final String ACTN_DELETE_RECORD="DeleteRecord";	//NOI18N
	public static final String ACTN_DELETE_NOTICESJOB="DeleteNoticesJob";	//NOI18N
	public static final String ACTN_DONE = "Done";	//NOI18N
	public static final String ACTN_DUPLICATES="Duplicates";	//NOI18N
	public static final String ACTN_EDIT_FIELD="EditField";	//NOI18N
	public static final String ACTN_COPY_FIELD="CopyField";	//NOI18N
	public static final String ACTN_PASTE_FIELD="PasteField";	//NOI18N
	public static final String ACTN_FIND_SELECTED_TEXT="FindSelectedText";	//NOI18N
	public static final String ACTN_EDIT_ILS_POLICY="EditILSPolicy";	//NOI18N
	public static final String ACTN_EDIT_PASSWORD_POLICY="EditPasswordPolicy";	//NOI18N
	public static final String ACTN_EDIT_RECORD="EditRecord";	//NOI18N
	public static final String ACTN_EDIT_SUBPHRASES="EditSubPhrases";	//NOI18N
	public static final String ACTN_EDIT_URLBLOCK="EditURLBlock";	//NOI18N
	public static final String ACTN_EDIT_NOTICESJOB="EditNoticesJob";	//NOI18N
	public static final String ACTN_EDIT_VALADD="EditValadd";	//NOI18N
	public static final String ACTN_ENABLE_CONSOLE = "EnableConsole";	//NOI18N
	public static final String ACTN_EXIT="Exit";	//NOI18N
	public static final String ACTN_EXPORT="Export";	//NOI18N
	public static final String ACTN_EXPORT_METADATA="ExportMetaData";	//NOI18N
	public static final String ACTN_EXPORT_RECORD="ExportRecord";   //NOI18N
	public static final String ACTN_DOWNLOAD_EXPORTED_RECORDS="DownloadExportedRecords";
	public static final String ACTN_FIELD_HISTORY="FieldHistory";	//NOI18N5
	public static final String ACTN_ILL_INSERT_BARCODE="ILL_InsertBarcode";	//NOI18N5
	public static final String ACTN_FREE_RECORDS_IN_USE="FreeRecordInUse";	//NOI18N5
	public static final String ACTN_ILSEDIT="ILSEdit";	//NOI18N5
	public static final String ACTN_ILSMEDIA="ILSMedia";	//NOI18N5
	public static final String ACTN_ILSSUMMARY="ILSSummary";	//NOI18N5
	public static final String ACTN_ILSVIEW="ILSView";	//NOI18N5
	public static final String ACTN_IMPORT_METADATA="ImportMetaData";	//NOI18N5
	public static final String ACTN_IMPORT_TEMPLATE="ImportTemplate";	//NOI18N5
	public static final String ACTN_INITIALS_MANAGER="InitialsManager";	//NOI18N5
	public static final String ACTN_INSERT_LINE="InsertLine";	//NOI18N5
	public static final String ACTN_INSERT_FIELD="InsertField";	//NOI18N5
	public static final String ACTN_JLOAD_VIEW="JLoadView";	//NOI18N5
	public static final String ACTN_JLOAD_DELETE="JLoadDelete";	//NOI18N5
	public static final String ACTN_JLOAD_RENAME="JLoadRename";	//NOI18N5
	public static final String ACTN_JLOAD_EDIT="JLoadEdit";	//NOI18N5
	public static final String ACTN_LOG_OUT="LogOut";	//NOI18N5
	public static final String ACTN_LOGIN_MANAGER="LoginManager";	//NOI18N5
	public static final String ACTN_LOGIN_APPS_MODES_MANAGER="LoginAppsModesManager";
	public static final String ACTN_METADATA="MetaData";	//NOI18N5
	public static final String ACTN_MOVE="Move";	//NOI18N5
	public static final String ACTN_NEXT_ITEM="NextItemRecord";	//NOI18N5
	public static final String ACTN_NEXT_RECORD="NextRecord";	//NOI18N5
	public static final String ACTN_NEXT_ATTACHED_RECORD="NextAttachedRecord"; //NOI18N5
	public static final String ACTN_NEW_RECORD="NewRecord";	//NOI18N5
	/**
	 * Same string as ACTN_NEW_RECORD, so actions built with either constant report the same getID.
	 */
	public static final String ACTN_NEW_BIB_RECORD = "NewRecord";   //NOI18N5
	public static final String ACTN_NEW_AUTH_RECORD="NewAuthorityRecord";	//NOI18N5
	public static final String ACTN_NEW_COLLECTION_RECORD="NewCollectionRecord";	//NOI18N5
	public static final String ACTN_NEW_COMMUNITY_RECORD="NewCommunityRecord";	//NOI18N5
	public static final String ACTN_NEW_CONTACT_RECORD="NewContactRecord";	//NOI18N5
	public static final String ACTN_NEW_COURSE_RECORD="NewCourseRecord";	//NOI18N5
	public static final String ACTN_NEW_DIGITEM_RECORD="NewDigitalItemRecord";	//NOI18N5
	public static final String ACTN_NEW_MEMBER_RECORD="NewMemberRecord";	//NOI18N5
	public static final String ACTN_NEW_PATRON_RECORD="NewPatronRecord";	//NOI18N5
	public static final String ACTN_NEW_PATRON="NewPatron";	//NOI18N5
	public static final String ACTN_PATRON_HISTORY="Patron History";	//NOI18N5
	public static final String ACTN_NEW_ROUT_RECORD="NewRoutRecord";	//NOI18N5
	public static final String ACTN_NEW_VENDOR_RECORD="NewVendRecord";	//NOI18N5
	public static final String ACTN_NEW_ERM_RECORD="NewERMRecord";
	public static final String ACTN_NEW_NOTICESJOB="NewNoticesJob";	//NOI18N5
	public static final String ACTN_NEW_PROGRAM_RECORD="NewProgramRecord";	//NOI18N5
	public static final String ACTN_NOTICE_HISTORY="NoticeHistory";	//NOI18N5
	public static final String ACTN_NR_ALLOW_COPYRT_OVERRIDE="NRAllowCopyrightOverride";
	public static final String ACTN_NR_CANCEL_MEDIATE_REQ="NRCancelMediateRequest";
	public static final String ACTN_NR_CLOSE="NRClose";
	public static final String ACTN_NR_CLEAR="NRClear";
	public static final String ACTN_NR_EDIT_STAFF_NOTE="NREditStaffNote";
	public static final String ACTN_NR_EDIT_MEDIATE_REQ="NREditMediateRequest";
	public static final String ACTN_NR_PRINT="NRPrint";
	public static final String ACTN_NR_REFRESH="NRRefresh";
	public static final String ACTN_NR_RESTORE_DFLTS="NRRestoreDefaults";
	public static final String ACTN_NR_SAVE_MEDIATE_REQ="NRSaveMediateReq";
	public static final String ACTN_NR_SEND_MEDIATE2ILL="NRSendMediate2ILL";
	public static final String ACTN_NR_SUBMIT_MEDIATE_REQ="NRSubmitMediateReq";
	public static final String ACTN_NR_VIEW_REQUEST_DETAILS="NRViewRequestDetails";
	public static final String ACTN_OPEN_MANUAL="OpenManual";	//NOI18N5
	public static final String ACTN_OPEN_WEBBRIDGE_EDIT="WB Edit";	//NOI18N5
	public static final String ACTN_OVERLAY_FIND_REC="OverlayFindRec";	//NOI18N5
	public static final String ACTN_PASTE="Paste";	//NOI18N5
	public static final String ACTN_RDAToolkit_FIELD="RDAToolkit";	//NOI18N5
	public static final String ACTN_PDA_BEAM="PDABeam"; // NOI18N5
	public static final String ACTN_PREDICT_RANG_NUM="PredictRangNumber";	//NOI18N5
	public static final String ACTN_PREFERENCES="Preferences";	//NOI18N5
	public static final String ACTN_PREPARE_NOTICES="PrepareNotices";	//NOI18N5
	public static final String ACTN_PREVIOUS_ITEM="PreviousItemRecord";	//NOI18N5
	public static final String ACTN_PREVIOUS_RECORD="PreviousRecord";	//NOI18N5
	public static final String ACTN_PREV_ATTACHED_RECORD="PrevAttachedRecord"; //NOI18N5
	public static final String ACTN_PRINT_TABLE="PrintTable"; //NOI18N5
	public static final String ACTN_PRINT_LABEL="PrintLabel";	//NOI18N5
	public static final String ACTN_PRINT_SPIFFY_SPINE_LABEL="PrintSpiffySpineLabel";	//NOI18N5
	public static final String ACTN_QUEUE_SPIFFY_SPINE_LABEL="QueueSpiffySpineLabel";	//NOI18N5
	public static final String ACTN_VIEW_SPIFFY_SPINE_QUEUES="ViewSpiffySpineQueues";	//NOI18N5
	public static final String ACTN_PRINT_POSTAL_REGISTER="PrintPostalRegister";	//NOI18N5
	public static final String ACTN_CAPTURE_SIGNATURE="CaptureSignature";	//NOI18N5
	public static final String ACTN_PROCESS="Process";	//NOI18N5
	public static final String ACTN_PRINT_STORE_LABEL="PrintStoreLabel";	//NOI18N5
	public static final String ACTN_PROMPT_IN_TEMPLATE="PromptInTemplate";	//NOI18N5
	public static final String ACTN_PUBLIC_VIEW="PublicView";	//NOI18N5
	public static final String ACTN_MODIFYGROUP="ModifyGroup";	//NOI18N5
	public static final String ACTN_PRESERVESORTORD="PreserveSortOrder";	//NOI18N5
	public static final String ACTN_LINK2BIB="Link to additional bib record";  //NOI18N
   	public static final String ACTN_TRANSFER_ATTACHED="Transfer attached";	//NOI18N
   	public static final String ACTN_QUEUE_LABEL="QueueLabel"; //NOI18N
	public static final String ACTN_REDO="Redo";	//NOI18N5
	public static final String ACTN_REFRESH_TABLE="RefreshTable";	//NOI18N5
	public static final String ACTN_REFRESH_RECORD="RefreshRecord";	//NOI18N5
	public static final String ACTN_REMOVE_RECORD="RemoveRecord";	//NOI18N5
	public static final String ACTN_RESTORE_RECORD="RestoreRecord";	//NOI18N5
	public static final String ACTN_REMOTE_DATABASE="RemoteDatabase";	//NOI18N5
	public static final String ACTN_SAVE="Save";	//NOI18N5
	public static final String ACTN_SAVE_ALL="Save All";	//NOI18N5
	public static final String ACTN_SAVE_NOTICES_JOB_AS="SaveNoticesJobAs";	//NOI18N5
	public static final String ACTN_SAVE_NOTICES_JOB="SaveNotciesJob";	//NOI18N5
	public static final String ACTN_SAVE_AS_TEMPLATE="SaveAsTemplate";	//NOI18N5
	public static final String ACTN_SEARCH_LIMIT="Limit";	//NOI18N5
	public static final String ACTN_SEARCH_LOCK="Lock";	//NOI18N5
	public static final String ACTN_SELECT_ALL="SelectAll";	//NOI18N5
	public static final String ACTN_SELECT_STANDARD_PRINTER="Standard Printer";	//NOI18N5
	public static final String ACTN_SELECT_RECEIPT_PRINTER="Receipt Printer";	//NOI18N5
	public static final String ACTN_SELECT_LABEL_PRINTER="Label Printer";	//NOI18N5
	public static final String ACTN_SELECT_FORM_PRINTER="Form Printer";	//NOI18N5
	public static final String ACTN_SELECT_PRINT_TEMPLATES="Print Templates";	//NOI18N5
	public static final String ACTN_COPY_RECORD_TO_CLIPBOARD="Copy record to clipboard";	//NOI18N5
	public static final String ACTN_SET_PERMISSIONS="SetPermissions";	//NOI18N5
	public static final String ACTN_SETTINGS="Settings";	//NOI18N5
	public static final String ACTN_SMS_OPT_OUT_PHONE_NUMBER="SMSOptOutPhoneNumber";	//NOI18N5
	public static final String ACTN_TCD_URL="TcdUrl";	//NOI18N5
	public static final String ACTN_TOGGLE_MARC_FIELD="ToggleMARCField";	//NOI18N5
	public static final String ACTN_TOGGLE_SPECIAL_FIELD="ToggleSpecialField";	//NOI18N5
	public static final String ACTN_TOGGLE_UNICODE="ToggleUnicode";	//NOI18N5
	public static final String ACTN_UNDO="Undo";
	public static final String ACTN_UPDATE="Update";	//NOI18N5
	public static final String ACTN_UPDATE_HOLDINGS="UpdateHoldings";	//NOI18N5
	public static final String ACTN_UPDATE_TRANSLATIONS="UpdateTranslations";	//NOI18N5
	public static final String ACTN_USE_RECORD="UseRecord";	//NOI18N5
	public static final String ACTN_EDIT_BIB="EditBib";   //NOI18N5
	public static final String ACTN_VIEW_ASRS_PATRON_LOG="ViewASRSPatronLog";	//NOI18N5
	public static final String ACTN_VIEW_BIB="ViewBibRecord";	//NOI18N5
	public static final String ACTN_VIEW_EXISTING_RECORD="viewexistingrecord";	//NOI18N5
	public static final String ACTN_EDIT_PATRON="EditPatron";	//NOI18N5
	public static final String ACTN_VIEW_PATRON="ViewPatron";	//NOI18N5
	public static final String ACTN_VIEW_PATRON_MESSAGES="ViewPatronMessages";	//NOI18N5
	public static final String ACTN_VIEW_FINE="ViewFine";	//NOI18N5
	public static final String ACTN_VIEW_ITEM="ViewItemRecord";	//NOI18N5
	public static final String ACTN_VIEW_MODE="ViewMode";	//NOI18N5
	public static final String ACTN_VIEW_NAVBAR_BOTH="ViewNavBarBoth";	//NOI18N5
	public static final String ACTN_VIEW_NAVBAR_IMAGE="ViewNavBarImage";	//NOI18N5
	public static final String ACTN_VIEW_NAVBAR_NONE="ViewNavBarNone";	//NOI18N5
	public static final String ACTN_VIEW_NAVBAR_TEXT="ViewNavBarText";	//NOI18N5
	public static final String ACTN_VIEW_TABLE_TOOLTIPS="ViewTableTooltips";	//NOI18N5
	public static final String ACTN_VIEW_TELEFORM_LOG="ViewTeleformLog";  //NOI18N5
	public static final String ACTN_VIEW_TOOLBAR_BOTH="ViewToolbarBoth";  //NOI18N5
	public static final String ACTN_VIEW_TOOLBAR_IMAGE="ViewToolbarImage";  //NOI18N5
	public static final String ACTN_VIEW_TOOLBAR_NONE="ViewToolbarNone";  //NOI18N5
	public static final String ACTN_VIEW_TOOLBAR_TEXT="ViewToolbarText";  //NOI18N5
	public static final String ACTN_VIEW_DELETE_REC="ViewDeleteRecord";	//NOI18N5
	public static final String ACTN_VIEW_VENDOR="ViewVendor";	//NOI18N5
	public static final String ACTN_NEW_FUND="NewFund";	//NOI18N5
	public static final String ACTN_FIND_FUND="FindFund";	//NOI18N5
	public static final String ACTN_INSERT_FUND = "InsertFund";		// NOI18N5
	public static final String ACTN_INSERT_GROUPING="InsertGrouping";		// NOI18N5
	public static final String ACTN_DELETE_GROUPING="DeleteGrouping";		// NOI18N5
	public static final String ACTN_QUICK_LIST="QuickList";
	public static final String ACTN_PRINT_CONT_LABELS="printContLabels"; //NOI18N
	public static final String ACTN_PRINT_SHEET_LABELS="printSheetLabels"; //NOI18N
	public static final String ACTN_IMPORT_ORDER_INFO="importOrderInfo"; //NOI18N
	public static final String ACTN_REFRESH="refresh"; //NOI18N
	public static final String ACTN_WEBBRIDGE="WebBridge"; //NOI18N
	public static final String ACTN_DELETE_RESOURCE="DeleteResource";   // NOI18N
	public static final String ACTN_RENAME_RESOURCE="RenameResource";   // NOI18N
	public static final String ACTN_EDIT_FIELD_PROTECTION="EditFieldProtection";	//NOI18N5
	public static final String ACTN_VERIFY_HEADINGS="verifyHeadings";	//NOI18N5
	public static final String ACTN_GET_VERIFICATIONCODES="getVerificationcodes";	//NOI18N5
	public static final String ACTN_MARC_TAG_INFO="MarcTagInfo";	//NOI18N5
	public static final String ACTN_RDA_TOOLKIT_INFO="RDAToolkitInfo";	//NOI18N
	//Electronic Holdings
	public static final String ACTN_ADMINISTER_ELECTRONIC_HOLDINGS="AdministerElectronicHoldings";
	public static final String ACTN_EDIT_COVERAGE_CONVERSION_RULES="EditCoverageConversionRules";
	/**
	 * All four separator constants hold the same string, so they are interchangeable wherever only
	 * the value is compared.
	 */
	public static final String SEPARATOR="Separator";	//NOI18N5
	public static final String SEPARATOR_1="Separator";	//NOI18N5
	public static final String SEPARATOR_2="Separator";	//NOI18N5
	public static final String SEPARATOR_3="Separator";	//NOI18N5
	/* Order screen */
	public static final String ACTN_VIEW_INVOICE ="ViewInvoice";
	public static final String ACTN_EDIT_INVOICE ="EditInvoice";
	public static final String ACTN_VOLSORT_ASC ="volSortAsc";	
	public static final String ACTN_VOLSORT_DSC ="volSortDsc";
	public static final String ACTN_HIDE_INVOICE ="HideInvoice";
	public static final String ACTN_SHOW_BOTH ="ShowBoth";
	public static final String ACTN_HIDE_BIB ="HideBib";
	public static final String ACTN_SUSPEND ="Suspend";
	
	public static final String ACTN_MCOLLECTION_NEW="NewMobileCollection";	//NOI18N5
	public static final String ACTN_MCOLLECTION_EDIT="EditMobileCollection";	//NOI18N5
	public static final String ACTN_MCOLLECTION_TRANSFER="TransferMobilCollection";	//NOI18N5
	public static final String ACTN_MCOLLECTION_DELETE="DeleteMobileCollection";	//NOI18N5
	public static final String ACTN_MCOLLECTION_PICKLIST="PickListMobileCollection";	//NOI18N5
	public static final String ACTN_MCOLLECTION_REUSE="ReuseMobileCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_NEW="NewSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_EDIT="EditSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_DELETE="DeleteSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_ISSUE="IssueSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_REMOVEITEM="RemoveItemSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_RETURN="ReturnSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_VIEWPATRON="ViewPatronSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_ALLOCATE="AllocateUnitsSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_SHIFT="ShiftUnitsSLSCollection";	//NOI18N5
	public static final String ACTN_SLSCOLLECTION_USAGE="UsageSLSCollection";	//NOI18N5
	
	public static final String ACTN_COLAGENCY_EXCLUSION="ColagencyExclusion";	
	
	public static final String ACTN_VIEW_PAGE_TRANSFER_LOG="ViewPageTransferLog";

	public static final String ACTN_CASCADE = "cascade";	//NOI18N5
	public static final String ACTN_CASCADE_ALL = "cascade_all";	//NOI18N5
	public static final String ACTN_TILE_HORIZONTALLY = "tile_horizontally";	//NOI18N5
	public static final String ACTN_TILE_VERTICALLY = "tile_vertically";	//NOI18N5
	
	public static final String ACTN_SESSSTATS_REPORT = "SessionStatisticsReport";  //NOI18N5
	public static final String ACTN_LINK_REPORT = "LinkMaintenanceReport";  //NOI18N5
	public static final String ACTN_TRACK_STATS = "TrackingStatisticsReport";  //NOI18N5
	public static final String ACTN_CIRCULATION_ACTIVITY_REPORTS = "CirculationActivityReports";  //NOI18N5
	public static final String ACTN_WEB_MANAGEMENT_REPORTS = "WebManagementReports";  //NOI18N5
	
	public static final String ACTN_VIEW_TEMPLATE = "ViewTemplate";
	public static final String ACTN_EDIT_TEMPLATE = "EditTemplate";
	public static final String ACTN_DELETE_TEMPLATE = "DeleteTemplate";
	//cover pages
	public static final String ACTN_EXTRACT_THUMB ="ExtractThumbnail";
	public static final String ACTN_IMPORT_FILE_THUMB ="ImportFileForThumbnail";
	public static final String ACTN_IMPORT_URL_THUMB ="ImportURLForThumbnail";
	public static final String ACTN_REMOVE_THUMB ="ClearThumbnail";
	
	/**
	 * Set once in the constructor. Both main constructors reject null, so getID never returns
	 * null, for wrappers as well.
	 */
	private final String m_sID;

	/**
	 * The name doubles as the short name. The IconProxy cast selects the IconProxy constructor: a
	 * bare null in that position would match both five-argument constructors and not compile.
	 */
	public iiiaction(String sID, String sName)
	{
		this(sID, sName, sName, null, (IconProxy)null);
	}

	/**
	 * The name doubles as the short name. The proxy is stored for getValue to resolve on the first
	 * SMALL_ICON read.
	 */
	public iiiaction(String sID, String sName, IconProxy iconProxy)
	{
		this(sID, sName, sName, null, iconProxy);
	}

	public iiiaction(String sID, String sName, String sShortName)
	{
		this(sID, sName, sShortName, null, (IconProxy)null);
	}
	
	public iiiaction(String sID, String sName, String sShortName, IconProxy iconProxy)
	{
		this(sID, sName, sShortName, null, iconProxy);
	}	
	
	public iiiaction(String sID, String sName, String sShortName, String sShortDescription)
	{
		this(sID, sName, sShortName, sShortDescription, (IconProxy)null);
	}
	
	/**
	 * Main constructor behind every String/IconProxy variant. A null short name or description
	 * leaves that key unset instead of storing null.
	 */
	public iiiaction(String sID, String sName, String sShortName, String sShortDescription, IconProxy iconProxy)
	{
		// AbstractAction(String) stores the name through putValue(NAME, ...). That call dispatches
		// to the override below, or to a subclass override, so the name is translated and a
		// mnemonic set before this body runs and before m_sID is assigned.
		super(sName);
		// Java requires this check to come after super, so a null ID still runs the NAME handling
		// before the IllegalArgumentException is thrown.
		if (sID == null)
			throw new IllegalArgumentException("iiiaction cannot have null identifier");
		
		m_sID = sID;
		if (sShortName != null)
			putValue(SHORT_NAME, sShortName);
		if (sShortDescription != null)
			putValue(SHORT_DESCRIPTION, sShortDescription);
		
		// Stored even when null; putValue sends it down its general branch. getValue reads this
		// key only while no Icon is held under SMALL_ICON.
		putValue(ICON_PROXY, iconProxy);
	}
	
	/**
	 * As the two-String variant, with the name given as a message key.
	 */
	public iiiaction(String sID, MessageKey name)
	{
		// The text from english() is what putValue then translates, exactly like a literal name. A
		// null key throws NullPointerException before the ID check is reached.
		this(sID, name.english());
	}

	/**
	 * As the String variant, with the name and short name given as message keys.
	 */
	public iiiaction(String sID, MessageKey name, MessageKey shortName, String icon)
	{
		// english() is called on shortName, so it must be non-null. The description is null, so
		// SHORT_DESCRIPTION stays unset.
		this(sID, name.english(), shortName.english(), null, icon);
	}

	/**
	 * As the String variant, with the names and description given as message keys.
	 */
	public iiiaction(String sID, MessageKey name, MessageKey shortName, MessageKey shortDescription, String icon)
	{
		// All three keys must be non-null, since english() is called on each before the
		// constructor runs.
		this(sID, name.english(), shortName.english(), shortDescription.english(), icon);
	}

	/**
	 * Builds the icons eagerly from a name instead of from an IconProxy. Neither ICON_PROXY nor
	 * SMALL_ICON is stored, so getValue(SMALL_ICON) on such an action finds no proxy and returns
	 * null; these images are read through ICON_STD and ICON_RO. The ID, name and text handling
	 * repeats the IconProxy constructor, and the two must be kept in step.
	 */
	public iiiaction(String sID, String sName, String sShortName, String sShortDescription, String icon)
	{
		super(sName);
		if (sID == null)
			throw new IllegalArgumentException("iiiaction cannot have null identifier");
		
		m_sID = sID;
		if (sShortName != null)
			putValue(SHORT_NAME, sShortName);
		if (sShortDescription != null)
			putValue(SHORT_DESCRIPTION, sShortDescription);
			
		// set the standard (mode 1) and rollover (mode 2) images up front
		Icon std = new ImageIcon(SierraImage.getInstance().getImage(1, icon));
		// Both images come from the shared SierraImage instance, using the same icon name and a
		// different mode, so one name yields the whole pair.
		Icon rollover = new ImageIcon(SierraImage.getInstance().getImage(2, icon));
		// Stored under custom keys rather than SMALL_ICON, so a Swing button built from this
		// action does not pick these images up by itself.
		putValue(ICON_STD, std);
		putValue(ICON_RO, rollover);
	}

	// implement NamedAction
	public java.lang.String getID()
	{
		// For a Proxy or ToggleProxy this can be the wrapped action's NAME, taken over when no
		// explicit ID was given.
		return m_sID;
	}
	
	/**
	 * Text values are translated as they are stored, so getValue later returns the display form,
	 * never the source string. A null key is dropped silently instead of reaching AbstractAction.
	 * Every path that stores something ends in super.putValue, which fires the usual property
	 * change for that key.
	 */
	public synchronized void putValue(String sKey, Object objectVal)
	{
		// synchronized so that two threads don't change the value store at the same time
	
		if (sKey == null)
			return;
		
		// There are three cases. NAME is translated and also sets MNEMONIC_KEY. SHORT_NAME and
		// SHORT_DESCRIPTION are only translated. Anything else is stored as given, except that an
		// IconProxy put under SMALL_ICON is moved to ICON_PROXY and leaves SMALL_ICON as it was.
		// Text values must be Strings, or the casts throw ClassCastException.
		if (sKey.equals(NAME))
		{
			String sValue = (String)objectVal;
			super.putValue(NAME, getMenuName(sValue));
			// The mnemonic is read from the untranslated value, while the stored NAME is the
			// translated one.
			char c = m_String.getMnemonic(sValue);
			// A zero char means no mnemonic. In that case an earlier MNEMONIC_KEY is left in
			// place, so renaming an action to a name without a mnemonic keeps the old one.
			if (c != '\0')
			{
				// Letter key codes in KeyEvent equal the upper-case character codes. For example,
				// a mnemonic of 's' (115) is stored as 'S' (83), which is VK_S.
				if (Character.isLowerCase(c))
					c = Character.toUpperCase(c);
				// Boxed as an Integer, the value type Swing reads under MNEMONIC_KEY.
				super.putValue(MNEMONIC_KEY, new Integer(c));
			}
		}
		else if (sKey.equals(SHORT_NAME) || sKey.equals(SHORT_DESCRIPTION))
			super.putValue(sKey, m_String.getString((String)objectVal));
		else
		{
			// an IconProxy given as the small icon is kept aside and
			// turned into an Icon lazily in getValue
			if (sKey.equals(SMALL_ICON) && (objectVal instanceof IconProxy))
				super.putValue(ICON_PROXY, objectVal);
			else
				super.putValue(sKey, objectVal);
		}
	}

	/**
	 * Reads pass straight through, except SMALL_ICON while no Icon is stored under it. The proxy
	 * is cleared even when the lookup yields no icon, so a failed lookup is not retried and later
	 * calls return null. A successful lookup is cached, so the conversion runs at most once per
	 * stored proxy.
	 */
	public Object getValue(String sKey)
	{
		Object value = super.getValue(sKey);
		// Reference comparison: it matches the Action.SMALL_ICON constant and equal string
		// literals, which the JVM interns to the same object.
		if (sKey == SMALL_ICON && !(value instanceof Icon))
		{
			// we have an IconProxy to materialize
			IconProxy proxy = (IconProxy)super.getValue(ICON_PROXY);
			// Stays null when no proxy was ever stored, as with the icon-name constructor; the
			// method then returns null.
			Icon icon = null;
			// ResourceManager turns the proxy into an Icon; the null check below covers a lookup
			// that yields none.
			if (proxy != null)
				icon = ResourceManager.getInstance().getIcon(proxy);
			// clear the proxy once it has been materialized
			putValue(ICON_PROXY, null);
			// Caching under SMALL_ICON means the next call finds an Icon in the first check and
			// skips this block. The put takes putValue's general branch, since an Icon is not an
			// IconProxy, and fires a SMALL_ICON property change.
			if (icon != null)
				putValue(SMALL_ICON, icon);
			// Either the newly loaded icon or null, when there was no proxy or the lookup gave
			// nothing.
			value = icon;
		}
		return value;
	}

	/**
	 * No explicit ID, so a wrapper built here takes the wrapped action's NAME as its ID.
	 */
	public static NamedAction getNamedAction(Action action)
	{
		return getNamedAction(null, action);
	}
	
	/**
	 * Order matters. A NamedAction, including every iiiaction, is returned unchanged and sID is
	 * ignored. ToggleAction is tested before the generic case so the wrapper still answers
	 * getInitialState. Every other action gets a new wrapper on each call, so two calls give two
	 * distinct objects around one action. With a null sID and no NAME on the action, the wrapper's
	 * constructor throws IllegalArgumentException.
	 */
	public static NamedAction getNamedAction(String sID, Action action)
	{
		NamedAction namedAction;
		if (action instanceof NamedAction)
			namedAction = (NamedAction)action;
		else if (action instanceof ToggleAction)
			namedAction = new ToggleProxy(sID, (ToggleAction)action);
		else
			namedAction = new Proxy(sID, action);
		return namedAction;
	}

	/**
	 * The same translation putValue applies to NAME, for callers that need a display name without
	 * building an action.
	 */
	public static String getMenuName(String sName)
	{
		return m_String.getString(sName);
	}

	/**
	 * Wraps a plain Action so it can be used as a NamedAction. Values, the enabled state, listeners
	 * and action events all go to the wrapped action, and nothing is stored locally.
	 */
	private static class Proxy extends iiiaction
	{
		/**
		 * Every overridden method forwards to this action.
		 */
		private final Action im_Action;
		
		/**
		 * putValue below does nothing, so the NAME that the superclass constructors try to store
		 * is dropped and the proxy holds no values of its own. The ID falls back to the wrapped
		 * action's NAME when sID is null.
		 */
		private Proxy(String sID, Action action)
		{
			super((sID != null) ? sID : (String)action.getValue(NAME),
					(String)action.getValue(NAME));
			im_Action = action;
			// isEnabled and setEnabled go to the wrapped action, so its state needs no copy here.
		}

		/**
		 * Forwards directly, bypassing iiiaction's lazy SMALL_ICON step, so callers see whatever
		 * the wrapped action holds.
		 */
		public Object getValue(String sKey)
		{
			return im_Action.getValue(sKey);
		}
		public boolean isEnabled()
		{
			return im_Action.isEnabled();
		}
		public void setEnabled(boolean b)
		{
			im_Action.setEnabled(b);
		}
		/**
		 * Values put through the wrapper are discarded, not forwarded; a change has to be made on
		 * the wrapped action itself.
		 */
		public void putValue(String sKey, Object objectVal)
		{
			// do nothing
		}
		/**
		 * Listeners attach to the wrapped action, so they hear its changes, including enabled
		 * changes made through setEnabled here.
		 */
		public void addPropertyChangeListener(PropertyChangeListener l)
		{
			im_Action.addPropertyChangeListener(l);
		}
		public void removePropertyChangeListener(PropertyChangeListener l)
		{
			im_Action.removePropertyChangeListener(l);
		}
		/**
		 * The event is passed on exactly as received.
		 */
		public void actionPerformed(ActionEvent e)
		{
			im_Action.actionPerformed(e);
		}
	}

	/**
	 * The same forwarding wrapper as Proxy, for actions that are also ToggleAction, so the
	 * toggle's initial state stays reachable through the NamedAction.
	 */
	private static class ToggleProxy extends iiiaction implements ToggleAction
	{
		private final ToggleAction im_Action;
		
		/**
		 * As in Proxy, the ID falls back to the wrapped NAME, and the NAME stored during
		 * construction is dropped by the no-op putValue.
		 */
		private ToggleProxy(String sID, ToggleAction action)
		{
			super((sID != null) ? sID : (String)action.getValue(NAME),
					(String)action.getValue(NAME));
			im_Action = action;
		}

		public Object getValue(String sKey)
		{
			return im_Action.getValue(sKey);
		}
		public boolean isEnabled()
		{
			return im_Action.isEnabled();
		}
		public void setEnabled(boolean b)
		{
			im_Action.setEnabled(b);
		}
		public void putValue(String sKey, Object objectVal)
		{
			// do nothing
		}
		public void addPropertyChangeListener(PropertyChangeListener l)
		{
			im_Action.addPropertyChangeListener(l);
		}
		public void removePropertyChangeListener(PropertyChangeListener l)
		{
			im_Action.removePropertyChangeListener(l);
		}
		public void actionPerformed(ActionEvent e)
		{
			im_Action.actionPerformed(e);
		}
		/**
		 * The one addition over Proxy; it forwards to the wrapped toggle.
		 */
		public boolean getInitialState()
		{
			return im_Action.getInitialState();
		}
	}

	/**
	 * Carries the child actions of a submenu alongside a name.
	 */
	public static class SubmenuAction extends iiiaction
	{
		private final Action[] im_Actions;
	
		public SubmenuAction(String sName, Action[] actions)
		{
			// The name is used both as ID and as display name, so the ID check rejects a null
			// name.
			super(sName, sName);
			// The caller's array is kept, not copied, and getActions returns that same array, so
			// later changes to it are visible here.
			im_Actions = actions;
		}
	
		public Action[] getActions()
		{
			return im_Actions;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Does no work beyond writing a line to standard error.
			System.err.println("a SubmenuAction does nothing");
		}
	}

	/**
	 * Shared no-op action. Its ID is the four-letter string "null", not a null reference, so it
	 * passes the constructor check. It is built during static initialisation, after m_String has
	 * been set.
	 */
	public static final iiiaction EMPTY_ACTION = new iiiaction("null", "Null") {
		// Empty body: invoking this action has no effect.
		public void actionPerformed(ActionEvent e) {}
	};

}
