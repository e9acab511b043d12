package com.taltalix.suite.skin;

import com.taltalix.suite.PublishAction;
import com.taltalix.suite.Suite;
import com.taltalix.translation.IIILanguage;

import java.io.Serializable;

/**
 * Abstract value in the Suite Infrastructure Skin and Translation engine.  Clients extending this class will
 * add implementations to handle different types of data, such as a String, Integer, or Map.
 * 
 * 
 */
public abstract class SkinValue implements Serializable
{
	/**
	 * Null until setId is called.
	 */
	private Long        m_id;			// my ID
	private SkinKey     m_key;			// the key to which this skin value is assigned
	private Suite       m_suite;		// the suite to which this value applies
	private PublishAction  m_publishActn;	// the publish action of this value
	private IIILanguage m_lang;			// the optional Language to which this value applies.  Might be null
	
	
	/**
	 * Leaves all fields null. Subclasses and deserialization rely on this no-argument form.
	 */
	protected SkinValue()
	{}
	
	
	/**
	 * Suite, id and publish action stay null until their setters are called. A null language means
	 * the value applies for every language.
	 */
	protected SkinValue(SkinKey key, IIILanguage language)
	{
		m_key = key;
		m_lang = language;
	}


	/**
	 * Returns the ID of this SkinValue
	 */
	public Long getId()
	{
		return m_id;
	}


	/**
	 * Sets the ID of this SkinValue
	 */
	public void setId(Long id)
	{
		m_id = id;
	}


	public SkinKey getKey()
	{
		return m_key;
	}


	/**
	 * Sets the key referenced by this SkinValue
	 */
	public void setKey(SkinKey key)
	{
		m_key = key;
	}


	public Suite getSuite()
	{
		return m_suite;
	}


	/**
	 * Sets the Suite referenced by this SkinValue
	 */
	public void setSuite(Suite suite)
	{
		m_suite = suite;
	}


	/**
	 * Returns the PublishAction of this SkinValue.
	 */
	public PublishAction getPublishAction()
	{
		return (m_publishActn);
	}
	
	
	/**
	 * Sets The PublishAction of this SkinValue.
	 */
	public void setPublishAction(PublishAction actn)
	{
		m_publishActn = actn;
	}

	
	/**
	 * Returns the Language value of this SkinValue.
	 * May return null, in which case the value applies no matter what the user's language.
	 */
	public IIILanguage getLanguage()
	{
		return m_lang;
	}

	
	/**
	 * Sets the Language value of this SkinValue
	 */
	public void setLanguage(IIILanguage language)
	{
		m_lang = language;
	}

	
	/**
	 * Returns the stored value as an Object
	 */
	public abstract Object asObject();
	

	/**
	 * returns the stored value as a String
	 * this method must call asObj and then toString or return null (do NOT return "null")
	 */
	public String asString()
	{
		String retval = null;
		
		// asObject may return null. In that case retval stays null, so callers never see the text
		// "null".
		Object obj = asObject();	// call the abstract method asObject
		if (obj != null)
		{
			retval = obj.toString();
		}
		
		return retval;
	}
	
}
