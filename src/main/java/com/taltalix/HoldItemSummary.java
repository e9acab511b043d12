/*
 * Lists the item and volume records attached to one BibRecord in a table and drives hold,
 * transfer, booking and ASRS actions from buttons above it. refreshModel asks milstdprotocol for
 * the summary of bibRecord (and patronID when set) and loads it into a miltablemodel; tableChanged
 * then caches the column indexes that the row helpers read. Selection changes go to valueChanged,
 * which enables buttons by the first letter of the selected row's record id. Each action reads the
 * selection, settles unsaved edits, calls a queue or manager, reloads the model and notifies
 * recordlisteners. installTable must run before setRecord or refreshModel, because it sets
 * selectionModel and table.
 */
package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.asrs.ASRSLogPanel;
import com.taltalix.asrs.AsrsRequestQueue;
import com.taltalix.circ.bookings.BookingManager;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * One instance listens to its own table model, the table's selection model, property changes and
 * the popup menu, so installTable and uninstallTable must add and remove it in pairs; runCommand
 * lets test commands select rows and place holds.
 */
public class HoldItemSummary implements PopupMenuListener, PropertyChangeListener,
		scriptable, TableModelListener, ListSelectionListener {

	private enum HoldType {
		BIB_HOLD, VOLUME_HOLD, ITEM_HOLD
	}

	/**
	 * Hold mode handed to milholdqueue.addHold when no patron is known; updateActions disables the
	 * hold actions when it is -1, and only mode 0 gets the transfer-hold popup item and button.
	 */
	private int holdMode;
	private BibRecord bibRecord;
	/**
	 * Record picked by selectDefaultRecord; setRecord with a non-null default selects it at once,
	 * and Panel.pack selects it after the first refresh.
	 */
	private RecordID defaultRecordID;
	/**
	 * Record named by the server's autoselect row in the latest refreshModel, or null; each
	 * refresh clears it first, and the hold actions pass it to addHold when a patron is known.
	 */
	private RecordID autoSelectID;
	/**
	 * Patron sent with the summary request and preferred by the hold and ASRS actions over
	 * milcircstates.m_Patron.
	 */
	private RecordID patronID;
	private miltablemodel m_dataModel;
	/**
	 * Holds the parent bib and the linked child record that the actions busy, save, reload and
	 * report state changes for; set through setModel.
	 */
	private ILSModel m_ILSModel;
	private ImageIcon toggleIcon;

	/**
	 * Cached has_volume_records option: null until isMilVolumesOn first reads it, and false
	 * whenever m_bIsDCB is set.
	 */
	private Boolean hasMilVolumes = null;

	/**
	 * Holds the recordlistener registrations that fireRecordEvent walks.
	 */
	protected EventListenerList listenerList;

	// initialized in installTable()
	private PaginatedListSelectionModel selectionModel;
	/**
	 * Model column indexes, all -1 until tableChanged sees a header event; the ASRS and date
	 * indexes are only looked up while ASRS is active, so they stay -1 otherwise.
	 */
	private int recIDColumn = -1;
	private int holdCountColumn = -1;
	private int scopeColumn = -1;
	private int asrsColumn = -1;
	private int dateColumn = -1;
	/**
	 * Mode flags that getControlPanel and updateActions read to decide which buttons show and
	 * which actions are enabled; each setter acts only when the value really changes.
	 */
	private boolean bPlaceHoldMode = false;
	private boolean bPlaceBookingMode = false;
	private boolean bUseRecordMode = false;

	/**
	 * Built on the first getControlPanel call; clickButton searches it, so actions started from
	 * the keyboard, popup menu or scripts do nothing until it exists.
	 */
	private iiipanel controlPanel;
	private Action bibHoldAction;
	private Action volumeHoldAction;
	private Action itemHoldAction;
	private TransferHoldAction transferHoldAction;
	private Action useRecordAction;
	private Action requestAsrsAction;
	private Action viewASRSItemLogAction;
	private Action bookItemAction;
	private Action bookAnyItemAction;
	private JComboBox filterComboBox;
	private BasicTable table;
	/**
	 * Visible one of the toggle columns, or null when fewer than two toggle columns are in the
	 * model; toggleColumns holds every toggle column, shown or not.
	 */
	private TableColumn currentToggleColumn;
	private Vector toggleColumns;

	private JButton bibHoldButton;
	private JButton volumeHoldButton;
	private JButton itemHoldButton;
	private JButton useRecordButton;
	private JButton transferHoldButton;
	private JButton bookItemButton;
	private JButton bookAnyItemButton;
	private JButton requestItemButton;
	private JButton viewASRSItemLogButton;

	// initialized in installTable()
	private KeyListener tableKeyListener;
	private MouseListener tableHeaderMouseListener;
	/**
	 * Created by installListeners only in hold mode 0; its id is matched in
	 * TransferHoldAction.popupAction.
	 */
	private iiimenuitem transferHoldMenuItem;

	/**
	 * Creates a HoldItemSummary
	 */
	public HoldItemSummary() {
		// Delegates with hold mode 0, which enables the transfer-hold popup item and button.
		this(0);
	}

	public HoldItemSummary(int holdMode) {
		// The listener list must exist before any recordlistener is added or any event fired.
		listenerList = new EventListenerList();
		setMode(holdMode);
		m_dataModel = new HoldItemSummaryModel();
		// Registers this instance so that tableChanged refreshes the column indexes and action
		// states after each model load.
		m_dataModel.addTableModelListener(this);

		// With the transit_for_hold option set, the first toggle column type (holdcnt) and the
		// date column get fixed relative widths of 0.07 and 0.18.
		if (EOFactory.getEOBoolean("transit_for_hold", false)) {
			m_dataModel.setColumnTypeWeight(toggleColumnTypes[0], 0.07f);
			m_dataModel.setColumnTypeWeight("date", 0.18f);
		}
		// Runs last so the actions and the filter combo box exist before any caller builds the
		// control panel; it reads m_bIsDCB, whose field initializer has already run by the time
		// the constructor body executes.
		createActions();
	}

	// need to know which column has rel. weights that need to be applied
	private static class HoldItemSummaryModel extends miltablemodel {

		/**
		 * Relative column widths for this model are looked up under the HOLD record type key.
		 */
		@Override
		public Object getColumnWeightKey() {
			return RecordType.HOLD;
		}

		@Override
		public Class getColumnClass(int column) {
			// Columns whose type is date report Date.class, which routes their cells to the
			// DateCellRenderer that installTable registers for that class.
			String sColumnType = getColumnType(column);
			if (sColumnType != null && sColumnType.equals("date")) {
				return Date.class;
			}
			return super.getColumnClass(column);
		}
	}

	// Method setMode sets the mode of the control
	public void setMode(int holdMode) {
		this.holdMode = holdMode;
	}

	public int getMode() {
		return holdMode;
	}

	public void setModel(ILSModel ilsModel) {
		m_ILSModel = ilsModel;
	}

	public BibRecord getRecord() {
		return bibRecord;
	}

	/**
	 * Passing the same reference does nothing, so no server fetch happens; otherwise the selection
	 * is cleared and the model reloaded. selectionModel is set in installTable, so that call must
	 * come first.
	 */
	public void setRecord(BibRecord brec) {
		if (bibRecord == brec)
			return;
		bibRecord = brec;
		selectionModel.clearSelection();
		refreshModel();

	}

	/**
	 * After loading brec, selects defaultRecordID when given; otherwise selects row 0 when the
	 * table has rows and row 0 is not already selected.
	 */
	public void setRecord(BibRecord brec, RecordID defaultRecordID) {
		// Save the record
		setRecord(brec);

		// Save the recordID
		setDefaultRecord(defaultRecordID);

		if (brec == null && defaultRecordID == null)
			return;

		// Now select it or position the first record. If there's a default
		// record, honor it no matter what
		if (defaultRecordID != null) {
			selectDefaultRecord();
		} else if (getActualRowCount() > 0 && !isSelectedIndex(0)) {
			// Only make changes if we're not already highlighting the right
			// row.
			if (getSelectedRow() == 0) {
				clearSelection();
				// If we didn't do this, next line would not call
				// valueChanged().
			}
			setSelectionInterval(0, 0);
		}
	}

	/**
	 * Set the default record for selection
	 *
	 * @param defaultItemID
	 *            the record to be selected by default
	 */
	public void setDefaultRecord(RecordID defaultItemID) {
		defaultRecordID = defaultItemID;
	}

	/**
	 * set patron (part of hold set up)
	 */
	public void setPatron(RecordID patronID) {
		this.patronID = patronID;
	}

	/**
	 * return underlying model
	 */
	public PaginatedTableModel getModel() {
		return m_dataModel;
	}

	/**
	 * return number of rows in the model. Same as calling
	 * getModel().getActualRowCount()
	 */
	public int getActualRowCount() {
		return m_dataModel.getActualRowCount();
	}

	/**
	 * Counts rows whose record id starts with the given type letter; for example ids i100, i101
	 * and j200 give 2 for 'i' and 1 for 'j'. Null or empty ids are skipped, and recIDColumn must
	 * already be set by tableChanged.
	 */
	private int getAttachedRecordCount(char rectype) {
		int nbrRows = getActualRowCount();
		int count = 0;
		for (int row = 0; row < nbrRows; row++) {
			String recid = (String) m_dataModel.getActualValueAt(row,
					recIDColumn);
			if (recid != null && recid.length() > 0 && recid.charAt(0) == rectype) {
				count++;
			}
		}
		return count;
	}

	public int getAttachedItemCount() {
		return getAttachedRecordCount('i');
	}

	public int getAttachedVolumeCount() {
		return getAttachedRecordCount('j');
	}

	/**
	 * get the value of a cell in the TableModel <b>BE CAREFUL - INDEXES ARE NOT
	 * ADJUSTED FOR PAGING ENABLED</b>
	 *
	 * @param row
	 *            The row number (0 based)
	 * @param column
	 *            The column number (0 based)
	 * @return the Object at the row/column index
	 * @see #getModel()
	 * @see PaginatedTableModel#getActualRowCount()
	 */
	public Object getActualValueAt(int row, int column) {
		return m_dataModel.getActualValueAt(row, column);
	}

	public int getRecIDColumnIndex() {
		return recIDColumn;
	}

	/**
	 * Get the record at the specified row
	 *
	 * @param row
	 *            the row to get the record for (0 based)
	 * @return null if there is no record at the requested row.
	 */
	public RecordID getRecordAt(int row) {
		// Reads the id text from the record-number column and marks the resulting RecordID in or
		// out of scope from the scope column; a null cell gives null.
		String s = (String) getActualValueAt(row, recIDColumn);
		RecordID id = null;
		if (s != null) {
			id = RecordID.getRecordID(s);
			id.setWithinScope(recordWithinScope(row));
		}
		return id;
	}

	public int getHoldCountAt(int row) {
		// A missing or non-numeric count gives 0, because Integer.parseInt throws
		// NumberFormatException for null as well as for bad text.
		String s = (String) getActualValueAt(row, holdCountColumn);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Don't care, just fall through to the 0 return
		}
		return 0;
	}

	/**
	 * Gets active location names from the model
	 *
	 */
	public Vector getItemLocations() {
		// Collects the location cell of every item row, in row order, skipping volume and other
		// rows; duplicate locations are kept. The hold actions pass this list to
		// milholdqueue.addHold.
		Vector vRet = new Vector();
		int iRows = getActualRowCount();
		int iCol = m_dataModel.findColumn("location");
		for (int iRow = 0; iRow < iRows; iRow++) {
			String recid = (String) getActualValueAt(iRow, recIDColumn);
			if (recid != null && recid.length() > 0 && recid.charAt(0) == 'i') {
				vRet.add(getActualValueAt(iRow, iCol));
			}
		}

		return vRet;
	}

	/**
	 * Rows count as in scope when the model has no scope column, when the cell is null, or when it
	 * reads true in any letter case; only other text puts a row out of scope.
	 */
	public boolean recordWithinScope(int row) {
		if (scopeColumn < 0)
			return true;

		// Note, if can't find _scope column, then we are not scoped, so just
		// return true.
		String s = (String) getActualValueAt(row, scopeColumn);
		return s == null || s.equalsIgnoreCase("true");

	}

	/**
	 * Find the row for the specified record
	 *
	 * @return Returns -1 if recordID is not found
	 */
	public int findRecord(RecordID recordID) {
		// Linear scan comparing the id's string form with each row's record-number cell; returns
		// the first match, so duplicate rows resolve to the lowest index.
		if (recordID == null)
			return -1;
		String s = recordID.toString();
		int rows = getActualRowCount();
		for (int row = 0; row < rows; row++) {
			if (s.equals(getActualValueAt(row, recIDColumn))) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * set the value of a cell in the underlying TableModel <b>BE CAREFUL -
	 * INDEXES ARE NOT ADJUSTED FOR PAGING ENABLED</b>
	 *
	 * @param value
	 *            the Object to set at the supplied row/column index
	 * @param row
	 *            The row number (0 based)
	 * @param column
	 *            The column number (0 based)
	 * @see #getModel()
	 * @see PaginatedTableModel#getActualRowCount()
	 */
	public void setValueAtActualCell(Object value, int row, int column) {
		m_dataModel.setValueAtActualCell(value, row, column);
	}

	/**
	 * Update just the hold count on the selected record. Rather than reloading
	 * the entire model
	 *
	 * @param cnt
	 *            the hold count
	 */
	public void setSelectedRecordHoldCount(int cnt) {
		// Writes into the row from getSelectedRow, so a selection must exist; the count is stored
		// as text, the same form getHoldCountAt parses.
		m_dataModel.setValueAtActualCell(String.valueOf(cnt), getSelectedRow(),
				holdCountColumn);
	}

	/**
	 * Selects the row for itemID, falling back to row 0 when the id is null or not in the model,
	 * so after a reload the first row is selected instead.
	 */
	private void _selectItem(RecordID itemID) {
		if (itemID != null) {
			int row = findRecord(itemID);
			if (row > -1) {
				setSelectionInterval(row, row);
			} else {
				// _Hmmm. really should throw an error of some kind
				setSelectionInterval(0, 0);
			}
		} else {
			setSelectionInterval(0, 0);
		}
	}

	/**
	 * Update the hold count for the specified record
	 *
	 * @param recId
	 *            the record the hold is being attached to or null if unknown
	 * @param nDelta
	 *            the hold count change. When a hold is attached, pass in 1 (or
	 *            -1 for a hold removal)
	 */
	public void updateHoldCount(RecordID recId, int nDelta) {
		// Reselection after any reload targets the model's linked record, not recId, so the user
		// stays on the record they were viewing.
		RecordID itemID = m_ILSModel.getLinkedRecord() != null ? m_ILSModel.getLinkedRecord().getRecordID() : null;
		// Without a record to check, the whole model is reloaded.
		if (recId == null) {
			System.out.println("Loading hold summary");
			refreshModel();
			_selectItem(itemID);
		} else {
			System.out.println("Loading hold summary for " + recId );
			// Asks the server for the hold summary of this one record; its rows entry is taken as
			// the current hold count, and nProtoCount stays -1 when that entry is missing or not a
			// number.
			Hashtable holdSum = milstdprotocol.getViewHoldSum(recId.toString(), false);
			String sProtoCount = (String) holdSum.get("rows");
			int nProtoCount = -1;
			try {
				nProtoCount = Integer.parseInt(sProtoCount);
			} catch (NumberFormatException nfe) {
				// Doesn't matter, no valid count returned
			}
			int nRow = findRecord(recId);
			// A record not in the table triggers a full reload, but only while a bib record is
			// set, since refreshModel would return early otherwise.
			if (nRow == -1) {
				if (bibRecord != null) {
					// Record not in the model, so reload it
					System.out.println("Failed to find record " + recId + ":" +  itemID );
					refreshModel();
					_selectItem(itemID);
				}
			} else {
				// Local count plus delta must match the server: a cell of 3 with delta 1 gives 4,
				// and a server count of 4 just rewrites the cell, while 5 forces a full reload. A
				// missing count, kept as -1, also reloads unless the local result is -1 too.
				int nHolds = getHoldCountAt(nRow) + nDelta;
				if (nHolds != nProtoCount) {
					// Counts differ from the server, so reload the model
					System.out.println("Counts don't align, reloading model " + recId);
					refreshModel();
					_selectItem(itemID);
				} else {
					m_dataModel.setValueAtActualCell(String.valueOf(nHolds), nRow, holdCountColumn);
				}
			}
		}
	}

	/**
	 * Refresh the data model. Does not keep any selections.
	 */
	public synchronized void refreshModel() {
		// Synchronized and clears autoSelectID before anything else; with no bib record, or one
		// that no longer exists, it returns early and leaves the old rows and selection as they
		// were.
		autoSelectID = null;
		if (bibRecord == null) {
			return;
		}
		if (!RecordUtils.recordExists(bibRecord)) {
			return;
		}
		// Selection is dropped before the rows are replaced so no old index points into the new
		// data.
		selectionModel.clearSelection();
		// Reset the filter to All
		ModelFilter filter = (ModelFilter) filterComboBox.getSelectedItem();
		// When a filtering entry is chosen, switching back to All makes JComboBox fire its action
		// event, so the listener from createActions removes the filter before the new data
		// arrives.
		if (filter == null || filter.columnType == null) {
			// do nothing
		} else {
			filterComboBox.setEnabled(true);
			filterComboBox.setSelectedIndex(0);
		}

		BibRecord brec = bibRecord;
		RecordID brecID = brec.getRecordID();
		Hashtable response = milstdprotocol.getHoldItemSum(brecID.toString(),
				patronID != null ? patronID.toString() : null);
		String status = (String) response.get("status");
		// Only a missing status or error empties the table; any other status loads the response as
		// the new data vector.
		if (status != null && !status.equals("error")) {
			m_dataModel.setDataVector(response);
		} else {
			m_dataModel.updateDataVector(new Vector(0));
		}
		// The filter combo box is usable only when the new data has rows.
		filterComboBox.setEnabled(getActualRowCount() > 0);
		float[] weights = m_dataModel.getDefaultColumnWeights();
		if (weights != null) {
			m_dataModel.updateColumnWeights(weights);
		}

		// The response may name a row to auto-select
		try {
			// The autoselect entry is a row index in text form; for example 2 stores the record id
			// of row 2. A missing or non-numeric value throws NumberFormatException and leaves
			// autoSelectID null.
			int row = Integer.parseInt((String) response.get("autoselect"));
			if (row > -1) {
				autoSelectID = getRecordAt(row);
			}
		} catch (NumberFormatException e) {
			// This is OK, just means no autoselect
		}

		// Now that we have a model, fill in the toggle-able columns vector and
		// make them the initial active column.
		TableColumnModel tcm = table.getColumnModel();
		// Collects the view column for each toggle column type the model has, in toggleColumnTypes
		// order.
		toggleColumns = new Vector(toggleColumnTypes.length);

		for (int i = 0; i < toggleColumnTypes.length; i++) {
			int modelColumn = m_dataModel.findColumn(toggleColumnTypes[i]);
			if (modelColumn >= 0) {
				int tableColumn = table.convertColumnIndexToView(modelColumn);
				if (tableColumn >= 0)
					toggleColumns.add(tcm.getColumn(tableColumn));
			}
		}

		// With zero or one toggle column there is nothing to switch between, so toggling is turned
		// off and the header popup in setupToggleColumns returns at once.
		if (toggleColumns.size() <= 1) {
			currentToggleColumn = null;
			toggleColumns = null;
			return;
		}

		// Must be at least two...

		currentToggleColumn = (TableColumn) toggleColumns.get(0);
		// Both types were found here, so toggleColumns has one entry per type; the first stays
		// visible and each other one is taken out of the column model but kept in toggleColumns
		// for the header popup.
		for (int i = 1; i < toggleColumnTypes.length; i++)
			tcm.removeColumn((TableColumn) toggleColumns.get(i));

		setupToggleHeaderRenderer();
	}

	/**
	 * get the selected row
	 *
	 * @return the selected row (0 based)
	 */
	public int getSelectedRow() {
		// Returns -1 when nothing is selected, which callers such as getSelectedRecord treat as no
		// selection.
		return selectionModel.getMinSelectionIndex();
	}

	/**
	 * get the selected record
	 *
	 * @return null if there is no selection
	 */
	public RecordID getSelectedRecord() {
		int row = getSelectedRow();
		return row > -1 ? getRecordAt(row) : null;
	}

	/**
	 * get the indexes of all selected rows
	 *
	 * @return an array of integers containing the indexes of the currently
	 *         selected rows or an empty list if there is not selection.
	 */
	public int[] getSelectedRows() {
		// Empty selection gives an empty array and a single index gives a one-element array;
		// otherwise every index between the min and max is tested, so a selection of rows 2 and 5
		// yields [2, 5] without 3 or 4.
		if (selectionModel.isSelectionEmpty()) {
			return new int[0];
		}
		int start = selectionModel.getMinSelectionIndex();
		int stop = selectionModel.getMaxSelectionIndex();
		if (start == stop) {
			int[] array = new int[1];
			array[0] = start;
			return array;
		}
		List list = new ArrayList();
		for (int row = start; row <= stop; row++) {
			if (isSelectedIndex(row)) {
				list.add(new Integer(row));
			}
		}
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = ((Integer) list.get(i)).intValue();
		}
		return array;
	}

	/**
	 * Set the selected record
	 *
	 * @param itemID
	 *            the RecordID
	 */
	public void setSelectedRecord(RecordID itemID) {
		// Ids not in the table are ignored, and an already selected row is left alone so the
		// selection is not reset.
		int row = findRecord(itemID);
		if (row > -1) {
			if (!isSelectedIndex(row))
				setSelectionInterval(row, row);
		}
	}

	/**
	 * select the default record
	 */
	public void selectDefaultRecord() {
		setSelectedRecord(defaultRecordID);
	}

	/**
	 * Select the next record in the table.
	 */
	public void selectNextItem() {
		// Wraps to the first row past the end; with no selection, getSelectedRow is -1 and the
		// first row is chosen. With 5 rows and row 4 selected, row 0 is next.
		int nextRow = getSelectedRow() + 1;
		if (nextRow >= getActualRowCount()) {
			nextRow = 0;
		}
		setSelectionInterval(nextRow, nextRow);
	}

	/**
	 * Select the previous record in the table.
	 */
	public void selectPreviousRecord() {
		// Wraps to the last row before the start; with no selection the index becomes -2, so the
		// last row is chosen too. With 5 rows and row 0 selected, row 4 is picked.
		int previousRow = getSelectedRow() - 1;
		if (previousRow < 0) {
			previousRow = getActualRowCount() - 1;
		}
		setSelectionInterval(previousRow, previousRow);
	}

	/**
	 * Gets the hold count of the currently selected record
	 *
	 * @return Returns 0 if no record is selected or if record has no holds
	 */
	public int getSelectedRecordHoldCount() {
		return getHoldCountAt(getSelectedRow());
	}

	/**
	 * @see ListSelectionModel#setSelectionInterval(int,int)
	 */
	public void setSelectionInterval(int begin, int end) {
		// These helpers go through the WithoutOffset variants of the paginated selection model,
		// matching the unadjusted row indexes that getActualValueAt takes.
		selectionModel.setSelectionIntervalWithoutOffset(begin, end);
	}

	/**
	 * @see ListSelectionModel#isSelectedIndex(int)
	 */
	public boolean isSelectedIndex(int index) {
		return selectionModel.isSelectedIndexWithoutOffset(index);
	}

	/**
	 * @see ListSelectionModel#clearSelection()
	 */
	public void clearSelection() {
		selectionModel.clearSelection();
	}

	/**
	 * Static caches shared by every instance: each option is looked up once and then reused
	 * without being read again.
	 */
	private static boolean bFixFldsForRegionLookedUp = false;
	private static boolean bHasRegions;

	/**
	 * Regions count as present when the fixflds_for_region option holds any non-empty text; an
	 * empty or null value means no regions.
	 */
	private static final boolean hasRegions() {
		if (!bFixFldsForRegionLookedUp) {
			String eo = EOFactory.getEOString("fixflds_for_region", "");
			bHasRegions = (eo != null && eo.length() > 0);
			bFixFldsForRegionLookedUp = true;
		}
		return bHasRegions;
	}

	private static boolean bHasLibpriorityFileLookedUp = false;
	private static boolean bHasLibpriorityFile;

	/**
	 * Asks a new milcircprotocol once whether a libpriority file exists and caches the answer for
	 * all later calls.
	 */
	private static final boolean hasLibpriorityFile() {
		if (!bHasLibpriorityFileLookedUp) {
			milcircprotocol protocol = new milcircprotocol();
			bHasLibpriorityFile = protocol.hasLibpriority();
			bHasLibpriorityFileLookedUp = true;
		}
		return bHasLibpriorityFile;
	}

	// !! - this should be handled elswhere (in miltablemodel probably)
	public void tableChanged(TableModelEvent e) {
		// Events from any other model are ignored. Every event from this model re-evaluates the
		// actions, because the row count may have changed.
		if (e.getSource() != m_dataModel) {
			return;
		}
		updateActions();
		// A header event means the column structure may have changed, so each cached column index
		// is looked up again by its column type.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			recIDColumn = m_dataModel.findColumn("_recnum");
			holdCountColumn = m_dataModel.findColumn("holdcnt");
			scopeColumn = m_dataModel.findColumn("_scope");
			if (ASRS.getInstance().isActive()) {
				asrsColumn = m_dataModel.findColumn("_asrs");
				dateColumn = m_dataModel.findColumn("date");
			}
		}
	}

	/**
	 * Renders the date column's text, which may hold a 14-character dense date, a bar and display
	 * text.
	 */
	private class DateCellRenderer extends SierraDefaultTableCellRenderer {
		private int nDenseDateLen;

		public DateCellRenderer() {
			nDenseDateLen = 14; // length of the dense date before the '|'
		}

		// !! - TEMP - this should take the Date object
		public void setValue(Object value) {
			if (value instanceof String) {
				String sValue = (String) value;
				int len = sValue.length();
				// Only strings longer than 15 characters with a bar at index 14 are trimmed; for a
				// 20-character value with the bar there, the last 5 characters are shown, and any
				// other string is shown whole. Non-string values do not change the text.
				if (len > nDenseDateLen+1) {
					// show only the text after the '|' separator
					if (sValue.charAt(nDenseDateLen) == '|') {
						setText(sValue.substring(nDenseDateLen + 1));
					} else {
						setText(sValue);
					}
				} else {
					setText(sValue);
				}
			}
		}
	}

	/**
	 * Column types that share one table slot; the user switches between them from the header
	 * popup.
	 */
	private static final String[] toggleColumnTypes = {"holdcnt", "status"};

	/**
	 * The toggle icon is loaded and scaled to 14 by 14 pixels once per instance and then reused;
	 * one renderer instance is shared by all toggle columns.
	 */
	private void setupToggleHeaderRenderer() {
		if (toggleIcon == null) {
			resourceutil util = resourceutil.getInstance();
			toggleIcon = new ImageIcon(SierraImage.getInstance().getImage(0,
					"toggle5.gif"));
			// Scale the icon down to header size
			toggleIcon.setImage(util.scaleImage(toggleIcon.getImage(), 14, 14));
		}
		TableCellRenderer headerRenderer = new ToggleableHeaderRenderer(
				toggleIcon);
		for (int i = 0; i < this.toggleColumns.size(); i++) {
			TableColumn tc = (TableColumn) toggleColumns.get(i);
			tc.setHeaderRenderer(headerRenderer);
		}
	}

	/**
	 * No-op when toggling is off or the chosen column is already shown. Otherwise the shown toggle
	 * column is removed, the new one appended, and the appended column moved to columnIndex.
	 */
	private void toggleColumn(TableColumn column, int columnIndex) {
		if (currentToggleColumn == null || currentToggleColumn == column) {
			return;
		}
		TableColumnModel tcm = table.getColumnModel();
		tcm.removeColumn(currentToggleColumn);
		tcm.addColumn(column);
		// addColumn appends at the end, so the move starts from the last index: with 6 columns and
		// the toggle slot at 3, removing leaves 5, adding puts the new column at 5, and the move
		// brings it back to 3.
		tcm.moveColumn(tcm.getColumnCount() - 1, columnIndex);
		setupToggleHeaderRenderer();
		table.sizeColumnsToFit(-1);
		currentToggleColumn = column;
	}

	/**
	 * Header renderer that copies the table header's colors and font and puts the toggle icon
	 * beside the header text, marking the columns that can be switched.
	 */
	private class ToggleableHeaderRenderer extends
			SierraDefaultTableCellRenderer {
		Icon icon;

		public ToggleableHeaderRenderer() {
		}

		public ToggleableHeaderRenderer(Icon icon) {
			setHorizontalAlignment(CENTER);
			setVerticalTextPosition(CENTER);
			setHorizontalTextPosition(LEFT);
			computil.installHeaderCellBorder(this);
			this.icon = icon;
		}

		/**
		 * Icon and header styling are applied only when the table has a header; the header value
		 * is always set as the text.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
					setIcon(icon);
				}
			}
			setValue(value);
			return this;
		}
	}

	/**
	 * Popup entry named after a toggle column's header text; choosing it shows that column in the
	 * slot the user clicked.
	 */
	private class ToggleColumnAction extends AbstractAction {
		TableColumn column;
		int columnIndex;

		public ToggleColumnAction(TableColumn column, int columnIndex) {
			super(column.getHeaderValue().toString());
			this.column = column;
			this.columnIndex = columnIndex;
		}

		public void actionPerformed(ActionEvent e) {
			toggleColumn(column, columnIndex);
		}

	}

	/**
	 * Stores the table and adds a header listener: releasing the right mouse button over the
	 * visible toggle column opens a popup with one entry per toggle column.
	 */
	private void setupToggleColumns(BasicTable table) {
		this.table = table;
		this.tableHeaderMouseListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Only releases whose modifiers include the third button go on.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
					return;
				if (toggleColumns == null) {
					return;
				}
				JTableHeader th = table.getTableHeader();
				if (th == null) {
					return;
				}
				int selectedCol = th.columnAtPoint(e.getPoint());
				if (selectedCol < 0) {
					return;
				}
				TableColumn tc = table.getColumnModel().getColumn(selectedCol);
				// Hidden toggle columns are not in the column model, so only the visible one can
				// match here.
				if (!toggleColumns.contains(tc))
					return;
				JPopupMenu togglePopupMenu = new JPopupMenu();

				for (int i = 0; i < toggleColumns.size(); i++) {
					togglePopupMenu
							.add(new ToggleColumnAction(
									((TableColumn) toggleColumns.get(i)),
									selectedCol));
				}
				togglePopupMenu.show(th, e.getPoint().x, e.getPoint().y);
			}
		};
		table.getTableHeader().addMouseListener(tableHeaderMouseListener);
	}

	boolean once = false;

	/**
	 * Order matters: this object is added as a property listener before setModel so the model
	 * change also reaches propertyChange, and the cast requires the table to use a
	 * PaginatedListSelectionModel.
	 */
	public void installTable(BasicTable table) {
		table.addPropertyChangeListener(this);
		installListeners(table);
		selectionModel = (PaginatedListSelectionModel) table
				.getSelectionModel();
		// JTable fires a model property change here, so propertyChange runs installListeners a
		// second time; installListeners removes its key and popup listeners before adding them so
		// these are not doubled.
		table.setModel(m_dataModel);
		setupToggleColumns(table);
		table.setDefaultRenderer(Date.class, new DateCellRenderer());
	}

	/**
	 * Reverses installTable and then nulls selectionModel and table, so setRecord, refreshModel
	 * and the selection helpers must not run until the next installTable.
	 */
	public void uninstallTable(BasicTable table) {
		table.removePropertyChangeListener(this);
		selectionModel.removeListSelectionListener(this);
		uninstallListeners(table);
		JTableHeader header = table.getTableHeader();
		if (header != null && tableHeaderMouseListener != null) {
			header.removeMouseListener(tableHeaderMouseListener);
		}
		tableHeaderMouseListener = null;
		// Null these out - they are initialized installTable()
		selectionModel = null;
		this.table = null;
	}

	/**
	 * Adds the Enter key listener, the transfer-hold popup entry and its listeners in hold mode 0,
	 * and this selection listener.
	 */
	private void installListeners(BasicTable table) {
		KeyListener kl = getTableKeyListener();
		table.removeKeyListener(kl);
		table.addKeyListener(kl);
		iiipopupmenu popupMenu = table.getPopupMenu();
		if (popupMenu != null) {
			if (holdMode == 0) {
				// The menu item is created once and reused on later installs; its label depends on
				// m_bIsDCB.
				if (transferHoldMenuItem == null) {
					transferHoldMenuItem = new iiimenuitem(milstring
							.getInstance().getString(
									m_bIsDCB ? "Transfer Requests for This Item" : "Transfer Holds for This Item"),
							23);
				}
				popupMenu.addMenuItem(transferHoldMenuItem);
				popupMenu.removePopupListener(transferHoldAction);
				popupMenu.removePopupMenuListener(this);
				popupMenu.addPopupListener(transferHoldAction);
				popupMenu.addPopupMenuListener(this);
			}
		}
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Mirror of installListeners; the menu item object is kept so a later install can add it back.
	 */
	private void uninstallListeners(BasicTable table) {
		table.removeKeyListener(getTableKeyListener());
		iiipopupmenu popupMenu = table.getPopupMenu();
		if (popupMenu != null) {
			if (transferHoldMenuItem != null) {
				popupMenu.removeMenuItem(transferHoldMenuItem);
			}
			popupMenu.removePopupListener(transferHoldAction);
			popupMenu.removePopupMenuListener(this);
		}
		table.getSelectionModel().removeListSelectionListener(this);
	}

	/**
	 * Lazily created and cached so the same instance can be removed later; a new listener on each
	 * call could never be matched by removeKeyListener.
	 */
	private KeyListener getTableKeyListener() {
		if (tableKeyListener == null) {
			tableKeyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Enter places an item hold through its button, and consuming the event keeps
					// the table's own Enter key binding from also running.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						clickButton(itemHoldAction);
						e.consume();
					}
				}
			};
		}
		return tableKeyListener;
	}

	// Need to uninstall listeners if model is changed, or the listener keeps
	// an old model hanging around
	public void propertyChange(PropertyChangeEvent e) {
		if (!e.getPropertyName().equals("model")) {
			return;
		}
		BasicTable table = (BasicTable) e.getSource();
		// The model property only matters when it moves to or away from this summary's model; any
		// other model swap is ignored.
		if (e.getNewValue() == m_dataModel) {
			installListeners(table);
		} else if (e.getOldValue() == m_dataModel) {
			uninstallListeners(table);
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	// Must update transfer hold enabled status when transferHoldMenuItem is
	// about to be shown
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Transfer is offered only for a selected item record with at least one hold while in
		// place-hold mode; this listener is only registered in hold mode 0, where
		// transferHoldMenuItem has been created.
		RecordID selRec = getSelectedRecord();
		int holdCnt = selRec != null ? getSelectedRecordHoldCount() : 0;
		boolean isItemRec = selRec != null && selRec.getRecordType() == RecordType.ITEM;
		transferHoldMenuItem.setEnabled(isItemRec && isPlaceHoldMode()
				&& holdCnt > 0);
	}

	/**
	 * Adjusting events are skipped so the buttons update once per completed selection change.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
		int selectedRow = getSelectedRow();
		if (selectedRow >= 0) {
			String recid = (String) m_dataModel.getActualValueAt(selectedRow,
					recIDColumn);
			// Button states follow the first letter of the record id: i enables item hold, booking
			// and transfer, and j enables volume hold. A null or empty id changes nothing.
			if (recid != null && recid.length() > 0) {
				// itemHoldButton is used without a null check, so getControlPanel must have built
				// the buttons before a row is selected.
				itemHoldButton.setEnabled(recid.charAt(0) == 'i');
				// record type code for volume record
				if (volumeHoldButton != null) {
					volumeHoldButton.setEnabled(recid.charAt(0) == 'j');
				}
				if (bookItemButton != null) {
					bookItemButton.setEnabled(recid.charAt(0) == 'i');
				}
				if (transferHoldButton != null) {
					// Item is only moveable unit
					transferHoldButton.setEnabled(recid.charAt(0) == 'i');
				}
			}
		} else {
			if (volumeHoldButton != null) {
				volumeHoldButton.setEnabled(false);
			}
			if (bookItemButton != null) {
				bookItemButton.setEnabled(false);
			}
			if (transferHoldButton != null) {
				transferHoldButton.setEnabled(false);
			}
		}
		// The ASRS actions follow the selected row's ASRS state cell: text 2 enables requesting,
		// and any non-null value other than 0 enables the log view.
		if (ASRS.getInstance().isActive()) {
			if (selectedRow == -1) {
				requestAsrsAction.setEnabled(false);
				viewASRSItemLogAction.setEnabled(false);
			} else {
				String state = (String) getActualValueAt(selectedRow, asrsColumn);
				requestAsrsAction.setEnabled(state != null && state.equals("2"));
				viewASRSItemLogAction.setEnabled(state != null
						&& !state.equals("0"));
			}
		}
	}

	/**
	 * @return Returns whether this HoldItemSummary is configured to place item
	 *         and bib hold buttons
	 */
	public boolean isPlaceHoldMode() {
		return bPlaceHoldMode;
	}

	/**
	 * Sets whether this HoldItemSummary is configured to place item and bib
	 * hold buttons. By default, this is not enabled.
	 */
	public void setPlaceHoldMode(boolean b) {
		// Changing the mode updates button visibility and action states; setting the same value
		// does nothing.
		if (bPlaceHoldMode != b) {
			bPlaceHoldMode = b;
			updateControlPanel();
		}
	}

	/**
	 * @return Returns whether this HoldItemSummary is configured to place
	 *         booking buttons
	 */
	public boolean isPlaceBookingMode() {
		return bPlaceBookingMode;
	}

	/**
	 * Sets whether this HoldItemSummary is configured to place booking
	 * buttons. By default, this is not enabled.
	 */
	public void setPlaceBookingMode(boolean b) {
		if (bPlaceBookingMode != b) {
			bPlaceBookingMode = b;
			updateControlPanel();
		}
	}

	/**
	 * @return Returns whether this HoldItemSummary is configured to use item
	 *         selection
	 */
	public boolean isUseRecordMode() {
		return bUseRecordMode;
	}

	/**
	 * Sets whether this HoldItemSummary is configured to use item selection. By
	 * default, this is not enabled.
	 */
	public void setUseRecordMode(boolean b) {
		if (bUseRecordMode != b) {
			bUseRecordMode = b;
			// The use-record action is enabled and disabled together with its mode.
			useRecordAction.setEnabled(bUseRecordMode);
			updateControlPanel();
		}
	}

	/**
	 * Only refreshes an existing panel, since getControlPanel builds one on its first call; the
	 * actions are re-evaluated either way.
	 */
	private void updateControlPanel() {
		if (controlPanel != null) {
			controlPanel = getControlPanel();
		}
		updateActions();
	}

	/**
	 * Static cache shared by all instances; null until isMilBookingOn first runs, after which the
	 * has_mil_booking option is not read again.
	 */
	private static Boolean m_hasMilBooking = null;

	private boolean isMilBookingOn() {
		if (m_hasMilBooking != null) {
			return m_hasMilBooking;
		}
		// Under m_bIsDCB booking is off without reading the option.
		if (m_bIsDCB) {
			m_hasMilBooking = false;
		} else {
			m_hasMilBooking = EOFactory.getEOBoolean("has_mil_booking", false);
		}
		return m_hasMilBooking;
	}

	private boolean isMilVolumesOn() {
		if (hasMilVolumes != null) {
			return hasMilVolumes;
		}
		if (m_bIsDCB) {
			hasMilVolumes = false;
		} else {
			hasMilVolumes = EOFactory.getEOBoolean("has_volume_records", false);
		}
		return hasMilVolumes;
	}

	/**
	 * Read once per instance; as a field initializer it runs before the constructor body, so
	 * createActions can rely on it.
	 */
	private final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * Under m_bIsDCB no bib or volume hold action is created, so later code checks the same flag
	 * or a null volumeHoldAction before using them; the volume action also needs the volume
	 * option.
	 */
	private void createActions() {
		if (!m_bIsDCB) {
			bibHoldAction = new PlaceBibHoldAction();
			if (isMilVolumesOn()) {
				volumeHoldAction = new PlaceVolumeHoldAction();
			}
		}
		itemHoldAction = new PlaceItemHoldAction();

		transferHoldAction = new TransferHoldAction();
		useRecordAction = new UseRecordAction();
		// Use-record, ASRS and booking actions start disabled; setUseRecordMode, updateActions and
		// the selection handling in valueChanged turn them or their buttons on later.
		useRecordAction.setEnabled(false);
		requestAsrsAction = new RequestAsrsAction();
		requestAsrsAction.setEnabled(false);
		viewASRSItemLogAction = new ViewASRSItemLogAction();
		viewASRSItemLogAction.setEnabled(false);

		bookItemAction = new BookSelectedItemAction();
		bookItemAction.setEnabled(false);
		bookAnyItemAction = new BookAnyItemAction();
		bookAnyItemAction.setEnabled(false);
		filterComboBox = new SierraJComboBox();
		// Entry 0 is All with no column type, which resetComboBox and refreshModel select by
		// index; the location filter reads the _portloca column.
		filterComboBox.addItem(new ModelFilter("All", null));
		filterComboBox.addItem(new ModelFilter("Current Location",
				"_portloca"));
		// The scope filter is offered only when the login is scoped.
		if (login.instance().isScoped()) {
			filterComboBox.addItem(new ModelFilter("Current Scope", "_scope"));
		}
		filterComboBox.addActionListener(new ActionListener() {
			// Choosing a filter refilters the model, selects the first remaining row, and fires
			// event 3 with the selected record, which is null when no rows remain.
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				ModelFilter filter = (ModelFilter) cb.getSelectedItem();
				m_dataModel.filterModel(filter);
				if (getActualRowCount() > 0) {
					clearSelection();
					setSelectionInterval(0, 0);
				}
				fireRecordEvent(new recordevent(HoldItemSummary.this,
						3, getSelectedRecord()));
			}
		});
	}

	/**
	 * Only updates in place-hold mode and, for booking, in booking mode outside m_bIsDCB; in other
	 * modes the action states are left as they were.
	 */
	private void updateActions() {

		if (isPlaceHoldMode()) {
			int rows = getActualRowCount(); // If paging is enabled, then this
											// value should probably be greater
											// than the actual rows
			itemHoldAction.setEnabled(rows > 0 && holdMode != -1);
			transferHoldAction.setEnabled(rows > 1);
			loginOptions opt = optionscache.getInstance();
			boolean b = false;
			// Bib holds by row count: with no rows only the ALLOW_BIB_HOLD_NO_ITEMS option or
			// order links on the parent allow it, with one row the ALLOW_HOLD_ONE_ITEM_BIB option
			// decides, and with two or more it is allowed.
			switch (rows) {
			case 0:
				// && binds tighter than ||, so the option alone is enough, and otherwise the
				// parent record must exist and have at least one ORDER link.
				b = opt.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS)
						|| m_ILSModel.getParentRecord() != null
						&& LinkUtils.getLinkCount(
								m_ILSModel.getParentRecord(),
								RecordType.ORDER) > 0;
				break;
			case 1:
				b = opt.getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB);
				break;
			default:
				b = true;
			}
			if (!m_bIsDCB) {
				bibHoldAction.setEnabled(b && holdMode != -1);
			}
			if (volumeHoldAction != null) {
				volumeHoldAction.setEnabled(rows > 0 && holdMode != -1);
			}
		}
		// Booking any item needs more than one attached item row.
		if (isPlaceBookingMode() && !m_bIsDCB) {
			bookAnyItemAction.setEnabled(getAttachedItemCount() > 1);
		}
	}

	/**
	 * Buttons are created and added once, in a fixed order ending with the filter combo box; every
	 * call then recomputes which buttons are visible from the current modes.
	 */
	public iiipanel getControlPanel() {
		if (controlPanel == null) {
			milstring ms = milstring.getInstance();
			controlPanel = new iiipanel(new iiiflowlayout(4));
			if (!m_bIsDCB) {
				// Each button is built from its action, so later enable changes on the action show
				// on the button.
				bibHoldButton = new SierraButton(bibHoldAction);
				if (volumeHoldAction != null) {
					volumeHoldButton = new SierraButton(volumeHoldAction);
				}
			}
			itemHoldButton = new SierraButton(itemHoldAction);
			useRecordButton = new SierraButton(useRecordAction);
			transferHoldButton = new SierraButton(transferHoldAction);
			if (!m_bIsDCB) {
				bookAnyItemButton = new SierraButton(bookAnyItemAction);
				bookItemButton = new SierraButton(bookItemAction);
			}
			requestItemButton = new SierraButton(requestAsrsAction);
			viewASRSItemLogButton = new SierraButton(viewASRSItemLogAction);

			if (!m_bIsDCB) {
				bibHoldButton.setToolTipText(ms.getString((String) bibHoldAction
						.getValue(Action.NAME)));
				controlPanel.add(bibHoldButton);
				if (volumeHoldButton != null) {
					volumeHoldButton.setToolTipText(ms
							.getString((String) volumeHoldAction.getValue(Action.NAME)));
					controlPanel.add(volumeHoldButton);
				}
			}
			itemHoldButton.setToolTipText(ms.getString((String) itemHoldAction
					.getValue(Action.NAME)));
			controlPanel.add(itemHoldButton);
			useRecordButton.setToolTipText(ms.getString((String) useRecordAction
					.getValue(Action.NAME)));
			controlPanel.add(useRecordButton);
			transferHoldButton.setToolTipText(ms
					.getString((String) transferHoldAction.getValue(Action.NAME)));
			controlPanel.add(transferHoldButton);
			if (!m_bIsDCB) {
				// Booking tooltips use the action names as they are, while the other tooltips pass
				// them through milstring.
				bookAnyItemButton.setToolTipText((String) bookAnyItemAction
						.getValue(Action.NAME));
				controlPanel.add(bookAnyItemButton);
				bookItemButton.setToolTipText((String) bookItemAction
						.getValue(Action.NAME));
				controlPanel.add(bookItemButton);
			}
			requestItemButton.setToolTipText(ms
					.getString((String) requestAsrsAction.getValue(Action.NAME)));
			controlPanel.add(requestItemButton);
			viewASRSItemLogButton.setToolTipText(ms
					.getString((String) viewASRSItemLogAction.getValue(Action.NAME)));
			controlPanel.add(viewASRSItemLogButton);
			controlPanel.add(filterComboBox);
			// The combo box starts disabled; refreshModel enables it once data with rows is
			// loaded.
			filterComboBox.setEnabled(false);
		}
		if (!m_bIsDCB) {
			bibHoldButton.setVisible(isPlaceHoldMode());
		}
		itemHoldButton.setVisible(isPlaceHoldMode());
		if (volumeHoldButton != null) {
			volumeHoldButton.setVisible(isPlaceHoldMode());
		}
		useRecordButton.setVisible(isUseRecordMode());
		// Transfer is only shown in place-hold mode with hold mode 0, matching where the popup
		// item is installed.
		transferHoldButton.setVisible(isPlaceHoldMode() && holdMode == 0);
		if (!m_bIsDCB) {
			bookItemButton.setVisible(isMilBookingOn() && isPlaceBookingMode());
			bookAnyItemButton.setVisible(isMilBookingOn() && isPlaceBookingMode());
		}
		// The ASRS request button needs both an active ASRS and place-hold mode, while the log
		// button needs only ASRS.
		requestItemButton.setVisible(ASRS.getInstance().isActive()
				&& isPlaceHoldMode());
		viewASRSItemLogButton.setVisible(ASRS.getInstance().isActive());
		return controlPanel;
	}

	/**
	 * Under m_bIsDCB there is no bib hold action, so the answer is false without touching it.
	 */
	public boolean canPlaceBibHold() {
		if (m_bIsDCB) {
			return false;
		}
		return bibHoldAction.isEnabled();
	}

	/**
	 * Selecting index 0 fires the combo box listener, which removes any filter and reselects the
	 * first row.
	 */
	public void resetComboBox() {
		filterComboBox.setSelectedIndex(0);
	}

	/**
	 * Place Bib hold action.
	 *
	 * <p>
	 * Ideally, something is selected, and not necessarily the bibRecord. But
	 * that's the current assumption of having no selection
	 */
	private class PlaceBibHoldAction extends authorizedaction {

		private Set functions = null;

		public PlaceBibHoldAction() {
			super("hold_bib", "Hold Copy &Returned Soonest");
		}

		/**
		 * Authorization needs function codes 45 and 101; the set is built on first request and
		 * reused.
		 */
		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(2);
				functions.add(authfunc.getFunction(45));
				functions.add(authfunc.getFunction(101));
			}
			return functions;
		}

		/**
		 * Flow: remember the selection, point the selection at autoSelectID, settle unsaved parent
		 * edits, place the hold through milholdqueue, then reload and notify; the early exits put
		 * the original selection back.
		 */
		public void doAction(ActionEvent e) {
			int result;
			int[] maxHolds;
			milstring m = milstring.getInstance();
			int selectedRow = getSelectedRow();
			// When regions are off, the server's autoselect row becomes the selection while the
			// hold is placed, if it is in the table; otherwise the selection stays empty.
			clearSelection();
			if (autoSelectID != null) {
				if (!hasRegions()) {
					int row = findRecord(autoSelectID);
					if (row > -1) {
						setSelectionInterval(row, row);
					}
				}
			}
			Component mainPanel = AppContext.getAppContext().getMainPanel();
			WorkRec holdRec = null;
			// The hold target is the bib itself, while holdRec is the model's parent record that
			// may carry unsaved edits.
			RecordID holdRecID = bibRecord.getRecordID();
			if (m_ILSModel != null) {
				holdRec = (WorkRec) m_ILSModel.getParentRecord();
			}
			if (holdRecID == null) {
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m
						.getString("Could not get the recid of the bib to place on hold."));
				mb.showDialog(mainPanel);
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			// A never-saved parent record ends the action with the selection restored and no
			// message.
			if (RecordUtils.isNewRecord(holdRec)) {
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			// busy() is called before the edit check; the result cases below release the record
			// with freeRecord.
			if (holdRec != null) {
				holdRec.busy();
			}
			// Unsaved edits must be settled first: answer 0 saves, -1 reloads the record, and any
			// other answer cancels the hold with the selection restored.
			if (holdRec != null && holdRec.hasBeenChanged()) {
				milmsgbox mb = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
				mb.addMessage(m.getString("WARNING: BIB Record has been changed."));
				mb.addMessage(m.getString("Save changes before proceeding?"));
				result = ((Integer) mb.showDialog(mainPanel)).intValue();
				UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(
						mainPanel);
				boolean error = false;
				switch (result) {
				case 0:
					if (m_ILSModel == null) {
						// Update record if there is no model
						error = !RecordUtils.updateRecord(holdRec,
								WorkRec.BusyState.LEAVEBUSY, updateHandler);
						break;
					}
					// Update both new links and record
					RecordLink[] newLinks = LinkUtils.getNewLinks(holdRec);
					// Each new link is created and attached under the parent through the model;
					// the first nonzero return stops the loop and counts as an error.
					if (newLinks.length > 0 && m_ILSModel != null) {
						for (int i = 0; i < newLinks.length; i++) {
							WorkRec.Parent parent = (WorkRec.Parent) holdRec;
							WorkRec.Child child = (WorkRec.Child) newLinks[i]
									.getRecord();
							if (m_ILSModel.createAndAttachRecord(parent, child,
									false /* don't keep parent busy */,
									updateHandler) != 0) {
								error = true;
								break;
							}
						}
					}
					// After the links, the record itself is saved, the table reloaded, and
					// listeners told the parent state changed; a save failure still sets error so
					// the hold is not placed.
					if (!error) {
						error = !RecordUtils.updateRecord(holdRec,
								WorkRec.BusyState.LEAVEBUSY, updateHandler);
						refreshModel();
						if (m_ILSModel != null) {
							m_ILSModel.fireParentStateChanged();
						}
					}
					break;
				case -1:
					RecordUtils.reloadRecord(holdRec);
					break;
				default:
					error = true;
					break;
				}
				if (error) {
					if (selectedRow >= 0) {
						setSelectionInterval(selectedRow, selectedRow);
					}
					return;
				}
			}

			// Grab the patron and set the hold mode
			RecordID pRecID = patronID;
			// The explicit patron wins; the current circulation patron is the fallback, and with
			// neither the hold is placed without a patron.
			if (pRecID == null && milcircstates.m_Patron != null) {
				pRecID = milcircstates.m_Patron.getRecordID();
			}
			result = 1;
			milholdqueue queue = milholdqueue.getInstance(holdRecID);
			iiipanel parent = (iiipanel) SwingUtilities.getAncestorOfClass(
					iiipanel.class, controlPanel);
			// With a patron, mode 1, the patron hold limits and the autoselect record go to the
			// queue; without one, the instance hold mode and a zeroed two-slot limit array are
			// used. Both pass the table's item locations.
			if (pRecID != null) {
				result = queue.addHold(parent, 1,
						pRecID, milcircstates.m_MaxHolds, autoSelectID,
						getItemLocations());
			} else {
				maxHolds = new int[2];
				maxHolds[0] = 0;
				maxHolds[1] = 0;
				result = queue.addHold(parent, holdMode, null, maxHolds, null,
						getItemLocations());
			}
			// Results -1 and 1 end the action: the original selection returns if nothing is
			// selected now, and the parent record is freed. Any value other than -1, 0 or 1 falls
			// to the code after the switch.
			switch (result) {
			case -1:
				if (getSelectedRow() < 0 && selectedRow > -1) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;
			case 1:
				if (getSelectedRow() < 0 && selectedRow > -1) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;
			case 0:
				// Without regions or a libpriority file, the selection is restored and the parent
				// bib reloaded.
				if (!hasRegions() && !hasLibpriorityFile()) {
					if (getSelectedRow() < 0 && selectedRow > -1) {
						setSelectionInterval(selectedRow, selectedRow);
					}
					if (m_ILSModel != null) {
						m_ILSModel.getParentRecord().load(true);
						m_ILSModel.fireParentStateChanged();
					}
				} else {
					// Otherwise, if the queue reports an item that differs from the parent record,
					// the user is told an item hold was placed, the table is reloaded, and that
					// item becomes the linked record.
					RecordID heldRecID = queue.getLastHeldRecordID();
					if (heldRecID != null && heldRecID.getRecordType() == RecordType.ITEM
							&& !heldRecID.equals(holdRec.getRecordID())) {
						// "held" an item for a pref based bib holder
						milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
						// The message shows the item's record id followed by its check digit.
						mb.addMessage(m_String.format(
								"An item hold has been placed on record %0%1.",
								heldRecID,
								Character.valueOf(heldRecID.getCheckDigit())));
						mb.showDialog(mainPanel);
						refreshModel();
						if (m_ILSModel != null) {
							ItemRecord irec = (ItemRecord) WorkRec
									.getRecord(this, heldRecID, RecordOp.WRITE);
							irec.load(true);
							m_ILSModel.setLinkedRecord(irec);
						}
					} else {
						if (getSelectedRow() < 0 && selectedRow > -1) {
							setSelectionInterval(selectedRow, selectedRow);
						}
						if (m_ILSModel != null) {
							// Reload bib so we adjust to the new state.
							m_ILSModel.getParentRecord().load(true);
							m_ILSModel.fireParentStateChanged();
						}
					}
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				// With a patron, event 0 carries the bib id and the queue's add-hold hash value;
				// without one, a bare event 0 is fired and the action returns.
				if (pRecID != null) {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0, holdRecID, queue
									.getAddHoldHashValue()));
					break;
				} else {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0));
				}
				return;
			}
			// For results other than -1, 0 and 1 the selection is restored and event 4 reports the
			// bib id before the parent record is freed.
			if (getSelectedRow() < 0 && selectedRow > -1) {
				setSelectionInterval(selectedRow, selectedRow);
			}
			fireRecordEvent(new recordevent(HoldItemSummary.this,
					4, holdRecID));
			if (holdRec != null) {
				RecordUtils.freeRecord(holdRec);
			}
			return;
		}
	}

	/**
	 * Place volume hold action.
	 *
	 * <p>
	 * Ideally, something is selected, and not necessarily the bibRecord
	 */
	private class PlaceVolumeHoldAction extends authorizedaction {

		private Set functions = null;

		public PlaceVolumeHoldAction() {
			super("hold_volume", "Hold Selected &Volume");
		}

		/**
		 * Needs only function code 45.
		 */
		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(1);
				functions.add(authfunc.getFunction(45));
			}
			return functions;
		}

		/**
		 * Same flow as the bib hold, but the target is the selected row's record and the edit
		 * check runs on the model's linked record; the selection is not changed before the hold is
		 * placed.
		 */
		public void doAction(ActionEvent e) {
			HoldType holdType = HoldType.VOLUME_HOLD;
			int result;
			int[] maxHolds;
			milstring m = milstring.getInstance();
			int selectedRow = getSelectedRow();
			Component mainPanel = AppContext.getAppContext().getMainPanel();
			WorkRec holdRec = null;
			// getSelectedRecord gives null with no selection, which ends in the warning below.
			RecordID holdRecID = getSelectedRecord();
			if (m_ILSModel != null) {
				holdRec = (WorkRec) m_ILSModel.getLinkedRecord();
			}
			if (holdRecID == null) {
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m
						.getString("Could not get the recid of the volume to place on hold."));
				mb.showDialog(mainPanel);
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			if (RecordUtils.isNewRecord(holdRec)) {
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			if (holdRec != null) {
				holdRec.busy();
			}
			if (holdRec != null && holdRec.hasBeenChanged()) {
				milmsgbox mb = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
				mb.addMessage(m.getString("WARNING: VOLUME Record has been changed."));
				mb.addMessage(m.getString("Save changes before proceeding?"));
				result = ((Integer) mb.showDialog(mainPanel)).intValue();
				UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(
						mainPanel);
				boolean error = false;
				switch (result) {
				case 0:
					if (m_ILSModel == null) {
						// Update record if there is no model.
						error = !RecordUtils.updateRecord(holdRec,
								WorkRec.BusyState.LEAVEBUSY, updateHandler);
						break;
					}
					// Update both new links and record
					RecordLink[] newLinks = LinkUtils.getNewLinks(holdRec);
					if ((newLinks.length > 0) && (m_ILSModel != null)) {
						for (int i = 0; i < newLinks.length; i++) {
							WorkRec.Parent parent = (WorkRec.Parent) holdRec;
							WorkRec.Child child = (WorkRec.Child) newLinks[i]
									.getRecord();
							if (m_ILSModel.createAndAttachRecord(parent, child,
									false /* don't keep parent busy */,
									updateHandler) != 0) {
								error = true;
								break;
							}
						}
					}
					if (!error) {
						error = !RecordUtils.updateRecord(holdRec,
								WorkRec.BusyState.LEAVEBUSY, updateHandler);
						refreshModel();
						if (m_ILSModel != null) {
							m_ILSModel.fireParentStateChanged();
						}
					}
					break;
				case -1:
					RecordUtils.reloadRecord(holdRec);
					break;
				default:
					error = true;
					break;
				}
				if (error) {
					if (selectedRow >= 0) {
						setSelectionInterval(selectedRow, selectedRow);
					}
					return;
				}
			}
			// Grab the patron and set the hold mode
			RecordID pRecID = patronID;
			if (pRecID == null && milcircstates.m_Patron != null) {
				pRecID = milcircstates.m_Patron.getRecordID();
			}
			result = 1;
			milholdqueue queue = milholdqueue.getInstance(holdRecID);
			iiipanel parent = (iiipanel) SwingUtilities.getAncestorOfClass(
					iiipanel.class, controlPanel);
			if (pRecID != null) {
				result = queue.addHold(parent, 1,
						pRecID, milcircstates.m_MaxHolds, autoSelectID,
						getItemLocations());
			} else {
				maxHolds = new int[2];
				maxHolds[0] = 0;
				maxHolds[1] = 0;
				result = queue.addHold(parent, holdMode, null, maxHolds, null,
						getItemLocations());
			}
			switch (result) {
			case -1:
				if (getSelectedRow() < 0 && selectedRow > -1) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;

			case 1:
				if (getSelectedRow() < 0 && selectedRow > -1) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;
			// On 0 the table is reloaded, the old row reselected, and the linked record reloaded
			// with a linked-state change before the record is freed and event 0 fired.
			case 0:
				refreshModel();
				if(selectedRow > -1)
					setSelectionInterval(selectedRow, selectedRow);
				if (m_ILSModel != null) {
					m_ILSModel.getLinkedRecord().load(true);
					m_ILSModel.fireLinkedStateChanged();
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				if (pRecID != null) {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0, holdRecID, queue
									.getAddHoldHashValue()));
					break;
				} else {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0));
				}
				return;
			}
			fireRecordEvent(new recordevent(HoldItemSummary.this,
					4, holdRecID));
			if (holdRec != null) {
				RecordUtils.freeRecord(holdRec);
			}
			return;
		}
	}

	/**
	 * Place Item hold action. <p>
	 * Ideally, something is selected, and not necessarily the bibRecord
	 */
	public class PlaceItemHoldAction extends authorizedaction {

		private Set functions = null;

		public PlaceItemHoldAction() {
			super("hold_item", "Hold &Selected Item");
		}

		/**
		 * Needs only function code 45, like the volume and transfer actions.
		 */
		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(1);
				functions.add(authfunc.getFunction(45));
			}
			return functions;
		}

		/**
		 * Same flow as the volume hold, but when the linked record has edits only that record is
		 * saved, with no link handling. Results -1 and 1 free the record without restoring the
		 * selection.
		 */
		public void doAction(ActionEvent e) {
			int result;
			int[] maxHolds;
			milstring m = milstring.getInstance();
			int selectedRow = getSelectedRow();
			Component mainPanel = AppContext.getAppContext().getMainPanel();
			WorkRec holdRec = null;
			RecordID holdRecID = getSelectedRecord();
			if (m_ILSModel != null) {
				holdRec = (WorkRec) m_ILSModel.getLinkedRecord();
			}
			if (holdRecID == null) {
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m
						.getString("Could not get the recid of the item to place on hold."));
				mb.showDialog(mainPanel);
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			if (RecordUtils.isNewRecord(holdRec)) {
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
			if (holdRec != null) {
				holdRec.busy();
			}
			if (holdRec != null && holdRec.hasBeenChanged()) {
				milmsgbox mb = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
				mb.addMessage(m.getString("WARNING: ITEM Record has been changed."));
				mb.addMessage(m.getString("Save changes before proceeding?"));
				result = ((Integer) mb.showDialog(mainPanel)).intValue();
				UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(
						mainPanel);
				boolean error = false;
				switch (result) {
				case 0:
					// Only the item record is saved here
					error = !RecordUtils.updateRecord(holdRec,
							WorkRec.BusyState.LEAVEBUSY, updateHandler);
					break;
				case -1:
					RecordUtils.reloadRecord(holdRec);
					break;
				default:
					error = true;
					break;
				}
				if (error) {
					if (selectedRow >= 0) {
						setSelectionInterval(selectedRow, selectedRow);
					}
					return;
				}
			}
			// Grab the patron and set the hold mode
			RecordID pRecID = patronID;
			if (pRecID == null && milcircstates.m_Patron != null) {
				pRecID = milcircstates.m_Patron.getRecordID();
			}
			result = 1;
			milholdqueue queue = milholdqueue.getInstance(holdRecID);
			iiipanel parent = (iiipanel) SwingUtilities.getAncestorOfClass(
					iiipanel.class, controlPanel);
			if (pRecID != null) {
				result = queue.addHold(parent, 1,
						pRecID, milcircstates.m_MaxHolds, autoSelectID,
						getItemLocations());
			} else {
				maxHolds = new int[2];
				maxHolds[0] = 0;
				maxHolds[1] = 0;
				result = queue.addHold(parent, holdMode, null, maxHolds, null,
						getItemLocations());
			}
			switch (result) {
			case -1:
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;
			case 1:
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				return;
			// Result 0 repeats the volume action's reload of the table and the linked record.
			case 0:
				refreshModel();
				if(selectedRow > -1)
					setSelectionInterval(selectedRow, selectedRow);
				if (m_ILSModel != null) {
					m_ILSModel.getLinkedRecord().load(true);
					m_ILSModel.fireLinkedStateChanged();
				}
				if (holdRec != null) {
					RecordUtils.freeRecord(holdRec);
				}
				if (pRecID != null) {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0, holdRecID, queue
									.getAddHoldHashValue()));
					break;
				} else {
					fireRecordEvent(new recordevent(HoldItemSummary.this,
							0));
				}
				return;
			}
			fireRecordEvent(new recordevent(HoldItemSummary.this,
					4, holdRecID));
			if (holdRec != null) {
				RecordUtils.freeRecord(holdRec);
			}
			return;
		}
	}

	/**
	 * Selects the given row and then runs the transfer through its button, so nothing happens
	 * unless the control panel was built.
	 */
	public void doTransferHolds(int row) {
		setSelectionInterval(row, row);
		clickButton(transferHoldAction);
	}

	private class TransferHoldAction extends authorizedaction implements
			popuplistener {
		private Set functions;

		private TransferHoldAction() {
			super("transfer_hold", m_bIsDCB ? "Tra&nsfer Requests"
					: "Tra&nsfer Holds");
		}

		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(1);
				functions.add(authfunc.getFunction(45));
			}
			return functions;
		}

		/**
		 * Moves the selected record's holds to a destination chosen in milholdqueue.transferHolds
		 * from a candidate list built from the table and, on a bib page, the bib and its volume
		 * links.
		 */
		public void doAction(ActionEvent e) {
			int selectedRow = getSelectedRow();
			int rows = getActualRowCount();
			RecordID id;
			if (selectedRow < 0)
				return;
			// Fewer than two rows ends the action except on a bib page, where the bib itself can
			// be added as a destination.
			if (rows < 2 && !milholdqueue.isBibpage())
				return;
			int holdCnt = getHoldCountAt(selectedRow);
			// A selected record with no holds gets a message instead of a transfer; the count read
			// here is also what is passed to transferHolds.
			if (holdCnt < 1) {
				milmsgbox mb = new milmsgbox();
				mb.addMessage(milstring.getInstance().getString(
						"Selected item must have at least one hold."));
				mb.showDialog(SwingUtilities.windowForComponent(controlPanel));
				return;
			}
			milholdqueue queue = milholdqueue.getInstance(getSelectedRecord());
			LinkedList<RecordID> ids = new LinkedList<RecordID>();

			RecordType selectedType = getRecordAt(selectedRow).getRecordType();
			WorkRec sourceRecord = m_ILSModel.getLinkedRecord();
			if (sourceRecord == null) {
				return;
			}
			// On a bib page, when bib holds are allowed and an item is selected, the bib and each
			// volume linked to the linked record go first in the list.
			if (milholdqueue.isBibpage() && canPlaceBibHold()
					&& selectedType == RecordType.ITEM) {
				ids.add(getRecord().getRecordID());
				for (RecordLink r : LinkUtils.getLinksOfType(sourceRecord, RecordType.VOLUME)) {
					ids.add(r.getRecordID());
				}
			}

			// Every other row follows in table order; for example with item rows i1 (selected) and
			// i2 and volume row j1, only i2 is added from the table.
			for (int row = 0; row < rows; row++) {
				// Volume records are not offered as destinations when the
				// selected record is an item
				if (row == selectedRow)
					continue;
				id = getRecordAt(row);
				if (selectedType == RecordType.ITEM
						&& id.getRecordType() == RecordType.VOLUME) {
					continue;
				}
				ids.add(id);
			}
			// No candidates means no dialog.
			if (ids.size() < 1)
				return;
			iiipanel parent = (iiipanel) SwingUtilities.getAncestorOfClass(
					iiipanel.class, controlPanel);
			// busy() is called on the source before the transfer; when a destination comes back
			// both records are reloaded and the table refreshed.
			sourceRecord.busy();
			WorkRec destRecord = queue.transferHolds(parent, holdCnt, ids);
			if (destRecord != null) {
				RecordUtils.reloadRecord(sourceRecord);
				RecordUtils.reloadRecord(destRecord);
				refreshModel();
				// A child destination becomes the linked record; otherwise a child source is
				// relinked and the parent state change is announced.
				if (destRecord instanceof WorkRec.Child) {
					m_ILSModel.setLinkedRecord((WorkRec.Child) destRecord);
				} else if (sourceRecord instanceof WorkRec.Child) {
					m_ILSModel.setLinkedRecord((WorkRec.Child) sourceRecord);
					m_ILSModel.fireParentStateChanged();
				}
			}

		}

		/**
		 * Reacts only to the transfer menu item's id and runs the action through its control-panel
		 * button.
		 */
		public void popupAction(popupevent e) {
			if (transferHoldMenuItem == null)
				return;
			if (e.getID() == transferHoldMenuItem.getId()) {
				clickButton(this);
				return;
			}
		}
	}

	private class UseRecordAction extends iiiaction {

		private UseRecordAction() {
			super("use_record", "U&se This Record");
		}

		/**
		 * Fires event 13 carrying the selected record and a null extra value; with no selection
		 * the user is asked to select an item first.
		 */
		public void actionPerformed(ActionEvent e) {
			RecordID selectedItem = getSelectedRecord();
			if (selectedItem != null) {
				fireRecordEvent(new recordevent(HoldItemSummary.this,
						13, selectedItem, null));
			} else {
				milmsgbox mb = new milmsgbox();
				mb.addMessage(milstring.getInstance().getString(
						"Please select an item first"));
				mb.showDialog(SwingUtilities.windowForComponent(controlPanel));
			}
		}
	}

	private class RequestAsrsAction extends authorizedaction {
		private Set functions;

		private RequestAsrsAction() {
			super("asrs_request", "Request fr&om ASRS");
		}

		/**
		 * The function set stays empty, so no function code is added for this action.
		 */
		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(1);
			}
			return functions;
		}

		/**
		 * Sends an ASRS request for the selected record, for the explicit or current circulation
		 * patron, which may be null; results other than 0 leave the table as it is.
		 */
		public void doAction(ActionEvent e) {
			int result;
			int selectedRow = getSelectedRow();

			Component mainPanel = AppContext.getAppContext().getMainPanel();
			WorkRec RequestRec = null;
			RecordID RequestRecID = getSelectedRecord();

			if (m_ILSModel != null) {
				RequestRec = (WorkRec) m_ILSModel.getLinkedRecord();
			}

			if (RequestRecID == null) {
				milstring m = milstring.getInstance();
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m
						.getString("Could not get the recid of the item to request from ASRS"));
				mb.showDialog(mainPanel);
				return;
			}

			// Stops without a message when the model's linked record was never saved.
			if (RecordUtils.isNewRecord(RequestRec)) {
				return;
			}

			// Grab the patron
			RecordID pRecID = patronID;
			if (pRecID == null && milcircstates.m_Patron != null) {
				pRecID = milcircstates.m_Patron.getRecordID();
			}
			result = 1;
			iiipanel parent = (iiipanel) SwingUtilities.getAncestorOfClass(
					iiipanel.class, controlPanel);

			result = AsrsRequestQueue.getInstance().requestItem(parent, pRecID,
					RequestRecID);
			switch (result) {
			case 0:
				refreshModel();
				if (selectedRow > -1) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				if (m_ILSModel != null) {
					m_ILSModel.getLinkedRecord().load(true);
					m_ILSModel.fireLinkedStateChanged();
				}
				// After the reload, the row's date cell gets the localized REQUESTED text and its
				// ASRS state cell 1; under valueChanged's rules that state disables requesting and
				// keeps the log view enabled.
				if (selectedRow > -1) {
					m_dataModel.setValueAtActualCell(
							milstring.getInstance().getString("REQUESTED"),
							selectedRow, dateColumn);
					m_dataModel.setValueAtActualCell(String.valueOf("1"),
							selectedRow, asrsColumn);
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}
		}
	}

	private class ViewASRSItemLogAction extends authorizedaction {
		private Set functions;

		private ViewASRSItemLogAction() {
			super("asrs_view_item_log", "V&iew ASRS log");
		}

		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				functions = new HashSet(1);
			}
			return functions;
		}

		/**
		 * Shows the ASRS log for the linked record's barcode in a plain dialog with an OK button;
		 * a linked record that is not an item, an item without a barcode field, or no model uses
		 * the text no barcode.
		 */
		public void doAction(ActionEvent e) {

			Component mainPanel = AppContext.getAppContext().getMainPanel();
			WorkRec RequestRec = null;
			if (m_ILSModel != null) {
				RequestRec = (WorkRec) m_ILSModel.getLinkedRecord();
				if (RequestRec.getRecordType() != RecordType.ITEM) {
					RequestRec = null;
				}
			}
			VarField barcodeFld = null;
			if (RequestRec != null) {
				barcodeFld = ((ItemRecord) RequestRec).getBarcodeField();
			}
			String barcode = "no barcode";
			if (barcodeFld != null) {
				barcode = barcodeFld.getContent();
			}
			milmsgbox mb = new milmsgbox(milmsgbox.PLAIN_DIALOG);
			mb.setTitle("ASRS Requests");
			ASRSLogPanel alp = new ASRSLogPanel(barcode, false);
			mb.addObjElement(alp);
			mb.addOptButton("&OK");
			mb.showDialog(mainPanel);
			alp.refresh();
		}
	}

	private class BookSelectedItemAction extends authorizedaction {
		private Set funcs = null;

		private BookSelectedItemAction() {
			super("book_one_item", "&Book Selected Item(s)");
		}

		/**
		 * Booking actions need function code 130.
		 */
		protected Set getAuthorizedFunctions() {
			if (funcs == null) {
				funcs = new HashSet();
				funcs.add(authfunc.getFunction(130));
			}
			return funcs;
		}

		/**
		 * Books the model's linked record rather than the row's record; unsaved edits are settled
		 * with the same save, reload or cancel choice as the hold actions.
		 */
		private void bookOneItem(int selectedRow) {
			iiipanel mainPanel = AppContext.getAppContext().getMainPanel();
			milstring m = milstring.getInstance();
			ItemRecord bookRecord = null;
			if (m_ILSModel != null) {
				bookRecord = (ItemRecord) m_ILSModel.getLinkedRecord();
			}

			if (RecordUtils.isNewRecord(bookRecord)) {
				if (selectedRow >= 0) {
					setSelectionInterval(selectedRow, selectedRow);
				}
				return;
			}

			if (bookRecord != null) {
				bookRecord.busy();
			}
			if (bookRecord != null && bookRecord.hasBeenChanged()) {
				milmsgbox mb = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
				mb.addMessage(m.getString("WARNING: ITEM Record has been changed."));
				mb.addMessage(m.getString("Save changes before proceeding?"));
				int result = ((Integer) mb.showDialog(mainPanel)).intValue();
				UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(
						mainPanel);
				boolean error = false;
				switch (result) {
				case 0:
					// Only the item record is saved here
					error = !RecordUtils.updateRecord(bookRecord,
							WorkRec.BusyState.LEAVEBUSY, updateHandler);
					break;
				case -1:
					RecordUtils.reloadRecord(bookRecord);
					break;
				default:
					error = true;
					break;
				}
				if (error) {
					if (selectedRow >= 0) {
						setSelectionInterval(selectedRow, selectedRow);
					}
					return;
				}
			}
			// A successful booking reloads the table, reselects the booked record, and reloads the
			// linked record with a linked-state change.
			if (BookingManager.addBooking(mainPanel, bookRecord)) {
				refreshModel();
				setSelectedRecord(bookRecord.getRecordID());

				if (m_ILSModel != null) {
					m_ILSModel.getLinkedRecord().load(true);
					m_ILSModel.fireLinkedStateChanged();
				}
			}
		}

		/**
		 * Opens each selected row's record for writing, settles its edits, makes it the linked
		 * record and collects it; all collected items are then booked in one call. Cancelling or a
		 * failed save on any item selects that row and stops before anything is booked.
		 */
		private void bookMultipleItems(int[] rows) {
			iiipanel mainPanel = AppContext.getAppContext().getMainPanel();
			milstring m = milstring.getInstance();
			List<ItemRecord> bookingList = new ArrayList<ItemRecord>(rows.length);
			for (int i = 0; i < rows.length; i++) {
				RecordID bookRecid = getRecordAt(rows[i]);
				if (!RecordUtils.isNewRecord(bookRecid)) {
					ItemRecord bookRecord = (ItemRecord) RecordManager.Utils.openRecord(this,bookRecid, WorkRec.Op.WRITE);
					if (bookRecord.hasBeenChanged()) {
						milmsgbox mb = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
						mb.addMessage(m.format("WARNING: ITEM Record %0 has been changed.",bookRecid));
						mb.addMessage(m.getString("Save changes before proceeding?"));
						int result = ((Integer) mb.showDialog(mainPanel)).intValue();
						UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler(mainPanel);
						boolean error = false;
						if (result == 0) {
						error= !RecordUtils.updateRecord(bookRecord,WorkRec.BusyState.LEAVEBUSY, updateHandler);
						} else if (result == -1) {
							RecordUtils.reloadRecord(bookRecord);
						} else {
							error = true;
						}
						if (error) {
							setSelectedRecord(getRecordAt(rows[i]));
							return;
						}
					}
					// Each collected item is set as the linked record in turn, so the last one
					// stays linked until the end, where the first is linked again.
					m_ILSModel.setLinkedRecord(bookRecord);
					bookingList.add(bookRecord);
				}
			}
			ItemRecord[] array = new ItemRecord[bookingList.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = bookingList.get(i);
			}

			// The table and every collected record are reloaded after the call whatever it
			// returns.
			BookingManager.addBooking(mainPanel, array);

			refreshModel();
			for (Iterator it = bookingList.iterator(); it.hasNext();) {
				WorkRec bookRecord = (WorkRec) it.next();
				bookRecord.load(true);
			}

			// bookingList.get(0) needs at least one collected item; rows whose ids count as new
			// are left out of the list.
			m_ILSModel.setLinkedRecord(bookingList.get(0));

			m_ILSModel.fireLinkedStateChanged();
			setSelectedRecord(getRecordAt(rows[0]));
		}

		/**
		 * One selected row uses the linked-record path and several use the per-row path; with
		 * Panel's single-selection table only the first path runs.
		 */
		public void doAction(ActionEvent e) {
			int[] selectedRecords = getSelectedRows();
			if (selectedRecords.length == 0) {
				return;
			}
			if (selectedRecords.length == 1) {
				bookOneItem(selectedRecords[0]);
			} else {
				bookMultipleItems(selectedRecords);
			}
		}
	}

	private class BookAnyItemAction extends authorizedaction {
		private Set funcs = null;

		private BookAnyItemAction() {
			super("book_any_item", "B&ook Any Available Item");
		}

		protected Set getAuthorizedFunctions() {
			if (funcs == null) {
				funcs = new HashSet();
				funcs.add(authfunc.getFunction(130));
			}
			return funcs;
		}

		/**
		 * Books any item of the model's parent bib; on success the table is reloaded and the item
		 * BookingManager reports as booked is opened, busied, reloaded, freed and made the linked
		 * record.
		 */
		public void doAction(ActionEvent e) {

			if (m_ILSModel == null) {
				return;
			}
			iiipanel mainPanel = AppContext.getAppContext().getMainPanel();
			BibRecord bibRecord = (BibRecord) m_ILSModel.getParentRecord();
			if (BookingManager.addBooking(mainPanel, bibRecord)) {
				refreshModel();

				ItemRecord itemBooked = (ItemRecord) WorkRec.getRecord(
						HoldItemSummary.class, BookingManager.getItemBooked(), RecordOp.WRITE);
				itemBooked.busy();
				itemBooked.load(true);
				RecordUtils.freeRecord(itemBooked);

				if (m_ILSModel != null) {
					m_ILSModel.setLinkedRecord(itemBooked);
				}

			}
		}
	}

	/**
	 * Combo box entry that both names a filter and decides which rows the model keeps.
	 */
	private static class ModelFilter implements tablemodelfilter {
		private String name;
		private String columnType;
		private RecordID recid;

		private ModelFilter(String name, String columnType) {
			// The display name is localized once at construction.
			this.name = milstring.getInstance().getString(name);
			this.columnType = columnType;
		}

		/**
		 * @return True if row should be displayed
		 */
		public boolean isValidRow(miltablemodel model, Vector row) {
			// A filter without a column type keeps every row.
			if (columnType == null) {
				return true;
			}
			int column = model.findColumn(columnType);
			int recidcol = model.findColumn("_recnum");
			recid = RecordID.getRecordID((String) row.get(recidcol));
			// The location filter drops volume rows whatever their location cell says.
			if (columnType.equals("_portloca")
					&& recid.getRecordType().equals(RecordType.VOLUME)) {
				return false;
			}
			// Other rows are kept only when the filter column reads exactly true, case-sensitive,
			// unlike recordWithinScope which ignores case.
			return ((String) row.get(column)).equals("true");
		}

		/**
		 * Returns the visible String of this ModelFilter object. This String is
		 * used for the UI representation
		 */
		public String toString() {
			return name;
		}
	}

	/**
	 * Handles a test command: an optional recnum parameter selects the matching row, then
	 * PLACE_HOLD clicks the bib hold button when the type parameter starts with b and the item
	 * hold button otherwise, each only while its action is enabled.
	 */
	public void runCommand(testcommand cmd) {
		String cmdName = cmd.getName();
		String recnum = cmd.getParameter("recnum");
		if (recnum != null) {
			int row = m_dataModel.findRow("_recnum", recnum);
			// Missing or out-of-range rows leave the selection as it was.
			if (row > -1 && row < getActualRowCount()) {
				setSelectionInterval(row, row);
			}
		}
		if (cmdName.equals(circtestscript.PLACE_HOLD)) {
			String holdType = cmd.getParameter("type");
			if (holdType.startsWith("b")) {
				// No selection needed for bib holds.
				if (bibHoldAction.isEnabled()) {
					clickButton(bibHoldAction);
				}
			} else {
				if (itemHoldAction.isEnabled()) {
					clickButton(itemHoldAction);
				}
			}
		}
	}

	/**
	 * Finds the control-panel button bound to the action and clicks it, so the action runs as if
	 * pressed by the user; only direct children of the panel are searched, and the first match is
	 * clicked.
	 */
	private void clickButton(Action a) {
		if (controlPanel == null) {
			return;
		}
		int cnt = controlPanel.getComponentCount();
		for (int i = 0; i < cnt; i++) {
			Component c = controlPanel.getComponent(i);
			if (c instanceof AbstractButton) {
				if (((AbstractButton) c).getAction() == a) {
					((AbstractButton) c).doClick();
					break;
				}
			}
		}
	}

	public void addRecordListener(recordlistener l) {
		listenerList.add(recordlistener.class, l);
	}

	public void removeRecordListener(recordlistener l) {
		listenerList.remove(recordlistener.class, l);
	}

	/**
	 * EventListenerList stores class and listener in alternating slots, so the walk steps by two
	 * from the last pair to remove every registration.
	 */
	private void removeListeners() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			listenerList.remove((Class) listeners[i],
					(EventListener) listeners[i + 1]);
		}
	}

	/**
	 * Walks the pairs from last to first, calling recordAction only for recordlistener entries, so
	 * the most recently added listener hears the event first.
	 */
	public void fireRecordEvent(recordevent e) {
		// Guaranteed to not be null
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == recordlistener.class) {
				((recordlistener) listeners[i + 1]).recordAction(e);
			}
		}
	}

	/**
	 * Releases the control panel's children and the bib record and drops every record listener;
	 * the table is released separately through uninstallTable.
	 */
	public void prepareForGc() {
		if (controlPanel != null) {
			controlPanel.removeAll();
			controlPanel = null;
		}
		bibRecord = null;
		removeListeners();
	}

	/**
	 * Tab panel that hosts the summary: the control panel on top and the table in a scroll pane,
	 * with print support.
	 */
	public static class Panel extends tabpanel implements milprintable {
		private HoldItemSummary itemSummary;
		private miltable table;
		private JScrollPane scrollPane;

		public Panel(HoldItemSummary itemSummary) {
			this.setLayout(new BorderLayout());
			m_sPanelName = "HoldItemSummaryPanel";
			this.itemSummary = itemSummary;
			table = new miltable();
			// Single selection means getSelectedRows returns at most one row for this table.
			table.getSelectionModel().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			iiipopupmenu popupMenu = new iiipopupmenu();
			// installTable runs after the popup menu is set up; installListeners looks up the
			// table's popup menu when adding the transfer-hold item.
			popupMenu.addPopupComponent(table);
			itemSummary.installTable(table);
		}

		public miltable getTable() {
			return table;
		}

		/**
		 * The control panel is added first so its buttons exist when the refresh and default
		 * selection reach valueChanged; the default record can only be found after refreshModel
		 * loads the rows.
		 */
		public void pack() {
			add(itemSummary.getControlPanel(), BorderLayout.NORTH);
			scrollPane = new JScrollPane(table);
			add(scrollPane, BorderLayout.CENTER);
			itemSummary.refreshModel();
			itemSummary.selectDefaultRecord();
		}

		/**
		 * An empty table gets no focus, so focus goes to the panel itself.
		 */
		public void requestFocus() {
			if (itemSummary.getActualRowCount() > 0) {
				table.requestFocus();
			} else {
				super.requestFocus();
			}
		}

		public tabpanel.Name getTabName() {
			return tabpanel.CIRC_ITEM_SUMMARY;
		}

		public boolean enter() {
			return true;
		}

		public boolean exit() {
			return true;
		}

		/**
		 * Printing is offered only while the table has rows.
		 */
		public void setupActions(iiiactionmanager actionMgr) {
			actionMgr.setEnabled("PrintTable",
					itemSummary.getActualRowCount() > 0);
		}

		public void removeActions(iiiactionmanager actionMgr) {
			actionMgr.setEnabled("PrintTable", false);
		}

		public boolean print() {
			return milprinter.getStandardPrinter().print(this);
		}

		/**
		 * Print order: heading, today's date, a blank line, the bib title, then a name and cleaned
		 * value pair for each brief-display bib field present, and finally the table rows; nothing
		 * is added without a bib record.
		 */
		public void addPrintData(List prtData) {
			BibRecord brec = itemSummary.getRecord();
			if (brec == null) {
				return;
			}
			prtData.add(milstring.getInstance().getString(
					"Summary of Attached Item Records"));
			prtData.add(iiiutils.getTodaysDate());
			prtData.add(" ");
			prtData.add(brec.getTitle());
			editoptions options = editoptions.sharedInstance();
			List bibSpecs = options.getBriefMixDisplay(RecordType.BIB);
			int cnt = bibSpecs.size();
			for (int i = 0; i < cnt; i++) {
				FieldSpec.Var spec = (FieldSpec.Var) bibSpecs.get(i);
				VarField fld = FieldUtils.getVarField(brec, spec);
				if (fld != null) {
					Vector v = new Vector(2);
					v.addElement(fld.getName());
					v.addElement(flddisp.clean(fld));
					prtData.add(v);
				}
			}
			table.addPrintData(prtData);
		}

		/**
		 * Unhooks the summary from the table before releasing the summary, so its listeners and
		 * selection model are removed before it drops its references, then releases the popup
		 * menu, scroll pane and children.
		 */
		public void prepareForGc() {
			itemSummary.uninstallTable(table);
			itemSummary.prepareForGc();
			iiipopupmenu popupMenu = table.getPopupMenu();
			if (popupMenu != null) {
				popupMenu.prepareForGc();
			}
			if (scrollPane != null) {
				scrollPane.removeAll();
				scrollPane = null;
			}
			removeAll();
			removeIncomingListeners();
		}

		/**
		 * Removes every listener registered in this panel's listener list, stepping over the class
		 * and listener pairs.
		 */
		private void removeIncomingListeners() {
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				listenerList.remove((Class) listeners[i],
						(EventListener) listeners[i + 1]);
			}
		}
	}

}
