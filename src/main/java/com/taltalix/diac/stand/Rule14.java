package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 14 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule14 extends ScannedRule {

  public Rule14(Reader reader) {
    super(reader);
  }
}
