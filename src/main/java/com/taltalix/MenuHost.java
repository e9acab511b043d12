package com.taltalix;

import javax.swing.Action;

// Supplies actions to be added to iiiactionmanager when a menu is
// being built.
public interface MenuHost {
    // Returns the actions for the named menu.
    public abstract Action[] getMenuActions(String sName);
}
