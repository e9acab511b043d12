package com.taltalix;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.Scrollable;

/*
   Panel with configurable scroll increments and viewport tracking.
*/
public class ScrollableIIIPanel
    extends iiipanel
    implements javax.swing.Scrollable
{
    /**
     * Both default to true, so the viewport sizes the panel to itself in both directions and no
     * scroll bar appears until one is turned off.
     */
    private boolean bPreventHorizontalScrollBar = true;
    private boolean bPreventVerticalScrollBar = true;
    /**
     * Both increments default to 5 pixels and apply to every orientation and direction. Nothing
     * checks the value, so zero or a negative number is returned as given.
     */
    int scrollableUnitIncrement = 5;
    int scrollableBlockIncrement = 5;

    public ScrollableIIIPanel(LayoutManager layout, boolean isDoubleBuffered) 
    {
        super(layout, isDoubleBuffered);
    }
    
    public ScrollableIIIPanel(LayoutManager layout)
    {
        super( layout );
    }
    
    
    public ScrollableIIIPanel(boolean isDoubleBuffered)
    {
        // This constructor uses a FlowLayout, while the no-argument one leaves layout and
        // buffering to the iiipanel default.
        this( new FlowLayout(), isDoubleBuffered );
    }
    
    public ScrollableIIIPanel()
    {
    }
    
    /**
     * Passing true keeps the width matched to the viewport, which stops horizontal scrolling.
     * Passing false lets a wider panel scroll.
     */
    public void disableHorizontalScrollBar(boolean b)
    {
        bPreventHorizontalScrollBar = b;
    }
    
    /**
     * Passing true matches the height to the viewport, which stops vertical scrolling. Passing
     * false lets a taller panel scroll.
     */
    public void disableVerticalScrollBar(boolean b)
    {
        bPreventVerticalScrollBar = b;
    }
    
    public void setScrollableUnitIncrement( int i )
    {
        scrollableUnitIncrement = i;
    }
    
    public void setScrollableBlockIncrement( int i )
    {
        scrollableBlockIncrement =  i;
    }

    /**
     * Returns the preferred size of the viewport for a view component.
     *
     * <p>Note: this implementation simply returns the preferred size
     * of the contents.</p>
     *
     * @return  the preferred size of the viewport
     * @see     Scrollable#getPreferredScrollableViewportSize()
     */
    public Dimension getPreferredScrollableViewportSize() 
    {
        // The scroll pane asks for the panel's full preferred size, so all content shows when
        // there is room.
        return getPreferredSize(); 
    }


    /**
     * Returns the scrollable unit increment for the case when the
     * user hits the arrow buttons. The configured unit increment is
     * returned regardless of orientation and direction.
     *
     * @param visibleRect        The currently visible rectangle
     * @param orientation        The orientation (VERTICAL or HORIZONTAL)
     * @param direction          Forward(1) or Backward(-1) movement
     * @return                   The # of pixels to scroll by
     */

    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation,
            int direction) 
    {
        return scrollableUnitIncrement;
    }


    /**
     * Returns the scrollable block increment for the case when the
     * user hits the page buttons above and below the slider. The
     * configured block increment is returned regardless of
     * orientation and direction.
     *
     * @param visibleRect        The currently visible rectangle
     * @param orientation        The orientation (VERTICAL or HORIZONTAL)
     * @param direction          Forward(1) or Backward(-1) movement
     * @return                   The # of pixels to scroll by
     */


    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation,
            int direction) 
    {
      return scrollableBlockIncrement;
    }


    /**
     * Returns a boolean value that indicates whether or not
     * the viewport should always force the width of this
     * <code>Scrollable</code> to match the width of the
     * viewport.
     *
     * <p>Configurable through {@link #disableHorizontalScrollBar(boolean)};
     * defaults to <code>true</code>.</p>
     *
     * @return {@code true} to prevent horizontal scrolling
     * @see     Scrollable#getScrollableTracksViewportWidth()
     */


    public boolean getScrollableTracksViewportWidth() 
    {
        // When true, content wider than the viewport is squeezed to fit instead of scrolled.
        return bPreventHorizontalScrollBar;
    }




    /**
     * Returns a boolean value that indicates whether or not
     * the viewport should always force the height of this
     * <code>Scrollable</code> to match the height of the
     * viewport.
     *
     * <p>Configurable through {@link #disableVerticalScrollBar(boolean)};
     * defaults to <code>true</code>.</p>
     *
     * @return {@code true} to prevent vertical scrolling
     * @see     Scrollable#getScrollableTracksViewportHeight()
     */

    public boolean getScrollableTracksViewportHeight() 
    {
        return bPreventVerticalScrollBar;
    }

}
