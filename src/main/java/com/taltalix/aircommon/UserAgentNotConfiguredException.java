package com.taltalix.aircommon;

/**
 * Used for user agent errors -- things being configured incorrectly
 */

public class UserAgentNotConfiguredException
    extends Exception {
  /**
   * Raised when validation finds a required user agent setting missing or malformed.
   */
  public UserAgentNotConfiguredException(String errMsg) {
    super(errMsg);
  }
}
