/*
 * Shows a mobile collection's route as an editable table of stops, loads it from
 * MobileCollectionProtocol and writes it back on save. pack builds the components and layout once,
 * and init then loads the route into RouteTableModel and sets up the status bar, the
 * predefined-route button and the button states. pack must therefore run before init and before
 * any selection event, since both use the buttons. Each button and its popup item share one action
 * object, and each action stops cell editing before changing the model. Predefined routes are read
 * from a "mobileroutes" genrec tree, picked in a combobox dialog and copied into the model as
 * location and interval rows.
 */
package com.taltalix.mobilecollection;

import com.taltalix.AppContext;
import com.taltalix.LocationEditor;
import com.taltalix.NumberRenderer;
import com.taltalix.abstractcelleditor;
import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.defxparser;
import com.taltalix.editable;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.statusbar;
import com.taltalix.table.IntegerCellEditor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel contains functionality for Mobile Collection Route Panel.
 */

public class MobileCollectionRoutePanel extends iiipanel implements
		ListSelectionListener, PopupMenuListener, popuplistener,
		TableModelListener
{

	/**
	 * Shared string lookup used for every label and message text in the panel.
	 */
	private static final milstring m_String = milstring.getInstance();
	
	/**
	 * Guards pack so that components and layout are built only on the first call.
	 */
	private boolean m_bPacked = false;
	
	/**
	 * Popup menu on the route table, with items that mirror the Insert, Move, Add and Delete
	 * buttons.
	 */
	private iiipopupmenu m_PopupMenu;
	
	private iiimenuitem m_InsertMenuItem;
	private iiimenuitem m_MoveMenuItem;
	private iiimenuitem m_AddMenuItem;
	private iiimenuitem m_DeleteMenuItem;
	
	private JButton m_UsePredefinedRouteButton;
	
	private JButton m_InsertButton;
	private JButton m_MoveButton;
	private JButton m_DeleteButton;
	private JButton m_AddButton;
	private JButton m_ClearTableButton;
    private RouteTable m_RouteTable;
	private combobox m_RouteCombobox;
	private JScrollPane m_Scrollpane;

	/**
	 * Kept after getRouteTemplete so that getSelectedRouteTemplate can index the same parsed rows
	 * with the chosen combobox code; close sets it back to null.
	 */
	private defxparser m_routeTemplateParser = null;
	
	/**
	 * Each action is a single instance, shared by a button and, for add, delete, insert and move,
	 * by the popup dispatch in popupAction, so both paths run the same code.
	 */
	private AddRouteEntryAction m_addRouteEntryAction = new AddRouteEntryAction();
	private DeleteRouteEntryAction m_DeleteRouteEntryAction = new DeleteRouteEntryAction();
	private InsertRouteEntryAction m_InsertRouteEntryAction = new InsertRouteEntryAction();
	private MoveRouteEntryAction m_MoveRouteEntryAction = new MoveRouteEntryAction();
	
	private ClearRouteTableAction m_ClearRouteTableAction = new ClearRouteTableAction();
	private UsePredefinedRouteAction m_UsePredefinedRouteAction = new UsePredefinedRouteAction();

	/**
	 * Creates the table together with its model and cell editors, and registers the panel for
	 * selection and model changes; the buttons, popup and layout come later in pack.
	 */
	public MobileCollectionRoutePanel()
	{
		setName("MobileCollectionRoutePanel");
	
		m_RouteTable = new RouteTable();
	
		//listen for row selection changes.
		getRouteTable().getSelectionModel().addListSelectionListener(this);
		getRouteTable().getRouteTableModel().addTableModelListener(this);
	}
	
	public void pack()
	{
		
		if (m_bPacked)
			return;
			
		m_bPacked = true;
		
		// Creates the buttons that getTableButtons places in the layout.
		initializeComponents();
					
		JPanel upperPanel = getTableButtons();
		m_Scrollpane = new JScrollPane(getRouteTable());
		m_Scrollpane.setBackground(getBackground());

		setLayout(new BorderLayout());
		add(m_Scrollpane,BorderLayout.CENTER);
		add(upperPanel,BorderLayout.NORTH);
		
	}
	
	/**
	 * Loads the data first, because initPanel reads route state and row count from the model;
	 * always returns true.
	 */
	public boolean init(MobileCollectionInfoIntf collectionInfo)
	{
		initData(collectionInfo);
		initPanel();
		return true;
	}
	
	void initData(MobileCollectionInfoIntf collectionInfo)
	{
		// The route map is keyed by collection ID: "ROUTELIST" holds the row vector and the
		// optional "FutureLineNumber" holds the future row index as a string.
		Map map = MobileCollectionProtocol.getRoute(collectionInfo.getCollectionID());
		
		String temp = (String)map.get("FutureLineNumber");
		// A value of "3" gives index 3; a missing value gives 0.
		int futureRowIndex = temp == null ?0 : Integer.parseInt(temp);
		getRouteTable().getRouteTableModel().setData((Vector)map.get("ROUTELIST"), futureRowIndex, collectionInfo);
		
	}
	
	private void initPanel()
	{
		statusbar.getStatusBar(this).setStateTray(null);
		// Passing false only enables or disables the predefined-route button; the combobox is
		// filled when that button is clicked.
		setupRouteTemplate(false);
		updateStatusBar(true); //Update status bar
		initializeButtonStates();
	}
	
	/**
	 * Insert, Move and Delete start disabled because nothing is selected yet; Clear needs rows and
	 * an inactive route; Add needs a route that is neither completed nor unknown.
	 */
	private void initializeButtonStates()
	{
		m_InsertButton.setEnabled(false);
		m_MoveButton.setEnabled(false);
		m_DeleteButton.setEnabled(false);
		m_ClearTableButton.setEnabled(isClearEnabled());
		m_AddButton.setEnabled(!isRouteCompleted() && !isRouteUnknown());
	}
	
	public RouteTable getRouteTable()
	{
		return m_RouteTable;
	}
	
	void updateInactiveRouteTable()
	{
		getRouteTableModel().refreshModelWithStartDate();
	}
	
	RouteTableModel getRouteTableModel()
	{
		return getRouteTable().getRouteTableModel();
	}
	
	/**
	 * Skips intermediate events while the user is still dragging, then recomputes the three
	 * selection-dependent buttons; Add and Clear are not affected by selection.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
			
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		
		m_InsertButton.setEnabled(isInsertEnabled(lsm));
		m_MoveButton.setEnabled(isMoveEnabled(lsm));
		m_DeleteButton.setEnabled(isDeleteEnabled(lsm));
		
		
	}
	
//PopupMenuListener Methods
	
	public void popupMenuCanceled(PopupMenuEvent e) {}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
	
	/**
	 * The menu items copy the button states each time the menu opens, so the enable rules exist
	 * only in the isXxxEnabled methods.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		
		m_InsertMenuItem.setEnabled(m_InsertButton.isEnabled());
		m_MoveMenuItem.setEnabled(m_MoveButton.isEnabled());
		m_AddMenuItem.setEnabled(m_AddButton.isEnabled());
		m_DeleteMenuItem.setEnabled(m_DeleteButton.isEnabled());
	
	}
	
// popuplistener Methods
	public void popupAction(popupevent e)
	{
		// Routes the popup item ID to the same action the matching button uses, passing null
		// because there is no ActionEvent.
		switch (e.getID())
		{
			// These IDs must match the IDs given to the menu items in initializePopupMenu: ADD_LINE
			// Add, REMOVE_LINE Delete, INSERT_LINE Insert, MOVE_LINE Move.
			case popupevent.ADD_LINE:
				m_addRouteEntryAction.actionPerformed(null);
				break;
			case popupevent.REMOVE_LINE:
				m_DeleteRouteEntryAction.actionPerformed(null);
				break;
			case popupevent.INSERT_LINE:
				m_InsertRouteEntryAction.actionPerformed(null);
				break;
			case popupevent.MOVE_LINE:
				m_MoveRouteEntryAction.actionPerformed(null);
				break;
		}
	}

	
	/**
	 * All three must run before getTableButtons, which adds the buttons and the combobox-dependent
	 * button to the panel.
	 */
	private void initializeComponents()
	{
		initRouteCombobox();
		initializePopupMenu();
		initializeButtons();
		
	}
	
	private void initializePopupMenu()
	{

		m_PopupMenu = new iiipopupmenu();
		
		m_InsertMenuItem = new iiimenuitem(m_String.getString("Insert"), popupevent.INSERT_LINE);
		m_PopupMenu.addMenuItem(m_InsertMenuItem);		

		m_MoveMenuItem = new iiimenuitem(m_String.getString("Move"), popupevent.MOVE_LINE);
		m_PopupMenu.addMenuItem(m_MoveMenuItem);		
		
		m_AddMenuItem = new iiimenuitem(m_String.getString("Add"), popupevent.ADD_LINE);
		m_PopupMenu.addMenuItem(m_AddMenuItem);		

		m_DeleteMenuItem = new iiimenuitem(m_String.getString("Delete"), popupevent.REMOVE_LINE);
		m_PopupMenu.addMenuItem(m_DeleteMenuItem);		
		
		
		 // Attaches the menu to the route table, so it opens from the table.
		 m_PopupMenu.addPopupComponent(getRouteTable());

		m_PopupMenu.addPopupMenuListener(this);
		m_PopupMenu.addPopupListener(this);
	}
	
	/**
	 * Buttons are created from label keys; Delete, Insert and Move stay disabled until
	 * valueChanged finds a suitable selection.
	 */
	private void initializeButtons()
	{
	
		m_DeleteButton = computil.getJButton("Delete");
		m_DeleteButton.addActionListener(m_DeleteRouteEntryAction);
		
		m_AddButton = computil.getJButton("Add");
		m_AddButton.addActionListener(m_addRouteEntryAction);
		
		m_ClearTableButton = computil.getJButton("Clear Table");
		m_ClearTableButton.addActionListener(m_ClearRouteTableAction);
		
		m_InsertButton = computil.getJButton("Insert");
		m_InsertButton.addActionListener(m_InsertRouteEntryAction);
	
		m_MoveButton = computil.getJButton("Move");
		m_MoveButton.addActionListener(m_MoveRouteEntryAction);

		m_UsePredefinedRouteButton = computil.getJButton("Use Predefined Route");
		m_UsePredefinedRouteButton.addActionListener(m_UsePredefinedRouteAction);
	
		m_DeleteButton.setEnabled(false);
		m_InsertButton.setEnabled(false);
		m_MoveButton.setEnabled(false);
	}
	
	/**
	 * The buttons appear left to right in this order above the table.
	 */
	private JPanel getTableButtons()
	{
		JPanel panel = new JPanel();
		
		panel.add(m_UsePredefinedRouteButton);
		panel.add(m_InsertButton);
		panel.add(m_MoveButton);
		panel.add(m_DeleteButton);
		panel.add(m_AddButton);
		panel.add(m_ClearTableButton);
		
		return panel;

	}
	
	/**
	 * These four checks only forward to the model's route state; the enable rules and
	 * setupRouteTemplate combine them.
	 */
	private boolean isRouteCompleted()
	{
		return getRouteTableModel().isRouteCompleted();
	}
	
	private boolean isRouteActive()
	{
		return getRouteTableModel().isRouteActive();
	}
	
	private boolean isRouteInactive()
	{
		return getRouteTableModel().isRouteInactive();
	}
	
	private boolean isRouteUnknown()
	{
		return getRouteTableModel().isRouteUnknown();
	}
	
	private class AddRouteEntryAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{
			addRouteEntry();
		}
	}
	
	/**
	 * Appends a blank entry and then moves focus to the location cell of the new last row, so with
	 * 4 rows after the add it goes to row 3.
	 */
	private void addRouteEntry()
	{
		stopEditing();
		
		getRouteTable().getRouteTableModel().addRow(new RouteTableEntry());
		
		int size = getRouteTable().getRowCount();
		
		if (size > 0)
			tranverseToLocCell(size - 1);
			
	}
	
	private class DeleteRouteEntryAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{
			deleteRouteEntry();
		}
	}
	
	/**
	 * Walks from the lowest to the highest selected index and keeps only those actually selected,
	 * so gaps in a multi-interval selection are skipped.
	 */
	private void deleteRouteEntry()
	{
		ListSelectionModel lsm =  getRouteTable().getSelectionModel();
	
		if (lsm.isSelectionEmpty())
			return;
		
		stopEditing();
	
		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();
			
		//remove the rows from the last row to first row
		
		LinkedList list = new LinkedList();
		
		// addFirst puts indexes in descending order, so a selection of {1, 2, 5} gives [5, 2, 1]
		// and removing higher rows first leaves lower indexes valid.
		for (int i = firstRow; i <= lastRow; i++)
			if (lsm.isSelectedIndex(i))
				list.addFirst(new Integer(i));
	
		getRouteTable().getRouteTableModel().removeRows(list);
		
		int size = getRouteTable().getRowCount();
		
		// Reselects the old first index, or the row before it when that index is now past the end:
		// deleting rows 3 and 4 of 5 leaves 3 rows, so firstRow 3 becomes 2.
		if (size > 0)
		{
			//select the same index
			if (firstRow >= size)
				firstRow--;
				
			selectTableIndex(firstRow, firstRow);
		}
	}
	
	private class ClearRouteTableAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{
			clearRouteTable();
		}
	}
	
	/**
	 * An empty table is treated as confirmed without a prompt; otherwise the model is cleared only
	 * after OK.
	 */
	private void clearRouteTable()
	{
		stopEditing();
		
		if (confirmClearTable(false) == true)
			getRouteTable().getRouteTableModel().clearModel();

	}
	
	private class  MoveRouteEntryAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{
			moveRouteEntry();
		}
	}
	
	/**
	 * Allows only one selected row, and only one the model lets move.
	 */
	private void moveRouteEntry()
	{
		if (getRouteTable().getSelectedRowCount() != 1) // only allow one row at a time
			return;
			
		stopEditing();
		
		final int original = getRouteTable().getSelectedRow();
		
		if(getRouteTable().getRouteTableModel().isAlowMoveEntry(original) == false)
			return;
		
		// Gathers the column 0 values of every row from the first movable row to the end, leaving
		// out the row being moved, and offers them as targets.
		int rowcnt = getRouteTable().getRowCount();
		Vector vector = new Vector(rowcnt-1);
		
		int start_index = getRouteTable().getRouteTableModel().getFirstMovableRowIndex();

		if(start_index < 0)
			return; // there is no region to be moved!

		int index = 0;
			
		for (int i = start_index; i < rowcnt; i++)
		{
			if (i != original) //internal logical index
				vector.add(index++, getRouteTable().getValueAt(i,0));
		}

		milmsgbox msg = new milmsgbox(m_String.getString("Move route entry"),vector, 0, vector.size());
		Integer value = (Integer) msg.showDialog(this);

		// A negative dialog result returns without moving anything.
		if(value.intValue() < 0)
			return;

		// The chosen column 0 value minus one becomes the target row index, so a chosen Integer 5
		// moves the row to index 4.
		final int selectionIndex = ((Integer)vector.get(value)).intValue() - 1;

		getRouteTable().getRouteTableModel().moveRow(original, selectionIndex);
		selectTableIndex(selectionIndex, selectionIndex);
			
		// Deferred until the current event finishes, so the focus move runs after the model change
		// and the new selection are processed.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					tranverseToLocCell(selectionIndex);
				}
			}
		);
		
	}

	private class InsertRouteEntryAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{
			insertRouteEntry();
		}
	}
	
	/**
	 * Works only when exactly one row is selected; the model inserts at that index, and focus then
	 * goes to that row's location cell.
	 */
	private void insertRouteEntry()
	{
		ListSelectionModel lsm = getRouteTable().getSelectionModel();
		
		if (lsm.isSelectionEmpty())
			return;
			
		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();
		
		if (firstRow != lastRow)
			return;
			
		stopEditing();
		
		getRouteTable().getRouteTableModel().insertRow(firstRow);
		
		tranverseToLocCell(firstRow);

	}
	
	/**Insert is enabled if the route is neither completed nor unknown
	 * and a single editable row is selected.
	 */
	private boolean isInsertEnabled(ListSelectionModel lsm)
	{
			
		if (lsm.isSelectionEmpty() || isRouteCompleted() || isRouteUnknown())
			return false;
			
		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();
		
		if (firstRow != lastRow)
			return false;
			
		// Whether a row can be edited is decided by the model's isRowTouchable.
		return (isRouteEntryEditable(firstRow));
		
	}
	
	private boolean isRouteEntryEditable(int rowIndex)
	{
		return getRouteTableModel().isRowTouchable(rowIndex);
	}
	
	/**
	 * Also called from tableChanged, so Clear follows both row count and route state.
	 */
	private boolean isClearEnabled()
	{
		
		if (getRouteTable().getRowCount() <= 0)
			return false;
			
		return (isRouteInactive());
		
	}
	
	/**Delete is enabled if the route is neither completed nor unknown
	 * and all selected rows are editable.
	 */
	private boolean isDeleteEnabled(ListSelectionModel lsm)
	{
			
		if (lsm.isSelectionEmpty() || isRouteCompleted() || isRouteUnknown())
			return false;
			
		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();
		
		//make sure selection can be deleted
		for (int i = firstRow; i <= lastRow; i++)
			if (lsm.isSelectedIndex(i) && !isRouteEntryEditable(i))
				return false;
				
		return true;
		
	}
	
		/**Move is enabled if the route is neither completed nor unknown and a single movable row is selected*/
	private boolean isMoveEnabled(ListSelectionModel lsm)
	{
			
		if (lsm.isSelectionEmpty() || isRouteCompleted() || isRouteUnknown())
			return false;
			
		int firstRow = lsm.getMinSelectionIndex();
		int lastRow = lsm.getMaxSelectionIndex();
		
		if (firstRow != lastRow)
			return false;
			
		// Uses the same model check that moveRouteEntry repeats before moving.
		return (getRouteTable().getRouteTableModel().isAlowMoveEntry(firstRow));
		
	}

	/**
	 * setupRouteTemplate(true) reloads the templates and fills the combobox, which is then
	 * embedded in a modal dialog; the combobox is emptied afterwards on either path.
	 */
	private class UsePredefinedRouteAction extends MobileCollectionAction
	{
		public void doAction(ActionEvent e)
		{ 
			if (setupRouteTemplate(true) == false)
				return;
	
			milmsgbox msgbox =new milmsgbox(m_String.getString("Select a Predefined Route"),milmsgbox.PLAIN_DIALOG);
			msgbox.addObjElement(m_RouteCombobox);
			msgbox.addOptButton("&OK");
			msgbox.addOptButton("&Cancel");

			Integer retVal = (Integer)msgbox.showDialog(MobileCollectionRoutePanel.this);
			boolean selected = retVal.equals(milmsgbox.OK_INT);
			
			// OK without any selection in the combobox leaves the table unchanged.
			if (selected && m_RouteCombobox.getSelectedIndex() >= 0)
			{
				populateRouteTemplateData();
				resetRouteComboBox();
			}
			else
				resetRouteComboBox();
		   
		}
	}
	
	private void resetRouteComboBox()
	{
		m_RouteCombobox.setCodeVector(null, false);
		m_RouteCombobox.setDescVector(null);

	}
	
	/**
	 * Stops editing so that a pending cell value reaches the model, drops rows without a location,
	 * writes the days at the current stop and the future route, then clears the modified flag;
	 * always returns true.
	 */
	boolean save()
	{
		stopEditing();
		
		getRouteTableModel().removeEmptyLocations();
		
		// the days at the current stop and the future route are written to the mobile collection protocol
	
		MobileCollectionProtocol.putRoute(getCollectionID(), getRouteTableModel().getDaysInCurStop(), getRouteTableModel().getFutureRoute());

		getRouteTableModel().resetDataModified();
	
		return true;
	}
	
	public String getCollectionID()
	{
		return getRouteTableModel().getCollectionID();
	}
	
	
	/**
	 * Stops editing, empties the combobox, drops the parser and clears the model.
	 */
	void close()
	{
		stopEditing();
		
		clearRouteTemplateList();
	
		getRouteTableModel().clear();
	}
	

	String getNextLocOnRoute()
	{
		String nextLoc = getRouteTableModel().getNextLocOnRoute();
		return nextLoc;
	}


	/**
	 * Each root row whose first node is a non-empty leaf adds its text as a description and its
	 * row index as a string code; for example, described rows 0 and 2 give descriptions [a, c] and
	 * codes ["0", "2"].
	 */
	private List getRouteTemplete()
	{
		List  routeList = null;
		 
		try
		{
			m_routeTemplateParser = new defxparser("mobileroutes", true);
			genrecdata data = m_routeTemplateParser.getGenrecdata();
			Vector rows = data.getRootNode().getGenrecRows();
			genrecnode node = null;			
			genrecrow gnrow = null;
			   
			Vector desriptionVector = new Vector(rows.size());
			Vector indexVector = new Vector(rows.size());
			String description = null;
			routeList = new ArrayList(2);
		   
			for (int i = 0; i < rows.size(); i++)
			{
				gnrow = (genrecrow)rows.elementAt(i);
				node = gnrow.getGenrecnode(0);
				
				if (node != null && node.getLeaf())
				{ 
					description = node.getLeafString();
				
					if (description != null && !description.equals(""))
					{
						desriptionVector.addElement(description);
						indexVector.addElement(i + "");
					}
				}
			}
			
			// Returns an empty list when no row has a description, [descriptions, codes]
			// otherwise, and null if any exception occurs while parsing.
			if (desriptionVector.size() > 0)
			{
				routeList.add(desriptionVector);
				routeList.add(indexVector);
			}
		}
		catch(Exception e)
		{
			routeList = null;
			System.out.println("Exception caught: " + e.getMessage() );
		}
		
		return routeList;
	}
	
	/**
	 * Returns true only when the route is inactive and at least one template loads; otherwise it
	 * disables the combobox and the button, and a load failure also shows a warning.
	 */
	private boolean setupRouteTemplate(boolean setupRouteList)
	{
		
		//route templates are only available when collection is inactive
		if (isRouteInactive() == false)
		{
			disableRouteList();
			return false;
		}
		
		List templates = getRouteTemplete();
		
		if (templates == null)
		{
			milmsgbox.doWarning(this, m_String.getString("Warning"), m_String.getString("Failed to load predefined routes"));
			disableRouteList();
			return false;
		}

		
		if (templates.size() > 0)
		{
			m_UsePredefinedRouteButton.setEnabled(true);
			
			if (setupRouteList)
				setupRouteList(true, (Vector)templates.get(0), (Vector)templates.get(1)); 
				
			return true;
		}
		else
		{
			disableRouteList();
			return false;
		}
	}

	private void initRouteCombobox()
	{
		m_RouteCombobox = new combobox();
		m_RouteCombobox.setPreferredSize(new Dimension(200,25));
	}

	/**
	 * Codes and descriptions match by position; clearing the selection makes the dialog start with
	 * nothing chosen.
	 */
	private void setupRouteList(boolean enable, Vector routeNames, Vector routeGenrecIndex)
	{
		m_RouteCombobox.setEnabled(enable);
		m_RouteCombobox.setCodeVector(routeGenrecIndex, false);
		m_RouteCombobox.setDescVector(routeNames);
		m_RouteCombobox.setSelectedIndex(-1);
	}
	
	/**
	 * Empty vectors leave the disabled combobox with no entries.
	 */
	private void disableRouteList()
	{
		setupRouteList(false, new Vector(1), new Vector(1));
		m_RouteCombobox.setSelectedIndex(-1);
		
		m_UsePredefinedRouteButton.setEnabled(false);
	}
	
	private void clearRouteTemplateList()
	{
		m_RouteCombobox.setCodeVector(null, false);
		m_RouteCombobox.setDescVector(null);
		m_routeTemplateParser  = null;
	}
	
	/**
	 * Reads a template node's rows as a flat list of first-node leaf strings and groups every
	 * colNum values, one per rule column, into one row vector.
	 */
	private List getLocIntervals(genrecnode node)
	{
		List dataList = new LinkedList();

		if (node != null  && !node.getLeaf())
		{
			genrecrow grow = null;
			Vector columns = node.getGenrecRules();
			Vector genrecRows = node.getGenrecRows();
		   
			int colNum = columns.size();
			genrecnode gn_inner = null;
			Vector rowVector = new Vector(colNum);
		   

			for (int i = 0; i < genrecRows.size(); i++)
			{
				grow = (genrecrow)genrecRows.elementAt(i);
				gn_inner = grow.getGenrecnode(0);

				rowVector.addElement(gn_inner.getLeafString());

				// With colNum 2, six values give three vectors of two; values left over after the
				// last full group are not added.
				if (i % colNum == colNum - 1)
				{
					dataList.add(rowVector);
					rowVector = new Vector(colNum);
				}
			} 
		}
		
		return dataList;
	}

	/**
	 * Asks before replacing existing rows, then hands the location and interval rows to the model.
	 */
	private void populateRouteTemplateData()
	{
		genrecnode gnode = getSelectedRouteTemplate();
	
		if (gnode == null)
			return;
			
		if (confirmClearTable(true) == false)
			return;
	
		List routeData = getLocIntervals(gnode);
		if (routeData != null)
			getRouteTableModel().updateLocsIntervals(routeData);
	}

	/**
	 * The combobox code is the root row index string stored by getRouteTemplete; the second node
	 * of that row holds the template's table.
	 */
	private genrecnode getSelectedRouteTemplate()
	{
		String code = m_RouteCombobox.getCode();
	
		if (isValidRouteCode() == false)
			return null;
	
		int index = Integer.parseInt(code);
		if (index < 0)
			return null;
		
		genrecdata data = m_routeTemplateParser.getGenrecdata();         
		Vector rows = data.getRootNode().getGenrecRows();
		genrecrow gnrow = (genrecrow)rows.elementAt(index);

		return gnrow.getGenrecnode(1);
	}
	private boolean isValidRouteCode()
	{
		
		if (m_RouteCombobox.getSelectedIndex() < 0)
			return false;
		
		String code = m_RouteCombobox.getCode();
		
		return	(code != null) && !(code.equals(""));
	}
	
	/**
	 * An empty table returns true without a dialog; the message depends on whether a predefined
	 * route will replace the rows.
	 */
	private boolean confirmClearTable(boolean bUsePredefinedRoute)
	{
		if (getRouteTable().getRowCount() <= 0)
			return true;
	
		String msg = bUsePredefinedRoute ? m_String.getString("Are you sure you want to replace existing route with predefined route?")
									: m_String.getString("Are you sure?");
									
		return milmsgbox.doOkCancel(this, m_String.getString("Confirmation"), msg);
	
	}

	/**
	 * bForce shows the collection status text, or clears the bar when there is none; bClear alone
	 * clears it; when both are false nothing happens and false is returned.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		if (bForce == false && bClear == false)
			return false;
		
		statusbar statusBar = statusbar.getStatusBar(this);
		
		if (bForce)
		{
			if (getRouteTableModel().getCollectionStatus() != null)
				statusBar.setMessageTray(getRouteTableModel().getCollectionStatus().toString());
			else
				statusBar.clearAll();
		}
		else if (bClear)
			statusBar.clearAll();
		
		return true;
	}

	public void addIIIEventListener(iiieventlistener l)
 	{
		// Uses the inherited listenerList, so listeners are stored as class and listener pairs.
		listenerList.add(iiieventlistener.class, l);
 	}

	public void removeIIIEventListener(iiieventlistener l)
 	{
		listenerList.remove(iiieventlistener.class, l);
	}

	public void fireIIIEvent(int id, Object data, AWTEvent e)
	{
		fireIIIEvent(new iiievent(this, id, data, e));
	}

	public void fireIIIEvent(int id, Object data)
	{
		fireIIIEvent(id, data, null);
	}

	public void fireIIIEvent(int id)
	{
		fireIIIEvent(id, null, null);
	}

	public void fireIIIEvent(iiievent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process each listener having an interest
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == iiieventlistener.class)
			{
				iiieventlistener l = (iiieventlistener) listeners[i + 1];
				l.processiiievent(e);
			}
		}
	}
	
	/**
	 * Stops editing first so that an uncommitted cell value counts as a change.
	 */
	boolean isDataModified()
	{
		stopEditing();
		return getRouteTableModel().isModelModified();	
	}
	
	/**
	 * Column 0 uses NumberRenderer, column 2 uses a location editor and column 3 an integer
	 * editor; sortTable does nothing and header reordering is off, so rows and these column
	 * indexes stay fixed.
	 */
	private class RouteTable extends editable
	{
	
		IntegerCellEditor m_editor;
	 	LocationCellEditor m_locationCellEditor;
		NumberRenderer m_NumberRenderer;
	
		public RouteTable()
		{
			super(new RouteTableModel());
		
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setRowHeightResizable(false);
			
			initTableCellEditors();

			m_NumberRenderer = new NumberRenderer();
			
			getTableHeader().setReorderingAllowed(false);
											
		}
	
		private void initTableCellEditors()
		{
		
			// Intervals are limited to the range 0 through the model's getMaxNumOfDays; under the
			// web skin editing starts on a single click.
			m_editor = new IntegerCellEditor(0, getRouteTableModel().getMaxNumOfDays());
			
			if (AppContext.isWebSkin())
				m_editor.setClickCountToStart(1);
				
				
			TableColumn intervalColumn = getColumnModel().getColumn(3);
			intervalColumn.setCellEditor(m_editor);
			
			TableColumn locColumn = getColumnModel().getColumn(2);

			m_locationCellEditor = new LocationCellEditor();
			locColumn.setCellEditor(m_locationCellEditor);
			
		}
	
		RouteTableModel getRouteTableModel()
		{
			return (RouteTableModel)getModel();
		}
	
		/**
		 * Stops both editors; every action that changes rows calls this first, so a typed value is
		 * committed before rows shift.
		 */
		void stopEditing()
		{
			m_editor.stopCellEditing();
			m_locationCellEditor.stopCellEditing();
		}
		
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if (column == 0)
				return m_NumberRenderer;
			else
				return super.getCellRenderer(row,column);
		}
			
		public void sortTable(int column){}
		
		/**
		 * Also selects the target row, which fires valueChanged and updates the buttons.
		 */
		public void traverseTo(int nRow, int nColumn)
		{
			super.traverseTo(nRow, nColumn);
			selectTableIndex(nRow, nRow);
		}
	
	}
	
	/**
	 * One LocationEditor is reused for every location cell; the value going in and coming out is
	 * the location code string.
	 */
	private class LocationCellEditor extends abstractcelleditor
	{
		private LocationEditor m_LocationField;
	
		private LocationCellEditor()
		{
			m_LocationField = new LocationEditor(false);
			m_LocationField.setDoubleBuffered(false);
			m_LocationField.startPanel();
		
			//this will ensure that the cell editor will respond to key events before the inner
			//component will.
			m_LocationField.getEditor().addKeyListener(this);
		}
	
	
		public Component getTableCellEditorComponent(
		        JTable table, Object value,
		        boolean isSelected,
		        int row, int column)
		{
			m_LocationField.setLocationCode((String) value);
			return m_LocationField;
		}
	
		public Object getCellEditorValue()
		{
			return m_LocationField.getLocationCode();
		}
	
	}
	
	/**
	 * When collection info and status exist, focuses the table and, after the current event, moves
	 * to column 3 of the model's starting editable row if that row is in range; otherwise focuses
	 * the panel itself.
	 */
	public void firstEditableCellRequestFocus()
	{
		if (
				(getRouteTableModel().getCollectionInfo() != null)
				&&
				(getRouteTableModel().getCollectionInfo().getStatus() != null)
			)
		{
			getRouteTable().requestFocus();
		
			final int index = getRouteTableModel().getStartingEditableRowIndex();

			if  (index >= 0 && index < getRouteTable().getRowCount())
			{
				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						public void run()
						{
							getRouteTable().gotoCell(index, 3);
						}
					}
				);
			
			}
		}
		else
		{
			super.requestFocus();
		}

	}

	/**
	 * Redirects focus requests to the table; firstEditableCellRequestFocus calls super to reach
	 * the panel's own focus.
	 */
	public void requestFocus()
	{
		getRouteTable().requestFocus();
	}

	private void selectTableIndex(int startIndex, int endIndex)
	{
		getRouteTable().selectTableIndexMakeVisible(startIndex, endIndex);
	}

	/**
	 * Keeps Clear in step with row count after every model change.
	 */
	public void tableChanged(TableModelEvent e)
	{
		m_ClearTableButton.setEnabled(isClearEnabled());
	}

	private void stopEditing()
	{
		getRouteTable().stopEditing();
	}

	/**
	 * Deferred until the current event finishes; it focuses the table and moves to column 2, the
	 * location cell, which traverseTo also selects.
	 */
	private void tranverseToLocCell(final int rowIndex)
	{
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					getRouteTable().requestFocus();
					getRouteTable().traverseTo(rowIndex, 2);
				}
			}
		);
	}

}
