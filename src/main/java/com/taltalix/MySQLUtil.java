/*
 * Keeps a single MySQL connection for the whole process in static fields and runs SQL text through
 * it. getMySQLConnection opens the connection on the first call and returns that same connection
 * while callers ask for the same database name. Asking for a different database throws until
 * closeMySQLConnection clears both fields. The public doQuery and doUpdate overloads get the
 * shared connection and hand it to private helpers, which log SQL errors through the shared
 * MySQLConnect and return null instead of throwing.
 */
package com.taltalix;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class MySQLUtil
{
  /**
   * Set on the first getMySQLConnection call and cleared only by closeMySQLConnection; its
   * ConnectionParam is what later callers' database names are compared against.
   */
  private static MySQLConnect m_MySQLConnect = null;
  private static java.sql.Connection m_conMySQL = null;

  /**
   * Wraps the database name in a ConnectionParam with the flag false, then uses the same
   * shared-connection rules as the overload below.
   */
  public static Connection getMySQLConnection(String sDatabaseName, String sCallerName)
    throws SQLException
  {
    return getMySQLConnection(new MySQLConnect.ConnectionParam(sDatabaseName, false), sCallerName);
  }

  /**
   * If opening fails, m_MySQLConnect stays set while m_conMySQL is null, so later calls for the
   * same database return null until closeMySQLConnection resets the state. sCallerName is used
   * only in the console messages.
   */
  public static Connection getMySQLConnection(MySQLConnect.ConnectionParam param, String sCallerName)
    throws SQLException
  {
    if (m_MySQLConnect == null) {
      m_MySQLConnect = new MySQLConnect(param);
      if (!m_MySQLConnect.openDatabase()) {
        System.out.println("Database failed to open in " + sCallerName);
        return (null);
      }

      m_conMySQL = m_MySQLConnect.getConnection();
      if (m_conMySQL == null) {
        System.out.println("Null conMysql received in " + sCallerName);
        return (null);
      }

      return (m_conMySQL);
    }

    // Database names are compared with equals, so "Lib" and "lib" count as different databases and
    // the second request throws.
    if (!m_MySQLConnect.getConnectionParam().getDBName().equals(param.getDBName())) {
      SQLException connectionException = new SQLException("The previous caller to get a MySQL connection did not close that connection.");
      throw connectionException;
    }

    if (m_conMySQL != null)
      return (m_conMySQL);
    return (m_conMySQL);
  }

  /**
   * Both fields are cleared even when no connection was open, so the next getMySQLConnection opens
   * a new connection for whatever database it names.
   */
  public static void closeMySQLConnection()
  {
    if (m_MySQLConnect != null)
      m_MySQLConnect.closeDatabase();
    m_conMySQL = null;
    m_MySQLConnect = null;
  }

  /**
   * Returns null when no connection can be obtained. The shared connection stays open afterwards;
   * the caller closes it with closeMySQLConnection.
   */
  public static ResultSet doQuery(String sDatabaseName, String sSQL)
    throws SQLException
  {
    Connection connection = getMySQLConnection(sDatabaseName, "MySQLUtil.doQuery");

    if (connection == null) {
      return (null);
    }
    return (doQuery(connection, sSQL));
  }

  public static ResultSet doQuery(MySQLConnect.ConnectionParam param, String sSQL)
    throws SQLException
  {
    Connection connection = getMySQLConnection(param, "MySQLUtil.doQuery");

    if (connection == null) {
      return (null);
    }
    return (doQuery(connection, sSQL));
  }

  /**
   * Same flow as doQuery, but the SQL runs through executeUpdate and the statement is closed
   * before returning.
   */
  public static ResultSet doUpdate(String sDatabaseName, String sSQL)
    throws SQLException
  {
    Connection connection = getMySQLConnection(sDatabaseName, "MySQLUtil.doUpdate");

    if (connection == null) {
      return (null);
    }
    return (doUpdate(connection, sSQL));
  }

  /**
   * SQL errors are logged through the shared MySQLConnect and returned as null, not thrown, so
   * callers must check for null. The Statement stays open until the returned ResultSet, which
   * belongs to it, is closed.
   */
  private static ResultSet doQuery(Connection connection, String sSQL)
  {
    Statement stmt = null;
    try
    {
      ResultSet rSet = null;

      stmt = connection.createStatement();

      stmt.executeQuery(sSQL);

      rSet = stmt.getResultSet();
      // The statement closes itself once the returned ResultSet is closed, so it is not closed
      // here on success.
      stmt.closeOnCompletion();

      return (rSet);
    } catch (SQLException E) {
			// m_MySQLConnect is set by this point, because the connection passed in was obtained
			// through getMySQLConnection.
			m_MySQLConnect.logSQLException(sSQL, E);
      closeStatement(stmt);
    }
    return (null);
  }

  private static ResultSet doUpdate(Connection connection, String sSQL)
  {
    Statement stmt = null;
    try
    {
      ResultSet rSet = null;

      stmt = connection.createStatement();

      stmt.executeUpdate(sSQL);

      rSet = stmt.getResultSet();

      return (rSet);
    } catch (SQLException E) {
			m_MySQLConnect.logSQLException(sSQL, E);
    } finally {
      // Runs on success and on failure, so the statement never outlives this call.
      closeStatement(stmt);
    }
    return (null);
  }

  /** Closes a statement, ignoring any error while closing; stmt may be null. */
  public static void closeStatement(Statement stmt)
  {
    if (stmt == null)
      return;
    try {
      stmt.close();
    } catch (SQLException E) {
      // The statement is discarded either way.
    }
  }
}
