package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class PageSumTableModel extends BasicTableModel 
	implements iiieventlistener
{
	public static final String CARD_STATUS_TAG= "@2";
	public static final String VARIABLE_TAG= "Variable";

	public static final String LINK_TAG= "Linknum";
	public static final String REC_TAG= "Recnum";
	public static final String CHECKBOX_COL= "Selected";
	protected static final String DATA_NOT_READY= "data not ready";
	private RowDataModel m_PageData;
	private Hashtable m_RecTable;		//holds Vector of record vectors
	private RecordType m_Rectype;
	protected Hashtable m_HashTab; //holds Vector of tags for each type
	protected Hashtable m_HeaderHash; //holds Vector of col headers for each type
	protected int m_nCardStatus=-1; //index of "@2" column or -1 if none specified
	private static milstring m_String= milstring.getInstance();
	
	public PageSumTableModel(RecordType rectype, RowDataModel RowModel)
	{
		m_PageData= RowModel;
		m_PageData.addiiieventlistener(this);
		m_RecTable= new Hashtable(); //records indexed by string rep of ID
		setRecordType(rectype);
		m_HeaderHash= new Hashtable();
		initHashTab();
	}
	
	private void initHashTab()
	{
		m_HashTab= new Hashtable();
		setTags(RecordType.ORDER,"0,02,05,22");
		setTags(RecordType.ITEM,"58,79,65");
		setTags(RecordType.CHECKIN,"40,i,3");
		setTags(RecordType.ALL,VARIABLE_TAG);
	}
	/**
	 * replaces the tags "2" and "3" with the card tags "@2,@3,@4" (once)
	 */
	private String adjustCheckinTags(String sTags)
	{
		if (sTags.length()==0) return sTags;
		boolean bCard=false;
		String s="";
		StringTokenizer st= new StringTokenizer(sTags,",");
		while(st.hasMoreTokens())
		{
			String nt= st.nextToken();
			if (nt.equals("2") || nt.equals("3"))
			{
				if (!bCard)
				{
					if (s.length()!=0) s += ",";
					s += "@2,@3,@4";
					bCard=true;
				}
				continue;
			}
			if (s.length()!=0) s += ",";
			s += nt;
		}
		return s;
	}
	/**
	 * sTags is a list of tags separated by ','
	 * @param rectype
	 * @param sTags
	 */
	public void setTags(RecordType rectype, String sTags)
	{
		// Checkin tags are expanded before the vector is built, so m_nCardStatus points at the
		// expanded position, e.g. 5 for the default "40,i,3".
		if (rectype==RecordType.CHECKIN) sTags=adjustCheckinTags(sTags);
		Vector vTags= tagsToVector(rectype, sTags);
		//find index of "@2" 
		if (rectype==RecordType.CHECKIN)
		{
			m_nCardStatus=-1;
			for(int j= 0; j< vTags.size(); j++)
				if (CARD_STATUS_TAG.equals(vTags.elementAt(j)))
				{
					m_nCardStatus=j;
					break;
				}
		}
		// Tags and labels are stored together and in the same order, so getColumnName(type, i)
		// names tag i.
		m_HashTab.put(rectype, vTags);
		m_HeaderHash.put(rectype,getColumnLabels(rectype, vTags));
	}
	public int getCheckinStatusColumn()
	{
		System.out.println("getCheckinStatusColumn()="+m_nCardStatus);
		return m_nCardStatus;
	}
	/**
	 * @param rectype
	 * @param sTaglist tags separated by ','
	 * @return Vector of the meta-tags followed by the given tags
	 */
	public Vector tagsToVector(RecordType rectype, String sTaglist)
	{
		int begin_pos= 0 , end_pos= 0;
		String tag;
		Vector vTaglist= new Vector();
		vTaglist.addElement(CHECKBOX_COL);
		vTaglist.addElement(LINK_TAG); //number for display
		vTaglist.addElement(REC_TAG);
		if ( (sTaglist==null) || sTaglist.length() == 0)
			return vTaglist;
		do
		{
			end_pos= sTaglist.indexOf(',', begin_pos);
			if ( end_pos == -1)
				tag= sTaglist.substring(begin_pos);
			else
			{
				tag= sTaglist.substring(begin_pos, end_pos);
				begin_pos= end_pos+1;
			}
			vTaglist.addElement(tag);
		}while(end_pos!=-1);
		return vTaglist;
	}
	/**
	 * @param rectype
	 */
	public void setRecordType(RecordType rectype)
	{
		// Setting the same type again fires no structure change.
		if (m_Rectype==rectype) return;
		m_Rectype= rectype;
		fireTableStructureChanged();
	}
	/**
	 * @return RecordType
	 */
	public RecordType getRecordType()
	{
		return m_Rectype;
	}
	/**
	 * @return Vector
	 */
	public Vector getTagList()
	{
		return getTagList(m_Rectype);
	}
	/**
	 * @return Vector
	 */
	public Vector getTagList(RecordType rectype)
	{
		Vector vTagList= (Vector)m_HashTab.get(rectype);
		return vTagList;
	}	
	/**
	 * @return Vector containing Strings representing the record,
	 * excluding meta-tags (first 3)
	 */
	public Vector getShortTagList(RecordType rectype)
	{
		List tagList=(List)m_HashTab.get(rectype);
		return new Vector(tagList.subList(3,tagList.size()));
	}
	/**
	 * sets the data source
	 * clears cached records
	 * @param data the new RowDataModel
	 */
	public void setDataModel(RowDataModel data)
	{
		// Cache keys come from the old source, so the cache is cleared before the new source is
		// used.
		m_RecTable.clear();
		m_PageData.removeiiieventlistener(this);
		m_PageData= data;
		m_PageData.addiiieventlistener(this);
		fireTableDataChanged();
		fireTableStructureChanged();
	}
	public RowDataModel getDataModel()
	{
		return m_PageData;
	}
	public boolean rowIsWithinAcctUnit(int row)
	{
		RecordID id = getRecordID(row);
		return id.isWithinAcctUnit();
	}
	/**
	 * @param vSource
	 * @param row
	 * @return RecordID at row of vSource, or null if row is out of range
	 */
	public RecordID getRecordID(RowDataModel vSource, int row)
	{
		if(row >= vSource.size())
			return null;
		RecordID id = null;
		Object o = vSource.elementAt(row);
		if(o instanceof WorkRec)
		{
			id = ((WorkRec)o).getRecordID();
		} else {
			id = (RecordID)o;
		}
		return id;
	}
	private WorkRec getRecord(RowDataModel vSource, int row)
	{
		if(row >= vSource.size())
			return null;
		Object o = vSource.elementAt(row);
		if(o instanceof WorkRec)
		{
			return (WorkRec)o;
		} else {
			return null;
		}
	}
	/**
	 * returns RecordID at specified row
	 * @param row the row/record of interest
	 * @return RecordID the record at index position
	 */
	public RecordID getRecordID(int row)
	{
		return getRecordID(m_PageData,row);
	}
	/**
	 * @param rows
	 * @return RecordIDs of the given rows, skipping rows without one
	 */
	public RecordID[] getRecordIDs(int[] rows)
	{
		Vector v = new Vector();
		for(int i = 0; i < rows.length; i++)
		{
			RecordID id = getRecordID(rows[i]);
			if(id != null)
				v.add(id);
		}
		RecordID[] ids = new RecordID[v.size()];
		v.copyInto(ids);
		return ids;
	}

	/**
	 * Not allowed to change anything in the table
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	/**
	 * sets the "isSelected" status of the row
	 */
	public void setValueAtActualCell(Object value, int row, int column)
	{
		// The flag is written into the shared cached vector; a row without a record gets an empty
		// vector and nothing is stored.
		Vector v = getDataVector(row);
		if (v.size()< 1) return;
		v.set(0,value); //set "isSelected" status
	}
	/**
	 * @param row
	 * @param column
	 */
	public Object getActualValueAt(int row, int column)
	{
		Vector vTagList= getTagList();
		if(row >= m_PageData.size() || column >= vTagList.size())
			return "";
		RecordID id = getRecordID(row);
		if(id == null)
		{
			return loadingValues(column, row, vTagList);
		}
		//record outside this account unit
		if(!id.isWithinAcctUnit() && column == 3)
			return "Other Account";

		Vector v = getDataVector(row);
		String sTag = (String)vTagList.elementAt(column);
		if (sTag.equals(REC_TAG))
			return id.getName();

		if (sTag.equals(VARIABLE_TAG) && m_Rectype==RecordType.ALL)
		{
			//cycle through each column
			String s="";
			// The cached vector is shared between rows and reloads, so it is locked while the
			// summary text is built.
			synchronized(v)
			{
				for(int i=3;i<v.size();i++)
				{ //start at 3 to skip selectbox, #, and recnum
					String sData= v.elementAt(i).toString();
					if (sData.length()==0)
						continue; //ignore empty fields
					if (s.length()!=0)
						s += " ";
					//lookup fields name
					//use ID so as always correct, even for a new acqs
					s += getColumnName(id.getRecordType(),i)+":"+sData; 
				}
			}
			return s;
		}
//		 Block to prevent ArrayOutOfBounds
//		 Needed when baseview changes and another column is selected
		if(column >= v.size())
		    return "";
		if(column == 0)
			return v.get(0);
		else if(column == 1)
			return ""+(row+1);
		return v.elementAt(column);
	}
	/**
	 * Placeholders shown while a row's RecordID is not yet available.
	 */
	private Object loadingValues(int column, int row, Vector vTagList)
	{
		String sTag = (String)vTagList.elementAt(column);
		if(sTag.equals(REC_TAG))
			return m_String.getString(DATA_NOT_READY);
		if(sTag.equals(VARIABLE_TAG) && m_Rectype==RecordType.ALL)
			return "";
		if (column==0) 
			return new Boolean(false);
		if(column == 1)
			return ""+(row+1);

		return "";
	}
	/**
	 * @return int
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		int cnt = 0;
		Vector vTagList= getTagList();
		return vTagList.size();
	}
	public Object getTableRowLabel(int row)
	{
		return null;
	}
	private Vector getColumnLabels(RecordType rectype, 
		Vector vTagList)
	{
		Vector labels= new Vector();
		for(int i=0;i<vTagList.size();i++)
		{
			String tag= (String)vTagList.elementAt(i);
			// Single-character tags are variable fields, tags starting with "@" are card fields,
			// and any other tag is a fixed field.
			if (tag.length()==1)
				labels.addElement(varflds.getName(rectype, tag));
			else if (tag.equals(VARIABLE_TAG))
				labels.addElement(m_String.getString("DESCRIPTION"));
			else if (tag.equals(REC_TAG))
			{
				labels.addElement(m_String.getString("RECORD NUMBER"));
			}
			//LINK_TAG holds the iter number
			else if (tag.equals(LINK_TAG))
			{
				labels.addElement(" #");
			}
			else if (tag.equals(CHECKBOX_COL))
			{
				labels.addElement(" "); //leave blank to make easier to change
			}
			else if (tag.regionMatches(0,"@",0,1))
			{
				if (tag.regionMatches(1,"1",0,1))
					labels.addElement(m_String.getString("CHECK-IN_SER"));
				else if (tag.regionMatches(1,"2",0,1))
					labels.addElement(m_String.getString("STATUS"));
				else if (tag.regionMatches(1,"3",0,1))
					labels.addElement(m_String.getString("FREQUENCY"));
				else if (tag.regionMatches(1,"4",0,1))
					labels.addElement(m_String.getString("BOXES"));
				else if (tag.regionMatches(1,"6",0,1))
					labels.addElement(m_String.getString("Reserve Status"));
				else
					labels.addElement(m_String.getString("UNKNOWN"));
			}
			else
				labels.addElement(fixflds.getName(tag));
		}
		return labels;
	}
	public String getColumnName(int column)
	{
		return getColumnName(m_Rectype,column);
	}
	private String getColumnName(RecordType rectype, int column)
	{
		Vector vColumnLabels= (Vector)m_HeaderHash.get(rectype);
		if (column>=vColumnLabels.size()) return "";
		return (String)vColumnLabels.elementAt(column);
	}
	/**
	 * @param column
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column)
	{
		switch(column)
		{
			case 0:
				return Boolean.class;
			case 1:
				return Number.class;
			case 2:
				return RecordID.class;
		}
		return Object.class;
	}
	/**
	 * @param column
	 * @return relative width of the column
	 */
	public float getColumnWeight(int column)
	{
		//Checkbox, row_number, and rec.num columns are the first 3
		if (column < 2)
			return 0.0f;
		Vector tagList = getTagList();
		if(column > -1 && column < tagList.size())
		{
			String sTag = (String)tagList.get(column);
			if(sTag != null)
			{
				// Tags "t" and "0" get 0.25, Variable 0.4, and every other tag, including Recnum,
				// 0.08.
				if(sTag.equals("t") || sTag.equals("0"))
					return 0.25f;
				if(sTag.equals(VARIABLE_TAG))
					return 0.4f;
				return 0.08f;
			}
		}
		return 0.0f;
	}
	/**
	 * loads the summary of the block of 10 rows containing row, if not cached
	 * @param vSource
	 * @param row
	 * @return data vector of the row
	 */
	private Vector getDataVector(RowDataModel vSource, int row)
	{
		Vector recnums = new Vector();
		RecordID record = getRecordID(vSource,row);
		if(record == null)
			return new Vector();
		//search existing vector for record info
		Vector recdata;
		// An entry of size 1 holds only a kept selection flag (see clearRecordCache), so it counts
		// as a miss and is fetched again.
		if ( (recdata= (Vector)m_RecTable.get(record.toString()))!= null &&
			recdata.size() > 1)
		{
		    return recdata;
		}

		// Rows are summarized in blocks of ten so one protocol call fills the cache for
		// neighbouring rows, e.g. row 23 loads rows 20 to 29, or 20 to 24 if the source has only
		// 25 rows.
		int minrec = (row/10)*10;
		int maxrec = Math.min(minrec + 9, vSource.size()-1);
		int i;
		for(i = minrec; i <= maxrec; i++)
		{
			record = getRecordID(vSource,i);
			if (record == null)
				continue;
			recnums.addElement(record.toString());
		}
//		 get info for range of records
		Hashtable ht= milstdprotocol.getRecordSummary(recnums,
				getShortTagList(RecordType.CHECKIN),
				getShortTagList(RecordType.ORDER),
				getShortTagList(RecordType.ITEM));
		for(i = minrec; i <= maxrec; i++)
		{
			RecordID id = getRecordID(vSource,i);
			if (id == null)
				continue;
			String reckey = id.toString();
			recdata= (Vector)ht.get(reckey);
			
			// For a record that does not exist yet, the summary is filled from the WorkRec held in
			// the row instead.
			if( !(RecordUtils.recordExists(id)) )
			{
				WorkRec wRec = getRecord(vSource, i); 
				milstdprotocol.getRecordSummary( recdata,
					wRec,
					getShortTagList(RecordType.CHECKIN),
					getShortTagList(RecordType.ORDER),
				 getShortTagList(RecordType.ITEM));
			}
			// The selection flag is carried over from any older cache entry so reloading a row
			// does not clear its checkbox.
			Boolean recordChecked= Boolean.FALSE;
			Vector oldData= (Vector)m_RecTable.get(reckey);
			if (oldData!=null) {
				recordChecked= (Boolean) oldData.get(0);
				if (recordChecked==null) recordChecked=Boolean.FALSE;
			}
			// These three inserts put the meta values at indexes 0 to 2 so data indexes match the
			// tag list, whose first three entries are the meta tags.
			recdata.add(0,recordChecked); //isSelected
			recdata.add(1, new Integer(i));
			recdata.add(2, id);
			//checkin record without a card status: show "NO CARD"
			if(id.isWithinAcctUnit() && m_nCardStatus>0 && 
				reckey.substring(0,1).equals(RecordType.CHECKIN.getIdentifier()))
			{
				if ( ((String)recdata.elementAt(m_nCardStatus)).trim().length()==0 )
					recdata.setElementAt("NO CARD",m_nCardStatus);
			}
			m_RecTable.put(reckey, recdata);
		}
		record = getRecordID(vSource,row);
		return (Vector)m_RecTable.get(record.toString());
	}
	/**
	 * @param row
	 * @return data vector of the row in the current data model
	 */
	private Vector getDataVector(int row)
	{
		return getDataVector(m_PageData, row);
	}
	/**
	 * return the row number of the specified RecordID
	 * @param id the RecordID to look for in the current RecordList
	 * @return int row number of specified id or -1 if not found
	 */
	public int getRow(RecordID id)
	{	
		for(int i = 0; i < m_PageData.size(); i++)
		{
			RecordID tmp = null;
			Object o = m_PageData.elementAt(i);
			if(o instanceof WorkRec)
				tmp = ((WorkRec)o).getRecordID();
			else
				tmp = (RecordID)o;
			if(tmp.equals(id))
				return i;
		}
		return -1;
	}
	private int compare(RecordID id1, RecordID id2)
	{
		return id1.toString().compareTo(id2.toString());
	}
	/**
	 * determine if this model can support sorting
	 * @return boolean
	 */
	public boolean isSortable()
	{
		return false;
	}
	/**
	 * @param nColumn
	 * @param ascending
	 * @return boolean
	 */
	public boolean sortModel(int nColumn, boolean ascending)
	{
		return false;
	}
	/**
	 * clears the cached data of a record; a selected record keeps
	 * only its selection status
	 * @param id
	 */
	public void clearRecordCache(Object id)
	{
	    if(id == null)
		return;
	    Vector oldData = (Vector) m_RecTable.get(id.toString());
	    if(oldData != null) {
		// A selected record keeps just its flag, so the size-1 entry is refetched later but the
		// selection stays.
		Boolean zeroth = (Boolean) oldData.get(0);
		if(zeroth.booleanValue()==true) {
		    oldData.clear();
		    oldData.add(0,zeroth);
		}
		else
		    m_RecTable.remove(id.toString());
	    }
	}
	public void clearRecordCache(Vector vRecords)
	{
		if (vRecords==null) return;
		for(int i=0;i<vRecords.size();i++)
			clearRecordCache(vRecords.elementAt(i));
	}
	/**
		implements iiieventlistener
		@param e the event; id 1 clears the cached records
	*/
	public void processiiievent(iiievent e)
	{
		// Only event id 1 is handled; it drops every cached row and redraws.
		if (e.getId() == 1)
		{
			m_RecTable.clear();
			fireTableDataChanged();
		}
	}
	public int getActualRowCount()
	{
		return m_PageData.size();
	}
}
