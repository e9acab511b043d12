package com.taltalix.notices;

/**
 * Scope of a notices run: unlimited, one location group, or one location.
 */
public enum NoticesLocationEnum {
	NO_LOCATION_LIMIT,      // no location limit
	LOCATION_GROUP_LIMIT,   // location group limit
	SINGLE_LOCATION_LIMIT;  // single location limit
}
