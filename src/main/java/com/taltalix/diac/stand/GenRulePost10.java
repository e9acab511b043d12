package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Numbers of the fields whose tags are listed in the file-numbers option file as numbers:
 * each run of digits is zero-padded to the number width. Runs after rule 1 and its relatives.
 */
public class GenRulePost10 extends ScannedRule {

  public GenRulePost10(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return padNumbers(m_sInput);
  }
}
