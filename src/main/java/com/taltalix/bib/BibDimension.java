package com.taltalix.bib;

import java.util.Collection;
import java.util.Date;

/**
 * Summary information about key bibs that aggregates information about each bib with simple data
 * types.  This information may include:
 * <ul>
 * <li> e1 bib level code
 * <li> bib material type
 * <li> country of publication
 * <li> language
 * <li> bib id (campus code and number)
 * <li> bib location codes
 * </ul>
 * 
 * The BibDimension object includes a token number to identify it with respect to the
 * aggregation process.
 */
public interface BibDimension {
    
    /**
     * Number that identifies this object for the purpose of aggregation.
     */
    long getTokenNum();
    /**
     * Identifies the bib by record number and campus code.
     */
    BibRecordKey getRecordKey();

    /*
     *  Simple types
     *  ------------
     */
    String getBibLevelCode();
    String getMaterialTypeCode();
    String getCountryOfPublicationCode();
    String getLanguageCode();
    String getTitle();
    String getAuthor();
    /**
     * Read together with getStandardNumType, which says what kind of number this is.
     */
    String getStandardNum(); 
    /**
     * The type of the standard number (for example 'ISSN', 'ISBN', 'UPC').
     */
    String getStandardNumType();
    String getBCode3();
    /**
     * Null if the bib is not marked deleted, otherwise the date on which the record was
     * marked deleted.
     */
    Date getBibDeletionDate();
    Date getBibCreationDate();
    Date getBibCatalogDate();
    boolean isSuppressed();
    /**
     * Returns the publication date of the bib.
     */
    String getBibPublicationDate();
    String getCallNumber();
    Date getRecordLastUpdated();
    
    /*
     *  Collection types
     *  ----------------
     */
    /**
     * @return A collection of location codes.
     */
    Collection<String> getBibLocationCodes();
    /**
     * @return Collection of Scat range code numbers.
     */
    Collection<Integer> getScatRangeCodeNums();
}
