/*
 * Declares a batch lookup returning the holding cards for a collection of record keys.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.holding.HoldingCard;

import java.util.Collection;

public interface HoldingCardDao {

	public Collection<HoldingCard> getAllHoldCardsForRecordKeys(
			Collection<RecordKey> bibs);
}
