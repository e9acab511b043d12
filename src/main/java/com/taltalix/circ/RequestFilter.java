/*
 * Read-only request-filter settings; scopeLine is an Integer and may be null, while the port
 * number and flags are primitives.
 */
package com.taltalix.circ;

/**
 * Used for filtering requests
 */
public  interface RequestFilter {

	String getHoldLevelOption();
	String getPickupLocationOption();
	String getShowOrderRecordOption();
	int getLocationGroupPortNumber();
	Integer getScopeLine();
	boolean getHasBibRequest();
	boolean getHasHoldingsFile();
	boolean getHasArticleRequest();
	boolean getShowUnscopedLinks();
} // interface RequestFilter
