package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorValueList;

import java.util.ArrayList;
import java.util.List;

public class BehaviorValueStringListImpl extends BehaviorValueImpl implements BehaviorValueList {
	private List<String> value;
	
	@Override
	public List<String> getValue() {
		return value;
	}
	
	
	/**
	 * 
	 * @param value The new value
	 */
	public void setValue(List<String> value) {
		this.value = value;
	}
	
	@Override
	public void setValue(String value) {
		List<String> values = new ArrayList<String>(); 
		String[] inValues = value.split(",");
		for (String inValue : inValues) {
			String trimmedValue = inValue.trim();
			// Blank parts are dropped. For example, "a, ,b," gives [a, b].
			if (trimmedValue.length() > 0) {
				// Only _COMMA_ is unescaped. asString joins items with plain commas and escapes
				// commas inside items as _COMMA_.
				String replacedString = trimmedValue.replaceAll("_COMMA_", ","); 
				values.add(replacedString);
			}
		}
		setValue(values);
	}

	/**
	 * 
	 * @return The value of the behaviour represented as a list
	 */
	@Override
	public List<String> asList() {
		return getValue();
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
		for (String value : values) {
			if (comma) {
				sb.append(",");
			}
			sb.append(value.replace(",", "_COMMA_"));
			comma = true;

		}
		return sb.toString();
	}
	
	@Override
	public BehaviorValueStringListImpl newCopy() {
		BehaviorValueStringListImpl copy = new BehaviorValueStringListImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueStringListImpl copy) {
		super.copyValuesTo(copy);
		// The list is copied, so the copy and the original can change independently.
		copy.setValue(new ArrayList<String>(value));
	}
}
