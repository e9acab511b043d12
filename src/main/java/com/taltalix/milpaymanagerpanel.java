/*
 * Builds a tabbed preferences panel, fills its controls from an options file and writes the user's
 * choices back into that file. pack builds the tabs once and then calls setupPanel, which loads
 * each control from m_OptFile using a default for any missing key. reset reloads the same controls
 * from another file and reselects the first tab. Listeners on the controls mark the panel as
 * changed. getOptionsFile calls save only when this panel, one of its four sub-panels, or the
 * initials text has changed; save turns checkboxes into "true"/"false" strings and radio groups
 * into fixed keywords, and then has each sub-panel save too.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class milpaymanagerpanel extends miloptpanel
	implements	ActionListener,
				ItemListener
{
	/**
	 * Shared string lookup from getInstance, used for tab titles, border titles and message box
	 * text.
	 */
	public	static milstring m_String = milstring.getInstance();
	/**
	 * Guards pack so the tabs are built and filled only on its first call; later calls do nothing.
	 */
	private boolean m_bPacked = false;

	/**
	 * Assigned only in pack; reset calls setSelectedIndex on it and uses the sub-panels, so pack
	 * must run before reset.
	 */
	private JTabbedPane m_TabPanel = null;

	// General settings
	private JRadioButton m_InitialsUpFront = null;
	/**
	 * Shares one ButtonGroup with m_InitialsUpFront; selecting it enables the initials field, and
	 * selecting the other button disables it.
	 */
	private JRadioButton m_SaveInitPass = null;
	private JRadioButton m_FixFldDisplayCode = null;
	private JRadioButton m_FixFldDisplayDesc = null;
	private JRadioButton m_FixFldDisplayAll = null;
	private JRadioButton m_Brief = null;
	private JRadioButton m_BriefAddress = null;
	private JRadioButton m_Full = null;
	private JRadioButton m_SelectionLineDisplay = null;
	private JRadioButton m_SelectionBoxDisplay = null;
	/**
	 * Created in setupPanel rather than where its buttons are built, so it is null until pack has
	 * run; save reads its selection.
	 */
	private ButtonGroup m_FixFldDisplayBtnGroup = null;
	private ButtonGroup m_SelectionBtnGroup = null;
	private JCheckBox m_ClearInitials = null;
  private JCheckBox m_ExitOnTimeout;
	private JCheckBox m_CanEditPrefs = null;
	private JCheckBox m_DemoMode = null;
	private JCheckBox m_PostPreview = null;
	private JCheckBox m_HideBib = null;
	private JCheckBox m_UseFundName = null;
	private JCheckBox m_UseVendorName = null;
	private JCheckBox m_DefaultRDate = null;
	private JCheckBox m_ReceiveByPortloca = null;
	private JCheckBox m_DefaultCopyEPrice = null;
	private JCheckBox m_ClaimAll = null;
	private JCheckBox m_UseNewRecWizard = null;
	private JTextField m_Initials = null;
	/**
	 * Initials as loaded by setupPanel. getOptionsFile compares this with the field text because
	 * typing without pressing Enter fires no action event and so never sets the changed flag.
	 */
	private String m_sInitials = null;
	/**
	 * Password as loaded by setupPanel from the PASSWORD key, default empty.
	 */
	private String m_sPassword = null;
	private resourcepanel m_ImagePanel = null;
	private JLabel m_RecentSearchLabel = null;
	private JTextField m_RecentSearchText = null;
	private JLabel m_RecentRecordLabel = null;
	private JTextField m_RecentRecordText = null;

	/**
	 * Each sub-panel is built with m_OptFile, and this panel starts, resets, saves and
	 * change-checks it alongside its own controls.
	 */
	private milmgrprintingtabpanel m_PrintingPanel;
	private mgroptholdspanel m_HoldsPanel;
	private ModeOptionsPanel m_modesPanel;
  private JLoadOptionsPanel m_jloadPanel;

	public milpaymanagerpanel( iiioptfile optFile )
	{
		super( optFile );
		// Registers a UIManager listener built around this panel; no widgets exist until pack
		// runs.
		javax.swing.UIManager.addPropertyChangeListener(
			new uipropertychangelistener( this ) );
	}

	/**
	 * Builds the tabbed pane and fills it from the options file on the first call only, so several
	 * calls give one set of tabs.
	 */
	public void pack()
	{
		if ( !m_bPacked )
		{
			m_bPacked = true;
			setLayout( new BorderLayout() );
			m_TabPanel = getOptionsTabPanel();
			add( m_TabPanel, BorderLayout.CENTER );
			// Must follow getOptionsTabPanel, because setupPanel sets values on the controls that
			// call creates.
			setupPanel();
			return;
		}
	}

	/**
	 * Creates every control, wires its listener and lays out the tabs; no option values are loaded
	 * here.
	 */
	private JTabbedPane getOptionsTabPanel()
	{
		//			PREFERENCES

		// General ("Setup") tab
		JPanel appSetupPanel = new JPanel();
		appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		appSetupPanel.setLayout( new stacklayout( 5 ) );
		m_CanEditPrefs = computil.getJCheckbox(
			"&Login can edit preferences" );
		// Each checkbox reports to itemStateChanged, and every item event there marks the panel
		// changed.
		m_CanEditPrefs.addItemListener( this );

		m_DemoMode = computil.getJCheckbox(
			"&Show record number in brief record display" );
		m_DemoMode.addItemListener( this );

		m_PostPreview = computil.getJCheckbox(
			"Show pre&view of posting printouts" );
		m_PostPreview.addItemListener( this );

		m_HideBib = computil.getJCheckbox(
			"&Hide the bibliographic record in the invoice display" );
		m_HideBib.addItemListener( this );

		m_UseFundName = computil.getJCheckbox(
			"Use the &fund name instead of code in the fund hierarchy display" );
		m_UseFundName.addItemListener( this );

		m_UseVendorName = computil.getJCheckbox(
			"Use the &vendor name instead of code in the vendor hierarchy display" );
		m_UseVendorName.addItemListener( this );
		m_DefaultRDate = computil.getJCheckbox(
		    "Default receive date to &today's date");
		m_DefaultRDate.addItemListener( this );

		m_ReceiveByPortloca = computil.getJCheckbox( "Restrict Receive and Create Items to locations served" );
		m_ReceiveByPortloca.addItemListener( this );

		m_DefaultCopyEPrice = computil.getJCheckbox( "Default \"Cop&y EPRICE to item\"" );
		m_DefaultCopyEPrice.addItemListener( this );

		m_ClaimAll = computil.getJCheckbox( "Show '&Claim All' button in Claiming mode" );
		m_ClaimAll.addItemListener( this );

		appSetupPanel.add( m_CanEditPrefs );
		appSetupPanel.add( m_DemoMode );
		appSetupPanel.add( m_PostPreview );
		appSetupPanel.add( m_HideBib );
		appSetupPanel.add( m_UseFundName );
		appSetupPanel.add( m_UseVendorName );
		appSetupPanel.add( m_DefaultRDate );
        appSetupPanel.add( m_ReceiveByPortloca);
        appSetupPanel.add( m_DefaultCopyEPrice);
        appSetupPanel.add( m_ClaimAll);

        GridBagLayout gridBag = new GridBagLayout();
        iiipanel recentSearchPanel = new iiipanel(gridBag);
		// Only the search-count field gets an action listener: pressing Enter in it moves focus on
		// to the record-count field through actionPerformed.
		m_RecentSearchText = new JTextField( 5 ); // numCols
        m_RecentSearchLabel = computil.getJLabelFor("Recent S&earch history:", m_RecentSearchText);
        m_RecentSearchText.addActionListener(this);
        m_RecentRecordText = new JTextField( 5 ); // numCols
        m_RecentRecordLabel = computil.getJLabelFor("Recent &Record history:", m_RecentRecordText);

        GridBagConstraints g = new GridBagConstraints(0, 0, 1, 1, 10.0, 30.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0);
        gridBag.setConstraints(m_RecentSearchLabel, g);
        recentSearchPanel.add(m_RecentSearchLabel);

        g = new GridBagConstraints(1, 0, 1, 1, 10.0, 30.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0);
        gridBag.setConstraints(m_RecentSearchText, g);
        recentSearchPanel.add(m_RecentSearchText);
        appSetupPanel.add( recentSearchPanel);

        // The record-history row gets its own panel and GridBagLayout, so its label and field line
        // up within that row only.
        GridBagLayout gridBag2 = new GridBagLayout();
        iiipanel recentRecordPanel = new iiipanel(gridBag2);
        GridBagConstraints g2 = new GridBagConstraints(0, 0, 1, 1, 10.0, 30.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0);
        gridBag2.setConstraints(m_RecentRecordLabel, g2);
        recentRecordPanel.add(m_RecentRecordLabel);

        g2 = new GridBagConstraints(1, 0, 1, 1, 10.0, 30.0,
                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0);
        gridBag2.setConstraints(m_RecentRecordText, g2);
        recentRecordPanel.add(m_RecentRecordText);
        appSetupPanel.add( recentRecordPanel);

		//	Panel for configuring patron display
		JPanel patronDisplayPanel = new JPanel( new stacklayout( 3 ) );
		patronDisplayPanel.setBorder(
      BorderFactory.createCompoundBorder(
			  BorderFactory.createTitledBorder(
          m_String.getString( "Patron Record Display" ) ),
      BorderFactory.createEmptyBorder(10,10,10,10) ) );

		// The action commands are the same strings that setupPanel reads and save writes for
		// PATRON_VIEW.
		m_Brief = computil.getJRadioButton( "Brief display" );
		m_Brief.setActionCommand( "Brief" );
		m_Brief.addActionListener( this );
		m_BriefAddress =
			computil.getJRadioButton( "Brief display w/address" );
		m_BriefAddress.setActionCommand( "BriefAddress" );
		m_BriefAddress.addActionListener( this );
		m_Full = computil.getJRadioButton( "Full display" );
		m_Full.setActionCommand( "Full" );
		m_Full.addActionListener( this );
		// One group, so selecting any patron view deselects the other two.
		ButtonGroup patronViewGroup = new ButtonGroup();
		patronViewGroup.add( m_Brief );
		patronViewGroup.add( m_BriefAddress );
		patronViewGroup.add( m_Full );
		patronDisplayPanel.add( m_Brief );
		patronDisplayPanel.add( m_BriefAddress );
		patronDisplayPanel.add( m_Full );

		//	Panel for configuring initials and password
		//	settings
		JPanel loginPanel = new JPanel();
		loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		loginPanel.setLayout( new stacklayout( 6 ) );
		m_InitialsUpFront = computil.getJRadioButton(
        "&Prompt for initials on startup" );
		m_SaveInitPass = computil.getJRadioButton(
        "&Associate initials and password with login" );
		ButtonGroup InitialGroup = new ButtonGroup();
		InitialGroup.add( m_InitialsUpFront );
		InitialGroup.add( m_SaveInitPass );

		// Item listeners also fire when setupPanel calls setSelected, which sets the changed flag;
		// setupPanel clears it again at its end.
		m_SaveInitPass.addItemListener( this );
		m_InitialsUpFront.addItemListener( this );

		m_ClearInitials = computil.getJCheckbox(
        "Clear initials on keyboard &timeout" );
		m_ClearInitials.addItemListener( this );

    m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
    m_ExitOnTimeout.addItemListener(this);

		m_Initials = new JTextField( 5 ); // numCols
		// Pressing Enter in the initials field marks the panel changed through actionPerformed.
		m_Initials.addActionListener( this );

		JPanel assocPanel = new JPanel( new FlowLayout() );
		((FlowLayout)assocPanel.getLayout()).setAlignment(
      FlowLayout.LEFT );

		JPanel assocPanel1 = new JPanel( new FlowLayout() );
		((FlowLayout)assocPanel1.getLayout()).setAlignment(
      FlowLayout.LEFT );

		JLabel initialsLabel = computil.getJLabelFor(
			"Initials to associate with login", m_Initials );

		assocPanel.add( initialsLabel );
		assocPanel.add( m_Initials );

		loginPanel.add( m_ClearInitials );
    loginPanel.add(m_ExitOnTimeout);
		loginPanel.add( m_InitialsUpFront );
		loginPanel.add( m_SaveInitPass );
		loginPanel.add( assocPanel );
		loginPanel.add( assocPanel1 );

		//	Printing options
		m_PrintingPanel = new milmgrprintingtabpanel( m_OptFile );
		m_HoldsPanel = new mgroptholdspanel( m_OptFile );
    m_modesPanel = new ModeOptionsPanel( m_OptFile );
    // Built, started, reset, saved and change-checked even when its tab is not added.
    m_jloadPanel = new JLoadOptionsPanel(m_OptFile, JLoadType.DATA_EXCHANGE);

		//	Images
		m_ImagePanel = new resourcepanel( 4, m_OptFile );

		String[] imageExtensions = { "gif", "jpg", "jpeg" };
		m_ImagePanel.setFileFilter( imageExtensions );
		// The image panel is started at build time; its values are loaded later by reset in
		// setupPanel.
		m_ImagePanel.startPanel();

		//	Edit
		m_UseNewRecWizard = computil.getJCheckbox( "Use wizard to create new records" );
		m_UseNewRecWizard.addItemListener( this );

		JPanel editPanel = new JPanel();
		new iiigbc( 0, -1, 1, 1,
			0.0, 0.0, 18, 2, new Insets( 0, 0, 5, 0 ), 0, 0 );
		editPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		editPanel.setLayout( new stacklayout( 5 ) );

		JPanel ffDisplayPanel = new JPanel( new stacklayout( 5 ) );
		ffDisplayPanel.setBorder( BorderFactory.createTitledBorder( m_String.getString(
      "Fixed-Length Field Display Mode" ) ) );
		// These two sets of radio buttons are put into ButtonGroups in setupPanel, not here.
		m_FixFldDisplayCode = computil.getJRadioButton( "Show codes only" );
		m_FixFldDisplayDesc = computil.getJRadioButton( "Show descriptions only" );
		m_FixFldDisplayAll = computil.getJRadioButton( "Show both codes and descriptions" );
		m_FixFldDisplayCode.addActionListener( this );
		m_FixFldDisplayDesc.addActionListener( this );
		m_FixFldDisplayAll.addActionListener( this );

		ffDisplayPanel.add( m_FixFldDisplayCode );
		ffDisplayPanel.add( m_FixFldDisplayDesc );
		ffDisplayPanel.add( m_FixFldDisplayAll );

		JPanel SelectionDisplayPanel = new JPanel( new stacklayout( 5 ) );
		SelectionDisplayPanel.setBorder( BorderFactory.createTitledBorder( m_String.getString(
			"Selection List Display Mode" ) ) );
		m_SelectionLineDisplay = computil.getJRadioButton( "Line" );
		m_SelectionBoxDisplay = computil.getJRadioButton( "Box" );
		m_SelectionLineDisplay.addActionListener( this );
		m_SelectionBoxDisplay.addActionListener( this );

		SelectionDisplayPanel.add( m_SelectionLineDisplay );
		SelectionDisplayPanel.add( m_SelectionBoxDisplay );

		//	Edit panel items
		editPanel.add( m_UseNewRecWizard );
		editPanel.add( ffDisplayPanel );
		editPanel.add( SelectionDisplayPanel );

		//	OK, assemble the final tabbed pane
		JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );
		tabbedPane.addTab( m_String.getString( "Setup" ), appSetupPanel );
		tabbedPane.addTab( m_String.getString( "Login" ), loginPanel );
		tabbedPane.addTab( m_String.getString( "Printing" ), m_PrintingPanel );
		tabbedPane.addTab( m_String.getString( "Edit" ), editPanel );
    tabbedPane.addTab(m_String.getString("Holds"), m_HoldsPanel);
    tabbedPane.addTab( m_String.getString("Modes"), m_modesPanel );
		tabbedPane.addTab( m_String.getString( "Patron Display" ), patronDisplayPanel );
		tabbedPane.addTab( m_String.getString( "Images" ), m_ImagePanel );

		// Data Exchange tab only when deploy_rwrecs is enabled
		if (eo.getEOBoolean("deploy_rwrecs", false)) {
		    // The lookup defaults to false, so the tab appears only when the "deploy_rwrecs"
		    // lookup returns true.
		    tabbedPane.addTab(m_String.getString("Data Exchange"), m_jloadPanel);
		}

		return tabbedPane;
	}

	/**
	 * Loads every control from m_OptFile, where the second argument of each get call is the value
	 * used when the key is missing, and then starts or resets the sub-panels.
	 */
	private final void setupPanel()
	{
		m_CanEditPrefs.setSelected( m_OptFile.getBooleanValue(
    OptionKey.CAN_EDIT_PREFS, false ) );
		m_DemoMode.setSelected( m_OptFile.getBooleanValue( OptionKey.DEMO_MODE, true ) );
		m_PostPreview.setSelected( m_OptFile.getBooleanValue( OptionKey.POSTPREVIEW, true ) );
		m_HideBib.setSelected( m_OptFile.getBooleanValue( OptionKey.HIDE_BIB, false ) );
		m_UseFundName.setSelected( m_OptFile.getBooleanValue( OptionKey.USE_FUND_NAME, true ) );
		m_UseVendorName.setSelected( m_OptFile.getBooleanValue(
    OptionKey.USE_VENDOR_NAME, true ) );
		m_DefaultRDate.setSelected( m_OptFile.getBooleanValue(
    OptionKey.DEFAULT_RDATE, false ) );
		m_ReceiveByPortloca.setSelected( m_OptFile.getBooleanValue(
				OptionKey.RECEIVE_BY_PORTLOCA,false));

        m_DefaultCopyEPrice.setSelected( m_OptFile.getBooleanValue(
                OptionKey.DEFAULT_COPY_EPRICE, false));

        m_ClaimAll.setSelected( m_OptFile.getBooleanValue(
                OptionKey.CLAIM_ALL, true));

        // Counts are kept as text; a missing key shows "5".
        m_RecentSearchText.setText(m_OptFile.getValue(
                OptionKey.RECENT_SEARCH_COUNT, "5"));
        m_RecentRecordText.setText(m_OptFile.getValue(
                OptionKey.RECENT_RECORD_COUNT, "5"));

		m_UseNewRecWizard.setSelected( m_OptFile.getBooleanValue( OptionKey.USE_NEWREC_WIZARD, true ) );

		// The inverse of INITIALS_UP_FRONT; with the default true, bSaveInitPass is false, so the
		// prompt button is selected and the initials field is disabled.
		boolean bSaveInitPass = !m_OptFile.getBooleanValue(
    OptionKey.INITIALS_UP_FRONT, true );

		m_InitialsUpFront.setSelected( !bSaveInitPass );
		m_ClearInitials.setSelected( m_OptFile.getBooleanValue(
    OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false ) );

    m_ExitOnTimeout.setSelected(m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));
		m_sInitials = m_OptFile.getValue( OptionKey.INITIALS, "" );
		m_sPassword = m_OptFile.getValue( OptionKey.PASSWORD, "" );
		m_Initials.setText( m_sInitials );
		m_Initials.setEnabled( bSaveInitPass );
		m_SaveInitPass.setSelected( bSaveInitPass );
		// Focus goes to the initials field only when initials are tied to the login, which is the
		// only case where the field is enabled.
		if ( bSaveInitPass )
		{
			m_Initials.requestFocus();
		}

		// Case-sensitive matching; any other value, such as "full", falls through to the
		// brief-with-address view, the same as the default.
		String sPView = m_OptFile.getValue( OptionKey.PATRON_VIEW, "BriefAddress" );
		if ( sPView.equals( "Full" ) )
		{
			m_Full.setSelected( true );
		}
		else if ( sPView.equals ( "Brief" ) )
		{
			m_Brief.setSelected( true );
		}
		else if ( sPView.equals ( "BriefAddress" ) )
		{
			m_BriefAddress.setSelected( true );
		}
		else
		{
			m_BriefAddress.setSelected( true );
		}

		m_PrintingPanel.startPanel();
		m_HoldsPanel.startPanel();
    m_modesPanel.startPanel();
    m_jloadPanel.startPanel();

		// A new group is made on each setupPanel call, and the stored mode picks which model it
		// selects.
		m_FixFldDisplayBtnGroup = new ButtonGroup();
		m_FixFldDisplayBtnGroup.add( m_FixFldDisplayCode );
		m_FixFldDisplayBtnGroup.add( m_FixFldDisplayDesc );
		m_FixFldDisplayBtnGroup.add( m_FixFldDisplayAll );
		// "code" and "desc" select a single mode; "code_desc" or any unknown value selects the
		// show-both button.
		String sDisplayMode = m_OptFile.getValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc" );
		if ( sDisplayMode.equals( "code" ) )
		{
			m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayCode.getModel(), true );
		}
		else if ( sDisplayMode.equals( "desc" ) )
		{
			m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayDesc.getModel(), true );
		}
		else if ( sDisplayMode.equals( "code_desc" ) )
		{
			m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
		}
		else
		{
			m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
		}

		m_SelectionBtnGroup = new ButtonGroup();
		m_SelectionBtnGroup.add( m_SelectionLineDisplay );
		m_SelectionBtnGroup.add( m_SelectionBoxDisplay );
		// Only an exact "line" selects the line button; every other value, including "Line",
		// selects the box button.
		String sSelectionDisplay = m_OptFile.getValue( OptionKey.SELECTION_DISPLAY_MODE, "line" );
		if ( sSelectionDisplay.equals( "line" ) )
		{
			m_SelectionBtnGroup.setSelected( m_SelectionLineDisplay.getModel(), true );
		}
		else
		{
			m_SelectionBtnGroup.setSelected( m_SelectionBoxDisplay.getModel(), true );
		}

		m_ImagePanel.reset( m_OptFile );

		// Clears the changed flag that the setSelected calls above raised through
		// itemStateChanged.
		setDataChanged( false );
	}

	/**
	 * Hands the new file to the base class and to each sub-panel, returns to the first tab, then
	 * reloads this panel's controls.
	 */
	public void reset( iiioptfile optFile )
	{
		super.reset( optFile );
		m_PrintingPanel.reset( optFile );
		m_HoldsPanel.reset( optFile );
    m_modesPanel.reset( optFile );
    m_jloadPanel.reset( optFile );
		m_TabPanel.setSelectedIndex( 0 );
		setupPanel();
	}

	/**
	 * Saves into m_OptFile only when something changed or the initials text differs from the
	 * loaded value; either way it returns the same m_OptFile.
	 */
	public iiioptfile getOptionsFile()
	{
		if ( isDataChanged() || !m_sInitials.equals( m_Initials.getText() ) )
		{
			save();
		}
		return m_OptFile;
	}

	/**
	 * Returns true when constructing a user from the initials and password throws nothing; on
	 * IllegalArgumentException it shows a message box saying the values will not be saved, then
	 * returns false.
	 */
	private boolean checkInitOK( String sInit, String sPassword )
	{
		try
		{
			new user( sInit, sPassword );
			return true;
		}
		catch ( IllegalArgumentException e )
		{
			milmsgbox mbox = new milmsgbox( m_String.getString( "Invalid Initials or Password." ) );
			mbox.addMessage( m_String.getString( "Your intials and password will not be saved." ) );
			mbox.showDialog( this );
		}
		return false;
	}

	/**
	 * Writes every control's state into m_OptFile. Booleans become "true"/"false", and radio
	 * groups become the keywords that setupPanel reads back.
	 */
	public void save()
	{
      System.out.println("save,managerpanel,beingcalled");
		m_OptFile.putValue( OptionKey.CAN_EDIT_PREFS,
			m_CanEditPrefs.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.DEMO_MODE,
			m_DemoMode.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.POSTPREVIEW,
			m_PostPreview.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.HIDE_BIB,
			m_HideBib.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.USE_FUND_NAME,
			m_UseFundName.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.USE_VENDOR_NAME,
			m_UseVendorName.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.DEFAULT_RDATE,
			m_DefaultRDate.isSelected() ? "true" : "false");
        m_OptFile.putValue( OptionKey.RECEIVE_BY_PORTLOCA,
			m_ReceiveByPortloca.isSelected() ? "true" : "false");

        m_OptFile.putValue( OptionKey.DEFAULT_COPY_EPRICE,
			m_DefaultCopyEPrice.isSelected() ? "true" : "false");

        m_OptFile.putValue( OptionKey.CLAIM_ALL,
			m_ClaimAll.isSelected() ? "true" : "false");

        // The text is stored as typed, with no check that it is a number.
        m_OptFile.putValue( OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText() );
        m_OptFile.putValue( OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText() );

		// The INITIALS key is written unless the field holds exactly the literal shown; in that
		// case the stored initials are left as they were.
		if ( !m_Initials.getText().equals( ";12" ) )
		{
                m_OptFile.putValue( OptionKey.INITIALS, m_Initials.getText() );
		}
		m_OptFile.putValue( OptionKey.INITIALS_UP_FRONT,
			m_InitialsUpFront.isSelected() ? "true" : "false" );
		// Runs after the write above, so choosing prompt-on-startup blanks INITIALS and PASSWORD
		// even if initials were typed: field "abc" with prompt chosen saves "".
		if ( m_InitialsUpFront.isSelected() )
		{
			m_OptFile.putValue( OptionKey.INITIALS, "" );
			m_OptFile.putValue( OptionKey.PASSWORD, "" );
		}
		m_OptFile.putValue( OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
			m_ClearInitials.isSelected() ? "true" : "false" );
		m_OptFile.putValue( OptionKey.EXIT_ON_TIMEOUT,
			m_ExitOnTimeout.isSelected() ? "true" : "false" );
		m_PrintingPanel.save();
		m_HoldsPanel.save();
    m_modesPanel.save();
    m_jloadPanel.save();

		m_OptFile.putValue( OptionKey.USE_NEWREC_WIZARD, m_UseNewRecWizard.isSelected() ? "true" : "false" );


		// getSelection returns null when no button in the group is selected; then no branch
		// matches and FIXFLD_DISPLAY_MODE is left unchanged.
		ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
		if ( model == m_FixFldDisplayCode.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code" );
		}
		else if ( model == m_FixFldDisplayDesc.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "desc" );
		}
		else if ( model == m_FixFldDisplayAll.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc" );
		}

		model = m_SelectionBtnGroup.getSelection();
		// A null selection fails this test, so "box" is written whenever the line button is not
		// selected.
		if ( model == m_SelectionLineDisplay.getModel() )
		{
			m_OptFile.putValue( OptionKey.SELECTION_DISPLAY_MODE, "line" );
		}
		else
		{
			m_OptFile.putValue( OptionKey.SELECTION_DISPLAY_MODE, "box" );
		}

		// If no patron view is selected, PATRON_VIEW is left unchanged.
		if ( m_Brief.isSelected() )
		{
			m_OptFile.putValue( OptionKey.PATRON_VIEW, "Brief" );
		}
		else if ( m_BriefAddress.isSelected() )
		{
			m_OptFile.putValue( OptionKey.PATRON_VIEW, "BriefAddress" );
		}
		else if ( m_Full.isSelected() )
		{
			m_OptFile.putValue( OptionKey.PATRON_VIEW, "Full" );
		}

	}

	public boolean isDataChanged()
	{
		// Changed if this panel or any of the four sub-panels reports a change; checking stops at
		// the first true.
		return super.isDataChanged()
			|| m_PrintingPanel.isDataChanged()
			|| m_HoldsPanel.isDataChanged()
			|| m_modesPanel.isDataChanged()
			|| m_jloadPanel.isDataChanged();
	}

	/**
	 * Any action event marks the panel changed. Enter in the search-count field also moves focus
	 * to the record-count field and selects its text, so typing replaces the old value.
	 */
	public void actionPerformed( ActionEvent e )
  {  
		Object source = e.getSource();
        if (source == m_RecentSearchText) {
            m_RecentRecordText.requestFocus();
            m_RecentRecordText.selectAll();
        }
		setDataChanged( true );
  }

	/**
	 * The state change is not checked, so deselect events count too. In a ButtonGroup the old
	 * button's deselect comes before the new button's select, so the field ends enabled only when
	 * the associate-with-login button is selected.
	 */
	public void itemStateChanged( ItemEvent e )
	{
		Object source = e.getSource();
		if ( source == m_SaveInitPass )
		{
			m_Initials.setEnabled( true );
			m_Initials.requestFocus();
		}
		else if ( source == m_InitialsUpFront )
		{
			m_Initials.setEnabled( false );
		}
		setDataChanged( true );
	}

	public boolean exit()
	{
		// Stops at once if the base class refuses to exit, leaving the controls untouched.
		if ( !super.exit() )
		{
			return false;
		}

		String text = m_Initials.getText();
		// Empty initials switch to prompt-on-startup; the item event disables the field and marks
		// the panel changed, so a later save clears INITIALS and PASSWORD.
		if ( text.length() == 0 )
		{
			m_InitialsUpFront.setSelected( true );
		}
		return true;
	}

}	// end class milpaymanagerpanel
