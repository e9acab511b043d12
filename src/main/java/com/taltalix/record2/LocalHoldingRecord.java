package com.taltalix.record2;

/** holding record fields that are part of the Local record */
public interface LocalHoldingRecord extends LocalRecord.LocalOneToManyRecord<HoldingRecord> {

    

    /**
     * Location is a free string code. Through LocalOneToManyRecord each holding also has an
     * InstRecord parent and a position among its siblings.
     */
    public String getLocation();

    public void setLocation( String value );

    

    public String getCallNumber();

    public void setCallNumber( String value );

    

    /**
     * The summary strings are plain text with no parsed structure exposed here.
     */
    public String getHoldingsSummary();

    public void setHoldingsSummary( String value );

    

    public String getLastIssueSummary();

    public void setLastIssueSummary( String value );

    

    public String getIdentitySummary();

    public void setIdentitySummary( String value );

    

    /** optional code defining the institution's agency, if one exists */
    public String getAgencyCode();

    /** optional code defining the institution's agency, if one exists */
    public void setAgencyCode( String value );

    

}
