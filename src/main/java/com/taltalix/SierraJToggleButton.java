/*
 * Toggle button with a single no-argument constructor that takes computil's default orientation,
 * falling back to RIGHT_TO_LEFT whenever that default is not left-to-right.
 */
package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.JToggleButton;

public class SierraJToggleButton
    extends JToggleButton
{
    public SierraJToggleButton()
    {
        super();
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
