package com.taltalix.record2;

/** most leaders have similar fields, but the data is in slightly different positions depending on the leader type
 * thus there is one record object, but each LeaderField object has an object id to the right leaded table */
public interface LeaderField {



    /**
     * Database id of this leader row, separate from the record id returned by getParentId.
     */
    public Long getId();

    public RecordId getParentId();
    
    

    public String getRawInfo();
    
    /**
     * The byte read is the one at fldId.getPosition(), so one call works for Bib, Auth and Holding
     * ids. Which ids make sense depends on the record type, because each enum lists different
     * positions.
     */
    public char getLeaderInfo( LeaderFieldId fldId );
    
    /**
     * Writes one character at fldId.getPosition(). It is the same position the named setters below
     * cover for the fields they share.
     */
    public void setLeaderInfo( LeaderFieldId fldId, char info );
    

    
    /**
     * Returns the 05 Position record status code.
     * 
     * @return the record status code
     */
    public char getRecordStatusCode();

    /**
     * Position 05 is RecordStatus in all three LeaderFieldId enums.
     */
    public void setRecordStatusCode( char value );


    /**
     * Returns the 06 Position record type code.
     * 
     * @return the record type code
     */
    public char getRecordTypeCode();

    /**
     * Position 06 is RecordType in all three LeaderFieldId enums.
     */
    public void setRecordTypeCode( char value );


    /**
     * Returns the 07 Position bib level
     * 
     * @return the bib level code
     */
    public char getBibLevelCode();

    /**
     * Position 07 exists only in LeaderFieldId.Bib (BibLevel). Auth and Holding have no id there.
     */
    public void setBibLevelCode( char value );


    /**
     * Returns the 08 position control record type code. 
     * 
     * this field is blank for many records
     * which means 'Not specified or not applicable'
     * 
     * @return the control type code
     */
    public char getControlTypeCode();

    /**
     * Position 08 is ControlType in Bib and Auth. LeaderFieldId.Holding has no id for it.
     */
    public void setControlTypeCode( char value );


    /**
     * Returns the 09 character encoding scheme code.
     * 
     * @return the character encoding scheme code
     */
    public char getCharEncodingSchemeCode();

    public void setCharEncodingSchemeCode( char value );


    /**
     * Returns the 12 base address, the offset to the first variable control
     * field.
     * 
     * @return the base address
     */
    public int getBaseAddress();

    /**
     * Unlike the other fields this one is an int, not a single char, so getLeaderInfo cannot stand
     * in for it.
     */
    public void setBaseAddress( int value );


    /**
     * 17 encoding level
     * 
     * <div>bibs, authorities const only</div>
     * 
     * @return the encoding level code
     */
    public char getEncodingLevelCode();

    public void setEncodingLevelCode( char value );


    /**
     * 18 descriptive cat form / item info
     * 
     * <div>for bibs, this is Descriptive Cat Form code</div>
     * <div>for holding, this is Item Info</div>
     * 
     * @return the code
     */
    public char getDescriptiveCatFormCode();

    /**
     * Position 18 is Bib.DescCatForm and Holding.ItemInfo, so the same setter writes either,
     * depending on the record type.
     */
    public void setDescriptiveCatFormCode( char code );


    /**
     * 19 multipart level code
     * 
     * <div>bibs only</div>
     * 
     * @return the code
     */
    public char getMultipartLevelCode();

    /**
     * Position 19 is mapped only by LeaderFieldId.Bib.MultipartLevel.
     */
    public void setMultipartLevelCode( char code );


    
    public RecordKey getLeadFieldKey();

}
