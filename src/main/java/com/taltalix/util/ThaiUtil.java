/*
 * Inserts spaces between Thai words, using the JDK word BreakIterator for the Thai locale to find
 * the boundaries.
 */
package com.taltalix.util;

import java.text.BreakIterator;
import java.util.Locale;

public class ThaiUtil {
  public static String WordBreak( String sText ) {
    if ( sText == null )
      return "";

    BreakIterator breakIt = BreakIterator.getWordInstance( new Locale( "th" ));
    breakIt.setText( sText );

    StringBuilder sOut = new StringBuilder( sText.length() );

    int start = breakIt.first();
    int end = breakIt.next();

    while ( end != BreakIterator.DONE ) {
      String subStr = sText.substring( start, end );
      int outLen = sOut.length();
      // A space is added only when the output so far ends in a Thai character and the next segment
      // starts with one; e.g. segments Thai, ",", Thai get no space, because the comma is not
      // Thai. Non-Thai text passes through unchanged, and null input returns "".
      if ( outLen > 0 )
        if ( Character.UnicodeBlock.of( subStr.charAt( 0 )) == Character.UnicodeBlock.THAI &&
             Character.UnicodeBlock.of( sOut.charAt( outLen - 1 )) == Character.UnicodeBlock.THAI )
          sOut.append( " " );
      sOut.append( sText.substring( start, end ));
      start = end;
      end = breakIt.next();
    }

    return sOut.toString();
  }
}
