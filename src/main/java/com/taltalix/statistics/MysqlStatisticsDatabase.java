package com.taltalix.statistics;

import com.google.common.base.Optional;
import com.taltalix.MySQLConnect;
import com.taltalix.gensql.Parameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Adapts the functionality of {@code StatDatabase} to the common
 * {@code StatisticsDatabase} interface for MySQL storage.
 */
class MysqlStatisticsDatabase implements StatisticsDatabase {

    /**
     * The wrapped database supplies the shared connection, the MySQLConnect and SQL error logging.
     * Every method uses it except two: processRows, which goes through StatDatabase.getInstance(),
     * and updateRowFormatting, which runs its statements on a connection it opens itself.
     */
    private final StatDatabase statDatabase;

    /**
     * Stores the StatDatabase as given, without a null check; a null here shows up as a
     * NullPointerException at the first call that uses it.
     */
    MysqlStatisticsDatabase(StatDatabase statDatabase) {
        this.statDatabase = statDatabase;
    }

    /**
     * Reads StatDatabase's own open flag without running any query against the server.
     */
    @Override
    public boolean isOpen() {
        return statDatabase.isDbOpen();
    }

    /**
     * Goes through the MySQLConnect behind the wrapped StatDatabase, not through the Connection
     * object the query methods use.
     */
    @Override
    public boolean testConnection() {
        return statDatabase.getMySQLConnect().testConnection();
    }

    /**
     * Closes the shared connection returned by getConnection(). Every exception is swallowed,
     * including a NullPointerException when no connection exists, so close() does not throw.
     */
    @Override
    public void close() {
        try {
            statDatabase.getConnection().close();
        } catch (Exception e) {}
    }

    /**
     * Looks up the name of the collection-report column (bCollectionRpt='1') of result file id,
     * with id written into the SQL as a number. There are three outcomes: the first matching
     * sColName; the text "error" when the query succeeds but matches nothing; or the initial empty
     * name when an SQLException occurs. A caller can therefore tell a missing column apart from a
     * failed query.
     */
    @Override
    public String collectionReportNameForResultFile(int id) {
        String name = "";
        final String sql = "select sColName from VIEW_COL where idResultsFile=" + id + " and bCollectionRpt='1'";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            // The value returned by executeQuery is ignored and the same result set is fetched
            // again through getResultSet(); the other Statement-based queries below use the same
            // pattern.
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            // first() moves to the first row and returns false for an empty result. Only that row
            // is read, even if the file has several collection columns.
            if (rset.first()) {
                name = rset.getString("sColName");
            } else {
                name = "error";
            }
        } catch (SQLException e) {
            // Logging is skipped whenever StatTopModel.getInstance().dbConnectionError() returns
            // true, so while it does these failures pass without a log entry. The same guard
            // appears in most catch blocks below.
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.collectionReportNameForResultFile: " + sql, e);
            }
        } finally {
            // Closes the result set before its statement. Null entries are skipped, so this also
            // works when createStatement itself failed.
            closeResources(rset, stmt);
        }
        return name;
    }

    /**
     * Checks the whole VIEW_COL table, across every result file, for at least one derived or
     * collection-report column. LIMIT 1 keeps the answer to a single row. An SQLException leaves
     * the answer false, the same as a table with no such column.
     */
    @Override
    public boolean containsDerivedColumns() {
        boolean result = false;
        final String sql = "SELECT idColumn FROM VIEW_COL WHERE bDerivedColumn = 1 OR bCollectionRpt = 1 LIMIT 1";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            result = rset.first();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.containsDerivedColumns: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return result;
    }

    /**
     * Counts result files whose eStatus is not 1, the status insertResultFile writes, so a freshly
     * inserted file is not counted until its status is changed. With canThrow true, a failure is
     * printed and then logged through MySQLConnect, even during a connection error, before being
     * rethrown as a RuntimeException that wraps the SQLException. With canThrow false the method
     * returns -1. COUNT always yields one row, so a result of 0 means there are no such files.
     */
    @Override
    public int countResultFiles(boolean canThrow) {
        int count = 0;
        final String sql = "SELECT COUNT(idResultsFile) FROM RESULTS_FILE WHERE NOT (eStatus=1)";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            rset = stmt.executeQuery();
            if (rset.first()) {
                count = rset.getInt(1);
            }
        } catch (SQLException e) {
            if (canThrow) {
                System.err.println("Exception in countResultFiles");
                statDatabase.getMySQLConnect().logSQLException("MysqlStatisticsDatabase.countResultFiles: " + sql, e);
                throw new RuntimeException("countResultFiles() failed: " + e, e);
            }
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.countResultFiles: " + sql, e);
            }
            // -1 marks a failure and is distinct from a real count of 0. The finally block still
            // closes both resources before this value reaches the caller.
            return -1;
        } finally {
            // Closed one at a time through closeResource, which logs a failed close as an SQL
            // error under this method's name; closeResources would only print a stack trace.
            closeResource("countResultFiles", sql, rset);
            closeResource("countResultFiles", sql, stmt);
        }
        return count;
    }

    /**
     * Counts only displayable saved queries, the same filter processSavedQueries pages through.
     * Unlike most methods, its failure log goes through MySQLConnect with no connection-error
     * guard. On failure the count stays 0, which looks the same as an empty table.
     */
    @Override
    public int countSavedQueries() {
        int count = 0;
        final String sql = "select COUNT( idSavedQuery )"
                         + "from SAVED_QUERY "
                         + "where bIsDisplayableSavedQuery = '1'";
        ResultSet rset = null;
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                count = rset.getInt(1);
            }
        } catch (SQLException e) {
            statDatabase.getMySQLConnect().logSQLException("MysqlStatisticsDatabase.countSavedQueries: " + sql, e);
        } finally {
            closeResources(rset, stmt);
        }
        return count;
    }

    /**
     * Deletes the column's VIEW_COL row first and then its CELL_INT cells, reusing one Statement.
     * sql is reassigned before the second delete, so a failure log shows whichever statement
     * failed. If the first delete fails, the cells are left in place. No failure is reported to
     * the caller, and an id with no rows simply deletes nothing.
     */
    @Override
    public void deleteColumn(int id) {
        String sql = "delete from VIEW_COL where idColumn=" + id;
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeUpdate(sql);
            sql = "delete from CELL_INT where idColumn=" + id;
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("StatReportColumn, deleteDerivedColumn: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Deletes result file id. With cascade it also deletes that file's rows, columns and cells,
     * and its saved query when that query is not displayable. Returns false at the first
     * SQLException and true otherwise, even when id matched no rows.
     */
    @Override
    public boolean deleteResultFile(int id, boolean cascade) {
        // The saved query id has to be read before RESULTS_FILE is deleted, because afterwards the
        // row it comes from is gone. If the lookup fails it is -1, and the final cascade delete
        // then only targets idSavedQuery=-1.
        int queryId = queryForResultFile(id); // the saved query to possibly delete
        // sql always holds the statement currently running, so the log entry names the exact
        // delete that failed.
        String sql = "";
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            sql = "delete from RESULTS_FILE where idResultsFile=" + id;
            stmt.executeUpdate(sql);
            // The dependent tables are cleared only after the result-file row itself. A failure
            // midway returns false with the earlier deletes already executed; nothing here rolls
            // them back.
            if (cascade) {
                sql = "delete from VIEW_ROW where idResultsFile=" + id;
                stmt.executeUpdate(sql);
                sql = "delete from VIEW_COL where idResultsFile=" + id;
                stmt.executeUpdate(sql);
                sql = "delete from CELL_INT where idResultsFile=" + id;
                stmt.executeUpdate(sql);
                // Only a non-displayable saved query is removed; a displayable one is kept even
                // though this result file referred to it.
                sql = "delete from SAVED_QUERY where idSavedQuery=" + queryId + " and bIsDisplayableSavedQuery=0";
                stmt.executeUpdate(sql);
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatistics.deleteResultFile: " + sql , e);
            }
            return false;
        } finally {
            closeResources(stmt);
        }
        return true;
    }

    /**
     * Removes the saved query by id through a bound parameter and leaves any result files that
     * point at it untouched. Returns false only on an SQLException, so deleting an id that does
     * not exist still returns true.
     */
    @Override
    public boolean deleteSavedQuery(int id) {
        final String sql = "DELETE FROM SAVED_QUERY WHERE idSavedQuery=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, id);
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.deleteSavedQuery: " + sql , e);
            }
            return false;
        } finally {
            closeResources(stmt);
        }
        return true;
    }

    /**
     * Finds the id of the scat row at field number 0 whose value is NoCall in the given result
     * file. A negative agency drops the agency filter. For example, agency 3 appends AND iAgency=?
     * and binds 3 as parameter 2, while agency -1 leaves a single parameter. Returns the first
     * match, or an absent Optional when nothing matches or the query fails.
     */
    @Override
    public Optional<Integer> findNoCallRow(int resultFile, int agency) {
        Integer found = null;
        final String sql = new StringBuilder()
            .append("SELECT idRow, sRowValue FROM VIEW_ROW WHERE idResultsFile=?")
            .append(" AND iRowFldNumber=0 AND bIsScat=1")
            .append( " AND sRowValue='NoCall'")
            .append(agency > -1 ? " AND iAgency=?" : "")
            .toString();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            // Parameter 2 exists only when the agency clause was appended above, so this test must
            // stay identical to the one used while building the SQL.
            if (agency > -1) {
                stmt.setInt(2, agency);
            }
            rset = stmt.executeQuery();
            if (rset.first()) {
                found = rset.getInt("idRow");
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.findNoCallRow: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return Optional.fromNullable(found);
    }

    /**
     * True when result file resultFile has at least one collection-report column; false when it
     * has none or the query fails. Unlike containsDerivedColumns, it is limited to one file and
     * ignores derived columns.
     */
    @Override
    public boolean includesCollectionReport(int resultFile) {
        boolean included = false;
        final String sql = "SELECT bCollectionRpt FROM VIEW_COL WHERE idResultsFile=? AND bCollectionRpt=1";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            included = rset.first();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.includesCollectionReport: " + sql, e);
            }
            return false;
        } finally {
            closeResources(rset, stmt);
        }
        return included;
    }

    /**
     * Adds one integer cell at (row, column) of a result file and returns the new CELL_INT key, or
     * 0 if the insert or the key lookup fails. The three ids and the long value are written into
     * the SQL text as bare numbers.
     */
    @Override
    public int insertCell(int resultFile, int row, int column, long value) {
        int cellId = 0;
        final String sql = "insert into CELL_INT"
            + " ( idResultsFile, idRow, idColumn, lCellValue ) "
            + "VALUES( "
            + resultFile + ", "
            + row + ", "
            + column + ", "
            + value
            + " )";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeUpdate(sql);
            // MySQL keeps LAST_INSERT_ID() per connection, so this must run on the same connection
            // right after the insert. Another insert on that connection in between would change
            // the id read here.
            rset = stmt.executeQuery("select last_insert_id()");
            if (rset.next()) {
                cellId = rset.getInt("last_insert_id()");
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.insertCell: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return cellId;
    }

    @Override
    public int insertColumn(int resultFile, StatReportColumn column) {
        int columnId = 0;
        // Inserts a VIEW_COL row for resultFile from the column's settings and returns its
        // generated idColumn, or 0 on failure. Width, type, format and attributes are not listed,
        // so they take the table's defaults; updateColumn is the method here that writes them.
        // Every value, numbers included, sits inside single quotes and MySQL converts it to the
        // column type. The name passes through StatDatabase.doubleSQLSingleQuotes first, and the
        // booleans become 1 or 0 through b2i.
        final String sql = "insert into VIEW_COL ( idResultsFile, sColName, iColumnSequence, bDerivedColumn, "
            + "bCollectionRpt, bDisplayAverages, bProjectForInflation, ePaymentRange, eAverageType, "
            + "eInflationType, fInflationMultiplier, fInflationRate ) VALUES ( '"
            + resultFile + "', '"
            + StatDatabase.doubleSQLSingleQuotes(column.get_sColName()) + "', '"
            + column.get_iColumnSequence() + "', '"
            + b2i(column.get_bDerivedColumn()) + "', '"
            + b2i(column.get_bCollectionRpt()) + "', '"
            + b2i(column.get_bDisplayAverages()) + "', '"
            + b2i(column.get_bProjectForInflation()) + "', '"
            + column.get_ePaymentRange() + "', '"
            + column.get_eAverageType() + "', '"
            + column.get_eInflationType() + "', '"
            + column.get_fInflationMultiplier() + "', '"
            + column.get_fInflationRate() + "' )";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeUpdate(sql);
            // Read on the same Statement right after the insert, so the per-connection
            // LAST_INSERT_ID belongs to this new column.
            rset = stmt.executeQuery("select last_insert_id()");
            if (rset.next()) {
                columnId = rset.getInt("last_insert_id()");
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.insertColumn: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return columnId;
    }

    /**
     * Creates a saved query in two steps: an INSERT of 24 main fields, then an UPDATE that fills
     * the 26 date-range, periodic and crosstab fields of the row just created. Returns the new
     * idSavedQuery, or 0 if the insert or the key lookup fails. A failure in the second step is
     * only logged; the id is still returned and those fields keep their defaults. eCallNoPriority,
     * iAcctUnit, sDbName and sReviewFileName are not written here; updateSavedQuery covers them.
     */
    @Override
    public int insertSavedQuery(StatSavedQuery savedQuery) {
        int insertedId = 0;
        // Placeholders 1 to 24 follow this column list, so the setInt and setString calls below
        // must keep the same order. The object's sLogin is stored in the sInitials column.
        String sql = "INSERT INTO SAVED_QUERY ( "
            + "bIsDisplayableSavedQuery, "
            + "sSavedQueryName, "
            + "sInitials, "
            + "sDateCreated, "
            + "sTimeCreated, "
            + "sDateLastRun, "
            + "sTimeLastRun, "
            + "eRangeType, "
            + "eEndCase, "
            + "eIndexType, "
            + "sRange, "
            + "eQueryType, "
            + "cRecordType, "
            + "bSplitMultiFields, "
            + "bLimitByTime, "
            + "bBaseOnPaidDates, "
            + "bSplitByCopies, "
            + "eTimeResolution, "
            + "bFieldUseFiscalYear, "
            + "eYearType, "
            + "iYear1, "
            + "iYear2a, "
            + "iYear2b, "
            + "bFastAccumulation ) VALUES ("
            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, b2i(savedQuery.get_bIsDisplayableSavedQuery()));
            stmt.setString(2, savedQuery.get_sSavedQueryName());
            stmt.setString(3, savedQuery.get_sLogin());
            stmt.setString(4, savedQuery.get_sDateCreated());
            stmt.setString(5, savedQuery.get_sTimeCreated());
            // A null last-run date is written as the fixed literal shown instead; the time fields
            // and the other strings are bound as the object holds them.
            stmt.setString(6, savedQuery.get_sDateLastRun() == null ? "0000-00-00" : savedQuery.get_sDateLastRun());
            stmt.setString(7, savedQuery.get_sTimeLastRun());
            stmt.setInt(8, savedQuery.get_eRangeType());
            stmt.setInt(9, savedQuery.get_eEndCase());
            stmt.setInt(10, savedQuery.get_eIndexType());
            stmt.setString(11, savedQuery.get_sRange());
            stmt.setInt(12, savedQuery.get_eQueryType());
            // cRecordType is a char bound with setInt, so its character code is stored: 'A' is
            // written as 65. loadSavedQuery reads it back with getByte and a char cast, so codes 0
            // to 127 return as stored.
            stmt.setInt(13, savedQuery.get_cRecordType());
            stmt.setInt(14, b2i(savedQuery.get_bSplitMultiFields()));
            stmt.setInt(15, b2i(savedQuery.get_bLimitByTime()));
            stmt.setInt(16, b2i(savedQuery.get_bBaseOnPaidDates()));
            stmt.setInt(17, b2i(savedQuery.get_bSplitByCopies()));
            stmt.setInt(18, savedQuery.get_eTimeResolution());
            stmt.setInt(19, b2i(savedQuery.get_bFieldUseFiscalYear()));
            stmt.setInt(20, savedQuery.get_eYearType());
            stmt.setInt(21, savedQuery.get_iYear1());
            stmt.setInt(22, savedQuery.get_iYear2a());
            stmt.setInt(23, savedQuery.get_iYear2b());
            stmt.setInt(24, b2i(savedQuery.get_bFastAccumulation()));
            stmt.executeUpdate();
            // update idSavedQuery
            closeResources(stmt);
            // The insert statement has been closed and a new one is prepared on the shared
            // connection. The key query relies on getConnection() still handing back the
            // connection that ran the insert, because LAST_INSERT_ID is per connection.
            stmt  = statDatabase.getConnection().prepareStatement("SELECT last_insert_id()");
            rset = stmt.executeQuery();
            // With no row, the method returns 0 at once. The finally block still closes rset and
            // stmt, and the second UPDATE is never attempted.
            if (!rset.next()) {
                return 0; // bail, since no results?
            }
            insertedId = rset.getInt("last_insert_id()");
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.insertSavedQuery: " + sql, e);
            }
            // Any failure in the insert or the key lookup returns 0 here and skips the UPDATE that
            // follows.
            return 0;
        } finally {
            closeResources(rset, stmt);
        }
        // Second step. The row is addressed by insertedId at placeholder 27, so this step depends
        // on the key read above; placeholders 1 to 26 follow this SET list.
        String sql2 = "UPDATE SAVED_QUERY SET "
            + "eQuarterType=?,"
            + "sQuarter1=?,"
            + "sQuarter2a=?,"
            + "sQuarter2b=?,"
            + "eMonthType=?,"
            + "sDateMonth1=?,"
            + "sDateMonth2a=?,"
            + "sDateMonth2b=?,"
            + "eDayRangeType=?,"
            + "sDateDay1Start=?,"
            + "sDateDay1End=?,"
            + "sDateDay2aStart=?,"
            + "sDateDay2aEnd=?,"
            + "sDateDay2bStart=?,"
            + "sDateDay2bEnd=?,"
            + "iPeriodicDateFld=?,"
            + "ePeriodicTimeUnit=?,"
            + "bPeriodicUseFiscalYr=?,"
            + "iNumberOfPeriods=?,"
            + "iPeriodicStartYear=?,"
            + "sPeriodicStartQuarter=?,"
            + "sDatePeriodicStartMonth=?,"
            + "sDatePeriodicStartDay=?,"
            + "eXTabType=?,"
            + "iXTabXField=?,"
            + "iXTabYField=? "
            + "WHERE idSavedQuery=?";
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql2);
            stmt.setInt(1, savedQuery.get_eQuarterType());
            stmt.setString(2, savedQuery.get_sQuarter1());
            stmt.setString(3, savedQuery.get_sQuarter2a());
            stmt.setString(4, savedQuery.get_sQuarter2b());
            stmt.setInt(5, savedQuery.get_eMonthType());
            stmt.setString(6, savedQuery.get_sDateMonth1());
            stmt.setString(7, savedQuery.get_sDateMonth2a());
            stmt.setString(8, savedQuery.get_sDateMonth2b());
            stmt.setInt(9, savedQuery.get_eDayRangeType());
            stmt.setString(10, savedQuery.get_sDateDay1Start());
            stmt.setString(11, savedQuery.get_sDateDay1End());
            stmt.setString(12, savedQuery.get_sDateDay2aStart());
            stmt.setString(13, savedQuery.get_sDateDay2aEnd());
            stmt.setString(14, savedQuery.get_sDateDay2bStart());
            stmt.setString(15, savedQuery.get_sDateDay2bEnd());
            stmt.setInt(16, savedQuery.get_iPeriodicDateFld());
            stmt.setInt(17, savedQuery.get_ePeriodicTimeUnit());
            stmt.setInt(18, b2i(savedQuery.get_bPeriodicUseFiscalYr()));
            stmt.setInt(19, savedQuery.get_iNumberOfPeriods());
            stmt.setInt(20, savedQuery.get_iPeriodicStartYear());
            stmt.setString(21, savedQuery.get_sPeriodicStartQuarter());
            stmt.setString(22, savedQuery.get_sDatePeriodicStartMonth());
            stmt.setString(23, savedQuery.get_sDatePeriodicStartDay());
            stmt.setInt(24, savedQuery.get_eXTabType());
            stmt.setInt(25, savedQuery.get_iXTabXField());
            stmt.setInt(26, savedQuery.get_iXTabYField());
            // Binding insertedId ties this UPDATE to the row just inserted. An id that matched
            // nothing would update no row, and the count returned by executeUpdate is not checked.
            stmt.setInt(27, insertedId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.insertSavedQuery: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
        return insertedId;
    }

    /**
     * Creates a minimal RESULTS_FILE row for savedQuery, with status 1, process id 0 and an
     * accumulation time string, and returns the new idResultsFile, or 0 on failure. Status 1
     * places the new file among those processNeutralResultFiles returns and keeps it out of
     * countResultFiles and processResultFiles until its status changes.
     */
    @Override
    public int insertResultFile(int savedQuery) {
        int insertedId = 0;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        final String sql = "INSERT INTO RESULTS_FILE "
            + "(idSavedQuery, eStatus, iAccumProcessPid, sAccumDateTime) "
            + "VALUES (?,?,?,?)";
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, savedQuery);
            stmt.setInt(2, 1);
            stmt.setInt(3, 0);
            // The time string comes from StatisticsDatabase.Utils.getServerDateTimeInSQLFormat,
            // not from a MySQL function.
            stmt.setString(4, StatisticsDatabase.Utils.getServerDateTimeInSQLFormat());
            stmt.executeUpdate();
            // update idResultsFile
            closeResources(stmt);
            // A new statement on the same shared connection, so LAST_INSERT_ID gives the key of
            // the row just inserted. The insert statement is closed before this one is prepared.
            stmt = statDatabase.getConnection().prepareStatement("SELECT last_insert_id()");
            rset = stmt.executeQuery();
            if (rset.next()) {
                insertedId = rset.getInt("last_insert_id()");
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("StatResultFile, insertMinimalResultsFile: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return insertedId;
    }

    /**
     * Fills column from the first VIEW_COL row selected by type. Type 1 is the derived,
     * non-collection column of result file resultFile; type 2 is its collection-report column;
     * type 3 is column id if it is neither derived nor a collection column; any other type is
     * column id if it is not a collection column. resultFile is used only by types 1 and 2, and id
     * only by the others. Returns false when nothing matches (column unchanged) or the query
     * fails, and true once all sixteen fields are copied.
     */
    @Override
    public boolean loadColumn(int resultFile, int id, int type, StatReportColumn column) {
        String sql;
        switch (type) {
            case 1:
                sql = "select * from VIEW_COL where idResultsFile='" + resultFile + "' and bDerivedColumn='1' and bCollectionRpt='0'";
                break;
            case 2:
                sql = "select * from VIEW_COL where idResultsFile='" + resultFile + "' and bCollectionRpt='1'";
                break;
            case 3:
                sql = "select * from VIEW_COL where bDerivedColumn='0' and idColumn='" + id + "' and bCollectionRpt='0'";
                break;
            default:
                sql = "select * from VIEW_COL where idColumn='" + id + "' and bCollectionRpt='0'";
        }
        ResultSet rset = null;
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            // Only the first row is used. For types 1 and 2, a result file with several matching
            // columns yields just one of them, in whatever order MySQL returns them.
            if (!rset.first()) {
                return false;
            } else {
                column.set_idColumn(rset.getInt("idColumn"));
                column.set_sColName(rset.getString("sColName"));
                column.set_iColumnSequence(rset.getInt("iColumnSequence"));
                column.set_iColumnWidth(rset.getInt("iColumnWidth"));
                column.set_eColType(rset.getInt("eColType"));
                column.set_eColumnFormat(rset.getInt("eColumnFormat"));
                column.set_eColumnAttributes(rset.getInt("eColumnAttributes"));
                column.set_bDerivedColumn(rset.getBoolean("bDerivedColumn"));
                column.set_bCollectionRpt(rset.getBoolean("bCollectionRpt"));
                column.set_bDisplayAverages(rset.getBoolean("bDisplayAverages"));
                column.set_bProjectForInflation(rset.getBoolean("bProjectForInflation"));
                column.set_ePaymentRange(rset.getInt("ePaymentRange"));
                column.set_eAverageType(rset.getInt("eAverageType"));
                column.set_eInflationType(rset.getInt("eInflationType"));
                column.set_fInflationMultiplier(rset.getFloat("fInflationMultiplier"));
                column.set_fInflationRate(rset.getFloat("fInflationRate"));
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.loadColumn: " + sql, e);
            }
            return false;
        } finally {
            closeResources(rset, stmt);
        }
        return true;
    }

    /**
     * Refreshes only the status and the three progress counters of resultFile from its
     * RESULTS_FILE row, keyed by the id already on the object. If the row is missing or the query
     * fails, the object keeps its previous values and the caller is not told which case happened.
     */
    @Override
    public void loadCounts(StatResultFile resultFile) {
        final String sql = "SELECT eStatus, iLastRecordCompleted, iBadRecords, iRecordsCompleted FROM RESULTS_FILE WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile.get_idResultsFile());
            rset = stmt.executeQuery();
            if (rset.first()) {
                resultFile.set_eStatus(rset.getByte("eStatus"));
                resultFile.set_iLastRecordCompleted(rset.getInt("iLastRecordCompleted"));
                resultFile.set_iBadRecords(rset.getInt("iBadRecords"));
                resultFile.set_iRecordsCompleted(rset.getInt("iRecordsCompleted"));
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.loadCounts: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Fills resultFile from its RESULTS_FILE row, keyed by the id already set on the object.
     * Returns false when no row exists or the query fails; if a failure happens partway through,
     * the fields copied so far stay set. The sInitials column feeds sLogin, matching
     * updateResultFile, which writes sLogin into sInitials.
     */
    @Override
    public boolean loadResultFile(StatResultFile resultFile) {
        final String sql = "SELECT * FROM RESULTS_FILE WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile.get_idResultsFile());
            rset = stmt.executeQuery();
            if (!rset.first()) {
                return false;
            }
            resultFile.set_idSavedQuery(rset.getInt("idSavedQuery"));
            resultFile.set_sResultsFileName(rset.getString("sResultsFileName"));
            resultFile.set_eStatus(rset.getByte("eStatus"));
            resultFile.set_sLogin(rset.getString("sInitials"));
            resultFile.set_sAccumDateTime(rset.getString("sAccumDateTime"));
            resultFile.set_iLastRecordCompleted(rset.getInt("iLastRecordCompleted"));
            resultFile.set_idScat(rset.getInt("idScat"));
            resultFile.set_iBadRecords(rset.getInt("iBadRecords"));
            resultFile.set_iRecordsCompleted(rset.getInt("iRecordsCompleted"));
            resultFile.set_iAccumProcessPid(rset.getInt("iAccumProcessPid"));
            resultFile.set_iFiscalYearStart(rset.getInt("iFiscalYearStart"));
            // bScheduled becomes true only when the stored value is exactly 1. Any other number,
            // or a NULL that getInt reads as 0, gives false.
            resultFile.set_bScheduled( (rset.getInt("bScheduled") == 1) ? true : false );
            resultFile.set_iBeforeRange(rset.getInt("iBeforeRange") );
            resultFile.set_iAfterRange(rset.getInt("iAfterRange"));
            resultFile.set_iNoDateForRange(rset.getInt("iNoDateForRange"));
            resultFile.set_iAcctUnit(rset.getInt("iAcctUnit"));
            resultFile.set_sDbName(rset.getString("sDbName"));
            // getObject is checked first, so a NULL iSelectedFld is detected before getInt and
            // mapped to 0.
            resultFile.set_iSelectedFld(rset.getObject("iSelectedFld") != null ? rset.getInt("iSelectedFld") : 0);
            resultFile.set_sDescription1(rset.getString("sDescription1"));
            resultFile.set_sDescription2(rset.getString("sDescription2"));
            resultFile.set_sDescription3(rset.getString("sDescription3"));
            resultFile.set_sDescription4(rset.getString("sDescription4"));
            resultFile.set_sDescription5(rset.getString("sDescription5"));
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.loadResultFile: " + sql, e);
            }
            return false;
        } finally {
            closeResources(rset, stmt);
        }
        return true;
    }

    /**
     * Batch loading is not offered by this store. processResultFiles hands out ids page by page,
     * and loadResultFile can then fill each one.
     */
    @Override
    public Iterable<StatResultFile> loadResultFiles(int offset, int count) {
        throw new UnsupportedOperationException("batch loading not implemented for MySQL");
    }

    /**
     * Same as above for saved queries: page the ids with processSavedQueries and load each one
     * with loadSavedQuery.
     */
    @Override
    public Iterable<StatSavedQuery> loadSavedQueries(int offset, int count) {
        throw new UnsupportedOperationException("batch loading not implemented for MySQL");
    }

    /**
     * Copies every SAVED_QUERY column that the two write methods use into savedQuery. It also
     * reads eCallNoPriority, iAcctUnit, sDbName and sReviewFileName, which only updateSavedQuery
     * writes. Returns false when id has no row or the query fails. The e* fields are written with
     * setInt but read with getByte, so values from -128 to 127 read back as stored.
     */
    @Override
    public boolean loadSavedQuery(int id, StatSavedQuery savedQuery) {
        final String sql = "SELECT * FROM SAVED_QUERY WHERE idSavedQuery=?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, id);
            rset = stmt.executeQuery();
            if (!rset.first()) {
                return false;
            }
            savedQuery.set_idSavedQuery(rset.getInt("idSavedQuery"));
            savedQuery.set_bIsDisplayableSavedQuery(rset.getBoolean("bIsDisplayableSavedQuery"));
            savedQuery.set_sSavedQueryName(rset.getString("sSavedQueryName"));
            savedQuery.set_sLogin(rset.getString("sInitials"));
            savedQuery.set_sDateCreated(rset.getString("sDateCreated"));
            savedQuery.set_sTimeCreated(rset.getString("sTimeCreated"));
            savedQuery.set_sDateLastRun(rset.getString("sDateLastRun"));
            savedQuery.set_sTimeLastRun(rset.getString("sTimeLastRun"));
            savedQuery.set_eRangeType(rset.getByte("eRangeType"));
            savedQuery.set_eEndCase(rset.getByte("eEndCase"));
            savedQuery.set_eIndexType(rset.getByte("eIndexType"));
            savedQuery.set_sRange(rset.getString("sRange"));
            savedQuery.set_eQueryType(rset.getByte("eQueryType"));
            // The stored character code returns through getByte and a char cast, so 65 becomes 'A'
            // again.
            savedQuery.set_cRecordType((char) rset.getByte("cRecordType"));
            savedQuery.set_bSplitMultiFields(rset.getBoolean("bSplitMultiFields"));
            savedQuery.set_bLimitByTime(rset.getBoolean("bLimitByTime"));
            savedQuery.set_bBaseOnPaidDates(rset.getBoolean("bBaseOnPaidDates"));
            savedQuery.set_bSplitByCopies(rset.getBoolean("bSplitByCopies"));
            savedQuery.set_eTimeResolution(rset.getByte("eTimeResolution"));
            savedQuery.set_bFieldUseFiscalYear(rset.getBoolean("bFieldUseFiscalYear"));
            savedQuery.set_eYearType(rset.getByte("eYearType"));
            savedQuery.set_iYear1(rset.getInt("iYear1"));
            savedQuery.set_iYear2a(rset.getInt("iYear2a"));
            savedQuery.set_iYear2b(rset.getInt("iYear2b"));
            savedQuery.set_eQuarterType(rset.getByte("eQuarterType"));
            savedQuery.set_sQuarter1(rset.getString("sQuarter1"));
            savedQuery.set_sQuarter2a(rset.getString("sQuarter2a"));
            savedQuery.set_sQuarter2b(rset.getString("sQuarter2b"));
            savedQuery.set_eMonthType(rset.getByte("eMonthType"));
            savedQuery.set_sDateMonth1(rset.getString("sDateMonth1"));
            savedQuery.set_sDateMonth2a(rset.getString("sDateMonth2a"));
            savedQuery.set_sDateMonth2b(rset.getString("sDateMonth2b"));
            savedQuery.set_eDayRangeType(rset.getByte("eDayRangeType"));
            savedQuery.set_sDateDay1Start(rset.getString("sDateDay1Start"));
            savedQuery.set_sDateDay1End(rset.getString("sDateDay1End"));
            savedQuery.set_sDateDay2aStart(rset.getString("sDateDay2aStart"));
            savedQuery.set_sDateDay2aEnd(rset.getString("sDateDay2aEnd"));
            savedQuery.set_sDateDay2bStart(rset.getString("sDateDay2bStart"));
            savedQuery.set_sDateDay2bEnd(rset.getString("sDateDay2bEnd"));
            savedQuery.set_iPeriodicDateFld(rset.getInt("iPeriodicDateFld"));
            savedQuery.set_ePeriodicTimeUnit(rset.getByte("ePeriodicTimeUnit"));
            savedQuery.set_bPeriodicUseFiscalYr(rset.getBoolean("bPeriodicUseFiscalYr"));
            savedQuery.set_iNumberOfPeriods(rset.getInt("iNumberOfPeriods"));
            savedQuery.set_iPeriodicStartYear(rset.getInt("iPeriodicStartYear"));
            savedQuery.set_sPeriodicStartQuarter(rset.getString("sPeriodicStartQuarter"));
            savedQuery.set_sDatePeriodicStartMonth(rset.getString("sDatePeriodicStartMonth"));
            savedQuery.set_sDatePeriodicStartDay(rset.getString("sDatePeriodicStartDay"));
            savedQuery.set_eXTabType(rset.getByte("eXTabType"));
            savedQuery.set_iXTabXField(rset.getInt("iXTabXField"));
            savedQuery.set_iXTabYField(rset.getInt("iXTabYField"));
            savedQuery.set_bFastAccumulation(rset.getBoolean("bFastAccumulation"));
            savedQuery.set_eCallNoPriority(rset.getInt("eCallNoPriority"));
            savedQuery.set_iAcctUnit(rset.getInt("iAcctUnit"));
            savedQuery.set_sDbName(rset.getString("sDbName"));
            savedQuery.set_sReviewFileName(rset.getString("sReviewFileName"));
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.loadSavedQuery: " + sql, e);
            }
            return false;
        } finally {
            closeResources(rset, stmt);
        }
        return true;
    }

    /**
     * Passes each cell of column to consumer as (row id, value), in whatever order MySQL returns
     * them, since there is no ORDER BY. An empty column never calls consumer. An SQLException
     * stops the walk, and rows already delivered stay delivered. The column id is concatenated
     * into the text, so this PreparedStatement binds no parameter.
     */
    @Override
    public void processCellsForColumn(int column, BiConsumer<Integer, Long> consumer) {
        final String sql = "SELECT idRow, lCellValue FROM CELL_INT WHERE idColumn = "+column;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            rset = stmt.executeQuery();
            // first() followed by a do/while on next() visits every row exactly once, the first
            // row included. The other process methods below use the same loop shape.
            if (rset.first()) {
                do {
                    // A RuntimeException thrown by consumer is not caught here; it leaves the
                    // method after finally has closed the resources.
                    consumer.accept(rset.getInt("idRow"), rset.getLong("lCellValue"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processCellsForColumn: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Streams the cell values of one row of a result file, ordered by idColumn; only values reach
     * the consumer, not column ids. When paired with processColumns using BY_ID, positions line up
     * only if every column has a cell for this row. A missing cell shifts every later value one
     * place.
     */
    @Override
    public void processCellsForRow(int resultFile, int row, Consumer<Long> consumer) {
        final String sql = "SELECT lCellValue FROM CELL_INT WHERE idResultsFile=? AND idRow=? ORDER BY idColumn";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            stmt.setInt(2, row);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(rset.getLong("lCellValue"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processCellsForRow: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Delivers (idColumn, sColName) for every column of resultFile in the requested order. BY_ID
     * sorts by id and BY_NAME by name. BY_ID_AND_TYPE sorts by id and then eColType, and leaves
     * collection-report columns out. A null order throws NullPointerException from the switch
     * before any query runs.
     */
    @Override
    public void processColumns(int resultFile, ColumnOrder order, BiConsumer<Integer, String> consumer) {
        final StringBuilder buf = new StringBuilder()
            .append("SELECT idColumn, sColName FROM VIEW_COL WHERE idResultsFile=?");
        // Only BY_ID_AND_TYPE adds a filter. It must come before ORDER BY, which is why it is
        // appended in the same piece of text. A constant with no case here would leave the query
        // unordered.
        switch (order) {
            case BY_ID:
                buf.append(" ORDER BY idColumn");
                break;
            case BY_NAME:
                buf.append(" ORDER BY sColName");
                break;
            case BY_ID_AND_TYPE:
                buf.append(" AND bCollectionRpt=0 ORDER BY idColumn, eColType");
                break;
        }
        final String sql = buf.toString();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(rset.getInt("idColumn"), rset.getString("sColName"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processColumns: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Lists the distinct field numbers used by rows of resultFile. With forScat false it covers
     * non-scat rows and reports agency 0 for each. With forScat true it covers scat rows above
     * field 0 and reports each distinct (field, agency) pair, so a field appears once per agency.
     * Scat rows at field 0, where findNoCallRow looks, are never reported.
     */
    @Override
    public void processFieldNumbers(int resultFile, boolean forScat, BiConsumer<Integer, Integer> consumer) {
        // For example, forScat true builds SELECT DISTINCT iRowFldNumber, iAgency FROM VIEW_ROW
        // WHERE idResultsFile=? AND bIsScat=1 AND iRowFldNumber > 0 ORDER BY iRowFldNumber,
        // iAgency. forScat false drops both iAgency parts and uses bIsScat=0.
        final String sql = "SELECT DISTINCT iRowFldNumber" + (forScat ? ", iAgency" : "")
                         + " FROM VIEW_ROW"
                         + " WHERE idResultsFile=?"
                         + " AND bIsScat=" + (forScat ? "1 AND iRowFldNumber > 0" : "0")
                         + " ORDER BY iRowFldNumber" + (forScat ? ", iAgency" : "");
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    // iAgency is in the select list only when forScat is true, so reading it in
                    // the other case would fail; non-scat rows report 0.
                    final int agency = forScat ? rset.getInt("iAgency")
                                               : 0;
                    consumer.accept(rset.getInt("iRowFldNumber"), agency);
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processFieldNumbers: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Passes the id of every result file with eStatus 1, in ascending id order; this is the set
     * processResultFiles and countResultFiles exclude. A failure prints a marker line to standard
     * error before the guarded log.
     */
    @Override
    public void processNeutralResultFiles(Consumer<Integer> idConsumer) {
        final String sql = "SELECT idResultsFile FROM RESULTS_FILE WHERE ( eStatus = '1' ) ORDER BY idResultsFile";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    idConsumer.accept(rset.getInt("idResultsFile"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            System.err.println("Exception in processNeutralResultFiles");
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processNeutralResultFiles: " + sql, e);
            }
        } finally {
            closeResource("processNeutralResultFiles", sql, rset);
            closeResource("processNeutralResultFiles", sql, stmt);
        }
    }

    /**
     * Pages through result files whose eStatus is not 1, in ascending id order. LIMIT ?,? takes
     * the offset first and then the count, so offset 20 with count 10 delivers the 21st to 30th
     * ids. countResultFiles counts the same set. On failure the SQL is logged without the
     * connection-error guard.
     */
    @Override
    public void processResultFiles(int offset, int count, Consumer<Integer> idConsumer) {
        final String sql = "SELECT idResultsFile FROM RESULTS_FILE WHERE NOT (eStatus=1) ORDER BY idResultsFile LIMIT ?,?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, offset);
            stmt.setInt(2, count);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    idConsumer.accept(rset.getInt("idResultsFile"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            statDatabase.logSQLException("MysqlStatisticsDatabase.processResultFiles: " + sql, e);
            System.err.println("Exception in processResultFiles");
            StatTopModel.getInstance().dbConnectionError();
        } finally {
            closeResource("processResultFiles", sql, rset);
            closeResource("processResultFiles", sql, stmt);
        }
    }

    /**
     * Passes every VIEW_ROW id of resultFile, scat and non-scat alike, in unspecified order.
     */
    @Override
    public void processRowIds(int resultFile, Consumer<Integer> consumer) {
        final String sql = "SELECT idRow FROM VIEW_ROW WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(rset.getInt("idRow"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowIds: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Streams the rows of resultFile at fieldNumber. agency also chooses the kind of row: non-null
     * selects that agency's scat rows, null selects non-scat rows, because bIsScat is bound to
     * agency != null. Rows are ordered by sRowValue2, then field, then iRowSequence
     * (orderBySequence true) or sRowValue (false), then agency. The connection and the logger both
     * come from StatDatabase.getInstance(), not from the statDatabase field.
     */
    @Override
    public void processRows(int resultFile, int fieldNumber, Integer agency, boolean orderBySequence, Consumer<RowDto> consumer) {
        final String sql = "SELECT idRow, sRowValue, sRowValue2, eRowFormat FROM VIEW_ROW"
                         + " WHERE idResultsFile=? AND iRowFldNumber=? AND bIsScat=?" + (agency != null ? " AND iAgency=?" : "")
                         + " ORDER BY sRowValue2, iRowFldNumber, " + (orderBySequence ? "iRowSequence" : "sRowValue") + ", iAgency";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = StatDatabase.getInstance().getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            stmt.setInt(2, fieldNumber);
            // true or false is bound for bIsScat. The parameter at position 4 exists only when the
            // agency clause was appended while building the SQL.
            stmt.setBoolean(3, (agency != null));
            if (agency != null) {
                stmt.setInt(4, agency);
            }
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(RowDto.builder()
                            .withId(rset.getInt("idRow"))
                            .withFormat(rset.getInt("eRowFormat"))
                            .withValue(rset.getString("sRowValue"))
                            .withValue2(rset.getString("sRowValue2"))
                            .build()
                    );
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                StatDatabase.getInstance().logSQLException("MysqlStatisticsDatabase.processRows: " + sql, e);
            }
        } finally {
            // Close failures for this method are reported under the caller name getReportRows.
            closeResource("getReportRows", sql, rset);
            closeResource("getReportRows", sql, stmt);
        }
    }

    /**
     * Passes all non-scat rows of resultFile across every field number, grouped by field and
     * sorted by value within each field. Each RowDto carries id, field number, format and value.
     */
    @Override
    public void processRowsForAllFields(int resultFile, Consumer<RowDto> consumer) {
        final String sql = "SELECT idRow, iRowFldNumber, sRowValue, eRowFormat FROM VIEW_ROW"
                         + " WHERE idResultsFile=? AND bIsScat=0 ORDER BY iRowFldNumber, sRowValue";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(RowDto.builder()
                            .withId(rset.getInt("idRow"))
                            .withFieldNumber(rset.getInt("iRowFldNumber"))
                            .withFormat(rset.getInt("eRowFormat"))
                            .withValue(rset.getString("sRowValue"))
                            .build()
                    );
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowsForAllFields: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Uses the same selection and order as processRowsForAllFields, but each RowDto carries
     * eRowCollHiding instead of eRowFormat; that is the column the second list of
     * updateRowFormatting writes.
     */
    @Override
    public void processRowsForCollectionReport(int resultFile, Consumer<RowDto> consumer) {
        final String sql = "SELECT idRow, iRowFldNumber, sRowValue, eRowCollHiding FROM VIEW_ROW"
                         + " WHERE idResultsFile=? AND bIsScat=0 ORDER BY iRowFldNumber, sRowValue";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(RowDto.builder()
                            .withId(rset.getInt("idRow"))
                            .withFieldNumber(rset.getInt("iRowFldNumber"))
                            .withCollHiding(rset.getInt("eRowCollHiding"))
                            .withValue(rset.getString("sRowValue"))
                            .build()
                    );
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowsForCollectionReport: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Passes the row id of every cell stored for column, in unspecified order. Rows with no cell
     * in this column are not reported.
     */
    @Override
    public void processRowsForColumn(int column, Consumer<Integer> idConsumer) {
        final String sql = "select idRow from CELL_INT where idColumn='" + column + "'";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    idConsumer.accept(rset.getInt("idRow"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowsForColumn: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Passes all rows of resultFile, scat and non-scat, sorted by sRowValue, carrying the crosstab
     * column format, sequence and width that updateColumnFormatting writes.
     */
    @Override
    public void processRowsForXtab(int resultFile, Consumer<RowDto> consumer) {
        final String sql = "SELECT sRowValue, idRow, eXTabColFormat, iXTabColSequence, iXTabColWidth"
                         + " FROM VIEW_ROW WHERE idResultsFile=? ORDER BY sRowValue";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            if (rset.first()) {
                do {
                    consumer.accept(RowDto.builder()
                            .withId(rset.getInt("idRow"))
                            .withValue(rset.getString("sRowValue"))
                            .withXtabFormat(rset.getInt("eXTabColFormat"))
                            .withXtabSequence(rset.getInt("iXTabColSequence"))
                            .withXtabWidth(rset.getInt("iXTabColWidth"))
                            .build()
                    );
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowsForXtab: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Collects the rows into a new list instead of streaming them. The list is empty when there
     * are no rows, and holds whatever was read before an SQLException if one occurs.
     */
    @Override
    public List<RowDto> processRowsForXtabExtraction(int resultFile, boolean sortNumeric) {
        final List<RowDto> rowDtos = new ArrayList<>();
        // With sortNumeric, ROUND makes MySQL compare sRowValue2 as a number: 9 and 10 come out as
        // 9, 10. The plain string sort gives 10, 9, because '1' sorts before '9'. Text that is not
        // numeric converts to 0 under MySQL's string-to-number rules.
        final String sql = "SELECT idRow, iRowFldNumber, sRowValue, iRowFldNumber2, sRowValue2, eRowFormat"
                         + " FROM VIEW_ROW WHERE idResultsFile=? ORDER BY " + (sortNumeric ? "ROUND(sRowvalue2), sRowValue" : "sRowValue2, sRowValue");
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile);
            rset = stmt.executeQuery();
            // A plain while on next() works here because nothing has moved the cursor yet; it
            // still reads every row, the first included.
            while (rset.next()) {
                rowDtos.add(RowDto.builder()
                        .withId(rset.getInt("idRow"))
                        .withFieldNumber(rset.getInt("iRowFldNumber"))
                        .withFieldNumber2(rset.getInt("iRowFldNumber2"))
                        .withFormat(rset.getInt("eRowFormat"))
                        .withValue(rset.getString("sRowValue"))
                        .withValue2(rset.getString("sRowValue2"))
                        .build()
                );
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processRowsForXtabExtraction: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return rowDtos;
    }

    /**
     * Pages through displayable saved queries in ascending order of last-run date and then time,
     * both compared as stored strings. offset and count are concatenated into LIMIT offset,count.
     * SELECT * fetches every column, though only idSavedQuery reaches the consumer.
     */
    @Override
    public void processSavedQueries(int offset, int count, Consumer<Integer> idConsumer) {
        final String sql = "select * from SAVED_QUERY where bIsDisplayableSavedQuery='1' order by sDateLastRun, sTimeLastRun limit " + offset + "," + count;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    idConsumer.accept(rset.getInt("idSavedQuery"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processSavedQueries: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Finds the {@code idSavedQuery} associated with the given result file.
     *
     * @param id the result file's identifier
     * @return the associated saved query identifier or {@code -1} if none is found or a problem occurs
     */
    private int queryForResultFile(int id) {
        // -1 remains when no row matches or the query fails; deleteResultFile then uses it in its
        // saved-query delete.
        int queryId = -1;
        final String sql = "select idSavedQuery from RESULTS_FILE where idResultsFile='" + id + "'";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                queryId = rset.getInt("idSavedQuery");
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.queryForResultFile: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
        return queryId;
    }

    /**
     * Passes each CATEGORY range of one scat, section and category to consumer: start letters and
     * number, end letters and number, and description, in unspecified order. Returns false only
     * when the query runs and matches no row; when rows match it returns true after delivering all
     * of them.
     */
    @Override
    public boolean processScatCategories(int scat, int section, int category, Consumer<ScatRow> consumer) {
        final String sql = "select sStartLetters, fStartNumbers, sEndLetters, fEndNumbers, sDescription"
                         + " from CATEGORY where idScat='" + scat + "' and idSection='" + section + "' and idCategory='" + category + "'";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            // An empty result returns before the do/while, so consumer is never called for a row
            // that does not exist.
            if (!rset.first()) {
                return false;
            }
            do {
                consumer.accept(ScatRow.builder()
                        .withStartLetters(rset.getString("sStartLetters"))
                        .withStartNumbers(rset.getFloat("fStartNumbers"))
                        .withEndLetters(rset.getString("sEndLetters"))
                        .withEndNumbers(rset.getFloat("fEndNumbers"))
                        .withDescription(rset.getString("sDescription"))
                        .build()
                );
            } while (rset.next());
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processScatCategories: " + sql, e);
            }
            return true;
        } finally {
            closeResources(rset, stmt);
        }
        return true;
    }

    /**
     * Passes each section table name of a scat, ordered by idSection. With scatId null, a subquery
     * chooses the scat: the idScat of the SECTION row whose sTableName sorts last, with the higher
     * idScat breaking ties. A given id is formatted with %d inside quotes, so only an integer
     * reaches the SQL text.
     */
    @Override
    public void processScatSectionNames(Integer scatId, Consumer<String> consumer) {
        final String sql = "select sTableName"
                         + " from SECTION where idScat = "
                         + (scatId != null
                                ? String.format("'%d'", scatId)
                                : "(select idScat from SECTION order by sTableName DESC, idScat DESC limit 1)"
                           )
                         + " order by idSection";
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    consumer.accept(rset.getString("sTableName"));
                } while (rset.next());
            }
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.processScatSectionNames: " + sql, e);
            }
        } finally {
            closeResources(rset, stmt);
        }
    }

    /**
     * Delegates entirely to StatDatabase; this class runs no SQL of its own for it.
     */
    @Override
    public void replaceSystemInitials() {
        statDatabase.replaceSystemIntials();
    }

    /**
     * Returns the stored eStatus of result file id, or -1 when the file does not exist or the
     * query fails. A value of 1 marks one of the files insertResultFile creates that has not moved
     * on.
     */
    @Override
    public int statusForResultFile(int id) {
        int status = -1;
        final String sql = "SELECT eStatus FROM RESULTS_FILE WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, id);
            rset = stmt.executeQuery();
            if (rset.first()) {
                status = rset.getInt("eStatus");
            }
        } catch (SQLException e) {
            System.err.println("Exception in statusForResultFile");
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.statusForResultFile: " + sql, e);
            }
        } finally {
            closeResource("statusForResultFile", sql, rset);
            closeResource("statusForResultFile", sql, stmt);
        }
        return status;
    }

    /**
     * Overwrites the value of the cell at (row, column); the result file is not part of the match.
     * When no such cell exists, nothing is updated and nothing is reported; insertCell is the
     * method that creates cells.
     */
    @Override
    public void updateCell(int row, int column, long value) {
        final String sql = "update CELL_INT set lCellValue='" + value + "' where idRow='" + row + "' and idColumn='" + column + "'";
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateCell: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Writes every editable setting of column back to its VIEW_COL row, found by idColumn. Unlike
     * insertColumn, it also writes width, type, format and attributes, but never the result file.
     * Returns false on an SQLException and true otherwise, including when idColumn matches no row.
     */
    @Override
    public boolean updateColumn(StatReportColumn column) {
        final String sql = "update VIEW_COL set   sColName='" + StatDatabase.doubleSQLSingleQuotes(column.get_sColName())
            + "', iColumnSequence='" + column.get_iColumnSequence()
            + "', iColumnWidth='" + column.get_iColumnWidth()
            + "', eColType='" + column.get_eColType()
            + "', eColumnFormat='" + column.get_eColumnFormat()
            + "', eColumnAttributes='" + column.get_eColumnAttributes()
            + "', bDerivedColumn='" + b2i(column.get_bDerivedColumn())
            + "', bCollectionRpt='" + b2i(column.get_bCollectionRpt())
            + "', bDisplayAverages='" + b2i(column.get_bDisplayAverages())
            + "', bProjectForInflation='" + b2i(column.get_bProjectForInflation())
            + "', ePaymentRange='" + column.get_ePaymentRange()
            + "', eAverageType='" + column.get_eAverageType()
            + "', eInflationType='" + column.get_eInflationType()
            + "', fInflationMultiplier='" + column.get_fInflationMultiplier()
            + "', fInflationRate='" + column.get_fInflationRate()
            + "' where idColumn='" + column.get_idColumn() + "'";
        Statement stmt = null;
        try {
            stmt = statDatabase.getConnection().createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("StatReportColumn, writeToSQL: " + sql, e);
            }
            return false;
        } finally {
            closeResources(stmt);
        }
        return true;
    }

    /**
     * Stores the row format and the crosstab column format, sequence and width of VIEW_ROW row id.
     * The values come from the params keys row_format, col_format, col_sequence and col_width, and
     * processRowsForXtab reads them back. Each value is turned into text with String.valueOf and
     * bound as a string, leaving MySQL to convert it to the column type.
     */
    @Override
    public void updateColumnFormatting(int id, Parameters params) {
        final String sql = "update VIEW_ROW set eRowFormat=?"
                         + ", eXTabColFormat=?"
                         + ", iXTabColSequence=?"
                         + ", iXTabColWidth=?"
                         + " where idRow=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setString(1, String.valueOf(params.get("row_format").orNull()));
            stmt.setString(2, String.valueOf(params.get("col_format").orNull()));
            stmt.setString(3, String.valueOf(params.get("col_sequence").orNull()));
            stmt.setString(4, String.valueOf(params.get("col_width").orNull()));
            stmt.setInt(5, id);
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateColumnFormatting: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Rewrites only the five description texts of the result file. updateResultFile writes the
     * same five columns, but only for a file in the complete state.
     */
    @Override
    public void updateDescriptions(StatResultFile resultFile) {
        final String sql = "UPDATE RESULTS_FILE SET sDescription1=?, sDescription2=?, sDescription3=?, sDescription4=?, sDescription5=?"
                         + " WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setString(1, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription1()));
            stmt.setString(2, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription2()));
            stmt.setString(3, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription3()));
            stmt.setString(4, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription4()));
            stmt.setString(5, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription5()));
            stmt.setInt(6, resultFile.get_idResultsFile());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateDescriptions: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Writes only the last-run date and time strings held by the object. Unlike insertSavedQuery,
     * it does not replace a null date.
     */
    @Override
    public void updateLastRun(StatSavedQuery savedQuery) {
        final String sql = "UPDATE SAVED_QUERY SET sDateLastRun=?, sTimeLastRun=?"
                         + " WHERE idSavedQuery=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setString(1, savedQuery.get_sDateLastRun());
            stmt.setString(2, savedQuery.get_sTimeLastRun());
            stmt.setInt(3, savedQuery.get_idSavedQuery());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateLastRun: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Writes the editable columns of resultFile back to its RESULTS_FILE row. The five
     * descriptions are included only when the status equals StatResultFile.STATE_COMPLETE; for any
     * other status the stored descriptions stay as they are.
     */
    @Override
    public void updateResultFile(StatResultFile resultFile) {
        final StringBuilder buf = new StringBuilder()
            .append("UPDATE RESULTS_FILE")
            .append(" SET idSavedQuery=?, sResultsFileName=?, eStatus=?, sInitials=?, sAccumDateTime=?, iFiscalYearStart=?");
        if (resultFile.get_eStatus() == StatResultFile.STATE_COMPLETE) {
            buf.append(", sDescription1=?, sDescription2=?, sDescription3=?, sDescription4=?, sDescription5=?");
        }
        // The number of placeholders depends on the status: 17 for a complete file (6 leading, 5
        // descriptions, 5 trailing, 1 key) and 12 otherwise. parameterIndex counts upward, so the
        // trailing bindings land on the right positions in both cases.
        final String sql = buf.append(", iSelectedFld=?, bFldSelected=?, bScheduled=?, iAcctUnit=?, sDbName=? WHERE idResultsFile=?").toString();
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            int parameterIndex = 1;
            stmt.setInt(parameterIndex++, resultFile.get_idSavedQuery());
            stmt.setString(parameterIndex++, resultFile.get_sResultsFileName());
            stmt.setInt(parameterIndex++, resultFile.get_eStatus());
            stmt.setString(parameterIndex++, resultFile.get_sLogin());
            stmt.setString(parameterIndex++, resultFile.get_sAccumDateTime());
            stmt.setInt(parameterIndex++, resultFile.get_iFiscalYearStart());
            // This test must match the one that built the SQL; otherwise the number of bound
            // values would not match the placeholders.
            if (resultFile.get_eStatus() == StatResultFile.STATE_COMPLETE) {
                stmt.setString(parameterIndex++, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription1()));
                stmt.setString(parameterIndex++, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription2()));
                stmt.setString(parameterIndex++, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription3()));
                stmt.setString(parameterIndex++, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription4()));
                stmt.setString(parameterIndex++, StatDatabase.doubleSQLSingleQuotes(resultFile.get_sDescription5()));
            }
            stmt.setInt(parameterIndex++, resultFile.get_iSelectedFld());
            stmt.setBoolean(parameterIndex++, resultFile.get_bFldSelected());
            stmt.setInt(parameterIndex++, b2i(resultFile.get_bScheduled()));
            stmt.setInt(parameterIndex++, resultFile.get_iAcctUnit());
            stmt.setString(parameterIndex++, resultFile.get_sDbName());
            stmt.setInt(parameterIndex++, resultFile.get_idResultsFile());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateResultFile: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Applies two batches of per-row settings: formats sets eRowFormat and collHidings sets
     * eRowCollHiding. Each int[] is read as {idRow, value}, so {42, 3} writes value '3' to row
     * '42'. Each batch has its own try, so an SQLException stops only the rest of that batch and
     * the second batch still runs. Both batches use a separately opened MySQLConnect for
     * statistics, which is closed in the outer finally.
     */
    @Override
    public void updateRowFormatting(Iterable<int[]> formats, Iterable<int[]> collHidings) {
        // uses its own connection rather than the shared one
        final MySQLConnect connect = new MySQLConnect("statistics");
        try {
            connect.openDatabase();
            final Connection conn = connect.getConnection();
            PreparedStatement stmt = null;
            try {
                stmt = conn.prepareStatement("UPDATE VIEW_ROW SET eRowFormat = ? WHERE idRow = ?");
                for (final int[] pair : formats) {
                    // Both numbers are bound as strings for MySQL to convert. pair[1] is the value
                    // and pair[0] the row id, so element order matters. An array shorter than two
                    // elements throws ArrayIndexOutOfBoundsException, which is not caught here.
                    stmt.setString(1, String.valueOf(pair[1]));
                    stmt.setString(2, String.valueOf(pair[0]));
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                if (!StatTopModel.getInstance().dbConnectionError()) {
                    statDatabase.logSQLException("MysqlStatisticsDatabase.updateRowFormatting: " + e, e);
                }
            } finally {
                closeResources(stmt);
            }
            try {
                // The first batch's statement was closed in its finally and is replaced here; the
                // second batch reuses the same private connection.
                stmt = conn.prepareStatement("UPDATE VIEW_ROW SET eRowCollHiding = ? WHERE idRow = ?");
                for (final int[] pair : collHidings) {
                    stmt.setString(1, String.valueOf(pair[1]));
                    stmt.setString(2, String.valueOf(pair[0]));
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                if (!StatTopModel.getInstance().dbConnectionError()) {
                    statDatabase.logSQLException("MysqlStatisticsDatabase.updateRowFormatting: " + e, e);
                }
            } finally {
                closeResources(stmt);
            }
        } finally {
            // closeDatabase runs however the batches ended, so the private connection does not
            // outlive the call.
            connect.closeDatabase();
        }
    }

    /**
     * Writes a saved query back in two UPDATEs keyed by idSavedQuery. The first writes 28 main
     * fields, including eCallNoPriority, iAcctUnit, sDbName and sReviewFileName, which
     * insertSavedQuery leaves out. The second writes the same 26 range, periodic and crosstab
     * fields as insertSavedQuery's second step. The confirmation line on standard output is
     * printed only when both succeed.
     */
    @Override
    public void updateSavedQuery(StatSavedQuery savedQuery) {
        final String sql1 = "UPDATE SAVED_QUERY SET bIsDisplayableSavedQuery=?, sSavedQueryName=?, sInitials=?,"
                          + " sDateCreated=?, sTimeCreated=?, sDateLastRun=?, sTimeLastRun=?, eRangeType=?, eEndCase=?, eIndexType=?,"
                          + " sRange=?, eQueryType=?, cRecordType=?, bSplitMultiFields=?, bLimitByTime=?,"
                          + " bBaseOnPaidDates=?, bSplitByCopies=?, eTimeResolution=?, bFieldUseFiscalYear=?, eYearType=?,"
                          + " iYear1=?, iYear2a=?, iYear2b=?, bFastAccumulation=?, eCallNoPriority=?, iAcctUnit=?, sDbName=?,"
                          + " sReviewFileName=? WHERE idSavedQuery=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql1);
            stmt.setInt(1, b2i(savedQuery.get_bIsDisplayableSavedQuery()));
            stmt.setString(2, savedQuery.get_sSavedQueryName());
            stmt.setString(3, savedQuery.get_sLogin());
            stmt.setString(4, savedQuery.get_sDateCreated());
            stmt.setString(5, savedQuery.get_sTimeCreated());
            // The last-run date is bound as the object holds it; a null date is not replaced here,
            // unlike in insertSavedQuery.
            stmt.setString(6, savedQuery.get_sDateLastRun());
            stmt.setString(7, savedQuery.get_sTimeLastRun());
            stmt.setInt(8, savedQuery.get_eRangeType());
            stmt.setInt(9, savedQuery.get_eEndCase());
            stmt.setInt(10, savedQuery.get_eIndexType());
            stmt.setString(11, savedQuery.get_sRange());
            stmt.setInt(12, savedQuery.get_eQueryType());
            stmt.setInt(13, savedQuery.get_cRecordType());
            stmt.setInt(14, b2i(savedQuery.get_bSplitMultiFields()));
            stmt.setInt(15, b2i(savedQuery.get_bLimitByTime()));
            stmt.setInt(16, b2i(savedQuery.get_bBaseOnPaidDates()));
            stmt.setInt(17, b2i(savedQuery.get_bSplitByCopies()));
            stmt.setInt(18, savedQuery.get_eTimeResolution());
            stmt.setInt(19, b2i(savedQuery.get_bFieldUseFiscalYear()));
            stmt.setInt(20, savedQuery.get_eYearType());
            stmt.setInt(21, savedQuery.get_iYear1());
            stmt.setInt(22, savedQuery.get_iYear2a());
            stmt.setInt(23, savedQuery.get_iYear2b());
            stmt.setInt(24, b2i(savedQuery.get_bFastAccumulation()));
            stmt.setInt(25, savedQuery.get_eCallNoPriority());
            stmt.setInt(26, savedQuery.get_iAcctUnit());
            stmt.setString(27, savedQuery.get_sDbName());
            stmt.setString(28, savedQuery.get_sReviewFileName());
            stmt.setInt(29, savedQuery.get_idSavedQuery());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("StatSavedQuery, writeToSQL1: " + sql1, e);
            }
            // Returning here skips sql2 entirely, so a failed first UPDATE is never followed by
            // the second.
            return;
        } finally {
            closeResources(stmt);
        }

        final String sql2 = "UPDATE SAVED_QUERY SET eQuarterType=?, sQuarter1=?, sQuarter2a=?, sQuarter2b=?,"
                          + " eMonthType=?, sDateMonth1=?, sDateMonth2a=?, sDateMonth2b=?,"
                          + " eDayRangeType=?, sDateDay1Start=?, sDateDay1End=?, sDateDay2aStart=?, sDateDay2aEnd=?,"
                          + " sDateDay2bStart=?, sDateDay2bEnd=?, iPeriodicDateFld=?, ePeriodicTimeUnit=?, bPeriodicUseFiscalYr=?,"
                          + " iNumberOfPeriods=?, iPeriodicStartYear=?, sPeriodicStartQuarter=?, sDatePeriodicStartMonth=?,"
                          + " sDatePeriodicStartDay=?, eXTabType=?, iXTabXField=?, iXTabYField=? WHERE idSavedQuery=?";
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql2);
            stmt.setInt(1, savedQuery.get_eQuarterType());
            stmt.setString(2, savedQuery.get_sQuarter1());
            stmt.setString(3, savedQuery.get_sQuarter2a());
            stmt.setString(4, savedQuery.get_sQuarter2b());
            stmt.setInt(5, savedQuery.get_eMonthType());
            stmt.setString(6, savedQuery.get_sDateMonth1());
            stmt.setString(7, savedQuery.get_sDateMonth2a());
            stmt.setString(8, savedQuery.get_sDateMonth2b());
            stmt.setInt(9, savedQuery.get_eDayRangeType());
            stmt.setString(10, savedQuery.get_sDateDay1Start());
            stmt.setString(11, savedQuery.get_sDateDay1End());
            stmt.setString(12, savedQuery.get_sDateDay2aStart());
            stmt.setString(13, savedQuery.get_sDateDay2aEnd());
            stmt.setString(14, savedQuery.get_sDateDay2bStart());
            stmt.setString(15, savedQuery.get_sDateDay2bEnd());
            stmt.setInt(16, savedQuery.get_iPeriodicDateFld());
            stmt.setInt(17, savedQuery.get_ePeriodicTimeUnit());
            stmt.setInt(18, b2i(savedQuery.get_bPeriodicUseFiscalYr()));
            stmt.setInt(19, savedQuery.get_iNumberOfPeriods());
            stmt.setInt(20, savedQuery.get_iPeriodicStartYear());
            stmt.setString(21, savedQuery.get_sPeriodicStartQuarter());
            stmt.setString(22, savedQuery.get_sDatePeriodicStartMonth());
            stmt.setString(23, savedQuery.get_sDatePeriodicStartDay());
            stmt.setInt(24, savedQuery.get_eXTabType());
            stmt.setInt(25, savedQuery.get_iXTabXField());
            stmt.setInt(26, savedQuery.get_iXTabYField());
            stmt.setInt(27, savedQuery.get_idSavedQuery());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("StatSavedQuery, writeToSQL2: " + sql2, e);
            }
            return;
        } finally {
            closeResources(stmt);
        }
        System.out.println("Statistics: Saved Query " + savedQuery.get_idSavedQuery() + " updated in MySQL ");
    }

    /**
     * Writes only eStatus. Setting a value other than 1 moves a file out of the set
     * processNeutralResultFiles returns and into the set countResultFiles counts.
     */
    @Override
    public void updateStatus(StatResultFile resultFile) {
        final String sql = "UPDATE RESULTS_FILE SET eStatus=? WHERE idResultsFile=?";
        PreparedStatement stmt = null;
        try {
            stmt = statDatabase.getConnection().prepareStatement(sql);
            stmt.setInt(1, resultFile.get_eStatus());
            stmt.setInt(2, resultFile.get_idResultsFile());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase.updateStatus: " + sql, e);
            }
        } finally {
            closeResources(stmt);
        }
    }

    /**
     * Closes a JDBC resource, reporting any exception raised while closing it.
     *
     * @param caller the name of the method that called this method
     * @param sql the SQL statement executed
     * @param resource the JDBC resource to close
     */
    private void closeResource(String caller, String sql, AutoCloseable resource) {
        if (resource == null) {
            return;
        }
        // A failed SQL close is logged under the caller's name and SQL unless a connection error
        // is flagged; any other exception is only printed. Nothing is rethrown, so a close failure
        // inside a finally block never replaces the method's own result.
        try {
            resource.close();
        } catch (SQLException e) {
            System.err.println("Exception in closeResource @ " + caller);
            if (!StatTopModel.getInstance().dbConnectionError()) {
                statDatabase.logSQLException("MysqlStatisticsDatabase(" + caller + "): " + sql, e);
            }
        } catch (Exception e2) {
            System.err.println("Exception in closeResource @ " + caller + ": " + e2);
        }
    }

    /**
     * Closes the given JDBC resources.
     *
     * @param resources the JDBC resources to close
     */
    private void closeResources(AutoCloseable... resources) {
        // Closes in argument order, which is why every caller lists the result set before its
        // statement. A failure on one resource is printed and the loop moves on to the next, and
        // null entries are skipped.
        for (final AutoCloseable resource : resources) {
            if (resource != null) {
                try {
                    resource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Translates a boolean to an integer value to record true or false values
     * in MySQL.
     *
     * @param b the boolean value to translate
     * @return {@code 1} if the value is {@code true}, 0 if it's {@code false}
     */
    private static int b2i(boolean b) {
        return (b ? 1 : 0);
    }
}
