/*
 * A category whose identity is its code alone: ordering, equality, hash and toString all use the
 * code. Name, description and the suiteSpecific flag therefore never affect sorting or set and map
 * membership.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.Category;

/**
 * This class is the data-driven implementation of the Category interface.
 */
public class CategoryImpl implements Category {
	/**
	 * No constructor or method in this class assigns it, so it stays null unless it is set from
	 * outside the class.
	 */
	private Long id;
	private String code;
	private String name;
	private String description;
	private boolean suiteSpecific;

	CategoryImpl() {
	}

	public CategoryImpl(String code, String name, String description, boolean suiteSpecific) {
		this.code = code;
		this.name = name;
		this.description = description;
		this.suiteSpecific = suiteSpecific;
	}

	public Long getId() {
		return id;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isSuiteSpecific() {
		return suiteSpecific;
	}

	/**
	 * Categories sort by code.
	 */
	@Override
	public int compareTo(Category other) {
		// String.valueOf turns a null code into the text "null", so a null code sorts as that word
		// instead of throwing.
		return String.valueOf(code).compareTo(String.valueOf(other.getCode()));
	}

	/**
	 * Categories with the same code are equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Category)) {
			return false;
		}
		// An instance with a null code equals only itself, through the this == obj check above.
		return code != null && code.equals(((Category) obj).getCode());
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
