/*
 * A read-only view of one calendar event: program and section details, location, the timing of a
 * single session, registration and waitlist counts, and status. It also carries a section UID and
 * an event type, which the implementation's equality rests on, plus hCal-formatted start and end
 * strings for display.
 */
package com.taltalix.record2.program;

import java.util.Date;

public interface CalendarEvent {

	public String getProgramID();

	public String getSectionID();

	public String getProgramName();

	public String getProgramDesc();

	public String getProgramTypeCode();

	public String getProgramTypeDesc();

	public String getProgramNote();

	public String getSectionStatus();

	public String getSectionLocationCode();
	
	public String getSectionLocationDesc();
	
	public String getSectionLocation();

	public String getSectionSeries();

	public String getInstructor();

	public String getSectionNote();
	
	public String getRoom();

	public String getSessionContent();

	public int getSessionDuration();

	public Date getSessionStartDate();

	public Date getSessionEndDate();

	public String getSectionStatusMessage();

	public String getImageURL();

	public String getThumbnailURL();

	public CalendarResultID getSectionUID();

	public CalendarEventType getCalendarEventType();

	public boolean hasPublicNote();

	/**
	 * In CalendarEventImpl these hCal strings use the default time zone and include its numeric
	 * offset.
	 */
	public String getHCalEnd();

	public String getHCalStart();

	public Date getRegOpenDate();

	public int getCurrentWaitlists();

	public int getCurrentRegistrations();

	public int getMaxRegistrations();

}
