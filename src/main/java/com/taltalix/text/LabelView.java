package com.taltalix.text;

import com.taltalix.RecordEditorPane;
import com.taltalix.SierraColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class LabelView extends GlyphView implements FormattableView
{
	/**
	 * Returned for every getText call on a hidden view; holding one space means callers always get
	 * a count of 1, never an empty segment.
	 */
	protected static Segment EMPTY_SEGMENT = 
		new Segment(new char[] {' '}, 0, 1);

	private static final int EXTRA_PADDING = 6;

	private Font font;
    private Color fg = null;
    private Color bg = null;
    private boolean underline;
    private boolean bold;
    private float leftIndent;
    private float rightIndent;
    private boolean visible;
    private Element elem;
   
    /**
     * Constructor.
     *
     * @param elem The element to map to a view.
     */
    public LabelView(Element elem)
    {
    	this(elem, true);
    }
    
    public LabelView(Element elem, boolean visible)
    {
    	this(elem, visible, false);
    }
    
    public LabelView(Element elem, boolean visible, boolean bold)
    {
        super(elem);
        this.elem = elem;
        setVisible(visible);
        this.bold = bold;
    }


    /**
     * Update any cached values that come from attributes.
     */
    final void sync() 
    {
        // A null font marks the cache as stale; changedUpdate clears it, and the next getter
        // reloads every attribute-derived field here, not only the font.
        if (font == null) 
        {
            setPropertiesFromAttributes();
        }
    }
    
    
    
    /**
     * Update any cached values that come from attributes.
     */
    protected void setPropertiesFromAttributes() 
    {
        AttributeSet attr = getAttributes();
        
        // With no attributes nothing is set and font stays null, so every later sync call tries
        // again.
        if (attr != null) 
        {
            Document d = getDocument();
            
            if (d instanceof StyledDocument) 
            {
                StyledDocument doc = (StyledDocument) d;
                font = doc.getFont(attr);
                
                if (bold)
                {
                    // Keeps the style's family and size but forces plain BOLD, so any italic from
                    // the style is dropped.
                    font = new Font(font.getName(), Font.BOLD, font.getSize());
                }
                
                fg = doc.getForeground(attr);
                bg = doc.getBackground(attr);
                underline = StyleConstants.isUnderline(attr);
                leftIndent = StyleConstants.getLeftIndent(attr);
                rightIndent = StyleConstants.getRightIndent(attr);
            }
            else 
            {
                throw new Error("LabelView needs StyledDocument");
            }
        }
    }


    /**
     * Get the background color.
     */
    public Color getBackground() 
    {
        sync();
        return bg;
    }

    
    /**
     * Get the foreground color.
     */
    public Color getForeground()
    {
    	sync();
    	return fg;
    }


    /**
     * Get the font for use in painting.
     */
    public Font getFont() 
    {
        sync();
        return font;
    }


    public boolean isUnderline()
    {
    	sync();
    	return underline;
    }
    
    public boolean isStrikeThrough()
    {
    	return false;
    }
    
    public boolean isSubscript()
    {
    	return false;
    }
    
    public boolean isSuperscript()
    {
    	return false;
    }
    
    public void setVisible(boolean b)
    {
    	visible = b;
    }
    
    public boolean isVisible()
    {
    	return visible;
    }
    
    /**
     * Paint the view, applying the left and right indents.
     *
     * @param g the renderer to use for drawing
     * @param alloc the area formerly occupied by the view, to which the
     *  view may paint
     */
    public void paint(Graphics g, Shape alloc) 
    {
    	// Reads the cached indents and foreground directly without calling sync().
    	if (isVisible())
    	{
    		if (leftIndent > 0 || rightIndent > 0)
    		{
    			// Requires alloc to be a Rectangle whenever an indent is set. The caller's shape
    			// is narrowed in place, so super.paint and the dashed underline below both use the
    			// indented bounds.
    			Rectangle r = (Rectangle)alloc;
    			r.x += leftIndent;
    			r.width -= (leftIndent + rightIndent);
    		}
    		
    		RecordEditorPane edPane = null;
    		
    		// Compared by identity, so only the Color.BLACK constant itself skips the override.
    		if (fg != null && fg != Color.BLACK)
    		{
    			Component c = getContainer();
    			
    			if (c instanceof RecordEditorPane)
    			{
    				edPane = (RecordEditorPane)c;
    				// The override is on only while super.paint runs and is reset below, so later
    				// views paint normally.
    				edPane.setOverrideSelectedTextColor(true);
    			}		
    		}
    		
    		super.paint(g, alloc);
    		
    		if (edPane != null)
    		{
    			edPane.setOverrideSelectedTextColor(false);
    		}
    		
            // dashed underline for indexed fields
            
            if (elem != null)
            {
            	if (elem instanceof IndexedFieldElement)
            	{
                    // Two pixels below the baseline.
                    int y = alloc.getBounds().y + (int)getGlyphPainter().getAscent(this) + 2;
                    int x1 = alloc.getBounds().x;
                    int x2 = alloc.getBounds().width + x1;
                    
                    int currX = x1;
                    
                    g.setColor(SierraColor.BRIEF_RECORD_UNDERLINE);
                    
                    // 3-pixel dashes with 4-pixel gaps, and the last dash is cut at x2. With x1 =
                    // 10 and width 20, dashes start at 10, 17 and 24.
                    while (currX < x2)
                    {
                    	int end = currX + 3;
                    	
                    	if (end > x2)
                    		end = x2;
                    	
                    	g.drawLine(currX, y, end, y);
	            		currX += 3 + 4;
	            	}
            	}            	
            }
    	}
    }
    
    
    /**
     * Determines the minimum span for this view along an
     * axis.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @return  the minimum span the view can be rendered into
     */
    public float getMinimumSpan(int axis) 
    {
        if (!isVisible())
        	return 0;
        
        float span = 0;
        
    	// Any exception from the superclass makes the minimum span 0.
    	try
    	{
            span = super.getMinimumSpan(axis);
            
            if (axis == X_AXIS)
            {
                span += leftIndent + rightIndent;
            }               		
    	}
    	catch (Exception e)
    	{
    	}
    	
        return span;
    }
    
    /**
     * Determines the preferred span for this view along an
     * axis.  This is implemented to provide the superclass behavior,
     * overriden to return a value of 0 if visible is false.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @return  the span the view would like to be rendered into;
     *           typically the view is told to render into the span
     *           that is returned, although there is no guarantee;
     *           the parent may choose to resize or break the view
     */
    public float getPreferredSpan(int axis) 
    {
        if (!isVisible())
        	return 0;
        
        float span = super.getPreferredSpan(axis);

        if (axis == X_AXIS)
        {
            String elementName = this.getElement().getName();
        	
            // These three element names get 6 extra pixels. With a 50-pixel text and 4-pixel
            // indents the span is 64, against 58 for other elements.
            if (elementName.equals("fixfield_content") ||
                elementName.equals("fixcodefield_description") ||
                elementName.equals("fixcodefield_code"))
            {
                span += leftIndent + rightIndent + EXTRA_PADDING;
            }
            else
            {
                span += leftIndent + rightIndent;
            }
        }
        
        return span;
    }
    
    public float getMaximumSpan(int axis) 
    {
        if (!isVisible())
        	return 0;
        
        float span = super.getMaximumSpan(axis);

        if (axis == X_AXIS)
            span += leftIndent + rightIndent;
        
        return span;
    }   
 
   
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, 
    									 int direction, Position.Bias[] biasRet) 
    									 throws BadLocationException 
    {
        // Hidden views report -1 instead of a position.
        if (!isVisible())
        	return -1;
        
    	return super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
    }  

    
    /**
     * Provides a mapping from the document model coordinate space
     * to the coordinate space of the view mapped to it.
     *
     * @param pos the position to convert
     * @param a the allocated region to render into
     * @return the bounding box of the given position
     * 
     * @exception BadLocationException  if the given position does not
     *   represent a valid location in the associated document
     */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException 
	{
		// A hidden view maps every position to its whole allocation.
		if (isVisible())
			return super.modelToView(pos, a, b);
		else
			return a;
	}    

	
	/**
	 * Aligns the view at its origin along both axes.
	 */
	public float getAlignment(int axis)
	{
		// Both axes return 0, so views line up on their top and left edges.
		return 0;
	}
	

    /**
     * Fetch a portion of the text used by the view.  The returned
     * object should be treated as immutable.  This is the GlyphView
     * portion of getText with the exception that it checks to be
     * sure that it isn't set to visible == false.  If it is, then it
     * returns EMPTY_SEGMENT whose length is 1 so that it won't
     * mess up clientviews.
     *
     * @param offs0 the starting offset >= 0
     * @param offs1 the ending offset >= offs0
     * @return the <code>Segment</code> containing the text
     */
    public Segment getText(int offs0, int offs1) 
    {
    	if (!isVisible())
    		return EMPTY_SEGMENT;
    	
        Segment txt = super.getText(offs0, offs1);
        
        // At the view's end, a final character below '\n' becomes '\n'. The text is copied first
        // so the document's own buffer is left unchanged.
        if (txt.count > 0 && offs1 == getEndOffset() && isDelimiter(txt.array[txt.offset + txt.count - 1])) 
        {
            int count = txt.count;
            char[] tmp = new char[count];
            System.arraycopy(txt.array, txt.offset, tmp, 0, count);
            tmp[count - 1] = '\n';
            txt.array = tmp;
            txt.offset = 0;
        }
        
        return txt;
    }


    protected boolean isDelimiter(char c) 
    {
        // True only for character codes 0 to 9; '\n' itself is not a delimiter.
        return (c < '\n') ? true : false;
    }

    public int getBreakWeight(int axis, float pos, float len) 
    {
        if (axis == View.X_AXIS) 
        {
            // On the X axis the element must be a RecordElement.
            if (!((RecordElement)getElement()).isBreakable())
            {
            	// The element doesn't allow breaking.
                return View.BadBreakWeight;
            }
            
            checkPainter();
            int offs0 = getStartOffset();
            int offs1 = getGlyphPainter().getBoundedPosition(this, offs0, pos, len);
            // Nothing fits in len.
            if (offs1 == offs0) 
            {
                return View.BadBreakWeight;
            }
            if (offs1 == getEndOffset()) 
            {
                // One above Excellent, so fitting the whole remainder beats any whitespace break.
                return View.ExcellentBreakWeight + 1;
            }
            // Prefer breaks at whitespace.
            Segment s = getText(offs0, offs1);
            char ch;
            // Scans the fitted text backwards. Any whitespace gives Excellent, and otherwise Good.
            for(ch = s.last();  ch != Segment.DONE; ch = s.previous())
            {
                if (Character.isWhitespace(ch)) 
                {
                    return View.ExcellentBreakWeight;
                }
            }
            return View.GoodBreakWeight;
        }
        else
        {
        	return super.getBreakWeight(axis, pos, len);
        }
    }


    /**
     * Breaks this view on the given axis at the given length.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @param offs0 the location in the model where the fragment should start
     *  it's representation
     * @param len specifies the distance into the view where a potential
     *  break is desired
     * @return the fragment of the view that represents the given span, if
     *  the view can be broken.  If the view doesn't support breaking behavior,
     *  the view itself is returned.
     */
    public View breakView(int axis, int offs0, float pos, float len) 
    {
        if (axis == View.X_AXIS) 
        {
            checkPainter();
            int offs1 = getGlyphPainter().getBoundedPosition(this, offs0, pos, len);
            // When the remainder fits, the view itself is returned rather than a fragment.
            if (offs1 == getEndOffset()) 
            {
                return this;
            }
        }
        return super.breakView(axis, offs0, pos, len);
    }


   
    /**
     * Gives notification that something was inserted into the document
     * in a location that this view is responsible for. Refreshes the
     * cached attribute values for editable fix fields.
     *
     * @param e the change information from the associated document
     * @param a the current allocation of the view
     * @param f the factory to use to rebuild if the view has children
     */ 
    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) 
    {
    	super.insertUpdate(e, a, f);
    	
    	Element elem = getElement();
    	// Only editable FixField and FixCodeField.Description elements reload their attributes on
    	// insert. Other elements keep their cached values until changedUpdate.
    	if ((elem instanceof FixField || 
    		 elem instanceof FixCodeField.Description) && 
    		 ((RecordElement)elem).isEditable())
    	{
    		setPropertiesFromAttributes();
    	}
    }
    
    /**
     * Gives notification that an attribute or set of attributes changed 
     * for the Element this view is responsible for. Clears the cached
     * font so the attributes are read again on next use.
     *
     * @param e the DocumentEvent responsible for this change
     * @param a the current allocation of the view
     * @param f The view factory
     */ 
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f)
    {
        // Only the cache is dropped here; values are reloaded lazily through sync().
        font = null;
        super.changedUpdate(e, a, f);
    }

    /**
     * This method returns only what is viewable in the text that is 
     * represented by this view.  This is used for printing etc so that
     * there isn't wasted space between two views that is hidden.
     */
    public String getPrintableText()
    {
    	if (!isVisible())
    		return "";
    	
    	int start = getStartOffset(), end = getEndOffset();
        Segment txt = getText(start, end);
        
        if (txt.count > 0) 
        {
            // Drops a trailing '\n', including one that getText put in place of a delimiter.
            if (txt.array[txt.offset + txt.count - 1] == '\n') 
            {
                txt.count--;
            }

            return new String(txt.array, txt.offset, txt.count);
        }
        else
        {
        	return "";
        }
    }
    
 
    public void format(GridFormatter fmt, int offs0, int offs1)
    {
        if (!isVisible())
        	return;
        
    	// Overlap test. For a view covering 10 to 20 and a range of 15 to 30, the text from 15 to
    	// 20 is added.
    	if (offs0 <= getEndOffset() && offs1 > getStartOffset())
    	{
            int start = Math.max(offs0, getStartOffset());
            int end = Math.min(offs1,getEndOffset());
            Segment txt = getText(start, end);

            if (txt.count > 0) 
            {
                if (txt.array[txt.offset + txt.count - 1] == '\n') 
                {
                    txt.count--;
                }

                fmt.addText(new String(txt.array, txt.offset, txt.count));        
            }
    	}
    }
}
