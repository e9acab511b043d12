/*
 * Persistent link between a bib and an item with an order on both sides. It records where the item
 * sits among the bib's items and where the bib sits among the item's bibs. A missing order on
 * either side reads as MAX_LINKS. Equality uses only the bib and item pair.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;

/**
 * JavaBeans for the BibItemLink table.
 */
public class BibItemLink implements OrderedChildLink<BibRecord, ItemRecord> {

	// XXX What is a good value for this?
	public static final int MAX_LINKS = 10000;

	@SuppressWarnings("unused") 
	private int id;
	private BibRecord bib;
	/**
	 * The position of this bib among the bibs linked to the item; it backs getPositionInChild.
	 */
	private Integer bibsDisplayOrder;
	private ItemRecord item;
	/**
	 * The position of this item among the items linked to the bib; it backs getPositionInParent.
	 */
	private Integer itemsDisplayOrder;

	protected BibItemLink() { }

	BibItemLink(BibRecord bib, ItemRecord item) {
		this.bib = bib;
		this.item = item;
	}

	public RecordType getParentType() {
		return RecordType.BIB;
	}

	public RecordType getChildType() {
		return RecordType.ITEM;
	}

	public Long getParentHash() {
		return bib.getId();
	}

	public Long getChildHash() {
		return item.getId();
	}

	public BibRecord getParent() {
		return bib;
	}

	public int getPositionInParent() {
		// Returns null as 10000, so an item with no stored order sorts after every ordered item.
		return itemsDisplayOrder != null ? itemsDisplayOrder.intValue() : MAX_LINKS;
	}
	public void setPositionInParent(Integer pos) {
		this.itemsDisplayOrder = pos;
	}

	public ItemRecord getChild() {
		return item;
	}

	public int getPositionInChild() {
		// Uses the same fallback on the child side: null reads as MAX_LINKS.
		return bibsDisplayOrder != null ? bibsDisplayOrder.intValue() : MAX_LINKS;
	}
	/**
	 * Package-private setter; the int is autoboxed, so it cannot reset the order to null.
	 */
	void setPositionInChild(int pos) {
		bibsDisplayOrder = pos;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof BibItemLink) {
			return this.bib.equals(((BibItemLink) obj).bib) &&
				this.item.equals(((BibItemLink) obj).item);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses the same pair as equals, bib hash plus 37 times item hash, so equal links hash
		// alike.
		return bib.hashCode() + 37 * item.hashCode();
	}
}
