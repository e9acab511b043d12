/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.rendering.html;

import com.creamtec.ajaxswing.rendering.AbstractDocument;
import java.awt.Component;

/** The HTML page the host renders for a web client. */
public abstract class HTMLPage extends AbstractDocument {
    /** The id of the component's element in the page. */
    public abstract String getComponentName(Component component);

    /** Clears the page's state, for a full redraw if asked. */
    public abstract void reset(boolean redraw);
}
