package com.taltalix.suite2;

/**
 * <p>
 * Generic interface to expose VAL information regardless of type.
 * </p>
 *
 */
public interface SkinValue {
	
	/**
	 * The runtime type depends on the sub-interface, for example a Map for SkinValueMap.
	 */
	public Object getValue();

}
