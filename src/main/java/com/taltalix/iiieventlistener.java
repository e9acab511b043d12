package com.taltalix;

import java.util.EventListener;

/**
 * 
 * <p>Title: IIIEventListener</p>
 * <p>Description: Any class implementing this interface needs to be used to
 * listen to and process IIIEvents</p>
 * 
 */
public interface iiieventlistener extends EventListener {
  /**
   * Receives an iiievent; getId() tells kinds of event apart.
   */
  public void processiiievent(iiievent e);
}
