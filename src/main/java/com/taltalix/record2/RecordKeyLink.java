package com.taltalix.record2;

public interface RecordKeyLink {
	/**
	 * RecordLink hides this with 10_000, so the value seen depends on which interface MAX_LINKS is
	 * referenced through.
	 */
	public final static int MAX_LINKS = 1000;
	
	/**
	 * 
	 * @return the parent RecordKey's RecordType
	 */
	RecordType getParentType();

	/**
	 * 
	 * @return the child RecordKey's RecordType
	 */
	RecordType getChildType();

	/**
	 * 
	 * @return the parent hash
	 */
	Long getParentHash();

	/**
	 * 
	 * @return the ordering of applicable links
	 */
	int getPositionInParent();

	/**
	 * 
	 * @return the child hash
	 */
	Long getChildHash();

	/**
	 * 
	 * @return the ordering of applicable links
	 */
	int getPositionInChild();
}
