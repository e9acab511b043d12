package com.taltalix.recordprofile;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;

import java.util.Collection;

/**
 * VarFieldDisplay. The display field and variable-length fields of a record.
 */
public interface VarFieldDisplay
{
	/**
	 * getRecordKey
	 * @return key.
	 */
	public RecordKey getRecordKey();
	
	/**
	 * getDisplayField
	 * @return displayField.
	 */
	public String getDisplayField();

	/**
	 * getFields
	 * @return vardata field.
	 */
	public Collection<VarFieldData> getFields();
}
