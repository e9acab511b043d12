/*
 * Builds the icon for an image object: a given image is scaled to fit the tile, and without one
 * the look-and-feel tree leaf icon is shown.
 */
package com.taltalix.media;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

class DigiObjIconImage extends DigiObjIcon {

	public static final String VERSION =
	"150%A% %G% %U%";

	private static Icon im_imageIcon = UIManager.getIcon("Tree.leafIcon");

	DigiObjIconImage(DigiObj digiObj, ImageIcon img, int nWidth, int nHeight){
		super(digiObj, nWidth, nHeight);

		if (img != null){
			Image im = img.getImage();
			// Height -1 keeps the aspect ratio, so a tile width of 100 gives an 80-pixel-wide
			// image.
			im = im.getScaledInstance(nWidth-20, -1, Image.SCALE_SMOOTH);
			img = new ImageIcon(im);
         	m_icon.setIcon(img);
		} else
			m_icon.setIcon(im_imageIcon);
	}
}
