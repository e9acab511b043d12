package com.taltalix.suite2;

/**
 * Skin view for all suites and all skins
 * @see SuiteBehaviorView
 * @see SuiteMessageView
 */
public interface SuiteSkinView {
  /**
   * Same fields as SuiteMessageView plus getType; read from the suiteSkinView response field.
   */
  String getSuite();
  String getApp();
  String getCode();
  String getLang();
  String getType();
  String getValue();
}
