package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

public interface RecordRangeDao
{
	/**
     * Gets the accounting unit code number for the specified record.
     *
     */
	public Integer getAccountingUnitCodeNum(final RecordId recordId);

	/**
	 * Gives the maximum for one record type; getMaxAcctUnit applies no type filter.
	 */
	public int getMaxAcctUnitByRecordType(RecordType recordType);

	public int getMaxAcctUnit();
}
