/*
 * Lists four node states, each paired with the status text that StatusMap uses.
 */
package com.taltalix.junction.httpd;

public enum StatusEnum {
  OK("ok"),
  IN_ERROR("in error"),
  CONTAINER_ERROR("read error"),
  UNKNOWN_CONTEXT("?");
  
  private String desc;
  
  private StatusEnum(String description) {
    desc = description;
  }
  
  public String getDescription() {
    return desc;
  }
  
  /**
   * Matches the exact lowercase texts only; any other value, null included, throws
   * IllegalArgumentException.
   */
  public static StatusEnum fromStringStatus(String s) {
    if ("ok".equals(s))
      return OK;
    else if ("read error".equals(s))
      return CONTAINER_ERROR;
    else if ("in error".equals(s))
      return IN_ERROR;
    else if ("?".equals(s))
      return UNKNOWN_CONTEXT;
    else
      throw new IllegalArgumentException(s);
  }
  
  /**
   * True when this constant is among the arguments; with no arguments it returns false.
   */
  public boolean isOneOf(StatusEnum... enums) {
    for (StatusEnum statusEnum : enums) {
      if (this == statusEnum)
        return true;
    }
    return false;
  }
  
}
