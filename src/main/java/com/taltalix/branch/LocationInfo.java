/*
 * Minimal pair of code and name for a location, as listed in property summaries.
 */
package com.taltalix.branch;

public interface LocationInfo {
	public String getCode();
	public String getName();
}
