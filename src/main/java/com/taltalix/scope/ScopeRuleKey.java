/*
 * Value key that identifies a scope rule by record type and bit number; it is immutable once made.
 */
package com.taltalix.scope;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordType;

public class
ScopeRuleKey
{
  private final RecordType    recordType;
  private final int           bit;

  public
  ScopeRuleKey(RecordType recordType, int bit)
  {
    this.recordType = recordType;
    this.bit = bit;
  }

  public RecordType recordType() { return this.recordType; }

  public int bit() { return this.bit; }

  @Override
  public int hashCode() {
    // Two keys are equal exactly when record type and bit both match, and hashCode uses the same
    // two fields, so keys work in hash maps and sets. A null record type is allowed and equals
    // another null.
    return Objects.hashCode(
        this.recordType,
        this.bit);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof ScopeRuleKey) {
      final ScopeRuleKey that = (ScopeRuleKey)obj;
      return Objects.equal(this.recordType, that.recordType)
          && Objects.equal(this.bit, that.bit);
    } else {
      return false;
    }
  } }
