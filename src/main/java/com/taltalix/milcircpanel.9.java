package com.taltalix;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Main circulation panel. It reacts to brief-patron and edit-record events, downloads request
 * lists, and builds its stats, request and download panels on first use.
 */
public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener {

    ////////////////////////////////////////////////////////
    // a base protocol object for use by all other panels
    //
    public static milcircprotocol m_Protocol;

    //////////////////////////////////////////////////////////////////
    // a common static data access object for all milcirc objects.
    //
    public static milcirceos m_MilCircEos = milcirceos.getInstance();

    private milillstatpanel m_StatPanel;

    private mililldownloadpanel m_DownloadPanel;

    private char m_cDelimiter = '\t';	// used by download

    mccheckpanel m_CheckPanel;

    briefpatron m_BriefPatron;

    milillreqpanel m_MainRequestPanel;

    public int m_nDisplayMode =          1;

    mode m_CurrentMode;

    /**
     * The message is looked up once, when the class loads.
     */
    public static String PATRON_VIEWONLY_MSG =
    			m_String.getString("View-Only Mode(IN USE)");

    /**
     * Events from a briefpatron are handled and end here. Events from an editrec fall through to
     * the dialog close-down at the end, unless a branch returns early.
     */
    public void recordAction(recordevent e) {
        Object ob = e.getSource();
        if (ob instanceof briefpatron) {
            switch (e.getID()) {
                // ID 3 shows a freshly loaded patron with its message count. ID 4 turns every
                // patron button off. ID 12 leaves the buttons on in their false state. Both 4 and
                // 12 clear the message count.
                case 3:
                    initializeBriefPatron();
                    initializeCheckPanel();
                    enablePatronButtons(true);
                    setPatronMessage(m_BriefPatron.getMessageCount());
                    break;
                case 4:
                    disableAllPatronButtons();
                    setPatronMessage(0);
                    break;
                case 12:
                    enablePatronButtons(false);
                    setPatronMessage(0);
                    break;
                default:
                    break;
            }
            return;
        }
        if (ob instanceof editrec) {
            editrec er = (editrec)e.getSource();
            // This runs for every editrec event before the switch, including IDs that later return
            // through default.
            initializeBriefPatron();
            switch (e.getID()) {
                case 0:
                case 7:
                case 14:
                {
                    // Mode 3 and replaced records skip the deferred refresh and take the
                    // create-and-rescan path below.
                    if (er.getMode() != 3 && !er.isRecordReplaced()) {
                        final PatronRecord rec = (PatronRecord)er.getRecord();
                        // The refresh is queued on the event thread, so it runs after the dialog
                        // close-down below. The record is captured as final for the Runnable.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                doBriefPatron(rec);
                                milcircdatapanel dataPanel = milcircdatapanel.getInstance();
                                milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
                                if (finesPanel != null)
                                    finesPanel.setPatronRec(rec);
                            }
                        });
                        break;
                    }
                    // the record was replaced: create it and load it by barcode
                    er.setRecordReplaced(false);
                    WorkRec rec = er.getRecord();
                    // A result of 0 counts as success. Any other result logs and returns, so the
                    // dialog is not hidden or cleared.
                    if (RecordUtils.createRecord(rec, this) == 0) {
                        System.out.println("Successfully created new record");
                        initializeCheckPanel();
                        m_CheckPanel.enableEditPatron(true);
                        m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                        rec.close();
                        break;
                    }
                    iiilog.sysprint("Unable to create patron record");
                    return;
                }
                // After rescanning, this case falls into the 4/27 handling. If the replaced flag
                // is still set, the barcode is scanned a second time.
                case 13:
                {
                    WorkRec rec = er.getRecord();
                    initializeCheckPanel();
                    m_CheckPanel.enableEditPatron(true);
                    m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                }
                // falls through
                case 4:
                case 27:
                    if (er.isRecordReplaced()) {
                        er.setRecordReplaced(false);
                        WorkRec rec = er.getRecord();
                        initializeCheckPanel();
                        m_CheckPanel.enableEditPatron(true);
                        m_CheckPanel.doScanBarcode(rec.getRecordID().getFormalName());
                    }
                    else if (!isPatronViewOnly()) {
                        // The brief patron is reloaded only when the reply carries milrec_fldlist.
                        Hashtable ht = m_Protocol.editRecord();
                        if (ht.get("milrec_fldlist") != null) {
                            Vector v = (Vector)ht.get("milrec_fldlist");
                            doBriefPatronList(v);
                        }
                        System.out.println("Received clear");
                    }
                    break;
                case 11:
                    doCheckPanelDone();
                    m_CheckPanel.doDone();
                    break;
                // Copy creation returns without closing the dialog, and so does any unlisted ID.
                case 35:
                    handleCreateCopy(e.getRecord());
                    return;
                default:
                    return;
            }
            // Close-down order: hide, clear, close the dialog, reset show_card, then give focus
            // back to the check panel.
            er.setVisible(false);
            er.clear();
            closeEditrecDialog();
            m_CurrentMode.updateProperty("show_card", null);
            doCheckPanelFocus();
        }
    }
    
    /**
     * Each bib panel loads on its own named thread.
     */
    private void threadLoadBibPanel() {
        new iiithread("threadLoadBibPanel") {
            public void run() {
                initializeBibPanel();
            }
        }.start();
    }

    private void threadLoadTitleHoldsBibPanel() {
        new iiithread("threadLoadTitleHoldsBibPanel") {
            public void run() {
                initializeTitleHoldsBibPanel();
            }
        }.start();
    }

    private void threadLoadCourseReservesBibPanel() {
        new iiithread("threadLoadCourseReservesBibPanel") {
            public void run() {
                initializeCourseReservesBibPanel();
            }
        }.start();
    }

    public void showStats(int nType) {
        // The stats use a clone of the current query. nType 0 means cancelled, 1 means filled, and
        // any other value means all requests.
        milillquery query = (milillquery)getMainRequestPanel().getQuery().clone();
        milillstatpanel stats = getStatPanel();
        stats.reset(query, nType, getMainRequestPanel().getRequestCount());
        stats.showDefaultStat();
        if (nType == 0)
            stats.setDialogTitle("Statistics For Cancelled Requests");
        else if (nType == 1)
            stats.setDialogTitle("Statistics For Filled Requests");
        else
            stats.setDialogTitle("Request Statistics");

        stats.display(true);
    }

    public void download(boolean bReuseDialogs) {
        milmsgbox msgbox = new milmsgbox("Download Warning", 1);
        msgbox.addMessage(m_String.getString(
            "The download file will be based on the current query.  "+
            "Large result sets will take time to download."));
        msgbox.addMessage(m_String.getString("Do you wish to continue?"));
        Integer retVal = (Integer)msgbox.showDialog(this);
        // A result of -1 from the warning dialog stops the download before the busy task starts.
        if (retVal.intValue() == -1)
            return;
        Runnable r = new Runnable() {
            public void run() {
                mililldownloadpanel dp = getDownloadPanel();
                int returnVal = dp.getDownloadFile(milcircpanel.this);
                // A nonzero result from the file dialog ends the download before any file is
                // opened.
                if (returnVal != 0)
                    return;
                // The chosen delimiter replaces the tab default and stays in the field after this
                // download.
                m_cDelimiter = dp.getDelimiter();

                // Query will default to same as what's on screen
                milillquery query = (milillquery)getMainRequestPanel().getQuery().clone();
                query.clearFields();

                // remove any fields previously set
                // and set to the fields we want for the download,
                // which are in milillreq
                Iterator fieldIter = milillreq.getDownloadFieldIterator();
                while (fieldIter.hasNext())
                    query.selectField((String)fieldIter.next());

                File file = null;
                PrintWriter p = null;
                try {
                    file = dp.getSelectedFile();
                    // FileWriter replaces any existing content of the chosen file.
                    p = new PrintWriter(new BufferedWriter(new FileWriter(file)));

                    // get the total amount of requests, obviously, if there are
                    // more than 50 we need to iterate the query
                    int totalHits = getMainRequestPanel().getRequestCount();
                    int nCount = 0;
                    // Requests are fetched in windows of 50. For example, 120 hits gives 120 / 50
                    // = 2, plus 1 for the remaining 20, so 3 passes. Any count up to 50, including
                    // 0, gives one pass.
                    if (totalHits > 50) {
                        // how many chunks of 50 would there be
                        nCount = totalHits / 50;
                        // pick up the stragglers
                        if ((totalHits % 50) != 0)
                            nCount += 1;
                    }
                    else
                    	++nCount;

                    // if it's xml print the needed header
                    if (dp.isXMLFormat()) {

                        // print xml title requested
                        String sDate = (new Date()).toString();
                        p.println("<?xml version=\"1.0\" standalone=\"yes\"?>");

                        // the old format puts the title before the archive tag
                        if (!eo.getEOBoolean("old_ill_xmlformat", false)) {
                            p.println("<REQUESTARCHIVE>");
                            p.println("");
                            p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
                            p.println("");
                        } else {
                            p.println("<TITLE>Request Archive: " + sDate + "</TITLE>");
                            p.println("");
                            p.println("<REQUESTARCHIVE>");
                            p.println("");
                        }
                    }

                    Iterator iter = null;
                    milillreq request = null;
                    //loop through query 50 at a time

                    milillresultset rs = new milillresultset();
                    int nStart = 0;
                    for (int i = 0; i < nCount; ++i) {
                        // Each pass asks for 50 from nStart, so the windows start at 0, 50, 100
                        // and so on.
                        query.getRange(nStart, 50);
                        rs.runQuery(query);

                        iter = rs.results();

                        while (iter.hasNext()) {
                            request = (milillreq)iter.next();
                            if (dp.isXMLFormat()) {
                                request.printXML(p);
                                p.println("");
                            } else {
                                // print the request using the specified delimiter
                                request.printObject(p, m_cDelimiter);
                            }
                        }
                        nStart += 50;
                    }

                    // if it's xml print the needed trailer
                    if (dp.isXMLFormat()) {
                        p.println("</REQUESTARCHIVE>");
                    }

                    p.flush();

                    if (dp.isViewAfterDownload()) {
                        iiisimpletexteditor editor = new iiisimpletexteditor();
                        editor.setEditable(false);
                        editor.setFile(file);
                        editor.display(true);
                    }
                    else {
                        milmsgbox msgbox = new milmsgbox("Download Complete");
                        msgbox.addMessage(milmainpanel.m_String.getString("Download completed."));
                        msgbox.showDialog(milcircpanel.this);
                    }
                }
                catch (IOException ioe) {
                    milmsgbox mb = new milmsgbox("Download Error");
                    mb.addMessage(milmainpanel.m_String.getString(
                        "There was an error downloading"));
                    mb.addMessage(milmainpanel.m_String.getString(
                        "this file.  Please try again."));
                    mb.showDialog(milcircpanel.this);
                }
                finally {
                    // This also runs after an IOException. p is still null if opening the file
                    // failed.
                    if (p != null)
                        p.close();
                }
            }
        };
        iiiframecontroller.getInstance().setBusy(r);
    }

    public void refresh() {
        refresh(false);
    }


    /**
     * With the flag set, suggest3 is pushed and its reply processed before the query is reset. The
     * reset starts from query name "0" with a range of 30, and setQuery reapplies it.
     */
    public void refresh(boolean bPushSuggest3File) {
        // may update suggest3 before reloading
        if (bPushSuggest3File) {
            milillprotocol p = milillprotocol.getInstance();
            Map t = p.pushSuggest3();
            milillmesghandler mh = milillmesghandler.getInstance();
            mh.processMessage(t, this);
        }
        milillquery query = getMainRequestPanel().getQuery();

        // construct starting search point for client
        // also need to request 30 records sent each time
        query.setQueryNameOp("0");
        query.getRange(0,30);

        getMainRequestPanel().setQuery(query);
    }

    public void printRequestTable() {
        iiithread thread = new iiithread("printrequests-thread") {
            public void run() {
                getMainRequestPanel().printTable();
            }
        };
        // Being a daemon thread, a running print does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public iiioptfile getOptions() {
        return optionscache.getInstance(0);
    }

    public iiioptfile getPreferences() {
        return optionscache.getInstance(1);
    }

    /**
     * Focus goes to the current mode's panel when there is one. Otherwise this panel takes it.
     */
    public void requestFocus() {
        if (m_CurrentMode != null) {
            iiipanel panel = m_CurrentMode.getPanel();
            if (panel != null)
                panel.requestFocus();
            else
                super.requestFocus();
        }
        else {
            super.requestFocus();
        }
    }

///////////////////////////////////////////
// Statistics - Lazy Instantiation       //
///////////////////////////////////////////

    public void initializeStatpanel() {

        // The stat panel is built only once. It keeps the query the main panel held at that
        // moment.
        if (m_StatPanel == null) {
        ////////////////////////////////////////////////////////////
        // The query from the main panel is being used as a base
        // for the stats panel.
        //
            String pcode4_max = m_MilCircEos.codeToValue("pcode4_max");
            boolean bShowPcode4Tab = true;
            // The pcode4 tab is hidden when pcode4_max is missing or "0".
            if (pcode4_max == null || pcode4_max.equals("0"))
                bShowPcode4Tab = false;
            m_StatPanel = new milillstatpanel(getMainRequestPanel().getQuery(), 0, bShowPcode4Tab);
            m_StatPanel.pack();
        }
    }

    public milillstatpanel getStatPanel() {

        initializeStatpanel();
        return m_StatPanel;
    }

///////////////////////////////////////////////////////////
// Main Request Panel - Lazy Instantiation               //
// Add as a property change listener as it is created.   //
///////////////////////////////////////////////////////////

    private void initializeMainRequestPanel() {

        if (m_MainRequestPanel == null) {
            m_MainRequestPanel = new milillreqpanel();
            // The listener is registered once, when the panel is created, so it is never added
            // twice.
            addPropertyChangeListener(m_MainRequestPanel);
        }
    }

    public milillreqpanel getMainRequestPanel() {

        initializeMainRequestPanel();
        return m_MainRequestPanel;
    }

///////////////////////////////////////////////////////
// Download Panel - Lazy Instantiation               //
///////////////////////////////////////////////////////

    private void initializeDownloadPanel() {

        if (m_DownloadPanel == null) {
            m_DownloadPanel = new mililldownloadpanel();
        }
    }

    public mililldownloadpanel getDownloadPanel() {

        initializeDownloadPanel();
        return m_DownloadPanel;
    }

    /**
     * Nothing is reloaded when the fines tab is absent.
     */
    private void doUpdateFineTable() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        milcircfinespanel finesPanel = (milcircfinespanel)dataPanel.getTab(tabpanel.FINES);
        if (finesPanel != null)
            finesPanel.loadTable();
    }

    //////////////////////////////////////////////////////////
    // load the brief patron from the event's field list
    //
    private void setupBriefPatron(boolean isViewOnlyMode, milcircevent e) {
        // The event data must be a Vector of the patron's fields.
        Vector record = (Vector) e.getData();
        doBriefPatronList(record, isViewOnlyMode);
    }

    public boolean isPatronViewOnly() {
    	// With no brief patron loaded, the patron counts as view-only, but no view-only message is
    	// shown.
    	return m_BriefPatron == null ? true : m_BriefPatron.isViewOnly();
    }

    public boolean isShowPatronViewOnlyMsg() {
    	return m_BriefPatron == null ? false : m_BriefPatron.isShowViewOnlyMsg();
    }

    //////////////////////////////////////////////////////////
    // reset status bar
    //
    public void setupStatusbar() {
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.clearAll();
        if (isShowPatronViewOnlyMsg())
        	statusBar.setResultsTray(PATRON_VIEWONLY_MSG);

        // tracking number status
        if ( (m_BriefPatron != null) && m_CheckPanel.isPostalRegisterChecked() &&
    		PostalRegister.getTrackingNumber().compareTo("") != 0)
        	statusBar.setMessageTray(
        			m_String.getString("Postal register tracking number:") + " " +
	                PostalRegister.getTrackingNumber() + "      " +
	                m_String.getString("Non-circulating items:") +  " " + PostalRegister.getNonCircItems()
	                );
    }

    /**
     * Returns true when the caller should stop. The check applies only in checkout or patron
     * check-in mode, with rentalchg_co on and the patron editable.
     */
    public boolean checkRentalWarning() {

        if (!( (m_CurrentMode instanceof checkoutmode) ||
        	(m_CurrentMode instanceof patroncheckinmode) )
    		|| !eo.getEOBoolean("rentalchg_co", false) ||
    		isPatronViewOnly())
    		return false;

        milcirccurcheckout checkoutpanel =
                (milcirccurcheckout) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);

        // An empty checkout tab needs no warning.
        if (checkoutpanel.getRowCount() <= 0)
        	return false;

        if (m_Protocol.warnCurRentalNotTouched()) {
        	// OK continues and returns false. Cancel returns true.
        	if (milmsgbox.doOkCancel(((milcircpanel)(getMainPanel())).getParentComponent(),
                            m_String.getString("Warning"),
                            m_String.getString("Rental charge has not been collected.")
                        )) {
	            return false;
        	}
        	else {
	            return true;
        	}
        }
        return false;
    }

    /**
     * Makes available the milcirc protocol object for use by other classes.
     * @return a milcircprotocol
     */
    public static milcircprotocol getMilcircProto() {
    	return m_Protocol;
    }

    private static boolean has_mobile() {
        // An empty has_mobile value counts the same as a missing one.
        return m_MilCircEos.codeToValue("has_mobile") != null &&
               !m_MilCircEos.codeToValue("has_mobile").equals("");
    }

    private static boolean has_milcollect() {
        return eo.getEOBoolean("has_milcollect", false);
    }

    static class BackToBrowseAction extends iiiaction {
        private boolean im_bPatronLoadedFromBrowse;
        private final milcircpanel owner;

        BackToBrowseAction(milcircpanel owner) {
            super("BackToPatronBrowse", "&Browse", "Browse",
                            "Return to Browsing",
                            IconProxy.getProxy("tbbrowse.gif"));
            this.owner = owner;
            im_bPatronLoadedFromBrowse = false;
        }

        public void actionPerformed(ActionEvent e) {
            // The action does nothing in title holds mode.
            if (!(owner.m_CurrentMode instanceof titleholdsmode)) {
                owner.doBackToPatron();
            }
        }

        public boolean isEnabled() {
            // Enabled only when the patron came from browse and browse is not already showing.
            return im_bPatronLoadedFromBrowse && !owner.isBrowseVisible();
        }
    }

    static class RecentCheckinsAction extends iiiaction
    {
        private RecordID precid;
        private String patronName;
        private int sequenceNbr;
        private final milcircpanel owner;

        public RecentCheckinsAction(milcircpanel owner, RecordID precid, String patronName, int sequenceNbr, long creationDate)
        {
            // The name includes the record number and creation time, so two entries for one patron
            // get distinct names. The label prefix is 'a' + sequenceNbr, for example 0 gives "a: "
            // and 2 gives "c: ".
            super("RecentCheckins_" + precid.getRecordNumber()+
                "_"+creationDate,
                (char)(97+sequenceNbr)+": "+patronName);
            this.owner = owner;
            this.precid = precid;
            this.patronName = patronName;
            this.sequenceNbr = sequenceNbr;
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
        }

        public void setSequenceNbr(int sequenceNbr)
        {
            // The name and mnemonic change together so the letter shown always matches the key.
            putValue(iiiaction.NAME, (char)(97+sequenceNbr)+": "+patronName);
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
            this.sequenceNbr = sequenceNbr;
        }

        public int getSequenceNbr()
        {
            return sequenceNbr;
        }

        /**
         * Returns the patron record id of this entry.
         */
        public RecordID getRecordID()
        {
            return precid;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Browse is closed before the patron loads. In display mode 1 the rental warning can
            // still cancel the load.
            if (owner.isBrowseVisible()) {
                owner.doBrowseQuit();
            }
            if (owner.m_nDisplayMode == 1) {
                if (owner.checkRentalWarning())
                    return;
            }
            owner.initializeCheckPanel();
            owner.m_CheckPanel.enableEditPatron(true);
            owner.m_CheckPanel.doScanBarcode("."+precid+"a");
        }
    }

    static class RecentPatronAction extends iiiaction
    {
        private RecordID precid;
        private String patronName;
        private int sequenceNbr;
        private final milcircpanel owner;

        public RecentPatronAction(milcircpanel owner, RecordID precid, String patronName, int sequenceNbr)
        {
            super("RecentPatron_" + precid.getRecordNumber(),
                (char)(97+sequenceNbr)+": "+patronName);
            this.owner = owner;
            this.precid = precid;
            this.patronName = patronName;
            this.sequenceNbr = sequenceNbr;
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
        }

        public void setSequenceNbr(int sequenceNbr)
        {
            putValue(iiiaction.NAME, (char)(97+sequenceNbr)+": "+patronName);
            putValue(iiiaction.MNEMONIC_KEY, new Integer(97+sequenceNbr));
            this.sequenceNbr = sequenceNbr;
        }

        public int getSequenceNbr()
        {
            return sequenceNbr;
        }

        /**
         * Returns the patron record id of this entry.
         */
        public RecordID getRecordID()
        {
            return precid;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Acts only in display modes 1, 6 and 8. Other modes ignore the click.
            if (owner.m_nDisplayMode == 1 ||
                owner.m_nDisplayMode == 6 ||
                owner.m_nDisplayMode == 8) {
                if (owner.isBrowseVisible()) {
                    owner.doBrowseQuit();
                }
                if (owner.m_nDisplayMode == 1) {
                    if (owner.checkRentalWarning())
                        return;
                }
                owner.initializeCheckPanel();
                owner.m_CheckPanel.enableEditPatron(true);
                owner.m_CheckPanel.doScanBarcode("." + precid + "a");
            }
        }
    }

}
