/*
 * Links one holding record to one item record and reports an order on each side, so the same link
 * can sort a holding's items and an item's holdings. Both orders are nullable Integers, and when
 * one is unset its getter returns MAX_LINKS, which places unordered links after ordered ones.
 * Equality and hash code depend only on the two linked records, not on the id or the orders.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;

/**
 * Association between a holding record and an item record, with a display order on each side.
 */
public class HoldingItemLink implements OrderedChildLink<HoldingRecord, ItemRecord> {
   /** Position reported when no display order is set. */
	public final static int MAX_LINKS = 10000;

	private int id;
	private HoldingRecord holding;
	private ItemRecord item;
	private Integer itemsDisplayOrder;
	private Integer holdingsDisplayOrder;

	/** Default for Hibernate. */
	protected HoldingItemLink() {
	}

	
	HoldingItemLink(HoldingRecord hr, ItemRecord item) {
		this.holding = hr;
		this.item = item;
	}

	//--------------------------------------------------------------------------
   @Override
	public RecordType getParentType() {
		return RecordType.HOLDING;
	}


	@Override
	public RecordType getChildType() {
		return RecordType.ITEM;
	}

   @Override
	public Long getParentHash() {
		return holding.getId();
	}


	@Override
	public Long getChildHash() {
		return item.getId();
	}


	@Override
	public HoldingRecord getParent() {
		return holding;
	}


	@Override
	public int getPositionInParent() {
		// An unset order reports 10000, so a link with order 3 sorts ahead of a link with no
		// order.
		return itemsDisplayOrder != null ? itemsDisplayOrder.intValue() : MAX_LINKS;
	}


	@Override
	public void setPositionInParent(Integer pos) {
		itemsDisplayOrder = pos;
	}


	@Override
	public ItemRecord getChild() {
		return item;
	}


	@Override
	public int getPositionInChild() {
		return holdingsDisplayOrder != null ? holdingsDisplayOrder.intValue() : MAX_LINKS;
	}


	/**
	 * Takes a primitive int, so unlike setPositionInParent it cannot clear the holding-side order
	 * back to null.
	 */
	void setPositionInChild(int pos) {
		this.holdingsDisplayOrder = pos;
	}
	
	
	//--------------------------------------------------------------------------
	// Object Identity Methods
  @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof HoldingItemLink) {
			// Two links are equal when they join equal holding and item records, whatever their
			// display orders.
			return this.holding.equals(((HoldingItemLink) obj).holding) && this.item.equals(((HoldingItemLink) obj).item);
		}
		return false;
	}


	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal links always share a hash code.
		return holding.hashCode() + 37 * item.hashCode();
	}

}
