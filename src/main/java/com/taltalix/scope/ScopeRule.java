/*
 * Defines read-only access to a scope rule's key, query and name, and to the record type and bit
 * carried by its key. Its Builder produces an immutable anonymous implementation.
 */
package com.taltalix.scope;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordType;

public interface ScopeRule
{
  public ScopeRuleKey getKey();
  public String getQuery();
  public RecordType getRecordType();
  public int getBit();
  public String getName();

  /**
   * Builds an immutable rule. Anything left unset is null, or 0 for the bit.
   */
  public static class Builder
  {
    private ScopeRuleKey key;
    private String name;
    private String query;
    private RecordType recordType;
    private int bit;

    public Builder withKey(final ScopeRuleKey key) { this.key = key; return this; }

    public Builder withName(final String name) { this.name = name; return this; }

    public Builder withQuery(final String query) { this.query = query; return this; }

    public Builder withRecordType(final RecordType recordType) { this.recordType = recordType; return this; }

    public Builder withBit(final int bit) { this.bit = bit; return this; }

    public ScopeRule build()
    {
      // A key that is set wins, and withRecordType and withBit are then ignored, because
      // getRecordType and getBit read from the key. Without a key, record type BIB and bit 3 give
      // the key (BIB, 3). The name is stored as given, whereas RuleChange takes its name from the
      // query.
      final ScopeRuleKey ruleKey = this.key != null ?
          this.key : new ScopeRuleKey(this.recordType, this.bit);
      final String ruleName = this.name;
      final String ruleQuery = this.query;
      return new ScopeRule() {
        public ScopeRuleKey getKey() { return ruleKey; }
        public String getQuery() { return ruleQuery; }
        public RecordType getRecordType() { return ruleKey.recordType(); }
        public int getBit() { return ruleKey.bit(); }
        public String getName() { return ruleName; }
        @Override
        public String toString() {
          return Objects.toStringHelper(ScopeRule.class)
              .add("key", ruleKey)
              .add("name", ruleName)
              .add("query", ruleQuery)
              .toString();
        }
      };
    } }
}
