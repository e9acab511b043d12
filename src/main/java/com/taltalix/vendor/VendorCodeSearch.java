package com.taltalix.vendor;

import com.taltalix.record2.RecordType;

/**
 * A search class for code searches.
 */
public class VendorCodeSearch extends VendorInfoSearch {
    /**
     * A default constructor that is not ideal for use.
     * 
     * @deprecated Use another constructor or the setter methods.
     */
    @Deprecated
    public VendorCodeSearch() {
        // Placeholder values: null type and term, -1 unit and limit. Set real values through the
        // setters before use.
        super(null, -1, null, -1);
    }
    
    /**
     * A constructor taking the data necessary for a search to be held.
     *
     * @param recordType The type of record
     * @param acctUnit The account unit
     * @param searchTerm The search term
     * @param limit The maximum number of results to return
     */
    public VendorCodeSearch(RecordType recordType, int acctUnit,
            String searchTerm, int limit) {
        // Stores the values as given, with no checks.
        super(recordType, acctUnit, searchTerm, limit);
    }
}
