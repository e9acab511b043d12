package com.taltalix.iiienv;

public interface WorkflowFunction
{
  /**
   * Returns the id for this Relationship.
   *
   * @return Id.
   */
  public Integer getId();

  /**
   * Returns the display order for this Relationship.
   * The value defines the position for the tuple
   * returned by <code>getId()</code> and <code>getFunction()</code>
   * in a sorted list within a parent workflow.
   *
   * @return Relative display order.
   */
  public Integer getDisplayOrder();

  /**
   * Returns the Workflow that this Relationship defines.
   *
   * @return Parent workflow.
   */
  public Workflow getWorkflow();

  /**
   * Returns the function that this Relationship defines.
   *
   * @return Function.
   */
  public Function getFunction();

  /**
   * Allows for the change of Function display order.
   *
   * @param  displayOrder The desired display order on the parent Workflow.
   */
  public void updateDisplayOrder(Integer displayOrder);
}
