/*
 * Loads one image through resourceutil and derives up to three variant icons from it (rollover,
 * selected and disabled) by passing the original through RGBImageFilter subclasses. The default
 * icon is built in the constructor. Each variant is built on its first request and cached in
 * m_imageIcons under a lock on that array, so later calls return the same icon. When the image
 * cannot be loaded, the default icon stays null and each variant getter returns null without
 * filtering.
 */
package com.taltalix;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class statedimage {

	/**
	 * Slot 0 holds the default icon, 1 the rollover, 2 the selected and 3 the disabled one; a slot
	 * stays null until its getter first builds it.
	 */
	private final ImageIcon [] m_imageIcons = new ImageIcon[4];
	private Image m_originalImage;
	private String m_sFilename;
	private String m_sDescription;


	public statedimage(String sFilename, String sDescription) {

		m_sFilename = sFilename;
		m_sDescription = sDescription;
		resourceutil util = resourceutil.getInstance();

		// A null result leaves slot 0 empty, and the variant getters then return null before they
		// touch it.
		m_originalImage =  util.getImage(m_sFilename);

		if (m_originalImage != null)
			m_imageIcons[0] = new ImageIcon(m_originalImage, m_sDescription);
		else
			System.err.println("Could not find image " + m_sFilename);
	}

	/**
	 * Wraps the original image's producer in a FilteredImageSource, so each pixel goes through the
	 * filter when the new image is produced; the result is null only if the ClassCastException is
	 * caught before the image is created.
	 */
	private ImageIcon applyFilter(ImageFilter filter) {
		Image image = null;
		try {
			ImageProducer producer = m_originalImage.getSource();
			producer = new FilteredImageSource(producer, filter);
			image = Toolkit.getDefaultToolkit().createImage(producer);
			}
		catch (ClassCastException exCatch) {
			Exception excep = new Exception("Jordan's ClassCastException trap triggered");
			excep.printStackTrace();
			}
		return image != null ? new ImageIcon(image, m_sDescription) : null;
	}

	public String getFilename() {
		return m_sFilename;
	}

	public String getDescription() {
		return m_sDescription;
	}

	public ImageIcon getDefaultIcon() {
		return m_imageIcons[0];
	}

	public ImageIcon getRolloverIcon() {

		// Slot 0 is non-null exactly when m_originalImage is, so this check also keeps the width
		// and height reads below from failing.
		if (m_originalImage == null)
			return null;

		// Holding the array's lock across the check and the build means two threads asking at once
		// get a single shared icon.
		synchronized (m_imageIcons) {
			if (m_imageIcons[1] == null) {

				// The filter is given the default icon's size so it can tell where the image's
				// edges are.
				int nWidth  = m_imageIcons[0].getIconWidth();
				int nHeight = m_imageIcons[0].getIconHeight();
				m_imageIcons[1] = applyFilter(new RolloverFilter(nWidth, nHeight));
			}
		}

		return m_imageIcons[1];
	}

	public ImageIcon getSelectedIcon() {

		if (m_originalImage == null)
			return null;

		synchronized(m_imageIcons) {
			if (m_imageIcons[2] == null) {

				int nWidth  = m_imageIcons[0].getIconWidth();
				int nHeight = m_imageIcons[0].getIconHeight();

				m_imageIcons[2] = applyFilter(new SelectedFilter(nWidth, nHeight));
			}
		}

		return m_imageIcons[2];
	}

	public ImageIcon getDisableIcon() {

		if (m_originalImage == null)
			return null;

		synchronized(m_imageIcons) {
			if (m_imageIcons[3] == null) {

				int nWidth  = m_imageIcons[0].getIconWidth();
				int nHeight = m_imageIcons[0].getIconHeight();

				m_imageIcons[3] = applyFilter(new DisabledFilter());
			}
		}

		return m_imageIcons[3];
	}

	/**
	 * With the icon's own size as bounds, every pixel inside the image passes the second test. The
	 * visible effect is that row 0 and column 0 become opaque white (0xffffffff in the ARGB ints
	 * RGBImageFilter uses) and all other pixels keep their colour.
	 */
	private static class RolloverFilter extends RGBImageFilter {

		private int im_nLeft;
		private int im_nRight;

		private RolloverFilter(int nLeft, int nRight) {

			im_nLeft  = nLeft;
			im_nRight = nRight;

			// The result depends on pixel position, so each pixel must be filtered on its own
			// rather than through the colour table, where no real coordinates are passed.
			canFilterIndexColorModel = false;
		}

		public int filterRGB(int nX, int nY, int nRGB) {

			if ((nX < 1) || (nY < 1))
				return 0xffffffff;

			if ((nX < im_nLeft) && (nY < im_nRight))
			  return nRGB;
			else
			  return 0x00000000;
		}
	}

	private static class SelectedFilter extends RGBImageFilter {

		private int im_nLeft;
		private int im_nRight;

		/**
		 * Worked case for a 16x16 icon: both limits become 14, so columns and rows 0, 1 and 15
		 * turn white and pixels 2 to 14 keep their colour.
		 */
		private SelectedFilter(int nLeft, int nRight) {

			// Leave a two-pixel margin at the right and bottom edges.
			im_nLeft  = nLeft  - 2;
			im_nRight = nRight - 2;

			canFilterIndexColorModel = false;
		}

		public int filterRGB(int nX, int nY, int nRGB) {

			if ((nX < 2) || (nY < 2))
				return 0xffffffff;

			if ((nX > im_nLeft) || (nY > im_nRight))
				return 0xffffffff;
			else
				return nRGB;
		}
	}

	private static class DisabledFilter extends RGBImageFilter {

		private DisabledFilter() {

			// The result depends only on the colour, so an indexed image can be filtered through
			// its colour table alone.
			canFilterIndexColorModel = true;
		}

//==============================================================================
/**
	* Converts a pixel to an opaque gray, using the mean of its red, green
	* and blue components.
	*
	* @param		nX	- the column to be processed.
	* @param		nY	- the row to be processed.
	* @param		nRGB	- the original color (possibly alpha).
	*
	* @return		The gray color of the pixel.
	*/
		public int filterRGB(int nX,
												 int nY,
												 int nRGB) {

		int nRed;
		int nGreen;
		int nBlue;
		int nIntensity;

			// Get 0-255 values for the RGB components.

		nRed   = (nRGB & 0x00ff0000) >> 16;
		// Example: 0x80FF8040 gives red 255, green 128 and blue 64, an intensity of 447/3 = 149,
		// and the return value 0xFF959595; the original alpha is dropped.
		nGreen = (nRGB & 0x0000ff00) >> 8;
		nBlue  = (nRGB & 0x000000ff);

			// Get intensity.

		nIntensity  = (nRed + nGreen + nBlue) / 3;

			// Reconstruct RGB value for image.

		return 0xff000000 | (nIntensity << 16) | (nIntensity << 8) | nIntensity;
	}
	}
}
