/*
 * Holds one limit's type, two targets and operator, all set once in the constructor and exposed
 * only through getters. toString prints them in type, operator, target1, target2 order.
 */
package com.taltalix.phraseindex;

public class PhraseLimitImpl implements PhraseLimit {
	private String _type;
	private String _target1;
	private String _target2;
	private String _op;
	
	/**
	 * Any argument may be null. The factory passes null targets and operator for flag-style types
	 * such as SUPPRESS.
	 */
	public PhraseLimitImpl(
			String type,
			String target1,
			String target2,
			String op
	) {
		super();
		_type = type;
		_target1 = target1;
		_target2 = target2;
		_op = op;
	}

	public String getType() {
		return _type;
	}
	
	public String getTarget1() {
		return _target1;
	}
	
	public String getTarget2() {
		return _target2;
	}
	
	public String getOperator() {
		return _op;
	}
	
	@Override
	public String toString() {
		return "{"
			+ "type=" + _type
			+ "," + "operator=" + _op
			+ "," + "target1=" + _target1
			+ "," + "target2=" + _target2
			+ "}";
	}
}
