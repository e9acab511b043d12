/*
 * Lists the search operators with their short codes, marks the four presence operators as
 * quantifiers, and maps codes back to operators. BY_CODE is filled once from values() in the
 * static block. byCode trims its input and returns null for a null or unknown code. isExact
 * depends on the constant name ending in _EXACT, so renaming those constants changes their
 * behaviour.
 */
package com.taltalix.bool;

import java.util.HashMap;
import java.util.Map;

public enum Operator {

  // @formatter:off
  EQUALS("="),
  GREATER_THAN(">"),
  GREATER_THAN_OR_EQUAL("g"),
  LESS_THAN("<"),
  LESS_THAN_OR_EQUAL("l"),
  HAS("h"),
  NOT_EQUAL("~"),
  BETWEEN("w"),
  EXISTS("e", true),
  NOT_EXISTS("n", true),
  ALL_FIELDS_NOT_HAVE("x", true),
  AT_LEAST_ONE_FIELD_NOT_HAVE("o", true),
  NOT_WITHIN("!"),
  STARTS_WITH("^"),
  ENDS_WITH("$"),
  REGEX("r"),
  TODAY("t"),
  YESTERDAY("y"),
  LAST_WEEK("v"),
  LAST_MONTH("m"),
  DAYS_AGO("a"),
  WEEKS_AGO("b"),
  MONTHS_AGO("c"),
  IN("in"),
  /**
   * Codes are case-sensitive, so "h" resolves to HAS and "H" to HAS_EXACT.
   */
  HAS_EXACT("H"),
  STARTS_WITH_EXACT("S"),
  ENDS_WITH_EXACT("E"),
  REGEX_EXACT("R"),
  ;
  // @formatter:on

  private final String code;
  private final boolean quantifier;

  private Operator(String code) {
    this(code, false);
  }

  private Operator(String code, boolean quantifier) {
    this.code = code;
    this.quantifier = quantifier;
  }

  public String code() {
    return code;
  }

  public boolean isQuantifier() {
    return quantifier;
  }

  public boolean isExact() {
    return name().endsWith("_EXACT");
  }

  private static final Map<String, Operator> BY_CODE = new HashMap<String, Operator>();

  static {
    for (Operator op : Operator.values()) {
      BY_CODE.put(op.code(), op);
    }
  }

  public static Operator byCode(String code) {
    return code != null ? BY_CODE.get(code.trim()) : null;
  }

}
