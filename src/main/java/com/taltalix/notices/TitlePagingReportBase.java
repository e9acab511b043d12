/*
 * Mutable bean implementing TitlePagingReport with a setter for each getter. The fields are
 * protected so subclasses can set them directly, and nothing is validated, so any getter may
 * return null.
 */
package com.taltalix.notices;

import java.util.Date;

public class TitlePagingReportBase implements TitlePagingReport {
	protected String longname;
	protected Long codeNum;
	protected Date preparedDate;
	
	public String getLongname() { return longname; }
	public void setLongname(String longname) { this.longname = longname; }

	public Long getCodeNum() { return codeNum; }
	public void setCodeNum(Long codeNum) { this.codeNum = codeNum; }

	public Date getPreparedDate() { return preparedDate; }
	public void setPreparedDate(Date preparedDate) { this.preparedDate = preparedDate; }
}
