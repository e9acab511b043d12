/*
 * Holds the layout settings for printing labels in two page formats, sheet and continuous, read
 * from the table returned by milstdprotocol.getMonoLabelInfo. The shared instances SHEET and CONT
 * are built when the class is first loaded. Each one parses its own list of key=value strings, and
 * callers then only read the values through the getters.
 */
package com.taltalix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Labelprint Parameter for label position on the page
 */


public class LabelParams
{
    // define the format static member
    public static String VERSION = "150%A% %G% %U%";
    public static LabelParams SHEET = new LabelParams("sheet");
    public static LabelParams CONT = new LabelParams("cont");

    private boolean m_bCanPrint;
    private String m_sName = null;
    /**
     * Line and column counts stay at -1 when the table has no entry for them. The gap defaults to
     * 0 and printing defaults to off.
     */
    private int m_MaxLines = -1;
    private int m_NullLines = -1;
    private int m_SpineCols = -1;
    private int m_LabelCols = -1;
    private int m_GapCols = 0;


    private LabelParams(String sFormat)
    {
        m_sName = sFormat;

        m_MaxLines = -1;
        m_NullLines = -1;
        m_SpineCols = -1;
        m_LabelCols = -1;
        m_GapCols = 0;

        Hashtable ht = milstdprotocol.getMonoLabelInfo();
        Vector v;
        // Only the name sheet selects the sheet list; cont, like any other name, reads the list
        // stored under continuous.
        if (sFormat.equals("sheet"))
            v = (Vector) ht.get("sheet");
        else
            v = (Vector) ht.get("continuous");

        for (int i = 0; i < v.size(); i++)
        {
            String s = (String) v.elementAt(i);

            // Each entry is checked against the keys in a fixed order, and only the first key
            // found is used. The number added to nIndex is the key's length, so the value is the
            // rest of the string: max_lines=12 gives 12. Entries with no known key are skipped,
            // and a later entry with the same key overwrites an earlier one.
            int nIndex = s.indexOf("max_lines=");
            if (nIndex >= 0) {
                m_MaxLines = Integer.parseInt(s.substring(nIndex+10));
            } else {
                nIndex = s.indexOf("null_lines=");
                if (nIndex >= 0) {
                    m_NullLines = Integer.parseInt(s.substring(nIndex+11));
                } else {
                    nIndex = s.indexOf("spine_col=");
                    if (nIndex >= 0) {
                        m_SpineCols = Integer.parseInt(s.substring(nIndex+10));
                    } else {
                        nIndex = s.indexOf("label_col=");
                        if (nIndex >= 0) {
                            m_LabelCols = Integer.parseInt(s.substring(nIndex+10));
                        } else {
                            nIndex = s.indexOf("can_print=");
                            if (nIndex >= 0) {
                                // Printing is enabled only when the value is exactly true; any
                                // other text, such as TRUE, sets it false.
                                m_bCanPrint = (s.substring(nIndex+10)).equals("true");
                            } else {
                                nIndex = s.indexOf("gap_col=");
                                if (nIndex >= 0) {
                                    m_GapCols = Integer.parseInt(s.substring(nIndex+8));
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    public int getMaxLines()
    {
        return m_MaxLines;
    }

    public int getNullLines()
    {
        return m_NullLines;
    }


    public int getSpineCols()
    {
        return m_SpineCols;
    }


    public int getLabelCols()
    {
        return m_LabelCols;
    }


    public int getGapCols()
    {
        return m_GapCols;
    }


    public boolean canPrint()
    {
        return m_bCanPrint;
    }


    public String getName()
    {
        return m_sName;
    }

}
