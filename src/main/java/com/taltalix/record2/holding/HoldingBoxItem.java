package com.taltalix.record2.holding;

import com.taltalix.record2.RecordId;

/**
 * Public interface to holding box item field data.
 */
public interface HoldingBoxItem extends HoldingInfoField<HoldingBoxItem> {
	/**
	 * The item record placed in the box, from 963 subfield r.
	 */
	public RecordId getItemRecordId();
	public void setItemRecordId(RecordId itemRecordId);
}
