package com.taltalix.suite.skin;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;

/**
 * A constant implementation of SkinKey, meant for use as part of a program constant in consuming code.
 * <em>
 * <strong>Do not use this class as a part of value transport  This is a constant class, and is slightly heavyweight</strong>
 * </em>
 * 
 * This class is meant to be extended as a part of a program Enum implementation in a consuming application.  It is NOT valid to create a set of constant skins keys without extending this class.
 * 
 * All subclasses must implement Public static final AbstractSkinKeyConstant[] values(); It should be valid to use this convention to create a key enum
 *   
 */
public class AbstractSkinKeyConstant 
		extends AbstractSkinKey 
		implements Comparable<AbstractSkinKeyConstant>
{
	private final ApplicationConstant 	app;
	private final CategoryConstant		category;
	private final String				defaultValue;
	private final MapEntry[] 			defaultMapValues;
		
	
	protected AbstractSkinKeyConstant(
			ApplicationConstant app, 
			SkinValueType type,
			String   skinKeyCode,
			CategoryConstant category,
			String   description, 
			boolean  customizable, 
			String defaultvalue)
	{
		// Only HTML and STRING keys take a single default string. MAP keys must use the MapEntry
		// constructor, and any other type is rejected here.
		if (type == SkinValueType.HTML || type == SkinValueType.STRING)
		{
			m_type 			= type;
			m_sCode 		= skinKeyCode;
			this.app 		= app;
			this.category 	= category;
			m_sDescription 	= description;
			m_bCustomizable = customizable;
			this.defaultValue = defaultvalue;
			this.defaultMapValues = null;
		
		}
		else
		{
			throw new IllegalArgumentException("The SkinValueType supplied to this constructor must be either SkinValueType.HTML or SkinValueType.STRING.");
		}
	}
	
	/**
	 * For map keys the type is always MAP and the default string stays null. The defaults array is
	 * kept as passed and is empty when no entries are given.
	 */
	protected AbstractSkinKeyConstant(
			ApplicationConstant app, 
			String   skinKeyCode,
			CategoryConstant category,
			String   description, 
			boolean  customizable, 
			MapEntry ... defaults)
	{
		m_type 			= SkinValueType.MAP;
		m_sCode 		= skinKeyCode;
		this.app 		= app;
		this.category 	= category;
		m_sDescription 	= description;
		m_bCustomizable = customizable;
		this.defaultValue = null;
		this.defaultMapValues = defaults;
	}

	/**
	 * Returns the ApplicationConstant associated with this SkinKeyConstant
	 */
	public ApplicationConstant getApp()
	{
		return app;
	}



	/**
	 * Returns the CategoryConstants associated with this SkinKeyConstant
	 */	
	public CategoryConstant getCategory()
	{
		return category;
	}

	
	/**
	 * Throws NullPointerException when the constant was built with a null application.
	 * getCategoryCode behaves the same for a null category.
	 */
	public String getApplicationCode()
	{
		return getApp().getCode();
	}
	
	public String getCategoryCode()
	{
		return getCategory().getCode();
	}

	
	/**
	 * If m_type is HTML or String, returns the default value for this constant.
	 * If m_type is Map, returns null.  Call getDefaultMapValues instead.
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}


	/**
	 * Returns the default map values for this key.
	 * Will return null if
	 *    a) This is notMap type constant
	 *    b) Defaults have not been set yet
	 */
	public MapEntry[] getDefaultMapValues()
	{
		return defaultMapValues;
	}
	
	
	
//	------------ OVERRIDES -------------------------------------------------- //
	public String toString()
	{
		// Prints only the code, so constants with the same code in different applications print
		// alike.
		return m_sCode;
	}

	
	/**
	 * Implements Comparable interface.
	 */
	public int compareTo(AbstractSkinKeyConstant o) 
	{
		// Orders by the code, then by the application code when the codes are equal.
		int c = m_sCode.compareTo(o.m_sCode);
		return c != 0 ? c : getApplicationCode().compareTo(o.getApplicationCode());
	}

}
