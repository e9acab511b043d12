package com.taltalix.suite2;

/**
 * 
 * Exists in order to prevent circular dependencies between
 * the SuiteBehaviorView view class and the service it uses
 * (both are in the suite2 package).
 */
public interface BehaviorKey {

	public String getTypeCode();
	
	public String getCode();
	
	public String getDescription();
	
	/**
	 * If there are multiple behavior keys with the same code,
	 * this is the application code that differentiates them.
	 */
	public String getApplicationCode();
	
	public String getCategoryCode();
	
	/**
	 * Caps how many values a multi-valued behavior key may hold. The category code places the key
	 * in its group.
	 */
	public int getMaxValues();
}
