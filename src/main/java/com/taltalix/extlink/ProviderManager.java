package com.taltalix.extlink;

import java.util.Collection;
import java.util.Map;

/**
 * Provides feed management functions.
 */
public interface ProviderManager {

    /**
     * Returns a collection of all resource names which are filtered in user fields.
     * @param field Name of the filter field.  (Should be field 960 or 961.)
     */
    public Collection<String> listUserFields(String field);

    /**
     * Sets the given list of resource names in user fields.
     * @param field Name of the filter field.  (Should be field 960 or 961.)
     * @param values A Collection of resource names.
     */
    public boolean insertUserFields(String field, Collection<String> values);

    /**
     * Sets the list of resource names to add/remove to all user fields of a given type.
     * @param field Name of the filter field.  (Should be field 960 or 961.)
     * @param values A Collection of resource names.
     * @param secondsLimit Positive value for adding to feed or negative for removal.
     */
    public boolean updateUserFields(String field, Collection<String> values, int secondsLimit);

    /**
     * Reads protections applied by default to columns in the feed being managed.
     * @param tableFilter If non-empty, only results for this catalog are returned.
     * @return A map for protected columns.  The key of each element is the name of the current
     *			column.  The value is always the boolean value true.
     */
    public Map<String, Boolean> readColumnProtections(String tableFilter);

    /**
     * Signals whether a column should be protected during updates.
     * @param tableFilter If non-empty, only results for this catalog are changed.
     * @param columns A Map of column protections.  The key of each element is the name of the
     * 		  column.  The value is a boolean indicating if the column should be protected.
     * 		  Only columns with values of true are protected.
     * @return true if the list was updated.
     */
    public boolean updateColumnProtections(String tableFilter, Map<String, Boolean> columns);

    /**
     * Report of resources where the most recent update was before the specified date.
     * @param firstTimestamp Milliseconds since 1970.
     * @return Collection of errors.  These errors are stored in maps.
     */
    public Collection<Map<String, Object>> reportOlderThan(long firstTimestamp);

    /**
     * Report of entries for a resource where the most recent update was before the
     * specified date and within the range of the pending updates.
     * @param resourceName Name of resource or empty string for all resources.
     * @param firstTimestamp Milliseconds since 1970.
     * @return Collection of errors.  These errors are stored in maps.
     */
    public Collection<Map<String, Object>> reportCoverageOlderThan(String resourceName, long firstTimestamp);

    /**
     * Reports when each resource was most recently updated.
     * @return Map where the key is the resource name, and the value is the time in milliseconds
     */
    public Map<String, Long> reportUpdateTimes();

    /**
     * Renames a resource.
     * @param originalName Former resource name.
     * @param newName New resource name.
     * @return Whether the rename was successful.
     */
    public boolean rename(String originalName, String newName);

    /**
     * Deletes a resource.
     * @param originalName Former resource name.
     * @return Whether the delete was successful.
     */
    public boolean deleteByName(String originalName);
}
