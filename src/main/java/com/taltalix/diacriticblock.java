/*
 * Holds a fixed table of named Unicode code point ranges and builds a range object from it on
 * request. getBlockNames lists the names in table order, getBlock finds a row by name and creates
 * an instance with its bounds, and getCharactersInBlock then walks those bounds. The private
 * constructor means instances come only from getBlock, and their fields never change after
 * construction.
 */
package com.taltalix;

import java.util.Vector;

/**
 * A predefined range of Unicode characters (a Unicode block) for the diacritic test harness:
 * its name and the characters it defines.
 */
public class diacriticblock
{
    /**
     * Each row is name, first code point and last code point, both bounds inclusive; getBlock
     * casts the second and third cells to Integer, so a row holding any other type there would
     * throw ClassCastException. Every range ends at or below 0xFFFF, which getCharactersInBlock
     * relies on when it casts to char.
     */
    private static final Object[][] BLOCKS =
    {
        {"Basic Latin",                  Integer.valueOf(0x0020), Integer.valueOf(0x007E)},
        {"Latin-1 Supplement",           Integer.valueOf(0x00A0), Integer.valueOf(0x00FF)},
        {"Latin Extended-A",             Integer.valueOf(0x0100), Integer.valueOf(0x017F)},
        {"Latin Extended-B",             Integer.valueOf(0x0180), Integer.valueOf(0x024F)},
        {"IPA Extensions",               Integer.valueOf(0x0250), Integer.valueOf(0x02AF)},
        {"Spacing Modifier Letters",     Integer.valueOf(0x02B0), Integer.valueOf(0x02FF)},
        {"Combining Diacritical Marks",  Integer.valueOf(0x0300), Integer.valueOf(0x036F)},
        {"Greek",                        Integer.valueOf(0x0370), Integer.valueOf(0x03FF)},
        {"Cyrillic",                     Integer.valueOf(0x0400), Integer.valueOf(0x04FF)},
        {"Armenian",                     Integer.valueOf(0x0530), Integer.valueOf(0x058F)},
        {"Hebrew",                       Integer.valueOf(0x0590), Integer.valueOf(0x05FF)},
        {"Arabic",                       Integer.valueOf(0x0600), Integer.valueOf(0x06FF)},
        {"Devanagari",                   Integer.valueOf(0x0900), Integer.valueOf(0x097F)},
        {"Thai",                         Integer.valueOf(0x0E00), Integer.valueOf(0x0E7F)},
        {"Latin Extended Additional",    Integer.valueOf(0x1E00), Integer.valueOf(0x1EFF)},
        {"Greek Extended",               Integer.valueOf(0x1F00), Integer.valueOf(0x1FFF)},
        {"General Punctuation",          Integer.valueOf(0x2000), Integer.valueOf(0x206F)},
        {"Currency Symbols",             Integer.valueOf(0x20A0), Integer.valueOf(0x20CF)},
        {"Letterlike Symbols",           Integer.valueOf(0x2100), Integer.valueOf(0x214F)},
        {"CJK Symbols and Punctuation",  Integer.valueOf(0x3000), Integer.valueOf(0x303F)},
        {"Hiragana",                     Integer.valueOf(0x3040), Integer.valueOf(0x309F)},
        {"Katakana",                     Integer.valueOf(0x30A0), Integer.valueOf(0x30FF)},
        {"CJK Unified Ideographs",       Integer.valueOf(0x4E00), Integer.valueOf(0x9FFF)},
        {"Hangul Syllables",             Integer.valueOf(0xAC00), Integer.valueOf(0xD7AF)},
    };

    private final String m_sName;
    private final int m_nFirst;
    private final int m_nLast;

    private diacriticblock(String sName, int first, int last)
    {
        m_sName = sName;
        m_nFirst = first;
        m_nLast = last;
    }

    /**
     * The names of the predefined blocks, in code point order.
     */
    public static Vector getBlockNames()
    {
        Vector names = new Vector(BLOCKS.length);
        for (int i = 0; i < BLOCKS.length; i++)
            names.add(BLOCKS[i][0]);
        return names;
    }

    /**
     * The block of that name, or null when there is none.
     */
    public static diacriticblock getBlock(String sName)
    {
        // The match is an exact, case-sensitive String.equals on the name; a null name matches no
        // row and yields null. Each call builds a new instance rather than sharing one.
        for (int i = 0; i < BLOCKS.length; i++)
        {
            if (BLOCKS[i][0].equals(sName))
                return new diacriticblock((String) BLOCKS[i][0],
                    ((Integer) BLOCKS[i][1]).intValue(), ((Integer) BLOCKS[i][2]).intValue());
        }
        return null;
    }

    public String getName()
    {
        return m_sName;
    }

    /**
     * Each character the block defines, as a one-character String.
     */
    public Vector getCharactersInBlock()
    {
        Vector chars = new Vector();
        // The loop includes m_nLast: Basic Latin, 0x0020 to 0x007E, visits 95 code points, and all
        // of them are defined, so the result holds 95 strings.
        for (int c = m_nFirst; c <= m_nLast; c++)
        {
            // Character.isDefined drops unassigned code points, so a range with gaps yields fewer
            // strings than its width; the char cast loses nothing because every table range stays
            // within 0xFFFF.
            if (Character.isDefined(c))
                chars.add(String.valueOf((char) c));
        }
        return chars;
    }

    /**
     * Returns the name, so a block shows as its name wherever it is converted to text.
     */
    public String toString()
    {
        return m_sName;
    }
}
