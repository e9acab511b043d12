/*
 * Table model for saved notice jobs, built from a server response. setDataVector first loads the
 * "portlocas" name map, then parses each pipe-separated job string into a row vector. While
 * parsing, it turns the location, notice type, auto flag and printer into display text. The map
 * must be loaded first because the location text depends on it. Column k is served from element
 * k-1 of a row. The portloca, FTP and key columns are always hidden, and Auto and Template are
 * hidden by flags. A clone of the rows taken at load time lets sortModel return to server order.
 */
package com.taltalix;

import com.taltalix.print.Printer;
import com.taltalix.util.iiitok;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

//////////////////////////////////////////////////////////////////
// Class SavedNoticesTableModel
//
// It reads job data from the server response and sets up columns for the table.
//////////////////////////////////////////////////////////////////
class SavedNoticesTableModel extends BasicTableModel
{
	/**
	 * Column indexes. Every column except INDEX reads element index-1 of a row, so this order must
	 * match the token order in parseEntry.
	 */
	public static final int INDEX=0;
	public static final int JOBNAME=1;
	public static final int PORTLOCA=2;
	public static final int LOCATION=3;
	public static final int TYPE=4;
	public static final int AUTO=5;
	public static final int FTP=6;
	public static final int PRINTER=7;
	public static final int TEMPLATE=8;
	public static final int INITIAL=9;
	public static final int LASTRUN=10;
	public static final int KEY=11;
	public static final int MAX_COLUMN=12;
	/**
	 * Shown in the printer column when the printer token is not a positive integer.
	 */
	public static final String UNSET_PRINTER_STRING = "not_set_error"; 

	public static milstring m_String=milstring.getInstance();

	private Vector m_DataVector;	// data elements of table
	/**
	 * Copy of the rows in server order, refreshed by setDataVector and restored by sortModel for
	 * index 0.
	 */
	private Vector m_SavedDataVector; //saved data for index sorting
	/**
	 * Maps a portloca code to its display name, filled from "portlocas" entries of the form
	 * code|name.
	 */
	private Hashtable m_PortlocaHash;
	/**
	 * False hides the Auto column; it is set false when the notices protocol is version 1, or
	 * through setShowAuto.
	 */
	private boolean bShowAuto = true;
	/**
	 * True only when both settings are on; only then is the job-specific Template column shown.
	 */
	private boolean m_hasSpiffyNaught = false;
	////////////////////////////////////////////////
	// Default Constructor
	//
	////////////////////////////////////////////////
	public SavedNoticesTableModel()
	{
		m_hasSpiffyNaught =
			EOFactory.getEOBoolean("dp2008_spiffynaught", false) &&
			EOFactory.getEOBoolean("pt_enable", false);

		m_DataVector=new Vector();
		m_SavedDataVector=new Vector();
		m_PortlocaHash=new Hashtable();
		if(milnoticesprotocol.getVersion() == 1)
			bShowAuto = false;
	}

	public int getColumnCount()
	{
		return MAX_COLUMN;
	}

	public int getActualRowCount()
	{
		// Counts stored rows, including rows that parsed short.
		return m_DataVector.size();
	}

	////////////////////////////////////////////////
	// getValueAt()
	//
	// Get the value of a particular column in
	// a particular row.
	//
	////////////////////////////////////////////////
	public Object getActualValueAt(int iRow, int iCol)
	{
		Vector v;

		// A row outside the range returns a blank instead of throwing.
		if((iRow<0)||(iRow>=getRowCount()))
			return " ";

		// Element k holds column k+1. A short row shows a blank for each column it lacks.
		v=(Vector)m_DataVector.elementAt(iRow);
		if(iCol!=INDEX && iCol-1>=v.size())
			return " ";

		// Example: a row of 4 elements shows TYPE (4), which needs element 3, but AUTO (5) needs
		// element 4 and gets a blank.
		switch(iCol)
		{
			case INDEX:
				// The number is the 1-based display position, not stored data, so it changes after
				// sorting.
				return new Integer(iRow+1);
			case JOBNAME:
				return v.elementAt(0);
			case PORTLOCA:
				return v.elementAt(1)/* portloca */;
			case LOCATION:
				return v.elementAt(2)/* location */;
			case TYPE:
				return v.elementAt(3)/* notice type */;
			case AUTO:
				return v.elementAt(4)/* auto notice */;
			case FTP:
				return v.elementAt(5)/* ftp */;
			case PRINTER:
				return v.elementAt(6)/* printer */;
			case TEMPLATE:
				return v.elementAt(7)/* template */;
			case INITIAL:
				return v.elementAt(8) /* initial */;
			case LASTRUN:
				// LASTRUN is the only column formatted on read; the stored string is passed to
				// datefield.format.
				return datefield.format((String)v.elementAt(9)/* lastrun */, true);
			case KEY:
				return v.elementAt(10) /* key */;
			default:
				return " ";
		}
	}

	////////////////////////////////////////////////
	// getColumnName()
	//
	// Get the name of a particular column of
	// the table.
	//
	////////////////////////////////////////////////
	public String getColumnName(int iCol)
	{
		// The hidden PORTLOCA, FTP and KEY columns have no case and get a blank header.
		switch(iCol)
		{
			case INDEX:
				return m_String.getString("#");
			case JOBNAME:
				return m_String.getString("Job Name");
			case LOCATION:
				return m_String.getString("Location");
			case TYPE:
				return m_String.getString("Notice Type");
			case AUTO:
				return m_String.getString("Auto");
			case PRINTER:
				return m_String.getString("Printer");
			case TEMPLATE:
				return m_String.getString("Template");
			case INITIAL:
				return m_String.getString("Login");
			case LASTRUN:
				return m_String.getString("Last Time Sent");
			default:
				return " ";
		}
	}

	////////////////////////////////////////////////
	// getColumnClass()
	//
	// Get the class of specific column.
	//
	////////////////////////////////////////////////
	public Class getColumnClass(int iCol)
	{
		// Only INDEX holds Integer values, the ones created in getActualValueAt.
		if(iCol==INDEX)
			return Integer.class;
		else
			return String.class;
	}

	public float getColumnWeight(int iCol)
	{
		// The default of 0.3 covers JOBNAME, PRINTER and the hidden columns.
		switch(iCol)
		{
			case INDEX:
				return 0.1f;
			case TYPE:
				return 0.2f;
			case AUTO:
				return 0.1f;
			case TEMPLATE:
				return 0.2f;
			case INITIAL:
				return 0.2f;
			case LOCATION:
				return 0.2f;
			case LASTRUN:
				return 0.2f;
			default:
				return 0.3f;
		}
	}

	public void setShowAuto(boolean bShow)
	{
		bShowAuto = bShow;
	}

	public boolean isColumnHidden(int iCol)
	{

		if(!bShowAuto && iCol == AUTO)
		{
			return true;
		}
		// These columns stay in each row's data but are never displayed.
		if(iCol==PORTLOCA || iCol==KEY || iCol==FTP)
		{
			return true;
		}
		if(!m_hasSpiffyNaught && iCol==TEMPLATE) { // job-specific template
			return true;
		}
		return false;
	}

	/**
	 * Counts the visible columns from 0 through iColumn, then subtracts one. Example with Auto
	 * shown and Template hidden: for PRINTER (7), INDEX, JOBNAME, LOCATION, TYPE, AUTO and PRINTER
	 * are visible, giving 5. A hidden column such as PORTLOCA (2) gets 1, the index of the visible
	 * column before it.
	 */
	public int getVisualIndex(int iColumn)
	{
		int i;
		int iVisualIndex;

		iVisualIndex=-1;
		for(i=0;i<=iColumn;i++)
		{
			// since isHidden may exploit a row model or cached column model, column index
			// can be material in testing whether a column is hidden.
			if(!isColumnHidden(i))
			{
				iVisualIndex++;
			}
		}
		return iVisualIndex;
	}

	////////////////////////////////////////////////
	// setDataVector()
	//
	// Set data to this model.
	//
	////////////////////////////////////////////////
	public void setDataVector(Hashtable hServerResponse)
	{
		Vector vData, vEntry, vPortloca;
		int i;

		// The rows and the name map are both cleared first, so with a response lacking
		// "portlocas", every "current" location shows as unknown.
		m_DataVector.clear();
		m_PortlocaHash.clear();

		vPortloca=(Vector)hServerResponse.get("portlocas");
		if(vPortloca!=null)
			for(i=0;i<vPortloca.size();i++)
			{
				iiitok iiitokTemp;
				String sAdd;

				// An entry with only one token adds nothing to the map.
				iiitokTemp=new iiitok((String)vPortloca.elementAt(i), "|");
				if(iiitokTemp.hasMoreTokens())
				{
					sAdd=iiitokTemp.nextToken();
					if(iiitokTemp.hasMoreTokens())
						m_PortlocaHash.put(sAdd, iiitokTemp.nextToken());
				}
			}

		// Without "jobs" the method returns with the rows already cleared, before the snapshot and
		// the change event.
		vData=(Vector)hServerResponse.get("jobs");
		if(vData==null)
			return;

		for(i=0;i<vData.size();i++)
		{
			String sEntry=(String)vData.elementAt(i);
			vEntry=parseEntry(sEntry);
			if(vEntry!=null)
				m_DataVector.add(vEntry);
		}
		// Snapshot taken after parsing, so index 0 in sortModel restores this order.
		m_SavedDataVector = (Vector)m_DataVector.clone();
		fireTableDataChanged();
	}

	////////////////////////////////////////////////
	// parseEntry()
	//
	// Parse data from input string.
	//
	////////////////////////////////////////////////
	private Vector parseEntry(String sEntry)
	{
		Vector v;
		String sAdd;
		String sPortloca;
		String sAuto;
		String sFTP;

		// Empty entries and entries with no '|' return null, and setDataVector skips them.
		if(sEntry==null||sEntry.length()==0)
			return null;

		if(sEntry.indexOf('|')<0)
			return null;

		v=new Vector();

		// Tokens are read in the fixed column order, and the first missing token ends the row,
		// which leaves a short vector. Example: "J1|p1|current|odue" yields J1, p1, the name
		// mapped to p1 (or "Unknown Location") and "Overdue".
		iiitok iiitokTemp=new iiitok(sEntry, "|");

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sAdd=iiitokTemp.nextToken();
		v.add(sAdd); // jobname

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sPortloca=iiitokTemp.nextToken();
		v.add(sPortloca); // portloca

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sAdd=iiitokTemp.nextToken();
		v.add(locationToString(sAdd, sPortloca)); // location

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sAdd=iiitokTemp.nextToken();
		v.add(noticesTypeToString(sAdd)); // notices type

		if(!iiitokTemp.hasMoreTokens())
			return v;
		// The raw auto and FTP tokens are kept in locals because printerToString needs them, while
		// the row stores the auto flag as display text.
		sAuto=iiitokTemp.nextToken();
		v.add(autoNoticeToString(sAuto)); // isauto

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sFTP=iiitokTemp.nextToken();
		v.add(sFTP); // FTP

		if(!iiitokTemp.hasMoreTokens())
			return v;
		sAdd=iiitokTemp.nextToken();
		v.add(printerToString(sAdd, sFTP, sAuto)); // printer

		if(!iiitokTemp.hasMoreTokens())
			return v;
		v.add(iiitokTemp.nextToken()); // template

		if(!iiitokTemp.hasMoreTokens())
			return v;
		v.add(iiitokTemp.nextToken()); // initial

		if(!iiitokTemp.hasMoreTokens())
			return v;
		v.add(iiitokTemp.nextToken()); // lastrun

		if(!iiitokTemp.hasMoreTokens())
			return v;
		v.add(iiitokTemp.nextToken()); // key

		return v;
	}

	////////////////////////////////////////////////
	// stringToNoticesType()
	//
	// It converts a localized string to the
	// notice type code in server.
	//
	////////////////////////////////////////////////
	public String stringToNoticesType(String sNoticesType)
	{
		// Inverse of noticesTypeToString: it matches the localized label exactly, case included,
		// and returns the server code. An unknown label gives an empty string.
		if(sNoticesType.compareTo(m_String.getString("Overdue"))==0)
			return "odue";
		else
		if(sNoticesType.compareTo(m_String.getString("Hourly Overdue"))==0)
			return "hrodue";
		else
		if(sNoticesType.compareTo(m_String.getString("Recall"))==0)
			return "recall";
		else
		if(sNoticesType.compareTo(m_String.getString("Hold Pickup Only"))==0)
			return "holdpickup";
		else
		if(sNoticesType.compareTo(m_String.getString("Hold Cancellation Only"))==0)
			return "holdcancel";
		else
		if(sNoticesType.compareTo(m_String.getString("Pickup and Cancellation"))==0)
			return "holdboth";
		else
		if(sNoticesType.compareTo(m_String.getString("Item Paging Slips"))==0)
			return "pageslip";
		else
		if(sNoticesType.compareTo(m_String.getString("INN-Reach Paging Slips"))==0)
			return "ir_pageslip";
		else
		if(sNoticesType.compareTo(m_String.getString("INN-Reach Paging List"))==0)
			return "ir_pagelist";
		else
		if(sNoticesType.compareTo(m_String.getString("Pickup Anywhere Paging Slips"))==0)
			return "ir_pua_pageslip";
		else
		if(sNoticesType.compareTo(m_String.getString("Bib Paging List"))==0)
			return "bibpagelist";
                else
		if(sNoticesType.compareTo(m_String.getString("Item Paging List"))==0)
			return "itempagelist";
		else
		if(sNoticesType.compareTo(m_String.getString("Manual Fines"))==0)
			return "manualfines";
		else
		if(sNoticesType.compareTo(m_String.getString("Fines"))==0)
			return "fines";
		else
		if(sNoticesType.compareTo(m_String.getString("Bills"))==0)
			return "bills";
		else
		if(sNoticesType.compareTo(m_String.getString("Adjustments"))==0)
			return "adjustments";
		else
		if(sNoticesType.compareTo(m_String.getString("All Bills and Fines"))==0)
			return "allbillsfines";
		else
		if(sNoticesType.compareTo(m_String.getString("Statement of Charges"))==0)
			return "prcharges";
		else
		if(sNoticesType.compareTo(m_String.getString("Organization Charges"))==0)
			return "prorgcharges";
		else
		if(sNoticesType.compareTo(m_String.getString("Statement of Checked-out Items"))==0)
			return "prcheckouts";
		else
		if(sNoticesType.compareTo(m_String.getString("Courtesy"))==0)
			return "prenotices";
		else
		if(sNoticesType.compareTo(m_String.getString("Unsuccessful TNS Overdue"))==0)
			return "failedtnsodue";
		else
		if(sNoticesType.compareTo(m_String.getString("Unsuccessful TNS Pickup"))==0)
			return "failedtnsholdpickup";

		return "";
	}

	////////////////////////////////////////////////
	// noticesTypeToString()
	//
	// Map from notice type codes to a
	// localized string.
	//
	////////////////////////////////////////////////
	private String noticesTypeToString(String sNoticesType)
	{
		// Exact, case-sensitive match on the server code; an unknown code shows as an empty
		// string.
		if(sNoticesType.compareTo("odue")==0)
			return m_String.getString("Overdue");
		else
		if(sNoticesType.compareTo("hrodue")==0)
			return m_String.getString("Hourly Overdue");
		else
		if(sNoticesType.compareTo("recall")==0)
			return m_String.getString("Recall");
		else
		if(sNoticesType.compareTo("holdpickup")==0)
			return m_String.getString("Hold Pickup Only");
		else
		if(sNoticesType.compareTo("holdcancel")==0)
			return m_String.getString("Hold Cancellation Only");
		else
		if(sNoticesType.compareTo("holdboth")==0)
			return m_String.getString("Pickup and Cancellation");
		else
		if(sNoticesType.compareTo("pageslip")==0)
			return m_String.getString("Item Paging Slips");
		else
		if(sNoticesType.compareTo("ir_pageslip")==0)
			return m_String.getString("INN-Reach Paging Slips");
		else
		if(sNoticesType.compareTo("ir_pagelist")==0)
			return m_String.getString("INN-Reach Paging List");
		else
		if(sNoticesType.compareTo("ir_pua_pageslip")==0)
			return m_String.getString("Pickup Anywhere Paging Slips");
		else
		if(sNoticesType.compareTo("bibpagelist")==0)
			return m_String.getString("Bib Paging List");
                else
		if(sNoticesType.compareTo("itempagelist")==0)
			return m_String.getString("Item Paging List");
		else
		if(sNoticesType.compareTo("manualfines")==0)
			return m_String.getString("Manual Fines");
		else
		if(sNoticesType.compareTo("fines")==0)
			return m_String.getString("Fines");
		else
		if(sNoticesType.compareTo("bills")==0)
			return m_String.getString("Bills");
		else
		if(sNoticesType.compareTo("adjustments")==0)
			return m_String.getString("Adjustments");
		else
		if(sNoticesType.compareTo("allbillsfines")==0)
			return m_String.getString("All Bills and Fines");
		else
		if(sNoticesType.compareTo("prcharges")==0)
			return m_String.getString("Statement of Charges");
		else
		if(sNoticesType.compareTo("prorgcharges")==0)
			return m_String.getString("Organization Charges");
		else
		if(sNoticesType.compareTo("prcheckouts")==0)
			return m_String.getString("Statement of Checked-out Items");
		else
		if(sNoticesType.compareTo("prenotices")==0)
			return m_String.getString("Courtesy");
		else
		if(sNoticesType.compareTo("failedtnsodue")==0)
			return m_String.getString("Unsuccessful TNS Overdue");
		else
		if(sNoticesType.compareTo("failedtnsholdpickup")==0)
			return m_String.getString("Unsuccessful TNS Pickup");

		return "";
	}

	////////////////////////////////////////////////
	// locationToString()
	//
	// Convert location string to localized
	// string.
	//
	////////////////////////////////////////////////
	private String locationToString(String sLocation, String sPortloca)
	{
		// "alllocs" shows as All, and "current" shows the name mapped to this row's portloca. Any
		// other value is shown unchanged.
		if(sLocation.compareTo("alllocs")==0)
			return m_String.getString("All");

		if(sLocation.compareTo("current")==0)
		{
			String ploc = (String)m_PortlocaHash.get(sPortloca);
			if(ploc != null)
			{
				return ploc;
			}
			else
			{
				return m_String.getString("Unknown Location");
			}
		}
		return sLocation;
	}

	////////////////////////////////////////////////
	// autoNoticeToString()
	//
	// Map from server return to localized string.
	//
	////////////////////////////////////////////////
	private String autoNoticeToString(String sAuto)
	{
		// Only exactly "1" means Yes; anything else, an empty token included, means No.
		if(sAuto.compareTo("1")==0)
			return m_String.getString("Yes");

		return m_String.getString("No");
	}

	////////////////////////////////////////////////
	// printerToString()
	//
	// Map printer numbers to strings.
	//
	////////////////////////////////////////////////

	private String printerToString(String sPrinter, String sFTP, String sAuto)
	{
		// Auto jobs sent by FTP show FTP whatever the printer token holds.
		if ( sAuto.equals("1") && sFTP.equals("1") )
		{
			return m_String.getString("FTP");
		}

		int nPrinterID = -1;
		try
		{
			// A non-numeric token leaves -1, so it is treated like any value below 1. Example: "0"
			// or "x" gives UNSET_PRINTER_STRING. "3" looks up printer 3 and falls back to "Not set
			// for login" if the lookup returns null.
			nPrinterID = Integer.parseInt( sPrinter );
		} catch ( NumberFormatException nfe )
		{
			// Do nothing
		}

		if ( nPrinterID < 1 )
		{
			return UNSET_PRINTER_STRING;
		}

		milprinter mp = milprinter.getFormPrinter();
		Printer p = mp.lookupPrinterByID( sPrinter );
		return (p != null) ? p.getDescription() : m_String.getString("Not set for login"); 
	}

	////////////////////////////////////////////////
	// clear()
	//
	//
	////////////////////////////////////////////////
	public void clear()
	{
		// Only the rows are cleared; the saved copy and the portloca map stay until the next
		// setDataVector.
		m_DataVector.clear();
	}
	
	public boolean sortModel(int index, boolean inc)
	{
		System.out.println("getVisualIndex(this.LASTRUN)" + this.getVisualIndex(10));
		// An empty table reports that no sort took place.
		if(this.m_DataVector.size()<=0)return false;
		if(index==0)
		{
			// Index 0 (INDEX) restores the load order from a fresh clone, so later in-place sorts
			// never alter the snapshot.
			this.m_DataVector = (Vector)this.m_SavedDataVector.clone();			
			return true;
		}
		
		Comparator c=null;
		// index-1 is the row element behind model column index, the same offset getActualValueAt
		// uses. A descending sort wraps the comparator in a reverse.
		c=new miltablemodel.RowStringComparator(index-1);
		if (!inc)
			c = new miltablemodel.ReverseComparator(c);
		// Sorts in place, so the INDEX column then numbers rows by their new positions.
		Collections.sort(m_DataVector, c);

		return true;
	}

}
