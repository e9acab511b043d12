/*
 * Describes a fixed-position control field that belongs to a parent record and is read and written
 * one character at a time by position, or as raw text slices. Its type is one of three enum
 * constants, each tied to a control number and a maximum length. Only bib, authority and holding
 * record types are listed as valid owners.
 */
package com.taltalix.record2;

import com.taltalix.util.Sets;

import java.util.Set;

public interface ControlField extends Comparable<ControlField> {

	public static final Set<RecordType> VALID_REC_TYPES = Sets.newFrozenSet(
        RecordType.BIB,
        RecordType.AUTHORITY,
        RecordType.HOLDING);

	public Long getId();
    
    public RecordId getParentId();
    
    public char getFieldTypeTag();

    public void setFieldTypeTag(char fieldTypeTag);

    public ControlFieldType getControlType();

    public void setControlType(ControlFieldType controlType);

    public char getControlInfoAt(int pos);

    public void setControlInfoAt(int pos, char controlChar);

    public int getPosition();

    public void setPosition(int sequence);

    public String getRemainder();

    public void setRemainder(String remainder);

    public String getRawInfo();
    
    public String getRawInfoAt(int start, int end);
    
	public enum ControlFieldType {
		y006  (6,  44),
		y007  (7,  44),
		y008  (8,  44);

		private int controlNum;
		private int maxLength;

		private ControlFieldType(int number, int max) {
			controlNum = number;
			maxLength = max;
		}

		public int getControlNum() {
			return controlNum;
		}

		public int getMaxLength() {
			return maxLength;
		}

		/**
		 * Maps only 6, 7 and 8 to constants, by explicit checks; any other number, such as 9,
		 * returns null, so callers must handle a missing type.
		 */
		public static ControlFieldType getByControlNum(int controlNum) {
			if (controlNum == 6) return y006;
			if (controlNum == 7) return y007;
			if (controlNum == 8) return y008;

			return null;
		}
	}
}
