/*
 * Callback GenericServer invokes per connection with response stream and parsed request.
 */
package com.taltalix.server;

import java.io.PrintStream;

public interface HttpRequestHandlerInterface
{
    public void handleRequest(PrintStream stream, GenericServer server);
}
