/*
 * Report value built directly from an id, a name and a prepared date; the id is a Long and may be
 * null.
 */
package com.taltalix.notices.stub;

import com.taltalix.notices.TitlePagingReportBase;

import java.util.Date;

public class TitlePagingReportStub extends TitlePagingReportBase {
	public TitlePagingReportStub(Long codeNum, String longname, Date preparedDate){
		this.codeNum = codeNum;
		this.longname = longname;
		this.preparedDate = preparedDate;
	}
}
