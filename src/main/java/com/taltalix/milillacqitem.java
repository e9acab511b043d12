/*
 * Read-only pairing of an acquisition method number, an index within that method, and the display
 * name that toString returns.
 */
package com.taltalix;

public class milillacqitem
{
	private int m_nMethod;
	private int m_nIndex;
	private String m_sName;

	public milillacqitem(int nMethod, int nIndex, String sName)
	{
		m_nMethod = nMethod;
		m_nIndex = nIndex;
		m_sName = sName;
	}

	public int getAcquisitionMethod()
	{
		return m_nMethod;
	}

	public int getIndex()
	{
		return m_nIndex;
	}

	public String toString()
	{
		return m_sName;
	}
}
