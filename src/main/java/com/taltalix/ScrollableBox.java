package com.taltalix;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A Box for a scroll pane: it takes the viewport's width, so its contents wrap instead of
 * scrolling sideways, and scrolls vertically once it is taller than the viewport.
 */
public class ScrollableBox extends Box implements Scrollable
{
    public ScrollableBox(int axis)
    {
        super(axis);
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // One tenth of the visible extent.
        return (orientation == SwingConstants.HORIZONTAL) ? visibleRect.width / 10 : visibleRect.height / 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return (orientation == SwingConstants.HORIZONTAL) ? visibleRect.width : visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        // Stretches to a taller viewport; otherwise keeps its preferred height and scrolls.
        if (getParent() instanceof JViewport)
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        return false;
    }
}
