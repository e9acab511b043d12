package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * A button of an iiinavbar whose work is done in processAction, which is given the bar
 * the button sits on and the source of the click.
 */
public abstract class iiinavmenuitem extends iiinavaction {

	/**
	 * Key for getValue() of the text the mnemonic is taken from.
	 */
	public static final String MNEMONIC_TEXT = "MnemonicText";

	public iiinavmenuitem(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
		super(sMenu, id, name, shortName, desc, sIcon);
	}

	/**
	 * @param sMenu the menu the button is on
	 * @param id the action id
	 * @param name the menu item text
	 * @param shortName the button text
	 * @param sMnemonic the text the button mnemonic is taken from
	 * @param desc the mnemonic description (tooltip)
	 * @param sIcon base name of the button image
	 */
	public iiinavmenuitem(String sMenu, String id, String name, String shortName, String sMnemonic, String desc, String sIcon) {
		super(sMenu, id, name, shortName, desc, sIcon);
		putValue(MNEMONIC_TEXT, sMnemonic);
	}

	/**
	 * @return the action id (as getID())
	 */
	public String getActionID() {
		return getID();
	}

	public void actionPerformed(ActionEvent e) {
		iiinavbar bar = null;
		Object source = e.getSource();
		if (source instanceof Component)
			bar = (iiinavbar) SwingUtilities.getAncestorOfClass(iiinavbar.class, (Component) source);
		processAction(bar, source);
	}

	/**
	 * @param bar the nav bar the button is on
	 * @param o the source of the click
	 */
	public abstract void processAction(iiinavbar bar, Object o);
}
