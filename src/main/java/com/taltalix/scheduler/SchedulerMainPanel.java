package com.taltalix.scheduler;

import com.taltalix.AppMode;
import com.taltalix.CardPanel;
import com.taltalix.MilActions;
import com.taltalix.MilSettingsPanel;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.eo;
import com.taltalix.iiiaction;
import com.taltalix.iiinavaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiinavbar;
import com.taltalix.iiioptfile;
import com.taltalix.iiipanel;
import com.taltalix.iiitoolbar;
import com.taltalix.login;
import com.taltalix.milaboutpanel;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.resources.StringsResource;
import com.taltalix.scheduler.task.TaskBuilderPanel;
import com.taltalix.scheduler.task.TaskEmailEditor;
import com.taltalix.user;
import com.taltalix.version;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Panel used as the main for all panels in Scheduler.
 * <P>
 * In addition to the panels in the classes below, Scheduler uses the base classes:
 * <UL>
 * <LI>com.taltalix.milmainpanel -- main panel, used by all applications</LI>
 * <LI>com.taltalix.milsettingspanel -- settings panel, used by all applications</LI>
 * </UL>
 */
public class SchedulerMainPanel extends milmainpanel {
  /** Default application name used in more than one place. */
  private static final String APP_NAME = "Millennium Scheduler";

  /** Panel IDs. */
  private static final String SCHEDULER_PANEL = "SchedulerPanel";
  private static final String TASK_BUILDER_PANEL = "TaskBuilderPanel";
  private static final String HISTORY_PANEL = "HistoryPanel";
  private static final String BLANK_PANEL = "_blank";

  iiinavbar m_IIINavBar;
  private CardPanel m_CardPanel;
  private MilSettingsPanel m_settingsPanel;

  private SchedulerPanel m_schedulerPanel;
  private SwingWorker m_schedulerLoader;
  private TaskBuilderPanel m_taskBuilderPanel;
  private SwingWorker m_taskBuilderLoader;
  private SchedulerHistoryPanel m_historyPanel;
  private SwingWorker m_historyLoader;
  private JMenuItem m_currentModeItem;

  /*
   * @see iiipanel#init()
   */
  public void init() {
    super.init();
    // This class advances the bar six times: three times in init() and three times in
    // beforeVisible().
    m_Progress.setMaximum(10);

    m_Progress.setText(m_String.getString("Connecting"), true);
    m_Progress.setText(m_String.getString("Connecting"), true);

    // The loaders started below read the database through SchedulerWorker.getDatabase(), so it
    // must be assigned first. On failure m_database stays null and the exception is kept for
    // verifySystem() to report after the frame is shown.
    try { m_database = SchedulerDatabase.create(getContext()); }
    catch (SchedulerDatabase.Exception e) { m_loadException = e; }

    m_Progress.incrementValue();
    m_Progress.setText(m_String.getString("Initializing"), true);

    m_schedulerLoader = createSchedulerLoader();
    m_schedulerLoader.start();
    m_taskBuilderLoader = createTaskBuilderLoader();
    m_taskBuilderLoader.start();
    m_historyLoader = createHistoryLoader();
    m_historyLoader.start();

    m_Progress.incrementValue();
    m_Progress.setText(m_String.getString("Setting up Layout"), true);

    // Create a CardPanel and add a blank IIIPanel to it:
    m_CardPanel = new CardPanel();
    // Until a mode panel is fetched, the blank card is the only card in the panel.
    m_CardPanel.add(BLANK_PANEL, new iiipanel());
    m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

    m_Progress.incrementValue();
    m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);

    // Create the IIINavBar:
    m_IIINavBar = new iiinavbar();

    milaboutpanel.setDefault(APP_NAME, version.SCHEDULER_VERSION);
  }

  /*
   * @see iiipanel#beforeVisible()
   */
  protected boolean beforeVisible() {
    super.beforeVisible();

    m_Progress.setText(m_String.getString("Initializing Menu Bar"), true);

    m_Frame.setToolbar(initializeToolbar());
    m_Frame.setNavigationBar(m_IIINavBar);
    // Registers this panel with the frame before the actions are created against it.
    m_Frame.setIiipanel(this);

    setupActions();

    m_Progress.incrementValue();

    // Calls the override below, which lays out only the card panel. The toolbar and navigation bar
    // are handed to the frame instead.
    pack();

    m_Progress.incrementValue();

    setupNavBar();

    // Applies the saved preference after the bar has been filled with its entries.
    if (!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR)) {
      hideNavBar();
    }

    m_Progress.setText(m_String.format("Starting %0", new Object[] { APP_NAME }), true);
    m_Progress.incrementValue();

    // Shows the scheduler label before any mode panel has loaded, since scheduler is the starting
    // mode.
    getModeLabel().setText(SCHEDULER_MODE.getDescription());

    // Sizes the frame now that it holds the toolbar, navigation bar and this panel.
    m_Frame.pack();
    return true;
  }

  /*
   * @see iiipanel#afterVisible()
   */
  protected void afterVisible() {
    refreshView();

    // Returns a dialog only when the database could not be opened in init().
    milmsgbox errorDlg = verifySystem();
    if (errorDlg != null) {
      errorDlg.addMessage(milstring.getInstance().getString("Initiating client shutdown."));
      errorDlg.showDialog(this);
      // No mode has been entered yet, so m_schedulerPanel is still null. doQuitMode() therefore
      // returns true and the exit goes ahead.
      doExit();
      return;
    }

    iiioptfile managerOpts = getManagerOptions();
    // Only when nobody is logged in. Initials are either prompted for or taken from the manager
    // options.
    if (user.getCurrentUser().isNobody()) {
      if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
        setInitials();
      } else {
        String initials = managerOpts.getValue(OptionKey.INITIALS);
        String password = managerOpts.getValue(OptionKey.PASSWORD);
        // Null or empty stored initials leave the current user as nobody.
        if (initials != null && initials.length() > 0) {
          try {
            user.setCurrentUser(new user(initials, password));
          } catch (IllegalArgumentException doNotSet) {
          }
        }
      }
    }

    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

    // Exactly one of Set Initials and Clear Initials is enabled, depending on whether a user is
    // set.
    if (!user.getCurrentUser().isNobody()) {
      actionMgr.setEnabled("SetInitials", false);
      actionMgr.setEnabled("ClearInitials", true);
    } else {
      actionMgr.setEnabled("SetInitials", true);
      actionMgr.setEnabled("ClearInitials", false);
    }

    refreshView();

    // now that all panels are loaded, setup the authorization
    setAuthorization();

    requestFocus();

    // start with the scheduler mode as default:
    doScheduler();
    super.afterVisible();
  }

  protected boolean timedOut() {
    boolean bTimedOut = super.timedOut();

    // On timeout the current mode is asked to quit. If it agrees, the application returns to
    // scheduler mode, which re-registers the scheduler actions.
    if (doQuitMode(true)) {
      doScheduler();
    }
    return bTimedOut;
  }

  private milmsgbox verifySystem() {
    if (getDatabase() == null) {
      StringsResource strings = getContext().getResourceLookup().getStringsResource();
      milmsgbox dlg = new milmsgbox("Error");
      dlg.addMessage(strings.translate("Millennium Scheduler is not available!"));

      if (m_loadException != null) {
        dlg.addMessage(strings.translate(m_loadException.getMessage()));
      }

      return dlg;
    }

    return null;
  }

  protected ApplicationContext getContext() {
    // Looked up on every call rather than cached.
    return ApplicationContext.Registry.lookup();
  }

  private SchedulerDatabase m_database;
  private SchedulerDatabase.Exception m_loadException;

  final SchedulerDatabase getDatabase() {
    return m_database;
  }

  /**
   * <p>
   * Create and show the navbar (left hand side panel) {@link com.taltalix.iiinavbar}.
   * </p>
   * <P>
   * The side navbar gives tree of potential actions (traversable by the keyboard) as well as actions.
   * </P>
   */
  private void setupNavBar() {
    iiinavbar navBar = m_IIINavBar;

    String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
    // A missing or unrecognized option value falls back to image-and-text.
    iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;

    if (sMode != null) {
      // The option is stored as the toString() of the navbar mode constants.
      if (sMode.equals(iiinavbar.TEXT_ONLY.toString())) {
        mode = iiinavbar.TEXT_ONLY;
      }

      else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString())) {
        mode = iiinavbar.IMAGE_ONLY;
      }
    }

    navBar.setButtonMode(mode);

    navBar.add(new iiinavaction("Default", "Millennium", "$SYSTEM_TYPE",
        "$SYSTEM_TYPE", "$SYSTEM_TYPE",
        "millennium.gif") {
      public void actionPerformed(ActionEvent e) {
        // The highlighted mode entry is saved and restored around doMillennium(), so it is left
        // unchanged.
        String sState = m_IIINavBar.getCurrState();
        doMillennium();
        m_IIINavBar.setCurrState(sState);
      }
    });

    // Mode entries are added only for modes reported as enabled.
    if (SCHEDULER_MODE.isEnabled()) {
      navBar.addMenuItem(new iiinavaction("Default", SCHEDULER_MODE.getActionID(),
          SCHEDULER_MODE.getActionName(), SCHEDULER_MODE.getActionName(),
          SCHEDULER_MODE.getActionName(),
          getManagerOption(OptionKey.SCHED_SCHEDULER_IMG)) {
        public void actionPerformed(ActionEvent e) {
          doScheduler();
        }
      });
    }

    if (TASK_BUILDER_MODE.isEnabled()) {
      navBar.addMenuItem(new iiinavaction("Default", TASK_BUILDER_MODE.getActionID(),
          TASK_BUILDER_MODE.getActionName(), TASK_BUILDER_MODE.getActionName(),
          TASK_BUILDER_MODE.getActionName(),
          getManagerOption(OptionKey.SCHED_TASK_BUILDER_IMG)) {
        public void actionPerformed(ActionEvent e) {
          doTaskBuilder();
        }
      });
    }

    if (HISTORY_MODE.isEnabled()) {
      navBar.addMenuItem(new iiinavaction("Default", HISTORY_MODE.getActionID(), HISTORY_MODE.getActionName(), HISTORY_MODE.getActionName(),
          HISTORY_MODE.getActionName(),
          getManagerOption(OptionKey.SCHED_HISTORY_IMG)) {
        public void actionPerformed(ActionEvent e) {
          doHistory();
        }
      });
    }

    navBar.startPanel();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#pack()
   */
  public void pack() {
    // Replaces all children, so repeated calls leave just the card panel in the center.
    removeAll();
    setLayout(new BorderLayout());
    add(m_CardPanel, BorderLayout.CENTER);
  }

  /**
   * Repaint the main panel and the frame. Note that this method does NOT invalidate the panel and validate it.
   *
   * @see #refreshView().
   */
  public synchronized void repaint() {
    /* Repaint the frame given to this panel, if any. */
    if (m_Frame != null)
      m_Frame.repaint();
  }

  /**
   * Show the navbar.
   */
  public void showNavBar() {
    m_IIINavBar.setVisible(true);
    revalidate();
  }

  /**
   * Hide the navbar.
   */
  public void hideNavBar() {
    m_IIINavBar.setVisible(false);
    revalidate();
  }

  /**
   * create a toolbar for validate panels.
   */
  private iiitoolbar initializeToolbar() {
    return new iiitoolbar();
  }

  /**
   * Return pre-initialized tool bar, that is, the top most part of the window.
   *
   * @return Reference to the toolbar.
   */
  public iiitoolbar getToolbar() {
    return m_Frame.getToolbar();
  }

  /**
   * Initialization of the actions.
   */
  private void setupActions() {
    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

    MilActions.getInstance().createCommonActions(this);
    createFileActions(actionMgr);
    createEditActions(actionMgr);
    createViewActions(actionMgr);
    createAdminActions(actionMgr);
    createGoActions(actionMgr);
  }

  /**
   * Creates the File menu.
   *
   * @param actionMgr The action manager to add the actions to.
   *
   */
  private void createFileActions(iiiactionmanager actionMgr) {
    actionMgr.createMenu("&File");
    actionMgr.add("&File", new iiiaction("Exit", "E&xit") {
      public void actionPerformed(ActionEvent e) {
        doExit();
      }
    });
  }

  /**
   * Creates the View menu.
   */
  protected void createViewActions(iiiactionmanager actionMgr) {
    super.createViewActions(actionMgr);

    iiioptfile opts = getUserOptions();

    actionMgr.createMenu("&View");

    m_currentModeItem = (JMenuItem) actionMgr.add("&View", new iiiaction("ViewMode", "&Current Mode") {
      public void actionPerformed(ActionEvent e) {
        // Toggles the saved option and keeps the label and the check mark in step with it.
        boolean bOldState = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
        boolean bState = !bOldState;
        getUserOptions().setValue(OptionKey.SHOW_CURRENT_MODE, bState);
        getModeLabel().setVisible(bState);
        JMenuItem menuItem = (JMenuItem) e.getSource();
        menuItem.setSelected(bState);
      }
    }, false, true);
    m_currentModeItem.setSelected(opts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

    actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
    JMenuItem menuItem = (JMenuItem) actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None") {
      public void actionPerformed(ActionEvent e) {
        hideNavBar();
      }
    });
    boolean bShowNavBar = opts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
    // None is the selected radio item when the option hides the navigation bar.
    menuItem.setSelected(!bShowNavBar);

    menuItem = (JMenuItem) actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only") {
      public void actionPerformed(ActionEvent e) {
        m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
        m_IIINavBar.resetButton();
        showNavBar();
      }
    });
    // The text, image and both items can be selected only while the bar is shown, and only the one
    // matching the saved mode.
    menuItem.setSelected(bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(opts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

    menuItem = (JMenuItem) actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only") {
      public void actionPerformed(ActionEvent e) {
        m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
        m_IIINavBar.resetButton();
        showNavBar();
      }
    });
    menuItem.setSelected(bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(opts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

    menuItem = (JMenuItem) actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text") {
      public void actionPerformed(ActionEvent e) {
        m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
        m_IIINavBar.resetButton();
        showNavBar();
      }
    });
    menuItem.setSelected(bShowNavBar && (opts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null || opts.getValue(OptionKey.NAVIGATION_BAR_MODE).equals(iiinavbar.IMAGE_AND_TEXT.toString())));

    actionMgr.addToolbarSubmenu("&View");
  }

  private void createEditActions(iiiactionmanager actionMgr) {
    NamedAction a = createEditPreferencesAction();
    // Without a preferences action, no Edit entry is added.
    if (a != null)
      actionMgr.add("&Edit", a);
  }

  private void createGoActions(iiiactionmanager actionMgr) {
    actionMgr.add("&Go", new iiiaction("Millennium", "$SYSTEM_TYPE &Control Bar") {
      public void actionPerformed(ActionEvent e) {
        doMillennium();
      }
    });

    // Mode action IDs, listed in the order Scheduler, Task Builder, History.
    Vector goMenu = new Vector();
    goMenu.add(SCHEDULER_MODE.getActionID());
    goMenu.add(TASK_BUILDER_MODE.getActionID());
    goMenu.add(HISTORY_MODE.getActionID());

    actionMgr.createMenu("&Go", goMenu);
  }

  /**
   * Creates the Admin menu.
   *
   * @param actionMgr The action manager to add the actions to.
   *
   */
  private void createAdminActions(iiiactionmanager actionMgr) {
    actionMgr.add("&Admin", new iiiaction("SetInitials", "&Set Initials") {
      public void actionPerformed(ActionEvent e) {
        setInitials();
      }
    });

    actionMgr.add("&Admin", new iiiaction("ClearInitials", "&Clear Initials") {
      public void actionPerformed(ActionEvent e) {
        clearInitials(true);
      }
    });

    NamedAction a = createLoginManagerAction();
    if (a != null)
      actionMgr.add("&Admin", a);

    createInitialsManagerAction(actionMgr);

    a = createSettingsAction();
    if (a != null)
      actionMgr.add("&Admin", a);

    createAdminParametersActions(actionMgr);
  }

  private NamedAction m_editAdminActn;
  private NamedAction m_editGroupEmailActn;
  private NamedAction m_editTaskEmailActn;

  protected void createAdminParametersActions(iiiactionmanager actionMgr) {
    // The Parameters submenu is always created. Its Jobs and Tasks entries need an open database.
    actionMgr.createSubMenu("&Admin", "&Parameters");

    if (getDatabase() != null) {
      actionMgr.createSubMenu("&Parameters", "&Jobs");
      m_editAdminActn = new SchedulerAdminEditor.EditAction(getDatabase(), this);
      actionMgr.add("&Jobs", m_editAdminActn, false);
      m_editGroupEmailActn = new SchedulerGroupEmailEditor.EditAction(getDatabase(), this);
      actionMgr.add("&Jobs", m_editGroupEmailActn, false);

      actionMgr.createSubMenu("&Parameters", "&Tasks");
      m_editTaskEmailActn = new TaskEmailEditor.EditAction(getDatabase(), this);
      actionMgr.add("&Tasks", m_editTaskEmailActn, false);
    }
  }

  /**
   * Each action is removed only if it was created. Submenus are removed innermost first, with
   * Parameters removed last.
   */
  protected void removeAdminParametersActions(iiiactionmanager actionMgr) {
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
    actionMgr.removeSubMenu("&Admin", "&Parameters");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.taltalix.iiipanel#requestFocus()
   */
  public void requestFocus() {
    super.requestFocus();
    // Focus goes to the current mode's panel, but only once it has been fetched.
    if (m_currentMode == SCHEDULER_MODE) {
      if (m_schedulerPanel != null) {
        m_schedulerPanel.requestFocus();
      }
    }

    if (m_currentMode == TASK_BUILDER_MODE) {
      if (m_taskBuilderPanel != null) {
        m_taskBuilderPanel.requestFocus();
      }
    }

    if (m_currentMode == HISTORY_MODE) {
      if (m_historyPanel != null) {
        m_historyPanel.requestFocus();
      }
    }
  }

  /**
   * Return the JLabel used to display the name of the current application.
   * 
   * @return The label.
   */
  public JLabel getModeLabel() {
    return m_Frame.getModeLabel();
  }

  /**
   * Update the navigation bar to the first state in case some options have been changed.
   */
  private void updateNavBar() {
    m_IIINavBar.resetButton();
    m_IIINavBar.revalidate();
  }

  /**
   * Update the visibility of the mode label to whatever was loaded from the users preferences.
   */
  private void updateModeName() {
    boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
    getModeLabel().setVisible(bShowModeName);
    // Requires createViewActions() to have run, since it assigns m_currentModeItem.
    m_currentModeItem.setSelected(bShowModeName);
  }

  /**
   * Revalidate the panel and repaint it. This should be called only if the main panel is NOT replaced in an iiipanel
   * object. Otherwise, the top level iiipanel object should do invalidate(), validate() and repaint().
   */
  public void refreshView() {
    // Revalidates this panel and then the whole frame, because panels may have been added or
    // hidden since the last layout.
    invalidate();
    validate();
    repaint();

    m_Frame.invalidate();
    m_Frame.validate();
    m_Frame.repaint();
  }

  /**
   * Return the application's name.
   *
   * @return The application's name as a string.
   */
  public String getApplicationName() {
    return m_String.getString(APP_NAME);
  }

  /**
   * Create and show the Settings dialog to edit overall environment characteristic (screen resolution, default
   * environment to use, etc.).
   */
  protected synchronized void doSettings() {
    // Created on first use and reused afterwards. It opens on the tab of the current mode.
    if (m_settingsPanel == null) {
      String username = login.instance().getUsername();
      m_settingsPanel = new SchedulerSettingsPanel(username);
    }
    m_settingsPanel.changeSettings();
    m_settingsPanel.selectTab(m_currentMode);
    m_settingsPanel.showDialog(m_Frame);
  }

  /**
   * Custom settings panel that creates no tabs of its own.
   */
  private static class SchedulerSettingsPanel extends MilSettingsPanel {
    public SchedulerSettingsPanel(String username) {
      super(username);
    }

    /**
     * Declining every tab means this settings panel adds no tabs of its own.
     */
    protected boolean createTab(Tab tab) {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.taltalix.milmainpanel#loginManagerUpdated(boolean)
   */
  protected void loginManagerUpdated(boolean refreshModesAndApps) {
    super.loginManagerUpdated(refreshModesAndApps);

    milprinter.updatePrinterInfo();
    updateNavBar();
    updateModeName();
  }

  /**
   * Method called when the preferences have been updated.
   */
  protected void preferencesUpdated() {
    super.preferencesUpdated();

    // Update all elements of the GUI:
    updateNavBar();
    updateModeName();
  }

  /**
   * Exit Scheduler.
   */
  public void doExit() {
    // If the current mode refuses to quit, the application stays open and the database is left
    // open.
    if (doQuitMode()) {
      setVisible(false);

      // close the Scheduler database properly:
      SchedulerDatabase database = getDatabase();
      if (database != null) {
        try {
          database.close();
        } catch (SchedulerDatabase.Exception e) {
          System.err.println("Error closing Scheduler database: " + e);
        }
      }

      super.doExit();
    }
  }

  /**
   * Set the authorization for the component found in the application.
   */
  public void setAuthorization() {
    super.setAuthorization();
    // Panels load lazily, so only those already fetched receive the update. The rest apply it when
    // fetched.
    if (m_schedulerPanel != null) {
      m_schedulerPanel.setAuthorization();
    }

    if (m_taskBuilderPanel != null) {
      m_taskBuilderPanel.setAuthorization();
    }

    if (m_historyPanel != null) {
      m_historyPanel.setAuthorization();
    }
  }

  // --------------------- Mode Implementation -----------------------

  /**
   * Scheduler offers three modes of operation:
   * <OL>
   * <LI>Scheduler</LI>
   * <LI>Task Builder</LI>
   * <LI>History</LI>
   * </OL>
   */
  public static final AppMode SCHEDULER_MODE = new SchedulerMode();
  public static final AppMode TASK_BUILDER_MODE = new TaskBuilderMode();
  public static final AppMode HISTORY_MODE = new SchedulerHistoryMode();

  /**
   * Scheduler is the current mode even before its panel exists. doQuitMode() treats the missing
   * panel as nothing to close.
   */
  private AppMode m_currentMode = SCHEDULER_MODE;

  public List getAllModes() {
    // A new list on each call, always in the order Scheduler, Task Builder, History.
    List modes = new ArrayList();
    modes.add(SCHEDULER_MODE);
    modes.add(TASK_BUILDER_MODE);
    modes.add(HISTORY_MODE);
    return modes;
  }

  /**
   * Ask the current mode panel to exit.
   * 
   * @return true if is OK to go to the new panel, false otherwise.
   */
  protected boolean doQuitMode() {
    return doQuitMode(false);
  }

  /**
   * Ask the current mode panel to exit.
   * 
   * @return true if is OK to go to the new panel, false otherwise.
   */
  protected boolean doQuitMode(boolean forceQuit) {
    // if the manager doesn't exist, then nothing has been done
    // and a mode switch is ok
    //
    if (!iiiactionmanager.hasManager(this)) {
      // True before setupActions() has created the manager.
      return true;
    }

    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

    if (m_currentMode == SCHEDULER_MODE) {
      // No panel was ever fetched for this mode, so there is nothing to close or unregister.
      if (m_schedulerPanel == null) { return true; }
      if (!m_schedulerPanel.exit()) { return false; }
      m_schedulerPanel.removeActions(actionMgr);
    }

    if (m_currentMode == TASK_BUILDER_MODE) {
      if (m_taskBuilderPanel == null) { return true; }
      if (!m_taskBuilderPanel.exit()) { return false; }
      m_taskBuilderPanel.removeActions(actionMgr);
    }

    if (m_currentMode == HISTORY_MODE) {
      // Get a pointer to the history panel in order to call its exit() method
      // before leaving the panel:
      if (m_historyPanel == null) { return true; }
      if (!m_historyPanel.exit()) { return false; }
      m_historyPanel.removeActions(actionMgr);
    }

    return true;
  }

  // --------------------- Scheduler Mode Panel ----------------------------

  private SwingWorker createSchedulerLoader() {
    return new SchedulerWorker() {
      public Object construct() {
        SchedulerPanel retval = new SchedulerPanel(this.getDatabase());
        retval.setAuthorization();
        return retval;
      }
    };
  }

  /**
   * Blocks on the loader until the panel is built, then caches it and adds its card exactly once.
   * It is synchronized so two callers cannot add the same card twice.
   */
  private synchronized SchedulerPanel getSchedulerPanel() {
    if (m_schedulerPanel == null && m_schedulerLoader != null) {
      m_schedulerPanel = (SchedulerPanel) m_schedulerLoader.get();
      // Applied again on first fetch, so the panel reflects the authorization in force when it is
      // first shown, not when the background load ran.
      m_schedulerPanel.setAuthorization();
      m_CardPanel.add(SCHEDULER_PANEL, m_schedulerPanel);
    }
    return m_schedulerPanel;
  }
  
  /**
   * Change to the Scheduler panel.
   */
  final void doScheduler() {
    // The card must be added before showCard can switch to it. This call may wait for the
    // background load to finish.
    getSchedulerPanel();

    // keep copy of the new mode:
    m_currentMode = SCHEDULER_MODE;

    // show the new Scheduler panel:
    getModeLabel().setText(SCHEDULER_MODE.getDescription());
    m_CardPanel.showCard(SCHEDULER_PANEL);
    if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    // These actions are removed again by doQuitMode() when this mode is left.
    m_schedulerPanel.setupActions(iiiactionmanager.getManager(this));
    requestFocus();
    m_IIINavBar.setCurrState(SCHEDULER_MODE.getActionID());
  }

  private static class TaskBuilderMode extends AppModeImpl {
    private TaskBuilderMode() {
      super(OptionKey.TASK_BUILDER_MODE, "Tas&k Builder", "Tas&k Builder", "Tas&k Builder");
    }

    public boolean isAvailable() {
      // Available only when the "has_taskbuilder" flag is set. It defaults to false.
      return eo.getEOBoolean("has_taskbuilder", false);
    }
  }

  private SwingWorker createTaskBuilderLoader() {
    return new SchedulerWorker() {
      public Object construct() {
        TaskBuilderPanel retval = TaskBuilderPanel.create(this.getDatabase());
        retval.setAuthorization();
        return retval;
      }
    };
  }

  private synchronized TaskBuilderPanel getTaskBuilderPanel() {
    if (m_taskBuilderPanel == null && m_taskBuilderLoader != null) {
      m_taskBuilderPanel = (TaskBuilderPanel) m_taskBuilderLoader.get();
      m_taskBuilderPanel.setAuthorization();
      m_CardPanel.add(TASK_BUILDER_PANEL, m_taskBuilderPanel);
    }
    return m_taskBuilderPanel;
  }

  /**
   * Change to the Task Builder panel.
   */
  final void doTaskBuilder() {
    getTaskBuilderPanel();

    // keep copy of the new mode:
    m_currentMode = TASK_BUILDER_MODE;

    // show the new panel:
    getModeLabel().setText(TASK_BUILDER_MODE.getDescription());
    m_CardPanel.showCard(TASK_BUILDER_PANEL);
    if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    m_taskBuilderPanel.setupActions(iiiactionmanager.getManager(this));
    requestFocus();
    m_IIINavBar.setCurrState(TASK_BUILDER_MODE.getActionID());
  }

  // -----------------------------------------------------------

  private SwingWorker createHistoryLoader() {
    return new SchedulerWorker() {
      public Object construct() {
        SchedulerHistoryPanel retval = new SchedulerHistoryPanel(this.getDatabase());
        retval.setAuthorization();
        return retval;
      }
    };
  }

  private synchronized SchedulerHistoryPanel getHistoryPanel() {
    if (m_historyPanel == null && m_historyLoader != null) {
      m_historyPanel = (SchedulerHistoryPanel) m_historyLoader.get();
      m_historyPanel.setAuthorization();
      m_CardPanel.add(HISTORY_PANEL, m_historyPanel);
    }
    return m_historyPanel;
  }

  /**
   * Change to the Scheduler History panel.
   */
  final void doHistory() {
    getHistoryPanel();

    // keep copy of the new mode:
    m_currentMode = HISTORY_MODE;

    // show the new panel:
    getModeLabel().setText(HISTORY_MODE.getDescription());
    m_CardPanel.showCard(HISTORY_PANEL);
    if (m_IIINavBar.setCurrMenu("Default")) {
      refreshView();
    }
    m_historyPanel.setupActions(iiiactionmanager.getManager(this));

    requestFocus();
    m_IIINavBar.setCurrState(HISTORY_MODE.getActionID());
  }

  /**
   * Scheduler worker class.
   */
  private abstract class SchedulerWorker extends SwingWorker {
    public SchedulerWorker() {
      // Minimum priority lets the three parallel panel loads yield to the event thread while the
      // window is being built.
      setPriority(Thread.MIN_PRIORITY);
    }

    public SchedulerDatabase getDatabase() {
      return SchedulerMainPanel.this.getDatabase();
    }
  }
}
