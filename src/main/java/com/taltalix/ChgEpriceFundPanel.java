/*
 * Shows fund projection lines in a six-column table, lets a double-click open the order record
 * behind a row, and supplies the table's rows for printing. Lines come in through
 * setEpriceFundTable, which has the inner model replace its rows by parsing each "|"-separated
 * string, then tells the table to redraw; clearPanel empties the model the same way. The inner
 * renderer aligns each column and shades one total cell. addPrintData turns the displayed rows
 * into string vectors for PrintDoc, which PrintAction starts from the File menu.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;

public class ChgEpriceFundPanel  extends tabpanel implements milprintable {

	public static final Name TABNAME = new Name("ChgEprice - Projections by Fund");
	private static final String TABLE_NAME = computil.m_String.getString("Projections by Fund");

	public BasicTable			m_Table;
	private ChgEpriceFundTableModel	m_Model;

	private iiiaction m_PrintActn = new PrintAction();

	public ChgEpriceFundPanel() {

		m_Model = new ChgEpriceFundTableModel();
		m_Table = new BasicTable(m_Model);
		// One renderer serves every column, because the model never declares a column class other
		// than Object; it sets alignment per column and shades the total cell.
		m_Table.setDefaultRenderer(Object.class, new ChgEpriceTableRenderer());

		// Row and column selection are both turned off, so showOrderRecord and addPrintData depend
		// on whatever selection the table still reports.
		m_Table.setRowSelectionAllowed(false);
		m_Table.setColumnSelectionAllowed(false);
		m_Table.getTableHeader().setReorderingAllowed(false);

		m_Table.addMouseListener( new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e){
				// The click count reaches 2 on the second press of a double-click, so the record
				// opens on that press rather than on release.
				if (e.getClickCount() == 2 ) {
					showOrderRecord();
				}
			}
		});

		pack();
	}



	@Override
	public void pack(){

		setLayout(new BorderLayout());
		// In the NORTH slot of a BorderLayout the scroll pane gets its preferred height instead of
		// filling the whole panel.
		add(new JScrollPane(m_Table), BorderLayout.NORTH);

	}




	@Override
	public void setupActions(iiiactionmanager actionMgr) {
		actionMgr.add(iiiactionmanager.FILE_MENU,m_PrintActn,true);
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(m_PrintActn);
	}

	@Override
	public void setAuthorization() {
	}

	@Override
	public boolean enter() {
		// This gets called when the user switches to this tab.

		// REQUEST FOCUS ON TABLE FOR SELECTION EVENTS

		m_Table.requestFocus();
		return true;
	}

	@Override
	public boolean exit() {
		return true;
	}

	@Override
	public Name getTabName() {
		return TABNAME;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}




	public void clearPanel() {
		m_Model.clearData();
		// A TableModelEvent built from only the model marks every row as changed, so the table
		// rereads the now empty model.
		m_Table.tableChanged(new TableModelEvent(m_Model));
	}


	/*************************
	 * @param FundTotalList -
	 * list of "|" separated fund total lines
	 * @return - true if the table was successfully set.
	 **/
	public boolean setEpriceFundTable (List FundTotalList) {
		// The table is told to redraw whether or not parsing succeeded, and the caller gets the
		// parse result.
		boolean rt = m_Model.setFundTable(FundTotalList);
		m_Table.tableChanged(new TableModelEvent(m_Model));
		return rt;
	}


	/****************************************************************
	 * @return true if printing succeeds
	 ****************************************************************/
	private boolean doPrint() {
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setRightJustified(true);

		// Returns the printer's result, but PrintAction discards it.
		return printer.print(doc);
	}


	private void showOrderRecord () {
		int row = m_Table.getSelectedRow();
		RecordID recID = null;
		int nRecNum = 0;
		String sRecNumID= null;

		if (row < 0)
			return;

		// Record lines hold "o" plus the record token in this column; fund total lines hold null
		// here, so they fail the length check and nothing opens.
		String sRecNum = (String)m_Model.getValueAt(row, m_Model.RECORD_COL);

		if (sRecNum != null && sRecNum.length() > 2) {
			// Drops the first and the last character, so "o1234a" leaves "1234", which parses to
			// 1234; the length test guarantees at least one character remains.
			sRecNumID = sRecNum.substring(1, sRecNum.length()-1);

			try {
				nRecNum = Integer.parseInt(sRecNumID);
			} catch (NumberFormatException e) {
				// A record number that is not numeric is ignored without a message.
				return;
			}
			recID = new RecordID(RecordType.ORDER, nRecNum);
		}

		if (recID == null)
			return;

		// The record is read, passed to the ShowRecord dialog, and closed only after showDialog
		// returns.
		WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
		ShowRecord sr = new ShowRecord();
		sr.showDialog(this, rec);
		rec.close();

		return;
	}




	public void addPrintData(List prtData) {

		// With no columns, nothing is added, not even the title line.
		int columns = m_Table.getColumnCount();
		if (columns == 0)
			return;

		int i;
		Vector tablename = new Vector();
		// Each entry of prtData is a Vector of cells; the first is a single-cell title, the second
		// holds the column names, and the rest are data rows.
		tablename.add(ChgEpricePanel.PRINT_TITLE + " - "+ TABLE_NAME);
		prtData.add(tablename);


		Vector columnNames = new Vector(columns);
		for (i=0; i<columns; i++)
			columnNames.addElement(m_Table.getColumnName(i));

		//id row with columns names in it
		prtData.add(columnNames);

		int row;
		int col;
		int rows = m_Table.getRowCount();
		for (row=0; row<rows; row++) {
			Vector rowData = new Vector(columns);
			for (col=0; col < columns; col++) {
				// Boolean columns print "X" or a blank according to row selection; every other
				// cell prints its toString, and null cells, such as the empty cells of total
				// lines, print as "".
				if (m_Model.getColumnClass(col) == Boolean.class) {
					rowData.addElement(m_Table.isRowSelected(row) ? "X" : " ");
				}
				else {
					Object data = m_Table.getValueAt(row, col);
					rowData.addElement(data != null ? data.toString() : "");
				}
			}
			prtData.add(rowData);

		}


	}

	/*********************************************************************
	 * The menu call that displays the Table printable dialog.
	 *********************************************************************/
	private class PrintAction
	extends iiiaction	{
		public PrintAction() {
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			doPrint();
		}
	};



	/**
	 * Holds every row as a Vector of six cells, using the *_COL indexes; the renderer and
	 * showOrderRecord read these indexes as well.
	 */
	public class ChgEpriceFundTableModel extends BasicTableModel {

		  // Column indexes
		  public int FUND_COL = 0;
		  public int RECORD_COL = 1;
		  public int EPRICE_COL = 2;
		  public int COPIES_COL = 3;
		  public int ENCUM_COL = 4;
		  public int TOTAL_COL = 5;

		  // Column headings
		  public String FUND_COLNAME = computil.m_String.getString("Fund");
		  public String RECORD_COLNAME = computil.m_String.getString("Record #");
		  public String EPRICE_COLNAME = computil.m_String.getString("Eprice");
		  public String COPIES_COLNAME = computil.m_String.getString("Copies");
		  public String ENCUM_COLNAME = computil.m_String.getString("Encumbrance");
		  public String TOTAL_COLNAME = computil.m_String.getString("Total");


		  /**
		   * The order here must match the *_COL indexes, because getColumnName indexes this array
		   * directly.
		   */
		  private String[] COLNAMES = { FUND_COLNAME, RECORD_COLNAME, EPRICE_COLNAME,
				  COPIES_COLNAME, ENCUM_COLNAME, TOTAL_COLNAME};

		// DATA VECTORS
		private Vector	m_vData			= null;

		/********************************************************************
		 * This is the only constructor.
		 ********************************************************************/
		public ChgEpriceFundTableModel() {
			m_vData = new Vector();
		}

		// Gets the number of rows of data
		@Override
		public int getActualRowCount() {
			return m_vData.size();
		}

		// Gets the number of columns in the current view
		@Override
		public int getColumnCount() {
			return COLNAMES.length;
		}

		// Gets the name of a column
		@Override
		public String getColumnName(int column) {
			return COLNAMES[column];
		}


		@Override
		public Object getActualValueAt(int row, int column) {
			// Each row is a six-element Vector built by parseFundList.
			Vector v = (Vector) m_vData.get(row);
			return v.get(column);
		}


		/****************************************************************
		 * Clears all data from this model
		 ****************************************************************/
		public void clearData() {
			m_vData.clear();
		}



		/**
		 * Old rows are cleared first, so a null list leaves an empty table and still reports
		 * success.
		 */
		public boolean setFundTable (List FundList) {

			// clear any lingering data
			clearData();

			if (FundList == null)
				return true;

			// now parse in the new data
			return parseFundList(FundList);

		}


		private boolean parseFundList(List FundList){

			iiitok toks = null;
			Vector v = null;
			String sValue = null;

			if (FundList == null)
				return false;


			for (int i = 0; i < FundList.size(); i++) {

				// Each list entry is cast to String and split on "|".
				toks = new iiitok(((String) FundList.get(i)), "|");

				// The first token is the fund on a record line, or the whole value on a total
				// line.
				sValue = toks.nextToken();

				// first check if this is a record, no "Total Fund" line
				if (toks.hasMoreTokens()) {

					v = new Vector();

					// A record line is read as fund, record number and three more values, giving
					// for "F1|123|10.00|2|20.00" the row F1, o123, 10.00, 2, 20.00, null.
					v.add(sValue);

					// Order record #
					v.add("o" + toks.nextToken());

					for (int j=0; j < 3; j++) {
						v.add(toks.nextToken());
					}

					v.add(null);

					// finally add to table
					m_vData.add(v);
				}

				else {
					// now just add the total fund

					v = new Vector();
					// A single-token line such as "150.00" becomes five nulls followed by
					// "150.00", so only the total column is filled.
					for (int j=0; j < 5; j++) {
						v.add(null);
					}

					// the fund total goes in the last (total) column

					v.add(sValue);
					m_vData.add(v);
				}

			}

			// Returns true for any non-null list; parseFundList itself never reports failure once
			// the list is present.
			return true;
		}
	}




	private class ChgEpriceTableRenderer extends SierraDefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

			if (column == ((ChgEpriceFundTableModel) table.getModel()).RECORD_COL ||
					column == ((ChgEpriceFundTableModel) table.getModel()).FUND_COL)
				setHorizontalAlignment(LEFT);
			else if (column == ((ChgEpriceFundTableModel) table.getModel()).EPRICE_COL ||
					column == ((ChgEpriceFundTableModel) table.getModel()).TOTAL_COL ||
					column == ((ChgEpriceFundTableModel) table.getModel()).ENCUM_COL)
				setHorizontalAlignment(RIGHT);
			else if (column == ((ChgEpriceFundTableModel) table.getModel()).COPIES_COL)
				setHorizontalAlignment(CENTER);

			// shade fund total cell(s)
			if (column == ((ChgEpriceFundTableModel)table.getModel()).TOTAL_COL &&
					row == ((ChgEpriceFundTableModel)table.getModel()).m_vData.size()-1 &&
					(((String)value) != null)) {

				// The component is shared by all cells, so the white reset in the other branch is
				// needed to keep earlier shading from carrying over.
				setBackground(table.getGridColor().brighter());
			} else {
				// set default
				setBackground(new Color(255,255,255));
			}

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The renderer is its own component, returned after the superclass has applied value,
			// selection and focus.
			return this;
		}
	}



}
