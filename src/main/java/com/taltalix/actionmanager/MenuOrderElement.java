package com.taltalix.actionmanager;

/**
 * An entry of a menu order: an action id or a separator, with its
 * visibility in the menu.
 */

class MenuOrderElement
{
	/**
	 * An element starts hidden and is shown only once its menu component exists.
	 */
	private	String	im_sName = "";
	private boolean im_bIsVisible = false;

	MenuOrderElement(String name)
	{
		im_sName = name;
		im_bIsVisible = false;
	}

	/**
	 * Set visible if there's an associated menu item. Otherwise hidden.
	 */
	void setVisibility(boolean visibility)
	{
		im_bIsVisible = visibility;
	}

	public String getName()
	{
		return im_sName;
	}

	public boolean isVisible()
	{
		return im_bIsVisible;
	}

	public boolean isSeparator()
	{
		return im_sName.equals("Separator");
	}

	/**
	 * Equality uses the name only and ignores visibility, so all separators are equal and contains
	 * or indexOf match by action id.
	 */
	public boolean equals(Object o)
	{
		if (o == null || (!(o instanceof MenuOrderElement)))
			return false;

		return im_sName.equals(((MenuOrderElement)o).im_sName);
	}
}
