/*
 * Manages the tabbed view of one parent record, such as a bib, ERM, program or routing record,
 * together with the child record currently linked to it. It builds one panel per tab and decides
 * which tabs are shown and enabled from the parent type, the linked record's type and the user's
 * options. It routes record events from each panel back through recordAction to a per-panel
 * handler. A background NewRecordProcess thread and completeNewrec runnables on the event thread
 * create new linked records one at a time, handing off through the shared m_Lock phase. New links
 * are saved, attached or dropped when the user quits or leaves the linked-record tabs.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.ils.ILSTabManager;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.programreg.PRAddSessionPanel;
import com.taltalix.programreg.PRRegWaitTab;
import com.taltalix.programreg.PRSessionTab;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.TransferableField;
import com.taltalix.text.VarField;
import com.taltalix.util.iiithread;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

/**
 * Implements ActionListener for the card panel and the keyboard shortcuts, and recordlistener so
 * that every panel registered with addRecordListener(this) reports back through recordAction.
 */
public class DefaultILSTabManager extends ILSTabManager
				implements ActionListener, recordlistener {
   /**
    * Monitor and shared state for new-record creation. NewRecordProcess waits on it, and
    * completeNewrec and initTabPanel notify it. stateChanged, SummaryRecordAction and
    * LinkedRecordTabGroup.exit read m_nCreationPhase to tell whether a record is being created
    * right now.
    */
   static class LockObject {
	public int m_nCreationPhase;

	/**
	 * Summary record type saved just before each new record is started, so that a cancel can put
	 * the summary back to what it showed before.
	 */
	public RecordType summaryRectype;

	/**
	 * Starts in COMPLETED so tab and summary events are handled normally until createNewRecords
	 * moves the phase to INIT_PHASE.
	 */
	public LockObject() {
		m_nCreationPhase = COMPLETED;
	}
   }

   /**
    * INIT_PHASE means a record is being created; COMPLETED and CANCEL_PHASE are what
    * completeNewrec leaves behind for the waiting creation thread to act on.
    */
   public static final int INIT_PHASE = 0;
   public static final int COMPLETED = 1;
   public static final int CANCEL_PHASE = 2;

   protected recsummarypanel m_Summary;
   protected checkinholdingspanel m_Holding;
   protected editrec m_EditRec;
   protected String m_sNewRecTemplate = "";
   protected String m_sOldRecTemplate = "";
   protected boolean m_bFlag = false;
   protected milsercardpanel m_Card;
   protected routlist m_RoutList;
   protected routeditpanel m_RoutSummary;
   protected milresvisumpanel m_CourseSummary;
   protected paidfldpanel m_PaidFld;
   protected RecCopyTab m_RecCopies;
   protected SelectionListTab m_SelectionList;
   private milholdinfopanel m_BibHolds;
   private milholdinfopanel m_VolumeHolds;
   private milholdinfopanel m_ItemHolds;
   private ItemBookingSummaryPanel m_Bookings;
   private ERMContactsPanel m_ERMContacts;
   private ERMAdminPanel m_ERMAdmin;
   private ERMFinancialPanel m_ERMFinancial;
   private ERMStoreStatPanel m_ERMStats;
   protected PRRegWaitTab m_Register;
   protected PRRegWaitTab m_Waitlist;
   protected PRSessionTab m_ManageSession;
   private iiiaction m_NextSummaryRecordAction;
   private iiiaction m_PrevSummaryRecordAction;
   private iiiaction m_PublicViewActn;
   protected static milstring m_String = milstring.getInstance();
   /**
    * Action commands for the Ctrl+T and Ctrl+Shift+T bindings made in the constructor;
    * actionPerformed compares against these strings to move to the next or previous tab.
    */
   public static String CTRL_T = "CTRL_T_PRESSED";
   public static String CTRL_SHIFT_T = "CTRL_SHIFT_T_PRESSED";
   /**
    * Set by exit and fireQuit so updateStatusBar stops delegating to the selected panel while the
    * view is closing; initTabPanel resets it when the view is rebuilt.
    */
   protected boolean m_bQuit;

   /**
    * Editor mode saved when the view becomes read-only, so setEditable(true) can restore it; -1
    * means nothing has been saved yet and the mode is left alone.
    */
   private int m_nPreviousMode = -1;

   // list of new records to be attached
   protected Vector m_vNewRecs = new Vector();
   /**
    * With mono holdings, completeNewrec keeps the most recently created checkin record here and
    * makes it the linked record, with a card, once the creation queue is empty. It is cleared on a
    * parent change and on a cancel.
    */
   protected CheckinRecord m_newHoldings;
   /**
    * Count of queued models whose isLinkType() is true. While it is above zero, initTabPanel
    * notifies m_Lock instead of calling updateTabs. completeNewrec uses it to choose between one
    * record's default tab and an ALL summary; for example, two link models give 2 and the summary
    * switches to ALL.
    */
   protected int m_nNewRecCnt = 0;

   /**
    * Set only while StartNewRecord runs the modal bib or program creation, so isCreatingNewBib
    * reports true only during that call.
    */
   private NewRecord m_NewRecord = null;

   /**
    * Read once at construction. When true, the bib-level and volume-level hold panels are never
    * built, so every use of m_BibHolds is guarded by this flag.
    */
   private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

   /**
    * Marks the tab layout as out of date after a parent, child or model change; initTabPanel
    * rebuilds only when this is set and clears it before working.
    */
   private boolean m_bStale = false;

   /**
    * Lazily computed answer for hasVolumeRecords; null means the option has not been read yet.
    */
   private Boolean hasVolumeRecords = null;

   public final LockObject m_Lock = new LockObject();

   /**
    * Builds every tab panel, wires this manager as their record listener and registers a UIManager
    * property listener for each one. setILSModel is called last because it touches every panel
    * field, so those fields must already exist.
    */
   public DefaultILSTabManager(ILSModel model) {
	super(model);
	m_Summary = new recsummarypanel(model);
	m_Summary.setQuit(false);
	summarySetTags();
	m_Summary.addRecordListener(this);
	m_Summary.startPanel();

	// Tab visibility depends on the summary's link type (updateTabs checks for HOLD on item
	// records), so switching the summary from hold to item view recomputes the tabs.
	m_Summary.addPropertyChangeListener("rectype",
					   new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getOldValue() == RecordType.HOLD &&
						e.getNewValue() == RecordType.ITEM) {
					updateTabs();
				}
			}
		   });

	m_EditRec = new editrec();
	m_EditRec.setILSModel(model);
	m_EditRec.setShowPrintActn(false);
	m_EditRec.setShowQuit(false);
	m_EditRec.setShowTitle(false);
	m_EditRec.setShowPanelTitle(true);
	m_EditRec.setShowPrint(false);
	m_EditRec.setDeleteRecord(false);
	m_EditRec.addRecordListener(this);
	// Each panel gets its own uipropertychangelistener on UIManager, built around that panel, so
	// UIManager property changes reach every tab and not only the visible one.
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_EditRec));

	m_Card = new milsercardpanel(model);
	m_Card.addRecordListener(this);
	m_Card.addActionListener(this);
	m_Card.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_Card));
	m_Holding = new checkinholdingspanel(model, true);
	m_Holding.addRecordListener(this);
	m_Holding.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_Holding));
	m_RoutList = new routlist(model);
	m_RoutList.addRecordListener(this);
	m_RoutList.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_RoutList));
	m_RoutSummary = new routeditpanel(model);
	m_RoutSummary.addRecordListener(this);
	m_RoutSummary.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_RoutSummary));
	m_CourseSummary = new milresvisumpanel(model);
	m_CourseSummary.addRecordListener(this);
	m_CourseSummary.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_CourseSummary));
	m_SelectionList = new SelectionListTab(model);
	m_SelectionList.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_SelectionList));
	m_PaidFld = new paidfldpanel(model);
	m_PaidFld.addRecordListener(this);
	m_PaidFld.startPanel();
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_PaidFld));
	m_RecCopies = new RecCopyTab(model);
	m_RecCopies.addRecordListener(this);
	m_RecCopies.startPanel();
	UIManager.addPropertyChangeListener(
				    new uipropertychangelistener(m_RecCopies));
	// Bib-level holds exist only outside DCB; volume-level holds also need the has_volume_records
	// option, and m_VolumeHolds stays null otherwise, which later code checks.
	if (!m_bIsDCB)
	{
	    m_BibHolds = new milholdinfopanel(tabpanel.HOLDS_BIB, 0);
	    m_BibHolds.setModel(model);
	    m_BibHolds.startPanel();
	    m_BibHolds.addRecordListener(new BibHoldRecordListener());
	    UIManager.addPropertyChangeListener(
						new uipropertychangelistener(m_BibHolds));

	    if (hasVolumeRecords())
	    {   m_VolumeHolds = new milholdinfopanel(tabpanel.HOLDS_VOLUME, 4);
		m_VolumeHolds.setModel(model);
		m_VolumeHolds.startPanel();
		m_VolumeHolds.addRecordListener(new VolumeHoldRecordListener());
		UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_VolumeHolds));
	    }
	}
	// Item-level holds are always built; under DCB addTabs titles this tab "Requests" instead.
	m_ItemHolds = new milholdinfopanel(tabpanel.HOLDS_ITEM, 0);
	m_ItemHolds.setModel(model);
	m_ItemHolds.startPanel();
	m_ItemHolds.addRecordListener(new ItemHoldRecordListener());
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_ItemHolds));
	m_ERMContacts = new ERMContactsPanel(model);
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_ERMContacts));
	m_ERMAdmin = new ERMAdminPanel(model);
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_ERMAdmin));
	m_ERMFinancial = new ERMFinancialPanel(model);
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_ERMFinancial));
	m_ERMStats = new ERMStoreStatPanel(model);
	UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_ERMStats));

	// The bookings tab is built only when the has_mil_booking option is on; otherwise m_Bookings
	// stays null and every later use tests for that.
	if (EOFactory.getEOBoolean("has_mil_booking", false))
	{
		m_Bookings = new ItemBookingSummaryPanel();
		m_Bookings.setModel(model);
		m_Bookings.startPanel();
		m_Bookings.addRecordListener(new ItemBookingRecordListener());
		UIManager.addPropertyChangeListener(
					new uipropertychangelistener(m_Bookings));
	}
	m_ManageSession = new PRSessionTab();
	m_ManageSession.setModel(model);
	m_ManageSession.addRecordListener(this);
	UIManager.addPropertyChangeListener(
				    new uipropertychangelistener(m_ManageSession));
	// Register and waitlist tabs are the same PRRegWaitTab class, told apart only by the
	// constructor argument; unlike the other panels they get no record listener here.
	m_Register = new PRRegWaitTab(0);
	m_Register.setModel(model);
	UIManager.addPropertyChangeListener(
				    new uipropertychangelistener(m_Register));
	m_Waitlist = new PRRegWaitTab(1);
	m_Waitlist.setModel(model);
	UIManager.addPropertyChangeListener(
				    new uipropertychangelistener(m_Waitlist));
	// Both shortcuts fire on key release (the final true) and work anywhere inside this component
	// tree; actionPerformed receives them by command string.
	registerKeyboardAction(this, CTRL_T, KeyStroke.getKeyStroke(
				    KeyEvent.VK_T,
				    KeyEvent.CTRL_MASK, true),
				    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	registerKeyboardAction(this, CTRL_SHIFT_T, KeyStroke.getKeyStroke(
				    KeyEvent.VK_T,
				    KeyEvent.CTRL_MASK |
				    KeyEvent.SHIFT_MASK, true),
				    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	this.setILSModel(model);
   }

   /**
    * Loads the summary column layout for checkin, item, order and license records from EOFactory
    * summary strings.
    */
   public void summarySetTags() {
	m_Summary.setTags(RecordType.CHECKIN,
					  EOFactory.getSumString(RecordType.CHECKIN));
	m_Summary.setTags(RecordType.ITEM,EOFactory.getSumString(RecordType.ITEM));
	m_Summary.setTags(RecordType.ORDER,EOFactory.getSumString(RecordType.ORDER));
	m_Summary.setTags(RecordType.LICENSE,EOFactory.getSumString(RecordType.LICENSE));
   }

   /**
    * Computes the volume-record flag once and caches it; under DCB it is always false whatever the
    * option says.
    */
   private boolean hasVolumeRecords()
   {
	if (hasVolumeRecords != null)
	    return hasVolumeRecords;

	if (m_bIsDCB)
	    hasVolumeRecords = Boolean.valueOf(false);
	else
	    hasVolumeRecords = Boolean.valueOf(
	        EOFactory.getEOBoolean("has_volume_records",false));
	return hasVolumeRecords;
   }

   /**
    * Points every panel at the new model, then sets which tabs the model allows. The record tab is
    * always allowed in the "milcirc" program and follows SHOW_RECORD_TAB elsewhere. One routing
    * option governs both routing tabs. The hold options apply only in "milser" and are otherwise
    * true. The view is then marked stale and rebuilt.
    */
   public void setILSModel(ILSModel model) {
	super.setILSModel(model);
	m_Summary.setModel(model);
	m_Card.setModel(model);
	m_Holding.setModel(model);
	m_RoutList.setModel(model);
	m_RoutSummary.setILSModel(model);
	m_CourseSummary.setILSModel(model);
	m_SelectionList.setModel(model);
	m_PaidFld.setModel(model);
	m_RecCopies.setModel(model);
	if (!m_bIsDCB)
	{
	    m_BibHolds.setModel(model);
	    if (m_VolumeHolds != null)
		    m_VolumeHolds.setModel(model);
	}
	m_ItemHolds.setModel(model);
	m_ERMContacts.setModel(model);
	m_ERMAdmin.setModel(model);
	m_ERMFinancial.setModel(model);
	m_ERMStats.setModel(model);
	m_EditRec.setILSModel(model);
	if (m_Bookings != null)
		m_Bookings.setModel(model);
	m_ManageSession.setModel(model);
	m_Register.setModel(model);
	m_Waitlist.setModel(model);
	loginOptions opts = optionscache.getInstance();
	String sApp = AppContext.getAppContext().getProgramName();
	boolean allowTab = true;
	if (!sApp.equals("milcirc"))
	    allowTab = opts.getBooleanValue(OptionKey.SHOW_RECORD_TAB);
	model.setAllowTab(tabpanel.EDIT_RECORD,allowTab);
	model.setAllowTab(tabpanel.CHECKIN_CARD,
	    opts.getBooleanValue(OptionKey.SHOW_CARD_TAB));
	model.setAllowTab(tabpanel.HOLDINGS,
	    opts.getBooleanValue(OptionKey.SHOW_HOLDINGS_TAB));
	allowTab = opts.getBooleanValue(OptionKey.SHOW_ROUTING_TAB);
	model.setAllowTab(tabpanel.ROUTING,allowTab);
	model.setAllowTab(tabpanel.ROUT_EDIT,allowTab);
	allowTab = true;
	if (sApp.equals("milser"))
	     allowTab = opts.getBooleanValue(OptionKey.SHOW_MILSER_HOLDS_TAB);
	model.setAllowTab(tabpanel.HOLDS_BIB, allowTab);
	model.setAllowTab(tabpanel.HOLDS_ITEM, allowTab);
	m_bStale = true;
	initTabPanel();
   }

   /**
    * A virtual parent record makes the whole view read-only, whatever the superclass allows.
    */
   public boolean isEditable() {
	boolean editable = super.isEditable();
	WorkRec.Parent brec = getParentRecord();
	if (brec != null && brec.getRecordID().isVirtual())
		editable = false;
	return editable;
   }

   /**
    * Going read-only saves the editor's current mode and forces mode 1, with the editor's edit
    * button disabled. Going back to editable restores the saved mode, unless nothing was saved
    * (-1).
    */
   public void setEditable(boolean b) {
	super.setEditable(b);
	if (isEditable()) {
		if (m_nPreviousMode == -1)
			return;
		m_EditRec.setMode(m_nPreviousMode);
	}
	else {
		m_nPreviousMode = m_EditRec.getMode();
		m_EditRec.setMode(1);
		getILSModel().setEnableEditorEditButton(false);
	}
   }

   /**
    * Returns whatever the summary panel holds for holds; initTabPanel casts it to HoldItemSummary.
    */
   public Object getHoldSummary() {
	return m_Summary.getHoldSummary();
   }

   /**
    * Maps a tab name to its panel, or null for names not listed. The bib, volume and bookings
    * entries can also be null when those panels were not built (DCB, no volume records or no
    * booking option).
    */
   public tabpanel getTabPanel(tabpanel.Name tabName) {
	if (tabName == tabpanel.RECORD_SUMMARY) {
	    return m_Summary;
	} else if (tabName == tabpanel.EDIT_RECORD) {
	    return m_EditRec;
	} else if (tabName == tabpanel.HOLDINGS) {
	    return m_Holding;
	} else if (tabName == tabpanel.CHECKIN_CARD) {
	    return m_Card;
	} else if (tabName == tabpanel.ROUTING) {
	    return m_RoutList;
	} else if (tabName == tabpanel.ROUT_EDIT) {
	    return m_RoutSummary;
	} else if (tabName == tabpanel.COURSE_SUMMARY) {
	    return m_CourseSummary;
	} else if (tabName == tabpanel.PAYMENTS) {
	    return m_PaidFld;
	} else if (tabName == tabpanel.RECCOPY_RECEIVE) {
	    return m_RecCopies;
	} else if (tabName == tabpanel.SELECTIONLIST) {
	    return m_SelectionList;
	} else if (tabName == tabpanel.HOLDS_BIB) {
	    return m_BibHolds;
	} else if (tabName == tabpanel.HOLDS_VOLUME) {
	    return m_VolumeHolds;
	} else if (tabName == tabpanel.HOLDS_ITEM) {
	    return m_ItemHolds;
	} else if (tabName == tabpanel.BOOKINGS) {
	    return m_Bookings;
	} else if (tabName == tabpanel.ERM_CONTACTS) {
	    return m_ERMContacts;
	} else if (tabName == tabpanel.ERM_ADMIN) {
	    return m_ERMAdmin;
	} else if (tabName == tabpanel.ERM_FINANCIAL) {
	    return m_ERMFinancial;
	} else if (tabName == tabpanel.ERM_STORESTAT) {
	    return m_ERMStats;
	} else if (tabName == tabpanel.MANAGE_SESSIONS) {
	    return m_ManageSession;
	} else if (tabName == tabpanel.REGISTER_SECTION) {
	    return m_Register;
	} else if (tabName == tabpanel.WAITLIST_SECTION) {
	    return m_Waitlist;
	}

	return null;
   }

   /**
    * Adds the tabs in display order. Most record tabs share the LinkedRecordTabGroup, whose exit
    * saves the linked record and quits these panels. Receive, bib-level holds and program
    * registration each get their own group. The selection list gets its own group only with
    * addord_share_rec. Routing tabs are added only when has_ser_rout is on, which defaults to
    * true.
    */
   protected void addTabs() {
	tabgroup group = new LinkedRecordTabGroup();
	addTab(null, "Summary", m_Summary);
	addTab(group, RecordType.CHECKIN.getRawTitleDisplay(), m_EditRec);
	addTab(group, "Card", m_Card);
	addTab(group, "Holdings", m_Holding);
	if (EOFactory.getEOBoolean("has_ser_rout",true))
	{
	    boolean useSelectMode = getILSModel().isAllowSelectRectype(RoutInfo.getRoutRecordType());
	    addTab(group, "Routing", m_RoutList);
	    m_RoutList.setSelectMode(useSelectMode);
	    addTab(group, "Routing", m_RoutSummary);
	    m_RoutSummary.setSelectMode(useSelectMode);
	}
	addTab(group, "Course List", m_CourseSummary);
	addTab(new RecCopyTabGroup(), "Receive", m_RecCopies);
	tabgroup selectGroup =
	    EOFactory.getEOBoolean("addord_share_rec", false) ? new SelectionTabGroup() : group;
	addTab(selectGroup, "Selection List", m_SelectionList);
	addTab(group, "Payments", m_PaidFld);
	addTab(group, m_bIsDCB ? "Requests":"Item-Level Holds", m_ItemHolds);
	if (m_Bookings != null)
		addTab(group, "Bookings", m_Bookings);
	if (!m_bIsDCB)
	{
	    if (hasVolumeRecords())
		addTab(group, "Volume-Level Holds", m_VolumeHolds);
	    addTab(new BibLevelHoldTabGroup(), "Bib-Level Holds", m_BibHolds);
	}
	addTab(group, "Contacts", m_ERMContacts);
	addTab(group, "Administration", m_ERMAdmin);
	addTab(group, "Financial", m_ERMFinancial);
	addTab(group, "Statistics", m_ERMStats);
	ProgramRegTabGroup progRegGroup = new ProgramRegTabGroup();
	addTab(group, "Sessions", m_ManageSession);
	addTab(progRegGroup, "Register", m_Register);
	addTab(progRegGroup, "Waitlist", m_Waitlist);
   }

   /**
    * The base status update must succeed first; then the selected panel refreshes its own status
    * text, unless the view is quitting.
    */
   public boolean updateStatusBar(boolean bForce, boolean bClear) {
	if (!super.updateStatusBar(bForce, bClear))
		return false;
	Component comp = getSelectedComponent();
	if (comp instanceof iiipanel && !m_bQuit) {
		return ((iiipanel)comp).updateStatusBar(bForce, bClear);
	}
	return true;
   }

   /**
    * A new parent drops any remembered new holdings and forces a full rebuild of the tab layout.
    */
   protected synchronized void doParentRecordChanged() {
System.out.println("DefaultILSTabManager: doParentRecordChanged()");
	super.doParentRecordChanged();
	m_bStale = true;
	m_newHoldings = null;
	initTabPanel();
   }

   /**
    * Only titles change when the parent's data changes; the bib-holds tab shows the parent's title
    * outside DCB.
    */
   protected void doParentRecordDataChanged() {
	super.doParentRecordDataChanged();
	if (!m_bIsDCB)
	    m_BibHolds.updateTitle(getParentRecord());
   }

   /**
    * Recomputes selection ("select") mode for the editor, routing and payments tabs. It is on only
    * when the parent is not virtual, a linked record exists and the model allows selecting that
    * record type. The routing edit tab instead checks the routing record type. The tabs are then
    * refreshed.
    */
   protected void doChildRecordChanged() {
	super.doChildRecordChanged();
	m_bStale = true;
	WorkRec.Parent brec = getParentRecord();
	WorkRec.Child linkRec = getLinkedRecord();
	boolean isVirtualRec = brec != null && brec.getRecordID().isVirtual();
	ILSModel model = getILSModel();
	if (model.isAllowSelectRectype()) {
	    boolean bMode = !isVirtualRec &&
			    linkRec != null &&
			    model.isAllowSelectRectype(linkRec.getRecordType()) ;
	    m_EditRec.setShowSelectBtn(bMode);
	    m_RoutList.setSelectMode(bMode);
	    m_RoutSummary.setSelectMode(model.isAllowSelectRectype(RoutInfo.getRoutRecordType()));
	    m_PaidFld.setSelectMode(bMode);
	}
	else {
	    m_EditRec.setShowSelectBtn(false);
	    m_RoutList.setSelectMode(false);
	    m_RoutSummary.setSelectMode(false);
	    m_PaidFld.setSelectMode(false);
	}
	updateTabs();
   }

   protected void doChildRecordDataChanged() {
	super.doChildRecordDataChanged();
	m_bStale = true;
	updateTabs();
   }

   /**
    * Coming back to the summary view either rebuilds a stale layout, reselecting the model's
    * current tab only if it differs, or simply reselects the current tab.
    */
   protected void doBrowseVsTabChanged() {
	super.doBrowseVsTabChanged();
	ILSModel model = getILSModel();
	if (model.getParentView() == ILSModel.SUMMARY_VIEW) {
		if (m_bStale) {
			initTabPanel();
			if (getSelectedTab() != model.getCurrentTab())
				setSelectedTab(model.getCurrentTab(),true);
		}
		else {
			setSelectedTab(model.getCurrentTab(),true);
		}
	}
   }

   /**
    * Refreshes the editor's options and, when the record tab is showing, reloads the record into
    * the editor and rebuilds its menu actions so they match the new options.
    */
   protected void doUpdateOptions() {
	super.doUpdateOptions();

	if (m_EditRec != null) {
	    m_EditRec.updateOptions();

	    tabpanel.Name tabName = getSelectedTab();
	    if (tabName == tabpanel.EDIT_RECORD) {
		doEditRecord();
		if (iiiactionmanager.hasManager(this))
		    m_EditRec.setupActions(iiiactionmanager.getManager(this));
	    }
	}
	if (m_SelectionList != null)
	{
	    m_SelectionList.updateOptions();
	}
   }

   /**
    * Rebuilds the view for the current parent and linked record. It does nothing unless the layout
    * is stale and the model is in summary view. It then sets hold and booking modes, chooses the
    * tab to show or auto-selects a record, may start a new record, and finally either refreshes
    * tabs or wakes a waiting creation thread.
    */
   private void initTabPanel() {
	if (!m_bStale)		// get outta dodge
		return;
	ILSModel model = getILSModel();
	if (model.getParentView() != ILSModel.SUMMARY_VIEW)
		return;
	WorkRec.Parent brec = getParentRecord();
	WorkRec.Child linkRec = getLinkedRecord();
	boolean isVirtualRec = brec != null && brec.getRecordID().isVirtual();
	// Cleared before the work below, so tab selections made during the rebuild cannot re-enter it.
	m_bStale = false;
	m_Card.resetCurrentItem();
	m_EditRec.setBarcode(model.getBarcode());
	boolean bViewHold = true;
	// Placing holds needs a non-virtual parent and edit rights on both the bib-level and
	// item-level hold tabs; bookings need only the bookings right.
	if (isVirtualRec ||
		!model.isAllowEditTab(tabpanel.HOLDS_BIB) ||
		!model.isAllowEditTab(tabpanel.HOLDS_ITEM)) {
		bViewHold = false;
	}
	boolean bViewBooking = true;
	if (isVirtualRec ||
		!model.isAllowEditTab(tabpanel.BOOKINGS)) {
		bViewBooking = false;
	}
	// Setting the hold modes can replace the summary table's model, so the model in use beforehand
	// is saved and put back.
	TableModel savedModel = m_Summary.m_Table.getModel();
	HoldItemSummary holdSummary = (HoldItemSummary)getHoldSummary();
	holdSummary.setPlaceHoldMode(bViewHold);
	holdSummary.setPlaceBookingMode(bViewBooking);
	// Mode 0 when holds may be placed and -1 otherwise; every hold panel copies the same mode so
	// they agree with the summary.
	holdSummary.setMode(bViewHold ? 0 : -1);
	if (!m_bIsDCB)
	{
	    m_BibHolds.setHoldMode(holdSummary.getMode());
	    if (m_VolumeHolds != null)
		    m_VolumeHolds.setHoldMode(holdSummary.getMode());
	}
	m_ItemHolds.setHoldMode(holdSummary.getMode());
	if (savedModel != m_Summary.m_Table.getModel())
		m_Summary.m_Table.setModel(savedModel);
	if (!m_bIsDCB)
	    m_BibHolds.updateTitle(brec);
	if (linkRec instanceof ItemRecord) {
		m_ItemHolds.updateTitle(linkRec);
	}
	else if ((linkRec instanceof VolumeRecord) && m_VolumeHolds != null)
	{
	    m_VolumeHolds.updateTitle(linkRec);
	}
	repaintTabbedPane();
	// A pending selection in another tab is cleared when the model's current tab differs from the
	// one on screen.
	if (getSelectedTab() != model.getCurrentTab()) {
			clearSelection(true);
	}
	if (model.isAllowSelectRectype()) {
	    boolean bMode = !isVirtualRec &&
			    linkRec != null &&
			    model.isAllowSelectRectype(linkRec.getRecordType()) ;
	    m_EditRec.setShowSelectBtn(bMode);
	    m_RoutList.setSelectMode(bMode);
	    m_RoutSummary.setSelectMode(model.isAllowSelectRectype(RoutInfo.getRoutRecordType()));
	    m_PaidFld.setSelectMode(bMode);
	}
	else {
	    m_EditRec.setShowSelectBtn(false);
	    m_RoutList.setSelectMode(false);
	    m_RoutSummary.setSelectMode(false);
	    m_PaidFld.setSelectMode(false);
	}

	if (m_NextSummaryRecordAction != null)
		m_NextSummaryRecordAction.setEnabled(m_Summary
					     .hasNextSummaryRecord());
	if (m_PrevSummaryRecordAction != null)
		m_PrevSummaryRecordAction.setEnabled(m_Summary
					     .hasPrevSummaryRecord());
	// With no parent record the whole manager is disabled and the editor is emptied.
	if (brec == null) {
		setEnabled(false);
		m_EditRec.setRecord((WorkRec)null);
		m_EditRec.setParentRecord((WorkRec.Parent)null);
	}
	else {
		setEnabled(true);
		// When the model already names a specific record tab and a linked record exists, that tab
		// is reselected; the else branch handles the first display of a parent.
		if (model.getCurrentTab() != tabpanel.RECORD_SUMMARY &&
				model.getCurrentTab() != tabpanel.UNDEFINED &&
				model.getCurrentTab() != null &&
				linkRec != null)
			selectTab(model.getCurrentTab());
		else {
		   boolean bAutoFire = model.isAutoFire();
		   // With no linked record, the policy's preferred summary type decides what the summary
		   // lists. A HOLD summary for a parent with no items and no orders, where 0 + 0 <= 0,
		   // turns off auto-fire and marks the parent as having no links. A summary that must show
		   // everything switches to ALL, also without auto-fire.
		   if (linkRec == null) {
			boolean hasLinks = true;
			RecordType parentType = brec.getRecordType();
			ILSPolicy policy = model.getPolicy();
			SummaryType summary = policy.getPreferredSummaryType(parentType);
			if (summary == SummaryType.HOLD &&
					(LinkUtils.getLinkCount(brec,RecordType.ITEM) +
					 LinkUtils.getLinkCount(brec,RecordType.ORDER)) <= 0) {
				bAutoFire = false;
				hasLinks = false;
			}
			else if (m_Summary.showAllForSummary(brec, summary,true)) {
				summary = SummaryType.ALL;
				bAutoFire = false;
				if ((LinkUtils.getLinkCount(brec,RecordType.ITEM) +
					LinkUtils.getLinkCount(brec,RecordType.ORDER)) <= 0) {
					hasLinks = false;
				}
			}
			m_Summary.setRecType(summary.getRecordType());
			// When no new records are queued, the user may be warned about a parent with no item
			// or order links, a starting tab is chosen and a new record may be auto-created.
			// Otherwise the linked record is cleared and the record tab is shown for the record
			// about to be created.
			if (m_nNewRecCnt <= 0) {
				if ((model.isNoItemLinkNoLoad() ||
					model.isNoOrderLinkNoLoad()) &&
					!hasLinks) {
                    	milmsgbox dlg = new milmsgbox("Warning");
                    	dlg.addMessage(m_String.getString(
                    	    "Bibliographic record has no attached item or order records"));
		        dlg.showDialog(getTopLevelFrame());
		    }
			// Parents other than bib, ERM or program go straight to their default tab. For those
			// three, the summary auto-selects unless the program mode is "milclaim", "milbind" or
			// "milclaimgen" or auto-fire is off. After auto-selection the summary tab is forced
			// only in CreateListsModeImpl mode; every other case shows the summary tab.
			if (!isBibOrERMParent() && !isProgramParent())
				selectDefaultTab();
			else if (!model.getDefaultProgramMode().equals("milclaim") &&
				!model.getDefaultProgramMode().equals("milbind") &&
				!model.getDefaultProgramMode().equals("milclaimgen") &&
				bAutoFire && m_Summary.autoSelect()) {
				NavMode mode = milcircmainpanel.getCurrentMode();
				if (mode instanceof CreateListsModeImpl)
					selectTab(tabpanel.RECORD_SUMMARY);
			}
			else {
				selectTab(tabpanel.RECORD_SUMMARY);
			}
			if (model.isAutoCreateNewrecs())
				createNewRecord(model.getPrimaryLinkType());
			}
			else {
				updateLinkedRecord(null);
				selectTab(tabpanel.EDIT_RECORD);
			}
		   }
		   else {
				// A linked record the user may not view, or one outside the account unit, never
				// auto-fires.
				if (!isViewable(linkRec))
					bAutoFire = false;

				// The model's flag is one-shot: the summary gets the linked record before
				// setDefaults, then the flag is cleared.
				if (getILSModel().allowSetLinkedRecordBeforeSettingRecSumDefaults())
				{   m_Summary.setLinkedRecord(linkRec);
				    getILSModel().setLinkedRecordBeforeSettingRecSumDefaults(false);
				}
				setDefaults();
				m_Summary.traverseRecord(linkRec);
				// The event is sourced from m_Summary, so recordAction routes it to
				// SummaryRecordAction case 0, which selects the default tab and passes the event
				// on.
				if (bAutoFire) { // autoselect
					m_Summary.fireRecordEvent(new recordevent(
							m_Summary, 0, getLinkedRecord()));
				}
				else {
					selectTab(tabpanel.RECORD_SUMMARY);
					// On the fly with nothing queued, showing the summary can immediately start a
					// new record of the model's primary link type.
					if (model.isOnFly() && m_nNewRecCnt <= 0 &&
							model.isAutoCreateNewrecs())
						createNewRecord(model.getPrimaryLinkType());
				}
		   } // linkRec is not null
		} // first time selecting the tab
	}
	m_EditRec.setDoSuggestion(model.isSuggestionMode());

	// Editor components supplied by the model replace the editor's layout, and the panel is
	// restarted to show them.
	if (model.getEditRecComponents() != null) {
		m_EditRec.setEditRecComponents(model.getEditRecComponents());
		m_EditRec.startPanel();
	}
	m_Summary.setViewOnly(isVirtualRec || !model.isAllowEditTab(tabpanel.RECORD_SUMMARY));
	// While records are being created, updating tabs is left to the creation steps; the notify
	// wakes NewRecordProcess so it can check the phase again.
	if (m_nNewRecCnt <= 0)
		updateTabs();
	else {
		synchronized (m_Lock) {
		    m_Lock.notify();
		}
	}
	m_bQuit = false;
   }

   public void updateLinkedRecord(WorkRec.Child linkRec) {
	getILSModel().setLinkedRecord(linkRec);
   }

   /**
    * Tab availability depends on the user's rights, so tabs are recomputed before the editor,
    * summary and selection list refresh their own rights.
    */
   public void setAuthorization() {
	updateTabs();
	if (m_EditRec != null)
		m_EditRec.setAuthorization();
	if (m_Summary != null)
		m_Summary.setAuthorization();
	if(m_SelectionList != null)
		m_SelectionList.setAuthorization();
   }

   public boolean hasViewItemRecordsAuthorization() {
	return user.getCurrentUser().hasAuthorization(121);
   }

   public boolean hasViewVolumesRecordsAuthorization() {
	return user.getCurrentUser().hasAuthorization(781);
   }

   /**
    * Plain quit runs the attach prompt for any new links.
    */
   public boolean quit() {

	return quit(false);
   }

   /**
    * Once the superclass agrees to exit, the status bar is forced to update while m_bQuit keeps it
    * from delegating to a panel.
    */
   public boolean exit() {
	if (super.exit()) {
		m_bQuit = true;
		updateStatusBar(true);
		return true;
	}
	return false;
   }

   /**
    * With bNo_Warn, new links are silently detached. Without it, attachNewLinks may prompt and can
    * refuse, which cancels the quit. A refused clearSelection also cancels it. On success the view
    * resets to an undefined tab, an empty summary and no pending records, and is marked stale for
    * the next parent.
    */
   public boolean quit(boolean bNo_Warn) {
	if (bNo_Warn) {	// without a warning, new records are detached
		WorkRec.Parent brec = getParentRecord();
		if (brec != null) {
			RecordLink[] newLinks = LinkUtils.getNewLinks(brec);
			int newrecCnt = newLinks.length;
			if (newrecCnt > 0) {
				int len = newLinks.length;
				for (int i = 0; i < len; i++)
					LinkUtils.unlinkRecords(brec, newLinks[i].getRecord());
				m_Summary.refresh();
				newitemdata.getInstance().initialize();
			}
		}
	} else if (!attachNewLinks()) {
		return false;
	}

	newitemreport.showDialog(this);
	newitemdata.getInstance().initialize();

	if (!clearSelection(bNo_Warn))
		return false;

	getILSModel().setCurrentTab(tabpanel.UNDEFINED);
	m_Summary.clear();
	if (!m_bIsDCB)
	    m_BibHolds.exit();
	m_bStale = true;
	m_nNewRecCnt = 0;
	return true;
    }

    /**
     * m_bQuit is set before the event is fired so the status bar stops delegating while listeners
     * close the view.
     */
    private void fireQuit() {
	m_bQuit = true;
	fireRecordEvent(new recordevent(this, 4));
    }

    private void fireClear() {
	fireRecordEvent(new recordevent(this, 12));
    }

    public void pack() {
	super.pack();
	m_Summary.repack();
	m_EditRec.setEditRecComponents(getILSModel().getEditRecComponents());
	m_EditRec.startPanel();
    }

    /**
     * Asks whether to save changes to the linked record. updateRecord treats -1 as discard and 0
     * as save, and any other answer keeps the user in place. In the web skin the page is refreshed
     * after the dialog acts.
     */
    private int getUpdateRecordConfirmation() {
	milmsgbox msgbox = editrec.setupMsgbox(getLinkedRecord(),
		    m_EditRec.getPrintPOStatus(), true);
	if (AppContext.isWebSkin()) {
	    msgbox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			AppContext.updatePage();
		    }
		}
	    );
	}
	Integer result = (Integer) msgbox.showDialog(this);
	return result.intValue();
    }

    /**
     * Builds the save-new-records prompt. Each new order gets its print-PO flag copied from the
     * editor and a financial panel in the dialog. After a session time-out the Cancel button is
     * left out, so only yes and no remain. attachNewLinks reads -1 as discard and 0 as save.
     */
    private int confirmNewAttached(RecordLink[] newLinks) {
	boolean bTimedOut = milmainpanel.isTimedOut();
	milmsgbox mb = new milmsgbox(ATTACH_NEW, milmsgbox.YESORNO_DIALOG);
	mb.addMessage(bTimedOut ?
		NEW_HAVE_ATTACHED_TIMEOUT_MSTR : NEW_HAVE_ATTACHED_MSTR);
	int len = newLinks.length;
	for (int i = 0; i < len; i++) {
	    if (newLinks[i].getRecordType() == RecordType.ORDER) {
		OrderRecord orec = (OrderRecord) newLinks[i].getRecord();
		RecordUtils.setPrintPO(orec,m_EditRec.getPrintPOStatus());
		orderfinancialpanel ofp = new orderfinancialpanel(
		    orec, m_EditRec.getPrintPOStatus());
		mb.addObjElement(ofp);
	    }
	}
	if (!bTimedOut)
	{   mb.addOptButton("&Cancel");
	}
	mb.setInitFocusButton(0);
	if (AppContext.isWebSkin()) {
	    mb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			AppContext.updatePage();
		    }
		}
	    );
	}
	return ((Integer) mb.showDialog(this)).intValue();
    }

   /**
    * Applies the user's answer to unsaved changes. Saving goes to whichever tab owns the change:
    * the editor when it is current and showing a record, otherwise sessions, payments, selection
    * list or receive, and finally a generic update that leaves the record busy. Returns true only
    * when the discard or save went through.
    */
   private boolean updateRecord() {
	boolean result = false;
	WorkRec rec = getLinkedRecord();
	tabpanel.Name curtab = getILSModel().getCurrentTab();
	switch (getUpdateRecordConfirmation()) {
	case -1:
		// Discarding reloads a changed record from the server, clears a pending print-PO on orders
		// and unloads the record.
		if (rec.hasBeenChanged())
			RecordUtils.reloadRecord(rec);
		if (rec.getRecordType() == RecordType.ORDER &&
			m_EditRec.getPrintPOStatus())
			m_EditRec.setPrintPOStatus(false);
		RecordUtils.unloadRecord(rec,this);
		result = true;
		break;
	case 0:
		// The claim date on the card's box is updated before any save, so it is stored with the
		// record.
		m_Card.getBoxpanel().updateClaimon();
		if (curtab == m_EditRec.getTabName() &&
				m_EditRec.isShowing() && m_EditRec.getRecord() != null) {
			m_EditRec.doSave(false);
			// The editor reports success through m_bSave, not through doSave's return.
			if (m_EditRec.m_bSave) {
				if (rec.getRecordType() == RecordType.ORDER)
					m_EditRec.orderCancelBibSuppress();
				if (rec.getRecordType() == RecordType.ORDER &&
					m_EditRec.getPrintPOStatus())
					m_EditRec.setPrintPOStatus(false);

				result = true;
			}
		}// end if
		else if(curtab == tabpanel.MANAGE_SESSIONS){
			result = m_ManageSession.SaveSectionRecord();
		}
		else if(m_PaidFld != null && curtab == m_PaidFld.getTabName()){
			result = m_PaidFld.doSave();
		}
		else if(m_SelectionList != null && curtab == m_SelectionList.getTabName()){
			result = m_SelectionList.save();
		}
		else if(m_RecCopies != null && curtab == m_RecCopies.getTabName()){
			result = m_RecCopies.doSave();
		}
		else {
			if (RecordUtils.updateRecord(rec,WorkRec.BusyState.LEAVEBUSY,this)) {
				if (rec.getRecordType() == RecordType.ORDER)
					m_EditRec.orderCancelBibSuppress();
				if (rec.getRecordType() == RecordType.ORDER &&
					m_EditRec.getPrintPOStatus())
					m_EditRec.setPrintPOStatus(false);

				result = true;
			}
		}
		break;
	// Cancelling returns false; on the sessions tab the edit actions are set up again because the
	// prompt interrupted them.
	default:
	    if(getILSModel().getCurrentTab() == tabpanel.MANAGE_SESSIONS)
			m_ManageSession.setupAllowEditActions();
		break;
	}
	return result;
    }

    /**
    Save a newly created linked record and attach it to the parent.
    Shows a warning if the parent record is busy.
    */
   private void saveNewRec(WorkRec.Child linkRec, boolean updateParent)
    {	WorkRec.Parent brec = getParentRecord();
	// Creation goes ahead when the child carries the link itself and the parent need not be
	// updated, or when the parent can be busied; the busy call runs only when the first test
	// fails. In suggestion mode the model's own update handler is used when it has one; otherwise
	// a default handler reports a server error and returns false from createFailed.
	if ((RecordUtils.isUseChildLink(brec,linkRec) && !updateParent) ||
		RecordUtils.busyRecord(brec)) {
		ILSModel model = getILSModel();
		UpdateHandler handler = null;
		if (model.isSuggestionMode()) {
			handler = model.getWorkrecUpdateHandler();
		}
		if (handler == null) {
			handler = new RecordUtils.DefaultUpdateHandler(this) {
			    public boolean createFailed(UpdateHandler.Failure failure){
				milmsgbox msgbox = new milmsgbox("WARNING");
				msgbox.addMessage(m_String.getString("Warning: Server error"));
				msgbox.addMessage(m_String.getString(
					"Unable to create new record"));
				msgbox.showDialog(DefaultILSTabManager.this);
				return false;
			    }
			};
		}
		model.createAndAttachRecord(brec, linkRec, updateParent, handler);
	}
	else
	{
		milmsgbox.doWarning(this,"WARNING",
			m_String.getString(
			"Unable to save new records.  Record is currently busy"));
	}
   }

    /**
    Attach all the new records to the currently parent.

    */
   public boolean attachNewLinks() {
	WorkRec linkRec = getLinkedRecord();

	// Checked before attaching, because after attaching the order is no longer new and the
	// print-PO flag would not be cleared.
	boolean bClearPOStatus = linkRec instanceof OrderRecord &&
				RecordUtils.isNewRecord(linkRec);
	if (attachNewLinks(true)) {
		if (bClearPOStatus) {
			m_EditRec.setPrintPOStatus(false);
		}
		return true;
	}
	return false;
   }

   /**
    * Saves or drops new links on the parent. It returns true when there is nothing to do, when the
    * user discards, or when every new record was created. It returns false on cancel, a room
    * conflict, a rejected barcode, a failed parent create or a failed parent update, and also when
    * fewer records were created than were queued.
    */
   private boolean attachNewLinks(boolean bConfirm) {
	WorkRec.Parent brec = getParentRecord();
	if (brec == null) {
		return true;
	}
	
    // A read-only parent of a type that does not keep links in the child has nothing to attach.
    if (!RecordUtils.isParentInChildLink(brec.getRecordType()) &&
		    brec.getOpcode() == RecordOp.READ)
		return true;

	RecordLink[] newLinks = LinkUtils.getNewLinks(brec);
	// For parent-in-child-link types, updating a link's record ID can change which links still
	// count as new, so the list is read again before counting.
	if (RecordUtils.isParentInChildLink(brec.getRecordType())) {
	    int len = newLinks.length;
	    for (int i = 0; i < len; i++)
	    {	newLinks[i].updateRecordID();
	    }
	    newLinks = LinkUtils.getNewLinks(brec); // May have changed!
	}
	final int newrecCnt = newLinks.length;
	// With nothing new, an unfinished editor wizard is asked to quit. This manager's listener is
	// swapped out for cancelListener during that call, so a cancel event (27) schedules a
	// CANCEL_PHASE completion without firing a quit. The manager is listening again afterwards,
	// and a result of -1 from the wizard means the quit was refused.
	if (newrecCnt == 0) {
		boolean result = true;
		if (m_EditRec != null && !m_EditRec.isWizardComplete()) {
		    recordlistener cancelListener = new recordlistener() {
			public void recordAction(recordevent e) {
			    if (e.getID() == 27) {
				completeNewrec finish = new completeNewrec(CANCEL_PHASE);
				finish.setFireQuit(false);  // do not include quit 
				SwingUtilities.invokeLater(finish);
			    }
			}
		    };
		    m_EditRec.removeRecordListener(this);
		    m_EditRec.addRecordListener(cancelListener);
		    result = m_EditRec.doQuitFromWizard() != -1;
		    m_EditRec.removeRecordListener(cancelListener);
		    m_EditRec.addRecordListener(this);
		}
		return result;
	}
	// The busy cursor is released in the finally block on every return below.
	busyCursor();
	try {
	    if (bConfirm) {
		switch (confirmNewAttached(newLinks)) {
		// Discarding detaches every new record, clears the linked record, returns to the summary
		// tab and resets the new-item data.
		case -1:
		    int len = newLinks.length;
		    for (int i = 0; i < len; i++)
			LinkUtils.unlinkRecords(brec, newLinks[i].getRecord());
		    updateLinkedRecord(null);
		    m_Summary.refresh();
		    if (getILSModel() != null)
		    {
			getILSModel().setCurrentTab(tabpanel.RECORD_SUMMARY);
		    }
		    newitemdata.getInstance().initialize();
		    return true;
		// Saving stops at the first new section whose room conflicts; isRoomConflicting is asked
		// to report it.
		case 0:
		    for (int i = 0; i < newLinks.length; i++) {
			Record rec = newLinks[i].getRecord();
			if (rec instanceof SectionRecord &&
				MilProgUtil.isRoomConflicting((SectionRecord)rec,
				this, true, true)) {
			    return false;
			}
		    }
		    break;
		default:
		    return false;
		}
	    } else if (brec instanceof ProgramRecord) {	// check room conflicts of new sections
		int len = newLinks.length;
		for (int i = 0; i < len; i++) {
		    Record rec = newLinks[i].getRecord();
		    if (rec instanceof SectionRecord &&
			    MilProgUtil.isRoomConflicting((SectionRecord)rec,
			    this, true, true)) {
			return false;
		    }
		} // end for
	    } // end if (brec instanceof ProgramRecord)

	    // Pending edits in the editor are committed before the records are saved.
	    m_EditRec.stopEditing();

	    final ArrayList newLinkArray = new ArrayList();
	    // Saves new records one at a time. Each save attaches the record, so the list of new links
	    // is read again after every save until it is empty or the task is interrupted. Each saved
	    // record adds 1 to the task's value, and a use event (32) is queued to be fired only after
	    // the parent has been updated.
	    ProgressDialog.Task task = new ProgressDialog.Task() {
		public int getMaximumValue() {
		    return newrecCnt;
		}
		public Component getComponent() {
		    return computil.getJLabel("Creating new records...");
		}

		public void doTask() {
		    RecordLink[] links = LinkUtils.getNewLinks(brec);
		    // Captured once: only the record open in the record tab needs the event-thread
		    // hand-off below.
		    final WorkRec.Child currentRec = getSelectedTab() == tabpanel.EDIT_RECORD ? getLinkedRecord() : null;
		    while (links.length > 0 && !isInterrupted()) {
			final WorkRec.Child linkRec = (WorkRec.Child)
				    links[0].getRecord();
			// The record open in the editor is saved on the event thread when the task runs on a
			// worker thread, such as under the progress dialog. An exception from that hand-off
			// stops the loop without counting the record.
			if (linkRec == currentRec && !SwingUtilities.isEventDispatchThread()) {
			    final WorkRec.Child childRec = linkRec;
			    try {
				SwingUtilities.invokeAndWait(new Runnable() {
				    public void run() {
					saveNewRec(childRec,false);
				    }
				});
			    } catch (Exception e) {
				break;
			    }
			} else {
			    saveNewRec(linkRec,false);
			}
			newLinkArray.add(new recordevent(DefaultILSTabManager.this,
						32,
						linkRec, brec));
			links = LinkUtils.getNewLinks(brec);
			incrementValue(1);
		    } // end while
		} // end doTask()
	    };

	    // Every new record's barcodes are validated unless DISABLE_BARCODE_VALIDATION is set. Any
	    // answer other than yes (0) to the invalid-barcode prompt aborts before anything is saved.
	    RecordLink[] links = LinkUtils.getNewLinks(brec);

		// check for invalid barcodes
	    loginOptions opts = optionscache.getInstance();
        boolean disableBarcodeValidation = opts.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION);
	    for (int j = 0; j < links.length; j++) {
				WorkRec rec = (WorkRec)links[j].getRecord();
				List<String> invalidBarcodes = RecordUtils.getInvalidBarcodes(rec);
				if ( !invalidBarcodes.isEmpty() && !disableBarcodeValidation) {
        			milmsgbox dlg = new milmsgbox("Invalid Barcode(s)",milmsgbox.YESORNO_DIALOG);
        			for (Iterator<String> i = invalidBarcodes.iterator(); i.hasNext();) {
        				dlg.addMessage(m_String.format("%0 %1 is invalid.",
        						varflds.getName(rec.getRecordType(),
                                "b"), i.next()));
        			}
        			dlg.addMessage(m_String.getString("Continue?"));
    	            Integer answer = (Integer)dlg.showDialog(this);
		            if (answer.intValue() != 0)
		                return false;
		        }

	    }

	    // A parent that does not exist yet is created first, and a nonzero result aborts. Its new
	    // links are then copied onto the created record and listeners hear that the parent
	    // changed.
	    if (!RecordUtils.recordExists(brec)) {
		    if (RecordUtils.createRecord(brec,this) != 0)
			return false;
		    // check for parent links attached to
		    // anomynous'd parents.
		    LinkUtils.copyLinks(brec, newLinks);
		    getILSModel().fireParentStateChanged();
	    }

	    int createdCount;
	    // One record is saved inline; several run under a ProgressDialog. Either way the count of
	    // saved records comes from the task value.
	    if (newLinks.length > 0) {
		if (newLinks.length == 1) {
		    task.doTask();
		    createdCount = task.getValue();
		} else {
		    ProgressDialog dlg = new ProgressDialog(getTopLevelFrame(),
					     "Creating Records");
		    dlg.setTask(task);
		    dlg.pack();
		    createdCount = dlg.getValue();
		}

		// A parent that keeps the links itself and was changed by attaching is saved once after
		// all children; a failure shows a server warning and returns false.
		if (!RecordUtils.isParentInChildLink(brec.getRecordType()) &&
				brec.hasBeenChanged()) {
			if (!RecordUtils.updateRecord(brec,this)) {
			    milmsgbox msgbox = new milmsgbox("WARNING");
			    msgbox.addMessage(m_String.getString("Warning: Server error"));
			    msgbox.addMessage(m_String.format("Unable to update %0 record",
					brec.getRecordType().getDisplay()));
			    msgbox.showDialog(getTopLevelFrame());
			    return false;
			}
		}
		// Queued events are fired only after the parent save, so listeners see the parent with its
		// new links.
		Iterator i = newLinkArray.iterator();
		while (i.hasNext()) {
		    recordevent evt = (recordevent)i.next();
		    fireRecordEvent(evt);
		}
	    } else {
		task.doTask();
		return true;
	    }
	    // For example, three queued records where the hand-off for the second throws leave a count
	    // of 1, so the result is false.
	    boolean allCreated = createdCount == newrecCnt;
	    return allCreated;
	} finally {
		unbusyCursor();
	}
   }

   /**
    * A parent open for write that is already locked is left alone; otherwise the parent is busied
    * and, if that succeeds, left busy.
    */
   private void busyParentRecord()
   {
	WorkRec brec = getParentRecord();
	// reloading modified record is OK
	if (brec.getOpcode() == RecordOp.WRITE && brec.isLocked())
	{
	    // do nothing
	}
	else
	{
	    if (RecordUtils.busyRecord(brec))
		brec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
	}
   }

   /**
    * Adds previous and next attached-record actions to the File menu with Ctrl+comma and
    * Ctrl+period, each enabled only when the summary has a record in that direction. Public
    * display actions are added only for bib or program parents, before the superclass adds its own
    * actions.
    */
   public void setupActions(iiiactionmanager actionMgr) {
	actionMgr.enableMenu("Recent Se&arch", false);
	actionMgr.enableMenu("Recent R&ecord", false);
	// always enable PrintTable menu
	actionMgr.setEnabled("PrintTable", true);

	m_PrevSummaryRecordAction = new iiiaction(
			"PrevAttachedRecord",
			"Pre&vious Attached Record",
			"Previous Attached Record",
			"Previous Attached Record"
			) {
		public void actionPerformed(ActionEvent e) {
			doPrevSummaryRecord();
		}
	};
	m_PrevSummaryRecordAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
			.getKeyStroke(KeyEvent.VK_COMMA, KeyEvent.CTRL_MASK,
					true));
	actionMgr.insert(iiiactionmanager.FILE_MENU,
				m_PrevSummaryRecordAction,false);
	actionMgr.setEnabled("PrevAttachedRecord", true);
	m_PrevSummaryRecordAction.setEnabled(m_Summary
				     .hasPrevSummaryRecord());

	m_NextSummaryRecordAction = new iiiaction(
			"NextAttachedRecord",
			"Next Attac&hed Record",
			"Next Attached Record",
			"Next Attached Record"
			) {
		public void actionPerformed(ActionEvent e) {
			doNextSummaryRecord();
		}
	};
	m_NextSummaryRecordAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
			.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.CTRL_MASK,
					true));
	actionMgr.insert(iiiactionmanager.FILE_MENU,
					m_NextSummaryRecordAction,false);
	actionMgr.setEnabled("NextAttachedRecord", true);
	m_NextSummaryRecordAction.setEnabled(m_Summary
				     .hasNextSummaryRecord());

	if (getILSModel().getParentRectype() == RecordType.BIB
	        || getILSModel().getParentRectype() == RecordType.PROGRAM) {
	    setupPublicDisplayAction(actionMgr);
	}
	super.setupActions(actionMgr);
   }

   /**
    * Undoes setupActions, including whichever public display form was added.
    */
   public void removeActions(iiiactionmanager actionMgr) {
       actionMgr.setEnabled("PrintTable", false);
	actionMgr.remove("PrevAttachedRecord");
	actionMgr.remove("NextAttachedRecord");
	removePublicDisplayAction(actionMgr);
	super.removeActions(actionMgr);
   }
   
    /**
     * Reads pub_disp_ports as a comma list of "port:label" entries. No entries gives no action.
     * One entry gives a single "&Public Display" action using only its port. Several give a
     * "&Public View" submenu; for example "8080:Main,8081:Kids" yields items Main and Kids on
     * those two ports.
     */
    private void setupPublicDisplayAction(iiiactionmanager actionMgr) {
        String sDispPorts = EOFactory.getEOString("pub_disp_ports", "80:Standard WebOPAC");
        StringTokenizer st = new StringTokenizer(sDispPorts, ",");
        int nTokens = st.countTokens();
        if (nTokens == 0) {
            m_PublicViewActn = null;
        } else if (nTokens == 1) {
            String sViewActn = st.nextToken();
            m_PublicViewActn = new PublicViewAction(Integer.valueOf(sViewActn.
                    substring(0, sViewActn.indexOf(':'))).intValue());
            actionMgr.add(iiiactionmanager.VIEW_MENU, m_PublicViewActn, false);
        } else {
            java.util.List<Action> actionsToAdd = new ArrayList<Action>();

            while (st.hasMoreTokens()) {
                actionsToAdd.add(new PublicViewAction(st.nextToken()));
            }

            actionMgr.createSubMenuWithActions(iiiactionmanager.VIEW_MENU,
                "&Public View", actionsToAdd);
        }
    }

    /**
     * Both forms are removed because either one may have been added; the submenu case never sets
     * m_PublicViewActn.
     */
    private void removePublicDisplayAction(iiiactionmanager actionMgr) {
        if (m_PublicViewActn != null) {
            actionMgr.remove(m_PublicViewActn);
        }

        actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, "&Public View");
    }

    /**
     * Menu action that shows the current parent record in a public view on a fixed port; it does
     * nothing when there is no parent.
     */
    public class PublicViewAction extends iiiaction {
        private int im_port;

        public PublicViewAction() {
            this(PublicView.DEFAULT_PORT);
        }

        public PublicViewAction(int port) {
            this("&Public Display", port);
        }

        /**
         * Splits "port:label" at the first colon: the text after it becomes the label and the
         * digits before it the port.
         */
        public PublicViewAction(String sViewActn) {
            this(sViewActn.substring(sViewActn.indexOf(':') + 1),
                Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).
                intValue());
        }

        public PublicViewAction(String sLabel, int port) {
            super("PublicView", sLabel);

            im_port = port;
        }

        public void actionPerformed(ActionEvent e) {
            WorkRec rec = getILSModel().getParentRecord();

            if (rec != null) {
                PublicView.show(rec, im_port);
            }
        }
    }

   /**
    * Moves to the next or previous attached record without leaving the current tab. The tab is
    * read before clearSelection, which may refuse and stop the move. The record tab reloads the
    * editor. A tab that cannot be reselected falls back to the record tab. Only the action for the
    * direction moved is re-enabled.
    */
   private void changeSummaryRecord(boolean next) {
	tabpanel.Name tabName = getILSModel().getCurrentTab();
	if (clearSelection(false)) {
		if (next ? m_Summary.submitNextSummaryRecord() :
			   m_Summary.submitPrevSummaryRecord()) {
			if (tabName.equals(tabpanel.EDIT_RECORD))
			{
			    doEditRecord();
			    m_EditRec.requestFocus();
			}
			if (!selectTab(tabName,true))
			    selectTab(tabpanel.EDIT_RECORD,true);
			if (next)
				m_NextSummaryRecordAction.setEnabled(m_Summary
					.hasNextSummaryRecord());
			else
				m_PrevSummaryRecordAction.setEnabled(m_Summary
					.hasPrevSummaryRecord());
		}
	}
   }

   /**
    * Select-all acts only on a visible summary table that allows more than one selected row.
    */
   public void doSelectAllRecords() {
	JTable table = m_Summary.m_Table;
	if (table.isShowing()) {
	    if (table.getSelectionModel().getSelectionMode() !=
					ListSelectionModel.SINGLE_SELECTION) {
		    table.selectAll();
	    }
	}
   }

   public void doNextSummaryRecord() {
	changeSummaryRecord(true);
   }

   public void doPrevSummaryRecord() {
	changeSummaryRecord(false);
   }

   /**
    * Picks the editor mode by precedence: read-only views, the "invoice" program mode, link
    * selection, then per-record edit rights. The model's default function can then override it:
    * claim editing forces mode 4, and receiving clears print-PO on orders and in the checkbox.
    * Focus is requested later so it lands after the tab switch.
    */
   public void doEditRecord() {
        WorkRec linkRec = getLinkedRecord();
	ILSModel model = getILSModel();
	if (!isEditable()) {
		if (!model.isAllowEdit())
			m_EditRec.setMode(1);
		else
			m_EditRec.setMode(0);
	}
	else if (model.getDefaultProgramMode().equals("invoice")) {
		if (model.isAllowSelectLink())
			m_EditRec.setMode(8);
	}
	else if (model.isAllowSelectLink())
		m_EditRec.setMode(5);
	else {
		if (linkRec != null && !pwrec.canEditRecord(linkRec))
			m_EditRec.setMode(0);
		else
			m_EditRec.setMode(2);
	}
	ILSModel.Function function =
		model.getDefaultFunction(tabpanel.EDIT_RECORD);
	if (function == ILSModel.FUNCTION_EDIT_CLAIM)
		m_EditRec.setMode(4);
	else if (function == ILSModel.FUNCTION_RECEIVE) {
		if (linkRec != null &&
				linkRec.getRecordType() == RecordType.ORDER)
			RecordUtils.setPrintPO(linkRec,false);
		m_EditRec.m_printPOCheckBox.setSelected(false);
	}
	if (linkRec != null) {
		m_EditRec.setRecord(linkRec);
		m_EditRec.setParentRecord(getParentRecord());
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			m_EditRec.requestFocus();
		    }
		});
		if (iiiactionmanager.hasManager(this))
		    m_EditRec.setupActions(iiiactionmanager.getManager(this));
	}
	m_EditRec.setShowViewFund(model.isShowViewFund());
	m_EditRec.setShowViewVendor(model.isShowViewVendor());
   }

   /**
    * Colours the record tab as a warning for an order whose fixed field "16" holds any non-blank
    * value other than "-". For example "-" or "  " leave it normal; every other record type is
    * always normal.
    */
   private void changedForegroundIfNeeded() {
	WorkRec rec = getLinkedRecord();
	if (rec instanceof OrderRecord) {
	    FieldSpec.Fix spec = FieldSpecFactory.getFix("16");
	    String raction = FieldUtils.getContent(rec,spec);
	    if (raction != null && raction.trim().length() > 0 &&
						!raction.equals("-"))
		setWarningColor(tabpanel.EDIT_RECORD, true);
	    else
		setWarningColor(tabpanel.EDIT_RECORD, false);
	}
	else
	    setWarningColor(tabpanel.EDIT_RECORD, false);
   }

   /**
    * A record is viewable only when the user may view it and it lies within the account unit; null
    * is never viewable.
    */
   private boolean isViewable(WorkRec rec) {
	if (rec == null)
		return false;
	return pwrec.canViewRecord(rec) &&
			rec.getRecordID().isWithinAcctUnit();
   }

   /**
    * With no parent this answers true, so tabs gated on a bib parent are not hidden before a
    * parent is set.
    */
   private boolean isBibParent() {
	if (getParentRecord() == null)
		return true;
	return getParentRecord().getRecordType() == RecordType.BIB;
   }

   private boolean isBibOrERMParent() {
	if (getParentRecord() == null)
		return true;
	return getParentRecord().getRecordType() == RecordType.BIB ||
			getParentRecord().getRecordType() == RecordType.ERM;
   }

   /**
    * A patron parent counts as a routing parent only when patron routing is on.
    */
   private boolean isRoutParent() {
	if (getParentRecord() == null)
		return false;
	if (RoutInfo.isPatronRouting() &&
	    getParentRecord().getRecordType() == RecordType.PATRON)
		return true;
	return getParentRecord().getRecordType() == RecordType.ROUTING;
   }

   private boolean isCourseParent() {
	if (getParentRecord() == null)
		return false;
	return getParentRecord().getRecordType() == RecordType.COURSE;
   }

   private boolean isProgramParent(){
	if (getParentRecord() == null)
		return false;
	return getParentRecord().getRecordType() == RecordType.PROGRAM;
   }

   /**
    * Recomputes every tab's title, visibility and enabled state from the parent and linked record.
    * When the linked record is missing or not viewable, only the summary, a disabled record tab
    * and tabs tied to the parent type can show. Otherwise the item, volume, checkin, order and
    * section branches below each decide their own tabs. The navigation actions, status bar and tab
    * pane are refreshed at the end.
    */
   public void updateTabs() {
	ILSModel model = getILSModel();
	WorkRec.Child linkRec = model.getLinkedRecord();
	for (int i = 0; i < getTabCount(); i++) {
		if (linkRec != null && getTabAt(i) instanceof RecordTabPanel) {
		    ((RecordTabPanel)getTabAt(i)).updateTitle(linkRec);
		}
	}
	RecordType linkType = model.getCurrentLinkType();
	setTabVisible(tabpanel.RECORD_SUMMARY, isBibOrERMParent() || isProgramParent() );
	// Bib-level holds start hidden and are shown again below only when the rules allow.
	setTabVisible(tabpanel.HOLDS_BIB, false);
	boolean isERM = getParentRecord() instanceof ERMRecord;
	setTabVisible(tabpanel.ERM_CONTACTS, isERM);
	setTabVisible(tabpanel.ERM_ADMIN, isERM);
	setTabVisible(tabpanel.ERM_FINANCIAL, isERM);
	setTabVisible(tabpanel.ERM_STORESTAT, isERM);
	tabpanel p = getTabPanel(tabpanel.COURSE_SUMMARY);
	p.setSierraTabTitle(milstring.getInstance().getString("Course List"));
	setTabTitleValue(tabpanel.RECORD_SUMMARY, "Summary");
	// With nothing selected the summary tab becomes selected, so the pane never shows an empty
	// selection.
	if (getSelectedTab() == null)
	    setSelectedTab(tabpanel.RECORD_SUMMARY, true);
	if (!isViewable(linkRec)) {
		setTabVisible(tabpanel.HOLDS_BIB,
			isBibParent() &&
			model.isAllowTab(tabpanel.HOLDS_BIB) &&
			getParentRecord() != null);
		setTabEnabled(tabpanel.HOLDS_BIB,
			(getParentRecord() != null &&
			RecordUtils.recordExists(getParentRecord()) ));
		if (linkRec == null) {
			m_EditRec.setRecord(linkRec);
			m_EditRec.setParentRecord(getParentRecord());
		}
		setTabEnabled(tabpanel.RECORD_SUMMARY, true);
		// A linked record that cannot be viewed still gets a disabled record tab carrying its
		// name, except under ERM holding or ERM order link types.
		boolean bToShow = linkRec != null &&
				(isBibOrERMParent() || isProgramParent()) &&
				model.isAllowTab(tabpanel.EDIT_RECORD) &&
				linkType != RecordType.ERM_HOLDING &&
				linkType != RecordType.ERM_ORDER;
		setTabVisible(tabpanel.EDIT_RECORD, bToShow);
		if (bToShow) {
			setTabEnabled(tabpanel.EDIT_RECORD, false);
			if (linkRec == null)
				setTabTitleValue(tabpanel.EDIT_RECORD,"Record");
			else
				setTabTitleValue(tabpanel.EDIT_RECORD,"Record",
					linkRec.getRecordID().getName());
		}
		setTabVisible(tabpanel.CHECKIN_CARD, false);
		setTabVisible(tabpanel.HOLDINGS, false);
		setTabVisible(tabpanel.ROUTING, false);
		setTabVisible(tabpanel.ROUT_EDIT, isRoutParent());
		setTabVisible(tabpanel.COURSE_SUMMARY, isCourseParent());
		setTabVisible(tabpanel.PAYMENTS, false);
		setTabVisible(tabpanel.RECCOPY_RECEIVE, false);
		setTabVisible(tabpanel.HOLDS_ITEM, false);
		if (m_VolumeHolds != null)
			setTabVisible(tabpanel.HOLDS_VOLUME, false);
		if (m_Bookings != null)
			setTabVisible(tabpanel.BOOKINGS, false);
		setTabVisible(tabpanel.SELECTIONLIST,false);
		setTabVisible(tabpanel.MANAGE_SESSIONS, false);
		setTabVisible(tabpanel.REGISTER_SECTION, false);
		setTabVisible(tabpanel.WAITLIST_SECTION, false);
	}
	else {
		enableTabbedPane();
		// The record tab shows for a record that is not soft-linked under a bib, ERM or program
		// parent with the tab allowed, and it always shows for a record not yet saved.
		setTabVisible(tabpanel.EDIT_RECORD,
			((!SoftLink.isSoftLinkedToParent(linkRec.getRecordID(),
			 model) &&
			(isBibOrERMParent() || isProgramParent()) && model.isAllowTab(tabpanel.EDIT_RECORD)) ||
			(linkRec != null && !RecordUtils.recordExists(linkRec)))
			);
		boolean bWizardComplete = m_EditRec.isWizardComplete();
		// Until the editor's wizard is complete, the summary stays disabled (except on the fly)
		// and bib holds stay disabled.
		setTabEnabled(tabpanel.RECORD_SUMMARY, bWizardComplete || model.isOnFly());
		setTabVisible(tabpanel.HOLDS_BIB,
			isBibParent() &&
			model.isAllowTab(tabpanel.HOLDS_BIB));
		setTabEnabled(tabpanel.HOLDS_BIB,
			!model.isOnFly() &&
			bWizardComplete &&
			(getParentRecord() != null &&
			RecordUtils.recordExists(getParentRecord()) ));
		// An unsaved record's tab reads "New" plus its type. A checkin whose type display is
		// "Holdings" (compared ignoring case) reads "New Record" instead.
		if (!RecordUtils.recordExists(linkRec)) {
			RecordType rectype = linkRec.getRecordType();
			String sRectype = rectype.getDisplay();
			if (rectype == RecordType.CHECKIN && sRectype.toLowerCase().
					equals(m_String.getString("Holdings").toLowerCase()))
			    sRectype = m_String.getString("Record");
			setTabTitleValue(tabpanel.EDIT_RECORD, "New", sRectype);
		}
		else {
			setTabTitleValue(tabpanel.EDIT_RECORD,"Record",
						linkRec.getRecordID().getName());
			changedForegroundIfNeeded();
		}
		setTabEnabled(tabpanel.EDIT_RECORD, true);
		// Item records need the view-items right for the record tab. Bookings, or else volume
		// holds, appear only while the summary lists holds, and bookings take precedence. A
		// virtual item also withdraws the bookings tab in the model, which stays withdrawn after
		// this call.
		if (linkRec.getRecordType() == RecordType.ITEM) {
			setTabEnabled(tabpanel.EDIT_RECORD, hasViewItemRecordsAuthorization());
			setTabVisible(tabpanel.HOLDS_ITEM,
				isBibParent() && model.isAllowTab(tabpanel.HOLDS_ITEM));
			setTabEnabled(tabpanel.HOLDS_ITEM,
				model.isAllowTab(tabpanel.HOLDS_ITEM) && 
				RecordUtils.recordExists(linkRec));
			if (m_Summary.getLinkType() == RecordType.HOLD) {
				if (m_Bookings != null) {
					if (linkRec.getRecordID().isVirtual())
						model.setAllowTab(tabpanel.BOOKINGS, false);
					setTabVisible(tabpanel.BOOKINGS,
					    isBibParent() && model.isAllowTab(tabpanel.BOOKINGS));
					setTabEnabled(tabpanel.BOOKINGS, true);
				}
				else if (m_VolumeHolds != null) {
					setTabVisible(tabpanel.HOLDS_VOLUME,
					    isBibParent() && model.isAllowTab(tabpanel.HOLDS_VOLUME));
					setTabEnabled(tabpanel.HOLDS_VOLUME, true);
				}
			}
			else {
				if (m_Bookings != null)
					setTabVisible(tabpanel.BOOKINGS, false);
				if (m_VolumeHolds != null)
					setTabVisible(tabpanel.HOLDS_VOLUME, false);
			}
		} // end of RecordType.ITEM
		else {
			setTabVisible(tabpanel.HOLDS_ITEM, false);
			if (m_VolumeHolds != null)
				setTabVisible(tabpanel.HOLDS_VOLUME, false);
			if (m_Bookings != null)
				setTabVisible(tabpanel.BOOKINGS, false);
		}
		// Volume records need the view-volumes right for the record tab, show volume holds when
		// allowed and always hide item holds.
		if (linkRec.getRecordType() == RecordType.VOLUME) {
			setTabEnabled(tabpanel.EDIT_RECORD,hasViewVolumesRecordsAuthorization());
			if (m_VolumeHolds != null)
			    setTabVisible(tabpanel.HOLDS_VOLUME,
				isBibParent() && model.isAllowTab(tabpanel.HOLDS_VOLUME));
			setTabVisible(tabpanel.HOLDS_ITEM, false);
		}
		else {
			if (m_VolumeHolds != null)
			    setTabVisible(tabpanel.HOLDS_VOLUME, false);
		}
		// Checkin records show the card tab when it is allowed or when the record is unsaved. Card
		// and holdings stay disabled until the wizard completes, and routing stays disabled for an
		// unsaved checkin.
		if (linkRec.getRecordType() == RecordType.CHECKIN) {
			setTabVisible(tabpanel.CHECKIN_CARD,
				(isBibParent() &&
				(model.isAllowTab(tabpanel.CHECKIN_CARD) ||
				(linkRec != null && !RecordUtils.recordExists(linkRec)))));
			setTabVisible(tabpanel.HOLDINGS,
				isBibParent() && model.isAllowTab(tabpanel.HOLDINGS));
			setTabEnabled(tabpanel.CHECKIN_CARD,bWizardComplete);
			setTabEnabled(tabpanel.HOLDINGS,bWizardComplete);
			setTabVisible(tabpanel.ROUT_EDIT, false);
			setTabVisible(tabpanel.COURSE_SUMMARY, false);
			if (EOFactory.getEOBoolean("has_ser_rout",true))
			{ setTabVisible(tabpanel.ROUTING,
				isBibParent() && model.isAllowTab(tabpanel.ROUTING));
			}
			if (!RecordUtils.recordExists(linkRec))
				setTabEnabled(tabpanel.ROUTING, false);
			else
				setTabEnabled(tabpanel.ROUTING,bWizardComplete);
		}
		else {
			setTabVisible(tabpanel.CHECKIN_CARD, false);
			setTabVisible(tabpanel.HOLDINGS, false);
			setTabVisible(tabpanel.ROUTING, false);
			setTabVisible(tabpanel.ROUT_EDIT, false);
			setTabVisible(tabpanel.COURSE_SUMMARY, false);
		}
		// Order records show payments unless soft-linked. Receive also needs one of the four
		// listed acquisition or cataloguing range modes. The selection list appears when it is the
		// order's default tab or SHOW_SELECTION_LIST is on.
		if (linkRec.getRecordType() == RecordType.ORDER) {
			setTabVisible(tabpanel.PAYMENTS,
				!SoftLink.isSoftLinkedToParent(linkRec.getRecordID(), model) &&
				model.isAllowTab(tabpanel.PAYMENTS));
			setTabEnabled(tabpanel.PAYMENTS,bWizardComplete);
			setTabVisible(tabpanel.RECCOPY_RECEIVE,
				!SoftLink.isSoftLinkedToParent(linkRec.getRecordID(), model) &&
				model.isAllowTab(tabpanel.RECCOPY_RECEIVE) &&
				(milcircmainpanel.getCurrentMode() instanceof
					 ILSRangePanelModeAcqRapidRec ||
				milcircmainpanel.getCurrentMode() instanceof
					 ILSRangePanelModeAcqClaim ||
				milcircmainpanel.getCurrentMode() instanceof
					 ILSRangePanelModeCat ||
				milcircmainpanel.getCurrentMode() instanceof
					 ILSRangePanelModeAcqOrders));
			setTabEnabled(tabpanel.RECCOPY_RECEIVE,bWizardComplete);
			boolean hasSelectionList =
			    model.getDefaultTab(linkRec) == tabpanel.SELECTIONLIST;
			loginOptions opts = optionscache.getInstance();
			setTabVisible(tabpanel.SELECTIONLIST,
			    hasSelectionList || opts.getBooleanValue(
				OptionKey.SHOW_SELECTION_LIST));
		}
		else {
			setTabVisible(tabpanel.PAYMENTS, false);
			setTabVisible(tabpanel.RECCOPY_RECEIVE, false);
			setTabVisible(tabpanel.SELECTIONLIST,false);
		}

		// Section records assume a program parent. Registration or waitlist is possible when the
		// program allows registration or the section has its own fields. For example, with the
		// program flag off, two registration fields and no waitlist fields, register can be
		// enabled but waitlist cannot; both also need a saved record and a complete wizard.
		if(linkRec.getRecordType() == RecordType.SECTION){
			ProgramRecord program = (ProgramRecord)getParentRecord();
			SectionRecord section = (SectionRecord)linkRec;
			boolean bRegPossField = program.isRegistrationPossible();
			boolean bRegPoss = bRegPossField ||
			    section.getRegistrationFields().size() > 0;
			boolean bWaitPoss = bRegPossField ||
			    section.getWaitlistFields().size() > 0;
			boolean bRecExist = linkRec != null &&
			    RecordUtils.recordExists(linkRec);
			setTabVisible(tabpanel.MANAGE_SESSIONS,true);
			setTabEnabled(tabpanel.MANAGE_SESSIONS,bWizardComplete);
			setTabVisible(tabpanel.REGISTER_SECTION,true);
			setTabEnabled(tabpanel.REGISTER_SECTION,
			    bWizardComplete && bRecExist && bRegPoss);
			setTabVisible(tabpanel.WAITLIST_SECTION,true);
			setTabEnabled(tabpanel.WAITLIST_SECTION,
			    bWizardComplete && bRecExist && bWaitPoss);
		}else{
			setTabVisible(tabpanel.MANAGE_SESSIONS,false);
			setTabVisible(tabpanel.REGISTER_SECTION,false);
			setTabVisible(tabpanel.WAITLIST_SECTION,false);
		}

	} // end of linkRec != null
	if (m_PrevSummaryRecordAction != null)
		m_PrevSummaryRecordAction.setEnabled(
				m_Summary.hasPrevSummaryRecord());
	if (m_NextSummaryRecordAction != null)
		m_NextSummaryRecordAction.setEnabled(
				m_Summary.hasNextSummaryRecord());
	updateStatusBar(true);
	repaintTabbedPane();
   }

   /**
    * Because && binds tighter than ||, a HOLD preference applies only to item or volume links,
    * while an ALL preference applies to any link type. For example, an order with HOLD preferred
    * keeps ORDER, but with ALL preferred the summary shows ALL.
    */
   private void setDefaults() {
	WorkRec.Child linkRec = getLinkedRecord();
	if (linkRec != null) {
		RecordType linkType = linkRec.getRecordType();
		SummaryType prefType = getILSModel().getPreferredSummaryType();
		RecordType summaryType = linkType;
		if ((linkType == RecordType.ITEM ||
			linkType == RecordType.VOLUME) &&
			prefType == SummaryType.HOLD || prefType == SummaryType.ALL)
			summaryType = prefType.getRecordType();
		m_Summary.setRecType(summaryType);
	}
   }

   /**
    * A bib parent auto-selects when nothing is linked and shows the summary unless exactly one row
    * is listed; other parents go to their default tab.
    */
   public void showDefaultTab() {
	if (isBibParent()) {
		if (getILSModel().getLinkedRecord() == null)
			m_Summary.autoSelect();
		if (m_Summary.getRowCount() != 1)
			showTab(tabpanel.RECORD_SUMMARY);
	}
	else {
		selectDefaultTab();
	}
   }

   /**
    * Rapid receive mode with receiving as the default function sends an order straight to the
    * receive tab. Otherwise the model's default tab for the linked record, or else for the parent,
    * is used. With neither record nothing is selected, and arriving on the card tab checks in the
    * saved box.
    */
   public void selectDefaultTab() {
	tabpanel.Name tabName = null;
	if (milcircmainpanel.getCurrentMode() instanceof ILSRangePanelModeAcqRapidRec &&
			getILSModel().getDefaultFunction(tabpanel.RECCOPY_RECEIVE) ==
					ILSModel.FUNCTION_RECEIVE) {
		WorkRec linkedRec;
		if ((linkedRec = getLinkedRecord()) != null) {
			if (linkedRec.getRecordType() == RecordType.ORDER)
				tabName = tabpanel.RECCOPY_RECEIVE;
		}
	}
	if (tabName == null) {
		WorkRec linkedRec, parentRec;
		if ((linkedRec = getLinkedRecord()) != null) {
			tabName = getILSModel().getDefaultTab(linkedRec);
		}
		else if ((parentRec = getParentRecord()) != null) {
			tabName = getILSModel().getDefaultTab(parentRec);
		}
		else
			return;
	}
	selectTab(tabName);
	if (tabName == tabpanel.CHECKIN_CARD)
		m_Card.checkInSavedBox();
   }

   /**
    * Returns true only when the first button (0) is chosen.
    */
   private boolean checkSubmit() {
       milmsgbox mb = new milmsgbox("REMINDER",milmsgbox.YESORNO_DIALOG);
       mb.addMessage("Do you want to use this record?");
       Integer result = (Integer)mb.showDialog(this);
       if (result.intValue() == 0)
	    return true;
       else
	    return false;
   }

   private void completeNewrecProcess() {
       completeNewrecProcess(COMPLETED);
   }

   /**
    * Always runs the completion step later on the event thread, even when called from it, so the
    * current event finishes first.
    */
   private void completeNewrecProcess(int action) {
	SwingUtilities.invokeLater(new completeNewrec(action));
   }

   public void RecCopyRecordAction(recordevent e) {
	switch (e.getID()) {
	case 4:
	    if (quit()) {
		fireQuit();
	    }
	    break;
	}
   }

   /**
    * Handles editor events. A save (0) of an unsaved record creates it with a parent update. A
    * selectable type is then used directly. Any other type fires 32 and then 3 around a summary
    * traverse and reselects the record tab. A save of an existing record only recolours the tab
    * and forwards the editor's event. Tab titles are refreshed for every save.
    */
   public void EditRecordAction(recordevent e) {
	switch (e.getID()) {
	case 0:
		if (!RecordUtils.recordExists(getLinkedRecord())) {
		    saveNewRec(getLinkedRecord(), true);
		    if (getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType()))
		    {
			if (m_EditRec != null && iiiactionmanager.hasManager(this))
			{  m_EditRec.removeActions(iiiactionmanager.getManager(this));
			}
			fireUse(getLinkedRecord());
		    }
		    else
		    {
			fireRecordEvent(new recordevent(this,
					    32,
					    getLinkedRecord()));
			m_Summary.traverseRecord(getLinkedRecord());
			fireRecordEvent(new recordevent(this,
					    3,
					    getLinkedRecord()));
			if (clearSelection(true)) {
			    selectTab(tabpanel.EDIT_RECORD,true);
			}
			updateTabs();
		    }
		}
		else {
			changedForegroundIfNeeded();
			fireRecordEvent(
				new recordevent(m_EditRec, 0));
		}
		// do item level labels
		WorkRec linkRec = getLinkedRecord();
		for (int i = 0; i < getTabCount(); i++) {
			if (linkRec != null &&
					getTabAt(i) instanceof RecordTabPanel) {
			    ((RecordTabPanel)getTabAt(i)).updateTitle(linkRec);
			}
		}
		break;
	case 1:
		fireRecordEvent(new recordevent(this, 1));
		break;
	// Events 26 and 27 end the current creation step as completed or cancelled.
	case 26:
	    completeNewrecProcess();
	    break;
	case 27:
		completeNewrecProcess(CANCEL_PHASE);
		break;
	case 4:
		if (quit()) {
		    fireQuit();
		}
		break;
	case 23:
		fireRecordEvent(
			new recordevent(this,23));
		break;
	case 25:
		invalidate();
		validate();
		repaint();
		break;
	case 11:
		RecordID recID = e.getRecordID();
		if (recID != null) {
			deleteLinkedRecords(new RecordID[]{recID});
			m_Summary.refresh();
		}
		break;
	// When the parent is gone or deleted the whole view is cleared. Otherwise the summary is
	// refreshed and traversed to its first row, or the tabs are recomputed when no rows remain.
	case 12:
		WorkRec.Parent brec = getParentRecord();
		if (brec == null || brec.getStatusType() == RecordStatus.DELETED) {
			// empty the record info panel as well
			// as disabling the tab
			fireClear();
		}
		else {
			// parent has been modified
			m_Summary.refresh();
			selectTab(tabpanel.RECORD_SUMMARY,true);
			if (m_Summary.getRowCount() > 0) {
				m_Summary.traverseRecord(
					(WorkRec.Child)m_Summary.getRecord(0));
			}
			else
				updateTabs();
		}
		break;
	// In select-specific mode a used checkin opens routing and a used order opens payments;
	// anything else is passed on as a use.
	case 13:
		if (m_EditRec != null && iiiactionmanager.hasManager(this))
		    m_EditRec.removeActions(iiiactionmanager.getManager(this));
		boolean selectSpecific = getILSModel().isSelectSpecific();
		if (selectSpecific && e.getRecord().getRecordType() ==
						RecordType.CHECKIN)
		    selectTab(tabpanel.ROUTING,true);
		else if (selectSpecific &&
						e.getRecord().getRecordType()
							    == RecordType.ORDER)
		    selectTab(tabpanel.PAYMENTS,true);
		else
		    fireUse(getLinkedRecord());
		break;
	} // end of switch
   }

   /**
    * Handles events from the modal NewRecord dialog. Event 4 cancels the creation step. Events 7
    * and 13 finish it and are passed on as 7. For a new bib or program, an UpdateHandler carried
    * in the event data is told the create succeeded.
    */
   public void NewRecordAction(recordevent e) {
	switch (e.getID()) {
	case 4:
	    completeNewrecProcess(CANCEL_PHASE);
	    break;
	case 7:
	case 13:
		WorkRec rec = e.getRecord();
		if (rec.getRecordType() == RecordType.BIB ||
				rec.getRecordType() == RecordType.PROGRAM) {
		    Object obj = e.getData();
		    if (obj instanceof UpdateHandler)
			((UpdateHandler)obj).createSucceeded(rec);
		}
		completeNewrecProcess();
		fireRecordEvent(new recordevent(this, 7, rec, e.getData()));
	    break;
	}
   }

   /**
    * For example, first "A" gives old "A" and new "A", so defaults are reused; then "B" gives old
    * "A" and new "B", so they are not; a second "B" makes them equal again.
    */
   private void setNewRecTemplate(String sTemplate) {
	// remember the previous template name so an unchanged template
	// keeps using the new record defaults
	if (m_bFlag && m_sNewRecTemplate.length() > 0)
		m_sOldRecTemplate = m_sNewRecTemplate;
	else {
		// The 1st time, set m_sOldRecTemplate defaulted
		m_sOldRecTemplate = sTemplate;
		m_bFlag = true;
	}
	m_sNewRecTemplate = sTemplate;
   }

   /**
    * Queues the models and counts those that link to the parent, then starts one worker thread for
    * all of them. The worker cannot enter m_Lock until this block exits. By then the phase is
    * COMPLETED and notified, so the worker takes the first model at once.
    */
   public void createNewRecords(java.util.List models) {
	synchronized (m_Lock) {
	    m_Lock.m_nCreationPhase = INIT_PHASE;
	    int cnt = models.size();
	    for (int i = 0; i < cnt; i ++) {
		NewRecordModel model = (NewRecordModel)models.get(i);
		m_vNewRecs.add(model);
		if (model.isLinkType())
		    m_nNewRecCnt ++;
	    }
	    new iiithread(new NewRecordProcess(cnt), "create newrec").start();
	    m_Lock.m_nCreationPhase = COMPLETED;
	    m_Lock.notify();
	}
   }

   /**
    *  Create new record(s).
    */
   private class NewRecordProcess implements Runnable {
	/**
	 * Number of runProcess steps; one per model queued by the createNewRecords call that started
	 * this thread.
	 */
	private int im_nProcessCnt;

	private NewRecordProcess(int count) {
		super();
		im_nProcessCnt = count;
	}

	public void run() {
		for (int i = 0; i < im_nProcessCnt; i ++)
			runProcess();
	}

	/**
	 * Waits until the previous record has finished, meaning the phase has left INIT_PHASE, then
	 * takes the head of the queue, sets INIT_PHASE and saves the summary type. A cancel seen only
	 * after waking ends the step without taking a model and passes the notify on. An empty queue
	 * completes at once. The model is started on the event thread after leaving m_Lock, since
	 * event-thread code such as completeNewrec also locks it.
	 */
	private void runProcess() {
		NewRecordModel model = null;
		synchronized (m_Lock) {
		    if (m_vNewRecs.size() > 0) {
			do {
			    if (m_Lock.m_nCreationPhase != INIT_PHASE) {
				    model = (NewRecordModel)m_vNewRecs.remove(0);
				    m_Lock.m_nCreationPhase = INIT_PHASE;
				    m_Lock.summaryRectype = m_Summary.getRecType();
				    break;
			    }
			    try {
				    m_Lock.wait();
			    }
			    catch (Exception e) {
			    }
			} while (m_Lock.m_nCreationPhase != CANCEL_PHASE);
			if (m_Lock.m_nCreationPhase == CANCEL_PHASE) {
				m_Lock.notify();	// notify CANCEL
				return;
			}
		    } else {
			m_Lock.m_nCreationPhase = INIT_PHASE;
			m_Lock.summaryRectype = m_Summary.getRecType();
			completeNewrecProcess();
			return;
		    }
		}

		// Failures starting a record are printed and skipped, so the loop goes on to the next
		// step.
		try {
		    SwingUtilities.invokeAndWait(new StartNewRecord(model));
		} catch (Exception e) {
		    System.err.println("NewRecordProcess ignored " + e);
		    if (e.getCause() != null)
			System.err.println("  caused by:" + e.getCause());
		    e.printStackTrace();
		}
	}
   }

   /**
    *  Start new record.
    */
   private class StartNewRecord implements Runnable {
	private NewRecordModel im_model;

	private StartNewRecord(NewRecordModel model) {
		super();
		im_model = model;
	}
	/**
	 * Starts one new record on the event thread. For bib and program records, the template owner's
	 * user is made current when it differs, and the saved clone is restored on every exit from
	 * these branches. Bib and program records go through the modal NewRecord dialog. Other types
	 * are built in the record editor, and every cancel path ends the step with CANCEL_PHASE.
	 */
	public void run() {
		RecordType rectype = im_model.getRecordType();
		// check if owner of New Record template has permissions complete record creation process
		user validUserToCreateNewRec = im_model.getUser();
		user curUser = null;
		boolean needToRestoreUser = false;
		if (rectype == RecordType.BIB ||
				rectype == RecordType.PROGRAM) {
			curUser = user.getCurrentUser();
			boolean sameUser = false;
			if (validUserToCreateNewRec != null && curUser != null) {
				sameUser = validUserToCreateNewRec.equals(curUser);
				if(!sameUser) {
					// we need to change current user to valid user
					needToRestoreUser = true;
					curUser = (user) curUser.clone();
					user.setCurrentUser(validUserToCreateNewRec);
				}
			}
		}
		
		if (!pwrec.checkCreateRectype(rectype, DefaultILSTabManager.this)) {
			completeNewrecProcess(CANCEL_PHASE);
			// reset current user if needed
			if(needToRestoreUser) {
				user.setCurrentUser(curUser);
			}
			return;
		}

		if (rectype != RecordType.BIB &&
				rectype != RecordType.PROGRAM) {
		    // New items get their holdings from a checkin sibling or from a holdings chooser, when
		    // mono holdings is supported. They get their volume from a volume sibling. With
		    // MULTI_ITEMS on, the multi-item form is shown, given the current item link count.
		    if (rectype == RecordType.ITEM) {
			WorkRec.Parent parentRec = getParentRecord();
			// set newitemdata data exchange record
			if (CheckinRecord.supportsMonoHoldings()) {
				WorkRec sibling = im_model.getSibling();
				if (sibling != null &&
						sibling.getRecordType() == RecordType.CHECKIN)
					newitemdata.getInstance()
						.setHoldings(sibling.getRecordID());
				else {
					LinkToHoldings.NewItem lth =
						new LinkToHoldings.NewItem(parentRec);
					RecordID[] aHoldingsID = new RecordID[1];
					if (!lth.chooseHoldings(aHoldingsID,
							DefaultILSTabManager.this)) {
						completeNewrecProcess(CANCEL_PHASE);
						return;
					}
					RecordID holdingsID = aHoldingsID[0];
					newitemdata.getInstance().setHoldings(holdingsID);
				}
			}
			// set volume record for new current item record
			if (VolumeRecord.isAvailable()) {
				WorkRec sibling = im_model.getSibling();
				if (sibling != null &&
						sibling.getRecordType() == RecordType.VOLUME)
					newitemdata.getInstance()
						.setVolume(sibling.getRecordID());
			}
			// free multi items feature
			// allows quick creation of new items records
			loginOptions opt = optionscache.getInstance();
			if (opt.getBooleanValue(OptionKey.MULTI_ITEMS) &&
					getILSModel().isOfferMultiItems()) {
				int childCnt = LinkUtils.getLinkCount(parentRec,
							    RecordType.ITEM);
				if (!newitemform.showDialog(
						DefaultILSTabManager.this,childCnt)) {
					completeNewrecProcess(CANCEL_PHASE);
					return;
				}
			}
			else {
				newitemdata.getInstance().setMultiItems(false);
			}
		    }
		    busyCursor();
		    m_EditRec.setBarcode(getILSModel().getBarcode());
		    // Orders, and items under copy_list_iforce, reuse the previous new-record defaults
		    // only when the template is unchanged and the type is not set to always prompt.
		    if (rectype == RecordType.ORDER ||
			(rectype == RecordType.ITEM &&
			EOFactory.getEOBoolean("copy_list_iforce", false)))
		    {
			setNewRecTemplate(im_model.getTemplate());
			boolean useNewrecDefaults =
			    m_sNewRecTemplate.equals(m_sOldRecTemplate) &&
			    !template.alwaysPrompt(rectype, false);
			m_EditRec.setUseNewrecDefaults(useNewrecDefaults);
		    }
		    // The editor stays hidden while the model's defaults and the new record are loaded,
		    // then the record becomes the linked record and is left busy.
		    m_EditRec.setVisible(false);
		    // set default new record selections
		    getILSModel().setNewRecordDefaults(im_model);
		    m_EditRec.createNewRecord(im_model);
		    m_EditRec.setVisible(true);
		    updateLinkedRecord((WorkRec.Child)m_EditRec.getRecord());
		    WorkRec linkRec = getLinkedRecord();
		    if (linkRec != null) {
			    linkRec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
		    }
		    if (getILSModel().getCurrentTab() != tabpanel.EDIT_RECORD) {
			selectTab(tabpanel.EDIT_RECORD);
			m_EditRec.requestFocus();
		    }
		    updateTabs();
		    unbusyCursor();
		    // A record that needs no wizard finishes immediately when USE_NEWREC_WIZARD is off;
		    // otherwise completion waits for the editor's event 26 or 27.
		    if (m_EditRec.isWizardComplete() && linkRec != null)
			m_EditRec.startAutomatedEdit();
		    loginOptions opts = optionscache.getInstance();
		    if (m_EditRec.isWizardComplete() &&
		        !opts.getBooleanValue(OptionKey.USE_NEWREC_WIZARD))
			completeNewrecProcess();
		}
		else {
		    // m_NewRecord is set only for the duration of createRecord; completion then arrives
		    // through NewRecordAction.
		    m_NewRecord = NewRecord.create(
			getILSModel().createNewRecordModel(rectype),
			DefaultILSTabManager.this);
		    loginOptions opts = optionscache.getInstance();
		    m_NewRecord.setAllowEdit(
			!opts.getBooleanValue(OptionKey.USE_NEWREC_WIZARD));
		    m_NewRecord.addRecordListener(DefaultILSTabManager.this);
		    m_NewRecord.createRecord("Add New Record");
		    m_NewRecord = null;
		}
		// reset current user if needed
		if(needToRestoreUser) {
			user.setCurrentUser(curUser);
		}
	}
   }

   public boolean isAttachingNewRecords() {
	return !m_vNewRecs.isEmpty();
   }

   public boolean isCreatingNewBib() {
	return m_NewRecord != null;
   }

   /**
    * When a new record is selected, handle temporary item creation
    * under a fly process.  Most (all) of the attached items should be
    * deleted.
    */
   private void handleFlyUse(WorkRec rec) {
	// Drops every new link except the record being used, then gives that record, if it can be
	// busied and has no 'b' field, a field built from the model's barcode. The barcode is split
	// into its first character and the rest, for example "A1234" into "A" and "1234", and the
	// record is saved.
	WorkRec.Parent brec = getParentRecord();
	RecordLink[] newLinks = LinkUtils.getNewLinks(brec);
	if (newLinks.length > 0) {
		int len = newLinks.length;
		for (int i = 0; i < len; i++) {
			WorkRec irec = (WorkRec)newLinks[i].getRecord();
			if (!irec.equals(rec))
				LinkUtils.unlinkRecords(brec, newLinks[i].getRecord());
		}
		newitemdata.getInstance().initialize();
	}
	if (!RecordUtils.busyRecord(rec))
		return;
	// new item record needs a barcode for later processing
	VarField fld = FieldUtils.getVarField(rec,'b');
	if (fld == null) {
	    String s = getILSModel().getBarcode();
	    TransferableField tfld =
			new TransferableField(s.substring(0, 1), s.substring(1));
	    FieldUtils.insertField(rec, tfld);
	    RecordUtils.updateRecord(rec,
				     new RecordUtils.DefaultUpdateHandler(this));
	}
   }

   private void fireSubmit(WorkRec rec) {
	fireRecordEvent(new recordevent(this, 0, rec));
   }

   private void fireUse(WorkRec rec) {
      fireUse(rec, null);
   }

   /**
    * On the fly, unused temporary records are detached before the use event is fired.
    */
   private void fireUse(WorkRec rec, Object data) {
      if (getILSModel().isOnFly()) {
         handleFlyUse(rec);
      }
      fireRecordEvent(new recordevent(this, 13, rec, data));
   }

   /**
    * Unless the type is a child-in-child link off the fly, the parent must be busied and locked or
    * the user is told it is in use. A parent already at its link limit is refused; for example,
    * with a limit of 1 and one existing link, 1 >= 1 blocks creation. An empty placeholder becomes
    * the linked record before the creation thread starts.
    */
   private void createNewRecord(RecordType rectype) {
	if (!getILSModel().isOnFly() && RecordUtils.isChildInChildLink(rectype)){
		// ignore
	}
	else {
		busyParentRecord();
		if (!getParentRecord().isLocked()) {
			recInUsedMsg(
				"Can not attach a new record.",getParentRecord());
			return;
		}
	}

	WorkRec.Parent wrec = getParentRecord();
	if (wrec != null) {
		RecordType parentType = wrec.getRecordType();

		// check to prevent creation of new records if maxLinks reached
		int nMaxLinks = LinkUtils.getMaxLinks(null, parentType, rectype);
		if (LinkUtils.getLinkCount(wrec, rectype) >= nMaxLinks) {
			milstring ms = milstring.getInstance();
			milmsgbox mmb = new milmsgbox("Attach New Record");
			mmb.addMessage(ms.format("Cannot create %0 records.",
					rectype.getDisplay()));
			mmb.addMessage(ms.format("Reached limit on # %0 links in %1 record.",
						rectype.getDisplay(), parentType.getDisplay()));
			mmb.showDialog(this);
			return;
		}
	}


	WorkRec rec = RecordUtils.getEmptyRecord(this,rectype);
	updateLinkedRecord((WorkRec.Child)rec);
	java.util.List newRecordModels = new ArrayList(1);
	newRecordModels.add(getILSModel().createNewRecordModel(rectype));
	createNewRecords(newRecordModels);
   }

   /**
    * Ignored while a record is being created, so tab switches made by the creation steps do not
    * reload the editor. Leaving sessions while editing is allowed starts editing in the record
    * tab. Sessions edit rights apply only in the "milprog" program mode. Payments and receive make
    * sure the editor holds the linked record.
    */
   public void stateChanged(ChangeEvent e) {
	if (m_Lock.m_nCreationPhase != INIT_PHASE) {
	    tabpanel.Name currentTab = getILSModel().getCurrentTab();
	    tabpanel.Name selectedTab = getSelectedTab();
	    getILSModel().setCurrentTab(selectedTab);
	    if (selectedTab == tabpanel.EDIT_RECORD) {
		doEditRecord();
		if (currentTab == tabpanel.MANAGE_SESSIONS &&
				    m_ManageSession.isAllowEdit())
		    m_EditRec.doEdit();
		m_EditRec.requestFocus();
	    } else if (selectedTab == tabpanel.MANAGE_SESSIONS) {
		String sApp = AppContext.getAppContext().getProgramMode();
		if (!sApp.equals("milprog")) {
		    return;
		}
		if ((currentTab == tabpanel.EDIT_RECORD &&
				        m_EditRec.isEditing()) ||
				RecordUtils.isNewRecord(getLinkedRecord()))
		    m_ManageSession.setAllowEdit(true);
		else {
		    m_ManageSession.setAllowEdit(false);
		}
	    } else if (
		    selectedTab == tabpanel.PAYMENTS ||
		    selectedTab == tabpanel.RECCOPY_RECEIVE) {
		WorkRec rec = m_EditRec.getRecord();
		if (rec != null && !rec.equals(getLinkedRecord())) {
		    m_EditRec.setParentRecord(getParentRecord());
		    m_EditRec.setRecord(getLinkedRecord());
		}
	    } else if (selectedTab == null) {
		m_EditRec.setMode(0);
	    }
	}
	// In multi-window mode every record window's menus are refreshed on any tab change.
	if (MultiWinOptions.isMultiMode())
	{
	    WindowUtils.updateWindowMenus(ShowRecord.getFrames());
	}
   }

   /**
    * Summary events are dropped while a record is being created.
    */
   public void SummaryRecordAction(recordevent e) {
	if (m_Lock.m_nCreationPhase == INIT_PHASE) {
		return;
	}
	switch (e.getID()) {
	case 0:
		selectDefaultTab();
		fireRecordEvent(new recordevent(this, 0,
							getLinkedRecord()));
		break;
	case 3:
		fireRecordEvent(new recordevent(this, 3,
							getLinkedRecord()));
		break;
	case 4:
		if (quit())
			fireQuit();
		break;
	case 7:
		// Any remembered volume is cleared first, so a record created from the summary is not tied
		// to a volume chosen earlier.
		newitemdata.getInstance().setVolume(null);
		createNewRecord(m_Summary.getLinkType());
		break;
	case 11:
            // A delete event carries either one record ID or an array of IDs in its data.
            RecordID[] recIDs = null;
            RecordID recID = e.getRecordID();
            if (recID != null) {
                recIDs = new RecordID[] {recID};
            } else {
                recIDs = (RecordID[]) e.getData();
            }
	    if (recIDs != null) {
		deleteLinkedRecords(recIDs);
	    }
	    break;
	case 12:
		// Auto-clear record info panel as well as
		// disabling ML tabs
		fireClear();
		break;
	case 13:
		busyCursor();
		WorkRec useRec = e.getRecord();
		if (useRec != null &&
				useRec instanceof WorkRec.Child) {
			WorkRec rec = getLinkedRecord();
			// The linked record is switched only when the used record differs from it.
			if (rec == null || !rec.equals(useRec))
				updateLinkedRecord((WorkRec.Child)useRec);
		}
		if (getILSModel().isSelectSpecific() &&
						useRec.getRecordType() ==
						RecordType.CHECKIN)
		    selectTab(tabpanel.ROUTING,true);
		else if (getILSModel().isSelectSpecific() &&
						useRec.getRecordType() ==
						RecordType.ORDER)
		    selectTab(tabpanel.PAYMENTS,true);
		else
		    fireUse(useRec, e.getData());
		unbusyCursor();
		break;
	case 29:
		// Attaches pending new links without a confirmation prompt.
		attachNewLinks(false);
		updateTabs();
		break;
	case 36:
		fireRecordEvent(new recordevent(this, 36));
		break;
	case 40:
		fireRecordEvent(new recordevent(this, 40));
		break;
	}
   }

   /**
    * Names a record outside the user's scope differently from one already in use.
    */
   private void recInUsedMsg(String str, WorkRec rec) {
	milmsgbox msgbox = new milmsgbox("WARNING",milmsgbox.WARNING_DIALOG);
	msgbox.addMessage(str);
	if (rec.getStatusType() == RecordStatus.OTHER_SCOPE) {
	    msgbox.addMessage(milstring.getInstance().format(
		"%0 record %1 is outside of scope.",
		rec.getRecordType().getDisplay(), rec.getRecordID().getName()));
	}
	else {
	    msgbox.addMessage(m_String.format(
			"%0 record %1 is already in use by the system.",
			rec.getRecordType().getDisplay(),
			rec.getRecordID().getName()));
	}
	msgbox.showDialog(this);
   }

   /**
    * Delete attached records.
    * @param recIDs attached records to be deleted.
    */
   private void deleteLinkedRecords(RecordID[] recIDs) {

	DeleteAttached deleteAttached = new DeleteAttached(
	    getParentRecord(),
	    this);
	// After a successful delete, the summary moves to the first row whose status is OK or
	// OK_BUSIED. The hold summary is refreshed once more after a pause. When DeleteAttached
	// decides the parent should go too, the parent is busied and deleted, the view cleared and a
	// status message posted later.
	if (deleteAttached.deleteRecords(recIDs)) {
	    // auto-traverse to the next remaining record
	    boolean bNextRecord = false;
	    WorkRec.Child child = null;

	    updateLinkedRecord(null);
	    selectTab(tabpanel.RECORD_SUMMARY,true);
	    for (int i = 0; i < m_Summary.getRowCount(); i++) {
		child = (WorkRec.Child)m_Summary.getRecord(i);
		RecordStatus.Type currentType = child.getStatusType();
		if (currentType == RecordStatus.OK ||
				currentType == RecordStatus.OK_BUSIED) {
			m_Summary.traverseRecord(child,true);
			bNextRecord = true;
			break;
		}
	    }
	    if (!bNextRecord)
		updateTabs();

	    if (m_Summary.getRecType() == RecordType.HOLD) {
		// hold summary needs a delayed refresh after detaching
		try {
			Thread.currentThread().sleep(1000);
		}
		catch (Exception exp) {
		       // sleeping Exp
		}

		m_Summary.refresh();
		if (bNextRecord && child != null)
			m_Summary.traverseRecord(child,true);
		else
			updateTabs();
	    } //end if record Hold type

	    if (deleteAttached.shouldDeleteParent()) {
	    	busyParentRecord();
		WorkRec.Parent parentRec = getParentRecord();
		if ( RecordUtils.deleteRecord(parentRec,this) ) {
		    fireClear();
		    fireRecordEvent(new recordevent(
				    this,36));
		    final String msg = m_String.format(
			     "Record %0 deleted", parentRec.getRecordID().getName());
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    statusbar sb = statusbar
				.getStatusBar(DefaultILSTabManager.this);
			    sb.setMessageTray(msg);
			}
		    });
		} //end if
	    } //end if shoultDeleteParent
	} //end if deleted selected records
   } //end deleteLinkedRecords(checks)

   /**
    * Frees a locked, saved linked record. A record whose opcode is READ is unloaded as unbusy and
    * loaded again; otherwise it is unloaded with its current busy state.
    */
   private void freeLinkedRecord() {
	WorkRec rec = getLinkedRecord();
	if (rec != null && RecordUtils.recordExists(rec)) {
	    if (rec.isLocked()) {
		RecordUtils.freeRecord(rec);
		boolean readOnly =
		   RecordManager.Utils.getOpcode(rec.getRecordID()) ==
							    RecordOp.READ;
		rec.unload(readOnly ?
			    RecordBusyState.UNBUSY : rec.getBusyState());
		if (readOnly)
		   rec.load(true);
	    }
	}
   }

   /**
    * Saving a new checkin from the card creates the parent first when needed, copying its pending
    * links across. The checkin is then saved, updating the parent only when the parent does not
    * use child links, and the card tab is shown if the selection clears.
    */
   public void CardRecordAction(recordevent e) {
	switch (e.getID()) {
	case 0:
		WorkRec.Child linkRec = getLinkedRecord();
		if (linkRec != null && !RecordUtils.recordExists(linkRec)) {
			WorkRec brec = getParentRecord();
			if (!RecordUtils.recordExists(brec)) {
				// check for parent links attached to
				// anomynous'd parents.
				RecordLink[] newLinks =
					LinkUtils.getNewLinks(brec);
				if (RecordUtils.createRecord(
						brec,this) != 0)
					break;
				LinkUtils.copyLinks(brec, newLinks);
				getILSModel().fireParentStateChanged();
			}
			boolean updateParent = !RecordUtils.isUseChildLink(
				(WorkRec.Parent)brec, linkRec);
			saveNewRec(linkRec,updateParent);
			updateLinkedRecord(linkRec);
			fireRecordEvent(new recordevent(this, 3,
								getLinkedRecord()));
			// change current tab to card only if the card
			// was saved.
			if (clearSelection(true)) {
			    selectTab(tabpanel.CHECKIN_CARD,true);
			}
			updateTabs();
		}
		break;
	// For a selectable type, a confirmed "use" quits and then uses the record; otherwise a
	// successful quit closes the view.
	case 4:
		// attach new links is done
		// in the quit() function
		if (getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType()) && checkSubmit()) {
		   if (quit()) {
			fireUse(getLinkedRecord());
			fireQuit();
		   }
		}
		else if (quit())
			fireQuit();
		break;
	case 22:
		fireRecordEvent(new recordevent(this,22));
		break;
	}
   }

   public void HoldingRecordAction(recordevent e) {
	switch (e.getID()) {
	case 4:
		// attach new links is done
		// in the quit() function
		if (getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType()) && checkSubmit()) {
		   if (quit()) {
			fireUse(getLinkedRecord());
			fireQuit();
		   }
		}
		else if (quit())
			fireQuit();
		break;
	}
   }

   /**
    * A confirmed use quits without the attach prompt and then uses the record. Otherwise the
    * prompt is skipped only for selectable types.
    */
   public void RoutListRecordAction(recordevent e) {
	switch (e.getID()) {
	case 4:
		// attach new links is done
		// in the quit() function

		if (getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType()) && checkSubmit()) {
		   if (quit(true)) {
			fireUse(getLinkedRecord());
		   }
		}
		else if (quit(getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType())))
			fireQuit();
		break;
	case 13:
		fireUse(getLinkedRecord(), e.getData());
		break;
	}
   }

   public void RoutSummaryRecordAction(recordevent e) {
	switch (e.getID()) {
	case 13:
		fireUse(getParentRecord());
		break;
	}
   }

   /**
    * Events 4 and 11 both return to browse view and quit without the attach prompt.
    */
   public void CourseSummaryRecordAction(recordevent e) {

	switch (e.getID()) {
	case 4:
	case 11:
	    getILSModel().setParentView(ILSModel.BROWSE_VIEW);
		quit(true);
	    fireQuit();
		break;
	case 13:
		fireUse(getParentRecord());
		break;
	}
   }

   public void PaidFldRecordAction(recordevent e){

	switch (e.getID()) {
	// For event 0 the prompt is skipped only for selectable types, and the record is used after a
	// successful quit.
	case 0:
		if (quit(getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType())))
		    fireUse(getLinkedRecord());
		break;
	case 4:
		if (getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType()) && checkSubmit()) {
		    if (quit(true))
			fireUse(getLinkedRecord());
		}
		else if (quit(getILSModel().isAllowSelectRectype(getLinkedRecord().getRecordType())))
			fireQuit();
		break;
	case 13:
		fireUse(getLinkedRecord(), e.getData());
		break;
	}
   }

	/**
	 * Event 29 saves an unsaved section, creating the parent program first when it does not exist
	 * yet.
	 */
	public void SectionRecordAction(recordevent e){
	   switch (e.getID()) {

		   case 29:
			   WorkRec.Child linkRec = getLinkedRecord();
			   if (linkRec != null && !RecordUtils.recordExists(linkRec)) {
				   WorkRec prec = getParentRecord();
				   if (!RecordUtils.recordExists(prec)) {
					   RecordLink[] newLinks = LinkUtils.getNewLinks(prec);
					   if (RecordUtils.createRecord(prec,this) != 0)
						   break;
					   LinkUtils.copyLinks(prec, newLinks);
					   getILSModel().fireParentStateChanged();
					    }
				   boolean updateParent = !RecordUtils.isUseChildLink((WorkRec.Parent)prec, linkRec);
				   saveNewRec(linkRec,updateParent);
				   updateLinkedRecord(linkRec);
				   updateTabs();
	    		}
	    		break;
			}
	   }

   /**
    * Routes each event by the identity of the panel that sent it; events from NewRecord dialogs
    * are matched by class, and anything else is ignored.
    */
   public void recordAction(recordevent e) {
	if (e.getSource() == m_EditRec)
		EditRecordAction(e);
	else if (e.getSource() == m_Summary)
		SummaryRecordAction(e);
	else if (e.getSource() == m_Card)
		CardRecordAction(e);
	else if (e.getSource() == m_Holding)
		HoldingRecordAction(e);
	else if (e.getSource() == m_RoutList)
		RoutListRecordAction(e);
	else if (e.getSource() == m_RoutSummary)
		RoutSummaryRecordAction(e);
	else if (e.getSource() == m_CourseSummary)
		CourseSummaryRecordAction(e);
	else if (e.getSource() == m_PaidFld)
		PaidFldRecordAction(e);
	else if (e.getSource() == m_RecCopies)
		RecCopyRecordAction(e);
	else if (e.getSource() == m_ManageSession)
		SectionRecordAction(e);
	else if (e.getSource() instanceof NewRecord)
		NewRecordAction(e);
   }

   public void requestFocus() {
	m_Summary.requestFocus();
   }

   /**
    * "ADD ITEM RECORD ACTION" is matched so it is not treated as an unknown command, and is
    * deliberately left without effect.
    */
   public void actionPerformed(ActionEvent e) {
	String action = e.getActionCommand();
	if (action.equals("UPDATE RECINFO")) {
		m_Summary.traverseRecord(getLinkedRecord());
		updateTabs();
	}
	else if (action.equals("RECORD_CHANGED_ACTION")) {
		m_Summary.refresh();
	}
	else if (action.equals("ADD ITEM RECORD ACTION")) {
		// ignored
	}
	else if (action.equals(CTRL_T)) {
		selectNextTab();
	}
	else if (action.equals(CTRL_SHIFT_T)) {
		selectPreviousTab();
	}
   }

   /**
    * Finishes one creation step on the event thread while holding m_Lock, then sets the phase and
    * notifies so NewRecordProcess can take the next model. A cancel resets the queue and may quit
    * or clear the view. A completion links the new record to its parent and related records and
    * picks the tab to show.
    */
   protected class completeNewrec implements Runnable {
	int m_nPhase;
	private boolean im_bFireQuit = true;
	public completeNewrec(int action) {
		super();
		m_nPhase = action;
	}
	private void setFireQuit(boolean b)
	{   im_bFireQuit = b;
	}		
	public void run() {
	    synchronized (m_Lock) {
		// With a new or missing parent, off the fly and with the template not cancelled, a cancel
		// quits silently and empties the queue. If quit(true) refuses, run returns before the
		// final notify.
		if (m_nPhase == CANCEL_PHASE) {
		    if ((getParentRecord() == null ||
			    RecordUtils.isNewRecord(getParentRecord())) &&
			!getILSModel().isOnFly() &&
			!m_EditRec.isTemplateCancelled()) {
			m_Lock.m_nCreationPhase = m_nPhase;
			if (!quit(true))
				return;
			m_vNewRecs.removeAllElements();
			m_newHoldings = null;
			m_nNewRecCnt = 0;
			newitemdata.getInstance().initialize();
			if (im_bFireQuit)
				fireQuit();
		    }
		    if (m_nNewRecCnt > 0) {
			m_vNewRecs.removeAllElements();
			m_newHoldings = null;
			m_nNewRecCnt = 0;
			newitemdata.getInstance().initialize();
		    }

		    // optionally auto-clear the screen on cancel
		    if ((getILSModel().isOnFly() || getILSModel().isFireClearOnCancel()) && !m_EditRec.isTemplateCancelled()) {
			m_Lock.m_nCreationPhase = m_nPhase;
			if (getILSModel().isFireClearOnCancel())
				fireClear();
			else {
				m_Summary.setRecType(m_Lock.summaryRectype);
				m_Lock.m_nCreationPhase = m_nPhase;
				if (clearSelection(true)) {
					setTabEnabled(tabpanel.RECORD_SUMMARY,true);
					selectTab(tabpanel.RECORD_SUMMARY,true);
				}
				if (getParentRecord() != null)
					m_Summary.traverseRecordID(
						LinkUtils.getLink(getParentRecord(),
						0,
						m_Summary.getRecType()));
			}
		    }
		    else {
			m_Summary.setRecType(m_Lock.summaryRectype);
			m_Lock.m_nCreationPhase = m_nPhase;
			if (clearSelection(true)) {
			    setTabEnabled(tabpanel.RECORD_SUMMARY,true);
			    selectTab(tabpanel.RECORD_SUMMARY,true);
			}
			if (getParentRecord() != null) {
			    m_Summary.traverseRecordID(
				    LinkUtils.getLink(getParentRecord(),
				    0,
				    m_Summary.getRecType()));
			}
		    }
		}
		else {
		    WorkRec linkRec;
		    // The record built in the editor becomes the linked record and is linked to the
		    // parent. A new item is also linked to its chosen holdings, and to its volume when
		    // shouldLinkWithVolume agrees, copying the volume's 'v' text into a non-editable 'v'
		    // field. Extra copies are then made from it.
		    if (m_EditRec.getRecord() != null) {
			updateLinkedRecord((WorkRec.Child)m_EditRec.getRecord());
			WorkRec.Parent brec = getParentRecord();

			// link the new record to the parent
			LinkUtils.linkRecords(brec, getLinkedRecord());
			getILSModel().fireParentStateChanged();
			// link a new item record to its holdings and volume
			WorkRec rec = m_EditRec.getRecord();
			if (rec instanceof ItemRecord) {
			    newitemdata data = newitemdata.getInstance();
			    if (data.getHoldings() != null) {
				LinkUtils.linkRecords(data.getHoldings(), rec);
			    }
			    if (shouldLinkWithVolume(rec, data.getVolume())) {
				LinkUtils.linkRecords(data.getVolume(), rec);

				String volume_str =
					FieldUtils.getContent(data.getVolume(), 'v');
				if (volume_str != null) {
					FieldSpec.Var newfld =
						FieldSpecFactory.getVarNonEditable('v');
					FieldUtils.insertField(rec, newfld);
					FieldUtils.setContent(rec, newfld.getTag(), volume_str);
				}
			    }
			    data.createNewItemRecords((BibRecord)brec, (ItemRecord)rec);
			}
		    }

		    linkRec = getLinkedRecord();

		    // Once the queue is empty, exactly one new record under a non-program parent opens its
		    // default tab. A checkin opens the record tab instead when CREATE_CARD is off. More
		    // than one counted record shows the ALL summary.
		    if (m_vNewRecs.size() <= 0) {
			m_Lock.m_nCreationPhase = m_nPhase;

			// m_nNewRecCnt in case of Add multi copies
			if (newitemdata.getInstance().getUpdatedItemCount() + m_nNewRecCnt == 1 &&
					getParentRecord().getRecordType() != RecordType.PROGRAM) {
			    RecordType linkType = linkRec.getRecordType();
			    if (m_Summary.getRecType() != RecordType.ALL)
	                m_Summary.setRecType(linkType);
			    if (clearSelection(true)) {
				tabpanel.Name tabName =
						getILSModel().getDefaultTab(linkRec);
				if (linkType == RecordType.CHECKIN) {
					loginOptions opt = optionscache.getInstance();
					if (!opt.getBooleanValue(OptionKey.CREATE_CARD))
						tabName = tabpanel.EDIT_RECORD;
				}
				selectTab(tabName,true);
			    }
			}
			else if (m_nNewRecCnt > 1) {
			    m_Summary.setRecType(RecordType.ALL);
			    if (clearSelection(true)) {
				selectTab(tabpanel.RECORD_SUMMARY,true);
			    }
			}
			updateTabs();
			m_nNewRecCnt = 0;
			if (getILSModel().getCurrentTab() == tabpanel.EDIT_RECORD) {
			    if (m_EditRec.getRecord() != linkRec) {
				doEditRecord();
			    }
			    // Focus moves to the editor only if this manager or the focused editor pane
			    // already had it, so focus is not taken from another window.
			    boolean editorPaneHasFocus = false;
			    RecordEditorPane pane =
					RecordEditorPane.getFocusedEditor();
			    if (pane != null)
				editorPaneHasFocus = pane.hasFocus();
			    if (DefaultILSTabManager.this.hasFocus()
							    || editorPaneHasFocus) {
				m_EditRec.requestFocus();
			    }
			}
		    }
		    // A new section immediately offers to add sessions, and opens the sessions tab when
		    // some are added.
		    if (linkRec instanceof SectionRecord) {
			SectionRecord section = (SectionRecord)linkRec;
			PRAddSessionPanel addSessionPanel = new PRAddSessionPanel(
			    section,true);
			if (addSessionPanel.showAndAddSessions(
				section,DefaultILSTabManager.this,"Add Session")) {
			    getILSModel().fireLinkedStateChanged();
			    selectTab(tabpanel.MANAGE_SESSIONS);
			}//end if
		    }//end if
		    // With mono holdings the last new checkin is remembered and becomes the linked record
		    // once the queue is empty; without it the checkin just created is used. A card is
		    // built for it only when CREATE_CARD is on.
		    if (linkRec instanceof CheckinRecord &&
			    CheckinRecord.supportsMonoHoldings()) {
				m_newHoldings = (CheckinRecord)linkRec;
		    }
		    CheckinRecord crec = null;
		    if (CheckinRecord.supportsMonoHoldings()) {
			if (m_vNewRecs.isEmpty() &&
				m_newHoldings != null) {
				crec = m_newHoldings;
				updateLinkedRecord(crec);
			}
		    }
		    else if (linkRec instanceof CheckinRecord) {
			crec = (CheckinRecord)linkRec;
		    }
		    if (crec != null) {
			loginOptions opt = optionscache.getInstance();
			if (opt.getBooleanValue(OptionKey.CREATE_CARD)) {
			    m_Card.setRecord(crec, getParentRecord());
			    m_Card.createCard();
			}
		    }
		}
		m_Lock.m_nCreationPhase = m_nPhase;
		m_Lock.notify();
	    }	// synchronized (m_Lock) {
	}

        /**
	Whether a new item record should be linked to the given volume record.
        */
	private boolean shouldLinkWithVolume(WorkRec itemRec, WorkRec volumeRec) {
		if (volumeRec == null) {
			return false;
		}

		// If either record has no bib links, link the item to the volume.
		if (LinkUtils.getLinkCount(volumeRec, RecordType.BIB) == 0 ||
				LinkUtils.getLinkCount(itemRec, RecordType.BIB) == 0) {
			return true;
		} else {
			// If the volume is not attached to any of the bib attached to this item, do not link this item
			// with that volume
			RecordLink[] bibLinks = LinkUtils.getLinksOfType(itemRec, RecordType.BIB);
			for (RecordLink bibLink : bibLinks) {
				if (LinkUtils.containsLink(volumeRec, bibLink.getRecordID())) {
					return true;
				}
			}
		}
		return false;
	} // end shouldLinkWithVolume
   }

   /**
    * Leaving the receive tab's own group always succeeds after the receive panel exits.
    */
   private class RecCopyTabGroup extends tabgroup {
	public boolean enter() {
	    return true;
	}
	public boolean exit() {
	    m_RecCopies.exit();
	    return true;
	}
   }

   private class SelectionTabGroup extends tabgroup {
	public boolean enter() {
	    return true;
	}
	public boolean exit() {
	    m_SelectionList.exit();
	    return true;
	}
   }

   /**
    * Leaving register or waitlist quits both panels, since they share this group.
    */
   private class ProgramRegTabGroup extends tabgroup {
	public boolean enter() {
	    return true;
	}
	public boolean exit() {
	    m_Register.quit();
	    m_Waitlist.quit();
	    return true;
	}
   }

   private class BibLevelHoldTabGroup extends tabgroup {
	/**
	 * Bib-level holds need a saved parent, so pending new links are attached, with a prompt,
	 * before entering. A parent that keeps links in its children is saved as well. Any refusal or
	 * failure keeps the user out of the tab.
	 */
	public boolean enter() {
		WorkRec.Parent brec = getParentRecord();
		RecordLink[] newLinks = LinkUtils.getNewLinks(brec);
		if (newLinks.length > 0) {
			busyParentRecord();
			LinkUtils.copyLinks(brec, newLinks);
			if (!attachNewLinks())
				return false;
			if (RecordUtils.isParentInChildLink(brec.getRecordType()) &&
					!RecordUtils.updateRecord(brec,
							DefaultILSTabManager.this)) {
			    milmsgbox msgbox = new milmsgbox("WARNING");
			    msgbox.addMessage(m_String.getString("Warning: Server error"));
			    msgbox.addMessage(m_String.format("Unable to update %0 record",
					brec.getRecordType().getDisplay()));
			    msgbox.showDialog(getTopLevelFrame());
			    return false;
			}
			updateTabs();
		}
		return true;
	}
	public boolean exit() {
	    if (!m_bIsDCB)
		m_BibHolds.exit();
	    return true;
	}
   }

   /**
    * Group for tabs showing the linked record: entering busies the record, and leaving saves or
    * drops its changes and quits every linked panel.
    */
   private class LinkedRecordTabGroup extends tabgroup {
	private void busyLinkedRecord() {
		WorkRec rec = getLinkedRecord();
		// if record is locked for whatever reason, don't lock it again
		if (rec != null && !rec.isLocked() && RecordUtils.busyRecord(rec)) {
			rec.setBusyState(RecordBusyState.LEAVEBUSY);
		}
	}
	public boolean enter() {
		if (isEditable())
			busyLinkedRecord();
		return true;
	}
	public boolean exit() {
	    return exit(false);
	}
	/**
	 * A missing, unsaved or deleted record leaves freely when no creation is running; during
	 * creation the editor must agree to cancel. A saved record first runs the card's claim check
	 * unless forced, then saves or prompts, then quits the panels. A section record is also freed.
	 */
	public boolean exit(boolean forceExit) {
		if (getLinkedRecord() == null ||
			!RecordUtils.recordExists(getLinkedRecord()) ||
			getLinkedRecord().getStatusType() == RecordStatus.DELETED) {
			if (m_Lock.m_nCreationPhase != INIT_PHASE)
				return true;
			if (!m_EditRec.doCancel())
				return false;
		}
		else {
			if (!forceExit && m_Card.wasEntered() &&
					getLinkedRecord().isLocked()) {
				// A claim check of -1 goes on leaving. 0 returns to the card tab and switches to
				// the claim function once the event finishes. Any other answer stays.
				switch (m_Card.checkClaim()) {
				case -1:
					break;
				case 0:
					selectTab(tabpanel.CHECKIN_CARD,true);
					Runnable r = new Runnable() {
						public void run() {
							getILSModel().setCurrentFunction(
							    ILSModel.FUNCTION_CLAIM);
						}
					};
					SwingUtilities.invokeLater(r);
					return false;
				default:
					return false;
				}
			}
			m_PaidFld.quit();
			// An unchanged record, other than an order awaiting PO print, is saved only when a box
			// arrived (index 0 or above). A forced exit saves any change without asking; otherwise
			// the user is asked and may refuse.
			if (!getLinkedRecord().hasBeenChanged() &&
				!(getLinkedRecord().getRecordType() == RecordType.ORDER &&
				 m_EditRec.getPrintPOStatus())) {
				if (m_Card.getBoxArrived() >= 0) {
					m_Card.getBoxpanel().updateClaimon();
					RecordUtils.updateRecord(getLinkedRecord(),
						DefaultILSTabManager.this);
				}
			}
			else if (forceExit)
			{ RecordUtils.updateRecord(getLinkedRecord(), DefaultILSTabManager.this);
			}
			else {
				if (!updateRecord())
				    return false;
				getILSModel().fireLinkedStateChanged();
			}
			m_Holding.quit();
			m_RoutList.quit();
			m_RoutSummary.doQuit();
			m_CourseSummary.quit();
			m_Card.quit();
			if (m_SelectionList.getGroup() == this)
			{   m_SelectionList.exit();
			}
			if (!m_bIsDCB)
			    m_BibHolds.exit();
			if (m_VolumeHolds != null)
			    m_VolumeHolds.exit();
			m_ItemHolds.exit();
			WorkRec linkedRec = getLinkedRecord();
			if (linkedRec instanceof SectionRecord) {
				RecordUtils.freeRecord(linkedRec);
				if (linkedRec.getStatusType() == RecordStatus.OK_BUSIED) {
					freeLinkedRecord();
				}
			}
		}
		return true;
	}
   }

   /**
    * Keeps the summary's per-record hold count in step with the bib holds panel: event 0 adds one
    * and event 11 subtracts one.
    */
   private class BibHoldRecordListener implements recordlistener {
	public void recordAction(recordevent e) {
		RecordID recId = e.getRecordID();
		switch (e.getID()) {
		case 0:
			m_Summary.updateHoldCount(recId, 1);
			break;
		case 11:
			m_Summary.updateHoldCount(recId, -1);
			break;
		}
	}
   }

   private class VolumeHoldRecordListener implements recordlistener {
	public void recordAction(recordevent e) {
		RecordID recId = e.getRecordID();
		switch (e.getID()) {
		case 0:
			m_Summary.updateHoldCount(recId, 1);
			break;
		case 11:
			m_Summary.updateHoldCount(recId, -1);
			break;
		}
	}
   }

   /**
    * Like the other hold listeners, but event 5 also selects and edits the record it names.
    */
   private class ItemHoldRecordListener implements recordlistener {
	public void recordAction(recordevent e) {
		RecordID recId = e.getRecordID();
		switch (e.getID()) {
		case 0:
			m_Summary.updateHoldCount(recId, 1);
			break;
		case 11:
			m_Summary.updateHoldCount(recId, -1);
			break;
		case 5:
			if (recId != null)
				m_Summary.selectAndEditRecord(recId);
			break;
		}
	}
   }

   /**
    * Any booking add or delete (0 or 11) reloads the whole hold summary; event 5 edits the named
    * record.
    */
   private class ItemBookingRecordListener implements recordlistener {
	public void recordAction(recordevent e) {
		switch (e.getID()) {
		case 0:
		case 11:
			m_Summary.reloadHoldSummary();
			break;
		case 5:
		    RecordID recId = e.getRecordID();
			if (recId != null)
				m_Summary.selectAndEditRecord(recId);
			break;
		}
	}
   }

   private static final String ATTACH_NEW = "Attach New Records?";

   /**
    * Resolved once at class load through m_String, which is declared earlier in the class and so
    * already initialised; both texts are used by confirmNewAttached.
    */
   private static final String NEW_HAVE_ATTACHED_MSTR =
	m_String.getString(
		"New records have been attached. Do you want to save new records?");

   private static final String NEW_HAVE_ATTACHED_TIMEOUT_MSTR =
	m_String.getString(
	  "Your session has timed out. New records have been attached. Do you want to save new records?");
}
