package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 12 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule12 extends ScannedRule {

  public Rule12(Reader reader) {
    super(reader);
  }
}
