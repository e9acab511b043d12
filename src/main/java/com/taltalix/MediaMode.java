package com.taltalix;

import com.taltalix.record.RecordType;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The "media mode" mode. Uses the existing ILSPanel as its "main panel", but
 * does not allow creation of records and does not allow bibs to be edited.
 */
public class MediaMode extends milmainpanel.NavModeImpl {
    private ILSPanel m_ModePanel;
    private static final String NAME = "Media Functions";
    public static final String PANEL = "media ilspanel";
    private SwingWorker m_MediaLoader;
	private Border originalBorder;    
	private boolean allowZ39Searches;
	private boolean allowInnViewSearches;
	private boolean toggleMode;
	private ILSModel originalILSModel;    
    
	private SierraPanel m_MainPanel;
	
	public MediaMode() {
		// use the mode (option) key as the mode key
		super(OptionKey.MEDIA_MODE, NAME, NAME, "MEDIA FUNCTIONS");
	}
	public Object buildPanel() {
		m_ModePanel = ILSPanel.getInstance(true);
		m_ModePanel.setAuthorization();
		
		// uses the existing ILSPanel as a searchable "main panel"
		m_ModePanel.startPanel();
		
		m_MainPanel = (SierraPanel)AppContext.getAppContext().getMainPanel();
		
		return m_ModePanel;
	}

	/* (non-Javadoc)
	 * @see milmainpanel.NavModeImpl#createLoader()
	 */
	public void createLoader() {
		m_MediaLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see milmainpanel.NavModeImpl#getLoader()
	 */
	public SwingWorker getLoader() {
		return m_MediaLoader;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.milmainpanel.NavMode#getName()
	 */
	public String getName() {
		return NAME;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.milmainpanel.NavMode#setPanel(java.lang.Object)
	 */
	public void setPanel(Object panel) {
		m_ModePanel = (ILSPanel)panel;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.milmainpanel.NavMode#getPanel()
	 */
	public ILSPanel getPanel() {
		return m_ModePanel;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.milmainpanel.NavMode#getPanelName()
	 */
	public String getPanelName() {
		return PANEL;
	}

	/**
	 * Returns true if and only if this system has a repository (media, e-reserves,
	 * or external thumbnails). 
	 * @see milmainpanel.NavMode#isAvailable()
	 */
	public boolean isAvailable() {
		return (
			EOFactory.getEOBoolean("has_media", false)
			|| EOFactory.getEOBoolean("has_eresv", false)
			|| EOFactory.getEOBoolean("has_ext_thumb", false)
		);
	}

	public String toString() {
		return milstring.getInstance().getString(NAME);
	}

	public boolean hasPreShowCardOperations() {
		return true;
	}
	
	public void doPreShowCardOperations() {
		// disallow editing and creation of records
		ILSModel model = m_ModePanel.getILSModel();
		model.enableAllowEdit(false);
		model.enableAllowSummary(false);
		// set all record types to "not allowed to be created"
		model.setAllowCreateRectype(RecordType.ALL, false);
	}

	public boolean hasSpecialOperation() {
		return true;
	}

	public void performSpecialOperation() {
	    // copy some variables from the application-wide values to the media-specific
	    // ones, and other variables to cache their values for later
		originalBorder = m_ModePanel.getBorder();
		allowZ39Searches = browse.getAllowZ39Searches();
		allowInnViewSearches = browse.getAllowInnViewSearch();
		toggleMode = m_ModePanel.getCanToggleMode();
		originalILSModel = new ILSModel();
		originalILSModel.copyAttributes(m_ModePanel.getILSModel());

		// set return of "search result" for the current panel to return this panel,
		// not the panel "contained" in the current browse panel.
		m_MainPanel.m_Frame.setSearchPanel(m_ModePanel.getBrowse().getBrowseSearchPanel());
		
		// connect the cursor listener - this ensures that any searching is done
		// in this panel. 
		m_ModePanel.addCursorListener(AppContext.getAppContext().getMainPanel());
		
		// set an empty border for this mode
		m_ModePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		// can't do z39.50 searches
		browse.allowZ39Searches(false);
		
		// can't do inn view searches either
		browse.allowInnViewSearch(false);
		
		// disable the mode selector for this panel
		m_ModePanel.setCanToggleMode(false);
		
    	// recent searches/records in this mode should be independent,
		// and not interfere with non-media mode recent searches/records
    	m_ModePanel.getBrowse().initializeRecentRecords();
    	m_ModePanel.getBrowse().initializeRecentSearches();

		// re-enable the mode selector for this panel
		m_ModePanel.setCanToggleMode(true);

    	// set the panel-specific keystrokes
		m_ModePanel.setupActions(iiiactionmanager.getManager(m_MainPanel));

	}
	
	/**
	 * Restores the panel settings and search options saved when this
	 * mode was started. 
	 * @see milmainpanel.NavMode#doQuit()
	 */
    public boolean doQuit() {
		if (m_ModePanel != null) {
			m_ModePanel.setBorder(originalBorder);
			m_ModePanel.setCanToggleMode(toggleMode);
			m_ModePanel.setILSModel(originalILSModel);
		}
		
		if (m_MainPanel != null) {
			m_MainPanel.m_Frame.setSearchPanel(null);
		}
		
		browse.allowZ39Searches(allowZ39Searches);
		browse.allowInnViewSearch(allowInnViewSearches);
		
        return true;
    }



}
