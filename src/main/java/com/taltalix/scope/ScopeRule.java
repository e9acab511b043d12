package com.taltalix.scope;

import com.taltalix.record2.RecordType;

/**
 * RuleChange splits getQuery into a name tag and the remaining query text.
 */
public interface ScopeRule
{
  public ScopeRuleKey getKey();
  public String getQuery();
  public RecordType getRecordType();
  public int getBit();
}
