/*
 * Sets up the scheduler as a subclass of iiiapplet, overriding three methods that supply its main
 * panel, the option subkey "SCHED" and the manual section "scheduler".
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerMainPanel;

/**
 * Application class for the scheduler.
 */
public class SchedulerApp extends iiiapplet
{
//-------------------------------------
// createMainPanel
//-------------------------------------
  protected milmainpanel createMainPanel() {

        // Each call builds a new SchedulerMainPanel instead of reusing one, so separate calls
        // never return the same panel object.
        return new com.taltalix.scheduler.SchedulerMainPanel();
    }

//----------------------------------------
// getOptionSubkey
//----------------------------------------
  public String getOptionSubkey()
  { return "SCHED"; }

//----------------------------------------
// getManualSection
//----------------------------------------
  protected String getManualSection() { return "scheduler"; }

} // End SchedulerApp class.
