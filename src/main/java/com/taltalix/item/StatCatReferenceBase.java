package com.taltalix.item;

public class StatCatReferenceBase implements StatCatReference
{
	public StatCatReferenceBase()
	{
	}

	public int getSectionNumber()                   { return m_nSectionNumber; }
	public void setSectionNumber( int sectionNumber ) { m_nSectionNumber = sectionNumber; }

	public int getCategoryNumber()                    { return m_nCategoryNumber; }
	public void setCategoryNumber( int categoryNumber ) { m_nCategoryNumber = categoryNumber; }

	public int getRangeNumber()                     { return m_nRangeNumber; }
	public void setRangeNumber( int rangeNumber ) { m_nRangeNumber = rangeNumber; }

	/**
	 * Package-private, so classes in com.taltalix.item can set these directly without the setters;
	 * unset values read as 0.
	 */
	int m_nSectionNumber;
	int m_nCategoryNumber;
	int m_nRangeNumber;
}
