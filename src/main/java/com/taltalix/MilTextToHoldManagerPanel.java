/*
 * Builds a tabbed preferences panel, loads values from a loginOptions object into Swing controls
 * and writes the controls back into it. pack() builds the tabs once and then calls setupPanel to
 * fill them. reset switches to a new options object, and getOptionsFile saves pending edits before
 * returning the options. The item and action listeners mark the panel as changed. isDataChanged
 * merges that flag with those of the printing, holds and modes sub-panels, which all receive the
 * same m_options reference when they are built.
 */
package com.taltalix;

import com.taltalix.security.MagicInitials;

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
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MilTextToHoldManagerPanel extends miloptpanel implements ActionListener, ItemListener
{
	/**
	 * Shared lookup used for the tab titles, the titled border and the message-box texts.
	 */
	public static milstring m_String = milstring.getInstance();

	/**
	 * Guards pack so the tab tree is built only once; later calls do nothing.
	 */
	private boolean 		m_bPacked = false;
	private iiitabpane 	m_TabPanel = null;

	private JRadioButton m_InitialsUpFront = null;
	private JRadioButton m_SaveInitPass = null;
	private JRadioButton m_FixFldDisplayCode = null;
	private JRadioButton m_FixFldDisplayDesc = null;
	private JRadioButton m_FixFldDisplayAll = null;
	private ButtonGroup  m_FixFldDisplayBtnGroup = null;

	private JCheckBox m_ClearInitials = null;
	private JCheckBox m_ExitOnTimeout;
	private JCheckBox m_CanEditPrefs = null;
	private JCheckBox m_DemoMode = null;
	private JCheckBox m_UseNewRecWizard = null;

	private JTextField m_Initials = null;

	/**
	 * Initials as last loaded by setupPanel; getOptionsFile compares the field's text against this
	 * to spot typed but unconfirmed edits.
	 */
	private String m_sInitials = null;
	private String m_sPassword = null;

	private resourcepanel 	m_ImagePanel = null;

	private milmgrprintingtabpanel m_PrintingPanel;

	private mgroptholdspanel m_HoldsPanel;

	private ModeOptionsPanel m_modesPanel;

	private JLabel m_RecentSearchLabel = null;
	private JTextField m_RecentSearchText = null;
	private JLabel m_RecentRecordLabel = null;
	private JTextField m_RecentRecordText = null;

	/**
	 * Only hands the options to the superclass and registers a UI property listener; no controls
	 * exist until pack runs, so pack must come before reset, save or getOptionsFile.
	 */
	public MilTextToHoldManagerPanel(final loginOptions optFile)
	{
		super(optFile);
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
	}

	public void pack()
	{
		if(!m_bPacked)
		{
			// The tabs are built before setupPanel because setupPanel writes into controls that
			// only getOptionsTabPanel creates.
			m_bPacked = true;

			setLayout(new BorderLayout());

			m_TabPanel = getOptionsTabPanel();
			add(m_TabPanel, BorderLayout.CENTER);

			setupPanel();
		}
	}

	/**
	 * Creates the seven tabs (Setup, Login, Printing, Edit, Holds, Modes, Images) with empty
	 * controls and attaches listeners; setupPanel supplies the values.
	 */
	private iiitabpane getOptionsTabPanel()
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
		// recent search/record history sizes
		GridBagLayout gridBag = new GridBagLayout();
		iiipanel recentSearchPanel = new iiipanel(gridBag);
		m_RecentSearchText = new SierraJTextField(5);
		m_RecentSearchLabel = computil.getJLabelFor("Recent S&earch history:", m_RecentSearchText);
		// Only the recent search field gets an action listener, so pressing Enter in it moves
		// focus on; the recent record field fires nothing.
		m_RecentSearchText.addActionListener(this);
		m_RecentRecordText = new SierraJTextField(5);
		m_RecentRecordLabel = computil.getJLabelFor("Recent &Record history:", m_RecentRecordText);
		

		// Each history row is a one-row grid with the label at column 0 and the field at column 1,
		// anchored west and not stretched.
		GridBagConstraints g = new GridBagConstraints(0, 0, 1, 1, 10, 30, 
											  GridBagConstraints.WEST, 
											  GridBagConstraints.NONE, 
											  new Insets(5, 5, 5, 5),
											  0, 0);

		// constrain to the leftLabel
		gridBag.setConstraints(m_RecentSearchLabel, g);
		recentSearchPanel.add(m_RecentSearchLabel);

		// constrain to the text field
		g = new GridBagConstraints(1, 0, 1, 1, 10, 30, 
							  GridBagConstraints.WEST, 
							  GridBagConstraints.NONE, 
							  new Insets(5, 5, 5, 5),
							  0, 0);

		gridBag.setConstraints(m_RecentSearchText, g);
		recentSearchPanel.add(m_RecentSearchText);

		appSetupPanel.add(recentSearchPanel);

		GridBagLayout gridBag2 = new GridBagLayout();
		iiipanel recentRecordPanel = new iiipanel(gridBag2);

		GridBagConstraints g2 = new GridBagConstraints(0, 0, 1, 1, 10, 30, 
											  GridBagConstraints.WEST, 
											  GridBagConstraints.NONE, 
											  new Insets(5, 5, 5, 5),
											  0, 0);

		// constrain to the leftLabel
		gridBag2.setConstraints(m_RecentRecordLabel, g2);
		recentRecordPanel.add(m_RecentRecordLabel);

		// constrain to the text field
		g2 = new GridBagConstraints(1, 0, 1, 1, 10, 30, 
							  GridBagConstraints.WEST, 
							  GridBagConstraints.NONE, 
							  new Insets(5, 5, 5, 5),
							  0, 0);

		gridBag2.setConstraints(m_RecentRecordText, g2);
		recentRecordPanel.add(m_RecentRecordText);
		appSetupPanel.add(recentRecordPanel);

		JPanel loginPanel = new JPanel();
		loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		loginPanel.setLayout(new stacklayout(6));
		
		m_InitialsUpFront = computil.getJRadioButton("&Prompt for initials on startup");
		m_SaveInitPass = computil.getJRadioButton("&Associate initials and password with login");
		// Makes the two initials modes mutually exclusive, so selecting one deselects the other.
		ButtonGroup InitialGroup = new ButtonGroup();
		InitialGroup.add(m_InitialsUpFront);
		InitialGroup.add(m_SaveInitPass);
		m_SaveInitPass.addItemListener(this);
		m_InitialsUpFront.addItemListener(this);

		m_ClearInitials = computil.getJCheckbox("Clear initials on keyboard &timeout");
		m_ClearInitials.addItemListener(this);

		m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
		m_ExitOnTimeout.addItemListener(this);

		m_Initials = new SierraJTextField(5);
		m_Initials.addActionListener(this);
		JPanel assocPanel = new JPanel(new FlowLayout());
		((FlowLayout)assocPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		JPanel assocPanel1 = new JPanel(new FlowLayout());
		((FlowLayout)assocPanel1.getLayout()).setAlignment(FlowLayout.LEFT);

		JLabel initialsLabel = computil.getJLabelFor("Initials to associate with login",
			m_Initials);

		assocPanel.add(initialsLabel);
		assocPanel.add(m_Initials);	

		loginPanel.add(m_ClearInitials);
		loginPanel.add(m_ExitOnTimeout);
		loginPanel.add(m_InitialsUpFront);	
		loginPanel.add(m_SaveInitPass);
		loginPanel.add(assocPanel);
		loginPanel.add(assocPanel1);

		m_PrintingPanel = new milmgrprintingtabpanel(m_options);

		m_HoldsPanel = new mgroptholdspanel(m_options);

		m_modesPanel = new ModeOptionsPanel(m_options);

		m_ImagePanel = new resourcepanel(3, m_options);

		String[] imageExtensions = {"gif", "jpg", "jpeg"};
		// Restricts the image panel's file choices to these extensions.
		m_ImagePanel.setFileFilter(imageExtensions);

		m_ImagePanel.startPanel();

		m_UseNewRecWizard = computil.getJCheckbox("Use wizard to create new records");
		m_UseNewRecWizard.addItemListener(this);

		JPanel editPanel = new JPanel();
		iiigbc iig = new iiigbc(iiigbc.REMAINDER, 
											 iiigbc.RELATIVE, 
											 1, 1, 0, 0, 
											 iiigbc.NORTHWEST, iiigbc.HORIZONTAL, 
											 new java.awt.Insets(0,0,5,0), 
											 0, 0);

		editPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		editPanel.setLayout(new stacklayout(5));

		JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
		ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Fixed-Length Field Display Mode")));

		m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
		m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
		m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions");
			
		// Action listeners here only serve to mark the panel changed on a click; the exclusive
		// group for these buttons is built in setupPanel.
		m_FixFldDisplayCode.addActionListener(this);
		m_FixFldDisplayDesc.addActionListener(this);
		m_FixFldDisplayAll.addActionListener(this);
		ffDisplayPanel.add(m_FixFldDisplayCode);
		ffDisplayPanel.add(m_FixFldDisplayDesc);
		ffDisplayPanel.add(m_FixFldDisplayAll);

		editPanel.add(m_UseNewRecWizard);
		editPanel.add(ffDisplayPanel);

		iiitabpane tabbedPane = new iiitabpane();
		tabbedPane.addTab(m_String.getString("Setup"), appSetupPanel);
		tabbedPane.addTab(m_String.getString("Login"), loginPanel);
		tabbedPane.addTab(m_String.getString("Printing"), m_PrintingPanel);
		tabbedPane.addTab(m_String.getString("Edit"), editPanel);
		tabbedPane.addTab(m_String.getString("Holds"), m_HoldsPanel);
		tabbedPane.addTab(m_String.getString("Modes"), m_modesPanel);
		tabbedPane.addTab(m_String.getString("Images"), m_ImagePanel);
		return tabbedPane;
	}

	private final void setupPanel()
	{
		// Missing keys fall back to these defaults: editing preferences off, record numbers shown,
		// and both history sizes "5".
		m_CanEditPrefs.setSelected(m_options.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
		m_DemoMode.setSelected(m_options.getBooleanValue(OptionKey.DEMO_MODE, true));

		m_RecentSearchText.setText(m_options.getValue(OptionKey.RECENT_SEARCH_COUNT, "5"));
		m_RecentRecordText.setText(m_options.getValue(OptionKey.RECENT_RECORD_COUNT, "5"));


		// New Record wizard checkbox, defaults to checked
		boolean useWizard = m_options.getBooleanValue(OptionKey.USE_NEWREC_WIZARD, true);
		m_UseNewRecWizard.setSelected(useWizard);

		// Save-initials mode is the inverse of INITIALS_UP_FRONT, so a missing key gives false,
		// then true here, and the initials field starts enabled. With the key set to true,
		// up-front is selected and the field is disabled.
		boolean bSaveInitPass = !(m_options.getBooleanValue(OptionKey.INITIALS_UP_FRONT, false));

		m_InitialsUpFront.setSelected(!bSaveInitPass);
		m_ClearInitials.setSelected(m_options.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
		m_ExitOnTimeout.setSelected(m_options.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));
		m_sInitials = m_options.getValue(OptionKey.INITIALS, "");
		m_sPassword = m_options.getValue(OptionKey.PASSWORD, "");

		m_Initials.setText(m_sInitials);
		// Set explicitly after the selections above, so the field's state does not depend on which
		// listener events fired.
		m_Initials.setEnabled(bSaveInitPass);
		m_SaveInitPass.setSelected(bSaveInitPass);
		if(bSaveInitPass)
			m_Initials.requestFocus();

		m_PrintingPanel.startPanel();
		m_HoldsPanel.startPanel();
		m_modesPanel.startPanel();

		// A new group is made on every setupPanel call, including each reset.
		m_FixFldDisplayBtnGroup = new ButtonGroup();
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);

		// "code" selects codes only and "desc" selects descriptions only. "code_desc", a missing
		// key or any other value selects both.
		String sDisplayMode = m_options.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
		if (sDisplayMode.equals("code"))
		{
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
		}
		else if (sDisplayMode.equals("desc"))
		{
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
		}
		else if (sDisplayMode.equals("code_desc"))
		{
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
		}
		else
		{
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
		}

		// The image panel reloads directly from the current options.
		m_ImagePanel.reset(m_options);

		// Clears the changed flag raised by item listeners while the selections above were
		// applied, so a freshly loaded panel reads as unchanged.
		setDataChanged(false);
	}

	public void reset(final loginOptions optFile)
	{
		// The sub-panels are reset to the new options before setupPanel calls their startPanel, so
		// they start from the new values.
		super.reset(optFile);

		m_PrintingPanel.reset(optFile);
		m_HoldsPanel.reset(optFile);

		m_modesPanel.reset(optFile);

		// Returns the view to the first tab.
		m_TabPanel.setSelectedIndex(0);

		setupPanel();
	}

	public loginOptions getOptionsFile()
	{
		// Typing in the initials or recent record field fires no event until Enter is pressed, so
		// their text is also compared with the stored values to catch unsaved edits.
		if(isDataChanged() || !m_sInitials.equals(m_Initials.getText())
			|| !m_RecentRecordText.getText().equals(m_options.getValue(OptionKey.RECENT_RECORD_COUNT, "5")))
			save();
		// Returns the same object that save writes into, so callers see the saved values.
		return m_options;
	}

	/**
	 * Validates by building a user from the pair; an IllegalArgumentException shows a two-line
	 * message box and yields false.
	 */
	private boolean checkInitOK(String sInit, String sPassword)
	{
		try
		{
			user u = new user(sInit, sPassword);
		}
		catch(IllegalArgumentException iae)
		{
			milmsgbox mbox = new milmsgbox(m_String.getString("Invalid Initials or Password."));
			mbox.addMessage(m_String.getString("Your intials and password will not be saved."));
			mbox.showDialog(this);
			return false;
		}
		return true;
	}

	public void save()
	{
	   System.out.println("save,managerpanel,beingcalled");
		// Booleans are stored as the strings "true"/"false". The history counts are stored exactly
		// as typed, with no numeric check.
		m_options.putValue(OptionKey.CAN_EDIT_PREFS, (m_CanEditPrefs.isSelected())?"true":"false");
		m_options.putValue(OptionKey.DEMO_MODE, (m_DemoMode.isSelected())?"true":"false");
		m_options.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText());
		m_options.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText());
		// For magic initials nothing is written, so whatever INITIALS held before is kept.
		if (!MagicInitials.isMagicInitials(m_Initials.getText()))
		{
			// store initials unless they are magic initials
			m_options.putValue(OptionKey.INITIALS, m_Initials.getText());
		}
		m_options.putValue(OptionKey.INITIALS_UP_FRONT, (m_InitialsUpFront.isSelected())?"true":"false");
		// Prompt-on-startup mode wipes the stored initials and password and empties the field.
		// This overrides the initials just written above.
		if(m_InitialsUpFront.isSelected())
		{
			m_options.putValue(OptionKey.INITIALS, "");
			m_options.putValue(OptionKey.PASSWORD, "");
			m_SaveInitPass.setSelected(false);
			m_InitialsUpFront.setSelected(true);
			m_Initials.setText("");			
		}
		m_options.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, (m_ClearInitials.isSelected())?"true":"false");
		m_options.putValue(OptionKey.EXIT_ON_TIMEOUT, (m_ExitOnTimeout.isSelected())?"true":"false");

		// Each sub-panel writes its own settings into the shared options.
		m_PrintingPanel.save();
		m_HoldsPanel.save();
		m_modesPanel.save();

		m_options.putValue(OptionKey.USE_NEWREC_WIZARD, (m_UseNewRecWizard.isSelected())?"true":"false");

		// If no display button is selected, the model is null, no branch matches, and the stored
		// mode is left as it was.
		ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
		if (model == m_FixFldDisplayCode.getModel())
		{
			m_options.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code");
		}
		else if (model == m_FixFldDisplayDesc.getModel())
		{
			m_options.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "desc");
		}
		else if (model == m_FixFldDisplayAll.getModel())
		{
			m_options.putValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
		}
	}

	/**
	 * True if this panel or any of the three sub-panels reports a change; the image panel is not
	 * consulted.
	 */
	public boolean isDataChanged()
	{
		return (super.isDataChanged() || m_PrintingPanel.isDataChanged() || 
				m_HoldsPanel.isDataChanged() || m_modesPanel.isDataChanged());
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		// Enter in the initials field moves focus to the clear-initials checkbox.
		if(source == m_Initials)
			m_ClearInitials.requestFocus();

		// move on from the recent search field to the recent record field
		else if(source == m_RecentSearchText)
		{
			m_RecentRecordText.requestFocus();
			m_RecentRecordText.selectAll();
		}
		// Any action, including a display-mode radio click, marks the panel changed.
		setDataChanged(true);
	}

	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getSource();
		// The state change is not checked, so deselecting either button also runs its branch.
		// Selection toggles whether the initials field can be edited.
		if(source == m_SaveInitPass)
		{
			m_Initials.setEnabled(true);
			m_Initials.requestFocus();
		}
		else if(source == m_InitialsUpFront)
			m_Initials.setEnabled(false);

		setDataChanged(true);
	}

	public boolean exit()
	{
	
	   // Leaving is refused whenever the superclass refuses.
	   if (!super.exit())
			return false;

		String text = m_Initials.getText();
		// With no initials entered, switches to prompt-on-startup mode. This only changes the
		// radio buttons; nothing is saved here.
		if (text.length() == 0)
			m_InitialsUpFront.setSelected(true);

		return true;
	}

}
