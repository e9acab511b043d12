/*
 * Presents a list of JLoad entries as a five-column table with sorting. The caller's list is kept
 * as is, and sorting works on a separate list of wrappers that remember each entry's original
 * 1-based position, which the index column shows. `setEntries` discards that sorted view and
 * re-sorts by the current sort column. Row lookups use the sorted view whenever one exists.
 */
package com.taltalix.jload;

import com.taltalix.BasicTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JLoadFileTableModel extends BasicTableModel {


    private  ArrayList entries;
    private  ArrayList sortedEntries;

    /**
     * Without entries, `sortedEntries` stays null and rows are read straight from the empty list.
     */
    public JLoadFileTableModel( ) { 
       entries = new ArrayList();
    }

    public JLoadFileTableModel(ArrayList entries) {
        setEntries(entries); 
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;

        int sortColumn = getSortedColumn();
        if (sortColumn < 0)  sortColumn = 0;

        // Clearing the view makes `sortModel` rebuild its wrappers from the new list rather than
        // reorder stale ones.
        sortedEntries = null;

        sortModel (getSortedColumn(), isSortAscending());       
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return JLoadFile.MAX_COLUMN ;
    }
 

  
    public int getActualRowCount() { 
        return entries.size();
    }


    /**
     * `row` is a view row, so after sorting it selects from the sorted order, not the caller's
     * list.
     */
    public JLoadManager.Entry getEntry(int row) {
         if (sortedEntries != null) {
             JLoadFileTableModel.SortedEntry se = (SortedEntry) sortedEntries.get(row); 
             return se.entry;
         } else { 
             return (JLoadManager.Entry) entries.get(row);
         }
    }


    /**
     * Past the end of the sorted view, null is returned instead of an exception. In the index
     * column, an entry that was third in the original list and sorts first shows 3 at row 0;
     * unsorted, row 0 shows 1.
     */
    public Object getActualValueAt(int row, int col) { 
         JLoadManager.Entry e;
         if (sortedEntries != null) {

             if (row >= sortedEntries.size()) 
                return null;

             JLoadFileTableModel.SortedEntry se = (SortedEntry) sortedEntries.get(row); 

             if (col == JLoadFile.INDEX_COL) 
                return se.row;
             else 
                e = se.entry;
         } else {
            if (col == JLoadFile.INDEX_COL)  
                  return  new Integer(row+1); 
            else  
                 e = (JLoadManager.Entry) entries.get(row); 
         }

         switch (col) {
            case JLoadFile.NAME_COL:
                 return e.getName();
            case JLoadFile.TYPE_COL:
                 return e.getType();
            case JLoadFile.BYTE_SIZE_COL:
                 return e.getByteSize();
            case JLoadFile.LAST_MOD_COL:
                 return e.getLastMod();          
            default:
                  return  " ";
         }         
    }

    class JLoadEntryComparator implements Comparator {
        int column;
        boolean ascending;

        JLoadEntryComparator(int column, boolean ascending) {
            this.column = column;
            this.ascending = ascending;
        }


        /**
         * Last-modified is compared as epoch milliseconds. Other columns compare whatever the
         * entry returns, so those values must be Comparable with each other.
         */
        Comparable getObj(Object o) { 
           JLoadFileTableModel.SortedEntry se = (SortedEntry) o; 
           switch(column) {
              case JLoadFile.INDEX_COL:
                   return se.row;
              case JLoadFile.NAME_COL:
                   return se.entry.getName();
              case JLoadFile.TYPE_COL:
                   return se.entry.getType();
              case JLoadFile.BYTE_SIZE_COL:
                   return se.entry.getByteSize();
              case JLoadFile.LAST_MOD_COL:
                   return new Long(se.entry.getLastMod().getTimeInMillis());
              default:
                   return "";
           }
        }


        /**
         * Descending order swaps the operands instead of negating the result.
         */
        public int compare(Object o1, Object o2) {
            Comparable cobj1 = getObj(o1);
            Comparable cobj2 = getObj(o2);

            if (ascending) { 
               return cobj1.compareTo(cobj2);
            } else  { 
               return cobj2.compareTo(cobj1);
            }
        }

        /**
         * Only the column is compared, so two comparators that differ only in direction count as
         * equal.
         */
        public boolean equals(Object obj) {
            if (obj instanceof JLoadEntryComparator && ((JLoadEntryComparator)obj).column == column )
                return true;
            return false;
        }
    }


    /**
     * Keeps the entry's 1-based position from before sorting, so the index column stays tied to
     * the original order.
     */
    private class SortedEntry {
       Integer row;
       JLoadManager.Entry entry;
       SortedEntry(int row, JLoadManager.Entry entry) {
           this.entry = entry;
           this.row = new Integer(row+1); 
       }

    }

    /**
     * Wrappers are built only when no sorted view exists; later calls reorder the same wrappers.
     * Always returns true.
     */
    protected synchronized boolean sortModel (int column, boolean ascending) {

        if (sortedEntries == null) { 
             sortedEntries = new ArrayList();
             for (int i = 0; i < entries.size(); i++) 
                  sortedEntries.add(new SortedEntry(i,  (JLoadManager.Entry) entries.get(i)));
        } 


        Comparator cmp = new JLoadEntryComparator(column, ascending);
        Collections.sort(sortedEntries, cmp);
        return true;
    }


    public String getColumnName(int col) { 
        switch (col) {
            case JLoadFile.INDEX_COL:
                 return JLoadFile.INDEX;
            case JLoadFile.NAME_COL:
                 return JLoadFile.NAME;
            case JLoadFile.TYPE_COL:
                 return JLoadFile.TYPE;
            case JLoadFile.BYTE_SIZE_COL:
                 return JLoadFile.BYTE_SIZE;
            case JLoadFile.LAST_MOD_COL:
                 return JLoadFile.LAST_MOD;          
            default:
                 return  " ";
        }        
    } 



    /**
     * Only the index column is typed Integer; all other columns are declared String.
     */
    public Class getColumnClass(int col) {
        if (col == JLoadFile.INDEX_COL)
            return Integer.class; 
        else
            return String.class;    
    }

 
    /**
     * Columns outside the five known ones get weight 0.3.
     */
    public float getColumnWeight(int col) {
         switch (col) {
            case JLoadFile.INDEX_COL:
                 return JLoadFile.INDEX_WT;
            case JLoadFile.NAME_COL:
                 return JLoadFile.NAME_WT;
            case JLoadFile.TYPE_COL:
                 return JLoadFile.TYPE_WT;
            case JLoadFile.BYTE_SIZE_COL:
                 return JLoadFile.BYTE_SIZE_WT;
            case JLoadFile.LAST_MOD_COL:
                 return JLoadFile.LAST_MOD_WT;          
            default:
                  return  0.3F;
 
         }     
    }

        
}
