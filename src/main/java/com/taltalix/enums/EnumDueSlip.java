/*
 * Holds the due-slip options, each with a display label and, for the last four, a one-character
 * code. The two static finders walk values() in declaration order and return the first match, or
 * null when none matches.
 */
package com.taltalix.enums;

public enum EnumDueSlip {
  PRINT ("Print"),
  EMAIL ("Email"),
  NO_SLIP ("No Slip", 'n'),
  AT_END_OF_CHECKOUT_RENEWAL("At end of patron session", 'y'),
  IMMEDIATELY_ONE_SLIP_PER_ITEM("Immediately (one slip per item)", 'j'),
  IMMEDIATELY_ONE_SLIP_PER_PATRON("Immediately (one slip per patron)", 'i');
  
  private String code;
  private char charCode;
  
  EnumDueSlip(String code) {
    this.code = code;
  }
  EnumDueSlip(String code, char charCode) {
    this.code = code;
    this.charCode = charCode;
  }
  
  public char getCharCode() {
    return charCode;
  }
  
  public String getCode() {
    return code;
  }
  
  public static EnumDueSlip findByCharCode(char charCode) {
    EnumDueSlip[] dueSlips = EnumDueSlip.values();
    for (int i=0; i<dueSlips.length; i++ ) {
      if ( dueSlips[i].getCharCode() == charCode)
        return dueSlips[i];
    }
    return null;
  }
  /**
   * The label must match exactly and case-sensitively, e.g. "No Slip" gives NO_SLIP. A null
   * argument matches nothing, because equals is called on each label, so null is returned.
   */
  public static EnumDueSlip findByCode(String code) {
    EnumDueSlip[] dueSlips = EnumDueSlip.values();
    for (int i=0; i<dueSlips.length; i++ ) {
      if ( dueSlips[i].getCode().equals(code) )
        return dueSlips[i];
    }
    return null;
  }
  
  public String toString() {
    return code;
  }
}
