package com.taltalix.print;

import com.taltalix.print.attribute.CellJustification;
import com.taltalix.print.attribute.CenterLines;
import com.taltalix.print.attribute.CharacterMargin;
import com.taltalix.print.attribute.DocFormat;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.ForceWrap;
import com.taltalix.print.attribute.HtmlAllowed;
import com.taltalix.print.attribute.LinesToEject;
import com.taltalix.print.attribute.Margin;
import com.taltalix.print.attribute.PageNumbering;
import com.taltalix.print.attribute.PageSize;
import com.taltalix.print.attribute.SectionSeparator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;

import javax.print.Doc;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JLabel;

/**
 * Utility functions to establish to defaults for printing.
 */
public final class PrintUtilities
{
    /** Default font to use for our printing. */
    private static Font DEFAULT_FONT = null;

    /**
     * Get the default font to use for printing. This will be a monospace font
     * (treated as a fixed-width font by Java). This is the default font to use
     * for reports and other text output. Note that in some instances a
     * different font may be used, but it too will be a monospace font.
     * 
     * @return monospace Font size 8
     */
    public static Font getDefaultFont()
    {
        // Created on first call and then cached for good. There is no locking, so concurrent first
        // calls may each build an equal Font. Bold, 8 points.
        if (DEFAULT_FONT == null)
            DEFAULT_FONT = new Font("Monospaced", Font.BOLD, 8);
        return DEFAULT_FONT;
    }

    /**
     * Get maximum character width, line height, and lines per page for default
     * page and font. Uses a left & right margin of one inch.
     * 
     * @param font
     *            Font to use or null to use default font.
     * @return an array with two elements, the first being columns per page, and
     *         the second being lines per page
     * @see #getDefaultFont
     */
    public static int[] getDefaultPage(Font font)
    {
        // Passes no print service, so the three-argument overload looks up the default service and
        // falls back to US Letter if it finds none.
        return getDefaultPage(font, new Margin(1.0, 1.0));
    }

    /**
     * Get maximum character width, line height, and lines per page for default
     * font and default Printer. Uses a left & right margin of one inch if not
     * specified as a print service attribute.
     * 
     * @param ps
     *            PrintService to get the defaults from.
     * @return an array with two elements, the first being columns per page, and
     *         the second being a guess at lines per page
     * @see #getDefaultFont
     */
    public static int[] getDefaultPage(PrintService ps)
    {
        // A missing DocFormat is treated as graphic. Only graphic output is measured with a font;
        // any other format takes fixed character dimensions from PageSize.
        DocFormat df = ps.getAttribute(DocFormat.class);
        if (df == null || DocFormat.GRAPHIC.equals(df))
        {
            Font font = getDefaultFont();
            // The service's FontSize overrides the 8-point default. deriveFont keeps the
            // Monospaced family and the bold style.
            FontSize fs = (FontSize) ps.getDefaultAttributeValue(FontSize.class);
            if (fs != null)
            {
                int size = fs.getValue();
                if (size != font.getSize())
                {
                    font = font.deriveFont((float)size);
                }
            }
            Margin margin = (Margin) ps.getDefaultAttributeValue(Margin.class);
            if (margin != null)
            {
                // A left margin above 2 is taken as millimetres, and all four sides are divided by
                // 25.4 to give inches. For example, 25.4 mm becomes 1.0 in. Side order for this
                // constructor is top, left, bottom, right.
                if (margin.getLeft() > 2)  // probably wrong units
                {
                    margin = new Margin(margin.getTop() / 25.4f,
                            margin.getLeft() / 25.4f, margin.getBottom() / 25.4f,
                            margin.getRight() / 25.4f);
                }
            }
            else
            {
                // Used when the service defines no Margin.
                margin = new Margin(1.0, 1.0);
            }
            // The service is passed on so that its media size, not the default service's, sets the
            // page dimensions.
            return PrintUtilities.getDefaultPage(font, margin, ps);
        }
        else
        {
            // Returns null when the service has no PageSize, so callers of this overload must
            // handle a null array.
            PageSize pageSize = (PageSize) ps.getDefaultAttributeValue(PageSize.class);
            if (pageSize != null)
                return new int[]
                    {
                        pageSize.getCharsPerLine(),
                        pageSize.getLinesPerPage() };
            else
                return null;
        }
    }

    /**
     * Get maximum character width, line height, and lines per page for given
     * font and page.
     * 
     * @param font
     *            Font to use or null to use default font.
     * @param margin
     *            Margin to use
     * @return an array with two elements, the first being columns per page, and
     *         the second being a guess at lines per page
     * @see #getDefaultFont
     */
    public static int[] getDefaultPage(Font font, Margin margin)
    {
        return getDefaultPage(font, margin, null);
    }

    /**
     * Get maximum character width, line height, and lines per page for given
     * font and page.
     * 
     * @param font
     *            Font to use or null to use default font.
     * @param margin
     *            Margin to use
     * @param ps
     *            PrintService to use for default page size
     * @return an array with two elements, the first being columns per page, and
     *         the second being a guess at lines per page
     */
    public static int[] getDefaultPage(Font font, Margin margin,
            PrintService ps)
    {
        if (font == null)
            font = getDefaultFont();

        // US Letter in points: 8.5 * 72 = 612 and 11 * 72 = 792. Kept when there is no service or
        // its media size cannot be resolved.
        double width = 612;
        double height = 792;

        if (ps == null)
        {
            // Can still be null when no print service is installed, in which case Letter is used.
            ps = PrintServiceLookup.lookupDefaultPrintService();
        }
        if (ps != null)
        {
            // The default Media may be a MediaSize, a MediaSizeName or something else, such as a
            // tray. Only the first two yield a size, and getMediaSizeForName may return null.
            Attribute attr = (Attribute) ps
                    .getDefaultAttributeValue(Media.class);
            MediaSize ms = null;
            if (attr instanceof MediaSize)
            {
                ms = (MediaSize) attr;
            }
            else if (attr instanceof MediaSizeName)
            {
                ms = MediaSize.getMediaSizeForName((MediaSizeName) attr);
            }
            if (ms != null)
            {
                // Example: A4 is about 8.27 x 11.69 in, giving roughly 595 x 842 points.
                float[] size = ms.getSize(MediaSize.INCH);
                // PDF units are pt (1/72 of an inch)
                width = size[0] * 72;
                height = size[1] * 72;
            }
        }
        // subtract margins
        width -= (margin.getLeft() + margin.getRight()) * 72;
        height -= (margin.getTop() + margin.getBottom()) * 72;

        // Metrics come from a throwaway JLabel, that is screen metrics, not the printer's. Using
        // the width of a space as the column width holds only for a monospaced font.
        FontMetrics fm = new JLabel().getFontMetrics(font);
        // Truncates. If a space measured 5 points, 468 / 5 gives 93 columns.
        int charsPerLine = (int)(width / fm.charWidth(' '));
        // One line is held back. For example, 648 / 10 = 64 gives 63 lines.
        int linesPerPage = (int)(height / fm.getHeight()) - 1;
        return new int[]
            { charsPerLine, linesPerPage };
    }

    /**
     * Determine maximum character width, point size, and lines per page.
     * 
     * @param g
     *            Graphic context to use because we dont know what type of
     *            printer we have yet
     * @param format
     *            Page format for the page to be printed
     * @return an array with two elements, the first being columns per page, and
     *         the second being lines per page
     */
    public static int[] getPageSize(Graphics2D g, PageFormat format)
    {
        // PageFormat reports imageable sizes in points (1/72 in).
        double imageableW = format.getImageableWidth();
        double imageableH = format.getImageableHeight();
        double width = imageableW;
        double height = imageableH;

        // create string of spaces line width and compare to imageable width
        // to guess actual number of chars that will fit in a ine
        // print each line flush left
        // Turn this on for this purpose so that our estimate is as good as
        // possible.
        // Some fonts have funny widths which are precisely accounted for by JAVA 2d
        // when using this hint
        RenderingHints.Key hintKey = RenderingHints.KEY_FRACTIONALMETRICS;
        // The caller's hint is saved so it can be put back after measuring, leaving the Graphics2D
        // state as it was.
        Object savedHint = g.getRenderingHint(hintKey);
        g.setRenderingHint(hintKey, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Measures whatever font is currently set on g, so the caller must set the print font
        // before calling.
        FontMetrics fm = g.getFontMetrics();
        // A first estimate from the width of a space, refined below by measuring real strings with
        // fractional metrics.
        int guess = (int)(width / fm.charWidth(' '));
        // Starts with guess - 10 spaces, and the loop below appends up to 21 more, hence the
        // capacity. When guess is under 10 the count is negative and the buffer starts empty.
        StringBuffer buf = new StringBuffer(guess + 21);
        for (int i = 0, cnt = guess - 10; i < cnt; i++)
        {
            buf.append(' ');
        }

        int charsPerLine = guess;
        // On pass i the buffer holds guess + i spaces. The first width past the imageable width
        // fixes the answer as guess + i - 1, the last count that fit. Example: guess 93, first
        // overflow at 95 spaces (i = 2), result 94. If nothing overflows, the result stays at
        // guess.
        for (int i = -10; i <= 10; i++)
        {
            int sw = fm.stringWidth(buf.toString());
            if (sw > imageableW)
            {
                charsPerLine += i - 1;
                break;
            }
            buf.append(' ');
        }
        // Restored before returning so later drawing uses the caller's setting.
        g.setRenderingHint(hintKey, savedHint); // restore original hints
        // Holds back one line, as getDefaultPage does.
        int linesPerPage = (int)(height / fm.getHeight()) - 1;
        return new int[]
            { charsPerLine, linesPerPage };
    }

    /**
     * Get printable area for a given printer and attribute set as an array of
     * two elements: width and height, swapped for landscape orientations.
     * 
     * @param printer
     *            PrintService to use
     * @param attrs
     *            set of attributes to check
     * @return double[] of two elements: width and height.
     */
    public static double[] getPrintableArea(PrintService printer,
            PrintRequestAttributeSet attrs)
    {
        // A null set is replaced with an empty one. A non-null set belongs to the caller and can
        // gain a Media entry below.
        if (attrs == null)
            attrs = new HashPrintRequestAttributeSet();

        // An explicit MediaPrintableArea in the request wins. Otherwise the printer is asked for
        // one that fits its default media.
        MediaPrintableArea mpa = (MediaPrintableArea) attrs
                .get(MediaPrintableArea.class);
        if (mpa == null)
        {
            Attribute attr = (Attribute) printer
                    .getDefaultAttributeValue(Media.class);
            MediaSize ms = null;
            if (attr instanceof MediaSize)
            {
                ms = (MediaSize) attr;
            }
            else if (attr instanceof MediaSizeName)
            {
                ms = MediaSize.getMediaSizeForName((MediaSizeName) attr);
            }
            if (ms != null)
            {
                // Adds the default media to attrs, so the caller's set is changed. The
                // supported-values query may answer with one area or an array, and the first entry
                // is used.
                attrs.add(attr);
                Object value = printer.getSupportedAttributeValues(MediaPrintableArea.class, null, attrs);
                if (value instanceof MediaPrintableArea)
                {
                    mpa = (MediaPrintableArea)value;
                }
                else if (value instanceof MediaPrintableArea[])
                {
                    MediaPrintableArea[] mpaa = (MediaPrintableArea[])value;
                    if (mpaa.length > 0)
                    {
                        mpa = mpaa[0];
                    }
                }
            }
        }

        // Fallback is Letter with one inch off each side: 468 x 648 points.
        double width = 8.5 * 72 - 144; // (8.5 in - 2 in of margins) * 72 points per inch
        double height = 11 * 72 - 144; // (11 in - 2 in of margins) * 72 points per inch
        if (mpa != null)
        {
            // Only width and height are used, converted from inches to points. The x and y offsets
            // are ignored.
            float[] area = mpa.getPrintableArea(MediaPrintableArea.INCH);
            width = area[2] * 72;
            height = area[3] * 72;
        }
        // A requested orientation wins over the printer default. The identity test works because
        // OrientationRequested values are shared constants. Landscape swaps the pair, so 468 x 648
        // becomes 648 x 468.
        Attribute or = attrs.get(OrientationRequested.class);
        if (or == null)
            or = (Attribute) printer.getDefaultAttributeValue(OrientationRequested.class);
        if (or == OrientationRequested.LANDSCAPE
                || or == OrientationRequested.REVERSE_LANDSCAPE)
        {
            return new double[]
                    { height, width };
        }
        return new double[]
                { width, height };
    }

    /**
     * Initialize the attribute set to defaults for the given printer.
     */
    static void initializeRequestAttributes(PrintService service,
            PrintRequestAttributeSet attrs)
    {
        // Only a MediaSizeName default sets media and margins. A MediaSize or other Media value
        // leaves both unset.
        Object value = service.getDefaultAttributeValue(Media.class);
        if (value instanceof MediaSizeName)
        {
            MediaSizeName msn = (MediaSizeName)value;
            attrs.add(msn);
            Margin margin = (Margin) service.getDefaultAttributeValue(Margin.class);
            if (margin != null)
            {
                // These are treated as millimetres because they are combined with the mm
                // dimensions below, with no unit conversion.
                float top = (float)margin.getTop();
                float left = (float)margin.getLeft();
                float bottom = (float)margin.getBottom();
                float right = (float)margin.getRight();
    
                MediaSize size = MediaSize.getMediaSizeForName(msn);
                // Margins are applied only when the service reports a printable area for this
                // media.
                MediaPrintableArea mpa = getMediaPrintableArea(service, msn);
                if (mpa != null)
                {
                    // MediaPrintableArea.MM and MediaSize.MM are both 1000 micrometres, so dim is
                    // also in mm.
                    float[] dim = size.getSize(MediaPrintableArea.MM); // in mm
                    float[] area = mpa.getPrintableArea(MediaPrintableArea.MM); // in mm
                    // Not all rules can be met. Need to make appropriate adjustments
                    // to make sure we can accommodate what's asked for.
                    // Right and bottom edges of the area the device can print on
                    float devRight = area[0] + area[2];
                    float devBottom = area[1] + area[3];
                    area[0] = Math.max(area[0], left); // must at least expand to configured left margin
                    // If that starts beyond the page width, fall back to one inch
                    if (area[0] > dim[0])
                    {
                        area[0] = (float)25.4; // set to 1 inch
                    }
                    area[1] = Math.max(area[1], top); // must at least expand to configured top margin
                    // If that starts beyond the page height, fall back to one inch
                    if (area[1] > dim[1])
                    {
                        area[1] = (float)25.4; // set to 1 inch
                    }
                    // Stop at the configured right/bottom margin, but never past the device area;
                    // if the margin leaves nothing, use the device edge
                    float maxX = Math.min(devRight, dim[0] - right);
                    if (maxX <= area[0])
                        maxX = devRight;
                    float maxY = Math.min(devBottom, dim[1] - bottom);
                    if (maxY <= area[1])
                        maxY = devBottom;
                    // Keep a minimal width and height in case margins are oversized
                    area[2] = Math.max((float)0.125, maxX - area[0]);
                    area[3] = Math.max((float)0.125, maxY - area[1]);
                    // Remember, width/height, not boundaries!
                    mpa = new MediaPrintableArea(area[0], area[1], area[2], area[3], MediaPrintableArea.MM);
                    // Adding replaces any MediaPrintableArea already in the set, since a set holds
                    // one value per category.
                    attrs.add(mpa);
                }
            }
        }
        // Orientation is copied only when the default really is an OrientationRequested.
        value = service.getDefaultAttributeValue(OrientationRequested.class);
        if (value instanceof OrientationRequested)
        {
            attrs.add((OrientationRequested)value);
        }
    }

    /**
     * Get the first printable area the service supports for the given media,
     * or null if none.
     */
    private static MediaPrintableArea getMediaPrintableArea(PrintService service,
            PrintRequestAttribute media)
    {
        // With no media there is nothing to query.
        if (media == null)
            return null;

        MediaPrintableArea mpa = null;
        // A fresh set holding only the media, so other request attributes do not narrow the
        // supported values.
        PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
        attrs.add(media);
        // The answer may be null, a single area or an array. The first array entry wins, and an
        // empty array gives null.
        Object values = service.getSupportedAttributeValues(MediaPrintableArea.class, null, attrs);
        if (values instanceof MediaPrintableArea)
        {
            mpa = (MediaPrintableArea)values;
        }
        else if (values instanceof MediaPrintableArea[])
        {
            MediaPrintableArea[] mpaa = (MediaPrintableArea[])values;
            if (mpaa.length > 0)
            {
                mpa = mpaa[0];
            }
        }
        return mpa;
    }

    /**
     * Get the FontSize attribute from a Doc.
     * @param doc Doc to get attribute from
     * @return Font with appropriate size; default font if no attribute specified
     */
    public static Font getFont(Doc doc)
    {
        // Doc.getAttributes may return null. Only a size different from 8 builds a new font, and
        // that one is plain, not bold.
        Font font = getDefaultFont();
        DocAttributeSet attrs = doc.getAttributes();
        FontSize fs;
        if (attrs != null && (fs = (FontSize)attrs.get(FontSize.class)) != null)
        {
            int size = fs.getValue();
            if (size != font.getSize())
            {
                font = new Font("Monospaced", Font.PLAIN, size);
            }
        }
        return font;
    }

    /**
     * Get the Margin attribute from a Doc.
     * @param doc Doc to get attribute from
     * @return Margin; default margin if no attribute specified
     */
    public static Margin getMargin(Doc doc, Margin dflt)
    {
        Margin margin = null;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            margin = (Margin)attrs.get(Margin.class);
        }
        // A Margin on the Doc beats dflt. dflt is returned as given, even null.
        return (margin != null) ? margin : dflt;
    }

    /**
     * Get whether page numbers at the bottom of each page.
     * @param doc Doc to get attribute from
     * @param dflt Default page numbering flag
     * @return true for page numbers, default if no attribute specified
     */
    public static boolean getPageNumbering(Doc doc, boolean dflt)
    {
        boolean pageNumbering = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            PageNumbering pn = (PageNumbering)attrs.get(PageNumbering.class);
            // Compared by identity with the two constants. Any other value, or none, keeps dflt.
            if (pn == PageNumbering.BOTTOM)
                pageNumbering = true;
            else if (pn == PageNumbering.NONE)
                pageNumbering = false;
        }
        return pageNumbering;
    }

    /**
     * Get whether force wrap (text/java) is set.
     * @param doc Doc to get attribute from
     * @param dflt Default force wrap flag
     * @return true for force wrap, default if no attribute specified
     */
    public static boolean isForceWrap(Doc doc, boolean dflt)
    {
        boolean forceWrap = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            ForceWrap fw = (ForceWrap)attrs.get(ForceWrap.class);
            // Only TRUE or FALSE changes the result; otherwise dflt stands.
            if (fw == ForceWrap.TRUE)
                forceWrap = true;
            else if (fw == ForceWrap.FALSE)
                forceWrap = false;
        }
        return forceWrap;
    }

    /**
     * Get whether HTML is allowed.
     * @param doc Doc to get attribute from
     * @param dflt Default HTML allowed flag
     * @return true for HTML allowed, default if no attribute specified
     */
    public static boolean isHtmlAllowed(Doc doc, boolean dflt)
    {
        boolean htmlAllowed = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            HtmlAllowed attr = (HtmlAllowed)attrs.get(HtmlAllowed.class);
            // Only TRUE or FALSE changes the result; otherwise dflt stands.
            if (attr == HtmlAllowed.TRUE)
                htmlAllowed = true;
            else if (attr == HtmlAllowed.FALSE)
                htmlAllowed = false;
        }
        return htmlAllowed;
    }

    /**
     * Get whether a blank line before and after each section of formatted text.
     * @param doc Doc to get attribute from
     * @param dflt Default page section blank line flag
     * @return true for blank line before and after each section, default if no
     * attribute specified
     */
    public static boolean getSectionSeparator(Doc doc, boolean dflt)
    {
        boolean sectionSeparator = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            SectionSeparator ss = (SectionSeparator)attrs.get(SectionSeparator.class);
            // Only BLANK_LINE or NONE changes the result; otherwise dflt stands.
            if (ss == SectionSeparator.BLANK_LINE)
                sectionSeparator = true;
            else if (ss == SectionSeparator.NONE)
                sectionSeparator = false;
        }
        return sectionSeparator;
    }

    /**
     * Get the CharacterMargin attribute from a Doc.
     * @param doc Doc to get attribute from
     * @return character margin; dflt if no attribute specified
     */
    public static int getCharacterMargin(Doc doc, int dflt)
    {
        int charMargin = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            CharacterMargin cm = (CharacterMargin)attrs.get(CharacterMargin.class);
            if (cm != null)
            {
                // Returned as stored, with no range check.
                charMargin = cm.getValue();
            }
       }
        return charMargin;
    }

    /**
     * Set the CharacterMargin attribute into a Doc's attribute set.
     * Will remove attribute if n <= 0.
     * @param doc Doc to set attribute in
     * @param n Value to specify, <= 0 for remove
     */
    public static void setCharacterMargin(Doc doc, int n)
    {
        // Writes into the set the Doc hands back, which must be non-null. Zero or less removes the
        // entry, so getCharacterMargin then falls back to its dflt.
        AttributeSet attrs = doc.getAttributes();
        if (n > 0)
        {
            attrs.add(new CharacterMargin(n));
        }
        else
        {
            attrs.remove(CharacterMargin.class);
        }
    }

    /**
     * Get whether all columns of a columnar report only are right justified.
     * @param doc Doc to get attribute from
     * @param dflt Default justify flag
     * @return true if all columns are right justified, default if no 
     * attribute specified
     */
    public static boolean isRightJustified(Doc doc, boolean dflt)
    {
        boolean rightJustified = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            CellJustification cj = (CellJustification)attrs.get(CellJustification.class);
            // A column count of 0 means the justification covers all columns. A column-specific
            // setting leaves dflt, and this never turns dflt from true to false.
            if (cj != null && cj.getType() == CellJustification.RIGHT
                            && cj.getColumnCount() == 0)
            {
                rightJustified = true;
            }
        }
        return rightJustified;
    }

    /**
     * Get the current justified column count.
     * @param doc Doc to get attribute from
     * @return Justified column count; default (0) if no attribute specified
     */
    public static int getJustifiedColumnCount(Doc doc)
    {
        int columnCnt = 0;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            CellJustification cj = (CellJustification)attrs.get(CellJustification.class);
            // 0 when there is no CellJustification.
            columnCnt = cj != null ? cj.getColumnCount() : 0;
        }
        return columnCnt;
    }

    /**
     * Get whether the column is to be right justified.
     * @param doc Doc to get attribute from
     * @param column Column to be checked
     * @return true if column is to be right justified
     */
    public static boolean isRightJustified(Doc doc, int column)
    {
        boolean rightJustified = false;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            CellJustification cj = (CellJustification)attrs.get(CellJustification.class);
            // No default here: a missing attribute or set means not right-justified. The
            // per-column type comes from CellJustification.getType(column).
            if (cj != null && cj.getType(column) == CellJustification.RIGHT)
            {
                rightJustified = true;
            }
        }
        return rightJustified;
    }

    /**
     * Get whether lines are to be centered.
     * @param doc
     * @param dflt
     * @return whether lines are to be centered.
     */
    public static boolean isCenterLines(Doc doc, boolean dflt)
    {
        boolean centerLines = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            CenterLines cl = (CenterLines)attrs.get(CenterLines.class);
            if (cl != null)
            {
                // Unlike the flags above, any present value other than TRUE yields false.
                centerLines = (cl == CenterLines.TRUE);
            }
        }
        return centerLines;
    }

    /**
     * Get lines to eject at the bottom of the page.
     * @param doc
     * @param dflt
     * @return the number of lines to eject at the bottom of the page
     */
    public static int getLinesToEject(Doc doc, int dflt)
    {
        int linesToEject = dflt;
        DocAttributeSet attrs = doc.getAttributes();
        if (attrs != null)
        {
            LinesToEject lte = (LinesToEject)attrs.get(LinesToEject.class);
            if (lte != null)
            {
                // Returned as stored, with no range check.
                linesToEject = lte.getValue();
            }
        }
        return linesToEject;
    }

}
