package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Arabic standardisation option (instead of GenRule26), run after the main rule. No change
 * specific to it is known here, so the text is handed on unchanged.
 */
public class GenRule47 extends ScannedRule {

  public GenRule47(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput;
  }
}
