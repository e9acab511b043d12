package com.taltalix;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

//A class to model a DL statistics list
class DLStatTableModel extends BasicTableModel
{
    //column names
    enum DLSTATCOLUMN {
	/**
	 * Column order in the table is the declaration order here; a column index is an ordinal.
	 */
	NUMBER, SQL_KEY, TRANSDATE, DLSITE, ITEM_SITE, PATRON_SITE, NEW_STATE, OLD_STATE, CENT_PTYPE, CENT_ITYPE, PICKUP_LOC
	    ;

	

	/**
	 * values() is cached because it returns a fresh array on each call; an index outside 0..10
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static final DLSTATCOLUMN m_eDlcAry[] = values();
    }

    


    //Constants for accessing the browser lookup hashtable
    public static final String ENTRY_TRANS_DATE   = "transdate";
    public static final String ENTRY_KEY          = "sql_dl_log_key";
    public static final String ENTRY_MYSQL_KEY    = "sql_MySQL_key";
    public static final String ENTRY_DLSITE    = "dl_inst_code";
    public static final String ENTRY_ITEM_SITE    = "i_inst_code";
    public static final String ENTRY_PATRON_SITE     = "p_inst_code";
    public static final String ENTRY_NEW_STATE    = "i_db_state_new";
    public static final String ENTRY_OLD_STATE    = "i_db_state_old";
    public static final String ENTRY_CENT_PTYPE = "p_cent_ptype";
    public static final String ENTRY_CENT_ITYPE = "i_cent_itype";
    public static final String ENTRY_PICKUP_LOC = "dl_pickup_loc_key";
    //protocol field names
    public static final String KEYS                       = "keys";
    public static final String PROTOSTATUS                 = "status";
    public static final String OK                         = "ok";
    public static final String ERROR_STATUS                      = "error";
    public static final String NO_CHILD                   = "nochild";
    public static final String RUNNING                    = "running";
    public static final String STATMSG                   = "statmsg";
    //error messages
    public static final String TRANS_ERROR = "Your request cannot be processed. Transmission error.";

    /**
     * Return values of poll().
     */
    public static final int POLL_DONE = 1;
    public static final int POLL_ERROR = -1;
    public static final int POLL_RUNNING = 0;

    public static milstring m_String = milstring.getInstance();

    /**
     * Page size for getEntries: rows are fetched from the server in blocks of this many keys.
     */
    private static int ENTRIES = 100; //number of entries to ask for, just like search list minirecords

    //Hashtable for store the table entries
    private final Hashtable<String, Hashtable<String, String>> m_TableHash = new Hashtable<String, Hashtable<String, String>> ();
    /**
     * Row order of the table; m_TableHash is keyed by the same strings, so reordering this vector
     * never touches cached rows.
     */
    private final Vector<String> m_KeyVector = new Vector<String>();//Need key Vector 

    private String m_sError = "";//error string
    private boolean m_bLoaded = false;//flag for if the data has been populated
    private boolean m_bCanceled = false;
    private boolean m_bClientSort = false;
    /**
     * While true, getEntries and getActualValueAt do nothing, so no row fetch overlaps a key
     * query.
     */
    private boolean m_bPollRunning = false;//Flag for is a non-blcoking instance of this class already has a poll job executing
    private String m_sLimit;
    private String m_sLimitValue;
    private String m_sFromDate;
    private String m_sToDate;
    private String m_sItemStatus;
	
    //Starts the query for the results vector keys
    //returns true if successful
    public boolean init(String sLimit, String sLimitValue, String sFromDate, String sToDate, String sItemStatus)
    {
		m_bLoaded = false;
		m_bCanceled = false;
		m_sError = "";
		m_sLimit = sLimit;
		 m_sLimitValue = sLimitValue;
		m_sFromDate= sFromDate;
		 m_sToDate = sToDate;
		 m_sItemStatus = sItemStatus;
	
		// Empty sort column and direction ask for the unsorted key list.
		Hashtable<String, String> h = mildlprotocol.statGetKeys(sLimit, sLimitValue, sFromDate, sToDate, sItemStatus, "", "");
		

		String sStatus = h.get(PROTOSTATUS);
		if (sStatus == null) {
			m_sError = m_String.getString("Search Initialization error!");
			return false;
		} else if (sStatus.compareTo(OK) != 0) {
			if (sStatus.compareTo(ERROR_STATUS) == 0) {
				m_sError = h.get(STATMSG);
				if (m_sError == null) {
					m_sError = m_String.getString("Search Initialization error!");
				}
			} else { //the status was not valid
				m_sError = m_String.getString("Search Initialization error!");
			}
			return false;
		}
	
		return true;
    }
    
    //should be called when the user wants to cancel the query
    public void cancel()
    {
        if (!m_bLoaded) { //if the data has not been loaded
            mildlprotocol.cancelStatQuery();
        }
		m_bCanceled = true;
    }
    
    //Should be called periodically to determine if the minirecords have returned yet
    //returns POLL_*  constants
    public int poll()
    {
        m_bPollRunning = true;
        
        Hashtable<String, Vector<byte[]>> h = mildlprotocol.doStatPollQuery();
        Vector<byte[]> bStatus = h.get(PROTOSTATUS);
        // A reply without a status is handled as an error.
        String sStatus = new String((bStatus == null ? ERROR_STATUS : new String(bStatus.elementAt(0))));
        
        // Cancel takes priority over the reply, so a late result after cancel() is ignored.
        if (m_bCanceled) {
			m_bPollRunning = false;
            return POLL_DONE;
        } else if (sStatus.equals(RUNNING)) {
            return POLL_RUNNING;
        } else { //it's done
            m_sError = "";
            if (!sStatus.equals(OK)) {
                bStatus = h.get(STATMSG);
                m_sError = (bStatus == null ? m_String.getString("Search polling error!") : new String(bStatus.elementAt(0)));
              
                m_bPollRunning = false;
                return POLL_ERROR;
            }
            
            // Cached rows belong to the old key list; they are fetched again page by page as cells
            // are drawn.
            m_TableHash.clear(); //stuff will be re-added as getActualValueAt is called    
            m_KeyVector.removeAllElements();
            //add all the keys to this search's key vector
       
            Vector<byte[]> keyBytesVector = h.get(KEYS);
			String sTempKey = null;
			for (byte[] b: keyBytesVector) {
			    sTempKey = new String(b);
				m_KeyVector.add(sTempKey);
			}
            
            // An empty result leaves the model unloaded, so the row count stays 0.
            if (m_KeyVector.isEmpty()) {
                m_bLoaded = false;
            } else {
                m_bLoaded = true;
                
                getEntries(0);
            }
            m_bPollRunning = false;
            return POLL_DONE;
        }
    }

    //returns the last error message, empty string if there was no error
    public String getError()
    {
        return m_sError;
    }
	
    public void prepareForGc() {
    	}

    //clears the data from this model
    public void clear()
    {
		m_KeyVector.removeAllElements();
		m_TableHash.clear();
		m_bLoaded = false;
		tableChanged();	
    }
    
    //Function to get what percentage of the total table width a column should take
    public float getColumnWeight(int nColumn) 
    {
        // NUMBER gets half the weight of the other columns.
        switch(DLSTATCOLUMN.m_eDlcAry[nColumn])
        {
        case NUMBER:
            return .5f;	
        default:
            return 1f;
        }
    }

    //adds entries into the hashtable based on the keys in the vector and an index for the client
    private void getEntries(int nIndex) 
    {
        m_sError = "";
        //Don't try to get the entry if a poll running flag is true
        if (m_bPollRunning) {
            return;
        }
        
        int nStart = (nIndex / ENTRIES) * ENTRIES;
        int nEnd = nStart + ENTRIES;
        
        Hashtable<String, Vector<String>> ht = mildlprotocol.getStatEntries(m_KeyVector, nStart, nEnd);
        
        Vector<String> vStatus = ht.get(PROTOSTATUS);
        String sStatus = vStatus.elementAt(0);
        if (sStatus == null) {
            m_sError = m_String.getString(TRANS_ERROR);
        } else if (sStatus.compareTo(OK) != 0) {
            if (sStatus.compareTo(ERROR_STATUS) == 0) {	
                Vector<String> vError = ht.get(STATMSG);
                m_sError = vError.elementAt(0);
            } else {
                m_sError = m_String.getString(TRANS_ERROR);
            }
            // On error the whole model is reset and the table notified, so callers must check the
            // key vector again.
            clear();//reset on error
            return;
        }
        // The field vectors are parallel: element i of each belongs to the same row, and each must
        // hold at least keys.size() elements.
        Vector<String> keys   = ht.get(ENTRY_KEY);
        Vector<String> mysqlkeys  = ht.get(ENTRY_MYSQL_KEY);
        Vector<String> transdate = ht.get(ENTRY_TRANS_DATE);
        Vector<String> dlsite   = ht.get(ENTRY_DLSITE);
        Vector<String> itemsite   = ht.get(ENTRY_ITEM_SITE);
        Vector<String> patronsite  = ht.get(ENTRY_PATRON_SITE);
        Vector<String> newstate = ht.get(ENTRY_NEW_STATE);
        Vector<String> oldstate = ht.get(ENTRY_OLD_STATE);
        Vector<String> cent_ptype = ht.get(ENTRY_CENT_PTYPE);
        Vector<String> cent_itype = ht.get(ENTRY_CENT_ITYPE);
        Vector<String> pickuploc = ht.get(ENTRY_PICKUP_LOC);
        
        //Now push the results into a individual hash table
        Hashtable<String, String> hashEntry;
        int total = keys.size();
        
        for ( int i = 0; i < total; i++ ) {
            hashEntry = new Hashtable<String, String>();
	      
            hashEntry.put(ENTRY_KEY         ,keys.elementAt(i));
            hashEntry.put(ENTRY_MYSQL_KEY  ,mysqlkeys.elementAt(i));
            // Dates are stored already formatted, so a client sort on TRANSDATE compares the
            // formatted text.
            String formattedTransDate = datefield.format(transdate.elementAt(i), false);
            hashEntry.put(ENTRY_TRANS_DATE  ,formattedTransDate);
            
            hashEntry.put(ENTRY_DLSITE  ,dlsite.elementAt(i));	
            hashEntry.put(ENTRY_ITEM_SITE   ,itemsite.elementAt(i));
            	hashEntry.put(ENTRY_PATRON_SITE    ,patronsite.elementAt(i));

            //We need to translate these states
	  
            hashEntry.put(ENTRY_NEW_STATE   ,m_String.getString(mildlprotocol.statusToString(newstate.elementAt(i))));
            hashEntry.put(ENTRY_OLD_STATE   ,m_String.getString(mildlprotocol.statusToString(oldstate.elementAt(i))));
            hashEntry.put(ENTRY_CENT_PTYPE,cent_ptype.elementAt(i));
            hashEntry.put(ENTRY_CENT_ITYPE,cent_itype.elementAt(i));
            hashEntry.put(ENTRY_PICKUP_LOC,pickuploc.elementAt(i));
            
            // Cached under the log key, the same strings poll() put into m_KeyVector.
            m_TableHash.put(hashEntry.get(ENTRY_KEY),hashEntry);
        }
    }

    //overrides super definition to return the size of the key vector
    //returns the number of rows in this model
    public int getActualRowCount() 
    {
        // Reports no rows until poll() has loaded keys.
        if(!m_bLoaded) {
            return 0;
		} 
	
        if (m_KeyVector.size() == 0){
            getEntries(0);
        }
        return m_KeyVector.size();
    }
	
    //overrides super class definition to return the number of columns
    //in this table model
    public int getColumnCount() 
    {
        return DLSTATCOLUMN.m_eDlcAry.length;
    }
	
    //Make the table update its data
    public void tableChanged()
    {
        fireTableDataChanged();
    }
    
    //returns the cell value for passed in x, y coordinates
    public Object getActualValueAt(int row, int column) 
    {
        if(m_bLoaded && !m_bPollRunning) {
            //Hashtable for each entry
            Hashtable<String, String>  hashEntry;
            hashEntry = m_TableHash.get(m_KeyVector.get(row));
	  
            // No cached entry means the page holding this row has not been fetched yet.
            if (hashEntry == null) {
                //if the entry is null then get it from the server
                getEntries(row);
                // getEntries may have cleared the key vector on error, so the row must be checked
                // again.
                if (row < m_KeyVector.size()) {
                    hashEntry = m_TableHash.get(m_KeyVector.get(row));
                }
	      
                if (hashEntry == null) {
                    return (Object)"";
                }
            } 
		
            switch (DLSTATCOLUMN.m_eDlcAry[column]) {
            case NUMBER:
                return String.valueOf(row + 1);
            default:
                String sData = getColumnContent(hashEntry, column);
                return (sData == null ? "" : sData);
            }
        } else {
			// Not loaded or poll running: every cell is blank.
			m_sError = "";
        }
        return "";
    }
    
    private String getColumnContent(Hashtable<String, String> hashEntry, int column) 
    {
        String sData = null;
        
        switch (DLSTATCOLUMN.m_eDlcAry[column]) {
        case SQL_KEY:
            sData = hashEntry.get(ENTRY_MYSQL_KEY);
            break;
        case NEW_STATE:
            sData = hashEntry.get(ENTRY_NEW_STATE);
            break;
        case TRANSDATE:
            //This is a date value, already formatted
            sData = hashEntry.get(ENTRY_TRANS_DATE);
            break;
        case DLSITE:
            sData = hashEntry.get(ENTRY_DLSITE);
            break;
        case ITEM_SITE:
            sData = hashEntry.get(ENTRY_ITEM_SITE);
            break;
        case PATRON_SITE:
            sData = hashEntry.get(ENTRY_PATRON_SITE);
            break;
        case OLD_STATE: 
            sData = hashEntry.get(ENTRY_OLD_STATE);
				
            break;
        case CENT_PTYPE:
            sData=hashEntry.get(ENTRY_CENT_PTYPE);
            break;
        case CENT_ITYPE:
            sData=hashEntry.get(ENTRY_CENT_ITYPE);
            break;
        case PICKUP_LOC:
            sData=hashEntry.get(ENTRY_PICKUP_LOC);
            break;
        default: break;
        }
        return sData;
    }
	
    //override to return the names of the columns
    public String getColumnName(int column) 
    {
        switch (DLSTATCOLUMN.m_eDlcAry[column] ) {
        case NUMBER:
            return "#";
        case SQL_KEY:
            return m_String.getString("Transaction #");
        case NEW_STATE:
            return m_String.getString("Status");
        case TRANSDATE:
            return m_String.getString("Date");
        case DLSITE:
            return m_String.getString("Pickup Site");
        case ITEM_SITE:
            return m_String.getString("Item Site Code");
        case PATRON_SITE:
            return m_String.getString("Patron Site Code");
        case OLD_STATE:
            return m_String.getString("Previous Status");
        case CENT_PTYPE:
            return m_String.getString("Patron Central PTYPE");
        case CENT_ITYPE:
            return m_String.getString("Item Central ITYPE");
        case PICKUP_LOC:
            return m_String.getString("Pickuplockey");
		
        default:
            return "";
        }
    }
	
	
    //overrides super class default to return the column classes
    // for this table model
    public Class<?> getColumnClass(int columnIndex) 
    {
        switch (DLSTATCOLUMN.m_eDlcAry[columnIndex]) {
        case NUMBER:
            return Number.class;
        default:
            return String.class; 
        }
    }
	
    //returns the protocol string that relates to the
    //position of the column that is passed in
    private String getColumnProtoString(DLSTATCOLUMN column) 
    {
        String sData = null;
        
        switch(column) {
		 
        case SQL_KEY:
            sData = ENTRY_MYSQL_KEY;
            break;
        case NEW_STATE:
            sData = ENTRY_NEW_STATE;
            break;
        case TRANSDATE:
            sData = ENTRY_TRANS_DATE;
            break;
        case DLSITE:
            sData = ENTRY_DLSITE;
            break;
        case ITEM_SITE:
            sData = ENTRY_ITEM_SITE;
            break;
        case PATRON_SITE:
            sData = ENTRY_PATRON_SITE;
            break;
        case OLD_STATE: 
            sData = ENTRY_OLD_STATE;
            break;
        case CENT_PTYPE:
            sData = ENTRY_CENT_PTYPE;
            break;
        case CENT_ITYPE:
            sData = ENTRY_CENT_ITYPE;
            break;
        case PICKUP_LOC:
            sData = ENTRY_PICKUP_LOC;
            break;
        default:
            break;

        }
        return sData;
    }
    
    //overrides super class to sort the elements
    // determines if the sort needs to go to the server or can be a client sort
    public boolean sortModel(int column, boolean ascending) 
    { 
        // Unloaded data and the row number column are never sorted.
        if(!m_bLoaded || DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.NUMBER) {
	    
	    //If it's the number column, we don't need to sort
            m_bClientSort = true;
            return false;
        }
        
        if (m_KeyVector.size() == m_TableHash.size()) {
            doClientSort(column, ascending);
            m_bClientSort = true;
            return true;
        }
        m_bClientSort = false;
        
        return doServerSort(column, ascending);
    }
    public boolean isClientSort() 
    {
        return m_bClientSort;
    }
	
    //Makes a stat protocol request to sort the search
    private boolean doServerSort(int column, boolean ascending) 
    {
        // Cleared so a cancel() from the previous query does not make the next poll() report done
        // at once.
        m_bCanceled = false;
        // Same filters as the last init(), plus the sort field and "ASC" or "DESC".
        Hashtable<String, String> h = mildlprotocol.statGetKeys(m_sLimit, m_sLimitValue, m_sFromDate, m_sToDate, m_sItemStatus, getColumnProtoString(DLSTATCOLUMN.m_eDlcAry[column]), ascending ? "ASC": "DESC");
        String sStatus = h.get(PROTOSTATUS);
        if (sStatus == null) {
            m_sError = m_String.getString(TRANS_ERROR);
            return false;
        } else if (sStatus.compareTo(OK) != 0) {
            if (sStatus.compareTo(ERROR_STATUS) == 0) {	
                m_sError = h.get(STATMSG);			
                if (m_sError == null) {
                    m_sError = m_String.getString(TRANS_ERROR);
                }
            }
            // A status other than OK or ERROR_STATUS returns false and leaves the previous error
            // text.
            return false;
		}
		return true;
	}
    
    //returns the column that should be used for subsorting this column
    private DLSTATCOLUMN findSubsortColumn(int column) 
    {
        DLSTATCOLUMN eSubsortColumn = DLSTATCOLUMN.TRANSDATE;
		
		if (DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.TRANSDATE) {
			eSubsortColumn = DLSTATCOLUMN.DLSITE;
		}
		
		return eSubsortColumn;			
    }
    
    //holds a key together with its sort column and subsort column values
    private class KeyColumnValueObject {
	Object m_Key;
	Object m_Value;
	Object m_SubsortValue;
	
	public KeyColumnValueObject(Object Key, Object Value, Object SubsortValue) {
	    m_Key = Key;
	    m_Value = Value;
	    m_SubsortValue = SubsortValue;
	}
		
	public Object getKey() {
	    return m_Key;
	}
		
	public Object getColumnValue() {
	    return m_Value;
	}
	
	public Object getSubsortColumnValue() {
	    return m_SubsortValue;
	}	
    }
	
    //Used to reverse the order of the sorted keys
    public static class ReverseComparator implements Comparator<KeyColumnValueObject> {	
        private final Comparator<KeyColumnValueObject> comparator;
        public ReverseComparator(Comparator<KeyColumnValueObject> c) {
            comparator = c;
        }

        public int compare(KeyColumnValueObject o1, KeyColumnValueObject o2) {
            return -comparator.compare(o1, o2);
        }
    }
	
    //Used for comparing strings
    static class RowStringComparator implements Comparator<KeyColumnValueObject> {			  
		
        public RowStringComparator() {}
		  
        public int compare (KeyColumnValueObject kvo1, KeyColumnValueObject kvo2) {		      
            int i = ((String)kvo1.getColumnValue()).compareToIgnoreCase(((String)kvo2.getColumnValue()));

            if (i == 0) { //try subsort column to see if we get better results
                i = ((String)kvo1.getSubsortColumnValue()).compareToIgnoreCase(((String)kvo2.getSubsortColumnValue()));
            }
            return i;
        }
    }
	
    /**
     * Orders states by their place in the list below. A value not in the list gets index -1 and
     * sorts before all listed states; equal indexes fall back to the subsort value.
     */
    static class StatusComparator implements Comparator<KeyColumnValueObject> {			  
        
        //vector of keys
        Vector<String> status = new Vector<String>();
	  
        public StatusComparator() {
            //add the keys to insure proper sort order
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_REQUESTED")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_SHIPPED")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_RECEIVED")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_CHECKED_OUT")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_RETURNED")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_COMPLETED")));
            status.addElement(m_String.getString(mildlprotocol.statusToString("DL_CANCELLED")));
        }
		  
        public int compare(KeyColumnValueObject kvo1, KeyColumnValueObject kvo2) {
            int index1 = status.indexOf(kvo1.getColumnValue());
            int index2 = status.indexOf(kvo2.getColumnValue());
	      
            if (index1 < index2) {
                return -1;
            } else if (index1 > index2) {
                return 1;
            }
		      
	        //Since the indexes are equal, we need to substort the data by the subsort column
            return ((String)kvo1.getSubsortColumnValue()).compareToIgnoreCase(((String)kvo2.getSubsortColumnValue()));
        }
    }
    
    /**
     * Both column values must parse as integers or NumberFormatException is thrown. The subsort
     * comparison is case-sensitive, unlike the other comparators.
     */
    static class IntegerComparator implements Comparator<KeyColumnValueObject> {  
		
        public IntegerComparator() {}
		  
        public int compare (KeyColumnValueObject kvo1, KeyColumnValueObject kvo2) {
		      
            Integer index1 = new Integer((String)kvo1.getColumnValue());
            Integer index2 = new Integer((String)kvo2.getColumnValue());
            int i = index1.compareTo(index2);
    
            if (i == 0) { //try subsort column to see if we get better results
                i = ((String)kvo1.getSubsortColumnValue()).compareTo(((String)kvo2.getSubsortColumnValue()));
                }
		      
            return i;							
	  	 
        }
    
    }
    //creates the sorted vector from the hash table
    private void doClientSort(int column, boolean ascending)
    {
	//get the subsort column
	DLSTATCOLUMN eSubsortColumn = findSubsortColumn(column);
	

	Vector<KeyColumnValueObject> tempKeySortColumnVector = new Vector<KeyColumnValueObject>();
	Comparator<KeyColumnValueObject> c = null;
    Iterator keyIterator = m_KeyVector.iterator();

    while (keyIterator.hasNext()) {
        Object kvo = keyIterator.next();
        tempKeySortColumnVector.add(new KeyColumnValueObject(
                kvo, 
                ((Hashtable)m_TableHash.get(kvo)).get(getColumnProtoString(DLSTATCOLUMN.m_eDlcAry[column])),
                ((Hashtable)m_TableHash.get(kvo)).get(getColumnProtoString(eSubsortColumn))));
    }
	//create a new comparator 
	
	//status columns sort by status order
	if (DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.NEW_STATE ||
	    DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.OLD_STATE) {
	    //Status is a key field
	    c = new StatusComparator();
	} else if (DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.SQL_KEY ||
		   DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.CENT_PTYPE||
		   DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.CENT_ITYPE||
		   DLSTATCOLUMN.m_eDlcAry[column] == DLSTATCOLUMN.PICKUP_LOC) {
	    //these columns hold integers
	    c = new IntegerComparator();
	} else {
	    // Every other column, including TRANSDATE, is compared as text.
	    c = new RowStringComparator();
	}

	//If we dont want ascending order, then we want reverse
	if (!ascending) {
	    // Reversing negates the whole comparison, so the subsort order is reversed too.
	    c = new ReverseComparator(c);
	}		
	//Now sort the elements
	Collections.sort(tempKeySortColumnVector, c);
	//clear the key vector			
	m_KeyVector.removeAllElements();
	//reset key vector to the sorted
        
    for (KeyColumnValueObject kcvo: tempKeySortColumnVector) {
			// Collections.sort is stable, so keys that compare equal keep their previous relative
			// order.
			m_KeyVector.add((String)kcvo.getKey());
    }
    }
}
