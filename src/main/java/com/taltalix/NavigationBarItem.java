package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * A button of an iiinavbar whose click is handed to the work panel of the window the bar sits
 * in, when that panel is an ActionListener. The event's command is this item's action id, so
 * the panel tells the items (modes, sub menus, "up one level") apart by id.
 */
public class NavigationBarItem extends iiinavaction {

	/**
	 * @param sMenu the menu the button is on
	 * @param id the action id, also the command the panel receives
	 * @param name the menu item text
	 * @param shortName the button text
	 * @param desc the tooltip
	 * @param sIcon base name of the button image
	 */
	public NavigationBarItem(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
		super(sMenu, id, name, shortName, desc, sIcon);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (!(source instanceof Component))
			return;
		iiiframe frame = (iiiframe) SwingUtilities.getAncestorOfClass(iiiframe.class, (Component) source);
		if (frame != null && frame.getWorkPanel() instanceof ActionListener)
			((ActionListener) frame.getWorkPanel()).actionPerformed(
				new ActionEvent(source, ActionEvent.ACTION_PERFORMED, getID()));
	}
}
