package com.taltalix.suite2;

/**
 * Message view for all suites and all messages
 * @see SuiteBehaviorView
 * @see SuiteSkinView 
 */
public interface SuiteMessageView {
  /**
   * Instances are unmarshalled by ClientSuite2Manager.getSuiteMessageView from the
   * suiteMessageView response field.
   */
  String getSuite();
  String getApp();
  String getCode();
  String getLang();
  String getValue();
}
