package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Pre-rule of the file-numbers option (see GenRulePost10, which does the padding): the text
 * is handed on unchanged to the main rule.
 */
public class GenRule10 extends ScannedRule {

  public GenRule10(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput;
  }
}
