package com.taltalix;

import java.awt.Dimension;
import java.util.Map;
import java.util.Stack;

import javax.swing.JPanel;

/**
 *  Supports operation to chase request through an ARTEmail configuration
 *
 */
public class ReqChaser implements reqoperation, reqoperationwizardlistener {
    
    /**
     * Cleared at the start of every run; status() hands out this same stack, not a copy.
     */
    private Stack m_MsgStack;
    private reqoperationwizard m_Wizard;
    private milillmesgutil m_Mesg;
    private boolean m_bIsCancelled = false;
    private boolean m_bIsReset = false;
    
    private ARTEmailAcqMethodConfigPanel m_ARTEmailAcqMethodConfigPanel;
    private ARTEmailFormPanel m_ARTEmailFormPanel;
    private ARTEmailDisplayReqPanel m_ARTEmailDisplayReqPanel;
    
    public ReqChaser() {
        m_MsgStack = new Stack();
        m_Mesg = milillmesgutil.getInstance();
    }
    
    /**
     *  Add the nodes related to the ARTEmail operation
     *  @param root The current root node of the wizard's component tree
     */
    private void addARTEmailChaserNodes(reqoperationwizardnode root) {
        milstring ms = milstring.getInstance();
        reqoperationwizardnode ARTEmailLogin = new reqoperationwizardnode(m_ARTEmailAcqMethodConfigPanel);
        reqoperationwizardnode ARTEmailForm = new reqoperationwizardnode(m_ARTEmailFormPanel);
        ARTEmailForm.setMessage(ms.getString("Complete the following information"));
        reqoperationwizardnode ARTEmailDisplayReq = new reqoperationwizardnode(m_ARTEmailDisplayReqPanel);
        ARTEmailDisplayReq.setMessage(ms.getString("The following will be sent:"));
        
        // Chain the nodes: login -> form -> display
        root.add(ARTEmailLogin, 0);
        ARTEmailLogin.add(ARTEmailForm, 0);
        ARTEmailForm.add(ARTEmailDisplayReq, 0);
    }
    
    /**
     *  Create and initialize the components required for the wizard
     *  @param request The current request
     */
    private void initializeWizard(milillreq request) {
        // The wizard tree is built once and reused, but every run re-initializes the login view
        // and returns to the first step.
        if (m_Wizard == null) {
            // Create the root node
            reqoperationwizardnode root = new reqoperationwizardnode(new JPanel());
            
            // Add operation-specific nodes
            addARTEmailChaserNodes(root);
            
            // Create the wizard with the newly created tree
            m_Wizard = new reqoperationwizard();
            m_Wizard.setPreferredSize(new Dimension(550,300));
            m_Wizard.setRoot(root);
        }
        
        // Needs initializeARTEmailComponents to have run first, as run() does, or the panel is
        // still null.
        m_ARTEmailAcqMethodConfigPanel.initializeView();
        m_Wizard.next(0);
    }
    
    /**
     *  Push the given reqoperationmesg onto the stack of operation messages
     */
    private void setStatus(reqoperationmesg m) {
        m_MsgStack.push(m);
    }
    
    /**
     *  Initialize the ARTEmail components of the wizard
     */
    private void initializeARTEmailComponents(milillreq request) {
        // Components related to the ARTEmail configuration of this method
        if (m_ARTEmailAcqMethodConfigPanel == null) {
            m_ARTEmailAcqMethodConfigPanel = new ARTEmailAcqMethodConfigPanel(null);
            m_ARTEmailAcqMethodConfigPanel.startPanel();
        }
        if (m_ARTEmailFormPanel == null) {
            m_ARTEmailFormPanel = new ARTEmailFormPanel(2);
            m_ARTEmailFormPanel.startPanel();
        }
        m_ARTEmailFormPanel.setTX(request);
        if (m_ARTEmailDisplayReqPanel == null) {
            m_ARTEmailDisplayReqPanel = new ARTEmailDisplayReqPanel();
            m_ARTEmailDisplayReqPanel.startPanel();
        }
        m_ARTEmailDisplayReqPanel.setRequest(request);
    }
    
    //Implement reqoperation interface
    /**
     *  Runs this operation
     *  @param request The current request
     */
    public boolean run(milillreq request) {
        m_bIsCancelled = false;
        m_MsgStack.clear();
        
        // Just a few sanity checks first
        if (!reqstatusmanager.getInstance().isValid(request)) {
            setStatus(m_Mesg.getInvalidModeMessage(request));
            return false;
        }
        // An already locked request is used as is; a failed lock stops the run before any UI is
        // shown.
        if (!request.isLocked() && !request.lock()) {
            setStatus(m_Mesg.getReqLockMesg(request));
            return false;
        }
        
        initializeARTEmailComponents(request);
        // isBatch() always returns false here, so the wizard is shown on every run.
        if (m_Wizard == null || m_bIsReset || !isBatch()) {
            m_bIsReset = false;
            initializeWizard(request);
            // The listener is attached only around display, and progress() is the only place that
            // sets m_bIsCancelled, checked right after.
            m_Wizard.addReqOperationWizardListener(this);
            m_Wizard.display(true);
            m_Wizard.removeReqOperationWizardListener(this);
        }
        if (m_bIsCancelled) {
            setStatus(m_Mesg.getOpCancelledMesg());
            // Unlocking happens only in batch mode, so with isBatch() false the request stays
            // locked after run.
            if (isBatch()) request.unlock();
            return false;
        }
        
        boolean bOk = this.chaseARTEmailRequest(request);
        
        if (isBatch()) request.unlock();
        
        return bOk;
    }
    
    /**
     *  Chase the given request through ARTEmail
     *  @param request The current request
     *  @return true if the operation is successful, false otherwise
     */
    private boolean chaseARTEmailRequest(milillreq request) {
        final Map t = milillprotocol.getInstance().appendARTEmailFile(m_ARTEmailDisplayReqPanel.getARTEmailText());
        boolean bSent = true;
        // Only a map holding a "status" entry whose string form is "ok" counts as sent; a null map
        // is a failure.
        if (t == null || !t.containsKey("status") ||
                !t.get("status").toString().equals("ok")) bSent = false;
        reqoperationmesg mesg = null;
        if (bSent) {
            mesg = m_Mesg.getARTEmailAppendSuccessMesg();
            this.setStatus(mesg);
            ARTEmailVouchers.getInstance().setNonAcquireSent();
            
            // Clear the send-before-exit option if it's set
            if (com.taltalix.ARTEmailLogin.getInstance().fileSentBeforeExit()) com.taltalix.ARTEmailLogin.getInstance().fileSentBeforeExit(false);
            // Set the ARTEmail login flag if it isn't set yet
            if (!com.taltalix.ARTEmailLogin.getInstance().isSet()) com.taltalix.ARTEmailLogin.getInstance().set();
            
            // Store the "send to" value in the request
            request.setFieldValue("fld_sname", m_ARTEmailFormPanel.getTX(false));
            
            // Marked stale before saving so the stored "send to" value is written out.
            request.isStale(true);
            request.save(0);
            return true;
        }
        mesg = m_Mesg.getARTEmailAppendErrorMesg();
        this.setStatus(mesg);
        return false;
    }
    
    /**
     *  Reset the operation.
     */
    public void reset() {
        m_bIsReset = true;
        // The next run shows the wizard again; the existing tree is kept and only reset.
        if (m_Wizard != null) m_Wizard.reset();
    }
    
    public void addBatchDialog(iiidialog dial) {}
    public void isBatch(boolean b) {}
    public boolean isBatch() { return false; }
    public boolean isCancelled() { return false; }
    public void useCircScannedPatron(boolean b) {}
    public boolean useCircScannedPatron() { return false; }
    public Stack status() { return m_MsgStack; }
    
    /**
     *  Helper method to process the user-entered data in the current wizard panel
     */
    private void processWizardPanel() {
        // Dispatch is by identity of the panel held by the current node.
        Object userObject = m_Wizard.getCurrentNode().getUserObject();
        if (userObject == m_ARTEmailAcqMethodConfigPanel) {
            if (m_ARTEmailAcqMethodConfigPanel.isComplete()) {
                m_ARTEmailAcqMethodConfigPanel.update();
                m_Wizard.next();
            }
            else m_ARTEmailAcqMethodConfigPanel.showNotCompleteMesg();
        }
        else if (userObject == m_ARTEmailFormPanel) {
            if (m_ARTEmailFormPanel.isComplete()) {
                m_ARTEmailDisplayReqPanel.setRequestData(
                        m_ARTEmailFormPanel.getTX(), m_ARTEmailFormPanel.getMesgText());
                m_Wizard.next();
            }
            else m_ARTEmailFormPanel.showNotCompleteMesg();
        }
        else if (userObject == m_ARTEmailDisplayReqPanel) {
            // Closing here leaves m_bIsCancelled false, so run() goes on to send the request.
            m_Wizard.display(false);
        }
    }
    
    //Implement reqoperationwizardlistener
    /**
     *  Process clicks on the ok/back/cancel buttons in the wizard
     *  @param event A reqoperationwizardevent object describing the event that occurred
     */
    public void progress(reqoperationwizardevent event) {
        // 0 steps back, 1 and 3 both validate and advance the current panel, 2 cancels; other IDs
        // are ignored.
        switch (event.getID()) {
            case 0:
                m_Wizard.prev();
                break;
            case 1:
                processWizardPanel();
                break;
            case 2:
                m_bIsCancelled = true;
                m_Wizard.display(false);
                break;
            case 3:
                processWizardPanel();
                break;
            default:
                break;
        }
    }
}
