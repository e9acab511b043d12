package com.taltalix.record2;

import java.util.Date;

/** interface (for attached ER status rows on a purchase order) */
public interface OrderRecordERStatus {

    /** linked parent base */
    public OrderRecord getOrder();

    
    
    public Long getId();

    
    
    public String getCode();

    public void setCode( String code );

    
    
    public String getMessage();

    public void setMessage( String m );

    
    
    /** the actual event time */
    public Date getEventDateGmt();

    /**
     * Time of the event itself, as the getter notes.
     */
    public void setEventDateGmt( Date event_date_gmt );

    

    /**
     * Key of the parent order. getOrder returns the record.
     */
    public RecordKey getOrderRecordKey();

}
