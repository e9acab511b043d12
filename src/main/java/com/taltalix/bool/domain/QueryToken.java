/*
 * Names the markers that bracket targets, terms, connectives and groups in a flat token stream;
 * only TARGET_END, AND, OR, GROUP_START and GROUP_END forward to a visitor callback.
 */
package com.taltalix.bool.domain;

public enum QueryToken implements PartialQueryVisitable
{
  TARGET_START,
  
  TARGET_END
  {
    @Override
    public void accept(PartialQueryVisitor<?> visitor)
    {
      visitor.targetEnded();
    }
  },
  
  TERM_START,
  
  TERM_END,
  
  AND
  {
    @Override
    public void accept(PartialQueryVisitor<?> visitor)
    {
      visitor.andVisited();
    }
  },
  
  OR
  {
    @Override
    public void accept(PartialQueryVisitor<?> visitor)
    {
      visitor.orVisited();
    }
  },
  
  GROUP_START
  {
    @Override
    public void accept(PartialQueryVisitor<?> visitor)
    {
      visitor.groupStarted();
    }
  },
  
  GROUP_END
  {
    @Override
    public void accept(PartialQueryVisitor<?> visitor)
    {
      visitor.groupEnded();
    }
  },
  
  ;
  
  /**
   * Markers with no override of their own use this, so visiting them sends the visitor no event.
   */
  @Override
  public void accept(PartialQueryVisitor<?> visitor)
  {
    /* Do nothing by default. */
  }
}
