/*
 * Holds one BehaviorEnum. Through asObject, the inherited asString returns the enum's code.
 */
package com.taltalix.suite.behavior;

public class EnumBehaviorValue extends BehaviorValue {
  private BehaviorEnum m_value;


  public BehaviorEnum getValue() {
    return m_value;
  }

  public void setValue(BehaviorEnum e) {
    m_value = e;
  }

  public Object asObject() {
    return getValue();
  }
}
