package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 31 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule31 extends ScannedRule {

  public Rule31(Reader reader) {
    super(reader);
  }
}
