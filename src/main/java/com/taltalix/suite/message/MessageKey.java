/*
 * Persistent bean for a message key: a code plus its category, application and customizable flag,
 * with an id set separately. Equality rests on id, code and category id, and hashCode hashes those
 * same three values, so equal keys always hash alike in sets and maps.
 */
package com.taltalix.suite.message;

import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;

import java.io.Serializable;
import java.util.Objects;

public class MessageKey extends AbstractMessageKey implements Serializable
{
	private Long m_id;
	private Category m_category;
	private Application m_application;
	private boolean m_bCustomizable;
	
	public MessageKey()
	{
	}
	
	/**
	 * customizable is a Boolean unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public MessageKey(String code, Category cat, Application app, Boolean customizable)
	{
		m_sCode = code;
		m_category = cat;
		m_application = app;
		m_bCustomizable = customizable;
	}

	public Long getId()
	{
		return m_id;
	}
	public void setId(Long id)
	{
		m_id = id;
	}
	public void setCode(String code)
	{
		m_sCode = code;
	}
	public Category getCategory()
	{
		return m_category;
	}
	public void setCategory(Category cat) 
	{
		m_category = cat;
	}
	public Application getApplication()
	{
		return m_application;
	}
	public void setApplication(Application app)
	{
		m_application = app;
	}
	public boolean isCustomizable()
	{
		return m_bCustomizable;
	}
	public void setCustomizable(boolean customizable)
	{
		m_bCustomizable = customizable;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is MessageKey; collections use the override below.
	 */
	public boolean equals(MessageKey other)
	{
		if(getId().equals(other.getId())
		&& getCode().equals(other.getCode())
		&& getCategory().getId().equals(other.getCategory().getId()))
			return true;
		else
			return false;
	}

	/**
	 * Keys without an id are equal only to themselves; otherwise id, code and category id must match.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(!(obj instanceof MessageKey))
			return false;
		MessageKey other = (MessageKey) obj;
		if(getId() == null || other.getId() == null)
			return false;
		return getId().equals(other.getId())
			&& Objects.equals(getCode(), other.getCode())
			&& Objects.equals(categoryId(getCategory()), categoryId(other.getCategory()));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getId(), getCode(), categoryId(getCategory()));
	}

	/**
	 * Compares categories by id because Category does not override equals, so two loaded copies of
	 * one category would otherwise differ.
	 */
	private static Object categoryId(Category cat)
	{
		return cat == null ? null : cat.getId();
	}
}
