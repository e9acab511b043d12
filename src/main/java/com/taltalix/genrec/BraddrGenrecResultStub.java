/*
 * Keeps the old entry both in the parent and in its own field, so getOldEntry can return the
 * BraddrGenrecEntry type.
 */
package com.taltalix.genrec;

public class BraddrGenrecResultStub extends GenrecResultStub implements
		BraddrGenrecResult {

	BraddrGenrecEntry oldEntry;

	public BraddrGenrecResultStub(int status, BraddrGenrecEntry oldEntry) {
		super(status, oldEntry);
		this.oldEntry = oldEntry;
	}

	public BraddrGenrecEntry getOldEntry() {
		return oldEntry;
	}

}
