/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/** The HTTP request a web client sent to the host: the servlet request and its parameters. */
public class HttpRequestData {
    private final HttpServletRequest httpRequest;
    private final Map params;

    public HttpRequestData(HttpServletRequest httpRequest, Map params) {
        this.httpRequest = httpRequest;
        this.params = params == null ? new HashMap() : params;
    }

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    public Map getParams() {
        return params;
    }
}
