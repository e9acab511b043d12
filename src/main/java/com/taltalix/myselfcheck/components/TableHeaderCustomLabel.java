package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A CustomLabel for table headers that collapses to zero size when it has no content, so empty
 * header cells take no space.
 */
public class TableHeaderCustomLabel extends CustomLabel {
	
	public TableHeaderCustomLabel(Preference iconPreference, Preference textPreference) {
		super(iconPreference, textPreference);
	}
	
	public TableHeaderCustomLabel(Preference iconPreference, PreferenceFormatter formatter) {
		super(iconPreference, formatter);
	}

	public TableHeaderCustomLabel(Preference textPreference) {
		super(textPreference);
	}
	
	public TableHeaderCustomLabel(PreferenceFormatter formatter) {
		super(formatter);
	}
	
	@Override
	public Dimension getPreferredSize() {
		if (isEmptyLabel())
		{
			return new Dimension(0, 0);
		}
		else
		{
			return super.getPreferredSize();
		}
	}
	
	/**
	 * Minimum and maximum both equal the preferred size, so layout managers can neither stretch an
	 * empty label nor squeeze a filled one.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	
	@Override
	public Rectangle getBounds() {
		// A label without visible text takes up no space
		Rectangle r = super.getBounds();
		// Only the size is zeroed; the location from the superclass bounds is kept.
		if(getText().trim().length() == 0) {
			r.setSize(0, 0);
		}
		return r;
	}
	
}
