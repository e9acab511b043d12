/*
 * Contract for querying record history; UNAVAILABLE is a shared instance whose isAvailable returns
 * false and whose findChanges throws UnsupportedOperationException, so callers should check
 * isAvailable first.
 */
package com.taltalix.record.history;

import com.taltalix.sky.common.query.ResultSet;

public interface RecordHistoryManager {
	public final static RecordHistoryManager UNAVAILABLE = new UnavailableRecordHistoryManager();

	public boolean isAvailable();

	public ResultSet<Change> findChanges( RecordHistoryQuery query );

	public class UnavailableRecordHistoryManager
			implements RecordHistoryManager {
		@Override
		public boolean isAvailable() {
			return false;
		}

		@Override
		public ResultSet<Change> findChanges( RecordHistoryQuery query ) {
			throw new UnsupportedOperationException( "unavailable" );
		}

	}
}
