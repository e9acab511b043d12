package com.taltalix.suite.behavior;

/**
 * Base implementation of the BehaviorKey interface holding the attributes
 * common to all behavior keys.
 */
public abstract class AbstractBehaviorKey implements com.taltalix.suite2.BehaviorKey {
	/*
	 * Attribute indicating the behavior type.
	 */
	protected BehaviorType m_type;

	/*
	 * Attribute indicating the behavior key code.
	 */
	protected String m_sCode;

	/*
	 * Attribute indicating the behavior description.
	 */
	protected String m_sDescription;

	/*
	 * Attribute indicating the maximum number of behavior values allowed.
	 */
	protected int m_nMaxValues;

	/*
	 * Attribute indicating whether this behavior is customizable.
	 */
	protected boolean m_bCustomizable;

	/** 
	 * Gets the behavior type.
	 * 
	 * @return Behavior type.
	 */
	public BehaviorType getType() {
		return m_type;
	}

	/**
	 * Gets the behavior code.
	 * 
	 * @return Behavior code.
	 */
	@Override
	public String getCode() {
		return m_sCode;
	}

	/**
	 * Gets the Behavior type code.
	 * 
	 * @return The Behavior type code.
	 */
	@Override
	public String getTypeCode() {
		// Throws NullPointerException when no type has been set, as with both BehaviorKey
		// constructors until setType is called.
		return m_type.toString();
	}

	/**
	 * Gets the behavior description.
	 * 
	 * @return Behavior description.
	 */
	@Override
	public String getDescription() {
		return m_sDescription;
	}

	/**
	 * Gets the maximum number of behavior values allowed.
	 * 
	 * @return Maximum number of behavior values allowed.
	 */
	@Override
	public int getMaxValues() {
		return m_nMaxValues;
	}

	/** Gets whether this behavior is customizable.
	 * 
	 * @return Whether this behavior is customizable.
	 */
	public boolean isCustomizable() {
		// The fields are protected, and this class has no setters. Subclasses assign them
		// directly, either in constructors or through their own setters.
		return m_bCustomizable;
	}
}
