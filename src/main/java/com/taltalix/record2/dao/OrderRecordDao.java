/*
 * Declares a bulk lookup that returns the order records for a given collection of record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface OrderRecordDao
{
    Collection<OrderRecord> getAllOrderForRecordKeys(final Collection<RecordKey> recordKeys);
}
