/*
 * Contract for a patron payment: who paid, when, how much, a type code and a free-text note, each
 * exposed as a getter and setter pair.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordId;

import java.math.BigDecimal;
import java.util.Date;

public interface Payment
{
    public RecordId getPatronId();
    public void setPatronId( RecordId patronId );
    
    public Date getPaymentDate();
    public void setPaymentDate( Date paymentDate );
    
    /**
     * BigDecimal keeps decimal money amounts exact.
     */
    public BigDecimal getAmountPaid();
    public void setAmountPaid( BigDecimal amountPaid );
    
    public String getPaymentTypeCode();
    public void setPaymentTypeCode( String paymentTypeCode );
    
    public String getPaymentNote();
    public void setPaymentNote( String paymentNote );
    
}
