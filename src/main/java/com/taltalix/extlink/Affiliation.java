package com.taltalix.extlink;

/**
 * Represents stored authority records from the Vendor file.
 */
public interface Affiliation {
	
	/**
	 * ExtlinkManager.listAffiliations returns these for a given provider string.
	 */
	public String getName();
	public String getDatabaseNode();
	public boolean isConsortium();
}
