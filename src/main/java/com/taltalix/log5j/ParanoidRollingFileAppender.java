/*
 * Closes and reopens its file after every event, keeping the same path and append flag, under a
 * class-wide lock so instances' writes and reopens do not interleave.
 */
package com.taltalix.log5j;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class ParanoidRollingFileAppender extends RollingFileAppender {
    @Override
    protected void subAppend(LoggingEvent event) {
        synchronized (ParanoidRollingFileAppender.class) {
            boolean append = getAppend();
            String file = getFile();

            super.subAppend(event);

            closeWriter();
            setFile(file);
            setAppend(append);
            activateOptions();
        }
    }
}
