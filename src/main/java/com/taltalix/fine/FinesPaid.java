/*
 * Exposes one fines paid entry as read-only getters with no setters, so implementations elsewhere
 * supply the values; FineManager accepts such entries in addFinesPaid and uploadFinesPaid and
 * returns them from getSelectedFinesPaid.
 */
package com.taltalix.fine;

import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Date;

/**
 * All of the data within a single fines paid entry.
 */
public interface FinesPaid
{

    /**
     * Boxed Long, so the value may be null; FinesPaidSort.INDEX sorts entries on this property
     * under the code "id".
     */
    public Long getId();
    
    public Date getFineAssessedDate();
    
    public RecordKey getPatronKey();
    
    /**
     * FinesPaidSort.INVOICE_NUMBER and STAT_GROUP sort on invoiceNum and ttyNum, the properties
     * behind this getter and getTtyNum.
     */
    public int getInvoiceNum();
    
    public BigDecimal getItemChargeAmt();
    
    public BigDecimal getProcessingFeeAmt();
    
    public BigDecimal getBillingFeeAmt();
    
    public String getChargeTypeCode();
    
    public String getChargeLocationCode();
    
    public Date getPaidDate();
    
    public int getTtyNum();
    
    public BigDecimal getLastPaidAmt();
    
    public String getOperatorName();
    
    public String getFineCreationMode();
    
    public String getPrintBillCode();
    
    public RecordKey getItemKey();
    
    public Date getCheckedOutDate();
    
    public Date getDueDate();
    
    public Date getReturnedDate();
    
    /** Loan rule number */
    public int getLoanRuleCodeNum();
    
    public String getDescription();
    
    public BigDecimal getPaidNowAmt();
    
    public String getPaymentStatusCode();
    
    public String getPaymentTypeCode();
    
    public String getPaymentNote();
    
    public int getTransactionId();
    
    public int getOldInvoiceNum();
    
    public Date getTimeWritten();
    
    public Long getMysqlId();
    
    public String getPatronFullName();
    
    public String getPatronUniqueId();
    
    public String getItemCallNumber();
    
    public String getBibAuthor();
    
    public String getItemBarCode();
    
    public BigDecimal getTotalAmt();
    
    public BigDecimal getDueAmt();
    
}
