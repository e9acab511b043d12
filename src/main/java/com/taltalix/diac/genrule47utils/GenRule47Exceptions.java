/*
 * Looks up stemmer exception words in one static set that all instances share, filled from the
 * DiacManager.
 */
package com.taltalix.diac.genrule47utils;

import com.taltalix.diac.DiacManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GenRule47Exceptions
{	
	private DiacManager m_diacManager;
	private static Set<String> m_cachedGenRule47Exceptions = Collections.synchronizedSet(new HashSet<>());
	
	GenRule47Exceptions(DiacManager theDiacManager)
	{
		m_diacManager = theDiacManager;
		
		// The manager is asked only while the shared set is empty, so the first construction loads
		// it and later instances reuse it.
		if (m_cachedGenRule47Exceptions.isEmpty())
		{
			m_cachedGenRule47Exceptions = (Set<String>) m_diacManager.getGenRule47Exceptions();
		}		
	}
	
	boolean isException(String token)
	{
		return m_cachedGenRule47Exceptions.contains(token);
	}
}
