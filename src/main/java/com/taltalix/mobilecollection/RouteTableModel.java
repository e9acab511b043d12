/*
 * Keeps the rows of one collection route in a Swing table: each row holds a transfer date, a
 * location, a number of days and a status. setData must run first, because every status check
 * reads the collection info it stores. After any edit, insert, removal or move, refreshModel(int)
 * recomputes transfer dates and statuses from the changed row down and fires event id 1 with the
 * expected route end date. The collection status and the starting editable row index together
 * decide which rows and cells may be edited or moved. Every structural change sets a shared
 * modified flag, which clear() and resetDataModified() reset.
 */
package com.taltalix.mobilecollection;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.AWTEvent;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.TableModelEvent;

// RouteTableModel: This class maintain the mobile collection complete route (current and future)
//                  information.
//-----------------------------------------------------------------------------------------------------
public class  RouteTableModel
	extends MobileCollectionTableModel
{
	private static final milstring m_String = milstring.getInstance();
	public static final int INDEX           = 0;
	public static final int TRANSFER_DAY    = 1;
	public static final int LOCATION        = 2;
	public static final int DAYS            = 3;
	public static final int STATUS          = 4;

	public final static String TRANSFERED     = m_String.getString("Transferred");
	public final static String CURRENT        = m_String.getString("Current");
	public final static String DUE            = m_String.getString("Due");
	public final static String LATE           = m_String.getString("Late");
	public final static String EXPECTED       = m_String.getString("Expected");
	public final static String ROUTECOMPLETE  = m_String.getString("Route Complete");

	public static final int COLUMN_COUNT = 5;
	/**
	 * Length allowed for the location field in a row string: the length of the localized
	 * "ORIGINAL", but never less than 5; for example, a 3-character translation still gives 5.
	 */
	private final static int LOC_PROTO_LEN = m_String.getString("ORIGINAL").length() > 5 ? m_String.getString("ORIGINAL").length() : 5;
	/**
	 * A valid row is 14 digits, a pipe, a location of up to LOC_PROTO_LEN characters with no pipe
	 * in it, a pipe, and one or more digits; for example "12345678901234|ABC|7" matches, while
	 * "12345678901234|ABC|" does not.
	 */
	private final static String PROTOCOL_DATA_PATTERN = "^\\d{14}\\|[^|]{0,"+LOC_PROTO_LEN+"}?\\|\\d+$";
	private static Pattern m_ProtocolPatten = Pattern.compile(PROTOCOL_DATA_PATTERN);

	/**
	 * Only used while the route is active; getStartingEditableRowIndex works out its own value for
	 * every other status.
	 */
	private int m_iStartingEditableRowIndex  = 0; // the index of first editable row
	private MobileCollectionStatus m_Status; //Overall status

	private MobileCollectionInfoIntf m_CollectionInfo = null;
	/**
	 * Set by each change to the rows and cleared only by resetDataModified and clear.
	 */
	private boolean m_bDataModified = false; // for modification checking

	//-------------------------------------------------------------------------------
	public void setData(Vector data, int futureRowIndex, MobileCollectionInfoIntf collectionInfo)
	{
		// The collection info must be stored before anything else, since every isRoute* check
		// dereferences it.
		setCollectionInfo(collectionInfo);
		// Stored before the refresh below, which starts recomputing from this row.
		setStartingEditableRowIndex(futureRowIndex);
		setData(data);
		// An inactive route pins row 0 to the collection start date. An active route marks the
		// rows before the start row as Transferred and recomputes from that row. A completed route
		// only marks rows complete and reports its end date. An unknown status leaves the rows as
		// loaded.
		if(isRouteInactive())
			refreshModelWithStartDate(); // keep the transfer date fixed for waitng view.
		else if(isRouteActive())
		{
			addTransferredStatus();
			refreshModel(); // otherwise refresh all view from the starting editable row.
		}
		else if(isRouteCompleted())
			updateExpectedRouteEndDate();
	}


	/**
	 * Returns a {location, days} string pair for each row from the current stop to the end. When
	 * the current stop's days can still be edited, that row is left out here and its days come
	 * from getDaysInCurStop instead. Example: active, start 2, five rows, days editable: rows 3
	 * and 4 are returned. A completed route or a negative start gives an empty list.
	 */
	public List getFutureRoute()
	{
		List list = new LinkedList();
		if(isRouteCompleted())
			return list;
		int start = getStartingEditableRowIndex();

		if(start < 0)
			return list;

		if(canCurStayBeUpdated())
			start++;

		for(int i=start; i<m_RowList.size(); i++)
		{
			String [] entry = new String[2];
			entry[0] = ((RouteTableEntry)m_RowList.get(i)).getLoc(); // the actual location code
			entry[1] = ((RouteTableEntry)m_RowList.get(i)).getDays() +""; // the actual number of days.
			list.add(entry);
		}

		return list;
	}


	/**
	 * Returns -1 whenever getFutureRoute already includes the current row, so the two calls never
	 * report the same stop.
	 */
	public int getDaysInCurStop()
	{
		if(getStartingEditableRowIndex() < 0)
			return -1;

		if(canCurStayBeUpdated())
			return ((RouteTableEntry)m_RowList.get(getStartingEditableRowIndex())).getDays();

		return -1; // do not update current stop
	}

	//-------------------------------------------------------------------------------
	private boolean canCurStayBeUpdated()
	{
		// isCellEditable on an active route returns true for the start row's DAYS column whenever
		// that row exists, so in practice this means "active and start row is in range".
		return isRouteActive() && (isCellEditable(getStartingEditableRowIndex(), RouteTableModel.DAYS));
	}

	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// TableModel Methods Overridden
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------
	public String getColumnName(int col)
	{
		switch (col)
		{
			case INDEX: return m_String.getString("#");
			case TRANSFER_DAY: return m_String.getString("Transfer Date");
			case LOCATION: return m_String.getString("Location");
			case DAYS: return m_String.getString("Days");
			case STATUS: return m_String.getString("Status");
		}
		return "";
	}

	//-------------------------------------------------------------------------------
	public int getColumnCount()
	{
		return COLUMN_COUNT;
	}

	//-------------------------------------------------------------------------------
	public Class getColumnClass(int col)
	{
		switch (col)
		{
			case INDEX: return Integer.class;
			case DAYS: return Integer.class;
			default: return String.class;
		}
	}

	//-------------------------------------------------------------------------------
	public float getColumnWeight(int col)
	{
		// The five column weights add up to 1.0.
		switch (col)
		{
			case INDEX: return 0.05F;
			case TRANSFER_DAY: return 0.2F;
			case LOCATION: return 0.45F;
			case DAYS: return 0.15F;
			case STATUS: return 0.15F;
			default: return 0.3F;
		}
	}


	//-------------------------------------------------------------------------------
	public Object getActualValueAt(int rowIndex, int columnIndex)
	{
		// the fist row/item
		if(columnIndex == INDEX)
			return new Integer(rowIndex+1);

		// Every column except INDEX reads its value from the stored entry, while the row number is
		// computed as rowIndex + 1.
		RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex);
		switch (columnIndex)
		{
			case TRANSFER_DAY:
				return entry.getDisplayTransferDate();
			case LOCATION:
				return entry.getLoc();
			case DAYS:
				//add the return value to avoid regard the value from the "expected" value instead the actual value.
				if(rowIndex == getRowCount()-1 && isRouteCompleted())
					return "";
				return (new Integer(entry.getDays()));
			case STATUS:
				return entry.getStatus();
			default:
				return "";
		}
	}


	//-------------------------------------------------------------------------------
	public void setValueAtActualCell(Object value, int rowIndex, int columnIndex)
	{
		// Only the LOCATION and DAYS columns can be written; calls for any other column are
		// ignored.
		if( ( + columnIndex != LOCATION) && (columnIndex != DAYS ) )
			return;

		Object old_value = getValueAt(rowIndex,columnIndex);
		// The flag is set only once, and only when the new value differs from the current one.
		// getValueAt must return a non-null value here.
		if(!isModelModified() && !old_value.equals(value)) // do not set repeatedly
			setDataModified();

		RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex);
		switch (columnIndex)
		{
			case LOCATION:
				entry.setLoc((String)value);
				break;
			case DAYS:
				// A change in days moves every later transfer date, so the rows are recomputed
				// from this one down. A location change leaves the dates as they are and needs no
				// refresh.
				entry.setDays(((Integer)value).intValue());
				refreshModel(rowIndex);
				break;
			default:
		}
	}


	//-------------------------------------------------------------------------------
	public int getActualRowCount()
	{
		return m_RowList.size();
	}


	//-------------------------------------------------------------------------------
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		//--------------------------------------------------------------------
		// based on edit condition to allow/disalow table editing
		//--------------------------------------------------------------------
		if ( (columnIndex != DAYS) && (columnIndex != LOCATION) )
			return false;

		// Indices out of range are rejected before any status lookup.
		if(rowIndex < 0 || columnIndex < 0 || getRowCount() <= rowIndex || getColumnCount() <= columnIndex)
			return false;

		if(isRouteCompleted() || isRouteUnknown()) // all are uneditable
			return false;

		// Example with start 2: row 1 is locked, row 2 allows only DAYS, and row 3 and later allow
		// both columns.
		if(isRouteActive()) // only the future route is editable
		{
			int start = getStartingEditableRowIndex();
			if(start < 0)
				return false; // all are uneditable

			if(rowIndex < start)
				return false; // uneditable route location have been transferred.
			else if(rowIndex == start)  // the current route starting location
			    return columnIndex == DAYS;
			else // all of the future route locations.
				return true;
		}

		// On an inactive route every row can be edited in both columns.
		return true;
	}

	//-------------------------------------------------------------------------------
	boolean isRowTouchable(int rowIndex)
	{
		// On an active route the current stop itself cannot be moved, so only later rows count. On
		// an inactive route the start is 0, or -1 when there are no rows. On an unknown route it
		// is -1, so every non-negative row counts as touchable.
		if(isRouteCompleted())
			return false;
		if(isRouteActive())
			return rowIndex > getStartingEditableRowIndex();
		return rowIndex >= getStartingEditableRowIndex();
	}

	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// Table Model Maniplation Methods
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	public void addRow(RouteTableEntry entry)
	{
		m_RowList.add(entry);
		setDataModified();
		// The insert event is fired for the appended index before the refresh. The refresh then
		// dates the new row from the row before it.
		_fireTableChanged(new TableModelEvent(this, getRowCount()-1, getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		refreshModel(getRowCount() -1);
	}


	//-------------------------------------------------------------------------------
	public void insertRow(int row)
	{
		// An index equal to the row count is rejected, so this method can only insert before an
		// existing row; appending goes through addRow. A negative index is not checked and makes
		// the list's add throw.
		if(row >= getRowCount())
		{
			return;
		}

		setDataModified();
		RouteTableEntry entry = new RouteTableEntry();
		// The new entry starts empty and gets its date and status from the refresh that follows.
		m_RowList.add(row, entry);
		_fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		refreshModel(row);
	}

	//-------------------------------------------------------------------------------
	public void removeRow(int row)
	{
		// The public removal fires its delete event and refreshes at once; batch callers use the
		// private overload to refresh only once.
		removeRow(row, true, true);
	}

	//-------------------------------------------------------------------------------
	private void removeRow(int row, boolean fireEvent, boolean refreshMode)
	{
		// A negative row is not caught here and makes the list's remove throw.
		if(row >= getRowCount())
		{
			return;
		}

		setDataModified();
		m_RowList.remove(row);
		if(fireEvent)
			_fireTableRowsDeleted(row, row);
		// If the last row was removed, row now equals the size and refreshModel only reports a new
		// end date. Example: four rows, remove row 3, so refreshModel(3) computes the date after
		// row 2.
		if(refreshMode)
			refreshModel(row);
	}

	//-------------------------------------------------------------------------------
	public void removeRows(LinkedList rows)
	{
		// The rows must be listed from highest to lowest index. The first entry is taken as the
		// upper bound and the last as the lower bound. Removing from the top down keeps the
		// remaining indices valid. For example, [5,3,2] removes 5, 3 and 2, fires a delete event
		// for each of them and refreshes from row 2.
		if(rows.size() == 0)
			return;
		// A single index goes through the public removal, which refreshes from that row.
		if(rows.size() == 1)
			removeRow(((Integer)rows.getFirst()).intValue());
		else
		{
			setDataModified();
			Iterator i = rows.iterator();
			int lowerRow = -1;
			int upperRow = -1;
			upperRow = ((Integer)rows.getFirst()).intValue();
			lowerRow = ((Integer)rows.getLast()).intValue();

			while(i.hasNext())
			{
				removeRow(((Integer)i.next()).intValue(), true, false);
			}

			// One refresh from the lowest removed index covers every row whose date could have
			// changed.
			refreshModel(lowerRow);
		}
	}

	//-------------------------------------------------------------------------------
	public void moveRow(int src, int dst)
	{
		if(src < 0 || src >= getRowCount() || dst < 0 || dst >= getRowCount())
		{
			return;
		}
		setDataModified();
		RouteTableEntry entry = (RouteTableEntry)m_RowList.remove(src);
		m_RowList.add(dst, entry);
		// A move reorders a whole range of rows, so a full table-changed event is fired instead of
		// a row event.
		_fireTableChanged(new TableModelEvent(this));
		// Rows above the smaller index keep their dates. Example: moving 4 to 1 refreshes from row
		// 1.
		refreshModel(src>dst ? dst:src);
	}




	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// Table Model List Intredeuce
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------


	//-------------------------------------------------------------------------------
	public void clear()
	{
		clearRouteData();
		// After this call the isRoute* checks have no collection info to read, so setData must run
		// again before the model is used.
		setCollectionInfo(null);
		resetDataModified();
	}

	//-------------------------------------------------------------------------------
	private void clearRouteData()
	{
		int count = getRowCount();
		// An empty table fires no events.
		if(count<=0) return;
		super.clear();
		_fireTableRowsDeleted(0,count-1);

		// A null end date tells listeners that there is no route end any more.
		fireIIIEvent(1, null); // future route due date changed
	}

	//------------------------------------------------------------------------------------------
	void clearModel()
	{
		// Only an inactive route may be emptied by the user, and unlike clear() this keeps the
		// collection info and marks the model modified.
		if(!isRouteInactive()) // Only for the inactive route.
			return;

		setDataModified();
		clearRouteData();
	}

	//-------------------------------------------------------------------------------
	public void addRowData(String rowString) // override super
	{
		// Fields are read by position: token 0 is a dense timestamp, token 1 the location and
		// token 2 the days. Extra tokens are ignored, and missing ones leave the entry's defaults.
		// Integer.parseInt throws on a days value that is not a number.
		iiitok tok = new iiitok(rowString, "|");
		int index = 0;
		String str;
		RouteTableEntry entry = new RouteTableEntry();
		while(tok.hasMoreTokens())
		{
			str = tok.nextToken();
			switch(index)
			{
				case 0: // transfer date
					MilDenseTimestamp stamp = new MilDenseTimestamp(str);
					entry.setTransferDate(stamp.toCalendar());
					break;
				case 1: // loc
					entry.setLoc(str);
					break;
				case 2: // days
					entry.setDays(Integer.parseInt(str));
					break;
			}
			++index;
		}

		// The row is appended straight to the list, with no table event, no modified flag and no
		// refresh; the caller decides when to refresh.
		getRowsList().add(entry);
	}

	//-------------------------------------------------------------------------------
	/* it is called by views each time after importing data something changed from table model.
	 * so only need to update the not completed route from the current stop.
	 */
	void refreshModel()
	{
		// the first editable row
		if(getRowCount() > getStartingEditableRowIndex())
			refreshModel(getStartingEditableRowIndex()); // for active starting editalbe row from table model
	}

	//-------------------------------------------------------------------------------
	void refreshModelWithStartDate()
	{
		// Does nothing unless the route is inactive and has at least one row.
		if(m_RowList.size() > 0 && isRouteInactive())
		{
			((RouteTableEntry)m_RowList.get(0)).setTransferDate(getCollectionInfo().getStartDate());
			// The dates are recalculated from row 0, and refreshModel(0) takes its seed from the
			// same start date.
			refreshModel(0); // for inactive route
			return;
		}
	}

	//-------------------------------------------------------------------------------
	void refreshModel(int rowIndex)
	{
		Calendar expectedTransferDate = null;

		// A completed route is never recalculated; only its statuses and end date are refreshed.
		if(isRouteCompleted())
		{
			updateExpectedRouteEndDate();
			return;
		}

		if(isRouteUnknown())
			return;


		// rowIndex may equal the size, which marks the "row appended or last row removed" case
		// handled below.
		if(rowIndex < 0 || rowIndex > m_RowList.size())
			return;

		if(m_RowList.size() <= 0)
		{
			// update collection end date when they are no more rows exisit on future route.
			fireIIIEvent(1, null);
			return;
		}


		if(rowIndex == m_RowList.size())// for add new row only
		{
			// Calculate the expected end route date of the future route.
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex-1);
			// Only the end date is recomputed here, as the previous row's date plus its days; no
			// row changes.
			expectedTransferDate  = RouteTableEntry.calcaulateNextTransferDate( entry );
			fireIIIEvent(1, expectedTransferDate);
			return;
		}

		else if(rowIndex == 0 && isRouteInactive() )
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex);
			Calendar tempCal = getCollectionInfo().getStartDate();
			// The seed is cloned because the loop below adds days to it with Calendar.add, which
			// would otherwise move the collection's own start date.
			expectedTransferDate = tempCal == null ? null : (Calendar)tempCal.clone();
		}
		else if(rowIndex == getStartingEditableRowIndex() && isRouteActive()) // depend on the next stop date
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex); // current row
			// The current stop keeps the transfer date it already has, and the rows below are
			// counted from it.
			expectedTransferDate = entry.getTransferDate();
		}
		else
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(rowIndex-1); // prev row
			// Any other row starts on the date its predecessor ends.
			expectedTransferDate  = RouteTableEntry.calcaulateNextTransferDate( entry );
		}

		int i;
		// Today is cut to midnight so that statuses compare whole days.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.SECOND,0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.MILLISECOND,0);
		today.set(Calendar.AM_PM,Calendar.AM);
		today.set(Calendar.HOUR,0);
		for( i = rowIndex; i < m_RowList.size(); i++)
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(i);
			// Each row gets the running date and then moves it on by its own days, so the status
			// is judged on the date the stay ends. Example: seed D, days 3 then 2: row 0 gets D
			// and is judged on D+3, row 1 gets D+3 and is judged on D+5, and D+5 is the end date.
			entry.setTransferDate( expectedTransferDate );

			if (expectedTransferDate != null)
				expectedTransferDate.add(Calendar.DATE, entry.getDays());
			entry.setStatus( getStatus(i, today, expectedTransferDate));
		}

		// fire event to update those following rows only.
		_fireTableChanged(new TableModelEvent(this, rowIndex, i-1, TRANSFER_DAY));
		_fireTableChanged(new TableModelEvent(this, rowIndex, i-1, STATUS));

		// Event id 1 carries the expected end date of the whole route, or null when no seed date
		// was known.
		fireIIIEvent(1, expectedTransferDate);
	}

	//------------------------------------------------------------------------------------------
	// Calculate the expected end route date of the complete route.
	// The expected end route date of the when the route is completed is just the expected transfer
	// date of the last row.
	//------------------------------------------------------------------------------------------
	private void updateExpectedRouteEndDate()
	{
		if(!isRouteCompleted())
			return;

		Calendar expectedTransferDate = null;

		// The statuses are set before the end date is reported, so listeners see the rows already
		// marked complete.
		addCompleteStatus();

		int index = m_RowList.size()-1;
		if(index < 0)
		{
			// With no rows, the route is reported as ending on the collection start date.
			fireIIIEvent(1, getCollectionInfo().getStartDate());
			return;
		}
		RouteTableEntry entry = (RouteTableEntry)m_RowList.get(index);
		expectedTransferDate = entry.getTransferDate();
		fireIIIEvent(1, expectedTransferDate);
	}

	//-------------------------------------------------------------------------------
	private void addCompleteStatus()
	{
		// The last row is left out; it is the final stop, whose days are shown blank for a
		// completed route.
		for(int i = 0; i < m_RowList.size() -1; i++)
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(i);
			entry.setStatus(ROUTECOMPLETE);
		}
	}

	//-------------------------------------------------------------------------------
	private String getStatus(int rowIndex, Calendar today, Calendar expectedTransfedDate)
	{

		// The checks run in order: completed, then a missing date, then rows already passed, then
		// a comparison with today.
		if(isRouteCompleted())
			return ROUTECOMPLETE;

		if(expectedTransfedDate == null)
			return "";

		// Rows before the current stop are Transferred whatever their dates.
		if(rowIndex < getStartingEditableRowIndex())
			return TRANSFERED;
		long expectedTime = expectedTransfedDate.getTimeInMillis();
		long todayTime = today.getTimeInMillis();
		// Example on an active route with start 2: row 2 ending after today is Current and row 3
		// is Expected. A row ending exactly at today's midnight is Due, and one ending earlier is
		// Late.
		if(expectedTime > todayTime)
		{
			if(isRouteActive() && rowIndex == getStartingEditableRowIndex())
				return CURRENT;
			else
				return EXPECTED;
		}
		else if(expectedTime == todayTime)
			return DUE;
		else
			return LATE;
	}

	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// Message Event Functions
	//
	// Message Event Scheme fires individual view changes
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------

	public void addIIIEventListener(iiieventlistener l)
	{
		// Listeners are registered by class in the shared listener list, next to any table model
		// listeners.
		listenerList.add(iiieventlistener.class, l);
	}

	//----------------------------------------------------------------------------------------
	public void removeIIIEventListener(iiieventlistener l)
	{
		listenerList.remove(iiieventlistener.class, l);
	}

	//----------------------------------------------------------------------------------------
	public void fireIIIEvent(int id, Object data, AWTEvent e)
	{
		fireIIIEvent(new iiievent(this, id, data, e));
	}

	//----------------------------------------------------------------------------------------
	public void fireIIIEvent(int id, Object data)
	{
		fireIIIEvent(id, data, null);
	}

	//----------------------------------------------------------------------------------------
	public void fireIIIEvent(int id)
	{
		fireIIIEvent(id, null, null);
	}

	//----------------------------------------------------------------------------------------
	public void fireIIIEvent(iiievent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		iiieventlistener l = null;
		/* Process the listeners last to first, notifying
		 * those that are interested in this event
		 * to bottom up
		 */
		for(int i = listeners.length - 2; i >= 0; i-=2)
		{
			if(listeners[i] == iiieventlistener.class)
			{
				l = (iiieventlistener)listeners[i+1];
				l.processiiievent(e);
			}
		}
	}



	//----------------------------------------------------------------------------------------
	// MobileCollectionTableModel: Sorting not support by default
	//----------------------------------------------------------------------------------------
	protected boolean sortModel(int column, boolean ascending) { return false; }


	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// Table Model Information Methods
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------
	int getFirstMovableRowIndex()
	{
		// Returns the first row that can be moved, or -1 if there is none. Example: active, start
		// 2, five rows gives 3; an inactive route with rows gives 0.
		int start_index = getStartingEditableRowIndex();
		if(start_index < 0)
			return -1;

		if(!isRowTouchable(start_index)) // even for ACTIVE case
			++start_index;

		return start_index >= getRowCount() ? -1 : start_index;
	}



	//------------------------------------------------------------------------------------------
	// Starting from the first row, returns -1 if all the fist rows(the current stops) have been uneditable.
	//------------------------------------------------------------------------------------------
	int getStartingEditableRowIndex()
	{
		// For a completed or unknown route no row is editable, so the answer is -1.
		if (isRouteCompleted() || isRouteUnknown() )
			return -1;
		else if(isRouteInactive()) // the index is begin from 0 instead of 1
		{
			if(getRowCount() <= 0)
				return -1;
			else
				return 0;
		}
		// Only an active route uses the stored index.
		return m_iStartingEditableRowIndex;
	}


	//------------------------------------------------------------------------------------------
	private void setStartingEditableRowIndex(int startingEditableRowIndex)
	{
		// Every negative index is stored as -1, which the callers treat as "nothing editable".
		m_iStartingEditableRowIndex = startingEditableRowIndex >= 0 ? startingEditableRowIndex : -1;
	}


	public MobileCollectionStatus getStatus()
	{
		return m_Status;
	}

	boolean isRouteCompleted()
	{
		// Each of these checks needs the collection info to be set; only getCollectionStatus
		// tolerates it being null.
		return getCollectionInfo().getStatus() == MobileCollectionStatus.COMPLETED;
	}
	boolean isRouteActive()
	{
		return getCollectionInfo().getStatus() == MobileCollectionStatus.ACTIVE;
	}

	boolean isRouteInactive()
	{
		return getCollectionInfo().getStatus() == MobileCollectionStatus.INACTIVE;
	}

	boolean isRouteUnknown()
	{
		return getCollectionInfo().getStatus() == MobileCollectionStatus.UNKNOWN;
	}

	//-------------------------------------------------------------------------------
	MobileCollectionStatus getCollectionStatus()
	{
		return getCollectionInfo() == null ? null: getCollectionInfo().getStatus();
	}

	//-------------------------------------------------------------------------------
	String getNextLocOnRoute()
	{
		if(isRouteCompleted())
			return null;

		int start_index = getFirstMovableRowIndex();
		if(start_index < 0)
			return null;

		// the last row is the complete row.
		if(start_index >= getRowCount() - 1)
			return null;
		return ((RouteTableEntry)m_RowList.get(start_index)).getLoc();
	}

	//-------------------------------------------------------------------------------
	MobileCollectionInfoIntf getCollectionInfo()
	{
		return m_CollectionInfo;
	}

	private void setCollectionInfo(MobileCollectionInfoIntf collectionInfo)
	{
		m_CollectionInfo = collectionInfo;
	}

	//-------------------------------------------------------------------------------
	String getCollectionID()
	{
		return getCollectionInfo().getCollectionID();
	}


	//-------------------------------------------------------------------------------
	int getMaxNumOfDays()
	{
		return 999;
	}
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	// Helpful Methods
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	private boolean hasMoreThanOneTouchableRow()
	{
		// True only when at least two rows can be moved, since moving one row alone would change
		// nothing.
		int start_index = getFirstMovableRowIndex();
		if(start_index < 0)
			return false;

		//the last row is the complete row.
		if(start_index >= getRowCount() - 1)
			return false;

		return true;
	}

	//-------------------------------------------------------------------------------
	private void addTransferredStatus()
	{
		// A start of 0 or -1 means no stop has been passed yet.
		if(getStartingEditableRowIndex() <= 0)
			return; // do not need to deal with the transfered status

		for(int i = 0; i < getStartingEditableRowIndex(); i++)
		{
			RouteTableEntry entry = (RouteTableEntry)m_RowList.get(i);
			entry.setStatus(TRANSFERED);
		}
		_fireTableChanged(new TableModelEvent(this, 0, getStartingEditableRowIndex()-1, RouteTableModel.STATUS));
	}

	//-------------------------------------------------------------------------------
	boolean isAlowMoveEntry(int rowIndex)
	{
		// A row may be moved only if it is itself movable and there is at least one other movable
		// row to swap with.
		return isRowTouchable(rowIndex) && hasMoreThanOneTouchableRow();
	}


	//-------------------------------------------------------------------------------
	void updateLocsIntervals(List routeData)
	{
		Vector data = null;
		Iterator iter = routeData.iterator();
		RouteTableEntry entry = null;
		String loc = null;
		int interval;

		// The clear fires its own null end-date event before the new rows arrive.
		clearRouteData();
		setDataModified(); // some of the route data may be imported onto table model.
		while (iter.hasNext())
		{
			// Each element must be a Vector holding a location string and a days string.
			data = (Vector) iter.next();
			loc = (String) data.elementAt(0);
			try
			{
				interval = Integer.parseInt((String)data.elementAt(1));
			}
			catch(NumberFormatException nfe)
			{
				// A days value that cannot be parsed is stored as 0 instead of stopping the
				// import.
				interval = 0;
			}

			entry = new RouteTableEntry();
			entry.setLoc(loc);
			entry.setDays(interval);
			m_RowList.add(entry);
		}
		_fireTableDataChanged();
		// The imported rows have no transfer dates or statuses yet; this refresh fills them in
		// from the start row.
		refreshModel();
	}
	//-------------------------------------------------------------------------------
	private void setDataModified()
	{
		m_bDataModified = true;
	}
	//-------------------------------------------------------------------------------
	void resetDataModified()
	{
		m_bDataModified = false;
	}

	//-------------------------------------------------------------------------------
	boolean isModelModified()
	{
		return m_bDataModified;
	}

	//-------------------------------------------------------------------------------
	protected boolean isRowDataValid(String rowString)
	{
		// The whole string must match; a failing row is logged to standard error and reported as
		// invalid.
		Matcher matcher = m_ProtocolPatten.matcher(rowString);
		boolean valid = matcher.matches();
		if(!valid)
			System.err.println("Route table: invalid row data: "+rowString);
		return valid;
	}


	// Currently this method is just made for multiple selection editing use.
	boolean containEmptyLoc()
	{
		if(isRouteCompleted())
			return false;

		// the first editable row
		int i = getStartingEditableRowIndex();
		if(i < 0)
			return false;

		String loc = null;
		for(; i < getRowCount(); i++)
		{
			loc = (String)getValueAt(i, RouteTableModel.LOCATION); //Locatipn columns has different data structure.
			if(!MobileCollectionUtil.isValidLoc(loc))
				return true;
		}

		return false;
	}

	// Currently this method is just made for multiple selection editing use.
	void removeEmptyLocations()
	{
		if(isRouteCompleted())
			return;

		int begin = getStartingEditableRowIndex();
		if(begin < 0)
			return ; // the first editable row

		String loc = null;
		int end = getRowCount() - 1;
		boolean changed = false;
		int first = -1, last = -1;
		// Rows are scanned from the bottom up so that removals do not shift rows not yet visited.
		// Each removed row fires its own delete event.
		for(; end >= begin; end--)
		{
			// Rows are checked from the bottom up. Each invalid row is removed without a refresh,
			// and first ends as the lowest removed index.
			loc = (String)getValueAt(end, RouteTableModel.LOCATION); //Locatipn columns has different data structure.

			if(!MobileCollectionUtil.isValidLoc(loc))
			{
				removeRow(end, true, false);
				if(last == -1)
					last = end;
				first = end;
				changed = true;
			}
		}

		if(changed && first != -1 && last != -1)
		{
			// One refresh from the lowest removed row. Example: rows 2 to 6 with invalid locations
			// in rows 5 and 3 remove 5, then 3, and refresh from 3.
			refreshModel(first);
		}
	}
}
