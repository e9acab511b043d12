/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.v4.render;

/** A component renderer that writes its HTML through a template. */
public interface TemplateRenderer extends ComponentRenderer {
    void setTemplateName(String templateName) throws Exception;
}
