package com.taltalix.record2.dao;

import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * Handles the persistence of {@link com.taltalix.record2.ItemRecord} objects.
 */
public interface ItemRecordDao {
    /**
     * 
     * @param itemKeys collection of keys to search on
     * @return item records for given keys. a key with an empty list of records is
     * valid, ie, a call with a key that doesn't exist
     */
    Collection<ItemRecord> getAllItemForRecordKeys(Collection<RecordKey> itemKeys);
        
}
