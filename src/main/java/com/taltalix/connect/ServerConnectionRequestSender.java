/*
 * Adapts a ServerConnection to the RequestSender interface, passing send and close straight
 * through to the wrapped connection.
 */
package com.taltalix.connect;

import java.util.List;

/**
 * A RequestSender that is backed by a ServerConnection
 */
public class ServerConnectionRequestSender implements RequestSender {
    private final ServerConnection conn;

    public ServerConnectionRequestSender(ServerConnection conn) {
        this.conn = conn;
    }

    @Override
    public List send(ProtocolMethod method, String servlet, Request request) {
        // After client shutdown this is an empty list, and it is null when writing the request
        // fails.
        return conn.send(method, servlet, request);    
    }

    @Override
    public void close() {
        conn.close();
    }
}
