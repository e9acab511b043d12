/*
 * Provides an action manager that does nothing: each menu, toolbar, action and event method with
 * no result has an empty body, queries answer false or null, and add hands back an inert
 * VoidButton. Nothing is stored between calls, so menus created or actions added here never become
 * visible to later queries. Instances come only from getManager, because the constructor is
 * private.
 */
package com.taltalix.actionmanager;

import com.taltalix.NamedAction;
import com.taltalix.event.iiievent;
import com.taltalix.iiiactionmanager;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

public class VoidActionManagerImpl extends iiiactionmanager {

    /**
     * Private so that the package-private getManager is the only way to obtain an instance.
     */
    private VoidActionManagerImpl() {}

    /**
     * Ignores its argument, so any component, null included, is reported as having no manager.
     */
    public static boolean hasManager(Component c) {
        return false;
    }

    @Override
    public JMenu createAndGetSubMenu(String menuID, String subMenuName) {
        // Always null, so a caller that uses the returned menu must check for null first.
        return null;
    }

    @Override
    public void setOrderedMenuMouseListener(String orderedMenuID) {}

    @Override
    public void removeCopyItemAndListeners() {}

    @Override
    public void updateEditMenuForSWRecordEditorA(boolean bRecordIsChanged) {}

    @Override
    public void updateEditMenuForSWRecordEditorB() {}

    /**
     * Builds a new instance on every call with no caching, so two calls return distinct objects.
     */
    static iiiactionmanager getManager() {
        return new VoidActionManagerImpl();
    }

    @Override
    public AbstractButton add(String menuName, NamedAction newAction, boolean forceKeyAction, boolean addItemToMenu) {
        // A fresh VoidButton on each call gives callers a non-null button whose selection, enable
        // and visibility setters have no effect.
        return new VoidButton();
    }

    @Override
    public void insert(String menuName, NamedAction ni) {}

    @Override
    public void insert(String menuName, NamedAction ni, boolean bAppendToEnd) {}

    @Override
    public void createMenu(String newMenuName) {}

    @Override
    protected void createMenuAndSetVisibleEnabled(String newMenuName, boolean newMenuIsVisible, boolean newMenuIsEnabled) {}

    @Override
    public void createMenuAndAddSelectedListener(String menuName, ChangeListener listener) {}

    @Override
    public void createMenu(String menuName, List<String> newMenuActionArray) {}

    @Override
    public void createRadioMenuAndAdd(String newMenuName, JMenuItem newMenuItem) {}

    @Override
    public void createRadioMenuAndRemove(String menuName, JMenuItem itemToRemove) {}

    @Override
    public void setToolbarOrder(ArrayList aToolbarOrder) {}

    @Override
    public void removeToolbarComponents() {}

    @Override
    public void setMenuBarOrderedMenuBkg(java.awt.Color newColor) {}

    @Override
    public void orderedMenuRemoveAll(String menuID) {}

    @Override
    public void clearOrderedMenu(String menuName) {}

    @Override
    public void removeMenu(String menuName) {}

    @Override
    public void removeSubMenu(String menuName, String subMenuName) {}

    @Override
    public void clearSubMenu(String menuName, String subMenuName) {}

    @Override
    public void removeNoRestore(NamedAction newAction) {}

    @Override
    public void remove(String actionID) {}

    @Override
    public void remove(NamedAction actionToRemove) {}

    @Override
    public void restore(String actionID) {}

    @Override
    public void enableMenu(String menuName, boolean bEnableMenu) {}

    @Override
    public void setMenuVisibility(String menuName, boolean bSetVisiable) {}

    @Override
    public void enableMenuItems(String menuName, boolean bEnableAll) {}

    @Override
    public void setEnabled(NamedAction namedAction, boolean bEnable) {}

    @Override
    public void setEnabled(String actionID, boolean isEnabled) {}

    @Override
    public void processMenuActions(String menuName, IiiActionProcessor processor) {}

    @Override
    public boolean menuActionsAreNotEmpty(String menuName) {
        // Always false, matching the empty action-adding methods that never record anything for a
        // menu.
        return false;
    }

    @Override
    public void setSelectedMenuItem(String menuID, String actionName) {}

    @Override
    public void removeToolbarAction(String sAction) {}

    @Override
    public void setSelectedMenuItem(String actionName, boolean bValue) {}

    @Override
    public void remove(NamedAction actionToRemove, boolean bUseEquals) {}

    @Override
    public NamedAction getAction(String actionName) {
        // Returns null for every name, including names passed earlier to add, because add keeps no
        // record of the action.
        return null;
    }

    @Override
    public void clear() {}

    @Override
    public boolean menuExist(String menuName) {
        // Always false, even right after createMenu with the same name, since createMenu stores
        // nothing.
        return false;
    }

    @Override
    public void createSubMenuWithNamedActions(String menuName, String subMenuName, NamedAction[] actnList) {}

    @Override
    public void createRadioSubMenu(String menuName, String subMenuName) {}

    /**
     * Events are dropped without any effect on menus or actions.
     */
    @Override
    public void processiiievent(iiievent e) {}

}
