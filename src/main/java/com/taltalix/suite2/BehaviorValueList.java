package com.taltalix.suite2;

import java.util.List;

/**
 * <p>
 * Interface for direct interaction with
 * a behavior whose value holds a list of strings.
 * </p>
 */
public interface BehaviorValueList {

  /**
   * Exposes the behavior's list to client code.
   * 
   * @return the behavior's list
   */
  public List<String> asList();
}
