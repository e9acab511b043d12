/*
 * Shows three checkboxes for startup display options, copies their state from and back to a
 * loginOptions object, and tracks whether the user changed any of them. setOptions loads each
 * value with a default of true, and updateOptions writes each one back under the same OptionKey as
 * "true" or "false".
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class viewpanel extends JPanel {
  private JCheckBox m_ShowCurrentMode;
  private JCheckBox m_ShowNavigationBar;
  private JCheckBox m_ShowTableTooltips;
  private JRadioButton m_TextOnly;
  private JRadioButton m_ImageOnly;
  private JRadioButton m_ImageAndText;
  ApplicationContext context = ApplicationContext.Registry.lookup();
  /**
   * Set to true by ChangeHandler on any checkbox change, and cleared again by setOptions.
   */
  private boolean m_bDataChanged = false;
  
  private ChangeHandler m_ChangeHandler = new ChangeHandler();
  
  public viewpanel() {
    super(new stacklayout(5));
    
    m_ShowCurrentMode = computil.getJCheckbox(
		"Show current mode on startup",
		2.0);
    m_ShowCurrentMode.addItemListener(m_ChangeHandler);

    m_ShowNavigationBar = computil.getJCheckbox(
		"Show mode tree on startup",
		2.0);
    m_ShowNavigationBar.addItemListener(m_ChangeHandler);

    m_ShowTableTooltips = computil.getJCheckbox(
		"Show table tooltips on startup",
		2.0);
    m_ShowTableTooltips.addItemListener(m_ChangeHandler);


    pack();
    // Registers a uipropertychangelistener that holds this panel with UIManager, so the panel
    // hears UIManager property changes.
    UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
  }
  
  private void pack() {
    // The order of adding sets the display order: tooltips, mode tree, current mode, which is the
    // reverse of the order they are created in.
    add(m_ShowTableTooltips);
    add(m_ShowNavigationBar);
    add(m_ShowCurrentMode);
    setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));
  }
  
  public void setOptions(loginOptions options) {
    m_ShowCurrentMode.setSelected(options.getBooleanValue(OptionKey.SHOW_CURRENT_MODE, true));
    
    boolean showNavBar = options.getBooleanValue(OptionKey.MILPRO_SHOW_MODE_TREE, true);
    m_ShowNavigationBar.setSelected(showNavBar);

    m_ShowTableTooltips.setSelected(options.getBooleanValue(OptionKey.SHOW_TABLE_TOOLTIPS, true));

    // Must come after the setSelected calls, because those fire item events that ChangeHandler
    // would otherwise leave recorded as user changes.
    setDataChanged(false);
  }

  public void updateOptions(loginOptions options) {
    // Written as the strings "true" and "false", which setOptions reads back with getBooleanValue.
    options.putValue(OptionKey.SHOW_CURRENT_MODE, m_ShowCurrentMode.isSelected() ? "true" : "false");
    options.putValue(OptionKey.MILPRO_SHOW_MODE_TREE, m_ShowNavigationBar.isSelected() ? "true" : "false");
    options.putValue(OptionKey.SHOW_TABLE_TOOLTIPS, m_ShowTableTooltips.isSelected() ? "true" : "false");
  }

  private void setDataChanged(boolean b) {
    m_bDataChanged = b;
  }

  public boolean isDataChanged() {
    return m_bDataChanged;
  }

  public void prepareForGc() {
    // Clears the handler field and removes all three checkboxes from this panel.
    m_ChangeHandler = null;
    removeAll();
  }
  
  private class ChangeHandler implements ActionListener, ItemListener {
    public void actionPerformed(ActionEvent e) {
      setDataChanged(true);
    }

    public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == m_ShowNavigationBar) {
      m_ShowNavigationBar.isSelected();
      }
      // Any item change on any of the three boxes marks the data changed, even if it switches a
      // box back to its loaded value.
      setDataChanged(true);
    }
  }
}
