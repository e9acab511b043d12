package com.taltalix;

/** 
* Milser version of MilSettingsPanel that limits
 * which tabs are shown
 **/
public class milsersettingspanel extends MilSettingsPanel
{
    public milsersettingspanel( String sUsername )
    {
        super( sUsername );
    }


    /** This overridden method selects which tabs
     * the settings panel creates */
     protected boolean createTab(MilSettingsPanel.Tab tab) 
     {
     	// Tabs not listed here are never created for this panel.
     	return tab==NEW_RECORDS_TAB 
            || tab==RECORD_DISPLAY_TAB
            || tab==TEMPLATES_TAB 
            || tab==CREATE_LISTS_TAB 
            || tab==CLAIMING_TAB 
            || tab==STATISTICS_TAB
            || tab==WINDOWS_TAB
            || tab==RAPID_UPDATE_TAB
            || tab==SEARCH_TAB;
     }

     protected boolean isAvailable(MilSettingsPanel.Tab tab) 
     {
        if( tab==RAPID_UPDATE_TAB )
	{
	    user theUser = user.getCurrentUser();

	    // Only the Rapid Update tab uses this authorization check; the inherited check decides for
	    // all other tabs.
	    return theUser.hasAuthorization(76);
	}

	return super.isAvailable(tab);
     }
}
