package com.taltalix.suite2.dao;

public class BehaviorValueIntegerImpl extends BehaviorValueImpl {
	private Integer value;
	
	@Override
	public Integer getValue() {
		return value;
	}
	
	
      /**
	 * 
	 * @param b The new integer value
	 */
	public void setValue(Integer b) {
		value = b;
	}

	/**
	 * 
	 * @param value The new integer value
	 */
	@Override
	public void setValue(String value) {
		try {
			// Non-numeric text, null, surrounding spaces or a number outside the int range throw
			// NumberFormatException and keep the previous value.
			setValue(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			//TODO behaviour when not valid number
		}
	}
	
	@Override
	public String asString() {
		// An unset value prints as an empty string instead of "null".
		return value != null ? String.valueOf(value) : "";
	}
	

	@Override
	public BehaviorValueIntegerImpl newCopy() {
		BehaviorValueIntegerImpl copy = new BehaviorValueIntegerImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueIntegerImpl copy) {
		super.copyValuesTo(copy);
		copy.setValue(value);
	}

}
