/*
 * A single membership row linking a pile to the hash of one record key.
 */
package com.taltalix.record2.pile.dao;

public class RecordPileEntry {
	
	public static RecordPileEntry belongingTo( RecordPileEntity pile, Long recordKeyHash ) {
		RecordPileEntry entry = new RecordPileEntry();
		entry.pile = pile;
		entry.recordKeyHash = recordKeyHash;
		return entry;
	}
	
	private Long id;
	private RecordPileEntity pile;
	private Long recordKeyHash;

}
