/*
 * Location field type bound to holding records; both constructors defer to LocationFieldBase, and
 * the parent one is what HoldingRecordImpl.newLocationInstance calls.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.RecordKey;

/**
 * For LocationField implementation support of HoldingRecord objects
 */
public class HoldingLocationFieldImpl extends LocationFieldBase<HoldingRecord> implements LocationField<HoldingRecord> {

	@SuppressWarnings("unused")
	private RecordKey parentKey;

	HoldingLocationFieldImpl() {
		super();
	}


	HoldingLocationFieldImpl(HoldingRecord parent) {
		super(parent);
	}

}
