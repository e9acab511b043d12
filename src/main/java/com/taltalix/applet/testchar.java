/*
 * Tests whether a character code belongs to a set written as a string of plain characters,
 * backslash escapes and ranges such as a-z. On each call, inset rescans the string from the start.
 * It uses unchar to decode one character at the cursor k, which both methods share.
 */
package com.taltalix.applet;

public class testchar {
    String s;
    int k, a;

    testchar (String p_s)
    {
        s = p_s;
    }

    /**
     * Returns 256 at the end of the string, a value above any char. The escapes n, t, b, r and f
     * decode to control characters, and any other escaped character stands for itself, so a
     * backslash before a dash gives a literal dash.
     */
    int unchar ()
    {
        int tc, xc;
        if (k >= s.length ())
            return 256;
        if ((tc = s.charAt (k++)) != '\\')
            return tc;
        /* Check for valid escapes. */
        switch (tc = s.charAt (k++)) {
        case '0':
            /* "\0x" introduces a two-digit hex number. */
            if (s.charAt (k) == 'x') {
                xc = 0;
                tc = s.charAt (++k);
                if (tc >= '0' && tc <= '9') {
                    xc = (tc - '0') * 16;
                } else if (tc >= 'A' && tc <= 'F') {
                    xc = (tc - 'A' + 10) * 16;
                } else if (tc >= 'a' && tc <= 'f') {
                    xc = (tc - 'a' + 10) * 16;
                }
                tc = s.charAt (++k);
                if (tc >= '0' && tc <= '9') {
                    xc += tc - '0';
                } else if (tc >= 'A' && tc <= 'F') {
                    xc += tc - 'A' + 10;
                } else if (tc >= 'a' && tc <= 'f') {
                    xc += tc - 'a' + 10;
                }
                k++;
                return xc;
            }
            /* Otherwise falls through to an octal number. */
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
            /* Start of octal number. */
            xc = (tc - '0') * 64;
            // Three octal digits are read. A later position that is not an octal digit is still
            // consumed but adds nothing, so \101 gives 65.
            tc = s.charAt (k);
            if (tc <= '7' && tc >= '0') {
                xc += (tc - '0') * 8;
            }
            tc = s.charAt (++k);
            if (tc <= '7' && tc >= '0') {
                xc += tc - '0';
            }
            k++;
            return xc;

        case 'n':
            return '\n';

        case 't':
            return '\t';

        case 'b':
            return '\b';

        case 'r':
            return '\r';

        case 'f':
            return '\f';

        default:
            return tc;
        }
    }

    public boolean inset (int c)
    {
        k = 0;
        while (true) {
            if ((a = unchar ()) == 256)
                return false;
            if (a == c)
                return true;
            // A dash with a character after it makes a range. The start was already tested for
            // equality above, so c only needs to lie above a and at most b, as m does in a-z.
            if (k < s.length () - 1 && s.charAt (k) == '-') {
                k++;
                int b = unchar ();
                if (c > a && c <= b)
                    return true;
            }
        }
    }
}
