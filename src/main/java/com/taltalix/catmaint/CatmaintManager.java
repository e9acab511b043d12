package com.taltalix.catmaint;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * Entries are addressed either by a primitive long id or by a CatmaintLimit. CatmaintEntry.getId
 * returns a Long that may be null, and unboxing null throws NullPointerException, so a null id
 * must be dealt with before calling lockEntry, deleteEntry or setViewed. getRecordKeysAt and
 * processQuery take an offset and a size, so paging depends on the limit giving the same result
 * set between calls.
 */
public interface CatmaintManager {
    /**
     * Add entry to store.
     * @param entry The entry to be added.
     */
    void addEntry(final CatmaintEntry entry);

    /**
     * Unlock the entry for editing.
     * @param nId The entry that will be unlocked.
     */
    void unlockEntry(final long nId);

    /**
     * Lock the entry for editing.
     * @param nId  The entry ID.
     */
    void lockEntry(final long nId);

    /**
     * Check to see if an entry is locked for editing.
     * @param nId The ID of the entry in question.
     * @return True if the entry is locked for editing.  False if the entry is not locked for editing.
     */
    boolean isLocked(final long nId);

    /**
     * Delete entry.
     * @param nId Id of entry to delete.
     */
    void deleteEntry(final long nId);

    /**
     * Delete all entries associated with an individual program code.
     * @param programCode The program code of the entries to delete.
     */
    void deleteEntriesByProgramCode(final String programCode);

    /**
     * Delete all entries with the given IDs in a single request.
     * @param ids The IDs to delete.
     */
    void batchDeleteEntriesByIds(Collection<Long> ids);

    /**
     * Wipe entire catmaint store.
     */
    void deleteAllEntries();

    /**
     * Check if the catmaint entry is marked as viewed.
     * @param nId The ID of the entry in question.
     */
    boolean isViewed(final long nId);

    /**
     * Set the viewed status of the entry.
     * @param nId The ID of the entry.
     * @param bViewed The new viewed status.
     */
    void setViewed(final long nId, final boolean bViewed);

    /**
     * Get the IDs of all viewed catmaint entries.
     */
    Collection<Long> getViewedIds();

    /**
     * Run query to retrieve entries from system.
     * @param catmaintLimit Catmaint limit determining the entries in the resultset.
     * @param nStart Starting offset for retrieved entries.
     * @param nSize The number of entries that will be returned.
     * @return The catmaint entries found.
     */
    Collection<CatmaintEntry> processQuery(final CatmaintLimit catmaintLimit, final int nStart, final int nSize);

    /**
     * Get all IDs from entries in the resultset.
     * @param catmaintLimit The limit used to filter the dataset.
     * @return The IDs of the entries.
     */
    Collection<Long> getIds(final CatmaintLimit catmaintLimit);

    /**
     * Get all record keys from the limit set.
     * @param catmaintLimit The limit used to filter the dataset.
     * @return The record keys.
     */
    Collection<RecordKey> getRecordKeys(final CatmaintLimit catmaintLimit);

    /**
     * Get a range of record keys from the limit set.
     * @param catmaintLimit The limit used to filter the dataset.
     * @param nOffset Starting offset of the range.
     * @param nSize Number of record keys in the range.
     * @return The record keys.
     */
    Collection<RecordKey> getRecordKeysAt(final CatmaintLimit catmaintLimit, final int nOffset, final int nSize);

    /**
     * Get record count of result set.
     * @param catmaintLimit The limit used to filter the dataset.
     * @return The number of records returned.
     */
    int getCount(final CatmaintLimit catmaintLimit);

    /**
     * Remove invalid entries.
     * @param limit Catmaint limit determining the entries in the resultset.
     */
    void removeInvalidEntries(final CatmaintLimit limit);
}
