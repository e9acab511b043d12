/*
 * Lets an object drive a QueryVisitor through its callbacks.
 */
package com.taltalix.bool.domain;

public interface QueryVisitable
{
  public void accept(QueryVisitor<?> visitor);
}
