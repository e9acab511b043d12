/*
 * Implements the course reserves navigation mode of the main panel. A worker made by createLoader
 * runs buildPanel, which creates the range panel and captures the main panel.
 * doPreShowCardOperations then limits that panel to course records, and performSpecialOperation
 * shows it as a card and installs the Options menu. The menu actions open one shared modal dialog
 * that is reused by the status list, clone and delete-scanned-articles views; each view's panel is
 * created once and reset on later openings. doQuit undoes what setMenu changed, and the class
 * listens to the dialog so that its close button only hides it.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

/**
 * Reserve mode functionality of IIIINTERFACE
 */
public class reservemode extends milmainpanel.NavModeImpl implements WindowListener {
    static private final iiiimageloader m_ImageLoader = new iiiimageloader();
    /**
     * Label of the reserves menu. setMenu creates the menu under this label and doQuit removes it
     * under the same label, so both calls depend on this one string.
     */
    public final static String RESERVES_MENU = "&Options";
    /**
     * Action keys for the menu items. The order in which setMenu adds them to its order vector
     * fixes where each item appears in the menu.
     */
    public final static String ACTN_KEY_BIBITEM = "KeyBibItem";
    public final static String ACTN_LIST_STATUS_CHANGE = "ListStatusChange";
    public final static String ACTN_DELETE_SCANNED_ARTICLE = "DelScannedArticle";
    public final static String ACTN_SET_COURSE_SETTINGS = "SetCourseSettings";
    public final static String ACTN_GEN_COURSE_RECS_CLONES = "GenCourseRecsClones";
    /**
     * Menu labels, each passed as both the name and the description of its action.
     */
    public final static String KEY_BIBITEM_TEXT = "&Key a Bibliographic-Item record";
    public final static String LIST_STATUS_CHANGE_TEXT = "&Records whose status should change";
    public final static String DELETE_SCANNED_ARTICLE_TEXT = "&Delete scanned articles";
    public final static String SET_COURSE_SETTINGS_TEXT = "Course &Settings";
    public final static String GEN_COURSE_RECS_CLONES_TEXT = "&Generate course records clones";

    /**
     * Range panel set by buildPanel or setPanel and null before either runs.
     * performSpecialQuitTest reports false while it is null, and requestFocus skips it.
     */
    private ILSRangePanel m_BibPanel;

    /**
     * Status list table, created and started once by initializeListPanels and shown inside
     * m_ListPanel.
     */
    private milresvlistpanel m_ListTablePanel;

    /**
     * Clone panel, created once by initializeCloneResvRecsPanels and shown inside m_ClonePanel.
     */
    private milcloneresvrecspanel m_CloneResvRecsPanel;

    /**
     * Delete-scanned-articles panel, set directly as the dialog content with no wrapper panel.
     */
    private mildelscannedarticlespanel m_DelScannedArticlesPanel;

    /**
     * BorderLayout wrapper that holds the list table and serves as the dialog content in
     * doDisplayList.
     */
    private iiipanel m_ListPanel;

    private iiipanel m_ClonePanel;

    /**
     * Single modal dialog shared by all three views. initializeDialog creates it on first use, and
     * each view swaps its own panel, title and actions in before showing it.
     */
    private iiidialog m_Dialog;

    /**
     * Close action, built once and placed in the dialog's File menu.
     */
    private iiiaction m_CloseDlgAction;

    /**
     * False until the first call to setMenu. After that, setMenu only recreates the menus and does
     * not add the actions again.
     */
    private boolean m_bMenuCreated;

    private final static String NAME = "Course Reserves";
    /**
     * Panel name
     */
    public final static String PANEL = "reserve mode panel";

    /**
     * Worker made by createLoader; getLoader returns null until createLoader has run.
     */
    private SwingWorker m_ReserveModeLoader;

    /**
     * Permission set built lazily by getPermissionsListToEnter. The same instance is returned on
     * every later call.
     */
    private HashSet<authfunc> m_AuthList;

    /**
     * Main panel captured in buildPanel. Most mode operations use it, so buildPanel must run
     * before them.
     */
    milcircmainpanel m_MainPanel;
    /*
     * Shared milstring instance
     */
    public static milstring m_String = milstring.getInstance();

    /**
     * Constructor for the reservemode object
     */
    public reservemode() {

        // Passes the reserve-mode option key and three labels to the base navigation mode.
        super(OptionKey.RESERVE_MODE, "Course Reserves (&5)",
                "Course Reserves", "COURSE RESERVES");
    }


    /**
     * Builds the range panel used in this mode
     *
     * @return Object
     */
    public Object buildPanel() {
        // Each call replaces any earlier panel with a fresh one.
        m_BibPanel = new ILSRangePanel();
        // Fetched here rather than in the constructor, so m_MainPanel stays null until the panel
        // has been built.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_BibPanel;
    }

    /**
     * Creates the worker that builds the panel
     */
    public void createLoader() {
        // Defers panel building to the worker, whose result becomes the panel given to the mode.
        m_ReserveModeLoader = new SwingWorker() {
            public Object construct() {

                return buildPanel();
            }

        };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taltalix.milmainpanel.NavMode#getLoader()
     */
    public SwingWorker getLoader() {

        return m_ReserveModeLoader;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taltalix.milmainpanel.NavMode#getName()
     */
    public String getName() {

        return NAME;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taltalix.milmainpanel.NavMode#setPanel(java.lang.Object)
     */
    public void setPanel(Object panel) {

        // Any object that is not an ILSRangePanel causes a ClassCastException here. Unlike
        // buildPanel, this does not set m_MainPanel.
        m_BibPanel = (ILSRangePanel) panel;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taltalix.milmainpanel.NavMode#getPanel()
     */
    public ILSRangePanel getPanel() {

        return m_BibPanel;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taltalix.milmainpanel.NavMode#getPanelName()
     */
    public String getPanelName() {

        return PANEL;
    }

    public String toString() {
        // Returns the translated name, whereas getName returns the untranslated NAME constant.
        return milstring.getInstance().getString("Course Reserves");
    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#getPermissionsListToEnter()
     */
    public HashSet<authfunc> getPermissionsListToEnter() {
        // Built on the first call only. Capacity two matches the two functions added.
        if (m_AuthList == null) {
            m_AuthList = new HashSet<>(2);
            // Looks up the course reserves function and renames it, so any message about entry
            // shows the text set on the next line.
            authfunc func = milcircmainpanel.getAuthorizedFunction(
                    "course_reserves");
            func.setName("enter Course Reserves mode");
            m_AuthList.add(func);
            m_AuthList.add(authfunc.getFunction(171));
        }

        return m_AuthList;
    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#authorizationRequiredToEnter()
     */
    public boolean authorizationRequiredToEnter() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#hasPreShowCardOperations()
     */
    public boolean hasPreShowCardOperations() {
        return true;
    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#doPreShowCardOperations()
     */
    public void doPreShowCardOperations() {
        // The model is configured before startPanel: course is the parent record type and the only
        // one that may be created, and auto-firing is off.
        m_BibPanel.getILSModel().setParentRectype(RecordType.COURSE);
        m_BibPanel.getILSModel().setAllowCreateRectype(RecordType.COURSE, true);
        m_BibPanel.getILSModel().setAllowCreateRectype(new RecordType[]{
                RecordType.BIB, RecordType.AUTHORITY, RecordType.ORDER, RecordType.CHECKIN}, false);
        m_BibPanel.getILSModel().enableAutoFire(false);
        // Limits searching to course records. Course creation is enabled again after this call,
        // right before the panel starts.
        m_BibPanel.setRectypes(new RecordType[] {RecordType.COURSE});
        m_BibPanel.getILSModel().setAllowCreateRectype(RecordType.COURSE, true);
        m_BibPanel.startPanel();
        // Authority suppression is set after the panel has started.
        m_BibPanel.setSuppressAuthority(true);
    }

    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#hasSpecialOperation()
     */
    public boolean hasSpecialOperation() {
        return true;
    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#performSpecialOperation()
     */
    public void performSpecialOperation() {
        // Hides the extra browse button and hands the browse search panel to the frame; doQuit
        // clears that search panel on exit.
        m_BibPanel.getILSPanel().getBrowse().setShowAddtionalButton(false);
        m_MainPanel.m_Frame.setSearchPanel(m_BibPanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        // Clears the current patron and switches the protocol to course reserves before the menu
        // and card change.
        milcircstates.m_Patron = null;
        milcircmainpanel.m_Protocol.setCourseReservesMode();
        // Turns off the main panel's generic create, view and edit so record work goes through
        // this mode's own actions.
        m_MainPanel.setCreateRecordAllowed(false);
        m_MainPanel.setViewRecordAllowed(false);
        m_MainPanel.setEditRecordAllowed(false);
        setMenu();
        // Two cursor events bracket adding and showing the card.
        m_MainPanel.cursorEvent(new cursorevent(m_MainPanel, 1));
        // The card is registered under the same name that is shown on the next line.
        m_MainPanel.addCard(getPanel(), "course_reserve_panel");
        m_MainPanel.showCard("course_reserve_panel");
        m_MainPanel.cursorEvent(new cursorevent(m_MainPanel, 2));
        m_MainPanel.revalidate();
        m_MainPanel.repaint();

    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#hasSpecialQuitTest()
     */
    public boolean hasSpecialQuitTest() {
        return true;
    }


    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#performSpecialQuitTest()
     */
    public boolean performSpecialQuitTest() {
        // Uses the same lock as requestFocus. Returns false when no panel exists or when the
        // panel's quit call refuses.
        synchronized (this) {
            if (m_BibPanel == null) {
                return false;
            }

            if (!m_BibPanel.quit()) {
                return false;
            }
        }

        return true;
    }

    /* (non-Javadoc)
     * @see com.taltalix.milmainpanel.NavMode#doQuit()
     */
    public boolean doQuit() {
        // Clears the course reserve settings held by the course summary tab, which the Course
        // Settings action fills.
        milresvisumpanel courseSum = (milresvisumpanel)m_BibPanel.getILSPanel().getTabPanel(tabpanel.COURSE_SUMMARY);
        courseSum.clearCourseReserveSettings();
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        // Reverses setMenu: removes the reserves menu, shows and enables Recent Patrons again, and
        // removes both recent submenus from File. It always returns true.
        actionMgr.removeMenu(RESERVES_MENU);
        actionMgr.enableMenu("&Recent Patrons", true);
        actionMgr.setMenuVisibility("&Recent Patrons", true);
        actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
        actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
        m_MainPanel.m_Frame.setSearchPanel(null);
        return true;
    }

    public boolean isAvailable() {
    	// The mode is offered only when the edit options treat course as a primary record type.
    	editoptions editOpt = editoptions.sharedInstance();
        return editOpt.isPrimaryRec(RecordType.COURSE, true);
    }


    /**
     * Sets up the reserves menu and the recent items submenus
     */
    private void setMenu() {
        // Recent Patrons is disabled and hidden while this mode is active; doQuit restores it.
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        actionMgr.enableMenu("&Recent Patrons", false);
        actionMgr.setMenuVisibility("&Recent Patrons", false);
        // Actions are added to the reserves menu only on the first entry. Later entries
        // recreate the menu and the recent submenus, and reload the recent items.
        if (m_bMenuCreated) {
            // Re-entry path: doQuit removed the menu and submenus, so they are recreated here,
            // followed by the same reload of recent items that the first entry does.
            actionMgr.createMenu(RESERVES_MENU);
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
            m_BibPanel.initializeRecentItems();
            return;
        } else {
            m_bMenuCreated = true;
        }
        //----Reserves--------
        Vector order = new Vector();
        order.addElement(ACTN_KEY_BIBITEM);
        order.addElement(ACTN_LIST_STATUS_CHANGE);
        order.addElement(ACTN_DELETE_SCANNED_ARTICLE);
        if (EOFactory.getEOBoolean("clone_resv_rec", false)) {
            order.addElement(ACTN_GEN_COURSE_RECS_CLONES);
        }
        order.addElement(ACTN_SET_COURSE_SETTINGS);
        actionMgr.createMenu(RESERVES_MENU, order);
        actionMgr.add(RESERVES_MENU,
                new authorizedaction(ACTN_KEY_BIBITEM, KEY_BIBITEM_TEXT, KEY_BIBITEM_TEXT) {
                    private Set functions;

                    // Builds the four-function permission set the first time it is requested and
                    // keeps it for the action's lifetime.
                    protected Set getAuthorizedFunctions() {
                        if (functions == null) {
                            functions = new HashSet(4);
                            functions.add(authfunc.getFunction(101));
                            functions.add(authfunc.getFunction(102));
                            functions.add(authfunc.getFunction(121));
                            functions.add(authfunc.getFunction(122));
                        }
                        return functions;
                    }

                    public void doAction(ActionEvent e) {
                        doKeyBibItemRecord();
                    }
                }, false);
        actionMgr.add(RESERVES_MENU, new iiiaction(ACTN_LIST_STATUS_CHANGE, LIST_STATUS_CHANGE_TEXT,
                LIST_STATUS_CHANGE_TEXT) {
            public void actionPerformed(ActionEvent e) {
                doDisplayList();
            }
        }, false);


        // The delete action is added only when the article_tag option holds a non-empty value; an
        // empty or null value leaves it out.
        String eoValue = EOFactory.getEOString("article_tag", "");
        if (eoValue != null && eoValue.length() > 0) {
            actionMgr.add(RESERVES_MENU, new authorizedaction(ACTN_DELETE_SCANNED_ARTICLE, DELETE_SCANNED_ARTICLE_TEXT, DELETE_SCANNED_ARTICLE_TEXT) {
                private Set functions;

                protected Set getAuthorizedFunctions() {
                    if (functions == null) {
                        functions = new HashSet(4);
                        functions.add(authfunc.getFunction(192));
                        functions.add(authfunc.getFunction(195));
                        functions.add(authfunc.getFunction(196));
                        functions.add(authfunc.getFunction(101));
                    }
                    return functions;
                }

                public void doAction(ActionEvent e) {
                    doDeleteScannedArticles();
                }
            }, false);

        }

        actionMgr.add(RESERVES_MENU, new iiiaction(ACTN_SET_COURSE_SETTINGS, SET_COURSE_SETTINGS_TEXT,
                SET_COURSE_SETTINGS_TEXT) {
            public void actionPerformed(ActionEvent e) {
                // Opens the settings editor on the course summary tab, owned by the main panel's
                // top-level frame.
                milresvisumpanel courseSum = (milresvisumpanel)m_BibPanel.getILSPanel().getTabPanel(tabpanel.COURSE_SUMMARY);
                courseSum.setCourseReserveSettings(m_MainPanel.getTopLevelFrame());
            }
        }, false);

        if (EOFactory.getEOBoolean("clone_resv_rec", false)) {
            actionMgr.add(RESERVES_MENU, new iiiaction(ACTN_GEN_COURSE_RECS_CLONES, GEN_COURSE_RECS_CLONES_TEXT,
                    GEN_COURSE_RECS_CLONES_TEXT) {
                public void actionPerformed(ActionEvent e) {
                    doCloneResvRecs();
                }
            }, false);
        }

        // Recent submenus are created after the reserves actions. In both paths,
        // initializeRecentItems runs only after they exist.
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");

        m_BibPanel.initializeRecentItems();

    }

    private void initializeActions() {
        // Creates the close action once, so later calls to initializeDialog reuse it.
        if (m_CloseDlgAction == null) {
            m_CloseDlgAction = new iiiaction("CloseWindow", "&Close",
                    "Close", "Close",
                    "close_file.png") {

                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            };
        }
    }


    private void initializeListPanels() {
        // Creates and starts the table once. resetPanel runs on every call, so each opening starts
        // from a reset panel.
        if (m_ListTablePanel == null) {
            m_ListTablePanel = new milresvlistpanel();

            m_ListTablePanel.startPanel();

            m_ListPanel = new iiipanel(new BorderLayout());
            m_ListPanel.add(m_ListTablePanel, BorderLayout.CENTER);
        }

        m_ListTablePanel.resetPanel();
    }


    private void initializeCloneResvRecsPanels() {
        // Same lazy creation as the list panel: built and started once, reset on each opening.
        if (m_CloneResvRecsPanel == null) {
            m_CloneResvRecsPanel = new milcloneresvrecspanel();
            m_CloneResvRecsPanel.startPanel();
            m_ClonePanel = new iiipanel(new BorderLayout());
            m_ClonePanel.add(m_CloneResvRecsPanel, BorderLayout.CENTER);
        }
        m_CloneResvRecsPanel.resetPanel();
    }


    private void initializeDeleteScannedArticlesPanel() {
        // The first call starts the panel and sets its title. Later calls only reset it, without
        // restarting.
        if (m_DelScannedArticlesPanel == null) {
            m_DelScannedArticlesPanel = new mildelscannedarticlespanel();
            m_DelScannedArticlesPanel.startPanel();
            m_DelScannedArticlesPanel.setTitle(m_String.getString("Delete scanned articles"));
        } else {
            m_DelScannedArticlesPanel.reset();
        }
    }

    private void initializeDialog() {
        initializeActions();
        // Dialog, window listener and menus are all set up once. The dialog is modal and owned by
        // the main panel's top-level frame.
        if (m_Dialog == null) {
            m_Dialog = new iiidialog(m_MainPanel.getTopLevelFrame(), "", true);
            // With the default close disabled, windowClosing routes the close button to
            // closeDialog, which hides the dialog instead of disposing it, so it can be shown
            // again.
            m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            m_Dialog.addWindowListener(this);

            iiiactionmanager actionMgr = iiiactionmanager.getManager(m_Dialog);

            setupDialogFileMenu(actionMgr);
            setupDialogEditMenu(actionMgr);
            setupDialogViewMenu(actionMgr);
        }
    }

    private void setupDialogFileMenu(iiiactionmanager actionMgr) {
        // The File menu ends with the Close entry after two separators; only the close action is
        // added here.
        Vector order = new Vector(15);
        order.addElement("NewRecord");
        order.addElement("Separator");
        order.addElement("PrintTable");
        order.addElement("Separator");
        order.addElement("CloseWindow");
        actionMgr.createMenu(iiiactionmanager.FILE_MENU, order);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseDlgAction, true);
    }


    private void setupDialogEditMenu(iiiactionmanager actionMgr) {
        // Starts from the record editor's menu order and appends the clipboard entries.
        Vector<String> editOrder = editrec.getMenuOrder();
        editOrder.addElement("Cut");
        editOrder.addElement("Copy");
        editOrder.addElement("Paste");
        editOrder.addElement("SelectAll");
        actionMgr.createMenu(iiiactionmanager.EDIT_MENU, editOrder);

        iiiaction cutAction = new iiiaction("Cut", "Cu&t") {
            public void actionPerformed(ActionEvent e) {
                (new DefaultEditorKit.CutAction()).actionPerformed(e);
            }
        };
        // Uses the platform's menu shortcut key, so the shortcut is Ctrl+X on most systems and
        // Command+X on macOS.
        cutAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        actionMgr.add(iiiactionmanager.EDIT_MENU, cutAction);

        iiiaction copyAction = new iiiaction("Copy", "&Copy") {
            public void actionPerformed(ActionEvent e) {
                // When a miltable inside the dialog content has focus, the selected cell's value
                // is copied; any other focused component falls back to the standard text copy
                // action.
                Component focusedComp =
                        SwingUtilities.findFocusOwner(m_Dialog.getIiipanel());
                if (focusedComp instanceof miltable) {
                    miltable table = (miltable) focusedComp;
                    table.copyValueAt(table.getSelectedRow(), table.getSelectedColumn());
                } else {
                    (new DefaultEditorKit.CopyAction()).actionPerformed(e);
                }
            }
        };
        copyAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        actionMgr.add(iiiactionmanager.EDIT_MENU, copyAction);

        iiiaction pasteAction = new iiiaction("Paste", "&Paste") {
            public void actionPerformed(ActionEvent e) {
                (new DefaultEditorKit.PasteAction()).actionPerformed(e);
            }
        };
        pasteAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        actionMgr.add(iiiactionmanager.EDIT_MENU, pasteAction);
    }


    private void setupDialogViewMenu(iiiactionmanager actionMgr) {
        Vector order = new Vector(15);
        order.clear();
        order.addElement("&Toolbar");
        order.addElement("Separator");
        order.addElement("ViewBibRecord");
        actionMgr.createMenu(iiiactionmanager.VIEW_MENU, order);
    }

    private void closeDialog() {
        // Safe to call before the dialog exists; it only hides the dialog, so the dialog and its
        // panels are kept.
        if (m_Dialog != null) {
            m_Dialog.setVisible(false);
        }
    }


    private void doKeyBibItemRecord() {
        ShowRecord sr = new ShowRecord();
        // The main panel is disabled while the record dialog is configured and shown, then
        // re-enabled and redrawn afterwards.
        m_MainPanel.setEnabled(false);
        sr.setAllowBrowse(true);
        sr.enableBibItemMode(true);
        sr.enablePromptTemplatesMode(false);
        sr.enableOfferMultiItems(false);
        sr.enableAutoCreateNewrecs(true);
        sr.enableCanCreateAuthority(false);
        sr.setSelectMode(false);
        // Opens with an empty search string in browse-capable bib-item mode. Bib and item are the
        // searchable types, with item as the primary link, and course, order and checkin records
        // cannot be created.
        sr.setSearchString("");
        sr.setPrimaryLinkType(RecordType.ITEM);
        sr.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
        sr.getILSModel().setAllowCreateRectype(new RecordType[]{
                RecordType.COURSE, RecordType.ORDER, RecordType.CHECKIN}, false);
        sr.getILSModel().enableFireClearOnCancel(true);
        sr.showDialog(m_MainPanel, "Key a Bibliographic-Item record");
        m_MainPanel.setEnabled(true);
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }


    private void doCloneResvRecs() {
        // Panels are prepared before the dialog, so the content set below is already started or
        // reset.
        initializeCloneResvRecsPanels();
        initializeDialog();

        m_Dialog.setIiipanel(m_ClonePanel);
        m_Dialog.setTitle(m_String.getString("Clone Course Records"), "", "");

        Vector toolbarOrder = new Vector(4);
        toolbarOrder.add("EditBib");
        toolbarOrder.add("ViewItemRecord");
        toolbarOrder.add("PrintTable");
        toolbarOrder.add("CloseWindow");
        // Same toolbar order as the status list view.
        m_Dialog.getToolbar().setOrder(toolbarOrder);

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_Dialog);
        // Removes the dialog's Go menu, then the panel adds its own actions; they are removed
        // again after the dialog closes.
        actionMgr.removeMenu(iiiactionmanager.GO_MENU);
        m_CloneResvRecsPanel.setupActions(actionMgr);

        // A listener is added each time this runs and removed once the dialog is hidden. It moves
        // focus to the clone panel when the window opens or becomes active.
        WindowAdapter focusListener = new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                m_CloneResvRecsPanel.requestFocus();
            }

            public void windowActivated(WindowEvent e) {
                m_CloneResvRecsPanel.requestFocus();
            }
        };
        // Added just before showing and removed just after. Without the removal, listeners from
        // earlier openings would pile up on the shared dialog.
        m_Dialog.addWindowListener(focusListener);

        m_Dialog.setSize(750, 550);
        // The dialog is created modal, so this call returns only after the dialog is hidden. The
        // cleanup that follows therefore runs when the user closes the window.
        m_Dialog.setVisible(true);
        m_Dialog.removeWindowListener(focusListener);

        m_CloneResvRecsPanel.removeActions(actionMgr);

        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }


    private void doDisplayList() {
        initializeListPanels();
        initializeDialog();

        // Mirrors doCloneResvRecs with the list panel: set content and title, apply the toolbar,
        // swap the panel's actions in, show modally, then remove the actions.
        m_Dialog.setIiipanel(m_ListPanel);
        m_Dialog.setTitle(m_String.getString("Records whose status should change"), "", "");

        Vector toolbarOrder = new Vector(4);
        toolbarOrder.add("EditBib");
        toolbarOrder.add("ViewItemRecord");
        toolbarOrder.add("PrintTable");
        toolbarOrder.add("CloseWindow");
        m_Dialog.getToolbar().setOrder(toolbarOrder);

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_Dialog);
        actionMgr.removeMenu(iiiactionmanager.GO_MENU);
        m_ListTablePanel.setupActions(actionMgr);

        // A listener is added on each call and removed afterwards, like in doCloneResvRecs.
        WindowAdapter focusListener = new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                m_ListTablePanel.requestFocus();
            }

            public void windowActivated(WindowEvent e) {
                m_ListTablePanel.requestFocus();
            }
        };
        m_Dialog.addWindowListener(focusListener);

        m_Dialog.setSize(750, 550);
        m_Dialog.setVisible(true);
        m_Dialog.removeWindowListener(focusListener);

        m_ListTablePanel.removeActions(actionMgr);

        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }


    private void doDeleteScannedArticles() {
        initializeDeleteScannedArticlesPanel();
        initializeDialog();

        // Unlike the other two views, this one adds no focus listener and sets no toolbar order,
        // and it calls the single-argument setTitle.
        m_Dialog.setIiipanel(m_DelScannedArticlesPanel);
        m_Dialog.setTitle(m_String.getString("Delete scanned articles"));

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_Dialog);
        actionMgr.removeMenu(iiiactionmanager.GO_MENU);
        m_DelScannedArticlesPanel.setupActions(actionMgr);

        m_Dialog.setSize(750, 550);
        // Fixed 750 by 550 size on each opening. Because the dialog is modal, the actions are
        // removed only after it is hidden.
        m_Dialog.setVisible(true);

        m_DelScannedArticlesPanel.removeActions(actionMgr);

        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }


    /* (non-Javadoc)
     * @see java.awt.Component#requestFocus()
     */
    public void requestFocus() {
        // Locks on the mode object, like performSpecialQuitTest, and forwards focus only when the
        // panel exists.
        synchronized (this) {
            if (m_BibPanel != null) {
                m_BibPanel.requestFocus();
            }
        }
    }


    public void windowClosing(WindowEvent e) {
        // Triggered by the shared dialog's close button because initializeDialog registers this
        // object as its window listener.
        closeDialog();
    }


    public void windowActivated(WindowEvent e) {
    }


    public void windowClosed(WindowEvent e) {
    }


    public void windowDeactivated(WindowEvent e) {
    }


    public void windowDeiconified(WindowEvent e) {
    }


    public void windowIconified(WindowEvent e) {
    }


    public void windowOpened(WindowEvent e) {
    }


    public static boolean bibResvEOActive() {
        // True when the bibresv option holds a non-empty string. Static, so it can be checked
        // without a mode instance.
        return (EOFactory.getEOString("bibresv", "").length() > 0);
    }

}
