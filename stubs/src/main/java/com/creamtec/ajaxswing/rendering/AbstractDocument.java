/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.rendering;

/** A page the host renders for a web client. */
public abstract class AbstractDocument {
    /** The URL under which the host serves the page's documents (scripts, styles, images, temp files). */
    public abstract String getDocsURL();

    /** Whether the next update redraws the whole page. */
    public abstract void setForceRedraw(boolean forceRedraw);
}
