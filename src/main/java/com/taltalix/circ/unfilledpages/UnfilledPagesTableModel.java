package com.taltalix.circ.unfilledpages;

import com.taltalix.AppContext;
import com.taltalix.SortablePagingTableModel;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;
import com.taltalix.notices.TitlePagingReport;
import com.taltalix.notices.TitlePagingReportEntry;
import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.client.ClientNoticesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Table model for title paging report entries that still have unfilled pages. Each row is a
 * two-element Vector. Index 0 holds the Boolean checkbox flag and index 1 holds the
 * TitlePagingReportEntry.
 */
public class UnfilledPagesTableModel extends SortablePagingTableModel
{
    /**
     * Number of rows per page, passed to the paging superclass.
     */
    public final static int PAGE_SZ = 50;
    /**
     * Column indexes. MAX_COLUMN is their count, and both must stay in step with the order in
     * setColumnNames.
     */
    public static final int  CHECKBOX = 0;
    public static final int  INDEX = 1;
    public static final int  TITLE = 2;
    public static final int  CALL_NUM = 3;

    public static final int MAX_COLUMN = 4;

    public static milstring m_String = milstring.getInstance();
    private TitlePagingReport m_TitlePagingReport;
    private ClientNoticesManager m_manager;
    private Collection<TitlePagingReportEntry> m_entries;
    protected int m_rowCount = 0;
    /**
     * One comparator is shared across sorts. sortModel resets its direction before each sort.
     */
    protected RowStringComparator m_rowCmp = null;

    public UnfilledPagesTableModel(ClientNoticesManager mgr)
    {
        super(PAGE_SZ);
        setColumnNames();
        m_manager = mgr;
        m_SortByAscending = true;
        m_rowCmp = new RowStringComparator();
    }

    /**
     * Names are added in index order, so this order must match CHECKBOX, INDEX, TITLE, CALL_NUM.
     */
    private void setColumnNames()
    {
        addColumnName("All");
        addColumnName(m_String.getString("#"));
        addColumnName(m_String.getString("Title"));
        addColumnName(m_String.getString("Call #"));
    }
    
    public void setTitlePagingReport(TitlePagingReport titlePagingReport)
    {
        m_TitlePagingReport = titlePagingReport;
        if (titlePagingReport != null)
        {
            // Fetches the entries for the report's code number. The loop below narrows them so
            // that m_entries holds only rows still needing pages.
            m_entries = m_manager.getUnfilledTitlePagingReportPages(titlePagingReport.getCodeNum());
            m_rowCount = 0;
            Collection<TitlePagingReportEntry> filtered = new ArrayList<TitlePagingReportEntry>(m_entries.size());
            int scannedCount = 0;
            for (TitlePagingReportEntry entry:m_entries)
            {
                scannedCount = getScannedCount(entry.getItems());
                // An entry is kept only if it has more patrons than scanned items and not every
                // item is scanned. Example: 3 patrons and 2 items with 1 scanned is kept. 3
                // patrons and 2 items with 2 scanned is dropped.
                if (entry.getPatrons().size() > scannedCount
                        && scannedCount != entry.getItems().size())
                {
                    filtered.add(entry);
                    // m_rowCount always ends equal to the filtered size. getActualRowCount and
                    // getExpectedSize report it.
                    m_rowCount++;
                }
            }
            m_entries = filtered;
        }
        else
        {
            // Clearing entries makes getActualRowCount return 0 and sortModel return false.
            m_entries = null;
            m_rowCount = 0;
        }
    }

    
    
    
    
    
    
    
    /**
    * Get the relative weight of the specific column.  The total column weight
    * will be used to calculate the percentage width of the column in the JList component
    *
    * @param       nCol        column index
    * @return      weight of the column
    */
    public float getColumnWeight(int nCol)
    {
       // Weights are relative. Example: the total is 0.03 + 0.03 + 0.3 + 0.3 = 0.66, so title and
       // call number each get about 45% of the width.
       switch(nCol)
       {
           case CHECKBOX:
               return .03f;
           case INDEX:
               return .03f;
           case TITLE:
           case CALL_NUM:
           default:
               return .3f;
       }
    }

    /**
    * Setting the row data at the specified row in page
    *
    * @param       overAllRowData    the actual data to set at given row
    * @param       page              page to modify
    * @param       row               row inside the page to modify
    */
    public void setData(Object overAllRowData, iiipagingtablemodel.Page page, int row)
    {
        if (overAllRowData == null)
        {
            page.setDataElementAt(null, row);
        }
        else
        {
            // Incoming row data must be a Vector with the entry at index 1. The checkbox is always
            // reset to false.
            Vector tmp = (Vector)overAllRowData;
            Vector data = new Vector(2);
            // 0 - Boolean for allCheckbox
            data.add(Boolean.FALSE);
            // 1 - TitlePagingReportEntry
            data.add(tmp.get(1));
            page.setDataElementAt(data, row);
        }
    }


   /**
    * Set the value in the actual data model.
    *
    * @param       value       object to set
    * @param       row         row in the actual dataset
    * @param       column      column in the actual dataset
    */
   public void setValueAtActualCell(Object value, int row, int column)
   {
      // Only the web skin stores edits, and only for the checkbox column. Other values are
      // ignored.
      if (AppContext.isWebSkin())
      {
         if (column == 0)
         {
             Vector oneRow = (Vector)getRowAt(row);
             oneRow.setElementAt(value, column);
         }
      }
  }

   /**
    * Counts the items that have a scan date. An empty collection gives 0.
    */
   public int getScannedCount(Collection<TitlePagingReportItem> tprItems)
   {
   		int returnValue = 0;
	   	for (TitlePagingReportItem tprItem: tprItems)
   		{
   			if (tprItem.getDateScanned() != null)
   			{
   				returnValue++;
   			}
   		}
   		return returnValue;
   }
   
   /**
    * Method for performing all of the actions required to sort the model by
    * the specified column
    *
    * @param       column       The column to sort on
    * @param       ascending    Indicates whether to sort ascending or descending
    * @return true if the column has been sorted, false otherwise.
    */
   protected boolean sortModel(int column, boolean ascending)
   {
       // -1 means no sort column. No entries means there is nothing to sort.
       if(column == -1 || m_entries == null)
           return false;

       Comparator cmp = m_rowCmp;
       // Column and direction are recorded before the type check, so they are kept even when no
       // sort happens.
       m_SortByColumn = column;
       m_SortByAscending = ascending;
       m_rowCmp.setSortAscending(ascending);
       m_rowCmp.m_sortColumn = column;

       Class typeClass = getColumnClass(column);
       // The comparator orders by title or call number, following the sort column.
       if(typeClass != String.class)
           return false;

       // setTitlePagingReport always stores an ArrayList, so the cast holds. The list is sorted in
       // place and reload refreshes the pages.
       sortRows((List) m_entries, cmp);
       reload();
       return true;
   }

   public void sortRows(List<TitlePagingReportEntry> rows, Comparator<TitlePagingReportEntry> cmp)
   {
       Collections.sort(rows, cmp);
   }


   /**
    * Orders entries by title or call number using String.compareTo, which is case-sensitive. A
    * null entry or null value goes first when ascending and last when descending.
    */
   static class RowStringComparator implements Comparator<TitlePagingReportEntry>
   {
       protected Boolean m_sortAscending = null;
       protected int m_sortColumn = TITLE;

       private String getKey(TitlePagingReportEntry entry)
       {
           if (entry == null)
               return null;
           Object key = (m_sortColumn == CALL_NUM) ? entry.getCallNumber() : entry.getTitle();
           return key == null ? null : key.toString();
       }

       /**
        * Instantiate and initialize.
        */
       public RowStringComparator()
       {
           // The field is always null here, so a new comparator starts ascending.
           if(m_sortAscending == null)
               m_sortAscending = Boolean.TRUE;
           else
               m_sortAscending = !m_sortAscending;
       }

       /**
        * Set whether sort ascending.
        * 
        * @param doAscending
        */
       public void setSortAscending(boolean doAscending)
       {
           m_sortAscending = Boolean.valueOf(doAscending);
       }


       /**
        * Returns whether the sort will be ascending.
        * 
        * @return Returns whether the sort is ascending
        */
       public boolean isSortAscending()
       {
           if(m_sortAscending == null)
               return false;
           else
               return m_sortAscending.booleanValue();
       }

       /**
        * Compare two rows by title.
        * 
        * @param rowO1    
        * @param rowO2
        * @return 
        */
       public int compare(TitlePagingReportEntry rowO1, TitlePagingReportEntry rowO2)
       {
           String firstString = getKey(rowO1);
           String secondString = getKey(rowO2);

           if(firstString == null)
            return m_sortAscending.booleanValue() ? -1 : 1;

           if(secondString == null)
               return m_sortAscending.booleanValue() ? 1 : -1;

           int rc = firstString.compareTo(secondString);
           if(m_sortAscending.booleanValue())
               return rc;
           else
           {
               // Descending returns the opposite sign as plus or minus 1, and equal titles stay 0.
               if(rc < 0)
                   return 1;
               else if(rc > 0)
                   return -1;
               else
                   return 0;
           }
       }
   } 

   
   
    /**
    * Getting a list of row data for given page.
    *
    * @param       nStartRow           the start row
    * @param       size                numbers of rows to retrieve
    *
    * @return      the list of row data
    */
    public List getData(int nStartRow, int size)
    {
	    // Rebuilds the filtered entries when a report is set but entries were cleared.
	    if (m_entries == null && m_TitlePagingReport != null)
	    {
	    	setTitlePagingReport(m_TitlePagingReport);
	    }
	    // The filtered entries from nStartRow, up to size of them, are returned. Each is wrapped
	    // with an unchecked checkbox.
	    List dataList = new ArrayList(size);
        
        Vector data = null;
        
        // Requires a report to have been set. Otherwise m_entries is null and the loop throws
        // NullPointerException.
        ArrayList<TitlePagingReportEntry> entries = ((ArrayList<TitlePagingReportEntry>)m_entries);
        
        int fromRow = Math.min(Math.max(nStartRow, 0), entries.size());
        int toRow = Math.min(fromRow + Math.max(size, 0), entries.size());
        for (TitlePagingReportEntry tprEntry : entries.subList(fromRow, toRow))
        {
        	data = new Vector(2);
            // 0 - Boolean for allCheckbox
            data.add(Boolean.FALSE);
            // 1 - TitlePagingReportEntry
            data.add(tprEntry);
            dataList.add(data);
        }
        
        return dataList;
    }
   
   /**
    * Return the data element at row,column in JTable, the data
    * element can be used for display purpose.
    *
    * @param       row         the row in JTable
    * @param       col         the column in JTable
    * @param       data        the data of the row
    *
    * @return      the data element at row,column in JTable
    */
   public Object getDisplayElementAt(int row, int col, Object data)
   {
       // data is a row Vector built by getData or setData.
       if(data == null)
           return null;
       Vector element = (Vector)data;
       Boolean boolVal = (Boolean)element.get(0);
       TitlePagingReportEntry entry = (TitlePagingReportEntry) element.get(1);
     
       switch(col)
       {
           case CHECKBOX:
               return boolVal.booleanValue();
           case INDEX:
               // Shows a 1-based position: row 0 displays "1".
               return String.valueOf(row + 1);
           case TITLE:
               return entry.getTitle();
           case CALL_NUM:
               return entry.getCallNumber();
       }
       // A column index outside the four known columns displays an empty string.
       return "";
   }
   
   
   /**
    * Get the number of rows in the data model.
    */
    @Override
    public int getActualRowCount()
    {
        if (m_entries != null){
            return m_rowCount;
        }
        else{
            return 0;
        }
    }   

   
   
   /**
    * Get the number of rows in the data model.
    */
	@Override
	public int getExpectedSize()
	{
		return m_rowCount;
	}
	
	
	
   /**
    * Get the number of columns in the data model.
    */
   @Override
   public int getColumnCount()
   {
      return MAX_COLUMN;
   }

   /**
    * Check if the column can be sorted.
    *
    * @param       col         the column in JTable
    */
   @Override
   public boolean canSortColumn(int col)
   {
       // Override by subclass to define whether the column can be sorted
       if(col == INDEX || col == CHECKBOX)
           return false;
       // Title and call number columns are sortable.
       return true;
   }
   
   
   
   /**
    * Returns the common object data type of the column.
    * 
    * @param nCol
    */
   @Override
   public Class getColumnClass(int nCol)
   {
       // sortModel relies on this: only columns reporting String.class get sorted.
       switch(nCol)
       {
           case CHECKBOX:
               return Boolean.class;
           case INDEX:
               return Number.class;
           default:
               return String.class;
       }
   }
}
