/*
 * Table model for a list of query entries, built from a collection of boolqueryinfo objects. The
 * constructor keeps a query as a visible row only when the authorization check passes, but it maps
 * every query by name. Name checks therefore also see queries hidden from the table. Each row
 * wraps its query with a number assigned at creation, which the row-number sort uses. Add, remove
 * and update methods change the list and the map together and fire table events, and sortModel
 * reorders the list in place.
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

/**
 * List based table model with Bool Query info added/removed to this model as
 * some rows can be hidden for non-authorized users of boolean query(only show
 * templates for limited users who are allowed to view boolean queries)
 *
 */
public class boolquerytablemodel extends BasicTableModel {
    /**
     * Keyed by name, this holds every query from the constructor's collection and every added one,
     * including those kept out of the table.
     */
    private HashMap mHashMap; // map of query name to query info
    /**
     * Visible rows only, as row-number wrappers in display order; view row indexes go straight
     * into this list.
     */
    private LinkedList mTableData; // all data stored in the table, only
    // accessible internally
    private static final int QUERY_INDEX = 0;
    private static final int QUERY_NAME_COL = QUERY_INDEX + 1;
    private static final int TEMPLATE_COL = QUERY_INDEX + 2;
    private static final milstring m_MilString = milstring.getInstance();
    private String m_i8nQuery;
    private String m_i8nQueryName;
    private String m_i8nTemplate;
    private final String[] columnNames;
    /**
     * Scratch reference reassigned by the constructor and most methods; it carries no state
     * between calls.
     */
    private QueryInfoWithRowNumber entry;

    public boolquerytablemodel(Collection collection) {
        m_i8nQuery = m_MilString.getString("Query");
        m_i8nQueryName = m_MilString.getString("Query Name");
        m_i8nTemplate = m_MilString.getString("Template");
        columnNames = new String[]{m_i8nQuery, m_i8nQueryName, m_i8nTemplate};
        mHashMap = new HashMap();
        mTableData = new LinkedList();

        for (Iterator iter = collection.iterator(); iter.hasNext();) {
            boolqueryinfo queryInfo = (boolqueryinfo) iter.next();
            // The number is the count of rows accepted so far, so visible entries get 0, 1, 2 in
            // collection order; skipped queries don't advance it.
            entry = new QueryInfoWithRowNumber(mTableData.size(), queryInfo);
            // A row is kept when the user is limited and the query is a template, or when the user
            // has full authorization; otherwise it is only mapped below.
            if ((boolmanagerPanel.isLimitedUser() && queryInfo.isTemplate())
                    || boolmanagerPanel.hasFullAuthorization()) {
                mTableData.add(entry);
            }

        }

        // Second pass maps every query regardless of visibility; a later duplicate name replaces
        // the earlier map entry.
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
            boolqueryinfo qi = (boolqueryinfo) iter.next();
            mHashMap.put(qi.getName(), qi);
        }
    }

    public int getColumnCount() {
        // With templates off the last column, Template, is dropped: 3 columns become 2.
        return (boolmanagerPanel.USE_TEMPLATES) ? columnNames.length
                : (columnNames.length - 1);
    }

    public int getActualRowCount() {
        return mTableData.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getActualValueAt(int row, int col) {
        Object value = null;
        // A row outside 0..size-1 makes the list throw IndexOutOfBoundsException; an unknown
        // column yields null.
        entry = (QueryInfoWithRowNumber) mTableData.get(row);
        switch (col) {
            case QUERY_INDEX:
                // Shows the 1-based display position, not the stored number, so the top row reads
                // 1 after any sort.
                value = new Integer(row + 1);
                break;
            case QUERY_NAME_COL:
                value = entry.getQuery().getName();
                break;
            case TEMPLATE_COL:
                value = new Boolean(entry.getQuery().isTemplate());
                break;
        }
        return value;
    }

    public Class getColumnClass(int c) {
        Class value = null;
        switch (c) {
            case QUERY_INDEX:
                value = Integer.class;
                break;
            case QUERY_NAME_COL:
                value = String.class;
                break;
            case TEMPLATE_COL:
                value = Boolean.class;
                break;
        }
        return value;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public boolqueryinfo getRowAt(int index) {
        entry = (QueryInfoWithRowNumber) mTableData.get(index);
        return entry.getQuery();
    }

    /**
     * Only visible rows are searched; the first name equal to obj gets just the template flag
     * copied, and a hidden query returns false.
     */
    public boolean updateQueryInfo(String obj, boolqueryinfo queryInfo) {
        for (Iterator iter = mTableData.iterator(); iter.hasNext();) {
            entry = (QueryInfoWithRowNumber) iter.next();
            boolqueryinfo qInfo = entry.getQuery();
            if (qInfo.getName().equals(obj)) {
                qInfo.setTemplate(queryInfo.isTemplate());
                fireTableDataChanged();
                return true;
            }
        }
        return false;
    }

    public boolean addQueryInfo(String obj, boolqueryinfo queryInfo) {
        // A name already mapped is refused, even if that query is hidden from the table.
        if (hasBoolQueryInfo(obj)) {
            return false;
        }
        boolqueryinfo qi;
        // A fresh info is stored under obj instead of queryInfo itself, carrying over its partial
        // query when present and its template flag.
        if (queryInfo.getPartialQuery() != null) {
            qi = boolqueryinfo.Create.withNameAndQuery(obj, queryInfo.getPartialQuery());
        } else {
            qi = boolqueryinfo.Create.withNameAndAbsentQuery(obj);
        }
        qi.setTemplate(queryInfo.isTemplate());
        mHashMap.put(obj, qi);
        // The number is size+1: with 4 rows the entry lands at index 4 numbered 5, and the insert
        // event below names index 4.
        entry = new QueryInfoWithRowNumber(mTableData.size() + 1, qi);
        mTableData.add(entry);
        fireTableRowsInserted(mTableData.size() - 1, mTableData.size() - 1);
        return true;
    }

    /**
     * add only the query name, without a partial query
     *
     */
    public boolean addQueryInfoAt(int index, String obj) {
        if (hasBoolQueryInfo(obj)) {
            return false;
        }
        boolqueryinfo qi = boolqueryinfo.Create.withNameAndAbsentQuery(obj);
        mHashMap.put(obj, qi);
        // The number is size+1 whatever index is, so inserting at 0 into 3 rows gives number 4,
        // and a row-number sort moves it last.
        entry = new QueryInfoWithRowNumber(mTableData.size() + 1, qi);
        mTableData.add(index, entry);
        fireTableRowsInserted(index, index);
        return true;
    }

    public boolqueryinfo removeRowAt(int index) {
        // Removing from both list and map lets the name be added again; an out-of-range index
        // throws from the list.
        entry = (QueryInfoWithRowNumber) mTableData.remove(index);
        boolqueryinfo query = entry.getQuery();
        if (query != null) {
            mHashMap.remove(query.getName());
        }
        fireTableRowsDeleted(index, index);
        return query;
    }

    public boolean hasBoolQueryInfo(String name) {
        return mHashMap.containsKey(name);
    }

    /**
     * sorting by the given column
     */
    public boolean sortModel(int column, boolean ascending) {
        // An empty table is left as is and false is returned.
        if (mTableData.size() <= 0) {
            return false;
        }
        Comparator c = null;
        if (column == QUERY_INDEX) {
            c = new RowNumberComparator(column - 1);
        }
        if (column == QUERY_NAME_COL) {
            c = new QueryNameComparator(column - 1);
        }
        if (column == TEMPLATE_COL) {
            c = new TemplateComparator(column - 1);
        }

        // Descending order wraps the chosen comparator in the reversing one.
        if (!ascending) {
            c = new miltablemodel.ReverseComparator(c);
        }
        // Collections.sort is stable, so entries that tie, such as two templates, keep their
        // current relative order.
        Collections.sort(mTableData, c);
        return true;
    }

    /**
     * QueryInfoWithRowNumber class -- to keep track of row numbers
     *
     */
    private static class QueryInfoWithRowNumber {
        /**
         * Set when the entry is created and independent of list position; only the row-number sort
         * reads it.
         */
        private int row;
        private boolqueryinfo info;

        private QueryInfoWithRowNumber(int row, boolqueryinfo query) {
            this.row = row;
            this.info = query;
        }

        private int getRow() {
            return row;
        }

        private boolqueryinfo getQuery() {
            return info;
        }

    } // End of QueryInfoWithRowNumber class

    static class RowNumberComparator implements Comparator {
        public int sortColumn;

        public RowNumberComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            QueryInfoWithRowNumber v1 = (QueryInfoWithRowNumber) o1;
            QueryInfoWithRowNumber v2 = (QueryInfoWithRowNumber) o2;
            int num1 = v1.getRow();
            int num2 = v2.getRow();
            // Difference of stored numbers: 2 against 5 gives -3, so the first entry goes ahead.
            return num1 - num2;
        }
    }

    static class QueryNameComparator implements Comparator {
        public int sortColumn;

        public QueryNameComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            QueryInfoWithRowNumber list1 = (QueryInfoWithRowNumber) o1;
            QueryInfoWithRowNumber list2 = (QueryInfoWithRowNumber) o2;
            // Case-insensitive, so "Alpha" and "alpha" tie.
            return list1.getQuery().getName()
                    .compareToIgnoreCase(list2.getQuery().getName());
        }
    }

    static class TemplateComparator implements Comparator {
        public int sortColumn;

        public TemplateComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            QueryInfoWithRowNumber list1 = (QueryInfoWithRowNumber) o1;
            QueryInfoWithRowNumber list2 = (QueryInfoWithRowNumber) o2;
            boolean list1IsTemplate = list1.getQuery().isTemplate();
            boolean list2IsTemplate = list2.getQuery().isTemplate();
            int i;
            // In ascending order templates rank after non-templates; two of the same kind tie.
            if (list1IsTemplate && !list2IsTemplate) {
                i = 1;
            } else if (!list1IsTemplate && list2IsTemplate) {
                i = -1;
            } else {
                i = 0;
            }

            return i;
        }
    }

}
