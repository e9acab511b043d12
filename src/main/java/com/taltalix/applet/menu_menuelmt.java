/*
 * One menu row: its box, label, optional image and link, kind tag and pressed or picked state,
 * chained through next.
 */
package com.taltalix.applet;

import java.awt.Image;
import java.net.URL;

class menu_menuelmt {
  public String name = null;
  public Image file = null;
  public int x, y, w, h;
  public menu_menuelmt next = null;
  public URL urltarget = null;
  public String target = null;
  public String type = null;
  public int region;
  public boolean pressed;
  public boolean picked;
}
