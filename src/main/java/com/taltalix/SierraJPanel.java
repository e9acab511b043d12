/*
 * Panel whose constructors all chain into the two-argument one, so the orientation check runs once
 * per instance; the defaults are double buffering and a new FlowLayout.
 */
package com.taltalix;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class SierraJPanel
    extends JPanel
{
    public SierraJPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        // Orientation is set on the panel only, so children added later keep their own
        // orientation, while a FlowLayout lays out its row from the right in RIGHT_TO_LEFT.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }

    public SierraJPanel(LayoutManager layout)
    {
        this(layout, true);
    }

    public SierraJPanel(boolean isDoubleBuffered)
    {
        this(new FlowLayout(), isDoubleBuffered);
    }

    public SierraJPanel()
    {
        this(true);
    }
}
