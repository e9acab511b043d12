package com.taltalix.suite.skin;

/**
 * An HTML value in the Suite Infrastructure Skin and Translation engine.
 * HTML values need to be differentiated from String values <strong>if</strong>
 * your system needs to escape String values.  HTML values are typically substituted
 * into a Web page template as-is and are thus never escaped.
 * 
 * 
 */
public class HTMLSkinValue extends SkinValue
{
	private String m_sValue;	// the HTML value
	
	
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
		// Returns the stored string unescaped. When no value is set it returns null, and asString
		// passes that null through.
		return getValue();
	}

	

}
