package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 22 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule22 extends ScannedRule {

  public Rule22(Reader reader) {
    super(reader);
  }
}
