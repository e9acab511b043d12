/*
 * Builds a tabbed options editor over an iiioptfile and copies values between its Swing controls
 * and that file. pack builds the tabs once through getOptionsTabPanel and then loads values with
 * setupPanel; reset swaps in a new file, resets the sub-panels and reloads. save writes control
 * states back as strings and hands printing, holds, modes and data-exchange options to their own
 * panels; getOptionsFile calls save only when it detects a difference. Listeners on the controls
 * set the changed flag, and isDataChanged combines that flag with the sub-panels' flags. pack must
 * run before reset, save or getOptionsFile, because those methods use controls that pack creates.
 */
package com.taltalix;

import com.taltalix.jload.JLoadOptionsPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class milcatmanagerpanel extends miloptpanel implements ActionListener, ItemListener 
{

  /**
   * Shared string lookup, used for the tab titles and the fixed-field border title.
   */
  public static milstring m_String =  milstring.getInstance();
  /**
   * Guard that lets pack build the layout only once; later calls do nothing.
   */
  private boolean m_bPacked = false;
  private JTabbedPane m_TabPanel = null;
  private JRadioButton m_InitialsUpFront = null;
  private JRadioButton m_SaveInitPass = null;
  private JRadioButton m_FixFldDisplayCode = null;
  private JRadioButton m_FixFldDisplayDesc = null;
  private JRadioButton m_FixFldDisplayAll = null;
  private ButtonGroup m_FixFldDisplayBtnGroup = null;

  private JCheckBox m_ClearInitials = null;
  private JCheckBox m_ExitOnTimeout;
  private JCheckBox m_CanEditPrefs = null;
  private JCheckBox m_DemoMode = null;
  private JCheckBox m_UseNewRecWizard = null;
  private JTextField m_Initials = null;
  /**
   * Initials as loaded by setupPanel. getOptionsFile compares the field text against this value,
   * because typing in the field without pressing Enter fires no event and so never sets the
   * changed flag.
   */
  private String m_sInitials = null;
  private resourcepanel m_ImagePanel = null;
  private milmgrprintingtabpanel m_PrintingPanel;
  private mgroptholdspanel m_HoldsPanel;
  private ModeOptionsPanel m_modesPanel; 
  private JLoadOptionsPanel m_jloadPanel; 

  private JLabel m_RecentSearchLabel = null;
  private JTextField m_RecentSearchText = null;
  private JLabel m_RecentRecordLabel = null;
  private JTextField m_RecentRecordText = null;


  public milcatmanagerpanel(iiioptfile optFile) 
  {
    super(optFile);
    // Registers a uipropertychangelistener on this panel so that it receives UIManager property
    // changes.
    UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
  }


  /**
   * Pack the panel
   */
  public void pack() {
    // Controls are created before setupPanel runs, because setupPanel dereferences every control
    // and sub-panel that getOptionsTabPanel builds.
    if (!m_bPacked) {
      m_bPacked = true;
      setLayout(new BorderLayout());

      m_TabPanel = getOptionsTabPanel();
      add(m_TabPanel, BorderLayout.CENTER);
      setupPanel();
    }
  }

  /**
   * Return the tabbed pane with the panels layed out in it
   * @return the tabbed pane
   */
  private JTabbedPane getOptionsTabPanel() {
  // Create the panel containing the application setup items
  JPanel appSetupPanel = new JPanel();
  appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  appSetupPanel.setLayout(new stacklayout(5));
  m_CanEditPrefs = computil.getJCheckbox("&Login can edit preferences");
  m_CanEditPrefs.addItemListener(this);
  m_DemoMode = computil.getJCheckbox("&Show record number in brief record display");
  m_DemoMode.addItemListener(this);
  appSetupPanel.add(m_CanEditPrefs);
  appSetupPanel.add(m_DemoMode);

  // Recent search panel
  GridBagLayout gridBag = new GridBagLayout();
  // Two-column grid: the label goes in column 0 and the field in column 1, both anchored west with
  // no fill and 5-pixel insets.
  iiipanel recentSearchPanel = new iiipanel(gridBag);

  m_RecentSearchText = new JTextField(5);
  m_RecentSearchLabel = computil.getJLabelFor("Recent S&earch history:", m_RecentSearchText);
  // Pressing Enter here moves focus to the record-count field and selects its text (see
  // actionPerformed).
  m_RecentSearchText.addActionListener(this);

  m_RecentRecordText = new JTextField(5);
  // The record-count field has no listener, so its edits are caught only by the stored-value
  // comparison in getOptionsFile.
  m_RecentRecordLabel = computil.getJLabelFor("Recent &Record history:", m_RecentRecordText);

  GridBagConstraints g = new GridBagConstraints(0, 0,
                                                1, 1,
                                                10.0, 30.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 5, 5, 5),
                                                0, 0);
  gridBag.setConstraints(m_RecentSearchLabel, g);
  recentSearchPanel.add(m_RecentSearchLabel);
  g = new GridBagConstraints(1, 0,
                             1, 1,
                             10.0, 30.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.NONE,
                             new Insets(5, 5, 5, 5),
                             0, 0);
  gridBag.setConstraints(m_RecentSearchText, g);
  recentSearchPanel.add(m_RecentSearchText);
  appSetupPanel.add(recentSearchPanel);

  // The record row gets its own GridBagLayout, so its columns are sized separately from the search
  // row.
  GridBagLayout gridBag2 = new GridBagLayout();
  iiipanel recentRecordPanel = new iiipanel(gridBag2);
  GridBagConstraints g2 = new GridBagConstraints(0, 0,
                                                 1, 1,
                                                 10.0, 30.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(5, 5, 5, 5),
                                                 0, 0);
  gridBag2.setConstraints(m_RecentRecordLabel, g2);
  recentRecordPanel.add(m_RecentRecordLabel);
  g2 = new GridBagConstraints(1, 0,
                              1, 1,
                              10.0, 30.0,
                              GridBagConstraints.WEST,
                              GridBagConstraints.NONE,
                              new Insets(5, 5, 5, 5),
                              0, 0);
  gridBag2.setConstraints(m_RecentRecordText, g2);
  recentRecordPanel.add(m_RecentRecordText);
  appSetupPanel.add(recentRecordPanel);

  // Create the panel containing login options
  JPanel loginPanel = new JPanel();
  loginPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  loginPanel.setLayout(new stacklayout(6));
  m_InitialsUpFront   = computil.getJRadioButton("&Prompt for initials on startup");
  m_SaveInitPass = computil.getJRadioButton("&Associate initials and password with login");
  // The group makes the two login modes mutually exclusive; item events from them enable or
  // disable the initials field in itemStateChanged.
  ButtonGroup InitialGroup = new ButtonGroup();
  InitialGroup.add(m_InitialsUpFront);
  InitialGroup.add(m_SaveInitPass);
  m_SaveInitPass.addItemListener(this);
  m_InitialsUpFront.addItemListener(this);

  m_ClearInitials = computil.getJCheckbox("Clear initials on keyboard &timeout");
  m_ClearInitials.addItemListener(this);

  m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
  m_ExitOnTimeout.addItemListener(this);

  m_Initials = new JTextField(5);
  // Pressing Enter in the initials field moves focus to the clear-initials checkbox.
  m_Initials.addActionListener(this);

  JPanel assocPanel = new JPanel(new FlowLayout());
  ((FlowLayout)assocPanel.getLayout()).setAlignment(FlowLayout.LEFT);
  JLabel initialsLabel = computil.getJLabelFor("Initials to associate with login", m_Initials);
  assocPanel.add(initialsLabel);
  assocPanel.add(m_Initials);

  loginPanel.add(m_ClearInitials);
  loginPanel.add(m_ExitOnTimeout);
  loginPanel.add(m_InitialsUpFront);
  loginPanel.add(m_SaveInitPass);
  loginPanel.add(assocPanel);

  // Each sub-panel reads the same option file. They are started in setupPanel, and reset, save and
  // isDataChanged forward to them.
  m_PrintingPanel = new milmgrprintingtabpanel(m_OptFile);
  m_HoldsPanel = new mgroptholdspanel(m_OptFile);
  m_modesPanel = new ModeOptionsPanel(m_OptFile);
  m_jloadPanel = new JLoadOptionsPanel(m_OptFile);
  m_ImagePanel = new resourcepanel(6, m_OptFile);

  // The image chooser offers only these extensions.
  String[] imageExtensions = { "gif", "jpg", "jpeg"};
  m_ImagePanel.setFileFilter(imageExtensions);
  m_ImagePanel.startPanel();

  // General display panel items
  m_UseNewRecWizard = computil.getJCheckbox("Use wizard to create new records");

  JPanel editPanel = new JPanel();
  iiigbc constraints = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
  editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  editPanel.setLayout(new stacklayout(5));

  JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
  ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(
                           m_String.getString("Fixed-Length Field Display Mode")));
  m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
  m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
  m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions");
  // The fixed-field buttons use action listeners, so a user click sets the changed flag, but
  // selecting a button in code (as setupPanel does) fires no action event.
  m_FixFldDisplayCode.addActionListener(this);
  m_FixFldDisplayDesc.addActionListener(this);
  m_FixFldDisplayAll.addActionListener(this);
  ffDisplayPanel.add(m_FixFldDisplayCode);
  ffDisplayPanel.add(m_FixFldDisplayDesc);
  ffDisplayPanel.add(m_FixFldDisplayAll);


  editPanel.add(m_UseNewRecWizard);
  editPanel.add(ffDisplayPanel);

  JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
  tabbedPane.addTab(m_String.getString("Setup"), appSetupPanel);
  tabbedPane.addTab(m_String.getString("Login"), loginPanel);
  tabbedPane.addTab(m_String.getString("Printing"), m_PrintingPanel);
  tabbedPane.addTab(m_String.getString("Edit"), editPanel);
  tabbedPane.addTab(m_String.getString("Holds"), m_HoldsPanel);
  tabbedPane.addTab(m_String.getString("Modes"), m_modesPanel);
  tabbedPane.addTab(m_String.getString("Images"), m_ImagePanel);
  // The Data Exchange tab is added only when the deploy_rwrecs flag is true, and the flag defaults
  // to false. The jload panel is still created, started, reset and saved in every case.
  if (eo.getEOBoolean("deploy_rwrecs", false))
    tabbedPane.addTab(m_String.getString("Data Exchange"), m_jloadPanel);

  return tabbedPane;
  }

  /**
  * Set up panel to display current values.
  */
  private final void setupPanel() {
    // Defaults when a key is absent: edit prefs false, record number display true, both history
    // counts "5", wizard true.
    m_CanEditPrefs.setSelected(
      m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
    m_DemoMode.setSelected(
      m_OptFile.getBooleanValue(OptionKey.DEMO_MODE, true));
    m_RecentSearchText.setText(
      m_OptFile.getValue(OptionKey.RECENT_SEARCH_COUNT, "5"));
    m_RecentRecordText.setText(
      m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5"));
    m_UseNewRecWizard.setSelected(
      m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD, true));
    // INITIALS_UP_FRONT defaults to true, so with no stored value bSaveInitPass is false:
    // prompt-on-startup is selected and the initials field is disabled.
    boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT, true);
    // Selecting a radio button here can fire itemStateChanged, which sets the changed flag; the
    // setDataChanged(false) call at the end clears it again.
    m_InitialsUpFront.setSelected(!bSaveInitPass);
    m_ClearInitials.setSelected(
      m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
    m_ExitOnTimeout.setSelected(
      m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));
    m_sInitials = m_OptFile.getValue(OptionKey.INITIALS, "");
    m_Initials.setText(m_sInitials);
    // The initials field is editable only in associate-with-login mode, which matches the toggling
    // in itemStateChanged.
    m_Initials.setEnabled(bSaveInitPass);
    m_SaveInitPass.setSelected(bSaveInitPass);
    if (bSaveInitPass)
      m_Initials.requestFocus();

    m_PrintingPanel.startPanel();
    m_HoldsPanel.startPanel();
    m_modesPanel.startPanel();
    m_jloadPanel.startPanel();

    m_FixFldDisplayBtnGroup = new ButtonGroup();
    m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
    m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
    m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
    String sDisplayMode = m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE, 
                                             "code_desc");
    // Mapping: "code" selects codes only, "desc" selects descriptions only, and "code_desc" or any
    // other value selects both.
    if (sDisplayMode.equals("code"))
      m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
    else if (sDisplayMode.equals("desc"))
      m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
    else if (sDisplayMode.equals("code_desc"))
      m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
    else
      m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);

    m_ImagePanel.reset(m_OptFile);

    // Clears the flag set by listener events while the values were loaded, so a freshly loaded
    // panel does not report changes.
    setDataChanged(false);
  }

  /**
   * Replace the current iiioptfile and rebuild panel.
   *
   * @param optFile reference to an iiioptfile to use.
   */
  public void reset(iiioptfile optFile) {
    // Needs pack to have run first, because m_TabPanel and the sub-panels are null until then.
    // Each sub-panel gets the new file directly; then the first tab is shown and the controls are
    // reloaded.
    super.reset(optFile);
    m_PrintingPanel.reset(optFile);
    m_HoldsPanel.reset(optFile);
    m_modesPanel.reset(optFile);
    m_jloadPanel.reset(optFile);
    m_TabPanel.setSelectedIndex(0);
    setupPanel();
  }

  /**
   * Return the managed iiioptfile
   * @return iiioptfile
   */
  public iiioptfile getOptionsFile() {
    // Also save when the initials text differs from the stored value,
    // even if no change was flagged
    if (isDataChanged() || !m_sInitials.equals(m_Initials.getText())
        || !m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5").equals(m_RecentRecordText.getText()))
      save();
    return m_OptFile;
  }

  /**
  * [Class API] Save user modifications to the iiioptfile.
  */
  public void save() 
  {
    System.out.println("save,managerpanel,beingcalled");
    
    // Booleans are stored as the strings "true" and "false", which getBooleanValue reads back in
    // setupPanel.
    m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS, 
                       m_CanEditPrefs.isSelected() ? "true" : "false");
    m_OptFile.putValue(OptionKey.DEMO_MODE, 
                       m_DemoMode.isSelected() ? "true" : "false");
    // Both history counts are stored exactly as typed.
    m_OptFile.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText());
    m_OptFile.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText());

    // Leave the stored initials alone when the field holds the ";12" value
    if (!m_Initials.getText().equals(";12"))
       m_OptFile.putValue(OptionKey.INITIALS, m_Initials.getText());
    m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, 
                       m_InitialsUpFront.isSelected() ? "true" : "false");
    // Prompt-on-startup mode overwrites the initials written just above, so in that mode INITIALS
    // and PASSWORD always end up empty, whatever the field holds.
    if (m_InitialsUpFront.isSelected()) {
      m_OptFile.putValue(OptionKey.INITIALS, "");
      m_OptFile.putValue(OptionKey.PASSWORD, "");
    }

    m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
                       m_ClearInitials.isSelected() ? "true" : "false");
    m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT,
                       m_ExitOnTimeout.isSelected() ? "true" : "false");

    // Each sub-panel writes its own keys into the shared file.
    m_PrintingPanel.save();
    m_HoldsPanel.save();
    m_modesPanel.save(); 
    m_jloadPanel.save();

    m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD, 
                       m_UseNewRecWizard.isSelected() ? "true" : "false");
    // getSelection returns null if no button is selected. In that case none of the branches match
    // and FIXFLD_DISPLAY_MODE keeps its previous value. After setupPanel runs, one button is
    // always selected.
    ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
    if (model == m_FixFldDisplayCode.getModel())
      m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code");
    else if (model == m_FixFldDisplayDesc.getModel())
      m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "desc");
    else if (model == m_FixFldDisplayAll.getModel())
      m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");


  }

  /**
   * [ClassAPI] Return TRUE if any changes were made but have not 
   * been written to disk. 
   *
   * @return boolean TRUE if uncommitted changes exist
   */
  public boolean isDataChanged() {
    // True if this panel's own flag or the flag of any of the four sub-panels is set.
    return (super.isDataChanged()       || 
            m_PrintingPanel.isDataChanged() ||
            m_HoldsPanel.isDataChanged() ||
            m_modesPanel.isDataChanged() ||
            m_jloadPanel.isDataChanged());
  }

  /**
   * ActionPerformed callback interface method
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Enter on the initials or search field moves focus onward. Every action event, including a
    // fixed-field radio click, sets the changed flag.
    Object source = e.getSource();
    if (source == m_Initials)
      m_ClearInitials.requestFocus();
    else if (source == m_RecentSearchText) {
       m_RecentRecordText.requestFocus();
       m_RecentRecordText.selectAll();
    }

    setDataChanged(true);
  }

  /**
   * ItemStateChanged callback interface method
   * @param e ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    // Choosing association enables the initials field and focuses it, and choosing
    // prompt-on-startup disables it. Any item event, from a checkbox or a radio button, sets the
    // changed flag.
    if (source == m_SaveInitPass) {
      m_Initials.setEnabled(true);
      m_Initials.requestFocus();
    }
    else if (source == m_InitialsUpFront)
      m_Initials.setEnabled(false);
    setDataChanged(true);
  }

  /**
   * Exit the panel
   */
  public boolean exit() {
    // The exit is refused whenever the superclass refuses it.
    if (!super.exit())
      return false;

    // verify initials
    String text = m_Initials.getText();
    // Empty initials force prompt-on-startup mode. The selection fires itemStateChanged, which
    // disables the field and sets the changed flag.
    if (text.length() == 0)
      m_InitialsUpFront.setSelected(true);
    return true;
  }

}
