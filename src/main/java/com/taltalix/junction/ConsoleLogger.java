package com.taltalix.junction;

import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * log to console and logfile.
 * <p>
 * Simple use:
 * 
 * ConsoleLogger.get().info("Creating JobScheduler", someObj);
 * 
 */
public class ConsoleLogger {

    private static final ConsoleLogger INSTANCE = new ConsoleLogger();   
    
    /**
     * Every message goes to both the "CONSOLE" logger and the class logger.
     */
    private static final Logger consoleLogger = Logger.getLogger("CONSOLE");
    
    private static final Logger fileLogger = Logger.getLogger(ConsoleLogger.class);
    
    
    public static synchronized ConsoleLogger get() {
        return INSTANCE;
    }
    
   
    public void info(Object ... o) {
        String msg =  makeString(o);
        consoleLogger.info(msg );
        fileLogger.info(msg);
    }
    
    /**
     * Joins the parts with no separator: info("Creating ", 3) gives "Creating 3". Null elements
     * append "null".
     */
    private static String makeString(Object[] array) {
        if (array == null)
            return "";
        if (array.length == 0)
            return "";
        StringBuilder sb = new StringBuilder(2 + array.length * 5);
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(array[i]);
        }       
        return sb.toString();
    }   
    
    
    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable t) {      
        doLog(Level.WARN, msg, t);     
    }   
       
    public void error(String msg) {
        error(msg, null);
    } 
    
    public void error(String msg, Throwable t) {     
        doLog(Level.ERROR, msg, t);     
    }
 
    
    
    private void doLog(Level lvl, String msg, Throwable t) {
        
        // Pads the level to five characters: "WARN : disk full". The file logger gets msg without
        // the prefix and always the full throwable.
        String consoleMsg = String.format("%-5s: %s", lvl.toString(), msg);
        
        // allow full exception dump if user enables this env/property
        if (shouldDumpStack() ) {
            consoleLogger.log(lvl, consoleMsg, t);
            fileLogger.log(lvl, msg, t);
            
        }
        // else store full exceptions to logfile, but not to console.  
        else {
            // Without the dump flag the console gets a copy with its stack traces stripped.
            Throwable friendly = asFriendlyException(t);
            consoleLogger.log(lvl, consoleMsg, friendly);
            fileLogger.log(lvl, msg, t);
        }
    }           
        
    /**
     * True when dump_exp or junction.dump_exp is "true", read as a system property or an
     * environment variable.
     */
    public static boolean shouldDumpStack() {
        String dumpKey = "dump_exp";
        String prefixedDumpKey = "junction.dump_exp";
        return (Environment.getBoolean(dumpKey) || Environment.getBoolean(prefixedDumpKey));
    } 
    
    
    /**
     * remove any stack traces to create a user-friendly exception. This does
     * not alter the original exception
     * 
     * @param e
     * @return e clone without stack trace
     */
    private static Throwable asFriendlyException(Throwable e) {

        // Clones through serialization so the caller's exception keeps its traces, then empties
        // every trace down the cause chain. If cloning fails, a trace-free Throwable carrying
        // e's description is returned instead.
        if (e == null)
            return e;

        Throwable copy = null;
        try {
            copy = (Throwable) SerializationUtils.clone(e);
            for (Throwable t = copy; t != null; t = t.getCause()) {
                t.setStackTrace(new StackTraceElement[] {});
            }
            return copy;
        } catch (Exception ignore) {
            Throwable plain = new Throwable(e.toString());
            plain.setStackTrace(new StackTraceElement[] {});
            return plain;
        }  
    }

    public Logger getLog4J() {
        return consoleLogger;
    }

    
    public void trace(String content) {
        consoleLogger.trace(content);
        fileLogger.trace(content); 
        
    }
    
}
