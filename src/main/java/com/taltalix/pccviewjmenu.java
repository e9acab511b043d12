/*
 * Builds the View menu with two items: a checkbox that shows or hides the navigation panel passed
 * to the constructor, and a Preferences item. The menu keeps its own list of pccirclistener
 * objects in the listenerList inherited from JComponent. When Preferences is chosen, it opens the
 * preferences dialog and then notifies those listeners through firePccircEvent.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

//###################################################################################
// Menu Bar - View Menu
//
public class pccviewjmenu extends JMenu
{
  public pccviewjmenu(pccbuttonsjpanel buttonsjpanel)
  {
    super(pccirc.m_String.getString("&View"));
    setMnemonic(pccirc.m_String.getMnemonic("&View"));
    // Show Navigation Bar...
    pccviewnavjcheckboxmenuitem viewnavjcheckboxmenuitem = new pccviewnavjcheckboxmenuitem(buttonsjpanel);
    add(viewnavjcheckboxmenuitem);
    // Preferences...
    pccpreferencesjmenuitem preferencesjmenuitem = new pccpreferencesjmenuitem();
    add(preferencesjmenuitem);
  }

  // - Circulation Events handling. -------------------------------------------
  protected void firePccircEvent(pccircevent e)
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length-2; i>=0; i -= 2) {
      // listenerList holds alternating class/listener pairs, so each even index is a class and i+1
      // is its listener; stepping by 2 from length-2 checks every pair.
      if (listeners[i] == pccirclistener.class) {
        ((pccirclistener)listeners[i+1]).pccircAction(e);
      }
    }
  }

  public void addPccircListener(pccirclistener l) {
    // Registration is keyed on pccirclistener.class, the same key firePccircEvent filters on, so
    // only listeners added here get notified.
    listenerList.add(pccirclistener.class, l);
  }

  public void removePccircListener(pccirclistener l) {
    listenerList.remove(pccirclistener.class, l);
  }
  //---------------------------------------------------------------------------

  //####################################################################################################
  // Show Navigation Bar
  //
  public class pccviewnavjcheckboxmenuitem extends JCheckBoxMenuItem implements ItemListener
  {
    private JPanel navbarjpanel;
    public pccviewnavjcheckboxmenuitem(JPanel navbar)
    {
      // Starts checked, so it assumes the navigation panel is visible when the menu is built.
      super(pccirc.m_String.getString("&Navigation Bar"), true);
      setMnemonic(pccirc.m_String.getMnemonic("&Navigation Bar"));
      addItemListener(this);
      navbarjpanel = navbar;
    }

    public void itemStateChanged(ItemEvent e)
    {
      // Only the panel's visibility differs between the branches; both make the shared
      // pcctempstorage.mainframe visible and repaint it, so mainframe must be set before the item
      // is toggled.
      if (getState())
        { navbarjpanel.setVisible(true);pcctempstorage.mainframe.setVisible(true);pcctempstorage.mainframe.repaint(); }
      else
        { navbarjpanel.setVisible(false);pcctempstorage.mainframe.setVisible(true);pcctempstorage.mainframe.repaint(); }
    }
  }

  //####################################################################################################
  // Preferences...
  //
  public class pccpreferencesjmenuitem extends JMenuItem implements ActionListener
  {
    public pccpreferencesjmenuitem()
    {
      super(pccirc.m_String.getString("&Preferences..."));
      setMnemonic(pccirc.m_String.getMnemonic("&Preferences..."));
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
      pccdialogs.pccPromptPreferences();
      // This inner class is non-static, so it can fire through the enclosing menu's listeners; the
      // event is sent after pccPromptPreferences returns.
      firePccircEvent(new pccircevent(this,7));
    }
  }

  
  public void prepareForGc(){
  }
}
