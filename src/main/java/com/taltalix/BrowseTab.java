package com.taltalix;

import com.taltalix.browse2.BrowseMode;

import java.awt.LayoutManager;

/**
 * Defines an interface for each object which will be the "main" panel of a browse tab.
 */
public abstract class BrowseTab extends iiipanel implements milprintable, traversable
{
	/**
	 * Interface for obtaining a BrowseTab.
	 */
	public static interface Factory
	{
		/**
		 * Returns whether this tab should be shown.
		 */
		public boolean allowsTab(browse b);

		/**
		 * Returns the mode associated with this tab.
		 */
		public BrowseMode getMode();
		
		/**
		 * Returns the title of this tab.
		 */
		public String getTabTitle();
		
		/**
		 * Returns an initialized browse tab.
		 */
		public BrowseTab createTab();
	}

	protected BrowseTab()
	{
		super();
	}

	protected BrowseTab(LayoutManager layout)
	{
		super(layout);
	}

	public abstract void executeSearch(String searchText);

	public abstract boolean isEmpty();

	public abstract String getPrintTitle(String prev, String next);

	/**
	 * Both hooks accept by default, so subclasses only override them when they need a different
	 * answer.
	 */
	public boolean enter()
	{
		return true;
	}

	public boolean exit()
	{
		return true;
	}
}
