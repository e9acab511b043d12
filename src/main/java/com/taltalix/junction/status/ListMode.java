package com.taltalix.junction.status;

/**
 * Sets the detail level of JunctionLister. BRIEF skips context checks entirely.
 */
public enum ListMode {

	
	/**
	 * List detailed jcontainer stats, with all contexts.
	 */
	VERBOSE,
	
	/**
	 * List general jcontainer stats, with erroneous contexts highlighted.
	 */
	NORMAL,
	
	/**
	 * List service status, but not HTTP request checks.
	 */
	BRIEF;
}
