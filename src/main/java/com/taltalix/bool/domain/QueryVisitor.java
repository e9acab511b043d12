package com.taltalix.bool.domain;

public interface QueryVisitor<T>
{
  public T visit(QueryVisitable visitable);
  
  public void targetVisited(TargetSpec target);

  public void targetEnded();

  public void termVisited(Term term);

  public void andVisited();

  public void orVisited();

  public void groupStarted();

  public void groupEnded();
  
  /**
   * Fixes the visit order as reset, accept, then result, so instances can be reused.
   */
  public abstract class Base<T> implements QueryVisitor<T>
  {
    protected abstract void reset();
    
    protected abstract T result();
    
    @Override
    public final T visit(QueryVisitable visitable)
    {
      reset();
      // Unlike PartialQueryVisitor.Adapter, there is no null check here, so a null visitable fails
      // on this call.
      visitable.accept(this);
      return result();
    }
  }
  
  /**
   * Leaves every callback a no-op so subclasses override only what they need.
   */
  public abstract class BaseAdapter<T> extends Base<T>
  {
    @Override
    public void targetVisited(TargetSpec target)
    {
      /* Do nothing, since base adapter doesn't care. */
    }

    @Override
    public void targetEnded()
    {
      /* Do nothing, since base adapter doesn't care. */
    }

    @Override
    public void termVisited(Term term)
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
