package com.taltalix.awssearch.symposia;

import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsSearchEntry;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.symposia.MemberKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search result set that divides search results into pages
 */
public class SymposiaPagedResultSet implements Serializable
{


	private static final long serialVersionUID = 1L;

	// query
	private AwsQuery m_query;

	// reader member key
	private MemberKey m_reader;

	// parent comment id or null if it is a main comment
	private RecordId m_parent;

	// page size
	private int m_nPageSize;

	// total size of this result set
	private int m_nSize;

	// page fragments
	private List<AwsSearchEntry>[] m_pages;

	// full results
	private List<AwsSearchEntry> m_fullresults;
	// format query
	private AwsQuery m_fmtQuery;
	private boolean m_isCproSystem;

	/**
	 * Create a paged result for the specified query with a page size of 25
	 *
	 * @param query		search query. cannot be null.
	 * @param parent	parent comment id. could be null.
	 */
	public SymposiaPagedResultSet(AwsQuery query, MemberKey reader, RecordId parent, AwsQuery fmtQuery, boolean isContentProSystem)
	{
		this(query, reader, parent, 25, fmtQuery, isContentProSystem);
	}

	/**
	 * Create a paged result set for the specified query
	 *
	 * @param query		search query
	 * @param nPageSize	page size. must be greater than 0.
	 * @param parent	parent comment id. could be null.
	 */
	public SymposiaPagedResultSet(AwsQuery query, MemberKey reader,
			RecordId parent, int nPageSize, AwsQuery fmtQuery, boolean isContentProSystem)
	{
		// check argument
		if(query == null)
			throw new NullPointerException("Query cannot be null");

		// initialize
		m_query = query;
		m_reader = reader;
		m_parent = parent;
		m_nPageSize = nPageSize;
		m_fmtQuery = fmtQuery;
		m_isCproSystem = isContentProSystem;
	}

	/**
	 * Get current page size
	 *
	 * @return		current page size
	 */
	public int getPageSize()
	{
		return m_nPageSize;
	}

	/**
	 * Get total search result size
	 *
	 * @return		total search result size
	 */
	public int getSize()
	{
		return m_nSize;
	}

	/**
	 * Get current page count
	 *
	 * @return		page count
	 */
	public int getPageCount()
	{
		// This stays 0 until the first getPageAt call has run the search.
		return   (m_pages != null) ? m_pages.length : 0;
	}

	/**
	 * Get all search results of current search
	 *
	 * @return		all search results, or null if no search results
	 */
	public List<AwsSearchEntry> getFullResults()
	{
		return  m_fullresults;
	}

	/**
	 * Get search result at specified page
	 *
	 * @param pageIndex		page index >= 0
	 * @param searchManager	search manager
	 *
	 * @return		search results for the specified page. never null.
	 */
	public List<AwsSearchEntry> getPageAt(
			int pageIndex, SymposiaSearchManager searchManager, int sortby)
	{
		// m_pages stays null when the full search returns null, so every later call searches again
		// instead of caching the failure.
		if(m_pages == null) {
			initPages(searchManager, sortby);
		}

		// check page index
		if((m_pages == null) ||
			(pageIndex < 0) ||
			(pageIndex >= m_pages.length)
		)
			return Collections.emptyList();

		// load page if necessary
		if(m_pages[pageIndex] == null)
			m_pages[pageIndex] = loadPage(pageIndex, searchManager, sortby);

		// check page again
		return (m_pages[pageIndex] != null) ? m_pages[pageIndex] : Collections.<AwsSearchEntry>emptyList();
	}

	/**
	 * Initialize search when necessary
	 *
	 * @param searchManager		search manager
	 */
	protected void initPages(SymposiaSearchManager searchManager, int sortby)
	{
		// reset
		m_nSize = 0;
		m_pages = null;
			
		// get page size
		int pageSize = getPageSize();

		// search all results
		SearchRange range = new SearchRange(0,-1);//load all
		// One unbounded search fills the size, the page count and every page. With zero entries no
		// pages are created, and every index then returns an empty list.
		AwsSearchResult result = searchManager.searchPublic2(
				m_query, m_reader, m_parent, range, m_fmtQuery, m_isCproSystem, sortby);
		if(result != null)
		{
			// get total result size
			int total = result.getEntries().size(); 

			// update size
			m_nSize = total;

			// get page count
			int page_cnt = computePageCount(total);

			// create array
			m_pages = (List<AwsSearchEntry>[])new List[page_cnt];
			
			// Each page is a copy of its range of this list, not a view. A structural change to
			// m_fullresults afterwards does not affect the pages.
			m_fullresults = result.getEntries();
			// Every page holds pageSize entries except the last, which runs to the end. For
			// example, 60 entries with size 25 give [0,25), [25,50) and [50,60).
			for(int i=0;i<page_cnt;i++){
				//get pages
				if(i != page_cnt -1)
					m_pages[i] = new ArrayList<AwsSearchEntry>(m_fullresults.subList(pageSize*i,pageSize*(i+1)));
				else
					m_pages[i] = new ArrayList<AwsSearchEntry>(m_fullresults.subList(pageSize*i,m_fullresults.size()));
			}
		}//end of if(result != null)
	}

	/**
	 * Load page at specified page index
	 *
	 * @param pageIndex		page index
	 * @param searchManager	search manager
	 *
	 * @return			search results for specified page, or null if the search returned no result
	 */
	protected List<AwsSearchEntry> loadPage(int pageIndex, SymposiaSearchManager searchManager, int sortby)
	{
		// get page size
		int pageSize = getPageSize();

		// calculate range
		int start = pageIndex * pageSize;
		// The end index is inclusive. Page 2 with size 25 asks for entries 50 to 74.
		int end = start + pageSize - 1;

		// search
		List<AwsSearchEntry> entries = null;
		SearchRange range = new SearchRange(start, end);
		AwsSearchResult result = searchManager.searchPublic2(
				m_query, m_reader, m_parent, range, m_fmtQuery, m_isCproSystem, sortby);

		// get result
		if(result != null)
			entries = result.getEntries();

		return entries;
	}

	/**
	 * Compute page count needed to display total
	 *
	 * @param total		total items
	 *
	 * @return			count
	 */
	protected int computePageCount(int total)
	{
		// get page size
		int pageSize = getPageSize();

		// calculate page count
		int pageCount = total / pageSize;
		// This rounds up. 60/25 gives 2, and 2*25 < 60 makes it 3. A total of 50 gives exactly 2,
		// and 0 gives 0.
		if((pageCount * pageSize) < total)
			pageCount++;

		return pageCount;
	}

	//
	// Object contract
	//

	/**
	 * Check for equality
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		else if(obj instanceof SymposiaPagedResultSet)
		{
			SymposiaPagedResultSet rs = (SymposiaPagedResultSet)obj;

			// Only query, reader, parent and format query take part. Sets that differ just in page
			// size or the content-pro flag are equal, and the cache treats them as one key.
			return m_query.equals(rs.m_query) &&
				nullSafeEquals(m_reader, rs.m_reader) &&
				nullSafeEquals(m_parent, rs.m_parent) &&
				nullSafeEquals(m_fmtQuery, rs.m_fmtQuery);
		}
		else
			return false;
	}

	/**
	 * Get hash code
	 *
	 * @return		hash code
	 */
	public int hashCode()
	{
		// The format query is left out here. Equal sets still hash equal, because equals also
		// compares it.
		int hashCode = m_query.hashCode();

		if(m_reader != null)
			hashCode += (23 * m_reader.hashCode());

		if(m_parent != null)
			hashCode += (42 * m_parent.hashCode());
		return hashCode;
	}

	/**
	 * Convert to string
	 *
	 * @return		string representation
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append(getClass().getName());

		buf.append('[');

		// members
		buf.append("query=").append(m_query);
		buf.append(',');
		buf.append("reader=").append(m_reader);
		buf.append(',');
		buf.append("parent=").append(m_parent);
		buf.append("format query=").append(m_fmtQuery);

		buf.append(']');

		return buf.toString();
	}

	//
	// Helpers
	//

	/**
	 * Safe-null equals comparison
	 *
	 * @param obj1
	 * @param obj2
	 *
	 * @return		if both are null, true. else if neither are null, compare with equals
	 * 				method. else return false.
	 */
	protected static boolean nullSafeEquals(Object obj1, Object obj2)
	{
		// If exactly one side is null the result is false. If both are null it is true.
		return ((obj1 == null) || (obj2 == null)) ?
			(obj1 == obj2) : obj1.equals(obj2);
	}

}
