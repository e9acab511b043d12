/*
 * Holds a String that inherited parsers split on commas, so "1,2" gives asIntArray {1,2}.
 */
package com.taltalix.suite.behavior;

public class StringBehaviorValue extends BehaviorValue {
  private String m_sValue;

  public String getValue() {
    return m_sValue;
  }

  public void setValue(String s) {
    m_sValue = s;
  }

  public Object asObject() {
    return getValue();
  }
}
