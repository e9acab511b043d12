package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.Component;

import javax.swing.JScrollPane;

public class CustomScrollPane extends JScrollPane
								implements PreferenceRefreshable {

	/**
	 * Creates a <code>JScrollPane</code> to view the specified
	 * component.
	 *
	 * @param view the component to add to the viewport
	 */
	public CustomScrollPane(Component view, int vsbPolicy, int hsbPolicy)
	{
		// Unlike the sibling components, this does not call refresh(), so colours apply only once
		// refresh() is called.
		super(view, vsbPolicy, hsbPolicy);
	}
	
	/**
	 * Refresh the graphical component(object).
	 */
	@Override
	public void refresh()
	{
		this.setForeground(Utils.getDefaultForeground());
		this.setBackground(Utils.getDefaultBackground());
		// The viewport is coloured too, because it covers the pane's own background wherever the
		// view does not fill it.
		this.getViewport().setForeground(this.getForeground());
		this.getViewport().setBackground(this.getBackground());
	}

}
