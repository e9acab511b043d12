package com.taltalix.text;

public class RTLUtils {
    static char[] spChs = "[]()".toCharArray();

    /**
     * Rotates the subfields from beginning, so to comply with Arabic
     * format. If the field is {subfield_tag}{content}, the new format
     * will become {content}{subfield_tag}.
     *
     * @param str -- String that represents a subject field (or alike)
     * @return the string after the subfield rotation
     */
    public static String rotateSubfieldsForRTL(String str)
    {
        // Example: "a|bxy|cz" becomes "a" RLM "|xyb" RLM "|zc". Text before the first bar stays as
        // is; each later subfield moves its tag to the end. A trailing bar is dropped by split, so
        // "a|" returns "a". Every subfield after the first must be non-empty, or charAt(0) throws.
        String[] subList = str.split("\\|");
        StringBuffer sb = new StringBuffer();
        if (subList.length > 1) { // more than one subfield
            for (int i = 0; i < subList.length; i++) {
                String sub = subList[i];
                if (i < subList.length - 1) { // not last subfield
                    if (i != 0) { // not 1st subfield
                        char tag = sub.charAt(0);
                        sb.append(sub.substring(1));
                        sb.append(tag);
                        sb.append(('\u200f' + String.valueOf('|')));
                    } else {
                        sub = sub + '\u200f' + String.valueOf('|');
                        sb.append(sub);
                    }
                } else { // last subfield
                    char tag = sub.charAt(0);
                    sb.append(sub.substring(1));
                    sb.append(tag);
                }
            }
        } else { // only 1 subfield; no change
            sb.append(subList[0]);
        }
        return sb.toString();
    }

    /**
     * Index in str of the first character found in searchChars, or -1.
     */
    public static int indexOfAny(String str, char[] searchChars)
    {
        if (str.length() == 0) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            for (int j = 0; j < searchChars.length; j++) {
                if (searchChars[j] == ch) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Check for the special characters [ ] ( ).  We prepend them with RLM
     *  (the Unicode Right-to-Left Mark), so that they are displayed
     *  in the right-to-left direction.*/
    public static String checkSpecialChar4RTL(String str)
    {
        // pos is relative to the substring starting at prev_pos, hence prev_pos + pos. Example:
        // "a(b)" becomes "a" RLM "(b" RLM ")".
        int prev_pos = 0, pos = 0;
        StringBuffer sb = new StringBuffer();
        pos = indexOfAny(str, spChs);
        while (pos != -1) {
            sb.append(str.substring(prev_pos, prev_pos + pos));
            sb.append('\u200f');
            int newpos = prev_pos + pos;
            sb.append(str.charAt(newpos));
            newpos++;
            prev_pos = newpos;
            pos = indexOfAny(str.substring(prev_pos), spChs);
        }
        sb.append(str.substring(prev_pos));
        return sb.toString();
    }
}
