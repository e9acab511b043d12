package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 23 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule23 extends ScannedRule {

  public Rule23(Reader reader) {
    super(reader);
  }
}
