/*
 * Fetches the notice history for one record ID from the server and shows it as a table in a
 * dialog, with Print and OK buttons. Constructing the panel builds the table model, which sends
 * the request at once and turns each returned row vector into a TeleformRow. pack then builds the
 * table, buttons and dialog, and showDialog displays it. The call number and barcode columns share
 * one table slot: barcode is detached at setup, a right-click on either header swaps them, and
 * doClose puts call number back. Sorting and printing both read row values through the model's own
 * accessor.
 */
package com.taltalix.circ.tns;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableColumn;
import com.taltalix.BasicTableModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ToggleRenderer;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class
TeleformLogPanel
	extends iiipanel
	implements ActionListener, milprintable
{

	/**
	 * Shared lookup for the header and notice-type labels; the "#" header is the only literal
	 * label.
	 */
	public static milstring m_String = milstring.getInstance();

	// class constants

	public final static String m_sName = "TeleformLogPanel";

	// instance variables

	private BasicTable im_Table;
	private TeleformLogTableModel im_Model;
	/**
	 * Filled lazily by setupToggleHeaderRenderer and later used by the header listener to map a
	 * clicked view index to a column.
	 */
	private TableColumnModel im_TableColModel;
	/**
	 * Both toggle columns are kept here because whichever one is off screen is detached from the
	 * column model and must be re-added from this reference.
	 */
	private BasicTableColumn im_CallNumCol;
	private BasicTableColumn im_BarcodeCol;
	/**
	 * True while the barcode column holds the shared slot; doClose uses it to swap call number
	 * back.
	 */
	private boolean im_bBarcodeShowing;
	/**
	 * Makes pack build its components only once.
	 */
	private boolean im_bPacked = false;
	private JButton im_PrintButton;
	private JButton im_OkayButton;
	/**
	 * Created in pack and set to null by doClose.
	 */
	private iiidialog im_Dialog;
	private Frame im_Parent;
	private Dimension im_PreferredSize;

	// constructors

	/**
	 * Constructor for TeleformLogPanel
	 */
	public
	TeleformLogPanel( RecordID pRecID, Frame parent, Dimension preferredSize )
	{
		super();

		// Building the model performs the server request, so isMySQLConnectionOkay is meaningful
		// right after construction, even before pack.
		im_Model = new TeleformLogTableModel(pRecID);
		im_Parent = parent;
		im_PreferredSize = preferredSize;

	}

	public void
	pack()
	{
		if (im_bPacked)
		{
			return;
		}
		im_bPacked = true;
		setLayout(new BorderLayout());
		im_Table = new BasicTable(im_Model);
		final JScrollPane jsp = new JScrollPane(im_Table);
		// Applies only to columns whose class is Number, which getColumnClass reports for NUM
		// alone.
		im_Table.setDefaultRenderer(Number.class, new NumberRenderer());
		im_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		im_Table.setColumnSelectionAllowed(false);
		add(jsp, BorderLayout.CENTER);

		// Needs im_Table to exist already, because it reads the table's column model.
		setupToggleColumns();

		JPanel buttonPanel = new JPanel();
		im_PrintButton = computil.getJButton("Print", 0.0);
		im_PrintButton.addActionListener(this);
		buttonPanel.add(im_PrintButton);

		im_OkayButton = computil.getJButton("&OK", 0.0);
		im_OkayButton.addActionListener(this);
		buttonPanel.add(im_OkayButton);
		add(buttonPanel, BorderLayout.SOUTH);

		// The preferred size is set before the dialog is packed, so the dialog is sized around
		// this panel.
		setPreferredSize(im_PreferredSize);
		im_Dialog = new iiidialog(im_Parent);
		im_Dialog.setTitle("Teleforms History");
		// Pressing Enter in the dialog activates OK.
		im_Dialog.getRootPane().setDefaultButton(im_OkayButton);
		im_Dialog.setWorkPanel(this);
		im_Dialog.pack();
	}

	/**
	 * The index is a view index. It equals the model index only because this runs before any
	 * column is removed.
	 */
	private void setupToggleHeaderRenderer(int col)
	{
		if (im_TableColModel == null)
			im_TableColModel = im_Table.getColumnModel();
		TableColumn toggleCol = im_TableColModel.getColumn(col);
		toggleCol.setHeaderRenderer(new ToggleRenderer());
	}

	/**
	 * The swapped-in column lands in the same view position as the one it replaces. Example: with
	 * ten visible columns and call number at view 5, removing it leaves nine, barcode is appended
	 * at view 9, and moveColumn(9, 5) brings it back to 5.
	 */
	private void toggleColumn(TableColumn startCol, TableColumn
					toggleCol, int selCol)
	{
		// A right-click on any other header gives a null toggleCol, so nothing changes.
		if (startCol == null || toggleCol == null)
			return;
		final TableColumnModel tcm = im_Table.getColumnModel();
		tcm.removeColumn(startCol);
		tcm.addColumn(toggleCol);
		tcm.moveColumn(tcm.getColumnCount() - 1, selCol);
		im_Table.sizeColumnsToFit(-1);
	}

	private void setupToggleColumns()
	{
		// Both header renderers are installed while CALLNUM (5) and BARCODE (6) still match their
		// view positions.
		setupToggleHeaderRenderer(TeleformLogTableModel.CALLNUM);
		setupToggleHeaderRenderer(TeleformLogTableModel.BARCODE);

		im_CallNumCol =
			(BasicTableColumn) im_TableColModel.getColumn(
				TeleformLogTableModel.CALLNUM);
		im_BarcodeCol = (BasicTableColumn)
					im_TableColModel.getColumn(TeleformLogTableModel.BARCODE);

		// Call number shows first; barcode stays detached until a header swap.
		im_TableColModel.removeColumn(im_BarcodeCol);

		// A right-click on the call number or barcode header swaps the two columns
		im_Table.getTableHeader().addMouseListener(
			new MouseAdapter()
				{
					public void
					mouseReleased(MouseEvent e)
					{
						// Only releases that include the right button are handled, and an empty
						// table is ignored.
						if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) ==
										0)
						{
							return;
						}
						else if (im_Table.getRowCount() == 0)
						{
							return;
						}

						JTableHeader th = im_Table.getTableHeader();
						if (th == null)
							return;

						// columnAtPoint returns -1 when the point is outside every column.
						int selCol = th.columnAtPoint(e.getPoint());
						if (selCol < 0)
							return;

						TableColumn selectedCol =
							im_TableColModel.getColumn(selCol);
						TableColumn toggleCol = null;

						// Identifies which toggle column was clicked and records which one will be
						// showing after the swap.
						if (selectedCol.equals(im_CallNumCol))
						{
							toggleCol = im_BarcodeCol;
							im_bBarcodeShowing = true;
						}
						else if (selectedCol.equals(im_BarcodeCol))
						{
							toggleCol = im_CallNumCol;
							im_bBarcodeShowing = false;
						}
						toggleColumn(selectedCol, toggleCol, selCol);
					}
				});
	}

	public void
	showDialog()
	{
		// startPanel runs first when pack has not yet built the dialog.
		if (!im_bPacked)
			startPanel();
		im_Dialog.setVisible(true);
	}

	public void
	doClose()
	{
		// Removing the listeners stops these buttons from calling back into the panel once it is
		// closed.
		if (im_PrintButton != null)
			im_PrintButton.removeActionListener(this);
		if (im_OkayButton != null)
			im_OkayButton.removeActionListener(this);

		// Moves call number back to view position CALLNUM, so the column layout starts from call
		// number again.
		if (im_bBarcodeShowing)
		{
			toggleColumn(im_BarcodeCol, im_CallNumCol, TeleformLogTableModel
							.CALLNUM);
			im_bBarcodeShowing = false;
		}

		// Resets the stored column weights to the defaults on every close.
		float[] weights = im_Model.getDefaultColumnWeights();
		if (weights != null)
		{
			im_Model.updateColumnWeights(weights);
		}

		if (im_Dialog != null)
		{
			im_Dialog.setVisible(false);
			// The dialog is emptied and dropped; im_bPacked stays true, so pack will not rebuild
			// it.
			im_Dialog.removeAll();
			im_Dialog = null;
		}
	}

	public boolean
	isMySQLConnectionOkay()
	{
		// False when the server's reply status was missing or not "ok".
		return im_Model.isMySQLConnectionOkay();
	}

	public void
	actionPerformed(ActionEvent e)
	{
		if (e.getSource() == im_PrintButton)
		{
			// This panel is handed to the receipt printer as its milprintable source.
			milprinter.getReceiptPrinter().print(this);
		}
		else if (e.getSource() == im_OkayButton)
		{
			doClose();
		}
	}

	/**
	 * Appends the dialog title, the current date string, a vector of the eleven column names, and
	 * then one vector of string values per row. Values are read in model order, so call number and
	 * barcode both print no matter which one is on screen, and hidden columns are left out.
	 */
	public void
	addPrintData(List prtData)
	{
		final int columns = TeleformLogTableModel.CALL_ID + 1;
		prtData.add(im_Dialog.getTitle());
		Date today = new Date();
		prtData.add(today.toString());
		Vector columnNames = new Vector(columns);
		for (int i = 0; i < columns; i++)
		{
			columnNames.addElement(im_Model.getColumnName(i));
		}
		prtData.add(columnNames);

		int rows = im_Model.getRowCount();
		Vector rowData;
		for (int row = 0; row < rows; row++)
		{
			rowData = new Vector(columns);
			for (int col = 0; col < columns; col++)
			{
				rowData.addElement(im_Model.getValueAt(row, col).toString());
			}
			prtData.add(rowData);
		}
	}

	private class
	TeleformLogTableModel
		extends BasicTableModel
	{
		/**
		 * Model column indexes. Values 0 to 10 are shown; 11 and 12 are carried only for sorting
		 * and lookup.
		 */
		public final static int NUM = 0;
		public final static int PHONE = 1;
		public final static int ACT_DATE = 2;
		public final static int MSG_TYPE = 3;
		public final static int TITLE = 4;
		public final static int CALLNUM = 5;
		public final static int BARCODE = 6;
		public final static int CALL_STATUS = 7;
		public final static int LAST_RESULT = 8;
		public final static int ATTEMPTS = 9;
		public final static int CALL_ID = 10;
		public final static int HIDDEN_IRECNUM = 11;
		public final static int HIDDEN_SORT_TITLE = 12;

		public final static int MAX_COLUMNS = HIDDEN_SORT_TITLE + 1;

		/**
		 * Rows in server order until sortModel reorders them in place; null when the request
		 * failed.
		 */
		private Vector im_vRows;
		private int im_nTotal = 0;
		private boolean im_bMySQLConnectionOkay = true;

		public TeleformLogTableModel(RecordID pRecID)
		{
			super();
			milproto mp = milproto.getPermanentConnection();
			// The request carries the record ID as the "precnum" parameter.
			milproto.Request req = new milproto.Request("gettnspatronnotices");
            req.put("precnum", pRecID.toString());

			Hashtable h = (Hashtable) mp.sendPost(req);

        	String sStatus = (String) h.get("status");
        	im_bMySQLConnectionOkay = true;
			// A missing or non-"ok" status marks the connection as failed and leaves im_vRows
			// null, which getActualRowCount and getActualValueAt treat as an empty table.
			if (sStatus == null || !sStatus.equals("ok"))
			{
				im_bMySQLConnectionOkay = false;
			}
			else
			{
				// The row count arrives as a string, and rows are keyed "row0" onward; a total of
				// "3" reads row0, row1 and row2.
				Integer nTotal = new Integer((String) h.get("total"));
				im_nTotal = nTotal.intValue();
				im_vRows = new Vector(im_nTotal);

				TeleformRow row;
				for (int i = 0; i < im_nTotal; i++)
				{
					row = createTeleformRow(i, (Vector)
								h.get("row" + i));
					im_vRows.add(row);
				}
			}
		}

		protected boolean
		isMySQLConnectionOkay()
		{
			return im_bMySQLConnectionOkay;
		}

		public Object
		getColumnWeightKey()
		{
			return m_sName;
		}

		public float[]
		getDefaultColumnWeights()
		{
			// One weight per visible column. For example, TITLE gets 0.20, CALLNUM and BARCODE
			// 0.15, NUM and CALL_ID 0.05, and the other six 0.10.
			float[] weights = new float[CALL_ID + 1];
			for (int i = 0; i < CALL_ID + 1; i++)
			{
				switch (i)
				{
					case NUM:
						weights[i] = 0.05F;
						break;

					case TITLE:
						weights[i] = 0.20F;
						break;

					case CALLNUM:
					case BARCODE:
						weights[i] = 0.15F;
						break;

					case CALL_ID:
						weights[i] = 0.05F;
						break;

					default:
						weights[i] = 0.10F;
						break;
				}
			}
			return weights;
		}

		public int
		getColumnCount()
		{
			// The two hidden columns fall outside this count, so the table shows indexes 0 to 10.
			return CALL_ID + 1;
		}

		// Return the number of rows
		public int
		getActualRowCount()
		{
			return im_vRows == null ? 0 : im_vRows.size();
		}

		public String
		getColumnName(int col)
		{
			switch (col)
			{
				case NUM:
					return "#";
				case PHONE:
					return m_String.getString("Phone");
				case ACT_DATE:
					return m_String.getString("Activity Date");
				case MSG_TYPE:
					return m_String.getString("Notice Type");
				case TITLE:
					return m_String.getString("Title");
				case CALLNUM:
					return m_String.getString("Call #");
				case BARCODE:
					return m_String.getString("Barcode");
				case CALL_STATUS:
					return m_String.getString("Call Status");
				case LAST_RESULT:
					return m_String.getString("Result");
				case ATTEMPTS:
					return m_String.getString("Attempts");
				case CALL_ID:
					return m_String.getString("ID");
			}
			// Returned for the hidden columns and any index outside the known set.
			return "";
		}

		public Class
		getColumnClass(int columnIndex)
		{
			if (columnIndex == NUM)
				return Number.class;
			else
				return String.class;
		}

		public boolean
		isColumnHidden(int modelIndex)
		{
			if (modelIndex == HIDDEN_IRECNUM || modelIndex ==
							HIDDEN_SORT_TITLE)
				return true;
			return false;
		}

		public Object
		getActualValueAt(int row, int col)
		{
			if (im_vRows == null)
				return "";
			final TeleformRow tr = (TeleformRow) im_vRows.get(row);
			// The number is derived from the row's current position rather than its stored value,
			// so after any sort the rows still read 1 to n from the top.
			if (col == TeleformLogPanel.TeleformLogTableModel.NUM)
				return (row + 1) + "";
			else
				return getTeleformRowData(tr, col);
		}

		protected boolean
		sortModel(final int column, final boolean ascending)
		{
			// An empty table is not sorted; NUM reports success without reordering, since its
			// values follow position anyway.
			if (getRowCount() <= 0)
				return false;

			Comparator c = null;

			if (column == NUM)
				return true;

			c = new TeleformRowComparator(column, ascending);

			Collections.sort(im_vRows, c);

			return true;
		}

		private TeleformRow
		createTeleformRow(int row, Vector data)
		{
			final TeleformRow tr = new TeleformRow();
			int col;
			String s;
			// Data entry i fills column i + 1, so the twelve entries cover PHONE through
			// HIDDEN_SORT_TITLE. For example, data.get(0) becomes the phone and data.get(4)
			// becomes the call number.
			for (int i = 0; i < TeleformLogPanel.TeleformLogTableModel
							.HIDDEN_SORT_TITLE; i++)
			{
				tr.setNum((row + 1) + "");
				col = i + 1;
				s = (String) data.get(i);
				switch (col)
				{
					case TeleformLogPanel.TeleformLogTableModel
								.PHONE:
						tr.setPhone(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.ACT_DATE:
						tr.setActivityDate(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.MSG_TYPE:
						tr.setMsgType(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.TITLE:
						tr.setTitle(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.CALLNUM:
						tr.setCallNum(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.BARCODE:
						tr.setBarcode(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.CALL_STATUS:
						tr.setCallStatus(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.LAST_RESULT:
						tr.setLastResult(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.ATTEMPTS:
						tr.setAttempts(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.CALL_ID:
						tr.setCallID(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.HIDDEN_IRECNUM:
						tr.setHiddenIrecnum(s);
						break;
					case TeleformLogPanel.TeleformLogTableModel
									.HIDDEN_SORT_TITLE:
						tr.setHiddenSortTitle(s);
						break;
				}
			}
			return tr;
		}

		private Object
		getTeleformRowData(TeleformRow tr, int col)
		{
			// Read both for display and by TeleformRowComparator, so the sort key is exactly the
			// stored text.
			switch (col)
			{
				case TeleformLogPanel.TeleformLogTableModel
								.NUM:
					return tr.getNum();
				case TeleformLogPanel.TeleformLogTableModel
								.PHONE:
					return tr.getPhone();
				case TeleformLogPanel.TeleformLogTableModel
								.ACT_DATE:
					return tr.getActivityDate();
				case TeleformLogPanel.TeleformLogTableModel
								.MSG_TYPE:
					return tr.getMsgType();
				case TeleformLogPanel.TeleformLogTableModel
								.TITLE:
					return tr.getTitle();
				case TeleformLogPanel.TeleformLogTableModel
								.CALLNUM:
					return tr.getCallNum();
				case TeleformLogPanel.TeleformLogTableModel
								.BARCODE:
					return tr.getBarcode();
				case TeleformLogPanel.TeleformLogTableModel
								.CALL_STATUS:
					return tr.getCallStatus();
				case TeleformLogPanel.TeleformLogTableModel
								.LAST_RESULT:
					return tr.getLastResult();
				case TeleformLogPanel.TeleformLogTableModel
								.ATTEMPTS:
					return tr.getAttempts();
				case TeleformLogPanel.TeleformLogTableModel
								.CALL_ID:
					return tr.getCallID();
				case TeleformLogPanel.TeleformLogTableModel
								.HIDDEN_IRECNUM:
					return tr.getHiddenIrecnum();
				case TeleformLogPanel.TeleformLogTableModel
								.HIDDEN_SORT_TITLE:
					return tr.getHiddenSortTitle();
			}
			// Returned for any column index without a case above.
			return "unknown";
		}
	}

	/**
	 * Orders TeleformRow objects by one column's text for sortModel.
	 */
	private class
	TeleformRowComparator
		implements Comparator
	{
		private int im_nSortCol;
		private boolean im_bAscending;

		public TeleformRowComparator( int sortCol, boolean ascending )
		{
			im_bAscending = ascending;
			// Sorting on TITLE uses the hidden sort-title value instead of the displayed title.
			if (sortCol ==
							TeleformLogPanel.TeleformLogTableModel
											.TITLE)
			{
				im_nSortCol =
					TeleformLogPanel.TeleformLogTableModel.HIDDEN_SORT_TITLE;
			}
			else
			{
				im_nSortCol = sortCol;
			}
		}

		public int
		compare(Object a, Object b)
		{
			final String sa = (String) im_Model.getTeleformRowData((TeleformLogPanel.TeleformRow) a, im_nSortCol);
			final String sb = (String) im_Model.getTeleformRowData((TeleformLogPanel.TeleformRow) b, im_nSortCol);

			// This is plain String ordering, so it is case-sensitive and lexicographic. Attempts
			// of "10" sorts before "9", for instance. Descending order negates the result.
			final int retval = sa.compareTo(sb);
			return (im_bAscending ? retval : -retval);
		}
	}

	/**
	 * Holds one row's values as strings. Each setter stores "" for null, so a row built by
	 * createTeleformRow has no null fields for the comparator to hit.
	 */
	private class
	TeleformRow
	{
		private String im_sNum;
		private String im_sCallID;
		private String im_sPhone;
		private String im_sMsgType;
		private String im_sTitle;
		private String im_sCallNum;
		private String im_sBarcode;
		private String im_sActivityDate;
		private String im_sCallStatus;
		private String im_sLastResult;
		private String im_sAttempts;
		private String im_sHiddenIrecnum;
		private String im_sHiddenSortTitle;

		private String
		getNum()
		{
			return im_sNum;
		}

		public void
		setNum( String s )
		{
			im_sNum = s == null ? "" : s;
		}

		private String
		getCallID()
		{
			return im_sCallID;
		}

		public void
		setCallID( String s )
		{
			im_sCallID = s == null ? "" : s;
		}

		private String
		getPhone()
		{
			return im_sPhone;
		}

		public void
		setPhone( String s )
		{
			im_sPhone = s == null ? "" : s;
		}

		private String
		getMsgType()
		{
			return im_sMsgType;
		}

		public void
		setMsgType( String s )
		{
			// Only null becomes empty. A value starting with "HP" becomes the Hold Pickup label,
			// and every other value, including "", becomes the Overdue label; the raw code is not
			// kept.
			if (s == null)
			{
				s = "";
			}
			else if (s.startsWith( "HP" ))
			{
				s = m_String.getString( "Hold Pickup" );
			}
			else
			{
				s = m_String.getString( "Overdue" );
			}

			im_sMsgType = s;
		}

		private String
		getTitle()
		{
			return im_sTitle;
		}

		public void
		setTitle( String s )
		{
			im_sTitle = s == null ? "" : s;
		}

		private String
		getCallNum()
		{
			return im_sCallNum;
		}

		public void
		setCallNum( String s )
		{
			im_sCallNum = s == null ? "" : s;
		}

		private String
		getBarcode()
		{
			return im_sBarcode;
		}

		public void
		setBarcode( String s )
		{
			im_sBarcode = s == null ? "" : s;
		}

		private String
		getActivityDate()
		{
			return im_sActivityDate;
		}

		public void
		setActivityDate( String s )
		{
			im_sActivityDate = s == null ? "" : s;
		}

		private String
		getCallStatus()
		{
			return im_sCallStatus;
		}

		public void
		setCallStatus( String s )
		{
			im_sCallStatus = s == null ? "" : s;
		}

		private String
		getLastResult()
		{
			return im_sLastResult;
		}

		public void
		setLastResult( String s )
		{
			im_sLastResult = s == null ? "" : s;
		}

		private String
		getAttempts()
		{
			return im_sAttempts;
		}

		public void
		setAttempts( String s )
		{
			im_sAttempts = s == null ? "" : s;
		}

		private String
		getHiddenIrecnum()
		{
			return im_sHiddenIrecnum;
		}

		public void
		setHiddenIrecnum( String s )
		{
			im_sHiddenIrecnum = s == null ? "" : s;
		}

		private String
		getHiddenSortTitle()
		{
			return im_sHiddenSortTitle;
		}

		public void
		setHiddenSortTitle( String s )
		{
			im_sHiddenSortTitle = s == null ? "" : s;
		}

		public String
		toString()
		{
			// The call ID and title are joined with no separator.
			return getCallID() + getTitle();
		}
	}
}
