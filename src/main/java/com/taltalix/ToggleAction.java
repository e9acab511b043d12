package com.taltalix;

import javax.swing.Action;

/**
 * An Action that maintains toggle state.
 */

public interface ToggleAction extends Action {
	/**
	 * The ToggleAction procedes from this state.
	 */
	public boolean getInitialState();
}
