/*
 * A title paging report known by its id, with a nested Entry type giving a record, a patron, a
 * hold placement date, a pickup location and the available items.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

public interface LyngsoeTitlePagingReport {
	public Long getId();


	public static interface Entry {
		public RecordKey getRecordId();
		public RecordKey getPatronId();
		public Date getHoldPlacedDate();
		public String getPickupLocation();
		public Collection<RecordKey> getAvailableItems();
	}
}
