/*
 * Places OrderedMenus on a menu bar in a preferred left-to-right order. A static name order shared
 * by all bars starts as File, Edit, View, Go. getMenuIndex adds unseen names to it, just before
 * "&Help" if that is present, and finds where a new menu goes, while im_MenuList mirrors the bar's
 * components index for index.
 */
package com.taltalix.actionmanager;

import com.taltalix.computil;
import com.taltalix.iiiactionmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuBar;

class OrderedMenuBar extends JMenuBar
{
	private static List<String> im_MenuOrder = new Vector<String>(4);

	static {
		im_MenuOrder.add(iiiactionmanager.FILE_MENU);
		im_MenuOrder.add(iiiactionmanager.EDIT_MENU);
		im_MenuOrder.add(iiiactionmanager.VIEW_MENU);
		im_MenuOrder.add(iiiactionmanager.GO_MENU);
	}

	private ArrayList<String> im_MenuList; // menu orders and names

	OrderedMenuBar()
	{
		im_MenuList = new ArrayList<String>();
	}

	void add(OrderedMenu menu, String menuName)
	{
		computil.applyComponentOrientation(this, menu);

		int index = getMenuIndex(menuName);
		if (index > -1)
		{
			im_MenuList.add(index, menuName);
			super.add(menu, index);
		}
		else
		{
			im_MenuList.add(menuName);
			super.add(menu);
		}
	}

	// Removes the menu and its name from the menu list.
	public void remove(OrderedMenu menu)
	{
		String menuName = menu.getOrderedMenuName();
		remove(menu, menuName);
	}
	public void remove(OrderedMenu menu, String menuName)
	{
		im_MenuList.remove(menuName);
		super.remove(menu);
	}

	public void clear()
	{
		for (int i = im_MenuList.size()-1; i >= 0; i--)
		{
			super.remove(i);
			im_MenuList.remove(i);
		}
		im_MenuList.clear();
		// After clear the list is null, so add, remove or getMenuList on this bar throw
		// NullPointerException.
		im_MenuList = null;
	}

	Collection<String> getMenuList()
	{
		return Collections.unmodifiableList(im_MenuList);
	}

	private int getMenuIndex(String menuName)
	{
		int preferredIndex = im_MenuOrder.indexOf(menuName);
		if (preferredIndex < 0)
		{
			int helpIndex = im_MenuOrder.indexOf("&Help");
			if (helpIndex > -1)
			{
				im_MenuOrder.add(helpIndex, menuName);
				preferredIndex = helpIndex;
			}
			else
			{
				im_MenuOrder.add(menuName);
				preferredIndex = im_MenuOrder.size() - 1;
			}
		}

		int index = 0;
		// Example: with the order File, Edit, View, Go and a bar holding File and View, adding
		// Edit gives preferredIndex 1. File scores 0 and View scores 2, so the method returns 1. A
		// bar name absent from the order scores -1 and is passed over.
		for ( ; index < im_MenuList.size(); index++)
		{
			String s = im_MenuList.get(index);
			if (s != null)
			{
				if (s.equals("&Help"))
					return index;

				int i = im_MenuOrder.indexOf(s);
				if (i >= preferredIndex)
					return index;
			}
		}

		return index;
	}
}
