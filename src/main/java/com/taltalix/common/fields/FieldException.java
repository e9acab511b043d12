package com.taltalix.common.fields;

/**
  * Base exception class for exceptions thrown on field objects.
  */
public class FieldException extends RuntimeException
{
  /**
   * Unchecked, so field methods need not declare it.
   */
  public FieldException(String message)
  {
    super(message);
  }
}
