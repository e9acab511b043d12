/*
 * Shows funds as a tree on the left and tabbed views on the right: a fund record or grouping
 * table, pie and bar charts, activity, adjustment, report and status. Users can create, delete,
 * group, move and search funds from the same screen. Fund balances arrive from server requests as
 * table models, each paired with a hash from fund code to row. Grouping hierarchies are read from,
 * and written back to, an index file plus tab-indented grouping files. A tree selection becomes a
 * Hier.ActionEvent that fireHierAction sends, with the node's level, first to TabManager, which
 * picks the tabs, and then to DisplayManager, which fills the panels and sets which actions are
 * enabled. The constructor runs first, then startPanel, which loads the data, builds the tree and
 * packs; anything that touches the tree, the tabs or the table depends on that having happened.
 */
package com.taltalix;

import com.taltalix.acq.FundHistoryPanel;
import com.taltalix.acq.Hier;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.money;
import com.taltalix.record.FundRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record.ndxrec;
import com.taltalix.sierraweb.ui.SWHierTableCellRenderer;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Panel holding the fund tree, the tabbed views and the fund actions. It also serves as its own
 * listener for tree, table, tab, popup, record and grouping events.
 */
public class hierpanel extends iiipanel
		implements TreeSelectionListener,
		TreeExpansionListener,
		ActionListener,
		hiereventlistener,
		popuplistener,
		PopupMenuListener,
		ChangeListener,
		recordlistener,
		ListSelectionListener {

	/**
	 * m_Milproto sends the balance request in getFundData. m_ProtoPerm is fetched again in
	 * getHierFiles and sends the old fund, free file and delete requests. Both come from
	 * milproto.getPermanentConnection().
	 */
	public milproto m_Milproto = null;
	public milproto m_ProtoPerm = null;

	/**
	 * Card names for m_CardPanel: DATA_PANEL holds the single-record editor and TABLE_PANEL holds
	 * the grouping table. showPanel records the chosen name in m_sCurrentCard.
	 */
	public static final String DATA_PANEL = "DATAPANEL";
	public static final String TABLE_PANEL = "TABLEPANEL";

	/**
	 * Command that the Delete-key binding on the tree sends to actionPerformed.
	 */
	private static final String DELETE_ACTION = "delete";

	/**
	 * Commands sent to actionPerformed by the Ctrl+T and Shift+Ctrl+T bindings in pack, which step
	 * to the next or previous tab.
	 */
	private static final String CTRL_T = "ctrl_t";
	private static final String SHIFT_CTRL_T = "shift_ctrl_t";

	/**
	 * Constraint field ids produced by constraintField2Enum and switched on in getValFromFund.
	 * PERCENTFREE and PERCENTSPEND also make parseCompareValue print the compare value as a plain
	 * number instead of money.
	 */
	private static final int EXPEND = 0;
	private static final int APPRO = 1;
	private static final int ENCUM = 2;
	private static final int FREEBAL = 3;
	private static final int CASHBAL = 4;
	private static final int PERCENTFREE = 5;
	private static final int PERCENTSPEND = 6;

	/**
	 * Used by both enumerations. An unrecognized field label maps to it, and as a comparison type
	 * it makes compareConstraints accept every fund.
	 */
	private static final int NOCONSTRAINT = 7;
	
	/**
	 * Comparison types that constraintType2Enum returns for the operators >, <, =, >= and <=.
	 */
	private static final int GREATERTHAN = 8;
	private static final int LESSTHAN = 9;
	private static final int EQUALS = 10;
	private static final int GREATERTHANOREQUAL = 11;
	private static final int LESSTHANOREQUAL = 12;
	
    /**
     * Tab ids given to Hier.Tab and compared with m_TabPane.getSelectedId() throughout. DETAIL is
     * the tab that holds m_CardPanel.
     */
    private static final String PIE_CHART = "PIE_CHART";
    private static final String BAR_CHART = "BAR_CHART";
    private static final String DETAIL = "DETAIL";
    private static final String ADJUST_TAB = "ADJUST";
    private static final String ACTIVITY = "ACTIVITY";
    private static final String MANAGE = "MANAGE";
    private static final String STATUS = "STATUS";

	/**
	 * Used both as action ids and as entries in m_ActionOrder, so the toolbar order and
	 * removeActions find these actions by the same names.
	 */
	public static final String EDIT_ACTN = "Edit Fund";
	public static final String VIEW_ACTN = "View Fund";

	/**
	 * Tab id seen by the previous stateChanged call. It lets stateChanged skip repeated events for
	 * the same tab and know which tab is being left.
	 */
	private String m_sLastSelectedTab;

	private Hier.Tab FUND_TAB;
	private Hier.Tab PIE_TAB;
	private Hier.Tab BAR_TAB;
	private Hier.Tab ACTIVITY_TAB;
	private Hier.Tab MANAGE_TAB;
	private Hier.Tab ADJUSTMENT_TAB;
	private Hier.Tab STATUS_TAB;

	/**
	 * Each tab set maps a position (0, 1, 2 and so on) to the Hier.Tab shown there. createTabs
	 * fills the sets, and TabManager picks one of them for each selected node.
	 */
	private Map TABSET_1 = new HashMap();
	private Map TABSET_2 = new HashMap();
	private Map TABSET_3 = new HashMap();
	private Map TABSET_4 = new HashMap();
	private Map TABSET_5 = new HashMap();
	private Map TABSET_6 = new HashMap();

	/**
	 * Toolbar order that setToolbar puts in place of the host's own order. removeActions restores
	 * the host's order.
	 */
	private static Vector m_ActionOrder = new Vector();
	static {
		m_ActionOrder.add("InsertField");
		m_ActionOrder.add("NewFund");
		m_ActionOrder.add("Save");
		m_ActionOrder.add("DeleteGrouping");
		m_ActionOrder.add("InsertFund");
		m_ActionOrder.add("QuickList");
		m_ActionOrder.add("FindFund");
		m_ActionOrder.add("InsertGrouping");
		m_ActionOrder.add(EDIT_ACTN);
		m_ActionOrder.add(VIEW_ACTN);
		m_ActionOrder.add("PrintTable");
	}

	private JTree m_Tree;

	/**
	 * m_Root holds the top-level nodes built by getHierFiles (current funds, optional hierarchies,
	 * old funds, optional old hierarchies) and the Temp node that getTempNode adds on demand.
	 * m_TempRoot is that Temp node.
	 */
	private hiernode m_Root;
	private hiernode m_HierRoot;
	private hiernode m_OldHierRoot;
	private hiernode m_CurrentFundRoot;
	private hiernode m_OldFundRoot;
	private hiernode m_TempRoot;
	/**
	 * Node of the previous tree selection. valueChanged updates it only after the managers have
	 * run, so inside their handlers it still names the node being left.
	 */
	private hiernode m_LastNodeSelected = null;

	private DefaultTreeModel m_TreeModel;

	/**
	 * m_FundHash maps a current fund code to its row in m_FundModel. m_OldFundHash does the same
	 * for m_OldFundModel, which getOldFundData fills lazily. findFund results, chart data and
	 * getValFromFund rely on each hash matching its model row for row.
	 */
	private Hashtable m_FundHash = null;
	private Hashtable m_OldFundHash = null;
	private miltablemodel m_FundModel = null, m_OldFundModel;
	/**
	 * Old fund count taken from the balance response. It is shown in the Old Funds label before
	 * the old fund rows are loaded.
	 */
	private String m_sOldFundTotal;

	public iiitabpane m_TabPane;
	private CardPanel m_CardPanel;
	private iiipanel m_TreePanel;
	private editrec m_FundDetailPanel;
	private FundAdjustPanel m_FundAdjustPanel;
	private FundActivityPanel m_ActivityPanel;
	private FundManagePanel m_ManagePanel;
	private FundStatusPanel m_FundStatus;
	private iiisplitpane m_SplitPane;
	private hierhbarchartpanel m_BarChartPanel;
	private hierpiechartpanel m_PieChartPanel;
	private hiersearchpanel m_HierSearchPanel;
	private hiertable m_Table;
	private hiertablepanel m_TablePanel;
	private fundhiertablemodel m_HierTableModel;
	private JScrollPane m_FundScrollpane;
	private JScrollPane m_TreeScrollPane;

	/**
	 * Parallel vectors: entry i of m_FundDesc describes code i of m_FundCode, in balance model row
	 * order. Deletes and additions update both vectors together so the pairs stay aligned.
	 */
	private Vector m_FundCode;
	private Vector m_FundDesc;

	private iiipopupmenu m_PopupMenu = null;

	private iiimenuitem m_Delete;
	private iiimenuitem m_Find;
	private iiimenuitem m_InsertFund;
	private iiimenuitem m_NewFund;
	private iiimenuitem m_NewGrouping;
	private iiimenuitem m_QuickList;
	private iiimenuitem m_MoveGroup;
	private iiimenuitem m_RenameGroup;
	private iiimenuitem m_MoveFund;

	/**
	 * Modal dialog and panel shared by Insert Fund and Quick List. The done methods dispose the
	 * dialog and set both fields to null.
	 */
	private iiidialog m_QuickDialog = null;
	private quicklistpanel m_QuickPanel = null;

	private String m_sLastGraphDrawn = new String();

	private iiipanel m_PiePanel;
	private iiipanel m_BarPanel;

	private boolean m_bInCurrentFunds = false;
	/**
	 * True while the Quick List dialog is open. It routes doInsertFund to the named node under
	 * Temp, and sends window closing and grouping event 5 to doneQuickList instead of
	 * doneInsertFund.
	 */
	private boolean m_bInQuickList = false;

	private boolean m_bShowAdjust = true;
	/**
	 * False for a panel built where funds are not deployed; such a panel is never authorized.
	 */
	private boolean m_bFunds = true;
	/**
	 * Read together with m_bShowAdjust by createTabs, and by reloadData to decide whether to
	 * reselect the current funds node.
	 */
	private boolean m_bShowActivity = true;

	/**
	 * Set by adjustSelection while it asks the open record editor to quit. It is cleared when that
	 * quit is cancelled or when leafSelection opens the next fund record.
	 */
	private boolean m_bQuitEventHandled;
	/**
	 * Read once when the class loads. When true, createTabs leaves the Activity tab out of every
	 * tab set.
	 */
	private final static boolean m_bAutoPost = EOFactory.getEOBoolean(
			"autopost", false);

	/**
	 * Makes pack build its components once; later calls return at once.
	 */
	private boolean m_bPacked = false;
	private boolean m_bHasHierDir;


	/**
	 * Set after a fund record is created or deleted. quitFromFund and doActivity then reload the
	 * fund codes through fixcodes once and clear the flag.
	 */
	private boolean m_bNeedToReloadFixcodes = false;

	/**
	 * Upper bound on current funds, read from max_funds and checked by checkMaxFundsOK. It reads 0
	 * when the setting is absent.
	 */
	private int m_nMaxFunds;
	private String m_sCurrentCard;

	public static milstring m_String;

	private iiiaction m_newFundAction;
	private iiiaction m_insertFundAction;
	private iiiaction m_quickListAction;
	private iiiaction m_findFundAction;
	private iiiaction m_insertGroupingAction;
	private iiiaction m_deleteAction;
	private iiiaction m_PrintActn;
	private iiiaction m_ClearPHAction;

	private iiiaction m_EditAction, m_ViewAction, m_CloseAction;

	private iiiactionmanager m_ActionMgr;
	private iiitoolbar m_Toolbar;
	/**
	 * Toolbar order saved by setToolbar before m_ActionOrder replaces it.
	 */
	private List m_OrigToolbarOrder;

	/**
	 * Shared with m_ManagePanel. Before each summary call it is pointed at the old or current hash
	 * and model that belong to the node being summarized.
	 */
	private FundModelMediator m_Mediator;

	/**
	 * Singleton level objects passed to fireHierAction. Their runtime type decides which
	 * actionEvent overload each manager receives.
	 */
	private final static Hier.Root ROOT = Hier.Root.getInstance();
	private final static Hier.Funds FUNDS = Hier.Funds.getInstance();
	private final static Hier.Hierarchy HIER = Hier.Hierarchy.getInstance();
	private final static Hier.Oldfunds OLDFUNDS = Hier.Oldfunds.getInstance();
	private final static Hier.Oldhier OLDHIER = Hier.Oldhier.getInstance();
	private final static Hier.Temporary TEMP = Hier.Temporary.getInstance();

	/**
	 * Holds DisplayManager and TabManager, which startPanel registers under
	 * Hier.ActionListener.class.
	 */
	private EventListenerList m_HierListenerList;
	
	private Logger logger = Logger.getLogger(getClass());

	public hierpanel() {
		// The web skin hides the tree's connecting lines. UIManager.put only affects trees created
		// after it, so it must run before startPanel builds the JTree.
		if (AppContext.isWebSkin())
			UIManager.put("Tree.paintLines", Boolean.FALSE);
		// The localized top node is created here so that startPanel can build the tree model
		// around it.
		m_String = milstring.getInstance();
		m_Root = new hiernode(m_String.getString("Funds"),
				hiernode.Level.TOP);
		// Both settings are read once per panel. max_funds limits new funds, and has_hierdir
		// decides whether the hierarchy top nodes exist at all.
		m_nMaxFunds = EOFactory.getEOInt("max_funds", 0);
		m_bHasHierDir = EOFactory.getEOBoolean("has_hierdir", false);

		// The adjustment, activity and manage panels report QUIT and DONE POSTING back through
		// actionPerformed. The manage panel also shares the mediator used for grouping summaries.
		m_FundAdjustPanel = new FundAdjustPanel();
		m_FundAdjustPanel.addActionListener(this);
		m_ActivityPanel = new FundActivityPanel();
		m_ActivityPanel.addActionListener(this);
		m_ManagePanel = new FundManagePanel();
		m_ManagePanel.addActionListener(this);
		m_Mediator = new FundModelMediator();
		m_ManagePanel.setMediator(m_Mediator);
		m_FundStatus = new FundStatusPanel();
	}
	
	/**
	 * bFunds false builds the panel for a system where funds are not deployed.
	 */
	public hierpanel(boolean bFunds) {
		this();
		m_bFunds = bFunds;
	}

	public void setFunds(boolean bFunds) {
		m_bFunds = bFunds;
	}

	/**
	 * Select-all goes to the grouping table only on the DETAIL tab while the table is visible, or
	 * to the adjustment panel on its own tab. Any other tab, or no selected tab, does nothing.
	 */
	public void selectAll() {
	    if (m_TabPane.getSelectedId() == null)
	        return;
	    if (m_TabPane.getSelectedId().equals(DETAIL)
				&& m_Table != null && m_Table.isVisible()) {
	        m_Table.selectAll();
		} else if (m_TabPane.getSelectedId().equals(ADJUST_TAB)) {
			m_FundAdjustPanel.selectAll();
		}
	}
	
	public void setBounds(int x, int y, int width, int height) {
	    super.setBounds(x, y, width, height);
	}
	
	public JTree getTree() {
		return m_Tree;
	}

	public DefaultTreeModel getTreeModel() {
		return m_TreeModel;
	}
	
	public hiernode getRootNode() {
		return m_Root;
	}

	public hiernode getCurrentFundRootNode() {
		return m_CurrentFundRoot;
	}

	public hiernode getHierRoot() {
		return m_HierRoot;
	}

	public hiernode getOldHierRoot() {
		return m_OldHierRoot;
	}

	public hiernode getLastSelectedNode() {
		return m_LastNodeSelected;
	}

	/*
	 * only call BEFORE this panel is packed
	 */
	public void setShowAdjust(boolean bShow) {
		m_bShowAdjust = bShow;
	}

	public void setShowActivity(boolean bShow) {
		m_bShowActivity = bShow;
	}

	/*
	 * clears out the Tree and rebuilds it from freshly loaded fund data.
	 */
	public void reloadData() {
		// A fresh root and model replace the old ones. getFundData must run before getHierFiles,
		// because addAllFundsPath reads m_FundCode and the Old Funds label reads m_sOldFundTotal.
		m_Root = null;
		m_TreeModel = null;
		m_Root = new hiernode(m_String.getString("Funds"),
				hiernode.Level.TOP);
		m_TreeModel = new DefaultTreeModel(m_Root, false);

		getFundData();
		getHierFiles();
		// The tree already exists from startPanel; only its model is swapped, so listeners added
		// to the JTree stay attached.
		m_Tree.setModel(m_TreeModel);
		// The current funds node is selected only when Activity or Adjustment is enabled. The
		// selection is queued through invokeExpandTree and happens after this method returns.
		if (m_bShowActivity || m_bShowAdjust)
			selectNode(m_CurrentFundRoot, true);
		m_Tree.requestFocus();
	}

	public void startPanel() {
		// The connection is needed before getFundData posts its request.
		m_Milproto = milproto.getPermanentConnection();
		// The model must exist before getFundData and getHierFiles, since addAllFundsPath and
		// getHierFiles send structure-change notices through it.
		m_TreeModel = new DefaultTreeModel(m_Root, false);
		m_FundDetailPanel = new editrec();
		
		m_FundDetailPanel.addRecordListener(this);
		m_FundDetailPanel.setShowPrintActn(true);
		m_FundDetailPanel.setShowCloseOnToolBar(true);
		m_FundStatus.startPanel();
		m_PieChartPanel = new hierpiechartpanel();
		m_PieChartPanel.startPanel();
		m_BarChartPanel = new hierhbarchartpanel();
		m_BarChartPanel.startPanel();
		getFundData();
		getHierFiles();
		m_FundDetailPanel.startPanel();
		// The tree is built after the data is loaded, and pack wraps it in a scroll pane. This is
		// why pack must not run before this point.
		m_Tree = new JTree(m_Root);
		m_Tree.setModel(m_TreeModel);
		m_Tree
				.getSelectionModel()
				.setSelectionMode(
						javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_Tree.setShowsRootHandles(false);

		// fireHierAction walks this list from the last entry to the first. TabManager therefore
		// arranges the tabs before DisplayManager fills them for the same selection.
		m_HierListenerList = new EventListenerList();
		m_HierListenerList.add(Hier.ActionListener.class, new DisplayManager());
		m_HierListenerList.add(Hier.ActionListener.class, new TabManager());
		
		// pack builds the table, tab pane, card panel and split pane that the rest of the class
		// uses. The fixed 765 by 550 bounds are applied after it.
		pack();
		setBounds(new Rectangle(0, 0, 765, 550));
		setSize(765, 550);
	}

	/**
	 * Looks for a toolbar on an enclosing iiiframe first, then on an enclosing iiidialog. With
	 * neither, m_Toolbar stays null and the order is left alone. When a toolbar is found, its own
	 * order is saved so removeActions can restore it.
	 */
	private void setToolbar() {
		Frame f;

		if ((f = getTopLevelFrame()) != null && f instanceof iiiframe) {
			m_Toolbar = ((iiiframe) f).getToolbar();
		} else {
			Dialog dlg;

			if ((dlg = getTopLevelDialog()) != null
					&& dlg instanceof iiidialog) {
				m_Toolbar = ((iiidialog) dlg).getToolbar();
			}
		}
		if (m_Toolbar != null) {
			m_OrigToolbarOrder = m_Toolbar.getOrder();
			m_Toolbar.setOrder(m_ActionOrder);
		}
	}

	/**
	 * Adds or removes the record editor's actions. They can be shown only while the DETAIL tab is
	 * selected, so any other tab forces bShown to false. With no tab selected, the first tab is
	 * selected before the id is read.
	 */
	private void setupEditorToolActions(boolean bShown) {
		if (m_TabPane.getSelectedId() == null)
			m_TabPane.setSelectedIndex(0);

		if (!m_TabPane.getSelectedId().equals(DETAIL))
			bShown = false;

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		if (bShown) {
			m_FundDetailPanel.setupActions(actionMgr);
		} else {
			m_FundDetailPanel.removeActions(actionMgr);
		}

		// Label printing actions are removed by name every time, whichever editor actions were
		// just added.
		actionMgr.remove("PrintLabel");
        actionMgr.remove("QueueLabel");
        actionMgr.remove("Q&ueue Spine Labels to Print");
		
		// When the editor's actions are off, Print is offered on the tabs that print() handles:
		// the fund table, both charts, status, and the report tab when a fund leaf is selected.
		if (!bShown &&
		    (m_TabPane.getSelectedId().equals(DETAIL) ||
		     m_TabPane.getSelectedId().equals(PIE_CHART) ||
		     m_TabPane.getSelectedId().equals(BAR_CHART) ||
		     m_TabPane.getSelectedId().equals(STATUS)||
		     (m_TabPane.getSelectedId().equals(MANAGE) &&
		     m_LastNodeSelected != null &&
		     m_LastNodeSelected.getNodeType() == hiernode.Level.LEAF))) {
			actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		}
	}

	/**
	 * Switches the DETAIL tab between the record editor and the grouping table. It also retitles
	 * the tab ("Fund" or "Funds") and sets the matching toolbar actions.
	 */
	public void showPanel(String sName) {
	    
		m_CardPanel.showCard(sName);
		m_sCurrentCard = sName;

		if (sName.equals(DATA_PANEL)) {
		    m_TabPane.setTitleAt(DETAIL, m_String.getString("Fund"));

			setupEditorToolActions(true);
			m_TablePanel.setVisible(false);
			m_FundDetailPanel.setVisible(true);
			m_FundDetailPanel.requestFocus();
		}

		if (sName.equals(TABLE_PANEL)) {
		    m_TabPane.setTitleAt(DETAIL, m_String.getString("Funds"));

			// Edit and View stay off on the table card until a fund row is picked; the
			// ListSelectionListener valueChanged turns them back on.
			m_EditAction.setEnabled(false);
			m_ViewAction.setEnabled(false);

			setupEditorToolActions(false);
			m_FundDetailPanel.setVisible(false);
			m_TablePanel.setVisible(true);
			// The up-one-level button is disabled at the tree root. m_LastNodeSelected must be set
			// before this card is shown.
			m_TablePanel.setUpDirButtonEnabled(!m_LastNodeSelected.isRoot());
		}
	}

	private void clearStatusBar() {
		statusbar sb = statusbar.getStatusBar(this);
		if (sb != null)
			sb.clearAll();
	}

	/**
	 * Fills the tab sets from the flags set before pack. For example, with autopost off and both
	 * Activity and Adjustment shown, TABSET_2 becomes {0: Funds, 1: Activity, 2: Adjustment}. With
	 * autopost on, it becomes {0: Funds, 1: Adjustment}. The Manage and Status tabs carry the same
	 * "Report" title.
	 */
	private void createTabs() {
		int i = 0;
		
		TABSET_1.clear();
		TABSET_2.clear();
		TABSET_3.clear();
		TABSET_4.clear();
        TABSET_5.clear();
		
        FUND_TAB = new Hier.Tab(m_TabPane, m_CardPanel, DETAIL,
                m_String.getString("Funds"));
        PIE_TAB = new Hier.Tab(m_TabPane, m_PiePanel, PIE_CHART, 
                m_String.getString("Pie Chart"));
        BAR_TAB = new Hier.Tab(m_TabPane, m_BarPanel, BAR_CHART,
                m_String.getString("Bar Chart"));

        ACTIVITY_TAB = new Hier.Tab(m_TabPane, m_ActivityPanel, ACTIVITY,
                m_String.getString("Activity"));
        MANAGE_TAB = new Hier.Tab(m_TabPane, m_ManagePanel, MANAGE,
                m_String.getString("Report"));
		
		ADJUSTMENT_TAB = new Hier.Tab(m_TabPane, m_FundAdjustPanel, ADJUST_TAB,
		        m_String.getString("Adjustment"));
		
		STATUS_TAB = new Hier.Tab(m_TabPane, m_FundStatus, STATUS,
		        m_String.getString("Report"));
        
		// Top level nodes: Funds only.
		// Current funds root:
		// Funds
		// Activity (if needed)
		// Adjustment (if needed)
		
		TABSET_1.put(new Integer(i), FUND_TAB);
        // i is not advanced for TABSET_1, so both sets start with Funds at position 0, and
        // TABSET_1 holds nothing else.
        TABSET_2.put(new Integer(i++), FUND_TAB);
        
        if (!m_bAutoPost && m_bShowActivity)
            TABSET_2.put(new Integer(i++), ACTIVITY_TAB);
        
        if (m_bShowAdjust)
            TABSET_2.put(new Integer(i++), ADJUSTMENT_TAB);

		// Groupings inside a hierarchy.
		// Funds
		// Pie Chart
		// Bar Chart
        // Manage
		//
		i = 0;
		TABSET_3.put(new Integer(i++), FUND_TAB);
		TABSET_3.put(new Integer(i++), PIE_TAB);
		TABSET_3.put(new Integer(i++), BAR_TAB);
		TABSET_3.put(new Integer(i++), MANAGE_TAB);

		// Leaf selection on tree (individual funds).
		// Funds 
		// Pie Chart
		// Bar Chart
		// Activity (if needed)
		// Status
		//
		i = 0;
		TABSET_4.put(new Integer(i++), FUND_TAB);
		TABSET_4.put(new Integer(i++), PIE_TAB);
		TABSET_4.put(new Integer(i++), BAR_TAB);
        if (!m_bAutoPost && m_bShowActivity)
            TABSET_4.put(new Integer(i++), ACTIVITY_TAB);
		TABSET_4.put(new Integer(i++), STATUS_TAB);

		// Groupings under Temp (search results, quick lists).
		// Funds 
		// Pie Chart
		// Bar Chart
		// Activity (if needed)
		//
		i = 0;
		TABSET_5.put(new Integer(i++), FUND_TAB);
		TABSET_5.put(new Integer(i++), PIE_TAB);
		TABSET_5.put(new Integer(i++), BAR_TAB);
        if (!m_bAutoPost && m_bShowActivity)
            TABSET_5.put(new Integer(i++), ACTIVITY_TAB);
        
        // Old fund selection (old funds).
        // Funds
        // Pie Chart
        // Bar Chart
        // Status
        //
        i = 0;
        TABSET_6.put(new Integer(i++), FUND_TAB);
        TABSET_6.put(new Integer(i++), PIE_TAB);
        TABSET_6.put(new Integer(i++), BAR_TAB);
        TABSET_6.put(new Integer(i++), STATUS_TAB);
	}
	
	public void pack() {
		// Returns at once once the components exist, so a second call never builds a second tree
		// scroll pane or table.
		if (m_bPacked) // don't pack repeatedly
			return;

		computil.applyComponentOrientation(this);
		// The sub panels are packed before they are added as tabs in createTabs.
		m_FundAdjustPanel.pack();
		m_ActivityPanel.pack();
		m_ManagePanel.pack();
		m_TreeScrollPane = new JScrollPane(m_Tree,
				javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_HierTableModel = new fundhiertablemodel();
		// A new renderer object is returned on every cell request, chosen by skin: the web skin
		// gets its own renderer and others get hiertablecellrenderer.
		m_Table = new hiertable(m_HierTableModel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (AppContext.isWebSkin())
					return new SWHierTableCellRenderer();
				else
					return new hiertablecellrenderer();
			}
		};
		if (AppContext.isWebSkin())
			m_Table.setupUI();
		m_Table.setAutoResizeMode(hiertable.AUTO_RESIZE_ALL_COLUMNS);
		// The table reports grouping events to hiereventAction and row selection to the
		// ListSelectionListener valueChanged. The latter enables Edit and View for fund rows.
		m_Table.addHierEventListener(this);
		m_Table.getSelectionModel().addListSelectionListener(this);

		m_TablePanel = new hiertablepanel();
		m_TablePanel.setTable(m_Table);
		m_TablePanel.addHierEventListener(this);
		m_TablePanel.startPanel();

		m_TabPane = new iiitabpane();
		m_CardPanel = new CardPanel();
		m_CardPanel
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
						0));
		// The record editor and the grouping table share one card panel, which becomes the DETAIL
		// tab.
		m_CardPanel.add(DATA_PANEL, m_FundDetailPanel);
		m_CardPanel.add(TABLE_PANEL, m_TablePanel);

		m_PiePanel = new iiipanel();
		m_PiePanel.setLayout(new BorderLayout());
		m_PiePanel.add(m_PieChartPanel, BorderLayout.CENTER);

		m_BarPanel = new iiipanel();
		m_BarPanel.setLayout(new BorderLayout());
		m_BarPanel.add(m_BarChartPanel, BorderLayout.CENTER);

		createTabs();

		// In a right-to-left layout the tree goes on the right and the divider is placed at 800
		// instead of 160.
		boolean l2r = computil.isLeftToRight(this);
		if (l2r)
			m_SplitPane = new iiisplitpane(iiisplitpane.HORIZONTAL_SPLIT, false,
					m_TreeScrollPane, m_TabPane);
		else
			m_SplitPane = new iiisplitpane(iiisplitpane.HORIZONTAL_SPLIT, false,
					m_TabPane, m_TreeScrollPane);
		// The tree's preferred width is 200, and its minimum size of zero lets the divider close
		// the tree completely.
		Dimension d = m_TreeScrollPane.getPreferredSize();
		d.width = 200;
		m_TreeScrollPane.setPreferredSize(d);
		m_TreeScrollPane.setMinimumSize(new Dimension(0, 0));
		
		initPopupMenu();

		// The Delete key works only while the tree has focus. The Ctrl+T bindings work anywhere in
		// the window, and their final true argument makes them fire on key release.
		m_Tree.registerKeyboardAction(this, DELETE_ACTION, KeyStroke
				.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
				WHEN_FOCUSED);

		m_TabPane.registerKeyboardAction(this, CTRL_T, KeyStroke.getKeyStroke(
				KeyEvent.VK_T, InputEvent.CTRL_MASK, true),
				WHEN_IN_FOCUSED_WINDOW);
         m_TabPane.registerKeyboardAction(this, SHIFT_CTRL_T,
         KeyStroke.getKeyStroke(
         KeyEvent.VK_T, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true),
         WHEN_IN_FOCUSED_WINDOW);

		this.setLayout(new java.awt.BorderLayout());
		add(m_SplitPane, BorderLayout.CENTER);
		if (l2r)
			m_SplitPane.setDividerLocation(160);
		else
			m_SplitPane.setDividerLocation(800);

		m_bPacked = true;
	}

	/**
	 * Localizes the label and pairs it with the id that popupAction switches on.
	 */
	private static iiimenuitem createMenuItem(String name, int id) {
		return new iiimenuitem(milstring.getInstance().getString(name), id);
	}

	/**
	 * Builds the tree's right-click menu. Each item id here must match a case in popupAction.
	 */
	private void initPopupMenu() {
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Tree);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);

		m_Delete = createMenuItem("Delete", 27);
		m_PopupMenu.addMenuItem(m_Delete);

		m_Find = createMenuItem("Find Fund", 30);
		m_PopupMenu.addMenuItem(m_Find);

		m_InsertFund = createMenuItem("Insert Fund", 31);
		m_PopupMenu.addMenuItem(m_InsertFund);

		m_NewFund = createMenuItem("New Fund", 28);
		m_PopupMenu.addMenuItem(m_NewFund);

		m_NewGrouping = createMenuItem("New Grouping",
				29);
		m_PopupMenu.addMenuItem(m_NewGrouping);

		m_MoveGroup = createMenuItem("Move Group", 50);
		m_PopupMenu.addMenuItem(m_MoveGroup);

		m_RenameGroup = createMenuItem("Rename Group",
				51);
		m_PopupMenu.addMenuItem(m_RenameGroup);

		m_MoveFund = createMenuItem("Move Fund", 52);
		m_PopupMenu.addMenuItem(m_MoveFund);

		m_QuickList = createMenuItem("Quick List", 33);
		m_PopupMenu.addMenuItem(m_QuickList);

		// authorization 85: maintain funds
		boolean bHasMaintainAuth = user.getCurrentUser().hasAuthorization(
				85);
		// Only these five items are disabled here for users without maintain rights. New Fund,
		// Insert Fund, New Grouping and Quick List are set later by DisplayManager and
		// setAuthorization.
		if (!bHasMaintainAuth) {
			m_Delete.setEnabled(false);
			m_Find.setEnabled(false);
			m_MoveGroup.setEnabled(false);
			m_RenameGroup.setEnabled(false);
			m_MoveFund.setEnabled(false);
		}

	}

	/**
	 * Rebuilds the grouping table rows, one summary per child of treeData, through the mediator.
	 * The root is handed to createRootGroupingSummary because its children mix old and current
	 * branches.
	 */
	private void createGroupingSummary(hiernode treeData) {
		if (treeData.equals(m_Root)) {
			createRootGroupingSummary(treeData);
			return;
		}
		// Every child shares the node's branch, so one choice of old or current data covers the
		// whole loop.
		if (isOld(treeData)) {
			m_Mediator.setFundHash(m_OldFundHash);
			m_Mediator.setFundModel(m_OldFundModel);
		} else {
			m_Mediator.setFundHash(m_FundHash);
			m_Mediator.setFundModel(m_FundModel);
		}

		Enumeration e = treeData.children();
		if (e == null)
			return;
		while (e.hasMoreElements()) {
			hiernode childNode = (hiernode) e.nextElement();
			m_Mediator.setGroupingSummary(childNode, true, m_HierTableModel);
		}
	}

	/**
	 * Chooses old or current data child by child. For example, the Old Funds child is summarized
	 * against m_OldFundHash while the Current Funds child uses m_FundHash.
	 */
	private void createRootGroupingSummary(hiernode treeData) {
		Enumeration e = treeData.children();
		if (e == null)
			return;

		while (e.hasMoreElements()) {
			hiernode childNode = (hiernode) e.nextElement();
			if (isOld(childNode)) {
				m_Mediator.setFundHash(m_OldFundHash);
				m_Mediator.setFundModel(m_OldFundModel);
			} else {
				m_Mediator.setFundHash(m_FundHash);
				m_Mediator.setFundModel(m_FundModel);
			}

			m_Mediator
					.setGroupingSummary(childNode, true, m_HierTableModel);
		}
	}

	/**
	 * Posts "getfbalfile" for the account unit. The reply hashtable becomes m_FundModel and also
	 * carries the old fund total read here. fillFundVectors then derives the code vectors and
	 * m_FundHash from the new model.
	 */
	private void getFundData() {
		m_FundHash = new Hashtable();
		milproto.Request req = new milproto.Request("getfbalfile");
		req.putAcctunit();
		Map response = m_Milproto.sendPost(req);
		m_sOldFundTotal = (String) response.get("oldfundtotal");
		m_FundModel = new miltablemodel((Hashtable) response);
		fillFundVectors();
	}

	/**
	 * Walks the model rows in order. For each row it appends the code and description to the
	 * parallel vectors and maps the code to its row index in m_FundHash. A code that appears twice
	 * maps to its later row.
	 */
	private void fillFundVectors() {
		int nCodeCol = m_FundModel.findColumn("code");
		int nDescCol = m_FundModel.findColumn("descrip");

		if (nCodeCol < 0) {
			logger.debug("no fund column found. hierpanel::getFundData");
		}

		m_FundCode = new Vector();
		m_FundDesc = new Vector();

		for (int i = 0; i < m_FundModel.getRowCount(); i++) {

			String sFund = (String) m_FundModel.getValueAt(i, nCodeCol);
			m_FundCode.addElement(sFund);

			String sDesc = (String) m_FundModel.getValueAt(i, nDescCol);
			m_FundDesc.addElement(sDesc);

			m_FundHash.put(sFund, new Integer(i));
		}

	}

	/**
	 * Loads old funds on first need (see loadHierNode). It builds m_OldFundModel and
	 * m_OldFundHash, relabels the Old Funds node with the row count, and replaces its children
	 * with one leaf per row. When the code or description column is missing, only the model is
	 * kept and the node is left unchanged.
	 */
	private void getOldFundData() {

		milproto.Request req = new milproto.Request("getoldfbal");
		req.putAcctunit();
		Map response = m_ProtoPerm.sendPost(req);
		m_OldFundModel = new miltablemodel((Hashtable) response);
		m_OldFundHash = new Hashtable();

		int nFundCol = m_OldFundModel.findColumn("code");
		int nDescCol = m_OldFundModel.findColumn("descrip");

		if (nFundCol < 0 || nDescCol < 0) {
			logger.debug("no fund column found. hierpanel::getFundData");
			return;
		}

		m_OldFundRoot.setFullName(m_String.getString("Old Funds") + " ( "
				+ m_OldFundModel.getRowCount() + " )");
		m_OldFundRoot.removeAllChildren();

		int nOldRows = m_OldFundModel.getRowCount();
		// The children were cleared before the loop, so the indices collected below are 0 to n-1.
		// For three rows, that is {0, 1, 2}, which nodesWereInserted reports to the tree.
		int childIndicies[] = new int[nOldRows];

		for (int i = 0; i < nOldRows; i++) {

			String sFund = (String) m_OldFundModel.getValueAt(i, nFundCol);
			String sDesc = (String) m_OldFundModel.getValueAt(i, nDescCol);
			hiernode node = new hiernode(sFund,
					hiernode.Level.LEAF, sDesc);
			m_OldFundRoot.addChild(node);
			m_OldFundHash.put(sFund, new Integer(i));
		}

		int index = 0;
		for (Enumeration e = m_OldFundRoot.children(); e.hasMoreElements();) {
			hiernode child = (hiernode) e.nextElement();
			childIndicies[index++] = m_OldFundRoot.getIndex(child);
		}

		m_TreeModel.nodesWereInserted(m_OldFundRoot, childIndicies);
	}

	/**
	 * Builds the current funds node from m_FundCode and m_FundDesc, labelled with the count, for
	 * example "Current Funds ( 3 )". Inserting it at index 0 keeps it the first root child, both
	 * on first load and when redisplayCurrentFunds rebuilds it.
	 */
	private void addAllFundsPath() {

		if (m_FundCode == null) {
			logger.debug("couldn't get fund codes");
			return;
		}

		m_CurrentFundRoot = new hiernode(m_String.getString("Current Funds")
				+ " ( " + m_FundCode.size() + " )", hiernode.Level.TOP);
		m_Root.insert(m_CurrentFundRoot, 0);

		int nSize = m_FundCode.size();
		for (int i = 0; i < nSize; i++) {
			String sFund = (String) m_FundCode.elementAt(i);
			String sDesc = (String) m_FundDesc.elementAt(i);
			hiernode node = new hiernode(sFund,
					hiernode.Level.LEAF, sDesc);
			m_CurrentFundRoot.addChild(node);
		}

		m_TreeModel.nodeStructureChanged(m_CurrentFundRoot);
	}

	/**
	 * Adds the top-level nodes under m_Root after current funds: Hierarchies when has_hierdir is
	 * set, then Old Funds, then Old Hierarchies when has_hierdir is set. Their contents are filled
	 * later by loadHierNode when the nodes are expanded.
	 */
	private void getHierFiles() {

		logger.debug("getHierFiles");

		addAllFundsPath();

		m_ProtoPerm = milproto.getPermanentConnection();

		// Any previous Old Funds node is emptied before a fresh one, labelled with
		// m_sOldFundTotal, replaces it.
		if (m_OldFundRoot != null)
			m_OldFundRoot.removeAllChildren();

		m_OldFundRoot = new hiernode(m_String.getString("Old Funds")
				+ " ( " + m_sOldFundTotal + " )", hiernode.Level.TOP);

		if (m_bHasHierDir) {

			if (m_HierRoot != null)
				m_HierRoot.removeAllChildren();

			m_HierRoot = new hiernode("hier", m_String.getString("Hierarchies"),
					hiernode.Level.TOP);
			m_Root.addChild(m_HierRoot, false);
		}

		m_Root.addChild(m_OldFundRoot, false);

		if (m_bHasHierDir) {

			if (m_OldHierRoot != null)
				m_OldHierRoot.removeAllChildren();

			m_OldHierRoot = new hiernode("oldhier",
					m_String.getString("Old Hierarchies"), hiernode.Level.TOP);
			m_Root.addChild(m_OldHierRoot, false);
		}

		// A single structure notice for the root makes the tree reread every top-level node added
		// above.
		m_TreeModel.nodeStructureChanged(m_Root);
	}

	/**
	 * Writes the index file for a top node: one "code|filename" line per child grouping, stored
	 * under the root's own file name. parseHierfile splits these lines at the first '|' to rebuild
	 * the grouping nodes.
	 */
	private void createHierFile(hiernode root) {
		Vector vHierFile = new Vector();

		Enumeration e = root.children();
		if (e == null)
			return;
		while (e.hasMoreElements()) {
			hiernode childNode = (hiernode) e.nextElement();
			vHierFile.add(childNode.getCode() + "|" + childNode.getFileName());
		}

		milstdprotocol.putHierFile(vHierFile, root.getFileName());
	}

	/**
	 * Saves one grouping file. The first line is the grouping's code, followed by the lines from
	 * fillHierXFile. For example, a grouping "Books" holding group "Art" with fund "ART1" is
	 * written as "Books", "\tArt", "\t\t.ART1". Nothing is written unless fileData is a FILE node
	 * whose file name contains a '.', such as "hier.3".
	 */
	private void createHierXFile(hiernode fileData) {
		Vector vData = new Vector();

		hiernode currentTreeData = fileData;
		String sFileExtension, sFileName;
		int nCurrentLevel = 0;

		if (fileData.getNodeType() != hiernode.Level.FILE) {
			logger.debug("bad file root passed into createHierXFile");
			return;
		}

		sFileName = fileData.getFileName();
		sFileExtension = "";
		// check for legal filename
		int nIndex = sFileName.indexOf(".");
		if (nIndex == -1) {
			logger.debug("Bad Filename found for " + fileData.getCode()
					+ sFileName);
			return;
		}
		sFileExtension = sFileName.substring(
				nIndex + 1);
		vData.add(fileData.getCode());
		vData = fillHierXFile(fileData, 0, vData);
		milstdprotocol.putHierFile(vData, sFileName);

	}

	/**
	 * Appends one line per descendant, depth first. Each line carries one tab per level below the
	 * file node and the node's code, and fund leaves get a leading '.'. nCurrentLevel is a copy
	 * per call, so siblings share the same indent.
	 */
	private Vector fillHierXFile(hiernode treeData, int nCurrentLevel,
			Vector vData) {
		String sData;

		Enumeration e = treeData.children();
		if (e == null)
			return vData;

		nCurrentLevel++;
		while (e.hasMoreElements()) {
			sData = "";
			hiernode childNode = (hiernode) e.nextElement();
			for (int i = 0; i < nCurrentLevel; i++)
				sData += "\t";

			if (childNode.getNodeType() == hiernode.Level.LEAF)
				sData += "." + childNode.getCode();
			else
				sData += childNode.getCode();

			vData.add(sData);

			if (childNode.getChildCount() > 0)
				vData = fillHierXFile(childNode, nCurrentLevel, vData);
		}
		return vData;

	}

	/**
	 * Reads the index file lines of the form "label|filename". For each line it adds a FILE node
	 * under root and loads that grouping's file into it. Null lines and lines without '|' are
	 * skipped.
	 */
	private hiernode parseHierfile(Vector v, hiernode root) {
		for (int i = 0; i < v.size(); i++) {
			String sData = (String) v.elementAt(i);

			if (sData == null)
				continue;
			int nIndex = sData.indexOf('|');

			if (nIndex >= 0) {
				String sLabel = sData.substring(0, nIndex);
				String sFilename = sData.substring(nIndex + 1);
				hiernode data = new hiernode(sFilename, sLabel,
						hiernode.Level.FILE);
				root.addChild(data, false);
				m_TreeModel.nodeStructureChanged(root);
				parseHierXFile(sFilename, data);
			}
		}
		return root;
	}

	/**
	 * Rebuilds a grouping from its file by counting leading tabs. Lines with no tab, such as the
	 * first line holding the grouping's code, are skipped. Tracing "\tArt", "\t\t.ART1",
	 * "\tMusic": Art (level 1) goes under parentNode. ART1 (level 2) goes under Art as a leaf.
	 * Music (level 1) moves back up one parent to parentNode.
	 */
	private void parseHierXFile(String sFilename, hiernode parentNode) {
		int nLevel = 0;
		int nCurrentLevel = 0;
		int nIndex;
		hiernode lastParentNode = parentNode;
		hiernode lastNode = null;
		String sData;
		
		if (sFilename == null || parentNode == null)
			return;
		Hashtable h = milstdprotocol.getHierFile(sFilename);
		if (h == null)
			return;
		Vector v = (Vector) h.get("file");

		for (int i = 0; i < v.size(); i++) {

			nLevel = 0;
			sData = (String) v.elementAt(i);

			for (nIndex = sData.indexOf('\t'); nIndex != -1; nIndex = sData
					.indexOf('\t')) {
				nLevel++;
				sData = sData.substring(nIndex + 1);
			}
			if (nLevel == 0)
				continue;

			// Moving to a shallower line climbs one parent for each level dropped. For example,
			// going from level 3 to level 1 climbs twice.
			while (nCurrentLevel > nLevel) {
				nCurrentLevel--;
				if (lastParentNode == null)
					logger.debug("lastParentNode is null");
				lastParentNode = (hiernode) lastParentNode.getParent();
			}

			// A deeper line nests under the last group node created. lastNode is set only for
			// groups, so a fund leaf never becomes a parent.
			if (nLevel > nCurrentLevel) {
				if (lastNode != null)
					lastParentNode = lastNode;
			}

			nCurrentLevel = nLevel;

			if (sData.charAt(0) != '.') {
				hiernode node = new hiernode(sData,
						hiernode.Level.NODE);
				lastParentNode.addChild(node, false);
				m_TreeModel.nodeStructureChanged(lastParentNode);
				lastNode = node;
			}

			if (sData.charAt(0) == '.') {
				sData = sData.substring(1);
				String sDesc = "";
				// Leaf descriptions come from the current fund model. A code that is not in
				// m_FundHash gets an empty description.
				Integer data = (Integer) m_FundHash.get(sData);
				if (data != null)
					sDesc = (String) m_FundModel.getValueAt(data.intValue(), m_FundModel.findColumn("descrip"));
				hiernode node = new hiernode(sData, hiernode.Level.LEAF,
						sDesc);
				lastParentNode.addChild(node, false);
				m_TreeModel.nodeStructureChanged(lastParentNode);
			}
		}
	}

	/**
	 * Prompts for a fund code from a searchable list of current funds. It returns null when Cancel
	 * (option 1) is pressed and "" when the dialog closes without a button. An empty entry shows a
	 * warning and reopens the dialog through recursion.
	 */
	private String doGetFundNameDlg() {

		milmsgbox msgbox = new milmsgbox(m_String
				.getString("Insert Fund"), 5);
		msgbox.addObjElement(computil.getJLabel("Enter Fundname"));
		iiisearchlist list = new iiisearchlist(10, 0);
		list.setDataVectors(m_FundCode, m_FundDesc, true);
		msgbox.addObjElement(list);

		msgbox.addOptButton(m_String.getString("OK"));
		msgbox.addOptButton(m_String.getString("Cancel"));

		Object ret = null;
		ret = msgbox.showDialog(this);

		if (ret instanceof Integer) {
			Integer i = (Integer) ret;
			int nReturn = i.intValue();
			if (nReturn == 1)
				return null;
			String sFund = list.getText();
			if (sFund == null || sFund.equals(""))
			{
				milmsgbox m = new milmsgbox("Bad Fund", milmsgbox.WARNING_DIALOG);
				m.addMessage("Fund not Found");
				m.showDialog(this);
				return (doGetFundNameDlg());
			}
			return sFund;
		} else {
			return "";
		}

	}

	/**
	 * Prompts for a new grouping name of up to 80 characters. The '.' key is excluded because
	 * parseHierXFile reads any line starting with '.' as a fund leaf. Return values match
	 * doGetFundNameDlg: null for Cancel, "" when the dialog is closed, and a retry on empty text.
	 */
	private String doGetRenameGroupDlg(String sOldName) {
		milmsgbox msgbox = new milmsgbox(m_String
				.getString("Rename Grouping " + sOldName),
				5);

		final iiitextfield text = new iiitextfield();
		text.setMaxLength(80);
		text.setExcludeKeys(".");
		msgbox.addObjElement(computil.getJLabel("Enter New Grouping Name"));
		msgbox.addObjElement(text);

		msgbox.setInitFocusElement(text);

		final JButton okButton = computil.getJButton(m_String
				.getString("OK"));
		msgbox.addOptButton(okButton);
		msgbox.addOptButton(m_String.getString("Cancel"));

		// Pressing Enter in the text field picks OK. The listener is removed on every return path
		// because the field is discarded afterwards.
		KeyListener kl = new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					msgbox.setValue(okButton);
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		};
		text.addKeyListener(kl);

		Object ret = null;
		ret = msgbox.showDialog(this);

		if (ret instanceof Integer) {
			Integer i = (Integer) ret;
			int nReturn = i.intValue();
			if (nReturn == 1) {
				text.removeKeyListener(kl);
				return null;
			}
			String sText = text.getText();
			if (sText == null || sText.equals("")) {
				milmsgbox m = new milmsgbox("Bad Grouping name",
						milmsgbox.WARNING_DIALOG);
				m.addMessage("Bad Grouping name");
				m.showDialog(this);
				text.removeKeyListener(kl);
				return (doGetRenameGroupDlg(sOldName));
			}
			text.removeKeyListener(kl);
			return sText;
		} else {
			text.removeKeyListener(kl);
			return "";
		}

	}

	/**
	 * Same dialog contract as doGetRenameGroupDlg, titled for inserting a new grouping. '.' is
	 * excluded for the same reason.
	 */
	private String doGetGroupingNameDlg() {

		milmsgbox msgbox = new milmsgbox(m_String
				.getString("Insert Grouping"), 5);

		final iiitextfield text = new iiitextfield();
		text.setMaxLength(80);
		text.setExcludeKeys(".");
		msgbox.addObjElement(computil.getJLabel("Enter Grouping Name"));
		msgbox.addObjElement(text);

		msgbox.setInitFocusElement(text);

		final JButton okButton = computil.getJButton(m_String
				.getString("OK"));
		msgbox.addOptButton(okButton);
		msgbox.addOptButton(m_String.getString("Cancel"));

		KeyListener kl = new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					msgbox.setValue(okButton);
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		};

		text.addKeyListener(kl);

		Object ret = null;
		ret = msgbox.showDialog(this);

		if (ret instanceof Integer) {
			Integer i = (Integer) ret;
			int nReturn = i.intValue();
			if (nReturn == 1) {
				text.removeKeyListener(kl);
				return null;
			}

			String sText = text.getText();
			if (sText == null || sText.equals("")) {
				milmsgbox m = new milmsgbox("Bad Grouping name",
						milmsgbox.WARNING_DIALOG);
				m.addMessage("Bad Grouping name");
				m.showDialog(this);
				text.removeKeyListener(kl);
				return (doGetGroupingNameDlg());
			}

			text.removeKeyListener(kl);
			return sText;

		} else {

			text.removeKeyListener(kl);
			return "";
		}

	}

	/**
	 * Shows the siblings in a numbered table and asks for a 1-based target position. It returns
	 * that position, -2 for Cancel, and -1 for a null argument, an empty entry or a number outside
	 * 1 to nCount.
	 */
	private int doMoveGroupDlg(hiernode parent, String sChild) {

		if (parent == null || sChild == null) {
			return -1;
		}
		Vector data = new Vector();
		Enumeration e = parent.getChildren();
		JTable table = null;
		Vector col = new Vector();
		int nCount = 0, nChildRow = 0, nReturn = -1;
		String sNodeName;

		milmsgbox msgbox = new milmsgbox(milmsgbox.PLAIN_DIALOG);

		Object msgboxRetVal = null;
		filterfield text = null;
		Box boxPrompt;

		boxPrompt = Box.createHorizontalBox();

		final JButton okButton = computil.getJButton(m_String
				.getString("OK"));

		KeyListener keyListener = new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					msgbox.setValue(okButton);
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		};

		// Rows are numbered from 1 in child order. nChildRow ends up as the last sibling whose
		// label equals sChild, and that row is preselected in the table.
		while (e.hasMoreElements()) {
			Vector row = new Vector(2);
			nCount++;
			row.add(new Integer(nCount));
			sNodeName = ((hiernode) e.nextElement()).toString();
			if (sNodeName.compareTo(sChild) == 0)
				nChildRow = nCount;
			row.add(sNodeName);
			data.add(row);
		}

		col.add(" ");
		col.add(m_String.getString("Name"));

		table = new JTable(data, col);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionInterval(nChildRow - 1, nChildRow - 1);
		table.getColumnModel().getColumn(0).setMaxWidth(40);

		// Accepts digits only, at most as many as nCount has. For example, 12 siblings allow two
		// digits.
		text = new filterfield("0123456789", String.valueOf(nCount).length());
		text.setInsertMode(true);
		text.setAutoSelectAll(true);
		text.setText("");
		text.addKeyListener(keyListener);

		boxPrompt.add(new JLabel(m_String.getString(
				"Enter position where group/fund is to be inserted")
				+ " (1-" + nCount + ")"));

		boxPrompt.add(Box.createHorizontalStrut(20));
		boxPrompt.add(text);

		msgbox.addObjElement(boxPrompt);
		msgbox.addObjElement(new JScrollPane(table));
		msgbox.addOptButton(okButton);
		msgbox.addOptButton(m_String.getString("Cancel"));

		msgbox.setInitFocusElement(text);
		msgbox.setTitle(m_String.getString("Moving") + ": \'" + sChild + "\' "
				+ m_String.getString("from row") + ": " + nChildRow);

		msgboxRetVal = msgbox.showDialog(this);

		if (msgboxRetVal instanceof Integer) {
			Integer i = (Integer) msgboxRetVal;
			nReturn = i.intValue();
			if (nReturn == 1)
				return -2; // return -2 if cancel, to distinguish it from bad
							// row
			if (text.getText() != null && text.getText().length() > 0) {
				nReturn = milserconst.parseInt(text.getText());
				if (nReturn > nCount || nReturn < 1) {
					nReturn = -1;
				}
			} else
				nReturn = -1;
		}
		text.removeKeyListener(keyListener);
		return nReturn;
	}

	/**
	 * Asks the server for the next free grouping file number and returns "hier." plus that number,
	 * for example "hier.4". A non-ok status or a missing number yields "hier.1".
	 */
	private String findNextFreeHierXFile(hiernode node) {
		String sHierNum;
		milproto.Request req = new milproto.Request("findnextfreehierxfile");
		req.putAcctunit();
		Map response = m_ProtoPerm.sendPost(req);

		if (((String) response.get("status")).equals("ok")) {
			sHierNum = (String) response.get("hiernum");
			if (sHierNum == null)
				return "hier.1";
			return "hier." + sHierNum;
		}
		return "hier.1";
	}

	/**
	 * Adds a grouping under the selected node. Under a top-level node it becomes a FILE node with
	 * its own file, and deeper it becomes a plain NODE. The new node is then saved to disk and
	 * selected. An empty or cancelled name changes nothing.
	 */
	private void doInsertGrouping() {
	    hiernode node = (hiernode) m_Tree.getLastSelectedPathComponent();
	    
	    String sGrouping = doGetGroupingNameDlg();
		if (sGrouping == null || sGrouping.equals(""))
			return;
		hiernode newNode;
		if (node.getNodeType() == hiernode.Level.TOP) {
			String sFileName = findNextFreeHierXFile(node);
			newNode = new hiernode(sFileName, sGrouping,
					hiernode.Level.FILE);
			node.addChild(newNode, false);
			int index[] = new int[1];
			index[0] = node.getIndex(newNode);
			m_TreeModel.nodesWereInserted(node, index);

		} else {
			newNode = new hiernode(sGrouping,
					hiernode.Level.NODE);
			node.addChild(newNode, false);
			int index[] = new int[1];
			index[0] = node.getIndex(newNode);
			m_TreeModel.nodesWereInserted(node, index);
		}

		TreePath newLocation = m_Tree.getLeadSelectionPath();
		// Saves according to where the new node went: into the selected FILE node's own file, into
		// a new file plus the top node's index, or into the file of the enclosing grouping.
		if (node.getNodeType() == hiernode.Level.FILE) {
			createHierXFile(node);
			createHierFile(m_HierRoot);
		} else if (node.getNodeType() == hiernode.Level.TOP) {
			createHierXFile(newNode);
			createHierFile(node);
		} else {
			hiernode parent = node.getFileLevelNode();
			if (parent != null) {
				createHierXFile(parent);
				createHierFile(m_HierRoot);
			}
		}
		scrollAndFocusOn(newNode);
	}

	// don't add more then the maximum number of funds allowed
	private boolean checkMaxFundsOK() {

		// For example, with max_funds set to 500 and 500 current funds, the check refuses the
		// 500th-plus-one. When max_funds is unset it reads 0, so every new fund is refused.
		int nCurrentFunds = m_CurrentFundRoot.getChildCount();
		if (nCurrentFunds >= m_nMaxFunds) {
			milmsgbox m = new milmsgbox(m_String
					.getString("Can not add more funds"));
			m.addMessage(m_String.getString("Maximum number of funds is") + " "
					+ m_nMaxFunds);
			m.showDialog(this);
			return false;
		}
		return true;
	}

	/**
	 * Starts a new fund record in the editor. The fund file lock taken here is released when
	 * recordAction handles a save (7), a return (4) or event 27, or when quitFromFund cancels.
	 */
	private void doNewFund() {

		if (!checkMaxFundsOK())
			return;

		if (!fundrec.lockfile()) {
			milmsgbox m = new milmsgbox(m_String
					.getString("Cannot add more funds"));
			m.addMessage(m_String.getString("Fund file is currently in use by the system"));
			m.showDialog(this);
			return;
		}
		// The tree stays disabled until the new record is saved or abandoned, so the selection
		// cannot move away from the unsaved record.
		m_Tree.setEnabled(false);

		m_FundDetailPanel.setMode(3);
		m_FundDetailPanel.createNewRecord(RecordType.FUND);
		
		showPanel(DATA_PANEL);

		m_insertGroupingAction.setEnabled(false);
		m_insertFundAction.setEnabled(false);
		m_newFundAction.setEnabled(false);
		m_findFundAction.setEnabled(false);
		m_quickListAction.setEnabled(false);
		m_NewFund.setEnabled(false);
		m_InsertFund.setEnabled(false);
		m_NewGrouping.setEnabled(false);
		m_MoveGroup.setEnabled(false);
		m_RenameGroup.setEnabled(false);
		m_MoveFund.setEnabled(false);
		m_Delete.setEnabled(false);
		m_deleteAction.setEnabled(false);
		m_Find.setEnabled(false);
		m_QuickList.setEnabled(false);
		
		m_EditAction.setEnabled(false);
		m_ViewAction.setEnabled(false);
	}

	/**
	 * Renames the selected grouping; top-level nodes cannot be renamed.
	 */
	private void doRenameGroup() {

		hiernode node = (hiernode) m_Tree.getLastSelectedPathComponent();
		if (node.isTopLevel())
			return;

		String sGrouping = doGetRenameGroupDlg(node.getFullName());

		if (sGrouping == null || sGrouping.equals(""))
			return;
		// The code is changed along with the name because createHierFile and fillHierXFile write
		// getCode(). Without this, the new name would not reach the files.
		node.setFullName(sGrouping);
		node.setCode(sGrouping);
		m_TreeModel.nodeChanged(node);

		// Groupings under Temp exist only in the tree and are never written to files.
		if (!isTempNode(node)) {
			if (node.getNodeType() == hiernode.Level.FILE) {
				createHierFile(m_HierRoot);
				createHierXFile(node);
			} else {
				createHierXFile(node.getFileLevelNode());
			}
		}

	}

	/**
	 * Moves the selected node among its siblings. For example, moving the third of three children
	 * to position 1 removes it and reinserts it at index 0.
	 */
	private void showMoveGroup() {
		int nRow;
		hiernode node = (hiernode) m_Tree.getLastSelectedPathComponent();
		hiernode parent = (hiernode) node.getParent();
		int nTotalChildren = parent.getChildCount();
		int nOldRow = parent.getIndex(node);
		if (node.isTopLevel())
			return;
		nRow = doMoveGroupDlg(parent, node.toString());
		// Cancel, a parent with one child, or the node's current position (nOldRow + 1) leave the
		// tree untouched.
		if (nRow == -2 || nTotalChildren < 2 || nOldRow + 1 == nRow) {
			return;
		}
		if (nRow < 0 || nRow > nTotalChildren) {
			milmsgbox m = new milmsgbox();
			m.addMessage(m_String.getString("Invalid row selection. Try again."));
			m.showDialog(this);
			return;
		} else {
			m_TreeModel.removeNodeFromParent(node);
			// The position from the dialog is 1-based, and insertNodeInto needs a 0-based index
			// counted after the node's removal.
			nRow--;
			m_TreeModel.insertNodeInto(node, parent, nRow);
			if (!isTempNode(node)) {
				if (node.getNodeType() == hiernode.Level.FILE) {
					createHierFile(m_HierRoot);
				} else {
					createHierXFile(node.getFileLevelNode());
				}
			}
		}
		scrollAndFocusOn(node);
		return;
	}

	/**
	 * Opens the modal fund picker for the selected grouping. While it is shown, the panel's
	 * grouping events arrive at hiereventAction (4 inserts a fund, 5 closes). Closing the window
	 * routes to the matching done method.
	 */
	private void showInsertFund() {

		m_QuickPanel = new quicklistpanel(m_FundCode, m_FundDesc, false);
		m_QuickPanel.startPanel();
		m_QuickPanel.addHierEventListener(this);
		m_QuickDialog = new iiidialog(m_QuickPanel, getTopLevelFrame(), true) {
			public void windowClosing(WindowEvent e) {
				if (m_bInQuickList)
					doneQuickList();
				else
					doneInsertFund();

			}
		};
		m_QuickDialog.setTitle(m_String.getString("Insert Fund"));
		m_QuickDialog.pack();
		m_QuickPanel.requestFocus();
		m_QuickDialog.show();

	}

	/**
	 * Detaches this panel as listener and drops the dialog. Calling it with no dialog open does
	 * nothing.
	 */
	private void doneInsertFund() {

		if (m_QuickDialog != null) {
			m_QuickPanel.removeHierEventListener(this);
			m_QuickDialog.dispose();
			m_QuickDialog = null;
			m_QuickPanel = null;
		}

	}

	/**
	 * Returns the Temp child named after the quick list, creating it (and Temp itself, through
	 * getTempNode) on first use.
	 */
	private hiernode getQuickListNode() {
		// make sure the Temporary Grouping node is set in place
		int index[] = new int[1];
		hiernode quickNode, tempNode = getTempNode();
		String quickName = m_QuickPanel.getListName();

		// make sure the named node is set in place
		if ((quickNode = findFund(quickName, tempNode)) == null) {
			quickNode = new hiernode(quickName,
					hiernode.Level.NODE);
			tempNode.addChild(quickNode, false);
			index[0] = tempNode.getIndex(quickNode);
			m_TreeModel.nodesWereInserted(tempNode, index);
		}
		return quickNode;
	}

	/**
	 * Adds a fund leaf, described from its current funds entry, to the target grouping. The target
	 * is the quick list node or the selected node. It then refreshes the grouping table and saves
	 * the enclosing grouping file.
	 */
	private void doInsertFund(String sFund) {
		hiernode fileNode = null;
		hiernode addedNode, node;
		if (m_bInQuickList)
			node = getQuickListNode();
		else
			node = (hiernode) m_Tree.getLastSelectedPathComponent();
		if (sFund == null || sFund.equals(""))
			return;
		// && binds tighter than ||. A fund is rejected as a duplicate when (outside a quick list)
		// it already appears anywhere in the enclosing grouping file, or when (in a quick list or
		// under Temp) it is already a direct child of the target.
		if (!m_bInQuickList
				&& (fileNode = node.getFileLevelNode()) != null
				&& fundInHierarchy(fileNode, sFund) || (m_bInQuickList || isTempNode(node))
				&& findFund(sFund, node) != null) {
			milmsgbox m = new milmsgbox(
					m_String.getString("Insert Fund"),
					milmsgbox.WARNING_DIALOG);
			JLabel label = new JLabel(sFund + " "
					+ m_String.getString("has already been added to this group."));
			m.addObjElement(label);
			m.showDialog(this);
			return;
		}
		// Only funds listed under current funds can be inserted; anything else is logged and
		// ignored.
		addedNode = findFund(sFund, m_CurrentFundRoot);
		if (addedNode == null) {
			logger.debug("Unable to find fund to insert into grouping.");
			return;
		}

		String sDesc = addedNode.getFullName();
		hiernode newNode = new hiernode(sFund,
				hiernode.Level.LEAF, sDesc);
		node.addChild(newNode, false);
		int index[] = new int[1];
		index[0] = node.getIndex(newNode);
		m_TreeModel.nodesWereInserted(node, index);

		// Reselects the grouping and rebuilds its table rows with totals so the new fund shows at
		// once.
		TreeNode nodeList[] = m_TreeModel.getPathToRoot(node);
		TreePath path = new TreePath(nodeList);
		selectNode(path);
		m_HierTableModel.clearData();
		m_HierTableModel.useTotals();
		createGroupingSummary(node);
		m_HierTableModel.fireTableChanged(new TableModelEvent(m_HierTableModel));

		if (fileNode != null)
			createHierXFile(fileNode);

		// Outside a quick list, New Grouping is turned off after a fund is added. This matches
		// hierarchySelection, which disables new groupings once a grouping's first child is a
		// fund.
		if (!m_bInQuickList) {
			m_insertGroupingAction.setEnabled(false);
			m_NewGrouping.setEnabled(false);
		}
		
		if (AppContext.isWebSkin())
		    AppContext.reloadPage();

	}

	/**
	 * Deletes the record shown in the editor, but only after RecordUtils.busyRecord reports it can
	 * be taken. A failed delete returns false so doDelete stops before touching the tree.
	 */
	private boolean deleteRecord() {
		FundRecord frec = (FundRecord) m_FundDetailPanel.getRecord();

		if (!RecordUtils.busyRecord(frec)) {
			milmsgbox m = new milmsgbox("WARNING");
			m.addMessage("Warning: Your record " + frec.getRecordID() + " is already in use by the system.");
			m.showDialog(this);
			return false;
		}
		if (!RecordUtils.deleteRecord(frec, this)) {
			return false;
		}
		m_bNeedToReloadFixcodes = true; // defer fundcode model refresh until
										// back in Management Programs
		return true;
	}

	/**
	 * A fund may be deleted only when all thirteen amount columns of its row are zero:
	 * appropriation, expenditure, lien, seven subfunds, orders, payments and shipping. A code
	 * missing from m_FundHash returns false.
	 */
	private boolean canDeleteFund(String sFund) {
		money approAmt, expendAmt, encumAmt, subfund1Amt, subfund2Amt, subfund3Amt, subfund4Amt, subfund5Amt, subfund6Amt, subfund7Amt, totPaymentAmt, totOrderAmt, shipAmt;
		int nApproCol = m_FundModel.findColumn("appro");
		int nExpendCol = m_FundModel.findColumn("expend");
		int nEncumCol = m_FundModel.findColumn("lien");
		int nSubfund1Col = m_FundModel.findColumn("subfund1");
		int nSubfund2Col = m_FundModel.findColumn("subfund2");
		int nSubfund3Col = m_FundModel.findColumn("subfund3");
		int nSubfund4Col = m_FundModel.findColumn("subfund4");
		int nSubfund5Col = m_FundModel.findColumn("subfund5");
		int nSubfund6Col = m_FundModel.findColumn("subfund6");
		int nSubfund7Col = m_FundModel.findColumn("subfund7");
		int nTotOrderCol = m_FundModel.findColumn("tot_order");
		int nTotPaymentCol = m_FundModel.findColumn("tot_payment");
		int nShipCol = m_FundModel.findColumn("ship");

		Integer index = (Integer) m_FundHash.get(sFund);
		if (index == null)
			return false;
		int nIndex = index.intValue();

		approAmt = new money((String) m_FundModel
				.getValueAt(nIndex, nApproCol));
		expendAmt = new money((String) m_FundModel.getValueAt(nIndex,
				nExpendCol));
		encumAmt = new money((String) m_FundModel.getValueAt(nIndex, nEncumCol));

		subfund1Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund1Col));
		subfund2Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund2Col));
		subfund3Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund3Col));
		subfund4Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund4Col));
		subfund5Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund5Col));
		subfund6Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund6Col));
		subfund7Amt = new money((String) m_FundModel.getValueAt(nIndex,
				nSubfund7Col));
		totPaymentAmt = new money((String) m_FundModel.getValueAt(nIndex,
				nTotPaymentCol));
		totOrderAmt = new money((String) m_FundModel.getValueAt(nIndex,
				nTotOrderCol));
		shipAmt = new money((String) m_FundModel
				.getValueAt(nIndex, nShipCol));

		if (approAmt.valueOf() == 0 && expendAmt.valueOf() == 0
				&& encumAmt.valueOf() == 0 && subfund1Amt.valueOf() == 0
				&& subfund2Amt.valueOf() == 0 && subfund3Amt.valueOf() == 0
				&& subfund4Amt.valueOf() == 0 && subfund5Amt.valueOf() == 0
				&& subfund6Amt.valueOf() == 0 && subfund7Amt.valueOf() == 0
				&& totPaymentAmt.valueOf() == 0 && totOrderAmt.valueOf() == 0
				&& shipAmt.valueOf() == 0)
			return true;

		return false;
	}

	/**
	 * Discards the current funds node and builds a new one at index 0 from the vectors. This
	 * brings the count in its label up to date.
	 */
	private void redisplayCurrentFunds() {

		m_CurrentFundRoot.remove();
		addAllFundsPath();
	}

	/**
	 * Asks the server to delete the named grouping file. The reply is not checked.
	 */
	private void deleteHierXfile(String sFile) {
		milproto.Request req = new milproto.Request("deletehierxfile");
		req.putAcctunit();
		req.put("value", sFile);
		m_ProtoPerm.sendPost(req);
	}

	// Determine what type of node and remove accordingly
	void doDelete() {
		String sLabel, sTitle;
		// The tree uses single selection, so at most one path is processed. A count of zero
		// returns at once.
		int nCount = m_Tree.getSelectionCount();
		if (nCount <= 0)
			return;

		hiernode parent = null;
		TreePath[] path = m_Tree.getSelectionPaths();
		hiernode node = (hiernode) path[0].getLastPathComponent();
		hiernode localParent = (hiernode) node.getParent();
		logger.debug("Attempting to delete " + node + " with parent " + localParent);
		boolean bInCurrentFunds;

		// A direct child of current funds is a real fund record; elsewhere a leaf is only a
		// membership entry in a grouping.
		if (localParent != null && localParent.equals(m_CurrentFundRoot)) {
			logger.debug("doDelete: delete fund in current funds");
			bInCurrentFunds = true;
		} else {
			logger.debug("doDelete: delete fund not in current funds");
			bInCurrentFunds = false;
		}

		// A real fund with money on it cannot be deleted. Other leaves are removed from their
		// grouping, named after the file-level node when there is one. Any non-leaf is a group.
		if (node.isLeaf()) {
			if (bInCurrentFunds) {
				if (!canDeleteFund(node.getCode())) {
					milmsgbox error = new milmsgbox();
					error.addObjElement(computil
							.getJLabel(node.toString()
									+ " cannot be deleted because it has money allocated to it"));
					error.setInitFocusButton(0);
					error.showDialog(this);
					return;
				}
				sTitle = "Delete Fund";
				sLabel = "Delete the " + node.toString() + " fund?";
			} else {
				hiernode fileNode = node.getFileLevelNode();
				if (fileNode == null) {
					sTitle = "Remove Fund";
					sLabel = "Remove " + node.toString() + " from "
							+ ((hiernode) node.getParent()).toString()
							+ " group?";
				} else {
					sTitle = "Remove Fund";
					sLabel = "Remove " + node.toString() + " from "
							+ fileNode.toString() + " group?";
				}
			}
		} else {
			sTitle = "Delete Group";
			sLabel = "Delete the " + node.toString() + " group?";
		}

		milmsgbox m = new milmsgbox(sTitle, milmsgbox.YESORNO_DIALOG);
		JLabel label = new JLabel(sLabel);
		m.addObjElement(label);

		// The yes/no dialog returns an Integer; -1 abandons the deletion with nothing changed.
		if (((Integer) m.showDialog(this)).intValue() == -1)
			return;

		int[] childIndicies = new int[1];
		Object[] removedChildren = new Object[1];
		hiernode previousSibling = null;

		for (int i = 0; i < nCount; i++) {
			node = (hiernode) path[i].getLastPathComponent();
			if (node == null)
				continue;

			hiernode nodeParent = (hiernode) node.getParent();
			previousSibling = (hiernode) node.getPreviousSibling();
			// Removing a whole file-level grouping rewrites the index file without it, then
			// deletes its file on the server.
			if (node.getNodeType() == hiernode.Level.FILE) {
				String sHierXFileName = node.getFileName();
				m_TreeModel.removeNodeFromParent(node);
				createHierFile(m_HierRoot);
				deleteHierXfile(sHierXFileName);
			} else {
				// Inside a grouping file, the node is removed and the enclosing file is rewritten.
				parent = node.getFileLevelNode();

				if (parent != null) {
					logger.debug("removing node from parent");
					m_TreeModel.removeNodeFromParent(node);
					logger.debug("recreate hier.x file from parent");
					createHierXFile(parent);
				} else {
					// Deleting a current fund deletes its record, rebuilds the current funds node
					// from the shortened vectors, and removes the fund from every grouping under
					// Hierarchies.
					if (node.isLeaf() && bInCurrentFunds) // totally delete a
															// fund record
					{
						if (!deleteRecord())
							return;

						String fundcode = node.getCode();
						int loc = m_FundCode.indexOf(fundcode);
						if (loc != -1) {
							m_FundCode.remove(loc);
							m_FundDesc.remove(loc);
							// just rebuild current Funds after deleting
							redisplayCurrentFunds();
						}
						if (m_bHasHierDir) {
							logger.debug("removing node from all hierarchies");
							deleteFundFromHierarchy(m_HierRoot, node.getCode());
						}
					}
					m_TreeModel.removeNodeFromParent(node);
				}
			}
		}
		// Selection moves to current funds after a fund record is deleted, or to the deleted
		// node's former parent otherwise.
		if (bInCurrentFunds) {
			logger.debug("Manually focus on current fund node: " + m_CurrentFundRoot);
			scrollAndFocusOn(m_CurrentFundRoot);
		} else {
			logger.debug("Autofocus on parent node: " + localParent);
			scrollAndFocusOn(localParent);
		}
	}

	/**
	 * All selectNode variants queue the work through invokeExpandTree. The row is looked up only
	 * when the queued task runs, after pending tree changes.
	 */
	public void selectNode(TreePath p) {
		JTree t = m_Tree;
		invokeExpandTree(p, t, false);

	}

	public void selectNode(TreePath p, boolean bExpand) {
		JTree t = m_Tree;
		invokeExpandTree(p, t, bExpand);
	}

	public void selectNode(hiernode node, boolean bExpand) {
		TreeNode nodeList[] = m_TreeModel.getPathToRoot(node);
		TreePath path = new TreePath(nodeList);
		JTree t = m_Tree;
		invokeExpandTree(path, t, bExpand);
	}

	/**
	 * The path holds only the node itself, so it matches a tree row only when the node is the
	 * tree's root.
	 */
	public void collapseAtNode(hiernode node) {
		TreePath path = new TreePath(node);
		m_Tree.collapsePath(path);
	}

	/**
	 * Finds the root child labelled "Temp" (localized) or creates it as a TEMP node at the end of
	 * the root's children, then expands it. Search results and quick lists live under this node.
	 */
	private hiernode getTempNode() {
		int tempIndex[] = new int[1];
		hiernode tempNode;

		// make sure the Temporary Grouping node is set in place
		if ((tempNode = findFund(m_String
				.getString("Temp"), m_Root)) == null) {
			tempNode = new hiernode(m_String.getString("Temp"),
					hiernode.Level.TEMP);
			m_TempRoot = tempNode;
			m_Root.addChild(tempNode, false);
			tempIndex[0] = m_Root.getIndex(tempNode);
			m_TreeModel.nodesWereInserted(m_Root, tempIndex);
		}
		TreeNode nodeList[] = m_TreeModel.getPathToRoot(tempNode);
		m_Tree.expandPath(new TreePath(nodeList));
		return tempNode;
	}

	/**
	 * Adds a new labelled node under Temp for each search, holding the matching leaves, and
	 * selects it. Repeated searches make separate sibling nodes, even with the same label.
	 */
	private void addResultsToHierarchy(Vector vResults, String sLabel) {
		int num = vResults.size();
		hiernode child;
		int[] naIndex = new int[num];
		int tempIndex[] = new int[1];
		hiernode tempNode = getTempNode();
		hiernode findList = new hiernode(sLabel,
				hiernode.Level.NODE);
		tempNode.addChild(findList, false);
		tempIndex[0] = tempNode.getIndex(findList);
		m_TreeModel.nodesWereInserted(tempNode, tempIndex);
		int i;

		for (i = 0; i < num; i++) {
			child = (hiernode) vResults.elementAt(i);
			findList.addChild(child, false);
			naIndex[i] = i;
		}

		scrollAndFocusOn(findList);
	}

	/**
	 * Runs the search dialog on the selected node. A return of 0 means search: every fund leaf
	 * below that node is tested, and the matches are listed under Temp.
	 */
	void doFindFund() {
		if (m_HierSearchPanel == null)
			m_HierSearchPanel = new hiersearchpanel();

		if (m_HierSearchPanel.doFindFund(m_LastNodeSelected.toString(), this) == 0) {
			Vector vResult = new Vector();
			String sConstraintField = m_HierSearchPanel.getType();
			// convert constraint name to enumeration
			int nConstraintField = constraintField2Enum(sConstraintField);
			String sConstraintType = m_HierSearchPanel.getExpression();
			// convert constraint type name to enumeration
			int nConstraintType = constraintType2Enum(sConstraintType);
			long lCompareValue = m_HierSearchPanel.getValue();
			recursiveFind(m_LastNodeSelected, nConstraintField, nConstraintType,
					lCompareValue, vResult);
			money m = new money(lCompareValue);
			// The label records the search. For example, a Free Balance search with operator >
			// reads "Free Balance: > " followed by the value as money.
			addResultsToHierarchy(vResult, sConstraintField + ": "
					+ sConstraintType + " "
					+ parseCompareValue(lCompareValue, nConstraintField));
		}
	}

	/**
	 * Percent fields print the value as a bare number, for example "50". Every other field prints
	 * it as money.
	 */
	private String parseCompareValue(long lCompareValue, int nConstraintField) {
		if (nConstraintField == PERCENTFREE
				|| nConstraintField == PERCENTSPEND) {
			return String.valueOf(lCompareValue);
		} else {
			money m = new money(lCompareValue);
			return m.toString();
		}
	}

	/**
	 * Looks only at direct children and matches either the display text or the code, both trimmed.
	 * A match is also made visible in the tree and the tree takes focus, so this lookup changes
	 * tree expansion as a side effect.
	 */
	protected hiernode findFund(String sFindField, hiernode treeNode) {
		hiernode childNode;
		TreePath path;
		for (int i = 0; i < treeNode.getChildCount(); i++) {
			childNode = (hiernode) treeNode.getChildAt(i);
			String sData = childNode.toString();
			String sCode = childNode.getCode();
			if (!sData.trim().equals(sFindField.trim())
					&& !sCode.trim().equals(sFindField.trim())) {
				continue;
			}
			m_Tree.requestFocus();
			TreeNode nodeList[] = m_TreeModel.getPathToRoot(childNode);
			path = m_Root.getPath(childNode);
			if (!m_Tree.isVisible(path)) {
				m_Tree.makeVisible(path);
			}
			
			m_Tree.requestFocus();
			return (childNode);
		}
		return null;
	}

	/**
	 * Matches the localized labels used by the search panel. A label with no match becomes
	 * NOCONSTRAINT.
	 */
	private int constraintField2Enum(String sConstraintField) {
		if (sConstraintField.equals(m_String
				.getString("Expenditure")))
			return EXPEND;
		else if (sConstraintField.equals(m_String
				.getString("Appropriation")))
			return APPRO;
		else if (sConstraintField.equals(m_String.getString("Free Balance")))
			return FREEBAL;
		else if (sConstraintField.equals(m_String.getString("Cash Balance")))
			return CASHBAL;
		else if (sConstraintField.equals(m_String.getString("Percent Free")))
			return PERCENTFREE;
		else if (sConstraintField.equals(m_String.getString("Percent Spend")))
			return PERCENTSPEND;
		else if (sConstraintField.equals(m_String.getString("Encumbrance")))
			return ENCUM;
		else
			return NOCONSTRAINT; // bad constraint field
	}

	/**
	 * An empty string or an unknown operator yields NOCONSTRAINT, which passes every fund.
	 */
	private int constraintType2Enum(String sConstraint) {
		if (sConstraint.equals(""))
			return NOCONSTRAINT;
		if (sConstraint.equals(">"))
			return GREATERTHAN;
		if (sConstraint.equals("<"))
			return LESSTHAN;
		if (sConstraint.equals("="))
			return EQUALS;
		if (sConstraint.equals("<="))
			return LESSTHANOREQUAL;
		if (sConstraint.equals(">="))
			return GREATERTHANOREQUAL;
		return NOCONSTRAINT;
	}

	/**
	 * True when the fund's value for the chosen field satisfies the comparison against
	 * lCompareValue.
	 */
	private boolean checkConstraint(hiernode node,
			int nConstraintField, // which type of value to compare
			int nConstraintType, // greater than, lesser than, equal to
			long lCompareValue // value to compare against
	) {

		long lVal = getValFromFund(node, nConstraintField);

		return compareConstraints(lVal, nConstraintType, lCompareValue);
	}

	/**
	 * Reads the fund's row through m_FundHash and derives the requested value. Free balance is
	 * appropriation minus expenditure minus lien. Cash balance is appropriation minus expenditure.
	 * The percentages divide by appropriation and truncate toward zero.
	 */
	private long getValFromFund(hiernode node,
			int nConstraintField) {
		money val = null;
		long lVal = -1;
		int nApproCol = m_FundModel.findColumn("appro");
		int nExpendCol = m_FundModel.findColumn("expend");
		int nEncumCol = m_FundModel.findColumn("lien");

		// A code missing from the current hash yields -1, and that -1 is still compared. For
		// example, "< 0" would match such a fund.
		Integer index = (Integer) m_FundHash.get((node.getCode()));
		if (index == null) {
			logger.debug("in getValFromFunds");
			logger.debug("index for " + node.toString() + " is null");
			logger.debug("Check the validity of the fbal file. Possible corruption");

			return -1;
		}
		int nIndex = index.intValue();
		switch (nConstraintField) {
		case EXPEND:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nExpendCol));
			lVal = val.valueOf();
			break;
		case APPRO:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nApproCol));
			lVal = val.valueOf();
			break;
		case ENCUM:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nEncumCol));
			lVal = val.valueOf();
			break;
		case FREEBAL:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nApproCol));
			val.subtract((String) m_FundModel.getValueAt(nIndex,
					nExpendCol));
			val.subtract((String) m_FundModel.getValueAt(nIndex,
					nEncumCol));
			lVal = val.valueOf();
			break;
		case CASHBAL:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nApproCol));
			val.subtract((String) m_FundModel.getValueAt(nIndex,
					nExpendCol));
			lVal = val.valueOf();
			break;
		case PERCENTFREE:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nApproCol));
			long lAppro = val.valueOf();
			val.subtract((String) m_FundModel.getValueAt(nIndex,
					nExpendCol));
			val.subtract((String) m_FundModel.getValueAt(nIndex,
					nEncumCol));
			long lSpend = val.valueOf();
			// Free amount over appropriation. For example, appropriation 1000, expenditure 250 and
			// lien 150 give 600 / 1000 * 100 = 60.
			lVal = (long) (((float) lSpend / (float) lAppro) * 100);
			break;
		case PERCENTSPEND:
			val = new money((String) m_FundModel.getValueAt(
					nIndex, nApproCol));
			lAppro = val.valueOf();
			money expend = new money((String) m_FundModel
					.getValueAt(nIndex, nExpendCol));
			long lExpend = expend.valueOf();
			// With appropriation 1000 and expenditure 333, the result is 33.3, truncated to 33.
			lVal = (long) (((float) lExpend / (float) lAppro) * 100);
			break;
		}
		return lVal;
	}

	/**
	 * An unrecognized comparison type returns false.
	 */
	private boolean compareConstraints(long lVal, int nConstraintType,
			long lCompareValue) {
		boolean ret = false;
		switch (nConstraintType) {
		case NOCONSTRAINT:
			ret = true;
			break;
		case GREATERTHAN:
			ret = (lVal > lCompareValue) ? true : false;
			break;
		case LESSTHAN:
			ret = (lVal < lCompareValue) ? true : false;
			break;
		case EQUALS:
			ret = (lVal == lCompareValue) ? true : false;
			break;
		case GREATERTHANOREQUAL:
			ret = (lVal >= lCompareValue) ? true : false;
			break;
		case LESSTHANOREQUAL:
			ret = (lVal <= lCompareValue) ? true : false;
			break;
		}

		return ret;
	}

	/**
	 * Searches every grouping level below startingNode and compares each leaf's display text, not
	 * its code, with sTarget.
	 */
	private boolean fundInHierarchy(hiernode startingNode, String sTarget) {
		int nNumChildren = startingNode.getChildCount();
		hiernode childNode;
		for (int i = 0; i < nNumChildren; i++) {
			childNode = (hiernode) startingNode.getChildAt(i);

			if (!childNode.isLeaf()) {
				if (fundInHierarchy(childNode, sTarget))
					return true;
			} else if (childNode.toString().equals(sTarget)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recurses through groupings. In each grouping it removes the first leaf whose code matches
	 * and rewrites that grouping's file. A grouping holding the fund twice loses only one entry
	 * per call.
	 */
	private void deleteFundFromHierarchy(hiernode startingNode,
			String sTarget) {
		int nNumChildren = startingNode.getChildCount();
		hiernode childNode;
		for (int i = 0; i < nNumChildren; i++) {
			childNode = (hiernode) startingNode.getChildAt(i);
			if (!childNode.isLeaf()) {
				deleteFundFromHierarchy(childNode, sTarget);
			} else if (childNode.getCode().equals(sTarget)) {
				m_TreeModel.removeNodeFromParent(childNode);
				createHierXFile(startingNode.getFileLevelNode());
				return;
			}
		}
	}

	/**
	 * Depth-first search that collects clones of matching leaves. The originals stay in place
	 * while the clones go under Temp.
	 */
	private void recursiveFind(hiernode startingNode,
			int nConstraintField, // which type of value to compare
			int nConstraintType, // greater than, lesser than, equal to
			long lCompareValue, // value to compare against
			Vector vResults) // generated list
	{
		int nNumChildren = startingNode.getChildCount();
		hiernode childNode;
		for (int i = 0; i < nNumChildren; i++) {
			childNode = (hiernode) startingNode.getChildAt(i);
			if (!childNode.isLeaf())
				recursiveFind(childNode, nConstraintField, nConstraintType,
						lCompareValue, vResults);
			else {
				if (checkConstraint(childNode, nConstraintField, nConstraintType,
						lCompareValue))
					vResults.add(childNode.clone());
			}
		}
	}

	/**
	 * Opens the picker in quick-list mode. Picked funds go into the Temp child named by the panel,
	 * and the flag is cleared by doneQuickList.
	 */
	private void showQuickList() {
		// make sure that we know we're in a quick list mode
		m_bInQuickList = true;
		m_QuickPanel = new quicklistpanel(m_FundCode, m_FundDesc, true);
		m_QuickPanel.startPanel();
		m_QuickPanel.addHierEventListener(this);
		m_QuickDialog = new iiidialog(m_QuickPanel, getTopLevelFrame(), true) {
			public void windowClosing(WindowEvent e) {
				if (m_bInQuickList)
					doneQuickList();
				else
					doneInsertFund();

			}
		};
		m_QuickDialog.setTitle(m_String.getString("Quick List"));
		m_QuickDialog.pack();
		m_QuickPanel.requestFocus();
		m_QuickDialog.show();
	}

	/**
	 * Clears the quick-list flag even when no dialog is open.
	 */
	private void doneQuickList() {
		if (m_QuickDialog != null) {
			m_QuickPanel.removeHierEventListener(this);
			m_QuickDialog.dispose();
			m_QuickDialog = null;
			m_QuickPanel = null;
		}
		m_bInQuickList = false;
	}

	/**
	 * Queues the selection on the event thread. With bExpand the row is expanded and the path
	 * selected; without it the row is only selected, and the tree then takes focus.
	 */
	private void invokeExpandTree(final TreePath p, final JTree t,
			final boolean bExpand) {
		SwingUtilities.invokeLater(new Runnable() {
			private TreePath path = p;
			private JTree tree = t;

			public void run() {
				int nRow = tree.getRowForPath(path);
				if (bExpand) {
					tree.expandRow(nRow);
					tree.setSelectionPath(path);
				} else
					tree.setSelectionRow(nRow);
				tree.requestFocus();
			}
		});
	}

	/**
	 * True when the node or any of its ancestors is the TEMP node.
	 */
	private boolean isTempNode(hiernode node) {
		if (node.getNodeType() == hiernode.Level.TEMP)
			return true;
		hiernode myNode = node;
		hiernode parentNode;
		while ((parentNode = (hiernode) myNode.getParent()) != null) {

			if (parentNode.getNodeType() == hiernode.Level.TEMP)
				return true;
			else
				myNode = parentNode;
		}
		return false;
	}

	/**
	 * True when the node's top-level ancestor is Old Funds, or Old Hierarchies when hierarchies
	 * exist. Null, or no top-level ancestor, counts as not old.
	 */
	private boolean isOld(hiernode node) {
		if (node == null)
			return false;
		hiernode parentNode = node.getTopLevelNode();
		if (parentNode == null)
			return false;
		if ((m_bHasHierDir && parentNode.equals(m_OldHierRoot))
				|| parentNode.equals(m_OldFundRoot)) {

			return true;
		}
		return false;
	}

	/**
	 * Handles the keyboard bindings and the QUIT and DONE POSTING reports from the sub panels.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals(DELETE_ACTION) && m_LastNodeSelected != null) {
			// The Delete key ignores old nodes, the root and top-level nodes; it does nothing
			// until a node has been selected.
			if (isOld(m_LastNodeSelected) || m_LastNodeSelected.equals(m_Root)
					|| m_LastNodeSelected.getNodeType() == hiernode.Level.TOP)
				return;
			doDelete();
		} else if (command.equals(CTRL_T)) {
			// Moves one tab forward (Shift+Ctrl+T moves back) only when that tab is enabled.
			String sIndex = m_TabPane.getAdjustedTab(1);
			if (m_TabPane.isEnabledAt(sIndex)) {
				m_TabPane.setSelectedIndex(sIndex);
			}
         } else if (command.equals(SHIFT_CTRL_T)) {
            String sIndex = m_TabPane.getAdjustedTab(-1);
            if (m_TabPane.isEnabledAt(sIndex)) {
                m_TabPane.setSelectedIndex(sIndex);
            }
		} else if (e.getSource() == m_FundAdjustPanel && command.equals("QUIT")) {
		    if (m_TabPane.getSelectedId().equals(ADJUST_TAB))
		        m_TabPane.setSelectedIndex(0);
		} else if (e.getSource() == m_FundAdjustPanel
				&& command.equals("DONE POSTING")) {
		    if (m_TabPane.getSelectedId().equals(ADJUST_TAB))
		        m_TabPane.setSelectedIndex(0);
			// After posting, balances have changed, so the whole tree and both fund models are
			// reloaded.
			reloadData();
		} else if (e.getSource() == m_ActivityPanel && command.equals("QUIT")) {
		    m_TabPane.setSelectedIndex(0);
		} else if (e.getSource() == m_ManagePanel && command.equals("QUIT")) {
		    m_TabPane.setSelectedIndex(0);
		}
	}

	/**
	 * Returns "" for a missing field, so the row built in addNewFundToTree never holds null.
	 */
	private String getContent(FundRecord frec, String sSpec) {
		String content = FieldUtils.getContent(frec, sSpec);
		return content != null ? content : "";
	}

	/**
	 * Adds a freshly created fund to the current model, vectors, hash and tree. The row values are
	 * appended by position, so their order must line up with m_FundModel's columns.
	 */
	private void addNewFundToTree(FundRecord frec) {

		Vector v = new Vector(23);

		String sCode = getContent(frec, "610");

		// Codes shorter than five characters are padded with spaces. For example, "AB" becomes "AB
		// ", and that padded form is the key used in the vectors and hash.
		while (sCode.length() < 5)
			sCode += " ";

		String sDesc = getContent(frec, "a");

		v.addElement(sCode);
		v.addElement(getContent(frec, "612"));
		v.addElement(getContent(frec, "614"));
		v.addElement(getContent(frec, "616"));
		v.addElement(getContent(frec, "618"));
		v.addElement(getContent(frec, "620"));
		v.addElement(getContent(frec, "622"));
		v.addElement(getContent(frec, "624"));
		v.addElement(getContent(frec, "626"));
		v.addElement(getContent(frec, "628"));
		v.addElement(getContent(frec, "630"));
		v.addElement(sDesc);
		v.addElement(getContent(frec, "632"));
		v.addElement(getContent(frec, "634"));
		v.addElement(getContent(frec, "636"));
		v.addElement(getContent(frec, "638"));
		v.addElement(getContent(frec, "640"));
		v.addElement(getContent(frec, "642"));
		v.addElement(getContent(frec, "600"));
		v.addElement(getContent(frec, "b"));
		v.addElement(getContent(frec, "c"));
		v.addElement(getContent(frec, "646"));

		m_FundModel.addRow(v);

		m_FundCode.add(sCode);
		m_FundDesc.add(sDesc);

		hiernode node = new hiernode(sCode, hiernode.Level.LEAF,
				sDesc);
		m_CurrentFundRoot.addChild(node);
		int index[] = new int[1];
		index[0] = m_CurrentFundRoot.getIndex(node);
		m_TreeModel.nodesWereInserted(m_CurrentFundRoot, index);
		// The new row is the last one, so its index is the row count minus one.
		m_FundHash
				.put((node.getCode()), new Integer(m_FundModel.getRowCount() - 1));
		// Rebuilding the current funds node updates the count shown in its label.
		redisplayCurrentFunds();

	}

	/**
	 * Closes whatever record the editor holds; it is a no-op when the editor is empty.
	 */
	private void closeFundRecord() {
		if (m_FundDetailPanel.getRecord() != null) {
			logger.debug("closeLastFundRecord: closing " + m_FundDetailPanel.getRecord().getRecordID());
			m_FundDetailPanel.getRecord().close();
		}
	}
    
	/**
	 * Loads the fund record by code from the old or current store; it logs and returns null when
	 * loading fails.
	 */
	private FundRecord getFundRecord(hiernode node, boolean bOld) {
		FundRecord frec;
		
		if (bOld) {
			logger.debug(">getFundRecord: attempting to load old fund   : " + node.getCode());
			frec = FundRecord.getOldFundRecord(this, node.getCode());
		} else {
			logger.debug(">getFundRecord: attempting to load current fund: " + node.getCode());
			frec = FundRecord.getFundRecord(this, node.getCode());	
		}
		
		if (frec == null) {
			logger.debug(">getFundRecord: unable to load fund record");
		}
		
		return frec;
	}

	/**
	 * Only the table card can supply a fund. Table row n is taken to be child n of the selected
	 * grouping, so the rows must stay in child order. A non-leaf row or no selection yields null.
	 */
	FundRecord getSelectedFund() {
		FundRecord frec = null;
		if (m_sCurrentCard.equals(TABLE_PANEL)) {
			int row = m_Table.getSelectedRow();
			if (row >= 0) {
				hiernode node = (hiernode) m_LastNodeSelected.getChildAt(row);
				if (node != null && node.isLeaf())
					frec = getFundRecord(node, isOld(node));
			}
		}
		return frec;
	}
	
	/**
	 * On the record card, switches between editing and read-only. Leaving edit mode calls
	 * quitRecords, and when that is not refused (-1) the record is reopened for reading and
	 * reloaded. Edit and View are then enabled opposite to each other.
	 */
	void toggleEditMode() {
    	if (m_sCurrentCard.equals(DATA_PANEL)) {
    		if (m_FundDetailPanel.isEditing()) {
    			m_FundDetailPanel.setMode(1);
    			
    			RecordID recID = m_FundDetailPanel.getRecord().getRecordID();
    			
    			if (m_FundDetailPanel.quitRecords(this) != -1) {
    				m_FundDetailPanel.setBackToReadOnly();
    				m_FundDetailPanel.setRecord((WorkRec) null);

    				WorkRec rec = (WorkRec)
    					RecordManager.Utils.openRecord(this, recID,
    							RecordOp.READ);
    				
    				rec.load();
    				m_FundDetailPanel.setRecord(rec);
    				m_FundDetailPanel.requestFocus();
    				m_FundDetailPanel.updateStatusBar();
    			}
    		} else {
                m_FundDetailPanel.setMode(2);
                m_FundDetailPanel.doEdit();
    			m_FundDetailPanel.updateStatusBar();
    		}
    		m_EditAction.setEnabled(!m_FundDetailPanel.isEditing());
    		m_ViewAction.setEnabled(m_FundDetailPanel.isEditing());
    	}
    }

	/**
	 * Shows a fund record in the editor. It also disables the grouping actions and sets Delete and
	 * Move Fund by fund kind and maintain rights.
	 */
	void editOrViewFund(FundRecord fundrec, boolean bEdit) {
		hiernode fundnode;
		hiernode hierroot;
		
		boolean bOldFund = fundrec.getRecordType() == RecordType.OLD_FUND;
		
		boolean bHasMaintainAuth = user.getCurrentUser().hasAuthorization(
				85);

		m_insertGroupingAction.setEnabled(false);
		m_insertFundAction.setEnabled(false);
		m_newFundAction.setEnabled(false);
		m_findFundAction.setEnabled(false);
		m_NewFund.setEnabled(false);
		m_InsertFund.setEnabled(false);
		m_NewGrouping.setEnabled(false);
		m_Find.setEnabled(false);
		m_RenameGroup.setEnabled(false);
		m_MoveGroup.setEnabled(false);
		m_MoveFund.setEnabled(false);

		if (bHasMaintainAuth) {
			fundnode = (hiernode) m_Tree.getLastSelectedPathComponent();
			hierroot = fundnode.getTopLevelNode();

			// Move Fund is offered only under Temp, Hierarchies or Old Hierarchies, where a fund
			// is a movable grouping entry.
			if (isTempNode(fundnode)
					|| hierroot != null
					&& (hierroot.equals(m_HierRoot) || hierroot
							.equals(m_OldHierRoot))) {
				m_MoveFund.setEnabled(true);
			}
		}

		// Old fund records can never be deleted from here.
		if (!bOldFund && bHasMaintainAuth) {
			m_deleteAction.setEnabled(true);
			m_Delete.setEnabled(true);
		} else {
			m_deleteAction.setEnabled(false);
			m_Delete.setEnabled(false);
		}

		// Edit mode requires maintain rights; otherwise the record opens read-only.
		if (bEdit && bHasMaintainAuth) {
			m_FundDetailPanel.setMode(2);
		} else {
			m_FundDetailPanel.setMode(1);
		}
		
		// The previous record is closed before the new one is set, so only one fund record stays
		// open in the editor.
		closeFundRecord();

		m_FundDetailPanel.setVisible(true);
		m_FundDetailPanel.setRecord(fundrec);

		m_EditAction.setEnabled(!m_FundDetailPanel.isEditing() && bHasMaintainAuth);
		m_ViewAction.setEnabled(m_FundDetailPanel.isEditing());

		showPanel(DATA_PANEL);
	}

	/**
	 * Report views apply to any node except the root and the two hierarchy top nodes.
	 */
	private boolean canManage(hiernode node) {
		return  node != m_HierRoot && node != m_OldHierRoot && node != m_Root;
	}

    /**
     * Loads lazily on first expansion or selection. Expanding the root loads the hierarchies (when
     * present) and old funds. Each top node loads only its own part, and an isHierNodeLoaded flag
     * stops a second load.
     */
    private void loadHierNode(hiernode node) {
        if (node == null)
            return;

        if (node.equals(m_Root)) {
            if (m_bHasHierDir) {
                if  (!m_HierRoot.isHierNodeLoaded()) {
                    logger.debug("hierroot not loaded; loading");
                    Hashtable h = milstdprotocol.getHierFile("hier");
                    Vector v = (Vector) h.get("file");
                    parseHierfile(v, m_HierRoot);
                    m_HierRoot.setHierNodeLoaded(true);
                }

                if (!m_OldHierRoot.isHierNodeLoaded()) {
                    logger.debug("oldhierroot not loaded; loading");
                    Hashtable h = milstdprotocol.getHierFile("oldhier");
                    Vector v = (Vector) h.get("file");
                    parseHierfile(v, m_OldHierRoot);
                    m_OldHierRoot.setHierNodeLoaded(true);
                }
            }

            if (!m_OldFundRoot.isHierNodeLoaded()) {
            	logger.debug("oldfundroot not loaded; loading");
                getOldFundData();
                m_OldFundRoot.setHierNodeLoaded(true);
            }
        } else if (node.equals(m_HierRoot)) {
            if (m_bHasHierDir && !m_HierRoot.isHierNodeLoaded()) {
            	logger.debug("hierroot not loaded; loading 1");
                Hashtable h = milstdprotocol.getHierFile("hier");
                Vector v = (Vector) h.get("file");
                parseHierfile(v, m_HierRoot);
                m_HierRoot.setHierNodeLoaded(true);
            }
        } else if (node.equals(m_OldHierRoot)) {
            if (m_bHasHierDir && !m_OldHierRoot.isHierNodeLoaded()) {
            	logger.debug("oldhierroot not loaded; loading 1");
            	// Old fund data is loaded before the old hierarchies are parsed.
            	if (!m_OldFundRoot.isHierNodeLoaded()) {
            	    getOldFundData();
            	    m_OldFundRoot.setHierNodeLoaded(true);
            	}
                Hashtable h = milstdprotocol.getHierFile("oldhier");
                Vector v = (Vector) h.get("file");
                parseHierfile(v, m_OldHierRoot);
                m_OldHierRoot.setHierNodeLoaded(true);
            }
        } else if (node.equals(m_OldFundRoot)) {
            if (!m_OldFundRoot.isHierNodeLoaded()) {
            	logger.debug("oldfundroot not loaded; loading 1");
                getOldFundData();
                m_OldFundRoot.setHierNodeLoaded(true);
            }
        }
    }
    
	/**
	 * Any non-null node with children counts as a grouping.
	 */
	private boolean isGroupingNode(hiernode node) {
		if (node == null)
			return false;
		if (node.isLeaf())
			return false;
		return true;
	}
	
    /**
     * Picks the level that decides which handlers run. Null or the root gives ROOT. Otherwise the
     * node, or its top-level ancestor, is checked against each top node in turn, then Temp. Any
     * other node falls back to ROOT.
     */
    private Hier.Level getLevel(hiernode node) {
        
        if (node == m_Root || node == null)
            return ROOT;
        else if (node == m_CurrentFundRoot || m_CurrentFundRoot == node.getTopLevelNode())
            return FUNDS;
        else if (node == m_HierRoot || m_HierRoot == node.getTopLevelNode())
            return HIER;
        else if (node == m_OldFundRoot || m_OldFundRoot == node.getTopLevelNode())
            return OLDFUNDS;
        else if (node == m_OldHierRoot || m_OldHierRoot == node.getTopLevelNode())
            return OLDHIER;
        else if (isTempNode(node))
            return TEMP;
        else {
        	logger.debug("got unknown level for node: " + node);
            return ROOT;
        }
    }

	/**
	 * Fires the level event for a new selection. Reselecting the same node or a null node does
	 * nothing. m_LastNodeSelected is updated only after the handlers, which see the previous node
	 * through getLastNode.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		hiernode node = (hiernode) e.getPath().getLastPathComponent();
		if (node == m_LastNodeSelected || node == null)
			return;
		
        final hiernode nodeLast = m_LastNodeSelected;
        final hiernode nodeCurrent = node;
        final boolean isLeaf = node != null ? node.isLeaf() : false;
        final boolean isParent = node != null ? node.isTopLevel() : false;
        
        Hier.ActionEvent actionEvent = new Hier.ActionEvent() {
            public hiernode getNode() {
                return node;
            }

            public hiernode getLastNode() {
                return nodeLast;
            }
        };
        
        logger.debug(actionEvent.toString());
        fireHierAction(actionEvent, getLevel(node));
        
        m_LastNodeSelected = node;
    }
	
	/**
	 * EventListenerList stores pairs of (class, listener), so the loop steps by two from the end.
	 * Each cast selects the matching actionEvent overload at compile time.
	 */
	private void fireHierAction(Hier.ActionEvent e, Hier.Level l) {
        Object[] listeners = m_HierListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == Hier.ActionListener.class) {
                
                if (l instanceof Hier.Root)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Root)l);
                else if (l instanceof Hier.Funds)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Funds)l);
                else if(l instanceof Hier.Hierarchy)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Hierarchy)l);
                else if (l instanceof Hier.Oldhier)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Oldhier)l);
                else if (l instanceof Hier.Oldfunds)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Oldfunds)l);
                else if (l instanceof Hier.Temporary)
                    ((Hier.ActionListener) listeners[i + 1]).actionEvent(e,
                            (Hier.Temporary)l);
                else {
                    System.out.println("invalid fund Level, dumping stack.");
                    Thread.currentThread().dumpStack();
                }
            }
        }
    }

	public void treeCollapsed(TreeExpansionEvent e) {
	}

	/**
	 * Expanding a top node is what triggers its first load.
	 */
	public void treeExpanded(TreeExpansionEvent e) {
		hiernode node = (hiernode) e.getPath().getLastPathComponent();
		loadHierNode(node);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Right-clicking selects the row under the pointer before the menu shows. A click outside any
	 * row gives a null path, which clears the selection.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Point p = m_PopupMenu.getPointInvokedAt();
		TreePath path = m_Tree.getPathForLocation(p.x, p.y);
		m_Tree.setSelectionPath(path);
	}

	/**
	 * Move Group and Move Fund both use showMoveGroup, which works on whichever node is selected.
	 */
	public void popupAction(popupevent e) {
		switch (e.getID()) {
		case 27: // Delete
			doDelete();
			break;
		case 30: // Find Fund
			doFindFund();
			break;
		case 31: // Insert Fund
			showInsertFund();
			break;
		case 28: // New Fund
			doNewFund();
			break;
		case 29: // New Grouping
			doInsertGrouping();
			break;
		case 33: // Quick List
			showQuickList();
			break;
		case 51: // Rename Group
			doRenameGroup();
			break;
		case 50: // Move Group
			showMoveGroup();
			break;
		case 52: // Move Fund
			showMoveGroup();
			break;
		default:
			break;
		}
	}

	public void recordAction(recordevent e) {
		switch (e.getID()) {
		case 4: {
			// return to the table of the parent grouping
			hiernode node = (hiernode) m_LastNodeSelected.getParent();
			scrollAndFocusOn(node);
			// Mode 3 is the mode doNewFund sets, so the fund file lock taken there is released
			// when the editor returns from a new record.
			if (m_FundDetailPanel.getMode() == 3)
				fundrec.unlockfile();
			// Returning from the editor rebuilds the parent grouping's table without totals and
			// shows the table card.
			m_HierTableModel.clearData();
			m_HierTableModel.noTotals();
			loadHierNode(node);
			createGroupingSummary(node);
			m_HierTableModel.fireTableChanged(new TableModelEvent(m_HierTableModel));
			showPanel(TABLE_PANEL);
			break;
		}
		case 7: {
			// a new fund record was saved
			if (m_FundDetailPanel.getMode() != 3)
				return;

			FundRecord frec = (FundRecord) m_FundDetailPanel.getRecord();
			String sCode = FieldUtils.getContent(frec, "610");
			// A fund code must be 1 to 15 characters; otherwise the save is refused with a message
			// and the record stays open.
			if (sCode == null || sCode.length() == 0 || sCode.length() > 15) {
				milmsgbox m = new milmsgbox();
				m.addMessage(m_String.getString("Invalid fund code."));
				m.addMessage(m_String.getString("Your record can not be saved."));
				m.showDialog(this);
				return;
			}

			// A code already under current funds is refused, matched by code or by display text.
			hiernode newNode = findFund(sCode, m_CurrentFundRoot);
			if (newNode != null) {
				milmsgbox m = new milmsgbox();
				m.addMessage(m_String.getString("That fund code already exists"));
				m.showDialog(this);
				return;
			}

			m_Tree.setEnabled(true);
			// A result of 0 takes the success path: the editor switches to mode 2, the fund joins
			// the tree and model, and the code index reloads.
			if (RecordUtils.createRecord(frec, new RecordUtils.DefaultUpdateHandler(this))
					== 0) {
				m_FundDetailPanel.setMode(2);
				m_ActionMgr.remove("PrintLabel");
		        m_ActionMgr.remove("QueueLabel");    
		        m_ActionMgr.remove("Q&ueue Spine Labels to Print");
				addNewFundToTree(frec);
				ndxrec.getInstance(RecordType.FUND).reload();
				m_bNeedToReloadFixcodes = true; // defer fundcode model refresh
												// until back in Management
												// Programs
				newNode = findFund(sCode, m_CurrentFundRoot);
				// If the new fund cannot be found in the rebuilt node, the view falls back to the
				// current funds table.
				if (newNode == null) {
					scrollAndFocusOn(m_CurrentFundRoot);
					m_FundDetailPanel.setVisible(false);
					showPanel(TABLE_PANEL);
				} else {
					scrollAndFocusOn(newNode);
				}
			} else {
				scrollAndFocusOn(m_CurrentFundRoot);
				m_FundDetailPanel.setVisible(false);
				showPanel(TABLE_PANEL);
			}
			// The fund file lock is released after every save that passed the checks, whether or
			// not the record was created.
			fundrec.unlockfile();
			break;
		}
		case 27:
			// Event 27 releases the lock when in new-record mode, re-enables the tree and New, and
			// returns to the table card.
			if (m_FundDetailPanel.getMode() == 3)
				fundrec.unlockfile();
			m_FundDetailPanel.setMode(2);
			m_ActionMgr.remove("PrintLabel");
            m_ActionMgr.remove("QueueLabel");
            m_ActionMgr.remove("Q&ueue Spine Labels to Print");
			m_Tree.setEnabled(true);
			m_newFundAction.setEnabled(true);
			m_FundDetailPanel.setVisible(false);
			showPanel(TABLE_PANEL);
			break;
		default:
			break;
		}
	}

	// Implements ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
	    logger.debug("hierpanel: valueChanged ... ");
	    
		// A selected table row maps to child n of the selected grouping. Edit and View are
		// switched on for a fund row, with Edit needing maintain rights. Nothing is switched off
		// here.
		int row = m_Table.getSelectedRow();
		boolean bFundLevel = false;
		hiernode node = null;
		
		// May now be on fund level
		//
		if (row >= 0) {
			node = (hiernode) m_LastNodeSelected.getChildAt(row);
			if (node != null && node.isLeaf())
				bFundLevel = true;
		}
		
		if (user.getCurrentUser().hasAuthorization(85) && bFundLevel) {
			m_EditAction.setEnabled(true);
		}
		
		if (bFundLevel) {
			m_ViewAction.setEnabled(true);
		}
	}

	public void hiereventAction(hierevent e) {

		// Event 1 extends the current tree path with the fund node carried in the event data and
		// selects it, moving the tree down to that fund.
		if (e.getId() == 1) {
			if (e.getData() == null)
				return;
			Vector vData = (Vector) e.getData();
			hiernode fundNode = (hiernode) vData.elementAt(0);
			TreePath path = m_Tree.getLeadSelectionPath();
			if (path == null)
				return;
			hiernode node = (hiernode) path.getLastPathComponent();
			if (node == null)
				return;
			path = path.pathByAddingChild(fundNode);
			m_Tree.setSelectionPath(path);
			m_Tree.makeVisible(path);
		}
		// Event 3 selects the parent of the current path, moving the tree up one level.
		if (e.getId() == 3) {
			TreePath path = m_Tree.getLeadSelectionPath();
			if (path == null)
				return;
			path = path.getParentPath();
			int nRow = m_Tree.getRowForPath(path);
			m_Tree.expandRow(nRow);
			m_Tree.setSelectionRow(nRow);
			scrollAndFocusOn(m_LastNodeSelected);
		} else if (e.getId() == 4) {
			doInsertFund((String) e.getData());
		} else if (e.getId() == 5) {
			if (m_bInQuickList)
				doneQuickList();
			else
				doneInsertFund();
		}
	}

	/**
	 * Prints according to the selected tab: the table through the mediator, either chart, or the
	 * status panel for the report and status tabs. It returns true in every case.
	 */
	public boolean print() {
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
        if (m_TabPane.getSelectedId().equals(DETAIL)) {
			m_Mediator.printTable(printer, m_Table);
		} else if (m_TabPane.getSelectedId().equals(PIE_CHART)) {
			m_PieChartPanel.doPrint(printer);
		} else if (m_TabPane.getSelectedId().equals(BAR_CHART)) {
			m_BarChartPanel.doPrint(printer);
		} else if (m_TabPane.getSelectedId().equals(MANAGE)) {
			m_FundStatus.doPrint(printer);
		} else if (m_TabPane.getSelectedId().equals(STATUS)) {
			m_FundStatus.doPrint(printer);
		}

		return true;
	}

	/**
	 * Installs this panel's actions into the given manager. Each action object is created once and
	 * reused, but is re-added and given its starting enabled state on each call. The first manager
	 * passed in is kept for later calls from stateChanged and recordAction.
	 */
	public void setupActions(iiiactionmanager ieam) {
		if (m_ActionMgr == null)
			m_ActionMgr = ieam;
		
		if (m_Toolbar == null)
			setToolbar();

		ieam.createMenu("&Tools");

		if (m_newFundAction == null) {
			m_newFundAction = new iiiaction("NewFund", "&New",
					"New", "New Fund", "new.png"
					) {
				public void actionPerformed(ActionEvent e) {
					doNewFund();
				}
			};
		}

		// New is enabled by maintain rights. Delete, Put, Find and New Grp start disabled until
		// DisplayManager enables them for the selected node.
		m_newFundAction.setEnabled(user.getCurrentUser().hasAuthorization(
				85));
		ieam.add("&Tools", m_newFundAction, true);

		if (m_deleteAction == null) {
			m_deleteAction = new iiiaction("DeleteGrouping", "&Delete",
					"Delete", "Delete Fund or Group", "delete.png"
					) {
				public void actionPerformed(ActionEvent e) {
					doDelete();
				}
			};
		}
		m_deleteAction.setEnabled(false);
		ieam.add("&Tools", m_deleteAction, true);

		if (m_insertFundAction == null) {
			m_insertFundAction = new iiiaction("InsertFund", "P&ut",
					"Put", "Put Fund Into Group", "put.png"
					) {
				public void actionPerformed(ActionEvent e) {
					showInsertFund();
				}
			};
		}
		m_insertFundAction.setEnabled(false);
		ieam.add("&Tools", m_insertFundAction, true);

		if (m_quickListAction == null) {
			m_quickListAction = new iiiaction("QuickList", "&Quick List",
					"Quick List", "Quick List", "quick_list.png"
					) {
				public void actionPerformed(ActionEvent e) {
					showQuickList();
				}
			};
		}
		m_quickListAction.setEnabled(true);
		ieam.add("&Tools", m_quickListAction, true);

		if (m_findFundAction == null) {
			m_findFundAction = new iiiaction("FindFund", "&Find",
					"Find", "Find Fund", "find_funds.png"
					) {
				public void actionPerformed(ActionEvent e) {
					doFindFund();
				}
			};
		}
		m_findFundAction.setEnabled(false);
		ieam.add("&Tools", m_findFundAction, true);

		if (m_insertGroupingAction == null) {
			m_insertGroupingAction = new iiiaction("InsertGrouping", "New &Grp",
			        "New Grp", "Create a New Group", "add_group.png"
					) {
				public void actionPerformed(ActionEvent e) {
					doInsertGrouping();
				}
			};
		}
		m_insertGroupingAction.setEnabled(false);
		ieam.add("&Tools", m_insertGroupingAction, true);

		// Edit and View Actions
		
		if (m_EditAction == null) {
			m_EditAction = new iiiaction(EDIT_ACTN, "&Edit",
			        "&Edit", "Edit Fund", "edit.png") {
				public void actionPerformed(ActionEvent e) {
				    System.out.println("is this being called?");
					FundRecord frec = getSelectedFund();

					if (frec != null)
						editOrViewFund(frec, true);
					else 
					    toggleEditMode();
				}
			};
			
			m_EditAction.setEnabled(false);
		}
		
		ieam.add(iiiactionmanager.GO_MENU, m_EditAction, true);
		
		if (m_ViewAction == null) {
			m_ViewAction = new iiiaction(VIEW_ACTN, "&View", "&View",
					"View Fund", "view_record.png") {
				public void actionPerformed(ActionEvent e) {
                    System.out.println("is this view being called?");
					FundRecord frec = getSelectedFund();

					if (frec != null)
						editOrViewFund(frec, false);
					else 
					    toggleEditMode();
				}
			};
			
			m_ViewAction.setEnabled(false);
		}

		ieam.add(iiiactionmanager.GO_MENU, m_ViewAction, true);
		
		if (m_PrintActn == null) {
			m_PrintActn = new iiiaction("PrintTable",
					"&Print (Standard Printer)",
					"Print", "Print (Standard Printer)", "print.png"
					) {
				public void actionPerformed(ActionEvent e) {
					print();
				}
			};
		}
		ieam.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		
		// The parent window is looked up once here. The clear-payment-history dialog is opened
		// with it as a Frame.
		Window parent = SwingUtilities.getWindowAncestor(this);
		if (m_ClearPHAction == null) {
			m_ClearPHAction = new iiiaction("clearPHistory",
					"&Clear Payment History",
					"Clear Payment History", "Clear Payment History"
					) {
				public void actionPerformed(ActionEvent e) {
					FundHistoryPanel fhp = new FundHistoryPanel(
							FundHistoryPanel.Method.NONE);
					fhp.showClearPaymentHistoryDialog((Frame) parent, true);
				}
			};
		}
		ieam.add("&Tools", m_ClearPHAction, false);
		boolean bMaintainfunds = user.getCurrentUser().hasAuthorization(
				85);
		m_ClearPHAction.setEnabled(bMaintainfunds);

	}

	/**
	 * Removes this panel's menu and actions by name, restores the toolbar order saved in
	 * setToolbar, and clears m_Toolbar so the next setupActions reads it again.
	 */
	public void removeActions(iiiactionmanager ieam) {
		ieam.removeMenu("&Tools");
		ieam.remove("clearPHistory");
		ieam.remove("FindFund");
		ieam.remove("NewFund");
		ieam.remove("InsertFund");
		ieam.remove("InsertGrouping");
		ieam.remove("QuickList");
		ieam.remove("DeleteGrouping");
		ieam.remove(EDIT_ACTN);
		ieam.remove(VIEW_ACTN);
		ieam.remove("PrintTable");
		
        if (m_Toolbar != null) {
            m_Toolbar.setOrder(m_OrigToolbarOrder);
            m_Toolbar.validate();
            m_Toolbar = null;
        }
	}

	/**
	 * Leaves the fund screen and returns false when the user declines to leave. Pending fund code
	 * reloads happen first. A new-record edit is cancelled through doCancel, and an open record or
	 * adjustment must agree to quit. Activity and report panels are told to quit, and the editor
	 * is then emptied.
	 */
	public boolean quitFromFund() {
	    if (m_bNeedToReloadFixcodes) {
			fixcodes.getInstance().reloadFundCodes();
			m_bNeedToReloadFixcodes = false;
		}
		if (m_FundDetailPanel.getMode() == 3) {
			return m_FundDetailPanel.doCancel(); // cancel any inprogress new
													// fund requests and unlock
													// fund file for other users
		}

		if (m_FundDetailPanel.getRecord() != null
				&& m_sCurrentCard.equals(DATA_PANEL) 
				&& m_FundDetailPanel.doQuit(false) == -1) {
			return false;
		}
		
		boolean bTabSelected = m_TabPane.getSelectedId() != null;
		
		if (bTabSelected && m_TabPane.getSelectedId().equals(ADJUST_TAB)) {
			if (!m_FundAdjustPanel.doQuit(false)) {
				return false;
			}
			m_TabPane.setSelectedIndex(0);
		}
		
        if (bTabSelected && m_TabPane.getSelectedId().equals(ACTIVITY)) {
            m_ActivityPanel.doQuit();
        }
        
        if (bTabSelected && m_TabPane.getSelectedId().equals(MANAGE) &&
                canManage(m_LastNodeSelected)) {
            m_ManagePanel.doQuit();
        }
		
		closeFundRecord();
		m_FundDetailPanel.setRecord((WorkRec) null);
		TreePath topPath = new TreePath(m_Root);
		setTitle3("");
        return true;
	}

	/**
	 * Scrolls the node into view and queues its selection without expanding it.
	 */
	public void scrollAndFocusOn(hiernode node) {
		TreeNode nodeList[] = m_TreeModel.getPathToRoot(node);
		TreePath path = new TreePath(nodeList);
		m_Tree.scrollPathToVisible(path);
		selectNode(path, false);
	}

	public void reloadTreeModel() {
		m_TreeModel.reload();
	}

	/**
	 * Reloading the current funds subtree changes the tree's selection, so the last selected node
	 * is saved beforehand, restored, and selected again.
	 */
	public void setLastPath() {
		hiernode lastSelectedNode = m_LastNodeSelected;
		m_TreeModel.reload(m_CurrentFundRoot);
		m_LastNodeSelected = lastSelectedNode;
		if (m_LastNodeSelected != null) {
			scrollAndFocusOn(m_LastNodeSelected);
		}
	}

	/**
	 * Reloads the whole model, expands the root and selects current funds. The FUNDS event is then
	 * fired directly, because valueChanged ignores a selection of the node already marked as last
	 * selected.
	 */
	public void requestFocus() {
		reloadTreeModel();
		if (m_Tree != null) {
			TreePath path = new TreePath(m_Root);
			TreePath currentfundpath = new TreePath(m_CurrentFundRoot);
			m_Tree.makeVisible(path);
			m_Tree.expandPath(path);
			m_Tree.setSelectionPath(currentfundpath);
			m_Tree.requestFocus();
			
	        Hier.ActionEvent actionEvent = new Hier.ActionEvent() {
	            public hiernode getNode() {
	                return m_CurrentFundRoot;
	            }

	            public hiernode getLastNode() {
	                return null;
	            }
	        };
	        
	        fireHierAction(actionEvent, FUNDS);
		}
	}

	public boolean fundWasCreated() {
		return m_bNeedToReloadFixcodes;
	}

	public boolean getIsAuthorized() {
		// authorization 86: view funds; never where funds are not deployed
		return m_bFunds && user.getCurrentUser().hasAuthorization(86);
	}

	/**
	 * Resets to the first tab and quits any open work (its result is not checked). It then enables
	 * the tree, Find and Quick List by view rights, and the editing actions and popup items by
	 * maintain rights.
	 */
	public void setAuthorization() {
		boolean bViewFunds = user.getCurrentUser().hasAuthorization(
				86);

		if (m_TabPane.getSelectedId() != null)
		    m_TabPane.setSelectedIndex(0);
		quitFromFund();

		if (m_Tree != null)
			m_Tree.setEnabled(bViewFunds);

		if (m_quickListAction != null)
			m_quickListAction.setEnabled(bViewFunds);

		if (m_findFundAction != null)
			m_findFundAction.setEnabled(bViewFunds);

		boolean bMaintainfunds = user.getCurrentUser().hasAuthorization(
				85);

		if (m_ClearPHAction != null)
			m_ClearPHAction.setEnabled(bMaintainfunds);

		if (m_newFundAction != null)
			m_newFundAction.setEnabled(bMaintainfunds);

		if (m_insertFundAction != null)
			m_insertFundAction.setEnabled(bMaintainfunds);

		if (m_deleteAction != null)
			m_deleteAction.setEnabled(bMaintainfunds);

		if (m_insertGroupingAction != null)
			m_insertGroupingAction.setEnabled(bMaintainfunds);

		if (m_PopupMenu != null) {
			m_NewFund.setEnabled(bMaintainfunds);
			m_InsertFund.setEnabled(bMaintainfunds);
			m_NewGrouping.setEnabled(bMaintainfunds);
		}
	}

	/**
	 * Leaving the adjustment tab needs the adjustment panel's agreement. On agreement the tree,
	 * disabled when the tab was opened, is re-enabled and this panel's actions are installed
	 * again.
	 */
	private boolean confirmQuitAdjust() {
		if (!m_FundAdjustPanel.doQuit(false)) {
			return false;
		}
		m_Tree.setEnabled(true);
		if (m_ActionMgr != null)
		    setupActions(m_ActionMgr);
		return true;
	}

	/**
	 * Reacts to a tab change. The tab being left is closed first (Adjustment may refuse). The
	 * editor actions are then set, and the newly selected tab is filled for the last selected
	 * node, using old or current data by branch.
	 */
	public void stateChanged(ChangeEvent e) {
		String sSelected = m_TabPane.getSelectedId();
		if (sSelected == null) {
			return;
        }
        
		if (m_sLastSelectedTab != null && m_sLastSelectedTab.equals(sSelected)) {
		    return;
		}
        
		clearStatusBar();
		if (m_sLastSelectedTab != null && m_sLastSelectedTab.equals(ADJUST_TAB)) {
			if (!confirmQuitAdjust()) {
			    // The refusal is applied after this event finishes, by selecting the Adjustment
			    // tab again. m_sLastSelectedTab still names Adjustment, so that reselection is
			    // ignored.
			    SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
				        m_TabPane.setSelectedIndex(ADJUST_TAB);
				    }
				});
				return;
			}
		} else if (m_sLastSelectedTab != null && 
		           m_sLastSelectedTab.equals(ACTIVITY)) {
			m_ActivityPanel.doQuit();
			setupActions(m_ActionMgr);
		} else if (m_sLastSelectedTab != null &&
		           m_sLastSelectedTab.equals(MANAGE) &&
		           canManage(m_LastNodeSelected)) {
			m_ManagePanel.doQuit();
			setupActions(m_ActionMgr);
		}

		m_sLastSelectedTab = sSelected;
		hiernode node = m_LastNodeSelected;
		if (sSelected.equals(DETAIL) && m_sCurrentCard == DATA_PANEL)
			setupEditorToolActions(true);
		else
		    setupEditorToolActions(false);
		
		if (node == null)
			return;

		miltablemodel m;
		Hashtable h;
		
		// Old nodes chart from the old model and hash, and all others from the current ones.
		if (isOld(node)) {
			m = m_OldFundModel;
			h = m_OldFundHash;
		} else {
			m = m_FundModel;
			h = m_FundHash;
		}

		if (sSelected.equals(PIE_CHART)) {
			m_sLastGraphDrawn = node.toString();
			if (node.isLeaf()) {
				m_PieChartPanel.setFundModel(m);
				m_PieChartPanel.setFundHashTable(h);
				m_PieChartPanel.showFundGraph(node.getCode());
			} else {
				m_PieChartPanel.setFundTableModel(m_HierTableModel);
				m_PieChartPanel.showGroupGraph(node.getCode());
			}
		} else if (sSelected.equals(BAR_CHART)) {
			m_sLastGraphDrawn = node.toString();
			if (node.isLeaf()) {
				m_BarChartPanel.setFundModel(m);
				m_BarChartPanel.setFundHashTable(h);
				m_BarChartPanel.showFundGraph(node.getCode());
			} else {
				m_BarChartPanel.setFundTableModel(m_HierTableModel);
				m_BarChartPanel.showGroupGraph();
			}
		} else if (sSelected.equals(ADJUST_TAB)) {
		    // The adjustment panel takes over the actions and the tree is disabled until
		    // confirmQuitAdjust re-enables it. The adjustment always works on the current fund
		    // hash and model.
		    removeActions(m_ActionMgr);
			m_FundAdjustPanel.setupActions();
			m_Tree.setEnabled(false);
			m_FundAdjustPanel.initAdjustment(node, m_FundHash, m_FundModel);
		} else if (sSelected.equals(ACTIVITY)) {
		    removeActions(m_ActionMgr);
		    m_ActivityPanel.setupActions();
			doActivity(m_LastNodeSelected);
		} else if (canManage(m_LastNodeSelected) && sSelected.equals(MANAGE)) {
		    removeActions(m_ActionMgr);
			m_ManagePanel.setupActions();
			m_ManagePanel.setHierNode(m_LastNodeSelected);
		} else if (sSelected.equals(DETAIL) && m_FundDetailPanel != null
				&& !isGroupingNode(getLastSelectedNode())) {
			m_FundDetailPanel.updateStatusBar(true, true);
		}
	}

	/**
	 * Starts the activity view for a node. The current funds node passes -1. Any other node passes
	 * its position in the fixcodes "12" model minus one, after pending fund code changes are
	 * reloaded.
	 */
	private void doActivity(hiernode node) {

		if (m_bNeedToReloadFixcodes) {
			fixcodes.getInstance().reloadFundCodes();
			m_bNeedToReloadFixcodes = false;
		}
		int fundIndex = -1;
		
		if (node != m_CurrentFundRoot) {
			fundIndex = fixcodes.getInstance().getModel("12").getIndexOf(node.getCode()) - 1;
		}
		
		m_ActivityPanel.startActivity(fundIndex, node.getCode());
	}

	/** Hier Manager classes **/
	/**
	 * The Tab manager listens to all fund actions to determine which set of
	 * tabs should be made visible
	 */

	public class TabManager extends Hier.TabManager {

        public TabManager() {
            super(null, 1);
        }

        /**
         * Starts on TABSET_1 with the Funds tab and current funds as the last selection. The tab,
         * selection and expansion listeners are attached only after the first tab is selected, so
         * that setup fires no handlers.
         */
        public void initialize() {
            FUND_TAB.add();
    		CURRENT_TABSET = TABSET_1;
    		
    		m_LastNodeSelected = m_CurrentFundRoot;
    		m_TabPane.setSelectedIndex(0);
    		m_TabPane.addChangeListener(hierpanel.this);
    		m_Tree.addTreeSelectionListener(hierpanel.this);
    		m_Tree.addTreeExpansionListener(hierpanel.this);
        }
        
        /**
         * The root shows only the Funds tab.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Root level) {
            arrangeTabs(TABSET_1);
        }

        /**
         * Under current funds, a fund leaf gets TABSET_4 and the current funds node gets TABSET_2
         * (Funds plus optional Activity and Adjustment).
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Funds level) {
            
            if (e.isLeaf())
                arrangeTabs(TABSET_4);
            else
                arrangeTabs(TABSET_2);
        }

        /**
         * In hierarchies, funds get TABSET_4, the Hierarchies top node gets TABSET_1, and
         * groupings get TABSET_3.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Hierarchy level) {
            
            if (e.isLeaf())
                arrangeTabs(TABSET_4);
            else if (e.getNode().isTopLevel())
                arrangeTabs(TABSET_1);
            else
                arrangeTabs(TABSET_3);
        }
        
        /**
         * Old hierarchy funds get TABSET_6, which has no Activity tab. The top node and groupings
         * follow the same rule as current hierarchies.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Oldhier level) {
            
            if (e.isLeaf())
                arrangeTabs(TABSET_6);
            else if (e.getNode().isTopLevel())
                arrangeTabs(TABSET_1);
            else
                arrangeTabs(TABSET_3);
        }

        /**
         * The Old Funds node itself gets TABSET_1 and each old fund gets TABSET_6.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Oldfunds level) {

            if (e.isParent())
                arrangeTabs(TABSET_1);
            else
                arrangeTabs(TABSET_6);
        }

        /**
         * Under Temp, funds get TABSET_4 and result or quick-list groupings get TABSET_5.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Temporary level) {
            
            if (e.isLeaf())
                arrangeTabs(TABSET_4);
            else
                arrangeTabs(TABSET_5);
        }
    }

	/**
	 * The display manager listens to fund actions to ensure the correct
	 * database information displayed on the correct panel
	 */
	public class DisplayManager extends Hier.ActionListener {
	    /**
	     * Model and hash chosen by useCurrentData at the start of each event, used when charting a
	     * single fund in leafSelection.
	     */
	    private miltablemodel m;
	    private Hashtable h;

	    /**
	     * Handles a fund leaf. With maintain rights, the grouping actions are disabled and Delete
	     * is enabled for current funds only. The open chart, activity or report tab is refreshed,
	     * then the fund record is opened in the editor (editable when rights allow) and handed to
	     * the status panel.
	     */
	    private void leafSelection(hiernode current, hiernode last) {
	        logger.debug("DisplayManager: leafSelection: current tab: "
					+ m_TabPane.getSelectedId());
	        
			if (user.getCurrentUser().hasAuthorization(
					85)) {
				m_insertGroupingAction.setEnabled(false);
				m_insertFundAction.setEnabled(false);
				m_newFundAction.setEnabled(false);
				m_findFundAction.setEnabled(false);
				m_NewFund.setEnabled(false);
				m_InsertFund.setEnabled(false);
				m_NewGrouping.setEnabled(false);
				m_Find.setEnabled(false);
				m_RenameGroup.setEnabled(false);
				m_MoveGroup.setEnabled(false);
				m_MoveFund.setEnabled(false);
	            if (isOld(current)) {
					m_deleteAction.setEnabled(false);
					m_Delete.setEnabled(false);
				} else {
					m_deleteAction.setEnabled(true);
					m_Delete.setEnabled(true);
				}
			}
			
			if (m_TabPane.getSelectedId() == null)
			    m_TabPane.setSelectedIndex(0);
			
			if (m_TabPane.getSelectedId().equals(PIE_CHART)) {
				m_PieChartPanel.setFundModel(m);
				m_PieChartPanel.setFundHashTable(h);
				m_PieChartPanel.showFundGraph(current.getCode());
			} else if (m_TabPane.getSelectedId().equals(BAR_CHART)) {
				m_BarChartPanel.setFundModel(m);
				m_BarChartPanel.setFundHashTable(h);
				m_BarChartPanel.showFundGraph(current.getCode());
			} else if (m_TabPane.getSelectedId().equals(ACTIVITY)) {
				doActivity(current);
			} else if (canManage(current) && m_TabPane.getSelectedId().equals(MANAGE)) {
				m_ManagePanel.setHierNode(m_LastNodeSelected);
			}
			
			System.out.println("DisplayManager: opening Fund record.");
			FundRecord frec = getFundRecord(current, isOld(current));
			if (frec == null)
				return;
			editOrViewFund(frec, true);
			
			m_bQuitEventHandled = false;
			m_FundStatus.setFund(frec);
		}

		/**
		 * Only the root itself turns every fund and grouping action off.
		 */
		private void rootSelection(hiernode current) {
		    
		    if (current == m_Root) {
			    logger.debug("DisplayManager: got root node");
			    
			    m_insertGroupingAction.setEnabled(false);
				m_insertFundAction.setEnabled(false);
				m_newFundAction.setEnabled(false);
				m_findFundAction.setEnabled(false);
				m_NewFund.setEnabled(false);
				m_InsertFund.setEnabled(false);
				m_NewGrouping.setEnabled(false);
				m_Delete.setEnabled(false);
				m_deleteAction.setEnabled(false);
				m_Find.setEnabled(false);
				m_RenameGroup.setEnabled(false);
				m_MoveGroup.setEnabled(false);
				m_MoveFund.setEnabled(false);
			}
		}

		/**
		 * Old nodes allow only Find. Without maintain rights, the editor is set to read-only mode
		 * 1.
		 */
		private void oldSelection() {
		    logger.debug("DisplayManager: got old node");
		    
			if (user.getCurrentUser().hasAuthorization(
					85)) {
				m_insertGroupingAction.setEnabled(false);
				m_insertFundAction.setEnabled(false);
				m_newFundAction.setEnabled(false);
				m_findFundAction.setEnabled(true);
				m_NewFund.setEnabled(false);
				m_InsertFund.setEnabled(false);
				m_NewGrouping.setEnabled(false);
				m_Delete.setEnabled(false);
				m_deleteAction.setEnabled(false);
				m_Find.setEnabled(true);
				m_RenameGroup.setEnabled(false);
				m_MoveGroup.setEnabled(false);
				m_MoveFund.setEnabled(false);
			} else {
			    logger.debug("DisplayManager: got some other old node");
			    
				m_findFundAction.setEnabled(true);
				m_FundDetailPanel.setMode(1);
			}
		}

		/**
		 * Acts only on the current funds node itself, where New and Find are available to
		 * maintainers.
		 */
		private void currentSelection(hiernode current) {

		    if (current != m_CurrentFundRoot)
                return;
		    
		    logger.debug("DisplayManager: current fund root");
		    
			clearStatusBar();
			if (user.getCurrentUser().hasAuthorization(
					85)) {
				m_insertGroupingAction.setEnabled(false);
				m_insertFundAction.setEnabled(false);
				m_newFundAction.setEnabled(true);
				m_findFundAction.setEnabled(true);
				m_NewFund.setEnabled(true);
				m_InsertFund.setEnabled(false);
				m_NewGrouping.setEnabled(false);
				m_Delete.setEnabled(false);
				m_deleteAction.setEnabled(false);
				m_Find.setEnabled(true);
				m_RenameGroup.setEnabled(false);
				m_MoveGroup.setEnabled(false);
				m_MoveFund.setEnabled(false);
			} else {
				m_findFundAction.setEnabled(true);
				m_FundDetailPanel.setMode(1);
			}
		}
	    
	    /**
	     * Enables actions by what the grouping holds. An empty grouping allows both funds and
	     * groupings. One whose first child is a fund allows inserting funds but not groupings. One
	     * holding groupings allows new groupings. Renaming and moving are barred at the top node.
	     */
	    private void hierarchySelection(hiernode current) {

			if (current.getChildCount() == 0) {
			    
				if (user.getCurrentUser().hasAuthorization(
						85)) {
					m_insertGroupingAction.setEnabled(!current.isLeaf());
					m_insertFundAction.setEnabled(!current.isLeaf());
					m_newFundAction.setEnabled(false);
					m_findFundAction.setEnabled(false);
					m_NewFund.setEnabled(false);
					m_InsertFund.setEnabled(!current.isLeaf());
					m_NewGrouping.setEnabled(!current.isLeaf());
					m_Delete.setEnabled(true);
					m_deleteAction.setEnabled(true);
					m_Find.setEnabled(false);
					m_RenameGroup.setEnabled(!current.isLeaf());
					m_MoveGroup.setEnabled(!current.isLeaf());
					m_MoveFund.setEnabled(current.isLeaf());
				}
			} else {
				hiernode childNode = (hiernode) current.getChildAt(0);
				if (childNode != null && childNode.isLeaf()) {
					if (user.getCurrentUser().hasAuthorization(
							85)) {
						m_insertGroupingAction
								.setEnabled(false);
						m_insertFundAction.setEnabled(true);
						m_newFundAction.setEnabled(false);
						m_findFundAction.setEnabled(true);
						m_NewGrouping.setEnabled(false);
						m_NewFund.setEnabled(false);
						m_InsertFund.setEnabled(true);
						m_Delete.setEnabled(true);
						m_deleteAction.setEnabled(true);
						m_Find.setEnabled(true);
						m_RenameGroup.setEnabled(true);
						m_MoveGroup.setEnabled(true);
						m_MoveFund.setEnabled(false);
					} else {
						m_findFundAction.setEnabled(true);
						m_FundDetailPanel.setMode(1);
					}
				} else {
					if (user.getCurrentUser().hasAuthorization(
							85)) {
		                if (current.isTopLevel()) {
		                    m_RenameGroup.setEnabled(false);
		                    m_MoveGroup.setEnabled(false);
		                } else {
		                    m_RenameGroup.setEnabled(true);
		                    m_MoveGroup.setEnabled(true);
		                }
		                
						m_MoveFund.setEnabled(false);
						m_insertGroupingAction.setEnabled(true);
						m_insertFundAction.setEnabled(false);
						m_newFundAction.setEnabled(false);
						m_findFundAction.setEnabled(true);
						m_NewFund.setEnabled(false);
						m_InsertFund.setEnabled(false);
						m_NewGrouping.setEnabled(true);
						m_Delete.setEnabled(current.getNodeType() != hiernode.Level.TOP);
						m_deleteAction.setEnabled(current.getNodeType() != hiernode.Level.TOP);
						m_Find.setEnabled(true);
					} else {
						m_findFundAction.setEnabled(true);
						m_FundDetailPanel.setMode(1);
					}
				}
			}
		}

		/**
		 * Temp itself allows new groupings but not funds. Its result and quick-list groupings
		 * allow inserting funds, plus rename and move for non-leaves. Delete and Find are enabled
		 * throughout for maintainers.
		 */
		private void tempSelection(hiernode current) {

		    logger.debug("DisplayManager: got temp node");
		    
			if (user.getCurrentUser().hasAuthorization(
					85)) {
				m_newFundAction.setEnabled(false);
				m_findFundAction.setEnabled(true);
				m_NewFund.setEnabled(false);
				m_Delete.setEnabled(true);
				m_deleteAction.setEnabled(true);
				m_Find.setEnabled(true);
				m_RenameGroup.setEnabled(false);
				m_MoveGroup.setEnabled(false);
				m_MoveFund.setEnabled(false);
				if (current.equals(m_TempRoot)) {
					m_InsertFund.setEnabled(false);
					m_insertFundAction.setEnabled(false);
					m_insertGroupingAction.setEnabled(true);
					m_NewGrouping.setEnabled(true);
				} else {
					m_InsertFund.setEnabled(true);
					m_insertFundAction.setEnabled(true);
					m_insertGroupingAction.setEnabled(false);
					m_NewGrouping.setEnabled(false);
					if (!current.isLeaf()) {
						m_RenameGroup.setEnabled(true);
						m_MoveGroup.setEnabled(true);
					}
				}
			} else {
				m_findFundAction.setEnabled(true);
				m_FundDetailPanel.setMode(1);
			}
		}
		
		/**
		 * Shows a grouping as a table: one summary row per child, with totals except at the root
		 * and hierarchy top nodes. It loads the grouping's contents first if needed and refreshes
		 * whichever chart, activity or report tab is open.
		 */
		private void groupSelection(hiernode node, hiernode last) {
		    setTitle3("");
		    
	        // View and Edit make sense only where table rows are funds: current funds, or a
	        // grouping whose first child is a leaf.
	        if (node != m_CurrentFundRoot && (node.getChildCount() <= 0 ||
	                node.getChildAt(0) == null ||
	                !node.getChildAt(0).isLeaf())) {
			    m_ViewAction.setEnabled(false);
                m_EditAction.setEnabled(false);
			} else {
			    m_ViewAction.setEnabled(true);
			    if (user.getCurrentUser().hasAuthorization(85))
			        m_EditAction.setEnabled(true);
			}
	        
	        m_HierTableModel.clearData();
		    if (node == m_Root || node == m_HierRoot ||
		            node == m_OldHierRoot) {
		        m_HierTableModel.noTotals();
		    } else {
			    m_HierTableModel.useTotals();
		    }
	        
		    loadHierNode(node);
			createGroupingSummary(node);
			
			m_HierTableModel.fireTableChanged(new TableModelEvent(m_HierTableModel));
			showPanel(TABLE_PANEL);
			
			if (m_TabPane.getSelectedId().equals(ACTIVITY))
				doActivity(node);
            else if (canManage(node) && 
                    m_TabPane.getSelectedId().equals(MANAGE)) {
				m_ManagePanel.setHierNode(node);
			} else if (m_TabPane.getSelectedId().equals(PIE_CHART)) {
                m_PieChartPanel.setFundTableModel(m_HierTableModel);
                m_PieChartPanel.showGroupGraph(node.toString());
            } else if (m_TabPane.getSelectedId().equals(BAR_CHART)) {
                m_BarChartPanel.setFundTableModel(m_HierTableModel);
                m_BarChartPanel.showGroupGraph();
            }
			
			m_FundDetailPanel.setVisible(false);
			showPanel(TABLE_PANEL);
		}

		/**
		 * Runs first for every selection. If a record is open in the editor, the editor must agree
		 * to quit. A refusal reselects the previous node and stops, so the level handler never
		 * runs.
		 */
		private void adjustSelection(hiernode current, hiernode last) {
		    
            if (current == null) {
                logger.debug("DisplayManager: adjustSelection: current is null");
                return;
            }
            
			if (!m_bQuitEventHandled
					&& m_FundDetailPanel.getRecord() != null
					&& m_sCurrentCard.equals(DATA_PANEL)) {
			    
				m_bQuitEventHandled = true;
				
				if (m_FundDetailPanel.doQuit(false) == -1) {
					scrollAndFocusOn(last);
					m_bQuitEventHandled = false;
					logger.debug("DisplayManager: adjustSelection: quit from cancel");
					return;
				}
			}

            if (current.isLeaf()) {
				leafSelection(current, last);
			} else {
				groupSelection(current, last);
			}
		}

		/**
		 * true selects the current model and hash, and false the old ones, for this event's
		 * charts.
		 */
		private void useCurrentData(boolean usingCurrentFunds) {
		    if (usingCurrentFunds) {
		        m = m_FundModel;
	            h = m_FundHash;
		    } else {
		        m = m_OldFundModel;
	            h = m_OldFundHash;
		    }
		}
		
        /**
         * Each level handler picks the data set, runs adjustSelection (which may stop early on a
         * refused quit), and then sets the level's actions.
         */
        public void actionEvent(Hier.ActionEvent e, Hier.Root level) {
            useCurrentData(true);
            adjustSelection(e.getNode(), e.getLastNode());
            rootSelection(e.getNode());
        }
        
        public void actionEvent(Hier.ActionEvent e, Hier.Funds level) {
            useCurrentData(true);
            adjustSelection(e.getNode(), e.getLastNode());
            currentSelection(e.getNode());
        }

        public void actionEvent(Hier.ActionEvent e, Hier.Hierarchy level) {
            useCurrentData(true);
            adjustSelection(e.getNode(), e.getLastNode());
            hierarchySelection(e.getNode());
        }
        
        public void actionEvent(Hier.ActionEvent e, Hier.Oldhier level) {
            useCurrentData(false);
            adjustSelection(e.getNode(), e.getLastNode());
            oldSelection();
        }

        public void actionEvent(Hier.ActionEvent e, Hier.Oldfunds level) {
            useCurrentData(false);
            adjustSelection(e.getNode(), e.getLastNode());
            oldSelection();
        }

        public void actionEvent(Hier.ActionEvent e, Hier.Temporary level) {
            useCurrentData(true);
            adjustSelection(e.getNode(), e.getLastNode());
            
            // Under Temp, actions are set here only for groupings; fund leaves rely on
            // leafSelection.
            if (!e.isLeaf())
                tempSelection(e.getNode());
        }
    }
    

   /**
    * Action whose actionPerformed simply calls print() on the panel it was built for.
    */
   static class PrintAction extends iiiaction
   {
      PrintAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, com.taltalix.resources.IconProxy iconProxy)
      {
         super(command, actionCommand, desc, keyStrokes, iconProxy);
         this.owner = owner;
      } // constructor()


      @Override
      public void actionPerformed(ActionEvent ev)
      {
         owner.print();
      } // actionPerformed()


      private final hierpanel owner;
   } // class PrintAction
}
