/*
 * Holds a MySQL endpoint, a database, credentials and URL properties, all set through chained
 * for/with methods. Each getConnection call loads the driver, builds a jdbc:mysql URL and opens a
 * new connection through DriverManager, with no pooling or reuse. The login timeout, log writer
 * and wrapping are not supported.
 */
package com.taltalix.sql;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * A minimal implementation of {@link DataSource},
 * to support the creation of MySQL database connections.
 */
class SimpleDataSource implements DataSource {

    /**
     * Must be set before getConnection, which calls endpoint.getHost() without a null check.
     */
    private Endpoint endpoint;
    private String database = "";
    private String username = "";
    private String password = "";
    /**
     * When null, only user and password go into the URL.
     */
    private Map<String, String> properties;

    SimpleDataSource forEndpoint(Endpoint e) {
        this.endpoint = e;
        return this;
    }
    SimpleDataSource forDatabase(String s) {
        // A null argument is stored as "", and surrounding whitespace is removed.
        this.database = nullToEmptyAndTrim(s);
        return this;
    }
    SimpleDataSource forUsername(String s) {
        this.username = nullToEmptyAndTrim(s);
        return this;
    }
    SimpleDataSource forPassword(String s) {
        this.password = nullToEmptyAndTrim(s);
        return this;
    }
    SimpleDataSource withProperties(Map<String, String> m) {
        this.properties = m;
        return this;
    }

    private static String nullToEmptyAndTrim(String s) {
        return s != null ? s.trim() : "";
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Null arguments make the stored username and password apply.
        return getConnection(null, null);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        try {
            // Loading the class lets DriverManager find the driver. Any failure, including a
            // missing class, is rethrown as an SQLException.
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        } catch (Throwable t) {
            throw new SQLException("Failed to instantiate MySQL driver: " + t, t);
        }
        StringBuilder buf = new StringBuilder()
                .append("jdbc:mysql://")
                .append(endpoint.getHost())
                .append(':').append(endpoint.getPort())
                .append('/').append(database)
                .append('?')
                .append("user=")
                .append(username != null ? username : this.username)
                .append('&')
                .append("password=")
                .append(URLEncoder.encode(password != null ? password : this.password));
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // Keys and values are appended unencoded, in the map's iteration order.
                buf.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        String connectionUrl = buf.toString();
        return DriverManager.getConnection(connectionUrl);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        // 0 means no explicit timeout has been set.
        return 0;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new SQLException("Login timeout not implemented");
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        // Null signals that logging is disabled.
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter writer) throws SQLException {
        throw new SQLException("Log writer not implemented");
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("Parent logger not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Nothing is wrapped, so unwrap always throws.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Wrapping not implemented");
    }

}
