package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 15 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule15 extends ScannedRule {

  public Rule15(Reader reader) {
    super(reader);
  }
}
