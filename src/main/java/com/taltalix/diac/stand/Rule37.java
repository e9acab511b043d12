package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 37 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule37 extends ScannedRule {

  public Rule37(Reader reader) {
    super(reader);
  }
}
