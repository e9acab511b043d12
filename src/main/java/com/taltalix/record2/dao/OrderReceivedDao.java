/*
 * Declares a bulk lookup of received-order entries for a whole collection of record keys in one
 * call.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecordReceived;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface OrderReceivedDao
{
    Collection<OrderRecordReceived> getAllOrderReceivedForRecordKeys(final Collection<RecordKey> recordKeys);
}
