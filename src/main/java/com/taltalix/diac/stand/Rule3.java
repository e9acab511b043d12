package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 3 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule3 extends ScannedRule {

  public Rule3(Reader reader) {
    super(reader);
  }
}
