/*
 * Read-only view of one item on a title paging report: its record key and the date it was scanned.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface TitlePagingReportItem {
	public RecordKey getRecordKey();
	public Date getDateScanned();
}
