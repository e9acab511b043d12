/*
 * Runtime exception whose message is the record ID in brackets, a colon and then the text, as in
 * "[id]:msg". The nested subclasses only mark not-cached, not-loaded and not-locked cases.
 */
package com.taltalix.common.record;

import com.taltalix.record.RecordID;

// Thrown to indicate a problem with a record object

public class RecordException extends RuntimeException {

	public RecordException(RecordID recID, String message) {
		super("[" + recID + "]:" + message);
	}

	public static class NotCached extends RecordException {
		public NotCached(RecordID recID, String message) {
			super(recID, message);
		}
	}
	
	public static class NotLoaded extends RecordException {
		public NotLoaded(RecordID recID, String message) {
			super(recID, message);
		}
	}
	
	public static class NotLocked extends RecordException {
		public NotLocked(RecordID recID, String message) {
			super(recID, message);
		}
	}
}
