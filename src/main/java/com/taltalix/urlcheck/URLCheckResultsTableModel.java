/*
 * Parses lines of a URL check report into entries and shows them as table rows, hiding rows whose
 * error type has its checkbox cleared and optionally reordering the rest by a column. setResults
 * builds the entry list, then createMap builds m_aMap, the data indices of visible rows; sort
 * builds m_aSortedMap over those, and viewToModel sends each view row through the sorted map
 * first, then the filter map. A "NEW URL" line attaches a replacement URL to the entry parsed just
 * before it. Editing the new URL or the selection column marks entries for getSelectedEntries, and
 * rows with CHANGED status cannot be selected.
 */
package com.taltalix.urlcheck;

import com.taltalix.BasicTableModel;
import com.taltalix.RowSelector;
import com.taltalix.record.RecordID;

import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBox;

public class URLCheckResultsTableModel extends BasicTableModel
	implements RowSelector
{
	public final static int ROW_COL=0;
	public final static int RECORD_ID_COL=1;
	public final static int URL_LAUNCH_COL=2;
	public final static int URL_COL=3;
	public final static int ERROR_COL=4;
	public final static int NEWURL_LAUNCH_COL=5;
	public final static int NEWURL_COL=6;
	public final static int SELECTED_COL=7;

	/**
	 * The constructor overwrites these with localized text looked up by the keys kept in COLKEYS.
	 */
	private static String[] COLNAMES = 
	{
		"#",
		"Record #",
		"Go",
		"URL",
		"Error",
		"Go",
		"New URL",
		"",
	};

	/**
	 * Cloned at class initialization, before any constructor overwrites COLNAMES, so the original
	 * keys survive every later construction.
	 */
	private static final String[] COLKEYS = COLNAMES.clone();

	private Vector					m_vData;	// current set of table data
	/**
	 * Only the first m_nMapSize slots are meaningful; the array is sized to the full data so every
	 * entry could fit.
	 */
	private int[]					m_aMap;		// mapping for allowed errors
	/**
	 * When non-null its values are already data indices, because sort passes each position through
	 * m_aMap; null means filter order.
	 */
	private int[]					m_aSortedMap;
	private int						m_nMapSize;
	private boolean					m_bEditable = true;


	public URLCheckResultsTableModel()
	{
		for(int i=0; i < COLNAMES.length; i++)
			COLNAMES[i] = URLCheckReportPanel.m_String.getString(COLKEYS[i]);

		this.m_vData = new Vector();
	}

	
	/**
	 * Blank lines are ignored; a line identical to an earlier one, or one that fails to parse, is
	 * dropped together with the NEW URL line that follows it. Error counts are reset first and
	 * then raised once per unique entry.
	 */
	public void setResults(Vector vLines)
	{
		HashMap	m_hHashEntries	= null;
		boolean	bSkip			= false;

		m_hHashEntries = new HashMap();
		m_vData.clear();

		// reset counts on errors
		URLCheckError[] aErrors = URLCheckError.getUsedErrors();
		for (int i=0; i<aErrors.length; i++)		
			aErrors[i].resetCount();

		if (vLines == null) 
		{
			createMap();
			fireTableDataChanged();
			return;
		}

		for (int i=0; i<vLines.size(); i++)		
		{
			String sLine = (String)vLines.elementAt(i);
			if (sLine.startsWith("NEW URL")) 
			{
				// grab the URL off the string
				if (!bSkip)
					((Entry)m_vData.elementAt(m_vData.size()-1)).setNewURL(sLine.substring(12).trim());
			}
			else if (sLine.trim().length() != 0)
			{
				try
				{
					if (m_hHashEntries.get(sLine) != null)
						bSkip	= true;
					else
					{
						bSkip	= false;
						Entry entry = new Entry(sLine);
						m_vData.add(entry);
						m_hHashEntries.put(sLine, entry);
						entry.getError().incrementCount();
					}
				}
				catch(ParseException pe)
				{
					// Without this, the NEW URL line after a bad line would be attached to the
					// previous, unrelated entry.
					bSkip	= true;
					System.out.println("Unable to parse " +
						pe.getMessage() + " in url_report");
				}
			}
		}

		m_hHashEntries.clear();
		m_hHashEntries = null;
		createMap();
	}


	/**
	 * Example: with five entries where only entries 0, 2 and 3 have an error whose checkbox is
	 * selected, m_aMap becomes {0,2,3,0,0} and m_nMapSize is 3.
	 */
	public void createMap()
	{
		// reset to the default (unsorted) order
		sortDefault();

		int j = 0;
		m_aMap = new int[m_vData.size()];
		for (int i = 0; i < m_vData.size(); i++)
		{
			Entry entry = getDataEntryAt(i);
			URLCheckError error = entry.getError();
			JCheckBox checkBox = error.getCheckBox();
			if (checkBox.isSelected())
				m_aMap[j++] = i;
		}
		m_nMapSize = j;
		fireTableDataChanged();
	}


	public int getActualRowCount()
	{
		return m_nMapSize;
	}


	public int getColumnCount()
	{
		return COLNAMES.length;
	}


	private int viewToModel(int nRow)
	{
		if (m_aSortedMap != null)
			return m_aSortedMap[nRow];
		else if (m_aMap != null)
			return m_aMap[nRow];
		else
			return nRow;
	}


	public Object getActualValueAt(int rowIn, int column)
	{
		int row = viewToModel(rowIn);

		if (this.getActualRowCount() == 0 || rowIn >= this.getActualRowCount())
			return "";

		switch(column)
		{
			case ROW_COL:
				// Shows the view position, not the data index, so numbering stays 1..n after
				// sorting or filtering.
				return new Integer(rowIn+1);

			case RECORD_ID_COL:
			{
				return getDataEntryAt(row).getRecordID(); 
			}

			case URL_LAUNCH_COL:
				return null; 

			case URL_COL:
			{
				String sURL = getDataEntryAt(row).getURL();
				// Returns a URL object when the text parses, otherwise the raw string, so this
				// column can hold either type.
				try
				{
					return new URL(sURL);
				} 
				catch(Exception e)
				{
					return sURL;
				}
			}

			case ERROR_COL:
				return getDataEntryAt(row).getError();

			case NEWURL_LAUNCH_COL:
				return null; 

			case NEWURL_COL:
			{
				String sNewURL = getDataEntryAt(row).getNewURL();
				try
				{
					return new URL(sNewURL);
				} 
				catch(Exception e)
				{
					return sNewURL;
				}
			}

			case SELECTED_COL:
			{
				return new Boolean(getDataEntryAt(row).isSelected());
			}

		}

		return "";

	}


	public String getColumnName(int column)
	{
		return COLNAMES[column];
	}


	public Class getColumnClass(int column)
	{
		switch(column)
		{
			case ROW_COL:
				return Number.class;

			case RECORD_ID_COL:
				return RecordID.class;

			case URL_LAUNCH_COL:
				return Action.class;

			case URL_COL:
				return URL.class;

			case ERROR_COL:
				return URLCheckError.class;

			case NEWURL_LAUNCH_COL:
				return Action.class;

			case NEWURL_COL:
				return URL.class;

			case SELECTED_COL:
				return Boolean.class;

		}

		return String.class;
	}

	
	public void setEditable(boolean bEditable)
	{
		m_bEditable = bEditable;
	}


	public boolean isEditable()
	{
		return m_bEditable;
	}
	

	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		return (columnIndex == NEWURL_COL || 
							columnIndex == SELECTED_COL) && isEditable();
	}


	public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex) 
	{
		Entry entry = getEntryAtActualRow(rowIndex);
		if (columnIndex == NEWURL_COL) 
		{
			if (aValue == null) 
				aValue	= "";
			
			String sOldNewURL = entry.getNewURL();
			String sNewNewURL = aValue.toString();
			entry.setNewURL(sNewNewURL);
			entry.setSelected(sNewNewURL.length() > 0 && !sNewNewURL.equals(sOldNewURL));
			fireTableCellUpdated(rowIndex, columnIndex);
		} 
		else if (columnIndex == SELECTED_COL) 
		{
			// Toggles whatever aValue holds and fires no change event.
			entry.setSelected(!entry.isSelected());
		}
	}

	
	/**
	 * Out-of-range rows give null rather than throwing.
	 */
	public Entry getEntryAtActualRow(int nRow)
	{
		if (nRow < 0 || nRow >= this.getActualRowCount())
			return null;

		int dataRow = this.viewToModel(nRow);

		return this.getDataEntryAt(dataRow);
	}


	
	private Entry getDataEntryAt(int nRow)
	{
		if (nRow < 0 || nRow >= m_vData.size())
			return null;

		return (Entry)m_vData.elementAt(nRow);

	}
	
	/**
	 * Walks visible rows in view order, so the result follows the current sort, and selected
	 * entries hidden by a cleared error checkbox are left out.
	 */
	public Entry[] getSelectedEntries()
	{
		Vector v = new Vector();
		for (int i=0; i<getActualRowCount(); i++)
		{
			Entry entry = getEntryAtActualRow(i);
			if (entry.isSelected())
				v.add(entry);
		}

		Entry[] entries = new Entry[v.size()];
		v.toArray(entries);

		return entries;
	}


	private boolean sortDefault()
	{
		m_aSortedMap = null;
		return true;
	}


	/**
	 * Insertion sort over visible rows, collecting filter positions in vSorted and translating
	 * them to data indices at the end. Null values compare as "" and non-Comparable values by
	 * their toString.
	 */
	private boolean sort(int nCol, boolean bAscending)
	{
		Comparable obj1;
		Comparable obj2;

		// Cleared before reading values so getActualValueAt resolves positions through m_aMap
		// alone; a leftover sorted map would read the wrong rows.
		m_aSortedMap = null;

		Vector vSorted = new Vector(m_nMapSize);

		for (int i=0; i<m_nMapSize; i++)
		{
			Object obj = getActualValueAt(i, nCol);
			if (obj == null)
				obj = "";

			if (obj instanceof Comparable)
				obj1 = (Comparable)obj;
			else
				obj1 = obj.toString();

			int j;
			for(j=0; j < vSorted.size(); j++)
			{
				obj = getActualValueAt(((Integer)vSorted.elementAt(j)).intValue(), nCol);	
				if (obj == null)
					obj = "";

				if (obj instanceof Comparable)
					obj2 = (Comparable)obj;
				else
					obj2 = obj.toString();
		
				// Insertion sort: the row goes ahead of the first row it compares less than or
				// equal to (greater than or equal to when bAscending is false), so on equal values
				// the later row lands ahead of the earlier one.
				if((bAscending && obj1.compareTo(obj2) <= 0) ||
							(!bAscending && obj1.compareTo(obj2) >= 0))
					break;
			}

			vSorted.insertElementAt(new Integer(i), j);
		}

		System.out.println("sorted vec = " + vSorted);

		m_aSortedMap = new int[m_nMapSize];
	
		// Example: m_aMap {0,2,3} and vSorted [2,0,1] give m_aSortedMap {3,0,2}, which viewToModel
		// returns directly.
		for (int i=0; i < vSorted.size(); i++)
			m_aSortedMap[i] = m_aMap[((Integer)vSorted.elementAt(i)).intValue()];
		
		return true;
	}	


	/**
	 * ROW_COL restores filter order; the launch and selection columns report false and stay
	 * unsorted.
	 */
	protected boolean sortModel(int column, boolean ascending)
	{
		System.out.println("sorting " + column);

		switch(column)
		{
			case ROW_COL:
				return sortDefault();

			case RECORD_ID_COL:
			case URL_COL:
			case ERROR_COL:
			case NEWURL_COL:
				return sort(column, ascending);
 
			case URL_LAUNCH_COL:
			case NEWURL_LAUNCH_COL:
			case SELECTED_COL:
				return false;

		}

		return false;

	}


	public boolean isRowSelectable(int nRow)
	{
		return isActualRowSelectable(getActualRow(nRow));
	}


	public boolean isActualRowSelectable(int row)
	{
		Entry entry = this.getEntryAtActualRow(row);

		if (entry == null) 
			return false;

		// Rows already marked CHANGED are excluded from selection, as are rows with no entry.
		if (entry.getStatus().equals(Entry.Status.CHANGED))
			return false;

		return true;
	}

	public static class Entry
	{
		/**
		 * The three instances are told apart only by identity, since Status overrides no methods.
		 */
		public static class Status 
		{
			public final static Status OK = new Status();
			public final static Status CHANGED = new Status();
			public final static Status BUSY	= new Status();
		}
		
		private static final String sDELIM = " ";
		private static final String sAltDELIM = "\t";
		/**
		 * Records which delimiter the line used so parseURL searches for the code with the same
		 * separator.
		 */
		private String sDelim = sDELIM;
		private String	im_sRecordID;
		private RecordID im_RecordID = null;
		private String	im_sURL;
		private URLCheckError im_Error;
		private String	im_sNewURL;
		private Status	im_Status	= Status.OK;
		private int		im_nIndex;
		private boolean im_bNewURLValid = true;
		private boolean im_bSelected=false;
		static HashMap	im_hRecords = new HashMap();

		public Entry(String sEntry)
			throws ParseException
		{
			String sTempEntry = sEntry;
			int	error_code = -1;
			ArrayList items = new ArrayList();
			int	code_position = -1;
			int item_count = 0;

			StringTokenizer tokenizer = new StringTokenizer(sEntry, sAltDELIM);

			if (tokenizer.countTokens() <= 2)
				tokenizer = new StringTokenizer(sEntry, sDELIM);
			else
				sDelim = sAltDELIM;

			try
			{
				// Ends only when nextToken throws after the last token.
				while (true)
				{
					String token = tokenizer.nextToken();				
					items.add(token.trim());
					item_count++;
				}
			} 
			catch (NoSuchElementException nsee)
			{
			}

			// Starting at 1 keeps a numeric record ID from being taken as the code; a later number
			// overrides an earlier one.
			for (int i = 1; i < item_count; i++)
			{
				try
				{
					String error_code_str = (String)items.get(i);
					// this may throw a number format exception
					int val = Integer.parseInt(error_code_str);
					error_code = val;
					code_position = i;
				} catch (NumberFormatException nfe)
				{
				}
			}

			if (code_position < 2)
				throw new ParseException("Invalid entry: " + sEntry, 0);

			im_sRecordID = (String)items.get(0);

			im_sURL = parseURL(code_position, items, sEntry);
			im_Error = URLCheckError.getError(error_code);

		}

		/**
		 * Defaults the new URL to the original one only if none was set, and tests its validity.
		 */
		public void fill()
		{
			if (im_sNewURL == null)
			{
				im_sNewURL = im_sURL;
				im_bNewURLValid = testURL(im_sNewURL);
			}
			
		}

		public RecordID getRecordID()
		{
			// Resolved on first call and cached afterwards.
			if (im_RecordID == null)
				im_RecordID = RecordID.getRecordID(im_sRecordID);

			return im_RecordID;
		}

		public String parseURL(int code_position, ArrayList items, String sEntry)
			throws ParseException
		{
			try
			{
				// With the code at index 2, the URL is exactly one token; otherwise it spans
				// several tokens and is cut from the raw line so its inner delimiters survive.
				if (code_position == 2)
				{
					return (String)items.get(1);
				} 
				else
				{
					int start = sEntry.indexOf((String)items.get(1));
					String code_str = sDelim + (String)items.get(code_position) + sDelim;
					int end = sEntry.lastIndexOf(code_str);
					// In the example above " 404 " is not found because 404 ends the line, so the
					// search falls back to the bare code.
					if (end < start)
					{
						code_str = (String)items.get(code_position);
						end = sEntry.lastIndexOf(code_str);
					}
					return sEntry.substring(start, end).trim();
				}
			} catch (StringIndexOutOfBoundsException siobe)
			{
				throw new ParseException("Invalid entry:" +
					"StringIndexOutOfBoundsException: " + sEntry, 0);
			}
		}


		public String getURL() {return im_sURL;}
		public URLCheckError getError() {return im_Error;}
		public String getNewURL() {return im_sNewURL;}
		/**
		 * Null or blank clears the new URL but leaves im_bNewURLValid at its previous value.
		 */
		public void setNewURL(String sURL) 
		{
			if (sURL == null || sURL.trim().length() == 0)
			{
				im_sNewURL = null;
			} 
			else
			{
				im_sNewURL = sURL;
				im_bNewURLValid = testURL(sURL);
			}
		}
		

		public Status getStatus() 
		{
			return im_Status;
		}

		
		public void setStatus(Status status) 
		{
			im_Status = status;
		}


		public boolean isSelected()
		{
			return im_bSelected;
		}


		public void setSelected(boolean bSelected)
		{
			im_bSelected = bSelected;
		}


		public boolean isNewURLValid() 
		{
			return im_bNewURLValid;
		}


		/**
		 * Compares record ID, URL, error and status; the new URL and selection are ignored.
		 */
		public boolean equals(Object obj)
		{
			Entry entry = (Entry)obj;

			return im_sRecordID.equals(entry.im_sRecordID) && 
				im_sURL.equals(entry.im_sURL) && 
				im_Error.equals(entry.im_Error) && 
				im_Status.equals(entry.im_Status);
		}


		/**
		 * Only checks that java.net.URL accepts the syntax and protocol; no connection is made.
		 */
		private boolean testURL(String sURL)
		{
			try
			{
				URL url = new URL(sURL);
				return true;
			} catch (Exception e)
			{
				return false;
			}
		}



	}

}
