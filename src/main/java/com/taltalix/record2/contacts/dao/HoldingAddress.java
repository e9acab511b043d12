/*
 * Address owned by a holding record; it replaces the base class's null record key with its own
 * holding key field.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.Address;

public class HoldingAddress extends AddressBase<HoldingRecord>
implements Address {

	private RecordKey holdingKey;

	HoldingAddress(){}

	public HoldingAddress(HoldingRecord record){
		super(record);
	}

	@Override
	public RecordKey getRecordKey(){
		return this.holdingKey;
	}
}
