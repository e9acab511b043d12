/*
 * Mutable bean for a title paging report item whose toString prints the record key and scan date
 * on two lines.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TitlePagingReportItemBase implements TitlePagingReportItem {
	/**
	 * One formatter shared by all instances, using a 24-hour clock in the JVM default time zone.
	 */
	public static final SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected RecordKey recordKey;
	protected Date dateScanned;
	
	public RecordKey getRecordKey() { return recordKey; }
	public void setRecordKey(RecordKey recordKey) { this.recordKey = recordKey; }

	public Date getDateScanned() { return dateScanned; }
	public void setDateScanned(Date dateScanned) { this.dateScanned = dateScanned; }
	
	/**
	 * recordKey must be non-null, since its toString is called directly; a null scan date prints
	 * as the text null instead of being formatted.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("recordKey = ").append(getRecordKey().toString());
		sb.append("\n");

		sb.append("date = ");
		if (getDateScanned() == null) {
			sb.append("null");
		} else {
			sb.append(m_sdf.format(getDateScanned()));
		}
		sb.append("\n");
		
		return sb.toString();
	}
}
