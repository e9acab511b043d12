package com.taltalix.diac;

/**
 * A collection of utility methods to support searching for CJK character sets.
 */
public class CJKUtils
{
    /**
     * Null gives null. Every CJK character is followed by a space, the last one too: "ab" then
     * ideographs X, Y gives "abX Y ".
     */
    public static String spaceCJKcharacters(String sQuery)
    {
        if(sQuery == null)
            return null;
        return spaceAfterEveryCJK(sQuery);
    }

    /**
     * Convert the string of CJK characters into a string of CJK characters separated by a space.
     * e.g. A string seg1seg2seg3 becomes seg1 seg2 seg3
     * @param text text to space
     * @return spaced text.
     */
    private static String spaceAfterEveryCJK(String text)
    {
        StringBuilder sb = new StringBuilder();

        for(int i = 0 ; i < text.length(); i++)
        {
            char curChar =text.charAt(i);

            sb.append(curChar);
            if (isCJK(curChar))
                sb.append(" ");
        }

        String result = sb.toString();

        return result;
    }

    /**
     * Returns true if the character is in any one of the CJK groups, determined
     * using the UnicodeBlock class.
     * @param c char to test
     * @return true if the character belongs to a CJK group
     */
    public static boolean isCJK(final char c) {
        // Hangul Jamo at U+1100 is the lowest block tested, so anything below it returns false
        // without a block lookup.
        if (c < 0x1100) {
            return false;
        }

	    // Works on one UTF-16 char, so a surrogate half falls in a surrogate block and
	    // supplementary ideographs are never reported as CJK.
	    final Character.UnicodeBlock block =
	    	Character.UnicodeBlock.of(c);

        // This block also holds full-width Latin letters and digits, so they count as CJK here.
        return block != null && (
                block.equals(Character.UnicodeBlock.HANGUL_JAMO) ||
                block.equals(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT) ||
                block.equals(Character.UnicodeBlock.KANGXI_RADICALS) ||
                block.equals(Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS) ||
                block.equals(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) ||
                block.equals(Character.UnicodeBlock.HIRAGANA) ||
                block.equals(Character.UnicodeBlock.KATAKANA) ||
                block.equals(Character.UnicodeBlock.BOPOMOFO) ||
                block.equals(Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) ||
                block.equals(Character.UnicodeBlock.KANBUN) ||
                block.equals(Character.UnicodeBlock.BOPOMOFO_EXTENDED) ||
                block.equals(Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS) ||
                block.equals(Character.UnicodeBlock.CJK_COMPATIBILITY) ||
                block.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) ||
                block.equals(Character.UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS) ||
                block.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) ||
                block.equals(Character.UnicodeBlock.YI_SYLLABLES) ||
                block.equals(Character.UnicodeBlock.YI_RADICALS) ||
                block.equals(Character.UnicodeBlock.HANGUL_SYLLABLES) ||
                block.equals(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) ||
                block.equals(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) ||
                block.equals(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
        );
    }

    // Crude method of removing the spacing from a CJK query
    /**
     * Collapse a string of space separated CJK characters some adjacent ones may be
     *  one scholn1 scholn2 scholn3
     *  into
     *  scholn1scholn2scholn3
     */
    public static String unSpaceCJKcharacters(String text)
    {
        // No null check, so null text throws NullPointerException. Spaces are dropped only between
        // two CJK characters: "X Y a" gives "XY a", and spaces after a trailing CJK character are
        // kept.
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < text.length(); i++)
        {
             char c = text.charAt(i);

             builder.append(c);
             if(isCJK(c))
             {
                 // skip the spaces after the CJK character
                 int j = i+1;
                 while(j < text.length() && ' ' == text.charAt(j))
                 {
                     j++;
                 }

                 if((j < text.length())
                    && isCJK(text.charAt(j)))
                 {
                     // Setting i to j-1 makes the loop's i++ land on the next CJK character and
                     // skips the run of spaces.
                     i = j-1;
                 }
             }

        }

        return builder.toString();
    }
}
