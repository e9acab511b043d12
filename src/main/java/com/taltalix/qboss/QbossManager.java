package com.taltalix.qboss;

import com.taltalix.record2.RecordKey;

/**
 * A central access point for the qboss queues, through which changed records are handed on for
 * indexing.
 */
public interface QbossManager
{
	/**
	 * Queues a record for the AWS indexer.
	 * 
	 * @param context the caller's context (connection or session), or null for the default
	 * @param user the number of the user making the change
	 * @param recordKey the changed record
	 * @param action the change code ("A" add/update)
	 */
	public void addToAwsQueue(Object context, int user, RecordKey recordKey, String action);
}
