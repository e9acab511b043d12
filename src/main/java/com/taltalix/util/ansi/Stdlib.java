package com.taltalix.util.ansi;

/**
 * An implementation of C's stdlib.h header file. Each method is named after
 * its C function, so if you want to use atof, see the static method
 * Stdlib::atof.
 */
public final class Stdlib {
    /**
     * Shared by every call: each parse resets it to 0 and sets it to 1 on failure, so getErrno is
     * only meaningful right after the call it belongs to.
     */
    private static int errno;

    private Stdlib() {
        // nop
    }

    public static int getErrno() {
        return errno;
    }

    /**
     * Attempts to interpret the initial portion of the string as a double.
     * If the string cannot be parsed directly, it is split at its period
     * characters and the first two parts are parsed as the integer and
     * fraction.
     * 
     * @param s
     *            A String object.
     * @return If no valid conversion could be performed, a zero value
     *         is returned and errno is set.
     */
    public static double atof(String s) {
        s = prepParsing(s);

        // split multiple decimal points into an integer and fraction
        try {
            // Any string Double.parseDouble accepts, such as "1.5e3", is returned here; only
            // rejected input falls through to the split.
            return Double.parseDouble(s);
        } catch (NumberFormatException ignore) {}

        try {
            int[] parts = new int[2];
            String zeros = "";
            // Example: "1.5.7" splits into "1", "5", "7". Only the first two are used, giving 1 +
            // 0.5 = 1.5; "12abc" yields 12 + 0.0.
            String[] tokens = s.split("[.]");
            for (int i = 0; i < tokens.length && i < 2; i++) {
                String part = tokens[i];
                parts[i] = atoiInternal(part);
                if (i == 1) {
                    zeros = leadingZeros(part.trim());
                }
            }
            // With a single token, parts[1] stays 0 and the fraction is 0.0.
            double fraction = Double.parseDouble("0." + zeros + parts[1]);
            return s.startsWith("-") ? parts[0] - fraction : parts[0] + fraction;
        } catch (NumberFormatException e) {
            return errorSignal();
        }
    }

    private static String prepParsing(String s) {
        errno = 0;
        // Null is treated as empty, and empty input always ends in errorSignal.
        s = (s == null) ? "" : s.trim();
        return s;
    }

    private static int errorSignal() {
        errno = 1;
        return 0;
    }

    private static String leadingZeros(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == '0') {
            i++;
        }
        return s.substring(0, i);
    }

    /**
     * Attempts to interpret the initial portion of the string preceding
     * the first non-digit character as an int.
     * 
     * @param str the text to parse
     * @return If no valid conversion could be performed, a zero value
     *         is returned and errno is set.
     */
    public static int atoi(String str) {
        try {
            return atoiInternal(str);
        } catch (NumberFormatException e) {
            return errorSignal();
        }
    }

    /**
     * Throws NumberFormatException when no digits lead the text; the public callers turn that into
     * errorSignal.
     */
    private static int atoiInternal(String str) {
        str = prepParsing(str);
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
        }

        // manually parse the integer portion
        StringBuilder sb = new StringBuilder(str);
        int sign = 1;
        // consume the symbol (if any). The only valid symbols are + or -
        if (!str.isEmpty()) {
            char c = sb.charAt(0);
            if (c == '+' || c == '-') {
                sb.deleteCharAt(0);
                sign = (c == '+') ? 1 : -1;
            }
        }

        // consume the integer characters that can be parsed, discard the
        // remaining glyphs
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // only ASCII digits are accepted
            if ((('0' <= c) && (c <= '9'))) {
                continue;
            }
            // Truncates at the first non-digit. For example "-42px" keeps "42" with sign -1,
            // giving -42. A bare sign, a leading letter or an int overflow leaves parseInt to
            // throw.
            sb.setLength(i);
            break;
        }

        int num = Integer.parseInt(sb.toString());
        return sign * num;
    }
}
