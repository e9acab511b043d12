/*
 * Holds the identity of one session: a section record key plus the session's start time, kept both
 * as a Timestamp and as a string. The constructor requires the key and the Timestamp. Equality and
 * hashing use only the key and the string form, while toString also prints the Timestamp.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;
import com.taltalix.util.DateUtil;

import java.sql.Timestamp;
import java.util.Objects;

public class SessionKeyBase implements SessionKey
{
    private RecordKey sectionRecordKey;
    private Timestamp sessionStartTime;
    private String sessionStartTimeStr;

    public SessionKeyBase(final RecordKey sectionRecordKey,
            final Timestamp sessionStartTime,
            final String sessionStartTimeStr)
    {
        this.sectionRecordKey = sectionRecordKey;
        this.sessionStartTime = sessionStartTime;
        this.sessionStartTimeStr = sessionStartTimeStr;

        // The fields are set before these checks. A null key or Timestamp is still rejected with
        // an IllegalArgumentException, but the start-time string is not checked and may be null.
        if (sectionRecordKey == null)
        {
            throw new IllegalArgumentException();
        }

        if (sessionStartTime == null)
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public RecordKey getSectionRecordKey()
    {
        return sectionRecordKey;
    }

    @Override
    public Timestamp getSessionStartTime()
    {
        return sessionStartTime;
    }

    @Override
    public String getSessionStartTimeStr()
    {
        return sessionStartTimeStr;
    }

    @Override
    public String toString()
    {
        // The Timestamp shows up only here, formatted with the pattern yyyyMMddHHmmss, so
        // differences below one second do not appear in the text.
        return new StringBuilder(SessionKeyBase.class.getName()).append("[").append(sectionRecordKey).append(",").append(DateUtil.
                format("yyyyMMddHHmmss", sessionStartTime)).append(",").append(sessionStartTimeStr).append("]").toString();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (!(o instanceof SessionKeyBase))
        {
            return false;
        }

        final SessionKeyBase other = (SessionKeyBase) o;
        // The Timestamp is left out, so two keys with the same section and the same start-time
        // string are equal even when their Timestamps differ.
        return sectionRecordKey.equals(other.sectionRecordKey) && sessionStartTimeStr.equals(other.sessionStartTimeStr);
    }

    /**
     * Uses the same two fields as equals, so equal keys always hash alike; Objects.hashCode makes
     * a null start-time string contribute 0.
     */
    @Override
    public int hashCode()
    {
        // The hash weights the section key by 47 and the start-time string by 101.
        return 47 * sectionRecordKey.hashCode() + 101 * Objects.hashCode(sessionStartTimeStr);
    }
}
