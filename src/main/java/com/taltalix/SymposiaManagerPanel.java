/*
 * Builds and drives a tabbed options editor for an iiioptfile: pack() lays out the Setup, Login,
 * Edit, Modes, Images, Web Master and Data Exchange tabs once, then setupPanel() copies stored
 * values into the widgets. The mode, image and two JLoad sub-panels read and write the same option
 * file as this panel. Swing action and item events mark the panel as changed, and getOptionsFile()
 * or save() writes widget state back under OptionKey entries. pack() has to run before reset(),
 * save() or isDataChanged(), because those calls use the tab pane and sub-panels that pack()
 * creates.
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
import javax.swing.UIManager;

public class SymposiaManagerPanel extends miloptpanel implements ActionListener, ItemListener
{
    /**
     * Shared static lookup used for the tab titles and the fixed-field border title. Each text is
     * passed through getString before it is shown.
     */
    public static milstring m_String = milstring.getInstance();

    // -- Instance Vars --
    private boolean         m_bPacked           = false;
    private JTabbedPane     m_TabPanel          = null;
    private JRadioButton    m_InitialsUpFront   = null;
    private JRadioButton    m_SaveInitPass      = null;
    private JRadioButton    m_FixFldDisplayCode = null;
    private JRadioButton    m_FixFldDisplayDesc = null;
    private JRadioButton    m_FixFldDisplayAll  = null;
    private ButtonGroup     m_FixFldDisplayBtnGroup = null;
    private JCheckBox       m_ClearInitials     = null;
    private JCheckBox       m_ExitOnTimeout;
    private JCheckBox       m_CanEditPrefs      = null;
    private JCheckBox       m_DemoMode          = null;
    private JCheckBox       m_UseNewRecWizard   = null;
    private JTextField      m_Initials          = null;
    /**
     * Initials as last loaded by setupPanel(). getOptionsFile() compares the field text with this
     * to spot edits made without pressing Enter.
     */
    private String          m_sInitials         = null;
    private resourcepanel   m_ImagePanel        = null;
    private ModeOptionsPanel m_modesPanel;
    private JLoadOptionsPanel m_WebMasterOptionsPanel;
    private JLoadOptionsPanel m_DataExchangeOptionsPanel;
    
    private JLabel          m_RecentSearchLabel = null;
    private JTextField      m_RecentSearchText  = null;
    private JLabel          m_RecentRecordLabel = null;
    private JTextField      m_RecentRecordText  = null;

    public SymposiaManagerPanel(iiioptfile optFile)
    {
        super(optFile);
        // Registers a listener built around this panel with UIManager, so look-and-feel property
        // changes are delivered for as long as UIManager keeps it.
        UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
    }

    public void pack()
    {
        // The layout, tab pane and widget values are set up on the first call only. Later calls do
        // nothing, so reset() is the way to reload values.
        if(m_bPacked == false)
        {
            m_bPacked = true;
            setLayout( new BorderLayout() );
            m_TabPanel = getOptionsTabPanel(  );
            add( m_TabPanel, BorderLayout.CENTER );
            // Must follow getOptionsTabPanel(), which creates every widget and sub-panel that
            // setupPanel() reads into.
            setupPanel(  );
        }
    }

    /**
     * Creates all widgets, attaches this panel as their listener and returns the unselected tab
     * pane. Stored values are not applied here; setupPanel() does that afterwards.
     */
    private JTabbedPane getOptionsTabPanel(  )
    {
        JPanel      appSetupPanel   = new JPanel(  );
        JPanel      loginPanel      = null;
        JPanel      editPanel       = null;
        iiigbc      tabC            = null;

        appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        appSetupPanel.setLayout( new stacklayout(5) );
        
        m_CanEditPrefs = computil.getJCheckbox( "&Login can edit preferences" );
        m_CanEditPrefs.addItemListener( this );
        m_DemoMode = computil.getJCheckbox( "&Show record number in brief record display" );
        m_DemoMode.addItemListener( this );
        appSetupPanel.add( m_CanEditPrefs );
        appSetupPanel.add( m_DemoMode );

        GridBagLayout gridBag = new GridBagLayout();
        // -- Recent Search Stuff
        iiipanel  userNameSearchPanel = new iiipanel( gridBag );
        m_RecentSearchText = new JTextField( 5 );
        m_RecentSearchLabel = computil.getJLabelFor( "Recent S&earch history:", m_RecentSearchText );
        // Only the search field gets an action listener. Pressing Enter there moves focus on to
        // the record field in actionPerformed.
        m_RecentSearchText.addActionListener( this );
        m_RecentRecordText = new JTextField( 5 );
        m_RecentRecordLabel = computil.getJLabelFor( "Recent &Record history:", m_RecentRecordText );
        
        // Label goes in column 0 and the field in column 1 of a single row, anchored WEST with no
        // fill and a 5-pixel inset on each side. The search row and record row each have their own
        // GridBagLayout, so their columns are not aligned with each other.
        GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,10.0,30.0,
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, 
                                                        new Insets(5,5,5,5), 0, 0);
        gridBag.setConstraints( m_RecentSearchLabel,gbc );
        userNameSearchPanel.add( m_RecentSearchLabel );
        
        GridBagConstraints gbc2 = new GridBagConstraints(1,0,1,1,10.0,30.0,
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, 
                                                        new Insets(5,5,5,5), 0, 0);
        gridBag.setConstraints( m_RecentSearchText,gbc2 );
        userNameSearchPanel.add( m_RecentSearchText );
        
        appSetupPanel.add( userNameSearchPanel );
        
        GridBagLayout gridBag2 = new GridBagLayout();
        iiipanel  userNameRecordPanel = new iiipanel( gridBag2 );

        GridBagConstraints gbc3 = new GridBagConstraints(0,0,1,1,10.0,30.0,
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, 
                                                        new Insets(5,5,5,5), 0, 0);
        gridBag2.setConstraints( m_RecentRecordLabel,gbc3 );
        userNameRecordPanel.add( m_RecentRecordLabel );
        
        GridBagConstraints gbc4 = new GridBagConstraints(1,0,1,1,10.0,30.0,
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, 
                                                        new Insets(5,5,5,5), 0, 0);
        gridBag2.setConstraints( m_RecentRecordText,gbc4 );
        userNameRecordPanel.add( m_RecentRecordText );
        
        appSetupPanel.add( userNameRecordPanel );
        
        loginPanel = new JPanel(  );
        
        loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        loginPanel.setLayout( new stacklayout(6) );
        m_InitialsUpFront = computil.getJRadioButton( "&Prompt for initials on startup" );
        m_SaveInitPass = computil.getJRadioButton( "&Associate initials and password with login" );
        // The group makes the two initials modes mutually exclusive. Selecting one deselects the
        // other and fires an item event for each button.
        ButtonGroup InitialGroup = new ButtonGroup(  );
        InitialGroup.add( m_InitialsUpFront );
        InitialGroup.add( m_SaveInitPass );
        m_SaveInitPass.addItemListener( this );
        m_InitialsUpFront.addItemListener( this );
        m_ClearInitials = computil.getJCheckbox( "Clear initials on keyboard &timeout" );
        m_ClearInitials.addItemListener( this );
        m_ExitOnTimeout = computil.getJCheckbox( "E&xit application on keyboard timeout" );
        m_ExitOnTimeout.addItemListener( this );
        m_Initials = new JTextField( 5 );
        m_Initials.addActionListener( this );
        JPanel assocPanel = new JPanel( new FlowLayout(  ) );
        ((FlowLayout)assocPanel.getLayout(  ) ).setAlignment( FlowLayout.LEFT );
        JLabel initialsLabel = computil.getJLabelFor( "Initials to associate with login", m_Initials );
        assocPanel.add( initialsLabel );
        assocPanel.add( m_Initials );
        loginPanel.add( m_ClearInitials );
        loginPanel.add( m_ExitOnTimeout );
        loginPanel.add( m_InitialsUpFront );
        loginPanel.add( m_SaveInitPass );
        loginPanel.add( assocPanel );

        // The sub-panels receive the same option file and keep their own changed flags, which
        // isDataChanged() combines.
        m_modesPanel = new ModeOptionsPanel( m_OptFile );

        m_WebMasterOptionsPanel = new JLoadOptionsPanel( m_OptFile, JLoadType.WEB_MASTER );
        m_DataExchangeOptionsPanel = new JLoadOptionsPanel( m_OptFile, JLoadType.DATA_EXCHANGE );
        
        m_ImagePanel = new resourcepanel( 
                                10, 
                                m_OptFile );
        String[] imageExtensions = {"gif", "jpg", "jpeg"};
        // Limits the image tab's file choices to gif, jpg and jpeg extensions. The filter is set
        // before startPanel().
        m_ImagePanel.setFileFilter( imageExtensions );
        m_ImagePanel.startPanel(  );

        m_UseNewRecWizard = computil.getJCheckbox( "Use wizard to create new records" );
        m_UseNewRecWizard.addItemListener( this );
        tabC = new iiigbc( 0,-1,1,1,0.0,0.0,
                           GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
                           new Insets( 0,0,5,0),0,0);
        
        editPanel = new JPanel();
        editPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
        // -- Panel for fixfld editing settings --
        editPanel.setLayout(new stacklayout(5));
        
        JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
        ffDisplayPanel.setBorder(
            BorderFactory.createTitledBorder(
                m_String.getString("Fixed-Length Field Display Mode")));
        
        m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");    
        m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
        m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions");
        // The display-mode radios report through actionPerformed rather than itemStateChanged. A
        // click therefore marks data changed, but programmatic selection in setupPanel() does not.
        m_FixFldDisplayCode.addActionListener(this);
        m_FixFldDisplayDesc.addActionListener(this);
        m_FixFldDisplayAll.addActionListener(this);
        ffDisplayPanel.add(m_FixFldDisplayCode);
        ffDisplayPanel.add(m_FixFldDisplayDesc);
        ffDisplayPanel.add(m_FixFldDisplayAll);
       
        editPanel.add( m_UseNewRecWizard );
        editPanel.add( ffDisplayPanel );

        JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );
        tabbedPane.addTab( m_String.getString( "Setup" ), appSetupPanel );
        tabbedPane.addTab( m_String.getString( "Login" ), loginPanel );
        tabbedPane.addTab( m_String.getString( "Edit" ), editPanel );
        tabbedPane.addTab( m_String.getString( "Modes" ), m_modesPanel );
        tabbedPane.addTab( m_String.getString( "Images" ), m_ImagePanel );
        tabbedPane.addTab( m_String.getString( "Web Master" ), m_WebMasterOptionsPanel );
        tabbedPane.addTab( m_String.getString( "Data Exchange" ), m_DataExchangeOptionsPanel );

        return( tabbedPane );
    }

    /**
     * Loads each widget from the option file, using defaults when a key is missing. For example,
     * an absent DEMO_MODE shows the box ticked, and an absent RECENT_SEARCH_COUNT shows "5". The
     * setSelected calls fire item events that set the changed flag, so the flag is cleared on the
     * last line.
     */
    private final void setupPanel(  )
    {
        m_CanEditPrefs.setSelected( m_OptFile.getBooleanValue( OptionKey.CAN_EDIT_PREFS, false ) );
        m_DemoMode.setSelected( m_OptFile.getBooleanValue( OptionKey.DEMO_MODE, true ) );
        m_RecentSearchText.setText( m_OptFile.getValue( OptionKey.RECENT_SEARCH_COUNT, "5" ) );
        m_RecentRecordText.setText( m_OptFile.getValue( OptionKey.RECENT_RECORD_COUNT, "5" ) );
        m_UseNewRecWizard.setSelected(m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD,true));
        // The stored flag is inverted. With INITIALS_UP_FRONT missing it defaults to true, so
        // bSaveInitPass is false: the prompt radio is selected and the initials field is disabled.
        boolean bSaveInitPass = !m_OptFile.getBooleanValue( OptionKey.INITIALS_UP_FRONT, true );
        m_InitialsUpFront.setSelected( !bSaveInitPass );
        
        m_ClearInitials.setSelected( m_OptFile.getBooleanValue( OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false ) );
        m_ExitOnTimeout.setSelected( m_OptFile.getBooleanValue( OptionKey.EXIT_ON_TIMEOUT, false ) );
        m_sInitials = m_OptFile.getValue( OptionKey.INITIALS, "" );
        m_Initials.setText( m_sInitials );
                                  
        // Sets the enabled state explicitly, because setSelected fires no item event when the
        // radio already has the requested state. itemStateChanged would then never adjust the
        // field.
        m_Initials.setEnabled( bSaveInitPass );
        m_SaveInitPass.setSelected( bSaveInitPass );
        if( bSaveInitPass )
    	   m_Initials.requestFocus(  );
                                  
        m_modesPanel.startPanel(  );
        m_WebMasterOptionsPanel.startPanel();
        m_DataExchangeOptionsPanel.startPanel();
        // A new group is created on every setupPanel() call, and the three display radios are
        // added to it before one is selected.
        m_FixFldDisplayBtnGroup = new ButtonGroup();
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
        m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
        
        // The default "code_desc" selects the both-codes-and-descriptions button. Any unrecognised
        // stored value falls through to that same button, while "code" and "desc" select their own
        // buttons.
        String sDisplayMode = m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE,"code_desc");
        if(sDisplayMode.equals("code"))
        	m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(),true);
        else if(sDisplayMode.equals("desc"))
        	m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(),true);
        else if(sDisplayMode.equals("code_desc"))
        	m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(),true);
        else
        	m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(),true);        
        
        m_ImagePanel.reset( m_OptFile );
        // Clears the changed flag set by the item events fired during loading, so a freshly loaded
        // panel does not report changes.
        setDataChanged( false );
    }

    /**
     * Reloads everything from optFile. Each sub-panel is reset before setupPanel() restarts them,
     * and the tab pane returns to the first tab. pack() must already have run.
     */
    public void reset( iiioptfile optFile )
    {
       super.reset( optFile );
       m_modesPanel.reset( optFile );
       m_WebMasterOptionsPanel.reset( optFile );
       m_DataExchangeOptionsPanel.reset( optFile );
       
       m_TabPanel.setSelectedIndex( 0 );
       setupPanel(  );          
    }

    /**
     * Saves only when something differs. Text fields typed into without pressing Enter never set
     * the changed flag, so their contents are compared directly with the loaded initials and the
     * stored counts. For example, a search count edited from "5" to "8" causes a save.
     */
    public iiioptfile getOptionsFile(  )
    {
        if( isDataChanged(  ) || !m_sInitials.equals( m_Initials.getText(  ) )
            || !m_RecentSearchText.getText(  ).equals( m_OptFile.getValue( OptionKey.RECENT_SEARCH_COUNT, "5" ) )
            || !m_RecentRecordText.getText(  ).equals( m_OptFile.getValue( OptionKey.RECENT_RECORD_COUNT, "5" ) ) )
        {
            save(  );
        }
        return( m_OptFile );
    }

    /**
     * Writes every widget value back to the option file. Booleans are stored as the strings "true"
     * or "false", and the recent counts are stored exactly as the field text reads.
     */
    public void save(  )
    {
        System.out.println("save,managerpanel,beingcalled");
        m_OptFile.putValue( OptionKey.CAN_EDIT_PREFS, m_CanEditPrefs.isSelected() ? "true" : "false" );
        m_OptFile.putValue( OptionKey.DEMO_MODE, m_DemoMode.isSelected() ? "true" : "false" );
        m_OptFile.putValue( OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText(  ) );
        m_OptFile.putValue( OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText(  ) );
        // The initials text is written unless it is exactly ";12".
        if( !m_Initials.getText().equals(";12") )
            m_OptFile.putValue( OptionKey.INITIALS, m_Initials.getText(  ) );
        m_OptFile.putValue( OptionKey.INITIALS_UP_FRONT, m_InitialsUpFront.isSelected(  )?"true":"false");
        // Runs after INITIALS was written above. In prompt-on-startup mode this blanks any stored
        // initials and password, whatever the field contains.
        if( m_InitialsUpFront.isSelected(  ) )
        {
            m_OptFile.putValue( OptionKey.INITIALS, "" );
            m_OptFile.putValue( OptionKey.PASSWORD, "" );
        }
        m_OptFile.putValue( OptionKey.CLEAR_INITIALS_ON_TIMEOUT, m_ClearInitials.isSelected()?"true":"false" );
        m_OptFile.putValue( OptionKey.EXIT_ON_TIMEOUT, m_ExitOnTimeout.isSelected()?"true":"false" );
        m_modesPanel.save();
        m_WebMasterOptionsPanel.save();
        m_DataExchangeOptionsPanel.save();
        m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD,m_UseNewRecWizard.isSelected()?"true":"false");
        // Maps the selected radio model back to its stored string. If no model matches,
        // FIXFLD_DISPLAY_MODE is left untouched.
        ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
        if(model == m_FixFldDisplayCode.getModel())
        m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code");
        else if(model == m_FixFldDisplayDesc.getModel())
        	m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"desc");
        else if(model == m_FixFldDisplayAll.getModel())
        	m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code_desc");
    }

    /**
     * Reports a change if this panel's own flag or the flag of any of the three sub-panels built
     * in getOptionsTabPanel() is set.
     */
    public boolean isDataChanged(  )
    {
        return( super.isDataChanged(  ) ||
        		m_modesPanel.isDataChanged() ||
                m_WebMasterOptionsPanel.isDataChanged() ||
                m_DataExchangeOptionsPanel.isDataChanged());
    }

    /**
     * Enter in the initials field moves focus to the clear-initials checkbox. Enter in the search
     * field moves focus to the record field and selects its text so typing replaces it. Every
     * action source, including the display-mode radios, marks data changed.
     */
    public void actionPerformed( ActionEvent e )
    {
        Object src = e.getSource(  );

        if( src == m_Initials )
        {
            m_ClearInitials.requestFocus(  );
        }
        else if( src == m_RecentSearchText )
        {
            m_RecentRecordText.requestFocus(  );
            m_RecentRecordText.selectAll(  );
        }
        setDataChanged( true );
    }

    /**
     * Item events arrive on both selection and deselection, so switching modes calls this for both
     * radios. The initials field ends up enabled only while the associate-with-login mode is
     * chosen.
     */
    public void itemStateChanged( ItemEvent e )
    {
        Object src = e.getSource(  );

        if( src == m_SaveInitPass )
        {
            m_Initials.setEnabled( true );
            m_Initials.requestFocus(  );
        }
        else if( src == m_InitialsUpFront )
        {
            m_Initials.setEnabled( false );
        }
        // Also runs for checkbox toggles and for selections made in code. This is why setupPanel()
        // clears the flag after loading.
        setDataChanged( true );
    }

    /**
     * Returns false without further checks when the superclass refuses to exit. If the initials
     * field is empty, the panel switches to prompt-on-startup mode. That switch fires
     * itemStateChanged, which disables the field and marks data changed.
     */
    public boolean exit(  )
    {
        if( !super.exit(  ) ) return( false );
        String s = m_Initials.getText(  );
        if( s.length(  ) == 0 )
        {
            m_InitialsUpFront.setSelected( true );
        }
        return( true );
    }
}
