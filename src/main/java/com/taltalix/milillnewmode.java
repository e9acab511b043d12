/*
 * Mode for new interlibrary-loan requests, built on milillmode. Its constructor limits the query
 * to the illtype value "4", sorts by request date ascending, saves that sort snapshot and sets the
 * shown, toggled and hidden columns. Entering the mode runs the base setup, turns off delete mode
 * and passes the protocol's suggest reply to the message handler. A refresh is then queued on the
 * Swing event thread. Its actions replace the base refresh with one that calls refresh(true) and
 * add acquire and detail print.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class milillnewmode extends milillmode {
    private iiipanel m_ModePanel;
    private static final String NAME = "New Requests";
    public static final String PANEL = "ill new panel";
    private SwingWorker m_ILLNewLoader;

    /**
     * This String NEW hides the inherited int constant NEW, so inside this class NEW means "4",
     * the illtype filter value.
     */
    public static final String NEW = "4";

    public static final String ACQUIRE = "acquire_actn";

    public milillnewmode() {
        super(OptionKey.ILL_NEW_MODE,"Ne&w Requests","New","NEW REQUESTS");
        m_Query.addFieldRule("65",0,
    			             0, "illtype",
    			             "0",NEW);
    	m_Query.addSortRule("date_req","a");
        // Called after addSortRule so the saved snapshot includes the date_req rule that
        // performSpecialOperation restores.
        setSortCriteria();
    	m_Query.setQueryNameOp("0");
        m_Query.selectField("mtype");
        m_Query.selectField("fld_title");
        m_Query.selectField("patron_name");
        m_Query.selectField("date_req");
        m_Query.selectField("illtype");
        m_Query.selectField("key");
        m_Query.selectField("edit_status");
        m_Query.selectField("note");
        m_Query.getRange(0,30);
        // Groups 1 to 3 each get exactly one field passed true, and that field (title, patron
        // name, request date) is also among the selected fields above.
        m_Query.addToggleField(1,"fld_title",true);
        m_Query.addToggleField(1,"fld_author",false);
        m_Query.addToggleField(1,"fld_journal_title",false);
        m_Query.addToggleField(2,"patron_name",true);
        m_Query.addToggleField(2,"patron_recnum",false);
        m_Query.addToggleField(3,"date_req",true);
        m_Query.addToggleField(3,"fld_needby",false);
        // Each hidden field is also selected above, so its value is fetched with the rows but
        // hidden from view.
        m_Query.setHiddenField("illtype");
        m_Query.setHiddenField("key");
        m_Query.setHiddenField("edit_status");
        m_Query.setHiddenField("note");
    }

    public Object buildPanel() {
        // Reads the main panel again because this can run inside the loader's worker. The returned
        // panel is the shared main request panel, not a new one.
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        m_ModePanel = m_MainPanel.getMainRequestPanel();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader() {
        // getLoader returns null until this has run; the worker's construct() only delegates to
        // buildPanel.
        m_ILLNewLoader = new SwingWorker() {
            public Object construct() {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() {
        return m_ILLNewLoader;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Narrows the inherited return type to milillreqpanel; it returns null when no main panel is
     * set, and requestFocus would then throw NullPointerException.
     */
    public milillreqpanel getPanel() {
        if (m_MainPanel != null) {
            return m_MainPanel.getMainRequestPanel();
        } else {
            return null;
        }
    }

    public void setPanel(Object panel) {
        m_ModePanel = (iiipanel) panel;
    }

    public String getPanelName() {
        return PANEL;
    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    public boolean availableInReadOnlyMode() {
        return false;
    }

    public void performSpecialOperation() {

        // The base setup runs first so the query, actions and card are in place before the suggest
        // message and refresh act on the panel.
        super.performSpecialOperation();

        m_MainPanel.getMainRequestPanel().setDeleteMode(false);
        milillprotocol p = milillprotocol.getInstance();
        Map t = p.pushSuggest3();
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.processMessage(t,m_MainPanel);

        refresh();

        // simulate clicking of the refresh button
        clickRefreshButton();
    }
    
    /**
     * invokeLater runs the refresh after events already queued. The main panel is fetched again at
     * run time, and if it is not a milcircmainpanel nothing happens.
     */
    private void clickRefreshButton() {
    	Runnable r = new Runnable() {
	    	public void run() {
			    milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
			    if (mainPanel instanceof milcircmainpanel) {
			        milcircmainpanel circPanel = (milcircmainpanel)mainPanel;
			        circPanel.refresh(false);
			    }
			}
    	};
    	SwingUtilities.invokeLater(r);
    }

    public void requestFocus() {
    	getPanel().requestFocus();
    }

    public void setupActions(iiiactionmanager actionMgr) {
        super.setupActions(actionMgr);

        // remove the super class refresh action
        actionMgr.remove(REFRESH);

        // create the additional actions
        iiiaction rmAction = new iiiaction(REFRESH,
                "&Refresh", "Refresh",
                "Refresh", "refresh.png") {
            public void actionPerformed(ActionEvent e) {
                m_MainPanel.refresh(true);
            }
        };

        iiiaction acqAction = new iiiaction(ACQUIRE,
                "Acquire", "Acquire",
                "Acquire", "acquire.png") {
            public void actionPerformed(ActionEvent e) {
                acquire();
            }
        };
        iiiaction detailPrintAction = new iiiaction(DETAIL_PRINT,
            "Detail Print",
            "Detail", "Detail Print",
            "print_detail.png")
        {
            public void actionPerformed(ActionEvent e) {
                detailPrint();
            }
        };
        // Ctrl+Q triggers acquire, which sends the selected rows as operation 0.
        acqAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));

        actionMgr.add(iiiactionmanager.FILE_MENU, rmAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU,acqAction,true);
        actionMgr.add(iiiactionmanager.FILE_MENU,detailPrintAction,true);

        // Like the base file actions, acquire and detail print start disabled when the panel holds
        // no requests.
        if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0) {
            actionMgr.setEnabled(ACQUIRE, false);
            actionMgr.setEnabled(DETAIL_PRINT, false);
        }
    }

    public void removeActions(iiiactionmanager actionMgr) {
        // The base removal already covers DOWNLOAD, REFRESH, PrintTable and the query-panel
        // checkbox; the two actions that only this mode adds are removed here.
        super.removeActions(actionMgr);

        actionMgr.remove(REFRESH); // overrides super class
        actionMgr.remove(ACQUIRE);
        actionMgr.remove(DETAIL_PRINT);
    }
}
