package com.taltalix.circ.sentnotices;

import com.taltalix.MySQLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** ****************************************************************************
 *  This class is the interface to the database. It handles the retrieval
 *  of the notices data.
 **************************************************************************** */
public class SentNoticesUtil extends MySQLUtil
{

  /**
   * Database name passed to doQuery for every query in this class.
   */
  private static final String NOTICESDB_NAME   = "notices";
  private static final String LOGGING_TABLE_NAME = "logging";

  /***************************************************************************
   * This builds a list of the field names in the order they are to appear
   * in the data result sets.
   *
   * @return String of field names.
   **************************************************************************/
  private static String getSQLTableFields()
  {
    // LoggingSQLRec reads columns by name, so this order only shapes the result set layout.
    // PORTLOCA is fetched only to resolve the "current" location.
    StringBuffer sb = new StringBuffer(256);

    sb.append(LoggingSQLRec.DATE_SENT).append(",");
    sb.append(LoggingSQLRec.NOTICE_TYPE).append(",");
    sb.append(LoggingSQLRec.LOCATION).append(",");
    sb.append(LoggingSQLRec.PORTLOCA).append(",");
    sb.append(LoggingSQLRec.SEND_METHOD).append(",");
    sb.append(LoggingSQLRec.JOB_NAME).append(",");
    sb.append(LoggingSQLRec.COUNT);

    return sb.toString();
  }

  /***************************************************************************
   * This gets an SQL order by statement for extracting the messages in the
   * date order. Notices are in default date order.
   *
   * @return String for ORDER BY.
   **************************************************************************/
  private static String getDefaultSQLOrder()
  {
    StringBuffer sb = new StringBuffer(64);

    sb.append(" ORDER BY ");
    sb.append(LoggingSQLRec.DATE_SENT);

    return sb.toString();
  }

  /***************************************************************************
   * This builds the sql to retrieve Logging records that are used to populate
   * the table.
   *
   * @param startIndex The index to start from.
   * @param numRows    The total number of records we want to retrieve.
   * @param orderByColumn order by this column
   * @param ascending     how to order by (asc or desc)
   **************************************************************************/
  private static String getNoticesLoggingSQL(int startIndex, int numRows
                                           , String orderByColumn, boolean ascending)
  {
    StringBuffer sb = new StringBuffer(1024);

    sb.append("SELECT ");
    sb.append(getSQLTableFields());
    sb.append(" FROM ").append(LOGGING_TABLE_NAME);
    // orderByColumn is appended as given. With null, the rows are ordered by date, ascending.
    if(orderByColumn != null)
    {
      sb.append(" ORDER BY " + orderByColumn);
      if( !ascending ) sb.append(" DESC");
    } 
    else
    {
      sb.append(getDefaultSQLOrder());
    }

    // A negative startIndex drops LIMIT and returns every row. Example: startIndex 50, numRows 50
    // gives "LIMIT 50, 50", which is rows 51 to 100.
    if(startIndex >= 0)
    {
      sb.append(" LIMIT ").append(startIndex);
      sb.append(", ").append(numRows);
    }
    sb.append(";");

    // Return
    //---------------
    return sb.toString();
  }

  /***************************************************************************
   * This retrieves data from the database.
   *
   * @param startIndex The index to start retrieval from.
   * @param numRows    The total number of records we want to retrieve.
   * @param orderByColumn order by this column
   * @param ascending     how to order by (asc or desc)
   *
   * @return List of data extracted.
   **************************************************************************/
  public static List getLoggingData(int startIndex
                                 , int numRows
                                 , String orderByColumn
                                 , boolean ascending)
  {
    // The returned list is never null. It is empty when the query fails or finds no rows.
    List list = new ArrayList(numRows);
    ResultSet rSet = null;

    try
    {
      // Get the query
      //---------------
      rSet = doQuery(NOTICESDB_NAME, getNoticesLoggingSQL(
            startIndex, numRows, orderByColumn, ascending));
    }
    catch(SQLException e)
    {
      e.printStackTrace(System.err);
    }

    if(rSet == null)
      return list;

    try
    {
      // Get the first record
      //----------------------
      if(rSet.first() == false)
        return list;
      do
      {
        LoggingSQLRec loggingSQLRec = new LoggingSQLRec(rSet);
        list.add(loggingSQLRec);

      } while(rSet.next());
    }
    catch(SQLException e)
    {
      // An error partway through still returns the rows read so far.
      System.out.println("SentNoticesUtil.java : getLoggingData() error:");
      e.printStackTrace(System.err);
    }

    return list;
  }

  /***************************************************************************
   * This retrieves the number records in the database.
   *
   * @return   The size of all records.
   **************************************************************************/
  public static int getLoggingSize()
  {
    StringBuffer sb = new StringBuffer(1024);
    //-----------------------------------------------
    // SELECT COUNT(*) FROM logging;
    //-----------------------------------------------
    sb.append("SELECT COUNT(*) ");
    sb.append(" FROM ").append(LOGGING_TABLE_NAME);
    sb.append(";");

    ResultSet rSet = null;

    try
    {
      // Get the query
      //---------------
      rSet = doQuery(NOTICESDB_NAME, sb.toString());
    }
    catch(SQLException e)
    {
      e.printStackTrace(System.err);
    }

    // -1 separates a failed query from an empty table, which returns 0.
    if(rSet == null)
      return -1;

    try
    {
      // Get the first record
      //----------------------
      if(rSet.first() == false)
        return 0;

      // Column 1 is the COUNT(*) value.
      return rSet.getInt(1);
    }
    catch(SQLException e)
    {
      System.out.println("SentNoticesUtil.java :getLoggingSize:  can't get count");
      e.printStackTrace();
    }
    // A read error after a successful query also reports -1.
    return -1;
  }

}
