/*
 * Holds one skin key: its value type, code, description, application, category and customizable
 * flag. Unlike the behavior and message keys, it compares by code. Two instances with the same
 * code are equal and hash alike, so they collapse into one entry in hash sets and maps.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite.skin.SkinValueType;
import com.taltalix.suite2.Application;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.SkinKey;

/**
 * This class is the data-driven implementation of the SkinKey interface.
 */
public class SkinKeyImpl implements SkinKey {
	private Long id;
	private SkinValueType type;
	private String code;
	private String description;
	private Application application;
	private Category category;
	private boolean customizable;
	
	
	SkinKeyImpl() {
    }

	@Override
	public String getCode() {
		return code;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public String getApplicationCode() {
		// Throws NullPointerException when no application is set. getCategoryCode and getTypeCode
		// behave the same way for category and type.
		return application.getCode();
	}
	
	@Override
	public String getCategoryCode() {
		return category.getCode();
	}
	
	public Category getCategory() {
		return category;
	}
	
	@Override
	public String getTypeCode() {
		return type.toString();
	}

	
	/**
	 * Keys with the same code are equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (! (obj instanceof SkinKeyImpl)) {
            return false;
        }

        SkinKeyImpl inKey = (SkinKeyImpl)obj;
        // A null code on this key throws NullPointerException here and in hashCode.
        return getCode().equals(inKey.getCode());
	}

	/**
	 * Just use the code as the hash code
	 */
	@Override
	public int hashCode() {
		return getCode().hashCode();
	}

	
	@Override
	public String toString() {
		// Prints the id and code, such as "7:header", or "null:header" before an id is assigned.
		return String.valueOf(id) + ":" + code;
	}

}
