/*
 * Base class for interlibrary-loan request modes that share one main request panel. The
 * constructor builds a query and, when the logged-in options name a known department, limits it to
 * that department's campus list. performSpecialOperation re-applies the saved sort rules, resets
 * the panel, installs the menu and toolbar actions and shows the request card, and doExit undoes
 * the actions. The action handlers send the selected requests to the batch processor with an
 * operation code. The flag that shows or hides the query panel is static, so every mode shares it.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

abstract public class milillmode extends milmainpanel.NavModeImpl {
    public static final int BLANK = 0;

    public static final int ENTER = 22;
    public static final int NEW = 23;
    public static final int ARTEMAIL = 24;
    public static final int PENDING = 25;
    public static final int CANCELED = 26;
    public static final int RETURNS = 27;
    public static final int FILLED = 28;

    /**
     * Action IDs are the keys for registering in setupActions, removing in removeActions and
     * ordering the toolbar; "PrintTable" is used as a literal in those places instead.
     */
    public static final String DOWNLOAD = "download_actn";
    public static final String REFRESH = "refresh_actn";
    public static final String UPDATE_STATUS = "update_status";
    public static final String SHOW_QUERY_PANEL = "show_query_panel";
    public static final String DETAIL_PRINT = "detail_print";

    // The following determines if the query panel is initially displayed on the
    //  panels in the illmode. Each mode that extends milillmode shares the same
    //  variable so that when the user changes the display of the query panel for
    //  a mode, it changes for all of them.
    private static boolean m_bShowQueryPanel = true;

    protected milillmesgutil m_Mesg = milillmesgutil.getInstance();
    /**
     * Fetched once at construction; the cast throws ClassCastException if the application's main
     * panel is not a milcircmainpanel.
     */
    protected milcircmainpanel m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
    protected milillquery m_Query;
    protected reqbatchpro m_ReqBatchProcessor;
    protected boolean m_bDepartmentQuery = false;
    /**
     * Snapshot of the query's sort rules taken by setSortCriteria; performSpecialOperation re-adds
     * it after clearSort, so a subclass should call setSortCriteria after adding its own sort
     * rules.
     */
    protected Vector m_SortCriteria;

    private acqmethodconfigpanel m_ConfigPanel;
    private reqoperation m_Operation;

    public milillmode(OptionKey key, String sActionID, String sActionName, 
                      String sDesc) {
        super(key,sActionID,sActionName,sDesc);

        mililldepartment d = null;
        m_Query = new milillquery();
        loginOptions m = optionscache.getInstance();
        // The department is looked up only when the options cache exists and has a DEPARTMENT
        // value; an unknown name gives null, and the query then stays unrestricted with
        // m_bDepartmentQuery false.
        if (m != null && m.getValue(OptionKey.DEPARTMENT) != null) {
            d = mililloptions.getInstance().getDepartment(m.getValue(OptionKey.DEPARTMENT));
        }
        if (d != null) {
        	m_bDepartmentQuery = true;

    		// restrict the query to the department's campus list
    		if (d.isDepartmentX()) {
    			m_Query.addFieldRule("65",0,
    			                     0,
    			                     "patron_homelib",
    			                     "7",
    			                     d.getFormattedCampusList());
    		} else {
    			m_Query.addFieldRule("65",0,
    			                     0,
    			                     "patron_homelib",
    			                     "6",
    			                     d.getFormattedCampusList());
    		}
        }

        // create the request batch processor
        m_ReqBatchProcessor = new reqbatchpro();
    }

    public abstract Object buildPanel();
    public abstract void createLoader();
    public abstract SwingWorker getLoader();
    public iiipanel getPanel() {
        return m_MainPanel.getMainRequestPanel();
    }
    public abstract void setPanel(Object panel);
    public abstract String getName();
    public abstract String getPanelName();
    public abstract String toString();

    public void setSortCriteria() {
        // With no query the method returns and leaves any earlier snapshot in place.
        if(m_Query == null) return;
        Iterator i = m_Query.getSortRules();
        // A new Vector holds the rules, so the snapshot stays filled after performSpecialOperation
        // calls clearSort on the query.
        m_SortCriteria = new Vector();
        while(i.hasNext()) m_SortCriteria.add(i.next());
    }

    public boolean hasSpecialOperation() {
        return true;
    }

    /**
     * Restores the sort snapshot and a 0–30 range, then clears the shared panel and gives it this
     * mode's query. setupActions reads the panel's request count, so it runs after clear and
     * setQuery. The cursor is set busy at the start and reset at the end.
     */
    public void performSpecialOperation() {
        m_MainPanel.busyCursor();
        m_Query.clearSort();
        m_Query.addSortRules(m_SortCriteria);
        m_Query.getRange(0,30);
        m_Query.setQueryNameOp("0");
        m_MainPanel.getMainRequestPanel().clear();
        m_MainPanel.getMainRequestPanel().showQueryPanel(m_bShowQueryPanel);
        m_MainPanel.getMainRequestPanel().setQuery(m_Query);
        m_MainPanel.getMainRequestPanel().resetView();
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        setupActions(actionMgr);
        setupActionOrder();
        m_MainPanel.addCard(m_MainPanel.getMainRequestPanel(),
                            "mainilltypes_panel");
        m_MainPanel.showCard("mainilltypes_panel");
        m_MainPanel.unbusyCursor();            
    }

    public boolean doQuit() {
    	// The result of doExit is ignored, and quitting always reports success.
    	doExit();
        return true;
    }

    /**
     * Clears the status bar and this mode's state, then removes the actions through removeActions,
     * so a subclass override also removes its extra actions.
     */
    public boolean doExit() {
        statusbar statusBar = statusbar.getStatusBar(getPanel());
        statusBar.clearAll();
        clear();
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        removeActions(actionMgr);
        return true;
    }

    public void clear() {
    	reqstatusmanager.getInstance().clearInvalidSet();
    }

    public void setupActions(iiiactionmanager actionMgr) {
        actionMgr.add(iiiactionmanager.FILE_MENU,
                      new iiiaction(DOWNLOAD,
                                    "&Download",
                                    "Download",
                                    "Download",
                                    "download.png")
        {
            public void actionPerformed(ActionEvent e) {
                m_MainPanel.download(true);
            }
        },true);
        actionMgr.add(iiiactionmanager.FILE_MENU,
                      new iiiaction(REFRESH,
                                    "&Refresh",
                                    "Refresh",
                                    "Refresh",
                                    "refresh.png")
        {
            public void actionPerformed(ActionEvent e) {
                m_MainPanel.refresh();
            }
        },true);
        actionMgr.add(iiiactionmanager.FILE_MENU,
                      new iiiaction("PrintTable",
                                    "&Print (Standard Printer)",
                                    "Print",
                                    "&Print (Standard Printer)",
                                    "print.png")
        {
            public void actionPerformed(ActionEvent e) {
                m_MainPanel.printRequestTable();
            }
        },true);
        // The checkbox starts selected from the shared static flag, so a mode entered later shows
        // the choice made in another mode.
        actionMgr.addCheckboxAndSetSelection(iiiactionmanager.VIEW_MENU,
                      new iiiaction(SHOW_QUERY_PANEL,
                                    "Query Panel",
                                    "Query Panel")
        {
            public void actionPerformed(ActionEvent e) {
                // Flips the static flag, which changes the query-panel setting for every mode, not
                // just this one.
                m_bShowQueryPanel = ! m_bShowQueryPanel;
                m_MainPanel.getMainRequestPanel().showQueryPanel(m_bShowQueryPanel);
            }
        },true,m_bShowQueryPanel);

        // With an empty panel the three file actions start disabled; nothing in this class enables
        // them again.
        if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0) {
            actionMgr.setEnabled(DOWNLOAD,false);
            actionMgr.setEnabled(REFRESH,false);
            actionMgr.setEnabled("PrintTable",false);
        }
    }

    public void setupActionOrder() {
        iiitoolbar tb = m_MainPanel.getToolbar();
        // download, refresh, query panel
        Vector actionOrder = new Vector(5);
        actionOrder.add(DOWNLOAD);
        actionOrder.add(REFRESH);
        actionOrder.add(SHOW_QUERY_PANEL);
        tb.setOrder(actionOrder);
    }

    /**
     * Must list the same IDs that setupActions adds, or actions from this mode remain in the menus
     * after doExit.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove(DOWNLOAD);
        actionMgr.remove(REFRESH);
        actionMgr.remove("PrintTable");
        actionMgr.remove(SHOW_QUERY_PANEL);
    }

    public void acquire() {
        performOperation(0);
    }

    public void rerequest() {
        performOperation(4);
    }

    /**
     * Only the two enable and disable property names have an effect; any other name is ignored,
     * and a null name throws NullPointerException.
     */
    public void updateProperty(String propName, Object newValue) {
        if (propName.equals("enable_all_pbtns") ||
            propName.equals("disable_all_pbtns")) {
            milillreqpanel panel = m_MainPanel.getMainRequestPanel();
            if (panel != null) panel.setEnabledPrint();
        }
    }

    public void update() {
        performOperation(2);
    }

    public void detailPrint() {
        // Detail print is the only operation here that passes false for the patron sort; the
        // others go through the one-argument overload, which passes true.
        performOperation(9,false);
    }

    public void performOperation(int nOperation) {
    	performOperation(nOperation,true);
    }

    /**
     * Does nothing while an earlier batch is still running or when no rows are selected. For
     * example, update() with three selected rows calls processRequests(list, 2, true) and then
     * revalidates and repaints the panel.
     */
    public void performOperation(int nOperation, boolean bPerformPatronSort) {
        if (m_ReqBatchProcessor.isRunning()) return;
        List list = m_MainPanel.getMainRequestPanel().getSelectedRequests();
        if (list.size() > 0) {
            m_ReqBatchProcessor.processRequests(list,nOperation,bPerformPatronSort);
            m_MainPanel.getMainRequestPanel().revalidate();
            m_MainPanel.getMainRequestPanel().repaint();
        }
    }
}
