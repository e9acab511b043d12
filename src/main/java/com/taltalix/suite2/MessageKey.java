package com.taltalix.suite2;

public interface MessageKey {

	public String getCode();
	
	/**
	 * If there are multiple message keys with the same code,
	 * this is the application code that differentiates them.
	 */
	public String getApplicationCode();
	
	/**
	 * Category is given as a code, not as an object.
	 */
	public String getCategoryCode();
	
	/**
	 * Returns false if there is no choice regarding the publication
	 * of a message outside of creating a message value for it.
	 */
	public boolean isCustomizable();
}
