package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 33 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule33 extends ScannedRule {

  public Rule33(Reader reader) {
    super(reader);
  }
}
