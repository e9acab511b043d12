/*
 * Checked exception that carries only a caller-supplied error message, nothing more.
 */
package com.taltalix.aircommon;

public class InvalidResponseException extends
  Exception {
  public InvalidResponseException(String errMsg) {
    super(errMsg);
  }
}
