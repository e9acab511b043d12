/*
 * Enumerates named parameters, each carrying a string code that matches its constant name. A
 * static code-to-constant map is built once when the class loads, so getByCode can turn a code
 * string back into its constant. Lookups trim the input first, and unknown codes yield null.
 */
package com.taltalix.dp;

import java.util.HashMap;
import java.util.Map;

public enum DpCloudMigratorParam {
  FORMATTED_RECORD("FORMATTED_RECORD"),
  ISBN_LIST("ISBN_LIST"),
  ISSN("ISSN"),
  IS_RATING_ONLY("IS_RATING_ONLY"),
  LIBCODE("LIBCODE"),
  OAI("OAI"),
  PATRON_DOB("PATRON_DOB"),
  PCODE3("PCODE3"),
  PTYPE_NUM("PTYPE_NUM"),
  RATING("RATING"),
  RAW_RECORD("RAW_RECORD"),
  REVIEWED_RECORD_NUM("REVIEWED_RECORD_NUM"),
  REVIEWED_RECORD_TYPE("REVIEWED_RECORD_TYPE"),
  REVIEWER_PATRON_NUM("REVIEWER_PATRON_NUM"),
  REVIEW_BODY("REVIEW_BODY"),
  REVIEW_HEADLINE("REVIEW_HEADLINE"),
  REVIEW_LANGUAGE("REVIEW_LANGUAGE"),
  UPC("UPC");


  private String m_sCode;


  /* Map of code (as key) to enum (as value) */
  public static final Map<String, DpCloudMigratorParam> BY_CODE;
  static {
    BY_CODE = new HashMap<String, DpCloudMigratorParam>();
    for (DpCloudMigratorParam e: values()) {
      BY_CODE.put(e.getCode(), e);
    }
  }


  private DpCloudMigratorParam(String s) {
    m_sCode = s;
  }


  /**
   * @param s code to look up; surrounding whitespace is ignored
   */
  public static DpCloudMigratorParam getByCode(String s) {
    if (s != null) {
      s = s.trim();
    }
    // A null argument stays null here, and HashMap returns null for it because no constant is
    // stored under the null key.
    return BY_CODE.get(s);
  }


  public String getCode() {
    return m_sCode;
  }


  @Override
  public String toString() {
    // Renders as the class name plus the code, for example
    // com.taltalix.dp.DpCloudMigratorParam[code=UPC].
    return new StringBuilder(getClass().getName()).append('[')
      .append("code=").append(getCode())
      .append(']')
      .toString();
  }
}
