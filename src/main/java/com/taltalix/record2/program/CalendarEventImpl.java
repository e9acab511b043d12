/*
 * Represents one session of a program section as a calendar event. It is either derived from
 * program, section and session records, or filled in directly through constructors and setters.
 * The record-based constructor copies fields, then derives the end time, location label, status,
 * session content, UID and event type using the static helpers at the bottom. Getters format the
 * values for display: hCal and iCal timestamps, date parts, a merged public note and a minimal
 * iCalendar text. Equality, hashing and ordering use the UID, event type, section id and start
 * date, so these must be set before events are compared or hashed.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.VarField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarEventImpl implements CalendarEvent, Serializable, Comparable<Object> {
	
	private String programID;
	private String programName;
	private String programDesc;
	private String programTypeCode;
	private String programTypeDesc;
	private String programNote;
	private String sectionID;
	private String sectionLocationCode;
	private String sectionLocation;
	private String sectionLocationDesc;
	private String sectionSeries;
	private String instructor;
	private String sectionNote;
	
	private int maxRegistrations;
	private int currentRegistrations;
	private int currentWaitlists;
	
	private Date regOpenDate;
	private String sectionStatus; 
	private String sectionStatusMessage;
	
	private String sessionContent;
	private int sessionDuration;
	private Date sessionStartDate;
	private Date sessionEndDate;
	
	private String thumbnailURL;
	private String imageURL;
	
	/**
	 * Built from the section id and the session content, so sessions of one section with different
	 * starts or durations get different ids.
	 */
	private CalendarResultID uniqueIdentifier;
	
	private CalendarEventType eventType;

	public CalendarEventImpl() {
	}

	/**
	 * Requires non-null program type, registration and status codes, a non-null session start, and
	 * at least one session on the section. The status message stays null here.
	 */
	public CalendarEventImpl(ProgramRecord program, SectionRecord section,
			SectionRecordSession session, String programTypeDesc,
			String locationDesc) {
		// Record numbers get a letter prefix, so record number 12 gives g12 for a program and s12
		// for a section.
		this.programID = "g" + program.getRecordNumber();
		this.programName = program.getProgramName();
		this.programTypeCode = program.getProgramTypeCode().toString();
		this.programDesc = getContent(program.getProgramDesc());
		this.programNote = getContent(program.getProgramNote());
		this.thumbnailURL = getContent(program.getThumbnailUrl());
		this.imageURL = getContent(program.getImageUrl());

		this.sectionID = "s" + section.getRecordNumber();
		this.sectionLocationCode = section.getLocationCode();
		this.sectionSeries = getContent(section.getSectionSeries());
		this.instructor = getContent(section.getInstructor());
		this.sectionNote = getContent(section.getSectionNote());

		this.sessionStartDate = session.getStartDate();
		this.sessionDuration = session.getDurationMinutes();
		// The end is the start plus the duration in minutes, so both fields must be assigned
		// before this line.
		this.sessionEndDate = getSessionEndDate(this.sessionStartDate, this.sessionDuration);

		this.sectionLocationDesc = locationDesc;
		this.sectionLocation = getSectionLocation(sectionLocationCode, sectionLocationDesc);

		this.programTypeDesc = programTypeDesc;

		this.maxRegistrations = section.getMaxSeats();
		this.currentRegistrations = section.getNumOfRegisteredSeats();
		this.currentWaitlists = section.getNumOfWaitlisteddSeats();

		this.regOpenDate = section.getRegistrationOpenDate();
		Character regAllowedCode = program.getRegistrationCode();
		Character sectionStatusCode = section.getStatusCode();
		Date regCloseDate = section.getRegistrationCloseDate();
		int maxWaitlists = section.getMaxWaitListNum();
		Date lastSessionStartDate = getLastSessionForSection(section);

		// The status is delegated to SectionStatusUtil, using the raw codes, the registration
		// window, seat and waitlist limits, current counts and the start of the section's last
		// session.
		this.sectionStatus = SectionStatusUtil.getSectionStatus(sectionStatusCode,
				regAllowedCode,
				this.regOpenDate,
				regCloseDate,
				this.maxRegistrations,
				maxWaitlists,
				this.currentRegistrations,
				this.currentWaitlists,
				lastSessionStartDate);

		// The same start string and duration feed both sessionContent and the UID's content part,
		// so the two stay consistent.
		String startDateStr = session.getStartDateStr();
		this.sessionContent = buildSessionContent(this.sessionDuration, startDateStr);

		this.uniqueIdentifier = getCalendarResultID(this.sectionID, startDateStr, this.sessionDuration);

		// The event type comes from the program's registration code.
		this.eventType = getEventType(regAllowedCode);
	}

	/**
	 * Delegates to the full constructor with zero seat and waitlist counts and no registration
	 * open date. The duration is unboxed, so it must be non-null.
	 */
	public CalendarEventImpl(
			String programID, String programName,
			String programDesc,	String programTypeCode,
			String programTypeDesc, String programNote,
			String sectionID,
			String locationCode, String locationDesc, String location,
			String sectionSeries, String instructor, String sectionNote,
			String thumbnailURL, String imageURL,
			String sessionContent, Integer duration,
			Date startDate, Date endDate,
			CalendarResultID calendarResultID,
			CalendarEventType calendarEventType,
			String sectionStatus, String sectionStatusMsg) {

		this(programID, programName,
				programDesc, programTypeCode,
				programTypeDesc, programNote,
				sectionID,
				locationCode, locationDesc, location,
				sectionSeries, instructor, sectionNote,
				thumbnailURL, imageURL,
				sessionContent, duration,
				startDate, endDate,
				calendarResultID,
				calendarEventType,
				sectionStatus, sectionStatusMsg,
				0, 0, 0, null);
	}

	/**
	 * Stores every argument as given and derives nothing, so the caller must pass an end date that
	 * agrees with the start and duration.
	 */
	public CalendarEventImpl(
			String programID, String programName,
			String programDesc,	String programTypeCode,
			String programTypeDesc, String programNote,
			String sectionID,
			String locationCode, String locationDesc, String location,
			String sectionSeries, String instructor, String sectionNote,
			String thumbnailURL, String imageURL,
			String sessionContent, Integer duration,
			Date startDate, Date endDate,
			CalendarResultID calendarResultID,
			CalendarEventType calendarEventType,
			String sectionStatus, String sectionStatusMsg,
			int maxRegistrations, int currentRegistrations,
			int currentWaitlist, Date regOpenDate) {

		this.programID = programID;
		this.programName = programName;
		this.programDesc = programDesc;
		this.programTypeCode = programTypeCode;
		this.programTypeDesc = programTypeDesc;
		this.programNote = programNote;
		this.sectionID = sectionID;
		this.sectionLocationCode = locationCode;
		this.sectionLocationDesc = locationDesc;
		this.sectionLocation = location;
		this.sectionSeries = sectionSeries;
		this.instructor = instructor;
		this.sectionNote = sectionNote;
		this.imageURL = imageURL;
		this.thumbnailURL = thumbnailURL;

		this.maxRegistrations = maxRegistrations;
		this.currentRegistrations = currentRegistrations;
		this.currentWaitlists = currentWaitlist;
		this.regOpenDate = regOpenDate;

		this.sessionContent = sessionContent;
		this.sessionDuration = duration;
		this.sessionStartDate = startDate;
		this.sessionEndDate = endDate;
		this.uniqueIdentifier = calendarResultID;
		this.eventType = calendarEventType;

		this.sectionStatus = sectionStatus;
		this.sectionStatusMessage = sectionStatusMsg;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	@Override
	public String getProgramID() {
		return programID;
	}

	@Override
	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	@Override
	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	@Override
	public String getProgramDesc() {
		return programDesc;
	}

	public void setProgramDesc(String programDesc) {
		this.programDesc = programDesc;
	}


	@Override
	public String getProgramTypeCode() {
		return programTypeCode;
	}
	
	public void setProgramTypeCode(String programTypeCode) {
		this.programTypeCode = programTypeCode;
	}

	@Override
	public String getProgramTypeDesc() {
		return programTypeDesc;
	}

	public void setProgramTypeDesc(String programTypeDesc) {
		this.programTypeDesc = programTypeDesc;
	}
	
	@Override
	public String getProgramNote() {
		return programNote;
	}
	public void setProgramNote(String programNote) {
		this.programNote = programNote;
	}
	
	@Override
	public String getSectionLocationCode() {
		return sectionLocationCode;
	}
	
	public void setSectionLocationCode(String sectionLocationCode) {
		this.sectionLocationCode = sectionLocationCode;
	}
	
	@Override
	public String getSectionLocation() {
		return sectionLocation;
	}
	
	public void setSectionLocation(String sectionLocation) {
		this.sectionLocation = sectionLocation;
	}
	
	@Override
	public String getSectionLocationDesc() {
		return sectionLocationDesc;
	}
	
	public void setSectionLocationDesc(String sectionLocationDesc) {
		this.sectionLocationDesc = sectionLocationDesc;
	}
	
	@Override
	public String getSectionSeries() {
		return sectionSeries;
	}
	
	public void setSectionSeries(String sectionSeries) {
		this.sectionSeries = sectionSeries;
	}
	
	@Override
	public String getInstructor() {
		return instructor;
	}
	
	public void setInstructor(String sectionInstructor) {
		this.instructor = sectionInstructor;
	}
	
	@Override
	public String getSectionNote() {
		return sectionNote;
	}


	public void setSectionNote(String sectionNote) {
		this.sectionNote = sectionNote;
	}
	
	/**
	 * Returns the location description, the same value as getSectionLocationDesc.
	 */
	@Override
	public String getRoom() {
		return sectionLocationDesc;
	}
	
	@Override
	public String getSessionContent() {
		return sessionContent;
	}
	
	public void setSessionContent(String sessionContent) {
		this.sessionContent = sessionContent;
	}
	

	@Override
	public int getSessionDuration() {
		return sessionDuration;
	}
	
	public void setSessionDuration(int sessionDuration) {
		this.sessionDuration = sessionDuration;
	}

	@Override
	public Date getSessionStartDate() {
		return sessionStartDate;
	}
	
	public void setSessionStartDate(Date startDate) {
		this.sessionStartDate = startDate;
	}
	
	@Override
	public Date getSessionEndDate() {
		return sessionEndDate;
	}

	public void setSessionEndDate(Date endDate) {
		this.sessionEndDate = endDate;
	}

	@Override
	public int getMaxRegistrations() {
		return maxRegistrations;
	}

	public void setMaxRegistrations(int maxRegistrations) {
		this.maxRegistrations = maxRegistrations;
	}

	@Override
	public int getCurrentRegistrations() {
		return currentRegistrations;
	}

	public void setCurrentRegistrations(int currentRegistrations) {
		this.currentRegistrations = currentRegistrations;
	}

	@Override
	public int getCurrentWaitlists() {
		return currentWaitlists;
	}

	public void setCurrentWaitlists(int currentWaitlists) {
		this.currentWaitlists = currentWaitlists;
	}

	@Override
	public Date getRegOpenDate() {
		return regOpenDate;
	}

	public void setRegOpenDate(Date regOpenDate) {
		this.regOpenDate = regOpenDate;
	}


	@Override
	public String getSectionStatus() {
		return sectionStatus;
	}

	public void setSectionStatus(String sectionStatus) {
		this.sectionStatus = sectionStatus;
	}

	@Override
	public String getSectionStatusMessage() {
		return sectionStatusMessage;
	}

	public void setSectionStatusMessage(String statusMessage) {
		this.sectionStatusMessage = statusMessage;
	}

	@Override
	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	@Override
	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}


	/**
	 * True exactly when getPublicNote would return a non-empty string, that is, when either note
	 * has text.
	 */
	@Override
	public boolean hasPublicNote() {
		return (
				(this.sectionNote != null && sectionNote.length() > 0) ||
				(this.programNote != null && programNote.length() > 0)
		);
	}

	/**
	 * Joins the program note and the section note with ampersands escaped for markup. A separator
	 * is written only when both notes are present: CRLF when bPanel is true, and <br/> otherwise.
	 * The escaped text is written back into programNote and sectionNote, so later getters return
	 * it; calling the method again gives the same result.
	 */
	public String getPublicNote(boolean bPanel) {

		StringBuffer publicNote = new StringBuffer();
		boolean bLineFeed = false;
		
		if (programNote != null) {
			if(programNote.length() > 0){
				// Collapsing &amp; before escaping every & prevents double escaping: "A &amp; B &
				// C" becomes "A & B & C", then "A &amp; B &amp; C".
				if (programNote.indexOf("&amp;") >= 0) {
					programNote = programNote.replace("&amp;", "&");
				}
				if (programNote.indexOf("&") >= 0) {
					programNote = programNote.replace("&", "&amp;");
				}
				publicNote.append(programNote);
				bLineFeed = true;
			}
		}

		// if sectionNote is the same as programNote it is already
		// in publicNote; otherwise sectionNote is appended
		if (sectionNote != null) { 
			if (sectionNote.length() > 0) {
				if (sectionNote.indexOf("&amp;") >= 0) {
					sectionNote = sectionNote.replace("&amp;", "&");
				}
				if (sectionNote.indexOf("&") >= 0) {
					sectionNote = sectionNote.replace("&", "&amp;");
				}
	
				// only append the sectionNote if it hasn't already
				// been added to publicNote
				if (!sectionNote.equals(programNote)) {
					if(bLineFeed)
					{                                            
						if(bPanel) {
							publicNote.append("\r\n");
						}
						else {
							publicNote.append("<br/>");
						}
					}
					publicNote.append(sectionNote);
				}
			}
		}

		return publicNote.toString();
	}

	/**
	 * Formats in UTC, so the value does not depend on the server's time zone. A null date gives an
	 * empty string, which leaves DTSTART or DTEND empty.
	 */
	private String getICalDate(Date date) {

		if (date != null) {
			// the trailing 'Z' marks the time as UTC
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.format(date);
		} else {
			return "";
		}
	}

	/**
	 * Unlike the iCal form, this uses the default time zone and writes its numeric offset, such as
	 * +0100. The date must be non-null.
	 */
	private String getHCalDate(Date date) {

		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
		return f.format(date);
	}	

	@Override
	public String getHCalStart() {
		return getHCalDate(getSessionStartDate());
	}	

	@Override
	public String getHCalEnd() {
		return getHCalDate(getSessionEndDate());
	}		

	public String getICalStart() {
		return getICalDate(getSessionStartDate());
	}	

	public String getICalEnd() {
		return getICalDate(getSessionEndDate());
	}	

	public String getSessionStartMonth() {
		return getFormattedDate(getSessionStartDate(), "MMM");
	}

	public String getSessionStartDay() {
		return getFormattedDate(getSessionStartDate(), "dd");
	}
	public String getSessionStartYear() {
		return getFormattedDate(getSessionStartDate(), "yyyy");
	}

	public String getSessionStartTime() {
		return getFormattedDate(getSessionStartDate(), "HHmmss");
	}

	/**
	 * Shared by the date-part getters; uses the default locale and time zone, so MMM yields a
	 * localized short month name. The date must be non-null.
	 */
	private static String getFormattedDate(Date date, String dateFormat) {

		SimpleDateFormat f = new SimpleDateFormat(dateFormat);
		return f.format(date);
	}

	/**
	 * For example, type description Class and name Yoga give "Class - Yoga".
	 */
	public String getProgramTitle() {
		return this.getProgramTypeDesc() + " - " + this.getProgramName();
	}

	/** 
	 * Builds a complete iCal-formatted event (not just the COMPONENT part)  
	 */	  
	public String getICalFormat() {

		// Each line ends with a bare \n, and the summary is the program name inserted unchanged.
		StringBuffer buf = new StringBuffer("BEGIN:VCALENDAR\n");

		buf.append("BEGIN:VEVENT\n");

		// component fields;

		buf.append("DTSTART:");
		buf.append(getICalStart());
		buf.append("\n");

		buf.append("DTEND:");
		buf.append(getICalEnd());
		buf.append("\n");

		buf.append("SUMMARY:");
		buf.append(this.getProgramName());
		buf.append("\n");

		buf.append("END:VEVENT\n");

		buf.append("END:VCALENDAR\n");

		return buf.toString();
	}


	public void setSectionUID(CalendarResultID uid) {
		this.uniqueIdentifier = uid;
	}

	@Override
	public CalendarResultID getSectionUID() {
		return this.uniqueIdentifier;
	}

	/**
	 * Orders by session start date only, and the argument must be a CalendarEvent. Events that
	 * start at the same time compare as 0 even when equals returns false.
	 */
	public int compareTo(Object o) {

		return this.getSessionStartDate().compareTo(((CalendarEvent) o).getSessionStartDate());
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o){
			return true;
		}
		if(!(o instanceof CalendarEvent)){
			return false;
		}

		CalendarEvent event = (CalendarEvent) o;

		// The argument's UID, type, section id and start date must be non-null, since methods are
		// called on them. An event from another CalendarEvent implementation can count as equal.
		return
				event.getSectionUID().equals(this.uniqueIdentifier) &&
				event.getCalendarEventType().equals(this.eventType) &&
				event.getSectionID().equals(this.sectionID) &&
				event.getSessionStartDate().equals(this.sessionStartDate);
	}

	@Override
	public int hashCode() {

		// Equal events share the event type and start date, so their hashes agree; both fields
		// must be non-null.
		return this.eventType.hashCode() + this.sessionStartDate.toString().hashCode(); 
	}

	public void setCalendarEventType(CalendarEventType type) {
		this.eventType = type;
	}

	@Override
	public CalendarEventType getCalendarEventType() {
		return this.eventType;
	}

	/**
	 * Reads and writes the same sectionStatus field as getSectionStatus and setSectionStatus.
	 */
	public String getMilSectionStatus() {
		return this.sectionStatus;
	}

	public void setMilSectionStatus(String status) {
		this.sectionStatus = status;
	}


	/**
	 * A missing variable field becomes an empty string rather than null.
	 */
	private String getContent(VarField varField) {

		return varField != null? varField.getContent() : "";
	}

	/**
	 * For section s12, start string S and duration 60, the UID is made from s12 and |aS|b60,
	 * matching sessionContent.
	 */
	private static CalendarResultID getCalendarResultID(String sectionID, String startDateStr, Integer duration) {

		return new CalendarResultID(sectionID, buildSessionContent(duration, startDateStr));
	}

	/**
	 * For example, code M with description Room 2 gives "M-Room 2"; a null or empty description
	 * gives just "M".
	 */
	private static String getSectionLocation(String sectionLocationCode, String sectionLocationDesc) {

		return (sectionLocationDesc != null && !sectionLocationDesc.isEmpty())? (sectionLocationCode + "-" + sectionLocationDesc) : sectionLocationCode;
	}

	/**
	 * For example, start string S with duration 60 gives "|aS|b60".
	 */
	private static String buildSessionContent(Integer duration, String startDateStr) {
		return "|a" + startDateStr + "|b" + duration;
	}

	/**
	 * The code 'a' gives ANNOUNCEMENT and any other code gives PROGRAM; the code must be non-null.
	 */
	private static CalendarEventType getEventType(Character regPossibleCode) {

		CalendarEventType eventType = CalendarEventType.PROGRAM;
		if (regPossibleCode.equals('a')) {
			eventType = CalendarEventType.ANNOUNCEMENT;
		}
		return eventType;
	}

	/**
	 * Adds the duration in minutes on a default Calendar, so a 10:00 start with 90 minutes ends at
	 * 11:30. The duration must be non-null.
	 */
	private static Date getSessionEndDate(Date startDate, Integer duration) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.MINUTE, duration);
		return cal.getTime();
	}

	/**
	 * The section must have at least one session, since an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private Date getLastSessionForSection(SectionRecord section) {

		// start date of the last session in the section's list
		List<SectionRecordSession> allSessions = section.getSessions();
		SectionRecordSession sectionRecordSession = allSessions.get(allSessions.size()-1);
		Date lastSessionStartDate = sectionRecordSession.getStartDate();

		return lastSessionStartDate;
	}
}
