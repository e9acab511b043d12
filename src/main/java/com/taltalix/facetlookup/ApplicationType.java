package com.taltalix.facetlookup;

/**
 * Applications whose facet types the facet lookup service keeps. Sent to the service by
 * constant name.
 */
public enum ApplicationType {
    /** The desktop application's search (browse and keyword results). */
    SDA
}
