/*
 * Runs the "Enter Requests" mode, where a user finds a patron and starts new requests for that
 * patron. buildPanel puts a brief patron view above a card panel that switches between a patron
 * browse and a tabbed pane with a request-type list and the patron's previous requests. A browse
 * SELECTED event previews a patron read-only. A SUBMIT event loads the patron for writing, checks
 * the lock and the patron block, then shows the request card. Choosing a request type fills a new
 * milillreq from the patron and opens the shared editor. The static milcircstates.m_Patron marks a
 * patron in progress, which unbusyPatron releases; performSpecialOperation dereferences the browse
 * and brief patron directly, so buildPanel must have run before it.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens as the Select button's action listener, the request-type list's key and mouse listener,
 * the tab model's change listener and the brief patron's record listener.
 */
public class milillpatronmode extends milillmode implements ActionListener, KeyListener,
						 MouseListener, recordlistener, ChangeListener {

    private iiipanel m_ModePanel;
    private static final String NAME = "Enter Requests";
    public static final String PANEL = "ill patron panel";
    /**
     * Stays null until createLoader runs; getLoader returns whatever is stored here.
     */
    private SwingWorker m_ILLPatronLoader;

    private static final String NEWREQUEST_PANEL = "newrequest";
    private static final String PATRONBROWSE_PANEL = "patronbrowse";

    private browse m_PatronBrowse;
    private briefpatron m_BriefPatron;
    private iiipanel m_CardPanel = null;
    private iiicardlayout m_CardLayout = null;
    private iiisplitpane m_SplitPane;
    private iiitabpane m_TabbedPane;
    private iiiaction m_EnterActn = null;  
    private JButton m_jbSelectBtn = null;
    private JList<String> m_jlReqTypeList = null;
    private Iterator m_iReqTypes;
    /**
     * Request type codes from the options; processNewRequestType uses the list's selected index
     * directly as an index here, so the order of this list is taken to match the order of the menu
     * entries shown.
     */
    private ArrayList m_ReqTypeList;
    private milillreqpanel m_PrevReqPanel;
    /**
     * Name of the card shown now; displayCurCard sets it and requestFocus reads it to decide which
     * component takes focus.
     */
    private String m_sCurCard = PATRONBROWSE_PANEL;
    private milillreqeditor m_IllEditor = null;
    /**
     * Static and -1 until getNewRequestPanel builds the tabs; then it is 1, since "New Request" is
     * added at index 0 and "Previous Requests" at index 1.
     */
    private static int PREVREQ_TAB = -1;
    public static milstring m_String = milstring.getInstance();
    /**
     * startEnterReq resets this to true for each new patron, and actionPerformed clears it after
     * every action event, so with ill_interval_max on only the first Select skips the block
     * recheck.
     */
    private boolean m_bFirstSelect = true;

    public milillpatronmode() {
	super(OptionKey.ENTER_MODE, "E&nter Requests", NAME, "ENTER REQUESTS");
    }

    /*------------------------ milillpatronmode.buildPanel() ---------------------
       Purpose:  Build the main panel for this mode
       Input:    None
       Output:   Main panel for this mode
    -------------------------------------------------------------------------- */
    public Object buildPanel() {
	// Assigned first because initPatronBrowse and initBriefPatron register the main panel as a
	// cursor listener.
	m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
	initPatronBrowse();
	initBriefPatron();
	// Must follow initPatronBrowse, since getNewRequestPanel sizes the tab pane from the browse
	// component.
	initCardPanel();
	m_ModePanel = new iiipanel(new BorderLayout());
	m_SplitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, true, m_BriefPatron, m_CardPanel);
	m_ModePanel.add(getBriefPatron(), BorderLayout.NORTH);
	m_ModePanel.add(m_SplitPane, BorderLayout.CENTER);
	return m_ModePanel;
    }

    /*------------------------- milillpatronmode.createLoader() ------------------
       Purpose:  Create the loader for the mode panel
       Input:    None
       Output:   None
    -------------------------------------------------------------------------- */
    public void createLoader() {
	// The worker's construct builds the whole mode panel; by SwingWorker convention it runs off
	// the event thread when the worker is started.
	m_ILLPatronLoader = new SwingWorker() {
	    public Object construct() {
		return buildPanel();
	    }
	};
    }

    /*------------------------- milillpatronmode.getLoader() -------------------------
       Purpose:  Returns the loader
       Input:    None
       Output:   Loader
    -------------------------------------------------------------------------- */
    public SwingWorker getLoader() {
	return m_ILLPatronLoader;
    }

    /*------------------------- milillpatronmode.getName() ---------------------
       Purpose:  Return Mode name
       Input:    None
       Output:   Mode name
    -------------------------------------------------------------------------- */
    public String getName() {
	return NAME;
    }

    /*------------------------- milillpatronmode.getPanel() -------------------
       Purpose:  Return Mode panel
       Input:    None
       Output:   return mode panel
    -------------------------------------------------------------------------- */
    public iiipanel getPanel() {
	return m_ModePanel;
    }

    /*------------------------- milillpatronmode.setPanel() -------------------
       Purpose:  Set the Mode panel
       Input:    Panel to set
       Output:   none
    -------------------------------------------------------------------------- */
    public void setPanel(Object panel) {
	m_ModePanel = (iiipanel) panel;
    }

    /*------------------------- milillpatronmode.getPanelName() ---------------
       Purpose:  Get the panel name
       Input:    None
       Output:   Constant String for Panel
    -------------------------------------------------------------------------- */
    public String getPanelName() {
	return PANEL;
    }

    /*------------------------- milillpatronmode.toString() ----------------------
       Purpose:  Return the Mode Name
       Input:    None
       Output:   Mode Name
    -------------------------------------------------------------------------- */
    public String toString() {
	// Unlike getName, which returns the raw key, this translates the name through milstring.
	return milstring.getInstance().getString(NAME);
    }

    public boolean availableInReadOnlyMode() {
	return false;
    }

    /**
     * Shared exit path for the browse QUIT event, the Close action and a refused block check: it
     * releases a patron in progress, clears the brief display, returns to the browse card and
     * turns the Close and Messages actions off.
     */
    private void doIllBrowseQuit() {
	unbusyPatron();
	m_BriefPatron.setRecord(null);
	displayCurCard(PATRONBROWSE_PANEL);
	setEnabledToolbar(false);
    }

    /*------------------------- milillpatronmode.initPatronBrowse() -----------
       Purpose:  Initialize the patron browse panel
       Input:    None
       Output:   None
    -------------------------------------------------------------------------- */
    private void initPatronBrowse() {
	if (m_PatronBrowse == null) {
	    m_PatronBrowse = new browse();
	    m_PatronBrowse.getILSModel().setAllowCreateAny(false);
	    m_PatronBrowse.setName("patronbrowse");
	    m_PatronBrowse.doBrowse();
	    m_PatronBrowse.addCursorListener(m_MainPanel);
	    // SUBMIT starts request entry for the patron, SELECTED only previews it, and QUIT returns
	    // to an empty browse.
	    m_PatronBrowse.addRecordListener(new recordlistener() {
		public void recordAction(recordevent e) {
		    switch (e.getID()) {
		    case recordevent.SUBMIT:
			doBrowseSubmit(e.getRecordID());
			break;
		    case recordevent.SELECTED:
			showBriefPatron(e.getRecordID());
			break;
		    case recordevent.QUIT:
			doIllBrowseQuit();
			break;
		    default:
		    }
		}
	    });
	}
    }

    private void initBriefPatron() {
	if (m_BriefPatron == null) {
	    m_BriefPatron = new briefpatron();
	    m_BriefPatron.setName("illbriefpatron");
	    m_BriefPatron.addCursorListener(m_MainPanel);
	    m_BriefPatron.addRecordListener(this);
	    m_BriefPatron.setRecord(null);
	    Dimension d = m_BriefPatron.getPreferredSize();
	    // Keeps the preferred width and fixes only the height.
	    d.height = 150; //set to some reasonable size

	    m_BriefPatron.setPreferredSize(d);
	}
    }

    public briefpatron getBriefPatron() {
	initBriefPatron();
	return m_BriefPatron;
    }

    private browse getPatronBrowse() {
	initPatronBrowse();
	return m_PatronBrowse;
    }

    public milillreqpanel getPreviewPanel() {
	return m_PrevReqPanel;
    }


    public CompoundBorder createBorder(String title) {
	return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
						  BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Builds the list only from the first request type's menu header and menu list; with no
     * request types configured it returns an empty panel and m_jlReqTypeList stays null.
     */
    private iiipanel getNewReqPanel() {
	milillreqtype myillreqtype = null;
	iiipanel newReqPanel = new iiipanel(new BorderLayout());
	String sreqType = "";
	String smenuHeader = "";
	Vector menuHeader = null;
	m_ReqTypeList = mililloptions.getInstance().getReqTypeList();
	if (m_ReqTypeList.size() > 0) {
	    sreqType = (String) m_ReqTypeList.get(0);
	    if (myillreqtype == null) {
		myillreqtype = mililloptions.getInstance().getReqtype(sreqType);
	    }
	    Vector tempHead = myillreqtype.getMenuHeader();
	    //create label for each item in the menuHeader
	    JPanel headPanel = new JPanel(new GridBagLayout());
	    int y = 0;
	    // Empty header strings are skipped without using a row, so a header of "A", "" and "B"
	    // places labels at rows 0 and 1.
	    for (int i = 0; i < tempHead.size(); i++) {
		String stemp = (String) tempHead.get(i);
		if (stemp.length() > 0) {
		    JLabel temp = new JLabel(stemp);
		    headPanel.add(temp, new iiigbc(1, y++));
		}
	    }
	    newReqPanel.add(headPanel, BorderLayout.NORTH);
	    Vector tempMenu = myillreqtype.getMenuList();
	    m_jlReqTypeList = new JList<String>(tempMenu);
	    // Preselecting the first entry lets Enter or Select act at once without a click.
	    m_jlReqTypeList.setSelectedIndex(0);
	    m_jlReqTypeList.addKeyListener(this);
	    m_jlReqTypeList.addMouseListener(this);
	    m_jlReqTypeList.requestFocus();
	    JScrollPane sp = new JScrollPane(m_jlReqTypeList);
	    newReqPanel.add(sp, BorderLayout.CENTER);
	    JPanel btnPanel = new JPanel(new FlowLayout());
	    m_jbSelectBtn = computil.getJButton("Se&lect");
	    m_jbSelectBtn.addActionListener(this);
	    btnPanel.add(m_jbSelectBtn);
	    newReqPanel.add(btnPanel, BorderLayout.SOUTH);
	}
	return newReqPanel;
    }

    /**
     * Built only once; later calls return the cached tab pane.
     */
    private iiitabpane getNewRequestPanel() {
	int nTab = 0;
	if (m_TabbedPane == null) {
	    iiipanel newReqPanel = new iiipanel(new BorderLayout());
	    newReqPanel.setBorder(createBorder(m_String.getString("Select Request Type")));
	    newReqPanel.add(getNewReqPanel(), BorderLayout.NORTH);
	    m_TabbedPane = new iiitabpane();
	    m_TabbedPane.setName(m_String.getString("tabbedpane"));
	    m_TabbedPane.setPreferredSize(m_PatronBrowse.getSize());
	    // The change listener is added before any tab, so adding the first tab already fires
	    // stateChanged; PREVREQ_TAB is still -1 then and index 0 does not match.
	    m_TabbedPane.getModel().addChangeListener(this);
	    m_TabbedPane.addTab(m_String.getString("New Request"), newReqPanel);
	    nTab++;
	    m_PrevReqPanel = new milillreqpanel(2);
	    m_PrevReqPanel.setDeleteMode(false);
	    m_TabbedPane.addTab(m_String.getString("Previous Requests"), m_PrevReqPanel);
	    PREVREQ_TAB = nTab++;
	}
	return m_TabbedPane;
    }

    /**
     * A "warning" type uses box style 1 and appends "Override?" to the message; any other type
     * uses style 0. The result is true only when the dialog returns 0.
     */
    private boolean illDialog(String sMessage, String sType) {
	milmsgbox omsg = new milmsgbox((sType.equals("warning")) ? 1 : 0);
	if (sType.equals("warning")) {
	    omsg.addMessage(sMessage + " " + m_String.getString("Override?"));
	} else {
	    omsg.addMessage(sMessage);
	}
	Object value = omsg.showDialog(m_MainPanel.getTopLevelFrame());
	if (((Integer) value).intValue() == 0) {
	    return true;
	}
	return false;
    }

    /**
     * Asks the block service about the patron in the brief view, so a record must be set there
     * first. Status "ok" passes; a non-ok status with no message also passes; a non-ok status with
     * a message goes to illDialog, so status "warning" with message "Fines" asks "Fines Override?"
     * and returns the user's choice. A null table or a missing status returns false.
     */
    private boolean checkPatronBlock() {
	milillprotocol mp = milillprotocol.getInstance();
	Hashtable ht = mp.checkPatronBlock(m_BriefPatron.getRecord().getRecordID().toString());
	if (ht != null) {
	    String sStat = (String) ht.get("status");
	    if (sStat != null) {
		if (sStat.equals("ok")) {
		    return true;
		} else {
		    String sMessage = (String) ht.get("message");
		    if (sMessage != null && sMessage.length() > 0) {
			return illDialog(sMessage, sStat);
		    } else {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    private void setPatronMessage(int cnt) {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_ModePanel);
	// Messages is enabled only for a count above zero, so a count of 0 disables it.
	actionMgr.setEnabled("ViewPatronMessages", (cnt > 0));
    }

    private void showBriefPatron(RecordID recID) {
	if (recID == null) {
	    initBriefPatron();
	    return;
	}
	/****Get the patron iii.record.PatronRecord ******/
	if (recID.getRecordType() == RecordType.PATRON) {
	    // A cursor preview loads only when no patron is in progress, so it never replaces a patron
	    // already in progress. An earlier preview record is closed and replaced.
	    if (m_BriefPatron != null && milcircstates.m_Patron == null) {
		if (m_BriefPatron.getRecord() != null) {
		    m_BriefPatron.getRecord().close();
		}
		// Opened for READ only; a write lock is taken later, when the patron is submitted.
		PatronRecord prec = (PatronRecord) WorkRec.getRecord(this, recID, WorkRec.Op.READ);
		prec.load();
		m_BriefPatron.setRecord(prec);
		setPatronMessage(m_BriefPatron.getMessageCount());
	    }
	}
    }

    /**
     * Returns true only when the write lock is obtained and checkPatronBlock passes; a null ID
     * only ensures the brief view exists.
     */
    private boolean startEnterReq(RecordID recID) {
	m_bFirstSelect = true;
	if (recID == null) {
	    initBriefPatron();
	    return false;
	}
	if (recID.getRecordType() == RecordType.PATRON) {
	    // Opened for WRITE; isLocked below reports whether this session obtained the lock.
	    PatronRecord prec = (PatronRecord) WorkRec.getRecord(this, recID, WorkRec.Op.WRITE);
	    prec.load();
	    if (prec.isLocked()) {
		m_PatronBrowse.setVisible(false);
		m_BriefPatron.setRecord(prec);
		m_BriefPatron.validate();
		setPatronMessage(m_BriefPatron.getMessageCount());
		if (checkPatronBlock()) {
		    return true;
		} else {
		    // Storing the record marks it in progress so the following doIllBrowseQuit, through
		    // unbusyPatron, unloads and closes the write-locked record.
		    milcircstates.m_Patron = prec;
		    doIllBrowseQuit();
		}
	    } else {
		//pop up message that the record is busy and cannot lock it
		milmsgbox msgbox = new milmsgbox();
		msgbox.addMessage(m_String.format("Record %0 is in use by the system.", prec.getRecordID()));
		msgbox.showDialog(m_MainPanel);
	    }
	}
	return false;
    }

    private void setEnabledToolbar(boolean flag) {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_ModePanel);
	// Only the Close action follows the flag. Messages is forced off when disabling, but enabling
	// leaves it to setPatronMessage.
	actionMgr.setEnabled("CloseRecord", flag);
	if (!flag) {
	    actionMgr.setEnabled("ViewPatronMessages", false);
	}
	if (m_PrevReqPanel != null) {
	    // Runs for both true and false, so the previous-request actions are removed on every
	    // toolbar change until that tab loads again.
	    m_PrevReqPanel.removeActions(actionMgr);
	}
    }

    private void doBrowseSubmit(RecordID recID) {
	if (startEnterReq(recID)) {
	    // The card switches only after a locked, unblocked patron has been loaded.
	    displayCurCard(NEWREQUEST_PANEL);
	    setEnabledToolbar(true);
	}
    }

    private void displayCurCard(String type) {
	m_sCurCard = type;
	m_CardLayout.show(m_CardPanel, m_sCurCard);
	if (m_sCurCard.equals(PATRONBROWSE_PANEL)) {
	    m_PatronBrowse.setVisible(true);
	    // Returning to the browse clears its results and hides the request tabs.
	    m_PatronBrowse.clearData();
	    m_PatronBrowse.requestFocus();
	    m_TabbedPane.setVisible(false);
	} else if (m_sCurCard.equals(NEWREQUEST_PANEL)) {
	    // Records the patron when the new request card is shown. unbusyPatron releases the
	    // record only while this is non-null.
	    milcircstates.m_Patron = m_BriefPatron.getRecord();
	    m_PatronBrowse.setVisible(false);
	    m_TabbedPane.setVisible(true);
	    if (m_jlReqTypeList != null) {
		m_jlReqTypeList.requestFocus();
	    }
	    // Always reopens on the New Request tab; this fires stateChanged, which turns printing off
	    // in the previous-request panel.
	    m_TabbedPane.setSelectedIndex(0);

	}
    }


    /*------------------------- milillpatronmode.performSpecialOperation() ----------
       Purpose:  Show this mode's panel, set up its actions and reset it to the
                 patron browse
       Input:    None
       Output:   None
    -------------------------------------------------------------------------- */

    public void performSpecialOperation() {
	// Uses m_PatronBrowse and m_BriefPatron without lazy init, so buildPanel must already have
	// run.
	m_PatronBrowse.setShowAddtionalButton(false);
	//Let def record panel display patron search pattern
	m_MainPanel.m_Frame.setSearchPanel(m_PatronBrowse.getBrowseSearchPanel());
	m_MainPanel.busyCursor();
	m_MainPanel.getMainRequestPanel().setDeleteMode(false);
	if (m_ModePanel == null) {
	    m_MainPanel.addCard(getPanel(), "illenterpanel");
	}
	// A null argument makes setupActions use the mode panel's own action manager.
	setupActions(null);
	m_MainPanel.showCard("illenterpanel");
	m_BriefPatron.setRecord(null);
	setEnabledToolbar(false);
	// Every entry into the mode starts on an empty browse with no patron shown.
	displayCurCard(PATRONBROWSE_PANEL);
	m_PatronBrowse.requestFocus();
	m_MainPanel.unbusyCursor();
    }

    /*------------------------- milillpatronmode.initCardPanel() -----------------------
       Purpose:  Initialize the card panel and other related panel
       Input:    None
       Output:   None
    -------------------------------------------------------------------------- */
    private synchronized void initCardPanel() {
	// Built once; showCard also calls this, so a card can be shown before buildPanel has built the
	// panel. The browse card is added before the request card, which reads the browse component's
	// size.
	if (m_CardPanel == null) {
	    m_CardLayout = new iiicardlayout();
	    m_CardPanel = new iiipanel(m_CardLayout);
	    m_CardPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
	    m_CardPanel.setName("togglepanel");
	    //add cards
	    addCard(getPatronBrowse(), PATRONBROWSE_PANEL);
	    addCard(getNewRequestPanel(), NEWREQUEST_PANEL);
	}
    }

    /*------------------------- addCard() ------------------------------
       Purpose:  Add a card to the card panel
       Input:    Component to add and its card name
       Output:   None
    -------------------------------------------------------------------------- */
    public synchronized void addCard(Component iPanel, Object name) {
	m_CardPanel.add(iPanel, name);
    }

    /*------------------------- showCard() -----------------------------
       Purpose:  Display the card by name
       Input:    Name of the card to display
       Output:   None
    -------------------------------------------------------------------------- */
    public synchronized void showCard(String name) {
	initCardPanel();
	m_CardLayout.show(m_CardPanel, name);
    }

    /*------------------------- requestFocus() -------------------------------
       Purpose:  Request for focus
       Input:    None
       Output:   None
    -------------------------------------------------------------------------- */
    public void requestFocus() {
	// compareTo returning 0 is string equality; for the request card the card panel itself takes
	// focus.
	if (PATRONBROWSE_PANEL.compareTo(m_sCurCard) == 0) {
	    m_PatronBrowse.requestFocus();
	} else if (NEWREQUEST_PANEL.compareTo(m_sCurCard) == 0) {
	    m_CardPanel.requestFocus();
	}
    }

    //------------------ recordlistener implementation --------------------------
    public void recordAction(recordevent e) {

    }

    /**
     * ill_interval_max is read again on each action. Only the Select button is handled, but any
     * action event clears m_bFirstSelect.
     */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	boolean bEo = EOFactory.getEOBoolean("ill_interval_max", false);
	if (source == m_jbSelectBtn) {
	    if (bEo) {
		if (m_bFirstSelect) {
		    processNewRequestType();
		} else {
		    // Later selections for the same patron recheck the block, and the request opens only
		    // if it passes or is overridden.
		    if (checkPatronBlock()) {
			processNewRequestType();
		    }
		}
	    } else {
		processNewRequestType();
	    }
	}
	m_bFirstSelect = false;
    }

    private void setupPatronIllReq(milillreq newIllReq, String sReqtype) {
	PatronRecord prec = m_BriefPatron.getRecord();
	// Sets the chosen type and a key of "0", then copies the patron's fields from the record in
	// the brief view.
	newIllReq.setFieldValue("mtype", sReqtype);
	newIllReq.setFieldValue("key", "0");
	newIllReq.updatePatronFields(prec);
    }

    private void processNewRequestType() {
	int nReqTypeIndex = m_jlReqTypeList.getSelectedIndex();
	// An index of -1, meaning nothing is selected, yields null and nothing happens.
	String sReqtype = (nReqTypeIndex >= 0) ? (String) m_ReqTypeList.get(nReqTypeIndex) : null;
	if (sReqtype != null) {
	    milillreq newIllReq = new milillreq(); //need a new milillreq object so as to not overwrite old ones	    
	    setupPatronIllReq(newIllReq, sReqtype);
	    // The editor is created once, tied to the main frame, and reused for every later request.
	    if (m_IllEditor == null) {
		m_IllEditor = new milillreqeditor(1);
		m_IllEditor.setTopLevelFrame(m_MainPanel.getTopLevelFrame());
	    }
	    m_IllEditor.doNewIllReq(newIllReq, sReqtype);
	    m_IllEditor.display(true);
	}
    }
    /*------------------------- setupActions() ---------------------------------------------//
       Purpose: Set actions for this mode's menu.
       Input: iiiactionmanager for this mode, or null to use the mode panel's manager
       Output: None
    //--------------------------------------------------------------------------------------*/

    public void setupActions(iiiactionmanager actionMgr) {
	iiiactionmanager enterActionMgr = actionMgr;
	if(actionMgr == null) {
	    enterActionMgr = iiiactionmanager.getManager(m_ModePanel);
	}
	// m_EnterActn is the guard checked before the Close and Messages actions are added.
	if (m_EnterActn == null) {
	    iiiaction closeAction = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png") {
		public void actionPerformed(ActionEvent e) {
		    doIllBrowseQuit();
		}
	    };
	    // Alt+Q triggers Close, which returns to the browse through doIllBrowseQuit.
	    closeAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.ALT_MASK));
	    enterActionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
	    enterActionMgr.enableMenu("&Recent Patrons", false);

	    // The Messages action exists only when patron_msg_disp is non-zero; its handler ensures
	    // the brief view exists before showing messages.
	    if (EOFactory.getEOInt("patron_msg_disp", 0) != 0) {
		enterActionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction("ViewPatronMessages", "&Messages", "Messages", "View Patron Messages", "notify.png") {
		    public void actionPerformed(ActionEvent e) {
			 initBriefPatron();
			 m_BriefPatron.doViewMessage();
		    }
		}, true);
	    }
	}
    }

    /*------------------------- removeActions() --------------------------------------------//
       Purpose: Get rid of mode-specific menus and actions.
       Input: iiiactionmanager for this mode
       Output: None
    //--------------------------------------------------------------------------------------*/

    public void removeActions(iiiactionmanager actionMgr) {
	super.removeActions(actionMgr);
	// Both names are removed whether or not they were added.
	actionMgr.remove("CloseRecord");
	actionMgr.remove("ViewPatronMessages");
	if (m_PrevReqPanel != null) {
	    m_PrevReqPanel.removeActions(actionMgr);
	}

    }

    /*---------------------------- unbusyPatron() ----------------------------------
       Purpose: Release the current patron record
       Input:   None
       Output:  None
    //--------------------------------------------------------------------------------*/

    protected void unbusyPatron() {
	// Nothing is released unless a patron in progress was stored in milcircstates.m_Patron.
	if (milcircstates.m_Patron == null) {
	    return;
	}
	/*Release iii.record.PatronRecord. */
	if (m_BriefPatron != null && m_BriefPatron.getRecord() != null) {
	    // The record is unloaded against the mode panel before it is closed.
	    RecordUtils.unloadRecord(m_BriefPatron.getRecord(), m_ModePanel);
	    m_BriefPatron.getRecord().close();
	}
	// Cleared last, so a second call returns at once and showBriefPatron may load previews again.
	milcircstates.m_Patron = null;
    }

    /*----------------------- doExit() ------------------------------------
       Purpose: Removes this mode's menu and menu items when user selects another menu
       Input: None
       Output: true if the mode was exited
    ----------------------------------------------------------------------*/
    public boolean doExit() {
	// Cleanup runs only if the superclass allows leaving: the patron is released, mode actions are
	// removed and the search panel is cleared.
	if (super.doExit()) {
	    unbusyPatron();
	    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_ModePanel);
	    removeActions(actionMgr);
	    m_MainPanel.m_Frame.setSearchPanel(null);
	    return true;
	} else {
	    return false;
	}
    }

    private void loadReqTable() {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_ModePanel);
	// The panel's actions are registered before its table loads, each time the tab is chosen.
	m_PrevReqPanel.setupActions(actionMgr);
	m_PrevReqPanel.loadTable();
    }

    public void stateChanged(ChangeEvent e) {
	int nIndex = m_TabbedPane.getModel().getSelectedIndex();
	// Choosing the Previous Requests tab reloads its table; any other tab only turns printing off
	// once the panel exists.
	if (nIndex == PREVREQ_TAB) {
	    loadReqTable();
	} else if (m_PrevReqPanel != null) {
	    m_PrevReqPanel.setEnabledPrint(false);
	}
    }

    //---------- KeyListener implementation ------------------------
	public void keyPressed(KeyEvent e) {
	Object source = e.getSource();
	if (source == m_jlReqTypeList) {	    
	    switch (e.getKeyCode()) {
	    // Enter on the list calls processNewRequestType directly, as a double click does; the
	    // ill_interval_max handling in actionPerformed applies only to the button.
	    case java.awt.event.KeyEvent.VK_ENTER:
		processNewRequestType();
		break;
	    default:
	    }
	}
	
    }
    public void keyReleased(KeyEvent e) {
	
    }
    public void keyTyped(KeyEvent e) {

    }

    /*--------------------------- begin MouseListener interface methods ---------------------------*/
    public void mousePressed(MouseEvent e) {
	Object source = e.getSource();
	if (source == m_jlReqTypeList) {    
	    // The modifiers must equal BUTTON1_MASK exactly, so a left double click with Shift or Ctrl
	    // held does not match and is ignored.
	    switch (e.getModifiers()) {
	    case (InputEvent.BUTTON1_MASK):
		if (e.getClickCount() > 1) {
		    processNewRequestType();
		}
		break;
	    default:
	    }
	}

    }
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Detaches this object from the list and button and drops both references.
     */
    public void prepareForGc() {
	if (m_jlReqTypeList != null) {
	     m_jlReqTypeList.removeKeyListener(this);
	     m_jlReqTypeList.removeMouseListener(this);
	     m_jlReqTypeList = null;	     
	}
	if (m_jbSelectBtn != null) {
	    m_jbSelectBtn.removeActionListener(this);
	    m_jbSelectBtn = null;
	}
    }
}
