/*
 * Label whose two constructors apply computil's default orientation when it is left-to-right and
 * RIGHT_TO_LEFT otherwise, so the label's leading-aligned text starts from the right in
 * right-to-left.
 */
package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.JLabel;

public class SierraJLabel
    extends JLabel
{
    public SierraJLabel()
    {
        super();
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }

    public SierraJLabel(String text)
    {
        super(text);
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }

}
