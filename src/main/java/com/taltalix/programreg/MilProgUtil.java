package com.taltalix.programreg;

import com.taltalix.EOFactory;
import com.taltalix.calendar.EventOccurrence;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.moneyfmt;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.text.VarField;
import com.taltalix.util.DateUtil;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *
 * Provides utility functions for the Program Registration Client
 *
 */
public class MilProgUtil
{
    /**
     * array that represents we haven't paid yet
     */
    public static final String[] ECOMM_NOT_PAID = {"n", "Not Paid"};

    /**
     * array that represents we've paid
     */
    public static final String[] ECOMM_PAID_BY_ECOMM = {"e", "Paid by ECommerce"};

    /**
     * Holds no value of its own; money formatting is read through
     * MilProgCommonUtil.getMoneyFormat().
     */
    private static moneyfmt mfmt = null;

    // The dateformat from the ILS, which we will cache.
    private static String m_sIIIDateFormat = null;


    /**
     * Room conflict detection defaults to on when the "pr_room_conflict" setting is absent.
     */
    public static boolean getRoomConflictEOValue()
	{
		return EOFactory.getEOBoolean("pr_room_conflict", true);
    }

    public static String getRoomCalendarEOValue()
	{
		return EOFactory.getEOString("pr_room_calendar", "");
    }


	/**
	 * Check whether should detect room conflict
	 * Section way
	 */
	public static boolean isDetectRoomConflict(SectionRecord section)
	{
		// first check parent
		ProgramRecord progRec = (ProgramRecord)RecordManager.Utils.openRecord("MilProgUitl",
				section.getParentID(),
				RecordOp.READ);
		// Sections under an announcement program never get room conflict checks, and neither do
		// cancelled sections. The parent is checked first, so a missing parent also turns
		// detection off.
		if (progRec == null)
			return false;
		if(progRec.isAnnouncement())
		{
			// The program record is not needed past this check, so it is closed before returning.
			progRec.close();
			return false;
		}
		progRec.close();
		
		// "c" is the cancelled section status
		String status = section.getSectionStatus();
		if (status != null && status.equals("c") )
			return false;
		
		// This site-wide switch is checked last, after the per-section reasons to skip.
		if( ! getRoomConflictEOValue())
			return false;
		
		
		return true;
	}

    /**
     * Returns the Global static dateformat string used by the Util functions.
     */
    public static String getDateFormat()
    {
        return MilProgCommonUtil.getDateFormat();
    }

    /**
     * Returns the Global static IIIDateFormat string.   This is used by the Util
     * functions and will take the dateformat from the envvariable object if
     * it hasn't been cached yet.
     */
    public static synchronized String getIIIDateFmt()
    {
        // The date format is read once per process and then reused. Synchronization ensures only
        // one envvariables object is built, even under concurrent first calls.
        if (m_sIIIDateFormat == null)
        {
            envvariables envvar = new envvariables();
            m_sIIIDateFormat = envvar.getDateFmt();
        }
        return m_sIIIDateFormat;
    }

	public static moneyfmt getMoneyFormat()
	{
        return MilProgCommonUtil.getMoneyFormat();

	}
    /**
     * Returns a string that can be displayed for a given session:
     * the optional day of week, the date, then the start and end time.
     */
    public static String getSessionTime(SectionRecord sRec, int sessionNum, boolean include_dayofweek)
    {
        // The session field content has the form |aSTART|bDURATION, with DURATION in minutes.
        EventOccurrence sessionEvent =
            getEvent(sRec.getSessionField(sessionNum).getContent());

        StringBuffer buf = new StringBuffer();

        Calendar cal = sessionEvent.getStartTime().toCalendar();

		if (include_dayofweek)
		{
	        // Day names are looked up by their English name as the key. With include_dayofweek
	        // false, nothing is added here, so the result starts with ", ".
	        switch(cal.get(Calendar.DAY_OF_WEEK))
	        {
	            case Calendar.SUNDAY:
	                buf.append(milstring.getInstance().getString("Sunday"));
	                break;
	            case Calendar.MONDAY:
	                buf.append(milstring.getInstance().getString("Monday"));
	                break;
	            case Calendar.TUESDAY:
	                buf.append(milstring.getInstance().getString("Tuesday"));
	                break;
	            case Calendar.WEDNESDAY:
	                buf.append(milstring.getInstance().getString("Wednesday"));
	                break;
	            case Calendar.THURSDAY:
	                buf.append(milstring.getInstance().getString("Thursday"));
	                break;
	            case Calendar.FRIDAY:
	                buf.append(milstring.getInstance().getString("Friday"));
	                break;
	            case Calendar.SATURDAY:
	                buf.append(milstring.getInstance().getString("Saturday"));
	                break;
	        }
	    }

        buf.append(", ");

        try {
            // If formatting fails, the date is dropped and the error is only logged. Both
            // separators are still appended, so the time range stays in place.
            buf.append(DateUtil.calendarToFmtString(cal, null));
        } catch (Exception e) {
            System.out.println("EventOccurrence.toString() exception");
        }

        buf.append(", ");

        // A second Calendar is built so that adding minutes leaves cal and the session's start
        // time unchanged. For example, a 10:00 start with a duration of 90 ends at 11:30.
        Calendar endTime = sessionEvent.getStartTime().toCalendar();
        endTime.add(Calendar.MINUTE, sessionEvent.getDuration());
        buf.append(sessionEvent.getStartTime().getFormattedTimeField());
        buf.append(" - ");
        buf.append(new MilDenseTimestamp(endTime).getFormattedTimeField());

        return buf.toString();
    }


	/**
	 * Get the ListVector of EventOccurances
	 */
	public static List getEventList(Vector eventProtoclDataVector)
	{
        return MilProgCommonUtil.getEventList(eventProtoclDataVector);
    }

    /**
     * Takes in a session content string which looks like this |aSTART|bDURATION
     * and returns an EventOccurrence.   The duration is in minutes.
     */
    public static EventOccurrence getEvent(String sessionContent)
    {
        // Each position points just past its two-character marker. For "|aT|b90", timestampStart
        // is 2, timestampEnd is 3, durationStart is 5, and durationEnd is -1.
        int timestampStart = sessionContent.indexOf("|a") + 2;
        int timestampEnd = sessionContent.indexOf("|", timestampStart);
        int durationStart = sessionContent.indexOf("|b") + 2;
        int durationEnd = sessionContent.indexOf("|", durationStart);

        // get the strings
        String startTime;
        // With no '|' after the marker, indexOf gives -1, so the value runs to the end of the
        // string. In the example above, the duration is "90".
        if (timestampEnd > timestampStart)
            startTime = sessionContent.substring(timestampStart, timestampEnd);
        else
            startTime = sessionContent.substring(timestampStart);
        String sDuration;
        if (durationEnd > durationStart)
            sDuration = sessionContent.substring(durationStart, durationEnd);
        else
            sDuration = sessionContent.substring(durationStart);

        int duration = 0;

		try
		{
            // A duration with trailing text keeps its leading digits, so "90min" gives 90. A value
            // with no leading digit leaves the duration at 0 without an error. Only a digit run
            // too long for an int makes this method return null.
            duration = Integer.parseInt(sDuration);
        }
        catch (NumberFormatException e)
        {
            // Check for a numeric prefix.

            StringBuffer strbuffer = new StringBuffer(10);

            for (int i = 0; (i < sDuration.length()) &&
				 Character.isDigit(sDuration.charAt(i)); i++)
				strbuffer.append(sDuration.charAt(i));

            if (strbuffer.length() != 0)
            {
                sDuration = strbuffer.toString();
                try {
                    duration = Integer.parseInt(sDuration);
                }
                catch (NumberFormatException ex)
                {
                    System.err.println("Cannot parse, bad session data: " +
								   sessionContent);
                    e.printStackTrace(System.err);
                    return null;
                }
            }
        }

        // The duration passed here is always in minutes.
        return new EventOccurrence(new MilDenseTimestamp(startTime), duration);
	}

    /**
     * Get List of java.util.Vector or VarField
     */
    public static List getEventList(List sessionVarFieldList)
	{
        // Every element must be a VarField. Events are returned in the same order as the fields,
        // one per field.
        List events = new ArrayList();
        for (int i = 0; i < sessionVarFieldList.size(); i++)
		{
            // Put all sessions in a readable format
            VarField sessionField = (VarField) sessionVarFieldList.get(i);
            EventOccurrence newEvent = getEvent(sessionField.getContent());
            events.add(newEvent); // This allows duplicate times for a program
		}
        return events;
	}

    /**
     * Compare sessions.
     *
     * @return Returns 0 if they are equivalent, a negative value if session1 is less than
     *	       session2, or a positive value if session1 is greater than session2
     */
    public static int compareSessions(String session1, String session2)
    {
        // Both arguments must be in the |aSTART|bDURATION form. Ordering follows
        // EventOccurrence.compareTo.
        EventOccurrence event1 = MilProgUtil.getEvent(session1);
        EventOccurrence event2 = MilProgUtil.getEvent(session2);

        return event1.compareTo(event2);
    }


	/**
	 * Filter out conflict returned from Mill Protocol.
	 */
	public static String filterConflictStr(SectionRecord section, String conflict)
	{
		// The conflict string is a comma-separated list of record numbers. If the first entry is
		// another record, that entry is returned. If the first entry is this section, the second
		// entry is returned, or null when there is none. With section 123, "456,123" gives "456",
		// "123,456" gives "456", and "123" gives null. A non-numeric first entry is handled like
		// this section's own number.
		if(conflict != null && conflict.length() != 0)
		{
			String []sections = conflict.split(",");
			int confltRecnum = -1;
			try {
				confltRecnum =  Integer.parseInt(sections[0]);
			} catch (NumberFormatException e)
			{
				confltRecnum = -1;
			}
			if (confltRecnum != -1 && confltRecnum != section.getRecordNumber())
				// conflict with others
				conflict = sections[0];
			else if (sections.length <= 1)
				// no conflict
				conflict = null;
			else
				// conflict with itself
				conflict = sections[1];
			return conflict;
		}
		return null;
	}
	
	/**
	 * Check for Room Conflicts
     * If first section creation, should at lease have one session on editing window
     * sessions are in sectionRecord
	 */
	public static boolean isRoomConflicting(SectionRecord section,
	        JPanel checker, boolean bPromptDialog, boolean bCheckWhenSave)
	{
		// The guards run in this order, so the parent record is opened before the session list or
		// the room is examined.
		if (section == null)
			return false;
		
		// check if functionality is enable
		if ( !isDetectRoomConflict(section) )
			return false;
			
		List list = section.getSessionFields();
		if (list == null || list.size() == 0)
			return false;
		
		String locCode = section.getRoom();
		// A room of "none", in any letter case and with surrounding spaces, means there is no room
		// to check.
		if (locCode == null || locCode.length()==0 || locCode.trim().compareToIgnoreCase("none")== 0 )
			return false;

		String conflict = null;
		// One protocol request is made per session, and the loop stops at the first conflict shown
		// to the user.
		for (int i = 0; i < list.size(); i++)
		{
			SubfieldContainerField sessionFld = (SubfieldContainerField) list.get(i);
			String startTime = SectionRecord.getSubfieldContent(sessionFld,'a');
			String durationStr = SectionRecord.getSubfieldContent(sessionFld,'b');
				
			conflict = MilProgRegProtocol.checkRoomConflict(locCode, startTime, durationStr);
			// Conflicts with the section itself are filtered out only when a dialog is requested.
			if (conflict != null && conflict.length() > 0 && bPromptDialog)
			{
				conflict = filterConflictStr(section, conflict);
				if (conflict != null)
				{
					showConflictWarning(checker, bCheckWhenSave, conflict);
					break;
				}
			}
			if (!bPromptDialog && conflict != null && conflict.length() > 0)
				break;
		}

		return (conflict == null) ? false : true;		
	}
	
	/**
	 * Show up a warning dialog to indicate room conflict.
	 * @param  bDoingSave   indicate it's process when doing saving
	 * @param  checker      the panel to check
	 */
	public static void showConflictWarning(JPanel checker, boolean bDoingSave, String conflict)
	{
		// Only the first record number is shown. "s" plus the number plus its check digit forms
		// the displayed record ID; for example, "456,789" becomes "s456" followed by the check
		// digit of "456".
		int indexOfComma = conflict.indexOf(',');
		if (indexOfComma > 0)
			conflict = conflict.substring(0, indexOfComma);
		conflict = "s" + conflict + RecordID.getCheckDigit(conflict);
		
        String message = milstring.getInstance().format("There is a conflict with %0." , conflict);
        // During a save, the warning is prefixed with a statement that the record cannot be saved.
        if (bDoingSave)
           message = milstring.getInstance().getString("The record cannot be saved.") + " " + message;
        milmsgbox.doWarning(checker,
			milstring.getInstance().getString("Conflict"),
            message);
	}
	
	/**
	 * Add a session with the given duration for each timestamp to a new section.
	 *
	 * No changes are made and it returns immediately, if the section record is not new
	 */
	public static void addSessionsForNewSection(SectionRecord section, Vector vTimeStamps, int iDuration)
	{
		// Check if the sectionRecord is a new record
		if (! RecordUtils.isNewRecord(section))
			return;
			
		// Update the sessionFields
		for (int i=0; i < vTimeStamps.size(); i++)
	    {
	        // Every element of vTimeStamps must be a MilDenseTimestamp.
	        MilDenseTimestamp milTimeStamp = (MilDenseTimestamp) vTimeStamps.elementAt(i);
	        
	        // Every session gets the same duration. Sessions are added in the order the timestamps
	        // appear in the vector.
	        section.addSessionField(milTimeStamp, iDuration);
	    }
	}
	
	/**
	 * This method only removes the session from the local section record.
	 * That is, the removed session does not represent a change to ILS.
	 * @param   session    the session to be removed.
	 */
	
	public static boolean cancelOneSessionLocally(SectionRecord section, EventOccurrence session)
	{
		// The session to remove is matched by both its start time and its duration. The result is
		// whatever removeSessionField reports.
		int duration = session.getDuration();
		MilDenseTimestamp timestamp = session.getStartTime();
		return section.removeSessionField(timestamp, duration);
	}
}
