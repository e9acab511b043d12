/*
 * Builds and runs the main Symposia window: it registers Symposia factories on shared classes,
 * starts one background loader per mode panel, and switches among those panels in a card layout.
 * init creates the card panel and navigation bar, beforeVisible attaches them to the frame, builds
 * the menus and enters admin mode, and afterVisible checks the system and settles the current
 * user, so that order is needed. Each mode has a loader, a synchronized getter that takes the
 * loader's panel once and adds it as a card, and a do method that shows the card, sets the mode
 * label and installs the panel's actions. m_currentMode is the state these share, and every switch
 * goes through doQuitMode so the old mode can refuse or give up its actions first.
 */
package com.taltalix.symposia;

import com.taltalix.AppMode;
import com.taltalix.BrowseTab;
import com.taltalix.CardPanel;
import com.taltalix.CheckBusyAction;
import com.taltalix.CopyRecordAction;
import com.taltalix.DeleteRecordAction;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSRangePanel;
import com.taltalix.MilActions;
import com.taltalix.MilSettingsPanel;
import com.taltalix.NamedAction;
import com.taltalix.NewRecord;
import com.taltalix.NewRecordModel;
import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.WebOptionsPanel;
import com.taltalix.security.authfunc;
import com.taltalix.browse;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.editrec;
import com.taltalix.eo;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiinavbar;
import com.taltalix.iiioptfile;
import com.taltalix.iiipanel;
import com.taltalix.iiitoolbar;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.ils.DefaultILSBuilder;
import com.taltalix.ils.ILSActionManager;
import com.taltalix.ils.ILSParentEditor;
import com.taltalix.ils.ILSTabManager;
import com.taltalix.jload.JLoadPanel;
import com.taltalix.jload.JLoadType;
import com.taltalix.login;
import com.taltalix.messages.MessagesEditor;
import com.taltalix.metadata.MetaData;
import com.taltalix.milaboutpanel;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.iiinavaction;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.symposia.vocab.VocabEditor;
import com.taltalix.symposia.vocab.Vocabulary;
import com.taltalix.symposia.weblog.SymWeblogPanel;
import com.taltalix.user;
import com.taltalix.urlcheck.URLCheckPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * The main window for the Symposia application
 */

public class SymposiaMainPanel extends milmainpanel
    implements BriefDisplay.Factory, NewRecord.Factory {

    /**
     * Used as the About dialog title, the key for the localized application name, the startup
     * progress text, and, cut to its first three letters in lower case, the key handed to the
     * messages editor.
     */
    private static final String APP_NAME = "Symposia";

	/**
	 * Card names: each is used once when the loaded panel is added to m_CardPanel and again by the
	 * matching do method to show it, so both uses must name the same string.
	 */
	private static final String ADMIN_PANEL = "AdminPanel";
	private static final String MEMBER_ADMIN_PANEL = "MemberAdminPanel";
	private static final String URL_CHECK_PANEL = "URLCheckPanel";
	private static final String WEBLOG_PANEL = "WeblogPanel";
    private static final String WEB_MASTER_PANEL = "WebMasterPanel";
    private static final String WEB_OPTIONS_PANEL = "WebOptionsPanel";
    private static final String DATA_EXCHANGE_PANEL = "DataExchangePanel";

    /**
     * Created empty in init, filled with one button per enabled mode in setupNavBar, and handed to
     * the frame in beforeVisible; its visibility and button mode follow the user options.
     */
    iiinavbar m_IIINavBar;

    /**
     * Holds one card per mode panel; cards are added lazily by the get...Panel methods, so a
     * mode's card exists only after that mode has been entered once.
     */
    private CardPanel m_CardPanel;
    /**
     * Built on the first doSettings call and reused by every later call.
     */
    private MilSettingsPanel m_settingsPanel;

    // Admin Panel
    private ILSRangePanel m_AdminPanel;
    /**
     * Each loader is started in init, while its panel field stays null until the getter first
     * takes the loader's result; that is why most methods null-check the panel fields.
     */
    private SwingWorker m_AdminLoader;

    // Member Admin Panel
    private ILSRangePanel m_MemberAdminPanel;
    private SwingWorker m_MemberAdminLoader;

    // URL Check panel
    private iiipanel m_URLCheckPanel;
    /**
     * Left null when URL_CHECK_MODE is not available, which also keeps m_URLCheckPanel null.
     */
    private SwingWorker m_URLCheckLoader;
	
    // Weblog statistics panel
    private iiipanel m_WeblogPanel;
    private SwingWorker m_WeblogLoader;

    // Web Master panel
    private JLoadPanel m_WebMasterPanel;
    private SwingWorker m_WebMasterLoader;

    // Web Options panel
    private WebOptionsPanel m_WebOptionsPanel;
    private SwingWorker m_WebOptionsLoader;

    // Data Exchange panel
    private JLoadPanel m_DataExchangePanel;
    private SwingWorker m_DataExchangeLoader;

    /**
     * View menu checkbox for the mode label; updateModeName keeps its selected state equal to the
     * SHOW_CURRENT_MODE option.
     */
    private iiiaction m_currentModeItem;

    /**
     * Kept so setAuthorization can refresh the action's enabled state after a login change.
     */
    private SystemInfoPanel.ViewAction m_viewSystemInfoActn;

    /**
     * Creates the MainPanel and initializes all the major components.
     */
    public void init() {
        // Base setup runs first, before anything here uses inherited fields such as m_Progress and
        // m_String.
        super.init();

        // Set up registered factories
        authfunc.setFactory(new SymposiaAuthFunc.SymposiaFunctionFactory());
        // The factories are registered through static setters before any loader starts, so panels
        // the loaders build are created after the Symposia factories are in place; this panel
        // itself serves as the brief display and new-record factory.
        browse.setTabFactory(new SymposiaTabFactory());
        editrec.setActionManagerFactory(new SymposiaActionManager.SymposiaFactory());
        DeleteRecordAction.setDefaultHandler(new SymposiaDeleteRecordHandler());
        CopyRecordAction.setDefaultHandler(new SymposiaCopyRecordHandler());
        BriefDisplay.setFactory(this);
        ILSPanel.setDefaultBuilder(new SymposiaILSBuilder());
        NewRecord.setFactory(this);

        // For loading progress indicator
        m_Progress.setMaximum(29);

		// Each loader is started right after it is created, long before any getter asks for its
		// result.
		m_AdminLoader = createAdminLoader();
        m_AdminLoader.start();
		
		m_MemberAdminLoader = createMemberAdminLoader();
        m_MemberAdminLoader.start();
		
		// The URL check loader is only created when that mode is available; otherwise
		// getURLCheckPanel finds no loader and returns null.
		if (URL_CHECK_MODE.isAvailable()) {
			m_URLCheckLoader = createURLCheckLoader();
			m_URLCheckLoader.start();
		}
		m_WeblogLoader = createWeblogLoader();
        m_WeblogLoader.start();

        m_WebMasterLoader = createWebMasterLoader();
        m_WebMasterLoader.start();

        m_WebOptionsLoader = createWebOptionsLoader();
        m_WebOptionsLoader.start();
		
        m_DataExchangeLoader = createDataExchangeLoader();
        m_DataExchangeLoader.start();

        
        m_Progress.setText(m_String.getString("Initializing"), true);
        m_Progress.incrementValue();

        // Create a CardPanel
        m_CardPanel = new CardPanel();
        // Ten-pixel empty margin above the mode panels.
        m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // Layout the panel
        m_Progress.setText(m_String.getString("Setting up Layout"), true);
        m_Progress.incrementValue();
        m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);
        // The bar starts empty here and gets its buttons in setupNavBar, after the actions exist.
        m_IIINavBar = new iiinavbar();
        m_Progress.incrementValue();

        // Set default information for About dialog
        milaboutpanel.setDefault(APP_NAME, "0.1");
    }

    /**
     * Symposiaspecific factory for constructing BrowseTab's.
     * The only tab that is currently available is the Hierarchy tab.
     */
    private static class SymposiaTabFactory implements BrowseTab.Factory {

        /**
         * The Hierarchy tab is offered only to browsers that accept community records.
         */
        public boolean allowsTab(browse browser) {
            return browser.allowsRecordType(RecordType.COMMUNITY);
        }

        public BrowseMode getMode() {
            return BrowseMode.SYMPOSIA;
        }

        public String getTabTitle() {
            return "Hierarchy";
        }

        /**
         * A new SymposiaHierarchyPanel for each call.
         */
        public BrowseTab createTab() {
            return new SymposiaHierarchyPanel();
        }
    }

    /**
     * Symposia-specific implementation.
     */
    private static class SymposiaILSBuilder extends DefaultILSBuilder {
        /**
         * Only digital item records get a parent editor; any other record type gets null.
         */
        public ILSParentEditor createEditor(RecordType rectype) {
            if (rectype == RecordType.DIGITEM) {
                return new SymposiaParentEditor();
            }
            return null;
        }

        /**
         * Tab and action managers are built per model or panel, with no sharing between calls.
         */
        public ILSTabManager createTabManager(ILSModel model) {
            return new SymposiaTabManager(model);
        }

        public ILSActionManager createActionManager(ILSPanel panel) {
            return new SymposiaILSActionManager(panel);
        }
    }

    /**
     * Sets up the menu bar, the actions and the navigation bar, then
     * switches to admin mode.
     */
    protected boolean beforeVisible() {
    	super.beforeVisible();

        m_Progress.setText(m_String.getString("Initializing Menu Bar"), true);
        // Toolbar, navigation bar and this panel are attached to the frame before setupActions,
        // because the View actions add a toolbar submenu and the action manager is looked up for
        // this panel.
        m_Frame.setToolbar(initializeToolbar());
        m_Frame.setNavigationBar(m_IIINavBar);
        m_Frame.setIiipanel(this);
        setupActions();
        m_Progress.incrementValue();

        // This is the pack override below, which puts m_CardPanel in the centre; the frame itself
        // is packed later, once the navigation bar is configured.
        pack();

        m_Progress.incrementValue();

        // The bar is always built and only then hidden if the user turned it off, so the View menu
        // can show it again without rebuilding it.
        setupNavBar();
        if (!getUserOptions().getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR))
            hideNavBar();

        // %0 is filled with APP_NAME, giving a progress line such as Starting Symposia.
        m_Progress.setText(m_String.format("Starting %0", new Object[] { APP_NAME }), true);
        m_Progress.incrementValue();

        m_Frame.pack();

        // Startup lands in admin mode; this is where the admin panel is first taken from its
        // loader and added as a card.
        doAdmin();
        return true;
    }

    /**
     * Sets the user to NOBODY if necessary, refreshes the view and
     * requests the focus.
     */
    protected void afterVisible() {

        // Any failed system check ends startup: the dialog gets a shutdown line, is shown, and the
        // application exits without running the rest of this method, including super.afterVisible.
        milmsgbox errorDlg = verifySystem();
        if (errorDlg != null) {
            errorDlg.addMessage(milstring.getInstance().getString("Initiating client shutdown."));
            errorDlg.showDialog(this);
            doExit();
            return;
        }

        iiioptfile managerOpts = getManagerOptions();
        // Initials are only set when nobody is logged in: the user is either prompted at once
        // (INITIALS_UP_FRONT) or the initials and password stored in the manager options are used.
        if (user.getCurrentUser().isNobody()) {
            if (managerOpts.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
                setInitials();
            }
            else {
                String initials = managerOpts.getValue(OptionKey.INITIALS);
                String password = managerOpts.getValue(OptionKey.PASSWORD);
                // Missing or empty stored initials are skipped; initials the user constructor
                // rejects with IllegalArgumentException are ignored, leaving the current user as
                // nobody.
                if (initials != null && initials.length() > 0) {
                    try {
                        user.setCurrentUser(new user(initials, password));
                    }
                    catch (IllegalArgumentException e) {}   //do nothing
                }
            }
        }

        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Exactly one of Set Initials and Clear Initials ends up enabled, depending on whether a
        // real user is now current.
        if (!user.getCurrentUser().isNobody()) {
            actionMgr.setEnabled("SetInitials", false);
            actionMgr.setEnabled("ClearInitials", true);
        }
        else {
            actionMgr.setEnabled("SetInitials", true);
            actionMgr.setEnabled("ClearInitials", false);
        }

        // Refresh, authorization and focus come after the user is settled, so the panels are
        // authorized for the final user.
        refreshView();
        setAuthorization();
        requestFocus();

        super.afterVisible();
    }

    /**
     * If the user times out, back out to admin mode wherever we are.
     */
    protected boolean timedOut() {
        // The base result is returned either way; the forced quit makes the admin panels quit with
        // forceQuit true, and only when quitting succeeds does the window fall back to admin mode.
        boolean bTimedOut = super.timedOut();
        if (doQuitMode(true))
            doAdmin();
        return bTimedOut;
    }


    /**
     * Make sure this is a Symposia system.
     */
    private milmsgbox verifySystem() {

        // Checks run in order and the first failure returns a dialog describing it; null means
        // every check passed.
        if (!ApplicationContext.Utils.systemIsSymposia()) {
            milmsgbox dlg = new milmsgbox("Error");
            dlg.addMessage(milstring.getInstance().getString("This is not a Symposia system!"));
			return dlg;
        }

        // The system_style value must be exactly symposia; when it is missing the empty default is
        // compared and the check fails.
        if (!eo.getEOString("system_style", "").equals("symposia")) {
            milmsgbox dlg = new milmsgbox("Error");
            dlg.addMessage(milstring.getInstance().getString("The system style is not set!"));
			return dlg;
		}

        // A non-null result is reported as a general root-community line followed by each returned
        // message looked up through milstring.
        String[] errors = verifyRootCommunity();
        if (errors != null) {
            milmsgbox dlg = new milmsgbox("Error");
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("The root community does not exist or is not valid!"));
            for (int i = 0; i < errors.length; i++)
                dlg.addMessage(ms.getString(errors[i]));
            return dlg;
        }

        // Communities and collections must act as parents in child links, and collections and
        // digital items as children; a single mismatch fails the whole check.
        if (!RecordUtils.isParentInChildLink(RecordType.COMMUNITY) || 
            !RecordUtils.isParentInChildLink(RecordType.COLLECTION) ||
            !RecordUtils.isChildInChildLink(RecordType.COLLECTION) ||
            !RecordUtils.isChildInChildLink(RecordType.DIGITEM)) {
            milmsgbox dlg = new milmsgbox("Error");
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("Child linking is not configured correctly!"));
            return dlg;
        }

        // External metadata storage must be supported; this is the last check before success.
        if (MetaData.supportsExternal() == false) {
            milmsgbox dlg = new milmsgbox("Error");
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("External metadata storage is not enabled!"));
            return dlg;
        }

		return null;
	}


    /**
     * Check to see if there's a root community.  If not, create one with default template.
     */
    private String[] verifyRootCommunity() {
        // Returns null when the root community exists and is valid, or was just created; otherwise
        // a one-element array holding a message key that verifySystem looks up.
        ApplicationContext context = ApplicationContext.Registry.lookup();
        // The valid range comes back as two IDs, a low and a high bound; null means no community
        // range is set up at all.
        RecordID[] range = RecordID.Utils.getValidRange(context, RecordType.COMMUNITY);
        if (range == null) {
            return new String[] { "No range exists for community records." };
        }

        // The root community's number is one above the low bound: a range of 500 to 650 puts the
        // root at 501, which is inside the range, so it is read below. With a range of 500 to 500,
        // 501 is past the high bound, so no root exists yet and one is created.
        RecordID rootID = RecordID.Utils.createID(context,
            RecordType.COMMUNITY, range[0].getRecordNumber() + 1);
        if (rootID.getRecordNumber() > range[1].getRecordNumber()) {
            // There isn't a root community record; we need to create it.
            String sDfltTemplate =
                new StringBuffer().append('_').append(RecordType.COMMUNITY.getIdentifier()).toString();
            // The default template name is an underscore followed by the community type's
            // identifier; a null record means the template could not be opened.
            CommunityRecord rec = (CommunityRecord)RecordManager.Utils.openFromTemplate(this,
                RecordType.COMMUNITY, sDfltTemplate);
            if (rec == null) {
                return new String[] { "Couldn't create community from default template." };
            }

            rec.setCommunityTitle("Institution");
            // The only link added points at rootID itself, so once created the root is its own
            // parent, the same rule the else branch checks on an existing root.
            RecordLink.List links = rec.getData().getLinks();
            links.add(RecordLink.createLink(rootID));
            // createRecord returns 0 on success; any other value is reported as a failure to
            // create the root.
            if (RecordUtils.createRecord(rec, this) != 0) {
                return new String[] { "Couldn't create root community." };
            }
        }
        else {
            // We found the root record; make sure it's parented on itself.
            CommunityRecord root = (CommunityRecord)
                RecordManager.Utils.openRead(this, rootID);

            // The record is closed on every path out of this branch, including both failure
            // returns.
            RecordStatus status = root.getStatus();
            if (status.getType() != RecordStatus.OK) {
                root.close();
                return new String[] { "Couldn't read root community: " + status.getMessage() };
            }

            RecordID parentID = root.getParentCommunity();
            // A root whose parent community is any other ID, or null, is rejected.
            if (!rootID.equals(parentID)) {
                root.close();
                return new String[] { "Root community is not its own parent!" };
            }

            root.close();
        }
        

        return null;
    }


    /**
     * Used to initialize the navigation bar when the application starts.
     */
    private void setupNavBar() {
        iiinavbar navBar = m_IIINavBar;
        // A missing or unrecognized mode string falls back to IMAGE_AND_TEXT, the same default the
        // View menu assumes for a null mode.
        String sMode = getUserOptions().getValue(OptionKey.NAVIGATION_BAR_MODE);
        iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
        if (null != sMode) {
            if (sMode.equals(iiinavbar.TEXT_ONLY.toString()))
                mode = iiinavbar.TEXT_ONLY;
            else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString()))
                mode = iiinavbar.IMAGE_ONLY;
        }
        navBar.setButtonMode(mode);
        // The first button is added unconditionally and returns to the Millennium control bar.
        navBar.add(new iiinavaction("Default", "Millennium", "$SYSTEM_TYPE", "$SYSTEM_TYPE", "$SYSTEM_TYPE",
            "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    doMillennium();
                }
            });

    	// Each mode below gets a button only when enabled; its action first asks the current mode
    	// to quit through doQuitMode and switches only if that returns true. The action name fills
    	// all three text arguments, and the image name is read from the manager options.
    	if (ADMIN_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                ADMIN_MODE.getActionID(),
                ADMIN_MODE.getActionName(),
                ADMIN_MODE.getActionName(),
                ADMIN_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_ADMIN_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doAdmin();
                    }
                });
		}
		if (MEMBER_ADMIN_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                MEMBER_ADMIN_MODE.getActionID(),
                MEMBER_ADMIN_MODE.getActionName(),
                MEMBER_ADMIN_MODE.getActionName(),
                MEMBER_ADMIN_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_MEMBER_ADMIN_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doMemberAdmin();
                    }
                });
		}
		if (WEB_OPTIONS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                WEB_OPTIONS_MODE.getActionID(),
                WEB_OPTIONS_MODE.getActionName(),
                WEB_OPTIONS_MODE.getActionName(),
                WEB_OPTIONS_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_WEB_OPTIONS_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doWebOptions();
                    }
                });
		}
        if (WEB_MASTER_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                WEB_MASTER_MODE.getActionID(),
                WEB_MASTER_MODE.getActionName(),
                WEB_MASTER_MODE.getActionName(),
                WEB_MASTER_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_WEB_MASTER_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doWebMaster();
                    }
                });
		}
		if (URL_CHECK_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                URL_CHECK_MODE.getActionID(),
                URL_CHECK_MODE.getActionName(),
                URL_CHECK_MODE.getActionName(),
                URL_CHECK_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_URLCHECK_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doURLReport();
                    }
                });
		}
    	if (WEBLOG_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                WEBLOG_MODE.getActionID(),
                WEBLOG_MODE.getActionName(),
                WEBLOG_MODE.getActionName(),
                WEBLOG_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_STATISTICS_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doWeblogReport();
                    }
                });
		}
        if (DATA_EXCHANGE_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavaction("Default",
                DATA_EXCHANGE_MODE.getActionID(),
                DATA_EXCHANGE_MODE.getActionName(),
                DATA_EXCHANGE_MODE.getActionName(),
                DATA_EXCHANGE_MODE.getActionName(),
                getManagerOption(OptionKey.SYM_DATA_EXCHANGE_IMG)) {
                    public void actionPerformed(ActionEvent e) {
                        if (doQuitMode())
                            doDataExchange();
                    }
                });
		}
        
        // The panel is started only after every button has been added.
        navBar.startPanel();
    }

    /**
     * Layout the components of the main window.
     */
    public void pack() {
        // removeAll first, so calling pack again rebuilds the layout with only the card panel
        // instead of adding it twice.
        removeAll();

        setLayout(new BorderLayout());
        add(m_CardPanel, BorderLayout.CENTER);
    }

    /**
     * Overrides Component.repaint() to make sure the parent frame repaints too.
     * This is so that the toolbar and navigation bar will be redrawn during animations.
     */
    public synchronized void repaint() {
        // super.repaint is not called; the request goes to the frame so the toolbar and navigation
        // bar redraw with this panel, and before m_Frame is set the call does nothing.
        if (null != m_Frame)
            m_Frame.repaint();
    }

    public void showNavBar() {
        m_IIINavBar.setVisible(true);
        // revalidate lets the layout reclaim the space the bar occupies, or give it back.
        revalidate();
    }

    public void hideNavBar() {
        m_IIINavBar.setVisible(false);
        revalidate();
    }

    /**
     * Initialize the toolbar for the menu bar.
     */
    private iiitoolbar initializeToolbar() {
        return new iiitoolbar();
    }

    /**
     * Returns the toolbar from the menubar.
     */
    public iiitoolbar getToolbar() {
        // Returns whatever toolbar beforeVisible attached to the frame.
        return m_Frame.getToolbar();
    }

    /**
     * Set-up actions and components for the action manager that will be used by this panel.
     */
    private void setupActions() {
        // Modify the actions that are defined by the base class
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Common actions come first, then the File, Edit, View, Admin and Go menus; the Tools menu
        // gets the vocabulary editor only when a vocabulary is available, then the messages editor
        // and system information view.
        MilActions.getInstance().createCommonActions(this);
        createFileActions(actionMgr);
        createEditActions(actionMgr);
        createViewActions(actionMgr);
        createAdminActions(actionMgr);
        createGoActions(actionMgr);
        Vocabulary vocabulary = Vocabulary.getInstance();
        if (vocabulary.isAvailable()) {
            NamedAction actn = new VocabEditor.EditAction(vocabulary, this);
            actionMgr.add("&Tools", actn);
        }
        // The messages key is APP_NAME's first three letters lower-cased, which gives sym for
        // Symposia.
        actionMgr.add("&Tools", new MessagesEditor.EditAction(APP_NAME.substring(0,3).toLowerCase(), this));
        // The action is kept in a field so setAuthorization can update its enabled state later.
        m_viewSystemInfoActn = new SystemInfoPanel().createViewAction(this);
        actionMgr.add("&Tools", m_viewSystemInfoActn);
    }

    /**
     * Create actions for the File menu.
     */
    private void createFileActions(iiiactionmanager actionMgr) {
        actionMgr.createMenu("&File");
        // The Recent Search and Recent Record submenus are created empty here.
        actionMgr.createSubMenu("&File", "Recent Se&arch");
        actionMgr.createSubMenu("&File", "Recent R&ecord");
        actionMgr.add("&File", new iiiaction("Exit", "E&xit") {
            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        });
    }

    /**
     * Create actions for the View menu.
     */
    protected void createViewActions(iiiactionmanager actionMgr) {
        // Base View actions are added before the Symposia ones.
        super.createViewActions(actionMgr);

        iiioptfile opts = getUserOptions();

        actionMgr.createMenu("&View");
        m_currentModeItem = new iiiaction("ViewMode", "&Current Mode") {
                public void actionPerformed(ActionEvent e) {
                    // Flips the stored setting; updateModeName makes the label and check mark
                    // match it.
                    iiioptfile userOpts = getUserOptions();
                    userOpts.setBooleanValue(OptionKey.SHOW_CURRENT_MODE,
                        !userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));
                    updateModeName();
                }
            };
        // The checkbox starts with the stored SHOW_CURRENT_MODE value.
        actionMgr.addCheckboxAndSetSelection("&View", m_currentModeItem, true,
            opts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

        actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
        // The four Navigation Bar items form a radio group; each stores its choice in the user
        // options first, then applies it to the bar and lays the panel out again.
        AbstractButton menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
            new iiiaction("ViewNavBarNone", "&None") {
                public void actionPerformed(ActionEvent evt) {
                    getUserOptions().setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, false);
                    m_IIINavBar.setVisible(false);
                    validate();
                    repaint();
                }
            });
        // Initial selection: None when the bar is hidden, otherwise the item matching
        // NAVIGATION_BAR_MODE, with a null mode counting as Image and Text, as in setupNavBar.
        boolean bShowNavBar = opts.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
        menuItem.setSelected(!bShowNavBar);
        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
            new iiiaction("ViewNavBarText", "&Text Only") {
                public void actionPerformed(ActionEvent evt) {
                    getUserOptions().setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
                    getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.TEXT_ONLY.toString());
                    m_IIINavBar.setVisible(true);
                    m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
                    validate();
                    repaint();
                }
            });

        menuItem.setSelected(bShowNavBar &&
            iiinavbar.TEXT_ONLY.toString().equals(opts.getValue(OptionKey.NAVIGATION_BAR_MODE)));
        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
            new iiiaction("ViewNavBarImage", "&Image Only") {
                public void actionPerformed(ActionEvent evt) {
                    getUserOptions().setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
                    getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_ONLY.toString());
                    m_IIINavBar.setVisible(true);
                    m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
                    validate();
                    repaint();
                }
            });
        menuItem.setSelected(bShowNavBar &&
            iiinavbar.IMAGE_ONLY.toString().equals(opts.getValue(OptionKey.NAVIGATION_BAR_MODE)));

        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
            new iiiaction("ViewNavBarBoth", "Im&age and Text") {
                public void actionPerformed(ActionEvent evt) {
                    getUserOptions().setBooleanValue(OptionKey.SHOW_NAVIGATION_BAR, true);
                    getUserOptions().setValue(OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_AND_TEXT.toString());
                    m_IIINavBar.setVisible(true);
                    m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
                    validate();
                    repaint();
                }
            });
        menuItem.setSelected(bShowNavBar &&
            (opts.getValue(OptionKey.NAVIGATION_BAR_MODE) == null || opts.getValue(OptionKey.NAVIGATION_BAR_MODE).equals(iiinavbar.IMAGE_AND_TEXT.toString())));

        actionMgr.addToolbarSubmenu("&View");
    }

    /**
     * Create actions for the Edit menu.
     */
    private void createEditActions(iiiactionmanager actionMgr) {

        // createEditPreferencesAction may return null, in which case this adds nothing to the Edit
        // menu.
        NamedAction action = createEditPreferencesAction();
        if (action != null)
            actionMgr.add("&Edit", action);
    }

    /**
     * Create actions for the Go menu
     */
    private void createGoActions(iiiactionmanager actionMgr) {
        actionMgr.add("&Go",
            new iiiaction("Millennium", "$SYSTEM_TYPE &Control Bar") {
                public void actionPerformed(ActionEvent e) {
                    doMillennium();
                }
            });

        // The Go menu lists the admin, member admin and web master actions by their IDs, then a
        // separator and BackToBrowse.
        Vector goMenu = new Vector();
        goMenu.add(ADMIN_MODE.getActionID());
		goMenu.add(MEMBER_ADMIN_MODE.getActionID());
        goMenu.add(WEB_MASTER_MODE.getActionID());
        goMenu.add("Separator");
        goMenu.add("BackToBrowse");
        actionMgr.createMenu("&Go", goMenu);
    }

    /**
     * Create actions for the Admin menu.
     */
    private void createAdminActions(iiiactionmanager actionMgr) {
        // Whether Set Initials or Clear Initials is enabled is decided in afterVisible from the
        // current user.
        actionMgr.add("&Admin",
            new iiiaction("SetInitials", "&Set Initials") {
                public void actionPerformed(ActionEvent e) {
                    setInitials();
                }
            });
        actionMgr.add("&Admin",
            new iiiaction("ClearInitials", "&Clear Initials") {
                public void actionPerformed(ActionEvent e) {
                    clearInitials();
                }
            });

        actionMgr.add("&Admin", new CheckBusyAction(this));

        // Factories that return null are skipped, so the Admin menu holds only what is available.
        NamedAction action = createLoginManagerAction();
        if (action != null)
            actionMgr.add("&Admin", action);

        // createInitialsManagerAction adds to the manager itself, unlike the factories around it
        // that return an action or null.
        createInitialsManagerAction(actionMgr);

        action = createSettingsAction();
        if (action != null)
            actionMgr.add("&Admin", action);

        // createAdminParametersActions is an empty hook in this class.
        createAdminParametersActions(actionMgr);
    }

    /**
     * Include the actions for Admin Parameters, if available.
     */
    protected void createAdminParametersActions(iiiactionmanager actionMgr) {
    }

    /**
     * Remove the actions for Admin Parameters.
     */
    protected void removeAdminParametersActions(iiiactionmanager actionMgr) {
    }

    /**
     * Sets the focus to the panel of the current mode.
     */
    public void requestFocus() {
        // The panel for m_currentMode gets focus only if it has been loaded; the do methods set
        // m_currentMode before calling this, so the newly shown panel is the one focused.
        super.requestFocus();
        if (m_currentMode == ADMIN_MODE) {
            if (m_AdminPanel != null)
                m_AdminPanel.requestFocus();
        }
		else if (m_currentMode == MEMBER_ADMIN_MODE) {
            if (m_MemberAdminPanel != null)
                m_MemberAdminPanel.requestFocus();
		}
		else if (m_currentMode == URL_CHECK_MODE) {
            if (m_URLCheckPanel != null)
                m_URLCheckPanel.requestFocus();
		}
		else if (m_currentMode == WEBLOG_MODE) {
            if (m_WeblogPanel != null)
                m_WeblogPanel.requestFocus();
        }
        else if (m_currentMode == WEB_MASTER_MODE) {
            if (m_WebMasterPanel != null)
                m_WebMasterPanel.requestFocus();
        }
        else if (m_currentMode == WEB_OPTIONS_MODE) {
            if (m_WebOptionsPanel != null)
                m_WebOptionsPanel.requestFocus();
        }
        else if (m_currentMode == DATA_EXCHANGE_MODE) {
            if (m_DataExchangePanel != null)
                m_DataExchangePanel.requestFocus();
        }
    }

	/**
     * Return the label containing the mode name.
     */
	public JLabel getModeLabel() {
		// The mode label lives on the frame, not on this panel.
		return m_Frame.getModeLabel();
	}

    /**
     * Update the navigation bar.
     */
    private void updateNavBar() {
        // resetButton then revalidate, so the bar is redrawn after login or preference changes.
        m_IIINavBar.resetButton();
        m_IIINavBar.revalidate();
    }

    /**
     * Update the mode name in the panel label.
     */
    private void updateModeName() {
        // The option is the single source: both the label's visibility and the checkbox's
        // selection are set from it.
        boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
        getModeLabel().setVisible(bShowModeName);
        m_currentModeItem.putValue(Action.SELECTED_KEY, Boolean.valueOf(bShowModeName));
    }

    /**
     * Reflect any changes to the view on the screen
     */
    public void refreshView() {
        // Both this panel and the frame are invalidated, validated and repainted, since the
        // toolbar and navigation bar live on the frame.
        invalidate();
        validate();
        repaint();
        m_Frame.invalidate();
        m_Frame.validate();
        m_Frame.repaint();
    }

    public String getApplicationName() {
        // APP_NAME is the key for the localized application name.
        return m_String.getString(APP_NAME);
    }

    /**
     * Override of the superclass menthod to display only pertinent
     * tabs.
     */
    protected synchronized void doSettings() {
        // The settings panel is built once with the username logged in at the first call; later
        // calls reuse it, refresh its settings and open it on the tab for the current mode.
        if (m_settingsPanel == null) {
            String username = login.instance().getUsername();
            m_settingsPanel = new SymposiaSettingsPanel(username);
        }
        m_settingsPanel.changeSettings();
        m_settingsPanel.selectTab(m_currentMode);
        m_settingsPanel.showDialog(m_Frame);
    }

    private static class SymposiaSettingsPanel extends MilSettingsPanel {

        public SymposiaSettingsPanel(String username) {
            super(username);
        }

        /**
         * Only the New Records, Templates and Web Options tabs are created; any other tab is left
         * out.
         */
        protected boolean createTab(Tab tab) {
            return tab == NEW_RECORDS_TAB || tab == TEMPLATES_TAB || tab == WEB_OPTIONS_TAB;
        }
    }

    /**
     * Cleans up any other components when the login changes.
     */
    protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView) {
        // Recent items are reloaded first and options updated last, with the navigation bar and
        // mode label refreshed in between; panels not loaded yet are skipped.
        super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
        if (m_AdminPanel != null)
            m_AdminPanel.initializeRecentItems();
        if (m_MemberAdminPanel != null)
            m_MemberAdminPanel.initializeRecentItems();
        milprinter.updatePrinterInfo();

        updateNavBar();
        updateModeName();

        if (m_AdminPanel != null)
            m_AdminPanel.updateOptions();
        if (m_MemberAdminPanel != null)
            m_MemberAdminPanel.updateOptions();
    }

    /**
     * Method called after the preferences have been updated
     */
    protected void preferencesUpdated() {
        // After the base class handles the new preferences, the navigation bar and mode label are
        // refreshed from them.
        super.preferencesUpdated();

        updateNavBar();
        updateModeName();
    }

    /**
     * This is the method called when the user has selected to exit the application.
     */
    public void doExit() {
        // The window closes only if the current mode lets go; when doQuitMode returns false the
        // exit is cancelled and nothing changes.
        if (doQuitMode()) {
            setVisible(false);
            super.doExit();
        }
    }


    /**
     * Enable or disable the components based on the current user's authorization.
     * This method is overridden so that we can also set authorization on the panels.
     */
    public void setAuthorization() {
        // Base authorization first, then each loaded panel; a panel that is still null is
        // authorized by its getter when it is first taken from its loader.
        super.setAuthorization();


        if (m_AdminPanel != null)
            m_AdminPanel.setAuthorization();
        if (m_MemberAdminPanel != null)
            m_MemberAdminPanel.setAuthorization();
        if (m_URLCheckPanel != null)
            m_URLCheckPanel.setAuthorization();
        if (m_WeblogPanel != null)
            m_WeblogPanel.setAuthorization();
        if (m_WebMasterPanel != null)
            m_WebMasterPanel.setAuthorization();
        if (m_WebOptionsPanel != null)
            m_WebOptionsPanel.setAuthorization();
        if (m_viewSystemInfoActn != null)
            m_viewSystemInfoActn.updateEnabled();
        if (m_DataExchangePanel != null)
            m_DataExchangePanel.setAuthorization();
            
    }

    /**
     * Factory method.
     */
    public BriefDisplay createBriefDisplay(BriefDisplay.Type type) {
        // Only the METADATA type gets a vertical split.
        SymposiaBriefDisplay briefDisplay = new SymposiaBriefDisplay();
        briefDisplay.setVerticalSplit(type == BriefDisplay.METADATA);
        return briefDisplay;
    }

    /**
     * Factory method.
     */
    public NewRecord createNewRecord(NewRecordModel model, iiipanel parent) {
        NewRecord nr = null;

        RecordType rectype = model.getRecordType();
        // Digital items get SymposiaNewRecord, other Symposia types the default new-record dialog,
        // and both are allowed to edit.
        if (RecordType.isSymposia(rectype)) {
            if (rectype == RecordType.DIGITEM) {
                nr = new SymposiaNewRecord(model, parent);
            }
            else {
                nr = NewRecord.createDefault(model, parent);
            }
            nr.setAllowEdit(true);
        }
        else {
            // Non-Symposia record types get an ErrorNewRecord, and editing is not turned on for
            // it.
            nr = new NewRecord.ErrorNewRecord(model, parent);
        }
        return nr;
    }

    // Modes
    public static final AppMode ADMIN_MODE =
		createAppMode(OptionKey.ILS_MODE, "&Admin", "&Admin", "Administration");
    /**
     * Admin and member admin share the ILS_MODE option key; web master, web options and data
     * exchange each have their own.
     */
    public static final AppMode MEMBER_ADMIN_MODE =
        createAppMode(OptionKey.ILS_MODE, "&Member Admin", "&Member Admin", "Member Administration");
    /**
     * URL check and web statistics use their own mode classes; SymWeblogMode's availability comes
     * from the has_symweblog flag.
     */
    public static final URLCheckMode URL_CHECK_MODE = new URLCheckMode();
    public static final SymWeblogMode WEBLOG_MODE = new SymWeblogMode();
    public static final AppMode WEB_MASTER_MODE =
        createAppMode(OptionKey.WEB_MASTER_MODE, "Web Ma&ster", "Web Ma&ster", "Web Master");
    public static final AppMode WEB_OPTIONS_MODE =
        createAppMode(OptionKey.WEBOPTIONS_MODE, "&Web Options", "&Web Options", "Web Options");
    public static final AppMode DATA_EXCHANGE_MODE =
        createAppMode(OptionKey.DATA_EXCHANGE_MODE, "&Data Exchange", "&Data Exchange", "Data Exchange");

	/**
	 * Starts as ADMIN_MODE, so a doQuitMode before doAdmin targets the admin panel, which is still
	 * null and so counts as a successful quit.
	 */
	private AppMode m_currentMode = SymposiaMainPanel.ADMIN_MODE;

    /**
     * A new list on each call, holding the seven modes in the same order as the navigation bar
     * buttons.
     */
    public List getAllModes() {
		List modes = new ArrayList();
		modes.add(ADMIN_MODE);
		modes.add(MEMBER_ADMIN_MODE);
        modes.add(WEB_OPTIONS_MODE);
        modes.add(WEB_MASTER_MODE);
        modes.add(URL_CHECK_MODE);
        modes.add(WEBLOG_MODE);
        modes.add(DATA_EXCHANGE_MODE);
        return modes;
    }
    
    protected boolean doQuitMode() {
        // Ordinary switches do not force the quit; in this class only timedOut passes true.
        return doQuitMode(false);
    }

    protected boolean doQuitMode(boolean forceQuit) {
        // Before any action manager exists for this panel there are no actions to remove, so
        // quitting succeeds.
        if (!iiiactionmanager.hasManager(this))
            return true;
        
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (m_currentMode == ADMIN_MODE) {
			if (m_AdminPanel == null)
				return true;
			
            // If the panel refuses to quit, false stops the switch and its actions stay installed.
            if (!m_AdminPanel.quit(forceQuit))
				return false;

			// The panel's actions are removed so the next mode's do method can install its own.
			m_AdminPanel.removeActions(actionMgr);
		}
		else if (m_currentMode == MEMBER_ADMIN_MODE) {
            if (m_MemberAdminPanel == null)
                return true;

            if (!m_MemberAdminPanel.quit(forceQuit))
                return false;

            m_MemberAdminPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == URL_CHECK_MODE) {
            if (m_URLCheckPanel == null)
                return true;
            // URL check and weblog panels decide through exit(), which takes no force flag, so
            // even a forced quit can be refused here.
            if (!m_URLCheckPanel.exit())
                return false;
            m_URLCheckPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == WEBLOG_MODE) {
            if (m_WeblogPanel == null)
                return true;
            if (!m_WeblogPanel.exit())
                return false;
            m_WeblogPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == WEB_MASTER_MODE) {
            if (m_WebMasterPanel == null)
                return true;
            // Web master, web options and data exchange panels are not asked; their actions are
            // removed and quitting succeeds.
            m_WebMasterPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == WEB_OPTIONS_MODE) {
            if (m_WebOptionsPanel == null)
                return true;
            m_WebOptionsPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == DATA_EXCHANGE_MODE) {
            if (m_DataExchangePanel == null)
                return true;
            m_DataExchangePanel.removeActions(actionMgr);
        }
		// Also reached once a panel has given up its actions, or when the current mode matched no
		// branch.
		return true;
	}

    //////////////////////////////////////////////////////////////////////
    //                     Admin Worker Methods                         //
    //////////////////////////////////////////////////////////////////////

    private SwingWorker createAdminLoader() {
        return new SwingWorker() {
            public Object construct() {
                // The panel is built, started, set to show recent searches and given the current
                // options inside construct, so it is ready when the getter takes it.
                ILSRangePanel panel = new ILSRangePanel();
                panel.startPanel();
                panel.setRecentType(ILSRangePanel.RECENT_SEARCHES_TYPE);
                panel.updateOptions();
                return panel;
            }
        };
    }

    /**
     * synchronized so only one caller takes the loader result and adds the card; the panel is
     * authorized and added on that first call only. With no loader it returns null.
     */
    private synchronized ILSRangePanel getAdminPanel() {
        if (m_AdminPanel == null && m_AdminLoader != null) {
            m_AdminPanel = (ILSRangePanel)m_AdminLoader.get();
            m_AdminPanel.setAuthorization();
            m_CardPanel.add(ADMIN_PANEL, m_AdminPanel);
        }
        return m_AdminPanel;
    }

    final void doAdmin() {
        // The panel is set to fire automatically and toggle modes, with bib and authority creation
        // turned off, before entering browse mode.
        getAdminPanel();
        m_AdminPanel.setAutoFire(true);
        m_AdminPanel.setCanToggleMode(true);
        m_AdminPanel.enableCanCreateBib(false);
        m_AdminPanel.enableCanCreateAuthority(false);

        // m_currentMode is set before requestFocus below, which chooses the panel to focus by
        // mode.
        m_currentMode = ADMIN_MODE;
        m_AdminPanel.setMode(ILSRangePanel.BROWSE_MODE);

        // Set up the browse/search/update panel
        m_AdminPanel.setFilter(milrangepanel.Filter.NONE);
        // No filter and the check-in function are applied on every entry to this mode, not just
        // the first.
        m_AdminPanel.setFunction(ILSModel.FUNCTION_CHECKIN);

        getModeLabel().setText(ADMIN_MODE.getDescription());
        m_CardPanel.showCard(ADMIN_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        // Actions are installed after the card is shown; doQuitMode removes them again when
        // leaving this mode.
        m_AdminPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        // Uses the same action ID the navigation bar button was created with in setupNavBar.
        m_IIINavBar.setCurrState(ADMIN_MODE.getActionID());
    }

    //////////////////////////////////////////////////////////////////////
    //                    Member Admin Worker Methods                   //
    //////////////////////////////////////////////////////////////////////

    private SwingWorker createMemberAdminLoader() {
        return new SwingWorker() {
            public Object construct() {
                ILSRangePanel panel = new ILSRangePanel();
                panel.startPanel();
                // Same as the admin loader except for the member admin display mode.
                panel.setDisplayMode(ILSRangePanel.ILS_MEMBER_ADMIN_MODE);
                panel.setRecentType(ILSRangePanel.RECENT_SEARCHES_TYPE);
                panel.updateOptions();
                return panel;
            }
        };
    }

    private synchronized ILSRangePanel getMemberAdminPanel() {
        if (m_MemberAdminPanel == null && m_MemberAdminLoader != null) {
            m_MemberAdminPanel = (ILSRangePanel)m_MemberAdminLoader.get();
            m_MemberAdminPanel.setAuthorization();
            m_CardPanel.add(MEMBER_ADMIN_PANEL, m_MemberAdminPanel);
        }
        return m_MemberAdminPanel;
    }

    /**
     * Same steps as doAdmin, applied to the member admin panel and card.
     */
    final void doMemberAdmin() {
        getMemberAdminPanel();
        m_MemberAdminPanel.setAutoFire(true);
        m_MemberAdminPanel.setCanToggleMode(true);
        m_MemberAdminPanel.enableCanCreateBib(false);
        m_MemberAdminPanel.enableCanCreateAuthority(false);

        m_currentMode = MEMBER_ADMIN_MODE;
        m_MemberAdminPanel.setMode(ILSRangePanel.BROWSE_MODE);

        // Set up the browse/search/update panel
        m_MemberAdminPanel.setFilter(milrangepanel.Filter.NONE);
        m_MemberAdminPanel.setFunction(ILSModel.FUNCTION_CHECKIN);

        getModeLabel().setText(MEMBER_ADMIN_MODE.getDescription());
        m_CardPanel.showCard(MEMBER_ADMIN_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_MemberAdminPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(MEMBER_ADMIN_MODE.getActionID());
    }

    //////////////////////////////////////////////////////////////////////
    //                    URL Report Worker Methods                     //
    //////////////////////////////////////////////////////////////////////

    private SwingWorker createURLCheckLoader() {
        return new SwingWorker() {
            public Object construct() {
                // The URL check panel needs no further setup beyond startPanel inside construct.
                iiipanel panel =  new URLCheckPanel();
                panel.startPanel();
                return panel;
            }
       };
    }

    /**
     * Returns null while no URL check loader was created, because the mode was not available at
     * init.
     */
    private synchronized iiipanel getURLCheckPanel() {
        if (m_URLCheckPanel == null && m_URLCheckLoader != null) {
            m_URLCheckPanel = (iiipanel)m_URLCheckLoader.get();
            m_URLCheckPanel.setAuthorization();
            m_CardPanel.add(URL_CHECK_PANEL, m_URLCheckPanel);
        }
        return m_URLCheckPanel;
    }

    final void doURLReport() {
		// Unlike the admin modes, no browse settings are applied; the panel is taken, shown and
		// given its actions.
		getURLCheckPanel();

        m_currentMode = URL_CHECK_MODE;

        getModeLabel().setText(URL_CHECK_MODE.getDescription());
        m_CardPanel.showCard(URL_CHECK_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_URLCheckPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(URL_CHECK_MODE.getActionID());
	}

    //////////////////////////////////////////////////////////////////
    //                   Weblog Worker Methods                      //
    //////////////////////////////////////////////////////////////////

    private SwingWorker createWeblogLoader() {
        return new SwingWorker() {
            public Object construct() {
                // The web statistics panel is started inside construct and returned as is.
                iiipanel panel = new SymWeblogPanel();
                panel.startPanel();
                return panel;
            }
        };
    }

    /**
     * Authorized and added as a card only on the first call that takes the loader's panel.
     */
    private synchronized iiipanel getWeblogPanel() {
        if (m_WeblogPanel == null && m_WeblogLoader != null) {
            m_WeblogPanel = (iiipanel)m_WeblogLoader.get();
            m_WeblogPanel.setAuthorization();
            m_CardPanel.add(WEBLOG_PANEL, m_WeblogPanel);
        }
        return m_WeblogPanel;
    }

    final void doWeblogReport() {
		// Same switch sequence as doURLReport, for the web statistics card.
		getWeblogPanel();

        m_currentMode = WEBLOG_MODE;

        getModeLabel().setText(WEBLOG_MODE.getDescription());
        m_CardPanel.showCard(WEBLOG_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_WeblogPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(WEBLOG_MODE.getActionID());
    }

    //////////////////////////////////////////////////////////////////
    //                  Web Master Worker Methods                   //
    //////////////////////////////////////////////////////////////////

    private SwingWorker createWebMasterLoader() {
        return new SwingWorker() {
            public Object construct() {
                // The web master load type and this main panel are passed to JLoadPanel.
                JLoadPanel panel =  new JLoadPanel(JLoadType.WEB_MASTER, SymposiaMainPanel.this);
                panel.startPanel();
                return panel;
            }
       };
    }

    /**
     * Same take-once pattern as the other getters, for the web master panel.
     */
    private synchronized JLoadPanel getWebMasterPanel() {
        if (m_WebMasterPanel == null && m_WebMasterLoader != null) {
            m_WebMasterPanel = (JLoadPanel)m_WebMasterLoader.get();
            m_WebMasterPanel.setAuthorization();
            m_CardPanel.add(WEB_MASTER_PANEL, m_WebMasterPanel);
        }
        return m_WebMasterPanel;
    }

    final void doWebMaster() {
        // The web master panel is not asked to quit when leaving, only stripped of its actions in
        // doQuitMode.
        getWebMasterPanel();

        m_currentMode = WEB_MASTER_MODE;

        getModeLabel().setText(WEB_MASTER_MODE.getDescription());
        m_CardPanel.showCard(WEB_MASTER_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_WebMasterPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(WEB_MASTER_MODE.getActionID());
    }

    //////////////////////////////////////////////////////////////////
    //                  Web Options Worker Methods                   //
    //////////////////////////////////////////////////////////////////

    private SwingWorker createWebOptionsLoader() {
        return new SwingWorker() {
            public Object construct() {
                // The web options panel is started inside construct and returned as is.
                WebOptionsPanel panel =  new WebOptionsPanel();
                panel.startPanel();
                return panel;
            }
       };
    }

    /**
     * Same take-once pattern as the other getters, for the web options panel.
     */
    private synchronized WebOptionsPanel getWebOptionsPanel() {
        if (m_WebOptionsPanel == null && m_WebOptionsLoader != null) {
            m_WebOptionsPanel = (WebOptionsPanel)m_WebOptionsLoader.get();
            m_WebOptionsPanel.setAuthorization();
            m_CardPanel.add(WEB_OPTIONS_PANEL, m_WebOptionsPanel);
        }
        return m_WebOptionsPanel;
    }

    final void doWebOptions() {
        // Same switch sequence as the other modes, for the web options card.
        getWebOptionsPanel();

        m_currentMode = WEB_OPTIONS_MODE;

        getModeLabel().setText(WEB_OPTIONS_MODE.getDescription());
        m_CardPanel.showCard(WEB_OPTIONS_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_WebOptionsPanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(WEB_OPTIONS_MODE.getActionID());
    }

    //////////////////////////////////////////////////////////////////
    //                 Data Exchange Worker Methods                 //
    //////////////////////////////////////////////////////////////////

    private SwingWorker createDataExchangeLoader() {
        SwingWorker sw = new SwingWorker() {
            public Object construct() {
                // Built like the web master loader but with the data exchange load type, so both
                // modes use JLoadPanel.
                JLoadPanel panel =  new JLoadPanel(JLoadType.DATA_EXCHANGE, SymposiaMainPanel.this);
                panel.startPanel();
                return panel;
            }
       };
        return sw;
    }

    private synchronized JLoadPanel getDataExchangePanel() {
        // init always creates this loader, so the getter takes its result directly.
        if (m_DataExchangePanel == null) {
            m_DataExchangePanel = (JLoadPanel)m_DataExchangeLoader.get();
            m_DataExchangePanel.setAuthorization();
            m_CardPanel.add(DATA_EXCHANGE_PANEL, m_DataExchangePanel);
        }
        return m_DataExchangePanel;
    }

    final void doDataExchange() {
        // Same switch sequence as the other modes, for the data exchange card.
        getDataExchangePanel();

        m_currentMode = DATA_EXCHANGE_MODE;

        getModeLabel().setText(DATA_EXCHANGE_MODE.getDescription());
        m_CardPanel.showCard(DATA_EXCHANGE_PANEL);
        if (m_IIINavBar.setCurrMenu("Default"))
            refreshView();

        m_DataExchangePanel.setupActions(iiiactionmanager.getManager(this));
        requestFocus();

        m_IIINavBar.setCurrState(DATA_EXCHANGE_MODE.getActionID());
    }


    /**
     * Mode for web statistics, keyed by SYM_WEBLOG_MODE, with its availability decided by a system
     * flag.
     */
    public static class SymWeblogMode extends AppModeImpl {
		public SymWeblogMode() {
			super(OptionKey.SYM_WEBLOG_MODE,
                "Web S&tatistics",
                "Web S&tatistics",
                "Web Statistics");
        }
		
        public boolean isAvailable() {
			// Available only when the has_symweblog flag is true; a missing flag counts as false.
			return eo.getEOBoolean("has_symweblog", false);
		}
	}
}
