/*
 * Holds one vendor's summary within an invoice: vendor code, first address line, voucher number
 * and total, and display order, all tied to a parent invoice. Invoice lines link to a summary
 * through the display order that begins their voucher info string. The vendor code can be saved
 * trimmed and read back padded to five characters. Equality rests on the parent, vendor code,
 * address line and display order.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InvoiceRecord;
import com.taltalix.record2.InvoiceRecordVendorSummary;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

/**
 * The implementation of an invoice vendor summary.
 */
public class InvoiceRecordVendorSummaryImpl implements InvoiceRecordVendorSummary {

    private Long id;
    private InvoiceRecord parent;
    private String vendorCode;
    private String vendorAddressLine1;
    private Integer voucherNum;
    private Integer voucherTotal;
    /**
     * Zero until set; invoice lines find their summary by matching this value.
     */
    private int displayOrder;
    /**
     * Only read here; setAll does not copy it.
     */
    private RecordKey invoiceKey;

    /**
     * Leaves parent null, but equals and hashCode dereference it, so a parent is needed before
     * this summary is compared or hashed.
     */
    InvoiceRecordVendorSummaryImpl() {
    }

    public InvoiceRecordVendorSummaryImpl(final InvoiceRecord invoice) {
        this.parent = invoice;
    }

    public InvoiceRecord getInvoice() {
        return parent;
    }
    
    public Long getId() {
        return id;
    }
    
    public RecordKey getInvoiceKey() {
        return invoiceKey;
    }
    
    /**
     * Copies five values but keeps this summary's own id, parent and invoice key, so copying from
     * another invoice's summary gives one that is not equal to its source.
     */
    public void setAll(final InvoiceRecordVendorSummary vendorSummary) {
        vendorCode = vendorSummary.getVendorCode();
        vendorAddressLine1 = vendorSummary.getVendorAddressLine1();
        voucherNum = vendorSummary.getVoucherNum();
        voucherTotal = vendorSummary.getVoucherTotal();
        displayOrder = vendorSummary.getDisplayOrder();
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
        // "ainc" becomes "ainc " and "ib" becomes "ib   ", while codes of five or more characters
        // and null are returned as they are.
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
        // Null stays null; otherwise whitespace is trimmed from both ends.
        if (vendorCode == null) {
            this.vendorCode = vendorCode;
        } else {
            this.vendorCode = vendorCode.trim();
        }
    }    
        
    public String getVendorAddressLine1() {
        return vendorAddressLine1;
    }
    
    public void setVendorAddressLine1(final String vendorAddressLine1) {
        this.vendorAddressLine1 = vendorAddressLine1;
    }
    
    public Integer getVoucherNum() {
        return voucherNum;
    }
    
    public void setVoucherNum(final Integer voucherNum) {
        this.voucherNum = voucherNum;
    }
    
    public Integer getVoucherTotal() {
        return voucherTotal;
    }
    
    public void setVoucherTotal(final Integer voucherTotal) {
        this.voucherTotal = voucherTotal;
    }
    
    public int getDisplayOrder() {
        return displayOrder;
    }
    
    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * For comparison purposes, equality is based on match on the invoice, displayOrder, vendorCode and vendorAddressLine1.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InvoiceRecordVendorSummaryImpl)) {
            return false;
        }
    
        InvoiceRecordVendorSummaryImpl rhs = (InvoiceRecordVendorSummaryImpl)obj;
        return parent.equals(rhs.parent) &&
               ObjectUtils.nullSafeEquals(vendorCode, rhs.vendorCode) && 
               ObjectUtils.nullSafeEquals(vendorAddressLine1, rhs.vendorAddressLine1) &&
               displayOrder == rhs.displayOrder;
    }


    @Override
    public int hashCode() {
        // For a parent hash of 4 and displayOrder 2 this gives 148 + 202 = 350. The vendor code
        // and address are left out, so summaries that differ only in those share a hash but are
        // not equal.
        return 37 * parent.hashCode() + 101 * displayOrder;
    }

    @Override
    public String toString() {
          // Only the parent and display order are printed.
          return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                   .append("invoice", parent)
                   .append("display_order", displayOrder)
                   .toString();
    }
}
