package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 30 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule30 extends ScannedRule {

  public Rule30(Reader reader) {
    super(reader);
  }
}
