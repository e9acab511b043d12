/*
 * Holds one line of an invoice record: its amounts, fund, tax, title, vendor code, voucher numbers
 * and subscription dates. Each line is tied to a parent invoice and may also be linked to a vendor
 * summary. The vendor code can be stored trimmed through setPaddedVendorCode and read back padded
 * to five characters for display. getVoucherInfo builds a "displayOrder.seqNum" string from the
 * linked summary and the voucher sequence number. setVoucherInfo parses that string back, finding
 * the matching summary in a supplied set or adding a new one to it. Equality rests on the parent,
 * the vendor code and the line count.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InvoiceRecord;
import com.taltalix.record2.InvoiceRecordLine;
import com.taltalix.record2.InvoiceRecordVendorSummary;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

/**
 * The implementation of an invoice record line.
 */
public class InvoiceRecordLineImpl implements InvoiceRecordLine {

    private Long id;
    private InvoiceRecord parent;
    private InvoiceRecordVendorSummary invoiceRecordVendorSummaryId;

    private RecordKey orderRecordKey;
    private String xyNote;
    private BigDecimal paidAmt;
    private BigDecimal lienAmt;
    private Integer lienFlag;
    private BigDecimal listPrice;
    private String fundCode;
    private Integer subfundNum;
    private Integer copiesPaidCnt;
    private Integer externalFundCodeNum;
    private String statusCode;
    private Boolean isUseTax;
    private String note;
    private boolean isSingleCopyPartialPmt;
    private String title;
    /**
     * Starts as a single space, not the char default of zero, and stays that way until
     * setMultiflagCode is called.
     */
    private char multiflagCode = ' ';
    private BigDecimal lineLevelTax;
    private String vendorCode;
    private Integer accountingTransactionVoucherSeqNum;
    private Integer accountingTransactionVoucherNum;
    /**
     * Together with the parent and the vendor code this decides equality, and together with the
     * parent alone it decides the hash code.
     */
    private int lineCnt;
    private Date subscriptionFromGmt;
    private Date subscriptionToGmt;
    
    
    /**
     * Leaves parent null, but equals and hashCode call methods on parent, so a parent must be
     * present before this line is compared or put in a hashed collection.
     */
    InvoiceRecordLineImpl() {
    }
    
    /**
     * The parent is fixed here, and no method in this class replaces it later.
     */
    public InvoiceRecordLineImpl(final InvoiceRecord invrec) {
        parent = invrec;
    }
    
    public Long getId() {
        return id;
    }
    
    public InvoiceRecord getInvoice() {
        return parent;
    }
    
    public RecordKey getOrderRecordKey() {
        return orderRecordKey;
    }
    
    public void setOrderRecordKey(final RecordKey orderRecordKey) {
        this.orderRecordKey = orderRecordKey;
    }
    
    public String getXyNote() {
        return xyNote;
    }
    
    public void setXyNote(final String xyNote) {
        this.xyNote = xyNote;
    }
    
    public BigDecimal getPaidAmt() {
        return paidAmt;
    }
    
    public void setPaidAmt(final BigDecimal paidAmt) {
        this.paidAmt = paidAmt;
    }
    
    public BigDecimal getLienAmt() {
        return lienAmt;
    }
    
    public void setLienAmt(final BigDecimal lienAmt) {
        this.lienAmt = lienAmt;
    }
    
    public Integer getLienFlag() {
        return lienFlag;
    }
    
    public void setLienFlag(final Integer lienFlag) {
        this.lienFlag = lienFlag;
    }
    
    public BigDecimal getListPrice() {
        return listPrice;
    }
    
    public void setListPrice(final BigDecimal listPrice) {
        this.listPrice = listPrice;
    }
    
    public String getFundCode() {
        return fundCode;
    }
    
    public void setFundCode(final String fundCode) {
        this.fundCode = fundCode;
    }
    
    public Integer getSubfundNum() {
        return subfundNum;
    }
    

    public void setSubfundNum(final Integer subfundNum) {
        this.subfundNum = subfundNum;
    }
    
    public Integer getCopiesPaidCnt() {
        return copiesPaidCnt;
    }
    
    public void setCopiesPaidCnt(final Integer copiesPaidCnt) {
        this.copiesPaidCnt = copiesPaidCnt;
    }
    
    public Integer getExternalFundCodeNum() {
        return externalFundCodeNum;
    }
    
    public void setExternalFundCodeNum(final Integer externalFundCodeNum) {
        this.externalFundCodeNum = externalFundCodeNum;
    }
    
    public String getStatusCode() {
        return statusCode;
    }
    
    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }
    
    public Boolean getIsUseTax() {
        return isUseTax;
    }
    
    public void setIsUseTax(final Boolean isUseTax) {
        this.isUseTax = isUseTax;
    }
    
    public String getNote() {
        return note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
    
    public boolean getIsSingleCopyPartialPmt() {
        return isSingleCopyPartialPmt;
    }
    
    public void setIsSingleCopyPartialPmt(final boolean isSingleCopyPartialPmt) {
        this.isSingleCopyPartialPmt = isSingleCopyPartialPmt;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public char getMultiflagCode() {
        return multiflagCode;
    }
    
    public void setMultiflagCode(final char multiflagCode) {
        this.multiflagCode = multiflagCode;
    }
    
    public BigDecimal getLineLevelTax() {
        return lineLevelTax;
    }
    
    public void setLineLevelTax(final BigDecimal lineLevelTax) {
        this.lineLevelTax = lineLevelTax;
        
    }
    
    public String getVendorCode() {
        return vendorCode;
    }
    
    public void setVendorCode(final String vendorCode) {
        this.vendorCode = vendorCode;
    }
    
    /**
     * Returns the vendor code padded with ' ' to 5 characters when it is shorter.
     */
    public String getPaddedVendorCode() {
        // Only codes shorter than five characters are padded, so "ib" becomes "ib   ", while
        // "abcde", longer codes and null come back unchanged.
        if ((vendorCode != null) && (vendorCode.length() < 5)) {
            
            StringBuilder paddedCode = new StringBuilder(vendorCode);
            while (paddedCode.length() < 5) {
                paddedCode.append(' ');
            }
            return paddedCode.toString();
        } else {
            return vendorCode;
        }
    }
    
    /**
     * Saves the vendor code unpadded, ie code "ainc " saved as "ainc", and code "ib" saved as "ib".
     * The {@link #getPaddedVendorCode()} getter can be used for display.
     * 
     * @param vendorCode - The vendor code to save (padded or unpadded).
     */
    public void setPaddedVendorCode(final String vendorCode) {
        // Null is stored as null because trim cannot be called on it; otherwise trim strips both
        // ends, so " ib " is stored as "ib".
        if (vendorCode == null) {
            this.vendorCode = vendorCode;
        } else {
            this.vendorCode = vendorCode.trim();
        }
        
    }
    
    public InvoiceRecordVendorSummary getInvoiceRecordVendorSummaryId() {
        return invoiceRecordVendorSummaryId;
    }
    
    public void setInvoiceRecordVendorSummaryId(final InvoiceRecordVendorSummary invoiceRecordVendorSummaryId) {
        this.invoiceRecordVendorSummaryId = invoiceRecordVendorSummaryId;
    }
    
    /**
     * @return Voucher info (displayOrder . accountingTransactionVoucherSeqNum), or null
     * if no vendor summary has been set
     */
    public String getVoucherInfo() {
        if (invoiceRecordVendorSummaryId == null) {
            return null;
        }
        // A summary with display order 3 and a sequence number of 12 gives "3.12"; if the sequence
        // number was never set, concatenation yields "3.null".
        return String.valueOf(invoiceRecordVendorSummaryId.getDisplayOrder())  + "." +
                getAccountingTransactionVoucherSeqNum();
    }
    
    public void setVoucherInfo(String voucherIdString,  final Set<InvoiceRecordVendorSummary> vendors) {
        // The dot is escaped because split takes a regex, so "3.12" gives ["3", "12"]; the input
        // must have at least two dot-separated integer parts or this throws, and any extra parts
        // are ignored.
        String[] tokens = voucherIdString.split("\\.");
        int vendorDisplayOrder = new Integer(tokens[0]);
        int eftVoucher = new Integer(tokens[1]);        
        // The first summary in iteration order whose display order matches is taken, and the loop
        // stops there.
        for (InvoiceRecordVendorSummary vendor : vendors) {
            if (vendor.getDisplayOrder() == vendorDisplayOrder) {
                invoiceRecordVendorSummaryId = vendor;
                break;
            }
        }
        // The new summary shares this line's parent and vendor code and is added to the caller's
        // set, so that set must accept additions, and later lines with the same display order will
        // find it there.
        if (invoiceRecordVendorSummaryId == null) {
            // did not find an associated vendor summary for this line , so
            // create one
            invoiceRecordVendorSummaryId = new InvoiceRecordVendorSummaryImpl(parent);
            invoiceRecordVendorSummaryId.setDisplayOrder(vendorDisplayOrder);
            invoiceRecordVendorSummaryId.setVendorCode(getVendorCode());
            vendors.add(invoiceRecordVendorSummaryId);
        }
        // The sequence number is stored whether the summary was found or newly created.
        this.setAccountingTransactionVoucherSeqNum(eftVoucher);

    }
    
    public Integer getAccountingTransactionVoucherNum() {
        return accountingTransactionVoucherNum;
    }
    
    public void setAccountingTransactionVoucherNum(final Integer accountingTransactionVoucherNum) {
        this.accountingTransactionVoucherNum = accountingTransactionVoucherNum;
    }
    
    public Integer getAccountingTransactionVoucherSeqNum() {
        return accountingTransactionVoucherSeqNum;
    }
    
    public void setAccountingTransactionVoucherSeqNum(final Integer accountingTransactionVoucherSeqNum) {
        this.accountingTransactionVoucherSeqNum = accountingTransactionVoucherSeqNum;
    }
    
    public int getLineCnt() {
        return lineCnt;
    }
    

    public void setLineCnt(final int lineCnt) {
        this.lineCnt = lineCnt;
    }
    
    public Date getSubscriptionFromGmt() {
        return subscriptionFromGmt;
    }
    
    public void setSubscriptionFromGmt(final Date subscriptionFromGmt) {
        this.subscriptionFromGmt = DateUtil.toDate(subscriptionFromGmt);
    }
    
    public Date getSubscriptionToGmt() {
        return subscriptionToGmt;
    }
    
    public void setSubscriptionToGmt(final Date subscriptionToGmt) {
        this.subscriptionToGmt = DateUtil.toDate(subscriptionToGmt);
    }

    /**
     * For comparison purposes, equality is based on match on the invoice, vendorCode and lineCnt.
     */
    @Override
    public boolean equals(Object obj) {
        // Returns false for null and for any object that is not this implementation.
        if (!(obj instanceof InvoiceRecordLineImpl)) {
            return false;
        }
    
        InvoiceRecordLineImpl rhs = (InvoiceRecordLineImpl)obj;
        // Only the vendor code is compared null-safely; parent is dereferenced directly.
        return parent.equals(rhs.parent) &&
               ObjectUtils.nullSafeEquals(vendorCode, rhs.vendorCode) && 
               lineCnt == rhs.lineCnt;
    }


    @Override
    public int hashCode() {
        // For a parent hash of 10 and lineCnt 3 this gives 37*10 + 101*3 = 673, and larger values
        // wrap in int arithmetic. The vendor code is left out, which keeps the hash consistent
        // with equals.
        return 37 * parent.hashCode() + 101 * lineCnt;
    }

    @Override
    public String toString() {
          // Only the parent and the line count are printed; amounts, codes and dates do not
          // appear.
          return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                   .append("invoice", parent)
                   .append("linecnt", lineCnt)
                   .toString();
    }
}
