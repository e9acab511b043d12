package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 11 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule11 extends ScannedRule {

  public Rule11(Reader reader) {
    super(reader);
  }
}
