/*
 * Exposes start and current times as constants whose toString gives a yyyyMMddHHmmss string. The
 * container start time is fixed when this class is initialized. The JVM start time comes from the
 * runtime MXBean. CurrentTime formats the clock again on each toString call.
 */
package com.taltalix.dataservice.echo;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoProvider {

    private InfoProvider() {
    }

    public static final ContainerStartTime ContainerStartTime = new ContainerStartTime(new Date());
    public static final CurrentTime CurrentTime = new CurrentTime();
    public static final JvmStartTime JvmStartTime = new JvmStartTime((new Date(ManagementFactory.getRuntimeMXBean().getStartTime())));

    public static class ContainerStartTime {
        private String s;

        /**
         * The date is formatted once, so toString always repeats the same string.
         */
        private ContainerStartTime(Date d) {
            s = format(d);

        }

        public String toString() {
            return s;
        }
    }

    public static class CurrentTime {
        private CurrentTime() {
        }

        public String toString() {
            return format(new Date());
        }
    }

    public static class JvmStartTime extends ContainerStartTime {
        private JvmStartTime(Date d) {
            super(d);
        }

        public String toString() {
            return super.toString();
        }
    }

    private static String format(Date d) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return (new SimpleDateFormat("yyyyMMddHHmmss").format(d));
    }
}
