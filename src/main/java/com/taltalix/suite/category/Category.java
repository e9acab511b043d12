/*
 * Mutable, serializable bean holding a category's id, code, name, description and suite-specific
 * flag, which are read and written only through plain getters and setters.
 */
package com.taltalix.suite.category;

import java.io.Serializable;

public class Category implements Serializable
{
	/**
	 * Stays null until setId is called, because neither constructor assigns it.
	 */
	private Long m_id;
	private String m_sCode;
	private String m_sName;
	private String m_sDescription;
	private boolean m_bIsSuiteSpecific;

	public Category()
	{
	}

	/**
	 * Leaves the id null and the suite-specific flag false, so both must be set separately.
	 */
	public Category(String code, String name, String description)
	{
		m_sCode = code;
		m_sName = name;
		m_sDescription = description;
	}

	public Long getId()
	{
		return m_id;
	}

	public void setId(Long id)
	{
		m_id = id;
	}

	public String getCode()
	{
		return m_sCode;
	}

	public void setCode(String code)
	{
		m_sCode = code;
	}

	public String getName()
	{
		return m_sName;
	}

	public void setName(String name)
	{
		m_sName = name;
	}

	public String getDescription()
	{
		return m_sDescription;
	}

	public void setDescription(String description)
	{
		m_sDescription = description;
	}

	public boolean isSuiteSpecific() {
		return m_bIsSuiteSpecific;
	}

	public void setSuiteSpecific(boolean suiteSpecific) {
		m_bIsSuiteSpecific = suiteSpecific;
	}

}
