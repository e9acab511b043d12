package com.taltalix.bool.domain;

public interface Query extends QueryVisitable
{
  /**
   * Constant for a query that matches nothing.
   */
  public final static Query EMPTY = new Query()
  {
    @Override
    public void accept(QueryVisitor<?> visitor)
    {
      /* No need to do anything. */
    }
  };
}
