/*
 * Lists the available endpoints and runs either single service calls, which return a response, or
 * sequences of calls, which return nothing.
 */
package com.taltalix.service.message;

import java.util.List;

/**
 * Dispatches service calls to the available message endpoints.
 *
 * 
 */
public interface MessageDispatcher {

    /*============================================================================================
     * interface
     *===========================================================================================*/
    public List<MessageEndpoint> listEndpoints();
    public Message invoke(ServiceCall request) throws MessageException;
    /**
     * A sequence returns no results to the caller.
     */
    public void invokeSequence(Iterable<ServiceCall> sequence);
}
