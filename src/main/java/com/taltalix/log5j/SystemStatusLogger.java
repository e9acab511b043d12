/*
 * Lazily builds one log4j logger named _sysStatusAppender that writes info and error lines to
 * systemstatus.log in the error log directory through a ParanoidRollingFileAppender. getInstance
 * creates it on the first call and returns that same object afterwards.
 */
package com.taltalix.log5j;

import com.taltalix.local.Lookup;

import org.apache.log4j.PatternLayout;

public class SystemStatusLogger {

    private static SystemStatusLogger INSTANCE;
    private org.apache.log4j.Logger logger;

    private SystemStatusLogger(String errorlogDir) {

        String name = "_sysStatusAppender";

        this.logger = org.apache.log4j.Logger.getLogger(name);

        ParanoidRollingFileAppender writer = new ParanoidRollingFileAppender();
        writer.setFile(errorlogDir + "/systemstatus.log");
        writer.setAppend(true);
        writer.setMaxFileSize("250Mb");
        // Each line holds the level padded to five characters, an ISO8601 timestamp, then the
        // message.
        PatternLayout pattern = new PatternLayout("%-5p %d{ISO8601} - %m%n");
        writer.setLayout(pattern);
        writer.activateOptions();

        // getInstance builds only one instance, so this named logger gets the appender only once.
        this.logger.addAppender(writer);
    }

    public static synchronized SystemStatusLogger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SystemStatusLogger(getErrlog());
        }
        return INSTANCE;
    }

    public void logInfo(String message) {
        this.logger.info(message);
    }

    public void logError(String message) {
        this.logger.error(message);
    }

    /**
     * Tries the errdir lookup first; if it returns null, uses IIIDB plus /errlog/, and if IIIDB is
     * unset, /iiidb/errlog/. For example IIIDB=/data gives /data/errlog/.
     */
    private static String getErrlog() {

        String pathname = Lookup.lookupName("errdir");

        if (pathname == null) {
            pathname = System.getenv("IIIDB");
            if (pathname == null) {
                pathname = "/iiidb/errlog/";
            } else {
                pathname = pathname + "/errlog/";
            }
        }
        return pathname;
    }

}
