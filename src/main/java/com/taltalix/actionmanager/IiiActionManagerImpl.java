package com.taltalix.actionmanager;

import com.taltalix.MultiWinOptions;
import com.taltalix.NamedAction;
import com.taltalix.SierraImage;
import com.taltalix.WindowUtils;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiframe;
import com.taltalix.iiitoolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.MenuListener;

/**
 * Keeps the menus, radio button groups and registered actions of one iiiframe or iiidialog, and
 * places actions on its OrderedMenuBar and iiitoolbar. Instances come only from getManager.
 */
class IiiActionManagerImpl extends iiiactionmanager
{
    /**
     * Creates a manager for the given menu bar and toolbar.
     */
    private IiiActionManagerImpl(OrderedMenuBar menuBar, iiitoolbar toolBar)
    {
        // store menubar and toolbar
        m_MenuBar = menuBar;
        m_Toolbar = toolBar;
        // The toolbar cannot be dragged out of the window.
        m_Toolbar.setFloatable(false);
        
        // set a right to left oriented arrow for right-to-left orientations
        if (!computil.getDefaultComponentOrientation().isLeftToRight())
        {
        // UIManager.put changes the look-and-feel default for every menu created afterwards, not
        // only this window's menus.
        SierraImage sierraImage = SierraImage.getInstance();
        ImageIcon rtlii = new ImageIcon(sierraImage.getImage(0, "arrow-menu-rtl.png"));
        UIManager.put("Menu.arrowIcon", rtlii);
        }
        
        // listen to toolbar and multiwindow changes
        WindowUtils.addIIIEventListener(this);
        
        // These are static fields of iiiactionmanager, so every new manager reassigns them for all
        // managers. createMenu compares names against EDIT_MENU, so they must be set before any
        // menu is created.
        setMenuNames();
    }
    
	private void setMenuNames()
	{
		FILE_MENU   = "&File";
		EDIT_MENU   = "&Edit";
		VIEW_MENU   = "&View";
		GO_MENU     = "&Go";
		REPORTS_MENU = "Re&ports";
	}   
    
    /**
     * Checks if the Component's parent Window
     * has an iiiactionmanager
     * @param c the component
     */
    public static boolean hasManager(Component c)
    {
        // Unlike getManager, this never creates a manager.
        Window parentWindow = lookForParentWindow(c);
        if (parentWindow != null)
            return m_htManagers.get(parentWindow) != null;
        return false;
    }
    
    /**
     * Loops through the component and its parents to find a Window.
     * @param c the component to look for it's parent
     * @return the Window that the component is in. Null, if none.
     */
    private static Window lookForParentWindow(Component c)
    {
        // A component that is itself a Window is returned as it is; null means the parent chain
        // ended without a window.
        while ((c != null) && !(c instanceof Window))
            c = c.getParent();
       
        return (Window) c;
    }
    
    /**
     * Gets the iiiactionmanager for this component. The component must be contained in a
     * parent iiidialog or iiiframe.
     * @param c the component
     * @return the iiiactionmanager for the nearest parent iiiframe or iiidialog.
     * IllegalArgumentException if component has no parent iiiframe or iiidialog.
     */
    public static iiiactionmanager getManager(Component c)
    {
        if (c == null)
            throw new IllegalArgumentException("Component c is null");
        
        Window parentWindow = lookForParentWindow(c);
        
        if (parentWindow == null)
        {
            throw new IllegalArgumentException("iiiactionmanager::getManager: Component " + c + " " + "is not contained in a Window");
        }
        else if (m_htManagers.containsKey(parentWindow))
        {
            iiiactionmanager actionMgr = m_htManagers.get(parentWindow);
            if (actionMgr != null)
                return actionMgr;
            System.err.println("null manager for " + parentWindow);
            (new Exception()).printStackTrace();
        }
        
        // construct an iiiactionmanager for this parentWindow
        final OrderedMenuBar menuBar;
        iiitoolbar toolBar;
        
        if (parentWindow instanceof iiidialog)
        {
            final iiidialog dialog = (iiidialog)parentWindow;
            JMenuBar mb = dialog.getJMenuBar();
            // An existing menu bar is reused only if it is an OrderedMenuBar; any other menu bar
            // is replaced.
            if (mb != null && mb instanceof OrderedMenuBar)
                menuBar = (OrderedMenuBar)mb;
            else
            {
                menuBar = new OrderedMenuBar();
                dialog.setJMenuBar(menuBar);
            }
            
            toolBar = dialog.getToolbar();
            if (toolBar == null)
            {
                dialog.setToolbar(toolBar = new iiitoolbar());
            }
        }
        else if (parentWindow instanceof iiiframe)
        {
            final iiiframe frame = (iiiframe)parentWindow;
            JMenuBar mb = frame.getJMenuBar();
            if (mb != null && mb instanceof OrderedMenuBar)
                menuBar = (OrderedMenuBar)mb;
            else 
            {
                menuBar = new OrderedMenuBar();
                frame.setJMenuBar(menuBar);
            }
            
            toolBar = frame.getToolbar();
            if (toolBar == null)
            {
                frame.setToolbar(toolBar = new iiitoolbar());
            }
        }
        else
        {
            throw new IllegalArgumentException("iiiactionmanager::getManager: Component " + c + " " + "is not contained in an iiidialog or iiiframe");
        }
        
        iiiactionmanager actionMgr = new IiiActionManagerImpl(menuBar, toolBar);
        
        m_htManagers.put(parentWindow, actionMgr);
        return actionMgr;
    }
    
    /**
     * Overridden to implement.
     * Insert and iiiaction into the specified menu.
     * @param menuName the name of the menu that should contain the action
     * @param action the iiiaction to be inserted in the menu
     * @param addToToolbar the flag that says whether the action should be added to the toolbar
     * @param isCheckBox the flag that says the action should be a CheckBox action.
     */
    public AbstractButton add(String menuName, NamedAction action, boolean addToToolbar, boolean isCheckBox)
    {
        return insert(menuName, action, addToToolbar, isCheckBox);
    }
    
    /**
     * overridden to implementation:
     * Adds an iiiaction to the specified menu
     * @param menuName the name of the menu
     * @param action the iiiaction to add to the menu
     */
    public void insert(String menuName, NamedAction action)
    {
        this.insert(menuName, action, false, false);
    }
    
    /**
     * Overridden to implementation
     * Adds an iiiaction to the specified menu
     * @param menuName the name of the menu
     * @param action the iiiaction to add to the menu
     * @param addToToolbar the flag that says whether the action should also be added to the toolbar.
     */
    public void insert(String menuName, NamedAction action, boolean addToToolbar)
    {
        this.insert(menuName, action, addToToolbar, false);
    }
    
    /**
     * Overridden to implementation.
     * Checks the menuName name to see if it has been created. 
     * If the name has not been created the name is created.
     * @param menuName the name of the menu that should be controlled.
     */
    public void createMenu(String menuName)
    {
        createMenu(menuName, null, false);
    }
    
    /**
     * Creates menu and set visibility and enabled flags.
     * @param menuName The name of the menu to be created.
     * @param visible The visible flag for the menu.
     * @param enabled The enabled flag for the menu.
     */
    protected void createMenuAndSetVisibleEnabled(String menuName, boolean visible, boolean enabled)
    {
        // createMenu never returns null here. An existing menu is first made visible and enabled,
        // then set to the given flags.
        AbstractButton btn = createMenu(menuName, null, false);
        btn.setVisible(visible);
        btn.setEnabled(enabled);
    }
    
    /**
     * Creates a menu and gives it a ChangeListener.
     * @param menuName The name of the menu to be created.
     * @param l The ChangeListener to be added to the menu after creation.
     */
    public void createMenuAndAddSelectedListener(String menuName, final javax.swing.event.ChangeListener l)
    {
        final AbstractButton btn = createMenu(menuName, null, false);
        // Menus fire ChangeEvents on both selection and deselection; the wrapper forwards only
        // when the menu has become selected.
        btn.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                if (btn.isSelected())
                {
                    l.stateChanged(e);
                }
            }
        });
    }

    /**
     * overridden to implementation.
     */
    public void createMenu(String menuName, List<String> actionIDs)
    {
        createMenu(menuName, actionIDs, false);
    }
    
    /**
     * Adds menu item to menu with name menuName.
     * @param menuName The name of the menu to be created.
     * @param item The RadioMenuItem or NormalMenuItem to be added to the created menu.
     */
    public void createRadioMenuAndAdd(String menuName, JMenuItem item)
    {
        OrderedMenu om = createMenu(menuName, null, true);
        om.add(item);
    }
    
    /**
     * Removes a menu item from the radio menu with name menuName,
     * creating the menu if it does not exist yet.
     * @param menuName The name of the menu being created.
     * @param item The RadioMenuItem or NormalMenuItem to be removed from the created menu.
     */
    public void createRadioMenuAndRemove(String menuName, JMenuItem item)
    {
        OrderedMenu om = createMenu(menuName, null, true);
        om.remove(item);
    }
    
    /**
     * Returns the menu named menuName, creating it or putting it back on the bar as needed. A menu
     * already on this bar is only made visible and enabled, and the early return skips the button
     * group, so a menu becomes radio only when it is created or re-added here. A menu that was
     * taken off the bar keeps its map entry and is re-added under the same name, with actionIDs
     * ignored.
     */
    private OrderedMenu createMenu(String menuName, List<String> actionIDs, boolean isRadioMenu)
    {
        // first see if the menu exists
        OrderedMenu menu = getMenu(menuName);        
        if (menu != null)
        {
            // if the menu exists then simply reinsert it
            if (menu.getParent() == m_MenuBar)
            {
                menu.setVisible(true);
                menu.setEnabled(true);
                return menu;
            }
        }
        else
        {
            // The Tools and Edit menus are built as DynamicMenu, which looks up other menus
            // through this manager; every other name gets a plain OrderedMenu.
            if (menuName.equals("&Tools") || menuName.equals(EDIT_MENU)) {
                menu = new DynamicMenu(menuName, actionIDs);
            } else {
                menu = new OrderedMenu(menuName, actionIDs);
            }
            if (m_hmMenus == null)
            {
                m_hmMenus = new HashMap<String, OrderedMenu>();
            }
            m_hmMenus.put(menuName, menu);
        }
        m_MenuBar.add(menu, menuName);
        
        if (isRadioMenu)
        {
            createButtonGroup(menuName);
        }
        
        m_MenuBar.revalidate();
        m_MenuBar.repaint();
        
        return menu;
    }
    
    /**
     * A submenu already under some OrderedMenu is returned unchanged, even if that parent is not
     * menuName. A menu of that name sitting elsewhere, such as on the menu bar, is reused and
     * moved under menuName.
     */
    private OrderedMenu createSubMenu(String menuName, String subMenuName,
                                      boolean isRadioMenu)
    {
        OrderedMenu subMenu = getMenu(subMenuName);
        
        // check to see if a menu with that name already exists
        if (subMenu != null && subMenu.getParent() instanceof OrderedMenu)
        {
            return subMenu;
        }
        
        if (subMenu == null)
        {
            subMenu = new OrderedMenu(subMenuName, true);
        }
        
        OrderedMenu parentMenu = getMenu(menuName);
        if (parentMenu == null)
        {
            parentMenu = createMenu(menuName, null, false);
        }
        
        // add the new menu to the menu list and control by its action manager
        m_hmMenus.put(subMenuName, subMenu);
        
        if (isRadioMenu)
        {
            createButtonGroup(subMenuName);
        }
        
        parentMenu.add(subMenu, subMenuName);
        return subMenu;
    }
    
    /**
     * Matches by component name, not by text. Only the first match is enabled, nothing is disabled
     * here, and an unknown menu or name does nothing.
     */
    private void enableMenuItem(String menu, String menuItemName)
    {
        OrderedMenu theMenu = getMenu(menu);
        if (theMenu != null) {
            for (Component co : theMenu.getComponents()) {
                if (menuItemName.equals(co.getName())) {
                    co.setEnabled(true);
                    return;
                }
            }
        }
    }
    
    
    public void setToolbarOrder(ArrayList aToolbarOrder)
    {
        m_Toolbar.setOrder(aToolbarOrder);
    }

    
    public void removeToolbarComponents()
    {
        // getComponents returns a copy of the child array, so removing inside the loop does not
        // skip components.
        for(Component component : m_Toolbar.getComponents())
        {
            m_Toolbar.remove(component);
        }
        
        m_Toolbar.validate();
    }

    public void setMenuBarOrderedMenuBkg(Color color)
    {
        Collection<String> menuList = m_MenuBar.getMenuList();
        
        for(String menuName : menuList)
        {
            OrderedMenu orderedMenu = this.getMenu(menuName);
            
            if(orderedMenu != null)
            {
                orderedMenu.setBackground(color);
            }
        }
    }

    public void orderedMenuRemoveAll(String menuName)
    {
        javax.swing.JMenu tmp = (javax.swing.JMenu)getOrderedMenu(menuName);
        if (tmp != null)
        {
            tmp.removeAll();
        }
    }

    public void clearOrderedMenu(String name)
    {
        OrderedMenu om = getOrderedMenu(name);
        if (om != null)
        {
            om.clear();
        }
    }
    
    private OrderedMenu getOrderedMenu(String name)
    {
        if (m_hmMenus != null)
        {
            return m_hmMenus.get(name);
        }
        return null;
    }

    /**
     * Re-inserting an action first takes down its old menu item and toolbar button, so each action
     * ID has at most one live menu item and toolbar button.
     */
    private JMenuItem insert(String menuName, NamedAction action, boolean addToToolbar, boolean isCheckBox)
    {
        // first remove the action if necessary
        // needed just to safely insert the iiiaction
        removeExistingActionInfo(action);
        
        OrderedMenu menu = getMenu(menuName);
        if (menu == null)
        {
            menu = createMenu(menuName, null, false);
        }
        
        // add the iiiaction to the menu
        JMenuItem item;
        // Radio takes precedence over isCheckBox: a menu with a button group always gets radio
        // items. createButtonGroup only returns the existing group here.
        if (isRadioMenu(menuName))
        {
            item = new JRadioButtonMenuItem((String)action.getValue(NamedAction.NAME));
            item.addActionListener(action);
            ButtonGroup group = createButtonGroup(menuName);
                        
            // the Search menu groups at most 2 radio buttons
            if (group != null)
                if(!menuName.equals("&Search") || group.getButtonCount() < 2)
                    group.add(item);
            menu.add(item, action);
        }
        else if (isCheckBox)
        {
            item = new JCheckBoxMenuItem((String) action.getValue(NamedAction.NAME));
            item.addActionListener(action);
            menu.add(item,action);
        }
        else
        {
            item = menu.add(action);
        }
        
        // make sure the tools menu is displayed
        if(menuName.equals("&Tools"))
        {
            menu.setVisible(true);
        }
                    
        // Menu items never show the action's icon; only the toolbar button does.
        item.setIcon(null);
        
        // prepare the mnemonics
        Integer mnemonic = (Integer) action.getValue(NamedAction.MNEMONIC_KEY);
        if (mnemonic != null)
        {
            item.setMnemonic(mnemonic.intValue());
        }
        
        // prepare the menu's accelerator key
        KeyStroke acc = (KeyStroke) action.getValue(NamedAction.ACCELERATOR_KEY);
        if (acc != null)
        {
            item.setAccelerator(acc);
        }
        
        JButton toolbarBtn = null;
        if (addToToolbar)
        {
            Object iconProxy = action.getValue("IconProxy");
            action.putValue("IconProxy", iconProxy);
            toolbarBtn = m_Toolbar.add(action);
        }
        
        insertAction(action, getMenu(menuName), item, toolbarBtn);
        
        return item;
    }
    
    public void removeMenu(String menuName)
    {
        OrderedMenu menu = getMenu(menuName);
        if (menu != null)
        {
            Container c = menu.getParent();
            if (c != null && c instanceof OrderedMenuBar)
            {
                ((OrderedMenuBar)c).remove(menu, menuName);
            }
        }
    }

    /**
     * Removes a sub menu from a menu
     */
    public void removeSubMenu(String menuName, String subMenuName)
    {
        OrderedMenu subMenu = getMenu(subMenuName);
        if (subMenu != null)
        {
            OrderedMenu menu = getMenu(menuName);
            if (menu != null)
            {
                menu.remove(subMenuName);
            }
        }
    }
    
    public void clearSubMenu(String menuName, String subMenuName)
    {
        OrderedMenu subMenu;
        OrderedMenu menu;
    
        menu = getMenu(menuName);
        if (menu != null)
        {
            subMenu = getMenu(subMenuName);
            if (subMenu != null)
            {
                subMenu.clear();
            }
        }
    }
    
    /**
     * Unlike remove(), this also drops the entry from m_hmActions, so restore() cannot bring the
     * action back afterwards. The loop runs over an array copy of the values, so entries can be
     * removed from the map inside it without a ConcurrentModificationException.
     */
    public void removeNoRestore(NamedAction action)
    {
        ActionInfo info;
        
        if (m_hmActions == null)
            return;
        Collection<ActionInfo> c = m_hmActions.values();
        ActionInfo[] o = c.toArray(new ActionInfo[0]);
        for (int i=0; i<o.length; i++)
        {
            info = o[i];
            if (info.getID().equals(action.getID()))
            {
                m_hmActions.remove(info.getID());
                info.clear(false);
            }
        }
    }
    
    /**
     * Overridden to implementation.
     */
    public void remove(String actionID)
    {
        remove(getActionInfo(actionID));
    }
    
    /**
     * overridden to implementation.
     * Removes the action from the toolbar and menu.
     * @param action the action to find and remove ActionInfo.
     */
    public void remove(NamedAction action)
    {
        remove(action, false);
    }
    
    /**
     * Restores the action with the given ID.
     * @param actionID the ID of the action that needs to be restored.
     */
    public void restore(String actionID)
    {
        restore(getActionInfo(actionID));
    }
    
    /**
     * restores the action by actionInfo
     * @param info the action info that needs to get restored.
     */
    private void restore(ActionInfo info)
    {
        // The toolbar button is rebuilt only when info.restore() reports true, and it goes through
        // m_Toolbar.add like a fresh insert.
        if (info != null)
        {
            if (info.restore())
            {
                JButton toolbarBtn = m_Toolbar.add(info.getNamedAction());
                info.setToolbarBtn(toolbarBtn);
            }
        }
    }
    
    /**
     * Enables/disables the menu
     * @param menuName The name of the menu to enable/disable
     * @param enable A boolean that says if the state should be enabled or disabled.
     */
    public void enableMenu(String menuName, boolean enable)
    {
        JMenu menu = getMenu(menuName);
        if (menu != null)
        {
            menu.setEnabled(enable);
        }
    }            
    
    /**
     * Sets the menu visibility
     * @param menuName The name of the menu to set the visibility
     * @param visiable A boolean that says if the state should be hidden or visible
     */
    public void setMenuVisibility(String menuName, boolean visiable)
    { 
        JMenu menu = getMenu(menuName);
        if (menu != null)
        {
            menu.setVisible(visiable);
        }
    }

    /**
     * Enables/disables the menu  items in a menu
     * @param menuName The name of the menu to enable/disable
     * @param enable A boolean that says if the state should be enabled or disabled.
     */
    public void enableMenuItems(String menuName, boolean enable)
    {
        JMenu menu = getMenu(menuName);
        if (menu != null)
        {
            JMenuItem menuItem;
            for(int i = 0; i < menu.getItemCount(); i++)
            {
                // getItem returns null for separators and other components that are not menu
                // items.
                menuItem = menu.getItem(i);
                if (menuItem != null)
                {
                    menuItem.setEnabled(enable);
                }
            }
        }
    }
    
    /**
     * overridden to implementation
     */
    public void setEnabled(NamedAction action, boolean enable)
    {
        setEnabled (getActionInfo(action), enable);
    }
    
    /**
     * overridden to implementation
     */
    public void setEnabled(String actionID, boolean enable)
    {
        setEnabled(getActionInfo(actionID), enable);
    }
    
    /**
     * Overridden to implementation
     */
    public void processMenuActions(String menuName, IiiActionProcessor actionProcessor)
    {
        OrderedMenu menu = getMenu(menuName);
        if (menu != null)
        {
            menu.processMenuActions(actionProcessor);
        }
    }
    
    /**
     * overridden to implementation
     */
    public boolean menuActionsAreNotEmpty(String menuName)
    {
        OrderedMenu menu = getMenu(menuName);
        if (menu == null)
            return false;
        
        return !menu.isActionsListEmpty();
    }
    
    /**
     * Enables or disables this action's menu item and toolbar button.
     * Only iiiactionmanagers should call this.
     * @param info the action info for the action
     * @param enable whether or not the action should be enabled or disabled
     */
    protected static void setEnabled(ActionInfo info, boolean enable)
    {
        if (info != null)
        {
            if (info.getNamedAction() != null)
            {
                info.getNamedAction().setEnabled(enable);
            }
        }
    }
    
    /**
     * overridden to implement
     */
    public void setSelectedMenuItem(String menuName, String actionID)
    {
        ActionInfo info = getActionInfo(actionID);
        if (info != null)
        {
            ButtonGroup group = m_hmRadioMenus.get(menuName);
            info.setSelectedMenuItem(group);
        }
    }
    
    private ActionInfo getActionInfo(String actionID)
    {
        if (m_hmActions != null && actionID != null)
        {
            return m_hmActions.get(actionID);
        }
        return null;
    }
    
    private ActionInfo getActionInfo(NamedAction action)
    {
        if (action == null)
        {
            return null;
        }
        
        return getActionInfo(action.getID());
    }
    
    /**
     * Takes down the action's menu item and toolbar button but keeps its entry in m_hmActions,
     * which is what lets restore(String) bring it back.
     */
    private void remove(ActionInfo info)
    {
        if (info == null)
        {
            return;
        }
        
        NamedAction action = info.getNamedAction();
        
        // remove Menu if empty
        OrderedMenu orderedMenu = info.getOrderedMenu();
        if (orderedMenu != null)
        {
            orderedMenu.remove(info);
            
            // When the last action leaves a menu that sits on the bar, the menu is dropped from
            // the bar and from m_hmMenus and cleared, so a later insert under that name builds a
            // new menu.
            if (orderedMenu.isActionsListEmpty())
            {
                Container c = orderedMenu.getParent();
                if (c != null && c instanceof OrderedMenuBar)
                {
                    ((OrderedMenuBar)c).remove(orderedMenu);
                    m_hmMenus.remove(orderedMenu.getOrderedMenuName());
                    orderedMenu.clear();
                    
                    m_MenuBar.revalidate();
                    m_MenuBar.repaint();
                }
            }
        }
        
        // remove iiiaction from menu
        if (info.getMenuItem() != null)
        {
            info.getMenuItem().removeActionListener(action);
            info.getMenuItem().setAction(null);  
            info.setMenuItemNull();
        }
        
        // remove iiiaction from toolbar
        JButton toolbarButton = info.getToolbarBtn();
        
        if (toolbarButton != null)
        {
            m_Toolbar.remove(toolbarButton);
            toolbarButton.removeActionListener(action);
            toolbarButton.setAction(null);
            info.setToolbarBtn(null);
            
            m_Toolbar.revalidate();
            m_Toolbar.repaint();
        }
    }
    
    private void insertAction(NamedAction action, OrderedMenu menu, JMenuItem item, JButton toolbarBtn)
    {
        ActionInfo actionInfo = new ActionInfo(action, menu, item, toolbarBtn);
        if (m_hmActions == null)
        {
            m_hmActions = new HashMap<String, ActionInfo>();
        }
        
        // One ActionInfo per action ID; a later insert with the same ID replaces this entry.
        m_hmActions.put(actionInfo.getID(), actionInfo);
    }
    
    /**
     * An entry with neither a menu item nor a toolbar button stays in the map; insertAction then
     * overwrites it under the same ID.
     */
    private void removeExistingActionInfo(NamedAction action)
    {
        ActionInfo existingActionInfo = getActionInfo(action);
        if (existingActionInfo != null)
        {
            if (existingActionInfo.getMenuItem() != null || existingActionInfo.getToolbarBtn() != null)
            {
                remove(existingActionInfo);
                m_hmActions.remove(existingActionInfo.getID());
            }
        }
    }
    
    /* (non-Javadoc)
     * Precondition: Must already have been added. Fails silently if it wasn't.
     * @see com.taltalix.iiiactionmanager#removeToolbarAction(java.lang.String)
     */
    public void removeToolbarAction(String sAction)
    {
        // Unlike remove(), this leaves the menu item and the ActionInfo in place, so only the
        // toolbar button goes away.
        ActionInfo actionInfo = getActionInfo(sAction);
        
        if (actionInfo != null)
        {
            NamedAction namedAction = actionInfo.getNamedAction();
            JButton toolbarButton = actionInfo.getToolbarBtn();
            
            if (toolbarButton != null)
            {
                m_Toolbar.remove(toolbarButton);
                toolbarButton.removeActionListener(namedAction);
                toolbarButton.setAction(null);
                actionInfo.setToolbarBtn(null);
            }
        }
    }
    
    /**
     * Sets the boolean value of a specified radio menuItem.
     * @param actionID The ActionID which is used to retrieve the menuItem
     * @param bValue The value to set the specified menuItem
     */
    public void setSelectedMenuItem(String actionID, boolean bValue)
    {
        ActionInfo info = getActionInfo(actionID);
        if (info != null)
        {
            info.setSelectedMenuItem(bValue);
        }
    }

    /**
     * Overridden to implementation.
     * @param forceEquals check values 
     */
    public void remove(NamedAction action, boolean forceEquals)
    {
        // With forceEquals, the registration is removed only if it holds this very action
        // instance; a different object with the same ID is left in place.
        ActionInfo info = getActionInfo(action);
        if (forceEquals && info != null)
        {
            if (info.getNamedAction() != action) {
                return;
            }
        }
        remove(info);
    }
    
    /**
     * overridden to implementation
     */
    public NamedAction getAction(String actionID)
    {
        ActionInfo info = getActionInfo(actionID);
        return info != null ? info.getNamedAction() : null;
    }

    /**
     * Overridden to implementation.
     */
    public synchronized void clear()
    {
        if (m_hmActions != null)
        {
            ActionInfo info;
            // The update clause runs info.clear() after remove(info) for each entry.
            // remove(ActionInfo) never touches m_hmActions, so its values can be iterated while
            // actions are being removed.
            for (Iterator<ActionInfo> iter = m_hmActions.values().iterator(); iter.hasNext(); info.clear())
            {
                remove(info = iter.next());
            }
            
            m_hmActions.clear();
            m_hmActions = null;
        }
        
        if (m_MenuBar != null)
        {
            m_MenuBar.clear();
            m_MenuBar = null;
        }
        
        if (m_Toolbar != null)
        {
            m_Toolbar.clear();
            m_Toolbar = null;
        }
        
        if (m_hmMenus != null)
        {
            OrderedMenu om;
            for (Iterator<OrderedMenu> iter = m_hmMenus.values().iterator(); iter.hasNext(); )
            {
                om = iter.next();
                if (om != null) {
                    om.clear();
                }
            }
            
            m_hmMenus.clear();
            m_hmMenus = null;
        }
        
        if(m_hmRadioMenus != null)
        {
            m_hmRadioMenus.clear();
            m_hmRadioMenus = null;
        }
        
        // Only a registered manager unregisters its event listener. Each manager is stored under
        // one window, so the search stops at the first match.
        if (m_htManagers.containsValue(this))
        {
            Enumeration<Window> keys = m_htManagers.keys();
            while (keys.hasMoreElements())
            {
                Window w = keys.nextElement();
                if (this.equals(m_htManagers.get(w)))
                {
                    m_htManagers.remove(w);
                    break;
                }
            }
            
            WindowUtils.removeIIIEventListener(this);
        }
    }
    
    /**
     * Gets a menu from the menu list.
     * @param menuName the name of the menu to retrieve from the menu list.
     */
    private OrderedMenu getMenu(String menuName)
    {
        if (m_hmMenus != null && menuName != null)
        {
            return m_hmMenus.get(menuName);
        }
        return null;
    }
    
    /**
     * overridden to implementation
     * Return true if the menu is already created
     * @param menuName the name of the menu to check
     * @return True if menu is already created
     */
    public boolean menuExist(String menuName)
    {
        if (m_hmMenus != null && menuName != null)
        {
            return (m_hmMenus.get(menuName) != null);
        }
        
        return false;
    }
    
    /**
     * Finds out if the menu name is associated with
     * a ButtonGroup (radio menu).
     * @param menuName the name of the menu
     */
    private boolean isRadioMenu(String menuName)
    {
        if (m_hmRadioMenus != null && menuName != null)
        {
            return (m_hmRadioMenus.get(menuName) != null);
        }
        return false;
    }
    
    private ButtonGroup createButtonGroup(String menuName)
    {
        if (m_hmRadioMenus == null)
            m_hmRadioMenus = new HashMap<String, ButtonGroup>();
        if (m_hmRadioMenus.containsKey(menuName))
            return m_hmRadioMenus.get(menuName);
        
        ButtonGroup group = new ButtonGroup();
        
        m_hmRadioMenus.put(menuName, group);
        
        return group;
    }

    private class DynamicMenu extends AbstractDynamicMenu {
        DynamicMenu(String menuName, List<String> actionIDs)
        {
            super(menuName, actionIDs);
        }
        
        protected OrderedMenu getActionmanagerMenu(String menuName)
        {
            // Lets DynamicMenu resolve other menus by name through this manager's map.
            return IiiActionManagerImpl.this.getMenu(menuName);
        }
    }

    /**
     * Creates a subMenu for menuName with the given name. The submenu can be individually enabled and disabled.
     * @param menuName the name of the menu for which to create a submenu
     * @param subMenuName the name of the submenu
     * @return The subMenu
     */
    public JMenu createAndGetSubMenu(String menuName, String subMenuName)
    {
        return createSubMenu(menuName, subMenuName, false);
    }
   
    public void createSubMenuWithNamedActions(String menuName, String subMenuName, 
            NamedAction[] actnList)
    {
        // Existing items are cleared first, so the submenu ends up holding exactly the actions of
        // actnList; a null array throws NullPointerException.
        OrderedMenu jmenu = createSubMenu(menuName, subMenuName, false);
        jmenu.clear();
        for(NamedAction na : actnList)
        {
            jmenu.add(na);
        }
    }
    
    public void createRadioSubMenu(String menuName, String subMenuName) {
        createSubMenu(menuName, subMenuName, true);
    }

    
    /* (non-Javadoc)
     * @see com.taltalix.event.iiiEventListener#processiiievent(com.taltalix.event.iiievent)
     */
    public void processiiievent(iiievent e) {
        // Only events whose source is the WindowUtils class are handled. Id 2 carries the new
        // toolbar button mode as an Integer, id 3 re-reads the multi-window setting, and other ids
        // are ignored.
        if(e.getSource().equals(WindowUtils.class)) {
            switch(e.getId()) {
                case 2: // toolbar button mode changed
                    setToolbarButtonMode(((Integer)e.getData()).intValue());
                    break;
                case 3: // multi-window mode changed
                    boolean isMulti = MultiWinOptions.isMultiMode();
                    // The Window menu is created on demand and is only hidden and disabled outside
                    // multi-window mode, never removed.
                    createMenuAndSetVisibleEnabled("W&indow", isMulti, isMulti);
                    break;
            }
        }
    }
    
    private void setToolbarButtonMode(int nMode) {
        // Mode 0 hides the toolbar without changing its button mode; any other mode is applied to
        // the toolbar, which is then shown.
        if (nMode == 0) {
            m_Toolbar.setVisible(false);
            enableMenuItem("&Toolbar", "ViewToolbarNone");
        } else {
            m_Toolbar.setButtonMode(nMode);
            m_Toolbar.resetButtons();
            m_Toolbar.setVisible(true);
            String menu = menuFromToolbar(nMode);
            if (menu != null) {
                enableMenuItem("&Toolbar", menu);
            }
        }
    }
        
    /**
     * Maps a toolbar mode to the name of the Toolbar menu item to enable; an unknown mode gives
     * null and no item is touched.
     */
    private static String menuFromToolbar(int mode) {
        if (mode == 1) {
            return "ViewToolbarText";
        } else if (mode == 2) {
            return "ViewToolbarText";
        } else if (mode == 3) {
            return "ViewToolbarBoth";
        } else if (mode == 0) {
            return "ViewToolbarNone";
        } else {
            return null;
        }
    }
    
    // Removes the Copy item and any SWBriefDisplayListener from the Edit menu.
    public void removeCopyItemAndListeners()
    {
        javax.swing.JMenu menu = (javax.swing.JMenu)getOrderedMenu(EDIT_MENU);
        javax.swing.JMenuItem item;

        int i;
        if (menu != null)
        {
            for (i = 0; i < menu.getItemCount(); i++)
            {
                item = menu.getItem(i);
                if (item != null) {
                    if (item.getName() != null) {
                        if (item.getName().equals("Copy")) {
                            menu.remove(item);
                            // Only the first item named Copy is removed; stopping here also keeps
                            // the loop from stepping over the shifted indices.
                            break;  
                        }
                    }
                }
            }

            // Every SWBriefDisplayListener is removed here, whereas
            // updateEditMenuForSWRecordEditorA removes only the first one it finds.
            for (MouseListener l : menu.getMouseListeners())
            {
                if(l instanceof SWBriefDisplayListener)
                {
                    menu.removeMouseListener(l);
                }
            }
        } // menu != null
    }

    public void setOrderedMenuMouseListener(String name)
    {
        OrderedMenu om = getOrderedMenu(name);
        if (om != null)
        {
            om.addMouseListener(new SWBriefDisplayListener());
        }
    }
    
    // Enables the Cut and Paste items in the Edit menu when editable and
    // removes the SWBriefDisplayListener from it.
    public void updateEditMenuForSWRecordEditorA(boolean isEditable)
    {
        JMenu editMenu = getOrderedMenu(iiiactionmanager.EDIT_MENU);
        if(editMenu != null)
        {
            JMenuItem item;
    
            if (isEditable)
            {
                for (int i = 0; i < editMenu.getItemCount(); i++)
                {
                    item = editMenu.getItem(i);
                    if (item != null) {
                        if (item.getName() != null) {
                            if (item.getName().equals("Cut") || item.getName().equals("Paste")) {
                                item.setEnabled(true);
                            }
                        }
                    }
                }
            }

            // remove editmenu listeners
            for (java.awt.event.MouseListener l : editMenu.getMouseListeners())
            {
                if(l instanceof SWBriefDisplayListener)
                {
                    editMenu.removeMouseListener(l);
                    break;
                }
            }
        }
    }
    
    // Disables the Cut and Paste items in the Edit menu for SWRecordEditorB.
    public void updateEditMenuForSWRecordEditorB()
    {
        JMenu editMenu = getOrderedMenu(iiiactionmanager.EDIT_MENU);
        if(editMenu != null)
        {
            // remove editmenu menu listeners
            for (MenuListener ml : editMenu.getMenuListeners()) 
            {
                // All MenuListeners on the Edit menu are removed, not only ones added by this
                // class.
                editMenu.removeMenuListener(ml);
            }
            
            JMenuItem item;
    
            // disable Cut and Paste
            for (int i = 0; i < editMenu.getItemCount(); i++)
            {
                item = editMenu.getItem(i);
                if (item != null) {
                    if (item.getName() != null) {
                        if (item.getName().equals("Cut") || item.getName().equals("Paste")) {
                            item.setEnabled(false);
                        }
                    }
                }
            }

            // add mouse listener
            boolean hasSWBriefDisplayListener = false;
            // Checked first so that this method never gives the Edit menu a second
            // SWBriefDisplayListener.
            for (java.awt.event.MouseListener l : editMenu.getMouseListeners())
            {
                if(l instanceof SWBriefDisplayListener)
                {
                    hasSWBriefDisplayListener = true;
                    break;
                }
            }
            if (!hasSWBriefDisplayListener)
            {
                editMenu.addMouseListener(new SWBriefDisplayListener());
            }

        }
    }
    
    /**
     * One manager per Window, keyed by the window itself. An entry stays until that manager's
     * clear() removes it, and only then does getManager build a fresh one for the window.
     */
    private static Hashtable<Window, iiiactionmanager> m_htManagers = new Hashtable<Window, iiiactionmanager>();
    
    /**
     * Keyed by action ID. Like the other two maps it stays null until first needed, which is why
     * every reader checks for null.
     */
    private HashMap<String, ActionInfo> m_hmActions;
    /**
     * Top-level menus and submenus share this map, so a submenu name must differ from every menu
     * name. removeMenu leaves the entry here; only removing a menu's last action or clear() drops
     * it.
     */
    private HashMap<String, OrderedMenu> m_hmMenus;
    /**
     * A menu counts as a radio menu exactly when it has an entry here; insert uses that to decide
     * the item type.
     */
    private HashMap<String, ButtonGroup> m_hmRadioMenus;
    private OrderedMenuBar m_MenuBar;
    private iiitoolbar m_Toolbar;
    
}
