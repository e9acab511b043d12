/*
 * Registry of standardization rules. Each constant binds a rule number to the Rule subclass that
 * implements it, plus an optional SkipType and the helper rules to run before and after it. Helper
 * and general rules carry number 0. The static map allows a rule to be looked up by number, and
 * any number that is not known falls back to Rule1.
 */
package com.taltalix.diac.stand;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

// @formatter:off
public enum RuleId {
  /**
   * Constants declared with only a class get rule number 0, no SkipType, and empty pre and post
   * arrays.
   */
  StandThai(StandThai.class),
  GenRule10(GenRule10.class),
  GenRulePost10(GenRulePost10.class),
  GenRule21(GenRule21.class),
  GenRule23(GenRule23.class),
  GenRule25(GenRule25.class),
  GenRule26(GenRule26.class),
  GenRule47(GenRule47.class),
  Rule1(1, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule1Nums(Rule1Nums.class),
  Rule2(2, Rule2.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule3(3, Rule3.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  /**
   * Rules 4 through 9 share the Rule1 implementation and its pre/post lists; only their numbers
   * differ, and Rule9 also sets a SkipType.
   */
  Rule4(4, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule5(5, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule6(6, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule7(7, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule8(8, Rule1.class, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule9(9, Rule1.class, SkipType.LeadingWords, RuleGroups.RULE1_PRE, RuleGroups.RULE1_POST),
  Rule11(11, Rule11.class, SkipType.LeadingWords, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule12(12, Rule12.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule13(13, Rule13.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule14(14, Rule14.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule15(15, Rule15.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule19(19, Rule19.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule22(22, Rule22.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule23(23, Rule23.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule25(25, Rule25.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule27(27, Rule27.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule30(30, Rule30.class),
  Rule31(31, Rule31.class),
  Rule32(32, Rule32.class),
  Rule33(33, Rule33.class),
  Rule34(34, Rule34.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule36(36, Rule36.class),
  Rule37(37, Rule37.class, RuleGroups.RULE37_PRE, RuleGroups.RULE37_POST),
  Rule38(38, Rule38.class),
  /**
   * Rule40 reuses the Rule3 class and its lists under its own number.
   */
  Rule40(40, Rule3.class, RuleGroups.GENRULE_PRE, RuleGroups.GENRULE_POST),
  Rule42(42, Rule42.class);
  // @formatter:on

  private int nRuleNum;
  private Class ruleClass;
  private SkipType skipType;
  private RuleId[] preRules;
  private RuleId[] postRules;

  /**
   * These constructors all delegate to the five-argument form, filling in 0 for the number, null
   * for the SkipType and empty arrays for the rule lists.
   */
  RuleId(Class ruleClass) {
    this(0, ruleClass, null, new RuleId[0], new RuleId[0]);
  }

  RuleId(int ruleNum, Class ruleClass) {
    this(ruleNum, ruleClass, null, new RuleId[0], new RuleId[0]);
  }

  RuleId(int ruleNum, Class ruleClass, SkipType skipType) {
    this(ruleNum, ruleClass, skipType, new RuleId[0], new RuleId[0]);
  }

  RuleId(Class ruleClass, RuleId[] preRules, RuleId[] postRules) {
    this(ruleClass, null, preRules, postRules);
  }

  RuleId(int ruleNum, Class ruleClass, RuleId[] preRules, RuleId[] postRules) {
    this(ruleNum, ruleClass, null, preRules, postRules);
  }

  RuleId(Class ruleClass, SkipType skipType, RuleId[] preRules, RuleId[] postRules) {
    this(0, ruleClass, skipType, preRules, postRules);
  }

  RuleId(int ruleNum, Class ruleClass, SkipType skipType, RuleId[] preRules, RuleId[] postRules) {
    this.nRuleNum = ruleNum;
    this.ruleClass = ruleClass;
    this.skipType = skipType;
    this.preRules = preRules;
    this.postRules = postRules;
  }

  protected int getRuleNum() {
    return nRuleNum;
  }

  protected Class getRuleClass() {
    return ruleClass;
  }

  protected SkipType getSkipType() {
    return skipType;
  }

  protected RuleId[] getPreRules() {
    return preRules;
  }

  protected RuleId[] getPostRules() {
    return postRules;
  }

  private static Logger logger = Logger.getLogger(RuleId.class);

  /**
   * Populated by the static block below, which runs after all constants are constructed.
   */
  static Map<Integer, RuleId> BY_CODENUM;

  static {
    RuleId[] all = RuleId.values();
    BY_CODENUM = new HashMap<Integer, RuleId>();
    // Every number-0 constant writes to key 0 and each overwrites the previous one, so key 0 ends
    // up mapping to Rule1Nums, the last number-0 constant declared. The nonzero numbers are all
    // distinct.
    for (RuleId ruleId : all) {
      BY_CODENUM.put(ruleId.getRuleNum(), ruleId);
    }
  }

  /**
   * An unknown number, for example 10, is logged and resolves to Rule1. get(0) returns Rule1Nums.
   */
  public static RuleId get(int nCodeNum) {
    RuleId rule1 = BY_CODENUM.get(nCodeNum);
    if (rule1 == null) {
      logger.info("Failed to find rule " + nCodeNum + " falling back to rule1");
      rule1 = Rule1;
    }

    return rule1;
  }
}
