package com.taltalix;

/**
 * A button of an iiinavbar; its work is done in actionPerformed.
 */
public abstract class iiinavbutton extends iiinavaction {

	public iiinavbutton(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
		super(sMenu, id, name, shortName, desc, sIcon);
	}
}
