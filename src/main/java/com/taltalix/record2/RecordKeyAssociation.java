package com.taltalix.record2;

/**
 * This interface may be implemented by objects that reflect associations between
 * Record keys.
 */
public interface RecordKeyAssociation
{
	/**
	 * @return the RecordKey of the child record of the association
	 */
	RecordKey getChildRecordKey();
	
	/**
	 * @return the RecordKey of the parent record of the association
	 */
	RecordKey getParentRecordKey();
}
