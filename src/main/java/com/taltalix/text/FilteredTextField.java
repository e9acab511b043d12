/*
 * Text field whose document can carry an IntegerFilter, a DocumentFilter that checks every edit
 * against the text the edit would produce. Inserts and removes are routed into replace. replace
 * builds the prospective text, rejects it if it is longer than eleven characters, and applies it
 * through the FilterBypass only when it reads as an optionally negative integer within the bounds.
 * getIntegerField wires a PlainDocument with such a filter into a new field, and
 * VariableRangeFilter lets the bounds change later. main opens a demo field whose filter only logs
 * each call before passing it through.
 */
package com.taltalix.text;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * <p>A common text field that adds filtering behavior. </p>
 *
 */
public class FilteredTextField extends JFormattedTextField
{

    /**
     * Returned by isManagingFocus in place of JComponent's default; set only through
     * setManagingFocus.
     */
    private boolean m_bManagingFocus;


    public FilteredTextField()
    {
    }


    public FilteredTextField(int columns)
    {
        setColumns(columns);
    }


    public FilteredTextField(Document doc)
    {
        setDocument(doc);
    }


    public boolean isManagingFocus()
    {
        return m_bManagingFocus;
    }


    /**
     * Set value for managing focus property.
     */
    public void setManagingFocus(boolean b)
    {
        m_bManagingFocus = b;
    }

    //=============================================================================
    //

    /**
     * Create standard lightweight text field that does not allow insertion of non-numeric characters and also prevent entry of values outside of specified range.
     *
     * <p>Extend to provide additional behavior to specific fields.</p>
     */
    public static JTextField getIntegerField(int minimum, int maximum)
    {
        // The filter is set on the document before the field is built, so every edit, including
        // the first, goes through the range check.
        PlainDocument doc = new PlainDocument();
        doc.setDocumentFilter(new IntegerFilter(minimum, maximum));
        return new FilteredTextField(doc);
    }

    //=============================================================================
    //

    /**
     * Standard integer filter.
     *
     * <p>Numeric values that parse into an integer are considered valid. No thread-affinity.</p>
     */
    public static class IntegerFilter extends DocumentFilter
    {
        /**
         * Eleven characters fit "-2147483648", the longest int text; longer texts are refused
         * before any parsing.
         */
        private static final int MAXLENGTH = 11;

        private Segment docTxt;
        private Segment txt;
        Integer minValue;
        Integer maxValue;


        public IntegerFilter(int min, int max)
        {
            docTxt = new Segment();
            txt = new Segment(new char[MAXLENGTH], 0, 0);
            // Integer.MIN_VALUE and MAX_VALUE mean no bound on that side and leave minValue or
            // maxValue null; the int range check in isValid still applies.
            if (min != Integer.MIN_VALUE)
                minValue = new Integer(min);
            if (max != Integer.MAX_VALUE)
                maxValue = new Integer(max);
        }


        public void remove(DocumentFilter.FilterBypass fb, int offs, int len)
        throws BadLocationException
        {
            // A removal is a replace with no new text; AbstractDocument.replace with null text
            // only removes.
            replace(fb, offs, len, null, null);
        }


        public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a)
        throws BadLocationException
        {
            replace(fb, offs, 0, str, null);
        }


        public void replace(DocumentFilter.FilterBypass fb, int offs, int len, String str, AttributeSet a)
        throws BadLocationException
        {
            // Rejected edits are dropped silently: the document is left unchanged and nothing is
            // thrown here.
            if (!loadSegment(fb, offs, len, str))
                return; // too long, so stop processing ...

            if (isValid())
            {
                fb.replace(offs, len, str, a);
            }
        }


        private boolean loadSegment(DocumentFilter.FilterBypass fb, int offs, int len, String str)
        throws BadLocationException
        {
            Document doc = fb.getDocument();

            // check new total length - protect against overflow of segment char array
            int docLen = doc.getLength();
            // The length check uses the text after the edit: with 5 characters, replacing 2 by
            // "abc" gives 5 - 2 + 3 = 6, which passes. It runs before any text is copied.
            int strLen = (str != null) ? str.length() : 0;
            if ( (docLen - len) + strLen > MAXLENGTH)
                return false;

            doc.getText(0, doc.getLength(), docTxt);

            char[] chars = (str != null) ? str.toCharArray() : new char[0];
            // txt is replaced by the segment FieldUtils.computeSegment builds from the whole
            // current text, the offset, the removed length and the inserted chars; isValid reads
            // this segment from index 0 for txt.count characters.
            txt = FieldUtils.computeSegment(docTxt, offs, len, chars);
            return true;
        }


        private boolean isValid()
        {
            char[] chars = txt.array;
            int cnt = txt.count;

            // Empty text is accepted so the field can be cleared.
            if (cnt == 0)
                return true;

            for (int i = 0; i < cnt; i++)
            {
                char c = chars[i];
                // Only digits are allowed, plus a minus at index 0 when more characters follow:
                // "-5" passes, "-" and "5-" fail.
                if (!Character.isDigit(c) && !(c == '-' && i == 0 && cnt > 1))
                    return false; // includes check for "-" as singular character string
            }

            // assemble value for min and max validation
            long value = 0;
            long pow = 1;
            // Reads right to left, adding each digit times its place value, then negating at the
            // leading minus: "-42" gives 2, then 2 + 40 = 42, then -42. With at most 11 characters
            // the long cannot overflow.
            for (int i = cnt - 1; i >= 0; i--)
            {
                char c = chars[i];
                if (c == '-')
                {
                    value = value * -1;
                }
                else
                {
                    value += (c - '0') * pow;
                }
                pow = pow * 10;
            }

            // Texts such as "99999999999" fit in a long but not in an int, and are refused here.
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
                return false;

            // The bounds apply to every intermediate text too: with a minimum of 10, typing "1" as
            // the first character is refused because 1 is below 10.
            if (minValue != null)
            {
                if (value < minValue.intValue())
                    return false;
            }

            if (maxValue != null)
            {
                if (value > maxValue.intValue())
                    return false;
            }

            return true;
        }

    } // static class FilteredTextField.IntegerFilter


    //=============================================================================
    //

    /**
     * Allows range values to be set at runtime.
     *
     * <p>Should proably be abstracted in more generic way.</p>
     */
    public static class VariableRangeFilter extends IntegerFilter
    {
        public VariableRangeFilter(int min, int max)
        {
            super(min, max);
        }


        public void setRange(int min, int max)
        {
            // A MIN_VALUE or MAX_VALUE argument leaves the existing bound unchanged rather than
            // clearing it.
            if (min != Integer.MIN_VALUE)
                minValue = new Integer(min);
            if (max != Integer.MAX_VALUE)
                maxValue = new Integer(max);
        }

    } // class FilteredTextField.VariableRangeFilter
    //=============================================================================
    //

    public static void main(String[] args)
    {
        JFrame f = new JFrame("FilteredTextField");
        f.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });

        FilteredTextField fld = new FilteredTextField();

        PlainDocument doc = new PlainDocument();
        // Logging pass-through filter for the demo: each call is printed and then forwarded
        // unchanged.
        doc.setDocumentFilter(new DocumentFilter()
        {
            public void remove(DocumentFilter.FilterBypass fb, int offs, int len) throws BadLocationException
            {
                System.out.println("remove(" + offs + "," + len + ")");
                fb.remove(offs, len);
            }


            public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a)
            throws BadLocationException
            {
                System.out.println("insertString(" + offs + ",'" + str + "')");
                fb.insertString(offs, str, a);
            }


            public void replace(DocumentFilter.FilterBypass fb, int offs, int len, String str, AttributeSet a)
            throws BadLocationException
            {
                System.out.println("replace(" + offs + "," + len + ",'" + str + "')");
                fb.replace(offs, len, str, a);
            }

        });

        fld.setDocument(doc);

        f.getContentPane().add(fld);
        f.pack();
        f.setVisible(true);
    }

} // class FilteredTextField
