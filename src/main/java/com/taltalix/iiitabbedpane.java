package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * An extension of the <code>SierraTabbedPane</code> class that allows tabpanel 
 * objects to listen for property changes.
 */
public class iiitabbedpane extends SierraTabbedPane
    implements PropertyChangeListener
{
    /**
     * Constructs a <code>iiitabbedpane</code> object with default ctor
     * for <code>JTabbedPane</code>.  <code>SwingConstants.LEFT</code> will be the
     * default tab placement.
     */
	public iiitabbedpane() { this(SwingConstants.LEFT); }

    /**
     * Constructs a <code>iiitabbedpane</code> object with default ctor
     * for <code>JTabbedPane</code> and the supplied tab placement.
     * @param nTabPlacement The placement of the tabs.  Valid values are:
     * <ul>
     *  <li><code>SwingConstants.TOP</code>
     *  <li><code>SwingConstants.LEFT</code>
     *  <li><code>SwingConstants.BOTTOM</code>
     *  <li><code>SwingConstants.RIGHT</code>
     * </ul>
     */
    public iiitabbedpane( int nTabPlacement ){ super(nTabPlacement); }

    /**
     * Method called to set up specialized modal actions on a tabpanel object
     * when the panel is set to the active status.
     * @see iiiactionmanager
     * @param actionMgr iiiactionmanager instance passed in to permit selected tab 
     * to set up necessary modal actions.
     */
	public void setupActions( iiiactionmanager actionMgr )
    {
        // No-op when nothing is selected.
        tabpanel p = (tabpanel)getSelectedComponent();
        if( p != null )
            p.setupActions(actionMgr);
    }

    /**
     * Method called to remove specialized modal actions from a tabpanel object
     * when the panel is set to inactive status.
     * @see iiiactionmanager
     * @param actionMgr iiiactionmanager instance passed in to permit selected tab 
     * to remove certain actions.
     */
	public void removeActions( iiiactionmanager actionMgr )
    {
        tabpanel p = (tabpanel)getSelectedComponent();
        if( p != null )
            p.removeActions(actionMgr);
    }

    /**
     * Convenience function to determine if tab with name <i>tabName</i> has
     * been installed.
     * @param tabName The name of the tab to search for.
     * @return Whether the specified tab has been installed in the tab collection.
     */
	public boolean containsTab( tabpanel.Name tabName )
    {
        return tabPane.containsTab(tabName);
    }
	
	/**
	 * @param index The index of a specified tabpanel.
	 * @return The tabpanel at a specified index.
	 */
	public tabpanel getTabAt( int index )
	{
		return tabPane.getTabAt(index);
	}
	
	/**
	 * @param tabName The tabpanel.Name name of a created tabpanel.
	 * @return The tabpanel corresponding to the given name.
	 */
	public tabpanel getTab( tabpanel.Name tabName )
	{
		return tabPane.getTab(tabName);
	}

    /**
     * Gets the tab <i>name</i> property of the currently selected tab.
     * @return The tab <i>name</i> property of the currently selected tab or
     * <code>null</code> if no tab is currently selected.
     */
	public tabpanel.Name getSelectedTab()
    {
        tabpanel p = (tabpanel)tabPane.getSelectedComponent();
        // null when no tab is selected.
        return p == null ? null : p.getTabName();
    }

    /**
     * Sets the selected tab.
     * @param name The tab <i>name</i> property associated with a tab to become
     * current.
     */
	public void setSelectedTab( tabpanel.Name name )
    {
        tabPane.setSelectedTab(name);
    }

    /**
     * Sets whether a tab is to be made visible or invisible.
     * @param tab The tab to make visible or invisible.
     * @param isVisible Whether the tab is to be made visible or invisible.
     */
    public void setVisibleTab( final tabpanel.Name tab, final boolean isVisible )
    {
		// Hiding the selected tab first tries to clear the selection with forced exits.
		if(!isVisible && tabPane.getSelectedIndex()==tabPane.indexOfTab(tab)){
			setSelectedIndex(-1,true);
		}
        tabPane.setVisibleTab(tab, isVisible);
    }

    /**
     * Finds the first tab with the specified tab <i>name</i> property and returns
     * its index.
     * @param tabName <i>name</i> of the tab to be searched.
     * @return The index of the tab with <i>name</i> equal to <i>tabName</i> if one
     * is found, otherwise -1.
     */
	public int indexOfTab( tabpanel.Name tabName )
    {
        // Linear search returning the first match; every child is cast to tabpanel, which holds
        // because the insertTab overloads reject anything else.
        for( int i = 0; i < getTabCount(); ++i )
            if( ((tabpanel)getComponentAt(i)).getTabName().equals(tabName) )
                return i;
        return -1;
    }

	/**
	 * Selects the tab at the specified index.  If the tab group of the previously
	 * selected tab is subsequently exited successfully and a current tab group is 
	 * subsequently entered successfully, the previously selected tab is exited and 
	 * the current tab is entered.  If at any time the exit and/or entry of a tab or 
	 * tab group is not successful, the original tab and tab group remain active and
	 * the method return false.
	 * @param tabName The name of the tab to select.
	 * @param force Whether the operation should succeed or fail when one of the
	 * tab exit or tab group exit methods return false.
	 * @return Whether the selected tab change was successful.
	 */
	public boolean setSelectedTab( tabpanel.Name tabName, boolean force )
    {
		// Unknown names return false without touching the selection.
		int i = indexOfTab(tabName);
        if( i > -1 )
			return setSelectedIndex(i,force);
		return false;
    }
    
    /**
     * Clears the currently selected tab.  The selected tab and then its tab group
     * are exited; if either exit fails, the selection is kept.
     * @param force Whether the exits of the tab and tab group are forced.
     * @return Whether the selection was successfully cleared.
     */
    public boolean clearSelection( boolean force )
    {
    	// Drops the guard flag first, so this call is not refused as nested even when issued while
    	// a selection change is in progress.
    	m_bSelecting=false;
        return setSelectedIndex(-1,force);
    }

    /**
     * Selects a tab at the specified index without forcing the exit of the
     * previously selected tab and tab group.
     * @param nIndex The index of the tab to select.
     * @see #setSelectedIndex( int nIndex, boolean force )
     */
    public void setSelectedIndex( int nIndex )
    {
        setSelectedIndex( nIndex, false );
    }

    /**
     * Selects a tab at the specified index.  If the tab group of the previously
     * selected tab is subsequently exited successfully and a current tab group is 
     * subsequently entered successfully, the previously selected tab is exited and 
     * the current tab is entered.  If at any time the exit and/or entry of a tab or 
     * tab group is not successful, the original tab and tab group remain active.
     * @param nIndex The index of the tab to select.
     * @param force Whether the exits of the tabs and tab groups are forced.
     * @return Whether the tab was successfully selected.
     */
    public synchronized boolean setSelectedIndex( int nIndex, boolean force )
    {
    	// synchronized lets the same thread re-enter, so this flag is what turns a nested call
    	// (for example one made from inside an exit() or enter() handler) into a false return; the
    	// finally block clears it on every return path.
    	if (m_bSelecting) {
    		System.err.println("\nERROR: nested call to iiitabbedpane setSelectedIndex");
    		return false;
    	}
    	m_bSelecting = true;
    	
    	try
    	{
	        // Indices past the end fail; negative values are not rejected here and mean clearing
	        // the selection.
	        if( nIndex >= getTabCount() )
	            return false;
	        
	        // Nothing selected and nothing recorded as current: clear without running any exit
	        // handlers.
	        if( nIndex < 0 && m_nCurrentIndex < 0 )
	        {
	            tabPane.setSelectedIndex(nIndex);
	            return true;
	        }
	        
	        iiiactionmanager actionMgr = null;
	    	// The action manager is optional; m_nCurrentIndex is only updated when one exists, so
	    	// without a manager it keeps its old value.
	    	if (iiiactionmanager.hasManager(this))
	    		actionMgr = iiiactionmanager.getManager(this);
	    	
	        // Reselecting the current index reinstalls its actions and returns without exiting
	        // or re-entering the same tab.
	        if (nIndex == m_nCurrentIndex)
	        {
	            tabPane.setSelectedIndex(nIndex);
	            tabpanel newTab = (tabpanel)getComponentAt(nIndex);
	            if (actionMgr != null)
	            	newTab.setupActions(actionMgr);
	            return true;
	        }
	
	        tabpanel oldTab = (tabpanel)getSelectedComponent();
	        int oldIndex = getSelectedIndex();
	
	        if( nIndex < 0 )
	        {
	            if( oldTab != null )
	            {
	                // The tab is exited before its group; if the group refuses, the tab is
	                // re-entered so both stay active and the selection is unchanged.
	                if( !oldTab.exit(force) )
	                    return false;
	                if( !oldTab.getGroup().exit(force) )
	                {
	                    oldTab.enter();
	                    return false;
	                }
	                // Actions are removed only after both exits succeeded.
	                if (actionMgr != null)
	                	oldTab.removeActions(actionMgr);
	            }
	            
	            tabPane.setSelectedIndex(nIndex);
	            if (actionMgr != null)
	            	m_nCurrentIndex = nIndex;
	            return true;
	        }
	
	        tabpanel newTab = (tabpanel)getComponentAt(nIndex);
	
	        // Nothing selected yet, so only the new group and tab are entered; a null group is
	        // skipped here, unlike the group-change path below, which calls it directly.
	        if( oldTab == null )
	        {
	            if( newTab.getGroup() != null && !newTab.getGroup().enter() )
	                return false;
	
	            // Selected before enter() so the tab is current while it enters; a failed enter()
	            // restores oldIndex.
	            tabPane.setSelectedIndex(nIndex);
	            if( newTab.enter() )
	            {
	            	if (actionMgr != null)
	            		newTab.setupActions(actionMgr);
	            	
	                newTab.updateStatusBar(true);
	                if (actionMgr != null)
	                	m_nCurrentIndex = nIndex;
	                return true;
	            }
	            else
	            {
	                tabPane.setSelectedIndex(oldIndex);
	                if( newTab.getGroup() != null )
	                	newTab.getGroup().exit(true);
	                return false;
	            }
	        }
	
	        tabgroup oldGroup = oldTab.getGroup();
	        tabgroup newGroup = newTab.getGroup();
	
	        if( newGroup != oldGroup )
	        {
	            // Different groups: the old group is exited before the old tab, the reverse of the
	            // clear path, and && short-circuits, so a refused group exit leaves the tab
	            // untouched.
	            boolean groupExited = oldGroup.exit(force);
	            if( groupExited && oldTab.exit(force) )
	            {
	                if( newGroup.enter() )
	                {
	                    tabPane.setSelectedIndex(nIndex);
	                    if( newTab.enter() )
	                    {
	                    	// The old tab is hidden only once the new tab has entered.
	                    	if (oldTab.isVisible())
	                    		oldTab.setVisible(false);
	                    	
	            			if (actionMgr != null)
	            			{
	            				oldTab.removeActions(actionMgr);
			                	newTab.setupActions(actionMgr);
	            			}
			                
	                		newTab.updateStatusBar(true);
			                if (actionMgr != null)
			                	m_nCurrentIndex = nIndex;
	                        return true;
	                    }
	                    else
	                    {
	                        // Rollback: reselect the old tab, re-enter it with the forced variant
	                        // and make sure it is visible again.
	                        tabPane.setSelectedIndex(oldIndex);
	                        oldTab.enter(true);
	                        if (!oldTab.isVisible())
	                        	oldTab.setVisible(true);
	                    }
	                }
	                else
	                {
	                    tabPane.setSelectedIndex(oldIndex);
	                    oldTab.enter(true);
	                    if (!oldTab.isVisible())
	                    	oldTab.setVisible(true);
	                }
	            }
	            else if( groupExited )
	                oldGroup.enter();
	            // Reached whenever any exit or enter in the group-change path fails.
	            return false;
	        }
	        else
	        {
	            // Same group: only the tabs change, the group is neither exited nor entered.
	            if( !oldTab.exit(force) )
	                return false;
	
	            tabPane.setSelectedIndex(nIndex);
	            // The new tab stays hidden during enter() and is shown at the end, after actions
	            // and the status bar are updated.
	            newTab.setVisible(false);
	            if( newTab.enter() )
	            {
	    			if (actionMgr != null)
	    			{
	                	oldTab.removeActions(actionMgr);
	                	newTab.setupActions(actionMgr);
	    			}

	                newTab.updateStatusBar(true);
	                if (actionMgr != null)
	                	m_nCurrentIndex = nIndex;
	    	        newTab.setVisible(true);
	                return true;
	            }
	            else
	            {
	                tabPane.setSelectedIndex(oldIndex);
	                oldTab.enter(true);
	                if (!oldTab.isVisible())
	                	oldTab.setVisible(true);
	                return false;
	            }
	        }
        }
        finally
        {
        	m_bSelecting = false;
        }
    }

    /**
     * Convenience method that uses the indexOfTab method to call the same method
     * from the parent class.
     * @param tabName The <i>name</i> of the tab to have its enabled state changed.
     * @param enable Whether the tab is to be enabled.
     * @see #setEnabledAt( int index, boolean enable )
     */
	public void setEnabledAt( tabpanel.Name tabName, boolean enable )
    {
        int i = indexOfTab(tabName);
        // Unknown names are ignored.
        if( i >= 0 )
            setEnabledAt(i,enable);
    }

    /**
     * Convenience method that uses the indexOfTab method to call the same method
     * from the parent class.
     * @param tabName The <i>name</i> of the tab for which the enabled state is to
     * be returned.
     * @return Whether the tab is enabled.
     */
	public boolean isEnabledAt( tabpanel.Name tabName )
    {
        // Unknown names report false.
        int i = indexOfTab(tabName);
        if( i >= 0 )
            return isEnabledAt(i);
        return false;
    }

    /**
     * Convenience method that uses the indexOfTab method to call the same method 
     * from the parent class.
     * @param tabName The <i>name</i> of the tab for which the title is to be changed.
     * @param title The new title of the specified tab.
     * @see #setTitleAt( int index, String title )
     */
	public void setTitleAt( tabpanel.Name tabName, String title )
    {
        int i = indexOfTab(tabName);
        if( i >= 0 )
            setTitleAt(i,title);
    }
    
    public void setWarningColorAt( final tabpanel.Name tabName, final boolean isAlert )
    {
        final int i = indexOfTab(tabName);
        if( i >= 0 )
            tabPane.setWarningColorAt(i, isAlert);
    }
    
    public void setForegroundAt( final tabpanel.Name tabName, final Color color )
    {
        final int i = indexOfTab(tabName);
        if( i >= 0 )
            tabPane.setForegroundAt(i, color);    	
    }

    /**
     * Inserts a new tab with the specified tab group, title, tabpanel and index.
     * The tabpanel's group property is set to the specified tabgroup group, or to
     * the default group if neither is given.  The icon and tip are not used.
     * @param group The tabgroup associated with the newly added tab or <code>null</code>
     * if the tab does not belong to a tabgroup.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param tabPanel tabpanel associated with the tab to be added.
     * @param tip Tip text to be associated with the tab to be added.
     * @param index The index at which to insert the specified tab.
     * @see #insertTab( String title, Icon icon, Component component, String tip, int index )
     */
	public void insertTab(
						tabgroup group,
						String title, 
						Icon icon, 
						tabpanel tabPanel, 
						String tip, 
						int index)
    {
    	// Group precedence: the explicit group, else the panel's existing group, else
    	// m_DefaultGroup.
    	if (group != null)
    		tabPanel.setGroup(group);
    	else if (tabPanel.getGroup() == null)
    		tabPanel.setGroup(m_DefaultGroup);
    	
    	// This pane follows TITLE and FG_COLOR changes of the panel; see propertyChange.
    	tabPanel.addPropertyChangeListener(this);
    	
    	// Remove a tab already installed under this name, keeping the index valid
    	int i = indexOfTab(tabPanel.getTabName());
    	if (i > -1)
    	{
    		// Removing an earlier tab shifts later ones left by one: with the old tab at 1 and
    		// index 4 requested, the slot becomes 3.
    		if (i < index)
    			index--;
    		removeTabAt(tabPanel.getTabName());
    	}
    	
    	// Icon and tip are dropped; only title, panel and index reach tabPane.
    	tabPane.insertTab(title, null, tabPanel, index);
    }

    /**
     * Inserts a new tab with the specified tab group, title, icon, component, tip,
     * and index.  In addition to calling the superclass method, this method also 
     * makes sure the component is patterned as a <code>tabpanel</code> object 
     * and sets the tabpanel's group property to the specified tabgroup group.
     * @param group The tabgroup associated with the newly added tab or <code>null</code>
     * if the tab does not belong to a tabgroup.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     * @param tip Tip text to be associated with the tab to be added.
     * @param index The index at which to insert the specified tab.
     * @see #insertTab( String title, Icon icon, Component component, String tip, int index )
     */
	public void insertTab(
						tabgroup group,
						String title, 
						Icon icon, 
						Component component, 
						String tip, 
						int index)
    {
    	// Only tabpanel children are accepted, since indexOfTab and the other name lookups cast
    	// every child.
    	if(!(component instanceof tabpanel))
    		throw new IllegalArgumentException("component must be a tabpanel");
    	
    	tabpanel tabPanel = (tabpanel)component;
    	insertTab(group,title,icon,tabPanel,tip,index);
    }
    
    /**
     * Inserts a new tab with the specified title, icon, component, tip, and index.
     * In addition to calling the superclass method, this method also makes sure the
     * component is patterned as a tabpanel object and sets the tabpanel's group 
     * property to the default tabgroup group.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     * @param tip Tip text to be associated with the tab to be added.
     * @param index The index at which to insert the specified tab.
     * @see #insertTab( String title, Icon icon, Component component, String tip, int index )
     */
	public void insertTab(
						String title, 
						Icon icon, 
						Component component, 
						String tip, 
						int index )
    {
    	insertTab(
    			(tabgroup)null,
    			title,
    			icon,
    			component,
    			tip,
    			index );
    }

    /**
     * Inserts a new tab patterned as tabpanel with the specified title and index.
     * The new tab is associated with the default tab group.
     * @param title Title of the tab to be added.
     * @param component <code>tabpanel</code> to be associated with the tab.
     * @param index The index at which to insert the specified tab.
     */
	public void insertTab(
						String title, 
						Component component, 
						int index )
    {
    	insertTab((tabgroup)null,title,null,component,null,index);
    }
    
    /**
     * Adds a new tab with the specified tab group, title, icon, component, and
     * tip text.
     * @param group The tabgroup group associated with the new tab.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     * @param tip Tip text associated with the tab to be added.
     */
	public void addTab(
						tabgroup group,
						String title, 
						Icon icon, 
						Component component, 
						String tip )
    {
    	// Appends: the index equals the current tab count.
    	insertTab(group,title,icon,component,tip,getTabCount());
    }

    /**
     * Adds a new tab with the default tab group, title, icon, component, and tip.
     * This method simply calls the overloaded method.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     * @param tip Tip text associated with the tab to be added.
     */
	public void addTab( 
						String title, 
						Icon icon, 
						Component component, 
						String tip )
    {
    	addTab((tabgroup)null,title,icon,component,tip);
    }
    
    /**
     * Adds a new tab with the specified tab group, title, icon, and component.
     * @param group The tabgroup group associated with the new tab.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     */
	public void addTab( 
						tabgroup group,
						String title, 
						Icon icon, 
						Component component )
    {
    	insertTab(group,title,icon,component,null,getTabCount());
    }
    
    /**
     * Adds a new tab with the default tab group, title, icon, and component.
     * @param title Title of the tab to be added.
     * @param icon Icon associated with the tab to be added.
     * @param component Component associated with the tab to be added.
     */
	public void addTab( 
						String title, 
						Icon icon, 
						Component component )
    {
    	addTab((tabgroup)null,title,icon,component);
    }

    /**
     * Adds a new tab at the end with the specified tab group, title and component.
     * @param group The tab group associated with the new tab.
     * @param title Title of the tab to be added.
     * @param component tabpanel to be displayed.
     */
	public void addTab(
						tabgroup group,
						String title, 
						Component component )
    {
    	insertTab(group,title,null,component,null,getTabCount());
    }
    
    /**
     * Adds a new tab with the specified group and given component.  The title is 
     * the component's name.
     * @param group The tabgroup associated with the new tab.
     * @param component Component to be displayed.
     */
	public Component add( tabgroup group, Component component )
    {
        // The title comes from component.getName().
        addTab(group,component.getName(),component);
        return component;
    }

    /**
     * Adds a new tab to the specified tab group with the given title and component.
     * @param group The tabgroup associated with the new tab.
     * @param title The title of the new tab.
     * @param component Component to add as a new tab.
     */
	public Component add( tabgroup group, String title, Component component )
    {
        addTab(group,title,component);
        return component;
    }

    /**
     * Adds a new tab to the default tab group with the given title and component.
     * @param title The title of the new tab.
     * @param component Component to add as a new tab.
     */
	public Component add( String title, Component component )
    {
        add((tabgroup)null,title,component);
        return component;
    }

    /**
     * Adds a new tab to the specified tab group with the given component at the
     * index.  The title is the component's name.
     * @param group The tabgroup group associated with the new tab.
     * @param component Component to add as a new tab.
     * @param index The index at which insert a new tab.
     */
	public Component add( 
						tabgroup group, 
						Component component, 
						int index )
    {
        insertTab(group,component.getName(),null,component,null,index);
        return component;
    }
    
    /**
     * Adds a new tab to the default tab group with the given component at the
     * index.
     * @param component Component to add as a new tab.
     * @param index The index at which insert a new tab.
     */
	public Component add( 
						Component component, 
						int index )
    {
    	add((tabgroup)null,component,index);
        return component;
    }
    
    /**
     * Removes the <code>tabpanel</code> with the specified name.
     * @param tabName The <code>tabpanel.Name</code> of the <code>tabpanel</code>
     * to be removed.
     */
	public void removeTabAt( tabpanel.Name tabName )
    {
        int i = indexOfTab(tabName);
        if (i >= 0)
        	removeTabAt(i);
    }
    
    /**
     * Removes the tab at the specified index.
     * @param index Index of the tab to be removed.
     */
    public void removeTabAt( int index)
    {
    	// Detach from the group and from this listener before the tab leaves the pane; getGroup()
    	// must not return null here.
    	tabpanel tabPanel = (tabpanel)getComponentAt(index);
    	if(tabPanel!=null){
    		tabPanel.getGroup().remove(tabPanel);
    		tabPanel.removePropertyChangeListener(this);
    	}
    	tabPane.removeTabAt(index);
    	
    	// Removing the selected last tab can leave the index past the end; it is clamped to the
    	// new last tab, or -1 when no tabs remain, by setting the model directly, so no exit or
    	// enter handlers run.
    	final int tabCount = getTabCount();
    	final int selectedIndex = tabPane.getSelectedIndex();
    	if(selectedIndex >= tabCount){
    		getModel().setSelectedIndex(tabCount - 1);
    	}
    }

	/**
	 * Mirrors tabpanel TITLE and FG_COLOR changes onto the tab strip; the source must be a
	 * tabpanel, the tab is found by its name, and panels no longer in the pane are ignored.
	 */
	public void propertyChange( PropertyChangeEvent e )
    {
        if( e.getPropertyName().equals(tabpanel.TITLE) )
        {
            int index = indexOfTab(((tabpanel)e.getSource()).getTabName());
            if( index > -1 )
                setTitleAt(index,(String)e.getNewValue());
        }
        else if (e.getPropertyName().equals(tabpanel.FG_COLOR) )
        {
        	int index = indexOfTab(((tabpanel)e.getSource()).getTabName());
            if( index > -1 )
            	tabPane.setForegroundAt(index,(Color)e.getNewValue());	
        }
    }
}
