package com.taltalix.diac.stand;

import java.io.IOException;
import java.io.Reader;

/**
 * Base of the standardisation rules that StandRule builds from a Reader over the text. The
 * heading rules share one normalisation: subfield codes ("|a") become spaces, letters and digits
 * are kept in lower case, the index punctuation is kept, every other character becomes a space,
 * and runs of spaces are collapsed and trimmed.
 */
abstract class ScannedRule extends Rule {

  protected final String m_sInput;

  protected ScannedRule(Reader reader) {
    StringBuilder buf = new StringBuilder();
    char[] chars = new char[1024];
    int n;
    try {
      while ((n = reader.read(chars)) > 0)
        buf.append(chars, 0, n);
    } catch (IOException e) {
      logger.warn(e.getMessage(), e);
    }
    m_sInput = buf.toString();
  }

  /**
   * The shared heading normalisation described above.
   */
  protected String normalize(String sIn) {
    StringBuilder out = new StringBuilder(sIn.length());
    for (int i = 0; i < sIn.length(); i++) {
      char c = sIn.charAt(i);
      if (c == '|' && i + 1 < sIn.length()) {
        out.append(' ');
        i++;
      } else if (Character.isLetterOrDigit(c)) {
        out.append(Character.toLowerCase(c));
      } else if (_isAllowedPunct(c)) {
        out.append(c);
      } else {
        out.append(' ');
      }
    }
    return _collapseWhitespace(out.toString()).trim();
  }

  /**
   * Left-pads each run of digits with zeros to the number width (see Rule._minPad).
   */
  protected String padNumbers(String sIn) {
    StringBuilder out = new StringBuilder(sIn.length() + 8);
    int i = 0;
    while (i < sIn.length()) {
      char c = sIn.charAt(i);
      if (Character.isDigit(c)) {
        int start = i;
        while (i < sIn.length() && Character.isDigit(sIn.charAt(i)))
          i++;
        String digits = sIn.substring(start, i);
        for (int pad = _minPad(digits.length()) - digits.length(); pad > 0; pad--)
          out.append('0');
        out.append(digits);
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  @Override
  public String getResult() {
    return normalize(m_sInput);
  }
}
