/*
 * Keeps the menu rows as a singly linked list, adding each new row at the tail, and lays them out
 * in one column at x 3. Each row is 15 by 15 and sits at a running y that every add moves down.
 * Rows come in five kinds: plain image, image region, link, title and disabled. Readers call
 * beginGetButton, then getNextButton until it returns null. All walks share one cursor field, so
 * calling beginGetButton restarts any walk from the head.
 */
package com.taltalix.applet;

import java.awt.Container;
import java.awt.Image;
import java.net.URL;

class menu_menubuton {
  menu_menuelmt rootBE, lastBE, curBE;
  int lastx, lasty, w, h;

  public menu_menubuton(boolean hasTitle) {
    lastx = 3;
    if (hasTitle) {
        // Leaves room above the first row for the title, which is drawn at y 10.
        lasty = 20;
    } else {
        lasty = 0;
    }
    w = 15;
    h = 15;
    rootBE = null;
    lastBE = null;
    curBE = null;
  }

  public void makeButton(Image file, String name, boolean picked) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.file = file;
    BE.region = -1;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      // Adding at the tail keeps rows in the order they were made, which is also their drawing
      // order.
      lastBE.next = BE;
    }
    lastBE = BE;
    lasty += 20;
    BE.urltarget = null;
    BE.picked = picked;
  }

  public void makeButton(Image file, String name, int region, boolean picked) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.file = file;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      lastBE.next = BE;
    }
    lastBE = BE;
    // Only rows with an image move y down, so a region row without one shares its row with the
    // next entry.
    if (file != null)
      lasty += 20;
    BE.region = region;
    BE.urltarget = null;
    BE.picked = picked;
  }

  public void makeButton(URL url, String name, String target,
                         Container container, boolean picked) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.file = null;
    BE.region = -1;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      lastBE.next = BE;
    }
    lastBE = BE;
    BE.pressed = false;
    lasty += 20;
    BE.urltarget = url;
    BE.target = target;
    BE.picked = picked;
  }

  public void makeButton(URL url, String name, String target,
                         Image file, boolean picked) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.file = file;
    BE.region = -1;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      lastBE.next = BE;
    }
    lastBE = BE;
    lasty += 20;
    BE.urltarget = url;
    BE.target = target;
    BE.picked = picked;
  }

  public void makeButton(String name) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.region = -1;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      lastBE.next = BE;
    }
    lastBE = BE;
    // A named title takes 25 pixels, leaving room for its text; an empty one takes only 10 and
    // serves as a separator.
    if (name.length() > 0) {
        lasty += 25;
    } else {
        lasty += 10;
    }
    BE.urltarget = null;
    BE.target = null;
      BE.picked = false;
    BE.type = "title";
  }

  public void makeButton(String name, String dummy) {
    menu_menuelmt BE = new menu_menuelmt();
    BE.x = lastx;
    BE.y = lasty;
    BE.w = w;
    BE.h = h;
    BE.name = name;
    BE.file = null;
    BE.region = -1;
    if (rootBE == null) {
      rootBE = BE;
    }
    else {
      lastBE.next = BE;
    }
    lastBE = BE;
    lasty += 20;
    BE.urltarget = null;
    BE.target = null;
    BE.picked = false;
    BE.type = "disabled";
  }

  public void beginGetButton() {
    curBE = rootBE;
  }

  public menu_menuelmt getNextButton() {
    menu_menuelmt BE;
    if (curBE == null)
      return null;
    BE = curBE;
    curBE = curBE.next;
    return BE;
  }

  /**
   * True while a walk still has rows left.
   */
  public boolean moreButton() {
    if (curBE == null)
      return false;
    else
      return true;
  }
  
  /**
   * The y the next row would get, just below the last row.
   */
  public int getLastY() {
    return lasty;
  }
}
