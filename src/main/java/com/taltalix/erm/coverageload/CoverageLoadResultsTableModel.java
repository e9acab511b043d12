/*
 * Presents coverage-load results for one load source and load type as a table with five string
 * columns. The row total comes from CoverageLoadResults once, at construction. Rows are then
 * fetched a block at a time through getData, which passes the current sort column (as a name from
 * colnum2Name) and its direction. formatDataForOutput turns the model into a list for printing or
 * saving: a header line with the load time, the header's underline, the column names, their
 * underlines, and then one list per row.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.ElectronicHoldings;
import com.taltalix.SortablePagingTableModel;
import com.taltalix.connect.envvariables;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverageLoadResultsTableModel extends SortablePagingTableModel
{
   private CoverageLoadSource m_LoadSource;
   private CoverageLoadType m_LoadType;
   private CoverageLoadResults m_LoadResults;
   private static milstring m_String = milstring.getInstance();
   /**
    * The order here must match COLUMN_CLASS_TYPES, COLUMN_WEIGHT, the index constants and the
    * mapping in colnum2Name, so a column added or moved here has to be changed in all of them.
    * Names are looked up through milstring once, when the class loads.
    */
   private static final String [] COLUMN_NAMES = {m_String.getString("Result Message"),
                                                 m_String.getString("ISSN"),
                                                 m_String.getString("Title"),
                                                 m_String.getString("Altlook"),
                                                 m_String.getString("Provider")};
   private static final Class[] COLUMN_CLASS_TYPES = {String.class,
                                                      String.class,
                                                      String.class,
                                                      String.class,
                                                      String.class};

   /**
    * The five weights sum to 1.0 (.30 + .10 + .30 + .10 + .20). The trailing comma adds no sixth
    * element.
    */
   private static final float[] COLUMN_WEIGHT = {.30f,
                                                 .10f,
                                                 .30f,
                                                 .10f, 
                                                 .20f,
                                                 };

   /**
    * setColumnNames loops from MESSAGE_INDEX to PROVIDER_INDEX inclusive, so these two must stay
    * the first and last column indexes.
    */
   private static final int MESSAGE_INDEX = 0;
   private static final int ISSN_INDEX = 1;
   private static final int TITLE_INDEX = 2;
   private static final int ALTLOOK_INDEX = 3;
   private static final int PROVIDER_INDEX = 4;



   /**
    * CoverageLoadResultsTableModel constructor.
    */
   CoverageLoadResultsTableModel(CoverageLoadResults _loadResults, CoverageLoadSource _loadSource,
                                 CoverageLoadType _loadType)
   {
      super(1000);
      m_LoadResults = _loadResults;
      m_LoadSource  = _loadSource ;
      m_LoadType = _loadType;

      // The size is set from the results total here, once, after the column names are added.
      setColumnNames();
      setSize(getExpectedSize());
      // Column 0 maps to "result_message" in colnum2Name, so the first fetch sorts by message,
      // ascending.
      m_SortByColumn = 0; // default sort by Result Message, asc
      m_SortByAscending = true;
   }

   protected int getExpectedSize()                                         
   {  
      int nTotal = m_LoadResults.getLoadResultsTotal(m_LoadSource, m_LoadType );   
      return nTotal;                 
   }                                                                       

   protected boolean canSortColumn(int nCol)                               
   {                                                                       
      return true;                                                         
   }                                                                       

   protected List getData(int nStartRow, int nSize)                        
   {      
      System.out.println(">>>> getting data for start row = " + nStartRow + " and size = " + nSize); 
      // The query asks for nSize rows starting at nStartRow and passes the sort along by name. For
      // example, sort column 2 descending sends "title" and false.
      return m_LoadResults.getResultsData(m_LoadSource, m_LoadType, nStartRow, nSize, 
                                          colnum2Name(m_SortByColumn), m_SortByAscending);      
   }                                                                       

   protected void setData(Object rowData, iiipagingtablemodel.Page page, int row)                        
   {                                                                       
      page.setDataElementAt(rowData, row);                           
   }     

   public Object getDisplayElementAt(int nRow, int nCol, Object data)
   {
      // Each row object must be a String array with at least five entries, because nCol indexes it
      // directly. A null row shows as an empty string in every column.
      String[] rowData = (String[]) data;
      if (rowData == null) return "";
      return rowData[nCol];
   }

   public Class getColumnClass(int col)
   {
      return COLUMN_CLASS_TYPES[col];
   }

   public float getColumnWeight(int col)
   {
      return COLUMN_WEIGHT[col];
   }

   public List getColumns()
   {
      // A new list is built on each call, so callers can change it without touching COLUMN_NAMES.
      List list = new ArrayList(COLUMN_NAMES.length);
      Collections.addAll(list, COLUMN_NAMES);
      return list; 
   }

   /**
    * Method: formatDataForOutput
    * Description:  Formats the column and row data from the
    * table into a List structure for printing or saving a report.
    * The sHeader is prepended to a date/time stamp denoting 
    * when this data was loaded.
    *
    * @return List
    */
   public List formatDataForOutput(String sHeader)
   {      
      // The date format from envvariables controls how the load time appears in the header.
      String DATEFMT = (new envvariables()).getDateFmt();
      int nColumns = getColumnCount();
      List columnList = getColumns();
      int nRows = getActualRowCount();
      // The capacity is only a starting size. The finished list holds four header entries plus one
      // entry per row.
      ArrayList resultsList = new ArrayList(nRows * 2);
      StringBuilder header = new StringBuilder();
      //------------------------------------------------------------------
      // Build date/time this data was loaded into Coverage Results Table
      // and prepend it to the header
      //------------------------------------------------------------------
      long lUpdateTime = m_LoadResults.getLoadUpdateTime(m_LoadSource, m_LoadType);
      // The load time, a long, is passed to MilDenseTimestamp as its decimal string.
      MilDenseTimestamp densetime = new MilDenseTimestamp(String.valueOf(lUpdateTime));

      header.append(sHeader);
      header.append(" ");                                                 
      header.append(densetime.toIIIFormat(DATEFMT));
      //------------------------------------------------------------------
      // Add header, header underline, column names list, column names
      // underline list to our list to send to milprintable
      //------------------------------------------------------------------
      resultsList.add(header.toString());       
      // underline header       
      resultsList.add(ElectronicHoldings.buildStringUnderline(header.toString()));
      // add columnList
      resultsList.add(columnList);
      // add column underlines
      resultsList.add(ElectronicHoldings.buildColumnUnderlineList(columnList));
      // Each row becomes a list of nColumns values, so three rows yield seven entries in all, the
      // four header entries included.
      for (int i=0; i<nRows; i++)
      {
         ArrayList row = new ArrayList(nColumns);
         for (int j=0; j<nColumns; j++)
         {
            row.add(getActualValueAt(i, j));
         }
         resultsList.add(row);
      }
      return resultsList;
   }

   /**
    * Method: colnum2Name
    * Description:  Takes given column number and matches it up to
    * the column name used for sorting the coverage results data.
    *
    * @param int
    * @return String
    */
   private String colnum2Name(int nColnum)
   {
      // Any column outside 0 to 4 yields null as the sort name.
      if (nColnum == 0)
         return "result_message";
      else if (nColnum == 1)
         return "issn";
      else if (nColnum == 2)
         return "title";
      else if (nColnum == 3)
         return "alt_lookup";
      else if (nColnum == 4)
         return "provider";
      return null;   
   }

   /**
    * Method: setColumnNames
    * Description:  Adds the column names.
    */
   private void setColumnNames()
   {
      // The inclusive bounds register all five names, in display order.
      for (int i=MESSAGE_INDEX; i<=PROVIDER_INDEX; i++)
         addColumnName(COLUMN_NAMES[i]);
   }
}
