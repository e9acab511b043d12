package com.taltalix.record2.pile.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;

public interface RecordPileEntryDao extends GenericDao<RecordPileEntry, Long> {

	/**
	 * Get record count for specified record pile.
	 * 
	 * @param recordPile the record pile
	 * @return count of record in the pile
	 */
	public int countFor( RecordPile recordPile );

	public Iterable<RecordKey> listRecordKeysAfter( RecordPile recordPile, RecordKey recordKey, Integer limit );

	/**
	 * Add record keys to pile recreating record pile entries.
	 * 
	 * @param recordPile the record pile
	 * @param recordKeys the record keys to add
	 */
	public void assignRecordKeysTo( RecordPileEntity recordPile, Iterable<RecordKey> recordKeys );

	/**
	 * Add record pile entries based on SQL query.
	 * 
	 * @param recordPile the record pile
	 * @param sql the SQL query
	 */
	public void addUsingSql( RecordPileEntity recordPile, String sql );

	/**
	 * deleteByName calls this before deleting the pile itself and ignores the returned int.
	 */
	public int deleteRecordKeysFrom( RecordPileEntity recordPile );

    /**
     * The pile manager wraps each SQL add and the completion callback in a separate call to this
     * method.
     */
    void runWithinTransaction( Runnable work );

}
