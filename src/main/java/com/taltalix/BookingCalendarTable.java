/*
 * Shows a CalendarTableModel built from a start date, an optional location, a 30-minute interval
 * and the record ids. Column 0 is held at 90 pixels and drawn by a toggle-button renderer; every
 * other column is held at 65 pixels and drawn by a calendar cell renderer. Users cannot reorder or
 * resize the header. updateTable reloads the model only when the day changes, then sets the
 * renderers and widths again.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 
 * Class to display a set of dates representing availability of media
 * 
 */

class BookingCalendarTable extends JTable
{
    public static final int MAX_NBR_DATES_IN_TABLE = 7;
    /**
     * Interval in minutes that is passed to the model.
     */
    public static final int MINUTES_INTERVAL = 30;
    
    CalendarTableModel m_TableModel;
    LibrarySchedule m_LibrarySched;
    
    public BookingCalendarTable( Calendar startDate, RecordID[] ids )
    {
    	this( startDate, null, ids );
    }
    
    public BookingCalendarTable( Calendar startDate, String location, RecordID[] ids )
    {
        m_LibrarySched = LibrarySchedule.getInstance();
        m_TableModel = new CalendarTableModel( startDate, location, MINUTES_INTERVAL, ids );
        setModel( m_TableModel );
        setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        // The model is loaded after it is installed and before the renderers are set, so the
        // column model already has its columns.
        m_TableModel.loadTable();
        JTableHeader th = getTableHeader();
        th.setReorderingAllowed( false );
        th.setResizingAllowed( false );
        setupCellRenderers();
    }
    
    private void setupCellRenderers()
    {
        TableColumnModel tcm = getColumnModel();
        TableColumn tc = tcm.getColumn( 0 );
        tc.setCellRenderer( new ToggleButtonCellRenderer() );
        tc.setMinWidth( 90 );
        tc.setMaxWidth( 90 );
        int columnCount = tcm.getColumnCount();
        // Starts at 1 because column 0 keeps the toggle-button renderer.
        for ( int i=1; i < columnCount; i++ )
        {
            tc = tcm.getColumn( i );
            tc.setCellRenderer( new CalendarCellRenderer() );
            tc.setMinWidth( 65 );
            tc.setMaxWidth( 65 );
        }
    }
    
    public void updateTable( Calendar newStartDate )
    {
        // only rebuild when necessary
        Calendar startDate = m_TableModel.getStartDate();
        // Only year, month and day are compared, so choosing another time on the same day does not
        // reload.
        if ( startDate.get( Calendar.YEAR ) != newStartDate.get( Calendar.YEAR )
            || startDate.get( Calendar.MONTH ) != newStartDate.get( Calendar.MONTH )
            || startDate.get( Calendar.DATE ) != newStartDate.get( Calendar.DATE ) )
        {
	        m_TableModel.setStartDate( newStartDate );
	        m_TableModel.loadTable();
	        // Renderers and fixed widths are set again after each reload.
	        setupCellRenderers();
        }
    }
    
    /**
     * Delegates to the model; the panel treats null as "no bookable date".
     */
    public Calendar getFirstBookFrom()
    {
    	return m_TableModel.getFirstBookFrom();
    }
}
