package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 32 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule32 extends ScannedRule {

  public Rule32(Reader reader) {
    super(reader);
  }
}
