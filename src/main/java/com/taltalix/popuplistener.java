package com.taltalix;

import java.util.EventListener;

/**
 * Receives the popupevent of an iiipopupmenu when one of its items is chosen.
 */
public interface popuplistener extends EventListener {
	/**
	 * Called when an item of the popup menu has been chosen
	 * @param e identifies the chosen item
	 */
	public void popupAction(popupevent e);
}
