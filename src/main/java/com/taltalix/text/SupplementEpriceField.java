/*
 * Record element for a supplement eprice field, adding only constructors and a debug string of
 * name and offsets to SubfieldContainerField.
 */
package com.taltalix.text;

/**
 * 	An element that represents a supplement eprice field.
 */
public class SupplementEpriceField extends SubfieldContainerField {
	public SupplementEpriceField(RecordElement parent, int offs0, int offs1) {
		// Passes false as the user flag.
		this(parent, offs0, offs1, false);
	}
	
	public SupplementEpriceField(RecordElement parent, int offs0, int offs1, boolean user) {
		super(parent, offs0, offs1, user);
	}
	
	public String toString() {
		return "SupplementEpriceField(" +getName()+ ") " + getStartOffset() + "," + getEndOffset();
	}
}
