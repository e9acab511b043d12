package com.taltalix.awssearch;

/**
 * Search slices are derived from the search index definition files. Based on the their
 * intended use, the slices are provided to the user to constrain the searching domain.
 */
public interface SearchSlice {
    /**
     * Return the internal identifier of the slice used as a query component. This returned
     * value need not be localized.
     * 
     * @return slice name
     */
    public String getName();
    
    /**
     * Return a description of the slice. This return value need not be
     * localized!
     * 
     * @return slice description.
     */
    public String getDescription();
}
