/*
 * Immutable host-and-port value whose equality and hash cover both fields, with a null host
 * allowed, so it can serve as a map or set key.
 */
package com.taltalix.sql;

/**
 * Host and port of a database server.
 */
class Endpoint {
    private final String host;
    private final int port;

    Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Endpoint))
            return false;
        Endpoint that = (Endpoint) obj;
        return port == that.port && (host == null ? that.host == null : host.equals(that.host));
    }

    @Override
    public int hashCode() {
        // Example: a null host with port 5432 gives 0 * 31 + 5432 = 5432.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
