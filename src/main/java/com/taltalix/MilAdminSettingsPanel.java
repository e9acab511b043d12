package com.taltalix;

/**
 * A panel containing the settings available for the admin module
 * 
 */
public class MilAdminSettingsPanel extends MilSettingsPanel {

	public MilAdminSettingsPanel(String sUsername) {
		super(sUsername);
	}

	/**
	 * Returns true if the tab should be created; false otherwise.
	 * 
	 * @param tab the tab
	 * @return true for the create lists, statistics, templates and web options tabs; false otherwise
	 */
	protected boolean createTab(MilSettingsPanel.Tab tab) {
		// Only these four tabs are created for the admin module; every other tab is skipped.
		if ((tab == CREATE_LISTS_TAB) || (tab == STATISTICS_TAB) || (tab == TEMPLATES_TAB))
			return true;
		else if (tab == WEB_OPTIONS_TAB)
			return true;
		return false;
	}
	
	/**
	 * Checks if the current user has correct permissions to access the tab. The web options tab
	 * requires a user authorization; other tabs are checked by the superclass.
	 * 
	 * @param tab the tab
	 * @return true if tab is available for the current user; false otherwise.
	 */
	protected boolean isAvailable(MilSettingsPanel.Tab tab)
	{
		// For web options the superclass check is bypassed entirely, and the user's authorization
		// alone decides.
		if (tab == WEB_OPTIONS_TAB)
		{
			// Web options require authorization 32
			user theUser = user.getCurrentUser();
			return theUser.hasAuthorization(32);
		}
		return super.isAvailable(tab);
	}
}
