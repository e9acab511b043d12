/*
 * Declares a bulk lookup returning payment entries for a collection of order record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecordPaid;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface OrderRecordPaidDao
{
	public Collection<OrderRecordPaid> getAllOrderPaidForRecordKeys(Collection<RecordKey> orderKeys);
}
