package com.taltalix.print.dialog;

/**

  Exception thrown when the PrintDialog cannot be created.

 */

public class FailedToCreatePrintDialogException extends RuntimeException {

  /**
   * It is unchecked, so callers need not declare or catch it.
   */
  public FailedToCreatePrintDialogException() {
    super("Failed to create PrintDialog.");
  }
}
