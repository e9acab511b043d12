/*
 * Persistence contract for ERM holdings: it stores and deletes single ErmHoldingImpl objects and
 * looks up holdings by one record key, by several keys with a tag string, or by several keys with
 * tag and type collections.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ErmHolding;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface ErmHoldingDao
{
    void persist(ErmHoldingImpl holding);

    void remove(ErmHoldingImpl holding);

    Collection<ErmHoldingImpl> getHoldingsFor(RecordKey recordKey);

    Collection<ErmHolding> getAllHoldingsForRecordKeys(Collection<RecordKey> recordKeys, String tags);

    Collection<ErmHolding> getAllHoldingsByTagAndType(Collection<RecordKey> recordKeys, Collection<String> tags, Collection<String> types);
}
