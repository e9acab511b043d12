/*
 * Shows the per-record errors from a foreign-exchange encumbrance server reply in a two-column
 * table, and lets the user print the table or open an order record by double-clicking a row.
 * setErrorTable reads the reply's "ErrorInfo" list of pipe-delimited strings and appends one row
 * per entry to the inner model's vector, which clearData empties. Both methods then notify the
 * table with tableChanged. The model shows each stored record number with an "o" in front, and
 * showOrderRecord drops the first and last character of that shown value to get the number it
 * parses.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ForXchgErrorPanel extends		tabpanel
							implements	milprintable
{
	//
	// CONSTANTS
	public static final tabpanel.Name		TABNAME			=   new tabpanel.Name("ForXchg - Errors");
	
	// Labels
	private static final String		REPORT_ERROR	= computil.m_String.getString("Errors");
	
	/**
	 * Numbered labels for the codes setErrorTable recognises; any other code, such as 3 or 13,
	 * gets ERROR_CODE0.
	 */
	private static final String		ERROR_CODE0		= computil.m_String.getString("Could not determine specific error");
	private static final String		ERROR_CODE1		= computil.m_String.getString("Total exceeds the maximum allowed");
	private static final String		ERROR_CODE2		= computil.m_String.getString("Invalid fund:");
	private static final String		ERROR_CODE9		= computil.m_String.getString("Error reading/writing to payfile");
	private static final String		ERROR_CODE10	= computil.m_String.getString("Busy Record");
	private static final String		ERROR_CODE11	= computil.m_String.getString("Error updating eprice");
	private static final String		ERROR_CODE12	= computil.m_String.getString("Cannot find currency rate for currency code:");
	private static final String		ERROR_CODE14	= computil.m_String.getString("Invalid Record");
	
	//
	// VARIABLES
	public  BasicTable 				m_Table;
	/**
	 * Each row is a Vector holding the record number token and the message. The panel reaches into
	 * m_vData directly to add and clear rows.
	 */
	private ForXchgErrorTableModel	m_Model;
	/**
	 * One PrintAction instance is kept, so removeActions takes out the same object that
	 * setupActions added.
	 */
	private iiiaction				m_PrintActn = new PrintAction();
	
	public ForXchgErrorPanel()
	{
		m_Model	= new ForXchgErrorTableModel();
		m_Table = new BasicTable(m_Model);
		((DefaultTableCellRenderer)
			m_Table.getTableHeader()
				   .getDefaultRenderer()).setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		m_Table.getTableHeader().setReorderingAllowed(false);
		m_Table.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A press with a click count of 2 opens the selected order record. A single
					// press only selects the row.
					if (e.getClickCount() == 2) {
						showOrderRecord();
						return;
					}
				}
			});
		
		// Column widths and layout are set here, after the table exists, because pack indexes
		// columns 0 and 1 of its column model.
		pack();
	}

	/*============================================
	 * tabpanel
	 *============================================*/
	
	public boolean enter()
	{
		m_Table.requestFocus();
		return true;
	}
	
	public boolean exit()
	{
		return true;
	}
	
	public tabpanel.Name getTabName()
	{
		return TABNAME;
	}
	
	public String getName()
	{
		return REPORT_ERROR;
	}
	
	public void pack()
	{
		TableColumn t = m_Table.getColumnModel().getColumn(0);	// Record number
		t.setPreferredWidth(80);
		t.setMaxWidth(100);
		
		t = m_Table.getColumnModel().getColumn(1);
		t.setPreferredWidth(400);
		
		setLayout(new GridBagLayout());
		
		add(new JScrollPane(m_Table), new iiigbc(1,GridBagConstraints.RELATIVE,1,GridBagConstraints.REMAINDER,1.0,1.0,GridBagConstraints.SOUTH,GridBagConstraints.BOTH));
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
	}
	
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
	}
	
	public void setAuthorization()
	{
	}
	
	public void clearData()
	{
		// Rows are only appended elsewhere, so this is the only way old errors leave the table.
		m_Model.m_vData.clear();
		m_Table.tableChanged(new TableModelEvent(m_Model));
	}

	/**
	 * Returns false and adds nothing when the reply has no "ErrorInfo" list or the list is empty.
	 * ForXchgPanel uses that result to decide whether to show the error tab. Rows are appended, so
	 * the caller clears the panel first.
	 */
	public boolean setErrorTable(Hashtable ht)
	{
		int nErrCode		=	0;		// Error code //
		String	sErrMsg		=	null;	// Error message//
		String	sCode		=	null;	// Fund or currency code //
	
		List ErrorInfoList = (List)ht.get("ErrorInfo");
		
		if (ErrorInfoList == null || ErrorInfoList.size() == 0)
			return false;
				
		for (int i = 0; i < ErrorInfoList.size(); i++) {
			Vector v = new Vector(m_Model.getColumnCount());
			// Each entry is read as record|code|error. For example "1234x|abc|12" becomes the row
			// "1234x" with the message "Cannot find currency rate for currency code: 'abc'".
			iiitok toks = new iiitok((String)ErrorInfoList.get(i),"|");
			
			v.add(toks.nextToken());
			sCode = toks.nextToken();
			try {
				// A non-numeric error token becomes 0, which falls to the default message.
				nErrCode = Integer.parseInt(toks.nextToken());
			} catch (NumberFormatException e) {
				nErrCode = 0;
			}

			switch(nErrCode) {
				case 1:
					sErrMsg	=	ERROR_CODE1;
					break;
					
				case 2:	
					sErrMsg	=	ERROR_CODE2;
					// Only codes 2 and 12 append the quoted fund or currency token to the message.
					sErrMsg=	sErrMsg + " '" + sCode + "'";
					break;
					
				case 9:
					sErrMsg		=	ERROR_CODE9;
					break;
					
				case 10:	
					sErrMsg	=	ERROR_CODE10;
					break;
					
				case 11:	
					sErrMsg	=	ERROR_CODE11;
					break;
					
				case 12:	
					sErrMsg	=	ERROR_CODE12;
					sErrMsg=	sErrMsg + " '" + sCode + "'";
					break;
					
				case 14:	
					sErrMsg	=	ERROR_CODE14;
					break;
					
				default:
					sErrMsg	=	ERROR_CODE0;
			} //end switch
			
			v.add(sErrMsg);
			m_Model.m_vData.add(v);
		} // end for
		
		m_Table.tableChanged(new TableModelEvent(m_Model));
		
		return true;			
	}
	
	/**
	 * Print menu action with Ctrl+P as its accelerator. It hands the panel to doPrint.
	 */
	private class PrintAction extends iiiaction
	{
		public PrintAction() {
			super("PrintTable",
				  "&Print",
				  "Print",
				  "Print",
				  "print.png");
				putValue("AcceleratorKey", 
						 KeyStroke.getKeyStroke("ctrl P"));
		}
		public void actionPerformed(ActionEvent e){
			doPrint();
		}
	}
	
	/**
	 * Wraps this panel in a PrintDoc with a one-character margin and returns whatever the standard
	 * printer's print call reports.
	 */
	private boolean doPrint()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);

		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);

		return printer.print(doc);
	}
	
	private void showOrderRecord()
	{
		int row = m_Table.getSelectedRow();
		
		RecordID	recID 		= null;		// Order Record ID //
		int			nRecNum		= 0;		// Order Rec. Number - Integer //
		String		sRecNumID	= null;		// Order Rec. Num. w/o recIDentifier //

		if (row < 0)
			return;
		
		String sRecNum = (String)m_Model.getValueAt(row, 0); // Record Number field
		// The length check keeps at least one character between the dropped first and last ones.
		// For example, "o1234x" parses "1234", while "ox" is ignored.
		if (sRecNum != null && sRecNum.length() > 2){
			sRecNumID	= sRecNum.substring(1, sRecNum.length()-1);
			try {
				nRecNum	= Integer.parseInt(sRecNumID);
			} catch (NumberFormatException e) {
				// A non-numeric middle part opens nothing.
				return;
			}
			recID = new RecordID(RecordType.ORDER, nRecNum);
		}
		
		if (recID == null)
			return;
		
		// The record is opened for reading and closed once the ShowRecord dialog call returns.
		WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
		
		ShowRecord sr = new ShowRecord();
		sr.showDialog(this, rec);
		rec.close();
	}
	
	// Implement method for milprintable interface
	public void addPrintData(List prtData)
	{
		int columns = m_Table.getColumnCount();

		if (columns == 0)
			return;
		
		// The output list gets a title row, then a row of column names, then one row of strings
		// per table row.
		Vector tablename	= new Vector();
		tablename.add(ForXchgPreviewPanel.PRINT_TITLE + " - " + REPORT_ERROR);
		prtData.add(tablename);
		Vector columnNames = new Vector(columns);
		for (int i=0; i < columns; i++) {
			columnNames.addElement(m_Table.getColumnName(i));
		}
		prtData.add(columnNames);
		int rows = m_Table.getRowCount();
		for (int row=0; row < rows; row++) {
			Vector rowData = new Vector(columns);
			for (int col=0; col < columns; col++) {
				// A Boolean-class column is printed as "X" or a blank from the row's selection
				// state, not from its cell value. A null cell prints as an empty string.
				if (m_Model.getColumnClass(col) == Boolean.class) {
					rowData.addElement(m_Table.isRowSelected(row) ? "X" : " ");	// Marks the row's selection state
				}
				else {
					Object data = m_Table.getValueAt(row, col);
					rowData.addElement(data != null ? data.toString() : "");
				}
			}
			prtData.add(rowData);
		}
	}
	
	//	INNER CLASS
	private class ForXchgErrorTableModel extends BasicTableModel
	{
		private final String		RECNUM_COLNAME		= computil.m_String.getString("Order Record");
		private final String		MESSAGE_COLNAME		= computil.m_String.getString("Message");
												
		private final String[]	COLNAMES 			=	{
															RECNUM_COLNAME,
															MESSAGE_COLNAME
														};
		
		private Vector m_vData = null;
		
		public ForXchgErrorTableModel()
		{
			m_vData	=	new Vector();
		}
		
		public int getActualRowCount(){
			return m_vData.size();
		}		
		
		public int getColumnCount(){
			return COLNAMES.length;
		}		
		
		/**
		 * Column 0 adds the "o" prefix to the stored number. Columns other than 0 and 1 return
		 * null.
		 */
		public Object getActualValueAt(int row, int column){
			Vector v = (Vector)m_vData.get(row);
			if (column == 0){
				// record number is shown prefixed with "o"
				return "o" + (String)v.get(column);
			}
			else if (column == 1){
				return v.get(column);
			}
			return null;
		}
		
		public String getColumnName(int column){
			return COLNAMES[column];
		}
	}
}
