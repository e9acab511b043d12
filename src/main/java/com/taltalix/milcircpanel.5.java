package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Circulation panel that builds either the ILL or the DCB navigation bar from manager options, and
 * that also takes camera, circ and record events through the listener interfaces it implements.
 */
public class milcircpanel extends milmainpanel
	implements milcameralistener, milcirclistener, recordlistener {

    public static milcircprotocol m_Protocol;
    mode m_CurrentMode;
    /**
     * Negative means no start mode has been picked yet. The first mode that is added and tests
     * this field claims it, so the order of the blocks in the setup methods decides which mode
     * wins.
     */
    private int m_nInitialMode;
    private String m_sInitialMenuItem;  
    iiinavbar m_IIINavBar;
    mccheckpanel m_CheckPanel;
    briefpatron m_BriefPatron;

    private iiidialog m_EditDlg;
    private WindowListener m_EditDlgWindowListener;
    private editrec m_Editrec = null;
    private Map m_Permissions;
    private String m_sInitials = "";
    private String m_sPassword = "";
    private Vector m_CampusCodes = null;
    private Vector m_CampusNames = null;
    private boolean m_bToolbarClick = false;
    private boolean m_bVisitingPatronInitted = false;
    boolean m_bVisitingPinRequired = false;
    public boolean m_bIsIllMode = false;
    public int m_nDisplayMode = 1;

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
		m_Permissions.put(auth_ids[i],
			circeo.codeToValue(auth_ids[i]));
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
		    || user.getCurrentUser().hasAuthorization(funcs))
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
}
