/*
 * Reads every database_name value from the coverage_db_names table into a Vector, using the
 * inherited doQuery helper with ERM as its first argument.
 */
package com.taltalix;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
This class provides utility methods for running sql queries through the mysql
database.
*/

public class ErmConsortSQLUtil extends com.taltalix.MySQLUtil {

    private static final String ERM = "ERM";
    private static final String COVERAGE_DB_NAMES = "coverage_db_names";
    private static final String COVERAGE_BASENAME = "coverage_";
    private static final String DATABASE_NAME = "database_name";
    

    public static Vector getCoverageDBNames() {
        Vector resultList = new Vector();
        StringBuffer sb = new StringBuffer();
        sb.append("select * from " + COVERAGE_DB_NAMES); 
        try {
            ResultSet set = doQuery(ERM, sb.toString());
            if (set == null) {
                return resultList;
            }
            // Each row is read before advancing, so each name is added once. If the set has no
            // rows, the read throws SQLException, which is printed, and an empty list is returned.
            set.first();
            do {
                resultList.add(set.getString(DATABASE_NAME));
            } while (set.next());   
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
