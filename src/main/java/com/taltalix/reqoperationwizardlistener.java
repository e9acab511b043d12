package com.taltalix;

import java.util.EventListener;

/*
 Listener for request operation wizard events.*/
public interface reqoperationwizardlistener extends EventListener{
  /**
   * Called once per wizard button press or close request, with the most recently added listener
   * first.
   */
  public void progress(reqoperationwizardevent e);
}
