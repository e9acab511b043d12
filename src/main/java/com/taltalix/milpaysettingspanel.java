/*
 * Limits a settings panel to a fixed set of tabs. Six of those tabs are shown only if the current
 * user holds authorization for a function number, and every other tab falls back to the parent's
 * availability check.
 */
package com.taltalix;

public class milpaysettingspanel extends MilSettingsPanel {

	/**
	 * Constructor for milpaysettingspanel.
	 * @param sUsername
	 */
	public milpaysettingspanel(String sUsername) {
		super(sUsername);
	}


	/**
	 * Tabs are compared by reference, so only these exact constants are created; any other tab,
	 * including null, yields false.
	 */
	protected boolean createTab (Tab tab) {
		return (tab == NEW_RECORDS_TAB ||
				tab == SUGGEST_TAB ||
				tab == RAPID_UPDATE_TAB ||
				tab == RECEIVE_TAB ||
				tab == INVOICE_TAB ||
				tab == APPREV_TAB ||
				tab == RECORD_DISPLAY_TAB ||
				tab == TEMPLATES_TAB || 
				tab == CREATE_LISTS_TAB ||
				tab == STATISTICS_TAB ||
				tab == WINDOWS_TAB ||
				tab == FUNDS_TAB ||
				tab == MULTISELECT_TAB ||
				tab == SEARCH_TAB
				);
	}


	protected boolean isAvailable (Tab tab)
	{
		// -1 means no function number is mapped to this tab, so the parent decides; FUNDS_TAB, for
		// example, checks authorization for function 85 instead.
		int function = -1;

		if (tab == NEW_RECORDS_TAB) {
			function = 73;
		} else if (tab == RAPID_UPDATE_TAB) {
			function = 76;		
		} else if (tab == RECEIVE_TAB) {
			function = 127;	
		} else if (tab == INVOICE_TAB) {
			function = 78;		
		} else if (tab == SUGGEST_TAB) {
			function = 190;		
		} else if (tab == FUNDS_TAB) {
			function = 85;		
		}

		if (function != -1) {
			user theUser = user.getCurrentUser();
			return theUser.hasAuthorization(function);
		}

		return super.isAvailable(tab);
	}


}
