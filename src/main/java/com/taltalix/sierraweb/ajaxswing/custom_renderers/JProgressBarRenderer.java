/*
 * Renders a JProgressBar as HTML without a template: an outer sierrawebprogress div wrapping an
 * inner thumb div. An indeterminate bar gets the without-progress class and no width. A
 * determinate bar gets with-progress and an inline width taken from its percent complete.
 * initialize has nothing to prepare.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.creamtec.ajaxswing.v4.ComponentGraphics;
import com.creamtec.ajaxswing.v4.render.ComponentRenderer;

import java.awt.Component;

import javax.swing.JProgressBar;

public class JProgressBarRenderer implements ComponentRenderer {

    public void initialize() {
    }

    public void renderComponent(ComponentGraphics componentGraphics, Component component)
            throws Exception {
        if (!(component instanceof JProgressBar)) {
            String msg = String.format("%s cannot be used for rendering object of class %s",
                    getClass().getName(), component.getClass().getName());
            throw new RenderCustomComponentException(msg);
        }

        JProgressBar progressBar = (JProgressBar) component;

        if (progressBar.isIndeterminate()) {
            componentGraphics.append("<div class =\"sierrawebprogress\"><div class=\"sierrawebthumb without-progress\"></div></div>");
        } else {
            String htmlString = String.format("<div class =\"sierrawebprogress\"><div class=\"sierrawebthumb with-progress\" style=\"width: %d%%;\"></div></div>",
                    (int)(progressBar.getPercentComplete()*100));
            componentGraphics.append(htmlString);
        }
    }
}
