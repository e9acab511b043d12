package com.taltalix;

import com.taltalix.erm.coverageload.CoverageLoadPanel;

/**
 * Cuts down on object creation for coverage load.
 */
public class CoverageLoadModePanelFactory
{
	private static CoverageLoadPanel panel = null;
	
	/**
	 * Returns an instance of the coverage load panel.
	 * 
	 * @return CoverageLoadPanel object
	 */
	public static CoverageLoadPanel getInstance()
	{
		// The panel is created and started only on the first call; every later caller gets that
		// same instance.
		if( panel == null )
		{
			panel = new CoverageLoadPanel();
			panel.startPanel();
		}
		return panel;
	}
}
