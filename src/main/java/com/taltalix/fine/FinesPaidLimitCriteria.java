package com.taltalix.fine;

import com.taltalix.record2.FinePaymentStatus;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

/**
 * Criteria/filters for limiting which fines paid entries are selected.
 */
public interface FinesPaidLimitCriteria
{
    /**
     * @return the patronKey
     */
    public RecordKey getPatronKey();

    /**
     * @param patronKey the patronKey to set
     */
    public void setPatronKey(RecordKey patronKey);

    /**
     * @return the beginDate
     */
    public Date getBeginDate();

    /**
     * @param beginDate the beginDate to set
     */
    public void setBeginDate(Date beginDate);

    /**
     * @return the endDate
     */
    public Date getEndDate();

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(Date endDate);
    
    /**
     * Boxed, so it can be left null, unlike the int FinesPaid.getTtyNum. This is the ttyNum
     * property that FinesPaidSort.STAT_GROUP sorts on.
     */
    public Integer getTtyNum();

    /**
     * Takes an Integer, so null can be passed in to leave the value unset.
     */
    public void setTtyNum(Integer ttyNum);
    
    /**
     * @return the operatorName
     */
    public String getOperatorName();

    /**
     * @param operatorName the operatorName to set
     */
    public void setOperatorName(String operatorName);
    
    /**
     * @return the areChargeLocationCodesValid
     */
    public boolean getAreChargeLocationCodesValid();

    /**
     * @param areChargeLocationCodesValid the areChargeLocationCodesValid to set
     */
    public void setAreChargeLocationCodesValid(boolean areChargeLocationCodesValid);

    /**
     * @return the chargeLocationCodes
     */
    public Collection<String> getChargeLocationCodes();

    /**
     * @param chargeLocationCodes the chargeLocationCodes to set
     */
    public void setChargeLocationCodes(Collection<String> chargeLocationCodes);
    
    /**
     * @return the requestGmt
     */
    public Date getRequestGmt();

    /**
     * @param requestGmt the requestGmt to set
     */
    public void setRequestGmt(Date requestGmt);
    
    /**
     * @return the offset
     */
    public Integer getOffset();

    /**
     * @param offset the offset to set
     */
    public void setOffset(Integer offset);
    
    /**
     * @return the pageSize
     */
    public Integer getPageSize();

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(Integer pageSize);
    
    /**
     * @return the qubCashReg
     */
    public Boolean getQubCashReg();

    /**
     * @param qubCashReg the qubCashReg to set
     */
    public void setQubCashReg(Boolean qubCashReg);
    
    /**
     * @return the invoiceNum
     */
    public Integer getInvoiceNum();

    /**
     * @param invoiceNum the invoiceNum to set
     */
    public void setInvoiceNum(Integer invoiceNum);
    
    /**
     * @return the paymentStatusCode
     */
    public String getPaymentStatusCode();
    
    /**
     * @param paymentStatusCode the paymentStatusCode to set
     */
    public void setPaymentStatusCode(FinePaymentStatus paymentStatusCode);
}
