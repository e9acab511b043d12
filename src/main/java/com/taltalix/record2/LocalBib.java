package com.taltalix.record2;

/** LocalBib interface, meta data associated w/ a bibrecord for its instsite perspective. */
public interface LocalBib {
    

    public Long getId();
    
    public RecordKey getRecordKey();

    public RecordKey getInstKey();
    
    
    /** ownership level of this bib */
    public OwnershipLevel getOwnershipLevel();

    /** ownership level of this bib */
    public void setOwnershipLevel( OwnershipLevel lvl );
    
    
    /**
     * Boxed Boolean despite the is prefix, so callers must allow null before unboxing.
     */
    public Boolean isAgencyModel();

    public void setAgencyModel( Boolean v );

    
    
    /** contribution code */
    public Character getContributionCode();

    /** contribution code */
    public void setContributionCode( Character v );



    
    /** identifies the ownership level of this bib */
    public static enum OwnershipLevel {
        
        /** unknown (no code) */
        UNKNOWN( null ),
    
        /** standard ownership */
        STANDARD( 1 ),
    
        /** manual ownership */
        MANUAL( 9 ),
    
        ;
        
    
        /**
         * Null only for UNKNOWN. STANDARD and MANUAL always carry a code.
         */
        private Integer code = null;
        
        
        OwnershipLevel( Integer code ){
            this.code = code;
        }
        
        
        /**
         * Maps a stored code to a level: null gives UNKNOWN, 1 gives STANDARD, 9 gives MANUAL, and
         * any other value gives null. Callers must therefore tell null apart from UNKNOWN.
         */
        public static OwnershipLevel getByCode( Integer code ){
            if (code == null)
                    return UNKNOWN;
            
            // getCode() auto-unboxes here, which works because STANDARD and MANUAL have non-null
            // codes. Comparing against UNKNOWN.getCode() the same way would throw
            // NullPointerException.
            if (code.intValue() == STANDARD.getCode())
                    return STANDARD;

            if (code.intValue() == MANUAL.getCode())
                    return MANUAL;
            
            return null;
        }
        
        
        public Integer getCode(){
            return this.code;
        }
        
    }

}
