package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 27 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule27 extends ScannedRule {

  public Rule27(Reader reader) {
    super(reader);
  }
}
