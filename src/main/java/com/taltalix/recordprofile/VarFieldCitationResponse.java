package com.taltalix.recordprofile;

import java.util.Collection;

/**
 * VarFieldCitation we use it to map tag marcdata to recordkey.
 */
public interface VarFieldCitationResponse {
	/**
	 * getEntries.
	 * @return these entries.
	 */
	public Collection<VarFieldDisplay> getEntries();
}
