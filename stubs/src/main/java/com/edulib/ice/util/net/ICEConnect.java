/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

/**
 * A connection to the search engine's bridge at host:port. No engine can be reached from here,
 * so opening one fails with a ConnectException and no connection object is ever made.
 */
public class ICEConnect {
    private final Socket socket;

    public ICEConnect(String host, int port) throws IOException {
        throw new ConnectException("No federated-search engine can be reached at " + host + ":" + port);
    }

    public Socket getSocket() {
        return socket;
    }

    /** Sends a message to the engine. */
    public boolean sendMessage(String message) throws IOException {
        throw new IOException("Not connected to a federated-search engine");
    }

    /** Waits for the engine's answer to the request with that reference. */
    public String receiveMessage(String referenceId) throws IOException {
        throw new IOException("Not connected to a federated-search engine");
    }

    /** Waits at most timeoutMillis for the answer; the wait can be interrupted. */
    public String receiveMessage(String referenceId, int timeoutMillis) throws IOException, InterruptedException {
        throw new IOException("Not connected to a federated-search engine");
    }

    public void close() throws IOException {
        socket.close();
    }
}
