/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import java.awt.Component;

/** Names by which the host identifies components in its pages and in the requests coming back. */
public class NameUtils {

    /** The component's name, or one made from its class and identity when it has none. */
    public static String getComponentName(Component component) {
        String name = component.getName();
        if (name == null || name.length() == 0)
            name = getComponentClassName(component) + "_" + Integer.toHexString(System.identityHashCode(component));
        return name;
    }

    /** The name of the page input that carries the component's value. */
    public static String getComponentInputName(Component component) {
        return getComponentName(component);
    }

    /** The name with a postfix, for one of several elements the host writes for a component. */
    public static String getComponentName(Component component, String postfix) {
        return getComponentName(component) + postfix;
    }

    /** The class name by which the host's scripts and styles pick out a component (or renderer). */
    public static String getComponentClassName(Object component) {
        return component.getClass().getSimpleName();
    }
}
