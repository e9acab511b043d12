package com.taltalix.server.util;

import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Finds the darcservice based on the criteria that were set (application name,
 * eogroup and whether to use the port).
 *
 * @see LookupDARCServiceEO
 */
public class DarcServiceEoFinder 
{
    private String  appName;
    private String  eoGroup;
    /**
     * Boxed so that null means usePort was never set, which selects a different
     * LookupDARCServiceEO constructor.
     */
    private Boolean usePort;
    private LookupDARCServiceEO eo;
    
    /**
     * @param appName
     */
    public void setAppName(String appName) 
    {
        this.appName = appName;
    }
    
    /**
     * @param eoGroup
     */
    public void setEoGroup(String eoGroup) 
    {
        this.eoGroup = eoGroup;
    }
    
    /**
     * @param usePort
     */
    public void setUsePort(boolean usePort) 
    {
        this.usePort = usePort;
    }

    /**
     * @return
     * @see com.taltalix.server.util.LookupDARCServiceEO#getServiceURI()
     */
    public String getServiceURI()
    {
        // The lookup runs only once. Setters called after the first getServiceURI,
        // getServiceGroupName or toString have no effect.
        init();
        return eo.getServiceURI();
    }

    /**
     * @return
     * @see com.taltalix.server.util.LookupDARCServiceEO#getServiceGroupName()
     */
    public String getServiceGroupName()
    {
        init();
        return eo.getServiceGroupName();
    }
    
    private void init() 
    {
        if ( eo != null )
        {
            // already initialized
            return;
        }
        
        // The class-wide default stream is swapped only while the lookup object is built, so its
        // println output goes to the logger. The finally block restores the saved stream even if
        // construction throws.
        PrintStream savedPs = LookupDARCServiceEO.getDefaultPrintStream();
        PrintStream newPs = newLoggingPrintStream( savedPs );
        LookupDARCServiceEO.setDefaultPrintStream( newPs );
        try
        {
            createNewEo();
        }
        finally 
        {
            LookupDARCServiceEO.setDefaultPrintStream( savedPs );
        }
    }

    /**
     * Any combination not listed, such as eoGroup set without usePort or without appName, falls
     * through to the no-argument lookup and ignores those settings.
     */
    private void createNewEo() 
    {
        /* 
         * we will usually specify the EO group, but sometimes not
         * is this a sufficient approach?  Sorta left out for additional
         * cases.
         */
        if ( appName != null && usePort != null && eoGroup != null )
        {
            // specify all three.
            eo = new LookupDARCServiceEO( appName, usePort.booleanValue(), eoGroup );
        }
        else if ( appName != null && usePort != null && eoGroup == null )
        {
            eo = new LookupDARCServiceEO( appName, usePort.booleanValue() );
        }
        else if ( appName == null && usePort != null && eoGroup == null )
        {
            eo = new LookupDARCServiceEO( usePort.booleanValue() );
        } 
        else if ( appName != null && usePort == null && eoGroup == null )
        {
            eo = new LookupDARCServiceEO( appName );
        }
        else 
        {
            eo = new LookupDARCServiceEO();
        }
    }
    
    /**
     * Wraps the given stream so println goes to the logger when logging is configured.
     */
    private PrintStream newLoggingPrintStream(PrintStream dflt) 
    {
        if ( isLoggingConfigured() )
        {
            final Logger logger = Logger.getLogger( DarcServiceEoFinder.class );
            
            return new PrintStream( dflt )
            {
                // Only println(String) is redirected; other print methods still write to the
                // wrapped stream.
                public void println(String x ) 
                {
                    logger.info( x );
                }
            };
        }
        
        return dflt;
    }

    private boolean isLoggingConfigured() 
    {
        Logger rootLogger = Logger.getRootLogger();
        // Logging counts as configured when the root logger has at least one appender.
        return rootLogger.getAllAppenders().hasMoreElements();
    }
    
    public String toString()
    {
        // Calling toString triggers the lookup.
        return String.format( "%s[groupName=%s,uri=%s]",
                              getClass().getSimpleName(),
                              getServiceGroupName(),
                              getServiceURI() );
    }
}
