package com.taltalix.diac;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Debracer {

    /**
     * Only exactly four hex digits after u or U match; other lengths are left untouched.
     */
    private static final Pattern BRACED_FORM =
        Pattern.compile("\\{(u|U)([0-9a-fA-F]{4})}");
    
    private Debracer() {
        // do nothing
    }
    
    /**
     * Internal use only. Replaces braced Unicode escapes such as "{u00e9}"
     * with the character they name.
     * 
     * @param s
     * @return
     */
    public static String apply(String s) {
        // Null or brace-free input returns the same string unchanged.
        if ( s == null || s.indexOf('{') < 0 ) {
            return s;
        }
        
        StringBuffer buf = new StringBuffer();

        Matcher m = BRACED_FORM.matcher(s);
        
        /*
         * Translate every sequence that matches a brace-form as a
         * Unicode escape.
         */
        while (m.find()) {
            try {
                String sP = m.group(2);
                // Four hex digits are at most 0xFFFF, so the cast to char loses nothing.
                int codePoint = Integer.parseInt(sP, 16);
                // quoteReplacement stops a produced '$' or '\\', for example from "{u0024}", from
                // being read as a group reference.
                m.appendReplacement(buf, Matcher.quoteReplacement(Character.toString((char)codePoint)));
            }
            catch (Throwable t) {
                // Echo the original sequence back and move on.
                m.appendReplacement(buf, "{" + m.group(1) + m.group(2) + "}");
            }
        }
        
        m.appendTail(buf);
        
        return buf.toString();
    }

}
