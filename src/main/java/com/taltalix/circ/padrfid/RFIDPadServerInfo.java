/*
 * Holds the settings for reaching one RFID pad server, as parsed from a matching server entry.
 * Optional logging settings are added from system properties each time an instance is built.
 */
package com.taltalix.circ.padrfid;

import java.net.InetAddress;

// <summary>
// Connection settings for an RFID Pad Server.
// </summary>
public class RFIDPadServerInfo {
    private InetAddress localIPAddress;
    private InetAddress remoteIPAddress;
    private int port;
    private String httpContext;
    private int timeout;  // in seconds
    private int interval;
    /**
     * Positive only when the loggingPort system property holds a valid number; otherwise -1, which
     * leaves logging off.
     */
    private int loggingPort;
    private String logFileName;

    public RFIDPadServerInfo(
        InetAddress localIPAddress,
        InetAddress remoteIPAddress,
        int port,
        String httpContext,
        int timeout,
        int interval)
    {
        this.localIPAddress = localIPAddress;
        this.remoteIPAddress = remoteIPAddress;
        this.port = port;
        this.httpContext = httpContext;
        this.timeout = timeout;
        this.interval = interval;
        // loggingPort or logFileName may be set as system properties.
        String value = System.getProperty("com.taltalix.circ.padrfid.loggingPort");
        if (value == null)
            loggingPort = -1;
        else {
            value = value.trim();
            try {
                loggingPort = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                e.printStackTrace(System.out);
                loggingPort = -1;
            }
        }

        // Null when the property is unset; getBinding also treats a blank name as unset.
        logFileName = System.getProperty("com.taltalix.circ.padrfid.logFileName");
    }

    public InetAddress getLocalIPAddress() {
        return localIPAddress;
    }

    public InetAddress getRemoteIPAddress() {
        return remoteIPAddress;
    }

    public int getPortNumber() {
        return port;
    }

    public String getHTTPContext() {
        return httpContext;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getInterval() {
        return interval;
    }

    public int getLoggingPort() {
        return loggingPort;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String toString() {
        return String.format(
            "localIPAddress=%s, remoteIPAddress=%s, port=%d, httpContext=%s, timeout=%d, interval=%d, loggingPort=%d. logFileName=%s",
            getLocalIPAddress(),
            getRemoteIPAddress(),
            getPortNumber(),
            getHTTPContext(),
            getTimeout(),
            getInterval(),
            getLoggingPort(),
            getLogFileName());
    }
}
