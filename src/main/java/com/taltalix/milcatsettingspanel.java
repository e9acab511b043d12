/*
 * Settings panel whose createTab answers true for a fixed list of tab constants and false for
 * every other tab.
 */
package com.taltalix;

/**
 * The cat settings panel
 *
 */
public class milcatsettingspanel extends MilSettingsPanel
{
	public milcatsettingspanel(String sUsername) {
		super(sUsername);
	}

	protected boolean createTab (Tab tab)
	{
		// Tabs are matched by identity, so only these eleven constant instances pass.
		return tab == GLOBAL_UPDATE_TAB ||
			   tab == NEW_RECORDS_TAB	||
			   tab == RECORD_DISPLAY_TAB ||
			   tab == TEMPLATES_TAB ||
			   tab == SESSION_STATS_TAB ||
			   tab == CREATE_LISTS_TAB ||
			   tab == WINDOWS_TAB ||
			   tab == STATISTICS_TAB ||
			   tab == REPORTS_TAB ||
			tab == EXPORT_REC_TAB ||
			tab == SEARCH_TAB;
	}
}
