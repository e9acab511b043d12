/*
 * Concrete report item that stores a record key and a scan date in the inherited base fields,
 * either as passed in or read from another item's getters.
 */
package com.taltalix.notices.stub;

import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.TitlePagingReportItemBase;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class TitlePagingReportItemStub extends TitlePagingReportItemBase {

	public TitlePagingReportItemStub(RecordKey recordKey, Date dateScanned) {
		this.recordKey = recordKey;
		this.dateScanned = dateScanned;
	}

    public TitlePagingReportItemStub(TitlePagingReportItem item) {
		this.recordKey = item.getRecordKey();
		this.dateScanned = item.getDateScanned();
	}
}
