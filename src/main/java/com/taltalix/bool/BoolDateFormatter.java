/*
 * Wraps a Joda-Time formatter for the fourteen-digit year-to-second form without separators.
 * Instances come only from the static factories. forServerTimeZone builds the local formatter,
 * then rezones it when the server's zone, read from TimeManager, differs from the JVM default.
 */
package com.taltalix.bool;

import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.summit.TimeInfo;
import com.taltalix.summit.TimeManager;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats and parses the sequential date/time strings used by the server,
 * converting to the server's time zone where it differs from the local one.
 *
 */
public class BoolDateFormatter {

    private final DateTimeFormatter formatter;

    private BoolDateFormatter(DateTimeFormatter dft) {
        this.formatter = dft;
    }
    
    public static BoolDateFormatter newInstance(DateTimeFormatter dft) {
        return new BoolDateFormatter(dft);
    }

    public static BoolDateFormatter forLocalTimeZone() {
        // Locale.ENGLISH keeps output independent of the default locale.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss")
                .withLocale(Locale.ENGLISH);
        return newInstance(formatter);
    }

    public static BoolDateFormatter forServerTimeZone() {
        DateTimeFormatter formatter = forLocalTimeZone().getFormatter();
        TimeManager timeManager = BeanLoader.loadBean(TimeManager.class);
        TimeInfo timeInfo = timeManager.getTimeInfo();
        String serverZoneId = timeInfo.getJavaTimeZoneId();
        String localZoneId = TimeZone.getDefault().getID();

        // A null server zone, or one equal to the JVM default, keeps the formatter in the default
        // zone.
        if (serverZoneId == null || serverZoneId.equals(localZoneId)) {
            return newInstance(formatter);
        }

        TimeZone tz = TimeZone.getTimeZone(serverZoneId);
        DateTimeZone dtz = DateTimeZone.forTimeZone(tz);
        // With a zone set, print converts instants into server time and parse reads strings as
        // server time.
        formatter = formatter.withZone(dtz);

        return newInstance(formatter);
    }

    public String format(Date d) {
        // new DateTime(d) keeps the instant; the formatter's zone, if any, decides the printed
        // fields.
        return formatter.print(new DateTime(d));
    }

    public Date parse(String s) {
        return formatter.parseDateTime(s).toDate();
    }

    public DateTimeFormatter getFormatter() {
        return formatter;
    }

}
