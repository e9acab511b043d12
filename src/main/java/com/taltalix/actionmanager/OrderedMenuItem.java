package com.taltalix.actionmanager;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Menu item that keeps itself in sync with its action through an
 * AbstractActionPropertyChangeListenerImpl.
 */

class OrderedMenuItem extends JMenuItem
{
	OrderedMenuItem(Action a)
	{
		super(a);
	}

	/**
	 * Swaps in AbstractActionPropertyChangeListenerImpl in place of JMenuItem's default listener,
	 * so the item follows changes to its action.
	 */
	protected PropertyChangeListener createActionPropertyChangeListener(Action a)
	{
		return new AbstractActionPropertyChangeListenerImpl(this, a);
	}
}
