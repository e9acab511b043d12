package com.taltalix;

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
 * Table model for a one-week booking grid. Column 0 holds the time-of-day label and columns 1 to 7
 * hold consecutive days from the start date. Each row is one slot of m_nMinutesInterval minutes
 * between the earliest and latest hour. Day cells hold Integer status codes, and stay null until
 * loadTable runs.
 */
class CalendarTableModel implements TableModel
{




    // values to be returned by calls to getValueAt()
    public static final int ERROR = 0;
    /**
     * Codes are bit flags so cells can be tested with &. For example, LIBRARY_CLOSED_AND_BOOKED is
     * 4 | 2 = 6.
     */
    public static final int AVAILABLE = 1;      // open and not booked
    public static final int BOOKED = 2;        // open and booked
    public static final int LIBRARY_CLOSED = 4; // not open
    public static final int LIBRARY_CLOSED_AND_BOOKED = (LIBRARY_CLOSED | BOOKED);

    private static final milstring m_String = milstring.getInstance();

    private milproto    m_Milproto = new milproto(1);
    private Calendar    m_StartDate;
    private String      m_sLocation;
    private int         m_nRowCount;
    private int         m_nEarliestHour;
    private int         m_nLatestHour;
    private int         m_nMinutesInterval;
    private int         m_nColumnCount;
    private Object[][]  m_TableData;
    private boolean[][] m_BookingData; // m_BookingData[row][column]
    private String[]    m_ColumnNames;

    private List m_ModelListeners = new ArrayList();
    private LibrarySchedule m_LibrarySched = LibrarySchedule.getInstance();
    private Map m_BookingsForItemMap;

    // the map above is filled with lists; the first element
    //   of each list is the record id, the second a MilDenseTime
    //   timestamp of the booked-from time, and the third the
    //   booked-to time
    private Calendar m_FirstBookFrom;

    public CalendarTableModel(Calendar startDate,
			      String location,
			      int minutesInterval,
			      RecordID[] recids)
    {
	// The setters run before the hour range is computed; setRecords fetches the bookings from the
	// server here.
	setStartDate(startDate);
	setLocation(location);
	setMinutesInterval(minutesInterval);
	setRecords(recids);

	if (location == null) {
	    // find earliest open time for all locations, latest close time
	    //   for all locations
	    m_nEarliestHour = (m_LibrarySched.
			       findEarliestOpenTimeForAllLocations() / 100);
	    m_nLatestHour =
		m_LibrarySched.findLatestCloseTimeForAllLocations();
	    // Times are hhmm integers. A partial closing hour rounds up so its slots get rows: 1730
	    // becomes 18, while 1800 stays 18. Opening times truncate instead, so 0930 becomes 9.
	    if (m_nLatestHour % 100 != 0) {
		m_nLatestHour = (m_nLatestHour / 100) + 1;
	    } else {
		m_nLatestHour /= 100;
	    }

        } else {
	    // find earliest open time for this location, latest close time
	    //   for this location
            m_nEarliestHour = m_LibrarySched.findEarliestOpenTime(location) / 100;

            m_nLatestHour = m_LibrarySched.findLatestCloseTime(location);
            if (m_nLatestHour % 100 != 0) {
                m_nLatestHour = (m_nLatestHour / 100) + 1;

            } else {
                m_nLatestHour /= 100;
            }
        }

        // the required row count is the latest hour - earliest hour, in minutes,
        //   divided by the number of minutes in the increment
        m_nRowCount = ((m_nLatestHour - m_nEarliestHour) * 60) / m_nMinutesInterval;
        // 8 columns: one time column plus 7 days.
        m_nColumnCount = 8; // first column holds the time of day

	m_TableData = new Object[m_nRowCount][m_nColumnCount];
    }



// PRIVATE METHODS

    // compute row and column for a given time
    private Point computeTableRowAndColumn(Calendar cal)
    {
        // x is the 1-based day column and y is the row. Either stays -1 when the time falls
        // outside the week or the hour range.
        Point point = new Point(-1, -1);

	// If latest hour was midnight, 12:15a, etc., it will exceed 24.
	// If latest hour exceeds 24, and the hour portion of the calendar
	// indicates it's now a.m., set the date back to the prior day,
	// so there are no false "closed" results for 12:15a (24), 1a (25) etc.
        if ((m_nLatestHour > 24) &&
               (cal.get(Calendar.AM_PM) == Calendar.AM) &&
               ((cal.get(Calendar.HOUR) + 24) <= m_nLatestHour)) {
            // Clone before shifting, because reflectBookingInTable passes the calendar it is
            // stepping through.
            cal = (Calendar) cal.clone();
            cal.add(Calendar.DATE, -1);
        }

        Calendar startDate = (Calendar) m_StartDate.clone();
        int col = 1;

	// While the range begins at m_StartDate, it may  extend into the
	// following month, thus we must keep track of the starting date of the
	// range for use in our loop condition below.
        int start = m_StartDate.get(Calendar.DATE);
        // Days are stepped with Calendar.add, so a week that crosses a month or year end still
        // matches.
        for (int day = start; day < start + 7; day++) {
            if ((startDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) &&
                (startDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) &&
                (startDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR))) {
                point.x = col;
                break;
            }
            startDate.add(Calendar.DATE, 1);
            col++;
        }

        if (point.x == -1) {
            return point;
        }

        int row = 0;
        for (int hours = m_nEarliestHour; hours < m_nLatestHour; hours++) {
            for (int minutes = 0; minutes < 60; minutes += m_nMinutesInterval) {
                // HOUR is 0-11, and PM adds 12. AM times checked against hours of 24 or more get
                // another +24, so 1:00 am matches hour 25.
                int thisHour = cal.get(Calendar.HOUR);
                if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    thisHour += 12;
		} else {
		    if (hours >= 24) {
			// if time is a.m. but the range indicates p.m.,
			// adjust up by 24 hours
			thisHour = thisHour + 24;
                    }
                }

                // A slot covers [minutes, minutes + interval). With a 15-minute interval, 10:20
                // lands in the 10:15 row.
                if (thisHour == hours &&
		    cal.get(Calendar.MINUTE) >= minutes &&
		    cal.get(Calendar.MINUTE) < (minutes + m_nMinutesInterval)) {
                    point.y = row;
                    break;
		}
                    row++;
            }
        }

        return point;
    }



    // given a starting bookedFrom Calendar and an ending bookedTo
    //   Calendar, fill in table[][] to reflect which time slots are
    //   booked for this item
    private void reflectBookingInTable(boolean[][] table,
				       Calendar bookedFrom,Calendar bookedTo)
    {
	Calendar index = (Calendar) bookedFrom.clone();
	Calendar calTo = (Calendar) bookedTo.clone();

        // special case to handle midnight/next day time slots
        if ((calTo.get(Calendar.HOUR_OF_DAY) == 4) &&
	    (calTo.get(Calendar.MINUTE) == 0) &&
	    (calTo.get(Calendar.SECOND) == 0)) {
            calTo.set(Calendar.HOUR_OF_DAY, 23);
            calTo.set(Calendar.MINUTE, 59);
        }

	// A do-while marks at least the starting slot, even when bookedTo is not after bookedFrom.
	do {
	    Point point = computeTableRowAndColumn(index);
	    int row = (int) point.getY();
	    int col = (int) point.getX();

            if ((row >= 0) && (col >= 0)) {
		// Point.x is 1-based, while this table has only the 7 day columns.
		table[row][col - 1] = true;
        }

	    index.add(Calendar.MINUTE, m_nMinutesInterval);

	} while (index.before(calTo));
    }



    // Build table of items booked for the entire week, each value
    //   says whether this item is booked during this time slot (dates
    //   across the top, hours down the side)
    private void buildBookedDataBooleanTable()
    {
	// No successful booking fetch yet, so m_BookingData keeps its previous value.
	if (m_BookingsForItemMap == null)
	    return;

	Map recordTable = new HashMap(); // key=recid,value=booked/unbooked table

        // build booked data table out of booked from/to data that came
	//   back from the server

	Iterator entries = m_BookingsForItemMap.values().iterator();

	while (entries.hasNext()) {
            Object element = entries.next();

            // The map also carries non-list entries such as "status", and those are skipped.
            if (!(element instanceof List))
                continue;

            List entryFromServer = (List) element;
            String itemRecId = (String) entryFromServer.get(0);

	    // Was this item never booked?
            if (entryFromServer.size() < 3) {
		// yes, just build empty table so there's a table of
		// nothing booked to compare other items to
		boolean[][] booleanTable = new boolean[m_nRowCount][7];
                recordTable.put(itemRecId, booleanTable);
		continue;
	    }

            String bookedFromString = (String) entryFromServer.get(1);
            String bookedToString = (String) entryFromServer.get(2);

	    Calendar bookedFrom = datefield.milDenseTimeToCalendar(bookedFromString);
	    Calendar bookedTo = datefield.milDenseTimeToCalendar(bookedToString);

	    // boolean table for this item is an entry in a table
            //   in which the key is its record id

	    boolean[][] booleanTable =
		(boolean[][]) recordTable.get(itemRecId);

	    // Several entries for one record id accumulate into a single table.
	    if (booleanTable == null) {
		booleanTable = new boolean[m_nRowCount][7];
		recordTable.put(itemRecId, booleanTable);
	    }

	    reflectBookingInTable(booleanTable, bookedFrom, bookedTo);
	}

	// now, OR together the boolean tables, item by item, to build
	// a boolean table for the entire date range, indicating
	// which slots are booked for any of the items
	boolean first = true;

        entries = recordTable.values().iterator();

	while (entries.hasNext()) {
            boolean[][] booleanTable = (boolean[][]) entries.next();

	    // The first table is used as the master itself, not copied. With no entries, m_BookingData
	    // is left unchanged.
	    if (first) {
		// the first one becomes the master table
		m_BookingData = booleanTable;
		first = false;
	    } else {
		// the remainder are OR-ed into the master table
		for (int row = 0; row < m_nRowCount; row++) {
		    for (int col = 0; col < 7; col++) {
			m_BookingData[row][col] |= booleanTable[row][col];
		    }
		}
	    }
	}
    }



// PUBLIC METHODS

    // fill the matrix from server's getweekclosedtable results
    //   and from the bookings
    public void loadTable()
    {
        // Load the column names for the top row
        m_ColumnNames = new String[m_nColumnCount];
        // The header of the time column is blank.
        m_ColumnNames[0] = " ";
        Calendar cal = (Calendar) m_StartDate.clone();

        for (int i = 1; i <= 7; i++) {
            m_ColumnNames[i] = datefield.calendarToFmtString(cal, true);

            // get the next day
            cal.add(Calendar.DATE, 1);
        }

        // Load the first column with the times
        int nbrRowsPerHour = 60 / m_nMinutesInterval;

        for (int i = 0; i < m_nRowCount; i++) {
            int hours = m_nEarliestHour + (i / nbrRowsPerHour);
            int minutes = (i % nbrRowsPerHour) * m_nMinutesInterval;

	    String am = " " + m_String.getString("am");
            String pm = " " + m_String.getString("pm");
            String ampm;

            // Hours 0 and 24 show as 12 am, and 12 shows as 12 pm. Hours past 24 are next-morning
            // am times minus 24, and 13 to 23 are pm minus 12.
            if ((hours != 0) && (hours != 24)) {
                if ((hours >= 0) && (hours < 12)) {
                    ampm = am;
                } else if (hours == 12) {
                    ampm = pm;
                    hours = 12;
                } else if (hours > 24) {
                    ampm = am;
                    hours -= 24;
                } else {
                    ampm = pm;
                    hours -= 12;
                }
            } else {
                ampm = am;
                hours = 12;
            }

            // Only a zero minute is padded, so it prints as "00".
            m_TableData[i][0] = hours + ":" + (minutes == 0 ? "0" : "") + minutes + ampm;
        }

	cal = (Calendar) m_StartDate.clone();

	// Call the server to find out which slots are available
	milproto.Request req = new milproto.Request("getweekclosedtable");

        req.put("start_date", datefield.calendarToMilDenseTime(m_StartDate));
        req.put("first_hour", String.valueOf(m_nEarliestHour));
        req.put("last_hour", String.valueOf(m_nLatestHour));
        req.put("minutes_interval", String.valueOf(m_nMinutesInterval));
        req.put("nbr_days", String.valueOf(7));
        req.put("location", getLocation());

	Map response = m_Milproto.sendPost(req);

	// Load server's info into table (default model)

        for (int row = 0; row < m_nRowCount; row++) {
	    // The server answers with keys "row0", "row1" and so on. Reading stops at the first
	    // missing row, and the remaining cells stay null.
	    List rowData = (List) response.get("row" + row);

	    if (rowData == null) {
                break;
            }

            int size = rowData.size();

            for (int i = 0; i < size; i++) {
		String opened = (String) rowData.get(i);

		// The day data starts at column 1. Any value other than "true" counts as closed.
		m_TableData[row][i + 1] = new Integer((opened.equals("true")) ?
                                                       AVAILABLE :
                                                       LIBRARY_CLOSED);
	    }
	}

        // This must follow the server load, because the booking pass rewrites the Integer codes
        // set above.
        buildBookedDataBooleanTable();

        // Map booking data onto table unless booking data is null.

        if (m_BookingData != null) {
          for (int row = 0; row < m_nRowCount; row++) {
	    for (int col = 1; col < m_nColumnCount; col++) {
		if (m_BookingData[row][col - 1] && m_TableData[row][col] != null) {
		    int value = ((Integer) m_TableData[row][col]).intValue();

                    // An open slot becomes BOOKED and a closed slot becomes 6. ERROR cells are
                    // left as they are.
                    if ((value & AVAILABLE) != 0) {
			m_TableData[row][col] = new Integer(BOOKED);
                    } else if ((value & LIBRARY_CLOSED) != 0) {
			m_TableData[row][col] =
					    new Integer(LIBRARY_CLOSED_AND_BOOKED);
                    }
                }
            }
        }
        }

        // A HEADER_ROW event makes listeners reread the column names and all the rows.
        fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public void setStartDate(Calendar startDate)
    {
	m_StartDate = startDate;
    }

    public Calendar getStartDate()
    {
	return m_StartDate;
    }

    public void setLocation(String location)
    {
	m_sLocation = location;
    }

    public String getLocation()
    {
	return m_sLocation;
    }

    public void setMinutesInterval(int minutesInterval)
    {
	m_nMinutesInterval = minutesInterval;
    }

    public int getMinutesInterval()
    {
	return m_nMinutesInterval;
    }

    public Calendar getFirstBookFrom()
    {
        return m_FirstBookFrom;
    }

    // given a map of bookings, return the earliest bookedfrom date
    //   as a Calendar
    public static Calendar findFirstBooking(Map map)
    {
	// Only lists of at least 3 elements count. Element 1 is parsed as a long and the smallest one
	// wins, with -1 meaning no candidate yet. Unparsable values are skipped.
	Iterator i = map.keySet().iterator();
	long min = -1;
	String minMd = null;

	while (i.hasNext()) {
	    Object key = i.next();
	    Object data = map.get(key);

            if (!(data instanceof List))
                continue;

            List list = (List) data;

	    if (list.size() < 3) continue;

            String md = list.get(1).toString();

	    try {
		long ts = Long.parseLong(md);

                if ((min < 0) || (min > ts)) {
		    min = ts;
		    minMd = md;
		}

	    } catch (NumberFormatException e) {
	    }
	}

	// Returns null when there are no bookings or when the earliest timestamp is invalid.
	if (minMd == null) return null;

	MilDenseTimestamp ts = new MilDenseTimestamp(minMd);

	if (!ts.isValid()) return null;

	return ts.toCalendar();
    }

    public void setRecords(RecordID[] recids)
    {
	Map ht = milstdprotocol.getAllBookings(Arrays.asList(recids));

        // The map is kept only when status is "ok". Otherwise the earlier map and the first
        // booking remain, which are null at construction.
        if (ht != null && ht.get("status") != null && ht.get("status").equals("ok")) {
	  m_BookingsForItemMap = ht;
	  m_FirstBookFrom = findFirstBooking(ht);
        }
    }


    /**
     * Returns most specific class for given column.
     */
    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }

    /**
     * Returns number of columns.
     */
    public int getColumnCount()
    {
	return m_nColumnCount;
    }

    /**
     * Returns name of the column at columnIndex.
     */
    public String getColumnName(int columnIndex)
    {
        // Before loadTable there are no names, so every header is empty.
        if (m_ColumnNames == null) {
            return "";
        } else {
            return m_ColumnNames[columnIndex];
        }
    }

    /**
     * Returns number of rows.
     */
    public int getRowCount()
    {
	return m_nRowCount;
    }

    /**
     * Returns value for cell at columnIndex and rowIndex.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
	// Column 0 returns a String label and the other columns return Integer codes.
	return m_TableData[rowIndex][columnIndex];
    }

    /**
     * Returns true if cell at rowIndex and columnIndex is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }


    /**
     * Adds a listener to the list that's notified each time a change
     * to the data model occurs.
     *
     * @param   l		the TableModelListener
     */
    public void addTableModelListener(TableModelListener l)
    {
        // Null is ignored. Duplicates are kept and notified once per copy.
        if (l == null) {
            return;
        }
        m_ModelListeners.add(l);
    }

    /**
     * Removes a listener from the list that's notified each time a
     * change to the data model occurs.
     *
     * @param   l		the TableModelListener
     */
    public void removeTableModelListener(TableModelListener l)
    {
         if (l == null) {
             return;
         }
        m_ModelListeners.remove(l);
    }

    public void fireTableModelEvent(TableModelEvent e)
    {
        int size = m_ModelListeners.size();
        // Iterating backwards means a listener that removes itself during tableChanged does not
        // make the next one get skipped.
        for (int i = size - 1; i >= 0; i--) {
            TableModelListener listener = (TableModelListener) m_ModelListeners.get(i);
            listener.tableChanged(e);
        }
    }


    /**
     * Sets value for cell at rowIndex and columnIndex.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        m_TableData[rowIndex][columnIndex] = aValue;
        fireTableModelEvent(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
    }
}
