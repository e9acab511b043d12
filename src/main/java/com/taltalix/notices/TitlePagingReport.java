/*
 * Read-only view of a title paging report: code number, long name and prepared date.
 */
package com.taltalix.notices;

import java.util.Date;

public interface TitlePagingReport {
	public Long getCodeNum();
	public String getLongname();
	public Date getPreparedDate();
}
