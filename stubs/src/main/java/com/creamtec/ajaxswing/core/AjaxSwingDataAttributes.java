/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;

/** The data-* attributes the host writes on a component's HTML element, kept on the component. */
public class AjaxSwingDataAttributes {
    public static final String CLIENT_PROPERTY = "ajaxswing.dataAttributes";

    public static void addDataAttribute(JComponent component, String name, String value) {
        Map<String, String> attributes = (Map<String, String>) component.getClientProperty(CLIENT_PROPERTY);
        if (attributes == null) {
            attributes = new HashMap<String, String>();
            component.putClientProperty(CLIENT_PROPERTY, attributes);
        }
        attributes.put(name, value);
    }
}
