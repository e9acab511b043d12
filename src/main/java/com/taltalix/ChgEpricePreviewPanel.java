package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Class creates the panel which is used during EPrice.
 */

public class ChgEpricePreviewPanel extends tabpanel implements milprintable {

	public static final Name TABNAME = new Name("ChgEprice - Estimated Price Projections");
	private static final String TABLE_NAME = computil.m_String.getString("Estimated Price Projections");
	public JButton m_ProcessBtn;								// Process button at top of screen
	public BasicTable m_Table;									// Table object containing projections
	private ChgEpricePreviewTableModel m_Model;					// Table model for 'm_Table'
	private iiiaction m_PrintActn = new PrintAction();			// Tabpanel print action 
	private boolean m_bPaidDate = true;						// Is the table based upon 'Paid' dates (false - date matches 'Invoice' dates)
	private boolean m_bProcessed = false;							// Flag indicating if we performed EPrice processing
	private String m_sPrintTableDate = null;						// String listing the two date ranges

/**
 * Constructor for ChgEpricePreviewPanel.
 */
public ChgEpricePreviewPanel() {
	super();
	
    m_Model = new ChgEpricePreviewTableModel();			// Model for table
    m_Table = new BasicTable(m_Model);
     // Registered for Object.class so that every column uses this renderer.
     m_Table.setDefaultRenderer(Object.class, new ChgEpriceTableRenderer());
    
    m_Table.setRowSelectionAllowed(false);
	m_Table.setColumnSelectionAllowed(false);
	// The renderer picks alignment by view column index, which matches the model column only while
	// columns cannot be moved.
	m_Table.getTableHeader().setReorderingAllowed(false);// Prevent column dragging
	m_Table.addMouseListener(new MouseAdapter() { 		// Double click to see entire order record
	public void mousePressed(MouseEvent e) { 
			if (e.getClickCount() == 2) 
				{ showOrderRecord(); }
		}
	});
	
	m_ProcessBtn = computil.getJButton("Pro&cess");
	// Stays disabled until enabled elsewhere.
	m_ProcessBtn.setEnabled(false);						// Has EPrice been executed

	pack();
}
/**
 * Method arranges the main panel.
 */
public void pack() {
    
	setLayout(new BorderLayout());
	add(new JScrollPane(m_Table));
	
	JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	panel.add(m_ProcessBtn);
	
    add(panel, BorderLayout.NORTH);
}
/**
 * Method to tell panel what IS and ISN'T allowed.
 * 
 */
public void setupActions(iiiactionmanager actionMgr) {
	actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
}
/**
 * Method to tell panel what set actions to remove.
 * 
 */
public void removeActions(iiiactionmanager actionMgr) {
	actionMgr.remove(m_PrintActn);
}
/**
 * Method to setup the button authorizations.
 */
public void setAuthorization() {
}
/**
 * Method executed when tab is pressed.
 * 
 */
public boolean enter() {
	m_Table.requestFocus();
	return true;
}
/**
 * Method executed when changing tabpanels.
 * 
 */
public boolean exit() {
	return true;
}
/**
 * Method returns the TabName of this TabPanel.
 */
public Name getTabName() {
	return TABNAME;
}
/**
 * Method returns the name of this Table.
 * 
 */
public String getName() {
	return TABLE_NAME;
}
/**
 * Method returns whether or not EPrice has been executed.
 * 
 */
public boolean isProcessed() {
	return m_bProcessed;
}
/**
 * Method is used to set whether or not EPrice has been executed.
 * 
 */
public void setProcessed(boolean processed) {
	m_bProcessed = processed;
}
/**
 * Method clears the screen.
 */
public void clearPanel() {
	m_Model.clearData();
	// A TableModelEvent built from the model alone tells the table that all rows may have changed.
	m_Table.tableChanged(new TableModelEvent(m_Model));
}
/**
 * Method sets up this panel based upon information in the passed list.
 * @param EpriceList java.util.List 	containing the info to add to the table
 * @return boolean 		'true' if successful, 'false' otherwise
 */
public boolean setEpriceTable(List EpriceList) {
	
	boolean rt = m_Model.setPreviewTable(EpriceList);
	m_Table.tableChanged(new TableModelEvent(m_Model));
	return rt;
}
/**
 * Method is used to populate the list of two date periods sent in, into a single
 * string for display and printing.
 * @param d1Start AnyDatefield 	start of Time Period #1
 * @param d1End AnyDatefield 	end of Time Period #1
 * @param d2Start AnyDatefield 	start of Time Period #2
 * @param d2End AnyDatefield 	end of Time Period #2
 * @param bPaidDate boolean 	'true' if the dates are 'Paid' dates, 'false' for 'Invoice' dates
 */
public void setTimePeriods(AnyDatefield d1Start, AnyDatefield d1End, AnyDatefield d2Start, AnyDatefield d2End, boolean bPaidDate) {
	
	// Display and print text for both ranges, for example "Time Period 1: (a)-(b) Time Period 2:
	// (c)-(d)".
	m_sPrintTableDate = "Time Period 1" + ": (" +  datefield.formatDisplay(d1Start.getDate(), false) + ")-(" + 
							datefield.formatDisplay(d1End.getDate(), false) + ") " +
							"Time Period 2" + ": (" +  datefield.formatDisplay(d2Start.getDate(), false) + ")-(" + 
							datefield.formatDisplay(d2End.getDate(), false) + ")";
	m_bPaidDate = bPaidDate;
}
/**
 * Method prints the passed vector of lines.
 * 
 */
private boolean doPrint() {
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);
	PrintDoc doc = new PrintDoc(this);
	doc.setRightJustified(true);

	return printer.print(doc);
}
/**
 * Method gets the selected record number and populates into the ShowRecordWindow.
 * 
 */
private void showOrderRecord()
	{
	int row = m_Table.getSelectedRow(); 		// Get selected row
	RecordID recID = null;
	WorkRec rec = null;
	int nRecNum = 0;
	String sRecNum = null;
	String sRecNumID = null;
	
	if (row >= 0) 
		{ 
		sRecNum = (String) m_Model.getValueAt(row, m_Model.RECORD_COL);
		if (sRecNum == null || sRecNum.length() <= 2)
			{ return; }
		
		// Drops the first and last characters before parsing; "o123456" yields 12345. Two
		// characters or fewer leave nothing to parse.
		sRecNumID = sRecNum.substring(1, sRecNum.length() - 1);
		try
			{ nRecNum = Integer.parseInt(sRecNumID); }
		catch (NumberFormatException e)
			{ return; }
		
		// Only order records are opened from this table.
		recID = new RecordID(RecordType.ORDER, nRecNum);
		} 
	  
	else return;

	if (recID == null)
		{ return; }
	else
		rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);	
	
	ShowRecord sr = new ShowRecord();
	sr.showDialog(this, rec);
	rec.close();
}
/**
 * add lines to the prtData list.
 * 
 */
public void addPrintData(List prtData) { 

    int columns = m_Table.getColumnCount();
    if (columns == 0) 
    	{ return; }

    prtData.add(TABLE_NAME);
    // Null until setTimePeriods has run.
    prtData.add(m_sPrintTableDate);

    Vector columnNames = new Vector(columns);
    for (int i = 0; i < columns; i++)
        { columnNames.addElement(m_Table.getColumnName(i)); }
    prtData.add(columnNames);

    int rows = m_Table.getRowCount();
    for (int row = 0 ; row < rows; row++) {
        Vector rowData = new Vector(columns);
        for (int col = 0; col < columns; col++) { 
        	// Boolean columns print as "X" or blank rather than true/false; null cells print as
        	// empty text.
        	if (m_Model.getColumnClass(col) == Boolean.class)
        		{ rowData.addElement(m_Table.isRowSelected(row) ? "X" : " "); }  
        	else {
        		Object data = m_Table.getValueAt(row,col);  
        		rowData.addElement((data != null) ? data.toString() : "");
        	}
        }
        prtData.add(rowData);
    }
}

private class PrintAction extends iiiaction {
	public PrintAction() {
		super("PrintTable", "&Print", "Print", "Print", "print.png");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
	}

	public void actionPerformed(ActionEvent e) {
	    // The print result is ignored here.
	    doPrint();
	}
}

public class ChgEpricePreviewTableModel extends BasicTableModel {

	public final int RECORD_COL	= 0;
	public final int DATE_COL		= 1;
	public final int VOUCHER_COL	= 2;
	public final int AMT_COL		= 3;
	public final int COPIES_COL	= 4;
	public final int TOTAL_COL	= 5;
	public final int PRICE_COL	= 6;
	public final int PERCENT_COL	= 7;
	public final int NEWEPRICE_COL= 8;
	
	public final String RECORD_COLNAME	= computil.m_String.getString("Record #");
	public final String PAID_NAME			= computil.m_String.getString("Paid");
	public final String	INV_NAME			= computil.m_String.getString("Invoice");
	public final String DATE_COLNAME 	= computil.m_String.getString("Date");
	public final String VOUCHER_COLNAME	= computil.m_String.getString("Voucher");
	public final String AMT_COLNAME		= computil.m_String.getString("Amt"); 
	public final String COPIES_COLNAME	= computil.m_String.getString("Copies");
	public final String TOTAL_COLNAME	= computil.m_String.getString("Total");	
	public final String PRICE_COLNAME	= computil.m_String.getString("Price/Copy");	
	public final String PERCENT_COLNAME	= computil.m_String.getString("% Change"); 
	public final String NEWEPRICE_COLNAME= computil.m_String.getString("New Eprice"); 
	private final String[] COLNAMES = new String[] {RECORD_COLNAME, DATE_COLNAME, VOUCHER_COLNAME,
							AMT_COLNAME, COPIES_COLNAME, TOTAL_COLNAME, PRICE_COLNAME, PERCENT_COLNAME, NEWEPRICE_COLNAME};
	
	private final int FLDVECTORSIZE	= 5;

	private Vector m_vData	= null;   // Vector of vector (one for each line).

	/**
	 * Constructor for ChgEpricePreviewTableModel.
	 * 
	 */
	public ChgEpricePreviewTableModel() {
		super();
		
		m_vData = new Vector();
	}
	/**
	 * Returns number of physical rows in the table.
	 * 
	 */
	public int getActualRowCount()
		{ return m_vData.size(); }
	/**
	 * Returns number of columns in the table.
	 * 
	 */
	public int getColumnCount() 
		{ return COLNAMES.length; }
	/**
	 * Returns name of column.
	 * 
	 */
	public String getColumnName(int column) 
		{
		// The date header reads "Paid Date" or "Invoice Date" from m_bPaidDate, so setTimePeriods
		// should run before the table is refreshed.
		if (column == DATE_COL)
			{					// 'Paid Date'
			if (m_bPaidDate)
				{ return PAID_NAME + " " + COLNAMES[column]; }
			else 
				{ return INV_NAME + " " + COLNAMES[column]; }
			}
		
		return COLNAMES[column];
		}
	/**
	 * Returns value at specified row and column.
	 * 
	 */
	public Object getActualValueAt(int row, int column)
		{
		Vector v = (Vector) m_vData.get(row);
		return v.get(column);
		} 
	/**
	 * Method clears this TableModel.
	 * 
	 */
	public void clearData()
		{ m_vData.clear(); }
	/**
	 * Method to recreate this table model from the passed preview table.
	 * @param EpriceList 	java.util.List 	containing the info to add to the model
	 * @return boolean 	'true' - list is correct, 'false' otherwise
	 */
	public boolean setPreviewTable(List EpriceList)	{
		
		// A null list leaves the current rows untouched and counts as success.
		if (EpriceList == null)
			{ return true; }

		Vector vData = parseEpriceList(EpriceList);
		Vector vGroup = null, vAnalysis = null;
		int nPayPeriod = 0;

		// Rows are cleared only after a successful parse, so a rejected list keeps the previous
		// contents.
		if (vData == null) 
			{ return false; }
		else
			{ clearData(); }
		
		for (int i=0; i<vData.size(); i++)
			{
			vGroup = (Vector) vData.get(i);
			
			vAnalysis = (Vector) vGroup.get(2);
			
			fillLineDisplay(1, vAnalysis, (Vector) vGroup.get(0));
			fillLineDisplay(2, vAnalysis, (Vector) vGroup.get(1));
			}
		

		return true;
	}
	/**
	 * Method to add rows to the Table vector from the passed vector.
	 * @param nPeriod 	int containing the time period being processed
	 * @param vAnalysis 	Vector containing time period analysis info
	 * @param vFld 		Vector containing time period info (title page & line info)
	 */
	private void fillLineDisplay(int nPeriod, Vector vAnalysis, Vector vFld)	{
		
		Vector vLineDisplay = null, vFldInfo = null, vTotals = null;
		Calendar c = null;
		
		for (int j=0; j<vFld.size(); j++)
			{
			vFldInfo = (Vector) vFld.get(j);
			vLineDisplay = new Vector();

			// The record number appears only on the first line of period 1, so each group shows it
			// once.
			if (j == 0 && nPeriod == 1)
				{ vLineDisplay.add("o" + vAnalysis.get(0)); } 					// First record and Time Parameter #1
			else
				{ vLineDisplay.add(null); }
			
			c = null;
			try 
				{ c = datefield.parse((String) vFldInfo.get(1)); }
			catch (ParseException e) {}
			
			// When the date does not parse, the date cell is left empty.
			if (c != null)
				{ vLineDisplay.add(datefield.formatDisplay(c, false)); }
			else
				{ vLineDisplay.add(null); }
			vLineDisplay.add(vFldInfo.get(4));									// Voucher #
			vLineDisplay.add(vFldInfo.get(2));									// Amount
			vLineDisplay.add(vFldInfo.get(3));									// # of copies
			// Totals and price per copy go only on the last line of each period. Analysis indexes:
			// 3/1 for period 1, 4/2 for period 2.
			if (j == vFld.size()-1)															// Last line of list
				{ 
				if (nPeriod == 1) 															// Time parameter #1  
					{
					vLineDisplay.add(vAnalysis.get(3));								// Total copies for time period #1
					vLineDisplay.add(vAnalysis.get(1));								// Price per copy for time period #1
					}
				else
					{
					vLineDisplay.add(vAnalysis.get(4));								// Total copies for time period #2
					vLineDisplay.add(vAnalysis.get(2));								// Price per copy for time period #2
					}
				}
			else
				{
				vLineDisplay.add(null);
				vLineDisplay.add(null);
				} 
			vLineDisplay.add(null);													// % change
			vLineDisplay.add(null);													// New Eprice

			m_vData.add(vLineDisplay);

			// After period 2's last line an extra row holds only % change (analysis 6) and new
			// Eprice (analysis 5). Seven leading nulls (PERCENT_COL) place them in columns 7 and
			// 8.
			if (nPeriod == 2 && j == vFld.size()-1)	{							// Last line of list
				vTotals = new Vector();
				for (int k=0; k<PERCENT_COL; k++)
					{ vTotals.add(null); }											// Seven columns of blank
				vTotals.add(vAnalysis.get(6));										// Change in price percentage
				vTotals.add(vAnalysis.get(5));										// New Eprice for item
				m_vData.add(vTotals);
			}
		}
	}
	/**
	 * Method to parse and create the vector of vectors which will be added to the preview table.
	 * @param EpriceList 	containing the info to add to the model
	 */
	private Vector parseEpriceList(List EpriceList)	{
		
		int nFldTotal1 = 0, nFldTotal2 = 0, nPayPeriod = 0;
		iiitok toks = null;
		Vector vFlds1 = new Vector(), vFlds2 = new Vector(), vGroup = new Vector();
		Vector vData = new Vector(), v;

		if (EpriceList == null)
			{ return null; }
			
		for (int i=0; i<EpriceList.size(); i++)
			{
			toks = new iiitok((String) EpriceList.get(i), "|");
			v = new Vector();
			
			// See if this is the end of a group
			for (int j=0; j<FLDVECTORSIZE; j++)
				{ v.add(toks.nextToken()); }												// Fill with fields specific to field data
			 
			if (toks.hasMoreTokens() == true)										// End of record flag end?
				{
				// A group may close only after at least one line for each period; otherwise the
				// whole list is rejected with null.
				if (nFldTotal1 < 1 || nFldTotal2 < 1) 		// At least one statistic field per time parameter?
					{ return null; }														// Must have at least one of each time period
				vGroup.add(vFlds1);
				vGroup.add(vFlds2);
				v.add(toks.nextToken());												// Fill with fields specific to analysis data
				v.add(toks.nextToken());												// Percent change
				vGroup.add(v);

		 		vData.add(vGroup);
		 		nFldTotal1 = 0;
				nFldTotal2 = 0;
				vFlds1 = new Vector();
				vFlds2 = new Vector();
				vGroup = new Vector();
				}
			else {
				// The first token of an ordinary line must be 1 or 2; any other value, or a
				// non-number, rejects the whole list.
				try
					{ nPayPeriod = Integer.parseInt((String) v.get(0)); } // Extract pay period
				catch (NumberFormatException e)
					{ return null; }

				if (nPayPeriod == 1)		// On time period #1 stats
					{
					vFlds1.add(v);
					nFldTotal1++;								// Keep track of # of fields for this #1
					}
				else if (nPayPeriod == 2)	// On time period #2 stats
					{
					vFlds2.add(v);
					nFldTotal2++;								// Keep track of # of fields for this #2
					}
				else {
					return null;							// One or both time period values are incorrect
				}
			 }
		}		

		// Lines after the last analysis entry are never closed into a group, so they are not
		// returned.
		return vData;
	}
}

/**
 * Method creates a renderer for the alignment and color of the Eprice Preview Table.
 * 
 */
private class	ChgEpriceTableRenderer extends SierraDefaultTableCellRenderer	{
	
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The renderer component is reused for every cell, so the colour is reset first; otherwise
		// red would carry over to later cells.
		setForeground(table.getForeground());
		
		switch (column) {	
		
			case 0:		// Record #
			case 1:		// Date
			case 2: 	// Voucher
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			case 3:		// Amt
			case 5:		// Total
			case 6:		// Price/Copy
			case 7:		// % Change
			case 8:		// New Eprice
				setHorizontalAlignment(SwingConstants.RIGHT);
				String sValue = (String) value;
				// A value is drawn in red when its text starts with '-'.
				if (sValue != null && sValue.length() > 0) {
					if (sValue.charAt(0) == '-')	
						{ setForeground(Color.RED); }
				 }
				break;
			case 4:		// Copies
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			default:						// Left justify not set
		}

		// The alignment and colour are set before this call, which paints this component with the
		// value.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return this;
		}
}

}
