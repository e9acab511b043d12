package com.taltalix.statistics;

import java.util.EventListener;

/**
 * To receive stat events.
 */
public interface StatEventListener extends EventListener {
  /**
   * Receives each stat event; use getId() to tell which kind it is.
   */
  void StatAction(StatEvent event);
}
