/*
 * Address owned by a vendor record; it replaces the base class's null record key with its own
 * vendor key field.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VendorRecord;
import com.taltalix.record2.contacts.Address;

public class VendorAddress extends AddressBase<VendorRecord> implements Address {

	private RecordKey vendorKey;

	VendorAddress() {
	}

	public VendorAddress(VendorRecord record) {
		super(record);
	}

	@Override
	public RecordKey getRecordKey() {
		return this.vendorKey;
	}
}
