package com.taltalix.record2;

/**
 * link to a Local entity (local items, holdings, etc) interface.
 */
public interface LocalLink {
    

    public Long getId();

    
    
    /**
     * Token form of the link target, kept beside getLocalItemRecord, which returns the record
     * object itself.
     */
    public RecordToken getLocalItemKey();

    public LocalItemRecord getLocalItemRecord();

    public void setLocalItemRecord( LocalItemRecord localItemRecord );

    

    /**
     * Primitive int, so every link has a position and none can be null.
     */
    public int getPosition();

    public void setPosition( int v );

    

    /** link to a bib, if nec */
    public Integer getBibNumber();

    /** link to a bib, if nec */
    public void setBibNumber( Integer v );

    

    /** optional agency code */
    public String getAgencyCode();

    /** optional agency code */
    public void setAgencyCode( String v );

}
