package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorValueList;

import java.util.ArrayList;
import java.util.List;

public class BehaviorValueIntegerListImpl extends BehaviorValueImpl implements BehaviorValueList {
	private List<Integer> value;
	
	@Override
	public List<Integer> getValue() {
		return value;
	}
	
	
	/**
	 * 
	 * @param value The new value
	 */
	public void setValue(List<Integer> value) {
		this.value = value;
	}
	
	@Override
	public void setValue(String value) {
		List<Integer> values = new ArrayList<Integer>(); 
		String[] inValues = value.split(",");
		for (String inValue : inValues) {
			try {
				// Each part is trimmed, and parts that do not parse are skipped. For example, "1,
				// x,3" gives [1, 3].
				values.add(Integer.valueOf(inValue.trim()));
			} catch (NumberFormatException e) {
				// TODO bad number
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
		List<String> lValues = new ArrayList<String>();
		// Throws NullPointerException when no list has been set. Null entries print as "null".
		for (Integer value : getValue()) {
			lValues.add(String.valueOf(value));
		}
		return lValues;
	}

	/**
	 * 
	 * @return The value of the behaviour represented as a String
	 */
	@Override
	public String asString() {
		List<Integer> values = getValue();
		boolean comma = false;
		StringBuilder sb = new StringBuilder();
		for (Integer value : values) {
			if (comma) {
				sb.append(",");
			}
			sb.append(String.valueOf(value));
			comma = true;

		}
		return sb.toString();
	}
	
	@Override
	public BehaviorValueIntegerListImpl newCopy() {
		BehaviorValueIntegerListImpl copy = new BehaviorValueIntegerListImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueIntegerListImpl copy) {
		super.copyValuesTo(copy);
		// The list is copied, so later changes to either list do not affect the other.
		copy.setValue(new ArrayList<Integer>(value));
	}
}
