/*
 * Builds a tabbed preferences editor over an options file and copies the choices back into it.
 * pack() creates the tabs once and then setupPanel() loads every control from m_OptFile; reset()
 * reloads from a new file and shows the first tab again. The control listeners only move focus,
 * enable or disable the initials field and mark the panel as changed; getOptionsFile() or save()
 * writes the control state back into the same options file object. The printing, holds and modes
 * sub-panels are loaded, reset, saved and change-checked together with this panel. The coverage
 * database tab and its combo box exist only when the "has_ermconsort" flag is true, so m_CovDB
 * stays null otherwise.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The ERM version of MilManagerPanel.
 *
 *
 */
public class MilERMManagerPanel extends miloptpanel
    implements ActionListener, ItemListener {

    /**
     * Shared string source used to translate the tab titles and the display mode border title.
     */
    public static milstring m_String = milstring.getInstance();
    
    //
    // Components
    //
    private boolean m_bPacked = false;
    private JTabbedPane m_TabPanel = null;
    private JRadioButton m_InitialsUpFront = null;
    private JRadioButton m_SaveInitPass = null;
    private JRadioButton m_FixFldDisplayCode = null;
    private JRadioButton m_FixFldDisplayDesc = null;
    private JRadioButton m_FixFldDisplayAll = null;
    /**
     * Created and filled in setupPanel rather than with the buttons, so save can only read a
     * selection after setupPanel has run.
     */
    private ButtonGroup m_FixFldDisplayBtnGroup = null; //to form one radio buttons with 3 choices in it
    private JCheckBox m_ClearInitials = null, m_ExitOnTimeout;
    private JCheckBox m_CanEditPrefs = null;
    private JCheckBox m_DemoMode = null;
    private JCheckBox m_UseNewRecWizard = null;
    private JTextField m_Initials = null;
    /**
     * Initials as loaded by setupPanel; getOptionsFile compares the field text with it to catch
     * edits typed without pressing Enter, which fire no event.
     */
    private String m_sInitials = null;
    private resourcepanel m_ImagePanel = null;
    private milmgrprintingtabpanel m_PrintingPanel;
    private mgroptholdspanel m_HoldsPanel;
    private ModeOptionsPanel m_modesPanel;

    private JLabel m_RecentSearchLabel = null;
    private JTextField m_RecentSearchText = null;
    private JLabel m_RecentRecordLabel = null;
    private JTextField m_RecentRecordText = null;

    /**
     * Stays null unless "has_ermconsort" is true, in which case save stores "none" for the
     * coverage database.
     */
    private JComboBox m_CovDB = null;

    /**
     * Class constructor.
     *
     */
    public MilERMManagerPanel(iiioptfile optFile) {
        // m_OptFile, used throughout this class, is not declared here and so comes from the
        // superclass.
        super(optFile);

        // Register for updates to the L&F
        UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
    }

    /**
     * Create the components after the main panel has been created.
     *
     */
    public void pack() {
        // No components exist before this runs, so reset, save and getOptionsFile all need pack to
        // have been called first.
        if (!m_bPacked) {
            m_bPacked = true;   // Only do once
            setLayout(new java.awt.BorderLayout());
            m_TabPanel = getOptionsTabPanel();
            add(m_TabPanel, java.awt.BorderLayout.CENTER);
            // Must follow getOptionsTabPanel, because setupPanel writes into the controls created
            // there.
            setupPanel();           // Initialize data
        }
    }

    /**
     * Creates seven tabs (Setup, Login, Printing, Edit, Holds, Modes, Images) plus an Erm tab when
     * "has_ermconsort" is true, and returns the tab pane without selecting any data.
     */
    private JTabbedPane getOptionsTabPanel() {
        JTabbedPane tabPanel = null;

        JPanel appSetupPanel = new JPanel();        // Initial setup options
        appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        appSetupPanel.setLayout(new stacklayout(5));

        m_CanEditPrefs = computil.getJCheckbox("&Login can edit preferences");
        m_CanEditPrefs.addItemListener(this);
        m_DemoMode = computil.getJCheckbox("&Show record number in brief " +
            "record display");
        m_DemoMode.addItemListener(this);

        appSetupPanel.add(m_CanEditPrefs);
        appSetupPanel.add(m_DemoMode);

        GridBagLayout gridBag = new GridBagLayout();
        iiipanel recentSearchPanel = new iiipanel(gridBag);
        // Both count fields are five columns wide; only this one gets an action listener, so Enter
        // here jumps to the record field, while edits to the record field fire nothing and are
        // caught by the comparison in getOptionsFile.
        m_RecentSearchText = new JTextField(5);
        m_RecentSearchLabel = computil.getJLabelFor("Recent S&earch history:",
            m_RecentSearchText);

        m_RecentSearchText.addActionListener(this);
        m_RecentRecordText = new JTextField(5);
        m_RecentRecordLabel = computil.getJLabelFor("Recent &Record history:",
            m_RecentRecordText);

        //gridbagconstraints
        GridBagConstraints g = new GridBagConstraints(0, 0, 1, 1, 10.0, 30.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
            5, 5), 0, 0);
        // Label in column 0 and field in column 1 of one row, anchored west and not stretched.
        gridBag.setConstraints(m_RecentSearchLabel, g);
        recentSearchPanel.add(m_RecentSearchLabel);

        g = new GridBagConstraints(1, 0, 1, 1, 10.0, 30.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
            5, 5), 0, 0);
        gridBag.setConstraints(m_RecentSearchText, g);
        recentSearchPanel.add(m_RecentSearchText);
        appSetupPanel.add(recentSearchPanel);

       // The record row gets its own layout and panel, built the same way as the search row.
       GridBagLayout gridBag2 = new GridBagLayout();
       iiipanel recentRecordPanel = new iiipanel(gridBag2);

       GridBagConstraints g2 =
           new GridBagConstraints(0, 0, 1, 1, 10.0, 30.0,GridBagConstraints.WEST,
           GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
       gridBag2.setConstraints(m_RecentRecordLabel, g2);
       recentRecordPanel.add(m_RecentRecordLabel);

       g2 = new GridBagConstraints(1, 0, 1, 1, 10.0, 30.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
           5, 5), 0, 0);
       gridBag2.setConstraints(m_RecentRecordText, g2);
       recentRecordPanel.add(m_RecentRecordText);
       appSetupPanel.add(recentRecordPanel);

        JPanel loginPanel = new JPanel();        // Login panel
        loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        loginPanel.setLayout(new stacklayout(6));

        m_InitialsUpFront = computil.getJRadioButton("&Prompt for initials on startup");
        m_SaveInitPass = computil.getJRadioButton("&Associate initials and password with login");
        // One group, so exactly one of prompting on startup or associating initials with the login
        // is selected once setupPanel has run.
        ButtonGroup InitialGroup = new ButtonGroup();
        InitialGroup.add(m_InitialsUpFront);
        InitialGroup.add(m_SaveInitPass);
        m_SaveInitPass.addItemListener(this);
        m_InitialsUpFront.addItemListener(this);
        m_ClearInitials = computil.getJCheckbox("Clear initials on keyboard &timeout");
        m_ClearInitials.addItemListener(this);
        m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
        m_ExitOnTimeout.addItemListener(this);

        //
        // Use a flow layout for the label and field:
        //
        //      |-------------------------------|
        //      |Initials ___|                  |
        //      |-------------------------------|

        m_Initials = new JTextField(5);
        // Pressing Enter in the initials field moves focus on to the clear-initials checkbox
        // through actionPerformed.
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

        // The sub-panels are given the same options file and load and save their own settings in
        // it.
        m_PrintingPanel = new milmgrprintingtabpanel(m_OptFile);
        m_HoldsPanel = new mgroptholdspanel(m_OptFile);
        m_modesPanel = new ModeOptionsPanel(m_OptFile);

        m_ImagePanel = new resourcepanel(8,
            m_OptFile);

        String[] imageExtensions = {"gif", "jpg", "jpeg"};
        m_ImagePanel.setFileFilter(imageExtensions);
        // Started here at build time, whereas the other sub-panels are started in setupPanel; the
        // image panel is reloaded there through reset instead.
        m_ImagePanel.startPanel();

        m_UseNewRecWizard = computil.getJCheckbox("Use wizard to create new records");
        m_UseNewRecWizard.addItemListener(this);

        JPanel editPanel = new JPanel();    // Editing options
        iiigbc gc = new iiigbc(GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE,
            1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0,0,5,0), 0, 0);
        editPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        editPanel.setLayout(new stacklayout(5));

        //
        //              Display options
        //
        //______________________________________________________
        // |________________________________________________|
        // |      | Show codes only                         |
        // |      | Show descriptions only                  |
        // |      | Show both codes and descriptions        |
        // |________________________________________________|
        JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
        ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Fixed-Length Field Display Mode")));
        m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
        m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
        m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions");
        // Action listeners instead of item listeners, so choosing a mode runs actionPerformed and
        // marks the data as changed; the buttons are grouped later in setupPanel.
        m_FixFldDisplayCode.addActionListener(this);
        m_FixFldDisplayDesc.addActionListener(this);
        m_FixFldDisplayAll.addActionListener(this);
        ffDisplayPanel.add(m_FixFldDisplayCode);
        ffDisplayPanel.add(m_FixFldDisplayDesc);
        ffDisplayPanel.add(m_FixFldDisplayAll);
        //
        // Add all the components
        //
        editPanel.add(m_UseNewRecWizard);
        editPanel.add(ffDisplayPanel);

        JPanel ermPanel = new JPanel();

        if(eo.getEOBoolean("has_ermconsort", false) ) {
            Vector covDBNames = ErmConsortSQLUtil.getCoverageDBNames();
            // "none" is put first so no coverage database can be chosen; it matches the default
            // used when loading and saving.
            covDBNames.insertElementAt("none", 0);
            m_CovDB = new JComboBox(covDBNames);
            m_CovDB.addItemListener(this);
            ermPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            JLabel covDBLabel = computil.getJLabelFor("Coverage DB to associate with login", m_CovDB);
            ermPanel.add(covDBLabel);
            ermPanel.add(m_CovDB);
        }

        tabPanel = new JTabbedPane(JTabbedPane.TOP);

        tabPanel.addTab(m_String.getString("Setup"), appSetupPanel);
        tabPanel.addTab(m_String.getString("Login"), loginPanel);
        tabPanel.addTab(m_String.getString("Printing"), m_PrintingPanel);
        tabPanel.addTab(m_String.getString("Edit"), editPanel);
        tabPanel.addTab(m_String.getString("Holds"), m_HoldsPanel);
        tabPanel.addTab(m_String.getString("Modes"), m_modesPanel);
        tabPanel.addTab(m_String.getString("Images"), m_ImagePanel);
        // The Erm panel is always built but only added as a tab when the flag is set.
        if(eo.getEOBoolean("has_ermconsort", false) ) {
            tabPanel.addTab(m_String.getString("Erm"), ermPanel);
        }

        return tabPanel;
    }

    /**
     * Initialize the panel data.
     *
     */
    private final void setupPanel() {
        // Defaults when a key is absent: edit preferences off, demo mode on, both history counts
        // "5", new record wizard on.
        m_CanEditPrefs.setSelected(m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
        m_DemoMode.setSelected(m_OptFile.getBooleanValue(OptionKey.DEMO_MODE, true));
        m_RecentSearchText.setText(m_OptFile.getValue(OptionKey.RECENT_SEARCH_COUNT, "5"));
        m_RecentRecordText.setText(m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5"));
        m_UseNewRecWizard.setSelected(m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD, true));
        // Stored as the inverse of INITIALS_UP_FRONT; with the key absent the default true gives
        // bSaveInitPass false, so the prompt button is selected and the initials field disabled.
        boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT, true);
        m_InitialsUpFront.setSelected(!bSaveInitPass);
        m_ClearInitials.setSelected(m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
        m_ExitOnTimeout.setSelected(m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));
        m_sInitials = m_OptFile.getValue(OptionKey.INITIALS, "");
        m_Initials.setText(m_sInitials);
        m_Initials.setEnabled(bSaveInitPass);
        // Selecting this button fires itemStateChanged, which enables and focuses the initials
        // field when bSaveInitPass is true.
        m_SaveInitPass.setSelected(bSaveInitPass);

        if (bSaveInitPass) {
            m_Initials.requestFocus();  // Give initials field the focus
        }

        // Run on every setupPanel call, so the sub-panels reload after each reset.
        m_PrintingPanel.startPanel();
        m_HoldsPanel.startPanel();
        m_modesPanel.startPanel();

        m_FixFldDisplayBtnGroup = new ButtonGroup(); //defining a new button group to select one from three
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
        // "code" selects codes only, "desc" descriptions only, and "code_desc" or any other value
        // both; for example a stored "codes" shows both and save then writes "code_desc".
        String sDisplayMode = m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
        if (sDisplayMode.equals("code")) {
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
        } else if (sDisplayMode.equals("desc")) {
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
        } else if (sDisplayMode.equals("code_desc")) {
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
        } else {
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
        }

        m_ImagePanel.reset(m_OptFile);
        if(eo.getEOBoolean("has_ermconsort", false) ) {
            String db = m_OptFile.getValue(OptionKey.ERM_DB, "none");
            // For this non-editable combo box a stored name that is not in the list leaves the
            // current selection as it was.
            m_CovDB.setSelectedItem(db);
        }

        // Cleared last because the setSelected calls above fire item listeners that set the flag
        // to true.
        setDataChanged(false);
    }

    /**
     * Reset the panel with a new options file.
     *
     * @param   newOptionsFile     The new options file
     */
    public void reset(iiioptfile newOptionsFile) {
        // The sub-panels get the new file explicitly; then the first tab is shown and setupPanel
        // reloads every control from m_OptFile.
        super.reset(newOptionsFile);
        m_PrintingPanel.reset(newOptionsFile);
        m_HoldsPanel.reset(newOptionsFile);
        m_modesPanel.reset(newOptionsFile);
        m_TabPanel.setSelectedIndex(0);
        setupPanel();
    }

    /**
     * Return the modified options file data.
     *
     * @return  The options file.
     */
    public iiioptfile getOptionsFile() {
        // Saves when the flag is set, when the initials text differs from the value loaded, or
        // when the record count text differs from the file, and returns the same options file
        // object either way.
        if (isDataChanged() || !m_sInitials.equals(m_Initials.getText())
            || !m_RecentRecordText.getText().equals(m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5"))) {
            save();
        }

        return m_OptFile;
    }

    /**
     * Save the Manager Panel preferences.
     *
     */
    public void save() {
        System.out.println("save,managerpanel,beingcalled");
        // Booleans are written as "true" or "false" strings, which setupPanel reads back with
        // getBooleanValue.
        m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS, m_CanEditPrefs.isSelected() ? "true" : "false");
        m_OptFile.putValue(OptionKey.DEMO_MODE, m_DemoMode.isSelected() ? "true" : "false");
        // The counts are stored as typed, with no numeric check here.
        m_OptFile.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText());
        m_OptFile.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText());
        // The stored initials are left unchanged when the field holds exactly this literal.
        if(!m_Initials.getText().equals(";12")) m_OptFile.putValue(OptionKey.INITIALS, m_Initials.getText());
        m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, m_InitialsUpFront.isSelected() ? "true" : "false");
        // Must come after the write above: when prompting on startup the stored initials are
        // always cleared, whatever the field holds.
        if (m_InitialsUpFront.isSelected()) {
            m_OptFile.putValue(OptionKey.INITIALS, "");
        }
        m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, m_ClearInitials.isSelected() ? "true" : "false");
        m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT, m_ExitOnTimeout.isSelected() ? "true" : "false");
        m_PrintingPanel.save();
        m_HoldsPanel.save();
        m_modesPanel.save();
        // A null combo box, present only without the ERM flag, stores "none".
        m_OptFile.putValue(OptionKey.ERM_DB, m_CovDB == null? "none" : (String)m_CovDB.getSelectedItem());
        m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD, m_UseNewRecWizard.isSelected() ? "true" : "false");
        // When no button is selected the model is null, none of the branches match and the stored
        // display mode is left unchanged.
        ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
        if (model == m_FixFldDisplayCode.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code");
        } else if (model == m_FixFldDisplayDesc.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "desc");
        } else if (model == m_FixFldDisplayAll.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
        }
    }

    /**
     * Check if the editable options have been changed.
     *
     * @return  True if changed, else false.
     */
    public boolean isDataChanged() {
        // True if this panel or any of its three sub-panels has a pending change.
        if (super.isDataChanged() || m_PrintingPanel.isDataChanged() ||
            m_HoldsPanel.isDataChanged() || m_modesPanel.isDataChanged()) {
            return true;
        }

        return false;
    }

    /**
     * Handle ActionEvents from the text fields and the display mode buttons.
     *
     * @param   e       The ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Enter in the initials field moves to the clear-initials checkbox; Enter in the search
        // count moves to the record count and selects its text so typing replaces it.
        if (source == m_Initials) {
            m_ClearInitials.requestFocus();   // Move to the clear initials checkbox
        }
        else if (source == m_RecentSearchText) {
            m_RecentRecordText.requestFocus();
            m_RecentRecordText.selectAll();
        }

        // Every action source, including the three display mode buttons, marks the data as
        // changed.
        setDataChanged(true);
    }

    /**
     * This is call when the user checks or unchecks a checkbox on the panels.
     *
     * @param   itemevent   The event.  We're interested in the user clicked on
     *                      the password managment button and set the focus to
     *                      the initials field.
     */
    public void itemStateChanged(ItemEvent itemevent) {
        //
        // Disable and enable handling
        //
        Object source = itemevent.getSource();

        // Branches on the source only, not on whether the item was selected or deselected, so a
        // deselect event from a button runs that button's branch as well.
        if (source == m_SaveInitPass) {
            m_Initials.setEnabled(true);
            m_Initials.requestFocus();    // Give initials field the focus
        } else if (source == m_InitialsUpFront) {
            m_Initials.setEnabled(false);

        }

        // Any checkbox, radio button or combo box change marks the data as changed.
        setDataChanged(true);
    }

    /**
     * Called when exiting the panel.
     *
     * @return  true if okay to exit, else false
     */
    public boolean exit() {
        // The superclass can veto the exit before the initials are checked.
        if (!super.exit()) {
            return false;
        }

        //
        // If there are no initials then only way to exit is if the user
        // selects the "Prompt for initials", so select the radio button for them
        //
        String text = m_Initials.getText();
        if (text.length() == 0) {
            // Selecting the prompt button fires itemStateChanged, which disables the initials
            // field and marks the data as changed, so a later getOptionsFile saves it.
            m_InitialsUpFront.setSelected(true);
        }

        return true;
    }
}
