package com.taltalix;

/**
 * A sierraSettingsPanel is a subclass of
 * MilSettingsPanel that performs tab checks specific to the
 * Sierra system.
 */
public class sierraSettingsPanel extends MilSettingsPanel
{
	public sierraSettingsPanel(String sUsername)
	{
		super(sUsername);
	}

	/**
	 * Determines, for a given tab, whether the tab
	 * should be available at all.  This method does
	 * not check for authorization.
	 *
	 * @param tab The tab to be examined.
	 * @return true if the tab is valid and should be
	 * considered.
	 */
	protected boolean createTab(Tab tab)
	{
		// Only tabs found in ALL_TABS are created, matched with equals().
		for (int i = 0; i < ALL_TABS.length; i++)
			if (tab.equals(ALL_TABS[i]))
				return true;
		return false;
	}
	

	protected boolean isAvailable(Tab tab)
	{
		// authorization function numbers checked for each tab
		int function = -1;
		// Tabs are matched by identity. -1 means the tab needs no specific authorization function.
		if (tab == WEB_OPTIONS_TAB)
			function = 32;
		else if (tab == RAPID_UPDATE_TAB)
			function = 76;
		else if (tab == RECEIVE_TAB)
			function = 127;
		else if (tab == SUGGEST_TAB)
			function = 190;
		else if (tab == INVOICE_TAB)
			function = 78;
		else if (tab == FUNDS_TAB)
			function = 85;
		
		// For a mapped tab, only the current user's authorization decides, and the superclass
		// check is skipped.
		if (function != -1)
		{
			user theUser = user.getCurrentUser();
			return theUser.hasAuthorization(function);
		}		
		
		return super.isAvailable(tab);
	}
}
