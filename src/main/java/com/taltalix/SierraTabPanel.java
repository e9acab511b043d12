/*
 * Tab content panel with an optional title panel at the top and the content placed according to
 * the skin value. Skin 2 puts the content in the center with 10-pixel struts on both sides, the
 * tab background colour and a one-pixel border; skin 1 adds only the content; any other skin value
 * leaves the content out. close clears the title panel's children and then the panel's own, and
 * enter, exit and getTabName return fixed values.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

public class SierraTabPanel extends tabpanel {

    /**
     * Set only when the constructor receives a label.
     */
    SierraTabTitlePanel m_tabTitlePanel;

    public SierraTabPanel(JLabel label, Component comp) {
    super();
    // Without a label no title panel exists, so addToButtonPanel needs a panel built with a label.
    if (label != null) {
      m_tabTitlePanel = new SierraTabTitlePanel(label, this);
    }

    BorderLayout layout = new BorderLayout();
    setBackground(SierraColor.TABBED_PANEL_BACKGROUND);

    // The 10-pixel vertical gap separates the title panel from the content below it.
    layout.setVgap(10);
    setLayout(layout);

    if (label != null) {
        add(m_tabTitlePanel, BorderLayout.NORTH);
    }
    if (SierraGUIUtils.getSkin() == 2) {
      comp.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
      Box box = Box.createHorizontalBox();
      box.add(Box.createHorizontalStrut(10));
      box.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
      add(box, BorderLayout.WEST);
      add(comp, BorderLayout.CENTER);
      box = Box.createHorizontalBox();
      box.add(Box.createHorizontalStrut(10));
      box.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
      add(box, BorderLayout.EAST);
      setBorder(BorderFactory.createLineBorder(
                SierraColor.TABBED_PANEL_BORDER,1));
    } else if (SierraGUIUtils.getSkin() == 1) {
      add(comp, BorderLayout.CENTER);
    }

    }

    /**
     * A zero minimum size lets the enclosing container shrink the tab completely.
     */
    public Dimension getMinimumSize() {
      return new Dimension(0,0);
    }

    public void addToButtonPanel(Component comp) {
      m_tabTitlePanel.addToButtonPanel(comp);
    }

    public void addToButtonPanel(Component comp, boolean setColor) {
      m_tabTitlePanel.addToButtonPanel(comp, setColor);
    }

    public void close(){
    	// The null check allows a tab built without a label to be closed.
    	if (m_tabTitlePanel != null)
    		m_tabTitlePanel.removeAll();
    	removeAll();
    }

    /**
     * These fixed results (false from enter and exit, null from getTabName) are what callers get
     * from this class.
     */
    public boolean enter(){ return false;}

    public boolean exit(){ return false;}

    public Name getTabName(){  return null;}

}
