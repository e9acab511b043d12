package com.taltalix.tagext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.struts.action.ActionForm;

/**
 * Search Form for use with the {@link SearchTag}.
 * <p>
 * The reason for this form is to allow the search page to
 * persist changes to the search when it is reloaded.
 * The form is transported using the query string
 * and therefore doesn't need a session object.
 * </p>
 * <b>Property Names Match Query/QueryStringParams:</b>
 * The property names directly match those speciied in the
 * query class, as it relies on Struts auto-population from the request
 * query string parameter values.  These are passed to the 
 * search form via a URL query string attached to the link.
 */
public class SearchTagForm extends ActionForm
{
	/**
	 * Default constructor setting the default values best suited
	 * for a generic search page.
	 */
	public SearchTagForm()
	{
		/**
		 * These default values are used in the renderer of the
		 * search attributes to display now data, but included as a convenience.
		 */
		
		// set search to all by default
		m_sKeywordID = ""; // no keywordID
		m_sData = ""; // no data
		
		// set default records selection length
		m_nStart = 0;
		m_nEnd = -1;
		
		// set default paging values
		m_nPageSize = 10;
		// Paging defaults to 10 rows, the same fallback SearchTag uses. The default sort begins
		// with '-', which TableTag reads as descending order.
		m_nPage = 1;
		
		// set default sort
		m_sSort = "-torders";
	}
	
	/**
	 * Overloaded constructor which allows for a quick way to change the
	 * search and reset the form, while maintaining the original
	 * default properties.
	 * For example:
	 * <code>new SearchTagForm(newKeywordID, newData, 0, newSort)</code>
	 * @param sKeywordID the keywordID
	 * @param sData the data
	 * @param nIndex the start and end index of the search (represent page 1)
	 * @param sSort the sort
	 */
	public SearchTagForm(String sKeywordID, String sData, int nIndex, String sSort)
	{
		// this() runs first, so fields not passed in here (page size, page) keep their defaults.
		this();
		setKeywordID(sKeywordID);
		setData(sData);
		setStart(nIndex);
		// Start and end both receive nIndex, so passing 0 points both at the first record.
		setEnd(nIndex);
		setSort(sSort);
	}
	
	public void setKeywordID(String sKeywordID) { m_sKeywordID = sKeywordID; }
	public String getKeywordID() { return m_sKeywordID; }
	
	public void setData(String sData) { m_sData = sData; }
	public String getData() { return m_sData; }
	
	public void setSort(String sSort) { m_sSort = sSort; }
	public String getSort() { return m_sSort; }
	
	public void setStart(int nStart) { m_nStart = nStart; }
	public int getStart() { return m_nStart; }
	
	public void setEnd(int nEnd) { m_nEnd = nEnd; }
	public int getEnd() { return m_nEnd; }
	
	public void setPage(int nPage) { m_nPage = nPage; }
	public int getPage() { return m_nPage; }
	
	public void setPageSize(int nPageSize) { m_nPageSize = nPageSize; }
	public int getPageSize() { return m_nPageSize; }
	
	/**
	 * Convenience method to quickly return the keywordID, data and sort
	 * properties as query string parameters.
	 * @return the query string parameters
	 */
	@Override
	public String toString()
	{
		// Only keywordID, data and sort are written, so a link built from this starts again from
		// the default page and page size. A null field is written as the text "null".
		return "keywordID="+encode(getKeywordID())+"&"+
				"data="+encode(getData())+"&"+
				"sort="+encode(getSort());
	}
	
	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private String m_sKeywordID;
	private String m_sData;
	private int m_nStart;
	private int m_nEnd;
	private int m_nPageSize;
	private int m_nPage;
	private String m_sSort;
}
