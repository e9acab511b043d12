package com.taltalix.programreg;

import com.taltalix.MilSettingsPanel;

/**
 * This is a settings dialog for Program Registration mode.
 */
public class MilProgSettingsPanel extends MilSettingsPanel {

    /**
     * Construct the settings panel for Program Registration mode.
     *
     * @param sUsername name of the user
     */
    public MilProgSettingsPanel(String sUsername) {
        super(sUsername);
    }
    
    /**
     * Return true if the given tab type is needed, false otherwise.
     *
     * @param type Type of tab
     * @return boolean Whether the tab is created or not
     */
    protected boolean createTab(Tab type) {
        // Only these six tabs are built. Every tab getInitialTab returns must be one of them.
        return (
            type == NEW_RECORDS_TAB ||
            type == RECORD_DISPLAY_TAB ||
            type == TEMPLATES_TAB ||
            type == CREATE_LISTS_TAB ||
            type == WINDOWS_TAB ||
            type == STATISTICS_TAB
       // if add more need to check getInitialTab
       // too
        );
    }

    /**
     * Get the initial tab displayed when the settings panel is displayed.
     * @param nMode See milmainpanel.java for valid values
     * @return a tab
     */
    public Tab getInitialTab(int nMode) {

        // Mode 4 opens the create lists tab and mode 5 statistics. Any other mode, including
        // unknown ones, gets the new records tab.
        if(nMode == 4) {
            return CREATE_LISTS_TAB;
        } else  if(nMode == 5) {
            return STATISTICS_TAB;
        }

        // 
        // default to NEW_RECORDS
        //

        return NEW_RECORDS_TAB;
    }
}
