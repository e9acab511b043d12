package com.taltalix.calendar;

import com.taltalix.LibrarySchedule;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.record.RecordID;

import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is a JTable that displays the booking status of items for
 * a 7 day range starting from a given date.  The first column holds the
 * time labels; each further column represents one day.
 */
public class BookingCalendarTable extends JTable 
{

	/**
	 * Number of day columns; the model adds one more column for the time labels, so the table has
	 * 8 columns.
	 */
	public static final int MAX_NBR_DATES_IN_TABLE 	= 7;
	/**
	 * Length of one row in minutes. It must divide 60 evenly, because the row labels assume a
	 * whole number of rows per hour. For example, hours 8 to 18 give (18 - 8) * 60 / 30 = 20 rows.
	 */
	public static final int MINUTES_INTERVAL 		= 30;

	private CalendarTableModel m_TableModel;
	private LibrarySchedule    m_LibrarySched = LibrarySchedule.getInstance();

	/**
	 * Constructor
	 */
	public BookingCalendarTable(Calendar startDate, RecordID[] recs)
	{
		this(startDate, null, recs);
	}

	/**
	 * Constructor
	 */
	public BookingCalendarTable(Calendar startDate, String location, RecordID[] recs)
	{
		m_TableModel = 
			new CalendarTableModel(startDate, location, MINUTES_INTERVAL, recs);
		setModel(m_TableModel);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// loadTable fires a HEADER_ROW event, which makes JTable rebuild its columns from the
		// model, so renderers and widths can only be set after it.
		m_TableModel.loadTable();

		JTableHeader th = getTableHeader();
		th.setReorderingAllowed(false);
		th.setResizingAllowed(false);
		
		// Setup cell renderers
		setupCellRenderers();
	}

	/**
	 * Installs the renderers and fixed widths of all columns
	 */
	private void setupCellRenderers()
	{
		// Change renderer for first column
		TableColumnModel tcm = getColumnModel();
		// The label column is fixed at 90 pixels and each day column at 65, which is why header
		// resizing is turned off.
		TableColumn      tc  = tcm.getColumn(0);
		tc.setCellRenderer(new ToggleButtonCellRenderer());
		tc.setMinWidth(90);
		tc.setMaxWidth(90);
		
		int columnCount = tcm.getColumnCount();
		for (int i = 1; i < columnCount; ++i) {
			tc = tcm.getColumn(i);
			tc.setCellRenderer(new CalendarCellRenderer());
			tc.setMinWidth(65);
			tc.setMaxWidth(65);
		}
	}

	/**
	 * Reloads the table for a new start date
	 */
	public void updateTable(Calendar newStartDate)
	{
		// Only update the model if the new date is different from the old date.
		// This is a simple check for year, month and date.  If hour,
		// minute or anything else in the Calendar changes it shouldn't
		// matter.
		Calendar startDate = m_TableModel.getStartDate();
		// Only year, month and date are compared; a new time on the same day neither reloads nor
		// queries the server.
		if (startDate.get(Calendar.YEAR) == newStartDate.get(Calendar.YEAR)
		&&	startDate.get(Calendar.MONTH) == newStartDate.get(Calendar.MONTH)
		&&	startDate.get(Calendar.DATE) == newStartDate.get(Calendar.DATE))
			return;
		
		// Reloading fires the header event again and the rebuilt columns lose their renderers, so
		// they are installed again below.
		m_TableModel.setStartDate(newStartDate);
		m_TableModel.loadTable();
		
		// Setup cell renderers
		setupCellRenderers();
	}

	/**
	 * Returns the start of the earliest booking of the displayed records
	 */
	public Calendar getFirstBookFrom()
	{
		return m_TableModel.getFirstBookFrom();
	}
}
