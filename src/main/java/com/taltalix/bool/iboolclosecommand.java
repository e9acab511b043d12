/*
 * Callback type whose single method, closeAction, implementers supply.
 */
package com.taltalix.bool;

public interface iboolclosecommand
{
  public void closeAction();
}
