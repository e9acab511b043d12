/*
 * Turns log records into milproto "logsystemerr" requests for the MilprotoLogHandler base class,
 * putting the formatter's text for each record under "lines". The constructor installs the
 * formatter and filter that shape which records arrive and how they read.
 */
package com.taltalix.server;

import com.taltalix.milproto;

import java.util.logging.LogRecord;

/**
 * Log handler that sends system error records as "logsystemerr" requests.
 */    
public class MilSysErrLogHandler extends MilprotoLogHandler
{
    // Nothing to flush.
    public void flush() {
    } 

    protected milproto.Request makeRequest(LogRecord record) 
    {
        milproto.Request req = new milproto.Request("logsystemerr");
        req.put("id", "process ID????");
        req.put("lines", getFormatter().format(record));
        return req;
    }

    public MilSysErrLogHandler() 
    {
        super();
        // makeRequest depends on this formatter, since it formats each record through
        // getFormatter().
        setFormatter(new iiilogger.SysErrLogFormatter());
        setFilter(new iiilogger.SysErrFilter());
    }
}
