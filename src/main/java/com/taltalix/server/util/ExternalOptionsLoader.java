package com.taltalix.server.util;

import java.util.concurrent.TimeUnit;

/**
 * A low-tech solution to re-read the sysopt file, after a set
 * interval has passed, if the sysopt file was modified.
 * 
 *
 */
public class ExternalOptionsLoader
{    
    /**
     * @param minutes the interval in minutes
     * @return
     */
    public static ExternalOptionsLoader newInstance(long minutes)
    {      
        return new ExternalOptionsLoader( null, minutes, TimeUnit.MINUTES );
    }
    
    /**
     * @param duration the duration
     * @param unit the unit of the interval
     * @return
     */
    public static ExternalOptionsLoader newInstance(long duration, TimeUnit unit)
    {      
        return new ExternalOptionsLoader( null, duration, unit );
    }
    
    /**
     * @param progName the program name
     * @param duration the duration
     * @param unit the unit of the interval
     * @return
     */
    public static ExternalOptionsLoader newInstance(String progName, long duration, TimeUnit unit)
    {      
        return new ExternalOptionsLoader( progName, duration, unit );
    }
    
    /**
     * @param progName the program name or null
     * @param duration the duration
     * @param unit the unit of the interval
     */
    private ExternalOptionsLoader( String progName, long duration, TimeUnit unit )
    {
        init( progName );
        // TimeUnit.toMillis saturates at Long.MAX_VALUE on overflow, which in effect turns
        // reloading off.
        refreshInterval = unit.toMillis( duration );
    }
    
    /**
     * @param progName
     */
    private void init( String progName ) 
    {
        // With no program name, every sysopt line is loaded regardless of its program and group.
        options = progName == null? new ExternalOptions() : new ExternalOptions( progName );
        lastRefresh = System.currentTimeMillis();
        lastMod = options.getSysoptFile().lastModified();
        // File.lastModified returns 0 when the file is missing or unreadable, so construction
        // fails if sysopt cannot be found.
        if( lastMod == 0 ) {
            throw new RuntimeException();
        }
    }

    /**
     * @return the current options, reloaded if the refresh interval has passed
     */
    public ExternalOptions load() 
    {
        // reload based on elapsed time.
        if( System.currentTimeMillis() - lastRefresh > refreshInterval ) {
            // lastRefresh only moves when the file actually changes. Once the interval has passed,
            // every call checks the file's modification time until it does.
            return reload();
        }
        
        return options;
    }
    
    public ExternalOptions reload() 
    {
        // reload on a last modified time basis.
        long mod = options.getSysoptFile().lastModified();
        // A file deleted after startup reports 0, counts as changed, and makes init throw.
        boolean fileChanged = lastMod != 0 && lastMod != mod;
        if( fileChanged ) {
            init( options.getProgramName() );
        }
                
        return options;
    }

    // the refresh interval in milliseconds
    private volatile long refreshInterval = Long.MAX_VALUE;
    
    // the last refresh in milliseconds
    private volatile long lastRefresh;
    
    // the last modification time
    private volatile long lastMod;   
    
    // the options that are set in sysopt
    private volatile ExternalOptions options;   
}
