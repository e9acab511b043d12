package com.taltalix.domain.report;

import java.util.Collections;
import java.util.List;

/**
 * Encapsulates criteria for reporting.
 */

public class ReportCriteria
{
    /**
     * Defaults are offset 0 and count 0, meaning all entries, and no total.
     */
    private boolean m_bComputeTotal;
    private int m_nOffset;
    private int m_nCount;
    private List<SortOrder> m_sortOrders = Collections.emptyList();


    public ReportCriteria()
    {
        // ctor
    }


    /**
     * Whether the report should compute a total for the
     * possibly larger set of entries matching the criteria.
     */
    public boolean isComputeTotal()
    {
        return m_bComputeTotal;
    }


    public void setComputeTotal(boolean b)
    {
        m_bComputeTotal = b;
    }


    /**
     * Gets the 0-based offset of the subset of entries
     * should be returned.  Ignored if count is 0, meaning all entries.
     */
    public int getOffset()
    {
        return m_nOffset;
    }


    /**
     * Gets the maximum number of entries to be included.
     * @return 0 if all matching entries should be returned, otherwise
     * the maximum number of entries to be included
     */
    public int getCount()
    {
        return m_nCount;
    }


    public void setRange(int offset, int count)
    {
        // Both checks run before either field is set, so a rejected call leaves the old range
        // intact.
        if (offset < 0)
            throw new IllegalArgumentException("Offset must be non-negative!");
        if (count < 0)
            throw new IllegalArgumentException("Count must be non-negative");

        m_nOffset = offset;
        m_nCount = count;
    }


    /**
     * Gets the sort orders.
     */
    public List<SortOrder> getSortOrders()
    {
        return m_sortOrders;
    }


    public void setSortOrders(List<SortOrder> l)
    {
        // Null becomes an empty list, so getSortOrders never returns null.
        m_sortOrders = l != null ? l : Collections.emptyList();
    }
}
