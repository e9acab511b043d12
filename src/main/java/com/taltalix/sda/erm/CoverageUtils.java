package com.taltalix.sda.erm;

import java.util.function.Function;

// Package-private.  Stuff that we don't want API consumers to see.
class CoverageUtils {

    /**
     * Truncate a string so that it occupies, at most, the constraint number
     * of bytes when encoded as UTF-8.
     */
    static Function<String,String> truncateUtf8(int constraint) {
        // Cuts before the first char whose UTF-8 bytes would exceed the limit, e.g. a limit of 4
        // on "aé€" (1, 2 and 3 bytes) gives "aé". Null is returned as null.
        return s -> {
            if (s != null) {
                int b = 0;
                int skip = 0;
                // skip is added after ++i. A surrogate counts as its pair's 4 bytes and i then
                // moves past its partner, so a well-formed pair is kept or dropped whole.
                for (int i = 0; i < s.length(); ++i, i += skip) {
                    char c = s.charAt(i);
                    skip = 0;

                    int more = 0;  // How many more bytes we would read if we took the character at i
                    if (c <= 0x7f) {
                        more = 1;
                    } else if (c <= 0x7ff) {
                        more = 2;
                    } else if (c <= 0xd7ff) {
                        more = 3;
                    } else if (c <= 0xdfff) {
                        // This char is part of a surrogate pair.
                        more = 4;

                        // Indicate that we should skip the next char.
                        skip = 1;
                    } else {
                        more = 3;
                    }

                    if (b + more > constraint) {
                        // Truncate the string so that it fits in the constraint.
                        return s.substring(0, i);
                    }

                    b += more;
                }
            }
            return s;
        };
    }
}
