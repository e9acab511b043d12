package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.headrpt.HeadingsReportTableModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 *  A panel that implements the MilSettingsPanel.Settings interface.
 */
public class ReportsSettingsPanel extends ScrollableIIIPanel implements MilSettingsPanel.Settings {
  
  private ListChooserPanel optionsPanel;
    
  /**
   * Static, so listeners registered here hear hidden-column changes made through any instance of
   * this panel.
   */
  public static SwingPropertyChangeSupport reportPropertyChangeSupport = new SwingPropertyChangeSupport(ReportsSettingsPanel.class);
  
  /**
   *  constructor
   */
  public ReportsSettingsPanel() {
    disableVerticalScrollBar(false);
  }
  
  /**
   * Initialize "show" and "hide" list boxes
   *
   * @param sHidden is a string of hidden options. The options are separated by ','.
   */
  private void populateSettings(String sHidden)
  {
    DefaultPopModel showColumns = new DefaultPopModel();
    DefaultPopModel hideColumns = new DefaultPopModel();
    HeadingsReportTableModel.ColumnData[] data = HeadingsReportTableModel.ColumnData.data;
    for (int i = 0; i < data.length; i++)
    {
      // Only optional columns are listed
      if (!data[i].isOptional()) continue;
      // A column is hidden when its code appears anywhere in the comma-separated string; a null
      // string would throw here.
      if (sHidden.indexOf(data[i].getCode()) < 0)
        showColumns.add(new DefaultPopModel.Entry(data[i].getCode(), data[i].getDescription(),""));
      else
        hideColumns.add(new DefaultPopModel.Entry(data[i].getCode(), data[i].getDescription(),""));
    }
    // Each call replaces the chooser, so earlier user choices not yet saved through updateOptions
    // are discarded.
    optionsPanel = new ListChooserPanel(showColumns, hideColumns, 30, false);
    optionsPanel.setTitleA("Show Columns");
    optionsPanel.setTitleB("Hide Columns");
    pack();
  }
  
  //MilSettingsPanel.Settings implementation
  /**
   *  Return the title of this panel
   *  @return - The settings panel title
   */
  public String getSettingsTitle() { return "Headings Reports"; }
  
  /**
   *  Update the settings panel with current options
   *  @param options - The current loginOptions
   */
  public void changeSettings(loginOptions options) {
    String sValue = options.getValue(OptionKey.HEADRPT_HIDE_COLUMNS);
      System.out.println("sValue = " + sValue);

    // This builds optionsPanel, so changeSettings must run before updateOptions or
    // getSettingsPanel's contents are used.
    populateSettings(sValue);
  }
  
  /**
   *  Update the current options
   *  @param options - The loginOptions to update
   */
  public void updateOptions(loginOptions options) {
      String sOld = options.getValue(OptionKey.HEADRPT_HIDE_COLUMNS);
    Set set = optionsPanel.getModelB().codes();
    String sSet = set.toString();
    // Set.toString yields "[a, b]", so the stored value is comma-and-space separated; an empty set
    // stores "".
    sSet = sSet.substring(1, sSet.length() - 1); // Strip off [ and ]
    options.putValue(OptionKey.HEADRPT_HIDE_COLUMNS, sSet);
    // No event is sent when the old and new values are equal.
    reportPropertyChangeSupport.firePropertyChange(OptionKey.HEADRPT_HIDE_COLUMNS.toString(), sOld, sSet);
    
      
  }
   
  /**
 *  Return the MilSetting component for this panel object.
 */
public ScrollableIIIPanel getSettingsPanel() {
    return this;
}
  

  /**
   *  Adds components to the panel
   */
  public void pack() {
    // Clearing first keeps repeated changeSettings calls from stacking duplicate panels.
    removeAll();
    setLayout(new stacklayout(5));
    JPanel panel = new JPanel(new FlowLayout());
    optionsPanel.setPreferredSize(new Dimension(300,200));
    panel.add(optionsPanel);
    panel.setBorder(new TitledBorder(milstring.getInstance().getString("Headings Reports")));
    add(panel);
    
    }

}
