package com.taltalix.erm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/*
 * Description: A simple log formatter for ERMLogging class
 *
 */
class ERMLoggingFormatter extends Formatter
{
    public ERMLoggingFormatter()
    {
    }

    // Formats a log message into an output string
    @Override
    public synchronized String format (LogRecord record)
    {
        //  Add date / time stamp to the log entry
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss a zzz");

        record.getSourceMethodName();

        //  Add the message (from log.log() call)
        String message = record.getMessage();

        //  Create a text buffer to build the string
        StringBuffer buffer = new StringBuffer(50);


        // The stamp is the time of formatting, on a 12-hour clock with AM/PM and zone, not the
        // record's own time.
        buffer.append("[" + fmt.format(new Date()) + "] ");

        // The raw message is used; record parameters and the level are not added.
        buffer.append(message);
        // Each entry ends with the platform line separator.
        buffer.append(System.getProperty("line.separator"));

        return buffer.toString();
    }
}

// ERMLoggingFormatter
