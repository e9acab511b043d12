/*
 * Chooses a CoverageDatabase for an optional affiliation. It builds a database name from the
 * environment's coverage database name, then a feature flag decides whether it returns an
 * extlink-backed database or a MatchDataProxy.
 */
package com.taltalix.sda.erm;

import com.taltalix.EOFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.erm.CoverageDatabase;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.extlink.ExtlinkManager;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.sql.DataSourceSupplier;

public class CoverageDatabaseSupplier {
    
    private final String affiliation;
    
    public CoverageDatabaseSupplier(String affiliation) {
        this.affiliation = affiliation;
    }
    
    public CoverageDatabase get() throws Exception {
        String databaseNameFromEnv = new envvariables().getCovDBName();
        String dbName = databaseNameFromEnv;
        if (affiliation != null) {
            // Example: env name "covdb" with affiliation "east" gives "COVDB_EAST". A null
            // affiliation keeps the env name as it is, with its case unchanged.
            dbName = String.format("%s_%s", databaseNameFromEnv, affiliation).toUpperCase();
        }
        
        if (EOFactory.getEOBoolean("dp_sierra_34095", false)) {
            return new ExtlinkCoverageDatabase(BeanLoader.loadBean(ExtlinkManager.class), dbName, affiliation);
        }
        
        // The data source is always looked up by the unaffiliated database name.
        return new MatchDataProxy(dbName, DataSourceSupplier.get().dataSourceFor(databaseNameFromEnv));
    }
}
