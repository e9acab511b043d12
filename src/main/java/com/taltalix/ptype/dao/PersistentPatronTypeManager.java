/*
 * Forwards every patron type query and save to the PatronTypeDao given at construction. Only
 * setDescriptions adds logic of its own: it looks the type up, creates it through the DAO when
 * none has that value, then stores the new descriptions.
 */
package com.taltalix.ptype.dao;

import com.taltalix.ptype.PatronType;
import com.taltalix.ptype.PatronTypeManager;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A PatronTypeManager that persists the data using specified DAO 
 * <code>PatronTypeDao</code>.
 * 
 */
public class PersistentPatronTypeManager implements PatronTypeManager
{
	/**
	 * The only state; every method reads through it.
	 */
	private PatronTypeDao m_dao;

	/**
	 * Construct a patron type manager with the specified DAO.
	 * @param dao the DAO to use
	 */
	public PersistentPatronTypeManager(PatronTypeDao dao)
	{
		m_dao = dao;
	}
	
	public int getCount()
	{
		return m_dao.findCount();
	}
	
	public Date getLastModified()
	{
		return m_dao.findLastModified();
	}
	
	public int findLargestId()
	{
		return m_dao.findLargestId();
	}
	
	public PatronType findTypeByValue(short value)
	{
		return m_dao.findTypeByValue(value);
	}
	
	public List<PatronType> findAll()
	{
		return m_dao.findAll();
	}
	
	public void persistType(PatronType type)
	{
		m_dao.persistType(type);
	}
	
	public void setDescriptions(short value, Map<IIILanguage,String> descs)
	{
		PatronType type = m_dao.findTypeByValue(value);
		// A missing value gets a fresh type from the DAO, so descriptions can be set for a value
		// not yet stored.
		if (null == type)
		{
			type = m_dao.createType(value);
		}
		type.setDescriptions(descs);
		// Runs for both found and created types, so the descriptions are saved either way.
		m_dao.persistType(type);
	}
	
	public int updateDescriptions(Map<Short,Map<IIILanguage,String>> m)
	{
		return m_dao.updateDescriptions(m);
	}
}
