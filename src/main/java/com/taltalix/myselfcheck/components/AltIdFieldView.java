/*
 * Draws, measures and hit-tests the text of an AltIdField in one of three modes read from the
 * field. Mask-all defers to PasswordView, display-all draws the real characters, and the delayed
 * mode briefly shows the last character plainly after the length changes. drawUnselectedText
 * copies the mode flags from the field and updates the timing state, and the other methods read
 * those copies, so they reflect the last unselected draw. A document listener sets dwindle on
 * removals, which makes every method mask all characters until the next insert.
 */
package com.taltalix.myselfcheck.components;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.Position;
import javax.swing.text.View;

public class AltIdFieldView extends PasswordView
{
	/**
	 * time is the current draw time, time_saved the draw time of the last length change, and sec
	 * the gap between them, all in milliseconds.
	 */
	private long time;
	private long time_saved;
	private boolean  length_changed = false;
	private int 	 length 		= 0;
	private long 	 sec			= 0;
	private int      delay			= 550; //ms
	private boolean  delayedMask    = false;
	private boolean  displayAll     = false;
	private boolean  maskAll        = false;
	/**
	 * Set by removals and cleared by inserts through the document listener; while true, drawing
	 * masks every character and the other methods defer to PasswordView.
	 */
	private boolean  dwindle        = false;
	

	public AltIdFieldView(Element elem)
	{
	   super(elem);
	   getDocument().addDocumentListener(new ScanFieldDocumentListener());

	}
	  
	@Override
	protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
	{
	   int tempLen = 0;
	   Container c = getContainer();

	   // Inside any other container nothing is drawn and x comes back unchanged.
	   if (!(c instanceof AltIdField))
	      return x;

	   AltIdField f = (AltIdField) c;
	   
	   delayedMask = f.isDelayedMask();
	   maskAll = f.isMaskAll();
	   displayAll = f.isDisplayAll();
	      
	   if(maskAll) {
		   return super.drawUnselectedText(g, x, y, p0, p1);
	   } else time = System.currentTimeMillis();
	   
	   try
	   {
	      if (f.isEnabled())
	         g.setColor(f.getForeground());
	      else
	         g.setColor(f.getDisabledTextColor());

	      char echoChar = f.getEchoChar();
	      
	      int len = getDocument().getLength();
	      
	      // sec is taken before time_saved moves, so it measures from the previous length change:
	      // keys typed 300 ms apart give sec=300, under delay, and the new last character is drawn
	      // plain, while a redraw at the same length keeps measuring from that change.
	      length_changed = (len==length)? false:true;
	      sec = time - time_saved;
	      
		  if(length_changed) {
			  time_saved = time;
			  length = len;
			  }
		  
		  char [] temp = new char[len];
	      
	      String text_save =  getDocument().getText(0,len);
	      
	      int strlen = text_save.length();
	      int i = p0;
	      if(strlen>0) {  
	           
	    	  if(displayAll) {
	    		  for(i=0;i<len;i++)
	    		      temp[i]=text_save.charAt(i);
	    	  } else {
	    	  
		    	  // With p0=0 and p1=len, "1234" draws as "***4" using the field's echo char. The
		    	  // loop leaves i at len-1, which is the index copied in plain text.
		    	  if( sec < delay && !dwindle) {   		
				      for(i=0; i<len-1; i++)
				          temp[i]=echoChar;			      
				      temp[len-1]=text_save.charAt(i); 
				   } 
				   else
				      for(i=0; i<len; i++)
				          temp[i]=echoChar;
	    	      }
	          }  
	        
			  // Only the run from p0 to p1 is drawn and its width is returned.
			  String text = new String(temp, p0, p1 - p0);
		  	  g.drawString(text, x, y);	    	   
		  	  
		  	  // The width comes from the Graphics font, and the caller continues drawing at the
		  	  // returned x.
		  	  tempLen += g.getFontMetrics().stringWidth(text);
		  	  	  		   
	      x += tempLen;
	     
	   } catch (BadLocationException e)
	   {
		   // Logged and rethrown so the caller still sees the failure.
		   e.printStackTrace();
		   throw e;
		   
	   }

	   return x;
	}
	
	@Override
	protected int drawSelectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
	{
	   int tempLen = 0;
	   Container c = getContainer();

	   if (!(c instanceof AltIdField))
	      return x;
	   
	   // maskAll and dwindle here are the copies from the last unselected draw. Otherwise every
	   // selected character becomes the echo char, unless in display-all mode.
	   if(maskAll || dwindle) 
		   return super.drawSelectedText(g, x, y, p0, p1);
		   
	   AltIdField f = (AltIdField) c;
	   
	   try
	   {
	      Color selected = f.getSelectedTextColor();
	      g.setColor(selected);

	      char echoChar = f.getEchoChar();

	      int len = getDocument().getLength();
	      char [] temp = new char[len];
	      String text = new String(temp);
	      
	      String text_save =  getDocument().getText(0,len);

	      // Builds the full masked or plain text first, then draws only the selected slice from p0
	      // to p1.
	      if(len>0) {
	    	  for(int i=0;i<len;i++)
	    	      temp[i]=displayAll ? text_save.charAt(i) : echoChar;
	      }  
	        
	      text = new String(temp, p0, p1 - p0);
		  g.drawString(text, x, y);

	   	  tempLen += g.getFontMetrics().stringWidth(text);
	   	  
	      x += tempLen;
	        
	   } catch (BadLocationException e)
	   {
		   e.printStackTrace();
		   throw e;	   
	   }

	   return x;
	}
	
	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
	{
	   Container c = getContainer();
	   
	   // Non-AltIdField containers, and the mask-all and dwindle modes, use PasswordView's
	   // mapping.
	   if (c instanceof AltIdField) {	      
	      if(maskAll || dwindle) {
	    	  return super.modelToView(pos, a, b);
	      } 
	   }
	   else
	      return super.modelToView(pos, a, b);

	   AltIdField f = (AltIdField) c;
	   // What's the width of the echo character?
	   char echoChar = f.getEchoChar();
	   java.awt.FontMetrics m;
	   m = f.getFontMetrics(f.getFont());
	   int echoCharPixels = m.charWidth(echoChar);

	   // How wide are the characters up to our position?
	   Rectangle alloc = adjustAllocation(a).getBounds();
	   Document doc = getDocument();

	   String text = doc.getText(0, pos);
	   
	   int n = doc.getLength();
 	   int dx = 0;
	   // Because && binds tighter than ||, a character gets echo width when it is not the last, or
	   // when it is the last and sec exceeds delay; with n=4 and sec=200, positions 0 to 2 add
	   // echo width and position 3 its own width, matching the plain last character drawn in
	   // delayed mode.
	   for (int i = 0; i < pos; i += 1)	   
		   {
		   if(displayAll)
			   dx += m.charWidth(text.charAt(i));
		   else
		      if (i < n - 1 || (i == 0 || i == n-1) && sec > delay )
		         dx += echoCharPixels;
		      else
		         dx += m.charWidth(text.charAt(i));		
		   }
	           
	   // Returns a one-pixel-wide rectangle at the summed width, which marks the caret position.
	   alloc.x += dx;
	   alloc.width = 1;
	   
	   return alloc;
	}
	
	/**
	 * Mask-all and dwindle defer to PasswordView; other containers map every point to the start
	 * offset. Clicks left or
	 * right of the text clamp to the line ends. Otherwise the result is the first position whose
	 * accumulated width reaches x, or -1 if the text cannot be read.
	 */
	@Override
	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] retBias)
	{
	   retBias[0] = Position.Bias.Forward;

	   Container c = getContainer();

	   if (c instanceof AltIdField) {
	         if(maskAll || dwindle)
	            return super.viewToModel(fx, fy, a, retBias);
	   } else
	   {
	      return getStartOffset();
	   }

	   try
	   {
	      AltIdField f = (AltIdField) c;

	      // What's the width of the echo character?
	      char echoChar = f.getEchoChar();
	      java.awt.FontMetrics m;

	      m = f.getFontMetrics(f.getFont());
	      int echoCharPixels = m.charWidth(echoChar);

	      // What are we looking for?
	      a = adjustAllocation(a);
	      Rectangle alloc = a.getBounds();
	      
	      Document doc = getDocument();
	      Element map = doc.getDefaultRootElement();
	      Element line = map.getElement(0);
	      
	      int x = (int) fx;
	      if (x < alloc.x)
	         // point is to the left of the text
	         return line.getStartOffset();
	      else if (x > alloc.x + alloc.width)
	         // point is to the right of the text
	         return line.getEndOffset() - 1;

	      int len = doc.getLength();
	      
	      String text = doc.getText(0, len);
	      
	      int dx = 0;
	      int pos;
	      // Widths accumulate under the same rule as modelToView, and the loop stops at the first
	      // position where the running width reaches x; if none does, pos ends at len.
	      for (pos = 0; pos < len; pos += 1)
	      {
	         if(displayAll) {
	             dx += m.charWidth(text.charAt(pos));
	          }   
	          else if (pos < len - 1 || (pos == 0 || pos==len-1) && sec > delay)
		         dx += echoCharPixels;
		      else
		         dx += m.charWidth(text.charAt(pos));
			   
	         
	         if (dx >= x) {
	            break;
	         }
	         
	      }

	      return line.getStartOffset() + pos;
	   } catch (BadLocationException e)
	   {
	   }

	   // Reached only when reading the text throws.
	   return -1;
	}
	
	
	@Override
	public float getPreferredSpan(int axis)
	{
	   // These flags are the copies from the last unselected draw.
	   if(maskAll || dwindle)
	       return super.getPreferredSpan(axis);
	   
	   // Only the X span is computed here, as the sum of character widths under the same
	   // echo-or-plain rule, so the span includes a plain last character while it is shown.
	   switch (axis)
	   {
	      case View.X_AXIS:
	         Container c = getContainer();

	         if (!(c instanceof AltIdField))
	            return super.getPreferredSpan(axis);

	         AltIdField f = (AltIdField) c;
	         char echoChar = f.getEchoChar();
	         java.awt.FontMetrics m;

	         m = f.getFontMetrics(f.getFont());
	         int echoCharPixels = m.charWidth(echoChar);

	         Document doc = getDocument();
	         int len = doc.getLength();

	         int x = 0;
	         
	         
	         try
	         {
	            String text = doc.getText(0, len);
	            for (int i = 0; i < len; i++)
	            {
		            if (!displayAll && (i < len - 1 || (i == 0 || i==len-1) && sec > delay))
			            x += echoCharPixels;
			         else 
			            x += m.charWidth(text.charAt(i));	            
	            } 
	         } catch (BadLocationException e)
	         {
	            // If the text cannot be read, PasswordView's span is used.
	            return super.getPreferredSpan(axis);
	         }

	         return x;
	         
	      default:
	         return super.getPreferredSpan(axis);
	   }
	}
	
	/**
	 * Keeps dwindle in step with edits: an insert returns to mode-based drawing, and a removal
	 * outside display-all makes every method mask all characters; displayAll here is the copy from
	 * the last unselected draw.
	 */
	private class ScanFieldDocumentListener
    implements DocumentListener
	{

	  private void textChanged()
	  {
	    
	  }

	    @Override
	  public void changedUpdate(DocumentEvent e)
	  {
	    textChanged();
	  }

	    @Override
	  public void insertUpdate(DocumentEvent e)
	  {
	    textChanged();
		  dwindle = false;
	  }

	    @Override
	  public void removeUpdate(DocumentEvent e)
	  {
	    textChanged();
	    if(!displayAll) 
	      dwindle = true;
	  } 
	}
}
