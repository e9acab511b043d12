/*
 * Static factory that builds each node of the holding tree and hands it its parent: record to
 * card, card to card link, card link to box, box to box item.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.holding.HoldingBox;
import com.taltalix.record2.holding.HoldingBoxItem;
import com.taltalix.record2.holding.HoldingCard;
import com.taltalix.record2.holding.HoldingCardlink;

public class HoldingInfoFactory {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private HoldingInfoFactory() {}

	public static HoldingCard newHoldingCard(HoldingRecord record) {
		return new HoldingCardImpl(record);
	}
	
	public static HoldingCardlink newHoldingCardlink(HoldingCard card) {
		return new HoldingCardlinkImpl(card);
	}
	
	public static HoldingBox newHoldingBox(HoldingCardlink cardlink) {
		return new HoldingBoxImpl(cardlink);
	}
	
	public static HoldingBoxItem newHoldingBoxItem(HoldingBox box) {
		return new HoldingBoxItemImpl(box);
	}
}
