/*
 * Adds printf-style methods to the log5j Logger: each builds the message with String.format and
 * passes it, with an optional throwable, to the wrapped log4j logger. Debug, info and trace check
 * the level first, so formatting is skipped when that level is off; error, fatal and warn always
 * format. The static getLogger factories create instances and set the inherited log4j field.
 */
package com.taltalix.log5j;

public class FormatLogger extends Logger {

    /**
     * Leaves log4j unset; only getLogger(org.apache.log4j.Logger) calls this, and it assigns the
     * field right after.
     */
    private FormatLogger() {
        super();
    };

    FormatLogger(String name) {
        super(name);

    }

    /**
     * Names the logger after the calling class found by getCaller, so callers need not pass their
     * own class.
     */
    public static FormatLogger getLogger() {
        String className = getCaller();
        return new FormatLogger(className);
    }

    public static FormatLogger getLogger(Class clazz) {
        return new FormatLogger(clazz.getName());
    }

    public static FormatLogger getLogger(org.apache.log4j.Logger logger) {
        FormatLogger result = new FormatLogger();
        result.log4j = logger;
        return result;
    }

    /**
     * Frame 0 is getStackTrace, 1 this method and 2 getLogger, so the walk starts at 3, the
     * caller. Classes starting with $Proxy are passed over, and a name like Foo$$Enhancer is cut
     * at $$ to Foo. Returns an empty string if no frame qualifies.
     */
    private static String getCaller() {
        String className = "";
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        for (int i = 3; className.length() == 0 && i < st.length; i++) {
            if (!st[i].getClassName().startsWith("$Proxy")) {
                className = st[i].getClassName();
            }
        }
        int cglibIndex = className.indexOf("$$");
        if (cglibIndex > 0) {
            className = className.substring(0, cglibIndex);
        }
        return className;
    }

    public void debugf(String format, Object... args) {
        if (this.log4j.isDebugEnabled()) {
            this.log4j.debug(String.format(format, args));
        }
    }

    /**
     * The throwable comes before the varargs so it is logged as the exception rather than used as
     * a format argument.
     */
    public void debugf(String format, Throwable t, Object... args) {
        if (this.log4j.isDebugEnabled()) {
            this.log4j.debug(String.format(format, args), t);
        }
    }

    public void errorf(String format, Object... args) {
        this.log4j.error(String.format(format, args));
    }

    public void errorf(String format, Throwable t, Object... args) {
        this.log4j.error(String.format(format, args), t);
    }

    public void fatalf(String format, Object... args) {
        this.log4j.fatal(String.format(format, args));
    }

    public void fatalf(String format, Throwable t, Object... args) {
        this.log4j.fatal(String.format(format, args), t);
    }

    public void infof(String format, Object... args) {
        if (this.log4j.isInfoEnabled()) {
            this.log4j.info(String.format(format, args));
        }
    }

    public void infof(String format, Throwable t, Object... args) {
        if (this.log4j.isInfoEnabled()) {
            this.log4j.info(String.format(format, args), t);
        }
    }

    public void tracef(String format, Object... args) {
        if (this.log4j.isTraceEnabled()) {
            this.log4j.trace(String.format(format, args));
        }
    }

    public void tracef(String format, Throwable t, Object... args) {
        if (this.log4j.isTraceEnabled()) {
            this.log4j.trace(String.format(format, args), t);
        }
    }

    public void warnf(String format, Object... args) {
        this.log4j.warn(String.format(format, args));
    }

    public void warnf(String format, Throwable t, Object... args) {
        this.log4j.warn(String.format(format, args), t);
    }

}
