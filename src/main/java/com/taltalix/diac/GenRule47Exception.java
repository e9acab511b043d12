package com.taltalix.diac;

/**
 * A GenRule47 exception entry.
 */
public interface GenRule47Exception {
	
	/**
	 * The id is a boxed Long rather than a primitive long.
	 */
	public Long getId();
	public String getException();

}
