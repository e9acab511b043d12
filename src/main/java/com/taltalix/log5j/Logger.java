/*
 * Wraps an org.apache.log4j.Logger with per-level methods taking a message, a message and
 * throwable, a throwable alone, or several objects joined into one string. Instances come from the
 * static getLogger factories: by calling class found on the stack, by class, or around an existing
 * log4j logger. The varargs forms of debug, info and trace test the level before joining; those of
 * error, fatal and warn always join. FormatLogger subclasses it, reusing the package-private field
 * and constructors.
 */
package com.taltalix.log5j;

public class Logger {
    /**
     * Package-private so FormatLogger can set and use it; null after the no-argument constructor
     * until a factory assigns it.
     */
    org.apache.log4j.Logger log4j;

    /**
     * Used by getLogger(org.apache.log4j.Logger), which sets log4j directly instead of looking a
     * logger up by name.
     */
    Logger() {
        super();
    };

    Logger(String name) {
        this.log4j = org.apache.log4j.Logger.getLogger(name);

    }

    /**
     * Takes the name from getCaller, so a class calling Logger.getLogger() gets a logger named
     * after itself.
     */
    public static Logger getLogger() {
        String className = getCaller();
        return new Logger(className);
    }

    public static Logger getLogger(Class clazz) {
        return new Logger(clazz.getName());
    }

    public static Logger getLogger(org.apache.log4j.Logger logger) {
        Logger result = new Logger();
        result.log4j = logger;
        return result;
    }

    /**
     * Frame 0 is getStackTrace, 1 this method and 2 getLogger, so the search starts at 3, the
     * class that called getLogger. Frames of classes whose name starts with $Proxy are passed
     * over, and a name such as Service$$Enhancer is cut to Service; the cut needs $$ past index 0.
     * If every frame is skipped the name stays empty.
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

    public org.apache.log4j.Logger getLog4J() {
        return log4j;
    }

    public void debug(Object message) {
        this.log4j.debug(message);
    }

    public void debug(Object message, Throwable t) {
        this.log4j.debug(message, t);
    }

    /**
     * The throwable's message becomes the log message and may be null; t itself must not be null,
     * since getMessage is called on it.
     */
    public void debug(Throwable t) {
        this.log4j.debug(t.getMessage(), t);
    }

    /**
     * With a throwable first this overload is chosen over debug(Object...), so t is logged as the
     * exception and not joined into the text.
     */
    public void debug(Throwable t, Object... args) {
        if (this.log4j.isDebugEnabled()) {
            this.log4j.debug(toString(args), t);
        }
    }

    public void debug(Object... args) {
        if (this.log4j.isDebugEnabled()) {
            this.log4j.debug(toString(args));
        }
    }

    public void error(Object message) {
        this.log4j.error(message);
    }

    public void error(Object message, Throwable t) {
        this.log4j.error(message, t);
    }

    public void error(Throwable t) {
        this.log4j.error(t.getMessage(), t);
    }

    public void error(Object... args) {
        this.log4j.error(toString(args));
    }

    public void error(Throwable t, Object... args) {
        this.log4j.error(toString(args), t);
    }

    public void fatal(Object message) {
        this.log4j.fatal(message);
    }

    public void fatal(Object message, Throwable t) {
        this.log4j.fatal(message, t);
    }

    public void fatal(Throwable t) {
        this.log4j.fatal(t.getMessage(), t);
    }

    public void fatal(Object... args) {
        this.log4j.fatal(toString(args));
    }

    public void info(Object message) {
        this.log4j.info(message);
    }

    public void info(Object message, Throwable t) {
        this.log4j.info(message, t);
    }

    public void info(Throwable t) {
        this.log4j.info(t.getMessage(), t);
    }

    public void info(Throwable t, Object... args) {
        if (this.log4j.isInfoEnabled()) {
            this.log4j.info(toString(args), t);
        }
    }

    public void info(Object... args) {
        if (this.log4j.isInfoEnabled()) {
            this.log4j.info(toString(args));
        }
    }

    public void trace(Object message) {
        this.log4j.trace(message);
    }

    public void trace(Object message, Throwable t) {
        this.log4j.trace(message, t);
    }

    public void trace(Throwable t) {
        this.log4j.trace(t.getMessage(), t);
    }

    public void trace(Throwable t, Object... args) {
        if (this.log4j.isTraceEnabled()) {
            this.log4j.trace(toString(args), t);
        }
    }

    public void trace(Object... args) {
        if (this.log4j.isTraceEnabled()) {
            this.log4j.trace(toString(args));
        }
    }

    public void warn(Object message) {
        this.log4j.warn(message);
    }

    public void warn(Object message, Throwable t) {
        this.log4j.warn(message, t);
    }

    public void warn(Throwable t) {
        this.log4j.warn(t.getMessage(), t);
    }

    public void warn(Throwable t, Object... args) {
        this.log4j.warn(toString(args), t);
    }

    public void warn(Object... args) {
        this.log4j.warn(toString(args));
    }

    public boolean isInfoEnabled() {
        return this.log4j.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return this.log4j.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return this.log4j.isDebugEnabled();
    }

    /**
     * Joins the elements with no separator through StringBuilder.append(Object), so a null element
     * shows as "null"; for example ("count=", 3) gives "count=3". A null or empty array gives an
     * empty string, and the starting capacity is only a size guess.
     */
    private static String toString(Object[] array) {
        if (array == null) {
            return "";
        }
        if (array.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2 + array.length * 5);
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(array[i]);
        }
        return sb.toString();
    }

}
