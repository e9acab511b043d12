package com.taltalix.facetlookup;

import com.taltalix.facetlookup.stub.FacetTypeStub;

import java.util.Collection;

/**
 * Interface for facet list.
 * 
 */
public interface FacetList
{
    /**
     * Gets type of the facet list.
     * 
     * @return type of the facet.
     */
    public FacetType getType();

    /**
     * Gets all entries of the facet.
     *
     * @return entries of the facet.
     */
    public Collection<FacetEntry> getEntries();

    /**
     * FacetListBase keeps the given collection itself rather than a copy, and merging uses this to
     * fill the new list.
     */
    public void setEntries(Collection<FacetEntry> entries);

    /**
     * Checks if facet list is empty.
     *
     * @return true of false.
     */
    public boolean isEmpty();

    /**
     * Merge entries of this facet list using entry display name as a key.
     *
     * @param codeSeparator code separator.
     * @return new merged list.
     */
    public FacetList mergeEntriesByDisplayName(String codeSeparator);
    
    /**
     * Gets the facet type stub of this list, if any.
     */    
    public FacetTypeStub getFacetStub();
}
