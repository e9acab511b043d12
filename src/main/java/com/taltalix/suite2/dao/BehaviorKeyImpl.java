/*
 * Holds one behavior key: its type, code, description, owning application and category, a maximum
 * value count and a customizable flag, all exposed read-only. The application and category code
 * getters read from those objects, so both must be set before they are called. JAXB annotations
 * make the marked getters the attributes of a behaviorKey XML element.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite.behavior.BehaviorType;
import com.taltalix.suite2.Application;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Category;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is the data-driven implementation of the BehaviorKey interface.
 */
@XmlRootElement(name = "behaviorKey")
public class BehaviorKeyImpl implements BehaviorKey {
	private Long id;
	private BehaviorType type;
	private String code;
	private String description;
	private Application application;
	private Category category;
	private int maxValues;
	private boolean customizable;
	
    BehaviorKeyImpl() {
    }

	public BehaviorType getType() {
		return type;
	}
	
	@Override
	@XmlAttribute
	public String getTypeCode() {
		// Returns the type's toString text and throws NullPointerException when no type is set.
		return type.toString();
	}
	
	@Override
	@XmlAttribute
	public String getCode() {
		return code;
	}
	
	@Override
    @XmlAttribute
	public String getDescription() {
		return description;
	}
	
	@Override
	public int getMaxValues() {
		return maxValues;
	}
	
	@Override
	@XmlAttribute
	public String getApplicationCode() {
		// Delegates to the Application and throws NullPointerException when no application is set.
		// getCategoryCode behaves the same way for category.
		return application.getCode();
	}
	
	@Override
	@XmlAttribute
	public String getCategoryCode() {
		return category.getCode();
	}
	
	public Application getApplication() {
		return application;
	}
	
	public Category getCategory() {
		return category;
	}
	
	/**
	 * Only the same instance is considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (! (obj instanceof BehaviorKeyImpl)) {
            return false;
        }

        return false;
	}

	/**
	 * All instances share the same hash code.
	 */
	@Override
	public int hashCode() {
		// A constant value stays consistent with identity-based equals, but every key falls into
		// the same hash bucket.
		return 0;
	}
	
	@Override
	public String toString() {
		// Produces text such as {id=1,type=T,code=c,description=d,application=...,category=...}.
		// maxValues and customizable are left out, and application and category print through
		// their own toString.
		StringBuilder ret = new StringBuilder();
		ret.append("{");
		ret.append("id=" + id).append(",");
		ret.append("type=" + type).append(",");
		ret.append("code=" + code).append(",");
		ret.append("description=" + description).append(",");
		ret.append("application=" + application).append(",");
		ret.append("category=" + category).append("}");
		return ret.toString();
	}
	
}
