package com.taltalix.simple;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Small helpers for laying out Swing components.
 */
public final class SwingUtils {

    private SwingUtils() {
    }

    /**
     * The largest preferred width and the largest preferred height of the given components, so
     * that they can be given one common size.
     */
    public static Dimension maxPreferredSize(Component... components) {
        Dimension max = new Dimension(0, 0);
        for (Component c : components) {
            if (c != null) {
                Dimension d = c.getPreferredSize();
                max.width = Math.max(max.width, d.width);
                max.height = Math.max(max.height, d.height);
            }
        }
        return max;
    }
}
