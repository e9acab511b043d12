/*
 * Holds an optional harvest window widened to whole UTC days. The start moves to 00:00:00 of its
 * day, the end moves to 23:59:59, and a null bound stays null and leaves that side open.
 */
package com.taltalix.oai;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OaiDateRange {

	private Date from;
	private Date until;
	
	public OaiDateRange(Date from, Date until) {
		// Only hours, minutes and seconds are reset, so the milliseconds of each input Date carry
		// over.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		
		if (from != null) {
			cal.setTime(from);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			this.from = cal.getTime(); // From: start of specified day
		}

		if (until != null) {
			cal.setTime(until);
			cal.set(Calendar.HOUR_OF_DAY,23);
			cal.set(Calendar.MINUTE,59);
			cal.set(Calendar.SECOND,59);
			this.until = cal.getTime(); // Until: end of specified day
		}
		
		// Fail here if we are given a bad date range
        if (this.from != null && this.until != null && this.until.compareTo(this.from) < 0) {
            throw new IllegalArgumentException("Bad date range: ["+ from + " to " + until);
        }
	}
	
	public Date getFrom() {
		return this.from;
	}
	
	public Date getUntil() {
		return this.until;
	}
	
	@Override
	public String toString() {
        return getClass().getName() + '[' +
                "from=" + getFrom() + ',' +
                "until=" + getUntil() + ']';
	}
}
