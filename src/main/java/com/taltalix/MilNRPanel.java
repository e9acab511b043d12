/*
 * Hosts six request-handling work modes as cards in one card panel and switches between them from
 * a navigation bar and a Go menu. Each mode is an NRMode that builds its panel in the background
 * once, adds it to the card panel, installs the panel's actions on entry and removes them on exit.
 * The calls run in order: init creates the card panel and nav bar and starts the default mode's
 * build; beforeVisible attaches toolbar, nav bar and menus and enters the default mode;
 * afterVisible tries to log a user in and applies authorization. changeMode is the single switch
 * point: the current mode may refuse to exit, which blocks the switch.
 */
package com.taltalix;

import com.taltalix.nr.checkin.NRCheckinRequestPanel;
import com.taltalix.nr.fill.NRFillRequestPanel;
import com.taltalix.nr.mediate.NRMediateRequestsPanel;
import com.taltalix.nr.page.NRPageRequestsModePanel;
import com.taltalix.nr.stat.NRStatPanel;
import com.taltalix.nr.view.NRViewRequestPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

public class MilNRPanel extends milmainpanel {
	static public String VERSION = "320@(#) MilNRPanel.java 320.4@(#) 12/22/05 10:46:43";

	/**
	 * Holds one card per mode, added by NRMode.getPanel under the mode's card name, which
	 * NRMode.enter later passes to showCard.
	 */
	private CardPanel m_CardPanel;
	/**
	 * Created in init and filled in setupNavBar; each NRMode.enter sets its current state to that
	 * mode's action ID.
	 */
	iiinavbar m_IIINavBar;
	/**
	 * The View menu's "Current Mode" check item, created in createViewActions; updateModeName
	 * dereferences it, so that method must not run before setupActions.
	 */
	private AbstractButton m_currentModeItem;
	/**
	 * Built on the first doSettings call and reused after that, so it keeps the username read at
	 * that first call.
	 */
	private MilNRSettingsPanel m_settingsPanel;

	public String getApplicationName() {
		return m_String
				.getString("$SYSTEM_TYPE INN-Reach Non Returnables");
	}

	public void init() {
		super.init();

		m_Progress.setMaximum(11);
		m_Progress.setText(m_String.getString("Initializing"), true);

		// The card panel must exist before any mode's getPanel runs, because getPanel adds the
		// built panel to it.
		m_CardPanel = new CardPanel();
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0)); // give
																			// a
																			// little
																			// spacing
																			// for
																			// the
																			// mode
																			// card

		m_Progress.setText(m_String.getString("Setting up Layout"), true);
		// The mode fields are set by their initializers before init runs. Starting the default
		// mode here builds its panel in the background while the rest of startup goes on; the
		// other modes start building only when getPanel first runs for them.
		PROCESSPAGEREQUESTS_MODE.start();

		m_Progress.incrementValue();
		m_Progress.setText(m_String.getString("Initializing Layout Bar"),
				true);
		m_IIINavBar = new iiinavbar();

		m_Progress.incrementValue();
		milaboutpanel.setDefault("$SYSTEM_TYPE INN-Reach Non Returnables",
				version.MILNRVERSION);
	}

	protected boolean beforeVisible() {
		super.beforeVisible();

		m_Progress.setText(m_String.getString("Initializing Menu Bar"),
				true);
		m_Frame.setToolbar(new iiitoolbar());
		m_Frame.setNavigationBar(m_IIINavBar);
		m_Frame.setIiipanel(this);
		// setupActions creates m_currentModeItem and the menus, so it has to come before anything
		// that calls updateModeName.
		setupActions();
		m_Progress.incrementValue();

		pack();

		m_Progress.incrementValue();
		// setupNavBar picks the button mode from user options; the visibility option is read only
		// here at startup, and later changes go through the View menu's radio items.
		setupNavBar();

		// check user options ONLY for initial setting
		if (!getUserOptions().getBooleanValue(
				OptionKey.SHOW_NAVIGATION_BAR))
			hideNavBar();

		m_Progress.setText(
				m_String.getString("Starting $SYSTEM_TYPE Non Returnables"), true);
		m_Progress.incrementValue();

		m_Frame.pack();

		// Entering the default mode calls its getPanel, which takes the result of the worker
		// started in init and adds the panel as a card. The result of changeMode is ignored, so
		// this method returns true even if the switch was refused.
		changeMode(PROCESSPAGEREQUESTS_MODE);

		return true;
	}

	protected void afterVisible() {
		iiioptfile managerOpts = getManagerOptions();

		refreshView();
		// When no user is logged in, either prompt for initials (INITIALS_UP_FRONT) or try the
		// initials and password stored in manager options.
		if (user.getCurrentUser().isNobody()) {
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT))
				setInitials();
			else {
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);

				// Missing or empty stored initials skip the attempt; an IllegalArgumentException
				// from the user constructor is swallowed, leaving nobody logged in.
				if (initials != null && initials.length() > 0) {
					try {
						user.setCurrentUser(new user(initials, password));
					} catch (IllegalArgumentException e) {
						// could not authenticate
					}
				}
			}
		}

		// Set Initials and Clear Initials are always enabled opposite to each other, depending on
		// whether a user is now logged in.
		if (iiiactionmanager.hasManager(this)) {
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			if (!user.getCurrentUser().isNobody()) {
				actionMgr.setEnabled("SetInitials", false);
				actionMgr.setEnabled("ClearInitials", true);
			} else {
				actionMgr.setEnabled("SetInitials", true);
				actionMgr.setEnabled("ClearInitials", false);
			}
		}

		// Re-enters the default mode after the login attempt: changeMode exits it first, which
		// calls quit and removes its actions, and then runs its enter steps again.
		changeMode(PROCESSPAGEREQUESTS_MODE);
		// Runs after the login attempt so the mode panels get authorization for whichever user is
		// now current.
		setAuthorization();
		refreshView();
		requestFocus();
		super.afterVisible();
	}

	/**
	 * Returns to the default mode whatever super reports; if the current mode's exit returns
	 * false, changeMode leaves that mode showing.
	 */
	protected boolean timedOut() {
		boolean bTimedOut = super.timedOut();
		changeMode(PROCESSPAGEREQUESTS_MODE);
		return bTimedOut;
	}

	private void setupNavBar() {

		iiinavbar navBar = m_IIINavBar; // Default nav bar
		// check user options ONLY for initial setting
		String sMode = getUserOptions()
				.getValue(OptionKey.NAVIGATION_BAR_MODE);
		// A missing or unrecognised stored value falls back to image-and-text; for example, a
		// value equal to TEXT_ONLY.toString() selects text only.
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
		if (sMode != null) {
			if (sMode.equals(iiinavbar.TEXT_ONLY.toString()))
				mode = iiinavbar.TEXT_ONLY;
			else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString()))
				mode = iiinavbar.IMAGE_ONLY;
		}

		navBar.setButtonMode(mode);

		// The handler saves the nav bar's current state and restores it after doMillennium, so the
		// button for the active mode stays selected.
		navBar.add(new iiinavaction("Default", "Millennium", "$SYSTEM_TYPE",
				"$SYSTEM_TYPE", "$SYSTEM_TYPE", "millennium.gif") {
			public void actionPerformed(ActionEvent e) {
				String sState = m_IIINavBar.getCurrState();
				doMillennium();
				m_IIINavBar.setCurrState(sState);
			}
		});

		// Modes whose isEnabled returns false get no nav bar item, though createGoActions lists
		// all six action IDs.
		if (PROCESSPAGEREQUESTS_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", PROCESSPAGEREQUESTS_MODE
					.getActionID(), PROCESSPAGEREQUESTS_MODE.getActionName(),
					PROCESSPAGEREQUESTS_MODE.getCardName(), PROCESSPAGEREQUESTS_MODE
							.getActionName(), getManagerOption(OptionKey.NR_PROCESSPAGEREQUEST_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(PROCESSPAGEREQUESTS_MODE);
				}
			});
		}

		if (PAGEREQUESTS_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", PAGEREQUESTS_MODE.getActionID(),
					PAGEREQUESTS_MODE.getActionName(), PAGEREQUESTS_MODE
							.getCardName(), PAGEREQUESTS_MODE.getActionName(),
					getManagerOption(OptionKey.NR_PAGEREQUESTS_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(PAGEREQUESTS_MODE);
				}
			});
		}

		if (MEDIATE_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", MEDIATE_MODE.getActionID(),
					MEDIATE_MODE.getActionName(), MEDIATE_MODE.getActionName(),
					MEDIATE_MODE.getActionName(), getManagerOption(OptionKey.NR_MEDIATE_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(MEDIATE_MODE);
				}
			});
		}

		if (NR_CHECKIN_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", NR_CHECKIN_MODE.getActionID(),
					NR_CHECKIN_MODE.getActionName(), NR_CHECKIN_MODE
							.getActionName(), NR_CHECKIN_MODE.getActionName(),
					getManagerOption(OptionKey.NR_CHECKIN_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(NR_CHECKIN_MODE);
				}
			});
		}
		if (NR_VIEW_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", NR_VIEW_MODE.getActionID(),
					NR_VIEW_MODE.getActionName(), NR_VIEW_MODE.getActionName(),
					NR_VIEW_MODE.getActionName(), getManagerOption(OptionKey.NR_VIEW_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(NR_VIEW_MODE);
				}
			});
		}

		if (NR_STAT_MODE.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", NR_STAT_MODE.getActionID(),
					NR_STAT_MODE.getActionName(), NR_STAT_MODE.getActionName(),
					NR_STAT_MODE.getActionName(), getManagerOption(OptionKey.NR_STAT_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(NR_STAT_MODE);
				}
			});
		}
		
		// Called only after all items have been added.
		navBar.startPanel();
	}

	/**
	 * Replaces the whole content with the card panel in the center; removeAll first keeps repeated
	 * calls from adding it twice. The toolbar and nav bar live on the frame, not here.
	 */
	public void pack() {
		removeAll();
		setLayout(new BorderLayout());
		add(m_CardPanel, BorderLayout.CENTER);
	}

	/**
	 * Forwards to the frame and does nothing while m_Frame is still null.
	 */
	public synchronized void repaint() {
		if (m_Frame != null)
			m_Frame.repaint();
	}

	public void showNavBar() {
		m_IIINavBar.setVisible(true);
		// Revalidation lets the layout give back or take the space the bar uses.
		revalidate();
	}

	public void hideNavBar() {
		m_IIINavBar.setVisible(false);
		revalidate();
	}

	public JLabel getModeLabel() {
		return m_Frame.getModeLabel();
	}

	/**
	 * Common actions come first, then the File, Edit, View, Admin and Go groups in that order.
	 */
	private void setupActions() {
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		// common actions
		MilActions.getInstance().createCommonActions(this);

		createFileActions(actionMgr);
		createEditActions(actionMgr);
		createViewActions(actionMgr);
		createAdminActions(actionMgr);
		createGoActions(actionMgr);
	}

	private void createFileActions(iiiactionmanager actionMgr) {
		actionMgr.createMenu("&File");
		actionMgr.createSubMenu("&File", "Recent Se&arch");
		actionMgr.createSubMenu("&File", "Recent R&ecord");
		// Exit goes through doExit so the current mode gets the chance to refuse.
		actionMgr.add("&File", new iiiaction("Exit", "E&xit") {
			public void actionPerformed(ActionEvent e) {
				doExit();
			};
		});
	}

	protected void createViewActions(iiiactionmanager actionMgr) {
		super.createViewActions(actionMgr);

		iiioptfile userOpts = getUserOptions();
		m_currentModeItem = actionMgr.add("&View", new iiiaction(
				"ViewMode", "&Current Mode") {
			public void actionPerformed(ActionEvent e) {
				// Stores the item's checked state in user options, then updateModeName shows or
				// hides the mode label to match.
				getUserOptions().putBoolean(OptionKey.SHOW_CURRENT_MODE, ((AbstractButton) e
						.getSource()).isSelected());
				updateModeName();
			}
		}, false, true);

		m_currentModeItem.setSelected(userOpts
				.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

		// "None" only hides the bar and leaves its button mode as it was.
		actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
		AbstractButton menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction(
				"ViewNavBarNone", "&None") {
			public void actionPerformed(ActionEvent e) {
				hideNavBar();
			}
		});

		// The starting radio choice comes from user options: None is selected when the bar is
		// hidden, and Text Only or Image Only only when the bar is shown and the stored mode
		// matches.
		boolean bShowNavBar = userOpts
				.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
		menuItem.setSelected(!bShowNavBar);
		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction(
				"ViewNavBarText", "&Text Only") {
			public void actionPerformed(ActionEvent e) {
				// Each mode choice sets the button mode, rebuilds the buttons with resetButton,
				// and shows the bar in case None had hidden it.
				m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		});

		menuItem.setSelected(bShowNavBar
				&& iiinavbar.TEXT_ONLY.toString().equals(
						userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction(
				"ViewNavBarImage", "&Image Only") {
			public void actionPerformed(ActionEvent e) {
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		});
		menuItem.setSelected(bShowNavBar
				&& iiinavbar.IMAGE_ONLY.toString().equals(
						userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

		menuItem = actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction(
				"ViewNavBarBoth", "Im&age and Text") {
			public void actionPerformed(ActionEvent e) {
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		});
		// Image and Text is also selected when no mode is stored, matching setupNavBar's default;
		// for example, shown=true with a null mode selects this item.
		menuItem.setSelected(bShowNavBar
				&& (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
						|| userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE).equals(
						iiinavbar.IMAGE_AND_TEXT.toString())));
		actionMgr.addToolbarSubmenu("&View");
	}

	private void createEditActions(iiiactionmanager actionMgr) {
		// The preferences action may be null, and it is added only when present.
		NamedAction a = createEditPreferencesAction();
		if (a != null)
			actionMgr.add("&Edit", a);
	}

	private void createGoActions(iiiactionmanager actionMgr) {
		actionMgr.add("&Go", new iiiaction("Millennium",
				"Millennium Control &Bar") {
			public void actionPerformed(ActionEvent e) {
				doMillennium();
			}
		});

		// The Go menu lists action IDs in the same fixed order as getAllModes, then a separator
		// and BackToBrowse.
		List goMenu = new ArrayList(4);
		goMenu.add(PROCESSPAGEREQUESTS_MODE.getActionID());
		goMenu.add(PAGEREQUESTS_MODE.getActionID());
		goMenu.add(MEDIATE_MODE.getActionID());
		goMenu.add(NR_CHECKIN_MODE.getActionID());
		goMenu.add(NR_VIEW_MODE.getActionID());
		goMenu.add(NR_STAT_MODE.getActionID());

		goMenu.add("Separator");
		goMenu.add("BackToBrowse");
		actionMgr.createMenu("&Go", goMenu);
	}

	private void createAdminActions(iiiactionmanager actionMgr) {
		actionMgr.add("&Admin", new iiiaction("SetInitials", "&Set Initials") {
			public void actionPerformed(ActionEvent e) {
				setInitials();
				// Disables itself after prompting; afterVisible sets the Set and Clear enabled
				// states by whether a user is logged in.
				setEnabled(false);
			}
		});

		actionMgr.add("&Admin", new iiiaction("ClearInitials",
				"&Clear Initials") {
			public void actionPerformed(ActionEvent e) {
				// Replaces the current user with a no-argument user and then prompts for initials
				// at once.
				user.setCurrentUser(new user());
				setInitials(); // show initials dialog on clear
			}
		});
		
		actionMgr.add("&Admin", new CheckBusyAction(this));

		// Optional actions are null-checked and left out when absent.
		NamedAction a = createLoginManagerAction();
		if (a != null)
			actionMgr.add("&Admin", a);

		createInitialsManagerAction(actionMgr);

		a = createSettingsAction();
		if (a != null)
			actionMgr.add("&Admin", a);

		actionMgr.addSeparator("&Admin");
		createAdminParametersActions(actionMgr);
	}

	protected void preferencesUpdated() {
		super.preferencesUpdated();
		updateNavBar();
		updateModeName();
	}

	/**
	 * Besides the shared refreshes, calls managerOptionsChanged on the default mode only; NRMode's
	 * version is empty and none of the shown subclasses override it.
	 */
	protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView) {
		super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
		milprinter.updatePrinterInfo();
		updateNavBar();
		updateModeName();
		PROCESSPAGEREQUESTS_MODE.managerOptionsChanged();
	}

	/**
	 * Keeps the mode label and the View menu check item in step with SHOW_CURRENT_MODE.
	 */
	private void updateModeName() {
		boolean bShowModeName = getUserOptions().getBooleanValue(
				OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(bShowModeName);
		m_currentModeItem.setSelected(bShowModeName);
	}

	private void updateNavBar() {
		m_IIINavBar.resetButton();
		m_IIINavBar.revalidate();
	}

	protected void setTableTooltipsEnabled(boolean b) {
		super.setTableTooltipsEnabled(b);
		printclaimpanel.setTableToolTipEnabled(b);
	}

	/**
	 * Lays out and repaints this panel and then the frame, so changes to the card or nav bar show
	 * at once.
	 */
	public void refreshView() {
		invalidate();
		validate();
		repaint();
		m_Frame.invalidate();
		m_Frame.validate();
		m_Frame.repaint();
	}

	protected void doSettings() {
		// Creation is locked so two calls cannot build two dialogs; the later calls run outside
		// the lock on the shared instance.
		synchronized (this) {
			if (m_settingsPanel == null) {
				String sUsername = login.instance().getUsername();
				m_settingsPanel = new MilNRSettingsPanel(sUsername);
			}
		}

		m_settingsPanel.changeSettings();
		// Opens the dialog on the tab for the active mode.
		m_settingsPanel.selectTab(m_currentMode);
		m_settingsPanel.showDialog(m_Frame);
	}

	public void doExit() {
		// check if current mode can exit right now
		if (m_currentMode.exit()) {
			setVisible(false);
			// may be some things still going on. just use default exit
			super.doExit();
		}
	}

	public void requestFocus() {
		super.requestFocus();
		// m_currentMode is null until the first successful changeMode.
		if (m_currentMode != null)
			m_currentMode.requestFocus();
	}

	/**
	 * Switches modes in two steps: the current mode must agree to exit, and only a successful
	 * enter replaces m_currentMode. For example, going from Mediate to Statistics calls quit on
	 * the mediate panel and removes its actions, then builds the statistics panel if needed,
	 * installs its actions and shows its card. If exit succeeds but enter returns false, the old
	 * mode stays recorded as current even though it has already exited.
	 */
	protected boolean changeMode(NRMode newMode) {
		if (m_currentMode != null && !m_currentMode.exit()) {
			return false;
		}
		boolean result = newMode.enter();
		if (result)
			m_currentMode = newMode;
		return result;
	}

	public void setAuthorization() {
		super.setAuthorization();
		// Field initializers run after the superclass constructor, so these checks guard against a
		// call made before the mode fields are set.
		if (MEDIATE_MODE != null) {
			MEDIATE_MODE.setAuthorization();
		}
		if (PAGEREQUESTS_MODE != null) {
			PAGEREQUESTS_MODE.setAuthorization();
		}
		if (PROCESSPAGEREQUESTS_MODE != null) {
			PROCESSPAGEREQUESTS_MODE.setAuthorization();
		}
		if (NR_CHECKIN_MODE != null) {
			NR_CHECKIN_MODE.setAuthorization();
		}
		if (NR_VIEW_MODE != null) {
			NR_VIEW_MODE.setAuthorization();
		}
		if (NR_STAT_MODE != null) {
			NR_STAT_MODE.setAuthorization();
		}
	}

	/**
	 * Define the modes of operation for this client. Note: All modes MUST be
	 * instances of NRMode
	 */

	NRMode MEDIATE_MODE = new MediateMode();

	/**
	 * Each mode field is created with this panel, but its panel is built only when start or
	 * getPanel first runs.
	 */
	NRMode PAGEREQUESTS_MODE = new PageRequestsMode();

	NRMode PROCESSPAGEREQUESTS_MODE = new ProcessPageRequestsMode();

	NRMode NR_CHECKIN_MODE = new NRCheckinMode();

	NRMode NR_VIEW_MODE = new NRViewMode();

	NRMode NR_STAT_MODE = new NRStatMode();

	private NRMode m_currentMode;

	/**
	 * Returns a new list on each call, in the same order as the Go menu.
	 */
	public List getAllModes() {
		List modes = new ArrayList();
		modes.add(PROCESSPAGEREQUESTS_MODE);
		modes.add(PAGEREQUESTS_MODE);
		modes.add(MEDIATE_MODE);
		modes.add(NR_CHECKIN_MODE);
		modes.add(NR_VIEW_MODE);
		modes.add(NR_STAT_MODE);
		return modes;
	}

	/**
	 * Base for every mode. A subclass supplies the card name and a factory for the panel, and this
	 * class builds that panel once, shows it as a card on enter and removes its actions on exit.
	 * Subclasses wrap enter and exit to install actions or quit their panel around these steps.
	 */
	protected abstract class NRMode extends milmainpanel.AppModeImpl {

		/**
		 * Created once by start and never cleared, so createPanel runs at most once per mode.
		 */
		private SwingWorker im_worker;

		private iiipanel im_panel;

		protected NRMode(OptionKey optionKey, String sActionID,
				String sActionName, String sDesc) {
			super(optionKey, sActionID, sActionName, sDesc);
		}

		/**
		 * Synchronized together with getPanel so that two callers cannot create two workers.
		 */
		public synchronized void start() {
			if (im_worker == null) {
				// build the mode's panel in the background
				im_worker = new SwingWorker() {
					public Object construct() {
						return createPanel();
					}
				};
				im_worker.start();
			}
		}

		protected abstract String getCardName();

		protected abstract iiipanel createPanel();

		public synchronized iiipanel getPanel() {
			if (im_panel == null) {
				start();
				// Takes the panel the worker constructed; start runs first in case the mode was
				// never started, as holds for all but the default mode.
				im_panel = (iiipanel) im_worker.get();
				// Added once under the card name that enter later passes to showCard.
				m_CardPanel.add(getCardName(), im_panel);
			}
			return im_panel;
		}

		public void requestFocus() {
			getPanel().requestFocus();
		}

		/**
		 * A mode whose panel is not built yet is skipped; createPanel sets authorization when it
		 * builds the panel anyway.
		 */
		public void setAuthorization() {
			if (im_panel != null)
				im_panel.setAuthorization();
		}

		/**
		 * Shows the card, sets the mode label and the nav bar state, refreshes and moves focus;
		 * the base version always returns true.
		 */
		public boolean enter() {
			m_CardPanel.showCard(getCardName());
			getModeLabel().setText(getDescription());
			m_IIINavBar.setCurrState(getActionID());
			refreshView();
			requestFocus();
			return true;
		}

		/**
		 * Removes the panel's actions only if a panel exists and an action manager is registered;
		 * it always returns true. The subclass versions call getPanel first, so exiting a mode
		 * that was never built builds its panel.
		 */
		public boolean exit() {
			if (im_panel != null && iiiactionmanager.hasManager(MilNRPanel.this)) {
				im_panel.removeActions(
						iiiactionmanager.getManager(MilNRPanel.this));
			}
			return true;
		}

		public void managerOptionsChanged() {
		}

	}

	private class MediateMode extends NRMode {

		/**
		 * Localized description shown in the mode label by enter.
		 */
		public final String NAME = milmainpanel.m_String.getString("Mediate Request");

		private MediateMode() {
			super(OptionKey.NONRETURN_MEDIATE_MODE, "&Mediate Requests",
					"&Mediate Requests", "Mediate Requests");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("&Mediate Requests");
		}

		protected iiipanel createPanel() {
			NRMediateRequestsPanel panel = new NRMediateRequestsPanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}

		public String getDescription() {
			return NAME;
		}

		public boolean enter() {
			return enter(true);
		}

		/**
		 * Installs the panel's actions before showing it; the panel's load runs only when loadView
		 * is true, and the no-argument enter passes true.
		 */
		public boolean enter(boolean loadView) {
			NRMediateRequestsPanel panel = (NRMediateRequestsPanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			if (loadView)
				panel.load();
			return super.enter();
		}

		public boolean exit() {
			NRMediateRequestsPanel panel = (NRMediateRequestsPanel) getPanel();
			panel.quit();
			return super.exit();
		}
	}

	private class PageRequestsMode extends NRMode {

		private PageRequestsMode() {
			super(OptionKey.NONRETURN_PGREQUEST_MODE, "&Print Paged Requests",
					"&Print Paged Requests", "Print Paged Requests");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("&Print Paged Requests");
		}

		protected iiipanel createPanel() {
			NRPageRequestsModePanel panel = new NRPageRequestsModePanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}

		/**
		 * Installs the actions and calls initTablePanel on every entry, then runs the shared enter
		 * steps.
		 */
		public boolean enter() {
			NRPageRequestsModePanel panel = (NRPageRequestsModePanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			panel.initTablePanel();
			return super.enter();
		}

		/**
		 * Calls quit on the panel before the base removes its actions.
		 */
		public boolean exit() {
			NRPageRequestsModePanel panel = (NRPageRequestsModePanel) getPanel();
			panel.quit();
			return super.exit();
		}
	}

	private class ProcessPageRequestsMode extends NRMode {

		private ProcessPageRequestsMode() {
			super(OptionKey.NONRETURN_PROCESSPGREQUEST_MODE, "Process Paged Req&uests",
					"Process Paged Req&uests", "Process Paged Requests");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("Process Paged Req&uests");
		}

		protected iiipanel createPanel() {
			NRFillRequestPanel panel = new NRFillRequestPanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}

		/**
		 * Installs the actions and calls initTablePanel on each entry, so re-entering after login
		 * or timeout runs it again.
		 */
		public boolean enter() {
			NRFillRequestPanel panel = (NRFillRequestPanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			panel.initTablePanel();
			return super.enter();
		}

		public boolean exit() {
			NRFillRequestPanel panel = (NRFillRequestPanel) getPanel();
			panel.quit();
			return super.exit();
		}
	}

	private class NRCheckinMode extends NRMode {

		private NRCheckinMode() {
			super(OptionKey.NONRETURN_CHECKIN_MODE, "&Checkin Requests",
					"&Checkin Requests", "Checkin Requests");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("&Checkin Requests");
		}

		protected iiipanel createPanel() {
			NRCheckinRequestPanel panel = new NRCheckinRequestPanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}

		/**
		 * Unlike the paged modes, this mode calls no table setup on entry; it only installs
		 * actions before showing the card.
		 */
		public boolean enter() {
			NRCheckinRequestPanel panel = (NRCheckinRequestPanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			return super.enter();
		}

		public boolean exit() {
			NRCheckinRequestPanel panel = (NRCheckinRequestPanel) getPanel();
			panel.quit();
			return super.exit();
		}
	}

	private class NRViewMode extends NRMode {
		private NRViewMode() {
			super(OptionKey.NONRETURN_VIEW_MODE, "Vie&w Requests", "Vie&w Requests",
					"View Requests");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("Vie&w Requests");
		}

		protected iiipanel createPanel() {
			NRViewRequestPanel panel = new NRViewRequestPanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}

		/**
		 * Installs the panel's actions and then shows the card.
		 */
		public boolean enter() {
			NRViewRequestPanel panel = (NRViewRequestPanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			return super.enter();
		}

		public boolean exit() {
			NRViewRequestPanel panel = (NRViewRequestPanel) getPanel();
			panel.quit();
			return super.exit();
		}

	}

	private class NRStatMode extends NRMode {
		private NRStatMode() {
			super(OptionKey.NONRETURN_STAT_MODE, "&Statistics", "&Statistics",
					"Statistics");
		}

		protected String getCardName() {
			return milstring.getInstance().getString("&Statistics");
		}

		protected iiipanel createPanel() {
			NRStatPanel panel = new NRStatPanel();
			panel.setAuthorization();
			panel.startPanel();
			return panel;
		}
		
		/**
		 * Installs the statistics panel's actions before the base shows its card.
		 */
		public boolean enter() {
		    NRStatPanel panel = (NRStatPanel) getPanel();
			panel.setupActions(iiiactionmanager.getManager(MilNRPanel.this));
			return super.enter();
		}
		
		/**
		 * Calls quit on the panel and then lets the base remove its actions; the result is always
		 * true.
		 */
		public boolean exit() {		
		    NRStatPanel panel = (NRStatPanel) getPanel();
			panel.quit();
			return super.exit();
		}	
	}

}
