/*
 * Pairs a location code with a priority that may be null.
 */
package com.taltalix.branch;

public interface LocationPriority {
	public String getLocationCode();
	public Integer getPriority();
}
