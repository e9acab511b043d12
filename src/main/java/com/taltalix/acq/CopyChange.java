package com.taltalix.acq;

// CopyChange: a change in the number of copies for a fund
public class CopyChange
{
    /**
     * The count is stored as given, with no range check.
     */
    public CopyChange(int Copies, String sFund)
    {
        m_nCopies = Copies;
        m_sFund = sFund;
    }

    public String getFund()
    {
        return m_sFund;
    }

    public int getChange()
    {
        return m_nCopies;
    }

    String m_sFund;
    int    m_nCopies;
}
