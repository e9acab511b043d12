/*
 * Address owned by a contact record; it returns its contact key field as the record key instead of
 * the base class's null.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.ContactRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.Address;

public class ContactRecordAddress extends AddressBase<ContactRecord>
		implements Address {

	private RecordKey contactKey;

	ContactRecordAddress() {
	}

	public ContactRecordAddress(ContactRecord record) {
		super(record);
	}

	@Override
	public RecordKey getRecordKey() {
		return this.contactKey;
	}
}
