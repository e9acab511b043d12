/*
 * Builds the administration window, which holds many feature panels in one card panel and switches
 * between them as modes. init starts one background builder thread for each enabled panel; each
 * thread constructs its panel, authorizes it and registers it under a card key, while the web
 * master panel is built on the calling thread. beforeVisible wires the toolbar, actions and
 * navigation bar, then activates the first enabled mode from getAllModes, and afterVisible settles
 * the current user and pushes authorization. Mode switches go through doQuitMode, which lets the
 * current panel refuse, and then setMode, whose handler joins that panel's builder thread before
 * it shows the card and installs the panel's actions.
 */
package com.taltalix;

import com.taltalix.bool.boolmanager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MultiContext;
import com.taltalix.jload.JLoadPanel;
import com.taltalix.jload.JLoadType;
import com.taltalix.scheduler.SchedulerAdminEditor;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.SchedulerGroupEmailEditor;
import com.taltalix.scheduler.SchedulerHistoryPanel;
import com.taltalix.scheduler.SchedulerPanel;
import com.taltalix.scheduler.task.TaskBuilderPanel;
import com.taltalix.scheduler.task.TaskEmailEditor;
import com.taltalix.statistics.StatTopPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

public class MilAdminPanel extends milmainpanel {

	/**
	 * Action ID and label of the nav bar button inside the scheduler submenu that returns to the
	 * Default menu. It is also the first entry that createGoActions puts in the Go menu.
	 */
	public static final String ACTN_ADM_UPONELEVEL = "&Up one level";
	
	public String getApplicationName()
	{
		// The translated title is also registered with milaboutpanel at the end of init, so both
		// show the same text.
		return m_String.getString("$SYSTEM_TYPE Administration");
	}
	
	/**
	 * Names the scheduler submenu and serves as its key, its button label and its Go menu entry.
	 * The scheduler, task builder and history modes record it as their parent menu, so setMode
	 * opens this submenu when one of them becomes current.
	 */
	public static final String ACTN_SCHEDULER_MENU = "&Scheduler";
	
	/**
	 * Assigned at the start of init to the instance being initialized. It is null before any init
	 * has run and afterwards refers to the most recent instance whose init ran.
	 */
	private static MilAdminPanel m_MilAdminPanel;
	public static MilAdminPanel getMilAdminPanel(){
		return m_MilAdminPanel;
	}
	
	
	
	public void init()
	{
		super.init();
		m_MilAdminPanel = this;
		// The maximum counts startup progress steps. In this class init advances the bar four
		// times, counting the step inside startWebMaster on its first call, and beforeVisible
		// advances it four more times.
		m_Progress.setMaximum(23);
		m_Progress.setText(m_String.getString("Initializing"), true);
		m_Progress.incrementValue();
		
		// The card panel must exist before any builder thread starts, because each thread adds its
		// finished panel to it under that panel's card key.
		m_CardPanel = new CardPanel();
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// Every builder thread below follows one pattern: construct the panel, start it, authorize
		// it, then add it to the card panel. The panel field is written on the builder thread, so
		// the matching doX handler joins the thread before it reads the field.
		mWebOptionsThread = new Thread("web_options_builder") {
			public void run() {
				mWebOptionsPanel = new WebOptionsPanel();
				mWebOptionsPanel.startPanel();
				mWebOptionsPanel.setAuthorization();
				m_CardPanel.add(WEBOPTIONS_PANEL, mWebOptionsPanel);
			}
		};
		mWebOptionsThread.start();
		
		// The advanced system admin panel is built only when has_adv_sysadmin is true, the flag
		// AdvSysAdminMode.isAvailable also reads. Otherwise both the panel field and its thread
		// field stay null.
		if (eo.getEOBoolean("has_adv_sysadmin", false))
			{
				m_AdvSysAdminThread = new Thread ("adv_sysadmin_builder") {
					public void run()
					{
						m_AdvSysAdminPanel = new AdvSysAdminPanel();
						m_AdvSysAdminPanel.startPanel();
						m_AdvSysAdminPanel.setAuthorization();
						m_CardPanel.add(ADV_SYSADMIN_PANEL, m_AdvSysAdminPanel);
					}
				};
				m_AdvSysAdminThread.start();
			}
		
			// The statistics builder runs whatever the flags say, so m_StatisticsPanel exists once
			// the thread finishes, and doStatistics reads it without a null check.
			m_StatisticsThread = new Thread ("statistics_builder") {
				public void run()
				{
					m_StatisticsPanel = new StatTopPanel(m_Frame);
					m_StatisticsPanel.startStatistics();
					m_StatisticsPanel.startPanel();
					m_StatisticsPanel.setAuthorization();
					m_CardPanel.add(MILSTAT_PANEL, m_StatisticsPanel);
				}
			};
			m_StatisticsThread.start();

			// Uses the same flags as ElecHldgsEditMode.isAvailable, so the coverage edit panel is
			// built whenever that mode can be available.
			if (eo.getEOBoolean("has_webbridge",false) || eo.getEOBoolean("has_erm",false))
			{
				m_MatchEditThread = new Thread ("matchedit_builder") {
					public void run()
					{
						m_MatchEditPanel = new MatchEditPanel();
						m_MatchEditPanel.startPanel();
						m_MatchEditPanel.setAuthorization();
						// This assigns a static field on MatchEditPanel, so the translated heading
						// applies to the class as a whole and not only to this instance.
						MatchEditPanel.recordSubjectHeading = m_String.getString("System Name");
						m_CardPanel.add(MATCHEDIT_PANEL, m_MatchEditPanel);						
					}					
				};
				m_MatchEditThread.start();				
			}
			
			// Uses the same three flags as ElecHldgsLoadMode.isAvailable, so the coverage load
			// panel exists whenever that mode can be offered.
			if (eo.getEOBoolean("has_webbridge",false) || eo.getEOBoolean("has_text2hold", false) || eo.getEOBoolean("has_erm",false))
			{
				m_ElectronicHoldingsThread = new Thread ("electronic_holdings_builder") {
					public void run()
					{
						m_ElectronicHoldingsPanel = new ElectronicHoldings();
						m_ElectronicHoldingsPanel.startPanel();
						m_ElectronicHoldingsPanel.setAuthorization();
						m_CardPanel.add(ELECTRONICHOLDINGS_PANEL, m_ElectronicHoldingsPanel);
						
					}
				};
				m_ElectronicHoldingsThread.start();
			}			
		
		// The bool panel is built unconditionally. doBool, requestFocus and doQuitMode all use
		// m_BoolPanel without a null check.
		m_BoolThread = new Thread("bool_builder") {
			public void run()
			{
				m_BoolPanel = new boolmanager();
				m_BoolPanel.startPanel();
				m_BoolPanel.setAuthorization();
				m_CardPanel.add(MILBOOL_PANEL, m_BoolPanel);
			}
		};
		m_BoolThread.start();
		
		m_DataExchangeThread = new Thread("data_exchange_builder") {
			public void run()
			{
					// The data exchange and web master panels are both JLoadPanel instances. They
					// differ only in the JLoadType they are given, and each takes this window as
					// its owner.
					m_DataExchangePanel = new JLoadPanel(JLoadType.DATA_EXCHANGE, MilAdminPanel.this);
				m_DataExchangePanel.startPanel();
				m_DataExchangePanel.setAuthorization();
				m_CardPanel.add(RWRECS_PANEL, m_DataExchangePanel);
			}
		};
		m_DataExchangeThread.start();
		
		// This runs on the calling thread, not on a builder thread, so m_WebMasterPanel is ready
		// when init returns and no builder thread is assigned for it.
		startWebMaster();
		
		m_FundsThread = new Thread ("funds_builder") {
			public void run()
			{
				// if funds are not deployed, create the panel without authorizing it
				boolean fundsDeployed = eo.getEOBoolean("has_funds", true);
				// The flag defaults to true, as in FundsMode.isAvailable, so a missing flag builds
				// the authorized funds panel. Both branches leave m_FundsPanel non-null and add it
				// under FUNDS_PANEL.
				if (fundsDeployed) {
					m_FundsPanel = new hierpanel();
					m_FundsPanel.setFunds(true);
					m_FundsPanel.startPanel();
					m_FundsPanel.setAuthorization();
				} else {
					m_FundsPanel = new hierpanel(false);
					m_FundsPanel.startPanel();
				}
				m_CardPanel.add(FUNDS_PANEL, m_FundsPanel);
			}
		};
		m_FundsThread.start();
		
		// The scheduler, task builder, delete records and history panels are gated on their mode's
		// isEnabled rather than on raw deployment flags.
		if (SCHEDULER_MODE.isEnabled()) {
			m_SchedulerThread = new Thread("scheduler_builder") {
				public void run () {
					m_Progress.setText (m_String.getString("Starting Scheduler") , true);
					// getSchedulerDatabase is synchronized, so this thread and the task builder
					// and history threads share one database instance. A null result means
					// creation failed; the panel is then not built, and doScheduler later leaves
					// the current mode unchanged.
					SchedulerDatabase database = getSchedulerDatabase();
					if (database != null) {
						m_SchedulerPanel = new SchedulerPanel(database);
						m_SchedulerPanel.startPanel();
						m_SchedulerPanel.setAuthorization();
						m_CardPanel.add(SCHEDULER_PANEL, m_SchedulerPanel);
					}
				}
			};
			m_SchedulerThread.start();
		}
		
		if (TASK_BUILDER_MODE.isEnabled()) {
			m_TaskBuilderThread = new Thread("taskbuilder_builder") {
				public void run () {
					m_Progress.setText (m_String.getString("Starting Task Builder") , true);
									
					// Unlike the scheduler and history threads, this thread passes the database
					// straight to TaskBuilderPanel.create without checking it for null.
					m_TaskBuilderPanel = TaskBuilderPanel.create(ApplicationContext.Registry.lookup(), getSchedulerDatabase());
					m_TaskBuilderPanel.startPanel();
					m_TaskBuilderPanel.setAuthorization();
					m_CardPanel.add(TASK_BUILDER_PANEL, m_TaskBuilderPanel);					
				}
			};
			m_TaskBuilderThread.start();
		}

		if (DELETE_RECS_MODE.isEnabled()) {
			m_DeleteRecsThread = new Thread ("delete_records_builder") {
				public void run()
				{
					m_DeleteRecsPanel = new deleterecspanel();
					m_DeleteRecsPanel.startPanel();
					m_DeleteRecsPanel.setAuthorization();
					m_CardPanel.add(MILDELETERECS_PANEL, m_DeleteRecsPanel);
				}
			};
			m_DeleteRecsThread.start();
		}

	
		if (HISTORY_MODE.isEnabled()) {
			// The history panel is built only when the shared database exists, just like the
			// scheduler panel, so both disappear together when creation fails.
			m_HistoryThread = new Thread("historypanel_builder") {
				public void run () {
					m_Progress.setText (m_String.getString("Starting Task History") , true);
					SchedulerDatabase database = getSchedulerDatabase();
					if (database != null) {
						m_HistoryPanel = new SchedulerHistoryPanel(database);
						m_HistoryPanel.startPanel();
						m_HistoryPanel.setAuthorization();
						m_CardPanel.add(HISTORY_PANEL, m_HistoryPanel);	
					}
				}
			};
			m_HistoryThread.start();
		}

		// The remaining two layout steps run on the calling thread while the builder threads may
		// still be working.
		m_Progress.setText(m_String.getString("Setting up Layout"), true);
		m_Progress.incrementValue();

		m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);
		m_IIINavBar = new iiinavbar();
		m_Progress.incrementValue();

		// Registers the administration title and version as the about panel's defaults.
		milaboutpanel.setDefault(getApplicationName(), version.MILADMINVERSION);
	}
	/**
	 * Created lazily by getSchedulerDatabase. It is shared by the scheduler, task builder and
	 * history panels and by the Jobs and Tasks parameter editors, and stays null until the first
	 * successful creation.
	 */
	private SchedulerDatabase m_schedulerDatabase;
	/**
	 * Synchronized so that concurrent builder threads get a single instance. On
	 * SchedulerDatabase.Exception a message box shows the translated exception text and null is
	 * returned. The field stays null in that case, so the next call tries again and may show the
	 * dialog again.
	 */
	public final synchronized SchedulerDatabase getSchedulerDatabase () {
		if (m_schedulerDatabase == null) {
			try {
				m_schedulerDatabase = SchedulerDatabase.create (ApplicationContext.Registry.lookup());
			}
			catch (SchedulerDatabase.Exception e) {
				milstring ms = milstring.getInstance();
				milmsgbox dlg = new milmsgbox ("Scheduler Error");
				dlg.addMessage (ms.getString("Scheduler is not available!"));
				dlg.addMessage (ms.getString(e.getMessage()));
				dlg.showDialog (this);
			}
		}
		return m_schedulerDatabase;
	}
	
	/**
	 * Rebuilds the web master panel. If a web master panel already exists, it is taken out of
	 * the card panel before the new one is added under the same key. Otherwise this is counted as
	 * one startup progress step.
	 */
	public void startWebMaster() {
		
		if (m_WebMasterPanel != null) {
			m_CardPanel.remove(m_WebMasterPanel);
			m_WebMasterPanel = null;
		}
		else {
			m_Progress.incrementValue();
		}
		
		m_WebMasterPanel = new JLoadPanel(JLoadType.WEB_MASTER, MilAdminPanel.this);
		m_WebMasterPanel.startPanel();
		m_WebMasterPanel.setAuthorization();
		m_CardPanel.add(MilAdminPanel.WEBMASTER_PANEL, m_WebMasterPanel);
		
	}

	/**
	 * The mode loop runs last, after the nav bar buttons and the action manager exist, because
	 * every doX handler marks the nav bar state and installs panel actions through the manager.
	 */
	protected boolean beforeVisible()
	{
		super.beforeVisible();
		m_Progress.setText (m_String.getString("Initializing Menu Bar"),true);
		m_Frame.setToolbar(initializeToolbar());
		// The nav bar and toolbar are attached to the frame, which keeps them outside pack, since
		// pack empties this container.
		m_Frame.setNavigationBar (m_IIINavBar);
		m_Frame.setIiipanel( this );
		setupActions();
		
		m_Progress.incrementValue();
		pack();
		
		m_Progress.incrementValue();
		setupNavBar();
		m_Progress.incrementValue();
		m_Progress.setText (m_String.getString("Starting $SYSTEM_TYPE Administration"), true);
		m_Progress.incrementValue();
		m_Frame.setTitle("$SYSTEM_TYPE Administration");
		m_Frame.pack();
		threadLoadILSPanel();

		// show the first enabled mode
		List modes = getAllModes ();
		int cnt = modes.size();
		for (int i = 0; i < cnt; ++i) {
			AppMode mode = (AppMode)modes.get(i);
			if (mode.isEnabled()) {
				setMode(mode);
				break;
			}
		}
		
		return (true);
	}

	protected void afterVisible()
	{
		// Initials are handled only for a nobody user. With INITIALS_UP_FRONT the user is prompted
		// through setInitials. Otherwise the stored initials and password become the current user,
		// empty or null initials skip this step, and an IllegalArgumentException from the user
		// constructor is ignored, leaving the user as nobody.
		iiioptfile managerOpts = getManagerOptions ();
		if (user.getCurrentUser().isNobody()) {
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
				setInitials();	
			}
			else {
				// no login manager drives the current user here, so take it from the stored initials
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);
				
				if (initials != null && initials.length() > 0) {
					try {
						user.setCurrentUser(new user(initials, password));					
					}
					catch (IllegalArgumentException ile) { }
				}
			}

		}
	
		// Exactly one of Set Initials and Clear Initials is enabled, depending on whether a real
		// user is now current. This relies on m_ActionMgr, which setupActions filled during
		// beforeVisible.
		if (!user.getCurrentUser().isNobody()) {
			m_ActionMgr.setEnabled("SetInitials", false);
			m_ActionMgr.setEnabled("ClearInitials", true);
		}
		else {
			m_ActionMgr.setEnabled("SetInitials", true);
			m_ActionMgr.setEnabled("ClearInitials", false);
		}		


		// Authorization runs after the user is settled, so the panels are authorized for that
		// user. requestFocus then targets the panel of m_currentMode.
		refreshView();
		
		setAuthorization();
		
		requestFocus();		
		
		super.afterVisible();
	}	
	
	
	/**
	 * After the parent's timeout handling, the window switches to create lists by calling doBool
	 * directly rather than through doQuitMode, so the previous panel is not asked whether it may
	 * quit. The parent's result is returned unchanged.
	 */
	protected boolean timedOut() {
		boolean bTimedOut = super.timedOut();
		doBool();
		return bTimedOut;
	}
	
	/**
	 * Set by setupActions during beforeVisible and read in afterVisible, so afterVisible depends
	 * on beforeVisible having run first.
	 */
	private iiiactionmanager m_ActionMgr;
	/**
	 * The three scheduler parameter actions are kept so removeAdminParametersActions can remove
	 * exactly the instances that createAdminParametersActions added. Each stays null when the
	 * scheduler database is unavailable.
	 */
	private NamedAction m_editAdminActn;
	private NamedAction m_editGroupEmailActn;
	private NamedAction m_editTaskEmailActn;

	CardPanel m_CardPanel;
	iiinavbar m_IIINavBar;
	/**
	 * Each panel field is assigned by its builder thread in init and stays null when its feature
	 * is off. It must be read only after the thread has been joined or has finished.
	 */
	AdvSysAdminPanel m_AdvSysAdminPanel;
	boolmanager m_BoolPanel;
	StatTopPanel m_StatisticsPanel;
	MatchEditPanel m_MatchEditPanel;
	ElectronicHoldings m_ElectronicHoldingsPanel;
	WebOptionsPanel mWebOptionsPanel;
	JLoadPanel m_DataExchangePanel;
	/**
	 * Built synchronously by startWebMaster and replaced each time startWebMaster runs again.
	 */
	private JLoadPanel m_WebMasterPanel;

	hierpanel m_FundsPanel;
	SchedulerPanel m_SchedulerPanel;
	TaskBuilderPanel m_TaskBuilderPanel;
	SchedulerHistoryPanel m_HistoryPanel;
	deleterecspanel m_DeleteRecsPanel;
	
	/**
	 * A builder thread field is non-null from init until the first handler of its mode joins it
	 * and clears it. setAuthorization passes these fields to isBuilt to skip panels that are still
	 * being built.
	 */
	private Thread m_AdvSysAdminThread;
	private Thread m_BoolThread;
	private Thread m_StatisticsThread;
	private Thread m_MatchEditThread;
	private Thread m_ElectronicHoldingsThread;
	private Thread mWebOptionsThread;
	private Thread m_DataExchangeThread;
	private Thread m_WebMasterThread;
	private Thread m_FundsThread;
	private Thread m_SchedulerThread;
	private Thread m_TaskBuilderThread;
	private Thread m_HistoryThread;
	private Thread m_DeleteRecsThread;
	
	/**
	 * Created on first use by doSettings and reused afterwards. Until then setAuthorization skips
	 * it.
	 */
	private MilAdminSettingsPanel m_SettingsPanel;
	/**
	 * The View > Current Mode check box. updateModeName keeps its selection in step with the
	 * SHOW_CURRENT_MODE option.
	 */
	private AbstractButton m_currentModeItem;
	
	/**
	 * Card keys. Each key is used both when a builder thread adds its panel and when the matching
	 * doX handler calls showCard, so the two uses must stay identical.
	 */
	public static final String ADV_SYSADMIN_PANEL = "adv_sysadmin";
	public static final String MILBOOL_PANEL = "create_lists";
	public static final String MILSTAT_PANEL = "statistics";
	public static final String MATCHEDIT_PANEL = "matchedit";
	public static final String ELECTRONICHOLDINGS_PANEL = "electronic_holdings";
	public static final String WEBOPTIONS_PANEL = "web_options";
	public static final String RWRECS_PANEL = "data exchange panel";
	public static final String WEBMASTER_PANEL = "web master panel";
	public static final String FUNDS_PANEL = "funds";
	public static final String SCHEDULER_PANEL = "SchedulerPanel";
	public static final String TASK_BUILDER_PANEL = "TaskBuilderPanel";
	public static final String HISTORY_PANEL = "HistoryPanel";
	public static final String MILDELETERECS_PANEL = "delete records panel";
	public static final String PUBVARFLDS = "&Variable Length Fields";
	public static final String PUBFIXFLDS = "&Fixed-length Fields";

	public String m_sInitials = "";
	public String m_sPassword = "";	

	
	/**
	 * Every mode button runs doQuitMode first and calls setMode only when it returns true, so the
	 * current panel can refuse the switch. The first constructor argument names the menu the
	 * button belongs to: Default for the top level, or ACTN_SCHEDULER_MENU for the submenu.
	 */
	private void setupTopNavBar()
	{
		iiinavbar navBar = m_IIINavBar;
		// The Millennium button is added with add rather than addMenuItem and is present whichever
		// modes are enabled.
		navBar.add( new iiinavbutton(
				"Default",
				"Millennium",
				"$SYSTEM_TYPE",
				"$SYSTEM_TYPE",
				"$SYSTEM_TYPE", 
				"millennium.gif" ) {
					public void actionPerformed(ActionEvent ae)
					{
						doMillennium();
					}
				} );
		
		if (CREATE_LISTS_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							CREATE_LISTS_MODE.getActionID(), 
							CREATE_LISTS_MODE.getActionName(), 
							CREATE_LISTS_MODE.getActionName(), 
							CREATE_LISTS_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_CREATELISTS_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(CREATE_LISTS_MODE);
							}
						}
					}
				);
		}
		
		if (STATISTICS_MODE.isEnabled()) {
			navBar.addMenuItem( 
				new iiinavbutton (
						"Default", 
						STATISTICS_MODE.getActionID(), 
						STATISTICS_MODE.getActionName(), 
						STATISTICS_MODE.getActionName(), 
						STATISTICS_MODE.getActionName(),
						getManagerOption(OptionKey.ADM_STATISTICS_IMG)
				) {
					public void actionPerformed(ActionEvent ae)
					{
						if (doQuitMode()) {
							setMode(STATISTICS_MODE);
						}
					}
				}
			);
		} 
		
		if (ADV_SYSADMIN_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							ADV_SYSADMIN_MODE.getActionID(), 
							ADV_SYSADMIN_MODE.getActionName(), 
							"ASAA", 
							ADV_SYSADMIN_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_ADV_SYSADMIN_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(ADV_SYSADMIN_MODE);
							}
						}
					}
				);
		}
		
		// For the coverage edit and coverage load buttons, the fourth argument is a fixed label
		// rather than the mode's action name.
		if (COVERAGE_EDIT_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							COVERAGE_EDIT_MODE.getActionID(), 
							COVERAGE_EDIT_MODE.getActionName(), 
							"Coverage &Edit", 
							COVERAGE_EDIT_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_MATCHEDIT_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(COVERAGE_EDIT_MODE);
							}
						}
					}
				);			
		}
		if (COVERAGE_LOAD_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							COVERAGE_LOAD_MODE.getActionID(), 
							COVERAGE_LOAD_MODE.getActionName(), 
							"Co&verage Load", 
							COVERAGE_LOAD_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_ELECTRONICHOLDINGS_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(COVERAGE_LOAD_MODE);
							}
						}
					}
				);			
		}
		
		if (WEBOPTIONS_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							WEBOPTIONS_MODE.getActionID(), 
							WEBOPTIONS_MODE.getActionName(), 
							WEBOPTIONS_MODE.getActionName(), 
							WEBOPTIONS_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_WEBOPTIONS_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(WEBOPTIONS_MODE);
							}
						}
					}
				);			
		}
		
		
			if (WEB_MASTER_MODE.isEnabled()) {
				navBar.addMenuItem( 
						new iiinavbutton (
								"Default", 
								WEB_MASTER_MODE.getActionID(), 
								WEB_MASTER_MODE.getActionName(), 
								WEB_MASTER_MODE.getActionName(), 
								WEB_MASTER_MODE.getActionName(),
								getManagerOption(OptionKey.ADM_WEB_MASTER_IMG)
						) {
							public void actionPerformed(ActionEvent ae)
							{
								if (doQuitMode()) {
									setMode(WEB_MASTER_MODE);
								}
							}
						}
					);			
			}
			
		if (RWRECS_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							RWRECS_MODE.getActionID(), 
							RWRECS_MODE.getActionName(), 
							RWRECS_MODE.getActionName(), 
							RWRECS_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_DATA_EXCHANGE_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(RWRECS_MODE);
							}
						}
					}
				);
			}					
	
			if (FUNDS_MODE.isEnabled()) {
				navBar.addMenuItem( 
						new iiinavbutton (
								"Default", 
								FUNDS_MODE.getActionID(), 
								FUNDS_MODE.getActionName(), 
								FUNDS_MODE.getActionName(), 
								FUNDS_MODE.getActionName(),
								getManagerOption(OptionKey.ACQ_FUNDS_IMG)
						) {
							public void actionPerformed(ActionEvent ae)
							{
								if (doQuitMode()) {
									setMode(FUNDS_MODE);
								}
							}
						}
					);				
			}
		
		// The scheduler gets a submenu: a Default button that opens it, an up-one-level button
		// inside it, and items for scheduler, task builder and history. Task builder and history
		// buttons are created only inside this block, so they do not appear when SCHEDULER_MODE is
		// disabled, even if their own modes are enabled.
		if (SCHEDULER_MODE.isEnabled()) {

			navBar.addMenu     (new iiinavbutton("Default", 
					   ACTN_SCHEDULER_MENU,
					   ACTN_SCHEDULER_MENU,
					   ACTN_SCHEDULER_MENU,
					   ACTN_SCHEDULER_MENU,
					   getManagerOption(OptionKey.ADM_SCHEDULER_IMG)) {
						public void actionPerformed(ActionEvent ae)
						{
							// Opening the submenu does not change the mode; it only swaps the
							// visible nav bar buttons.
							if (m_IIINavBar.setCurrMenu(ACTN_SCHEDULER_MENU)) {
								revalidate();
							}
						}
					});					   
			
			navBar.add (new iiinavbutton (
						ACTN_SCHEDULER_MENU,
					    ACTN_ADM_UPONELEVEL,
						ACTN_ADM_UPONELEVEL,
						ACTN_ADM_UPONELEVEL,
						ACTN_ADM_UPONELEVEL,
						getManagerOption(OptionKey.ADM_UPONELEVEL_IMG)) {
						public void actionPerformed(ActionEvent ae)
						{
							if (m_IIINavBar.setCurrMenu("Default")) {
								revalidate();
							}
						}
					}
			);
			
			// set its parent menu so that switching to this mode shows the sub menu
			SCHEDULER_MODE.setParentMenu(ACTN_SCHEDULER_MENU);
			navBar.addMenuItem( 				
					new iiinavbutton (
							ACTN_SCHEDULER_MENU, 
							SCHEDULER_MODE.getActionID(), 
							SCHEDULER_MODE.getActionName(), 
							SCHEDULER_MODE.getActionName(), 
							SCHEDULER_MODE.getActionName(),
							getManagerOption(OptionKey.ADM_SCHEDULER_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(SCHEDULER_MODE);
							}
						}
					}
				);					

			if (TASK_BUILDER_MODE.isEnabled()) {
				// Recording the parent menu lets setMode open the scheduler submenu whenever this
				// mode is set, including by the startup loop in beforeVisible, which runs after
				// this setup.
				TASK_BUILDER_MODE.setParentMenu(ACTN_SCHEDULER_MENU);
				navBar.addMenuItem( 
						new iiinavbutton (
								ACTN_SCHEDULER_MENU, 
								TASK_BUILDER_MODE.getActionID(), 
								TASK_BUILDER_MODE.getActionName(), 
								TASK_BUILDER_MODE.getActionName(), 
								TASK_BUILDER_MODE.getActionName(),
								getManagerOption(OptionKey.ADM_TASK_BUILDER_IMG)
						) {
							public void actionPerformed(ActionEvent ae)
							{
								if (doQuitMode()) {
									setMode(TASK_BUILDER_MODE);
								}
							}
						}
					);					
			}
			
			if (HISTORY_MODE.isEnabled()) {
				HISTORY_MODE.setParentMenu(ACTN_SCHEDULER_MENU);
				navBar.addMenuItem( 
						new iiinavbutton (
								ACTN_SCHEDULER_MENU, 
								HISTORY_MODE.getActionID(), 
								HISTORY_MODE.getActionName(), 
								HISTORY_MODE.getActionName(), 
								HISTORY_MODE.getActionName(),
								getManagerOption(OptionKey.ADM_SCHED_HISTORY_IMG)
						) {
							public void actionPerformed(ActionEvent ae)
							{
								if (doQuitMode()) {
									setMode(HISTORY_MODE);
								}
							}
						}
					);					
			}
		}
		
		// Delete records uses the mode's description, not its action name, for the two label
		// arguments.
		if (DELETE_RECS_MODE.isEnabled()) {
			navBar.addMenuItem( 
					new iiinavbutton (
							"Default", 
							DELETE_RECS_MODE.getActionID(), 
							DELETE_RECS_MODE.getActionName(), 
							DELETE_RECS_MODE.getDescription (), 
							DELETE_RECS_MODE.getDescription (), 
							getManagerOption(OptionKey.CAT_DELETERECORDS_IMG)
					) {
						public void actionPerformed(ActionEvent ae)
						{
							if (doQuitMode()) {
								setMode(DELETE_RECS_MODE);
							}
						}
					}
				);
		}

	}
	
	/**
	 * Matches the stored NAVIGATION_BAR_MODE string against the toString values of the three nav
	 * bar modes. Null or any unrecognized value falls back to IMAGE_AND_TEXT, the same default the
	 * View menu assumes. The button mode is set before the buttons are added and the bar is
	 * started.
	 */
	private void setupNavBar() {
		String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
		if (sMode != null) {
			if (sMode.equals (iiinavbar.TEXT_ONLY.toString())) {
				mode = iiinavbar.TEXT_ONLY;
			}
			else if (sMode.equals (iiinavbar.IMAGE_ONLY.toString())) {
				mode = iiinavbar.IMAGE_ONLY;
			}
		}
		
		m_IIINavBar.setButtonMode(mode);
		setupTopNavBar();
		m_IIINavBar.startPanel();		
	}
	
	/**
	 * Replaces whatever this container holds with the card panel alone, centered in a
	 * BorderLayout.
	 */
	public void pack()
	{
		removeAll();		
		setLayout(new BorderLayout());
		add(m_CardPanel, BorderLayout.CENTER);
	}
	
	private void threadLoadILSPanel ( )
	{
		new Thread( "threadLoadILSPanel")
		{
			public void run()
			{
			}
		}.start();
	}

	/**
	 * Repaints the whole frame instead of this panel and does nothing while m_Frame is null.
	 * refreshView and the View menu actions reach the frame through this method.
	 */
	public synchronized void repaint()
	{
		if (m_Frame != null) {
			m_Frame.repaint();
		}
	}
	
	public void showNavBar ()
	{
		// Changing visibility alters the layout, so the container is revalidated right away.
		m_IIINavBar.setVisible( true );
		revalidate();
	}
	
	public void hideNavBar ()
	{
		m_IIINavBar.setVisible(false);
		revalidate();		
	}
	
	private iiitoolbar initializeToolbar ( )
	{
		iiitoolbar toolBar = new iiitoolbar();
		return ( toolBar );
	}
	
	public JLabel getModeLabel( )
	{
		return( m_Frame.getModeLabel() );
	}
	
	public iiitoolbar getToolbar( )
	{
		return ( m_Frame.getToolbar() );
	}
	
	/**
	 * The manager is stored in m_ActionMgr before any menu is built. The common actions come
	 * first, then the File, Edit, View, Admin, Reports and Go menus, in that order.
	 */
	private void setupActions()
	{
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
	
	private void createFileActions(iiiactionmanager actionMgr)
	{
		actionMgr.createMenu("&File");
			actionMgr.add("&File", new iiiaction("Exit", "E&xit")
			{
				public void actionPerformed(ActionEvent ae)
				{
					doExit();
				}
			});
	}
	 
	
	
protected void createViewActions(iiiactionmanager actionMgr)
 {
  super.createViewActions(actionMgr);
  iiioptfile userOpts = getUserOptions();

  // toggles display of the current mode name
  m_currentModeItem = actionMgr.add("&View", new iiiaction("ViewMode", "&Current Mode")
  {
   public void actionPerformed(ActionEvent ae)
   {
    iiioptfile userOpts = getUserOptions();
    // The option is flipped directly rather than read from the menu item. preferencesUpdated then
    // refreshes both the mode label and this item's check mark through updateModeName.
    boolean bShowModeName = !userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
    userOpts.putBooleanValue(OptionKey.SHOW_CURRENT_MODE, bShowModeName);
    preferencesUpdated();
   }
  }, false, true);
  m_currentModeItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

  // The four items below form a radio group. Each action writes SHOW_NAVIGATION_BAR, and every
  // item except None also writes NAVIGATION_BAR_MODE, before showing or hiding the bar.
  actionMgr.createRadioSubMenu("&View", "&Navigation Bar");

  // add sub-menu with options None [hide], Text Only, Image Only, Image and Text
  AbstractButton menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None")
  {
   public void actionPerformed(ActionEvent ae)
   {
	   iiioptfile userOpts = getUserOptions();
	   userOpts.putBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, false);
	   hideNavBar();
	   MilAdminPanel.this.repaint();
   }
  });

  // The initial selection comes from the stored options: None is selected when the bar is hidden,
  // and each other item only when the bar is shown and the stored mode matches that item.
  boolean bShowNavBar = userOpts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
  menuItem.setSelected(!bShowNavBar);

  menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only")
  {
   public void actionPerformed(ActionEvent ae)
   {
    iiioptfile userOpts = getUserOptions ();
    userOpts.putBooleanValue (OptionKey.SHOW_NAVIGATION_BAR, true);
    userOpts.putValue (OptionKey.NAVIGATION_BAR_MODE, iiinavbar.TEXT_ONLY.toString());
    m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
    showNavBar();
    MilAdminPanel.this.repaint();
   }
  });

  menuItem.setSelected(bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

      menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only")
  {
   public void actionPerformed(ActionEvent ae)
   {
    iiioptfile userOpts = getUserOptions ();
    userOpts.putBooleanValue (OptionKey.SHOW_NAVIGATION_BAR, true);
    userOpts.putValue (OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_ONLY.toString());
    m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
    showNavBar ();
    MilAdminPanel.this.repaint();
   }
  });

        menuItem.setSelected(bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

      menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text")
  {
   public void actionPerformed(ActionEvent ae)
   {
    iiioptfile userOpts = getUserOptions ();
    userOpts.putBooleanValue (OptionKey.SHOW_NAVIGATION_BAR, true);
    userOpts.putValue (OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_AND_TEXT.toString());
    m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
    showNavBar ();
    MilAdminPanel.this.repaint();
   }
  });

  // Image and Text is also selected when no mode is stored, matching setupNavBar's default. For
  // example, SHOW_NAVIGATION_BAR true with NAVIGATION_BAR_MODE null selects only this item. If the
  // stored value is some other string, none of the four is selected while the bar is shown.
  menuItem.setSelected(bShowNavBar && (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
  		|| iiinavbar.IMAGE_AND_TEXT.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE))));

        actionMgr.addToolbarSubmenu("&View");

 }
	

	/**
	 * The Edit menu receives the preferences action only when createEditPreferencesAction returns
	 * one.
	 */
	private void createEditActions(iiiactionmanager actionMgr) 
	{
		NamedAction a = createEditPreferencesAction();
		if (a != null) {
			actionMgr.add("&Edit", a);
		}
	}
	/**
	 * The Go menu is built from action IDs listed in order. Besides the Millennium action it lists
	 * up one level, five mode IDs, the scheduler menu, a separator entry and BackToBrowse.
	 * Coverage, web options, funds, task builder, history and delete records are not listed.
	 */
	private void createGoActions(iiiactionmanager actionMgr) 
	{
		actionMgr.add("&Go", new iiiaction("Millennium", "Millennium &Control Bar")
		{
			public void actionPerformed(ActionEvent ae)
			{
				doMillennium();
			}
		});
		Vector goMenu = new Vector();
		goMenu.add(ACTN_ADM_UPONELEVEL);
		goMenu.add(CREATE_LISTS_MODE.getActionID());
		goMenu.add(STATISTICS_MODE.getActionID());
		goMenu.add(ADV_SYSADMIN_MODE.getActionID());
		goMenu.add(RWRECS_MODE.getActionID());
		goMenu.add(WEB_MASTER_MODE.getActionID());
		goMenu.add(ACTN_SCHEDULER_MENU);		
		goMenu.add("Separator");
		goMenu.add("BackToBrowse");		
		actionMgr.createMenu("&Go", goMenu);
	}
	
	/**
	 * Admin entries are added in a fixed order. The login manager and settings actions appear only
	 * when their factory methods return non-null.
	 */
	private void createAdminActions(iiiactionmanager actionMgr)
	{
		actionMgr.add("&Admin", new iiiaction("SetInitials", "&Set Initials")
		{
			public void actionPerformed(ActionEvent ae)
			{
				setInitials();
			}
		});

		actionMgr.add("&Admin", new iiiaction("ClearInitials", "&Clear Initials")
		{
			public void actionPerformed(ActionEvent ae)
			{
				clearInitials();
			}
		});
		
		actionMgr.add("&Admin", new CheckBusyAction(this));

		NamedAction a = createLoginManagerAction();
		if (a != null) {
			actionMgr.add("&Admin", a);
		}
		
		createInitialsManagerAction(actionMgr);		

		a = createSettingsAction();
		if (a != null) {
			actionMgr.add("&Admin", a);
		}
		
		createAdminParametersActions(actionMgr);
	
		addAcqParamActions(actionMgr);
		addCatParamActions(actionMgr);
		addCircParamActions(actionMgr);

		addINNReachParamActions(actionMgr);
		
		addERMParamActions(actionMgr);
		addWebParamActions(actionMgr);
		
		addSerParamActions(actionMgr);

		addWebCatParamActions(actionMgr);

		actionMgr.add("&Admin", new UpdateTranslationsAction(this));			
	}
	
	/**
	 * The Jobs and Tasks submenus are added only when at least one scheduler-related mode is
	 * enabled and the scheduler database could be obtained. getSchedulerDatabase may show its
	 * error dialog here if creation fails.
	 */
	protected void createAdminParametersActions(iiiactionmanager actionMgr)
	{
		super.createAdminParametersActions(actionMgr);
		
		if (SCHEDULER_MODE.isEnabled() || TASK_BUILDER_MODE.isEnabled() || HISTORY_MODE.isEnabled()){
			SchedulerDatabase db = getSchedulerDatabase();
			if (db != null) {
				actionMgr.createSubMenu("&Parameters", "&Jobs");
				m_editAdminActn = new SchedulerAdminEditor.EditAction (db, this);
				actionMgr.add("&Jobs", m_editAdminActn, false);
				m_editGroupEmailActn = new SchedulerGroupEmailEditor.EditAction (db, this);
				actionMgr.add("&Jobs", m_editGroupEmailActn, false);
				
				actionMgr.createSubMenu("&Parameters", "&Tasks");
				m_editTaskEmailActn = new TaskEmailEditor.EditAction (db, this);		
				actionMgr.add("&Tasks", m_editTaskEmailActn, false);	
			}
		}
	}
	
		/**
		 * Undoes createAdminParametersActions by removing each saved action that was created.
		 * removeSubMenu is then called for both submenus whether or not they were created, before
		 * the parent removes its own entries.
		 */
		protected void removeAdminParametersActions(iiiactionmanager actionMgr)
		{
			if (m_editAdminActn != null) {
				actionMgr.remove(m_editAdminActn);
			}
			if (m_editGroupEmailActn != null) {
				actionMgr.remove(m_editGroupEmailActn);
			}
			if (m_editTaskEmailActn != null) {
				actionMgr.remove(m_editTaskEmailActn);
			}		
			actionMgr.removeSubMenu("&Parameters", "&Jobs");
			actionMgr.removeSubMenu("&Parameters", "&Tasks");		
			super.removeAdminParametersActions(actionMgr);
		}
	
	private void doSessionStatistics ()
	{
		new SessStats ().showDialog (MilAdminPanel.this);
	}
	
	private void createReportsActions(iiiactionmanager actionMgr)
	{
		// The Reports menu gets the link maintenance item only when linkmaint_reports is true, so
		// it may end up with no items.
		if (eo.getEOBoolean ("linkmaint_reports", false))
		{
			actionMgr.add("Re&ports", new iiiaction("LinkMaintenanceReport", "&Link Maintenance")
			{
				public void actionPerformed(ActionEvent ae)
				{
					LinkMaintenanceReportPanel.showDialog(MilAdminPanel.this);
				}
			});
		}
	}
	
	/**
	 * Forwards focus to the panel of m_currentMode, and this container itself never requests focus
	 * here. Every branch except create lists checks its panel for null, because those panels are
	 * absent when their feature is off.
	 */
	public void requestFocus()
	{

			if (m_currentMode == WEBOPTIONS_MODE)
			{
				if (mWebOptionsPanel != null)
				{
					mWebOptionsPanel.requestFocus();
				}

			}			
			else if (m_currentMode == WEB_MASTER_MODE)
			{
				if (m_WebMasterPanel != null) {
					m_WebMasterPanel.requestFocus();
				}				
			}
			else if (m_currentMode == ADV_SYSADMIN_MODE)
			{
				if (m_AdvSysAdminPanel != null) {
					m_AdvSysAdminPanel.requestFocus();
				}
			}

			else if (m_currentMode == CREATE_LISTS_MODE)
			{
				m_BoolPanel.requestFocus();
			}
			else if (m_currentMode == STATISTICS_MODE)
			{
				if (m_StatisticsPanel != null)
				{
					m_StatisticsPanel.requestFocus();
				}
			}
			else if (m_currentMode == COVERAGE_EDIT_MODE)
			{
				if (m_MatchEditPanel != null)
				{
					m_MatchEditPanel.requestFocus();
				}
			}
			else if (m_currentMode == COVERAGE_LOAD_MODE)
			{
				if (m_ElectronicHoldingsPanel != null)
				{
					m_ElectronicHoldingsPanel.requestFocus();
				}
			}
			else if (m_currentMode == RWRECS_MODE)
			{
				if (m_DataExchangePanel != null)
				{
					m_DataExchangePanel.requestFocus();
				}
			}
			else if (m_currentMode == FUNDS_MODE)
			{
				if (m_FundsPanel != null)
				{
					m_FundsPanel.requestFocus();
				}
			}

			else if (m_currentMode == SCHEDULER_MODE)
			{
				if (m_SchedulerPanel != null)
				{
					m_SchedulerPanel.requestFocus();
				}
			}

			else if (m_currentMode == TASK_BUILDER_MODE)
			{
				if (m_TaskBuilderPanel != null)
				{
					m_TaskBuilderPanel.requestFocus();
				}
			}
			
			else if (m_currentMode == HISTORY_MODE)
			{
				if (m_HistoryPanel != null)
				{
					m_HistoryPanel.requestFocus();
				}
			}
			
			else if (m_currentMode == DELETE_RECS_MODE)
			{
				
				if (m_DeleteRecsPanel != null)
				{
					m_DeleteRecsPanel.requestFocus();
				}
			}
	}

	/**
	 * Dispatches to the handler for the mode by comparing identity with the static mode constants;
	 * an unknown mode runs no handler. The menu step afterwards overrides the handler's Default
	 * menu choice: for TASK_BUILDER_MODE the handler selects Default, and this step then opens
	 * ACTN_SCHEDULER_MENU, its parent menu.
	 */
	final void setMode (AppMode mode) {
		
		if (mode == CREATE_LISTS_MODE) {
			doBool();
		}
		else if (mode == STATISTICS_MODE) {
			doStatistics();
		}
		else if (mode == ADV_SYSADMIN_MODE) {
			doAdvSysAdmin();
		}
		else if (mode == COVERAGE_EDIT_MODE) {
			doMatchEdit();
		}
		else if (mode == COVERAGE_LOAD_MODE) {
			doElectronicHoldings();
		}
		else if (mode == WEBOPTIONS_MODE) {
			doWebOptions();
		}
		else if (mode == RWRECS_MODE) {
			doDataExchange();
		}
		else if (mode == WEB_MASTER_MODE) {
			doWebMaster();
		}
		else if (mode == FUNDS_MODE) {
			doFunds();
		}
		else if (mode == SCHEDULER_MODE) {
			doScheduler();
		}
		else if (mode == TASK_BUILDER_MODE){
			doTaskBuilder();
		}
		else if (mode == HISTORY_MODE) {
			doHistory();
		}
		else if (mode == DELETE_RECS_MODE) {
			doDeleteRecs();
		}
		
		if (mode != null) {
			//toggle navbar & curr menu
			if (m_IIINavBar.setCurrMenu (mode.getParentMenu())) {
				revalidate();
			}
			m_IIINavBar.setCurrState (mode.getActionID());
		}
	}
	
	/**
	 * Returns true when the switch away from the current mode may go ahead. Before setupActions
	 * has created a manager there is nothing to clean up, so it returns true at once. The
	 * statistics, coverage edit and coverage load panels get exit called whatever the current mode
	 * is.
	 */
	protected boolean doQuitMode()
	{
			
		if (!iiiactionmanager.hasManager(this)) {
			return true;
		}
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		
		if (m_StatisticsPanel != null)
		{
			m_StatisticsPanel.exit();
		}
		
		if (m_MatchEditPanel != null)
		{
			m_MatchEditPanel.exit();
		}
		
		if (m_ElectronicHoldingsPanel != null)
		{
			m_ElectronicHoldingsPanel.exit();
		}
		
		
		// Web options and advanced system admin return their panel's exit result directly, so no
		// actions are removed for them here.
		if (m_currentMode == WEBOPTIONS_MODE)
		{			
			return mWebOptionsPanel.exit();
		}		
		else if (m_currentMode == ADV_SYSADMIN_MODE)
		{
			return m_AdvSysAdminPanel.exit();
		}
		else if (m_currentMode == CREATE_LISTS_MODE)
		{			
			// Create lists cannot refuse; its actions are removed and the method falls through to
			// return true.
			m_BoolPanel.removeActions(actionMgr);		
		}		
		else if (m_currentMode == STATISTICS_MODE)
		{
			if (m_StatisticsPanel != null)
			{
				m_StatisticsPanel.quitMode();
				m_StatisticsPanel.removeActions(actionMgr);
			}
		}
		else if (m_currentMode == COVERAGE_EDIT_MODE)
		{
			if (m_MatchEditPanel != null)
			{
				m_MatchEditPanel.quit();
				m_MatchEditPanel.removeActions(actionMgr);
			}
		}
		else if (m_currentMode == COVERAGE_LOAD_MODE)
		{
			if (m_ElectronicHoldingsPanel != null)
			{
				m_ElectronicHoldingsPanel.quit();
				m_ElectronicHoldingsPanel.removeActions(actionMgr);
			}
		}
		else if (m_currentMode == RWRECS_MODE)
		{
			if (m_DataExchangePanel != null) { 
				m_DataExchangePanel.removeActions(actionMgr);
			}
		}
		else if (m_currentMode == WEB_MASTER_MODE)
		{
			if (m_WebMasterPanel != null)
				m_WebMasterPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == FUNDS_MODE)
		{
			// The funds actions are removed only when quitFromFund agrees. Otherwise the
			// method returns false and the funds mode stays current.
			if ( m_FundsPanel != null && m_FundsPanel.quitFromFund())
			{
				m_FundsPanel.removeActions(actionMgr);
			}
			else if (m_FundsPanel != null)
			{
				return false;
			}
		}
		else if (m_currentMode == SCHEDULER_MODE)
		{
			// For scheduler, task builder, history and delete records, a missing panel allows the
			// switch and a false result from exit vetoes it. The panel's actions are removed only
			// after a successful exit.
			if (m_SchedulerPanel == null) {
				return true;
			}

			if (! m_SchedulerPanel.exit()) {
				return false;
			}
			
			m_SchedulerPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == TASK_BUILDER_MODE)
		{
			if (m_TaskBuilderPanel == null) {
				return true;
			}

			if (! m_TaskBuilderPanel.exit()) {
				return false;
			}
			
			m_TaskBuilderPanel.removeActions(actionMgr);		
		}
		else if (m_currentMode == HISTORY_MODE)
		{			
			if (m_HistoryPanel == null) {
				return true;
			}

			if (! m_HistoryPanel.exit()) {
				return false;
			}
			
			m_HistoryPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == DELETE_RECS_MODE) {
			if (m_DeleteRecsPanel == null) {
				return true;
			}

			if (! m_DeleteRecsPanel.exit()) {
				return false;
			}
			
			m_DeleteRecsPanel.removeActions(actionMgr);
			
		}
		else 
		{
			// A mode without a branch here still allows the switch after a message is printed to
			// standard output.
			System.out.println ("!!!!! MilAdminPanel: unknown mode !!!!!");
		}		
		return true;
	}
	
	/**
	 * After the parent applies the preferences, the nav bar buttons are reset and the mode label
	 * is brought back in line with SHOW_CURRENT_MODE.
	 */
	protected void preferencesUpdated()
	{
		super.preferencesUpdated();
		updateNavBar();
		updateModeName();
	}

	/**
	 * Applies SHOW_CURRENT_MODE to both the frame's mode label and the View menu check box, so the
	 * two stay in agreement. m_currentModeItem must already have been set by createViewActions.
	 */
	private void updateModeName() {
		boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(bShowModeName);
		m_currentModeItem.setSelected(bShowModeName);
	}

	private void updateNavBar() {
		m_IIINavBar.resetButton();
		m_IIINavBar.revalidate();		
	}

	/**
	 * Passes the tooltip setting on to printclaimpanel through a static call, so the setting
	 * reaches that class as well as this window.
	 */
	protected void setTableTooltipsEnabled (boolean b)
	{
		super.setTableTooltipsEnabled (b);
		printclaimpanel.setTableToolTipEnabled(b);
	}

	/**
	 * After a login manager change, printer information is refreshed, and the nav bar and mode
	 * label are updated as they are after a preference change.
	 */
	protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView)
	{
		super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
		milprinter.updatePrinterInfo();
		updateNavBar();
		updateModeName();
	}

	/**
	 * Every doX handler has this shape. It joins the builder thread so the panel field is fully
	 * assigned, then clears the thread field so later calls skip the wait and isBuilt returns
	 * true. It then makes the mode current, sets the label, shows the card, marks the nav button
	 * and installs the panel's actions. An interrupt during the join is printed, and the handler
	 * carries on.
	 */
	private void doBool()
	{
		if (m_BoolThread != null) {			
			try {
				m_BoolThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_BoolThread = null;
		}

		m_currentMode = CREATE_LISTS_MODE;
		getModeLabel ( ).setText ( CREATE_LISTS_MODE.getDescription() );
		m_CardPanel.showCard(MILBOOL_PANEL);
		m_IIINavBar.setCurrState(CREATE_LISTS_MODE.getActionID());
		// Scheduler submenu modes also pass through a Default step in their handlers, and setMode
		// then moves the bar to their parent menu.
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
		
		// There is no null check here; init builds m_BoolPanel unconditionally on its builder
		// thread, and the join above waits for it.
		m_BoolPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();	
	}
	
	private void doStatistics()
	{
		if (m_StatisticsThread != null) {			
			try {
				m_StatisticsThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_StatisticsThread = null;
		}

		m_currentMode = STATISTICS_MODE;
		getModeLabel ( ).setText ( STATISTICS_MODE.getDescription() );
		m_CardPanel.showCard(MILSTAT_PANEL);
		m_IIINavBar.setCurrState(STATISTICS_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
				
		// Reached without a null check; m_StatisticsPanel is built unconditionally by init, and
		// the join above guarantees the assignment has happened.
		m_StatisticsPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();	
	}
	
	private void doWebOptions()
	{
		if (mWebOptionsThread != null) {			
			try {
				mWebOptionsThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			mWebOptionsThread = null;
		}

		m_currentMode = WEBOPTIONS_MODE;
		getModeLabel ( ).setText ( WEBOPTIONS_MODE.getDescription() );
		m_CardPanel.showCard(WEBOPTIONS_PANEL);
		m_IIINavBar.setCurrState(WEBOPTIONS_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
				
		mWebOptionsPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();	
	}
	
	private void doAdvSysAdmin ()
	{
		if (m_AdvSysAdminThread != null) {			
			try {
				m_AdvSysAdminThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_AdvSysAdminThread = null;
		}

		m_currentMode = ADV_SYSADMIN_MODE;
		getModeLabel ( ).setText ( ADV_SYSADMIN_MODE.getDescription() );
		m_CardPanel.showCard(ADV_SYSADMIN_PANEL);
		m_IIINavBar.setCurrState(ADV_SYSADMIN_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
				
		// m_AdvSysAdminPanel is non-null only when has_adv_sysadmin was true during init, the same
		// flag AdvSysAdminMode.isAvailable reads.
		m_AdvSysAdminPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();			
	}
	
	private void doMatchEdit ()
	{
		if (m_MatchEditThread != null) {			
			try {
				m_MatchEditThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_MatchEditThread = null;
		}

		m_currentMode = COVERAGE_EDIT_MODE;
		getModeLabel ( ).setText ( COVERAGE_EDIT_MODE.getDescription() );
		m_CardPanel.showCard(MATCHEDIT_PANEL);
		m_IIINavBar.setCurrState(COVERAGE_EDIT_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
				
		m_MatchEditPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();	
	}
	
	private void doElectronicHoldings ()
	{
		if (m_ElectronicHoldingsThread != null) {			
			try {
				m_ElectronicHoldingsThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_ElectronicHoldingsThread = null;
		}

		m_currentMode = COVERAGE_LOAD_MODE;
		getModeLabel ( ).setText ( COVERAGE_LOAD_MODE.getDescription() );
		m_CardPanel.showCard(ELECTRONICHOLDINGS_PANEL);
		m_IIINavBar.setCurrState(COVERAGE_LOAD_MODE.getActionID());
		if (m_IIINavBar.setCurrMenu("Default")) {
			refreshView();
		}
		
		m_ElectronicHoldingsPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		requestFocus();	
	}
	
	private void doDataExchange () 
	{
		if (m_DataExchangeThread != null) {			
			try {
				m_DataExchangeThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_DataExchangeThread = null;
		}
		
		// From here on, each handler checks its panel first. When the panel is null, the mode,
		// card and actions stay as they were and only focus is requested.
		if (m_DataExchangePanel != null) {		
			
				m_currentMode = RWRECS_MODE;
				getModeLabel ( ).setText ( RWRECS_MODE.getDescription() );
				m_CardPanel.showCard(RWRECS_PANEL);
				m_IIINavBar.setCurrState(RWRECS_MODE.getActionID());
				if (m_IIINavBar.setCurrMenu("Default")) {
					refreshView();
				}
				
				m_DataExchangePanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));				
			
		}
		requestFocus();
	}
	
	
	private void doWebMaster()
	{
		if (m_WebMasterThread != null) {			
			try {
				m_WebMasterThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_WebMasterThread = null;
		}
	
		// startWebMaster can replace the panel, so this shows whichever instance is current under
		// WEBMASTER_PANEL.
		if (m_WebMasterPanel != null) {			
				m_currentMode = WEB_MASTER_MODE;
				getModeLabel ( ).setText ( WEB_MASTER_MODE.getDescription() );
				m_CardPanel.showCard(WEBMASTER_PANEL);
				m_IIINavBar.setCurrState(WEB_MASTER_MODE.getActionID());
				if (m_IIINavBar.setCurrMenu("Default")) {
					refreshView();
				}
				
				m_WebMasterPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		}
		requestFocus();
	}
	

	
	private void doFunds() {
		
		if (m_FundsThread != null) {			
			try {
				m_FundsThread.join();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			m_FundsThread = null;
		}
		
		if (m_FundsPanel != null) 
		{
			m_currentMode = FUNDS_MODE;
			getModeLabel ( ).setText ( FUNDS_MODE.getDescription() );
			m_CardPanel.showCard(FUNDS_PANEL);
			m_IIINavBar.setCurrState(FUNDS_MODE.getActionID());
			if (m_IIINavBar.setCurrMenu("Default")) {
				refreshView();
			}
			m_FundsPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
			// Funds data is reloaded each time the mode is entered, gated by getIsAuthorized. The
			// busy cursor covers both the reload and the focus request.
			if (m_FundsPanel.getIsAuthorized())
			{
				busyCursor();

				m_FundsPanel.reloadData();
				m_FundsPanel.requestFocus();
				unbusyCursor();
			}
		}
		requestFocus();
	}
	
	private void doScheduler ()
	{
		if (m_SchedulerThread != null) {
			try {
				m_SchedulerThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_SchedulerThread = null;
		}
		
		// m_SchedulerPanel is null when the scheduler database could not be created; the previous
		// mode then stays current.
		if (m_SchedulerPanel != null) {			
			m_currentMode = SCHEDULER_MODE;
			getModeLabel ( ).setText ( SCHEDULER_MODE.getDescription() );
			m_CardPanel.showCard(SCHEDULER_PANEL);
			m_IIINavBar.setCurrState(SCHEDULER_MODE.getActionID());
			if (m_IIINavBar.setCurrMenu("Default")) {
				refreshView();
			}
			m_SchedulerPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		}
		requestFocus();			
	}
	
	private void doTaskBuilder ()
	{
		if (m_TaskBuilderThread != null) {
			try {
				m_TaskBuilderThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_TaskBuilderThread = null;
		}
		
		if (m_TaskBuilderPanel != null) {			
			m_currentMode = TASK_BUILDER_MODE;
			getModeLabel ( ).setText ( TASK_BUILDER_MODE.getDescription() );
			m_CardPanel.showCard(TASK_BUILDER_PANEL);
			m_IIINavBar.setCurrState(TASK_BUILDER_MODE.getActionID());
			if (m_IIINavBar.setCurrMenu("Default")) {
				refreshView();
			}
			m_TaskBuilderPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		}
		requestFocus();		
	}
	
	private void doHistory ()
	{
		
		if (m_HistoryThread != null) {			
			try {
				m_HistoryThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_HistoryThread = null;
		}
		
		if (m_HistoryPanel != null) {			
			m_currentMode = HISTORY_MODE;
			getModeLabel ( ).setText ( HISTORY_MODE.getDescription() );
			m_CardPanel.showCard(HISTORY_PANEL);
			m_IIINavBar.setCurrState(HISTORY_MODE.getActionID());
			if (m_IIINavBar.setCurrMenu("Default")) {
				refreshView();
			}
			m_HistoryPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		}
		requestFocus();		
	}
	
	private void doDeleteRecs () 
	{
		
		if (m_DeleteRecsThread != null) {
			try {
				m_DeleteRecsThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_DeleteRecsThread = null;
		}
		
		if (m_DeleteRecsPanel != null) {						
			m_currentMode = DELETE_RECS_MODE;
			getModeLabel ( ).setText ( DELETE_RECS_MODE.getDescription() );
			m_CardPanel.showCard(MILDELETERECS_PANEL);
			m_IIINavBar.setCurrState(DELETE_RECS_MODE.getActionID());
			if (m_IIINavBar.setCurrMenu("Default")) {
				refreshView();
			}			
			m_DeleteRecsPanel.setupActions(iiiactionmanager.getManager(MilAdminPanel.this));
		
		}
		requestFocus();				
	}
	
	
	
	/**
	 * The settings panel is created once with the login user name and then reused. Each call
	 * reloads its settings, selects the tab for m_currentMode and shows it on the frame.
	 */
	protected void doSettings(){

		if (m_SettingsPanel == null) {
			m_SettingsPanel = new MilAdminSettingsPanel (login.instance().getUsername());
		}

		m_SettingsPanel.changeSettings();
		m_SettingsPanel.selectTab(m_currentMode);
		m_SettingsPanel.showDialog(m_Frame);
		
		// refresh the web options file selector after the settings dialog closes
		if (mWebOptionsPanel != null) {
			mWebOptionsPanel.refreshFileSelector();			
		}
		
	}
	
	/**
	 * Authorization is pushed to every panel that exists and whose builder thread has finished.
	 * Panels whose builder thread is still running authorize themselves when built.
	 */
	public void setAuthorization()
	{
		super.setAuthorization();
		
		if (m_BoolPanel != null && isBuilt(m_BoolThread)) 	{
			m_BoolPanel.setAuthorization();
		}
		if (m_AdvSysAdminPanel != null && isBuilt(m_AdvSysAdminThread)) {
				m_AdvSysAdminPanel.setAuthorization();
		}
		if (m_MatchEditPanel != null && isBuilt(m_MatchEditThread)) {
			m_MatchEditPanel.setAuthorization();
		}
		if (m_ElectronicHoldingsPanel != null && isBuilt(m_ElectronicHoldingsThread)) {
			m_ElectronicHoldingsPanel.setAuthorization();
		}
		if (mWebOptionsPanel != null && isBuilt(mWebOptionsThread)) {
			mWebOptionsPanel.setAuthorization();
		}
		// The settings panel is created by doSettings rather than by a builder thread, so only the
		// null check applies.
		if (m_SettingsPanel != null) {
			m_SettingsPanel.setAuthorization();
		}
		if (m_DataExchangePanel != null && isBuilt(m_DataExchangeThread)) {
			m_DataExchangePanel.setAuthorization();
		}
		// The web master panel has no builder thread, so it is authorized whenever it exists.
		if (m_WebMasterPanel != null) {
			m_WebMasterPanel.setAuthorization();
		}
		if (m_FundsPanel != null && isBuilt(m_FundsThread)) {
			m_FundsPanel.setAuthorization();
		}
		if (m_SchedulerPanel != null && isBuilt(m_SchedulerThread)) {
			m_SchedulerPanel.setAuthorization();
		}
		if (m_TaskBuilderPanel != null && isBuilt(m_TaskBuilderThread)) {
			m_TaskBuilderPanel.setAuthorization();
		}
		if (m_HistoryPanel != null && isBuilt(m_HistoryThread)) {
			m_HistoryPanel.setAuthorization();
		}
		if (m_DeleteRecsPanel != null && isBuilt(m_DeleteRecsThread)) {
			m_DeleteRecsPanel.setAuthorization();
		}
	}
	

	/**
	 * Returns true when there is no thread, which covers a feature that never started one and a
	 * thread already joined and cleared by a handler. It also returns true when the thread has
	 * finished; only a thread that is still running gives false.
	 */
	private boolean isBuilt(Thread builder)
	{
		return builder == null || !builder.isAlive();
	}

	/**
	 * Lays out and repaints this panel, then the frame. The repaint call here is the override
	 * above, so the frame is effectively repainted twice.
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

	public iiioptfile getModel() {
		return getUserOptions();
	}	
	
	/**
	 * Statistics are shut down before the current mode is asked to quit. The window is hidden and
	 * the parent's exit runs only when doQuitMode agrees, so a veto keeps the window open.
	 */
	public void doExit() {
		getUserOptions ();
		if (m_StatisticsPanel != null) {
			m_StatisticsPanel.doStatisticsShutdown();
		}
		if (doQuitMode()) {
			setVisible( false );
			super.doExit();
		}
		
	}	
	
	
	public void prepareForGc() {
		

	}
	
	/**
	 * The mode constants are shared statics, compared by identity in setMode, requestFocus and
	 * doQuitMode. getAllModes lists all thirteen in startup priority order.
	 */
	static final public AppMode CREATE_LISTS_MODE = new milmainpanel.CreateListsMode();
	
	public static final AppMode STATISTICS_MODE = new StatisticsMode();

	public static final AppMode ADV_SYSADMIN_MODE = new AdvSysAdminMode();

	public static final AppMode COVERAGE_EDIT_MODE = new ElecHldgsEditMode();

	public static final AppMode COVERAGE_LOAD_MODE = new ElecHldgsLoadMode();
	
	public static final AppMode WEBOPTIONS_MODE = createAppMode(OptionKey.WEBOPTIONS_MODE, "&Web Options", 
			"&Web Options", "Web Options");
	public static final AppMode RWRECS_MODE = new DataExchangeMode();	
	public static final AppMode WEB_MASTER_MODE = new WebMasterMode();
	
	public static final AppMode FUNDS_MODE = new FundsMode();
	
	public static final AppMode SCHEDULER_MODE = new AdminSchedulerMode();

	public static final AppMode TASK_BUILDER_MODE = new milmainpanel.TaskBuilderMode();
	
	public static final AppMode HISTORY_MODE = new AdminHistoryMode ();
	
	public static final AppMode DELETE_RECS_MODE = new milmainpanel.CreateDeleteRecsMode();
	
	/**
	 * Starts as ADV_SYSADMIN_MODE and changes only inside a doX handler whose panel exists.
	 * doQuitMode and requestFocus branch on its value.
	 */
	protected AppMode m_currentMode = ADV_SYSADMIN_MODE;
	
	/**
	 * Returns a new list on each call, in the order beforeVisible uses to pick the starting mode.
	 * Disabled modes are included, so callers filter with isEnabled.
	 */
	public List getAllModes() {
		List modes = new ArrayList();
		modes.add(CREATE_LISTS_MODE);
		modes.add (STATISTICS_MODE);
		modes.add (ADV_SYSADMIN_MODE);
		modes.add (COVERAGE_EDIT_MODE);
		modes.add (COVERAGE_LOAD_MODE);
		modes.add (WEBOPTIONS_MODE);
		modes.add (WEB_MASTER_MODE);
		modes.add (RWRECS_MODE);
		modes.add(FUNDS_MODE);
		modes.add(SCHEDULER_MODE);
		modes.add(TASK_BUILDER_MODE);
		modes.add(HISTORY_MODE);
		
		modes.add(DELETE_RECS_MODE);
		return modes;
	}
	
	/**
	 * The mode classes that call AppModeImpl's constructor pass an option key, two labels and a
	 * description. Each decides availability from a flag read through eo, and every such flag
	 * defaults to false except has_funds.
	 */
	private static class StatisticsMode extends milmainpanel.AppModeImpl
	{
		private StatisticsMode()
		{
			super(OptionKey.STATISTICS_MODE, "S&tatistics", "S&tatistics",
				"Statistics");
		}
	
		public boolean isAvailable() {
			return eo.getEOBoolean("has_milstat", false);
		}
	}
	private static class AdvSysAdminMode extends milmainpanel.AppModeImpl
	{
		private AdvSysAdminMode()
		{
			super(OptionKey.ADV_SYSADMIN_MODE, "&Advanced System Access and Administration", 
				"&Advanced System Access and Administration", "Advanced System Access and Administration");
		}
	
		public boolean isAvailable() {
			return eo.getEOBoolean("has_adv_sysadmin", false);
		}
	}
	private static class ElecHldgsEditMode extends milmainpanel.AppModeImpl
	{
		private ElecHldgsEditMode()
		{
			super(OptionKey.COVERAGE_EDIT_MODE, "Coverage &Edit", 
				"Coverage &Edit", "Coverage Edit");
		}
	
		public boolean isAvailable() {
			return (eo.getEOBoolean ("has_webbridge",false) || eo.getEOBoolean("has_erm", false));
		}
	}
	private static class ElecHldgsLoadMode extends milmainpanel.AppModeImpl
	{
		private ElecHldgsLoadMode()
		{
			super(OptionKey.COVERAGE_LOAD_MODE, "C&overage Load", 
				"C&overage Load", "Coverage Load");
		}
	
		public boolean isAvailable() {
			return (eo.getEOBoolean ("has_webbridge",false) || eo.getEOBoolean ("has_text2hold", false) || eo.getEOBoolean("has_erm", false));
		}
	}
	private static class DataExchangeMode extends milmainpanel.AppModeImpl
	{
		private DataExchangeMode()
		{
			super(OptionKey.RWRECS_MODE, "&Data Exchange", 
				"&Data Exchange", "Data Exchange");
		}
	
		public boolean isAvailable() {
			return eo.getEOBoolean ("deploy_rwrecs", false);
		}
	}
	private static class WebMasterMode extends milmainpanel.AppModeImpl
	{
		private WebMasterMode()
		{
			super(OptionKey.WEB_MASTER_MODE, "Web Ma&ster", 
				"Web Ma&ster", "Web Master");
		}
	
		/**
		 * Web master has no deployment flag and is always available, which matches init building
		 * its panel unconditionally.
		 */
		public boolean isAvailable() {
			return true;
		}
	}
	private static class FundsMode extends milmainpanel.AppModeImpl
	{
		private FundsMode()
		{
			super(OptionKey.FUNDS_MODE, "&Funds", 
				"&Funds", "Funds");
		}
	
		/**
		 * Defaults to true when has_funds is absent, the same default the funds builder thread
		 * uses in init.
		 */
		public boolean isAvailable() {
			return eo.getEOBoolean ("has_funds", true);
		}
	}

	/**
	 * Adds a main-context check on top of the parent's availability. The Boolean stays null until
	 * the check first runs, which happens only after the parent says yes; the cached answer is
	 * then reused on every later call of this mode object.
	 */
	private static class AdminSchedulerMode extends milmainpanel.SchedulerMode {
		private Boolean m_available;
		
		public boolean isAvailable() {
			if (! super.isAvailable()) {
				return (false);
			}
			
			if (m_available == null) {
				m_available = (MultiContext.isMainContext(ApplicationContext.Registry.lookup())) ? Boolean.TRUE : Boolean.FALSE;
			}
			return (m_available.booleanValue());
		}
	}
	
	/**
	 * Applies the same cached main-context test as AdminSchedulerMode, on top of the parent
	 * history mode's availability.
	 */
	private static class AdminHistoryMode extends milmainpanel.SchedulerHistoryMode {
		private Boolean m_available;
		
		public boolean isAvailable() {
			if (! super.isAvailable()) {
				return (false);
			}
			
			if (m_available == null) {
				m_available = (MultiContext.isMainContext(ApplicationContext.Registry.lookup())) ? Boolean.TRUE : Boolean.FALSE;
			}
			return (m_available.booleanValue());
		}

	}
}
