package com.taltalix.recordprofile;

import com.taltalix.record2.RecordType;

import java.util.Map;

/**
 * A named profile for one record type and language, with its labels.
 */
public interface ProfileInfo
{
	/**
	 * getName
	 * @return name.
	 */
	public String getName();
	
	/**
	 * getRecordType
	 * @return record type.
	 */
	public RecordType getRecordType();
	
	/**
	 * getLanguage
	 * @return langauge.
	 */
	public String getLanguage();
	
	/**
	 * get Label
	 * @return labels.
	 */
	public Map<String, String> getLabels();	
}
