package com.taltalix.facetlookup;

/**
 * Interface for facet lookup entry.
 */
public abstract interface FacetEntry
{
    /**
     * Retrieve code for look up.
     * 
     * @return Facet code
     */
    public abstract String getCode();

    /**
     * Get name for display in left bar.  Normally empty.
     *
     * @return Facet name
     */
    public abstract String getName();

    /**
     * Get display name translated to screen locale.  Note that this
     * is USA English.
     *
     * @return Facet display name
     */
    public abstract String getDisplayName();
    
    /**
     * Key used to look up the display name, paired with setDisplayNameKey. It is the only property
     * this interface lets callers change, and merging in FacetListBase copies it onto each merged
     * entry through that setter, because no constructor takes it.
     */
    public abstract String getDisplayNameKey(); 
   
    /**
    *  @param Key
    */
   public abstract void setDisplayNameKey(String Key);
    
    
    
    /**
     * Gets appropriate display thumbnail relative path for
     * browser.
     * 
     * @return thumbnail image path and name
     */
    public abstract String getThumbnail();

    /**
     * Get int representation of the sorting order set by custom values of the library.
     * It is used for sorting facets of the same type.
     * For example, within the facet 'location', the 'EA' location can have stringOrder="1",
     *  the 'AA' location can have stringOrder="2",
     *  the 'YA' location can have stringOrder="3",
     *  and then any other locations would have stringOrder="3".
     *  We this way we can sort first by _stringOrder_ and then by _count_.
     *
     * @return stringOrder
     */
    public abstract int getOrder();

    /**
     * Get string representation of the sorting order set by custom values of the library.
     * It is used for sorting facets of the same type.
     * For example, within the facet 'location', the 'EA' location can have stringOrder="1",
     *  the 'AA' location can have stringOrder="2",
     *  the 'YA' location can have stringOrder="3",
     *  and then any other locations would have stringOrder="3".
     *  We this way we can sort first by __stringOrder__ and then by _count_.
     *
     * @return stringOrder
     */
    public abstract String getStringOrder();

    /**
     * Get facet item reference count.  That is, the number of times
     * this facet item occurs in the current list.
     * 
     * @return Number of times this item occurs in the current list
     */
    public abstract int getCount();

    /**
     * Gets whether the facet list entry should be public or not.
     * 
     * @return true if the facet list entry is public, false otherwise.
     */
    public abstract boolean isPublic();
}
