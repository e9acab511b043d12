package com.taltalix.calendar;

import com.taltalix.LibrarySchedule;
import com.taltalix.datefield;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is a TableModel for a booking calendar JTable.  It holds the
 * status of every time slot for a week starting from the start date.
 */
public class CalendarTableModel 
	implements TableModel  
{
	/**
	 * Static fields
	 */
	public static final int ERROR 		   = 0; // 000
	/**
	 * The statuses are bit flags, so loadTable can test them with & and combine them with |.
	 */
	public static final int AVAILABLE      = 1; // 001
	public static final int BOOKED 		   = 2; // 010
	public static final int LIBRARY_CLOSED = 4; // 100

	public static final int LIBRARY_CLOSED_AND_BOOKED = (LIBRARY_CLOSED | BOOKED); // 110

	private static final milstring m_String = milstring.getInstance();

	/**
	 * Fields
	 */
	private milproto		m_Milproto = new milproto(1);
	private Calendar		m_StartDate;
	private String			m_sLocation;
	private int   			m_nRowCount;
	private int   			m_nEarliestHour;
	private int   			m_nLatestHour;
	private int   			m_nMinutesInterval;
	private int             m_nColumnCount;

	private Object[][]		m_TableData;
	private boolean[][]	    m_BookingData;
	private String[]        m_ColumnNames;
	private List            m_ModelListeners = new ArrayList();
	private LibrarySchedule m_LibrarySched = LibrarySchedule.getInstance();
	private Map				m_BookingsForItemMap;

	private Calendar m_FirstBookFrom;

	/**
	 * Constructor
	 */
	public CalendarTableModel(Calendar startDate, String locationCode, 
		int minutesInterval, RecordID[] itemRecords)
	{
		// setRecords fetches the bookings from the server while the model is being built.
		setStartDate(startDate);
		setLocation(locationCode);
		setMinutesInterval(minutesInterval);
		setRecords(itemRecords);

		if (locationCode == null) {
			// Schedule times are read as hours * 100 + minutes. The earliest open time is cut down
			// to the hour (830 becomes 8), and the latest close time is rounded up (1730 becomes
			// 18, 2100 stays 21).
			m_nEarliestHour = m_LibrarySched.findEarliestOpenTimeForAllLocations() / 100;
			m_nLatestHour   = m_LibrarySched.findLatestCloseTimeForAllLocations();
			if (m_nLatestHour % 100 != 0)
				m_nLatestHour = (m_nLatestHour / 100) + 1;
			else
				m_nLatestHour /= 100;
		}
		else {
			m_nEarliestHour = m_LibrarySched.findEarliestOpenTime(locationCode) / 100;
			m_nLatestHour   = m_LibrarySched.findLatestCloseTime(locationCode);
		
			if (m_nLatestHour % 100 != 0)
				m_nLatestHour = (m_nLatestHour / 100) + 1;
			else
				m_nLatestHour /= 100;
		}

		// With hours 8 to 18 and 30 minutes, (18 - 8) * 60 / 30 = 20 rows. The row count is fixed
		// here and does not change when the start date changes.
		m_nRowCount = (m_nLatestHour - m_nEarliestHour) * 60 / m_nMinutesInterval;

		// Plus one column for the time names column
		m_nColumnCount = BookingCalendarTable.MAX_NBR_DATES_IN_TABLE + 1; 
		// The data array is allocated only once; loadTable overwrites it for each start date.
		m_TableData = new Object[m_nRowCount][m_nColumnCount];
	}


	/**
	 * Compute the row and column in the table for a specific time.
	 * The y value of the result (Point.y) is the row in the table.  The 
	 * x value (Point.x) is the column in the table.  If a computed value
	 * is not valid, -1 is substituted to indicate the error. 
	 * @param calDate Specifies the absolute time to be converted to a 
	 * x,y pair.
	 * @return Point A point is returned.  The x represents the absolute
	 * column in the table; the y represents the absolute row in the table.
	 * Both coordinates can be less than zero to indicate an error.
	 */
	private Point computeTableRowAndColumn(Calendar calDate)
	{
		// -1 in either coordinate means the time lies outside the week or outside the shown hours.
		Point point = new Point(-1, -1);
		Calendar cal = calDate;
		
		// If the display range crosses midnight (e.g., goes to 3am the
		// following day rather than 3pm of the same day), assume that AM
		// times relate to the day prior.  So, roll back the calendar by
		// one date.
		if (m_nLatestHour > 24 && calDate.get(Calendar.AM_PM) == Calendar.AM
		&&	calDate.get(Calendar.HOUR) + 24 <= m_nLatestHour) {
			// The clone keeps the caller's calendar unchanged. For example, with a latest hour of
			// 27, 2:15 am passes (2 + 24 <= 27) and is looked up as hour 26 of the previous day.
			cal = (Calendar) calDate.clone();
			cal.add(Calendar.DATE, -1);
		}

		Calendar startDate = (Calendar) m_StartDate.clone();
		
		// Top header row represents columns.  Compute x position
		// while finding calendar day.
		int nDay   	 = 1;
		// x starts at 1 because column 0 holds the time labels.
		int x      	 = 1;
		// nDay only counts the 7 passes; the match uses startDate advanced one day per pass, so
		// the week can cross the end of a month or year.
		int nStart 	 = m_StartDate.get(Calendar.DATE);
		int nEndDate = nStart + BookingCalendarTable.MAX_NBR_DATES_IN_TABLE;
		for (nDay = nStart; nDay < nEndDate; ++nDay, ++x) {
			if (startDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
			&&	startDate.get(Calendar.DATE) == cal.get(Calendar.DATE)
			&&	startDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
				point.x = x;
				break;
			}
			
			startDate.add(Calendar.DATE, 1);
		}
		if (point.x == -1)
			return point; // Error; bad calendar date
		
		// So far so good.  Now compute y; i.e. the row
		int y = 0;
		// The break leaves only the minute loop. No later hour can match, because nCalHour equals
		// exactly one nHour.
		for (int nHour = m_nEarliestHour; nHour < m_nLatestHour; ++nHour) {
			for (int nMinutes = 0; nMinutes < 60; nMinutes += m_nMinutesInterval) {
				// AM hours are shifted by 24 once the loop passes midnight, so 12:30 am (HOUR 0)
				// matches hour 0 before midnight and hour 24 after it.
				int nCalHour = cal.get(Calendar.HOUR);
				if (cal.get(Calendar.AM_PM) == Calendar.PM)
					nCalHour += 12;
				else if (nHour >= 24)
					nCalHour += 24;
	
				if (nCalHour == nHour
				&&	cal.get(Calendar.MINUTE) >= nMinutes
				&&	cal.get(Calendar.MINUTE) < (nMinutes + m_nMinutesInterval)) {
					point.y = y;
					break;
				}
					
				++y;
			}
		}
	
		return point;
	}

	/**
	 * Reflects a booking into the booking boolean table
	 */
	private void reflectBookingInTable(boolean[][] bookingData, 
		Calendar bookedFrom, Calendar bookedTo)
	{
		// A booking spans the days from bookedFrom...bookedTo.
		Calendar index = (Calendar) bookedFrom.clone();
		Calendar calTo = (Calendar) bookedTo.clone();
	
		// Make sure bookedTo is inclusive, not exclusive
		if (calTo.get(Calendar.HOUR_OF_DAY) == 4
		&&	calTo.get(Calendar.MINUTE)      == 0 
		&&	calTo.get(Calendar.SECOND)      == 0) {
			calTo.set(Calendar.HOUR_OF_DAY, 23);
			calTo.set(Calendar.MINUTE     , 59);
		}
	
		// The starting slot is always marked, even when the end is not after the start. Slots are
		// stepped by the interval, so 10:00 to 11:00 marks the 10:00 and 10:30 rows.
		do {
			// Compute the row (x) and column (y) based on the index calendar
			Point point = computeTableRowAndColumn(index);
			// Point.y is the row and Point.x the column. The boolean table has no label column,
			// hence y - 1.
			int x       = (int) point.getY();
			int y       = (int) point.getX();
					
			if (x >= 0 && y >= 0)
				bookingData[x][y-1] = true;
			index.add(Calendar.MINUTE, m_nMinutesInterval);
		} while (index.before(calTo));
	}
	
	/**
	 * Build a single table of booked time slots for all records
	 */
	private void buildBookedDataBooleanTable()
	{
		// Bookings are recomputed from the stored map on every load, so a new start date needs no
		// new booking query.
		if (m_BookingsForItemMap == null)
			return;
		
		// Maps each record id to its table of booked time slots
		Map recordTable = new HashMap();
		
		// For each reply in the map, mark its booking in the record's table
		Iterator i = m_BookingsForItemMap.values().iterator();	
		while (i.hasNext()) {
			Object element = i.next();
			// The map also holds non-list values such as "status"; only lists in the form [record
			// id, from, to] are bookings.
			if (!(element instanceof List))
				continue;
				
			List entryFromServer = (List) element;
			String itemRecId = (String) entryFromServer.get(0);
			// A record with no booked times still gets an empty table.
			if (entryFromServer.size() < 3) {
				boolean[][] bookingData = new boolean[m_nRowCount][BookingCalendarTable.MAX_NBR_DATES_IN_TABLE];
				recordTable.put(itemRecId, bookingData);
				continue;
			}
			
			String bookedFromString = (String) entryFromServer.get(1);
			String bookedToString   = (String) entryFromServer.get(2);
			
			// Convert an MDT to a local calendar
			Calendar bookedFrom = datefield.milDenseTimeToCalendar(bookedFromString);
			Calendar bookedTo   = datefield.milDenseTimeToCalendar(bookedToString);
			
			boolean[][] bookingData = 
				(boolean[][]) recordTable.get(itemRecId);
			if (bookingData == null) {
				bookingData = new boolean[m_nRowCount][BookingCalendarTable.MAX_NBR_DATES_IN_TABLE];
				recordTable.put(itemRecId, bookingData);
			}
		
			reflectBookingInTable(bookingData, bookedFrom, bookedTo);
		}
		
		// Now add the bookings for all records into a single booleantable
		boolean     first = true;
		i = recordTable.values().iterator();
		while (i.hasNext()) {
			boolean[][] bookingData = (boolean[][]) i.next();
			
			// Avoid allocating an extra table if there's only one record
			if (first) {
				// The first record's table is used as the combined table itself, so the OR below
				// writes into it. When no list entries exist, m_BookingData keeps its previous
				// value.
				m_BookingData = bookingData;
				first = false;
				continue;
			}
			
			// OR each booking into the existing booking table
			for (int nRow = 0; nRow < m_nRowCount; ++nRow)
			for (int nCol = 0; nCol < BookingCalendarTable.MAX_NBR_DATES_IN_TABLE; ++nCol)
				m_BookingData[nRow][nCol] |= bookingData[nRow][nCol];
		}
	}

	/**
	 * Load the statuses of things
	 */
	public void loadTable()
	{
		// Create all the column names
		m_ColumnNames 	= new String[m_nColumnCount];
		m_ColumnNames[0] = " ";
		
		Calendar cal = (Calendar) m_StartDate.clone();	
		for (int i = 1; i <= BookingCalendarTable.MAX_NBR_DATES_IN_TABLE; ++i) {
			m_ColumnNames[i] = datefield.calendarToFmtString(cal, true);
			cal.add(Calendar.DATE, 1);
		}
		
		// Create the row header column.  Each row gets a time label
		int nRowsPerHour = (60 / m_nMinutesInterval);
		for (int i = 0; i < m_nRowCount; ++i) {
			int nHour   = m_nEarliestHour + (i / nRowsPerHour);
			int nMinute = (i % nRowsPerHour) * m_nMinutesInterval;
			
			String am = " " + m_String.getString("am");
			String pm = " " + m_String.getString("pm");
			String ampm;
			
			if (nHour == 0 || nHour == 24) {
				ampm = am;
				nHour = 12;
			}
			else if (nHour >= 0 && nHour < 12)
				ampm = am;
			else if (nHour == 12)
				ampm = pm;
			else if (nHour > 24) {
				ampm = am;
				nHour -= 24;
			}
			else {
				ampm = pm;
				nHour -= 12;
			}
			
			// A minute of 0 becomes "00" ("0" + 0).
			m_TableData[i][0] = nHour + ":" + (nMinute == 0 ? "0" : "") 
				+ nMinute + ampm;
		}
	
		// Next, query what is open (or closed) during the days in the week
		cal = (Calendar) m_StartDate.clone();
		
		// The reply maps "row0", "row1", ... to one flag per day; any flag other than "true"
		// counts as closed.
		milproto.Request req = new milproto.Request("getweekclosedtable");
		req.put("start_date", datefield.calendarToMilDenseTime(m_StartDate));
		req.put("first_hour", String.valueOf(m_nEarliestHour));
		req.put("last_hour", String.valueOf(m_nLatestHour));
		req.put("minutes_interval", String.valueOf(m_nMinutesInterval));
		req.put("nbr_days", String.valueOf(BookingCalendarTable.MAX_NBR_DATES_IN_TABLE));
		req.put("location", getLocation());

		Map ht = m_Milproto.sendPost(req);
		
		// Enter this data into our table
		for (int nRow = 0; nRow < m_nRowCount; ++nRow) {
			// Each row is a list of open flags, one per day
			List vecDates = (List) ht.get("row" + nRow);
			// Rows after the first missing one keep their earlier contents.
			if (vecDates == null)
				break; // No more rows
		
			int nSize = vecDates.size();
			for (int i = 0; i < nSize; ++i) {
				String status  = (String) vecDates.get(i);
				int    nStatus = status.equals("true") ? AVAILABLE : LIBRARY_CLOSED;
				m_TableData[nRow][i+1] = new Integer(nStatus);
			}
		}
	
		// Now go throught the table and reflect any bookings that are made.  
		buildBookedDataBooleanTable();
		if (m_BookingData != null) {
			for (int nRow = 0; nRow < m_nRowCount; ++nRow)
			for (int nCol = 1; nCol < m_nColumnCount; ++nCol)
				if (m_BookingData[nRow][nCol-1]) {
					int value = ((Integer) m_TableData[nRow][nCol]).intValue();
					// Available slots become BOOKED and closed slots become
					// LIBRARY_CLOSED_AND_BOOKED; other values are left unchanged.
					if ((value & AVAILABLE) != 0)
						m_TableData[nRow][nCol] = new Integer(BOOKED);
					else if ((value & LIBRARY_CLOSED) != 0)
						m_TableData[nRow][nCol] = new Integer(LIBRARY_CLOSED_AND_BOOKED);
				}
		}
	
		// The HEADER_ROW event makes the JTable rebuild its columns and reread the names and every
		// cell.
		fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * Sets the first date shown in the table
	 */
	public void setStartDate(Calendar startDate)
	{
		m_StartDate = startDate;
	}

	/**
	 * Returns the first date shown in the table
	 */
	public Calendar getStartDate()
	{
		return m_StartDate;
	}
	
	/**
	 * Sets the location code
	 */
	public void setLocation(String locationCode)
	{
		m_sLocation = locationCode;
	}
	
	/**
	 * Returns the location code
	 */
	public String getLocation()
	{
		return m_sLocation;
	}

	/**
	 * Sets the length in minutes of one row
	 */
	public void setMinutesInterval(int minutes)
	{
		m_nMinutesInterval = minutes;
	}

	/**
	 * Returns the length in minutes of one row
	 */
	public int getMinutesInterval()
	{
		return m_nMinutesInterval;
	}

	/**
	 * Returns the start of the earliest booking found for the records.
	 */
	public Calendar getFirstBookFrom()
	{
		return m_FirstBookFrom;
	}
	
	/**
	 * Finds the earliest booked-from timestamp among the booking entries
	 * of the map, or null if there is none.
	 */
	public static Calendar findFirstBooking(Map bookings)
	{
		Iterator i = bookings.keySet().iterator();

		// -1 means "none found yet".
		long minTimestamp   = -1;
		String minTimestamp_str = null;
	
		while (i.hasNext()) {
			Object key  = i.next();
			Object data = bookings.get(key);

			// Skip everything except lists
			if (!(data instanceof List))
				continue;

			List list = (List) data;
			if (list.size() < 3)
				continue; // Can't get to data we're interested in

			// This string, if available, will be a mil dense timestamp
			String timestamp_str = list.get(1).toString();
			try {
				// Timestamps are compared as numbers; entries that do not parse are skipped.
				long dateVal = Long.parseLong(timestamp_str);
				// Check to see if our test value is earlier than
				// what we've got so far
				if (minTimestamp < 0 || minTimestamp > dateVal) {
					minTimestamp = dateVal;
					minTimestamp_str = timestamp_str;
				}
			}
			catch (NumberFormatException e)
			{
				// Skip entries that are not numeric timestamps
			}
		}

		if (minTimestamp_str == null)
			return null; // All minTimestamps were invalid

		MilDenseTimestamp ts = new MilDenseTimestamp(minTimestamp_str);
		if (!ts.isValid())
			return null; // Bad min mil dense string...
	
		return ts.toCalendar();
	}

	/**
	 * Loads the bookings of the given item records
	 */
	public void setRecords(RecordID[] itemRecords)
	{
		// Let the protocol handler do the dirty work
		Map ht = 
			milstdprotocol.getAllBookings(Arrays.asList(itemRecords));

		// Only an "ok" reply replaces the bookings and the first booking date; otherwise the
		// earlier values stay.
		if (ht != null && ht.get("status") != null
		&&			  ht.get("status").equals("ok")) {
			m_BookingsForItemMap = ht;
			m_FirstBookFrom = findFirstBooking(ht);
		}
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public Class getColumnClass(int columnIndex)
	{
		// Every column reports String, but the day cells hold Integers; the table shows them
		// correctly only because BookingCalendarTable installs the renderers per column.
		return String.class;
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public int getColumnCount()
	{
		return m_nColumnCount;
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public String getColumnName(int columnIndex)
	{
		if (m_ColumnNames == null)
			return "";
		
		return m_ColumnNames[columnIndex];
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public int getRowCount()
	{
		return m_nRowCount;
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return m_TableData[rowIndex][columnIndex];
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public void addTableModelListener(TableModelListener listener)
	{
		if (listener == null)
			return;

		m_ModelListeners.add(listener);
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public void removeTableModelListener(TableModelListener listener)
	{
		if (listener == null)
			return;
		
		m_ModelListeners.remove(listener);
	}

	/**
	 * Notifies all listeners, last added first
	 */
	public void fireTableModelEvent(TableModelEvent e)
	{
		int nSize = m_ModelListeners.size();
		// Listeners are called in reverse order of addition, as Swing's own models do.
		for (int i = nSize - 1; i >= 0; --i) {
			TableModelListener listener = 
				(TableModelListener) m_ModelListeners.get(i);
			listener.tableChanged(e);
		}
	}

	/**
	 * This method implements an interface method of TableModel
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		m_TableData[rowIndex][columnIndex] = aValue;
		fireTableModelEvent(new TableModelEvent(this, 
			rowIndex, rowIndex, columnIndex));
	}

}
