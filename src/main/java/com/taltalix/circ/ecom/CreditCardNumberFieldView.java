package com.taltalix.circ.ecom;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * While the field has an echo character, every character except the last four is drawn as that
 * echo character; otherwise FieldView's default rendering is used.
 */
public class CreditCardNumberFieldView extends FieldView {

	/**
	 * One-character buffer reused by every drawCharacter call across all instances.
	 */
	private static char[] ONE = new char[1];

	public CreditCardNumberFieldView(Element elem) {
		super(elem);
	}

	/**
	 * Draws the text that is not selected.
	 *
     * @param g the graphics context 
     * @param x the X coordinate of the area in which the text will be drawn.
     * @param y the Y coordinate of the area in which the text will be drawn.
     * @param startOffset the location in the model of the start of the text, must be in the range [0..getDocument().getLength()].
     * @param endOffset the location in the model of the end of the text, must be in the range [0..getDocument().getLength()].
	 * @exception BadLocationException if specified text position is invalid
	 */	 
	protected int drawUnselectedText(Graphics g, int x, int y, int startOffset, int endOffset) throws BadLocationException {
		Container c = getContainer();
		// Any other container draws nothing and leaves x unchanged.
		if (!(c instanceof CreditCardNumberField)) return x;
		CreditCardNumberField f = (CreditCardNumberField)c;
		
		/* if no echo char, pass it on */
		if (!f.echoCharIsSet()) {	
			return super.drawUnselectedText(g, x, y, startOffset, endOffset);
		}
		
	    try {
			if (f.isEnabled()) 
				g.setColor(f.getForeground());
			else	
				g.setColor(f.getDisabledTextColor());
			
			char echoChar = f.getEchoChar();

			int len = getDocument().getLength();
			// The whole text is fetched because masking depends on the index within the document,
			// not within this segment.
			String text = getDocument().getText(0, len);
			
			for (int i = startOffset; i < endOffset; i++)	{
				// Index i is masked when i < len - 4. With 16 characters, indexes 0-11 show the
				// echo character and 12-15 the digits; with 4 or fewer, nothing is masked.
				if(i < len - 4)	
					x = drawCharacter(g, x, y, echoChar);
				else
					x = drawCharacter(g, x, y, text.charAt(i));
			}
			return x;

		} 	
		catch (BadLocationException e) {
			e.printStackTrace();
			throw e;
		}	
	}	
	
	/**
	 * Draws the selected text.
     *
	 * Paint highlighted text with the selected text color
     * of the field.
     *
	 * @return the X location at the end of the drawn text.
     *
     * @param g the graphics context 
     * @param x the X coordinate of the area in which the text will be drawn.
     * @param y the Y coordinate of the area in which the text will be drawn.
     * @param startOffset the location in the model of the start of the text, must be in the range [0..getDocument().getLength()].
     * @param endOffset the location in the model of the end of the text, must be in the range [0..getDocument().getLength()].
	 *
	 * @exception BadLocationException if specified text position is invalid
	 */	
	protected int drawSelectedText(Graphics g, int x, int y, int startOffset, int endOffset) throws BadLocationException {
		Container c = getContainer();
		if (!(c instanceof CreditCardNumberField)) return x;
		CreditCardNumberField f = (CreditCardNumberField)c;

		/* if no echo char, pass it on */
		if (!f.echoCharIsSet()) 
			return super.drawSelectedText(g, x, y, startOffset, endOffset);
			
	    try {
			Color selected = f.getSelectedTextColor();
			g.setColor(selected);

			char echoChar = f.getEchoChar();

			int len = getDocument().getLength();
			String text = getDocument().getText(0, len);

			// Same masking rule as drawUnselectedText, so selected and unselected runs line up.
			for (int i = startOffset; i < endOffset; i++)	{
				if(i < len - 4)	
					x = drawCharacter(g, x, y, echoChar);
				else
					x = drawCharacter(g, x, y, text.charAt(i));	
			}
			
			return x;

		} 	
		catch (BadLocationException e) {
			e.printStackTrace();
			throw e;
		}	
	}		 

	/**
	 * Draw a character of the text.
     *
     * @param g the graphics context 
     * @param x the X coordinate of the area in which the text will be drawn.
     * @param y the Y coordinate of the area in which the text will be drawn.
     * @param c the character to draw.
	 */	 
 	protected int drawCharacter(Graphics g, int x, int y, char c) {
 		ONE[0] = c;
 		g.drawChars(ONE, 0, 1, x, y);
 		// Advances by the width of the character actually drawn.
 		return x + g.getFontMetrics().charWidth(c);
 	}	
	
	/**
	 * Provides a mapping from the document model coordinate space to the
	 * coordinate space of the view, taking the echo characters into account.
	 * 
	 * @param pos The position to convert 
	 * @param a The allocated region to render into 
	 * @param b The bias of the position
	 * @return The caret rectangle for the position
	 * @exception BadLocationException if the position is invalid
     */		
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		char echoChar;
		
		Container c = this.getContainer();

		/* if not a CreditCardNumberField, pass call on */
		if (!(c instanceof CreditCardNumberField))
			return super.modelToView(pos, a, b);
		CreditCardNumberField f = (CreditCardNumberField)c;
		
		/* if no echo character pass call on */
		if (!f.echoCharIsSet())
			return super.modelToView(pos, a, b);
		echoChar = f.getEchoChar();

		FontMetrics m = f.getFontMetrics(f.getFont());
		int echoCharPixels = m.charWidth(echoChar);

		Rectangle alloc = adjustAllocation(a).getBounds();
     	Document doc = getDocument();
  	    // pos must not exceed the document length, or getText throws BadLocationException.
  	    String text = doc.getText(0, pos);
  	    
		/* int n is the document length */
     	int n = doc.getLength();

    	int dx = 0;
    	// Caret x is the summed display width of the first pos characters. With a 7-pixel echo, 16
    	// characters and pos 13, dx is 12 * 7 plus the width of character 12.
    	for (int i = 0; i < pos; i++) 
    		if (i < (n - 4))
    			dx += echoCharPixels;
    		else 	 
    			dx += m.charWidth(text.charAt(i));
						             
		alloc.x = alloc.x + dx;
		// A width of 1 gives a caret-sized rectangle.
		alloc.width = 1;
		return alloc;
	}		 		

	
		
	/** 
	 * Provides a mapping from the view coordinate space to the document
	 * model, taking the echo characters into account.
	 * 
	 * @param fx The X coordinate
	 * @param fy The Y coordinate
	 * @param a The allocated region to render into 
	 * @param bias Filled in with the bias of the returned position
	 * @return The location within the model, or -1 on error
     */
	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
		char echoChar;
		bias[0] = javax.swing.text.Position.Bias.Forward;
		
		/* if not a CreditCardNumberField, return the start offset */
		Container c = getContainer();
		if (!(c instanceof CreditCardNumberField)) 
			return getStartOffset();
		
    	try {
			CreditCardNumberField f = (CreditCardNumberField)c;
			
			/* if no echo character pass call on */
			if (!f.echoCharIsSet())
				return super.viewToModel(fx, fy, a, bias);
			echoChar = f.getEchoChar();			
			
			FontMetrics m = f.getFontMetrics(f.getFont());
			int echoCharPixels = m.charWidth(echoChar);

			a = adjustAllocation(a);
		    Rectangle alloc = a.getBounds();
		    	
		    Document doc = getDocument();
		    Element map = doc.getDefaultRootElement();
		    Element line = map.getElement(0);
		    int x = (int) fx;
		    
		    if (x < alloc.x) 
		    	return line.getStartOffset();
		    // The line element ends one past the text because of the document's implicit trailing
		    // newline, so its end offset minus one is the end of the text.
		    if (x > alloc.x + alloc.width) 
		    	return line.getEndOffset() - 1;

			/* int n is the document length */
		    int n = doc.getLength();
		    String text = doc.getText(0, n);
					    	
			int dx = 0;
			int pos;
		    // Stops at the first index whose running width reaches x; if none does, pos ends at n.
		    for (pos = 0; pos < n; pos++) {
		       	if (pos < (n - 4))
		       		dx += echoCharPixels;
		    	else 	
		    		dx += m.charWidth(text.charAt(pos));
		    		
				if (alloc.x + dx >= x) 
					break;    		 		
		    }

			return (line.getStartOffset() + pos);    
		   
		} 	
		catch (BadLocationException e) {
			// -1 signals that the text could not be read.
			return -1;
		}
	}		 		
	
	
	/**
	 * Determines the preferred span for this view along an axis.
	 *
	 * @param axis may be either X_AXIS or Y_AXIS 
	 * @return the span to maintain
	 */
    public float getPreferredSpan(int axis) 	{
    	FontMetrics m;
    	Document doc;
    	CreditCardNumberField f;
    	Container c;
    	int x;
    	int len;

		switch (axis) {
		
			case View.X_AXIS :
			
				c = getContainer();

				/* if not a CreditCardNumberField, pass call on */
				if (!(c instanceof CreditCardNumberField)) 
					return super.getPreferredSpan(axis);
				f = (CreditCardNumberField)c;

				/* if no echo character pass call on */
				if (!f.echoCharIsSet()) 
					return super.getPreferredSpan(axis);

				m = f.getFontMetrics(f.getFont());
				doc = getDocument();

				len = doc.getLength();
				try {				
					String text = doc.getText(0, len);
					x = 0;
					 
		    		// Sums the display widths: the echo character's width for masked indexes and
		    		// the stored character's width for the last four.
		    		for (int i = 0; i < len; i++)  
		    			x += (i < len - 4) ? m.charWidth(f.getEchoChar()) : m.charWidth(text.charAt(i)); 
		    		 	     
					return x;
					
				} 	
				catch (BadLocationException e) {
					return super.getPreferredSpan(axis);
				}
								
			default :
				return super.getPreferredSpan(axis);
    }
    }
}
