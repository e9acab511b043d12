package com.taltalix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Split
{

  /**
   * Each match is one field starting after a colon or at the start. Backslash pairs stay inside
   * the field, so "1\:2" stays whole and "a::b" gives an empty middle field.
   */
  static final Pattern splitColon =
    Pattern.compile( "(?<=:|^)(?:[^:\\\\]++|\\\\.)*" );

  static final Pattern splitSemiColon =
    Pattern.compile( "(?<=;|^)(?:[^;\\\\]++|\\\\.)*" );

  static final Pattern unescape =
    Pattern.compile( "[\\\\](.)" );

  public static List<String> splitColon( String sLine )
  {
    return split( splitColon, sLine, ":" );
  }

  public static List<String> splitSemiColon( String sLine )
  {
    return split( splitSemiColon, sLine, ";" );
  }

  //Used to split the line with the given delimiter while correctly handling escaped delimiters
  //  examples:
  //   should split correctly: "1:me:other:2;2:yomama:another:1\:2;3:a\;b:c\;d:4\:5"
  //   should produce:  [1,me,other,2]    [2,yomama,another,1:2],    [3,a;b,c;d,4:5]
  public static List<String> split( Pattern pattern, String sLine, String sDelim )
  {
    List<String> result = new ArrayList<String>();
    final Matcher m = pattern.matcher( sLine );
    while ( m.find() )
    {
      String sOut = m.group();
      // A field ending in an escaped delimiter satisfies the lookbehind right after it, so the
      // extra find drops the empty match that follows.
      result.add( unescape.matcher( sOut ).replaceAll( "$1" ) );
      // Discard the delimiter
      if ( sOut.endsWith( sDelim ) )
        m.find();
    }

    return result;
  }
}
