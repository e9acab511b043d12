package com.taltalix.suite.behavior;

import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;

import java.io.Serializable;

/**
 * Behavior key together with its identifier, category and application.
 */
public class BehaviorKey extends AbstractBehaviorKey implements Serializable {
	/*
	 * Attribute indicating the identifier of the behavior key.
	 */
	private Long m_id;

	/*
	 * Attribute indicating the category of the behavior key.
	 */
	private Category m_category;

	/*
	 * Attribute indicating the application of the behavior key.
	 */
	private Application m_application;

	/**
	 * Default constructor.
	 */
	public BehaviorKey() {
	}

	/**
	 * Constructor used to initialize the key with a single allowed value.
	 * 
	 * @param code Behavior key code.
	 * @param cat Category associated with the behavior key.
	 * @param app Application associated with the behavior key.
	 * @param customizable Whether this key is customizable.
	 */
	public BehaviorKey(String code, Category cat, Application app, boolean customizable) {
		// Type, description and id are left unset here, so getTypeCode fails until setType is
		// called. maxValues is fixed at 1 until setMaxValues changes it.
		m_sCode = code;
		m_category = cat;
		m_application = app;
		m_bCustomizable = customizable;
		m_nMaxValues = 1;
	}

	/**
	 * Gets the identifier of the behavior key.
	 * 
	 * @return Identifier of the behavior key.
	 */
	public Long getId() {
		return m_id;
	}

	/**
	 * Sets the identifier of the behavior key.
	 * 
	 * @param id Identifier of the behavior key.
	 */
	public void setId(Long id) {
		m_id = id;
	}

	/**
	 * Gets the category associated with the behavior key.
	 * 
	 * @return Category associated with the behavior key.
	 */
	public Category getCategory() {
		// This returns a Category object, unlike AbstractBehaviorKeyConstant, which holds a
		// CategoryConstant.
		return m_category;
	}

	/**
	 * Sets the category associated with the behavior key.
	 * 
	 * @param cat Category associated with the behavior key.
	 */
	public void setCategory(Category cat) {
		m_category = cat;
	}

	/**
	 * Gets the application associated with the behavior key.
	 * 
	 * @return Application associated with the behavior key.
	 */
	public Application getApplication() {
		return m_application;
	}

	/**
	 * Sets the application associated with the behavior key.
	 * 
	 * @param app Application associated with the behavior key.
	 */
	public void setApplication(Application app) {
		m_application = app;
	}

	/**
	 * Sets whether the behavior key is customizable.
	 * 
	 * @param b Whether the behavior key is customizable.
	 */
	public void setCustomizable(boolean b) {
		// These setters write the protected fields inherited from AbstractBehaviorKey, which
		// declares no setters of its own.
		m_bCustomizable = b;
	}

	/**
	 * Sets the type of the behavior key.
	 * 
	 * @param t Type of the behavior key.
	 */
	public void setType(BehaviorType t) {
		m_type = t;
	}

	/**
	 * Sets the code of the behavior key.
	 * 
	 * @param s Code of the behavior key.
	 */
	public void setCode(String s) {
		m_sCode = s;
	}

	/**
	 * Sets the description of the behavior key.
	 * 
	 * @param s Description of the behavior key.
	 */
	public void setDescription(String s) {
		m_sDescription = s;
	}

	/**
	 * Sets the maximum number of behavior values associated with the behavior key.
	 * 
	 * @param n Maximum number of behavior values associated with the behavior
	 *          key.
	 */
	public void setMaxValues(int n) {
		m_nMaxValues = n;
	}

	/**
	 * Gets the category code associated with the behavior key.
	 * 
	 * @return Category code associated with the behavior key.
	 */
	@Override
	public String getCategoryCode() {
		// Throws NullPointerException when no category has been set, for example after the
		// no-argument constructor.
		return m_category.getCode();
	}

	/**
	 * Gets the application code associated with the behavior key.
	 * 
	 * @return Application code associated with the behavior key.
	 */
	@Override
	public String getApplicationCode() {
		// Throws NullPointerException when no application has been set, for example after the
		// no-argument constructor.
		return m_application.getCode();
	}
}
