/*
 * Read-only view of one report entry: a record with title, call number, items, patrons and a sort
 * index.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface TitlePagingReportEntry {
	public RecordKey getRecordKey();
	public String getTitle();
	public String getCallNumber();
	public Collection<TitlePagingReportItem> getItems();
	public Collection<RecordKey> getPatrons();
	public int getSortIndex();
}
