package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 2 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule2 extends ScannedRule {

  public Rule2(Reader reader) {
    super(reader);
  }
}
