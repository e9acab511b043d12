/*
 * Reads the coverage_db_names table to list coverage database nodes and to find the node flagged
 * as the consortium database. The overloads that take a DataSource open a connection, delegate to
 * the Connection overloads and then close it, while the Connection overloads leave closing to the
 * caller. The consortium node is cached in a static field that is filled as a side effect of
 * listing the nodes, so later checks skip the query. If no row has indicator 1, the cache stays
 * null and every check queries again.
 */
package com.taltalix.erm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.sql.DataSource;

public class ERMConsortSQLUtil {

    private static final String COVERAGE_DB_NAMES = "coverage_db_names";
    private static final String DATABASE_NODE = "database_node";
    private static final String CONSORTIUM_INDICATOR = "consortium_indicator";

    /** database node of consortium database */
    private static String m_sConsortiumDatabaseNode = null;

    public static boolean isConsortiumDB(String sDatabaseNode,
        DataSource dataSource) {
        boolean result = false;
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            result = isConsortiumDB(sDatabaseNode, conn);
        } catch (Exception e) {
            // Any failure, including a null sDatabaseNode, gives false, and the connection is
            // still closed.
            System.err.println("Failed to check if consortium db: " + e);
            e.printStackTrace();
            ERMConsortSQLUtil.closeConnectionIgnoreError(conn);
            return false;
        }
        ERMConsortSQLUtil.closeConnectionIgnoreError(conn);
        return result;

    }

    public static boolean isConsortiumDB(String sDatabaseNode, Connection conn) {
        // The query runs only while the cache is null; equalsIgnoreCase against a null cache
        // returns false, so with no flagged row every node counts as non-consortium.
        getConsortiumDBNode(conn); // make sure the db name set
        return sDatabaseNode.equalsIgnoreCase(m_sConsortiumDatabaseNode);
    }

    private static String getConsortiumDBNode(Connection conn) {
        if (m_sConsortiumDatabaseNode == null) {
            getCoverageDBNodes(conn);
        }
        return m_sConsortiumDatabaseNode;
    }

    public static Vector getCoverageDBNodes(DataSource dataSource) {
        // Stays null when no connection can be obtained, so callers can get null here rather than
        // an empty Vector.
        Vector result = null;
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            result = getCoverageDBNodes(conn);
        } catch (Exception e) {
            System.err.println("Failed to get coverage db nodes: " + e);
            e.printStackTrace();
        }
        ERMConsortSQLUtil.closeConnectionIgnoreError(conn);
        return result;
    }

    /**
     * getCoverageDBNodes must be called prior to getting the consort database
     */
    private static Vector getCoverageDBNodes(Connection conn) {

        Vector<String> resultList = new Vector<String>();
        String query =
            "select " + DATABASE_NODE + " , " + CONSORTIUM_INDICATOR
                + " from " + COVERAGE_DB_NAMES;
        ResultSet set = null;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            set = stmt.executeQuery(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query returns an empty list, after the statement is closed.
        if (set == null) {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
            return resultList;
        }
        try {
            while (set.next()) {
                String sDatabaseNode = set.getString(DATABASE_NODE);
                resultList.add(sDatabaseNode);
                int nIndicator = set.getInt(CONSORTIUM_INDICATOR);
                // With several rows flagged 1, the last one read wins: rows A(1), B(0), C(1) cache
                // C. Other indicator values never clear an earlier match.
                if (nIndicator == 1) {
                    m_sConsortiumDatabaseNode = sDatabaseNode;
                }
            }

        } catch (SQLException e) {
            // An error partway through the rows keeps the nodes already read in the returned list.
            e.printStackTrace();
        }
        try {
            set.close();
        } catch (Exception e) {
        }
        try {
            stmt.close();
        } catch (Exception e) {
        }
        return resultList;

    }

    /**
     * A null connection is skipped, and close errors are logged rather than thrown.
     */
    private static void closeConnectionIgnoreError(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            System.err.println("Failed to close SQL connection: " + e);
            e.printStackTrace(System.out);
        }
    }
}
