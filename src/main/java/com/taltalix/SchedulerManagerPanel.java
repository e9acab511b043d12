/*
 * A Swing settings panel with four tabs (setup, login, modes, images) that reads and writes values
 * in the options object held by the superclass. pack builds the tabs once and then loads the
 * controls through setupPanel, and reset reloads them from a different options object. The
 * listeners only flag edits through setDataChanged. getOptionsFile writes the controls back with
 * save when something changed or the initials text differs from the loaded value. The modes and
 * images sub-panels are created while building the tabs, so pack must run before reset, save or
 * isDataChanged, which use them.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * This object is the UI manager for the application settings.
 */

public class SchedulerManagerPanel
    extends miloptpanel
    implements ActionListener, ItemListener
{

    private JTabbedPane          m_tabbedPane;
    private JRadioButton         m_promptInitials;
    private JRadioButton         m_saveInitials;
    private JCheckBox            m_clearInitials;
    private JCheckBox            m_exitOnTimeout;
    private JCheckBox            m_canEditPrefs;
    private JTextField           m_initialsFld;
    /**
     * Initials as last loaded by setupPanel; getOptionsFile compares the field text against this
     * to catch typing that never fired an action event, since a JTextField fires one only on
     * Enter.
     */
    private String               m_sInitials;
    private resourcepanel        m_imagesPanel;
    private ModeOptionsPanel     m_modesPanel;

    /**
     * Constructor
     *
     * @param opts
     *            an iiioptfile object contain user preferences
     */
    public SchedulerManagerPanel(iiioptfile opts)
    {
        super(opts);
        UIManager.addPropertyChangeListener(new uipropertychangelistener(
                this));
    }

    /**
     * initialize the UI
     */
    public void pack()
    {
        // Builds the components only on the first call, so calling pack again adds no second set
        // of tabs or listeners.
        if (getComponentCount() == 0) {
            setLayout(new BorderLayout());
            m_tabbedPane = getOptionsTabPanel();
            add(m_tabbedPane, BorderLayout.CENTER);
            setupPanel();
        }
    }

    private JTabbedPane getOptionsTabPanel()
    {
        //
        // "Setup" Panel
        //
        JPanel appSetupPanel = new JPanel(new stacklayout(5));
        m_canEditPrefs = computil.getJCheckbox("&Login can edit preferences");
        m_canEditPrefs.addItemListener(this);
        appSetupPanel.add(m_canEditPrefs);
        appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        //
        // "Login" Panel
        //
        JPanel loginPanel = new JPanel(new stacklayout(5));

        // The group keeps the two radio buttons exclusive, so exactly one of prompting or saving
        // initials is chosen after setupPanel runs.
        ButtonGroup buttonGrp = new ButtonGroup();
        m_promptInitials = computil.getJRadioButton("&Prompt for initials on startup");
        buttonGrp.add(m_promptInitials);
        m_promptInitials.addItemListener(this);

        m_saveInitials = computil.getJRadioButton("&Associate initials and password with login");
        buttonGrp.add(m_saveInitials);
        m_saveInitials.addItemListener(this);

        m_clearInitials = computil.getJCheckbox("Clear initials on keyboard &timeout");
        m_clearInitials.addItemListener(this);

        m_exitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
        m_exitOnTimeout.addItemListener(this);

        m_initialsFld = new JTextField(5);
        m_initialsFld.addActionListener(this);

        JPanel assocPanel = new JPanel();
        JLabel initialsLabel = computil.getJLabelFor("Initials to associate with login", m_initialsFld);
        assocPanel.add(initialsLabel);
        assocPanel.add(m_initialsFld);

        loginPanel.add(m_clearInitials);
        loginPanel.add(m_exitOnTimeout);
        loginPanel.add(m_promptInitials);
        loginPanel.add(m_saveInitials);
        loginPanel.add(assocPanel);

        loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        //
        // "Modes" Panel
        //

        m_modesPanel = new ModeOptionsPanel(m_OptFile);

        //
        // "Images" Panel
        //
        m_imagesPanel = new resourcepanel(
                12,
                m_OptFile);
        m_imagesPanel.setFileFilter(new String[] {"gif","jpg","jpeg"});
        // The images tab is started here, while the tab is being built, and setupPanel later
        // reloads it from the options with reset.
        m_imagesPanel.startPanel();

        //
        // Tabbed panel
        //

        milstring ms = milstring.getInstance();
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(ms.getString("Setup"), appSetupPanel);
        tabbedPane.addTab(ms.getString("Login"), loginPanel);
        tabbedPane.addTab(ms.getString("Modes"), m_modesPanel);
        tabbedPane.addTab(ms.getString("Images"), m_imagesPanel);

        return tabbedPane;
    }

    /**
     * Sets up panel information based on a pre-existing m_OptFile
     */
    private final void setupPanel() {

        // retrieve application preferences

        m_canEditPrefs.setSelected(m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));

        // INITIALS_UP_FRONT defaults to true, so with no stored value bSaveInitPass is false:
        // prompt is selected and the initials field is disabled. A stored "false" gives true,
        // which selects the save option, enables the field and focuses it.
        boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT,true);

        // Setting selections here fires itemStateChanged, which marks the data changed; the
        // setDataChanged(false) at the end undoes that so loading alone never counts as an edit.
        m_promptInitials.setSelected(!bSaveInitPass);

        m_clearInitials.setSelected(
                m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));


        m_exitOnTimeout.setSelected(
                m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));


        m_sInitials = m_OptFile.getValue(OptionKey.INITIALS,"");

        m_initialsFld.setText(m_sInitials);
        m_initialsFld.setEnabled(bSaveInitPass);
        m_saveInitials.setSelected(bSaveInitPass);
        if (bSaveInitPass) {
            m_initialsFld.requestFocus();
        }

        m_modesPanel.startPanel();

        m_imagesPanel.reset(m_OptFile);

        setDataChanged(false);
    }

    /**
     * Resets the panel to work on a new options file
     */
    @Override
    public void reset(iiioptfile opts)
    {
        super.reset(opts);

        // The modes tab is handed the new options directly, while setupPanel below reloads the
        // images tab from m_OptFile.
        m_modesPanel.reset(opts);

        // Returns to the Setup tab so a reused panel always opens on the first tab.
        m_tabbedPane.setSelectedIndex(0);

        setupPanel();
    }

    /**
     * Get the options file associated with this panel
     */
    public iiioptfile getOptionsFile() {

        if (isDataChanged() ||      // if any data change,
            !m_sInitials.equals(m_initialsFld.getText())) {   // save initials
            save();
        }
        return m_OptFile;
    }

    /**
     * save interface data to the m_OptFile file
     */
    public void save() {

        m_OptFile.putValue(
            OptionKey.CAN_EDIT_PREFS,
            m_canEditPrefs.isSelected() ?
                "true" :
                "false");

        // the value ";12" is never stored as initials

        if (!m_initialsFld.getText().equals(";12")) {
            // When the text is ";12", the stored initials keep their earlier value, unless the
            // prompt branch below blanks them.
            m_OptFile.putValue(OptionKey.INITIALS,
                m_initialsFld.getText());
        }

        m_OptFile.putValue(
            OptionKey.INITIALS_UP_FRONT,
            m_promptInitials.isSelected() ?
                "true" :
                "false");

        // In prompt mode the stored initials and password are blanked, overriding whatever was
        // written above.
        if (m_promptInitials.isSelected())
        {
            m_OptFile.putValue(OptionKey.INITIALS, "");
            m_OptFile.putValue(OptionKey.PASSWORD, "");
        }
        m_OptFile.putValue(
            OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
            m_clearInitials.isSelected() ?
                "true" :
                "false");

        m_OptFile.putValue(
            OptionKey.EXIT_ON_TIMEOUT,
            m_exitOnTimeout.isSelected() ?
                "true" :
                "false");

        m_modesPanel.save();

    }

    /**
     * determines if data in the interface has changed based on the previous
     * state of the m_OptFile associated with this object
     */
    public boolean isDataChanged()
    {
        // Reports a change when either this panel's own flag or the modes tab reports one.
        return super.isDataChanged() ||
            m_modesPanel.isDataChanged();
    }

    /**
     * ActionListener interface
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == m_initialsFld) {
            // Pressing Enter in the initials field moves focus to the next checkbox; any action
            // still marks the data changed.
            m_clearInitials.requestFocus() ;
        }
        setDataChanged(true);
    }

    /**
     * ItemListener interface
     */
    public void itemStateChanged (ItemEvent e)
    {
        Object source = e.getSource();

        // The event state is not checked, so deselecting one radio button also runs its branch.
        // The group deselects the old button before selecting the new one, so the field ends up
        // matching the chosen button.
        if (source == m_saveInitials) {
            m_initialsFld.setEnabled(true);
            m_initialsFld.requestFocus();
        }
        else if (source == m_promptInitials) {
            m_initialsFld.setEnabled(false);
        }
        setDataChanged(true);
    }


    /**
     * Leaves the panel if the superclass allows it; with no initials entered,
     * prompting for initials is selected
     */
    public boolean exit()
    {
        // A refusal from the superclass blocks leaving the panel before anything here changes.
        if (!super.exit()) {
            return false;
        }
        String text = m_initialsFld.getText();
        // With empty initials, prompt mode is forced. This fires itemStateChanged, which disables
        // the field and marks the data changed, so a later getOptionsFile saves the switch.
        if (text.length() == 0) {
            m_promptInitials.setSelected(true);
        }
        return true;
    }

}
