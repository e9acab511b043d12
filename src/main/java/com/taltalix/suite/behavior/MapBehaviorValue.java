package com.taltalix.suite.behavior;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapBehaviorValue extends BehaviorValue {
  private Map m_values;
  private Long m_behaviorValueId;

  public Map getValues() {
    return m_values;
  }

  public void setValues(Map m) {
    m_values = m;
  }

  public Long getBehaviorValueId() {
    return m_behaviorValueId;
  }

  public void setBehaviorValueId(Long id) {
    m_behaviorValueId = id;
  }

  /**
   * This method reads and returns an entry's value based on the given key.
   * <p/>
   * This is essentially a substitute for: <code>getValues().get(key)</code>,
   * but does the appropriate null-checking on the value map and parameter.
   *
   * @param key if null, returns null
   * @return the value from the map, or null if map is null, key is null, or not found
   */
  public String findValue(String key) {
    Map values = getValues();
    // Map values must be Strings; any other type fails the cast.
    return values != null && key != null ? (String) values.get(key) : null;
  }

  public Object asObject() {
    return getValues();
  }

  /**
   * Returns the map as a comma delimited string.
   */
  public String asString() {
    // Requires a non-null map with String keys and values. Order follows the map's iteration
    // order, so {a=1,b=2} may give "a=1,b=2" or "b=2,a=1". An empty map gives "".
    StringBuffer buf = new StringBuffer();
    Map values = getValues();
    Set keys = values.keySet();
    for (Iterator it = keys.iterator(); it.hasNext();) {
      String code = (String) it.next();
      String value = (String) values.get(code);
      StringBuffer pair = new StringBuffer();
      pair.append(code);
      pair.append("=");
      pair.append(value);
      pair.append(",");
      buf.append(pair);
    }
    // Delete the end comma
    if (buf.length() > 0) {
      buf.deleteCharAt(buf.length() - 1);
    }
    return buf.toString();
  }

  /**
   * Sets the map from a comma delimited string.
   */
  public void setValuesFromString(String s) {
    // This reverses asString only when codes and values contain no ',' or '='. Each pair needs '='
    // followed by text, so "a=" or an empty s throws. Extra '=' parts are dropped, and duplicate
    // codes keep the last value.
    String[] codeValueArray = s.split(",");
    Map values = new HashMap();
    for (int i = 0; i < codeValueArray.length; i++) {
      String pair = codeValueArray[i];
      String[] elements = pair.split("=");
      values.put(elements[0], elements[1]);
    }
    setValues(values);
  }
}
