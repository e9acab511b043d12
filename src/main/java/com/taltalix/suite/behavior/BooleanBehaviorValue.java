/*
 * Holds a nullable Boolean. A null value reads as false through the inherited asBoolean.
 */
package com.taltalix.suite.behavior;

public class BooleanBehaviorValue extends BehaviorValue {
  private Boolean m_bValue;


  public Boolean getValue() {
    return m_bValue;
  }

  public void setValue(Boolean b) {
    m_bValue = b;
  }

  public Object asObject() {
    return getValue();
  }
}
