package com.taltalix;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds one provider's coverage rows, one page at a time. Protection and user-field maps are
 * fetched through m_Proxy under the provider name (toString) and cached.
 */
public class Provider
{
	// constants
	public static final String VERSION = "320@(#) Provider.java 320.1@(#) 12/5/05 16:39:11";
	/**
	 * Step for page navigation. With a total of 9000, starts go 0, 4000, 8000, and 8000+4000 >
	 * 9000 ends it.
	 */
	public static int PAGESIZE=4000;
	public static int UNSET=-1;
	public static int SET_FALSE=0;
	public static int SET_TRUE=1;

	private MatchDataProxy m_Proxy;
	private String m_sName;
	private String m_sDescription;
	private long   m_lUpdateTime;
	private String m_sUpdateTime; // something like: 20031101123953
	/**
	 * UNSET makes saveActiveFields write each dirty entry separately.
	 */
	private int m_nCollectiveActive=UNSET; // UNSET meaning per entry
	private int m_nTotalCoverageCount=UNSET;
	private int m_nPartiallyUpdatedEntryCount=-1;
	/**
	 * Stays UNSET until the page is set. hasPrevPage is false while it is UNSET.
	 */
	private int m_nPageStart=UNSET;
	private List m_vCoverage = new ArrayList();
	private CoverageColumn m_SortBy;
    private Map m_mFieldProtection;
    private Map m_mUserFields;
    private boolean m_bIgnoreProtection = false;
    
    private List m_vPartiallyUpdatedCoverage = null;


	public Provider(MatchDataProxy proxy, String sName)
	{
		m_Proxy = proxy;
		m_sName = sName;
	}
	
	public void setSortBy(CoverageColumn column)
	{
		m_SortBy = column;
	}
	
	public CoverageColumn getSortBy()
	{
		return m_SortBy;
	}

	public int getPageStart()
	{
		return m_nPageStart;
	}
	
	public void setPageStart(int nPageStart)
	{
		m_nPageStart = nPageStart;
	}
	
	public void setName(String sName)
	{
		m_sName = sName;
	}
	
	/**
	 * The lock is taken first. m_sName changes only after the proxy rename succeeds, so on failure
	 * the provider keeps its old key.
	 */
	public boolean renameProvider(String sName, 
                                  MatchEditPanel panel)
	{
        if ( ! m_Proxy.getLock())
        {
            panel.handleLockError();
            return false;
        }
        
		if ( ! m_Proxy.renameProviderMatchToken(m_sName, sName))
		{
			System.err.println("Unable to rename matchtoken");
			return false;
		}
        m_sName = sName;
		return true;
	}
    
    
    public boolean isProtected(CoverageColumn column)
    {
        // These columns never report protected, whatever the map holds.
        if (column == CoverageColumn.MATCH_ENTRY_ID ||
            column == CoverageColumn.PROVIDER ||
            column == CoverageColumn.ACTIVE ||
            column == CoverageColumn.UPDATE_TIME)
        {
            return false;
        }
       
        // DISPLAY_TITLE uses the protection setting of TITLE.
        if (column == CoverageColumn.DISPLAY_TITLE)
        {
            column = CoverageColumn.TITLE;
        }

        if (m_mFieldProtection == null)
        {
            m_mFieldProtection =
                m_Proxy.getColumnProtectionData(this.toString());
        }
        Boolean bool = (Boolean)m_mFieldProtection.get(column.toString());
        // A column absent from the map counts as unprotected.
        if (bool == null)
        {
            return false;
        }
        return bool.booleanValue();
    }

    public Map getFieldProtectionData()
    {
        if (m_mFieldProtection == null)
        {
            m_mFieldProtection = 
                m_Proxy.getColumnProtectionData(this.toString());
        }
        return m_mFieldProtection;
    }

    public boolean hasProtectedFields()
    {
        Map mFieldProtection = getFieldProtectionData();
        Set keySet = mFieldProtection.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext())
        {
            String sField = (String)iter.next();
            Boolean b = (Boolean)mFieldProtection.get(sField);
            // Unlike isProtected, a null value here throws NullPointerException.
            if (b.equals(Boolean.TRUE))
            {
                return true;
            }
        }
        return false;
    }

    public boolean updateFieldProtectionData(Map mFieldProtection)
    {
        // The cache is replaced before the write, so it holds the new values even if the proxy
        // update fails.
        m_mFieldProtection = mFieldProtection;
        return m_Proxy.updateFieldProtectionData(m_mFieldProtection,
                                                 toString());
    }

                                             
    // map user-defined field to physical column
    public String mapUserField(CoverageColumn c)
    {
        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        // A null result is not cached, so the proxy is asked again on the next call.
        if (m_mUserFields == null)
        {
            return null;
        }

        String sValue=(String)m_mUserFields.get(c.toString());
        return sValue;
    }

    public String mapUserField(String sUser)
    {
        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        if (m_mUserFields == null)
        {
            return null;
        }

        String sValue=(String)m_mUserFields.get(sUser);
        return sValue;
    }
    
    /**
     * Linear scan. If several keys map to the same value, map iteration order decides which one is
     * returned.
     */
    public CoverageColumn reverseMapUserField(String sUserField)
    {
        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        if (m_mUserFields == null)
        {
            return null;
        }
        Set s = m_mUserFields.keySet();
        Iterator iter = s.iterator();
        while (iter.hasNext())
        {
            String sKey = (String)iter.next();
            String sValue = (String)m_mUserFields.get(sKey);
            if (sValue != null && sValue.equals(sUserField))
            {
                return CoverageColumn.getColumn(sKey);
            }
        }
        return null;
    }

    /**
     * Returns true whenever the list holds at least one name that is not a known column.
     */
    public boolean tooManyUserDefinedFields(List vFields)
    {
        // if there are no user-defined fields, then should be OK
        if (vFields == null)
        {
            return false;
        }

        // check for no user-defined fields
        if (!listContainsUserDefinedFields(vFields))
        {
            return false;
        }

        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        return true;
    }

    public List getNewUserFields(List vFields)
    {
        List vNewUserFields = new ArrayList();
        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }
        if (m_mUserFields == null)
        {
        }

        // Unlike listContainsUserDefinedFields, the first element is checked too. A duplicate new
        // name is added once per occurrence.
        ListIterator iter = vFields.listIterator();
        while (iter.hasNext())
        {
            String sField = (String)iter.next();
            CoverageColumn c = CoverageColumn.getColumn(sField, true);
            if (c == null)
            {
                // we have three possible values here:
                // 1. it is a new value
                // 2. it is a value that already exists and is assigned
                // 3. it is a value that already exists and is unassigned
                //
                // we are only interested in #1 for this method
                
                // first, check the list of column headers; if the
                // current value is not one of them, then we know it cannot
                // be equal to an unassigned column
                // then, check to see if the current value is one of them;
                // if it isn't, then we know it cannot be equl to an
                // assigned column
                if (m_mUserFields == null ||
                    ! m_mUserFields.containsValue(sField))
                {
                    vNewUserFields.add(sField);
                }
            }
        }
        return vNewUserFields;
    }
    
    public static boolean listContainsUserDefinedFields(List vFields)
    {
        ListIterator iter = vFields.listIterator();
        // The first element is always skipped, so an empty list throws NoSuchElementException.
        iter.next(); // bypass MATCH_ENTRY
        while (iter.hasNext())
        {
            String sField = (String)iter.next();
            CoverageColumn c = CoverageColumn.getColumn(sField, true);
            if (c == null)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasUserDefinedFields()
    {
        // Four slots exist. Fewer than 4 vacant means at least one is assigned. For example, one
        // assigned leaves 3 vacant.
        return userFieldsVacantCount() < 4;
    }

    public int userFieldsVacantCount()
    {
        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }
        if (m_mUserFields == null)
        {
            // No map means all four slots count as vacant.
            return 4;
        }

        // remove HOLDINGS from list if it is present
        // it may be filled with either the value in the display
        // column or the database column header
        if (m_mUserFields.containsKey(CoverageColumn.HOLDINGS.getDisplay()))
        {
            m_mUserFields.remove(CoverageColumn.HOLDINGS.getDisplay());
        }
        else if (m_mUserFields.containsKey(CoverageColumn.HOLDINGS.toString()))
        {
            m_mUserFields.remove(CoverageColumn.HOLDINGS.toString());
        }

        Set set = m_mUserFields.keySet();
        Iterator iter = set.iterator();
        int nVacantCount=0;
        while (iter.hasNext())
        {
            String sUser = (String)iter.next();
            if (m_mUserFields.get(sUser)==null)
            {
                nVacantCount++;
            }
        }
        return nVacantCount;
    }

    public boolean insertUserDefinedFields(List vFields)
    {
        // five columns reserved for shortcuts + holdings
        if (vFields.size() > 4)
        {
            System.err.println("addUserDefinedFields: too many fields");
            return false;
        }

        // Read before the cache is dropped. 4 vacant means no slot is assigned yet, so the fields
        // are inserted. Otherwise existing slots are updated.
        int nVacantCount = userFieldsVacantCount();

        // clear cached object so we always get fresh data after
        // we update
        m_mUserFields = null;

        if (nVacantCount == 4)
        {
            return m_Proxy.insertUserDefinedFields(this.toString(), vFields);
        }
        else
        {
            return m_Proxy.updateUserDefinedFields(this.toString(), vFields, 
                                                   nVacantCount);
        }
    }

    public List getInvalidUserFields(List vFields)
    {
        if (vFields == null)
        {
            // Null covers both null input and a provider whose map could not be loaded.
            return null;
        }

        if (!listContainsUserDefinedFields(vFields))
        {
            return vFields;
        }

        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        if (m_mUserFields == null)
        {
            return null;
        }

        List vInvalidFields = new ArrayList();

        // Every element, including the first and standard column names, is returned unless it is a
        // value in the map.
        ListIterator iter = vFields.listIterator();
        while (iter.hasNext())
        {
            String sField = (String)iter.next();
            if (reverseMapUserField(sField) == null)
            {
                // not found in map, so must be invalid
                vInvalidFields.add(sField);
            }
        }
        return vInvalidFields;
    }
    
    // substitute user-defined field names with the more
    // meaningful physical column names
    public List normalizeUserFields(List vFields)
    {
        // if no user-defined fields, just return the original list
        if (!listContainsUserDefinedFields(vFields))
        {
            return vFields;
        }

        if (m_mUserFields == null)
        {
            m_mUserFields = m_Proxy.getUserDefinedFields(this.toString());
        }

        // if user-defined fields ever existed for this vendor, all invalid
        // fields should already have been identified by calling 
        // getInvalidUserFields(); of course it is possible that the database
        // was updated between those two statements
        // also, we should not get any width values here because getInvalidUserFields()
        // will not allow them to pass unless specifically requested by the user
        if (m_mUserFields == null)
        {
            return vFields; 
        }

        List vOut = new ArrayList();
        ListIterator iter = vFields.listIterator();
        // first entry is a width value and is copied unchanged
        vOut.add((String)iter.next());
        while (iter.hasNext())
        {
            // Known columns and unmapped names pass through unchanged.
            String sField = (String)iter.next();
            if (CoverageColumn.getColumn(sField, true) == null)
            {
                CoverageColumn c = reverseMapUserField(sField);
                if (c != null)
                {
                    vOut.add(c.toString()); // physical column name
                    continue;
                }
            }
            vOut.add(sField);
        }
        return vOut;
    }
    
	/**
	 * setCollectiveActiveState(true);
	 * ...
	 * saveActiveFields(panel);
	 * Not required if using regular remove/add 
	 * according to individual entries.
	 * @param active
	 */
	public void setCollectiveActiveState(boolean active)
	{
		if (active)
			m_nCollectiveActive = SET_TRUE;
		else
			m_nCollectiveActive = SET_FALSE;
	}
    
    public boolean getIgnoreProtection()
    {
        return m_bIgnoreProtection;
    }
    
    public void setIgnoreProtection(boolean bIgnoreProtection)
    {
        m_bIgnoreProtection = bIgnoreProtection;
    }

	public int getCollectiveActiveState()
	{
		return m_nCollectiveActive;
	}

	public boolean initializeCoverageData()
	{
		clear(); // just in case someone forgot to call this
		return m_Proxy.getCoverageData(this);
	}

	/**
	 * The in-memory list is replaced with the next page of Coverage data.
	 * If we are at the last page, then return false.
	 * @return
	 */
	public boolean getNextPage()
	{
		if (!hasNextPage())
			return false;

		// The page start moves before the fetch. If the fetch fails, it stays moved and the list
		// stays empty.
		m_vCoverage.clear();
		setPageStart(getPageStart() + PAGESIZE);
		return m_Proxy.getCoverageData(this);
	}

	/**
	 * The in-memory list is replaced with the previous page of Coverage data.
	 * If we are at the first page, then return false.
	 * @return
	 */
	public boolean getPrevPage()
	{
		if (!hasPrevPage())
			return false;

		m_vCoverage.clear();
		setPageStart(getPageStart() - PAGESIZE);
		return m_Proxy.getCoverageData(this);
	}

	/**
	 * Identify each (different) coverage object by traversing in-memory row list.
	 * Two methods: i) update by collective state ORed with individual entry Active(T/F)
	 *              ii) update individual entry Active(T/F), backed by in-memory list.
	 * @return
	 */
	public boolean saveActiveFields(MatchEditPanel panel)
	{
        if ( ! m_Proxy.getLock())
        {
            panel.handleLockError();
            return false;
        }
        
		// A collective state overrides every per-entry Active flag. Both paths reset it to UNSET
		// and clear all dirty flags, so a collective setting applies to one save only.
		if (getCollectiveActiveState() != UNSET)
		{
			boolean collectiveActive = false;
			if (getCollectiveActiveState() == SET_TRUE)
				collectiveActive = true;
			else
				collectiveActive = false;
			try {
				m_Proxy.updateActiveFields(m_sName, collectiveActive);
			}
			catch (SQLException e) // just one try/catch because only one SQL stmt
			{
				System.err.println("unable to update active fields for: " + m_sName);
				// TODO: display a dialog
				return false;
			}
		}
		else
		{
			ListIterator iter=m_vCoverage.listIterator();
			
			while (true)
			{
				try
				{
					if (!iter.hasNext())
						break;
					Coverage c = (Coverage) iter.next();
					if (c.isDirty())
					{ // it's ok that we don't check the dirty flag up in the 
					  // GUI because here we are depending on equals() to 
					  // differentiate objects anyway
						m_Proxy.updateActiveField(
							c.getMatchEntryId(),
							c.isActive());
					}
					// Cleared as each row is written. On SQLException, rows already written stay
					// clean and the remaining rows keep their dirty flags.
					c.setDirty(false);
				}
				catch (SQLException e)
				{
					System.err.println("unable to update active fields for " + m_sName);
					// TODO: display a dialog
					return false;
				}
			}
		}
		m_nCollectiveActive = UNSET;
		clean();
		return true;
	}

	public boolean isDirty()
	{
		ListIterator iter=m_vCoverage.listIterator();
		while (true)
		{
			if (!iter.hasNext())
				break;
			Coverage c = (Coverage) iter.next();
			if (c.isDirty())
				return true;
		}
		return false;
	}
	
	public void clean()
	{
		ListIterator iter=m_vCoverage.listIterator();
		while (true)
		{
			if (!iter.hasNext())
				break;
			Coverage c = (Coverage) iter.next();
			c.setDirty(false);
		}
	}

	public boolean hasNextPage()
	{
		if ((m_nPageStart+PAGESIZE) >= m_nTotalCoverageCount)
			return false;
		return true;
	}

	public boolean hasPrevPage()
	{
		return m_nPageStart > 0;
	}
	
	/**
	 * Assume that this will only be called once the coverage list
	 * has been successfully populated.
	 * @return
	 */
	public boolean hasMultiPages()
	{
		return hasNextPage() || hasPrevPage();
	}

	/**
	 * Returns a count of all rows for a provider.
	 * If it has not been counted yet, then this method
	 * will trigger a database count query.
	 * @return
	 */
	public int getTotalCoverageCount()
	{
		// Only UNSET triggers the query. A count of 0 from the proxy is cached here, although
		// setTotalCoverageCount ignores 0 and negatives.
		if (m_nTotalCoverageCount != UNSET) // it's 0 or higher
			return m_nTotalCoverageCount; // return SQL count
		// otherwise, count the coverage rows in the db first.
		m_nTotalCoverageCount = m_Proxy.getCoverageCount(m_sName);
		return m_nTotalCoverageCount;
	}

	public void setTotalCoverageCount(int nCount)
	{
		// We are careful here to only set this to positive values,
		// otherwise it will trigger another SQL query if 0 is returned.
		if (nCount > 0)
		{
			m_nTotalCoverageCount = nCount;
		}
	}

	/**
	 * Returns a count of coverage rows in memory.
	 * This is a GUI display issue, and is strictly limited
	 * by the current page size dictated by milprefdisplay.
	 * @return
	 */
	public int getCoverageCount()
	{
		return m_vCoverage.size();
	}

	public void addCoverage(Coverage coverage)
	{
		m_vCoverage.add(coverage);
	}

	public String toString()
	{
		return m_sName;
	}

	/**
	 * A clone is returned, becasue we don't want to risk editing
	 * the row and loading it into the cache.
	 * @param matchEntryID
	 * @return
	 */
	public Coverage getClonedCoverage(Long matchEntryID)
	{
		ListIterator iter=m_vCoverage.listIterator();
		while (true)
		{
			if (!iter.hasNext())
				break;
			Coverage c = (Coverage) iter.next();
			// A null matchEntryID throws NullPointerException. The first match wins.
			if (c.getMatchEntryId() == matchEntryID.longValue())
			{
				return c.clone(this);
			}
		}
		return null;
	}


	/**
	 * Direct access to the cached list entry.
	 * @param matchEntryID
	 * @return
	 */
	public Coverage getCoverage(Long matchEntryID)
	{
		ListIterator iter=m_vCoverage.listIterator();
		while (true)
		{
			if (!iter.hasNext())
				break;
			Coverage c = (Coverage) iter.next();
			if (c.getMatchEntryId() == matchEntryID.longValue())
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * Assumes that each entry in memory has a unique MatchEntryId.
	 * @param coverage
	 * @return true if successfully updated
	 */
	public boolean updateCoverage(Coverage coverage)
	{
        int size = m_vCoverage.size();

		for (int i = 0; i < size; i++)
		{
            Coverage c = (Coverage)m_vCoverage.get(i);
			if (c.getMatchEntryId() == coverage.getMatchEntryId())
			{
                coverage.setIgnoreProtection(getIgnoreProtection());
                
                // The cached slot is replaced only after a successful write. The ignore-protection
                // flag is copied onto the passed row first.
                if ( m_Proxy.updateCoverageRow(coverage))
				{
					m_vCoverage.set(i, coverage); // replace old with new
					return true;
				}
				return false;
			}
		}
        return false;
	}
	
	/**
	 * Adds a row to the cache and writes it to the database.
	 * @param coverage
	 * @return
	 */
	public boolean insertCoverage(Coverage coverage)
	{
		// Added to the cache only after the database write succeeds. contains relies on
		// Coverage.equals.
		if (!m_Proxy.insertCoverage(coverage))
			return false;
		if (!m_vCoverage.contains( coverage))
			m_vCoverage.add(coverage);
		return true;
	}
	
	/**
	 * Removes row from cache only.
	 * @param coverage
	 * @return
	 */
	public boolean removeCoverage(Coverage coverage)
	{
		return m_vCoverage.remove(coverage);
	}

	/**
	 * Removes row from the database only; the cache is left unchanged.
	 * @param iRow
	 * @return
	 */
	public boolean deleteCoverage(int iRow)
	{
		// iRow indexes the current page only and must be in range.
		Coverage coverage = (Coverage) m_vCoverage.get(iRow);
		Long lMatchEntryID = new Long(coverage.getMatchEntryId());
		if ( ! m_Proxy.removeCoverageEntry(lMatchEntryID))
		{
			System.err.println("deleteCoverage: unable to delete coverage row: " + coverage.getMatchEntryId());
			return false;
		}
		return true;
	}

	/**
	 * Removes all cached rows from the database; the cache is left unchanged.
     * Use if bulk removal is not supported.
	 * 
	 * @return
	 */
	public boolean deleteAll()
	{
        Coverage coverage;
        int n = getCoverageCount();

        // Stops at the first failure. Rows deleted before it stay deleted in the database.
        for (int i = 0; i < n; i++)
        {
            coverage = (Coverage)m_vCoverage.get(i);
        
            Long lMatchEntryID = new Long(coverage.getMatchEntryId());
            
            if (! m_Proxy.removeCoverageEntry(lMatchEntryID))
            {
                System.err.println("deleteAll: unable to delete coverage row: " + 
                                   coverage.getMatchEntryId());
                return false;
            }
        }

        return true;
	}

	// TODO: handle Provider-handed dirty flags, if necessary
	public String toString2()
	{
		StringBuffer b = new StringBuffer();
		b.append("[" + toString() + "] ");
		ListIterator iter=m_vCoverage.listIterator();
		while (true)
		{
			if (!iter.hasNext())
				break;
			Coverage c = (Coverage) iter.next();
			b.append(c);
		}
		return b.toString();
	}
	
	public List getCoverageData()
	{
		return m_vCoverage;
	}

	/**
	 * Name, cached maps, collective state and ignore-protection are kept.
	 */
	public void clear()
	{
		m_vCoverage.clear();
		m_nTotalCoverageCount = UNSET;
		m_nPageStart = UNSET;
		m_sDescription = null;
		m_sUpdateTime = null;
	}

    public void setUpdateTime(Date date)
	{
		// Gives 14 digits, in the same form as m_sUpdateTime, which fits in a long.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String sUpdateTime = sdf.format(date);
		Long l = new Long(sUpdateTime);
		m_lUpdateTime = l.longValue();
	}
	
	public void setUpdateTime(long lUpdateTime)
	{
		m_lUpdateTime = lUpdateTime;
	}
	
    public long getUpdateTime()
	{
		return m_lUpdateTime;
	}
	
	public void setPartiallyUpdatedEntryCount(int nCount)
	{
		m_nPartiallyUpdatedEntryCount = nCount;
	}

    public int getPartiallyUpdatedEntryCount()
	{
		return m_nPartiallyUpdatedEntryCount;
	}

    
    public void setPartiallyUpdatedCoverageData(List v)
    {
        m_vPartiallyUpdatedCoverage = v;
    }
    /**
     * 
     * Returns the list of entries that have partially changed data
     * as compared to milnum if this data has been set by the prep screen of the
     * smart update.
     * @return see above
     */
    public List getPartiallyUpdatedCoverageData()
    {
          // A list set by the caller takes priority. Otherwise the proxy is queried on every call,
          // without caching.
          if (m_vPartiallyUpdatedCoverage != null)
          {
              return m_vPartiallyUpdatedCoverage;
          }
          
          return m_Proxy.getPartiallyUpdatedEntries(this);
          
    }
	
	public void updateTimeStamp()
	{
		m_Proxy.updateTimeStamp(m_lUpdateTime, m_sName);
	}

	/**
	 * Removes row from both cache and database.
	 * @param matchEntryID
	 * @return
	 */
	public boolean removeCoverage(long matchEntryID, MatchEditPanel panel)
	{
        if ( ! m_Proxy.getLock())
        {
            panel.handleLockError();
            return false;
        }
        
        
		int size = m_vCoverage.size();
		for (int i = 0; i < size; i++)
		{
			Coverage c = (Coverage) m_vCoverage.get(i);
			if (c.getMatchEntryId() == matchEntryID)
			{
				// The cache row is removed only after the database delete succeeds. The method
				// returns right after, so the stale size is never reused.
				if ( m_Proxy.removeCoverageEntry(new Long(matchEntryID) ))
				{
					m_vCoverage.remove(i);
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * We assume that there has already been interactive confirmation that
	 * the user wants to delete the entire provider and its collection.
	 * Removes row from both cache and database.
	 * @return
	 */
	public boolean removeProvider(MatchEditPanel panel)
	{
        if ( ! m_Proxy.getLock())
        {
            panel.handleLockError();
            return false;
        }
        
        
		// Entries are deleted before the match token. If the token delete fails, the entries are
		// already gone. The cache is cleared only when both succeed.
		if ( ! m_Proxy.removeCoverageEntries(m_sName))
		{
			System.err.println("Unable to delete entries from coverage table using provider: " + m_sName);
			return false;
		}
		if ( ! m_Proxy.removeMatchToken(m_sName))
		{
			System.err.println("Unable to delete entries from match_tokentable using match_token: " + m_sName);
			return false;
		}
		clear();
		return true;
	}
}
