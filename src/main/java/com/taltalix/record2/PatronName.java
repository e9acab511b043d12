package com.taltalix.record2;

public interface PatronName {

    public Long getId();
    
    

    /** the original MARC tag of this name */
    public String getMarcTag();

    /** the original MARC tag of this name */
    public void setMarcTag( String marc_tag );

    

    /**
     * Indicators are Character, so a missing indicator reads back as null.
     */
    public Character getMarcIndicator1();

    public void setMarcIndicator1( Character ind );

    

    public Character getMarcIndicator2();

    public void setMarcIndicator2( Character ind );

    

    /** display order used for display of names */
    public int getDisplayOrder();

    /**
     * Primitive int, so every name has a display order.
     */
    public void setDisplayOrder( int display_order );

    

    /** parsed name, prefix */
    public String getPrefix();

    public void setPrefix( String value );

    

    /** parsed name, first name */
    public String getFirstName();

    public void setFirstName( String value );

    

    /** parsed name, middle name */
    public String getMiddleName();

    public void setMiddleName( String value );

    

    /** parsed name, last name */
    public String getLastName();

    public void setLastName( String value );

    

    /** parsed name, suffix */
    public String getSuffix();

    public void setSuffix( String value );

    

    /** full name */
    public String getFullName();

    

    /**
     * Key of the owning patron.
     */
    public RecordKey getPatronRecordKey();

}
