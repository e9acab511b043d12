package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.List;

/**
 * dao interface for create/maintain suppress rules
 * 
 * 
 */
public interface SuppressRuleDao {

	/**
	 * deletes all suppress rules
	 * 
	 */
	public void deleteAllSuppressRules();

	/**
	 * create or update a suppress rule
	 * 
	 * @param rule
	 */
	public void persist(SuppressRuleImpl rule);

	/**
	 * simle getter.
	 * 
	 * @param recType
	 * @return the suppress rule for a given record type.
	 */
	public SuppressRuleImpl getSuppressRuleForRectype(RecordType recType);

	/**
	 * method to calculate suppression for a single record.
	 * 
	 * @param recKey
	 * @return suppress rule applied to rec.
	 */
	Boolean calcSuppression(RecordKey recKey);

	/**
	 * method to get list of records that should be set to suppressed
	 * 
	 * @param recType
	 * @param rule
	 * @param limitSubClause
	 */
	List<Long> getToBeSuppressed(RecordType recType, SuppressRuleImpl rule, String limitSubClause);

	/**
	 * method to get list of records that should be set to un-suppressed
	 * 
	 * @param recType
	 * @param rule
	 * @param limitSubClause
	 */
	List<Long> getToBeUnsuppressed(RecordType recType, SuppressRuleImpl rule, String limitSubClause);

	/**
	 * method to create the portion of a where clause that limits to a range of
	 * records.
	 * 
	 * @param key1
	 * @param key2
	 */
	public String buildRecordRangeLimit(RecordKey key1, RecordKey key2);

	/**
	 * method to create hte portion of a where clause that limits to a list of
	 * specific records
	 * 
	 * @param keyList
	 */
	public String buildRecordListLimit(List<RecordKey> keyList);
}
