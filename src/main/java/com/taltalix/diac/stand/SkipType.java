/*
 * Lists the kinds of skipping a rule can declare through RuleId.
 */
package com.taltalix.diac.stand;

public enum SkipType {
  Indicator1,
  Indicator2,
  LeadingWords;
}
