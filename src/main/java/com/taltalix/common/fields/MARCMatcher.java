package com.taltalix.common.fields;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.Segment;

/**
 * Matches against the marc tag and indicators of a Var Field, written as
 * the three digit tag followed by ind1 and ind2.
 * The specification is one of:
 *   empty:      never matches.
 *   /REGEX:     a simple regular expression, see RegexMatcher.
 *   A,B,...:    a list of specifications; matches if any of them matches.
 *   ###-###:    a range of marc tags.
 *   otherwise:  a literal that must match the start of tag and indicators.
 *
 */
public class MARCMatcher
{
  private SegmentMatcher matcher;

  /**
   * See notes on class.
   */
  public MARCMatcher( String marcInfo )
  {
    matcher = getMatcher(marcInfo);
  }

  /**
   * '/' is checked first, then ',', then '-'. So "100-199,245" becomes a list holding a range and
   * a literal, while "/2,3" is a single regex.
   */
  private static SegmentMatcher getMatcher( String info )
  {
    if (info.length() == 0)
      return NULL_MATCHER;
    else if (info.charAt(0) == '/')
      return new RegexMatcher(info.substring(1));
    else
    {
      if (info.indexOf(',') > -1)
        return new MultipleMatcher(info);
      else
      {
        int index;
        if ((index = info.indexOf('-')) > -1)
          return new RangeMatcher(info, index);
        else
          return new LiteralSegmentMatcher(info);
      }
    }
  }

  /**
   * Non-MARC fields never match. The 5-char buffer is created once and shared by all calls on this
   * instance.
   */
  public boolean matches( FieldSpec.Var spec )
  {
    if (!spec.isMARC())
      return false;
    if (marcInfo == null)
      marcInfo = new Segment(new char[5], 0, 0);
    getSegment(spec, marcInfo);
    return matches(marcInfo);
  }
  private Segment marcInfo;

  public boolean matches( Segment txt ) { return matcher.matches(txt); }

  /**
   * Writes the three-digit zero-padded tag and then both indicators: tag 24 with indicators '1'
   * and '0' gives "02410". An unset indicator is written as char 0.
   */
  private static void getSegment( FieldSpec.Var spec, Segment txt )
  {
    if (!spec.isMARC())
    {
      txt.count = 0;
      return;
    }
    int index = 0;
    char[] chars = txt.array;
    String sMARC = String.valueOf(spec.getMARCTag());
    int len = sMARC.length();
    for (int i = len; i < 3; i++)
      chars[index++] = '0';
    for (int i = 0; i < len; i++)
      chars[index++] = sMARC.charAt(i);
    chars[index++] = spec.getMARCIndicator1();
    chars[index++] = spec.getMARCIndicator2();
    txt.offset = 0;
    txt.count = index;
  }

  private static SegmentMatcher NULL_MATCHER = new SegmentMatcher() {
    public boolean matches( Segment txt ) { return false; }
  };

  public static interface SegmentMatcher
  {
    public boolean matches( Segment txt );
  } // end: interface SegmentMatcher


  public static class LiteralSegmentMatcher implements SegmentMatcher
  {
    private String im_str;

    private int im_len;

    public LiteralSegmentMatcher( String str )
    {
      im_str = str;
      im_len = str.length();
    }

    /**
     * Prefix match: "245" matches "24510", and a literal longer than the segment never matches.
     */
    public boolean matches( Segment txt )
    {
      if (txt.count < im_len)
        return false;
      // txt.count >= im_len
      char[] chars = txt.array;
      int offs = txt.offset;
      int len = txt.count < im_len ? txt.count : im_len;
      for (int i = 0; i < len; i++)
        if (chars[offs + i] != im_str.charAt(i))
          return false;
      return true;
    }
  } // end: class LiteralSegmentMatcher

  public static class RangeMatcher implements SegmentMatcher
  {
    private int im_min;
    private int im_max;
    public RangeMatcher( String info, int index )
    {
      String sMin = info.substring(0, index);
      String sMax = info.substring(index + 1);
      try
      {
        im_min = Integer.parseInt(sMin);
        im_max = Integer.parseInt(sMax);
      }
      catch (NumberFormatException e)
      {
        // On bad bounds the range collapses to 0-0.
        System.err.println(
          "RangeMatcher: syntax error in '" + info + "'");
        im_max = 0;
        im_min = 0;
      }
    }

    public boolean matches( Segment txt )
    {
      if (txt.count < 3)
        return false;
      boolean result = false;
      try
      {
        // Only the first three characters (the tag) are compared, and the bounds are inclusive:
        // "100-199" matches "15010".
        int i = Integer.parseInt(new String(txt.array, txt.offset, 3));
        result = i >= im_min  &&  i <= im_max;
      }
      catch (NumberFormatException e) { result = false; }
      return result;
    }
  } // end: class RangeMatcher

  /** Multiple SegmentMatcher's are consulted and if any of them match
   * then this matcher matches.
   */
  public static class MultipleMatcher implements SegmentMatcher
  {
    List matchers = new Vector(3);
    /**
     * Empty tokens are skipped. Each token is parsed again by getMatcher, and the first matcher
     * that succeeds decides.
     */
    public MultipleMatcher( String info )
    {
      StringTokenizer tokens = new StringTokenizer(info, ",");
      while (tokens.hasMoreTokens())
      {
        String sToken = tokens.nextToken();
        if (sToken.length() > 0)
          matchers.add(getMatcher(sToken));
      }
    }
    public boolean matches( Segment txt )
    {
      Iterator i = matchers.iterator();
      while (i.hasNext())
      {
        SegmentMatcher matcher = (SegmentMatcher)i.next();
        if (matcher.matches(txt))
          return true;
      }
      return false;
    }
  } // end: class MultipleMatcher

  private interface CharMatcher
  {
    boolean matches(char c);
  } // end: interface CharMatcher

  /**
   * Implements regular expression parsing and matching.
   * The following metacharacters are allowed:
   *   ^ Anchors matching at beginning of String, no effect here.
   *   . Matches any character
   *   [abc]Matches any character contained in the brackets
   */
  public static class RegexMatcher implements SegmentMatcher
  {
    /**
     * One matcher per character position, compared in order against the segment.
     */
    private CharMatcher[] im_matchers = new CharMatcher[7];
    private int im_numMatchers = 0;
    public RegexMatcher( String regex )
    {
      char mc;
      for (int index = 0, len = regex.length(); index < len; )
      {
        mc = regex.charAt(index);
        switch (mc)
        {
          case '^' : index++; break; // no effect
          case '[' :
          {
            int end = regex.indexOf(']', index);
            // A missing ']' is logged and the rest of the pattern becomes the class.
            if (end < 0)
            {
              System.err.println(
                "RegexMatcher: syntax error in '" + regex + "'");
              end = len;
            }
            im_matchers[im_numMatchers++] =
              new CharClassMatcher(regex.substring(index + 1, end));
            index = end + 1;
          } break;
          case '.' :
          {
            im_matchers[im_numMatchers++] = ANY_CHAR;
            index++;
          } break;
          default :
          {
            im_matchers[im_numMatchers++] = new LiteralCharMatcher(mc);
            index++;
          }
        }
      }
    }
    /**
     * An empty segment never matches. Only min(count, pattern length) characters are compared, so
     * "/24." matches "24510".
     */
    public boolean matches( Segment txt )
    {
      if (txt.count == 0)
        return false;
      char[] chars = txt.array;
      int offs = txt.offset;
      int cnt = Math.min(txt.count, im_numMatchers);
      for (int i = 0; i < cnt; i++)
      {
        if (!im_matchers[i].matches(chars[offs + i]))
          return false;
      }
      return true;
    }
  } // end: class RegexMatcher

  private static CharMatcher ANY_CHAR = new CharMatcher() {
    public boolean matches( char c ) { return true; }
  };

  private static class LiteralCharMatcher implements CharMatcher
  {
    private char im_c;
    private LiteralCharMatcher( char c ) { im_c = c; }
    public boolean matches( char c ) { return im_c == c; }
  }

  private static class CharClassMatcher implements CharMatcher
  {
    private String im_str;
    private CharClassMatcher( String str ) { im_str = str; }
    public boolean matches( char c ) { return im_str.indexOf(c) > -1; }
  }


  /**
   * args[0] is the specification and args[1] the raw segment text, for example "24510".
   */
  public static void main( String[] args )
  {
    MARCMatcher test = new MARCMatcher(args[0]);
    Segment txt = new Segment(args[1].toCharArray(), 0, args[1].length());
    System.out.println("matches = " + test.matches(txt));
  }

} // end: class MARCMatcher
