package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 13 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule13 extends ScannedRule {

  public Rule13(Reader reader) {
    super(reader);
  }
}
