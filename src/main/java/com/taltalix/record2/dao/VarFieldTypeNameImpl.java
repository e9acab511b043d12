package com.taltalix.record2.dao;

/**
 * helper class --- intersection entity to hold all of the various names in
 * various languages to a particular field type
 * 
 * 
 */
public class VarFieldTypeNameImpl {

	/**
	 * One instance per language in VarFieldTypeImpl. Either name stays null when only one of the
	 * source maps lists that language.
	 */
	protected String name;
	protected String shortName;

	// zero-args for Hibernate
	VarFieldTypeNameImpl() {
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

}
