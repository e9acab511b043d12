package com.taltalix.diac.dao;

import com.taltalix.diac.stand.RuleInfo;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;

import java.util.Collection;
import java.util.List;

/**
 * Field rule lookups plus storage of the GenRule47 exceptions used by PersistentDiacManager.
 */
public interface StandDao
{
	public RuleInfo getRuleIdForFieldTag(String fieldTag, RecordType recordType);

	List<RuleInfo> getRuleIdsForFieldTag(String fieldTag, RecordType recordType);

	/** Applies the indicators and defaultSubfields to the data and
	 * returns any RuleInfos that match.
	 */
	public Collection<RuleInfo> getRuleInfosForField(VarFieldData field, String recordPrefix);

	/** Applies the indicators and defaultSubfields to the data and
	 * returns any RuleInfos that match.
	 */
	public Collection<RuleInfo> getRuleInfosForField(VarFieldData field);

	/** Change a field's contents to something else by applying the rules to the field data */
	public Collection<String> standField(VarFieldData field);

	/**
	 * Variant of standField that takes the record type as a string and returns a single result.
	 */
	public String standField(VarFieldData field, String recordType);

	/**
	 * Stores one exception. PersistentDiacManager calls this once per string, each with a null id.
	 */
	public void putGenRule47Exception(GenRule47ExceptionImpl ex);

	public void deleteAllGenRule47Exceptions();

	public Collection<String> getGenRule47Exceptions();
}
