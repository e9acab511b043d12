package com.taltalix.urldb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation of a {@link URLDatabase} interface for MySQL
 * database. Note this implementation is specific to MySQL, due
 * to the <tt>LIMIT</tt> clause used in updates.
 */
public class URLDatabaseMySQL implements URLDatabase {


  private Connection m_conn;
  private PreparedStatement m_updateResponseStmt;

  /**
   * This is the number of temporary-table rows fetched and cached per page by URLDBResultSetImpl.
   */
  private static final int PAGE_SIZE = 1024;


  /**
   * Constructs a <tt>URLDatabaseMySQL</tt>.
   *
   * @param  conn  the database connection
   */
  public URLDatabaseMySQL(Connection conn) {
    m_conn = conn;
  }


  // Quotes a table name as a MySQL identifier
  private static String quoteIdentifier(String name) {
    // Embedded backticks are doubled so the name stays a single identifier; for example, a`b
    // becomes `a``b`.
    return "`" + name.replace("`", "``") + "`";
  }


  /**
   * Assigns up to the given number of URLs, and returns the list of
   * URLs assigned. The assignment is done based on the worker name.
   *
   * @param  workerName  the worker name to assign URLs
   * @param  maxCnt      the maximum number of URLs
   * @param  urlAge      the URL age in seconds
   *
   * @return the list of URLs assigned to the given worker
   *
   * @exception  URLDatabase.Exception
   *                     if an error occurs accessing the database
   */
  public List assignURLs(String workerName, int maxCnt,
                         long urlAge)
                            throws Exception {

    StringBuffer stmtBuf = new StringBuffer();

    // Assign URLs that are neither blocked nor have a status yet
    stmtBuf.append("INSERT INTO status (url, worker) ");
    // Each url row is joined twice, once against url_block and once against status, and the two
    // copies are tied by id, so only URLs with neither a block row nor a status row are picked,
    // oldest inserted first.
    stmtBuf.append("SELECT url1.id, ? ");
    stmtBuf.append("FROM ");
    stmtBuf.append("url AS url1 LEFT JOIN url_block ON ");
    stmtBuf.append("url1.id = url_block.url, ");
    stmtBuf.append("url AS url2 LEFT JOIN status ON url2.id = status.url ");
    stmtBuf.append("WHERE ");
    stmtBuf.append("url1.id = url2.id ");
    stmtBuf.append("AND ");
    stmtBuf.append("url_block.url IS NULL ");
    stmtBuf.append("AND ");
    stmtBuf.append("status.url IS NULL ");
    stmtBuf.append("ORDER BY url1.inserted ");
    stmtBuf.append("LIMIT ");
    stmtBuf.append(maxCnt);

    PreparedStatement stmt = null;
    int rows = 0;
    try {
      stmt = m_conn.prepareStatement(stmtBuf.toString());
      stmt.setString(1, workerName);
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {
      rows = stmt.executeUpdate();
    } catch (SQLException sqle) {
      throw new Exception("Couldn't assign new URLs for '"
                                 + stmtBuf + "'", sqle);
    }

    // Only the shortfall is filled from already checked rows; for example, maxCnt 100 with 40 new
    // rows inserted leaves delta 60, and if every slot was filled by new URLs this step is
    // skipped.
    int delta = maxCnt - rows;
    if (delta > 0) {

      // Fill up with already processed URLs, i.e. those which
      // currently have no worker assigned, oldest checks first.
      stmtBuf.setLength(0);
      stmtBuf.append("UPDATE status ");
      stmtBuf.append("SET worker = ? ");
      stmtBuf.append("WHERE ");
      stmtBuf.append("worker IS NULL ");
      // The age filter applies only for a positive urlAge. The difference in seconds since checked
      // is cast to a signed value before it is compared with urlAge.
      if (urlAge > 0) {
        stmtBuf.append("AND ");
        stmtBuf.append("CAST(UNIX_TIMESTAMP(CURRENT_TIMESTAMP()) - ");
        stmtBuf.append("UNIX_TIMESTAMP(checked) AS SIGNED INTEGER) ");
        stmtBuf.append("> ");
        stmtBuf.append(urlAge);
        stmtBuf.append(" ");
      }
      // Rows that were checked longest ago are reassigned first. ORDER BY and LIMIT on an UPDATE
      // are MySQL syntax, which is what ties this class to MySQL.
      stmtBuf.append("ORDER BY checked ");
      stmtBuf.append("LIMIT ");
      stmtBuf.append(delta);

      try {
        stmt.close();
      } catch (Throwable t) {
      }

      try {
        stmt = m_conn.prepareStatement(stmtBuf.toString());
        stmt.setString(1, workerName);
      } catch (SQLException sqle) {
        throw new Exception("Failed to create statement", sqle);
      }

      try {
        stmt.executeUpdate();
      } catch (SQLException sqle) {
        throw new Exception("Couldn't assign existing URLs for '"
                                   + stmtBuf + "'", sqle);
      }
    }

    // Retrieve the URL data of all entries assigned to this worker
    stmtBuf.setLength(0);
    // This returns every status row held by the worker, including rows assigned by earlier calls
    // and not yet answered or released, so the list can be longer than maxCnt.
    stmtBuf.append("SELECT url.id, url.url ");
    stmtBuf.append("FROM url, status ");
    stmtBuf.append("WHERE ");
    stmtBuf.append("status.worker = ? ");
    stmtBuf.append("AND ");
    stmtBuf.append("status.url = url.id");

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    try {
      stmt = m_conn.prepareStatement(stmtBuf.toString());
      stmt.setString(1, workerName);
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    ResultSet rset = null;
    List entries = null;
    try {

      entries = new ArrayList(maxCnt);
      rset = stmt.executeQuery();

      while (rset.next()) {
        entries.add(new URLDBEntry(rset.getInt(1), rset.getString(2)));
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving URLs from '"
                                 + stmtBuf + "'", sqle);
    } finally {
      try {
        stmt.close();
      } catch (Throwable t) {
      }
    }

    return (entries != null) ? entries : Collections.EMPTY_LIST;
  }


  /**
   * Updates the database with given URL response. The method returns
   * <tt>true</tt> if the response was updated successfully.
   *
   * @param  resp   the URL response to update
   *
   * @return <tt>true</tt> if the update succeeded
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public synchronized boolean updateResponse(URLDBResponse resp)
                                   throws Exception {

    int rows = 0;
    PreparedStatement stmt = null;

    try {
      stmt = getUpdateResponseStatement(resp);
    } catch (SQLException sqle) {
      throw new Exception("Couldn't use prepared update statement for "
                                 + resp, sqle);
    }

    try {
      rows = stmt.executeUpdate();
    } catch (SQLException sqle) {
      throw new Exception("Update failed for " + resp, sqle);
    }

    // A false result means no status row exists for the response's URL id.
    return (rows > 0);

  }


  /**
   * Releases URL entries that are assigned to any worker with the
   * given prefix. Entries without a response are removed, the
   * remaining ones are no longer assigned to a worker.
   *
   * @param  workerPrefix   the worker name prefix
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public void releaseWorkers(String workerPrefix)
                                throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    // Unanswered rows are deleted before the reset below; if the reset ran first, the worker would
    // already be NULL and these rows would no longer be found. Deleted rows have no status, so
    // assignURLs treats their URLs as new again.
    stmtBuf.append("DELETE FROM status ");
    stmtBuf.append("WHERE ");
    // LOCATE(...) = 1 matches workers whose name starts with the prefix, so "w1" matches both "w1"
    // and "w12"; rows with a NULL worker never match.
    stmtBuf.append("LOCATE(?, worker) = 1 ");
    stmtBuf.append("AND ");
    stmtBuf.append("response IS NULL");

    PreparedStatement stmt = null;
    try {
      stmt = m_conn.prepareStatement(stmtBuf.toString());
      stmt.setString(1, workerPrefix);
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {
      stmt.executeUpdate();
    } catch (SQLException sqle) {
      throw new Exception("Couldn't release workers", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    // Remaining workers, if any had a response yet, should be reset
    stmtBuf.setLength(0);
    stmtBuf.append("UPDATE status ");
    stmtBuf.append("SET worker = NULL ");
    stmtBuf.append("WHERE ");
    stmtBuf.append("LOCATE(?, worker) = 1");

    try {
      stmt = m_conn.prepareStatement(stmtBuf.toString());
      stmt.setString(1, workerPrefix);
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {
      stmt.executeUpdate();
    } catch (SQLException sqle) {
      throw new Exception("Couldn't release workers", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }
  }


  /**
   * Returns the latest update time (the last URL status update).
   * The method returns <tt>null</tt> if no update was recorded.
   *
   * @return the latest update time 
   */
  public Date getLastUpdate()
                               throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    // On an empty table MAX returns a single NULL row, which getTimestamp maps to null.
    stmtBuf.append("SELECT MAX(checked) FROM status");

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    Date updateDate = null;

    ResultSet rset = null;
    try {

      rset = stmt.executeQuery(stmtBuf.toString());
      if (rset.next()) {
        updateDate = rset.getTimestamp(1);
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving last update for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    return updateDate;
  }


  /**
   * Returns the number of erroneous URL responses. This is any
   * response other than 200.
   *
   * @return the number of erroneous URL responses
   */
  public int getErrorCount() throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    // On an empty match COUNT returns 0, so the result is 0 rather than absent.
    stmtBuf.append("SELECT COUNT(response) FROM status ");
    stmtBuf.append("WHERE response IS NOT NULL ");
    stmtBuf.append("AND response != 200");

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    int errorCnt = 0;

    ResultSet rset = null;
    try {

      rset = stmt.executeQuery(stmtBuf.toString());
      if (rset.next()) {
        errorCnt = rset.getInt(1);
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving error count for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    return errorCnt;
  }


  /**
   * Returns the response types and their counts. The method returns
   * a map of type to their count as found in the database.
   *
   * @return the response types and their count
   */
  public Map getResponseStats()
                                 throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    stmtBuf.append("SELECT response, COUNT(url) FROM status ");
    stmtBuf.append("WHERE response IS NOT NULL ");
    stmtBuf.append("GROUP BY response");

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    Map stats = new HashMap();

    ResultSet rset = null;
    try {

      rset = stmt.executeQuery(stmtBuf.toString());
      while (rset.next()) {
        // Each map key is the type looked up by its response ID, and each value is the number of
        // status rows with that response.
        URLDBResponse.Type type
          = URLDBResponse.Type.getType(rset.getInt(1));
        Integer cnt = new Integer(rset.getInt(2));
        stats.put(type, cnt);
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving types from '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    return stats;
  }


  /**
   * Executes a query of URLs. The query is defined by the given
   * URL query object. Returns a result set for retrieval of
   * all paged query results.
   *
   * @param  query       the query object
   * @param  tableName   the temporary table name to store the results
   *
   * @return the set of result entries
   *
   * @exception  URLDatabase.Exception
   *                          if an error occurs querying the database
   */
  public URLDBResultSet executeQuery(URLDBQuery query,
                               String tableName)
                                throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    // A temporary table is visible only to this connection and is dropped when the connection
    // closes, if close() has not already dropped it.
    stmtBuf.append("CREATE TEMPORARY TABLE ");
    stmtBuf.append(quoteIdentifier(tableName));
    stmtBuf.append(' ');
    stmtBuf.append("TYPE=InnoDB ");

    stmtBuf.append("SELECT url.id, url.url, status.response, ");
    stmtBuf.append("status.location, url_rec.rec, status.checked ");
    stmtBuf.append("FROM url, ");
    // The left join gives one row per url_rec match, or a single row with a NULL rec, so the table
    // can hold several rows per URL.
    stmtBuf.append("status LEFT JOIN url_rec ON ");
    stmtBuf.append("status.url = url_rec.url ");
    stmtBuf.append("WHERE url.id = status.url ");

    int typeCnt = query.getResponseTypeCount();
    if (typeCnt > 0) {
      stmtBuf.append("AND (");
      for (int i = 0; i < typeCnt; i++) {
        UrldbResponseType.Type type = query.getResponseTypeAt(i);
        if (i > 0) {
          stmtBuf.append(" OR ");
        }
        stmtBuf.append("status.response = ");
        stmtBuf.append(type.getID());
      }
      stmtBuf.append(") ");
    } else {
      // With no response types requested, only URLs that have not received a response yet are
      // selected.
      stmtBuf.append("AND status.response IS NULL ");
    }
    // The rows are ordered by URL id so that all rows of one URL sit together, which is what the
    // grouping in getTempResults relies on.
    stmtBuf.append("ORDER BY status.url");

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    // Having created results, we're going to return count to page on
    try {

      stmt.execute(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error creating temp table for '"
                                 + stmtBuf + "'", sqle);
    }

    int size = 0;
    stmtBuf.setLength(0);
    // The row count fixes the result set's size and page count; rows added to the tables later are
    // not reflected.
    stmtBuf.append("SELECT COUNT(*) FROM ");
    stmtBuf.append(quoteIdentifier(tableName));

    ResultSet rset = null;
    try {

      rset = stmt.executeQuery(stmtBuf.toString());
      if (rset.next()) {
        size = rset.getInt(1);
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving size of temp table for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    return new URLDBResultSetImpl(tableName, size);
  }


  // Gets the temporary results for the given range
  private List getTempResults(String tableName, int offs, int cnt)
                                throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    stmtBuf.append("SELECT id, url, response, location, rec, checked ");

    stmtBuf.append("FROM ");
    stmtBuf.append(quoteIdentifier(tableName));
    stmtBuf.append(' ');
    stmtBuf.append("LIMIT ");
    // In MySQL's "LIMIT offset, count" form the offset comes first.
    stmtBuf.append(offs);
    stmtBuf.append(", ");
    stmtBuf.append(cnt);

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    List results = new ArrayList();

    ResultSet rset = null;
    try {

      rset = stmt.executeQuery(stmtBuf.toString());

      URLDBResponse response = null;
      long checkedTime = 0;
      while (rset.next()) {

        int urlID = rset.getInt(1);

        // Using the fact that the underlying SQL table has
        // results about the same URL in appropriate order
        // to avoid object creation overhead
        if (response == null
                || response.getID() != urlID) {
          // Rows with the same id are expected to be adjacent, so they share one URLDBResponse and
          // only the rec column differs; a URL with no url_rec row yields one result with a null
          // record.
          response = new URLDBResponse(new URLDBEntry(urlID, rset.getString(2)));
          // JDBC getInt returns 0 for an SQL NULL, so a missing response is looked up as type ID
          // 0.
          response.setType(URLDBResponse.Type.getType(rset.getInt(3)));
          response.setLocation(rset.getString(4));
          Timestamp checked = rset.getTimestamp(6);
          if (checked != null) {
            // The checked time is converted from milliseconds to seconds; a NULL checked is stored
            // as 0.
            checkedTime = checked.getTime() / 1000L;
          } else {
            checkedTime = 0;
          }
        }
        String record = rset.getString(5);
        results.add(new URLDBResult(response, checkedTime, record));
      }

      return results;

    } catch (SQLException sqle) {
      throw new Exception("Error creating result from '" + stmtBuf + "'", sqle);
    } finally {
      try {
        stmt.close();
      } catch (Throwable t) {
      }
    }

  }


  // Closes the given temporary table
  private void closeTempTable(String tableName)
                                 throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    stmtBuf.append("DROP TABLE ");
    stmtBuf.append(quoteIdentifier(tableName));

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {
      stmt.execute(stmtBuf.toString());
    } catch (SQLException sqle) {
      throw new Exception("Failed to close temp table for '"
                                 + stmtBuf + "'", sqle);
    } finally {
      try {
        stmt.close();
      } catch (Throwable t) {
      }
    }
  }


  /**
   * Returns the URL block list. This is based on the current content of
   * the block table, not changing the table itself.
   *
   * @return the URL block list
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public URLDBBlockList getBlockList()
                                        throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    // Entries are returned sorted by pattern.
    stmtBuf.append("SELECT id, pattern FROM block ORDER BY pattern");

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    URLDBBlockList blockList = new URLDBBlockListBase();
    ResultSet rset = null;

    try {

      rset = stmt.executeQuery(stmtBuf.toString());
      while (rset.next()) {
        blockList.addEntry(rset.getInt(1), rset.getString(2));
      }

    } catch (SQLException sqle) {
      throw new Exception("Error retrieving block entries for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }

    return blockList;
  }


  /**
   * Removes a block entry.
   *
   * @param  entry    the entry to remove
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public void removeBlockEntry(Entry entry)
                                  throws Exception {

    StringBuffer stmtBuf = new StringBuffer();
    stmtBuf.append("DELETE FROM block WHERE id = ");
    stmtBuf.append(entry.getEntryId());

    Statement stmt = null;
    try {
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {

      stmt.executeUpdate(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error removing block entry for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }
  }


  /**
   * Adds the given block list entries.
   *
   * @param  entries  the list of block list entries to add
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public void addBlockEntries(List entries)
                                 throws Exception {

    // First insert new blocks as changed
    StringBuffer stmtBuf = new StringBuffer();
    // New rows are flagged changed = 1 so that the url_block step below matches only them; the
    // flag is then cleared. An empty list produces a VALUES clause with no rows, which the
    // database rejects, and this surfaces as an Exception.
    stmtBuf.append("INSERT INTO block (pattern, changed) VALUES ");
    for (int i = 0, cnt = entries.size(); i < cnt; i++) {
      if (i > 0) {
        stmtBuf.append(", ");
      }
      stmtBuf.append("(?, 1) ");
    }

    Statement stmt = null;
    PreparedStatement insertStmt = null;
    try {
      insertStmt = m_conn.prepareStatement(stmtBuf.toString());
      for (int i = 0, cnt = entries.size(); i < cnt; i++) {
        Entry entry = (Entry)entries.get(i);
        insertStmt.setString(i + 1, entry.getPattern());
      }
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {

      insertStmt.executeUpdate();

    } catch (SQLException sqle) {
      throw new Exception("Error inserting entries for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      insertStmt.close();
    } catch (Throwable t) {
    }

    // Now insert URL blocks for new blocks
    stmtBuf.setLength(0);
    stmtBuf.append("INSERT INTO url_block (url, pattern) ");
    stmtBuf.append("SELECT url.id, block.id FROM url, block ");
    stmtBuf.append("WHERE block.changed = 1 AND url.url LIKE ");
    // This is a substring match on the pattern, so "ads" blocks any URL that contains "ads". Any %
    // or _ inside a pattern also acts as a LIKE wildcard.
    stmtBuf.append("CONCAT(CONCAT(_utf8'%', block.pattern), _utf8'%')");

    try {

      stmt.executeUpdate(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error updating URL block for '"
                                 + stmtBuf + "'", sqle);
    }

    // Now mark all added changed entries as unchanged
    stmtBuf.setLength(0);
    // This clears the flag on every changed row, including rows left flagged by an earlier call
    // that failed after its insert.
    stmtBuf.append("UPDATE block SET changed = 0 WHERE changed = 1");

    try {

      stmt.executeUpdate(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error clearing block for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }
  }


  /**
   * Updates an existing entry.
   *
   * @param  entry    the entry to update
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public void updateBlockEntry(Entry entry)
                                  throws Exception {

    // Update the pattern
    StringBuffer stmtBuf = new StringBuffer();
    stmtBuf.append("UPDATE block SET pattern = ? ");
    stmtBuf.append("WHERE id = " + entry.getEntryId());

    Statement stmt = null;
    PreparedStatement patternStmt = null;
    try {
      patternStmt = m_conn.prepareStatement(stmtBuf.toString());
      patternStmt.setString(1, entry.getPattern());
      stmt = m_conn.createStatement();
    } catch (SQLException sqle) {
      throw new Exception("Failed to create statement", sqle);
    }

    try {

      patternStmt.executeUpdate();

    } catch (SQLException sqle) {
      throw new Exception("Error updating pattern for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      patternStmt.close();
    } catch (Throwable t) {
    }

    // Now remove existing URL blocks
    stmtBuf.setLength(0);
    // Old url_block rows for this entry are removed before they are rebuilt from the new pattern,
    // so URLs that no longer match are unblocked.
    stmtBuf.append("DELETE FROM url_block WHERE pattern = ");
    stmtBuf.append(entry.getEntryId());

    try {

      stmt.executeUpdate(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error clearing URL block for '"
                                 + stmtBuf + "'", sqle);
    }


    // Insert URL blocks for new block
    stmtBuf.setLength(0);
    stmtBuf.append("INSERT INTO url_block (url, pattern) ");
    stmtBuf.append("SELECT url.id, block.id FROM url, block ");
    stmtBuf.append("WHERE block.id = ");
    stmtBuf.append(entry.getEntryId());
    stmtBuf.append(' ');
    stmtBuf.append("AND url.url LIKE ");
    stmtBuf.append("CONCAT(CONCAT(_utf8'%', block.pattern), _utf8'%')");

    try {

      stmt.executeUpdate(stmtBuf.toString());

    } catch (SQLException sqle) {
      throw new Exception("Error updating URL block for '"
                                 + stmtBuf + "'", sqle);
    }

    try {
      stmt.close();
    } catch (Throwable t) {
    }
  }


  /**
   * Sets this database to the "closed" state. This releases all
   * open resources to the database (i.e. JDBC connection). It is
   * an error to perform any operations on this database, once
   * it has been closed.
   *
   * @exception  URLDatabase.Exception
   *                        if an error occurs accessing the database
   */
  public void close() throws Exception {
    try {
      // Closing the connection also releases its temporary tables and the cached update statement.
      m_conn.close();
    } catch (SQLException sqle) {
      throw new Exception("Error closing database", sqle);
    }
  }


  /*
   * Returns the prepared statement to update status
   */
  private synchronized PreparedStatement getUpdateResponseStatement(URLDBResponse response)
                                                                    throws SQLException {

    // The statement is prepared once, on first use, and then reused by all later updates.
    // Preparing it and binding its parameters both happen under this object's lock.
    if (m_updateResponseStmt == null) {
      StringBuffer stmtBuf = new StringBuffer();
      stmtBuf.append("UPDATE status SET ");
      // Clearing worker returns the URL to the pool that assignURLs refills from.
      stmtBuf.append("worker = NULL, ");
      stmtBuf.append("response = ?, ");
      stmtBuf.append("location = ? ");
      stmtBuf.append("WHERE url = ?");
      m_updateResponseStmt = m_conn.prepareStatement(stmtBuf.toString());
    }

    m_updateResponseStmt.setInt(1, response.getType().getID());
    String location = response.getLocation();
    // A missing location is stored as an empty string
    m_updateResponseStmt.setString(2, (location != null) ? location : "");
    m_updateResponseStmt.setInt(3, response.getID());
    return m_updateResponseStmt;
  }


  private class URLDBResultSetImpl implements URLDBResultSet {


    private String im_sName;
    private int im_nSize;
    private List[] im_pages;


    private URLDBResultSetImpl(String name, int size) {
      im_sName = name;
      im_nSize = size;
      // This is ceiling division; for example, size 2500 gives 3 pages holding 1024, 1024 and 452
      // rows, and size 0 gives no pages.
      int pageCnt = size / PAGE_SIZE;
      if (size > (pageCnt * PAGE_SIZE)) {
        pageCnt++;
      }
      im_pages = new List[pageCnt];
    }


    private String getTableName() {
      return im_sName;
    }


    private synchronized List getPage(int pageIndex)
                               throws Exception {

      List pages = im_pages[pageIndex];
      if (pages == null) {

        int offs = pageIndex * PAGE_SIZE;
        int cnt = PAGE_SIZE;
        // The last page is cut short; for example, with size 2500, page 2 starts at offset 2048
        // and reads 452 rows.
        if (offs + cnt > size()) {
          cnt = size() - offs;
        }
        // A page is read from the temporary table only once and is then cached; later calls return
        // the same list.
        pages = getTempResults(getTableName(), offs, cnt);
        im_pages[pageIndex] = pages;
      }

      return pages;
    }


    public int size() {
      return im_nSize;
    }


    public URLDBResult getResultAt(int index)
                                      throws Exception {

      // For example, index 1500 lies on page 1 at position 476 within it. An index outside 0 to
      // size() - 1 fails with an index exception.
      int pageIndex = index / PAGE_SIZE;
      List page = getPage(pageIndex);
      int pageStart = pageIndex * PAGE_SIZE;
      return (URLDBResult)page.get(index - pageStart);
    }


    public void close() throws Exception {
      // This drops the temporary table; pages already cached stay readable, but uncached pages can
      // no longer be loaded.
      closeTempTable(getTableName());
    }


  }


}
