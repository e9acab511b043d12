package com.taltalix.suite.behavior;

import com.taltalix.suite.application.ApplicationConstant;

import java.util.List;

/**
 * Supplies com.taltalix.suite2.BehaviorKey instances defined for one application.
 */
public interface BehaviorKeySupplier {
  /**
   * Returns the behavior keys for the given application.
   */
  List<com.taltalix.suite2.BehaviorKey> getKeys(ApplicationConstant app);
}
