package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * Heading standardisation rule 38 (see RuleId): the shared heading normalisation of ScannedRule.
 */
public class Rule38 extends ScannedRule {

  public Rule38(Reader reader) {
    super(reader);
  }
}
