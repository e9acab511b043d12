package com.taltalix.mobilecollection;

import com.taltalix.BasicTableModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * Rows are held in m_RowList in display order, and sorting reorders that list in place. Subclasses
 * decide which row strings are accepted and how each becomes a row.
 */
abstract class MobileCollectionTableModel extends BasicTableModel
{
    /**
     * setData replaces this list with a new instance, so a reference taken from getRowsList() is
     * stale after setData.
     */
    protected List m_RowList = new ArrayList( 0 );
    public static final int INDEX = 0;

    public MobileCollectionTableModel()
    {
        // Starts with an empty list and fires a data-changed event.
        setData(null);
    }

    public MobileCollectionTableModel( Vector data )
    {
        setData(data);
    }

    /**
     * Sort in ascending or descending order.
     * If column is numeric sort it by the number.
     */
    @Override
    protected boolean sortModel( int column, boolean ascending )
    {
        Comparator comp = null;

        // Integer columns sort numerically and Calendar columns by time. Every other class falls back
        // to a case-insensitive comparison of toString().
        if ( getColumnClass(column) == Integer.class )
            comp = new RowIntegerComparator( column );
        else if ( getColumnClass(column) == Calendar.class )
            comp = new RowCalendarComparator( column );
        else
            comp = new RowStringComparator( column );

        if  ( ascending == false )
            comp = new ReverseComparator( comp );
        sort( comp );
        return true;
    }

    /**
     * Sort the list.
     * Pass the comparator.
     */
    protected void sort( Comparator comp, boolean ascending )
    {
        if ( ascending == false )
            comp = new ReverseComparator( comp );
        sort( comp );
    }

    /**
     * Internal sort method, which does the work.
     */
    protected void sort( Comparator comp )
    {
        // Collections.sort is stable, so rows that are equal in the sort column keep their
        // previous relative order. No event is fired here.
        Collections.sort( m_RowList, comp );
    }

    protected List getRowsList()
    {
        return m_RowList;
    }

    /**
     * Override abstract method.
     */
    @Override
    public int getActualRowCount()
    {
        return getRowsList().size();
    }

    /**
     * Clear all the rows in this model without firing events.
     * @see com.taltalix.BasicTableModel
     */
    public void clear()
    {
        // Keeps the same list instance, unlike setData, which replaces it.
        getRowsList().clear();
    }

    /**
     * Load the record data.
     * @param data row strings; may be null or empty
     * @param bFireEvent fire the data changed event
     */
    public void setData( Vector data, boolean bFireEvent )
    {
        // A null or empty vector leaves an empty model. A data-changed event is still fired when
        // requested.
        if ( data == null || data.size() <= 0 )
        {
            m_RowList.clear();
            m_RowList = new ArrayList( 0 );
        }
        else
        {
            m_RowList.clear();
            // Sized to the input count, although rows rejected by isRowDataValid leave it shorter.
            // Insert events are suppressed here so that only the single data-changed event below
            // is fired.
            m_RowList = new ArrayList( data.size() );
            addData( data, false );
        }

        if ( bFireEvent )
            _fireTableDataChanged();
    }


    public void setData( Vector data )
    {
        setData( data, true );
    }

    /**
     * Add one or more rows to this model.
     * Issue a <code>fireTableRowsInserted</code> event after the additions are made.
     * <br>Derived classes must implement this to validate and add rows to the model.
     * All rows are processed prior to firing the event.
     * @param data vector of strings to be rendered as table rows; may not be null,
     *        can be empty
     */
    public void addData( Vector data )
    {
        addData( data, true );
    }


    /**
     * Does all the work of adding rows to the model.
     * @param data
     * @param fireEvent fire the rows inserted event
     */
    protected void addData( Vector data, boolean fireEvent )
    {
        // The inserted range starts at the old size and assumes addRowData appends. For example,
        // 10 existing rows plus 3 valid additions fires rows 10 to 12.
        int origSize = m_RowList.size();
        int numInserted = 0;

        for ( Iterator iterator = data.iterator(); iterator.hasNext(); )
        {
            // Every element must be a String, or the cast throws ClassCastException.
            String rowString = (String) iterator.next();

            if ( isRowDataValid( rowString ) )
            {
                addRowData( rowString );
                numInserted++;
            }
        }

        // No event is fired when nothing valid was added, because the range would be empty (last =
        // first - 1).
        if ( fireEvent && data.size() > 0 && numInserted > 0 )
            _fireTableRowsInserted( origSize, origSize + numInserted - 1 );
    }


    /**
     * @param sRowData non-null non-empty string data for a row
     */
    protected abstract void addRowData( String sRowData );

    /**
     * Tests validity of rows data prior to adding it.
     * @param value non-null non-empty string data for a row
     */
    protected abstract boolean isRowDataValid( String value );


    /**
     *  Redeclared abstract; subclasses supply the column classes.<br>
     */
    @Override
    public abstract Class getColumnClass( int columnIndex );


// ----------------------------------------------------------------------------
    //
    //  STATIC: INNER CLASS
    //
    // ----------------------------------------------------------------------------

    /**
     * Utility class: compares two rows based upon the string content
     */
    static class RowStringComparator implements Comparator
    {
        public int sortColumn;

        public RowStringComparator ( int col )
        {
            sortColumn = col;
        }

        @Override
        public int compare (Object o1, Object o2 )
        {
           List list1 = (List) o1;
           List list2 = (List) o2;

           // Each row is a List. The cells in this column must be non-null, because their
           // toString() is compared.
           return list1.get(sortColumn).toString().compareToIgnoreCase(list2.get(sortColumn).toString());
        }
    }

    /**
     * Utility class: compares two rows based upon the Integer values in the given column
     */
    static class RowIntegerComparator implements Comparator
    {
        private int sortColumn;

        public RowIntegerComparator ( int col )
        {
            sortColumn = col;
        }

        @Override
        public int compare ( Object o1, Object o2 )
        {
            List list1 = (List) o1;
            List list2 = (List) o2;

            // The cells in this column must be non-null Integers.
            int num1 = ((Integer)list1.get(sortColumn)).intValue();
            int num2 = ((Integer)list2.get(sortColumn)).intValue();
            return num1 - num2;
        }
    }

    /**
     * Utility class: compares two rows based upon Calendar values in the given column;
     * null sorts first
     */
    static class RowCalendarComparator implements Comparator
    {
        private int sortColumn;

        public RowCalendarComparator ( int col )
        {
            sortColumn = col;
        }

        @Override
        public int compare ( Object o1, Object o2 )
        {
            List list1 = (List) o1;
            List list2 = (List) o2;

            Calendar cal1 =( Calendar )list1.get(sortColumn);
            Calendar cal2 =( Calendar )list2.get(sortColumn);

            // A null date sorts before any date, and two nulls compare equal.
            if( cal1==null && cal2 == null )
                return 0;
            if( cal1==null && cal2 != null )
                return -1;
            if( cal1!=null && cal2 == null )
                return 1;

            // Equal instants fall through both before() checks and return 0.
            if ( (cal1.before(cal2)))
                return -1;

            if( (cal2.before(cal1)))
                return 1;

            return 0;
        }
    }

    /**
     * Utility class: reverses order of another comparator
     */
    static class ReverseComparator implements Comparator
    {
        private Comparator comparator;

        public ReverseComparator ( Comparator c )
        {
            comparator = c;
        }

        @Override
        public int compare ( Object o1, Object o2 )
        {
            return -comparator.compare(o1, o2);
        }
    }



    /**
     * Fire fireTableRowsDeleted on the event dispatch thread.
     */
    protected void _fireTableRowsDeleted( final int firstRow, final int lastRow )
    {
            // On the event thread the event fires immediately. Otherwise it is queued, so
            // listeners always run on the event thread.
            if ( SwingUtilities.isEventDispatchThread() )
                super.fireTableRowsDeleted( firstRow, lastRow );
            else
                SwingUtilities.invokeLater ( new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        fireTableRowsDeleted( firstRow, lastRow );
                    }
                } );
    }

    protected void _fireTableChanged( final TableModelEvent event )
    {

            if ( SwingUtilities.isEventDispatchThread() )
            {
                // The sort state is read before firing and reapplied afterwards, so the changed
                // data reappears in the user's chosen order. A column of -1 means the model is
                // unsorted.
                int column = getSortedColumn();
                boolean ascending = isSortAscending();
                fireTableChanged( event );

                if ( column != -1 )
                {
                    sortModel( column,
                               ascending?SORT_ASCENDING:SORT_DESCENDING );
                }
            }
            else
                SwingUtilities.invokeLater ( new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        // The sort state is read when the queued runnable runs, not when it was
                        // queued.
                        int column = getSortedColumn();
                        boolean ascending = isSortAscending();
                        fireTableChanged( event );

                        if ( column != -1 )
                            sortModel( column,
                                       ascending?SORT_ASCENDING:SORT_DESCENDING );
                    }
                } );
    }


    /**
     * Override fireTableDataChanged with runnable.
     */
    protected void _fireTableDataChanged()
    {
            if ( SwingUtilities.isEventDispatchThread() )
            {
                int column = getSortedColumn();
                boolean ascending = isSortAscending();
                fireTableDataChanged();

                if ( column != -1 )
                {
                    sortModel( column,
                               ascending?SORT_ASCENDING:SORT_DESCENDING );
                }
            }
            else
                SwingUtilities.invokeLater ( new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        int column = getSortedColumn();
                        boolean ascending = isSortAscending();
                        fireTableDataChanged();

                        if ( column != -1 )
                            sortModel( column,
                                       ascending?SORT_ASCENDING:SORT_DESCENDING );
                    }
                } );
    }



    /**
     * Override fireTableRowsInserted with runnable.
     */
    protected void _fireTableRowsInserted( final int firstRow, final int lastRow )
    {

            // No re-sort follows an insert, so new rows stay where they were added until the next
            // sort.
            if ( SwingUtilities.isEventDispatchThread() )
                fireTableRowsInserted( firstRow, lastRow );
            else
                SwingUtilities.invokeLater ( new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        fireTableRowsInserted( firstRow, lastRow );
                    }
                } );
    }

} // MobileCollectionTableModel
