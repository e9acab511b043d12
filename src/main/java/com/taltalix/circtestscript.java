/*
 * Test script for the circulation main panel: each command goes straight to that panel's
 * runCommand, and the class declares constants PLACE_HOLD, CANCEL_HOLD, MODE and SCAN.
 */
package com.taltalix;

class circtestscript extends testscript
{
  public static String PLACE_HOLD = "PLACE_HOLD";
  public static String CANCEL_HOLD = "CANCEL_HOLD";
  public static String MODE = "MODE";
  public static String SCAN = "SCAN";
  private milcircmainpanel m_MainPanel;

  public circtestscript(milcircmainpanel mainPanel)
  {
    m_MainPanel = mainPanel;
  }

  public void runCommand(testcommand cmd)
  {
    m_MainPanel.runCommand(cmd);
  }
}
