/*
 * Mutable BibRecordKey whose record number and campus code are set at construction and can be
 * replaced later; equality is the identity equality inherited from Object.
 */
package com.taltalix.bib;

public class BibRecordKeyBase implements BibRecordKey {
	private int recordNumber;
	private String campusCode;

	public BibRecordKeyBase(int recordNumber, String campusCode) {
		this.recordNumber = recordNumber;
		this.campusCode = campusCode;
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	public String getCampusCode() {
		return campusCode;
	}

	public void setCampusCode(String campusCode) {
		this.campusCode = campusCode;
	}
}
