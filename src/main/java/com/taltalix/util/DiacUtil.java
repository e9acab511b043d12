package com.taltalix.util;

import com.taltalix.CharacterMapModel;

/**
 * DiacUtil
 * Class with utility methods concerning diacriticals
 */
public class DiacUtil {
	
	private DiacUtil() {}
	
    /**
     * Compute the apparent length of sVal with diacriticals
     * @param sVal
     * @return the length of sVal, including diacriticals
     */
    public static int calcDiacLength(String sVal) {
        // A null string has length 0. Each char is weighted separately, and Basic Latin chars
        // count as 1.
        int len = 0;
        if (sVal != null) {
            char[] chars = sVal.toCharArray();
            for (int i = 0; i < chars.length; i++) {

                Character cChar = Character.valueOf(chars[i]);
                // non-ASCII characters count with their UTF-8 length from the character map
                if (Character.UnicodeBlock.of(chars[i]) != Character.UnicodeBlock.BASIC_LATIN) {
                    len += CharacterMapModel.getDiacUTF8Length(cChar);
                } else {
                    len++;
                }
            }
        }
        return len;
    }

    /**
     * Computes how much of source starting from index 0 up to diacLength,
     * taking diacriticals into account.
     * @param source
     * @param nDiacLength
     * @return String - the first part of source of length nDiacLength
     */
    public static String trimToDiacLength(String source, int nDiacLength) {
        // Stops at the first char whose weight would pass nDiacLength and drops it whole, so the
        // result never exceeds the limit. With a limit of 3, "ab" followed by a char of weight 2
        // gives "ab". A null source or a negative limit gives "".
        int curLen = 0;
        if (source != null && nDiacLength >= 0) {
	        char[] strA = source.toCharArray();
	        int i;
	        for (i = 0; i < strA.length; i++) {
	        	char cChar = strA[i];
	        	if ( Character.UnicodeBlock.of(cChar) != Character.UnicodeBlock.BASIC_LATIN ) {
	        		curLen += CharacterMapModel.getDiacUTF8Length(Character.valueOf(cChar));
	        	} else {
	        		curLen++; 
	        	}
	            
	            if (curLen > nDiacLength) break;
	        }
	        String str = "";       	
	        try {
	        	str = new String(strA, 0, i);
	        } catch (IndexOutOfBoundsException ex) {
            }
	        return str;
        }
        return "";
    }
}
