/*
 * Holds an Integer that inherited asInt returns directly. A null value makes asInt throw
 * NumberFormatException.
 */
package com.taltalix.suite.behavior;

public class IntegerBehaviorValue extends BehaviorValue {
  private Integer m_nValue;


  public Integer getValue() {
    return m_nValue;
  }

  public void setValue(Integer n) {
    m_nValue = n;
  }

  public Object asObject() {
    return getValue();
  }
}
