/*
 * Holds a suppress rule for one record type as two query strings, a query and its SQL form, which
 * only the constructor sets; no accessor exposes the id.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.SuppressRule;

/**
 * persistent implementation of {@link SuppressRule}. see
 * {@link SuppressRule} for details
 * 
 * 
 */
public class SuppressRuleImpl implements SuppressRule {

	private long id;
	private RecordType recordType;
	private String query;
	private String sqlQuery;

	/**
	 * Package-private no-arg constructor leaves every field null or zero.
	 */
	SuppressRuleImpl() {
		// empty
	}

	public SuppressRuleImpl(RecordType recordType, String query, String sqlQuery) {
		this.recordType = recordType;
		this.query = query;
		this.sqlQuery = sqlQuery;
	}

	public RecordType getRecordType() {
		return recordType;
	}

	public String getQuery() {
		return query;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

}
