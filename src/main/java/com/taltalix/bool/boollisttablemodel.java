/*
 * Holds the rows of the list table: each row wraps a list summary with a row number, and a
 * name-keyed map answers duplicate checks for add and update. The constructor filters rows by the
 * user's authorization, while the map still takes every list given. Sorting reorders the rows with
 * one comparator per column, reversed for descending order.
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

public class boollisttablemodel
extends BasicTableModel
{

    /**
     * Name-to-summary map used by hasBoolListInfo; it includes lists the constructor did not show
     * as rows.
     */
    private HashMap mHashMap;

    private LinkedList mTableData;

    private static final int SORT_INDEX = 0;
    private static final int SORT_NAME_COL = 1;
    private static final int TEMPLATE_COL = 2;
    private static final milstring m_MilString = milstring.getInstance();
    private String m_i8nList = m_MilString.getString("List");
    private String m_i8nListName = m_MilString.getString("List Name");
    private String m_i8nTemplate = m_MilString.getString("Template");

    private final String[] columnNames =
    {
        m_i8nList, m_i8nListName, m_i8nTemplate
    };

    /**
     * Scratch holder reused by several methods; it carries no state between calls.
     */
    private ListInfoWithRowNumber entry;
    public boollisttablemodel(Collection collection)
    {
        mHashMap = new HashMap();
        mTableData = new LinkedList();

        Iterator iter = collection.iterator();

        while (iter.hasNext())
        {
            boollistinfo listInfo = (boollistinfo) iter.next();
            // The row number recorded is the count of rows shown so far, so filtered-out lists do
            // not leave gaps.
            entry = new ListInfoWithRowNumber(mTableData.size(), listInfo);
            // Limited users see only template lists; users with full authorization see every list.
            if (boolmanagerPanel.isLimitedUser() && listInfo.isTemplate()
                || boolmanagerPanel.hasFullAuthorization())
            {
                mTableData.add(entry);
            }
        }

        iter = collection.iterator();

        while (iter.hasNext())
        {
            boollistinfo qi = (boollistinfo) iter.next();
            mHashMap.put(qi.getName(), qi);
        }
    }

    /**
     * Hides the template column when templates are off, giving 2 of the 3 columns.
     */
    public int getColumnCount()
    {
        if (boolmanagerPanel.USE_TEMPLATES)
        {
            return columnNames.length;
        }
        return columnNames.length - 1;
    }

    public int getActualRowCount()
    {
        return mTableData.size();
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getActualValueAt(int row, int col)
    {
        Object value = null;
        entry = (ListInfoWithRowNumber) mTableData.get(row);
        switch (col)
        {
            case 0 :
            {
                // Shows the display position, so row 0 shows 1 regardless of the stored row
                // number.
                value = new Integer(row + 1);
                break;
            }
            case 1 :
            {
                value = entry.getList().getName();
                break;
            }
            case 2 :
            {
                value = new Boolean(entry.getList().isTemplate());
            }
        }
        return value;
    }

    public Class getColumnClass(int c)
    {
        Class value = null;
        switch (c)
        {
            case 0 :
            {
                value = Integer.class;
                break;
            }
            case 1 :
            {
                value = String.class;
                break;
            }
            case 2 :
                value = Boolean.class;
        }
        return value;
    }

    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    public boollistinfo getRowAt(int index)
    {
        entry = (ListInfoWithRowNumber) mTableData.get(index);
        return entry.getList();
    }

    /**
     * Copies only the template flag onto the existing row's summary; returns false when no row has
     * that name.
     */
    public boolean updateListInfo(String name, boollistinfo listInfo)
    {
        boollistinfo qInfo;
        for (Iterator iter = mTableData.iterator(); iter.hasNext();)
        {
            entry = (ListInfoWithRowNumber) iter.next();
            qInfo = entry.getList();
            if (qInfo.getName().equals(name))
            {
                qInfo.setTemplate(listInfo.isTemplate());
                fireTableDataChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a fresh summary carrying just the name and template flag, not the passed object, and
     * refuses a name already in the map.
     */
    public boolean addListInfo(String name, boollistinfo listInfo)
    {
        if (hasBoolListInfo(name))
        {
            return false;
        }
        boollistinfo qi = new boollistinfo(name);
        qi.setTemplate(listInfo.isTemplate());
        mHashMap.put(name, qi);
        entry = new ListInfoWithRowNumber(mTableData.size() + 1, qi);
        mTableData.add(entry);
        fireTableRowsInserted(mTableData.size() - 1, mTableData.size() - 1);
        return true;
    }

    /**
     * Inserts at a given position with the template flag left as a new boollistinfo sets it.
     */
    public boolean addListInfoAt(int index, String name)
    {
        if (hasBoolListInfo(name))
        {
            return false;
        }
        boollistinfo qi = new boollistinfo(name);
        mHashMap.put(name, qi);
        entry = new ListInfoWithRowNumber(mTableData.size() + 1, qi);
        mTableData.add(index, entry);
        fireTableRowsInserted(index, index);
        return true;
    }

    /**
     * Removes the row and its map entry together so the name can be added again.
     */
    public boollistinfo removeRowAt(int index)
    {
        entry = (ListInfoWithRowNumber) mTableData.remove(index);
        boollistinfo list = entry.getList();
        if (list != null)
        {
            mHashMap.remove(list.getName());
        }
        fireTableRowsDeleted(index, index);

        return list;
    }

    public boolean hasBoolListInfo(String name)
    {
        return (mHashMap.containsKey(name));
    }

    /**
     * Returns false on an empty table. Index sorting orders by the stored row number, which
     * restores load order; template sorting puts non-template lists before template lists, and
     * descending wraps the comparator in a reversing one.
     */
    public boolean sortModel(int column, boolean ascending)
    {
        if (mTableData.size() <= 0)
        {
            return false;
        }
        Comparator c = null;
        if (column == SORT_INDEX)
        {
            c = new RowNumberComparator(column - 1);
        }
        if (column == SORT_NAME_COL)
        {
            c = new SortNameComparator(column - 1);
        }
        if (column == TEMPLATE_COL)
        {
            c = new TemplateComparator(column - 1);
        }
        if (!ascending)
        {
            c = new miltablemodel.ReverseComparator(c);
        }
        Collections.sort(mTableData, c);
        return true;
    }

    private static class ListInfoWithRowNumber
    {

        private int row;
        private boollistinfo info;

        private ListInfoWithRowNumber(int row, boollistinfo list)
        {
            this.row = row;
            this.info = list;
        }

        private int getRow()
        {
            return row;
        }

        private boollistinfo getList()
        {
            return info;
        }
    }

    static class RowNumberComparator
    implements Comparator
    {
        public int sortColumn;

        public RowNumberComparator(int col)
        {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2)
        {
            ListInfoWithRowNumber v1 = (ListInfoWithRowNumber) o1;
            ListInfoWithRowNumber v2 = (ListInfoWithRowNumber) o2;
            int num1 = v1.getRow();
            int num2 = v2.getRow();
            return (num1 - num2);
        }
    }

    static class SortNameComparator
    implements Comparator
    {
        public int sortColumn;

        public SortNameComparator(int col)
        {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2)
        {
            ListInfoWithRowNumber list1 =
                    (ListInfoWithRowNumber) o1;
            ListInfoWithRowNumber list2 =
                    (ListInfoWithRowNumber) o2;
            // Compares names without regard to case, so "alpha" and "Alpha" sort as equal.
            return list1.getList().getName().compareToIgnoreCase(list2.getList().getName());
        }
    }

    static class TemplateComparator
    implements Comparator
    {
        public int sortColumn;

        public TemplateComparator(int col)
        {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2)
        {
            ListInfoWithRowNumber list1 =
                    (ListInfoWithRowNumber) o1;
            ListInfoWithRowNumber list2 =
                    (ListInfoWithRowNumber) o2;
            boolean list1IsTemplate = list1.getList().isTemplate();
            boolean list2IsTemplate = list2.getList().isTemplate();
            int i;
            if (list1IsTemplate && !list2IsTemplate)
            {
                i = 1;
            }
            else if (!list1IsTemplate && list2IsTemplate)
            {
                i = -1;
            }
            else
            {
                i = 0;
            }
            return i;
        }
    }

}
