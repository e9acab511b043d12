package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Interfiling of V and W: every w is filed as v. Runs before the main rule when the
 * interfile V/W option is on.
 */
public class GenRule25 extends ScannedRule {

  public GenRule25(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput.replace('w', 'v').replace('W', 'V');
  }
}
