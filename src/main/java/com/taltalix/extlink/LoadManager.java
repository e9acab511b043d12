/*
 * Every query takes a CoverageLoad: parameter and result counts, a paged and sorted result list of
 * string maps, a string array, a last-update long and an in-progress flag.
 */
package com.taltalix.extlink;

import java.util.Collection;
import java.util.Map;

/**
 * Provides information about coverage loads and their results.
 */
public interface LoadManager {

    public int countParametersFor(CoverageLoad load);

    public int countResultsFor(CoverageLoad load);

    public Collection<Map<String, String>> listResultsFor(CoverageLoad load, int offset, int limit, String sortBy, boolean isAscending);

    public String[] find(CoverageLoad load);

    public long findLastUpdate(CoverageLoad load);

    public boolean isInProgress(CoverageLoad load);

}
