/*
 * Builds the scanner settings form shown in the scan dialog and turns its choices into settings on
 * a Twain object. One shared instance holds combos for resolution, pixel type, orientation, paper
 * size and units, a feeder checkbox, and an inner preview panel where the user can adjust a
 * selection box over a low-resolution prescan. Combo changes go through itemStateChanged, which
 * either resets the preview box or refreshes its size label. The box is kept in 30 units per inch,
 * and getFrame and scale convert it to TWAIN inches or pixels at the chosen resolution.
 */
package com.taltalix.media.scanner;

import SK.gnome.twain.Twain;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.media.DigiObj;
import com.taltalix.media.ImagePanel;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

@SuppressWarnings({ "nls"})
class ScannerOptionsPanel extends iiipanel implements ItemListener
{
    // These are display keys passed through m_String.getString. The getters compare the combo
    // selection with the same translated string, so item text and these keys must stay in step.
    private static final String BW = "1-bit B&W";
    private static final String GRAY = "8-bit Grayscale";
    private static final String INDEXED = "8-bit Indexed Color";
    private static final String RGB = "24-bit RGB Color";
    private static final String PORTRAIT = "Portrait";
    private static final String LANDSCAPE = "Landscape";
    private static final String PAPER_STAND = "8.5\" x 11\"";
    private static final String PAPER_A4 = "A4";
	private static final String PIXELS ="PIXELS";
	private static final String INCHES ="INCHES";
	
    // Paper boxes use preview units of 30 per inch. Letter is 255/30 = 8.5 by 330/30 = 11, and A4
    // is 248/30 ≈ 8.27 by 351/30 = 11.7.
    private static final Rectangle    PAPER_STAND_RECT = new Rectangle(0,0,255,330);
    private static final Rectangle    PAPER_A4_RECT = new Rectangle(0,0,248,351);

    private static final Logger logger = Logger.getLogger(ScannerOptionsPanel.class);
    private static final milstring m_String = milstring.getInstance();
    // Created lazily by getInstance and reused for every scan dialog, so selections carry over
    // from one scan to the next.
    private static ScannerOptionsPanel    m_ScannerOptionsPanel = null;
    
    private final JComboBox<String> resolutionCob = new SierraJComboBox<String>();
    private final JComboBox<String> typeCob = new SierraJComboBox<String>();
    private final JComboBox<String> orientationCob = new SierraJComboBox<String>();
    private final JComboBox<String> paperSizeCob = new SierraJComboBox<String>();
    private final JCheckBox useADFCb = new SierraJCheckBox(m_String.getString("Use Automatic Document Feeder"));
	private final JComboBox<String> scanUnitsCob = new SierraJComboBox<String>();
    private final ScannerPreviewPanel m_PreviewPanel;
    //for showing difference between prescan and build-in ui
    private boolean      m_bUsePreview = true;

    private ScannerOptionsPanel()
    {
        // The combo is editable so any dpi can be typed. getResolution parses the text, so it must
        // be an integer string or Integer.valueOf throws NumberFormatException.
        resolutionCob.setEditable(true);
        resolutionCob.addItem("75");
        resolutionCob.addItem("150");
        resolutionCob.addItem("300");
        // Resolution and type changes only refresh the preview's pixel and KB label. Orientation
        // gets no listener because updateInfo does not use it.
        resolutionCob.addItemListener(this);

        typeCob.addItem(m_String.getString(BW));
        typeCob.addItem(m_String.getString(GRAY));
        typeCob.addItem(m_String.getString(RGB));
        typeCob.addItemListener(this);

        orientationCob.addItem(m_String.getString(PORTRAIT));
        orientationCob.addItem(m_String.getString(LANDSCAPE));       
        
        paperSizeCob.addItem(m_String.getString(PAPER_STAND));
        paperSizeCob.addItem(m_String.getString(PAPER_A4));
        paperSizeCob.addItemListener(this);

		scanUnitsCob.addItem(m_String.getString(PIXELS));
		scanUnitsCob.addItem(m_String.getString(INCHES));
		

        // Created after paperSizeCob is filled, because getPaperSize reads its selection (the
        // first item, letter) for the initial box. pack must come after this, since it adds this
        // panel.
        m_PreviewPanel = new ScannerPreviewPanel(getPaperSize());
        pack();
    }

    public static ScannerOptionsPanel getInstance()
    {
        if (m_ScannerOptionsPanel == null) 
        	m_ScannerOptionsPanel = new ScannerOptionsPanel();
        return m_ScannerOptionsPanel;
    }

    @Override
    public void pack() {
        JPanel panel = new JPanel();
        // Five rows holding ten components make GridLayout compute ceil(10/5) = 2 columns, so each
        // label sits to the left of its combo.
        panel.setLayout(new GridLayout(5,1));
        panel.add(computil.getJLabel("Resolution")); //$NON-NLS-1$
        panel.add(resolutionCob);
        panel.add(computil.getJLabel("Scan Type")); //$NON-NLS-1$
        panel.add(typeCob);
        panel.add(computil.getJLabel("Orientation")); //$NON-NLS-1$
        panel.add(orientationCob);
        panel.add(computil.getJLabel("Paper Size")); //$NON-NLS-1$
        panel.add(paperSizeCob);
		panel.add(computil.getJLabel("Scan In")); //$NON-NLS-1$
		panel.add(scanUnitsCob);

        JPanel subPanel = new JPanel();
        subPanel.add(useADFCb);

        JPanel wholePanel = new JPanel(new stacklayout(5));
        wholePanel.add(panel);
        wholePanel.add(subPanel);
        wholePanel.setBorder(BorderFactory.createEmptyBorder(60,0,0,0));
        // Splits the panel into two equal halves, with the form column on the left and the preview
        // on the right.
        setLayout(new GridLayout(1,2));
        add(wholePanel);
        add(m_PreviewPanel);
    }

    // Copies the form onto a Twain object before a non-advanced scan. The selection frame is only
    // sent when m_bUsePreview is set, and it is computed at the resolution just applied so that
    // pixel units line up.
    void populateTwain(Twain twain)
    {
        double res = getResolution();
        twain.setXResolution(res);
        twain.setYResolution(res);
        twain.setPixelType(getType());
        twain.setOrientation(getOrientation());
        twain.setAutoFeed(isUseADF());
        twain.setFeederEnabled(isUseADF());
        if (isUseADF())
        	twain.setTransferCount(-1);
        if(m_bUsePreview)
        {
            Rectangle2D.Double frame = m_PreviewPanel.getFrame(res);
           
        	twain.setCurrentUnits(getUnits());
            // Twain takes left, top, right and bottom, so width and height are added back onto the
            // origin.
            twain.setFrame(frame.x, frame.y,
                frame.x + frame.width, frame.y + frame.height);
        }
    }
    
	// TWAIN unit codes: 0 = inches, 5 = pixels
	private short getUnits()
	{
		String sType= (String)scanUnitsCob.getSelectedItem();
		if (m_String.getString(PIXELS).equals(sType))
			return 5;
		if (m_String.getString(INCHES).equals(sType))
			return 0;
		return 0;
	}

    private int getResolution()
    {
       return Integer.valueOf((String)resolutionCob.getSelectedItem()).intValue();
    }
        
    // TWAIN pixel types: 0 = B&W, 1 = gray, 2 = RGB, 3 = palette
    short getType()
    {
        // The codes match getBitsPerPixel and getImageFromScannedImage. An unmatched or null
        // selection falls back to 0, B&W.
        String sType = (String)typeCob.getSelectedItem();
        if (m_String.getString(BW).equals(sType)) return 0;
        if (m_String.getString(GRAY).equals(sType)) return 1;
        if (m_String.getString(RGB).equals(sType)) return 2;
        if (m_String.getString(INDEXED).equals(sType)) return 3;
        return 0;
    }

    // Returns one of the shared constant rectangles; any selection other than A4 yields letter.
    private Rectangle getPaperSize()
    {
        String sPaper = (String)paperSizeCob.getSelectedItem();
        if (m_String.getString(PAPER_A4).equals(sPaper))
        { 
            return PAPER_A4_RECT;
        }
        else
        {
            return PAPER_STAND_RECT;
        }
    }


    private short getOrientation()
    {
        String sOrientation = (String)orientationCob.getSelectedItem();
        if (m_String.getString(PORTRAIT).equals(sOrientation)) return 0;
        // Landscape maps to TWAIN orientation code 3, and anything else is treated as portrait, 0.
        if (m_String.getString(LANDSCAPE).equals(sOrientation)) return 3;
        return 0;
    }


    boolean isUseADF()
    {
        return useADFCb.isSelected(); 
    }
    
    // doScan calls this so the feeder checkbox is only usable when the caller allows ADF. It does
    // not clear an existing check, and isUseADF still reads it.
    void setEnabledADF(boolean b)
    {
        useADFCb.setEnabled(b);
    }

    void setImageType(DigiObj.Type type)
    { 
        // JPEG drops the 1-bit choice, leaving 2 items, while other types get 3. The early return
        // leaves the combo and its selection untouched when the item count already fits the type.
        boolean bIsJpeg = type.equals(DigiObj.Type.valueOf("JPEG"));
        if ((bIsJpeg && (typeCob.getItemCount() == 2)) ||
            (!bIsJpeg && (typeCob.getItemCount() == 3)))
             return;
        // The listener is detached during the rebuild so removing and adding items fires no
        // preview updates. The first item added becomes the selection.
        typeCob.removeItemListener(this);
        typeCob.removeAllItems();
        if (!bIsJpeg)
            typeCob.addItem(m_String.getString(BW));
        typeCob.addItem(m_String.getString(GRAY));
        typeCob.addItem(m_String.getString(RGB));
        typeCob.addItemListener(this);
    }
    

    public void itemStateChanged(ItemEvent e)
    {
        // A paper size change resets the box to the new page, while resolution or type changes
        // only recompute the label.
        if(e.getSource().equals(paperSizeCob)) {
            m_PreviewPanel.reset(getPaperSize());
        }
        else
            m_PreviewPanel.updateInfo();
    }


    // An inner, non-static class, so it can read the outer combos through getResolution, getType
    // and getUnits and can set m_bUsePreview.
    private class ScannerPreviewPanel extends iiipanel implements ActionListener, iiieventlistener
    {
        private ImagePanel m_ImagePanel = new ImagePanel();
        private JButton    m_PrescanBtn = computil.getJButton("&Prescan"); //$NON-NLS-1$
        private JLabel     m_Label = computil.getJLabel("Preview"); //$NON-NLS-1$

        ScannerPreviewPanel(Rectangle paperSize)
        {
            // The preferred size is one unit larger than the largest paper box (255 wide, 351
            // high), so the whole page fits.
            m_ImagePanel.setPreferredSize(new Dimension(256, 352));
            m_ImagePanel.setBorder(BorderFactory.createEtchedBorder());
            m_ImagePanel.setAlwaysShowBox();
            m_ImagePanel.setBox(paperSize);
            m_ImagePanel.addIIIEventListener(this);
            m_PrescanBtn.addActionListener(this);
            pack();
        }

        /**
         * Replaces the selection box with the full page and refreshes the label. It runs when the
         * paper size changes and before each prescan.
         */
        void reset(Rectangle paperSize)
        {
            m_ImagePanel.setBox(paperSize);
            m_ImagePanel.repaint();
            updateInfo();
        }

        @Override
        public void pack()
        {
            // removeAll lets pack run again without duplicating children.
            removeAll();
            setLayout(new BorderLayout());
            add(new JScrollPane(m_ImagePanel), BorderLayout.CENTER);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(m_PrescanBtn);
            add(panel, BorderLayout.SOUTH);
            panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(m_Label);
            add(panel, BorderLayout.NORTH);
        }

        public void actionPerformed(ActionEvent ae)
        {
            Object source = ae.getSource();
            if (source.equals(m_PrescanBtn))
            {
                // Prescan resets the box to the full page and then scans it at a fixed 75 dpi,
                // with the source interface hidden, feeder off and orientation 0. The preview
                // therefore always shows the whole sheet, whatever the form says.
                busyCursor();
                ScannerOptionsPanel.this.m_PreviewPanel.reset(getPaperSize());
                Twain twain = new Twain();
                twain.setXResolution(75);
                twain.setYResolution(75);
                twain.setPixelType(getType());
                twain.setAutoFeed(false);
                // The frame is taken after the reset, so it spans the whole page. In pixel units,
                // 255 box units at 75 dpi become 255 / 30 × 75 = 637.5.
                Rectangle2D.Double frame = getFrame(75);
                twain.setCurrentUnits(getUnits());
                twain.setFrame(frame.x, frame.y,
                    frame.x + frame.width, frame.y + frame.height);
                twain.setOrientation((short) 0);
                twain.setVisible(false);
                MediaTracker mt = new MediaTracker(this);
                // Uses the form's pixel type so the preview matches the chosen colour depth. A
                // null result leaves the previous image shown and the flag unchanged.
                ImageIcon img = ScannerUtilities.doScan(twain, this, mt, getType());
                if (img != null)
                {   
                    m_ImagePanel.setImage(img);
                    m_ImagePanel.repaint();
					m_bUsePreview = true;
                }
                unbusyCursor();
            }
        }

        /**
         * Converts box units to scan pixels at the form resolution; at 300 dpi, a 255-unit width
         * becomes 255 / 30 × 300 = 2550.
         */
        private int scale(int s)
        {
            return (int)((double)s / 30.0 * getResolution());
        }

        /**
         * Estimated size in thousands of bytes. A letter box at 300 dpi in gray is 2550 × 3300 × 8
         * / 8000 = 8415. The long cast makes the whole product long, so large boxes at high dpi do
         * not overflow int.
         */
        private int getKB(Rectangle rect)
        {
            return (int)((long)scale(rect.width) * scale(rect.height) * getBitsPerPixel(getType()) / 8000);
        }

        Rectangle2D.Double  getFrame(double dResolution)
        {
            Rectangle rect = m_ImagePanel.getBox();
            Rectangle2D.Double frame = new Rectangle2D.Double();
            // Pixel units scale by resolution / 30 and inch units by 1 / 30, so in inches a letter
            // box is 8.5 × 11 whatever the dpi.
            double scaleFactor = (getUnits() == 5 ? dResolution : 1.0) / 30.0f;
            frame.x = rect.x * scaleFactor;
            frame.y = rect.y * scaleFactor;
            frame.width = rect.width * scaleFactor;
            frame.height = rect.height * scaleFactor;
            logger.info("frame = "+frame); //$NON-NLS-1$
            if(getUnits()==0)
            {
                double dRight = Math.ceil(frame.x + frame.width);
                double dBottom = Math.ceil(frame.y + frame.height);
                frame.x = Math.floor(frame.x);
                frame.y = Math.floor(frame.y);
                frame.width = dRight - frame.x;
                frame.height = dBottom - frame.y;
            }
            logger.info("frame = "+frame); //$NON-NLS-1$
            return frame;
        }

        //update pixel width/height and its size
        void updateInfo()
        {
            Rectangle rect = m_ImagePanel.getBox();
            StringBuilder sb = new StringBuilder();
            sb.append(scale(rect.width));
            sb.append(" x "); //$NON-NLS-1$
            sb.append(scale(rect.height));
            sb.append("  "); //$NON-NLS-1$
            sb.append(getKB(rect));
            sb.append("KB"); //$NON-NLS-1$
            m_Label.setText(sb.toString());
        }

        /**
         * Only events coming from the image panel are considered; every other source and id is
         * ignored.
         */
        public void processiiievent (iiievent e)
        {
            Object source = e.getSource();
            int id = e.getId();
            if(source instanceof ImagePanel)
            {
                // 102: selection box was modified
                if(id==102)
                    updateInfo();
            }
        }

        /**
         * Bits per pixel for the getType codes. An unknown code gives 0, which makes getKB report
         * 0 KB.
         */
        private int getBitsPerPixel(short type)
        {
            switch(type)
            {
                case 0: return 1;
                case 1: return 8;
                case 2: return 24;
                case 3: return 8;
            }
            return 0;
        }
    }    
}
