/*
 * One line item of an invoice. It points at an order record by RecordKey and records the paid and
 * lien amounts, list price, fund and subfund, copies paid, tax, vendor codes, voucher numbers and
 * subscription period. It links to its vendor summary either directly or by resolving a
 * voucher-info string against the invoice's summaries.
 */
package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

public interface InvoiceRecordLine {

    /**
     * The owning invoice has only a getter here.
     */
    InvoiceRecord getInvoice();

    Long getId();

    RecordKey getOrderRecordKey();

    void setOrderRecordKey(RecordKey orderRecordKey);

    /**
     * raw input field for line-item fields
     */
    String getXyNote();

    void setXyNote(String xyNote);

    /**
     * amount in base currency paid for a single line item
     */
    BigDecimal getPaidAmt();

    void setPaidAmt(BigDecimal paidAmt);

    BigDecimal getLienAmt();

    void setLienAmt(BigDecimal lienAmt);

    /**
     * The lien flag is an Integer, not a Boolean, so the type does not limit it to two values and
     * it may be null.
     */
    Integer getLienFlag();

    void setLienFlag(Integer lienFlag);

    BigDecimal getListPrice();

    void setListPrice(BigDecimal listPrice);

    /**
     * This column contains the fund code associated with this order line
     * but not the subfund
     */
    String getFundCode();

    void setFundCode(String fundCode);

    Integer getSubfundNum();

    void setSubfundNum(Integer subfundNum);

    /**
     * copies invoiced for this order
     */
    Integer getCopiesPaidCnt();

    void setCopiesPaidCnt(Integer copiesPaidCnt);

    Integer getExternalFundCodeNum();

    void setExternalFundCodeNum(Integer externalFundCodeNum);

    String getStatusCode();

    void setStatusCode(String statusCode);

    Boolean getIsUseTax();

    void setIsUseTax(Boolean isUseTax);

    String getNote();

    void setNote(String note);

    /**
     * Primitive boolean, unlike getIsUseTax, so it is never null.
     */
    boolean getIsSingleCopyPartialPmt();

    void setIsSingleCopyPartialPmt(boolean isSingleCopyPartialPmt);

    String getTitle();

    void setTitle(String title);

    char getMultiflagCode();

    void setMultiflagCode(char multiflagCode);

    BigDecimal getLineLevelTax();

    void setLineLevelTax(BigDecimal lineLevelTax);

    /**
     * vendor code of order
     */
    String getVendorCode();

    void setVendorCode(String vendorCode);

    /**
     * The vendor code and its padded form have separate setters, and nothing here keeps them in
     * step.
     */
    String getPaddedVendorCode();

    void setPaddedVendorCode(String paddedVendorCode);

    /**
     * Despite the Id in its name, this returns the whole summary object.
     */
    InvoiceRecordVendorSummary getInvoiceRecordVendorSummaryId();

    public void setInvoiceRecordVendorSummaryId(InvoiceRecordVendorSummary invoiceRecordVendorSummaryId);

    String getVoucherInfo();

    /**
     * convert voucherInformation to summary id
     * @param voucherInformation
     * @param vendorSummaries
     */
    public void setVoucherInfo(String voucherInformation, Set<InvoiceRecordVendorSummary> vendorSummaries);

    Integer getAccountingTransactionVoucherNum();

    void setAccountingTransactionVoucherNum(Integer accountingTransactionVoucherNum);

    /**
     * Voucher number and sequence number are both nullable Integers.
     */
    Integer getAccountingTransactionVoucherSeqNum();

    void setAccountingTransactionVoucherSeqNum(Integer accountingTransactionVoucherSeqNum);

    int getLineCnt();

    void setLineCnt(int lineCnt);

    /**
     * period start
     */
    Date getSubscriptionFromGmt();

    void setSubscriptionFromGmt(Date subscriptionFromGmt);

    /**
     * period end
     */
    Date getSubscriptionToGmt();

    void setSubscriptionToGmt(Date subscriptionToGmt);

}
