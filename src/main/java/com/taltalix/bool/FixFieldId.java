package com.taltalix.bool;

/** Holds the fixfield number corresponding to a fix field in a marc record */

public class FixFieldId extends FieldId
{
    private int m_nFixnum;

    public FixFieldId(int nFixnum)
    {
        m_nFixnum = nFixnum;
    }

    public int getFixnum()
    {
        return m_nFixnum;
    }

    /**
     * The bare number is the string that FieldId.equals compares.
     */
    public String toString()
    {
        return String.valueOf(m_nFixnum);
    }
}
