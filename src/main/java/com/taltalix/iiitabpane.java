package com.taltalix;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;

/**
 *   tabbed pane with tabs accessed by string ids
 */
 

public class iiitabpane extends SierraTabbedPane
{
    public final static String VERSION =
        "150@(#) iiitabpane.java 180.1@(#) 8/15/03 12:14:03";

	/**
	 * Tab ids in tab order: element i is the id of tab i, so every add, insert and remove updates
	 * both this and the pane.
	 */
	Vector m_vOrder = new Vector();

	//---------- used to translate milstring titles -------
	private static milstring m_String = milstring.getInstance();
	//-------------------------------------------------------

	/**
	*   addtab for a string id
     *   id is used to access tab                
	*/            
	public void addTab( String sId, String sTitle, Icon icon, Component 
		component, String sTip )
    {
        // translate the title through milstring
        sTitle = m_String.getString(sTitle);	
            
		// Duplicate ids are ignored silently.
		int nId = idToTabIndex(sId);	
		if( nId >= 0 )
			return;

		super.addTab(sTitle, icon, component, sTip);
		m_vOrder.addElement(sId);
	}

	/**
	*   addtab for a string id
     *   id is used to access tab                
	*/            
	public void addTab( String sId, String sTitle, Icon icon, Component 
		component )
    {
		addTab(sId, sTitle, icon, component, null );
	}

	/**
	*   addtab for a string id
     *   id is used to access tab                
	*/            
	public void addTab( String sId, String sTitle, Component component )
    {
		addTab( sId, sTitle, null, component,null );
	}

	/**
	*   addtab for a string id at a string id
     *   id is used to access tab                
	*/            
	public void insertTab(   String sId,    String sTitle, Icon icon, 
                             Component component, String sTip, 
                             String sAtId )
    {
		int nId = idToTabIndex(sId);	
		if( nId >= 0 ) return;

		int nAtId = idToTabIndex(sAtId);	
		if( nAtId < 0 ) // if index not found then add at the end
		{
			addTab( sId, sTitle, icon, component, sTip);
			return;
		}

		// The new tab takes the anchor's index, so it lands before the anchor tab.
		m_vOrder.insertElementAt(sId, nAtId);
		sTitle = m_String.getString(sTitle);
		super.insertTab(sTitle, icon, component, sTip, nAtId);
	}

	/**
	*   set the seleced tab by the id string
	*/            
	public void setSelectedIndex( String sId )
    {
		int nTab = idToTabIndex(sId);
        
		if( nTab < 0 )
			return;
		super.setSelectedIndex( nTab );
	}

	/** 
	* set the title of the tab from the id 
	*/         
	public void setTitleAt( String sId, String sTitle )
    {
		int nTab = idToTabIndex(sId);	
		if( nTab < 0 )
			return;
		super.setTitleAt( nTab, sTitle ); 
	}           

	/**
	*  return if tab is enabled from it's id
	*/            
	public boolean isEnabledAt( String sId )
    {
		int nTab = idToTabIndex(sId);
           
		if( nTab < 0 )
			return false;
		return super.isEnabledAt( nTab ); 
	}  

	/**
	*  return true if tab exists at the string id
	*/            
	public boolean tabExists( String sId )
    {
		int nTab = idToTabIndex(sId);
           
		if( nTab < 0 )
			return false;
		else 
			return true;
	}

	/**
	*  remove tab 
	*/  
	public void removeTabAt( String sId )
    {
		int nTab = idToTabIndex(sId);
           
		if( nTab < 0 )
			return;
		super.removeTabAt( nTab ); 
		// The same index in both collections keeps them aligned.
		m_vOrder.removeElementAt(nTab);
	}

	/**
	*  enable or disable tab 
	*/  
	public void setEnabledAt(String sId, boolean bEnable)
    {
		int nTab = idToTabIndex(sId);
           
		if( nTab < 0 )
			return;
		super.setEnabledAt( nTab , bEnable);
	}

	public void disableAllTabs()
    {
		for( int i = 0; i < m_vOrder.size(); ++i )
			super.setEnabledAt( i , false );
	}      
              
	public void removeAll()
	{
		super.removeAll();
		// A fresh id list to match the now empty pane.
		m_vOrder = new Vector();
	}                    

	/*
	*  get the id of the tab a specified number offset from teh selected id
	* ( assuming circular )
	*/
               
	public String getAdjustedTab( int nPositions )
	{            
		int nNumTab = getTabCount();
		// Adds a multiple of the tab count larger than nPositions so the sum stays non-negative
		// before the modulo: with 5 tabs, nPositions = -7 gives 2*5-7 = 3, and from selected index
		// 2 the result is (2+3)%5 = 0. With no tabs the division throws ArithmeticException.
		int nIndex = ( Math.abs(nPositions)/nNumTab + 1 )*nNumTab + nPositions;
		nIndex = ( getSelectedIndex() + nIndex )%nNumTab;
		return (String)m_vOrder.elementAt(nIndex);
	}
	             
	/**
	* return id of selected tab
	*/ 
	public String getSelectedId()
	{
		int nIndex = getSelectedIndex();            
		if( nIndex < 0 || nIndex >= m_vOrder.size() )
			return null;
		else
			return (String) m_vOrder.elementAt(nIndex);            
	}               
           
	/**
	* return id of tab at this index
	*/             
	public String getIDAt( int nIndex )
	{
		if( nIndex >= 0 && nIndex < getTabCount()  )
			return (String) m_vOrder.elementAt(nIndex);
		else
			return null;            
	}
    
    /**
     * sId must not be null; the first matching id wins.
     */
    private int idToTabIndex(String sId)
    {
		for (int i = 0; i < m_vOrder.size(); ++i)
		{
			String s = (String)m_vOrder.elementAt(i);
			if (sId.equals(s))
				return i;
		}
		return -1;
    }		
}
