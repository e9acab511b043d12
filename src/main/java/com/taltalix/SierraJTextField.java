/*
 * Text field that sets its orientation from computil's default after each constructor and can
 * derive a font sized relative to its own.
 */
package com.taltalix;

import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class SierraJTextField
    extends JTextField
{   
	public SierraJTextField()
    {
        super();
        setOrientation();
     
    }

    public SierraJTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
        setOrientation();
    }

    public SierraJTextField(int columns)
    {
        super(columns);
        setOrientation();
    }

    public SierraJTextField(String text)
    {
        super(text);
        setOrientation();
    }

    public SierraJTextField(String text, int columns)
    {
        super(text, columns);
        setOrientation();
    }
    
    /**
     * Keeps the field's current font name and style and adds size as a point offset, so a negative
     * value shrinks the font; for example, a 12-point font with size 2 gives 14. The field's own
     * font is left unchanged.
     */
    public Font getSWTextFont(int size)
    {        
        return new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() + size);
    }
    
    private void setOrientation()
    {
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
