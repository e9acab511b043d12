package com.taltalix.circ.sentnotices;

import com.taltalix.SortablePagingTableModel;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milnoticesprotocol;
import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** ****************************************************************************
 *  This class is the table model for the gui Sent Notices system
 **************************************************************************** */
public class SentNoticesTableModel extends SortablePagingTableModel
{
  /**
   * Rows fetched per page request. This also becomes the size passed to getData.
   */
  public static final int PAGE_SZ         = 50;

  // table constants, used for column mapping
  //-----------------------------------------
  public static final int INDEX        = 0;
  /**
   * These constants are column positions. They must match the order of addColumnName calls,
   * getDisplayElementAt, getSortSQLNameFromColumn, and the renderer indices in SentNoticesTable.
   */
  public static final int DATE_SENT    = 1; // This is the last successful run timestamp
  public static final int NOTICE_TYPE  = 2;
  public static final int LOCATION     = 3;
  public static final int SEND_METHOD  = 4;
  public static final int JOB_NAME     = 5;
  public static final int COUNT        = 6;

  /**
   * Number of columns. It sizes the weights array, and addPrintData hard-codes the same 7.
   */
  public static final int MAX_COLUMN   = 7;

  /**
   * Holds the last count fetched by getExpectedSize.
   */
  private int m_nSize;

  public static milstring m_String = milstring.getInstance();


  /****************************************************************************
   * Construct a new TableModel.
   *
   ****************************************************************************/
  public SentNoticesTableModel()
  {
    // PAGE_SZ must be passed before any column or data setup.
    super(PAGE_SZ);

    // set the translated text to the column headings
    //-----------------------------------------------
    setColumnNames();
  }

  /***************************************************************************
   * Set the column names
   **************************************************************************/
  private void setColumnNames()
  {
    // Call order here fixes header order and must follow the index constants.
    addColumnName(m_String.getString("#"));
    addColumnName(m_String.getString("Date Sent"));
    addColumnName(m_String.getString("Notice Type"));
    addColumnName(m_String.getString("Location"));
    addColumnName(m_String.getString("Method"));
    addColumnName(m_String.getString("Job Name"));
    addColumnName(m_String.getString("Count"));
  }

  /****************************************************************************
   * Return the value for a cell given a data object and model position within
   * that object.
   *
   * @param row        row in the table model
   * @param col        col in the table model
   * @param data       data for that row
   *
   * @return Object    value of the element at [row,col]
   ****************************************************************************/
  public Object getDisplayElementAt(int row, int col, Object data)
  {
    // data must be a LoggingSQLRec; anything else throws ClassCastException.
    LoggingSQLRec loggingSQLRec = (LoggingSQLRec)data;

    switch(col)
    {
      case INDEX:
        // The index is 1-based, so row 0 shows "1".
        return ((row + 1) + "");

      case DATE_SENT:
        return loggingSQLRec.getDateSent();

      case NOTICE_TYPE:
        return loggingSQLRec.getNoticeType();

      case LOCATION:
        return loggingSQLRec.getLocation();

      case SEND_METHOD:
        return loggingSQLRec.getSentMethod();

      case JOB_NAME:
        return loggingSQLRec.getJobName();

    case COUNT:
      // The count is returned as a String even though getColumnClass reports Number.
      return (loggingSQLRec.getCount()+"");

    default:
        break;
    }
    return "";
  }

  /*****************************************************************************
   * Given a column name to sort by get the sql name to sort by
   * @param col     The column to get the name from.
   *
   * @return The name of the SQL field to sort by.
    *****************************************************************************/
  private String getSortSQLNameFromColumn(int col)
  {
    // INDEX has no SQL column and yields null, which makes the query fall back to the default date
    // order. canSortColumn keeps INDEX from being chosen.
    switch(col)
    {
      case DATE_SENT:
        return LoggingSQLRec.DATE_SENT;

      case NOTICE_TYPE:
        return LoggingSQLRec.NOTICE_TYPE;

      case LOCATION:
        return LoggingSQLRec.LOCATION;

      case SEND_METHOD:
        return LoggingSQLRec.SEND_METHOD;

      case JOB_NAME:
        return LoggingSQLRec.JOB_NAME;

      case COUNT:
        return LoggingSQLRec.COUNT;

      default:
        break;
    }
    return null;
  }

  /****************************************************************************
   * Used to get the default column weights when creating a new table.
   *
   * @return    Suggested weights based on column sizes.
   ****************************************************************************/
  public float[] getDefaultColumnWeights()
  {
    // Example: 0.03 for "#" plus 6 x 0.15 gives a total weight of 0.93.
    float[] weights = new float[MAX_COLUMN];

    for(int i = 0; i < MAX_COLUMN; i++)
    {
      switch(i)
      {
        case INDEX:
          weights[i] = .03f;
          break;
        default:
          weights[i] = .15f;
          break;
      }
    }
    return weights;
  }

  /****************************************************************************
   * This loads a list of records starting at 'startRow' which is an index
   * of the total number of records we want to retrieve.
   *
   * @param nStartRow     Where to start retrieving items
   * @param size          How many items to retrieve
   * @return              List of 'size' events
   ****************************************************************************/
  public List getData(int nStartRow, int size)
  {
     List data = null;


       // Sort direction travels as 1 for ascending and 0 for descending.
       Map dataMap = milnoticesprotocol.doNoticesShowSentNotices(getSortSQLNameFromColumn(m_SortByColumn)
                                , (m_SortByAscending?1:0)
                                , nStartRow
                                , size);

        String status = (String)dataMap.get("status");
        data = new ArrayList();

         // Any status other than "ok" (case-insensitive) gives an empty list, not null.
         if((status != null) && status.equalsIgnoreCase("ok"))
        {
          // Rows arrive as keys "row0" to "row<size-1>". Each is a Vector of strings in SELECT
          // order: date, type, location, portloca, method, job, count. Elements 3 and 6 go through
          // Integer.parseInt, which throws NumberFormatException on non-numeric text.
          for(int i = 0; i < size; i++)
          {
            Vector v = (Vector)dataMap.get("row"+i);
            LoggingSQLRec rec = new LoggingSQLRec();
            rec.setDateSent((String)v.elementAt(0));
            rec.setNoticeType((String)v.elementAt(1));
            rec.setLocation((String)v.elementAt(2), Integer.parseInt( (String)v.elementAt(3)) );
            rec.setSendMethod((String)v.elementAt(4));
            rec.setJobName((String)v.elementAt(5));
            rec.setCount(Integer.parseInt( (String)v.elementAt(6) ) );
            data.add(rec);
          }
        }

    // Return
    //-------
    return data;
  }

  /****************************************************************************
   * This stores a record loaded from getData into a table page.
   *
   * @param rowData       An object that has been loaded from database.
   * @param page          A previously loaded page of data.
   * @param row           The row in page to store in.
   ****************************************************************************/
  public void setData(Object rowData, iiipagingtablemodel.Page page, int row)
  {
    // Records are stored unchanged at the given row of the page.
    LoggingSQLRec loggingSQLRec = (LoggingSQLRec)rowData;
    // Just put that event into the list in the proper place in the page
    //------------------------------------------------------------------
    page.setDataElementAt(loggingSQLRec, row);
  }

  /****************************************************************************
   * Method: canSortColumn
   *****************************************************************************/
  public boolean canSortColumn(int tableModelColumn)
  {
    switch(tableModelColumn)
    {
       case INDEX:
        return false;

      default:
        return true;
    }
  }

  /****************************************************************************
   * Method: getExpectedSize
   ****************************************************************************/
  public int getExpectedSize()
  {
    // This reruns the COUNT query on every call. The result is -1 when the query fails.
    m_nSize = SentNoticesUtil.getLoggingSize();
    return m_nSize;
  }

  /***************************************************************************
   * Get the class of the column at the specified index.
   *
   * @param columnIndex Which column class to retrieve.
   * @return Java Class of the indexed column.
   **************************************************************************/
  public Class getColumnClass(int columnIndex)
  {
    switch(columnIndex)
    {
      case INDEX:
      case COUNT:
        // Declared as Number so these columns are treated as numeric, although the values are
        // strings.
        return Number.class;

      default:
        return String.class;
    }
  }

} //////////////////////////////////  End -  SentNoticesTableModel
