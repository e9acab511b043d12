/*
 * Tells Swing that a component's layout changed: it revalidates the component, then repaints its
 * nearest enclosing scroll pane or, failing that, its window.
 */
package com.taltalix.bool.editor;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class Components {
    public static void layoutChanged(JComponent c) {
        c.revalidate();
        JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
        if (scrollPane != null)
            scrollPane.repaint();
        else {
            Window window = SwingUtilities.getWindowAncestor(c);
            if (window != null) window.repaint();
        }
    }
}
