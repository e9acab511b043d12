package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default table cell renderer that takes the client's component orientation, as SierraJLabel does.
 */
public class SierraDefaultTableCellRenderer
    extends DefaultTableCellRenderer
{
    public SierraDefaultTableCellRenderer()
    {
        super();
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
