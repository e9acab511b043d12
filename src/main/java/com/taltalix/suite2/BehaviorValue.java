package com.taltalix.suite2;

/**
 * Handy interface so that behavior values can be interacted with in a
 * consistent way.
 */
public interface BehaviorValue {

	/**
	 * String form of getValue. BehaviorValueBase returns null for a null value.
	 */
	public String asString();
	
	public Object getValue();
}
