/*
 * Builds the main panel of an electronic resource management application and switches it between
 * eight work modes. init creates the shared card panel and navigation bar and starts building the
 * catalog mode's panel on a worker. beforeVisible installs the toolbar, menus and navigation
 * buttons and then enters the catalog mode. afterVisible may set a working user and then toggles
 * the initials actions. Each ERMMode builds its panel once, adds it to the card panel under its
 * card name, and adds or removes that panel's actions on enter and exit. User options decide the
 * navigation bar's visibility and style and whether the mode label shows, and the View menu saves
 * changes back to the server.
 */
package com.taltalix;

import com.taltalix.bool.boolmanager;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

public class MilERMPanel extends milmainpanel
{
	public String getApplicationName() { return m_String.getString("$SYSTEM_TYPE Electronic Resource Management"); }

	public void init() {
		super.init();

		// Of the 11 progress steps set here, this method advances two and beforeVisible three.
		m_Progress.setMaximum(11);
		m_Progress.setText(m_String.getString("Initializing"),true);

		// Must exist before any mode's getPanel runs, because getPanel adds each finished mode
		// panel to this card panel as a named card.
		m_CardPanel = new CardPanel();
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

		m_Progress.setText(m_String.getString("Setting up Layout"), true);
		// Only starts building the catalog panel on a worker thread. The changeMode call in
		// beforeVisible then reaches getPanel, which waits for that build to finish.
		ILS_MODE.start();
		m_Progress.incrementValue();

		m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);
		// Created empty here. setupNavBar fills it later, and each mode's enter marks its own
		// button through setCurrState.
		m_IIINavBar = new iiinavbar();
		m_Progress.incrementValue();

		milaboutpanel.setDefault( "$SYSTEM_TYPE Electronic Resource Management", 
								  version.MILERMVERSION );
	}

	/**
	 * The menus are built in setupActions before the first changeMode, because enter hands this
	 * panel's action manager to the mode's panel.
	 */
	protected boolean beforeVisible() {
		super.beforeVisible();	

		m_Progress.setText(m_String.getString("Initializing Menu Bar"), true);
		m_Frame.setToolbar( new iiitoolbar() );
		m_Frame.setNavigationBar( m_IIINavBar );
		m_Frame.setIiipanel(this);
		setupActions();
		m_Progress.incrementValue();

		// This is the local pack override, so after it runs the card panel is the only child. The
		// navigation bar was given to the frame just above.
		pack();
		m_Progress.incrementValue();
		setupNavBar();

		// The bar is filled first and hidden afterwards, so the View menu's style choices only
		// need to show it again.
		if (getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR) == false) {
			hideNavBar();
		} 

		m_Progress.setText(m_String.getString("Starting $SYSTEM_TYPE Electronic Resource Management"), true);
		m_Progress.incrementValue();

		//
		// Size application frame to fit contents
		//
		m_Frame.pack();

		// Start in ILS mode
		changeMode(ILS_MODE);

		// The result of changeMode is ignored, so this method reports true even if the catalog
		// mode failed to enter.
		return true;
	}
	
	protected void afterVisible() {
		// A working user is chosen here only when nobody is logged in. With INITIALS_UP_FRONT set,
		// setInitials handles it. Otherwise the initials and password stored in the manager
		// options are used.
		iiioptfile managerOpts = getManagerOptions();
		
		if (user.getCurrentUser().isNobody())
		{
			// No user logged in (i.e., 'nobody')
			if ( managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT) )
			{
				setInitials();
			}
			else
			{
				// Use the initials configured in the manager options
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);
				// Null or empty initials leave the current user as nobody. If the user constructor
				// or setCurrentUser throws IllegalArgumentException, the exception is swallowed
				// and the user also stays nobody.
				if ( initials != null && initials.length() > 0 )
				{
					try {
						user.setCurrentUser(new user(initials, password));
					} catch (IllegalArgumentException e) {
						// nothing
					}
				}
			}
		}
		
		// The current user is read again after the step above, so a user set from stored initials
		// counts. In both branches exactly one of the two initials actions is enabled.
		if ( iiiactionmanager.hasManager( this ) )
		{
			iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
			
			if ( !user.getCurrentUser().isNobody() )
			{
				actionMgr.setEnabled("SetInitials", false);
				actionMgr.setEnabled("ClearInitials", true);
			}
			else
			{
				actionMgr.setEnabled("SetInitials", true);
				actionMgr.setEnabled("ClearInitials", false);
			}
		}
		
		// setAuthorization reaches each mode, but a mode passes it on only to a panel it has
		// already built.
		refreshView();
		setAuthorization();
		requestFocus();
		super.afterVisible();
	}

	/**
	 * Always tries to return to the catalog mode and returns the superclass result. If the catalog
	 * mode is already current, changeMode exits it and enters it again. If the current mode
	 * refuses to exit, nothing changes.
	 */
	protected boolean timedOut() {
		boolean bTimedOut = super.timedOut();
		changeMode(ILS_MODE);
		return bTimedOut;
	}

	/**********************************************************************************/
	/* Navigation Panel Functions											          */
	/**********************************************************************************/
	private void setupNavBar()
	{
		iiinavbar navBar = m_IIINavBar;
		String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
		// Parsing the stored mode: a value equal to TEXT_ONLY.toString() selects text only, and
		// one equal to IMAGE_ONLY.toString() selects image only. Null or any other string keeps
		// IMAGE_AND_TEXT.
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;	// Default
		if (sMode != null)
		{
			if (sMode.equals(iiinavbar.TEXT_ONLY.toString()))
			{
				mode = iiinavbar.TEXT_ONLY;
			}
			else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString()))
			{
				mode = iiinavbar.IMAGE_ONLY;
			}
		}
		
		navBar.setButtonMode(mode);
		
  		//
  		// Create buttons for navigation bar
  		//
		navBar.add(
 			new iiinavbar.iiinavbaritem(
 				"Default",
 				"Millennium",
 				"$SYSTEM_TYPE",
 				"$SYSTEM_TYPE",
 				"$SYSTEM_TYPE",
 				"millennium.gif")
			{
				public void performAction(ActionEvent eventObj)
				{
					doMillennium();
				}
			});
		// The first button is always added with add. Each mode button is added with addMenuItem
		// only when its mode's isEnabled is true, and these blocks fix the button order. The two
		// coverage modes pass their card name as the fourth argument, and all other modes pass the
		// action name.
		if ( ILS_MODE.isEnabled() )
  		{	
			navBar.addMenuItem(
	   			new iiinavbar.iiinavbaritem(
	   				"Default", ILS_MODE.getActionID(),
	   				ILS_MODE.getActionName(), 
					ILS_MODE.getActionName(), ILS_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_QUICKEDIT_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						// The result of changeMode is ignored here. If the current mode refuses to
						// exit, the click leaves everything as it was.
						changeMode(ILS_MODE);
					}
				});	
  		}
		if ( ELEC_HLDGS_LOAD_MODE.isEnabled() )
		{
			navBar.addMenuItem(
	   			new iiinavbar.iiinavbaritem(
	   				"Default", ELEC_HLDGS_LOAD_MODE.getActionID(),
	   				ELEC_HLDGS_LOAD_MODE.getActionName(), 
	   				ELEC_HLDGS_LOAD_MODE.getCardName(), ELEC_HLDGS_LOAD_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_ELECTRONICHOLDINGS_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(ELEC_HLDGS_LOAD_MODE);
					}
				});
		}
		if ( COVERAGE_EDIT_MODE.isEnabled() )
		{
			navBar.addMenuItem(
	   			new iiinavbar.iiinavbaritem(
	   				"Default", COVERAGE_EDIT_MODE.getActionID(),
	   				COVERAGE_EDIT_MODE.getActionName(), 
	   				COVERAGE_EDIT_MODE.getCardName(), COVERAGE_EDIT_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_MATCHEDIT_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(COVERAGE_EDIT_MODE);
					}
				});
		}
		if ( CONTACTS_MODE.isEnabled() )
		{	
			navBar.addMenuItem(
   				new iiinavbar.iiinavbaritem(
   					"Default", CONTACTS_MODE.getActionID(),
   					CONTACTS_MODE.getActionName(),  
					CONTACTS_MODE.getActionName(), CONTACTS_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_CONTACTS_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(CONTACTS_MODE);
					}
				});		
		}
		if ( GLOBAL_UPDATE_MODE.isEnabled() )
		{	
			navBar.addMenuItem(
   				new iiinavbar.iiinavbaritem( 
   					"Default", GLOBAL_UPDATE_MODE.getActionID(),
   					GLOBAL_UPDATE_MODE.getActionName(), 
   					GLOBAL_UPDATE_MODE.getActionName(), GLOBAL_UPDATE_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_GLOBALUPDATE_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(GLOBAL_UPDATE_MODE);
					}
				});	
		}
		if ( CREATE_LISTS_MODE.isEnabled() )
		{	
			navBar.addMenuItem(
   				new iiinavbar.iiinavbaritem( 
   					"Default", CREATE_LISTS_MODE.getActionID(),
   					CREATE_LISTS_MODE.getActionName(), 
   					CREATE_LISTS_MODE.getActionName(), CREATE_LISTS_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_CREATELISTS_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(CREATE_LISTS_MODE);
					}
				});	
		}
		if ( TITLE_OVER_MODE.isEnabled() )
		{
			navBar.addMenuItem(
	   			new iiinavbar.iiinavbaritem( 
	   				"Default", TITLE_OVER_MODE.getActionID(),
	   				TITLE_OVER_MODE.getActionName(), 
	   				TITLE_OVER_MODE.getActionName(), TITLE_OVER_MODE.getActionName(),
					getManagerOption(OptionKey.ERM_TITLEOVERLAP_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(TITLE_OVER_MODE);
					}
				});	
		}
		if ( DELETE_RECS_MODE.isEnabled() )
		{
			navBar.addMenuItem(
	   			new iiinavbar.iiinavbaritem( 
	   				"Default", DELETE_RECS_MODE.getActionID(),
	   				DELETE_RECS_MODE.getActionName(), 
	   				DELETE_RECS_MODE.getActionName(), DELETE_RECS_MODE.getActionName(),
					getManagerOption(OptionKey.ACQ_DELETERECORDS_IMG))
				{
					public void performAction(ActionEvent eventObj)
					{
						changeMode(DELETE_RECS_MODE);
					}
				});	
		}

		// Called once, after every item has been added.
		navBar.startPanel();		
	}

	/**
	 * Lay out the card panel in the center of this panel.
	 */
	public void pack()
	{
		// removeAll first, so calling this again does not add the card panel a second time.
		removeAll();
		setLayout(new BorderLayout());
		add(m_CardPanel, BorderLayout.CENTER);
	}

	/**
	 * Repaint the main frame
	 */
	public synchronized void repaint() 
	{
		// Repaint requests are forwarded to the frame. They are dropped while m_Frame is still
		// null.
		if ( m_Frame != null )
		{
			m_Frame.repaint();
		}
	}

	public void showNavBar()
	{
		// revalidate makes the layout recompute the space the bar takes when it appears or
		// disappears.
		m_IIINavBar.setVisible(true);
		revalidate();
	}

	public void hideNavBar()
	{
		m_IIINavBar.setVisible(false);
		revalidate();
	}
	
	/**
	 * Get current mode label
	 */
	public JLabel getModeLabel() { return m_Frame.getModeLabel(); }

	/**********************************************************************************/
	/* Action Functions											                  	  */
	/**********************************************************************************/
	private void setupActions()
	{
		// The common actions come first, then the menus are built in the call order below.
		iiiactionmanager actionMgr = iiiactionmanager.getManager( this );

		// Creates Exit, Help, Preferences & Login/Log Out actions, simply enables/disables in specialized code
		MilActions.getInstance().createCommonActions(this);
		
		createFileActions(actionMgr);
		createEditActions(actionMgr);
		createViewActions(actionMgr);
		createAdminActions(actionMgr);
		createGoActions(actionMgr);
	}

	private void createFileActions(iiiactionmanager actionMgr)
	{
		actionMgr.createMenu( "&File" );
		
		// Do this to ensure the menu order
		actionMgr.createSubMenu( "&File", "Recent Se&arch" );
		actionMgr.createSubMenu( "&File", "Recent R&ecord" );
		// Exit goes through doExit, which quits only if the current mode agrees to exit.
		actionMgr.add( "&File", new iiiaction( "Exit","E&xit" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				doExit();
			}
		});
	}

	/**
	 * Create view menu
	 */
	protected void createViewActions(iiiactionmanager actionMgr)
	{
		// The superclass adds its View entries first, then this method adds the Current Mode check
		// item and the Navigation Bar radio submenu.
		super.createViewActions(actionMgr);
		
		iiioptfile userOpts = getUserOptions();

		// Display current mode
		m_currentModeItem = actionMgr.add( "&View", new iiiaction( "ViewMode", "&Current Mode" )
		{
			// Flips SHOW_CURRENT_MODE, saves it to the server, then updateModeName applies it to
			// the label and the check mark. For example, true becomes false and the label is
			// hidden.
			public void actionPerformed(ActionEvent eventObj)
			{
				boolean showModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
				getUserOptions().setValue(OptionKey.SHOW_CURRENT_MODE, showModeName ? false : true);
				
				getUserOptions().saveDataToServer();
				
				updateModeName();
			}
		}, false, true);
		m_currentModeItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));
						

		// Navigation Bar Mode
		actionMgr.createRadioSubMenu( "&View", "&Navigation Bar" );
		// The initial selection of the four radio items is worked out once, here, from the current
		// user options. When SHOW_NAVIGATION_BAR is false, only None is selected, whatever style
		// is stored.
		AbstractButton menuItem = actionMgr.addAndReturnCreated( "&Navigation Bar", new iiiaction( "ViewNavBarNone","&None" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				// Only the show flag is cleared. NAVIGATION_BAR_MODE is kept, so the last style
				// returns when the bar is shown again.
				getUserOptions().setValue(OptionKey.SHOW_NAVIGATION_BAR, false);

				getUserOptions().saveDataToServer();

				hideNavBar();
			}
		});
		boolean bShowNavBar = userOpts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
		menuItem.setSelected(bShowNavBar == false);
		menuItem = actionMgr.addAndReturnCreated( "&Navigation Bar", new iiiaction( "ViewNavBarText","&Text Only" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				// Each style choice stores the style, forces the bar visible and saves both
				// options. It then applies the style and rebuilds the buttons through updateNavBar
				// before showing the bar.
				getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.TEXT_ONLY.toString());
				getUserOptions().setValue(OptionKey.SHOW_NAVIGATION_BAR, true);
				
				getUserOptions().saveDataToServer();
				
				m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
				updateNavBar();
				showNavBar();
			}
		});
		menuItem.setSelected(bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
		menuItem = actionMgr.addAndReturnCreated( "&Navigation Bar", new iiiaction( "ViewNavBarImage","&Image Only" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_ONLY.toString());
				getUserOptions().setValue(OptionKey.SHOW_NAVIGATION_BAR, true);
				
				getUserOptions().saveDataToServer();
				
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
				updateNavBar();
				showNavBar();
			}
		});
		menuItem.setSelected(bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
		menuItem = actionMgr.addAndReturnCreated( "&Navigation Bar", new iiiaction( "ViewNavBarBoth","Im&age and Text" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_AND_TEXT.toString());
				getUserOptions().setValue(OptionKey.SHOW_NAVIGATION_BAR, true);
				
				getUserOptions().saveDataToServer();
				
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
				updateNavBar();
				showNavBar();
			}
		});
		// A missing stored style also selects Image and Text, which matches the default used by
		// setupNavBar.
		menuItem.setSelected(bShowNavBar && (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
				|| iiinavbar.IMAGE_AND_TEXT.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE))));

		// Make sure we get these in the popup menu if appropriate
		actionMgr.addToolbarSubmenu( "&View" );
	}

	private void createEditActions(iiiactionmanager actionMgr)
	{
		// createEditPreferencesAction may return null, and then the Edit menu gets no entry from
		// here.
		NamedAction editAction = createEditPreferencesAction();
		if (editAction != null) {
			actionMgr.add( "&Edit", editAction);
		} 
	}

	private void createGoActions(iiiactionmanager actionMgr) {

		actionMgr.add( "&Go", new iiiaction( "Millennium", "Millennium Control &Bar" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				doMillennium();
			}
		});

		// Create list of action IDs for ERM modes to make sure they are ordered properly
		// Also include action ID for back to browse
		List goMenu = new ArrayList(7);
		
		// Unlike the navigation bar, the Go menu lists every mode's ID whether or not the mode is
		// enabled. The 7 passed to ArrayList is only its initial capacity; the list ends up with
		// ten entries.
		goMenu.add(ILS_MODE.getActionID());
		goMenu.add(ELEC_HLDGS_LOAD_MODE.getActionID());
		goMenu.add(COVERAGE_EDIT_MODE.getActionID());
		goMenu.add(CONTACTS_MODE.getActionID());
		goMenu.add(GLOBAL_UPDATE_MODE.getActionID());
		goMenu.add(CREATE_LISTS_MODE.getActionID());
		goMenu.add(TITLE_OVER_MODE.getActionID());
		goMenu.add(DELETE_RECS_MODE.getActionID());
		
		goMenu.add("Separator");
		
		goMenu.add("BackToBrowse");
		
		actionMgr.createMenu( "&Go", goMenu );			
	}
	
	/**
	 * afterVisible enables and disables the action IDs SetInitials and ClearInitials by name.
	 * Renaming them here would break that toggle.
	 */
	private void createAdminActions( iiiactionmanager actionMgr )	{		
		// Set Working User
		actionMgr.add( "&Admin", new iiiaction( "SetInitials", "&Set Initials" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				setInitials();
			}
		});

		// Clear Working User
		actionMgr.add( "&Admin", new iiiaction( "ClearInitials", "&Clear Initials" )
		{
			public void actionPerformed(ActionEvent eventObj)
			{
				// Only clears the user through the login singleton. This action does not re-toggle
				// the initials menu items itself.
				login.instance().clearUser();			
			}
		});

		// Check Process Busy
		actionMgr.add( "&Admin", new CheckBusyAction(this) );

		// Optional admin actions are added only when their factory method returns non-null. A
		// separator then divides them from the parameter actions.
		NamedAction action = createLoginManagerAction();
		if ( action != null )
		{
			actionMgr.add( "&Admin", action );
		}
		
		createInitialsManagerAction(actionMgr);

		action = createSettingsAction();
		if ( action != null )
		{
			actionMgr.add( "&Admin", action );
		}
		
		actionMgr.addSeparator("&Admin");

		createAdminParametersActions( actionMgr );
		addERMParamActions( actionMgr );
	}
	
	/**********************************************************************************/
	/* Options Manager updated functions							            	  */
	/**********************************************************************************/
	protected void preferencesUpdated() {	
		// After the superclass handles the new preferences, the navigation bar and mode label are
		// reapplied from the current options.
		super.preferencesUpdated();	
		updateNavBar();
		updateModeName();
	}
	
	protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView) {
		super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
		
		milprinter.updatePrinterInfo();
		updateNavBar();
		updateModeName();
		// Only the catalog mode reacts to changed manager options. Its override calls getPanel, so
		// this may wait for, or start, building that panel.
		ILS_MODE.managerOptionsChanged();
	}

	private void updateModeName()
	{
		// m_currentModeItem is assigned in createViewActions, so this must not run before
		// setupActions.
		boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(bShowModeName);	
		m_currentModeItem.setSelected(bShowModeName);
	}

	private void updateNavBar() {
		// resetButton rebuilds the buttons in the current style, and revalidate lays the bar out
		// again.
		m_IIINavBar.resetButton();
		m_IIINavBar.revalidate();
	}

	/**
	 * Control the display of tooltips for tables.
	 */
	protected void setTableTooltipsEnabled( boolean enabled )
	{
		// The flag also goes to printclaimpanel through a static call.
		super.setTableTooltipsEnabled(enabled);
		printclaimpanel.setTableToolTipEnabled(enabled);
	}

	/**********************************************************************************/
	/* Internal Functions											                  	  */
	/**********************************************************************************/
	/**
	 * Refresh the screens immediately.
	 */
	public void refreshView()
	{
		// validate right after invalidate forces layout immediately. The repaint call is this
		// class's override, which repaints the frame, and the frame is then validated and
		// repainted too.
		invalidate();
		validate();
		repaint();

		m_Frame.invalidate();
		m_Frame.validate();
		m_Frame.repaint();
	}

 	/**********************************************************************************/
	/* Settings dialog                                                                */
	/**********************************************************************************/
	protected void doSettings()
	{
		// The lock covers only lazy creation, so at most one settings panel is made. The username
		// is read just once, when that panel is first built.
		synchronized(this)
		{
			if ( m_settingsPanel == null )
			{
				String sUsername = login.instance().getUsername();
				m_settingsPanel = new MilERMSettingsPanel( sUsername );			
			}
		}

		// The dialog opens on the tab for the current mode.
		m_settingsPanel.changeSettings();
		m_settingsPanel.selectTab( m_currentMode );
		m_settingsPanel.showDialog( m_Frame );
  	}

	/**
	 * Leave the current mode and exit the application if the mode allows it.
	 */
	public void doExit()
	{
		getUserOptions();

		// Exit happens only if the current mode agrees. For example, the catalog mode returns
		// false when its panel's quit fails, and the application stays open. m_currentMode is set
		// once beforeVisible has entered a mode.
		if ( m_currentMode.exit() )
		{
			setVisible( false );
			super.doExit();
		}
	}

	public void requestFocus()
	{
		// The current mode passes focus to its panel and builds that panel if needed.
		super.requestFocus();
		if ( m_currentMode != null )
		{
			m_currentMode.requestFocus();
		}
	}
	
	protected boolean changeMode( ERMMode newMode )
	{
		// Cases: with no current mode, newMode is entered directly. If the current mode's exit
		// returns false, nothing is entered and false is returned. If enter returns false,
		// m_currentMode still points at the mode that already exited. Choosing the current mode
		// again exits it and re-enters it.
		if ( m_currentMode == null || m_currentMode.exit() )
		{
			boolean result = newMode.enter();
			if ( result )
			{
				m_currentMode = newMode;
			}
			return result;
		}

		return false;
	}
	
	public void setAuthorization()
	{
		// The null checks matter if this runs before the mode fields are initialized, as happens
		// for a call made from a superclass constructor.
		super.setAuthorization();
		
		if ( ILS_MODE != null )
		{
			ILS_MODE.setAuthorization();
		}
		if ( ELEC_HLDGS_LOAD_MODE != null )
		{
			ELEC_HLDGS_LOAD_MODE.setAuthorization();
		}
		if ( COVERAGE_EDIT_MODE != null )
		{
			COVERAGE_EDIT_MODE.setAuthorization();
		}
		if ( CONTACTS_MODE != null )
		{
			CONTACTS_MODE.setAuthorization();
		}
		if ( GLOBAL_UPDATE_MODE != null )
		{
			GLOBAL_UPDATE_MODE.setAuthorization();
		}
		if ( CREATE_LISTS_MODE != null )
		{
			CREATE_LISTS_MODE.setAuthorization();
		}
		if ( TITLE_OVER_MODE != null )
		{
			TITLE_OVER_MODE.setAuthorization();
		}
		if ( DELETE_RECS_MODE != null )
		{
			DELETE_RECS_MODE.setAuthorization();
		}
	}
	
	/**********************************************************************************/
	/* Modes                                                                          */
	/**********************************************************************************/
	
	ERMMode ILS_MODE = new ILSMode();
	/**
	 * Each mode object is created with this panel, but builds its panel only when start or
	 * getPanel is first called. Only ILS_MODE is started early, in init.
	 */
	ERMMode ELEC_HLDGS_LOAD_MODE = new ElecHoldingsLoadMode();

	ERMMode COVERAGE_EDIT_MODE = new CoverageEditMode();
	ERMMode CONTACTS_MODE = new ContactsMode();

	ERMMode GLOBAL_UPDATE_MODE = new GlobalUpdateMode();
	ERMMode CREATE_LISTS_MODE = new ERMCreateListsMode();

	ERMMode TITLE_OVER_MODE = new TitleOverMode();
	ERMMode DELETE_RECS_MODE = new ERMDeleteRecsMode();

	/**
	 * Returns a new list on each call, holding all eight modes in Go-menu order regardless of
	 * availability.
	 */
	public List getAllModes()
	{
		List modes = new ArrayList();
		
		modes.add(ILS_MODE);
		modes.add(ELEC_HLDGS_LOAD_MODE);
		modes.add(COVERAGE_EDIT_MODE);
		modes.add(CONTACTS_MODE);
		modes.add(GLOBAL_UPDATE_MODE);
		modes.add(CREATE_LISTS_MODE);
		modes.add(TITLE_OVER_MODE);
		modes.add(DELETE_RECS_MODE);
		
		return modes;
	}
	
	/**
	 * Lifecycle of a mode: start launches a worker that runs createPanel. getPanel waits for that
	 * worker, caches the panel and adds it as a card. enter shows the card and installs the
	 * panel's actions, and exit removes them. start and getPanel are synchronized so concurrent
	 * callers cannot start two workers or add the card twice.
	 */
	protected abstract class ERMMode extends AppModeImpl
	{
		/**
		 * Null until start runs and never reset afterwards, so createPanel runs at most once per
		 * mode.
		 */
		private SwingWorker im_worker;
		/**
		 * Null until getPanel has received the worker's result.
		 */
		private iiipanel im_panel;
		
		protected ERMMode(OptionKey optionKey, String sActionID, String sActionName, String sDesc) 
		{
			super(optionKey, sActionID, sActionName, sDesc);
		}
		
		public synchronized void start()
		{
			if ( im_worker == null )
			{
				im_worker = 
					new SwingWorker()
					{
						public Object construct()
						{
							return createPanel();
						}
					};
				im_worker.start();
			}
		}
		
		protected abstract String getCardName();
		
		protected abstract iiipanel createPanel();
		
		public synchronized iiipanel getPanel()
		{
			if ( im_panel == null )
			{
				start();
				
				// Wait for the panel built by the worker and add it as a card
				im_panel = ( iiipanel ) im_worker.get();
				
				// The card is added under getCardName(), the same name enter passes to showCard.
				m_CardPanel.add(getCardName(), im_panel);
			}

		    return im_panel;
		}
		
		public void requestFocus()
		{
			getPanel().requestFocus();
		}

		public void setAuthorization() 
		{ 
			// Panels not yet built are skipped. Every createPanel here except the contacts mode's
			// calls setAuthorization on its new panel itself.
			if ( im_panel != null )
			{
				im_panel.setAuthorization();
			}
		}

	    public boolean enter()
		{
			// Order: obtain the panel (building it if needed), show its card, set the mode label
			// to the description, mark the navigation button and refresh. Then install the panel's
			// actions and take focus. This base version always returns true.
			iiipanel panel = getPanel();
			m_CardPanel.showCard( getCardName() );
			getModeLabel().setText( getDescription() );
			m_IIINavBar.setCurrState( getActionID() );
			refreshView();
			
			panel.setupActions( iiiactionmanager.getManager(MilERMPanel.this) );
			requestFocus();
			return true;
		}
		public boolean exit()
		{
			// Actions are removed only from a built panel and only while this panel still has an
			// action manager. This base version never refuses to exit.
			if ( im_panel != null && iiiactionmanager.hasManager(MilERMPanel.this) )
			{
				im_panel.removeActions( iiiactionmanager.getManager(MilERMPanel.this) );
			}
					
			return true;
		}
		
		/**
		 * A no-op by default. Only the catalog mode overrides it.
		 */
		public void managerOptionsChanged()
		{
		}
	}
	
	private class ILSMode extends ERMMode
	{
		private ILSMode() 
		{
			super(OptionKey.ILS_MODE, "C&atalog", "C&atalog", "Edit Functions");
		}
		  
		protected String getCardName() { return "ILS"; }
		
		protected iiipanel createPanel() 
		{
	     	// The application's main panel is registered as a cursor listener of the range panel.
	     	// Primary links are check-in records, and ranges default to bibliographic records.
	     	ILSRangePanel ilsPanel = new ILSRangePanel();
			ilsPanel.addCursorListener(AppContext.getAppContext().getMainPanel());
	     	ilsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	     	ilsPanel.setPrimaryLinkType(RecordType.CHECKIN);
			ilsPanel.setDefaultRangeRecType( RecordType.BIB );
			ilsPanel.setAutoFire( true );
			ilsPanel.setCanToggleMode( true );
			ilsPanel.enableCanCreateBib( true );
			ilsPanel.enableCanCreateAuthority( true );
	     	ilsPanel.startPanel();
	     	ilsPanel.initializeRecentItems();
			ilsPanel.setAuthorization();
	     	
	     	return ilsPanel;
		}
		
		public boolean enter()
		{
			// Each entry resets the panel to browse with no filter and the check-in function under
			// ERM parent records. Options repeated from createPanel are applied again on every
			// entry.
			ILSRangePanel ilsPanel = (ILSRangePanel)getPanel();
			ilsPanel.getILSModel().setParentRectype( RecordType.ERM );
			ilsPanel.setAutoFire( true );
			ilsPanel.setCanToggleMode( true );
			ilsPanel.enableCanCreateBib( true );
			ilsPanel.enableCanCreateAuthority( true );
			ilsPanel.setMode( ILSRangePanel.BROWSE_MODE );
			ilsPanel.setFilter( milrangepanel.Filter.NONE );
			ilsPanel.setFunction( ILSModel.FUNCTION_CHECKIN );
			
			return super.enter();
		}

		public boolean exit()
		{
			ILSRangePanel ilsPanel = (ILSRangePanel)getPanel();
			// A failed quit refuses the mode change, which also stops doExit and changeMode.
			if ( ilsPanel.quit() == false )
			{
				return false;
			}
			return super.exit();
		}

		public void managerOptionsChanged()
		{
			super.managerOptionsChanged();
			
			// Reloads the recent items and options from the changed manager settings.
			ILSRangePanel ilsPanel = (ILSRangePanel) getPanel();
			ilsPanel.initializeRecentItems();
			ilsPanel.updateOptions();			
		}
	}	

	private class ElecHoldingsLoadMode extends ERMMode
	{
		private ElecHoldingsLoadMode() 
		{
			// Shares COVERAGE_LOAD_MODE with the coverage edit mode. Its card name is the
			// localized action label.
			super(OptionKey.COVERAGE_LOAD_MODE, "Coverage Loa&d", "Coverage Loa&d", "Coverage Load");
		}
		  
		protected String getCardName() { return milstring.getInstance().getString("Coverage Loa&d"); }
		
		protected iiipanel createPanel() 
		{
	     	ElectronicHoldings holdingsPanel = new ElectronicHoldings();
			holdingsPanel.setAuthorization();
	     	
	     	return holdingsPanel;
		}
		
		public boolean enter()
		{
			return super.enter();
		}

		public boolean exit()
		{
			ElectronicHoldings holdingsPanel = (ElectronicHoldings)getPanel();
			// Unlike the catalog mode, the result of quit is not checked, so leaving this mode is
			// never refused here.
			holdingsPanel.quit();
			return super.exit();
		}
	}	

	private class CoverageEditMode extends ERMMode
	{
		private CoverageEditMode() 
		{
			// Also uses COVERAGE_LOAD_MODE as its option key.
			super(OptionKey.COVERAGE_LOAD_MODE, "Coverage Edi&t", "Coverage Edi&t", "Coverage Edit");
		}
		  
		protected String getCardName() { return milstring.getInstance().getString("Coverage Edi&t"); }
		
		protected iiipanel createPanel() 
		{
	     	MatchEditPanel mePanel = new MatchEditPanel();
			mePanel.setAuthorization();
	     	
	     	return mePanel;
		}
		
		public boolean enter()
		{
			return super.enter();
		}

		public boolean exit()
		{
			MatchEditPanel mePanel = (MatchEditPanel)getPanel();
			// As in coverage load, the result of quit is not checked.
			mePanel.quit();
			return super.exit();
		}
	}	

	private class ContactsMode extends ERMMode
	{
		private ContactsMode() 
		{
			super(OptionKey.CONTACTS_MODE, "Co&ntacts", "Co&ntacts", "Contact Maintenance");
		}
		  
		protected String getCardName() { return "Contacts"; }
		
		protected iiipanel createPanel() 
		{
	        // A plain ILS panel limited to contact records. Media view and summaries are off,
	        // contacts may be created, and mode toggling is disabled.
	        ILSPanel ilsPanel = new ILSPanel();
			ilsPanel.getILSModel().setParentRectype( RecordType.CONTACT );
			ilsPanel.getILSModel().getPolicy().setViewAllowed( ILSModel.MEDIA_VIEW, false );
			ilsPanel.getILSModel().enableAllowSummary( false );
			ilsPanel.getILSModel().setAllowCreateRectype( RecordType.CONTACT, true );
	        ilsPanel.setRectypes( new RecordType[]{ RecordType.CONTACT } );

			ilsPanel.setCanToggleMode( false );
	        ilsPanel.startPanel();
	     	
	     	return ilsPanel;
		}
		
		public boolean enter()
		{
			if ( !super.enter() )
			{
				return false;
			}
			// The frame's search panel is switched to this mode's browse search only after the
			// shared enter succeeds.
			m_Frame.setSearchPanel( ((ILSPanel)getPanel()).getBrowse().getBrowseSearchPanel() );

			return true;
		}

		public boolean exit()
		{
			ILSPanel ilsPanel = (ILSPanel)getPanel();
			if ( ilsPanel.quit() == false )
			{
				return false;
			}
			// The search panel is cleared only after quit succeeds, so a refused exit leaves it in
			// place.
			m_Frame.setSearchPanel( null );
			
			return super.exit();
		}
	}	

	private class GlobalUpdateMode extends ERMMode
	{
		private GlobalUpdateMode() 
		{
			super(OptionKey.GLOBAL_UPDATE_MODE, "Global &Update", "Global &Update", "Global Update Functions");
		}
	  
		public boolean isAvailable() 
		{ 
			// Availability comes from eo.getEOBoolean for has_cat, called with true as its second
			// argument.
			return eo.getEOBoolean( "has_cat", true );
		}
		  
		protected String getCardName() { return "GlobalUpdate"; }
		
		protected iiipanel createPanel() 
		{
	     	globalupdatepanel guPanel = new globalupdatepanel();
			guPanel.setAuthorization();
	     	
	     	return guPanel;
		}
		
		public boolean enter()
		{
			globalupdatepanel guPanel = (globalupdatepanel)getPanel();
			// The record types are refreshed on every entry, before the shared enter steps.
			guPanel.refreshRecTypes();
			return super.enter();
		}

		public boolean exit()
		{
			globalupdatepanel guPanel = (globalupdatepanel)getPanel();
			// A failed quit refuses the mode change.
			if ( guPanel.quit() == false )
			{
				return false;
			}
			return super.exit();
		}
	}	

	private class ERMCreateListsMode extends ERMMode
	{
		private ERMCreateListsMode() 
		{
			super(OptionKey.CREATE_LISTS_MODE, "Create &Lists", "Create &Lists", "Create Lists Functions");
		}
	  
		public boolean isAvailable() 
		{ 
			// Availability comes from eo.getEOBoolean for has_milbool, called with true as its
			// second argument.
			return eo.getEOBoolean( "has_milbool", true );
		}
		  
		protected String getCardName() { return "CreateLists"; }
		
		protected iiipanel createPanel() 
		{
	     	// The list panel is started and authorized before it is handed back as this mode's
	     	// card.
	     	boolmanager bSearchPanel = new boolmanager();
	     	bSearchPanel.startPanel();
	     	bSearchPanel.setAuthorization();
			
	     	return bSearchPanel;
		}
		
		public boolean enter()
		{
			return super.enter();
		}

		public boolean exit()
		{
			return super.exit();
		}
	}	

	private class TitleOverMode extends ERMMode
	{
		private TitleOverMode() 
		{
			super(OptionKey.TITLE_OVER_MODE, "Title &Overlap", "Title &Overlap", "Title Overlap");
		}
		  
		protected String getCardName() { return milstring.getInstance().getString("Title Overlap Mode"); }
		
		protected iiipanel createPanel()
		{
			// Needs m_Frame, which is set by the time getPanel first builds this panel.
			TitleOverlapPanel toPanel = new TitleOverlapPanel(m_Frame);
			toPanel.setAuthorization();

	     	return toPanel;
		}
		
		/**
		 * The overlap panel's own enter runs before the shared enter steps.
		 */
		public boolean enter()
		{
			( (TitleOverlapPanel)getPanel() ).enter();
			return super.enter();
		}

		public boolean exit()
		{
			TitleOverlapPanel toPanel = (TitleOverlapPanel)getPanel();
			// The result of quit is not checked, so exit always continues.
			toPanel.quit();
			return super.exit();
		}
	}	

	private class ERMDeleteRecsMode extends ERMMode
	{
		private ERMDeleteRecsMode() 
		{
			// Its navigation button reads the image from the ACQ_DELETERECORDS_IMG manager option.
			super(OptionKey.DELETE_RECS_MODE, "&Delete Records", "&Delete Records", "Delete Records");
		}
	  
		// Feature disabled
		public boolean isAvailable() { return false; }

		protected String getCardName() { return "DeleteRecords"; }
		
		protected iiipanel createPanel() 
		{
		    // The panel is started and authorized before it is handed back.
		    deleterecspanel deletePanel = new deleterecspanel();
		    deletePanel.startPanel();
			deletePanel.setAuthorization();
	     	
	     	return deletePanel;
		}
		
		public boolean enter()
		{
			return super.enter();
		}

		public boolean exit()
		{
			return super.exit();
		}
	}	
	
	/**
	 * Null until the first successful enter. changeMode updates it only when enter returns true.
	 */
	private ERMMode m_currentMode;

	/**
	 * Created lazily by doSettings and reused afterwards.
	 */
	private MilERMSettingsPanel m_settingsPanel;
	/**
	 * Created in init. Each mode's panel is added to it as a named card.
	 */
	private CardPanel m_CardPanel;
	/**
	 * Filled by setupNavBar. Its style changes through the View menu actions.
	 */
	iiinavbar m_IIINavBar;
	/**
	 * The Current Mode check item. createViewActions sets it, and updateModeName keeps it in step
	 * with the label.
	 */
	private AbstractButton m_currentModeItem;
}
