/*
 * Collects PO numbers into BlanketPO groups in insertion order, using one flag that decides
 * whether blanket numbers count in the grouping key. add finds a matching group with a linear key
 * search, or appends a new one. Callers then walk the groups with iterator.
 */
package com.taltalix.acq;

import java.util.ArrayList;
import java.util.Iterator;

public class BlanketPOList
{
    private boolean m_bHasBlanketPO;
    private ArrayList m_vBlanketPOList;

    public BlanketPOList(boolean bHasBlanketPO)
    {
        m_bHasBlanketPO = bHasBlanketPO;
        m_vBlanketPOList = new ArrayList(1000);
    }

    public void add(String sBlanketNum, String sVendor, String sPO)
    {
        BlanketPO blanket = null;
        // The key is computed before the vendor check, but it is used only in the vendor branch.
        String sBlanketPOKey = BlanketPO.getBlanketKey(sBlanketNum, sVendor, m_bHasBlanketPO);
        // When the vendor is null, empty or exactly "none ", the PO skips lookup. It gets its own
        // new group with vendor "none", so such POs are never merged with each other.
        if((sVendor != null) && (sVendor.length() != 0) && (!sVendor.equals("none "))) {
            blanket = lookupBlanketPO (sBlanketPOKey);
            if(blanket != null)
            {
                blanket.addPO(sPO);
            } else
            {
                blanket = new BlanketPO(sBlanketNum, sVendor, m_bHasBlanketPO);
                blanket.addPO(sPO);
                m_vBlanketPOList.add(blanket);
            }
        } else
        {
            blanket = new BlanketPO(sBlanketNum, "none", m_bHasBlanketPO);
            blanket.addPO(sPO);
            m_vBlanketPOList.add(blanket);
        }
    }

    public boolean isEmpty()
    {
        return m_vBlanketPOList.isEmpty();
    }

    public Iterator iterator()
    {
         return m_vBlanketPOList.iterator();
    }


    /**
     * Linear scan comparing each group's toString key, which is built the same way as the key
     * passed in. Returns the first match, or null when none matches.
     */
    private BlanketPO lookupBlanketPO (String sBlanketPOKey)
    {
        BlanketPO blanket = null;
        Iterator it = m_vBlanketPOList.iterator();

        while (it.hasNext()) {
            blanket = (BlanketPO)it.next ();
            if (sBlanketPOKey.equals (blanket.toString())) {
                return blanket;
            }
        }

        return null;
    }

}
