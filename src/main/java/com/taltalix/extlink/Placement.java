package com.taltalix.extlink;

import java.util.Collection;

/**
 * Represents the existence and description of target resource links.
 */
public interface Placement {
    
    /** Placement for the full record view */
    public static final String BIB = "bib";
    /** Placement for search results */
    public static final String BROWSE = "browse";
    /** Placement for the resolution server */
    public static final String RESSERV = "resserv";
    /** Placement for book jacket images */
    public static final String BOOKJACKET = "bookjacket";

    /**
     * Gets the resourceId of this object.
     */
    public int getResourceId();

    /**
     * Returns whether all data tests are needed to pass (false), or just one of them (true)
     */
    public boolean isPassAnyTest();

    /**
     * Returns the optional match string.  This property is only used by cover art.
     */
    public String getMatchToken();

    /**
     * Returns the type of placement.  Valid values are literals which are defined as
     * constants by this class.
     */
    public String getPlacementType();

    /**
     * Returns links for the placement.  This returns a Collection of PlacementLink.
     */
    public Collection<PlacementLink> getPlacementLinks();


    /**
     * Sets the resourceId of this object
     */
    public void setResourceId(int resourceId);

    /**
     * Sets whether all data tests are needed to pass (false), or just one of them (true).
     */
    public void setPassAnyTest(boolean passAnyTest);

    /**
     * Sets the matching string for cover art.
     */
    public void setMatchToken(String matchToken);

    /**
     * Sets the type of placement.  Valid values are literals which are defined as
     * constants by this class.
     */
    public void setPlacementType(String placementType);

    /**
     * Sets the links for the placement.
     */
    public void setPlacementLinks(Collection<PlacementLink> palcementLinks);
}
