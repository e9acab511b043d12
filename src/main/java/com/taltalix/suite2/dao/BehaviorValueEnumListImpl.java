/*
 * Stores a behavior value as an ordered list of BehaviorEnum entries parsed from a comma-separated
 * string of codes. It renders the list back either as a list of codes or as one comma-joined
 * string. Parsing keeps the input order and keeps duplicates. A copy gets a fresh list holding the
 * same enum references.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorValueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class BehaviorValueEnumListImpl extends BehaviorValueImpl implements BehaviorValueList {
	private static Logger logger = Logger.getLogger(BehaviorValueEnumListImpl.class);
	
	private List<BehaviorEnum> value;
	
	@Override
	public List<BehaviorEnum> getValue() {
		return value;
	}
	
	
	/**
	 * 
	 * @param value The new value
	 */
	public void setValue(List<BehaviorEnum> value) {
		this.value = value;
	}
	
	@Override
	public void setValue(String value, Collection<BehaviorEnum> validValues) {
		logger.debug("Valid values = " + validValues);
		List<BehaviorEnum> values = new ArrayList<BehaviorEnum>(); 
		// Splits on commas and trims each item, so " A , B" yields the codes A and B. An empty
		// input gives one empty item, which matches nothing unless some code is empty.
		String[] inValues = value.split(",");
		for (String inValue : inValues) {
			boolean matched = false; 
			String trimmedInValue = inValue.trim();
			for (BehaviorEnum validValue : validValues) {
				if (validValue.getCode().equals(trimmedInValue)) {
					values.add(validValue);
					matched = true;
					break;
				}
			}
			// Unmatched items are dropped with a warning, so "A,Z,B" against codes A and B stores
			// [A, B].
			if (! matched) {
				logger.warn("Invalid enum value " + trimmedInValue + " not matching " + validValues);
			}
			//TODO deal with not matched
		}
		// Always replaces the whole list, so input with no matches leaves an empty list rather
		// than the old one.
		setValue(values);
	}

	/**
	 * 
	 * @return The value of the behaviour represented as a list
	 */
	@Override
	public List<String> asList() {
		List<String> lValues = new ArrayList<String>();
		// Skips null entries, which can arrive through the list setter. A null list throws
		// NullPointerException.
		for (BehaviorEnum behaviorEnum : getValue()) {
			if (behaviorEnum != null) {
				lValues.add(behaviorEnum.getCode());
			}
		}
		return lValues;
	}
	
	/**
	 * 
	 * @return The value of the behaviour represented as a String
	 */
	@Override
	public String asString() {
		List<String> values = asList();
		boolean comma = false;
		StringBuilder sb = new StringBuilder();
		// Joins codes with commas and no spaces, so [A, B] becomes "A,B", which the string setter
		// parses back into the same list.
		for (String value : values) {
			if (comma) {
				sb.append(",");
			}
			sb.append(value);
			comma = true;

		}
		return sb.toString();
	}
	
	@Override
	public BehaviorValueEnumListImpl newCopy() {
		BehaviorValueEnumListImpl copy = new BehaviorValueEnumListImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueEnumListImpl copy) {
		super.copyValuesTo(copy);
		// The new ArrayList keeps later changes to either list from affecting the other. A null
		// value throws NullPointerException.
		copy.setValue(new ArrayList<BehaviorEnum>(value));
	}
}
