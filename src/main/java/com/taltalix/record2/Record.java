package com.taltalix.record2;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The common behavior of a record.
 */
public interface Record
{
	/**
	 * @return the record's id
	 */
	Long getId();

	/**
	 * @return the key identifying this record.
	 */
	RecordKey getRecord2Key();

	/**
	 * @return the record number part of the record token
	 */
	int getRecordNumber();

	/**
	 * The type of the current record.
	 */
	RecordType getRecordType();

	/**
	 * Unlike getRecord2Key, the RecordId form also carries metadata such as dates, revision count,
	 * agency number and deletion date.
	 */
	RecordId getRecordId();

	/**
	 * @param suppress whether to suppress the record.
	 */
	void setSuppressed(Boolean suppress);

	/**
	 * Returns whether the record is marked as suppressed
	 */
	boolean isSuppressed();

	<E> E getRecordProperty(RecordPropertyId id,E defaultValue);

	/**
	 * Stores any Object. getRecordProperty infers E from its default value or its call site, so
	 * nothing in these signatures ties the read type to the stored type.
	 */
	void setRecordProperty(RecordPropertyId record,Object property);

    /**
     * Finds a field group.
     * 
     * @param tag The tag of the field group to find.
     * @return The field group found or null.
     */
    FieldGroup findGroup(char tag);

    /**
     * Finds a field.
     * 
     * @param tag The tag of the field to find.
     * @return The field found or null.
     */
    VarField findField(char tag);

  	/**
  	 * Find all fields that match this tag
  	 * @param tag The field tag specification
  	 * @return Potentially some or none.
	 */
	List<VarField> findFields(char tag);
	
	/**
	 * Collect a map of all fields associated with this record.
	 * @return a map of all the fields for this record
	 */
	Map<Character, List<VarField>> findAllFields();

    /**
     * Finds a marc-field. Field tag and separators have to be provided.
     * 
     * @param tag The tag of the field to find.
     * @param separators The marc tag and separators of the field to find.
     * @return The field found or null.
     */
    VarField findMarcField(char tag, String separators);

    /**
     * Finds a marc-field. The marc tag and separators are given as one string.
     * 
     * @param tagAndSeparator The marc tag and separators of the field to find.
     * @return The field found or null.
     */
    VarField findMarcField(String tagAndSeparator);

    /**
     * Finds all marc-fields. Field tag and separators have to be provided.
     * 
     * @param tag The tag of the fields to find.
     * @param separators The marc tag and separators of the fields to find.
     * @return The fields found.
     */
    List<VarField> findMarcFields(char tag, String separators);

    /**
     * Finds all marc-fields. The marc tag and separators are given as one string.
     * 
     * @param tagAndSeparator The marc tag and separators of the fields to find.
     * @return The fields found.
     */
    List<VarField> findMarcFields(String tagAndSeparator);
    
    /**
     * Both keys and values are strings, unlike findAllFields, which groups VarFields by tag.
     */
    Map<String,String> findAllProperties();

    /**
     * Returns the VarField it added, so the caller can keep filling it in.
     */
    VarField addField(char fieldTag, String fieldName);
    /**
     * Takes the MARC tag, subfield tag, both indicators and the value in one call.
     */
    VarField addMarcField(char marcTag, String subTag, char indicator1,char indicator2, String value);
    /**
     * Only tags in the TagSet are covered; replaceAllFields takes the same tag-keyed map without
     * that restriction.
     */
    void replaceFields(TagSet tags,Map<Character, List<VarField>> replacements);
    void replaceAllFields(Map<Character, List<VarField>> replacements);
    /**
     * Takes a batch of changes and returns a collection of VarFields.
     */
    Collection<VarField> replaceChanges(Collection<VarFieldChange> changes);
    
    /**
     * Updates the dates of this record from the passed in source record.
     * 
     * @param source The record whose dates to copy
     */
    void updateDates(Record source);
    
    /**
     * Updates the dates of this record to the passed in date.
     * 
     * @param date The date
     */
    void updateDates(Date date);

	/**
	 * @return true if the record has never been saved
	 */
	boolean isNew();

}
