/*
 * Runs LogConfig with its info messages sent to an in-memory buffer that is then discarded, so
 * only errors still reach standard output. The watchdog flag is static, off by default and shared
 * by every later call, and a null configPath keeps LogConfig's default resource.
 */
package com.taltalix.dataservice.app;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

public class QuietLogConfigurer
{
    private static boolean configureWatchdog = false;
    
    public static void setConfigureWatchdog(boolean b)
    {
        configureWatchdog = b;
    }
    
    public static void configureLogging(String appName, Properties props)
    {
        configureLogging(appName, props, null);
    }

    public static void configureLogging(String appName, Properties props, String configPath)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true);
        LogConfig logconfig = new LogConfig(appName, props);
        if (configPath != null) {
            logconfig.setLogConfigXmlPath(configPath);
        }
        logconfig.setInfoStream(ps);
        logconfig.setConfigureWatchdog(configureWatchdog);
        logconfig.configure();
        ps.close();
    }
}
