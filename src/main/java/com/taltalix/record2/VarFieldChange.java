/*
 * Pairs a field delta with the field as it stood before, and prints them as "delta:oldField".
 */
package com.taltalix.record2;

public class VarFieldChange {

	VarFieldDelta delta;
	VarField oldField;

	public VarFieldChange(VarFieldDelta delta, VarField oldField) {
		this.delta = delta;
		this.oldField = oldField;
	}

	public VarFieldDelta getDelta() {
		return delta;
	}

	public VarField getOldField() {
		return oldField;
	}

	@Override
	public String toString() {
		return getDelta() + ":" + getOldField();
	}
}
