/*
 * Fixed set of shared type instances, keyed by lowercase id. String lookup and deserialization
 * both resolve to those instances, so types can be compared with ==.
 */
package com.taltalix.suite.behavior;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The type object for a {@link BehaviorValue} object.
 */
public class BehaviorType implements Serializable {

  private String m_id;

  private BehaviorType(String id) {
    m_id = id;
  }

  public String toString() {
    return m_id;
  }

  /**
   * Swaps a deserialized copy for the shared instance. UNKNOWN is never put in TYPES, so a
   * deserialized "unknown" resolves to UNKNOWN through getType's fallback.
   */
  public Object readResolve() {
    return getType(m_id);
  }

  public static BehaviorType getType(String id) {
    // Lowercases the id, so "STRING" finds STRING. A null id throws NullPointerException here.
    BehaviorType type = TYPES.get(id.toLowerCase());
    if (type == null)
      type = UNKNOWN;
    return type;
  }

  public static final BehaviorType BOOLEAN = new BehaviorType("boolean");
  public static final BehaviorType INTEGER = new BehaviorType("integer");
  public static final BehaviorType STRING = new BehaviorType("string");
  public static final BehaviorType ENUM = new BehaviorType("enum");
  public static final BehaviorType STRING_LIST = new BehaviorType("string_list");
  public static final BehaviorType MAP = new BehaviorType("map");
  public static final BehaviorType UNKNOWN = new BehaviorType("unknown");

  private static final Map<String, BehaviorType> TYPES = new HashMap<String, BehaviorType>();

  static {
    // This block must follow the constant declarations, because static initializers run in textual
    // order and toString on a not-yet-created constant would throw.
    TYPES.put(BOOLEAN.toString(), BehaviorType.BOOLEAN);
    TYPES.put(INTEGER.toString(), BehaviorType.INTEGER);
    TYPES.put(STRING.toString(), BehaviorType.STRING);
    TYPES.put(ENUM.toString(), BehaviorType.ENUM);
    TYPES.put(STRING_LIST.toString(), BehaviorType.STRING_LIST);
    TYPES.put(MAP.toString(), BehaviorType.MAP);
  }
}
