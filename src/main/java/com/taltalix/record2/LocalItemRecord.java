/*
 * Item-level fields stored in the local record for an ItemRecord, exposed as plain get/set pairs
 * over nullable wrappers, Strings and a Date. It extends LocalRecord directly rather than its
 * one-to-many variant, so it has no parent InstRecord and no position in a parent.
 */
package com.taltalix.record2;

import java.util.Date;

public interface LocalItemRecord extends LocalRecord<ItemRecord> {

    
    
    /**
     * Short rather than short, so the item type can be null when none is set.
     */
    public Short getItype();

    public void setItype( Short itype );

    
    
    public String getLocation();

    public void setLocation( String location );

    
    
    public String getCallNumber();

    public void setCallNumber( String callNumber );

    
    
    public String getNote();

    public void setNote( String note );

    
    
    /** optional code defining the institution's agency, if one exists */
    public String getAgencyCode();

    /** optional code defining the institution's agency, if one exists */
    public void setAgencyCode( String agencyCode );

    
    
    public String getVolumeText();

    public void setVolumeText( String volumeText );

    
    
    public Integer getCopyNum();

    public void setCopyNum( Integer copyNum );

    
    
    /**
     * A Character rather than a char, so an item can have no status code (null).
     */
    public Character getStatusCode();

    public void setStatusCode( Character statusCode );

    
    
    public Integer getNumHolds();

    public void setNumHolds( Integer numHolds );

    
    
    public Date getDueDate();

    public void setDueDate( Date dueDate );

    
    
    public String getUrl();

    public void setUrl( String url );

  
    
    public String getUrlText();

    public void setUrlText( String v );

    

}
