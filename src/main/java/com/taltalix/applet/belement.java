/*
 * Image element with its bounds and link target; next chains elements into a list.
 */
package com.taltalix.applet;

import java.awt.Image;
import java.net.URL;

class belement {
	public String name;
	public Image file;
	public int x, y, w, h;
	public belement next;
	public URL urltarget;
	public String target;
	public int region;

	public belement() {}
}
