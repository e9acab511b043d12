package com.taltalix.erm;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 
 * An interface for a Coverage database connection
 */
public interface CoverageDatabase
{
    void closeConnection();

    /**
     * The Provider and load source are passed alongside the Coverage, which itself carries only
     * the provider name string.
     */
    boolean insertCoverage(
        Provider provider, 
        CoverageLoadSource loadSource, 
        Coverage coverage);

    int countCoverage(String sProvider);
    
    boolean isConnected();
    void ensureConnected();

    /**
     * Delete provider from various tables in the database.
     * @return false if an error occurs, true otherwise.
     */
    boolean deleteProvider(String provider);
    
    /**
     * Renames the matching provider (if any) from old name to new name.
     * @return whether the operation succeeded
     */
    public boolean renameProviderCascade(String oldName, String newName);

    
    /**
     * Delete all coverage records last updated prior to the provided lUpdateTime.
     * @param providerName required, drives the delete
     * @param lUpdateTime required, drives the delete
     */
    boolean deleteCoverageOlderThan(String providerName, long lUpdateTime); 
    
    /**
     * Deletes all coverage info for the given provider name.
     * @return whether operation succeeded
     */
    boolean deleteCoverageForProvider(String provider);
    
    /**
     * Takes the same three arguments as insertCoverage.
     */
    public boolean updateCoverage(
        Provider provider, 
        CoverageLoadSource loadSource, 
        Coverage coverage);

    /**
     * Creates a user-defined-field lookup information for the matching provider.
     * @return true if operation succeed, false otherwise
     */
    boolean insertUserDefinedFields(String sProvider, List<String> vNames);
    
    public Map<String, Boolean> readColumnProtections(String provider);
    
    public List<Coverage> loadCoverage(Provider provider, boolean bLoadColumnTypes);
    
    public Map<String, String> readUserDefinedFields(String provider);
    public boolean markProviderActive(String provider, boolean active);
    public boolean markCoverageActive(long coverageId, boolean active);
    /**
     * This group takes the same source, load type and message arguments to pick out a load.
     */
    public boolean isLoadInProgress(CoverageLoadSource source, CoverageLoadType loadType, String message);
    public int countLoadResults(CoverageLoadSource source, CoverageLoadType loadType, String message);
    /**
     * offset and limit page through the results; sortKey and ascending set their order.
     */
    public List<String[]> readLoadResults(CoverageLoadSource source, CoverageLoadType loadType, String message, int offset, int limit, String sortKey, boolean ascending);
    public String[] findLoad(CoverageLoadSource source, CoverageLoadType loadType, String message);
    public int countLoadParameters(CoverageLoadSource source, CoverageLoadType loadType, String message);
    public long findLoadLastUpdated(CoverageLoadSource source, CoverageLoadType loadType, String message);

    /**
     * An overload that also takes a load source follows below.
     */
    public List<Provider> listProvidersOlderThan(long time);
    /**
     * Returns full Coverage objects for one provider name, while readCoverageOlderThan returns
     * rows.
     */
    public List<Coverage> loadCoverageOlderThan(String providerName, long time);
    public boolean deleteCoverage(long id);
    public String getAffiliation();
    public boolean updateUserDefinedFields(String provider, List<String> fieldNames, int fieldCount);
    
    public boolean updateColumnProtections(String provider, Map<String, Boolean> protections);

    /**
     * Returns a Map of provider names to dates, so that the caller can discover what 
     * date the provider was imported.
     * @return Map of provider names to import dates, may be null
     */
    public Map<String, Date> readProviderUpdateTimes();


    public List<Provider> listProvidersOlderThan(CoverageLoadSource source, long time);
    /**
     * The two readCoverageOlderThan overloads differ in shape. Without a provider each row is a
     * List<Object>; with one, the result is a list of strings.
     */
    public List<List<Object>> readCoverageOlderThan(CoverageLoadSource source, long time);
    public List<String> readCoverageOlderThan(CoverageLoadSource source, String provider, long time);

}
