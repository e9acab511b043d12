/*
 * Stores a behavior value as a single BehaviorEnum picked from a supplied set of valid enums by
 * matching code strings. A copy gets the base fields first and then the same enum reference.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorEnum;

import java.util.Collection;

import org.apache.log4j.Logger;

public class BehaviorValueEnumImpl extends BehaviorValueImpl {
	private static Logger logger = Logger.getLogger(BehaviorValueEnumImpl.class);
	
	private BehaviorEnum value;
	
	@Override
	public BehaviorEnum getValue() {
		return value;
	}
	
	
	/**
	 * 
	 * @param value The new value
	 */
	public void setValue(BehaviorEnum value) {
		this.value = value;
	}

	@Override
	public void setValue(String value, Collection<BehaviorEnum> validValues) {
		logger.debug("Valid values = " + validValues);
		boolean matched = false; 
		// Takes the first valid value whose code equals the input exactly, so "RED" against codes
		// RED and BLUE sets RED. A null validValues throws NullPointerException.
		for (BehaviorEnum validValue : validValues) {
			if (validValue.getCode().equals(value)) {
				setValue(validValue);
				matched = true;
				break;
			}
		}
		// When nothing matches, the previous value stays in place and only a warning is logged.
		if (! matched) {
			logger.warn("Invalid enum value " + value + " not matching " + validValues);
		}
		//TODO deal with not matched
	}

	@Override
	public String asString() {
		// Throws NullPointerException if no value has been set.
		return value.getCode();
	}
	
	@Override
	public BehaviorValueEnumImpl newCopy() {
		BehaviorValueEnumImpl copy = new BehaviorValueEnumImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueEnumImpl copy) {
		super.copyValuesTo(copy);
		copy.setValue(value);
	}
}
