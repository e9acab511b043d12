/*
 * Holds a required column name and a sort direction. equals needs both to match, while hashCode
 * uses only the column, so opposite directions on one column are unequal but share a hash.
 */
package com.taltalix.domain.report;

/**
 * Encapsulates a sort order.
 */

public class SortOrder
{
    private String m_sColumn;
    private boolean m_bAscending;


    public SortOrder(String column, boolean ascending)
    {
        // Rejecting null here lets hashCode and equals call methods on the column without checks.
        if (column == null)
            throw new NullPointerException("Null column not allowed!");

        m_sColumn = column;
        m_bAscending = ascending;
    }


    /**
     * Gets the column's name.
     */
    public String getColumn()
    {
        return m_sColumn;
    }


    /**
     * Whether the sort order over this column should be ascending.
     */
    public boolean isAscending()
    {
        return m_bAscending;
    }


    public int hashCode()
    {
        return getColumn().hashCode();
    }


    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof SortOrder) {
            SortOrder sortOrder = (SortOrder)obj;

            return
                sortOrder.getColumn().equals(getColumn()) &&
                sortOrder.isAscending() == isAscending();
        }

        return false;
    }
}
