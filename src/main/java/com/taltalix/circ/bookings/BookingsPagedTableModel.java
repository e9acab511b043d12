/*
 * Supplies a nine-column Swing table model for booking records that are fetched from a remote data
 * object in slices rather than all at once. A caller off the event thread runs
 * refreshModelFromSQLOutsideUI. That call creates the BookingsRemoteData on the Swing thread,
 * builds the server's current table, sizes the data array from the server's row count and starts a
 * low-priority backgroundloadingthread. createData, the BasicCachedTableModel hook, fetches each
 * requested slice, and getFieldDataFromObject formats whatever object a row holds. Results and
 * failures reach registered iiieventlisteners through fireAction, and callbacks from the remote
 * object are reposted onto the Swing thread first.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AppContext;
import com.taltalix.BasicCachedTableModel;
import com.taltalix.EOFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.AWTEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 *  Extend the BasicCachedTableModel class to create a Maintenance Screen
 *  Table with "incremental" Loading.
 *  
 */
public class BookingsPagedTableModel extends BasicCachedTableModel
{
	private static Logger logger = Logger.getLogger(BookingsPagedTableModel.class);
				
	public static milstring m_String = milstring.getInstance();
	
	/**
	 * Header titles are looked up once through m_String when the class loads.
	 */
	public static final String INDEX_COL = m_String.getString(" # ");
	public static final String START_COL = m_String.getString("Date/Time");
	public static final String TITLE_COL = m_String.getString("Title");
	public static final String CALL_NO_COL = m_String.getString("Call #");
	public static final String BARCODE_COL = m_String.getString("Barcode");
	public static final String PATRON_COL = m_String.getString("Patron");
	public static final String EVENT_COL = m_String.getString("Event");
	public static final String PICKUP_COL = m_String.getString("Pickup/Deliver Info");
	public static final String STATUS_COL = m_String.getString("Status");
	
	/**
	 * These positions must match the case order in getColumnName, getColumnWeight,
	 * getFieldDataFromObject and compare, and the count of nine returned by getColumnCount.
	 */
	public static final int INDEX_INDEX = 0;
	public static final int START_COL_INDEX = 1;
	public static final int TITLE_COL_INDEX = 2;
	public static final int CALL_NO_COL_INDEX = 3;
	public static final int BARCODE_COL_INDEX = 4;
	public static final int PATRON_COL_INDEX = 5;
	public static final int EVENT_COL_INDEX = 6;
	public static final int PICKUP_COL_INDEX = 7;
	public static final int STATUS_COL_INDEX = 8;
	
	/**
	 * Null until refreshModelFromSQLOutsideUI creates it; getCountFromServer and cleanUp check for
	 * null, but getDataFromServer, compare and getDateString use it directly.
	 */
	private BookingsRemoteData m_BookingsRemoteData = null;
	protected EventListenerList m_ListenerList = new EventListenerList(); 
	private String m_sIIIDateFormat;
	/**
	 * Set right after the remote data object is built; doEndOfLoadingActivities measures the load
	 * time from it.
	 */
	private long m_lStartTime = 0;
	/**
	 * When set, the Pickup column shows and sorts by pickup location; otherwise it uses the
	 * delivery location.
	 */
	private boolean m_bPrepBookings = false;
  
	public BookingsPagedTableModel()
	{
		super(false);
		envvariables envvar = new envvariables();
		m_sIIIDateFormat = envvar.getDateFmt();
		setLoadIncrement(40);
		prohibitSortWhileBackgroundLoading();
    // The EO defaults to "false". "true on" turns prep bookings on silently. "true" alone also
    // turns it on but logs an invalid setting, since it contains neither "on" nor "off". "false"
    // leaves it off.
    String sEo = EOFactory.getEOString("prep_bookings", "false");
    if (sEo != null && sEo.startsWith("true"))
    {
    	m_bPrepBookings = true;
    	if (sEo.indexOf("on") < 0 && sEo.indexOf("off") < 0)
    	{
    		iiilog.sysprint(this, "Invalid prep bookings EO setting: '" + sEo + "'");
    	}
    }
	}
	
	/**
	 * Any index outside 0 to 8 gets the literal header "Error!".
	 */
	public String getColumnName(int iCol) 
	{
		switch (iCol) 
		{
			case INDEX_INDEX: return INDEX_COL;
			case START_COL_INDEX: return START_COL;
			case TITLE_COL_INDEX: return TITLE_COL;
			case CALL_NO_COL_INDEX: return CALL_NO_COL;
			case BARCODE_COL_INDEX: return BARCODE_COL;
			case PATRON_COL_INDEX: return PATRON_COL;
			case EVENT_COL_INDEX: return EVENT_COL;
			case PICKUP_COL_INDEX: return PICKUP_COL;
			case STATUS_COL_INDEX: return STATUS_COL;
		}
		return "Error!";
	}
	
	/**
	 * Title gets the largest weight (0.44) and the index column the smallest (0.11). The nine
	 * weights sum to 2.39, so they are not fractions of one. Any other index gets 0.2.
	 */
	public float getColumnWeight(int iColumn) 
  {
    switch (iColumn) 
    {
   		case INDEX_INDEX: 		return 0.11f; 
   		case START_COL_INDEX: return 0.38f; 
  		case TITLE_COL_INDEX: return 0.44f; 
  		case CALL_NO_COL_INDEX: return 0.26f; 
  		case BARCODE_COL_INDEX: return 0.33f; 
  		case PATRON_COL_INDEX: return 0.33f; 
  		case EVENT_COL_INDEX: return 0.18f; 
  		case PICKUP_COL_INDEX: return 0.16f; 
  		case STATUS_COL_INDEX: return 0.20f; 
      default: return 0.2f;
    }
  }
	
	/**
	 * Prep and load the table model.
	 * Attempts to make a connection to the database server and build a
	 * current table from the Booking records matching the search
	 * parameters, then starts loading those records into the paged
	 * table model in the background.
	 * @return false if the attempt failed, otherwise whether the data array is empty
	 */
	public boolean refreshModelFromSQLOutsideUI(iiipanel parent, 
														 final String sWhere, final String sLocation,
														 final String sStartDate, final String sEndDate,
														 final int iLocationPanelMode, final int iTimeRangePanelMode)
	{
		// Rows left from an earlier search must be cleared first, for example through cleanUp;
		// otherwise this logs and returns false without contacting the server.
		if (m_Data != null && m_Data.size() > 0)
		{
			logger.error("The table did not correctly clear before attempting to load new rows from SQL");
			return false;
		}
		try 
		{
			// invokeAndWait blocks until the remote object and start time exist, so the connection
			// check below sees them. The location is trimmed and lower-cased, e.g. " Main "
			// becomes "main", so sLocation must not be null. Because invokeAndWait throws when
			// called on the event dispatch thread, this method must be called from another thread.
			SwingUtilities.invokeAndWait(new Runnable() 
			{ 
				public void run() 
				{
					m_BookingsRemoteData = newBookingsRemoteData(m_bPrepBookings, m_sIIIDateFormat, sWhere, 
									iLocationPanelMode, sLocation.trim().toLowerCase(), sStartDate, sEndDate, iTimeRangePanelMode);
					m_lStartTime = System.currentTimeMillis();
       } 
  		});
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
      return false;
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
			return false;
		}
		// Without a connection, listeners get id 3 on the Swing thread and the method returns
		// false before any table is built.
		if (!m_BookingsRemoteData.hasSQLConnection())
		{
			System.out.println("Null conMysql received in BookingsPagedTableModel.refreshModelFromSQL()"); 
			try {
			SwingUtilities.invokeAndWait(new Runnable() {
																		public void run() {
																			fireAction(3);
																		}
																	});
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e) 
			{
				e.printStackTrace();
			}
			return false;
		}

		// Building the current table and clearing earlier busies run on the calling thread, not
		// the Swing thread.
		m_BookingsRemoteData.buildSQLCurrentTable();
		clearBusiesForPreviousCancel(parent);

		try 
		{
			// Size the cache to the expected row count and start loading in the background.
			SwingUtilities.invokeAndWait(new Runnable() 
			{ 
				public void run() 
				{
					// The array size comes from getExpectedNumberObjects, which asks the server
					// for the count through getCountFromServer.
					createNewEmptyDataArray(getExpectedNumberObjects());
					backgroundloadingthread oBLT = new backgroundloadingthread();
		  		// Minimum priority lets loading yield to the UI thread; the thread is named only
		  		// under the web skin.
		  		oBLT.setPriority(Thread.MIN_PRIORITY);
		  		if(AppContext.isWebSkin())
		  		{
		  			oBLT.setName("loadbookingsthread");
		  		}
		  		oBLT.start();
	  		} 
  		});
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		} catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
		// This reflects the array right after it was created, not whether background loading has
		// finished.
		return isTheDataArrayEmpty();
	}
	
	/**
	 * Factory hook so a subclass can supply its own remote data object; every argument is passed
	 * through unchanged.
	 */
	protected BookingsRemoteData newBookingsRemoteData(boolean prepBookings, String dateFormat, String where, int iLocationPanelMode,
			String location, String startDate, String endDate, int timePanelMode)
	{
		return new BookingsRemoteData(prepBookings, dateFormat, where, 
				iLocationPanelMode, location, startDate, endDate, timePanelMode);
	}

	protected void clearBusiesForPreviousCancel(iiipanel parent)
	{
		BookingManager.clearBusiesForPreviousCancel(parent);
	}
	
	public boolean areBookingsDisplayed()
	{
		return !isTheDataArrayEmpty();
	}
	
  /**
   * Rows are cleared before the connection closes. The remote data object reference is kept
   * afterward.
   */
  public void cleanUp()
  {
    clear();
    if (m_BookingsRemoteData != null)
      m_BookingsRemoteData.closeMySQLConnection();
  }	

  /**
   * Logs the rows now held and the seconds since m_lStartTime, then notifies listeners with id 2.
   */
  public void doEndOfLoadingActivities()
  {
  	Float f = new Float((System.currentTimeMillis() - m_lStartTime) / 1000);
  	System.out.println("Bookings Maintenance: " +
  										 getDataVector().size() + " Bookings retrieved from SQL in" + 
  										 " " + f.toString() + " seconds.");
  	fireAction(2);
  }
  
  public int getCountFromServer()
  {
  	// Returns 0 before any search has run. Each id the remote object reports is reposted with
  	// invokeLater, so listeners run on the Swing thread whichever thread makes the callback.
  	if (m_BookingsRemoteData == null)
  		return 0;
  	else
  		return m_BookingsRemoteData.getCountFromServer(
  			
  			new BookingsEventListener() 
  			{
  			  public void requestFireAction(final int nId)
  			  {
  			  	SwingUtilities.invokeLater(new Runnable()
  			  	{
  			  	  public void run()
  			  	  {
  			  			fireAction(nId);
  			  	  }
  			  	});		
  			  }
  			}
  			);
  }
  
  public Vector getDataFromServer(int startTable,int endExclusiveTable, String timeStamp)
  {
    // Covers positions startTable up to but excluding endExclusiveTable, e.g. 0 and 40 mean
    // positions 0 to 39. Callbacks are reposted to the Swing thread as in getCountFromServer.
    Vector vRet = m_BookingsRemoteData.getDataFromServer(startTable,
    	endExclusiveTable, timeStamp, 
  	  new BookingsEventListener()
  	  {
  	    public void requestFireAction(final int nId)
  	    {
  	    	SwingUtilities.invokeLater(new Runnable()
  	    	{
  	    	  public void run()
  	    	  {
  	    	    fireAction(nId);
  	    	  }
  	    	});
  	    }
  	  }
  	  );
    // The last-updated stamp is refreshed after every slice fetch.
    setTimeLastUpdated();
    return vRet;
  }
	
	/**
	 * Use timestamps from the server as a consistent reference.
	 */
	protected void setTimeLastUpdated()
	{
		// Stores the server's timestamp as a decimal string in the inherited m_sTimeLastUpdated.
		m_sTimeLastUpdated = new Integer(datefield.getTimestampFromServer()).toString();
	}

	public int compare(Object o1, Object o2, int iFieldIndex)
	{
		// Column-specific ordering applies only when both objects are BookingRecords; other
		// objects, and the call number column, which has no case here, go to the superclass.
		if (o1 instanceof BookingRecord && o2 instanceof BookingRecord)
		{	
			switch (iFieldIndex)
			{
				// The index column orders by display row number.
				case INDEX_INDEX:
				{
					Integer i1 = new Integer(((BookingRecord)o1).get_iDisplayRow());
					Integer i2 = new Integer(((BookingRecord)o2).get_iDisplayRow());
					if (i1 == null) return i2 == null ? 0 : -1;
			    	if (i2 == null) return 1;
					return i1.compareTo(i2);
				}
				case START_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
		    		// drilldown into calendar to build date to compare fully
		    		return m_BookingsRemoteData.getDate((BookingRecord)o1).compareTo(m_BookingsRemoteData.getDate((BookingRecord)o2));
		    	case TITLE_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
		    		// Text columns compare case-insensitively, so "apple" and "Apple" sort as
		    		// equal.
		    		return ((BookingRecord)o1).get_sTitle().compareToIgnoreCase(((BookingRecord)o2).get_sTitle());
	    		case BARCODE_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
		    		return ((BookingRecord)o1).get_sBarcode().compareToIgnoreCase(((BookingRecord)o2).get_sBarcode());
	    		case PATRON_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
		    		return ((BookingRecord)o1).get_sPatronName().compareToIgnoreCase(((BookingRecord)o2).get_sPatronName());
	    		case EVENT_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
		    		return ((BookingRecord)o1).get_sEventName().compareToIgnoreCase(((BookingRecord)o2).get_sEventName());
	    		case PICKUP_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
			    	// Picks the same field the Pickup column displays, following m_bPrepBookings.
			    	String s1 = m_bPrepBookings ? ((BookingRecord)o1).get_sPickupLocation() : ((BookingRecord)o1).get_sDeliveryLoc();
		    		String s2 = m_bPrepBookings ? ((BookingRecord)o2).get_sPickupLocation() : ((BookingRecord)o2).get_sDeliveryLoc();
		    		// Rows with no displayed location sort before rows that have one.
		    		if (s1 == null) return s2 == null ? 0 : -1;
			    	if (s2 == null) return 1;
			    	return s1.compareToIgnoreCase(s2);
	    		case STATUS_COL_INDEX:
		    		if (o1 == null) return o2 == null ? 0 : -1;
			    	if (o2 == null) return 1;
			    	// Orders by numeric status code, so 0 (Current) sorts before 1 (Expired),
			    	// which sorts before 2 (Canceled).
			    	if (((BookingRecord)o1).get_eStatus() > ((BookingRecord)o2).get_eStatus())
			    		return 1;
			    	else if (((BookingRecord)o1).get_eStatus() == ((BookingRecord)o2).get_eStatus())
			    		return 0;
			    	else 
			    		return -1;
		    	default: return super.compare(o1, o2, iFieldIndex);
			}
		}
		return super.compare(o1, o2, iFieldIndex);
	}
	
	protected String getDateString(BookingRecord oBR, boolean bIncludeDot)
	{
		return m_BookingsRemoteData.getDateString(oBR, bIncludeDot);
	}

	public int getExpectedNumberObjects() 
	{
		return getCountFromServer();
	}

	/**
	 * @see BasicCachedTableModel#createData(int, int, String)
	 */
  public Vector createData(int startTable, int endExclusiveTable, String timeStamp)
  {
  	// Both branches fetch the same slice; the web skin also logs the range requested.
  	if(AppContext.isWebSkin())
  	{
    	logger.info("Get data from server for " + startTable + " to " + endExclusiveTable);
    	Vector v = getDataFromServer(startTable, endExclusiveTable, timeStamp);
  		return v;
  	}	
    return getDataFromServer(startTable, endExclusiveTable, timeStamp);
  }
	
  public Object getActualValueAt(int iRow, int iColumn)
  {
    // Looks up the row object first, then formats it through getFieldDataFromObject.
    Object o = getDataAtRow(iRow);
    return getFieldDataFromObject(o, iColumn);
  }
	
  public Object getFieldDataFromObject(Object oRow, int iColumn)
	{
  	// Any row that is not yet a BookingRecord shows a waiting message built with the column index,
  	// e.g. "Waiting for data (2)" for Title.
  	if (!(oRow instanceof BookingRecord))
  		return  m_String.getString("Waiting for data (" + iColumn + ")");
  	
  	BookingRecord br = (BookingRecord)oRow;

		switch (iColumn)
		{
			case INDEX_INDEX: return new Integer(br.get_iDisplayRow());
			// Shows the remote data object's date string with the dot option turned on.
			case START_COL_INDEX: return m_BookingsRemoteData.getDateString(br, true);
			case TITLE_COL_INDEX: return br.get_sTitle();
			case CALL_NO_COL_INDEX: return br.get_sCallNumber();
			case BARCODE_COL_INDEX: return br.get_sBarcode();
			case PATRON_COL_INDEX: return br.get_sPatronName();
			case EVENT_COL_INDEX: return br.get_sEventName();
			case PICKUP_COL_INDEX: return m_bPrepBookings ? br.get_sPickupLocation() : br.get_sDeliveryLoc();
			case STATUS_COL_INDEX:
			{
				// Status codes 0, 1 and 2 map to localized labels; any other code falls through to
				// a fixed string.
				switch (br.get_eStatus())
				{
					case 0: return m_String.getString("Current");
					case 1: return m_String.getString("Expired");
					case 2: return m_String.getString("Canceled");
				}
				return "yuck";
			}
			default: return "Error123";
		}
	}
 	
	/**
	 * Must stay equal to the number of column index constants.
	 */
	public int getColumnCount()
	{
		return 9;
	}
	/**
	 * Add an iiievent listener.
	 * 
	 * @param l
	 */
	public void addiiieventlistener(iiieventlistener l)
	{
		m_ListenerList.add(iiieventlistener.class, l);
	}

	/**
	 * Remove an iiievent listener.
	 * 
	 * @param l
	 */
	public void removeiiieventlistener(iiieventlistener l)
	{
		m_ListenerList.remove(iiieventlistener.class, l);
	}

	/**
	 * Notify all listeners that have registered interest for
	 * iii event notification.
	 */
	public void fireAction(int nId)
	{
		// These overloads fill the missing data and AWT event with null, so every path builds a
		// single iiievent.
		fireAction(nId, null, null);
	}

	public void fireAction(int nId, Object Data)
	{
		fireAction(nId, Data, null);
	}
	
	public void fireAction(int nId, Object Data, AWTEvent e)
	{
		iiievent event = new iiievent(this, nId, Data, e);
		fireAction(event);
	}

	/**
	 * Fire a user interface event
	 * 
	 * @param Action
	 */
	public void fireAction(iiievent Action)
	{
		// EventListenerList stores class and instance pairs side by side, so the loop steps by two
		// from the end and calls the newest listener first. Each listener runs directly on the
		// calling thread.
		Object[] listeners = m_ListenerList.getListenerList();

		// Count down to zero, from the right, and make pairwise comparison
		// For listeners the listener class immediately preceeds listener instance.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == iiieventlistener.class)
			{
				((iiieventlistener)listeners[i + 1]).processiiievent(Action);
			}
		}
	}	
}
