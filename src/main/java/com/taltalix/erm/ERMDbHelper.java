/*
 * Runs one SQL update through a prepared statement on a connection the caller supplies, and
 * reports success as a boolean instead of throwing. Any failure is printed to stderr and also sent
 * to the ERMLogging instance with the SQL text appended. Only the statement is closed here; the
 * connection stays open for the caller.
 */
package com.taltalix.erm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
 * Description: Some ERM specific database helper methods
 *
 */
public class ERMDbHelper {

    /** Execute the given SQL update statement
     *
     * @return true if no errors occurred; false if errors occurred
     */
    public static boolean executeSqlStatement (String sql,
                                               Connection conn) {
        ERMLogging logging = ERMLogging.getInstance();
        PreparedStatement pstmt = null;
           try {
               pstmt = conn.prepareStatement(sql);
               pstmt.executeUpdate();
           } catch (SQLException exc) {
               System.err.println(exc);
            if (logging != null) {
                logging.logMessage("ERMDbHelper-executeSqlStatement()", exc.toString() + " for " + sql);
            }
            return false;
           } catch (Exception exc) {
               // A null connection ends up here, because calling prepareStatement on null throws
               // NullPointerException rather than SQLException.
               if (conn == null)
             System.err.println("Error obtaining a database connection");
               else
             System.err.println(exc);
           if (logging != null) {
            logging.logMessage("ERMDbHelper-executeSqlStatement()", exc.toString() + " for " + sql);
        }
            return false;
           } finally {
               // This runs after the early return false as well. Close errors are swallowed, so
               // the result reflects only the update.
               try {
                   if (pstmt != null)
                       pstmt.close();
               } catch (SQLException exc2) {
               }
           }
        return true;
    }
}
