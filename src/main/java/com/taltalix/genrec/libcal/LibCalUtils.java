/*
 * Builds a Calendar day-number to lowercase English day-name lookup and wraps library calendars as
 * stubs fixed for display.
 */
package com.taltalix.genrec.libcal;

import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.LibraryCalendarStub;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class LibCalUtils {
	
	static final String COLUMN_DELIMITER = "|", ROW_DELIMITER = "\n";
	
	private LibCalUtils() {}
	
	/**
	 * Short English day names mapped to Calendar constants, e.g. "Mon" to 2.
	 */
	private static final Map<String, Integer> representations = 
			Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK,
					   Calendar.SHORT_FORMAT, Locale.ENGLISH);

	/**
	 * Inverted and lowercased, so 2 maps to "mon"; callers cannot modify it.
	 */
	private final static Map<Integer, String> dayOfWeekMap = 
			Collections.unmodifiableMap(representations.entrySet().stream()
					    .sorted(Map.Entry.comparingByValue()).collect(Collectors.toMap(Map.Entry::getValue, 
					    		e -> e.getKey().toLowerCase())));
	static Map<Integer, String> getDayOfWeekMap() {
		return dayOfWeekMap;
	}
	
	/**
	 * Every element of target, including ones present before the call, gets fixLocationForView
	 * after the new stubs are added.
	 */
	public static void convertPercentsAndAsterisks(Collection<LibraryCalendarStub> target, Collection<? extends LibraryCalendar> source) {
		source.stream().map(LibraryCalendarStub::new).forEach(target::add);
		target.forEach(LibraryCalendarStub::fixLocationForView);
	}
	
}
