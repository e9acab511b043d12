/*
 * Mutable holder that pairs a record identifier with one variable-length field, so the field can
 * be passed around together with its record.
 */
package com.taltalix.record2;

public class VarFieldMetadata {

	private RecordId recordId; //this is a Record Id class already.
	private VarField varField;
	
	public VarFieldMetadata(RecordId recordId, VarField varField){
		this.recordId = recordId;
		this.varField = varField;
	}

	public RecordId getRecordId() {
		return recordId;
	}

	public void setRecordId(RecordId recordId) {
		this.recordId = recordId;
	}

	public VarField getVarField() {
		return varField;
	}

	public void setVarField(VarField varField) {
		this.varField = varField;
	}

	@Override
	public String toString() {
		return "VarFieldMetadata [recordId=" + recordId + ", varField="
				+ varField + "]";
	}

}
