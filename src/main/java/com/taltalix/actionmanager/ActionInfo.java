/*
 * Ties one named action to the menu, menu item and optional toolbar button that display it, so the
 * action can later be detached from all of them or put back into its menu. clear drops every link
 * and unhooks the action from the item and button. restore re-adds the action to the stored menu
 * only when no menu item is present, copying mnemonic and accelerator. Under the web skin,
 * choosing the item also refreshes the page.
 */
package com.taltalix.actionmanager;

import com.taltalix.AppContext;
import com.taltalix.NamedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

class ActionInfo {
    private NamedAction im_Action;
    private OrderedMenu im_Menu;
    private JMenuItem im_MenuItem;
    private JButton im_ToolbarBtn;

    ActionInfo(NamedAction action, OrderedMenu menu, JMenuItem item, JButton toolbarBtn) {
        im_Action = action;
        im_MenuItem = item;
        im_ToolbarBtn = toolbarBtn;
        im_Menu = menu;
        // Under the web skin the item must not be null, since a listener is attached to it here.
        if (AppContext.isWebSkin()) {
            // Update the page after a menu item is chosen,
            // except for the edit and record navigation commands.
            item.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cut, Copy, Paste and the two record-navigation commands are matched by their
                    // action command text, including the ampersand markers, and skip the page
                    // refresh.
                    if(!(e.getActionCommand().equals("Cut") || e.getActionCommand().equals("Copy") 
                    		|| e.getActionCommand().equals("Paste")|| e.getActionCommand().equals("Previous &Record")|| 
                    		e.getActionCommand().equals("&Next Record")))
                        AppContext.updatePage(); 
                    }
                });
        } 
    }

    JMenuItem getMenuItem() {
        return im_MenuItem;
    }

    void setMenuItemNull() {
	im_MenuItem = null;
    }

    OrderedMenu getOrderedMenu() {
	return im_Menu;
    }
 
    void setToolbarBtn(JButton toolbarBtn) {
        im_ToolbarBtn = toolbarBtn;
    }
    
    JButton getToolbarBtn(){
        return im_ToolbarBtn;
    }

    NamedAction getNamedAction() {
        return im_Action;
    }

    public String getID() {
        if (im_Action != null) {
            return im_Action.getID();
        } else {
            // Empty string once clear has dropped the action, or if none was given.
            return "";
        }
    }

    public void clear() {
        clear(true);
    }

    public void clear(boolean bClearMenu) {
        if (im_Menu != null) {
            im_Menu.remove(this);
        }
        if (im_MenuItem != null) {
            if (im_Action != null) {
                im_MenuItem.removeActionListener(im_Action);
            }
            im_MenuItem.setAction(null);
        }
        im_MenuItem = null;
        // Emptying the whole menu is optional; clear() passes true, so callers wanting to keep
        // sibling items must use clear(false).
        if (bClearMenu && (im_Menu != null)) {
            im_Menu.clear();
        }
        im_Menu = null;
        if (im_ToolbarBtn != null) {
            im_ToolbarBtn.removeActionListener(im_Action);
            im_ToolbarBtn.setAction(null);
            im_ToolbarBtn = null;
        }
        im_Action = null;
    }

    public boolean restore() {
	// A non-null item means the action is still shown, so nothing is re-added and false is
	// returned.
	if (im_MenuItem != null) {
	    // already there
	    return false;
	}

	im_MenuItem = im_Menu.add(im_Action);
	// Copy the mnemonic from the action
	Integer mnemonic = (Integer)im_Action.getValue(Action.MNEMONIC_KEY);
	if (mnemonic != null) {
	    im_MenuItem.setMnemonic(mnemonic.intValue());
	}
	// No icon on the menu item
	im_MenuItem.setIcon(null);
        // Copy the accelerator from the action
        KeyStroke acc = (KeyStroke)im_Action.getValue(Action.ACCELERATOR_KEY);
        if (acc != null) {
            im_MenuItem.setAccelerator(acc);
        }
        // The result tells the caller whether a toolbar button is also linked to this action.
        return (im_ToolbarBtn != null);
    }
    
    /**
     * Set the selected / deselected status of the menu item.
     * @param bValue
     */
    void setSelectedMenuItem(boolean bValue){
	JMenuItem menuItem = getMenuItem();
        // Assumes a menu item is present; after clear it is null.
        menuItem.setSelected(bValue);
    }
    
    /**
     * Select the menu item in the given group if it is a radio button menu item.
     * 
     * @param group
     */
    void setSelectedMenuItem(ButtonGroup group){
	JMenuItem menuItem = getMenuItem();
	if(menuItem instanceof JRadioButtonMenuItem){
	    group.setSelected(menuItem.getModel() , true);
	}        
    }
}
