package com.taltalix;

import java.util.Vector;

/**
 * A run of rows [start, afterLast) of a BasicCachedTableModel being fetched: it remembers the data
 * vector the rows were claimed in, so fetched rows are only put back into that same vector.
 */
public class BasicCachedTableChunk
{
    private final Vector m_Target;
    private final int m_nStart;
    private final int m_nAfterLast;
    private Vector m_Data = new Vector();

    public BasicCachedTableChunk(Vector target, int startInclusive, int endExclusive)
    {
        m_Target = target;
        m_nStart = startInclusive;
        m_nAfterLast = endExclusive;
    }

    public int getStart()
    {
        return m_nStart;
    }

    public int getAfterLast()
    {
        return m_nAfterLast;
    }

    /**
     * The fetched rows; a null fetch counts as no rows.
     */
    public void setData(Vector data)
    {
        m_Data = (data != null) ? data : new Vector();
    }

    public Vector getData()
    {
        return m_Data;
    }

    /**
     * True when data is the very vector these rows were claimed in.
     */
    public boolean isForTarget(Vector data)
    {
        return data == m_Target;
    }
}
