/*
 * Groups the entries for one facet in insertion order; getEntries returns the list itself, so
 * changes made through it alter this result.
 */
package com.taltalix.awssearch.facet;

import java.util.ArrayList;
import java.util.List;

public class AwsFacetResult
{
	private AwsFacet m_oFacet;
	private List<AwsFacetEntry> m_lEntries;
	
	public AwsFacetResult(AwsFacet facet)
	{
		m_oFacet = facet;
		m_lEntries = new ArrayList<AwsFacetEntry>();
	}
	
	public void add(AwsFacetEntry entry)
	{
		m_lEntries.add(entry);
	}
	
	public List<AwsFacetEntry> getEntries()
	{
		return m_lEntries;
	}
	
	public AwsFacet getFacet()
	{
		return m_oFacet;
	}
}
