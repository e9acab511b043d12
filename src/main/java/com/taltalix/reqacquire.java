/*
 * Runs one acquisition operation on an inter-library loan request through a wizard, and can repeat
 * it for each request of a batch. run first checks the request's validity and loan rule and locks
 * the request. It loads the patron into a one-entry cache and locks the expenditure payfile
 * session when one is configured. It may ask for expenditure data before it shows the wizard. The
 * wizard's root is the method config panel, and progress and processWizardPanel move through its
 * branches to collect the follow-up date and email, letter or ART details. run then has
 * updateMethod fit the chosen method to the request, calls acquire, gathers status messages on
 * m_MsgStack and releases its locks.
 */
package com.taltalix;

import com.taltalix.acq.invoice.DirectInvoice;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.print.EmailPrinter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Acts as both the operation and the listener of its own wizard: run attaches this object to the
 * wizard just around its display, and progress receives the navigation events. The re-request flag
 * is static, so the constructor or setRerequest on any instance changes it for every instance.
 */
public class reqacquire implements reqoperation, reqoperationwizardlistener
{
    /**
     *  Flag signaling whether this is a re-request, or not.
     */
    public static boolean   m_bIsRerequest = false;

    /**
     * Status messages for the current run; run and showInvalidMessage clear it first, and status()
     * hands back this same stack.
     */
    public Stack            m_MsgStack;
    /**
     * Set on a calendar page of the wizard; null until then, which getFollowUpDateStr turns into
     * "0". run does not clear it, so batch requests that skip the wizard reuse the date chosen for
     * the first one.
     */
    public Calendar         m_FollowupDate;
    public milillmesgutil   m_Mesg;
    public reqoperationwizard        m_Wizard;
    public acqmethodconfigpanel    m_ConfigPanel;
    public illmsgselector   m_Emailer;
    private ARTEmailFormPanel m_ARTEmailFormPanel;
    private ARTEmailDisplayReqPanel m_ARTEmailDisplayReqPanel;
    public boolean          m_bIsBatch = false;
    public boolean          m_bCancelled = false;
    public boolean          m_bIsReset = false;
    /**
     * Above 1, the wizard is built in its multi-request mode, the ART preview is titled as the
     * first request, and email and postal delivery are offered whatever the patron record holds.
     */
    public int              m_iReqCount = 0; // number of requests handled by a single wizard

    /**
     * Patron cache keyed by the patron ID string; getPatron flushes before each insert, so it
     * holds at most one record.
     */
    public Map              m_PatronMap;

    /**
     *  The dialog that will eventually be executed when
     *  processing a batch.
     */
    private iiidialog        m_Dialog;

    /**
     *  True while the batch dialog still needs to be shown.
     */
    private boolean         m_bDisplayDialog = false;
    /**
     *  True if we should use the scanned record in circulation
     *  false otherwise.
     */
    private boolean         m_bUseCircScannedPatron = false;
    /**
     * True when the cached patron was read here rather than taken from circulation; only then do
     * flush and getPatron unload or close it.
     */
    private boolean         m_bLocalPatron = false;
          
    // for art email
    private boolean         m_bARTEmailDeliver = false;
    // last supplier, to decide whether the printer gets reset
    private RecordID        m_LastSupplierID;
    /**
     * Position in the batch, stored only while m_bIsBatch is set; updateMethod treats 0 as the
     * first request.
     */
    private int             m_nCount = 0;

    /**
     * Expenditure panel, created on first need; once it exists and a payfile is configured,
     * handleSuccess saves its invoice.
     */
    protected   milpayxypanel     m_XYPanel;
    
    /**
     * Patron used by the ART email branch; run sets it from getPatron, and processWizardPanel
     * reads its address, so it must be set before the wizard reaches that branch.
     */
    protected PatronRecord  m_PatronRecord;

    public  reqacquire() {
        this(false);
    }
    
    /**
     * Sets the shared static re-request flag, then prepares the message stack, the message helper
     * and the patron cache.
     */
    public  reqacquire(boolean bIsReRequest) {
        m_bIsRerequest = bIsReRequest;
        m_MsgStack = new Stack();
        m_Mesg = milillmesgutil.getInstance();
        m_PatronMap = new HashMap();
    }
    
    public  void setRerequest(boolean bIsRerequest) {
        m_bIsRerequest = bIsRerequest;
    }

    /**
     * Builds the success text that run wraps in an operation-complete message, and saves the
     * expenditure as a side effect when a payfile is configured and the expenditure panel exists.
     * A null method gives -1, which matches no case, so at most the expenditure sentence appears.
     * For method 6 with a saved expenditure the text is the sent-to sentence with the fld_sname
     * value, two spaces, then the payments-file sentence.
     */
    protected String  handleSuccess(acqmethod method, milillreq request) {
        int nMethod = method == null ? -1 : method.getMethod();
        
        String sPayfile = milillprotocol.getInstance().getIllExpendAcqPayfile();
        boolean bSaveXYRecordData = false;
        if (sPayfile.length() != 0 && m_XYPanel != null) {
            bSaveXYRecordData = saveXYRecordDataToPayfile();
        }
        StringBuffer sb = new StringBuffer();
        milstring ms = milstring.getInstance();
        
        switch (nMethod) {
            case 0 :
                sb.append(ms.getString("The request was sent to OCLC."));
                break;
            case 6 :
                sb.append(ms.format("The request was sent to %0.", request.getFieldValue("fld_sname")));
                break;
        }
        
        // The two spaces are added only when a sending sentence came first.
        if (bSaveXYRecordData) {
            if (sb.toString().length() != 0)
                sb.append("  ");
            sb.append(ms.getString("The expenditure can be posted from the Inter-Library Loan payments file.")); 
        }
        
        return sb.toString();
    }

    public  void setStatus(reqoperationmesg msg) {
        m_MsgStack.add(msg);
    }

    /**
     * Returns a new calendar panel on each call, so every wizard branch gets its own. When the
     * request's mtype field maps to a known request type, the panel starts at the server's date
     * with that type's follow-up date preselected; otherwise it is built with no dates.
     */
    private milcalendarpanel   getCalendarPanel(milillreq request)
    {
        milcalendarpanel cp = null;
        milillreqfield fld = request.getField("mtype");
        if (fld != null)
        {
            String sMtype = fld.toString();
            milillreqtype rt = mililloptions.getInstance().getReqtype(sMtype);
            if (rt != null) {
                Calendar today = datefield.getDateFromServer();
                cp = new milcalendarpanel(today, null);
                Calendar cal = rt.getFollowUpDate();
                cp.setDateSelected(cal);
                return cp;
            }
        }
        cp = new milcalendarpanel(null, null);
        return cp;
    }
    
    /**
     * Created and packed once, then reused, so the method chosen in one run is still selected in
     * later runs.
     */
    private void    initializeConfigPanel() {
        if (m_ConfigPanel == null) {
            m_ConfigPanel = new acqmethodconfigpanel();
            m_ConfigPanel.pack();
        }
    }

    /**
     * Created once with an empty set and header/footer type 2; the request is reattached on every
     * call so the notice reflects the current one.
     */
    private void    initializeEmailComponent(milillreq request) {
        if (m_Emailer == null) {
            HashSet set = new HashSet();
            m_Emailer = new illmsgselector(false, set);
            m_Emailer.setHeaderFooterType(2);
        }
        m_Emailer.setRequest(request);
    }
    
    private void    initializeARTEmailPanels(milillreq request)
    {
        // Read on every call, so a change to the artemail_deliver option takes effect at the next
        // wizard build.
        m_bARTEmailDeliver = EOFactory.getEOBoolean("artemail_deliver", false);
        // Both ART panels are built and started once; only their request is refreshed on later
        // calls.
        if (m_ARTEmailFormPanel == null)
        {
            m_ARTEmailFormPanel = new ARTEmailFormPanel(0);
            m_ARTEmailFormPanel.startPanel();
        }
        m_ARTEmailFormPanel.setTX(request);
        if (m_ARTEmailDisplayReqPanel == null)
        {
            m_ARTEmailDisplayReqPanel = new ARTEmailDisplayReqPanel();
            m_ARTEmailDisplayReqPanel.startPanel();
        }
        m_ARTEmailDisplayReqPanel.setRequest(request);
    }
    
    /**
     * True only when the record is present, has a variable field under the configured email tag,
     * and that field's content passes the email address check; a null record or a missing field
     * gives false.
     */
    private boolean canEmail(PatronRecord prec)
    {
        String tag = milillacqitems.getInstance().getEmailTag();
        if (prec != null)
        {
            FieldSpec.Var spec = FieldSpecFactory.getVar(tag);
            VarField emailFld = FieldUtils.getVarField(
                prec, spec);
            if (emailFld != null) {
                return EmailPrinter.isValidEmailAddress(emailFld.getContent());
            }
        }
        return false;
    }
        
    /**
     * Asks whether to send a letter to a supplier that cannot take email; a dialog result of 0
     * returns true, which processWizardPanel treats as switching the method to a letter.
     */
    public boolean override()
    {
        milstring m = milstring.getInstance();
        String sTitle = "Send letter?";
        String msg = "This supplier is not capable of receiving email.  Would you like to send " +
            "a letter instead?";
        milmsgbox mb = new milmsgbox(sTitle, milmsgbox.YESORNO_DIALOG);
        mb.addMessage(m.getString(msg));
        Component comp = windowstack.getInstance().getTopComponent();
        int val = ((Integer)mb.showDialog(comp)).intValue();
        return val == 0;
    }
    

    public void showSelectMethodMesg() {
        milstring m = milstring.getInstance();
        String sTitle = "Select Method";
        String msg = "You must select an aquisition method to continue";
        milmsgbox mb = new milmsgbox(sTitle, milmsgbox.WARNING_DIALOG);
        mb.addMessage(m.getString(msg));
        Component comp = windowstack.getInstance().getTopComponent();
        mb.showDialog(comp);
    }

    public void showSelectSupplierMesg() {
        milstring m = milstring.getInstance();
        String sTitle = "Select Supplier";
        String msg = "You must select a supplier to continue";
        milmsgbox mb = new milmsgbox(sTitle, milmsgbox.WARNING_DIALOG);
        mb.addMessage(m.getString(msg));
        Component comp = windowstack.getInstance().getTopComponent();
        mb.showDialog(comp);
    }
    
    /**
     * Follow-up date in MilDenseTimestamp form for acquire, or "0" when no date was chosen.
     */
    public String  getFollowUpDateStr() {
        if (m_FollowupDate != null) {
            return new MilDenseTimestamp(m_FollowupDate).toString();
        }
        return "0";
    }

    /**
     * Returns the request's patron and loads it only when its ID differs from the cached one. The
     * patron scanned in circulation is used when that option is on and one exists; otherwise the
     * record is read, loaded and marked local. It is cached only when RecordUtils.busyRecord
     * returns true; otherwise a local record is closed and null comes back, which run reports as a
     * busy patron.
     */
    private PatronRecord getPatron(milillreq request) {
        PatronRecord prec = null;
        RecordID patronID = milillreq.getPatronID(request);
        if (!m_PatronMap.containsKey(patronID.toString())) {
            // Flushing before the load keeps the cache at one patron and unloads and closes the
            // previous local record.
            flush();
            if (useCircScannedPatron())
                prec = milcircstates.m_Patron;
            if (prec == null) {
                prec = (PatronRecord) 
                    WorkRec.getRecord(this, patronID, WorkRec.Op.READ);
                prec.load();
                m_bLocalPatron = true;
            }
            if (RecordUtils.busyRecord(prec)) 
                m_PatronMap.put(patronID.toString(), prec);
            else {
                if (m_bLocalPatron) {
                    prec.close();
                    m_bLocalPatron = false;
                }
                prec = null;
            }
        }
        else {
            prec = (PatronRecord) m_PatronMap.get(patronID.toString());
        }
        return prec;
    }
    
    /**
     * Empties the one-entry patron cache. A locally read record is unloaded and closed, and a
     * failed unload is pushed as a busy-patron message; a circulation patron is only dropped from
     * the map. An empty map is left alone.
     */
    public void flush() 
    {
        if (m_PatronMap.size() > 0) {
            Iterator iter = m_PatronMap.keySet().iterator();

            // Taking only the first key is enough because getPatron keeps at most one entry.
            Object key = iter.next();
            PatronRecord prec = (PatronRecord) m_PatronMap.get(key);
            if (m_bLocalPatron) {
                if (!RecordUtils.unloadRecord(prec, null))
                    setStatus(m_Mesg.getPatronBusyMesg(prec, false));
                prec.close();
                m_bLocalPatron = false;
                }
            m_PatronMap.remove(key);
        } 
    }

    /**
     * Returns false when the user backs out, either by giving no user for an anonymous session or
     * by the expenditure panel returning false; run then cancels the operation. The panel is built
     * once with ILL setup and an overspend warning.
     */
    protected boolean prepareXYRecordData()
    {
        Component parent = windowstack.getInstance().getTopComponent();        
        if (m_XYPanel == null)
        {
            m_XYPanel = new milpayxypanel(
                milstring.getInstance().getString("Add Expenditure"), 
                milpayxypanel.Setup.ILL);
            m_XYPanel.startPanel();
            m_XYPanel.setWarnIfOverspent(true);
        }
            
        // Expenditures need initials, so an anonymous current user is prompted for a user first; a
        // null result stops here.
        if (user.getCurrentUser().isNobody())
        {
            Vector v = new Vector(1);
            v.add("Initials required for expenditures.");
            if (user.getUser(parent, v) == null) {
                return false;
            }
        }
        return m_XYPanel.showXYPanel((Container) parent);
    }
    
    /**
     * Takes the direct invoice from the expenditure panel, sets record number "xill", the current
     * user's initials as invoice number and the configured payfile as suffix, then saves it. A
     * failed save pushes a failure message and returns false, so handleSuccess leaves out the
     * payments-file sentence.
     */
    protected boolean saveXYRecordDataToPayfile()
    {
        DirectInvoice inv = m_XYPanel.getDirectInvoice();
        inv.setRecnum("xill");
        inv.setInvoiceNum(user.getCurrentUser().getInitials());
        
        String sPayfile = milillprotocol.getInstance().getIllExpendAcqPayfile();
        inv.setSuffix(sPayfile);
        boolean bStatus = milpayprotocol.getInstance().saveDirectInvoice(inv);
        if (!bStatus) {
            reqoperationmesg ropm = m_Mesg.getExpenditureSaveFailureMesg();
            setStatus(ropm);
        }
        return bStatus;
    }

    /**
     * Stores the patron first because the ART email branch of processWizardPanel reads
     * m_PatronRecord.
     */
    public void initializeWizard(milillreq request, PatronRecord patronRecord) {
    	m_PatronRecord = patronRecord;
    	initializeWizard(request);
    }
    
    /**
     * Builds a fresh wizard tree whose root child indices match the numbers processWizardPanel
     * passes to next. Index 0 is the follow-up date for method 0, and 1 is the supplier notice
     * then its follow-up date for methods 3 and 4. Index 2 is the follow-up date for method 2, 3
     * is the ART form, preview and follow-up date for method 1, and 4 is the follow-up date for
     * method 6.
     */
    public void initializeWizard(milillreq request)
    {
        initializeConfigPanel();
        initializeEmailComponent(request);
        initializeARTEmailPanels(request);

        reqoperationwizardnode root = new reqoperationwizardnode(m_ConfigPanel);
        milstring ms = milstring.getInstance();
        root.setMessage(ms.getString("Please select the acquisition method to use."));

        milcalendarpanel cp1 = getCalendarPanel(request);
        iiipanel p1 = new iiipanel(new GridBagLayout());
        // One set of grid constraints is shared by all five calendar wrappers.
        iiigbc gbc = new iiigbc(0, 0, 1, 1, 10, 0);       
        p1.add(cp1, gbc);

        reqoperationwizardnode fuDate = new reqoperationwizardnode(cp1);
        fuDate.setMessage(ms.getString("Select the Follow-Up Date"));
        fuDate.setDisplay(p1);
        root.add(fuDate, 0);

        reqoperationwizardnode emComp = new reqoperationwizardnode(m_Emailer);
        emComp.setMessage(ms.getString("Notify supplier"));
        
        milcalendarpanel cp2 = getCalendarPanel(request);
        iiipanel p2 = new iiipanel(new GridBagLayout());
        p2.add(cp2, gbc);
        reqoperationwizardnode emfuDate = new reqoperationwizardnode(cp2);
        emfuDate.setMessage(ms.getString("Select the Follow-Up Date"));
        emfuDate.setDisplay(p2);
        
        root.add(emComp, 1);
        emComp.add(emfuDate, 0);
        
        milcalendarpanel cp3 = getCalendarPanel(request);
        iiipanel p3 = new iiipanel(new GridBagLayout());
        p3.add(cp3, gbc);
        reqoperationwizardnode isofuDate = new reqoperationwizardnode(cp3);
        isofuDate.setMessage(ms.getString("Select the Follow-Up Date"));
        isofuDate.setDisplay(p3);
        root.add(isofuDate, 2);
        
        // for art email
        reqoperationwizardnode artNode = new reqoperationwizardnode(m_ARTEmailFormPanel);
        artNode.setMessage(ms.getString("Complete the following information"));
        reqoperationwizardnode artNode2 = new reqoperationwizardnode(m_ARTEmailDisplayReqPanel);
        // With several requests the preview shows only the first request's data.
        if (m_iReqCount > 1)
            artNode2.setMessage(ms.getString("First Request Information:"));
        else
            artNode2.setMessage(ms.getString("The following will be sent:"));
        
        milcalendarpanel cp4 = getCalendarPanel(request);
        iiipanel p4 = new iiipanel(new GridBagLayout());
        p4.add(cp4, gbc);
        reqoperationwizardnode artfuDate = new reqoperationwizardnode(cp4);
        artfuDate.setMessage(ms.getString("Select the Follow-Up Date"));
        artfuDate.setDisplay(p4);
        root.add(artNode, 3);
        artNode.add(artNode2, 0);
        artNode2.add(artfuDate, 0);
        
        milcalendarpanel cp5 = getCalendarPanel(request);
        iiipanel p5 = new iiipanel(new GridBagLayout());
        p5.add(cp5, gbc);
        reqoperationwizardnode isoemailfuDate = new reqoperationwizardnode(cp5);
        isoemailfuDate.setMessage(ms.getString("Select the Follow-Up Date"));
        isoemailfuDate.setDisplay(p5);
        root.add(isoemailfuDate, 4);         
     
        m_Wizard = new reqoperationwizard(m_iReqCount > 1); // one wizard for all requests when there are several
        m_Wizard.setRoot(root);
    }

    /**
     * Stores the batch dialog and arms showBatchDialog to show it once.
     */
    public void addBatchDialog(iiidialog dialog) {
        m_Dialog = dialog;
        m_bDisplayDialog = true;
    }
    
    public void isBatch(boolean bIsBatch) {
        m_bIsBatch = bIsBatch;
    }
    
    public boolean  isBatch() {
        return m_bIsBatch;
    }

    public void useCircScannedPatron(boolean bUseCircScannedPatron) {
        m_bUseCircScannedPatron = bUseCircScannedPatron;
    }
    
    public boolean  useCircScannedPatron() {
        return m_bUseCircScannedPatron;
    }
    
    /**
     * Ignored outside batch mode, so isBatch(true) must come first for the count to stick.
     */
    public void setCount(int i)
    {
        if (m_bIsBatch)
        {
            m_nCount = i;
        }
    }

    public void setActualCount(int iReqCount)
    {
       m_iReqCount = iReqCount;
    }
    
    /**
     * Outside batch mode the count reads 0.
     */
    private int getCount()
    {
        if (m_bIsBatch)
            return m_nCount;
        return 0;
    }
         
    /**
     * Called by progress for events 1 and 3. On the root it reads the chosen method and moves to
     * that method's branch; on other pages it stores the page's data and then either advances or
     * closes the wizard. A rejected step leaves the wizard on the same page.
     */
    private void    processWizardPanel(reqoperationwizard wizard)
    {
        Object userObject = wizard.getCurrentNode().getUserObject();
        if (wizard.getCurrentNode().isRoot())
        {
            acqmethod method = m_ConfigPanel.getMethod(true);
            // The method number picks the root child; a number with no case here leaves the wizard
            // on the root.
            switch (method.getMethod()) {
                case 0 :
                    m_ConfigPanel.updateMethod();
                    wizard.next(0);
                    break;
                case 1 :
                    // Method 1 advances to the ART form only when the config panel's updateMethod
                    // succeeds; methods 0, 2 and 6 advance whatever it returns.
                    if (m_ConfigPanel.updateMethod())
                    {
                        if (m_bARTEmailDeliver)
                        {
                            milillacqitems maqs = milillacqitems.getInstance();
                            // With several requests both email and postal delivery are allowed.
                            // For one request, email needs a configured email tag and postal mail
                            // needs a non-empty first address line on the patron, which must be
                            // set by now.
                            boolean bEmailAllowed = maqs.getEmailTag().length() != 0;
                            m_ARTEmailFormPanel.setEmailAllowed(m_iReqCount > 1 || bEmailAllowed);
                            boolean bPostalMailAllowed = !m_PatronRecord.getAddress1().equals("");
                            m_ARTEmailFormPanel.setPostalMailAllowed(m_iReqCount > 1 || bPostalMailAllowed);
                        }
                        wizard.next(3);
                    }
                    break;
                case 2 :
                    m_ConfigPanel.updateMethod();
                    wizard.next(2);
                    break;
                case 3 :
                case 4 :
                    // Outside batch mode the config panel owns the status bar while the supplier
                    // is checked, and it is unregistered again before the case ends.
                    if (!isBatch()) {
                        statusbar.registerStatusBarOwner(m_ConfigPanel);
                    }   
                    emailacqmethod m = (emailacqmethod) method;
                    milillacqdatasource d = method.getDataSource();
                    PatronRecord supplier = (PatronRecord) d.get("email_supplier");
                    if (supplier != null) {
                        // The printer is reset only when the supplier changed since the last pass;
                        // the same supplier twice in a row keeps it.
                        if (m_LastSupplierID != null && m_LastSupplierID.equals(supplier.getRecordID()))
                            m.resetPrinter(false);
                        else 
                            m.resetPrinter(true);
                        String sTag = milillacqitems.getInstance().getEmailTag();
                        m_Emailer.setEmailTo(supplier, sTag);
                        // Email methods need a valid supplier address. Without one the user may
                        // switch to a letter, and declining leaves the wizard on the root. A
                        // method already set to letter skips the check.
                        if (!m.isLetter()) {
                            if (!canEmail(supplier)) {
                                if (override()) {
                                    m.setLetter(true);
                                    if (!isBatch())
                                        statusbar.unregisterStatusBarOwner(m_ConfigPanel); 
                                    wizard.next(1);
                                }
                            }
                            else {
                                if (!isBatch())
                                    statusbar.unregisterStatusBarOwner(m_ConfigPanel); 
                                wizard.next(1);
                            }                               
                        }
                        else {
                            if (!isBatch())
                                statusbar.unregisterStatusBarOwner(m_ConfigPanel);
                            wizard.next(1);
                        }
                        // Recorded even when the user declined, so the next pass compares against
                        // this supplier.
                        m_LastSupplierID = supplier.getRecordID();
                    }
                    else {
                        showSelectSupplierMesg();
                    }
                    if (!isBatch()) {
                        statusbar.unregisterStatusBarOwner(m_ConfigPanel);
                    }
                    break;
                case 6 :
                    m_ConfigPanel.updateMethod();
                    wizard.next(4);
                    break;
            }
        }
        else if (userObject instanceof milcalendarpanel)
        {
            milcalendarpanel cp = (milcalendarpanel) userObject;
            // A null date keeps the page open; a chosen date is kept for acquire and the wizard is
            // closed.
            m_FollowupDate = cp.getDateSelected();
            if (m_FollowupDate != null)
                wizard.display(false);  
        }
        else if (userObject == m_ARTEmailFormPanel) {
            // An incomplete form keeps the page and shows a warning. Otherwise the preview gets
            // the delivery setting and request data, and a non-zero setting marks the next node as
            // final, so the follow-up date page is skipped.
            if (m_ARTEmailFormPanel.isComplete()) {
                m_ARTEmailDisplayReqPanel.setDeliverySetting(m_ARTEmailFormPanel.getDeliverySetting());
                m_ARTEmailDisplayReqPanel.setRequestData(m_ARTEmailFormPanel.getTX(),
                    m_ARTEmailFormPanel.getMesgText(), m_PatronRecord);  
                wizard.changeCurrentNodeFinal(m_ARTEmailFormPanel.getDeliverySetting() != 0);
                wizard.next();
            }
            else 
                m_ARTEmailFormPanel.showNotCompleteMesg();
        }
        else if (userObject == m_Emailer) {
            wizard.next();
        }
        else if (userObject == m_ARTEmailDisplayReqPanel) {
            ((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setTX(
                m_ARTEmailFormPanel.getTX(false));
            ((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setARTEmailText(
                m_ARTEmailDisplayReqPanel.getARTEmailText());
            // Before leaving the preview, the method receives the form data and the email text; a
            // non-zero delivery setting ends the wizard here, as the final flag set on the form
            // step expects.
            if (m_ARTEmailFormPanel.getDeliverySetting() != 0) {
                wizard.display(false);
            }
            else {
                wizard.next();
            }
        }
    }
    
    /**
     * Needs the request's key field; a missing key pushes an incomplete-request message. The rule
     * passes only when the protocol reply is non-null and its status reads "ok". Any other reply
     * is pushed as a protocol message, and run adds its own loan-rule message after it.
     */
    protected boolean checkLoanRule(milillreq request)
    {
        milillreqfield fld = request.getField("key");
        if (fld == null) {
            setStatus(m_Mesg.getReqNotCompleteMesg(request));
            return false;
        }
        
        String sKey = fld.toString();
        Map t = milillprotocol.getInstance().checkLoanRule(sKey);
        if (t != null && t.get("status") != null
            && t.get("status").toString().equals("ok"))
        {
            return true;
        }
        
        setStatus(milillmesgutil.getInstance().getProtocolMesg(t));
        return false;
    }
    
    /**
     * Fits the selected method to the current request before acquire. It returns false after
     * pushing a message when that fails, and run then unlocks and returns. Methods with no case
     * here return true unchanged.
     */
    protected boolean updateMethod(acqmethod method, milillreq request)
    {
        switch (method.getMethod()) {
			case 1 :
				// The first request, and every non-batch run since the count is stored only in
				// batch mode, just takes the voucher from the form. Later batch requests need a
				// new voucher, so the form and preview are refilled with this request and the
				// method gets fresh data and text.
				if (m_nCount == 0)
				{
					((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setVoucher(
	                    m_ARTEmailFormPanel.getVoucher());
				}
				else
				{
					if (ARTEmailVouchers.getInstance().canIncrement())
					{
	                    m_ARTEmailFormPanel.setTX(request);
	                    ((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setVoucher(
                            m_ARTEmailFormPanel.getVoucher());
	                    m_ARTEmailDisplayReqPanel.setRequest(request);
	                    // A missing patron ends this request the same way run handles a busy
	                    // patron: batch runs unlock the request and show the batch dialog.
	                    if (m_PatronRecord == null)
	                    {
	                        if (isBatch()) 
	                            request.unlock();
	                        setStatus(m_Mesg.getPatronBusyMesg(m_PatronRecord, true));
	                        if (isBatch())
	                            showBatchDialog();
	                    	return false;
	                    }
	                    m_ARTEmailDisplayReqPanel.setRequestData(
	                        m_ARTEmailFormPanel.getTX(),
	                        m_ARTEmailFormPanel.getMesgText(),
	                        m_PatronRecord);
	                    ((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setTX(
	                        m_ARTEmailFormPanel.getTX(false));
	                    ((ARTEmailAcqMethod) m_ConfigPanel.getMethod()).setARTEmailText(
	                        m_ARTEmailDisplayReqPanel.getARTEmailText());
					}
					else
					{
						// When no further voucher can be taken, the request fails with a voucher
						// message.
						reqoperationmesg mesg = m_Mesg.getARTEmailIncrementVoucherFailureMesg();
						setStatus(mesg);
			    		return false;
                    }
                }
                break;
            case 3 :
                emailacqmethod m = (emailacqmethod) method;
                // Later batch requests keep the printer as it is instead of resetting it.
                if (getCount() > 0) {
                    m.resetPrinter(false);
                }
                m_Emailer.setRequest(request);
                m.updateSupplierInfo(request, false);
                m_Emailer.getStaticMessageText();
                if (!m.isLetter()) {
                    m.setEmailAddress(m_Emailer.getEmailTo());
                    // The email body is the title centred in 80 columns, a blank line, then the
                    // notice text; a letter prints the notice component itself.
                    m.setMessage(milprinter.center(m_Emailer.getTitle(), 80) + "\n\n" + m_Emailer.getText());
                }
                else {
                    m.setLetterMilprintableComponent(m_Emailer);
                }
                break;
        }
        return true;
    }

    /**
     * Does nothing unless addBatchDialog was called. It waits, refreshing and yielding, until a
     * dialog is present, and then shows it only once, since the flag is cleared. reset() clears
     * the flag with the dialog.
     */
    private void    showBatchDialog() {
        if (m_bDisplayDialog) {
            while (m_Dialog == null) {
                AppContext.refreshBrowser();
                Thread.yield();
            }
            if (m_Dialog != null) {
                m_Dialog.setVisible(true);
                m_bDisplayDialog = false;
            }
        }
    }

    /**
     * Starts a fresh message list holding just the invalid-mode message, clears the cancel flag,
     * and in batch mode shows the batch dialog.
     */
    public void showInvalidMessage(milillreq request) {
        m_MsgStack.clear();
        m_bCancelled = false;
        setStatus(m_Mesg.getInvalidModeMessage(request));
        if (isBatch()) {
            showBatchDialog();
        }
    }
    
    /**
     * Acquires one request and returns true only when acquire succeeds and any payfile session is
     * released. Each failure pushes its message; after the lock is taken, batch runs unlock the
     * request before returning, while outside batch mode run leaves it locked.
     */
    public boolean run(milillreq request)
    {
        m_MsgStack.clear();
        m_bCancelled = false;

        // The patron is looked up before the validity check, so it is cached even for a request
        // that is then rejected; the second lookup below normally hits that cache.
        m_PatronRecord = getPatron(request);
    	if (!reqstatusmanager.getInstance().isValid(request)) {
                setStatus(m_Mesg.getInvalidModeMessage(request));
                if (isBatch()) {
                    showBatchDialog();
                }
                return false;
        } 
    	
        if (!checkLoanRule(request))
        {
            setStatus(m_Mesg.getLoanRuleMesg());
            if (isBatch()) {
                showBatchDialog();
            }
            return false;
        }

        // An already locked request is accepted as it is; otherwise a failed lock stops the run.
        if (!request.isLocked() && !request.lock())
        {
            setStatus(m_Mesg.getReqLockMesg(request));
            if (isBatch()) {
                showBatchDialog();
            }
            return false;
        }

        PatronRecord prec = getPatron(request);
        if (prec == null) 
        {
            if (isBatch())
                request.unlock();
            setStatus(m_Mesg.getPatronBusyMesg(prec, true));
            if (isBatch()) {
                showBatchDialog();
            }
            return(false);
        }

        String sPayfile = milillprotocol.getInstance().getIllExpendAcqPayfile();
        // With a payfile configured, its session stays locked for the rest of the run, and
        // lockSession returning 0 counts as failure. Every later exit unlocks it and pushes a
        // message if that fails.
        if (sPayfile.length() != 0 && milpayprotocol.getInstance().lockSession(sPayfile) == 0) {
            if (isBatch()) {
                request.unlock();
            }
            setStatus(m_Mesg.getPayfileLockFailureMesg());
            if (isBatch()){
                showBatchDialog();
            }
            return false;
        }

        // Every non-batch request shows the wizard, but a batch shows it only the first time or
        // after reset; later batch requests reuse the method and follow-up date already chosen.
        // For a batch of three, the first run shows the wizard and the next two go straight to the
        // method checks.
        if (m_Wizard == null || m_bIsReset || !isBatch())
        {
            // The expenditure panel comes before the wizard, and backing out of it cancels the
            // run.
            if (sPayfile.length() != 0 && !prepareXYRecordData())
            {
                if (isBatch())
                    request.unlock();
                setStatus(m_Mesg.getOpCancelledMesg());
                m_bCancelled = true;
                if (isBatch()){
                    showBatchDialog();
                }
                if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
                    setStatus(m_Mesg.getPayfileUnlockFailureMesg());
                }
                return (false);
            }
            
            m_bIsReset = false;
            
            initializeWizard(request);
            
            // The listener is attached just around display, so progress handles this wizard's
            // events only during this call.
            m_Wizard.addReqOperationWizardListener(this);
            m_Wizard.setMinimumSize(new Dimension(900, 700));
            m_Wizard.setPreferredSize(new Dimension(900, 700));
            m_Wizard.display(true);
            m_Wizard.removeReqOperationWizardListener(this);
            // Shows the batch dialog if one was added and is not yet shown.
            showBatchDialog();
        }
        
        // Set by progress when the wizard was cancelled.
        if (m_bCancelled)
        {
            setStatus(m_Mesg.getOpCancelledMesg());
            if (isBatch()) {
                request.unlock();
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
                setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return (false);
        }
        
        // The config panel holds the method chosen in this or an earlier wizard; an unset or
        // uninitialised one stops the run.
        acqmethod method = m_ConfigPanel.getMethod();
        if (method == null || !method.isInitialized()) {
            setStatus(m_Mesg.getAcqMethodNotSetMesg());
            if (isBatch()) {
                request.unlock();
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
                setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return (false);
        }
        if (!updateMethod(method, request))
        {
            if (isBatch()) {
                request.unlock();
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
                setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return false;
        }
        // The static re-request flag is passed to the method, which may refuse this request type.
        method.setRerequest(m_bIsRerequest);
        if (method.isRerequest() && !method.canRerequest(request)) {
            setStatus(m_Mesg.getOperationNotAllowedForTypeMesg());
            if (isBatch()) {
                request.unlock();
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
                setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return (false);
        }

        // A non-zero ART delivery setting reaches acquire as non-deliverable; without the ART form
        // panel it is false.
        boolean bARTEmailNonDeliverable = false;
        if (m_ARTEmailFormPanel != null) {
            bARTEmailNonDeliverable = 
                m_ARTEmailFormPanel.getDeliverySetting() != 0;
        }
        boolean bOk = method.acquire(request, prec, getFollowUpDateStr(), bARTEmailNonDeliverable);
        // The method's own messages follow those already on the stack, and the success message is
        // pushed after them.
        m_MsgStack.addAll(method.status());
        if (bOk) {
            // handleSuccess also saves the expenditure, while the payfile session is still locked.
            String sSuccess = handleSuccess(method, request);
            reqoperationmesg success = m_Mesg.getOpCompleteMesg(sSuccess);
            setStatus(success);
            // Marking the request invalid makes a second run on it stop at the isValid check. A
            // re-request leaves the request pending, so it stays valid and editable.
            if (!m_bIsRerequest) {
                reqstatusmanager.getInstance().setInvalid(request);
                request.isStale(true);
            }
        }
        if (isBatch()) {
            request.unlock();
        }
        // A failed payfile unlock makes the run return false even after a successful acquire.
        if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0) {
            setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            return false;
        }
        
        return (bOk);
    }

    /**
     * Prepares for a new batch. The next run rebuilds and shows the wizard, and the batch dialog
     * is dropped. The wizard and preview are reset, the patron cache is flushed, and the batch
     * count goes back to 0 when batch mode is on.
     */
    public void reset() {
        m_bIsReset = true;
        if (m_Dialog != null)
            m_Dialog = null;
        m_bDisplayDialog = false;
        if (m_Wizard != null)
            m_Wizard.reset();
        if (m_ARTEmailDisplayReqPanel != null)
            m_ARTEmailDisplayReqPanel.reset();
        flush();
        setCount(0);
    }
    
    public boolean  isCancelled() {
        return m_bCancelled;
    }
       
    public Stack    status() {
        return m_MsgStack;
    }
    
    /**
     * Wizard events: 0 goes back, 1 and 3 process the current page once a method is selected, and
     * 2 marks the run cancelled and closes the wizard; other IDs are ignored.
     */
    public void     progress(reqoperationwizardevent e)
    {
        reqoperationwizard wizard = (reqoperationwizard) e.getSource();
        switch (e.getID())
        {
        case 0:
            wizard.prev();
            break;
        case 1:
        case 3:
            if (m_ConfigPanel.getMethod() != null) {
                processWizardPanel(wizard);
            }
            else {
                showSelectMethodMesg();
            }
            break;
        case 2:
            m_bCancelled = true;
            wizard.display(false);
            break;
        }
    }
}
