/*
 * Presents the statistics section of the application's settings dialog as a Swing panel and moves
 * values between its controls and a loginOptions store. The checkboxes are built once when the
 * panel is constructed, while getSettingsPanel builds the rest of the layout the first time it is
 * asked for the panel. changeSettings copies stored option strings into the controls, and
 * updateOptions writes the controls back as strings. The load and save code both rely on the same
 * index order in the combo boxes and the radio buttons. Because the controls those two methods
 * touch are created in createPanels, the panel must be built before either one runs.
 */
package com.taltalix.statistics;

import com.taltalix.MilSettingsPanel;
import com.taltalix.OptionKey;
import com.taltalix.ScrollableIIIPanel;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.taltalix.uipropertychangelistener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

//-----------------------------------------------------------------------------
//
//  Class:      StatOptionsPanel
//
//-----------------------------------------------------------------------------
public class StatOptionsPanel extends ScrollableIIIPanel implements MilSettingsPanel.Settings
{
  /**
   * Keeps the user name, passes false to the inherited disableVerticalScrollBar, then creates the
   * checkboxes; the rest of the layout waits until getSettingsPanel is called.
   */
  public StatOptionsPanel(String sUserName)
  {
    m_sUserName = sUserName;
    disableVerticalScrollBar(false);
    init();
  }
  
  /**
   * The four checkboxes are made here rather than in createPanels, so rebuilding the layout adds
   * the same checkbox objects again and they keep their checked state.
   */
  private void init()
  {
    m_jCheckBoxShowTitlesEachPg = computil.getJCheckbox(m_String.getString("Show row and column titles on each page of printouts"));
    m_jCheckBoxRangeNotation = computil.getJCheckbox(m_String.getString("Use range notation for orders Range 1 and 2 column titles"));
    m_jCheckBoxPeriodicTitles = computil.getJCheckbox(m_String.getString("Show only the Totals in periodic reports"));
    m_jCheckBoxDeleteTempOnStart = computil.getJCheckbox(m_String.getString("Delete the export temp files on application startup"));

    // Registers a listener, created with this panel, for property changes on the UIManager; it
    // stays registered for as long as the UIManager holds it.
    UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
  }

  /**
   * Builds the layout on the first call only and returns the same panel on every later call, so
   * the controls are not created twice.
   */
  public ScrollableIIIPanel getSettingsPanel()
	{
    if (m_bPanelCreated)
    {
      return this;
    }
    m_bPanelCreated = true;
    return createPanels();
	} 
  
  /**
   * Each call empties the panel and creates new combo boxes, radio buttons and a new default
   * button, so selections held by earlier instances are lost and changeSettings has to be run
   * again afterwards.
   */
  public ScrollableIIIPanel createPanels() 
  {
    // Create or reformat the GUI
    removeAll();
    setLayout(new stacklayout(2));
    setBorder(BorderFactory.createTitledBorder(m_String.getString("Statistics Options")));
    
    m_jPanelInner.setLayout(new BorderLayout());
    m_jPanelReport.setLayout(new BorderLayout());
    m_jPanelReport.setBorder(BorderFactory.createTitledBorder(m_String.getString("Report Settings")));
    m_jPanelApp.setBorder(BorderFactory.createTitledBorder(m_String.getString("Application Settings")));
    m_jPanelApp.setLayout(new BorderLayout());
    m_jPanelPrint.setBorder(BorderFactory.createTitledBorder(m_String.getString("Print Settings")));
    m_jPanelPrint.setLayout(new BorderLayout());
    m_jPanelLicense.setBorder(BorderFactory.createTitledBorder(m_String.getString("Accumulation Process Licensing")));
    m_jPanelLicense.setLayout(new BorderLayout());
    // The stack layout places the inner panel first, then the export panel and then the licensing
    // panel, in the order they are added.
    add(m_jPanelInner, null);
    
    // Print Settings
    m_jPanelPrint.add(m_jCheckBoxShowTitlesEachPg, BorderLayout.CENTER);
    // The inner panel stacks Print settings at the top, Report settings in the middle and
    // Application settings at the bottom.
    m_jPanelInner.add(m_jPanelPrint, BorderLayout.NORTH);
    // Report Settings
    m_jPanelInner.add(m_jPanelReport, BorderLayout.CENTER);
    m_jPanelInner.add(m_jPanelApp, BorderLayout.SOUTH);
    JLabel jLabelXTab = new JLabel(m_String.getString("Cross Tab horizontal title display  "));
    Vector<String> vXTabDisplay = new Vector<String>();
    vXTabDisplay.add(m_String.getString("Codes"));
    vXTabDisplay.add(m_String.getString("Meanings"));
    vXTabDisplay.add(m_String.getString("Codes and Meanings"));
    // The order of these entries matters: the selected index is saved as the option value, so
    // Codes is 0, Meanings is 1 and Codes and Meanings is 2.
    m_jComboBoxXTabDisplay = new SierraJComboBox(vXTabDisplay);
    JPanel jPanelXTab = new JPanel();
    // A plain JPanel uses FlowLayout, which lays out the label, the combo box and the 160-pixel
    // strut left to right in the order they are added.
    jPanelXTab.add(jLabelXTab, BorderLayout.WEST);
    jPanelXTab.add(m_jComboBoxXTabDisplay, BorderLayout.CENTER);
    jPanelXTab.add(Box.createHorizontalStrut(160), BorderLayout.EAST);
    m_jPanelReport.add(m_jCheckBoxRangeNotation, BorderLayout.NORTH);
    m_jPanelReport.add(m_jCheckBoxPeriodicTitles, BorderLayout.CENTER);
    m_jPanelReport.add(jPanelXTab, BorderLayout.SOUTH);
    // Application Settings
    m_jPanelApp.add(m_jCheckBoxDeleteTempOnStart, BorderLayout.CENTER);
    
    // Export Settings
    m_jPanelExport.setBorder(BorderFactory.createTitledBorder(m_String.getString("Export Settings")));
    m_jPanelExport.setLayout(gridBagLayoutExport);
    jLabelName.setText(m_String.getString("Name"));
    jLabelApp.setText(m_String.getString("Application"));
    jLabelExt.setText(m_String.getString("Extension"));
    jLabelDelimit.setText(m_String.getString("Delimiter"));
    jLabelWord.setText(m_String.getString("Word Processor"));
    jLabelSpread.setText(m_String.getString("Spreadsheet"));
    m_jTextFldNameExcel.setText("Excel");
    m_jTextFldNameWord.setText("Word");
    m_jTextFldExtExcel.setText("XLS");
    m_jTextFldExtWord.setText("RTF");
    m_jTextFldNameExcel.setPreferredSize(new Dimension(70, 21));
    m_jTextFldNameWord.setPreferredSize(new Dimension(70, 21));
    m_jTextFldExtExcel.setPreferredSize(new Dimension(70, 21));
    m_jTextFldExtWord.setPreferredSize(new Dimension(70, 21));
    m_jButtonDefault = computil.getJButton("&Default Settings");
    // Sends the click to m_jButtonDefault_actionPerformed, which asks for confirmation before it
    // resets anything.
    m_jButtonDefault.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_jButtonDefault_actionPerformed(e);
      }
    });
    // Each entry keeps the untranslated word as its key and shows the translated text, so both
    // delimiter combos have Tab at 0, Comma at 1 and Space at 2.
    Vector<ComboLine> vComboLines = new Vector<ComboLine>();
    vComboLines.add(new ComboLine("Tab"));
    vComboLines.add(new ComboLine("Comma"));
    vComboLines.add(new ComboLine("Space"));
    m_jComboBoxExcel = new SierraJComboBox(vComboLines);
    m_jComboBoxWord = new SierraJComboBox(vComboLines);
    // The grid is four columns: row 0 holds the Application, Name, Delimiter and Extension
    // headings, row 1 holds the spreadsheet fields, and row 2 holds the word processor fields.
    m_jPanelExport.add(jLabelWord,      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(jLabelDelimit,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(jLabelExt,       new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 5, 0));
    m_jPanelExport.add(m_jTextFldNameWord,   new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(m_jTextFldNameExcel,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(jLabelSpread,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelExport.add(jLabelName,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelExport.add(jLabelApp,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 5, 0), 0, 0));
    m_jPanelExport.add(m_jComboBoxWord,       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(m_jComboBoxExcel,      new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    m_jPanelExport.add(m_jTextFldExtWord,     new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelExport.add(m_jTextFldExtExcel,    new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // The button sits in column 4 and spans rows 1 and 2, so it lines up beside both application
    // rows; the left inset of 10 separates it from the extension fields.
    m_jPanelExport.add(m_jButtonDefault, new GridBagConstraints(4, 1, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));

    add(m_jPanelExport, null);

    // Background processing settings.
    m_jRadioButtonBackground = computil.getJRadioButton(m_String.getString("Accumulate in the background (multiple accumulations per $SYSTEM_TYPE client allowed)."));
    m_jRadioButtonForeground = computil.getJRadioButton(m_String.getString("Always accumulate in the foreground (single accumulation per $SYSTEM_TYPE client)."));
    m_jRadioButtonPrompt = computil.getJRadioButton(m_String.getString("Ask each time -- foreground or background?"));
    // All three buttons share one ButtonGroup, so selecting one clears the others, and the save
    // code can read exactly one choice.
    m_btnGroup.add(m_jRadioButtonBackground);
    m_btnGroup.add(m_jRadioButtonForeground);
    m_btnGroup.add(m_jRadioButtonPrompt);
    m_jPanelLicense.add(m_jRadioButtonBackground, BorderLayout.NORTH);
    m_jPanelLicense.add(m_jRadioButtonForeground, BorderLayout.CENTER);
    m_jPanelLicense.add(m_jRadioButtonPrompt, BorderLayout.SOUTH);
    add(m_jPanelLicense, null);
    
    return this; 
  }

  /**
   * The controls this method fills are created in createPanels, so the panel has to be built
   * first. Each getValue result is used directly, so every key read here needs a stored value.
   */
  public void changeSettings(loginOptions options)
  {
    boolean b = options.getBooleanValue(OptionKey.STAT_SHOW_COL_TITLES_EACH_PG);
    m_jCheckBoxShowTitlesEachPg.setSelected(b);
    
    b = options.getBooleanValue(OptionKey.STAT_RANGES_FOR_ORDERS_COL_TITLES);
    m_jCheckBoxRangeNotation.setSelected(b);
    
    b = options.getBooleanValue(OptionKey.STAT_SHOW_PERIODIC_TITLES_ONLY);
    m_jCheckBoxPeriodicTitles.setSelected(b);
    
    String sOpt = options.getValue(OptionKey.STAT_SHOW_XTAB_COL_CODES);
    // The stored value is compared against the string table's entries for "0" and "1"; any other
    // value selects index 2, Codes and Meanings.
    if (sOpt.equals(m_String.getString("0")))
    {
      m_jComboBoxXTabDisplay.setSelectedIndex(0);
    }
    else if (sOpt.equals(m_String.getString("1")))
    {
      m_jComboBoxXTabDisplay.setSelectedIndex(1);
    }
    else
    {
      m_jComboBoxXTabDisplay.setSelectedIndex(2);
    }

    b = options.getBooleanValue(OptionKey.STAT_DELETE_TEMP_ON_START);
    m_jCheckBoxDeleteTempOnStart.setSelected(b);
    
    m_jTextFldNameExcel.setText(options.getValue(OptionKey.STAT_EXCEL_NAME));
    sOpt = options.getValue(OptionKey.STAT_EXCEL_DELIMITER);
    // The delimiter is matched against the untranslated key written by updateOptions; an unknown
    // value falls back to index 0, Tab.
    if (sOpt.equals("Tab"))
    {
      m_jComboBoxExcel.setSelectedIndex(0);
    }
    else if (sOpt.equals("Comma"))
    {
      m_jComboBoxExcel.setSelectedIndex(1);
    }
    else if (sOpt.equals("Space"))
    {
      m_jComboBoxExcel.setSelectedIndex(2);
    }
    else
    {
      m_jComboBoxExcel.setSelectedIndex(0);
    }
    m_jTextFldExtExcel.setText(options.getValue(OptionKey.STAT_EXCEL_EXTENSION));

    m_jTextFldNameWord.setText(options.getValue(OptionKey.STAT_WORD_NAME));
    sOpt = options.getValue(OptionKey.STAT_WORD_DELIMITER);
    if (sOpt.equals("Tab"))
    {
      m_jComboBoxWord.setSelectedIndex(0);
    }
    else if (sOpt.equals("Comma"))
    {
      m_jComboBoxWord.setSelectedIndex(1);
    }
    else if (sOpt.equals("Space"))
    {
      m_jComboBoxWord.setSelectedIndex(2);
    }
    else
    {
      m_jComboBoxWord.setSelectedIndex(0);
    }
    m_jTextFldExtWord.setText(options.getValue(OptionKey.STAT_WORD_EXTENSION));

    // Accumulation licensing.
    sOpt = options.getValue(OptionKey.STAT_LICENSE_CHECKING);
    // "0" selects background, "1" selects foreground, and any other value, including the "2" that
    // updateOptions writes, selects the prompt button.
    if (sOpt.equals("0"))
    {
      m_jRadioButtonBackground.setSelected(true);
    }
    else if (sOpt.equals("1"))
    {
      m_jRadioButtonForeground.setSelected(true);
    }
    else
    {
      m_jRadioButtonPrompt.setSelected(true);
    }

  }

  public String getSettingsTitle()
	{
		return m_String.getString(m_String.getString("Statistics"));
	}

  /**
   * Writes every control back as a string: checkboxes become "true" or "false", the cross-tab
   * choice becomes its index, and each delimiter becomes its untranslated key.
   */
  public void updateOptions(loginOptions options)
  {
    String sBool = (getPrintTitles()) ? "true" : "false";
    options.putValue(OptionKey.STAT_SHOW_COL_TITLES_EACH_PG, sBool);

    sBool = (getRangeNotation()) ? "true" : "false";
    options.putValue(OptionKey.STAT_RANGES_FOR_ORDERS_COL_TITLES, sBool);

    sBool = (getPeriodicTitles()) ? "true" : "false";
    options.putValue(OptionKey.STAT_SHOW_PERIODIC_TITLES_ONLY, sBool);

    // The selected index is stored as text; for example, choosing Meanings stores "1", which
    // changeSettings maps back to index 1.
    String sOpt = new Integer(m_jComboBoxXTabDisplay.getSelectedIndex()).toString();
    options.putValue(OptionKey.STAT_SHOW_XTAB_COL_CODES, sOpt);

    sBool = (getDeleteTempOnStart()) ? "true" : "false";
    options.putValue(OptionKey.STAT_DELETE_TEMP_ON_START, sBool);

    sOpt = m_jTextFldNameExcel.getText();
    options.putValue(OptionKey.STAT_EXCEL_NAME, sOpt);
    // The selected item is always a ComboLine, so getKey returns the untranslated word, such as
    // "Comma", and the saved value reads back the same way in any language.
    sOpt = ((ComboLine)m_jComboBoxExcel.getSelectedItem()).getKey();
    options.putValue(OptionKey.STAT_EXCEL_DELIMITER, sOpt);
    sOpt = m_jTextFldExtExcel.getText();
    options.putValue(OptionKey.STAT_EXCEL_EXTENSION, sOpt);
    sOpt = m_jTextFldNameWord.getText();
    options.putValue(OptionKey.STAT_WORD_NAME, sOpt);
    sOpt = ((ComboLine)m_jComboBoxWord.getSelectedItem()).getKey();
    options.putValue(OptionKey.STAT_WORD_DELIMITER, sOpt);
    sOpt = m_jTextFldExtWord.getText();
    options.putValue(OptionKey.STAT_WORD_EXTENSION, sOpt);

    // Accumulation licensing.
    sOpt = options.getValue(OptionKey.STAT_LICENSE_CHECKING);
    // Writes the choice as "0" for background, "1" for foreground or "2" for prompt; these are the
    // values changeSettings checks for.
    if (m_jRadioButtonBackground.isSelected())
    {
      options.putValue(OptionKey.STAT_LICENSE_CHECKING, "0");
    }
    else if (m_jRadioButtonForeground.isSelected())
    {
      options.putValue(OptionKey.STAT_LICENSE_CHECKING, "1");
    }
    else
    {
      options.putValue(OptionKey.STAT_LICENSE_CHECKING, "2");
    }
  }

  public boolean getPrintTitles()
  {
    return m_jCheckBoxShowTitlesEachPg.isSelected();
  }

  public boolean getRangeNotation()
  {
    return m_jCheckBoxRangeNotation.isSelected();
  }

  public boolean getPeriodicTitles()
  {
    return m_jCheckBoxPeriodicTitles.isSelected();
  }

  public boolean getDeleteTempOnStart()
  {
    return m_jCheckBoxDeleteTempOnStart.isSelected();
  }

  /**
   * Only a Yes answer resets the settings. It restores the four name and extension fields to the
   * values createPanels first sets and puts both delimiters back to Tab; the report, print,
   * application and licensing settings are left unchanged.
   */
  void m_jButtonDefault_actionPerformed(ActionEvent e)
  {
    if (defaultConfirmation() == milmsgbox.YES_INT)
    {
      m_jTextFldNameExcel.setText("Excel");
      m_jTextFldNameWord.setText("Word");
      m_jTextFldExtExcel.setText("XLS");
      m_jTextFldExtWord.setText("RTF");
      m_jComboBoxExcel.setSelectedIndex(0);
      m_jComboBoxWord.setSelectedIndex(0);
    }
  }
  
  /**
   * Shows a Yes/No dialog over this panel and returns its result as an Integer, which the caller
   * compares with milmsgbox.YES_INT.
   */
  private Integer defaultConfirmation()
  {
    milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);    
    mb.addMessage(m_String.getString("Clear all settings for export and revert to default settings?"));
    return (Integer)mb.showDialog(this);
  }
  
  // Fields
  String m_sUserName;
  /**
   * The container panels are created along with the object, so createPanels can set their layouts
   * and borders each time it runs.
   */
  private JPanel m_jPanelInner = new JPanel();
  private JPanel m_jPanelReport = new JPanel();
  private JPanel m_jPanelApp = new JPanel();
  private JPanel m_jPanelPrint = new JPanel();
  private JCheckBox m_jCheckBoxShowTitlesEachPg;
  private JCheckBox m_jCheckBoxRangeNotation;
  private JCheckBox m_jCheckBoxPeriodicTitles;
  private JCheckBox m_jCheckBoxDeleteTempOnStart;
  private JLabel m_jLabel;
  private JPanel m_jPanelExport = new JPanel();
  private GridBagLayout gridBagLayoutExport = new GridBagLayout();
  private JLabel jLabelExt = new JLabel();
  private JLabel jLabelDelimit = new JLabel();
  private JLabel jLabelWord = new JLabel();
  private JLabel jLabelSpread = new JLabel();
  private JLabel jLabelName = new JLabel();
  private JLabel jLabelApp = new JLabel();
  /**
   * The name and extension fields are created along with the object, and createPanels fills them
   * with Excel, Word, XLS and RTF and sets each to a preferred size of 70 by 21.
   */
  private JTextField m_jTextFldNameExcel = new SierraJTextField();
  private JTextField m_jTextFldNameWord = new SierraJTextField();
  private JComboBox m_jComboBoxExcel;
  private JComboBox m_jComboBoxWord;
  private JComboBox m_jComboBoxXTabDisplay;
  private JTextField m_jTextFldExtExcel = new SierraJTextField();
  private JTextField m_jTextFldExtWord = new SierraJTextField();
  private JButton m_jButtonDefault;

  // Background processing settings.
  private JPanel m_jPanelLicense = new JPanel();
  private ButtonGroup m_btnGroup = new ButtonGroup();
  private JRadioButton m_jRadioButtonBackground;
  private JRadioButton m_jRadioButtonForeground;
  private JRadioButton m_jRadioButtonPrompt;
  
  // Panel created.  
  private boolean m_bPanelCreated = false;
  /**
   * A single shared instance supplies every translated string this panel uses, including the
   * titles, labels and the values that changeSettings compares.
   */
  private static milstring m_String = milstring.getInstance();
  
  // -----------------------------------------------------------------------------
  // Class:      ComboLine
  // -----------------------------------------------------------------------------
  private static class ComboLine
  {
    /**
     * Keeps the raw word as the stored key and looks up its translated text once, when the object
     * is created.
     */
    public ComboLine(String sLine)
    {
      m_sLine = sLine;
      m_sLineI18n = milstring.getInstance().getString(sLine);
    }
    
    /**
     * Returns the untranslated word, which is the form written to and read from the options store.
     */
    public String getKey()
    {
      return m_sLine;
    }
    
    /**
     * JComboBox shows this text, so users see the translated delimiter while the key remains
     * unchanged.
     */
    public String toString()
    {
      return m_sLineI18n;
    }
    
    private String m_sLine;
    private String m_sLineI18n;
  }
  
}
