package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 19 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule19 extends ScannedRule {

  public Rule19(Reader reader) {
    super(reader);
  }
}
