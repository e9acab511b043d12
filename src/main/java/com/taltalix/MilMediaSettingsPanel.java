/*
 * Media settings dialog that keeps four inherited tabs: new records, record display, windows and
 * search.
 */
package com.taltalix;

public class MilMediaSettingsPanel extends MilSettingsPanel
{
	public MilMediaSettingsPanel( String sUsername )
	{
		super( sUsername );
	}

	protected boolean createTab( Tab tab )
	{
		return( tab == NEW_RECORDS_TAB || tab == RECORD_DISPLAY_TAB || tab == WINDOWS_TAB || tab == SEARCH_TAB );
	}
}
