/*
 * Same seat data as SectionRegistrationSeat, but built on RecordKeyLink and without the id, parent
 * and child records, display order or section key accessors. It sorts against other keys, not
 * against seats.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordKeyLink;

import java.util.Date;

/**
 * Partial view on a SectionRegistrationSeat that does not expose the patron record.
 */
public interface SectionRegistrationSeatKey
    extends RecordKeyLink, Comparable<SectionRegistrationSeatKey>
{
    public boolean isRegistered();
    public void setRegistered( boolean isRegistered );

    public String getSeatNote();
    public void setSeatNote( String seatNote );

    public Payment getPayment();
    public void setPayment( Payment payment );

    public Date getRegDate();

    public String getRegDateStr();
    public void setRegDateStr( String regDateStr );

    /**
     * The composite section, patron and date key is still exposed here.
     */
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
}
