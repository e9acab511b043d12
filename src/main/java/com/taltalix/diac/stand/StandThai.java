package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Thai standardisation, run after every top-level rule: a Thai leading vowel (U+0E40 to
 * U+0E44) is put after the consonant it precedes, so that words file by their first consonant.
 */
public class StandThai extends ScannedRule {

  public StandThai(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    StringBuilder out = new StringBuilder(m_sInput);
    for (int i = 0; i + 1 < out.length(); i++) {
      char c = out.charAt(i);
      if (c >= '\u0e40' && c <= '\u0e44' && out.charAt(i + 1) >= '\u0e01' && out.charAt(i + 1) <= '\u0e2e') {
        out.setCharAt(i, out.charAt(i + 1));
        out.setCharAt(i + 1, c);
        i++;
      }
    }
    return out.toString();
  }
}
