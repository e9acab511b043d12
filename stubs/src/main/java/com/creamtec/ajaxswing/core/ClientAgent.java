/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import com.creamtec.ajaxswing.rendering.html.HTMLPage;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One web client (browser session) of the web host. The host is not running, so no thread
 * belongs to a web client: getCurrentInstance() and getCurrentInstanceIfAny() answer null, and
 * no ClientAgent is ever made.
 */
public abstract class ClientAgent {

    /** The web client the current thread works for; null, as no web client exists. */
    public static ClientAgent getCurrentInstance() {
        return null;
    }

    public static ClientAgent getCurrentInstanceIfAny() {
        return null;
    }

    public abstract int getClientId();

    public abstract String getId();

    public abstract String getProcessId();

    public abstract ClassLoader getClassLoader();

    public abstract AjaxSwingProperties getProps();

    public abstract ClientInitData getInitData();

    public abstract HttpRequestData getRequestData();

    public abstract HttpResponseData getResponseData();

    /** The client's HTTP session attributes. */
    public abstract Map getSession();

    public abstract int getSessionTimeout();

    public abstract void setSessionTimeout(int seconds);

    /** Files made for the client, deleted when its session ends. */
    public abstract List<String> getTempFiles();

    public abstract TimeZone getTimeZone();

    public abstract Clipboard getClipboard();

    public abstract EventQueue getEventQueue();

    public abstract HTMLPage getHTMLPage();

    /** The client's page, waiting until it has been rendered. */
    public abstract HTMLPage getHTMLPageWait();

    public abstract Dimension getMaximumWindowSize(Window window);

    public abstract Component lookupComponentWithId(String componentId);

    /** JavaScript to run in the browser after the next page update. */
    public abstract void appendJavaScript(String script);

    public abstract String getAppendJavaScript();

    public abstract void clearAppendJavaScript();

    public abstract void addFastSubmitHandler(FastSubmitHandler handler, String submitKey);

    public abstract void addKeepAliveEventHandler(KeepAliveEventHandler handler);

    public abstract void allowDownload(String path);

    public abstract void openInNewTab(String url);

    public abstract void monitorAsynchronousUpdates(int duration, int interval);

    public abstract int getUpdateBrowserInterval();

    public abstract void setUpdateBrowserInterval(int interval);

    public abstract void setUpdateBrowser(boolean update);

    public abstract void setBusy();

    public abstract void unsetForcedBusy();

    public abstract void setException(Throwable exception);

    public abstract boolean isShutdownStarted();

    public abstract void shutdown();
}
