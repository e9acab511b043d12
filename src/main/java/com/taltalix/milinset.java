package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class that creates a java Set out of a string. It takes a string
 * and a delimeter, and returns a java set of all the strings inside it.
 */
public class milinset {

    public static final String DEFAULT_DELIMETER = ",";

    /**
     * Creates a set for an intput string using the specified delimiter.
     *
     * @param s         My input string
     * @param delimiter My delimiter
     * @return A set
     */
    public static Set createSet(String s, String delimiter) {
        // Duplicates collapse and order is not kept, so "a,b,a" gives a set of "a" and "b".
        HashSet set = new HashSet();
        iiitok tok = new iiitok(s, delimiter);
        while (tok.hasMoreTokens()) {
            set.add(tok.nextToken());
        }
        return set;
    }

    /**
     * Creates a set for an intput string using the default delimiter (comma).
     *
     * @param s         My input string
     * @return A set
     */
    public static Set createSet(String s) {
        // This is the same as createSet(s, ",").
        return createSet(s, DEFAULT_DELIMETER);
    }

}
