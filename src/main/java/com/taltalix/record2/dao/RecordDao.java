/*
 * Persistence contract for records: creating records and local records, lookups by id, key or
 * token (optionally filtered by type), raw SQL row retrieval for sets of keys, ordering of item
 * keys under a bib, and saving, deleting and purging. It also exposes Hibernate session operations
 * (evict, flush, lock) and Criteria creation for callers that query outside this interface.
 */
package com.taltalix.record2.dao;

import com.taltalix.branch.LocationGroup;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;

public interface RecordDao {

	Record createRecord(RecordId recId);
	LocalRecord<?> createLocalRecord(RecordId bibId, InstRecord instRec, RecordToken rectoken);


	Record findById(RecordId recId);

	Record findByKey(RecordKey recKey);
	Collection<Record> findByKeys(Collection<RecordKey> keys);
	Collection<Record> getByKeys(Collection<? extends RecordToken> tokens);
	public Collection<Record> findByKeys(Collection<RecordKey> keys, RecordType recordType);
	Collection<Record> findByIds(Collection<RecordId> recordIds);
	/**
	 * Rows come back as Object arrays whose layout follows the select clause the caller supplies.
	 */
	List<Object[]> loadSqlDataForKeys(Collection<RecordKey> keys, String selectClause, String fromClause,
			List<String> joinClauses, String whereClause, int primaryJoinFlag, String orderClause);
	List<Object[]> loadSqlDataWithCondtionsForKeys(Collection<RecordKey> keys,String selectClause, String fromClause,
			List<String> joinClauses, String whereClause, int primaryJoinFlag, String orderClause, List<String> conditions,
			String groupClause);

	/**
	 * Returns item keys for the bib; doSort, the location group and the scope arguments control
	 * ordering and filtering.
	 */
	List<RecordKey> sortItemsForBib(RecordKey bibKey, List<RecordKey> itemKeys,
				boolean doSort, LocationGroup locationGroup, boolean inScopeOnly, int scopeId);

	void persistRecord(Record record);
	/**
	 * Deprecated; purgeRecord is the non-deprecated removal call here.
	 */
	@Deprecated
	void deleteRecord(Record record);

	@Deprecated
	void deleteRecord(Record record, Date deletionDate);

	void purgeRecord(Record record);

    void evict(Object obj);

    Criteria createCriteria  (Class classsRef);
    void flush();
	void lock(Object bibRecordImplementation);



}
