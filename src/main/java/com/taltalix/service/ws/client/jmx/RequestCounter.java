package com.taltalix.service.ws.client.jmx;

import com.taltalix.service.ws.client.ClientSupport;

/**
 * MBean exposing the pending service request counts.
 */
public class RequestCounter
{
    /**
     * Read live from ClientSupport on each call; nothing is cached here.
     */
    public int getPendingCount()
    {
        return ClientSupport.getPendingCount();
    }


    public int getMaxPendingCount()
    {
        return ClientSupport.getMaxPendingCount();
    }
}
