package com.taltalix.circ.toolongdata;

import com.taltalix.datefield;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TooLongTableModel extends iiipagingtablemodel
{
	public static milstring m_String = milstring.getInstance();

	public final static int nPageSize = 30;

	//Internal singleton model columns.
	public final static int CHECKBOX = 0;
	public final static int INDEX = 1;
	public final static int LOCATION = 2;
	public final static int CALL_NUM = 3;
	public final static int BARCODE = 4;
	public final static int TITLE = 5;

	public final static int HOME_LIB = 6;
	public final static int RECORD_ID = 7;
	public final static int DATE = 8;
	public final static int PATRON_NAME = 9;
	public final static int ITEM_NUM = 10;
	public final static int CENTRAL = 11;
	public final static int CENTRAL_STATUS = 12;
	public final static int CENTRAL_HOLDS = 13;
	public final static int CENTRAL_DUEDATE = 14;
	public final static int NON_III_RECID = 15;
	public final static int DUEDATE = 16;
	public final static int UPDATEDATE = 17;
	public final static int OUTDATE = 18;
	public final static int ERROR_MESSAGE = 19;
	public final static int MAX_COLUMNS = 20; //Max columns in the table.  Is one more than the number above.

	//TooLong hidden column
	public final static int VIRTUAL_PATRON_NUM = -1; //The number for patron_num, the record id.

	public final static String BARCODE_STR = "barcode";
	public final static String CALL_NUM_STR = "call_number";
	public final static String DUEDATE_STR = "due_date";
	public final static String HOMELIBPNAME_STR = "home_library_and_pname";
	public final static String HOME_LIB_STR = "home_library";
	public final static String LOCATION_STR = "item_location";
	public final static String LOCCALLNUM_STR ="location_and_call_number";
	public final static String RECORD_ID_STR = "record_id";
	public final static String TITLE_STR = "title";
	public final static String UPDATE_DATE_STR = "update_date";

	public final static int OVERDUE = 0;
	public final static int PAGED = 1;
	public final static int RETURNED = 2;
	public final static int REQUESTED = 3;
	public final static int INTRANSIT = 4;
	public final static int RECEIVED = 5;
	public final static int MAX_MODES = RECEIVED;

	//A flag to determine which report mode we're currently using.
	private int m_nMode = OVERDUE;

	private  boolean bSubSort = false;

	private boolean m_bHideCheckboxColumn = true;

	public TooLongTableModel()
	{
		super(nPageSize);

		setColumnNames();
	}

	public void setHideCheckboxColumn(boolean b)
	{
		m_bHideCheckboxColumn = b;
	}

	public boolean isColumnHidden(int column)
	{
		if(column == TooLongTableModel.CHECKBOX && m_bHideCheckboxColumn == true)
			return true;

		return(column > TooLongTableModel.DATE);
	}

	//Sets the names of the columns, in our singleton coordinates.  We have
	//a set number of max columns
	private void setColumnNames()
	{
		java.util.List list = new ArrayList(20);

		for (int i = 0; i < 20; i++)
		{
			list.add(getColumnName(i));
		}
		setColumns(list);
	}

	public String getColumnName(int nColumn)
	{
		switch (nColumn)
		{
			case INDEX:
				return m_String.getString("#");

			case LOCATION:
				return m_String.getString("Item Location");

			case HOME_LIB:
				return m_String.getString("Home Library");

			case BARCODE:
				return m_String.getString("Barcode");

			case CALL_NUM:
				return m_String.getString("Call #");

			case TITLE:
				return m_String.getString("Title");

			case PATRON_NAME:
				return "patron name";

			case DATE:
				switch (m_nMode)
				{
					case OVERDUE:
						return m_String.getString("Due Date");

					case PAGED:
						return m_String.getString("Paged Date");

					case RETURNED:
						return m_String.getString("Returned Date");

					case REQUESTED:
						return m_String.getString("Requested Date");

					case INTRANSIT:
						return m_String.getString("In Transit Date");

					case RECEIVED:
						return m_String.getString("Received Date");

					default:
						return "patron name";
				}

			case CHECKBOX:
				return m_String.getString("All");

			case RECORD_ID:
				return m_String.getString(m_nMode == PAGED ? "Item #" : "Patron #");

			case ITEM_NUM:
				return "item num";

			case CENTRAL:
				return "central";

			case CENTRAL_STATUS:
				return "central status";

			case CENTRAL_HOLDS:
				return "central holds";

			case CENTRAL_DUEDATE:
				return "central duedate";

			case NON_III_RECID:
				return "non III recid";

			case DUEDATE:
				return "duedate";

			case UPDATEDATE:
				return "updatedate";

			case OUTDATE:
				return "outdate";

			case ERROR_MESSAGE:
				return "error message";

			default:
				return "";
		}
	}

	public float getColumnWeight(int col)
	{
		float weight = 0.3f;
		switch (col)
		{
			case CHECKBOX:
				weight = 0.05f;
				break;

			case INDEX:
				weight = 0.1f;
				break;

			case TITLE:
				weight = 0.8f;
				break;

			default:
				break;
		}
		return weight;
	}

	public void fillPage(int pageNbr, int startRow)
	{
		int stopRow = startRow + m_nPageSize - 1; //exclude stopRow data
		if (stopRow > this.getRowCount() - 1)
			stopRow = this.getRowCount() - 1;

		Hashtable ht = milolpagelistprotocol.queryItems(startRow, stopRow);

		String status = (String) ht.get("status");
		if (status != null && status.compareTo("ok") == 0)
		{
			iiipagingtablemodel.Page page = (iiipagingtablemodel.Page) getPage(pageNbr);

			Vector data = (Vector) ht.get("report_entries");
			int vectorIndex = 0;
			if (data != null)
			{
				for (int row = startRow; row < startRow + data.size(); row++)
				{
					TableEntry tableEntry = new TableEntry((String) data.get(vectorIndex));
					page.setDataElementAt(tableEntry, row);
					vectorIndex++;
				}
			}
		}
	}

	public void clearPage(int pageNum, int startRow)
	{
	}

	public Object getDisplayElementAt(int row, int col, Object data)
	{
		return getValueAt(row, col);
	}

	public Class getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
			case CHECKBOX:
				return Boolean.class;

			case INDEX:
				return Number.class;
			default:
				break;
		}

		return String.class;
	}

	public boolean isCellEditable(int nRow, int nCol)
	{
		return (nCol == CHECKBOX);
	}

	public void updateDetails(int nRow)
	{

		Hashtable ht = milolpagelistprotocol.requestDetails(nRow);

		String status = (String) ht.get("status");
		if (status != null && status.compareTo("ok") == 0)
		{
			iiipagingtablemodel.Page page = getPageForRow(nRow);
			synchronized(page)
			{
				Vector data = (Vector) ht.get("report_entries");
				if (data != null)
				{
					TableEntry tableEntry = new TableEntry((String) data.get(0));
					page.setDataElementAt(tableEntry, nRow);
				}
			}
		}
	}

	public void setMode(int nMode)
	{
		if (nMode < OVERDUE || nMode > MAX_MODES)
			return;

		m_nMode = nMode;

		//We hide the checkbox column for every mode
		//except the returned mode.
		setHideCheckboxColumn(m_nMode != RETURNED);

		setColumnNames();
		fireTableStructureChanged();
	}

	//checkbox is the only thing that we are allowed to change.  Column is in actual coordinates.
	//Be sure to update the cache, since subsequent getValueAt is called.
	public void setValueAtActualCell(Object data, int nRow, int nCol)
	{
		if (m_nMode != RETURNED || nCol != CHECKBOX)
			return;

		Page p = getPageForRow(nRow);

		synchronized(p)
		{
			if (!p.isFilled())
				fillPage(p.getPageNum(), p.getPageStart());

			TableEntry entry = (TableEntry) p.getDataElement(nRow);
			entry.setCheckBox(((Boolean) data).booleanValue());
		}
	}

	public Object getActualValueAt(int nRow, int nCol)
	{
		Page p = getPageForRow(nRow);

		if(p == null)
			return "";

		synchronized(p)
		{
			if (!p.isFilled())
				fillPage(p.getPageNum(), p.getPageStart());

			TableEntry entry = (TableEntry) p.getDataElement(nRow);

			switch (nCol)
			{
				case INDEX:
					return new Integer(nRow + 1);

				case LOCATION:
					return entry.getLocationCode() + "-" + entry.getLocation();

				case HOME_LIB:
					return entry.getHomeLibCode() + "-" + entry.getHomeLib();

				case BARCODE:
					return entry.getBarcode();

				case CALL_NUM:
					return entry.getCallNumber();

				case TITLE:
					return entry.getTitle();

				case PATRON_NAME:
					return entry.getPatronName();

				case DATE:
					return m_nMode == OVERDUE ? entry.getDueDate() : entry.getUpdateDate();

				case CHECKBOX:
					return new Boolean(entry.getCheckBox());

				case RECORD_ID:
					if (m_nMode == PAGED)
					{
						if (entry.getNonIIIRecordID().compareTo("") != 0)
							return entry.getNonIIIRecordID();
						else
							return entry.getItemRecordID();
					}
					return entry.getRecordID();

				case -1:
					if (m_nMode == PAGED)
					{
						if (entry.getNonIIIRecordID().compareTo("") != 0)
							return entry.getNonIIIRecordID();
						else
							return entry.getRecordID();
					}
					return entry.getRecordID();

				case ITEM_NUM:
					return entry.getNonIIIRecordID().compareTo("") != 0 ? entry.getNonIIIRecordID() : entry.getItemRecordID();

				case CENTRAL:
					return entry.getCentral();

				case CENTRAL_DUEDATE:
					return entry.getCentralDuedate();

				case CENTRAL_HOLDS:
					return entry.getCentralHolds();

				case CENTRAL_STATUS:
					return entry.getCentralStatus();

				case DUEDATE:
					return entry.getDueDate();

				case ERROR_MESSAGE:
					return entry.getErrorMessage();

				case NON_III_RECID:
					if (entry.getNonIIIRecordID().compareTo("") != 0)
						return entry.getItemRecordID();
					return "";

				case OUTDATE:
					return entry.getOutDate();

				case UPDATEDATE:
					return entry.getUpdateDate();

				default:
					return "";
			}
		}
	}

	public void setSubSort(boolean Subsort)
	{
		this.bSubSort = Subsort;
	}

	public boolean sortModel(int nColumn, boolean bAscending)
	{
		String sSortColumn;

		switch (nColumn)
		{
			case LOCATION:
			sSortColumn = bSubSort ? LOCCALLNUM_STR : LOCATION_STR;
			break;

			case CALL_NUM:
			sSortColumn = CALL_NUM_STR;
			break;

			case BARCODE:
			sSortColumn = BARCODE_STR;
			break;

			case TITLE:
			sSortColumn = TITLE_STR;
			break;

			case HOME_LIB:
			sSortColumn = bSubSort ? HOMELIBPNAME_STR : HOME_LIB_STR;
			break;

			case RECORD_ID:
			sSortColumn = RECORD_ID_STR;
			break;

			case DATE:
			sSortColumn = (m_nMode == OVERDUE) ? DUEDATE_STR : UPDATE_DATE_STR;
			break;

			default:
			return false;
		}

		Hashtable ht = milolpagelistprotocol.sortReport(sSortColumn, bAscending);
		resetPages();

		if (ht != null)
		{
			String sTotals = (String) ht.get("totals");
			if (sTotals != null)
			{
				int nTotal = Integer.parseInt(sTotals);
				setSize(nTotal);
				fireTableDataChanged();
			}
		}
		return true;
	}

	//The actual table entry. One row in the final table
	private class TableEntry
	{
		private boolean m_bCheckBox;
		private String m_sRecordID;
		private String m_sHomeLib;
		private String m_sHomeLibCode;
		private String m_sBarcode;
		private String m_sCallNumber;
		private String m_sTitle;
		private String m_sLocation;
		private String m_sLocationCode;
		private String m_sDueDate;
		private String m_sUpdateDate;
		private String m_sOutDate;
		private String m_sPatronName;
		private String m_sItemRecordID;
		private String m_sCentral;
		private String m_sCentralDuedate;
		private String m_sCentralHolds;
		private String m_sCentralStatus;
		private String m_sNonIIIRecordID;
		private String m_sErrorMessage;

		public TableEntry(String sEntry)
		{
			iiitok tokens = new iiitok(sEntry, "\u0001");

			setCheckBox(false);

			if (tokens.hasMoreTokens())
				setItemRecordID(tokens.nextToken()); //item db code
			if (tokens.hasMoreTokens())
				setRecordID(tokens.nextToken()); //patron_num
			if (tokens.hasMoreTokens())
				setNonIIIRecordID(tokens.nextToken()); //non iii item record num
			if (tokens.hasMoreTokens())
				setTitle(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setBarcode(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setCallNumber(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setLocationCode(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setLocation(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setCentralStatus(tokens.nextToken());
			if (tokens.hasMoreTokens())
				tokens.nextToken();//iii status
			if (tokens.hasMoreTokens())
				tokens.nextToken();//non III message
			if (tokens.hasMoreTokens())
				setDueDate(datefield.format(tokens.nextToken(), false));
			if (tokens.hasMoreTokens())
				setOutDate(datefield.format(tokens.nextToken(), false));
			if (tokens.hasMoreTokens())
				setPatronName(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setHomeLibCode(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setHomeLib(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setUpdateDate(datefield.format(tokens.nextToken(), false));
			if (tokens.hasMoreTokens())
				setCentral(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setCentralDuedate(datefield.format(tokens.nextToken(), false));
			if (tokens.hasMoreTokens())
				setCentralHolds(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setCentralStatus(tokens.nextToken());
			if (tokens.hasMoreTokens())
				setErrorMessage(tokens.nextToken());
		}

		public void setCheckBox(boolean bSelected)
		{
			m_bCheckBox = bSelected;
		}

		public boolean getCheckBox()
		{
			return m_bCheckBox;
		}

		public void setTitle(String sTitle)
		{
			m_sTitle = sTitle;
		}

		public String getTitle()
		{
			return m_sTitle;
		}

		public void setCallNumber(String sCallNumber)
		{
			m_sCallNumber = sCallNumber;
		}

		public String getCallNumber()
		{
			return m_sCallNumber;
		}

		public void setLocation(String sLocation)
		{
			m_sLocation = sLocation;
		}

		public String getLocation()
		{
			return m_sLocation;
		}

		public void setLocationCode(String sLocationCode)
		{
			m_sLocationCode = sLocationCode;
		}

		public String getLocationCode()
		{
			return m_sLocationCode;
		}

		public void setHomeLib(String sHomeLib)
		{
			m_sHomeLib = sHomeLib;
		}

		public String getHomeLib()
		{
			return m_sHomeLib;
		}

		public void setHomeLibCode(String sHomeLibCode)
		{
			m_sHomeLibCode = sHomeLibCode;
		}

		public String getHomeLibCode()
		{
			return m_sHomeLibCode;
		}

		public void setRecordID(String sRecordID)
		{
			m_sRecordID = sRecordID;
		}

		public String getRecordID()
		{
			return m_sRecordID;
		}

		public void setBarcode(String sBarcode)
		{
			m_sBarcode = sBarcode;
		}

		public String getBarcode()
		{
			return m_sBarcode;
		}

		public void setDueDate(String sDueDate)
		{
			m_sDueDate = sDueDate;
		}

		public String getDueDate()
		{
			return m_sDueDate;
		}

		public void setUpdateDate(String sUpdateDate)
		{
			m_sUpdateDate = sUpdateDate;
		}

		public String getUpdateDate()
		{
			return m_sUpdateDate;
		}

		public void setOutDate(String sOutDate)
		{
			m_sOutDate = sOutDate;
		}

		public String getOutDate()
		{
			return m_sOutDate;
		}

		public void setPatronName(String sPatronName)
		{
			m_sPatronName = sPatronName;
		}

		public String getPatronName()
		{
			return m_sPatronName;
		}

		public void setItemRecordID(String sItemRecordID)
		{
			m_sItemRecordID = sItemRecordID;
		}

		public String getItemRecordID()
		{
			return m_sItemRecordID;
		}

		public void setCentral(String sCentral)
		{
			m_sCentral = sCentral;
		}

		public String getCentral()
		{
			return m_sCentral;
		}

		public void setCentralDuedate(String sCentralDuedate)
		{
			m_sCentralDuedate = sCentralDuedate;
		}

		public String getCentralDuedate()
		{
			return m_sCentralDuedate;
		}

		public void setCentralHolds(String sCentralHolds)
		{
			m_sCentralHolds = sCentralHolds;
		}

		public String getCentralHolds()
		{
			return m_sCentralHolds;
		}

		public void setCentralStatus(String sCentralStatus)
		{
			m_sCentralStatus = sCentralStatus;
		}

		public String getCentralStatus()
		{
			return m_sCentralStatus;
		}

		public void setNonIIIRecordID(String sNonIIIRecordID)
		{
			m_sNonIIIRecordID = sNonIIIRecordID;
		}

		public String getNonIIIRecordID()
		{
			return m_sNonIIIRecordID;
		}

		public void setErrorMessage(String sErrorMessage)
		{
			m_sErrorMessage = sErrorMessage;
		}

		public String getErrorMessage()
		{
			return m_sErrorMessage;
		}
	}
}
