/*
 * Holds a record type code and a record number in mutable fields and returns them through the
 * RecordKey getters, so a key can be built from known values and passed wherever a RecordKey is
 * needed.
 */
package com.taltalix.transitbox;

/**
 * A stub implementation of <code>RecordKey</code>.
 */
public class RecordKeyStub implements RecordKey {
	
	private char recordTypeCode;
	private int recordNumber;
	
	/**
	 * The code comes first and the number second; neither is checked.
	 */
	public RecordKeyStub(char code, int recordNum) {
		recordNumber=recordNum;
		recordTypeCode=code;
	}
	
	/**
	 * @see com.taltalix.transitbox.RecordKey#getRecordTypeCode()
	 */
	public char getRecordTypeCode() {
		return recordTypeCode;
	}
	
	public void setRecordTypeCode(char recordTypeCode) {
		this.recordTypeCode = recordTypeCode;
	}

	/**
	 * @see com.taltalix.transitbox.RecordKey#getRecordNumber()
	 */	
	public int getRecordNumber() {
		return recordNumber;
	}
	
	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

}
