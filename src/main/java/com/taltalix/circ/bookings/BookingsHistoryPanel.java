/*
 * Shows a read-only, sortable table of one item's or one patron's bookings whose status is expired
 * or cancelled, loaded once from the bookings database when the panel is built. The constructor
 * runs init, which builds the inner table model (running the query and closing the connection),
 * wraps it in a sort model and hides the barcode and pickup columns; pack then puts the table in a
 * scroll pane. createDialog hosts the panel in a fixed-size dialog and registers File and Tools
 * actions. Right-clicking a toggle header swaps call number with barcode or event with pickup
 * location, and both the popup menu and the actions lead to viewThisBooking and printTable.
 */
package com.taltalix.circ.bookings;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.MySQLConnect;
import com.taltalix.NumberRenderer;
import com.taltalix.ToggleRenderer;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.statusbar;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own popup listener for the table's context menu and its own selection listener,
 * which enables the View action only for single-row selections.
 */
public class BookingsHistoryPanel extends iiipanel implements popuplistener, ListSelectionListener {
	private final static milstring m_String = milstring.getInstance ();

	private iiidialog m_Dialog;

	private JPanel m_InnerPanel = new JPanel (new BorderLayout ());
	private DefaultSortTableModel m_SortModel = null;
	private BookingsHistoryTableModel m_TableModel = null;
	private BasicTable m_Table = null;

	/**
	 * True means recnum names an item and a Patron column is shown; false means recnum names a
	 * patron, the Patron column is dropped and the model has 8 columns instead of 9.
	 */
	private boolean m_DisplayPatronCol = true;

	/**
	 * Record number matched against iItemRecNum or iPatronRecNum in the query, chosen by
	 * m_DisplayPatronCol.
	 */
	private int m_Recnum = 0;

	private iiiactionmanager m_ActionMgr = null;
	private TableColumnModel m_TableColModel = null;
	/**
	 * These four hold column objects captured before any are removed from the column model, so the
	 * header swap can add a hidden column back later.
	 */
	private TableColumn m_CallNumCol = null;
	private TableColumn m_BarcodeCol = null;
	private TableColumn m_EventCol = null;
	private TableColumn m_PickupCol = null;

	private iiiaction m_ViewBookingAction = null;

	private iiipopupmenu m_PopupMenu = null;
	private iiimenuitem m_ViewBookingMenu = null;
	private iiimenuitem m_PrintMenu = null;

	/**
	 * Real column numbers, counted as if the Patron column were always present; model calls
	 * convert visible indices to these with mapVisibleToReal.
	 */
	private final static int INDEX_COL			= 0;
	private final static int TITLE_COL			= 1;
	private final static int CALL_NUM_COL		= 2;
	private final static int BARCODE_COL		= 3;
	private final static int START_DATE_COL		= 4;
	private final static int PATRON_COL			= 5;
	private final static int EVENT_COL			= 6;
	private final static int PICKUP_LOC_COL		= 7;
	private final static int STATUS_COL			= 8;

	public BookingsHistoryPanel (int recnum, boolean patronDisplay) {
		super (new GridLayout(1, 1));
		setName("BookingsHistoryPanel");

		m_Recnum = recnum;
		m_DisplayPatronCol = patronDisplay;

		init ();

		pack ();
	}

	// When the patron column is not shown, all columns after it shift left by one
	private int mapRealToVisible (int col) {
		if (m_DisplayPatronCol == false && col > PATRON_COL) 
			return col - 1;

		return col;
	}

	/**
	 * Inverse of mapRealToVisible: with the Patron column hidden, visible 5 maps to real 6 (Event)
	 * and visible 7 to real 8 (Status), while indices below 5 are unchanged.
	 */
	private int mapVisibleToReal (int col) {
		if (m_DisplayPatronCol == false && col >= PATRON_COL) 
			return col + 1;

		return col;
	}

	/**
	 * Builds one print row from the wrapped model rather than the sort model, so row i is the i-th
	 * loaded booking; for each toggle pair it takes call number or event unless the model reports
	 * that column hidden.
	 */
	private Vector createRow (int row) {
		Vector data = new Vector ();

		// Columns before the Patron column need no mapping, while Event, Pickup and Status go
		// through mapRealToVisible; for example Status is read at index 7 when the Patron column
		// is hidden.
		Integer index = (Integer) m_TableModel.getValueAt (row, INDEX_COL); 
		String title = (String) m_TableModel.getValueAt (row, TITLE_COL); 
		String callnum = (String) m_TableModel.getValueAt (row, CALL_NUM_COL);
		String barcode = (String) m_TableModel.getValueAt (row, BARCODE_COL);
		String start = (String) m_TableModel.getValueAt (row, START_DATE_COL);
		String patron = (String) m_TableModel.getValueAt (row, PATRON_COL);
		String event = (String) m_TableModel.getValueAt (row, mapRealToVisible (EVENT_COL));
		String pickup = (String) m_TableModel.getValueAt (row, mapRealToVisible (PICKUP_LOC_COL));
		String status = (String) m_TableModel.getValueAt (row, mapRealToVisible (STATUS_COL));

		data.add (String.valueOf (index));
		data.add (title);

		if (m_TableModel.isColumnHidden (mapRealToVisible (CALL_NUM_COL)))
			data.add (barcode);
		else
			data.add (callnum);

		data.add (start);

		// The patron value is printed only when the Patron column exists; with it hidden, index 5
		// resolves to Event and that value is not added.
		if (m_DisplayPatronCol)
			data.add (patron);

		if (m_TableModel.isColumnHidden (mapRealToVisible (EVENT_COL)))
			data.add (pickup);
		else
			data.add (event);

		data.add (status);

		return data;
	}

	/**
	 * Slot 0 holds the header names and slots 1..n the rows, so the array is one longer than the
	 * row count; the header choices mirror createRow so each value lines up with its heading.
	 */
	private void printTable () {
		final Vector table [] = new Vector [m_Table.getRowCount () + 1];

		table [0] = new Vector ();
		table [0].add (m_TableModel.getColumnName (INDEX_COL));
		table [0].add (m_TableModel.getColumnName (TITLE_COL));

		if (m_TableModel.isColumnHidden (CALL_NUM_COL))
			table [0].add (m_TableModel.getColumnName (BARCODE_COL));
		else
			table [0].add (m_TableModel.getColumnName (CALL_NUM_COL));

		table [0].add (m_TableModel.getColumnName (START_DATE_COL));

		if (m_DisplayPatronCol)
			table [0].add (m_TableModel.getColumnName (PATRON_COL));

		if (m_TableModel.isColumnHidden (mapRealToVisible (EVENT_COL)))
			table [0].add (m_TableModel.getColumnName (mapRealToVisible (PICKUP_LOC_COL)));
		else
			table [0].add (m_TableModel.getColumnName (mapRealToVisible (EVENT_COL)));

		table [0].add (m_TableModel.getColumnName (mapRealToVisible (STATUS_COL)));

		for (int i = 0; i < m_Table.getRowCount (); i++) {
			table [i + 1] = createRow (i);
		}

		// The array is final so the anonymous printable can read it; addPrintData hands over every
		// row, header first.
		milprintable mp = new milprintable () {
			public void addPrintData (List prtData) {
				for (int i = 0; i < table.length; i++) {
					prtData.add (table [i]);
				}
			}
		};

		milprinter.getStandardPrinter ().print (mp);
	}

	/**
	 * Caches the column model on first use and puts a ToggleRenderer on the header of the column
	 * at view index col; init relies on its first call to fill m_TableColModel before reading
	 * columns from it.
	 */
	private void setupToggleHeaderRenderer (int col) {
		if (m_TableColModel == null) {
			m_TableColModel = m_Table.getColumnModel ();
		}

		TableColumn toggleCol = m_TableColModel.getColumn (col);
		toggleCol.setHeaderRenderer (new ToggleRenderer ());
	}

	private void viewThisBooking () {
		int selRow = m_Table.getSelectedRow ();
		if (selRow < 0) {
			return;
		}
		// The selected view row is translated through the sort model so the matching BookingRecord
		// is picked even after the user re-sorts.
		int translatedRow = m_SortModel.translate (selRow);

		BookingRecord br = (BookingRecord) m_TableModel.getBookingRecords ().elementAt (translatedRow);
		int irecnum = br.get_iItemRecNum ();
		RecordID recid = new RecordID (RecordType.ITEM, irecnum);
		
		BookingManager.viewBooking (this, recid, br, BookingParametersPanel.MODE_VIEW_ONLY_BOOKING, false, true, true);
	}

	public boolean init () {
		m_TableModel = new BookingsHistoryTableModel ();
		m_SortModel = new DefaultSortTableModel (m_TableModel);
		m_Table = new BasicTable (m_SortModel);
		m_Table.getSelectionModel ().addListSelectionListener (this);

		// Fetched before any column is removed, so view index 0 is the index column.
		TableColumn col = m_Table.getColumnModel ().getColumn (INDEX_COL);
		col.setCellRenderer (new NumberRenderer ());

		m_Table.setRowSelectionAllowed (true);
		// Selecting the first row fires valueChanged, but m_ViewBookingAction is still null here,
		// so only the selection is set.
		if (m_Table.getRowCount () > 0) {
			m_Table.setRowSelectionInterval (0, 0);
		}

		// These two calls must come before the getColumn lookups below, because they are what fill
		// m_TableColModel.
		setupToggleHeaderRenderer (CALL_NUM_COL);
		setupToggleHeaderRenderer (mapRealToVisible (EVENT_COL));

		// All four columns are looked up while the column model still holds every model column;
		// removing barcode first would shift the later indices left by one.
		m_CallNumCol = m_TableColModel.getColumn (CALL_NUM_COL);
		m_BarcodeCol = m_TableColModel.getColumn (BARCODE_COL);

		m_EventCol = m_TableColModel.getColumn (mapRealToVisible (EVENT_COL));
		m_PickupCol = m_TableColModel.getColumn (mapRealToVisible (PICKUP_LOC_COL));

		// The starting view shows call number and event; barcode and pickup live only in the
		// fields until swapped in, and sizeColumnsToFit(-1) spreads the width over the remaining
		// columns.
		if (m_BarcodeCol != null) {
			m_TableColModel.removeColumn (m_BarcodeCol);
			m_Table.sizeColumnsToFit (-1);
		}

		if (m_PickupCol != null) {
			m_TableColModel.removeColumn (m_PickupCol);
			m_Table.sizeColumnsToFit (-1);
		}

		// Right-clicking a toggle header swaps call number/barcode or event/pickup location
		m_Table.getTableHeader ().addMouseListener (new MouseAdapter () {
			public void mouseReleased (MouseEvent e) {
				// Only releases with BUTTON3_MASK set trigger a swap; other clicks on the header
				// are ignored.
				if ((e.getModifiers () & InputEvent.BUTTON3_MASK) == 0) { 
					return; 
				}

				JTableHeader th = m_Table.getTableHeader ();
				if (th == null) {
					return;
				}

				// columnAtPoint returns -1 when the point lies past the last column, so clicks on
				// empty header space do nothing.
				int selCol = th.columnAtPoint (e.getPoint ());
				if (selCol < 0) { 
					return; 
				}

				// Each swap removes the clicked column, appends its partner at the end and moves
				// it back to the clicked position, so the column count stays the same.
				if (m_TableColModel.getColumn (selCol) == m_CallNumCol) {
					m_TableColModel.removeColumn (m_CallNumCol);
					m_TableColModel.addColumn (m_BarcodeCol);
					m_TableColModel.moveColumn (m_TableColModel.getColumnCount () - 1, selCol);
					// The renderer is applied after the move at index 2, the slot the call
					// number/barcode column holds in the starting layout.
					setupToggleHeaderRenderer (CALL_NUM_COL); 
				}
				else if (m_TableColModel.getColumn (selCol) == m_BarcodeCol) {
					m_TableColModel.removeColumn (m_BarcodeCol);
					m_TableColModel.addColumn (m_CallNumCol);
					m_TableColModel.moveColumn (m_TableColModel.getColumnCount () - 1, selCol);
					setupToggleHeaderRenderer (CALL_NUM_COL); 
				}
				else if (m_TableColModel.getColumn (selCol) == m_EventCol) {
					m_TableColModel.removeColumn (m_EventCol);
					m_TableColModel.addColumn (m_PickupCol);
					// Applied before the move: mapRealToVisible(EVENT_COL) then equals the index
					// of the just-appended column, 6 of 7 columns with the Patron column and 5 of
					// 6 without, so the new column gets the toggle header.
					setupToggleHeaderRenderer (mapRealToVisible (EVENT_COL)); 

					m_TableColModel.moveColumn (m_TableColModel.getColumnCount () - 1, selCol);
				}
				else if (m_TableColModel.getColumn (selCol) == m_PickupCol) {
					m_TableColModel.removeColumn (m_PickupCol);
					m_TableColModel.addColumn (m_EventCol);
					setupToggleHeaderRenderer (mapRealToVisible (EVENT_COL)); 

					m_TableColModel.moveColumn (m_TableColModel.getColumnCount () - 1, selCol);
				}
			}
		});

		// Right-click menu on the table body; choices reach popupAction with the IDs given to the
		// items here.
		m_PopupMenu = new iiipopupmenu ();
		m_PopupMenu.addPopupComponent (m_Table);
		m_PopupMenu.addPopupListener (this);

		m_ViewBookingMenu = new iiimenuitem (m_String.getString ("View Booking"), popupevent.VIEW_BOOKING);
		m_PrintMenu = new iiimenuitem (m_String.getString ("Print"), popupevent.PRINT_TABLE);

		m_PopupMenu.addMenuItem (m_ViewBookingMenu);
		m_PopupMenu.addMenuItem (m_PrintMenu);

		statusbar.getStatusBar (this).setStateTray (null);

		return true;
	}

	/**
	 * Wraps the table in a scroll pane in the centre of the inner panel, which fills this panel's
	 * single 1x1 grid cell.
	 */
	public void pack () {
		JScrollPane scrollPane = new JScrollPane (m_Table);

		m_InnerPanel.add (scrollPane, BorderLayout.CENTER);

		add (m_InnerPanel);
	}

	public void setupActions (iiiactionmanager actionMgr) {
		actionMgr.createMenu (iiiactionmanager.FILE_MENU);
		actionMgr.createMenu ("&Tools");

		// The action key "ViewPatron" is the name setEnabled uses below; each anonymous action
		// calls back into this panel.
		m_ViewBookingAction = new iiiaction ("ViewPatron", "&View", "view_record.png") {
			public void actionPerformed (ActionEvent e) {
				viewThisBooking ();
			}
		};

		iiiaction printAction = new iiiaction ("PrintTable", "Print", null, null, "print.png") {
			public void actionPerformed (ActionEvent e) {
				printTable ();
			}
		};

		// Close relies on m_ActionMgr and m_Dialog, both assigned in createDialog before it calls
		// setupActions.
		iiiaction closeAction = new iiiaction ("CloseWindow", "&Close", null, null, "close_file.png") {
			public void actionPerformed (ActionEvent e) {
				removeActions (m_ActionMgr);
				m_Dialog.dispose ();
			}
		};

		if (m_ViewBookingAction != null) {
			actionMgr.add ("&Tools", m_ViewBookingAction, true);
		}

		// The View action starts disabled when nothing was loaded; after that valueChanged keeps
		// it in step with the selection.
		if (m_TableModel.getRowCount () == 0) {
			actionMgr.setEnabled ("ViewPatron", false);
		}

		if (printAction != null) {
			actionMgr.add (iiiactionmanager.FILE_MENU, printAction, true);
		}

		if (closeAction != null) {
			actionMgr.add (iiiactionmanager.FILE_MENU, closeAction, true);
		}
	}

	/**
	 * Removes the File-menu actions by key and drops the Tools menu by name.
	 */
	public void removeActions (iiiactionmanager actionManager) {
		actionManager.remove ("PrintTable");
		actionManager.remove ("CloseWindow");
		actionManager.removeMenu ("&Tools");
	}

	/**
	 * Builds the dialog on the first call and returns the same one afterwards, so the actions are
	 * registered only once.
	 */
	public iiidialog createDialog (Component parent, String title) {
		if (m_Dialog != null) {
			return m_Dialog;
		}

		m_Dialog = new iiidialog (JOptionPane.getFrameForComponent (parent), title, true);
		m_Dialog.setIiipanel (this);
		m_Dialog.setResizable (false);
		startPanel ();
		m_Dialog.pack ();

		// setSize after pack replaces the packed size with a fixed 750 by 550.
		m_Dialog.setSize (750, 550);
        computil.centerWindow (m_Dialog);

		m_Dialog.addWindowListener (new WindowAdapter () {
			// The title-bar close only hides the dialog; the Close action is what removes the
			// actions and disposes it.
			public void windowClosing (WindowEvent e) {
				m_Dialog.setVisible (false);
			}
		});

		// Assigned before setupActions because the Close action reads this field when it runs.
		m_ActionMgr = iiiactionmanager.getManager (this);

		setupActions (m_ActionMgr);

		return m_Dialog;
	}

	public void popupAction (popupevent e) {
		switch (e.getID ()) {
			case popupevent.VIEW_BOOKING:
				viewThisBooking ();
				break;

			case popupevent.PRINT_TABLE:
				printTable ();
				break;
		}
	}

	/**
	 * Enables View only when exactly one row is selected, since viewThisBooking acts on a single
	 * booking; before setupActions runs the action is null and nothing changes.
	 */
	public void valueChanged (ListSelectionEvent e) {
		int [] selectedRows = m_Table.getSelectedRows ();
		boolean onlyOneSelected = (selectedRows != null && selectedRows.length == 1);

		if (m_ViewBookingAction != null) {
			m_ViewBookingAction.setEnabled (onlyOneSelected);
		}
	}

	/**
	 * Table model holding a snapshot of the query result that does not change after the
	 * constructor; every column index it receives is a visible one, mapped back to a real column
	 * before use.
	 */
	private class BookingsHistoryTableModel extends BasicTableModel {
		private final String CANCELLED = m_String.getString ("Cancelled");
		private final String EXPIRED = m_String.getString ("Expired");

		private final String DB_NAME = "bookings";
		private final String BOOKINGS_TABLE = "bookings";

		private MySQLConnect im_MySQLConn = new MySQLConnect (DB_NAME);
		private Connection im_Conn = null;

		private Vector im_SQLData = null;

		/**
		 * The connection is opened, used once for the query and closed in finally, even if loading
		 * throws.
		 */
		public BookingsHistoryTableModel () {
			im_MySQLConn.openDatabase ();
			im_Conn = im_MySQLConn.getConnection ();

			try {
				im_SQLData = getDataFromSQL ();
			}
			finally {
				if (im_Conn != null) {
					try {
						im_Conn.close ();
					}
					catch (SQLException e) {
						e.printStackTrace ();
					}
				}
			}
		}

		/**
		 * Builds the query with m_Recnum inserted as an integer; with the Patron column shown it
		 * selects by item, otherwise by patron, and both keep only statuses 1 and 2.
		 */
		public Vector getDataFromSQL () {
			Vector records = new Vector ();

			String sqlQuery = null;
			Statement stmt = null;
			ResultSet rs = null;

			// Status 1 = expired, 2 = cancelled
			if (m_DisplayPatronCol) {
				sqlQuery = "select " +
					"sTitle, " + 
					"sCallNumber, " +
					"sBarcode, " +
					"dateBookingFrom, " +
					"dateBookingTo, " +
					"iPatronRecNum, " +
					"iItemRecNum, " +
					"sBookingNote, " +
					"sDeliveryLoc, " +
					"sEventName, " +
					"sPickupLoc, " +
					"eStatus " +
					"from " + BOOKINGS_TABLE + " where " + 
					"(eStatus=1 or " + 
					"eStatus=2) and " +  
					"iItemRecNum=" + m_Recnum;
			}
			else {
				sqlQuery = "select " +
					"sTitle, " + 
					"sCallNumber, " +
					"sBarcode, " +
					"dateBookingFrom, " +
					"dateBookingTo, " +
					"iPatronRecNum, " +
					"iItemRecNum, " +
					"sBookingNote, " +
					"sDeliveryLoc, " +
					"sEventName, " +
					"sPickupLoc, " +
					"eStatus " +
					"from " + BOOKINGS_TABLE + " where " + 
					"(eStatus=1 or " + 
					"eStatus=2) and " +  
					"iPatronRecNum=" + m_Recnum;

			}

			// On SQLException the error is printed and the records read so far are returned, which
			// may be an empty list; the result set and statement are closed in finally either way.
			try {
				stmt = im_Conn.createStatement ();
				stmt.executeQuery (sqlQuery);
				rs = stmt.getResultSet ();

				int count = 0;

				// first() returns false for an empty result, so no record is built; otherwise the
				// loop advances with next() until the rows run out.
				if (rs.first ()) {
					do {
						BookingRecord br = new BookingRecord (); 

						br.set_sTitle (rs.getString ("sTitle"));
						br.set_sBarcode (rs.getString ("sBarcode"));
						br.set_sCallNumber (rs.getString ("sCallNumber"));

						String bookfrom = rs.getString ("dateBookingFrom");
						String bookto = rs.getString ("dateBookingTo");

						// Dates arrive as strings and are parsed into MilDenseTimestamp values,
						// which getActualValueAt later formats for display.
						br.set_mdtBookingFrom (new MilDenseTimestamp (bookfrom));
						br.set_mdtBookingTo (new MilDenseTimestamp (bookto));

						int num = rs.getInt ("iPatronRecNum");
						br.set_iPatronRecNum (num);

						br.set_sEventName (rs.getString ("sEventName"));
						br.set_sPickupLocation (rs.getString ("sPickupLoc"));

						int status = rs.getInt ("eStatus");
						br.set_eStatus (status);

						br.set_iItemRecNum (rs.getInt ("iItemRecNum"));
						br.set_sBookingNote (rs.getString ("sBookingNote"));
						br.set_sDeliveryLoc (rs.getString ("sDeliveryLoc"));

						records.add (br);
					} while (rs.next ());
				}
			}
			catch (SQLException sqlExcept) {
				System.err.println (sqlExcept);
			}
			finally {
				if (rs != null) {
					try {
						rs.close ();
					}
					catch (SQLException e) {
						e.printStackTrace ();
					}
				}

				if (stmt != null) {
					try {
						stmt.close ();
					}
					catch (SQLException e) {
						e.printStackTrace ();
					}
				}
			}

			return records;
		}

		public Vector getBookingRecords () {
			return im_SQLData;
		}

		/**
		 * 9 columns with the Patron column, 8 without; the model still counts Barcode and Pickup
		 * Loc even though init removes them from the view.
		 */
		public int getColumnCount () {
			if (m_DisplayPatronCol)
				return 9;

			return 8;
		}

		public int getActualRowCount () {
			return im_SQLData.size (); 
		}

		/**
		 * row is a model row; INDEX_COL yields row + 1, so numbering starts at 1 and follows load
		 * order.
		 */
		public Object getActualValueAt (int row, int col) {
			Object returnValue = null;

			BookingRecord br = (BookingRecord) im_SQLData.elementAt (row);

			switch (mapVisibleToReal (col)) {
				case INDEX_COL:
					return (new Integer (row + 1));

				case TITLE_COL:
					return br.get_sTitle ();
				
				case CALL_NUM_COL:
					return br.get_sCallNumber ();
				
				case BARCODE_COL:
					return br.get_sBarcode ();
				
				case START_DATE_COL:
					MilDenseTimestamp start = br.get_mdtBookingFrom ();
					return datefield.format (start.toCalendar (), true);

				case PATRON_COL:
					// The patron name is read through WorkRec from the patron's record number each
					// time this cell is requested.
					int num = br.get_iPatronRecNum ();
					RecordID recid = new RecordID (RecordType.PATRON, num);
					PatronRecord prec = (PatronRecord) WorkRec.getRecord (BookingsHistoryPanel.this, recid, WorkRec.Op.READ);
					return prec.getName ();
				
				case EVENT_COL:
					return br.get_sEventName ();
				
				case PICKUP_LOC_COL:
					return br.get_sPickupLocation ();
				
				case STATUS_COL:
					// Status 1 shows as Expired and 2 as Cancelled; any other code falls through
					// to the empty string at the end.
					int status = br.get_eStatus ();

					if (status == 1)
						return m_String.getString ("Expired");
					else if (status == 2)
						return m_String.getString ("Cancelled");
			}

			return "";
		}

		public String getColumnName (int col) {
			switch (mapVisibleToReal (col)) {
				case INDEX_COL:
					return m_String.getString ("#");
				
				case TITLE_COL:
					return m_String.getString ("Title");
					
				case CALL_NUM_COL:
					return m_String.getString ("Call Number");
						
				case BARCODE_COL:
					return m_String.getString ("Barcode");
					
				case START_DATE_COL:
					return m_String.getString ("Start Date/Time");

				case PATRON_COL:
					return m_String.getString ("Patron");
					
				case EVENT_COL:
					return m_String.getString ("Event");
					
				case PICKUP_LOC_COL:
					return m_String.getString ("Pickup Loc");
					
				case STATUS_COL:
					return m_String.getString ("Status");
			}

			return "";
		}

		/**
		 * Reporting Integer for the index column lets it sort and render as a number rather than
		 * as text.
		 */
		public Class getColumnClass (int col) {
			switch (mapVisibleToReal (col)) {
				case INDEX_COL:
					return Integer.class;
				
				default:
					return String.class;
			}
		}

		/**
		 * Relative width weights per real column; Status and any unlisted column fall through to
		 * .10.
		 */
		public float getColumnWeight (int col) {
			switch (mapVisibleToReal (col)) {
				case INDEX_COL:
					return .10f;
				
				case TITLE_COL:
					return .40f;
						
				case CALL_NUM_COL:
					return .15f;
						
				case BARCODE_COL:
					return .15f;
					
				case START_DATE_COL:
					return .20f;

				case PATRON_COL:
					return .10f;
					
				case EVENT_COL:
					return .40f;
					
				case PICKUP_LOC_COL:
					return .40f;
			}

			return .10f;
		}
	}
}
