/*
 * Shows the results of a cataloging global update (records changed, unchanged and busy, plus total
 * field changes) in a grid of captions and values, and prints the same figures as aligned text.
 * The caption texts are localized into static fields on first construction and shared by later
 * panels. setupActions has to run before the value labels hold anything: it registers a Print
 * action, reads the counts from milcatprotocol.getStats and disables printing when all four are
 * "0". addPrintData reads the counts again and lines them up into columns.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class globalupdatesummarypanel extends iiipanel implements milprintable
{
    private static final String summary_header = "Cataloging Global Update Summary";
    private static final String records_changed = "Records Changed:";
    private static final String records_not_changed = "Records w/ no Changes:";
    private static final String busy_records = "Busy Records:";
    private static final String total_changed = "Total # of Changes:";

    /**
     * null means the localized captions are not loaded yet; the constructor tests only this field.
     */
    private static String summary_header_str   = null;
    private static String records_changed_str;
    private static String records_not_changed_str;
    private static String busy_records_str;
    private static String total_changed_str;

    private JPanel m_center_grid;
    private JLabel records_changed_label;
    private JLabel records_not_changed_label;
    private JLabel busy_records_label;
    private JLabel total_changed_label;
    private iiiaction m_PrintActn;

    globalupdatesummarypanel()
    {
        if (summary_header_str == null)
        {
            milstring m_String = milstring.getInstance();
            summary_header_str   = m_String.getString(summary_header);
            records_changed_str      = m_String.getString(records_changed);
            records_not_changed_str  = m_String.getString(records_not_changed);
            busy_records_str         = m_String.getString(busy_records);
            total_changed_str        = m_String.getString(total_changed);
        }

        computil.applyComponentOrientation(this);  // RTL

        // create the borders
        setBorder(BorderFactory.createEmptyBorder(35, 35, 35, 35));

        // create 2 columns with 7 rows of labels
        m_center_grid = new JPanel();
        m_center_grid.setLayout(new GridLayout(7, 2, 5, 5));  // 5 pixel gaps

        setLayout(new FlowLayout());
        add(m_center_grid);

        // Value labels start blank and are filled by setupActions.
        records_changed_label        = new JLabel(" ");
        records_not_changed_label    = new JLabel(" ");
        busy_records_label           = new JLabel(" ");
        total_changed_label          = new JLabel(" ");

        // Each row adds its two cells in reverse order when the panel is not left-to-right; the
        // rows are header, spacer, three counts, spacer and total, filling all seven grid rows.
        boolean l2r = computil.isLeftToRight(this);

        if (l2r)
        {
            m_center_grid.add(new JLabel(summary_header_str));
            m_center_grid.add(new JLabel(" "));  // spacer
        }
        else  // rtl
        {
            m_center_grid.add(new JLabel(" "));  // spacer
            m_center_grid.add(new JLabel(summary_header_str));
        }

        m_center_grid.add(new JLabel(" "));  // spacer
        m_center_grid.add(new JLabel(" "));  // spacer

        if (l2r)
        {
            m_center_grid.add(new JLabel(records_changed_str));
            m_center_grid.add(records_changed_label);
            m_center_grid.add(new JLabel(records_not_changed_str));
            m_center_grid.add(records_not_changed_label);
            m_center_grid.add(new JLabel(busy_records_str));
            m_center_grid.add(busy_records_label);
        }
        else
        {
            m_center_grid.add(records_changed_label);
            m_center_grid.add(new JLabel(records_changed_str));
            m_center_grid.add(records_not_changed_label);
            m_center_grid.add(new JLabel(records_not_changed_str));
            m_center_grid.add(busy_records_label);
            m_center_grid.add(new JLabel(busy_records_str));
        }

        m_center_grid.add(new JLabel(" "));  // spacer
        m_center_grid.add(new JLabel(" "));  // spacer

        if (l2r)
        {
            m_center_grid.add(new JLabel(total_changed_str));
            m_center_grid.add(total_changed_label);
        }
        else
        {
            m_center_grid.add(total_changed_label);
            m_center_grid.add(new JLabel(total_changed_str));
        }

        pack();
    }


    @Override
    public void setupActions(iiiactionmanager actionMgr)
    {
        // The action is created once and reused; every call adds it to the File menu and refreshes
        // the counts.
        if (m_PrintActn == null)
        {
            m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print",
                                        "Print (Standard Printer)", "print.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    globalupdatesummarypanel.this.print();
                }
            };
        }

        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);

        Hashtable hStats = milcatprotocol.getStats();

        // Counts are compared as text, so printing is disabled only when all four are exactly the
        // string "0".
        if (hStats.get("changed").equals("0") &&
            hStats.get("unchanged").equals("0") &&
            hStats.get("busy").equals("0") &&
            hStats.get("fldchanges").equals("0"))
        {
            m_PrintActn.setEnabled(false);
        }
        else
        {
            m_PrintActn.setEnabled(true);
        }

        records_changed_label.setText(hStats.get("changed").toString());
        records_not_changed_label.setText(hStats.get("unchanged").toString());
        busy_records_label.setText(hStats.get("busy").toString());
        total_changed_label.setText(hStats.get("fldchanges").toString());

        hStats = null;
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr)
    {
        // Nothing is removed if setupActions never created the action.
        if (m_PrintActn != null)
        {
            actionMgr.remove(m_PrintActn, true);
        }
    }


    @Override
    public boolean print()
    {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);

        return printer.print(doc);
    }


    @Override
    public void addPrintData(List prtData)
    {
        // The counts are fetched again, so the printout shows current values rather than what the
        // labels show.
        Hashtable hStats = milcatprotocol.getStats();

        int gap = 4;

        prtData.add(summary_header_str);
        prtData.add("");

        // max becomes the length of the longest of the four captions, so the values line up in one
        // column.
        int max = records_changed_str.length();

        if (records_not_changed_str.length() > max)
        {
            max = records_not_changed_str.length();
        }

        if (busy_records_str.length() > max)
        {
            max = busy_records_str.length();
        }

        if (total_changed_str.length() > max)
        {
            max = total_changed_str.length();
        }

        // Example: if the longest caption has 22 characters, a 13-character caption gets 9
        // trailing blanks and the value 42 becomes six blanks plus "42", so every value ends at
        // character 30.
        String output = addExtraBlanks(records_changed_str, max) + minBlanks(hStats.get("changed"));
        prtData.add(output);

        output = addExtraBlanks(records_not_changed_str, max) + minBlanks(hStats.get("unchanged"));
        prtData.add(output);

        output = addExtraBlanks(busy_records_str, max) + minBlanks(hStats.get("busy"));
        prtData.add(output);

        prtData.add("");  // spacer

        output = addExtraBlanks(total_changed_str, max) + minBlanks(hStats.get("fldchanges"));
        prtData.add(output);
    }

    /**
     * Pads the label with trailing blanks up to max characters.
     */
    private String addExtraBlanks(String to, int max)
    {
        int len = to.length();
        String result = to;

        // addPrintData always passes at least the caption's own length, so it never reaches this
        // branch; other callers would get an empty string.
        if (len > max)
        {
            System.out.println("Error calling addExtraBlanks for printing in globalupdatesummarypanel.java");
            return "";
        }

        for (; len < max; len++)
        {
            result += " ";
        }

        return result;
    }


    /**
     * Right-aligns the value in a field of 8 characters.
     */
    private String minBlanks(Object data)
    {
        int MAX_LENGTH = 8;
        String result = "";
        String num_str = data.toString();
        int len = num_str.length();
        int blanks = MAX_LENGTH - len;

        // A value longer than 8 characters comes back unpadded, e.g. "123456789"; "12345" gets
        // three leading blanks.
        if (blanks < 0)
        {
            return num_str;  // overflow
        }

        for (; blanks != 0; blanks--)  // prepend the padding blanks
        {
            result += " ";
        }

        result += num_str;
        return result;
    }
}
