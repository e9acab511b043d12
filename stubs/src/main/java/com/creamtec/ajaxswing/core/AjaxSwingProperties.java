/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import javax.swing.JComponent;

/** The host's settings for a web client, and the client properties it reads from components. */
public class AjaxSwingProperties extends Properties {

    private static final Map<Component, Map<String, Object>> otherComponents = new WeakHashMap<Component, Map<String, Object>>();

    /**
     * Stores a rendering property (e.g. "cssClass") for the component, where the host would read
     * it: as a client property of a JComponent, else in a table kept here.
     */
    public static void setClientProperty(Component component, String name, Object value) {
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty(name, value);
            return;
        }
        synchronized (otherComponents) {
            Map<String, Object> props = otherComponents.get(component);
            if (props == null) {
                props = new HashMap<String, Object>();
                otherComponents.put(component, props);
            }
            props.put(name, value);
        }
    }

    public Integer getIntProperty(String name, Integer defaultValue) {
        String value = getProperty(name);
        if (value == null)
            return defaultValue;
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
