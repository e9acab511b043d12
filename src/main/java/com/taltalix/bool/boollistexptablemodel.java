/*
 * Backs a read-only Swing table of export list infos. The constructor wraps each visible info with
 * a row number into a linked list that drives the rows, while a name-keyed map holds every info
 * from the collection, including ones hidden from a limited user. The add and remove methods keep
 * the list and the map in step and fire the matching table events; name lookups and duplicate
 * checks go through the map, and cell values come from the list. Sorting reorders the list in
 * place with one of three comparators, so cell reads after a sort follow the new order.
 */
package com.taltalix.bool;

import com.taltalix.BasicTableModel;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class boollistexptablemodel extends BasicTableModel
{
    /**
     * Every info keyed by name, whether or not it is shown; a later put with the same name
     * replaces the earlier value.
     */
    private HashMap mHashMap;
    /**
     * Row order of the table: getActualValueAt, getRowAt and removeRowAt index into this list, and
     * sortModel reorders it.
     */
    private LinkedList mTableData;
    /**
     * Scratch slot overwritten by each method that touches a row; it holds only the row most
     * recently read or added, and no method relies on its value between calls.
     */
    private ListExpInfoWithRowNumber entry;

    private static final int SORT_INDEX = 0;
    private static final int SORT_NAME_COL = 1;
    private static final int TEMPLATE_COL = 2;

    private static final milstring m_MilString = milstring.getInstance();
    private String m_i8nList = m_MilString.getString( "Export");
    private String m_i8nListName = m_MilString.getString( "Export Name");
    private String m_i8nTemplate = m_MilString.getString( "Template");
    /**
     * Header texts come from milstring lookups when each model is built; their positions match the
     * cell columns 0, 1 and 2.
     */
    private final String[] columnNames = { m_i8nList, m_i8nListName, m_i8nTemplate };

    public boollistexptablemodel( Collection collection)
    {
        boollistexpinfo listInfo;
        mHashMap = new HashMap();
        mTableData = new LinkedList();
        Iterator iter = collection.iterator();
        while ( iter.hasNext())
        {
            listInfo = ( boollistexpinfo) iter.next();
            // The stored number is the count of rows already kept, so skipped infos leave no gap:
            // for a limited user given a non-template A and then a template B, B is stored with 0.
            entry = new ListExpInfoWithRowNumber( mTableData.size(), listInfo);

            // Add the templates, if a Limited User otherwise all of them
            if ((boolmanagerPanel.isLimitedUser() && listInfo.isTemplate() ) || boolmanagerPanel.hasFullAuthorization())
                mTableData.add( entry);
        }

        // This second pass maps every info, so a hidden name still counts as taken in
        // hasBoolListInfo, and addListInfo refuses it.
        Iterator iter2 = collection.iterator();
        while ( iter2.hasNext())
        {
            boollistexpinfo qi = ( boollistexpinfo) iter2.next();
            mHashMap.put( qi.getName(), qi);
        }
    }

    public int getColumnCount() {
       // The template column is last, so dropping it means trimming the count by one: 3 columns
       // with templates, 2 without.
       if (boolmanagerPanel.USE_TEMPLATES) return columnNames.length;
       return columnNames.length -1;
    }
    public int getActualRowCount() { return mTableData.size(); }
    public String getColumnName( int col) { return columnNames[col]; }

    /**
     * Returns null for a column outside 0 to 2.
     */
    public Object getActualValueAt( int row, int col)
    {
        Object value = null;
        entry = ( ListExpInfoWithRowNumber) mTableData.get( row);
        switch ( col)
        {
            case 0:
                // Column 0 shows the one-based position in the current order, not the stored
                // number: the third row reads 3 even after sorting.
                value = new Integer( row + 1);
                break;
            case 1:
                value = entry.getList().getName();
                break;
            case 2:
                value = new Boolean( entry.getList().isTemplate());
                break;
        }
        return value;
    }

    public Class getColumnClass( int c)
    {
        Class value = null;
        switch ( c)
        {
            case 0:
                value = java.lang.Integer.class;
                break;
            case 1:
                value = java.lang.String.class;
                break;
            case 2:
                value = java.lang.Boolean.class;
                break;
        }
        return value;
    }

    public boolean isCellEditable( int row, int col) { return false; }
    
    public boollistexpinfo getRowAt( int index)
    {
        entry = ( ListExpInfoWithRowNumber) mTableData.get( index);
        return entry.getList();
    }

    /**
     * Changes only the first row whose name equals obj, and only its template flag, on the info
     * object held by that row; fires a full data change so the table repaints.
     */
    public boolean updateListInfo( String obj, boollistexpinfo listInfo)
    {
        Iterator iter = mTableData.iterator();
        while ( iter.hasNext())
        {
            entry = ( ListExpInfoWithRowNumber) iter.next();
            boollistexpinfo qInfo = entry.getList();
            if ( qInfo.getName().equals( obj))
            {
                qInfo.setTemplate( listInfo.isTemplate());
                fireTableDataChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without change when the name is already mapped. Otherwise a new info carrying
     * obj and the given template flag is appended as the last row, with its stored number set to
     * the row count plus one, e.g. 4 when three rows exist.
     */
    public boolean addListInfo( String obj, boollistexpinfo listInfo)
    {
        if ( hasBoolListInfo( obj))
            return false;

        boollistexpinfo qi = new boollistexpinfo( obj);
        qi.setTemplate( listInfo.isTemplate());
        mHashMap.put( obj, qi);

        entry = new ListExpInfoWithRowNumber( mTableData.size() + 1, qi);
        mTableData.add( entry);
        fireTableRowsInserted( mTableData.size() - 1, mTableData.size() - 1);
        return true;
    }

    /**
     * index must lie between 0 and the row count. The stored number is still the row count plus
     * one, so sorting on column 0 places this row after all earlier ones, whatever index it was
     * inserted at. No template flag is copied here.
     */
    public boolean addListInfoAt( int index, String obj)
    {
        if ( hasBoolListInfo( obj))
            return false;

        boollistexpinfo qi = new boollistexpinfo( obj);
        mHashMap.put( obj, qi);

        entry = new ListExpInfoWithRowNumber( mTableData.size() + 1, qi);
        mTableData.add( index, entry);
        fireTableRowsInserted( index, index);
        return true;
    }

    /**
     * Throws from LinkedList.remove when index is out of range; the removed info's name is dropped
     * from the map, so that name can be added again.
     */
    public boollistexpinfo removeRowAt( int index)
    {
        entry = ( ListExpInfoWithRowNumber) mTableData.remove( index);
        boollistexpinfo list =  entry.getList();
        if ( list != null)
            mHashMap.remove( list.getName());
        fireTableRowsDeleted( index, index);
        return list;
    }

    public boolean hasBoolListInfo( String name)
    {
        return mHashMap.containsKey( name);
    }

    public boolean sortModel( int column, boolean ascending)
    {
        // Returns false on an empty table and leaves it as is.
        if ( mTableData.size() <= 0) return false;

        Comparator c = null;

        // Column 0 orders by stored number, 1 by name ignoring case, and 2 by template flag; a
        // descending sort wraps the chosen comparator in ReverseComparator.
        if ( column == 0) c = new RowNumberComparator( column - 1);
        if ( column == 1) c = new SortNameComparator( column - 1);
        if ( column == 2) c = new TemplateComparator( column - 1);
        if ( ! ascending) c = new miltablemodel.ReverseComparator( c);
        Collections.sort( mTableData, c);
        return true;
    }

    /**
     * Pairs an info with the number it got when added; the number travels with the info through
     * sorts and is what column 0 sorting compares.
     */
    private static class ListExpInfoWithRowNumber
    {
        private int row;
        private boollistexpinfo info;

        private ListExpInfoWithRowNumber( int row, boollistexpinfo list)
        {
            this.row = row;
            info = list;
        }

        private int getRow()
        {
            return row;
        }

        private boollistexpinfo getList()
        {
            return info;
        }
    }

    static class RowNumberComparator implements Comparator
    {
        public int sortColumn;
        public RowNumberComparator( int col)
        {
            sortColumn = col;
        }

        public int compare( Object o1, Object o2)
        {
            ListExpInfoWithRowNumber v1 = ( ListExpInfoWithRowNumber) o1;
            ListExpInfoWithRowNumber v2 = ( ListExpInfoWithRowNumber) o2;

            int num1 = v1.getRow();
            int num2 = v2.getRow();
            // The subtraction gives the sign of the difference; stored numbers are small
            // non-negative counts, so it cannot overflow.
            return ( num1 - num2);
        }
    }

    static class SortNameComparator implements Comparator
    {
        public int sortColumn;

        public SortNameComparator( int col)
        {
            sortColumn = col;
        }

        public int compare( Object o1, Object o2)
        {
            ListExpInfoWithRowNumber list1 = ( ListExpInfoWithRowNumber) o1;
            ListExpInfoWithRowNumber list2 = ( ListExpInfoWithRowNumber) o2;

            return list1.getList().getName().compareToIgnoreCase( list2.getList().getName());
        }
    }

    static class TemplateComparator implements Comparator
    {
        public int sortColumn;

        public TemplateComparator( int col)
        {
            sortColumn = col;
        }

        /**
         * Ascending order puts non-templates first: a template compared with a non-template gives
         * 1, the reverse gives -1, and equal flags give 0.
         */
        public int compare( Object o1, Object o2)
        {
            int i;
            ListExpInfoWithRowNumber list1 = ( ListExpInfoWithRowNumber) o1;
            ListExpInfoWithRowNumber list2 = ( ListExpInfoWithRowNumber) o2;

            boolean list1IsTemplate = list1.getList().isTemplate();
            boolean list2IsTemplate = list2.getList().isTemplate();

            if ( list1IsTemplate && !list2IsTemplate)
                i = 1;
            else if ( !list1IsTemplate && list2IsTemplate)
                i = -1;
            else
                i = 0;

            return i;
        }
    }
}
