package com.taltalix.record;

/**
 * A work record for routing record data.
 */
public class RoutingRecord extends WorkRec.Parent {
	
	/**
	 * The creator and ID are passed unchanged to WorkRec.Parent.
	 */
	public RoutingRecord(Object creator, RecordID id) {
		super(creator, id);
	}
}
