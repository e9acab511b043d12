/*
 * Mutable bean for a title paging report entry that adds a processed flag beyond the
 * TitlePagingReportEntry interface and has a multi-line toString.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public class TitlePagingReportEntryBase implements TitlePagingReportEntry {
	protected RecordKey recordKey;
	protected boolean isProcessed;
	protected String title;
	protected String callNumber;
	protected int sortIndex;
	/**
	 * The setters store the caller's collections as given, so later changes through the caller's
	 * reference show here.
	 */
	protected Collection<TitlePagingReportItem> items;
	protected Collection<RecordKey> patrons;
	
	public RecordKey getRecordKey() { return recordKey; }
	public void setRecordKey(RecordKey recordKey) { this.recordKey = recordKey; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getCallNumber() { return callNumber; }
	public void setCallNumber(String callNumber) { this.callNumber = callNumber; }

	public int getSortIndex() { return sortIndex; }
	public void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }

	public Collection<TitlePagingReportItem> getItems() { return items; }
	public void setItems(Collection<TitlePagingReportItem> items) { this.items = items; }

	public Collection<RecordKey> getPatrons() { return patrons; }
	public void setPatrons(Collection<RecordKey> patrons) { this.patrons = patrons; }

	public boolean isProcessed() { return isProcessed; }
	public void setProcessed(boolean isProcessed) { this.isProcessed = isProcessed; }

	/**
	 * Writes one "name = value" line per scalar field. Then, only for non-null items and patrons,
	 * it writes the count in brackets, followed by each element's text and a trailing ", ". With
	 * patrons k1 and k2, that line reads "patrons[2]k1, k2, ". recordKey must be non-null, since
	 * its toString is called directly. Each item's own toString spans two lines, so the items line
	 * breaks across them.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("recordKey = ").append(getRecordKey().toString());
		sb.append("\n");

		sb.append("title = ").append(getTitle());
		sb.append("\n");

		sb.append("callNumber = ").append(getCallNumber());
		sb.append("\n");

		sb.append("sortIndex = ").append(getSortIndex());
		sb.append("\n");
		
		sb.append("isProcessed = ").append(isProcessed());
		sb.append("\n");

		Collection<TitlePagingReportItem> c1 = getItems();
		if (c1 != null) {
			sb.append("items[").append(c1.size()).append("]");
			for (TitlePagingReportItem item : c1) {
				sb.append(item.toString());
				sb.append(", ");
			}
			sb.append("\n");
		}
		
		Collection<RecordKey> c2 = getPatrons();
		if (c2 != null) {
			sb.append("patrons[").append(c2.size()).append("]");
			for (RecordKey k : c2) {
				sb.append(k.toString());
				sb.append(", ");
			}
			sb.append("\n");
		}
		
		return sb.toString();
	}
}
