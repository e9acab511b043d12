package com.taltalix;

import java.util.EventListener;

/**
 * Receives cursorevent notifications, one callback per event.
 */
public interface cursorlistener
  extends EventListener {

  /**
   * Called when a cursor event occurs
   * @param evt The cursor event
   */
  public void cursorEvent( cursorevent evt );
}
