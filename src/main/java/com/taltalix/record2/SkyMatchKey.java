/*
 * Ties an id to a bib record key, with a settable MARC 001 flag and SCN number.
 */
package com.taltalix.record2;

public interface SkyMatchKey {
	public abstract Long getId ();

	public abstract RecordKey getBibRecordKey ();

	public abstract boolean isMarc001 ();

	public abstract void setMarc001 (boolean marc001);

	public abstract int getScnNumber ();

	public abstract void setScnNumber (int scnNumber);
}
