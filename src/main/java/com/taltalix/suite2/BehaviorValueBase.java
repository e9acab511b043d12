/*
 * Base for behavior values that hold a key and a suite; asString returns null, not "null", when
 * getValue returns null.
 */
package com.taltalix.suite2;

public abstract class BehaviorValueBase implements BehaviorValue{

	protected BehaviorKey key;
	protected Suite suite;
	
	public void setSuite(Suite suite) {
		this.suite = suite;
	}

	/**
	 * Copies only the key and the suite into the target value.
	 */
	protected void copyValuesTo(BehaviorValueBase value){
		value.key = key;
		value.suite = suite;
	}
	
	public String asString(){
		return getValue() == null ? null : getValue().toString();
	}
	
}
