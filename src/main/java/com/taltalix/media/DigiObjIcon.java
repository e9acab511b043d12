/*
 * Builds a fixed-size Swing panel that shows a media object's thumbnail in the centre and its name
 * underneath, on a raised bevel label. The public constructor scales the given image to fit. The
 * protected one leaves the icon label empty for a subclass to fill through m_icon.
 */
package com.taltalix.media;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DigiObjIcon extends JPanel {
    public static final String VERSION = "150%A% %G% %U%";
    // icon used when no image is given
    private static Icon im_imageIcon = UIManager.getIcon("Tree.leafIcon");
    private JLabel m_label = new JLabel();
    protected JLabel m_icon = new JLabel();
    private Border m_border = BorderFactory.createRaisedBevelBorder();
    private DigiObj m_digiObj;

    /**
     * An icon panel with the object's name and an empty icon, for a subclass to set the icon.
     */
    protected DigiObjIcon(DigiObj digiObj, int nWidth, int nHeight) {
        m_digiObj = digiObj;
        setPreferredSize(new Dimension(nWidth, nHeight));
        setLayout(new BorderLayout());
        m_label.setText(m_digiObj.getName());
        m_label.setBorder(m_border);
        m_icon.setHorizontalAlignment(SwingConstants.CENTER);
        m_icon.setVerticalAlignment(SwingConstants.CENTER);
        add(m_icon, BorderLayout.CENTER);
        add(m_label, BorderLayout.SOUTH);
    }

    public DigiObjIcon(DigiObj digiObj, PlanarImage img, int nWidth, int nHeight) {
        m_digiObj = digiObj;
        setPreferredSize(new Dimension(nWidth, nHeight));
        setLayout(new BorderLayout());
        m_label.setText(m_digiObj.getName());
        m_label.setBorder(m_border);
        m_icon.setHorizontalAlignment(SwingConstants.CENTER);
        m_icon.setVerticalAlignment(SwingConstants.CENTER);
        if (img != null) {
            // Uniform scale that fits the image into the panel minus 20 px of width and 40 px of
            // height. For example, a 400x300 image in a 120x140 panel gives min(100/300, 100/400)
            // = 0.25, so 100x75. Images smaller than that area are enlarged.
            float fScale = Math.min((nHeight - 40) / (float) img.getHeight(),
                    (nWidth - 20) / (float) img.getWidth());
            img = DigiUtilities.doZoom(img, fScale, fScale);
            m_icon.setIcon(new ImageIcon(img.getAsBufferedImage()));
        } else {
            m_icon.setIcon(im_imageIcon);
        }
        add(m_icon, BorderLayout.CENTER);
        add(m_label, BorderLayout.SOUTH);
    }

    @Override
    public Border getBorder() {
        return m_border;
    }

    public DigiObj getDigiObj() {
        return m_digiObj;
    }
}
