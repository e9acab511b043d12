package com.taltalix.record;

import com.taltalix.calendar.EventOccurrence;
import com.taltalix.common.Constants;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.fixcodes;
import com.taltalix.flddisp;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * A section is a child of a program record. Its session fields (tag '2') hold a start timestamp in
 * subfield 'a' and a duration in minutes in subfield 'b'.
 */
public class SectionRecord extends WorkRec.Child
{
	public SectionRecord(
		Object	creator,
		RecordID	recordID)
	{
		super(creator, recordID);
	}

	public RecordType[] getParentTypes()
	{
		// PROGRAM is the only parent type, so getParentID() below always looks up the program.
		RecordType[] parentTypes = { RecordType.PROGRAM }; 
		return parentTypes;
	}

	public RecordID getParentID()
	{
		return getParentID(RecordType.PROGRAM);
	}


	public String getSectionLocationCode()
	{
		// "Section location code" is just "location code" in record 
		String sLocation = Location.getLocation(this).getCode();

		return sLocation;
	}

	public String getSectionLocation()
	{
		String sFixnum = Constants.getLocationFld(RecordType.SECTION);
		String sLocation = getSectionLocationCode();
		// Returns an empty string when the location code has no description, never null.
		String sLongLocation = 
			(fixcodes.getInstance().getDescription(sFixnum, sLocation) != null ?
				fixcodes.getInstance().getDescription(sFixnum, sLocation) : "");

		return sLongLocation;
	}

	/**
		Returns the starting timestamp from the first field (if present),
		and null if the field's not present.
	*/
	public Calendar getSessionStartDate()
	{
		// The cast assumes every session field is a SubfieldContainerField. This is the first
		// field matched by the tag '2' selector.
		SubfieldContainerField sessionFld = 
			(SubfieldContainerField) getSessionField();

		if (sessionFld == null)
		{
			return null;
		}

		// A missing subfield 'a' reaches MilDenseTimestamp as an empty string, not null.
		MilDenseTimestamp timestamp = 
			new MilDenseTimestamp(getSubfieldContent(sessionFld, SESSION_TIMESTAMP_SUBFIELD));

		return timestamp.toCalendar();
	}

	/**
		Returns the starting timestamp from the last field (if present),
		and null if the field's not present.
	*/
	public Calendar getSessionEndDate()
	{
		// This is the start timestamp of the last session. The duration is not added here;
		// getLastSessionEndTime() adds it.
		List list = getSessionFields();
		if (list.size() == 0)
		{
			return null;
		}

		SubfieldContainerField sessionFld = 
			(SubfieldContainerField) list.get(list.size()-1);

		if (sessionFld == null)
		{
			return null;
		}

		MilDenseTimestamp timestamp = 
			new MilDenseTimestamp(getSubfieldContent(sessionFld, SESSION_TIMESTAMP_SUBFIELD));

		return timestamp.toCalendar();
	}

	/**
		Returns the ending time of last session in the section.
		The timestamp of the field and duration of session is added to 
		get end time of session. 
		return null if there are no sessions

	*/
	public Calendar getLastSessionEndTime()
	{
		List list = getSessionFields();

		if (list.size() == 0)
		{
			return null;
		}
		SubfieldContainerField sessionFld = 
			(SubfieldContainerField) list.get(list.size()-1);

		if (sessionFld == null)
		{
			return null;
		}

		MilDenseTimestamp timestamp = 
			new MilDenseTimestamp(getSubfieldContent(sessionFld, SESSION_TIMESTAMP_SUBFIELD));
		// If neither parse below succeeds, the duration stays 0 and the end time equals the start
		// time.
		int duration = 0;
		String durationStr = 
			getSubfieldContent(sessionFld, SESSION_DURATION_SUBFIELD);
		try 
		{
			duration = Integer.parseInt(durationStr);
		}
		catch(NumberFormatException e)
		{
			/*
				We may have value like 100m without checking for the numeric value.
				First iteration, we will get the digit from the given string
			*/

			StringBuffer strbuffer = new StringBuffer(10);

			// Keeps only the leading digits, so "100m" gives 100. A string that starts with a
			// non-digit, or is empty, leaves the duration at 0.
			for(int i=0;i<durationStr.length();i++)
			{
				if(Character.isDigit(durationStr.charAt(i)))
					strbuffer.append(durationStr.charAt(i));
				else
					break;

			}
		
			if(strbuffer.length() != 0)
			{
				durationStr = strbuffer.toString();
				try
				{
					duration = Integer.parseInt(durationStr);
				}
				catch(NumberFormatException e1)
				{
					// Reached only when the digit prefix overflows an int, e.g. "3000000000m". The
					// duration then stays 0.
					e1.printStackTrace(System.err);
				}

			}
		}

		Calendar cal = timestamp.toCalendar();
		// The minutes roll into hours and days. A 14:00 start with 90 minutes gives 15:30.
		cal.add(Calendar.MINUTE, duration);

		return cal;

		
	}

	/**
		Returns the session field for the first session of the section
	*/
	public VarField getSessionField()
	{
		return getSessionFieldSelector().getVarField(this);
	}

	/**
		Returns the session field for the given (1-based) session number,
		or null if there is no such session
	*/
	public VarField getSessionField(int sessionNum)
	{
		List list = getSessionFields();
		// Session numbers are 1-based. Zero, negative numbers and numbers past the last session
		// all give null.
		if (sessionNum >= 1 && list.size() != 0 && sessionNum <= list.size())
		{
			return (VarField)list.get(sessionNum - 1);
		}
		return null;
	}

	/**
		Appends the given MilDenseTimestamp as a field to this section
	*/
	public void addSessionField(MilDenseTimestamp timestamp, int duration)
	{
		// Builds the field text as "|a" + timestamp + "|b" + duration; a duration of 60 yields
		// "...|b60". The literal 'a' must stay equal to SESSION_TIMESTAMP_SUBFIELD.
		String sField ="|a" + timestamp.toString() + "|" + SESSION_DURATION_SUBFIELD + duration;

		// Tag '2' must match getSessionFieldSelector(), or the new field will not be found as a
		// session.
		FieldSpec.Var spec = FieldSpecFactory.getVar('2', sField);
		FieldUtils.insertField(this, spec);
	}

	/**
		Finds the matching session field and removes it
	*/
	public boolean removeSessionField(MilDenseTimestamp timestamp, int duration)
	{
		List sessionList = getSessionFields();
		for(int i=0;i<sessionList.size();i++ )
		{
			SubfieldContainerField session = (SubfieldContainerField)sessionList.get(i);

			String sessionTimestamp = getSubfieldContent(session, SESSION_TIMESTAMP_SUBFIELD);
			String sessionDuration = getSubfieldContent(session, SESSION_DURATION_SUBFIELD);

			// This is an exact string match. A stored duration of "060" or "60m" will not match
			// 60. Only the first matching field is removed.
			if(sessionTimestamp.equals(timestamp.toString()) && sessionDuration.equals(Integer.toString(duration)))
			{
				FieldUtils.removeField(session);
				return true;
			}

		}
		return false;
	}

	public void resetSessionFields(List occurrencelist)
	{
		// delete previous session fields
		FieldUtils.removeFields(this, getSessionFieldSelector());

		// add new session fields occurencelist
		for(int i=0;i<occurrencelist.size();i++)
		{
			EventOccurrence eo = (EventOccurrence)occurrencelist.get(i);
			// Every list element must be an EventOccurrence, or the cast throws.
			addSessionField(eo.getStartTime(), (eo.getDuration()));
		}
	}

	/**
		Returns selected section session fields
	*/
	public List getSessionFields()
	{
		return getSessionFieldSelector().getVarFields(this);
	}

	/**
		Returns selected section registration fields
	*/
	public List getRegistrationFields()
	{
		// Each registrant is one tag '3' field; canRegister() uses the field count as the number
		// registered.
		FieldSelector.VarFieldSelector selector = 
			FieldSelector.getVarFields('3');
	
		return selector.getVarFields(this);
	}

	/**
		Returns selected section wating list fields.
	*/
	public List getWaitlistFields()
	{
		FieldSelector.VarFieldSelector selector = 
			FieldSelector.getVarFields('4');

		return selector.getVarFields(this);
	}
	/**
		Returns section's maximum number of seats field (fix field tag 288)
	*/
	public String getMaxNumberOfSeats()
	{
		String s;
		FieldSelector.FixFieldSelector selector = 
			FieldSelector.getFixField("288");

		FixField fld = selector.getFixField(this);
		if (fld != null) 
		{
			// An absent field gives "", and callers test for "" before parsing.
			s = fld.getContent();
		}
		else
		{
			s = "";
		}

		return s;
	}
	/**
		Returns section's maximum number for waitlist  field (fix field tag 298)
	
	*/
	public String getMaxWaitlist()
	{
		FieldSelector.FixFieldSelector selector = 
			FieldSelector.getFixField("298");

		FixField fld = selector.getFixField(this);
		if (fld != null) 
		{
			return fld.getContent();
		}
		return "";

	}
	public Calendar getRegistrationOpenDate()
	{
		Calendar cal = null;
		FieldSelector.FixFieldSelector selector = 
			FieldSelector.getFixField("290");
		FixField fld = selector.getFixField(this);
		
		if (fld != null) 
		{
			try {
				Segment txt = new Segment();
				fld.getText(txt);
				DateFormatter fmt = (DateFormatter)RecordConstants.getFormatter(fld);
				// Returns null when the field is absent, unreadable or unparseable. Those
				// exceptions are swallowed.
				cal = fmt.getCalendar(txt);
			}
			catch (BadLocationException ble) {}
			catch (DateFormatter.DateParseException dpe) {}
		}

		return cal;
	}

	public Calendar getRegistrationCloseDate()
	{
		Calendar cal = null;
		FieldSelector.FixFieldSelector selector = 
			FieldSelector.getFixField("291");
		FixField fld = selector.getFixField(this);
		
		if (fld != null) 
		{
			try {
				Segment txt = new Segment();
				fld.getText(txt);
				DateFormatter fmt = (DateFormatter)RecordConstants.getFormatter(fld);
				cal = fmt.getCalendar(txt);
			}
			catch (BadLocationException ble) {}
			catch (DateFormatter.DateParseException dpe) {}
		}

		return cal;
	}

	/**
		Returns the instructor field for this section.
		Uses the flddisp.clean method to get the correct data

		@return instructor(s).  Empty if not set.
	*/        
	public String getInstructor()
	{
		StringBuffer buf = new StringBuffer();
		VarField instructorFld = 
			getInstructorFieldSelector().getVarField(this);
		
		if (instructorFld != null)
		{
			buf.append(flddisp.clean(instructorFld));
		}

		return buf.toString();
	}	

	/**
		gives the section room
	*/
	public String getRoom()
	{
		return FieldUtils.getContent(this, "285");
	}

	/**
		Returns the first public note field as a string.
		Uses the flddisp.clean method to get the correct data

		@return public note.  Empty if not set.
	*/        
	public String getPublicNote()
	{
		StringBuffer buf = new StringBuffer();
		VarField noteFld = 	getPublicNoteFieldSelector().getVarField(this);
		
		if (noteFld != null)
		{
			buf.append(flddisp.clean(noteFld));
		}

		return buf.toString();
	}

	/**
		Returns the first staff note field as a string.
		Uses the flddisp.clean method to get the correct data

		@return staff note.  Empty if not set.
	*/ 
	public String getStaffNote()
	{
		StringBuffer buf = new StringBuffer();
		VarField noteFld = getStaffNoteFieldSelector().getVarField(this);

		if (noteFld != null)
		{
			buf.append(flddisp.clean(noteFld));
		}

		return buf.toString();
	}

	public int getWaitlistPosition(String sDate)
	{
		int nPosition = 0;
		
		// The cast requires getWaitlistFields() to return a Vector.
		Vector fieldList = (Vector)getWaitlistFields();

		if (fieldList != null)
		{ 
			for(int index=0; index<fieldList.size();index++)
			{
				VarField field = (VarField)fieldList.get(index);
				SubfieldContainerField sessionFld = (SubfieldContainerField)field;
				
				// Compares the date against subfield 'b' of each waitlist field. The position is
				// 1-based, and 0 means not found.
				if (sDate.equals(getSubfieldContent(sessionFld, 'b')))
				{
					nPosition = index + 1;
					break;
				}
			}
		}

		return nPosition;
	}

	public boolean canRegister()
	{
		boolean bRet = true;

		//Check to see if registration is possible.................
		ProgramRecord programRec = (ProgramRecord)RecordManager.Utils.openRecord(this, getParentID(), RecordOp.READ);
		
		if (!programRec.isRegistrationPossible())
		{
			return false;
		}
		
		//Check section status.....................................
		String status = getSectionStatus();

		if (status != null)
		{					
			// Status "c" means closed. A missing status comes back as "", so it never blocks.
			if (status.equals("c"))
			{
				//section is closed, return false
				return false;
			}
		}

		//Check the max number of seats......................................
		int nMaxSeats = 0;
		// A blank maximum counts as 0 seats, which means no registration is possible. A
		// non-numeric value throws NumberFormatException.
		if (!getMaxNumberOfSeats().equals(""))
		{
			nMaxSeats = Integer.parseInt(getMaxNumberOfSeats());
		}

		//Get the count of patrons registered already...........................
		int nRegistrationCount = getRegistrationFields().size();

		//Patron can register if
		//Size of waitlist field is 0 and number of patrons already registered is 
		//less than the 'max seats' allowed for this section 

		int nWaitlistCount = getWaitlistFields().size();
		int nSessionCount = getSessionFields().size();

		// The order matters. With no sessions nothing is allowed, and any existing waitlist blocks
		// direct registration even when seats are free.
		if (nSessionCount <= 0)
			bRet = false;
		else if (nWaitlistCount != 0)
			bRet = false;
		
		else if (nRegistrationCount >= nMaxSeats)
			bRet = false;

		return bRet;

	}

	public boolean canWaitlist()
	{
		boolean bRet = false;

		//Check to see if registration is possible.................
		ProgramRecord programRec = (ProgramRecord)RecordManager.Utils.openRecord(this, getParentID(), RecordOp.READ);
		
		if (!programRec.isRegistrationPossible())
		{
			return false;
		}

		//Check section status.....................................
		String status = getSectionStatus();

		if (status != null)
		{					
			if (status.equals("c"))
			{
				//section is closed, return false
				return false;
			}
		}

		//Check the max number of seats......................................
		int nMaxSeats = 0;
		if (!getMaxNumberOfSeats().equals(""))
		{
			nMaxSeats = Integer.parseInt(getMaxNumberOfSeats());
		}

		//Check the max number of seats in waitlist......................................
		int nMaxWaitlist = 0;
		// A blank waitlist maximum counts as 0, so waitlisting is then never allowed.
		if (!getMaxWaitlist().equals(""))
		{
			nMaxWaitlist = Integer.parseInt(getMaxWaitlist());
		}

		//Get the count of patrons registered already...........................
		int nRegistrationCount = getRegistrationFields().size();

		//Patron will be put in waitlist if
		//Size of waitlist field is less than the 'max waitlist' allowed for this section 
		//AND
		//if (Size of registration field == number of max seats allowed for this section 
		//OR
		//Size of waitlist field is >0)

		int nWaitlistCount = getWaitlistFields().size();
		int nSessionCount = getSessionFields().size();

		if (nSessionCount <= 0)
			bRet = false;
		
		else if (nWaitlistCount < nMaxWaitlist)
		{
			// The section counts as full when registrations reach or exceed the seat maximum.
			if(nRegistrationCount >= nMaxSeats)
				bRet = true;
			
			if (nWaitlistCount > 0)
				bRet = true;
		}

		return bRet;
	}

	/**
		Return the number of seats available.
	*/
	public int getAvailableCount()
	{
		//Check the max number of seats......................................
		int nMaxSeats = 0;
		if (!getMaxNumberOfSeats().equals(""))
		{
			nMaxSeats = Integer.parseInt(getMaxNumberOfSeats());
		}
		
		//Get the count of patrons registered already...........................
		int nRegistrationCount = getRegistrationFields().size();

		// Goes negative when the section is overbooked; 20 seats with 23 registered gives -3.
		return(nMaxSeats - nRegistrationCount);
	}

	/**
		Returns section status field (fix field tag 286)
	*/
	public String getSectionStatus()
	{
		String s;

		FieldSelector.FixFieldSelector selector = 
			FieldSelector.getFixField("286");

		FixField fld = selector.getFixField(this);

		if(fld != null)
		{
			s = fld.getContent();
		}

		else
		{ 
			s = "";
		}
		return s;
	}

	/**
		tag 's' field
	*/
	public String getSessionSummary()
	{
		StringBuffer buf = new StringBuffer();
		
		FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('s');
		VarField summaryFld = selector.getVarField(this);

		// Returns null rather than "" when there is no summary, unlike the other getters.
		if(summaryFld == null)
			return null;

		buf.append(flddisp.clean(summaryFld));

		return buf.toString();

	}

	/**
		tag 's' field
	*/
	public void setSessionSummary(String summaryString)
	{
		FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('s');
		VarField oldSummaryFld = selector.getVarField(this);

		// Only the first 's' field is overwritten. A new one is inserted only when none exists.
		if(oldSummaryFld != null)
		{
				FieldUtils.setContent(oldSummaryFld, summaryString);
		}
		else
		{
			FieldSpec.Var spec = FieldSpecFactory.getVar('s', summaryString);
			FieldUtils.insertField(this, spec);
		}
	}

	/**
		Returns section session field selector
	*/
	public static FieldSelector.VarFieldSelector getSessionFieldSelector()
	{
		return FieldSelector.getVarFields('2');
	}

	/**
		Returns section instructor field selector
	*/
	public static FieldSelector.VarFieldSelector getInstructorFieldSelector()
	{
		return FieldSelector.getVarFields('n');
	}

	/**
		Returns section staff note field selector
	*/
	public static FieldSelector.VarFieldSelector getStaffNoteFieldSelector()
	{
		return FieldSelector.getVarFields('m');
	}

	/**
		Returns section public note field selector
	*/
	public static FieldSelector.VarFieldSelector getPublicNoteFieldSelector()
	{
		return FieldSelector.getVarFields('x');
	}

	/**
		Returns the content of the given subfield in the given
		varfield. Returns empty-string if subfield not found.
	*/
	public static String getSubfieldContent(
		SubfieldContainerField fld, char tag)
	{
		// Only the first occurrence (index 0) of the subfield is read.
		ElementSpec.Subfld subfld = fld.getSubfield(tag,0);
		if (subfld == null)
		{
			return "";
		}
		else
		{
			return subfld.getContent();
		}
	}

	/**
		fixed field 84
		@return the date (MilDenseTimestamp format).  null if not set
	*/
	public MilDenseTimestamp getUpdated()
	{
		FieldSelector.FixFieldSelector selector = FieldSelector.getFixField("84");
		FixField fld = selector.getFixField(this);

		if (fld != null) 
		{
			//setup the segment
			Segment txt = new Segment();
			try
			{
				fld.getText(txt);
			} catch (BadLocationException e) {}

			DateFormatter fmt = (DateFormatter)RecordConstants.getFormatter(fld);
			MilDenseTimestamp timestamp = null;
			// Returns null when the date does not parse.
			try
			{
				timestamp = new MilDenseTimestamp(fmt.getCalendar(txt));
			} catch (DateFormatter.DateParseException pe) {}
			return timestamp;
		}

		return null;
	}
	
	// Constants
	public static final char SESSION_TIMESTAMP_SUBFIELD = 'a';
	public static final char SESSION_DURATION_SUBFIELD = 'b';
}
