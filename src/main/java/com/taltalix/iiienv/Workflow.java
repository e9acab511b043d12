package com.taltalix.iiienv;

import com.taltalix.translation.IIILanguage;

import java.util.Map;
import java.util.Set;

/**
 * Defines a workflow.
 * A workflow is a list of functions of identifies a set of operations that
 * a particular type of client can perform automatically.
 *
 */
public interface Workflow
{
  /**
   * Returns the unique id for this Workflow.
   *
   * @return Id.
   */
  public Integer getId();

  /**
   * Returns the unique name of this Workflow.
   *
   * @return Workflow name.
   */
  public String getName();

  /**
   * Returns the order in which this Workflow is to be displayed.
   *
   * @return Relative display order.
   */
  public Integer getDisplayOrder();

  /**
   * Returns the name of the menu that will be created for this Workflow.
   *
   * @return the menu name for this Workflow.
   */
  public Map<IIILanguage, String> getMenuNames();

  /** 
   * Returns all of the Functions in this Workflow.
   *
   * @return Functions in this workflow.
   */
  public Set<Function> getFunctions();
}
