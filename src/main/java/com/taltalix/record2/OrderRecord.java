package com.taltalix.record2;

import com.taltalix.record2.contacts.Address;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Locations are OrderRecordCMF entries, each carrying a fund code as well as location and copies,
 * through LocatableRecord.
 */
public interface OrderRecord extends LocatableRecord<OrderRecordCMF>, AccountingUnitAware {

    

    /** object id of the associated Accounting Unit */
    @Override
    public int getAccountingUnitCodeNum();

    

    /** type of acquisition code */
    public char getAcqTypeCode();

    

    /** catalogDate dateTime */
    public Date getCatalogDate();

    

    /** claim action code */
    public char getClaimActionCode();

    

    /** code1 char */
    public char getCode1();

    

    /** code2 char */
    public char getCode2();

    

    /** code3 char */
    public char getCode3();

    

    /** code4 char */
    public char getCode4();

    

    /** estimated unit price money */
    public BigDecimal getEstimatedPrice();

    

    /** materialType */
    public char getMaterialTypeCode();

    

    /** orderDate dateTime */
    public Date getOrderDate();

    


    /** order note code */
    public char getOrderNoteCode();

    

    /** orderTypeCode */
    public char getOrderTypeCode();


    

    /** receiving action code */
    public char getReceivingActionCode();

    

    /** receivedDate */
    public Date getReceivedDate();

    

    /** 'receivingLocation' code */
    public String getReceivingLocationCode();

    

    /** 'billingLocation', string code for billing(fiscal) location */
    public String getBillingLocationCode();
    
    

    /** order status */
    public char getOrderStatusCode();

    

    /** temporary location code */
    public char getTemporaryLocationCode();

    

    /** vendor record code */
    public String getVendorRecordCode();

    

    /**
     * 'lang', specifies the language or language group characteristic of
     * material ordered.
     */
    public String getLanguageCode();

    

    /**
     * 'blanket', specifies the Purchase Order Number of the master, when the
     * record is for a master order.
     */
    public String getBlanketPurchaseOrderNum();

    

    /**
     * specifies the country of origin characteristic of the material ordered.
     */
    public String getCountryCode();

    

    /**
     * Volume Count is the number of volumes present in the material.
     */
    public Integer getVolumeCount();

    

    /**
     * the reopen text, for reopened orders
     */
    public String getReopenText();

    

    /** List Price, money */
    public BigDecimal getListPrice();

    

    /** list price, foreign amount, money */
    public BigDecimal getListPriceForeignAmt();

    

    /** list price, discount amount, money */
    public BigDecimal getListPriceDiscountAmt();

    

    /** list price, service charge amount */
    public BigDecimal getListPriceServiceCharge();

    

    /** list price, foreign format */
    public String getForeignFormat();

    

    /**
     * Key of this order. The attached paid, ER status and received rows each expose
     * getOrderRecordKey too.
     */
    public RecordKey getOrderRecordKey();

    

    /** object id of the associated Accounting Unit */
    @Override
    public void setAccountingUnitCodeNum( int accounting_unit_code_num );

    /**
     * The single-code setters take primitive char, so null cannot be stored. A boxed value must be
     * checked before unboxing, or it throws NullPointerException.
     */
    public void setAcqTypeCode( char value );

    public void setCatalogDate( Date value );

    public void setClaimActionCode( char value );

    public void setCode1( char value );

    public void setCode2( char value );

    public void setCode3( char value );

    public void setCode4( char value );

    /**
     * Money values are BigDecimal and the type allows null.
     */
    public void setEstimatedPrice( BigDecimal value );

    public void setMaterialTypeCode( char value );

    public void setOrderDate( Date value );

    public void setOrderNoteCode( char value );

    public void setOrderTypeCode( char value );

    public void setReceivingActionCode( char value );

    public void setReceivedDate( Date value );

    /**
     * Receiving and billing locations are string codes. Temporary location below is a single char.
     */
    public void setReceivingLocationCode( String value );

    public void setBillingLocationCode( String value );

    public void setOrderStatusCode( char value );

    public void setTemporaryLocationCode( char value );

    public void setVendorRecordCode( String value );

    public void setLanguageCode( String value );

    public void setBlanketPurchaseOrderNum( String value );

    public void setCountryCode( String value );

    /**
     * Integer, so an unknown volume count can be null.
     */
    public void setVolumeCount( Integer value );

    public void setReopenText( String value );

    public void setListPrice( BigDecimal value );

    public void setListPriceForeignAmt( BigDecimal value );

    public void setListPriceDiscountAmt( BigDecimal value );

    public void setListPriceServiceCharge( BigDecimal value );

    public void setForeignFormat( String value );

    

    /** linked bib record */
    public void setBibRecord( BibRecord bibRecord );

    /** linked bib record */
    public BibRecord getBibRecord();

    

    /** paid fields */
    public Set<OrderRecordPaid> getPaidFields();
    /**
     * List view of the paid rows in a fixed order. The Set from getPaidFields has none.
     */
    public List<OrderRecordPaid> getSortedPaidFields();

    /**
     * A Set, so rows equal under their equals method collapse to one.
     */
    public void setPaidFields( Set<OrderRecordPaid> paid_fields );

    

    /** ER status fields */
    public Set<OrderRecordERStatus> getERStatusFields();
    
    /**
     * Ordered view of the ER status set.
     */
    public List<OrderRecordERStatus> getSortedERStatusFields();

    public void setERStatusFields( Set<OrderRecordERStatus> er );

    

    /** received fields */
    public Set<OrderRecordReceived> getReceivedFields();
    
    /**
     * Ordered view of the received set.
     */
    public List<OrderRecordReceived> getSortedReceivedFields();

    public void setReceivedFields( Set<OrderRecordReceived> er );

    

    /** set of addresses */
    public List<Address> getAddresses();

    
    /**
     * Address list for the order. A List, so order and duplicates are kept.
     */
    public void setAddresses( List<Address> addresses );

    

    /** number of copies paid */
    public Integer getCopiesPaid();

    /**
     * Order-level total of copies paid. Each OrderRecordPaid row has its own getCopies.
     */
    public void setCopiesPaid( Integer v );

    

    /**
     * Last update time of the record, paired with the getter below.
     */
    public void setRecordLastUpdated( Date date );

    public Date getRecordLastUpdated();

}
