/*
 * Settings panel whose createTab answers true only for the global update, new records, record
 * display, templates, create lists, windows and search tabs.
 */
package com.taltalix;

public class MilERMSettingsPanel extends MilSettingsPanel {

    public MilERMSettingsPanel(String sUsername) {
        super(sUsername);
    }

    protected boolean createTab(MilSettingsPanel.Tab tab) {
        return tab == GLOBAL_UPDATE_TAB || tab == NEW_RECORDS_TAB ||
            tab == RECORD_DISPLAY_TAB || tab == TEMPLATES_TAB ||
            tab == CREATE_LISTS_TAB || tab == WINDOWS_TAB ||
            tab == SEARCH_TAB;
    }

}
