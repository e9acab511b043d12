package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorValueBase;

import java.util.Collection;

/**
 * Base for typed behaviour values. Subclasses keep the actual value and override getValue,
 * setValue and newCopy.
 */
public class BehaviorValueImpl extends BehaviorValueBase {
	private Long id;
	
	BehaviorValueImpl() {
    }

	/**
	 * 
	 * @return The value - the subclass should have a storage mechanism
	 */
	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * Returns null here. Only subclasses produce real copies.
	 */
	public BehaviorValueImpl newCopy() {
		return null;
	}

	/**
	 * 
	 * @param value The value to store
	 */
	public void setValue(String value) {
	}

	/**
	 * Only stores the value when no valid values are given.
	 */
	public void setValue(String value, Collection<BehaviorEnum> validValues) {
		if (validValues == null) {
			setValue(value);
		}
	}
	
	/**
	 * Only the same instance is considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (! (obj instanceof BehaviorValueImpl)) {
            return false;
        }

        return false;
	}

	
	/**
	 * All instances share the same hash code.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
}
