/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

/** The answer the host sends to a web client's request. */
public class HttpResponseData {
    private String htmlPage;

    /** Sends this text instead of the rendered page. */
    public void setHtmlPage(String htmlPage) {
        this.htmlPage = htmlPage;
    }
}
