package com.taltalix.recordprofile;

import java.util.Collection;

/**
 * CitationResponse
 */
public interface CitationResponse {
	/**
	 * Get Citation
	 * @return citation.
	 */
	public Collection<Citation> getEntries();

}
