/*
 * Sets AjaxSwing client properties on AWT components only when AppContext reports the web skin; in
 * any other skin every setter does nothing. Each public setter writes one property name (cssClass,
 * emulateKeyType or tabindex) through setClientProperty.
 */
package com.taltalix.sierraweb.ajaxswing;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.AppContext;

import java.awt.Component;

public class PropertyUtils {
    private PropertyUtils() {
    }

    public static void setCssClass(Component c, String className) {
        if (AppContext.isWebSkin()) {
            setClientProperty(c, "cssClass", className);
        }
    }
    
    public static void setEmulateKeyTypeEvents(Component c, boolean b) {
    	if (AppContext.isWebSkin()) {
            // The boolean is stored as the string "true" or "false".
            setClientProperty(c, "emulateKeyType", String.valueOf(b));
        }
    }
    
    public static void setTabIndex(Component c, String className) {
        if (AppContext.isWebSkin()) {
            // The value passed in as className is stored unchanged as the tabindex property.
            setClientProperty(c, "tabindex", className);
        }
    }

    private static void setClientProperty(Component c, String name, String value) {
        if (AppContext.isWebSkin()) {
            AjaxSwingProperties.setClientProperty(c, name, value);
        }
    }
}
