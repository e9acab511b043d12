package com.taltalix.erm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 *  ERMLogging - log ERM system messages
 *
 *      - Information messages are written to the erm info log
 *    used by AutoStatReports.
 *
 **/
public class ERMLogging {

    /**
     * All instances share this one named logger and the static fields below, so replacing the
     * singleton changes the state seen through every older reference.
     */
    private static Logger logger = Logger.getLogger("erm.logging");
    private static String m_fileName = null;
    private static ERMLogging m_logging = null;
    /**
     * False until a FileHandler has been attached for the current file name; reset whenever a new
     * instance is made.
     */
    private static boolean m_bInstantiated = false;
    private static String DEFAULT_LOG_FILE = "./autostatinfo.log";
    /**
     * About 10 MB; with a single file in the rotation, the log is started over once this size is
     * reached.
     */
    private static int MAX_LOG_BYTES = 10000000;

    /**
     * private constructor for singleton
     *
     * @param    fileName   use this file
     */
    private ERMLogging(String fileName) {
        m_fileName = fileName;
        setLevel(Level.INFO);
    }

    /**
     * Removes the log named for the same day one year earlier, plus the ".lck" lock file that
     * FileHandler keeps beside a log.
     */
    private void deletePreviousYearLog(String fileName) {
        Calendar cal = Calendar.getInstance();

        // Get last year's date
        cal.add(cal.YEAR, -1);

        String    oldFileName = getLogFileNameByDate(fileName, cal.getTime());

        File     fOld = new File(oldFileName);

        if(fOld.exists()){
            fOld.delete();
        }
        fOld = new File(oldFileName + ".lck");
        if(fOld.exists()) {
            fOld.delete();
        }

    }

    /**
     * Name pattern is the base name + "." + yyyy_MM_dd, e.g. "./autostatinfo.log.yyyy_MM_dd".
     */
    private String getLogFileNameByDate(String fileName, Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd");
        return fileName + "." + fmt.format(date);
    }

    /**
     * Get the singleton, creating it with the default log file if needed.
     *
     * @return    a reference to the log
     */
    public static ERMLogging getInstance() {
        if (m_logging == null) {
       m_logging = new ERMLogging(DEFAULT_LOG_FILE);
       m_bInstantiated = false;
        }
        return m_logging;
    }

    /**
     * Replace the singleton with a log writing to the given file.
     *
     * @return    a reference to the new log
     */
    public static ERMLogging getInstance(String fileName) {
          // Always makes a new instance and resets the flag, so the next message attaches a
          // handler for the new file.
          for (Handler h : logger.getHandlers()) {
              logger.removeHandler(h);
              h.close();
          }
          m_logging = new ERMLogging(fileName);
       m_bInstantiated = false;
        return m_logging;
    }

    /**
     * Log a message to the info log.
     *
     * @param    sMsg    a message to log
     */
    public void logMessage(String sMsg) {
       // The handler is attached on the first message, not in the constructor. An IOException
       // leaves the flag false, so this message is dropped and the next call tries again.
       if ( ! m_bInstantiated) {
           try {
                   //  Associate the handler for the logger
                  FileHandler  fh = new FileHandler(m_fileName, MAX_LOG_BYTES, 1, true);
                  ERMLoggingFormatter formatter = new ERMLoggingFormatter();
                fh.setFormatter(formatter);
            logger.addHandler(fh);
            m_bInstantiated = true;

           } catch (IOException ioe) {
              ioe.printStackTrace();
              m_bInstantiated = false;
           }
       }
       if (m_bInstantiated) {
         logger.info(sMsg);
         }
    }


    /**
     * Log a message to the info log at the designated level.
     *
     * @param    msg  message to log
     * @param    lvl  level to write message
     */
    public void logMessage(String msg, Level lvl) {
       // Same lazy attach as the single-argument form. The level passes straight to the logger,
       // which still filters by the level set in setLevel.
       if ( ! m_bInstantiated) {
           try {
                   //  Associate the handler for the logger
                  FileHandler  fh = new FileHandler(m_fileName, MAX_LOG_BYTES, 1, true);
                  ERMLoggingFormatter formatter = new ERMLoggingFormatter();
                fh.setFormatter(formatter);
            logger.addHandler(fh);
            m_bInstantiated = true;

           } catch (IOException ioe) {
              ioe.printStackTrace();
              m_bInstantiated = false;
           }
       }
       if (m_bInstantiated) {
        logger.log(lvl,msg);
       }
    }

    /**
     * Log a message to the info log prefaced by the module name
     * in the form: "<sModule> message".
     *
     * @param    sModule    module logging the message
     * @param    sMsg    a message to log
     */
    public void logMessage(String sModule, String sMsg) {
       // Produces "<module> message", e.g. "<ERMDbHelper-executeSqlStatement()> ...".
       logMessage("<" + sModule + "> " + sMsg);
    }

    /**
     * Set the level for the handlers.
     *
     * @param    newLevel   new level to set the handlers.
     */

    public void setLevel(Level newLevel) {

        // Applies the level to this logger and to the root logger's handlers, not to the file
        // handler that logMessage adds later.
        Handler[] handlers = Logger.getLogger( "" ).getHandlers();

        logger.setLevel(newLevel);
        for ( int index = 0; index < handlers.length; index++ ) {
            handlers[index].setLevel(newLevel);
        }
    }


    /** Main - needed for testing
     */
    public static void main(String args[]) {
        // Takes the log file name as the first argument and builds an instance directly, leaving
        // the singleton unchanged.
        ERMLogging  test = new ERMLogging(args[0]);
        test.logMessage("test");

    }

} // ERMLogging
