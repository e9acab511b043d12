/*
 * Renders a Swing button as an icon taken from a preference and scaled by the keyboard scale, with
 * one or two formatted text blocks drawn over it and a darkened copy of the icon swapped in while
 * the mouse is pressed. Every constructor ends in the ten-argument one, which stores the
 * formatters, colors and wrapping widths, then calls init. init installs the UI and the mouse
 * listener, then calls refresh, which scales the icon once and fixes the size reported by the size
 * getters. On each repaint, paint formats both texts afresh and hands each block to paintText,
 * which wraps it and returns the next baseline.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicButtonUI;

public class TouchableButton extends CustomButton implements PreferenceRefreshable, ImageObserver {

    
	/**
	 * Resolved once when the class loads; paint multiplies it by the keyboard scale.
	 */
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(19);
	
    /**
     * Wrapping widths in unscaled pixels; paint multiplies them by the keyboard scale, so 170 at
     * scale 1.2 wraps lines at 204 pixels.
     */
    private int firstTextWrappingLength = 170;
    private int secondTextWrappingLength = 170;

    private PreferenceFormatter firstFormatter;
    private PreferenceFormatter secondFormatter;
    private Preference firstTextColor;
    private Preference secondTextColor;
    /**
     * Set by refresh only once both an icon and a scale are available; until then the size getters
     * fall back to the preference button dimension and each refresh retries the scaling.
     */
    private boolean inited = false;
    private ImageIcon imgIcon = null;
    /**
     * Darkened copy built on the first press (or by grayoutIcon) and reused afterwards, so it
     * reflects whatever icon was showing at that moment.
     */
    private ImageIcon grayImgIcon = null;
    /**
     * Read in the constructor; every offset, font size and wrap width in paint is multiplied by
     * it.
     */
    private Float scale = null;
    private Float widthScale = 1.0F;
    private Float heightScale = 1.0F;
    private Dimension buttonDimension = null;
    private Preference savedFirstColor;
    private Preference savedSecondColor;
    private ImageIcon savedImgIcon = null;
    /**
     * True when the unscaled icon is exactly 222 pixels wide; this switches paint and paintText to
     * larger text offsets and a 25-pixel bottom margin.
     */
    private boolean bNewButton = false;
    /**
     * While true, paint skips the second text block; refresh always clears it.
     */
    private boolean bRefreshing = false;

    /**
     * The constructor of TouchableButton
     * 
     * @param a
     *            Action object of the button
     * @param iconPreference
     *            preference holding the button icon
     * @param firstFormatter
     *            formatter of the first text
     * @param firstTextColor
     *            color preference of the first text
     * @param firstTextWrappingLength
     *            wrapping width of the first text; the default is kept when not positive
     * @param secondFormatter
     *            formatter of the second text
     * @param secondTextColor
     *            color preference of the second text
     * @param secondTextWrappingLength
     *            wrapping width of the second text; the default is kept when not positive
     * @param widthScale
     *            extra scale applied to the icon width
     * @param heightScale
     *            extra scale applied to the icon height
     */
    public TouchableButton(Action a, Preference iconPreference,
            PreferenceFormatter firstFormatter, Preference firstTextColor,
            int firstTextWrappingLength, PreferenceFormatter secondFormatter,
            Preference secondTextColor, int secondTextWrappingLength,
            Float widthScale, Float heightScale) {
        super(a, iconPreference);

        this.firstFormatter = firstFormatter;
        this.firstTextColor = firstTextColor;
        // Zero or negative widths keep the 170-pixel default, which is how the shorter
        // constructors pass no width.
        if (firstTextWrappingLength > 0) {
            this.firstTextWrappingLength = firstTextWrappingLength;
        }
        this.secondFormatter = secondFormatter;
        this.secondTextColor = secondTextColor;
        if (secondTextWrappingLength > 0) {
            this.secondTextWrappingLength = secondTextWrappingLength;
        }
        // Must be read before init runs, because init calls refresh, which needs the scale to size
        // the icon.
        this.scale = Preference.getKeyboardScale();
        this.widthScale = widthScale;
        this.heightScale = heightScale;

        setBorderPainted(false);
        setOpaque(false);
        setRolloverEnabled(false);
        setRequestFocusEnabled(false);
        setHorizontalTextPosition(AbstractButton.CENTER);
        setVerticalTextPosition(AbstractButton.CENTER);

        init();
    }
    
    public TouchableButton(Action a, Preference iconPreference,
            PreferenceFormatter firstFormatter, Preference firstTextColor,
            int firstTextWrappingLength, PreferenceFormatter secondFormatter,
            Preference secondTextColor, int secondTextWrappingLength) {
    	this(a, iconPreference, firstFormatter, firstTextColor, firstTextWrappingLength, 
    			secondFormatter, secondTextColor, secondTextWrappingLength, Float.valueOf(1), Float.valueOf(1));      
    }

    public TouchableButton(Action a, Preference iconPreference,
            PreferenceFormatter firstFormatter, Preference firstTextColor,
            PreferenceFormatter secondFormatter, Preference secondTextColor) {
    	this(a, iconPreference, firstFormatter, firstTextColor, 0, 
    			secondFormatter, secondTextColor, 0, Float.valueOf(1), Float.valueOf(1));
    }

    public TouchableButton(Action a, Preference iconPreference,
            PreferenceFormatter firstFormatter, Preference firstTextColor) {
    	this(a, iconPreference, firstFormatter, firstTextColor, (PreferenceFormatter)null, (Preference)null);
    }

    public TouchableButton(Action a) {
    	// Shows the blank button icon with the library name text and no color preference, so paint
    	// keeps the color already on the graphics context.
    	this(a, Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_LIBRARY_NAME), (Preference)null, (PreferenceFormatter)null, (Preference)null);
    }   

    public TouchableButton(Preference iconPreference, PreferenceFormatter firstFormatter,
            Preference firstTextColor) {
    	this((Action)null, iconPreference, firstFormatter, firstTextColor, (PreferenceFormatter)null, (Preference)null);
    }
    
    public TouchableButton(Preference iconPreference, PreferenceFormatter firstFormatter,
            Preference firstTextColor, PreferenceFormatter secondFormatter,
            Preference secondTextColor) {
    	this((Action)null, iconPreference, firstFormatter, firstTextColor, secondFormatter, secondTextColor);
    }
    
    public TouchableButton(Preference iconPreference, PreferenceFormatter firstFormatter,
    		Preference firstTextColor, Float widthScale, Float heightScale) {
    	this((Action)null, iconPreference, firstFormatter, firstTextColor, 0, 
    			(PreferenceFormatter)null, (Preference)null, 0, Float.valueOf(widthScale), Float.valueOf(heightScale));
    }

    public PreferenceFormatter getFirstFormatter() {
        return firstFormatter;
    }

    public PreferenceFormatter getSecondFormatter() {
        return secondFormatter;
    }

    public Preference getFirstTextColor() {
        return firstTextColor;
    }

    public Preference getSecondTextColor() {
        return secondTextColor;
    }
    
    public void setFirstText(PreferenceFormatter firstText) {
    	this.firstFormatter = firstText;
    }
    
    public void setFirstTextColor(Preference firstColor) {
    	this.firstTextColor = firstColor;
    }
    
    public void setSecondText(PreferenceFormatter secondFormatter) {
        this.secondFormatter = secondFormatter;
    }

    public void setSecondTextColor(Preference secondColor) {
        this.secondTextColor = secondColor;
    }
    
    /**
     * Shows a darkened copy of the current icon until a mouse release on the enabled button or a
     * refresh puts the normal icon back; does nothing when no icon is set.
     */
    public void grayoutIcon() {
    	ImageIcon ig = (ImageIcon) getIcon(); 
    	if (ig == null) { return; }  
        BufferedImage img = createBufferedImage( ig.getImage(), this );
        grayImgIcon = new ImageIcon(grayOutImage(img));        
        setIcon(grayImgIcon);
    }

    protected void init() {
		setBorderPainted(false);
		// Pressed painting is suppressed, so the only press feedback is the darkened icon set by
		// the listener below.
		setUI(new BasicButtonUI() {
			protected void paintButtonPressed(Graphics g, AbstractButton b) {			
				return;
			}
		});
		
   		// disable focus painting for "Touchable" button.
		setFocusPainted(false);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (isEnabled()) {
                	// show the darkened icon while pressed
        			if (grayImgIcon == null) {
        		    	AbstractButton b = (AbstractButton)e.getComponent();
        		    	ImageIcon ig = (ImageIcon) b.getIcon(); 
        		    	if (ig == null) { return; }
        				BufferedImage img = createBufferedImage( ig.getImage(), b );
        				grayImgIcon = new ImageIcon(grayOutImage(img));        		        	
        			}
        			setIcon(grayImgIcon);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (isEnabled()) {
                    Point point = e.getPoint();
                    Rectangle bounds = new Rectangle(getSize());

                    // A release outside the button moves focus to the nearest focusable ancestor;
                    // either way the scaled normal icon is put back.
                    if (!bounds.contains(point)) {
                        Component c = findFocusableAncestor(TouchableButton.this);
                        if (c != null) {
                        	c.requestFocusInWindow();
                        }
                    }
                    setIcon(imgIcon);
                }
            }
        });

       refresh();
    }

    /**
     * Walks up the container chain and returns the first focusable parent, or null when there is
     * none.
     */
    private Component findFocusableAncestor(Component c) {
        Container parent = c.getParent();

        while (parent != null) {
            if (parent.isFocusable()) {
                return parent;
            }

            parent = parent.getParent();
        }

        return null;
    }
    
    private BufferedImage createBufferedImage( Image imageIn , Component comp) {      
        //  This method returns a buffered image with the contents of an image
        MediaTracker mt = new MediaTracker( comp );
        mt.addImage( imageIn , 0 );
        
        try {
            mt.waitForID( 0 );
        }
        catch(InterruptedException ie) {}
        
        
        // Copying into an ARGB buffer keeps the icon's transparency for the filter and for
        // drawing.
        BufferedImage bufferedImageOut = new BufferedImage( imageIn.getWidth( null )
                                ,imageIn.getHeight( null ), BufferedImage.TYPE_INT_ARGB);

        Graphics g = bufferedImageOut.getGraphics();
        g.drawImage( imageIn, 0 , 0, null );
        g.dispose();

        return bufferedImageOut;
    }
    
    private Image grayOutImage ( BufferedImage image ) {
        ImageFilter filter = new RGBImageFilter() {
          // darkens every non-transparent pixel, keeping its alpha
          public final int filterRGB( int x, int y, int rgb ) {
        	  // Pixels equal to zero pass through; any other pixel keeps its alpha and has red,
        	  // green and blue divided by 1.5, e.g. 0xFF9060C0 becomes 0xFF604080.
        	  if( rgb != 0x00000000) {
		          int color1 = rgb & 0xff ;
		          int color2 = (rgb & 0xff00) >> 8 ;
		          int color3 = (rgb & 0xff0000) >> 16 ;
		          // The arithmetic shift sign-extends alphas of 128 and above, but shifting left
		          // by 24 again drops the extra bits, so the alpha byte comes back unchanged.
		          int color4 = (rgb & 0xff000000) >> 24 ;
		          color1 = (int) ( (double) color1 / 1.5 );
		          color2 = (int) ( (double) color2 / 1.5 );
		          color3 = (int) ( (double) color3 / 1.5 );
		          rgb = (color1) | (color2 << 8) | (color3 << 16) | (color4 << 24) ;
        	  }
        	  return rgb;
          }
        };
       
        ImageProducer ip = new FilteredImageSource( image.getSource() , filter );
        return Toolkit.getDefaultToolkit().createImage( ip );
    }    

    @Override
    public void refresh() {
		// Fully transparent, in line with setOpaque(false), so only the icon and text show.
		setBackground(new Color(0,0,0,0));

        if ( !inited ) 
        {
	        // Scaled size is the original size times the keyboard scale times the per-axis factor,
	        // truncated: a 222x80 icon at scale 1.2 becomes 266x96 and also sets bNewButton.
	        imgIcon = (ImageIcon) getIconPreference().getIconValue();
	        if ( imgIcon != null && scale != null ) {
	                int width = (int)(imgIcon.getImage().getWidth(this) * scale * widthScale);
	                int height = (int)(imgIcon.getImage().getHeight(this) * scale * heightScale);
	                if (imgIcon.getImage().getWidth(this) == 222) {
	                	bNewButton = true;
	                }
	                imgIcon = new ImageIcon(imgIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	                buttonDimension = new Dimension(width, height);
	                inited = true;
	        }
        } 
        // Runs on every refresh, so it also restores the normal icon after grayoutIcon or a press.
        setIcon(imgIcon);
        
        // Clears the flag and repaints only if it was set, bringing the second text block back.
        setRefreshing(false);
    }
    
    /**
     * Repaints only when the flag actually changes.
     */
    public void setRefreshing(boolean refreshing) {
    	if (bRefreshing != refreshing){
    		bRefreshing = refreshing;
            repaint();
    	}
    }

    public void paint(Graphics g) {
    	super.paint(g);
    	ImageIcon ig = (ImageIcon) getIcon();
    	if(ig == null) { return; }  
        // The icon is copied through createBufferedImage on every paint and drawn at the top-left
        // corner over what super.paint drew.
        BufferedImage img = createBufferedImage( ig.getImage(), this );
    	g.drawImage(img, 0, 0, this);
    	
        String text = firstFormatter == null ? null : firstFormatter.format();

        // Bold at the scaled size, truncated: a base size of 19 at scale 1.2 gives 22.
        g.setFont( new Font("", Font.BOLD, (int)(BUTTON_FONT_SIZE * scale)));
		// A disabled button uses the disabled text color; if a color lookup gives null, the color
		// left on the graphics context is used.
		if (!isEnabled()) {
			Color disableTextColor = Utils.getColorCode(Preference.TEXT_COLOR_DISABLED); 
        	if (disableTextColor != null)
        		g.setColor(disableTextColor);			
		}
		else {
	        Color firstTextColor = Utils.getColorCode(getFirstTextColor());
	        if ( firstTextColor != null )
	        	g.setColor(firstTextColor);			
		}
	        
        // Starting baseline and left margin depend on bNewButton: at scale 1.0 the first text
        // starts at y 10 and x 14, or at y 20 and x 25.
        float curY = (bNewButton?20:10) * scale;
        String[] blocks;
        if (text != null) {
            // Splits on a literal backslash followed by n, with an optional real newline before
            // it, so "Sign\nOut" written with a backslash paints as two blocks, each starting
            // where the previous one ended.
            blocks=text.split("\\n?\\\\n");
        	for(String block:blocks){
               	curY = paintText( g, block, (bNewButton?25:14) * scale, curY , firstTextWrappingLength * scale);
        	}
        }

        if ( secondFormatter != null && !bRefreshing)
        {
            text = secondFormatter.format();
            // The second text never grows past the size for the KEYBOARD_SCALE preference: at
            // scale 1.5 with that preference at 1.0, it uses the base size while the first text
            // uses 1.5 times it.
            float DefaultScale = new Float(Preference.KEYBOARD_SCALE.getValue());
            if ( scale > DefaultScale ) {
        		  g.setFont(new Font("", Font.BOLD, (int)(BUTTON_FONT_SIZE * DefaultScale))) ;
        	}else {
        		  g.setFont(new Font("", Font.BOLD, (int)(BUTTON_FONT_SIZE * scale))) ;
        	}
            	
			if (!isEnabled()) {
	        	Color disableTextColor = Utils.getColorCode(Preference.TEXT_COLOR_DISABLED); 
	        	if (disableTextColor != null)
	        		g.setColor(disableTextColor);			
			}
			else {
				Color secondTextColor = Utils.getColorCode(getSecondTextColor());
	            if (secondTextColor != null)
	            	g.setColor(secondTextColor); 
			}
			
            // Leaves a scaled 5-pixel gap between the two texts.
            curY = curY + 5f * scale;
            blocks=text.split("\\n?\\\\n");
            for(String block:blocks){
            	curY = paintText( g, block, (bNewButton?25:14) * scale, curY, secondTextWrappingLength * scale);
            }
        }
    }
    
    /**
     * Wraps text to the given width with a LineBreakMeasurer, draws each line starting at curX,
     * and returns the y just below the last drawn line so callers can chain blocks.
     */
    public float paintText(Graphics graphics, String text, float curX, 
    			float curY, float width) {
	    	Graphics2D g2 = (Graphics2D) graphics;
	    	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	    			RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
	    	
	        FontMetrics fm = g2.getFontMetrics() ;
	        FontRenderContext frc = g2.getFontRenderContext();
	
	        AttributedString styledText = new AttributedString(text);
	        styledText.addAttribute(TextAttribute.FONT, g2.getFont());
	        styledText.addAttribute(TextAttribute.FOREGROUND, g2.getColor());
	        AttributedCharacterIterator m_iterator = styledText.getIterator();
	        float m_width = width;
	        int m_start = m_iterator.getBeginIndex(), m_end = m_iterator.getEndIndex();	        
	        
	        LineBreakMeasurer measurer = new LineBreakMeasurer(m_iterator, frc);
	        measurer.setPosition(m_start);
	
	        float x = curX;
	        float y = curY;
	        while (measurer.getPosition() < m_end) {
	            TextLayout layout = measurer.nextLayout(m_width);
	            // Stops when the next line would start below the preferred height less one font
	            // line (and 25 more for bNewButton), so long text is cut off instead of painted
	            // past the icon.
	            if (y > getPreferredSize().getHeight() - fm.getHeight() - (bNewButton?25:0)) 
	            	break;
	            y += layout.getAscent();
	            // Right-to-left lines are shifted so they end at the right edge of the wrap width.
	            float dx = layout.isLeftToRight() ? 0 : (m_width - layout.getAdvance());
	            layout.draw(g2, x + dx, y);
	            // tighten the line spacing by one pixel when the descent allows it
	            y += layout.getDescent() - (layout.getDescent() > 1?1:0);
	        }         	
	        
	        return y;
    }   

    @Override
    public Dimension getPreferredSize() {
        // Before refresh has scaled an icon, the preference button dimension is used; afterwards,
        // the scaled icon size.
        if ( !inited ) {
                return Preference.getButtonDimension();
        }
        return buttonDimension;
    }

    @Override
    public Dimension getMinimumSize() {
            // Minimum and maximum equal the preferred size, so layouts neither stretch nor shrink
            // the button.
            return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
            return getPreferredSize();
    }

}
