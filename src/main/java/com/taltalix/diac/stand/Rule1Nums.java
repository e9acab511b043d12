package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Rule 1 with numbers: the shared heading normalisation, then each run of digits is
 * zero-padded to the number width (eight digits when running-number padding is on).
 */
public class Rule1Nums extends ScannedRule {

  public Rule1Nums(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return padNumbers(normalize(m_sInput));
  }
}
