package com.taltalix;

import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
* Displays a table of ILL requests based on a <code>milillquery</code> query
* and opens the selected request in a request editor.
*/
public class milillreqpanel
	extends tabpanel
	implements ActionListener, popuplistener, PopupMenuListener, milprintable, tablecontainer,
		TableModelListener, PropertyChangeListener {

	// default number of rows displayed per page
	public static final int PAGE_SIZE = 30;

	// private constants
	private static final int NEXT_ROW = 0;
	private static final int PREVIOUS_ROW = 1;
	private static final int KEY_NUMBER_DELAY_IN_MILLIS = 750;
	private static final int DELETE_MENU_ITEM = 900;
	private static final int VIEW_MENU_ITEM = 902;
	private static final int PRINT_ILLREQ_TABLE = 904;
	private static final int VIEW_MENU_NOTES = 906;

	public static final String LOCK_PREFIX = "lck";

	public static final int MAX_LOCK_LEN = 12;
	private static String m_sLock = null;    // Lock ID issued by the server

	private PaginatedJTable m_Table;
	private DelayedScrollPane m_ScrollPane;
	private PagingPanel pagingPanel;
	private milillreqtablemodel m_TableModel;
	private milillreqeditor m_Editor;
	private Timer m_KeyTimer;
	private String m_sKeysForRow = "";
	private milillquery m_Query;
	private iiipopupmenu m_PopupMenu;
	private iiimenuitem m_DeleteMenuItem, m_ViewMenuItem, m_PrintTable,
		m_ViewMenuNotes;
	private iiimenu m_ToggleSubMenu;
	private milillsimplequerypanel m_QueryPanel;
	private iiiaction m_PrintTableActn;
	private boolean m_bDeleteMode = true;
	private boolean m_bPrintMode = true;
	private boolean m_bIsPacked = false;           // flag to signal widgets created
	private Vector m_DeleteMesgs;                  // error messages for delete reqs.
	private int m_nEditorMode = 0; //Request editor mode (display)
	private ImageIcon m_ISOEmailImage;

	/**************************************************************
	* Creates an empty request table panel.
	***************************************************************/
	public milillreqpanel() {
		this(null);
	}

    /**
    * Constructor.
    * @param Query The query associated with this table, see <code>milillquery</code>.
    *************************************************************/
	public milillreqpanel(milillquery Query) {
		this(Query, 0);
	}

    /********************************************************************************
    * Constructor.
    * @param nEditorMode An editor mode which specifies which displays to show in the request editor window.
    * see <code>milillreqeditor</code>
    ********************************************************************************/
	public milillreqpanel(int nEditorMode) {
		this(null, nEditorMode);
	}

    /********************************************************************************
    * Constructor.
    * @param Query The query associated with this table, see <code>milillquery</code>.
    * @param nEditorMode An editor mode which specifies which displays to show in the request editor window.
    * see <code>milillreqeditor</code>
    ********************************************************************************/
	public milillreqpanel(milillquery Query, int nEditorMode) {
		m_QueryPanel = new milillsimplequerypanel();
		m_QueryPanel.addActionListener(this);
		m_QueryPanel.pack();
		m_QueryPanel.setVisible(false);
		setQuery(Query);
		 //setQuery() creates and initializes the table
		initializePopupMenu();
		initIiiActions();
		m_nEditorMode = nEditorMode;
	}

	/**************************************************************
	* Returns the name of this tab.
	**************************************************************/
	public Name getTabName() {
		return tabpanel.ILL_REQUESTS;
	}

    /**
    * Returns the lock ID used for deleting requests. It is fetched from the
    * server once and then reused.
    *************************************************************/
	public static String getLock() {
		if ((m_sLock == null) || (m_sLock.length() == 0)) {
			m_sLock = "";
			Map t = milillprotocol.getInstance().getIllLockId();
			if (t != null) {
				String sStatus = (String)t.get("status");
				if ((sStatus != null) && (sStatus.equals("ok"))) {
					m_sLock = (String)t.get("lockid");
				}
			}
		}
		return m_sLock;
	}

    /********************************************************************************
    * Sets the ILL request query associated with this panel.
    * @param query The query associated with this table, see <code>milillquery</code>.
    ********************************************************************************/
	public void setQuery(milillquery query) {
		m_Query = query;
		m_QueryPanel.setQuery(m_Query);
		if (m_TableModel == null) {
			m_TableModel = new milillreqtablemodel(PAGE_SIZE, query);
			if(AppContext.isWebSkin()){
				pagingPanel = new PagingPanel(m_TableModel);
			}
			m_TableModel.addTableModelListener(this);
			initializeTable();
			pack();
		} else {
			m_TableModel.setQuery(query);
		}
		m_Table.sizeColumnsToFit(-1);
		updateSelectedRowsLabel();
	}

    /**
    * Returns the query which generates the list of requests in this table.
    *********************************************************/
	public milillquery getQuery() {
		return m_Query;
	}

	/**
	* Updates the label which shows how many rows are selected.
	*/
	private void updateSelectedRowsLabel () {
		statusbar.getStatusBar(this).setStateTray(null);
		statusbar.getStatusBar(this).setResultsTray(milstring.getInstance().format("Selected %0 rows of %1", Integer.valueOf(m_Table.getSelectedRows().length), Integer.valueOf(m_TableModel.getActualRowCount())));
	}

	/**************************************************************
	* Returns the number of ILL requests in this list.
	**************************************************************/
	public int getRequestCount() {
		return m_TableModel.getRealSize();
	}

	/**
	* Deletes or adds the passed column id to the current view.
	*/
	public void toggleColumn (int nIndex, String sFieldId) {
		int nRow = m_Table.getSelectedRow();
		m_TableModel.toggleColumn(nIndex, sFieldId);
		m_Table.sizeColumnsToFit(-1);
		if (nRow > -1) {
			m_Table.setRowSelectionIntervalWithoutOffset(nRow, nRow);
		}
	}

	/**************************************************************
	* Removes all of the request entries from the form. Sets the
	* UI components to default values.
	**************************************************************/
	public void clear() {
		m_QueryPanel.clear();
		if (m_TableModel != null) {
			m_TableModel.clearForLoad();
		}
	}

	/**************************************************************
	* Utility method which initializes the ILL table.
	**************************************************************/
	private void initializeTable() {
		if (m_Table == null) {
			IllCellRenderer cr = new IllCellRenderer();
			m_Table = new PaginatedJTable(m_TableModel, m_TableModel.getTableColumnModel()) {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
				public TableCellRenderer getCellRenderer(int row, int column) {
					return cr;
				}
			};
			m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelectedRowsLabel();
				}
			});
			m_TableModel.setTableHeaderListener(m_Table.getTableHeader());
			m_Table.setAutoCreateColumnsFromModel(true);
			m_Table.getTableHeader().setReorderingAllowed(false);
			// remove the keyboard actions registered on the table header
			KeyStroke ks[] = m_Table.getTableHeader().getRegisteredKeyStrokes();
			for (int i=0; i < ks.length;++i) {
				m_Table.getTableHeader().unregisterKeyboardAction(ks[i]);
			}
			m_Table.addKeyListener(getDefaultKeyHandler());
			m_Table.addMouseListener(getDefaultMouseHandler());
			getPopupMenu().addPopupComponent(m_Table);
			getPopupMenu().addPopupListener(this);
			getPopupMenu().addPopupMenuListener(this);

			//Setup the required ISO email image
			resourceutil util = resourceutil.getInstance();
			m_ISOEmailImage = util.getImageIcon("tbbullet.png", "icons");
			m_ISOEmailImage.setImage(util.scaleImage(m_ISOEmailImage.getImage(), 15, 15));
		}
	}

	/**************************************************************
	* Returns the default key handler for the table that provides
	* necessary functionality for user interaction.
	**************************************************************/
	protected KeyListener getDefaultKeyHandler() {
		return new KeyHandler();
	}

	/**************************************************************
	* Returns the default mouse handler for the table that provides
	* necessary functionality for user interaction.
	**************************************************************/
	protected MouseListener getDefaultMouseHandler() {
		return new MouseHandler();
	}

	/**
	* Simple callback method that delegates key presses to the JTable.
	*/
	public void addKeyListener(KeyListener l) {
		m_Table.addKeyListener(l);
	}

	/**
	* Simple callback method that delegates mouse events to the JTable.
	*/
	public void addMouseListener(MouseListener l) {
		m_Table.addMouseListener(l);
	}

	/**************************************************************
	* Allows subclasses to show/hide the query panel.
	**************************************************************/
	public void showQueryPanel(boolean bShow) {
		if ((bShow && m_QueryPanel.isVisible()) ||
			(!bShow && !m_QueryPanel.isVisible())) {
			return;
		}
		m_QueryPanel.setVisible(bShow);
		revalidate();
		repaint();
	}

	/**************************************************************
	* Assembles the widgets in this panel.
	**************************************************************/
	public void pack() {
		if (m_bIsPacked) {
			return;
		}
		m_bIsPacked = true;
		m_ScrollPane = new DelayedScrollPane();
		m_ScrollPane.setViewportView(m_Table);
		updateSelectedRowsLabel();
		setLayout(new BorderLayout());
		add(m_QueryPanel, BorderLayout.NORTH);
		add(m_ScrollPane, BorderLayout.CENTER);
		if(m_TableModel.isPagingEnabled()){
			add(pagingPanel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Scroll to make sure the first row is in view.
	 */
	public void resetView() {
		if (m_TableModel.getRealSize() > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					makeRowVisible(0);
				}
			});
		}
	}

	/**************************************************************
	* Returns the index of the top-most visible row.
	**************************************************************/
	private int getTopRow() {
		return m_Table.rowAtPoint(m_ScrollPane.getViewport().getViewPosition());
	}

	/**************************************************************
	* Returns the index of the bottom-most visible row.
	**************************************************************/
	private int getBottomRow() {
		int y = m_ScrollPane.getViewport().getViewPosition().y;
		y += m_ScrollPane.getViewport().getExtentSize().getHeight();
		int row = m_Table.rowAtPoint(new Point(0, y));
		return row > -1 ? row : m_Table.getRowCount() - 1;
	}

	/**************************************************************
	* Find the number of visible rows.
	**************************************************************/
	private int getVisibleRows() {
		return getBottomRow() - getTopRow();
	}

	/**************************************************************
	* Scrolls the table so that the given row is centered in view.
	**************************************************************/
	private void makeRowVisible(int row) {

		JViewport viewport = m_ScrollPane.getViewport();
		if(m_TableModel.isPagingEnabled()){
			pagingPanel.setPage(m_TableModel.getPageNumberForActualRow(row));
		}
		int relativeRow = m_TableModel.getRelativeRow(row);
		Rectangle cell = m_Table.getCellRect(relativeRow, 0, true);

		Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
		cell.x = cellPoint.x;
		cell.y = cellPoint.y;

		if (!viewport.getViewRect().contains(cell)) {
			int visRows = getVisibleRows();
			int topRow = relativeRow - (visRows / 2);
			if (topRow < 0) {
				viewport.setViewPosition(new Point(0, 0));
			} else {
				cell = m_Table.getCellRect(topRow, 0, true);
				cellPoint = viewport.toViewCoordinates(cell.getLocation());
				viewport.setViewPosition(cellPoint);
			}

			revalidate();
			repaint();
		}
	}

	/**************************************************************
	* Utility method which selects the given row and, if it is out
	* of view, scrolls one row in the given direction.
	**************************************************************/
	private void setRowVisible(int row, int nDirection) {
		if(m_TableModel.isPagingEnabled()){
			m_TableModel.setPage(m_TableModel.getPageNumberForActualRow(row));
		}
		m_Table.setRowSelectionIntervalWithoutOffset(row, row);

		JViewport viewport = m_ScrollPane.getViewport();
		Rectangle cell = m_Table.getCellRect(m_TableModel.getRelativeRow(row), 0, true);

		Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
		cell.x = cellPoint.x;
		cell.y = cellPoint.y;

		if (!viewport.getViewRect().contains(cell)) {
			int topRow = getTopRow();
			if (nDirection == NEXT_ROW) {
				if (topRow >= 0) {
					topRow++;
				}
			} else if (nDirection == PREVIOUS_ROW) {
				if (topRow > 0) {
					topRow--;
				}
			}

			if (topRow < 0) {
				viewport.setViewPosition(new Point(0, 0));
			} else {
				cell = m_Table.getCellRect(topRow, 0, true);
				cellPoint = viewport.toViewCoordinates(cell.getLocation());
				viewport.setViewPosition(cellPoint);
			}

			revalidate();
			repaint();
		}
	}

	/**
	* Edit the selected request.
	*/
	private void editRequest() {
		int nRow = m_Table.getSelectedRow();
		if (nRow > -1) {
			editRequest(nRow);
		}
	}

	/**************************************************************
	* Utility method which creates the request editor if necessary,
	* and displays it.
	**************************************************************/
	private void editRequest(int nRow) {
		milillreq request = (milillreq)m_TableModel.getRowObject(nRow);
		if (m_Editor == null) {
			m_Editor = new milillreqeditor(request, m_nEditorMode);
			m_Editor.startPanel();
			m_Editor.setReqPanel(this);
		}
		m_Editor.setRequest(request);
		m_Editor.display(true);
	}

	/**************************************************************
	* This method moves to the next request and displays it in the
	* editor, if there are more requests available.
	**************************************************************/
	public boolean next() {
		int nRow = m_Table.getSelectedRow();
		int actualRowCount = m_TableModel.getActualRowCount();
		if ((nRow != -1) && (nRow + 1 < actualRowCount)) {
			nRow++;
			final int nVisibleRow = nRow;

			Runnable r = new Runnable() {
				public void run() {
					setRowVisible(nVisibleRow, NEXT_ROW);
				}
			};

			SwingUtilities.invokeLater(r);

			milillreq request = (milillreq)m_TableModel.getRowObject(nRow);

			m_Editor.setRequest(request);
			return true;
		}
		return false;
	}

	/**************************************************************
	* This method moves to the previous request and displays it in
	* the editor, if there are requests before the current.
	**************************************************************/
	public boolean previous() {
		int nRow = m_Table.getSelectedRow();
		if ((nRow != -1) && (nRow != 0)) {
			nRow--;
			final int nVisibleRow = nRow;

			Runnable r = new Runnable() {
				public void run() {
					setRowVisible(nVisibleRow, PREVIOUS_ROW);
				}
			};

			SwingUtilities.invokeLater(r);

			milillreq request = (milillreq)m_TableModel.getRowObject(nRow);
			m_Editor.setRequest(request);
			return true;
		}
		return false;
	}

	/**************************************************************
	* This method jumps to a particular ILL request, specified by
	* the passed key. The base query is reloaded and its request
	* list is searched.
	**************************************************************/
	public boolean jumpToRequest(String sKey) {
		setQuery(m_QueryPanel.getBaseQuery());
		int size = m_TableModel.getActualRowCount();
		for (int i = 0; i < size; i++) {
			milillreq request = (milillreq)m_TableModel.getRowObject(i);
			if (request.getFieldValue("key").equals(sKey)) {
				final int nNewRow = i;
				m_Table.setRowSelectionIntervalWithoutOffset(nNewRow, nNewRow);
				updateSelectedRowsLabel();
				Runnable r = new Runnable() {
					public void run() {
						makeRowVisible(nNewRow);
					}
				};
				SwingUtilities.invokeLater(r);

				m_Editor.setRequest(request);
				return true;
			}
		}
		return false;
	}

	/*********************************************************************
	* Returns true if the current selected request is the first in the
	* list.
	*********************************************************************/
	public boolean isBeginingOfList() {
		return m_Table.getSelectedRow() == 0;
	}

	/*********************************************************************
	* Returns true if the current selected request is the last in the
	* list.
	*********************************************************************/
	public boolean isEndOfList() {
		return (m_Table.getSelectedRow() + 1) >= m_TableModel.getActualRowCount();
	}

	/*********************************************************************
	* Returns the index of the selected row.
	**********************************************************************/
	public int getSelectedRow() {
		return m_Table.getSelectedRow();
	}

	/*********************************************************************
	* Gets the current size of the request list.
	**********************************************************************/
	public int getRowCount() {
		return m_TableModel.getActualRowCount();
	}

	/**
	* Removes the selected requests from the table and sends off a delete
	* request to the server.
	*/
	public void deleteRequests() {
		if (isDeleteMode() && getDeleteConfirmation()) {
			ProgressDialog d = new ProgressDialog(getTopLevelFrame(), milstring.getInstance().getString("Deleting Requests"));
			m_DeleteMesgs = new Vector(100);
			DeleteRequestsTask task = new DeleteRequestsTask();
			d.setTask(task);
			d.pack();
			d.getValue();

			if (m_DeleteMesgs.size() > 0) {
				// let everyone know about errors
				milmsgbox mb = new milmsgbox("Delete Error", m_DeleteMesgs, 0, 10);
				mb.addMessage(milstring.getInstance().getString("Unable to delete all selected requests"));
				mb.showDialog(this);
			}
			m_DeleteMesgs = null;
			m_Query.setQueryNameOp("0");
			m_Query.getRange(0, PAGE_SIZE);
			m_TableModel.setQuery(m_Query);

			m_Table.sizeColumnsToFit(-1);
			resetView();
			updateSelectedRowsLabel();
		}
	}

	/**
	* Returns the history notes of the specified row, or null if it has none.
	*/
	private String getHistoryNotes(int nRow) {
		if (nRow != -1) {
			int actualRow = m_TableModel.getActualRow(nRow);
			milillreq request = (milillreq)m_TableModel.getRowObject(actualRow);
			if (request.hasNote()) {
				String sNotes = request.getField("note").toString();
				if (sNotes != null && sNotes.length() > 0) {
					return sNotes;
				}
			}
		}
		return null;
	}

	/**
	* Displays a dialog with the history notes of the row the popup menu
	* was invoked on.
	*/
	private void viewRequestNotes() {
		Point p = m_PopupMenu.getPointInvokedAt();
		int nRow = getClickedRow(p);
		String sNotes = getHistoryNotes(nRow);

		if (sNotes != null) {
			nRow++;
			milmsgbox mb = new milmsgbox(milstring.getInstance().getString("History Notes") + " Row #" + nRow, 0);
			iiipanel notePanel = new iiipanel(new GridBagLayout());
			iiitok Notes = new iiitok(sNotes, "\u0002");
			int y=0;
			while (Notes.hasMoreTokens()) {
				String sNote = Notes.nextToken();
				if (sNote.length() > 0) {
					JLabel jl = new JLabel(sNote);
					notePanel.add(jl, new iiigbc(0, y++));
				}

			}
			int preferredWidth = notePanel.getPreferredSize().width;
			if (preferredWidth > 500) {
				preferredWidth = 500;
			}
			int preferredHeight = notePanel.getPreferredSize().height;
			if (preferredHeight > 300) {
				preferredHeight = 300;
			}
			JScrollPane sp = new JScrollPane(notePanel);
			sp.getViewport().setPreferredSize(new Dimension(preferredWidth, preferredHeight));
			sp.getViewport().setMinimumSize(new Dimension(preferredWidth, preferredHeight));
			mb.addObjElement (sp);
			mb.showDialog(this);
		}
	}

	/**************************************************************
	* Returns whether the user confirmed the delete.
	* @return true if the user said yes and they have authorization
	* to delete request items.
	**************************************************************/
	public boolean getDeleteConfirmation() {
		user theUser = user.getCurrentUser();
		authfunc function = authfunc.getFunction(65, "delete ILL requests");
		if (theUser.getAuthorization(function, this) == null) {
			return false;
		}
		milmsgbox mb = new milmsgbox("Delete?", milmsgbox.YESORNO_DIALOG);
		mb.addMessage(milstring.getInstance().getString("Are you sure you want to"));
		mb.addMessage(milstring.getInstance().getString("delete the selected requests?"));
		int answer = ((Integer)mb.showDialog(this)).intValue();
		if (answer == 0) {
			return true;
		}
		return false;
	}

	/**
	* Gets the list of requests selected in the table.
	*/
	public List getSelectedRequests() {
		List list = new ArrayList();
		milillreq request = null;
		int[] selectedRows = m_Table.getSelectedRows();
		int nSize = selectedRows.length;
		for (int i=0; i < nSize; i++) {
			request = (milillreq)m_TableModel.getRowObject(selectedRows[i]);
			if (request!=null)
				list.add(request);
		}
		return list;
	}

	/**
	* Set the delete mode for the table.
	*/
	public void setDeleteMode(boolean bDeleteMode) {
		m_bDeleteMode = bDeleteMode;
	}

	/**
	* Gets the delete mode, true if deletes are allowed, else false.
	*/
	public boolean isDeleteMode() {
		return m_bDeleteMode;
	}

	/**
	* Defines the popup menu used by this form.
	*/
	private void initializePopupMenu() {
		if (m_PopupMenu == null) {
			resourceutil util = resourceutil.getInstance();
			ImageIcon deleteImage = new ImageIcon(SierraImage.getInstance().getImage(1, "delete.png"));
			ImageIcon viewImage = new ImageIcon(SierraImage.getInstance().getImage(1, "view_record.png"));
			ImageIcon historyImage = new ImageIcon(SierraImage.getInstance().getImage(0, "History16.gif"));
			ImageIcon printImage = new ImageIcon(SierraImage.getInstance().getImage(1, "print.png"));
			ImageIcon toggleImage = new ImageIcon(SierraImage.getInstance().getImage(0, "toggle5.gif"));

			deleteImage.setImage(util.scaleImage(deleteImage.getImage(), 25, 25));
			viewImage.setImage(util.scaleImage(viewImage.getImage(), 25, 25));
			historyImage.setImage(util.scaleImage(historyImage.getImage(), 25, 25));
			printImage.setImage(util.scaleImage(printImage.getImage(), 25, 25));
			toggleImage.setImage(util.scaleImage(toggleImage.getImage(), 25, 25));

			m_PopupMenu = new iiipopupmenu();

			// Toggle submenu
			m_ToggleSubMenu = new iiimenu(milstring.getInstance().getString("Toggle"));
			m_ToggleSubMenu.getAccessibleContext().setAccessibleDescription("Toggle");
			m_ToggleSubMenu.addPopupListener(this);
			m_ToggleSubMenu.setIcon(toggleImage);
			m_PopupMenu.add(m_ToggleSubMenu);
			m_PopupMenu.addSeparator();

			// Delete menu item
			m_DeleteMenuItem = new iiimenuitem(milstring.getInstance().getString("Delete"), DELETE_MENU_ITEM);
			m_PopupMenu.addMenuItem(m_DeleteMenuItem);
			m_DeleteMenuItem.setIcon(deleteImage);

			// View menu item
			m_ViewMenuItem = new iiimenuitem(milstring.getInstance().getString("View"), VIEW_MENU_ITEM);
			m_PopupMenu.addMenuItem(m_ViewMenuItem);
			m_ViewMenuItem.setIcon(viewImage);

			// History Notes menu item
			m_ViewMenuNotes = new iiimenuitem(milstring.getInstance().getString("History"), VIEW_MENU_NOTES);
			m_PopupMenu.addMenuItem(m_ViewMenuNotes);
			m_ViewMenuNotes.setIcon(historyImage);

			// Print table menu item.
			m_PopupMenu.addSeparator();
			m_PrintTable = new iiimenuitem(milstring.getInstance().getString("Print (Standard Printer)"), PRINT_ILLREQ_TABLE);
			m_PopupMenu.addMenuItem(m_PrintTable);
			m_PrintTable.setIcon(printImage);
		}
	}

	/**
	* Enables the print action only while the table has rows.
	*/
	private void initIiiActions(){
		m_Table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e){
				boolean tableIsEmpty = m_TableModel.getActualRowCount() == 0;
				if(m_PrintTableActn != null)m_PrintTableActn.setEnabled(!tableIsEmpty);
			}
		});
	}

	/*************************************************************
	* Callback method which returns the popup menu for this form,
	* that allows right mouse clicking to perform a complete set
	* of menu commands.
	*************************************************************/
	public iiipopupmenu getPopupMenu() {
		initializePopupMenu();
		return m_PopupMenu;
	}

	public void prepareForGc(){
	}

	public void setupActions(iiiactionmanager actionMgr){
		if(m_PrintTableActn == null){
			m_PrintTableActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print", "&Print (Standard Printer)", "print.png"){
				public void actionPerformed(ActionEvent e){
					printTable();
				}
			};
         /* Setting accelerator */
		 m_PrintTableActn.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK));
		}
		actionMgr.add(iiiactionmanager.FILE_MENU,m_PrintTableActn,true);
	}

	public void removeActions(iiiactionmanager actionMgr){
		actionMgr.remove("PrintTable");
	}

	/**
	* Set the active state of the Print menu item based on the number of rows in
	* this table.
	*/
	public void setEnabledPrint() {
		if (m_Table == null) {
			return;
		}
		setEnabledPrint((m_TableModel.getActualRowCount() > 0));
	}

	/**
	* Set the active state of the Print menu item based on specified boolean value.
	*/
	public void setEnabledPrint(boolean flag) {
		if(m_PrintTableActn != null) {
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			actionMgr.setEnabled("PrintTable", flag);
		}
	}

	/**
	* Entering this panel, set up actions for the menu.
	*/
	public boolean enter() {
		iiiactionmanager actMgr = iiiactionmanager.getManager(this);
		setupActions(actMgr);

		return true;
	}

	/**
	* Exiting this panel, remove actions from the menu.
	*/
	public boolean exit() {
		iiiactionmanager actMgr = iiiactionmanager.getManager(this);
		removeActions(actMgr);

		return true;
	}

	/**************************************************************
	* Implemented as part of the tablecontainer interface.
	**************************************************************/
	public JTable getTable() {
		return m_Table;
	}

	/**************************************************************
	* Implemented as part of the tablecontainer interface.
	**************************************************************/
	public void clearTable() {
		clear();
	}

	/**************************************************************
	* Implemented as part of the tablecontainer interface, loads
	* the list of requests for the current patron.
	**************************************************************/
	public void loadTable() {
		clear();
		PatronRecord prec = milcircstates.m_Patron;
		if (prec == null) {
			return;
		}
		milillquery query = new milillquery();
		query.addFieldRule("65", 0, 0, "patron_recnum", "0", prec.getRecordID().toString().substring(1));
		query.addFieldRule("65", 0, 0, "illtype", "4", "0");
		query.addFieldRule("65", 0, 0, "illtype", "5", "4");
		query.addSortRule("fld_title", "a");
		query.addSortRule("date_req", "d");
		query.setQueryNameOp("0");

		if (milillacqitems.getInstance().isAvailable(6)) {
			query.selectField("req_msg");
		}

		query.selectField("mtype");
		query.selectField("date_req");
		query.selectField("fld_author");
		query.selectField("fld_title");
		query.selectField("brecnum");
		query.selectField("patron_id");
		query.selectField("patron_recnum");
		query.selectField("illtype");
		query.selectField("key");
		query.selectField("edit_status");
		query.selectField("note");

		query.getRange(0, milillreqpanel.PAGE_SIZE);
		query.setHiddenField("brecnum");
		query.setHiddenField("patron_id");
		query.setHiddenField("patron_recnum");
		query.setHiddenField("key");
		query.setHiddenField("edit_status");
		query.setHiddenField("note");
		setQuery(query);
		resetView();
		setEnabledPrint((m_TableModel.getActualRowCount() > 0));
	}

	/**
	* Send the list of requests to the standard printer.
	* <br>Implemented from the milprintable interface.
	*/
	public void printTable() {
		iiithread thread = new iiithread("printrequests-thread") {
			public void run() {
				milprinter.getStandardPrinter().print(milillreqpanel.this);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**************************************************************
	* Implementation of the property change interface. On a
	* mode_change message, passes the new request type display
	* to the request editor.
	**************************************************************/
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("mode_change")) {
			if (m_Editor != null) {
				m_Editor.setRequestTypeDisplay(e.getNewValue().toString());
			}
		}
	}

	/**************************************************************
	* Called when ILL request results have been loaded.
	**************************************************************/
	public void tableChanged(TableModelEvent e) {
		if (e.getSource() == m_TableModel) {
			m_Table.sizeColumnsToFit(-1);
		}
	}

	/**************************************************************
	* Handles the receipt of action events, particular an event
	* telling when the various key strokes for a row are over, to
	* move the selected table row to view.
	**************************************************************/
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if ((source == m_KeyTimer) && (m_sKeysForRow.length() > 0)) {
			int nKeysForRow;

			try {
				nKeysForRow = Integer.parseInt(m_sKeysForRow);
			} catch (NumberFormatException nfe) {
				nKeysForRow = 0;
			}
			final int row = nKeysForRow - 1;
			m_sKeysForRow = "";

			if ((row < 0) || (row >= m_TableModel.getActualRowCount())) {
				return;
			}
			m_Table.setRowSelectionIntervalWithoutOffset(row, row);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					makeRowVisible(row);
				}
			});
		}

		String sCommand = e.getActionCommand();

		if (sCommand == null) {
			return;
		}

		// get and run a new query
		if (sCommand.equals("new_query")) {
			setQuery(m_QueryPanel.getQuery());

			// get the base query and run it
		} else if (sCommand.equals("reset_query")) {
			setQuery(m_QueryPanel.getBaseQuery());
		}
	}

	/**
	* Provides support for keyboard interaction.
	**************************************************************/
	class KeyHandler
		extends KeyAdapter {

		/**********************************************************
		* Starts the key timer when any key is pressed.
		**********************************************************/
		public void keyPressed(KeyEvent e) {
			Object source = e.getSource();
			int key = e.getKeyCode();

			if (m_KeyTimer == null) {
				m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS, milillreqpanel.this);
				m_KeyTimer.start();
				m_KeyTimer.setRepeats(false);
			}

			if (source == m_Table) {
				final char c = e.getKeyChar();

				if (Character.isDigit(c)) {
					m_sKeysForRow = new String(m_sKeysForRow + c);
					m_KeyTimer.restart();
				}

				// advance the focus component
				if (c == '\t') {
					e.consume();
					if (e.isShiftDown()) {
						FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
					} else {
						FocusManager.getCurrentManager().focusNextComponent(m_Table);
					}
				}

				// pressing the return key opens the record editor
				if (key == KeyEvent.VK_ENTER) {
					e.consume();
					editRequest();
				}
			}
		}

		/**********************************************************
		* Handles release of the return and delete keys.
		**********************************************************/
		public void keyReleased(KeyEvent e) {
			Object source = e.getSource();
			int key = e.getKeyCode();

			if (source == m_Table) {
				switch (key) {

					// consume the return key
				case KeyEvent.VK_ENTER:
					e.consume();
					break;

					// the delete key deletes the selected requests
				case KeyEvent.VK_DELETE:
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							deleteRequests();
						}
					});
					break;
				}
			}
		}
	}

	/**
	* Provides support for mouse interaction.
	**************************************************************/
	class MouseHandler
		extends MouseAdapter {

		/**********************************************************
		* Opens the record in the record editor on a double click.
		**********************************************************/
		public void mouseClicked(MouseEvent e) {
			int row;

			if (e.getClickCount() == 2) {
				row = m_Table.rowAtPoint(e.getPoint());
				if (row > -1) {
					editRequest(m_TableModel.getActualRow(row));
				}
				return;
			}
		}
	}

	/**
	 * Get the table row that was selected when popup was invoked.
	 */
	public int getClickedRow(Point p) {
			return m_Table.rowAtPoint(p);
	}

	/**
	 * Get the table column that was selected when popup was invoked.
	 */
	public int getClickedCol(Point p) {
			return m_Table.columnAtPoint(p);
	}

	/**
	* Called when the popup menu is clicked.
	*/
	public void popupAction(popupevent e) {
		switch(e.getID()) {
			case DELETE_MENU_ITEM:
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						deleteRequests();
					}
				});
				break;
			case VIEW_MENU_ITEM: {
				Point p = m_PopupMenu.getPointInvokedAt();
				int row = getClickedRow(p);
				if (row != -1) {
					m_Table.setRowSelectionInterval(row, row);
					AppContext.reloadPage();
					editRequest(m_TableModel.getActualRow(row));
				}
				break;
			}
			case PRINT_ILLREQ_TABLE:
				printTable();
				break;
			case VIEW_MENU_NOTES:
				viewRequestNotes();
				break;
			default: {
				// Toggle Column menu items
				int viewCol = m_Table.columnAtPoint(m_PopupMenu.getPointInvokedAt());
				if (viewCol < 0) {
					return;
				}
				int col = m_Table.getColumnModel().getColumn(viewCol).getModelIndex();
				List list = m_Query.getToggleFieldList(col);
				String sFieldId = (String)list.get(e.getID());
				toggleColumn(col, sFieldId);
			}
		}
	}

	/**
	* Used to set the correct state of menu items based on parameters.  We
	* only do this if the menu is visible.
	*/
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Point p = m_PopupMenu.getPointInvokedAt();
		if (p == null) {
			return;
		}
		int nRow = getClickedRow(p);

		boolean bRowIsSelected = m_Table.isRowSelected(nRow);
		m_DeleteMenuItem.setEnabled(m_bDeleteMode && bRowIsSelected);
		m_ViewMenuItem.setEnabled(true);
		m_PrintTable.setEnabled(m_bPrintMode);

		String sNote = getHistoryNotes(nRow);
		m_ViewMenuNotes.setEnabled(sNote != null);

		int viewCol = m_Table.columnAtPoint(p);
		if (viewCol < 0) {
			return;
		}
		int col = m_Table.getColumnModel().getColumn(viewCol).getModelIndex();

		//Check for actual field id from the associated column.
		milillreqtablecolumnmodel model = (milillreqtablecolumnmodel)m_Table.getColumnModel();
		String sVisibleField = model.getColumnFieldId(col);

		List list = m_Query.getToggleFieldList(col);
		if ((list != null) && (list.size() != 0)) {
			m_ToggleSubMenu.setEnabled(true);
			m_ToggleSubMenu.removeAll();
			iiimenuitem mi = null;
			String sFieldId = null;
			int nDynamicId = 0;
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				sFieldId = (String)iter.next();
				if  (!sFieldId.equals(sVisibleField)) {
					mi  = new iiimenuitem(mililloptions.getInstance().getColumnDisplayText(sFieldId), nDynamicId);
					m_ToggleSubMenu.addMenuItem(mi);
				}
				nDynamicId++;
			}
		} else {
			m_ToggleSubMenu.setEnabled(false);
		}
	}

	/**
	* Not used.
	*/
	public void popupMenuCanceled(PopupMenuEvent e) {}

	/**
	* Not used.
	*/
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	/**************************************************************
	* Add the report title, column names and rows to the passed list.
	**************************************************************/
	public void addPrintData(List prtData) {
		List colList  = ((milillreqtablecolumnmodel)m_Table.getColumnModel()).getTableColumns();
		if (colList.size() == 0) {
			return;
		}

		milstring m = milstring.getInstance();
		Date today = new Date();
		prtData.add(m.getString("Request Report") + " " + today.toString());
		// copy the column list
		Vector columnNames = new Vector(colList);
		prtData.add(columnNames);

		List rowData;
		for (int i = 0; i < m_TableModel.getActualRowCount(); i++) {
			rowData = new ArrayList();

			// get data for each column in this row
			for (int j=0; j < colList.size(); j++) {
				rowData.add(m_TableModel.getActualValueAt(i, j).toString());
			}
			prtData.add(rowData);
		}
		return;
	}

	//=========================================================================
	private class DeleteRequestsTask extends ProgressDialog.Task {
		int[] im_IntArray;
		private int PAGE_SZ = milillreqpanel.PAGE_SIZE;

		public DeleteRequestsTask() {
			im_IntArray = m_Table.getSelectedRows();
		}

		public Component getComponent() {
			return computil.getJLabel (milstring.getInstance().getString("Deleting selected requests"));
		}

		public int getMaximumValue() {
			return im_IntArray.length;
		}

		public void incrementValue(int inc) {
			setValue(inc);
		}

		//=====================================================================
		private String getSelectedKeyList (int start, int end) {
			StringBuffer sKeyList = new StringBuffer();
			milillreq request = null;

			for (int i = start; i < end; i++) {
				request = (milillreq)m_TableModel.getRowObject(im_IntArray[i]);
				if (request != null) {
					String sKey = request.getField("key").toString();
					sKeyList.append(sKey);
					if (i != (end-1)) {
						sKeyList.append(",");
					}
				}
			}
			return sKeyList.toString();
		}

		/**
		* Records an error message for every key whose status is not "ok".
		*/
		private void processKeyStati(String sKeys, String sKeyStati) {
			if ((sKeys == null) || (sKeyStati == null)) {
				return;
			}

			Vector errorList = new Vector();
			String sKey=null, sStatus=null;
			iiitok keys = new iiitok(sKeys,",");
			iiitok stati = new iiitok(sKeyStati, ",");

			while (stati.hasMoreTokens()) {
				sStatus = stati.nextToken();
				sKey = keys.nextToken();
				if (!sStatus.equals("ok")) {
					m_DeleteMesgs.add(sKey + ": " + sStatus);
				}
			}
		}

//==========================================================================
		public void doTask() {
			String sKeyList=null, sStatus=null;
			String sKeyStati = null;

			// delete the selected requests in chunks of PAGE_SZ
			for(int i=0, reqs=0; (i < im_IntArray.length)  && !isInterrupted(); i += reqs) {
				reqs = Math.min(im_IntArray.length-i, PAGE_SZ);
				sKeyList = getSelectedKeyList(i, i + reqs);

				Hashtable t = milillprotocol.getInstance().deleteRequests(getLock(), sKeyList);
				sStatus = (String)t.get("status");

				if ((sStatus != null) && (!sStatus.equals("error"))) {
					sKeyStati = (String)t.get("key_stati");
					processKeyStati(sKeyList, sKeyStati);

					incrementValue(i + reqs);

				} else {
					m_DeleteMesgs.add(sKeyList + ": " + (sStatus == null ? "error" : sStatus));
				}
			}
		}
	}//end DeleteRequestsTask

    class IllCellRenderer extends SierraDefaultTableCellRenderer {
		private Border im_NoFocusBorder = new EmptyBorder(1, 2, 1, 2);
		private JToggleButton rowHdrBtn = new JToggleButton();

		public IllCellRenderer() {
			computil.installHeaderCellBorder(rowHdrBtn);
		}


		protected void setValue(Object o) {
			if (o instanceof Icon) {
				setIcon((Icon)o);
				setText("");
			}
			else {
				setIcon(null);
				setText(o.toString());
			}
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			if (column == 0) {
				rowHdrBtn.setText(value == null ? "" : value.toString());
				rowHdrBtn.setSelected(isSelected);
				return rowHdrBtn;
			}

			if (value instanceof Icon) {
				setHorizontalAlignment(JLabel.CENTER);
				setValue(m_ISOEmailImage);
				return this;
			}

			setHorizontalAlignment(JLabel.LEFT);

			if (isSelected) {
				setBackground(table.getSelectionBackground());
				if (column == 1) {
					setForeground(Color.red);
					setHorizontalAlignment(JLabel.CENTER);
				} else if (column == 2) {
					setForeground(Color.blue);
					setHorizontalAlignment(JLabel.CENTER);
				} else {
					setForeground(table.getSelectionForeground());
				}
			}
			else {
				setBackground(table.getBackground());
				if (column == 1) {
					setForeground(Color.red);
					setHorizontalAlignment(JLabel.CENTER);
				} else if (column == 2) {
					setForeground(Color.blue);
					setHorizontalAlignment(JLabel.CENTER);
				} else {
					setForeground(table.getForeground());
				}
			}

			if (hasFocus && (column != 1) && (column != 2)) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else {
				setBorder(im_NoFocusBorder);
			}
			setValue(value);
			return this;
		}
	}
}
