package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Map;

/**
 * Converts between record keys or ids and their long hashes. It also exposes the cached record
 * metadata campuses.
 */
public interface RecordHashDao {

    /**
     * Boxed Long, so absence can come back as null. The getHash methods return a primitive and
     * cannot do this.
     */
    Long findHash(RecordToken token);

    long getHash(RecordKey key);

    long getHash(RecordId id);

    RecordKey getKey(long hash);

    Collection<Long> getHashesForKeys(Collection<RecordKey> keys);

    Collection<Long> findHashesForKeys(Collection<? extends RecordToken> tokens);

    Map<RecordType, Collection<Long>> getHashesForKeysByRecordType(Collection<RecordKey> keys);

    Map<RecordType, Collection<Long>> findHashesForKeysByRecordType(Collection<? extends RecordToken> tokens);

    /**
     * @return the record metadata campuses.
     */
    Collection<RecordMetadataCampus> getRecordMetadataCampuses();

    /**
     * @param  campus the campus to look up
     * @return whether the given campus is in the cached list of record metadata campuses.
     */
    boolean isCachedCampus(String campus);

    /**
     * Drops cached data, including the campus list that isCachedCampus checks.
     */
    void clearCache();
}
