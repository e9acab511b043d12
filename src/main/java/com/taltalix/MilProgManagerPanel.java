/*
 * Builds a tabbed Swing options editor whose widgets are loaded from, and written back to, the
 * inherited m_OptFile. The inner panels' constructors create the widgets and store them in this
 * instance's fields, so pack() must build the tabs through getOptionsPanel() before setupPanel()
 * reads or sets any widget. Edits are tracked by listeners that set the changed flag, and save()
 * writes every value back as string keys. Subscription codes read in the constructor decide
 * whether the photo and signature controls are shown, loaded and saved, and the static milstat
 * flag does the same for the statistics mode. The Printing tab is reset, saved and checked for
 * changes through its own panel, and the Images tab is reset through its own panel.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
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
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

//-----------------------------------------------------------------------------
public class MilProgManagerPanel extends miloptpanel
//-----------------------------------------------------------------------------
	implements ItemListener, ActionListener, CaretListener
{
	//set in pack(), so the tabs are only built once
	private boolean m_bPacked;

	/**
	 * String lookup used for the tab titles, border titles and the icon descriptions.
	 */
	private milstring m_String = milstring.getInstance();
	/**
	 * Static singleton, consulted only in the constructor through codeToValue for the subscription
	 * codes.
	 */
	private static milcirceos m_MilCircEos = milcirceos.getInstance();

	/**
	 * Assigned in pack(); reset() uses it to return to the first tab.
	 */
	private JTabbedPane m_TabbedPane;
    /**
     * These widgets are created by the AppSetupPanel and LoginPanel constructors, so they stay
     * null until getOptionsPanel() has run.
     */
    private JCheckBox m_CanEditPrefs;
    private JCheckBox m_DemoMode;
    private JCheckBox m_InitialsUpFront;
    private JCheckBox m_ClearInitials;
    private JCheckBox m_ExitOnTimeout;
    private JTextField m_Initials;

	/**
	 * Printing tab; this class delegates its change flag, save and reset to it rather than reading
	 * its widgets.
	 */
	private milmgrprintingtabpanel m_PrintingPanel;

	private JCheckBox m_UseNewRecWizard;

	/**
	 * Created by EditPanel and grouped in setupPanel(); the selection maps to the stored values
	 * "code", "desc" and "code_desc".
	 */
	private JRadioButton m_FixFldDisplayCode;
	private JRadioButton m_FixFldDisplayDesc;
	private JRadioButton m_FixFldDisplayAll;

	//the Images tab
	private resourcepanel m_ImagePanel;

	/**
	 * Static, so it is evaluated once when the class is initialized and shared by all instances;
	 * it decides whether the statistics checkbox is created, laid out and saved.
	 */
	private static boolean m_bHasMilstat = eo.getEOBoolean("has_milstat", false);

	/**
	 * Created by ModesPanel; m_cbStatisticsMode stays null when m_bHasMilstat is false, which is
	 * why setupPanel() null-checks these fields.
	 */
	private JCheckBox m_cbRegDeskMode;
	private JCheckBox m_cbManagementMode;
    private JCheckBox m_cbRapidUpMode;
    private JCheckBox m_cbCreateListsMode;
    private JCheckBox m_cbStatisticsMode;

	//button group for fixed-length field display options
	private ButtonGroup m_FixFldDisplayBtnGroup;

	//Patron Display Panel Stuff
		private JRadioButton m_Brief            = null;
		/**
		 * Action commands and stored PATRON_VIEW values are "Brief", "BriefAddress" and "Full";
		 * the PatronDisplayPanel constructor groups the three buttons.
		 */
		private JRadioButton m_BriefAddress     = null;
		private JRadioButton m_Full             = null;
		/**
		 * Created in every case, but laid out, loaded and saved only when the matching
		 * subscription flag is set.
		 */
		private JCheckBox    m_ShowPhoto        = null;
		private JCheckBox    m_ShowSignature    = null;
		/**
		 * Shows m_iconOn or m_iconOff to mirror the photo checkbox.
		 */
		private JLabel       m_PhotoLabel       = null;

		/**
		 * Enabled only while the "Full" (custom) view is chosen; it carries the CUSTOM_PATRON_VIEW
		 * value through setOptionKey/getOptionKey.
		 */
		private PatronDisplaySettingsPanel m_PatronDisplaySettingsPanel;

	//whether the subscription includes patron images / patron signature
	private boolean m_bPatronImages = false;
	/**
	 * True when the has_signature code has any non-empty value.
	 */
	private boolean m_bHasSignature = false;

	/**
	 * Static, so the first instance with patron images loads both icons and later instances reuse
	 * them; an icon stays null if its URL could not be formed.
	 */
	private static javax.swing.ImageIcon m_iconOn = null;
    private static javax.swing.ImageIcon m_iconOff = null;

//-----------------------------------------------------------------------------
public MilProgManagerPanel( iiioptfile optfile )
//-----------------------------------------------------------------------------
{
	super( optfile );

	javax.swing.UIManager.addPropertyChangeListener( 
											new uipropertychangelistener(this) );

	//get whether or not the subscription includes patron images.
        String strPurchasedPatronImagesOption = m_MilCircEos.codeToValue( "patron_images" );
        // Only the three codes "e", "i" and "b" enable images; null or any other value, for
        // example "x", leaves the flag false.
        if ( ( strPurchasedPatronImagesOption != null ) &&
                ( ( strPurchasedPatronImagesOption.compareTo( "e" ) == 0 ) ||
                    ( strPurchasedPatronImagesOption.compareTo( "i" ) == 0 ) ||
                    ( strPurchasedPatronImagesOption.compareTo( "b" ) == 0 ) ) )
        {
            m_bPatronImages = true;
        }

	//obtain whether the subscription includes the patron signature.
        String strPurchasedPatronSignatureOption = m_MilCircEos.codeToValue( "has_signature" );
        // Any non-null, non-empty value, for example "y", enables the signature option; null or ""
        // leaves it disabled.
        if ( ( strPurchasedPatronSignatureOption != null )
            && ( strPurchasedPatronSignatureOption.compareTo( "" ) != 0 ) )
        {
			m_bHasSignature = true;
		}

	// Icons are fetched only when images are subscribed; otherwise the photo controls are never
	// laid out and the icons are not needed.
	if( m_bPatronImages )
	{
        // A null check on a static field: a load that returned null is retried by the next
        // instance constructed.
        if( m_iconOn == null )
        {
            m_iconOn = loadPatronImage( "pimage1.jpg", m_String.getString( "Show Patron Photo" ) );
        }
        if( m_iconOff == null )
        {
            m_iconOff = loadPatronImage( "pimage2.jpg", m_String.getString( "Disable Patron Photo" ) );
        }

	 }
}

//-----------------------------------------------------------------------------
public void pack()
//-----------------------------------------------------------------------------
{
	// Makes pack() idempotent; a second run would otherwise add another tabbed pane and re-create
	// every widget through the inner constructors.
	if( m_bPacked )
		return;

	m_bPacked = true;

	setLayout( new BorderLayout() );

	// Must precede setupPanel(), because the inner panel constructors called from here create the
	// widgets that setupPanel() sets.
	m_TabbedPane = getOptionsPanel();

	add ( m_TabbedPane, BorderLayout.CENTER );

	// Fills the freshly built widgets from the option file.
	setupPanel();
}

	// scale the photo to 100x100 for display
	private Image scaleImage( Image oImage ) 
	{
		// The aspect ratio is not kept: a 200x50 image is stretched to 100x100.
		return oImage.getScaledInstance( 100, 100, Image.SCALE_DEFAULT );
	}

	/**
	 * Builds an http URL to the AppContext server IP and data port, for example path
	 * "/target=http&value=circpix/pimage1.jpg", and then scales the icon; it returns null only
	 * when the URL cannot be formed.
	 */
	private javax.swing.ImageIcon loadPatronImage( String sFileName, String sDesc )
	{
		try
		{
			java.net.URL photoUrl;

			AppContext oAppContext = AppContext.getAppContext();

			photoUrl = new java.net.URL("http",
										oAppContext.getServerIP(),
										oAppContext.getDataPort(),
										new StringBuffer()
											.append("/target=http&value=circpix/")
											.append(sFileName)
											.toString());

			// ImageIcon(URL) waits for the image to load before returning, so this call blocks the
			// constructor on the network fetch.
			javax.swing.ImageIcon icon = new javax.swing.ImageIcon( photoUrl, sDesc );
			icon.setImage( scaleImage( icon.getImage() ) );
			return icon;

		}
		catch( java.net.MalformedURLException mux )
		{
            return null;
        }
    }


//-----------------------------------------------------------------------------
private javax.swing.JTabbedPane getOptionsPanel()
//-----------------------------------------------------------------------------
{
	javax.swing.JTabbedPane jtp = null;
	PatronDisplayPanel patronDisplayPanel = null;
	AppSetupPanel appSetupPanel = null;
	LoginPanel loginPanel = null;
	EditPanel editPanel = null;
	ModesPanel modesPanel = null;

	// Each inner constructor stores its widgets in this instance's fields before startPanel() is
	// called on it.
	patronDisplayPanel = new PatronDisplayPanel( this );
	patronDisplayPanel.startPanel();

// / / / Application Setup
	appSetupPanel = new AppSetupPanel( this );
	appSetupPanel.startPanel();

// / / / Login
	loginPanel = new LoginPanel( this );
	loginPanel.startPanel();

// / / / Printing
	m_PrintingPanel = new milmgrprintingtabpanel( m_OptFile );
	m_PrintingPanel.startPanel();

// / / / Modes
	modesPanel = new ModesPanel( this );
	modesPanel.startPanel();

// / / / Edit
	editPanel = new EditPanel( this );
	editPanel.startPanel();

// / / / Image
	m_ImagePanel = new resourcepanel( 11, m_OptFile );
	// Passes gif, jpg and jpeg as the Images tab's file filter before the panel is started.
	m_ImagePanel.setFileFilter( new String[] { "gif", "jpg", "jpeg" } );
	m_ImagePanel.startPanel();

// / / / Set up tabbed pane
	jtp = new javax.swing.JTabbedPane( javax.swing.JTabbedPane.TOP );
	jtp.addTab( m_String.getString( "Patron Display" ), patronDisplayPanel );
	jtp.addTab( m_String.getString( "Setup" ), appSetupPanel );
	jtp.addTab( m_String.getString( "Login" ), loginPanel );
	jtp.addTab( m_String.getString( "Printing" ), m_PrintingPanel );
    jtp.addTab( m_String.getString( "Edit" ), editPanel );
	jtp.addTab( m_String.getString( "Modes" ), modesPanel );
	jtp.addTab( m_String.getString( "Images" ), m_ImagePanel );

	return jtp;
}

//-----------------------------------------------------------------------------
private final void setupPanel()
//-----------------------------------------------------------------------------
{
	/*Start - Patron Display Panel**********/

        String sPView = m_OptFile.getValue( OptionKey.PATRON_VIEW,
											"BriefAddress" );

        // The custom view key is loaded whatever view is stored, so switching to "Full" later
        // shows the saved layout.
        m_PatronDisplaySettingsPanel.setOptionKey( m_OptFile.getValue(
											OptionKey.CUSTOM_PATRON_VIEW ) );

		// Only "Full" enables the settings panel. An unknown stored value, for example "Wide",
		// selects BriefAddress and leaves the panel's enabled state untouched.
		if( sPView.equals( "Full" ) )
		{
			m_Full.setSelected( true );
    		m_PatronDisplaySettingsPanel.setEnabled( true );
		}
		else if( sPView.equals( "Brief" ) )
		{
			m_Brief.setSelected( true );
    		m_PatronDisplaySettingsPanel.setEnabled( false );
		}
		else if( sPView.equals( "BriefAddress" ) )
		{
			m_BriefAddress.setSelected( true );
    		m_PatronDisplaySettingsPanel.setEnabled( false );
		}
		else
		{
			//default is BriefAddress
			m_BriefAddress.setSelected( true );
		}

	// setSelected fires item events when the state actually changes, so the photo listener may
	// already swap the icon; the explicit setIcon below covers the case where the state did not
	// change.
	if( m_bPatronImages )
	{
        m_ShowPhoto.setSelected( m_OptFile.getBooleanValue(
											OptionKey.PATRON_PHOTO, false ) );

		if( m_ShowPhoto.isSelected() )
		{
				m_PhotoLabel.setIcon( m_iconOn );
		}
		else
		{
				m_PhotoLabel.setIcon( m_iconOff );
		}
	}

	if( m_bHasSignature )
	{
        m_ShowSignature.setSelected( m_OptFile.getBooleanValue(
											OptionKey.PATRON_SIGNATURE, false ) );
	}
	/*End - Patron Display Panel**********/

	//App Setup and Login Panels
        m_CanEditPrefs.setSelected( m_OptFile.getBooleanValue( 
											OptionKey.CAN_EDIT_PREFS, false ) );
        // Defaults when a key is absent: DEMO_MODE and INITIALS_UP_FRONT are true, and
        // CAN_EDIT_PREFS, CLEAR_INITIALS_ON_TIMEOUT and EXIT_ON_TIMEOUT are false.
        m_DemoMode.setSelected( m_OptFile.getBooleanValue( 
											OptionKey.DEMO_MODE, true ) );
        m_InitialsUpFront.setSelected( m_OptFile.getBooleanValue( 
											OptionKey.INITIALS_UP_FRONT, true ) );
        m_ClearInitials.setSelected( m_OptFile.getBooleanValue( 
											OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
											false ) );
        m_ExitOnTimeout.setSelected( m_OptFile.getBooleanValue( 
											OptionKey.EXIT_ON_TIMEOUT, false ) );

        // An absent key gives an empty field.
        String initials = m_OptFile.getValue( OptionKey.INITIALS, "" );
        m_Initials.setText( initials );

	//Modes Panel
	if( m_cbRegDeskMode != null )
	{
		// All mode checkboxes default to selected; the statistics box is skipped when it was never
		// created.
		m_cbRegDeskMode.setSelected( m_OptFile.getBooleanValue( 
				OptionKey.PROGRAM_REGISTRATION_DESK_MODE, true ) );
	}
	if( m_cbManagementMode != null )
	{
		m_cbManagementMode.setSelected( m_OptFile.getBooleanValue( 
				OptionKey.PROGRAM_MANAGEMENT_MODE, true ) );
	}
	if( m_cbRapidUpMode != null )
	{
		m_cbRapidUpMode.setSelected( m_OptFile.getBooleanValue( 
				OptionKey.RAPIDUP_MODE, true ) );
	}
	if( m_cbCreateListsMode != null )
	{
		m_cbCreateListsMode.setSelected( m_OptFile.getBooleanValue( 
				OptionKey.CREATE_LISTS_MODE, true ) );
	}
	if( m_cbStatisticsMode != null )
	{
		m_cbStatisticsMode.setSelected( m_OptFile.getBooleanValue( 
				OptionKey.STATISTICS_MODE, true ) );
	}

	//Record Wizard
	m_UseNewRecWizard.setSelected( m_OptFile.getBooleanValue(
                                                OptionKey.USE_NEWREC_WIZARD, true ) );

	//Fixed-length field display mode
	m_FixFldDisplayBtnGroup = new ButtonGroup();
	// The group is made here, not in EditPanel, so save() can only read a selection after
	// setupPanel() has run; each call from pack() or reset() moves the three buttons into a new
	// group.
	m_FixFldDisplayBtnGroup.add( m_FixFldDisplayCode );
	m_FixFldDisplayBtnGroup.add( m_FixFldDisplayDesc );
	m_FixFldDisplayBtnGroup.add( m_FixFldDisplayAll );

	// Defaults to "code_desc"; any unrecognized value also falls back to showing both codes and
	// descriptions.
	String sDisplayMode = m_OptFile.getValue( OptionKey.FIXFLD_DISPLAY_MODE,
                                                "code_desc" );

	if( sDisplayMode.equals( "code" ) )
	{
		m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayCode.getModel(), true );
	}
	else if( sDisplayMode.equals( "desc") )
	{
		m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayDesc.getModel(), true );
	}
	else if( sDisplayMode.equals( "code_desc" ) )
	{
		m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
	}
	else
	{
		//default to (code + desc)
		m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
	}

}

//-----------------------------------------------------------------------------
public boolean isDataChanged()
//-----------------------------------------------------------------------------
{
	//include the Printing Panel
	return (super.isDataChanged() || m_PrintingPanel.isDataChanged());
}

//-----------------------------------------------------------------------------
public boolean exit()
//-----------------------------------------------------------------------------
{
	// If the base class declines to exit, nothing here is touched.
	boolean bIsExit = super.exit();

	if( !bIsExit )
		return false;

        String text = m_Initials.getText();

	// An empty initials field forces the prompt-on-startup box on; if it was off, the item
	// listener then marks the data changed.
	if( text.length() == 0 )
	{
		m_InitialsUpFront.setSelected( true );
	}

	return true;
}

//-----------------------------------------------------------------------------
public void reset( iiioptfile optFile )
//-----------------------------------------------------------------------------
{
	// Order matters: the base state and Printing tab are reset first, then the widgets are
	// reloaded from the option file, then the Images tab.
	super.reset( optFile );

	m_PrintingPanel.reset( optFile );

	setupPanel();

    	// Passes the m_OptFile field rather than the optFile parameter.
    	m_ImagePanel.reset( m_OptFile );

	// Returns to the Patron Display tab.
	m_TabbedPane.setSelectedIndex( 0 );
}

//-----------------------------------------------------------------------------
public iiioptfile getOptionsFile()
//-----------------------------------------------------------------------------
{
	// Writes the widgets into m_OptFile only when this panel or the Printing tab reports a change,
	// and returns the same object either way.
	if( isDataChanged() )
		save();

	return m_OptFile;
}

//-----------------------------------------------------------------------------
public void save()
//-----------------------------------------------------------------------------
{
	//Patron Display Panel

        	if ( m_Full.isSelected() )
				m_OptFile.putValue( OptionKey.PATRON_VIEW, "Full");
			else if ( m_Brief.isSelected() )
				m_OptFile.putValue( OptionKey.PATRON_VIEW, "Brief");
			else if ( m_BriefAddress.isSelected() )
				m_OptFile.putValue( OptionKey.PATRON_VIEW, "BriefAddress");

			// Stored regardless of the chosen view; if no view button is selected, PATRON_VIEW
			// above keeps its previous value.
			m_OptFile.putValue( OptionKey.CUSTOM_PATRON_VIEW, 
											m_PatronDisplaySettingsPanel.getOptionKey() );

		if( m_bPatronImages )
		{
        	// Skipped without the images subscription, so a stored PATRON_PHOTO value is left as
        	// it was.
        	m_OptFile.putValue( OptionKey.PATRON_PHOTO, 
											m_ShowPhoto.isSelected() ? "true" : "false" );
		}

		if( m_bHasSignature )
		{
        	m_OptFile.putValue( OptionKey.PATRON_SIGNATURE,
											m_ShowSignature.isSelected() ? "true" : "false" );
		}

	//App Setup Panel

		System.out.println("save, MilProgManagerPanel, being called");
       		m_OptFile.putValue( OptionKey.CAN_EDIT_PREFS,
											m_CanEditPrefs.isSelected() ? "true" : "false" );

        	m_OptFile.putValue( OptionKey.DEMO_MODE,
											m_DemoMode.isSelected() ? "true" : "false" );

 		// The field is written unless its text is exactly ";12", in which case the stored INITIALS
 		// keep their old value.
 		if( !m_Initials.getText().equals(";12") )
 		{
 			m_OptFile.putValue( OptionKey.INITIALS, m_Initials.getText() );
		}

        	m_OptFile.putValue( OptionKey.INITIALS_UP_FRONT,
											m_InitialsUpFront.isSelected() ? "true" : "false" );
        	// This runs after the INITIALS write above, so when prompting at startup is on, the
        	// stored initials and password both end up empty whatever the field holds.
        	if ( m_InitialsUpFront.isSelected() )
		{
			m_OptFile.putValue( OptionKey.INITIALS, "");
			m_OptFile.putValue( OptionKey.PASSWORD, "");
		}

        	m_OptFile.putValue( OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
											m_ClearInitials.isSelected() ? "true" : "false" );

        	m_OptFile.putValue( OptionKey.EXIT_ON_TIMEOUT,
											m_ExitOnTimeout.isSelected() ? "true" : "false" );

	//Printing Panel
		m_PrintingPanel.save();

	//Edit Panel
        	m_OptFile.putValue( OptionKey.USE_NEWREC_WIZARD,
											m_UseNewRecWizard.isSelected() ? "true" : "false" );

		// setupPanel() always selects one of the three, but if the selection were null, no branch
		// would match and FIXFLD_DISPLAY_MODE would keep its old value.
		ButtonModel oFixFldBtnModel = 
										m_FixFldDisplayBtnGroup.getSelection();
	
		if ( oFixFldBtnModel == m_FixFldDisplayCode.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code" );
		}
		else if ( oFixFldBtnModel == m_FixFldDisplayDesc.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "desc" );
		}
		else if ( oFixFldBtnModel == m_FixFldDisplayAll.getModel() )
		{
			m_OptFile.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc" );
		}

    // Written unconditionally, which relies on pack() having created these checkboxes.
    m_OptFile.putValue( OptionKey.PROGRAM_REGISTRATION_DESK_MODE,
      m_cbRegDeskMode.isSelected() ? "true" : "false" );

    m_OptFile.putValue( OptionKey.PROGRAM_MANAGEMENT_MODE,
      m_cbManagementMode.isSelected() ? "true" : "false" );

        m_OptFile.putValue( OptionKey.RAPIDUP_MODE,
                m_cbRapidUpMode.isSelected() ? "true" : "false" );

        m_OptFile.putValue( OptionKey.CREATE_LISTS_MODE,
                m_cbCreateListsMode.isSelected() ? "true" : "false" );

        // Guarded because m_cbStatisticsMode is null unless milstat is present.
        if( m_bHasMilstat )
        {
            m_OptFile.putValue( OptionKey.STATISTICS_MODE,
                m_cbStatisticsMode.isSelected() ? "true" : "false" );
        }

}

//-----------------------------------------------------------------------------
private CompoundBorder makeBorder( String text )
//-----------------------------------------------------------------------------
{
    // Titled border outside and 10-pixel padding inside, so the content sits clear of the title
    // line.
    return BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder( text ),
							BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
}

//-----------------------------------------------------------------------------
public void actionPerformed( ActionEvent ae )
//-----------------------------------------------------------------------------
{
	// Shared by the fixed-field radio buttons; any click counts as a change, even a click on the
	// already selected option.
	setDataChanged( true );
}

//-----------------------------------------------------------------------------
public void itemStateChanged(ItemEvent e)
//-----------------------------------------------------------------------------
{
    // Shared by most checkboxes; fires on both select and deselect, including calls to setSelected
    // from code.
    setDataChanged( true );
}

//-----------------------------------------------------------------------------
public void caretUpdate(CaretEvent e)
//-----------------------------------------------------------------------------
{
    // Caret events also fire when the caret only moves, so clicking into the initials field marks
    // the data changed as well.
    setDataChanged( true );
}

//=============================================================================
// Begin Inner Classes
//=============================================================================

//-----------------------------------------------------------------------------
private static class PatronDisplayPanel extends iiipanel
	implements ActionListener, ItemListener
//-----------------------------------------------------------------------------
{
	private tabpanel.Name name = null;
	/**
	 * A static nested class with an explicit reference, so it can create and read the outer
	 * instance's private widgets.
	 */
	private final MilProgManagerPanel outer;

//-----------------------------------------------------------------------------
public PatronDisplayPanel( MilProgManagerPanel outer )
//-----------------------------------------------------------------------------
{
	this.outer = outer;

	name = new tabpanel.Name( "Patron Display" );
	
	// The action command equals the PATRON_VIEW value; the listener is this panel rather than the
	// outer instance, so it can toggle the settings panel.
	outer.m_Brief = computil.getJRadioButton( "Brief display", 3.0 );
	outer.m_Brief.setActionCommand( "Brief" );
	outer.m_Brief.addActionListener( this );

	outer.m_BriefAddress = computil.getJRadioButton( "Brief display w/address",
									   2.5 );
	outer.m_BriefAddress.setActionCommand( "BriefAddress" );
	outer.m_BriefAddress.addActionListener( this );

	outer.m_Full = computil.getJRadioButton( "Custom display", 5.0 );
	outer.m_Full.setActionCommand( "Full" );
	outer.m_Full.addActionListener( this );

	// A local group makes the three buttons mutually exclusive; the buttons keep the group
	// reachable through their models.
	ButtonGroup bg = new ButtonGroup();
	bg.add( outer.m_Brief );
	bg.add( outer.m_BriefAddress );
	bg.add( outer.m_Full );

	// Has no icon until setupPanel() or the photo listener sets one.
	outer.m_PhotoLabel = new JLabel();

	// Listened to by this panel so the photo icon can follow the checkbox.
	outer.m_ShowPhoto = computil.getJCheckbox( "Show patron photo", 3.0 );
	outer.m_ShowPhoto.addItemListener( this );

	outer.m_ShowSignature = computil.getJCheckbox( "Show patron signature", 3.0 );
	outer.m_ShowSignature.addItemListener( this );

	// The settings panel is built with the option file's m_sUserName.
	outer.m_PatronDisplaySettingsPanel = new PatronDisplaySettingsPanel( outer.m_OptFile.m_sUserName );
}

//-----------------------------------------------------------------------------
public void pack()
//-----------------------------------------------------------------------------
{
	// The -1 row value equals GridBagConstraints.RELATIVE. gbc1 has zero weights and HORIZONTAL
	// fill, while gbc2 has weights of 1.0 and BOTH fill, so the settings panel takes the leftover
	// space.
	iiigbc gbc1 = new iiigbc( 0, -1, 1, 1, 0.0, 0.0,	
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets( 0, 0, 5, 0 ), 0, 0 );

	iiigbc gbc2 = new iiigbc( 0, -1, 1, 1, 1.0, 1.0,	
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH );

	setLayout( new GridBagLayout() );

	setBorder( outer.makeBorder( outer.m_String.getString( "Patron Record Display" ) ) );

	// panel1 puts the view buttons in column 0 and the photo/signature controls in column 1.
	JPanel panel1 = new JPanel( new GridBagLayout() );

	JPanel panel2 = new JPanel( new GridBagLayout() );
	panel2.add( outer.m_Brief, new iiigbc( 0, 0 ) );
	panel2.add( outer.m_BriefAddress, new iiigbc( 0, 1 ) );
	panel2.add( outer.m_Full, new iiigbc( 0, 2 ) );

	panel1.add( panel2, new iiigbc( 0, 0 ) );

	JPanel panel3 = new JPanel( new BorderLayout() );
	panel3.add( outer.m_PhotoLabel, BorderLayout.CENTER );
	panel3.add( outer.m_ShowPhoto, BorderLayout.WEST );

	JPanel panel4 = new JPanel( new BorderLayout() );
	panel4.add( outer.m_ShowSignature, BorderLayout.WEST );

	JPanel panel5 = new JPanel( new GridBagLayout() );
	// Photo and signature rows are added only when subscribed; with neither, panel5 stays empty.
	if (outer.m_bPatronImages)
    {
		panel5.add( panel3, new iiigbc( 0, 0 ) );
	}
	if (outer.m_bHasSignature)
    {
		panel5.add( panel4, new iiigbc( 0, 1 ) );
	}

	panel1.add( panel5, new iiigbc( 1, 0 ) );

	add( panel1, gbc1 );

	// Packed here, just before it is added below the view choices.
	outer.m_PatronDisplaySettingsPanel.pack();

	add( outer.m_PatronDisplaySettingsPanel, gbc2 );

}

//-----------------------------------------------------------------------------
public void actionPerformed( ActionEvent e )
//-----------------------------------------------------------------------------
{
	// Only the custom "Full" view enables the settings panel; Brief and BriefAddress disable it.
	if( e.getSource() == outer.m_Full )
    {
		outer.m_PatronDisplaySettingsPanel.setEnabled( true );
    }
	else
    {
		outer.m_PatronDisplaySettingsPanel.setEnabled( false );
    }

	outer.setDataChanged( true );
}

//-----------------------------------------------------------------------------
public void itemStateChanged( ItemEvent ie )
//-----------------------------------------------------------------------------
{
	// For a button's ItemEvent the item is the button itself, so it can be compared with
	// m_ShowPhoto; signature toggles only mark the data changed.
	Object source = ie.getItem();

	if( source == outer.m_ShowPhoto )
	{
        	if ( outer.m_ShowPhoto.isSelected() && outer.m_bPatronImages )
			{
				outer.m_PhotoLabel.setIcon( m_iconOn );
			}
			else
			{
				outer.m_PhotoLabel.setIcon( m_iconOff );
			}
	}

	outer.setDataChanged( true );
}

}

//=============================================================================
private static class AppSetupPanel extends iiipanel
//=============================================================================
{
	private final MilProgManagerPanel outer;

//-----------------------------------------------------------------------------
public AppSetupPanel( MilProgManagerPanel outer )
//-----------------------------------------------------------------------------
{
	this.outer = outer;

	// Both checkboxes report to the outer instance, whose listener only sets the changed flag;
	// m_DemoMode is stored under the DEMO_MODE key.
	outer.m_CanEditPrefs = computil.getJCheckbox( "Login can edit preferences", 2.0 );
    	outer.m_CanEditPrefs.addItemListener( outer );

	outer.m_DemoMode = computil.getJCheckbox( "Show record number in brief record display", 2.0 );
    	outer.m_DemoMode.addItemListener( outer );
}

//-----------------------------------------------------------------------------
public void pack()
//-----------------------------------------------------------------------------
{

        setBorder( outer.makeBorder( outer.m_String.getString( "Application Setup Options" ) ) );

        setLayout( new stacklayout( 5 ) );

    	// Laid out in order: the preferences box first, then the record-number box.
    	add( outer.m_CanEditPrefs );
    	add( outer.m_DemoMode );
}

}

//=============================================================================
private static class LoginPanel extends iiipanel
//=============================================================================
{
	private final MilProgManagerPanel outer;

//-----------------------------------------------------------------------------
public LoginPanel( MilProgManagerPanel outer )
//-----------------------------------------------------------------------------
{
	this.outer = outer;

	outer.m_InitialsUpFront = computil.getJCheckbox( "Prompt for initials on startup", 2.0 );
	outer.m_InitialsUpFront.addItemListener( outer );

    outer.m_ClearInitials = computil.getJCheckbox( "Clear initials on keyboard timeout", 2.0 );
    outer.m_ClearInitials.addItemListener( outer );

    outer.m_ExitOnTimeout =  computil.getJCheckbox( "E&xit application on keyboard timeout" );
    outer.m_ExitOnTimeout.addItemListener( outer );

    // Five columns wide; the caret listener on the outer instance marks any caret event as a
    // change.
    outer.m_Initials = new JTextField( 5 );
    outer.m_Initials.addCaretListener( outer );
}

//-----------------------------------------------------------------------------
public void pack()
//-----------------------------------------------------------------------------
{
    javax.swing.JLabel label = null;

        setBorder( outer.makeBorder( outer.m_String.getString( "Login" ) ) );

        setLayout( new stacklayout( 6 ) );

    	// Left alignment keeps the initials label and field together at the left edge.
    	JPanel panel = new JPanel( new FlowLayout() );
    	( (FlowLayout)panel.getLayout() ).setAlignment( FlowLayout.LEFT );

    	// Creates the label tied to the initials field.
    	label = computil.getJLabelFor( "Initials to associate with login", outer.m_Initials, 2.0 );
    
    	panel.add( label );
    	panel.add( outer.m_Initials );

    	// The layout order (clear, exit, prompt, initials row) differs from the construction
    	// order.
    	add( outer.m_ClearInitials );
    	add( outer.m_ExitOnTimeout );
    	add( outer.m_InitialsUpFront );
    	add( panel );
}

}

//=============================================================================
private static class ModesPanel extends iiipanel
//=============================================================================
{
	private final MilProgManagerPanel outer;

public ModesPanel( MilProgManagerPanel outer)
{
	this.outer = outer;

    outer.m_cbRegDeskMode = computil.getJCheckbox("&Registration Desk", 2.5);
    outer.m_cbRegDeskMode.addItemListener(outer);

    outer.m_cbManagementMode = computil.getJCheckbox("&Program Management", 2.5);
    outer.m_cbManagementMode.addItemListener(outer);

    outer.m_cbRapidUpMode = computil.getJCheckbox("R&apid Update", 2.5);
    outer.m_cbRapidUpMode.addItemListener(outer);

    outer.m_cbCreateListsMode = computil.getJCheckbox("&Create Lists", 2.5);
    outer.m_cbCreateListsMode.addItemListener(outer);

	// Without milstat the statistics checkbox is never created, which is why setupPanel() and
	// save() guard it.
	if(m_bHasMilstat)
	{
        outer.m_cbStatisticsMode = computil.getJCheckbox("&Statistics", 2.5);
        outer.m_cbStatisticsMode.addItemListener(outer);
	}
}

public void pack()
{
    setLayout(new VerticalFlowLayout(2, VerticalFlowLayout.LEFT, VerticalFlowLayout.TOP, 10, 5));

	setBorder(outer.makeBorder(outer.m_String.getString("Select modes to display")));

	add(outer.m_cbRegDeskMode);
	add(outer.m_cbManagementMode);
    add(outer.m_cbRapidUpMode);
    add(outer.m_cbCreateListsMode);


	// Matches the creation guard above; adding a null component would fail.
	if(m_bHasMilstat)
	{
		add(outer.m_cbStatisticsMode);
	}
}

}

//=============================================================================
private static class EditPanel extends iiipanel
//=============================================================================
{
	private final MilProgManagerPanel outer;

//-----------------------------------------------------------------------------
public EditPanel( MilProgManagerPanel outer)
//-----------------------------------------------------------------------------
{
	this.outer = outer;

	// Reports to the outer instance, which only sets the changed flag.
	outer.m_UseNewRecWizard = computil.getJCheckbox( "Use wizard to create new records" );
	outer.m_UseNewRecWizard.addItemListener( outer );

	outer.m_FixFldDisplayCode = computil.getJRadioButton(
									"Show codes only", 2.5 );
	outer.m_FixFldDisplayDesc = computil.getJRadioButton(
									"Show descriptions only", 2.5 );
	outer.m_FixFldDisplayAll = computil.getJRadioButton(
									"Show both codes and descriptions", 2.0 );

	// These buttons use action events (clicks) rather than item events, and they are not grouped
	// until setupPanel() runs.
	outer.m_FixFldDisplayCode.addActionListener( outer );
	outer.m_FixFldDisplayDesc.addActionListener( outer );
	outer.m_FixFldDisplayAll.addActionListener( outer );
}

//-----------------------------------------------------------------------------
public void pack()
//-----------------------------------------------------------------------------
{
	setBorder( outer.makeBorder( outer.m_String.getString( "Edit" ) ) );

        setLayout( new stacklayout( 5 ) );

	// A nested titled panel groups the three display-mode buttons under the wizard checkbox.
	JPanel ffDisplayPanel = new JPanel( new stacklayout( 5 ) );

	ffDisplayPanel.setBorder( BorderFactory.createTitledBorder( 
					outer.m_String.getString( "Fixed-Length Field Display Mode" ) ) );
	ffDisplayPanel.add( outer.m_FixFldDisplayCode );
	ffDisplayPanel.add( outer.m_FixFldDisplayDesc );
	ffDisplayPanel.add( outer.m_FixFldDisplayAll );

        add( outer.m_UseNewRecWizard );
        add( ffDisplayPanel );

}

}

}
