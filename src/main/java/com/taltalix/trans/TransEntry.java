/*
 * Read-only view of one key and its message text.
 */
package com.taltalix.trans;

public interface TransEntry
{
  public String getKey();
  public String getMessage();
}
