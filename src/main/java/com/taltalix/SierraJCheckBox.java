/*
 * Check box whose every constructor ends by setting its orientation from computil's default: that
 * default itself when it is left-to-right, otherwise RIGHT_TO_LEFT.
 */
package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class SierraJCheckBox
    extends JCheckBox
{   
    public SierraJCheckBox()
    {
        super();
        setOrientation();
    }

	public SierraJCheckBox(String text)
    {
        super(text);
        setOrientation();
    }
	
    public SierraJCheckBox(Icon icon)
    {
        super(icon);
        setOrientation();
    }
    
    public SierraJCheckBox(String text, boolean selected)
    {
        super(text, selected);
        setOrientation();
    }

    /**
     * Runs after super so it replaces the orientation JCheckBox started with; a default reporting
     * left-to-right, which ComponentOrientation.UNKNOWN also does, is passed on unchanged.
     */
    private void setOrientation()
    {
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
