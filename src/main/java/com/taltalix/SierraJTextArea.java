/*
 * Text area whose four constructors each repeat the same orientation check after the JTextArea
 * constructor: computil's default is used when it is left-to-right, otherwise RIGHT_TO_LEFT.
 */
package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class SierraJTextArea
    extends JTextArea
{
    public SierraJTextArea()
    {
        super();
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   
    }
 
    /**
     * Text may be null; JTextArea throws IllegalArgumentException for negative rows or columns
     * before the orientation is set.
     */
    public SierraJTextArea(String text, int rows, int columns)
    {
        super(text, rows, columns);
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   
    }
    
    public SierraJTextArea(int rows, int columns)
    {
        super(rows, columns);
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   
    }
    
    /**
     * Orientation belongs to this component, not to the given document, so a Document shared with
     * another component is laid out by each with its own orientation.
     */
    public SierraJTextArea(Document doc)
    {
        super(doc);
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   
    }
}
