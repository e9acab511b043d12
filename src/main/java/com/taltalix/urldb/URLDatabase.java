/*
 * Declares the storage contract for URL checking: assigning batches of URLs to named workers,
 * recording their responses, releasing workers, reporting statistics, running queries and editing
 * a block list.
 */
package com.taltalix.urldb;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface URLDatabase
{
  /**
   * Generic database error
   */
  public static class Exception extends RuntimeException
  {
    public Exception(String message)
    {
      super(message);
    }


    public Exception(String message, Throwable cause)
    {
      super(message, cause);
    }


    /**
     * Appends the cause's own toString after a newline, so a nested URLDatabase.Exception prints
     * its whole chain.
     */
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append(super.toString());
      Throwable cause = getCause();
      if (cause != null) {
        buf.append('\n');
        buf.append("Caused by:");
        buf.append(cause);
      }
      return buf.toString();
    }
  }


  public static final String DATABASE_NAME = "urldb";


  /**
   * Within this interface, Exception names the nested unchecked URLDatabase.Exception rather than
   * java.lang.Exception, so callers need not catch it.
   */
  List assignURLs(String worker, int batchSize, long checkInterval) throws Exception;
  boolean updateResponse(URLDBResponse response) throws Exception;
  void releaseWorkers(String worker) throws Exception;

  Date getLastUpdate() throws Exception;
  int getErrorCount() throws Exception;
  Map getResponseStats() throws Exception;
  URLDBResultSet executeQuery(URLDBQuery query, String ql) throws Exception;

  URLDBBlockList getBlockList() throws Exception;

  void removeBlockEntry(Entry entry) throws Exception;
  void addBlockEntries(List entries) throws Exception;
  void updateBlockEntry(Entry entry) throws Exception;

  void close() throws Exception;
}
