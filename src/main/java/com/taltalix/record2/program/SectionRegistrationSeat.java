/*
 * A seat ties a SectionRecord parent to a PatronRecord child as a RecordLink and can be sorted
 * against other seats. It carries the registration flag, note, payment, registration date, display
 * order and composite registration key. The position getters are deprecated.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.SectionRecord;

import java.util.Date;

/**
 * A registration seat linking a section record to a patron record.
 */
public interface SectionRegistrationSeat
    extends RecordLink<SectionRecord, PatronRecord>, Comparable<SectionRegistrationSeat>
{
    public Long getId();

    public boolean isRegistered();
    public void setRegistered( boolean isRegistered );

    public String getSeatNote();
    public void setSeatNote( String seatNote );

    public Payment getPayment();
    public void setPayment( Payment payment );

    public SectionRecord getParent();
    public void setParent( SectionRecord sectionRecord );

    public PatronRecord getChild();

    /**
     * The registration date is read-only here, while its string form has a setter.
     */
    public Date getRegDate();

    public String getRegDateStr();
    public void setRegDateStr( String regDateStr );

    public RegistrationKey getRegistrationKey();

    /**
     * @deprecated
     */
    @Deprecated
    public int getPositionInParent();

    /**
     * @deprecated
     */
    @Deprecated
    public int getPositionInChild();

    /**
     * Boxed Integer, so the order can be null where an int could not.
     */
    public Integer getDisplayOrder();
    public void setDisplayOrder( Integer order );

    public RecordKey getSectionRecordKey();
}
