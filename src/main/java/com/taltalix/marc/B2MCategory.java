package com.taltalix.marc;

import java.util.Map;

/**
 * A B2M category: a code, its names keyed by language code, and whether it is
 * enabled for staff.
 */
public interface B2MCategory
{
  String getCode();

  /**
   * Keys are language codes and values are the category names in that language.
   */
  Map<String,String> getNames();

  boolean isStaffEnabled();
}
