package com.taltalix.suite.skin;

import java.util.Map;

/**
 * A Map value in the Suite Infrastructure Skin and Translation engine.
 * Map could have been treated as an HTMLSkinValue or StringValue, but Maps are
 * often used for unique situations, such as drop-downs or tooltips, that 
 * need special rendering, so they are treated as a first-class citizen.
 * 
 * 
 */
public class MapSkinValue extends SkinValue
{
	// the value
	private Map m_values;
	
	// the id of this value in its skin table
	private Long m_skinValueId;
	
	
	public Map getValues()
	{
		return m_values;
	}

	
	public void setValues( Map values)
	{
		m_values = values;
	}
	
	public Long getSkinValueId()
	{
		return m_skinValueId;
	}
	
	public void setSkinValueId(Long id)
	{
		m_skinValueId = id;
	}
	
	/**
	 * Returns a single value from the map.
	 * If the key arg is null or the map is null or the key is not present, returns null.
	 * 
	 * Typically, this method will be used through the ${skinValue} tag in JSP pages.
	 */
	public String findValue(String key)
	{
		String retval = null;
		
		Map values = getValues();
		if (values != null && key != null)
		{
			// The cast assumes String values. A map holding another type under this key throws
			// ClassCastException here.
			retval = (String) values.get(key);
		}
		
		return retval;
	}
	
	
	/**
	 * Returns the value as a Map.
	 */
	public Object asObject()
	{
		// Returns the map itself, so asString gives the Map's toString form rather than a single
		// entry.
		return getValues();
	}
}
