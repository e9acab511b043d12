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

/**
 * Main work panel of the Circulation and ILL applications. This is a Class that derives from
 * milmainpanel
 * 
 * @see milmainpanel
 * @see iiimainpanel
 * @see iiiworkpanel
 */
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
	private int m_nInitialMode;
	private String m_sInitialMenuItem;

	private iiicardlayout m_CardLayout;
	private iiipanel m_CardPanel;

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
}
