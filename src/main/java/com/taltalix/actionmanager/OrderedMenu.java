package com.taltalix.actionmanager;

import com.taltalix.NamedAction;
import com.taltalix.ToggleAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.milstring;

import java.awt.Component;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * A JMenu that keeps its items in a preferred order. Each order element that has a component in
 * the menu is flagged visible, and an item's menu index is the number of visible elements before
 * it, so that count must stay equal to the component count.
 */
class OrderedMenu extends JMenu
{
	private final String im_Name;

	/**
	 * Vector of MenuOrderElement's. Multiple separators can be stored in
	 * it. See the insert functions for details.
	 */
	private Vector<MenuOrderElement> im_MenuOrder;
	/**
	 * Holds the NamedActions and plain names added here; processMenuActions uses only the
	 * iiiaction entries.
	 */
	private ArrayList im_ActionList;

	private static milstring m_cdString = milstring.getInstance();

	/**
	 * The passed in items are used as the name of the menu and the preferred
	 * order of the items on the menu. This is a convenience constructor that
	 * wraps up some of the calling of Map.get followed by
	 * OrderedMenu(String,List).
	 * @param name menu name and the name used to look the menu order up in
	 * MenuOrder.sm_MenuOrder
	 * @param isSubmenu if the menu is to be created for use as a
	 * submenu, then update the UI to look like a submenu. Otherwise
	 * leave as a menu.
	 */
	OrderedMenu(String name, boolean isSubmenu)
	{
		// The cast picks the (String, List) constructor; a null list means the default order for
		// the name is used.
		this(name, (List)null);
		if (isSubmenu)
			updateUI();
	}

	/**
	 * The passed in items are used as the name of the menu and the preferred
	 * order of the items on the menu.
	 */
	OrderedMenu(String name, List<String> actionIDs)
	{
		super(getMenuName(name));
		// The mnemonic is looked up by the raw name, while the label comes from getMenuName.
		setMnemonic(m_cdString.getMnemonic(name));
		im_Name = name;

		if (actionIDs == null)
			actionIDs = MenuOrder.getMenuOrder(name);

		initializeMenuOrder(actionIDs);

		im_ActionList = new ArrayList();
	}

	/**
	 * Initialize the menu order vector. A non-empty preferred order always
	 * ends with a "Separator" entry that can be used during menu building.
	 */
	private void initializeMenuOrder(List<String> preferredOrder)
	{
		im_MenuOrder = new Vector<MenuOrderElement>();

		if (preferredOrder == null || preferredOrder.isEmpty())
			return;

		Iterator<String> i = preferredOrder.iterator();
		while (i.hasNext())
		{
			String name = i.next();

			// This supports a single metafunctor to cover the variations
			// of the separator element in the menu preference hashtable.
			if (name.indexOf("eparator") > -1)
				name = "Separator";

			im_MenuOrder.add(new MenuOrderElement(name));
		}

		// Add a separator so that an actual application generated separator
		// following this one will succeed for insertion.
		if (im_MenuOrder.size() > 0)
		{
			MenuOrderElement elem = im_MenuOrder.get(im_MenuOrder.size() - 1);
			if (!elem.getName().equals("Separator"))
				im_MenuOrder.add(new MenuOrderElement("Separator"));
		}
	}

	void processMenuActions(IiiActionProcessor actionProcessor)
	{
		for (Object obj: im_ActionList)
		{
			if (obj instanceof iiiaction)
				actionProcessor.work((iiiaction)obj);
		}
	}

	boolean isActionsListEmpty()
	{
		return im_ActionList.size() == 0;
	}

	/**
	 * Retrieve the opac label for this menu.
	 */
	private static String getMenuName(String name)
	{
		return m_cdString.getString(name);
	}

	String getOrderedMenuName()
	{
		return im_Name;
	}

	//
	// JMenu function overrides and supports
	//

	void addOrderElement(String s)
	{
		im_MenuOrder.add(new MenuOrderElement(s));
	}

	void addOrderElementIfNotExist(String s)
	{
		MenuOrderElement elem = new MenuOrderElement(s);
		if(!im_MenuOrder.contains(elem))
			im_MenuOrder.add(elem);
	}

	public JMenuItem add(Action a)
	{
		if (!(a instanceof NamedAction))
			throw new IllegalArgumentException(
				"only NamedActions can be added to an OrderedMenu");

		NamedAction action = (NamedAction) a;
		String menuName = action.getID();

		// An id missing from the order is appended first, so it lands after all listed ids.
		// getInsertMenuIndex needs the entry present, since it reads the element at the found
		// index.
		addOrderElementIfNotExist(menuName);
		int pos = getInsertMenuIndex(menuName);
		im_ActionList.add(action);

		JMenuItem menuItem = null;
		if (action instanceof ToggleAction)
		{
			// Toggle actions get a check box item that starts in the action's initial state.
			menuItem = new JCheckBoxMenuItem(action);
			((JCheckBoxMenuItem)menuItem).setSelected(
				((ToggleAction)action).getInitialState());
		}
		else
		{
			menuItem = new OrderedMenuItem(action);
		}

		// -1 means the order and the components are out of sync, so the item is appended at the
		// end.
		JMenuItem namedMenu =
			(pos > -1 ? super.insert(menuItem, pos) : super.add(menuItem));
		namedMenu.setName(menuName);

		namedMenu.setIcon(null); // menu icons are not used
		computil.applyComponentOrientation(this, namedMenu);

		return namedMenu;
	}

	void add(JMenuItem menuItem, NamedAction action)
	{
		String menuName = action.getID();
		addOrderElementIfNotExist(menuName);
		int pos = getInsertMenuIndex(menuName);
		im_ActionList.add(action);

		JMenuItem namedMenu =
			(pos > -1 ? super.insert(menuItem, pos) : super.add(menuItem));
		namedMenu.setName(menuName);
		computil.applyComponentOrientation(this, namedMenu);
	}

	void add(JMenuItem menuItem, String menuName)
	{
		addOrderElementIfNotExist(menuName);
		int pos = getInsertMenuIndex(menuName);
		// Only the name is kept here, so processMenuActions skips this item.
		im_ActionList.add(menuName);

		JMenuItem namedMenu =
			(pos > -1 ? super.insert(menuItem, pos) : super.add(menuItem));
		namedMenu.setName(menuName);
		computil.applyComponentOrientation(this, namedMenu);
	}

	protected JMenuItem createActionComponent(Action a)
	{
		JMenuItem mi = new OrderedMenuItem(a);
		mi.setHorizontalTextPosition( SwingConstants.RIGHT );
		mi.setVerticalTextPosition( SwingConstants.CENTER );
		mi.setIcon(null);
		mi.setEnabled( a.isEnabled() );
		return mi;
	}

	/**
	 * Remove an item based on an Action's ActionInfo.
	 */
	public void remove(ActionInfo info)
	{
		NamedAction namedAction = info.getNamedAction();
		if (namedAction != null)
		{
			// Removes the component and its separators first, then drops the action from the list.
			remove(namedAction.getID());
			int pos = im_ActionList.indexOf(namedAction);
			if (pos >= 0 && pos < im_ActionList.size())
			{
				Object o = im_ActionList.get(pos);
				if (o != null && o instanceof JMenuItem)
				{
					((JMenuItem)o).setAction(null);
				}
				im_ActionList.remove(pos);
			}
		}
	}

	public void clear()
	{
		// The preferred order is emptied, not reloaded, so items added afterwards appear in the
		// order they are added.
		removeAll();
		im_MenuOrder.clear();
		im_ActionList.clear();
	}

	/**
	 * Retrieve the insertion index of the menu item that is not already
	 * being displayed.
	 *
	 * <br><p>This also handles adding separators.
	 *
	 * @return the index for insertion on success. -1 if no menu index
	 * could be mapped.
	 */
	private	int	getInsertMenuIndex(String name)
	{
		MenuOrderElement elemToFind = new MenuOrderElement(name);
		int orderIndex = im_MenuOrder.indexOf(elemToFind);
		// Make sure that separators are eligible for insertion.
		addSeparatorBefore(orderIndex);
		// Shows the hidden separator nearest before the first visible element. This separates an
		// item inserted ahead of all visible ones from them, when a separator lies between.
		int nextSep = im_MenuOrder.indexOf(new MenuOrderElement("Separator"), orderIndex + 1);
		if (nextSep > -1 && orderToMenuIndex(nextSep) == 0)
			addSeparatorAfter();

		MenuOrderElement elem = im_MenuOrder.get(orderIndex);
		elem.setVisibility(true);

		return orderToMenuIndex(orderIndex);
	}

	// Removes the menu item with the specified name and hides the
	// separators that are no longer needed.
	public void remove(String name)
	{
		Component[] comps = super.getMenuComponents();
		if (comps == null)
			return;

		int i;
		for (i = 0; i < comps.length; i++)
		{
			if (name.equals(comps[i].getName()))
				break;
		}

		// Not currently in the menu, so forget it.
		if (i == comps.length)
			return;

		int orderIndex = -1;
		MenuOrderElement elem = null;

		for (i = 0; i < im_MenuOrder.size(); i++)
		{
			elem = im_MenuOrder.get(i);
			if (elem.getName().equals(name))
			{
				orderIndex = i;
				break;
			}
		}

		// Not part of this menu's order, so forget it.
		if (orderIndex < 0)
			return;

		// Hidden first so the separator checks treat the item as gone. The index is taken after
		// them, so it reflects any separator already removed.
		elem.setVisibility(false);
		removeSeparatorBefore(orderIndex);
		removeSeparatorAfter();

		int menuIndex = orderToMenuIndex(orderIndex);
		if (menuIndex > -1)
		{
			// Use a zero based check since the menu count could be 0.
			if (menuIndex >= getMenuComponentCount())
			{
				// A menu index past the last component means the order is out of sync; the menu is
				// dumped and nothing is removed.
				System.err.println("trying to remove invalid index for " + name);
				dump(System.err);
			}
			else
			{
				super.remove(menuIndex);
			}
		}
	}

	/**
	 * Shows the nearest separator at or before <code>orderIndex</code>, if it
	 * is hidden and a visible item that is not a separator comes before it.
	 * A separator right after a visible separator is not shown.
	 */
	private void addSeparatorBefore(int orderIndex)
	{
		MenuOrderElement sep = new MenuOrderElement("Separator");

		// The nearest separator at or before orderIndex, or -1
		int sepIndex = im_MenuOrder.lastIndexOf(sep, orderIndex);

		// there is no previous separator.
		if (sepIndex < 0)
			return;

		sep = im_MenuOrder.get(sepIndex);
		// if it is already visible, it is good to go.
		if (sep.isVisible())
			return;

		MenuOrderElement elem = null;

		// Move up till we find something or there is nothing to find.
		int i = sepIndex;
		// The first pass looks at the hidden separator itself and skips it. A separator is shown
		// only after a visible item, so the menu never starts with one.
		while (i >= 0)
		{
			elem = im_MenuOrder.get(i);
			if (!elem.isVisible())
				i--;
			else if (elem.isSeparator())
				return; // separator before separator not allowed.
			else
				break;
		}

		if (i < 0)
			return;

		sep.setVisibility(true);
		int menuIndex = orderToMenuIndex(sepIndex);
		if (menuIndex > -1)
		{
			super.insertSeparator(menuIndex);
			// Set the name so that the removal of the separator using super's
			// functions work.
			super.getMenuComponent(menuIndex).setName("Separator");
		}
	}

	/**
	 * If there is at least one visible element, shows the nearest separator
	 * at or before the first visible element, if it is hidden.
	 */
	private void addSeparatorAfter()
	{
		int firstVisibleIndex = -1;
		// Find the first visible index.
		for (int i = 0; i < im_MenuOrder.size(); i++)
		{
			MenuOrderElement elem = im_MenuOrder.get(i);
			if (elem.isVisible())
			{
				firstVisibleIndex = i;
				break;
			}
		}

		// Nothing is visible.
		if (firstVisibleIndex < 0)
		{
			return;
		}

		MenuOrderElement sep = new MenuOrderElement("Separator");

		// The nearest separator at or before firstVisibleIndex, or -1
		int sepIndex = im_MenuOrder.lastIndexOf(sep, firstVisibleIndex);

		// there is no previous separator.
		if (sepIndex < 0)
			return;

		sep = im_MenuOrder.get(sepIndex);
		// if it is already visible, there is nothing to do.
		if (sep.isVisible())
			return;

		sep.setVisibility(true);
		int menuIndex = orderToMenuIndex(sepIndex);
		if (menuIndex > -1)
		{
			super.insertSeparator(menuIndex);
			// Set the name so that the removal of the separator using super's
			// functions work.
			super.getMenuComponent(menuIndex).setName("Separator");
		}
	}

	/**
	 * Search backwards from <code>orderIndex</code> for the nearest separator.
	 * A visible separator is only removed if no visible item follows it
	 * before reaching either the end of the vector or a visible separator.
	 */
	private void removeSeparatorBefore(int orderIndex)
	{
		MenuOrderElement sep = new MenuOrderElement("Separator");

		// The nearest separator at or before orderIndex, or -1
		int sepIndex = im_MenuOrder.lastIndexOf(sep, orderIndex);

		// no separator, nothing to do
		if (sepIndex < 0)
			return;

		sep = im_MenuOrder.get(sepIndex);
		// separator not shown, nothing to do
		if (!sep.isVisible())
			return;

		MenuOrderElement elem = null;

		// Move down till we find something or there is nothing to find.
		int i = sepIndex + 1;
		// Example: with S visible, then hidden items, then another visible separator or the end, S
		// is hidden and removed.
		while (i < im_MenuOrder.size())
		{
			elem = im_MenuOrder.get(i);
			if (!elem.isVisible())
				i++;
			else if (elem.isSeparator())
				// This outer separator should be taken care of on a
				// later call since it will have a separator right
				// before it.
				break;
			else	// if (sepIndex,i) contains a visible item, then
					// keep everything.
				return;
		}

		sep.setVisibility(false);
		int menuIndex = orderToMenuIndex(sepIndex);
		if (menuIndex > -1 && menuIndex < getMenuComponentCount())
		{
			super.remove(menuIndex);
		}
	}

	/**
	 * Hides the first visible element if it is a separator, so that the
	 * menu does not start with a separator.
	 */
	private void removeSeparatorAfter()
	{
		// Only the first visible element is checked, so at most one leading separator is removed
		// per call.
		int i = 0;

		// Move down till we find something or there is nothing to find.
		while (i < im_MenuOrder.size())
		{
			MenuOrderElement elem = im_MenuOrder.get(i);
			if (!elem.isVisible())
			{
				i++;
				continue;
			}
			else if (elem.isSeparator())
			{
				elem.setVisibility(false);
				int menuIndex = orderToMenuIndex(i);
				if (menuIndex > -1)
					super.remove(menuIndex);
			}
			break;
		}
	}

	/**
	 * Translate an order index into a menu index.
	 *
	 * @return -1 if <code>orderIndex</code> is not mapped to a menu item index.
	 */
	private int orderToMenuIndex(int orderIndex)
	{
		int menuIndex = 0;
		// Counts visible elements before orderIndex. Example: order A (visible), S (hidden), B
		// (visible), C gives index 2 for C. An index past the end counts every visible element.
		int end = Math.min(orderIndex, im_MenuOrder.size());

		for (int i = 0; i < end; i++)
		{
			MenuOrderElement elem = im_MenuOrder.get(i);
			if (elem.isVisible())
				menuIndex++;
		}

		// More visible elements than menu components: the order is out of sync.
		if (menuIndex > getMenuComponentCount())
		{
			dump(System.err);
			return -1;
		}

		return menuIndex;
	}

	/**
	 * Remove separators from the end of the order.
	 */
	void removeSeparators()
	{
		MenuOrderElement elem = new MenuOrderElement("Separator");

		// Drops trailing separators from the order, including the one added by
		// initializeMenuOrder. Menu components are not touched.
		for (int i = im_MenuOrder.size() - 1; i >= 0; i--)
		{
			if (elem.equals(im_MenuOrder.get(i)))
				im_MenuOrder.remove(i);
			else
				break;
		}
	}

	/**
	 * A disabled menu should not be selected.
	 */
	public void setSelected(boolean b)
	{
		// Deselecting is always allowed; only selecting a disabled menu is refused.
		if (b && !isEnabled())
			return;
		super.setSelected(b);
	}

	/**
	 * Adding a separator directly is not supported.
	 */
	public void addSeparator()
	{
	}

	/**
	 * Dumps the menu component names and the visible order elements.
	 */
	private void dump(PrintStream ps)
	{
		// Output format: "comp1,comp2;(visible1)(visible2)".
		StringBuffer buf = new StringBuffer();
		int cnt = getMenuComponentCount();
		for (int i = 0; i < cnt; i++)
		{
			buf.append(getMenuComponent(i).getName());
			if (i + 1 < cnt)
				buf.append(',');
		}
		buf.append(';');

		MenuOrderElement elem = null;
		Iterator<MenuOrderElement> iter = im_MenuOrder.iterator();
		while (iter.hasNext())
		{
			elem = iter.next();
			if (elem.isVisible())
			{
				buf.append('(');
				buf.append(elem.getName());
				buf.append(')');
			}
		}
		ps.println(buf);
	}
}
