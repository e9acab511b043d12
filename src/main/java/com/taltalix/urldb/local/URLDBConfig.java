/*
 * Holds the checker's settings: the private constructor fills in defaults, and create either
 * overlays them with values read from an existing properties file or, when the file is absent,
 * writes those defaults out as a new file. Every setter is private, so values are fixed once
 * create returns. The checker reads them through the package-private getters to size its worker
 * arrays, bind its shutdown port, and set each worker's batch size and delay.
 */
package com.taltalix.urldb.local;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Represents a configuration for the URL database checker.
 */
class URLDBConfig
{
    // Properties names in the configuration file
    private static final String LOG_LEVEL = "logLevel";
    /**
     * Each key name is used both to read a property and to write it into a new default file, so
     * renaming one changes the file format in both directions.
     */
    private static final String SHUTDOWN_PORT = "shutdownPort";    
    private static final String WORKER_COUNT = "workerCount";
    private static final String URLS_PER_WORKER = "urlsPerWorker";
    private static final String WORKER_DELAY = "workerDelay";
    private static final String URL_AGE = "urlAge";
        
    private Level m_logLevel;
    private int m_nShutdownPort;
    private int m_nWorkerCnt;
    private int m_nURLsPerWorker;
    private int m_nWorkerDelay;
    private long m_lURLAge;
    
    /**
     * Defaults come first so that any property missing from the file, empty or unparsable keeps
     * the value set here.
     */
    private URLDBConfig()
    {
        // Set defaults for optional properties
        setLogLevel(Level.INFO);
        setShutdownPort(4929);
        setWorkerCount(10);
        setURLsPerWorker(100);
        setWorkerDelay(0);
        setURLAge(86400);
    }

    /**
     * Create a config from a file, or write the defaults to the file if it doesn't exist.
     * 
     * @param file  configuration file to read from or to write to
     * @return the created config
     * @throws IOException if an error occurs
     */
    static URLDBConfig create(File file) throws IOException
    {
        // With a null file, which createConfig passes when no path lookup succeeds, the defaults
        // are returned unchanged and nothing is read or written.
        URLDBConfig config = new URLDBConfig();

        if(file != null)
        {
            if(file.exists() == true)
            {
                // Read options from existing file
                Properties props = new Properties();
                FileInputStream in = new FileInputStream(file);
                // The stream is closed in finally so that a failed load still releases the file
                // before the IOException reaches the caller.
                try
                {
                    props.load(in);
                }
                finally
                {
                    in.close();
                }
                // Properties are applied after the defaults, so the file only needs the keys it
                // wants to change.
                config.readProperties(props);
            }
            else
            {
                // Write default options to new file
                if(file.createNewFile() == true)
                {
                    // If createNewFile returns false, for example because the file appeared
                    // between the exists check and this call, nothing is written and the defaults
                    // are still returned.
                    StringBuffer buf = new StringBuffer();
                    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                                
                    // One buffer is reused for every line and cleared before each, giving lines
                    // such as "workerCount=10".
                    buf.setLength(0);
                    buf.append(LOG_LEVEL);
                    buf.append('=');
                    buf.append(config.getLogLevel().getName()); // Level.parse accepts names
                    writer.write(buf.toString());
                    writer.newLine();

                    buf.setLength(0);
                    buf.append(SHUTDOWN_PORT);
                    buf.append('=');
                    buf.append(config.getShutdownPort());
                    writer.write(buf.toString());
                    writer.newLine();

                    buf.setLength(0);
                    buf.append(WORKER_COUNT);
                    buf.append('=');
                    buf.append(config.getWorkerCount());
                    writer.write(buf.toString());
                    writer.newLine();

                    buf.setLength(0);
                    buf.append(URLS_PER_WORKER);
                    buf.append('=');
                    buf.append(config.getURLsPerWorker());
                    writer.write(buf.toString());
                    writer.newLine();

                    buf.setLength(0);
                    buf.append(WORKER_DELAY);
                    buf.append('=');
                    buf.append(config.getWorkerDelay());
                    writer.write(buf.toString());
                    writer.newLine();

                    buf.setLength(0);
                    buf.append(URL_AGE);
                    buf.append('=');
                    buf.append(config.getURLAge());
                    writer.write(buf.toString());
                    writer.newLine();

                    // The file is complete only after close flushes the buffered writer. Until
                    // then, a reader could see a partial file.
                    writer.close();
                }
            }
        }
        
        return config;
    }
    
    //------------------------------------------------------------------
    // Accessor methods
    //------------------------------------------------------------------
    
    Level getLogLevel()
    {
        return m_logLevel;
    }
    
    /**
     * The private setters only store values; callers outside the class can change nothing after
     * create returns.
     */
    private void setLogLevel(Level level)
    {
        m_logLevel = level;
    }
    
    int getShutdownPort()
    {
        return m_nShutdownPort;
    }
    
    private void setShutdownPort(int n)
    {
        m_nShutdownPort = n;
    }
    
    int getWorkerCount()
    {
        return m_nWorkerCnt;
    }
    
    private void setWorkerCount(int n)
    {
        m_nWorkerCnt = n;
    }
    
    int getURLsPerWorker()
    {
        return m_nURLsPerWorker;
    }
    
    private void setURLsPerWorker(int n)
    {
        m_nURLsPerWorker = n;
    }
    
    int getWorkerDelay()
    {
        return m_nWorkerDelay;
    }
    
    private void setWorkerDelay(int n)
    {
        m_nWorkerDelay = n;
    }
    
    long getURLAge()
    {
        return m_lURLAge;
    }
    
    private void setURLAge(long l)
    {
        m_lURLAge = l;
    }
    
    //------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------

    private void readProperties(Properties props)
    {
        // An empty value is treated like a missing key, so "logLevel=" keeps INFO.
        String value = props.getProperty(LOG_LEVEL, "");
        if(value.length() > 0)
        {
            try
            {
                // Level.parse accepts a level name such as "FINE" or an integer such as "500".
                // Anything else throws IllegalArgumentException and the default is kept.
                setLogLevel(Level.parse(value));
            }
            catch(IllegalArgumentException ex)
            {
                // Just use default
            }
        }

        value = props.getProperty(SHUTDOWN_PORT, "");
        if(value.length() > 0)
        {
            try
            {
                // Any int is stored as given. Properties.load keeps trailing spaces, so
                // "shutdownPort=5000 " fails to parse and leaves 4929.
                setShutdownPort(Integer.parseInt(value));
            }
            catch(NumberFormatException ex)
            {
                // Just use default
            }
        }

        value = props.getProperty(WORKER_COUNT, "");
        if(value.length() > 0)
        {
            try
            {
                // This count sizes the checker's worker and thread arrays when it is constructed.
                setWorkerCount(Integer.parseInt(value));
            }
            catch(NumberFormatException ex)
            {
                // Just use default
            }
        }

        value = props.getProperty(URLS_PER_WORKER, "");
        if(value.length() > 0)
        {
            try
            {
                setURLsPerWorker(Integer.parseInt(value));
            }
            catch(NumberFormatException ex)
            {
                // Just use default
            }
        }

        value = props.getProperty(WORKER_DELAY, "");
        if(value.length() > 0)
        {
            try
            {
                // Each worker passes this value to Thread.sleep between requests, and only when it
                // is above zero.
                setWorkerDelay(Integer.parseInt(value));
            }
            catch(NumberFormatException ex)
            {
                // Just use default
            }
        }

        value = props.getProperty(URL_AGE, "");
        if(value.length() > 0)
        {
            try
            {
                // Parsed as a long, unlike the other numeric settings, so values beyond the int
                // range are accepted.
                setURLAge(Long.parseLong(value));
            }
            catch(NumberFormatException ex)
            {
                // Just use default
            }
        }
    }
}
