package com.taltalix.facetlookup;

import java.util.List;
import java.util.Set;

/**
 * Interface for FacetLookupManager
 * 
 */
public interface FacetLookupManager
{
    /**
     * Indicate whether facet lookup is enabled or not.
     */
    public boolean isEnabled();

    /**
     * Indicate whether the facet lookup supports getPublicLocations or not.
     */
    public boolean isGetPublicLocationsSupported();

    /**
     * Gets the public locations facet list.
     */
    public FacetList getPublicLocations(String profile, FacetLookupOptions options);

    /**
     * Composes list of facets to be ready for display in facet lookup component.
     *
     * @param data list to be processed.
     * @param holdingsId holdings library/profile id.
     * @param options facet lookup options.
     * @return list after filtering, merging, etc operations depending on settings.
     */
    public FacetList composeList(FacetList data, String holdingsId, FacetLookupOptions options);

    /**
     * Composes lists of facets to be ready for display in facet lookup component.
     *
     * @param lists lists to be processed.
     * @param holdingsId holdings library/profile id.
     * @param options facet lookup options.
     * @return lists after filtering, merging, etc operations depending on settings.
     */
    public List<FacetList> composeLists(List<FacetList> lists, String holdingsId, FacetLookupOptions options);
    
    /**
     * Returns top N locations codes that have public = true 
     * ordered first by the customer configured stringOrder and second by count.
     * @param library library code
     * @param resultsNum number of results
     * @return set of locations codes
     */
    public Set<String> getTopLocationsCodes(String library, int resultsNum);
 
    /**
     * Get all facet types available in *facet lookup service.
     *
     * @return all facet types.
     */
    public List<FacetTypeDTO> getAllFacetTypes(ApplicationType applicationType);

    /**
     * Push facet type updates to *facet lookup service.
     *
     * @param update list of facet types changed for update.
     */
    public void updateFacetTypes(final List<FacetTypeDTO> update);

}
