package com.taltalix.record2.symposia;

import java.util.Date;

/**
 * DigitalItemCreationInfo encapsulates information describing when a digital item was created.
 * 
 *
 */
public class DigitalItemCreationInfo
{
    /** the database record number */
    private int recordNumber;
    /** the time when the record was created. */
    private Date creationTime;


    /**
     * The creation time stays null with this constructor.
     */
    public DigitalItemCreationInfo(int recordNumber)
    {
        this(recordNumber, null);
    }

    public DigitalItemCreationInfo(int recordNumber, Date time)
    {
        this.recordNumber = recordNumber;
        this.creationTime = time;
    }

    /**
     * @return the database record number
     */
    public int getRecordNumber()
    {
        return this.recordNumber;
    }

    /**
     * Return the time the record was created.
     */
    public Date getCreationTime()
    {
        return this.creationTime;
    }

    /**
     * Equality uses only the record number, so two infos with different times are equal. Keep this
     * in step with hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof DigitalItemCreationInfo)
        {
            final DigitalItemCreationInfo key = (DigitalItemCreationInfo) obj;
            return getRecordNumber() == key.getRecordNumber();
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Matches equals: equal record numbers give equal hashes.
        return getRecordNumber();
    }

    @Override
    public String toString()
    {
        return new StringBuffer().
           append(getClass().getName()).
           append('[').
           append("recnum=").
           append(getRecordNumber()).
           append(",").
           append("creation time=").
           append(getCreationTime()).
           append(']').
           toString();
    }
}
