package com.taltalix.print;

import java.util.Collections;
import java.util.List;

import javax.print.Doc;

/**
 * This class is an abstract class that formats text for either a JAVA printable for GUI printing or a byte array
 * to a text printer.
 *
 */
public abstract class PrintFormatter {

  //abstract method
  public abstract List format(Doc doc, List data);

  /**
   * Text that is too long is truncated. Shorter text gets only left padding, rounded down: "abc"
   * in 10 gets 3 spaces in front and none after.
   */
  public static String center(String s, int availWidth) {
    int len = s.length();
    if (len == availWidth) {
      return s;
    } else if (len > availWidth) {
      return s.substring(0, availWidth);
    } else {
      return pad(PrintFormatter.Padding.LEFT, s, (availWidth - len) / 2);
    }
  }

  /**
   * Formats only the first data source. The narrow form always uses 40 characters and ignores
   * availWidth. Any Doc other than PrintDoc gives an empty list.
   */
  public static List format(Doc doc, int availWidth, int interCellSpacing, boolean narrow) {
    if (!(doc instanceof PrintDoc)) {
      return Collections.EMPTY_LIST;
    }

    PrintFormatter formatter = null;
    if (narrow) {
      formatter = new NarrowPrintFormatter(40);
    } else {
      formatter = new WidePrintFormatter(availWidth, interCellSpacing);
    }

    return formatter.format(doc, ((PrintDoc) doc).getUnformattedData(0));
  }

  /**
   * Padding enum for padding.
   */
  public static class Padding {
    private static final String SPACES = "                               ";

    /**
     * Left padding.
     */
    public static final Padding LEFT = new Padding();
    /**
     * Right padding.
     */
    public static final Padding RIGHT = new Padding();

    private Padding() {
    }

    public static String getSpaces(int len) {
      if (len <= 0) {
        return "";
      }
      if (len < SPACES.length()) {
        return SPACES.substring(0, len);
      }
      return "";
    }
  }

  /**
   * getSpaces only serves counts below SPACES.length(), so larger counts are added in chunks of
   * SPACES.length() - 1.
   */
  public static String pad(Padding padding, String s, int cnt) {
    //if the count is less than possible available growth
    if (cnt < Padding.SPACES.length()) {
      if (padding == Padding.LEFT) {
        s = Padding.getSpaces(cnt) + s;
      } else {
        s += Padding.getSpaces(cnt);
      }
    }
    //otherwise recurse
    else {
      while (cnt >= Padding.SPACES.length()) {
        cnt -= (Padding.SPACES.length() - 1);
        s = pad(padding, s, Padding.SPACES.length() - 1);
      }
      s = pad(padding, s, cnt);
    }
    return s;
  }
}
