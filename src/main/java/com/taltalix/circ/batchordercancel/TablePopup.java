/*
 * Attaches a one-item "View Order" popup menu to a table and forwards each menu action to a
 * listener. The constructor wires the menu to the table, to this object as popup listener and to a
 * UIManager property listener. destroy undoes these links in turn and drops every reference, after
 * which popupAction has no menu or listener to use.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.BasicTable;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.resources.MessageKey;
import com.taltalix.uipropertychangelistener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

class TablePopup implements popuplistener {

  private static final milstring m_String = milstring.getInstance();

  private iiipopupmenu popupMenu;
  private iiimenuitem viewOrderPopupMenuItem;

  private BasicTable table;
  private uipropertychangelistener propertyChangeListener;
  private ActionListener listener;

  TablePopup(BasicTable table, ActionListener listener) {
    this.table = table;
    this.listener = listener;
    popupMenu = new iiipopupmenu();
    viewOrderPopupMenuItem =
        new iiimenuitem(m_String.getMessage(new MessageKey("View Order")).value(),
            102);
    popupMenu.addMenuItem(viewOrderPopupMenuItem);
    popupMenu.addPopupComponent(table);
    popupMenu.addPopupListener(this);
    propertyChangeListener = new uipropertychangelistener(popupMenu);
    // UIManager holds this listener globally, so it stays registered until destroy removes it.
    UIManager.addPropertyChangeListener(propertyChangeListener);
  }


  /**
   * Undoes the constructor's registrations, starting with UIManager, then empties the menu and
   * clears every field so the menu and table are no longer referenced from here.
   */
  void destroy() {
    UIManager.removePropertyChangeListener(propertyChangeListener);
    propertyChangeListener = null;

    popupMenu.removePopupListener(this);
    listener = null;
    popupMenu.removePopupComponent(table);

    popupMenu.removeAllMenuItems();
    viewOrderPopupMenuItem = null;
    popupMenu.prepareForGc();
    popupMenu = null;
    table = null;
  }


  @Override
  public void popupAction(popupevent e) {
    popupMenu.setVisible(false);
    // The event source is this popup, the ID comes from the popup event, and the command is empty.
    listener.actionPerformed(new ActionEvent(this, e.getID(), ""));
  }
}
