/*
 * Replaces the supplier of a request by letting the user pick a patron record in a browse panel,
 * shown as the single page of a reqoperationwizard. run checks that the request is still valid and
 * locked, then shows the wizard. Unless the user cancelled, it then writes the chosen supplier's
 * number and name into the request and saves it. RecordHandler stores a record submitted in the
 * browse panel as the selected supplier. In progress, Next or Finish closes the wizard only once a
 * supplier is chosen. Each outcome is pushed onto a message stack that run clears and status
 * returns.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Stack;

/*
 Request operation that changes the supplier of a request*/
public class reqsupplier implements reqoperation,reqoperationwizardlistener {

  /**
   * Class that receives record information from bibpanel
   */
  protected recordlistener m_RecordHandler;
  private Stack m_MsgStack;
  
  private reqoperationwizard m_Wizard;
  
  private milillmesgutil m_Mesg;
  /**
   * Flags whether the operation is cancelled
   */    
  private boolean m_bIsCancelled= false; 
  /**
   * Flags whether the operation was reset
   */    
  private boolean m_bIsReset= false;
  
  /**
   * Supplier browse panel and the selected supplier record
   */
  private bibpanel m_SupplierBrowse;
  /**
   * Supplier chosen through the browse panel; run does not clear it, so the choice carries over to
   * later runs.
   */
  private PatronRecord m_SupplierRec;

  /**Constructor*/
  public reqsupplier() {
    m_MsgStack= new Stack();
    m_Mesg= milillmesgutil.getInstance();
    // Must come before setSupplierDisplay, which looks up the status bar of the browse panel.
    initializeSupplierBrowse();
    setSupplierDisplay(null);
  }

  /*
   * Overridable method
   *
   */
  protected bibpanel getSupplierBrowse() {
    initializeSupplierBrowse();
    return m_SupplierBrowse;
  }

  protected void initializeSupplierBrowse() {
    // Built only once, so every getSupplierBrowse call returns the same panel; processWizardPanel
    // relies on this when comparing it with the node's user object.
    if (m_SupplierBrowse == null) {
       m_SupplierBrowse= new bibpanel(RecordType.PATRON, "");
       m_SupplierBrowse.setPreferredSize(new Dimension(500, 400));
       m_SupplierBrowse.startPanel();
       m_SupplierBrowse.setEnableNew(false);
       m_SupplierBrowse.setVisibleCloseRecord(false);
       m_SupplierBrowse.clean();
       m_SupplierBrowse.setDisplayRecMode(2);
       m_SupplierBrowse.doBrowse();
       m_SupplierBrowse.addRecordListener(getDefaultRecordHandler());
    }
  }

  /*
   * Sets message in statusbar tray.
   */ 
  private void setSupplierDisplay(Object supplier) {
    milstring m= milstring.getInstance();
    String s= m.getString("Selected supplier:");
    statusbar statusBar = statusbar.getStatusBar(m_SupplierBrowse);
    // The plain label is shown first and replaced by the formatted one only when a supplier is
    // given.
    statusBar.setMessageTray(s);
    if (supplier != null) {
      Object[] params= {supplier.toString()};
      statusBar.setMessageTray(m.format("Selected supplier:  %0", params));
    }
    return;
  }

  protected recordlistener getDefaultRecordHandler() {
    return new RecordHandler();
  }

  /**
   * Updates Supplier in  milillreq object
   *
   * @param      request   milillreq object.
   * @return     True if update sucessful, otherwise false.
   */
  public boolean updateSupplierInfo(milillreq request) {
    if (m_SupplierRec != null) {
      String snum= String.valueOf(m_SupplierRec.getRecordNumber());
      VarField nameFld= m_SupplierRec.getNameField();
      String sname= nameFld != null ? nameFld.getContent() : null;
      // A supplier record without a name field counts as not complete and leaves the request
      // unchanged.
      if (snum == null || sname == null) {
        setStatus(m_Mesg.getReqNotCompleteMesg(request));
        return false;
      }
      request.setFieldValue("supnum", snum);
      request.setFieldValue("fld_sname", sname);
      String sType= request.getFieldValue("method");
      // Methods e and l are kept; any other method is switched to l.
      if (!sType.equals("e") && !sType.equals("l")) {
        request.setFieldValue("method", "l");
      }
      request.save(0);
      reqoperationmesg success = m_Mesg.getOpCompleteMesg(milstring.getInstance().getString("The supplier has been changed"));
      setStatus(success);
      return true;
    }
    setStatus(m_Mesg.getReqNotCompleteMesg(request));
    return false;
  }

  /**
   * Method called when the user has tried to continue without selecting a supplier
   */    
  private void showNoSelectionMesg() {
    String sTitle= "Select supplier";
    String[] msg= {"You must select a supplier before you can continue"};
    Component comp= windowstack.getInstance().getTopComponent();
    milillmesghandler mh= milillmesghandler.getInstance();
    mh.showMessage(sTitle, msg, comp);
    return;
  }
  
  /**
   * Method called from reqoperationwizard when a different panel has been selected
   */    
  public void processWizardPanel()
  {
    // The root node's user object is the browse panel, while its display is the wrapper panel, so
    // this detects that the supplier page is showing.
    Object userObject= m_Wizard.getCurrentNode().getUserObject();
    if (userObject == m_SupplierBrowse) {
      if (m_SupplierRec == null) {
        showNoSelectionMesg();
      }
      else {
        m_Wizard.display(false);
      }
    }

    return;
  }

  private void initializeWizard(milillreq request) {
    if (m_Wizard == null) {
      iiipanel p = new iiipanel(new BorderLayout());
      p.add(getSupplierBrowse(), BorderLayout.CENTER);
      // The browse panel first becomes the display as the user object; setDisplay then swaps in
      // the wrapper p.
      reqoperationwizardnode root= new reqoperationwizardnode(getSupplierBrowse());
      root.setDisplay(p);
      root.setMessage(milstring.getInstance().getString("Select new supplier"));
      root.setNextCapable(true);
      m_Wizard= new reqoperationwizard();
      // The root has no children, so setRoot enables Finish from the start and leaves Next
      // disabled.
      m_Wizard.setRoot(root);
    }
    return;
  }

  private void setStatus(reqoperationmesg mesg) {
    m_MsgStack.push(mesg);
    return;
  }

  /**
   * Executes the operation.
   *
   * @param     request  milillreq object.
   * @return    True if successful, otherwise false.
   */
  public boolean run(milillreq request) {
    m_bIsCancelled = false;
    m_MsgStack.clear();
    
    // Check if this request has been modified. If so add an error
    // message to the status stack.
    if (reqstatusmanager.getInstance().isValid(request) == false) {
      // A request marked invalid in reqstatusmanager is refused before any lock is taken.
      setStatus(m_Mesg.getInvalidModeMessage(request));
      return false;
    }
    // The lock is taken only when not already held; a failed lock stops the run.
    if (request.isLocked() == false && request.lock() == false) {
      setStatus(m_Mesg.getReqLockMesg(request));
      return false;
    }
    // Taken only when a wizard exists, no reset is pending and isBatch() reports true; the earlier
    // supplier choice is then applied without showing the wizard.
    if (!(m_Wizard == null || m_bIsReset == true || !isBatch())) {
      boolean bOk= updateSupplierInfo(request);
      if (isBatch()) {
        request.unlock();
      }
      return bOk;
    }
    m_bIsReset= false;
    initializeWizard(request);
    // This operation listens only while the wizard is showing; the cancel flag is read after
    // display(true) returns.
    m_Wizard.addReqOperationWizardListener(this);
    m_Wizard.display(true);
    m_Wizard.removeReqOperationWizardListener(this);
    if (m_bIsCancelled == true) {
      setStatus(m_Mesg.getOpCancelledMesg());
      if (isBatch()) {
        request.unlock();
      }
      return false;
    }
    boolean bOk= updateSupplierInfo(request);
    if (isBatch()) {
      request.unlock();
    }
    return bOk;
  }

  /**
   * Gets a status message stack.
   *
   */
  public Stack status() {
    return m_MsgStack;
  }


  /**
   * Forces the next run to show the wizard again and rewinds the wizard to its root.
   */
  public void reset() {
    m_bIsReset= true;
    if (m_Wizard != null) {
      m_Wizard.reset();
    }
    return;
  }

  public boolean isCancelled() {
    return m_bIsCancelled;
  }

  /**
   * These batch and patron settings are ignored here; the getters always report false.
   */
  public void addBatchDialog(iiidialog dialog) {
    return;
  }  

  public void isBatch(boolean bIsBatch) {
    return;
  }  

  public boolean isBatch() {
    return false;
  }  
  public void useCircScannedPatron(boolean bUseCircScannedPatron) {
    return;
  }

  public boolean useCircScannedPatron() {
    return false;
  }
  
  public void progress(reqoperationwizardevent e)
  {
    switch(e.getID())
    {
      case reqoperationwizardevent.PREV: 
        // At the root this does nothing, since the root has no parent.
        m_Wizard.prev();  
        break;
  
      case reqoperationwizardevent.NEXT: 
        // Next and Finish take the same path: close the wizard if a supplier is chosen, otherwise
        // show the hint.
        processWizardPanel();
        break;
  
      case reqoperationwizardevent.CANCEL: 
        m_bIsCancelled= true;
        m_Wizard.display(false);
        break;
      case reqoperationwizardevent.FINISH: 
        processWizardPanel();
        break;
    }
    return;
  }
  
  /*
   Class that receives record information from bibpanel*/
  class RecordHandler implements recordlistener {

  public RecordHandler() {
  }

  public void recordAction(recordevent e) {
    switch(e.getID()) {
      case recordevent.SUBMIT:
        WorkRec rec = e.getRecord();
        // Only patron records become the supplier; other record types and other event ids are
        // ignored.
        if (rec instanceof PatronRecord) {
          m_SupplierRec= (PatronRecord) rec;
          setSupplierDisplay(m_SupplierRec);
        }
      break;
    }
    return;
  }
}

}
