/*
 * Bundles an old fund, a new fund and a copies count, set by the constructor and returned
 * unchanged by the getters.
 */
package com.taltalix;

public class FundChange {
    String m_sOldFund;
    String m_sNewFund;
    int m_nCopies;
    public FundChange(String sOldFund, String sNewFund, int Copies)
    {
        m_sOldFund = sOldFund;
        m_sNewFund = sNewFund;
        // The count is stored as given, so zero or negative values are accepted.
        m_nCopies = Copies;
    }
    public String getOldFund()
    {
        return m_sOldFund;
    }
    public String getNewFund()
    {
        return m_sNewFund;
    }
    public int getCopiesCount()
    {
        return m_nCopies;
    }
}
