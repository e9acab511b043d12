/*
 * Builds the cataloging module's main panel, which switches between work modes that each have a
 * sub-panel shown as a named card in one card panel. Each sub-panel is built by a SwingWorker
 * created in init. Only the ILS loader is started there; the others are started and read by a
 * synchronized getter the first time their mode is entered, and that getter also adds the card. A
 * nav bar handler first calls doQuitMode, which lets the current sub-panel quit and strips its
 * actions. A do* method then sets m_currentMode, the mode label, the shown card and the nav state,
 * and installs the new panel's actions. The lifecycle runs init, then beforeVisible (frame,
 * actions, nav bar, quick edit), then afterVisible (user initials, action enabling, authorization,
 * focus).
 */
package com.taltalix;

import com.taltalix.bool.boolmanager;
import com.taltalix.headrpt.HeadingsReportPanel;
import com.taltalix.jload.JLoadPanel;
import com.taltalix.record.RecordType;
import com.taltalix.scheduler.task.TaskBuilderPanel;
import com.taltalix.statistics.StatTopPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * Main user interface panel for the cataloging module.
 * The menus are defined here and passed to the iiiframe for display; each
 * mode has its own sub-panel which is shown in a card panel.
 */
public class milcatpanel extends milmainpanel {
	/**
	 * Card names under which each loaded sub-panel is added to m_CardPanel and later shown.
	 * MILSERBIB_PANEL holds the one ILS range panel used by both quick edit and Delete Items mode.
	 */
	public static final String MILSERBIB_PANEL = "milserbib panel";
	public static final String MILGLOBALUPDATE_PANEL = "globalupdate panel";
	public static final String MILWEBCRAWL_PANEL = "webcrawl panel";
	public static final String MILIMPORT_PANEL = "import panel";
	public static final String MILEXPORT_PANEL = "export panel";
	public static final String MILRAPIDUPDATE_PANEL = "rapidupdate panel";
	public static final String MILBOOL_PANEL = "bool panel";
	public static final String MILHEADINGSREPORT_PANEL = "headingsreport panel";
	public static final String MILSTAT_PANEL = "statistics panel";
	public static final String MILURLCHECK_PANEL = "urlcheck panel";
	public static final String MILJLOAD_PANEL = "jload panel";
	public static final String MILDELETERECS_PANEL = "delete records panel";
	public static final String TASK_BUILDER_PANEL = "TaskBuilderPanel";

	/**
	 * ACTN_IMPORTEXPORT_SUBMENU is both the nav submenu's label and the menu name that doWebCrawl,
	 * doImport and doExport pass to setCurrMenu. ACTN_CAT_UP labels the item that leads back to
	 * the Default menu.
	 */
	public static final String ACTN_IMPORTEXPORT_SUBMENU = "Im&port Export";
	public static final String ACTN_IMPORTEXPORT_SUBMENU_UP = "Import Export U&p";
	public static final String ACTN_CAT_UP = "&Up One Level";

	public String m_sInitials = "";
	public String m_sPassword = "";
	/** Action manager for this panel. */
	private iiiactionmanager m_ActionMgr;
	// this is the CardPanel that will contain all the sub-panels of the cat module
	private CardPanel m_CardPanel;
	/** Navigation Bar. */
	iiinavbar m_IIINavBar;

	// this is the panel to handle ILS searching
	private ILSRangePanel m_ILSRangePanel;
	/**
	 * Created and started in init, so the ILS panel's construct work begins during startup rather
	 * than on first use; getILSRangePanel takes its result.
	 */
	private SwingWorker m_ILSRangeLoader;

	// this is the panel that handles global record editing
	private globalupdatepanel m_GlobalUpdatePanel;
	/**
	 * Created in init but started only inside getGlobalUpdatePanel, so this panel is built the
	 * first time its mode is entered; the loaders below follow the same scheme.
	 */
	private SwingWorker m_GlobalUpdateLoader;

	// this is the panel that handles rapid updating of individual records
	private milrapidupdatepanel m_RapidUpdatePanel;
	private SwingWorker m_RapidUpdateLoader;

	// this is the panel to handle the creation of lists of records
	// known as bool requests
	private boolmanager m_BoolPanel;
	private SwingWorker m_BoolLoader;

	// this is the panel used by WebCrawl mode
	private crawlerpanel m_WebCrawlPanel;
	private SwingWorker m_WebCrawlLoader;

	// this is the panel used by Import Records mode
	private importrecpanel m_ImportRecordsPanel;
	private SwingWorker m_ImportRecordsLoader;

	// this is the panel used by Export Records mode
	private exportrecpanel m_ExportRecordsPanel;
	private SwingWorker m_ExportRecordsLoader;

	// this is the panel used by Headings Report mode
	private HeadingsReportPanel m_ReportHeadingsPanel;
	private SwingWorker m_ReportHeadingsLoader;

	// this is the panel used by Statistics Report mode
	private StatTopPanel m_StatisticsPanel;
	/**
	 * Stays null unless the has_milstat flag is set, and getStatisticsPanel then returns null.
	 */
	private SwingWorker m_StatisticsLoader;

	// this is the panel used by URL Check mode
	private iiipanel m_URLCheckPanel;
	/**
	 * Stays null when URL check mode is unavailable; doURLCheck then only requests focus.
	 */
	private SwingWorker m_URLCheckLoader;

	// this is the panel used by JLoad mode
	private JLoadPanel m_JLoadPanel;
	private SwingWorker m_JLoadLoader;

	// this is the panel used by Delete Records mode
	private deleterecspanel m_DeleteRecsPanel;
	private SwingWorker m_DeleteRecsLoader;

	// this is the panel used by Task Builder mode
	private TaskBuilderPanel m_TaskBuilderPanel;
	/**
	 * Stays null unless TASK_BUILDER_MODE is available.
	 */
	private SwingWorker m_TaskBuilderLoader;

	/**
	 * Created by doSettings under this panel's lock and kept, so its username is the one logged in
	 * when settings were first opened.
	 */
	private milcatsettingspanel m_SettingsPanel;

	// this is the menu item with the view mode
	// has to be kept around so whenever the mode is changed it can be
	// updated to show the current state
	private AbstractButton m_currentModeItem;

	public String getApplicationName() {
		return m_String.getString("$SYSTEM_TYPE Cataloging");
	}

	/**
	 * Initializes the panel: starts the loaders for the sub-panels of the
	 * module and creates the card panel and the navigation bar.
	 */
	public void init() {
		super.init();
		// Progress bar stuff.
		m_Progress.setMaximum(29);

		// the ILS panel is loaded right away
		m_ILSRangeLoader = createILSRangeLoader();
		// Only this loader is started during init; every other loader is started by its getter.
		m_ILSRangeLoader.start();

		m_Progress.setText(m_String.getString("Initializing"), true);
		m_Progress.incrementValue();
		
		m_Progress.incrementValue();
		m_Progress.incrementValue();
		
		// Must exist before any getter runs, because each getter adds its loaded panel to it as a
		// new card.
		m_CardPanel = new CardPanel();
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// this is the global update panel that contains a lot of panels
		m_GlobalUpdateLoader = createGlobalUpdateLoader();

		// this is the rapid update panel that contains a lot of panels
		m_RapidUpdateLoader = createRapidUpdateLoader();

		// this is used to create multiple list of bibs
		m_BoolLoader = createBoolLoader();
		
		m_ReportHeadingsLoader = createReportHeadingsLoader();
		
		m_WebCrawlLoader = createWebCrawlLoader();
		
		m_ImportRecordsLoader = createImportRecordsLoader();

		m_ExportRecordsLoader = createExportRecordsLoader();
		
		// Same flag that StatisticsMode.isAvailable reads, so the loader exists exactly when
		// statistics mode is available.
		if (eo.getEOBoolean("has_milstat", false)) {
			m_StatisticsLoader = createStatisticsLoader();
		}

		// An unavailable mode leaves its loader null, so its getter returns null and its do*
		// method cannot enter the mode.
		if (URLCHECK_MODE.isAvailable()) {
			m_URLCheckLoader = createURLCheckLoader();
		}

		m_JLoadLoader = createJLoadLoader();
		if (DELETE_RECS_MODE.isAvailable()) {
			m_DeleteRecsLoader = createDeleteRecsLoader();
		}

		// check to see if this feature is enabled or not
		if (TASK_BUILDER_MODE.isAvailable()) {
		m_TaskBuilderLoader = createTaskBuilderLoader();
		}
		
		m_Progress.setText(m_String.getString("Setting up Layout"), true);
		m_Progress.incrementValue();
		
		m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);
		// then create the navigation bar
		m_IIINavBar = new iiinavbar();
		m_Progress.incrementValue();

    // set up the defaults of the about panel for this application
    milaboutpanel.setDefault("$SYSTEM_TYPE Cataloging", version.MILCATVERSION);
		
	}

	/**
	 * Sets up toolbar, navigation bar and actions on the frame and starts
	 * the module in quick edit mode.
	 */
	protected boolean beforeVisible() {
		super.beforeVisible();

		m_Progress.setText(m_String.getString("Initializing Menu Bar"), true);
		// The toolbar, nav bar and this panel are given to the frame before any action is created.
		m_Frame.setToolbar(initializeToolbar());
		m_Frame.setNavigationBar(m_IIINavBar);
		m_Frame.setIiipanel(this);

		// setupActions obtains this panel's action manager through getManager. Until then
		// hasManager is false, and doQuitMode returns true without asking any sub-panel.
		setupActions();

		m_Progress.incrementValue();
		// This is the override below: it replaces all children with the card panel in the center.
		// m_Frame.pack does the sizing later.
		pack();

		m_Progress.incrementValue();

		// Runs after setupActions, and before quick edit starts, whose setCurrMenu and
		// setCurrState calls expect the items to exist.
		setupNavBar();
		
		// The nav bar is filled even when it starts hidden, so the View menu can show it later
		// with only a visibility change.
		if(!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR))
		{
			hideNavBar();
		}

		m_Progress.setText(m_String.getString("Starting $SYSTEM_TYPE Cataloging"), true);
		m_Progress.incrementValue();
		m_Frame.pack();

		// start up quick edit mode
		doQuickEdit();
		return true;
	}

	protected void afterVisible() {

		iiioptfile managerOpts = getManagerOptions();
		
		// Sign-in is attempted only when no user is current; an existing user is kept.
		if(user.getCurrentUser().isNobody()) {
			// ask for the initials up front if so configured,
			// otherwise use the stored initials
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
						// Prompts for initials at startup when the manager option asks for it.
						setInitials();
			}
			else {
				
				// Stored initials and password sign the user in without a prompt. Null or empty
				// initials leave the nobody user in place.
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);
				
				if(initials != null && initials.length() > 0) {
					try {
						user.setCurrentUser(new user(initials,password));
					}
					catch(IllegalArgumentException x) {
						// bad password
						// just leave as nobody
					}
				}
			}
		}
		
		// Set Initials and Clear Initials are kept opposite: exactly one is enabled, depending on
		// whether a real user is now current. The ids match the actions made in
		// createAdminActions.
		if(!user.getCurrentUser().isNobody())
			{
				m_ActionMgr.setEnabled("SetInitials",false) ;
				m_ActionMgr.setEnabled("ClearInitials",true) ;
			}
		else
		{
			m_ActionMgr.setEnabled("SetInitials",true) ;
			m_ActionMgr.setEnabled("ClearInitials",false) ;
		}

		// The layout is refreshed, authorization is pushed to the loaded sub-panels and focus goes
		// to the current mode's panel; the parent's afterVisible runs last.
		refreshView();
		
		setAuthorization();
		
		requestFocus();

		super.afterVisible();
	}

	protected boolean timedOut() {
		// The parent's result is returned unchanged, whatever happens to the mode.
		boolean bTimedOut = super.timedOut();
		// A forced quit is requested from the current mode. If it succeeds, the panel drops back
		// to quick edit; if the sub-panel still refuses, the mode stays as it is.
		if(doQuitMode(true))
		{
			doQuickEdit();
		}
		return bTimedOut;
	}

	// builds the navigation bar with one item per enabled mode
	private void setupNavBar() {

	  // Name of the top-level nav menu. Mode items are placed in it with addMenuItem, and the
	  // import/export items go here or into their own submenu.
	  final String DEFAULT_MENU = "Default";
		iiinavbar navBar = m_IIINavBar;

    // The stored display mode is matched against the toString of the two non-default modes. Null
    // or any other text falls back to image and text, the same default the View menu's radio items
    // assume; a stored TEXT_ONLY string selects text-only buttons.
    String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
    iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
    if (sMode != null) {
      if (sMode.equals(iiinavbar.TEXT_ONLY.toString())) {
        mode = iiinavbar.TEXT_ONLY;
      } else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString())) {
        mode = iiinavbar.IMAGE_ONLY;
      }
    }
    navBar.setButtonMode(mode);

		// First item, placed with add, for the Millennium control bar. Its handler leaves the
		// current mode and sets m_currentMode to ILS_MODE directly, without calling doQuickEdit,
		// so the card, mode label and actions are not switched here.
		navBar.add(
			new iiinavmenuitem(
    		DEFAULT_MENU,
				"Millennium",				// iii action
				"$SYSTEM_TYPE",
				"$SYSTEM_TYPE",
        "$SYSTEM_TYPE",
				"millennium.gif") {

				public void processAction(iiinavbar bar, Object o) {
          // Compared against the id Millennium, the same id the Go menu's control bar action uses;
          // this is read before m_currentMode is overwritten just below.
          boolean bChangedMode = !m_currentMode.getActionID().equals("Millennium");
					// set mode;
					doQuitMode();
					m_currentMode = milcatpanel.ILS_MODE;
          if (bChangedMode) {
					  refreshView();
            // Shows the bar for this session only; the stored SHOW_NAVIGATION_BAR option is left
            // unchanged.
            if (!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR)) {
              showNavBar();
            }
          }
				}
			});
		
		// Each mode item below follows one pattern. bChangedMode is read before doQuitMode and the
		// do* method run, since the do* method overwrites m_currentMode; then the item is marked
		// current and the layout is refreshed only on a real change. Clicking Catalog while
		// already in quick edit gives false, so doQuickEdit reruns but the handler adds no
		// refreshView.
		if(ILS_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					ILS_MODE.getActionID(),			// iii action
					ILS_MODE.getActionName(),			// menu item text
					ILS_MODE.getActionName(),			// button text
					ILS_MODE.getActionName(),			// button mnemonic
					ILS_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_QUICKEDIT_IMG)) 			// image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doQuickEdit();

              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		// Shown only when GLOBAL_UPDATE_MODE is enabled; doGlobalUpdate loads its panel on the
		// first click.
		if(GLOBAL_UPDATE_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					GLOBAL_UPDATE_MODE.getActionID(),			// iii action
					GLOBAL_UPDATE_MODE.getActionName(),			// menu item text
					GLOBAL_UPDATE_MODE.getActionName(),			// button text
					GLOBAL_UPDATE_MODE.getActionName(),			// button mnemonic
					GLOBAL_UPDATE_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_GLOBALUPDATE_IMG)) 			// image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doGlobalUpdate();

              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		// Rapid update can't refuse to be left: doQuitMode only strips its actions.
		if(RAPIDUP_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					RAPIDUP_MODE.getActionID(),			// iii action
					RAPIDUP_MODE.getActionName(),			// menu item text
					RAPIDUP_MODE.getActionName(),			// button text
					RAPIDUP_MODE.getActionName(),			// button mnemonic
					RAPIDUP_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_RAPIDUPDATE_IMG)) 			// image name
          {
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doRapidUpdate();

              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}


		// Enabled import/export modes are counted, and more than one gets a submenu of their own
		// with an Up One Level item; with zero or one, sImportExportMenuName stays Default.
		// WebCrawl and Import enabled gives 2, so both go under ACTN_IMPORTEXPORT_SUBMENU; only
		// Export enabled gives 1, so it sits in the Default menu.
		String sImportExportMenuName = DEFAULT_MENU;
    int impExpModes = 0;
    if (WEBCRAWLER_MODE.isEnabled()) impExpModes++;
    if (IMPORT_RECS_MODE.isEnabled()) impExpModes++;
    if (EXPORT_RECS_MODE.isEnabled()) impExpModes++;

		// more than one import/export mode gets its own sub menu
		if (impExpModes > 1) {
			sImportExportMenuName = milcatpanel.ACTN_IMPORTEXPORT_SUBMENU;
			navBar.addMenu(
				new iiinavmenu(
					DEFAULT_MENU,
					sImportExportMenuName,			// iii action
					sImportExportMenuName,			// menu item text
					sImportExportMenuName,			// button text
					sImportExportMenuName,			// button mnemonic
					sImportExportMenuName,			// mnemonic description
					getManagerOption(OptionKey.CAT_CATALOGING_IMG)
				)
				{
					// Opening the submenu only changes the bar's current menu; no mode is left or
					// entered, and the layout is refreshed only when setCurrMenu returns true.
					public void processAction(iiinavbar bar, Object o) {
						if (bar.setCurrMenu(getActionID())) {
							refreshView();
						}
					}
				}
			);


      // Leads back to the Default menu without calling doQuitMode, so the current mode and its
      // actions stay as they are.
      navBar.add(
				new iiinavmenuitem(
        	sImportExportMenuName,
					milcatpanel.ACTN_CAT_UP,			// iii action
					milcatpanel.ACTN_CAT_UP,			// menu item text
					milcatpanel.ACTN_CAT_UP,			// button text
					milcatpanel.ACTN_CAT_UP,			// button mnemonic
					milcatpanel.ACTN_CAT_UP,			// mnemonic description
					getManagerOption(OptionKey.CAT_UPONELEVEL_IMG)) 			// image name
          {
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(milcatpanel.ACTN_CAT_UP);
              // The bar's current state becomes this up item's id rather than the active mode's.
              bar.setCurrState(getActionID());
              bar.setCurrMenu(DEFAULT_MENU);

              if (bChangedMode) {
                refreshView();
              }
            }
          });


		}

		// WebCrawl uses its action id for every label slot, not its action name, so its nav text
		// keeps the id's form.
		if(WEBCRAWLER_MODE.isEnabled()) {
			navBar.add(
				new iiinavmenuitem(
        	sImportExportMenuName,
					WEBCRAWLER_MODE.getActionID(),		// iii action
					WEBCRAWLER_MODE.getActionID(),		// menu item text
					WEBCRAWLER_MODE.getActionID(),		// button text
					WEBCRAWLER_MODE.getActionID(),		// button mnemonic
					WEBCRAWLER_MODE.getActionID(),		// mnemonic description
					getManagerOption(OptionKey.CAT_CATALOGING_IMG))
            {
              public void processAction(iiinavbar bar, Object o) {
                boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
                // set mode
                doQuitMode();
                
                doWebCrawl();
                
                bar.setCurrState(getActionID());
                if (bChangedMode) {
                  refreshView();
                }
              }
            });


		}

		// doImport installs no actions, and doQuitMode does nothing when this mode is left.
		if(IMPORT_RECS_MODE.isEnabled()) {
			navBar.add(
				new iiinavmenuitem(
        	sImportExportMenuName,
					IMPORT_RECS_MODE.getActionID(),			// MIL action
					IMPORT_RECS_MODE.getActionName(),			// menu item text
					IMPORT_RECS_MODE.getActionName(),			// button text
					IMPORT_RECS_MODE.getActionName(),			// button mnemonic
					IMPORT_RECS_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_CATALOGING_IMG))
            {
              public void processAction(iiinavbar bar, Object o) {
                boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
                // set mode
                doQuitMode();
                
                doImport();
                
                bar.setCurrState(getActionID());
                if (bChangedMode) {
                  refreshView();
                }
              }
            });
		}

		if(EXPORT_RECS_MODE.isEnabled()) {
			navBar.add(
				new iiinavmenuitem(
        	sImportExportMenuName,
					EXPORT_RECS_MODE.getActionID(),			// MIL action
					EXPORT_RECS_MODE.getActionName(),			// menu item text
					EXPORT_RECS_MODE.getActionName(),			// button text
					EXPORT_RECS_MODE.getActionName(),			// button mnemonic
					EXPORT_RECS_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_CATALOGING_IMG))
            {
              public void processAction(iiinavbar bar, Object o) {
                boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
                // set mode
                doQuitMode();
                
                doExport();
                
                bar.setCurrState(getActionID());
                if (bChangedMode) {
                  refreshView();
                }
              }
            });
		}

		if(CREATE_LISTS_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					CREATE_LISTS_MODE.getActionID(),			// iii action
					CREATE_LISTS_MODE.getActionName(),			// menu item text
					CREATE_LISTS_MODE.getActionName(),			// button text
					CREATE_LISTS_MODE.getActionName(),			// button mnemonic
					CREATE_LISTS_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_CREATELISTS_IMG)) 			// image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doBool();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		// Button text, mnemonic and its description use the mode's description, not its action
		// name.
		if(DELETE_RECS_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					DELETE_RECS_MODE.getActionID(),			// iii action
					DELETE_RECS_MODE.getActionName(),			// menu item text
					DELETE_RECS_MODE.getDescription(),			// button text
					DELETE_RECS_MODE.getDescription(),			// button mnemonic
					DELETE_RECS_MODE.getDescription(),			// mnemonic description
					getManagerOption(OptionKey.CAT_DELETERECORDS_IMG)) 			// image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doDeleteRecords();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}

		// Uses the same ILS range panel as quick edit; doDeleteItems reconfigures that panel
		// rather than loading another.
		if(DELITEM_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					DELITEM_MODE.getActionID(),			// iii action
					DELITEM_MODE.getActionName(),			// menu item text
					DELITEM_MODE.getActionName(),			// button text
					DELITEM_MODE.getActionName(),			// button mnemonic
					DELITEM_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_DELETEITEM_IMG)) // image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doDeleteItems();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });		}

		// The menu text and mnemonic slots take the action id, and only the button text takes the
		// action name.
		if(HEADINGS_RPT_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					HEADINGS_RPT_MODE.getActionID(),		// iii action
					HEADINGS_RPT_MODE.getActionID(),		// menu item text
					HEADINGS_RPT_MODE.getActionName(),		// button text
					HEADINGS_RPT_MODE.getActionID(),		// button mnemonic
					HEADINGS_RPT_MODE.getActionID(),		// mnemonic description
					getManagerOption(OptionKey.CAT_HEADINGSRPT_IMG)) 	// image name
          {
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doHeadingsReport();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		
		// Every label slot takes the action id.
		if(STATISTICS_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					STATISTICS_MODE.getActionID(),		// iii action
					STATISTICS_MODE.getActionID(),		// menu item text
					STATISTICS_MODE.getActionID(),		// button text
					STATISTICS_MODE.getActionID(),		// button mnemonic
					STATISTICS_MODE.getActionID(),		// mnemonic description
					getManagerOption(OptionKey.CAT_STATISTICS_IMG)) 	// image name
          {
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();             
              doStatistics();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}

		// Entering this mode swaps in a card whose panel was built by an anonymous iiipanel in
		// createURLCheckLoader.
		if(URLCHECK_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					URLCHECK_MODE.getActionID(),			// iii action
					URLCHECK_MODE.getActionName(),			// menu item text
					URLCHECK_MODE.getActionName(),			// button text
					URLCHECK_MODE.getActionName(),			// button mnemonic
					URLCHECK_MODE.getActionName(),			// mnemonic description
					getManagerOption(OptionKey.CAT_URLCHECK_IMG)) 			// image name
					{
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doURLCheck();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		// Data Exchange mode is backed by the JLoad panel.
		if(RWRECS_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					RWRECS_MODE.getActionID(),		// iii action
					RWRECS_MODE.getActionName(),		// menu item text
					RWRECS_MODE.getActionName(),		// button text
					RWRECS_MODE.getActionName(),		// button mnemonic
					RWRECS_MODE.getActionName(),		// mnemonic description
					getManagerOption(OptionKey.CAT_JLOAD_IMG)) 	// image name
          {
            public void processAction(iiinavbar bar, Object o) {
              boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doJLoad();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}
		
		
		// Added only when TASK_BUILDER_MODE is enabled; its panel gets authorization as soon as
		// getTaskBuilderPanel loads it.
		if(TASK_BUILDER_MODE.isEnabled()) {
			navBar.addMenuItem(
				new iiinavmenuitem(
        	DEFAULT_MENU,
					TASK_BUILDER_MODE.getActionID(),		// iii action
					TASK_BUILDER_MODE.getActionName(),		// menu item text
					TASK_BUILDER_MODE.getActionName(),		// button text
					TASK_BUILDER_MODE.getActionName(),		// button mnemonic
					TASK_BUILDER_MODE.getActionName(),		// mnemonic description
					getManagerOption(OptionKey.CAT_TASK_BUILDER_IMG)) 	// image name
					{
            public void processAction(iiinavbar bar, Object o) {
	          boolean bChangedMode = !m_currentMode.getActionID().equals(getActionID());
              // set mode
              doQuitMode();
              doTaskBuilder();
              bar.setCurrState(getActionID());
              if (bChangedMode) {
                refreshView();
              }
            }
          });
		}

		// now start the display
		navBar.startPanel();
	}

	/**
	 * This is not a layout pass: it drops every child and installs a BorderLayout holding only the
	 * card panel.
	 */
	public void pack() {
    removeAll();
    setLayout(new BorderLayout());
		add(m_CardPanel,BorderLayout.CENTER);
	}
	
	// repaints the whole frame, so the menu bar is drawn as well
	public synchronized void repaint()
	{
	  // Repaints the whole frame so the menu bar and nav bar are redrawn too. Before a frame is
	  // attached, nothing is repainted at all, since the parent's repaint is never called.
	  if(m_Frame != null) {
  	  m_Frame.repaint();
	  }
	}
  
  public void showNavBar() {
    // revalidate makes the layout claim or give back the bar's space after its visibility changes.
    m_IIINavBar.setVisible(true);
    revalidate();
  }
  public void hideNavBar() {
    m_IIINavBar.setVisible(false);
    revalidate();
  }

	private iiitoolbar initializeToolbar() {
    // Created empty and handed to the frame in beforeVisible.
    iiitoolbar toolBar = new iiitoolbar();
		return toolBar;
	}

	public JLabel getModeLabel() {

		// The mode label belongs to the frame, so every do* method that sets mode text needs
		// m_Frame to be set.
		return m_Frame.getModeLabel();
	}

	public iiitoolbar getToolbar()
	{
		return m_Frame.getToolbar();
	}

	private void setupActions() {
		// Stored so afterVisible can enable and disable the initials actions. Common actions come
		// first, then File, Edit, View, Admin, Reports and Go are built in that order.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		m_ActionMgr = actionMgr;

    MilActions.getInstance().createCommonActions(this);

		createFileActions(actionMgr);
		createEditActions(actionMgr);
		createViewActions(actionMgr);
		createAdminActions(actionMgr);
		createReportsActions(actionMgr);
		createGoActions(actionMgr);
	}

	private void createFileActions(iiiactionmanager actionMgr) {
		// The recent search and recent record submenus are created empty here, next to the Exit
		// item.
		actionMgr.createMenu("&File"); 
    actionMgr.createSubMenu("&File", "Recent Se&arch");
    actionMgr.createSubMenu("&File", "Recent R&ecord");
    actionMgr.add("&File", new iiiaction("Exit", "E&xit") {public void actionPerformed(ActionEvent e) {doExit();}});
  }

	protected void createViewActions(iiiactionmanager actionMgr) {
    // The parent's View actions are added before this panel's own.
    super.createViewActions(actionMgr);
		iiioptfile userOpts = getUserOptions();

		// The check item flips SHOW_CURRENT_MODE, then updateModeName applies it to the mode label
		// and re-syncs this item's check mark; its first state is read from the stored option just
		// below.
		m_currentModeItem = actionMgr.add("&View", new iiiaction("ViewMode", "&Current Mode") {public void actionPerformed(ActionEvent e) {getUserOptions().putBoolean(OptionKey.SHOW_CURRENT_MODE, !getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE));updateModeName();}}, false, true);
		m_currentModeItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));
	    // Four radio items. None stores SHOW_NAVIGATION_BAR false and hides the bar; each of the
	    // others stores its button mode, resets the buttons and shows the bar.
	    actionMgr.createRadioSubMenu("&View", "&Navigation Bar"); 
	    AbstractButton menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None"){public void actionPerformed(ActionEvent e){getUserOptions().setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, false);hideNavBar();}});
	    
      // Initial selection is None when the bar is hidden; otherwise it is the item matching the
      // stored mode, with a missing value counting as image and text. With the bar shown and no
      // stored mode, only Image and Text is selected.
      boolean bShowNavBar = userOpts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
	    menuItem.setSelected(!bShowNavBar);   
	    menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only"){public void actionPerformed(ActionEvent e){getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.TEXT_ONLY.toString());m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);m_IIINavBar.resetButton();showNavBar();}});
	    menuItem.setSelected(bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
	    menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only"){public void actionPerformed(ActionEvent e){getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_ONLY.toString());m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);m_IIINavBar.resetButton();showNavBar();}});
	    menuItem.setSelected(bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
	    menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text"){public void actionPerformed(ActionEvent e){getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_AND_TEXT.toString());m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);m_IIINavBar.resetButton();showNavBar();}});
	    menuItem.setSelected(bShowNavBar && (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null || userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE).equals(iiinavbar.IMAGE_AND_TEXT.toString())));

		// Makes the View menu available from the toolbar as well.
		actionMgr.addToolbarSubmenu("&View");
	}

	// Menu Item appears ("Edit Preferences") that when called,
	// opens the Edit Preferences window.
	private void createEditActions(iiiactionmanager actionMgr) {
    NamedAction action;
    // May return null, and then this method adds nothing to the Edit menu.
    action = createEditPreferencesAction();
    if (action != null) {
			actionMgr.add("&Edit", action);
		}
  }
	
	// This create the Go menu with the associated menu items (BACK TO BROWSE AND Millennium Control BAR)
	private void createGoActions(iiiactionmanager actionMgr) {
    // Its id Millennium is the same one the nav bar's first item checks against.
    actionMgr.add("&Go", new iiiaction("Millennium", "Millennium &Control Bar") {public void actionPerformed(ActionEvent e) {doMillennium();}});
	// creates a vector that contains all the menu items needed for the menu in the modules
	Vector goMenu = new Vector();
	goMenu.addElement(milcatpanel.ILS_MODE.getActionID());
	goMenu.addElement(milcatpanel.GLOBAL_UPDATE_MODE.getActionID());
	goMenu.addElement(milcatpanel.WEBCRAWLER_MODE.getActionID());
	goMenu.addElement(milcatpanel.IMPORT_RECS_MODE.getActionID());
	goMenu.addElement(milcatpanel.EXPORT_RECS_MODE.getActionID());
	goMenu.addElement(milcatpanel.RAPIDUP_MODE.getActionID());
	goMenu.addElement(milcatpanel.CREATE_LISTS_MODE.getActionID());
	goMenu.addElement(milcatpanel.HEADINGS_RPT_MODE.getActionID());
	goMenu.addElement(milcatpanel.DELITEM_MODE.getActionID());
	goMenu.addElement(milcatpanel.STATISTICS_MODE.getActionID());
	goMenu.addElement(milcatpanel.URLCHECK_MODE.getActionID());
	goMenu.addElement(milcatpanel.RWRECS_MODE.getActionID());
	goMenu.addElement(milcatpanel.DELETE_RECS_MODE.getActionID());
	goMenu.addElement(milcatpanel.TASK_BUILDER_MODE.getActionID());
	goMenu.addElement("Separator");
	goMenu.addElement("BackToBrowse");
		
	actionMgr.createMenu("&Go",goMenu); 
  }

	/**
	 * Methods to add the actions to the Admin menu in the menu bar.
	 */
	private void createAdminActions(iiiactionmanager actionMgr) {
		// These two ids are the ones afterVisible enables and disables, depending on whether a
		// user is signed in.
		actionMgr.add("&Admin", new iiiaction("SetInitials", "&Set Initials") {public void actionPerformed(ActionEvent e) {setInitials();}});
		actionMgr.add("&Admin", new iiiaction("ClearInitials", "&Clear Initials") {public void actionPerformed(ActionEvent e) {clearInitials();}});
		actionMgr.add("&Admin", new CheckBusyAction(this));
	    // The login manager and settings actions are added only when their factory returns
	    // non-null.
	    NamedAction action = createLoginManagerAction();
	    if (action != null) {
				actionMgr.add("&Admin", action);
			}
		createInitialsManagerAction(actionMgr);
    action = createSettingsAction();
    if (action != null) {
			actionMgr.add("&Admin", action);
		}
    createAdminParametersActions(actionMgr);
	addCatParamActions(actionMgr);
	}

	/**
	 * <p>Creates and displays a {@link SessStats} dialog for this panel.</p>
	 */

	final void doSessionStatistics() { new SessStats().showDialog(this); }

	private void createReportsActions(iiiactionmanager actionMgr) {
		actionMgr.createMenu("Re&ports");
    actionMgr.add("Re&ports", new iiiaction("SessionStatisticsReport", "&Session Statistics") {public void actionPerformed(ActionEvent e) {doSessionStatistics();}});
		// Enabled when the eo flag cat_stats_tracked is true, which is the default when it is
		// unset; doExit checks the same flag before showing statistics on close.
		actionMgr.setEnabled("SessionStatisticsReport", eo.getEOBoolean("cat_stats_tracked", true));
  }

  public void requestFocus() {
    // After the panel's own focus request, focus passes to the current mode's loaded sub-panel. A
    // mode whose panel isn't loaded yet, or which has no branch here such as URL check, leaves
    // focus with this panel.
    super.requestFocus();
    // Quick edit and Delete Items share the ILS range panel.
    if(m_currentMode == milcatpanel.ILS_MODE
      || m_currentMode == milcatpanel.DELITEM_MODE) {
      if(m_ILSRangePanel != null)
        m_ILSRangePanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.GLOBAL_UPDATE_MODE) {
      if(m_GlobalUpdatePanel != null)
        m_GlobalUpdatePanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.RAPIDUP_MODE) {
      if(m_RapidUpdatePanel != null)
        m_RapidUpdatePanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.WEBCRAWLER_MODE) {
      if(m_WebCrawlPanel != null) 
        m_WebCrawlPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.IMPORT_RECS_MODE) {
      if(m_ImportRecordsPanel != null)
        m_ImportRecordsPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.EXPORT_RECS_MODE) {
      if(m_ExportRecordsPanel != null)
        m_ExportRecordsPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.CREATE_LISTS_MODE) {
      if(m_BoolPanel != null) 
        m_BoolPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.HEADINGS_RPT_MODE) {
      if(m_ReportHeadingsPanel != null)
        m_ReportHeadingsPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.STATISTICS_MODE) {
      if(m_StatisticsPanel != null) {
        m_StatisticsPanel.requestFocus();
        }
    }
    else if(m_currentMode == milcatpanel.RWRECS_MODE) {
      if(m_JLoadPanel != null)
        m_JLoadPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.DELETE_RECS_MODE) {
      if(m_DeleteRecsPanel != null)
        m_DeleteRecsPanel.requestFocus();
    }
    else if(m_currentMode == milcatpanel.TASK_BUILDER_MODE) {
      if(m_TaskBuilderPanel != null)
        m_TaskBuilderPanel.requestFocus();
    }

  }

  /**
   * Non-forced quit, used by the nav handlers and doExit; only timedOut forces.
   */
  protected boolean doQuitMode() { return doQuitMode(false );}
  protected boolean doQuitMode(boolean bForceQuit) {
    // With no action manager yet, this method allows leaving at once without asking any sub-panel.
    if(!iiiactionmanager.hasManager(this)) {
      return true;
    }
    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

    // leave the current mode
    if(m_currentMode == milcatpanel.ILS_MODE
      || m_currentMode == milcatpanel.DELITEM_MODE) {
      // A panel that was never loaded has nothing to quit.
      if(m_ILSRangePanel == null) {
        return true;
      }

      // quit may refuse; returning false before removeActions keeps the panel's actions in place
      // and tells the caller the mode was not left.
      if(!m_ILSRangePanel.quit(bForceQuit)) {
        return false;
      }
      m_ILSRangePanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.GLOBAL_UPDATE_MODE) {
      if(m_GlobalUpdatePanel == null) {
        return true;
      }

      // This quit takes no force flag, so the global update panel can refuse even the forced quit
      // that timedOut requests.
      if(!m_GlobalUpdatePanel.quit())
        return false;
      m_GlobalUpdatePanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.WEBCRAWLER_MODE) {

    }
    else if(m_currentMode == milcatpanel.IMPORT_RECS_MODE) {
    }
    else if(m_currentMode == milcatpanel.EXPORT_RECS_MODE) {
    }
    else if(m_currentMode == milcatpanel.RAPIDUP_MODE) {
      // The WebCrawl, Import and Export branches above are empty because doWebCrawl, doImport and
      // doExport install no actions through setupActions. From here on, only the headings report,
      // via quit, and the task builder, via exit, can refuse.
      if(m_RapidUpdatePanel != null)
        m_RapidUpdatePanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.CREATE_LISTS_MODE) {
      if(m_BoolPanel != null)
        m_BoolPanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.HEADINGS_RPT_MODE) {
      if(m_ReportHeadingsPanel != null) {
        if(!m_ReportHeadingsPanel.quit(bForceQuit))
          return false;
        m_ReportHeadingsPanel.removeActions(actionMgr);
      }
    }
    else if(m_currentMode == milcatpanel.STATISTICS_MODE) {
      // quitMode returns nothing checked here, so statistics mode is always left.
      if(m_StatisticsPanel != null) {
        m_StatisticsPanel.quitMode();
        m_StatisticsPanel.removeActions(actionMgr);
      }
    }
    else if(m_currentMode == milcatpanel.URLCHECK_MODE) {
      if(m_URLCheckPanel != null)
        m_URLCheckPanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.RWRECS_MODE) {
      if(m_JLoadPanel != null)
        m_JLoadPanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.DELETE_RECS_MODE) {
      if(m_DeleteRecsPanel != null)
        m_DeleteRecsPanel.removeActions(actionMgr);
    }
    else if(m_currentMode == milcatpanel.TASK_BUILDER_MODE) {
      if(m_TaskBuilderPanel == null) {
        return true;
      }
      
      // exit can refuse, which keeps the task builder's actions installed and returns false.
      if(!m_TaskBuilderPanel.exit()) {
        return false;
      }
      
      m_TaskBuilderPanel.removeActions(actionMgr);
    }
    else
    		System.out.println("!!!!! milcatpanel: unknown mode !!!!!");

    // Reached after any branch that didn't refuse, and after the unknown-mode case, which is only
    // logged. Every mode in getAllModes has its own branch above.
    return true;
  }

  protected void preferencesUpdated() {
    // After the parent applies the new preferences, the nav buttons are rebuilt and the mode label
    // visibility is re-read.
    super.preferencesUpdated();
    updateNavBar();
    updateModeName();
  }
  
  private void updateModeName() {
    // The label's visibility and the View menu check mark both follow SHOW_CURRENT_MODE.
    // m_currentModeItem must already exist, so this can only run after createViewActions.
    boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
    getModeLabel().setVisible(bShowModeName);
    m_currentModeItem.setSelected(bShowModeName);
  }
  
  private void updateNavBar() {
    // resetButton re-creates the buttons for the current button mode, and revalidate lays them out
    // again.
    m_IIINavBar.resetButton();
    m_IIINavBar.revalidate();
  }
  
  protected void setTableTootipsEnabled(boolean bEnable) {
    super.setTableTooltipsEnabled(bEnable);
    printclaimpanel.setTableToolTipEnabled(bEnable);
  }

	protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView) {
    super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
    // Login changes reach the ILS panel only if it is loaded: its recent items are re-read first,
    // and its options are updated after the printer info and nav buttons.
    if (m_ILSRangePanel != null) {
      m_ILSRangePanel.initializeRecentItems();
    }
    milprinter.updatePrinterInfo();
    updateNavBar();
    updateModeName();
    if (m_ILSRangePanel != null) {
      m_ILSRangePanel.updateOptions();
    }
  }

  private SwingWorker createILSRangeLoader() {
    return new SwingWorker() {
      // construct builds the panel and calls startPanel, so the getter receives a panel that is
      // already started.
      public Object construct() {
        ILSRangePanel panel = new ILSRangePanel();
        panel.startPanel();
        return panel;
      }
    };
  }

  private synchronized ILSRangePanel getILSRangePanel() {
    // Loaded once; later calls skip this block but still run the reset below.
    if(m_ILSRangePanel == null && m_ILSRangeLoader != null) {
      m_ILSRangePanel = (ILSRangePanel)m_ILSRangeLoader.get();
      m_CardPanel.add(MILSERBIB_PANEL, m_ILSRangePanel);
    }
    // FRBR is switched off on every call. doQuickEdit turns it back on afterwards, while
    // doDeleteItems leaves it off.
    m_ILSRangePanel.getILSModel().setAllowFRBR(false);
    // A copy is needed because Arrays.asList gives a fixed-size list whose remove throws
    // UnsupportedOperationException. Vendor, contact, invoice, program and section types are
    // dropped from the browsable types; removing one that isn't in the list changes nothing.
    ArrayList list = new ArrayList(Arrays.asList(RecordType.getBrowsableTypes()));
    list.remove(RecordType.VENDOR);
    list.remove(RecordType.CONTACT);
    list.remove(RecordType.INVOICE);
    list.remove(RecordType.PROGRAM);
    list.remove(RecordType.SECTION);
    m_ILSRangePanel.setRectypes( (RecordType[])list.toArray(new RecordType[list.size()]));
    return m_ILSRangePanel;
  }

  /**
  * Method doQuickEdit sets up the quick edit mode.
  * Note that the quick edit menu item doesn't exist
  * in the view menu, so it doesn't need to be unselected.
  */
  final void doQuickEdit() {
    // The return value is not used; the call loads m_ILSRangePanel and resets its record types.
    getILSRangePanel();
    m_ILSRangePanel.setAutoFire(true);

    m_ILSRangePanel.setCanToggleMode(true);
    m_ILSRangePanel.enableCanCreateBib(true);
    m_ILSRangePanel.enableCanCreateAuthority(true);
    // Runs after getILSRangePanel has turned FRBR off, so quick edit browses with FRBR on.
    m_ILSRangePanel.getILSModel().setAllowFRBR(true);
    m_currentMode = milcatpanel.ILS_MODE;
    m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);

    m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
    m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
    getModeLabel().setText(ILS_MODE.getDescription());
    m_CardPanel.showCard(MILSERBIB_PANEL);
    if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    // Actions are installed after the card is shown and before focus moves to the panel; the nav
    // state is set last.
    m_ILSRangePanel.setupActions(iiiactionmanager.getManager(this));
    requestFocus();
    m_IIINavBar.setCurrState(ILS_MODE.getActionID());
  } // end method doQuickEdit

  final void doDeleteItems() {
    getILSRangePanel();
    // Same panel as quick edit but restricted: no auto fire, no mode toggle, no bib or authority
    // creation, and FRBR left off by getILSRangePanel.
    m_ILSRangePanel.setAutoFire(false);

    m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
    m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
    m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
    m_ILSRangePanel.setCanToggleMode(false);
    m_ILSRangePanel.enableCanCreateBib(false);
    m_ILSRangePanel.enableCanCreateAuthority(false);
    // doQuitMode and requestFocus treat this mode like quick edit, since both use m_ILSRangePanel.
    m_currentMode = milcatpanel.DELITEM_MODE;
    getModeLabel().setText(DELITEM_MODE.getDescription());
    m_CardPanel.showCard(MILSERBIB_PANEL);
    m_IIINavBar.setCurrState(DELITEM_MODE.getActionID());
    if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    m_ILSRangePanel.setupActions(iiiactionmanager.getManager(this));
    requestFocus();
  } // end method doDeleteItems

  private SwingWorker createGlobalUpdateLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new globalupdatepanel();
      }
    };
  }

  private synchronized globalupdatepanel getGlobalUpdatePanel() {
    // Pattern shared by the getters below. While the panel is null and a loader exists, the loader
    // is started, its result taken and added as a card, all under this panel's lock so the card is
    // added once. With no loader, the getter returns null.
    if(m_GlobalUpdatePanel == null && m_GlobalUpdateLoader != null) {
      m_GlobalUpdateLoader.start();
      m_GlobalUpdatePanel = (globalupdatepanel)m_GlobalUpdateLoader.get();
      m_CardPanel.add(MILGLOBALUPDATE_PANEL, m_GlobalUpdatePanel);
    }
    return m_GlobalUpdatePanel;
  }

  final void doGlobalUpdate()
  {
    getGlobalUpdatePanel();
    // With a null panel, the current mode is left unchanged and only focus is requested.
    if(m_GlobalUpdatePanel != null) {
      m_currentMode = milcatpanel.GLOBAL_UPDATE_MODE;
      getModeLabel().setText(GLOBAL_UPDATE_MODE.getDescription());
      m_CardPanel.showCard(MILGLOBALUPDATE_PANEL);
      m_IIINavBar.setCurrState(GLOBAL_UPDATE_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
      // The record types are refreshed on every entry to the mode, not only when the panel is
      // first loaded.
      m_GlobalUpdatePanel.refreshRecTypes();
      m_GlobalUpdatePanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }

  private SwingWorker createRapidUpdateLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new milrapidupdatepanel();
      }
    };
  }

  private synchronized milrapidupdatepanel getRapidUpdatePanel() {
    if(m_RapidUpdatePanel == null && m_RapidUpdateLoader != null) {
      m_RapidUpdateLoader.start();
      m_RapidUpdatePanel = (milrapidupdatepanel)m_RapidUpdateLoader.get();
      m_CardPanel.add(MILRAPIDUPDATE_PANEL, m_RapidUpdatePanel);
    }
    return m_RapidUpdatePanel;
  }
	final void doRapidUpdate()
	{

    getRapidUpdatePanel();
    if(m_RapidUpdatePanel != null) {
		// Rapid update installs actions here, but doQuitMode never asks this panel whether it can
		// be left.
		m_currentMode = milcatpanel.RAPIDUP_MODE;
		getModeLabel().setText(RAPIDUP_MODE.getDescription());
		m_CardPanel.showCard(MILRAPIDUPDATE_PANEL);
		m_IIINavBar.setCurrState(RAPIDUP_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
    }
    m_RapidUpdatePanel.setupActions(iiiactionmanager.getManager(this));
    }
		requestFocus();
	}

  private SwingWorker createBoolLoader() {
    return new SwingWorker() {
      public Object construct() {
        boolmanager panel = new boolmanager();
        // Started and authorized inside construct, so the panel is authorized before it first
        // appears; setAuthorization also reaches it later.
        panel.startPanel();
        panel.setAuthorization();
        return panel;
      }
    };
  }

  private synchronized boolmanager getBoolPanel() {
    if(m_BoolPanel == null && m_BoolLoader != null) {
      m_BoolLoader.start();
      m_BoolPanel = (boolmanager)m_BoolLoader.get();
      m_CardPanel.add(MILBOOL_PANEL, m_BoolPanel);
    }
    return m_BoolPanel;
  }
  final void doBool () {
    getBoolPanel();
    if(m_BoolPanel != null) {
      m_currentMode = milcatpanel.CREATE_LISTS_MODE;
      
      getModeLabel().setText(CREATE_LISTS_MODE.getDescription());
      m_CardPanel.showCard(MILBOOL_PANEL);
      m_IIINavBar.setCurrState(CREATE_LISTS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
      m_BoolPanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }

  private SwingWorker createWebCrawlLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new crawlerpanel();
      }
    };
  }

  private synchronized crawlerpanel getWebCrawlPanel() {
    if(m_WebCrawlPanel == null && m_WebCrawlLoader != null) {
      m_WebCrawlLoader.start();
      m_WebCrawlPanel = (crawlerpanel)m_WebCrawlLoader.get();
      m_CardPanel.add(MILWEBCRAWL_PANEL, m_WebCrawlPanel);
    }
    return m_WebCrawlPanel;
  }

  final void doWebCrawl()
	{
    getWebCrawlPanel();
    if(m_WebCrawlPanel != null)
    {
      m_currentMode = milcatpanel.WEBCRAWLER_MODE;
      getModeLabel().setText(WEBCRAWLER_MODE.getDescription());
      m_CardPanel.showCard(MILWEBCRAWL_PANEL);
      m_IIINavBar.setCurrState(WEBCRAWLER_MODE.getActionID());
      // Import/export modes select the import/export submenu in the nav bar instead of Default.
      if (m_IIINavBar.setCurrMenu(milcatpanel.ACTN_IMPORTEXPORT_SUBMENU)) {
        refreshView();
      }
    }
    // No setupActions call for this mode, which matches its empty branch in doQuitMode.
    requestFocus();
	}

  private SwingWorker createImportRecordsLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new importrecpanel();
      }
    };
  }
  private synchronized importrecpanel getImportRecordsPanel() {
    if(m_ImportRecordsPanel == null && m_ImportRecordsLoader != null) {
      m_ImportRecordsLoader.start();
      m_ImportRecordsPanel = (importrecpanel)m_ImportRecordsLoader.get();
      m_CardPanel.add(MILIMPORT_PANEL, m_ImportRecordsPanel);
    }
    return m_ImportRecordsPanel;
  }
	final void doImport()
	{
    getImportRecordsPanel();
    if(m_ImportRecordsPanel != null)
    {
      m_currentMode = milcatpanel.IMPORT_RECS_MODE;
      getModeLabel().setText(IMPORT_RECS_MODE.getDescription());
      m_CardPanel.showCard(MILIMPORT_PANEL);
      m_IIINavBar.setCurrState(IMPORT_RECS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu(milcatpanel.ACTN_IMPORTEXPORT_SUBMENU)) {
        refreshView();
      }
    }
    requestFocus();

	}

  private SwingWorker createExportRecordsLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new exportrecpanel();
      }
    };
  }

  private synchronized exportrecpanel getExportRecordsPanel() {
    if(m_ExportRecordsPanel == null && m_ExportRecordsLoader != null) {
      m_ExportRecordsLoader.start();
      m_ExportRecordsPanel = (exportrecpanel)m_ExportRecordsLoader.get();
      m_CardPanel.add(MILEXPORT_PANEL, m_ExportRecordsPanel);
    }
    return m_ExportRecordsPanel;
  }

  final void doExport()
	{
    getExportRecordsPanel();

    if(m_ExportRecordsPanel != null)
    {
      m_currentMode = milcatpanel.EXPORT_RECS_MODE;
      getModeLabel().setText(EXPORT_RECS_MODE.getDescription());
      m_CardPanel.showCard(MILEXPORT_PANEL);
      m_IIINavBar.setCurrState(EXPORT_RECS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu(milcatpanel.ACTN_IMPORTEXPORT_SUBMENU)) {
        refreshView();
      }
    }
    requestFocus();
  }
  
  private SwingWorker createReportHeadingsLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new HeadingsReportPanel();
      }
    };
  }
  
  private synchronized HeadingsReportPanel getReportHeadingsPanel() {
    if(m_ReportHeadingsPanel == null && m_ReportHeadingsLoader != null) {
      m_ReportHeadingsLoader.start();
      m_ReportHeadingsPanel = (HeadingsReportPanel)m_ReportHeadingsLoader.get();
      m_CardPanel.add(MILHEADINGSREPORT_PANEL, m_ReportHeadingsPanel);
    }
    return m_ReportHeadingsPanel;
  }

  final void doHeadingsReport()
	{ 
    getReportHeadingsPanel();
    if(m_ReportHeadingsPanel != null)
    {
      m_currentMode = milcatpanel.HEADINGS_RPT_MODE;
      getModeLabel().setText(HEADINGS_RPT_MODE.getDescription());
      m_CardPanel.showCard(MILHEADINGSREPORT_PANEL);
      // Here the actions are installed before the nav state is updated, unlike most other modes.
      m_ReportHeadingsPanel.setupActions(iiiactionmanager.getManager(this));
      
      m_IIINavBar.setCurrState(HEADINGS_RPT_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
    }
    requestFocus();
	}
  
    private SwingWorker createStatisticsLoader() {
    return new SwingWorker() {
      public Object construct() {
        // m_Frame is read when construct runs, which is when getStatisticsPanel first starts this
        // loader.
        return new StatTopPanel(m_Frame);
      }
    };
  }

  private synchronized StatTopPanel getStatisticsPanel() {
    if(m_StatisticsPanel == null && m_StatisticsLoader != null) {
      m_StatisticsLoader.start();
      m_StatisticsPanel = (StatTopPanel)m_StatisticsLoader.get();
      m_CardPanel.add(MILSTAT_PANEL, m_StatisticsPanel);
    }
    return m_StatisticsPanel;
  }

  final void doStatistics() {
    getStatisticsPanel();
    if(m_StatisticsPanel != null) {
    	// startStatistics and startPanel run on every entry to the mode, not only on the first
    	// load.
    	m_StatisticsPanel.startStatistics();
    	m_StatisticsPanel.startPanel();
      m_currentMode = milcatpanel.STATISTICS_MODE;
      getModeLabel().setText(STATISTICS_MODE.getDescription());
      m_CardPanel.showCard(MILSTAT_PANEL);
      m_IIINavBar.setCurrState(STATISTICS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
      m_StatisticsPanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }

  private SwingWorker createURLCheckLoader() {
    return new SwingWorker() {
      public Object construct() {
        // A bare iiipanel: its model is the user options and updateModel does nothing, so the URL
        // check card holds no content added in this method.
        return new iiipanel() {
          public String getApplicationName() {return "milcat urlcheckpanel";}
          protected iiioptfile getModel() {return getUserOptions();}
          protected void updateModel(boolean isNewObject)
                  {
                          // nothing to update
                  }
        };
      }
    };
  }

  private synchronized iiipanel getURLCheckPanel() {
    if(m_URLCheckPanel == null && m_URLCheckLoader != null) {
      m_URLCheckLoader.start();
      m_URLCheckPanel = (iiipanel)m_URLCheckLoader.get();
      m_CardPanel.add(MILURLCHECK_PANEL, m_URLCheckPanel);
    }
    return m_URLCheckPanel;
  }

  final void doURLCheck()
  {
    getURLCheckPanel();

    if(m_URLCheckPanel != null)
    {
      m_currentMode = milcatpanel.URLCHECK_MODE;
      getModeLabel().setText(URLCHECK_MODE.getDescription());
      m_CardPanel.showCard(MILURLCHECK_PANEL);
      m_IIINavBar.setCurrState(URLCHECK_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
          refreshView();
      }
      m_URLCheckPanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }
  private SwingWorker createJLoadLoader() {
    return new SwingWorker() {
      public Object construct() {
      	// milcatpanel.this passes the enclosing cataloging panel, not the SwingWorker.
      	return new JLoadPanel(milcatpanel.this);
      }
    };
  }
  
  private synchronized JLoadPanel getJLoadPanel() {
    if(m_JLoadPanel == null && m_JLoadLoader != null) {
      m_JLoadLoader.start();
      m_JLoadPanel = (JLoadPanel)m_JLoadLoader.get();
      m_CardPanel.add(MILJLOAD_PANEL, m_JLoadPanel);
    }
    return m_JLoadPanel;
  }

  final void doJLoad()
  {
    getJLoadPanel();

    if(m_JLoadPanel != null)
    {
      m_currentMode = milcatpanel.RWRECS_MODE;
      getModeLabel().setText(RWRECS_MODE.getDescription());
      m_CardPanel.showCard(MILJLOAD_PANEL);
      m_IIINavBar.setCurrState(RWRECS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
      m_JLoadPanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }

  private SwingWorker createDeleteRecsLoader() {
    return new SwingWorker() {
      public Object construct() {
        return new deleterecspanel();
      }
    };
  }

  private synchronized deleterecspanel getDeleteRecsPanel() {
    if(m_DeleteRecsPanel == null && m_DeleteRecsLoader != null) {
      m_DeleteRecsLoader.start();
      m_DeleteRecsPanel = (deleterecspanel)m_DeleteRecsLoader.get();
      m_CardPanel.add(MILDELETERECS_PANEL, m_DeleteRecsPanel);
    }
    return m_DeleteRecsPanel;
  }

  final void doDeleteRecords()
  {
    getDeleteRecsPanel();

    if(m_DeleteRecsPanel != null)
    {
      m_currentMode = milcatpanel.DELETE_RECS_MODE;
      getModeLabel().setText(DELETE_RECS_MODE.getDescription());
      m_CardPanel.showCard(MILDELETERECS_PANEL);
      m_IIINavBar.setCurrState(DELETE_RECS_MODE.getActionID());
      if (m_IIINavBar.setCurrMenu("Default")) {
        refreshView();
      }
      m_DeleteRecsPanel.setupActions(iiiactionmanager.getManager(this));
    }
    requestFocus();
  }
  
  private SwingWorker createTaskBuilderLoader()
  {
   return new SwingWorker() {
      public Object construct() {
        // The panel comes from a factory that is given the application context from the registry.
        return TaskBuilderPanel.create(com.taltalix.connect.ApplicationContext.Registry.lookup());
      }
    };
  }

  private synchronized TaskBuilderPanel getTaskBuilderPanel()
  {
    if(m_TaskBuilderPanel == null && m_TaskBuilderLoader != null) {
      m_TaskBuilderLoader.start();
      m_TaskBuilderPanel = (TaskBuilderPanel)m_TaskBuilderLoader.get();
      // Authorized right after loading; setAuthorization on this panel reaches it again later.
      m_TaskBuilderPanel.setAuthorization();
      m_CardPanel.add(TASK_BUILDER_PANEL, m_TaskBuilderPanel);
    }
    return m_TaskBuilderPanel;
   
  }

  final void doTaskBuilder()
  {
   getTaskBuilderPanel();    
   // No null check on the loaded panel here. The mode is reached only through the nav item added
   // when TASK_BUILDER_MODE is enabled, which is also when the loader exists.
   m_currentMode = milcatpanel.TASK_BUILDER_MODE;
   getModeLabel().setText(TASK_BUILDER_MODE.getDescription());
   m_CardPanel.showCard(TASK_BUILDER_PANEL);
   if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    m_TaskBuilderPanel.setupActions(iiiactionmanager.getManager(this));    
    requestFocus();
    // The nav state is set after focus, as in doQuickEdit.
    m_IIINavBar.setCurrState(TASK_BUILDER_MODE.getActionID());    
    
  }

	protected void doSettings() 
	{
    // Only the creation step is locked; the dialog is shown outside the lock.
    synchronized(this) {
      if (m_SettingsPanel == null) {
        String sUsername = login.instance().getUsername();
        m_SettingsPanel = new milcatsettingspanel(sUsername);
      }
    }

    // Runs on every call, including when the cached panel is reused.
    m_SettingsPanel.changeSettings();
    // select the section of the dialog that matches the current mode
    m_SettingsPanel.selectTab(m_currentMode);
    m_SettingsPanel.showDialog(m_Frame);

  } // end method doSettings

  // set authorization on all sub-panels that have been loaded
  public void setAuthorization()
  {
    // must first call the parent class
    super.setAuthorization() ;

		// Only loaded panels are updated here. A panel loaded later is authorized at load time
		// only where its loader or getter does it, as for the bool and task builder panels.
		if(m_ILSRangePanel != null)
		{
			m_ILSRangePanel.setAuthorization();
		}
		if(m_GlobalUpdatePanel != null)
		{
			m_GlobalUpdatePanel.setAuthorization();
		}
    if(m_BoolPanel != null)
    {
      m_BoolPanel.setAuthorization();
    }
		if(m_RapidUpdatePanel != null)
		{
			m_RapidUpdatePanel.setAuthorization();
		}
		if(m_ReportHeadingsPanel != null)
		{
			m_ReportHeadingsPanel.setAuthorization();
		}
		if(m_URLCheckPanel != null)
		{
			m_URLCheckPanel.setAuthorization();
		}
		if(m_JLoadPanel != null)
		{
			m_JLoadPanel.setAuthorization();
		}
		if(m_DeleteRecsPanel != null)
		{
			m_DeleteRecsPanel.setAuthorization();
		}
		if(m_TaskBuilderPanel != null)
		{
			m_TaskBuilderPanel.setAuthorization();
		}
	  
  }
  
	/**
   * Revalidates and repaints this panel and its frame.
   */
  public void refreshView() {
		// The panel's own repaint is the override above, which repaints the whole frame, so the
		// frame is in effect repainted twice.
		invalidate();
		validate();
		repaint();
		m_Frame.invalidate();
		m_Frame.validate();
    m_Frame.repaint();
	}

  public iiioptfile getModel() {
    // The panel's model is the user options file that the View menu and nav bar settings write to.
    return getUserOptions();
  }

  public void doExit() {
    // The statistics shutdown and the optional session statistics dialog sit inside a catch of
    // Throwable, so any failure there is printed and exit still goes on to the mode check.
    try {
      iiioptfile userOpts = getUserOptions();
      
      if (m_StatisticsPanel != null) {
        m_StatisticsPanel.doStatisticsShutdown();
      }
      // The dialog shows only when stats are tracked (default true), the user asked to see them on
      // close, and the exit is neither an application-wide exit nor a timeout.
      if (eo.getEOBoolean("cat_stats_tracked", true) &&
          userOpts.getBooleanValue(OptionKey.VIEW_STATS_ON_CLOSE) &&
          !AppContext.IS_EXITING && !this.isExitingOnTimeout()) {
        doSessionStatistics();
      }
    } catch (Throwable t) {
      System.err.println("Caught throwable on exit: " + t);
      t.printStackTrace();
    }
    // A non-forced quit. If the current sub-panel refuses, exit is abandoned and the panel stays
    // visible; otherwise the rapid update panel's record is released before the panel hides and
    // the parent exit runs.
    if(doQuitMode()) {
      if (m_RapidUpdatePanel != null) {
        m_RapidUpdatePanel.freeTheRecord();
      }
      setVisible(false);
      super.doExit();
    }
  }

	public void prepareForGc() {}
	
	/**
	 * Shared mode type for WebCrawl, Import and Export, taking its option key and labels from the
	 * caller.
	 */
	private static class ImportExportMode extends milmainpanel.AppModeImpl {
	  private ImportExportMode(OptionKey optionKey, String sActionId, String sActionName, String sDescription) {
	    super(optionKey, sActionId, sActionName, sDescription);
	  }
    public boolean isAvailable() {
      return false;
    }
  }

  private static class HeadingsReportMode extends milmainpanel.AppModeImpl {
    private HeadingsReportMode() {
      super(OptionKey.HEADINGS_RPT_MODE, "&Headings Reports", "&Headings Rpts", "&Headings Reports");
    }
    public boolean isAvailable() {
      // All three conditions must hold. With none of these keys set, deploy_headrpt defaults to
      // false, so the mode is unavailable; with deploy_headrpt true and the other two unset,
      // has_cat defaults to true and the size defaults to 1000000, which is above 0, so it is
      // available.
      return 
        eo.getEOBoolean("deploy_headrpt", false)
        && eo.getEOBoolean("has_cat", true)
        && eo.getEOInt("catmaint_mil_size", 1000000) > 0;
    }
  }

  private static class DataExchangeMode extends milmainpanel.AppModeImpl {
    private DataExchangeMode() {
      super(OptionKey.RWRECS_MODE, "Data E&xchange", "Data E&xchange", "Data Exchange");
    }
    public boolean isAvailable() {
      // Unavailable unless deploy_rwrecs is set to true.
      return eo.getEOBoolean("deploy_rwrecs", false);
    }
  }

  private static class StatisticsMode extends milmainpanel.AppModeImpl {
    private StatisticsMode() {
      super(OptionKey.STATISTICS_MODE, "S&tatistics", "S&tatistics", "Statistics");
    }
    public boolean isAvailable() {
      // init reads the same flag before creating the statistics loader, so availability and the
      // loader's existence always agree.
      return eo.getEOBoolean("has_milstat", false);
    }
  }

	/**
	 * Arguments follow the order of ImportExportMode's constructor: option key, action id, action
	 * name, description. The action id is what the nav handlers compare with
	 * m_currentMode.getActionID().
	 */
	public static final AppMode ILS_MODE = createAppMode(OptionKey.ILS_MODE, "Catalo&g", "Catalo&g", "Edit Functions");
	public static final AppMode GLOBAL_UPDATE_MODE = createAppMode(OptionKey.GLOBAL_UPDATE_MODE, "Global &Update", "Global &Update", "Global Update Functions");
	public static final AppMode RAPIDUP_MODE = createAppMode(OptionKey.RAPIDUP_MODE, "&Rapid Update", "&Rapid Update", "Rapid Update Functions");
	public static final AppMode WEBCRAWLER_MODE = new ImportExportMode(OptionKey.WEBCRAWLER_MODE, "&WebCrawl", "&WebCrawl", "WebCrawler Functions");
	public static final AppMode IMPORT_RECS_MODE = new ImportExportMode(OptionKey.IMPORT_RECS_MODE, "&Import", "Import File", "Import File Functions");
	public static final AppMode EXPORT_RECS_MODE = new ImportExportMode(OptionKey.EXPORT_RECS_MODE, "&Export", "&Export", "Export Functions");
	public static final AppMode CREATE_LISTS_MODE = new milmainpanel.CreateListsMode();

	public static final AppMode DELETE_RECS_MODE = new milmainpanel.CreateDeleteRecsMode();
	public static final AppMode DELITEM_MODE = createAppMode(OptionKey.DELITEM_MODE, "&Delete Items", "&Delete Items", "Delete Items Functions");
	public static final AppMode HEADINGS_RPT_MODE = new HeadingsReportMode();
	public static final AppMode STATISTICS_MODE = new StatisticsMode();
	public static final milmainpanel.URLCheckMode URLCHECK_MODE = new milmainpanel.URLCheckMode();
	public static final AppMode RWRECS_MODE = new DataExchangeMode();
	public static final AppMode TASK_BUILDER_MODE = new milmainpanel.TaskBuilderMode();
	// set the default mode to the ILS_mode
	private AppMode m_currentMode = ILS_MODE;

  public List getAllModes() {
    // A new list is built on every call with all 14 modes, whether or not they are enabled, in an
    // order that differs from the Go menu's.
    List modes = new ArrayList();

    modes.add(ILS_MODE);
    modes.add(GLOBAL_UPDATE_MODE);
    modes.add(RAPIDUP_MODE);
    modes.add(WEBCRAWLER_MODE);
    modes.add(IMPORT_RECS_MODE);
    modes.add(EXPORT_RECS_MODE);
    modes.add(CREATE_LISTS_MODE);
    modes.add(DELITEM_MODE);
    modes.add(HEADINGS_RPT_MODE);
    modes.add(STATISTICS_MODE);
    modes.add(URLCHECK_MODE);
    modes.add(RWRECS_MODE);
    modes.add(DELETE_RECS_MODE);
    modes.add(TASK_BUILDER_MODE);
    return modes;
  }
}
