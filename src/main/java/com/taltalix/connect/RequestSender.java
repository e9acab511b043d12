/*
 * Sends a request to a URI by protocol method, returning a List.
 */
package com.taltalix.connect;

import java.util.List;

public  interface  RequestSender
{
    public List  send (ProtocolMethod thePrMethod, String uri, Request req);

    public void close ();
    
} // interface RequestSender
