package com.taltalix.actionmanager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Keeps a menu item in step with its action: a change of the action's name, icon, enabled
 * state, tool tip, mnemonic or accelerator is copied to the item. The item is held weakly, so an
 * action that lives longer than its menu does not keep the item; the listener then removes
 * itself from the action.
 */
class AbstractActionPropertyChangeListenerImpl implements PropertyChangeListener
{
	private final WeakReference<JMenuItem> m_item;
	private final Action m_action;

	AbstractActionPropertyChangeListenerImpl(JMenuItem item, Action a)
	{
		m_item = new WeakReference<JMenuItem>(item);
		m_action = a;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		JMenuItem item = m_item.get();
		if (item == null)
		{
			if (m_action != null)
				m_action.removePropertyChangeListener(this);
			return;
		}
		String sName = e.getPropertyName();
		Object value = e.getNewValue();
		if (Action.NAME.equals(sName))
			item.setText((String) value);
		else if ("enabled".equals(sName))
			item.setEnabled(Boolean.TRUE.equals(value));
		else if (Action.SMALL_ICON.equals(sName))
			item.setIcon((Icon) value);
		else if (Action.SHORT_DESCRIPTION.equals(sName))
			item.setToolTipText((String) value);
		else if (Action.MNEMONIC_KEY.equals(sName))
			item.setMnemonic(value instanceof Integer ? ((Integer) value).intValue() : 0);
		else if (Action.ACCELERATOR_KEY.equals(sName))
			item.setAccelerator((KeyStroke) value);
		item.repaint();
	}
}
