package com.taltalix.record2.dao;

import com.google.common.base.Function;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordToken;

import java.util.Collection;
import java.util.Map;

/**
 * Interface for batch loading of records.
 *
 */
public interface BatchRecordLoader {

	/**
	 * Looks up the Records by token.
	 * 
	 * @param tokens
	 * @return a map of tokens to records
	 */
	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens);

	/**
	 * Looks up the Records by token.
	 * 
	 * For any instance records that have to be created, they are associated with the given parent.
	 * 
	 * @param tokens
	 * @return a map of tokens to records
	 */
	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens,
			InstRecord parent);

	/**
	 * Looks up the Records by token.
	 * 
	 * For any instance records that have to be created, they are associated with the InstRecord given by the instLookUpFn.
	 * 
	 * @param tokens
	 * @return a map of tokens to records
	 */
	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens,
			Function<RecordToken, InstRecord> instLookUpFn);


}
