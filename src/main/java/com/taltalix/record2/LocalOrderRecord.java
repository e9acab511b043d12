package com.taltalix.record2;

/** order record fields that are part of the Local record */
public interface LocalOrderRecord extends LocalRecord.LocalOneToManyRecord<OrderRecord> {


    /** 'acqType', order record code */
    public Character getAcqTypeCode();

    /**
     * Character here but char on OrderRecord.setAcqTypeCode, so a null local value must be handled
     * before it is passed to the primitive setter.
     */
    public void setAcqTypeCode( Character value );

    

    /** 'receivingLocation', order record code */
    public String getLocation();

    /**
     * Receiving location as a string code, matching OrderRecord.getReceivingLocationCode.
     */
    public void setLocation( String value );

    

    /** order status summary */
    public String getOrderStatusSummary();

    /** order status summary */
    public void setOrderStatusSummary( String v );

    

    /** code 3 */
    public Character getCode3();

    /**
     * Same boxing gap as acqType: Character here, char on OrderRecord.setCode3.
     */
    public void setCode3( Character value );

    

    /** optional code defining the institution's agency, if one exists */
    public String getAgencyCode();

    /** optional code defining the institution's agency, if one exists */
    public void setAgencyCode( String v );

    

}
