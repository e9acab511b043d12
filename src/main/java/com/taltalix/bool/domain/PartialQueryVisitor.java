package com.taltalix.bool.domain;

import com.google.common.base.Optional;
import com.taltalix.bool.Operator;

/**
 * Receives a query's parts as callbacks. Unlike QueryVisitor, each target or term part is
 * Optional, because a partial query may lack it.
 */
public interface PartialQueryVisitor<T>
{
  public T visit(PartialQueryVisitable visitable);
  
  public void targetVisited(Optional<RecordSpec> ifRecord, Optional<TargetSpec.Type> ifType, Optional<Object> ifDiscriminator);

  public void targetEnded();

  public void termVisited(Optional<Operator> ifOperator, Optional<Iterable<String>> ifOperands);

  public void andVisited();

  public void orVisited();

  public void groupStarted();

  public void groupEnded();
  
  /**
   * Subclasses override only the callbacks they need; the rest do nothing.
   */
  public abstract class Adapter<T> implements PartialQueryVisitor<T>
  {
    protected abstract void reset();
    
    protected abstract T result();
    
    @Override
    public final T visit(PartialQueryVisitable visitable)
    {
      // Reset first so that one adapter instance can be reused across visits.
      reset();
      // A null visitable makes no callbacks and yields the result of the freshly reset state.
      if (visitable != null)
      {
        visitable.accept(this);
      }
      return result();
    }

    @Override
    public void targetVisited(
        Optional<RecordSpec> ifRecord,
        Optional<TargetSpec.Type> ifType,
        Optional<Object> ifDiscriminator)
    {
      /* Do nothing, since base adapter doesn't care. */
    }

    @Override
    public void targetEnded()
    {
      /* Do nothing, since base adapter doesn't care. */
   
    }
    
    @Override
    public void termVisited(
        Optional<Operator> ifOperator,
        Optional<Iterable<String>> ifOperands)
    {
      /* Do nothing, since base adapter doesn't care. */
    }
    
    @Override
    public void andVisited()
    {
      /* Do nothing, since base adapter doesn't care. */
    }
    
    @Override
    public void orVisited()
    {
      /* Do nothing, since base adapter doesn't care. */
    }

    @Override
    public void groupStarted()
    {
      /* Do nothing, since base adapter doesn't care. */
    }

    @Override
    public void groupEnded()
    {
      /* Do nothing, since base adapter doesn't care. */
    }
  }
}
