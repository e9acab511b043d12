package com.taltalix.vendor;

import com.taltalix.record2.RecordType;

/**
 * An abstract search class for vendor code and description searches.
 */
abstract class VendorInfoSearch {
    /**
     * The record type associated with the search.
     */
    private RecordType recordType;
    
    /**
     * The accounting unit of the search.
     */
    private int acctUnit;
    
    /**
     * The term to search with.
     */
    private String searchTerm;
    
    /**
     * The maximum number of results to return.
     */
    private int limit;
    
    /**
     * Constructs VendorInfoSearch with the given information.
     * 
     * @param recordType The record type
     * @param acctUnit The accounting unit
     * @param searchTerm The search term
     * @param limit The maximum number of results to return
     */
    public VendorInfoSearch(RecordType recordType, int acctUnit,
            String searchTerm, int limit) {
        // Stores values unchecked, including the null and -1 placeholders from the deprecated
        // subclass constructors.
        this.recordType = recordType;
        this.acctUnit = acctUnit;
        this.searchTerm = searchTerm;
        this.limit = limit;
    }
    
    /**
     * Gets the record type.
     * @return the recordType
     */
    public RecordType getRecordType() {
        return recordType;
    }
    
    /**
     * Sets the record type.
     * @param recordType the recordType to set
     */
    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }
    
    /**
     * Gets the account unit.
     * @return the acctUnit
     */
    public int getAcctUnit() {
        return acctUnit;
    }
    
    /**
     * Sets the account unit.
     * @param acctUnit the acctUnit to set
     */
    public void setAcctUnit(int acctUnit) {
        this.acctUnit = acctUnit;
    }

    /**
     * Gets the search term.
     * @return the searchTerm
     */
    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Sets the search term.
     * @param description the searchTerm to set
     */
    public void setSearchTerm(String description) {
        // The parameter is named description, but it sets the term used for code searches as well
        // as description searches.
        this.searchTerm = description;
    }

    /**
     * Gets the limit.
     * @return the limit
     */
    public int getLimit() {
        // Still -1 if the deprecated constructor was used and setLimit was never called.
        return limit;
    }

    /**
     * Sets the limit.
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        // Not range-checked; any int is kept.
        this.limit = limit;
    }
}
