/*
 * Holds one payment entry of an order: display position, paid and invoice dates, local and foreign
 * amounts, voucher, copy count, note and covered date range. Date setters pass each value through
 * DateUtil.toDate. The note setter strips whitespace and turns null into an empty string. Equality
 * combines parent, display order, paid date and paid amount, and the hash draws on parent and
 * display order only. OrderRecordImpl sorts these entries by display order.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderRecordPaid;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

public class OrderRecordPaidImpl implements OrderRecordPaid
{
    private Long id;
    private OrderRecord parent;
    /**
     * Starts at 0 and serves both as the sort key in OrderRecordImpl.getSortedPaidFields and as
     * part of the hash.
     */
    private int displayOrder;
    private Date paidDateGmt;
    private String invoiceCode;
    private Date invoiceDateGmt;
	private BigDecimal paidAmount;
    private BigDecimal foreignPaidAmount;
    private String foreignCode; 
    private String foreignFormat;
	private int voucherNum;
	private Integer copies;
    private String note;
    private Date fromDateGmt;
    private Date toDateGmt;
    private RecordKey orderKey;
    
    /**
     * The no-argument constructor leaves parent null, which equals and hashCode dereference.
     */
    OrderRecordPaidImpl()
    {
    	
    }
    
    public OrderRecordPaidImpl(OrderRecord parent)
    {
        this.parent = parent;
    }
    
    
    public RecordKey getOrderRecordKey()
    {
        return orderKey;
    }
    
    
    public Long getId()
    {
        return id;
    }

    public OrderRecord getOrder()
    {
    	return parent;
    }
    
    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public Date getPaidDateGmt()
    {
        return paidDateGmt;
    }

    public void setPaidDateGmt(Date paidDate)
    {
        this.paidDateGmt = DateUtil.toDate(paidDate);
    }

    public BigDecimal getPaidAmount()
    {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount)
    {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getForeignPaidAmount()
    {
        return foreignPaidAmount;
    }

    public void setForeignPaidAmount(BigDecimal foreignPaidAmount)
    {
        this.foreignPaidAmount = foreignPaidAmount;
    }

    public String getForeignCode()
    {
        return foreignCode;
    }

    public void setForeignCode(String foreignCode)
    {
        this.foreignCode = foreignCode;
    }

    public String getForeignFormat()
    {
        return foreignFormat;
    }

    public void setForeignFormat(String foreignFormat)
    {
        this.foreignFormat = foreignFormat;
    }

    public String getInvoiceCode()
    {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode)
    {
        this.invoiceCode = invoiceCode;
    }

    public Date getInvoiceDateGmt()
    {
        return invoiceDateGmt;
    }

    public void setInvoiceDateGmt(Date invoiceDate)
    {
        this.invoiceDateGmt = DateUtil.toDate(invoiceDate);
    }

    public int getVoucherNum()
    {
        return voucherNum;
    }

    public void setVoucherNum(int voucherNum)
    {
        this.voucherNum = voucherNum;
    }

    public Date getFromDateGmt()
    {
        return fromDateGmt;
    }

    public void setFromDateGmt(Date fromDateGmt)
    {
        this.fromDateGmt = DateUtil.toDate(fromDateGmt);
    }

    public Date getToDateGmt()
    {
        return toDateGmt;
    }

    public void setToDateGmt(Date toDateGmt)
    {
        this.toDateGmt = DateUtil.toDate(toDateGmt);
    }

    public Integer getCopies()
    {
        return copies;
    }

    public void setCopies(Integer copies)
    {
        this.copies = copies;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        // StringUtils.stripToEmpty trims both ends and maps null or blank input to "", so "  late
        // " is stored as "late".
        this.note = StringUtils.stripToEmpty(note);
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof OrderRecordPaidImpl))
            return false;
        OrderRecordPaidImpl other = (OrderRecordPaidImpl)o;
        // The parent must be non-null. Invoice data, voucher, copies and note take no part in
        // equality, so two entries that differ only there are equal and collapse to one in a hash
        // set.
        return parent.equals(other.parent)
            && displayOrder == other.displayOrder
            && ObjectUtils.nullSafeEquals(paidDateGmt, other.paidDateGmt)
            && ObjectUtils.nullSafeEquals(paidAmount, other.paidAmount);
    }
    
    @Override
    public int hashCode()
    {
        // For example, a parent hash of 10 and display order 2 give 370 + 202 = 572; int overflow
        // simply wraps.
        return 37 * parent.hashCode() + 101 * displayOrder;
    }
    
    @Override 
    public String toString()
    {
        // Only the parent and the paid date appear in the text.
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
            .append("order", parent)
            .append("paid", paidDateGmt)
            .toString();
    }


}
