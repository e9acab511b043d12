package com.taltalix.record2.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordScopeKey;

import java.util.Collection;
import java.util.List;

/**
 * Scope rows for records, stored as RecordScopeImpl with Long ids through GenericDao.
 */
public interface RecordScopeDao extends GenericDao<RecordScopeImpl, Long>
{
    /**
     * Gets the scopes associated with all of the items
     * associated with a bib
     *
     */
    Collection<RecordScopeImpl> getItemScopesForBib(RecordKey recordKey);

    Collection<RecordScopeImpl> getScopesImplByRecordKey(RecordKey recordkey);

    /**
     * Gets the scope codes associated with the RecordKey.
     * @param recordkey
     * @return the scope codes
     */
    Collection<String> getScopeCodesByRecordKey(RecordKey recordkey);

    /**
     * Returns only the menu ids, whereas getScopesImplByRecordKey returns whole scope rows.
     */
    List<Integer> getScopeMenuIdsByRecordKey(RecordKey recordkey);

    Collection<RecordScopeKey> getScopeKeysForRecordKeys(Collection<RecordKey> recordKeys);

    /**
     * Gets the Collection<String> of scope codes associated with a bib that have the
     * IsAvailableAtLibrary flag set.
     *
     *
     * @param bibKey
     * @param requestable
     * @return the scope codes
     */
    Collection<String> getScopeCodesByRecordKeyAvailableAtLibrary(
            RecordKey bibKey, boolean requestable);

    /**
     * Gives a single scope for one key and one menu id.
     */
    RecordScopeImpl getScopesImplByRecordKeyAndScopeMenuId(RecordKey theKey,
                                                           Integer menuId);

    /**
     * Keyed by the raw record hash rather than by a RecordKey.
     */
    public int updateIsAvailableAtLibraryByRecordHash(Long recordHash,
                                                      boolean isAvailable);

    /**
     * Both the parent and its children are given as Long hashes.
     */
    List<Integer> findMissingScopeMenuIdsForBib(final Long parentHash,
                                                List<Long> childHashes);

    /**
     * Scopes are Long values and record numbers are Integer values. availableAtLibrary is boxed,
     * so callers may pass null.
     */
    List<Integer> findScopeMenuIdsByScopesAndRecordIds(List<Long> scopes, List<Integer> recordNums,
                                                       Boolean availableAtLibrary);

    public boolean isEmpty();

    public void delete(RecordScopeImpl scope);

}
