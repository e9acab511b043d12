/*
 * Draws one fixed label for the whole of a GlyphView's element, using a TextLayout that is built
 * on first use and reused until the view's font changes. The span, height, ascent, descent,
 * hit-testing and painting methods all go through getLayout, so they share that cached layout.
 * Positions inside the element cannot be addressed. A model position maps to the label's leading
 * or trailing edge, a click snaps to the element's start or end, and line breaking fits either the
 * whole label or none of it.
 */
package com.taltalix.text;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
 * Paints a view's label with a TextLayout, so mixed-direction (bidi) and complex-script labels
 * are shaped and ordered properly. The label stands for the whole of the view's element.
 */
public class FancyGlyphPainter extends GlyphView.GlyphPainter
{
    /**
     * A null or empty segment becomes a single space, because TextLayout rejects an empty string.
     */
    private final String label;
    /**
     * Cached layout and the font it was built for; getLayout rebuilds both when the view's font
     * differs.
     */
    private TextLayout layout;
    private Font layoutFont;

    public FancyGlyphPainter(GlyphView v, Segment label) {
        this.label = (label == null || label.count == 0) ? " " : label.toString();
    }

    private TextLayout getLayout(GlyphView v) {
        Font font = v.getFont();
        if (layout == null || !font.equals(layoutFont)) {
            FontRenderContext frc;
            Container c = v.getContainer();
            if (c != null) {
                frc = c.getFontMetrics(font).getFontRenderContext();
            } else {
                // Without a container, the layout is measured with an identity transform and no
                // antialiasing or fractional metrics.
                frc = new FontRenderContext(null, false, false);
            }
            layout = new TextLayout(label, font, frc);
            layoutFont = font;
        }
        return layout;
    }

    /**
     * The part of the label's advance that the range p0..p1 of the element covers.
     */
    @Override
    public float getSpan(GlyphView v, int p0, int p1, javax.swing.text.TabExpander e, float x) {
        float advance = getLayout(v).getAdvance();
        int len = v.getEndOffset() - v.getStartOffset();
        // A whole or empty element gets the full advance. A part gets a share in proportion to its
        // character count: an advance of 60 over 6 characters, with p0..p1 covering 2, gives 20.
        if (len <= 0 || (p0 <= v.getStartOffset() && p1 >= v.getEndOffset())) {
            return advance;
        }
        return advance * (p1 - p0) / len;
    }

    @Override
    public float getHeight(GlyphView v) {
        TextLayout tl = getLayout(v);
        // Leading is included so that consecutive lines do not touch.
        return tl.getAscent() + tl.getDescent() + tl.getLeading();
    }

    @Override
    public float getAscent(GlyphView v) {
        return getLayout(v).getAscent();
    }

    @Override
    public float getDescent(GlyphView v) {
        return getLayout(v).getDescent();
    }

    @Override
    public void paint(GlyphView v, Graphics g, Shape a, int p0, int p1) {
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        Color fg = v.getForeground();
        if (fg != null) {
            g.setColor(fg);
        }
        TextLayout tl = getLayout(v);
        if (g instanceof Graphics2D) {
            // TextLayout draws from its baseline, so the top of the allocation is moved down by
            // the ascent.
            tl.draw((Graphics2D) g, alloc.x, alloc.y + tl.getAscent());
        } else {
            // Without Graphics2D, drawString is used with the view's font, and the baseline is
            // placed by that font's ascent.
            g.setFont(v.getFont());
            FontMetrics fm = g.getFontMetrics();
            g.drawString(label, alloc.x, alloc.y + fm.getAscent());
        }
    }

    /**
     * The start of the element maps to the leading edge of the label, any other position to
     * its trailing edge.
     */
    @Override
    public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a)
        throws BadLocationException {
        // A copy is made so that the caller's shape is not changed.
        Rectangle alloc = (a instanceof Rectangle) ? new Rectangle((Rectangle) a) : a.getBounds();
        TextLayout tl = getLayout(v);
        boolean leading = pos <= v.getStartOffset();
        boolean ltr = tl.isLeftToRight();
        // For left-to-right text the leading edge is x 0 and the trailing edge is the advance; for
        // right-to-left text they are swapped. For a right-to-left label, the element start
        // therefore gives x = advance.
        float x = (leading == ltr) ? 0 : tl.getAdvance();
        alloc.x += (int) x;
        alloc.width = 0;
        return alloc;
    }

    @Override
    public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        TextLayout tl = getLayout(v);
        TextHitInfo hit = tl.hitTestChar(x - alloc.x, y - alloc.y);
        biasReturn[0] = Position.Bias.Forward;
        // With a 5-character label, insertion index 2 gives 4 < 5 and maps to the start; index 3
        // maps to the end.
        boolean nearStart = hit.getInsertionIndex() * 2 < label.length();
        return nearStart ? v.getStartOffset() : v.getEndOffset();
    }

    /**
     * The label is not broken: the whole element fits or nothing of it does.
     */
    @Override
    public int getBoundedPosition(GlyphView v, int p0, float x, float len) {
        return (len >= getLayout(v).getAdvance()) ? v.getEndOffset() : p0;
    }

    @Override
    public GlyphView.GlyphPainter getPainter(GlyphView v, int p0, int p1) {
        // Every fragment shares this painter and therefore the one cached layout.
        return this;
    }
}
