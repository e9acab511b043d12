/*
 * Holds one group of PO numbers that share a blanket number and a vendor. The group is identified
 * by the key from getBlanketKey, which BlanketPOList compares against toString when it looks for
 * an existing group.
 */
package com.taltalix.acq;

import java.util.ArrayList;

public class BlanketPO
{
    private String  m_sBlanketNum;
    private String  m_sVendor;
    private boolean m_bHasBlanketPO;
    private ArrayList m_vPOList;

    protected static final String BLANKET_CONNECTOR = "\002";

    public BlanketPO(String sBlanketNum, String sVendor, boolean bHasBlanketPO)
    {
        m_sBlanketNum     = sBlanketNum;
        m_sVendor         = sVendor;
        m_bHasBlanketPO   = bHasBlanketPO;
        m_vPOList         = new ArrayList(50);
    }

    public String getBlanketNum()
    {
        return m_sBlanketNum;
    }

    public String getVendor()
    {
        return m_sVendor;
    }

    public void addPO(String sPONum)
    {
        m_vPOList.add(sPONum);
    }

    public ArrayList getPOList()
    {
        return m_vPOList;
    }

    public String toString()
    {
        return BlanketPO.getBlanketKey(m_sBlanketNum, m_sVendor, m_bHasBlanketPO);
    }

    /**
     * Builds the key as blanket number, then the connector character, then vendor. The blanket
     * number is included only when the flag is true and the number is non-empty. So "b1" with
     * vendor "v" gives "b1"+connector+"v" when the flag is true, and connector+"v" when it is
     * false.
     */
    public static String getBlanketKey(String sBlanketNum, String sVendor, boolean bHasBlanketPO)
    {
        StringBuffer buf = new StringBuffer();
        if(bHasBlanketPO && (sBlanketNum != null) && (sBlanketNum.length() > 0))
            buf.append(sBlanketNum);
        buf.append(BLANKET_CONNECTOR);
        buf.append(sVendor);
        return buf.toString();
    }
}
