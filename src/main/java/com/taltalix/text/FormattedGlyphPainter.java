package com.taltalix.text;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

/**
 * Formatted GlyphPainter for views that display formatted text.
 */
public class FormattedGlyphPainter extends GlyphView.GlyphPainter
{
    // INSTANCE DATA MEMBERS

    /**
     * The FontMetrics for the current font.
     */
    private FontMetrics m_fontMetrics;

    /**
     * The Formatter for this text.
     */
    private Formatter m_formatter;

    /** The size of the formatting used.  */
    protected int m_formatSize;

    /**
     * Formatting characters obtained from the Formatter.
     */
    protected char[] m_formatChars;

    /**
     * The count of formatting markers
     */
    protected int m_markerCount;

    /**
     * The array of indices of the formatting markers from the text.
     */
    protected int[] m_offsets;

    /**
     * The character used for echoing.
     */
    protected char m_echoCharacter;

    /**
     * The formatting buffer containing the formatted text.
     */
    protected char[] m_formattedContent;

    /**
     * Content segment, formatted and accounting for newlines. This buffer
     * only contains non-echoed characters, while retaining the formatting.
     *
     * @see Segment
     */
    protected Segment m_contentBuf = new Segment();

    /**
     * Measured content segment, formatted (but not echoed) and
     * counting for newlines.
     * This buffer is used for width measurement of the entire text.
     *
     * @see Segment
     */
    protected Segment m_measureBuf = new Segment();

    /**
     * A segment for a generic work buffer.
     *
     * @see Segment
     */
    protected Segment m_workBuf = new Segment();

    /**
     * Creates a new Painter.
     *
     * @param v The GlyphView for the text.
     *
     * @param formatter The Formatter for this text.
     */
    public FormattedGlyphPainter(GlyphView v, Formatter formatter)
    {
        super();
        // buildMapping calls the formatter without a null check, so it must be stored before
        // createContent runs.
        m_formatter = formatter;
        // Buffers are built once here; the view must already report its document and offsets.
        // Later edits are picked up only when the owning view calls createContent again.
        createContent(v);
    }

    /**
     * Fetches the Formatter for this glyph.
     *
     * @return the Formatter, which may be <b>null</b> if none exists for this
     *         GlyphPainter view.
     */
    Formatter getFormatter()
    {
        return m_formatter;
    }

    /**
     * Determines the desired span when using this painter together with
     * the given view.  This should at least be the width necessary to
     * represent the view with no wrapping.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     * @param p0 The start offset into the model of the GlyphView for the span.
     * @param p1 The end offset into the model of the GlyphView for the span.
     * @param e  How to expand tabs for the span.
     * @param x  The position where the span will be proposed to be rendered.
     *
     * @return The requested bounds.
     */
    public float getSpan(GlyphView view, int p0, int p1, TabExpander e, float x)
    {
        int width = 0;
        sync(view);
        // A zero format size means there is no formatted buffer, so the raw model text of [p0, p1)
        // is measured with tabs resolved from p0.
        if (m_formatSize == 0)
        {
            Segment txt = view.getText(p0, p1);
            width = Utilities.getTabbedTextWidth(txt, m_fontMetrics, (int)x, e, p0);
        }
        else
        {
            int widthFormat = 0;
            // The measure buffer has every marker replaced by the wide character, so this width
            // leaves room for the widest value the markers could hold.
            if (m_formatter.computeDefaultPreferredWidth())
            {
                widthFormat = Utilities.getTabbedTextWidth(
                        m_measureBuf, m_fontMetrics, 0, e, 0);
            }
            // The whole formatted buffer is measured from x = 0 whatever p0 and p1 are, so the
            // span does not depend on the requested range.
            int widthContent = Utilities.getTabbedTextWidth(m_contentBuf, m_fontMetrics, 0, e, 0);
            // The wider of the reserved layout and the actual content wins, so content wider than
            // the wide-character estimate is never clipped.
            width = Math.max(widthFormat, widthContent);
        }
        return (float)width;
    }

    /**
     * Determines the desired height when using this painter together with
     * the given view.  This is the whole height used by the glyphs and
     * corresponds the span of the view along the y direction.  If the
     * view were along the y axis, this would be the span along the x
     * axis.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     *
     * @return The requested height.
     */
    public float getHeight(GlyphView view)
    {
        sync(view);
        // sync first, since the view's font may have changed since the last call.
        return (float) m_fontMetrics.getHeight();
    }

    /**
     * Fetches the ascent above the baseline for the glyphs
     * corresponding to the given range in the model.  The glyphs
     * can use more than the height of the font for things like
     * underlines, strike-through, etc.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     * @return The ascent for the glyphs.
     */
    public float getAscent(GlyphView view)
    {
        sync(view);
        return (float) m_fontMetrics.getAscent();
    }

    /**
     * Fetches the descent below the baseline for the glyphs
     * corresponding to the given range in the model.  The glyphs
     * can use more than the height of the font for things like
     * underlines, strike-through, etc.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     *
     * @return The descent for the glyphs.
     */
    public float getDescent(GlyphView view)
    {
        sync(view);
        return (float) m_fontMetrics.getDescent();
    }

    /**
     * Paints the glyphs representing the given range.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     * @param g    The Graphics context with which to paint.
     * @param a    Specifies the position and size to paint.
     * @param p0   The start offset into the model. Ranges are
     *             specified as [start, end)
     * @param p1   The end offset into the model. Ranges are specified
     *             as [start, end).
     *
     * @see View#paint
     */
    public void paint(GlyphView view, Graphics g, Shape a, int p0, int p1)
    {
        sync(view);
        // Model offsets are mapped into the formatted buffer, so the literal formatting characters
        // between markers are painted with the range.
        int mp0 = mapOffset(view, p0);
        int mp1 = mapOffset(view, p1);

        TabExpander e = view.getTabExpander();
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();

        int x = alloc.x;

        // mapOffset returns 0 for the view's start offset, so p is 0 and the skipped width covers
        // buffer positions [0, mp0).
        int p = mapOffset(view, view.getStartOffset());
        if (p != mp0)
        {
            // Skip the width of the part of the view before the painted range.
            m_workBuf.array = m_contentBuf.array;
            m_workBuf.offset = p;
            m_workBuf.count = mp0 - p;
            x += Utilities.getTabbedTextWidth(m_workBuf, m_fontMetrics, x, e, p);
        }

        int y = alloc.y;
        // Baseline is top + height - descent; with height 15 and descent 3 the text is drawn at
        // alloc.y + 12.
        y += m_fontMetrics.getHeight() -  m_fontMetrics.getDescent();
        m_workBuf.array = m_contentBuf.array;
        m_workBuf.offset = mp0;
        m_workBuf.count = mp1 - mp0;
        g.setFont(m_fontMetrics.getFont());
        Utilities.drawTabbedText(m_workBuf, x, y, g, e, mp0);
    }

    /**
     * Provides a mapping from the document model coordinate space to the
     * coordinate space of the view mapped to it.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     * @param pos  The position to convert.
     * @param b    The bias toward the previous character or the
     *             next character represented by the offset, in
     *             case the position is a boundary of two views.
     * @param a    The allocated region to render into
     *
     * @return The bounding box of the given position is
     *         returned.
     *
     * @see View#modelToView
     */
    public Shape modelToView(GlyphView view, int pos, Position.Bias b, Shape a)
    {
        sync(view);
        // offs is the logical offset within this view and indexes m_offsets.
        int offs = pos - view.getStartOffset();

        // This shows exactly where you are, or will be if you get off
        // at a given offset

        int origCcount = m_contentBuf.count;
        // count is cut down for a moment so the width is measured only up to the mapped buffer
        // position. It is restored below before anything else reads the buffer.
        if (offs < m_offsets.length)
        {
            // if you're within bounds, then use the offset.
            m_contentBuf.count = m_offsets[offs];
        }
        else if (m_offsets.length > 0)
        {
            if (m_formatter.isSelectAll())
            {
                // for a select-always segment, have the caret positioned
                // at the end of the formatted text
                m_contentBuf.count = m_formatter.getFormatSize(m_contentBuf);
            }
            else
            {
                // past the end &emdash; add 1 if there is anything in the view
                // [note: +1 needed for ornaments on string]
                m_contentBuf.count = m_offsets[m_offsets.length - 1] + 1;
            }
        }
        int rp = Utilities.getTabbedTextWidth(m_contentBuf, m_fontMetrics, 0, view.getTabExpander(), view.getStartOffset());
        m_contentBuf.count = origCcount;

        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
        // A 1-pixel-wide caret box, one font height tall.
        return new Rectangle(alloc.x + rp, alloc.y, 1, m_fontMetrics.getHeight());
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     *
     * @param view The GlyphView which uses this GlyphPainter for rendering.
     * @param fx The X coordinate.
     * @param fy The Y coordinate.
     * @param a  The allocated region to render into.
     * @param bias Used to return the bias of the position
     *
     * @return The location within the model that best represents the
     *         the given view location.
     *
     * @see View#viewToModel
     */
    public int viewToModel(GlyphView view, float fx, float fy, Shape a, Position.Bias[] bias)
    {
        sync(view);
        // The bias is always Forward.
        bias[0] = Position.Bias.Forward;
        int x = (int) fx;
        int y = (int) fy;

        int retValue;
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
        int startOffset = view.getStartOffset();
        int endOffset = view.getEndOffset();
        // Points outside the allocation snap to the first position or to endOffset - 1, so the
        // view's end offset is never returned from these branches.
        if ((y < alloc.y) || (x < alloc.x))
        {
            // point is above or to the left of allocated region
            retValue = startOffset;
        }
        else if ((y > (alloc.y + alloc.height)) ||
            (x > (alloc.x + alloc.width)))
        {
            // point is after the end
            retValue = endOffset - 1; // allow for the ornaments
        }
        else
        {
            int offset = 0;
            try
            {
                // This offset is a position in the formatted buffer, not in the model.
                offset = Utilities.getTabbedTextOffset(
                        m_contentBuf, m_fontMetrics, alloc.x, x,
                        view.getTabExpander(), startOffset);
                int pos;
                // Converts a buffer position to a logical one: the first marker at or after it.
                // With m_offsets {2, 3, 5}, buffer position 4 gives logical 2. With no such marker
                // the buffer position is kept and clamped below.
                for (pos = 0; pos < m_offsets.length; pos++)
                {
                    if (offset <= m_offsets[pos])
                    {
                        offset = pos;
                        break;
                    }
                }
                if (offset > (endOffset - 1)) // allow for the ornaments
                    offset = endOffset - 1;
            }
            // catch in case text size is out-of-sync with content
            catch (ArrayIndexOutOfBoundsException e)
            {
                offset = endOffset - 1; // allow for ornaments
            }
            // The offset is relative to the view, so the view's start is added back.
            retValue = (offset) + startOffset;
        }
        return retValue;
    }

    /**
     * Determines the best location (in the model) to break the
     * given view.  This method attempts to break on a whitespace
     * location.  This method is implemented to delegate to the
     * associated GlyphView views thus allowing them to return the
     * best offset.
     *
     * @param v   View from which to break.  Since most of the
     *            painters are flyweights, they need to get some
     *            context from the view they represent.
     * @param startPos The location in the model where the fragment
     *            should start its representation >= 0.
     * @param x   The graphic location along the axis that the
     *            broken view would occupy >= 0.  This may be
     *            useful for things like tab calculations.
     * @param len the length requested for the break location.
     *
     * @return The bounded position, basically where the
     *         view should break.  The
     *         limits of the bounded range should be given by
     *         p0 and p1.  Returns the modified offset.
     *
     * @see View#getBreakWeight
     */
    public int getBoundedPosition(GlyphView v, int startPos, float x, float len)
    {
        sync(v);
        TabExpander e = v.getTabExpander();
        Segment s = v.getText(startPos, v.getEndOffset());
        int width = (int)(x + len);
        // Passing false means no rounding to the nearest character, so only characters that fit
        // entirely within x + len are counted. The raw model text is measured here, not the
        // formatted buffer.
        int estOffset = Utilities.getTabbedTextOffset(s, m_fontMetrics,
                (int)x, width, e, startPos, false);
        int breakLoc = startPos + estOffset;
        return breakLoc;
    }

    /**
     * Build a map of logical offsets to formatting-character offsets.
     */
    protected void buildMapping(Segment content)
    {
        // A zero size leaves every formatted buffer untouched and m_offsets empty; createContent
        // then shows the raw text.
        m_formatSize = m_formatter.getFormatSize(content);
        if (m_formatSize != 0)
        {
            // Set up the list of markers within the formatted content.
            m_formatChars = m_formatter.getFormatChars(content, ' ');
            // getFormatChars must return at least m_formatSize characters, because both buffers
            // are read that far.
            m_formattedContent = new char[m_formatSize];
            m_contentBuf.offset = 0;
            m_contentBuf.count = m_formatSize;
            m_contentBuf.array = m_formattedContent;

            // '*' is used only to locate markers, so a formatting character that is itself '*'
            // would be taken for a marker.
            char[] measureChars = m_formatter.getFormatChars(content, '*');
            m_measureBuf.offset = 0;
            m_measureBuf.count = m_formatSize;
            m_measureBuf.array = measureChars;

            // Build the offsets for the mapping between the formatting-character
            // offsets and the logical offsets.
            m_markerCount = m_formatter.getMarkerCount(content);
            // The array is sized by the formatter's marker count and then refilled from the '*'
            // positions actually found. More '*' than getMarkerCount reports overruns the array.
            m_offsets = new int[m_markerCount];
            m_markerCount = 0;
            for (int i = 0; i < m_formatSize; i++)
            {
                if (measureChars[i] == '*')
                {
                    m_offsets[m_markerCount++] = i;
                    measureChars[i] = m_formatter.getWideCharacter();
                }
            }
            // Unused slots point one past the last marker. Markers found at 1 and 4 in an array of
            // length 4 give {1, 4, 5, 5}, so trailing logical offsets map to the end of the
            // formatting.
            if (m_markerCount > 0)
            {
                int endOffset = m_offsets[m_markerCount - 1] + 1;
                for (int i = m_markerCount; i < m_offsets.length; i++)
                    m_offsets[i] = endOffset;
            }
            else if ((m_offsets.length == 1) && (m_offsets[0] == 0))
                m_offsets[0] = 1;   // for ornament only things, cannot be at 0

            // Set up the echo character
            //
            m_echoCharacter = m_formatter.getEchoCharacter();
        }
        else
            m_offsets = new int[0];
    }

    /**
     * Protected routine used by the helper-classes to set up the content
     * buffer.
     */
    protected void createContent(GlyphView view)
    {
        Document document;

        // Determine the text properties
        try
        {
            document = view.getDocument();
            view.getElement();
            int p0 = view.getStartOffset();
            int p1 = view.getEndOffset();
            int length = p1 - p0;
            // The Segment may share the document's own array, so it is copied before its last
            // character is changed.
            document.getText(p0, length, m_workBuf);

            // Copy the text, ending it with a newline if the last character
            // is a control character below newline
            if (m_workBuf.count > 0)
            {
                int n = m_workBuf.count; // number of characters in segment
                char[] target = new char[n]; // target buffer
                System.arraycopy(m_workBuf.array, m_workBuf.offset, target, 0, n);
                // Any trailing character below 0x0A, tab included, becomes a newline and is then
                // dropped with it.
                if (target[n - 1] < 0x0A)
                    target[n - 1] = '\n';
                m_workBuf.array = target;
                m_workBuf.offset = 0;
            }

            // Drop the trailing newline of the line
            char[] currentLine = m_workBuf.array;
            int last = m_workBuf.offset + m_workBuf.count - 1;
            if (currentLine[last] == '\n')
                m_workBuf.count--;

            // buildMapping must run before the copy below, since it allocates m_formattedContent
            // and fills m_offsets.
            buildMapping(m_workBuf);
            if (m_formatSize != 0)
            {
                if (m_echoCharacter > 0)
                {
                    // Echoing also hides the formatting characters, not only the markers.
                    for (int i = 0, len = m_formattedContent.length; i < len; ++i)
                        m_formattedContent[i] = m_echoCharacter;
                }
                else
                {
                    // Copy the formatting characters to the formatted buffer.
                    System.arraycopy(m_formatChars, 0, m_formattedContent, 0, m_formatSize);

                    // Copy the characters of the logical text over the formatting
                    // characters at the marker characters.
                    int count = Math.min(m_workBuf.count, m_markerCount);
                    int firstOffset = m_workBuf.offset;

                    for (int i = 0; i < count; i++)
                        m_formattedContent[m_offsets[i]] = m_workBuf.array[i + firstOffset];
                }
            }
            else
                document.getText(p0, length, m_contentBuf);
        }
        catch (BadLocationException e)
        {
            // preclude odd case of e.g. field deleted while rendering
            m_contentBuf.count = 0;
        }
    }

    /**
    * Map from a logical offset to a local offset within the buffer.
    *
    * @param offset the logical offset
    * @return the local offset.
    */
    protected int mapOffset(GlyphView gv, int offset)
    {
        int offs = offset - gv.getStartOffset();
        // The view's start always maps to 0, so formatting characters before the first marker
        // belong to the first painted range.
        if (offs == 0)
            return offs;
        // The view's end, and any offset past the markers, map to the end of the content buffer.
        // Otherwise the marker position is used; with m_offsets {1, 4, 5, 5}, logical 2 maps to 5.
        if (offset == gv.getEndOffset() // handle special case from LabelView
            || offs >= m_offsets.length) // handle offsets after the end
            offset = m_contentBuf.count;
        else if (m_offsets.length > offs)
            offset = m_offsets[offs];
        return offset;
    }

    /**
    * Synchronize cached values.
    */
    void sync(GlyphView v)
    {
        // Initialize the FontMetrics when the font changes
        Font font = v.getFont();
        // FontMetrics are recomputed only when the font changes.
        if ((m_fontMetrics == null) || (! (font.equals(m_fontMetrics.getFont()))))
        {
            Component c = v.getContainer();
            // Before the view has a container, the default toolkit supplies the metrics.
            Toolkit t = (c != null) ? c.getToolkit() : Toolkit.getDefaultToolkit();
            m_fontMetrics = t.getFontMetrics(font);
        }
    }

    /**
     * Returns the String associated with the formatted content of the given
     * Segment.
     *
     * @param formatter the Formatter for the text.
     * @param s the Segment to be formatted.
     * @return the String for the formatted content.
     */
    public static String getFormattedContent(Formatter formatter, Segment s)
    {
        // Allocate the buffer for the formatted content.
        char[] formatChars = formatter.getFormatChars(s, '*');

        // Copy the logical content into the fields.
        char[] values = s.array;
        int offset = s.offset;
        int valueIndex = 0;
        // Markers are filled in order until either the markers or the characters of s run out. If
        // s is shorter, the remaining markers keep '*'.
        for (int i = 0; i < formatChars.length && valueIndex < s.count; i++)
        {
            if (formatChars[i] == '*')
            {
                formatChars[i] = values[offset + valueIndex];
                valueIndex++;
            }
        }

        return (new String(formatChars, 0, formatChars.length));
    }

    /**
     * Adds the text of the given range to the grid formatter.
     */
    public void format(GlyphView view, GridFormatter gf, int p0, int p1)
    {
        // ensure range is valid
        if (p0 < view.getStartOffset())
            p0 = view.getStartOffset();
        if (p1 > view.getEndOffset())
            p1 = view.getEndOffset();

        // The content is rebuilt from the current document before it is mapped and copied.
        createContent(view); // force reload
        int mp0 = mapOffset(view, p0);
        int mp1 = mapOffset(view, p1);
        int len = mp1 - mp0;
        // A range can shrink to nothing once mapped, such as one made only of formatting
        // characters.
        if (len <= 0)
        {
            // can be empty after mapping
            return;
        }

        int cnt = m_contentBuf.count;
        if (cnt == 0)
            return; // text is empty

        // len is capped at the content length.
        if (len > cnt)
            len = cnt;
        char[] ca = new char[len];
        System.arraycopy(m_contentBuf.array, m_contentBuf.offset + mp0, ca, 0, len);

        // ignore trailing end-of-line
        if (ca[len - 1] == '\n')
            len--;

        // scrub out line-separators
        for (int i = 0; i < len; i++)
        {
            // Inner newlines become spaces so the grid cell gets a single line.
            if (ca[i] == '\n')
                ca[i] = ' ';
        }

        gf.addText(new String(ca, 0, len));
    }

    /**
     * Returns the String associated with the printable representation of
     * the view's content, with newlines replaced.
     */
    public String getPrintableText(GlyphView view)
    {
        // Rebuilt from the current document on every call.
        createContent(view); // force reload
        int cnt = m_contentBuf.count;
        if (cnt == 0)
            return ""; // text is empty

        char[] ca = new char[cnt];
        System.arraycopy(m_contentBuf.array, m_contentBuf.offset, ca, 0, cnt);

        // ignore trailing end-of-line
        if (ca[ca.length - 1] == '\n')
            cnt--;
        for (int i = 0; i < cnt; i++)
        {
            if (ca[i] == '\n')
                ca[i] = ' ';
        }

        return new String(ca, 0, cnt);
    }



    // INNER CLASSES

    /**
     *
     * A simple implementation of the Formatter class.
     */
    public static class FormatterAdapter implements Formatter
    {

        // Formatter Implementation

        /**
         * Returns the preferred size taken by the text using this formatter.
         * The default implementation is an unformatted, where the default
         * size is simply the count of characters.
         *
         * @param content the character content
         * @return the size taken when formatted.
         */
        public int getFormatSize(Segment content)
        {
            return content.count;
        }
        /**
         * Returns the array of formatting characters for the given text.
         *
         * @param content the character content.
         * @param fillChar the character placed at each marker position.
         * @return the character array of the formatting characters.
         */
        public char[] getFormatChars(Segment content, char fillChar)
        {
            char[] formatChars = new char[content.count];
            for (int i = 0; i < formatChars.length; i++)
                formatChars[i] = fillChar;
            return formatChars;
        }

        /**
         * Returns the character displayed in place of every character of
         * the formatted content, or 0 if the content is shown as is.
         *
         * @return the echo character.
         */
        public char getEchoCharacter()
        {
            // 0 means no echoing; createContent copies the text itself.
            return (char) 0;
        }

        /**
         * Returns the number of marker characters for the text of the given
         * segment.
         *
         * @param buf the character-content buffer.
         * @return the pad marker count
         */
        public int getMarkerCount(Segment buf)
        {
            return buf.count;
        }

        /**
         * Returns the character that takes up the largest degree of space in the
         * formatting. This is placed into the marker characters when calculating
         * width.
         *
         * @return the wide-formatted character.
         */
        public char getWideCharacter()
        {
            return '0';
        }

        /**
         * Determines if the formatter wants the default width computed. Some
         * formatters are on a field-basis, in which the formatted size is
         * variable, while other formatters have a fixed formatted size.
         * This property has merit for the formatted size, which determines
         * the presentation width of formatted text.
         *
         * @return true if the width of the formatting, with the wide character
         *   at the markers, should be included in the preferred width.
         */
        public boolean computeDefaultPreferredWidth()
        {
            return true;
        }

        /**
         * Returns a data object for the content character buffer based on
         * validation parameters. An unformatted formatter simply returns the
         * string-valued of the specified content.
         *
         * @param content the character content
         * @return the data object content.
         */
        public Object getData(Segment content)
        {
            return ((content != null) ? content.toString()  : "");
        }
        /**
         * Returns a text specification of the data.
         *
         * @param data the data content
         * @return the data converted to a Text representation.
         */
        public String getString(Object data)
        {
            return ((data != null) ? data.toString() : "");
        }

        /**
         * Determines if the text should always be selected upon receiving
         * focus.
         *
         * @return true if the field-format should always be selected.
         */
        public boolean isSelectAll()
        {
            return false;
        }
    }

    /**
     * An interface for the formatting of the logical content for the
     * data model. This is responsible for providing a formatted buffer
     * for the layout of the data.
     */
    public interface Formatter
    {

        /**
         * Returns the preferred size taken by the text when using this formatter.
         *
         * @param buf the character-content buffer.
         * @return the size taken when formatted.
         */
        public abstract int getFormatSize(Segment buf);

        /**
         * Returns the array of formatting characters for the given text.
         *
         * @param buf the character-content buffer.
         * @param fillChar the character placed at each marker position.
         * @return the character array of the formatting characters.
         */
        public abstract char[] getFormatChars(Segment buf, char fillChar);

        /**
         * Returns the number of marker characters for the text of the given
         * segment.
         *
         * @param buf the character-content buffer.
         * @return the pad marker count
         */
        public abstract int getMarkerCount(Segment buf);

        /**
         * Returns the character displayed in place of every character of
         * the formatted content, or 0 if the content is shown as is.
         *
         * @return the echo character.
         */
        public abstract char getEchoCharacter();

        /**
         * Returns the character that takes up the largest degree of space in the
         * formatting. This is placed into the marker characters when calculating
         * width.
         *
         * @return the wide-formatted character.
         */
        public abstract char getWideCharacter();

        /**
         * Determines if the formatter wants the default width computed. Some
         * formatters are on a field-basis, in which the formatted size is
         * variable and the widest character may occur anywhere, while other
         * formatters have a fixed formatted size.
         * This property has merit for the formatted size, which determines
         * the presentation width of the access text.
         *
         * @return true if calculation of the default preferred size of the text
         * should include the marked characters of fields.
         */
        public abstract boolean computeDefaultPreferredWidth();

        /**
         * Returns a data object for the content character buffer based on
         * the validation parameters.
         *
         * @param buf the character content
         * @return the data object content.
         */
        public abstract Object getData(Segment buf);

        /**
         * Returns a text specification of the data.
         *
         * @param data the data object content
         * @return the data converted to a Text representation.
         */
        public abstract String getString(Object data);

        /**
         * Determines if the text should always be selected upon receiving
         * focus.
         *
         * @return true if the field-format should always be selected.
         */
        public abstract boolean isSelectAll();
    }

}
