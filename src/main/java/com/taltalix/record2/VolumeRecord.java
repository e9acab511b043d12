/*
 * A record that can be linked to its bibliographic record and return it.
 */
package com.taltalix.record2;

public interface VolumeRecord extends Record {

	void setBibRecord(BibRecord bibRecord);

	BibRecord getBibRecord();

}
