package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Takes the default colours when built and again on every refresh().
 */
public class CustomPanel extends JPanel
								implements PreferenceRefreshable {
	/**
	 * Creates a new <code>JPanel</code> with a double buffer
	 * and a flow layout.
	 */
	public CustomPanel()
	{
		refresh();
	}

	/**
	 * Creates a new <code>JPanel</code> with the specified
	 * layout manager.
	 **/
	public CustomPanel(LayoutManager layout)
	{
		super(layout);
		refresh();
	}
	
	/**
	 * Refresh the graphical component(object).
	 */
	@Override
	public void refresh()
	{
		// Both colours are re-read from Utils each time, so a preference change applies on the
		// next refresh().
		this.setForeground(Utils.getDefaultForeground());
		this.setBackground(Utils.getDefaultBackground());
	}

}
