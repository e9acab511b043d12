/*
 * Pairs a record type with a query and its SQL form.
 */
package com.taltalix.record2;

public interface SuppressRule
{

	RecordType getRecordType();

	String getQuery();

	String getSqlQuery();
}
