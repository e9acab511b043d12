package com.taltalix.suite2;

import java.util.Collection;

/**
 * 
 * Interface for validating multi-valued behavior options of a select list type.
 * Implementations should be stored as static variables somewhere in the client
 * system.
 * 
 */
public interface BehaviorEnumValidator {
	public BehaviorKey getKey();

	/**
	 * The allowed values offered for the key's select list.
	 */
	public Collection<BehaviorEnum> getValues();
}
