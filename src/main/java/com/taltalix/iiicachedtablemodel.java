package com.taltalix;

import com.taltalix.paging.PaginatedAbstractTableModel;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Rows load lazily in blocks. m_Data keeps one slot per object, null until its block is fetched,
 * and m_ShowMap maps display rows to m_Data indexes.
 */
public abstract class iiicachedtablemodel extends PaginatedAbstractTableModel {
	milproto m_Milproto = null;

	protected int m_nObjects;  // The number of objects the table model has.
	/**
	 * Must stay above zero, because createData divides by it to find the block start.
	 */
	public int LOAD_INCREMENT = 20; // The amount of objects to load at one time.
	public final int LOAD_INCREMENT_HIGH_VOL = 10000; // The # of records to load per call for high # recs
	/**
	 * Slot i holds the object at data index i, or null while its block has not been loaded.
	 */
	protected Vector<Object> m_Data;
	
	private boolean m_bShowCondition = false;
	private String [] m_ShowConditionColumnTitle = null;
	private String [][] m_ShowConditionDisplayValue = null;
	
	// Variable used for sorting
	protected Boolean m_SortCondition = new Boolean(false);
	protected int m_nSortColumn = -1;
	/**
	 * Holds 1 or -1 and multiplies each compare result, so -1 reverses the order.
	 */
	protected int m_nSortAscending = 1;
	
	protected Vector<Integer> m_ShowMap;
	private final Object m_ShowMapLock = new Object();
	
	private Hashtable<String,Integer> captionsToOrder;
	
	private boolean m_bRefreshing = true; // True if auto refreshing
	public static final int REFRESH_TIME_INTERVAL = 1000; // 1 second
	public static final int MAX_REFRESH_TIME = 15000; // 15 seconds
	
	private Thread m_RefreshThread;
	private boolean m_bAlive = true;
	protected static SimpleDateFormat m_MilDate = new SimpleDateFormat("yyyyMMddHHmmss");
	protected String m_sTimeLastUpdated = null;
	/**
	 * Static, so prohibiting sort in one model disables sort() in every model; nothing here sets
	 * it back.
	 */
	private static boolean m_bSortAllowedWhileLoading = true;
	private int nSortedColumn = -1;
	private boolean bLastSortWasAscending = true;
	private int m_nRefreshTimeMs = 0;

	public iiicachedtablemodel(int nRefreshTime) {
		this(true,nRefreshTime);
	}
	
	public iiicachedtablemodel() {
		this(true,0);
	}
	
	
	public iiicachedtablemodel(boolean bAutoRefresh) {
		this(bAutoRefresh,0);
	}

	public iiicachedtablemodel(boolean bAutoRefresh, int nRefreshTime) {
		m_nRefreshTimeMs = nRefreshTime;

		// Calls abstract methods from the constructor, so subclass field initializers have not run
		// yet when they execute.
		m_nObjects = getExpectedNumberObjects();
		m_Data = new Vector<Object>();
		// Fills every slot with null so elementAt works before any block is loaded.
		for( int i = 0 ; i < m_nObjects ; i++ ) {
			m_Data.addElement(null);	
		}
		
		// Build the display vector
		createShowVector();
		
		captionsToOrder = new Hashtable<String,Integer>(getOrderedCaptions().length);
		for( int i = 0 ; i < getOrderedCaptions().length ; i++ ) {
			captionsToOrder.put(getOrderedCaptions()[i], new Integer(i));
		}
		
		m_bRefreshing = bAutoRefresh;
		if( m_bRefreshing ) {
			m_RefreshThread = new refreshthread();
			m_RefreshThread.setDaemon(true);
			m_RefreshThread.start();
		}
	}
	
	// Use this constructor if the data is already loaded and should not be refreshed.
	public iiicachedtablemodel(Vector<Object> Data) {
		m_Data = Data;
		if( m_Data == null ) {
			m_nObjects = 0;
		}
		else {
			m_nObjects = m_Data.size();
		}
		
		// Non-null entries are shown as given; a null slot is still fetched through createData on
		// its first read.
		createShowVector();
		
		captionsToOrder = new Hashtable<String,Integer>(getOrderedCaptions().length);
		for( int i = 0 ; i < getOrderedCaptions().length ; i++ ) {
			captionsToOrder.put(getOrderedCaptions()[i], new Integer(i));
		}
		
		// The data is set and not refreshing.
		m_bRefreshing = false;
	}
	
	

	public Object getActualValueAt(int row, int column) {
    	return toDisplay(getDataAtRow(row),column);
    }
    
    public int getColumnCount() {
        return getNumberFields();
    }
    
    public int getActualRowCount() {
    	if( m_ShowMap == null )
    		return m_nObjects;
    	else
    		return m_ShowMap.size();
    }
    
    public Vector<Object> getDataVector() {
    	return m_Data;
    }
    
	public int getSortedColumn()
	{
		return nSortedColumn;
	}

	public boolean isSortAscending()
	{
		return bLastSortWasAscending;
	}

    
    //return the name of the column as a string
    public String getColumnName(int fieldIndex) {
        return toCaption(fieldIndex);
    }

    //update the number of items this object is keeping track of
    public void setNumberObjects(int n) {
    	m_nObjects = n;
		// Drops every loaded object, so all rows are fetched again on their next read.
		if( m_Data != null ) {
			m_Data.clear();
		}
		else {
			m_Data = new Vector<Object>();
		}
		for( int i = 0 ; i < m_nObjects ; i++ ) {
			m_Data.addElement(null);	
		}
		
		createShowVector();
    }
 
    protected void setLoadIncrement(int iIncrement) {
    	LOAD_INCREMENT = iIncrement;
    }

    
    protected void setDefaultSorting() {
   		m_SortCondition = new Boolean(false);
    	m_nSortColumn = -1;
    	m_nSortAscending = 1;
    }
    
    
    public void showAll() {
    	m_bShowCondition = false;
    	m_ShowConditionColumnTitle = null;
    	m_ShowConditionDisplayValue = null;
    	createShowVector();
    }
  	
  	public void setShowCondition(String sColumnTitle, Vector displayVector) {
		setShowCondition(new String[] { sColumnTitle }, new List[] { displayVector });
  	}
  	
  	public void setShowCondition(String [] sColumnTitles, List [] displayVector) {
  		m_bShowCondition = true;
	  	m_ShowConditionColumnTitle = sColumnTitles;
	  	int nConditions = sColumnTitles.length; 
	  	// Later lists must be no longer than the first; shorter ones leave null entries, which
	  	// createShowVector skips.
	  	m_ShowConditionDisplayValue = new String[ nConditions ] [ displayVector[0].size() ]; // Sized by the first display vector only
	  		
	  	for( int k = 0 ; k < nConditions ; k++ ) {
	  		for( int i = 0 ; i < displayVector[k].size() ; i++ ) {
	  			m_ShowConditionDisplayValue[k][i] = displayVector[k].get(i).toString();
	  		}
	  	}

	  	createShowVector();
  	}
  	


  	public void createShowVector() {
  		// Sorting compares every row, so all blocks are loaded before the map is built.
  		if( m_SortCondition == true ) {
  			loadMissingBlocks();
  		}
  		// Create a new show map
  		Vector<Integer> ShowMap = new Vector<Integer>();
  		
  		if( m_ShowConditionColumnTitle == null ) {
  			for( int i=0; i < m_nObjects ; i++ ) {
  				ShowMap.addElement(new Integer (i));
  			}
  		}
  		else {
  			// A row stays visible when any condition column matches any of that column's values.
  			for( int i = 0 ; i < m_nObjects ; i++ ) {
  				// Unloaded rows are always kept, so filtering never forces a fetch.
  				if( m_Data.elementAt(i) == null )
  					ShowMap.addElement(new Integer(i));
  				else {
  					for (int k=0; k < m_ShowConditionColumnTitle.length; k++) {
						String value1 = toDisplay(m_Data.elementAt(i),m_ShowConditionColumnTitle[k]).toString();
						value1 = value1.toLowerCase();
						for( int j = 0, length = m_ShowConditionDisplayValue[k].length ; j < length ; j++ ) {
							if (m_ShowConditionDisplayValue[k][j]==null) { continue; }
								
							// Both values are lowercased, so the match ignores case.
							if( value1.equals(m_ShowConditionDisplayValue[k][j].toLowerCase()) == true ) {
								Integer iMap = new Integer(i);
								// Prevents adding the same row twice when several columns match.
								if( ShowMap.contains(iMap) == false )
									ShowMap.addElement(iMap);
								break;
							}
						}
					}

  				}
  			}
  		}

  		synchronized(m_ShowMapLock) {
  			// Resort before the map is published
  			if( m_SortCondition == true ) {
  				sortShowMap(ShowMap, m_nSortColumn);
  			}
  		
 

  			// The new map is built and sorted completely before it replaces the old one, so readers
  			// never see a partly filled or unsorted map.
  			m_ShowMap = ShowMap;
  		}
	}
  	
  	// Toggle the sort column order from ascending to descending
  	public void toggleSortAscending(int newColumn) {
  		// Clicking the same column again flips the order; a new column starts ascending.
  		if( newColumn == m_nSortColumn ) {
	  		m_nSortAscending *= -1;
  		}
  		else {
  			m_nSortAscending = 1;
  		}
  	}
  	
  	public void sort(int column) {
  		if( !m_bSortAllowedWhileLoading )
  			return;
  		
  		toggleSortAscending(column);
  		sort_helper(column);
  		
  		boolean bAscending;
  		// Reported state for callers, kept apart from m_nSortAscending and updated only after
  		// sorting.
  		if( column == nSortedColumn )
  			bAscending = !bLastSortWasAscending;
  		else
  			bAscending = true;
  		
  		nSortedColumn = column;
  		bLastSortWasAscending = bAscending;
  	}
  	
  	// shellsort
  	protected void sort_helper(int column) {
  		// Replaces only m_ShowMap; m_Data keeps its positions.
  		synchronized(m_ShowMapLock) {
	  		if( m_SortCondition == false )
	  			m_SortCondition = new Boolean(true);
  		
	  		m_nSortColumn = column;

  		}
  		// The map is rebuilt, loaded and sorted before it is published.
  		createShowVector();
  	}

  	private void sortShowMap(Vector<Integer> showMap, int column) {
  		synchronized(m_ShowMapLock) {
	  		int n = showMap.size();
			// Gaps halve each pass: for 10 rows they are 5, 2, 1.
			for( int increment = n/2 ; increment >= 1 ; increment /= 2 ) { 
				for( int i = increment ; i < n ; i ++ ) { 
					Integer tempDataIndex = showMap.elementAt(i);
					Object current = m_Data.elementAt(tempDataIndex.intValue());
					int j = i;
					for( ; j >= increment ; j -= increment ) {
						// A strict less-than leaves equal keys in place within a pass.
						if( m_nSortAscending * compare(current,m_Data.elementAt(showMap.elementAt(j-increment).intValue()),column) < 0 ) {
							showMap.setElementAt(showMap.elementAt(j-increment),j);
						}
						else
							break;  
					}
	
					showMap.setElementAt(tempDataIndex,j);
				}
	
			}  	
  		}
  	}
  	
  	public void updateNow() {
  		Thread refreshThread = m_RefreshThread;
  		if( refreshThread == null )
  			return;
  		synchronized(refreshThread) {
  			refreshThread.notify();
  		}
  	}
  	
  	public Object getDataAtRow(int row) {
  		// Reading a row fetches its whole block when the slot is still null.
  		int i = getIndexForRow(row);
  		if( i != -1 ) {
	  		if( m_Data.elementAt(i) == null ) {
	  			createData(i);
	  		}
	  		
	  		Object rvalue = m_Data.elementAt(i);
	  		return rvalue;
	  	}
  		return null;
  	}
  	
  	public Object getDataAtRowToDoCopy(int displayRow) {
  		int i = getIndexForRow(displayRow);
  		if( i != -1 ) {
	  		if( m_Data.elementAt(i) == null ) {
	  			createData(i);
	  		}
	  		
	  		Object rvalue = m_Data.elementAt(i);
	  		return rvalue;
	  	}
  		else {
  			// If the row is outside the show map while a condition is set, displayRow is used
  			// directly as a data index.
  			if( this.m_bShowCondition == true && displayRow >= 0 && displayRow < m_Data.size() ) {
		  		if( m_Data.elementAt(displayRow) == null ) {
		  			createData(displayRow);
		  		}
		  		
		  		Object rvalue = m_Data.elementAt(displayRow);
		  		return rvalue;
		  	}
  			else
	  			return null;
  		}
  	}
  	
  	private int createData(int index) {
  		return createData(index,null);
  	}
  	
  	private int createData(int index, String timeStamp) {
  		// Blocks align to LOAD_INCREMENT: with 20, index 47 loads 40 up to 60, cut off at
  		// m_nObjects.
  		int beginBlockInclusive = (index/LOAD_INCREMENT) * LOAD_INCREMENT;
  		int endBlockExclusive = beginBlockInclusive + LOAD_INCREMENT;
  		int nNumElements = 0;
  		if( endBlockExclusive > m_nObjects ) {
  			endBlockExclusive = m_nObjects;
  		}
  		Vector v = createData(beginBlockInclusive, endBlockExclusive,timeStamp);
  		
  		nNumElements = v.size();
  		
  		// The show vector is rebuilt only when rows arrive, since newly loaded rows may now fail
  		// the condition.
  		if( nNumElements > 0 ) {
  			// Set the data at the end of this vector
  			setDataAtIndex(v,beginBlockInclusive, endBlockExclusive);
  			createShowVector();
  		}
  		// The count tells the refresh thread whether anything new arrived.
  		return nNumElements;
  	}
  	
  	private void loadMissingBlocks() {
  		for( int i = 0 ; i < m_nObjects ; i++ ) {
  			if( m_Data.elementAt(i) == null ) {
  				int beginBlockInclusive = (i/LOAD_INCREMENT) * LOAD_INCREMENT;
  				int endBlockExclusive = Math.min(beginBlockInclusive + LOAD_INCREMENT, m_nObjects);
  				setDataAtIndex(createData(beginBlockInclusive, endBlockExclusive, null), beginBlockInclusive, endBlockExclusive);
  				i = endBlockExclusive - 1;
  			}
  		}
  	}
  	
  	protected void setDataAtIndex(Vector v, int beginIndexInclusive, int endIndexExclusive) {
  		// Stops at the shorter of the range and v; remaining slots stay null.
  		for( int i = beginIndexInclusive, iV = 0 ; i < endIndexExclusive && iV < v.size() ; i++, iV++ ) {
			m_Data.setElementAt(v.elementAt(iV),i);
		}
  	}
  	
  	public void addNewRow() {
  		setNumberObjects(m_nObjects+1);  //update the size of the table
  		fireTableDataChanged();  //update the table's view
  	}
  	
  	static protected ArrayList<Object> restoreList;
  	public void restoreRow(int[] rows){
  		
  		// Static, so the last call from any model replaces the saved list.
  		restoreList = new ArrayList<Object>();
  		
  		for(int i = 0 ; i < rows.length ; i++) {
			restoreList.add(m_Data.elementAt(getIndexForRow(rows[i])));
		}
  	}
  	
  	public void deleteRow(int index) {
  		int [] indexes = new int[1];
  		indexes[0] = index;
  		deleteRow(indexes);
  	}
  	
  	public void deleteRow(int[] rows) {
  		ArrayList<Object> deleteList = new ArrayList<Object>();

		for(int i = 0 ; i < rows.length ; i++) {
			// Objects are removed by equals(), so every element equal to a selected object goes.
			deleteList.add(m_Data.elementAt(getIndexForRow(rows[i])));
	  	}
		
		//remove the items in the list from the vector
		if(m_Data.removeAll(deleteList)) {

			m_nObjects -= rows.length;  //update the total number of objects
	  		createShowVector();
	  		// Empties every slot, so remaining rows are fetched again with the new count.
	  		setNumberObjects(m_nObjects);	
  			fireTableDataChanged();  //update the table's view

		}
		
  	}

	protected int getIndexForRow(int displayRow) {
		Vector<Integer> showMap = m_ShowMap;
		if( displayRow >= 0 && displayRow < showMap.size() ) {
  			return showMap.elementAt(displayRow).intValue();
  		}
  		else
  			return -1;
	}
	
	public int getDisplayRowForIndex(int index) {
		if( m_ShowMap == null )
			return -1;
		int max = m_ShowMap.size();
		for( int i = 0 ; i < max ; i++ ) {
			Integer value = m_ShowMap.elementAt(i);
			if( value != null  ) {
				if( index == value.intValue() )
					return i;
			}
		}
		return -1;
	}
	 
	public void clearDataRow(int displayRow) {
  		if( displayRow >= 0 && displayRow < m_ShowMap.size() ) {
  			m_Data.setElementAt(null,getIndexForRow(displayRow));
  		}
  	}

    public int getNumberFields() {
        return getOrderedCaptions().length;
    }
    
    //get the index of a caption
    public int getfieldIndex(String caption) {
 		// The caption must be one of getOrderedCaptions(); otherwise unboxing the null lookup
 		// throws NullPointerException.
 		return captionsToOrder.get(caption).intValue();
    }

    //get a field name by order
    public String toCaption(int fieldIndex) {
    	String[] s = getOrderedCaptions();
        return s[fieldIndex];
    }
    
    public Object getValue(Object o, int fieldIndex) {
    	if( fieldIndex > -1 && fieldIndex < getNumberFields() )
    		return getFieldDataFromObject(o, toCaption(fieldIndex));
    	else
    		return null;
    }
    
    private int getRefreshTime() {
    	// Zero selects the default interval of 1000 ms.
    	return m_nRefreshTimeMs!=0?m_nRefreshTimeMs:REFRESH_TIME_INTERVAL;
    }
    
    private int getMaxRefreshTime() {
    	// The max refresh time is never below the configured refresh time.
    	return  Math.max(m_nRefreshTimeMs,MAX_REFRESH_TIME);
    }
    
    
    //return the field data given its caption
    public Object toDisplay(Object o, String caption) {
        return getFieldDataFromObject(o, caption);
    }

    public Object toDisplay(Object o, int fieldIndex) {
    	return toDisplay(o,toCaption(fieldIndex));
    }
    
    //a custom compare function.  Compares two objects based on a field index.
    public int compare(Object o1, Object o2, int fieldIndex) {
    	Object field1 = getValue(o1,fieldIndex);
    	Object field2 = getValue(o2,fieldIndex);

    	// The type of field1 decides the comparison, so field2 must have the same type.
    	if( field1 instanceof Integer ) {
    		int number1 = ((Integer)field1).intValue();
    		int number2 = ((Integer)field2).intValue();
    		if( number1 == number2 )
    			return 0;
    		else if( number1 < number2 )
    			return -1;
    		else 
    			return 1;
    	}
    	else if( field1 instanceof Calendar ) {
    		long number1 = ((Calendar)field1).getTimeInMillis();
    		long number2 = ((Calendar)field2).getTimeInMillis();
    		
    		if( number1 == number2 )
    			return 0;
    		else if( number1 < number2 )
    			return -1;
    		else 
    			return 1;
    	}
    	else {
    		// Text compares case-insensitively, with null treated as empty.
    		String value1 = "";
			String value2 = "";
			if( field1 != null )
				value1 = field1.toString().toLowerCase();
    		if( field2 != null )
    			value2 = field2.toString().toLowerCase();	
    		return value1.compareTo(value2);
    	}

    }
    
     //a getter for the captions
    public abstract String[] getOrderedCaptions();   //get the captions in preffered order
     
    //maps the caption and the object to the data we want to display
    public abstract Object getFieldDataFromObject(Object o, String caption);
    
    //return the expected number of objects from the db
    public abstract int getExpectedNumberObjects();

    // Returns the data indexes whose loaded blocks are reloaded on each refresh cycle.
    public int[] getIndexesNeedingRefresh() {
    	// An override that returns null stops the refresh thread after the current cycle.
    	return new int[] { 1 };
    }
    
    
    //return the block of data beginning at beginIndex and ending at endIndex.  Items should not be null.
    public abstract Vector createData(int beginIndexInclusive ,int endIndexExclusive, String sTimeStamp);
    
    public abstract int getWeight(String caption);
    
    
    private class refreshthread extends Thread {
    	private int m_nRefreshTime = getRefreshTime();
    	public void run() {
    		while( m_bAlive == true ) {
    			try {
	    			synchronized(this) {
	    				// Sleeps one interval, or wakes early when updateNow notifies this thread.
	    				wait(m_nRefreshTime);
	    			}
	    			
	    			int [] refreshIndexes = getIndexesNeedingRefresh();
	    			if (refreshIndexes != null) {
	    				String sNextTime = null;
		    			for (int i=0; i<refreshIndexes.length; ++i) {
				    		// Indexes past the current rows are skipped until those rows exist.
				    		if( refreshIndexes[i] >= m_Data.size() ) {
				    			if (i==0) {
				    				sNextTime = m_sTimeLastUpdated;
				    			}
				    			continue;
				    		}
				    		// Wait for the data to b ready
				    		while( m_Data.elementAt(refreshIndexes[i]) == null ) {
				    			// Only a loaded block is refreshed, so this polls until a reader
				    			// has fetched it.
				    			sleep(500);
				    		} 
				    			
				    		// Fetch new data
				    		if( createData(refreshIndexes[i],m_sTimeLastUpdated) > 0 ) {
				    			// New data resets the interval; an empty fetch lengthens it by the
				    			// base step, 1000 ms up to 15000 with the defaults.
				    			m_nRefreshTime = getRefreshTime();
					    		try { 
	 								// Fires on the event thread and blocks until listeners finish,
	 								// so the next fetch cannot overlap the repaint.
	 								SwingUtilities.invokeAndWait(new Runnable() {
									   	public void run() {
							   				fireTableRowsUpdated(0, getRowCount()-1);
									   	}
	 								});
	 							} 
									catch( InvocationTargetException ite ) {} 
					    		}
				    		else if( m_nRefreshTime < getMaxRefreshTime() )
				    			m_nRefreshTime += getRefreshTime();
				    		
				    		// The timestamp seen after the first index is the one kept for the
				    		// next cycle.
				    		if (i==0) {
				    			sNextTime = m_sTimeLastUpdated; 
				    		}
		    			}
		    			m_sTimeLastUpdated = sNextTime;
	    			}
	    			else {
	    				m_bAlive = false;
	    			}
	    			
	    			
    			}
    			catch( InterruptedException ie ) {
    					// The loop rechecks m_bAlive, so the interrupt from cleanUp ends the
    					// thread.
    					continue;
    			}
    				
    		}
	    }
    }
    
 
    // Called by derived classes who know what they are doing.
 	public void prohibitSortWhileBackgroundLoading() {
      	m_bSortAllowedWhileLoading = false;
    }
    
    public void cleanUp() {
    	if( m_bAlive && m_RefreshThread != null ) {
    		m_bAlive = false;
    		m_RefreshThread.interrupt();
    	}
    	m_RefreshThread = null;
    }
    
    public void startUp() {
    	// Restarts only after cleanUp has cleared the thread and the alive flag.
    	if( m_RefreshThread == null && m_bAlive == false ) {
    		m_bAlive = true;
    		m_RefreshThread = new refreshthread();
			m_RefreshThread.setDaemon(true);
			m_RefreshThread.start();
    	}
    }


}
