/*
 * Lazily built singleton that maps four cancellation-reason keys to values fetched once from
 * milillprotocol's getCancelEnums reply. Values are copied only when the reply's status is "ok";
 * otherwise the map stays empty and every lookup returns null. Because the instance is cached, a
 * failed first fetch is never tried again.
 */
package com.taltalix;

import java.util.HashMap;
import java.util.Map;

public class cancellationenums 
{
    public static final String LIB_HAD   = "lib_had";
    public static final String NOT_SENT  = "not_sent";
    public static final String NOT_RECVD = "not_recvd";
    public static final String REREQUESTED = "rerequested";

    private static cancellationenums m_Instance;

    private Map m_CancelEnums;

    private cancellationenums()
    {
        m_CancelEnums = new HashMap();
        Map               t   = milillprotocol.getInstance().getCancelEnums();
        if (t != null)
        {
            String sStatus = (String)t.get("status");
            if ( (sStatus != null) && (sStatus.equals("ok")) )
            {
                m_CancelEnums.put(LIB_HAD,  t.get("cncl_library_had"));
                m_CancelEnums.put(NOT_SENT, t.get("cncl_not_send"));
                m_CancelEnums.put(NOT_RECVD,t.get("cncl_not_recvd"));
                m_CancelEnums.put(REREQUESTED,t.get("cncl_rerequested"));
            }
        }
    }
    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized cancellationenums getInstance()
    {
        if (m_Instance == null)
        {
            m_Instance = new cancellationenums();
        }
        return m_Instance;
    }
    
    /**
     * Returns null both for unknown keys and for known keys whose reply entry was missing, since
     * the map stores null values too.
     */
    public Object getValue(Object key)
    {
        if (m_CancelEnums.containsKey(key))
        {
            return m_CancelEnums.get(key);
        }
        else
        {
            return null;
        }
    }
}
