/*
 * Persistent link between one bib and one holding, exposed as an ordered child link with the bib
 * as parent and the holding as child. Only the holding's display position inside the bib is
 * stored. Equality and hashing use the bib and holding pair alone, so the position and id do not
 * affect them.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;

/**
 * JavaBeans for the BibHoldingLink table.
 */
public class BibHoldingLink implements OrderedChildLink<BibRecord, HoldingRecord> {

	// XXX What is a good value for this?
	public static final int MAX_LINKS = 10000;

	/**
	 * The row id is read by no code in this class.
	 */
	@SuppressWarnings("unused") 
	private int id;
	private BibRecord bib;
	private HoldingRecord holding;
	/**
	 * Null when no display order is stored for this holding.
	 */
	private Integer holdingsDisplayOrder;

	protected BibHoldingLink() { }

	BibHoldingLink(BibRecord bib, HoldingRecord holding) {
		this.bib = bib;
		this.holding = holding;
	}

	public RecordType getParentType() {
		return RecordType.BIB;
	}
	
	public RecordType getChildType() {
		return RecordType.HOLDING;
	}

	/**
	 * The parent and child "hashes" are the record ids of the bib and the holding.
	 */
	public Long getParentHash() {
		return bib.getId();
	}

	public Long getChildHash() {
		return holding.getId();
	}

	public BibRecord getParent() {
		return bib;
	}

	public int getPositionInParent() {
		// A missing order maps to MAX_LINKS, so unordered links sort after any stored position
		// below 10000; for example, order 3 gives 3 and null gives 10000.
		return holdingsDisplayOrder != null ? holdingsDisplayOrder.intValue() : MAX_LINKS;
	}
	public void setPositionInParent(Integer pos) {
		this.holdingsDisplayOrder = pos;
	}

	public HoldingRecord getChild() {
		return holding;
	}

	public int getPositionInChild() {
		// The position on the child side is always 1.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof BibHoldingLink) {
			return this.bib.equals(((BibHoldingLink) obj).bib) &&
				this.holding.equals(((BibHoldingLink) obj).holding);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since it combines the same two fields: bib hash h1 and holding
		// hash h2 give h1 + 37 * h2.
		return bib.hashCode() + 37 * holding.hashCode();
	}
}
