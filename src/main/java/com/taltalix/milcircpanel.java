package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import com.taltalix.asrs.ASRS;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.WorkRec;
import java.awt.event.KeyEvent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Set;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.WindowConstants;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordUtils;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import java.awt.Cursor;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import java.util.Date;
import java.beans.PropertyChangeListener;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Main circulation panel. It keeps the current circulation mode, the display mode number and the
 * navigation bar in step, and builds the circulation desk, resource-sharing, use count and
 * held-items-delivery submenus.
 */
/**
 * Circulation panel that builds either the ILL or the DCB navigation bar from manager options, and
 * that also takes camera, circ and record events through the listener interfaces it implements.
 */
/**
 * Circulation main panel that holds the check panel, brief patron and patron browse, one recycled
 * bib dialog and one edit dialog, and stores patron pictures and signatures as variable fields.
 */
/**
 *
 * milcircpanel has the functionality for a $SYSTEM_TYPE Circulation screen.  This
 * includes the sub panels for patron display, checking items in and out,
 * and related user interface information.
 *
 */
/**
 * Main circulation panel. It reacts to brief-patron and edit-record events, downloads request
 * lists, and builds its stats, request and download panels on first use.
 */
/**
 * Main work panel of the Circulation and ILL applications. This is a Class that derives from
 * milmainpanel
 * 
 * @see milmainpanel
 * @see iiimainpanel
 * @see iiiworkpanel
 */
@SuppressWarnings("serial")
public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener {
	public static final String PATRON_RECORD = "patron_record";
	public static final String ITEM_RECORD = "item_record";
	public static final String SHOW_CARD = "show_card";
	public static final String DISABLE_ALL_PATRON_BUTTONS = "disable_all_pbtns";
	public static final String ENABLE_ALL_PATRON_BUTTONS = "enable_all_pbtns";

	public static final int VP_CAMPUS_LIST_LEN = 20;

	// Permissions strings used to look up permission levels.
	// Circ Desk
	public static final String BACKDATE = "ci_date_passwd_lvl";
	public static final String ALTER_DUEDATE_PERM = "due_date_passwd_lvl";
	public static final String WAIVEFINE = "wav_fine_passwd_lvl";
	public static final String COLLECTFINE = "col_fine_passwd_lvl";
	public static final String VIEWCHECKOUT = "view_co_passwd_lvl";
	public static final String CIRCINDEX = "circ_index_password";
	public static final String CHECKINWAIVEFINES = "checkin_waive_fines";
	// Check In/Out Panels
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

	// SUBMENUS/MENU BARS
	public static final String FILE_MENU = "&File";
	public static final String RECENT_PATRONS_MENU = "&Recent Patrons";
	public static final String NAVBAR_MENU = "&Navigation Bar";

	public static final String VIEW_RECORD_MENU = "&Full Record";

	// ACTION STRINGS -- USED BY SUBMENUS (VIEW MENU)
	public static final String ACTN_BOOKINGS = "BookingsTab";
	public static final String ACTN_CAMERA_OPTIONS = "CameraOptions";
	public static final String ACTN_CHECKIN = "CheckInMode";
	public static final String ACTN_DCB_VIRTUAL_CHECKIN = "DCBVirtualCheckInMode";
	public static final String ACTN_DCB_REAL_CHECKIN = "DCBRealCheckInMode";
	public static final String ACTN_DCB_PATRON_CHECKOUT_SUBMENU = "&Patron Check-Out";
	public static final String ACTN_CHECKOUT = "CheckOutTab";
	public static final String ACTN_CHECKEDOUT_ITEMS = "CheckedOutItemsTab";
	public static final String ACTN_EXPIRED_HOLDS = "ExpiredHoldsMode";
	public static final String ACTN_FAMILY = "FamilyTab";
	public static final String ACTN_FINES = "FinesTab";
	public static final String ACTN_HOLDS = "HoldsTab";
	public static final String ACTN_ILL = "ILLTab";
	public static final String ACTN_ILL_UNLOCK_OLD = "ILLUnlockOld";
	public static final String ACTN_ILL_SEND_ARTEMAIL_FILE = "ILLSendARTEmailFile";
	public static final String ACTN_INN_REACH = "INNReachTab";

	public static final String ACTN_CIRCDESK_SUBMENU = "Circulation &Desk";
	public static final String ACTN_CIRCDESK_SUBMENU_UP = "Circdesk Up";
	public static final String ACTN_HOMEBND_RPT = "HomeboundRptMode";
	public static final String ACTN_IR_CHECKOUT = "IRCheckOutMode";
	public static final String ACTN_MERGE_PATRONS = "MergePatronsMode";
	public static final String ACTN_OUTSTD_HOLDS = "OutStdHoldsMode";
	public static final String ACTN_MILFINESPAIDMODE = "Milfinespaidmode";
	public static final String ACTN_PATRON_CHECKIN = "PatronCheckinTab";
	public static final String ACTN_RENEW = "RenewMode";
	public static final String ACTN_RESERVES = "CourseReservesMode";
	public static final String ACTN_TITLE_HOLDS = "TitleHoldsMode";
	public static final String ACTN_USECNT_SUBMENU = "Count &Use";
	public static final String ACTN_USECNT_SUBMENU_UP = "Usecount Up";
	public static final String ACTN_INNREACH_SUBMENU = "&INN-Reach";
	public static final String ACTN_INNREACH_SUBMENU_UP = "INN-Reach Up";
	public static final String ACTN_IUSE1_COUNT = "IUSE1Count";
	public static final String ACTN_IUSE2_COUNT = "IUSE2Count";
	public static final String ACTN_IUSE3_COUNT = "IUSE3Count";
	public static final String ACTN_PORTABLE_COUNT = "PortableCount";
	public static final String ACTN_BYPATRON_COUNT = "ByPatronCount";
	public static final String ACTN_VISITING_PATRON = "VisitingPatronMode";
	public static final String ACTN_UNWANTED = "ReturnUnwantedItem";
	// Shipping Shelf module
	public static final String ACTN_SHIPSHELF_SUBMENU = "Held Items Delivery (&6)";
	public static final String ACTN_SHIPSHELF_SUBMENU_UP = "Held Items Delivery Up";
	public static final String ACTN_RECEIVE_SHIPSHELF = "Receive";
	public static final String ACTN_MANAGE_SHIPSHELF = "Manage In-Transit Items";

	public static final String ACTN_HOMEROOM_NOTICES = "Overdue Reports";
	public static final String ACTN_NOTICES = "Notices";
	public static final String ACTN_RAPID_UPDATE = "Rapid Update";
	public static final String ACTN_CREATELISTS = "Create Lists";
	public static final String ACTN_MILSTAT = "StatisticsMode";

	// CIRC.DISTANCE LEARNING FUNCTIONALITY HIGHER ED
	public static final String ACTN_DISTLEARN_SUBMENU = "Pic&kup Anywhere";
	public static final String ACTN_DISTLEARN_SUBMENU_UP = "Pickup Anywhere Up";
	public static final String ACTN_DISTLEARN_CHECKOUT = "Check-Out";
	public static final String ACTN_DISTLEARN_RECEIVE = "Receive Item";
	public static final String ACTN_DISTLEARN_RETURN = "Return Item";
	public static final String ACTN_DISTLEARN_HOLDSHELF = "Holdshelf";
	public static final String ACTN_DISTLEARN_STAT = "Statistics";

	public static final String ACTN_ASRS = "ASRSMaintenanceMode";
	public static final String ACTN_MOBILE_COLLECTION = "MobileCollectionsMode";

	public static final String ACTN_BOOKINGS_MAINT = "Bookings Maint";
	public static final String ACTN_BOOKINGS_EVENT = "Bookings Event";
	public static final String ACTN_DOUBLE_CHECK = "Deposit Collection Checkin";
	public static final String ACTN_TRANS_PAGE = "TransferPagedItemsMode";
	public static final String ACTN_JLOAD = "JLoad Mode";
	public static final String ACTN_TOO_LONG_REPORTS = "TooLongReportsMode";
	// Predefined Routes
	public static final String ACTN_MOBILEROUTES = "Predefined Ro&utes";
	public static final String ACTN_COLLECT_AGENCY = "Collection Agency";

	// ILL Edit Record dropdowns; patron type, item type, and General Agency.
	public static final String ACTN_PATRONTYPE = "&Patron Type";
	public static final String ACTN_GENERALITEMTYPES = "&General Item Types";
	public static final String ACTN_GENERALAGENCY = "General &Agency";

	public static final String ACTN_ENTER_MODE = "EnterMode";
	public static final String ACTN_PENDING_MODE = "PendingMode";
	public static final String ACTN_RECEIVE_MODE = "ReceiveMode";
	public static final String ACTN_NEW_MODE = "NewMode";
	public static final String ACTN_ARTEMAIL_MODE = "ArtemailMode";
	public static final String ACTN_CANCELED_MODE = "CanceledMode";
	public static final String ACTN_RETURNS_MODE = "ReturnsMode";
	public static final String ACTN_FILLED_MODE = "FilledMode";

	/**
	 * These mode objects are static, so all panels share the same instances.
	 */
	public static final AppMode TASK_BUILDER_MODE = new milmainpanel.TaskBuilderMode();
	public static final AppMode DELETE_RECS_MODE = new milmainpanel.CreateDeleteRecsMode();

	public static final String ACTN_CLOSE_RECORD = "CloseRecord";
	public static final String ACTN_PRINT_TABLE = "PrintTable";

	/**
	 * Both separator constants hold "Separator", so they compare equal and cannot be told apart by
	 * value.
	 */
	public static final String CANCELLED_SEPARATOR = "Separator";

	public static final String DOWNLOAD_SEPARATOR = "Separator";

	////////////////////////////////////////////////////////
	// a base protocol object for use by all other panels
	//
	public static milcircprotocol m_Protocol = null; // protocol object for
														// communicating with
														// mil daemon
	public static milcirceos m_MilCircEos = milcirceos.getInstance(); // eos
																		// object
																		// for
																		// system
																		// settings

	static public String PATRON_VIEWONLY_MSG = milcircpanel.m_String.getString("View-Only Mode(IN USE)");

	mode m_CurrentMode; // make this package accessable
	/** ID of initial navbar menu item */
	private int m_nInitialMode;
	/** internal tag of initial navbar menu item */
	private String m_sInitialMenuItem;

	private iiicardlayout m_CardLayout;
	private iiipanel m_CardPanel;

	/** The navigation bar. */
	iiinavbar m_IIINavBar; // navigation bar reference

	mccheckpanel m_CheckPanel;

	briefpatron m_BriefPatron; // brief view patron info
	browse m_PatronBrowse;
	private milcirccheckinpanel m_CheckInPanel;
	private milcircunwantedpanel m_UnwantedPanel;
	private List m_IndexLabelFilter = null;

	private ILSPanel m_MilSerBibPanel;
	Component m_ThisComponent = this;

	// Browse toolbar button action
	private BackToBrowseAction m_BackToBrowseActn;

	//Back to Browse Action
	static class BackToBrowseAction extends iiiaction {
		private boolean im_bPatronLoadedFromBrowse;
		private final milcircpanel owner;

		BackToBrowseAction(milcircpanel owner) {
			super("BackToPatronBrowse", "&Browse", "Browse", "Return to Browsing", IconProxy.getProxy("tbbrowse.gif"));
			this.owner = owner;
			im_bPatronLoadedFromBrowse = false; // disabled until user is found
												// in browse
		}

		public void actionPerformed(ActionEvent e) {
			// Cannot go back to browse in Title Hold
			if (!(owner.m_CurrentMode instanceof titleholdsmode)) {
				owner.doBackToPatron();
			}
		}

		public boolean isEnabled() {
			// Enabled only after a patron has been loaded from browse, and only while the browse
			// view is not already showing. The flag starts false, so the button is disabled until
			// then.
			return im_bPatronLoadedFromBrowse && !owner.isBrowseVisible();
		}
	}

	iiidialog m_BibDialog;

	private iiidialog m_EditDlg;
	private WindowListener m_EditDlgWindowListener;
	private iiidialog m_CameraOptionsDlg;

	private editrec m_Editrec = null; // persistent instance of
										// Editrec object
	private milcircsettingspanel m_settingsPanel; // settings panel
	private Map m_Permissions;

	protected Vector m_Listeners = new Vector();

	private RecordID m_CurrentPatronRecID = null; // record id number of the
													// active patron
	private RecordID m_LastBrowseItemSelected = null; // last item browsed by
														// patron
	private String m_sInitials = "";
	private String m_sPassword = "";
	private Vector m_CampusCodes = null;
	private Vector m_CampusNames = null;
	private boolean m_bToolbarClick = false; // toolbar indicator for mdi
												// navigation button activation

	private boolean m_bPatronHasMessages;
	private boolean m_bCreateRecordAllowed;
	private boolean m_bViewRecordAllowed;
	private boolean m_bEditRecordAllowed;

	private boolean m_bVisitingPatronInitted = false;
	/**
	 * When false, doEditRecord skips the server refresh.
	 */
	private boolean m_bIsPatronRecordNotify = true;

	boolean m_bVisitingPinRequired = false;

	private boolean m_bExternalPatronImages = false;
	private boolean m_bInternalPatronImages = false;

	// are we in milcirc or milill?
	public boolean m_bIsIllMode = false;

	// DCB common ILL/CIRC functionality
	public boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

	private milillstatpanel m_StatPanel;

	private ArrayList m_Cards;
	private mililldownloadpanel m_DownloadPanel; // for creating/holding
													// download information
													// for statistics panel.
	milillreqpanel m_MainRequestPanel;

	/**
	 * Tab is the default field delimiter.
	 */
	private char m_cDelimiter = '\t';

	// library name, set at startup
	public String m_sLibname = "";
	/**
	 * Starts at 1, so a first setMode(1) skips the mode switch and only selects tabs.
	 * doInitialMode relies on that for check-out.
	 */
	public int m_nDisplayMode = 1;

	// Active sub panel in bottom half of milcirc main panel
	iiipanel m_ActiveBottomPanel = null;

	// browse bar actions
	private iiiaction m_NextBrowseRecord = null;
	private iiiaction m_PrevBrowseRecord = null;

	/**
	 * Read once when the panel is constructed. It is 0 when the setting is absent.
	 */
	int m_NoticeCount = eo.getEOInt("notice_count", 0); // number of notices to
														// be printed, if any

	// used to save the patron record ID before it becomes null
	private RecordID oldPatronRecordID = null;

	// Recent Patron variables
	private int m_nMaxRecentPatrons = 0;
	private Vector m_RecentPatrons; // used to keep track of the recently
									// accessed patrons

	// Recent Checkins variables
	private int m_nMaxRecentCheckins = 0;
	private Vector m_RecentCheckins; // used to keep track of the recently
										// accessed checkins

	/**
	 * Class Constructor
	 */
	public milcircpanel(String sMode) {
		// call the superclass's constructor
		super();

		// Only the exact string "milill" selects ILL. Any other value selects Circulation. A null
		// sMode throws NullPointerException.
		m_bIsIllMode = sMode.equals("milill");
	}

	public String getApplicationName() {
		String Agency = "";
		// The agency, with a leading space, is added to the name only in DCB mode. For example,
		// agency "X" gives "... Circulation X".
		if (m_bDCBMode) {
			iiioptfile managerOpts = getManagerOptions();
			Agency = " " + managerOpts.getValue(OptionKey.AGENCY, "");
		}

		return m_String.getString(m_bIsIllMode ? "$SYSTEM_TYPE ILL" : "$SYSTEM_TYPE Circulation") + // overall
																// application
																// name
				Agency;
	}

	/**
	 * Initialize the component, and threads
	 */
	public void init() {
		super.init();
		// The maximum must equal the number of m_Progress.incrementValue() calls made before the
		// panel is visible. If a call is added or removed, update this count, or the bar will stop
		// short of full or run past it.
		m_Progress.setMaximum(38); // Needs to be updated to the last
									// m_Progress.incrementValue() call before
									// visible.
		if (m_bIsIllMode)
			mililloptions.getInstance();
		// These are static settings, so they apply to every browse in the process, not just this
		// panel.
		browse.allowZ39Searches(false);
		browse.allowInnViewSearch(false);

		// m_Protocol is static, so it is shared by every instance. It is null until init() runs.
		m_Protocol = new milcircprotocol();

		// we need to know if we're using external and/or internal patron images.
		String strPatronImagesOption = m_MilCircEos.codeToValue("patron_images");
		if (strPatronImagesOption != null) {
			if (strPatronImagesOption.compareTo("e") == 0)
				m_bExternalPatronImages = true;
			else if (strPatronImagesOption.compareTo("i") == 0)
				m_bInternalPatronImages = true;
			else if (strPatronImagesOption.compareTo("b") == 0) {
				m_bExternalPatronImages = true;
				m_bInternalPatronImages = true;
			}
		}

		getImages();
		// ILL is turned on only when the reply's "value" is exactly "true". A null reply or a
		// missing value leaves ILL as it was.
		milproto.Request req = new milproto.Request("getill");
		Map response = milproto.getDataConnection().sendGet(req);
		if (response != null) {
			String sIll = (String) response.get("value");
			if (sIll != null) {
				if (sIll.equals("true")) {
					AppContext.enableILL();
				}
			}
		}

		// Safe to call again. beforeVisible() calls it too, and only the first call creates the
		// bar.
		initializeNavigationBar();
	}

	protected boolean beforeVisible() {
		super.beforeVisible();
		if (m_bIsIllMode)
			iiiframecontroller.getInstance().setFrame(m_Frame);
		m_Progress.incrementValue();

		// Color the tabs for attention
		milcirctablepanel.setTabWarningColor(getUserOptions().getColor(OptionKey.TAB_WARNING_COLOR));

		// thread the building of ubiquitous panels.
		threadLoadBibPanel(); // This starts the thread for BibPanel

		iiioptfile managerOpts = getManagerOptions();
		// The title holds bib panel is loaded only when hold queue mode is on.
		if (managerOpts.getBooleanValue(OptionKey.HOLDQUEUE_MODE))
			threadLoadTitleHoldsBibPanel();

		editoptions editOpt = editoptions.sharedInstance();
		// The course reserves panel is loaded only when all three hold: course records are
		// primary, the user's course reserves level is above -1, and reserve mode is enabled.
		if (editOpt.isPrimaryRec(RecordType.COURSE, true) && getAuthorizedFunction(COURSERESERVESPERMISSION).getLevel() > -1
				&& managerOpts.getBooleanValue(OptionKey.RESERVE_MODE))
			threadLoadCourseReservesBibPanel();

		m_Progress.setText("Setting Up Milcirc", true);
		m_Progress.setText("Setting Up Panels", true);

		m_Progress.incrementValue();
		// Construct listeners for typing and buttons.
		m_Progress.setText("Setting Up Listeners", true);
		addMilcircListener(this);
		m_Progress.setText("Creating Menu", true);

		// TOOLBAR BUTTONS
		m_Frame.setToolbar(new iiitoolbar());
		m_Frame.setWorkPanel(this);
		setupActions();

		m_Progress.incrementValue();
		// ILL and Circulation start in different modes and set different display modes.
		if (m_bIsIllMode) {
			m_CurrentMode = milillmodefactory.createMode(this, 28);
			m_nDisplayMode = 0;
		} else {
			m_CurrentMode = circmodefactory.createMode(this, 1);

			m_nDisplayMode = 1;
		}
		// The data panel singleton is the default bottom panel until a mode swaps in another one.
		m_ActiveBottomPanel = milcircdatapanel.getInstance();

		milcircdatapanel.getInstance().startPanel();

		m_Progress.incrementValue();

		initializeCheckPanel();
		m_CheckPanel.startPanel();
		m_CheckPanel.setBorder(BorderFactory.createEtchedBorder());

		m_Progress.incrementValue();

		initializeBriefPatron();
		m_BriefPatron.startPanel();
		m_BriefPatron.setBorder(BorderFactory.createEtchedBorder());

		m_Progress.incrementValue();

		m_Progress.incrementValue();
		initializeCardPanel();
		initializeScanPanel();

		m_Progress.incrementValue();
		milproto m = milproto.getDataConnection();
		milproto.Request req = new milproto.Request("libname");
		Map response = m.sendGet(req);
		m_sLibname = (String) response.get("value");

		m_Progress.incrementValue();

		m_Progress.setText("Laying out Panels", true);

		// The layout must be a BorderLayout before m_CardPanel is added with the CENTER constraint
		// below.
		this.setLayout(new BorderLayout());

		initializeNavigationBar();
		m_Frame.setNavigationBar(m_IIINavBar);

		// add the card panel after the card panel has been filled
		addCard(scanpanel.getInstance(), scanpanel.getInstance().getName());

		this.add(m_CardPanel, BorderLayout.CENTER);
		setupNavBar();

		if (m_bIsIllMode) {
			milaboutpanel.setDefault("$SYSTEM_TYPE ILL", version.MILILLVERSION);
		} else {
			milaboutpanel.setDefault("$SYSTEM_TYPE Circulation", version.MILCIRCVERSION);
		}

		// The navigation bar is set on the frame either way. Here it is only hidden when the user
		// option is off.
		if (!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR)) {
			hideNavBar();
		}
		// The mode is entered first. The brief patron view is then cleared with null, so the panel
		// opens with no patron.
		m_CurrentMode.enter();
		doBriefPatron(null);

		return true;
	}

	protected String getMaxHeapDefault() {
		return "134217728";
	}

	protected void afterVisible() {
		iiioptfile managerOpts = getManagerOptions();
		// With no user signed in there are two paths. If initials are required up front, the user
		// is prompted. Otherwise the mode finishes its setup first, and then a default user is
		// built from the configured initials.
		if (user.getCurrentUser().isNobody()) {
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT))
				setInitials();
			else {
				m_CurrentMode.postEnterInitialization();
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				if (initials != null && initials.length() > 0)
					try {
						// An IllegalArgumentException from the user constructor is swallowed.
						// Startup then goes on with nobody signed in, instead of failing.
						user.setCurrentUser(new user(initials, "\1\2\3"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
			}
		} else
			m_CurrentMode.postEnterInitialization();

		// In DCB mode an empty agency only raises a warning. Startup still continues.
		if (m_bDCBMode && (managerOpts.getValue(OptionKey.AGENCY, "")).compareTo("") == 0) {
			milmsgbox mb = new milmsgbox("Message", 0);
			mb.addMessage(m_String.getString("Agency is not set."));
			mb.showDialog(this);
		}

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		// ClearInitials is enabled only when a user is set. SetInitials is always enabled.
		boolean enable = !user.getCurrentUser().isNobody();
		actionMgr.setEnabled("ClearInitials", enable);

		actionMgr.setEnabled("SetInitials", true);

		// The socket is set up here, before the protocol is sent the claims-returned setting just
		// below.
		m_Protocol.sockInit();

		// remove claims returned notes if the option is set.
		boolean bRemoveClretNotes = managerOpts.getBooleanValue(OptionKey.REMOVE_CLRET_NOTES);
		m_Protocol.removeClaimsReturnedNotes(bRemoveClretNotes);

		// set settings screen username
		m_settingsPanel = new milcircsettingspanel(login.instance().getUsername());
		// pack it
		m_settingsPanel.pack();

		doCheckPanelFocus();

		// set mode text visibility
		boolean showCurrentModeText = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(showCurrentModeText);

		// This is a static setting, so it affects every table that uses BasicTableUI.
		BasicTableUI.setSelectRowOnRightClick(true);

		// The superclass step runs last, after this panel's setup is done.
		super.afterVisible();
	}

	/**
	 * Runs after the superclass has closed everything. The app goes back to its initial mode, and
	 * any patron still open is closed through the Close Record action. This happens only when the
	 * action manager exists and the action is enabled.
	 */
	protected void timedOut() {
		super.timedOut();
		// mainpanel closed everything, now go back to initial mode
		doInitialMode();

		if (getBriefPatron().getRecord() != null && iiiactionmanager.hasManager(this)) {
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			Action a = actionMgr.getAction(ACTN_CLOSE_RECORD);
			if (a != null && a.isEnabled()) {
				// Calls the action's handler directly with a built event (id 0) instead of a real
				// user click.
				a.actionPerformed(new ActionEvent(this, 0, "Close"));
			}
		}
	}

	/**
	 * Synchronized lazy creation. The layout and panel are always created together, so a non-null
	 * m_CardLayout implies m_CardPanel exists.
	 */
	private synchronized void initializeCardPanel() {
		if (m_CardLayout == null) {
			m_CardLayout = new iiicardlayout();

			m_CardPanel = new iiipanel(m_CardLayout);
		}
	}

	/**
	 * The panel is started before it is added, so every card is started exactly once per add.
	 */
	public synchronized void addCard(iiipanel aPanel, Object name) {
		initializeCardPanel();
		aPanel.startPanel();
		m_CardPanel.add(aPanel, name);
	}

	/**
	 * A name that matches no card leaves the current card showing, as CardLayout does.
	 */
	public synchronized void showCard(String name) {
		initializeCardPanel();

		m_CardLayout.show(m_CardPanel, name);
	}

	/**
	 * Returns false for a null name or before the card panel exists. Only iiipanel children are
	 * checked, matched by getName(). Other components never count.
	 */
	public synchronized boolean containsCard(String name) {
		if (m_CardLayout == null || name == null)
			return false;
		Component[] components = m_CardPanel.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof iiipanel) {
				String thisName = ((iiipanel) components[i]).getName();
				if (thisName != null && name.equals(thisName))
					return true;
			}
		}
		return false;
	}

	// ###### END CardPanel support methods #######
	final void initializeNavigationBar() {
		// Created once on first use. Later calls reuse the same bar.
		if (m_IIINavBar == null)
			m_IIINavBar = new iiinavbar();
	}

	public void showNavBar() {
		initializeNavigationBar();
		m_IIINavBar.setVisible(true);
		m_IIINavBar.revalidate();
	}

	public void hideNavBar() {
		initializeNavigationBar();
		m_IIINavBar.setVisible(false);
		revalidate();
	}

	//Setup all the actions for this panel
	private void setupActions()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		MilActions.getInstance().createCommonActions(this);

		//File Actions
		createFileActions(actionMgr);

		//Edit Actions
		createEditActions(actionMgr);

		//View Actions
		createViewActions(actionMgr);
		
		//Administration Actions
		createAdminActions(actionMgr);

		//Go Actions
		createGoActions(actionMgr);
		}

	private void createFileActions(iiiactionmanager actionMgr)
		{
		//File
		actionMgr.createMenu("&File");
		initializeRecentPatron();
		actionMgr.createSubMenu("&File", "&Recent Patrons");
		// Recent check-ins are not offered on DCB systems.
		if (!m_bDCBMode)
			initializeRecentCheckins();
			
		actionMgr.add("&File",
			new iiiaction("Exit", "E&xit")			//No Button Text, status bar text
				{
				public boolean isEnabled()
					{
					return milcircpanel.this.isModeChangeOk();
					}
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.systemExit();
					}
				});
		}

	private void createEditActions(iiiactionmanager actionMgr)
		{
		iiiaction selectAllAction = new iiiaction("SelectAll", "&Select All")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				m_CheckPanel.getILSModel().selectAll();
				}
			public boolean isEnabled()
				{
				// This needs a check panel with at least one hit and no modal activity.
				return !isModalActivated() && (m_CheckPanel != null) && m_CheckPanel.getHitCount() > 0;
				}
			};

		selectAllAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		actionMgr.add("&Edit", selectAllAction);

		//Preferences Action
		NamedAction prefsAction = createEditPreferencesAction();
		if (prefsAction != null)
			actionMgr.add("&Edit", prefsAction);
		}

	protected void createViewActions(iiiactionmanager actionMgr)
		{
		super.createViewActions(actionMgr);

		iiioptfile userOpts = getUserOptions();

		//View
		JMenuItem menuItem = actionMgr.add("&View", new iiiaction("ViewMode", "&Current Mode")	//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				userOptions uo = new userOptions(milcircpanel.this.m_Frame.getFrame());
				if (uo != null)
					uo.show();
				}
			public boolean isEnabled()
				{
				return isModeChangeOk();
				}
			public boolean isSelected()
				{
				return getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
				}
			}, false, true);
		// The menu item's initial check mark comes from the saved option; isSelected reads it live
		// afterwards.
		menuItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

		actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.NONE);
				}
			});
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only")	//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.TEXT_ONLY);
				}
			});
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only")			//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.IMAGES_ONLY);
				}
			});
		menuItem = actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.IMAGES_AND_TEXT);
				}
			});
		// "Image and Text" is the radio choice marked at startup.
		menuItem.setSelected(true);
		actionMgr.addToolbarSubmenu("&View");
		}

	private void createAdminActions(iiiactionmanager actionMgr)
		{
		actionMgr.createMenu("&Admin");

		actionMgr.add("&Admin",
			new iiiaction("SetInitials", "&Set Initials")
				{
				public void actionPerformed(ActionEvent evt)
					{
					if (milcircpanel.this.m_CurrentMode.modeCheckActivate("milcircadminmode", m_Frame.m_String.getString("FindInitialMessage"), true, ILSTimeoutS.NO_TIMEOUT))
						{
						milcircadminmode adminmode = (milcircadminmode)milcircpanel.this.m_CurrentMode;
						adminmode.setInitial(true);
						}
					}

				public boolean isEnabled()
					{
					// You can also set initials if it is never set
					return (isModeChangeOk() ||
						(milcircpanel.this.m_CurrentMode instanceof milcircadminmode && milcircpanel.this.m_CurrentMode.isActivated()));
					}
				});

		actionMgr.add("&Admin",
			new iiiaction("ClearInitials", "&Clear Initials")
				{
				public void actionPerformed(ActionEvent evt)
					{
					if (milcircpanel.this.m_CurrentMode.modeCheckActivate("milcircadminmode", m_Frame.m_String.getString("FindInitialMessage"), true, ILSTimeoutS.NO_TIMEOUT))
						{
						milcircadminmode adminmode = (milcircadminmode)milcircpanel.this.m_CurrentMode;
						adminmode.clearInitial(true);
						}
					}
				public boolean isEnabled()
					{
					// In either case Clear is offered only when initials are set.
					return ((isModeChangeOk() && milcircadminmode.gethasInitialSet()) ||
						((milcircpanel.this.m_CurrentMode instanceof milcircadminmode && milcircpanel.this.m_CurrentMode.isActivated()) && milcircadminmode.gethasInitialSet()));
					}
				});

		actionMgr.add("&Admin", new CheckBusyAction(this));

		NamedAction namedAction = createLoginManagerAction();
		if (namedAction != null)
			actionMgr.add("&Admin", namedAction);

		//Initials Manager Action
		createInitialsManagerAction(actionMgr);

		//Settings Action
		namedAction = createSettingsAction();
		if (namedAction != null)
			actionMgr.add("&Admin", namedAction);

		//Camera Options
		if (m_bInternalPatronImages)
			{
			actionMgr.add("&Admin",
				new iiiaction("CameraOptions", "Ca&mera Options")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
				{
					milcameraoptpane camopt = (milcameraoptpane)milcircpanel.this.m_Frame.showOptionPane("milcameraoptpane");
					if (camopt != null)
						{
						camopt.loadOptions();
						camopt.setCurrentMode(milcircpanel.this.m_CurrentMode);
						}
				}
				public boolean isEnabled()
					{
					return true;
					}
				});
			}

		if (m_bIsIllMode)
			{
			actionMgr.add("&Admin",
					new iiiaction("ILLUnlockOld", "&Free ILL Requests")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					//unlock all requests locked by anyone who is not currently logged in
					if (modeCheckActivate(milartemailcircmode.class, String.valueOf(FindInitialsDialog.CANCEL), false, ILSTimeoutS.NO_TIMEOUT))
						{
						NewHelpJDialog.showMessageDialog(m_Frame.getFrame(),
							milartemailcircmode.getInstance().checkLockedRequests(),
							m_String.getString("FreeILLRequests"),
							JOptionPane.INFORMATION_MESSAGE);
						}
					}
				public boolean isEnabled()
					{
					return isModeChangeOk();
					}
				});
			if (milillacqitems.getInstance().isAvailable(1))
				actionMgr.add("&Admin",
					new iiiaction("ILLSendARTEmailFile", "Send ARTEmail Re&quests")		//No Button Text, status bar text
					{
					public void actionPerformed(ActionEvent evt)
						{
						if (modeCheckActivate(milartemailcircmode.class, String.valueOf(FindInitialsDialog.CANCEL), false, ILSTimeoutS.NO_TIMEOUT))
							NewHelpJDialog.showMessageDialog(m_Frame.getFrame(),
										m_CurrentMode.retainMode(milartemailcircmode.getInstance())
										? milartemailcircmode.getInstance().postXMLOutputFile(true):
										illUtil.getErrorText(m_CurrentMode, milartemailcircmode.getInstance()),
									m_Frame.m_String.getString(ReplyBoxStr.GET),
										JOptionPane.INFORMATION_MESSAGE);
						}
					public boolean isEnabled()
						{
						return isModeChangeOk();
						}
					});
			}

		createAdminParametersActions(actionMgr);

		//Circ Parameter Actions
		addCircParamActions(actionMgr);
		}

	protected boolean paramIsAvailable(String paramName)
		{
		// This parameter file is never offered from this panel, whatever the superclass allows.
		if (paramName.equals("az2format.txt"))
			return false;
		else
			return super.paramIsAvailable(paramName);
		}

	private void createGoActions(iiiactionmanager actionMgr)
		{
		if (!m_bDCBMode)
			{
			actionMgr.add("&Go",
				new iiiaction("Millennium", "Millennium C&ontrol Bar")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.goControllerButton();
					}
				});
			}

		// Entries are action names or "Separator", and the Go menu follows this sequence.
		Vector order = new Vector();
		order.add("BackToPatronBrowse");
		order.add("BackToBrowse");
		order.add("Separator");
		order.add("Circulation &Desk");
		order.add("&Patron Check-Out");
		order.add("CheckInMode");
		order.add("DCBVirtualCheckInMode");
		order.add("IRCheckOutMode");
		order.add("DCBRealCheckInMode");
		order.add("VisitingPatronMode");
		order.add("TitleHoldsMode");
		order.add("ExpiredHoldsMode");
		order.add("ReturnUnwantedItem");
		order.add("OutStdHoldsMode");
		order.add("TransferPagedItemsMode");
		order.add("RenewMode");
		order.add("Notices");
		order.add("Milfinespaidmode");
		order.add("Overdue Reports");
		order.add("Count &Use");
		order.add("TooLongReportsMode");
		// Outside ILL mode, Rapid Update, Create Lists and Statistics sit before JLoad. In ILL
		// mode the same three are listed at the end, after the ILL modes.
		if (!m_bIsIllMode)
			{
			order.add("Separator");
			order.add("Rapid Update");
			order.add("Create Lists");
			order.add("StatisticsMode");
			}
		order.add("JLoad Mode");
		order.add("Separator");
		order.add("HomeboundRptMode");
		order.add("MergePatronsMode");
		order.add("&INN-Reach");
		order.add("Pic&kup Anywhere");
		order.add("Separator");
		order.add("ASRSMaintenanceMode");
		order.add("Bookings Maint");
		order.add("Bookings Event");
		order.add("Collection Agency");
		order.add("CourseReservesMode");
		order.add("Held Items Delivery (&6)");
		order.add("MobileCollectionsMode");
		order.add("Deposit Collection Checkin");
		if (m_bIsIllMode)
			{
			order.add("Separator");
			order.add("Circulation &Desk");
			order.add("CheckInMode");
			order.add("Separator");
			order.add("EnterMode");
			order.add("NewMode");
			order.add("ArtemailMode");
			order.add("PendingMode");
			order.add("ReturnsMode");
			order.add("FilledMode");
			order.add("CanceledMode");
			order.add("Separator");
			order.add("Rapid Update");
			order.add("Create Lists");
			order.add("StatisticsMode");
			}
		actionMgr.createMenu("&Go", order);
		if (m_BackToBrowseActn == null)
			m_BackToBrowseActn = new BackToBrowseAction(this);
		// The action is still created in ILL mode because restorePatronActions uses it without a
		// null check; it just isn't put on the Go menu here.
		if (!m_bIsIllMode)
			actionMgr.add("&Go", m_BackToBrowseActn, true);	 //add go to browser iiiaction
		}

	boolean isBrowseVisible()
		{
		// The browse list counts as visible only if it has been created and is showing.
		return m_PatronBrowse != null && m_PatronBrowse.isShowing();
		}

	protected boolean isTeleformsLoggingActive()
		{
		String notices_by_phone = milcirceos.getInstance().codeToValue("notices_by_phone");
		String tns_version = milcirceos.getInstance().codeToValue("tns_version");
		String tns_log_days_string = milcirceos.getInstance().codeToValue("tns_log_days");
		int tns_log_days = 0;
		// tns_log_days must be integer text or parseInt throws NumberFormatException; a missing
		// value counts as 0. Example: "true", "2" and "30" give true, while "true", "2" and "0"
		// give false.
		if (tns_log_days_string != null)
			tns_log_days = Integer.parseInt(tns_log_days_string);
		return (notices_by_phone != null && notices_by_phone.equals("true")) &&
			(tns_version != null && tns_version.equals("2")) && tns_log_days > 0;
		}

	protected boolean isNoticeHistoryActive()
		{
		return m_NoticeCount > 0;
		}

	public void restorePatronActions()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		//File Menu
		actionMgr.add("&File",
			new iiiaction("NewPatron", "&New Patron", "New", "New Patron Record",
				IconProxy.getProxy("tbnewrecord.gif"))		//create button
				{
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.newPatron();
					}
				public boolean isEnabled()
					{
					return m_bCreateRecordAllowed;
					}
				}, true);

		iiiaction closeAction = new iiiaction("CloseRecord", "&Close",
			"Close", "Close", IconProxy.getProxy("tbclosefolder.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				closePatron();
				}
			};
		// m_BriefPatron is dereferenced without initializeBriefPatron, so the brief patron panel
		// must exist before this method runs.
		if (m_BriefPatron.getRecord() == null)
			closeAction.setEnabled(false);
		closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		actionMgr.add("&File", closeAction, true);
		
		//View
		authorizedaction viewPatronAction = new authorizedaction("ViewPatron", "&Patron",
			"View", "View Patron Record", IconProxy.getProxy("tbviewrecord.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				viewPatron();
				}
			};
		if (m_BriefPatron.getRecord() == null)
			viewPatronAction.setEnabled(false);
		viewPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		actionMgr.add("&View", viewPatronAction, true);

		authorizedaction editPatronAction = new authorizedaction("EditPatron", "Pat&ron",
			"Edit", "Edit Patron Record", IconProxy.getProxy("tbeditrecord.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				editPatron();
				}
			};
		// Edit starts disabled for view-only patrons as well as when no patron is loaded.
		if (m_BriefPatron.getRecord() == null || isPatronViewOnly())
			editPatronAction.setEnabled(false);
		editPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		actionMgr.add("&Edit", editPatronAction, true);

		String patron_msg_disp = m_MilCircEos.codeToValue("patron_msg_disp");
		// A missing value or "0" leaves out the Messages action entirely.
		if (patron_msg_disp != null && !patron_msg_disp.equals("0"))
			{
			actionMgr.add("&View", new iiiaction("ViewPatronMessages", "&Messages",
				"Messages", "View Patron Messages", IconProxy.getProxy("tbmessage.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					brieflist currentBriefList = milcircdatapanel.getInstance().m_CurrentBriefList;
					BriefItem item  = currentBriefList.getSelectedItem();
					if (item != null)
						viewPatronMessages(item.getID());
					}
				}, true);
			// The Messages action starts disabled, and a loaded patron with messages enables it.
			actionMgr.setEnabled("ViewPatronMessages", false);
			}

		if (ASRS.getInstance().isActive())
			{
			actionMgr.add("&View", new iiiaction("ViewASRSPatronLog", "ASRS",
				"ASRS", "ASRS Patron Log", IconProxy.getProxy("tbasrspatronlog.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					ASRSLogMode ASRSlogmode = (ASRSLogMode)getMode(ASRSLogMode.getInstance());
					if (m_CurrentMode.retainMode(ASRSlogmode))
						ASRSlogmode.showPatronLog((PatronRecord)m_BriefPatron.getRecord());
					}
				}, true);
			// The ASRS log stays disabled until enablePatronButtons sees a loaded patron.
			actionMgr.setEnabled("ViewASRSPatronLog", false);
			}

		if (isTeleformsLoggingActive())
			{
			actionMgr.add("&View", new iiiaction("ViewTeleformLog", "Teleforms",
				"Teleforms", "Teleforms History", IconProxy.getProxy("tbteleformlog.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					teleformslogmode tflogmode = (teleformslogmode)getMode(teleformslogmode.getInstance());
					if (m_CurrentMode.retainMode(tflogmode))
						tflogmode.showTeleformsLog((PatronRecord)m_BriefPatron.getRecord());
					}
				}, true);
			// The Teleforms log stays disabled until enablePatronButtons sees a loaded patron.
			actionMgr.setEnabled("ViewTeleformLog", false);
			}

		//Tools
		if (isNoticeHistoryActive())
			{
			iiiaction sentNoticesAction = new iiiaction("NoticeHistory", "&Notice History",
				"Notice History", "Notice History", null)
				{
				public void actionPerformed(ActionEvent evt)
					{
					JLInternalFrame jlf = new JLInternalFrame(milcircpanel.this, "SentNotices");
					m_Frame.addjlinternalframe(jlf, "notice_history");		//no resource string
					}
				};
			actionMgr.add("&Tools", sentNoticesAction, false);
			}
			
		if (PostalRegister.hasPostalRegister())
			{
			actionMgr.add("&Tools", new iiiaction("PrintPostalRegister", "Print Postal Register", "Register", "Print Postal Register",
				IconProxy.getProxy("tbprintpostal.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					PostalRegister.printPostalRegister();
					}
				}, true);
			// Whether the postal register button is on comes from PostalRegister itself, not from
			// the patron state.
			actionMgr.setEnabled("PrintPostalRegister", PostalRegister.isToolbarEnabled());
			}

		// A freshly restored action set has no patron opened from the browse list, so the flag is
		// cleared here. m_BackToBrowseActn must already exist; it is created only in
		// createGoActions, so that has to run before this method.
		m_BackToBrowseActn.im_bPatronLoadedFromBrowse = false;
		m_BackToBrowseActn.setEnabled(false);
		actionMgr.add("&Go", m_BackToBrowseActn, true);	 //add go to browser action

		//next and previous
		if (m_NextBrowseRecord == null)
			{
			m_NextBrowseRecord = new iiiaction("NextRecord", "N&ext Record")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					doBrowseAction(new milcircevent(m_PatronBrowse, milcircevent.NEXT_RECORD));
					setupStatusbar();
					}
				};
			// The trailing true binds the shortcut to key release rather than key press.
			m_NextBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, ActionEvent.CTRL_MASK, true));
			}
		actionMgr.add("&File", m_NextBrowseRecord);
		actionMgr.setEnabled("NextRecord", false);

		if (m_PrevBrowseRecord == null)
			{
			m_PrevBrowseRecord = new iiiaction("PreviousRecord", "Pre&vious Record")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					doBrowseAction(new milcircevent(m_PatronBrowse, milcircevent.PREVIOUS_RECORD));
					setupStatusbar();
					}
				};
			m_PrevBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, ActionEvent.CTRL_MASK, true));
			}
		actionMgr.add("&File", m_PrevBrowseRecord);
		actionMgr.setEnabled("PreviousRecord", false);
		}

	public JLabel getModeLabel()
		{
		return m_Frame.getModeLabel();
		}

	public iiitoolbar getToolbar()
		{
		return m_Frame.getToolbar();
		}

	public void setCreateRecordAllowed(boolean bAllowed)
		{
		m_bCreateRecordAllowed = bAllowed;
		}

	public void setViewRecordAllowed(boolean bAllowed)
		{
		m_bViewRecordAllowed = bAllowed;
		}

	public void setEditRecordAllowed(boolean bAllowed)
		{
		m_bEditRecordAllowed = bAllowed;
		}

	private void disableAllPatronButtons()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		// There may be no manager yet; in that case there is nothing to disable.
		if (actionMgr == null)
			return;
		
		actionMgr.setEnabled("ViewPatron", false);
		actionMgr.setEnabled("EditPatron", false);
		actionMgr.setEnabled("NewPatron", false);
		actionMgr.setEnabled("PrintTable", false);
		actionMgr.setEnabled("BackToPatronBrowse", false);
		actionMgr.setEnabled("ViewPatronMessages", false);

		if (ASRS.getInstance().isActive())
			actionMgr.setEnabled("ViewASRSPatronLog", false);

		if (isTeleformsLoggingActive())
			actionMgr.setEnabled("ViewTeleformLog", false);

		if (isNoticeHistoryActive())
			actionMgr.setEnabled("NoticeHistory", false);

		// The mode is told to disable its own patron buttons only when one is current.
		if (m_CurrentMode != null)
			m_CurrentMode.updateProperty("disable_all_pbtns", null);	//fire "disable_all_pbtns"
		}

	protected void enablePatronButtons(boolean bPatronLoaded)
		{
		// Unlike disableAllPatronButtons, this assumes the action manager exists.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (bPatronLoaded && m_BriefPatron.getRecord() != null)
			{
			actionMgr.setEnabled("CloseRecord", true);
			// Even with a patron loaded, View and Edit stay off while the browse list is showing.
			actionMgr.setEnabled("ViewPatron", (m_bViewRecordAllowed && !isBrowseVisible()));
			actionMgr.setEnabled("EditPatron", (m_bEditRecordAllowed && !isBrowseVisible() && !isPatronViewOnly()));
			actionMgr.setEnabled("NewPatron", m_bCreateRecordAllowed);

			if (m_BackToBrowseActn != null)
				m_BackToBrowseActn.setEnabled(m_BackToBrowseActn.isEnabled());	//calls isEnabled
			actionMgr.setEnabled("ViewPatronMessages", (m_bPatronHasMessages && !isBrowseVisible()));

			if (ASRS.getInstance().isActive())
				actionMgr.setEnabled("ViewASRSPatronLog", true);
			if (isTeleformsLoggingActive())
				actionMgr.setEnabled("ViewTeleformLog", true);

			// m_CurrentMode is used here without the null check that disableAllPatronButtons
			// makes, so a mode must be current whenever this runs.
			m_CurrentMode.updateProperty("enable_all_pbtns", null);
			}
		else
			{
			actionMgr.setEnabled("CloseRecord", false);
			actionMgr.setEnabled("EditPatron", false);
			actionMgr.setEnabled("ViewPatron", false);
			actionMgr.setEnabled("PrintTable", false);
			// New Patron depends only on the permission, not on whether a patron is loaded.
			actionMgr.setEnabled("NewPatron", m_bCreateRecordAllowed);
			actionMgr.setEnabled("BackToPatronBrowse", false);
			actionMgr.setEnabled("ViewPatronMessages", false);
			if (ASRS.getInstance().isActive())
				actionMgr.setEnabled("ViewASRSPatronLog", false);
			if (isTeleformsLoggingActive())
				actionMgr.setEnabled("ViewTeleformLog", false);
			m_CurrentMode.updateProperty("disable_all_pbtns", null);
			}
		}

	private void setPatronMessage(int cnt)
		{
		m_bPatronHasMessages = cnt > 0;
		// With a count of 3 the label is the "Messages" string followed by "(3)". A count of 0 or
		// below gives the plain "Message" string and disables the action.
		String label;
		if (m_bPatronHasMessages)
			label = new StringBuffer().append(m_String.getString("Messages")).append("(").append(cnt).append(")").toString();
		else
			label = m_String.getString("Message");

		javax.swing.Action action = iiiactionmanager.getManager(this).getAction("ViewPatronMessages");
		// The action exists only if restorePatronActions created it, which requires
		// patron_msg_disp set to something other than "0".
		if (action != null)
			{
			action.putValue(javax.swing.Action.NAME, label);
			action.setEnabled(m_bPatronHasMessages);
			// The toolbar buttons are rebuilt so the new label and enabled state show at once.
			getToolbar().resetButtons();
			}
		}

	private void initializeScanPanel()
		{
		milcircdatapanel patronTabPanel = milcircdatapanel.getInstance();
		patronTabPanel.startPanel();
		patronTabPanel.addMilcircListener(this);

		// Install the successfully scanned patroninfo/patronrecord into the cardpanel
		scanpanel scanPanel = scanpanel.getInstance();
		// The current field values are passed as they stand, so the check panel and brief patron
		// must be created before this runs.
		scanPanel.setPanels(m_CheckPanel, m_BriefPatron);
		scanPanel.addCard(patronTabPanel, patronTabPanel.getName());
		}

	private void initializeCheckPanel()
		{
		// The panel is created once, so its listeners are registered only once.
		if (m_CheckPanel == null)
			{
			m_CheckPanel = new mccheckpanel(0);
			m_CheckPanel.addMilcircListener(this);
			m_CheckPanel.addCursorListener(this);
			}
		}

	public mccheckpanel getCheckPanel()
		{
		initializeCheckPanel();
		return m_CheckPanel;
		}

	final void initializeBriefPatron()
		{
		if (m_BriefPatron == null)
			{
			// Image support is fixed when the panel is created; later changes to the image flags
			// do not reach an existing brief patron.
			m_BriefPatron = new briefpatron(m_bExternalPatronImages || m_bInternalPatronImages);
			m_BriefPatron.addCursorListener(this);
			m_BriefPatron.addMilCameraListener(this);		//Add the brief patron panel as a camera listener
			m_BriefPatron.addRecordListener(this);
			}
		}

	public briefpatron getBriefPatron()
		{
		initializeBriefPatron();
		return m_BriefPatron;
		}

	public void doBriefPatron(WorkRec Record)
		{
		initializeBriefPatron();
		initializeCheckPanel();

		// The record must be a PatronRecord, or the cast throws ClassCastException.
		m_BriefPatron.setRecord((PatronRecord)Record);
		setupStatusbar();
		// This runs after the record and status bar are set, so the check panel switches to scan
		// input for the patron just shown.
		m_CheckPanel.setScanType();		//for scan mode
		revalidate();
		}

	public void doBriefPatronList(List Record, boolean bViewOnly)
		{
		initializeBriefPatron();
		initializeCheckPanel();

		m_BriefPatron.setRecordFields(Record, bViewOnly);
		m_CheckPanel.setScanType();		//for scan mode
		revalidate();
		}

	public void doBriefPatronList(List Record)
		{
		doBriefPatronList(Record, false);
		}

	final void initializePatronBrowse()
		{
		if (m_PatronBrowse == null)
			{
			m_PatronBrowse = new browse();
			m_PatronBrowse.setName("patron_browse");
			m_PatronBrowse.addCursorListener(this);
			// The patron browse list may not create records.
			m_PatronBrowse.getILSModel().setAllowCreateAny(false);
			m_PatronBrowse.addRecordListener(new recordlistener()
				{
				public void recordAction(recordevent e)
					{
					switch (e.getID())
						{
						case 0:
							{
							// The browse event is forwarded as a milcircevent with ID 500 and the
							// same record ID. Next and Previous are then re-read from the browse
							// position, so each one is disabled at its end of the list.
							milcircpanel.this.doBrowseAction(new milcircevent(e.getSource(), 500, e.getRecordID()));
							iiiactionmanager actionMgr = iiiactionmanager.getManager(milcircpanel.this);
							if (actionMgr != null)
								{
								actionMgr.setEnabled("NextRecord", milcircpanel.this.m_PatronBrowse.hasNextRecord());
								actionMgr.setEnabled("PreviousRecord", milcircpanel.this.m_PatronBrowse.hasPrevRecord());
								}
							milcircpanel.this.setupStatusbar();
							break;
							}
						case 3:
							milcircpanel.this.doBrowseItemSelected(e.getRecordID());
							break;
						case 4:
							milcircpanel.this.doBrowseQuit();
							break;
						default:
							break;
						}
					}
				});
			}
		}

	public browse getPatronBrowse()
		{
		initializePatronBrowse();
		return m_PatronBrowse;
		}

	private void initializeCheckInPanel()
		{
		if (m_CheckInPanel == null)
			{
			m_CheckInPanel = new milcirccheckinpanel();
			// startPanel runs once, at creation; later calls return the same panel.
			m_CheckInPanel.startPanel();
			}
		}

	public milcirccheckinpanel getCheckInPanel()
		{
		initializeCheckInPanel();
		return m_CheckInPanel;
		}

	private void initializeUnwantedPanel()
		{
		if (m_UnwantedPanel == null)
			{
			m_UnwantedPanel = new milcircunwantedpanel();
			m_UnwantedPanel.startPanel();
			}
		}

    /**
     * Initializes the unwanted panel on demand before returning it.
     */
    public milcircunwantedpanel getUnwantedPanel(){
        initializeUnwantedPanel();
        return m_UnwantedPanel;
    }

    /**
     * Restricts the ILS panel for circulation use: no authority, order, check-in or item creation,
     * and single-window mode. DCB systems list only item records; others list bib and item
     * records. This runs on every bib-panel start, so the settings are reapplied each time.
     */
    public ILSPanel getBibPanel() {
        m_MilSerBibPanel = ILSPanel.getInstance(true, "");
        m_MilSerBibPanel.getILSModel().enableCanCreateAuthority(false);
        m_MilSerBibPanel.getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN}, false);
        m_MilSerBibPanel.getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN, RecordType.ITEM}, false);
        if (m_bDCBMode) {
            m_MilSerBibPanel.setRectypes(new RecordType[]{RecordType.ITEM});
        } else {
            m_MilSerBibPanel.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
        }
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        return m_MilSerBibPanel;
    }

    /**
     * The filter is kept for the next bib-panel start. It reaches the browse at once only if the
     * panel already exists.
     */
    public void setIndexLabelFilter(List tags) {
        m_IndexLabelFilter = tags;
        if (m_MilSerBibPanel != null) {
            m_MilSerBibPanel.getBrowse().setIndexLabelFilter(tags);
        }
    }

    /**
     * Opens the bib panel in a browse dialog for check-in by title.
     */
    private void doBibPanelStart(String target) {
            cursorEvent(new cursorevent(this, 1));
            m_CheckPanel.disableObject();
            m_BriefPatron.disableObject();
            ((enableable) m_ActiveBottomPanel).disableObject();
            m_BibDialog = getRecycledBibDialog();
        if ((m_CurrentMode instanceof checkinmode) || (m_CurrentMode instanceof patroncheckinmode)) {
            getModeLabel().setText(m_String.getString("Check-In Mode_CIRC"));
        } else if (m_CurrentMode instanceof renewmode) {
            getModeLabel().setText(m_String.getString("Renew"));
        } else if (m_CurrentMode instanceof checkoutmode) {
            String sName = "";
            initializeBriefPatron();
            // With no patron loaded, the label shows an empty name.
            PatronRecord prec = m_BriefPatron.getRecord();
            if (prec != null) {
                sName = prec.getName();
            }
            m_BibDialog.getModeLabel().setText(m_String.format("Check Out For %0", new Object[]{sName}));
        }
        // getBibPanel resets the panel's restrictions. The view-only settings below are applied on
        // top of them.
        getBibPanel();
        m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(true);
        m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(false);
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        m_MilSerBibPanel.getILSModel().enableAllowEdit(false);
        m_MilSerBibPanel.setViewOnly(true);
        // Built after the panel is set to view-only. It receives the filter stored by
        // setIndexLabelFilter, which may be null.
        checkinbytitlemediator mediator = new checkinbytitlemediator(this, m_MilSerBibPanel, target, m_IndexLabelFilter);
        m_BibDialog.setWorkPanel(m_MilSerBibPanel);
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_BibDialog);
        // The Edit menu is removed from the dialog's action manager before the panel registers its
        // own actions.
        actionMgr.removeMenu("&Edit");
        m_MilSerBibPanel.setupActions(actionMgr);
        WindowAdapter listener = new WindowAdapter() {

            public void windowGainedFocus(WindowEvent e) {
                cadiiicomponent.setFocus(m_MilSerBibPanel.getBrowse().getTextbox());
            }
        };
        m_BibDialog.addWindowListener(listener);
        m_BibDialog.setTitle(m_String.getString("Browse"));
        m_BibDialog.pack();
        // A fixed 750 x 550 size replaces the packed size.
        m_BibDialog.setSize(750, 550);
        m_BibDialog.requestFocus();
        cursorEvent(new cursorevent(this, 2));
        // If the mediator already found an item for the target, the dialog is never shown. The
        // cleanup below still runs in that case.
        if (!mediator.itemWasFound()) {
            m_BibDialog.setVisible(true);
        }
        m_MilSerBibPanel.removeActions(actionMgr);
        // m_BibDialog is not created in this method, so the actions and window listener added
        // during this call are taken off again before returning. Otherwise a later call on the
        // same dialog would stack a second set onto it.
        hideBibPanelDialog();
        m_BibDialog.removeWindowListener(listener);
        mediator.prepareForGc();
    }

    public void setMode(int imode, tabpanel.Name tabName, String requestedSubMode) {
        if (imode != m_nDisplayMode) {
            // Kept so the check below can tell a real switch from changeMode handing back the same
            // mode object.
            mode oldMode = m_CurrentMode;
            if (m_bIsIllMode) {
                mode newMode = milillmodefactory.createMode(this, imode);
                newMode.setRequestedSubModeName(requestedSubMode);
                m_CurrentMode = m_CurrentMode.changeMode(newMode);
                // Only the ILL path clears the download panel on a mode switch.
                getDownloadPanel().clear();
            } else {
                mode newMode = circmodefactory.createMode(this, imode);
                newMode.setRequestedSubModeName(requestedSubMode);
                m_CurrentMode = m_CurrentMode.changeMode(newMode);
            }
            /* Only record the new display mode if the mode actually changed
             * or no display mode has been set yet.
             */
            if (oldMode != m_CurrentMode || m_nDisplayMode == -1) {
                m_nDisplayMode = imode;
            }

            // Uses m_nDisplayMode rather than imode. If changeMode kept the old mode, the nav bar
            // returns to the old mode's entry.
            updateNavBar(m_nDisplayMode);
            m_CurrentMode.requestFocus();
            // Fired whenever imode differed from the recorded display mode, even if changeMode
            // kept the old mode. The new value is the display name of whichever mode is current.
            PropertyChangeEvent e = new PropertyChangeEvent(this, "mode_change", null, m_CurrentMode.getDisplayName());
            firePropertyChange(e);
        }
        // Tab selection runs even when the mode did not change. Check-out is selected first, so
        // the requested tab is always reached from the check-out tab, and a request for check-out
        // selects it twice.
        if (tabName != null) {
            milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            milcircdatapanel.getInstance().setSelectedTab(tabName);
        }
    }

    public void setMode(int mode, tabpanel.Name tabName) {
        setMode(mode, tabName, null);
    }

    public void setMode(int mode) {
        setMode(mode, null, null);
    }

    public void setMode(int mode, String requestedSubMode) {
        setMode(mode, null, requestedSubMode);
    }

    public mode getMode() {
        return m_CurrentMode;
    }

    /**
     * A negative value means no initial mode. Mode 8 goes through doCountMode with the stored menu
     * item as its sub-mode. Mode 1 also selects the check-out tab.
     */
    final void doInitialMode() {
        if (m_nInitialMode > -1) {
            if (m_nInitialMode == 8) {
                doCountMode(m_sInitialMenuItem, 8);
            } else if (m_nInitialMode == 1) {
                setMode(m_nInitialMode, tabpanel.CHECK_OUT);
            } else {
                setMode(m_nInitialMode);
            }
        }
    }

    private void updateNavBar(int mode) {
        updateNavBar(mode, true);
    }

    final void updateNavBar(int mode, boolean bChangeState) {
        String menu = "Default";
        String menuitem = null;
        // Modes without a case here, such as 4, leave menu as "Default" and menuitem null. The
        // menu is then switched but the current state is left alone.
        switch (mode) {
            case 1:
                if (m_bDCBMode) {
                    menuitem = "&Patron Check-Out";
                } else {
                    menuitem = "Circulation &Desk";
                }
                break;
            case 2:
                menuitem = "RenewMode";
                break;
            case 3:
                menuitem = "CheckInMode";
                break;
            case 5:
                menuitem = "TitleHoldsMode";
                break;
            case 6:
                // On DCB systems the resource-sharing modes stay in the Default menu.
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "IRCheckOutMode";
                break;
            case 7:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "VisitingPatronMode";
                break;
            case 8:
                menu = "Count &Use";
                // The count sub-mode is read back from the current usecountmode. "IUSE1Count" is
                // used when the mode is another type or reports none.
                if (m_CurrentMode instanceof usecountmode) {
                    menuitem = ((usecountmode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    menuitem = "IUSE1Count";
                }
                break;
            case 9:
                menuitem = "CourseReservesMode";
                break;
            case 10:
                menuitem = "ExpiredHoldsMode";
                break;
            case 11:
                menuitem = "OutStdHoldsMode";
                break;
            case 12:
                menuitem = "HomeboundRptMode";
                break;
            case 13:
                menuitem = "MergePatronsMode";
                break;
            case 14:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "ReturnUnwantedItem";
                break;
            case 15:
                menu = "Held Items Delivery (&6)";
                if (m_CurrentMode instanceof ShipShelfMode) {
                    menuitem = ((ShipShelfMode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    // With no sub-mode from the current mode, users holding authorization 371 land
                    // on Receive and others on Manage In-Transit Items.
                    if (user.getCurrentUser().hasAuthorization(371)) {
                        menuitem = "Receive";
                    } else {
                        menuitem = "Manage In-Transit Items";
                    }
                }
                break;
            case 16:
                menuitem = "Overdue Reports";
                break;
            case 17:
                menuitem = "Notices";
                break;
            case 18:
                menuitem = "Create Lists";
                break;
            case 19:
                menuitem = "StatisticsMode";
                break;
            case 20:
                menu = "Pic&kup Anywhere";
                if (m_CurrentMode instanceof DLMode) {
                    menuitem = ((DLMode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    menuitem = "Check-Out";
                }
                break;
            case 21:
                menuitem = "ASRSMaintenanceMode";
                break;
            case 22:
                menuitem = "EnterMode";
                break;
            case 23:
                menuitem = "NewMode";
                break;
            case 24:
                menuitem = "ArtemailMode";
                break;
            case 25:
                menuitem = "PendingMode";
                break;
            case 26:
                menuitem = "CanceledMode";
                break;
            case 27:
                menuitem = "ReturnsMode";
                break;
            case 28:
                menuitem = "FilledMode";
                break;
            case 29:
                menuitem = "MobileCollectionsMode";
                break;
            case 30:
                menuitem = "Bookings Maint";
                break;
            case 31:
                menuitem = "Bookings Event";
                break;
            case 32:
                menuitem = "Deposit Collection Checkin";
                break;
            case 33:
                menuitem = "TransferPagedItemsMode";
                break;
            case 34:
                menuitem = "Collection Agency";
                break;
            case 35:
                menuitem = "JLoad Mode";
                break;
            case 36:
                menuitem = "DCBRealCheckInMode";
                break;
            case 37:
                menuitem = "DCBVirtualCheckInMode";
                break;
            case 38:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "TooLongReportsMode";
                break;
            case 39:
                menuitem = "Rapid Update";
                break;
            case 40:
                menuitem = "Milfinespaidmode";
                break;
            case 41:
                menuitem = milcircpanel.TASK_BUILDER_MODE.getActionID();
                break;
            case 42:
                menuitem = milcircpanel.DELETE_RECS_MODE.getActionID();
                break;
        }
        // The frame is laid out again only when setCurrMenu returns true.
        if (menu != null && m_IIINavBar.setCurrMenu(menu)) {
            redrawFrame();
        }
        // With bChangeState false, only the menu is switched.
        if (bChangeState && menuitem != null) {
            m_IIINavBar.setCurrState(menuitem);
        }
    }

    /**
     * sAction serves as the requested sub-mode and, for a usecountmode, as its select_count
     * property. The nav bar is refreshed afterwards so case 8 can read the sub-mode back from the
     * mode.
     */
    final void doCountMode(String sAction, int nCircmode) {
        setMode(nCircmode, sAction);
        if (m_CurrentMode instanceof usecountmode) {
            m_CurrentMode.updateProperty("select_count", sAction);
        }
        updateNavBar(m_nDisplayMode);
    }

    final void doShipShelfMode(String action, int circMode) {
        setMode(circMode, action);
        if (m_CurrentMode instanceof ShipShelfMode) {
            m_CurrentMode.updateProperty("submode", action);
        }
        updateNavBar(m_nDisplayMode);
    }

    /**
     * No requested sub-mode is passed to setMode here. sAction reaches a DLMode only through its
     * submode property.
     */
    final void doDistLearnMode(String sAction, int nCircmode) {
        setMode(nCircmode);
        if (m_CurrentMode instanceof DLMode) {
            m_CurrentMode.updateProperty("submode", sAction);
        }
        updateNavBar(m_nDisplayMode);
    }

    /**
     * invalidate marks the root pane's layout as stale, validate lays it out again, and repaint
     * schedules the redraw. Without validate the new menu would keep the old layout.
     */
    private void redrawFrame() {
        m_Frame.getRootPane().invalidate();
        m_Frame.getRootPane().validate();
        m_Frame.getRootPane().repaint();
    }

    /**
     * Check Out is always added and sets check-out mode. Every other entry appears only when
     * milcircdatapanel has that tab, and it selects the tab without changing the mode.
     */
    private void setUpCircdeskSubmenu() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "CheckOutTab",
                "C&heck Out", "Check Out", "Check Out", getManagerOption(OptionKey.CIRC_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
            }
        }, false);
        if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "CheckedOutItemsTab",
                    "Checked-Out Items", "Checked-Out Items", "Checked-Out Items", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "HoldsTab",
                    "Hol&ds", "Holds", "Holds", getManagerOption(OptionKey.CIRC_HOLDS_BY_TITLE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.HOLDS_PATRON);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.FINES) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "FinesTab",
                    "&Fines", "Fines", "Fines", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.FINES);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.CHECK_IN) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "PatronCheckinTab",
                    "&Check In_CIRC", "Check In_CIRC", "Check In_CIRC", getManagerOption(OptionKey.CIRC_CHECKIN_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.LINKED_PATRONS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "FamilyTab",
                    "Linked &Patrons", "Linked Patrons", "Linked Patrons", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.LINKED_PATRONS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.BOOKINGS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "BookingsTab",
                    "&Bookings", "Bookings", "Bookings", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.BOOKINGS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.ILL) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "ILLTab",
                    "I&LL", "ILL", "ILL", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.ILL);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.INNREACH) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "INNReachTab",
                    "I&NN-Reach", "INN-Reach", "INN-Reach", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.INNREACH);
                }
            }, false);
        }
    }

    /**
     * DCB form of the circulation desk submenu. It has fewer tabs, and the holds tab is labelled
     * Requests.
     */
    private void setUpDCBCircdeskSubmenu() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "CheckOutTab",
                "C&heck Out", "Check Out", "Check Out", getManagerOption(OptionKey.CIRC_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
            }
        }, false);
        if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "CheckedOutItemsTab",
                    "Checked-Out Items", "Checked-Out Items", "Checked-Out Items", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "HoldsTab",
                    "Reques&ts", "Requests", "Requests", getManagerOption(OptionKey.CIRC_HOLDS_BY_TITLE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.HOLDS_PATRON);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.INNREACH) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "INNReachTab",
                    "I&NN-Reach", "INN-Reach", "INN-Reach", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.INNREACH);
                }
            }, false);
        }
    }

    /**
     * Up one level rebuilds the circulation desk submenu, returns to check-out mode and selects
     * the check-out tab. The other submenus use the same steps.
     */
    private void setUpINNReachSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("&INN-Reach", "INN-Reach Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "IRCheckOutMode",
                "&Check-Out", "Check-Out", "Check-Out to Remote Site", getManagerOption(OptionKey.CIRC_IR_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_IRCHECKOUT);
            }
        });

        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "VisitingPatronMode",
                "&Visiting Patron Check-Out", "Visitor Check-Out", "VISITING PATRON CHECK-OUT", getManagerOption(OptionKey.CIRC_VISITING_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_VISITINGPATRON);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "ReturnUnwantedItem",
                "&Return Item", "Return Item", "Return Unwanted Item", getManagerOption(OptionKey.CIRC_UNWANTED_IMG)) {
            public void actionPerformed(ActionEvent e) {
                // Return Item also puts the check panel into check-in and shows the check-out tab.
                milcircpanel.this.setMode(circdefs.CIRC_RETURNUNWANTED);
                m_CheckPanel.setCheckin(true);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        // Reports is added only when the dp2_toolongdata option is set. The option defaults to
        // false.
        if (eo.getEOBoolean("dp2_toolongdata", false)) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "TooLongReportsMode",
                    "&Reports", "Reports", "Reports", getManagerOption(OptionKey.ILL_REPORTS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircpanel.this.setMode(circdefs.CIRC_TOOLONGREPORTS);
                }
            });
        }
    }

    private void setUpUsecountSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("Count &Use", "Usecount Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        // Item labels come from fixflds names. Each item's action command becomes the count
        // sub-mode.
        String sName = fixflds.getName("93");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE1Count",
                "&a:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_INTL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        sName = fixflds.getName("94");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE2Count",
                "&b:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_COPY_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        sName = fixflds.getName("74");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE3Count",
                "&c:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_IUSE3_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "PortableCount",
                "&Portable Reader", "Portable Reader", "PORTABLE READER", getManagerOption(OptionKey.CIRC_USECNT_PORTABLE_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        // Photocopies by Patron is added only when getAuthorizationID returns a non-negative id
        // for patroninhouseuse.
        if (getAuthorizationID("patroninhouseuse") >= 0) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "ByPatronCount",
                    "P&hotocopies by Patron", "PIUSE", "PIUSE", getManagerOption(OptionKey.CIRC_USECNT_PIUSE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
                }
            });
        }
    }

    /**
     * Sets up the Held Items Delivery submenu items
     */
    private void setUpShipShelfSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("Held Items Delivery (&6)", "Held Items Delivery Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("Held Items Delivery (&6)", "Receive",
                "&Receive Items for Held Items Delivery", "Receive", "Receive Items for Held Items Delivery", getManagerOption(OptionKey.CIRC_SHIPSHELF_RECV_IMG)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes a fixed sub-mode string, not the action command.
                milcircpanel.this.doShipShelfMode("Receive", circdefs.CIRC_SHIPPER);
            }
        }
        );
        m_IIINavBar.addMenuItem(new iiinavbaraction("Held Items Delivery (&6)", "Manage In-Transit Items",
                "&Manage Items In-Transit", "Manage", "Manage Items In-Transit", getManagerOption(OptionKey.CIRC_SHIPSHELF_VIEW_IMG)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doShipShelfMode("Manage", circdefs.CIRC_SHIPPER);
            }
        }
        );
    }

	/**
	 * Fills the Pickup Anywhere menu. Every entry names "Pic&kup Anywhere" as its parent, so this
	 * must run after that menu has been added.
	 */
	private void setUpDistLearnSubmenu()
	{
		// The first entry goes through add rather than addMenuItem. It moves between levels
		// instead of opening a Pickup Anywhere task.
		m_IIINavBar.add( new menuaction( "Pic&kup Anywhere", "Pickup Anywhere Up",
					"Up One Level", "Up One Level", "Up One Level", getManagerOption( OptionKey.CIRC_UPONELEVEL_IMG ) ) {
				public void doAction() {
					upOrDownOneLevel();
				}
			} );
		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Check-Out",
					"&Check-Out", "Check-Out", "Check-Out", getManagerOption( OptionKey.CIRC_DISTLEARN_CHECKOUT_IMG ) ) {
				public void doAction() {
					// Each action builds a new handler on m_root every time it is chosen. No
					// handler instance is kept between uses.
					new DistLearnCheckOutItem(m_root).startAnywhereCheckOut();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Receive Item",
					"&Receive Item", "Receive Item", "Receive Item", getManagerOption( OptionKey.CIRC_DISTLEARN_RECEIVE_IMG ) ) {
				public void doAction() {
					new DistLearnReceive(m_root).startReceive();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Return Item",
					"Return &Item", "Return Item", "Return Item", getManagerOption( OptionKey.CIRC_DISTLEARN_RETURN_IMG ) ) {
				public void doAction() {
					new DistLearnReturnItem(m_root).startReturnItem();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Holdshelf",
					"&Holdshelf", "Holdshelf", "Holdshelf", getManagerOption( OptionKey.CIRC_DISTLEARN_HOLDSHELF_IMG ) ) {
				public void doAction() {
					new DistLearnHoldshelf(m_root).startAnywhereHoldshelf();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Statistics",
					"&Statistics", "Statistics", "Statistics", getManagerOption( OptionKey.CIRC_DISTLEARN_STAT_IMG ) ) {
				public void doAction() {
					new DistLearnStatistics(m_root).startStatistics();
				}
			} );
	}


	/**
	 * Builds the whole navigation bar. The blocks below run in a fixed order, and the first block
	 * that qualifies and sets an initial mode decides which item opens first. Moving a block can
	 * change the default screen.
	 */
	private void setupNavBar()
	{
		// First, find out what our preferred mode is

		String sMode = getUserOptions().getValue( OptionKey.NAVIGATION_BAR_MODE );
		// A null or unrecognised option value falls back to IMAGE_AND_TEXT. Only exact matches
		// select TEXT_ONLY or IMAGE_ONLY.
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;

		if ( sMode != null )
		{
			if ( sMode.equals( iiinavbar.TEXT_ONLY.toString() ))
				mode = iiinavbar.TEXT_ONLY;
			else if ( sMode.equals( iiinavbar.IMAGE_ONLY.toString() ))
				mode = iiinavbar.IMAGE_ONLY;
		}

		// Called before any use of m_IIINavBar in this method.
		initializeNavigationBar();

		m_IIINavBar.setButtonMode( mode );

		// Reset before any item is added. The "< 0" guards below rely on -1 meaning that no
		// initial mode has been chosen yet.
		m_nInitialMode = -1;
		m_sInitialMenuItem = "";

		m_IIINavBar.add(new menuaction("Default", "Millennium", "$SYSTEM_TYPE",
			"$SYSTEM_TYPE", "$SYSTEM_TYPE", "millennium.gif") {});

		iiioptfile managerOpts = getManagerOptions();

		// ILL mode takes precedence over DCB mode. The standard circulation items below are added
		// only when neither mode is set.
		if (m_bIsIllMode)
			setupIllNavBar();
		else if (m_bDCBMode)
			setupDCBNavBar();
		else
		{

		    // Each item with an authorization check needs a level above -1 and its manager option
		    // turned on. If either fails, the item is left out.
		    if (getAuthorizedFunction("checkout").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CHECKOUT_MODE))
		    {
			    m_IIINavBar.addMenu(new menuaction("Default", "Circulation &Desk", "Circulation &Desk",
					"Circulation Desk", "CIRCULATION DESK", getManagerOption( OptionKey.CIRC_CHECKOUT_IMG )) {});

			    // Only the first qualifying item sets the initial mode, so later items never
			    // replace an earlier choice. m_nInitialMode and m_sInitialMenuItem are always set
			    // together and must stay paired.
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 1;
					m_sInitialMenuItem = "CheckOutTab";
				}
			    // Called after addMenu so that the submenu items have their parent menu entry.
			    setUpCircdeskSubmenu();
		    }


		    if (getAuthorizedFunction("checkin").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CHECKIN_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "CheckInMode",
				    "&Check-In (No Patron)", "Check-In_CIRC", "CHECK-IN (NO PATRON)", getManagerOption( OptionKey.CIRC_CHECKIN_IMG )) {});
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 3;
					m_sInitialMenuItem = "CheckInMode";
				}
			}

		    if (managerOpts.getBooleanValue(OptionKey.HOLDQUEUE_MODE))
		    {
				if (m_bDCBMode)
					m_IIINavBar.addMenuItem(new menuaction("Default", "TitleHoldsMode",
						"Search / &Requests by Title", "Search / Requests", "SEARCH / REQUESTS BY TITLE", getManagerOption( OptionKey.CIRC_HOLDS_BY_TITLE_IMG ) ) {});
				else
					m_IIINavBar.addMenuItem(new menuaction("Default", "TitleHoldsMode",
							"Search / &Holds by Title", "Search / Holds", "SEARCH / HOLDS BY TITLE", getManagerOption( OptionKey.CIRC_HOLDS_BY_TITLE_IMG ) ) {});

			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 5;
					m_sInitialMenuItem = "TitleHoldsMode";
				}
			}

			if (getAuthorizedFunction("clear_holdshelf").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CLEARHOLDSHELF_MODE))
			{
			    m_IIINavBar.addMenuItem(new menuaction("Default", "ExpiredHoldsMode", "Cle&ar Holdshelf",
				    "Clear Holdshelf", "CLEAR HOLDSHELF", getManagerOption( OptionKey.CIRC_CLEAR_HOLDSHELF_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 10;
					m_sInitialMenuItem = "ExpiredHoldsMode";
				}
			}

		    if (getAuthorizedFunction("view_holds").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.OUTSTDHOLDS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "OutStdHoldsMode",
				    "View Outstanding Holds (&j)", "View Holds", "VIEW OUTSTANDING HOLDS", getManagerOption( OptionKey.CIRC_VIEW_HOLDS_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 11;
					m_sInitialMenuItem = "OutStdHoldsMode";
		    	}
			}

		    // The value must parse as an integer, or parseInt throws a NumberFormatException and
		    // the rest of the bar is never built. A limit of 0 or less hides Transfer Paged Items.
		    int nPageHourHourLimit = Integer.parseInt(m_MilCircEos.codeToValue("page_hour_limit"));

		    if (managerOpts.getBooleanValue(OptionKey.TRANS_PAGE_MODE) && nPageHourHourLimit > 0)
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "TransferPagedItemsMode",
					"Transfer Paged Items (&8)", "Transfer Paged Items", "TRANSFER PAGED ITEMS", getManagerOption( OptionKey.CIRC_TRANS_PAGE_IMG ) ) {});
		    }


		    if (getAuthorizedFunction("renew").getLevel() > -1 && managerOpts.getBooleanValue( OptionKey.RENEW_MODE ))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "RenewMode",
				    "Renew (&No Patron)", "Renew", "RENEW (NO PATRON)", getManagerOption(OptionKey.CIRC_RENEW_IMG)) {});
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 2;
					m_sInitialMenuItem = "RenewMode";
				}
			}

		    if (managerOpts.getBooleanValue(OptionKey.NOTICES_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Notices",
				"No&tices", "Notices", "NOTICES", getManagerOption( OptionKey.CIRC_NOTICES_IMG ) ) {});
			}

		    if(eo.getEOBoolean("dp2_finespaid", true) && managerOpts.getBooleanValue(OptionKey.VIEWFINESPAID_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Milfinespaidmode",
					"Fines Paid (&9)", "Fines Paid", "FINES PAID", getManagerOption( OptionKey.CIRC_VIEW_FINES_PAID_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 40;
					m_sInitialMenuItem = "Milfinespaidmode";
				}
			}


		    // The item is shown only when the odue_report code maps to a non-empty value.
		    if (m_MilCircEos.codeToValue("odue_report").length() > 0 && managerOpts.getBooleanValue(OptionKey.HOMEROOM_NOTICES_MODE))
				m_IIINavBar.addMenuItem(new menuaction("Default", "Overdue Reports",
					"Overdues Re&port", "Overdues Report", "OVERDUES REPORT", getManagerOption(OptionKey.CIRC_HOMEROOM_NOTICES_IMG)) {});

		    if (managerOpts.getBooleanValue(OptionKey.USECOUNT_MODE))
			{
				m_IIINavBar.addMenu(new menuaction("Default", "Count &Use", "Count &Use",
					"Count Use", "COUNT USE", getManagerOption( OptionKey.CIRC_USECNT_IMG ) ) {});
		       	// The initial item for this menu is the submenu tag "IUSE1Count", not the menu
		       	// name.
		       	setUpUsecountSubmenu();
			   	if(m_nInitialMode < 0)
				{
					m_nInitialMode = 8;
					m_sInitialMenuItem = "IUSE1Count";
				}
			}


		    if (managerOpts.getBooleanValue(OptionKey.RAPIDUP_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "Rapid Update",
				    "Rapid Update (&0)", "Rapid Update", "RAPID UPDATE", getManagerOption( OptionKey.CIRC_RAPIDUPDATE_IMG ) ) {});
			}


		    if (eo.getEOBoolean("has_milbool", true) && managerOpts.getBooleanValue(OptionKey.CREATE_LISTS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "Create Lists",
				    "Create &Lists", "Create Lists", "CREATE LISTS", getManagerOption( OptionKey.CIRC_CREATELISTS_IMG )) {});
		    }

		    if (eo.getEOBoolean("has_milstat", false) && managerOpts.getBooleanValue(OptionKey.STATISTICS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "StatisticsMode",
				    "&Statistics", "Statistics", "STATISTICS", getManagerOption( OptionKey.CIRC_STATISTICS_IMG )) {});
			}

		    if (DELETE_RECS_MODE.isEnabled())
		    {
		    	m_IIINavBar.addMenuItem(
		    				new menuaction("Default", DELETE_RECS_MODE.getActionID(), DELETE_RECS_MODE.getActionName(),
		                            DELETE_RECS_MODE.getDescription(), DELETE_RECS_MODE.getDescription(), getManagerOption( OptionKey.CIRC_DELETERECORDS_IMG )) {});
		    }
		    
		    if(eo.getEOBoolean("deploy_rwrecs", false) && managerOpts.getBooleanValue(OptionKey.DATA_EXCHANGE_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "JLoad Mode",
				    "Data E&xchange", "Data Exchange","DATA_EXCHANGE", getManagerOption( OptionKey.CIRC_DATA_EXCHANGE_IMG ) ) {});
			}

		    
		    Set homeBndTypes = milcirceos.getInstance().getHomeBoundPatronTypes();
		    // With no homebound patron types defined, the report is hidden whatever the
		    // authorization or option says.
		    if(!homeBndTypes.isEmpty() && getAuthorizedFunction("homebound_report").getLevel() > -1
		    		&& managerOpts.getBooleanValue(OptionKey.HOMEBOUND_RPT_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "HomeboundRptMode",
					"Homebound Report (&f)", "Homebound", "HOMEBOUND REPORT", getManagerOption( OptionKey.CIRC_HOMEBND_RPT_IMG ) ) {});
		    
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 12;
					m_sInitialMenuItem = "HomeboundRptMode";
				}
			}
		    if ( getAuthorizedFunction("merge_patrons").getLevel() > -1 &&   managerOpts.getBooleanValue(OptionKey.MERGE_PATRON_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "MergePatronsMode",
			    "Merge Patron Records (&g)", "Merge Patrons", "MERGE DUPLICATE PATRON RECORDS",  getManagerOption( OptionKey.CIRC_MERGE_PATRON_IMG ) ) {});

				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 13;
					m_sInitialMenuItem = "MergePatronsMode";
				}
		    }

		    if (managerOpts.getBooleanValue(OptionKey.INNREACH_MODE))
		    {
				m_IIINavBar.addMenu(new menuaction("Default", "&INN-Reach",
					"&INN-Reach",  "INN-Reach", "INN-REACH", getManagerOption( OptionKey.CIRC_INNREACH_IMG ) ) {});
		     	setUpINNReachSubmenu();
		    }
		    if (managerOpts.getBooleanValue(OptionKey.DISTLEARN_MODE))
		    {
			    m_IIINavBar.addMenu(new menuaction("Default", "Pic&kup Anywhere",
					"Pic&kup Anywhere", "Pickup Anywhere", "PICKUP ANYWHERE", getManagerOption( OptionKey.CIRC_DISTLEARN_IMG ) ) {});
			    // The submenu items use "Pic&kup Anywhere" as their parent, which is the action
			    // name given to addMenu here. The two strings must match.
			    setUpDistLearnSubmenu();
		    }

		    if (ASRS.getInstance().isActive() && managerOpts.getBooleanValue(OptionKey.CIRC_ASRS_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "ASRSMaintenanceMode",
					"ASRS Maintenance (&1)", "ASRS", "ASRS MAINTENANCE", getManagerOption( OptionKey.CIRC_ASRS_IMG ) ) {});
		    }
		    if (eo.getEOBoolean("has_mil_booking", false) && managerOpts.getBooleanValue(OptionKey.BOOKINGS_MAINT_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Bookings Maint",
					"Bookings Maintenance (&2)", "Bookings Maintenance", "BOOKINGS MAINTENANCE", getManagerOption( OptionKey.CIRC_BOOKINGS_MAINT_IMG ) ) {});
		    }
			if (eo.getEOBoolean("has_mil_booking", false) && managerOpts.getBooleanValue(OptionKey.BOOKINGS_EVENT_MODE))
			{
				m_IIINavBar.addMenuItem(new menuaction("Default", "Bookings Event",
					"Bookings Event (&3)", "Bookings Event", "BOOKINGS EVENT", getManagerOption( OptionKey.CIRC_BOOKINGS_EVENT_IMG ) ) {});
			}

			setupCollectAgencyNavBar(managerOpts);


		    editoptions editOpt = editoptions.sharedInstance();
			if (editOpt.isPrimaryRec(RecordType.COURSE, true)
					&& getAuthorizedFunction("course_reserves").getLevel() > -1
					&& managerOpts.getBooleanValue(OptionKey.RESERVE_MODE))
			{
				m_IIINavBar.addMenuItem(new menuaction("Default", "CourseReservesMode",
					"Course Reserves (&5)", "Course Reserves", "COURSE RESERVES", getManagerOption( OptionKey.CIRC_RESERVES_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 9;
					m_sInitialMenuItem = "CourseReservesMode";
				}
			}
		    if (m_MilCircEos.codeToValue("has_shipshelf").equals("true") && managerOpts.getBooleanValue(OptionKey.SHIPSHELF_MODE))
		    {
	    		m_IIINavBar.addMenu(new menuaction("Default", "Held Items Delivery (&6)", "Held Items Delivery (&6)",
					"Delivery", "MANAGE HELD ITEMS DELIVERY", getManagerOption( OptionKey.CIRC_SHIPSHELF_IMG)) {});
			   	setUpShipShelfSubmenu();
		    }
			
			setupMobileCollectionNavBar(managerOpts);
			
			// The has_doublecheck value must be both non-null and non-empty. Check-in
			// authorization is also required, the same as for Check-In (No Patron).
			if(m_MilCircEos.codeToValue("has_doublecheck") != null && !m_MilCircEos.codeToValue("has_doublecheck").equals("") && getAuthorizedFunction("checkin").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.DOUBLE_CHECK_MODE))
			{
				  m_IIINavBar.addMenuItem(new menuaction("Default", "Deposit Collection Checkin",
					"&Return to Deposit Collection", "Return To Deposit_CIRC", "RETURN-TO-DEPOSIT-COLLECTION", getManagerOption( OptionKey.CIRC_DOUBLE_CHECK_IMG ) ) {});
			}
		    
		    if (TASK_BUILDER_MODE.isEnabled())
		    {
				m_IIINavBar.addMenuItem( new menuaction("Default", TASK_BUILDER_MODE.getActionID(),
						TASK_BUILDER_MODE.getActionName(), TASK_BUILDER_MODE.getActionName(), TASK_BUILDER_MODE.getActionName(), getManagerOption( OptionKey.CIRC_TASK_BUILDER_IMG )) {} );
		    }
		}

		// Runs only after every item has been added, so the initial mode chosen by the first
		// qualifying block is final.
		doInitialMode();

		m_IIINavBar.startPanel();

		// m_nDisplayMode, which starts at 1, is applied only after startPanel.
		updateNavBar(m_nDisplayMode);
		
		System.out.println("setUpNavBar() called.  m_nInitialMode=" + m_nInitialMode);
	}

	/**
	 * Setup the mobile collection navbar menu item
	 * @param managerOpts : managerOpts file object which contains the manager options
	 * @precondition managerOpts is not null
	 */
	private void setupMobileCollectionNavBar(iiioptfile managerOpts)
	{
		// mobile collections menu item
		if(has_mobile() && managerOpts.getBooleanValue(OptionKey.MOBILE_COLLECTION_MODE))
		{
			// Offers one choice only. A MobileCollectionsMode is opened only when doRunPanel
			// returns 0 and that choice is selected; any other result does nothing.
			m_IIINavBar.addMenuItem(new menuaction("Default", "MobileCollectionsMode",
					"Mobile Collections (&7)", "Mobile Collections","MOBILE COLLECTIONS", getManagerOption(OptionKey.CIRC_MOBILE_COLLECTION_IMG) )
				{
					public void doAction()
					{
						Object [] arr3 = {"View an Existing Mobile Collection"};
						iiirequestpanel rp3 = new iiirequestpanel(arr3,"New Collection","Mobile Collections");
						if(rp3.doRunPanel(m_root.getRootFrame(),new StringBuffer("")) == 0)
						{
							String type = rp3.getTypeListButton(0);
							
							if(type.equals("View an Existing Mobile Collection"))
							{
								new MobileCollectionsMode(m_root);
							}
						}
					}
				});
		}
	}

	/**
	 * Setup the Collection Agency navbar menu item
	 * @param managerOpts : managerOpts file object which contains the manager options
	 * @precondition managerOpts is not null
	 */
	private void setupCollectAgencyNavBar(iiioptfile managerOpts)
	{
		// Shown only when has_milcollect() is true and the manager option is on.
		if(has_milcollect() && managerOpts.getBooleanValue(OptionKey.SHOW_COLLECTION_AGENCY_MODE))
		{
			m_IIINavBar.addMenuItem(new menuaction("Default", "Collection Agency",
					"Collection Agency (&4)", "Collection Agency", "COLLECTION AGENCY", getManagerOption(OptionKey.CIRC_COLLECTION_AGENCY_IMG) )
				{
					public void doAction()
					{
						Object [] arr3 = {"Create Bundle", "View an Existing Bundle"};
						iiirequestpanel rp3 = new iiirequestpanel(arr3,"New Bundle","Collection Agency");
						// A return value other than 0 leaves the panel without creating or
						// browsing a bundle.
						if(rp3.doRunPanel(m_root.getRootFrame(),new StringBuffer("")) == 0)
						{
							String type = rp3.getTypeListButton(0);

							// The choice is matched by its exact label text. These strings must
							// stay the same as the ones in arr3.
							if(type.equals("Create Bundle"))
							{
								new CollectionAgencyMode(m_root).add();
							}
							else if(type.equals("View an Existing Bundle"))
							{
								CollectionAgencyMode caMode = new CollectionAgencyMode(m_root);
								caMode.browseResult();
							}
						}
					}
				});
		}
	}

    /**
     * Check-out, check-in, enter, list and statistics items never claim the start mode here. Only
     * New, ARTEmail, Pending, Returns, Filled and Canceled can claim it, in that order.
     */
    private void setupIllNavBar()
    {
	iiioptfile mgrOptions = getManagerOptions();
	if (mgrOptions.getBooleanValue(OptionKey.CHECKOUT_MODE)) {
	    m_IIINavBar.addMenu(new navbar_ill_circdeskmode("Default"
		    ,"Circulation &Desk", "Circulation &Desk",
		    "Circulation Desk", "CIRCULATION DESK",
		    getManagerOption(OptionKey.ILL_CHECKOUT_IMG)));
	    setUpCircdeskSubmenu();
	}

	if (mgrOptions.getBooleanValue(OptionKey.CHECKIN_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_checkinmode("Default",
		"CheckInMode", "&Check-In (No Patron)", "Check-In_CIRC",
		"CHECK-IN (NO PATRON)",
		getManagerOption(OptionKey.ILL_CHECKIN_IMG)));
	}

	if (mgrOptions.getBooleanValue(OptionKey.ENTER_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_entermode("Default",
		"EnterMode", "E&nter Requests", "Enter Requests",
		"ENTER REQUESTS", getManagerOption(OptionKey.ILL_ENTER_IMG)));
	}

	if (mgrOptions.getBooleanValue(OptionKey.ILL_NEW_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_newmode("Default",
		"NewMode", "Ne&w Requests", "New", "NEW REQUESTS",
		getManagerOption(OptionKey.ILL_NEW_IMG)));
	    // This block is reached first, so if New Requests is enabled it always becomes the start
	    // mode.
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 23; 
		m_sInitialMenuItem = "NewMode";
	    }
	}

 	if (milillacqitems.getInstance().isAvailable(1)
		&& mgrOptions.getBooleanValue(OptionKey.ILL_ARTEMAIL_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_artemailmode("Default",
		"ArtemailMode", "&ARTEmail Requests", "ARTEmail",
		"ARTEMAIL REQUESTS",
		getManagerOption(OptionKey.ILL_ARTEMAIL_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 24; 
		m_sInitialMenuItem = "ArtemailMode";
	    }
	}

	if (mgrOptions.getBooleanValue(OptionKey.PENDING_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_pendingmode("Default",
		"PendingMode", "&Pending Requests", "Pending",
		"PENDING REQUESTS",
		getManagerOption(OptionKey.ILL_PENDING_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 25; 
		m_sInitialMenuItem = "PendingMode";
	    }
	}

	if (mgrOptions.getBooleanValue(OptionKey.RETURNS_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_returnsmode("Default",
		"ReturnsMode", "Process &Returns", "Returns",
		"PROCESS RETURNS",
		getManagerOption(OptionKey.ILL_RETURNS_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 27; 
		m_sInitialMenuItem = "ReturnsMode";
	    }
	}

	if (mgrOptions.getBooleanValue(OptionKey.FILLED_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_filledmode("Default"
		    ,"FilledMode", "F&illed Requests", "Filled",
		    "FILLED REQUESTS",
		    getManagerOption(OptionKey.ILL_FILLED_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 28; 
		m_sInitialMenuItem = "FilledMode";
	    }
	}

	if (mgrOptions.getBooleanValue(OptionKey.CANCELED_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_canceledmode("Default"
		    ,"CanceledMode", "Cancelled Re&quests", "Cancelled",
		    "CANCELLED REQUESTS",
		    getManagerOption(OptionKey.ILL_CANCELED_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 26; 
		m_sInitialMenuItem = "CanceledMode";
	    }
	}

	// Lists are shown unless the EO flag is explicitly false, but statistics are shown only when
	// their flag is explicitly true.
	if (eo.getEOBoolean("has_milbool", true)
		&& mgrOptions.getBooleanValue(OptionKey.CREATE_LISTS_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_createlistsmode("Default"
		    ,"Create Lists", "Create &Lists", "Create Lists",
		    "CREATE LISTS",
		    getManagerOption(OptionKey.ILL_CREATELISTS_IMG)));
	}

	if (eo.getEOBoolean("has_milstat", false)
		&& mgrOptions.getBooleanValue(OptionKey.STATISTICS_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_ill_statisticsmode("Default"
		    ,"StatisticsMode", "&Statistics", "Statistics",
		    "STATISTICS",
		    getManagerOption(OptionKey.ILL_STATISTICS_IMG)));
	}
    }

    /**
     * Runs on its own thread so the caller does not wait for the image fetches.
     */
    private void getImages()
    {
	new iiithread("load-images") {
	    public void run() {
		m_Protocol.getImage("ITEMLOOKUP_ITEMSEYE");
		m_Protocol.getImage("ACQ-HOUSEINTREE");
		m_Protocol.getImage("ACQ-BOOKDOLLAR");
		m_Protocol.getImage("CIRC-PAPERS");
		m_Protocol.getImage("CIRC-ENEXITARROWS");
		m_Protocol.getImage("CIRC-BOOKHAND");
		m_Protocol.getImage("CIRC-BOOKBOOK");
		m_Protocol.getImage("CIRC-DOLLARDOOR");
		m_Protocol.getImage("ACQ-DOLLARSTACK");
		m_Protocol.getImage("ACQ-BOOKDOLLAR");
		m_Protocol.getImage("CIRC-EYEGLASSES");
		m_Protocol.getImage("CIRC-TWOCYLINDERS");
		m_Protocol.getImage("DCB-PAPERPLUSARROWS");
	    }
	}.start();
    }

    /**
     * Permissions load only once, while m_Permissions is still null. Later calls keep the cached
     * table.
     */
    public void doSockInit() {
	if (m_Permissions == null) {
	    System.out.println("Getting Permissions...");
	    // Copied into a Hashtable so the seven password-level entries below can be added or
	    // overwritten. Hashtable rejects null keys and values.
	    m_Permissions = new Hashtable(m_Protocol.getPermissions());
	    String[] auth_ids = {
		"ci_date_passwd_lvl",
		"due_date_passwd_lvl",
		"wav_fine_passwd_lvl",
		"col_fine_passwd_lvl",
		"view_co_passwd_lvl",
		"checkin_waive_fines",
		"circ_index_password"
	    };
	    milcirceos circeo = milcirceos.getInstance();
	    // These circ EO values replace any entry of the same key that the server returned.
	    for (int i = 0; i < auth_ids.length; i++) {
		String value = circeo.codeToValue(auth_ids[i]);
		if (value != null)
		    m_Permissions.put(auth_ids[i], value);
	    }
	    System.out.println("Permissions Retrieved");
	}
    }

    private void setupDCBNavBar() {
	iiioptfile mgrOptions = getManagerOptions();
	// The agency is set before any mode item is built. An unset option gives an empty string.
	m_Protocol.setDCBAgency(
		mgrOptions.getValue(OptionKey.AGENCY, ""));
	// Check-out needs both the "checkout" authorization (level above -1) and the option. When it
	// qualifies it claims the start mode ahead of title holds and merge patrons.
	if (getAuthorizedFunction("checkout").getLevel() > -1
		&& mgrOptions.getBooleanValue(OptionKey.CHECKOUT_MODE)) {
	    m_IIINavBar.addMenu(new navbar_dcb_checkoutmode("Default",
		"&Patron Check-Out", "&Patron Check-Out", "Patron Check-Out",
		"PATRON CHECK-OUT",
		getManagerOption(OptionKey.DCB_CONSORT_BORROWING_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 1;
		m_sInitialMenuItem = "CheckOutTab";
	    }
	    setUpDCBCircdeskSubmenu();
	}
	if (mgrOptions.getBooleanValue(OptionKey.DCB_VIRTUAL_CHECKIN_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_virtualcheckinmode(
		"Default", "DCBVirtualCheckInMode", "&Not My Item Check-In",
		"Not My Item Check-In", "NOT MY ITEM CHECK-IN",
		getManagerOption(OptionKey.DCB_VIRTUAL_CHECKIN_IMG)));
	}

	// our own library checkout
	if (mgrOptions.getBooleanValue(OptionKey.DCB_INST_CHECKOUT_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_instcheckoutmode("Default",
		"IRCheckOutMode", "&Library Check-Out", "Library Check-Out",
		"LIBRARY CHECK-OUT",
		getManagerOption(OptionKey.DCB_INST_CHECKOUT_IMG)));
	}
	if (mgrOptions.getBooleanValue(OptionKey.DCB_REAL_CHECKIN_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_realcheckinmode(
		"Default", "DCBRealCheckInMode", "My Item &Check-In",
		"My Item Check-In", "MY ITEM CHECK-IN",
		getManagerOption(OptionKey.DCB_REAL_CHECKIN_IMG)));
	}
	if (mgrOptions.getBooleanValue(OptionKey.DCB_VISITOR_CHECKOUT_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_visitingpatronmode(
		"Default", "VisitingPatronMode", "V&isitor Check-Out",
		"Visitor Check-Out", "VISITOR CHECK-OUT",
		getManagerOption(OptionKey.DCB_VISITOR_CHECKOUT_IMG)));
	}
	if (mgrOptions.getBooleanValue(OptionKey.HOLDQUEUE_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_titleholdsmode(
		"Default", "TitleHoldsMode",
		"Search / &Requests by Title", "Search / Requests",
		"SEARCH / REQUESTS BY TITLE",
		getManagerOption(OptionKey.DCB_SEARCH_HOLDS_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 5;
		m_sInitialMenuItem = "TitleHoldsMode";
	    }
	}
	if (mgrOptions.getBooleanValue(OptionKey.DCB_RETURN_UNCIRC_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_returnuncirculated(
		"Default", "ReturnUnwantedItem", "Return &Uncirculated Item",
		"Return Uncirculated Item", "RETURN UNCIRCULATED ITEM",
		getManagerOption(OptionKey.DCB_RETURN_UNCIRC_IMG)));
	}
	if (getAuthorizedFunction("clear_holdshelf").getLevel() > -1
		&& mgrOptions.getBooleanValue(
		    OptionKey.CLEARHOLDSHELF_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_expiredholds_mode("Default",
		"ExpiredHoldsMode", "Show &Holdshelf", "Show Holdshelf",
		"SHOW HOLDSHELF",
		getManagerOption(OptionKey.DCB_VIEW_HOLDSHELF_IMG)));
	}
	if (mgrOptions.getBooleanValue(OptionKey.NOTICES_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_noticesmode("Default",
		"Notices", "No&tices", "Notices", "NOTICES",
		getManagerOption(OptionKey.DCB_NOTICES_IMG)));
	}
	if (eo.getEOBoolean("dp2_toolongdata", false)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_toolongreports_mode
		("Default", "TooLongReportsMode", "&Reports", "Reports",
		 "Reports", getManagerOption(OptionKey.ILL_REPORTS_IMG)));
	}
	if (eo.getEOBoolean("has_milbool", true)
		&& mgrOptions.getBooleanValue(OptionKey.CREATE_LISTS_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_createlistsmode("Default",
		"Create Lists", "Cre&ate Lists", "Create Lists",
		"CREATE LISTS",
		getManagerOption(OptionKey.DCB_CREATELISTS_IMG)));
	}
	if (eo.getEOBoolean("has_milstat", false)
		&& mgrOptions.getBooleanValue(OptionKey.STATISTICS_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_statisticsmode("Default",
		"StatisticsMode", "&Statistics", "Statistics", "STATISTICS",
		getManagerOption(OptionKey.DCB_STATISTICS_IMG)));
	}
	if (getAuthorizedFunction("merge_patrons").getLevel() > -1
		&& mgrOptions.getBooleanValue(OptionKey.MERGE_PATRON_MODE)) {
	    m_IIINavBar.addMenuItem(new navbar_dcb_mergepatronmode("Default",
		"MergePatronsMode", "&Merge Patron Records", "Merge Patrons",
		"MERGE DUPLICATE PATRON RECORDS",
		getManagerOption(OptionKey.DCB_MERGE_PATRON_IMG)));
	    if (m_nInitialMode < 0) {
		m_nInitialMode = 13;
		m_sInitialMenuItem = "MergePatronsMode";
	    }
	}
    }

    public Component getParentComponent() { return m_Frame.getRootPane(); }

    synchronized public void repaint() {
	if (m_Frame != null) {
	    m_Frame.repaint();
	}
    }

    public boolean checkToolbarClick() {
	return m_bToolbarClick;
    }

    public String getLogFileName () {
	return "milcirclog.txt";
    }


    public iiioptfile getModel() { return getUserOptions(); }

    public boolean isVisitingPatronPinRequired() {
	return m_bVisitingPinRequired;
    }


    /**
     * The institution panel is built on the first call only. Later calls just show it again by the
     * name set below, so the two names must match.
     */
    public void setVisitingPatron(){
	initializeCheckPanel();
	final scanpanel scanPanel = scanpanel.getInstance();
	if (!m_bVisitingPatronInitted) {
	    // The campus list is fetched only when either vector is missing or empty, so a good list
	    // is reused.
	    if (m_CampusCodes == null || m_CampusNames == null 
		    || m_CampusCodes.size() == 0 || m_CampusNames.size() ==0) {
		Hashtable p = m_Protocol.getOhioLinkCampus();
		m_CampusCodes = (Vector)p.get("campuscode");
		m_CampusNames = (Vector)p.get("campusname");
	    }
	    JButton selectBtn = computil.getJButton("&Select");
	    combobox campusList = new combobox();
	    campusList.setCodeVector(m_CampusCodes, true);
	    campusList.setDescVector(m_CampusNames);
	    campusList.addComboBoxActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			selectBtn.setEnabled(true);
		    }
	    });
	    // -999 stays in the holder when nothing is selected. That case simply returns to the check
	    // panel.
	    iiiaction action = new iiiaction("", "") {
		public void action(ActionEvent evt) {
		    org.omg.CORBA.IntHolder code = new org.omg.CORBA.IntHolder (-999);
		    if (campusList.getSelectedCode(code)) {
			Hashtable p = m_Protocol.setVisitingPatron(code.value, 
								   scanPanel.getInput(), 
								   m_bVisitingPinRequired);
			String status = (String)p.get(milcircprotocol.STATUS);
			if (status.equals(milcircprotocol.BAD)) {
			    Vector messages = (Vector)p.get(milcircprotocol.MESSAGE);
			    boolean pinReq = false;
			    String tmpS = null;
			    // A server message containing this exact text switches later requests to send the
			    // PIN flag.
			    for (int i = 0; i < messages.size(); i++) {
				tmpS = (String)messages.elementAt(i);
				if (tmpS.indexOf("Patron PIN required.") > -1) {
				    pinReq = true;
				    break;
				}
			    }
			    // Once set, the flag stays true for the rest of the session. Nothing here clears
			    // it.
			    if (pinReq && !m_bVisitingPinRequired) {
				m_bVisitingPinRequired = true;
			    }
			    // After a failure the institution panel stays up and Select is disabled, so the
			    // user must pick again before retrying.
			    SessionPrompt result = new SessionPrompt(messages);
			    result.promptUser();
			    scanPanel.highlightInput();
			    selectBtn.setEnabled(false);
			} else {
			    p = m_Protocol.getBriefPatron(true);
			    status = (String) p.get(milcircprotocol.STATUS);
			    if (status.equals(milcircprotocol.GOOD)) {
				m_BriefPatron.setRecord((Record) p.get("mainrecord"));
				m_BriefPatron.redraw();
				displayInfo((Record) p.get("mainrecord"));
				if (m_CurrentMode instanceof checkinmode) {
				    setInTransitAlert(status);
				}
			    } else if (status.equals(milcircprotocol.BAD)) {
				Vector messages = (Vector) p.get(milcircprotocol.MESSAGE);
				SessionPrompt result = new SessionPrompt(messages);
				result.promptUser();
				if (m_CurrentMode instanceof checkinmode) {
				    clearInTransitAlert(status);
				}
			    } else if (status.equals("no dialog")) {
				Vector messages = new Vector();
				messages.addElement("Visiting patron not set:");
				messages.addElement("patron's main record not found.");
				SessionPrompt result = new SessionPrompt(messages);
				result.promptUser();
			    }
			    // Every outcome of the brief-patron lookup returns to the check panel, including
			    // the error prompts.
			    setVisitingPatronDone();
			}
		    } else {
			setVisitingPatronDone();
		    }
		}
	    };
	    selectBtn.addActionListener(action);
	    JLabel label = computil.getJLabel("Choose patron's affiliated institution:");
	    iiipanel p = new iiipanel(new GridBagLayout()) {
		public void enablePane(boolean enable) {
		    campusList.setEnabled(enable);
		}

		// Caps the size at the preferred size so the container cannot stretch the panel.
		public Dimension getMaximumSize() {
		    return getPreferredSize();
		}
	    };
	    p.setPanelName("LocationSelectionPanel");
	    p.add(label, new iiigbc(0, 0, 1, 1, 1.0, 0.5,
				    GridBagConstraints.WEST,
				    GridBagConstraints.NONE,
				    new Insets(5,5,5,5), 0, 0));
	    p.add(campusList, new iiigbc(0, 1, 1, 1, 1.0, 0.0,
				    GridBagConstraints.WEST,
				    GridBagConstraints.NONE,
				    new Insets(5,5,5,5), 0, 0));
	    p.add(selectBtn, new iiigbc(0, 2, 1, 1, 1.0, 0.5,
				    GridBagConstraints.WEST,
				    GridBagConstraints.NONE,
				    new Insets(5,5,5,5), 0, 0));
	    selectBtn.setEnabled(false);
	    scanPanel.addTopLeftPanel(p, true);
	    m_bVisitingPatronInitted = true;
	} else {
	    scanPanel.showTopLeftPanel("LocationSelectionPanel");
	}
	scanPanel.requestFocus();
    }
    /**
     * Puts the regular check panel back in the top-left slot, replacing the institution chooser.
     */
    public void setVisitingPatronDone() {
	scanpanel scanPanel = scanpanel.getInstance();
	scanPanel.showTopLeftPanel(m_CheckPanel.getPanelName());
    }

    public iiioptfile getCircOptInstance() {
	return optionscache.getInstance(0);
    }

    public void setEnabled(boolean enable) {
	if (m_Frame.getJMenuBar() != null) {
	    m_Frame.getJMenuBar().setEnabled(enable);
	}
	// In reserve mode the patron buttons and message count are left as they are.
	if (!(m_CurrentMode instanceof reservemode)) {
	    if (enable) {
		initializeBriefPatron();
		if (m_BriefPatron.getRecord() != null) {
		    enablePatronButtons(true);
		    Action action = iiiactionmanager.getManager(this).getAction("ViewPatronMessages");
		    // A message count is shown only when the ViewPatronMessages action is registered.
		    // Otherwise it shows 0.
		    if (action != null) {
			setPatronMessage(m_BriefPatron.getMessageCount());
		    } else {
			setPatronMessage(0);
		    }
		} else {
		    enablePatronButtons(false);
		}
	    } else {
		disableAllPatronButtons();
		setPatronMessage(0);
	    }
	}
	initializeNavigationBar();
	m_IIINavBar.setEnabled(enable);
	initializeCheckPanel();
	m_CheckPanel.enablePane(enable);
	milcircdatapanel.getInstance().setEnabled(enable);
    }

    /**
     * A new dialog is made on each call, but the closing listener is created once and reused.
     */
    public void initializeEditDialog() {
	m_EditDlg = new iiidialog(m_Frame);
	m_EditDlg.addWindowListener(m_Editrec); 
	if (m_EditDlgWindowListener == null) {
	    m_EditDlgWindowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    if (m_Editrec.isExpired(null)) {
			m_EditDlg.setVisible(false);
		    } else {
			m_Editrec.forceClosed();
		    }
		}
	    };
	}

	m_EditDlg.addWindowListener(m_EditDlgWindowListener);
	// With DO_NOTHING_ON_CLOSE, the close button only reaches the listener above. An expired edit
	// is just hidden, and any other edit goes through forceClosed.
	m_EditDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    public authfunc getAuthorizedFunction(String function) {
	return authfunc.getFunction(getAuthorizationID(function));
    }

    /**
     * The permissions load lazily on first use. A key that is missing or not numeric gives -999.
     */
    private int getAuthorizationID(String functionkey) {
	if (m_Permissions == null) {
	    doSockInit();
	}
	int levelInt = -999;
	String levelStr = (String) m_Permissions.get(functionkey);
	if (levelStr != null) {
	    try {
		levelInt = Integer.parseInt(levelStr);
	    } catch (NumberFormatException nfe) {
		levelInt = -999;
	    }
	}
	return levelInt;
    }

    public boolean doCheckPassword(int passwordLevel) {
	milmsgbox msgbox = new milmsgbox("Enter Initials and Password", 2);
	Object ob = msgbox.showDialog(m_Frame);
	String sReturn = null;
	// A null or Integer result from the dialog means no credentials were entered, and the check
	// fails.
	if (ob == null) {
	    iiilog.sysprint(this, "object return from showDialog is null milcircpanel::doCheckPassword()");
	    return false;
	} else if (ob instanceof Integer) {
	    return false;
	} else {
	    sReturn = (String)ob;
	} 
	// initials and password are separated by the character with code 1
	int nIndex = sReturn.indexOf(1);
	if (nIndex != -1) {
	    m_sInitials = sReturn.substring(0, nIndex);
	    m_sPassword = sReturn.substring(nIndex + 1);
	} else {
	    return false;
	}

	// The entered initials and password stay in the fields even when the server rejects them.
	Hashtable ht = 
	    m_Protocol.checkPassword(m_sInitials, m_sPassword,
			String.valueOf(passwordLevel));
	String sStatus = (String) ht.get("status");
	if (sStatus == null) {
	    iiilog.sysprint(ht, "status in return from checkPassword is null milcircpanel::doCheckPassword()");
	    return false;
	} else if (sStatus.equals("no")) {
	    Vector Message = (Vector) ht.get("message"); 
	    if (Message == null) {
		iiilog.sysprint(ht, "message in return from checkPassword is null milcircpanel::doCheckPassword()");
		return false;
	    } else {
		milmsgbox errorbox = new milmsgbox("",
			0);
		int nCount = Message.size();
		for (int i = 0 ; i < nCount; i++) { 
		    errorbox.addMessage((String) Message.elementAt(i));
		}
		errorbox.showDialog(m_Frame);
		return false;
	    }
	} else {
	    return true;
	}
    }

    /**
     * "Try again" (button 0) returns to the caller's loop. Exit asks for confirmation first, and
     * if the user declines, the loop asks for initials again.
     */
    private void displayInitialsRequirementDialog(String modeName) {
	milmsgbox dlg = new milmsgbox(1);
	dlg.addMessage(m_String.format("You must enter initials that are authorized for %0.",
		new Object[]{modeName}));
	JButton okButton = computil.getJButton("Try again");
	JButton exitButton = new JButton(m_String.format("Exit %0", new Object[]{getApplicationName()}));
	dlg.changeOptButton(okButton, 0);
	dlg.changeOptButton(exitButton, 1);
	dlg.setDefaultButton(okButton);

	Integer retVal = (Integer)dlg.showDialog(this);
	if (retVal.intValue() == 0) return;

	if (confirmExit()) {
	    doExit();
	}
    }

    /**
     * The start mode is created only to read its permissions. The current user stays unchanged
     * until someone who holds them logs in.
     */
    protected void setInitials() {
	mode initialMode;
	if (m_bIsIllMode) {
	    initialMode = milillmodefactory.createMode(this, m_nInitialMode);
	} else {
	    initialMode = circmodefactory.createMode(this, m_nInitialMode);
	}
	HashSet funcs = initialMode.getPermissionsList();
	user theUser = null;
	while(true) {
	    theUser = user.getUser(this);
	    // Cancelling the login leaves the current mode and user untouched.
	    if (theUser == null) 
		return;

	    // A mode with no permission list accepts any user.
	    if (funcs == null 
		    || funcs.size() == 0 
		    || theUser.hasAuthorization(funcs))
		break;

	    displayInitialsRequirementDialog(initialMode.getDisplayName());
	}

	// The old mode exits and the recent lists are cleared before the new user is set, so nothing
	// from the previous user carries over.
	m_CurrentMode.exit();
	clearRecentPatronList();
	clearRecentCheckinsList();
	user.setCurrentUser(theUser);

	m_nDisplayMode = -1;
	doInitialMode();

	iiiactionmanager actionMgr = 
	    iiiactionmanager.getManager(this);
	// Clear Initials is offered only when a real user (not "nobody") is logged in. Set Initials is
	// always available.
	boolean enable = user.getCurrentUser().isNobody();
	actionMgr.setEnabled("ClearInitials", !enable); 
	actionMgr.setEnabled("SetInitials", true); 
	// With no full name, the title from the previous user stays.
	if (theUser.getFullname() != null) {
	    m_Frame.setTitle2(theUser.getFullname());
	}
	doCheckPanelFocus();
	// Runs last, after the new user and mode are in place.
	super.setAuthorization();
    }

  

    protected void clearInitials(boolean safeExit) {
        mode initialMode;
        boolean authRequired;

        // The current mode is exited before the user and the recent lists are cleared.
        m_CurrentMode.exit();
        user.setCurrentUser(null);
        clearRecentPatronList();
        clearRecentCheckinsList();


        // The initial mode comes from the ILL factory in ILL mode and from the circulation factory
        // otherwise, both with the same mode number.
        if (m_bIsIllMode== true)
           initialMode =  milillmodefactory.createMode(this,m_nInitialMode);
        else                    
           initialMode =  circmodefactory.createMode(this, m_nInitialMode);
        HashSet funcs = initialMode.getPermissionsList();

        authRequired = true;
        // A null or empty permission list needs no authorization. Otherwise a new default user is
        // tried first, so the prompt appears only when that user lacks one of the listed
        // functions.
        if ((funcs != null) && (funcs.size() != 0)) {
            user initialUser = new user();
            if (initialUser.hasAuthorization(funcs)) {
                authRequired = false;
            }
        } else {
            authRequired = false;
        }

        if (authRequired) {
            // The loop has no exit other than a non-null user from getAuthorization. Each refusal
            // shows the initials-requirement dialog and prompts again.
            while (true) {
                user theUser =
                    user.getCurrentUser().getAuthorization(funcs, this);
                if (theUser != null) {
                    user.setCurrentUser(theUser);
                    break;
                }
                displayInitialsRequirementDialog(initialMode.getDisplayName());
            }
        }

        /*  .............................................................
         *  Go to initial mode.   Disable the ClearInitials action and
         *  enable the SetInitials action.
         *  ............................................................
         */
        m_nDisplayMode = -1;
        doInitialMode();
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	actionMgr.setEnabled("ClearInitials", false);
        actionMgr.setEnabled("SetInitials", true);
        m_Frame.setTitle2("");
	doCheckPanelFocus();
	super.setAuthorization();
    }

    private void closeEditrecDialog() {
        setEnabled(true);
        if (m_EditDlg != null) {
            m_EditDlg.setVisible(false);
            m_EditDlg.dispose();
            // Both listeners are removed because m_Editrec outlives the dialog and is reused by
            // the next edit or on-the-fly session.
            if (m_EditDlgWindowListener != null) {
                m_EditDlg.removeWindowListener(m_EditDlgWindowListener);
            }
            if (m_Editrec != null) {
                m_EditDlg.removeWindowListener(m_Editrec);
            }
            // From here m_EditDlg is null. doEditRecord and startPatronOnFly call
            // initializeEditDialog before they use it again.
            m_EditDlg = null;
        }
    }

   
    public iiidialog  getRecycledBibDialog()   
	{
        /*  ........................................................
         *  If there is no bib dialog yet, create one and build
         *  its menus.
         *  .......................................................
         */
	iiiactionmanager actionMgr = null;
        // The dialog is built once and recycled. Menus, toolbar and actions are created only on
        // the first call.
        if (m_BibDialog == null)
		{
           m_BibDialog = new iiidialog(getTopLevelFrame());
           // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the window's close box does nothing.
           // Closing goes through the CloseWindow action and hideBibPanelDialog, where a bibpanel
           // or ILSPanel can refuse.
           m_BibDialog.setDefaultCloseOperation(0); 

           m_BibDialog.setToolbar(new iiitoolbar());
           actionMgr  = iiiactionmanager.getManager(m_BibDialog);


            /*  ...............................................................
             *  Section to prepare new File menu.
             *  .............................................................
             */

            Vector fileOrder = new Vector(5);
            fileOrder.add("PrintTable");
            fileOrder.add( "Selec&t Printer");
            fileOrder.add("Separator");
            fileOrder.add("CloseWindow");
            actionMgr.createMenu("&File", fileOrder);
            iiiaction closeAction =
                new iiiaction("CloseWindow", "&Close", "Close", "Close", IconProxy.getProxy("tbclosefolder.gif"))
                    {
                        public void iiiactionPerformed(ActionEvent event) {
                            hideBibPanelDialog();
                        }
                    };
            // Alt+Q closes the window.
            closeAction.putValue(Action.ACCELERATOR_KEY,
                                 KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                        java.awt.Event.ALT_MASK));
            actionMgr.add("&File", closeAction, true);

            /*  .............................................................
             *  Section to create the new Edit menu.
             *  ............................................................
             */

             Vector editOrder = editrec.getMenuOrder();
             // Cut, Copy, Paste and Select All are added after editrec's own menu entries.
             editOrder.add("Cut");
             editOrder.add("Copy");
             editOrder.add("Paste");
             editOrder.add("SelectAll");
            
             actionMgr.createMenu("&Edit", editOrder);
	        
               iiiaction cutAction =
               new iiiaction("Cut", "Cu&t") 
               {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doCut();
                }
               };

            cutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                                   java.awt.Event.CTRL_MASK));
             actionMgr.add("&Edit", cutAction);

            iiiaction copyAction = new iiiaction("Copy", "&Copy")
              {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doCopy();
                }
            };
            copyAction.putValue(Action.ACCELERATOR_KEY,
                                KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK));
            actionMgr.add("&Edit", copyAction);
            
            iiiaction paste_Action = new iiiaction("Paste", "&Paste") 
            {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doPaste();
                }
            };
            paste_Action.putValue(Action.ACCELERATOR_KEY,
                                  KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Event.CTRL_MASK));
            actionMgr.add("&Edit",paste_Action);
            iiiaction selectAllAction =
                new iiiaction("SelectAll", "&Select All") 
                {
                    public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper =
                            FieldEventHelper.getInstance();
                        helper.doSelectAll();
                    }

            };
           selectAllAction.putValue(Action.ACCELERATOR_KEY,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_A,
                                                           java.awt.Event.CTRL_MASK));

            actionMgr.add("&Edit",selectAllAction);



            /*  ..............................................................
             *  Section to prepare work-dependent ViewMenuSection menu
             *  ..............................................................
             */

            Vector viewOrder = new Vector(5);
            viewOrder.add("&Toolbar");
            viewOrder.add("Separator");
            viewOrder.add("ViewPatron");
            viewOrder.add("ViewBibRecord");
            viewOrder.add("ViewItemRecord");
            actionMgr.createMenu("&View", viewOrder);
            actionMgr.addToolbarSubmenu("&View");
            
        } 
	else
	    {

            // On reuse, the ILS model's parent view is reset to the summary view.
            ILSPanel.getInstance(true, "").getILSModel()
                .setParentView(ILSModel.SUMMARY_VIEW);
        }

        // Clear the mode label

        m_BibDialog.getModeLabel().setText("");

        /*  .............................................................
         *  Done preparing menus.
         *  ............................................................
         */


	if (actionMgr == null)
	   actionMgr  = iiiactionmanager.getManager(m_BibDialog);

	// These run on every call, for a new or a recycled dialog.
	actionMgr.restore("Selec&t Printer");
        actionMgr.restore("CloseWindow");
	actionMgr.createMenu("&Edit");
     
        return m_BibDialog;

      }

    
    public void hideBibPanelDialog() {
        if (m_BibDialog != null)
            {

        if (m_BibDialog.isVisible() == false) {
            return;
        }

        /*  ...............................................................
         *  Check to make sure we could exit the dialog properly.  It 
         *  might have been a bibpanel or an ILSPanel, which can refuse
         *  to exit.
         *  ...............................................................
         */

        iiipanel panel = m_BibDialog.getWorkPanel();
        // A bibpanel that refuses to exit keeps the dialog open.
        if (panel instanceof bibpanel)
            if (((bibpanel) panel).exit() == false)
                return;
        // The default search is cleared before quit, even when quit then refuses.
        if (panel instanceof ILSPanel)
            {
            ((ILSPanel) panel).setDefaultSearch("");
            }
        if (panel instanceof ILSPanel) {

            if (((ILSPanel) panel).quit() == true)
                m_BibDialog.setVisible(false);
            else
                return;
        } else
            m_BibDialog.setVisible(false);


        m_CheckPanel.enableObject();
        // The brief patron panel stays disabled in milillpatronmode.
        if (  (m_CurrentMode == null) ||
              !(m_CurrentMode instanceof milillpatronmode)
           )
		 m_BriefPatron.enableObject();

        ((enableable) m_ActiveBottomPanel).enableObject();
            }
    
        // These run even when no bib dialog exists. Focus goes to the check panel, not the browse
        // list.
        initializePatronBrowse();
        m_PatronBrowse.clearData();
        doCheckPanelFocus();          // Don't want to focus browse  
    }


    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       SavePicture()                             //
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   
    
    private boolean  removeFirstImageFromRecord(PatronRecord prec,
                                                String picTag) {
        FieldSelector.VarFieldSelector selector =
            FieldSelector.getVarFields(picTag);
        selector.setRecord(prec);
        // Returns on the first match; callers repeat the call to remove every image field.
        while (selector.hasNext()) {
            VarField fld = (VarField) selector.next();
            if (fld.getContent().startsWith("image:")) {
                FieldUtils.removeField(fld);
                return true;
            }
        }
        return false;
    }

    public void savePicture(Hashtable ht)
             {
	         String picTag = m_MilCircEos.codeToValue("milpix_tag");
                 // Without a configured picture tag nothing is saved.
                 if (picTag == null || picTag.length() == 0)
                     return ;

                 // The edit request refreshes the brief patron's field list before the record is
                 // read and changed.
                 Hashtable erht = m_Protocol.editRecord();

                 if(erht.get("milrec_fldlist")!=null){		
                    Vector v = (Vector)erht.get("milrec_fldlist");
                    doBriefPatronList(v);
                 }

	         initializeBriefPatron();  
                 PatronRecord prec = 	m_BriefPatron.getRecord();
                 String sData = (String)ht.get("value");

                 // Each call builds a new selector and stops after one removal, so no selector is
                 // advanced past a field it has just removed. The loop ends when no "image:" field
                 // is left under the tag.
                 while (removeFirstImageFromRecord(prec, picTag)) {}
                 // A null value only removes existing images. Otherwise the value is stored as
                 // "image:" plus the data, so "abc" becomes "image:abc", under a field tag taken
                 // from the first character of picTag.
                 if (sData != null)
                     {
                     sData =  "image:" + sData;
                     FieldUtils.insertField(prec, 
                                   FieldSpecFactory.getVar(picTag.charAt(0),
                                                        sData));
                     RecordUtils.updateRecord(prec,
                                     WorkRec.BusyState.LEAVEBUSY,
                                     this);
                     }
 
		// The record is requested again after the update, so the picture shown comes from the
		// server's url and pictype.
		erht = m_Protocol.editRecord();

		if(erht.get("milrec_fldlist")!=null){		
                   Vector v = (Vector)erht.get("milrec_fldlist");
                   doBriefPatronList(v);
                }

        	String  sPicture = (String)erht.get("url");
                String  sPictype = (String)erht.get("pictype");

               // An empty url clears the picture. A url with an empty pictype leaves the display
               // unchanged.
               if ((sPicture == null) || sPicture.equals(""))
               {
                      this.doUpdatePicture(null);
    		}
                else
		     if ((sPictype != null) && !sPictype.equals(""))
                     {
                       String sPicinfo = sPictype +"|"+ sPicture;
                       this.doUpdatePicture(sPicinfo);
                     }
       }

 

// ...................................................................
//                       doUpdatePicture(String sPicture)
// ...................................................................
    public void doUpdatePicture(String pictureInfo) {
    
       String sUrl = "";
       String sPictype = "";
     
       // With both image flags off the display is left as it is, even for null.
       if (!m_bExternalPatronImages && !m_bInternalPatronImages)
       {
               return ;
       }
       if (pictureInfo != null)
       {
            // pictureInfo is "type|value", split at the first '|'. For "file|abc" the type is
            // "file" and "abc" is passed to showPicture.
            int nIndex = pictureInfo.indexOf("|");
            // Without a '|' the error is logged and the display is left unchanged.
            if(nIndex == -1)
            {
    		iiilog.sysprint("error parsing url in updating picture");
	  	return ;
            }
        
            sPictype = pictureInfo.substring(0,nIndex);
            // A "url" type is shown only when external images are enabled; otherwise the picture
            // is cleared. Other types are shown whenever either image flag is set.
            if((sPictype.compareTo("url") ==0) && !m_bExternalPatronImages)
	        sUrl = null;
            else
	        sUrl = pictureInfo.substring(nIndex+1);
       }
       else
	   sUrl = null;
    	initializeBriefPatron();
        m_BriefPatron.showPicture(sUrl);

    }
    
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       SaveSignature()                           //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   
    private boolean removeFirstSignatureFromRecord(PatronRecord prec,
                                                   String picTag) {
        FieldSelector.VarFieldSelector selector =
            FieldSelector.getVarFields(picTag);
        selector.setRecord(prec);
        while (selector.hasNext()) {
            VarField fld = (VarField) selector.next();
            if (fld.getContent().startsWith("signature:")) {
                FieldUtils.removeField(fld);
                return true;
            }
        }
        return false;
    }

    public void saveSignature(Hashtable ht) {
        String picTag =  m_MilCircEos.codeToValue("has_signature");


        // An empty tag is rejected too, because its first character becomes the field tag below.
        if((picTag == null) || (picTag.compareTo("") == 0) )
             return ;

        Hashtable erht = m_Protocol.editRecord();
        if(erht.get("milrec_fldlist")!=null){		
           Vector v = (Vector)erht.get("milrec_fldlist");
           doBriefPatronList(v);
        }

	initializeBriefPatron();  
        PatronRecord prec = m_BriefPatron.getRecord();
        String sData = (String)ht.get("value");

        // Same pattern as for images: repeat until no "signature:" field remains under the tag.
        while (removeFirstSignatureFromRecord(prec, picTag)) {
        }
        if (sData != null) {
            MilDenseTimestamp now =
                new MilDenseTimestamp(datefield.getTimestampFromServer());
            // Stored as "signature:<value>:<server timestamp>". The same timestamp string is then
            // shown as the signature date, so the display matches the record.
            sData =
                "signature:" + sData + ":" + now.toString();
            FieldUtils.insertField(prec,
                                   FieldSpecFactory.getVar(picTag.charAt(0),
                                                        sData));
            RecordUtils.updateRecord(prec, WorkRec.BusyState.LEAVEBUSY, this);
	    m_BriefPatron.setSignatureDate(now.toString());
        }

    }

    public void doUpdateSignature(String signatureInfo) {

        String sSignature = "";

        String sSignatureDate =  "";

        // signatureInfo is "signature|date", split at the first '|', so the date part may itself
        // contain '|'. The literal text "null" in either part means no value: "null|null" shows
        // neither.
        int nIndex = signatureInfo.indexOf("|");
        if (nIndex == -1) {
            iiilog.sysprint("error parsing url in updating picture");
            return;
        }

        sSignature = signatureInfo.substring(0, nIndex);
        sSignatureDate = signatureInfo.substring(nIndex + 1);

        if (sSignature.compareTo("null") == 0)
            sSignature = null;
        if (sSignatureDate.compareTo("null") == 0)
            sSignatureDate = null;

    	initializeBriefPatron();
        m_BriefPatron.showSignature(sSignature, sSignatureDate);
    }

    
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       startpatronOnFly()                        //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//


    public void startPatronOnFly(String sBarcode) 
    {
        if (!patronOnFlyAllowed())
            return;

        // With a patron loaded, a rental warning cancels the on-the-fly session. Otherwise that
        // patron's checkout is finished before a new record starts.
        if (m_BriefPatron != null && m_BriefPatron.getRecord() != null) {
            if (this.checkRentalWarning()) {
                return;
            }
            m_Protocol.checkoutDonePost();
        } // if
        m_Frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        m_CurrentMode.clear();

        if (m_Editrec == null) {
            // Mode 3 is used here and in handleCreateCopy; doEditRecord uses mode 2.
            m_Editrec = new editrec(3);
            m_Editrec.addRecordListener(this);
        } else {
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

        AutomaticRecordPopulator recordPopulator = 
               AutomaticRecordPopulator.createInstance(m_Editrec);     
        // The lookup runs only when patron records need populating; otherwise the populator is
        // reset.
        if(recordPopulator != null && 
           recordPopulator.isRecordPopulationRequired(RecordType.PATRON))
        {          
           recordPopulator.obtainLookupKey();
        }
        else
        {
           AutomaticRecordPopulator.reset();
        }

        NewRecordModel newRecordModel =
              new NewRecordModel(RecordType.PATRON, ilsModel);

        // If the user ends creation during the lookup, the barcode field and editrec are cleared
        // and no dialog opens.
        if(recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation())
        { 
            m_CheckPanel.getTarget().setText("");
            m_Editrec.clear();
	    requestFocus();
	    return;
        }
 
        m_Editrec.createNewRecord(newRecordModel);
        setEnabled(false);
        m_Frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        initializeEditDialog();

        m_EditDlg.setWorkPanel(m_Editrec);

        // Actions left from an earlier session of the reused editrec are removed before setup, so
        // each session starts from one set.
        if (iiiactionmanager.hasManager(m_Editrec)) {
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        }
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
        m_EditDlg.setSize(750, 550);

        m_EditDlg.setTitle(m_String.getString("Patron On-Fly"));

        // The lines below run once setVisible returns. They close the dialog, and
        // closeEditrecDialog undoes the setEnabled(false) above.
        m_EditDlg.setVisible(true);
        closeEditrecDialog();
        m_CheckPanel.setFieldText("");

     
    }



    public void doPatronOnFly(milcircevent e)
          {
          
              this.initializeBriefPatron();
              this.initializeCheckPanel();
              this.m_CheckPanel.setFieldText("");
              this.m_CheckPanel.enableEditPatron(true);
              // The new patron is loaded by scanning its record ID with a leading '.', the same
              // form doSubmitItemOnFly builds from the record name.
              this.m_CheckPanel.doScanBarcode("." +
                 this.m_BriefPatron.
                   getRecord().getRecordID().toString());
     
          } 
 
    public boolean patronOnFlyAllowed()
    {
	
	int nPatronOnFlyFld = m_MilCircEos.getCreatedOnFlyFld(1);
        // A negative field number turns patron on-the-fly creation off.
        if(nPatronOnFlyFld < 0)
          return false;
       
        return true;

    
    }

    public int getPatronOnFlyFld()
    {
        return m_MilCircEos.getCreatedOnFlyFld(1) ;
 
    } 
 
    public String  getPatronOnFlyFldValue()
    {
        return m_MilCircEos.getCreatedOnFlyVal(1);
    
    }
   
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       submitItemOnFly()                           //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    public void doSubmitItemOnFly(RecordID recID)
    {
        String sRecord = "."+ recID.getName();
        this.initializeCheckPanel();
        this.m_CheckPanel.doScanBarcode(sRecord);
	this.m_CheckPanel.enableObject();
        this.m_BriefPatron.enableObject();
        ((enableable) m_ActiveBottomPanel).enableObject();
        this.m_CurrentMode.requestFocus();
  
    } 


    public void doAbortItemOnFly()
    {
        this.initializeCheckPanel();
        this.m_CheckPanel.setFieldText("");
        this.m_CheckPanel.enableObject();
        this.m_BriefPatron.enableObject();
        ((enableable) m_ActiveBottomPanel).enableObject();
        this.m_CurrentMode.requestFocus();
      
    }
 

   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                     Edit Record tables                          //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    public void setPatronRecordNotify(boolean bIsPatronRecordNotify)
    {
           m_bIsPatronRecordNotify = bIsPatronRecordNotify;
    } 


 // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                       handleCreateCopy()                      //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//

    private void handleCreateCopy(com.taltalix.record.WorkRec record) {

        m_Editrec.setMode(3);  
        m_Editrec.setRecord(record,false);
        
    }


   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                       doEditRecord()                          //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//

    final void doEditRecord()
    {
        // When notification is off, the server refresh, picture, signature and check-in table
        // steps are skipped, and the brief patron's current record is edited as it is.
        if (m_bIsPatronRecordNotify)
        {
            Hashtable ht = m_Protocol.editRecord();

            if (ht == null)
            {
                iiilog.sysprint(this, "Hashtable is null: doEditRecord");
                return ;
            }

            // Both failures return before the panel is disabled, so nothing needs undoing.
            if (ht.get("status").equals("error"))
            {
                iiilog.sysprint(this, "Status error returned: doEditRecord");
                milmsgbox mb = new milmsgbox("Error", 0);
                mb.addMessage(m_String.getString("Unable to edit patron record at this time.  Please close the patron record and try again."));
                mb.showDialog(this);
                return ;
            }

            if(ht.get("milrec_fldlist")!=null){
               Vector v = (Vector)ht.get("milrec_fldlist");
               doBriefPatronList(v);
            }

            String  sPicture = (String)ht.get("url");
            String  sPictype = (String)ht.get("pictype");

            // Unlike savePicture, an empty url here leaves the current picture, and a url without
            // a pictype clears it.
            if ((sPicture != null) && !sPicture.equals(""))
            {
                if ((sPictype != null) && !sPictype.equals(""))
                {
                    String sPicinfo = sPictype +"|"+ sPicture;
                    this.doUpdatePicture(sPicinfo);
                }
                else
                    this.doUpdatePicture(null);
            }

            String sSignature = (String)ht.get("signature");
            String sSignatureDate = (String)ht.get("signature_date");
            m_BriefPatron.showSignature(sSignature, sSignatureDate);

            // Empty the check-in table
            tabpanel checkin = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
            if (checkin instanceof milcirctablepanel)
                ((milcirctablepanel) checkin).clearTable();
        }

        initializeBriefPatron();
        PatronRecord prec = m_BriefPatron.getRecord();
        // Re-enabled by closeEditrecDialog after the dialog closes.
        setEnabled(false);

        if (m_Editrec == null) {
            m_Editrec = new editrec(2);
            m_Editrec.addRecordListener(this);
        } else {
            m_Editrec.clear();
            m_Editrec.setMode(2);
        }

        m_Editrec.setSaveCloseActionName(true);
        m_Editrec.setShowUndoRedo(true);
        m_Editrec.setShowTitle(true);
        m_Editrec.setShowPanelTitle(false);
        m_Editrec.setShowCloseOnToolBar(true);
        m_Editrec.setAllowCopy(true);
        // Same busy state that savePicture and saveSignature pass to updateRecord.
        prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
        m_Editrec.setRecord(prec, false);

        ILSModel ilsModel = new ILSModel();
        m_Editrec.setILSModel(ilsModel);
        m_Editrec.startPanel();

        initializeEditDialog();

        statusbar s  = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray("");
        s.setResultsTray(m_Editrec.getModeName());
        m_EditDlg.setStatusBar(s);

        if (m_EditDlg.getToolbar() == null)
            m_EditDlg.setToolbar(new iiitoolbar());

        m_EditDlg.setWorkPanel(m_Editrec);

        if (iiiactionmanager.hasManager(m_Editrec)) {
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        }
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
        m_EditDlg.setSize(750, 550);

        m_EditDlg.setTitle(m_String.getString("Edit Patron Record"));

        m_EditDlg.setVisible(true);
        // Runs after the dialog has closed and resets the action name set above. The record is
        // then detached from the reused editrec.
        m_Editrec.setSaveCloseActionName(false);
        closeEditrecDialog();
        m_Editrec.setRecord((WorkRec) null);
    }

    		
    /**
     * doViewRecord.  This method shows the EditRec dialog box.
     *
     *
     * @return void
     */
    final void doViewRecord()
    {
        // When patron record notification is on and the patron is editable,
        // refresh the brief display and picture from the edit response.

        if ( m_bIsPatronRecordNotify && !isPatronViewOnly() )
        {
            // A null response ends the method before any dialog opens, and this panel stays
            // enabled.
            Hashtable ht = m_Protocol.editRecord();

            if ( ht == null )
            {
                iiilog.sysprint(this, "Hashtable is null: doViewRecord");

                return;
            }
            else if ( ht.get("milrec_fldlist") != null )
            {
                Vector v = (Vector)ht.get("milrec_fldlist");
                doBriefPatronList(v);
            }

            // check pictypes for null, empty strings.  send null if invalid.
            String sPicture = (String)ht.get("url");
            String sPictype = (String)ht.get("pictype");

            // With no url the picture is left unchanged. With a url but no type, the picture is
            // updated with null.
            if ( (sPicture != null ) && (!sPicture.equals("")) )
            {
                if ( (sPictype != null) && (!sPictype.equals("")) )
                {
                    // Picture info is passed as "type|url", so a type "jpg" and a url "p.jpg" give
                    // "jpg|p.jpg".
                    String sPicinfo = sPictype + "|" + sPicture;
                    doUpdatePicture(sPicinfo);
                }
                else
                    doUpdatePicture(null);
            }
        }

        initializeBriefPatron();
        PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();

        // disable this object
        setEnabled(false);

        // The editrec is created once, with this panel as its record listener. Later calls clear
        // it and reset its mode instead, so the listener is not registered twice.
        if ( m_Editrec == null )
        {
            m_Editrec = new editrec(1);
            m_Editrec.addRecordListener(this);
        }
        else
        {
            m_Editrec.clear();
            m_Editrec.setMode(1);
        }

        m_Editrec.setShowTitle(true);
        m_Editrec.setShowPanelTitle(false);
        m_Editrec.setShowCloseOnToolBar(true);
        m_Editrec.setAllowCopy(false);
        prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
        m_Editrec.setRecord(prec, false);
        m_Editrec.startPanel();

        initializeEditDialog();

        statusbar s = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray("");
        s.setResultsTray(m_Editrec.getModeName());
        m_EditDlg.setStatusBar(s);
        m_EditDlg.setWorkPanel(m_Editrec);

        // Actions from an earlier use are removed first, so the reused editrec does not register
        // them twice with its manager.
        if ( iiiactionmanager.hasManager(m_Editrec) )
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

        m_EditDlg.setSize(750, 550);
        m_EditDlg.setTitle(m_String.getString("View Patron Record"));
        m_EditDlg.setVisible(true);
        // Runs once setVisible returns. The record is then detached, so the reused editrec does
        // not hold it until its next use.
        closeEditrecDialog();

        m_Editrec.setRecord((WorkRec)null);
    }
    
    /**
     * keyPatron.  This method shows the EditRec dialog box.
     *
     *
     * @return void
     */
    public void keyPatron ()
    {
        // Post the previous patron before clearing the check panel.
        if (m_BriefPatron != null && m_BriefPatron.getRecord() != null)
        {
        	// Posts the checkout for the patron currently shown before the mode is cleared. This
        	// is skipped when no patron is shown.
        	m_Protocol.checkoutDonePost();
        }
        m_CurrentMode.clear();       
        
        disableBrowseNavigationMenuItems();

        // disable this object
        setEnabled(false);

        if ( m_Editrec == null )
        {
            m_Editrec = new editrec(3);
            m_Editrec.addRecordListener(this);
        }
        else
        {
            m_Editrec.clear();
            m_Editrec.setMode(3);
        }
        m_Editrec.setSaveCloseActionName(true);
        m_Editrec.setShowCloseOnToolBar(false);
        m_Editrec.setShowUndoRedo(true);
        m_Editrec.setIsOnFly(false);
        m_Editrec.startPanel();

        AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.createInstance(m_Editrec);
        // When automatic population applies to patron records, a lookup key is obtained first.
        // Otherwise the populator state is reset.
        if ( recordPopulator != null && recordPopulator.isRecordPopulationRequired(RecordType.PATRON) )
        {
            recordPopulator.obtainLookupKey();
        }
        else
        {
            AutomaticRecordPopulator.reset();
        }
        
        ILSModel ilsModel = new ILSModel();
        NewRecordModel newRecordModel = new NewRecordModel(RecordType.PATRON, ilsModel);
        
        // If the user ended record creation during the lookup, the editor is cleared and this
        // panel is re-enabled before returning, so no dialog opens.
        if( recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation() )
        {
            m_Editrec.clear();

            // enable this object
            setEnabled(true);
            requestFocus();
            return;
        }
        m_Editrec.createNewRecord(newRecordModel);
        
        initializeEditDialog();

        statusbar s = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray(m_String.getString("New PATRON Record"));
        s.setResultsTray(m_String.getString("Record Creation Mode"));
        m_EditDlg.setStatusBar(s);
        m_EditDlg.setWorkPanel(m_Editrec);

        if ( iiiactionmanager.hasManager(m_Editrec) )
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

        m_EditDlg.setSize(750, 550);
        m_EditDlg.setTitle(m_String.getString("Insert Patron Record"));

        m_EditDlg.requestFocus();

        m_EditDlg.setVisible(true);
        // Runs once setVisible returns.
        closeEditrecDialog();
    }
    
    
    /**
     * doDeletePatron.  Deletes the current patron record after checking the
     * user's authority and asking the user for confirmation.
     *
     */
    private void doDeletePatron()
    {
        if ( canDeletePatronRecord() )                       // First Check if User has Authority to Delete Patron Record
        {
            if ( getPatronDeleteConfirmation() )             // Get Confirmation from User first
            {
                initializeCheckPanel();
                initializeBriefPatron();

                PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();
                if ( prec != null )
                {
                    // The record is fetched again for writing. Only a load that reports OK_BUSIED
                    // lets the delete go on.
                    prec = (PatronRecord)WorkRec.getRecord(this, prec.getRecordID(), RecordOp.WRITE);
                    RecordStatus status = prec.load();

                    if ( status.getType() == RecordStatus.OK_BUSIED )
                    {
                        if ( RecordUtils.deleteRecord(prec, this) == true )
                        {
                            doCheckPanelDone();
                            m_CheckPanel.doDone();
                            m_CheckPanel.requestFocus();
                        }
                    }
                    else
                    {
                        // Any other load status shows a busy message and frees the record that was
                        // obtained for writing.
                        milmsgbox mb = new milmsgbox("Error", 0);
                        mb.addMessage(m_String.getString("Unabled to delete this record."));
                        mb.addMessage(m_String.getString("The record you are trying to delete is currently busy."));
                        mb.addMessage(m_String.getString("Please try this operation again later."));
                        mb.showDialog(this);
                        RecordUtils.freeRecord(prec);
                        m_CheckPanel.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * getPatronDeleteConfirmation.      Before user deletes the patron record,
     *                                          a confirmation is needed to proceed.
     *
     * @return boolean                  True, if user decides to delete record.
     *                                  False, if user cancels operation.
     */
    public boolean getPatronDeleteConfirmation()
    {
        boolean bDeleteRecord = false;

        milmsgbox mb = new milmsgbox("Delete?", 1);
        mb.addMessage(m_String.getString("Are you sure you want to delete PATRON record?"));
        int nDelete = ((Integer)mb.showDialog(this)).intValue();
        // Button 0 confirms. Any other result counts as cancel.
        if ( nDelete == 0 )
            bDeleteRecord = true;

        return bDeleteRecord;
    }

    /**
     * canDeletePatronRecord.      This function checks if the user is authorized
     *                                      to delete patron records by calling getAuthorization().
     *
     * @return boolean              True, if user is authorized.
     *                              False, if user doesnt have the authority to delete patron records.
     */
    private boolean canDeletePatronRecord()
    {
        user theUser = user.getCurrentUser();

        // A non-null authorization means the user may delete patron records.
        return (theUser.getAuthorization(165, this) != null);
    }

    
    
    /**
     * doBrowseAction.  This method is called when a record is chosen, for
     * example from the patron browse.  A patron record is loaded into the
     * check panel; any other record type gives a warning and ends the browse.
     *
     * @param e milcircevent - the event object
     * @return void
     */
    public void doBrowseAction(milcircevent e)
    {
        boolean bSourceIsBrowse = e.getSource() instanceof browse;

        initializeCheckPanel();

        // Retrieve the record id from the event.
        RecordID recID = e.getRecordID();
        Object data = e.getData();
        
        // Re-register this panel as the check panel's milcirclistener.
        if( data != null && data instanceof RecordID ){
        	// Removing before adding keeps this panel registered as a listener only once.
        	m_CheckPanel.removemilCircListener(this);
            m_CheckPanel.addMilcircListener(this);
        }

        if ( recID.getRecordType() == RecordType.PATRON )
        {
            // Before we scan the barcode, be sure to set the Barcode selected row of the browse pannel
            // so that when we go back, we can go back to the row we selected.
            if ( bSourceIsBrowse )
            {
            	String barcode = ((browse)e.getSource()).getBarcodeSelected();

                if (barcode != null)
                {
                    m_CheckPanel.setBrSelectedBarcode(barcode);
                }

                // Cleared so that doBrowseQuit does not rescan the patron shown before the browse.
                m_CurrentPatronRecID = null;
                m_CurrentMode.updateProperty("show_card", null);
            }

            // Scan the patron by its record number with a leading period.
            m_CheckPanel.doScanBarcode("." + recID.getName(), bSourceIsBrowse);
            m_CheckPanel.enableObject();
            m_BriefPatron.enableObject();
            m_ActiveBottomPanel.startPanel();
            m_CurrentMode.updateProperty("show_card", null);
        }
        else
        {
            // message dialog, and make it go away when they click the ok button
            milmsgbox dlg = new milmsgbox("Warning");
            dlg.addMessage(m_String.format(".%0 is not a Patron record.", new Object[] {recID.getName()} ));
            dlg.showDialog(this);
            // A record that is not a patron clears the browse and ends it.
            m_PatronBrowse.clearData();
            doBrowseQuit();
        }
    }
    
    /*
     * Indicate which patron record was selected by the user from
     * the patron browse window.
     *
     * @param the record ID selected.
     */
     private void doBrowseItemSelected(RecordID recID)
     {
         // A null selection removes the brief patron and forgets the last selection, so the next
         // selection is always scanned.
         if ( recID == null )
         {
             // Remove the brief patron record from the screen.

             initializeBriefPatron();
             m_BriefPatron.setRecord(null);
             m_LastBrowseItemSelected = null;

             // Enable the Close Record menu item so it can be used to close
             // the browse.

             iiiactionmanager am = iiiactionmanager.getManager(this);
             am.setEnabled("CloseRecord", true);

             return;
         }

         // Make sure that the check panel is processing the data.

         initializeCheckPanel();

         // Indicate that this record was the last one selected by the user.
         // If the same record is selected twice, do not notify the check panel.

         if ( m_LastBrowseItemSelected == null )
         {
             // The first selection is scanned, and the method returns without moving focus to the
             // browse.
             m_LastBrowseItemSelected = recID;
             m_CheckPanel.doScanBrowseBarcode(recID.toString());
             return;
         }
         else
         {
             // Selecting the same record again does not rescan it.
             if ( !recID.equals(m_LastBrowseItemSelected) )
                 m_CheckPanel.doScanBrowseBarcode(recID.toString());

             m_LastBrowseItemSelected = recID;
         }

         // Place focus on the patron browse.

         initializePatronBrowse();
         m_PatronBrowse.requestFocus();
    }
     
	
    /**
     * setBrowseVisible.  This method prepares the patron browse when a browse
     * starts, and restores the status bar when the browse completes.
     *
     * @param b boolean - true if the browse is starting, false otherwise
     * @return void
     */
    public void setBrowseVisible(boolean b)
    { 
    		
        if ( b )
        {
        	initializeBriefPatron();
        	WorkRec briefPatronRec = m_BriefPatron.getRecord();
            // The patron on screen is remembered so doBrowseQuit can bring it back.
            if (briefPatronRec == null)
                m_CurrentPatronRecID = null;
            else
            m_CurrentPatronRecID = briefPatronRec.getRecordID();
            // set up the browse and its status bar
            initializePatronBrowse();
            m_PatronBrowse.startPanel();
            m_PatronBrowse.updateStatusBar(true, false);
        }
        else
        {
            setupStatusbar();
        }
    }
    
    /**
     * Disables the Next and Previous menu items.  These are disabled initially
     * when the browse screen appears.
     */
     final void disableBrowseNavigationMenuItems()
    {
        iiiactionmanager am = iiiactionmanager.getManager(this);

        // With no action manager, nothing is changed.
        if ( am != null )
        {
            am.setEnabled("NextRecord", false);
            am.setEnabled("PreviousRecord", false);
        }
    }

    /**
     * doBrowseStart.  This method is called to perform a patron browse.
     *
     * @param e milcircevent - the event whose data is the browse target
     * @return void
     */
     public void doBrowseStart(milcircevent e)
    {
        String sTarget = (String)e.getData();
        m_CheckPanel.disableObject();
        m_BriefPatron.disableObject();
        
        setBrowseVisible(true);
        disableAllPatronButtons();
        setPatronMessage(0);
        
        // Show the patron browse window as a card of the scan panel.
        initializePatronBrowse();
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.addCard(m_PatronBrowse, m_PatronBrowse.getName());
        scanPanel.showCard(m_PatronBrowse.getName());
        
        // While a test script is running, the browse executes the current script command instead
        // of browsing for the target.
        if ( testscript.isRunning() )
        {
            testcommand cmd = testscript.getCurrentCommand();
            m_PatronBrowse.runCommand(cmd);
        }
        else
            m_PatronBrowse.doBrowse(sTarget);

        iiiactionmanager am = iiiactionmanager.getManager(this);
        if ( am != null )
            am.setEnabled("CloseRecord", true);

        m_PatronBrowse.requestFocus();
    }
    
     /**
     * doBrowseQuit.  This method is called when a patron browse is terminated.
     *
     * @return void
     */
    public void doBrowseQuit()
    {
        setBrowseVisible(false);
        m_CheckPanel.enableObject();
        m_BriefPatron.enableObject();
        m_CurrentMode.updateProperty("show_card", null);
        // The brief display is cleared first. The remembered patron is then scanned again without
        // a beep or messages.
        doBriefPatron(null);
        
        // Restore the patron record that was being viewed before the browse.
        if (m_CurrentPatronRecID != null) {
            m_CheckPanel.doScanBarcodeNoBeepNoMessages("." + m_CurrentPatronRecID.getName());
        }
        
        // Reset so a later quit does not rescan the same patron.
        m_CurrentPatronRecID = null;
        enablePatronButtons(true);
        doCheckPanelFocus();
        setupStatusbar();
    }

	private void initializeRecentPatron() {
		int recentPatronCount;
		try
        {
            // A value that is not a number is treated as zero, which turns recent patrons off.
            recentPatronCount = Integer.parseInt(getManagerOptions().getValue(OptionKey.RECENT_PATRON_COUNT));
        } catch (NumberFormatException e) {
            System.out.println("Could not parse RECENT_PATRON_COUNT. Set to Zero");
            recentPatronCount = 0;
        }
		
		// The list changes only when the option value differs from the stored maximum. Zero turns
		// the list off by setting it to null. A smaller value drops the oldest entries from the
		// front. A first nonzero value creates an empty list.
		if (recentPatronCount != m_nMaxRecentPatrons) {
			
			if (recentPatronCount == 0)
		    	   m_RecentPatrons = null;
		       else if (m_RecentPatrons != null)
		       {
		    	   // Remove the too many entries,
		    	   while (m_RecentPatrons.size() > recentPatronCount)
		    	   {
		    		   m_RecentPatrons.remove(0);
		    	   }
		       }
		       else
		    	   m_RecentPatrons = new Vector(m_nMaxRecentPatrons);
			
			m_nMaxRecentPatrons =  recentPatronCount;
		}
	}

    /**
     * getRecentPatronsCount.  This method returns the current number of
     * patrons in the recent patron list.
     *
     * @return  int    count of patrons in the list.
     */
    public int getRecentPatronsCount()
    {
        if (m_RecentPatrons != null)
            return m_RecentPatrons.size();
        else
            return 0;
    }

	/**
     * getMaxRecentCheckinsCount.  This method returns the current value of
     * max recent checkins.
     *
     * @return  int    
     */
    public int getMaxRecentCheckinsCount()
    {
         return m_nMaxRecentCheckins;
    }
    
    /**
     * addLastPatron.  This method is to add patron to the recent patron list
     *
     * @return void
     */
    private void addLastPatron(RecordID precid, String patronName)
    {
        if (m_RecentPatrons == null)
            return;
        
 		// A patron already in the list is not added again and keeps its place. This check runs
 		// before the maximum is reread from the options.
 		int count = m_RecentPatrons.size();
 		for (int i = 0; i < count; i++) {
 			RecentPatronAction action = (RecentPatronAction) m_RecentPatrons.get(i);
 			if ( action != null  && action.getRecordID().equals(precid)) 			
                return;
 		}			

        iiiactionmanager am = iiiactionmanager.getManager(this);
 		if ( am == null )
 			return;
        
		// Rereads the maximum from the options, so a changed setting takes effect on the next add.
		// A zero or unparsable value sets the list to null, and nothing is added.
		initializeRecentPatron();		

		if (m_RecentPatrons == null)
			return;

		// The list is full, so every entry is taken off the menu, the oldest one at index 0 is
		// dropped, and the rest are renumbered from 0 and added back. This keeps menu order the
		// same as list order. Example: with a maximum of 5 and 5 entries, entries 1 to 4 become 0
		// to 3, and the new patron gets 4.
		if ( count >= m_nMaxRecentPatrons )
		{
			int len = m_RecentPatrons.size();
			RecentPatronAction first = null;
			for (int i = 0; i < len; i++) {
				RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);
				if (i == 0)
					first = action;
		
				am.removeNoRestore(action);
			}
		    			
			m_RecentPatrons.remove(first);
			
			for (int i = 0; i < len - 1; i++) {
				RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);

				action.setSequenceNbr(i);

				am.add("&Recent Patrons", action);
			}
		}
        
		// A new entry's sequence number is its index at the end of the list.
		RecentPatronAction action = new RecentPatronAction(this, precid, patronName, m_RecentPatrons.size());
        m_RecentPatrons.add(action);
        
        am.add("&Recent Patrons", action);
        
        am.enableMenu("&Recent Patrons", m_RecentPatrons.size() > 0);
    }
    
    /**
     * clearRecentPatronList.  This method is to clear recent patron list
     * from the menu bar.
     *
     * @return void
     */
    private void clearRecentPatronList()
    {
        if (m_RecentPatrons == null)
            return;
        
        // The list is emptied even when there is no action manager to clear the menu.
        m_RecentPatrons.removeAllElements();
        
        iiiactionmanager am = iiiactionmanager.getManager(this);
        if ( am == null )
            return;

        am.clearSubMenu("&File", "&Recent Patrons");
    }
    
    /**
     * doAddRecentPatron.
     */
    public void doAddRecentPatron()
    {
    	//Determine if patron is present and display, if not there, do not add patron
    	initializeBriefPatron();
        PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();

        if (prec == null)
            return;
    	
        RecordID pRecID = prec.getRecordID();
        
        // Virtual record ids are never added to the list.
        if (pRecID.isVirtual())
            return;
        
        String sName = PatronRecord.getName(pRecID);
        addLastPatron(pRecID, sName);
    }
 
	private void initializeRecentCheckins() {
		int recentCheckinCount;
		try
        {
            recentCheckinCount = Integer.parseInt(getManagerOptions().getValue(OptionKey.RECENT_CHECKINS_COUNT));
        } catch (NumberFormatException e) {
            System.out.println("Could not parse RECENT_CHECKINS_COUNT. Set to Zero");
            recentCheckinCount = 0;
        }
		
		// Unlike recent patrons, a zero maximum keeps an empty list rather than null. Entries
		// beyond the new maximum are removed from both the menu and the list, oldest first, but
		// only when an action manager exists. The new maximum is recorded either way.
		if (recentCheckinCount != m_nMaxRecentCheckins) {
			if ( m_RecentCheckins == null )
	            m_RecentCheckins = new Vector(recentCheckinCount);
	        
			if ( m_RecentCheckins != null )
			{
		        iiiactionmanager am = iiiactionmanager.getManager(this);
		        if ( am != null )
		        {
		            // Remove the excess recent checkin entries from the menu.
		            while ( m_RecentCheckins.size() > recentCheckinCount )
		            {
		                RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(0);
		                am.removeNoRestore(action);
		                m_RecentCheckins.remove(0);
		            }
		        }
		    }
			
			m_nMaxRecentCheckins = recentCheckinCount;
		}
	}

	/**
     * getRecentCheckinsCount.  This method returns the current number of
     * patrons in the recent checkins list.
     *
     * @return  int    count of patrons in the list.
     */
    public int getRecentCheckinsCount()
    {
        if (m_RecentCheckins != null)
            return m_RecentCheckins.size();
        else
            return 0;
    }
    
    /**
     * addLastCheckin.  This method is to add checkins to the recent checkin list
     *
     * @return void
     */
    private void addLastCheckin(RecordID precid, String patronName)
    {
        iiiactionmanager am = iiiactionmanager.getManager(this);
        
        if ( am == null )
            return;
        
        initializeRecentCheckins();
        
        if (m_RecentCheckins == null)
        	return;
        
        // No duplicate check is made here, so one patron may appear in several entries, each with
        // its own time.
        int count = m_RecentCheckins.size();
        // Same rotation as for recent patrons: all entries leave the menu, the oldest is dropped,
        // and the rest are renumbered from 0 and added back.
        if ( count >= m_nMaxRecentCheckins )
        {
			int len = m_RecentCheckins.size();
			RecentCheckinsAction first = null;
			for (int i = 0; i < len; i++) {
				RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);
				if (i == 0)
					first = action;
		
				am.removeNoRestore(action);
			}
		    			
			m_RecentCheckins.remove(first);
			
			for (int i = 0; i < len - 1; i++) {
				RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);

				action.setSequenceNbr(i);

				am.add("Recent Chec&k-Ins", action);
			}
		}
            
        // The entry records the current time in milliseconds since the epoch.
        RecentCheckinsAction action = new RecentCheckinsAction(this, precid, patronName, m_RecentCheckins.size(),
                new Date().getTime());	
        m_RecentCheckins.add(action);
        
        am.add("Recent Chec&k-Ins", action);
    }
    
    /**
     * clearRecentCheckinsList.  This method is to clear last checkin list
     * from the menu bar.
     *
     * @return void
     */
    private void clearRecentCheckinsList()
    {
    	if (m_RecentCheckins == null)
    		return;

    	m_RecentCheckins.removeAllElements();

    	iiiactionmanager am = iiiactionmanager.getManager(this);
		if ( am == null )
			return;

		am.clearSubMenu("&File", "Recent Chec&k-Ins");

		am.enableMenu("Recent Chec&k-Ins", false);
    }
    
    /**
     * doAddRecentCheckinPatronPresent.
     */
    public void doAddRecentCheckinPatronPresent()
    {
    	//Determine if patron is present and display, if not there, do not add patron
    	initializeBriefPatron();
    	PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();
    	if (prec == null)
    		return;
    	
    	RecordID pRecID = prec.getRecordID();
        if (pRecID.isVirtual())
            return;
    	
    	String sName = PatronRecord.getName(pRecID);
    	addLastCheckin(pRecID, sName);
    }

    /**
     * doAddRecentCheckin.  This method is for adding recent checkins to the menu bar.
     *
     */
    public void doAddRecentCheckin()
    {
    	String sPrecID = getCheckInPanel().getLastPatronRecID();

        // A missing or empty record id or name adds nothing.
        if ( sPrecID == null || sPrecID.compareTo("") == 0 )
            return;
        
        RecordID pRecID = RecordID.getRecordID(sPrecID);
        if (pRecID.isVirtual())
            return;

        String sName = getCheckInPanel().getLastPatronName();
        if ( sName == null || sName.compareTo("") == 0 )
            return;

        addLastCheckin(pRecID, sName);
    }

      /**
     * checkinByTitle.  This method is to process a checkin request
     * based on a string passed in from the bibbrowse.
     *
     */
    public void checkinByTitle(String sTarget)
    {
        hideBibPanelDialog();
        initializeCheckPanel();
        m_CheckPanel.doScanBarcode(sTarget);
    }

    /**
     * doAbout.  This method displays version/about information.
     *
     * @return void
     */
    public void doAbout()
    {
        milaboutpanel aboutDialog = null;

        if ( m_bIsIllMode )
            aboutDialog = new milaboutpanel("$SYSTEM_TYPE ILL", version.MILILLVERSION);
        else
            aboutDialog = new milaboutpanel("$SYSTEM_TYPE Circulation", version.MILCIRCVERSION);

          if ( m_bIsIllMode )
            aboutDialog.show(getTopLevelFrame(), "About $SYSTEM_TYPE ILL");
        else
            aboutDialog.show(getTopLevelFrame(), "About $SYSTEM_TYPE Circulation");

        aboutDialog = null;
    }

   

     /**
     * doCameraOptions.  This method shows the options dialog box for the camera.
     *
     * @return void
     */
    public void doCameraOptions()
    {
        // Edits go to a clone. The shared options instance is replaced only after OK and a
        // successful save. If the file cannot be locked, no dialog is shown.
        milcameraopt options   = (milcameraopt)milcameraopt.getInstance().clone();
        if(!options.lockFile(this))
        {
            return;
        }
        
        final milcameraoptpanel optionsPanel = new milcameraoptpanel(options);

        optionsPanel.startPanel();

        m_CameraOptionsDlg = new iiidialog(getTopLevelFrame(), m_String.getString("Camera Options"), true);
        m_CameraOptionsDlg.setWorkPanel(optionsPanel);
        m_CameraOptionsDlg.pack();

        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The listener removes itself so it acts only once.
                optionsPanel.removeActionListener(this);
                String command = e.getActionCommand();
                // saveFileToServer is called only for the ok command, because of the short-circuit
                // test.
                if(command != null && command.equals("ok") && options.saveFileToServer())
                {
                    milcameraopt.setInstance(options);
                    System.out.println("milcameraopt file successfully updated.");
                }
                else
                {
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
       
        // Runs once show returns.
        options.unlockFile(this);
    }
    public void doIllUnlockOld()
    {
        milillprotocol p = (milillprotocol) milillprotocol.getInstance();
        // The map returned by the unlock call is passed to the ILL message handler for processing.
        Map t = p.unlockOldLocks();
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.processMessage(t, this);

    }

    protected void doSettings()
    /**************************************************************************/
    {
    	while (m_settingsPanel == null)
	        try {Thread.currentThread();
				Thread.sleep(500);}
	        catch (InterruptedException e)
	        {System.out.println("Loading settings panel"); }

        m_settingsPanel.changeSettings();
        m_settingsPanel.selectTab(m_settingsPanel.getInitialTab(m_nDisplayMode));
        m_settingsPanel.showDialog(m_Frame);
    } //doSettings

    protected NamedAction createLoginManagerAction()
    /**************************************************************************/
	{
		return
			//create action specific to circ
			new NamedAction("LoginManager","&Login Manager")
			{
				public void actionPerformed(ActionEvent ev)
				{
					loginmanager.showDialog(milcircpanel.this, m_String.getString("Login Manager"));
				}
			};
	} //createLoginManagerAction

    public void doCheckPanelDone()
    /**************************************************************************/
    {
        m_CurrentMode.refresh();
        if (m_CurrentMode instanceof checkoutmode)
            disableBrowseNavigationMenuItems();
    }

    public void doCheckPanelFocus()
    /**************************************************************************/
    {
        m_CurrentMode.requestFocus();
    }

    public void doAddHoldStart(milcircevent e)
    /**************************************************************************/
    {
        m_CheckPanel.disableObject();
        m_BriefPatron.disableObject();
        ((enableable)m_ActiveBottomPanel).disableObject();

        iiidialog dialog = getRecycledBibDialog();
        String sName = "";
        initializeBriefPatron();
        PatronRecord prec = m_BriefPatron.getRecord();
        if (prec != null)
            sName = prec.getName();
        dialog.getModeLabel().setText(m_String.format("Hold for %0", new Object[] {sName}));

        getBibPanel();
        milmanageropt optFile = (milmanageropt)(optionscache.getInstance(0));
        boolean linkAllowed = ! optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS);
        m_MilSerBibPanel.getILSModel().enableAutoFire(false);
        m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setSubmitTab(tabpanel.RECORD_SUMMARY);
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        m_MilSerBibPanel.getILSModel().setAllowEditTab(tabpanel.BOOKINGS, false);

		RecordID patronID = prec != null ? prec.getRecordID() : null;
		final addholdmediator mediator = new addholdmediator(m_MilSerBibPanel, patronID, dialog);
		ChangeListener changeListener = new ChangeListener()
		{
            public void stateChanged(ChangeEvent e)
            {
                Hashtable data = mediator.getServerResponse();
				addHold(data);
                hideBibPanelDialog();
			}
		};
		mediator.addChangeListener(changeListener);

		mediator.setPatronID(patronID);
        dialog.setWorkPanel(m_MilSerBibPanel);
        iiiactionmanager actionMgr = iiiactionmanager.getManager(dialog);
        m_MilSerBibPanel.setupActions(actionMgr);
        dialog.setTitle(m_String.getString("Browse"));
        dialog.pack();
        dialog.setSize(750, 550);
        dialog.requestFocus();
        dialog.show();

        m_MilSerBibPanel.removeActions(actionMgr);
        hideBibPanelDialog();
		mediator.removeChangeListener(changeListener);
		mediator.setPatronID(null);
    }

    private void addHold(Hashtable data)
	/**************************************************************************/
	{
		initializeBriefPatron();
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
        {
            milholdspanel holds = (milholdspanel) dataPanel.getTab(tabpanel.HOLDS_PATRON);
	        if (data != null)
		        holds.addTableRow(data);
	        else
		        holds.loadTable();

            holds.setPatronRec(m_BriefPatron.getRecord());
            milcircstates.m_Patron = m_BriefPatron.getRecord();
        }
	}

    public void PaintBottomPanel(tabpanel.Name tabName)
    /**************************************************************************/
    {
        //change selected tab in the bottom panel
        milcircdatapanel.getInstance().setSelectedTab(tabName);
    }

    public void doBackToBrowse()
    /**************************************************************************/
    {
        initializeCheckPanel();
        if (m_CheckPanel.getMode() == 2 ||
            m_CheckPanel.getScanMode() == 3) {
            doBibPanelStart("");
        }
        if (m_CheckPanel.getMode() == 1)
            doBackToPatron();
    }

    public void doBackToPatron()
    /**************************************************************************/
    {
        m_CheckPanel.enableObject();
        m_BriefPatron.disableObject();
        setBrowseVisible(true);
        disableAllPatronButtons();
        setPatronMessage(0);
        initializePatronBrowse();
        scanpanel.getInstance().showCard(m_PatronBrowse.getName());
        disableBrowseNavigationMenuItems();
        m_PatronBrowse.requestFocus();
    }

    public boolean verifyRegressionTest()
    /**************************************************************************/
    {
        String sInitials = "";
        String sPassword = "";
        milmsgbox msgbox = new milmsgbox("Regression Test: Enter Initials and Password", 2);
        Object ob = msgbox.showDialog(m_Frame);
        String sReturn = null;

        if(ob == null) {
             iiilog.sysprint(this,
                  "verifyRegressionTest(): showDialog returned null");
             return false;
        }

        // Check if ob is integer in the event they hit cancel or close.
        if(ob instanceof Integer)  {
             return false;
        }

        sReturn = (String)ob;
        // initials and password are separated by the character \u0001
        int nIndex = sReturn.indexOf(1);
        if (nIndex != -1)
        {
            sInitials = sReturn.substring(0, nIndex);
            sPassword = sReturn.substring(nIndex +1);

            if (user.isMagicUser(sInitials, sPassword))
                return true;
            else
            {
                milmsgbox errorbox = new milmsgbox("BAD PASSWORD", 0);
                errorbox.addMessage("Regression Testing: Enter Initials or Password");
                errorbox.showDialog(m_Frame);
                return false;
            }
        }

        return false;
    }

    public String getRegressionScriptFilename()
    /**************************************************************************/
    {
         milmsgbox dlg = new milmsgbox("Enter regression test information", 5);

        JPanel p = new JPanel(new GridBagLayout());
		iiigbc labelGbc = new iiigbc(0, 0, GridBagConstraints.EAST, 2);
		iiigbc fieldGbc = new iiigbc(1, 0);
		JLabel commandLabel = new JLabel("Command File:");
        JTextField commandFld = new JTextField("commands");
        commandFld.selectAll();
		p.add(commandLabel, labelGbc);
        p.add(commandFld, fieldGbc);

		dlg.addObjElement(p);
		dlg.addOptButton("OK");
		dlg.addOptButton("Cancel");
		Object obj = dlg.showDialog(m_Frame);

		int nRetVal = -1;
        if(obj instanceof Integer)
            nRetVal = ((Integer) obj).intValue();

		// second option button is Cancel
		if (nRetVal == 1 )
             return "";
        else
            //hand back the file name
            return commandFld.getText();
    } //getRegressionScriptFilename

    public void runCommand(testcommand cmd)
    /**************************************************************************/
    {
        //run a regression test command
        String cmdName = cmd.getName();
        String cmdTarget = cmd.getValue();

        if (cmdName.equals(circtestscript.MODE))
            setMode((new Integer(cmdTarget)).intValue());
        else if (cmdName.equals(circtestscript.SCAN))
        {
            if (! (m_CurrentMode instanceof titleholdsmode) )
            {
                //must init scan panel, even if mode doesn't need it
                initializeCheckPanel();
                m_CheckPanel.runCommand(cmd);
            }
        }
        else if ( (cmdName.equals(circtestscript.PLACE_HOLD)) ||
                 (cmdName.equals(circtestscript.CANCEL_HOLD)) )
        {
            if (! (m_CurrentMode instanceof titleholdsmode) )
            {
                //hand off to holds panel
                PaintBottomPanel(tabpanel.HOLDS_PATRON);
                tabpanel holds = milcircdatapanel.getInstance().getTab(tabpanel.HOLDS_PATRON);
                if (holds instanceof scriptable)
                    ((scriptable)holds).runCommand(cmd);
            }
        }
    } //runCommand

    protected boolean confirmExit()
    /**************************************************************************/
    {
    	String sText;
        if (m_bIsIllMode)
            sText = m_String.getString("Exit $SYSTEM_TYPE ILL?");
        else
            sText = m_String.getString("Exit $SYSTEM_TYPE Circulation?");
    	milmsgbox confirmDlg = new milmsgbox("Question", 1);
    	confirmDlg.addMessage(sText);
        Integer response = (Integer)confirmDlg.showDialog(getTopLevelFrame());
        return response.intValue() == 0;
    } //confirmExit

    final int ARTEmailFileSend()
    /**************************************************************************/
    {
	    //return -1 for an error, 0 for nothing sent, 1 for something sent

        //try and send pending ARTEmail requests
        ARTEmailVouchers av = ARTEmailVouchers.getInstance();
        milmsgbox msg = new milmsgbox("ARTEmail File Send", 0);
        int ret_val = 1;

        String sRange = av.getVoucherRange();
        if (ARTEmailLogin.getInstance().isSet() &&
                 (sRange.length() != 0 || av.hasSentNonAcquire()))
        {
            Map t = milillprotocol.getInstance().sendARTEmailFile();
            if (t != null && t.containsKey("status") &&
                t.get("status").toString().equals("ok"))
            {
	            msg.addMessage(m_String.format("ARTEmail requests %0 have been sent.", new Object[] {sRange.length() != 0 ? sRange : ""}));
	            av.reset();
	            //if we're in artemail mode, re-load the table
	            SwingUtilities.invokeLater(new Runnable()
	            {
	                public void run()
	                {
			            if (m_CurrentMode instanceof milillartemailmode)
				            ((milillartemailmode)m_CurrentMode).loadTable();
		            }
	            });
            }
            else
            {
                msg.addMessage(m_String.getString("Unable to send ARTEmail.  Please contact Innovative."));
                ret_val = -1;
            }
    	}
        else
        {
        	msg.addMessage(m_String.getString("There are no ARTEmail requests to send."));
	        ret_val = 0;
        }
        msg.showDialog(getTopLevelFrame());
        return ret_val;
    } //ARTEmailFileSend

    protected boolean doIllExit()
    /**************************************************************************/
    {
        //true if ok to exit
        if (m_bIsIllMode && milillacqitems.getInstance().isAvailable(1) &&
            ARTEmailLogin.getInstance().isSet())
        {
            //user has unsent ARTEmail requests and is logged in to ARTEmail;
            //exit only if the file send did not fail
            return ARTEmailFileSend() >= 0;
        }
        return true;
    } //doIllExit

    public void doExit()
    /**************************************************************************/
    {
        //if this is ILL, and we have unsent ARTEmail, try to send
        if (! doIllExit())
            return;

        //do cleanup, remove message queue bodies, etc
        //if false, user elected to NOT exit application
        if (m_CurrentMode != null && !m_CurrentMode.exit())
             return;

        cleanup();

        m_Protocol.exitApp();

        //free memory
        m_Permissions = null;

        super.doExit();

        return;
    } //doExit

    public void cleanup()
    /****************************************************************************/
    {
        if(m_MainRequestPanel != null) {
             removePropertyChangeListener(m_MainRequestPanel);
        }

        removeAllListeners();
        removeMilcircListener(this);
        // we need to clear this panel or prepareforgc for each panel
        initializePatronBrowse();
        m_PatronBrowse.prepareForGc();

        removeAll();
        if(m_Listeners != null)
           m_Listeners.removeAllElements();

        if(m_WindowQueue != null)
           m_WindowQueue.prepareForGc();
        if(m_Progress != null)
           m_Progress.prepareForGc();

        if(m_Frame != null)
           m_Frame.dispose();

    } //cleanup

    protected void preferencesUpdated()
    /**************************************************************************/
    {
        super.preferencesUpdated();

        milcircdatapanel.getInstance().setTabWarningColor(
                getUserOptions().getColor(OptionKey.TAB_WARNING_COLOR));
    } //preferencesUpdated

    protected void loginManagerUpdated()
    /**************************************************************************/
    {
        super.loginManagerUpdated();

        //configure toolbar buttons, navbar buttons, etc
        initializeNavigationBar();
        m_IIINavBar.resetButton();

        m_BriefPatron.determineView();
        m_BriefPatron.startPanel();
        doBriefPatron(m_BriefPatron.getRecord());

        updatePrinterInfo(getCircOptInstance(), false);
        editrec.setSearchListSortOrder(
                getManagerOptions().getBooleanValue(OptionKey.SORT_FIXFLD_LIST_BY_CODE));

        milcircdatapanel.getInstance().setTabWarningColor(
                getUserOptions().getColor(OptionKey.TAB_WARNING_COLOR));

        m_CheckPanel.setDisableBarcodeValidation(getManagerOptions().getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION));
    } //loginManagerUpdated

    private void addPostalRegister()
    /**************************************************************************/
    {
        if(PostalRegister.isToolbarEnabled() && oldPatronRecordID != null) {
             PostalRegister.printMailingLabel(oldPatronRecordID);
             iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
             actionMgr.setEnabled("PrintPostalRegister", true);
             PostalRegister.clear();
        }
    }

    private void doScanTrackingNumber()
    /**************************************************************************/
    {
       if(m_CheckPanel.isPostalRegisterChecked()) {
        RecordID newPatronID = m_BriefPatron.getRecord().getRecordID();
        if(oldPatronRecordID == null ||
           !oldPatronRecordID.equals(newPatronID)) {
           addPostalRegister();
           oldPatronRecordID = newPatronID;
           if (!isPatronViewOnly())
                 PostalRegister.scanTrackingNumber(this, newPatronID);
           else
                 showPostalRegisterError();
        }
       }
    } //doScanTrackingNumber

    private void showPostalRegisterError()
    /**************************************************************************/
    {
        milmsgbox msgbox = new milmsgbox("Postal Register", 5);
        msgbox.addMessage(m_String.format("Patron .%0 in use by the system; Postal Register unavailable.",
                                          new Object[]{m_BriefPatron.getRecord().getRecordName()}));
        JButton OKButton = computil.getJButton("&OK");
        msgbox.addOptButton(OKButton);

        msgbox.showDialog(this);
    } //showPostalRegisterError

    public void milcameraAction(milcameraevent e)
    /**************************************************************************/
    {
        // 1: picture sent back, 3: signature sent back
        if (e.getID() == 1 || e.getID() == 3) {
            String sRecnum = e.getRecnum();
            String sPictype = e.getPictype();
            byte[] byData = (byte[])e.getData();
            Hashtable ht = m_Protocol.putPicture(byData,sPictype,sRecnum);
            String sStatus = (String)ht.get("status");
            if (sStatus != null && sStatus.equals("ok")) {
                if (e.getID() == 3) {
                    saveSignature(ht);
                } else if (e.getID() == 1) {
                    savePicture(ht);
                }
            }
        }
    } //milcameraAction

    //
    // addPropertyChangeListener
    //
    // Registers a PropertyChange listener.
    public void addPropertyChangeListener( PropertyChangeListener l )
    /**************************************************************************/
    {
        listenerList.add( PropertyChangeListener.class, l );
    }

    //
    // removePropertyChangeListener
    //
    // Unregisters a PropertyChange listener.
    public void removePropertyChangeListener( PropertyChangeListener l )
    /**************************************************************************/
    {
        listenerList.remove( PropertyChangeListener.class, l );
    }

    //
    // firePropertyChange
    //
    // Hands PropertyChange event to registered PropertyChange listeners.
    private void firePropertyChange( PropertyChangeEvent e )
    /**************************************************************************/
    {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if (listeners[i] == PropertyChangeListener.class) {
                PropertyChangeListener p = (PropertyChangeListener)listeners[i+1];
                p.propertyChange( e );
            }
        }

    }

    public void addMilcircListener(milcirclistener mcl)
    /******************************************************************/
    {
        m_Listeners.addElement(mcl);
    }
    public void removeMilcircListener(milcirclistener mcl)
    /******************************************************************/
    {
        m_Listeners.removeElement(mcl);
    }
    public void fireEvent(milcircevent e)
    /******************************************************************/
    {
        Vector list = (Vector) m_Listeners.clone();
        for (int i = 0; i < list.size(); i++)
        {
            milcirclistener listener = (milcirclistener)list.elementAt(i);
            listener.milcircAction (e);
        }
    }

    final void doLaunchItemOnTheFly(milcircevent e)
    /**************************************************************************/
    {
        String sBarcode = (String)e.getData();
        ShowRecord sr = new ShowRecord();
        setEnabled(false);
        itemonflymediator mediator = new itemonflymediator(this, sBarcode, sr);
        sr.showDialog(this, "Item-on-fly");
        mediator.prepareForGc();
        setEnabled(true);
    }

    public void milcircAction(final milcircevent e)
    /**************************************************************************/
    {
        switch (e.getID())
        {
            case 7:
                doPatronOnFly(e);
                break;
            case 8:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doLaunchItemOnTheFly(e);
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 12:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doPatronOnFly(e);
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 15:
                doUpdatePicture((String) e.getData());
                break;
            case 16:
                doUpdateSignature((String) e.getData());
                break;
            case 100:
                m_CurrentMode.updateProperty("item_record", (Hashtable) e.getData());
                break;
            case 300: //mode change clicked from left side of main panel
            {
                m_bToolbarClick = true;
                int newMode = ((Integer)e.getData()).intValue();
                setMode(newMode);
                if (newMode == 1)
                	setMode(newMode,tabpanel.CHECK_OUT);
                else setMode(newMode);
                m_bToolbarClick = false;
                break;
            }
            case 204:
                setupBriefPatron(false, e);
                break;
            case 102:
                m_CurrentMode.updateProperty("patron_record", (Hashtable) e.getData());
                setupStatusbar();
                doAddRecentPatron();
                doScanTrackingNumber();
                break;
            case 200:
                m_CurrentMode.clear();
                addPostalRegister();
                oldPatronRecordID = null;
                break;
            case 104:
                m_CurrentMode.clear();
                break;
            case 107:
                if (m_CurrentMode instanceof patroncheckinmode) {
                    doAddRecentCheckinPatronPresent();
                } else if (m_CurrentMode instanceof checkinmode) {
                    doAddRecentCheckin();
                }
                break;
            case 105:
                doAddRecentPatron();
                break;
            case 301:
                doCheckPanelDone();
                break;
            case 205:
                doCheckPanelFocus();
                break;
            case 235:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 236:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 237:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 231:
                hideNavBar();
                break;
            case 228:
                doAbout();
                break;
            case 229:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doSettings();
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 234:
                //handles enabling/disabling the back button
                // on the navbar and Back to browse menu items
                boolean loadedFromBrowse = ((Boolean) e.getData());
                if (! loadedFromBrowse) {
                    if (m_BackToBrowseActn != null && m_BackToBrowseActn.isEnabled())
                        disableBrowseNavigationMenuItems();
                }
                if (m_BackToBrowseActn != null) {
                    m_BackToBrowseActn.im_bPatronLoadedFromBrowse = loadedFromBrowse;
                    m_BackToBrowseActn.setEnabled(m_BackToBrowseActn.isEnabled());
                }
                break;
            case 500:
                doBrowseAction(e);
                break;
            case 502:
                doBrowseStart(e);
                break;
            case 503:
                doBrowseQuit();
                break;
            case 601:
                doBibPanelStart((String) e.getData());
                break;
            case 700:
                doAddHoldStart(e);
                break;
            case 233:
            {
                boolean b = (Boolean)e.getData();
                iiiactionmanager.getManager(this).setEnabled("PrintTable", b);
                break;
            }
            case 210:
                clearInitials();
                break;
            case 209:
                setInitials();
                break;
            case 475:
                if (verifyRegressionTest())
                {
                    String scriptName = getRegressionScriptFilename();
                        if (scriptName.length() > 0)
                        {
                            circtestscript script = new circtestscript(this);
                            script.runScript(scriptName);
                        }
                }
                break;
            case 238:
                doUpdateFineTable();
                break;
            case 239:
                // select loaded patron in brief patron panel:
                setupBriefPatron(true, e);
                break;
            case 106:
                String sRecord = (String)e.getData();

                initializeCheckPanel();
                m_CheckPanel.enableEditPatron(true);
                m_CheckPanel.doScanBarcode("."+sRecord);
                break;
            case 203:
                String sFileName = (String)e.getData();
                playSound(sFileName);
                break;
            case 211:
            {
	            //deselect the receipt printer
	            milprinter.getReceiptPrinter().select(false);
            }
            break;

            default:
                break;
        }

        if (m_Frame != null)
            unbusyCursor();
    } //milcircAction

    /**
     * Events from a briefpatron are handled and end here. Events from an editrec fall through to
     * the dialog close-down at the end, unless a branch returns early.
     */
    public void recordAction(recordevent e) {
        Object ob = e.getSource();
        if (ob instanceof briefpatron) {
            switch (e.getID()) {
                // ID 3 shows a freshly loaded patron with its message count. ID 4 turns every
                // patron button off. ID 12 leaves the buttons on in their false state. Both 4 and
                // 12 clear the message count.
                case 3:
                    initializeBriefPatron();
                    initializeCheckPanel();
                    enablePatronButtons(true);
                    setPatronMessage(m_BriefPatron.getMessageCount());
                    break;
                case 4:
                    disableAllPatronButtons();
                    setPatronMessage(0);
                    break;
                case 12:
                    enablePatronButtons(false);
                    setPatronMessage(0);
                    break;
                default:
                    break;
            }
            return;
        }
        if (ob instanceof editrec) {
            editrec er = (editrec)e.getSource();
            // This runs for every editrec event before the switch, including IDs that later return
            // through default.
            initializeBriefPatron();
            switch (e.getID()) {
                case 0:
                case 7:
                case 14:
                {
                    // Mode 3 and replaced records skip the deferred refresh and take the
                    // create-and-rescan path below.
                    if (er.getMode() != 3 && !er.isRecordReplaced()) {
                        final PatronRecord rec = (PatronRecord)er.getRecord();
                        // The refresh is queued on the event thread, so it runs after the dialog
                        // close-down below. The record is captured as final for the Runnable.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                doBriefPatron(rec);
                                milcircdatapanel dataPanel = milcircdatapanel.getInstance();
                                milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
                                if (finesPanel != null)
                                    finesPanel.setPatronRec(rec);
                            }
                        });
                        break;
                    }
                    // the record was replaced: create it and load it by barcode
                    er.setRecordReplaced(false);
                    WorkRec rec = er.getRecord();
                    // A result of 0 counts as success. Any other result logs and returns, so the
                    // dialog is not hidden or cleared.
                    if (RecordUtils.createRecord(rec, this) == 0) {
                        System.out.println("Successfully created new record");
                        initializeCheckPanel();
                        m_CheckPanel.enableEditPatron(true);
                        m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                        rec.close();
                        break;
                    }
                    iiilog.sysprint("Unable to create patron record");
                    return;
                }
                // After rescanning, this case falls into the 4/27 handling. If the replaced flag
                // is still set, the barcode is scanned a second time.
                case 13:
                {
                    WorkRec rec = er.getRecord();
                    initializeCheckPanel();
                    m_CheckPanel.enableEditPatron(true);
                    m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                }
                // falls through
                case 4:
                case 27:
                    if (er.isRecordReplaced()) {
                        er.setRecordReplaced(false);
                        WorkRec rec = er.getRecord();
                        initializeCheckPanel();
                        m_CheckPanel.enableEditPatron(true);
                        m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                    }
                    else if (!isPatronViewOnly()) {
                        // The brief patron is reloaded only when the reply carries milrec_fldlist.
                        Hashtable ht = m_Protocol.editRecord();
                        if (ht.get("milrec_fldlist") != null) {
                            Vector v = (Vector)ht.get("milrec_fldlist");
                            doBriefPatronList(v);
                        }
                        System.out.println("Received clear");
                    }
                    break;
                case 11:
                    doCheckPanelDone();
                    m_CheckPanel.doDone();
                    break;
                // Copy creation returns without closing the dialog, and so does any unlisted ID.
                case 35:
                    handleCreateCopy(e.getRecord());
                    return;
                default:
                    return;
            }
            // Close-down order: hide, clear, close the dialog, reset show_card, then give focus
            // back to the check panel.
            er.setVisible(false);
            er.clear();
            closeEditrecDialog();
            m_CurrentMode.updateProperty("show_card", null);
            doCheckPanelFocus();
        }
    }
    
    /**
     * Each bib panel loads on its own named thread.
     */
    private void threadLoadBibPanel() {
        new iiithread("threadLoadBibPanel") {
            public void run() {
                initializeBibPanel();
            }
        }.start();
    }

    private void threadLoadTitleHoldsBibPanel() {
        new iiithread("threadLoadTitleHoldsBibPanel") {
            public void run() {
                initializeTitleHoldsBibPanel();
            }
        }.start();
    }

    private void threadLoadCourseReservesBibPanel() {
        new iiithread("threadLoadCourseReservesBibPanel") {
            public void run() {
                initializeCourseReservesBibPanel();
            }
        }.start();
    }

    public void showStats(int nType) {
        // The stats use a clone of the current query. nType 0 means cancelled, 1 means filled, and
        // any other value means all requests.
        milillquery query = (milillquery)getMainRequestPanel().getQuery().clone();
        milillstatpanel stats = getStatPanel();
        stats.reset(query, nType, getMainRequestPanel().getRequestCount());
        stats.showDefaultStat();
        if (nType == 0)
            stats.setDialogTitle("Statistics For Cancelled Requests");
        else if (nType == 1)
            stats.setDialogTitle("Statistics For Filled Requests");
        else
            stats.setDialogTitle("Request Statistics");

        stats.display(true);
    }

    public void download(boolean bReuseDialogs) {
        milmsgbox msgbox = new milmsgbox("Download Warning", 1);
        msgbox.addMessage(m_String.getString(
            "The download file will be based on the current query.  "+
            "Large result sets will take time to download."));
        msgbox.addMessage(m_String.getString("Do you wish to continue?"));
        Integer retVal = (Integer)msgbox.showDialog(this);
        // Any result other than 0 (OK) from the warning dialog stops the download before the busy
        // task starts.
        if (retVal.intValue() != 0)
            return;
        Runnable r = new Runnable() {
            public void run() {
                mililldownloadpanel dp = getDownloadPanel();
                int returnVal = dp.getDownloadFile(milcircpanel.this);
                // A nonzero result from the file dialog ends the download before any file is
                // opened.
                if (returnVal != 0)
                    return;
                // The chosen delimiter replaces the tab default and stays in the field after this
                // download.
                m_cDelimiter = dp.getDelimiter();

                // Query will default to same as what's on screen
                milillquery query = (milillquery)getMainRequestPanel().getQuery().clone();
                query.clearFields();

                // remove any fields previously set
                // and set to the fields we want for the download,
                // which are in milillreq
                Iterator fieldIter = milillreq.getDownloadFieldIterator();
                while (fieldIter.hasNext())
                    query.selectField((String)fieldIter.next());

                File file = null;
                PrintWriter p = null;
                try {
                    file = dp.getSelectedFile();
                    // FileWriter replaces any existing content of the chosen file.
                    p = new PrintWriter(new BufferedWriter(new FileWriter(file)));

                    // get the total amount of requests, obviously, if there are
                    // more than 50 we need to iterate the query
                    int totalHits = getMainRequestPanel().getRequestCount();
                    int nCount = 0;
                    // Requests are fetched in windows of 50. For example, 120 hits gives 120 / 50
                    // = 2, plus 1 for the remaining 20, so 3 passes. Any count up to 50, including
                    // 0, gives one pass.
                    if (totalHits > 50) {
                        // how many chunks of 50 would there be
                        nCount = totalHits / 50;
                        // pick up the stragglers
                        if ((totalHits % 50) != 0)
                            nCount += 1;
                    }
                    else
                    	++nCount;

                    // if it's xml print the needed header
                    if (dp.isXMLFormat()) {

                        // print xml title requested
                        String sDate = (new Date()).toString();
                        p.println("<?xml version=\"1.0\" standalone=\"yes\"?>");

                        // the old format puts the title before the archive tag
                        if (!eo.getEOBoolean("old_ill_xmlformat", false)) {
                            p.println("<REQUESTARCHIVE>");
                            p.println("");
                            p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
                            p.println("");
                        } else {
                            p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
                            p.println("");
                            p.println("<REQUESTARCHIVE>");
                            p.println("");
                        }
                    }

                    Iterator iter = null;
                    milillreq request = null;
                    //loop through query 50 at a time

                    milillresultset rs = new milillresultset();
                    int nStart = 0;
                    for (int i = 0; i < nCount; ++i) {
                        // Each pass asks for 50 from nStart, so the windows start at 0, 50, 100
                        // and so on.
                        query.getRange(nStart, 50);
                        rs.runQuery(query);

                        iter = rs.results();

                        while (iter.hasNext()) {
                            request = (milillreq)iter.next();
                            if (dp.isXMLFormat()) {
                                request.printXML(p);
                                p.println("");
                            } else {
                                // print the request using the specified delimiter
                                request.printObject(p, m_cDelimiter);
                            }
                        }
                        nStart += 50;
                    }

                    // if it's xml print the needed trailer
                    if (dp.isXMLFormat()) {
                        p.println("</REQUESTARCHIVE>");
                    }

                    p.flush();

                    if (dp.isViewAfterDownload()) {
                        iiisimpletexteditor editor = new iiisimpletexteditor();
                        editor.setEditable(false);
                        editor.setFile(file);
                        editor.display(true);
                    }
                    else {
                        milmsgbox msgbox = new milmsgbox("Download Complete");
                        msgbox.addMessage(milmainpanel.m_String.getString("Download completed."));
                        msgbox.showDialog(milcircpanel.this);
                    }
                }
                catch (IOException ioe) {
                    milmsgbox mb = new milmsgbox("Download Error");
                    mb.addMessage(milmainpanel.m_String.getString(
                        "There was an error downloading"));
                    mb.addMessage(milmainpanel.m_String.getString(
                        "this file.  Please try again."));
                    mb.showDialog(milcircpanel.this);
                }
                finally {
                    // This also runs after an IOException. p is still null if opening the file
                    // failed.
                    if (p != null)
                        p.close();
                }
            }
        };
        iiiframecontroller.getInstance().setBusy(r);
    }

    public void refresh() {
        refresh(false);
    }


    /**
     * With the flag set, suggest3 is pushed and its reply processed before the query is reset. The
     * reset starts from query name "0" with a range of 30, and setQuery reapplies it.
     */
    public void refresh(boolean bPushSuggest3File) {
        // may update suggest3 before reloading
        if (bPushSuggest3File) {
            milillprotocol p = milillprotocol.getInstance();
            Map t = p.pushSuggest3();
            milillmesghandler mh = milillmesghandler.getInstance();
            mh.processMessage(t, this);
        }
        milillquery query = getMainRequestPanel().getQuery();

        // construct starting search point for client
        // also need to request 30 records sent each time
        query.setQueryNameOp("0");
        query.getRange(0,30);

        getMainRequestPanel().setQuery(query);
    }

    public void printRequestTable() {
        iiithread thread = new iiithread("printrequests-thread") {
            public void run() {
                getMainRequestPanel().printTable();
            }
        };
        // Being a daemon thread, a running print does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public iiioptfile getOptions() {
        return optionscache.getInstance(0);
    }

    public iiioptfile getPreferences() {
        return optionscache.getInstance(1);
    }

    /**
     * Focus goes to the current mode's panel when there is one. Otherwise this panel takes it.
     */
    public void requestFocus() {
        if (m_CurrentMode != null) {
            iiipanel panel = m_CurrentMode.getPanel();
            if (panel != null)
                panel.requestFocus();
            else
                super.requestFocus();
        }
        else {
            super.requestFocus();
        }
    }

///////////////////////////////////////////
// Statistics - Lazy Instantiation       //
///////////////////////////////////////////

    public void initializeStatpanel() {

        // The stat panel is built only once. It keeps the query the main panel held at that
        // moment.
        if (m_StatPanel == null) {
        ////////////////////////////////////////////////////////////
        // The query from the main panel is being used as a base
        // for the stats panel.
        //
            String pcode4_max = m_MilCircEos.codeToValue("pcode4_max");
            boolean bShowPcode4Tab = true;
            // The pcode4 tab is hidden when pcode4_max is missing or "0".
            if (pcode4_max == null || pcode4_max.equals("0"))
                bShowPcode4Tab = false;
            m_StatPanel = new milillstatpanel(getMainRequestPanel().getQuery(), 0, bShowPcode4Tab);
            m_StatPanel.pack();
        }
    }

    public milillstatpanel getStatPanel() {

        initializeStatpanel();
        return m_StatPanel;
    }

///////////////////////////////////////////////////////////
// Main Request Panel - Lazy Instantiation               //
// Add as a property change listener as it is created.   //
///////////////////////////////////////////////////////////

    private void initializeMainRequestPanel() {

        if (m_MainRequestPanel == null) {
            m_MainRequestPanel = new milillreqpanel();
            // The listener is registered once, when the panel is created, so it is never added
            // twice.
            addPropertyChangeListener(m_MainRequestPanel);
        }
    }

    public milillreqpanel getMainRequestPanel() {

        initializeMainRequestPanel();
        return m_MainRequestPanel;
    }

///////////////////////////////////////////////////////
// Download Panel - Lazy Instantiation               //
///////////////////////////////////////////////////////

    private void initializeDownloadPanel() {

        if (m_DownloadPanel == null) {
            m_DownloadPanel = new mililldownloadpanel();
        }
    }

    public mililldownloadpanel getDownloadPanel() {

        initializeDownloadPanel();
        return m_DownloadPanel;
    }

    /**
     * Nothing is reloaded when the fines tab is absent.
     */
    private void doUpdateFineTable() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
        if (finesPanel != null)
            finesPanel.loadTable();
    }

    //////////////////////////////////////////////////////////
    // load the brief patron from the event's field list
    //
    private void setupBriefPatron(boolean isViewOnlyMode, milcircevent e) {
        // The event data must be a Vector of the patron's fields.
        Vector record = (Vector) e.getData();
        doBriefPatronList(record, isViewOnlyMode);
    }

    public boolean isPatronViewOnly() {
    	// With no brief patron loaded, the patron counts as view-only, but no view-only message is
    	// shown.
    	return m_BriefPatron == null ? true : m_BriefPatron.isViewOnly();
    }

    public boolean isShowPatronViewOnlyMsg() {
    	return m_BriefPatron == null ? false : m_BriefPatron.isShowViewOnlyMsg();
    }

    //////////////////////////////////////////////////////////
    // reset status bar
    //
    public void setupStatusbar() {
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.clearAll();
        if (isShowPatronViewOnlyMsg())
        	statusBar.setResultsTray(PATRON_VIEWONLY_MSG);

        // tracking number status
        if ( (m_BriefPatron != null) && m_CheckPanel.isPostalRegisterChecked() &&
    		PostalRegister.getTrackingNumber().compareTo("") != 0)
        	statusBar.setMessageTray(
        			m_String.getString("Postal register tracking number:") + " " +
	                PostalRegister.getTrackingNumber() + "      " +
	                m_String.getString("Non-circulating items:") +  " " + PostalRegister.getNonCircItems()
	                );
    }

    /**
     * Returns true when the caller should stop. The check applies only in checkout or patron
     * check-in mode, with rentalchg_co on and the patron editable.
     */
    public boolean checkRentalWarning() {

        if (!( (m_CurrentMode instanceof checkoutmode) ||
        	(m_CurrentMode instanceof patroncheckinmode) )
    		|| !eo.getEOBoolean("rentalchg_co", false) ||
    		isPatronViewOnly())
    		return false;

        milcirccurcheckout checkoutpanel =
                (milcirccurcheckout) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);

        // An empty checkout tab needs no warning.
        if (checkoutpanel.getRowCount() <= 0)
        	return false;

        if (m_Protocol.warnCurRentalNotTouched()) {
        	// OK continues and returns false. Cancel returns true.
        	if (milmsgbox.doOkCancel(((milcircpanel)(getMainPanel())).getParentComponent(),
                            m_String.getString("Warning"),
                            m_String.getString("Rental charge has not been collected.")
                        )) {
	            return false;
        	}
        	else {
	            return true;
        	}
        }
        return false;
    }

    /**
     * Makes available the milcirc protocol object for use by other classes.
     * @return a milcircprotocol
     */
    public static milcircprotocol getMilcircProto() {
    	return m_Protocol;
    }

    private static boolean has_mobile() {
        // An empty has_mobile value counts the same as a missing one.
        return m_MilCircEos.codeToValue("has_mobile") != null &&
               !m_MilCircEos.codeToValue("has_mobile").equals("");
    }

    private static boolean has_milcollect() {
        return eo.getEOBoolean("has_milcollect", false);
    }

    static class RecentCheckinsAction extends iiiaction
    {
        private RecordID precid;
        private String patronName;
        private int sequenceNbr;
        private final milcircpanel owner;

        public RecentCheckinsAction(milcircpanel owner, RecordID precid, String patronName, int sequenceNbr, long creationDate)
        {
            // The name includes the record number and creation time, so two entries for one patron
            // get distinct names. The label prefix is 'a' + sequenceNbr, for example 0 gives "a: "
            // and 2 gives "c: ".
            super("RecentCheckins_" + precid.getRecordNumber()+
                "_"+creationDate,
                (char)(97+sequenceNbr)+": "+patronName);
            this.owner = owner;
            this.precid = precid;
            this.patronName = patronName;
            this.sequenceNbr = sequenceNbr;
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
        }

        public void setSequenceNbr(int sequenceNbr)
        {
            // The name and mnemonic change together so the letter shown always matches the key.
            putValue(iiiaction.NAME, (char)(97+sequenceNbr)+": "+patronName);
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
            this.sequenceNbr = sequenceNbr;
        }

        public int getSequenceNbr()
        {
            return sequenceNbr;
        }

        /**
         * Returns the patron record id of this entry.
         */
        public RecordID getRecordID()
        {
            return precid;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Browse is closed before the patron loads. In display mode 1 the rental warning can
            // still cancel the load.
            if (owner.isBrowseVisible()) {
                owner.doBrowseQuit();
            }
            if (owner.m_nDisplayMode == 1) {
                if (owner.checkRentalWarning())
                    return;
            }
            owner.initializeCheckPanel();
            owner.m_CheckPanel.enableEditPatron(true);
            owner.m_CheckPanel.doScanBarcode("."+precid+"a");
        }
    }

    static class RecentPatronAction extends iiiaction
    {
        private RecordID precid;
        private String patronName;
        private int sequenceNbr;
        private final milcircpanel owner;

        public RecentPatronAction(milcircpanel owner, RecordID precid, String patronName, int sequenceNbr)
        {
            super("RecentPatron_" + precid.getRecordNumber(),
                (char)(97+sequenceNbr)+": "+patronName);
            this.owner = owner;
            this.precid = precid;
            this.patronName = patronName;
            this.sequenceNbr = sequenceNbr;
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
        }

        public void setSequenceNbr(int sequenceNbr)
        {
            putValue(iiiaction.NAME, (char)(97+sequenceNbr)+": "+patronName);
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
            this.sequenceNbr = sequenceNbr;
        }

        public int getSequenceNbr()
        {
            return sequenceNbr;
        }

        /**
         * Returns the patron record id of this entry.
         */
        public RecordID getRecordID()
        {
            return precid;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Acts only in display modes 1, 6 and 8. Other modes ignore the click.
            if (owner.m_nDisplayMode == 1 ||
                owner.m_nDisplayMode == 6 ||
                owner.m_nDisplayMode == 8) {
                if (owner.isBrowseVisible()) {
                    owner.doBrowseQuit();
                }
                if (owner.m_nDisplayMode == 1) {
                    if (owner.checkRentalWarning())
                        return;
                }
                owner.initializeCheckPanel();
                owner.m_CheckPanel.enableEditPatron(true);
                owner.m_CheckPanel.doScanBarcode("." + precid + "a");
            }
        }
    }
}
