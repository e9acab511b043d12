/*
 * Swing table model that shows a list of records, one row per record and one column per configured
 * tag for the current record type. Rows are RecordID or WorkRec objects held in link order in
 * m_vRecLinks, while m_vSorted holds the order the table shows; row indexes passed to the getters
 * refer to m_vSorted. Cell data is fetched lazily from the server in batches through
 * milstdprotocol.getRecordSummary and cached per record key in m_RecTable, with writes bracketed
 * by the helper's beforeWrite/afterWrite calls. Column layouts are kept per record type in
 * m_HashTab, with header labels in m_HeaderHash built from them by setTags. Sorting, row selection
 * rules and column weights all work from these structures.
 */
package com.taltalix;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;

import java.awt.Component;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.lang.mutable.MutableBoolean;

public class sumtablemodel extends BasicTableModel implements RowSelector
{
	public static final String CARD_STATUS_TAG = "@2";
	/**
	 * In the ALL record type this column is filled with every non-empty data field of the record,
	 * each prefixed with its label.
	 */
	public static final String VARIABLE_TAG = "Variable";
	public static final String LINK_TAG = "Linknum";
	public static final String REC_TAG = "Recnum";
	public static final String CHECKBOX_COL = "Selected";
	public static final String VOLUME_TAG = "v";
	public static final String CALLNUM_TAG = "c";
	public static final String LOC_TAG = "79";
	public static final String TITLE_TAG = "@t";
	public static final String SESSION_START_TAG = "@8";
	public static final FieldFinder volumeFinder = FieldFinder.createFinder(VOLUME_TAG.charAt(0));

	/**
	 * Elements are RecordID or WorkRec objects; every accessor goes through getRecordID, which
	 * accepts either kind.
	 */
	private Vector m_vRecLinks;
	/**
	 * Maps a record key string to its data vector. Slots 0 to 2 hold the selection Boolean, the
	 * row index at load time and the RecordID, and the slots after them line up with tags 3 onward
	 * of that type's tag list. Rows with the same key share one vector.
	 */
	private Map<String, Vector<?>> m_RecTable;
	private RecordType m_Rectype;
	/**
	 * RecordType to full tag vector, whose first three entries are always the fixed columns
	 * CHECKBOX_COL, LINK_TAG and REC_TAG.
	 */
	protected Hashtable m_HashTab;
	
	/**
	 * RecordType to label vector, parallel to the tag vector stored for the same type in
	 * m_HashTab.
	 */
	protected Hashtable m_HeaderHash;
	/**
	 * Index of CARD_STATUS_TAG in the check-in tag vector, or -1 when it is absent; data vectors
	 * use the same index.
	 */
	protected int m_nCardStatus = -1;
	protected int m_nVolumeColumn = -1;
	protected int m_nSessionStartColumn = -1;
	/**
	 * Set when the check-in tags include TITLE_TAG; isSortable then reports false.
	 */
	protected boolean m_bIsERMRelatedHolding = false;
	/**
	 * Current display order. It is the very same object as m_vRecLinks while rows are in link
	 * order, and canMoveLinks tests that identity.
	 */
	protected Vector m_vSorted;
	private static milstring m_String = milstring.getInstance();
	
	/**
	 * When false, isActualRowSelectable and isRowUsable accept every row without checking it.
	 */
	private boolean m_bRowSelect = false;
	
	private boolean m_bRowSelectSpecific = false;
	
	/**
	 * One-shot flag, read by loadDataVector and cleared there once a reload has been done.
	 */
	private volatile boolean m_bReloadAllSummary = false;
	private volatile boolean m_bReloadItemSummary = false;
	private volatile boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
	private final SumTableModelHelper helper;
	
	public sumtablemodel(RecordType rectype, Component owner)
	{
		m_vRecLinks = new Vector<Object>();
		m_vSorted = m_vRecLinks;
		
		// Map view of a Guava cache created with concurrency level 2.
		m_RecTable = CacheBuilder.newBuilder().concurrencyLevel(2).<String, Vector<?>>build().asMap();
		setRecType(rectype);
		m_HeaderHash = new Hashtable();
		// Must run after m_HeaderHash is created, because each setTags call stores its labels
		// there.
		initHashTab();
		sumtablemodel model = this;
		// Gives the helper a way to load a row through this model and to look up cached vectors; a
		// null id yields null.
		SumTableModelHelper.DataLoader dataLoader = new SumTableModelHelper.DataLoader() {

			public Vector getData(Vector vSource, int row) {
				return model.getDataVector(vSource, row);
			}

			public Vector getCachedData(RecordID recId) {
				return (recId == null) ? null : (Vector) m_RecTable.get(recId.toString());
			}
		};
		helper = new SumTableModelHelper(dataLoader, owner);
	}

	public sumtablemodel(RecordType rectype)
	{
		this(rectype, null);
	}	
	
	private void initHashTab()
	{
		m_HashTab = new Hashtable();

		setTags(RecordType.ORDER, "0,02,05,22");
		setTags(RecordType.ITEM,  "58,79,65");	
		setTags(RecordType.CHECKIN, "40,i,3");	
		setTags(RecordType.LICENSE, "e");	
		setTags(RecordType.SECTION, "285,290,n");	
		setTags(RecordType.VOLUME, "v");
		setTags(RecordType.ALL, "Variable");
	}

	private String adjustCheckinTags(String sTags)
	{
		// If sTags includes a variable tag, it only needs to be there once; replace it with CARD_STATUS_TAG 
		// in the first occurrence and remove it from any following occurrences.
		// CARD_STATUS_TAG must be first.
		
		if ( sTags.length() == 0 )
		{
			return sTags;
		}
		
		boolean bCard = false;
		String s = "";
		StringTokenizer st = new StringTokenizer(sTags, ",");
		while ( st.hasMoreTokens() )
		{
			String nt = st.nextToken();
			
			if ( nt.equals("2") || nt.equals("3") )
			{
				if (!bCard)
				{
					if ( s.length() != 0 )
					{
						s += ",";
					}
					s += CARD_STATUS_TAG + ",@3,@4";
					bCard = true;
				}
			}
			else
			{
				if ( s.length() != 0 )
				{
					s += ",";
				}
				s += nt;
			}
		}
		return s;
	}
	
	private String adjustSectionTags(String sTags)
	{
		// various section variables must be preceded with "@"
		
		if ( sTags.length() == 0 )
		{
			return sTags;
		}
		
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(sTags, ",");
		while ( st.hasMoreTokens() )
		{
			String nt = st.nextToken();
			if ( sb.length() != 0 )
			{
				sb.append(",");
			}
			if (   nt.equals("7")
				|| nt.equals("8"))
			{
				sb.append("@");
			}
			sb.append(nt);
		}
		return sb.toString();
	}

	public void enableRowSelectable(boolean select)
	{
		m_bRowSelect = select;
	}
	
	public void enableRowSelectSpecific(boolean select)
	{
		m_bRowSelectSpecific = select;
	}
	
	/**
	 * Maps the table's view row to the model row with getActualRow before checking it.
	 */
	public boolean isRowSelectable(int tabelRow)
	{
		int row = getActualRow(tabelRow);
		return isActualRowSelectable(row);
	}
	
	/**
	 * Rows out of range are never selectable. A user with authorization 270 may select order,
	 * check-in and license rows even outside the current account units. Any other row must be
	 * within an account unit.
	 */
	public boolean isActualRowSelectable(int row)
	{
		if (!m_bRowSelect)
		{
			return true;
		}
		
		if ( row < 0 || row >= getActualRowCount() )
		{
			return false;
		}
		
		user theUser = user.getCurrentUser();
		
		if (theUser.hasAuthorization(270) && (rowIsOrderType(row) || rowIsCheckinType(row) || rowIsLicenseType(row)))
		{
			return true;
		}
		
		if (!rowIsWithinAcctUnit(row))
		{
			return false;
		}
		return true;
	}

	/**
	 * Stricter than isActualRowSelectable: there is no authorization bypass. With specific
	 * selection enabled, an order row must also have paid fields, which costs a record read for
	 * each call.
	 */
	public boolean isRowUsable(int row)
	{
		if (!m_bRowSelect)
		{
			return true;
		}

		if ( row < 0 || row >= getActualRowCount() )
		{
			return false;
		}
		
		if (!rowIsWithinAcctUnit(row))
		{
			return false;
		}
		
		if ( m_bRowSelectSpecific && rowIsOrderType(row) && !rowHasPaidFields(row) )
		{
			return false;
		}

		return true;
	}	
	
	
	/**
	 * The row must be in range, because getRecordID returns null outside it and the result is
	 * dereferenced here.
	 */
	public boolean rowIsOrderType(int row)
	{
		RecordID id = getRecordID(row);
		if (id.getRecordType().equals(RecordType.ORDER))
		{
			return true;
		}
		return false;
	}
	
	private boolean rowIsCheckinType(int row)
	{
		RecordID id = getRecordID(row);
		if (id.getRecordType().equals(RecordType.CHECKIN))
		{
			return true;
		}
		return false;
	}
	
	private boolean rowIsLicenseType(int row)
	{
		RecordID id = getRecordID(row);
		if (id.getRecordType().equals(RecordType.LICENSE))
		{
			return true;
		}
		return false;
	}
	
	private boolean rowIsSectionType(int row)
	{
		RecordID id = getRecordID(row);
		if (id.getRecordType().equals(RecordType.SECTION))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first unusable row; an empty array gives false.
	 */
	public boolean anyNotUsable(int[] rows)
	{
		for (int i=0; i<rows.length; i++)
		{
			if (!isRowUsable(rows[i]))
			{
				return true; // found one.
			}
		}
		return false; // didn't find one
	}
	
	/**
	 * Reads the record with a READ operation and casts it to OrderRecord, so it is valid only for
	 * order rows; isRowUsable checks rowIsOrderType first.
	 */
	public boolean rowHasPaidFields(int row)
	{
		RecordID id = getRecordID(row);
		
		OrderRecord rec = (OrderRecord) WorkRec.getRecord(this, id, WorkRec.Op.READ);
		if (rec.getPaidFields().isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	// Need to check to see if this item record has a system-generated location.
	public boolean isLocationSystemGenerated(int row)
	{
		Vector v = getDataVector(row);
			  if (v == null)
				{
				  return false;
				}
 
		  for (int i=0;i<v.size();i++)
		  {
		    String curr_value = v.get(i).toString();
		    
		    if (curr_value.compareTo("loc_sysgen_true")==0)
		      return true;
		    else if (curr_value.compareTo("loc_sysgen_false")==0)
		      return false;
		  }
		  
		  return false;
	}
	
	public void setTags(RecordType rectype, String sTags)
	{
		if ( rectype == RecordType.CHECKIN )
		{
			sTags = adjustCheckinTags(sTags);
		}
		else if ( rectype == RecordType.SECTION )
		{
			sTags = adjustSectionTags(sTags);
		}
		
		Vector vTags = tagsToVector(sTags);

		if ( rectype == RecordType.CHECKIN )
		{
			// The index and flag are reset before scanning, so a new tag list without the tags
			// clears the old values. The loop stops once both tags are found.
			boolean bFoundStatus = false;
			boolean bFoundTitle = false;
			m_nCardStatus = -1;
			m_bIsERMRelatedHolding = false;
			
			int len = vTags.size();
			for (int j=0; j<len; j++)
			{
				if ( CARD_STATUS_TAG.equals(vTags.get(j)) )
				{
					m_nCardStatus = j;
					bFoundStatus = true;
				}
				if (TITLE_TAG.equals(vTags.get(j)))
				{
					m_bIsERMRelatedHolding = true;
					bFoundTitle = true;
				}
				if (bFoundTitle && bFoundStatus)
				{
					break;
				}
			}
			
		}
		else if ( rectype == RecordType.ITEM )
		{
			m_nVolumeColumn = -1;
			int len = vTags.size();
			for (int i=0; i<len; i++)
			{
				if (  VOLUME_TAG.equals(vTags.get(i)) )
				{
					m_nVolumeColumn = i;
					break; // only break, since m_HashTab and m_HeaderHash are set below
				}
			}
		}
		else if ( rectype == RecordType.SECTION )
		{
			m_nSessionStartColumn = -1;
			int len = vTags.size();
			for (int i=0; i<len; i++)
			{
				if (  SESSION_START_TAG.equals(vTags.get(i)) )
				{
					m_nSessionStartColumn = i;
					break; // only break, since m_HashTab and m_HeaderHash are set below
				}
			}
		}

		// Replaces both the tag list and its labels for this type; other types are left untouched.
		m_HashTab.put(rectype, vTags);
		m_HeaderHash.put(rectype, getColumnLabels(rectype, vTags));
	}
	
	public int getCheckinStatusColumn()
	{
		// Also prints the index to standard output each time it is called.
		System.out.println("getCheckinStatusColumn()="+m_nCardStatus);
		return m_nCardStatus;
	}
		
	public int getVolumeColumn()
	{
		return m_nVolumeColumn;
	}
	
	/**
	 * Example: "58,,79" gives Selected, Linknum, Recnum, 58, 79, because empty tokens are dropped.
	 * A null or empty string gives only the three fixed columns.
	 */
	public Vector tagsToVector(String sTags)
	{
		Vector vTaglist = new Vector();
		
		vTaglist.addElement(CHECKBOX_COL);
		vTaglist.addElement(LINK_TAG);
		vTaglist.addElement(REC_TAG);
		
		if ( sTags == null || sTags.length() == 0 )
		{
      return vTaglist;  // special case, just the fixed columns
      
		} //end if (  sTags == null || sTags.length() == 0 )
		
		String[] tokens = sTags.split(",");
		for ( int i = 0; i < tokens.length; i++ )
		{	
			if (tokens[i].length() > 0) // possibly unnecessary
			{
				vTaglist.add(tokens[i]);
			}
		}
		
		return vTaglist;
		
	} //end public Vector tagsToVector(String sTags)
	
	/**
	 * Passing the current type returns without an event. A different type fires a structure
	 * change, since column count and labels depend on the type.
	 */
	public void setRecType(RecordType rectype)
	{
		if (m_Rectype == rectype)
		{
			return;
		}
		
		m_Rectype = rectype;
		fireTableStructureChanged();
	}
	
	public RecordType getRecType()
	{
		return m_Rectype;
	}
	
	public Vector getTagList()
	{
		return getTagList(m_Rectype);
	}

	/**
	 * Returns the stored vector itself, or null for a type that has no tags set.
	 */
	public Vector getTagList(RecordType rectype)
	{
		Vector vTagList = (Vector)m_HashTab.get(rectype);
		return vTagList;
	}
	
	/**
	 * For each type, drops the three fixed columns using subList views of the stored vectors. This
	 * is the tag map sent to the server, so returned data lines up with tags 3 onward.
	 */
	public Map getShortTagMap()
	{
		Map tagMap = new HashMap(7);
		for (Iterator i = m_HashTab.keySet().iterator(); i.hasNext();)
		{
			RecordType rectype = (RecordType)i.next();
			List tagList = (List)m_HashTab.get(rectype);
			tagMap.put(rectype, tagList.subList(3, tagList.size()));
		}
		return tagMap;		
	}
	
	public Vector getShortTagList(RecordType rectype)
	{
		List tagList = (List)m_HashTab.get(rectype);
		return new Vector(tagList.subList(3, tagList.size()));
	}
	
	/**
	 * Empties the whole cache under the write lock before replacing the rows. A null argument
	 * empties the current vector in place; otherwise the caller's vector is adopted as is. The
	 * display order is reset to link order and listeners get both data and structure events.
	 */
	public void setVector(Vector links)
	{
		helper.beforeWrite();
		try
		{
			m_RecTable.clear();
		}
		finally
		{
			helper.afterWrite();
		}
		
		if (links == null)
		{
			m_vRecLinks.removeAllElements();
		}
		else
		{
			m_vRecLinks = links;
		}
		m_vSorted = m_vRecLinks;
		fireTableDataChanged();
		fireTableStructureChanged();
	}
	
	public Vector getVector()
	{
		return m_vRecLinks;
	}
	
	public Vector getSortedVector()
	{
		return m_vSorted;
	}
	
	
	public boolean getReloadAllRecordsSummary()
	{
		return m_bReloadAllSummary;
	}
	
	public void setReloadAllRecordsSummary(boolean value)
	{
		m_bReloadAllSummary = value;
	}
	
	
	public boolean getReloadItemRecordsSummary()
	{
		return m_bReloadItemSummary;
	}
	
	public void setReloadItemRecordsSummary(boolean value)
	{
		m_bReloadItemSummary = value;
	}
	
	
	
	/*
	 * Is the row within the set of current account units?
	 */
	public boolean rowIsWithinAcctUnit(int row)
	{
		RecordID id = getRecordID(row);
		return id.isWithinAcctUnit();
	}
	
	/*
	 * Is the row within the current scope settings?
	 */
	public boolean rowIsWithinScope(int row)
	{
		RecordID id = getRecordID(row);
		return id.isWithinScope();
	}
	
	/**
	 * Returns null for an out-of-range row; a WorkRec element yields its RecordID, and any other
	 * element is cast to RecordID.
	 */
	public static RecordID getRecordID(List list, int row)
	{
		if ( row < 0 || row >= list.size() )
		{
			return null;
		}
		
    Object o = list.get(row);

    if (o instanceof WorkRec)
    {
    	return ((WorkRec)o).getRecordID();
    }

    return (RecordID)o;
	}
	
	/**
	 * Returns null when the element is a bare RecordID or the row is past the end; the row must
	 * not be negative.
	 */
	private static WorkRec getRecord(List list, int row)
	{
		if ( row < list.size() )
		{
			Object o = list.get(row);
			if (o instanceof WorkRec)
			{
				return (WorkRec)o;
			}
		}
		
    return null;
	}
	
	public RecordID getRecordID(int row)
	{
		return getRecordID(m_vSorted, row);
	}
	
	/**
	 * Rows out of range are skipped, so the array can be shorter than the input.
	 */
	public RecordID[] getRecordIDs(int[] rows)
	{
		Vector v = new Vector();
		for (int i = 0; i < rows.length; i++)
		{
			RecordID id = getRecordID(rows[i]);
			if (id != null)
			{
			  v.add(id);
			}
		}
		RecordID[] array = new RecordID[v.size()];
		v.copyInto(array);
		return array;
	}

	/**
	 * No cell is edited through the table; the selection flag is set through setValueAtActualCell.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	
	/**
	 * Clearing the checkbox of a row whose data is not cached returns early, which avoids a server
	 * load just to store false. Otherwise the value goes into slot 0 of the cached vector, so
	 * every row sharing that record key sees it.
	 */
	public void setValueAtActualCell(Object value, int row, int column)
	{
		if ( column == 0
		     && value.equals(Boolean.FALSE)
		     && !hasValueAtActualCell(row, column))
		{
			return;
		}
    Vector v = getDataVector(row);
    if (v != null)
	  {
		  v.set(0, value);
	  }
	}
	
	public Object getActualValueAt(int row, int column)
	{
		return getActualValueAt(row, column, false);
	}
	
	/**
	 * 
	 * @param row
	 * @param column
	 * @param hasCheck
	 * @return If hasCheck==false, returns Object from record. If hasCheck==true, returns Boolean.
	 */
	private Object getActualValueAt(int row, int column, boolean hasCheck)
	{
		Vector vTagList = getTagList();
		if (row < m_vSorted.size() && column < vTagList.size())
		{
			RecordID id = getRecordID(row);
			if ( !id.isWithinAcctUnit() && column == 3 )
			{
				String unit = milstdprotocol.getAccountUnitNameForRecord(id);
				
				if (unit != null && !unit.equals(""))
				{
					return m_String.getString("Other: " + unit);
				}
				else
				{
					return m_String.getString("Other Account");
				}
			}
			if (hasCheck)
			{
				return helper.isCached(false, id);
			}	

			Vector v = getDataVector(row);
			if ( v == null )
			{
				return "";
			}

			// Column 1 shows row + 1 in the current display order, not the row index stored in
			// slot 1. Column 0 returns the stored Boolean flag.
			String sTag = (String)vTagList.elementAt(column);
			if ( sTag.equals(REC_TAG) )
			{
				return id.getName();
			}
			else if ( sTag.equals(VARIABLE_TAG) && m_Rectype == RecordType.ALL )
			{
				// return all data pieces of the record, delimited by a space;
				// loc_sysgen_true or loc_sysgen_false are never displayed to the user
				String s = "";
				// The vector is a shared cache entry. Holding its monitor keeps other synchronized
				// Vector calls out while the loop runs.
				synchronized (v)
				{
					// start at index 3 skipping "selected #", linknum, and recnum
					for ( int i = 3; i < v.size(); i++ )
					{
						String sData = v.elementAt(i).toString();
						if ( sData.length() != 0 )
						{
							if (sData.compareTo("loc_sysgen_true") == 0 || sData.compareTo("loc_sysgen_false") == 0)
							{
								continue;
							}
							if ( s.length() != 0 )
							{
								s += " ";
							}
							// Prepend field name and colon. E.g., "TITLE:Go Ask Alice".
							RecordType rectype = id.getRecordType();
							// Labels come from the record's own type, so data index i is named by
							// that type's tag list and not by the ALL list.
							s += getColumnName(rectype, i)+":" + sData;
						}
					}
				}
				return s;
			}
			else if ( column >= v.size() )
			{
				return "";
			}
			else if ( column == 0 )
			{
				// first column is a boolean
				return v.get(0);
			}
			else if ( column == 1 )
			{
				// return line numbers 1 to N (n=number of lines) (aka Link # or LINK_TAG)
				return ""+ (row + 1) ;
			}
			else
			{
				// regular data that comes back in a vector
				return v.elementAt(column);
			}
		}
		return "";
	}
	
	
	/**
	 * Maps the view row to the model row first.
	 */
	public boolean hasValueAt(int row, int column)
	{
		int actual_row = getActualRow(row);
		return hasValueAtActualCell(actual_row, column);
	}
	
	/**
	 * With hasCheck the value is a Boolean cache state, or a String for an out-of-range cell or a
	 * foreign record's column 3. A non-empty String counts as having a value.
	 */
	public boolean hasValueAtActualCell(int row, int column)
	{
		Object o = getActualValueAt(row, column, true);
		if (o instanceof String)
		{
			return !((String)o).isEmpty();
		}
		else
		{
			return (Boolean) o;
		}
	}

	public int getActualRowCount()
	{
		return m_vSorted.size();
	}
	
	/**
	 * Returns 0 when the current type has no tag list.
	 */
	public int getColumnCount()
	{
		Vector vTagList = getTagList();
		if( vTagList == null)
		{
			return 0;
		}
		return vTagList.size();
	}
	
	
	public Object getTableRowLabel(int row)
	{
		return null;
	}
	

	/**
	 * Creates a Vector of column headers. 
	 * @param vTagList
	 * @return column headers
	 */
	private Vector getColumnLabels(RecordType rectype, Vector vTagList)
	{
		Vector labels = new Vector();
		for (int i = 0; i < vTagList.size(); i++)
		{
			String tag = (String)vTagList.get(i);
			if (tag == null || tag.length() == 0)
			{
				continue;
			}
			if (tag.length() == 1)
			{
				labels.add(varflds.getName(rectype, tag));
			}
			else if (tag.equals(VARIABLE_TAG))
			{
				labels.add(m_String.getString("DESCRIPTION"));
			}
			else if (tag.equals(REC_TAG))
			{
				labels.add(m_String.getString("Record Number"));		
			}
			else if (tag.equals(LINK_TAG))
			{
				labels.add(" #");
			}
			else if (tag.equals(CHECKBOX_COL))
			{
				labels.add(" ");
			}
			else if (tag.charAt(0) == '@')
			{
				char c = tag.charAt(1);
				if (c == '1')
					labels.add(m_String.getString("CHECK-IN_SER"));
				else if (c == '2')
					labels.add(m_String.getString("STATUS"));
				else if (c == '3')
					labels.add(m_String.getString("FREQUENCY"));
				else if (c == '4')
					labels.add(m_String.getString("BOXES"));
				else if (c == '6')
					labels.add(m_String.getString("Reserve Status"));
				else if (c == 't')
					labels.add(m_String.getString("TITLE"));
				else if( c == '7')
					labels.add(m_String.getString("Availability"));
				else if ( c == '8')
					labels.add(m_String.getString("Session Start"));
				else
					labels.add(m_String.getString("UNKNOWN"));
			}
			else
			{
				labels.addElement(fixflds.getName(tag));
			}
		}
		return labels;
	}	

	/**
	 * Chooses the tag by the string form of the current type: "i" uses LOC_TAG and "c" uses "40".
	 * The last matching index wins, and any other type gives -1.
	 */
	public int getLocationColumn()
	{
		Vector vTagList = getTagList(getRecType());
		String rectype = getRecType().toString();
		int locationColumn = -1;
		String tag;

		if (rectype.compareTo("i") == 0)
		  tag = sumtablemodel.LOC_TAG;
		else if (rectype.compareTo("c") == 0)
		  tag="40";
		else
		  return -1;

		for (int i=0;i<vTagList.size();i++)
		{
			if (tag.compareTo((String)vTagList.elementAt(i))==0)
				locationColumn = i;
		}

		return locationColumn;
	}
	
	public String getColumnName(int column)
	{
		return getColumnName(m_Rectype, column);
	}
	
	/**
	 * There must be a label vector for the type; a column past its end gives "".
	 */
	private String getColumnName(RecordType rectype, int column)
	{
		Vector vColumnLabels = (Vector)m_HeaderHash.get(rectype);
		
		if ( column >= vColumnLabels.size() )
		{
			return "";
		}
		else
		{
			return (String)vColumnLabels.elementAt(column);
		}
	}
	
	/**
	 * The classes are fixed by position: the first three columns are always the fixed tags.
	 */
	public Class getColumnClass(int column)
	{
		switch (column)
		{
			case 0:		// checkbox
				return Boolean.class;
			case 1:		// number (LINK_TAG column)
				return Number.class;
			case 2: 	// RecordID (REC_TAG column)
				return RecordID.class;
			default: 	// Regular data
				return Object.class;
		}
	}

  /**
   * 
   * @param vSource
   * @param row
   * @return data Vector or null
   */
	private Vector getDataVector(Vector vSource, int row)
	{
		MutableBoolean wasLockSet = new MutableBoolean(false);
		try
		{
			return loadDataVector(vSource, row, wasLockSet);
		}
		finally
		{
			if (wasLockSet.booleanValue())
			{
				helper.afterWrite();
			}
		}
	}
	
	/**
	 * Load this row (and the rows of its batch) into cache. 
	 * @param vSource
	 * @param row
	 * @param lockSet
	 * @return data Vector or null
	 */
	private Vector loadDataVector(Vector vSource, int row, MutableBoolean lockSet)
	{
		final int NUM_SUMMARY_RECORDS = 10;
		
		final int MAX_BATCH_SIZE = 50;
    Vector recnums = new Vector();
    Vector rownums = new Vector();

		// A summary reload is possible only when the volume column is configured, the system is
		// not DCB and VolumeRecord is available.
		boolean volumes_displayed = (!m_bIsDCB && VolumeRecord.isAvailable() && m_nVolumeColumn > -1);
		boolean reloadAllSummary = (volumes_displayed && getRecType() == RecordType.ALL && getReloadAllRecordsSummary());
		boolean reloadItemSummary = (volumes_displayed && getRecType() == RecordType.ITEM && getReloadItemRecordsSummary());
		boolean reload_summary = (reloadAllSummary || reloadItemSummary);
		
    RecordID record = getRecordID(vSource, row);
		if (helper.isCached(reload_summary, record))
    {
      // we already have this record, so just return it
      return helper.getCachedRecord(record);
    }
		
		// the record is not cached yet, so load its whole batch under the write lock
		
		lockSet.setValue(true);
		
		helper.beforeWrite();
		
		// Another thread may have loaded this record while this one waited for the lock.
		if (helper.isCached(reload_summary, record))
    {
      // we already have this record, so just return it
      return helper.getCachedRecord(record);
    }
		
		int minrec;
		int maxrec;
		
		if (helper.shouldLoadAllSync(reload_summary, vSource, row))
    {
			maxrec = vSource.size() - 1;
			minrec = row/MAX_BATCH_SIZE * MAX_BATCH_SIZE;
    }
    else
		{
			minrec = row / NUM_SUMMARY_RECORDS * NUM_SUMMARY_RECORDS;
      maxrec = Math.min(minrec + NUM_SUMMARY_RECORDS - 1, vSource.size() - 1);
      // The helper's asynchronous load starts only when the cache is empty, which is the first
      // load after setVector or a full clear.
      if (m_RecTable.isEmpty())
	    {
		    helper.asyncLoadIfNeeded(vSource, row);    // async load more recnums while sumtable is open
      }
		}

    // Find all recnums to pull from server, skipping a recnum equal to the one before it
    // unless the summary is being reloaded.
    for (int i = minrec; i <= maxrec; i++)
		{
      record = getRecordID(vSource, i);
      if (i <= minrec 
      		|| reload_summary
      		|| !record.toString().equals(getRecordID(vSource, i-1).toString()))
			{
        recnums.addElement(record.toString());
        rownums.addElement(new Integer(i));
        if ((i - minrec) >= MAX_BATCH_SIZE)
				{
          break;
        }
      }
    }
		
		helper.logBeforeLoad(row, recnums.size(), m_RecTable.size());
		
		// One server request covers the whole batch; the response is keyed by the same strings
		// sent in recnums.
		Map response = milstdprotocol.getRecordSummary(recnums, getShortTagMap());

		helper.logAfterLoad();
		for (int i = 0; i < recnums.size(); i++) 
		{
			String reckey = (String)recnums.elementAt(i);
			Vector recdata = (Vector)response.get(reckey);

      int rowIndex = ((Integer)rownums.elementAt(i)).intValue();
      RecordID id = getRecordID(vSource, rowIndex);
      // Rows with a record number of zero or less are passed, with their WorkRec, to another
      // getRecordSummary overload along with the vector from the response. The WorkRec is null
      // when the row holds a bare RecordID.
      if (id.getRecordNumber() <= 0) 
			{
        milstdprotocol.getRecordSummary(recdata, getRecord(vSource, rowIndex), getShortTagMap());
      }
			String s = "";
			if (!recdata.isEmpty())
			{
				s = recdata.get(0).toString();
			}
			// A "_scope_" marker in the first field marks the shared RecordID as out of scope and
			// blanks the field.
			if (s.equals("_scope_"))
			{
				id.setWithinScope(false);
				recdata.set(0,"");
			}
			
			// After these three inserts, data index k matches tag index k of the type's full tag
			// list.
			recdata.add(0, Boolean.FALSE); // first field is always the boolean
			recdata.add(1, new Integer(rowIndex)); // second field is always the Linknum
			recdata.add(2, id);              // third field is always the RecordID

      // The server value has the form "display|timestamp"; wrapping it in a DateTableEntry lets
      // compareColumn sort by the number while the cell shows the text.
      if (m_nSessionStartColumn > 0 && reckey.startsWith(RecordType.SECTION.toString()) )
      {
      	  String sessionStartString = (String) recdata.get(m_nSessionStartColumn);
          recdata.setElementAt(new DateTableEntry(sessionStartString), m_nSessionStartColumn);
      }
      // Replace missing card status with "NO CARD".
      if (   id.isWithinAcctUnit()
	      && m_nCardStatus > 0
      	  && reckey.startsWith(RecordType.CHECKIN.toString()) 
      	  && ((String) recdata.get(m_nCardStatus)).trim().length() == 0)
	  {
        recdata.setElementAt("NO CARD", m_nCardStatus);
	  }
			
			// Storing under the key makes the vector shared by every row with the same record.
			m_RecTable.put(reckey, recdata);
			
		} //end for (int i = 0; i < recnums.size(); i++) 
  
		// record was reused in the loop, so the requested row's id is read again. The reload flags
		// are cleared so that later calls use the cache.
		record = getRecordID(vSource, row);
		if (reload_summary) 
    {
			if (reloadAllSummary)
			{
				setReloadAllRecordsSummary(false);
			}
			if (reloadItemSummary)
			{
				setReloadItemRecordsSummary(false);
			}
		}
		
		return (Vector)m_RecTable.get(record.toString());
	} //end loadDataVector(Vector vSource, int row, MutableBoolean lockSet)

  /**
   * 
   * @param row
   * @return data Vector (WARNING: may return a <i>shared</i> Vector from the cache!)
   */
  private Vector getDataVector(int row)
  {
		return getDataVector(m_vSorted, row);
	}
	
	public int getRow(RecordID id)
	{
		return getRow(m_vSorted, id);
	}
	
	/**
	 * Linear search that returns the first row whose id is equal, or -1.
	 */
	private static int getRow(List list, RecordID id)
	{
		for (int i = 0; i < list.size(); i++)
		{
			RecordID tmp = null;
			Object o = list.get(i);
			if (o instanceof WorkRec)
			{
				tmp = ((WorkRec)o).getRecordID();
			}
			else
			{
				tmp = (RecordID)o;
			}
			if ((tmp != null) && tmp.equals(id))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Orders ids by their string form.
	 */
	private int compare(RecordID id1, RecordID id2)
	{
		return id1.toString().compareTo(id2.toString());
	}

	/**
	 * Compares a row's data with row nRow2 of m_vSorted, which during sortModel is the partly
	 * built sorted list. Missing data sorts first, and a column missing from the data falls back
	 * to comparing ids. Record-id and date columns are compared directly. Otherwise rows in the
	 * account units come before foreign ones and in-scope rows before out-of-scope ones, then the
	 * values are compared, with the id string breaking ties.
	 */
	private int compareColumn(RecordID id1, Vector recdata1, int nRow2, int nColumn)
	{
		Vector recdata2 = getDataVector(m_vSorted, nRow2);
		if (recdata1 == null)
		{
			return -1;
		}
		else if (recdata2 == null)
		{
			return 1;
		}
		Object oValue1 = null;
		Object oValue2 = null;
		try
		{
			oValue1 = recdata1.elementAt(nColumn);
			oValue2 = recdata2.elementAt(nColumn);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.out.printf(
			    "sumtablemodel.compareColumn invalid column index: %d(<%d)",
			    nColumn, recdata1.size());
			// Fall-back.
			RecordID id2 = getRecordID(m_vSorted, nRow2);
			return compare(id1, id2);
		}
		if (oValue1 instanceof RecordID)
		{
			return compare((RecordID)oValue1, (RecordID)oValue2);
		}
		
		if (oValue1 instanceof DateTableEntry)
		{
			return ((DateTableEntry)oValue1).getTimestamp() - ((DateTableEntry)oValue2).getTimestamp();
		}
		
		// sortModel multiplies the result by -1 for descending order, so this account-unit and
		// scope ordering is reversed as well.
		RecordID id2 = getRecordID(m_vSorted, nRow2);
		if (id1.isWithinAcctUnit() && id2.isWithinAcctUnit())
		{
			// Both in account unit.
		}
		else if (id1.isWithinAcctUnit() && !id2.isWithinAcctUnit())
		{
			// foreign record2 goes after in-account record1.
			return -1;
		}
		else if (id2.isWithinAcctUnit() && !id1.isWithinAcctUnit())
		{
			// foreign record1 goes after in-account record2.
			return 1;
		}
		
		if (id1.isWithinScope() && id2.isWithinScope())
		{
			// Both in scope.
		}
		else if (id1.isWithinScope() && !id2.isWithinScope())
		{
			// foreign record2 goes after in-scope record1.
			return -1;
		}
		else if (id2.isWithinScope() && !id1.isWithinScope())
		{
			// foreign record1 goes after in-scope record2.
			return 1;
		}
		
		int nValue;
		
		String sValue1 = (String)oValue1;
		String sValue2 = (String)oValue2;

		// Example: padNumbers turns "v.2" into "v.00002" and "v.10" into "v.00010", so volume 2
		// sorts before 10.
		if (getRecType() == RecordType.ITEM && nColumn == m_nVolumeColumn)
		{
			nValue = padNumbers(sValue1, 5).compareTo(padNumbers(sValue2, 5));
		}
		else if (probablyAnInt(sValue1) && probablyAnInt(sValue2))
		{
			// Both values have at most nine digits, so the difference stays within int range: the
			// largest is 999999999 - (-999999999) = 1999999998.
			nValue = Integer.parseInt(sValue1) - Integer.parseInt(sValue2);
		}
		else
		{
			nValue = sValue1.compareTo(sValue2);
		}	      

		if (nValue != 0)
		{
			return nValue;
		}

		id2 = getRecordID(m_vSorted, nRow2);
		return compare(id1, id2);
	}

	/**
	 * @param s
	 * @return true iff s has the format of an int.
	 */
	private static final Pattern INT_PTN = Pattern.compile("-?\\d{1,9}");
	
	private boolean probablyAnInt(String s)
	{
		return INT_PTN.matcher(Strings.nullToEmpty(s)).matches();
  }
	
	/**
	 * Each getDataVector call may trigger a batch load from the server.
	 */
	private void dumpVector(Vector v)
	{
		System.out.println("Dump Vector");
    for (int i = 0; i < v.size(); i++) 
    {
      Vector recdata = getDataVector(v,i);
      System.out.println("Link #" + recdata.elementAt(0));
    }
	}
	/**
	 * canMoveLinks() - determines whether to allow the user to re-order records within a group of records, 
	 * based on whether the records are sorted in link order
	 * @return true if allowed to do so else false 
	 */
	public boolean canMoveLinks()
	{
		return m_vSorted == m_vRecLinks;
	}
	
	/**
	 * Sort a table based on location, call#, volume, copy# 
	 */
	public void sortVol(boolean ascendVol)
	{
		int i=0, j=0;
		int minItemIndex = m_vSorted.size();
		int maxItemIndex = 0;
		Vector recnums = new Vector();
		Vector volStrings = new Vector();
		Vector tags = new Vector();
		tags.add(LOC_TAG);
		tags.add (new String(CALLNUM_TAG));
		tags.add (new String(VOLUME_TAG));
		tags.add ("58"); //copyno
		
		for (i = 0; i < m_vSorted.size(); i++)
		{
			RecordID record = getRecordID(i);
			if (record.getRecordType() == RecordType.ITEM)
			{
				if (minItemIndex > i)
					minItemIndex = i;
				recnums.addElement(getRecordID(i).toString());
			}
		}
		// recdata positions 0 to 3 follow the order of the tags vector built above.
		Hashtable ht = milstdprotocol.getRecordSummary(recnums, new Vector(), new Vector(), tags);
		fixcodes fixCode = fixcodes.getInstance();
		for (i = 0; i < recnums.size(); i++) 
		{
			String reckey = (String) recnums.elementAt(i);
			Vector recdata = (Vector) ht.get(reckey);
			RecordID id = getRecordID(minItemIndex + i);
			if (id.getRecordNumber() <= 0) 
			{
				milstdprotocol.getRecordSummary(recdata, getRecord(m_vSorted, minItemIndex + i), new Vector(), new Vector(), tags);
			}
			// Replace code for location w/ description 
			String location = fixCode.getDescription(LOC_TAG, (String)recdata.get(0));
			System.out.println((String)recdata.get(0) + " --> " + location);
			if (location == null) 
				location = "";
			String callnum = (String) recdata.get(1);
			String vol = (String) recdata.get(2);
			String copynum = (String) recdata.get(3);
			//generate string for sorting
			String str = getVolSortString(location, callnum, vol, copynum, ascendVol);
			volStrings.add(str);
		}
		
		Vector indice = getVolSortedIndice(volStrings);
		Vector tmp = new Vector();
		//copy records before the items
		for (i = 0; i < minItemIndex; i++)
		{
			tmp.add(m_vSorted.get(i));
		}
		//copy sorted items
		for (i = 0; i < indice.size(); i++)
		{
			int index = ((Integer)indice.get(i)).intValue();
			tmp.add(m_vSorted.get(index+minItemIndex));
		}
		// copy records after the items
		for (i =tmp.size(); i<m_vSorted.size(); i++)
		{
			tmp.add(m_vSorted.get(i));
		}
		m_vSorted = tmp;
		fireTableDataChanged();
	}
		
	

	/**
	 * Insertion sort of the indices of the vector.
	 * returns pointers to the original data 
	 */
	private Vector getVolSortedIndice(Vector volStrings)
	{
		Vector indice = new Vector();
		for (int i = 0; i<volStrings.size(); i++)
		{
			//find location to insert the current key
			//insert in sorted position
			String str = (String) volStrings.get(i);
			int j;
			for (j = 0; j < indice.size(); j++)
			{
				String sortedString = (String) volStrings.get(((Integer)indice.get(j)).intValue());
				if (str.compareTo(sortedString) < 0)
				{
					break;
				}
			}
			if (j == indice.size())
			{
				indice.add(new Integer(i));
			}
			else
			{
				indice.insertElementAt(new Integer(i), j);
			}
		}
		return indice;
	}
	
	/**
	 * Fields sit at offsets 0, 100, 150 and 250 with widths 100, 50, 100 and 5, so one string
	 * comparison compares location first, then call number, volume and copy. For descending
	 * volumes padNumbersRev is used, and an ascending string sort then puts higher volumes first.
	 */
	private String getVolSortString(String location, String callnum, String vol, String copynum, boolean ascendVol)
	{
		StringBuffer buf = new StringBuffer(255);
		buf.replace(0, 100, padString(location, 100));
		buf.replace(100, 150, padString(callnum, 50));
		if (ascendVol)
			buf.replace(150, 250, padString(padNumbers(vol, 5), 100));
		else
			buf.replace(150, 250, padString(padNumbersRev(vol, 5), 100));
		buf.replace(250, 255, padString(padNumbers(copynum, 5), 5));
		return buf.toString();
	}
	
	// pad right with spaces
	private String padString(String str, int newLength)
	{
		StringBuffer buf = new StringBuffer();
		int oldLength = str.length();
		int spacepads = newLength - oldLength;
		buf.append(str);
		for (int i=0; i<spacepads; i++)
		{
			buf.append(" ");
		}
		return buf.toString();
	}
	
	//Pads numbers so that they can be ordered as strings.
	// i.e. "1" is changed to "01" before storing.
	private String padNumbers(String str, int numDigits)
	{
		int i, j, strcounter = 0;
		char c, d;
		char[] strChars = str.toCharArray(); 
		StringBuffer buf = new StringBuffer(str);
		int numpads;
		int begin, end;
		
		for (end = str.length()-1; end >= 0; end--)
		{
			c = str.charAt(end);
			if (c < '0' || c > '9')
			{
				continue;
			}
			
			//find the start of this run of digits
			for (i = end-1; i >= 0; i--)
			{
				d = str.charAt(i);
				if (d < '0' || d > '9')
					break;
			}
			//number of "0" to add
			numpads = numDigits - (end-i);
			i++;
			begin = i;
			for (j = 0; j<numpads; j++)
			{
				buf.insert(begin, '0');
			}
			end = begin;
		}
		return buf.toString();
	}
	
	/**
	 * Each digit d becomes 9 - d and each run is padded with '9' on the left. Example with 5: "2"
	 * becomes "99997" and "10" becomes "99989", so in ascending string order 10 comes before 2.
	 */
	private String padNumbersRev(String str, int numDigits)
	{
		int i, j, strcounter = 0;
		char c, d;
		char[] strChars = str.toCharArray(); 
		StringBuffer buf = new StringBuffer(str);
		int numpads;
		int begin, end;
		
		for (end = str.length()-1; end >= 0; end--)
		{
			c = str.charAt(end);
			if (c < '0' || c > '9')
			{
				continue;
			}
			buf.setCharAt(end, (char)('9'-c+'0'));	
			//find the start of this run of digits
			for (i = end-1; i >= 0; i--)
			{
				d = str.charAt(i);
				if (d < '0' || d > '9')
					break;
				buf.setCharAt(i, (char)('9'-d+'0'));
			}
			//number of "9" to add
			numpads = numDigits - (end-i);
			i++;
			begin = i;
			for (j = 0; j<numpads; j++)
			{
				buf.insert(begin, '9');
			}
			end = begin;
		}
		return buf.toString();
	}

	/**
	 * Column 1 switches between the shared link-order vector and a reversed copy. Any other column
	 * insertion-sorts m_vRecLinks into a new m_vSorted, placing each record before the first
	 * placed row that it compares strictly less than, so ties keep link order. Each comparison may
	 * load data from the server. No table event is fired here.
	 */
	public boolean sortModel(int nColumn, boolean ascending)
	{
		System.out.println("sort by column#" + nColumn);
		
		if (nColumn == 1) // LINK_TAG column
		{
			if (ascending)
				m_vSorted = m_vRecLinks;
			else
			{
				m_vSorted = new Vector();
				for (int i = m_vRecLinks.size()-1; i >= 0; i--)
				{
					m_vSorted.addElement(m_vRecLinks.elementAt(i));
				}
			}
			return true;
		}
		
		int nOrder = (ascending) ? 1 : -1;
		
		// m_vSorted must be emptied before the loop, because compareColumn reads the rows already
		// placed in it.
		m_vSorted = new Vector();
    for (int i = 0; i < m_vRecLinks.size(); i++) 
    {
			Object o = m_vRecLinks.elementAt(i);
			RecordID id1 = getRecordID(m_vRecLinks, i);
			Vector v1 = getDataVector(m_vRecLinks, i);
			int j;
			for (j = 0; j < m_vSorted.size(); j++)
			{
				if (nOrder*compareColumn(id1, v1, j, nColumn) < 0)
				{
					// insert before j
					m_vSorted.insertElementAt(o, j);
					id1 = null;
					break;
				}
			}			
			if (id1 != null)
			{
				// j = m_vSorted.size() (above for loop), so just append record
				m_vSorted.addElement(o);
			}
		}
		return true;
	}
	/**
	 * A null id does nothing. The next access to the record reloads its whole batch.
	 */
	public void clearRecordCache(RecordID id)
	{
		if (id == null)
		{
			return;
		}
		
		helper.beforeWrite();
		try
		{
			m_RecTable.remove(id.toString());
		}
		finally
		{
			helper.afterWrite();
		}
	}

	public void tableChanged()
	{
	}
	
	/**
	 * Static registry shared by all models; it hands back one key object for each prefix and
	 * record type pair.
	 */
	private static final Map COLUMN_WEIGHT_KEYS = new Hashtable(11);
	/**
	 * The prefix is compared by identity. The hash uses only the record type and whether the
	 * prefix is null, so equal keys always hash alike.
	 */
	private static class ColumnWeightKey
	{
		private Object im_prefix;
		private RecordType im_rectype;
		
		private ColumnWeightKey(Object prefix, RecordType rectype)
		{
			this.im_prefix = prefix;
			this.im_rectype = rectype;
		}
		
		public int hashCode()
		{
			int hash = (this.im_prefix != null) ? im_rectype.hashCode() : 0;
			return hash + (17 * im_rectype.hashCode());
		}
		
		public boolean equals(Object obj)
		{
			if (!(obj instanceof ColumnWeightKey))
			{
				return false;
			}

			ColumnWeightKey key = (ColumnWeightKey)obj;
			return key.im_prefix == this.im_prefix
				&& key.im_rectype == this.im_rectype;
		}
	}

	private Object m_columnWeightPrefix;

	public void setColumnWeightPrefix(Object prefix)
	{
		m_columnWeightPrefix = prefix;
	}
	
	/**
	 * @return a key that uniquely identifies the layout of the table
	 */
	public Object getColumnWeightKey()
	{
		RecordType rectype = getRecType();
		if (rectype == null) {
			return null;
		}
		ColumnWeightKey lookup = new ColumnWeightKey(m_columnWeightPrefix, rectype);
		Object key = COLUMN_WEIGHT_KEYS.get(lookup);
		if (key == null)
		{
			COLUMN_WEIGHT_KEYS.put(lookup, key = lookup);
		}
		return key;
	}

	/**
	 * Get the default column weights as a percent of the total width of the
	 * table. To avoid messing up column widths when the visible columns are
	 * changed, these weights <b>will not change</b> based on the number of
	 * columns currently displayed.
	 * 
	 * @return the default column weights
	 */
	public float[] getDefaultColumnWeights()
	{
		int columnCnt = getColumnCount();
		float[] weights = new float[columnCnt];
		
		if (columnCnt > 1)
		{
			weights[1] = 0.025F;
		}

		// set default weights for each column for this rectype based on the tag
		// names
		List tagList = getTagList();
		int cnt = tagList.size();
		for (int i = 2; i < cnt; i++)
		{
			String tag = (String)tagList.get(i);
			if (tag != null)
			{
				if (tag.equals("t") || tag.equals("0"))
				{
					weights[i] = 0.25F;
				}
				else if (tag.equals(VARIABLE_TAG))
				{
					weights[i] = 0.4F;	// lets give it a lot of room by default
				}
				else
				{
					weights[i] = 0.08F;
				}
			}
		}
		
		return weights;
	}
	
	/**
	 * Sorting is turned off when the check-in tags include TITLE_TAG.
	 */
	public boolean isSortable()
	{
		if(m_bIsERMRelatedHolding)
			return false;
		
		return true;
	}
	
	/**
	 * Holds a cell value of the form "display|timestamp". Without a "|" the whole string is shown
	 * and the timestamp is 0, so all such entries sort together. The part after "|" must parse as
	 * an int, and toString gives the display text.
	 */
	public class DateTableEntry
	{
		String m_displayDate;
		int m_timestamp;
		
		public DateTableEntry(String startString)
		{
			int delimIndex = startString.indexOf("|");
			if (delimIndex == -1)
			{
				m_displayDate = startString;
				m_timestamp = 0;
			}
			else
			{
				m_displayDate = startString.substring(0, delimIndex);
				m_timestamp = Integer.valueOf(startString.substring(delimIndex + 1));
			}
		}
		
		public int getTimestamp()
		{
			return m_timestamp;
		}
		
		public String toString()
		{
			return m_displayDate;
		}
	}
	
}
