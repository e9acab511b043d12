/*
 * Pairs a code with a count, either given directly or parsed from a "code:count" string split at
 * its last colon, so "en:fiction:42" gives code "en:fiction" and count 42.
 */
package com.taltalix.awssearch.facet;

import com.taltalix.logging.LoggerFactory;

public class AwsFacetEntry {
	private String m_sCode;
	private int m_nCount;

	public AwsFacetEntry(String result)
	{
		_parse(result);
	}
	
	public AwsFacetEntry(String code, int count)
	{
		m_sCode = code;
		m_nCount = count;
	}
	
	public String getCode()
	{
		return m_sCode;
	}
	
	public int getCount()
	{
		return m_nCount;
	}
	
	/**
	 * Parse failures are swallowed. Without a colon the code stays null and the count 0, and a
	 * non-numeric count leaves the code set but the count 0. The exception is logged only at debug
	 * level.
	 */
	private void _parse(String sFacetResult)
	{
		try
		{
			int nDiv = sFacetResult.lastIndexOf(":");
			m_sCode = sFacetResult.substring(0, nDiv);
			m_nCount = Integer.parseInt(sFacetResult.substring(nDiv + 1));
			if (LoggerFactory.getInstance().getAppLogger().isTraceEnabled())
			{
				LoggerFactory.getInstance().getAppLogger().trace("AwsFacetEntry m_sCode="+m_sCode+" ||| m_nCount="+m_nCount);
			}
		}
		catch(RuntimeException e)
		{
			if (LoggerFactory.getInstance().getAppLogger().isDebugEnabled())
			{
				LoggerFactory.getInstance().getAppLogger().debug("ERROR:AwsFacetEntry m_sCode="+m_sCode+" ||| m_nCount="+m_nCount, e);
			}
		}
	}
}
