/*
 * Pairs a save or delete status with the location entry as it was before the operation. The parent
 * receives the entry as a plain GenrecEntry, and this class keeps the typed reference for
 * getOldEntry.
 */
package com.taltalix.genrec;

/**
 *  Stub object for LocationGenrecResult.
 */

public class LocationGenrecResultStub extends GenrecResultStub
														  implements LocationGenrecResult {

	LocationGenrecEntry oldEntry;

	public LocationGenrecResultStub(int status,
		LocationGenrecEntry oldEntry) {
	  super(status, (GenrecEntry) oldEntry);
		this.oldEntry = oldEntry;
	}

	public LocationGenrecEntry getOldEntry() {
		return oldEntry;
	}

}
