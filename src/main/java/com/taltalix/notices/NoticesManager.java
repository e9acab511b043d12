/*
 * Manages title paging reports kept per location or per location group. It creates reports with a
 * prepared date, returning a long, lists reports and their unfilled pages, and adds entries. It
 * also sets entries filled or unfilled by record id, updates item scan dates and purges reports
 * older than a given number of days.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

public interface NoticesManager {
	// reports
	public Collection<TitlePagingReport> getTitlePagingReportsForLocation(String location);
	public Collection<TitlePagingReport> getTitlePagingReportsForLocationGroup(long locationGroupId);
	public Collection<TitlePagingReportEntry> getUnfilledTitlePagingReportPages(long reportId);
	public long createTitlePagingReportForLocation(String locationCode, String longname, Date preparedDate);
	public long createTitlePagingReportForLocationGroup(String locationGroupName, long locationGroupId, Date preparedDate);
	public void addPagesToTitlePagingReport(long reportId, Collection<TitlePagingReportEntry> reportEntries);
	public void updateTitlePagingReportEntryProcessedStatus(long reportId, Collection<RecordKey> recordIds, boolean filled);
	public void updateItemDateScanned(Collection<TitlePagingReportItem> reportItems);
	public void purgeOldTitlePagingReports(int daysOld);
}
