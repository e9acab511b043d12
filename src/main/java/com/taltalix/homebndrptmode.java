/*
 * Navigation mode for the homebound patron report. It builds the report panel, gates entry on one
 * authorized function, and is offered only when homebound patron types are configured.
 * createLoader sets up a worker whose construct builds the panel and records the main panel.
 * performSpecialOperation then adds that panel as a card on the main panel and shows it. clear and
 * refresh reset the panel's parameters.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

public class homebndrptmode extends milmainpanel.NavModeImpl {

	private homebndrptpanel	m_ModePanel;
	private static final String NAME = "Create Homebound Patron Report";
	public static final String PANEL = "homebound panel";
	private SwingWorker m_HomeBoundLoader;
	private HashSet<authfunc> m_AuthList;
	/**
	 * Captured in buildPanel; performSpecialOperation needs it, so the panel must be built first.
	 */
	milcircmainpanel m_MainPanel;
	public static milstring m_String = milstring.getInstance();
        
        
        public homebndrptmode() {
            super(OptionKey.HOMEBOUND_RPT_MODE,
                        "Homebound Report (&f)",
                        "Homebound",
                        "HOMEBOUND REPORT");
        }
        
	@Override
	public Object buildPanel() {
		// instantiate Homebound Report Panel
		m_ModePanel = new homebndrptpanel();
		// Authorization is set on the panel before it is started.
		m_ModePanel.setAuthorization();
		m_ModePanel.startPanel();
		m_MainPanel = ((milcircmainpanel)AppContext.getAppContext().getMainPanel());
		return m_ModePanel;
	}

	// m_HomeBoundLoader SwingWorker
	//=======================================================
	@Override
	public void createLoader() {

	  // Wraps buildPanel in the worker's construct; getLoader returns null until this has run.
	  m_HomeBoundLoader = new SwingWorker() {

		@Override
		public Object construct() {
			return homebndrptmode.this.buildPanel();
		}

	  };
	}

	// getLoader
	//=======================================================
	@Override
	public SwingWorker getLoader() {
		return m_HomeBoundLoader;
	}

	// getName()
	//=======================================================
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void setPanel(Object panel) {
		this.m_ModePanel = (homebndrptpanel) panel;
	}

	@Override
	public homebndrptpanel getPanel() {
		return this.m_ModePanel;
	}

	// getPanelName()
	//=======================================================
	@Override
	public String getPanelName() {
		return PANEL;
	}

	// isAvailable()
	//=======================================================
	@Override
	public boolean isAvailable() {
		// The mode is unavailable when the configured homebound patron type range is empty.
		if ( EOFactory.getHomeBoundPatronTypes().isRangeEmpty() )
        	return false;
 		return true;
	}

	  /**
	   * Get a descriptive string of this operation.
	   * @return a string
	   */
	@Override
	public String toString() {	
		return milstring.getInstance().getString(NAME);	
	}


	@Override
	public HashSet<authfunc> getPermissionsListToEnter() {
		
		// Built once and cached, so later calls return the same set with one entry.
		if ( m_AuthList == null ) {
			m_AuthList = new HashSet<authfunc>( 1 );
			
			authfunc item = milcircmainpanel.getAuthorizedFunction ( "homebound_report" );		
			// The function is given the localized description of entering this mode before it is
			// added.
			item.setName( m_String.getString("enter Create Homebound Patron Report mode")) ;
			m_AuthList.add( item );
		}
		return m_AuthList;
	}

	@Override
	public boolean authorizationRequiredToEnter() {
		return true;
	}

	  /**
	   * Can this mode be performed directly from another mode, vs waiting for user to open this mode, then perform operation
	   * @return true
	   */
	  public boolean hasSpecialOperation() {
	    return true;
	  }

	  /**
	   * Perform this mode directly, as soon as user moves into that mode.
	   */
	  public void performSpecialOperation() {

	    // show the report panel as a card of the main panel
	    iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );
	    iiipanel panel = getPanel();
	    // Actions are wired to the main panel's action manager before the card is added and shown.
	    panel.setupActions( actionMgr );
	    m_MainPanel.addCard( panel, "homebnd_report" );
	    m_MainPanel.showCard( "homebnd_report" );
	}

	@Override
	public void clear() {
		// The null check lets clear run before any panel has been built.
		if ( m_ModePanel != null ) {
			m_ModePanel.clearParameters();
		}
	}

	@Override
	public void refresh() {
		this.clear();
	}

	@Override
	public void requestFocus() {
		// Requires the panel to have been built or set beforehand.
		m_ModePanel.requestFocus();
	}
}
