package com.taltalix.connect;

/**
 * ServerInfo stores information about the server to which a connection
 * should connect. This can be given to the connection objects
 * instead of spelling out all of this information.
 *
 */
public class ServerInfo
{
    /**
     * A plain holder with no validation. ServerConnection reads host, port, persistent and
     * socketTimeout on every socket open and retry.
     */
    private String host;                  // host where server resides
    private int port;                     // port where server is listening
    private String urlContext;            // URL context of server application
    /**
     * Persistent connections keep one socket, reconnect on failure and shut the client down when
     * that fails. Non-persistent ones open a new socket per request.
     */
    private boolean persistent;           // true if the connection is persistent
    private boolean secure;               // if true, uses a secure socket
    /**
     * In seconds; ServerConnection multiplies it by 1000 and applies only values above 0.
     */
    private int socketTimeout;            // socket I/O timeout in seconds

    /**
     * @return The host name or null if not set.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @return The port number for the host.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * @return The URL context that is added to the servlet names by the servlet
     *   container.
     */
    public String getUrlContext()
    {
        return urlContext;
    }

    /**
     * @return True if the connection should be persistent.
     */
    public boolean isPersistent()
    {
        return persistent;
    }

    /**
     * @return True if the connection should be using a secure socket.
     */
    public boolean isSecure()
    {
        return secure;
    }

    /**
     * @return The timeout (in seconds) for performing socket I/O or 0
     *   if no timeout is desired.
     */
    public int getSocketTimeout()
    {
        return socketTimeout;
    }

    /**
     * @param host The hostname of the server to which a socket will be
     *   created.
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @param port The port number of the server to which a socket will be
     *   created.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Sets the URL context that is added to the servlet names by the servlet
     * container.
     *
     * @param urlContext the URL context that is added to the servlet names
     *   by the servlet container.
     */
    public void setUrlContext(String urlContext)
    {
        this.urlContext = urlContext;
    }

    /**
     * @param persistent if true, then the connection is kept open for
     *   more than one request.
     */
    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    /**
     * Sets whether a secure socket should be used by the connection. See
     * {@link #isSecure() isSecure} for more information.
     *
     * @param secure if true if the connection should be using a secure socket.
     */
    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    /**
     * Sets the socket I/O timeout in seconds. A 0 value indicates no timeout.
     *
     * @param timeout the socket I/O timeout in seconds.
     */
    public void setSocketTimeout(int timeout)
    {
        // There is no range check; a negative value behaves like 0 in ServerConnection.
        this.socketTimeout = timeout;
    }
}
