/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.core;

/** The host's trace log: messages at or below the cutoff level go to standard error. */
public class TraceMgr {
    public static final int DEFAULT_ERROR_LEVEL = 1;
    public static final int DEFAULT_PERF_LEVEL = 5;
    public static String perfTestNameToken = "";
    private static int cutoffLevel = DEFAULT_ERROR_LEVEL;

    public static int getCutoffLevel() {
        return cutoffLevel;
    }

    public static boolean isCollectRenderStats() {
        return false;
    }

    public static void trace(String message) {
        trace(message, DEFAULT_ERROR_LEVEL);
    }

    /** One timing of the performance test: what was done, how long it took, for which client and process. */
    public static void traceRenderPerf(String what, long millis, String clientId, String processId) {
        if (isCollectRenderStats())
            System.err.println("perf," + what + "," + millis + "," + clientId + "," + processId);
    }

    /** A message from an object, at the error level. */
    public static void trace(Object source, String message) {
        trace(source + ": " + message);
    }

    /** A message with the exception it is about, at the error level. */
    public static void trace(String message, Throwable exception) {
        if (DEFAULT_ERROR_LEVEL <= cutoffLevel) {
            System.err.println(message);
            exception.printStackTrace();
        }
    }

    public static void trace(String message, int level) {
        if (level <= cutoffLevel)
            System.err.println(message);
    }
}
