/*
 * Address owned by an order record; it replaces the base class's null record key with its own
 * order key field.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.Address;

public class OrderAddress extends AddressBase<OrderRecord> implements Address {

	private RecordKey orderKey;

	OrderAddress() {
	}

	public OrderAddress(OrderRecord record) {
		super(record);
	}

	@Override
	public RecordKey getRecordKey() {
		return this.orderKey;
	}
}
