/*
 * Plain bean holding the filters used to select, count and delete fines-paid records: patron, date
 * range, terminal, operator, charge locations, paging, payment status and invoice. Reference-typed
 * fields start as null and stay null until set, and toString leaves null fields out. Two setters
 * do more than store: one copies the collection it is given, and one converts an enum to a code
 * string.
 */
package com.taltalix.fine.stub;

import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.record2.FinePaymentStatus;
import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class FinesPaidLimitCriteriaStub implements FinesPaidLimitCriteria {

    private RecordKey patronKey = null;
    private Date beginDate = null;
    private Date endDate = null;
    private Integer ttyNum = null;
    private String operatorName = null;
    /**
     * Primitive, so it is false unless set and is printed by toString in every case. The field
     * spelling differs from its accessor names.
     */
    private boolean areChangeLocationCodesValid = false;
    /**
     * Stays null only until setChargeLocationCodes is first called; after that it is never null.
     */
    private Collection<String> chargeLocationCodes = null;
    private Date requestGmt = null;
    private Integer offset = null;
    private Integer pageSize = null;
    private Boolean qubCashReg = null;
    /**
     * Held as the string form of a FinePaymentStatus code, never as the enum itself.
     */
    private String paymentStatusCode = null;
    private Integer invoiceNum = null;

    @Override
    public RecordKey getPatronKey() {
        return patronKey;
    }

    @Override
    public void setPatronKey(RecordKey patronKey) {
        this.patronKey = patronKey;
    }

    @Override
    public Date getBeginDate() {
        return beginDate;
    }

    @Override
    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public Integer getTtyNum() {
        return ttyNum;
    }

    @Override
    public void setTtyNum(Integer ttyNum) {
        this.ttyNum = ttyNum;
    }

    @Override
    public String getOperatorName() {
        return operatorName;
    }

    @Override
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public boolean getAreChargeLocationCodesValid() {
        return areChangeLocationCodesValid;
    }

    @Override
    public void setAreChargeLocationCodesValid(boolean areChargeLocationCodesValid) {
        this.areChangeLocationCodesValid = areChargeLocationCodesValid;
    }

    @Override
    public Collection<String> getChargeLocationCodes() {
        return chargeLocationCodes;
    }

    /**
     * Stores a fresh copy, so later changes to the caller's collection do not reach this object;
     * null becomes an empty list rather than null, so toString then prints "chargeLocationCodes =
     * { }".
     */
    @Override
    public void setChargeLocationCodes(Collection<String> chargeLocationCodes) {
        this.chargeLocationCodes = new ArrayList<>();
        if (chargeLocationCodes != null)
            this.chargeLocationCodes.addAll(chargeLocationCodes);
    }

    @Override
    public Date getRequestGmt() {
        return requestGmt;
    }

    @Override
    public void setRequestGmt(Date requestGmt) {
        this.requestGmt = requestGmt;
    }

    @Override
    public Integer getOffset() {
        return offset;
    }

    @Override
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    @Override
    public Integer getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public Boolean getQubCashReg() {
        return qubCashReg;
    }

    @Override
    public void setQubCashReg(Boolean qubCashReg) {
        this.qubCashReg = qubCashReg;
    }

    @Override
    public String getPaymentStatusCode() {
        return paymentStatusCode;
    }

    @Override
    public void setPaymentStatusCode(FinePaymentStatus paymentStatusCode) {
        // Stores only the string form of the status code, so getPaymentStatusCode returns a String
        // and not the enum; a null argument throws NullPointerException.
        this.paymentStatusCode = Character.toString(paymentStatusCode.getCode());
    }

    @Override
    public Integer getInvoiceNum() {
        return invoiceNum;
    }

    @Override
    public void setInvoiceNum(Integer invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    /**
     * Builds one "name = value" line per non-null field. patronKey is never included.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        if (beginDate != null)
            sb.append("beginDate = ").append(beginDate).append("\n");
        if (endDate != null)
            sb.append("endDate = ").append(endDate).append("\n");
        if (ttyNum != null)
            sb.append("ttyNum = ").append(ttyNum).append("\n");
        if (operatorName != null)
            sb.append("operatorName = ").append(operatorName).append("\n");
        sb.append("areChangeLocationCodesValid = ").append(areChangeLocationCodesValid).append("\n");
        if (chargeLocationCodes != null) {
            // The separator is empty before the first code and "," afterwards, so codes A and B
            // print as "chargeLocationCodes = { A,B}".
            sb.append("chargeLocationCodes = { ");
            String comma = "";
            for (String s : chargeLocationCodes) {
                sb.append(comma);
                sb.append(s);
                comma = ",";
            }
            sb.append("}\n");
        }
        if (requestGmt != null)
            sb.append("requestGmt = ").append(requestGmt).append("\n");
        if (offset != null)
            sb.append("offset = ").append(offset).append("\n");
        if (pageSize != null)
            sb.append("pageSize = ").append(pageSize).append("\n");
        if (qubCashReg != null)
            sb.append("qubCashReg = ").append(qubCashReg).append("\n");
        if (paymentStatusCode != null)
            sb.append("paymentStatusCode = ").append(paymentStatusCode).append("\n");
        if (invoiceNum != null)
            sb.append("invoiceNum = ").append(invoiceNum).append("\n");

        return sb.toString();
    }
}
