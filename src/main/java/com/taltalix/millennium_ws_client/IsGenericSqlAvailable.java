package com.taltalix.millennium_ws_client;

import com.google.common.base.Predicate;
import com.taltalix.EOFactory;

/**
 * The set of databases with Generic SQL enabled for the database instance.
 */
public class IsGenericSqlAvailable implements Predicate< String > {
    /**
     * Determines if Generic SQL is enabled in the database by a specific name.
     * 
     * @param   db          The database name for the determination.
     * @return  {@code true} if Generic SQL is enabled for the specified
     *          database, {@code false} otherwise.
     */
    @Override
    public boolean apply( final String db ) {
        // Matching is an exact test against each name in the gensql_dbs list. With the empty
        // default, any name gives false.
        String sNewDbInfo = EOFactory.getEOString("gensql_dbs", "");
        for (String sDb : sNewDbInfo.split("[\\s,;]+")) {
            if (!sDb.isEmpty() && sDb.equals(db)) {
                return true;
            }
        }
        return false;
    }
}
