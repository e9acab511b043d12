package com.taltalix.record2;

/*
 * maps leader field ids to their byte positions in the leader.
 * different types of records use the leader positions differently, so each
 * type has its own enum, so common field ids can be used in code
 */
public interface LeaderFieldId {

    /**
     * Leader character position this id reads and writes. Enums share names, but each constant's
     * own number is the one used.
     */
    public int getPosition();
    
    /*
     * bib
     * 
     * 05 RecStatus
     * 06 RecType
     * 07 BibLvl
     * 08 ControlType
     * 09 CharCodingScheme
     * 10 IndCount
     * 11 SubfieldCount
     * 17 EncLvl
     * 18 DescCatForm
     * 19 MltpartLvl
     */
    public enum Bib implements LeaderFieldId {
        RecordStatus( 5 ),
        RecordType( 6 ),
        BibLevel( 7 ),
        ControlType( 8 ),
        CharCodingScheme( 9 ),
        /**
         * IndCount and SubFieldCount have no named getter on LeaderField. They are reached only
         * through getLeaderInfo.
         */
        IndCount( 10 ),
        SubFieldCount( 11 ),
        EncodingLevel( 17 ),
        DescCatForm( 18 ),
        MultipartLevel( 19 ),
        ;
        
        /**
         * Set only by the constructor, so the 0 default never survives construction.
         */
        private int pos = 0;
        
        Bib( int pos ){
            this.pos = pos;
        }
        
        @Override
        public int getPosition(){
            return this.pos;
        }
    }

    
    
    /*
     * auth
     * 
     * 05 RecStatus
     * 06 RecType
     * 08 ControlType
     * 09 CharCodingScheme
     * 10 IndCount
     * 11 SubfieldCount
     * 17 EncLvl
     */
    public enum Auth implements LeaderFieldId {
        RecordStatus( 5 ),
        RecordType( 6 ),
        /**
         * Auth skips position 7, which Bib uses for BibLevel.
         */
        ControlType( 8 ),
        CharCodingScheme( 9 ),
        IndCount( 10 ),
        SubFieldCount( 11 ),
        EncodingLevel( 17 ),
        ;
        
        private int pos = 0;
        
        Auth( int pos ){
            this.pos = pos;
        }
        
        @Override
        public int getPosition(){
            return this.pos;
        }
    }

    
    
    /*
     * holding
     * 
     * 05 RecordStatus
     * 06 RecordType
     * 09 CharacterCoding
     * 10 IndicatorCount
     * 11 SubfieldCodeLength
     * 17 EncodingLevel
     * 18 ItemInfo
     */
    public enum Holding implements LeaderFieldId {
        RecordStatus( 5 ),
        RecordType( 6 ),
        CharCodingScheme( 9 ),
        IndCount( 10 ),
        /**
         * Holding names position 11 SubFieldLen, not SubFieldCount, so code written against the
         * Bib or Auth constant name will not compile against Holding.
         */
        SubFieldLen( 11 ),
        EncodingLevel( 17 ),
        /**
         * Shares position 18 with Bib.DescCatForm.
         */
        ItemInfo( 18 ),
        ;
        
        private int pos = 0;
        
        Holding( int pos ){
            this.pos = pos;
        }
        
        @Override
        public int getPosition(){
            return this.pos;
        }
    }
    

}
