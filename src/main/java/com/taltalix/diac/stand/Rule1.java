package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 1 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule1 extends ScannedRule {

  public Rule1(Reader reader) {
    super(reader);
  }
}
