/*
 * Builds a tabbed options editor over a shared options file and keeps its controls and that file
 * in step. pack() creates every control and sub-panel once, then setupPanel() loads each value
 * from m_OptFile and clears the changed flag. The item and action listeners set the changed flag,
 * and getOptionsFile() calls save() when that flag or a text comparison shows an edit. save()
 * writes each control back as a string and then has the sub-panels save their own parts. pack()
 * must run before reset, save or getOptionsFile, since the controls stay null until it runs.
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

// Class for the manager options panel.
public class milsermanagerpanel extends miloptpanel
									implements ActionListener,
										   ItemListener
{
	/**
	 * Set once in the static initializer and used to look up the text of tab titles, labels and
	 * borders through getString.
	 */
	public static milstring m_String;			// String utility (singleton).

	/**
	 * Guards pack() so the layout is built at most once; a second call does nothing.
	 */
	private boolean m_bPacked;

	/**
	 * reset() selects index 0 of this pane, so reset() needs pack() to have run first.
	 */
	private JTabbedPane m_TabPanel;

	/**
	 * The two buttons share a ButtonGroup, so one is selected at a time; the item listener enables
	 * the initials field only for m_SaveInitPass.
	 */
	private JRadioButton m_InitialsUpFront;
	private JRadioButton m_SaveInitPass;

	/**
	 * These go into a ButtonGroup in setupPanel and map to the FIXFLD_DISPLAY_MODE values "code",
	 * "desc" and "code_desc".
	 */
	private JRadioButton m_FixFldDisplayCode;
	private JRadioButton m_FixFldDisplayDesc;
	private JRadioButton m_FixFldDisplayAll;
	private ButtonGroup  m_FixFldDisplayBtnGroup;

	/**
	 * Grouped in setupPanel and mapped to the BOX_DISPLAY_NOTE values "staff" and "public".
	 */
	private JRadioButton m_BoxDisplayStaffNote;
	private JRadioButton m_BoxDisplayPublicNote;
	private ButtonGroup  m_BoxDisplayNoteGroup;

	private JCheckBox m_ClearInitials;
	private JCheckBox m_ExitOnTimeout;
	private JCheckBox m_CanEditPrefs;
	private JCheckBox m_DemoMode;
	/**
	 * The history counts are kept as the raw typed text and are written to the options file
	 * unchanged.
	 */
	private JTextField m_RecentSearchText;
	private JTextField m_RecentRecordText;
	private JCheckBox m_ShowCheckinDialog;
	private JCheckBox m_EnableItemCreation;
	private JCheckBox m_LocationFromCheckin;
	private JCheckBox m_CheckinBoundUseCheckinLoc;
	private JCheckBox m_PromptClaim;
	private JCheckBox m_Supplement;
	private JCheckBox m_WeakBinding;
	private JCheckBox m_AutoPrintPull;
	private JCheckBox m_ClaimAll;
	private JCheckBox m_UseNewRecWizard;
	private JCheckBox m_ShowCheckinDialogForSici;
	private JCheckBox m_Use1stOrderWhenClaiming;
	private JTextField m_Initials;
    /**
     * Created only when the has_ermconsort check is true; every read of it sits behind the same
     * check.
     */
    private JComboBox  m_CovDB;

	/**
	 * Initials as loaded by the last setupPanel; getOptionsFile compares the field text with this
	 * to spot an edit that was never confirmed with Enter.
	 */
	private String m_sInitials;
	private String m_sPassword;

	// Logo panel.
	private resourcepanel m_ImagePanel;
    
    /**
     * These four sub-panels share the options file: setupPanel starts each one, reset resets each
     * one, and isDataChanged consults each one.
     */
    private milmgrprintingtabpanel m_PrintingPanel;
	private mgroptholdspanel m_HoldsPanel;
	private ModeOptionsPanel	m_modesPanel;

	private MilserModesAndTabs.TabsPanel m_TabsPanel;
    
	// Static initializer.
	static
	{
		// Runs once when the class loads, so m_String exists before any instance builds its
		// labels.
		m_String = milstring.getInstance();
	}

	// Constructor.
	public milsermanagerpanel(iiioptfile optFile)
	{
		super(optFile);

		// Every control starts null and is created only in pack(), so setupPanel, save and the
		// listeners rely on pack() having run.
		m_bPacked = false;
		m_TabPanel = null;

		m_InitialsUpFront = null;
		m_SaveInitPass = null;

		m_FixFldDisplayCode = null;
		m_FixFldDisplayDesc = null;
		m_FixFldDisplayAll  = null;
		m_FixFldDisplayBtnGroup = null;

		m_BoxDisplayStaffNote   = null;
		m_BoxDisplayPublicNote  = null;
		m_BoxDisplayNoteGroup  = null;

		m_ClearInitials = null;
		m_CanEditPrefs = null;
		m_DemoMode = null;
		m_RecentSearchText = null;
		m_RecentRecordText = null;
		m_ShowCheckinDialog = null;
		m_EnableItemCreation = null;
		m_LocationFromCheckin = null;
		m_CheckinBoundUseCheckinLoc = null;
		m_PromptClaim = null;
		m_Supplement = null;
		m_WeakBinding = null;
	    m_AutoPrintPull = null;
	    m_ClaimAll = null;
        m_UseNewRecWizard = null;
        m_ShowCheckinDialogForSici = null;
        m_Use1stOrderWhenClaiming = null;

		m_Initials = null;
		m_sInitials = null;
		m_sPassword = null;

        m_ImagePanel = null;
        m_PrintingPanel = null;

	    // Put us on the registration list (so we get notified).
	    UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
	}

	// Pack the options panel.
	public void pack()
	{
		// Sets the flag first, so repeated calls add no second tab pane to this panel.
		if (!m_bPacked) {
			m_bPacked = true;

			// Set our layout manager.
			setLayout(new BorderLayout());

			// Get the options tab panel.
			m_TabPanel = getOptionsTabPanel();

			// Add our panel stuff.
			add(m_TabPanel, BorderLayout.CENTER);

			// Must follow getOptionsTabPanel, because it fills the controls that call creates.
			setupPanel();
		}
	}

	// Get the options tab panel.
	private JTabbedPane getOptionsTabPanel()
	{
		// Setup tab: a vertical stack of check boxes with 5 as the stacklayout argument.
		JPanel appSetupPanel = new JPanel();
		appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		appSetupPanel.setLayout(new stacklayout(5));

		// Each check box registers this panel as its ItemListener, so any toggle, including a
		// programmatic one, sets the changed flag.
		m_CanEditPrefs = computil.getJCheckbox("&Login can edit preferences");
		m_CanEditPrefs.addItemListener(this);

		m_DemoMode = computil.getJCheckbox("Show &record number in brief record display");
		m_DemoMode.addItemListener(this);

		m_ShowCheckinDialog = computil.getJCheckbox("Always show check-in &dialog");
		m_ShowCheckinDialog.addItemListener(this);

		m_EnableItemCreation = computil.getJCheckbox("Allow &item creation");
		m_EnableItemCreation.addItemListener(this);

		m_LocationFromCheckin = computil.getJCheckbox("Take item location from checkin record");
		m_LocationFromCheckin.addItemListener(this);

		m_CheckinBoundUseCheckinLoc = computil.getJCheckbox("For checkin bound, get item location from checkin");
		m_CheckinBoundUseCheckinLoc.addItemListener(this);

		m_PromptClaim = computil.getJCheckbox("&Prompt to generate claims during check-in");
		m_PromptClaim.addItemListener(this);

		m_Supplement = computil.getJCheckbox("&Add supplements and indexes");
		m_Supplement.addItemListener(this);

		m_WeakBinding = computil.getJCheckbox("&Enable Weak Binding");
		m_WeakBinding.addItemListener(this);

		m_AutoPrintPull = computil.getJCheckbox("Show Pop&up for Print Pull Slip");
		m_AutoPrintPull.addItemListener(this);

		m_ClaimAll = computil.getJCheckbox("Show '&Claim All' button in Claiming mode");
		m_ClaimAll.addItemListener(this);

		m_Use1stOrderWhenClaiming = computil.getJCheckbox("Use 1st order record when claiming");
		m_Use1stOrderWhenClaiming.addItemListener(this);

		m_UseNewRecWizard = computil.getJCheckbox("Use &wizard to create new records");
		m_UseNewRecWizard.addItemListener(this);

		// The SISAC box is always added here, but setupPanel hides and disables it when the
		// sici_tag lookup is empty.
		m_ShowCheckinDialogForSici = computil.getJCheckbox("Alway&s show check-in dialog during SISAC checkin.");
		m_ShowCheckinDialogForSici.addItemListener(this);

		appSetupPanel.add(m_CanEditPrefs);
		appSetupPanel.add(m_DemoMode);
		appSetupPanel.add(m_ShowCheckinDialog);
		appSetupPanel.add(m_ShowCheckinDialogForSici);
		appSetupPanel.add(m_EnableItemCreation);
		appSetupPanel.add(m_LocationFromCheckin);
		appSetupPanel.add(m_CheckinBoundUseCheckinLoc);
		// The prompt-claim box is always created, loaded and saved; it is only left off the layout
		// when the has_ser_claim lookup returns exactly "false".
		if (!(((String) eo.getEO("has_ser_claim", "b", "true"))).equals("false")) {
			appSetupPanel.add(m_PromptClaim);
		}
		appSetupPanel.add(m_Supplement);
		appSetupPanel.add(m_WeakBinding);
		appSetupPanel.add(m_AutoPrintPull);
		appSetupPanel.add(m_ClaimAll);
		appSetupPanel.add(m_Use1stOrderWhenClaiming);

		// With a gridx of -1, which is GridBagConstraints.RELATIVE, each add goes to the next
		// column of the current row: search label at (0,0), field at (1,0), and after gridy++ the
		// record label at (0,1) and its field at (1,1).
		iiipanel recentSearchPanel = new iiipanel(new GridBagLayout());
		m_RecentSearchText = new JTextField(5);
		JLabel recentSearchLabel = computil.getJLabelFor("Rece&nt Search history:", m_RecentSearchText);
		// Pressing Enter here moves focus to the record field (see actionPerformed); the record
		// field has no listener, so getOptionsFile finds its edits by comparing text.
		m_RecentSearchText.addActionListener(this);

		m_RecentRecordText = new JTextField(5);
		JLabel recentRecordLabel = computil.getJLabelFor("Recent Record &history:", m_RecentRecordText);

		iiigbc gbc = new iiigbc(-1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0);
		recentSearchPanel.add(recentSearchLabel, gbc);
		recentSearchPanel.add(m_RecentSearchText, gbc);
		gbc.gridy++;
		recentSearchPanel.add(recentRecordLabel, gbc);
		recentSearchPanel.add(m_RecentRecordText, gbc);

 		appSetupPanel.add(recentSearchPanel);

		// Login tab, stacked with 6 as the stacklayout argument.
		JPanel loginPanel = new JPanel();
		loginPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		loginPanel.setLayout(new stacklayout(6));

		// The initials radio buttons and check boxes.
		m_InitialsUpFront = computil.getJRadioButton("&Prompt for initials on startup");
		m_SaveInitPass = computil.getJRadioButton("&Associate initials and password with login");
		// Grouping makes the two choices exclusive; setupPanel selects exactly one of them from
		// INITIALS_UP_FRONT.
		ButtonGroup InitialGroup = new ButtonGroup();
		InitialGroup.add(m_InitialsUpFront);
		InitialGroup.add(m_SaveInitPass);
		// Both radios report to itemStateChanged, which enables or disables m_Initials.
		m_SaveInitPass.addItemListener(this);
		m_InitialsUpFront.addItemListener(this);

		m_ClearInitials = computil.getJCheckbox("Clear initials on keyboard &timeout");
		m_ClearInitials.addItemListener(this);

		// Loaded from and saved to EXIT_ON_TIMEOUT.
		m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
		m_ExitOnTimeout.addItemListener(this);

    // Initials text field.
		m_Initials = new JTextField(5);
		// Enter here only sets the changed flag; typed text without Enter is caught by the
		// m_sInitials comparison in getOptionsFile.
		m_Initials.addActionListener(this);

    JPanel assocPanel = new JPanel(new FlowLayout());
    ((FlowLayout) assocPanel.getLayout()).setAlignment(
        FlowLayout.LEFT);
    JPanel assocPanel1 = new JPanel(new FlowLayout());
    ((FlowLayout) assocPanel1.getLayout()).setAlignment(
        FlowLayout.LEFT);

		JLabel initialsLabel = computil.getJLabelFor("Initials to associate with login",
			m_Initials);
    assocPanel.add(initialsLabel);
    assocPanel.add(m_Initials);

		// Add all the pretty stuff.
		loginPanel.add(m_ClearInitials);
		loginPanel.add(m_ExitOnTimeout);
		loginPanel.add(m_InitialsUpFront);
		loginPanel.add(m_SaveInitPass);
    loginPanel.add(assocPanel);
    loginPanel.add(assocPanel1);

		// Create the printing tab panel.
		m_PrintingPanel = new milmgrprintingtabpanel(m_OptFile);

		m_HoldsPanel = new mgroptholdspanel(m_OptFile);
        
		m_modesPanel = new ModeOptionsPanel(m_OptFile);
		// Obtained from a factory method rather than constructed here, but it is started, reset
		// and saved like the other sub-panels.
		m_TabsPanel = MilserModesAndTabs.getTabsPanel(m_OptFile);

		// The image panel accepts only gif, jpg and jpeg files and is started right away;
		// setupPanel reloads it through reset(m_OptFile).
		m_ImagePanel = new resourcepanel(2, m_OptFile);
		String [] imageExtensions = { "gif", "jpg", "jpeg"};
		m_ImagePanel.setFileFilter(imageExtensions);
		m_ImagePanel.startPanel();
        
        JPanel editPanel = new JPanel();
        editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        editPanel.setLayout(new stacklayout(5));
		editPanel.add(m_UseNewRecWizard);
                
        // radio buttons for choosing what note gets display on checkin card
        JPanel boxDisplayPanel = new JPanel(new GridBagLayout());
        boxDisplayPanel.setBorder(BorderFactory.createEtchedBorder());
        m_BoxDisplayStaffNote = computil.getJRadioButton("Staff note");
        m_BoxDisplayPublicNote = computil.getJRadioButton("Public note");
        // The post-increments place the controls on a grid: label at (0,0), x becomes 1; staff
        // note at (1,0), y becomes 1; public note at (1,1), spanning 2 columns.
        int x = 0, y = 0;
        JLabel label = new JLabel(m_String.getString("Display which box note on checkin card:"));
        boxDisplayPanel.add(label,
                new iiigbc(x++, y, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        boxDisplayPanel.add(m_BoxDisplayStaffNote,
            new iiigbc(x, y++, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        boxDisplayPanel.add(m_BoxDisplayPublicNote,
            new iiigbc(x, y, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH));
        editPanel.add(boxDisplayPanel);

        // radio button group for setting fixed length field display mode
        JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
        ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(
            m_String.getString("Fixed-Length Field Display Mode")));
        m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
        m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
        m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions");
		// Action listeners fire on user clicks only, so setupPanel's ButtonGroup.setSelected calls
		// do not set the changed flag for these buttons.
		m_FixFldDisplayCode.addActionListener(this);
		m_FixFldDisplayDesc.addActionListener(this);
		m_FixFldDisplayAll.addActionListener(this);
        ffDisplayPanel.add(m_FixFldDisplayCode);
        ffDisplayPanel.add(m_FixFldDisplayDesc);
        ffDisplayPanel.add(m_FixFldDisplayAll);
        editPanel.add(ffDisplayPanel);
        
        JPanel ermPanel = new JPanel(); 
        if ((eo.getEOBoolean("has_ermconsort", false))) {
        	Vector covDBNames = ErmConsortSQLUtil.getCoverageDBNames();
			// Index 0 holds "none", which matches the ERM_DB default in setupPanel, so a login
			// without a coverage DB still has a valid selection.
			covDBNames.insertElementAt("none", 0); // Entry for no associated coverage DB
			m_CovDB = new JComboBox(covDBNames);
			ermPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			JLabel covDBLabel = computil.getJLabelFor("Coverage DB to associate with login",
				m_CovDB);
		    ermPanel.add(covDBLabel);
		    ermPanel.add(m_CovDB);
        }

		// Finally create the overall options panel.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab(m_String.getString("Setup"), appSetupPanel);
		tabbedPane.addTab(m_String.getString("Login"), loginPanel);
		tabbedPane.addTab(m_String.getString("Printing"), m_PrintingPanel);
        tabbedPane.addTab(m_String.getString("Edit"), editPanel);
		tabbedPane.addTab(m_String.getString("Holds"), m_HoldsPanel);
		tabbedPane.addTab(m_String.getString("Modes"), m_modesPanel);
		tabbedPane.addTab(m_String.getString("Tabs"), m_TabsPanel);
		tabbedPane.addTab(m_String.getString("Images"), m_ImagePanel);
        if ((eo.getEOBoolean("has_ermconsort", false))) {
			tabbedPane.addTab(m_String.getString("Erm"), ermPanel);
        }

		return tabbedPane;
	}

	// Setup the panel with whatever is in our options file.
	private final void setupPanel()
	{
		// Each box takes the default given here when the option is absent, and the defaults
		// differ, for example false here and true for WEAK_BINDING.
		m_CanEditPrefs.setSelected(m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
		m_WeakBinding.setSelected(m_OptFile.getBooleanValue(OptionKey.WEAK_BINDING, true));
		// Stored inverted: the box is checked when AUTO_PRINT_PULL is false or absent, and save
		// writes "true" when the box is unchecked.
		m_AutoPrintPull.setSelected(!m_OptFile.getBooleanValue(OptionKey.AUTO_PRINT_PULL, false));
		m_ClaimAll.setSelected(m_OptFile.getBooleanValue(OptionKey.CLAIM_ALL, true));
		m_Use1stOrderWhenClaiming.setSelected(m_OptFile.getBooleanValue(OptionKey.USE_FIRST_ORDER, true));
		m_UseNewRecWizard.setSelected(m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD, false));
		m_ShowCheckinDialogForSici.setSelected(m_OptFile.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, false));
		// The SISAC option is only shown when a sici tag is configured.
		String sSici = (String) eo.getEO("sici_tag", "c", "");
		if (sSici.length() > 0) {
			m_ShowCheckinDialogForSici.setEnabled(true);
			m_ShowCheckinDialogForSici.setVisible(true);
		} else {
			m_ShowCheckinDialogForSici.setEnabled(false);
			m_ShowCheckinDialogForSici.setVisible(false);
		}
		m_DemoMode.setSelected(m_OptFile.getBooleanValue(OptionKey.DEMO_MODE, true));
		m_RecentSearchText.setText(m_OptFile.getValue(OptionKey.RECENT_SEARCH_COUNT, "5"));
		m_RecentRecordText.setText(m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5"));
		m_ShowCheckinDialog.setSelected(m_OptFile.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG, false));
		m_EnableItemCreation.setSelected(m_OptFile.getBooleanValue(OptionKey.ENABLE_ITEM_CREATION, true));
		m_LocationFromCheckin.setSelected(m_OptFile.getBooleanValue(OptionKey.LOCATION_FROM_CHECKIN, true));
		m_CheckinBoundUseCheckinLoc.setSelected(m_OptFile.getBooleanValue(OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, false));
		m_PromptClaim.setSelected(m_OptFile.getBooleanValue(OptionKey.PROMPT_CLAIM, true));
		m_Supplement.setSelected(m_OptFile.getBooleanValue(OptionKey.SUPPLEMENT_INDEX, true));

		// bSaveInitPass is the inverse of INITIALS_UP_FRONT. For example, if the option is absent
		// the value is false, so bSaveInitPass is true and the associate radio is selected with
		// the initials field enabled and focused.
		boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT, false);
		m_InitialsUpFront.setSelected(!bSaveInitPass);
		m_ClearInitials.setSelected(m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
		m_ExitOnTimeout.setSelected(m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));

		// Stores the snapshot that getOptionsFile compares against the field text.
		m_sInitials  = m_OptFile.getValue(OptionKey.INITIALS, "");
		m_sPassword  = m_OptFile.getValue(OptionKey.PASSWORD, "");
		m_Initials.setText(m_sInitials);
		m_Initials.setEnabled(bSaveInitPass);
		m_SaveInitPass.setSelected(bSaveInitPass);
		if (bSaveInitPass) {
			m_Initials.requestFocus();
		}

		// Runs on every setupPanel, so a reset also restarts the sub-panels after they are reset.
		m_PrintingPanel.startPanel();
		m_HoldsPanel.startPanel();
		m_modesPanel.startPanel();
		m_TabsPanel.startPanel();

        // A new group is built on each load, so the three buttons stay mutually exclusive after
        // setupPanel runs again.
        m_FixFldDisplayBtnGroup = new ButtonGroup();
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
        String sDisplayMode = m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
        // "code" selects codes only and "desc" selects descriptions only; "code_desc" and any
        // other or unknown value select the combined button.
        if (sDisplayMode.equals("code"))
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
        else if (sDisplayMode.equals("desc"))
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
        else if (sDisplayMode.equals("code_desc"))
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
        else
            m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);

        m_BoxDisplayNoteGroup = new ButtonGroup();
        m_BoxDisplayNoteGroup.add(m_BoxDisplayStaffNote);
        m_BoxDisplayNoteGroup.add(m_BoxDisplayPublicNote);
        // Only "staff" selects the staff note; "public", a missing value or any other text selects
        // the public note.
        String sDisplayNote = m_OptFile.getValue(OptionKey.BOX_DISPLAY_NOTE, "public");
        if (sDisplayNote.equals("staff"))
            m_BoxDisplayNoteGroup.setSelected(m_BoxDisplayStaffNote.getModel(), true);
        else if (sDisplayNote.equals("public"))
            m_BoxDisplayNoteGroup.setSelected(m_BoxDisplayPublicNote.getModel(), true);
        else
            m_BoxDisplayNoteGroup.setSelected(m_BoxDisplayPublicNote.getModel(), true);

		// The image panel is reloaded from the same file as the other controls.
		m_ImagePanel.reset(m_OptFile);

        if ((eo.getEOBoolean("has_ermconsort", false))) {
			String db = m_OptFile.getValue(OptionKey.ERM_DB, "none");
			// For an uneditable JComboBox, an ERM_DB value that is not in the list leaves the
			// current selection as it is.
			m_CovDB.setSelectedItem(db);
		}

		// Cleared last, because the setSelected calls above fire item events that set the flag;
		// otherwise a fresh load would look like a user edit.
		setDataChanged(false);
	}

	// Reset our panel's settings.
	public void reset(iiioptfile optFile)
	{
		// Order matters: the sub-panels reset against the new file first, then the Setup tab is
		// shown, then setupPanel reloads every control and restarts the sub-panels.
		super.reset(optFile);

		m_PrintingPanel.reset(optFile);
		m_HoldsPanel.reset(optFile);
		m_modesPanel.reset(optFile);
		m_TabsPanel.reset(optFile);
		m_TabPanel.setSelectedIndex(0);
		setupPanel();
	}

	// Get the options file that we're dealing with.
	public iiioptfile getOptionsFile()
	{
		// Saves when the changed flag is set, when the initials text differs from the loaded
		// snapshot, or when the record-count text differs from the stored value; the file is
		// returned either way.
		if (isDataChanged() || (!m_sInitials.equals(m_Initials.getText()))
			|| (!m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT, "5").equals(m_RecentRecordText.getText()))) {
			save();
		}

		return m_OptFile;
	}

	// Save our information.
	public void save()
	{
		// Writes a trace line to standard output on each save.
		System.out.println("save,managerpanel,beingcalled");

		m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS, (m_CanEditPrefs.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.DEMO_MODE, (m_DemoMode.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText());
		m_OptFile.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText());
		m_OptFile.putValue(OptionKey.SHOW_CHECKIN_DIALOG, (m_ShowCheckinDialog.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.ENABLE_ITEM_CREATION, (m_EnableItemCreation.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.LOCATION_FROM_CHECKIN, (m_LocationFromCheckin.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, (m_CheckinBoundUseCheckinLoc.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.PROMPT_CLAIM, (m_PromptClaim.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.SUPPLEMENT_INDEX, (m_Supplement.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.WEAK_BINDING, (m_WeakBinding.isSelected() ? "true" : "false"));

		// Inverse of the box state, matching the inverted load in setupPanel.
		m_OptFile.putValue(OptionKey.AUTO_PRINT_PULL, (m_AutoPrintPull.isSelected() ? "false" : "true"));
		m_OptFile.putValue(OptionKey.CLAIM_ALL, (m_ClaimAll.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.USE_FIRST_ORDER, (m_Use1stOrderWhenClaiming.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD, (m_UseNewRecWizard.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, (m_ShowCheckinDialogForSici.isSelected() ? "true" : "false"));

		// Don't store the ";12" text as initials.
		if (!m_Initials.getText().equals(";12")) {
			m_OptFile.putValue(OptionKey.INITIALS, m_Initials.getText());
		}

		// Save the state of the radio buttons and check boxes.
		m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, (m_InitialsUpFront.isSelected() ? "true"  : "false"));
		m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, (m_ClearInitials.isSelected() ? "true" : "false"));
		m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT, (m_ExitOnTimeout.isSelected() ? "true" : "false"));

		// handle the situations where we are not associating init/pass with login
		if (m_InitialsUpFront.isSelected()) {
			// This runs after the INITIALS write above, so prompting up front always leaves both
			// INITIALS and PASSWORD empty, whatever the field holds.
			m_OptFile.putValue(OptionKey.INITIALS, "");
			m_OptFile.putValue(OptionKey.PASSWORD, "");
		}

		// Printing, holds and modes save here; the tabs panel saves after the ERM value.
		m_PrintingPanel.save();
		m_HoldsPanel.save();
		m_modesPanel.save();

        if ((eo.getEOBoolean("has_ermconsort", false))) {
			// Writes "none" when the first entry is chosen.
			m_OptFile.putValue(OptionKey.ERM_DB, (String) m_CovDB.getSelectedItem());
		}

		m_TabsPanel.save();

        // save the setting of the 'display fixed field data' option
        ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
        if (model == m_FixFldDisplayCode.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code");
        }
        else if (model == m_FixFldDisplayDesc.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "desc");
        }
        else if (model == m_FixFldDisplayAll.getModel()) {
            m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
        }

        // save the setting for which box note to display
        model = m_BoxDisplayNoteGroup.getSelection();
        if (model == m_BoxDisplayStaffNote.getModel()) {
            m_OptFile.putValue(OptionKey.BOX_DISPLAY_NOTE, "staff");
        }
        else if (model == m_BoxDisplayPublicNote.getModel()) {
            m_OptFile.putValue(OptionKey.BOX_DISPLAY_NOTE, "public");
        }
	}

	// Determine if any of the choices on this form have changed.
	public boolean isDataChanged()
	{
		// True if this panel's own flag or any of the four sub-panels reports a change; the check
		// stops at the first true.
		return (super.isDataChanged()
			|| m_PrintingPanel.isDataChanged()
            || m_HoldsPanel.isDataChanged()
			|| m_modesPanel.isDataChanged()
			|| m_TabsPanel.isDataChanged());
	}

	// Action listener.
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Enter in the search field moves focus to the record field and selects its text so typing
		// replaces it; every action event, including the fixed-field radios and the initials
		// field, sets the changed flag.
		if (source == m_RecentSearchText) {
			m_RecentRecordText.requestFocus();
			m_RecentRecordText.selectAll();
		}
		setDataChanged(true);
	}

	// Item state change listener.
	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getSource();

		// A switch of the radios sends the deselect event of the old button before the select
		// event of the new one, so the last call to m_Initials.setEnabled matches the selected
		// radio.
		if (source == m_SaveInitPass) {
			m_Initials.setEnabled(true);
			m_Initials.requestFocus();
			} else if (source == m_InitialsUpFront) {
				m_Initials.setEnabled(false);
			}
		setDataChanged(true);
	}

	/**
	 * Returns false only when the base class refuses to exit. Empty initials switch the choice to
	 * prompting at startup, which through itemStateChanged disables the field and sets the changed
	 * flag.
	 */
	public boolean exit() {
    if (!super.exit())
      return (false);

    String s = m_Initials.getText();
    if (s.length() == 0)
      m_InitialsUpFront.setSelected(true);

    return (true);
	}

	public void prepareForGc()
	{
	}
}
