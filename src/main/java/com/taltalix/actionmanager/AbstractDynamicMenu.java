/*
 * Menu whose items change with keyboard focus. When selected, it asks the focused MenuHost, or the
 * nearest MenuHost ancestor of the focus owner, for the actions belonging to this menu's name and
 * adds them; when deselected, it removes them again. The IDs of added actions are kept in a list
 * so uninstall can remove exactly those entries, while separators are removed wholesale.
 * Subclasses supply getActionmanagerMenu, which lets submenu actions reuse an existing
 * OrderedMenu.
 */
package com.taltalix.actionmanager;

import com.taltalix.AppContext;
import com.taltalix.NamedAction;
import com.taltalix.iiiaction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

abstract class AbstractDynamicMenu
	extends OrderedMenu
{
	private List<String> im_ActionsInstalled = new Vector<String>();

	AbstractDynamicMenu(String menuName, List<String> actionIDs)
	{
		super(menuName, actionIDs);

		/*
		 * The web skin menu gets a brief display listener.
		 */
		if (AppContext.isWebSkin())
			addMouseListener(new SWBriefDisplayListener());
	}

	@Override
	public void setSelected(boolean selection)
	{
		if (selection)
		{
			// install actions of the focused menu host
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component focusOwner = kfm.getPermanentFocusOwner();
			// Hidden hosts get nothing, and a null focus owner or one with no MenuHost ancestor
			// installs nothing either.
			if (focusOwner instanceof MenuHost &&
			    focusOwner.isShowing())
			{
				installActions((MenuHost)focusOwner);
			}
			else
			{
				Component c = focusOwner;
				while (c != null && !(c instanceof MenuHost))
					c = c.getParent();

				if (c instanceof MenuHost &&
				    c.isShowing())
				{
					installActions((MenuHost)c);
				}
			}
		}
		else
		{
			// uninstall actions
			uninstallActions();
		}

		// Runs after installing so the items are in place before the superclass processes the
		// selection.
		super.setSelected(selection);
	}

	protected abstract OrderedMenu getActionmanagerMenu(String menuName);

	private void installActions(MenuHost host)
	{
		im_ActionsInstalled.clear();
		Action[] actions = host.getMenuActions(getOrderedMenuName());
		if (actions != null && actions.length > 0)
		{
			int originalItemCount = getItemCount();

			// For example, with three fixed items and host actions [A, EMPTY_ACTION, B], the menu
			// gains separator, A, separator, B, and only A and B are recorded for removal.
			if (originalItemCount > 0)
				addOrderElement("Separator");

			for (Action a : actions)
			{
				if (a == iiiaction.EMPTY_ACTION)
					addOrderElement("Separator");
				else
				{
					NamedAction actn = iiiaction.getNamedAction(a);
					String id = actn.getID();
					im_ActionsInstalled.add(id);

					addOrderElementIfNotExist(id);

					if (actn instanceof iiiaction.SubmenuAction)
					{
						OrderedMenu submenu = getActionmanagerMenu(id);
						if (submenu == null)
						{
							// With no registered menu for this ID a fresh one is built; a reused
							// one is cleared to drop items left from a previous install.
							submenu = new OrderedMenu(id, true);
						}
						else
						{
							submenu.clear();
						}

						add(submenu, id);

						Action[] submenuActions = ((iiiaction.SubmenuAction)actn).getActions();

						for (Action submenuActn : submenuActions)
						{
							NamedAction namedAction = iiiaction.getNamedAction(submenuActn);
							submenu.add(namedAction);
						}
					}
					else
					{
						JMenuItem item = add(actn);

						// transfer mnemonic and accelerator to the menu item
						Integer mnemonic = (Integer)actn.getValue("MnemonicKey");
						if (mnemonic != null)
							item.setMnemonic(mnemonic.intValue());

						KeyStroke acc = (KeyStroke)actn.getValue("AcceleratorKey");
						if (acc != null)
							item.setAccelerator(acc);

					}
				}
			}
		}
	}

	private void uninstallActions()
	{
		if (im_ActionsInstalled != null)
		{
			Iterator i = im_ActionsInstalled.iterator();
			while (i.hasNext())
			{
				String id = (String)i.next();
				super.remove(id);
			}
		}

		removeSeparators();
	}
}
