/*
 * Paints one boxmodel table cell by handing JTable a single inner JLabel whose paint method draws
 * everything directly with Graphics, instead of using label text. getTableCellRendererComponent
 * stores the model and the selected flag in shared fields, and the same label is returned for
 * every cell, so those fields must be set before each paint. setModel derives a mode character
 * from the card model's display format. paint uses it to choose a multi-line box layout, a one- or
 * two-line summary, or a single MARC field line. Each layout first calls fillBackground for the
 * status colour and any corner marker, then draws text with helpers that crop it to the cell width
 * and mirror left/right placement when orientation is right-to-left.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class boxrenderer extends SierraJLabel
implements TableCellRenderer {

    static private int m_nLines = 5;
    /**
     * Border width in pixels; also used as the inset from the cell edge when text is
     * right-aligned, so the text does not run under the border.
     */
    static private int m_nBorderThickness = 3;

    /**
     * Static, so shared by every renderer; drawSuppressString looks up its display strings through
     * it.
     */
    static private milstring m_String = milstring.getInstance();

    private boxmodel m_Model;
    /**
     * Layout selector 'C', 'L' or 'M'; any other value makes paint draw nothing except the
     * selection border.
     */
    private char m_nMode;
    private boolean m_bSelected;
    private JLabel m_Label;
    private LineBorder m_LineBorder;
    /**
     * Set only in the constructor, so later changes to the default orientation do not affect an
     * existing renderer.
     */
    private boolean m_bL2R = true;

    public boxrenderer()
    {
        super();
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            m_bL2R = true;
        else
            m_bL2R = false;
        m_LineBorder = (LineBorder) BorderFactory.createLineBorder(Color.black,
                        m_nBorderThickness);

        // paint never calls super.paint, so no label text or icon is painted; it reads m_Model,
        // m_nMode and m_bSelected from the enclosing renderer at paint time.
        m_Label = new JLabel ()
        {
            @Override
            public void paint(Graphics g)
            {
                Color saved = g.getColor();
                g.setColor(m_Model.getStringColor());
                switch (m_nMode)
                {
                    case 'C':
                        drawBox(g, getFontMetrics( getFont()), getSize(null));
                        break;
                    case 'L':
                        drawLine(g, getFontMetrics( getFont()), getSize(null));
                        break;
                    case 'M':
                        drawMarc(g, getFontMetrics( getFont()), getSize(null));
                        break;
                }
                g.setColor(saved);

                // The line border is painted only for selected cells; unselected cells get no
                // outline.
                if (m_bSelected) paintBorder(g);
            }
        };
        m_Label.setBorder(m_LineBorder);
    }

    // Implements TableCellRenderer.
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                boolean isSelected, boolean hasFocus,
                                                int row, int column)
    {
        // Any value that is not a boxmodel, null included, gives back null rather than a
        // component.
        if ( (value instanceof boxmodel) == false) return null;

        setModel((boxmodel) value);
        m_bSelected = isSelected;

        return m_Label;
    }

    public void setModel(boxmodel model)
    {
        m_Model = model;
        // A null model falls back to box mode 'C'; otherwise the mode is the display format
        // character reached through the link, cardlet and card models.
        if (m_Model == null)
            m_nMode = 'C';
        else
            m_nMode = m_Model.getLinkModel().getCardletModel().getCardModel().getDispFmt();
    }

    // render box cardlet
    private void drawBox(Graphics g, FontMetrics fm, Dimension rect)
    {
    // Text row counter; each helper puts the baseline of row n at n * font height + ascent.
    int line_num = 0;
    String str;

        fillBackground(g, fm, rect);

        // draw 'suppressed'
        if (m_Model.isBoxSuppressed()) drawSuppressString(g, fm, rect);

        // draw 1st line: cover
        str = m_Model.getCoverStr();
        Color savedColor = g.getColor();
        g.setColor(m_Model.getStringColor());
        drawStringRightRTL(g, fm, rect, str, line_num++);

        // With status 'N' the status and date rows are skipped, so the rows are cover 0 and note
        // 1, and the method returns after the note. Any other status gives cover 0, status 1, date
        // 2, note 3, then issue and copies on row 4.
        if (m_Model.getStatus() != 'N') {
            // not on order; draw status & arrival date
            str = m_Model.getStatusStr();
            drawStringCenter(g, fm, rect, str, line_num++, true);
            str = m_Model.getTransDateStr();
            drawStringCenter(g, fm, rect, str, line_num++, false);
        }

        loginOptions opts = optionscache.getInstance();
        // Any option value other than "public", including the default "staff", shows the staff
        // note.
        String value = opts.getValue(OptionKey.BOX_DISPLAY_NOTE, "staff");
        Font origFont = g.getFont();


        // draw the note; an asterisk marks that the other note exists
        if (value.equals("public")) {
            str = m_Model.getNote();
            // The asterisk goes on row line_num - 1, the row just drawn: the date row, or the
            // cover row when status is 'N'. It uses a bold font 6 points larger, but it is
            // positioned with the original font metrics.
            if (m_Model.getStaffNote().length() != 0) {
                Font asteriskFont = new Font(origFont.getFontName(), Font.BOLD, origFont.getSize()+6);
                g.setFont( asteriskFont );
                drawStringRightRTL(g, fm, rect, "*", line_num - 1);
            }
        }
        else {
            str = m_Model.getStaffNote();
            if (m_Model.getNote().length() != 0) {
                Font asteriskFont = new Font(origFont.getFontName(), Font.BOLD, origFont.getSize()+6);
                g.setFont( asteriskFont );
                drawStringRightRTL(g, fm, rect, "*", line_num - 1);
            }
        }

        // The original font is restored so the note is drawn at the cell's normal size and not in
        // the asterisk font.
        g.setFont( origFont );
        drawStringCenter(g, fm, rect, str, line_num++, false);

        if (m_Model.getStatus() == 'N') return; // on order need nothing else

        // draw last line: issue
        str = m_Model.getIssueStr() + "  " + m_Model.getAltIssueStr();
        // Issue and copy count share one row at opposite edges; only the second call advances
        // line_num.
        drawStringLeftRTL(g, fm, rect, str, line_num );

        // draw # of copies
        int nCopies = m_Model.getCopies();
        // A zero or negative count leaves the right side of the row blank.
        if (nCopies <=0) 
            str = "";
        else
            str = "" + m_Model.getCopies();
        drawStringRightRTL(g, fm, rect, str, line_num++);
        
        g.setColor(savedColor);
    }// end of render box cardlet --------------------------------------

    private void drawLine(Graphics g, FontMetrics fm, Dimension rect)
    {
        String str;
        // x is the width of any link marker drawn by fillBackground, so left-to-right text starts
        // after it.
        int x = fillBackground(g, fm, rect);
        int y = fm.getAscent();

        if (m_Model.isBoxSuppressed())
            drawSuppressString(g, fm, rect);

        boolean bOtherNote = false;
        loginOptions opts = optionscache.getInstance();
        String value = opts.getValue(OptionKey.BOX_DISPLAY_NOTE, "staff");
        
        if (value.equals("public")) {
            str = m_Model.getNote();
            if (m_Model.getStaffNote().length() != 0) {
                bOtherNote = true;
            }
        }
        else {
            str = m_Model.getStaffNote();
            if (m_Model.getNote().length() != 0) {
                bOtherNote = true;
            }
        }

        // The note gets the first line only when it is non-empty; otherwise the summary moves up
        // to the first line.
        if ( (str != null) && (str.length() > 0) )
        {
            str = cropString(fm, rect, str);
            drawlineLorR(g, fm, rect, str, x, y);
            y += fm.getHeight();
        }

        StringBuffer sb;
        String status = m_Model.getStatusStr();
        sb = new StringBuffer(status);
        sb.append(" on ");
        sb.append(m_Model.getTransDateStr());
        sb.append(" ");

        if (bOtherNote)
            sb.append("* ");

        sb.append(m_Model.getIssueStr());
        sb.append(" ");
        sb.append(m_Model.getAltIssueStr());
        sb.append(" ");
        sb.append(m_Model.getCoverStr());
        // Copy suffix: 2 gives ", 2 copies", 1 gives ", 1 copy", and 0 or less adds nothing.
        int revd = m_Model.getCopies();
        String received = "";
        if (revd > 0) {
            received = received + ", " + m_Model.getCopies();
            if (revd > 1)
                received = received + " copies";
            else
                received = received + " copy";
        }
        sb.append(received);
        
        // A white block the width of the status text only is drawn behind it, at the marker offset
        // in left-to-right mode or against the right inset in right-to-left mode. The +3 moves the
        // block down toward the baseline.
        if (m_bSelected) 
        {
            Color savedColor = g.getColor();
            int wid = fm.stringWidth(status);
            g.setColor(Color.white);
            int xBlock = m_bL2R ? x : rect.width - wid - m_nBorderThickness;
            g.fillRect(xBlock, y - fm.getHeight() + 3,
                    wid, fm.getHeight());
            g.setColor(savedColor);
        };
        str = cropString(fm, rect, sb.toString());
        drawlineLorR(g, fm, rect, str, x, y);
    }
    
    private void drawlineLorR(Graphics g, FontMetrics fm,
                Dimension rect, String str, int x, int y)
    {
        // In right-to-left mode x is ignored and the string is right-aligned against the border
        // inset, so the marker offset does not apply.
        if (m_bL2R)
            g.drawString(str, x, y);
        else
            g.drawString(str, rect.width - fm.stringWidth(str) -
                m_nBorderThickness, y);
    }

    private void drawMarc(Graphics g, FontMetrics fm, Dimension rect)
    {
        String str;

        fillBackground(g, fm, rect);

        if (m_Model.isBoxSuppressed())
            drawSuppressString(g, fm, rect);

        // draw the line
        int y_off = fm.getAscent();
        StringBuffer fldBuf = new StringBuffer();
        
        // Tag, both indicators and content are joined with no separators and cropped as one
        // string; x is 0 because fillBackground draws no marker in 'M' mode.
        FieldSpec.Var fldSpec = m_Model.getMarcDefined();

        fldBuf.append(fldSpec.getMARCTag());
        fldBuf.append(fldSpec.getMARCIndicator1());
        fldBuf.append(fldSpec.getMARCIndicator2());
        fldBuf.append(fldSpec.getContent());

        g.setColor(m_Model.getStringColor());
        str = cropString(fm, rect, fldBuf.toString());
        drawlineLorR(g, fm, rect, str, 0, y_off);
    }

    /**
     * Paints the background for both line and box representation of the
     * renderer. Returns the horizontal offset taken by a link type marker.
     */
    private int fillBackground(Graphics g, FontMetrics fm, Dimension rect)
    {
    Color savedColor = g.getColor();

        // draw background
        if (m_bSelected)
        {
            // Selected cells use a darker shade of the status colour, and the text helpers draw
            // over it.
            g.setColor( m_Model.getStatusStrColor().darker());
            g.fillRect( 0, 0, rect.width, rect.height);
        }
        else
        {
            g.setColor( m_Model.getStatusStrColor());
            g.fillRect( 0, 0, rect.width, rect.height);
        }
        
        g.setColor(savedColor);

        // if MARC mode; nothing else need be drawn
        if (m_nMode == 'M')
            return 0;

        int lineNum = 0;

        // draw the triangle
        if (m_Model.getLinkModel().getType() == 854)
        {
            drawTriangle(g, 0, 0);
            drawStringLeft(g, fm, rect, " S", lineNum);
            return fm.stringWidth(" S  ");
        }
        else
            if (m_Model.getLinkModel().getType() == 855)
            {
                drawTriangle(g, 0, 0);
                drawStringLeft(g, fm, rect, " I", lineNum);
                return fm.stringWidth(" I   ");
            }
        return 0;
    }

    private void drawTriangle(Graphics g, int x, int y)
    {
    Polygon P = new Polygon();

        Color savedColor = g.getColor();
        // The triangle contrasts with the background: the plain status colour on a darker selected
        // background, and a brighter colour on the normal background.
        if (m_bSelected)
            g.setColor( m_Model.getStatusStrColor());
        else
            g.setColor( m_Model.getStatusStrColor().brighter());

        // A right triangle with 30-pixel legs whose right angle is at (x, y).
        P.addPoint(x, y);
        P.addPoint(x + 30, y);
        P.addPoint(x, y + 30);
        g.fillPolygon(P);

        g.setColor(savedColor);
    }

    private void drawStringLeft(Graphics g, FontMetrics fm, Dimension rect,
                                String str, int lineNum)
    {
    int x, y;

        x = m_nBorderThickness;
        // Example: font height 15, ascent 12 and lineNum 2 give a baseline y of 42.
        y = lineNum * fm.getHeight() + fm.getAscent();
        g.drawString(cropString(fm, rect, str), x, y);
    }

    private void drawStringLeftRTL(Graphics g, FontMetrics fm, Dimension rect,
                                String str, int lineNum)
    {
        if (m_bL2R)
            drawStringLeft(g, fm, rect, str, lineNum);
        else
            drawStringRight(g, fm, rect, str, lineNum);
    }

    private void drawStringRight(Graphics g, FontMetrics fm, Dimension rect,
                                String str, int lineNum)
    {
    int x, y;
    String sTmp;

        sTmp = cropString(fm, rect, str);
        // Example: cell width 200 and cropped text width 50 give x = 200 - 50 - 3 = 147.
        x = rect.width - fm.stringWidth(sTmp) - m_nBorderThickness;
        y = lineNum * fm.getHeight() + fm.getAscent();
        g.drawString(sTmp, x, y);
    }

    private void drawStringRightRTL(Graphics g, FontMetrics fm, Dimension rect,
                                String str, int lineNum)
    {
        if (m_bL2R)
            drawStringRight(g, fm, rect, str, lineNum);
        else
            drawStringLeft(g, fm, rect, str, lineNum);
    }


    private void drawStringCenter(Graphics g, FontMetrics fm, Dimension rect,
                                String str, int lineNum, boolean bReverse)
    {
        String sTmp;
        sTmp = cropString(fm, rect, str);
        int wid = fm.stringWidth(sTmp);
        // Integer centring: cell width 200 and text width 51 give x = 74.
        int x = (rect.width - wid) / 2;
        int y = lineNum * fm.getHeight() + fm.getAscent();
        
        if (bReverse && m_bSelected)
        {
            Color savedColor = g.getColor();
            g.setColor(Color.white);
            g.fillRect(x, y - fm.getHeight() + 3,
                    wid, fm.getHeight());
            g.setColor(savedColor);
        };
        g.drawString(sTmp, x, y);
    }

    private void drawSuppressString(Graphics g, FontMetrics fm,
                                    Dimension rect)
    {
        // set big font for this one
        Font font = new Font(g.getFont().getFontName(),
                            Font.BOLD, 30);
        FontMetrics BIG_FM = g.getFontMetrics(font);
        
        Color savedColor = g.getColor();
        Font savedFont = g.getFont();
        
        if (m_bSelected) 
            g.setColor( m_Model.getStatusStrColor());
        else
            g.setColor( m_Model.getStatusStrColor().brighter());

        g.setFont(font);

        String suppressStr;
        int width;

        // Both branches centre horizontally, and x becomes negative when the text is wider than
        // the cell. Box mode puts the baseline at height - fontHeight/3, and other modes at height
        // - fontHeight/4. For height 80 and font height 15 that gives 75 and 76.
        if (m_nMode == 'C')
        {
            suppressStr = m_String.getString("S");
            width = rect.width - BIG_FM.stringWidth(suppressStr);
            g.drawString( suppressStr,
                        (int) (0 + width / 2.0),
                        (int) (0 + rect.height - fm.getHeight() / 3.0));
        }
        else // display message on lines mode
        {
            suppressStr = m_String.getString("S   u   p   p   r   e   s   s   e   d");
            width = rect.width - BIG_FM.stringWidth(suppressStr);
            g.drawString( suppressStr,
                        (int) (0 + width / 2.0),
                        (int) (0 + rect.height - fm.getHeight() / 4.0));
        }
        g.setFont(savedFont);
        g.setColor(savedColor);

    }

    /**
     * Returns the longest prefix whose summed character widths fit within rect.width, but the
     * first character is always kept. Example: with 8-pixel characters and width 20, the total
     * after index 2 is 24, so two characters are returned.
     */
    private String cropString(FontMetrics fm, Dimension rect, String str)
    {
        // 'error' check
        if (str.length() == 0)
            return str;

        // figure out how many chars we need to crop
        char[] chars = str.toCharArray();
        int nTotal = fm.charsWidth(chars, 0, 1);
        for (int i=1; i<chars.length; i++)
        {
            nTotal += fm.charsWidth(chars, i, 1);
            if (nTotal > rect.width)
                return str.substring(0, i);
        }
        return str;
    }

}
