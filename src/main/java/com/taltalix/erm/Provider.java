/*
 * Holds one provider's name with a single page of its coverage rows, and passes every database
 * read and write to a MatchDataProxy keyed by that name. initializeCoverageData resets paging
 * state and has the proxy load the first page. getNextPage and getPrevPage move the page start by
 * pageSize and reload, judging bounds against the total row count. Field-protection and user-field
 * maps are fetched from the proxy on first use and cached in fields that many methods share.
 * Active-flag edits are held on the page rows or in a collective flag until saveActiveFields
 * writes them.
 */
package com.taltalix.erm;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A provider is a match_token and its associated coverage data (titles, urls,
 * invoices etc.) Coverage data is loaded one page at a time.
 */
public class Provider
{
    /**
     * Log4j logger, used only by setUpdateTime to report a null date or a parse failure.
     */
    private static final Logger LOG = Logger.getLogger(Provider.class);

    public final static String VERSION = "$Id: Provider.java 209098 2013-04-29 18:38:43Z devuser $ $Rev: 209098 $ $Date: 2013-04-29 18:38:43 +0000 (Mon, 29 Apr 2013) $";

    // constants
    public static int UNSET = -1;

    /**
     * Together with UNSET (-1) these form a three-state value for m_nCollectiveActive; UNSET also
     * marks the total count and page start as not yet known.
     */
    public static int SET_FALSE = 0;

    public static int SET_TRUE = 1;

    /**
     * Rows per page; page navigation steps m_nPageStart by this amount, so changing it between
     * calls shifts the boundaries of later pages.
     */
    private int pageSize = 4000;

    /**
     * Every load, update, insert and delete in this class goes through this proxy; the class holds
     * no connection of its own.
     */
    private MatchDataProxy m_Proxy;

    /**
     * Provider name and match token at once: toString returns it, and it is the key passed to
     * every proxy lookup and update.
     */
    private String m_sName;

    private String m_sDescription;
    
    /**
     * The formatted date's fourteen digits read as a long, so a later time is always a larger
     * number.
     */
    private long m_lUpdateTime; // yyyyMMddHHmmss
    
    private String m_sUpdateTime;
        
    /**
     * UNSET means saveActiveFields writes each dirty row's own flag; SET_TRUE or SET_FALSE means
     * it writes one value for every row of the provider.
     */
    private int m_nCollectiveActive = UNSET;

    /**
     * Total rows over all pages; UNSET until getTotalCoverageCount fetches it or
     * setTotalCoverageCount stores a positive value, and hasNextPage compares against it.
     */
    private int m_nTotalCoverageCount = UNSET;

    /**
     * Starts at -1; the class only stores and returns it.
     */
    private int m_nPartiallyUpdatedEntryCount = -1;
        
    /**
     * Offset of the current page's first row; clear() sets it to UNSET, and the navigation methods
     * move it by pageSize.
     */
    private int m_nPageStart = UNSET;

    // coverage data for the current page
    private List m_vCoverage = new ArrayList();

    /**
     * Only stored and returned here; it is exposed for the proxy's loading code to read.
     */
    private CoverageColumn m_SortBy;

    /**
     * Cached map from column name to Boolean protection flag, loaded on first use; clear() does
     * not reset it, and updateFieldProtectionData replaces it.
     */
    private Map m_mFieldProtection;

    /**
     * Cached map from user-field slot name to the user's field name, where a null value marks a
     * vacant slot; clear() and insertUserDefinedFields drop it so the next use reloads.
     */
    private Map m_mUserFields;

    /**
     * Copied onto each Coverage passed to updateCoverage before that row is written.
     */
    private boolean m_bIgnoreProtection = false;
    
    /**
     * When non-null, getPartiallyUpdatedCoverageData returns this list instead of asking the
     * proxy.
     */
    private List m_vPartiallyUpdatedCoverage = null;
     
    public Provider(MatchDataProxy proxy, String sName)
    {
        // Nothing is loaded here; maps are fetched on first use and rows arrive through
        // initializeCoverageData.
        m_Proxy = proxy;
        m_sName = sName;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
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
    
    /** Rename a provider: update match_token and the local provider name.
     * @param sName the new name
     * @return true if success; false o/w.
     */
    public boolean renameProvider(String sName)
    {
        // The stored token is renamed first and the local name changes only on success, so a
        // failure leaves both on the old name.
        if (!m_Proxy.renameProviderMatchToken(m_sName, sName))
        {
            System.err.println("Unable to rename matchtoken");
            return false;
        }
        m_sName = sName;
        return true;
    }
        
        

    public boolean isProtected(CoverageColumn column)
    {
        // These bookkeeping columns are never protected, whatever the stored map says.
        if (column == CoverageColumn.MATCH_ENTRY_ID
                || column == CoverageColumn.PROVIDER
                || column == CoverageColumn.ACTIVE
                || column == CoverageColumn.UPDATE_TIME)
            return false;
        // The display title shares the protection setting of the title column.
        if (column == CoverageColumn.DISPLAY_TITLE)
            column = CoverageColumn.TITLE;
        if (m_mFieldProtection == null)
            m_mFieldProtection = m_Proxy.getColumnProtectionData(toString());
        // A column with no entry counts as unprotected.
        Boolean b = (Boolean) m_mFieldProtection.get(column.toString());
        return b == null? false: b.booleanValue();
    }

    public Map getFieldProtectionData()
    {
        if (m_mFieldProtection == null)
            m_mFieldProtection = m_Proxy.getColumnProtectionData(toString());
        return m_mFieldProtection;
    }

    public boolean hasProtectedFields()
    {
        // Loads the map on demand and returns true at the first TRUE flag found.
        Map mFieldProtection = getFieldProtectionData();
        Set keySet = mFieldProtection.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext())
        {
            String sField = (String) iter.next();
            Boolean b = (Boolean) mFieldProtection.get(sField);
            if (b.equals(Boolean.TRUE))
                return true;
        }
        return false;
    }

    public boolean updateFieldProtectionData(Map mFieldProtection)
    {
        // The cache is replaced before the write, so it holds the new map even when the proxy
        // reports failure.
        m_mFieldProtection = mFieldProtection;
        return m_Proxy.updateFieldProtectionData(m_mFieldProtection, toString());
    }

    /**
     * Returns the user's name for a standard column, or null when the provider has no user-field
     * map or the column has no mapping.
     */
    public String mapUserField(CoverageColumn c)
    {
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            return null; //catch this
        String sValue = (String)m_mUserFields.get(c.toString());
        return sValue;
    }
    
    public String mapUserField(String sUser)
    {
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            return null; //catch this
        String sValue = (String)m_mUserFields.get(sUser);
        return sValue;
    }
    
    /**
     * Linear scan over the cached entries; it returns the column whose mapped name equals
     * sUserField, and if two slots hold the same name, whichever the map yields first wins.
     */
    public CoverageColumn reverseMapUserField(String sUserField)
    {
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            return null;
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
     * Returns false for a null list or one with only standard names; otherwise it loads the
     * user-field map and returns true.
     */
    public boolean tooManyUserDefinedFields(List vFields)
    {
        if (vFields == null)
            return false;
        if (!listContainsUserDefinedFields(vFields))
            return false;
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        
        return true;
    }
    
    /**
     * Unlike listContainsUserDefinedFields, this checks the first element too; a name is new when
     * getColumn cannot resolve it, it is not LINE_NUMBER, and no slot already maps to it.
     */
    public List getNewUserFields(List vFields)
    {
        List vNewUserFields = new ArrayList();
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            ;
        ListIterator iter = vFields.listIterator();
        while (iter.hasNext())
        {
            String sField = (String) iter.next();
            CoverageColumn c = CoverageColumn.getColumn(sField, true);
            if (c == null
                    && !sField.equals(CoverageColumn.LINE_NUMBER.toString())
                    && (m_mUserFields == null
                        || m_mUserFields.containsValue(sField) == false))
                vNewUserFields.add(sField);
        }
        return vNewUserFields;
    }
    
    /**
     * The first element is a header and is skipped, so an empty list makes iter.next() throw
     * NoSuchElementException; any later name that getColumn cannot resolve makes the result true.
     */
    public static boolean listContainsUserDefinedFields(List vFields)
    {
        ListIterator iter = vFields.listIterator();
        iter.next(); //skip the CRec header
        while (iter.hasNext())
        {
            String sField = (String) iter.next();
            CoverageColumn c = CoverageColumn.getColumn(sField, true);
            if (c == null)
                return true;
        }
        return false;
    }
    
    /**
     * Treats four as the slot count, so fewer than four vacant means at least one slot is named.
     */
    public boolean hasUserDefinedFields()
    {
        return userFieldsVacantCount() < 4;
    }
    
    /**
     * @return free user field count
     */
    public int userFieldsVacantCount()
    {
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        // No map means no slots are named, so all four count as vacant.
        if (m_mUserFields == null)
            return 4; //catch this; all user fields are empty
        // HOLDINGS is removed from the cached map under either its display or standard key, so it
        // is not counted as a slot.
        if (m_mUserFields.containsKey(CoverageColumn.HOLDINGS.getDisplay()))
            m_mUserFields.remove(CoverageColumn.HOLDINGS.getDisplay());
        else if (m_mUserFields.containsKey(CoverageColumn.HOLDINGS.toString()))
            m_mUserFields.remove(CoverageColumn.HOLDINGS.toString());
        Set set = m_mUserFields.keySet(); 
        Iterator iter = set.iterator();
        int nVacantCount = 0;
        // Counts slots whose value is null; e.g. {a:"Price", b:null, c:null, d:null} gives 3 after
        // HOLDINGS is removed.
        while (iter.hasNext())
        {
            String sUser = (String)iter.next();
            if (m_mUserFields.get(sUser) == null)
                nVacantCount++;
        }
        return nVacantCount;
    }
    
/**
     *Note that if there are already user fields in the table, all new fields 
     * must enter the table in the same sequence as their column positions 
     * of the cartesian file.
     * 
     * <p>Return false if vFields contains more than four fields.
     */
    public boolean insertUserDefinedFields(List vFields)
    {
        // More than four names cannot fit the slots, so nothing is written.
        if (vFields.size() > 4)
        {
            System.err.println("addUserDefinedFields: too many fields");
            return false;
        }
        // The vacant count is read before the cache is dropped; dropping it makes the next lookup
        // reload what the proxy writes.
        int nVacantCount = userFieldsVacantCount();
        m_mUserFields = null;
        // With all four slots vacant the names are inserted; otherwise they are written as an
        // update given the vacant count.
        if (nVacantCount == 4) //all columns empty
            return m_Proxy.insertUserDefinedFields(toString(), vFields);
        else //some columns have been occupied by names
            return m_Proxy.updateUserDefinedFields(toString(), vFields, nVacantCount);
    }
    
    /**
     * @param vFields field names
     * @return names of all fields that cannot be mapped
     * to user-defined fields; vFields itself if it has no user-defined
     * fields; null if vFields is null or no user fields are available.
     */
    public List getInvalidUserFields(List vFields)
    {
        if (vFields == null)
            return null;
        if (!listContainsUserDefinedFields(vFields))
            return vFields; //nothing to do with user-defined fields
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            return null;
        List vInvalidFields = new ArrayList();
        ListIterator iter = vFields.listIterator();
        while (iter.hasNext())
        {
            String sField = (String)iter.next();
            // Every element, including the header and standard names, goes through
            // reverseMapUserField, so anything without a user mapping lands in the result.
            if (reverseMapUserField(sField) == null)
                vInvalidFields.add(sField);
        }
        return vInvalidFields;
    }
    
    /** Convert all display strings of user-defined fields
     * in vFields to their standard names.
     */
    public List normalizeUserFields(List vFields)
    {
        if (!listContainsUserDefinedFields(vFields))
            return vFields; //nothing to do with user-defined fields
        if (m_mUserFields == null)
            m_mUserFields = m_Proxy.getUserDefinedFields(toString());
        if (m_mUserFields == null)
            return vFields;//TODO catch this
        List vOut = new ArrayList();
        ListIterator iter = vFields.listIterator();
        // The header element is copied through unchanged.
        vOut.add((String) iter.next());
        while (iter.hasNext())
        {
            String sField = (String) iter.next();
            // Standard names, and user names with no mapping, are kept as is; e.g.
            // ["H","TITLE","Price"] with slot x mapped to "Price" becomes ["H","TITLE","x"].
            if (CoverageColumn.getColumn(sField, true) == null) //not standard fields
            {
                CoverageColumn c = reverseMapUserField(sField);
                if (c != null)
                {
                    vOut.add(c.toString());
                    continue;
                }
            }
            vOut.add(sField);
        }
        return vOut;
    }

    public void setCollectiveActiveState(boolean active)
    {
        // Remembered until saveActiveFields succeeds and resets it to UNSET.
        if (active)
            m_nCollectiveActive = SET_TRUE;
        else
            m_nCollectiveActive = SET_FALSE;
    }

   
    
    
    public boolean getIgnoreProtection() {
		return m_bIgnoreProtection;
	}
    
    public void setIgnoreProtection(boolean bIgnoreProtection) {
		this.m_bIgnoreProtection = bIgnoreProtection;
	}
    
    public int getCollectiveActiveState()
    {
        return m_nCollectiveActive;
    }
    
  

    public boolean initializeCoverageData()
    {
        return initializeCoverageData(true);
    }

    public boolean initializeCoverageData(boolean bSortAscending)
    {
        // clear() resets the rows, page start, total count and user-field cache before the proxy,
        // given this object, reloads.
        clear();
        return m_Proxy.getCoverageData(this, bSortAscending);
    }

    public boolean getNextPage()
    {
        return getNextPage(true);
    }

    public boolean getNextPage(boolean bSortAscending)
    {
        if (!hasNextPage())
        {
            return false;
        }

        // The old page is emptied before the start advances, so the reload fills a fresh page;
        // e.g. start 4000 with pageSize 4000 becomes 8000.
        m_vCoverage.clear();
        setPageStart(getPageStart() + pageSize);
        return m_Proxy.getCoverageData(this, bSortAscending);
    }

    public boolean getPrevPage()
    {
        return getPrevPage(true);
    }

    public boolean getPrevPage(boolean bSortAscending)
    {
        if (!hasPrevPage())
            return false;
        m_vCoverage.clear();
        // E.g. start 8000 with pageSize 4000 goes back to 4000.
        setPageStart(getPageStart() - pageSize);
        return m_Proxy.getCoverageData(this, bSortAscending);
    }

    public boolean saveActiveFields()
    {        
        // The collective path writes one value for the whole provider by name and skips the
        // per-row dirty flags; clean() at the end clears them.
        if (getCollectiveActiveState() != UNSET)
        {
            boolean collectiveActive = false;
            if (getCollectiveActiveState() == SET_TRUE)
            {
                collectiveActive = true;
            }
            else
            {
                collectiveActive = false;
            }
            
            try
            {
                m_Proxy.updateActiveFields(m_sName, collectiveActive);
            }
            catch (SQLException e)
            {
                System.err.println("unable to update active fields for: "
                        + m_sName);
                return false;
            }

        }
        else
        {
            // Only dirty rows are written; a SQLException stops the loop and returns false,
            // leaving later rows dirty and the collective flag as it was.
            ListIterator iter = m_vCoverage.listIterator();

            try
            {
                while (iter.hasNext())
                {
                    Coverage c = (Coverage) iter.next();

                    if (c.isDirty())
                        m_Proxy.updateActiveField(c.getMatchEntryId(),
                                c.isActive());
                    c.setDirty(false);
                }
            }
            catch (SQLException e)
            {
                System.err.println("unable to update active fields for "
                        + m_sName);
                return false;
            }
        }

        // Reached only on success: the collective flag returns to UNSET and every row on the page
        // is marked clean.
        m_nCollectiveActive = UNSET;
        clean();
        return true;
    }

    public boolean isDirty()
    {
        ListIterator iter = m_vCoverage.listIterator();
        while (iter.hasNext())
        {
            Coverage c = (Coverage) iter.next();
            if (c.isDirty()) return true;
        }
        return false;
    }
    
    public void clean()
    {
        ListIterator iter = m_vCoverage.listIterator();

        while (iter.hasNext())
        {
            Coverage c = (Coverage) iter.next();
            c.setDirty(false);
        }
    }

    public boolean hasNextPage()
    {
        // Example: start 0, page 4000, total 9000 gives 4000 >= 9000, which is false, so a next
        // page exists. At start 8000 the sum is 12000, which is at least 9000, so there is none.
        if (m_nPageStart + pageSize >= m_nTotalCoverageCount) return false;
        return true;
    }

    public boolean hasPrevPage()
    {
        // Both UNSET (-1) and 0 mean there is no earlier page.
        return m_nPageStart > 0;
    }

    public boolean hasMultiPages()
    {
        return hasNextPage() || hasPrevPage();
    }

    public int getTotalCoverageCount()
    {
        // The proxy is asked once; clear() resets the count, so the next call fetches it again.
        if (m_nTotalCoverageCount != UNSET)
        {
            return m_nTotalCoverageCount;
        }
        m_nTotalCoverageCount = m_Proxy.getCoverageCount(m_sName);

        return m_nTotalCoverageCount;
    }
    
    public void setTotalCoverageCount(int nCount)
    {
        // Zero or negative counts are ignored and the previous value stays.
        if (nCount > 0)
        	m_nTotalCoverageCount = nCount;
    }

    public int getCoverageCount()
    {
        return m_vCoverage.size();
    }

    public void addCoverage(Coverage coverage)
    {
        m_vCoverage.add(coverage);
    }

    @Override
    public String toString()
    {
        return m_sName;
    }

    public Coverage getClonedCoverage(Long matchEntryID)
    {
        // Searches the current page only and returns c.clone(this) rather than the list element;
        // it returns null if the id is absent, and a null argument throws on unboxing.
        ListIterator iter = m_vCoverage.listIterator();

        while (iter.hasNext())
        {
            Coverage c = (Coverage) iter.next();
            if (c.getMatchEntryId() == matchEntryID.longValue())
                return c.clone(this);
        }
        return null;
    }

    public Coverage getCoverage(Long matchEntryID)
    {
        // Same search as getClonedCoverage but returns the page's own element.
        ListIterator iter = m_vCoverage.listIterator();

        while (iter.hasNext())
        {
            Coverage c = (Coverage) iter.next();
            if (c.getMatchEntryId() == matchEntryID.longValue())
                return c;
        }
        return null;
    }
    
    public boolean updateCASECoverage(Coverage coverage)
    {
    	// Tries an update first; if the proxy reports failure it tries an insert, and the result
    	// is true if either succeeds.
    	if (m_Proxy.updateCoverageRow(CoverageLoadSource.CASE, coverage))
    		return true;
    	else 
    	{
    		 /**
             * If an update fails, the entry is not in the database yet;
             * thus call insert.
             */
            if (m_Proxy.insertCoverage(CoverageLoadSource.CASE, coverage))
            {
                return true;
            }
    	}
    	return false;
    }
    /**
     * Update coverage in the database if an entry with the same matchEntryID
     * is on the current page. Note: ASSUME match_token and matchEntryID are
     * both unchanged!
     * 
     * @param source
     *            indicates the update source; e.g. from CASE
     * @param coverage
     *            coverage data to be updated
     * @return true if successful; false if a problem occurs or no entry matches
     */
    public boolean updateCoverage(CoverageLoadSource source, Coverage coverage)
    {
        int size = m_vCoverage.size();

        for (int i = 0; i < size; i++)
        {
            Coverage c = (Coverage) m_vCoverage.get(i);
            
            // Matches by id on the current page only; a row not on the page gets no database write
            // and yields false.
            if (c.getMatchEntryId() == coverage.getMatchEntryId())
            {
        
                /**
                 * TODO To speed up execution, we should only update if
                 * coverage is different from the one in database.
                 */
                coverage.setIgnoreProtection(getIgnoreProtection());
                // On success the incoming object replaces the page entry at the same index, so
                // getCoverage returns it afterwards.
                if (m_Proxy.updateCoverageRow(source, coverage))
                {
                    m_vCoverage.set(i, coverage);
                    return true;
                }
                return false;
            }
        }
        
        return false; //TODO - change this to a call insertCoverage(coverage)
    }

    public boolean insertCoverage(CoverageLoadSource source, Coverage coverage)
    {
    	// Duplicates are detected with equals. The row is added to the page list only after the
    	// insert succeeds.
    	if (!m_Proxy.insertCoverage(source, coverage))
    	    return false;
    	if (!m_vCoverage.contains(coverage))
        m_vCoverage.add(coverage);
        return true;
    }

    public boolean removeCoverage(Coverage coverage)
    {
        // Removes the row from the page list only; the database is not touched.
        return m_vCoverage.remove(coverage);
    }

    public boolean deleteCoverage(int iRow)
    {
        // Deletes the database row only and leaves the row on the page list; an out-of-range iRow
        // throws IndexOutOfBoundsException.
        Coverage coverage = (Coverage) m_vCoverage.get(iRow);
        Long lMatchEntryID = new Long(coverage.getMatchEntryId());
        if (!m_Proxy.removeCoverageEntry(lMatchEntryID))
        {
            System.err
                    .println("deleteCoverage: unable to delete coverage row: "
                            + coverage.getMatchEntryId());
            return false;
        }
        return true;
    }

    public boolean deleteAll()
    {
        // Deletes the current page's rows in order and stops at the first failure, leaving earlier
        // deletions done; rows on other pages are untouched.
        for (int i=0; i < getCoverageCount(); i++)
        {
        	Coverage coverage = (Coverage) m_vCoverage.get(i);
            Long lMatchEntryID = new Long(coverage.getMatchEntryId());
            if (!m_Proxy.removeCoverageEntry(lMatchEntryID))
            {
                System.err
                        .println("deleteAll: unable to delete coverage row: "
                                + coverage.getMatchEntryId());
                return false;
            }
        }
        return true;
    }
    

    /**
     * Bracketed name followed by each row's toString with no separator.
     */
    public String toString2()
    {
        StringBuffer b = new StringBuffer();
        b.append("[" + toString() + "] ");
        ListIterator iter = m_vCoverage.listIterator();
        while (iter.hasNext())
        {
            Coverage c = (Coverage) iter.next();
            b.append(c);
        }
        return b.toString();
    }

    public List getCoverageData()
    {
        // Returns the page list itself, so callers' changes alter this provider's rows.
        return m_vCoverage;
    }

    public void clear()
    {
        // The name and field-protection map survive clear().
        m_vCoverage.clear();
        m_nTotalCoverageCount = UNSET;
        m_nPageStart = UNSET;
        m_sDescription = null;
        m_sUpdateTime = null;
        
        m_mUserFields = null; //ensure it will get fresh ones next time
    }

    void setUpdateTime(Date date)
    {
    	if (date == null)
    	{
    		LOG.error("The date is NULL");
    		return;
    	}
    	
    	// Formats to fourteen digits and parses them as a long; on NumberFormatException the error
    	// is logged and the previous value stays.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	String sUpdateTime = sdf.format(date);
    	try
    	{
    		m_lUpdateTime = Long.parseLong(sUpdateTime); //TODO add code to insert invalid time to disallow update thereafter
    	}
    	catch (NumberFormatException e)
    	{
    		LOG.error(e.getMessage());
    	}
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
    public List getPartiallyUpdatedCoverageData()
    {
    	if (m_vPartiallyUpdatedCoverage != null)
    		return m_vPartiallyUpdatedCoverage;
    	// Without a stored list the proxy is asked on every call, and the result is not cached.
    	return m_Proxy.getPartiallyUpdatedEntries(this);
    }
    public void updateTimeStamp()
    {
    	// Writes m_lUpdateTime as it stands, which is 0 if never set.
    	m_Proxy.updateTimeStamp(m_lUpdateTime, m_sName);
    }
    
    public boolean removeCoverage(long matchEntryID)
    {
        int size = m_vCoverage.size();

        for (int i = 0; i < size; i++)
        {
            Coverage c = (Coverage) m_vCoverage.get(i);
            if (c.getMatchEntryId() == matchEntryID)
            {
                // The page row is removed only after the database delete succeeds, so the list and
                // the table stay in step.
                if (m_Proxy.removeCoverageEntry(new Long(matchEntryID)))
                {
                    m_vCoverage.remove(i);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public boolean removeProvider()
    {
        // delete all match_entries
        if (!m_Proxy.removeCoverageEntries(m_sName))
        {
            System.err.println("Unable to delete entries from coverage table"
                    + " using provider: " + m_sName);
            return false;
        }
        // delete match_token
        if (!m_Proxy.removeMatchToken(m_sName))
        {
            System.err
                    .println("Unable to delete entries from match_tokentable"
                            + " using match_token: " + m_sName);
            return false;
        }
        clear();
        return true;
    }
}
