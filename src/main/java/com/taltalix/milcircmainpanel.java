/*
 * Runs the circulation main window. It loads permissions and feature options, builds a card panel
 * whose first card is a scan panel holding the check panel, the brief patron display and the
 * patron data tabs, and routes every circulation event through the milcircAction dispatcher.
 * Events reach the dispatcher through fireEvent, because beforeVisible registers the panel as its
 * own listener. Each case updates the static current mode, the brief patron, the status bar or the
 * recent-patron menus, or opens a dialog for patron view, edit or creation, bib browse,
 * item-on-fly or add-hold. Panels, dialogs and the patron browse are created lazily by initialize
 * methods and then reused, while the current mode, the permission map and the protocol are static
 * and shared by every instance. The panel also registers patron, admin, postal-register and
 * browse-navigation menu actions, and handles ILL request refresh, statistics and download.
 */
package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.asrs.ASRSLogPanel;
import com.taltalix.circ.ImportBlocks;
import com.taltalix.circ.ecom.PCIEcomOptionsPanel;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.circ.padrfid.RFIDPadServerOptionsPanel;
import com.taltalix.circ.sentnotices.SentNoticesPanel;
import com.taltalix.circ.tns.TeleformLogPanel;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.MagicInitials;
import com.taltalix.security.authfunc;
import com.taltalix.sms.OptOutDialog;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;
import com.taltalix.text.DateValidator;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;

/**
 * Main circulation panel. It listens to its own events (beforeVisible adds it to m_Listeners), to
 * camera events from the brief patron panel, and to record events from the brief patron panel and
 * the reused editrec.
 */
public class milcircmainpanel
    extends milmainpanel
    implements milcameralistener, milcirclistener, recordlistener
{
    /**
     * Shared permission map, filled once by doSockInit from the server list plus local option
     * levels. Values are strings that getAuthorizationID parses into numbers. Replacing it through
     * setPermissions affects every instance.
     */
    private static Map m_Permissions;
    /**
     * Single protocol object used by all instances for server calls: edit-record refresh, picture
     * and signature upload, campus lookup, checkout-done and rental checks.
     */
    public static milcircprotocol m_Protocol = new milcircprotocol();
    /**
     * Listeners notified by fireEvent in the order they were added. A panel added twice is called
     * twice, because addMilcircListener does not check for duplicates.
     */
    protected Vector m_Listeners = new Vector();
    private mccheckpanel m_CheckPanel;
    private briefpatron m_BriefPatron;
    private milcirccheckinpanel m_CheckInPanel;
    private iiidialog m_CameraOptionsDlg;
    /**
     * Last patron for which a postal register was started. doScanTrackingNumber uses it to skip a
     * repeated scan of the same patron, and addPostalRegister prints the mailing label for it
     * before a new patron replaces it. CLEARPANELS resets it to null.
     */
    private RecordID oldPatronRecordID=null;
    private List m_IndexLabelFilter = null;
    private editrec m_Editrec = null;
    private iiidialog m_EditDlg;
    private WindowListener m_EditDlgWindowListener;
    private boolean m_bStartUp = false;
    private browse m_PatronBrowse;
    private BackToBrowseAction m_BackToBrowseActn;
    private ILSPanel m_MilSerBibPanel;
    /**
     * Rebuilt on every getRecycledBibDialog call, which then installs it as m_BibDialog through
     * setBibDialog. The dialog's Close action reads it to find the current work panel.
     */
    private iiidialog m_tempDialog; // initialized in getRecycledBibDialog()
    private iiidialog m_BibDialog;
    private milcircunwantedpanel m_UnwantedPanel;
    private iiicardlayout m_CardLayout;
    protected iiipanel m_CardPanel;
    private iiiaction m_NextBrowseRecord = null;
    private iiiaction m_PrevBrowseRecord = null;
    /**
     * Patron that was loaded when the browse opened. doBrowseQuit rescans it to restore the
     * display and then clears it. doBrowseAction clears it when a browse row is submitted, so the
     * restore does not bring back the old patron.
     */
    private RecordID m_CurrentPatronRecID = null;
    /**
     * Last record selected in the patron browse. doBrowseItemSelected rescans only when a
     * different record is selected, so repeated selection events for the same row do not reload
     * the patron.
     */
    private RecordID m_LastBrowseItemSelected = null;

    /**
     * Static, so nested actions and other classes read it through getCurrentMode without a panel
     * reference. It is null until setCurrentMode runs, and several callers dereference it
     * directly.
     */
    private static NavMode m_currentMode;
    /**
     * Set by init from the patron_images option ("e" or "b"). It also controls whether a picture
     * of type "url" is shown in doUpdatePicture.
     */
    private boolean m_bExternalPatronImages = false;
    /**
     * Set by init from the patron_images option ("i" or "b"). It gates the Camera Options admin
     * action in createAdminActions.
     */
    private boolean m_bInternalPatronImages = false;
    private boolean m_bVisitingPatronInitted = false; // means the campus names are obtained.
    /**
     * True when the campus chosen in the visiting-patron combobox returns a checkpin value that
     * starts with "1".
     */
    private boolean m_bVisitingPinRequired = false;
    private boolean m_bVisitingPatronCampusUsesNcip = false;

    /**
     * Campus codes and names fetched together from the protocol the first time setVisitingPatron
     * runs. They are refetched only while either list is null or empty.
     */
    private Vector<String> m_CampusCodes = null;
    private Vector<String> m_CampusNames = null;
    public boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    public boolean m_bHasRFIDCirc = false;
    public boolean m_bUsingPCIEcom = false;

    /**
     * Mirrors a positive message count given to setPatronMessage. enablePatronButtons uses it to
     * enable the Messages action.
     */
    private boolean m_bPatronHasMessages;
    private boolean m_bViewRecordAllowed;
    private boolean m_bCreateRecordAllowed;
    private boolean m_bEditRecordAllowed;
    /**
     * When false, doEditRecord and doViewRecord skip the server edit-record refresh and open the
     * record already held by the brief patron.
     */
    private boolean m_bIsPatronRecordNotify = true;

    /**
     * When the notice_count option is positive the field holds the fixed value 58; otherwise it
     * holds the option's own value, which is zero or negative. isNoticeHistoryActive tests it, and
     * the notice-history action uses it as the authorization function ID.
     */
    private final int m_NoticeCount
        = (EOFactory.getEOInt("notice_count",0) > 0 ? 58 : EOFactory.getEOInt("notice_count",0));
    /**
     * Delimiter chosen in the download panel, stored before the plain-text download writes each
     * request line.
     */
    private char m_cDelimiter = '\t';

    private milillreqpanel m_MainRequestPanel;
    private milillstatpanel m_StatPanel;

    /**
     * Panel that doBibPanelStart, the item-on-fly methods and hideBibPanelDialog cast to
     * enableable to disable or enable. beforeVisible sets it to the patron data panel.
     */
    private iiipanel m_ActiveBottomPanel = null;
    /**
     * Library name returned by the server's libname request in beforeVisible.
     */
    public String m_sLibname = "";
    public int m_nDisplayMode = 1;

    /**
     * Property name sent to NavMode.updateProperty after dialogs close or a browse ends, so the
     * mode can show its card again.
     */
    public static final String SHOW_CARD = "show_card";
    private final Object lockObj = new Object();

    private mililldownloadpanel m_DownloadPanel;
    private visitingpatronmode m_VisitingPatronMode;

    NavMode visitingMode = null;
    NavMode unwantedMode = null;
    NavMode tooLongReportsMode = null;
    NavMode shipShelfManageMode = null;

    private boolean m_bToolbarClick = false;

    /**
     * Shown in the status bar's results tray by setupStatusbar whenever the brief patron reports a
     * view-only message.
     */
    public static String PATRON_VIEWONLY_MSG = milcircmainpanel.m_String.getString("View-Only Mode(IN USE)");

    /**
     * Permission keys looked up in m_Permissions. Those ending in passwd_lvl, plus
     * checkin_waive_fines and circ_index_password, are filled from local options in doSockInit
     * rather than from the server list.
     */
    public static final String CHECKOUTPERMISSION = "checkout";
    public static final String CHECKINPERMISSION = "checkin";
    public static final String CHECKINPPPERMISSION = "checkinpp";
    public static final String RENEWPERMISSION = "renew";
    public static final String HOLDSPERMISSION = "holds";
    public static final String HOLDSTITLEPERMISSION = "holdstitle";
    public static final String CLEARHOLDSHELFPERMISSION = "clear_holdshelf";
    public static final String VIEWHOLDSPERMISSION = "view_holds";
    public static final String ILLCHECKOUTPERMISSION = "illcheckout";
    public static final String VISITINGPERMISSION = "visitingcheckout";
    public static final String COURSERESERVESPERMISSION = "course_reserves";
    public static final String PATRONINHOUSEPERMISSION = "patroninhouseuse";
    public static final String HOMEBNDRPTPERMISSION = "homebound_report";
    public static final String MERGEPATRONPERMISSION = "merge_patrons";
    public static final String FAMILY_RECORD_PERM = "familyrecord";
    public static final String IRRETURNUNWANTED = "irreturnunwanted";
    public static final String BACKDATE = "ci_date_passwd_lvl";
    public static final String ALTER_DUEDATE_PERM = "due_date_passwd_lvl";
    public static final String WAIVEFINE = "wav_fine_passwd_lvl";
    public static final String COLLECTFINE = "col_fine_passwd_lvl";
    public static final String VIEWCHECKOUT = "view_co_passwd_lvl";
    public static final String CIRCINDEX = "circ_index_password";
    public static final String CHECKINWAIVEFINES = "checkin_waive_fines";
    /**
     * Property names passed to NavMode.updateProperty. The record keys carry scanned data, and the
     * two button keys tell the mode whether patron buttons were enabled or disabled.
     */
    public static final String PATRON_RECORD = "patron_record";
    public static final String ITEM_RECORD = "item_record";
    public static final String TRANSITBOX_RECORD = "transitbox_record";
    public static final String DISABLE_ALL_PATRON_BUTTONS = "disable_all_pbtns";
    public static final String ENABLE_ALL_PATRON_BUTTONS = "enable_all_pbtns";

    /**
     * Action command names. Only a few of them (camera, RFID, express lane, ILL admin and the
     * block imports) are registered with the action manager here.
     */
    public static final String ACTN_BOOKINGS = "BookingsTab";
    public static final String ACTN_BOOKINGS_ILL = "BookingsTabILL";
    public static final String ACTN_CAMERA_OPTIONS="CameraOptions";
    public static final String ACTN_RFIDCIRC_OPTIONS = "RFIDCirc options";
    public static final String ACTN_PCIECOM_OPTIONS = "PCIEcom options";
    public static final String ACTN_CHECKIN = "CheckInMode";
    public static final String ACTN_DCB_VIRTUAL_CHECKIN = "DCBVirtualCheckInMode";
    public static final String ACTN_DCB_REAL_CHECKIN = "DCBRealCheckInMode";
    public static final String ACTN_DCB_PATRON_CHECKOUT_SUBMENU = "&Patron Check-Out";
    public static final String ACTN_CHECKOUT = "CheckOutTab";
    public static final String ACTN_CHECKOUT_ILL = "CheckOutTabILL";
    public static final String ACTN_CHECKEDOUT_ITEMS = "CheckedOutItemsTab";
    public static final String ACTN_CHECKEDOUT_ITEMS_ILL = "CheckedOutItemsTabILL";
    public static final String ACTN_EXPIRED_HOLDS = "ExpiredHoldsMode";
    public static final String ACTN_FAMILY = "FamilyTab";
    public static final String ACTN_FAMILY_ILL = "FamilyTabILL";
    public static final String ACTN_FINES = "FinesTab";
    public static final String ACTN_FINES_ILL = "FinesTabILL";
    public static final String ACTN_HOLDS = "HoldsTab";
    public static final String ACTN_HOLDS_ILL = "HoldsTabILL";
    public static final String ACTN_ILL = "ILLTab";
    public static final String ACTN_ILL_CIRC = "ILLTabCirc";
    public static final String ACTN_ILL_UNLOCK_OLD="ILLUnlockOld";
    public static final String ACTN_ILL_SEND_ARTEMAIL_FILE="ILLSendARTEmailFile";
    public static final String ACTN_INN_REACH = "INNReachTab";
    public static final String ACTN_INN_REACH_ILL = "INNReachTabILL";
    public static final String ACTN_CIRCDESK_SUBMENU = "Check Out (Circulation &Desk)";
    public static final String ACTN_CIRCDESK_SUBMENU_UP = "Circdesk Up";
    public static final String ACTN_HOMEBND_RPT = "HomeboundRptMode";
    public static final String ACTN_IR_CHECKOUT = "IRCheckOutMode";
    public static final String ACTN_MERGE_PATRONS = "MergePatronsMode";
    public static final String ACTN_OUTSTD_HOLDS = "OutStdHoldsMode";
    public static final String ACTN_MILFINESPAIDMODE = "Milfinespaidmode";
    public static final String ACTN_PATRON_CHECKIN = "PatronCheckinTab";
    public static final String ACTN_PATRON_CHECKIN_ILL = "PatronCheckinTabILL";
    public static final String ACTN_RENEW = "RenewMode";
    public static final String ACTN_RESERVES = "CourseReservesMode";
    public static final String ACTN_TITLE_HOLDS = "TitleHoldsMode";
    public static final String ACTN_USECNT_SUBMENU = "Count &Use";
    public static final String ACTN_USECNT_SUBMENU_UP = "Usecount Up";
    public static final String ACTN_INNREACH_SUBMENU ="&INN-Reach";
    public static final String ACTN_INNREACH_SUBMENU_UP ="INN-Reach Up";
    public static final String ACTN_IUSE1_COUNT = "IUSE1Count";
    public static final String ACTN_IUSE2_COUNT = "IUSE2Count";
    public static final String ACTN_IUSE3_COUNT = "IUSE3Count";
    public static final String ACTN_PORTABLE_COUNT = "PortableCount";
    public static final String ACTN_BYPATRON_COUNT = "ByPatronCount";
    public static final String ACTN_VISITING_PATRON = "VisitingPatronMode";
    public static final String ACTN_UNWANTED = "ReturnUnwantedItem";
    public static final String ACTN_SHIPSHELF_SUBMENU = "Delivery";
    public static final String ACTN_SHIPSHELF_SUBMENU_UP = "Held Items Delivery Up";
    public static final String ACTN_RECEIVE_SHIPSHELF = "Receive";
    public static final String ACTN_MANAGE_SHIPSHELF = "Manage In-Transit Items";
    public static final String ACTN_HOMEROOM_NOTICES = "Overdue Reports";
    public static final String ACTN_NOTICES = "Notices";
    public static final String ACTN_RAPID_UPDATE = "Rapid Update";
    public static final String ACTN_CREATELISTS = "Create Lists";
    public static final String ACTN_MILSTAT = "StatisticsMode";
    public static final String ACTN_DISTLEARN_SUBMENU = "Pic&kup Anywhere";
    public static final String ACTN_DISTLEARN_SUBMENU_UP = "Pickup Anywhere Up";
    public static final String ACTN_DISTLEARN_CHECKOUT = "Check-Out DL";
    public static final String ACTN_DISTLEARN_RECEIVE ="Receive Item DL";
    public static final String ACTN_DISTLEARN_RETURN = "Return Item DL";
    public static final String ACTN_DISTLEARN_HOLDSHELF = "Holdshelf DL";
    public static final String ACTN_DISTLEARN_STAT = "Statistics DL";
    public static final String ACTN_ASRS = "ASRSMaintenanceMode";

    public static final String ACTN_MOBILE_COLLECTION = "MobileCollectionsMode";
    public static final String ACTN_SLS_COLLECTION = "SLSCollectionsMode";
    public static final String ACTN_BOOKINGS_MAINT = "Bookings Maint";
    public static final String ACTN_BOOKINGS_EVENT = "Bookings Event";
    public static final String ACTN_DOUBLE_CHECK = "Deposit Collection Checkin";
    public static final String ACTN_TRANS_PAGE = "TransferPagedItemsMode";
    public static final String ACTN_JLOAD = "JLoad Mode";
    public static final String ACTN_TOO_LONG_REPORTS = "TooLongReportsMode";


    public static final String ACTN_MOBILEROUTES = "Predefined Ro&utes";
    public static final String ACTN_COLLECT_AGENCY = "Collection Agency";
    public static final String ACTN_PATRONTYPE = "&Patron Type";
    public static final String ACTN_GENERALITEMTYPES = "&General Item Types";
    public static final String ACTN_GENERALAGENCY = "General &Agency";

    public static final String ACTN_HOLD_THRESHOLDS = "Hold Thresholds";

    public static final String ACTN_ITEMLOC_BLOCK_IMPORT = "itemloc Block Import";
    public static final String ACTN_ITEMPORTLOCA_BLOCK_IMPORT = "itemportloca Block Import";
    public static final String ACTN_ITEMTYPE_BLOCK_IMPORT = "itemtype Block Import";
    public static final String ACTN_PORTLOCA_BLOCK_MAP = "Portloca Block Map";

    public static final String ACTN_BATCH_PROCESSING = "BatchProcessingMode";
    public static final String ACTN_UNFILLED_PAGES = "UnfilledPagesMode";
    public static final String ACTN_ENTER_MODE = "EnterMode";
    public static final String ACTN_PENDING_MODE = "PendingMode";
    public static final String ACTN_RECEIVE_MODE = "ReceiveMode";
    public static final String ACTN_NEW_MODE = "NewMode";
    public static final String ACTN_ARTEMAIL_MODE = "ArtemailMode";
    public static final String ACTN_CANCELED_MODE = "CanceledMode";
    public static final String ACTN_RETURNS_MODE = "ReturnsMode";
    public static final String ACTN_FILLED_MODE = "FilledMode";

    /**
     * Submenu title under which the recent-patron actions are added, enabled and cleared.
     */
    public static final String RECENT_PATRONS_MENU = "&Recent Patrons";
    public static final String VIEW_RECORD_MENU = "&Full Record";

    //properties for the iii card layout
    public static final String SCAN_PANEL_NAME = "scan_panel";

    private static final String NON_CIRC_ITEMS_MSTR = milcircmainpanel.m_String.getString("Non-circulating items: ");
    private static final String POSTAL_TRACKING_NO_MSTR = milcircmainpanel.m_String.getString("Postal register tracking number: ");
    private static final String PRINT_POSTAL_REG = "Print Postal Register";

    private static final String VISITING_PATRON_INST_PROMPT = milcircmainpanel.m_String.getString("Choose patron's affiliated institution:");

    private boolean m_PrevBackToBrowseEnabled = false;

    /**
     * Reads the patron_images option once: "e" enables external images, "i" internal, "b" both,
     * and any other value leaves both off. It then reads the has_rfidcirc and myselfcheck_pciecom
     * flags and asks the server whether ILL is enabled.
     */
    public void init()
    {
	super.init();
	String strPatronImagesOption = EOFactory.getEOString("patron_images", "n");
	if(strPatronImagesOption != null)
	    {
		if(strPatronImagesOption.compareTo("e")==0)
		    m_bExternalPatronImages = true;
		else if(strPatronImagesOption.compareTo("i")==0)
		    m_bInternalPatronImages = true;
		else if(strPatronImagesOption.compareTo("b")==0)
		    {
			m_bExternalPatronImages = true;
			m_bInternalPatronImages = true;
		    }
	    }

	//check if rfidcirc installed
	m_bHasRFIDCirc = EOFactory.getEOBoolean("has_rfidcirc", false);

	//check if pciecom installed
	m_bUsingPCIEcom = EOFactory.getEOBoolean("myselfcheck_pciecom", false);

	// see if ILL menu items should get enabled
	milproto.Request req = new milproto.Request("getill");
	milproto m = milproto.getDataConnection();
	Map response = m.sendGet(req);
	if(response != null)
	{
	    String sIll=(String)response.get("value");
	    // ILL stays disabled when there is no response, no value, or any value other than the
	    // exact string "true".
	    if((sIll != null) && sIll.equals("true"))
		AppContext.enableILL();
	}
    }

    public static milcircprotocol getMilcircProto()
    {
	return m_Protocol;
    }

    /**
     * Fills the shared permission map once; later calls see a non-null map and do nothing. The
     * server permissions are copied into a new Hashtable, so the local puts below do not change
     * the map the protocol returned.
     */
    public static void doSockInit()
    {
	if (m_Permissions == null) {
	    System.out.println("Getting Permissions...");
	    int search_patrons_by_non_barcode = 1051;
	    m_Permissions = new Hashtable(m_Protocol.getPermissions());
	    // Local option levels are stored as strings so that getAuthorizationID can parse every
	    // entry the same way. An option that is not set is stored as "0".
	    m_Permissions.put(BACKDATE, String.valueOf(EOFactory.getEOInt(BACKDATE, 0)));
	    m_Permissions.put(ALTER_DUEDATE_PERM, String.valueOf(EOFactory.getEOInt(ALTER_DUEDATE_PERM, 0)));
	    m_Permissions.put(WAIVEFINE, String.valueOf(EOFactory.getEOInt(WAIVEFINE, 0)));
	    m_Permissions.put(COLLECTFINE, String.valueOf(EOFactory.getEOInt(COLLECTFINE, 0)));
	    m_Permissions.put(VIEWCHECKOUT, String.valueOf(EOFactory.getEOInt(VIEWCHECKOUT, 0)));
	    m_Permissions.put(CHECKINWAIVEFINES, String.valueOf(EOFactory.getEOInt(CHECKINWAIVEFINES, 0)));
	    int circIndex = EOFactory.getEOInt(CIRCINDEX, 0);
	    // Any positive circ_index_password level is replaced by 1051; zero or negative levels are
	    // stored as they are. For example, option 3 stores "1051", option 0 stores "0" and option
	    // -1 stores "-1".
	    m_Permissions.put(CIRCINDEX, String.valueOf((circIndex > 0)?search_patrons_by_non_barcode:circIndex));
	    System.out.println("Permissions Retrieved");
	}
    }

    /**
       Retrieves the current mode 
    */
    public static NavMode getCurrentMode()
    {
	return m_currentMode;
    }

    /**
       Directly sets the current mode
    */
    public void setCurrentMode(NavMode mode)
    {
	m_currentMode= mode;
    }

    protected boolean beforeVisible()
    {
	super.beforeVisible();
	// The frame is registered with the frame controller before any panel is built, so later
	// busy-cursor and dialog calls have a frame to use.
	iiiframecontroller.getInstance().setFrame(m_Frame);
	milcirctablepanel.setTabWarningColor(getLoginOptions().getColor(
						  OptionKey.TAB_WARNING_COLOR));
	// Self-registration is what routes events fired by this panel back into milcircAction.
	addMilcircListener(this);
	// The data panel becomes the active bottom panel before the check and brief patron panels are
	// built, so the enable and disable calls in the dialog flows find a panel to cast.
	setActiveBottomPanel(milcircdatapanel.getInstance());
	milcircdatapanel.getInstance().startPanel();
	initializeCheckPanel();
	getCheckPanel().startPanel();
	getCheckPanel().setBorder(BorderFactory.createEtchedBorder());
	initializeBriefPatron();
	getBriefPatron().startPanel();
	getBriefPatron().setBorder(BorderFactory.createEtchedBorder());
	// The card panel and the scan panel must exist before the addCard below. initializeScanPanel
	// hands the already-started check and brief patron panels to the scan panel.
	initializeCardPanel();
	initializeScanPanel();

	milproto m = milproto.getDataConnection();
	milproto.Request req = new milproto.Request("libname");
	Map response = m.sendGet(req);
	// Stores the value of the libname response for later use through m_sLibname.
	m_sLibname = (String)response.get("value");
	// The scan panel is added as the first card and becomes the panel's centre component.
	addCard(scanpanel.getInstance(), scanpanel.getInstance().getName());
	add(m_CardPanel, BorderLayout.CENTER);

	return true;
    }

    public void addMilcircListener(milcirclistener mcl)
    {
	m_Listeners.addElement(mcl);
    }

    public void removeMilcircListener(milcirclistener mcl)
    {
	m_Listeners.removeElement(mcl);
    }

    /**
     * Iterates over a clone, so a listener that adds or removes listeners during dispatch does not
     * change the current pass. Listeners run synchronously on the caller's thread, in the order
     * they were added.
     */
    public void fireEvent(milcircevent e)
    {
	Vector list = (Vector) m_Listeners.clone();
	for (int i = 0; i < list.size(); i++) {
	    milcirclistener listener = (milcirclistener) list.elementAt(i);
	    listener.milcircAction(e);
        }
    }

    /**
     * Central dispatcher keyed on the event ID. Most cases delegate to a do method. Whatever the
     * ID, including an unhandled one, the cursor is restored at the end when a frame exists.
     */
    public void milcircAction(milcircevent e)
    {
	switch (e.getID()) {
	case milcircevent.SUBMITPATRONONFLY:
	    doPatronOnFly(e);
	    break;
	case milcircevent.LAUNCHPATRONONFLY:
        {
            // Builds an authorizedaction and triggers it at once with a null event.
            // getAuthorizedFunctions names the functions tied to the action, and doAction starts
            // the patron-on-fly dialog with the barcode carried by the event.
            authorizedaction action = new authorizedaction() {
                protected Set getAuthorizedFunctions()
                {
                    HashSet funcs = new HashSet(2);
                    int nEditPatronInCheckout = milcircmainpanel.getAuthorizedFunction("edit_patron_passwd_lvl").getLevel();
                    authfunc function;
                    // When edit_patron_passwd_lvl yields a level of zero or more, function 91 is
                    // built with that level; otherwise it is built without one. Function 162 is
                    // always added alongside it.
                    if (nEditPatronInCheckout >= 0) {
                        function = authfunc.getFunction(91, nEditPatronInCheckout);
                    } else {
                        function = authfunc.getFunction(91);
                    }
                    funcs.add(function);
                    funcs.add(authfunc.getFunction(162));

                    return funcs;
                }

                public void doAction(ActionEvent evt)
                {
                    startPatronOnFly((String)e.getData());
                }
            };

            action.actionPerformed(null);
	}
	break;
	case milcircevent.GOODITEMSCAN:
	    System.out.println("that was a good item scan");
	    // The scanned item data is passed to the current mode under the ITEM_RECORD key.
	    getCurrentMode().updateProperty(ITEM_RECORD, e.getData());
	    break;
	case milcircevent.GOODTRANSITBOXSCAN:
	    System.out.println("that was a good box scan");
	    getCurrentMode().updateProperty(TRANSITBOX_RECORD, e.getData());
	    break;
	case milcircevent.GOODPATRONSCAN:
        {
            // The mode gets the patron first, then the status bar and the recent-patron menu are
            // refreshed from the newly loaded brief patron.
            getCurrentMode().updateProperty(PATRON_RECORD, e.getData());
            setupStatusbar();
            doAddRecentPatron();
            int nScanMode = getCheckPanel().getScanMode();
            // Postal tracking is skipped when the scan mode is 4 or 6. After a tracking number is
            // scanned, the status bar is rebuilt so the tracking line appears.
            if(nScanMode != 4 &&
               nScanMode != 6 && nScanMode != 4)
                {
                    doScanTrackingNumber();
		    setupStatusbar();
                }
            break;
        }
	case milcircevent.BADBARCODESCAN:
	    getCurrentMode().clear();
	    break;
	case milcircevent.ADDRECENTPATRON:	
	    doAddRecentPatron();
	    break;
	case milcircevent.SCANPATRON:
	    {
		String sRecord = (String)(e.getData());
		initializeCheckPanel();
		// Rescans the record with a leading period, the same form this class uses whenever it
		// reloads a record by ID.
		getCheckPanel().doScanBarcode("." + sRecord);
	    }
		break;
	case milcircevent.ADDRECENTCHECKIN:
        {
            // PatronCheckinMode is tested first, so a mode matching both checks is recorded as a
            // patron-present check-in.
            if (getCurrentMode() instanceof PatronCheckinMode) {
                doAddRecentCheckinPatronPresent();
            } else if (getCurrentMode() instanceof checkinmode) {
                doAddRecentCheckin();
            }

            break;
        }
	case milcircevent.CLEARPANELS:
	    if(getCurrentMode() != null)
		getCurrentMode().clear();
	    addPostalRegister();
	    oldPatronRecordID = null;
	    break;
	case milcircevent.PLAYSOUND:
	    String sFileName = (String)e.getData();
	    playSound(sFileName);
	    break;
	case milcircevent.UPDATEBRIEFPATRON:
	    setupBriefPatron( false, e );
	    break;
	case milcircevent.CHECKPANELFOCUS:
	    doCheckPanelFocusWithoutRefresh();
	    break;
	case milcircevent.UPDATEFINETABLE:
	    doUpdateFineTable();
	    break;
	case milcircevent.UPDATEBRIEFPATRONVIEWONLY:
	    setupBriefPatron( true, e );
	    break;
	case milcircevent.ENABLEPRINTBUTTON:
	    // The event data must be a Boolean; it enables or disables the PrintTable action.
	    boolean b = ((Boolean) e.getData()).booleanValue();
	    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	    actionMgr.setEnabled("PrintTable", b);
	    break;
	case milcircevent.ENABLEBROWSEBUTTON:
	    //handle when patron is successfully loaded from browse
	    //param - 'true' if successful
	    //        'false' if not successful
	    boolean loadedFromBrowse = ((Boolean) e.getData()).booleanValue();
	    // A failed browse load while back-to-browse is enabled also disables the next and previous
	    // record items.
	    if ((loadedFromBrowse == false) && (m_BackToBrowseActn != null) && (m_BackToBrowseActn.isEnabled() == true))
		disableBrowseNavigationMenuItems();
	    if (m_BackToBrowseActn != null) {
		m_BackToBrowseActn.im_bPatronLoadedFromBrowse = loadedFromBrowse;
		// The action's isEnabled is computed from the flag and the browse visibility, so calling
		// setEnabled with it pushes the computed state to the check panel button. The result is
		// remembered for enablePatronButtons.
		m_BackToBrowseActn.setEnabled(m_BackToBrowseActn.isEnabled());
		m_PrevBackToBrowseEnabled = m_BackToBrowseActn.isEnabled();
	    }
	    break;

	case milcircevent.LAUNCHITEMONFLY:
        {
            authorizedaction action = new authorizedaction() {
                protected Set getAuthorizedFunctions()
                {
                    HashSet funcs = new HashSet(2);
                    funcs.add(authfunc.getFunction(101));
                    funcs.add(authfunc.getFunction(122));

                    return funcs;
                }

                public void doAction(ActionEvent evt)
                {
                    doLaunchItemOnTheFly(e);
                }
            };
            action.actionPerformed(null);
            break;
        }
	case milcircevent.UPDATEPICTURE:
	    doUpdatePicture((String)e.getData());
	    break;
	case milcircevent.UPDATESIGNATURE:
	    doUpdateSignature((String)e.getData());
	    break;
	case milcircevent.CAMERAOPTIONS:
	    // Same authorization rule as the Camera Options admin action: function 35 with the
	    // set_options_passwd_lvl level when that level is zero or more, renamed for the prompt.
	    authorizedaction action = new authorizedaction(){
		    protected Set getAuthorizedFunctions() {
			int	nSetOptionsPasswdLvl = milcircmainpanel.getAuthorizedFunction("set_options_passwd_lvl").getLevel();
			authfunc	func;

			if (nSetOptionsPasswdLvl >=0)
			    func = authfunc.getFunction(35, nSetOptionsPasswdLvl);
			else
			    func = authfunc.getFunction(35);

			func.setName("modify camera options");

			HashSet	set = new HashSet(1);
			set.add(func);
			return set;
		    }
		    public void doAction(ActionEvent e) {
			doCameraOptions();
		    }
		};
	    action.actionPerformed(null);
	    break;
	case milcircevent.CHECKPANELDONE:
	    doCheckPanelDone();
	    break;
	case milcircevent.BROWSEACTION:
	    doBrowseAction(e);
	    break;
	case milcircevent.BROWSESTART:
	    doBrowseStart(e);
	    break;
	case milcircevent.BROWSEQUIT:
	    doBrowseQuit();
	    break;
	case milcircevent.BIBPANELSTART:
	    doBibPanelStart((String)e.getData());
	    break;
	case milcircevent.ADDHOLDSTART:
	    doAddHoldStart(e);
		break;
	case milcircevent.AUTOADDHOLDSTART:
		AddHoldStartWithAutoSearch(e);	    
	    break;
	case milcircevent.DOLOGIN:
	    setInitials();
	    break;
	case milcircevent.DOLOGOUT:
	    clearInitials();
	    break;
	case milcircevent.SELECTPRINTER:
	    milprinter.getReceiptPrinter().select(false);
	    break;
	case milcircevent.RUNSCRIPT:
	    // A script runs only after the login check passes and a non-empty filename is entered;
	    // Cancel returns an empty name.
	    if(verifyRegressionTest())
		{
		    String scriptName = getRegressionScriptFilename();
		    if(scriptName.length()>0)
			{
			    circtestscript script = new circtestscript(this);
			    script.runScript(scriptName);
			}
		}
	    break;
	}
	// Runs after every case, including those that opened and closed modal dialogs.
	if (m_Frame != null)
	    unbusyCursor();
    }

    /**
     * Opens the bib browse dialog for check-in or checkout by title. The check panel, brief patron
     * and bottom panel are disabled first, and the dialog's window listener or hideBibPanelDialog
     * enables them again.
     */
    protected void doBibPanelStart(String target)
    {
	cursorEvent( new cursorevent( this, 1 ) );

	getCheckPanel().disableObject();
	getBriefPatron().disableObject();
	((enableable)getActiveBottomPanel()).disableObject();

	// Always a new dialog; getRecycledBibDialog strips the menus of the previous one before
	// replacing it.
	m_BibDialog = getRecycledBibDialog();

	if (getCurrentMode() instanceof renewmode)
	    m_BibDialog.getModeLabel().setText(m_String.getString("Renew"));
	else if(getCurrentMode() instanceof CircDeskMode) {
	    String sName = "";
	    initializeBriefPatron();
	    PatronRecord prec = getBriefPatron().getRecord();
	    if (prec != null)
		sName = prec.getName();
	    // The %0 placeholder takes the patron name, or an empty string when no patron is loaded.
	    m_BibDialog.getModeLabel().setText(m_String.format("Check Out For %0", sName));
	}

	getBibPanel();
	// The shared ILS panel is forced view-only and into single-window mode for this lookup. Record
	// editing is switched off.
	m_MilSerBibPanel.getILSModel().setReloadRecSummaryTypesOnFailure(true);
	m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(true);
	m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(false);
	m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);

	m_MilSerBibPanel.getILSModel().enableAllowEdit(false);
	m_MilSerBibPanel.setViewOnly(true);

	// The mediator links the bib panel to the target. It may find the item immediately, and in
	// that case the dialog is never shown.
	checkinbytitlemediator mediator
	    = new checkinbytitlemediator(this, m_MilSerBibPanel,
					 target, getIndexLabelFilter());

	m_BibDialog.setWorkPanel(m_MilSerBibPanel);
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_BibDialog);
	actionMgr.removeMenu(iiiactionmanager.EDIT_MENU);

	m_MilSerBibPanel.getBrowse().setAllowRecentOptions(false);
	m_MilSerBibPanel.setupActions(actionMgr);

	WindowAdapter listener = new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		{
		    m_BibDialog.setVisible(false);
		    getCheckPanel().enableObject();
		    getBriefPatron().enableObject();
		    ((enableable)getActiveBottomPanel()).enableObject();
		}
	    };

	m_BibDialog.addWindowListener(listener);

	m_BibDialog.setTitle(m_String.getString("Browse"));
	m_BibDialog.pack();
	// Applied after pack, so the fixed 950 by 750 size replaces the packed size.
	m_BibDialog.setSize(950,750);
	m_BibDialog.requestFocus();
	cursorEvent(new cursorevent(this,2));

	if (!mediator.itemWasFound())
	    m_BibDialog.setVisible(true);

	// Runs once setVisible returns, or at once when the item was found. It removes the actions,
	// re-enables recent options, hides the dialog and detaches this call's listener so the next
	// call starts clean.
	m_MilSerBibPanel.removeActions(actionMgr);
	m_MilSerBibPanel.getBrowse().setAllowRecentOptions(true);
	hideBibPanelDialog();
	m_BibDialog.removeWindowListener(listener);
	mediator.prepareForGc();
   }

    /**
     * Creates the check panel once and registers this panel as its event and cursor listener.
     * Every getter and handler calls it first, so the panel exists whichever path runs first.
     */
    public void initializeCheckPanel()
    {
	if (m_CheckPanel == null) {
		m_CheckPanel = new mccheckpanel(0);
		if (AppContext.isWebSkin())
			m_CheckPanel.prepareForWeb();
		m_CheckPanel.addMilcircListener(this);
		m_CheckPanel.addCursorListener(this);
	}
    }

    public mccheckpanel getCheckPanel()
    {
	initializeCheckPanel();
	return m_CheckPanel;
    }

    /*
         Regression Testing Methods
      ======================================================================
         verifyRegressionTest() : this method will bring up a dialog prompting the
	 user for login and password information. If the info is found to be
	 acceptable, the method returns true, else false.

	 String getRegressionScriptFilename() : this method presents a dialog
	 requesting the filename of the script to be run. It returns the file name,
	 or the empty string if the user <cancels>.
    */
    public boolean verifyRegressionTest()
    {
	String sInitials="";
	String sPassword="";

	// get login and password info
	milmsgbox msgbox = new milmsgbox("Regression Test: Enter Login and Password", milmsgbox.OVERRIDE_DIALOG);
	Object ob = msgbox.showDialog(m_Frame);
	String sReturn=null;
	if(ob==null)
	    {
		iiilog.sysprint(this, "verifyRegressionTest(): showDialog returned null");
		return(false);
	    }

	if(ob instanceof Integer)
	    // this means cancel was clicked
	    return(false);

	sReturn = (String)ob;
	// The dialog returns initials and password joined by the character with code 1. For example,
	// "ab", char 1, "pw" splits into "ab" and "pw". A reply with no separator returns false
	// without any message.
	int nIndex = sReturn.indexOf((char)1);
	if (nIndex!=-1)
	    {
		sInitials = sReturn.substring(0, nIndex);
		sPassword = sReturn.substring(nIndex+1);
		if(MagicInitials.isMagicUser(sInitials, sPassword))
		    {
			return(true);
		    }

		else
		    {
			// bad password
			milmsgbox errorbox = new milmsgbox("BAD PASSWORD", milmsgbox.WARNING_DIALOG);
			errorbox.addMessage("Regression Testing: Enter Login or Password");
			errorbox.showDialog(m_Frame);
		    }
	    }
	return(false);
    }
    public String getRegressionScriptFilename( )
    {
	milmsgbox dlg = new milmsgbox("Enter regression test information", milmsgbox.PLAIN_DIALOG);
	JPanel p = new JPanel(new GridBagLayout());
	iiigbc labelGbc = new iiigbc(0, 0, GridBagConstraints.EAST, 2);
	iiigbc fieldGbc = new iiigbc(1, 0);

	JLabel commandLabel = new JLabel("Command File:");
	JTextField commandFld = new SierraJTextField("commands");
	commandFld.selectAll();
	p.add(commandLabel, labelGbc);
	p.add(commandFld, fieldGbc);

	dlg.addObjElement(p);

	dlg.addOptButton("&OK");
	dlg.addOptButton("&Cancel");

	Object obj = dlg.showDialog(m_Frame);
	int nRetVal = -1;

	if(obj instanceof Integer)
	    nRetVal = ((Integer) obj).intValue();

	// Option button 1 is Cancel and returns an empty name. Any other result, including a
	// non-Integer reply, returns the field text, which starts as "commands".
	if(nRetVal == 1)
	    // this means 'Cancel' was clicked
	    return("");

	return(commandFld.getText());
    }

  /**
   * Replays one script command. Mode commands are ignored. Scan and hold commands are skipped
   * while the title-holds range panel is the current mode.
   */
  public void runCommand(testcommand cmd)
  {
    String cmdName = cmd.getName();
    cmd.getValue();
      if(!cmdName.equals(circtestscript.MODE))
	{
	  if(cmdName.equals(circtestscript.SCAN))
	    {
		if(!(getCurrentMode() instanceof ILSRangePanelModeTitleHolds))
		    {
		      initializeCheckPanel();
		      getCheckPanel().runCommand(cmd);
		    }
	    }
	  else if(cmdName.equals(circtestscript.PLACE_HOLD) ||
		  cmdName.equals(circtestscript.CANCEL_HOLD))
	    {
	      if(!(getCurrentMode() instanceof ILSRangePanelModeTitleHolds))
		{
		  // Switches to the patron holds tab first, so the command runs against the tab that is
		  // now visible.
		  PaintBottomPanel(tabpanel.HOLDS_PATRON);
		  tabpanel holds = milcircdatapanel.getInstance().getTab(tabpanel.HOLDS_PATRON);
		  if(holds instanceof scriptable)
		    {
		      ((scriptable)holds).runCommand(cmd);
		    }
		}
	    }
	}
    }

    /**
     * Creates a patron on the fly from a scanned barcode. It needs a configured on-fly field, lets
     * the rental warning cancel when a patron is loaded, and tells the server the current checkout
     * is done before the new record replaces it.
     */
    public void startPatronOnFly(String sBarcode)
    {
	if ( !patronOnFlyAllowed() ) {
		return;
	}

	if ((m_BriefPatron != null) && (m_BriefPatron.getRecord() != null)) {
		if (checkRentalWarning()) {
			return;
		}
		m_Protocol.checkoutDonePost();
	}

	m_Frame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

	getCurrentMode().clear();

	// A single editrec is reused across create (3), edit (2) and view (1) modes. It is cleared and
	// given the new mode rather than rebuilt.
	if (m_Editrec == null) {
		m_Editrec = new editrec(3);
		m_Editrec.addRecordListener(this);
	}
	else {
		m_Editrec.clear();
		m_Editrec.setMode(3);
	}

	m_Editrec.setSaveCloseActionName(true);
	m_Editrec.setShowCloseOnToolBar(false);
	m_Editrec.setShowUndoRedo(true);
	m_Editrec.setBarcode(sBarcode);
	m_Editrec.setIsOnFly(true);
	m_Editrec.startPanel();

	m_Editrec.setOnFlyFld(getPatronOnFlyFld());
	m_Editrec.setOnFlyFldValue(getPatronOnFlyFldValue());

	ILSModel ilsModel = new ILSModel();
	ilsModel.enableOnFly(true);

	// The record populator may need a lookup key for patron records; otherwise any lookup key left
	// from an earlier creation is reset.
	AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.createInstance(m_Editrec);
	// Set the lookup key needed, if any
	if (recordPopulator != null && recordPopulator.isRecordPopulationRequired(RecordType.PATRON)) {
	    recordPopulator.obtainLookupKey();
	}
	// Reset the lookupkey, if any
	else {
	    AutomaticRecordPopulator.reset();
	}

	NewRecordModel newRecordModel = new NewRecordModel(RecordType.PATRON, ilsModel);
	// When the user ends creation inside the populator, the barcode field and the editrec are
	// cleared and no dialog opens.
	if ( recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation() ) {
		getCheckPanel().getTarget().setText("");
		m_Editrec.clear();
		requestFocus();
		return;
	}

	m_Editrec.createNewRecord(newRecordModel);

	// Disables the menus, patron buttons and check pane until closeEditrecDialog re-enables them.
	setEnabled(false);

	m_Frame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

	initializeEditDialog();

	m_EditDlg.setWorkPanel(m_Editrec);

	// Removes the editrec's old actions before adding them again, so reusing the same editrec does
	// not register duplicates.
	if (iiiactionmanager.hasManager(m_Editrec))
	    m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));

	m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

	m_EditDlg.setSize(750,550);
	m_EditDlg.setTitle(m_String.getString("Patron On-Fly"));
	// The lines below run once the dialog is hidden, whether by save, quit or close.
	m_EditDlg.setVisible(true);
	closeEditrecDialog();
	getCheckPanel().setFieldText("");
    }

	/**
	 * Simulates a patron card scan of the loaded patron record
	 * so the associated components are updated.
	 * @param e
	 */
    public void doPatronOnFly(milcircevent e) {

    	initializeBriefPatron();
    	initializeCheckPanel();
    	getCheckPanel().setFieldText("");
    	getCheckPanel().doScanBarcode("." + m_BriefPatron.getRecord().getRecordID().toString());

    }

    public boolean patronOnFlyAllowed() {
    	// A negative field number from the options means no on-fly field is configured, so
    	// patron-on-fly is refused.
    	int nPatronOnFlyFld = EOFactory.getCreatedOnFlyFld(1);
    	if ( nPatronOnFlyFld < 0 ) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }

    public int getPatronOnFlyFld() {
    	return EOFactory.getCreatedOnFlyFld(1);
    }

    public String getPatronOnFlyFldValue() {
    	return EOFactory.getCreatedOnFlyVal(1);
    }

    /**
     * The main panel stays disabled while the item-on-fly dialog is open. The mediator connects
     * the barcode to the dialog and is released once showDialog returns.
     */
    private void doLaunchItemOnTheFly(milcircevent e)
    {
	String sBarcode = (String)e.getData();
	ShowRecord sr = new ShowRecord();
	setEnabled(false);
	itemonflymediator mediator = new itemonflymediator(this,sBarcode,sr);
	sr.showDialog(this,"Item-on-fly");    	
	mediator.prepareForGc();
	setEnabled(true);
    }

    public void doSubmitItemOnFly(RecordID recID)
    {
	// The new item is scanned by record name with a leading period. The check, brief patron and
	// bottom panels are then enabled again.
	String sRecord = "." + recID.getName();
	initializeCheckPanel();
	getCheckPanel().doScanBarcode(sRecord);
	getCheckPanel().enableObject();
	getBriefPatron().enableObject();
	((enableable)m_ActiveBottomPanel).enableObject();
	getCurrentMode().requestFocus();
    }

    public void doAbortItemOnFly()
    {
	initializeCheckPanel();
	getCheckPanel().setFieldText("");
	getCheckPanel().enableObject();
	getBriefPatron().enableObject();
	((enableable)m_ActiveBottomPanel).enableObject();
	getCurrentMode().requestFocus();
    }

    public void milcameraAction(milcameraevent e)
    {
	// Only the save-picture and save-signature events are handled. The bytes are uploaded first,
	// and the record is changed only when the server answers with status "ok".
	if(e.getID() == milcameraevent.SAVEPICTURE || e.getID() == milcameraevent.SAVESIGNATURE)
	    {
		String sRecnum = e.getRecnum();
		String sPictype = e.getPictype();
		byte[] byData = (byte[])e.getData();

		Hashtable ht=m_Protocol.putPicture(byData, sPictype, sRecnum);
		String sStatus = (String) ht.get("status");
		if(sStatus!=null && sStatus.equals("ok"))
		    {
			// event id 3 is a signature capture
			if(e.getID() == milcameraevent.SAVESIGNATURE)
			    saveSignature(ht);
			else
			    savePicture(ht);		    
		    }
	    }
    }

    public void setExternalPatronImages(boolean value)
    {
	m_bExternalPatronImages = value;
    }

    public void setInternalPatronImages(boolean value)
    {
	m_bInternalPatronImages = value;
    }

    /**
     * Removes at most one field whose content starts with "image:" and reports whether it did. The
     * caller loops until false, so each removal starts a fresh selector instead of changing the
     * record under a running one.
     */
    private boolean removeFirstImageFromRecord(PatronRecord prec, String picTag)
    {
	FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(picTag);
	selector.setRecord(prec);
	while(selector.hasNext())
	    {
		VarField fld = (VarField)selector.next();
		if(fld.getContent().startsWith("image:"))
		    {
			FieldUtils.removeField(fld);
			return(true);
		    }
	    }

	return(false);
    }

    /**
     * Stores an uploaded picture reference in the patron record. The tag comes from milpix_tag
     * (default "y"), and an empty tag turns the feature off.
     */
    public void savePicture(Hashtable ht)
    {
	String picTag = EOFactory.getEOString("milpix_tag", "y");
	if (picTag.length() == 0)
	    return;

	// get the record so we can add a dummy image field
	Hashtable erht=m_Protocol.editRecord();
	if(erht.get("milrec_fldlist")!=null)
	    {
		Vector v = (Vector)erht.get("milrec_fldlist");
		doBriefPatronList(v);
	    }
    
	initializeBriefPatron();
	PatronRecord prec = m_BriefPatron.getRecord();

	// If the server returned no value, the old image fields are still removed and nothing new is
	// inserted.
	String sData = (String)ht.get("value");

	// remove all image fields, if any
	while(removeFirstImageFromRecord(prec, picTag))
	    ;

	if(sData != null)
	    {
		sData = "image:" + sData;
		// Only the first character of the option is used as the field tag. A value such as "pic12"
		// is stored as "image:pic12".
		FieldUtils.insertField(prec, FieldSpecFactory.getVar(picTag.charAt(0), sData));
		RecordUtils.updateRecord(prec, WorkRec.BusyState.LEAVEBUSY, this);
	    }

	// A second edit-record call returns the fields as saved, plus the url and pictype used to
	// redraw the picture.
	erht=m_Protocol.editRecord();

	if(erht.get("milrec_fldlist")!=null)
	    {
		Vector v = (Vector)erht.get("milrec_fldlist");
		doBriefPatronList(v);
	    }

	String sPicture = (String)erht.get("url");
	String sPictype = (String)erht.get("pictype");
	// An empty url clears the picture; a url with an empty pictype leaves the display unchanged.
	if(sPicture == null || sPicture.equals(""))
	    {
		doUpdatePicture(null);
	    }
	else if(sPictype != null && !sPictype.equals(""))
	    {
		String sPicinfo = sPictype + "|" + sPicture;
		doUpdatePicture(sPicinfo);
	    }
    }

    /**
     * Expects "type|url". For example, "url|pic1.jpg" shows pic1.jpg only when external images are
     * on; a null argument clears the picture. Input without a "|" is logged and ignored.
     */
    public void doUpdatePicture(String pictureInfo)
    {
	String sUrl="";
	String sPictype="";

	// With both image options off there is no picture area to update.
	if(!m_bExternalPatronImages && !m_bInternalPatronImages)
	    return;

	if(pictureInfo!=null)
	    {
		int nIndex = pictureInfo.indexOf("|");
		if(nIndex==-1)
		    {
			iiilog.sysprint("error parsing url in updating picture");
			return;
		    }

		// The type is the text before the first "|"; everything after it is kept as the url.
		sPictype = pictureInfo.substring(0, nIndex);

		if(sPictype.compareTo("url")==0 && !m_bExternalPatronImages)
		    sUrl=null;
		else
		    sUrl=pictureInfo.substring(nIndex+1);		
	    }
	else
	    {
		sUrl=null;
	    }

	initializeBriefPatron();
	m_BriefPatron.showPicture(sUrl);
    }

    /**
    *  Create dialog and display to the user for editing camera options
    */
    public void doCameraOptions() {
        //Clone camera options, so options can be copied back if changed
        final milcameraopt options = (milcameraopt) milcameraopt.getInstance().clone();
        if (!options.lockFile(this)) {
            //Unable to lock milcameraopt file
            return;
        }

        final milcameraoptpanel optionsPanel = new milcameraoptpanel(options);

        optionsPanel.startPanel();

        m_CameraOptionsDlg = new iiidialog(getTopLevelFrame(), m_String.getString("Camera Options"), true);

        m_CameraOptionsDlg.setWorkPanel(optionsPanel);
        m_CameraOptionsDlg.pack();

            /**
            * Listen for ok action to occur, then update camera options
            */
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener removes itself first, so only the first button press is handled.
                optionsPanel.removeActionListener(this);

                String command = e.getActionCommand();
                // The instance is replaced only on "ok" and a successful save to the server; any
                // other command, or a failed save, only logs.
                if (command != null && command.equals("ok") && options.saveFileToServer()) {
                    //Update camera options instance with new settings
                    milcameraopt.setInstance(options);
                    System.out.println("milcameraopt file successfully updated.");
                } else {
                    System.err.println("Error occurred while updating milcameraopt file");
                }


                m_CameraOptionsDlg.setVisible(false);
                m_CameraOptionsDlg.dispose();
                m_CameraOptionsDlg = null;
            }
        };

        optionsPanel.addActionListener(listener);

        m_CameraOptionsDlg.setSize(640, 480);
        m_CameraOptionsDlg.show();
        // Runs after the modal dialog has been closed and disposed by the listener.
        options.unlockFile(this);
    }

    /**
     * Same one-at-a-time removal as removeFirstImageFromRecord, matching content that starts with
     * "signature:".
     */
    private boolean removeFirstSignatureFromRecord(PatronRecord prec, String picTag)
    {
	FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(picTag);
	selector.setRecord(prec);
	while(selector.hasNext())
	    {
		VarField fld = (VarField)selector.next();
		if(fld.getContent().startsWith("signature:"))
		    {
			FieldUtils.removeField(fld);
			return(true);
		    }
	    }

	return(false);
    }
	
	
    /**
     * Stores a captured signature. The tag comes from has_signature, and an empty value turns the
     * feature off. The same refresh, remove all, insert and update sequence as savePicture is
     * used.
     */
    public void saveSignature(Hashtable ht)
    {
	String picTag = EOFactory.getEOString("has_signature", "");
	if(picTag.compareTo("")==0)
	    return;

	// get the record so we can add a dummy image field
	Hashtable erht=m_Protocol.editRecord();
	if(erht.get("milrec_fldlist")!=null)
	    {
		Vector v = (Vector)erht.get("milrec_fldlist");
		doBriefPatronList(v);
	    }
    
	initializeBriefPatron();
	PatronRecord prec = m_BriefPatron.getRecord();

	String sData = (String)ht.get("value");

	// remove all signature fields, if any
	while(removeFirstSignatureFromRecord(prec, picTag))
	    ;

	if(sData != null)
	    {
		MilDenseTimestamp now = new MilDenseTimestamp(datefield.getTimestampFromServer());
		// Stored as "signature:", the server value, ":" and a server timestamp, so the field
		// records when the signature was taken.
		sData = "signature:" + sData + ":" + now.toString();
		FieldUtils.insertField(prec, FieldSpecFactory.getVar(picTag.charAt(0), sData));
		RecordUtils.updateRecord(prec, WorkRec.BusyState.LEAVEBUSY, this);

		// Fetches the saved signature back and fires it to the listeners before the date label is
		// set.
		doUpdateSignature(prec);

		m_BriefPatron.setSignatureDate(now.toString());
	    }
    }

    /**
     * Fetches the signature and its date and fires them as "signature|date" in event ID 16 through
     * fireEvent. The status is compared without regard to case.
     */
    public void doUpdateSignature(PatronRecord prec)
    {
	Hashtable ht = m_Protocol.getPatronSignature(prec.getRecordID().toString());

	Object status = ht.get("status");

	if(status!=null && ((String)status).equalsIgnoreCase("ok"))
	    {
		String sSignature = (String)ht.get("signature");
		String sSignatureDate = (String)ht.get("signature_date");
		// A null part becomes the text "null" here; the String overload below turns it back into
		// null.
		String sSignatureInfo = sSignature + "|" + sSignatureDate;
		fireEvent(new milcircevent(this, 16, sSignatureInfo));
	    }	
    }

    public void doUpdateSignature(String signatureInfo)
    {
	// Splits at the first "|". For example, "null|x" shows no signature with date "x". Input
	// without a separator is logged and ignored.
	int nIndex = signatureInfo.indexOf("|");
	if(nIndex==-1)
	    {
		iiilog.sysprint("error parsing url in updating picture");
		return;
	    }

	String sSignature = signatureInfo.substring(0, nIndex);	
	String sSignatureDate = signatureInfo.substring(nIndex+1);

	if(sSignature.compareTo("null")==0)
	    sSignature = null;
	if(sSignatureDate.compareTo("null")==0)
	    sSignatureDate = null;

	initializeBriefPatron();
	m_BriefPatron.showSignature(sSignature, sSignatureDate);
    }

    public void initializeBriefPatron()
    {
	if (m_BriefPatron == null) {
	    // The image flag is passed only once, at creation, so later calls to the image setters do
	    // not change a panel that already exists.
	    m_BriefPatron = new briefpatron(m_bExternalPatronImages || m_bInternalPatronImages);
	    m_BriefPatron.addCursorListener(this);
	    m_BriefPatron.addMilCameraListener(this);
	    m_BriefPatron.addRecordListener(this);
	    m_BriefPatron.setAttemptPatronFinesRegionLocking();
	}
    }

    public briefpatron getBriefPatron()
    {
	initializeBriefPatron();
	return m_BriefPatron;
    }

    /**
     * A null record clears the brief patron; doBrowseQuit relies on this. The scan type and status
     * bar are then refreshed to match.
     */
    public void doBriefPatron(WorkRec Record)
    {
	initializeBriefPatron();
	initializeCheckPanel();
	m_BriefPatron.setRecord((PatronRecord)Record);
	setupStatusbar();
	getCheckPanel().setScanType();
	revalidate();
    }

    public void doBriefPatronList( List Record, boolean bViewOnly)
    {
	initializeBriefPatron();
	initializeCheckPanel();
	m_BriefPatron.setRecordFields( Record, bViewOnly );
	getCheckPanel().setScanType();
	revalidate();
    }

    public void doBriefPatronList( List Record)
    {
	doBriefPatronList(Record, false);
    }


    public boolean isPatronViewOnly()
    {
	return( getBriefPatron() == null ? true : getBriefPatron().isViewOnly() );
    }

    private void setupBriefPatron( boolean isViewOnlyMode, milcircevent e )
    {
	// The event data must be the Vector of field entries sent by the server.
	Vector record = (Vector)e.getData();
	doBriefPatronList( record, isViewOnlyMode );
    }


    /**
     * Handles record events from the brief patron panel and the editrec. Events arriving while no
     * action manager can be found for this panel are ignored.
     */
    public void recordAction(recordevent e)
    {
	Object ob = e.getSource();
	try{
	    iiiactionmanager.getManager(this);
	}catch (IllegalArgumentException ex){
	    return;
	}

	if (ob instanceof briefpatron)
	    {
		// Brief patron events only toggle the patron buttons and the message count, then return
		// without touching the edit dialog.
		switch(e.getID()) {
		case recordevent.SELECTED:
		    initializeBriefPatron();
		    initializeCheckPanel();
		    enablePatronButtons(true);
		    setPatronMessage(getBriefPatron().getMessageCount());
		    break;
		case recordevent.QUIT:
		    disableAllPatronButtons();
		    setPatronMessage(0);
		    break;
		case recordevent.CLEAR:
		    enablePatronButtons(false);
		    setPatronMessage(0);
		    break;
		}
		return;
	    }
	else if (ob instanceof editrec){
	    editrec er = (editrec) e.getSource();
	    initializeBriefPatron();
	    switch( e.getID() )
		{
		case recordevent.SUBMIT:
		case recordevent.CREATE:
		case recordevent.REPLACED:
		    // Outside create mode, a submit that did not replace the record defers the brief
		    // patron reload with invokeLater, so it runs after the current event, and then uses
		    // the common close path.
		    if(er.getMode() != 3 && !er.isRecordReplaced())
			{
			    final PatronRecord rec = (PatronRecord)er.getRecord();
			    // we can't call doBriefPatron directly - we need to pause to allow it to execute
			    // before we clear Checkout panel
			    SwingUtilities.invokeLater(new Runnable(){
				    public void run()
				    {
					doBriefPatron( rec ); 
					milcircdatapanel dataPanel = milcircdatapanel.getInstance();
					milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
					if(finesPanel!=null)
					    finesPanel.setPatronRec(rec);	
				    }});
			    break;
			}
		    // Update our Record and Save.
		    // We Clear if the creation fails.
		    er.setRecordReplaced( false );
		    // In create mode, or after a replace, the record is created on the server. A result of
		    // 0 scans the new record by its formal name and closes the local copy.
		    WorkRec rec = er.getRecord();
		    if (RecordUtils.createRecord(rec, this) == 0)
			{
			    System.out.println("Successfully created new record");
			    initializeCheckPanel();
			    getCheckPanel().doScanBarcode( rec.getRecordID().getFormalName() );
							    
			    rec.close();
			    break;
			}
		    else
			{
			    // On a failed creation the method returns before the common close path, so the
			    // edit dialog stays open.
			    iiilog.sysprint("Unable to create patron record");
			    return;
			}
		// USE scans the chosen record and then continues into the QUIT handling below.
		case recordevent.USE:
		    rec = er.getRecord();
		    initializeCheckPanel();
		    getCheckPanel().doScanBarcode( rec.getRecordID().getFormalName() );
		    // Fall through
		case recordevent.QUIT:
		case recordevent.WIZARD_CANCEL:
		    // A replaced record is rescanned. Otherwise an editable patron's fields are refreshed
		    // from the server after the edit is cancelled.
		    if( er.isRecordReplaced())
			{
			    er.setRecordReplaced( false );
			    rec = er.getRecord();
			    initializeCheckPanel();
			    getCheckPanel().doScanBarcode( rec.getRecordID().getFormalName() );
			}
		    else 
			if( !isPatronViewOnly())
			    {   
				// unlock our record after cancelling edit
				// we know that the 'record' for edit has been locked
				// however we need to call editRecord again in order to get the record fields
				Hashtable ht=m_Protocol.editRecord();
				if(ht.get("milrec_fldlist")!=null)
				    {
					Vector v = (Vector)ht.get("milrec_fldlist");
					doBriefPatronList(v);
				    }
				System.out.println("Received clear");
			    }
		    break;
 		case recordevent.DELETE:
		    // We know that we are in the bib browse so
		    // pipe this event to the check panel.
		    doCheckPanelDone();
		    // We must call doDOne for cleanup
		    getCheckPanel().doDone();
		    break;
		// Create Copy switches the editrec to create mode with the copied record and leaves the
		// dialog open.
		case recordevent.CREATE_COPY:
			handleCreateCopy(e.getRecord());
			return ;
		default:
		    return;
		}
	    // Common close path: hide and clear the editrec, close the dialog (which re-enables the
	    // panel), let the mode show its card, and refocus.
	    er.setVisible(false);
	    er.clear();

	    closeEditrecDialog();
	    getCurrentMode().updateProperty(SHOW_CARD, null);
	    doCheckPanelFocus();
	}
    }

    /**
     * Capacity taken from the RECENT_PATRON_COUNT login option; 0 means the list is dropped.
     */
    private int m_nMaxRecentPatrons = 0;
    private Vector m_RecentPatrons;

    /**
     * Menu action for one recent patron. Its name is "RecentPatron_" plus the record number, and
     * its label and mnemonic use a letter taken from its position; position 2 gives "c: " followed
     * by the name.
     */
    class RecentPatronAction
	extends iiiaction
    {
	private final RecordID precid;
	private final String patronName;
	private int sequenceNbr;

	public RecentPatronAction(RecordID precid, String patronName, int sequenceNbr)
	{
	    super("RecentPatron_" + precid.getRecordNumber(), (char)('a'+sequenceNbr) + ": " + patronName);
	    this.precid = precid;
	    this.patronName = patronName;
	    this.sequenceNbr = sequenceNbr;
	    putValue(MNEMONIC_KEY, new Integer('a'+sequenceNbr));
	}

	/**
	 * Called after the oldest entry is removed, so the label letter and mnemonic follow the new
	 * position.
	 */
	public void setSequenceNbr(int sequenceNbr)
	{
	    putValue(NAME, (char)('a'+sequenceNbr) + ": " + patronName);
	    putValue(MNEMONIC_KEY, new Integer('a'+sequenceNbr));
	    this.sequenceNbr = sequenceNbr;
	}

	public int getSequenceNbr()
	{
	    return sequenceNbr;
	}

	public RecordID getRecordID()
	{
	    return precid;
	}

	/**
	 * Works only in check-out desk or use-count modes; in other modes selecting the entry does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    /* We only allow Recent patrons to be selected
	       if we are actually on the patron circ or patron count tabs */
	    if (milcircmainpanel.getCurrentMode() instanceof CircDeskMode
		|| milcircmainpanel.getCurrentMode() instanceof useCountModeImpl) {
		// An open browse is closed first. In patron checkout, an unanswered rental warning cancels
		// the switch.
		if (isBrowseVisible()) {
		    doBrowseQuit();
		}
		if (milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode
		&& checkRentalWarning()) {
		    return;
		}

		initializeCheckPanel();
		// The record ID is scanned with a leading period and a trailing "a".
		getCheckPanel().doScanBarcode("." + precid + "a");
	    }
	}
    }

    /**
     * Reads the capacity from the login options; a value that cannot be parsed counts as 0. The
     * list is changed only when the capacity changes.
     */
    public void initializeRecentPatron()
    {
	int recentPatronCount;
		try {
	    recentPatronCount = Integer.parseInt(getLoginOptions().getValue(OptionKey.RECENT_PATRON_COUNT));
		} catch(NumberFormatException e){
	    System.out.println("Could not parse RECENT_PATRON_COUNT. Set to Zero");
			recentPatronCount=0;
		}

	if (recentPatronCount != m_nMaxRecentPatrons) {
	    // At 0 the list is discarded. A smaller capacity drops the oldest entries from the front;
	    // for example, going from 5 to 3 removes the first two. With no list yet, a new Vector is
	    // made.
	    if (recentPatronCount == 0)
		m_RecentPatrons = null;
	    else if (m_RecentPatrons != null) {
		while (m_RecentPatrons.size() > recentPatronCount) {
		    m_RecentPatrons.remove(0);
		}
	    } else {
		m_RecentPatrons = new Vector(m_nMaxRecentPatrons);
	    }
	    m_nMaxRecentPatrons = recentPatronCount;
	}
    }

    public int getRecentPatronsCount()
    {
	if (m_RecentPatrons != null)
	    return m_RecentPatrons.size();
	return 0;
    }

    public int getMaxRecentCheckinsCount()
	{
		return(m_nMaxRecentCheckins);
	}

    /**
     * Looks up the permission value for the key and passes it to authfunc.getFunction as an ID. A
     * missing key gives -999.
     */
    public static authfunc getAuthorizedFunction(String sFunction)
    {
	return authfunc.getFunction(getAuthorizationID(sFunction));
    }

    /**
     * Loads permissions on first use. For example, "3" returns 3, while a missing key or a value
     * such as "abc" returns -999.
     */
    public static int getAuthorizationID(String sFunction)
    {
	if (m_Permissions == null)
	    doSockInit();

	int nLevel = -999;

	String sValue =(String) m_Permissions.get(sFunction);
	if (sValue != null) {
	   try {
	      nLevel = Integer.parseInt(sValue);
	   } catch (NumberFormatException e) {
	      nLevel = -999;
	   }
	}
	return nLevel;
    }

    /**
     * Replaces the static map for every instance. A non-null map also stops doSockInit from
     * loading the server permissions.
     */
    public void setPermissions(Map permissions)
    {
	m_Permissions = permissions;
    }

    /**
     * Returns true when the caller should stop. Outside the check-out desk, when rentalchg_co is
     * on and the patron is editable, the check is skipped and false is returned.
     */
    public boolean checkRentalWarning() {
		if(!(getCurrentMode() instanceof CircDeskMode) && 
			EOFactory.getEOBoolean("rentalchg_co", false) && !isPatronViewOnly()) {
			return(false);
		}

		// The CHECK_OUT tab is cast to the current-checkout panel. An empty table needs no
		// warning.
		milcirccurcheckout checkoutpanel = (milcirccurcheckout)
											milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);

		if(checkoutpanel.getRowCount() <= 0)
			return(false);

		// When the server reports that rental charges were not handled, OK continues (false) and
		// Cancel stops (true).
		if(m_Protocol.warnCurRentalNotTouched()) {
			boolean bTmp = milmsgbox.doOkCancel(((milcircmainpanel)getMainPanel()).getParentComponent(),
												m_String.getString("Warning"),
												m_String.getString("Rental charge has not been collected."));
			if(bTmp)
				return(false);
			else
				return(true);
		}
		else
			return(false);
    }

    /**
     * Adds the loaded patron to the recent menu, skipping a missing record or a virtual record ID.
     */
    public void doAddRecentPatron()
    {
	initializeBriefPatron();
	PatronRecord prec = getBriefPatron().getRecord();
	if (prec == null)
	    return;

	RecordID pRecID = prec.getRecordID();
	if (pRecID.isVirtual())
	    return;

	String sName = PatronRecord.getName(pRecID);
	addLastPatron(pRecID, sName);
    }

    // Check for, and perform, patron expiration message popup
    public void doCheckExpiration() {   
        loginOptions options = optionscache.getInstance();
        boolean expirationPopupEnabled = options.getBooleanValue(OptionKey.EXPIRY_ALERT_POPUP, false);
        if (expirationPopupEnabled) {
            Component frame = getParentComponent();
            int daysBefore = options.getIntValue(OptionKey.EXPIRY_ALERT_DAYS, 0);
            PatronRecord patronRecord = m_BriefPatron.getRecord();
            // Check if a patron record is loaded
            if (patronRecord != null) {
                String expdate = patronRecord.getExpDate();
                Segment expdateSegment = new Segment(expdate.toCharArray(), 0, expdate.length());
                Calendar expDateAsCalendar = DateValidator.getExpDateAsCalendar(expdateSegment);
                // An expiration date that cannot be parsed gives no popup.
                if (expDateAsCalendar != null) {
                    long daysToExpire = DateValidator.daysPastToday(expDateAsCalendar);
                    if (daysToExpire <= daysBefore) {
                        milmsgbox msgbox = new milmsgbox("Patron Expiration", milmsgbox.WARNING_DIALOG);
                        msgbox.setDefaultButton(null);
                        if (daysToExpire > 0) {
                            msgbox.addMessage(String.format("Patron account expires in %d day(s), on %s", daysToExpire, datefield.format(expDateAsCalendar)));
                        } else {
                            msgbox.addMessage(String.format("Patron account is expired as of %s", datefield.format(expDateAsCalendar)));
                        }
                        msgbox.showDialog(frame);
                    }
                }
            }
        }
    }

    /**
     * Starts a postal register for a newly loaded patron when the check panel's postal register
     * box is ticked. Scanning the same patron again does nothing.
     */
    private void doScanTrackingNumber()
    {
	if(getCheckPanel().isPostalRegisterChecked()){
	    PatronRecord prec = getBriefPatron().getRecord();
	    if(prec == null)
		return;
	    RecordID newPatronID = prec.getRecordID();
	    if((oldPatronRecordID!=null) && (oldPatronRecordID.equals(newPatronID)))
		return;
	    // Prints the label for the previous patron before oldPatronRecordID moves to the new one.
	    addPostalRegister();
	    oldPatronRecordID = newPatronID;
	    // A view-only patron gets an error dialog instead of the tracking number prompt.
	    if(!isPatronViewOnly())
		PostalRegister.scanTrackingNumber(this, newPatronID);    
	    else
		showPostalRegisterError();
	}
    }

    private void showPostalRegisterError()
    {
	milmsgbox msgbox = new milmsgbox("Postal Register", milmsgbox.PLAIN_DIALOG);
	msgbox.addMessage(m_String.format(	"Patron .%0 in use by the system; Postal Register unavailable.",				
						getBriefPatron().getRecord().getRecordName()));
	JButton OKButton = computil.getJButton("&OK");
	msgbox.addOptButton(OKButton);
	msgbox.showDialog(this);
    }

    private void addPostalRegister() {
	// Works only while the postal toolbar is enabled and a previous patron exists. It prints that
	// patron's label, enables Print Postal Register and clears the register.
	if(!PostalRegister.isToolbarEnabled() || oldPatronRecordID==null)
	    return;

	PostalRegister.printMailingLabel(oldPatronRecordID);

	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	actionMgr.setEnabled("PrintPostalRegister", true);
	PostalRegister.clear();
    }

    public void PaintBottomPanel( final tabpanel.Name tabName )
    {
	milcircdatapanel.getInstance().setSelectedTab(tabName);
    }

    /**
     * Rebuilds the status bar from scratch: the view-only notice in the results tray and, when a
     * tracking number exists, a message such as "Postal register tracking number: 7
     * Non-circulating items: 2".
     */
    public void setupStatusbar()
    {
	statusbar statusBar = statusbar.getStatusBar(this);
	statusBar.clearAll();
	if ( isShowPatronViewOnlyMsg() )
	    statusBar.setResultsTray( PATRON_VIEWONLY_MSG );
	if ( getBriefPatron() != null &&
	     getCheckPanel().isPostalRegisterChecked() &&
	     !PostalRegister.getTrackingNumber().isEmpty()) {
	    statusBar.setMessageTray( POSTAL_TRACKING_NO_MSTR +
				      PostalRegister.getTrackingNumber() +
				      "      " +
				      NON_CIRC_ITEMS_MSTR +
				      PostalRegister.getNonCircItems() );
	}
    }

    /**
     * Appends a patron to the recent menu. A patron already listed is ignored; the check runs
     * before any trimming.
     */
    private void addLastPatron(RecordID precid, String patronName)
    {
	if (m_RecentPatrons == null) {
	    return;
	}
	int count = m_RecentPatrons.size();
	for (int i = 0; i < count; i++) {
	    RecentPatronAction action = (RecentPatronAction) m_RecentPatrons.get(i);
	    if (action != null && action.getRecordID().equals(precid)) {
		return;
	    }
	}
	iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	if(actionMgr == null)
	    return;
	
	// The capacity is reread here, after count was taken from the list as it stood.
	initializeRecentPatron();

	// When full, every entry is taken off the menu, the oldest is dropped, and the rest are
	// renumbered and added back. With a capacity of 3 holding a, b and c: a goes, b becomes a, c
	// becomes b, and the new patron becomes c.
	if (count >= m_nMaxRecentPatrons) {
	    int len = m_RecentPatrons.size();
	    RecentPatronAction first = null;
	    for (int i = 0; i < len; i++) {
		RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);
		if (i == 0) {
		    first = action;
		}
		actionMgr.removeNoRestore(action);
	    }
	    m_RecentPatrons.remove(first);
	    // We must remove from the vector and free the menu, before we
	    // renumber the elements
	    for (int i = 0; i < len - 1; i++) {
		RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);
		action.setSequenceNbr(i);
		actionMgr.add(RECENT_PATRONS_MENU, action);
	    }
	}

	// The new entry's letter comes from its position, the current list size.
	RecentPatronAction action = new RecentPatronAction(precid, patronName, m_RecentPatrons.size());
	m_RecentPatrons.add(action);

	actionMgr.add(RECENT_PATRONS_MENU, action);

	actionMgr.enableMenu(RECENT_PATRONS_MENU, (m_RecentPatrons.size() > 0));
    }

    public void clearRecentPatronList()
    {
	if (m_RecentPatrons == null)
	    return;
	// Clears the list and then the submenu, so no stale entries remain.
	m_RecentPatrons.removeAllElements();

	iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	if(actionMgr == null)
	    return;

	actionMgr.clearSubMenu(iiiactionmanager.FILE_MENU, RECENT_PATRONS_MENU);
    }

    public boolean isShowPatronViewOnlyMsg()
    {
	return( getBriefPatron() == null ? false : getBriefPatron().isShowViewOnlyMsg() );
    }



    /**
     * Creates and starts the check-in panel once.
     */
    private void initializeCheckInPanel() {
        if ( m_CheckInPanel == null ) {
            m_CheckInPanel = new milcirccheckinpanel();
            m_CheckInPanel.startPanel();
        }
    }


    public milcirccheckinpanel getCheckInPanel() {
        initializeCheckInPanel();
        return m_CheckInPanel;
    }

    public boolean get_visitingPatronCampusUsesNcip()
    {
	return( m_bVisitingPatronCampusUsesNcip );
    }

    public void set_visitingPatronCampusUsesNcip(boolean b)
    {
	m_bVisitingPatronCampusUsesNcip = b;
    }

    public void setPatronRecordNotify( boolean bIsPatronRecordNotify )
    {
	m_bIsPatronRecordNotify = bIsPatronRecordNotify;
    }


	/**
	 * called upon a click of the Create Copy button 
	 * @param record the filled work record
	 */
	private void handleCreateCopy(WorkRec record) {
		// Moves the reused editrec to create mode with the copied record and without the flag
		// passed as false.
		m_Editrec.setMode(3);
		m_Editrec.setRecord(record, false);
	}

    /**
     * Opens the loaded patron in an edit dialog. When record notification is on, it first
     * refreshes the fields, picture and signature from the server and empties the check-in table.
     */
    protected void doEditRecord()
    {
	if (m_bIsPatronRecordNotify) {
	    Hashtable ht = m_Protocol.editRecord();
	    if (ht == null) {
		iiilog.sysprint(this, "Hashtable is null: doEditRecord");
		return;
	    }
	    // A status of "error" shows a message and no dialog opens. The status key is read without
	    // a null check.
	    if (ht.get("status").equals("error")) {
		iiilog.sysprint(this, "Status error returned: doEditRecord");
		milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
		mb.addMessage(m_String.getString("Unable to edit patron record at this time.  Please close the patron record and try again."));
		mb.showDialog(this);
		return;
	    }
	    if (ht.get("milrec_fldlist") != null) {
		Vector v = (Vector)ht.get("milrec_fldlist");
		doBriefPatronList(v);
	    }
	    String sPicture = (String)ht.get("url");
	    String sPictype = (String)ht.get("pictype");
	    // The picture is touched only when a url is returned; an empty pictype then clears it.
	    if (sPicture != null && !sPicture.equals("")) {
		if (sPictype == null || sPictype.equals("")) {
		    doUpdatePicture(null);
		} else {
		    String sPicinfo = sPictype + "|" + sPicture;
		    doUpdatePicture(sPicinfo);
		}
	    }
	    String sSignature = (String)ht.get("signature");
	    String sSignatureDate = (String)ht.get("signature_date");
	    getBriefPatron().showSignature(sSignature, sSignatureDate);

	    // Empties the check-in table after the refresh, before the edit dialog opens.
	    tabpanel checkin = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
	    if(checkin instanceof milcirctablepanel)
	    {
		((milcirctablepanel)checkin).clearTable();
	    }
	}
	initializeBriefPatron();
	PatronRecord prec = getBriefPatron().getRecord();
	setEnabled( false );

	// Edit mode is 2; the same editrec serves create and view.
	if ( m_Editrec == null ) {
	    m_Editrec = new editrec(2);
	    m_Editrec.addRecordListener(this);
	}
	else {
	    m_Editrec.clear();
	    m_Editrec.setMode(2);
	}

	m_Editrec.setSaveCloseActionName(true);
	m_Editrec.setShowUndoRedo(true);
	m_Editrec.setShowTitle(true);
	m_Editrec.setShowPanelTitle(false);
	m_Editrec.setShowCloseOnToolBar(true);
	m_Editrec.setAllowCopy(true);

	prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
	m_Editrec.setRecord((WorkRec)prec, false);

	// For now we always make a ILSModel.
	ILSModel ilsModel = new ILSModel();
	
	m_Editrec.setILSModel(ilsModel);

	m_Editrec.startPanel();

	initializeEditDialog();

	statusbar s = m_EditDlg.getStatusBar();
	s.setStateTray( "" );
	s.setMessageTray( "" );
	s.setResultsTray(m_Editrec.getModeName());
	m_EditDlg.setStatusBar(s);

	// A toolbar is added only when the dialog has none.
	if (m_EditDlg.getToolbar()==null)
	    m_EditDlg.setToolbar(new iiitoolbar());

	m_EditDlg.setWorkPanel(m_Editrec);

	if (iiiactionmanager.hasManager(m_Editrec))
	    m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));

	m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

	// The web skin gets a wider dialog: 1000 by 550 instead of 750 by 550.
	if (AppContext.isWebSkin())
	    m_EditDlg.setSize(1000,550);
	else
	    m_EditDlg.setSize(750,550);
	
	m_EditDlg.setTitle(m_String.getString("Edit Patron Record"));
	m_EditDlg.setVisible(true);

	// Runs after the dialog is hidden. The save-and-close naming is turned off again before the
	// dialog is closed.
	m_Editrec.setSaveCloseActionName(false);
	closeEditrecDialog();

	// We close the view Window but we don't want to close the record.
	// We set the record to null so we don't eventually try to close it.
	m_Editrec.setRecord((WorkRec)null);
    }


    /**
     * Same flow as doEditRecord in view mode (1). The server refresh is skipped for a view-only
     * patron, and copying is off.
     */
    protected void doViewRecord()
    {
	if( m_bIsPatronRecordNotify && !isPatronViewOnly())
	    {
		Hashtable ht=m_Protocol.editRecord();
		if(ht == null ) {
		    iiilog.sysprint(this, "Hashtable is null: doViewRecord");
		    return;
		}

		if(ht.get("milrec_fldlist")!=null)
		    {
			Vector v = (Vector)ht.get("milrec_fldlist");
			doBriefPatronList(v);
		    }

		String sPicture = (String)ht.get("url");
		String sPictype = (String)ht.get("pictype");
		if(sPicture != null && !sPicture.equals(""))
		    {
			if(sPictype == null || sPictype.equals(""))
			    {
				doUpdatePicture(null);
			    }
			else
			    {
				String sPicinfo = sPictype + "|" + sPicture;
				doUpdatePicture(sPicinfo);
			    }
		    }
	    }

	initializeBriefPatron();
	PatronRecord prec = getBriefPatron().getRecord();
	setEnabled( false );

	if ( m_Editrec == null ) {
	    m_Editrec = new editrec(1);
	    m_Editrec.addRecordListener(this);
	}
	else {
	    m_Editrec.clear();
	    m_Editrec.setMode(1);
	}

	m_Editrec.setShowTitle(true);
	m_Editrec.setShowPanelTitle(false);
	m_Editrec.setShowCloseOnToolBar(true);
	m_Editrec.setAllowCopy(false);

	prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
	m_Editrec.setRecord((WorkRec)prec, false);
	
	m_Editrec.startPanel();

	initializeEditDialog();

	statusbar s = m_EditDlg.getStatusBar();
	s.setStateTray( "" );
	s.setMessageTray( "" );
	s.setResultsTray(m_Editrec.getModeName());
	m_EditDlg.setStatusBar(s);

	m_EditDlg.setWorkPanel(m_Editrec);

	if (iiiactionmanager.hasManager(m_Editrec))
	    m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));

	m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

	if (AppContext.isWebSkin())
	    m_EditDlg.setSize(1000,550);
	else
	    m_EditDlg.setSize(750,550);

	m_EditDlg.setTitle(m_String.getString("View Patron Record"));
	m_EditDlg.setVisible(true);

	closeEditrecDialog();

	// We close the view Window but we don't want to close the record.
	// We set the record to null so we don't eventually try to close it.
	m_Editrec.setRecord((WorkRec)null);
    }

    /**
     * Creates a new patron from the menu. It ends any current checkout on the server, clears the
     * mode, disables browse navigation and the panel, then opens the reused editrec in create mode
     * (3).
     */
    public void keyPatron()
    {
	if (getBriefPatron() != null && getBriefPatron().getRecord() != null) {
	    m_Protocol.checkoutDonePost();
	}
	
	getCurrentMode().clear();
	disableBrowseNavigationMenuItems();
	setEnabled( false );

	if ( m_Editrec == null ) {
	    m_Editrec = new editrec(3);
	    m_Editrec.addRecordListener(this);
	}
	else {
	    m_Editrec.clear();
	    m_Editrec.setMode(3);
	}

	m_Editrec.setSaveCloseActionName(true);
	// we should not have this button in a dialog
	m_Editrec.setShowCloseOnToolBar(false);
	m_Editrec.setShowUndoRedo(true);
	m_Editrec.setIsOnFly(false);

	m_Editrec.startPanel();

	AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.createInstance(m_Editrec);
	// Set the lookup key needed, if any
	if (recordPopulator != null && recordPopulator.isRecordPopulationRequired(RecordType.PATRON)) {
	    recordPopulator.obtainLookupKey();
	}
	// Reset the lookupkey, if any
	else {
	    AutomaticRecordPopulator.reset();
	}
	
	ILSModel ilsModel = new ILSModel();
	
	NewRecordModel newRecordModel = new NewRecordModel(RecordType.PATRON, ilsModel);
	// Cancelling in the populator re-enables the panel here, because no dialog will close to do
	// it.
	if ( recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation() ) {
		m_Editrec.clear();
		setEnabled(true);
		requestFocus();
		return;
	}

	m_Editrec.createNewRecord(newRecordModel);

	initializeEditDialog();

	statusbar s = m_EditDlg.getStatusBar();
	s.setStateTray( "" );
	s.setMessageTray( m_String.getString("New PATRON Record") );
	s.setResultsTray( m_String.getString("Record Creation Mode") );
	m_EditDlg.setStatusBar(s);

	m_EditDlg.setWorkPanel(m_Editrec);

	if (iiiactionmanager.hasManager(m_Editrec))
	    m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));

	m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

	m_EditDlg.setTitle(m_String.getString("Insert Patron Record"));

    	// The dialog is placed relative to this panel at 750 by 550 rather than sized directly.
    	WindowUtils.placePopup(m_EditDlg, this, new Dimension(750, 550));

	m_EditDlg.requestFocus();
	
	m_EditDlg.setVisible(true);
	closeEditrecDialog();
    }

    /**
     * Returns true only for button 0 (Yes). The dialog result is cast to Integer.
     */
    public boolean getPatronDeleteConfirmation()
    {
	boolean bDeleteRecord = false;
	milmsgbox mb = new milmsgbox("Delete?",milmsgbox.YESORNO_DIALOG);
	mb.addMessage(m_String.getString("Are you sure you want to delete PATRON record?"));
	int nDelete = ((Integer)mb.showDialog(this)).intValue();
	if( nDelete == 0 )
	    bDeleteRecord = true;
	return(bDeleteRecord);
    }

    // Recent Checkins
    private int m_nMaxRecentCheckins = 0;
    private Vector m_RecentCheckins;
    /**
     * Menu action for a recent check-in patron. The name adds the creation time in milliseconds to
     * the record number, so the same patron can be listed more than once under distinct names.
     */
    class RecentCheckinsAction
	extends iiiaction
    {
	private final RecordID precid;
	private final String patronName;
	private int sequenceNbr;

	public RecentCheckinsAction(RecordID precid, String patronName, int sequenceNbr, long creationDate)
	{
	    super("RecentCheckins_" + precid.getRecordNumber()+ "_" + creationDate, (char)('a'+sequenceNbr) + ": " + patronName);
	    this.precid = precid;
	    this.patronName = patronName;
	    this.sequenceNbr = sequenceNbr;
	    putValue(MNEMONIC_KEY, new Integer('a'+sequenceNbr));
	}

	public void setSequenceNbr(int sequenceNbr)
	{
	    putValue(NAME, (char)('a'+sequenceNbr) + ": " + patronName);
	    putValue(MNEMONIC_KEY, new Integer('a'+sequenceNbr));
	    this.sequenceNbr = sequenceNbr;
	}

	public int getSequenceNbr()
	{
	    return sequenceNbr;
	}

	public RecordID getRecordID()
	{
	    return precid;
	}

	/**
	 * An open browse is closed first. The rental warning applies only at the check-out desk; then
	 * the patron is scanned with the same ".id" + "a" form as recent patrons.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    if (isBrowseVisible())
		doBrowseQuit();

	    if (milcircmainpanel.getCurrentMode() instanceof CircDeskMode &&
		checkRentalWarning())
		return;

	    initializeCheckPanel();
	    getCheckPanel().doScanBarcode("." + precid + "a");
	}
    }

    /**
     * Unlike the recent-patron version, a capacity of 0 keeps an empty list. Trimming also removes
     * the dropped entries from the menu; for example, going from 4 to 2 removes the two oldest.
     */
    public void initializeRecentCheckins()
    {
	int recentCheckinsCount;
		try {
	    recentCheckinsCount = Integer.parseInt(getLoginOptions().getValue(OptionKey.RECENT_CHECKINS_COUNT));
		} catch(NumberFormatException e){
	    System.out.println("Could not parse RECENT_CHECKINS_COUNT. Set to Zero");
			recentCheckinsCount=0;
		}

	// The list is created on the first capacity change and trimmed from the front only when an
	// action manager exists.
	if (recentCheckinsCount != m_nMaxRecentCheckins) {
	    if (m_RecentCheckins == null)
		m_RecentCheckins = new Vector(recentCheckinsCount);
	    if (m_RecentCheckins != null) {
		iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
		if (actionMgr != null) {
		    while (m_RecentCheckins.size() > recentCheckinsCount) {
			RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(0);
			actionMgr.removeNoRestore(action);
			m_RecentCheckins.remove(0);
		    }
		}
	    }
	    m_nMaxRecentCheckins = recentCheckinsCount;
	}
    }

    public int getRecentCheckinsCount()
    {
	if (m_RecentCheckins != null)
	    return m_RecentCheckins.size();
	return 0;
    }

    /**
     * Appends a check-in patron to the menu without a duplicate check. A full list is rotated and
     * renumbered as in addLastPatron.
     */
    private void addLastCheckin(RecordID precid, String patronName)
    {

	iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	if(actionMgr == null)
	    return;
	initializeRecentCheckins();
	if (m_RecentCheckins == null)
	    return;

	int count = m_RecentCheckins.size();
	if (count >= m_nMaxRecentCheckins) {
	    int len = m_RecentCheckins.size();
	    RecentCheckinsAction first = null;
	    for (int i = 0; i < len; i++) {
		RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);
		if (i == 0) {
		    first = action;
		}
		actionMgr.removeNoRestore(action);
	    }
	    m_RecentCheckins.remove(first);
	    // We must remove from the vector and free the menu, before we
	    // renumber the elements
	    for (int i = 0; i < len - 1; i++) {
		RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);
		action.setSequenceNbr(i);
		actionMgr.add("Recent Chec&k-Ins", action);
	    }
	}

	// The creation time given to the action makes each entry's name unique.
	RecentCheckinsAction action = new RecentCheckinsAction(precid, patronName,
							       m_RecentCheckins.size(), new Date().getTime());
	m_RecentCheckins.add(action);

	actionMgr.add("Recent Chec&k-Ins", action);
    }

    public void clearRecentCheckinsList()
    {
	if (m_RecentCheckins == null)
	    return;
	// Clears the list and then the submenu, and disables the submenu as well.
	m_RecentCheckins.removeAllElements();
	iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	if(actionMgr == null)
	    return;
	actionMgr.clearSubMenu(iiiactionmanager.FILE_MENU, "Recent Chec&k-Ins");
	actionMgr.enableMenu("Recent Chec&k-Ins", false);
    }

    /**
     * Records the loaded patron in the recent check-in menu, skipping a missing record or a
     * virtual record ID.
     */
    public void doAddRecentCheckinPatronPresent()
    {
	initializeBriefPatron();
	PatronRecord prec = getBriefPatron().getRecord();
	if (prec == null)
	    return;

	RecordID pRecID = prec.getRecordID();
	if (pRecID.isVirtual())
	    return;

	String sName = PatronRecord.getName(pRecID);
	addLastCheckin(pRecID, sName);
    }

    /**
     * Uses the check-in panel's last patron. An empty value, "p" or a virtual record ID is
     * skipped, and so is an entry with an empty name.
     */
    public void doAddRecentCheckin()
    {
	String sPrecID = getCheckInPanel().getLastPatronRecID();
	if (sPrecID != null && sPrecID.compareTo("") != 0 && sPrecID.compareTo("p") != 0) {
	    RecordID pRecID = RecordID.getRecordID(sPrecID);
	    if (pRecID.isVirtual())
		return;
	    String sName = getCheckInPanel().getLastPatronName();
	    if (sName != null && sName.compareTo("") != 0)
		addLastCheckin(pRecID, sName);
	}
    }

    public void createAdminActions(iiiactionmanager actionMgr)
    {
	// The Camera Options action exists only with internal patron images; its authorization matches
	// the CAMERAOPTIONS event case.
	if (m_bInternalPatronImages)
	    {
		actionMgr.add("&Admin",
			      new authorizedaction(ACTN_CAMERA_OPTIONS, "Ca&mera Options") {

				    protected Set getAuthorizedFunctions() {
					int		nSetOptionsPasswdLvl = milcircmainpanel.getAuthorizedFunction("set_options_passwd_lvl").getLevel();
					authfunc	function;

					if (nSetOptionsPasswdLvl >=0)
					    function = authfunc.getFunction(35, nSetOptionsPasswdLvl);
					else
					    function = authfunc.getFunction(35);

					function.setName("modify camera options");

					HashSet	set = new HashSet(1);
					set.add(function);
					return set;
				    }

				    public void doAction(ActionEvent e) {
					doCameraOptions();
				    }
				});
	    }

        createBlocksDBActions(actionMgr);
	createRFIDCircActions(actionMgr);
	createPCIEcomActions(actionMgr);
        createSMSAdminActions(actionMgr);
        addCircParamActions(actionMgr);
    }


    /**
     * Mirrors addILLAdminActions: the send action is removed under the same availability test that
     * added it.
     */
    public void removeILLAdminActions(iiiactionmanager actionMgr)
    {
	actionMgr.remove(ACTN_ILL_UNLOCK_OLD);
	if(milillacqitems.getInstance().isAvailable(1))
	    actionMgr.remove(ACTN_ILL_SEND_ARTEMAIL_FILE);
    }

    public void addILLAdminActions(iiiactionmanager actionMgr)
    {
        actionMgr.add("&Admin", new authorizedaction(ACTN_ILL_UNLOCK_OLD, "F&ree ILL Requests") {

		protected Set getAuthorizedFunctions()
		{
		    authfunc function = authfunc.getFunction(65, "free ILL requests");

		    HashSet	set = new HashSet(1);
		    set.add(function);
		    return set;
		}

		public void doAction(ActionEvent e) {
		    doIllUnlockOld();
		}
	    });

	if(milillacqitems.getInstance().isAvailable(1))
	    {
		actionMgr.add("&Admin",
			      new authorizedaction(ACTN_ILL_SEND_ARTEMAIL_FILE, "Send ARTEmail Re&quests") {
				    
				    protected Set getAuthorizedFunctions()
				    {
					authfunc function = authfunc.getFunction(65, "send ARTEmail request file");

					HashSet	set = new HashSet(1);
					set.add(function);
					return set;
				    }

				    // Marked as sent only when ARTEmailFileSend returns a positive value, which it
				    // does only after the server answers "ok".
				    public void doAction(ActionEvent e) {
					// send the file and mark it as sent if the send was successful
					if(ARTEmailFileSend() > 0)
					    ARTEmailLogin.getInstance().fileSentBeforeExit(true);
				    }
				});
	    }
    }

    /**
     * Creates the back-to-browse action once and binds it to the check panel's button. The check
     * panel must already exist.
     */
    protected void createGoActions(iiiactionmanager actionMgr)
    {
	if ( getBackToBrowseAction() == null )
	    m_BackToBrowseActn = new BackToBrowseAction();
	if ( m_BackToBrowseActn != null )
	    {
		m_CheckPanel.getBackToBrowseBtn().addActionListener( m_BackToBrowseActn);
		m_CheckPanel.getBackToBrowseBtn().setAction( m_BackToBrowseActn );
		m_CheckPanel.getBackToBrowseBtn().setToolTipText(getToolTipText(m_BackToBrowseActn));
		// Keeps the button's text, enabled state, icon and tooltip in step with later changes to
		// the action.
		PropertyChangeListener actionPropertyChangeListener = new ActionChangedListener(m_CheckPanel.getBackToBrowseBtn());
		m_BackToBrowseActn.addPropertyChangeListener(actionPropertyChangeListener);
	    }
    }


    public void doIllUnlockOld()
    {
	milillprotocol p = milillprotocol.getInstance();
	Map t = p.unlockOldLocks();
	milillmesghandler mh = milillmesghandler.getInstance();
	mh.processMessage(t, this);
    }

    /**
     * Returns 1 when the file was sent, 0 when there was nothing to send, and -1 when the server
     * did not answer "ok". A message dialog is shown in every case.
     */
    public int ARTEmailFileSend() {
	ARTEmailVouchers av = ARTEmailVouchers.getInstance();
	milmsgbox msg = new milmsgbox("ARTEmail File Send", milmsgbox.WARNING_DIALOG);
	int ret_val = 1;
	    
	// make sure there is something to send before sending it
	String sRange = av.getVoucherRange();
	
	// Sends only when the login is set and there is either a voucher range or an earlier
	// non-acquire send.
	if(ARTEmailLogin.getInstance().isSet() && (sRange.length() != 0 || av.hasSentNonAcquire()))
	    {
		// send the request
		Map t = milillprotocol.getInstance().sendARTEmailFile();
		
		if((t==null) || (!t.containsKey("status")) || (!t.get("status").toString().equals("ok")))
		    {
			msg.addMessage(m_String.getString("Unable to send ARTEmail.  Please contact Innovative."));
			ret_val = -1;
		    }
		else
		    {
			// success, reset the vouchers and refresh the display
			msg.addMessage(m_String.format("ARTEmail requests %0 have been sent.",
						       ((sRange.length() != 0)? sRange : "")));
			av.reset();
			// The table is reloaded later, and only if the ARTEmail mode is still the current
			// mode.
			SwingUtilities.invokeLater(new Runnable()
				{
				    public void run()
				    {
					if(milcircmainpanel.getCurrentMode() instanceof milillartemailmode)
					    ((milillartemailmode)milcircmainpanel.getCurrentMode()).loadTable();
				    }
				});		
		    }
	    }
	else
	    {
		msg.addMessage(m_String.getString("There are no ARTEmail requests to send."));
		ret_val = 0;
	    }

	msg.showDialog(getTopLevelFrame());
	return(ret_val);
    }


    /**
     * Adds block-import admin actions. None are added in DCB mode.
     */
    private void createBlocksDBActions(iiiactionmanager actionMgr)
    {
	String sHasEscargotBlocks = EOFactory.getEOString("escargot_blocks", "");
	boolean bHasItemTypeBlocks = EOFactory.getEOBoolean("itype_blocks", false);

	// The itype_blocks flag adds the item-type import, which uses import kind 2.
	if( bHasItemTypeBlocks && !m_bDCBMode) {
	    actionMgr.add("&Admin",
			  new authorizedaction(ACTN_ITEMTYPE_BLOCK_IMPORT, "Import Item Type Bloc&ks") {
				protected Set getAuthorizedFunctions() {
				    authfunc function = authfunc.getFunction(379,
									       "import item type blocks");

				    HashSet	set = new HashSet(1);
				    set.add(function);
				    return set;
				}
				public void doAction(ActionEvent e) {
				    System.out.println("Importing item type blocks");
				    ImportBlocks imp = new
					ImportBlocks(milcircmainpanel.this.getTopLevelFrame(),
								   2);
				    imp.uploadFile();
				}
			    });
	}
	
	/* Escargot imports are supported if the codes are present */
	if(!sHasEscargotBlocks.equals("") && !m_bDCBMode) {
	    actionMgr.createSubMenu("&Admin", "Import Location &Blocks");
	    
	    // The escargot_blocks value picks the entries. "itemportloca" omits item locations (kind
	    // 0). "itemloc" omits library locations (kind 1) and the served map. Any other non-empty
	    // value adds all three.
	    if ( sHasEscargotBlocks.equals("itemportloca") == false ) {
		actionMgr.add("Import Location &Blocks",
			      new authorizedaction(ACTN_ITEMLOC_BLOCK_IMPORT, "&Item Locations") {
				    protected Set getAuthorizedFunctions() {
					authfunc function = authfunc.getFunction(379, "import item location blocks");
					
					HashSet	set = new HashSet(1);
					set.add(function);
					return set;
				    }
				    public void doAction(ActionEvent e) {
					System.out.println("Importing location blocks");
					ImportBlocks imp = new
					    ImportBlocks(milcircmainpanel.this.getTopLevelFrame(),
								   0);
					imp.uploadFile();
				    }
				});
	    }
	    if ( sHasEscargotBlocks.equals("itemloc") == false ) {
		actionMgr.add("Import Location &Blocks",
			      new authorizedaction(ACTN_ITEMPORTLOCA_BLOCK_IMPORT, "&Library Locations") {
				    protected Set getAuthorizedFunctions() {
					authfunc function = authfunc.getFunction(379, "import library location blocks");
					
					HashSet	set = new HashSet(1);
					set.add(function);
					return set;
				    }
				    public void doAction(ActionEvent e) {
					System.out.println("Importing library location blocks");
					ImportBlocks imp = new ImportBlocks(milcircmainpanel.this.getTopLevelFrame(),
									      1);
					imp.uploadFile();
				    }
				});
		actionMgr.add("Import Location &Blocks",
			      new authorizedaction(ACTN_PORTLOCA_BLOCK_MAP, "&Print Locations Served Map") {
				    protected Set getAuthorizedFunctions() {
					authfunc function = authfunc.getFunction(379, "print locations served map");
					
					HashSet	set = new HashSet(1);
					set.add(function);
					return set;
				    }
				    public void doAction(ActionEvent e) {
					System.out.println("Printing locations served map");
					// Prints a title, the server date and time, a two-column header, and one row
					// for each location entry with its number and description.
					milprintable mp = new milprintable()
					    {
						public void addPrintData(List l)
						{
						    milstring m = milstring.getInstance();
						    l.add(m.getString("Locations Served Map"));
						    // time, date entries
						    l.add(datefield.calendarToFmtString(datefield.getDateFromServer(), true, true));
						    Vector portlocas = PortlocaList.getInstance().getPortlocas();
						    Vector columnHeaders = new Vector(2);
						    columnHeaders.add(m.getString("Values"));
						    columnHeaders.add(m.getString("Group Name"));
						    l.add(columnHeaders);
						    for (int i = 0; i < portlocas.size(); i ++){
							PortlocaList.Entry pEntry = (PortlocaList.Entry)portlocas.get(i);
							Vector v = new Vector(2);
							v.add(""+pEntry.getNum());
							v.add(pEntry.getDescription());
							l.add(v);
						    }
						}
					    };
					milprinter.getStandardPrinter().print(mp);
				    }
				});
	    }
	}
    }

    /* -- create RFID Circ Server menu entry when installed */
    private void createRFIDCircActions(iiiactionmanager actionMgr)
    {
	// Added only when has_rfidcirc was set during init.
	if (m_bHasRFIDCirc) {
	    actionMgr.add("&Admin",
				  new authorizedaction(ACTN_RFIDCIRC_OPTIONS, "&RFID Pad Server Options") {
					protected Set getAuthorizedFunctions()
					{
					    authfunc function = authfunc.getFunction(
										       350, "configure RFID workstation");
								
					    HashSet	set = new HashSet(1);
					    set.add(function);
					    return set;
					}

					public void doAction(ActionEvent e)
					{
					    doRFIDCircOptions();
					}
				  });
	    }
	}

   /* start the modal dialog */
    private void doRFIDCircOptions()
    {
	// The modal dialog blocks on show and is disposed when it returns.
	JDialog dialog = RFIDPadServerOptionsPanel.createDialog(m_Frame);
	dialog.show();
	dialog.dispose();
    }

/* -- create PCIEcom actions */
    private void createPCIEcomActions(iiiactionmanager actionMgr)
    {
	// Added only when myselfcheck_pciecom was set during init.
	if(!m_bUsingPCIEcom)
	    return;

	actionMgr.add("&Admin",
		      new authorizedaction(ACTN_PCIECOM_OPTIONS, "&Express Lane Options") {

			    protected Set getAuthorizedFunctions()
				{
				    authfunc function = authfunc.getFunction(
									       349, "configure payment terminal");
				    
				    HashSet	set = new HashSet(1);
				    set.add(function);
				    return set;
				}
			    
			    public void doAction(ActionEvent e)
			    {
				doPCIEcomOptions();
			    }
			});
    }

    /* start the modal dialog */
    private void doPCIEcomOptions()
    {
        JDialog dialog = PCIEcomOptionsPanel.createDialog(m_Frame);
	dialog.show();
        dialog.dispose();
    }

    private void createSMSAdminActions(iiiactionmanager actionMgr) {
        int nHasSMS2 = EOFactory.getEOInt("has_sms2",0);
        // The opt-out action is added only when has_sms2 is 1 or 2 and the system is not in DCB
        // mode.
        if (nHasSMS2 == 1 || nHasSMS2 == 2) {
	    if (!m_bDCBMode) {
		actionMgr.add(
		    "&Admin", new authorizedaction("SMSOptOutPhoneNumber", "&Opt Out SMS Subscriptions") {
			    public void doAction(ActionEvent e) {
				OptOutDialog ood = new OptOutDialog();
				ood.showDialog(milcircmainpanel.this.getTopLevelFrame());
			    }
			    
			    protected Set getAuthorizedFunctions() {
				authfunc fn = authfunc.getFunction(337);
				HashSet returnValue = new HashSet(1);
				returnValue.add(fn);
				return returnValue;
			    }
			});
	    }
        }
    }

    /**
     * Disables every patron action, including NewPatron, which enablePatronButtons(false) keeps.
     * Optional actions are touched only when their feature is active, matching how
     * restorePatronActions registers them.
     */
    protected void disableAllPatronButtons()
    {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	if (actionMgr == null)
	    return;

	actionMgr.setEnabled("ViewPatron",	false);
	actionMgr.setEnabled("EditPatron",	false);
	actionMgr.setEnabled("NewPatron",	false);
	actionMgr.setEnabled("PrintTable",	false);
	actionMgr.setEnabled("BackToPatronBrowse", false);
	actionMgr.setEnabled("ViewPatronMessages",false);
	if (ASRS.getInstance().isActive())
	    actionMgr.setEnabled("ViewASRSPatronLog", false);
	if (isTeleformsLoggingActive()) 
	    actionMgr.setEnabled("ViewTeleformLog", false);
	if (hasSignature())
	    actionMgr.setEnabled("CaptureSignature", false);

	// The mode is told too, so it can disable its own patron buttons.
	if (getCurrentMode() != null)
	    getCurrentMode().updateProperty(DISABLE_ALL_PATRON_BUTTONS, null);
    }


    protected void enablePatronButtons(boolean bPatronLoaded)
    {
	enablePatronButtons(bPatronLoaded, false);
    }

    /**
     * Counts a patron as loaded only when the brief patron also holds a record. View and Edit also
     * need their permission flags and a hidden browse, and Edit also needs an editable patron.
     */
    protected void enablePatronButtons(boolean bPatronLoaded, boolean isEnteringSubMode)
    {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	if ( bPatronLoaded && getBriefPatron().getRecord() != null)
	    {
		actionMgr.setEnabled("CloseRecord",		true);
		actionMgr.setEnabled("ViewPatron",		m_bViewRecordAllowed && !isBrowseVisible());
		actionMgr.setEnabled("EditPatron",		m_bEditRecordAllowed && !isBrowseVisible() && !isPatronViewOnly() );
		actionMgr.setEnabled("NewPatron",		m_bCreateRecordAllowed);
		if (hasSignature())
		    actionMgr.setEnabled("CaptureSignature",    true);

		if ( m_BackToBrowseActn != null ) {
		    // On a normal enable the computed back-to-browse state is pushed and remembered if
		    // nothing was remembered before. When entering a sub-mode, patron check-in forces it
		    // off; otherwise a remembered true is restored.
		    if (!isEnteringSubMode) {
			m_BackToBrowseActn.setEnabled( m_BackToBrowseActn.isEnabled() );
			if (!m_PrevBackToBrowseEnabled)
			    m_PrevBackToBrowseEnabled = m_BackToBrowseActn.isEnabled();
		    } else {  // return to browse is always disabled in patron checkin
			if (getCurrentMode() instanceof PatronCheckinMode) {
			    m_BackToBrowseActn.setEnabled(false);
			} else if (m_PrevBackToBrowseEnabled)
			    m_BackToBrowseActn.setEnabled( m_PrevBackToBrowseEnabled );
			else
			    m_BackToBrowseActn.setEnabled( m_BackToBrowseActn.isEnabled() );
		    }
		}
	  
		actionMgr.setEnabled("ViewPatronMessages",	m_bPatronHasMessages && !isBrowseVisible());
		if (ASRS.getInstance().isActive())
		    actionMgr.setEnabled("ViewASRSPatronLog", true);
	  
		if (isTeleformsLoggingActive()) 
		    actionMgr.setEnabled("ViewTeleformLog", true);
		getCurrentMode().updateProperty(ENABLE_ALL_PATRON_BUTTONS, null);
	    }
	else
	    {
		actionMgr.setEnabled("CloseRecord",		false);
		actionMgr.setEnabled("EditPatron",		false);
		actionMgr.setEnabled("ViewPatron",		false);
		actionMgr.setEnabled("PrintTable",		false);
		actionMgr.setEnabled("NewPatron",		m_bCreateRecordAllowed);
		actionMgr.setEnabled("BackToPatronBrowse",	false);
		actionMgr.setEnabled("ViewPatronMessages", 	false);
		if (ASRS.getInstance().isActive())
		    actionMgr.setEnabled("ViewASRSPatronLog", false);
	  
		if (isTeleformsLoggingActive()) 
		    actionMgr.setEnabled("ViewTeleformLog", false);
	  
		if (getCurrentMode() != null)
		    getCurrentMode().updateProperty(DISABLE_ALL_PATRON_BUTTONS, null);
	    }
    }

    protected void setPatronMessage(int cnt)
    {
	// A count of 3 gives the label "Messages(3)" and enables the action; 0 gives "Message" and
	// disables it. The action exists only when patron_msg_disp is set.
	m_bPatronHasMessages = (cnt > 0);
	String label;
	if (m_bPatronHasMessages)
	    label = m_String.getString("Messages") + "(" + cnt + ")";
	else
	    label = m_String.getString("Message");

	Action action = iiiactionmanager.getManager(this).getAction("ViewPatronMessages");
	if (action != null)
	{
	    action.putValue(Action.NAME, label);
	    action.setEnabled( m_bPatronHasMessages );
	    getToolbar().resetButtons();
	}
    }

    protected boolean isTeleformsLoggingActive() {
        boolean notices_by_phone = EOFactory.getEOBoolean("notices_by_phone", false);
        int tns_version = EOFactory.getEOInt("tns_version", 1);
        int tns_log_days = EOFactory.getEOInt("tns_log_days", 0);

        // True only when notices_by_phone is on, tns_version is 2 and tns_log_days is positive;
        // for example, version 1 or 0 log days gives false.
        return notices_by_phone && tns_version == 2 && tns_log_days > 0;
    }


    public void setCreateRecordAllowed( boolean b )
    {
	m_bCreateRecordAllowed = b;
    }

    public void setViewRecordAllowed( boolean b )
    {
	m_bViewRecordAllowed = b;
    }

    public void setEditRecordAllowed( boolean b )
    {
	m_bEditRecordAllowed = b;
    }

    private void doUpdateFineTable()
    {
	milcircdatapanel dataPanel = milcircdatapanel.getInstance();
	milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
	if( finesPanel != null )
	    finesPanel.loadTable();
    }

    /**
     * Builds a new dialog on each call. The editrec listens to its window events, and one shared
     * closed-listener re-enables the panel and refocuses.
     */
    public void initializeEditDialog()
    {
	m_EditDlg = new iiidialog(m_Frame);
	m_EditDlg.addWindowListener(m_Editrec);
	if ( m_EditDlgWindowListener == null )
	    m_EditDlgWindowListener = new WindowAdapter() {
		    public void windowClosed(WindowEvent e)
		    {
			setEnabled(true);
			doCheckPanelFocus();
		    }
		};
	m_EditDlg.addWindowListener(m_EditDlgWindowListener);

	// The window close button does nothing by default, so closing is left to the editrec and the
	// listeners.
	m_EditDlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    private void closeEditrecDialog()
    {
	// The panel is re-enabled first, even when no dialog exists.
	setEnabled(true);

	if ( m_EditDlg != null )
	    {
		m_EditDlg.setVisible(false);
		m_EditDlg.dispose();
		// The shared listener and the reused editrec are detached before the dialog reference is
		// dropped, so they stay attached to at most one dialog.
		if ( m_EditDlgWindowListener != null )
		    m_EditDlg.removeWindowListener(m_EditDlgWindowListener);
		if ( m_Editrec != null )
		    m_EditDlg.removeWindowListener(m_Editrec);
		m_EditDlg = null;
	    }
    }

    /**
     * Refreshes the page and the current mode after a patron is closed. At the check-out desk it
     * also turns off browse navigation and back-to-browse.
     */
    public void doCheckPanelDone()
    {
	AppContext.updatePage();
	getCurrentMode().refresh();
	if (getCurrentMode() instanceof CircDeskMode) {
	    disableBrowseNavigationMenuItems();
	    disableBackToBrowseAction();
	}
    }

    private void disableBackToBrowseAction()
    {
	// Fires event ID 234 with false from the check panel through fireEvent; this panel receives it
	// too.
	fireEvent(new milcircevent(getCheckPanel(), 234,
				   new Boolean(false)));
    }

    protected void disableBrowseNavigationMenuItems()
    {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	if (actionMgr != null) {
	    actionMgr.setEnabled("NextRecord", false);
	    actionMgr.setEnabled("PreviousRecord", false);
	}
    }

    public void doCheckPanelFocus()
    {
	AppContext.updatePage();
	getCurrentMode().requestFocus();
    }

    public void doCheckPanelFocusWithoutRefresh()
    {
	getCurrentMode().requestFocus();
    }



    public List getIndexLabelFilter()
    {
	return( m_IndexLabelFilter );
    }

    /**
     * The filter is passed to the browse when the bib panel exists; otherwise it is only stored,
     * and doBibPanelStart passes it to the mediator.
     */
    public void setIndexLabelFilter(List tags)
    {
	m_IndexLabelFilter = tags;
	if (m_MilSerBibPanel != null)
	    m_MilSerBibPanel.getBrowse().setIndexLabelFilter(tags);
    }

    public void setStartUp( boolean value )
    {
	m_bStartUp = value;
    }

    public boolean getStartUp()
    {
	return( m_bStartUp );
    }


    /**
     * Synchronized with the card methods, so the layout and the panel are created together once.
     */
    private synchronized void initializeCardPanel() {
        if ( m_CardLayout == null ) {
            m_CardLayout = new iiicardlayout();
            m_CardPanel = new iiipanel( m_CardLayout );
        }
    }


    /**
     * Adds a card to the panel.
     */
    public synchronized void addCard( iiipanel aPanel, Object name ) {
        initializeCardPanel();
        // The panel is started before it is added, and the name given becomes the card layout
        // constraint.
        aPanel.startPanel();
        m_CardPanel.add( aPanel, name );
    }


    public synchronized void showCard( String name ) {
        initializeCardPanel();
        m_CardLayout.show( m_CardPanel, name );
    }

    /**
     * Returns true if the card with the given name exists.
     */
    public synchronized boolean containsCard( String name ) {
        if (m_CardLayout == null || name == null) {
            return false;
        } else {
            // Matches on each child panel's getName, so a card is found only when the name given
            // to addCard equals that panel's name, as in beforeVisible.
            Component[] components = m_CardPanel.getComponents();
            for (int i=0; i<components.length; i++) {
                if ( components[i] instanceof iiipanel ) {
                    String thisName = ((iiipanel)components[i]).getName();
                    if (thisName != null && name.equals(thisName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    public synchronized boolean isShowingCard(String name) {
        if (m_CardLayout == null || name == null) {
            return false;
        } else {
            // Compares the layout's current card name with the name given; no layout or a null
            // name gives false.
            return m_CardLayout.getCurrentCardName().equals(name);
        }
    }


    public void setActiveBottomPanel( iiipanel panel )
    {
	m_ActiveBottomPanel = panel;
    }

    public iiipanel getActiveBottomPanel()
    {
	return( m_ActiveBottomPanel );
    }

    protected boolean isNoticeHistoryActive()
    {
	// Given how the field is set, this is true exactly when the notice_count option is positive.
	return( m_NoticeCount > 0 );
    }

    public int getNoticeCount()
    {
	return m_NoticeCount;
    }

    /**
     * Registers the patron actions on the menus. Their starting enabled state depends on whether a
     * record is loaded, and the optional ones depend on feature flags. It needs the back-to-browse
     * action and the check panel created first.
     */
    public void restorePatronActions()
    {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	actionMgr.add(iiiactionmanager.FILE_MENU,
		      new authorizedaction("NewPatron",		"&New Patron",	"New",		"New Patron Record", "add_record.png") {
			      private Set functions;

			      protected Set getAuthorizedFunctions() {
				  if (functions == null) {
				      functions = authfunc.buildNewRecordAuthorizationsList(RecordType.PATRON);
				  }
				  return functions;
                              }

			      public void doAction(ActionEvent e) {
				  // A pending rental warning can cancel. Back-to-browse is turned off before the
				  // create dialog opens.
				  if (checkRentalWarning())
				      return;
				  disableBackToBrowseAction();
				  keyPatron();
			      }
			      
			  }, true);

	iiiaction closeAction = new iiiaction("CloseRecord",	"&Close",	"Close",	"Close",  "close_file.png")
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // In title holds mode there is no patron record to close.
		    if(milcircmainpanel.getCurrentMode() instanceof ILSRangePanelModeTitleHolds)
			return;

		    if (isBrowseVisible())
			{
			    doBrowseQuit();
			    if (milcircmainpanel.getCurrentMode() instanceof CircDeskMode)
				disableBrowseNavigationMenuItems();
			}
		    else {
			// An event with ID 0 skips the rental prompt. A negative result from the check panel's
			// doDone cancels the close.
			if (e.getID() != 0 && checkRentalWarning())
			    return;
			if ( getCheckPanel().doDone() < 0 )
			    return;
			doCheckPanelDone();
		    }
		    // At the check-out desk, closing also clears the data panel's patron, returns to the
		    // check-out tab and sets the protocol back to checkout mode.
		    if (milcircmainpanel.getCurrentMode() instanceof CircDeskMode) {
			milcircdatapanel.getInstance().setPatronRec(null);
			// also make sure we reset to default tab
			milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
			m_Protocol.setCheckoutMode("checkout");
		    }
		}
	    };

	if (getBriefPatron().getRecord() == null)
	    closeAction.setEnabled(false);

	// Alt+Q closes; the view and edit actions below use Ctrl+Shift+P and Ctrl+Shift+E.
	closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

	authorizedaction viewPatronAction = new authorizedaction("ViewPatron",		"&Patron",	"View",		"View Patron Record", "view_record.png") {

		private Set functions;

		protected Set getAuthorizedFunctions() {
		    if (functions == null) {
			functions = authfunc.buildViewRecordAuthorizationsList(RecordType.PATRON);
		    }

		    return functions;
		}

		public void doAction(ActionEvent e) {
		    doViewRecord();
		}
	    };

	if (getBriefPatron().getRecord() == null)
	    viewPatronAction.setEnabled(false);

	viewPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	actionMgr.add(iiiactionmanager.VIEW_MENU, viewPatronAction, true);

	authorizedaction editPatronAction = new authorizedaction("EditPatron",		"Pat&ron",	"Edit",		"Edit Patron Record", "edit.png") {

		private Set functions;

		protected Set getAuthorizedFunctions() {
		    if (functions == null) {
			functions = authfunc.buildEditRecordAuthorizationsList(RecordType.PATRON);
		    }

		    return functions;
		}

		public void doAction(ActionEvent e) {
		    doEditRecord();
		}
	    };

	// Edit starts disabled for a view-only patron as well as when no record is loaded.
	if ( getBriefPatron().getRecord() == null || isPatronViewOnly())
	    editPatronAction.setEnabled(false);

	editPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	actionMgr.add(iiiactionmanager.EDIT_MENU, editPatronAction, true);

	// The Messages action exists only when patron_msg_disp is non-zero. It starts disabled until
	// setPatronMessage sees a count.
	if (EOFactory.getEOInt("patron_msg_disp", 0) != 0) {
	    actionMgr.add(iiiactionmanager.VIEW_MENU,
			  new iiiaction("ViewPatronMessages", "&Messages", "Messages", "View Patron Messages", "notify.png") {
				  public void actionPerformed(ActionEvent e)
				  {
				      initializeBriefPatron();
				      getBriefPatron().doViewMessage();
				  }
			      }, false);
	    actionMgr.setEnabled("ViewPatronMessages",false);
	}

	if (ASRS.getInstance().isActive()) {
	    actionMgr.add(iiiactionmanager.VIEW_MENU,
			  new iiiaction("ViewASRSPatronLog", "ASRS", "ASRS", "ASRS Patron Log", "overlay.png") {
				  public void actionPerformed(ActionEvent e)
				  {
				      milmsgbox mb = new milmsgbox(milmsgbox.PLAIN_DIALOG);
				      mb.setTitle( "ASRS Requests" );
				      VarField barcodeFld = getBriefPatron().getRecord().getBarcodeField();
				      // Opens the request log for the patron's barcode, or for the text "no
				      // barcode" when the record has none. The panel is refreshed after the dialog
				      // returns.
				      ASRSLogPanel alp = new ASRSLogPanel((barcodeFld != null) ? barcodeFld.getContent() : "no barcode", true);
				      mb.addObjElement(alp);
				      mb.addOptButton("&OK");
				      mb.showDialog( milcircmainpanel.this.getTopLevelFrame() );
				      alp.refresh();
				  }
			      }, true);
	    actionMgr.setEnabled("ViewASRSPatronLog", false);
	}

	if (isTeleformsLoggingActive()) {
	    actionMgr.add(iiiactionmanager.VIEW_MENU,
			  new authorizedaction("ViewTeleformLog", "Teleforms", "Teleforms", "Teleforms History") {
				  
				  private Set functions;

				  protected Set getAuthorizedFunctions() {
				      if (functions == null) {
					  functions = new HashSet(1);
					  functions.add(authfunc.getFunction(389));
				      }
				      
				      return functions;
				  }
				  
				  public void doAction(ActionEvent e)
				  {
				      RecordID pRecID = getBriefPatron().getRecord().getRecordID();
				      Dimension d = new Dimension();
				      // The dialog is 1.125 times the panel's width and half its height; an 800 by
				      // 600 panel gives 900 by 300.
				      d.setSize(milcircmainpanel.this.getWidth() * 1.125, milcircmainpanel.this.getHeight()/2);
				      TeleformLogPanel tlp = new TeleformLogPanel(pRecID, milcircmainpanel.this.getTopLevelFrame(), d);
				      if (tlp.isMySQLConnectionOkay()) {
					  tlp.startPanel();
					  tlp.setPreferredSize(d);
					  tlp.showDialog();
				      } else {
					  milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
					  mb.addMessage("Cannot connect to the database sever.");
					  mb.setTitle("Teleforms History");
					  mb.showDialog(milcircmainpanel.this.getTopLevelFrame());
				      }
				  }
			      }, false);
	    actionMgr.setEnabled("ViewTeleformLog", false);
	}

	if (isNoticeHistoryActive()) {
	    iiiaction sentNoticesAction = new authorizedaction("NoticeHistory", "&Notice History", "Notice History", "Notice History") {
		    protected Set getAuthorizedFunctions()
		    {
			// The notice count value serves as the authorization function ID here.
			authfunc function = authfunc.getFunction(getNoticeCount());
			function.setName("view notice history");

			HashSet set = new HashSet(1);
			set.add(function);
			return set;
		    }
		    public void doAction(ActionEvent e)
		    {
			SentNoticesPanel sentNoticesPanel = new SentNoticesPanel();
			sentNoticesPanel.showDialog(((milcircmainpanel) getMainPanel()).getParentComponent());		    }
		};
	    actionMgr.add("&Tools", sentNoticesAction, false);
	} 

	if (PostalRegister.hasPostalRegister()) {
	    actionMgr.add("&Tools", new iiiaction("PrintPostalRegister", "Print Postal Register", "Register", "Print Postal Register", "print.png") {
		    public void actionPerformed(ActionEvent e) {
			// After a successful print the action disables itself until addPostalRegister enables
			// it again.
			if(PostalRegister.printPostalRegister(milcircmainpanel.this.getTopLevelFrame())) {
			    iiiactionmanager postalActionMgr = iiiactionmanager.getManager(milcircmainpanel.this);
			    postalActionMgr.setEnabled("PrintPostalRegister", false);
			}
		    }
		}, true);
	    // Starts enabled only when the postal toolbar is enabled.
	    actionMgr.setEnabled("PrintPostalRegister", PostalRegister.isToolbarEnabled());
        }

	if (hasSignature()) {
	    actionMgr.add("&Tools", new iiiaction("CaptureSignature", "Capture Signature", "Capture", "Capture Signature") {
		    public void actionPerformed(ActionEvent e) {
			SignatureCapture signatureCapture=SignatureCapture.getInstance();
			// Does nothing when the capture device is not active. Captured bytes go to
			// milcameraAction as a save-signature event for the loaded patron.
			if (!signatureCapture.isActive()) {
			    return;
			}
			byte[] bytes=signatureCapture.captureSignature((milcircmainpanel)getMainPanel());
			if (bytes!=null) {
			    milcircmainpanel.this.milcameraAction(new milcameraevent(this, 3, bytes, getBriefPatron().getRecord().getRecordID().toString(),"signature"));
			}
		    }
		}, false);
	    actionMgr.setEnabled("CaptureSignature", false);
        }

	/*
	 * Display the return to browse action
	 * depending on im_bPatronLoadedFromBrowse
	 */

	//Start out assuming we didn't load our patron from browse
	m_BackToBrowseActn.im_bPatronLoadedFromBrowse = false;
	// Back-to-browse starts disabled, with its flag cleared, until an ENABLEBROWSEBUTTON event
	// reports a patron loaded from the browse.
	m_BackToBrowseActn.setEnabled(false);

	m_CheckPanel.setIsRestorePatron(true);
	actionMgr.add( iiiactionmanager.GO_MENU, m_BackToBrowseActn, false);

	// Next and previous actions are created once and added again on every call. They submit the
	// neighbouring browse row, and their keys act on key release (Ctrl+] and Ctrl+[).
	if (m_NextBrowseRecord == null) {
	    m_NextBrowseRecord = new iiiaction("NextRecord", "N&ext Record") {
		    public void actionPerformed(ActionEvent e)
		    {
			initializePatronBrowse();
			if (m_PatronBrowse.hasNextRecord()) {
			    m_PatronBrowse.submitNextRecord();
			}
		    }
		};
	    m_NextBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.CTRL_MASK, true));
	}
	actionMgr.add(iiiactionmanager.FILE_MENU, m_NextBrowseRecord);
	actionMgr.setEnabled("NextRecord", false);

	if (m_PrevBrowseRecord == null) {
	    m_PrevBrowseRecord = new iiiaction("PreviousRecord", "Pre&vious Record") {
		    public void actionPerformed(ActionEvent e)
		    {
			initializePatronBrowse();
			if (m_PatronBrowse.hasPrevRecord()) {
			    m_PatronBrowse.submitPrevRecord();
			}
		    }
		};
	    m_PrevBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, KeyEvent.CTRL_MASK, true));
	}
	actionMgr.add(iiiactionmanager.FILE_MENU, m_PrevBrowseRecord);
	actionMgr.setEnabled("PreviousRecord", false);
    }

    /**
     * Requires both the PATRON_SIGNATURE login option and a non-empty has_signature tag.
     */
    public boolean hasSignature() {
        return optionscache.getInstance().getBooleanValue(OptionKey.PATRON_SIGNATURE) && EOFactory.getEOString("has_signature","").compareTo("") != 0;
    }

    private void initializeScanPanel()
    {
	milcircdatapanel patronTabPanel = milcircdatapanel.getInstance();
	patronTabPanel.startPanel();
	patronTabPanel.addMilcircListener(this);
	scanpanel scanPanel = scanpanel.getInstance();
	// The scan panel receives the check and brief patron panels, and the data panel becomes one of
	// its cards under its own name.
	scanPanel.setPanels(getCheckPanel(), getBriefPatron());

	scanPanel.addCard(patronTabPanel, patronTabPanel.getName());
    }

    /**
     * Creates the patron browse once. Its listener turns a submit into a browse action with event
     * ID 500, updates next and previous from the browse position, and routes selection and quit
     * events.
     */
    protected void initializePatronBrowse()
    {
	if ( m_PatronBrowse == null ) {
	    m_PatronBrowse = new browse();
	    m_PatronBrowse.setShowAddtionalButton(false);
	    m_PatronBrowse.setAllowRecentOptions(false);
	    m_PatronBrowse.setName("patron_browse");
	    m_PatronBrowse.addCursorListener(this);
	    m_PatronBrowse.initializeTextfieldEnterKey();
	    m_PatronBrowse.getILSModel().setAllowCreateAny(false); 

	    m_PatronBrowse.addRecordListener(new recordlistener() {
		    public void recordAction(recordevent e)
		    {
			switch(e.getID()) {
			case recordevent.SUBMIT:
			    doBrowseAction(new milcircevent(e.getSource(), 500, e.getRecordID()));
			    iiiactionmanager actionMgr = iiiactionmanager.getManager(milcircmainpanel.this);
			    if (actionMgr != null) {
				actionMgr.setEnabled("NextRecord", m_PatronBrowse.hasNextRecord());
				actionMgr.setEnabled("PreviousRecord", m_PatronBrowse.hasPrevRecord());
			    }	
			    setupStatusbar();
			    break;
			case recordevent.SELECTED:
			    doBrowseItemSelected(e.getRecordID());
			    break;
			case recordevent.QUIT:
			    doBrowseQuit();
			    break;
			}
		    }
		});
	}
    }

    public browse getPatronBrowse()
    {
	initializePatronBrowse();
	return( m_PatronBrowse );
    }

    public void doBrowseAction(milcircevent e)
    {
	boolean bSourceIsBrowse = e.getSource() instanceof browse;
	initializeCheckPanel();
	RecordID recID = e.getRecordID();

	Object data=e.getData();
	// When record data comes with the event, the listener is removed and added again so the check
	// panel holds exactly one registration.
	if (data!=null && data instanceof RecordID) {
	    /* If data is provided we should re-add the panels listener since when form data changes in
	    miltabbedpane a new record selected event is fired */
	    getCheckPanel().removemilCircListener(this);
	    getCheckPanel().addMilcircListener(this);
	}

	// For a patron record from the browse, the selected barcode is passed on and the remembered
	// patron is dropped, so doBrowseQuit will not bring back the earlier patron.
	if (recID.getRecordType() == RecordType.PATRON) {
	    if (bSourceIsBrowse) {
		String barcode = ((browse)e.getSource()).getBarcodeSelected();
		if (barcode!=null) {
		    getCheckPanel().setBrSelectedBarcode(barcode);
		}
		m_CurrentPatronRecID = null;
	        getCurrentMode().updateProperty(SHOW_CARD, null);
	    }
	    getCheckPanel().doScanBarcode("." + recID.getName(), bSourceIsBrowse);
	    getCheckPanel().enableObject();
	    getBriefPatron().enableObject();
	    getActiveBottomPanel().startPanel();
	    getCurrentMode().updateProperty(SHOW_CARD, null);
	} else {
	    // A record that is not a patron shows a warning, clears the browse and ends it.
	    milmsgbox dlg = new milmsgbox("Warning");
	    dlg.addMessage(m_String.format(".%0 is not a Patron record.", recID.getName()));
	    dlg.showDialog(this);
	    getPatronBrowse().clearData();
	    doBrowseQuit();
	}
    }

    /**
     * A null selection clears the brief patron and keeps Close enabled. The first selection is
     * always scanned; later ones are scanned only when the record changes, and focus returns to
     * the browse.
     */
    private void doBrowseItemSelected( RecordID recID )
    {
	if ( recID == null ) {
	    initializeBriefPatron();
	    getBriefPatron().setRecord((PatronRecord) null);
	    m_LastBrowseItemSelected = null;
	    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        actionMgr.setEnabled("CloseRecord", true);
	    return;
	}

	initializeCheckPanel();
	if ( m_LastBrowseItemSelected == null ) {
	    m_LastBrowseItemSelected = recID;
	    getCheckPanel().doScanBrowseBarcode( recID.toString() );
	    return;
	}

	if ( !recID.equals(m_LastBrowseItemSelected) )
	    getCheckPanel().doScanBrowseBarcode( recID.toString() );
	m_LastBrowseItemSelected = recID;
	initializePatronBrowse();
	getPatronBrowse().requestFocus();
    }

    /**
     * Opening remembers the patron currently shown so doBrowseQuit can restore it. Closing only
     * refreshes the status bar.
     */
    public void setBrowseVisible( boolean b )
    {
	if(b) {
	    initializeBriefPatron();
	    WorkRec briefPatronRec = getBriefPatron().getRecord();
	    if ( briefPatronRec == null )
		m_CurrentPatronRecID = null;
	    else
		m_CurrentPatronRecID = briefPatronRec.getRecordID();
	    initializePatronBrowse();
	    getPatronBrowse().startPanel();
	    getPatronBrowse().updateStatusBar(true, false);
	} else {
	    setupStatusbar();
	}
    }

    /**
     * Starts a patron browse with the check panel and brief patron disabled and the patron buttons
     * off. At the check-out desk the browse opens in a modal dialog; in other modes it becomes a
     * scan panel card.
     */
    public void doBrowseStart(milcircevent e)
    {
	String sTarget = (String)e.getData();

	getCheckPanel().disableObject();
	getBriefPatron().disableObject();
	setBrowseVisible( true );
	getPatronBrowse().setSuppressEntryKeystroke(true);

	disableAllPatronButtons();

	setPatronMessage(0);

	if (getCurrentMode() instanceof CircDeskMode ) {
	    // A target longer than one character is used as the search; otherwise the default browse
	    // opens.
	    if (sTarget != null && sTarget.length() > 1) {
		getPatronBrowse().doBrowse(sTarget);
	    } else {
		getPatronBrowse().doBrowse();
	    }
	    final iiidialog m_EditRecDialog = new iiidialog( getPatronBrowse(), getTopLevelFrame(), m_String.getString("Find a patron"), true)
		{
		    public void windowClosing(WindowEvent e)
		    {
			ActionListener task = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    milcircmainpanel.this.doBrowseQuit();
				}
			    };
			// Closing the window, or the Close action, runs doBrowseQuit through a zero-delay,
			// one-shot Timer, so it runs after the dialog's own event handling finishes.
			Timer timer = new Timer(0 , task);
			timer.setRepeats(false);
			timer.start();
		    }
		};

	    final recordlistener dlgListener = new recordlistener()
		{
		    public void recordAction(recordevent e)
		    {
			// A submit or quit from the browse hides the dialog, which lets show below return.
			if (e.getID() == recordevent.QUIT
			    || e.getID() == recordevent.SUBMIT)
			    m_EditRecDialog.setVisible(false);
		    }
		};
	    getPatronBrowse().addRecordListener(dlgListener);

	    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_EditRecDialog);
	    Vector fileOrder = new Vector(5);
	    fileOrder.add("PrintTable");
	    fileOrder.add("Selec&t Printer");
	    fileOrder.add("Separator");
	    fileOrder.add("CloseWindow");

	    actionMgr.createMenu(iiiactionmanager.FILE_MENU, fileOrder);

	    iiiaction closeAction = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
	    {
		public void actionPerformed(ActionEvent e)
		{
		    m_EditRecDialog.setVisible(false);
		    ActionListener task = new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				milcircmainpanel.this.doBrowseQuit();
			    }
			};
		    Timer timer = new Timer(0 , task);
		    timer.setRepeats(false);
		    timer.start();
		}
	    };
	    closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	    actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
	    
	    m_EditRecDialog.setSearchPanel(getPatronBrowse().getBrowseSearchPanel());
	    m_EditRecDialog.setSize(950,700);
	    AppContext.updatePage();
	    m_EditRecDialog.show();
	    // Runs once the dialog is hidden. The dialog-only listener is removed so later browses do
	    // not hide a disposed dialog.
	    m_EditRecDialog.dispose();
	    getPatronBrowse().removeRecordListener(dlgListener);
	} else {
	    scanpanel scanPanel = scanpanel.getInstance();
	    scanPanel.addCard(getPatronBrowse(), getPatronBrowse().getName());
	    scanPanel.showCard(getPatronBrowse().getName());
	    // While a test script runs, its current command drives the browse instead of a typed
	    // target.
	    if (testscript.isRunning()) {
			testcommand cmd = testscript.getCurrentCommand();
	    	getPatronBrowse().runCommand(cmd);
	    } else {
	    	getPatronBrowse().doBrowse(sTarget);
	    }
        }
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (actionMgr != null) {
	    	actionMgr.setEnabled("CloseRecord", true);
		}
	    // Fires event ID 234 with true only when the browse holds more than one row.
	    fireEvent(new milcircevent(getCheckPanel(),
	    	234, new Boolean((getPatronBrowse().getRowCount() > 1))));
	getPatronBrowse().requestFocus();
    }

    public void doBrowseQuit()
    {
	setBrowseVisible( false );
	getCheckPanel().enableObject();
	getBriefPatron().enableObject();
	getCurrentMode().updateProperty(SHOW_CARD, null);
        // Clears the brief patron, then rescans any patron remembered when the browse opened,
        // without beep or messages, and forgets it.
        doBriefPatron(null);
	if(m_CurrentPatronRecID != null)
	    getCheckPanel().doScanBarcodeNoBeepNoMessages("." + m_CurrentPatronRecID.getName());
	m_CurrentPatronRecID = null;
	enablePatronButtons(true);
	doCheckPanelFocus();
	setupStatusbar();
	disableBackToBrowseAction();

    }


    /**
     * Only closes the browse state and refreshes the status bar, so the patron loaded from the
     * browse stays in place.
     */
    public void doPatronBrowseQuit()
    {
	setBrowseVisible( false );
    }

   
    boolean isBrowseVisible()
    {
	// Creates the browse if needed; true only while it is on screen.
	return ( getPatronBrowse() != null && getPatronBrowse().isShowing() );
    }

    public BackToBrowseAction getBackToBrowseAction()
       {
	   return( m_BackToBrowseActn );
       }

    /**
     * Reopens the existing browse in a modal dialog. Closing it calls doPatronBrowseQuit instead
     * of doBrowseQuit, so the current patron stays loaded.
     */
    public void doBackToPatron()
    {
	final iiidialog m_EditRecDialog = new iiidialog( getPatronBrowse(), getTopLevelFrame(), m_String.getString("Find a patron"), true)
	    {
		public void windowClosing(WindowEvent e)
		{
		    ActionListener task = new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				milcircmainpanel.this.doPatronBrowseQuit();
			    }
			};
		    Timer timer = new Timer(0 , task);
		    timer.setRepeats(false);
		    timer.start();
		}
	    };

        final recordlistener dlgListener = new recordlistener()
	    {
		public void recordAction(recordevent e)
		{
		    if (e.getID() == recordevent.QUIT
			|| e.getID() == recordevent.SUBMIT )
			m_EditRecDialog.setVisible(false);
		}
	    };
        getPatronBrowse().addRecordListener(dlgListener);

	iiiactionmanager actionMgr = iiiactionmanager.getManager( m_EditRecDialog );
	Vector fileOrder = new Vector( 5 );
	fileOrder.add("PrintTable");
	fileOrder.add("Selec&t Printer");
	fileOrder.add("Separator");
	fileOrder.add("CloseWindow");
	actionMgr.createMenu(iiiactionmanager.FILE_MENU, fileOrder);

	iiiaction closeAction = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
	{
	    public void actionPerformed(ActionEvent e)
	    {
		m_EditRecDialog.setVisible(false);
		ActionListener task = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    milcircmainpanel.this.doPatronBrowseQuit();
			}
		    };
		Timer timer = new Timer(0 , task);
		timer.setRepeats(false);
		timer.start();
	    }
	};
	closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

	m_EditRecDialog.setSearchPanel( getPatronBrowse().getBrowseSearchPanel() );
	m_EditRecDialog.setSize(950, 700);
	m_EditRecDialog.show();
	m_EditRecDialog.dispose();
	getPatronBrowse().removeRecordListener(dlgListener);
        iiiactionmanager actionMgr1 = iiiactionmanager.getManager(this);
		if (actionMgr1 != null) {
	    	actionMgr1.setEnabled("CloseRecord",	true);
		}
	getPatronBrowse().requestFocus();
    }

    /**
     * Back-to-browse action. isEnabled is computed from the loaded-from-browse flag and the browse
     * visibility, and callers pass that value to setEnabled to push it to listeners such as the
     * check panel button.
     */
    class BackToBrowseAction
	extends iiiaction
    {
	private boolean im_bPatronLoadedFromBrowse = false;
	BackToBrowseAction()
	    {
		super("BackToPatronBrowse", "&Browse", "Browse", "Return to Browsing", "back.png");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	    }

	public void actionPerformed(ActionEvent e)
	    {
		// Ignored in title-holds range mode.
		if(!(milcircmainpanel.getCurrentMode() instanceof ILSRangePanelModeTitleHolds))
		    {
			doBackToPatron();
		    }
	    }

	public boolean isEnabled()
	    {
		return ( im_bPatronLoadedFromBrowse && ! isBrowseVisible() );
	    }
    }

    private void initializeUnwantedPanel()
    {
	if ( m_UnwantedPanel == null ) {
	    m_UnwantedPanel = new milcircunwantedpanel();
	    m_UnwantedPanel.startPanel();
	}
    }

    public milcircunwantedpanel getUnwantedPanel()
    {
	initializeUnwantedPanel();
	return( m_UnwantedPanel );
    }

    public void setVisitingPatronDone()
    {
	scanpanel scanPanel = scanpanel.getInstance();
	scanPanel.showTopLeftPanel(getCheckPanel().getPanelName());
    }

    public void setVisitingPatron()
    {
	initializeCheckPanel();
	final mccheckpanel scanPanel = getCheckPanel();

	// The first call fetches the campus lists if needed and builds the combobox with its listener;
	// later calls only show the box again.
	if ( ! m_bVisitingPatronInitted ) {
	    if ( ((m_CampusCodes == null) || (m_CampusNames == null)) ||
		 (m_CampusCodes.isEmpty() || m_CampusNames.isEmpty()) ) {
		Hashtable ht = m_Protocol.getOhioLinkCampus();
		m_CampusCodes = (Vector<String>)ht.get("campuscode");
		m_CampusNames = (Vector<String>)ht.get("campusname");
	    }

	    final combobox campusList = new combobox(
		      combobox.SORT_BY_DESCRIPTION, true) {
		     // Keeps the combobox at least the GUI minimum height.
		     public int getHeight() {
			 int height = Math.max(super.getHeight(), SierraGUIUtils.COMBO_BOX_MIN_HEIGHT);
			 return height;
		     }
		  };
  		  scanPanel.setCampusListBox(campusList);
  		  scanPanel.getSearchButton().setEnabled(false);
	    campusList.setSortBlankLine(true);
	    campusList.setDescVector(m_CampusNames);
	    campusList.setCodeVector(m_CampusCodes, true);
	    campusList.addComboBoxActionListener(new ActionListener(){
		   public void actionPerformed(ActionEvent e){
		       // Parentheses are stripped from the chosen code; for example, "(ABC)" becomes
		       // "ABC".
		       String sCampus = campusList.getCode().replaceAll("[()]","");
		       if(sCampus != null && sCampus.length()>0)
			   {
			       scanPanel.getSearchButton().setEnabled(true);
			       
			       Hashtable<String, String> vp = m_Protocol.getVerifyPatron(sCampus);
			       String sPrompt = vp.get("prompt");
			       String sCheckPin = vp.get("checkpin");
			       String sNcip = vp.get("ncip");
			       // Records whether the chosen campus uses NCIP, read as the exact value "true".
			       m_bVisitingPatronCampusUsesNcip = ((sNcip != null) && sNcip.equals("true"));

			       // A non-empty prompt clears any active visiting-patron session before
			       // relabelling the scan field.
			       if ( (sPrompt != null) && (!sPrompt.isEmpty()) )
				{
				   if(m_VisitingPatronMode!=null)
				       {
					   doCheckPanelDone();
					   m_VisitingPatronMode.clear();
				       }

				   getCheckPanel().setVisitingPatronScanPrompt(sPrompt);
				   getCheckPanel().setScanBarcodeLabel(sPrompt);
				   getCheckPanel().revalidate();
				}

			       // The campus and its PIN setting go to the protocol. A PIN is required when
			       // checkpin starts with "1".
			       m_Protocol.setCampus(sCampus, sCheckPin);
			       m_bVisitingPinRequired = sCheckPin.startsWith("1");
				iiiactionmanager actionMgr = iiiactionmanager.getManager(milcircmainpanel.this);
				actionMgr.setEnabled("CloseRecord", true);
			   }
		       else{
			   // An empty choice disables search, restores the institution prompt and ends the
			   // checkout on the server.
			   scanPanel.getSearchButton().setEnabled(false);
			   scanPanel.setScanBarcodeLabel(VISITING_PATRON_INST_PROMPT);
			   m_Protocol.checkoutDonePost();
		       }
		   }
	       });

	    m_bVisitingPatronInitted = true;
	} else {
	    scanPanel.setCampusListBoxVisible(true);
	}
	scanPanel.setScanBarcodeLabel(VISITING_PATRON_INST_PROMPT);
	scanPanel.requestFocus();
    }

    public boolean isVisitingPatronPinRequired()
    {
	return( m_bVisitingPinRequired );
    }


    public JLabel getModeLabel()
    {
	return m_Frame.getModeLabel();
    }

    public static boolean has_schoolsys()
    {
	return EOFactory.getEOBoolean("has_schoolsys", false);
    }

    public static boolean has_milcollect()
    {
	return EOFactory.getEOBoolean("has_milcollect", false);
    }

    public iiitoolbar getToolbar() {
	return m_Frame.getToolbar();
    }

    public boolean checkToolbarClick()
    {
	return( m_bToolbarClick );
    }

    public iiidialog getBibDialog()
    {
	return m_BibDialog;
    }

    public void setBibDialog(iiidialog dialog)
    {
	m_BibDialog = dialog;
    }

    /**
     * Does nothing before the frame has a root pane. The menu bar, the check pane and the data
     * panel follow the flag; patron buttons follow it too except in reserve mode.
     */
    public void setEnabled(boolean bIsEnabled)
    {
	if (m_Frame.getRootPane() == null)
	    return;

	if (m_Frame.getJMenuBar() != null) {
	    m_Frame.getJMenuBar().setEnabled(bIsEnabled);
	}
	
	if ( ! (getCurrentMode() instanceof reservemode) ) {
	    if ( bIsEnabled ) {
		initializeBriefPatron();
		if ( getBriefPatron().getRecord() != null ) {
		    enablePatronButtons(true);
		    Action action = iiiactionmanager.getManager(this).getAction("ViewPatronMessages");
		    // The message count is shown only when the Messages action exists; otherwise 0 is
		    // passed.
		    setPatronMessage( (action == null ? 0 : getBriefPatron().getMessageCount()) );
		} else {
		    enablePatronButtons(false);
		}
	    } else {
		disableAllPatronButtons();
		setPatronMessage(0);
	    }
	}
	initializeCheckPanel();
	getCheckPanel().enablePane(bIsEnabled);
	milcircdatapanel.getInstance().setEnabled(bIsEnabled);
    }


    public ILSPanel getMilSerBibPanel()
    {
	return m_MilSerBibPanel;
    }

    public void setMilSerBibPanel(ILSPanel panel)
    {
	m_MilSerBibPanel =panel;
    }

    /**
     * Builds a new dialog on each call despite the name. The previous bib dialog's actions and
     * menus are removed before it is replaced.
     */
    public iiidialog getRecycledBibDialog() {
        return getRecycledBibDialog(null);
    }

    public iiidialog getRecycledBibDialog(browse browse)
    {
    iiiactionmanager actionMgr = null;

	m_tempDialog = new iiidialog(getTopLevelFrame());
	m_tempDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	m_tempDialog.setToolbar(new iiitoolbar());

	actionMgr = iiiactionmanager.getManager( m_tempDialog );
	Vector fileOrder = new Vector( 5 );
	fileOrder.add("PrintTable");
	fileOrder.add("Selec&t Printer");
	fileOrder.add("Separator");
	fileOrder.add("CloseWindow");
	actionMgr.createMenu(iiiactionmanager.FILE_MENU, fileOrder);

	iiiaction closeAction = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
	    {
		public void actionPerformed(ActionEvent e)
		{
		    iiipanel panel;
		    // If the work panel is a bib panel, it receives record event 4 so its own close
		    // handling runs; otherwise the dialog is hidden.
		    if (m_tempDialog != null && (panel = m_tempDialog.getWorkPanel()) != null
			&& panel instanceof bibpanel) {
			bibpanel bibPanel = (bibpanel)panel;
			bibPanel.fireRecordEvent(new recordevent(bibPanel, 4));
		    } else
			hideBibPanelDialog();
		}
	    };
	closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

	// The Edit menu takes the editrec's menu order plus Cut, Copy, Paste and Select All, each
	// bound to the platform shortcut key.
	Vector editOrder = editrec.getMenuOrder();
	editOrder.add("Cut");
	editOrder.add("Copy");
	editOrder.add("Paste");
	editOrder.add("SelectAll");

	actionMgr.createMenu(iiiactionmanager.EDIT_MENU, editOrder);

	iiiaction cutAction = new iiiaction("Cut", "Cu&t") {
		public void actionPerformed(ActionEvent e) {
		    new DefaultEditorKit.CutAction().actionPerformed(e);
		}
	    };
	cutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_X,
									   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	actionMgr.add(iiiactionmanager.EDIT_MENU, cutAction);

	iiiaction copyAction = new iiiaction("Copy", "&Copy") {
		public void actionPerformed(ActionEvent e) {
		    // Copy takes the selected cell when a miltable has focus; otherwise it does a text
		    // copy.
		    Component focusedComp = SwingUtilities.findFocusOwner(m_tempDialog.getWorkPanel());
		    if (focusedComp instanceof miltable) {
			miltable table = (miltable)focusedComp;
			table.copyValueAt(table.getSelectedRow(), table.getSelectedColumn());
		    } else {
			new DefaultEditorKit.CopyAction().actionPerformed(e);
		    }
		}
	    };
	copyAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_C,
									    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	actionMgr.add(iiiactionmanager.EDIT_MENU, copyAction);


	iiiaction pasteAction = new iiiaction("Paste", "&Paste") {
		public void actionPerformed(ActionEvent e) {
		    new DefaultEditorKit.PasteAction().actionPerformed(e);
		}
	    };
	pasteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_V,
									     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	actionMgr.add(iiiactionmanager.EDIT_MENU, pasteAction);

	iiiaction selectAllAction = new iiiaction("SelectAll", "&Select All") {
		public void actionPerformed(ActionEvent e) {
		    new TextAction("Select All") {
			    public void actionPerformed(ActionEvent e2) {
				JTextComponent target = getTextComponent(e2);
				if (target != null) {
				    target.selectAll();
				    target.requestFocus();
				}
			    }
			}.actionPerformed(e);
		}
	    };
	selectAllAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_A,
										 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	actionMgr.add(iiiactionmanager.EDIT_MENU, selectAllAction);

	Vector viewOrder = new Vector(5);
	viewOrder.add("&Toolbar");
	viewOrder.add("Separator");
	viewOrder.add("ViewPatron");
	viewOrder.add("ViewBibRecord");
	viewOrder.add("ViewItemRecord");

	actionMgr.createMenu(iiiactionmanager.VIEW_MENU, viewOrder);

	// Cleans the old dialog's menus and sets the shared ILS panel back to summary view.
	if (getBibDialog() != null){
	    iiiactionmanager m_actionMgr = iiiactionmanager.getManager(getBibDialog());
	    m_actionMgr.remove("SelectAll");
	    m_actionMgr.remove("CloseWindow");
	    m_actionMgr.remove("Cut");
	    m_actionMgr.remove("Copy");
	    m_actionMgr.remove("Paste");
	    m_actionMgr.removeMenu(iiiactionmanager.FILE_MENU);
	    m_actionMgr.removeMenu(iiiactionmanager.EDIT_MENU);
	    m_actionMgr.removeMenu(iiiactionmanager.VIEW_MENU);

	    ILSPanel.getInstance(true,"").getILSModel().setParentView(ILSModel.SUMMARY_VIEW);
	}

	ILSPanel.getInstance(true, "").getBrowse().setCanToggleMode(false);
        // The search panel comes from the browse given, when it has one; otherwise from the shared
        // ILS panel's browse.
        if (browse != null && browse.getBrowseSearchPanel() != null){
            m_tempDialog.setSearchPanel(browse.getBrowseSearchPanel());
        }
        else {
        m_tempDialog.setSearchPanel(ILSPanel.getInstance(true, "").getBrowse().getBrowseSearchPanel());
        }
        setBibDialog(m_tempDialog);

        getBibDialog().getModeLabel().setText("");

        if (actionMgr == null){
	    actionMgr = iiiactionmanager.getManager(getBibDialog());
	}

	// Restores the printer and close actions and builds the Edit menu on the new dialog.
	actionMgr.restore("Selec&t Printer");
	actionMgr.restore("CloseWindow");
	actionMgr.createMenu(iiiactionmanager.EDIT_MENU);

	return getBibDialog();
    }

    /**
     * Hides the bib dialog unless the work panel refuses to exit or quit. A bib dialog that is
     * already hidden returns at once, skipping the browse clear at the end.
     */
    public void hideBibPanelDialog()
    {
	if ( getBibDialog() != null ) {
		if (!getBibDialog().isVisible())
		return;
	    iiipanel panel = getBibDialog().getWorkPanel();
	    if(panel instanceof bibpanel)
		{
		    if (!((bibpanel)panel).exit())
			return;
		}
	    if(panel instanceof ILSPanel) {
				((ILSPanel)panel).setDefaultSearch("");
	    }
            if(panel instanceof ILSPanel)
			{
			    if (!((ILSPanel)panel).quit())
				return;
			}
		     getBibDialog().setVisible( false );
		     getCheckPanel().enableObject();
		    // The brief patron stays disabled in the ILL patron mode.
		    if ( getCurrentMode() != null &&
		        getCurrentMode() instanceof milillpatronmode ) {
		    } else {
			 getBriefPatron().enableObject();
			    }
		     ((enableable)getActiveBottomPanel()).enableObject();
	    }
	// Also reached when there is no bib dialog: the patron browse is cleared and focus returns to
	// the mode.
	initializePatronBrowse();
	getPatronBrowse().clearData();
	doCheckPanelFocus();
    }

    private iiidialog initAddHoldDialog() {
        return initAddHoldDialog(null);
    }

    /**
     * Prepares the add-hold dialog: panels disabled, mode label "Hold for" the patron's name, and
     * the bib panel set to submit on the record summary tab.
     */
    private iiidialog initAddHoldDialog(browse browse) {
        getCheckPanel().disableObject();
        getBriefPatron().disableObject();
        ((enableable)getActiveBottomPanel()).disableObject();
        iiidialog dialog = getRecycledBibDialog(browse);
            String sName = "";
            initializeBriefPatron();
            PatronRecord prec = getBriefPatron().getRecord();
            if (prec != null)
                sName = prec.getName();
            dialog.getModeLabel().setText(m_String.format("Hold for %0", sName));
        getBibPanel();
        loginOptions optFile = optionscache.getInstance();
        // With ALLOW_BIB_HOLD_NO_ITEMS on, records without items or orders can still be loaded.
        boolean linkAllowed = ! optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS);
        m_MilSerBibPanel.getILSModel().enableAutoFire(false);
        m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setSubmitTab(tabpanel.RECORD_SUMMARY);
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        m_MilSerBibPanel.getILSModel().setAllowEditTab(tabpanel.BOOKINGS,false);
        dialog.setTitle(m_String.getString("Browse"));
        dialog.pack();
        WindowUtils.placePopup( dialog, this, new Dimension( 750, 550 ) );
        dialog.requestFocus();
        return dialog;
    }

    private addholdmediator createMediator(iiidialog dialog) {
        PatronRecord prec = getBriefPatron().getRecord();
        RecordID patronID = (prec != null ? prec.getRecordID() : null);
        addholdmediator mediator = new addholdmediator(m_MilSerBibPanel, patronID, dialog);
        return mediator;
    }

    private ChangeListener addListnerToAddHolds(final iiidialog dialog,
            final addholdmediator mediator) {
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // When the mediator reports a server response, the hold is added to the holds tab
                // and the dialog is hidden.
                addHold(mediator.getServerResponse());
                hideBibPanelDialog();
            }
        }; 
        mediator.addChangeListener(changeListener);
        // Assumes a patron record is loaded.
        mediator.setPatronID(getBriefPatron().getRecord().getRecordID());
        return changeListener;
    }

    private iiiactionmanager addActionToAddHolds(iiidialog dialog) {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(dialog);
        m_MilSerBibPanel.getBrowse().setAllowRecentOptions(false);
        // don't allow selecting other records from Edit menu.
        m_MilSerBibPanel.setupActions(actionMgr);
        dialog.setWorkPanel(m_MilSerBibPanel);
        return actionMgr;
    }

    /**
     * Undoes the add-hold setup in reverse: search panel, actions, dialog, listener and patron ID.
     */
    private void destroyAddHolds(iiidialog dialog, iiiactionmanager actionmanager,
            ChangeListener changeListener, addholdmediator mediator) {
        if (dialog != null)
            dialog.setSearchPanel(null);
        m_MilSerBibPanel.removeActions(actionmanager);
        m_MilSerBibPanel.getBrowse().setAllowRecentOptions(true);
        hideBibPanelDialog();
        mediator.removeChangeListener(changeListener);
        mediator.setPatronID(null);
    }

    /**
     * Add-hold flow: dialog, mediator, listener, actions, show, then cleanup once show returns.
     */
    public void doAddHoldStart(milcircevent e)
    {
        iiidialog dialog = initAddHoldDialog();

        addholdmediator mediator = createMediator(dialog);

        ChangeListener changeListener = addListnerToAddHolds(dialog, mediator);

        iiiactionmanager actionmanager = addActionToAddHolds(dialog); 

        dialog.show();

        destroyAddHolds(dialog, actionmanager, changeListener, mediator);
    }
	
    /**
    * Like doAddHoldStart, but searches the given record automatically
    * in single window mode.
    * @param event
    */
     public void AddHoldStartWithAutoSearch(milcircevent event) {
        String winMod = optionscache.getInstance().getValue(OptionKey.WINDOW_MODE);
        optionscache.getInstance().putValue(OptionKey.WINDOW_MODE, MultiWinOptions.SINGLE_MODE);
  
        String recordNumber = (String) event.getData();
        // The search string is a period, the record number and the check digit of the number
        // without its first character; for example, "b123" becomes ".b123" plus the digit computed
        // from "123".
        String searchString = "." + recordNumber + RecordID.getCheckDigit(recordNumber.substring(1));
        ILSPanel ilsPanel = ILSPanel.getInstance(true,searchString);
        ilsPanel.getILSModel().setSummaryType(SummaryType.getType(RecordType.HOLD));
        browse browse = ilsPanel.getBrowse();
        
        iiidialog dialog = initAddHoldDialog(browse);

        addholdmediator mediator = createMediator(dialog);

        ChangeListener changeListener = addListnerToAddHolds(dialog, mediator);

        iiiactionmanager actionmanager = addActionToAddHolds(dialog); 

        // The search runs before the dialog is shown, so the record is already listed.
        browse.resubmitSearch();

        dialog.show();

        destroyAddHolds(dialog, actionmanager, changeListener, mediator);

        optionscache.getInstance().putValue(OptionKey.WINDOW_MODE, winMod);
    }


    public ILSPanel getBibPanel()
    {
	mccheckpanel scanPanel = getCheckPanel();
	NavMode navMode = getCurrentMode();

	    // The back-to-browse button is visible only at the check-out desk.
	    scanPanel.getBackToBrowseBtn().setVisible(
		      (navMode instanceof CircDeskMode
		       ));

	setMilSerBibPanel(ILSPanel.getInstance( true, ""));
	getMilSerBibPanel().getILSModel().enableCanCreateAuthority(false);
	getMilSerBibPanel().getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN}, false);
	// Together with the call above, this leaves order, check-in and item creation disallowed.
	getMilSerBibPanel().getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN, RecordType.ITEM}, false);
	// DCB mode browses items only; otherwise bib, item and volume records.
	if ( m_bDCBMode ) {
	    getMilSerBibPanel().setRectypes(new RecordType[]{RecordType.ITEM});
	} else {
	    getMilSerBibPanel().setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM, RecordType.VOLUME});
	}
	
	getMilSerBibPanel().getILSModel().setForceSingleWindowMode(true);

	return getMilSerBibPanel();
    }

    public void checkinByTitle( String sTarget )
    {
	hideBibPanelDialog();
	initializeCheckPanel();
	getCheckPanel().doScanBarcode(sTarget);
    }

    /**
     * Updates the holds tab with one row from the response, or reloads it when there is none, and
     * sets the shared current patron.
     */
    private void addHold(Hashtable data)
    {
	initializeBriefPatron();
	milcircdatapanel dataPanel = milcircdatapanel.getInstance();
	if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null) 
	{
	    milholdspanel holds = (milholdspanel) dataPanel.getTab(tabpanel.HOLDS_PATRON);
	    if( data != null )
		holds.addTableRow(data);
	    else
		holds.loadTable();
	    holds.setPatronRec(getBriefPatron().getRecord());
	    milcircstates.m_Patron = getBriefPatron().getRecord();
	}
    }

    public mililldownloadpanel getDownloadPanel()
    {
	initializeDownloadPanel();
	return( m_DownloadPanel );
    }

    private void initializeDownloadPanel()
    {
	if(m_DownloadPanel==null)
	    m_DownloadPanel = new mililldownloadpanel();
    
    }
    private void initializeMainRequestPanel()
    {
	if ( m_MainRequestPanel == null ) {
	    m_MainRequestPanel = new milillreqpanel();
	    // The request panel listens to this panel's property changes.
	    addPropertyChangeListener(m_MainRequestPanel);
	}
    }

    public milillreqpanel getMainRequestPanel()
    {
	initializeMainRequestPanel();
	return m_MainRequestPanel;
    }

    /**
     * Optionally pushes suggestions, then resets the query to name operation "0" and the first 30
     * requests.
     */
    public void refresh(boolean bPushSuggest3File) {
	// Handle push suggestions -- if asked to
	if(bPushSuggest3File) {
	    milillprotocol p = milillprotocol.getInstance();
	    Map t = p.pushSuggest3();
	    milillmesghandler mh = milillmesghandler.getInstance();
	    mh.processMessage(t, this);
	}

	// Reset everything else
	milillquery query = getMainRequestPanel().getQuery();
	query.setQueryNameOp( "0" );
	query.getRange(0,30);
	getMainRequestPanel().setQuery(query);
    }

    public void showStats( int nType )
    {
	// Works on a clone so the statistics do not change the main panel's query. Type 0 is titled
	// cancelled, 1 filled, and any other value generic.
	milillquery query = (milillquery)(getMainRequestPanel().getQuery().clone());
	milillstatpanel stats = getStatPanel();
	stats.reset( query, nType, getMainRequestPanel().getRequestCount() );
	stats.showDefaultStat();
	if ( nType == 0 )
	    stats.setDialogTitle( "Statistics For Cancelled Requests" );
	else if ( nType == 1 )
	    stats.setDialogTitle( "Statistics For Filled Requests" );
	else
	    stats.setDialogTitle( "Request Statistics" );
	stats.display(true);
     }

  public milillstatpanel getStatPanel()
    {
	initializeStatpanel();
	return m_StatPanel;
    }

	public void initializeStatpanel()
	{
	if (m_StatPanel == null)
	{
	    int pcode4_max = EOFactory.getEOInt("pcode4_max", 0);
	    boolean bShowPcode4Tab = true;
	    // The pcode4 tab is shown only when pcode4_max is non-zero.
	    if (pcode4_max == 0)
		bShowPcode4Tab = false;

	    m_StatPanel = new milillstatpanel(getMainRequestPanel().getQuery(),0,bShowPcode4Tab);
	    m_StatPanel.pack();
	}
    }


    public void download(boolean bReuseDialogs)
    {
	milmsgbox msgbox = new milmsgbox("Download Warning", milmsgbox.YESORNO_DIALOG);
	msgbox.addMessage(m_String.getString("The download file will be based on the current query.  Large result sets will take time to download."));
	msgbox.addMessage(m_String.getString("Do you wish to continue?"));
	// The result -1 or button 1 stops the download.
	Integer retVal = (Integer)msgbox.showDialog(this);

	// -1 or button 1 aborts the download. Any other button continues.
	if ( retVal.intValue() == -1 || retVal.intValue() == 1 )
	    return;

		// The web skin exports through a dialog using the model below; otherwise a file download
		// runs as a busy task.
		if (AppContext.isWebSkin()) {
			milillquery query = (milillquery)(getMainRequestPanel().getQuery().clone());
			query.clearFields();
            // Add the fields which must be added
            Iterator fieldIter = milillreq.getDownloadFieldIterator();
            while(fieldIter.hasNext())
		    query.selectField((String)fieldIter.next());

			ExportDialog ed = new ExportDialog(new com.taltalix.resources.MessageKey("Select an export model"), new milillExportModel(query));
			ed.showDialog(this);
		}
		else {
	Runnable r = new Runnable()
	{
	    public void run()
	    {
		mililldownloadpanel dp = getDownloadPanel();
		// A non-zero result from the file chooser cancels.
		int returnVal = dp.getDownloadFile(milcircmainpanel.this);
		if (returnVal!= 0)
		    return;

		m_cDelimiter = dp.getDelimiter();

		// Setup the query
		milillquery query = (milillquery)(getMainRequestPanel().getQuery().clone());
		// The query is cloned, so clearing and reselecting download fields leaves the main query
		// unchanged.
		query.clearFields();
            // Add the fields which must be added
            Iterator fieldIter = milillreq.getDownloadFieldIterator();
            while(fieldIter.hasNext())
		query.selectField((String)fieldIter.next());

            // Do the write
		File file = null;
		PrintWriter p = null;
		try
		{
		    file = dp.getSelectedFile();
		    p = new PrintWriter(new BufferedWriter(new FileWriter(file)));

		    // How many 'pages' at 50 requests per page to run through?
		    int totalHits = getMainRequestPanel().getRequestCount();
		    // Counts pages of 50: 120 requests gives 3 pages, 50 gives 1, and 0 still runs 1 page.
		    int nCount = 0;
		    if ( totalHits > 50 )
		    {
			nCount = totalHits / 50;
			if ( totalHits % 50 != 0 )
			    nCount++;
		    }
		    else
			nCount++;

		    if (dp.isXMLFormat()){
			String sDate = new java.util.Date().toString();
			p.println("<?xml version=\"1.0\" standalone=\"yes\"?>");
			// The old_ill_xmlformat option puts the title before the archive element; otherwise it
			// goes inside it.
			if (!EOFactory.getEOBoolean("old_ill_xmlformat",false)){	
			    p.println("<REQUESTARCHIVE>");
			    p.println("");
			    p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
			    p.println("");
			}
			else {
			    p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
			    p.println("");
			    p.println("<REQUESTARCHIVE>");
			    p.println("");
			}
		    }

		    Iterator iter = null;
		    milillreq request = null;
		    milillresultset rs = new milillresultset();
		    int nStart = 0;
		    for ( int i = 0; i < nCount; i++ )
		    {
			// Each pass asks for 50 requests from the current start and writes them as XML or
			// delimited text.
			query.getRange(nStart, 50);
			rs.runQuery(query);
			iter = rs.results();
			while( iter.hasNext() )
			{
			    request = (milillreq)iter.next();
			    if (dp.isXMLFormat()){
				request.printXML(p);
				p.println("");
			    }
			    else request.printObject(p, m_cDelimiter);
			}
			nStart += 50;
		    }
		    if (dp.isXMLFormat()){
			p.println("</REQUESTARCHIVE>");
		    }
		    p.flush();

		    if (dp.isViewAfterDownload()){
			iiisimpletexteditor editor = new iiisimpletexteditor();
			editor.setEditable(false);
			editor.setFile(file);
			editor.display(true);
		    } else {
			milmsgbox msgbox = new milmsgbox("Download Complete");
			msgbox.addMessage(m_String.getString("Download completed."));
			msgbox.showDialog(milcircmainpanel.this);
		    }
		}
		catch (IOException ioe)
		{
		    milmsgbox mb = new milmsgbox("Download Error");
		    mb.addMessage(m_String.getString("There was an error downloading"));
		    mb.addMessage(m_String.getString("this file.  Please try again."));
		    mb.showDialog(milcircmainpanel.this);
		}
		finally
		{
		    // The writer is closed whether or not writing failed.
		    if (p != null)
			p.close();
		}
	    }
	};
	iiiframecontroller.getInstance().setBusy(r);
	}
    }

    public void refresh()
    {
	refresh(false);
    }

    public void printRequestTable()
    {
	iiithread thread = new iiithread("printrequests-thread")
	{
	    public void run()
	    {
	        milprinter.getStandardPrinter().print(getMainRequestPanel());
	    }
	};
	// A daemon thread, so printing does not keep the JVM alive.
	thread.setDaemon(true);
	thread.start();
    }

    public visitingpatronmode getVisitingPatronMode() {
        return m_VisitingPatronMode;
    }

    public void setVisitingPatronMode(visitingpatronmode m_VisitingPatronMode) {
        this.m_VisitingPatronMode = m_VisitingPatronMode;
    }

    private static String getToolTipText( Action a )
    {
        // Builds a tooltip from the description and shortcut, for example "Return to Browsing"
        // plus the platform's modifier text, a dash and "B". An empty description or no shortcut
        // returns the description alone.
        String               sDesc = (String)a.getValue( Action.SHORT_DESCRIPTION );
        if (sDesc == null || sDesc.length() == 0)
            return( sDesc );
        KeyStroke     accel = (KeyStroke)a.getValue( Action.ACCELERATOR_KEY );
        if (accel == null)
            return( sDesc );
        StringBuffer    buf = new StringBuffer();
        buf.append( sDesc );
        buf.append( ' ' );
        int  modifiers = accel.getModifiers();
        if (modifiers > 0)
        {
            buf.append( KeyEvent.getKeyModifiersText( modifiers ) );
            buf.append( '-' );
        }
        buf.append( KeyEvent.getKeyText( accel.getKeyCode() ) );
        return( buf.toString() );
    }

    private class ActionChangedListener
        implements PropertyChangeListener
    {
        JButton button;

        ActionChangedListener( JButton b )
        {
            setTarget( b );
        }

        public void propertyChange( PropertyChangeEvent e )
        {
            String    propertyName = e.getPropertyName();

           // Copies name, enabled, icon and shortcut changes from the action onto the bound
           // button.
           if ( e.getPropertyName().equals(Action.NAME) )
            {
                String text = (String)e.getNewValue();
                button.setText(text);
                button.repaint();
            }
	    else if ( propertyName.equals("enabled") ) {
		Boolean enabledState = (Boolean)e.getNewValue();
		button.setEnabled( enabledState.booleanValue() );
		button.repaint();
	    }
            else if ( e.getPropertyName().equals(Action.SMALL_ICON) )
            {
                Icon icon = (Icon)e.getNewValue();
                button.setIcon(icon);
                button.invalidate();
                button.repaint();
            }
            else if ( e.getPropertyName().equals(Action.ACCELERATOR_KEY) )
            {
                Action a = (Action)e.getSource();
                button.setToolTipText( getToolTipText( a ) );
            }
        }

        public void setTarget( JButton b )
        {
            button = b;
        }
    };

  /**
   * Export model for ILL requests. Rows are fetched once and cached, so later calls return the
   * same rows whatever delimiter or format they ask for.
   */
  private class milillExportModel
    extends AbstractExportModel
  {
    milillquery mq = null;
    Vector results = null;

    public boolean isOutputMethodSupported(String sToken) {
	// Only these output tokens are offered for export.
	String sSupported = "Excel|PrintFile|CSVFile|TabbedFile";
	return checkSupportedMethod(sSupported, sToken);
    }

	protected milillExportModel(Object mq) {
		super(mq);
		this.mq = (milillquery)mq;
	}

    public String getTempFilename() {
	return "illreq";
    }

      protected Vector getDelimitedOutput(Frame frame, boolean bVecOfV, String sDelimiter, String sTitle) {
	  // Fetches pages of at most 50; 120 requests are read as 50, 50 and 20. Only the first
	  // character of the delimiter is used.
	  if(results != null)
	      return results;
	    
	milillresultset rs = new milillresultset();

	results = new Vector();

	java.util.Iterator iter = null;
	int totalHits = getMainRequestPanel().getRequestCount();
	int nStartPos = 0, nEndPos = 0;

	// fetch the results in pages of 50
	while(nStartPos < totalHits)
	    {
		nEndPos = nStartPos + 50;
		if(nEndPos > totalHits)
		    nEndPos = totalHits;

		mq.getRange(nStartPos, nEndPos - nStartPos);
		rs.runQuery(mq);
		iter = rs.results();

		while(iter.hasNext()) {
		    milillreq request = (milillreq)iter.next();
		    if(bVecOfV)
			{
			    results.add(request.printToVec());
			}
		    else
			{
			    results.add(request.printToString(sDelimiter.charAt(0)));
			}
		}
		
		nStartPos += 50;	
	    }

	return results;
      }

	/**
	 * The export has no title rows.
	 */
	protected int getNumberOfTitleRows() {
	    return 0;
	}

  }
}
