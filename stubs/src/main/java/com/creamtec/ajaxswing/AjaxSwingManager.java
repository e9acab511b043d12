/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing;

import com.creamtec.ajaxswing.core.ClientAgent;

/** Reports that the web host is not running; the operations that only the web host can carry out are refused. */
public class AjaxSwingManager {
    private static AjaxSwingSessionListener sessionListener;

    public static boolean isAjaxSwingRunning() {
        return false;
    }

    /** Registers the listener for web sessions; none are created here. */
    public static void setAjaxSwingSessionListener(AjaxSwingSessionListener listener) {
        sessionListener = listener;
    }

    /** Starts a web-client operation; without the web host there is no client to hold it. */
    public static void beginOperation() {
        requireClient();
    }

    public static void endOperation() {
        requireClient();
    }

    /** Opens a URL in a new browser tab of the web client; without the web host there is none. */
    public static void openInNewTab(String url) {
        requireClient();
    }

    private static void requireClient() {
        if (ClientAgent.getCurrentInstanceIfAny() == null)
            throw new IllegalStateException("AjaxSwing is not running: no web client");
    }
}
