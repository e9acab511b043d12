package com.taltalix.recordhash.message;

import com.taltalix.record2.RecordRange;

/**
 * Default implementation of the RecordHashMarshaller.
 * 
 * This uses the basic default record range, record type, record key, and
 * lock result marshallers
 */
public class DefaultRecordHashMarshaller extends RecordHashMarshaller {

	/**
	 * This is called from the base constructor, so it must not depend on instance fields.
	 */
	@Override
	protected Class<? extends RecordRange> getRecordRangeClass() {
		return RecordRange.class;
	}

}
