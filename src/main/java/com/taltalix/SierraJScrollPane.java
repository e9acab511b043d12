/*
 * Scroll pane whose shorter constructors fill in a null view and as-needed scroll bar policies,
 * then chain to the three-argument constructor, which alone performs the orientation check.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SierraJScrollPane
    extends JScrollPane
{
    public SierraJScrollPane()
    {
        this(null, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public SierraJScrollPane(int vsbPolicy, int hsbPolicy)
    {
        this(null, vsbPolicy, hsbPolicy);
    }

    public SierraJScrollPane(Component view)
    {
        this(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public SierraJScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
        // In RIGHT_TO_LEFT, JScrollPane's layout places the vertical scroll bar on the left; the
        // viewport and view keep their own orientation, because setComponentOrientation does not
        // propagate to children.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
