/*
 * Collects scanner settings in a form and hands them to a TWAIN session, beside a preview pane
 * where a box over a prescanned page selects the area to scan. populateTwain reads the combos and
 * check box, maps the chosen labels to TWAIN codes, and sets resolution, pixel type, orientation,
 * feeder use and, from the preview box, the scan frame. The preview box is measured in thirtieths
 * of an inch: the letter rectangle 255 by 330 is 8.5 by 11 inches times 30, and scale multiplies
 * by dots per inch over 30 to report pixel size and kilobytes. Changes to the resolution, type or
 * paper size combos refresh that report, and a paper size change also resets the box to the whole
 * page.
 */
package com.taltalix.media;

import SK.gnome.twain.Twain;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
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
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ScannerOptionsPanel extends iiipanel implements ItemListener {

    public static final String BW           = "1-bit B&W";
    public static final String GRAY         = "8-bit Grayscale";
    public static final String INDEXED      = "8-bit Indexed Color";
    public static final String RGB          = "24-bit RGB Color";
    public static final String PORTRAIT     = "Portrait";
    public static final String LANDSCAPE    = "Landscape";
    public static final String PAPER_STAND  = "8.5\" x 11\"";
    public static final String PAPER_A4     = "A4";
    public static final String PIXELS       = "PIXELS";
    public static final String INCHES       = "INCHES";


    /**
     * Page sizes in box units of 1/30 inch: 255 x 330 is 8.5 x 11 inches, and 248 x 351 is A4,
     * about 8.27 x 11.69 inches, rounded.
     */
    public static final Rectangle PAPER_STAND_RECT = new Rectangle(0,0,255,330);
    public static final Rectangle PAPER_A4_RECT = new Rectangle(0,0,248,351);

    private static ScannerOptionsPanel m_ScannerOptionsPanel = null;
    public static milstring m_String = milstring.getInstance();

    /**
     * Builds the panel on the first call and returns that same instance on every later one.
     */
    public static ScannerOptionsPanel getInstance() {
        if ( m_ScannerOptionsPanel == null )
            m_ScannerOptionsPanel = new ScannerOptionsPanel();
        return m_ScannerOptionsPanel;
    }

    private JComboBox resolutionCob   = new SierraJComboBox();
    private JComboBox typeCob         = new SierraJComboBox();
    private JComboBox orientationCob  = new SierraJComboBox();
    private JComboBox paperSizeCob    = new SierraJComboBox();
    private JCheckBox useADFCb        = new SierraJCheckBox(m_String.getString("Use Automatic Document Feeder"));
    private JComboBox scanUnitsCob    = new SierraJComboBox();
    /**
     * Created during field initialization, after the combos above exist but before the constructor
     * fills them, so its first getPaperSize sees no selection and falls back to the letter
     * rectangle.
     */
    private ScannerPreviewPanel m_PreviewPanel = new ScannerPreviewPanel();

    private Twain m_Twain;
    /**
     * Controls whether populateTwain sends a scan frame; it starts true and a successful prescan
     * sets it true again.
     */
    private boolean m_bUsePreview = true;

    public ScannerOptionsPanel() {
        // Editable so a resolution other than the three listed can be typed; getResolution parses
        // whatever text is there.
        resolutionCob.setEditable( true );
        resolutionCob.addItem("75");
        resolutionCob.addItem("150");
        resolutionCob.addItem("300");
        // Each listener is attached after its items are added, so filling the combos fires no
        // preview updates during construction.
        resolutionCob.addItemListener( this );
        typeCob.addItem(m_String.getString(BW));
        typeCob.addItem(m_String.getString(GRAY));
        typeCob.addItem(m_String.getString(RGB));
        typeCob.addItemListener(this);
        orientationCob.addItem(m_String.getString(PORTRAIT));
        orientationCob.addItem(m_String.getString(LANDSCAPE));
        paperSizeCob.addItem(m_String.getString(PAPER_STAND));
        paperSizeCob.addItem(m_String.getString(PAPER_A4));
        paperSizeCob.addItemListener( this );
        scanUnitsCob.addItem(m_String.getString(PIXELS));
        scanUnitsCob.addItem(m_String.getString(INCHES));
        pack();
    }

    public void pack() {
        JPanel panel    = new JPanel();
        // Five rows holding ten components makes GridLayout compute two columns, giving five label
        // and combo pairs.
        panel.setLayout( new GridLayout(5,1) );
        panel.add(computil.getJLabel("Resolution"));
        panel.add(resolutionCob);
        panel.add(computil.getJLabel("Scan Type"));
        panel.add(typeCob);
        panel.add(computil.getJLabel("Orientation"));
        panel.add(orientationCob);
        panel.add(computil.getJLabel("Paper Size"));
        panel.add(paperSizeCob);
        panel.add(computil.getJLabel("Scan In"));
        panel.add(scanUnitsCob);

        JPanel subPanel = new JPanel();
        subPanel.add(useADFCb);
        JPanel wholePanel = new JPanel(new stacklayout(5));
        wholePanel.add(panel);
        wholePanel.add(subPanel);
        wholePanel.setBorder(BorderFactory.createEmptyBorder(60,0,0,0));

        // Two equal columns: settings on the left, preview on the right.
        this.setLayout( new GridLayout(1,2) );
        this.add( wholePanel );
        this.add( m_PreviewPanel );
    }

    public void populateTwain( Twain twain ) {
        // One value drives both axes; a non-numeric resolution makes getResolution throw
        // NumberFormatException before any setting reaches the Twain object.
        double res = getResolution();
        twain.setXResolution(res);
        twain.setYResolution(res);
        twain.setPixelType(getType());
        twain.setOrientation(getOrientation());

        twain.setAutoFeed( isUseADF() );
        twain.setFeederEnabled( isUseADF() );
        if ( isUseADF() ) {
            // With the feeder on, -1 is TWAIN's value for an unlimited number of transfers.
            twain.setTransferCount(-1);
        }

        if ( m_bUsePreview ) {
            // The frame comes back in the units getUnits reports, and setFrame takes left, top,
            // right and bottom, so width and height are added to the origin.
            Rectangle2D.Double frame = m_PreviewPanel.getFrame(res);
            twain.setCurrentUnits(getUnits());
            twain.setFrame(frame.x,frame.y,frame.x+frame.width,frame.y+frame.height);
        }
    }

    private short getUnits() {
        String sType = (String)scanUnitsCob.getSelectedItem();
        // Text matching neither label falls through to the inches code 0.
        return sType.equals(m_String.getString(INCHES))             ? (short) 0 :
               sType.equals(m_String.getString(PIXELS))			    ? (short) 5 :
               (short) 0;
    }

    public int getResolution() {
        // Parses the editable text; empty or non-digit text throws NumberFormatException to the
        // caller, including populateTwain and the preview's size report.
        return Integer.valueOf((String)resolutionCob.getSelectedItem()).intValue();
    }

    /**
     * Turns a pixel-type code from getType into bits per pixel: 0 gives 1, 1 and 3 give 8, 2 gives
     * 24, and any other code gives 0, which makes getKB report 0.
     */
    public int getBitsPerPixel(short type) {
        switch ( type ) {
            case 0:
                return 1;
            case 1:
            case 3:
                return 8;
            case 2:
                return 24;
            default:
                return 0;
        }
    }

    public short getType() {
        String sType = (String)typeCob.getSelectedItem();
        // Returns TWAIN pixel-type codes; text matching none of the four labels maps to 0, the
        // same code as black and white.
        return sType.equals(m_String.getString(BW))	        ? (short) 0 :
               sType.equals(m_String.getString(GRAY))	    ? (short) 1 :
               sType.equals(m_String.getString(INDEXED))	? (short) 3 :
               sType.equals(m_String.getString(RGB))	    ? (short) 2 :
               (short) 0;
    }

    public Rectangle getPaperSize() {
        String sPaper = (String) paperSizeCob.getSelectedItem();
        // Comparing from the constant's side lets a null selection, as during construction, fall
        // through to the letter size.
        if (m_String.getString(PAPER_A4).equals(sPaper))
        {
            return PAPER_A4_RECT;
        }
        else
        {
            return PAPER_STAND_RECT;
        }
    }

    public short getOrientation() {
        String sOrientation = (String)orientationCob.getSelectedItem();
        // Only the two listed labels are recognised; anything else falls back to 0, the portrait
        // code.
        return sOrientation.equals(m_String.getString(PORTRAIT))	? (short) 0 :
               sOrientation.equals(m_String.getString(LANDSCAPE))	? (short) 3 :
               (short) 0;
    }

    public boolean isUseADF() {
        return useADFCb.isSelected();
    }

    public void setEnabledADF( boolean b ) {
        useADFCb.setEnabled( b );
    }

    public void setImageType( DigiObj.Type type ) {
        boolean bIsJpeg = type.equals(DigiObj.Type.valueOf("JPEG"));
        // JPEG offers only grayscale and RGB, other types add black and white first; the list is
        // rebuilt only when its item count shows it holds the other set, and the listener is
        // detached so clearing and refilling fire no preview updates.
        if ( (bIsJpeg && typeCob.getItemCount() != 2) || (! bIsJpeg && typeCob.getItemCount() != 3)) {
            typeCob.removeItemListener( this );
            typeCob.removeAllItems();
            if ( ! bIsJpeg )
                typeCob.addItem(m_String.getString(BW));
            typeCob.addItem(m_String.getString(GRAY));
            typeCob.addItem(m_String.getString(RGB));
            typeCob.addItemListener(this);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // A paper size change puts a new full-page box in place and recomputes the label; the
        // other listened combos change only resolution or bit depth, so only the label is
        // recomputed.
        if ( e.getSource().equals(paperSizeCob) ) {
            m_PreviewPanel.reset();
        } else {
            m_PreviewPanel.updateInfo();
        }
    }

    /**
     * Preview pane: an image panel that always shows a selection box starting at the full page, a
     * Prescan button, and a label giving the box size in pixels and kilobytes at the current
     * settings.
     */
    public class ScannerPreviewPanel extends iiipanel implements ActionListener, iiieventlistener {
        private ImagePanel m_ImagePanel  = new ImagePanel();
        private JButton    m_PrescanBtn  = computil.getJButton("&Prescan");
        private JLabel     m_Label       = computil.getJLabel("Preview");

        public ScannerPreviewPanel() {
            // 256 x 352 is just larger than both page rectangles in 1/30 inch units.
            m_ImagePanel.setPreferredSize(new Dimension(256,352));
            m_ImagePanel.setBorder(BorderFactory.createEtchedBorder());
            m_ImagePanel.setAlwaysShowBox( true );
            m_ImagePanel.setBox(getPaperSize());
            m_ImagePanel.addIIIEventListener(this);
            m_PrescanBtn.addActionListener( this );
            pack();
        }

        /**
         * Puts the box back over the whole selected page and refreshes the label; prescan calls it
         * first so the preview scan covers the full page.
         */
        public void reset() {
            m_ImagePanel.setBox(getPaperSize());
            m_ImagePanel.repaint();
            updateInfo();
        }

        public void pack() {
            // Clears the children first, so repeat calls rebuild the layout instead of duplicating
            // it.
            removeAll();
            setLayout(new BorderLayout());
            add(new JScrollPane(m_ImagePanel),BorderLayout.CENTER);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(m_PrescanBtn);
            add(panel, BorderLayout.SOUTH);
            panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(m_Label);
            add(panel,BorderLayout.NORTH);
        }

        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if (source.equals(m_PrescanBtn)) {
                // Both returns below restore the cursor.
                busyCursor();
                m_PreviewPanel.reset();
                Twain twain = new Twain();
                // The prescan uses a fixed 75 dpi over the whole page with no feeder and no
                // rotation, whatever resolution and orientation the form shows; only the pixel
                // type and units come from the form.
                twain.setXResolution(75);
                twain.setYResolution(75);
                twain.setPixelType(getType());
                twain.setAutoFeed( false );
                // Passing 75 makes a pixel-unit frame match the prescan resolution rather than the
                // chosen one.
                Rectangle2D.Double frame = m_PreviewPanel.getFrame(75.0);
                twain.setCurrentUnits( getUnits() );
                twain.setFrame(frame.x,frame.y,frame.x+frame.width,frame.y+frame.height);
                twain.setOrientation((short)0);
                twain.setVisible(false);
                MediaTracker tracker = new MediaTracker(this);
                PlanarImage img = DigiUtilities.doScan( twain, this, tracker,getType() );
                // A null image ends the prescan without replacing the preview image.
                if ( img == null ) {
                    unbusyCursor();
                    return;
                }
                ParameterBlock params = new ParameterBlock();
                params.addSource(img);
                // Scaling by 0.4 with no translation turns 75 dpi into 30 pixels per inch, the
                // box's own units, so the box lines up with the page image.
                params.add(0.4f);
                params.add(0.4f);
                params.add(0.0f);
                params.add(0.0f);
                img =JAI.create("scale", params);
                m_ImagePanel.setImage( img );
                m_ImagePanel.repaint();
                m_bUsePreview = true;
                unbusyCursor();
            }
        }

        private int scale(int x) {
            // Box units to pixels at the chosen resolution: 255 at 300 dpi gives 2550.
            return (int)( ((double)x / 30.) * getResolution() );
        }

        private int getKB(Rectangle rect) {
            // The cast makes the whole product long: letter at 1200 dpi is 10200 x 13200 x 24
            // bits, about 3.2 billion, past the int range. Dividing by 8000 turns bits into
            // kilobytes of 1000 bytes, so letter at 300 dpi in RGB gives 25245.
            return (int)((long)scale(rect.width)*scale(rect.height)*getBitsPerPixel(getType())/8000);
        }

        public Rectangle2D.Double getFrame(double dResolution) {
            Rectangle rect = m_ImagePanel.getBox();
            Rectangle2D.Double frame = new Rectangle2D.Double();
            // units code 5 is pixels, 0 is inches
            double d = (getUnits() == 5) ? dResolution : 1.0;
            // Each box unit is dResolution/30 pixels or 1/30 inch, so x of 15 becomes 150 pixels
            // at 300 dpi or 0.5 inch.
            frame.x = rect.x*(d/30.);
            frame.y = rect.y*(d/30.);
            frame.width = rect.width*(d/30.);
            frame.height = rect.height*(d/30.);
            System.out.println("frame = " + frame);
            if ( getUnits() == 0 ) {
                // In inches the edges are widened outward to whole inches: x 0.5 and width 8.5
                // give left 0, right 9, width 9. Right and bottom are taken before x and y are
                // floored so the frame still covers the original area.
                double dRight = Math.ceil(frame.x + frame.width);
                double dBottom = Math.ceil(frame.y + frame.height);
                frame.x = Math.floor( frame.x );
                frame.y = Math.floor( frame.y );
                frame.width = dRight - frame.x;
                frame.height = dBottom - frame.y;
            }
            System.out.println("frame = " + frame);
            return frame;
        }

        /**
         * Writes, for example, "2550 x 3300  25245KB" for a letter box at 300 dpi in RGB.
         */
        public void updateInfo() {
            StringBuffer sb = new StringBuffer();
            Rectangle rect = m_ImagePanel.getBox();
            sb.append(scale(rect.width));
            sb.append(" x ");
            sb.append(scale(rect.height));
            sb.append("  ");
            sb.append(getKB(rect));
            sb.append("KB");
            m_Label.setText(sb.toString());
        }

        public void processiiievent(iiievent e) {
            Object source = e.getSource();
            int id = e.getId();
            // Only ImagePanel events with id 102 refresh the label; any other event is ignored.
            if ( source instanceof ImagePanel ) {
                switch ( id ) {
                    case 102:
                        updateInfo();
                        break;
                }
            }
        }

    }

}
