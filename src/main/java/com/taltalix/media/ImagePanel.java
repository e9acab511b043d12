package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.iiipanel;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

/**
 * Class that implements new panel for displaying images and boxing regions
 * on images. Panel displays image from
 * image passed to ImagePanel using {@link setImage} method. If you wish
 * to scroll contents of panel, make sure to place in JScrollPane view and 
 * change size because Swing doesn't do it automatically.
 */
public class ImagePanel extends iiipanel implements MouseListener,
	MouseMotionListener, Printable {
	public static final String VERSION = "150%A% %G% %U%";

	/**
	 * {@link com.taltalix.event.iiievent} ID that is posted when user right-clicks
	 * on image. iiievent object contains the point where click occured
	 */
	public static final int SHOW_IMAGEPOPUP			= 100;
	/**
	 * iiievent ID that is posted when user finishes drawing a user box
	 * @see #SHOW_IMAGEPOPUP
	 */
	public static final int SHOW_BOXPOPUP			= 101;

	/**
	 * iiievent ID that is posted when user changes location of user box
	 */
	public static final int BOX_CHANGED				= 102;

	private static final int NO_MODE				= 0;
	private static final int BOX_MODE				= 1;
	private static final int DRAG_MODE			= 2;

	private PlanarImage				m_Image;
	private PlanarImage				m_Display;
	private java.awt.image.BufferedImage	m_BufDisplay;
	private int						m_nMode;
	private int						m_MouseStartX = 0;
	private int						m_MouseStartY = 0;
	private int						m_MouseEndX = 0;
	private int						m_MouseEndY = 0;
	private Cursor					m_dragCursor =  new Cursor(Cursor.HAND_CURSOR);
	private Cursor					m_prevCursor;
	private boolean					m_bAlwaysShowBox = false;

	/**
	 * Construct new ImagePanel
	 */
	public ImagePanel() {
		super();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * If set to true, will paint rectangle around region even
	 * if user didn't draw box.  If {@link #setImage} is called after
	 * box is set, box will not be reset.
	 * @param bAlwaysShowBox If true, box is always painted. Otherwise, box must
	 * be drawn
	 */
	public void setAlwaysShowBox(boolean bAlwaysShowBox) {
		m_bAlwaysShowBox = bAlwaysShowBox;
	}

	/**
	 * Always paints the box (see {@link #setAlwaysShowBox(boolean)}).
	 */
	public void setAlwaysShowBox() {
		setAlwaysShowBox(true);
	}

	/**
	 * Sets box around given rect<br>
	 * Box IS NOT rescaled, nor does it generate an event
   * 
   * @param rect the rectangle to box around
	 */
	public void setBox(Rectangle rect) {
		// The box is kept as start and end corners, so a rect of (10, 20, 30, 40) becomes start
		// (10, 20) and end (40, 60), and getBox returns the same rect. A null rect throws
		// NullPointerException.
		m_MouseStartX = rect.x;
		m_MouseStartY = rect.y;
		m_MouseEndX = rect.x+rect.width;
		m_MouseEndY = rect.y+rect.height;
	}

	/**
	 * Get image that was last passed into {@link setImage}
   * 
   * @return the image set on this panel
	 */
	public PlanarImage getImage() {
		return(m_Image);
	}

	/**
	 * Gets image currently being displayed (for efficiency, this is not 
	 * copied from {@link setImage} but rather the same image is placed in both
	 * places unless {@link setDisplay} explicitly called)
   * 
   * @return the image being displayed (generally is the same as the 
   * {@link #getImage() image})
   * @see #setDisplay(PlanarImage)
	 */
	public PlanarImage getDisplay() {
		return(m_Display);
	}

	/**
	 * Set the image to be displayed
   * 
   * @param img the image to display
	 */
	public void setImage(PlanarImage img) {
		m_Image = img;
		setDisplay(img);
	}

	/**
	 * Set the image to be displayed. This will replace the display,
	 * but will not reset the image
   * 
   * @param img the image to display
   * @see #getDisplay()
	 */
	/**
	 * Set the image to be displayed, given as an ImageIcon
	 */
	public void setImage(ImageIcon img) {
		setImage(DigiUtilities.toPlanarImage(img));
	}

	/**
	 * Replace the display, given as an ImageIcon, but not the image
	 */
	public void setDisplay(ImageIcon img) {
		setDisplay(DigiUtilities.toPlanarImage(img));
	}

	/**
	 * The image last set, as an ImageIcon (null if none)
	 */
	public ImageIcon getImageIcon() {
		return DigiUtilities.toImageIcon(m_Image);
	}

	/**
	 * The image last set, scaled by the given factors (null if none)
	 */
	public ImageIcon getZoomedDisplay(float xZoom, float yZoom) {
		return DigiUtilities.doZoom(getImageIcon(), xZoom, yZoom);
	}

	/**
	 * How much the display is scaled against the image (1 when they are the same size)
	 */
	public float getZoomFactor() {
		if (m_Image == null || m_Display == null || m_Image.getWidth() == 0) {
			return 1.0F;
		}
		return (float)m_Display.getWidth() / (float)m_Image.getWidth();
	}

	/**
	 * True if the given image has the same size and pixels as the image last set
	 */
	public boolean isEquals(ImageIcon img) {
		if (img == null || m_Image == null) {
			return img == null && m_Image == null;
		}
		java.awt.image.BufferedImage mine = m_Image.getAsBufferedImage();
		java.awt.image.BufferedImage other = DigiUtilities.toPlanarImage(img).getAsBufferedImage();
		int nWidth = mine.getWidth();
		int nHeight = mine.getHeight();
		if (other.getWidth() != nWidth || other.getHeight() != nHeight) {
			return false;
		}
		return java.util.Arrays.equals(mine.getRGB(0, 0, nWidth, nHeight, null, 0, nWidth),
			other.getRGB(0, 0, nWidth, nHeight, null, 0, nWidth));
	}

	public void setDisplay(PlanarImage img) {
		m_Display = img;
		if (m_Display != null) {
			java.awt.image.ColorModel colorModel = m_Display.getColorModel();
			// copyData takes a snapshot, so later changes to the source image are not shown until
			// setDisplay is called again. On null the old buffer stays but is not painted.
			java.awt.image.WritableRaster wr = m_Display.copyData();
			// The child raster moves the image origin to (0, 0), which BufferedImage requires. An
			// image with minX 5 has its column 5 drawn at x 0.
			java.awt.image.WritableRaster childwr = wr.createWritableChild(
				img.getMinX(), img.getMinY(), img.getWidth(), img.getHeight(), 0, 0, null);
			m_BufDisplay = new java.awt.image.BufferedImage(colorModel, childwr,
				colorModel.isAlphaPremultiplied(), null);
		}
	}

	/**
	 * Displays image on canvas
   * 
   * @param g the graphics for the component
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (m_Display != null) {
			java.awt.Graphics2D g2 = (java.awt.Graphics2D)g;
			if (AppContext.isWebSkin()) {
				g2.drawImage(m_BufDisplay, 0, 0, null);
			}
			else {
				g2.drawImage(m_BufDisplay, null, 0, 0);
			}
		}

		if ((m_nMode == BOX_MODE) || m_bAlwaysShowBox)
			g.drawRect(m_MouseStartX,
				m_MouseStartY,
				m_MouseEndX - m_MouseStartX,
				m_MouseEndY - m_MouseStartY);
	}

	/**
	 * Retrieves bounding box around image portion
   * 
   * @return the bounding box drawn by the user
	 */
	public java.awt.Rectangle getBox() {
		return(new java.awt.Rectangle(m_MouseStartX, m_MouseStartY, 
			m_MouseEndX - m_MouseStartX, m_MouseEndY - m_MouseStartY));
	}

	public void mouseClicked(MouseEvent e) {repaint();}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {
		if (getCursor() != m_prevCursor)
			setCursor(m_prevCursor);

		if ((m_nMode == BOX_MODE)) {
			// A box counts only when dragged down and right by more than 16 pixels each way. Start
			// (10, 10) to end (27, 27) passes; end (26, 26), or any upward or leftward drag,
			// clears it.
			if (m_MouseEndX > m_MouseStartX + 16 && m_MouseEndY >
			  m_MouseStartY + 16) {
				javax.swing.JComponent source = (javax.swing.JComponent)e.getSource();
				java.awt.Rectangle rect = source.getVisibleRect();
				// The popup point is relative to the visible area. In a scrolled view, a press at
				// y 500 with 300 pixels scrolled off becomes y 200.
				int x = e.getX( ) - (int)rect.getX();
				int y = e.getY( ) - (int)rect.getY();
				fireIIIEvent(SHOW_BOXPOPUP, new Point(x, y));
			} else {
				m_nMode = NO_MODE;
				repaint();
			}
		}

		// Every release leaves box mode, so later repaints show the box only when m_bAlwaysShowBox
		// is set.
		m_nMode = NO_MODE;
	}

	public void mousePressed(MouseEvent e) {
		if ((m_Image == null) && (m_bAlwaysShowBox == false))
			return;

		// The right button only asks for the image popup and leaves the current box unchanged.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			javax.swing.JComponent source = (javax.swing.JComponent)e.getSource();
			java.awt.Rectangle rect = source.getVisibleRect();
			int x = e.getX( ) - (int)rect.getX();
			int y = e.getY( ) - (int)rect.getY();
			fireIIIEvent(SHOW_IMAGEPOPUP, new Point(x, y));
		} else {
 			m_MouseStartX = e.getX();
			m_MouseStartY = e.getY();
			// Until the first drag, getBox returns a negative width and height.
			m_MouseEndX = 0;
			m_MouseEndY = 0;

   		m_nMode = BOX_MODE;
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (getDisplay() == null)
			return;

		// The cursor is saved only once per drag, so later drag events don't record the hand
		// cursor as the one to restore.
		if (getCursor().getType() != Cursor.HAND_CURSOR) {
			m_prevCursor = getCursor();
			setCursor(m_dragCursor);
		}
		boxImage(e);
		// Fired on every drag event, right-button drags included.
		fireIIIEvent(BOX_CHANGED);
	}

	private void boxImage(MouseEvent e) {
		// Only the right and bottom edges are clamped. With a display 400 wide, x 450 becomes 400,
		// but a drag past the left or top can give negative values.
		m_MouseEndX = Math.min(e.getX(), getDisplay().getWidth());
		m_MouseEndY = Math.min(e.getY(), getDisplay().getHeight());
		repaint();
	}

	public void mouseMoved(MouseEvent e) {  }

	public int print(Graphics g, java.awt.print.PageFormat pf,
		int pi) throws PrinterException {
		// Only page index 0 exists. It prints the display image at the graphics origin with an
		// identity transform, unscaled.
		if (pi >= 1) {
			return(Printable.NO_SUCH_PAGE);
		}
		if (m_Image != null && m_Display != null) {
			Graphics2D g2 = (Graphics2D)g;
			g2.drawRenderedImage(m_Display.getAsBufferedImage(),
				new java.awt.geom.AffineTransform());
			return(Printable.PAGE_EXISTS);
		}
		return(Printable.NO_SUCH_PAGE);
	}
}
