package com.taltalix.record2;

/**
 * Exception thrown on the fields of record2 records; the record2 name of
 * {@link com.taltalix.common.fields.FieldException}.
 */
public class FieldException extends com.taltalix.common.fields.FieldException
{
  public FieldException(String message)
  {
    super(message);
  }
}
