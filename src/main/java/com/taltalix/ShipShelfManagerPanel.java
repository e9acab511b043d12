/*
 * Shows a table of items in transit to delivery locations, with a Limit action that filters rows
 * by delivery location code, by days in transit or by both, and a header popup that swaps the
 * location code column for the location name column. The first pack call only builds the layout
 * and binds the model; each later call rebuilds the header and reloads rows from the host
 * protocol. loadShipShelfTable fills the table and also collects the distinct codes and day counts
 * that the Limit dialog's combo boxes offer. The inner header listener shares m_ToggleColumn,
 * m_HiddenColumn and m_bShowHidden with the panel to track which of the two location columns is on
 * view.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ShipShelfManagerPanel extends milcirctablepanel implements ActionListener
{	
	/**
	 * Set by the first pack call so that later calls skip the layout work and only refresh the
	 * header and rows.
	 */
	private boolean m_bPacked = false;
	/**
	 * True while the location name column is shown in place of the code column; the header popup
	 * sets it, and loadShipShelfTable reads it to decide whether to remove the name column.
	 */
	private boolean m_bShowHidden = false;
	
	private milcircprotocol m_Protocol;
	private statusbar m_StatusBar;

	/**
	 * Nothing in this class clears these vectors, so values gathered on earlier reloads stay in
	 * them.
	 */
	private Vector m_ShippingLoc; //used to hold shipping locations
	private Vector m_DaysInTrans; //used to hold days in transit
	
	private JTable currentTable;
	/**
	 * The "longlocation" column object, kept here while it is out of the column model so that the
	 * popup can put it back.
	 */
	private TableColumn m_HiddenColumn;
	/**
	 * The "location" (code) column, which carries the toggle header renderer.
	 */
	private TableColumn m_ToggleColumn;
	private ShipTableModel m_ShipTableModel;
	private TableColumnModel m_TableColumnModel;
	
	private iiitextfield m_TextField;
	private JButton m_OKButton;
	private JButton m_CancelButton;
	private JButton m_ClearLimitButton;
	
	/**
	 * Localized entry added to both combo box lists to mean no filter for that criterion; the
	 * Limit action compares the selections against it.
	 */
	private static final String NO_LIMIT_STRING = milstring.getInstance().getString("<no limit>");
	
	private ShipShelfTableFilter m_Filter;
	private ToggleTableRenderer m_ToggleIcon1;
	private ToggleTableRenderer m_ToggleIcon2;
	
	/**
	 * Model column indexes handed to the filter; they match the order built in createTableHeader,
	 * where 3 is the location code and 5 is the day count.
	 */
	public static final int SHIPTOLOC_COL = 3;
	public static final int DAYSINTRANSIT_COL = 5;

	private JPanel tablePanel;
	
//========================================================================
	
	public ShipShelfManagerPanel()
	{	
		m_ShippingLoc = new Vector(1, 1);
		m_DaysInTrans = new Vector(1, 1);
		m_ShipTableModel = new ShipTableModel();
		m_ToggleIcon1 = new ToggleTableRenderer();
		m_ToggleIcon2 = new ToggleTableRenderer();
		m_Filter = new ShipShelfTableFilter();
		m_OKButton = computil.getJButton("&OK");
		m_CancelButton = computil.getJButton("&Cancel");
		m_ClearLimitButton = computil.getJButton("C&lear Limits");
		m_TextField = new iiitextfield(10);
		
		currentTable = getTable();
		
		setName("ShipShelfViewPanel");

		// Status bar and protocol come from the application's main panel, so that panel and its
		// frame must exist before this panel is constructed.
		milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
		m_StatusBar = mainPanel.m_Frame.getStatusBar();
		m_Protocol = milcircmainpanel.m_Protocol;
	}

	public String getDisplayName()
	{	
		return m_String.getString("Manage Items In-Transit");
	}

	public void pack()
	{	
		// The first call skips this branch and only lays out; header creation and loading from the
		// host happen on later calls.
		if (m_bPacked) {
				createTableHeader();
				loadShipShelfTable();
				requestFocus();
				return;
			}
		else
			m_bPacked = true;

		setLayout(new BorderLayout());
				
		currentTable.setModel(m_ShipTableModel);		
		// The header listener is attached once here, so the popup keeps working across reloads.
		m_ShipTableModel.addHeaderListener(currentTable.getTableHeader());
		m_TableColumnModel = currentTable.getColumnModel();
		
		// A Swing component has only one parent, so adding the scroll pane to this panel below
		// moves it out of tablePanel and into the center.
		tablePanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(currentTable);
		tablePanel.add(scrollPane, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);

		requestFocus();				
	}
	
	/**
	* Requests focus for the table. 
	*/
	
	public void requestFocus()
	{	
		currentTable.requestFocus();
	}
	

 	public void actionPerformed(ActionEvent event)
 	{	
 	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{	
		iiiimageloader imageLoader = new iiiimageloader();

		// The anonymous action keeps its own combo boxes and panel between uses and builds them on
		// its first invocation.
		iiiaction limitActn = new iiiaction("Limit", "&Limit", "Limit", "Limit", (IconProxy) null)
		{   
			combobox locBox = new combobox();
			combobox daysBox = new combobox();
			boolean hasBeenInit = false;
			iiipanel limitPanel = new iiipanel(new BorderLayout());
            
            public void actionPerformed(ActionEvent e)
			{
				if(!hasBeenInit)
					initLimitBox();
				
				// A new dialog is made each time, but it reuses the same three buttons and
				// limitPanel.
				milmsgbox limitBox = new milmsgbox("Limit", milmsgbox.PLAIN_DIALOG);
				
				limitBox.addOptButton(m_OKButton);
				limitBox.addOptButton(m_CancelButton);
				limitBox.addOptButton(m_ClearLimitButton);
				limitBox.addObjElement(limitPanel);
				
				// The code treats the result as the index of the pressed button in the order
				// added: 0 for OK, 1 for Cancel, anything else for Clear Limits.
				Integer retVal = (Integer)limitBox.showDialog(AppContext.getAppContext().getMainPanel());

				//if ok button pressed
				if (retVal.intValue() == 0) 
				{	
					// The filter is chosen by which boxes hold a real value: both gives the
					// combined filter, one gives a single-column filter, and neither clears
					// limits. For example, location "MAIN" with days left at no limit calls
					// limitByShippingLoc("MAIN").
					if(locBox.getSelectedItem() != null && daysBox.getSelectedItem() != null && 
					  !((String)locBox.getSelectedItem()).equals(NO_LIMIT_STRING) &&
					  !((String)daysBox.getSelectedItem()).equals(NO_LIMIT_STRING))
						limitByLocAndDays((String)locBox.getSelectedItem(), (String)daysBox.getSelectedItem());
				    else if(locBox.getSelectedItem() != null && !((String)locBox.getSelectedItem()).equals(NO_LIMIT_STRING))
						limitByShippingLoc((String)locBox.getSelectedItem());
					else if(daysBox.getSelectedItem() != null && !((String)daysBox.getSelectedItem()).equals(NO_LIMIT_STRING))
						limitByTimeInTransit((String)daysBox.getSelectedItem());
					else
						clearLimitsFromTable();
			  	}
				//if cancel button pressed
				else if(retVal.intValue() == 1)
					System.out.println("user hit the cancel button");
				//if clear button pressed
				else 
					clearLimitsFromTable();
			} 
		
			// Runs once; it adds the no-limit entry to each vector and selects it, so each box
			// opens with no limit chosen.
			private void initLimitBox()
			{
				JPanel locPanel = new JPanel(new FlowLayout());
				JPanel daysPanel = new JPanel(new FlowLayout());
				TitledBorder locBorder = new TitledBorder(m_String.getString("Limit By Delivery Location"));
				TitledBorder daysBorder = new TitledBorder(m_String.getString("Limit By Days In Transit"));
				locPanel.setBorder(locBorder);
				daysPanel.setBorder(daysBorder);
				
				// The indexOf check keeps the entry from being added twice when the vector already
				// holds it.
				if(m_ShippingLoc.indexOf(NO_LIMIT_STRING) == -1)
					m_ShippingLoc.add(NO_LIMIT_STRING);
				
				if(m_DaysInTrans.indexOf(NO_LIMIT_STRING) == -1)
					m_DaysInTrans.add(NO_LIMIT_STRING);

				locBox.setCodeVector(m_ShippingLoc, false);
				locBox.setDescVector(m_ShippingLoc);
				locBox.setSelectedItem(NO_LIMIT_STRING);
				
				daysBox.setCodeVector(m_DaysInTrans, false);
				daysBox.setDescVector(m_DaysInTrans);
				daysBox.setSelectedItem(NO_LIMIT_STRING);
				
				locPanel.add(locBox);
				daysPanel.add(daysBox);
				
				limitPanel.add(locPanel, BorderLayout.NORTH);
				limitPanel.add(daysPanel, BorderLayout.SOUTH);
				
				hasBeenInit = true;
			}

		};
		
		actionMgr.add("&Tools", limitActn, false);
		
		//*************** Print table action ************************//
		setDefaultPrinter(milprinter.getStandardPrinter());
		// The printer description is read once, right after the default printer is set, and built
		// into the menu label and tooltip.
		String printerType = getDefaultPrinterDescription();
		iiiaction printActn = new iiiaction("PrintTable", "&Print Table (" + printerType + ")", "Print", "Print Table (" + printerType + ")", "print.png")
		{
			public void actionPerformed(ActionEvent e)
			{
				printTable();
			}
		};
		actionMgr.add(iiiactionmanager.FILE_MENU, printActn, true);		
	}

	public void removeActions(iiiactionmanager actionMgr)
	{	
		// Removes actions by the same ids ("Limit", "PrintTable") they were created with, then
		// lets the superclass remove its own.
		actionMgr.remove("Limit");
		actionMgr.remove("PrintTable");
		
		super.removeActions(actionMgr);
	}
	
	/**
	* Creates the header using column titles and types.
	*/
	
 	private void createTableHeader()
 	{	
		// Names and types are aligned by index, so column i gets name i and type i; the code later
		// finds columns by these type strings through getColumnIndex.
		Vector m_ColumnNames = new Vector(1, 1);
 		m_ColumnNames.add(m_String.getString("#"));
 		m_ColumnNames.add(m_String.getString("Patron"));
 		m_ColumnNames.add(m_String.getString("Item"));
 		m_ColumnNames.add(m_String.getString("Delivery Location Code"));
 		m_ColumnNames.add(m_String.getString("Delivery Location Name"));
		m_ColumnNames.add(m_String.getString("# Days In Transit"));
		m_ColumnNames.add(m_String.getString("Statistic Group"));
		
		Vector m_ColumnTypes = new Vector(1, 1);
 		m_ColumnTypes.add("index");
 		m_ColumnTypes.add("record");
 		m_ColumnTypes.add("record");
 		m_ColumnTypes.add("location");
 		m_ColumnTypes.add("longlocation");
		m_ColumnTypes.add("count");
		m_ColumnTypes.add("count");
		
		// Weights are set per type, so both record columns get 0.15 and both count columns 0.10;
		// over the seven columns they add up to 0.95.
		m_ShipTableModel.setColumnTypeWeight("index", (float)(5.0 / 100.0));
 		m_ShipTableModel.setColumnTypeWeight("record", (float)(15.0 / 100.0) );
 		m_ShipTableModel.setColumnTypeWeight("location", (float)(20.0 / 100.0));
 		m_ShipTableModel.setColumnTypeWeight("longlocation", (float)(20.0 / 100.0));
 		m_ShipTableModel.setColumnTypeWeight("count", (float)(10.0 / 100.0));
		
		// An empty data vector clears any earlier rows before loadShipShelfTable adds fresh ones.
		m_ShipTableModel.setDataVector(new Vector(), m_ColumnNames, m_ColumnTypes);

		// If no "location" column is found, the index is -1 and m_ToggleColumn keeps whatever it
		// held before.
		int i = getColumnIndex(m_TableColumnModel, "location");

		if (i >= 0)
        	m_ToggleColumn = m_TableColumnModel.getColumn(i);
		
		// Primes the toggle renderer with the code column's title before it becomes that column's
		// header renderer.
		m_ToggleIcon1.getTableCellRendererComponent(getTable(),m_String.getString("Delivery Location Code"),false, false, 0, 0);
				
		m_ToggleColumn.setHeaderRenderer(m_ToggleIcon1);
	}

	/**
	 * Loads in the values from the host computer for the shipping table. The 
	 * data from the host machine is received as a hash table. The hash table 
	 * is iterated over and parsed in order to load the table.
	 */
 	private void loadShipShelfTable()
 	{
		// The host reply holds "entries" (the row count) and, for each entry n counted from 1, the
		// keys "n", "patronN", "itemN", "shiptolocN", "longnameN", "timeN" and "statgroupN".
		Hashtable ht = new Hashtable();
		String entries = new String();  //entries = # of entries in the hash table
		String key = new String();		//key used as to the hash table
		int entries_int = 0;
		int index = 0;
		// 86,400,000 ms in a day, which fits in an int.
		int msecPerDay = 24*3600*1000;
		long timestamp = 0;
		long daysInTransit = 0;
		Date currentTime = Calendar.getInstance().getTime();
		
		//if "Delivery Location Name" column hidden, don't display columns when 
		//table called, only if toggled
		int i = getColumnIndex(m_TableColumnModel, "longlocation");

		if (i >= 0)
        	m_HiddenColumn = m_TableColumnModel.getColumn(i);
		   
		// The name column leaves the column model only; its data stays in the table model, so the
		// popup can show it again.
		if (!m_bShowHidden)
        	m_TableColumnModel.removeColumn(m_HiddenColumn);

		ht = m_Protocol.shipShelfManage();
		entries = (String) ht.get("entries");
		
		// A missing or non-numeric "entries" value makes this constructor throw
		// NumberFormatException.
		Integer entriesInt = new Integer(entries);
		entries_int = entriesInt.intValue();
		
		//build one table row per entry
		for(index = 1; index <= entries_int; index++)
		{
			// Seven values are added below, in the same order as the column names.
			Vector row = new Vector(8);
			entriesInt = new Integer(index);
			key = entriesInt.toString();
			row.add(ht.get(key));
			key = "patron" + entriesInt.toString();			
			row.add(ht.get(key));
			key = "item" + entriesInt.toString();
			row.add(ht.get(key));
			key = "shiptoloc" + entriesInt.toString(); //shipping location code
			row.add(ht.get(key));
			
			//put the shipping code in the vector to be used in the combo box
			if(!m_ShippingLoc.isEmpty())
			{
				if(m_ShippingLoc.indexOf((String)ht.get(key)) == -1)   //don't add duplicates
					m_ShippingLoc.add(ht.get(key));
			}
			else
				m_ShippingLoc.add(ht.get(key));

			key = "longname" + entriesInt.toString();    //shipping location name
			row.add(ht.get(key));
			
			//calculate the number of days in transit
			key = "time" + entriesInt.toString(); //shipping timestamp in seconds
			String timestampString = (String) ht.get(key);
			Long timestampLong = new Long(timestampString);

			timestamp = timestampLong.longValue();
			// Converts the host's seconds to milliseconds; integer division then truncates to
			// whole days, so a shipment 216,000 s (2.5 days) old gives 216,000,000 / 86,400,000 =
			// 2.
			timestamp *= 1000;
			daysInTransit = (currentTime.getTime() - timestamp) / msecPerDay;
			
			Long daysInTransitLong = new Long(daysInTransit);
			Integer daysInTransitInt = new Integer(daysInTransitLong.intValue());
			// The day count is stored as a string, the same form the days combo box offers and the
			// filter receives.
			row.add(daysInTransitInt.toString());

			//put the days in transit in the vector to be used in the combo box
			if(!m_DaysInTrans.isEmpty())
			{
				if(m_DaysInTrans.indexOf(daysInTransitInt.toString()) == -1)
					m_DaysInTrans.add(daysInTransitInt.toString());
			}
			else
				m_DaysInTrans.add(daysInTransitInt.toString());

			//insert statistic group
			key = "statgroup" + entriesInt.toString(); //statistic group
			row.add(ht.get(key));
			m_ShipTableModel.addRow(row);
		}

		// After the loop, index is one past the last entry, so index - 1 equals the entry count (0
		// when there are no entries).
		m_StatusBar.setMessageTray(m_String.format("%0 item(s) enroute to delivery center",
			Integer.toString(index - 1)));

		// Stops the table from regenerating columns from the model, so the removed or moved
		// location columns stay as arranged.
		getTable().setAutoCreateColumnsFromModel(false);
	}
	
 	/**
 	 * DefaultTableColumnModel throws IllegalArgumentException for an unknown identifier; the catch
 	 * turns any such failure into -1.
 	 */
 	private static int getColumnIndex(TableColumnModel m_TableColumnModel, Object colId) 
	{
 		try 
 		{   
			return m_TableColumnModel.getColumnIndex(colId);
 		} 
 		catch (Exception e) 
 		{	
 			return -1;
 		}
 	}
	
	//limits display to items matching selected delivery location AND days in transit
	private void limitByLocAndDays(String shiptoloc, String days)
	{
		HashMap hm = new HashMap();
		Integer shipToLocInt = new Integer(SHIPTOLOC_COL);
		Integer daysInTransitInt = new Integer(DAYSINTRANSIT_COL);
		
		// Each limit method resets the filter first so that earlier criteria do not carry over,
		// then refilters the model and re-sorts on column 0.
		m_Filter.setUnFilter();
		hm.put(shipToLocInt, shiptoloc);
		hm.put(daysInTransitInt, days);
		m_Filter.setMultipleLimits(hm);
		m_ShipTableModel.filterModel(m_Filter);
		m_ShipTableModel.sortModel(0, true);

		m_StatusBar.setMessageTray(m_String.getString("Limited by both Delivery Location and Days In Transit."));
	}
	
	//limits display to items matching selected delivery location
	private void limitByShippingLoc(String shiptoloc)
	{
		m_Filter.setUnFilter();
		m_Filter.setLimitingCol(SHIPTOLOC_COL);
		m_Filter.setShipToLoc(shiptoloc);
		m_ShipTableModel.filterModel(m_Filter);
		m_ShipTableModel.sortModel(0, true);

		m_StatusBar.setMessageTray(m_String.getString("Limited by Delivery Location."));
	}
	
	//limits display to items that have matching days in transit
	private void limitByTimeInTransit(String days)
	{
		m_Filter.setUnFilter();
		m_Filter.setLimitingCol(DAYSINTRANSIT_COL);
		m_Filter.setDaysInTransit(days);
		m_ShipTableModel.filterModel(m_Filter);
		m_ShipTableModel.sortModel(0, true);

		m_StatusBar.setMessageTray(m_String.getString("Limited by days in transit."));
	}
	
	//clears all limits from the table
	private void clearLimitsFromTable()
	{
		m_Filter.setUnFilter();
		m_ShipTableModel.filterModel(m_Filter);
		m_ShipTableModel.sortModel(0, true);

		// After the limits are cleared, the model's row count gives the number of items shown.
		m_StatusBar.setMessageTray(m_String.format("%0 item(s) enroute to delivery center",
		new Integer(m_ShipTableModel.getRowCount())));
	}
		
	
//========================================================================

	protected class ShipTableModel extends miltablemodel
	{
		public ShipTableModel()
		{}

		public void addHeaderListener(JTableHeader header)
		{
			header.addMouseListener(new ShipTableHeaderListener(header));
		}
	}
	
//***************************************************************

	protected class ShipTableHeaderListener extends MouseAdapter implements popuplistener
	{
		/**
		 * Right-clicking the header cell at view position 3 opens a Code/Name popup, and
		 * popupAction swaps which location column sits at that position.
		 */
		private JTableHeader m_Header;

		/**
		 * These are view column positions; SHIPTOLOC (3) is also where a swapped-in column is
		 * moved.
		 */
		private static final int PATRON = 1;
		private static final int ITEM = 2;
		private static final int SHIPTOLOC = 3;
		private static final int LONGNAME = 4;
		private static final int DAYSINTRANSIT = 5;
		private static final int STATGROUP = 6;
				
		private iiipopupmenu  popupMenu;
		private iiimenuitem shiptolocItem;
		private iiimenuitem longnameItem;
		private boolean initialized = false;
				
		//****************** Constructor ******************************
		public ShipTableHeaderListener(JTableHeader header)
		{
			m_Header = header;

			// initialized is always false in a new listener, so init runs once for each listener.
			if (!initialized)
					init();
		}

		public void init()
		{
			shiptolocItem = new iiimenuitem(milcirctablepanel.m_String.getString("Code"), SHIPTOLOC);			
			longnameItem = new iiimenuitem(milcirctablepanel.m_String.getString("Name"), LONGNAME);			
			
			if (popupMenu == null)
				popupMenu = new iiipopupmenu();

			popupMenu.addMenuItem(shiptolocItem);
			popupMenu.addMenuItem(longnameItem);
			
			popupMenu.addPopupListener(this);
			initialized = true;
		}
		
		//********************** popupAction ************************
		//process the user's menu selection and toggle between the location code and name columns
		public void popupAction(popupevent e)
		{
			// The width is taken from the code column when it is known, so the name column appears
			// at the same width when swapped in.
			int prefWidth = 0;
			int menuID = e.getID();
			if (m_ToggleColumn != null) {
				prefWidth = m_ToggleColumn.getPreferredWidth();
			} else {
				prefWidth = m_HiddenColumn.getPreferredWidth();
			}
			
			if (menuID == SHIPTOLOC) 
			{	
				// Acts only when the name column is currently at position 3. addColumn appends at
				// the end and moveColumn brings it back; for example, with six columns left after
				// removal, the code column goes in at 6 and moves to 3.
				if(m_TableColumnModel.getColumn(SHIPTOLOC) == m_HiddenColumn) 
				{	
					m_TableColumnModel.removeColumn(m_HiddenColumn);		
					m_TableColumnModel.addColumn(m_ToggleColumn);		       	
					m_TableColumnModel.moveColumn(m_TableColumnModel.getColumnCount()-1, SHIPTOLOC);		      		
					m_bShowHidden = false;		
				}
			} 
			else 
			{
				// Acts only when the code column is at position 3; it looks up the name column
				// again first, because reloads may have replaced the column object.
				if (m_TableColumnModel.getColumn(SHIPTOLOC) == m_ToggleColumn) 
				{	
					int i = getColumnIndex(m_TableColumnModel, "longlocation");

					if (i >= 0)
						m_HiddenColumn = m_TableColumnModel.getColumn(i);
				
					m_ToggleIcon2.getTableCellRendererComponent(getTable(), milcirctablepanel.m_String.getString("Delivery Location Name"), false, false, 0, 0);
					m_HiddenColumn.setHeaderRenderer(m_ToggleIcon2);		    
					m_HiddenColumn.setPreferredWidth(prefWidth);
					m_TableColumnModel.removeColumn(m_ToggleColumn);		
					m_TableColumnModel.addColumn(m_HiddenColumn);		    		
					m_TableColumnModel.moveColumn(m_TableColumnModel.getColumnCount()-1, SHIPTOLOC);		    	
					m_bShowHidden = true;
				}
			}
		}

		public void mouseClicked(MouseEvent event)
		{
			int col = 0;
			event.consume();

			// col is a view index, so position 3 opens the popup whichever location column is
			// there.
			col = m_Header.columnAtPoint(event.getPoint());

			switch (col)
			{
				case PATRON:
					break;
				case ITEM:
					break;
				case SHIPTOLOC:
					// BUTTON3_MASK marks the right mouse button; the popup opens at the click
					// point.
					if ((event.getModifiers() & event.BUTTON3_MASK) != 0)
						popupMenu.show(m_Header,event.getX(), event.getY());
					break;
				case DAYSINTRANSIT:
					break;
			}
			return;
		}
	 }
}
