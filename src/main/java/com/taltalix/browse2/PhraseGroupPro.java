/*
 * Holds one facet entry as a browse group that shows the facet's display name and count. The
 * one-argument constructor copies the facet's count and marks the group loaded. The no-argument
 * constructor leaves a placeholder marked as loading, which has no facet until setFacetEntry
 * supplies one.
 */
package com.taltalix.browse2;

import com.taltalix.facetlookup.FacetEntry;

public class PhraseGroupPro extends CompactGroupPro
{
	private FacetEntry m_facetEntry;

	public PhraseGroupPro(FacetEntry phraseFacet)
	{
		m_facetEntry = phraseFacet;
		m_dEntryCount = m_facetEntry.getCount();
		m_iExpandStatus = 1;
		setLoaded();
	}

	public PhraseGroupPro()
	{
		m_iExpandStatus = 1;
		setIsLoading(true);
	}

	@Override
	public String getDisplay()
	{
		if (m_facetEntry == null)
			return "";
		return m_facetEntry.getDisplayName();
	}

	public FacetEntry getFacetEntry()
	{
		return this.m_facetEntry;
	}

	/**
	 * The entry must not be null, since its count is read at once to reset the group's count.
	 */
	public void setFacetEntry(FacetEntry entry)
	{
		this.m_facetEntry = entry;
		setEntryCount(this.m_facetEntry.getCount());
	}

	@Override
	public String toString()
	{
		return getDisplay();
	}

	/**
	 * Column 2 shows the facet count as text, so a count of 42 prints "42". Columns above 2 give
	 * null, like column 0.
	 */
	@Override
	public String getBrowsePrintData(int row, int column)
	{
		switch (column)
		{
			case 0:
				return null;// do not print row number for this;
			case 1:
				return getDisplay();
			case 2:
				{
					// phrases have a count
					if (m_facetEntry == null)
						return "";
					return ("" + m_facetEntry.getCount());
				}
			default:
				return null;
		}
	}
}
