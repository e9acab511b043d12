package com.taltalix.extlink;

import java.util.Collection;
import java.util.Map;

/**
 * Manages the coverage data that has been loaded by {@link ProviderManager}
 * instances.
 */
public interface CoverageManager {

    /**
     * Counts entries for one input source, the same key that list and deleteAll take.
     */
    public int countFor(String sInputSource);

    /**
     * iOffset and iLimit page through the results, and sSortBy with isAscending sets their order.
     */
    public Collection<Coverage> list(String sInputSource, int iOffset, int iLimit, String sSortBy, boolean isAscending);

    /**
     * lMillis is named as in the documented OlderThan methods, which take milliseconds from the
     * epoch.
     */
    public Collection<Coverage> listOlderThan(String sInputSource, long lMillis);

    /**
     * Create a report for the given provider, grouped by input source, counting
     * coverage entries that are older than the given time (in milliseconds from
     * the epoch).
     * 
     * @param sProvider
     *            The provider to get the report for.
     * 
     * @param lMillis
     *            The time in milliseconds from the epoch.
     * 
     * @return The report; one map for each input source.
     */
    public Collection<Map<String, Object>> reportOlderThan(String sProvider, long lMillis);

    /**
     * Create a report for the given provider/input source combination, counting
     * coverage entries that are older than the given time (in milliseconds from
     * the epoch).
     * 
     * @param sProvider
     *            The provider to get the report for.
     * 
     * @param sInputSource
     *            The input source to get the report for.
     * 
     * @param lMillis
     *            The time in milliseconds from the epoch.
     * 
     * @return The report; one map for the given input source, or empty if there
     *         are none.
     */
    public Collection<Map<String, Object>> reportOlderThan(String sProvider, String sInputSource, long lMillis);

    /**
     * Returns a boxed Long, the type Coverage.getId uses.
     */
    public Long insert(Coverage coverage);

    /**
     * coll lists the Coverage.Property values that Property.eval reads from coverage.
     */
    public boolean update(Coverage coverage, Collection<Coverage.Property> coll);

    public boolean markActive(long lId, boolean b);

    public boolean markActiveForProvider(String sInputSource, boolean b);

    /**
     * Changes report success as a boolean rather than throwing.
     */
    public boolean deleteById(long lId);

    public boolean deleteAll(String sInputSource);

    /**
     * Delete coverage items which are older than some cutoff.
     * 
     * @param sInputSource
     *            The input source to target for deletion.
     * 
     * @param lMillis
     *            The time in milliseconds from the epoch.
     * 
     * @return Whether the operation was successful.
     */
    public boolean deleteOlderThan(String sInputSource, long lMillis);

}
