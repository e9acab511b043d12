/*
 * Keeps an ordered list of tabpanel objects and links each panel to this group when it is added.
 * Removing a panel unlinks it again; subclasses define what entering and exiting do.
 */
package com.taltalix;

import java.util.Vector;

public abstract class tabgroup implements traversable {
  
  protected Vector m_TabPanels;
  
  public tabgroup() {
    m_TabPanels = new Vector();
  }
  
  public void add(tabpanel aTab) {
    aTab.setGroup(this);
    m_TabPanels.addElement(aTab);  
  }  
  
  
  public boolean remove(tabpanel aTab) {
    int index;
    // Returns false, leaving the panel's group untouched, when the panel is not in the list.
    if((index = m_TabPanels.indexOf(aTab)) > -1) {
      aTab.setGroup(null);
      m_TabPanels.removeElementAt(index);
      return true;
    }
    return false;
  }  
  
  public tabpanel[] getTabPanels() {
    tabpanel[] tabPanels = new tabpanel[m_TabPanels.size()];
    for(int i = 0; i < tabPanels.length; i++)
      tabPanels[i] = (tabpanel)m_TabPanels.elementAt(i);
    return tabPanels;
  }
  
  
  public abstract boolean exit();
  
  public abstract boolean enter();
	
  /**
   * Does the exit processing; forceExit is ignored.
   */
  public boolean exit(boolean forceExit) {
      return exit();  
  }
  
}
