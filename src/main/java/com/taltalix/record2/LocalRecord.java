package com.taltalix.record2;

import java.util.List;
import java.util.Map;

/**
 * extension base interface for Local-distributed models (ItemRecord, etc)
 * 
 */
public interface LocalRecord<T extends Record> extends Record {

    

    /**
     * Redeclared for local records. getRecordType gives the local type (i, o, h) and
     * getRecordTypeAtSite the remapped global one, so comparisons against global types must use
     * the latter.
     */
    @Override
    public RecordId getRecordId();



    /** local type (i,o,h, etc) of the instsite record for this object */
    @Override
    public RecordType getRecordType();


    /** global (remapped) type (r,b, etc, but not i,l,etc) of the instsite record for this object */
    public RecordType getRecordTypeAtSite();

    
    
    /**
     * Primitive int, so a local record always reports a number.
     */
    @Override
    public int getRecordNumber();
    

    
    /**
     * Takes Boolean but isSuppressed returns boolean, so whatever null is passed, the getter never
     * returns null.
     */
    @Override
    public void setSuppressed( Boolean suppress_code );

    /** field indicated if record is suppressed or not */
    @Override
    public boolean isSuppressed();

    
    
    // PROPERTIES

    /** sets a property of this record */
    @Override
    public void setRecordProperty( RecordPropertyId key, Object value );

    /** all properties of this record */
    @Override
    public Map<String,String> findAllProperties();

    
    
    // VARFIELDS: FIELD methods

    @Deprecated
    @Override
    public List<VarField> findFields( char tag );

    /**
     * All var field access on local records is deprecated. The map is keyed by the tag char and
     * each entry holds every field for that tag.
     */
    @Deprecated
    @Override
    public Map<Character, List<VarField>> findAllFields();

    /**
     * Groups fields by a single tag char, the same key used by findFields.
     */
    @Deprecated
    @Override
    public FieldGroup findGroup( char tag );

    /** find the Field associated with the given field type */
    @Deprecated
    @Override
    public VarField findField( char tag );

    /** finds the field matching the given tag */
    @Deprecated
    @Override
    public VarField findMarcField( char tag, String indicators );

    /** easy get a marc field */
    @Deprecated
    @Override
    public VarField findMarcField( String marcTag );

    /** finds the fields matching the given pattern tag */
    @Deprecated
    @Override
    public List<VarField> findMarcFields( char tag, String indicators );

    /** easy get some marc fields */
    @Deprecated
    @Override
    public List<VarField> findMarcFields( String marcTag );

    /**
     * Returns the VarField it adds, so callers can adjust it without looking it up again.
     */
    @Deprecated
    @Override
    public VarField addField( char tag, String field );
    
    /**
     * Indicators are passed both as a string and as two chars.
     */
    @Deprecated
    @Override
    public VarField addMarcField( char tag, String indicators, char indicator_1, char indicator_2, String content );

    /** replace all of the fields for the given tag set */
    @Deprecated
    @Override
    public void replaceFields( TagSet tag_code, Map<Character, List<VarField>> new_fields );

    /** replace all of the fields with new fields */
    @Deprecated
    @Override
    public void replaceAllFields( Map<Character, List<VarField>> new_fields );

    
    
    // ONE-TO-MANY support interface

    /** defines a one-to-many LocalBase for this object interface */
    public interface LocalOneToManyRecord<T extends Record> extends LocalRecord<T> {

        

        /**
         * The parent is an InstRecord, not the T record type. getPositionInParent orders siblings
         * under it.
         */
        public InstRecord getParent();

        /**
         * Changing the parent does not by itself change getPositionInParent, so set both when
         * moving an entry.
         */
        public void setParent( InstRecord value );

        

        /** position in the parent of the item relative to other items in the list */
        public int getPositionInParent();

        /** position in the parent of the item relative to other items in the list */
        public void setPositionInParent( int value );

    }

}
