/*
 * Builds and drives the manager options editor: a tabbed panel whose own tabs (setup, login, edit
 * and, when enabled, ERM) edit values in the shared options file, alongside sub-panels for
 * printing, holds, modes, images, data exchange and web master that read and write the same file.
 * pack must run first; it builds the tabs once, then setupPanel loads every control from the file
 * and clears the changed flag. Listeners mark the panel changed on user edits. getOptionsFile
 * calls save when a change is detected, and save writes the controls back as option strings. reset
 * reloads everything for another file.
 */
package com.taltalix;

import com.taltalix.jload.JLoadOptionsPanel;
import com.taltalix.jload.JLoadType;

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
 * The manager component of the options section of the MilAdminPanel.
 *
 *@see     miloptpanel
 *@see MilAdminPanel
 */
public class MilAdminManagerPanel extends miloptpanel implements ActionListener, ItemListener
{
	public static milstring m_String = milstring.getInstance();
	/**
	 * Guards pack so the components and tabs are built only once per instance.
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
	private JTextField m_Initials = null;
	/**
	 * Initials text as loaded by setupPanel; getOptionsFile compares the field against it to catch
	 * typing that never fired an action event. It stays null until pack has run.
	 */
	private String m_sInitials = null;
	private resourcepanel m_ImagePanel = null;
	/**
	 * Stays null unless the has_ermconsort flag is on, so every use must be guarded by that flag
	 * or by a null check.
	 */
	private JComboBox m_CovDB = null;
	private milmgrprintingtabpanel m_PrintingPanel;
	private mgroptholdspanel m_HoldsPanel;
	private ModeOptionsPanel m_modesPanel;
	private JLoadOptionsPanel m_DataExchangeOptionsPanel;
	private JLoadOptionsPanel m_WebMasterOptionsPanel;

	/**
	 * Constructor.
	 *@param optFile the iiioptfile object representing the
	 * options file being edited.
	 */
	public MilAdminManagerPanel(iiioptfile optFile)
	{
		super(optFile);
		// Registers a UIManager property change listener built around this panel, so the panel is
		// notified of look-and-feel property changes for as long as UIManager holds the listener.
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
	}

	/**
	 * Creates the panel.
	 */
	public void pack()
	{
		// Repeated calls do nothing, so reloading values for another file must go through reset,
		// not pack.
		if (!m_bPacked)
		{
			m_bPacked = true;
			setLayout(new BorderLayout());
			m_TabPanel = getOptionsTabPanel();
			add(m_TabPanel, BorderLayout.CENTER);
			setupPanel();
		}
	}
	/**
	 * returns a tab panel for all the current options.
	 * @return JTabbedPane the tabbed pane
	 */
	private JTabbedPane getOptionsTabPanel()
	{
		JPanel appSetupPanel = new JPanel();
		appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		appSetupPanel.setLayout(new stacklayout(5));
		m_CanEditPrefs = computil.getJCheckbox("&Login can edit preferences");
		m_CanEditPrefs.addItemListener(this);
		m_DemoMode = computil.getJCheckbox("&Show record number in brief record display");
		m_DemoMode.addItemListener(this);
		appSetupPanel.add(m_CanEditPrefs);
		appSetupPanel.add(m_DemoMode);
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints(0,0,1,1,10,30,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0);
			g = new GridBagConstraints(1,0,1,1,10,30,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0);

		GridBagLayout gridBag2 = new GridBagLayout();
		iiipanel recentRecordPanel = new iiipanel(gridBag2);
		appSetupPanel.add(recentRecordPanel);
		JPanel loginPanel = new JPanel();
		loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		loginPanel.setLayout(new stacklayout(6));
		m_InitialsUpFront = computil.getJRadioButton("&Prompt for initials on startup");
		m_SaveInitPass    = computil.getJRadioButton("&Associate initials and password with login");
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

		m_PrintingPanel = new milmgrprintingtabpanel(m_OptFile);
		m_HoldsPanel	= new mgroptholdspanel(m_OptFile);
		m_modesPanel	= new ModeOptionsPanel(m_OptFile);
		m_DataExchangeOptionsPanel = new JLoadOptionsPanel(m_OptFile);
		m_WebMasterOptionsPanel = new JLoadOptionsPanel(m_OptFile, JLoadType.WEB_MASTER);
		// The image resource panel is limited to gif, jpg and jpeg files by the filter set on the
		// next lines, and it is started here rather than in setupPanel.
		m_ImagePanel = new resourcepanel(7, m_OptFile);
		String[] imageExtensions = new String[] { "gif", "jpg", "jpeg"};
		m_ImagePanel.setFileFilter(imageExtensions);
		m_ImagePanel.startPanel();

		JPanel editPanel = new JPanel();
		new iiigbc( 0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0,0,5,0),
					0,
					0);
		editPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		editPanel.setLayout(new stacklayout(5));
		JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
		ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Fixed-Length Field Display Mode")));
		m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
		m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
		m_FixFldDisplayAll  = computil.getJRadioButton("Show both codes and descriptions");
		m_FixFldDisplayCode.addActionListener(this);
		m_FixFldDisplayDesc.addActionListener(this);
		m_FixFldDisplayAll.addActionListener(this);
		ffDisplayPanel.add(m_FixFldDisplayCode);
		ffDisplayPanel.add(m_FixFldDisplayDesc);
		ffDisplayPanel.add(m_FixFldDisplayAll);
		editPanel.add(ffDisplayPanel);
		JPanel ermPanel = new JPanel();
		if (eo.getEOBoolean("has_ermconsort", false))
		{
			// The combo lists the coverage database names with "none" inserted first, so it also
			// contains the "none" default that setupPanel selects when the file has no ERM_DB
			// value.
			Vector covDBNames = ErmConsortSQLUtil.getCoverageDBNames();
			covDBNames.insertElementAt("none", 0);
			m_CovDB = new JComboBox(covDBNames);
			ermPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			JLabel covDBLabel = computil.getJLabelFor("Coverage DB to associate with login", m_CovDB);
			ermPanel.add(covDBLabel);
			ermPanel.add(m_CovDB);
		}

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab(m_String.getString("Setup"), appSetupPanel);
		tabbedPane.addTab(m_String.getString("Login"), loginPanel);
		tabbedPane.addTab(m_String.getString("Printing"), m_PrintingPanel);
		tabbedPane.addTab(m_String.getString("Edit"), editPanel);		
		tabbedPane.addTab(m_String.getString("Holds"),m_HoldsPanel);
		tabbedPane.addTab(m_String.getString("Modes"),m_modesPanel);
		tabbedPane.addTab(m_String.getString("Images"), m_ImagePanel);
		// The Data Exchange panel is always created, started, reset and saved; this flag only
		// decides whether its tab is shown.
		if (eo.getEOBoolean("deploy_rwrecs", false))
			tabbedPane.addTab(m_String.getString("Data Exchange"), m_DataExchangeOptionsPanel);
		tabbedPane.addTab(m_String.getString("Web Master"), m_WebMasterOptionsPanel);
		if (eo.getEOBoolean("has_ermconsort", false))
			tabbedPane.addTab(m_String.getString("Erm"), ermPanel);
		return tabbedPane;
	}

	private final void setupPanel()
	{
		m_CanEditPrefs.setSelected(m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
		// Defaults differ per option: CAN_EDIT_PREFS is off when absent, DEMO_MODE is on when
		// absent.
		m_DemoMode.setSelected(m_OptFile.getBooleanValue(OptionKey.DEMO_MODE, true));
		// Derived from INITIALS_UP_FRONT, which defaults to true: with no value in the file,
		// bSaveInitPass is false, the up-front radio is selected and the initials field is
		// disabled; with "false" stored, the association radio is selected and the field is
		// enabled.
		boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT, true);
		m_InitialsUpFront.setSelected(!bSaveInitPass);
		m_ClearInitials.setSelected(m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
		m_ExitOnTimeout.setSelected(m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));
		m_sInitials = m_OptFile.getValue(OptionKey.INITIALS, "");
		m_Initials.setText(m_sInitials);
		m_Initials.setEnabled(bSaveInitPass);
		m_SaveInitPass.setSelected(bSaveInitPass);
		if (bSaveInitPass)
			m_Initials.requestFocus();
		// The sub-panels are started here, so they are started again on every reset.
		m_PrintingPanel.startPanel();
		m_HoldsPanel.startPanel();
		m_modesPanel.startPanel();
		m_DataExchangeOptionsPanel.startPanel();
		m_WebMasterOptionsPanel.startPanel();
		m_FixFldDisplayBtnGroup = new ButtonGroup();
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
		// "code" selects codes only and "desc" descriptions only; "code_desc", a missing value or
		// any unrecognised string falls back to showing both.
		String sDisplayMode = m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
		if (sDisplayMode.equals("code") )
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
		else if (sDisplayMode.equals("desc") )
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
		else if (sDisplayMode.equals("code_desc") )
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
		else
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);

		m_ImagePanel.reset(m_OptFile);
		if (eo.getEOBoolean("has_ermconsort", false))
		{
			String db = m_OptFile.getValue(OptionKey.ERM_DB, "none");
			m_CovDB.setSelectedItem(db);
		}	
		// The setSelected calls above fire itemStateChanged, which marks the panel changed;
		// clearing the flag last keeps a freshly loaded file from counting as edited.
		setDataChanged(false);
	}

	/**
	 * Resets the object to the state appropriate for the given options file.
	 * @param optFile the iiioptfile object representing the options file
	 * being viewed.
	 */
	public void reset(iiioptfile optFile)
	{
		super.reset(optFile);
		m_PrintingPanel.reset(optFile);
		m_HoldsPanel.reset(optFile);
		m_modesPanel.reset(optFile);
		// The view returns to the first tab before the controls are reloaded from the new file.
		m_TabPanel.setSelectedIndex(0);
		m_DataExchangeOptionsPanel.reset(optFile);
		m_WebMasterOptionsPanel.reset(optFile);
		setupPanel();
	}
	
	/**
	 * Returns the options file when it is wanted by the parent panel.
	 * @return iiioptfile the file currently being edited.
	 */
	public iiioptfile getOptionsFile()
	{
		// Typing in the initials field only fires an action event on Enter, so the text is also
		// compared with the loaded value. This dereferences m_sInitials and the components, so
		// pack must have run first.
		if (isDataChanged() || !m_sInitials.equals(m_Initials.getText()))
		{
			save();
		}
		return m_OptFile;
	}

	private boolean checkInitOK(String sInit, String sPassword)
	{
		try
		{
			new user(sInit,sPassword);
			return true;
		}
		catch(IllegalArgumentException e)
		{
			milmsgbox mbox = new milmsgbox( m_String.getString("Invalid Initials or Password."));
			mbox.addMessage(m_String.getString("Your intials and password will not be saved."));
			mbox.showDialog(this);
		}
		return false;
	}
	/**
	 * Saves the options from the panel being edited in the options file.
	 */
	public void save()
	{
		System.out.println("save,managerpanel,beingcalled");
		// Booleans are stored as the strings "true" and "false", matching what getBooleanValue
		// reads back in setupPanel.
		m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS, m_CanEditPrefs.isSelected() ? "true" : "false");
		m_OptFile.putValue(OptionKey.DEMO_MODE, m_DemoMode.isSelected() ? "true" : "false");
		// The initials are written unless the field holds exactly the literal compared here, in
		// which case the stored value is left as it was.
		if (!m_Initials.getText().equals(";12"))
		{
			m_OptFile.putValue(OptionKey.INITIALS, m_Initials.getText());
		}
		m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, m_InitialsUpFront.isSelected() ? "true" : "false");
		// Choosing the up-front prompt overwrites the initials just written and the stored
		// password with empty strings, so this must come after the INITIALS write above.
		if (m_InitialsUpFront.isSelected())
		{
			m_OptFile.putValue(OptionKey.INITIALS, "");
			m_OptFile.putValue(OptionKey.PASSWORD, "");
		}
		m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
							m_ClearInitials.isSelected() ? "true" : "false");
		m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT,
					m_ExitOnTimeout.isSelected() ? "true" : "false");
		m_PrintingPanel.save();
		m_HoldsPanel.save();
		m_modesPanel.save();
		m_DataExchangeOptionsPanel.save();
		m_WebMasterOptionsPanel.save();
		// Called after all sub-panels have saved, so the web master start happens only after the
		// web master options have been written to the file.
		MilAdminPanel.getMilAdminPanel().startWebMaster();

		// Writes "none" when the ERM combo was never built, and the combo's selected item
		// otherwise.
		m_OptFile.putValue(OptionKey.ERM_DB, m_CovDB == null ? "none" : (String)m_CovDB.getSelectedItem());
		// If none of the three buttons is selected, FIXFLD_DISPLAY_MODE keeps its previous value.
		ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
		if (model == m_FixFldDisplayCode.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code");
		else if (model == m_FixFldDisplayDesc.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"desc");
		else if (model == m_FixFldDisplayAll.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code_desc");
	}
	/**
	 * Return whether this panel has changed or not.
	 * @return boolean true if the data in this panel changed, false if not.
	 */
	public boolean isDataChanged()
	{
		// True if this panel or any of the five sub-panels checked here reports a change.
		return super.isDataChanged() || m_PrintingPanel.isDataChanged()|| m_HoldsPanel.isDataChanged()
				|| m_modesPanel.isDataChanged() || m_DataExchangeOptionsPanel.isDataChanged() || m_WebMasterOptionsPanel.isDataChanged();
	}
	/**
	 * Called when anything happens in the components that this
	 * panel cares about.
	 * @param e the ActionEvent that happened
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Pressing Enter in the initials field moves focus on to the clear-initials check box;
		// every action, including the fixed-field radio buttons, marks the panel changed.
		if (source == m_Initials)
		{
			m_ClearInitials.requestFocus();
		}
		setDataChanged(true);
	}
	/**
	 * Called when anything happens in the components that this
	 * panel cares about.
	 * @param e the ItemEvent that happened
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getSource();
		// The ItemEvent state is not checked, so both selection and deselection events of a radio
		// button run its branch.
		if (source == m_SaveInitPass)
		{
			m_Initials.setEnabled(true);
			m_Initials.requestFocus();
		}
		else if (source == m_InitialsUpFront)
		{
			m_Initials.setEnabled(false);
		}
		setDataChanged(true);
	}
	
	/**
	 * Called when the application is about to close.  Gives the panel the
	 *  opportunity to do error checking and notify the user.
	 */
	public boolean exit()
	{
		// A false result from the superclass stops the exit before the initials are examined.
		if (!super.exit())
			return false;
		String text = m_Initials.getText();
		// An empty initials field switches the login mode to prompting up front; the resulting
		// item event disables the field and marks the panel changed.
		if (text.length() == 0)
			m_InitialsUpFront.setSelected(true);
		return true;
	}
}
