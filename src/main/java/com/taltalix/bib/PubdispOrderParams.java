/*
 * Read-only inputs for listing one bib's items or holdings in pubdisp order, covering filters,
 * suppression, sorting, offset paging, language and client details.
 */
package com.taltalix.bib;

import com.taltalix.record2.RecordKey;

/**
 * Parameters for getting items in pubdisp order.
 */
public interface PubdispOrderParams {

    RecordKey getBibKey();

    String getScopeMask();

    boolean isInScopeOnly();

    boolean isAvailsOnly();

    PubdispSuppressionOption getSuppressionOption();

    boolean isDoSort();

    int getOffset();

    int getPageSize();

    String getLangCode();

    int getMaxLocations();

    String getIp();

    int getPort();

    String getHomeLib();

}
