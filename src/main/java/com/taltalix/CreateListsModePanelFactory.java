package com.taltalix;

import com.taltalix.bool.boolmanagerPanel;

/**
 * Cuts down on object creation for Create Lists
 */
public class CreateListsModePanelFactory
{
	private static boolmanagerPanel panel = null;
	
	/**
	 * Returns an instance of boolmanagerPanel
	 * 
	 * @return boolmanagerPanel object
	 */
	public static boolmanagerPanel getInstance()
	{
		// The panel is created and started only once; later calls return the same instance.
		if( panel == null )
		{
			panel = new boolmanagerPanel();
			panel.startPanel();
		}
		return panel;
	}
}
