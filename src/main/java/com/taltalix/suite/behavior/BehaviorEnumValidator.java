package com.taltalix.suite.behavior;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a BehaviorKey's acceptable value list. This class is used to
 * validate Behavior values that are ENUM type. For all other behavior types,
 * this class is not applicable. 
 */
public class BehaviorEnumValidator implements Serializable {
	/*
	 * Identifier of this validator.
	 */
	private Long m_id;

	/*
	 * The behavior key.  This is also the validated field; that is,
	 * instances of this class are used to enforce the possible values of
	 * this key.
	 */
	private BehaviorKey m_key;

	/*
	 * All possible values for the key.
	 */
	private List m_values;

	public Long getId() {
		return m_id;
	}
	public void setId(Long id) {
		m_id = id;
	}
	public BehaviorKey getKey() {
		return m_key;
	}
	public void setKey(BehaviorKey k) {
		m_key = k;
	}
	/**
	 * The list is raw, so element types are not enforced. It is returned as stored.
	 */
	public List getValues() {
		return m_values;
	}
	/**
	 * The list is kept as passed, not copied. It is only meaningful when the key is of ENUM type.
	 */
	public void setValues(List l) {
		m_values = l;
	}
}
