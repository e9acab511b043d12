package com.taltalix.record2;

public interface RecordLink<P extends Record, C extends Record> extends RecordKeyLink {
	/**
	 * Hides RecordKeyLink.MAX_LINKS. Through RecordLink it reads 10_000, through RecordKeyLink
	 * 1000.
	 */
	final static int MAX_LINKS = 10_000;

		/**
		 * 
		 * @return the parent record
		 */
		P getParent();

		/**
		 * 
		 * @return the ordering of applicable links
		 */
		@Override
		int getPositionInParent();

		/**
		 * 
		 * @return the child record
		 */
		C getChild();

		/**
		 * 
		 * @return the ordering of applicable links
		 */
		@Override
		int getPositionInChild();

}
