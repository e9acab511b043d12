package com.taltalix.actionmanager;

import javax.swing.Action;

/**
 * By implementing this interface, a component can expose certain
 * actions through various "Action menus" created by the
 * iiiactionmanager.  These menus will indicate the actions with
 * respect to this component.  When clicking on a menu item, the
 * action provided will be performed on this component.
 **/
public interface MenuHost {
    /**
     * The segment string is the name of the ordered menu
     * asking for its actions.
     **/
    public Action[] getMenuActions(String segment);
}
