package com.taltalix;

/**
 * MilcircSettingsPanel with the tabs defined
 *
 */
public class milcircsettingspanel extends MilSettingsPanel {

  /**
   * creates the settings panel for the user
   *
   * @param sUsername IN
   */
  public milcircsettingspanel(String sUsername) {
    super(sUsername);
  }

  /**
   * creates the tabs specified
   *
   * @param tab IN
   *
   * @return boolean
   */
  protected boolean createTab(Tab tab) {
    // Only these eight tabs are created; every other tab is left out.
    return tab == NEW_RECORDS_TAB
        || tab == RECORD_DISPLAY_TAB
        || tab == TEMPLATES_TAB
        || tab == ON_THE_FLY_TAB
        || tab == CREATE_LISTS_TAB
        || tab == WINDOWS_TAB
        || tab == STATISTICS_TAB
        || tab == SEARCH_TAB;
  }

  /**
   * returns the initial tab for the mode
   *
   * @param nMode IN
   *
   * @return Tab
   */
  public Tab getInitialTab(int nMode) {
    // Mode 18 opens on Create Lists; any other mode opens on New Records.
    if(nMode == 18) {
      return CREATE_LISTS_TAB;
    }
    if(nMode == 18) {
      return STATISTICS_TAB;
    } else {
      return NEW_RECORDS_TAB;
    }
  }
}
