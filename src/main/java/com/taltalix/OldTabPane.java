package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/*
Wrapper class to bring some sanity to accessing specific tabs in a JTabbedPane.
Standard JTabbedPanes use an index to access tab contents.
This class uses a (mostly) unique id for each tab instead.

IMPORTANT: This class should only be used where it's necessary to determine tabs
based on contents, as opposed to using an index number based on the order in the
interface. For example, you would want to do this:
    mainTabPane.setSelectedIndex("main");
instead of
    mainTabPane.setSelectedIndex(0);

If you absolutely must work with index numbers, see the getAdjustedTab() method.
    
Title strings are still accessed directly in the typical fashion
 */
public class OldTabPane extends JTabbedPane {

// CLASS CONSTANTS, VARIABLES----------------------\

	    public static final String VERSION = "150@(#) iiitabpane.java 180.1@(#) 8/15/03 12:14:03";
	    
// OBJECT VARIABLES--------------------------\
	    
	    // maps tab numbers to tab ids
	    Vector m_vOrder;
        /**
         * Shared string lookup; addTab runs each title through it, while setTitleAt(String,
         * String) uses the title as given.
         */
        private static milstring m_String = milstring.getInstance();

// CONSTRUCTORS--------------------------------\
	    
	    /**
	     * Default constructor
	     */
	    public OldTabPane() {
	        // Entry i is the id of tab i. This list must stay in step with the tabs, so tabs added
	        // through the inherited index-based methods get no id.
	        m_vOrder = new Vector();
	    }
	    
// PUBLIC METHODS------------------------------------\

	    /**
	     * Like addTab(String, Icon, Component, String), but uses an id to track
	     * the tab instead of an index number.
	     * @param sId id for this tab
	     * @param sTitle Title ID of the tab.
	     * @param icon The icon to be displayed on the tab.
	     * @param component The component to be displayed when this tab is clicked.
	     * @param sTip The tooltip to be displayed for this tab.
	     */ 
	    public void addTab(
            String sId,
            String sTitle,                    
	        Icon icon,
	        Component component,
	        String sTip) {

	        sTitle = m_String.getString(sTitle);
	        // A duplicate id is ignored; the existing tab keeps its title and component.
	        int nId = idToTabIndex(sId);	        
	        if(nId >= 0)	{
	            // id already in use, don't readd
	            return; 
	        }
	       
	        // Appending here matches super.addTab, which also appends, so the index of the id
	        // equals the tab index.
	        m_vOrder.addElement(sId); 
	        super.addTab(sTitle, icon, component, sTip);            
	    }
	    
	    /**
	     * Like addTab(String, Icon, Component, String), but uses an id to track
	     * the tab instead of an index number.
	     * @param sId id for this tab
	     * @param sTitle Title ID of the tab.
	     * @param icon The icon to be displayed on the tab.
	     * @param component The component to be displayed when this tab is clicked.
	     */ 
	    public void addTab(String sId, 
	                       String sTitle,
	                       Icon icon,
	                       Component component) {
	        addTab(sId, sTitle, icon, component, null);
	    }
	    
	    public void addTab(String sId, 
	                       String sTitle,
	                       Component component) {
	        addTab(sId, sTitle, null, component, null);
	    }
	    
	    /**
	     * A duplicate sId is ignored. An unknown sAtId (not null) appends at the end instead of
	     * inserting.
	     */
	    public void insertTab(String sId,
	            String sTitle,
	            Icon icon,
	            Component component,
	            String sTip,
	            String sAtId){
	        
	        int nId = idToTabIndex(sId);	        
	        if(nId >= 0)
	            return; // id already exists
	        
	        int nAtId = idToTabIndex(sAtId);
	        if(nAtId < 0){
	            addTab(sId, sTitle, icon, component, sTip);
	            return; // id at which to be inserted doesnt exist
	        }
	        
	        // The new tab goes before the sAtId tab, shifting it and later ids up by one: [a,b,c]
	        // with x at b gives [a,x,b,c].
	        m_vOrder.insertElementAt(sId, nAtId);
	        sTitle = m_String.getString(sTitle);
	        super.insertTab(sTitle,icon,component,sTip,nAtId);
	    }
	    
	    /**
	     * An unknown id leaves the selection unchanged.
	     */
	    public void setSelectedIndex(String sId) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return;
	        }
	        super.setSelectedIndex(nTab);
	    }
	    
	    public void setTitleAt(String sId, String sTitle) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return;
	        }
	        super.setTitleAt(nTab, sTitle);
	    }
	    
	    public boolean isEnabledAt(String sId) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return false;
	        }
	        return super.isEnabledAt(nTab);
	    }
	    
	    public boolean tabExists(String sId) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return false;
	        }
	        return true;
	    }
	    
	    /**
	     * Both removals use the same index, so the list and the tabs stay aligned.
	     */
	    public void removeTabAt(String sId) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return;
	        }
	        super.removeTabAt(nTab);
	        m_vOrder.removeElementAt(nTab);
	    }
	    
	    public void setEnabledAt(String sId, boolean bEnable) {
	        int nTab = idToTabIndex(sId);
	        if (nTab < 0) {
	            return;
	        }
	        super.setEnabledAt(nTab, bEnable);
	    }

	    /**
	     * Relies on the id list size equalling the tab count.
	     */
	    public void disableAllTabs() {
	        for(int i = 0; i < m_vOrder.size(); i++) {
	            super.setEnabledAt(i,false);
	        }
	    }

	    @Override
	    public void removeAll() {
	        super.removeAll();
	        // Clearing the ids lets them be reused after all tabs are gone.
	        m_vOrder = new Vector();
	    }
	    
	    /** Get the id of a tab relative to the currently selected tab
	     * Useful in cases when MS-Windows-like Ctrl+Tab/Ctrl+Shift+Tab iteration
	     * is needed to navigate through a tabbed pane.
	     *  
	     * @param nPositions number of tab positions to advance to find new selected tab.
	     * If number is negative, then go backwards.
	     * If number is positive, then go forwards.
	     * IMPORTANT: If the selected tab is the last tab in the tabpane, and the number 
	     * specified is "1, then the selected tab after advancing will be the *first* tab.
	     * Similarly, if the selected tab is the first tab in the tabpane, and the number 
	     * specified is "-1, then the selected tab after advancing will be the *last* tab.
	     * @return tab Id of tab to advance to.
	     */
	    public String getAdjustedTab(int nPositions) {
	        // With no tabs the division below throws ArithmeticException.
	        int nNumTab = getTabCount();
	        int nIndex;
	        // weird equation to avoid getting negative indexes
	        nIndex = (Math.abs(nPositions) / nNumTab + 1) * nNumTab + nPositions;
	        // The offset is made non-negative before the modulo. With 4 tabs and nPositions -5, it
	        // is (5/4+1)*4-5 = 3; from tab 0, (0+3)%4 = 3, the last tab.
	        nIndex = (getSelectedIndex() + nIndex) % nNumTab; 
	        return (String) m_vOrder.elementAt(nIndex);
	    }
	    
	    /**
	     * Returns null when no tab is selected.
	     */
	    public String getSelectedId() {
	        int nIndex = getSelectedIndex();
	        if (nIndex < 0) {
	            return null;
	        }
	        return (String) m_vOrder.elementAt(nIndex);
	    }
	    
	    /**
	     * An out-of-range index gives null rather than an exception.
	     */
	    public String getIDAt(int nIndex) {
	        if (nIndex >= 0 && nIndex < getTabCount()) {
	            return (String) m_vOrder.elementAt(nIndex);
	        }
	        return null;
	    }
	    
	    /**
	     * Find the tab number corresponding to the given id.
	     * @param sId the id to search for
	     * @return the found tab number, or -1 if not found
	     */
	    private int idToTabIndex(String sId) {
	        // Linear scan returning the first match; sId must not be null, since sId.equals is
	        // called on it.
	        for(int i = 0; i < m_vOrder.size(); i++) {
	            String s = (String) m_vOrder.elementAt(i);
	            if(sId.equals(s)){
	                return i;
	            }
	        }
	        return -1;
	    }
	    
	    @Override
	    public void paint(Graphics g){
	        super.paint(g);
	        // Runs only after super.paint. The component name is placed into the script call text
	        // without quotes.
	        if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
                AppContext.jsExec("completeTabDrawing("+NameUtils.getComponentName(this)+")");
            }
	    }
	    
	}
