package com.taltalix.awssearch.symposia;

import com.taltalix.awssearch.AwsQuery;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.symposia.MemberKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class utilizes an LRU cache
 */
public class SymposiaSearchCache implements Serializable
{

	private static final long serialVersionUID = 1L;

	// default capacity
	private static final int DFLT_CAPACITY = 10;

	// default max recent queries
	private static final int DFLT_MAX_RECENT_QUERIES = 10;

	// default page size
	private static final int DFLT_PAGE_SIZE = 25;

	// capacity
	private int m_nCapacity = DFLT_CAPACITY;

	// maximum number of recently executed queries to store
	private int m_nMaxRecentQueries = DFLT_MAX_RECENT_QUERIES;

	// page size
	private int m_nPageSize = DFLT_PAGE_SIZE;

	// collection of entries
	private Map<SymposiaPagedResultSet, CacheEntry> m_entries =
		new HashMap<SymposiaPagedResultSet, CacheEntry>();

	// recent queries
	private List<AwsQuery> m_recentQueries = new ArrayList<AwsQuery>();

	/**
	 * Get capacity
	 *
	 * @return		capacity
	 */
	public int getCapacity()
	{
		return m_nCapacity;
	}

	/**
	 * Set capacity
	 *
	 * @param n		capacity. if less than or equal to 0, the default is used.
	 */
	public void setCapacity(int n)
	{
		m_nCapacity = (n > 0) ? n : DFLT_CAPACITY;
	}

	/**
	 * Get maximum number of recently executed queries to store
	 *
	 * @return		max recent queries
	 */
	public int getMaxRecentQueries()
	{
		return m_nMaxRecentQueries;
	}

	/**
	 * Set maximum number of recently executed queries to store
	 *
	 * @param n		max queries
	 */
	public void setMaxRecentQueries(int n)
	{
		m_nMaxRecentQueries = (n > 0) ? n : DFLT_MAX_RECENT_QUERIES;
	}

	/**
	 * Get page size
	 *
	 * @return		page size
	 */
	public int getPageSize()
	{
		return m_nPageSize;
	}

	/**
	 * Set page size
	 *
	 * @param n		page size
	 */
	public void setPageSize(int n)
	{
		m_nPageSize = (n > 0) ? n : DFLT_PAGE_SIZE;
	}

	/**
	 * Get result set for the specified query
	 *
	 * @param query		query
	 *
	 * @return			paged result set
	 */
	public SymposiaPagedResultSet getResultSet(AwsQuery query, MemberKey reader,
			RecordId parent, AwsQuery fmtQuery, boolean isContentProSystem, boolean isNoCache)
	{
		// create result set and cache entry
		SymposiaPagedResultSet rs = new SymposiaPagedResultSet(query, reader,
				parent, getPageSize(), fmtQuery, isContentProSystem);

		// add recent query
		addRecentQuery(query);

		// check for existing entry
		CacheEntry entry = m_entries.get(rs);
		// A cache hit returns the earlier result set with its loaded pages and original page size.
		// A later setPageSize does not affect it, because page size is not part of the key.
		if(entry != null)
		{
			
			// With isNoCache the old entry is dropped and a fresh, unloaded result set takes its
			// place. Its first getPageAt then searches again.
			if(!isNoCache){
				entry.updateLastAccessed();
				// return cached result set
				return entry.getResultSet();
			}else{
				//no cache
				m_entries.remove(entry.getResultSet());	
			}
		}

		// create entry
		entry = new CacheEntry(rs);

		// check if cache is full
		if(m_entries.size() >= getCapacity())
		{
			CacheEntry oldestEntry = null;
			for(CacheEntry e : m_entries.values())
			{
				if(oldestEntry != null)
				{
					// The comparison is strict, so on equal timestamps the first entry met in
					// HashMap iteration order is evicted.
					if(e.isOlderThan(oldestEntry))
						oldestEntry = e;
				}
				else
					oldestEntry = e;
			}
			if(oldestEntry != null)
				m_entries.remove(oldestEntry.getResultSet());
		}


		// add entry
		m_entries.put(entry.getResultSet(), entry);

		// return result set
		return entry.getResultSet();
	}

	/**
	 * Get collection of recent queries
	 *
	 * @return		immutable collection of queries
	 */
	public List<AwsQuery> getRecentQueries()
	{
		return Collections.unmodifiableList(m_recentQueries);
	}

	/**
	 * Clear recent queries
	 */
	public void clearRecentQueries()
	{
		m_recentQueries.clear();
	}

	//
	// Helpers
	//

	/**
	 * Add query to list of recent queries.
	 *
	 * @param query		query
	 */
	private void addRecentQuery(AwsQuery query)
	{
		// check if query is already in list
		int index = m_recentQueries.indexOf(query);
		// A repeated query moves to the front instead of appearing twice. The list is kept newest
		// first.
		if(index > -1)
			// remove from list
			m_recentQueries.remove(index);

		// check size
		while(m_recentQueries.size() >= getMaxRecentQueries())
			m_recentQueries.remove(m_recentQueries.size() - 1);

		// add query to front
		m_recentQueries.add(0, query);
	}

	//
	// Object contract
	//

	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		else if(obj instanceof SymposiaSearchCache)
		{
			SymposiaSearchCache cache = (SymposiaSearchCache)obj;

			// Only the cached entries count. Recent queries, capacity and page size are ignored.
			return cache.m_entries.equals(m_entries);
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return m_entries.hashCode();
	}

	/**
	 * Cache entry implementation
	 */
	private static class CacheEntry implements Serializable
	{
		// result set
		private SymposiaPagedResultSet im_resultSet;

		// last accessed time in milliseconds
		private long im_lLastAccessed = System.currentTimeMillis();

		/**
		 * Create cache entry
		 *
		 * @param resultSet	result set
		 */
		private CacheEntry(SymposiaPagedResultSet resultSet)
		{
			// create entry
			im_resultSet = resultSet;
		}

		/**
		 * Get result set
		 *
		 * @return		result set
		 */
		private SymposiaPagedResultSet getResultSet()
		{
			return im_resultSet;
		}

		/**
		 * Get last accessed
		 *
		 * @return		last accessed date
		 */
		private long getLastAccessed()
		{
			return im_lLastAccessed;
		}

		/**
		 * Update last accessed
		 */
		private void updateLastAccessed()
		{
			im_lLastAccessed = System.currentTimeMillis();
		}

		/**
		 * Determine if this entry is older than the specified one
		 *
		 * @param entry		entry to compare against
		 *
		 * @return			true if this entry is older than the specified entry; false otherwise
		 */
		private boolean isOlderThan(CacheEntry entry)
		{
			return im_lLastAccessed < entry.im_lLastAccessed;
		}

		//
		// Object contract
		//

		/**
		 * Compare for equality
		 */
		public boolean equals(Object obj)
		{
			// Entries compare by result set only, so differing access times do not make them
			// unequal.
			if(obj == this)
				return true;
			else if(obj instanceof CacheEntry)
				return ((CacheEntry)obj).im_resultSet.equals(im_resultSet);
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
			return im_resultSet.hashCode();
		}
	}

}
