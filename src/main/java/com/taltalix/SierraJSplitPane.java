package com.taltalix;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * This class is a wrapper of JSplitPane. The goal is to make the right to left
 * work well. The original right to left has its behavior different from left
 * to right.
 * 
 * Solution: we want the split pane to behave the same as the left to right
 * when it is in right to left. To do this, we exchange the right and left
 * components. Therefore, the divider moves as the action of the user. The
 * resize weight and the proportional divider location are mirrored by
 * subtracting them from 1.0.
 */
public class SierraJSplitPane
    extends JSplitPane
{
    public SierraJSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent,
        Component newRightComponent)
    {
        // In right-to-left the two components are swapped, so newRightComponent becomes the pane's
        // left component.
        super(newOrientation, newContinuousLayout, (computil.getDefaultComponentOrientation()
            .isLeftToRight()) ? newLeftComponent : newRightComponent, (computil.getDefaultComponentOrientation()
            .isLeftToRight()) ? newRightComponent : newLeftComponent);
    }

    public SierraJSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
    {
        this(newOrientation, UIManager.getBoolean("SplitPane.continuousLayout"), newLeftComponent, newRightComponent);

    }

    @Override
    public void setResizeWeight(double value)
    {
        // Mirrors the weight in right-to-left, e.g. 0.3 becomes 0.7; 0.0 and 1.0 swap with each
        // other.
        if (!computil.getDefaultComponentOrientation().isLeftToRight())
            super.setResizeWeight(1.0 - value);
        else
            super.setResizeWeight(value);
    }

    @Override
    public void setDividerLocation(double loc)
    {
        // A proportional location is mirrored in right-to-left, e.g. 0.25 becomes 0.75, which
        // stays within 0.0 to 1.0.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            super.setDividerLocation(loc);
        else
            super.setDividerLocation(1.0 - loc);
    }
}
