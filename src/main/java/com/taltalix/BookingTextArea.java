package com.taltalix;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * 
 * Text area that shows a border only while editable
 * 
 */
public class BookingTextArea extends JTextArea
{
	
	public BookingTextArea(int rows, int cols)
	{
		super(rows, cols);
	}
	
    /* (non-Javadoc)
     * @see javax.swing.JTextArea#setEditable(boolean)
     */
    public void setEditable(boolean editable)
    {
        // The border marks the editable state and is swapped before the state itself changes.
        if ( editable )
        	setBorder( BorderFactory.createLineBorder( Color.black ) );
        else
        	setBorder( BorderFactory.createEmptyBorder() );
        super.setEditable( editable );
    }

}
