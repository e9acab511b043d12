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
        // Matching is a substring test on the raw gensql_dbs value. With the empty default, any
        // non-empty name gives false.
        String sNewDbInfo = EOFactory.getEOString("gensql_dbs", "");
        return sNewDbInfo.contains(db);
    }
}
