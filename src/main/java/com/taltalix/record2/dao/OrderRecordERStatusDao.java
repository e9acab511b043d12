/*
 * Declares a bulk lookup returning the OrderRecordERStatus entries for a given collection of
 * record keys in one call.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecordERStatus;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface OrderRecordERStatusDao
{
    public Collection<OrderRecordERStatus> getAllOrderRecordERStatusForRecordKeys(final Collection<RecordKey> recordKeys);
}
