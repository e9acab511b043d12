/*
 * Holds a raw List, which asObject returns as is, so inherited asString uses the List's toString.
 */
package com.taltalix.suite.behavior;

import java.util.List;

public class IntegerListBehaviorValue extends BehaviorValue {
  private List m_values;


  public List getValue() {
    return m_values;
  }

  public void setValue(List l) {
    m_values = l;
  }

  public Object asObject() {
    return getValue();
  }
}
