/*
 * Operations to create a title paging report or look one up by id, add entries to it and mark it
 * completed.
 */
package com.taltalix.notices;

public interface LyngsoeNoticesManager {
	public LyngsoeTitlePagingReport createTitlePagingReport();
	public LyngsoeTitlePagingReport findTitlePagingReportById(long reportId);
	public void addEntriesTo(LyngsoeTitlePagingReport report, Iterable<LyngsoeTitlePagingReport.Entry> reportEntries);
	public void markCompleted(LyngsoeTitlePagingReport report);
}
