/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

/** What the host knows of a web client when it starts it: server URL, folder for temporary files. */
public class ClientInitData {
    private final String serverURL;
    private final String tempDirPath;

    public ClientInitData(String serverURL, String tempDirPath) {
        this.serverURL = serverURL;
        this.tempDirPath = tempDirPath;
    }

    public String getServerURL() {
        return serverURL;
    }

    public String getTempDirPath() {
        return tempDirPath;
    }
}
