/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.rendering.html;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.HttpRequestData;

/** A web client that the host renders as HTML pages. */
public abstract class HTMLClientAgent extends ClientAgent {
    /** Renders the client's windows as the answer to the request, or redirects the browser. */
    public abstract void renderWindowsOrRedirect(HttpRequestData requestData) throws Exception;
}
