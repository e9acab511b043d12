/*
 * Pairs a RecordKey with one VarField, both set once in the constructor; toString joins them as
 * key:field.
 */
package com.taltalix.record2;

public class RecordKeyVarField {
	
	private RecordKey recordKey;
	private VarField varField;
	
	public RecordKeyVarField(RecordKey recordKey, VarField varField) {
		this.recordKey = recordKey;
		this.varField = varField;
	}

	public RecordKey getRecordKey() {
		return recordKey;
	}

	public VarField getVarField() {
		return varField;
	}
	
	@Override
	public String toString() {
		return getRecordKey() + ":" + getVarField();
	}
}
