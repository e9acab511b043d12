/*
 * A plain payment record: the patron id, date, amount, type code and note, plus a Long id that
 * only the persistence layer uses. setPatronId accepts only ids whose record type is PATRON.
 * Equality compares all five payment fields but not the id. hashCode uses only the date and the
 * patron, which keeps it consistent with equals because equal payments share both.
 */
package com.taltalix.record2.program.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.program.Payment;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Entity class for a payment
 */
public class PaymentImpl implements Payment
{
    /**
     * This field is left out of equals, hashCode and toString, so a payment compares the same
     * before and after an id is assigned.
     */
    private Long id; // only used by persistence layer
    private RecordId patronId;
    private Date paymentDate;
    /**
     * Compared with BigDecimal.equals, which also checks scale, so 10.0 and 10.00 make two
     * payments unequal.
     */
    private BigDecimal amountPaid;
    private String paymentTypeCode;
    private String paymentNote;
    
    /**
     * @return the amountPaid
     */
    @Override
    public BigDecimal getAmountPaid()
    {
        return this.amountPaid;
    }
    /**
     * @return the paymentTypeCode
     */
    @Override
    public String getPaymentTypeCode()
    {
        return this.paymentTypeCode;
    }
    /**
     * @return the patronId
     */
    @Override
    public RecordId getPatronId()
    {
        return this.patronId;
    }
    /**
     * @return the paymentDate
     */
    @Override
    public Date getPaymentDate()
    {
        return this.paymentDate;
    }
    /**
     * @return the paymentNote
     */
    @Override
    public String getPaymentNote()
    {
        return this.paymentNote;
    }
    /**
     * @param amt the amountPaid to set
     */
    @Override
    public void setAmountPaid(BigDecimal amt)
    {
        this.amountPaid = amt;
    }
    /**
     * @param code the paymentTypeCode to set
     */
    @Override
    public void setPaymentTypeCode(String code)
    {
        this.paymentTypeCode = code;
    }
    /**
     * @param patronRecId
     *            the patronId to set
     */
    @Override
    public void setPatronId(RecordId patronRecId)
    {
        // The field is assigned before the check, so an id that Validate rejects with an
        // IllegalArgumentException is still held in the field.
        this.patronId = patronRecId;
        
        // validate
        if (this.patronId != null)
        {
            Validate.isTrue(this.patronId.getRecordType() == RecordType.PATRON, this.patronId + " must belong to a patron");
        }
    }
    /**
     * @param date
     *            the paymentDate to set
     */
    @Override
    public void setPaymentDate(Date date)
    {
        this.paymentDate = date;
    }
    /**
     * @param note
     *            the paymentNote to set
     */
    @Override
    public void setPaymentNote(String note)
    {
        this.paymentNote = note;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj instanceof PaymentImpl)
        {
            PaymentImpl other = (PaymentImpl)obj;
            // All five payment fields must match; the persistence id plays no part.
            return new EqualsBuilder()
                .append(this.paymentDate, other.paymentDate)
                .append(this.patronId, other.patronId)
                .append(this.amountPaid, other.amountPaid)
                .append(this.paymentNote, other.paymentNote)
                .append(this.paymentTypeCode, other.paymentTypeCode)
                .isEquals();
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Hashes only the date and patron, a subset of the equals fields. Equal payments therefore
        // always hash alike, while payments that differ only in amount, note or type share a hash.
        return new HashCodeBuilder()
            .append(this.paymentDate)
            .append(this.patronId)
            .toHashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Prints only the patron and the date, in the style supplied by PersistentProgramManager.
        return new ToStringBuilder(this, PersistentProgramManager.getToStringStyle())
            .append(this.patronId)
            .append(this.paymentDate)
            .toString();
    }
}
