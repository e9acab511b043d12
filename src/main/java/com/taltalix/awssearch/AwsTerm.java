package com.taltalix.awssearch;

/**
 * This class stores information about a term and number of occurrences of that
 * term in the records in which the term appeared.
 * 
 *<p><span class="BoldItalic">--&gt;</span> This class does <span class="Strong">not</span>
 * have to be localized. The <code>getValue()</code> data may need to be
 * localized, however. Determine this on a case by case basis.</p>
 * 
 */
public class AwsTerm
{
	/**
	 * Facet value.
	 */
	private String m_sValue;
	
	/**
	 * Facet occurrence count.
	 */
	private int m_nCount;
	
	/**
	 * Create new instance.
	 * 
	 * @param count Number of occurrences of the facet value.
	 * @param value Facet value.
	 */
	public AwsTerm(int count, String value)
	{
		// Count comes before value. Neither is checked, so a negative count or a null value is
		// stored as given.
		super();
		
		m_nCount = count;
		m_sValue = value;
	}
	
	/**
	 * Returns the facet count value.
	 * 
	 * @return Number of occurrences of the facet value in the search result.
	 */
	public int getCount()
	{
		return m_nCount;
	}

	/**
	 * Returns the facet value. The returned value has not been
	 * localized.
	 * 
	 * @return Facet value.
	 */
	public String getValue()
	{
		return m_sValue;
	}
	
	/**
	 * For debug purposes.
	 */
	public String toString()
	{
		// Count 3 and value "x" give "Count: 3:x". A null value prints as "null".
		return "Count: " + getCount() + ":" + getValue();
	}
}
