package com.taltalix.suite.skin;

/**
 * A String value in the Suite Infrastructure Skin and Translation engine.
 * Strings will be escaped for character entities and for Javascript conflicts
 * if used in the output of a Web application.
 * 
 * 
 */
public class StringSkinValue extends SkinValue
{
	private String m_sValue;	// the String value
	
	
	public String getValue()
	{
		return m_sValue;
	}
	
	
	public void setValue(String sValue)
	{
		m_sValue = sValue;
	}


	/**
	 * Returns the value as a String.
	 */
	public Object asObject()
	{
		// Returns the string as stored, without escaping. It is null when unset.
		return getValue();
	}
	

}
