/*
 * Hosts two working modes, each of which builds its content panel once on a background worker and
 * shows it as a card in a shared card panel. init creates the card panel and navigation bar, and
 * beforeVisible installs the toolbar, builds the menus through the action manager, lays out the
 * panel and enters the load mode. afterVisible sets the current user from the login options and
 * sets which permission actions are enabled. changeMode asks the current mode to exit before
 * entering the new one, so a mode that refuses to exit keeps control. Preference and login-manager
 * updates re-sync the navigation bar, mode label and table tooltips with their View menu check
 * items.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class MilTextToHoldPanel extends milmainpanel {
	public String getApplicationName() {
		return m_String.getString("$SYSTEM_TYPE Match Data Management");
	}

	public void init() {
		super.init();

		// The card panel must exist before any mode calls getPanel, because getPanel adds each
		// built panel to it as a card.
		m_CardPanel = new CardPanel();
		m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		m_IIINavBar = new iiinavbar();

		milaboutpanel.setDefault("$SYSTEM_TYPE Match Data Management",
								  version.MILMATCHDATAVERSION);
	}

	protected boolean beforeVisible() {
		super.beforeVisible();

		// Menus are built by setupActions before the navigation bar is filled and before the first
		// mode is entered, so the load mode's panel adds its actions to menus that already exist.
		m_Frame.setToolbar(new iiitoolbar());
		m_Frame.setNavigationBar(m_IIINavBar);
		m_Frame.setIiipanel(this);
		setupActions();
		pack();
		setupNavBar();
		if (!getLoginOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR))
			hideNavBar();
		m_Frame.pack();

		// The frame is packed first, then the panel starts in the load mode.
		changeMode(m_MatchLoadMode);

		return true;
	}

	protected void afterVisible() {
		loginOptions managerOpts = getLoginOptions();
		login.LoginPasswordSettings loginSettings =
			login.instance().getLoginPasswordSettings();

		if (loginSettings.getShowWhenPasswordExpires())
			showPasswordExpirationWarning();

		// With no user set, the panel either prompts for initials or logs in silently from stored
		// initials and password. If the user constructor throws IllegalArgumentException, it is
		// ignored and the session stays without a user.
		if (user.getCurrentUser().isNobody()) {
			if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
				setInitials();
			} else {
				String initials = managerOpts.getValue(OptionKey.INITIALS);
				String password = managerOpts.getValue(OptionKey.PASSWORD);

				if (initials != null && initials.length() > 0) {
					try {
						user.setCurrentUser(new user(initials, password));
					} catch (IllegalArgumentException e) {}
				}
			}
		}

		// The two permission actions are always enabled opposite to each other: Clear when a user
		// is set, Set when none is.
		if (iiiactionmanager.hasManager(this)) {
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

			if (!user.getCurrentUser().isNobody()) {
				actionMgr.setEnabled("SetPermissions", false);
				actionMgr.setEnabled("ClearPermissions", true);
			} else {
				actionMgr.setEnabled("SetPermissions", true);
				actionMgr.setEnabled("ClearPermissions", false);
			}
		}

		// Authorization is refreshed after the user is settled, so both modes see the final user.
		refreshView();
		setAuthorization();
		requestFocus();

		super.afterVisible();
	}

	protected boolean timedOut() {
		// The panel returns to the load mode only when the superclass allows quitting; a mode that
		// refuses to exit makes the result false.
		boolean bQuitOK = super.timedOut();
		if (bQuitOK) {
			bQuitOK = changeMode(m_MatchLoadMode);
		}
		return bQuitOK;
	}

	private void setupNavBar() {
		iiinavbar navBar = m_IIINavBar;

		// A missing or unrecognised stored mode falls back to image and text, because the default
		// is set before the string is compared with each constant's toString.
		String sMode = getLoginOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
		if (sMode != null) {
			if (sMode.equals(iiinavbar.TEXT_ONLY.toString()))
				mode = iiinavbar.TEXT_ONLY;
			else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString()))
				mode = iiinavbar.IMAGE_ONLY;
		}
		navBar.setButtonMode(mode);

		navBar.add(new iiinavaction("Default", "Millennium",
									"$SYSTEM_TYPE", "$SYSTEM_TYPE",
									"$SYSTEM_TYPE", "millennium.gif") {
			// The current navigation state is saved and restored around doMillennium, so the
			// selected button does not change.
			public void actionPerformed(ActionEvent e) {
				String sState = m_IIINavBar.getCurrState();
				doMillennium();
				m_IIINavBar.setCurrState(sState);
			}
		});

		// A mode gets a navigation item only when it is enabled.
		if (m_MatchLoadMode.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", m_MatchLoadMode.getActionID(),
												m_MatchLoadMode.getActionName(),
												m_MatchLoadMode.getActionName(),
												m_MatchLoadMode.getActionName(),
									getManagerOption(OptionKey.SER_ELECTRONICHOLDINGS_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(m_MatchLoadMode);
				}
			});
		}

		if (m_MatchEditMode.isEnabled()) {
			navBar.addMenuItem(new iiinavaction("Default", m_MatchEditMode.getActionID(),
												m_MatchEditMode.getActionName(),
												m_MatchEditMode.getActionName(),
												m_MatchEditMode.getActionName(),
									getManagerOption(OptionKey.SER_MATCHEDIT_IMG)) {
				public void actionPerformed(ActionEvent e) {
					changeMode(m_MatchEditMode);
				}
			});
		}

		navBar.startPanel();
	}

	public void pack() {
		// removeAll clears the old children first, so repeated pack calls leave the card panel as
		// the only child, filling the center.
		removeAll();
		setLayout(new BorderLayout());
		add(m_CardPanel, BorderLayout.CENTER);
	}

	public synchronized void repaint() {
		// Repaints go to the whole frame, and are skipped while m_Frame is still null.
		if (m_Frame != null)
			m_Frame.repaint();
	}

	public void showNavBar() {
		m_IIINavBar.setVisible(true);
		revalidate();
	}

	public void hideNavBar() {
		m_IIINavBar.setVisible(false);
		revalidate();
	}

	public JLabel getModeLabel() {
		return m_Frame.getModeLabel();
	}

	private void setupActions() {
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		MilActions.getInstance().createCommonActions(this);
		createFileActions(actionMgr);
		createEditActions(actionMgr);
		createViewActions(actionMgr);
		createAdminActions(actionMgr);
		createGoActions(actionMgr);
	}

	private void createFileActions(iiiactionmanager actionMgr) {
		actionMgr.createMenu(iiiactionmanager.FILE_MENU);
		actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
		actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");

		actionMgr.add(iiiactionmanager.FILE_MENU, new iiiaction("Exit", "E&xit") {
			public void actionPerformed(ActionEvent e) {
				if (confirmExit())
					doExit();
			}
		});
	}

	/**
	 * Each check item and radio item starts from the stored login options. None is selected when
	 * the bar is hidden. Text Only or Image Only is selected when the bar is shown and the stored
	 * mode matches. Image and Text is selected when the bar is shown and the stored mode is null
	 * or matches.
	 */
	protected void createViewActions(iiiactionmanager actionMgr) {
		super.createViewActions(actionMgr);

		loginOptions userOpts = getLoginOptions();
		m_currentModeItem = actionMgr.add(iiiactionmanager.VIEW_MENU,
			new iiiaction("ViewMode", "&Current Mode") {
			public void actionPerformed(ActionEvent e) {
				// The label follows the item's selected state as it is after the click.
				getModeLabel().setVisible(((AbstractButton)e.getSource()).isSelected());
			}
		}, false, true);
		m_currentModeItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

		actionMgr.createRadioSubMenu(iiiactionmanager.VIEW_MENU, "&Navigation Bar");

    	boolean bShowNavBar = userOpts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
		actionMgr.addAndSetSelection("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None") {
			public void actionPerformed(ActionEvent e) {
				hideNavBar();
			}
		}, !bShowNavBar);
		actionMgr.addAndSetSelection("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only") {
			public void actionPerformed(ActionEvent e) {
				m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		}, bShowNavBar && iiinavbar.TEXT_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
		actionMgr.addAndSetSelection("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only") {
			public void actionPerformed(ActionEvent e) {
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		}, bShowNavBar && iiinavbar.IMAGE_ONLY.toString().equals(userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text") {
			public void actionPerformed(ActionEvent e) {
				m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
				m_IIINavBar.resetButton();
				showNavBar();
			}
		}, bShowNavBar && (userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
				|| userOpts.getValue(OptionKey.NAVIGATION_BAR_MODE).equals(iiinavbar.IMAGE_AND_TEXT.toString())));

		m_tableToolTipItem = actionMgr.add(iiiactionmanager.VIEW_MENU,
										   new iiiaction("ViewTableTooltips",
														 "Tab&le Tooltips") {
			public void actionPerformed(ActionEvent e) {
				boolean bEnabled = ((AbstractButton)e.getSource()).isSelected();
				enabledTableToolTip(bEnabled);
			}
		}, false, true);
		m_tableToolTipItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_TABLE_TOOLTIPS));
	}

	private void createEditActions(iiiactionmanager actionMgr) {
		NamedAction editAction = createEditPreferencesAction();
		if (editAction != null)
			actionMgr.add(iiiactionmanager.EDIT_MENU, editAction);
	}

	private void createGoActions(iiiactionmanager actionMgr) {
		actionMgr.add(iiiactionmanager.GO_MENU, new iiiaction("Millennium",
						"Millennium &Control Bar") {
			public void actionPerformed(ActionEvent e) {
				doMillennium();
			}
		});

		// The Go menu is laid out from this ordered list of action IDs, with "Separator" between
		// the mode entries and the browse entry.
		List goMenu = new ArrayList(7);
		goMenu.add(m_MatchLoadMode.getActionID());
		goMenu.add(m_MatchEditMode.getActionID());
		goMenu.add("Separator");
		goMenu.add("BackToBrowse");
		actionMgr.createMenu(iiiactionmanager.GO_MENU, goMenu);
	}

	private void createAdminActions(iiiactionmanager actionMgr) {
		// Set and Clear Permissions exist only when this check passes; afterVisible then enables
		// one of them.
		if (displaySetAndClearPermissionsOptions()) {
			actionMgr.add("&Admin", new iiiaction("SetPermissions", "&Set Permissions") {
				public void actionPerformed(ActionEvent e) {
					setInitials();
				}
			});

			actionMgr.add("&Admin", new iiiaction("ClearPermissions", "&Clear Permissions") {
				public void actionPerformed(ActionEvent e) {
					clearInitials();
					requestFocus();
				}
			});
		}

		actionMgr.add("&Admin", new CheckBusyAction(this));

		NamedAction loginAction = createLoginManagerAction();
		if (loginAction != null)
			actionMgr.add("&Admin", loginAction);

		// Add an "ERM" menu item for editing each multivarfield list.
		Set rectypes = multivarfield.getRecordTypes();
		// One ERM item is made for each record type and tag pair, and the list file name serves as
		// the action ID.
		Iterator iterator = rectypes.iterator();
		while (iterator.hasNext()){
			RecordType rectype = (RecordType) iterator.next();
			List tags = multivarfield.getTags(rectype);
			int cnt = tags.size();
			for (int j = 0; j < cnt; ++j) {
				String tag = (String) tags.get(j);
				final String filename = multivarfield.getFilename(rectype,tag);

				final String title;
				// %0 takes the record type's display name and %1 the field's name for that tag.
				title = milstring.getInstance().format("Edit %0 %1 List",
								 new Object[] { rectype.getDisplay(),
								 varflds.getInstance().getName(rectype, tag) });

				actionMgr.add("&ERM",
							  new iiiaction(filename, title) {
								  public void actionPerformed(ActionEvent e) {
									  genrecpanel recordPanel = new genrecpanel();
									  // If the file cannot be loaded, no dialog opens. The lists
									  // are refreshed only after showDialog returns.
									  if (!recordPanel.loadFile("multivarfield", filename, title))
										  return;
									  recordPanel.start();
									  recordPanel.showDialog(getTopLevelFrame());
									  multivarfield.refresh();
								  }
							  }
				);
			}
		}
	}

	protected void preferencesUpdated() {
		super.preferencesUpdated();

		updateNavBar();
		updateModeName();
		updateToolTip();
	}

	protected void loginManagerUpdated(boolean refreshModesAndApps) {
		super.loginManagerUpdated(refreshModesAndApps);

		// A login-manager change also notifies the load mode, on top of the same re-sync done for
		// preference changes.
		updateNavBar();
		updateModeName();
		updateToolTip();

		m_MatchLoadMode.managerOptionsChanged();
	}

	private void updateModeName() {
		// The mode label and its View menu check item are set from one option value, so they
		// cannot disagree.
		boolean bShowModeName = getLoginOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
		getModeLabel().setVisible(bShowModeName);

		m_currentModeItem.setSelected(bShowModeName);
	}

	private void updateToolTip() {
		boolean bShowToolTip = getLoginOptions().getBooleanValue(OptionKey.SHOW_TABLE_TOOLTIPS);
		enabledTableToolTip(bShowToolTip);

		m_tableToolTipItem.setSelected(bShowToolTip);
	}

	private void updateNavBar() {
		m_IIINavBar.resetButton();

		m_IIINavBar.revalidate();
	}

	private void enabledTableToolTip(boolean bEnabled) {
		// The tooltip setting is applied to both table classes through static calls, so it affects
		// every table of those types.
		BasicTable.enableTooltips(bEnabled);
		printclaimpanel.setTableToolTipEnabled(bEnabled);
	}

	public void refreshView() {
		invalidate();
		validate();
		repaint();
		m_Frame.invalidate();
		m_Frame.validate();
		m_Frame.repaint();
	}

	public void doExit() {
		// The panel is hidden and the app exits only if the current mode agrees to exit.
		if (m_currentMode.exit()) {
			setVisible(false);
			super.doExit();
		}
	}

	public void requestFocus() {
		super.requestFocus();

		// Focus goes to the current mode's panel, which is created here if it has not been built
		// yet.
		if (m_currentMode != null)
			m_currentMode.requestFocus();
	}

	/**
	 * Switching from load to edit first runs the load mode's exit, which quits its panel and
	 * removes its actions, then runs the edit mode's enter. If enter returns false, m_currentMode
	 * is not changed even though the old mode has already exited. Changing to the mode already
	 * current exits and re-enters it. On the first call m_currentMode is null, so the new mode is
	 * simply entered.
	 */
	protected boolean changeMode(TextToHoldMode newMode) {
		if (m_currentMode != null)
			if (!m_currentMode.exit())
			return false;

		boolean result = newMode.enter();
		if (result)
			m_currentMode = newMode;

		return result;
	}

	public void setAuthorization() {
		super.setAuthorization();

		// The null checks cover calls made before the mode field initializers have run, such as
		// during superclass construction.
		if (m_MatchLoadMode != null)
			m_MatchLoadMode.setAuthorization();
		if (m_MatchEditMode != null)
			m_MatchEditMode.setAuthorization();
	}

	/**
	 * Each mode owns one worker and one panel. start launches createPanel on a background thread,
	 * once only. getPanel waits for the result and adds it to the card panel under getCardName the
	 * first time. Both methods are synchronized, so concurrent callers cannot create two workers
	 * or add the card twice.
	 */
	protected abstract class TextToHoldMode extends AppModeImpl {
		private SwingWorker im_worker;
		private iiipanel im_panel;

		public synchronized void start() {
			if (im_worker == null) {
				im_worker = new SwingWorker() {
					public Object construct() { return createPanel(); }
				};
				im_worker.start();
			}
		}

		public synchronized iiipanel getPanel() {
			if (im_panel == null) {
				start();
				// get blocks until the worker's construct has returned the panel.
				im_panel = (iiipanel)im_worker.get();
				m_CardPanel.add(getCardName(), im_panel);
			}
			return im_panel;
		}

		public void requestFocus() {
			getPanel().requestFocus();
		}

		public void setAuthorization() {
			if (im_panel != null)
				im_panel.setAuthorization();
		}

		public boolean enter() {
			// The panel is fetched first so its card exists before showCard selects it; its
			// actions are installed after the view is refreshed.
			iiipanel panel = getPanel();
			m_CardPanel.showCard(getCardName());
			getModeLabel().setText(getDescription());
			m_IIINavBar.setCurrState(getActionID());
			refreshView();
			panel.setupActions(iiiactionmanager.getManager(MilTextToHoldPanel.this));
			requestFocus();
			return true;
		}

		public boolean exit() {
			// The panel's actions are removed only if the panel was built and an action manager
			// exists. Exit itself never refuses.
			if (im_panel != null && iiiactionmanager.hasManager(MilTextToHoldPanel.this))
				im_panel.removeActions(iiiactionmanager.getManager(MilTextToHoldPanel.this));
			return true;
		}

		protected abstract String getCardName();
		protected abstract iiipanel createPanel();

		protected TextToHoldMode(OptionKey optionKey, String sActionID,
						   String sActionName, String sDesc) {
			super(optionKey, sActionID, sActionName, sDesc);
		}

		public void managerOptionsChanged() {}
	}

	private class MatchLoadMode extends TextToHoldMode {
		protected String getCardName() { return "CoverageLoad"; }
		protected iiipanel createPanel() {
			ElectronicHoldings panel = new ElectronicHoldings();
			panel.setAuthorization();
			return panel;
		}

		public boolean enter() {
			return super.enter();
		}

		/**
		 * getPanel builds the panel even if this mode was never shown, so quit always has a panel
		 * to act on. quit runs before the base exit removes its actions.
		 */
		public boolean exit() {
			ElectronicHoldings panel = (ElectronicHoldings)getPanel();
			panel.quit();
			return super.exit();
		}

		private MatchLoadMode() {
			super(OptionKey.COVERAGE_LOAD_MODE, "Coverage &Load",
				  "Coverage &Load", "Coverage Load");
		}
	}

	private class MatchEditMode extends TextToHoldMode {
		protected String getCardName() { return "CoverageEdit"; }
		protected iiipanel createPanel() {
			MatchEditPanel panel = new MatchEditPanel();
			panel.setAuthorization();
			return panel;
		}

		public boolean enter() {
			return super.enter();
		}

		/**
		 * Same order as the load mode: build the panel if needed, quit it, then remove its
		 * actions.
		 */
		public boolean exit() {
			MatchEditPanel panel = (MatchEditPanel)getPanel();
			panel.quit();
			return super.exit();
		}

		private MatchEditMode() {
			super(OptionKey.COVERAGE_EDIT_MODE, "Coverage &Edit",
				  "Coverage &Edit", "Coverage Edit");
		}
	}

	/**
	 * Both modes are created with the panel but have no worker until first used. m_currentMode
	 * stays null until the first successful changeMode.
	 */
	private     TextToHoldMode m_MatchLoadMode = new MatchLoadMode();
	private     TextToHoldMode m_MatchEditMode = new MatchEditMode();
	private     TextToHoldMode m_currentMode;
	private     CardPanel m_CardPanel;
	private     iiinavbar m_IIINavBar;
	private     AbstractButton m_currentModeItem;
	private     AbstractButton m_tableToolTipItem;
}
