/*
 * Formatted text field that accepts the same value, format, formatter or factory arguments as
 * JFormattedTextField and then sets its orientation from computil's default.
 */
package com.taltalix;

import java.awt.ComponentOrientation;
import java.text.Format;

import javax.swing.JFormattedTextField;

public class SierraJFormattedTextField
    extends JFormattedTextField
{
    public SierraJFormattedTextField()
    {
        super();
        setOrientation();
    }

    public SierraJFormattedTextField(Object value)
    {
        super(value);
        setOrientation();
    }

    public SierraJFormattedTextField(Format format)
    {
        super(format);
        setOrientation();
    }

    public SierraJFormattedTextField(AbstractFormatter formatter)
    {
        super(formatter);
        setOrientation();
    }

    public SierraJFormattedTextField(AbstractFormatterFactory factory)
    {
        super(factory);
        setOrientation();
    }

    public SierraJFormattedTextField(AbstractFormatterFactory factory, Object currentValue)
    {
        super(factory, currentValue);
        setOrientation();
    }

    /**
     * Runs after super, once the formatter is installed; a left-to-right default is reused
     * directly and any other becomes RIGHT_TO_LEFT, which also moves the field's leading alignment
     * to the right edge.
     */
    private void setOrientation()
    {
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
