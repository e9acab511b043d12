/*
 * Address owned by a patron record; it replaces the base class's null record key with its own
 * patron key field.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.Address;

public class PatronAddress extends AddressBase<PatronRecord>
implements Address {

	private RecordKey patronKey;

	PatronAddress() {
	}

	public PatronAddress(PatronRecord patron) {
		super(patron);
	}

	@Override
	public RecordKey getRecordKey() {
		return this.patronKey;
	}
}
