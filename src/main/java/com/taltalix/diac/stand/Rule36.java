package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 36 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule36 extends ScannedRule {

  public Rule36(Reader reader) {
    super(reader);
  }
}
