/*
 * Indexed, closable access to query results, each a URLDBResult.
 */
package com.taltalix.urldb;

public interface URLDBResultSet
{
  int size();

  URLDBResult getResultAt(int index) throws URLDatabase.Exception;

  void close() throws URLDatabase.Exception;
}
