/*
 * Report item whose record key and scan date are set as given into the inherited base fields.
 */
package com.taltalix.notices.stub;

import com.taltalix.notices.TitlePagingReportItemBase;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class TitlePagingItemStub extends TitlePagingReportItemBase {
	public TitlePagingItemStub(RecordKey recordKey, Date dateScanned){
		this.recordKey = recordKey;
		this.dateScanned = dateScanned;
	}
}
