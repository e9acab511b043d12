package com.taltalix.circ.padrfid.test;

/**
 * This class contains information about a server to which
 * a client will connect to test the web service.  This information
 * consists of the host and port of the server where the 
 * PadRFID web service is deployed and the web service context.
 * Information about the socket logger port (if applicable) is also
 * included.
 */
public class PadRFIDServerInfo {
    /**
     * A plain holder with no validation. Unset fields stay null, 0 or false.
     */
    private String host;
    /**
     * The port is formatted with %d into the service URL.
     */
    private int port;
    /**
     * The context is appended directly after host:port, so it is expected to begin with "/".
     */
    private String context;
    private boolean logging;
    private int loggerPort;
    private String logFileName;
    
    /**
     * @param host the host of the server to where the web service
     * is deployed 
     */
    public void setHost(String host)
    {
        this.host = host;
    }
    /**
     * @return the host
     */
    public String getHost() { return host; }

    /**
     * @param port the port on which the server is listening for 
     * web service requests
     */
    public void setPort(int port)
    {
        this.port = port;
    }
    /**
     * @return the port
     */
    public int getPort() { return port; }
    
    /**
     * @param context the web service context
     */
    public void setContext(String context)
    {
        this.context = context;
    }
    /**
     * @return the context
     */
    public String getContext() { return context; }
    
    /**
     * @param logging whether a socket logger is used
     */
    public void setLogging(boolean logging)
    {
        this.logging = logging;
    }
    /**
     * @return  whether a socket logger is used
     */
    public boolean isLogging(){return logging;}    
    
    /**
     * @param loggerPort the logger port
     */
    public void setLoggerPort(int loggerPort)
    {
        this.loggerPort = loggerPort;
    }
    /**
     * @return the loggerPort
     */
    public int getLoggerPort() { return loggerPort; }
    
    /**
     * @param logFileName Sets the logFileName.
     */
    public void setLogFileName(String logFileName)
    {
        this.logFileName = logFileName;
    }
    /**
     * @return Returns the logFileName.
     */
    public String getLogFileName() { return logFileName; }

}
