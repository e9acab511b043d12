package com.taltalix;

import com.taltalix.acq.Hier;
import com.taltalix.acq.invoice.VoucherTotalsPanel;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.ndxrec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.Validator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class vendorhierpanel extends iiipanel
	implements TreeSelectionListener, ChangeListener
{
	/**
	 * Card names
	 */
	private static final String ILS_CARD = "ILS_CARD";
	private static final String TABLE_CARD = "TABLE_CARD";
	private static final String VOUCHER_CARD = "VOUCHER_CARD";
	private static final String BLANK_CARD = "BLANK_CARD";
	
	/**
	 * Card context
	 */
	private ILSCard m_ILSCard;
	private TableCard m_TableCard;
	private BlankCard m_BlankCard;
	private VoucherCard m_VoucherCard;

	/**
	 * Action names and commands
	 */
	private static final String DELETE_VENDOR_ACTN = "DeleteRecord";
	private static final String NEW_VENDOR_ACTN = "NewVendRecord";
	private static final String INSERT_VENDOR_ACTN = "Insert Vendor";
	private static final String INSERT_GROUP_ACTN = "Insert Vendor Group";
	private static final String DELETE_ACTION = "delete";
	private static final String INSERT_ACTION = "insert";
	/**
	 * Static, so each constructed panel overwrites them with strings from the resource bundle.
	 */
	private static String CURRENT_VENDORS;
	private static String VENDORS;
	private static String HIERARCHIES;
	/**
	 * Toolbar order applied while this panel is in front. setToolbar saves the previous order for
	 * removeActions to restore.
	 */
	private static Vector m_ActionOrder = new Vector();
	static
	{
		m_ActionOrder.add("InsertField");
		m_ActionOrder.add(INSERT_VENDOR_ACTN);
		m_ActionOrder.add(DELETE_VENDOR_ACTN);
		m_ActionOrder.add(INSERT_GROUP_ACTN);
		m_ActionOrder.add("PrintTable");
	}

	/**
	 * Tree and panel components
	 */
	private JTree m_Tree;
	private hiernode m_Root;
	private hiernode m_CurrentVendorRoot;
	private hiernode m_HierRoot;
	private hiernode m_LastNodeSelected;
	private DefaultTreeModel m_TreeModel;
	private iiisplitpane m_SplitPane;
	private CardPanel m_CardPanel;
	private iiipopupmenu m_PopupMenu;
	private iiimenuitem m_InsertVendorItem;
	private iiimenuitem m_DeleteItem;
	private iiimenuitem m_InsertGrpItem;
	private iiiaction m_CloseAction;
	private fixcodesearchfield m_Vendorlist;
	private ndxrec m_NdxRec;
	private iiiactionmanager m_ActionMgr;
	private iiitoolbar m_Toolbar;
	private List m_OrigToolbarOrder;
	private iiitabpane m_TabPane;
	private static final String ILS_TABNAME = "_ILSTab_";
	private static final String VOUCHER_TABNAME = "_VoucherTab_";
	private Hier.Tab ILS_TAB;
	private Hier.Tab VOUCHER_TAB;
	/**
	 * Starts as the ILS tab name, so stateChanged does not restart the ILS tab when it is first
	 * selected.
	 */
	private String m_LastSelectedTab = ILS_TABNAME;

	// mapping of integer constants to tab names.
	// two Card Tab sets available.
	private final Map<Integer, Hier.Tab> TABSET_1 = new HashMap<Integer, Hier.Tab>();
	/**
	 * TABSET_1 holds only the ILS tab. TABSET_2 holds the ILS tab and, when the user can view, the
	 * invoice tab. Keys are tab positions counted from 0.
	 */
	private final Map<Integer, Hier.Tab> TABSET_2 = new HashMap<Integer, Hier.Tab>();
	
	// listener lists for card requests and hier action events.
	private EventListenerList m_CardListenerList;
	private EventListenerList m_HierListenerList;
	
	// local handlers for management of Tab/Card switching.
	private TabManager m_TabManager;
	private CardManager m_CardManager;
	
	// wraps the resource bundle for easy access.
	private milstring m_String;
	
	private Logger logger = Logger.getLogger(getClass());	
		
	/**
	 * Constructor
	 */
	public vendorhierpanel()
	{
		m_String = milstring.getInstance();
		CURRENT_VENDORS = m_String.getString("Current Vendors");
		VENDORS = m_String.getString("Vendors");
		HIERARCHIES = m_String.getString("Hierarchies");
		
		// Created here because pack builds the ILS card, which hands this manager to its browse as
		// selection handler.
		m_TabManager = new TabManager();
		
		// cache the NdxRec class for easy access.
		m_NdxRec = ndxrec.getInstance(RecordType.VENDOR);
	}

	/**
	 * startPanel Called by the app immediately after the panel is constructed
	 */
	public void startPanel()
	{
		m_Vendorlist = new fixcodesearchfield("22");
		m_Vendorlist.setSortData(true);
		m_Vendorlist.setSelectNearestEntry(true);
		// The tree must exist before pack, which wraps it in a scroll pane and registers keyboard
		// actions on it.
		m_Tree = new JTree();
		
		// Set before pack and createTabs, since createTabs reads canView.
		Authorization.setAuthorization(user.getCurrentUser());
		pack();
		
		// prime the tabset mapping 
		createTabs();
		
		// initialize the listenerlist for hier action events.
		m_HierListenerList = new EventListenerList();
	}

	/**
	 * quit: make sure current card is left gracefully.
	 */
	public boolean quit()
	{
		// Returns false when the current card refuses to stop or no action manager is known yet.
		if (stopCurrentTab())
			return true;
		else
			return false;
	}

	/**
	 * requestFocus reloads the tree and selects the current vendors node.
	 */
	public void requestFocus()
	{
		reloadTreeModel();
		final hiernode tmpNode = m_CurrentVendorRoot;
		TreePath path = new TreePath(m_CurrentVendorRoot);
		m_Tree.setSelectionPath(path);
		m_Tree.makeVisible(path);
		m_Tree.expandPath(path);
		m_Tree.requestFocus();
		m_Tree.expandPath(path);

		// Listeners are attached before the event is fired so that it reaches them.
		// reloadTreeModel builds the tree on first use.
		addHierListeners();
		scrollAndFocusOn(m_CurrentVendorRoot);
		Hier.ActionEvent actionEvent = new Hier.ActionEvent()
		{
			public hiernode getNode(){ return tmpNode; }
			public hiernode getLastNode(){ return null; }
		};		
		// Fired directly: if Current Vendors was already the last selected node, the selection
		// above raises no event.
		fireHierActionEvent(actionEvent, Hier.Vendors.getInstance());
	}
	
	/**
	 * reloadData builds the tree and loads the hierarchy files.
	 */
	public void reloadData()
	{
		// m_Root's child 0 is Current Vendors and child 1 is Hierarchies. setLastPath and
		// VendorUpdateHandler depend on that order, so addAllVendorsPath must run before
		// getHierFiles.
		m_Root = new hiernode(VENDORS, hiernode.Level.TOP);
		m_Root.setIsVendorNode(true);
		m_TreeModel = new DefaultTreeModel(m_Root);
		addAllVendorsPath();
		getHierFiles();
		m_Tree.setModel(m_TreeModel);
	}

	/**
	 * setAuthorization called by the app when the current user changes
	 */
	public void setAuthorization()
	{
		Authorization.setAuthorization(user.getCurrentUser());
		boolean bHasViewAuthorization = Authorization.canView();
		boolean bHasEditAuthorization = Authorization.canEdit();
		
		// recreate the tabmapping if necessary.
		createTabs();
				
		// Without view rights the tree is disabled and a disabled Close action is placed in the
		// File menu.
		if (!bHasViewAuthorization)
		{
 			m_Tree.setEnabled(false);
			addNoOpButton();
		}
		else
		{
			m_Tree.setEnabled(true);
			removeNoOpButton();		
		}
		// delegate to card manager.
		m_CardManager.setAuthorization();
	}
	
	public void forceClearParentOnQuitFromBrowse(boolean bForce)
	{
		m_ILSCard.setForceClearParentOnQuit(bForce);
	}

	/**
	 * pack construct the hierarchy panel
	 */
	public void pack()
	{
		computil.applyComponentOrientation(this);
		createCards();

		JScrollPane ScrollPane =
			new JScrollPane(m_Tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel scrollPanel = new JPanel();
		scrollPanel.setLayout(new BorderLayout());
		scrollPanel.add(ScrollPane, BorderLayout.CENTER);
		
		m_TabPane = new iiitabpane();

		// Right-to-left layouts put the tree on the trailing side.
		boolean l2r = computil.isLeftToRight(this); 
		if (l2r) 
		{
			m_SplitPane = new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT, scrollPanel, m_TabPane);
		}
		else 
		{
			m_SplitPane = new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT, m_TabPane, scrollPanel);
		}
		
		// Force tree width
		Dimension d = m_Tree.getPreferredSize();
		d.width = 200;
		scrollPanel.setPreferredSize(d);
		scrollPanel.setMinimumSize(new Dimension(30,30));

		setLayout(new BorderLayout());
		add(m_SplitPane, BorderLayout.CENTER);

		if (l2r) 
		{
			m_SplitPane.setDividerLocation(130);
		}
		else 
		{
			m_SplitPane.setDividerLocation(900);
		}

		initPopupMenu();
	}

	/**
	 *	setLastPath reloads the current vendors branch and reselects
	 * the last selected node
	 */
	public void setLastPath()
	{
		if (m_Root != null)
		{
			// Kept across the reload and then reselected. Selecting the same node again fires no
			// Hier event.
			hiernode lastSelectedNode = m_LastNodeSelected;
			m_TreeModel.reload((hiernode)m_Root.getChildAt(0));
			m_LastNodeSelected = lastSelectedNode;
			if (m_LastNodeSelected != null)
			{
				scrollAndFocusOn(m_LastNodeSelected);
			}
		}
	}

	public boolean getIsAuthorized()
	{
		Authorization.setAuthorization(user.getCurrentUser());
		boolean bHasViewAuthorization = Authorization.canView();
		return bHasViewAuthorization;
	}

	/**
	 * setupActions Called by the panel when it is frontmost ie. the current panel;
	 * sets up the toolbar, card actions and the ILS tab
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		// The first non-null manager is kept from then on. A null one before that leaves the panel
		// without actions.
		if (m_ActionMgr == null)
		{
			if (actionMgr == null)
			{
				return;
			}
			m_ActionMgr = actionMgr;
		}

		// removeActions clears m_Toolbar, so each time the panel comes forward the order is
		// reapplied and the previous one saved again.
		if (m_Toolbar == null)
		{
			setToolbar();
		}
		
		m_CardManager.setupActions(actionMgr);
		startTab(ILS_TAB.getId(), actionMgr);
		
        actionMgr.createMenu("&Tools");
	}

	/**
	 * removeActions Called by the selector when the panel is being taken out of the foreground;
	 * removes card actions and hier listeners and restores the toolbar order
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		if (actionMgr == null)
		{
			return;
		}
		
		logger.debug("removeActions()");

		m_CardManager.removeActions(actionMgr);
		removeHierListeners();

		if (m_Toolbar != null)
		{
			m_Toolbar.setOrder(m_OrigToolbarOrder);
			m_Toolbar = null;
		}
	}
	
	/**
	 * Helper key methods to manipulate tabs (which mediate the ILS,
	 * vendor status/invoice pane interface).
	 */
	private boolean stopCurrentTab(){
		return stopTab(m_LastSelectedTab, m_ActionMgr);
	}
	
	private void startTab(String tab, iiiactionmanager actionMgr){
		if ( actionMgr == null)
			return;
		
		logger.debug( "startTab: " + tab);
		
		statusbar sbar =  statusbar.getStatusBar(this);
		if ( sbar != null)
			sbar.clearAll();	
		
		if ( tab.equals(VOUCHER_TAB.getId()))
			startCard(VOUCHER_CARD);
		else if ( tab.equals( ILS_TAB.getId()))
			startCard(ILS_CARD);
		else {
			logger.debug("startTab() invalid tabname specified: "+ tab);
		}
	}
	
	private boolean stopTab( String tab, iiiactionmanager actionMgr){
		boolean result=false;
		
		if ( actionMgr == null || tab == null)
			return result;
		
		logger.debug( "stopTab(" + tab + ")");
		result = fireCardRequest(new Hier.StopCardEvent());
		return result;
	}
	
	/**
	 * Helper methods to manipulate Hier.Cards ( ILS edit and tables information
	 * panels).
	 */
	private boolean startCard(String cardname){
		boolean result = false;
		
		if ( cardname != null && m_CardManager.getCard(cardname) != null)
			result = fireStartCardRequest(cardname);
		else 
			logger.debug("startCard() null cardname error");
		return result;
	}
	
	/**
	 * The name is not used; the card manager stops whichever card is current.
	 */
	private boolean stopCard(String cardname){
		return fireCardRequest(new Hier.StopCardEvent());
	}
	
	/**
	 * Stops the current card and, if that succeeded, starts the named card.
	 * @param cardname the card to start.
	 */
	public void changeCard(String cardname)
	{
		statusbar sbar =  statusbar.getStatusBar(this);
		if ( sbar != null)
			sbar.clearAll();
		// The new card is started only if the current one agreed to stop.
		if ( stopCard(currentCard()))
			startCard(cardname);
	}
	
	/**************************************************
	 * HELPER METHODS
	 **************************************************/
	private String currentCard(){
		return m_CardManager.currentCard().toString();
	}
	
	private hiernode currentNode(){
		return ((hiernode)(m_Tree.getLastSelectedPathComponent()));
	}
	
	private String currentTab(){
		String tab = m_TabPane.getSelectedId();
		// Never returns null, so callers can call equals on the result directly.
		if ( tab != null)
			return tab;
		else
			return "";
	}
	
	/**
	 * Builds the two tab sets; the invoice tab is only added
	 * to the second set when the user has view authorization.
	 */
	private void createTabs(){
		// Needs m_TabPane and m_VoucherCard, so it can only run after pack, and it reads the
		// authorization flags, which must already be set.
		int i = 0;
		// clear out any tabs previous to state transition
		TABSET_1.clear();
		TABSET_2.clear();
		
		ILS_TAB = new Hier.Tab( 
				m_TabPane, m_CardPanel, ILS_TABNAME, VENDORS );
System.out.println("m_TabPane "+m_TabPane+ " m_VoucherCard "+m_VoucherCard);
		VOUCHER_TAB = new Hier.Tab( 
				m_TabPane, m_VoucherCard.getComponent(), VOUCHER_TABNAME,
					m_String.getString("Invoices"));
		 
		
		TABSET_1.put(new Integer(i++), ILS_TAB );
		
		i = 0;
		TABSET_2.put(new Integer(i++), ILS_TAB );
		
		if (Authorization.canView())
			TABSET_2.put(new Integer(i++), VOUCHER_TAB );
	}

	/**
	 * Initialize the popup menu
	 */
	private void initPopupMenu()
	{
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Tree);
		m_PopupMenu.addPopupListener(new popuplistener()
		{
			public void popupAction(popupevent e)
			{
				switch (e.getID())
				{
					// Case values must match the ids given to the menu items below.
					case 34 :
					{
						doInsertVendor();
						break;
					}
					case 35 :
					{
						doInsertGrouping();

						break;
					}
					case 27 :
					{
						deleteHierarchy();
						break;
					}
					default :
					{
						logger.debug("popuplistener:unknown popup action");
					}
				}
			}
		});

		m_InsertVendorItem = new iiimenuitem("Insert Vendor", 34);
		m_PopupMenu.addMenuItem(m_InsertVendorItem);

		m_InsertGrpItem = new iiimenuitem("Insert Vendor Group", 35);
		m_PopupMenu.addMenuItem(m_InsertGrpItem);

		m_DeleteItem = new iiimenuitem("Delete", 27);
		m_PopupMenu.addMenuItem(m_DeleteItem);
	}
	
	public browse getBrowse(){
	    return m_ILSCard != null ? m_ILSCard.getBrowse() : null;
	}

	/**
	 * Panel cards creation
	 */
	private void createCards(){
		m_ILSCard = new ILSCard();
		m_TableCard = new TableCard();
		m_VoucherCard = new VoucherCard();
		m_BlankCard = new BlankCard();
		
		m_CardPanel = new CardPanel();
		// The voucher card is not placed in the card panel; its component is shown through
		// VOUCHER_TAB instead.
		m_CardPanel.addImpl(m_ILSCard.getComponent(), ILS_CARD, 0);
		m_CardPanel.addImpl(m_TableCard.getComponent(), TABLE_CARD, 1);
		m_CardPanel.addImpl(m_BlankCard.getComponent(), BLANK_CARD, 2);
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		m_CardPanel.setMinimumSize(new Dimension(300, 300));
		
		// Cards are looked up by their toString, so each card's toString must equal its card-name
		// constant for getCard and startCard to find it.
		HashMap cardMap = new HashMap();
		cardMap.put(m_ILSCard.toString(), m_ILSCard);
		cardMap.put(m_TableCard.toString(), m_TableCard);
		cardMap.put(m_VoucherCard.toString(), m_VoucherCard );
		cardMap.put(m_BlankCard.toString(), m_BlankCard);
		m_CardManager = new CardManager(m_CardPanel, m_ILSCard, cardMap);
		
		m_CardListenerList = new EventListenerList();
		m_CardListenerList.add( Hier.CardListener.class, m_CardManager);

		// Delete and Insert on the tree go to TableCard.actionPerformed, which acts only when the
		// matching action is enabled.
		m_Tree.registerKeyboardAction( m_TableCard, DELETE_ACTION, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, false), JComponent.WHEN_FOCUSED);
		m_Tree.registerKeyboardAction( m_TableCard, INSERT_ACTION, KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 0, false), JComponent.WHEN_FOCUSED);
	}

	/**
	 * addAllVendorsPath
	 */
	private void addAllVendorsPath()
	{
		hiernode root = new hiernode(CURRENT_VENDORS, hiernode.Level.TOP);
		root.setIsVendorNode(true);
		m_Root.addChild(root);
		m_CurrentVendorRoot = root;
	}

	/**
	 * Append all hierarchy files in the summary file
	 */
	private void getHierFiles()
	{
		// The summary file "vendorhier" lists each hierarchy file.
		Hashtable h = milstdprotocol.getHierFile("vendorhier");
		Vector v = (Vector) h.get("file");
		parseHierfile(v, HIERARCHIES);
	}

	/**
	 * Parse a hierarchy summary file to find each individual hierarchy file
	 *
	 * @param	v	- summary file data
	 * @param	sName	- root node name
	 */
	private void parseHierfile(Vector v, String sName)
	{
		hiernode root = new hiernode(sName, hiernode.Level.TOP);
		root.setIsVendorNode(true);
		m_Root.addChild(root);
		m_HierRoot = root; // Save off the hierarchy root
		m_TreeModel.nodeStructureChanged(m_Root);

		for (int i = 0; i < v.size(); i++)
		{
			String sData = (String) v.elementAt(i);

			if (sData != null)
			{
				// Each summary line is "label|filename", split at the first '|'.
				// "Books|vendorhier.3" gives label "Books" and file "vendorhier.3". Null lines and
				// lines without '|' are skipped.
				int nIndex = sData.indexOf('|');

				if (nIndex >= 0)
				{
					String sLabel = sData.substring(0, nIndex);
					String sFilename = sData.substring(nIndex + 1);
					hiernode data = new hiernode(sFilename, sLabel, hiernode.Level.FILE);
					data.setIsVendorNode(true);
					root.addChild(data, false);
					m_TreeModel.nodeStructureChanged(m_Root);
					parseHierXFile(sFilename, data);
				}
			}
		}
	}

	/**
	 * Get the data from a -arbitrary- hierarchy file
	 *
	 * @param	sFilename	- name of hierarchy file to open
	 * @param	parentNode	- parent node to add data to
	 */
	private void parseHierXFile(String sFilename, hiernode parentNode)
	{
		int nLevel = 0;
		int nCurrentLevel = 0;
		hiernode lastParentNode = parentNode;
		hiernode lastNode = null;
		Hashtable h = milstdprotocol.getHierFile(sFilename);
		Vector v = (Vector) h.get("file");
		Vector encodeVector = m_Vendorlist.getModel().getCodeVector();
		Vector descVector = m_Vendorlist.getModel().getDescVector();

		for (int i = 0; i < v.size(); i++)
		{
			nLevel = 0;
			String sData = (String) v.elementAt(i);

			// The nesting level is the number of tab characters, and whatever follows the last tab
			// is the node text. For "\t\t.V100" the level is 2 and the text is ".V100".
			int nIndex = sData.indexOf('\t');

			while (nIndex != -1)
			{
				nLevel++;
				sData = sData.substring(nIndex + 1);
				nIndex = sData.indexOf('\t');
			}

			// Level 0 lines carry no node. The first line written by createHierXFile is the file
			// node's own code at level 0, and it is skipped here.
			if (nLevel == 0)
			{
				continue;
			}
			else
			{
				// Going shallower, climb one parent for each level dropped.
				while (nCurrentLevel > nLevel)
				{
					nCurrentLevel--;
					if (lastParentNode == null)
						logger.debug("lastParentNode is null");
					lastParentNode = (hiernode) lastParentNode.getParent();
				}
				
				// Going deeper, the last group node becomes the parent. A jump of several levels
				// still nests only one level down, and leaves never become parents because
				// lastNode is only set for groups.
				if (nLevel > nCurrentLevel && lastNode != null)
					lastParentNode = lastNode;
				
				nCurrentLevel = nLevel;
			}

			// A leading '.' marks a vendor leaf; any other text is a group.
			if (sData.charAt(0) != '.')
			{
				hiernode node = new hiernode(sData, hiernode.Level.NODE);
				node.setIsVendorNode(true);
				lastParentNode.addChild(node, false);
				m_TreeModel.nodeStructureChanged(m_Root);
				lastNode = node;
			}

			if (sData.charAt(0) == '.') // eliminate '.' terminology in table
			{
				sData = sData.substring(1);
		
				// The leaf shows the description looked up for its code, or the bare code when
				// none is found.
				PagedNDXPopModel pmodel = PagedNDXPopModel.getInstance(3); 
				String sDesc = pmodel.getDescription(sData); 
				hiernode node =
					new hiernode(sData, hiernode.Level.LEAF, sDesc == null ? sData : sDesc);
				node.setIsVendorNode(true);

				lastParentNode.addChild(node, false);
				m_TreeModel.nodeStructureChanged(m_Root);
			}
		}
	}

	/**
	 * Create the summary file
	 */
	private void createHierFile()
	{
		Vector vHierFile = new Vector();
		Enumeration e = m_HierRoot.getChildren();

		while (e.hasMoreElements())
		{
			hiernode child = (hiernode) e.nextElement();
			// Writes the summary in the format parseHierfile reads, one line per child of the
			// Hierarchies root, in tree order.
			vHierFile.add(child.getCode() + '|' + child.getFileName());
		}

		milstdprotocol.putHierFile(vHierFile, "vendorhier");
		logger.debug("createHierPanel(): hier file was updated");
	}

	/**
	 * Create the data file for a -arbitrary- hierarchy file
	 *
	 * @param	fileData	- file level node holding the hierarchy data
	 */
	private void createHierXFile(hiernode fileData)
	{
		String sFileName;
		Vector vData = new Vector();
		hiernode currentTreeData = fileData;
		int nCurrentLevel = 0;

		// Only FILE nodes own a data file; anything else is logged and skipped.
		if (fileData.getNodeType() != hiernode.Level.FILE)
		{
			logger.debug("createHierXFile(): bad file root passed to createHierXFile");
			return;
		}

		sFileName = fileData.getFileName();

		vData.add(fileData.getCode());
		vData = fillHierXFile(fileData, 0, vData);
		milstdprotocol.putHierFile(vData, sFileName);
		logger.debug("createHierXFile(): fileData.getCode(): " + sFileName + " was updated");
	}

	/**
	 * Recursively add data to a hierarchy file
	 */
	private Vector fillHierXFile(hiernode treeData, int nCurrentLevel, Vector vData)
	{
		Enumeration e = treeData.getChildren();

		if (e == null)
		{
			return vData;
		}

		nCurrentLevel++;

		while (e.hasMoreElements())
		{
			String sData = "";
			hiernode child = (hiernode) e.nextElement();

			// Writes the mirror of parseHierXFile: one tab per level below the file node, leaves
			// prefixed with '.', children in preorder. A file "North" holding group "East" with
			// vendor V100 gives the lines "North", "\tEast" and "\t\t.V100".
			for (int i = 0; i < nCurrentLevel; i++)
			{
				sData = sData +'\t';
			}

			if (child.getNodeType() == hiernode.Level.LEAF)
			{
				sData = sData +'.' + child.getCode();
			}
			else
			{
				sData = sData + child.getCode();
			}

			vData.add(sData);

			if (child.getChildCount() > 0)
			{
				vData = fillHierXFile(child, nCurrentLevel, vData);
			}
		}

		return vData;
	}

	/**
	 * doGetVendorNameDlg
	 *
	 * @return	- vendor name provided by user
	 */
	private String doGetVendorNameDlg()
	{
		milmsgbox msgbox = new milmsgbox(m_String.getString("Insert Vendor"), milmsgbox.PLAIN_DIALOG);
		msgbox.addObjElement(computil.getJLabel("Enter Vendorname"));
		msgbox.addObjElement(m_Vendorlist);
		msgbox.setInitFocusElement(m_Vendorlist);
		msgbox.addOptButton(m_String.getString("OK"));
		msgbox.addOptButton(m_String.getString("Cancel"));
		m_Vendorlist.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Pressing Enter in the vendor field selects the first option.
				msgbox.setValue(0);
			}
		});
		Object ret = null;
		ret = msgbox.showDialog(this);
		if (ret instanceof Integer)
		{
			Integer i = (Integer) ret;

			int nReturn = i.intValue();
			// Returns null on Cancel and "" when the dialog closes without a button. After an
			// empty entry it asks again.
			if (nReturn == 1)
			{
				return null;
			}

			String sVendor = m_Vendorlist.getText();
			if ((sVendor == null) || (sVendor.equals("")))
			{
				milmsgbox m = new milmsgbox("Bad Vendor", milmsgbox.WARNING_DIALOG);
				m.addMessage("Vendor not Found");
				m.showDialog(this);
				return doGetVendorNameDlg();
			}
			return sVendor;
		}
		return "";
	}

	/**
	 * doGetGroupingNameDlg
	 *
	 * @return - grouping name provided by user
	 */
	private String doGetGroupingNameDlg()
	{
		milmsgbox msgbox = new milmsgbox(m_String.getString("Insert Grouping"), milmsgbox.PLAIN_DIALOG);
		iiitextfield text = new iiitextfield();
		text.setMaxLength(80);
		// A group name beginning with '.' would be read back as a vendor leaf by parseHierXFile,
		// so the dot key is kept out of the field.
		text.setExcludeKeys(".");
		msgbox.addObjElement(computil.getJLabel("Enter Grouping Name"));
		msgbox.addObjElement(text);
		msgbox.setInitFocusElement(text);
		JButton okBtn = computil.getJButton("&OK");
		msgbox.addOptButton(okBtn);
		msgbox.addOptButton(m_String.getString("Cancel"));
		
		// Add enter key to press ok
		KeyListener kl = new KeyListener(){
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e)
			{
				// Enter chooses OK.
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					msgbox.setValue(okBtn);
				}
			}
			public void keyReleased(KeyEvent e) {}
		};
		text.addKeyListener(kl);
		
		// Returns "" on Cancel. Empty or reused names are rejected and the dialog is shown again,
		// with this field's key listener removed first.
		if (((Integer) msgbox.showDialog(this)).intValue() == 0)
		{
			String sText = text.getText();

			if ((sText == null) || (sText.equals("")))
			{
				milmsgbox m = new milmsgbox();
				m.addMessage(m_String.getString("Bad Grouping name"));
				m.showDialog(this);
				text.removeKeyListener(kl);
				return doGetGroupingNameDlg();
			}
			else if (sText.startsWith(CURRENT_VENDORS) || (isGroupNameExisted(currentNode(), sText.trim())))
			{
				milmsgbox m = new milmsgbox();
				m.addMessage(m_String.getString("Group name has been used."));
				m.showDialog(this);
				text.removeKeyListener(kl);
				return doGetGroupingNameDlg();
			}
			text.removeKeyListener(kl);
			return sText;
		}
		text.removeKeyListener(kl);
		return "";
	}

    private boolean isGroupNameExisted(final hiernode parent, final String sText) {
       // Only the node itself and its direct non-leaf children are compared, not deeper groups.
       if (parent.toString().equals(sText)) 
           return true;
        boolean bExisted = false;
        Enumeration e = parent.getChildren();
        while (e != null && e.hasMoreElements() && !bExisted) {
           hiernode node =(hiernode) e.nextElement();
           if (node.isLeaf() == false) {
               bExisted = node.toString().equals(sText);
           }
        }
        return bExisted;
     }

	private void reloadTreeModel()
	{
		if (m_TreeModel == null)
		{
			reloadData();
		}
		m_TreeModel.reload();
	}
		
	/**
	 *doInsertGrouping
	 */
	private void doInsertGrouping()
	{
		hiernode node = currentNode();
		if (getLevel(node) != Hier.Hierarchy.getInstance())
		{
			return;
		}
		hiernode nodeData = (hiernode) node.getUserObject();
		String sGrouping = doGetGroupingNameDlg();
		if ((sGrouping != null) && (!sGrouping.equals("")))
		{
			hiernode newNode;
			// Directly under a top-level node the new group becomes a new hierarchy file with the
			// next free name. Anywhere else it is a group inside the existing file.
			if (nodeData.getNodeType() == hiernode.Level.TOP)
			{
				String sFileName = getNextHierXFileName(node);
				newNode = new hiernode(sFileName, sGrouping, hiernode.Level.FILE);
				newNode.setIsVendorNode(true);
			}
			else
			{
				newNode = new hiernode(sGrouping, hiernode.Level.NODE);
				newNode.setIsVendorNode(true);
			}

			nodeData.addChild(newNode, false);
			m_TreeModel.reload(nodeData);
			if (nodeData.getNodeType() == hiernode.Level.FILE)
			{
				createHierXFile(nodeData);
				createHierFile();
			}

			else if (nodeData.getNodeType() == hiernode.Level.TOP)
			{
				// The new file is written before the summary that lists it.
				createHierXFile(newNode);
				createHierFile();
			}
			else
			{
				// A group deeper in a file rewrites the file node that owns it, found by climbing
				// parents.
				hiernode parent = nodeData;
				while ((parent != null) && (parent.getNodeType() != hiernode.Level.FILE))
				{
					parent = (hiernode) parent.getParent();
				}

				if (parent != null)
				{
					createHierXFile(parent);
					createHierFile();
				}
			}
			m_TreeModel.nodeStructureChanged(node);
			scrollAndFocusOn(newNode);
		}
	}

	/**
	 *  Show the Vendor Name Select Dialog.
	 */
	private boolean doInsertVendor()
	{
		PopModelValidator val = (PopModelValidator)   
			Validator.getFixFieldValidator( FieldSpecFactory.getFix( "42") );
		PopPanel panel = val.getPopPanel(); 
		PopModel model = val.getModel();    
		panel.setModel(model, -1); 
		
		milmsgbox showSearch = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
		showSearch.addObjElement(panel);
		
		final JButton btn = showSearch.addOptButton("&OK");
		showSearch.addOptButton("&Cancel");
		showSearch.setInitFocusElement( panel ); 
		
		ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e){
			// A "SUBMIT" from the search panel presses OK.
			if (e.getActionCommand().equals("SUBMIT"))
				btn.doClick();
		}};
		
		panel.addActionListener(al);
		Object value = showSearch.showDialog(this); 
		panel.removeActionListener(al);
		
		// Any choice but OK (0) inserts nothing.
		if (((Integer)value).intValue() != 0 )
			return false; 
		
		// insert all selected entries into the hierarchy tree
		boolean insertResult = false;
		java.util.List<PopModel.Entry> entryList = panel.getSelectedEntryList(); 
		if ( entryList != null)
		{
			// Each selected entry is inserted under the current node; the result returned is that
			// of the last insert.
			for (int i = 0; i < entryList.size(); i++)
			{
				PopModel.Entry entry = entryList.get(i);
				if ( entry != null )
				{
					insertResult = insertVendor(new String(entry.getCode()), entry.getDescription());
				}
			}
			
			return insertResult; 
		}
			
		return insertResult;
	}

	private boolean isVendorExisted(String sVendor, hiernode nodeData)
	{
		boolean bIsExisted = false;
		Enumeration e = nodeData.getChildren();
		while ((e != null) && (e.hasMoreElements()) && (!bIsExisted))
		{
			hiernode node = (hiernode) e.nextElement();
			if (node.isLeaf())
			{
				String sCode = node.getCode();
				if (sVendor.equals(sCode))
				{
					bIsExisted = true;
				}
			}
			else
			{
				bIsExisted = isVendorExisted(sVendor, node);
			}
		}
		return bIsExisted;
	}

	/**
	 *insertVendor
	 *
	 * @param	sVendor	- code of vendor to add to a hierarchy
	 * @param	sDesc	- description of the vendor
	 */
	private boolean insertVendor(String sVendor, String sDesc)
	{
		hiernode node = currentNode();

		if ((node != null) && (sVendor != null) && (!sVendor.equals("")))
		{
			// Vendors are inserted only where a file-level node lies above the selection.
			hiernode parent = (node != null) ? node.getFileLevelNode() : null;

			if (parent == null)
			{
				logger.debug("insertVendor: invalid parent node error");
				return false;
			}

			sVendor = sVendor.trim();

			// The duplicate check covers the whole subtree of the selected node, not the whole
			// file or tree.
			if (isVendorExisted(sVendor, node))
			{
				milmsgbox m = new milmsgbox(m_String.getString("Insert Vendor"), milmsgbox.WARNING_DIALOG);
				JLabel label = new JLabel(sVendor + " "+m_String.getString("has already been added to this group."));
				m.addObjElement(label);
				m.showDialog(this);
				return false;
			}

			hiernode newNode = new hiernode(sVendor, hiernode.Level.LEAF, sDesc);
			newNode.setIsVendorNode(true);
			// Taken before the reload so the same group can be expanded and reselected after it.
			TreePath path = m_Tree.getLeadSelectionPath();
			node.addChild(newNode, false);
			m_TreeModel.reload(node);
			m_Tree.expandPath(path);
			m_Tree.setSelectionPath(path);
			// Only the owning file is rewritten. The summary does not change because no file was
			// added.
			createHierXFile(parent);
			final hiernode n = node;

			Hier.ActionEvent actionEvent = new Hier.ActionEvent()
			{
				public hiernode getNode(){ return n; }
 				public hiernode getLastNode(){ return null; }
			};
			// Tells the listeners the selected group changed, so the table card can recheck its
			// actions.
			fireHierActionEvent(actionEvent,Hier.Hierarchy.getInstance());
			return true;
		}
		return false;
	}

	/**
	 *addNoOpButton
	 */
	private void addNoOpButton()
	{
		// The action does nothing and stays disabled. It is only added once an action manager is
		// known.
		m_CloseAction = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
		{
			public void actionPerformed( ActionEvent e) {
				// do nothing
			}
		};

		m_CloseAction.setEnabled(false);
		if (m_ActionMgr != null)
		{
			m_ActionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
		}
	}

	/**
	 *removeNoOpButton
	 */
	private void removeNoOpButton()
	{
		if (m_ActionMgr != null)
		{
			m_ActionMgr.remove(m_CloseAction);
		}
	}

	/**
	 * confirmDelete
	 *
	 * @param	bIsGroup	- true if a group is to be deleted
	 * @param	sNode	- name of vendor or grouping to be deleted
	 * @param	sParent	- name of parent that will lose node sNode if the deletion is confirmed
	 *
	 * @return	- true if deletion was ok'd by operator
	 */
	private boolean confirmDelete(boolean bIsGroup, String sNode, String sParent)
	{
		boolean bIsVendor = false;

		if (sParent == null)
		{
			sParent = "";
		}
		else
		{
			bIsVendor = sParent.startsWith(CURRENT_VENDORS);
		}

		milmsgbox m = new milmsgbox(milmsgbox.YESORNO_DIALOG);

		// A parent whose text starts with the Current Vendors label gets the vendor wording.
		if (bIsVendor)
		{
			m.addMessage(m_String.format("Delete vendor \"%0\"?", sNode));
		}
		else if (bIsGroup)
		{
			m.addMessage(m_String.format("Delete the \"%0\" group?", sNode));
		}
		else
		{
			m.addMessage(m_String.format("Remove \"%0\" from \"%1\" group?", sNode, sParent));
		}

		// True only for the first button.
		return (((Integer) m.showDialog(this)).intValue() == 0);

	}
	/**
	 *deleteHierarchy - deletes all selected nodes from the tree model
	 *
	 * @return	- false if nothing was deleted or if user cancelled the operation
	 */
	private boolean deleteHierarchy()
	{
		int nCount = m_Tree.getSelectionCount();

		if (nCount <= 0)
		{
			return false;
		}

		hiernode nodeParent = null;
		Vector vParents = new Vector();
		TreePath[] path = m_Tree.getSelectionPaths();

		// Each selected node is confirmed separately. Cancelling stops the loop and returns false,
		// but nodes deleted earlier in the loop stay deleted and written.
		for (int i = 0; i < nCount; i++)
		{
			hiernode node = (hiernode) path[i].getLastPathComponent();
			if (node != null)
			{
				node.getTopLevelNode();
				hiernode nodeData = (hiernode) node.getUserObject();
				nodeParent = (hiernode) nodeData.getParent();
				vParents.add(nodeParent);
				if (node.isLeaf())
				{
					if (!confirmDelete(false, node.toString(), nodeParent.toString()))
					{
						return false;
					}
				}
				else
				{
					if (!confirmDelete(true, node.toString(), ""))
					{
						return false;
					}
				}

				// Deleting a file node only drops it from the summary. A node inside a file is
				// removed and that file rewritten. A node with no file node above it is left in
				// the tree.
				if (nodeData.getNodeType() == hiernode.Level.FILE)
				{
					nodeData.remove();
					createHierFile();
				}
				else
				{
					hiernode parent = nodeData;
					while ((parent != null) && (parent.getNodeType() != hiernode.Level.FILE))
					{
						parent = (hiernode) parent.getParent();
					}

					if (parent != null)
					{
						nodeData.remove();
						createHierXFile(parent);
					}
				}
			}
		}

		// The row is read before the reload, while the first selected path is still laid out. The
		// row above it is selected afterwards.
		int nRow =  m_Tree.getRowForPath(path[0]); 

		TreePath p = m_Tree.getPathForRow(nRow - 1);
		for (int i = 0; i < vParents.size(); i++)
		{
			m_TreeModel.reload((hiernode) vParents.elementAt(i));
		}
		m_Tree.expandPath(p);

		m_Tree.setSelectionPath(p);
		return true;
	}

	/**
	 * deleteHierNodes - recursively deletes nodes from the tree model
	 */
	private void deleteHierNodes(String sNode, hiernode hierDir)
	{
		Enumeration em = hierDir.getChildren();

		while ((em != null) && (em.hasMoreElements()))
		{
			hiernode hn = (hiernode) em.nextElement();

			// Every leaf whose display text matches is removed, wherever it sits, and the file
			// owning each one is rewritten.
			if (hn.isLeaf())
			{
				if (hn.toString().equals(sNode))
				{
					hiernode parent = hn;
					while (parent.getNodeType() != hiernode.Level.FILE)
					{
						parent = (hiernode) parent.getParent();
					}

					if (parent != null)
					{
						hn.remove();
						createHierXFile(parent);
						m_TreeModel.reload(parent);
					}
				}
			}
			else
			{
				deleteHierNodes(sNode, hn);
			}
		}
	}

	/**
	 *getNextHierXFileName 
	 *
	 * @param	node	- node whose children's file names are scanned
	 *
	 * @return	- next free "vendorhier.N" file name
	 */
	private String getNextHierXFileName(hiernode node)
	{
		hiernode nodeTree = node;
		int nHiVal = 0;
		Enumeration e = nodeTree.getChildren();

		if (e != null)
		{
			while (e.hasMoreElements())
			{
				hiernode child = (hiernode) e.nextElement();
				String sFileName = child.getFileName();

				if (sFileName != null)
				{
					// The number after the first '.' of each child's file name is taken, and the
					// result is one past the highest. Children "vendorhier.2" and "vendorhier.7"
					// give "vendorhier.8"; no children give "vendorhier.1". Gaps are not reused.
					int nIndex = sFileName.indexOf('.');
					if (nIndex != -1)
					{
						String sExt = sFileName.substring(nIndex + 1);
						try
						{
							int nVal = Integer.parseInt(sExt);
							if (nVal > nHiVal)
							{
								nHiVal = nVal;
							}
						}
						catch (NumberFormatException nef)
						{
							logger.debug("NumberFormatException caught in filename " + sFileName);
						}
					}
				}
			}
		}
		return "vendorhier." + (nHiVal + 1);
	}

	/**
	 *getVendorRecord 
	 *
	 * @param	code	- code/key for vendor 
	 *
	 * @return	- vendor record
	 */
	private VendorRecord getVendorRecord(String code)
	{
		// An index address of 0 means no record exists for the code, and null is returned.
		int num = m_NdxRec.getNdxAddr(code);
		if (num == 0)
		{
			logger.debug("Error loading vendor record, code: " + code );
			return null;
		}
			
		RecordID recID = new RecordID(RecordType.VENDOR, num);
		VendorRecord vrec = null;
		vrec = (VendorRecord) RecordManager.Utils.openRecord(this, recID, RecordOp.READ);
		
		vrec.load();
		return vrec;
	
	}
	
	/**
	 * Loads the vendor record for the node's code.
	 */
	private VendorRecord getVendorRecord(hiernode node)
	{
		return getVendorRecord(node.getCode());
	}
		
	/**
	 * Helper methods to shift to the appropriate custom Hier.Card in this
	 * panel. It is a delegate of the vendorhierpanel.
	 */
	private void adjustCard(hiernode node)
	{
		
		logger.debug("adjustCard()");
		// Groups, including the Hierarchies root, show the table. Leaves and the Vendors and
		// Current Vendors roots show the ILS card.
		if (!node.isLeaf() && 
		      node != m_CurrentVendorRoot && node != m_Root)
			changeCard(TABLE_CARD);
		else
		{
			changeCard(ILS_CARD);
			if ( m_CardPanel != null )
				m_CardPanel.setupActions(m_ActionMgr);
		}
	}
	
	/**
	 * Check for rights to insert group.
	 * @param node node to add group to.
	 * @return true if user is allowed to insert, and nextNode isn't a leaf
	 */
	public boolean okInsertGroup(hiernode node)
	{
		// A group holds either groups or vendors, never both. The first child decides which, and
		// an empty group accepts either.
		return Authorization.canEdit() && node != null && !node.isLeaf() &&
			( node.getChildCount() == 0 || !node.getChildAt(0).isLeaf() );
	}
	
	/**
	 * Check for rights to insert vendor node.
	 * @param node node to add vendor to.
	 * @return true if user is allowed to insert, and nextNode is a leaf
	 */
	public boolean okInsertVendor(hiernode node)
	{		
		// Same rule as okInsertGroup: vendors go only into an empty group or one whose first child
		// is a leaf.
		return Authorization.canEdit() && node != null && !node.isLeaf() &&
			( node.getChildCount() == 0 || node.getChildAt(0).isLeaf() );
	}
	
	/**
	 * Check for rights to delete this group.
	 * @param node node to delete.
	 * @return true if user is allowed to edit, and node isn't the hierarchy root
	 */
	public boolean okDelete(hiernode node)
	{
		return Authorization.canEdit() && node != null && node != m_HierRoot;
	}
	
	/**
	 * enablePopupItems
	 *
	 * @param	node
	 */
	private void enablePopupItems(hiernode node)
	{
		// Delete and both inserts are offered only inside the Hierarchies branch.
		m_DeleteItem.setEnabled(getLevel(node) == Hier.Hierarchy.getInstance() && okDelete(node));
		m_InsertGrpItem.setEnabled(getLevel(node) == Hier.Hierarchy.getInstance() && okInsertGroup(node));
		m_InsertVendorItem.setEnabled(getLevel(node) == Hier.Hierarchy.getInstance() && okInsertVendor(node));
	}
	
	/**
	 *setToolbar
	 */
	private void setToolbar()
	{
		// use the toolbar of the enclosing frame or dialog
		Frame f = getTopLevelFrame();
		
		// The enclosing frame's toolbar is preferred over the dialog's. With neither, m_Toolbar
		// stays null and the next setupActions tries again.
		if (f != null && f instanceof iiiframe)
		{
			m_Toolbar = ((iiiframe) f).getToolbar();	
		}
		else
		{
			Dialog dlg = null;
			
			if ((dlg = getTopLevelDialog()) != null)
			{
				if ((dlg != null) && (dlg instanceof iiidialog))
				{
					m_Toolbar = ((iiidialog) dlg).getToolbar();
				}
			}
		}

		if (m_Toolbar != null)
		{
			m_OrigToolbarOrder = m_Toolbar.getOrder();
			m_Toolbar.setOrder(m_ActionOrder);
		}
	}
	
	/**
	 * Determine which level of hierarchy node belongs to.
	 * @param node
	 * @return Level involved
	 */
	private Hier.Level getLevel( hiernode node )
	{
		Hier.Level returnLevel = null;
		
		// Nodes are classed by their top-level ancestor. m_Root, null and anything outside both
		// branches count as Root.
		if (node != m_Root  && node != null ) {
		if (node == m_CurrentVendorRoot || 
				m_CurrentVendorRoot == node.getTopLevelNode())
			returnLevel = Hier.Vendors.getInstance();
		else if (node == m_HierRoot || 
					m_HierRoot == node.getTopLevelNode())
			returnLevel = Hier.Hierarchy.getInstance();
		else
		{
			logger.debug("got unknown level for node: " + node);
			returnLevel = Hier.Root.getInstance();
		}
		}
		else
			returnLevel = Hier.Root.getInstance();
		
		return returnLevel;
	}
	
	/**
	 * Helper methods for firing Hier.CardActions. 
	 * 
	 */
	private boolean fireStartCardRequest ( String hierCard){
		Hier.Card card = m_CardManager.getCard(hierCard);
		Hier.StartCardEvent startEvent = new Hier.StartCardEvent( card );
		return fireCardRequest(startEvent);
	}
	
	/**
	 * Helper method for firing card change events to card listeners.
	 * @param request the event that is being dispatched.
	 */
	private boolean fireCardRequest(Hier.CardEvent request){
		
		// Returns false until setupActions has supplied an action manager, so quit and every card
		// change fail until then.
		if ( request == null || m_ActionMgr  == null )
		{
			logger.debug("vendorhierpanel: fireCardChangeRequest: error ");
			return false;
		}
		
		Object[] listeners = m_CardListenerList.getListenerList();
		
		// EventListenerList stores class/listener pairs, so the walk steps by two. Only the first
		// CardListener found is asked and its answer returned; with none registered the request
		// counts as done.
		for (int i = listeners.length - 2; i >= 0; i -=2 )
		{
			if ( listeners[i] == Hier.CardListener.class){
				if ( request instanceof Hier.StartCardEvent) {
					logger.debug("fireStartCardRequest()");
					return ((Hier.CardListener)listeners[i+1]).
						startCard( (Hier.StartCardEvent) request,m_ActionMgr);
				}
				else if ( request instanceof Hier.StopCardEvent ){
					logger.debug("fireStopCardRequest()");
					return ((Hier.CardListener)listeners[i+1]).
						stopCard((Hier.StopCardEvent)request,m_ActionMgr);
				}
			}
		}
		return true;
	}
	
	/**
	 * Helper method for dispatching an event to all registered
	 * action listeners.
	 * @param e The event that is recivierd by all listeners
	 * @param level The level of vendor hierarachy the user is currently
	 * in.
	 */
	private void fireHierActionEvent(Hier.ActionEvent e, Hier.Level level ){
		Object[] listeners = m_HierListenerList.getListenerList();
		
		// Listeners are walked from last added to first, so with the order set in addHierListeners
		// the TabManager handles each event before the CardManager, and the CardManager before the
		// TableCard.
		for (int i = listeners.length -2; i >= 0; i -= 2)
		{
			if(listeners[i] == Hier.ActionListener.class){
				if ( level instanceof Hier.Root)
					((Hier.ActionListener)listeners[i+1]).
						actionEvent(e, (Hier.Root)level);
				else if (  level instanceof Hier.Vendors )
					((Hier.ActionListener)listeners[i+1]).
						actionEvent(e,(Hier.Vendors)level);
				else if (level instanceof Hier.Hierarchy)
					((Hier.ActionListener)listeners[i+1]).
						actionEvent(e,(Hier.Hierarchy)level);
				else {
					logger.debug("fireHierActionEvent: invalid vendor Level, dumping stack.");
					Thread.currentThread().dumpStack();
				}
			}
		}
	}

	/**
	 * findVendor
	 *
	 * @param	sFindField	- text of the node to find
	 * @param	treeNode	- node whose subtree is searched
	 *
	 * @return	- the matching node, or null if none
	 */
	private hiernode findVendor(String sFindField, hiernode treeNode)
	{
		for (int i = 0; i < treeNode.getChildCount(); i++)
		{
			hiernode childNode = (hiernode) treeNode.getChildAt(i);
			hiernode child = (hiernode) childNode.getUserObject();
			String sData = child.toString();

			if (sData.equals(sFindField))
			{
				return childNode;
			}

			hiernode node;

			if (((child.getChildCount() > 0) && ((node = findVendor(sFindField, childNode)) != null)))
			{
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Walks up the tree one level and determines the 
	 * appropriate parent (depending on whether the passed
	 * node is a file or not); the current vendors root if node is null
	 * @param node pathnode to finds its parent
	 */
	private hiernode getParentNode( hiernode node )
	{
		hiernode returnNode = node;
		// A file node returns itself; null gives the Current Vendors root.
		if ( node == null )
			returnNode = m_CurrentVendorRoot;
		else if ( node.getNodeType() != hiernode.Level.FILE )
		{
			hiernode parent = (hiernode)node.getParent();
			if ( parent != null )
			{
				returnNode = parent;
			} 
		}
		return returnNode;
	}
	
	/**
	 * scrollAndFocusOn scrolls and makes node tree path lead selection path
	 *
	 * @param	node	- node to select
	 */
	private void scrollAndFocusOn(hiernode node)
	{
		TreeNode[] nodeList = m_TreeModel.getPathToRoot(node);
		TreePath path = new TreePath(nodeList);
		m_Tree.setSelectionPath(path);
		m_Tree.scrollPathToVisible(path);
	}
	
	/**
	 * Helper method to assist with inner class listener detachment
	 */
	private void removeHierListeners(){
		logger.debug("removeHierListeners()");
		m_HierListenerList.remove( Hier.ActionListener.class, m_TabManager);
		m_HierListenerList.remove( Hier.ActionListener.class, m_CardManager);
		m_HierListenerList.remove( Hier.ActionListener.class, m_TableCard);
	}
	
	/**
	 * Helper method to assist with inner class listener attachment
	 */
	private void addHierListeners(){
		logger.debug("addHierListeners()");
	    // Removing first keeps repeated calls from registering a listener twice, since
	    // EventListenerList accepts duplicates. Removing an absent listener does nothing.
	    removeHierListeners();
		// Added in reverse of the order they should run, because fireHierActionEvent calls the
		// most recently added listener first.
		m_HierListenerList.add( Hier.ActionListener.class, m_TableCard );
		m_HierListenerList.add( Hier.ActionListener.class, m_CardManager );
		m_HierListenerList.add( Hier.ActionListener.class, m_TabManager );
	}
	
	/** 
	 * TreeSelection listener implementation, fires Hier.ActionEvents to 
	 * registered Hier.ActionListeners. The events will then be categorized into
	 * HiearchyLevels and through polymophism the appropriate ActionEvent method will 
	 * take place on the vendorhierpanel.
	 */
	public void valueChanged(final TreeSelectionEvent e)
	{
		final hiernode node = (hiernode)e.getPath().getLastPathComponent();
		// Reselecting the same node fires no Hier event, so scrollAndFocusOn on the last selected
		// node only moves the view.
		if ( node == m_LastNodeSelected || node == null )
			return;
		
		// getLastNode reads m_LastNodeSelected when it is called. Listeners run inside
		// fireHierActionEvent before the field is updated below, so during dispatch it still gives
		// the previous node.
		Hier.ActionEvent actionEvent = new Hier.ActionEvent()
		{
			public hiernode getNode(){ return node; }
 			public hiernode getLastNode(){ return m_LastNodeSelected; }
		};
		// Only additions count; the removal half of a selection change is ignored.
		if ( e.isAddedPath() ) {
			if (logger.isDebugEnabled() )
				logger.debug(actionEvent.toString() 
						+ "\n\tLevel:\t" + getLevel(node));
			fireHierActionEvent( actionEvent, getLevel(node));
			m_LastNodeSelected = node;
		}
	}
	
	/**
	 * Tab pane state change notification.
	 * @param e state change event
	 */
	public void stateChanged(ChangeEvent e){
		
		String tabName = currentTab(); 
		
		if ( m_LastSelectedTab == null || !m_LastSelectedTab.equals(tabName)){
			if (logger.isDebugEnabled() ){
				logger.debug("stateChanged: switch from:  " + m_LastSelectedTab);		
				logger.debug("stateChanged: switch to  :  " + tabName);
			}
			// If the current card refuses to stop, the new tab's card is not started and
			// m_LastSelectedTab keeps the old name.
			if (stopCurrentTab()){ 
				startTab(tabName, m_ActionMgr);
				m_LastSelectedTab =tabName;
			}
		}
	}
	
	/**********************************************************
	 * INNER CLASS DEFS
	 **********************************************************/
	
	/**
	 * Local card handling for interaction with ILSPanel,TableCard and VoucherCard.
	 * @see Hier.CardManager
	 */
	private class CardManager extends Hier.CardManager
	{
		HashMap m_CardMap;
		vendorhierpanel m_VHP;
				
		public CardManager(CardPanel cardPanel, Hier.Card start, HashMap cardMap){
			super( cardPanel, start );
			m_CardMap = cardMap;
		}
		
		public void setupActions(iiiactionmanager actionMgr)
		{
			if (actionMgr == null)
			{
				return;
			}
		}

		public void removeActions(iiiactionmanager actionMgr)
		{
		}
		
		public void setAuthorization()
		{
			logger.debug("Cardmanager: setAuthorization");
			
			removeHierListeners();
			
			// Without view rights the blank card is shown and the hier listeners stay detached, so
			// tree selections no longer change cards or tabs.
			if (!Authorization.canView())
			{
 				super.changeCard( new Hier.StartCardEvent(getCard(BLANK_CARD)) , m_ActionMgr );
 				return;
 			}
			
			// set up the listeners to hier events from ui
			addHierListeners();

			super.changeCard( 
				new Hier.StartCardEvent(getCard(ILS_CARD)), m_ActionMgr );
		}
		
		public boolean stopAllowed(Hier.StopCardEvent e, iiiactionmanager m){
			String card = e.stopCard().toString();
			
			// Refreshes the flags first. While the user cannot view, the blank card refuses to
			// stop, so no other card can replace it.
			Authorization.setAuthorization(user.getCurrentUser());
			if ( !Authorization.canView() && card.equals(BLANK_CARD) ){
				logger.debug( "CardManager.stopAllowed() no blank panel stop without authorization");
				return false;
			}			
			return true;
		}
		
		public boolean startAllowed( Hier.StartCardEvent e, iiiactionmanager m ){
			String card = e.startCard().toString();
			// Without view rights only the blank card may start.
			if ( !Authorization.canView() && ! card.equals(BLANK_CARD)){
				logger.debug("CardManager.startAllowed() no start of " + card);
				return false;
			}
			return true;
		}
		
		public Hier.Card getCard( String cardname ){
			if ( cardname != null && m_CardMap.get(cardname) != null)
				return (Hier.Card)m_CardMap.get( cardname );
			else {
				logger.debug("CardManager.getCard(): invalid cardname");
				return null;
			}
		}
		
		/**
		 * Handles action events routed from general hier action listener interface.
		 * Delegates to the vendorhierpanel host for change card behavior.
		 * @param current  The node selected.
		 * @param last The previous node selected.
		 */
		private void defaultSelection(hiernode current, hiernode last, boolean hasBeenHandled){
			
			// An unhandled event only moves the selection to its node; the resulting selection
			// event does the real work.
			if ( !hasBeenHandled )
			{
				logger.debug("CardManager: event has not been handled");
				scrollAndFocusOn( current );
				return;
			}
			
			if (current.isLeaf() )
			{
				logger.debug("CardManager: leaf selected");
				
				// A record number of 0 means the code was not found, which leaves the voucher list
				// empty. Record 1234 is stored as "v1234", the form getRecordNumber parses.
				int recnum = m_NdxRec.getNdxAddr(current.getCode());
				m_VoucherCard.clear();
				if ( recnum != 0) {
					m_VoucherCard.add("v" + recnum);
					logger.debug("CardManager: added to voucherpanel: " + recnum);
				}
			}
			else
				logger.debug("CardManager: group selected");
			
			enablePopupItems(current);
			
			String tabName = currentTab() ;
			// While the invoice tab is showing, selections keep the voucher card in front instead
			// of switching between the ILS and table cards.
			if (tabName != null && tabName.equals(VOUCHER_TAB.getId())){
				logger.debug("CardManager: changeCard(VOUCHER_CARD)");
				Hier.Card card = getCard(VOUCHER_CARD);
				super.changeCard( new Hier.StartCardEvent(card), m_ActionMgr);
			}
			else {
				logger.debug("CardManager: adjustCard");
				adjustCard(current);
			}
		}
		
		/**
		 * When a nav event fires on the hier tree the card manager will
		 * intercept the events and determine how to handle the selection
		 * (change card/update instr panel/etc.)
		 * @param e nav event form Hier.ActionListener
		 */
		public void actionEvent(Hier.ActionEvent e, Hier.Root level){
			defaultSelection(e.getNode(), e.getLastNode(), e.hasHandled());
		}
		
		public void actionEvent(Hier.ActionEvent e, Hier.Vendors level){
			defaultSelection(e.getNode(), e.getLastNode(), e.hasHandled());
		}
		
		public void actionEvent(Hier.ActionEvent e, Hier.Hierarchy level){
			defaultSelection(e.getNode(), e.getLastNode(), e.hasHandled());
		}
	}
	
	/**
	 * Local tab manager for user interface interaction to manipulate tabs.
	 * Implements the tabsets necessary for mediate between VoucherCard
	 * and ILSPanel.
	 * @see Hier.TabManager
	 */
	private class TabManager extends Hier.TabManager implements browse.SelectionHandler, recordlistener
	{
		/**
		 * Constructor
		 */
		public TabManager(){ 
			super(null, 1); 
		}
		
		/**
		 * Setup the TabManager.
		 */
		public void initialize(){
			logger.debug("TabManager.arrangeTabs: Intializing default tab state.");
			ILS_TAB.add();
			CURRENT_TABSET =  TABSET_1;
			
			// Makes a first selection of Current Vendors raise no Hier event.
			m_LastNodeSelected = m_CurrentVendorRoot;
			m_Tree.addTreeSelectionListener(vendorhierpanel.this);
			m_TabPane.addChangeListener(vendorhierpanel.this);
			
			// Add record listeners for Ils Panel.
			ILSPanel ilsPanel = (ILSPanel)m_ILSCard.getComponent();
			ilsPanel.addRecordListener(this);
			ilsPanel.getBrowse().addRecordListener(this);
		}
		
		/**
		 * ActionEvent handler for root of vendor tree.
		 */
		public void actionEvent( Hier.ActionEvent e, Hier.Root level){
			arrangeTabs(TABSET_1);
		}
		
		/**
		 * ActonEvent handler for vendor portion (all vendors, current vendors) of tree.
		 */
		public void actionEvent( Hier.ActionEvent e, Hier.Vendors level){
			// Vendor leaves get the set with the invoice tab; groups get the set with only the ILS
			// tab.
			if ( e.isLeaf())
				arrangeTabs( TABSET_2 );
			else
				arrangeTabs( TABSET_1 );
		}
		
		/**
		 * ActionEvent handler for hierarchy portion of tree.
		 */
		public void actionEvent(Hier.ActionEvent e, Hier.Hierarchy level){
			if ( e.isLeaf())
				arrangeTabs( TABSET_2 );
			else
				arrangeTabs( TABSET_1 );
		}
		
		/**
		 * Dissect sysNo (number portion) from full index element.
		 */
		private String getRecordNumber( indexelement e ){
			if ( e != null) {
				String recNum = e.getRecnum();
				// Only "v"-tagged numbers are accepted: "v1234" gives "1234", and any other tag
				// gives null.
				String recTag = ( recNum == null ) ? "" : recNum.substring(0,1);
				if ( recTag.equals("v"))
					return recNum.substring(1);
			}
			return null;
		}
		
		/**
		 * Record action listener implementation for ILSPanel to determine which
		 * tabset should be used.
		 * @param e The event that happend to broadcast to ILS record listners.
		 */
		public void recordAction(recordevent e)
		{
			if ( e.getID() == recordevent.SUBMIT){
				RecordID record = e.getRecordID();
				Map<Integer, Hier.Tab> tabset= null;
				// For event id 0 the voucher list is reset; a null record id falls back to the tab
				// set without invoices.
				m_VoucherCard.clear();
				
				if ( record == null )
					tabset = TABSET_1;
				else {
					logger.debug("TabManager: recordAction: " + e);
					m_VoucherCard.add(new String(record.toString()));
					tabset = TABSET_2;
				}
				m_TabManager.arrangeTabs(tabset);
			}
		}
		
		/**
		 * SelectionHandler implementation interface.
		 * @param row The row of the browse that was selected.
		 */
		public recordevent handleSelection( int row ){
			browse b = ((ILSPanel)m_ILSCard.getComponent()).getBrowse();
			indexelement e = b.getModel().getEntry(row);
			String record = getRecordNumber( e );
			// A browse row tagged "v" puts its number in the voucher list and offers the invoice
			// tab. The ILS card is started either way.
			if ( record != null)
			{
				String recNum = new String("v" + record);
				logger.debug("SelectionHandler: [" + recNum + "] @ row [" + row + "]");
				m_VoucherCard.clear();
				m_VoucherCard.add(recNum);
				arrangeTabs( TABSET_2 );
			}
			else{
				m_VoucherCard.clear();
				arrangeTabs(TABSET_1);
			}
			logger.debug("TabManager: fireCardRequest(ILS_CARD)");
			fireStartCardRequest(ILS_CARD);
			return null;
		}
	}
	
	/**
	 * Extension of RecordUtils.DefaultUpdateHandler to handle automatic
	 * delete of hierarchy nodes after a vendor is deleted from ILS
	 */
	public class VendorUpdateHandler extends RecordUtils.DefaultUpdateHandler
	{        
		/**
		 *Constructor
		 *
		 * @param	parent	- Component that update handler applies too
		 */
		public VendorUpdateHandler(java.awt.Component parent)
		{
			super(parent);
		}
		
		/**
		 * Callback overloaded for specific functionality to handle the implications
		 * of deleting a vendor.
		 * @param recordData record of the vendor just deleted. 
		 */
		public void deleteSucceeded(UpdateHandler.Record recordData){
			String sCode = recordData.getCode();
			String sName = recordData.getName();
			// Now attempt to delete the hierarchy file entry for this record			
			hiernode hierarchyRoot = (hiernode)m_Root.getChildAt(1);
			// A temporary leaf is built from the deleted record's code and name only so that its
			// display text can be matched against the tree.
			hiernode node = new hiernode(sCode, hiernode.Level.LEAF, sName);
			node.setIsVendorNode(true);
			deleteHierNodes(node.toString(), hierarchyRoot);
		}
	}
			   
	/**
	 * Local classes are provided encapulate the initialization logic
	 * and default event handling when playing the role provided by 
	 * interface. Local card classes allow for the customization of the 
	 * <implements>, <extend> clause and/or <constructor>'s.
	 */
	
	/**
	 * Card for ILS editting system
	 */
	public class ILSCard implements Hier.Card, ILSListener 
	{
		private ILSPanel m_ILSPanel = new ILSPanel();
		private ILSModel m_ILSModel = new ILSModel();
		String m_CachedVendorCode;
		
		public browse getBrowse(){
		    return ( m_ILSPanel != null ) ? m_ILSPanel.getBrowse() : null;
		}
		
		/**
		 * Constructor
		 * 
		 */
		public ILSCard()
		{
			m_ILSModel.setParentRectype(RecordType.VENDOR);
 			m_ILSModel.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
 			m_ILSModel.getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);
 			m_ILSModel.getPolicy().setViewAllowed(ILSModel.METADATA_VIEW, false);
 			// no record summary view for vendors
 			m_ILSModel.enableAllowSummary(false);

			m_ILSPanel.setRectypes(new RecordType[]{RecordType.VENDOR});
			m_ILSPanel.setCanToggleMode(false);
			m_ILSPanel.setAlwaysShowBrief(true);
			m_ILSPanel.getILSModel().setParentRectype(RecordType.VENDOR);
			

			// Give the user authorization to create new vendors.
			m_ILSModel.setAllowCreateRectype(RecordType.VENDOR, true);
			
			m_ILSPanel.setILSModel(m_ILSModel);

			// Add an update handler to remove the hierarchy entries
            // of a deleted vendor.
            m_ILSModel.setWorkrecUpdateHandler(
                new VendorUpdateHandler(vendorhierpanel.this) );
				
			// m_TabManager must already exist when this card is built.
			m_ILSPanel.getBrowse().setSelectionHandler(m_TabManager);
			   
			   m_ILSModel.setParentView(ILSModel.BROWSE_VIEW);
			   m_ILSPanel.startPanel();
			   
			   m_ILSModel.addILSListener( this );
		}
		
		/**
		 * @return the component representation of this card.
		 */
		public Component getComponent(){
		    return m_ILSPanel;
		}
		
		public void setForceClearParentOnQuit(boolean bForce)
		{
			m_ILSModel.setForceClearParentOnQuit(bForce);
		}

		/**
		 * Loads the selected or cached vendor record into the ILS panel.
		 * @param actionMgr
		 */
		
		public boolean start(iiiactionmanager actionMgr)
		{
			logger.debug("ILSCard.start(): ILS.ParentView: "+m_ILSModel.getParentView());
			busyCursor();  
			VendorRecord vendorRec = null;
			
			hiernode current = currentNode();			
			// A selected leaf wins. Otherwise the code cached by stop is loaded once and then
			// forgotten.
			if ( current != null && current.isLeaf()){
				logger.debug("ILSCard: cached: " + m_CachedVendorCode );
				vendorRec = getVendorRecord(current);
			} // Reload the last cached parent record.
			else if ( m_CachedVendorCode != null) {
				vendorRec = getVendorRecord(m_CachedVendorCode);
				m_CachedVendorCode = null;
			} 
			
			if ( vendorRec != null){
				RecordID id = vendorRec.getRecordID();
				int num = id.getRecordNumber();
				
				String recnum = new String("v" + num);
				logger.debug("ILSCard.start(): added to voucherpanel: " + recnum);
				m_VoucherCard.clear();
				m_VoucherCard.add( recnum );
				
				m_ILSPanel.setRecord(vendorRec, null);  
				m_ILSPanel.setupActions(actionMgr);
				m_ILSPanel.setEnabled(Authorization.canView());            
				m_ILSPanel.updateStatusBar(true, true);
				
				// A record opened from browse view is shown in edit view.
				if (m_ILSModel.getParentView() == ILSModel.BROWSE_VIEW) 
				{
				    logger.debug("ILSCard:start(): changing to edit view");
					m_ILSModel.setParentView(ILSModel.EDIT_VIEW); // Goto edit view for passed in record
				}
			}
			else{
				m_ILSPanel.setRecord(null, null);
			}
			unbusyCursor();
			return true;
		}
        
		/**
		 * When the a panel looses focus by default activity on the panel is suspended and  
		 * the current state of the panel is saved.  
		 * @param actionMgr
		 */
		public boolean stop(iiiactionmanager actionMgr )
		{  
			busyCursor();
			ILSModel.ParentView view = m_ILSModel.getParentView();
			
			// The browse is cleared on quit unless the panel is in browse view or is leaving for
			// the invoice tab.
			boolean bClearBrowse = ( view != ILSModel.BROWSE_VIEW
					&& !currentTab().equals(VOUCHER_TAB.getId()));
				
			// cache the parent record for quick access return in selection events.
			if (view== ILSModel.EDIT_VIEW || view == ILSModel.VIEW_VIEW)
			{
				m_CachedVendorCode = null;
				// The code is cached only when leaving edit or view with the Current Vendors root
				// selected, so start can reopen the record there.
				if (recordLoaded() &&
					m_LastNodeSelected == m_CurrentVendorRoot
					&& (m_ILSModel.getParentView() == ILSModel.EDIT_VIEW
					|| m_ILSModel.getParentView() == ILSModel.VIEW_VIEW))
				{
					hiernode current = currentNode();
					if (current == m_CurrentVendorRoot && m_ILSModel.getParentRecord() != null)
					{
						VendorRecord vendorRec =(VendorRecord) m_ILSModel.getParentRecord();
						if (vendorRec != null)
						{
							m_CachedVendorCode = FieldUtils.getContent(vendorRec, 'c');
							logger.debug("ILSCard: cached vendor with code: " + m_CachedVendorCode);
						} 
					}
				}
			
			} 
			
			logger.debug("ILSCard.stop: EDIT/VIEW/BROWSE: quit()");
			// If the ILS panel refuses to quit, its actions stay and the card stays current.
			if ( !m_ILSPanel.quit(false, bClearBrowse, true, true))
			{
				unbusyCursor();
				logger.debug("ILSCard.stopCard: quit returned false" );
				return false;
			}
			
			m_ILSPanel.removeActions(actionMgr);
			
			unbusyCursor();
			return true;
		}
        
		public String toString()
		{
			return "ILS_CARD";
		}
		
		private boolean recordLoaded(){
			VendorRecord rec = null;
			
			if ((rec = (VendorRecord) m_ILSModel.getParentRecord()) != null) {
				RecordID id = rec.getRecordID();
				logger.debug("ILSCard: got recId: " + id.toString());				
			}
			return ( m_ILSModel.getParentRecord() != null );
		}
		
		/**
		 * Determines if an autoscroll of the tree is necessary; returns the
		 * node to scroll to, or null if none.
		 */
		private hiernode autoScroll_Initiated()
		{
			// Gives the parent of the selected leaf when leaving edit or view on the ILS tab and
			// the next card is the ILS card; otherwise null.
			String previousTab = m_LastSelectedTab;
			String selectedTab = currentTab(); 
			
			if ( previousTab == null || selectedTab == null)
				return null;
			
			if ( selectedTab.equals(VOUCHER_TAB.getId())){
				return null;
			}
			else if ( previousTab.equals(ILS_TAB.getId())){
				ILSModel.ParentView view = m_ILSModel.getParentView();
				
				if ( view == ILSModel.EDIT_VIEW || view == ILSModel.VIEW_VIEW){
						hiernode current = currentNode();
						if (current != null && current.isLeaf()){
							String suggestedCard = m_CardManager.nextCard().toString();
							if (suggestedCard.equals(ILS_CARD))
								return getParentNode(currentNode());
						}
					}
				else if ( view == ILSModel.BROWSE_VIEW)
					logger.debug("autoscroll: got browse view");
			}
			return null;
		}
		
		/**
		 * @see ILSListener
		 */
		public void ILSAction( ILSEvent e ){
			int id = e.getId();
			switch (id )
			{
				case 10: // parent record changed
					final hiernode node = autoScroll_Initiated();
					if ( node != null )
					{
						logger.debug("ILSAction: firing hier.action for ILSEvent close");
						final hiernode current = 
							(hiernode)m_Tree.getLastSelectedPathComponent();
						
						Hier.ActionEvent actionEvent = new Hier.ActionEvent()
						{
							public hiernode getNode(){ return node; }
 							public hiernode getLastNode(){ return current; }
 							// When the selection is a leaf, the event is marked unhandled.
 							// CardManager then only moves the selection to the parent node, and
 							// that selection raises its own event through valueChanged.
 							public boolean hasHandled(){ return !current.isLeaf();}
						};
						
						// Fired only when the parent record was cleared.
						if ( e.getRecord() == null) {
							logger.debug("ILSEvent: Hier.ActionEvent: " + actionEvent.toString());
							fireHierActionEvent(actionEvent,  getLevel(node));
						}
					} else if ( e.getRecord() == null &&
						currentTab() != null && currentTab().equals(VOUCHER_TAB.getId())){
						logger.debug("ILSEvent: PARENT_RECORD_CHANGED while on VOUCHER_TAB");
						m_TabPane.setSelectedIndex(ILS_TAB.getId());
					} else
						logger.debug("ILSEvent: got null node");
					
					break;
				case 40:
					
					m_ILSModel.getParentView();
					currentTab();
					break;
			}
		}
	}

	/**
	 * Card showing the contents of the selected group as a table,
	 * with the insert and delete actions for the hierarchy.
	 */
	public class TableCard extends Hier.ActionListener 
	implements Hier.Card,hiereventlistener, java.awt.event.ActionListener
	{

		private vendortablemodel m_VendorTableModel = new vendortablemodel();
		private JScrollPane m_TableScrollpane;
		private hiertable m_Table = new hiertable(m_VendorTableModel);
		private iiiaction m_InsertVendorActn;
		private iiiaction m_DeleteVendorActn;
		private iiiaction m_InsertGrpActn;
		
		public TableCard()
		{
			m_Table.setAutoResizeMode(hiertable.AUTO_RESIZE_ALL_COLUMNS);
 			m_Table.addHierEventListener(this);
 			m_TableScrollpane = new JScrollPane(m_Table);
		}

		/**
		 * When the a selection is made from the tree panel
		 * and the type of node selected requires the use
		 * of the tble card the vendorhierpanel controller
		 * will determine which card to navigate to and in this
		 * the case the tablecard.
		 * @param actionMgr
		 */
		public boolean start(iiiactionmanager actionMgr)
		{
			logger.debug("TableCard: start");
			busyCursor();
			// Actions go to the manager found for this panel, not the argument. adjustActions runs
			// after them because they are created disabled.
			setupActions(iiiactionmanager.getManager( vendorhierpanel.this ));
			adjustActions();
			m_Table.setEnabled(Authorization.canView());
			startHierTable();
			m_Table.requestFocus();
			unbusyCursor();
			return true;
		}
		
		public void setAuthorization()
		{
			m_InsertVendorActn.setEnabled(Authorization.canEdit());
			m_DeleteVendorActn.setEnabled(Authorization.canEdit());
			m_InsertGrpActn.setEnabled(Authorization.canEdit());
		}
		
		/**
		 * Adjusts the enabled state of the insert and delete actions
		 * based on Authorization and on the type of node selected
		 * on the tree.
		 */
		private void adjustActions(){
			
			logger.debug("TableCard: adjustActions()");
			
			hiernode node = currentNode();
			// Does nothing until addActions has created the actions.
			if ( node == null || m_InsertGrpActn == null )
				return;
			
			m_DeleteVendorActn.setEnabled( 
				getLevel(node) == Hier.Hierarchy.getInstance() 
				&& okDelete( node ));
			
			m_InsertGrpActn.setEnabled(
				getLevel(node) == Hier.Hierarchy.getInstance() 
				&& okInsertGroup(node));
			
			m_InsertVendorActn.setEnabled(
				getLevel(node) == Hier.Hierarchy.getInstance() 
				&& okInsertVendor(node));
		}
		
		/**
		 * When the a panel looses focus by default activity on the panel is suspended and  
		 * the actions are removed.  
		 * @param actionMgr
		 */
		public boolean stop(iiiactionmanager actionMgr)
		{  
			busyCursor();
			logger.debug("TableCard: stop");
			removeActions(actionMgr);
			m_Table.setEnabled(false);
			unbusyCursor();
			return true;
		}
		
		public Component getComponent(){
		    return this.m_TableScrollpane;
		}
		
		public String toString()
		{
			return TABLE_CARD;
		}
		
		/**
		 * createGroupingSummary create a summary of the specified grouping data
		 * (tablemodel data is displayed for this panel). 
		 * @param treeData grouping of data which will be used to create the table model. 
		 * @see vendortablemodel
		 */
		private void createGroupingSummary(hiernode treeData)
		{
			Enumeration e = treeData.getChildren();

            if (e == null) {
                logger.debug("createGroupingSummary: no children");
                return;
            }

            while (e.hasMoreElements())
            {
                hiernode child = (hiernode) e.nextElement();
                Vector v = new Vector();
                // Each child becomes one table row holding the node.
                v.add(child);
                m_VendorTableModel.addData(v);
            }
		}
		
		/**
		 * startHierTable fills the vendor table model with the children
		 * of the selected tree node.
		 */
		private void startHierTable()
		{
			hiernode node = (hiernode)m_Tree.getLastSelectedPathComponent();
			
			if ( node != null )
			{
				// Cleared only when a node is selected; the change event is fired either way.
				m_VendorTableModel.clearData();
				createGroupingSummary((hiernode)node.getUserObject());
			}
			else
				logger.debug("startHierTab: node is null");
			
			m_VendorTableModel.fireTableChanged( new TableModelEvent( m_VendorTableModel ));
		}

        /**
		 * When iiiactionmanager is unregistered from the vendorhierpanel to enforce 
		 * grouping of actions for a specific ui component the actions for the tablecard
		 * must be removed from the iiiactionmanager, so they will not remain active. 
		 * @param actionMgr the action manager that controls all menu/toolbar actions
         */
		private void removeActions(iiiactionmanager actionMgr)
		{
			if (actionMgr == null)
			{
				return;
			}
			
			actionMgr.remove(DELETE_VENDOR_ACTN);
			actionMgr.remove(INSERT_GROUP_ACTN);
			actionMgr.remove(INSERT_VENDOR_ACTN);
		}

        /** 
		 * When iiiactionmanager is registered to this class from vendorhierpanel
		 * the application will have focus.
		 * @param actionMgr the action manager that controls all menu/toolbar actions
		 */
		private void setupActions(iiiactionmanager actionMgr)
		{
			if (actionMgr == null)
			{
				return;
			}

			addActions(actionMgr); 
		}

        /**
		 *  Helper method for setupActions adds all needed actions
		 * to iiiactionmanager which will then be used to active menu/toolbar/popup 
		 * actions controls.
		 * @param actionMgr the action manager that controls all menu/toolbar actions
         */
		private void addActions(iiiactionmanager actionMgr)
		{
			if (actionMgr == null)
			{
				logger.debug("TableCard: actionMgr null error");
				return;
			}

			if (m_InsertVendorActn == null)
			{
				m_InsertVendorActn = new iiiaction(
						INSERT_VENDOR_ACTN, "P&ut", "Put", "Put Vendor Into Group",
						"insert_vendor.png"){
					public void actionPerformed( ActionEvent e){
						doInsertVendor();	
					}
				};
				m_InsertVendorActn.setEnabled(false);
			}

			actionMgr.add("&Tools", m_InsertVendorActn, true);

			if (m_DeleteVendorActn == null)
			{
				m_DeleteVendorActn = new iiiaction(
						DELETE_VENDOR_ACTN, "&Delete", "Delete", "Delete Vendor or Group",
						"delete.png"){
					public void actionPerformed( ActionEvent e){
						// The parent is read before deleting so the view can return to it.
						hiernode current = (hiernode)m_Tree.getLastSelectedPathComponent();
						hiernode parent =  (hiernode)current.getParent();
						if( deleteHierarchy())
							scrollAndFocusOn(parent);
					}
				};
				m_DeleteVendorActn.setEnabled(false);
			}
			actionMgr.add(iiiactionmanager.FILE_MENU, m_DeleteVendorActn, true);

			if (m_InsertGrpActn == null)
			{
				m_InsertGrpActn = new iiiaction(
						INSERT_GROUP_ACTN, "New &Grp", "New Grp",
						"Create a New Group","add_group.png"){
					public void actionPerformed( ActionEvent e){
						doInsertGrouping();	
					}
				};
				m_InsertGrpActn.setEnabled(false);
			}
			actionMgr.add("&Tools", m_InsertGrpActn, true);

			return;
		}
		
		/**
		 * TableCard listens for hier events from the table and selects
		 * the node carried in the event data on the tree.
		 * @param e
		 */
		public void hiereventAction( hierevent e )
		{
			logger.debug("TableCard: hiereventAction");
			if ( e.getId() ==  1 ){
				busyCursor();
				
				if ( e.getData() == null)
				{
					unbusyCursor();
					return;
				}
				
				Vector vData = (Vector)e.getData();
	            hiernode vendNode = (hiernode)vData.elementAt(0);
	            
	            TreePath path = m_Tree.getLeadSelectionPath();
	            if ( path == null) {
	            	logger.debug("TableCard: hiereventlistener: path is null.");
	            	unbusyCursor();
	            	return;
	            }
	            else {
	            	// The row's node must be a child of the lead selection, because the table is
	            	// built from the selected node's children.
	            	path = path.pathByAddingChild(vendNode);
	            	m_Tree.setSelectionPath(path);
	            	m_Tree.makeVisible(path);
	            }
	            
	            unbusyCursor();
			}
		}
			
		/**
		 * For the implentation of the Hier.ActionListener these methods are implemented
		 * to act upon notification from the vendorhierpanel that a specific 
		 * type of Hier.hierEvent has occurred, such as a node has been selected (a leaf
		 * or group) from the hierarchy tree.
		 */
		public void actionEvent( Hier.ActionEvent e, Hier.Hierarchy level )
		{
			adjustActions();
		}
		
		/**
		 * For ActionListener interface which broadcasts events when
		 * keyboard listeners are triggered for delete and insert from the 
		 * vendorhierpanel.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object o = e.getSource();
			String sCommand = e.getActionCommand();
			
			if (sCommand.equals(DELETE_ACTION))
			{ 
				if ( m_DeleteVendorActn != null && m_DeleteVendorActn.isEnabled())
					deleteHierarchy();
			}
			
			if (sCommand.equals(INSERT_ACTION))
			{
				// For an empty group, where both are allowed, Insert creates a group.
				if ( m_InsertGrpActn != null && m_InsertGrpActn.isEnabled())
					doInsertGrouping();
				else if ( m_InsertVendorActn != null && m_InsertVendorActn.isEnabled())
					doInsertVendor();
			}
		}
	}
	
	public class VoucherCard implements Hier.Card
	{
		/**
		 * Holds "v"-prefixed record numbers that start hands to the totals panel.
		 */
		private VoucherTotalsPanel m_VoucherPanel;
		private Vector m_Recnums;
		
		public VoucherCard(){
			m_Recnums = new Vector();
			m_VoucherPanel= new VoucherTotalsPanel();
			m_VoucherPanel.pack();
		}
		
		public boolean start(iiiactionmanager actionMgr){
		    logger.debug("VoucherCard: vector recnums: " + m_Recnums );
		    m_VoucherPanel.set(m_Recnums);
		    m_VoucherPanel.load(); 
		    m_VoucherPanel.setupActions(actionMgr);
		    return true;
		}
		
		public boolean stop(iiiactionmanager actionMgr){
			m_VoucherPanel.removeActions();
			return true;
		}
		
		public void add(String recnum){
			m_Recnums.add(recnum);
		}
		
		public void clear(){
			m_Recnums.clear();
		}
		
		public Component getComponent(){
		    return m_VoucherPanel;
		}
		
		public String toString() { return VOUCHER_CARD; }
	}
	
	/**
	 * Card class for Blank panel shown to users without
	 * view authorization.
	 */
	public class BlankCard implements Hier.Card 
	{
		private JPanel m_BlankPanel;
		
		public BlankCard(){
			m_BlankPanel = new JPanel();
		}
		
		public boolean start(iiiactionmanager actionMgr){
			// These call the panel's removeActions and setupActions. Starting the blank card also
			// drops the hier listeners and restores the toolbar order, and stopping it sets the
			// panel up again.
			removeActions(actionMgr);
			return true;
		}
		
		public boolean stop(iiiactionmanager actionMgr){
			setupActions(actionMgr);
			return true;
		}
		
		public Component getComponent(){
		    return m_BlankPanel;
		}
		
		public String toString(){ return BLANK_CARD; }
	}

	
	/**********************************************************
	 * STATIC CLASS DEFS
	 **********************************************************/
	
	/**
	 *	Viewing access determines the type of data vendorhierpanel elements to render to user
	 *
	 */
	private static class Authorization {
		/**
		 * The flags are static and shared by every panel. canView and canEdit return the values
		 * cached by the last setAuthorization call, so callers refresh first. A null user clears
		 * both.
		 */
		private static user m_CurrentUser = user.getCurrentUser();
		private static boolean bHasViewAuthorization = false;
		private static boolean bHasEditAuthorization = false; 
		
		public static boolean canView(){
			return bHasViewAuthorization;
		}
		
		public static boolean canEdit(){
			return bHasEditAuthorization;
		}
		
		public static synchronized void setAuthorization(user newUser){
			m_CurrentUser = newUser;
			if ( m_CurrentUser == null)
			{
				bHasViewAuthorization = false;
				bHasEditAuthorization = false;
				return;
			}
			
			bHasViewAuthorization = newUser.hasAuthorization( 411 );
			bHasEditAuthorization = newUser.hasAuthorization( 82 );
		}
	}
}
