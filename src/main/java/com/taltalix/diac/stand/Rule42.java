package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 42 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule42 extends ScannedRule {

  public Rule42(Reader reader) {
    super(reader);
  }
}
