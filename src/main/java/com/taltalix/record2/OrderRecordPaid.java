package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;

/** interface (for attached order_paid rows on a purchase order) */
public interface OrderRecordPaid {

    /** linked parent base */
    public OrderRecord getOrder();

    
    
    public Long getId();

    
    
    /**
     * Primitive int, so every paid row has a display order.
     */
    public int getDisplayOrder();

    public void setDisplayOrder( int value );

    

    /** paid date */
    public Date getPaidDateGmt();

    public void setPaidDateGmt( Date value );

    

    /** paid amount */
    public BigDecimal getPaidAmount();

    public void setPaidAmount( BigDecimal value );

    

    /** foreign paid amount */
    public BigDecimal getForeignPaidAmount();

    /**
     * Foreign amount is read with getForeignCode and getForeignFormat. getPaidAmount is held
     * separately.
     */
    public void setForeignPaidAmount( BigDecimal value );

    

    /** foreign currency code */
    public String getForeignCode();

    public void setForeignCode( String value );

    

    /** foreign format */
    public String getForeignFormat();

    public void setForeignFormat( String value );

    

    /** voucher No. */
    public int getVoucherNum();

    /**
     * Primitive int, so a voucher number is always present, unlike the Integer copies below.
     */
    public void setVoucherNum( int value );

    

    /** invoice# code */
    public String getInvoiceCode();

    public void setInvoiceCode( String value );

    

    /** invoice date */
    public Date getInvoiceDateGmt();

    public void setInvoiceDateGmt( Date value );


    /** paid from date */
    public Date getFromDateGmt();

    /**
     * The from and to dates bound the period this payment covers.
     */
    public void setFromDateGmt( Date value );

    

    /** paid to date */
    public Date getToDateGmt();

    public void setToDateGmt( Date value );

    

    /** copies */
    public Integer getCopies();

    /**
     * Integer, so copies may be null for a row.
     */
    public void setCopies( Integer value );

    

    /** note */
    public String getNote();

    public void setNote( String value );


    
    /**
     * Key of the parent order. getOrder returns the record.
     */
    public RecordKey getOrderRecordKey();

}
