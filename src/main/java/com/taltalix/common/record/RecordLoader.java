/*
 * Abstract source of a record's raw response for an ID and opcode; both flags default to false.
 */
package com.taltalix.common.record;

import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;

public abstract class RecordLoader {
	public abstract Response getRecordData(RecordID recID, RecordOp op);

	public boolean isChanged() { return false; }
	public boolean isSupportEmptyLoad() { return false; }
}
