package com.taltalix.suite.skin;

/**
 * A key in the Suite Infrastructure's Skin and Translation engine.  Values for this key will be stored
 * in Suites so we can have different versions of the same value in the same application.
 * 
 * 
 */
public abstract class AbstractSkinKey implements com.taltalix.suite2.SkinKey
{
	protected SkinValueType m_type;				// the type of value associated with this key
	protected String        m_sCode;			// the primary identifier for this key
	protected String        m_sDescription;		// a description of what this key is for
	protected boolean       m_bCustomizable;	// can the value associated with this key vary from suite to suite?

	
	public SkinValueType getType()
	{
		return m_type;
	}

	public String getTypeCode()
	{
		// Returns the type's lowercase id, such as "string", "html" or "map". Throws
		// NullPointerException when no type has been set.
		return m_type.toString();
	}
	
	public String getCode()
	{
		return m_sCode;
	}

	public String getDescription()
	{
		return m_sDescription;
	}

	public boolean isCustomizable()
	{
		return m_bCustomizable;
	}

	
}
