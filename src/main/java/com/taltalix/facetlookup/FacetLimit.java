package com.taltalix.facetlookup;

/**
 * Interface for facet limits.
 */
public interface FacetLimit
{
    /**
     * Gets the facet type for this limit.
     *
     * @return code type
     */
    public FacetType getFacetType();

    /**
     * Gets the code for this limit.
     *
     * @return code
     */
    public String getCode();
}
