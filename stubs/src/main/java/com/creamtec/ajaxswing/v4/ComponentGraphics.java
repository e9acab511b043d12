/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.v4;

import com.creamtec.ajaxswing.rendering.html.HTMLPage;

/** Collects the HTML that renderers write for a component of a page. */
public class ComponentGraphics {
    private final HTMLPage page;
    private final StringBuilder html = new StringBuilder();

    public ComponentGraphics(HTMLPage page) {
        this.page = page;
    }

    public HTMLPage getPage() {
        return page;
    }

    public void append(String text) {
        html.append(text);
    }

    public String toString() {
        return html.toString();
    }
}
