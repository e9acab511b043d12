package com.taltalix.suite.behavior;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;

/**
 * Base class for behavior key constants, carrying the application, category
 * and default value(s) of each key.
 */
public abstract class AbstractBehaviorKeyConstant extends AbstractBehaviorKey 
		implements Comparable<AbstractBehaviorKeyConstant> {
	/*
	 * Attribute indicating the application.
	 */
	private final ApplicationConstant app;

	/*
	 * Attribute indicating the category of this behavior key.
	 */
	private final CategoryConstant category;

	/*
	 * Attribute indicating the default integer value.
	 */
	private final Integer integerValue;

	/*
	 * Attribute indicating the default string value.
	 */
	private final String stringValue;

	/*
	 * Attribute indicating the default boolean value.
	 */
	private final Boolean booleanValue;

	/*
	 * Attribute indicating the default array of enumerated values.
	 */
	private final com.taltalix.suite2.BehaviorEnum[] enumValues;
	/**
	 * Each constructor assigns exactly one of the six value fields and sets the others to null.
	 * The one filled matches m_type, although the value passed in may itself be null.
	 */
	private final String[] stringValues;
	private final MapEntry[] mapValues;

	/**
	 * Gets the category associated with the behavior key.
	 * 
	 * @return Category associated with the behavior key.
	 */
	public CategoryConstant getCategory() {
		return category;
	}

	/**
	 * Constructor used to initialize all attributes with an integer value.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param integerValue Integer value associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, Integer integerValue) {
		// Every final field must be assigned exactly once, so each constructor lists all six value
		// fields, even those that are set to null.
		super();
		// The type chosen here tells callers which of the value getters holds the default. The
		// other getters return null.
		this.m_type = BehaviorType.INTEGER;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.integerValue = integerValue;
		this.stringValue = null;
		this.booleanValue = null;
		this.enumValues = null;
		this.stringValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with a string value.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param stringValue String value associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, String stringValue) {
		super();
		this.m_type = BehaviorType.STRING;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.stringValue = stringValue;
		this.integerValue = null;
		this.booleanValue = null;
		this.enumValues = null;
		this.stringValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with a boolean value.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param booleanValue Boolean value associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, Boolean booleanValue) {
		super();
		this.m_type = BehaviorType.BOOLEAN;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.booleanValue = booleanValue;
		this.integerValue = null;
		this.stringValue = null;
		this.enumValues = null;
		this.stringValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with an array of enumerated
	 * values; the maximum number of values is the number of enumerated values.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param customizable Indicates whether the key is customizable.
	 * @param enumValues Array of enumerated values associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			boolean customizable, com.taltalix.suite2.BehaviorEnum... enumValues) {
		super();
		this.m_type = BehaviorType.ENUM;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		// Passing an explicit null array gives a maximum of 0. Calling with no enum arguments
		// gives an empty array and also 0. Three enum values give 3.
		if (enumValues != null) {
			this.m_nMaxValues = enumValues.length;
		}
		else {
			this.m_nMaxValues = 0;
		}
		this.m_bCustomizable = customizable;
		this.enumValues = enumValues;
		this.integerValue = null;
		this.stringValue = null;
		this.booleanValue = null;
		this.stringValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with an array of enumerated
	 * values and given the maximum number of values.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param enumValues Array of enumerated values associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, com.taltalix.suite2.BehaviorEnum...
			enumValues) {
		super();
		this.m_type = BehaviorType.ENUM;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		// Unlike the constructor above, maxValues is taken as given and need not equal
		// enumValues.length.
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.enumValues = enumValues;
		this.integerValue = null;
		this.stringValue = null;
		this.booleanValue = null;
		this.stringValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with an array of string
	 * values.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param stringValues Array of string values associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, String[] stringValues) {
		// The parameter is String[], not varargs. A single String argument resolves to the STRING
		// constructor instead, so a one-element list must be passed as an array.
		super();
		this.m_type = BehaviorType.STRING_LIST;
		this.m_sCode = behaviorKeyCode;
		this.app = app;
		this.category = category;
		this.m_sDescription = description;
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.stringValues = stringValues;
		this.integerValue = null;
		this.stringValue = null;
		this.booleanValue = null;
		this.enumValues = null;
		this.mapValues = null;
	}

	/**
	 * Constructor used to initialize all attributes with a map of key-pair values.
	 * 
	 * @param app Application intended for use.
	 * @param behaviorKeyCode Behavior code for key.
	 * @param category Category associated with key.
	 * @param description Description of key's use.
	 * @param maxValues Maximum values allowed for key.
	 * @param customizable Indicates whether the key is customizable.
	 * @param mapValues Array of map values associated with the key.
	 */
	protected AbstractBehaviorKeyConstant(ApplicationConstant app, 
			String behaviorKeyCode, CategoryConstant category, String description, 
			int maxValues, boolean customizable, MapEntry... mapValues) {
		// Calling with no MapEntry arguments stores an empty array, not null.
		super();
		this.m_type = BehaviorType.MAP;
		this.app = app;
		this.m_sCode = behaviorKeyCode;
		this.category = category;
		this.m_sDescription = description;
		this.m_nMaxValues = maxValues;
		this.m_bCustomizable = customizable;
		this.mapValues = mapValues;
		this.integerValue = null;
		this.stringValue = null;
		this.booleanValue = null;
		this.enumValues = null;
		this.stringValues = null;
	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces the category's string form, a colon, then the code, for example
        // "<category>:backup_start". The application is not included.
        return category + ":" + m_sCode;
    }

	/** Getters. **/
	/**
	 * Gets the application intended for use.
	 * 
	 * @return Application intended for use.
	 */
	public ApplicationConstant getApp() {
		return app;
	}

	/**
	 * Gets the default boolean value associated with this key.
	 * 
	 * @return Default boolean value associated with this key.
	 */
	public Boolean getBooleanValue() {
		return booleanValue;
	}

	/**
	 * Gets the default integer value associated with this key.
	 * 
	 * @return Default integer value associated with this key.
	 */
	public Integer getIntegerValue() {
		return integerValue;
	}

	/**
	 * Gets the default string value associated with this key.
	 * 
	 * @return Default string value associated with this key.
	 */
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * Gets the default array of string values associated with this key.
	 * 
	 * @return Default array of string values associated with this key.
	 */
	public String[] getStringValues() {
		return stringValues;
	}

	/**
	 * Gets the default array of enumerated values associated with this key.
	 * 
	 * @return Default array of enumerated values associated with this key.
	 */
	public com.taltalix.suite2.BehaviorEnum[] getEnumValues() {
		return enumValues;
	}

	/**
	 * Gets the default array of map values associated with this key.
	 * 
	 * @return Default array of map values associated with this key.
	 */
	public MapEntry[] getMapValues() {
		return mapValues;
	}

	/**
	 * Gets the code for the category associated with this key.
	 * 
	 * @return Code of the category associated with this key.
	 */
	@Override
	public String getCategoryCode() {
		// Throws NullPointerException if the key was built with a null category.
		return category.getCode();
	}

	/**
	 * Gets the code for the application intended for use.
	 * 
	 * @return Code of the application intended for use.
	 */
	@Override
	public String getApplicationCode() {
		// Throws NullPointerException if the key was built with a null application.
		return app.getCode();
	}

	/**
	 * Compares this key with another by key code followed by application code.
	 * 
	 * @param o Key to be compared.
	 * 
	 * @return Greater than 0 is returned if greater, less than 0 if less, and 
	 *         0 if equal.
	 */
	@Override
	public int compareTo(AbstractBehaviorKeyConstant o) {
		// Compares the key codes first, then the application codes when the key codes are equal.
		// Passing null throws NullPointerException.
		int result = m_sCode.compareTo(o.m_sCode);
		if (result == 0) {
			result = getApplicationCode().compareTo(o.getApplicationCode());
		}
		return result;
	}
}
