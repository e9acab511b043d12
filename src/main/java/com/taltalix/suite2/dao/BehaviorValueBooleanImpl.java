package com.taltalix.suite2.dao;

public class BehaviorValueBooleanImpl extends BehaviorValueImpl {
	private Boolean value;
	
	@Override
	public Boolean getValue() {
		return value;
	}
	
	
	/**
	 * 
	 * @param b The new boolean value
	 */
	public void setValue(Boolean b) {
		value = b;
	}

	/**
	 * 
	 * @param value The new boolean value
	 */
	@Override
	public void setValue(String value) {
		// Boolean.valueOf(String) gives true only for "true", ignoring case. Null or any other
		// text gives false.
		setValue(Boolean.valueOf(value));
	}

	
	@Override
	public BehaviorValueBooleanImpl newCopy() {
		BehaviorValueBooleanImpl copy = new BehaviorValueBooleanImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueBooleanImpl copy) {
		super.copyValuesTo(copy);
		copy.setValue(value);
	}

}
