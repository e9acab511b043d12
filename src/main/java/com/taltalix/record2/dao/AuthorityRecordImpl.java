/*
 * Authority-record view over the generic RecordImpl. The single-character codes are held as record
 * properties keyed by RecordPropertyId and read back with a blank as the default. The leader and
 * control fields are read and written through the shared record base.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.AuthorityRecord;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;

import java.util.List;

public class AuthorityRecordImpl extends RecordImpl implements AuthorityRecord {
	
	protected AuthorityRecordImpl() {
		super();
	}

	/**
	 * Package-private constructor that binds the record to an existing id.
	 */
	AuthorityRecordImpl(RecordId recId) {
		super(recId);
	}

	public char getMarcType() {
		// Passes a blank as the default value for the MARC type property.
		return getRecordProperty(RecordPropertyId.A_MARC, ' ');
	}

	public void setMarcType(char c) {
		// The char is boxed into a Character before it is stored as the property value.
		setRecordProperty(RecordPropertyId.A_MARC, Character.valueOf(c));
	}
	
	@Override
	public char getCode1() {
		return getRecordProperty(RecordPropertyId.A_CODE1, ' ');
	}

	@Override
	public void setCode1(char c) {
		setRecordProperty(RecordPropertyId.A_CODE1, Character.valueOf(c));
	}

	@Override
	public char getCode2() {
		return getRecordProperty(RecordPropertyId.A_CODE2, ' ');
	}

	@Override
	public void setCode2(char c) {
		setRecordProperty(RecordPropertyId.A_CODE2, Character.valueOf(c));
	}


	public char getSuppressCode() {
		return getRecordProperty(RecordPropertyId.A_SUPPRESS, ' ');
	}

	public void setSuppressCode(char c) {
		setRecordProperty(RecordPropertyId.A_SUPPRESS, Character.valueOf(c));
	}

	public LeaderField getLeaderField() {
		// The leader lives on the record base, so this getter and setLeaderField work on the same
		// object that other users of getRecordBase see.
		return getRecordBase().getLeaderField();
	}

	public void setLeaderField(LeaderField leaderField) {
		getRecordBase().setLeaderField(leaderField);
	}

	@Override
	public List<ControlField> getControlFields() {
		return getRecordBase().getControlFields();
	}

	@Override
	public void setControlFields(List<ControlField> controlFields) {
		getRecordBase().setControlFields(controlFields);
		
	}

}
