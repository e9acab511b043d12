package com.taltalix.domain.report;

import java.util.Collections;
import java.util.List;

/**
 * A report contains zero or more report entries of some type.
 * It carries a total for the results matching the specified criteria.
 */

public class Report<E extends ReportEntry>
{
    private Class<E> m_entryClass;
    private List<E> m_entries;
    private Integer m_total;


    public Report(Class<E> entryClass)
    {
        m_entryClass = entryClass;
        // The initial list is immutable, so adding to getEntries() before setEntries throws
        // UnsupportedOperationException.
        m_entries = Collections.emptyList();
        m_total = null;
    }


    /**
     * Gets the class of entries in this report.
     */
    public Class<E> getEntryClass()
    {
        return m_entryClass;
    }


    /**
     * Gets a count of this report's entries.
     */
    public int size()
    {
        return m_entries.size();
    }


    /**
     * Gets the entries.
     */
    public List<E> getEntries()
    {
        return m_entries;
    }


    public void setEntries(List<E> l)
    {
        // Null is ignored and the previous list kept. The given list is stored, not copied.
        if (l != null)
            m_entries = l;
    }


    /**
     * Gets the total count for the criteria used to produce this report.
     * The count is null if not requested.  This count may exceed the
     * number of entries in the report.
     */
    public Integer getTotal()
    {
        return m_total;
    }


    public void setTotal(Integer n)
    {
        m_total = n;
    }
}
