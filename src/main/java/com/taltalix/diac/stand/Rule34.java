package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 34 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule34 extends ScannedRule {

  public Rule34(Reader reader) {
    super(reader);
  }
}
