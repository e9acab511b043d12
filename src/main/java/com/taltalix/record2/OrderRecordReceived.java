package com.taltalix.record2;

import java.util.Date;

/** interface (for attached received rows on a purchase order) */
public interface OrderRecordReceived {

    /** linked parent base */
    public OrderRecord getOrder();

    
    
    public Long getId();

    
    
    /** receiving location code */
    public String getLocationCode();

    public void setLocationCode( String value );

    


    /** fund code */
    public String getFundCode();

    public void setFundCode( String value );

    


    /** copy number */
    public int getCopyNum();

    /**
     * Copy and volume numbers are primitive ints, while display order below is an Integer that may
     * be null.
     */
    public void setCopyNum( int value );

    


    /** volume number */
    public int getVolumeNum();

    public void setVolumeNum( int value );

    
    
    /** key of the linked item record */
    public RecordKey getItemRecordKey();

    /**
     * Links this receipt to an item record by key.
     */
    public void setItemRecordKey( RecordKey value );

    


    /** receive date */
    public Date getReceivedDateGmt();

    public void setReceivedDateGmt( Date value );

    

    /** display order */
    public Integer getDisplayOrder();

    public void setDisplayOrder( Integer value );

    
    
    /**
     * Key of the parent order. getOrder returns the record.
     */
    public RecordKey getOrderRecordKey();

}
