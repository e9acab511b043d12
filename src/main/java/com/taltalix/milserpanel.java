/*
 * Builds and runs the serials work area: one card panel holds a sub-panel per mode, and a
 * navigation bar and menus switch between those cards. beforeVisible creates each panel and adds
 * it to the card panel under a string key. The list, vendor and statistics panels are built on
 * background threads, and the matching do-methods join those threads before first use. Each
 * navigation button first calls doQuitMode so the current mode's panel can refuse or tidy up; a
 * do-method then sets m_currentMode, reconfigures or installs the target panel, shows its card,
 * and updates the mode label and nav-bar state. Check-in, binding, bindery, bound check-in,
 * claiming and routing all reuse one ILSRangePanel.
 */
package com.taltalix;

import com.taltalix.bool.boolmanager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.scheduler.task.TaskBuilderPanel;
import com.taltalix.statistics.StatTopPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

/**
 * class is the main panel for serials.  It switches between the various serials modes.  It switches by
 * put the appropriate panel in the card panel [m_CardPanel]
 */
public class milserpanel extends milmainpanel {
    //These constants represent the different panels
    public static final String NOTHING = "nothing";
    /**
     * Card keys. beforeVisible adds each panel to m_CardPanel under one of these strings, and the
     * do-methods pass the same string to showCard, so the add and the show must use an identical
     * key for a mode's panel to appear.
     */
    public static final String CHECKIN_PANEL = "check-in";
    public static final String RANGE_PANEL = "range";
    public static final String PRINTCLAIM_PANEL = "printclaim";
    public static final String ELECTRONIC_HOLDINGS_PANEL = "electronicholdings";
    public static final String SENDBIND_PANEL = "sendbind";
    public static final String ECHECKIN_PANEL = "ECheck-in";
    /**
     * Key of the list panel's card. It is added from inside the loader thread's run, so doBool
     * joins that thread before it shows this card.
     */
    public static final String MILBOOL_PANEL = "bool panel";
    public static final String VENDOR_PANEL = "VendorPanel";
    public static final String MILSTAT_PANEL = "milstat panel";
    public static final String RAPIDUPDATE_PANEL = "rapid update";
    public static final String MATCHEDIT_PANEL = "matchedit panel";
    public static final String TASK_BUILDER_PANEL = "TaskBuilderPanel";
    public static final String DELETERECS_PANEL = "Delete_Records_Panel";

    /**
     * Function-key codes filled by enableProductsEOs from KEYS_TO_ASSIGN, in a fixed mode order. A
     * disabled mode gets -1, except CHECKIN and SEND_BIND. Those two are written only when their
     * mode is enabled, and otherwise keep their earlier value, which is 0 for a static int that
     * was never set.
     */
    public static int CHECKIN;
    public static int ROUTING;
    public static int BINDING;
    public static int CLAIMING;
    public static int SEND_CLAIMS;
    public static int TO_BINDERY;
    public static int CHECK_IN_BOUND;
    public static int ELECTRONIC_JOURNALS;
    public static int MATCHEDIT;
    public static int SEND_BIND;

    /**
     * Nine keys, F1 through F9, handed out in order. enableProductsEOs consumes at most eight of
     * them, one per mode it checks, so its running index always stays inside this array.
     */
    public static final int[] KEYS_TO_ASSIGN = { KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3,
            KeyEvent.VK_F4, KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7,
            KeyEvent.VK_F8, KeyEvent.VK_F9 };
            

    /**
     * <pre><miscellaneous>
     * <function order=100>
     * <name>Millennium</name>
     * <description>Show / hide the Millennium Control Panel</description>
     * <category>Display</category>
     * </function>
     *
     * <function order=300>
     * <name>SetInitials</name>
     * <description>Enter your initials (and password if required) in this panel</description>
     * <category>User Login</category>
     * </function>
     *
     * <function order=400>
     * <name>ClearInitials</name>
     * <description>Clear the current initials</description>
     * <category>User Login</category>
     * </function>
     *
     * <function order=500>
     * <name>BackToBrowse</name>
     * <description>Return to the BROWSE panel</description>
     * <category>Navigation</category>
     * </function>
     *
     * </miscellaneous></pre>
     */
    //main window
    CardPanel m_CardPanel;

    //the navigation bar
    iiinavbar m_IIINavBar;

    //panel for checking in serials
    private ILSRangePanel m_CheckinPanel;

    //panel for printing and sending claims
    private printclaimpanel m_PrintClaimPanel;

    //the bool panel
    boolmanager m_BoolPanel;

    //vendor panel
    vendorhierpanel m_VendorPanel;

    //statistics panel
    StatTopPanel m_StatisticsPanel = null;

    //Panel to change prevailing mode settings, frequencies, etc.
    private milsersettingspanel m_settingsPanel;

    // Coverage Load Panel
    private ElectronicHoldings m_ElectronicHoldings;

    // Coverage Edit Panel
    private MatchEditPanel m_MatchEditPanel;

    // Send Bind Files Panel
    private SendBindFile m_SendBindFile;

    // Electronic Checkin Panel
    private ECheckinPanel m_ECheckinPanel;

    // Rapid Update panel
    private milrapidupdatepanel m_RapidupdatePanel;

    // Task Builder panel;
    private TaskBuilderPanel m_TaskBuilderPanel;

    // Delete Recs panel
    private deleterecspanel m_DeleteRecsPanel;

    // loading thread -- so I can wait for thread to finish (join) before
    // using bool panel
    private Thread m_BoolThread;

    //loading thread -- so I can wait for thread to finish (join) before
    //using vendor panel
    private Thread m_VendorThread;

    /**
     * Statistics loader thread. It is created only when STATISTICS_MODE is enabled, so otherwise
     * it stays null and doStatistics skips the join.
     */
    private Thread m_StatisticsThread;

    //Proto stuff
    private static milproto m_Milproto = milproto.getPermanentConnection();

    /**
     * View-menu check item for the current-mode label. It is kept so that updateModeName can set
     * its check mark from SHOW_CURRENT_MODE after preferences or login changes.
     */
    private AbstractButton m_currentModeItem;

    /**
     * Record types that the non-routing check-in-family modes may browse. The constructor builds
     * them once, and each of those do-methods hands them to the shared range panel.
     */
    private RecordType[] m_SerBrowsableTypes;
    /**
     * Record types those modes may create. They are passed to setAllowCreateRectype right after
     * create-any is switched off, which limits creation to exactly this list.
     */
    private RecordType[] m_CreatableRectypes;

    /**
     * Builds the two record-type lists used later by the check-in-family do-methods. No Swing
     * component is created here; that happens in beforeVisible.
     */
    public milserpanel() {
        // we want all the standard record types, except VENDOR, CONTACT,
        // INVOICE, PROGRAM and SECTION
        Collection c = new Vector(RecordType.getStandardTypes());
        // Adds the routing record type only when it is not already a standard type, so it is never
        // listed twice. Working on a new Vector copy means the add and remove calls below leave
        // the list returned by getStandardTypes untouched.
        if (!RoutInfo.getRoutRecordType().isStandard())
            c.add(RoutInfo.getRoutRecordType());
        // Removing a type that is absent from the collection has no effect, so this run of removes
        // works whatever subset of these five types the standard list holds.
        c.remove(RecordType.VENDOR);
        c.remove(RecordType.CONTACT);
        c.remove(RecordType.INVOICE);
        c.remove(RecordType.PROGRAM);
        c.remove(RecordType.SECTION);
        // toArray with a pre-sized typed array fills and returns that same array, in the Vector's
        // order, so the cast to RecordType[] holds.
        m_SerBrowsableTypes = (RecordType[]) c
                .toArray(new RecordType[c.size()]);

        // The same seven types that beforeVisible first gives the check-in panel. Routing replaces
        // them with the routing types from RoutInfo.
        m_CreatableRectypes = new RecordType[] {
                RecordType.BIB,
                RecordType.ORDER,
                RecordType.CHECKIN,
                RecordType.AUTHORITY,
                RecordType.ITEM,
                RecordType.ERM,
                RecordType.LICENSE
        };
    }

    /**
     * The title goes through m_String.getString, so the token inside the literal is resolved by
     * that lookup rather than shown as typed.
     */
    public String getApplicationName() {
        return m_String.getString("$SYSTEM_TYPE Serials");
    }

    /**
     * Calls the parent's init first, then registers the serials title and version as the about
     * panel's defaults. doHelp later passes the same pair explicitly.
     */
    public void init() {
        super.init();
        milaboutpanel.setDefault("$SYSTEM_TYPE Serials",
                com.taltalix.version.MILSERVERSION);
    }

    /**
     * Builds the whole UI before the frame is shown, and always returns true. The order matters:
     * function keys are assigned before any button exists, m_CardPanel must exist before pack and
     * before any card is added, setupActions runs before setupNavBar, and enterDefaultMode comes
     * last because it shows a card that was added earlier.
     */
    protected boolean beforeVisible() {
        super.beforeVisible();
        boxmodel.setBoxColors(getLoginOptions());

        // =======
        // get protocol-specific options like defaults and page sizes
        // =======
        getManagerOptions();

        // The progress bar counts 40 steps, and each incrementValue below advances it by one.
        // Adding or removing steps changes how full it looks when loading ends.
        m_Progress.setMaximum(40);
        // Fills the static function-key fields from the enabled modes. It has to run before the
        // navigation bar and the menus are built.
        enableProductsEOs();
        System.currentTimeMillis();
        m_Progress.setText(m_String.getString("Initializing"), true);
        m_Progress.incrementValue();
        // =======
        // /:Set up other panels
        // =======
        m_Progress.incrementValue();
        m_Progress.incrementValue();
        // Starting mode, set before any panel exists. enterDefaultMode at the end replaces it with
        // the first enabled mode.
        m_currentMode = ILS_MODE;
        m_Progress.incrementValue();

        m_Progress.setText(m_String.getString("Setting up Layout"), true);
        // Container for every mode's panel. The 10-pixel top inset separates it from the bars
        // above.
        m_CardPanel = new CardPanel();
        m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        m_Progress.incrementValue();
        m_Progress.setText(m_String.getString("Initializing Layout Bar"), true);
        m_IIINavBar = new iiinavbar();
        m_Progress.incrementValue();
        m_Progress.setText(m_String.getString("Initializing Menu Bar"), true);
        // Places the toolbar, the navigation bar and this panel into the frame. The toolbar is a
        // new, empty iiitoolbar at this point.
        m_Frame.setToolbar(initializeToolbar());
        m_Frame.setNavigationBar(m_IIINavBar);
        m_Frame.setWorkPanel(this);
        m_Progress.incrementValue();
        // Creates the File, Edit, View, Admin and Go menus. The View actions use m_IIINavBar,
        // which is already constructed at this point.
        this.setupActions();
        m_Progress.incrementValue();
        // Puts m_CardPanel in the center of this panel's BorderLayout. Cards added later go into
        // m_CardPanel itself.
        pack();
        m_Progress.incrementValue();

        // Applies the saved button style and adds one navigation button per enabled mode. It reads
        // user options and the enabled mode set.
        this.setupNavBar();
        m_Progress.incrementValue();

        // Empty placeholder card under the NOTHING key.
        m_CardPanel.add(NOTHING, new JPanel());
        // The default ILS policy is replaced only for patron routing; every other setup keeps the
        // stock provider.
        if (RoutInfo.isPatronRouting()) {
            // override how parent-view display is handled, but only if 
            // we're in routing mode
            ILSPolicy.setDefaultProvider(new ILSPolicy.Provider() {
                // Each policy created by this provider is an anonymous subclass that differs from
                // the base policy only for patron records.
                public ILSPolicy createDefaultPolicy() {
                    return new ILSPolicy() {
                        // Patron records always get the tabbed display; any other record, or null,
                        // defers to the base policy.
                        public boolean hasTabbedDisplay(WorkRec rec) {
                            if (rec != null && rec.getRecordType() == RecordType.PATRON)
                                return true;
                            return super.hasTabbedDisplay(rec);
                        }
                        public ILSModel.ParentView getPreferredParentView(RecordType parentType) {
                            // Reads the outer panel's current mode on every call, so the choice
                            // follows later mode switches. For example, a patron parent gets
                            // SUMMARY_VIEW while routing, but the base policy's view in check-in
                            // mode.
                            if (milserpanel.this.m_currentMode == ROUTING_MODE && parentType == RecordType.PATRON)
                                return ILSModel.SUMMARY_VIEW;
                            return super.getPreferredParentView(parentType);
                        }
                    };
                }
            });
        }
        m_Progress.setText(m_String.getString("Initializing Check-in_SER"), true);
        // The single range panel that check-in, binding, bindery, bound check-in, claiming and
        // routing all reuse. Each of their do-methods resets its function, types and mode before
        // showing the CHECKIN_PANEL card.
        m_CheckinPanel = new ILSRangePanel();
        m_Progress.incrementValue();
        // Initial record types only. The check-in-family do-methods replace them with
        // m_SerBrowsableTypes, or with the routing browse types in routing.
        m_CheckinPanel.setRectypes(new RecordType[] {
                RecordType.BIB,
                RecordType.ORDER,
                RecordType.CHECKIN,
                RecordType.AUTHORITY,
                RecordType.ITEM,
                RecordType.ERM,
                RecordType.LICENSE
        });
        m_CheckinPanel.setPrimaryLinkType(RecordType.CHECKIN);
        m_Progress.incrementValue();
        m_CheckinPanel.startPanel();
        m_Progress.incrementValue();
        m_CheckinPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
        // Loads the panel's recent items. loginManagerUpdated calls this again after a login
        // change.
        m_CheckinPanel.initializeRecentItems();
        m_Progress.incrementValue();
        // All check-in-family modes show this one card, so every mode change among them
        // reconfigures the same panel object.
        m_CardPanel.add(CHECKIN_PANEL, m_CheckinPanel);

        m_Progress.setText(m_String.getString("Initializing ECheck-in"), true);
        m_ECheckinPanel = new ECheckinPanel();
        m_ECheckinPanel.startPanel();
        m_ECheckinPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
        // Built eagerly and without an enabled check, so doECheckin can assume the panel exists.
        m_CardPanel.add(ECHECKIN_PANEL, m_ECheckinPanel);
        m_Progress.incrementValue();

        m_Progress.setText(m_String.getString("Initializing Claiming and Binding"), true);
        m_Progress.setText(m_String.getString("Initializing Send Claims"), true);
        m_PrintClaimPanel = new printclaimpanel(2);
        m_Progress.incrementValue();

        m_PrintClaimPanel.startPanel();
        // Bevelled border inside the same 10-pixel right and bottom margin that the check-in and
        // e-check-in cards use.
        m_PrintClaimPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
        m_CardPanel.add(PRINTCLAIM_PANEL, m_PrintClaimPanel);
        //Time to load Bool Panel which takes time for retrieving data

        m_Progress.incrementValue();

        // here we load the bool panel in a separate thread.  so we can go
        // over to other displays.  We then wait for the bool to finish loading
        // when user clicks on Bool view
        m_BoolThread = new Thread() {
            // Runs on a separate thread so setup can go on meanwhile. m_BoolPanel stays null until
            // this assignment, which is why doBool joins the thread before it touches the field or
            // shows MILBOOL_PANEL.
            public void run() {
                m_BoolPanel = new boolmanager();
                m_BoolPanel.startPanel();
                m_CardPanel.add(MILBOOL_PANEL, m_BoolPanel);
            }
        };
        // Started here and joined only on the first doBool. setAuthorization checks m_BoolPanel
        // for null because it can run before this thread has finished.
        m_BoolThread.start();

        // here we load the vendor panel in a separate thread.  so we can go
        // over to other displays.  We then wait for the vendor panel to finish loading
        // when user clicks on vendor panel.
        m_VendorThread = new Thread() {
            // Builds the vendor panel off the calling thread. doVendors joins before use, and
            // requestFocus and setAuthorization check the field for null in case it is still
            // unset.
            public void run() {
                m_VendorPanel = new vendorhierpanel();

                // Set up the empty Vendor panel and start listening for vendor ref lookups
                m_VendorPanel.startPanel();

                m_CardPanel.add(VENDOR_PANEL, m_VendorPanel);
            }
        };
        // The vendor loader runs alongside the rest of beforeVisible; doVendors clears the field
        // after its first join.
        m_VendorThread.start();

        // Statistics is built only when its mode is enabled. Otherwise m_StatisticsPanel stays
        // null and setupNavBar adds no statistics button.
        if (STATISTICS_MODE.isEnabled()) {
            m_StatisticsThread = new Thread() {
                public void run() {
                    // The panel is given the frame, which beforeVisible has already filled with
                    // the toolbar, navigation bar and this panel.
                    m_StatisticsPanel = new StatTopPanel(m_Frame);
                    m_StatisticsPanel.startPanel();
                    m_CardPanel.add(MILSTAT_PANEL, m_StatisticsPanel);
                }
            };
            m_StatisticsThread.start();
        }

        m_Progress.setText(m_String.getString("Starting Serials"), true);
        m_Progress.incrementValue();
        // =======
        // /:Make the main window appear
        // =======
        m_Frame.pack();
        System.currentTimeMillis();
        m_Progress.setText(m_String.getString("Initializing Routing"), true);

        // The coverage load and coverage edit panels exist only when their modes are enabled, and
        // their fields stay null otherwise. The buttons and default-mode branches that open them
        // check the same isEnabled condition.
        if (COVERAGE_LOAD_MODE.isEnabled()) {
            m_ElectronicHoldings = new ElectronicHoldings();
            // The card is the component returned by getPanel, not the ElectronicHoldings object
            // itself; requestFocus and doQuitMode still call the object.
            m_CardPanel.add(ELECTRONIC_HOLDINGS_PANEL, m_ElectronicHoldings.getPanel());
        }

        if (COVERAGE_EDIT_MODE.isEnabled()) {
            m_MatchEditPanel = new MatchEditPanel();
            m_CardPanel.add(MATCHEDIT_PANEL, m_MatchEditPanel.getPanel());
        }

        // Built whatever the state of the send-bind-files mode; its card is the content pane
        // returned by getContentPane.
        m_SendBindFile = new SendBindFile();
        m_CardPanel.add(SENDBIND_PANEL, m_SendBindFile.getContentPane());

        if (TASK_BUILDER_MODE.isEnabled()) {
            // The task builder is obtained from its factory, using the application context found
            // in the registry.
            m_TaskBuilderPanel = TaskBuilderPanel.create(ApplicationContext.Registry.lookup());
            m_TaskBuilderPanel.startPanel();
            m_CardPanel.add(TASK_BUILDER_PANEL, m_TaskBuilderPanel);
        }

        m_Progress.incrementValue();
        m_Progress.setText(m_String.getString("Initializing Delete Records"), true);
        // The delete-records panel is built only when its mode is enabled, and setAuthorization
        // checks it for null.
        if (DELETE_RECS_MODE.isEnabled()) {
            m_DeleteRecsPanel = new deleterecspanel();
            m_DeleteRecsPanel.startPanel();
            m_CardPanel.add(DELETERECS_PANEL, m_DeleteRecsPanel);
        }

        m_Progress.incrementValue();
        m_Progress.setText(m_String.getString("Initializing Rapid Update"), true);
        milrapidupdatepanel rPanel = new milrapidupdatepanel(2);
        // Always built, so setAuthorization and doExit can use it; doExit still checks it for null
        // before freeing its record.
        m_RapidupdatePanel = rPanel;

        m_RapidupdatePanel.startPanel();
        m_CardPanel.add(RAPIDUPDATE_PANEL, m_RapidupdatePanel);

        // Settings dialog for the user name current at startup. doSettings polls until this field
        // is set.
        m_settingsPanel =
                new milsersettingspanel(login.instance().getUsername());

        m_settingsPanel.pack();

        m_Progress.incrementValue();
        // Shows the first enabled mode's card. It must follow every synchronous card addition
        // above.
        enterDefaultMode();
        m_Progress.incrementValue();
        return true;
    }

    /**
     * Runs once the frame is visible. It may log a user in from options, switches the initials
     * actions to match the login state, applies the navigation-bar option and authorization, then
     * passes focus on.
     */
    protected void afterVisible() {
        iiioptfile options = this.getManagerOptions();
        if (user.getCurrentUser().isNobody()) {
            // With INITIALS_UP_FRONT set the user is prompted; otherwise any stored initials and
            // password are used without asking.
            if (options.getBooleanValue(OptionKey.INITIALS_UP_FRONT)) {
                setInitials();
            }
            else {
                String initials = options.getValue(OptionKey.INITIALS);
                String password = options.getValue(OptionKey.PASSWORD);
                // Missing or empty initials leave the current user as nobody, and the password is
                // then never read for a login.
                if (initials != null && initials.length() > 0) {
                    try {
                        // A user built from stored initials becomes current only if the user
                        // constructor accepts them.
                        user.setCurrentUser(new user(initials, password));
                    }
                    catch (IllegalArgumentException e) {
                        // can't have wrong options set up?
                    }
                }
            }
        }

        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Exactly one of SetInitials and ClearInitials is enabled: SetInitials while nobody is
        // logged in, ClearInitials otherwise.
        if (!user.getCurrentUser().isNobody()) {
            actionMgr.setEnabled("SetInitials", false);
            actionMgr.setEnabled("ClearInitials", true);
        }
        else {
            actionMgr.setEnabled("SetInitials", true);
            actionMgr.setEnabled("ClearInitials", false);
        }
        this.refreshMainFrame();

        // determine if we should show the navigation bar
        if (!(this.getUserOptions().getBooleanValue(
                OptionKey.SHOW_NAVIGATION_BAR))) {
            // The bar starts hidden when SHOW_NAVIGATION_BAR is off. createViewActions preselects
            // the None item from the same option.
            this.hideNavBar();
        }
        // If the user is still nobody, this also re-enters the default mode through
        // setAuthorization's final check.
        this.setAuthorization();

        requestFocus(); // cause keyboard events to go to this panel by default
        // The parent's afterVisible runs last, after focus has been requested.
        super.afterVisible();
    }

    /**
     * On timeout the current mode is force-quit, and the default mode is re-entered only if that
     * quit returns true. The parent's timeout result is returned either way.
     */
    protected boolean timedOut() {
        boolean bTimedOut = super.timedOut();
        if (doQuitMode(true)) {
            enterDefaultMode();
        }
		return bTimedOut;
	}

    /**
     * Picks the button style from the saved NAVIGATION_BAR_MODE string, then adds a chooser button
     * and one mode button per enabled mode, in a fixed order. Every mode button calls doQuitMode
     * and switches only if it returns true.
     */
    private void setupNavBar() {
        iiinavbar navBar = m_IIINavBar;
        String sMode = getUserOptions().getValue(
                OptionKey.NAVIGATION_BAR_MODE);

        // Image-and-text is the fallback when the saved value is null or matches neither the
        // TEXT_ONLY string nor the IMAGE_ONLY string.
        iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;
        if (sMode != null) {
            if (sMode.equals(iiinavbar.TEXT_ONLY.toString())) {
                mode = iiinavbar.TEXT_ONLY;
            }
            else if (sMode.equals(iiinavbar.IMAGE_ONLY.toString())) {
                mode = iiinavbar.IMAGE_ONLY;
            }
        }
        navBar.setButtonMode(mode);

        // Always added, and ahead of the mode buttons. Its action opens the control bar rather
        // than switching modes, so it does not go through doQuitMode.
        navBar.add(new iiinavbar.ChooserButton("Default", "Millennium",
                "$SYSTEM_TYPE",
                "$SYSTEM_TYPE",
                "$SYSTEM_TYPE", "millennium.gif") {
            public void actionPerformed(ActionEvent e) {
                doMillennium();
            }
        });

        // Each mode button gets the mode's action ID, the mode's action name as its three labels,
        // and an image path read from a manager option.
        if (ILS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", ILS_MODE.getActionID(),
                    ILS_MODE.getActionName(),
                    ILS_MODE.getActionName(),
                    ILS_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_CHECKIN_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    // doQuitMode returns false when the current panel refuses to quit; the button
                    // then leaves the current mode and card as they are.
                    if (doQuitMode()) doSerialsCheckin();
                }
            });
        }

        if (ECHECKIN_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", ECHECKIN_MODE.getActionID(),
                    ECHECKIN_MODE.getActionName(),
                    ECHECKIN_MODE.getActionName(),
                    ECHECKIN_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_ECHECKIN_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doECheckin();
                }
            });
        }

        if (ROUTING_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", ROUTING_MODE.getActionID(),
                    ROUTING_MODE.getActionName(),
                    ROUTING_MODE.getActionName(),
                    ROUTING_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_ROUTING_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    // Routing runs on the same range panel as check-in, so quitting check-in and
                    // entering routing reconfigures one object.
                    if (doQuitMode()) doRouting();
                }
            });
        }
        if (BINDING_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", BINDING_MODE.getActionID(),
                    BINDING_MODE.getActionName(),
                    BINDING_MODE.getActionName(),
                    BINDING_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_BINDING_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doBinding();
                }
            });
        }

        if (CLAIMING_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", CLAIMING_MODE.getActionID(),
                    CLAIMING_MODE.getActionName(),
                    CLAIMING_MODE.getActionName(),
                    CLAIMING_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_CLAIMING_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doClaiming();
                }
            });
        }
        if (PRINT_CLAIMS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", PRINT_CLAIMS_MODE.getActionID(),
                    PRINT_CLAIMS_MODE.getActionName(),
                    PRINT_CLAIMS_MODE.getActionName(),
                    PRINT_CLAIMS_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_SEND_CLAIMS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doPrintClaims();
                }
            });

        }

        if (BINDERY_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", BINDERY_MODE.getActionID(),
                    BINDERY_MODE.getActionName(),
                    BINDERY_MODE.getActionName(),
                    BINDERY_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_BINDERY_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doToBind();
                }
            });
        }
        if (SEND_BIND_FILES_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", SEND_BIND_FILES_MODE.getActionID(),
                    SEND_BIND_FILES_MODE.getActionName(),
                    SEND_BIND_FILES_MODE.getActionName(),
                    SEND_BIND_FILES_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_SENDBIND_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doSendBindFiles();
                }
            });
        }

        if (CHECK_IN_BOUND_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", CHECK_IN_BOUND_MODE.getActionID(),
                    CHECK_IN_BOUND_MODE.getActionName(),
                    CHECK_IN_BOUND_MODE.getActionName(),
                    CHECK_IN_BOUND_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_CHECKIN_BOUND_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doBoundRet();
                }
            });
        }
        // Coverage load uses a fixed second label with its own mnemonic, where most buttons repeat
        // the action name.
        if (COVERAGE_LOAD_MODE.isEnabled()) {
            navBar.addMenuItem(
                    new iiinavbar.ModeButton("Default", COVERAGE_LOAD_MODE.getActionID(),
                            COVERAGE_LOAD_MODE.getActionName(),
                            "Coverage &Load",
                            COVERAGE_LOAD_MODE.getActionName(),
                            getManagerOption(OptionKey.SER_ELECTRONICHOLDINGS_IMG)) {
                        public void actionPerformed(ActionEvent e) {
                            if (doQuitMode()) doElectronicHoldings();
                        }
                    });
        }

        // Coverage edit also uses a fixed second label; its panel exists only under the same
        // isEnabled condition.
        if (COVERAGE_EDIT_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", COVERAGE_EDIT_MODE.getActionID(),
                    COVERAGE_EDIT_MODE.getActionName(),
                    "Coverage &Edit",
                    COVERAGE_EDIT_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_MATCHEDIT_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doMatchEdit();
                }
            });
        }

        if (CREATE_LISTS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", CREATE_LISTS_MODE.getActionID(),
                    CREATE_LISTS_MODE.getActionName(),
                    CREATE_LISTS_MODE.getActionName(),
                    CREATE_LISTS_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_CREATELISTS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doBool();
                }
            });
        }

        // This button exists only when statistics is enabled, the same condition that created the
        // loader thread doStatistics joins.
        if (STATISTICS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", STATISTICS_MODE.getActionID(),
                    STATISTICS_MODE.getActionName(),
                    STATISTICS_MODE.getActionName(),
                    STATISTICS_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_STATISTICS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doStatistics();
                }
            });
        }

        if (RAPIDUP_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", RAPIDUP_MODE.getActionID(),
                    RAPIDUP_MODE.getActionName(),
                    RAPIDUP_MODE.getActionName(),
                    RAPIDUP_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_RAPID_UPDATE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doRapidUpdate();
                }
            });
        }

        if (VENDORS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", VENDORS_MODE.getActionID(),
                    VENDORS_MODE.getActionName(),
                    VENDORS_MODE.getActionName(),
                    VENDORS_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_VENDORS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doVendors();
                }
            });
        }

        if (TASK_BUILDER_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", TASK_BUILDER_MODE.getActionID(),
                    TASK_BUILDER_MODE.getActionName(),
                    TASK_BUILDER_MODE.getActionName(),
                    TASK_BUILDER_MODE.getActionName(),
                    getManagerOption(OptionKey.SER_TASK_BUILDER_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doTaskBuilder();
                }
            });
        }

        // Delete records puts its description in the last two label slots, and takes its image
        // from an acquisitions option key.
        if (DELETE_RECS_MODE.isEnabled()) {
            navBar.addMenuItem(new iiinavbar.ModeButton("Default", DELETE_RECS_MODE.getActionID(),
                    DELETE_RECS_MODE.getActionName(),
                    DELETE_RECS_MODE.getDescription(),
                    DELETE_RECS_MODE.getDescription(),
                    getManagerOption(OptionKey.ACQ_DELETERECORDS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    if (doQuitMode()) doDeleteRecords();
                }
            });
        }

        // Highlights check-in at first; enterDefaultMode later sets the state of whichever mode it
        // actually enters.
        navBar.setCurrState(ILS_MODE.getActionID());
        navBar.startPanel();
    }

    /**
     * Overrides pack to rebuild this panel's content: it removes all children and puts only
     * m_CardPanel in a BorderLayout center. The frame's own pack does the sizing.
     */
    public void pack() {
        removeAll();
        this.setLayout(new BorderLayout());
        this.add(m_CardPanel, BorderLayout.CENTER);
    }

    /**
     * Hands out F-keys in a fixed order, skipping disabled modes. For example, with check-in on,
     * routing off and binding on, CHECKIN gets F1, ROUTING gets -1, BINDING gets F2, and the next
     * enabled mode gets F3.
     */
    private void enableProductsEOs() {
        int i = 0;

        if (ILS_MODE.isEnabled())
            CHECKIN = KEYS_TO_ASSIGN[i++];
        ROUTING = ROUTING_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++] : -1;
        BINDING = BINDING_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++] : -1;
        SEND_CLAIMS = PRINT_CLAIMS_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++] : -1;
        TO_BINDERY = BINDERY_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++] : -1;
        CHECK_IN_BOUND = CHECK_IN_BOUND_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++]
                : -1;
        ELECTRONIC_JOURNALS = COVERAGE_LOAD_MODE.isEnabled() ? KEYS_TO_ASSIGN[i++] : -1;
        if (SEND_BIND_FILES_MODE.isEnabled())
            SEND_BIND = KEYS_TO_ASSIGN[i++];
    }

    //Sometimes it is reguired to have the main frame redraw itself
    //this method is used to do it.
    public synchronized void repaint() {
        // Repaints the whole frame rather than this panel, and does nothing while m_Frame is null.
        if (m_Frame != null) m_Frame.repaint();
    }

    /**
     * The revalidate lets the layout hand the bar's space back after the visibility change;
     * hideNavBar does the same.
     */
    public void showNavBar() {
        m_IIINavBar.setVisible(true);
        this.revalidate();
    }

    public void hideNavBar() {
        m_IIINavBar.setVisible(false);
        this.revalidate();
    }

    /**
     * Returns a new, empty toolbar, which beforeVisible installs in the frame.
     */
    private iiitoolbar initializeToolbar() {
        iiitoolbar toolBar = new iiitoolbar();
        return toolBar;
    }

    /**
     * Reads the label from the frame, so it must not be called before m_Frame is set.
     */
    public JLabel getModeLabel() {
        return m_Frame.getModeLabel();
    }

    public iiitoolbar getToolbar() {
        return m_Frame.getToolbar();
    }

    /**
     * Called once from beforeVisible. The common actions are created before the five menus that
     * may refer to them.
     */
    private void setupActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        // Set up the common actions. The two "really Common" ones (File, and
        // Edit)
        // will be created individually via createXXXActions.
        MilActions.getInstance().createCommonActions(this);

        // Now set up a File menu
        createFileActions(actionMgr);

        // and an Edit menu
        createEditActions(actionMgr);

        // and a View menu (call to super creates Toolbars and Layout menus)
        createViewActions(actionMgr);

        // and an admin menu
        createAdminActions(actionMgr);

        // and a Go menu
        createGoActions(actionMgr);

    }

    /**
     * The recent-search and recent-record submenus are created empty, so items can be added and
     * removed later. Exit goes through doExit, which the current mode can refuse.
     */
    private void createFileActions(iiiactionmanager actionMgr) {
        actionMgr.createMenu("&File");
        // Create 'Recent' submenus, so we have a place to put the items as
        // they're added/removed
        actionMgr.createSubMenu("&File", "Recent Se&arch");
        actionMgr.createSubMenu("&File", "Recent R&ecord");

        actionMgr.add("&File", new iiiaction("Exit", "E&xit") {
            public void actionPerformed(ActionEvent e) {
                milserpanel.this.doExit();
            }
        });
    }

    /**
     * The preferences item is added only when the factory returns one.
     */
    private void createEditActions(iiiactionmanager actionMgr) {
        actionMgr.createMenu("&Edit");

        NamedAction action = createEditPreferencesAction();
        if (action != null) actionMgr.add("&Edit", action);
    }

    /**
     * After the parent's standard view actions, adds a current-mode toggle and a radio group of
     * four navigation-bar styles. Each item is preselected from the saved options.
     */
    protected void createViewActions(iiiactionmanager actionMgr) {
        // First do standard actions
        super.createViewActions(actionMgr);
        iiioptfile options = this.getUserOptions();

        m_currentModeItem =
                actionMgr.add("&View", // put item in the View menu
                        new iiiaction("ViewMode", // when the action is
                                // triggered, invoke the
                                // view current mode
                                // action
                                "&Current Mode") {
                            // The source is the check item, so its new selected state is stored as
                            // SHOW_CURRENT_MODE, and updateModeName then shows or hides the label
                            // to match.
                            public void actionPerformed(ActionEvent e) {
                                AbstractButton button = (AbstractButton) e.getSource();
                                getUserOptions().putBoolean(OptionKey.SHOW_CURRENT_MODE, button.isSelected());
                                updateModeName();
                            } 
                        },
                        false, // this is not a radio button
                        true); // and take the display text from the action

        // Initial check state of the current-mode item, read from the options fetched at the top
        // of this method.
        m_currentModeItem.setSelected(options.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

        actionMgr.createRadioSubMenu("&View", "&Navigation Bar");

        // Choosing None hides the bar but leaves its button style unchanged, so a later style
        // choice reuses m_IIINavBar as it is.
        AbstractButton menuItem =
                actionMgr.addAndReturnCreated("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None") {
                    public void actionPerformed(ActionEvent e) {
                        hideNavBar();
                    } //auto-select
                });

        boolean bShowNavBar = options.getBooleanValue(OptionKey.SHOW_NAVIGATION_BAR);
        // None is selected exactly when SHOW_NAVIGATION_BAR is off; the three style items below
        // each require it to be on.
        menuItem.setSelected(!bShowNavBar);

        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
                new iiiaction("ViewNavBarText", "&Text Only") {
                    public void actionPerformed(ActionEvent e) {
                        m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
                        showNavBar();
                    } 
                });
        // Text Only is selected only when the bar is shown and the saved style string equals
        // TEXT_ONLY's string.
        menuItem.setSelected(bShowNavBar
                && iiinavbar.TEXT_ONLY.toString().equals(options.getValue(OptionKey.NAVIGATION_BAR_MODE)));

        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
                new iiiaction("ViewNavBarImage", "&Image Only") {
                    public void actionPerformed(ActionEvent e) {
                        m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
                        showNavBar();
                    } 
                });
        // Image Only is selected only when the bar is shown and the saved style equals
        // IMAGE_ONLY's string.
        menuItem.setSelected(bShowNavBar
                && iiinavbar.IMAGE_ONLY.toString().equals(options.getValue(OptionKey.NAVIGATION_BAR_MODE)));

        menuItem = actionMgr.addAndReturnCreated("&Navigation Bar",
                new iiiaction("ViewNavBarBoth", "Im&age and Text") {
                    public void actionPerformed(ActionEvent e) {
                        m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
                        showNavBar();
                    } 
                });
        // Image and Text is also selected when no style was saved, matching setupNavBar's
        // fallback. For example, a shown bar with a null style selects this item.
        menuItem.setSelected(bShowNavBar
                && (options.getValue(OptionKey.NAVIGATION_BAR_MODE) == null
                || iiinavbar.IMAGE_AND_TEXT.toString().equals(options.getValue(OptionKey.NAVIGATION_BAR_MODE))));

        // Finally get all the items starting with "Toolbar " and stick them
        // into
        // a submenu called "Toolbars"
        actionMgr.addToolbarSubmenu("&View");
    }

    /**
     * afterVisible toggles SetInitials and ClearInitials by these action IDs. The optional
     * login-manager and settings items are added only when their factories return non-null.
     */
    private void createAdminActions(iiiactionmanager actionMgr) {
        actionMgr.createMenu("&Admin");
        actionMgr.add("&Admin", new iiiaction("SetInitials", "&Set Initials") {
            public void actionPerformed(ActionEvent e) {
                setInitials();
            }
        });

        actionMgr.add("&Admin", new iiiaction("ClearInitials",
                "&Clear Initials") {
            public void actionPerformed(ActionEvent e) {
                clearInitials();
            }
        });

        // The busy-check action receives this panel as its argument.
        actionMgr.add("&Admin", new CheckBusyAction(this));

        NamedAction action = createLoginManagerAction();
        if (action != null) actionMgr.add("&Admin", action);

        action = createSettingsAction();
        if (action != null) actionMgr.add("&Admin", action);

        // These three helpers register their own Admin entries through the action manager.
        createInitialsManagerAction(actionMgr);
        createAdminParametersActions(actionMgr);
        addSerParamActions(actionMgr);
    }

///////////// The following code is related to the bool Panel and the vendor view//////////////////

    final void doBool() {
        // The first call waits for the loader thread, so m_BoolPanel is assigned and its card
        // added. Clearing the field afterwards makes later calls skip the join.
        if (m_BoolThread != null) {
            try {
                m_BoolThread.join();
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            m_BoolThread = null;
        }
        // The mode is set before the card is shown, so requestFocus below picks the list panel.
        m_currentMode = CREATE_LISTS_MODE;
        getModeLabel().setText(CREATE_LISTS_MODE.getDescription());
        m_CardPanel.showCard(MILBOOL_PANEL);

        m_IIINavBar.setCurrState(CREATE_LISTS_MODE.getActionID());
        // Installs the list panel's actions; doQuitMode removes them when this mode is left.
        m_BoolPanel.setupActions(iiiactionmanager.getManager(this));

        this.requestFocus();
    }

    /**
     * Same wait-once pattern as doBool. Unlike the list panel, the vendor data is reloaded under a
     * busy cursor on every entry.
     */
    final void doVendors() {
        if (m_VendorThread != null) {
            try {
                m_VendorThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_VendorThread = null;
        }

        m_currentMode = VENDORS_MODE;
        getModeLabel().setText(VENDORS_MODE.getDescription());
        m_CardPanel.showCard(VENDOR_PANEL);

        m_IIINavBar.setCurrState(VENDORS_MODE.getActionID());
        m_VendorPanel.setupActions(iiiactionmanager.getManager(this));
        // Busy cursor shown around the vendor reload and cleared afterwards, before focus is
        // requested.
        busyCursor();
        m_VendorPanel.reloadData();
        unbusyCursor();
        this.requestFocus();
    }

    /**
     * Waits once for the statistics loader, then shows its card and installs its actions.
     * doQuitMode removes those actions when statistics is left.
     */
    final void doStatistics() {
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
        getModeLabel().setText(STATISTICS_MODE.getDescription());
        m_CardPanel.showCard(MILSTAT_PANEL);

        m_IIINavBar.setCurrState(STATISTICS_MODE.getActionID());
        m_StatisticsPanel.setupActions(iiiactionmanager.getManager(this));

        this.requestFocus();

    }

    /**
     * Needs no join, since the panel is built during beforeVisible. On every entry it calls
     * setMode with 1 and disables the range start button.
     */
    final void doRapidUpdate() {
        m_currentMode = RAPIDUP_MODE;
        getModeLabel().setText(RAPIDUP_MODE.getDescription());
        m_CardPanel.showCard(RAPIDUPDATE_PANEL);

        m_IIINavBar.setCurrState(RAPIDUP_MODE.getActionID());
        m_RapidupdatePanel.setMode(1);
        m_RapidupdatePanel.setRangeStartBtnEnabled(false);
        this.requestFocus();
    }

    /**
     * Builds the Go menu from a fixed list of mode action IDs, followed by a separator and
     * BackToBrowse. The list does not depend on which modes are enabled, and it leaves out
     * coverage edit, statistics, rapid update and task builder.
     */
    private void createGoActions(iiiactionmanager actionMgr) {
        // a menu for switching panels
        actionMgr.add("&Go",
                new iiiaction("Millennium", // when the action is
                        // triggered, show
                        // the Millennium control bar
                        "Millennium C&ontrol Bar") {
                    public void actionPerformed(ActionEvent e) {
                        doMillennium();
                    } 
                });

        // A Vector of IDs gives the item order. Separator and BackToBrowse are plain string
        // entries alongside the mode IDs.
        Vector order = new Vector();
        order.add(ILS_MODE.getActionID());
        order.add(ECHECKIN_MODE.getActionID());
        order.add(ROUTING_MODE.getActionID());
        order.add(BINDING_MODE.getActionID());
        order.add(CLAIMING_MODE.getActionID());
        order.add(PRINT_CLAIMS_MODE.getActionID());
        order.add(BINDERY_MODE.getActionID());
        order.add(SEND_BIND_FILES_MODE.getActionID());
        order.add(CHECK_IN_BOUND_MODE.getActionID());
        order.add(COVERAGE_LOAD_MODE.getActionID());
        order.add(CREATE_LISTS_MODE.getActionID());
        order.add(VENDORS_MODE.getActionID());
        order.add(DELETE_RECS_MODE.getActionID());
        order.add("Separator");
        order.add("BackToBrowse");

        actionMgr.createMenu("&Go", order);
    }

    /**
     * After the parent's handling, moves focus to the panel of the current mode so key events
     * reach it. Check-in, bindery, bound check-in, binding, claiming and routing all land on the
     * shared range panel.
     */
    public void requestFocus() {
        super.requestFocus();
        //for serials ILS_MODE and BINDERY_MODE share the same checkin panel
        //and routing share the m_CheckinPanel so request forcus on that panel
        if (m_currentMode == ILS_MODE || m_currentMode == BINDERY_MODE || m_currentMode == CHECK_IN_BOUND_MODE ||
                m_currentMode == BINDING_MODE || m_currentMode == CLAIMING_MODE) {
            m_CheckinPanel.requestFocus();
        }
        else if (m_currentMode == ROUTING_MODE) {
            m_CheckinPanel.requestFocus();
        }
        else if (m_currentMode == PRINT_CLAIMS_MODE) {
            m_PrintClaimPanel.requestFocus();
        }
        else if (m_currentMode == ECHECKIN_MODE) {
            m_ECheckinPanel.requestFocus();
        }
        else if (m_currentMode == CREATE_LISTS_MODE) {
            m_BoolPanel.requestFocus();
        }
        else if (m_currentMode == VENDORS_MODE) {
            // Checked for null because the vendor loader thread may not have assigned the panel
            // yet.
            if (m_VendorPanel != null) m_VendorPanel.requestFocus();
        }
        else if (m_currentMode == STATISTICS_MODE) {
            m_StatisticsPanel.requestFocus();
        }
        else if (m_currentMode == COVERAGE_LOAD_MODE) {
            m_ElectronicHoldings.requestFocus();
        }
        else if (m_currentMode == COVERAGE_EDIT_MODE) {
            m_MatchEditPanel.requestFocus();
        }
        else if (m_currentMode == RAPIDUP_MODE) {
            m_RapidupdatePanel.requestFocus();
        }
        else if (m_currentMode == TASK_BUILDER_MODE) {
            m_TaskBuilderPanel.requestFocus();
        }
        else if (m_currentMode == DELETE_RECS_MODE) {
            m_DeleteRecsPanel.requestFocus();
        }
    }

    // On changes to options, update the navbar and the mode display label
    protected void preferencesUpdated() {
        super.preferencesUpdated();

        // The navigation bar resets its buttons; then the mode label and View item follow
        // SHOW_CURRENT_MODE.
        updateNavBar();
        updateModeName();
    }

    /**
     * Does nothing before the toolbar exists. Otherwise it sets the label's visibility and the
     * View item's check mark from the same option, so the two stay in step.
     */
    private void updateModeName() {
        iiitoolbar toolBar = getToolbar();
        if (toolBar != null) {
            boolean bShowModeName = getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
            getModeLabel().setVisible(bShowModeName);

            m_currentModeItem.setSelected(bShowModeName);
        }
    }

    private void updateNavBar() {
        // Resets the bar's buttons, then revalidates so the layout follows the change.
        m_IIINavBar.resetButton();
        m_IIINavBar.revalidate();
    }

    protected void setTableTooltipsEnabled(boolean b) {
        super.setTableTooltipsEnabled(b);
        // Also switches table tooltips on the print-claim panel through a static method, so the
        // setting applies to that class, not to one instance.
        printclaimpanel.setTableToolTipEnabled(b); // argh static
    }

    // some entities will behave differently depending on the initial/password being used.
    protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView) {
        super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
        // Recent items and printer details are reloaded because they follow the login; then the
        // navigation bar and mode label are refreshed, and the check-in panel reloads its options.
        m_CheckinPanel.initializeRecentItems();
        milprinter.updatePrinterInfo();
        updateNavBar();
        updateModeName();
        if (null != m_CheckinPanel) {
            m_CheckinPanel.updateOptions();
        }
    }

    protected void doSettings() {
        // Polls every 500 ms until beforeVisible has set m_settingsPanel, then opens the dialog on
        // the tab for the current mode.
        while (m_settingsPanel == null) {
            try {
                Thread.currentThread();
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                // An interrupt only prints a message, and the loop keeps waiting.
                System.out.println("Loading settings panel");
            }
        }

        m_settingsPanel.changeSettings();
        m_settingsPanel.selectTab(m_currentMode);
        m_settingsPanel.showDialog(m_Frame);
    }

       ////////////////below are methods related to call mill and related panels
    protected boolean doQuitMode() {
        // Ordinary mode switches pass false and leave the decision to the panel's quit; timedOut
        // passes true instead.
        return doQuitMode(false); //call doQuitMode with 'confirm' flag
    }
    
    /**
     * Returns true once the current mode has let go and its actions are removed, and false when
     * its panel refuses. Without an action manager it returns true at once, touching no panel. The
     * program mode is reset to the program name before any branch runs, even if the panel then
     * refuses.
     */
    protected boolean doQuitMode(boolean forceQuit) {
        iiiactionmanager actionMgr = null;
        try {
            actionMgr = iiiactionmanager.getManager(this);
        }
        catch (IllegalArgumentException e) {
            // No ActionManager, so no actions to remove...
            return true;
        }
        AppContext appContext = AppContext.getAppContext();
        appContext.setProgramMode(appContext.getProgramName());
        if (m_currentMode == ILS_MODE || m_currentMode == BINDERY_MODE
                || m_currentMode == CHECK_IN_BOUND_MODE || m_currentMode == BINDING_MODE
                || m_currentMode == CLAIMING_MODE) {
            // A check-in panel that is still null, as it is before beforeVisible builds it, counts
            // as already quit.
            if (m_CheckinPanel == null) return true;
            if (!m_CheckinPanel.quit(forceQuit)) {
                return false;
            }
            m_CheckinPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == ROUTING_MODE) {
            // Routing reuses the same panel. After a successful quit it also puts the parent type
            // back, undoing the routing type that doRouting set.
            if (!m_CheckinPanel.quit(forceQuit)) {
                return false;
            }
            m_CheckinPanel.removeActions(actionMgr);
            // after we're no longer routing, set the parent record type back 
            // to BIB, so the central browse, etc. can revert back to a non-
            // routing display.
            m_CheckinPanel.getILSModel().setParentRectype(RecordType.BIB);
        }
        else if (m_currentMode == PRINT_CLAIMS_MODE) {
            // The print-claim panel may refuse; on success only its toolbar actions are removed.
            if (!m_PrintClaimPanel.quit()) return false;
            m_PrintClaimPanel.removeToolbarActions();
        }
        else if (m_currentMode == COVERAGE_LOAD_MODE) {
            // Actions are removed before quit, and quit's result is not checked, so leaving
            // coverage load is never refused.
            m_ElectronicHoldings.removeActions(actionMgr);
            m_ElectronicHoldings.quit();
        }
        else if (m_currentMode == COVERAGE_EDIT_MODE) {
            m_MatchEditPanel.removeActions(actionMgr);
            m_MatchEditPanel.quit();
        }
        else if (m_currentMode == SEND_BIND_FILES_MODE) {
            // Only quit is called for send-bind files and e-check-in, and it cannot block the
            // switch.
            m_SendBindFile.quit();
        }
        else if (m_currentMode == ECHECKIN_MODE) {
            m_ECheckinPanel.quit();
        }
        else if (m_currentMode == CREATE_LISTS_MODE) {
            m_BoolPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == VENDORS_MODE) {
            // The vendor panel may refuse to quit; no actions are removed in this branch.
            if (!m_VendorPanel.quit()) return false;
        }
        else if (m_currentMode == STATISTICS_MODE) {
            // Statistics runs exit, then quitMode, then removes its actions, and always allows the
            // switch.
            m_StatisticsPanel.exit();
            m_StatisticsPanel.quitMode();
            m_StatisticsPanel.removeActions(actionMgr);
        }
        else if (m_currentMode == RAPIDUP_MODE) {
            m_RapidupdatePanel.removeActions(actionMgr);
        }
        else if (m_currentMode == TASK_BUILDER_MODE) {
            // A task builder that was never built counts as quit; otherwise its exit may refuse.
            if (m_TaskBuilderPanel == null) return true;
            if (!m_TaskBuilderPanel.exit()) {
                return false;
            }
            m_TaskBuilderPanel.removeActions(actionMgr);
        }

        // Modes with no branch above, such as delete records, quit with nothing to undo.
        return true;
    }

    // If user has permission for selected default mode, enter it.  Otherwise try others.
    private void enterDefaultMode() {
        // Enters the first enabled mode in this fixed order; for example, with check-in disabled
        // and e-check-in enabled, it opens e-check-in. Statistics and vendors are not in the
        // chain, and with none of these enabled, the card shown stays as it was.
        if (ILS_MODE.isEnabled()) {
            doSerialsCheckin();
        }
        else if (ECHECKIN_MODE.isEnabled()) {
            doECheckin();
        }
        else if (ROUTING_MODE.isEnabled()) {
            doRouting();
        }
        else if (BINDING_MODE.isEnabled()) {
            doBinding();
        }
        else if (CLAIMING_MODE.isEnabled()) {
            doClaiming();
        }
        else if (PRINT_CLAIMS_MODE.isEnabled()) {
            doPrintClaims();
        }
        else if (BINDERY_MODE.isEnabled()) {
            doToBind();
        }
        else if (SEND_BIND_FILES_MODE.isEnabled()) {
            doSendBindFiles();
        }
        else if (CHECK_IN_BOUND_MODE.isEnabled()) {
            doBoundRet();
        }
        else if (COVERAGE_LOAD_MODE.isEnabled()) {
            doElectronicHoldings();
        }
        else if (COVERAGE_EDIT_MODE.isEnabled()) {
            doMatchEdit();
        }
        else if (CREATE_LISTS_MODE.isEnabled()) {
            doBool();
        }
        else if (RAPIDUP_MODE.isEnabled()) {
            doRapidUpdate();
        }
        else if (TASK_BUILDER_MODE.isEnabled()) {
            doTaskBuilder();
        }
        else if (DELETE_RECS_MODE.isEnabled()) {
            doDeleteRecords();
        }
    }

    /**
     * Sets up the shared panel for check-in: check-in function, mode toggling allowed, media view
     * on, the serials browsable types, creation limited to m_CreatableRectypes, and browse mode.
     * The program mode milser is set both on the panel and globally.
     */
    final void doSerialsCheckin() {
        m_currentMode = ILS_MODE;
        m_CheckinPanel.setFunction(ILSModel.FUNCTION_CHECKIN);
        m_CheckinPanel.setCanToggleMode(true);
        ILSModel model = m_CheckinPanel.getILSModel();
        // Media view is allowed here; doRouting turns it off, so each mode sets it again when
        // entered.
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        m_CheckinPanel.setRectypes(m_SerBrowsableTypes);
        // Switching off create-any first and then allowing the listed types limits creation to
        // those seven.
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        m_CheckinPanel.setMode(ILSRangePanel.BROWSE_MODE);
        // The panel's default program mode and the global one are kept equal; doQuitMode later
        // resets the global one to the program name.
        m_CheckinPanel.setDefaultProgramMode("milser");
        AppContext.getAppContext().setProgramMode("milser");
        getModeLabel().setText(ILS_MODE.getDescription());
        m_CardPanel.showCard(CHECKIN_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(ILS_MODE.getActionID());
    }

    /**
     * Same setup as check-in, but with the bind function and the program mode milbind.
     */
    final void doToBind() {
        m_currentMode = BINDERY_MODE;
        m_CheckinPanel.setFunction(ILSModel.FUNCTION_BIND);
        ILSModel model = m_CheckinPanel.getILSModel();
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        m_CheckinPanel.setRectypes(m_SerBrowsableTypes);
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        m_CheckinPanel.setMode(ILSRangePanel.BROWSE_MODE);
        m_CheckinPanel.setDefaultProgramMode("milbind");
        AppContext.getAppContext().setProgramMode("milbind");
        getModeLabel().setText(BINDERY_MODE.getDescription());
        m_CardPanel.showCard(CHECKIN_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(BINDERY_MODE.getActionID());
    }

    /**
     * Like doToBind, but with the bound function; bound check-in shares the bindery program mode.
     */
    final void doBoundRet() {
        m_currentMode = CHECK_IN_BOUND_MODE;
        m_CheckinPanel.setFunction(ILSModel.FUNCTION_BOUND);
        ILSModel model = m_CheckinPanel.getILSModel();
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        m_CheckinPanel.setRectypes(m_SerBrowsableTypes);
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        m_CheckinPanel.setDefaultProgramMode("milbind");
        AppContext.getAppContext().setProgramMode("milbind");
        m_CheckinPanel.setMode(ILSRangePanel.BROWSE_MODE);
        getModeLabel().setText(CHECK_IN_BOUND_MODE.getDescription());
        m_CardPanel.showCard(CHECKIN_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(CHECK_IN_BOUND_MODE.getActionID());
    }

    /**
     * Sets the shared panel's parent type to the routing type first, so the settings that follow
     * apply to routing records; doQuitMode later puts BIB back. Media view is switched off, and
     * the browse types come from RoutInfo.
     */
    final void doRouting() {
        m_currentMode = ROUTING_MODE;
        ILSModel model = m_CheckinPanel.getILSModel();
        model.setParentRectype(RoutInfo.getRoutRecordType());
        
        m_CheckinPanel.setFunction( ILSModel.FUNCTION_CHECKIN );
        model.getPolicy().setViewAllowed( ILSModel.MEDIA_VIEW, false );
        m_CheckinPanel.setRectypes(RoutInfo.getRoutBrowseType());
        model.setAllowCreateAny(false);
        // someone in routing mode should be able to create up to the 
        // level allowed, instead of requiring a paging request for 'create any'
        // only allow creation if routing is turn on and user has permission
        if (!RoutInfo.isPatronRouting()) {
            user theUser = user.getCurrentUser();
            boolean bCanCreate = 
                    RoutInfo.isRoutingEnabled() && 
                    theUser.hasAuthorization(83);
            model.setAllowCreateRectype(RoutInfo.getRoutBrowseType(), bCanCreate);
        } else if (RoutInfo.isPatronRouting()) {
            model.setAllowCreateRectype(RoutInfo.getRoutBrowseType(), true);
        }
        getModeLabel().setText(ROUTING_MODE.getDescription());
        // Browse mode is set after the parent type and the allowed creation, once the model has
        // been fully reconfigured.
        m_CheckinPanel.setMode(ILSRangePanel.BROWSE_MODE);
        
        m_CheckinPanel.setDefaultProgramMode( "milser" );
        AppContext.getAppContext().setProgramMode("milser");
        m_CardPanel.showCard(CHECKIN_PANEL);
        m_IIINavBar.setCurrState(ROUTING_MODE.getActionID());
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
    }

    /**
     * Binding uses range mode instead of browse and sets the submit tab to the check-in card.
     * Focus goes to the range filter, not through requestFocus.
     */
    final void doBinding() {
        m_currentMode = BINDING_MODE;
        m_CheckinPanel.setFunction(ILSModel.FUNCTION_BIND);
        ILSModel model = m_CheckinPanel.getILSModel();
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        m_CheckinPanel.setRectypes(m_SerBrowsableTypes);
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        model.setSubmitTab(tabpanel.CHECKIN_CARD);
        m_CheckinPanel.setMode(ILSRangePanel.RANGE_MODE);
        m_CheckinPanel.setDefaultProgramMode("milbind");
        AppContext.getAppContext().setProgramMode("milbind");
        getModeLabel().setText(BINDING_MODE.getDescription());
        m_CardPanel.showCard(CHECKIN_PANEL);
        m_IIINavBar.setCurrState(BINDING_MODE.getActionID());
        m_CheckinPanel.forceFocusOnRangeFilter();
    }

    /**
     * Range mode with the claim function and program mode milclaim. As in binding, focus goes
     * straight to the range filter.
     */
    final void doClaiming() {
        m_currentMode = CLAIMING_MODE;
        m_CheckinPanel.setFunction(ILSModel.FUNCTION_CLAIM);
        ILSModel model = m_CheckinPanel.getILSModel();
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        m_CheckinPanel.setRectypes(m_SerBrowsableTypes);
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype(m_CreatableRectypes, true);
        m_CheckinPanel.setDefaultProgramMode("milclaim");
        AppContext.getAppContext().setProgramMode("milclaim");
        m_CheckinPanel.setMode(ILSRangePanel.RANGE_MODE);
        getModeLabel().setText(CLAIMING_MODE.getDescription());
        m_CardPanel.showCard(CHECKIN_PANEL);
        m_CheckinPanel.forceFocusOnRangeFilter();
        m_IIINavBar.setCurrState(CLAIMING_MODE.getActionID());
    }

    /**
     * Installs the print-claim actions, shows the card and loads its data on every entry.
     * doQuitMode removes the toolbar actions when the mode is left.
     */
    final void doPrintClaims() {
        m_currentMode = PRINT_CLAIMS_MODE;
        getModeLabel().setText(PRINT_CLAIMS_MODE.getDescription());
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_PrintClaimPanel.setupActions(actionMgr);

        m_CardPanel.showCard(PRINTCLAIM_PANEL);
        m_PrintClaimPanel.load();
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(PRINT_CLAIMS_MODE.getActionID());
    }

    /**
     * E-check-in installs its actions on each entry; doQuitMode only calls quit on this panel.
     */
    final void doECheckin() {
        m_currentMode = ECHECKIN_MODE;
        getModeLabel().setText(ECHECKIN_MODE.getDescription());
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_ECheckinPanel.setupActions(actionMgr);

        m_CardPanel.showCard(ECHECKIN_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(ECHECKIN_MODE.getActionID());
    }

    /**
     * Relies on m_ElectronicHoldings, which beforeVisible creates only when coverage load is
     * enabled.
     */
    final void doElectronicHoldings() {
        m_currentMode = COVERAGE_LOAD_MODE;
        getModeLabel().setText(COVERAGE_LOAD_MODE.getDescription());

        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        m_ElectronicHoldings.setupActions(actionMgr);
        m_CardPanel.showCard(ELECTRONIC_HOLDINGS_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel
        // by default
        m_IIINavBar.setCurrState(COVERAGE_LOAD_MODE.getActionID());
    }

    /**
     * Relies on m_MatchEditPanel, which exists only when coverage edit is enabled; leaving the
     * mode removes these actions.
     */
    final void doMatchEdit() {
        m_currentMode = COVERAGE_EDIT_MODE;
        getModeLabel().setText(COVERAGE_EDIT_MODE.getDescription());
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_MatchEditPanel.setupActions(actionMgr);
        m_CardPanel.showCard(MATCHEDIT_PANEL);
        this.requestFocus();
        m_IIINavBar.setCurrState(COVERAGE_EDIT_MODE.getActionID());
    }

    /**
     * The panel is reinitialised before its actions are installed, on every entry to the mode.
     */
    final void doSendBindFiles() {
        m_currentMode = SEND_BIND_FILES_MODE;
        getModeLabel().setText(SEND_BIND_FILES_MODE.getDescription());
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_SendBindFile.reinit();
        m_SendBindFile.setupActions(actionMgr);
        m_CardPanel.showCard(SENDBIND_PANEL);
        this.requestFocus(); // cause keyboard events to go to this panel by default
        m_IIINavBar.setCurrState(SEND_BIND_FILES_MODE.getActionID());
    }

    /**
     * Shows the card before installing the task builder's actions; doQuitMode lets the task
     * builder refuse through exit.
     */
    final void doTaskBuilder() {
        m_currentMode = TASK_BUILDER_MODE;
        getModeLabel().setText(TASK_BUILDER_MODE.getDescription());
        m_CardPanel.showCard(TASK_BUILDER_PANEL);
        m_TaskBuilderPanel.setupActions(iiiactionmanager.getManager(this));
        this.requestFocus();
        m_IIINavBar.setCurrState(TASK_BUILDER_MODE.getActionID());
    }

    /**
     * Delete records installs actions here, but doQuitMode has no branch for it.
     */
    final void doDeleteRecords(){
        m_currentMode = DELETE_RECS_MODE;
        getModeLabel().setText(DELETE_RECS_MODE.getDescription());
        m_CardPanel.showCard(DELETERECS_PANEL);
        m_DeleteRecsPanel.setupActions(iiiactionmanager.getManager(this));
        this.requestFocus();
        m_IIINavBar.setCurrState(DELETE_RECS_MODE.getActionID());
    }

    private void doHelp() {
        // A new about dialog with the serials title and version, shown over the top-level frame;
        // the local reference is dropped afterwards.
        milaboutpanel aboutDialog = new milaboutpanel("$SYSTEM_TYPE Serials", com.taltalix.version.MILSERVERSION );
        aboutDialog.show(this.getTopLevelFrame(), "About $SYSTEM_TYPE Serials");
        aboutDialog = null;
    }

    /**
     * Passes authorization on to each panel, checking for null those built only under conditions
     * or on threads. If the user is nobody afterwards, the default mode is re-entered without
     * calling doQuitMode.
     */
    public void setAuthorization() {
        super.setAuthorization();
        m_CheckinPanel.setAuthorization();
        m_PrintClaimPanel.setAuthorization();
        m_RapidupdatePanel.setAuthorization();
        if (m_VendorPanel != null) {
            m_VendorPanel.setAuthorization();
        }
        if (m_BoolPanel != null) {
            m_BoolPanel.setAuthorization();
        }
        if (m_ECheckinPanel != null) {
            m_ECheckinPanel.setAuthorization();
        }
        if (m_TaskBuilderPanel != null) {
            m_TaskBuilderPanel.setAuthorization();
        }
        if (m_DeleteRecsPanel != null) {
            m_DeleteRecsPanel.setAuthorization();
        }
        if (user.getCurrentUser().isNobody()) {
            enterDefaultMode();
        }
    }

    public iiioptfile getModel() {
        // Returns the user options, the same store the view actions read and write.
        return getUserOptions();
    }

    public void doExit() {
        // Exit is abandoned if the current mode refuses to quit. Otherwise rapid update releases
        // its record, this panel is hidden and the parent exits.
        if (!doQuitMode())
            return;

        if (m_RapidupdatePanel != null) { // if user canceled MOD before exiting
            m_RapidupdatePanel.freeTheRecord();
        }
        this.setVisible(false);
        super.doExit();
    }

    /**
     * These are the actions that appear in the navigation bar. The corresponding
     * IDs are defined by the strings passed into the definitions below.
     */
    public static final AppMode ILS_MODE = createAppMode(OptionKey.ILS_MODE,
            "SerialsCheckin", "Serials &Check-in", "Serials Check-in");
    /**
     * Modes with their own availability rule are the nested subclasses below; the ones from
     * createAppMode are built by the parent class.
     */
    public static final AppMode ECHECKIN_MODE = new ECheckinMode(); 
    public static final AppMode ROUTING_MODE = new RoutingMode(); 
    /**
     * Binding, bindery and bound check-in share the has_ser_bind flag; claiming and send claims
     * share has_ser_claim.
     */
    public static final AppMode BINDING_MODE = new HasBindingMode(OptionKey.BINDING_MODE,
            "Binding", "Bi&nding", "Binding");
    public static final AppMode CLAIMING_MODE = new HasClaimingMode(OptionKey.CLAIMING_MODE,
            "Claiming", "Claimin&g", "Claiming");
    public static final AppMode PRINT_CLAIMS_MODE = new HasClaimingMode(OptionKey.SEND_CLAIMS_MODE,
            "SendClaims", "Send Cl&aims", "Send Claims");
    public static final AppMode BINDERY_MODE = new HasBindingMode(OptionKey.BINDERY_MODE,
            "ToBindery", "To Bin&dery", "To Bindery");
    public static final AppMode SEND_BIND_FILES_MODE = new SendBindFilesMode(); 
    public static final AppMode CHECK_IN_BOUND_MODE = new HasBindingMode(OptionKey.CHECK_IN_BOUND_MODE,
            "CheckinBound", "Check &In Bound", "Check In Bound");
    public static final AppMode COVERAGE_LOAD_MODE = new ElecHldgsLoadMode();
    public static final AppMode COVERAGE_EDIT_MODE = new HasWebBridgeMode(OptionKey.COVERAGE_EDIT_MODE,
            "CoverageEdit", "Coverage &Edit", "Coverage Edit");
    /**
     * The list, task builder and delete-records modes come from nested classes of milmainpanel.
     */
    public static final AppMode CREATE_LISTS_MODE = new milmainpanel.CreateListsMode(); 
    public static final AppMode STATISTICS_MODE = new StatisticsMode();
    public static final AppMode RAPIDUP_MODE = createAppMode(OptionKey.RAPIDUP_MODE,
            "&Rapid Update", "&Rapid Update", "Rapid Update");
    public static final AppMode VENDORS_MODE = createAppMode(OptionKey.VENDORS_MODE,
            "Vend&ors", "Vend&ors", "&Vendor Maintenance");
    public static final AppMode TASK_BUILDER_MODE = new milmainpanel.TaskBuilderMode();
    public static final AppMode DELETE_RECS_MODE = new milmainpanel.CreateDeleteRecsMode();


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel#getAllModes()
     */
    public List getAllModes() {
        // Returns a new list on each call, holding all seventeen modes whether enabled or not.
        List modes = new ArrayList();
        modes.add(ILS_MODE);
        modes.add(ECHECKIN_MODE);
        modes.add(ROUTING_MODE);
        modes.add(BINDING_MODE);
        modes.add(CLAIMING_MODE);
        modes.add(PRINT_CLAIMS_MODE);
        modes.add(BINDERY_MODE);
        modes.add(SEND_BIND_FILES_MODE);
        modes.add(CHECK_IN_BOUND_MODE);
        modes.add(COVERAGE_LOAD_MODE);
        modes.add(COVERAGE_EDIT_MODE);
        modes.add(CREATE_LISTS_MODE);
        modes.add(STATISTICS_MODE);
        modes.add(RAPIDUP_MODE);
        modes.add(VENDORS_MODE);
        modes.add(TASK_BUILDER_MODE);
        modes.add(DELETE_RECS_MODE);
        return modes;
    }

    /**
     * Available only when the has_ser_checkurl flag is set; the flag defaults to false when
     * absent.
     */
    private static class ECheckinMode extends AppModeImpl {
        private ECheckinMode() {
            super(OptionKey.ECHECKIN_MODE, "ECheckin", "Serials EC&heck-in",
                    "Serials ECheck-in");
        }

        public boolean isAvailable() {
            return eo.getEOBoolean("has_ser_checkurl", false);
        }
    }

    /**
     * Available unless the has_ser_rout flag is set false; the flag defaults to true when absent.
     */
    private static class RoutingMode extends AppModeImpl {
        private RoutingMode() {
            super(OptionKey.ROUTING_MODE, "Routing", "Ro&uting", "Routing"); 
        }

        public boolean isAvailable() {
            return eo.getEOBoolean("has_ser_rout", true);
        }
    }

    /**
     * Available only when has_milstat is set; it defaults to false.
     */
    private static class StatisticsMode extends AppModeImpl {
        private StatisticsMode() {
            super(OptionKey.STATISTICS_MODE, "&Statistics", "&Statistics", "Statistics");
        }

        public boolean isAvailable() {
            return eo.getEOBoolean("has_milstat", false);
        }
    }

    /**
     * Shared by claiming and send claims; available unless has_ser_claim is false, which defaults
     * to true.
     */
    private static class HasClaimingMode extends AppModeImpl {
        private HasClaimingMode(OptionKey optionKey, String sActionID, String sActionName, String sDesc) {
            super(optionKey, sActionID, sActionName, sDesc);
        }

        public boolean isAvailable() {
            return eo.getEOBoolean("has_ser_claim", true); 
        }
    }

    /**
     * Shared by binding, bindery and bound check-in; has_ser_bind defaults to true.
     */
    private static class HasBindingMode extends AppModeImpl {
        private HasBindingMode(OptionKey optionKey, String sActionID, String sActionName, String sDesc) {
            super(optionKey, sActionID, sActionName, sDesc);
        } 

        public boolean isAvailable() {
            return eo.getEOBoolean("has_ser_bind", true); 
        } 
    }

    /**
     * Requires both the binding flag (default true) and has_bind_files (default false); for
     * example, with neither flag set it is unavailable.
     */
    private static class SendBindFilesMode extends HasBindingMode {
        private SendBindFilesMode() {
            super(OptionKey.SEND_BIND_FILES_MODE, "SendBind", "Send Bind &Files", "Send Bind Files");
        }
        public boolean isAvailable() {
            return super.isAvailable() && eo.getEOBoolean("has_bind_files", false); 
        }
    }

    /**
     * Available only when has_webbridge is set; it defaults to false.
     */
    private static class HasWebBridgeMode extends AppModeImpl {
        private HasWebBridgeMode(OptionKey optionKey, String sActionID, String sActionName, String sDesc) {
            super(optionKey, sActionID, sActionName, sDesc);
        }

        public boolean isAvailable() {
            return eo.getEOBoolean("has_webbridge", false);
        }
    }

    /**
     * Available when any of has_webbridge, has_text2hold or has_erm is true. Because the parent
     * check is ORed here, unlike the AND in send-bind-files, coverage load can be offered while
     * coverage edit is not, for example with only has_erm set.
     */
    private static class ElecHldgsLoadMode extends HasWebBridgeMode {
        private ElecHldgsLoadMode() {
            super(OptionKey.COVERAGE_LOAD_MODE, "CoverageLoad", "&Coverage Load", "Coverage Load");
        }

        public boolean isAvailable() {
            return super.isAvailable()
                    || eo.getEOBoolean("has_text2hold", false) 
                    || eo.getEOBoolean("has_erm", false);
        }
    }

    
    // for keeping track of current mode
    private AppMode m_currentMode = ILS_MODE;

}
