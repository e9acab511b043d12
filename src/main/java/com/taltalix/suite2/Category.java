package com.taltalix.suite2;

/**
 * Represents the Categories implemented by the Suites Infrastructure.
 *
 */
public interface Category extends Comparable<Category> {

	/**
	 * Sort order comes from each implementation's compareTo.
	 */
	public String getCode();
	public String getName();
	public String getDescription();
	
	/**
	 * Indicates if the Category is specific to suite implementation
	 * (ie Skins and Behavior).
	 * 
	 */
	public boolean isSuiteSpecific();
}
