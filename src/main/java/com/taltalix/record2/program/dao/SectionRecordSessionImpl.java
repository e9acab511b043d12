package com.taltalix.record2.program.dao;

import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.util.DateUtil;
import com.taltalix.util.Lists;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class SectionRecordSessionImpl implements SectionRecordSession
{
    private long id;

    private SectionRecord parent;

    private Date m_oStartDate;

    private String m_startDateStr;

    private int m_nDurationMinutes;

    private int m_nPosition;

    private List<SessionAttendance> sessionAttendances = Lists.newArrayList();

    /**
     * Delimiter between the fields of a session key string
     */
    private final static char DELIMITER = '|';

    /**
     * Code the start date
     */
    private final static char DATE_TAG = 'a';

    /**
     * Code the duration
     */
    private final static char DURATION_TAG = 'b';

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getId()
     */
    public long getId()
    {
        return id;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getStartDate()
     */
    public Date getStartDate()
    {
        return m_oStartDate;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#setStartDate(java.util.Date)
     */
    public void setStartDate(Date oDate)
    {
        m_oStartDate = oDate != null ? new Date(oDate.getTime()) : null;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getStartDateStr()
     */
    public String getStartDateStr()
    {
        return m_startDateStr;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#setStartDateStr(java.lang.String)
     */
    public void setStartDateStr(String startDate)
    {
        m_startDateStr = startDate;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getDurationMinutes()
     */
    public int getDurationMinutes()
    {
        return m_nDurationMinutes;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#setDurationMinutes(int)
     */
    public void setDurationMinutes(int nMinutes)
    {
        m_nDurationMinutes = nMinutes;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getPosition()
     */
    public int getPosition()
    {
        return m_nPosition;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#setPosition(int)
     */
    public void setPosition(int position)
    {
        m_nPosition = position;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#getParent()
     */
    public SectionRecord getParent()
    {
        return parent;
    }

    /**
     * @see com.taltalix.record2.program.SectionRecordSession#setParent(com.taltalix.record2.SectionRecord)
     */
    public void setParent(SectionRecord parent)
    {
        this.parent = parent;
    }

    /**
     * @return Returns the sectionAttendance.
     */
    public List<SessionAttendance> getSessionAttendances()
    {
        return sessionAttendances;
    }

    /**
     * If any registrations reference a session they must be a part of the session registrations set
     * 
     * @param attendance The attendance
     * @post-set this Session is in all session attendances
     */
    public void setSectionAttendances(List<SessionAttendance> attendance)
    {
        if (sessionAttendances == attendance)
        {
            return;
        }

        // Keep the existing collection instance and refill it instead of replacing it.
        sessionAttendances.clear();
        
        if (attendance == null)
        {
            return;
        }

        for (SessionAttendance child : attendance)
        {
            sessionAttendances.add(child);
            if (child instanceof SessionAttendanceImpl)
            {
                ((SessionAttendanceImpl)child).setSectionSession(this);
            }
        }
    }

    /**
     * Copies all attributes from another session to this session except the session attendances.
     * 
     * @param other The other session
     * @post-set getX() == other.getX() for all basic attributes
     */
    public void copy(SectionRecordSession other)
    {
        parent = other.getParent();
        m_nPosition = other.getPosition();
        m_nDurationMinutes = other.getDurationMinutes();
        m_oStartDate = other.getStartDate();
        m_startDateStr = other.getStartDateStr();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new ToStringBuilder(this, PersistentProgramManager.getToStringStyle()).append(
            m_oStartDate != null ? DateUtil.getDateFormat("yyyyMMddHHmmss", true).format(m_oStartDate) : null)
            .append("(" + m_startDateStr + ")")
            .append(m_nDurationMinutes).append(m_nPosition).toString();
    }

    /**
     * Create a program session by parsing the start time and duration from a string. The date portion is
     * in yyyyMMddHHmmss format.
     * 
     * @param sessionKeyStr The session key in string format yyyyMMddHHmmss|bduration
     * @param oParent The parent section
     * @param nPosition The position in the list of sessions
     * @return The newly minted session
     * @throws ParseException On invalid startDate or duration
     * @post-set getParent() == oParent
     * @post-set getStartDate() == date parsed from the start of sessionKey if it is not null
     * @post-set getDurationMinutes() == value in sessionKey if present, 0 otherwise
     */
    public static SectionRecordSessionImpl create(String sessionKeyStr, SectionRecord oParent, int nPosition)
        throws ParseException
    {
        DateFormat oDateFormat = DateUtil.getDateFormat("yyyyMMddHHmmss", true);
        SectionRecordSessionImpl oSession = new SectionRecordSessionImpl();
        oSession.parent = oParent;
        oSession.m_nPosition = nPosition;
        int len = sessionKeyStr != null ? sessionKeyStr.length() : 0;
        int start = 0;
        if (len > 0 && sessionKeyStr.charAt(start) != DELIMITER)
        { // First element is session start date
            int end = sessionKeyStr.indexOf(DELIMITER, start + 1);
            if (end < 0)
                end = len;
            oSession.setStartDate(oDateFormat.parse(sessionKeyStr.substring(start, end)));
            oSession.setStartDateStr(sessionKeyStr.substring(start, end));
            start = end;
        }

        while (start < len)
        {
            int end = sessionKeyStr.indexOf(DELIMITER, start + 1);
            if (end < 0)
                end = len;
            char tag = start + 1 < end ? sessionKeyStr.charAt(start + 1) : DELIMITER;
            String value = start + 2 < end ? sessionKeyStr.substring(start + 2, end) : "";
            start = end;
            switch (tag)
            {
            case DATE_TAG:
                oSession.setStartDate(oDateFormat.parse(value));
                oSession.setStartDateStr(value);
                break;
            case DURATION_TAG:
            {
                int nCtrlA = value.indexOf('\u0001');
                if (nCtrlA > 0)
                {
                    value = value.substring(0, nCtrlA);
                }
                try
                {
                    oSession.setDurationMinutes(Integer.parseInt(value));
                }
                catch (NumberFormatException nfe)
                {
                    throw new ParseException("Invalid date duration:" + value, start + 1);
                }
            }
                break;
            default: // Anything
                // Ignore...
            }
        }

        return oSession;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int hashCode = getPosition();
        hashCode += 37 * getParent().getRecordId().hashCode();
        return hashCode;
    }

    /**
     * Sessions are equal when they have the same position in the same parent section.
     * 
     * @param obj The other object
     * @return True if they are the same
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SectionRecordSessionImpl))
        {
            return false;
        }
        SectionRecordSessionImpl oSession = (SectionRecordSessionImpl)obj;

        return oSession.getPosition() == getPosition()
            && oSession.getParent().getRecordId().equals(getParent().getRecordId());
    }
}
