package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Arabic prefix: the definite article \u0627\u0644 (al-) at the start of a word is dropped.
 * Runs after the main rule when the remove-Arabic-prefix option is on.
 */
public class GenRule26 extends ScannedRule {

  public GenRule26(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput.replaceAll("(^|\\s)\u0627\u0644(?=\\S)", "$1");
  }
}
