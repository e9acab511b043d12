/*
 * Hosts a titled tabbed pane of four report tabs (query, result, preview and summary) that share
 * one URLDBReport and one client manager. The query tab's exit sets the report's query.
 * createResultModel asks the manager for the addresses of each queried response type.
 * createPreviewModel keeps the selected result rows, and processUpdates applies the selected
 * preview updates and shows the summary tab. The manager is looked up by bean name at
 * construction, looked up again in enter() when missing, and dropped in exit(). Each long step
 * runs as a task in a progress dialog when the panel sits in a Frame or Dialog, and directly
 * otherwise.
 */
package com.taltalix.urldb.report;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.security.authfunc;
import com.taltalix.tabpanel;
import com.taltalix.traversable;
import com.taltalix.urldb.URLDBQuery;
import com.taltalix.urldb.UrlAddress;
import com.taltalix.urldb.UrldbResponseType;
import com.taltalix.urldb.client.ClientUrldbManager;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class URLDBReportPanel extends iiipanel
    implements ChangeListener, traversable
{

    public URLDBReportPanel() {
        super(new BorderLayout());

        // create the report
        m_report = new URLDBReport(); // query & results

        // create components
        m_titleLbl = new JLabel();
        // The title font is 1.5 times the default size, e.g. 12 points becomes 18.
        Font f = m_titleLbl.getFont();
        m_titleLbl.setFont(f.deriveFont(f.getSize() * 1.5f));
        m_titleLbl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_tabbedPane = new iiitabbedpane();
        m_tabbedPane.addChangeListener(this);
        // Each tab gets a back-reference to this panel, through which it reaches the shared report
        // and the client manager.
        m_queryTab = new URLDBQueryTab();
        m_queryTab.setReportPanel(this);
        m_resultTab = new URLDBResultTab();
        m_resultTab.setReportPanel(this);
        m_previewTab = new URLDBPreviewTab();
        m_previewTab.setReportPanel(this);
        m_summaryTab = new URLDBSummaryTab();
        m_summaryTab.setReportPanel(this);
    }

    @Override
    public void pack() {
        // The empty check keeps repeated pack calls from adding the title and tabs twice; the
        // summary tab carries no step number.
        if (getComponentCount() == 0) {
            add(m_titleLbl, BorderLayout.NORTH);
            milstring ms = milstring.getInstance();
            m_tabbedPane.add("1. " + ms.getString(m_queryTab.getName()), m_queryTab); //$NON-NLS-1$
            m_tabbedPane.add("2. " + ms.getString(m_resultTab.getName()), m_resultTab); //$NON-NLS-1$
            m_tabbedPane.add("3. " + ms.getString(m_previewTab.getName()), m_previewTab); //$NON-NLS-1$
            m_tabbedPane.add(ms.getString(m_summaryTab.getName()), m_summaryTab); //$NON-NLS-1$
            add(m_tabbedPane, BorderLayout.CENTER);
        }
    }

    @Override
    public void setAuthorization() {
        super.setAuthorization();
        user theUser = user.getCurrentUser();
        // One authorization, for function 302, switches the tabbed pane and every tab on or off
        // together.
        boolean enable =
            theUser.hasAuthorization(authfunc.getFunction(302));
        m_tabbedPane.setEnabled(enable);
        int cnt = m_tabbedPane.getTabCount();
        for (int i = 0; i < cnt; i++) {
            m_tabbedPane.getTabAt(i).setEnabled(enable);
        }
        
        // The block-editor action exists only after setupActions has run, hence the null check.
        if (m_editBlockActn != null) {
            m_editBlockActn.updateEnabled();
        }
    }
    
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        super.setupActions(actionMgr);

        // add the block editor to the Tools menu
        if (m_editBlockActn == null) {
            // Actions are created once and reused, so repeated setup and removal cycles register
            // the same instances.
            m_editBlockActn = new URLDBBlockEditor.EditAction(this);
        }
        actionMgr.add("&Tools", m_editBlockActn); //$NON-NLS-1$

        // add the print action to the File menu
        if (m_printActn == null) {
            m_printActn = new PrintAction();
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_printActn, true);

        m_tabbedPane.setupActions(actionMgr);
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);
        m_tabbedPane.removeActions(actionMgr);
        if (m_editBlockActn != null) {
            actionMgr.remove(m_editBlockActn);
        }        
        if (m_printActn != null) {
            actionMgr.remove(m_printActn);
        }
    }

    @Override
    public boolean print() {
        // Only a selected tab that implements milprintable can print; otherwise false is returned
        // and nothing is printed.
        ReportTab tab = getSelectedTab();
        if (tab instanceof milprintable) {
            ReportPrintable rp = new ReportPrintable((milprintable)tab);

            PrintDoc doc = new PrintDoc(rp);
            doc.setCharacterMargin(1);
            return milprinter.getStandardPrinter().print(doc);
        }

        return false;
    }

    private class ReportPrintable implements milprintable {
        private ReportPrintable(milprintable data) {
            im_data = data;
        }

        public void addPrintData(List prtData) {
            // The report title is printed centered above the tab's own data.
            milprinter.addCenteredLine(m_titleLbl.getText(), prtData);
            im_data.addPrintData(prtData);
        }

        private milprintable im_data;
    }

    @Override
    public boolean enter() {
    	//if the client hasn't been set, try to get it again
        if (getClientManager() == null) {
            // Retries the bean lookup by name; a failed lookup shows a message box, but entry
            // still succeeds with no manager.
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
            ClientUrldbManager manager = (ClientUrldbManager) beanFinder.findBeanByName("urldbManager");
            setClientManager(manager);
            if (manager == null) { // can't connect to database
                milmsgbox  dlg = new milmsgbox("URL Database Error"); //$NON-NLS-1$
                milstring ms = milstring.getInstance();
                dlg.addMessage(ms.getString("Could not connect to URL database.")); //$NON-NLS-1$
                dlg.addMessage(ms.getString("URL checking not available.")); //$NON-NLS-1$
                dlg.showDialog(this);
            }
        }
        // update the report title with the last update
        updateReportTitle();
        // If the query tab is already showing, its enter() runs directly; otherwise the pane
        // switches to the query tab.
        ReportTab tab = getSelectedTab();
        if (tab == m_queryTab) {
            return tab.enter();
        }
        m_tabbedPane.setSelectedTab(QUERY_TAB);
        return true;
    }

    @Override
    public boolean exit() {
        if (!super.exit()) {
            return false;
        }
        // notify tab that it is leaving
        ReportTab tab = getSelectedTab();
        // The selected tab can veto leaving, in which case none of the cleanup below runs.
        if (tab != null) {
            if (!tab.exit()) {
                return false;
            }
        }
        // Clearing the query tab empties its checkboxes, so the next visit rebuilds them from
        // fresh statistics.
        m_queryTab.clear();
        URLDBReportResultModel resultModel = m_report.getResultModel();
        if (resultModel != null) {
            resultModel.close();
        }

        // Dropping the manager makes the next enter() look it up again.
        if (getClientManager() != null) {
            setClientManager(null);
        }

        return true;
    }
    
    private ReportTab getSelectedTab() {
        Component tab = m_tabbedPane.getSelectedComponent();
        if (tab instanceof ReportTab) {
            return (ReportTab)tab;
        }
        return null;
    }
    // the manager is obtained through the bean finder
    protected final ClientUrldbManager getClientManager() {
        return mgr;
    }

    private void setClientManager(ClientUrldbManager manager) {
        mgr = manager;
        if (m_editBlockActn != null) {
            m_editBlockActn.updateEnabled();
        }
    }

    private URLDBReport getReport() {
        return m_report;
    }

    private void updateReportTitle() {
        // sDate stays null only when there is no manager, and that selects the plain title without
        // date or count.
        String sDate = null;
        int errorCnt = 0;
        
        ClientUrldbManager manager = getClientManager();
        if (manager != null) {
        	// show last update and error count
        	Date updateDate = manager.getLastUpdate();
        	if (updateDate != null)
        	{
        		DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.SHORT);
        		sDate = fmt.format(updateDate); 
        	}
        	else
        	{
        		System.err.println("URLDBReportPanel:couldn't get last update date: ");
        		sDate = milstring.getInstance().getString("no results");
        	}
        	// Without a date, the placeholder text still goes into the title alongside the error
        	// count.
        	errorCnt = manager.getErrorCount();
        
        }
        milstring ms = milstring.getInstance();
        if (sDate != null) {
        	m_titleLbl.setText(ms.format("URL Checker Report [%0] %1 Errors", sDate, String.valueOf(errorCnt)));
        }
        else {
            m_titleLbl.setText(ms.getString("URL Checker Report")); //$NON-NLS-1$
        }
    }

    protected void setQuery(URLDBQuery query) {
        // The current result model is closed before the report takes the new query, which also
        // clears result, preview and summary.
        URLDBReportResultModel resultModel = m_report.getResultModel();
        if (resultModel != null) {
            resultModel.close();
        }

        m_report.setQuery(query);        
    }

    protected void createResultModel() {
        URLDBReportResultModel resultModel = null;
        URLDBQuery query = m_report.getQuery();
        // Without a query or a manager, no task runs and the report gets the empty model.
        if (query != null && getClientManager() != null) {
            CreateResultModelTask task =
                new CreateResultModelTask(getClientManager(), query);

            ProgressDialog dlg = null;
            String title = "Creating Report"; //$NON-NLS-1$
            // A progress dialog needs a Frame or Dialog ancestor; when the panel has neither,
            // doTask and finishTask run directly on the calling thread.
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
                dlg = new ProgressDialog((Frame)w, title, false);
            }
            else if (w instanceof Dialog) {
                dlg = new ProgressDialog((Dialog)w, title, false);
            }

            if (dlg != null) {
                dlg.setTask(task);
                dlg.setIndeterminate(true);
                dlg.pack();
                dlg.getValue();
            }
            else {
                task.doTask();
                task.finishTask();
            }

            // Read once getValue returns or the direct calls finish; the task substitutes the
            // empty model for a missing result.
            resultModel = task.getResultModel();
        }

        // An absent result is stored as EMPTY_MODEL rather than null.
        m_report.setResultModel(resultModel != null ?
            resultModel : URLDBReportResultModel.EMPTY_MODEL);

    }

    /**
     * Task that gathers every address for the query's response types into one result model.
     */
    private static class CreateResultModelTask extends ProgressDialog.Task {
       /**
        * Field initializers run first and look up a manager by bean name, but this assignment then
        * replaces it with the one passed in.
        */
       private CreateResultModelTask(ClientUrldbManager manager, URLDBQuery query) {
            im_manager = manager;
            im_query = query;
        }

        private URLDBReportResultModel getResultModel() {
            return im_resultModel != null ?
                im_resultModel : URLDBReportResultModel.EMPTY_MODEL;
        }

        @Override
        public Component getComponent() {
            return computil.getJLabel("Creating report..."); //$NON-NLS-1$
        }
        
        @Override
        public void doTask() {
            List<UrlAddress> results = new ArrayList<UrlAddress>();
            List<UrldbResponseType.Type> types = im_query.getResponseTypes();
            // A query without types yields a model built from an empty list.
            if (types != null) {
            	for (UrldbResponseType.Type type : types) {
            		// Addresses are appended type by type, in the query's order.
            		results.addAll(im_manager.getUrlAddressForResponseType(type.getID()));
                }
            }
            im_resultModel = URLDBReportResultModel.create(results);
        }

        @Override
        public int getMaximumValue() {
            // Both callers of these create tasks set the dialog indeterminate, so this maximum
            // drives no visible progress.
            return  Integer.MAX_VALUE;
        }
        
        private RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
        private ClientUrldbManager im_manager = (ClientUrldbManager) beanFinder.findBeanByName("urldbManager");
        private URLDBQuery im_query;
        private URLDBReportResultModel im_resultModel;
    }

    protected void createPreviewModel() {
        // A missing result model is built first, so a preview can be made straight from the query.
        URLDBReportResultModel resultModel = m_report.getResultModel();
        if (resultModel == null) {
            createResultModel();
            resultModel = m_report.getResultModel();
        }

        CreatePreviewModelTask task = new CreatePreviewModelTask(resultModel);

        ProgressDialog dlg = null;
        String title = "Creating Preview"; //$NON-NLS-1$
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w instanceof Frame) {
            dlg = new ProgressDialog((Frame)w, title, false);
        }
        else if (w instanceof Dialog) {
            dlg = new ProgressDialog((Dialog)w, title, false);
        }

        if (dlg != null) {
            dlg.setTask(task);
            dlg.setIndeterminate(true);
            dlg.pack();
            dlg.getValue();
        }
        else {
            task.doTask();
            task.finishTask();
        }

        m_report.setPreviewModel(task.getPreviewModel());
    }

    private static class CreatePreviewModelTask
        extends ProgressDialog.Task
    {
        private CreatePreviewModelTask(URLDBReportResultModel resultModel) {
            im_resultModel = resultModel;
        }

        private URLDBReportPreviewModel getPreviewModel() {
            return im_previewModel != null ?
                im_previewModel : URLDBReportPreviewModel.EMPTY_MODEL;
        }

        @Override
        public Component getComponent() {
            return computil.getJLabel("Creating preview..."); //$NON-NLS-1$   
        }
        
        @Override
        public void doTask() {
            List<UrlAddress> results = new ArrayList<UrlAddress>();
            // Keeps rows that are selected and carry an address, e.g. of 3 rows with rows 0 and 2
            // selected, 2 addresses reach the preview; none gives the empty model.
            int cnt = im_resultModel.getRowCount();
            for  (int i = 0; i < cnt; i++) {
                UrlAddress result = im_resultModel.getResultAt(i).getUrlAddress();
                if (result != null && im_resultModel.isRowSelected(i)) {
                    results.add(result);
                }
            }
            im_previewModel = results.isEmpty() ? 
                URLDBReportPreviewModel.EMPTY_MODEL :
                URLDBReportPreviewModel.create(results);
        }

        @Override
        public int getMaximumValue() {
            return  Integer.MAX_VALUE;
        }
        
        private URLDBReportResultModel im_resultModel;
        private URLDBReportPreviewModel im_previewModel;
    }

    /**
     * The report must already hold a preview model, since its row count is read without a null
     * check.
     */
    protected void processUpdates() {
        List<URLDBReportUpdate> updates = new ArrayList<URLDBReportUpdate>();
        URLDBReportPreviewModel previewModel = m_report.getPreviewModel();
        int cnt = previewModel.getRowCount();
        for (int i = 0; i < cnt; i++) {
            URLDBReportUpdate update = previewModel.getUpdateAt(i);
            if (update != null && update.isSelected()) {
                updates.add(update);
            }
        }

        // The old summary is dropped first, so with no selected updates the summary tab shows no
        // summary.
        m_report.setSummary(null);
        if (updates != null && !updates.isEmpty()) {
            // Only selected, non-null updates are applied, and the task's summary becomes the
            // report's.
            URLDBUpdateTask task = new URLDBUpdateTask(updates);
            ProgressDialog dlg = null;
            String title  = "Updating Records"; //$NON-NLS-1$
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
                dlg = new ProgressDialog((Frame)w, title, true);
            }
            else if (w instanceof Dialog) {
                dlg = new ProgressDialog((Dialog)w, title, true);
            }
    
            if (dlg != null) {
                dlg.setTask(task);
                dlg.pack();
                dlg.getValue();
            }
            else {
                task.doTask();
                task.finishTask();
            }

            URLDBReportSummary summary = task.getReportSummary();
            m_report.setSummary(summary);
        }

        // The summary tab is selected whether or not any update ran.
        m_tabbedPane.setSelectedTab(SUMMARY_TAB);
    }
    
    public void stateChanged(ChangeEvent e) {
        // A tab switch can change whether the selected tab is printable.
        if (m_printActn != null) {
            m_printActn.updateEnabled();
        }
    }

    // inner classes

    public abstract static class ReportTab extends tabpanel {
        /**
         * Private, yet callable from the enclosing panel's constructor, so only this panel wires
         * tabs to itself.
         */
        private void setReportPanel(URLDBReportPanel reportPanel) {
            im_reportPanel = reportPanel;
        }

        protected ReportTab() {
            setLayout(new BorderLayout());
        }

        public abstract String getName();

        @Override
        public boolean enter() {
            // The first entry builds the tab's components; every entry then lets the tab refresh
            // its view.
            if (getComponentCount() == 0) {
                pack();
            }
            prepareForView();
            return true;
        }

        @Override
        public boolean exit() {
            // Leaving is allowed by default; a subclass returning false makes the panel's exit()
            // fail.
            return true;
        }

        /**
         * Does nothing by default; the panel calls this on the query tab when it exits.
         */
        protected void clear() {
        }

        protected abstract void prepareForView();
   
        protected final URLDBReportPanel getReportPanel() {
            return im_reportPanel;
        }

        protected final URLDBReport getReport() {
            return getReportPanel().getReport();
        }

        private URLDBReportPanel im_reportPanel;
    }

    private class PrintAction extends iiiaction {
        private PrintAction() {
            super("PrintTable", "&Print", "Print", "Print", "print.png"); //$NON-NLS-1$
            // Ctrl+P prints the selected tab.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P")); //$NON-NLS-1$
            updateEnabled();
        }

        public void updateEnabled() {
            ReportTab tab = getSelectedTab();
            // Enabled only while the selected tab implements milprintable.
            setEnabled(tab instanceof milprintable);
        }

        public void actionPerformed(ActionEvent e) {
            print();
        }
    }

    private URLDBReportPanel.PrintAction m_printActn;
    private URLDBBlockEditor.EditAction m_editBlockActn;
    private URLDBReport m_report;
    private JLabel m_titleLbl;
    private iiitabbedpane m_tabbedPane;
    private ReportTab m_queryTab;
    private ReportTab m_resultTab;
    private ReportTab m_previewTab;
    private ReportTab m_summaryTab;
    private RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
    /**
     * Looked up by bean name when the panel is built; it can be null, and exit() sets it to null.
     */
    private ClientUrldbManager mgr = (ClientUrldbManager) beanFinder.findBeanByName("urldbManager");
    /**
     * Tab names used to select tabs, e.g. the query tab on entry and the summary tab after
     * updates.
     */
    static final tabpanel.Name QUERY_TAB = new tabpanel.Name("Query"); //$NON-NLS-1$
    static final tabpanel.Name RESULT_TAB = new tabpanel.Name("Result"); //$NON-NLS-1$
    static final tabpanel.Name PREVIEW_TAB = new tabpanel.Name("Preview"); //$NON-NLS-1$
    static final tabpanel.Name SUMMARY_TAB = new tabpanel.Name("Summary"); //$NON-NLS-1$

}
