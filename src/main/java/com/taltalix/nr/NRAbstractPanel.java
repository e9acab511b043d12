package com.taltalix.nr;

import com.taltalix.iiipanel;

/**
 * Abstract class for various panels
 *
 **/

public abstract class NRAbstractPanel extends iiipanel {
	/**
	 * What to do when leaving this panel
	 */
	public abstract boolean quit();
	
	/**
	 * Make changes to the table component of this panel.  
	 */
	public void initTablePanel() {

	}
}
