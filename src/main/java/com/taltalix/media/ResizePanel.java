/*
 * Holds a width and height entry form for resizing an image, with a keep-aspect-ratio check box
 * and a pixel-or-percentage selector. setDefaults has to run first: it records the original size
 * that percentages are taken from and the ratio used to mirror edits, and it is what registers the
 * panel as listener on both fields. While the box is ticked, each edit in one field rewrites the
 * other through handleDocumentEvent. Switching the selector converts the field values between
 * pixels and percent, and getXSize and getYSize turn the current entries into pixels.
 */
package com.taltalix.media;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.iiitextfield;
import com.taltalix.milstring;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResizePanel extends javax.swing.JPanel implements DocumentListener, ActionListener {

    public static final String VERSION = "150%A% %G% %U%";

    public static milstring m_String = milstring.getInstance();
    private iiitextfield m_width;
    private iiitextfield m_height;
    private JCheckBox   m_aspectRatioCb;
    private JComboBox   m_scaleTypeCob;
    private Vector      m_scaleTypes;
    /**
     * Original width divided by height, set only in setDefaults and used to derive one pixel
     * dimension from the other.
     */
    private float       m_aspectRatio;
    /**
     * Original size in pixels from setDefaults; percentage entries are taken of these.
     */
    private int         m_x;
    private int         m_y;
    /**
     * Last selector value acted on, so actionPerformed converts the fields only when the mode
     * actually changes.
     */
    private String      m_sCurrentMode = PIXEL;

    public static final String PIXEL = "Pixel";
    public static final String PERCENTAGE = "Percentage";

    /** Creates a new instance of ResizePanel */
    public ResizePanel() {
        m_width = new iiitextfield( 6 );
        m_height = new iiitextfield( 6 );
        m_width.setAcceptKeys("0123456789");
        m_height.setAcceptKeys("0123456789");
        // Each field gets a range listener with bounds 1 and 5000; it is separate from this
        // panel's own listener, which only setDefaults adds.
        m_width.getDocument().addDocumentListener( new DigiUtilities.DocumentRangeListener(1,5000,m_width) );
        m_height.getDocument().addDocumentListener( new DigiUtilities.DocumentRangeListener(1,5000,m_height) );
        m_aspectRatioCb = new SierraJCheckBox();
        m_aspectRatioCb.setSelected( true );
        m_scaleTypes = new Vector();
        m_scaleTypes.add( m_String.getString( PIXEL ));
        m_scaleTypes.add( m_String.getString( PERCENTAGE ));
        m_scaleTypeCob = new SierraJComboBox( m_scaleTypes );
        m_scaleTypeCob.addActionListener( this );
        pack();
    }

    public void setDefaults( int width, int height ) {
        m_x = width;
        m_y = height;
        // Detaching before setText keeps the new values from being mirrored into the other field
        // with a stale ratio, and removing before adding means a repeated setDefaults still leaves
        // one registration per field.
        m_width.getDocument().removeDocumentListener( this );
        m_height.getDocument().removeDocumentListener( this );
        m_width.setText( String.valueOf(width) );
        m_height.setText( String.valueOf(height) );
        // Float division: 800 by 600 gives about 1.3333; a height of 0 gives an infinite ratio
        // rather than an exception.
        m_aspectRatio = (float)width / (float)height;
        m_width.getDocument().addDocumentListener( this );
        m_height.getDocument().addDocumentListener( this );
        System.out.println("setDefaults("+width+","+height+")");
    }

    public int getXScale() {
        try {
            // Empty or non-digit text makes Integer.valueOf throw, reported as -1; the text is
            // briefly empty during setText, between its remove and insert events.
            Integer scale = Integer.valueOf(m_width.getText());
            return scale.intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getYScale() {
        try {
            Integer scale = Integer.valueOf(m_height.getText());
            return scale.intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getScaleType() {
        return (String)m_scaleTypeCob.getSelectedItem();
    }

    public int getXSize() {
        if ( getScaleType().equals(PIXEL))
            return getXScale();
        // In percentage mode the field holds percent of the original: 50 with m_x of 800 gives
        // 400, truncated toward zero.
        return (int)( ((float)getXScale() / 100.f)*m_x );
    }

    public int getYSize() {
        if ( getScaleType().equals(PIXEL))
            return getYScale();
        return (int)( ((float)getYScale() / 100.f)*m_y );
    }

    /**
     * Adds rows without clearing first, so a second call appends another copy; GridLayout(0,1)
     * stacks any number of rows in one column and GridLayout(0,2) pairs each label with its field.
     */
    public void pack() {
        JPanel p;
        this.setLayout(new GridLayout(0,1));
        p = new JPanel(new GridLayout( 0, 2 ));
        p.add(computil.getJLabel("Width"));
        p.add(m_width);
        p.add(computil.getJLabel("Height"));
        p.add(m_height);
        this.add(p);
        p = new JPanel(new FlowLayout());
        p.add(computil.getJLabel("Maintain Aspect Ratio"));
        p.add(m_aspectRatioCb);
        this.add(p);
        p = new JPanel(new FlowLayout());
        p.add(computil.getJLabel("Select Scale Type"));
        p.add(m_scaleTypeCob);
        this.add(p);
    }

    public void handleDocumentEvent(DocumentEvent e) {
        if ( m_aspectRatioCb.isSelected() ) {
            String sString;
            if ( e.getDocument() == m_width.getDocument() ) {
                // A negative value means the field is empty or unparsable, for example during the
                // remove half of a setText, so the other field is left alone.
                if ( getXScale() < 0 )
                    return;
                // Pixels: height is width divided by the ratio, so 400 with ratio 1.3333 gives
                // 300; a percentage is the same on both axes, so it is copied as is.
                if ( getScaleType().equals(PIXEL) )
                    sString = String.valueOf((int)((float)getXScale()/m_aspectRatio));
                else
                    sString = String.valueOf(getXScale());
                // Detaching stops the height change from re-entering this method and rewriting the
                // width; the equality check skips a setText that would change nothing.
                m_height.getDocument().removeDocumentListener( this );
                if ( ! m_height.getText().equals(sString) )
                    m_height.setText( sString );
                m_height.getDocument().addDocumentListener( this );
            } else if ( e.getDocument() == m_height.getDocument() ) {
                if ( getYScale() < 0 )
                    return;
                // Pixels: width is height times the ratio, so 300 with ratio 1.3333 gives 400
                // after truncation.
                if ( getScaleType().equals(PIXEL) )
                    sString = String.valueOf((int)((float)getYScale()*m_aspectRatio));
                else
                    sString = String.valueOf(getYScale());
                m_width.getDocument().removeDocumentListener( this );
                if ( ! m_width.getText().equals(sString) )
                    m_width.setText( sString );
                m_width.getDocument().addDocumentListener( this );
            }
        }
    }

    public void changedUpdate(DocumentEvent e) {
        handleDocumentEvent( e );
    }

    public void insertUpdate(DocumentEvent e) {
        handleDocumentEvent( e );
    }

    public void removeUpdate(DocumentEvent e) {
        handleDocumentEvent( e );
    }

    public void actionPerformed(ActionEvent e) {
        String sScaleType = getScaleType();
        // The combo can fire again with the same selection, so nothing is converted unless the
        // mode differs from the last one handled.
        if ( m_sCurrentMode.equals( sScaleType ) ) {
            return;
        }
        m_sCurrentMode = sScaleType;
        // To pixels: 50 percent of m_y 600 gives 300. With the ratio box ticked only the height is
        // set and the document listener derives the width, already in the new mode because the
        // selector has changed.
        if ( sScaleType.equals( PIXEL ) ) {
            m_height.setText( String.valueOf( (int)(((float)getYScale()/100.f)*m_y) ) );
            if ( ! m_aspectRatioCb.isSelected()  ) {
                m_width.setText( String.valueOf( (int)(((float)getXScale()/100.f)*m_x) ) );
            }
        } else {
            // To percent: 300 of m_y 600 gives 50; with the ratio box ticked the listener copies
            // that same percentage into the width.
            m_height.setText( String.valueOf( (int)(((float)getYScale()/m_y)*100.f) ) );
            if ( ! m_aspectRatioCb.isSelected()  ) {
                m_width.setText( String.valueOf( (int)(((float)getXScale()/m_x)*100.f) ) );
            }
        }
    }

}
