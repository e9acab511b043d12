package com.taltalix.suite.skin;

import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;

import java.io.Serializable;

/**
 * A key in the Suite Infrastructure's Skin and Translation engine.  Values for this key will be stored
 * in Suites so we can have different versions of the same value in the same application.
 * 
 * 
 */
public class SkinKey extends AbstractSkinKey implements Serializable
{
	private Long        m_id;			// the id of this skin key
	private Application m_application;	// the application with which this key is associated
	private Category    m_category;		// the category with which this key is associated

	
	/**
	 * Leaves every field null, or false for customizable. Id, type and description come only from
	 * the setters.
	 */
	public SkinKey()
	{}

	
	/**
	 * Type and description stay unset, and customizable defaults to false.
	 */
	public SkinKey(String sKey, Category category, Application application)
	{
		m_sCode = sKey;
		m_category = category;
		m_application = application;
	}

	
	public SkinKey(String sKey, Category category, Application application, boolean bCustomizable)
	{
		m_sCode = sKey;
		m_category = category;
		m_application = application;
		m_bCustomizable = bCustomizable;
	}


	/**
	 * Returns The ID of this Skin Key
	 */
	public Long getId()
	{
		// Null until setId is called. SkinValueComparator.compareKeys needs it to be set on both
		// keys.
		return m_id;
	}


	/**
	 * Sets The ID of this Skin Key
	 */
	public void setId(Long id)
	{
		m_id = id;
	}


	/**
	 * Sets The Type of this Skin Key
	 */
	public void setType(SkinValueType type)
	{
		m_type = type;
	}

	
	/**
	 * Sets The Code of this Skin Key
	 */
	public void setCode(String sCode)
	{
		m_sCode = sCode;
	}


	public Category getCategory()
	{
		return m_category;
	}

	
	/**
	 * Sets The Category of this Skin Key
	 */
	public void setCategory(Category category)
	{
		m_category = category;
	}

	
	public Application getApplication()
	{
		return m_application;
	}

	
	/**
	 * Sets The Application of this Skin Key
	 */
	public void setApplication(Application application)
	{
		m_application = application;
	}


	/**
	 * Sets The Description of this Skin Key
	 */
	public void setDescription(String sDescription)
	{
		m_sDescription = sDescription;
	}


	/**
	 * Returns the customizable status of this Skin Key
	 */
	public boolean isCustomizable()
	{
		return m_bCustomizable;
	}


	/**
	 * Sets the customizable status of this Skin Key
	 */
	public void setCustomizable(boolean bCustomizable)
	{
		m_bCustomizable = bCustomizable;
	}

	
	/**
	 * Returns the Category Code of the SkinKey
	 */
	public String getCategoryCode()
	{
		// Throws NullPointerException when no category has been set.
		return m_category.getCode();
	}
	
	
	/**
	 * Returns the Application Code of the SkinKey
	 */
	public String getApplicationCode()
	{
		// Throws NullPointerException when no application has been set.
		return m_application.getCode();
	}
}
