package com.taltalix.connect;

/**
 * Something that on-demand data requests (files, environment variables, EOs) can be sent
 * through, e.g. a web application's connection to the server.
 */
public interface DataContext {
   /**
    *  Send a request for on-demand data.
    */
   public Response sendDataRequest(Request req);
}
