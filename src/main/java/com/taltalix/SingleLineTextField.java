/*
 * A text field that keeps inserted text to one line by cutting typed or pasted content at its
 * first newline.
 */
package com.taltalix;

import javax.swing.JTextField;

class SingleLineTextField extends JTextField 
{
    private final mccheckpanel owner;

    SingleLineTextField(final mccheckpanel owner, final int columns) 
    {
        super(columns);
        this.owner = owner;
    }

    public void replaceSelection(final String content) 
    {
        if (content == null) return;

        String text = content;
        final int index = text.indexOf('\n');

        // For example, "12\n34" becomes "12"; a null argument returns earlier and leaves the
        // selection unchanged.
        if (index > -1) {
            text = text.substring(0, index);
        }

        super.replaceSelection(text);
    }
}
