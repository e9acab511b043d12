package com.taltalix.branch;

import java.util.Date;

/**
 * One calendar rule, matched to locations by code pattern and ordered by display order. Per the
 * field notes below, a rule applies either to a day of the week or to an absolute date, and it
 * marks the library open or closed.
 */
public interface LibraryCalendar
{

	//	UNIQUE_ID_LIBRARYCALENDAR
	public Long getId();

	//	LOCATION_CODE_PATTERN - the location code pattern - default is zero length string
	public String getLocationCodePattern();

	//DISPLAY_ORDER - the order that this rule should be displayed in the calendar - default is min int
	public int getDisplayOrder();

	// DURATION_FLAG	- determine if the library is closed or open - default is open
	public boolean isClosed();

	//	DAY_NUM_OF_WEEK	- the day of the week this rule applies to - null if closed or ABSOLUTE_DATE not null
	public int getDayOfWeek();

	//	ABSOLUTE_DATE - day that this rule applies to - null if closed or DAY_NUM_OF_WEEK not null
	public Date getAbsoluteDate();

	//	ABSOLUTE_DATE as month and day text ("--12-25") - zero length string if none
	public String getAbsoluteDateAsString();

	//	the last day of a range of closed days, as month and day text - zero length string if the rule is one day
	public String getDaysClosedEndDateAsString();

	// TIME_FROM - time of day that the library opens
	public Date getTimeOpen();

	// TIME_TO - time of day that the library closes
	public Date getTimeClose();

	// UNIQUE_ID_USERCATEGORY - the library category code number of the person allowed to edit this entry, 0xFFFF means nobody
	public int getEditableByRoleCodeNum();

	// OWNING_LOCATION - the location code of this person  - zero length string if no edit allowed
	public String getEditableByLocationCode();
}
