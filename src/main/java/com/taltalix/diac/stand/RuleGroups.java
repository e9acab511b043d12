/*
 * Shared lists of helper rules that RuleId constants run before and after their main rule. The
 * RULE1 lists add GenRule10 first and GenRulePost10 to the general lists. RULE37_PRE omits
 * GenRule23.
 */
package com.taltalix.diac.stand;

public class RuleGroups {
  public final static RuleId[] RULE1_PRE =
      new RuleId[] {RuleId.GenRule10, RuleId.GenRule23, RuleId.GenRule25};
  public final static RuleId[] RULE1_POST =
      new RuleId[] {RuleId.GenRulePost10, RuleId.GenRule21, RuleId.GenRule26, RuleId.GenRule47};

  public final static RuleId[] RULE37_PRE = new RuleId[] {RuleId.GenRule25};
  public final static RuleId[] RULE37_POST =
      new RuleId[] {RuleId.GenRule21, RuleId.GenRule26, RuleId.GenRule47};

  public final static RuleId[] GENRULE_PRE = new RuleId[] {RuleId.GenRule23, RuleId.GenRule25};
  public final static RuleId[] GENRULE_POST =
      new RuleId[] {RuleId.GenRule21, RuleId.GenRule26, RuleId.GenRule47};

}
