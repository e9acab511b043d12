/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.v4.render;

import com.creamtec.ajaxswing.v4.ComponentGraphics;
import java.awt.Component;

/** Writes the HTML of a component for the host. */
public interface ComponentRenderer {
    void initialize();

    void renderComponent(ComponentGraphics graphics, Component component) throws Exception;
}
