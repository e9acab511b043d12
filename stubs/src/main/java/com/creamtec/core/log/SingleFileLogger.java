/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.core.log;

/** The host's shared log file; here the entries go to standard error. */
public class SingleFileLogger {
    private static final SingleFileLogger instance = new SingleFileLogger();

    public static SingleFileLogger getInstance() {
        return instance;
    }

    public void sendLog(String message, String source, String level, int clientId) {
        System.err.println("[" + source + "] [" + level + "] [client " + clientId + "] " + message);
    }
}
