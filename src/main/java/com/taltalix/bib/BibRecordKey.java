/*
 * Identifies a bib by its record number together with a campus code.
 */
package com.taltalix.bib;

public interface BibRecordKey {
	int getRecordNumber();
	String getCampusCode();
}
