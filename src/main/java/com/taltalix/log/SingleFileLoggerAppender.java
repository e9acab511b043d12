/*
 * Sends each log4j event to the shared SingleFileLogger, tagged with source "log4j", the event's
 * level name and the current client agent id. The text comes from the layout, which requiresLayout
 * makes mandatory.
 */
package com.taltalix.log;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.core.log.SingleFileLogger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class SingleFileLoggerAppender extends AppenderSkeleton {

    @Override
    public void append(LoggingEvent event) {
        String msg = this.layout.format(event).trim();
        // Throwable lines are added only when the layout says it ignores throwables; otherwise msg
        // stays as the layout produced it.
        String[] throwableLines = this.layout.ignoresThrowable() ? event.getThrowableStrRep() : null;
        if (throwableLines != null) {
            StringBuilder sb = new StringBuilder(msg);
            for (String line : throwableLines) {
                // The separator is skipped while the builder is empty, so an empty message does
                // not start with a blank line.
                if (sb.length() > 0) {
                    sb.append(Layout.LINE_SEP);
                }
                sb.append(line);
            }
            msg = sb.toString().trim();
        }
        // Events whose text (including any throwable) is blank after trimming are dropped.
        if (msg.isEmpty()) {
            return;
        }
        String errorLevel = event.getLevel().toString();
        
        ClientAgent clientAgent = ClientAgent.getCurrentInstanceIfAny();
        // -1 is sent when getCurrentInstanceIfAny returns null.
        int clientId = clientAgent!=null ? clientAgent.getClientId() : -1;
        SingleFileLogger.getInstance().sendLog(msg, "log4j", errorLevel, clientId);
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return true;
    }


}
