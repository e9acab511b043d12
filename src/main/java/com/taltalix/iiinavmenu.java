package com.taltalix;

/**
 * A button of an iiinavbar that opens a sub menu (see iiinavbar.addMenu); like
 * iiinavmenuitem its work is done in processAction.
 */
public abstract class iiinavmenu extends iiinavmenuitem {

	/**
	 * @param sMenu the menu the button is on
	 * @param id the action id, also the name of the sub menu
	 * @param name the menu item text
	 * @param shortName the button text
	 * @param sMnemonic the text the button mnemonic is taken from
	 * @param desc the mnemonic description (tooltip)
	 * @param sIcon base name of the button image
	 */
	public iiinavmenu(String sMenu, String id, String name, String shortName, String sMnemonic, String desc, String sIcon) {
		super(sMenu, id, name, shortName, sMnemonic, desc, sIcon);
	}
}
