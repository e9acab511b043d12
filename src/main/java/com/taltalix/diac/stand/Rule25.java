package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 25 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule25 extends ScannedRule {

  public Rule25(Reader reader) {
    super(reader);
  }
}
