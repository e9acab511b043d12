package com.taltalix.record2.dao;

import com.taltalix.record2.LocationField;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.RecordKey;

/**
 * Actual implementation of the LocationField for Programs.
 */
public class ProgramLocationFieldImpl extends LocationFieldBase<ProgramRecord> implements LocationField<ProgramRecord> {
	private RecordKey parentKey;
	

	/**
	 * Default constructor.
	 */
	ProgramLocationFieldImpl() {
	}

	/**
	 * Constructor for new location fields. For use in {@link ProgramRecordImpl#newLocationInstance()}.
	 * 
	 * @param parent Parent object.
	 */
	ProgramLocationFieldImpl(ProgramRecord parent) {
		// Binds the field to its owning program. newLocationInstance creates fields through this
		// constructor.
		super(parent);
	}
}
