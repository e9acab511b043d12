/*
 * Sets up the media application's main panel. init primes the progress bar. beforeVisible exits
 * unless one of three media options is on, then builds the ILS panel on a background thread while
 * the toolbar, menus and settings panel are built on the calling thread. doILSPanel joins that
 * thread before it configures the ILS panel, and pack makes that panel the only child.
 * afterVisible settles the current user from stored initials and enables whichever of Set Initials
 * and Clear Initials applies. Exiting goes through doQuitMode, where the ILS panel can refuse.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * The media panel
 *
 */

public class MilMediaPanel extends milmainpanel
{
    public String m_sInitials = "";
    public String m_sPassword = "";
    /**
     * Set in setupActions; afterVisible uses it to enable exactly one of the SetInitials and
     * ClearInitials actions by name.
     */
    private iiiactionmanager        m_ActionMgr;
    /**
     * Assigned on the background thread started in beforeVisible, and read elsewhere only after
     * doILSPanel has joined that thread, which makes the assignment visible.
     */
    ILSPanel                        m_ILSPanel;
    private MilMediaSettingsPanel	m_SettingsPanel;
    /**
     * Non-null only from its creation in beforeVisible until doILSPanel joins and clears it.
     */
    private Thread                  m_ILSThread;
  

    public String getApplicationName()
    {
        return( m_String.getString("$SYSTEM_TYPE Media") );
    }

    
    public void init()
    {
        super.init();
        
        // Progress steps in this class: one in init and ten in beforeVisible, two of which run on
        // the ILS thread.
        m_Progress.setMaximum(29);
        
        m_Progress.setText( m_String.getString("Initializing"), true );
        m_Progress.incrementValue();
        
        milaboutpanel.setDefault( "$SYSTEM_TYPE Media", version.MILMEDIAVERSION );
    }
    

    protected boolean beforeVisible()
    {
        super.beforeVisible();

        // if none of has_media, has_eresv and has_ext_thumb is set to true, cannot offer Media panel.
        
        if ( !eo.getEOBoolean( "has_media", false )
            && !eo.getEOBoolean( "has_eresv", false )
            && !eo.getEOBoolean( "has_ext_thumb", false ) )
        {
            iiilog.sysprint("has_eres, has_media and has_ext_thumb are set to false cannot offer media panel.");
            milmsgbox.doWarning( m_Frame, "Error",
                milstring.getInstance().getString("Options to run MilMedia are disabled.  Please contact Innovative Interfaces.") );
            // Ends the whole JVM instead of returning false, so none of the panel setup below runs
            // when all three options are off.
            System.exit(0);
        }
            
        m_Progress.incrementValue();
        m_Progress.incrementValue();
        m_Progress.incrementValue();
        m_Progress.incrementValue();
        
        // build the ILS panel in the background while the menus are set up
        m_ILSThread = new Thread()
        {
            // Runs alongside the menu setup on the calling thread; Z39 and InnView searches and
            // mode toggling are all switched off before startPanel runs.
            public void run()
            {
                m_ILSPanel = new ILSPanel();

                m_ILSPanel.addCursorListener( AppContext.getAppContext().getMainPanel() );
                m_ILSPanel.setBorder( BorderFactory.createEmptyBorder(0,0,0,0) );
                browse.allowZ39Searches( false );
                browse.allowInnViewSearch( false );
                // Toggling stays off while the panel is built; doILSPanel turns it back on after
                // the join.
                m_ILSPanel.setCanToggleMode( false );

                m_ILSPanel.startPanel();

                // Loaded after startPanel; loginManagerUpdated reloads the same two lists when the
                // login changes.
                m_ILSPanel.getBrowse().initializeRecentRecords();
                m_ILSPanel.getBrowse().initializeRecentSearches();

                m_ILSPanel.setAuthorization();
            
                m_Progress.incrementValue();
                m_Progress.incrementValue();
            }
        };
        
        // Started before the menu bar is built so the two overlap; nothing on this thread may use
        // m_ILSPanel until doILSPanel has joined.
        m_ILSThread.start();

        m_Progress.setText( m_String.getString("Initializing Menu Bar"), true );
        m_Frame.setToolbar( initializeToolbar() );
        m_Frame.setNavigationBar( null );
        m_Frame.setWorkPanel( this );
        // Builds this panel's menus while the ILS thread may still be running; the ILS panel's own
        // actions are added later in doILSPanel.
        setupActions();
        m_Progress.incrementValue();
        m_Progress.incrementValue();

        m_SettingsPanel = new MilMediaSettingsPanel( login.instance().getUsername() );
        m_Progress.incrementValue();

        
        m_Progress.setText( m_String.getString("Starting $SYSTEM_TYPE Media"), true );
        m_Progress.incrementValue();
        
        m_Frame.pack();
        
        // Blocks until the ILS panel exists, so the pack call after it has a panel to place.
        doILSPanel();
        pack();
        return true;
    }

    protected void afterVisible()
    {
    	iiioptfile managerOpts = getManagerOptions();
    	
        // A user is set up here only when no user is current. Either the user is prompted for
        // initials at once, or stored initials and a password are read from the manager options.
        if ( user.getCurrentUser().isNobody() )
        {
        	if ( managerOpts.getBooleanValue( OptionKey.INITIALS_UP_FRONT ) )
        	{
        		setInitials();
        	}
        	else
        	{
        		String initials = managerOpts.getValue( OptionKey.INITIALS );
        		String password = managerOpts.getValue( OptionKey.PASSWORD );
        		
        		// Missing or empty stored initials skip user creation, leaving the current user as
        		// nobody.
        		if ( initials != null && initials.length() > 0 )
        		{
        			try
        			{
        				// A rejected initials/password pair is ignored, so the user stays nobody
        				// and the block below enables Set Initials.
        				user.setCurrentUser( new user(initials, password) );
        			}
        			catch (IllegalArgumentException e) {}
        		}
        	}
        }
        
        // Runs whether or not the branch above changed the user, so the two actions always reflect
        // the user now current.
        if ( !user.getCurrentUser().isNobody() )
        {
        	m_ActionMgr.setEnabled( "SetInitials", false );
            m_ActionMgr.setEnabled( "ClearInitials", true );
        }
        else
        {
        	m_ActionMgr.setEnabled( "SetInitials", true );
        	m_ActionMgr.setEnabled( "ClearInitials", false );
        }
            
        // Layout is refreshed and authorization applied to this panel and the ILS panel before
        // focus moves to the ILS panel.
        refreshView();
        setAuthorization();
        requestFocus();
        super.afterVisible();
    } // afterVisible()

    /**
     * Sizes nothing; it drops all children and puts the ILS panel alone in the center of a new
     * BorderLayout, so m_ILSPanel must already be built.
     */
    public void pack()
    {
        removeAll();
        setLayout( new BorderLayout() );
        add( m_ILSPanel, "Center" );
    }

    /**
     * Forwards to the whole frame rather than repainting only this panel, and does nothing while
     * m_Frame is null.
     */
    public synchronized void repaint()
    {
        if ( m_Frame != null )
            m_Frame.repaint();
    }

    /**
     * Returns a new toolbar with no buttons added here.
     */
    private iiitoolbar initializeToolbar()
    {
        iiitoolbar         toolBar = new iiitoolbar();
        
        return( toolBar );

    } // initializeToolbar()

    public JLabel getModeLabel()
    {
        return( m_Frame.getModeLabel() );
    }
    
    public iiitoolbar getToolbar()
    {
        return( m_Frame.getToolbar() );
    }

    
    /**
     * Common actions are created before this app's File, Edit, View and Admin entries.
     */
    private void setupActions()
    {
        
        iiiactionmanager mgr = iiiactionmanager.getManager( this );

        m_ActionMgr = mgr;

        // actions that are in all apps
        MilActions.getInstance().createCommonActions( this );

        // actions specific to this app
        createFileActions( mgr );
        createEditActions( mgr );
        createViewActions( mgr );
        createAdminActions( mgr );
        
    } // setupActions()

    private void createFileActions( iiiactionmanager mgr )
    {
        mgr.createMenu( "&File" );
        mgr.createSubMenu( "&File", "Recent Se&arch" );
        mgr.createSubMenu( "&File", "Recent R&ecord" );

        // Exit proceeds only when confirmExit agrees, and doExit can still stop if the ILS panel
        // refuses to quit.
        mgr.add( "&File", new iiiaction( "Exit", "E&xit" )
        {
            public void actionPerformed( ActionEvent evt )
            {
                if ( confirmExit() )
                    doExit();
            }
        } );
    } // createFileActions( )

    /**
     * Checkbox item made in createViewActions; updateModeName keeps its selection in step with the
     * mode label's visibility.
     */
    private AbstractButton m_currentModeItem;
    
    protected void createViewActions( iiiactionmanager mgr )
    {
       super.createViewActions( mgr );
       
       m_currentModeItem = mgr.add( "&View", new iiiaction( "ViewMode", "&Current Mode" )
       {
           public void actionPerformed( ActionEvent evt )
           {
               // The item's selection after each click decides whether the mode label is shown.
               getModeLabel().setVisible( ((AbstractButton)evt.getSource()).isSelected() );
           }
       }, false, true );
       
       mgr.addToolbarSubmenu( "&View" );
    } // createViewActions()
    
    private void createEditActions( iiiactionmanager mgr )
    {
    	  // The Preferences item is added only when the inherited factory returns an action.
    	  NamedAction a = createEditPreferencesAction();
          if ( a != null )
        	  mgr.add( "&Edit", a );
    } // createEditActions()
    
    private void createAdminActions( iiiactionmanager mgr )
    {
        mgr.createMenu( "&Admin" );
        // These action names must match the ones afterVisible enables and disables.
        mgr.add( "&Admin", new iiiaction( "SetInitials", "&Set Initials" )
            {
                public void actionPerformed( ActionEvent evt ) 
                {
                    setInitials(); 
                }
            });
        mgr.add( "&Admin", new iiiaction( "ClearInitials", "&Clear Initials" )
            {
                public void actionPerformed( ActionEvent evt ) 
                { 
                    clearInitials(); 
                    requestFocus();
                }
            });
        
        // Each optional Admin item is added only when its factory returns an action, in this
        // order: login manager, initials manager, settings.
        NamedAction a = createLoginManagerAction();
        if ( a != null )
        	mgr.add( "&Admin", a );
        
        createInitialsManagerAction( mgr );
        
        a = createSettingsAction();
        if ( a != null )
        	mgr.add( "&Admin", a );
    } // createAdminActions()


    private void createHelpActions( iiiactionmanager mgr )
    {
        iiiaction about = new iiiaction( "About", "&About" )
        {
            public void actionPerformed( ActionEvent evt )
            {
                doHelp();
            }
        };

        mgr.add( "&Help", about, false );
    } // createHelpActions()

    /**
     * Delegates to the ILS panel, so calling it before doILSPanel has joined the ILS thread would
     * find m_ILSPanel unset.
     */
    public void requestFocus()
    {
        m_ILSPanel.requestFocus();
    }

    

    /**
     * Returns true to allow quitting. If getManager throws IllegalArgumentException for this
     * panel, quitting is allowed without asking the ILS panel. Otherwise the ILS panel can veto,
     * and on success its actions are removed from the manager they were added to in doILSPanel.
     */
    protected boolean doQuitMode()
    {
        iiiactionmanager mgr;
        
        try
        {
            mgr = iiiactionmanager.getManager( this );
        }
        catch ( IllegalArgumentException iae )
        {
            return( true );
        }

        if( !m_ILSPanel.quit() )
            return( false );
        
        m_ILSPanel.removeActions( mgr );
        
        return( true );
    }
    
    protected void preferencesUpdated()
    {
    	super.preferencesUpdated();
     	
        updateModeName();
    }
    
    /**
     * Applies the SHOW_CURRENT_MODE user option to both the mode label and the View menu checkbox
     * so the two agree after preferences or login changes.
     */
    private void updateModeName()
    {
        boolean bShowModeName = getUserOptions().getBooleanValue( OptionKey.SHOW_CURRENT_MODE );

        getModeLabel().setVisible( bShowModeName );
        m_currentModeItem.setSelected(bShowModeName);
    }
    
	protected void setTableTooltipsEnabled(boolean b)
	{
		super.setTableTooltipsEnabled(b);
		
		// Passes the same flag on to the print claim panel.
		printclaimpanel.setTableToolTipEnabled(b);
	}

    protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView)
    {
    	super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
    	
        // Reloads the ILS browse's recent records and searches after the inherited update, then
        // refreshes printer info and the mode-name option.
        m_ILSPanel.getBrowse().initializeRecentRecords();
        m_ILSPanel.getBrowse().initializeRecentSearches();
 
        milprinter.updatePrinterInfo();
        updateModeName();
    }
    
    private void doILSPanel()
    {
        // wait for the background thread to finish building the ILS panel
        if ( m_ILSThread != null )
        {
            try
            {
                m_ILSThread.join();
            }
            catch (InterruptedException ie)
            {
                // On interruption the stack trace is printed and setup carries on without waiting
                // any longer.
                ie.printStackTrace();
            }

            // Cleared so a later call skips the join.
            m_ILSThread = null;
        }
        
        // Turns mode toggling back on, and in the ILS model turns off editing, summaries and
        // record creation for all record types.
        m_ILSPanel.setCanToggleMode( true );
        ILSModel model = m_ILSPanel.getILSModel();
        model.enableAllowEdit( false );
        model.enableAllowSummary( false );
        model.setAllowCreateRectype( RecordType.ALL, false );

        getModeLabel().setText( m_String.getString("Media Functions") );

        // The ILS panel's actions go into the same manager as this panel's menus; doQuitMode
        // removes them again.
        m_ILSPanel.setupActions(iiiactionmanager.getManager(this));

        requestFocus();
    }
    
    protected void doSettings()
    {
    	// changeSettings runs before the dialog is shown over the frame.
    	m_SettingsPanel.changeSettings();
    	m_SettingsPanel.showDialog( m_Frame );
    }

    final void doHelp()
    {
        milaboutpanel aboutDialog = new milaboutpanel( "$SYSTEM_TYPE Media", version.MILMEDIAVERSION );
        aboutDialog.show( getTopLevelFrame(), "About $SYSTEM_TYPE Media" );
        aboutDialog = null;
    }

    // gets called by afterVisible() to set authorization
    public void setAuthorization()
    {
        // The inherited authorization is applied first, then the ILS panel's, which must already
        // exist.
        super.setAuthorization();
        m_ILSPanel.setAuthorization();
    }

    /**
     * Since repaint here forwards to the frame, the frame ends up repainted twice.
     */
    public void refreshView()
    {
        invalidate();
        validate();
        repaint();

        m_Frame.invalidate();
        m_Frame.validate();
        m_Frame.repaint();
    }
    
    public iiioptfile getModel()
    {
        return( getUserOptions() );
    }
    
    public void doExit()
    {
        // Hides the panel and hands off to the inherited exit only when doQuitMode allows it;
        // otherwise nothing changes.
        if ( doQuitMode() )
        {
            setVisible( false );
            super.doExit();
        }
    }
    
    public void prepareForGc()
    {
        
    }
} // class
