package com.taltalix.service.ws.client.interceptors;

import com.taltalix.service.message.Message;

/**
 * This interface provides sort of a "filter" for accepting request messages before they are
 * transferred over the network.
 */
public interface ClientInterceptor
{
    /**
     * Provides a point to intercept a request message bound to the server. The request can be
     * modified or "rejected" as necessary.
     * 
     * @param request the request message
     * @return true if the request passes through, otherwise, false
     */
    boolean handleRequest(Message request);

}
