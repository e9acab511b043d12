/*
 * Holds one slice name, fixed at construction and read back through getSlice.
 */
package com.taltalix.awssearch.facet;

public class AwsFacet
{
	private String m_sSlice;
	
	public AwsFacet(String slice)
	{
		m_sSlice = slice;
	}
	
	public String getSlice()
	{
		return m_sSlice;
	}
}
