package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Estonian sort option, run after the main rule. No Estonian-specific change of the text is
 * known here, so the text is handed on unchanged.
 */
public class GenRule21 extends ScannedRule {

  public GenRule21(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput;
  }
}
