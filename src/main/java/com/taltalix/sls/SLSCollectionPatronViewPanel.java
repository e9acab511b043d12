/*
 * Shows one patron's record summary above a table of the items in the collections issued to that
 * patron, inside a dialog that has Close and Print actions. setRecord must be called before show.
 * It fetches the patron's items through SLSCollectionProtocol.getPatronItems and turns each reply
 * row into a RowData via getItems and createRowData. It then wraps the rows in a
 * PatronViewTableModel and a sort model, and gives the record to the brief display. show builds
 * the dialog, registers the actions, writes the patron's per-period unit allocation to the status
 * bar, shows the dialog and removes the actions once that call returns. Printing goes through
 * addPrintData.
 */
package com.taltalix.sls;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.NumberRenderer;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiiutils;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.statusbar;
import com.taltalix.table.DateRenderer;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * Implements milprintable so PrintAction can hand this panel to PrintDoc, with addPrintData
 * supplying the printed lines.
 */
public class SLSCollectionPatronViewPanel extends iiipanel implements milprintable
{
	//=========
	// DATA
	//=========

	private final static milstring	m_String = milstring.getInstance();

	// Private data
	private BriefDisplay		m_briefDisplay;
	private BasicTable			m_itemsTable;
	/**
	 * Rebuilt by every setRecord call, and m_SortModel wraps it; the wrapper, not this model, is
	 * what is set on m_itemsTable.
	 */
	private PatronViewTableModel	m_tableModel;
	private DefaultSortTableModel	m_SortModel;
	/**
	 * Set only by setRecord, and dereferenced by getPatron, updateStatusBar, createModel and
	 * addPrintData, so setRecord has to run before show or printing.
	 */
	private WorkRec				m_oRecord;
	/**
	 * Created anew by each show call; CloseAction and addPrintData dereference it, so both depend
	 * on show having run first.
	 */
	private iiidialog			m_dialog;

	/**
	 * One instance of each action per panel, so removeActions can remove exactly the objects
	 * setupActions added.
	 */
	private iiiaction m_closeActn = new CloseAction();
	private iiiaction m_printActn = new PrintAction();

	//============
	// CONST
	//============

	public SLSCollectionPatronViewPanel()
	{
		m_briefDisplay = BriefDisplay.createBriefDisplay(BriefDisplay.ILS);
		m_briefDisplay.startPanel();

		// Starts with an empty model so the panel can be laid out before any record exists;
		// setRecord replaces it.
		m_itemsTable = new BasicTable(new PatronViewTableModel());
		// Renderers are chosen by column class, matching ColumnData: Integer for the "#" column
		// and Date for the due date.
		m_itemsTable.setDefaultRenderer(Integer.class, new NumberRenderer());
		m_itemsTable.setDefaultRenderer(Date.class, new DateRenderer());

		pack();
	}

	//============
	// PACK
	//============

	public void pack()
	{
		setLayout(new BorderLayout());

		// Vertical split with the brief display on top and the scrolled items table below, divider
		// 150 pixels from the top.
		JSplitPane pane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, m_briefDisplay, new JScrollPane(m_itemsTable));
		pane.setDividerLocation(150);
		
		add(pane);
	}

	//----------------
	// updateStatusBar
	//----------------

	public boolean updateStatusBar()
	{
		// Get the status bar and clear it
		statusbar statusBar = statusbar.getStatusBar(this);
		// Clears older messages before the unit counts are written.
		statusBar.clearAll();

		// Perform the query
		Map unitsMap = SLSCollectionProtocol.getPatronUnits( getRecord().getRecordID().toString() );
		// Each period shows "0" when the reply's status is missing or not "ok"; if status is "ok"
		// but a term key is absent, that value becomes null instead.
		String t1 = new String("0");
		String t2 = new String("0");
		String t3 = new String("0");
		String status = (String) unitsMap.get("status"); 
		if (status != null && status.equalsIgnoreCase("ok")) {
			t1 = (String) unitsMap.get( SLSCollectionProtocol.SLS_COLLECTION_TERM1 );
			t2 = (String) unitsMap.get( SLSCollectionProtocol.SLS_COLLECTION_TERM2 );
			t3 = (String) unitsMap.get( SLSCollectionProtocol.SLS_COLLECTION_TERM3 );
		}
		
		// Update the status bar
		statusBar.setMessageTray( m_String.format("Units allocated for Period 1: %0, Period 2: %1, Period 3: %2", t1, t2, t3) );
		
		// Return true
		return true;
	}

	//---------
	// getters
	//---------

	public WorkRec getRecord() { return m_oRecord; }
	/**
	 * The cast assumes setRecord was given a PatronRecord; any other WorkRec makes it throw
	 * ClassCastException.
	 */
	public PatronRecord getPatron() { return (PatronRecord)getRecord(); }

	//---------
	// setters
	//---------

	public void setRecord(WorkRec record)
	{
		m_oRecord = record;
		// Makes a server request and may show a warning box before the table changes.
		m_tableModel = createModel( record );
		m_SortModel = new DefaultSortTableModel( m_tableModel );
		m_itemsTable.setModel( m_SortModel );
		m_briefDisplay.setRecord(record);
	}

	//------
	// show
	//------

	public boolean show(Component comp, String sTitle)
	{
		m_dialog = iiidialog.createDialog(this, comp, sTitle, true);

		m_dialog.setSize(800, 600);
		
		// The actions are added to the dialog's manager before it is shown and removed after
		// m_dialog.show() returns, so they do not stay on that manager.
		setupActions(iiiactionmanager.getManager(m_dialog));
		updateStatusBar();
		m_dialog.show();
		removeActions(iiiactionmanager.getManager(m_dialog));

		return true;
	}

	//----------------
	// createModel
	//----------------

	private PatronViewTableModel createModel( WorkRec record )
	{
		// The record ID's string form is the patron key sent to the server.
		Map hItems = SLSCollectionProtocol.getPatronItems( record.getRecordID().toString() );
		PatronViewTableModel model = new PatronViewTableModel( getItems( hItems ) );

		return model;
	}

	//----------------
	// getItems
	//----------------

	private List getItems( Map hMap )
	{
		List lItems = new ArrayList();
		// A "message" entry means the server reported a problem: it is shown as a warning and an
		// empty list comes back, leaving the table empty.
		String sMessage = (String) hMap.get("message");
		if ( null != sMessage )
		{
			milmsgbox.doWarning( this, "Warning", sMessage );
			return lItems;
		}

		// A missing or non-numeric total_rows throws NumberFormatException. Rows are keyed "row0"
		// to "row<total-1>". Example: total_rows "2" reads row0 and row1 as rows numbered 1 and 2.
		int nItems = Integer.parseInt( ( (String) hMap.get("total_rows") ) );
		for ( int i = 0; i < nItems; i++ )
		{
			RowData data = createRowData( (List) hMap.get( "row" + String.valueOf( i ) ), i+1 );
			lItems.add( data );
		}

		return lItems;
	}

	//----------------
	// createRowData
	//----------------

	private RowData createRowData( List lValues, int nNumber )
	{
		// Expects at least seven string values: collection barcode, due date, borrower, item
		// barcode, title, record ID and error; a shorter list throws IndexOutOfBoundsException.
		RowData data = new RowData();

		data.setNumber( nNumber );
		data.setCollectionBarcode( (String)lValues.get(0) );

		// collection due date
		String sDate = (String)lValues.get(1);
		Calendar cal = new MilDenseTimestamp(sDate).toCalendar();
		// When the timestamp yields no Calendar, the row's due date stays null.
		if (cal != null) data.setCollectionDueDate( cal.getTime() );

		data.setBorrower( (String)lValues.get(2) );
		data.setBarcode( (String)lValues.get(3) );
		data.setTitle( (String)lValues.get(4) );

		try
		{
			// On a parse failure the exception is printed and the row keeps a null record ID but
			// is still added.
			data.setRecordID( RecordID.Utils.createID(ApplicationContext.Registry.lookup(), 
				(String)lValues.get(5))  );
		}
		catch( RecordID.ParseException rpe )
		{
			System.out.println(rpe);
		}

		// The error and record ID are stored, but no column of PatronViewTableModel shows them.
		data.setError( (String)lValues.get(6) );

		return data;
	}

	//----------------
	// setupActions
	//----------------

	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, m_closeActn, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_printActn, true);
	}

	//----------------
	// removeActions
	//----------------

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_closeActn);
		actionMgr.remove(m_printActn);
	}

	//---------------
	// addPrintData
	//---------------

	public void addPrintData(List prtData)
	{
		// Heading line: "Patron Collections", a dash, then today's date.
		milprinter.addCenteredLine( 
			milstring.getInstance().getString("Patron Collections") + " - " + iiiutils.getTodaysDate(), prtData);
		milprinter.addLeftJustifiedLine("", prtData);
		// m_dialog must exist, so printing works only after show.
		milprinter.addCenteredLine(m_dialog.getFullTitle(), prtData);
		milprinter.addLeftJustifiedLine(getPatron().getName(), prtData);
		// The barcode line is printed only when the patron has a barcode field.
		if (getPatron().getBarcodeField() != null) {
			milprinter.addLeftJustifiedLine(getPatron().getBarcodeField().getContent(), prtData);
		}
		milprinter.addLeftJustifiedLine("", prtData);
		// The table appends its own rows after the patron header.
		m_itemsTable.addPrintData(prtData);
	}


	//==================
	// Nested CloseAction
	//==================

	public class CloseAction extends iiiaction
	{
		public CloseAction()
		{
			super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
			// Alt+Q triggers Close.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Only hides the dialog; the next show builds a new one.
			m_dialog.hide();
		}
	}

	//==================
	// Nested PrintAction
	//==================

	public class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			// Ctrl+P triggers Print.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Passes the outer panel, whose addPrintData provides the content.
			PrintDoc doc = new PrintDoc(SLSCollectionPatronViewPanel.this);
			milprinter.getStandardPrinter().print(doc);
		}
	}

	//============================
	// Nested PatronViewTableModel
	//============================

	public static class PatronViewTableModel extends BasicTableModel
	{
		/**
		 * These indices are also positions in ColumnData.DATA, so adding a column needs a constant
		 * here, a DATA entry and a case in getActualValueAt.
		 */
		public static final int		INDEX_COL = 0;
		public static final int		COLLECTION_BARCODE_COL = 1;
		public static final int		COLLECTION_DUEDATE_COL = 2;
		public static final int		BORROWER_COL = 3;
		public static final int		BARCODE_COL = 4;
		public static final int		TITLE_COL = 5;

		public static final int		ROWS = 6;
	
		/**
		 * The list passed in is kept as is, and getItems returns that same list.
		 */
		private List						m_lItems;

		public PatronViewTableModel()
		{
			this(new ArrayList());
		}

		public PatronViewTableModel(List lItems)
		{
			m_lItems = lItems;
		}

		public RowData getRowAt(int nRow) 
		{ 
			return (RowData)m_lItems.get(nRow); 
		}

		public List getItems()
		{
			return m_lItems;
		}

		public int getActualRowCount() 
		{ 
			return getItems().size(); 
		}

		public int getColumnCount()
		{
			// Column count comes from ColumnData.DATA, which has six entries.
			return ColumnData.DATA.length;
		}

		public Class getColumnClass(int nCol) 
		{ 
			return ColumnData.DATA[nCol].getClassObj(); 
		}

		public String getColumnName(int nCol) 
		{ 
			return ColumnData.DATA[nCol].getLabel(); 
		}

		public Object getColumnWeightKey()
		{
			return "KEY";
		}

		/**
		 * Weights follow column order: 3, 20, 10, 15, 15, 30, a total of 93.
		 */
		public float[] getDefaultColumnWeights()
		{
			float[] weights = new float[getColumnCount()];
			for (int i=0; i<getColumnCount(); i++)
			{
				weights[i] = ColumnData.DATA[i].getWeight();
			}
			return weights;
		}

		/**
		 * Columns outside 0 to 5 give null; a row outside the list makes getRowAt throw
		 * IndexOutOfBoundsException.
		 */
		public Object getActualValueAt(int row, int column)
		{
			RowData rowData = getRowAt(row);

			switch(column)
			{
				case INDEX_COL:			return rowData.getNumber();
				case COLLECTION_BARCODE_COL:
										return rowData.getCollectionBarcode();
				case COLLECTION_DUEDATE_COL:
										return rowData.getCollectionDueDate();
				case BORROWER_COL:		return rowData.getBorrower();
				case BARCODE_COL:		return rowData.getBarcode();
				case TITLE_COL:			return rowData.getTitle();
					
				default: return null;
			}
		}

	}

	//=========================
	// Nested ColumnData Class
	//=========================

	public static class ColumnData
	{
		private String		m_sLabel;
		private Class		m_oClass;
		private float		m_fWeight;

		public ColumnData(String sLabel, Class oClass, float fWeight)
		{
			m_sLabel = sLabel;
			m_oClass = oClass;
			m_fWeight = fWeight;
		}

		public String getLabel() { return m_sLabel; }
		public Class getClassObj() { return m_oClass; }
		public float getWeight() { return m_fWeight; }

		/**
		 * Sized to six, with each slot filled by its column constant in the static block below.
		 */
		static ColumnData[] DATA = new ColumnData[6];
		static 
		{
			DATA[ PatronViewTableModel.INDEX_COL ] = 			new ColumnData( "#", Integer.class, 3 );
			DATA[ PatronViewTableModel.COLLECTION_BARCODE_COL ] = 
																new ColumnData( "Collection Barcode", String.class, 20 );
			DATA[ PatronViewTableModel.COLLECTION_DUEDATE_COL ] = 
																new ColumnData( "Due Date", Date.class, 10 );
			DATA[ PatronViewTableModel.BORROWER_COL ] = 		new ColumnData( "Borrower", String.class, 15 );
			DATA[ PatronViewTableModel.BARCODE_COL ] = 			new ColumnData( "Item Barcode", String.class, 15 );
			DATA[ PatronViewTableModel.TITLE_COL ] = 			new ColumnData( "Item Title", String.class, 30 );
		}
	}

	//=====================
	// Nested RowData Class
	//=====================

	public static class RowData
	{
		private int	    		m_nNumber;
		private String			m_sCollectionBarcode;
		private Date			m_oCollectionDueDate;
		private String			m_sBarcode;
		private String			m_sTitle;
		private String			m_sBorrower;
		private RecordID		m_oRecordID;
		private String			m_sError;

		/**
		 * Boxed to Integer so the value matches the Integer column class and its NumberRenderer.
		 */
		public Integer getNumber() { return new Integer( m_nNumber ); }
		public String getCollectionBarcode() { return m_sCollectionBarcode; }
		public Date getCollectionDueDate() { return m_oCollectionDueDate; }
		public String getBarcode() { return m_sBarcode; }
		public String getTitle() { return m_sTitle; }
		public String getBorrower() { return m_sBorrower; }
		public RecordID getRecordID() { return m_oRecordID; }
		public String getError() { return m_sError; }

		public void setNumber( int nNumber ) { m_nNumber = nNumber; }
		public void setCollectionBarcode( String sCollectionBarcode ) { m_sCollectionBarcode = sCollectionBarcode; }
		public void setCollectionDueDate( Date oCollectionDueDate ) { m_oCollectionDueDate = oCollectionDueDate; }
		public void setBarcode( String sBarcode ) { m_sBarcode = sBarcode; }
		public void setTitle( String sTitle ) { m_sTitle = sTitle; }
		public void setBorrower( String sBorrower ) { m_sBorrower = sBorrower; }
		public void setRecordID( RecordID oRecordID) { m_oRecordID = oRecordID; }
		public void setError( String sError ) { m_sError = sError; }

	}

}
