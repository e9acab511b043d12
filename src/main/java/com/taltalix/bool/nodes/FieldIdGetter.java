/*
 * Looks up a FieldId from a tag, two indicators and a record type.
 */
package com.taltalix.bool.nodes;

import com.taltalix.bool.FieldId;
import com.taltalix.record2.RecordType;

public interface FieldIdGetter {

	FieldId getFieldId(String tag, String ind1, String ind2, RecordType recordType);

}
