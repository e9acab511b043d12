/*
 * Edits named server profiles kept by the shared ProfileManager. A combo box picks the profile,
 * and text fields and a check box show and edit its host, port, context and logging settings;
 * buttons create, delete or save profiles. Picking a profile sets the manager's selection and
 * copies that profile's PadRFIDServerInfo into the fields, and saving copies the fields back into
 * the same object before the manager writes every profile to disk. The manager's selection is the
 * state all handlers share, so each handler changes it first and then redraws the fields from it.
 * A document listener on the host and port fields keeps Save and the parent's tabs off while
 * either is blank, and only a successful save turns the tabs back on.
 */
package com.taltalix.circ.padrfid.test;

import com.taltalix.SierraJComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
* Panel containing the GUI controls for the Pad RFID Server settings. The user has the 
* option to save multiple profiles, each of which contains host, port, context, logging, 
* logger port and log file name settings.
*/
public class PadRFIDServerSettingsPanel extends JPanel {
  /**
   * Lists profile names; its selection drives the manager's selected profile through
   * ProfilesComboBoxListener.
   */
  private JComboBox				profilesComboBox = new SierraJComboBox();
  private JLabel				hostLabel = new JLabel("Host");
  private JTextField			hostField = new JTextField(16);
  private JLabel				portLabel = new JLabel("Port");
  private JTextField			portField = new JTextField(4);
  private JLabel				contextLabel = new JLabel("Context");
  private JTextField			contextField = new JTextField(16);
  private JCheckBox				loggingCheckBox = new JCheckBox("Use logging?");
  private JLabel				loggerPortLabel = new JLabel("Logger port number");
  private JTextField			loggerPortField = new JTextField(4);
  private JLabel				logFileNameLabel = new JLabel("Log file name");
  private JTextField			logFileNameField = new JTextField(16);
  private JButton				newProfileButton = new JButton("New profile");
  private JButton				deleteProfileButton = new JButton("Delete current profile");
  private JButton				saveButton = new JButton("Save");
  /**
   * Parent whose tabs are turned off while host or port is blank and turned on again after a save
   * succeeds.
   */
  private PadRFIDCustomTabbedPanel	tabbedPanel;

  
  /**
  * Initialize the panel, enabling/disabling controls appropriately.
  * @param tabbedPanel the parent tabbed panel
  */
  public PadRFIDServerSettingsPanel(PadRFIDCustomTabbedPanel tabbedPanel) {
    super(new BorderLayout());
    
    this.tabbedPanel = tabbedPanel;
    
    JPanel topPanel = new JPanel(new FlowLayout());
    topPanel.add(profilesComboBox);
    add(topPanel, BorderLayout.NORTH);
    
    JPanel leftPanel = new JPanel(new GridBagLayout());
    leftPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTH;
    // RELATIVE makes each label the next-to-last cell of its row and REMAINDER makes the field
    // after it end the row, giving label and field pairs; gridheight 1, then RELATIVE, then
    // REMAINDER marks the three rows as first, next-to-last and last.
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Only the first row gets a 10-pixel top inset and only the last row a 10-pixel bottom inset;
    // labels get no right inset and fields a 10-pixel one.
    c.insets.top = 10;
    c.insets.left = 10;
    c.insets.right = 0;
    c.insets.bottom = 5;
    leftPanel.add(hostLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 10;
    leftPanel.add(hostField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = GridBagConstraints.RELATIVE;
    c.insets.top = 0;
    c.insets.left = 10;
    c.insets.right = 0;
    leftPanel.add(portLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 10;
    leftPanel.add(portField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.insets.left = 10;
    c.insets.right = 0;
    c.insets.bottom = 10;
    leftPanel.add(contextLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 10;
    leftPanel.add(contextField, c);

    JPanel rightPanel = new JPanel(new GridBagLayout());
    rightPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    leftPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    // Fresh constraints so values left over from the left panel's last row do not carry into the
    // check box row, which spans the full width.
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.top = 10;
    c.insets.left = 10;
    c.insets.bottom = 5;
    c.insets.right = 10;
    rightPanel.add(loggingCheckBox, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = GridBagConstraints.RELATIVE;
    c.insets.top = 0;
    c.insets.left = 10;
    c.insets.right = 0;
    rightPanel.add(loggerPortLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 10;
    rightPanel.add(loggerPortField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.insets.left = 10;
    c.insets.right = 0;
    rightPanel.add(logFileNameLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 10;
    rightPanel.add(logFileNameField, c);

    JPanel centerPanel = new JPanel(new FlowLayout());
    centerPanel.add(leftPanel);
    centerPanel.add(rightPanel);
    add(centerPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(newProfileButton);
    buttonPanel.add(deleteProfileButton);
    buttonPanel.add(saveButton);
    add(buttonPanel, BorderLayout.SOUTH);
    
    profilesComboBox.addActionListener(new ProfilesComboBoxListener());
    loggingCheckBox.addActionListener(new LoggingCheckBoxActionListener());
    // Starts disabled because the box starts unchecked; for a loaded profile
    // putCurrentProfileIntoFields then sets it from the profile's logging flag.
    logFileNameField.setEnabled(false);
    newProfileButton.addActionListener(new NewProfileButtonAction());
    deleteProfileButton.addActionListener(new DeleteProfileButtonAction());
    // Save stays off until the document listener sees text in both host and port.
    saveButton.setEnabled(false);
    saveButton.addActionListener(new SaveButtonAction());
    
    // The digit-only documents are installed before the listener is attached below, because
    // getDocument then returns these new documents; a listener added first would stay on the
    // replaced ones and never fire.
    portField.setDocument(new NumberDocument());
    loggerPortField.setDocument(new NumberDocument());

    // Only host and port are watched, since those two must be non-blank to save; edits to the
    // other fields leave Save as it is.
    DocumentListener dl = new CustomDocumentListener();
    hostField.getDocument().addDocumentListener(dl);
    portField.getDocument().addDocumentListener(dl);
  
    ProfileManager profileManager = ProfileManager.getInstance();
    // Names come from the manager's hash map, so their order, and so which profile is shown first,
    // follows the map's iteration rather than the file.
    String[] profileNames = profileManager.getProfileNames();
    for (String profileName : profileNames)
      profilesComboBox.addItem(profileName);
    
    // With no profiles there is nothing to edit, so every editing control is greyed out until a
    // profile is created and picked in the combo box.
    if (profileNames.length == 0) {
      hostLabel.setEnabled(false);
      hostField.setEnabled(false);
      portLabel.setEnabled(false);
      portField.setEnabled(false);
      contextLabel.setEnabled(false);
      contextField.setEnabled(false);
      loggingCheckBox.setEnabled(false);
      loggerPortLabel.setEnabled(false);
      loggerPortField.setEnabled(false);
      logFileNameLabel.setEnabled(false);
      logFileNameField.setEnabled(false);
    }
    else {
      // Otherwise the first listed name becomes the manager's selection and its values fill the
      // fields.
      profileManager.setSelectedProfileName(profileNames[0]);
      putCurrentProfileIntoFields();
    }
    // Fixes the width at 300 pixels while keeping the combo box's own preferred height.
    profilesComboBox.setPreferredSize(new Dimension(300, profilesComboBox.getPreferredSize().height));
  }
  
  
  /**
   * Copies the manager's selected profile into the controls and enables the logger port and log
   * file controls only when that profile has logging on. When nothing is found for the selection
   * (null, or a name just deleted), every field is cleared and those controls are disabled. The
   * enabled state of host, port and context is left alone.
   */
  private void putCurrentProfileIntoFields() {
    ProfileManager profileManager = ProfileManager.getInstance();
    PadRFIDServerInfo serverInfo = profileManager.getSelectedServerInfo();
    if (serverInfo == null) {
      hostField.setText("");
      portField.setText("");
      contextField.setText("");
      loggingCheckBox.setSelected(false);
      loggerPortField.setText("");
      logFileNameField.setText("");
      loggerPortLabel.setEnabled(false);
      loggerPortField.setEnabled(false);
      logFileNameLabel.setEnabled(false);
      logFileNameField.setEnabled(false);
      return;
    }
    hostField.setText(serverInfo.getHost());
    portField.setText(Integer.toString(serverInfo.getPort()));
    contextField.setText(serverInfo.getContext());
    loggingCheckBox.setSelected(serverInfo.isLogging());
    if (serverInfo.isLogging()) {
      loggerPortField.setText(Integer.toString(serverInfo.getLoggerPort()));
      logFileNameField.setText(serverInfo.getLogFileName());
      loggerPortLabel.setEnabled(true);
      loggerPortField.setEnabled(true);
      logFileNameLabel.setEnabled(true);
      logFileNameField.setEnabled(true);
    }
    else {
      // With logging off the logger values are blanked rather than shown, matching saveSettings,
      // which stores 0 and an empty name for them.
      loggerPortField.setText("");
      logFileNameField.setText("");
      loggerPortLabel.setEnabled(false);
      loggerPortField.setEnabled(false);
      logFileNameLabel.setEnabled(false);
      logFileNameField.setEnabled(false);
    }
  }
  

  /**
  * Event handler for the <code>profilesComboBox</code> ActionEvent.
  */
  private class ProfilesComboBoxListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // No selection happens, for example, once the last profile has been removed from the box,
      // and then nothing is refreshed.
      if (profilesComboBox.getSelectedItem() == null)
        return;
      String profileName = profilesComboBox.getSelectedItem().toString();
      ProfileManager profileManager = ProfileManager.getInstance();
      profileManager.setSelectedProfileName(profileName);
      putCurrentProfileIntoFields();
      // Re-enables the controls the constructor disables when it starts with no profiles; the
      // logging-dependent ones were already set by putCurrentProfileIntoFields.
      hostLabel.setEnabled(true);
      hostField.setEnabled(true);
      portLabel.setEnabled(true);
      portField.setEnabled(true);
      contextLabel.setEnabled(true);
      contextField.setEnabled(true);
      loggingCheckBox.setEnabled(true);
    }
  }
  
    
  /**
  * Event handler for the <code>loggingCheckBox</code> ActionEvent.
  */
  private class LoggingCheckBoxActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Only the enabled state follows the box; any text typed stays, and saveSettings ignores it
      // while the box is unchecked.
      boolean selected = loggingCheckBox.isSelected();
      loggerPortLabel.setEnabled(selected);
      loggerPortField.setEnabled(selected);
      logFileNameLabel.setEnabled(selected);
      logFileNameField.setEnabled(selected);
    }
  }

  
  /**
  * Event handler for the <code>newProfileButton</code> ActionEvent. A dialog box is put 
  * up to ask for the name of the new profile.
  */
  private class NewProfileButtonAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      JFrame frame = (JFrame)JOptionPane.getFrameForComponent(PadRFIDServerSettingsPanel.this);
      NewProfileDialog dialog = new NewProfileDialog(frame);
      // query blocks until OK or Cancel and returns null on cancel or a blank name, in which case
      // nothing changes.
      String profileName = dialog.query();
      if (profileName == null)
        return;
      ProfileManager profileManager = ProfileManager.getInstance();
      // The manager selects the new name and maps it to an empty PadRFIDServerInfo, replacing any
      // profile already under that name.
      profileManager.createNewProfile(profileName);
      // Removing before adding keeps a single combo entry when the name already existed; selecting
      // it makes the box show the new profile.
      profilesComboBox.removeItem(profileName);
      profilesComboBox.addItem(profileName);
      profilesComboBox.setSelectedItem(profileName);
      // Clearing host and port fires the document listener, which turns Save off and, if the tabs
      // are on, turns them off until this profile is saved.
      hostField.setText("");
      portField.setText("");
      contextField.setText("");
      loggingCheckBox.setSelected(false);
      loggerPortField.setText("");
      logFileNameField.setText("");
      loggerPortLabel.setEnabled(false);
      loggerPortField.setEnabled(false);
      logFileNameLabel.setEnabled(false);
      logFileNameField.setEnabled(false);
    }
  }

  
  /**
  * Event handler for the <code>deleteProfileButton</code> ActionEvent.
  */
  private class DeleteProfileButtonAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ProfileManager profileManager = ProfileManager.getInstance();
    String currentProfileName = profileManager.getSelectedProfileName();
    // The selection is still null when the panel started with no profiles and none has been picked
    // or created, so there is nothing to delete.
    if (currentProfileName == null)
      return;
    // The manager removes the profile, rewrites the file and moves its selection to a remaining
    // profile or to an empty name; the fields then show that profile or are cleared when nothing
    // is found.
    profileManager.deleteCurrentProfile();
    putCurrentProfileIntoFields();
    profilesComboBox.removeItem(currentProfileName);
    }
  }

  
  /**
   * Copies the controls into the selected profile's PadRFIDServerInfo in place, writes all
   * profiles through the manager and turns the parent's tabs on; with no selected profile it
   * returns false without writing. Integer.parseInt throws NumberFormatException for an empty port
   * or one beyond int range, after the host is already set on the object, and the caller reports
   * it.
   */
  private boolean saveSettings() throws IOException {
    ProfileManager profileManager = ProfileManager.getInstance();
    PadRFIDServerInfo serverInfo = profileManager.getSelectedServerInfo();
    if (serverInfo == null)
      return false;
    serverInfo.setHost(hostField.getText());
    serverInfo.setPort(Integer.parseInt(portField.getText()));
    serverInfo.setContext(contextField.getText());
    serverInfo.setLogging(loggingCheckBox.isSelected());
    if (loggingCheckBox.isSelected()) {
      serverInfo.setLoggerPort(Integer.parseInt(loggerPortField.getText()));
      serverInfo.setLogFileName(logFileNameField.getText());
    }
    else {
      // These values are what getSocketLogger reads as no logger, since it needs a logger port
      // above 0.
      serverInfo.setLoggerPort(0);
      serverInfo.setLogFileName("");
    }
    if (profileManager.save() == false)
      return false;
    // The only place the tabs are turned back on, once the file has been written.
    tabbedPanel.enableTabs(true);
    return true;
  }

  
  /**
  * Event handler for the <code>saveButton</code> ActionEvent.
  */
  private class SaveButtonAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      try {
        saveSettings();
      }
      catch (IOException ioException) {
        // Covers a failed write of the profiles file; the exception's own message is shown to the
        // user.
        ioException.printStackTrace();
        JOptionPane.showMessageDialog(PadRFIDServerSettingsPanel.this, ioException.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (NumberFormatException numberFormatException) {
        // Reached for an empty port or logger port, or digits too large for an int such as
        // "99999999999", since the digit-only documents let through nothing else.
        JOptionPane.showMessageDialog(PadRFIDServerSettingsPanel.this, "Port and logger port must be valid numbers.", "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  
  /**
   * Recomputes whether Save may be used after any edit to the host or port document.
   */
  private class CustomDocumentListener implements DocumentListener {
    private void onUpdate() {
      String host = hostField.getText().trim();
      String port = portField.getText().trim();
      // Both trimmed texts must be non-empty: host "  " with port "80" leaves Save off.
      boolean enable = host.length() > 0 && port.length() > 0;
      saveButton.setEnabled(enable);
      // The tabs are only changed while tabsEnabled reports them on, so this listener can turn
      // them off but never back on; saveSettings does that.
      if (tabbedPanel.tabsEnabled())
        tabbedPanel.enableTabs(enable);
    }
    
    public void insertUpdate(DocumentEvent e) {
      onUpdate();
    }
    
    public void removeUpdate(DocumentEvent e) {
      onUpdate();
    }
    
    public void changedUpdate(DocumentEvent e) {
      onUpdate();
    }
  }

  
  /**
  * Document that accepts only digits.
  */
  private class NumberDocument extends DefaultStyledDocument {
    private int atoi(String s) {
      try {
        return Integer.parseInt(s);
      }
      catch (NumberFormatException e) {
        return -1;
      }
    }

    /**
     * Drops every non-digit from inserted text, typed or pasted, and inserts nothing when no digit
     * is left: "80a8" becomes "808" and "abc" is ignored. Removals are not filtered, so the field
     * can still be emptied.
     */
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
      StringBuffer buf = new StringBuffer();
      for ( int i = 0; i < text.length(); i++ ) {
	char ch = text.charAt(i);
	if ( Character.isDigit(ch) )
	  buf.append(ch);
      }
      if ( buf.length() > 0 )
	super.insertString(offset, buf.toString(), attributes);
    }
  }

  
  /**
   * Asks for one profile name; the cancelled flag records which button closed it and is read by
   * query once the modal wait ends.
   */
  private class NewProfileDialog extends JDialog {
    private JTextField	profileNameField = new JTextField(16);
    private JButton	okButton = new JButton("OK");
    private JButton	cancelButton = new JButton("Cancel");
    private boolean	cancelled = false;
    
    
    public NewProfileDialog(JFrame frame) {
      // The true argument makes the dialog modal, so setVisible(true) in query does not return
      // until a button hides it.
      super(frame, "New Profile", true);
      JPanel panel = new JPanel(new BorderLayout());
      add(panel);
      JPanel centerPanel = new JPanel(new FlowLayout());
      JLabel label = new JLabel("Enter name of new profile: ");
      centerPanel.add(label);
      centerPanel.add(profileNameField);
      panel.add(centerPanel, BorderLayout.CENTER);
      JPanel southPanel = new JPanel(new FlowLayout());
      southPanel.add(okButton);
      southPanel.add(cancelButton);
      panel.add(southPanel, BorderLayout.SOUTH);
      okButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  NewProfileDialog.this.setVisible(false);
	  NewProfileDialog.this.dispose();
	  cancelled = false;
	}
      });
      cancelButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  NewProfileDialog.this.setVisible(false);
	  NewProfileDialog.this.dispose();
	  cancelled = true;
	}
      });
      // pack sizes the dialog to its contents before centerWindow reads that size to center it.
      pack();
      setSize(getPreferredSize());
      PadRFIDTestClient.centerWindow(this);
    }    
    
    
    /**
    * Pop up dialog box to ask user for name of new profile.
    * @return profile name, or null if cancelled or field is blank
    */
    public String query() {
      setVisible(true);
      if (cancelled)
	return null;
      // The name is trimmed, so "  lab  " becomes "lab" and an all-space entry counts as blank.
      String profileName = profileNameField.getText().trim();
      if (profileName.length() == 0)
	return null;
      return profileName;
    }
  }
}
