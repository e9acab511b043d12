package com.taltalix.suite2;

/**
 * 
 * Enumerated behavior values must *always* implement this interface.  Otherwise
 * there is no way to display these objects uniformly in the user interface.
 * 
 */
public interface BehaviorEnum {
	
	public String getCode();

	public String getDescription();
	
	/**
	 * Position in a selection list. BehaviorEnumStub uses -1 when none is given.
	 */
	public Integer getSelectionOrdering();
	
}
