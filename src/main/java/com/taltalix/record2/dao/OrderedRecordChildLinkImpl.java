package com.taltalix.record2.dao;

import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.Record;

/**
 * Ordered parent-child link; a position set through this class is never null.
 */
public class OrderedRecordChildLinkImpl<P extends Record, C extends Record> 
	extends RecordLinkImpl<P, C>
	implements OrderedChildLink<P, C>
{
	/**
	 * Sets the position in the parent; a null position is stored as 0.
	 * @param pos The new position.
	 */
	@Override
	public void setPositionInParent(Integer pos)
	{
		super.setPositionInParent(pos == null ? 0 : pos);
	}
}
