package com.taltalix.text;

import javax.swing.text.Segment;

/**
 * An implementation of the Boyer-Moore string matching algorithm. A string
 * pattern is preprocessed and then searches for matches are conducted on
 * character arrays.
 */
public class SearchMatcher {

    // Private members
    private char pattern[];
    private boolean ignoreCase;
    private boolean reverseSearch;
    private int skip[];
    private int suffix[];

    /**
     * Creates a BoyerMoore search object using the specified pattern.
     *
     * @param pattern        The pattern to be searched
     * @param ignoreCase     The ignore case flag
     * @param reverseSearch  The reverse search flag
     */
    public SearchMatcher(String pattern, boolean ignoreCase, boolean reverseSearch) {
        // The pattern is upper-cased once here. In match(), text characters are upper-cased one at
        // a time, so both sides compare in the same case.
        this.pattern = ignoreCase ? pattern.toUpperCase().toCharArray() : pattern.toCharArray();

        // A reversed pattern lets the same skip and suffix tables drive a right-to-left scan.
        // Index pos then counts leftward from anchor.
        if (reverseSearch) {
            /*
             *  The pattern is reversed so that the text can be scanned
             *  from its end towards its start.
             */
            char[] tmp = new char[this.pattern.length];
            int len = tmp.length;
            for (int i = 0; i < len; i++) {
                tmp[i] = this.pattern[this.pattern.length - (i + 1)];
            }
		    this.pattern = tmp;
        }

        this.ignoreCase = ignoreCase;
        this.reverseSearch = reverseSearch;

        generateSkipArray();
        generateSuffixArray();
    }

    /**
     * Returns the reverse search flag.
     *
     * @return The reverse search flag
     */
    public boolean isReverseSearch() {
        return this.reverseSearch;
    }

    /**
     * This method finds the next occurrence of the pattern in text and returns an array with
     * the starting and ending offsets of the pattern.
     *
     * @param text       The text to search
     *
     * @return   A two-element array with the first element containing the
     *           start of the pattern and the second element containing the
     *           end of the pattern; null if no occurrence is found
     */
    public int [] nextMatch(Segment text) {
        // The third argument is the exclusive end index, not a count.
        int pos = match(text.array, text.offset, text.offset + text.count);

        if (pos == -1)
            return null;

        /*
		 * Make the position relative to the start of the segment rather
		 * than to the start of text.array.
		 */
        int adjustPos = pos - text.offset;

	    // The end offset is exclusive. For pattern "ab" matched at 3, this returns {3,5}.
	    return new int[] { adjustPos, adjustPos + this.pattern.length };
    }

    /**
     * Searches the pattern for the next match and returns the index of the first character.
     *
     * @param text      The text to search
     * @param offset    The zero-based starting offset (inclusive)
     * @param length    The zero-based ending offset (exclusive)
     *
     * @return          The offset of the beginning of the match, or -1 if none found.
     */
    public int match(char[] text, int offset, int length) {
        int anchor, last_anchor;

        anchor = this.reverseSearch ? (length - 1) : offset;
        last_anchor = this.reverseSearch ? (offset + pattern.length - 1) : (length - pattern.length);
        int pattern_end = pattern.length - 1;
        char ch = '\0';

        while (this.reverseSearch ? (anchor >= last_anchor) : (anchor <= last_anchor)) {
            int pos = pattern_end;
            while (pos >= 0) {
                // Forward windows extend right from anchor and reverse windows extend left. In
                // both, pattern[pos] is compared with the character pos steps into the window.
                int idx = this.reverseSearch ? (anchor - pos) : (anchor + pos);
                ch = this.ignoreCase ? Character.toUpperCase(text[idx]) : text[idx];
                if (ch != this.pattern[pos]) {
                    // Mismatch!
                    int bad_char = pos - this.skip[getSkipIndex(ch)];
                    int good_suffix = this.suffix[pos];
                    int skip = bad_char > good_suffix ? bad_char : good_suffix;
                    anchor += this.reverseSearch ? (-skip) : skip;
                    break;  /* Restart search */
                }
                --pos;
            }

            // We return immediately if we've matched completely.
            if (pos < 0) {
                // In reverse mode anchor is the window's right end, so subtracting length-1
                // returns the match's lowest array index in both directions.
                return this.reverseSearch ? (anchor - (pattern.length - 1)) : anchor;
            }
        }

        // If we get here, there was no match.
        return -1;
    }

    /**
     * This method prepares the "bad-character" skip array for what Boyer-Moore
     * calls the "bad-character shift".
     */
    private void generateSkipArray() {
        // There are 256 slots indexed by the low byte, all initially 0. Later positions overwrite
        // earlier ones, so each slot holds the last position of that byte in the pattern.
        this.skip = new int[256];

        if (pattern.length == 0)
            return;

        int pos = 0;
        do {
            this.skip[getSkipIndex(pattern[pos])] = pos;
        } while(++pos < pattern.length);
    }

    /**
     * This method prepares the suffix array for what Boyer-Moore calls the
     * "good-suffix shift."
     */
    private void generateSuffixArray() {

	    // Both arrays have m+1 entries. match() reads suffix[pos] only for pos 0..m-1, and tmp
	    // holds the border start for each suffix.
	    int m = this.pattern.length;
	    int j = m + 1;

	    this.suffix = new int[m + 1];
	    int[] tmp = new int[m + 1];
	    tmp[m] = j;

	    /* Compute the borders of each pattern suffix, recording shifts
	       for mismatching positions. */
	    for (int i = m; i > 0; i--)
	    {
		while ((j <= m) && (this.pattern[i - 1] != this.pattern[j - 1]))
		{   if (this.suffix[j] == 0)
			this.suffix[j] = j - i;

		    j = tmp[j];
		}

		j -= 1;

		tmp[i - 1] = j;
	    }

	    int k = tmp[0];

	    /* Fill in the remaining shifts from the widest border. */
	    for (j = 0; j <= m; j++)
	    {
		// Positions with no shift recorded yet take the widest border's shift, k.
		if ((j > 0))
		    this.suffix[j - 1] = this.suffix[j] == 0 ? k : this.suffix[j];

		    if (j == k)
			k = tmp[k];
	    }
    }

    /**
     * Returns the skip table offset for a character.
     *
     * @param ch The character
     *
     * @return The skip table offset
     */
    private static final int getSkipIndex(char ch) {
        return ch & 0xff;
    }

    /**
     * Tests this class.
     *
     * @param args The pattern and the text to search
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: SearchMatcher <pattern> <text>");
            System.exit(1);
        }

        SearchMatcher matcher = new SearchMatcher(args[0], false, false);
        SearchMatcher reverse = new SearchMatcher(args[0], false, true);
        char[] chars = args[1].toCharArray();

        System.out.println("\nTest match:");
        System.out.println("match is " + matcher.match(chars, 0, chars.length));

        System.out.println("\nTest reverse match:");
        System.out.println("match is " + reverse.match(chars, 0, chars.length));

        System.out.println("\nTest nextMatch:");
        Segment text = new Segment(chars, 0, chars.length);
        int[] match = matcher.nextMatch(text);
        System.out.println("nextMatch is " + (match != null ? "{" + match[0] + "," + match[1] + "}" : "<null>"));

        System.out.println("\nTest reverse nextMatch:");
        text = new Segment(chars, 0, chars.length);
        match = reverse.nextMatch(text);
        System.out.println("nextMatch is " + (match != null ? "{" + match[0] + "," + match[1] + "}" : "<null>"));

        System.out.println("\nTest iterative nextMatch:");
        text = new Segment(chars, 0, chars.length);
        while ((match = matcher.nextMatch(text)) != null) {
            System.out.println("nextMatch is {" + (text.offset + match[0]) + "," +
                (text.offset + match[1]) + "}");

            //
            // update text
            //
            int oldOffset = text.offset;
            // Moves past the match and shrinks count by the same amount, so the segment's end
            // stays fixed.
            text.offset += match[1];
            text.count -= (text.offset - oldOffset);
        }

        System.out.println("\nTest reverse iterative nextMatch:");
        text = new Segment(chars, 0, chars.length);
        // Each reverse pass cuts count back to the match start, so the next search covers only the
        // text before it.
        while ((match = reverse.nextMatch(text)) != null) {
            System.out.println("nextMatch is {" + (text.offset + match[0]) + "," +
                (text.offset + match[1]) + "}");

            //
            // update text
            //
            text.count = match[0];
        }

        System.exit(0);
    }
}
