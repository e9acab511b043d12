package com.taltalix.suite.behavior;

import java.io.Serializable;
import java.util.Objects;

/**
 * An enumerated value that a behavior may take.
 */
public class BehaviorEnum implements Serializable {
	/*
	 * Attribute indicating the identifier of the behavior enum.
	 */
	private Long m_id;

	/*
	 * Attribute indicating the behavior enum code.
	 */
	private String m_sCode;

	/*
	 * Attribute indicating the description of the behavior enum.
	 */
	private String m_sDescription;

	/**
	 * Default constructor.
	 */
	BehaviorEnum() {
	}

	/**
	 * Constructor used to initialize the code and description.
	 * 
	 * @param code Behavior enum code.
	 * @param description Description of the behavior enum.
	 */
	public BehaviorEnum(String code, String description) {
		// The id stays null until setId is called, and equals and hashCode depend only on the id.
		this.m_sCode = code;
		this.m_sDescription = description;
	}

	/**
	 * Gets the identifier of the behavior enum.
	 * 
	 * @return Identifier of the behavior enum.
	 */
	public Long getId() {
		return m_id;
	}

	/**
	 * Sets the identifier of the behavior enum.
	 * 
	 * @param id Identifier of the behavior enum.
	 */
	public void setId(Long id) {
		m_id = id;
	}

	/**
	 * Gets the behavior enum code.
	 * 
	 * @return Behavior enum code.
	 */
	public String getCode() {
		return m_sCode;
	}

	/**
	 * Sets the behavior enum code.
	 * 
	 * @param s Behavior enum code.
	 */
	public void setCode(String s) {
		m_sCode = s;
	}

	/**
	 * Gets the description of the behavior enum.
	 * 
	 * @return Description of the behavior enum.
	 */
	public String getDescription() {
		return m_sDescription;
	}

	/**
	 * Sets the description of the behavior enum.
	 * 
	 * @param s Description of the behavior enum.
	 */
	public void setDescription(String s) {
		m_sDescription = s;
	}

	/**
	 * Returns the code of this behavior enum.
	 * 
	 * @return The behavior enum code.
	 */
	@Override
	public String toString() {
		// Returns null when no code has been set.
		return this.getCode();
	}

	/**
	 * Compared two BehaviorEnum classes to determine whether they are equal. Two
	 * BehaviorEnum classes are equal if their primary keys are equal.
	 * 
	 * @param o BehaviorEnum to compare.
	 * 
	 * @return Returns true if the BehaviorEnum instances are equal; false otherwise.
	 */
	@Override
	public boolean equals(Object o) {
		// A null argument fails the instanceof test and yields false.
		if (this == o) return true;
		if (!(o instanceof BehaviorEnum)) return false;
		BehaviorEnum behEnum = (BehaviorEnum) o;
		// Only the ids are compared. Two instances with null ids are equal whatever their codes,
		// because Objects.equals(null, null) is true.
		return Objects.equals(behEnum.getId(), m_id);
	}

	/**
	 * Overrides the default implementation to generate a hash code based on
	 * the primary key. Thus, any BehaviorEnum instance with a primary key value
	 * will generate a hash code based on that value.
	 * 
	 * @return The hash code of this object.
	 */
	@Override
	public int hashCode() {
		// A null id hashes as 0. The result is 37 * (37 * 13 + h) + h = 17797 + 38h with int
		// overflow wrapping, so a null id gives 17797 and id 1L gives 17835.
		int idHash = (m_id == null) ? 0 : m_id.hashCode();
		int result = 13;
		result = 37 * result + idHash;
		result = 37 * result + idHash;
		return result;
	}
}
